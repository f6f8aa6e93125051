/*
 * Prefills a questionnaire response with default answers taken from outlet data. init first checks
 * that an item-to-field mapping exists and reads the tblOutlets column names. For each mapping
 * with no custom field value, it builds a one-row SELECT giving the outlet's value, or its type or
 * subtype name and id. These SELECTs are joined with UNION ALL and spliced, with the list-code
 * SQL, into an insert template; a second template inserts custom field values.
 */
package com.solroren.sw.module.questionnaire.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.List;

public class DbPreInitDocumentItems {
    /**
     * Yields SQL text, not rows: for each item in the document with ControlType 1 or 6, a SELECT
     * of its quoted Item_Id cross-joined with its ListRuleExpr, joined by UNION ALL. With no such
     * items group_concat is null, and ifnull substitutes a query with columns Item_Id, v, ec, i
     * that returns nothing; the inserts read these as co.v, co.ec and co.i.
     */
    private static final String GET_RESPONSE_LIST_CODES =
            "SELECT ifnull(group_concat('SELECT * FROM (SELECT '''||replace(i.Item_Id,'''','''''')||''' Item_Id),('||i.ListRuleExpr||')',' UNION ALL '),'SELECT null Item_Id, null v, null ec, null i WHERE 0') " +
                    "FROM tblDocumentItems  i INNER JOIN tblDocumentSections ds ON ds.Section_Id = i.Section_Id " +
                    "WHERE ds.Document_Id = '[questionnaireId]' AND  i.ControlType IN(1,6) ";

    /**
     * DBFieldName is spliced in unquoted as a column of tblOutlets, so init passes only names
     * found among that table's columns.
     */
    private static final String GET_DEF_VAL_FROM_OUTLET =
            "SELECT '[ExternalCode]' ExternalCode, [DBFieldName] FValue, null ValueExternalCode FROM tblOutlets WHERE OL_Id=[OL_Id]";

    /**
     * The UNION ALL fallback with LIMIT 1 gives exactly one row even when the outlet has no
     * subtype: empty FValue and null ValueExternalCode.
     */
    private static final String GET_DEF_VAL_FROM_SUBTYPE =
            "SELECT * FROM (SELECT '[ExternalCode]' ExternalCode,s.OLSubTypeName FValue,cast(s.OLSubType_Id as text) ValueExternalCode FROM tblOutlets o, tblOutletSubTypes s WHERE o.OL_id=[OL_ID] AND o.OLSubType_Id=s.OLSubType_Id " +
                    "UNION ALL SELECT '[ExternalCode]', '', null LIMIT 1) ";

    private static final String GET_DEF_VAL_FROM_TYPE =
            "SELECT * FROM (SELECT '[ExternalCode]' ExternalCode,t.OLType_Name FValue,cast(t.OLType_Id as text) ValueExternalCode FROM tblOutlets o, tblOutletSubTypes s, tblOutletTypes t " +
                    "WHERE o.OL_id=[OL_ID] AND o.OLSubType_Id=s.OLSubType_Id AND s.OLType_Id=t.OLType_Id UNION ALL SELECT '[ExternalCode]', '', null LIMIT 1) ";

    /**
     * Same as the subtype query, but the outlet's subtype is found through tblOutletSubTypeLinks;
     * init picks it when B_MARS_MODE is set.
     */
    private static final String GET_DEF_VAL_FROM_SUBTYPE_MARS =
            "SELECT * FROM (SELECT '[ExternalCode]' ExternalCode,s.OLSubTypeName FValue,cast(s.OLSubType_Id as text) ValueExternalCode FROM tblOutletSubTypeLinks o, tblOutletSubTypes s WHERE o.OL_id=[OL_ID] AND o.OLSubType_Id=s.OLSubType_Id " +
                    "UNION ALL SELECT '[ExternalCode]', '', null LIMIT 1) ";

    private static final String GET_DEF_VAL_FROM_TYPE_MARS =
            "SELECT * FROM (SELECT '[ExternalCode]' ExternalCode,t.OLType_Name FValue,cast(t.OLType_Id as text) ValueExternalCode FROM tblOutletSubTypeLinks o, tblOutletSubTypes s, tblOutletTypes t " +
                    "WHERE o.OL_id=[OL_ID] AND o.OLSubType_Id=s.OLSubType_Id AND s.OLType_Id=t.OLType_Id UNION ALL SELECT '[ExternalCode]', '', null LIMIT 1) ";

    private static final String GET_FIELD_MAPPING_DEFINED =
            "SELECT 1 FROM tblDocumentItemToFieldMapping LIMIT 1";

    /**
     * Leaves out mappings where the outlet already has a tblOutletsCustomField row, so those
     * fields are filled only by the custom field insert.
     */
    private static final String GET_OUTLET_FIELDS =
            "SELECT ExternalCode, DBFieldName FROM tblDocumentItemToFieldMapping difm" +
                    " LEFT JOIN tblOutletsCustomField ocf ON difm.DBFieldName=ocf.FName AND ocf.CustomKey=[OL_ID] WHERE ocf.CustomKey IS NULL";

    private static final String GET_COLUMNS_LIST =
            "PRAGMA table_info(tblOutlets)";

    /**
     * Response_Id is a tmpResponsesH id not found in tblResponsesSingleD_E, and ResponseValue gets
     * a prefix chosen by ValueType, e.g. ValueType 1 with FValue '5' gives 'I_5'. Items with
     * ControlType 1 or 6 are kept only when a list code matches by ValueExternalCode or by the
     * list value after its prefix. The final SELECT writes each row twice, with StepNumber -1 and
     * 1.
     */
    private static final String INSERT_DEF_VAL_FROM_OUTLET =
            "REPLACE INTO tmpResponsesSingleD(Response_Id, Item_Id, ResponseValue, Deleted, Selected, MappedValue, ExternalCode, ResponseValueId, StepNumber) " +
                    "WITH mapped AS (" +
                    "SELECT (SELECT Response_Id FROM tmpResponsesH WHERE Response_id NOT IN(SELECT Response_id FROM tblResponsesSingleD_E)) Response_Id,di.Item_Id,CASE di.ValueType WHEN 0 THEN 'S_' WHEN 1 THEN 'I_' WHEN 2 THEN 'D_' WHEN 3 THEN 'B_' " +
                    "WHEN 4 THEN 'T_' WHEN 5 THEN 'T_' WHEN 6 THEN 'T_' END || o.FValue,0,0,o.FValue,co.ec,co.i " +
                    "FROM ([OutletDefValSql]) o " +
                    "INNER JOIN tblDocumentItems di ON o.ExternalCode=di.ExternalCode " +
                    "LEFT JOIN ([resListCodes]) co ON co.Item_Id=di.Item_Id AND (co.ec=o.ValueExternalCode OR (o.ValueExternalCode IS NULL AND substr(co.v,3)=o.FValue))" +
                    "WHERE di.ControlType NOT IN (1,6) OR co.ec NOTNULL)" +
                    "SELECT *, -1 FROM mapped UNION ALL SELECT *, 1 FROM mapped ";

    /**
     * Unlike the outlet template, this converts values: ValueType 3 becomes 'true' only when
     * FValue equals 1, and ValueTypes 4 to 6 go through strftime as day.month.year hour:minute.
     * MappedValue gets the same text without the prefix, and list items match only on the
     * unprefixed list value.
     */
    private static final String INSERT_DEF_VAL_FROM_CUSTOM_FIELD =
            "REPLACE INTO tmpResponsesSingleD(Response_Id, Item_Id, ResponseValue, Deleted, Selected, MappedValue, ExternalCode, ResponseValueId, StepNumber) " +
                    "WITH mapped AS (" +
                    "SELECT (SELECT Response_Id FROM tmpResponsesH WHERE Response_id NOT IN(SELECT Response_id FROM tblResponsesSingleD_E)) Response_Id, di.Item_Id, " +
                    "CASE di.ValueType WHEN 0 THEN 'S_' ||ocf.FValue WHEN 1 THEN 'I_' ||ocf.FValue WHEN 2 THEN 'D_' ||ocf.FValue WHEN 3 THEN 'B_' ||CASE WHEN ocf.FValue = 1 THEN 'true' ELSE 'false' END " +
                    "WHEN 4 THEN 'T_' || strftime('%d.%m.%Y %H:%M',ocf.FValue) " +
                    "WHEN 5 THEN 'T_' || strftime('%d.%m.%Y %H:%M',ocf.FValue) " +
                    "WHEN 6 THEN 'T_' || strftime('%d.%m.%Y %H:%M',ocf.FValue) END, 0, 0, " +
                    "CASE di.ValueType WHEN 0 THEN ocf.FValue WHEN 1 THEN ocf.FValue WHEN 2 THEN ocf.FValue WHEN 3 THEN CASE WHEN ocf.FValue = 1 THEN 'true' ELSE 'false' END " +
                    "WHEN 4 THEN strftime('%d.%m.%Y %H:%M',ocf.FValue) " +
                    "WHEN 5 THEN strftime('%d.%m.%Y %H:%M',ocf.FValue) " +
                    "WHEN 6 THEN strftime('%d.%m.%Y %H:%M',ocf.FValue) END," +
                    "co.ec,co.i FROM tblDocumentItemToFieldMapping difm " +
                    "INNER JOIN tblDocumentItems di ON difm.ExternalCode=di.ExternalCode " +
                    "INNER JOIN tblOutletsCustomField ocf ON difm.DBFieldName=ocf.FName " +
                    "LEFT JOIN ([resListCodes]) co ON co.Item_Id=di.Item_Id AND substr(co.v,3)=ocf.FValue " +
                    "WHERE ocf.CustomKey=[OL_Id] AND (di.ControlType NOT IN (1,6) OR co.ec NOTNULL) " +
                    ")" +
                    "SELECT *, -1 FROM mapped UNION ALL SELECT *, 1 FROM mapped ";

    /**
     * Marker names that resolveFieldName returns for the type and subtype id columns; init sends
     * them to the type and subtype queries instead of reading a column.
     */
    private static final String FIELD_TYPE = "OlTypeId";
    private static final String FIELD_SUBTYPE = "OlSubTypeId";

    /**
     * Matches the -1 step number that both insert templates give the copy of each default row.
     */
    public static final String FAKE_STEP_FOR_MAPPING = "-1";

    public static void init(long olId, String questionnaireId) {
        // With no row in tblDocumentItemToFieldMapping there is nothing to prefill, so no SQL is
        // built.
        if (!MainDbProvider.hasRows(GET_FIELD_MAPPING_DEFINED))
            return;

        // Lower-cased column names of tblOutlets
        List<String> fieldNames = new ArrayList<>();
        try (Cursor cursor = MainDbProvider.query(GET_COLUMNS_LIST)) {
            if (cursor.moveToFirst()) {
                do {
                    fieldNames.add(cursor.getString(1).toLowerCase());
                } while (cursor.moveToNext());
            }
        }

        // isFirst keeps UNION ALL from going before the first SELECT; mappings to Phone and
        // OLType_Id give the Phone outlet SELECT, UNION ALL, then the type SELECT.
        boolean isFirst = true;
        String mappedFields = "";
        try (Cursor mappedCursor = MainDbProvider.query(GET_OUTLET_FIELDS.replace("[OL_ID]", String.valueOf(olId)))) {
            while (mappedCursor.moveToNext()) {
                // ExternalCode is escaped because it goes into a quoted literal; the field name is
                // not escaped and is used only after the column check below.
                String externalField = escapeSqlString(mappedCursor.getString(mappedCursor.getColumnIndex("ExternalCode")));
                String fieldName = mappedCursor.getString(mappedCursor.getColumnIndex("DBFieldName"));
                fieldName = resolveFieldName(fieldName);
                // Names that are neither tblOutlets columns nor the two markers are skipped, which
                // keeps unknown identifiers out of the SQL.
                if (fieldNames.contains(fieldName.toLowerCase()) || isExternalField(fieldName)) {
                    if (!isFirst)
                        mappedFields += " UNION ALL ";

                    if (fieldName.equals(FIELD_TYPE)) {
                        if (Preferences.getObj().B_MARS_MODE.get())
                            mappedFields += GET_DEF_VAL_FROM_TYPE_MARS.replace("[OL_ID]", String.valueOf(olId)).replace("[ExternalCode]", externalField);
                        else
                            mappedFields += GET_DEF_VAL_FROM_TYPE.replace("[OL_ID]", String.valueOf(olId)).replace("[ExternalCode]", externalField);
                    }
                    else
                        if (fieldName.equals(FIELD_SUBTYPE)) {
                            if (Preferences.getObj().B_MARS_MODE.get())
                                mappedFields += GET_DEF_VAL_FROM_SUBTYPE_MARS.replace("[OL_ID]", String.valueOf(olId)).replace("[ExternalCode]", externalField);
                            else
                                mappedFields += GET_DEF_VAL_FROM_SUBTYPE.replace("[OL_ID]", String.valueOf(olId)).replace("[ExternalCode]", externalField);
                        }
                        else
                            mappedFields += GET_DEF_VAL_FROM_OUTLET
                                    .replace("[ExternalCode]", externalField)
                                    .replace("[DBFieldName]", fieldName)
                                    .replace("[OL_Id]", String.valueOf(olId));

                    isFirst = false;
                }
            }
        }

        String resListCodes = MainDbProvider.queryForString(
                GET_RESPONSE_LIST_CODES.replace("[questionnaireId]", escapeSqlString(questionnaireId)));
        // The custom field insert runs even when no outlet field was mapped, as long as the
        // list-code SQL was read.
        if (resListCodes != null) {
            if (mappedFields.length() > 0) {
                MainDbProvider.execSQL(
                    INSERT_DEF_VAL_FROM_OUTLET
                        .replace("[OutletDefValSql]", mappedFields)
                        .replace("[resListCodes]", resListCodes)
                );
            }

            MainDbProvider.execSQL(
                INSERT_DEF_VAL_FROM_CUSTOM_FIELD
                    .replace("[OL_Id]", String.valueOf(olId))
                    .replace("[resListCodes]", resListCodes)
            );
        }
    }

    /**
     * Maps olsubtype_id and oltype_id in any letter case to the marker names, e.g. 'OLTYPE_ID'
     * gives 'OlTypeId'; other names are returned unchanged in their original case.
     */
    private static String resolveFieldName(String fieldName) {
        String newFieldName = fieldName.toLowerCase();
        if (newFieldName.equals("olsubtype_id"))
            return FIELD_SUBTYPE;
        else
            return newFieldName.equals("oltype_id") ? FIELD_TYPE : fieldName;
    }

    /**
     * True only for the two marker names, which lets them pass the column check in init whatever
     * tblOutlets holds.
     */
    private static boolean isExternalField(String fieldName) {
        return fieldName.equals(FIELD_SUBTYPE) || fieldName.equals(FIELD_TYPE);
    }

    private static String escapeSqlString(String value) {
        return value.replace("'", "''");
    }
}
