/*
 * Seeds default answers for a questionnaire response from the current outlet's data. init first
 * lists the column names of tblOutlets, then reads the field mappings that have no custom-field
 * value for this outlet. For each one it builds a one-row SELECT that returns the external code
 * and a value, and joins these SELECTs with UNION ALL. A single INSERT then copies the results
 * into tmpResponsesSingleD, adding a prefix chosen by the item's ValueType, and a second INSERT
 * adds the outlet's custom-field values. Response_Id is read from tmpResponsesH, so that header
 * row must exist before init runs.
 */
package com.solroren.sw.general.questionnaire.db;

import android.database.Cursor;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.core.db.collection.DbBase;

import java.util.ArrayList;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbPreInitDocumentItems {

    private static final String GET_COLUMNS_LIST = "PRAGMA table_info(tblOutlets)";

    /**
     * The LEFT JOIN combined with CustomKey IS NULL keeps only mappings that have no custom-field
     * row of the same name for this outlet, so those fields are filled by
     * INSERT_DEF_VAL_FROM_CUSTOM_FIELD and not twice.
     */
    private static final String GET_OUTLET_FIELDS = "SELECT ExternalCode, DBFieldName " +
            "FROM tblDocumentItemToFieldMapping difm " +
            "LEFT JOIN tblOutletsCustomField ocf ON difm.DBFieldName=ocf.FName AND ocf.CustomKey=[OL_ID] " +
            "WHERE ocf.CustomKey IS NULL";


    /**
     * The column name is spliced in unquoted, so it has to be a real tblOutlets column; the check
     * in init guarantees this.
     */
    private static final String GET_DEF_VAL_FROM_OUTLET =
            "SELECT '[ExternalCode]' ExternalCode, [DBFieldName] FValue " +
            "FROM tblOutlets " +
            "WHERE OL_Id=[OL_Id]";

    /**
     * IFNULL turns a missing subtype into an empty string, so the template still yields exactly
     * one row.
     */
    private static final String GET_DEF_VAL_FROM_SUBTYPE =
            "SELECT '[ExternalCode]' ExternalCode, IFNULL((SELECT ost.OLSubTypeName " +
                    "FROM tblOutlets ot " +
                    "INNER JOIN tblOutletSubTypes ost ON ost.OLSubType_Id=ot.OLSubType_Id " +
                    "WHERE OL_id=[OL_ID]), '') FValue ";

    private static final String GET_DEF_VAL_FROM_TYPE =
            "SELECT '[ExternalCode]' ExternalCode, IFNULL((SELECT ot.OLType_Name " +
                    "FROM tblOutletSubTypes ost " +
                    "INNER JOIN tblOutletTypes ot ON ot.OLType_Id=ost.OLType_Id " +
                    "WHERE OLSubType_Id=(SELECT OLSubType_Id FROM tblOutlets WHERE OL_id=[OL_ID])), '') FValue ";

	/**
	 * In MARS mode the subtype comes through tblOutletSubTypeLinks, and LIMIT 1 takes a single
	 * linked subtype when the outlet has several.
	 */
	private static final String GET_DEF_VAL_FROM_SUBTYPE_MARS =
			"SELECT '[ExternalCode]' ExternalCode, IFNULL((SELECT ost.OLSubTypeName " +
					"FROM tblOutlets o " +
					"INNER JOIN tblOutletSubTypeLinks ostl ON ostl.OL_id=[OL_ID] " +
					"INNER JOIN tblOutletSubTypes ost ON ost.OLSubType_Id = ostl.OLSubType_Id " +
					"LIMIT 1), '') FValue ";

	private static final String GET_DEF_VAL_FROM_TYPE_MARS =
			"SELECT '[ExternalCode]' ExternalCode, IFNULL((SELECT ot.OLType_Name " +
					"FROM tblOutletSubTypes ost " +
					"INNER JOIN tblOutletSubTypeLinks ostl ON ostl.OL_id=[OL_ID] AND ost.OLSubType_Id = ostl.OLSubType_Id " +
					"INNER JOIN tblOutletTypes ot ON ot.OLType_Id=ost.OLType_Id " +
					"LIMIT 1), '') FValue ";


    /**
     * ValueType 0 to 6 maps to S_, I_, D_, B_ or T_; for example, ValueType 1 with FValue 5 stores
     * 'I_5'. Any other ValueType makes the CASE null, and so the whole concatenation is null.
     * Codes that match no tblDocumentItems row are dropped by the inner join.
     */
    private static final String INSERT_DEF_VAL_FROM_OUTLET =
            "INSERT INTO tmpResponsesSingleD(Response_Id, Item_Id, ResponseValue, Deleted, Selected) " +
                    "SELECT (SELECT Response_Id FROM tmpResponsesH) Response_Id," +
                    "di.Item_Id," +
                    "CASE di.ValueType WHEN 0 THEN 'S_' WHEN 1 THEN 'I_' WHEN 2 THEN 'D_' WHEN 3 THEN 'B_' WHEN 4 THEN 'T_' WHEN 5 THEN 'T_' WHEN 6 THEN 'T_' END || o.FValue,0,0 " +
            "FROM ([OutletDefValSql]) o " +
                    "INNER JOIN tblDocumentItems di ON o.ExternalCode=di.ExternalCode ";


    /**
     * Applies the same prefixing to values stored in tblOutletsCustomField, restricted to rows
     * whose CustomKey is the outlet id.
     */
    private static final String INSERT_DEF_VAL_FROM_CUSTOM_FIELD =
            "INSERT INTO tmpResponsesSingleD(Response_Id, Item_Id, ResponseValue, Deleted, Selected) " +
                "SELECT (SELECT Response_Id FROM tmpResponsesH) Response_Id," +
                "di.Item_Id," +
                "CASE di.ValueType WHEN 0 THEN 'S_' WHEN 1 THEN 'I_' WHEN 2 THEN 'D_' WHEN 3 THEN 'B_' WHEN 4 THEN 'T_' WHEN 5 THEN 'T_' WHEN 6 THEN 'T_' END ||ocf.FValue,0,0 " +
            "FROM tblDocumentItemToFieldMapping difm " +
                "INNER JOIN tblDocumentItems di ON difm.ExternalCode=di.ExternalCode " +
                "INNER JOIN tblOutletsCustomField ocf ON difm.DBFieldName=ocf.FName " +
            "WHERE ocf.CustomKey=[OL_Id] ";

	/**
	 * These are the canonical names that resolveFieldName returns, and they are let through the
	 * column check by isExternalField.
	 */
	private static final String FIELD_SUBTYPE = "OlSubTypeId";
	private static final String FIELD_TYPE = "OlTypeId";

	/**
	 * Only olId affects the SQL that is generated.
	 */
	public static void init(String documentId, long olId) {
		String defValFromOutletSql = "";

        ArrayList<String> columns = new ArrayList<>();

        Cursor cols = DbBase.open(new CursorOrder(new SqlCommand(GET_COLUMNS_LIST)));
        if (cols.moveToFirst()) {
            do {
                columns.add(cols.getString(1).toLowerCase());
            } while (cols.moveToNext());
        }
        cols.close();

		// String.replace is case-sensitive, so each template must be given its own placeholder
		// spelling, [OL_ID] or [OL_Id].
		Cursor c = DbBase.open(GET_OUTLET_FIELDS.replace("[OL_ID]", String.valueOf(olId)));
		// isFirst makes sure UNION ALL goes only between fragments and never before the first one.
		boolean isFirst = true;
        while (c.moveToNext()) {
            String externalCode = c.getString(c.getColumnIndex("ExternalCode"));
            String dbFieldName = c.getString(c.getColumnIndex("DBFieldName"));
            dbFieldName = resolveFieldName(dbFieldName);

            // Fields that are neither a real column nor the type or subtype are skipped, so the
            // generated SQL never references a missing column.
            if (!columns.contains(dbFieldName.toLowerCase()) && !isExternalField(dbFieldName)) continue;

            if (!isFirst) {
                defValFromOutletSql += " UNION ALL ";
            }

            if (dbFieldName.equals(FIELD_TYPE)) {
                if (Preferences.getObj().B_MARS_MODE.get()) {
                    defValFromOutletSql += GET_DEF_VAL_FROM_TYPE_MARS
                            .replace("[OL_ID]", String.valueOf(olId))
                            .replace("[ExternalCode]", escapeLiteral(externalCode));
                } else {
                    defValFromOutletSql += GET_DEF_VAL_FROM_TYPE
                            .replace("[OL_ID]", String.valueOf(olId))
                            .replace("[ExternalCode]", escapeLiteral(externalCode));
                }
            } else if (dbFieldName.equals(FIELD_SUBTYPE)) {
                if (Preferences.getObj().B_MARS_MODE.get()) {
                    defValFromOutletSql += GET_DEF_VAL_FROM_SUBTYPE_MARS
                            .replace("[OL_ID]", String.valueOf(olId))
                            .replace("[ExternalCode]", escapeLiteral(externalCode));
                } else {
                    defValFromOutletSql += GET_DEF_VAL_FROM_SUBTYPE
                            .replace("[OL_ID]", String.valueOf(olId))
                            .replace("[ExternalCode]", escapeLiteral(externalCode));
                }
            } else {
                // The column name itself is not escaped; only names found in tblOutlets, compared
                // ignoring case, reach this line.
                defValFromOutletSql += GET_DEF_VAL_FROM_OUTLET
                        .replace("[ExternalCode]", escapeLiteral(externalCode))
                        .replace("[DBFieldName]", dbFieldName)
                        .replace("[OL_Id]", String.valueOf(olId));
            }

            isFirst = false;
		}
        c.close();

        // When no field qualified, the string stays empty and the INSERT is skipped, because FROM
        // () would not be valid SQL.
        if (defValFromOutletSql.length() > 0) {
            DbBase.execute(INSERT_DEF_VAL_FROM_OUTLET.replace("[OutletDefValSql]", defValFromOutletSql));
        }

        // This step runs even when the outlet fields produced nothing.
        DbBase.execute(INSERT_DEF_VAL_FROM_CUSTOM_FIELD.replace("[OL_Id]", String.valueOf(olId)));
	}

    /**
     * The comparison ignores case, so "OLSUBTYPE_ID" becomes "OlSubTypeId"; any other name is
     * returned unchanged, keeping its case.
     */
    private static String resolveFieldName(String dbFieldName) {
        String fieldNameLower = dbFieldName.toLowerCase();
        if (fieldNameLower.equals("olsubtype_id")) {
            return FIELD_SUBTYPE;
        }
        if (fieldNameLower.equals("oltype_id")) {
            return FIELD_TYPE;
        }
        return dbFieldName;
    }

    /**
     * Doubles single quotes so the value can sit inside a SQL string literal, for example O'Neil
     * becomes O''Neil; null becomes an empty literal.
     */
    private static String escapeLiteral(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    /**
     * The comparison is case-sensitive, so it only matches once resolveFieldName has normalised
     * the name.
     */
    private static boolean isExternalField(String dbFieldName) {
        return dbFieldName.equals(FIELD_SUBTYPE) || dbFieldName.equals(FIELD_TYPE);
    }
}
