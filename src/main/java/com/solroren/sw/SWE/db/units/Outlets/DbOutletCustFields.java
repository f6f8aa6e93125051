/*
 * Reads and writes custom field values for outlets and for orders. Each value is keyed by
 * CustomKey and matched to the field metadata in tblCustomFieldMetaData. A read first seeds one
 * row per defined field when the key has no rows yet, and for outlets it can copy the main rows
 * into the _E working table. It then joins the metadata with the values and turns each row into a
 * CustomFieldsDataModel whose type comes from the field-name prefix. Outlet edits are staged in
 * the working table and reach the main table only through updatePrimaryTable, which also marks the
 * outlet not synced and clears the staged rows. Order values are written straight into
 * tblOutletOrderHCustomField.
 */
package com.solroren.sw.SWE.db.units.Outlets;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;
import com.solroren.sw.corelib.db.binders.UserPrefs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/**
 * Holds only static members; the one value that changes at run time is DATE_UNDEF_VALUE.
 */
public class DbOutletCustFields {

    private static final String TAG = "DbOutletCustFields";
    /**
     * Working copy of the main table: outlet edits are staged here per CustomKey and merged back
     * by updatePrimaryTable.
     */
    public static final String TEMP_TABLE_NAME = "tblOutletsCustomField_E";
    public static final String MAIN_TABLE_NAME = "tblOutletsCustomField";
    /**
     * SQL Command is used to check existence of custom fields defined for this type of records.
     */
    private static final String sSqlCheckCustomFieldsExistence =
            "SELECT * FROM tblCustomFieldMetaData c WHERE lower (c.TableName) = '[TABLE]' LIMIT(1) ";
    /**
     * SQL Command is used to read all Outlet Custom Field metadata
     */
    public static final String sSqlGetAllOutletsCustFields =
            "SELECT * FROM tblCustomFieldMetaData WHERE tblCustomFieldMetaData.tablename = 'tblOutLets'";
    /**
     * SQL Command is used to read all Outlet Custom Field Enumerators
     */
    public static final String sSqlGetCustNumFieldByFieldName =
            "SELECT " +
                    "ValueId ColumnId, " +
                    "ValueCaption ColumnName " +
                    "FROM tblCustNumField where tablename='tblOutLets' and FieldName='[FieldName]'";
    /**
     * SQL Command is used to fill in values in Enumerator spinner
     */
    private static final String sSqlGetEnumForSpinner =
            "SELECT tblCustomFieldMetaData.FieldName, " +
                    "tblCustNumField.ValueId, " +
                    "tblCustNumField.ValueCaption, " +
                    " tblCustNumField.Status " +
                    "FROM tblCustomFieldMetaData JOIN tblCustNumField " +
                    "ON tblCustomFieldMetaData.FieldName = tblCustNumField.FieldName " +
                    "WHERE tblCustomFieldMetaData.FieldName = '%s' AND lower(tblCustomFieldMetaData.TableName) = '[TABLE_NAME]' AND lower(tblCustNumField.TableName) = '[TABLE_NAME]'";
    /**
     * SQL Command is used to read all data and relations for Custom Fields
     */
    private static final String sSqlGetAllCustFieldsByOLId =
            " SELECT t.FValue, m.FieldName, m.FieldCaption, m.NumField, m.Required " +
                    " FROM tblCustomFieldMetaData m LEFT OUTER JOIN [TABLE_NAME] t " +
                    " ON t.CustomKey = '%s' AND m.FieldName = t.FName " +
                    "WHERE lower(m.TableName) = '[TABLE]' ORDER BY m.FieldCaption COLLATE LOCALIZED ";
    /**
     * SQL Command is used to read all data and relations for Order Custom Fields
     */
    private static final String sSqlGetOrderCustomFields =
            "SELECT t.FValue, m.FieldName, m.FieldCaption, m.NumField, m.Required " +
                    "FROM tblCustomFieldMetaData m LEFT OUTER JOIN tblOutletOrderHCustomField t " +
                    "ON t.CustomKey = '[ORDER]' AND m.FieldName = t.FName " +
                    "LEFT JOIN tblCustomFieldCustomersLinks l ON l.TableName = m.TableName AND l.FieldName = m.FieldName " +
                    "WHERE lower(m.TableName) = 'tbloutletorderh' " +
                    "AND (t.FName ISNULL OR t.Edit = (SELECT max(Edit) FROM tblOutletOrderHCustomField t WHERE t.CustomKey = '[ORDER]')) " +
                    "AND (l.Cust_id ISNULL OR l.Cust_id = (SELECT Cust_id FROM tblOutletCardH WHERE Edit != 0)) " +
                    "ORDER BY m.FieldCaption COLLATE LOCALIZED ";
    /**
     * SQL Command is used to copy all data from main table to temp.
     */
    private static final String sSqlCopyToTempTable = "INSERT INTO " + TEMP_TABLE_NAME + " SELECT * " +
            "FROM " + MAIN_TABLE_NAME + " WHERE " + MAIN_TABLE_NAME + ".CustomKey = ?";
    /**
     * Marks the outlet as not synced.
     * <p>
     * Both arguments -> OL_Id
     */
    private static final String sSqlUpdateOutletSyncStatus =
            "UPDATE tblOutlets  SET SyncStatus= (SELECT " + SyncStatusFlag.qrySetNotSynced("SyncStatus") + " FROM tblOutlets WHERE OL_Id = ?) " +
                    ", Dlm = julianday('now','localtime') WHERE OL_Id = ? ";
    /**
     * SQL Command is used to update all data from the temp table to the main table.
     */
    private static final String sSqlUpdatePrimaryTable =
            "INSERT OR REPLACE INTO " + MAIN_TABLE_NAME + " SELECT * " +
                    "FROM " + TEMP_TABLE_NAME + " WHERE " + TEMP_TABLE_NAME + ".CustomKey = ?";
    /**
     * SQL Command updates data in temp table.
     */
    private static final String sSqlUpdateCustomField =
            "INSERT OR REPLACE INTO " + TEMP_TABLE_NAME + " (FValue,FName,CustomKey) values (?, ?, ?)";
    /**
     * SQL Command updates data in Orders table.
     */
    private static final String sSqlUpdateCustomOutletField =
            "REPLACE INTO tblOutletOrderHCustomField (FValue,FName,CustomKey,Edit) " +
                    "SELECT '[FValue]', '[FName]', oh.OrderNo, 1 FROM tblOutletOrderH oh WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000) ";
    /**
     * Deletes the order's rows from the Orders Custom Fields table
     */
    private static final String sSqlDeleteOrderHCustomFields =
            "DELETE FROM tblOutletOrderHCustomField " +
                    "WHERE CustomKey = '[ORDER_NO]'";
    /**
     * SQL Command updates data in temp table.
     */
    private static final String sSqlUpdateValues =
            "INSERT OR REPLACE INTO " + TEMP_TABLE_NAME + " (FValue,FName,CustomKey) values ('%s', '%s', '%s')";
    /**
     * SQL Command clears temp table on outlet id
     */
    private static final String sSqlClearTempTable = "DELETE FROM " + TEMP_TABLE_NAME + " " +
            "WHERE CustomKey = [OUTLET_ID]";

    /**
     * Column names read from the cursors of the value join and the enumerator join; getColumnIndex
     * looks them up by name, so they must match the selected columns exactly.
     */
    public static final String FIELD_NAME = "FieldName";
    public static final String FIELD_VALUE = "FValue";
    public static final String FIELD_LABEL = "FieldCaption";
    public static final String NUM_FIELD = "NumField";
    public static final String FIELD_REQUIRED = "Required";
    public static final String SPINNER_VALUE_ID = "ValueId";
    public static final String SPINNER_VALUE = "ValueCaption";
    public static final String SPINNER_STATUS = "Status";
    /**
     * Defaults for fields whose LEFT JOIN returned a NULL FValue: integer, numeric and string
     * fields get an empty string, and boolean fields get false.
     */
    private static final String INT_UNDEF_VALUE = "";
    private static final String DOUBLE_UNDEF_VALUE = "";
    private static final String STRING_UNDEF_VALUE = "";
    private static final Boolean BOOLEAN_UNDEF_VALUE = false;
    /**
     * Default for a date field without a value; each top-level read resets it to the current time,
     * so empty date fields show the moment of that read.
     */
    private static Date DATE_UNDEF_VALUE = Calendar.getInstance().getTime();

    /**
     * @param outletId          is required key to read data from DB
     * @param isNeededTempSaved determines if used values from tblOutletsCustomField
     *                          or from tblOutletsCustomField_E
     * @return all records for outlet in LinkedList
     */
    public static LinkedList<CustomFieldsDataModel> getCustomFieldsByOutletId(long outletId, boolean isNeededTempSaved) {
        DATE_UNDEF_VALUE = Calendar.getInstance().getTime();
        // Seeding runs before the copy so that a new outlet's freshly seeded rows are copied into
        // the working table as well.
        initCustomFieldsIfNeeded(outletId);
        // With isNeededTempSaved the working table is refreshed from the main table and values are
        // then read from it; otherwise they come straight from the main table.
        if (isNeededTempSaved)
            copyFieldsToTempTable(outletId);
        return getRecoveredCustomFields(outletId, isNeededTempSaved);
    }

    /**
     * The id is used as the order key: it replaces [ORDER] in the order query and becomes
     * CustomKey for the seeded rows.
     */
    public static LinkedList<CustomFieldsDataModel> getOrderCustomFieldsByOutletId(long outletId) {
        DATE_UNDEF_VALUE = Calendar.getInstance().getTime();
        initOrderCustomFieldsIfNeeded(outletId);
        return getRecoveredOrderCustomFields(outletId);
    }

    private static void initOrderCustomFieldsIfNeeded(long outletId) {
        // Seeding is skipped when no metadata defines an order field.
        if (!hasOrderCustomFields()) return;
        // Order value rows are seeded from metadata whose TableName is exactly tblOutletOrderH.
        initCustomFields(outletId, "tblOutletOrderHCustomField", "tblOutletOrderH");
    }

    /**
     * init custom fields in database for the outlet if they still not do that
     */
    private static void initCustomFieldsIfNeeded(long outletId) {
        if (!hasCustomFields()) return;
        initCustomFields(outletId, "tblOutletsCustomField", "tblOutLets");
    }

    /**
     * Inserts one row per metadata field for the key, giving only FName and CustomKey, and only
     * when the value table holds no row at all for that key. A key that already has rows gets none
     * added, even if new fields were defined later. TableName is compared case-sensitively here.
     * Example: three fields defined for tblOutLets and outlet 42 not yet seen gives three rows
     * with CustomKey 42.
     */
    private static void initCustomFields(final long outletId, String customFieldsTable, String metadataTable) {
        boolean found = MainDbProvider.hasRows("select * from " + customFieldsTable + " where CustomKey = " + outletId);
        if (!found) {
            String query = "REPLACE INTO "+customFieldsTable+"(FName,CustomKey) SELECT FieldName," + outletId + " " +
                    "FROM tblCustomFieldMetaData WHERE TableName='" + metadataTable + "'";
            MainDbProvider.execSQL(query);
        }
    }

    private static boolean hasOrderCustomFields() {
        return MainDbProvider.hasRows(sSqlCheckCustomFieldsExistence.replace("[TABLE]", "tbloutletorderh"));
    }

    /**
     * Builds the join from outlet metadata to one value table: %s takes the outlet id,
     * [TABLE_NAME] picks the working or main table, and [TABLE] the lower-case metadata name. The
     * LEFT OUTER JOIN keeps fields that have no stored value, and rows are sorted by caption with
     * a localized collation.
     */
    public static LinkedList<CustomFieldsDataModel> getRecoveredCustomFields(long outletId,
                                                                              boolean isNeededTempSaved) {
        try (Cursor cursor = MainDbProvider.query(String.format(sSqlGetAllCustFieldsByOLId, outletId)
                .replace("[TABLE_NAME]", isNeededTempSaved ? TEMP_TABLE_NAME : MAIN_TABLE_NAME)
                .replace("[TABLE]", "tbloutlets")))
        {
            // The lower-case parent table name is passed on so that the enumerator lookup applies
            // the outlet rules for choices.
            return getRecoveredCustomFields(cursor, "tbloutlets");
        }
    }

    /**
     * The order query keeps a field either without a value row or with the row of the highest Edit
     * for that order. It drops fields linked to a customer other than the one on the outlet card
     * with Edit != 0.
     */
    private static LinkedList<CustomFieldsDataModel> getRecoveredOrderCustomFields(long orderId) {
        try (Cursor cursor = MainDbProvider.query(sSqlGetOrderCustomFields.replace("[ORDER]", String.valueOf(orderId))))
        {
            // Passing tbloutletorderh makes enumerator lookups treat ValueId 0 as the fallback
            // choice.
            return getRecoveredCustomFields(cursor, "tbloutletorderh");
        }
    }

    /**
     * Maps each cursor row to an input type by the prefix of its FieldName. A name matching no
     * known prefix still yields a model, with only the field name and the required settings filled
     * in. The cursor must expose the FValue, FieldName, FieldCaption, NumField and Required
     * columns.
     */
    private static LinkedList<CustomFieldsDataModel> getRecoveredCustomFields(Cursor cursor, String tableName) {
        LinkedList<CustomFieldsDataModel> items = new LinkedList<>();
        while (cursor.moveToNext()) {
            String webSpecificFName = cursor.getString(cursor.getColumnIndex(FIELD_NAME));
            CustomFieldsDataModel custFM = new CustomFieldsDataModel();

            if (webSpecificFName.startsWith(CustomFieldsDataModel.ECustomField.INTEGER_INP_TYPE.getFName())) {
                // Integer fields with a non-zero NumField are enumerations: the stored value is
                // the selected ValueId, and getContentForSpinner supplies the choices.
                if (cursor.getInt(cursor.getColumnIndex(NUM_FIELD)) != 0) {
                    // The value is set before the lookup because getContentForSpinner compares
                    // each ValueId with custFM.getValue() to find the caption and the selected
                    // position.
                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_VALUE))) {
                        custFM.setValue(cursor.getString(cursor.getColumnIndex(FIELD_VALUE)));
                        getContentForSpinner(webSpecificFName, custFM, tableName);
                    } else {
                        // With no stored value the caption is overwritten with the empty default
                        // after the lookup.
                        getContentForSpinner(webSpecificFName, custFM, tableName);
                        custFM.setSpinnerValueCaption(INT_UNDEF_VALUE);
                    }
                    custFM.setType(CustomFieldsDataModel.ECustomField.ENUM_INP_TYPE);
                    custFM.setLabel(cursor.getString(cursor.getColumnIndex(FIELD_LABEL)));
                } else {
                    // Plain integer fields keep their stored text as is.
                    if (!cursor.isNull(cursor.getColumnIndex(FIELD_VALUE)))
                        custFM.setValue(cursor.getString(cursor.getColumnIndex(FIELD_VALUE)));
                    else
                        custFM.setValue(INT_UNDEF_VALUE);
                    custFM.setType(CustomFieldsDataModel.ECustomField.INTEGER_INP_TYPE);
                    custFM.setLabel(cursor.getString(cursor.getColumnIndex(FIELD_LABEL)));
                }

            } else if (webSpecificFName.startsWith(CustomFieldsDataModel.ECustomField.STRING_INP_TYPE.getFName())) {
                if (!cursor.isNull(cursor.getColumnIndex(FIELD_VALUE)))
                    custFM.setValue(cursor.getString(cursor.getColumnIndex(FIELD_VALUE)));
                else
                    custFM.setValue(STRING_UNDEF_VALUE);
                custFM.setType(CustomFieldsDataModel.ECustomField.STRING_INP_TYPE);
                custFM.setLabel(cursor.getString(cursor.getColumnIndex(FIELD_LABEL)));

            } else if (webSpecificFName.startsWith(CustomFieldsDataModel.ECustomField.BOOL_INP_TYPE.getFName())) {

                if (!cursor.isNull(cursor.getColumnIndex(FIELD_VALUE))) {
                    // Booleans are stored as integers: 0 reads as false and any other value as
                    // true.
                    if (cursor.getInt(cursor.getColumnIndex(FIELD_VALUE)) == 0)
                        custFM.setValue(Boolean.FALSE);
                    else
                        custFM.setValue(Boolean.TRUE);
                } else
                    custFM.setValue(BOOLEAN_UNDEF_VALUE);
                custFM.setType(CustomFieldsDataModel.ECustomField.BOOL_INP_TYPE);
                custFM.setLabel(cursor.getString(cursor.getColumnIndex(FIELD_LABEL)));

            } else if (webSpecificFName.startsWith(CustomFieldsDataModel.ECustomField.DATE_INP_TYPE.getFName())) {
                // Dates are stored as Julian day numbers and converted to Date through JulianDay.
                if (!cursor.isNull(cursor.getColumnIndex(FIELD_VALUE)))
                    custFM.setValue(JulianDay.julianDayToDate(cursor.getDouble(cursor.getColumnIndex(FIELD_VALUE))));
                else
                    custFM.setValue(DATE_UNDEF_VALUE);
                custFM.setType(CustomFieldsDataModel.ECustomField.DATE_INP_TYPE);
                custFM.setLabel(cursor.getString(cursor.getColumnIndex(FIELD_LABEL)));

            } else if (webSpecificFName.startsWith(CustomFieldsDataModel.ECustomField.NUMERIC_INP_TYPE.getFName())) {
                // Numeric values are passed on as their stored text, without parsing.
                if (!cursor.isNull(cursor.getColumnIndex(FIELD_VALUE)))
                    custFM.setValue(cursor.getString(cursor.getColumnIndex(FIELD_VALUE)));
                else
                    custFM.setValue(DOUBLE_UNDEF_VALUE);
                custFM.setType(CustomFieldsDataModel.ECustomField.NUMERIC_INP_TYPE);
                custFM.setLabel(cursor.getString(cursor.getColumnIndex(FIELD_LABEL)));
            }

            // The field name is set for every row, including rows whose prefix matched no type.
            custFM.setFieldName(webSpecificFName);
            // With the preference on, Required is kept as a level and only level 2 counts as
            // required; for example Required 1 gives level 1 but isRequired false. With the
            // preference off, every field is optional at level 0.
            if (UserPrefs.getObj().TAKE_INTO_ACCOUNT_THE_MANDATORY_CF.get()) {
                custFM.setIsRequired(cursor.getInt(cursor.getColumnIndex(FIELD_REQUIRED)) == 2);
                custFM.setLevelOfRequired(cursor.getInt(cursor.getColumnIndex(FIELD_REQUIRED)));
            } else {
                custFM.setIsRequired(false);
                custFM.setLevelOfRequired(0);
            }
            items.add(custFM);
        }
        return items;
    }

    /**
     *
     * @param fieldName A webSpecificFName stands for values in tables tblOutLetsCustomField_E & tblOutLetsCustomField
     * @param custFM A CustomFieldsDataModel
     * @param tableName parent table name (tblOutlets or tblOutletOrderH)
     */
    private static void getContentForSpinner(String fieldName, CustomFieldsDataModel custFM, String tableName) {
        ArrayList<Object> spinnerItems = new ArrayList<>();
        // For Order Custom Field default value is 0, but for Outlet Field it's not
        boolean isOutlet = tableName.equals("tbloutlets");
        // %s receives the field name and [TABLE_NAME] the parent table name, which is compared
        // with lower(TableName), so tableName must already be in lower case.
        try (
            Cursor cursor = MainDbProvider.query(String.format(sSqlGetEnumForSpinner.replace("[TABLE_NAME]", tableName),
                fieldName)))
        {
            // Holds the order field's ValueId 0 entry, which is offered only when no other active
            // choice exists.
            CustomFieldsDataModel.SpinnerContent defaultSpinnerData = null;
            while (cursor.moveToNext()) {
                // Only rows with Status "2" become choices. A stored value that matches an
                // inactive row still gets its caption but no selected position, because the match
                // is checked after the add.
                if (isOutlet) {
                    if (cursor.getString(cursor.getColumnIndex(SPINNER_STATUS)).equals("2"))
                        spinnerItems.add(new CustomFieldsDataModel.SpinnerContent(cursor.getString(cursor.getColumnIndex(SPINNER_VALUE)),
                                                                                  cursor.getString(cursor.getColumnIndex(SPINNER_VALUE_ID))));
                    if (cursor.getString(cursor.getColumnIndex(SPINNER_VALUE_ID)).equals(custFM.getValue())) {
                        custFM.setSpinnerValueCaption(cursor.getString(cursor.getColumnIndex(SPINNER_VALUE)));
                        if (cursor.getString(cursor.getColumnIndex(SPINNER_STATUS)).equals("2")) {
                            // The matching item was just appended, so its index is the list size
                            // minus one; for example, a match on the third active row gives
                            // position 2.
                            custFM.setSpinnerSelectedPosition(spinnerItems.size() - 1);                            
                        }
                    }
                } else {
                    // For order fields the ValueId 0 row never becomes a regular choice and is
                    // never matched as the selected value.
                    if (cursor.getString(cursor.getColumnIndex(SPINNER_VALUE_ID)).equals("0")) {
                        defaultSpinnerData = new CustomFieldsDataModel.SpinnerContent(cursor.getString(cursor.getColumnIndex(SPINNER_VALUE)),
                                                                                     cursor.getString(cursor.getColumnIndex(SPINNER_VALUE_ID)));                        
                    } else {
                        if (cursor.getString(cursor.getColumnIndex(SPINNER_STATUS)).equals("2")) {
                            spinnerItems.add(new CustomFieldsDataModel.SpinnerContent(cursor.getString(cursor.getColumnIndex(SPINNER_VALUE)),
                                                                                      cursor.getString(cursor.getColumnIndex(SPINNER_VALUE_ID))));                        
                        }
                        // The same caption and position rules as for outlets apply to the non-zero
                        // order values.
                        if (cursor.getString(cursor.getColumnIndex(SPINNER_VALUE_ID)).equals(custFM.getValue())) {
                            custFM.setSpinnerValueCaption(cursor.getString(cursor.getColumnIndex(SPINNER_VALUE)));
                            if (cursor.getString(cursor.getColumnIndex(SPINNER_STATUS)).equals("2")) {
                                custFM.setSpinnerSelectedPosition(spinnerItems.size() - 1);
                            }
                        }
                    }
                }
            }

            // If no active non-zero choice exists, an order field falls back to the single ValueId
            // 0 entry; an outlet field's list may stay empty.
            if (spinnerItems.size() == 0 && defaultSpinnerData != null) {
                spinnerItems.add(defaultSpinnerData);
            }
            custFM.setSpinnerItemsSource(spinnerItems);
        }
    }

    /**
     * @return true if custom fields defined for this type of records.
     */
    public static boolean hasCustomFields() {
        // True when at least one metadata row exists for outlets, matched case-insensitively.
        return MainDbProvider.hasRows(sSqlCheckCustomFieldsExistence.replace("[TABLE]", "tbloutlets"));
    }

    /**
     * Stages one field value in the working table for the outlet; the main table changes only when
     * updatePrimaryTable runs.
     */
    public static void updateOutletCustomField(long outletId, CustomFieldsDataModel data) {
        String fvalue = getFieldValue(data);
        // A null from getFieldValue skips the write entirely.
        if (fvalue == null) return;
        // Arguments bind in the statement's order: FValue, FName, then CustomKey.
        MainDbProvider.execSQL(sSqlUpdateCustomField, fvalue, data.getFieldName(), String.valueOf(outletId));
    }

    /**
     * Writes the value to every order whose Edit equals the tblPreferences value with Pref_Id
     * -1000. Each row is keyed by that order's OrderNo and stored with Edit 1.
     */
    public static void updateOutletOrderCustomField(CustomFieldsDataModel data) {
        String fvalue = getFieldValue(data);
        if (fvalue == null) return;
        // quotes are doubled so the value stays inside its SQL literal
        MainDbProvider.execSQL(sSqlUpdateCustomOutletField
                .replace("[FValue]", fvalue.replace("'", "''"))
                .replace("[FName]", data.getFieldName()));
    }

    /**
     * Returns the value as text for storage, and the value must be a String or null for the cast
     * to succeed. Integer and numeric values are normalized through BigDecimal, so "12.500"
     * becomes "12.5" and "1E+3" becomes "1000". Text that does not parse, including an empty
     * string or null, becomes "", and that empty string is stored. A null return can therefore
     * only come from the other types.
     */
    private static String getFieldValue(CustomFieldsDataModel data) {
        String fvalue = (String) data.getValue();
        if(data.getType() == CustomFieldsDataModel.ECustomField.INTEGER_INP_TYPE
                || data.getType() == CustomFieldsDataModel.ECustomField.NUMERIC_INP_TYPE) {
            try {
                fvalue = new BigDecimal(fvalue).stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                return "";
            }
        }
        return fvalue;
    }


    /**
     * @param outletId - Copy all custom fields templates to tblOutletsCustomField_E
     */
    private static void copyFieldsToTempTable(final long outletId) {
        // Clearing and copying run in one runInTransaction block, so staged rows left from earlier
        // are removed before the fresh copy of the main rows is inserted.
        MainDbProvider.runInTransaction(() -> {
            clearTempTableByOlId(outletId);
            MainDbProvider.execSQL(sSqlCopyToTempTable, outletId);
        });
    }

    /**
     * update MAIN table on outletId
     *
     * @param outletId -
     */
    public static void updatePrimaryTable(final long outletId) {
        // Merges the staged rows into the main table, flags the outlet not synced with Dlm set to
        // local now, and then drops the staged rows, all inside one runInTransaction block.
        MainDbProvider.runInTransaction(() -> {
            MainDbProvider.execSQL(sSqlUpdatePrimaryTable, outletId);
            // outletId is bound twice, once for the subselect that reads SyncStatus and once for
            // the WHERE clause.
            MainDbProvider.execSQL(sSqlUpdateOutletSyncStatus, outletId, outletId);
            clearTempTableByOlId(outletId);
        });
    }

    /**
     * clear temp table on outletId
     *
     * @param outletId -
     */
    public static void clearTempTableByOlId(long outletId) {
        // The outlet id is inserted into the statement as a number literal.
        MainDbProvider.execSQL(sSqlClearTempTable.replace("[OUTLET_ID]", String.valueOf(outletId)));
    }

    /**
     * Delete the custom fields of an order
     *
     * @param orderNo - This value is matched against the CustomKey column
     */
    public static void deleteOrderCustomFields(long orderNo) {
        // Removes every row keyed by the order number, whatever its Edit value.
        String stmt = sSqlDeleteOrderHCustomFields
                .replace("[ORDER_NO]", String.valueOf(orderNo));
        MainDbProvider.execSQL(stmt);
    }
}
