/*
 * Static SQL helpers that read and write questionnaire answers in two working tables:
 * tmpResponsesSingleD holds one row per item, and tmpResponsesTableD holds one row per item and
 * business-object row. Queries are built by replacing bracketed placeholders with text whose
 * single quotes have been doubled, or by binding parameters. Stored values carry a two-character
 * prefix chosen from the item's ValueType in tblDocumentItems, which Value.cutoffDbPrefix removes
 * for in-memory values. The first save of a single item can pull an earlier answer from past
 * questionnaires, either as a tip or as a filled-in value, picking the source query by mobile
 * module mode and audit mode. Saving an item that has a dependent section scope flags that scope's
 * answers as deleted, and restoreResponses clears the flag again.
 */
package com.solroren.sw.general.questionnaire.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.content.ContentTypes;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.general.questionnaire.components.Section;
import com.solroren.sw.general.questionnaire.components.SectionItem;
import com.solroren.sw.general.questionnaire.components.Value;
import com.solroren.sw.general.questionnaire.enums.CDBContentState;
import com.solroren.sw.general.questionnaire.enums.MDBContentState;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 * Every member is static and the class holds no instance state, so all methods work only through
 * the shared database accessed via DbBase.
 */
public class DbQItemValue {
    /**
     * Prefix of the per-item column aliases in the cursor from getTableItemResponseValues: the
     * item at list position n appears as Field plus n, so the third item is Field2, and its
     * validation result is ValidError2.
     */
    public static final String ITEM_FIELD_NAME_PREFIX = "Field";
    /**
     * These values match the mode column of SQL_GET_CURRENT_AUDIT_MODE (1 or 2), and NONE is used
     * when that query returns no row or the app runs in SalesWorks mode.
     */
    private static final int AUDIT_MODE_NONE = 0;
    private static final int AUDIT_MODE_MERCH = 1;
    /**
     * getPreResponseValue has no case for this value, so it falls into the default branch and is
     * treated like NONE.
     */
    private static final int AUDIT_MODE_OUTLET = 2;

    /**
     * Get saved value for single item
     *
     * @param itemId sString itemId
     * @param value  value instance that be used for value creating and writing value
     * @return true if value was completely read or false otherwise
     */
    public static boolean getSingleItemResponseValue(String itemId, Value<?> value, SectionItem item) {
        // Reads the item's row from tmpResponsesSingleD. The overload called here may replace the
        // stored PreResponseValue with one freshly computed from earlier questionnaires.
        String q = sGET_ITEM_VALUE_QUERY.replace("[itemId]", escapeSqlString(itemId));
        return realGetItemResponseValue(q, value, item);
    }

    /**
     * Table sub-item variant keyed by item and reference row. A null rowId skips the read
     * entirely, and the read's boolean result is dropped, so when no row exists the caller's value
     * is left as it was.
     */
    public static void getSingleItemResponseValue(String itemId, String rowId, Value<?> value) {
        if (rowId != null) {
            String q = sGET_SUBITEM_VALUE_QUERY.replace("[itemId]", escapeSqlString(itemId)).replace("[referenceId]", escapeSqlString(rowId));
            realGetItemResponseValue(q, value);
        }
    }

    /**
     * Parallel to sSPECIAL_BO_TABLE_FILTERS: the filter at index i belongs to the table at index
     * i, so both arrays must keep the same length and order.
     */
    private static final String[] sSPECIAL_BO_TABLES = {
            "tblRoutes",
            "tblProductCategory",
            "tblProductTypes",
            "tblPOSGroups",
            "tblWarehouses",
            "tblWarehouseTypes",
            "tblUnits"
    };

    /**
     * Each filter is appended to the business-object row query to drop fixed key values, for
     * example Route_Id -2 and -1 for routes.
     */
    private static final String[] sSPECIAL_BO_TABLE_FILTERS = {
            " AND NOT Route_Id IN(-2,-1)",
            " AND ProdCategory_Id!=0",
            " AND ProductType_Id!=0",
            " AND POSGroup_Id!=-1",
            " AND W_Id!='ALL'",
            " AND WType_Id!=-1",
            " AND UNIT_Id!=0"
    };

    /**
     * Compares the table name case-insensitively and appends only the first matching filter, so
     * "tblunits" gets " AND UNIT_Id!=0". The appended AND works because the generated sub-query
     * always ends in a WHERE clause followed by the BO's Filter expression.
     */
    private static String fixHardcodedItemsInBO(String boSubQuery, String boDbTable) {
        String result = boSubQuery;
        for (int i = 0; i < sSPECIAL_BO_TABLES.length; i++) {
            if (boDbTable.equalsIgnoreCase(sSPECIAL_BO_TABLES[i])) {
                result += sSPECIAL_BO_TABLE_FILTERS[i];
                break;
            }
        }
        return result;
    }

    /**
     * Generate cursor joined query
     *
     * @param itemList section item list
     * @return cursor or null if itemList is empty
     */
    public static CursorOrder getTableItemResponseValues(List<SectionItem> itemList) {
        // Returns the query for a table question, with one row per business-object row. It has b.*
        // (Reference_id and Name), then a FieldN column per item holding the stored answer or the
        // item's default, then a ValidErrorN column per item. Every item is assumed to belong to
        // the same BO as the first one. Before returning, the method inserts default answers for
        // rows that have none.
        if (itemList != null && itemList.size() > 0) {
            SectionItem firstItem = itemList.get(0);
            // SQL assembles the text of a SELECT statement from the BO definition (key field,
            // display field, table and filter) and also returns the table name and key field name.
            // The key is prefixed with the [boKeyPrefix] placeholder, which is filled in further
            // down.
            String query = "SELECT 'SELECT [boKeyPrefix]'||KeyFieldName||' Reference_id,'||DisplayFieldName||' Name FROM '||DBTableName||' WHERE '||Filter, DBTableName, KeyFieldName " +
                    " FROM tblDocumentBO " +
                    "WHERE Bo_id = " +
                    "(SELECT bo_id " +
                    "FROM tblDocumentItems i, tblDocumentSections s " +
                    "WHERE i.Item_ID='" + escapeSqlString(firstItem.getItemId()) + "' " +
                    "AND i.Section_ID=s.Section_ID " +
                    "LIMIT 1)";
            Cursor boCursor = DbBase.open(query);
            // A missing BO definition is reported by throwing, not by returning null.
            if (boCursor == null || !boCursor.moveToFirst())
                throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: ");

            final String tableName = boCursor.getString(1);
            // Drops any qualifier before the first dot, so "main.tblRoutes" becomes "tblRoutes". A
            // name without a dot is kept whole, because indexOf returns -1 and substring(0)
            // returns the full string.
            String boDbTableName = tableName.substring(tableName.indexOf('.') + 1);
            final String boDbKeyFieldName = boCursor.getString(2);

            String boSubQuery = fixHardcodedItemsInBO(boCursor.getString(0), boDbTableName);
            boCursor.close();
            // This is SQL expression text placed in front of the key field. It stays 'S_' when the
            // probe below fails or returns no row.
            String boKeyFieldTypePrefix = "'S_'||";
            // Probe query: yields 'I_' when any row stores the key as an SQLite integer, otherwise
            // 'S_'. Reference_id values therefore look like 'I_15', matching the prefixed form
            // used in tmpResponsesTableD.
            String s = "SELECT CASE WHEN EXISTS(select 1 from " +
                    boDbTableName + " " +
                    "where lower(typeof(" + boDbKeyFieldName + "))='integer') " +
                    "THEN 'I_' " +
                    "ELSE 'S_' " +
                    "END r_type";
            try {
                boCursor = DbBase.open(s);
                if (boCursor != null && boCursor.moveToFirst()) {
                    boKeyFieldTypePrefix = "'" + boCursor.getString(0) + "'||";
                }
                boCursor.close();
            } catch (SQLiteException e) {
                // On failure the user sees a short toast and the method carries on with the 'S_'
                // prefix.
                Toast.makeText(SalesWorksApplication.getContext(), R.string.msg_incorrect_questionnaire_request_data, Toast.LENGTH_SHORT).show();
            }

            boSubQuery = boSubQuery.replace("[boKeyPrefix]", boKeyFieldTypePrefix);

            // Outer template; b is the BO row set, and one LEFT JOIN per item is appended in place
            // of [items_subqueries].
            query = "SELECT b.* [items_values] FROM ([bo_subquery]) b [items_subqueries]";

            String itemsValues = "";
            String itemsSubqueries = "";
            int itemNumber = 0;
            // Seeded with a literal so the IN list is never empty and every item can be added with
            // a leading comma; two items A and B give 'dummy','A','B'.
            String itemIds = "'dummy'";
            String itemsDefaulValueSubqueries = "";
            for (SectionItem item : itemList) {
                String itemDbDefaultValueStr = item.getDbDefaultValueStr();

                // The response id always comes from the first item, so every join and every
                // default row refers to the same response.
                String responseIdLiteral = escapeSqlString(firstItem.mResponseId);
                String itemIdLiteral = escapeSqlString(item.getItemId());
                itemIds += ",'" + itemIdLiteral + "'";
                // For item n this adds ", ifnull(rn.ResponseValue,'<default>') Fieldn". With n=0
                // and an empty default, that is ", ifnull(r0.ResponseValue,'') Field0".
                itemsValues += String.format(", ifnull(r%d.ResponseValue,'%s') %s%d", itemNumber, itemDbDefaultValueStr, ITEM_FIELD_NAME_PREFIX, itemNumber);
                // One LEFT JOIN per item, matched on response, item and Reference_id, so BO rows
                // with no answer still appear, with a NULL on that join's side.
                itemsSubqueries += String.format("LEFT JOIN tmpResponsesTableD r%d ON r%d.Response_id='%s' AND r%d.Item_id='%s' AND b.Reference_id=r%d.Reference_id ", itemNumber, itemNumber, responseIdLiteral, itemNumber, itemIdLiteral, itemNumber);
                // Only items with a non-empty default add a UNION ALL branch. That branch inserts
                // the default for every BO row that has no tmpResponsesTableD row for the item
                // yet.
                if (itemDbDefaultValueStr.length() > 0) {
                    itemsDefaulValueSubqueries += String.format(" UNION ALL SELECT '%s', '%s', b.Reference_id, '%s' FROM (%s) b WHERE NOT EXISTS(SELECT 1 FROM tmpResponsesTableD WHERE Response_id='%s' AND Item_id='%s' AND Reference_id=b.Reference_id)", responseIdLiteral, itemIdLiteral, itemDbDefaultValueStr, boSubQuery, responseIdLiteral, itemIdLiteral);
                }

                ++itemNumber;
            }
            // A second pass places every ValidError column after all Field columns. Numbering
            // restarts at 0 so that ValidErrorN and FieldN belong to the same item.
            itemNumber = 0;
            for (SectionItem item : itemList) {
                // [key] becomes the Reference_id without its two-character prefix, so 'I_15' turns
                // into '15'. Items without a rule get a null column.
                String validationExpr = TextUtils.isEmpty(item.getValidationRuleExpr()) ? " null " : item.getValidationRuleExpr().replace("[key]", "substr(b.Reference_id,3)");
                itemsValues += " , (" + validationExpr + ") ValidError" + itemNumber;
                ++itemNumber;
            }

            // Defaults are written to tmpResponsesTableD before the cursor query is built, so
            // those rows already exist when that query runs. If an SQLiteException is thrown here,
            // a toast is shown and the method falls through to return null.
            try {
                // insert default values
                String q = sBaseGenResponsesQuery
                        .replace("[itemIds]", itemIds)
                        .replace("[itemsDefaulValueSubqueries]", itemsDefaulValueSubqueries);
                DbBase.execute(q);

                String fullQuery = query
                        .replace("[items_values]", itemsValues)
                        .replace("[items_subqueries]", itemsSubqueries)
                        .replace("[bo_subquery]", boSubQuery);
                // The returned object carries the full statement; this method does not read it.
                return new CursorOrder(new SqlCommand(fullQuery));
            } catch (SQLiteException e) {
                Toast.makeText(SalesWorksApplication.getContext(), R.string.msg_incorrect_questionnaire_request_data, Toast.LENGTH_SHORT).show();
            }

        }
        // Reached when itemList is null or empty, or after the default insert failed.
        return null;
    }

    /**
     * Saves a single item's current value. When tmpResponsesSingleD has no row for the item yet, a
     * row is built with pre-response handling. Otherwise a bound REPLACE keeps the row's
     * PreResponseValue and Selected. Either way, answers in the item's dependent section scope are
     * then flagged as deleted.
     */
    public static void setSingleItemResponseValue(SectionItem item) {
        String responseValue;
        boolean itemsNotExists;
        boolean isPreResponseValueAsTip;
        boolean isPreResponseFilling;
        String query;

        // True only when no row exists for this item id under any response. A null cursor or an
        // empty result also leads to the update branch.
        itemsNotExists = isPreResponseNeed(item);

        if (itemsNotExists) {
            isPreResponseValueAsTip = isPreResponseValueAsTip(item);
            isPreResponseFilling = isPreResponseFilling(item);
            // check what need to use
            if (item.getValue().isNull()) {
                responseValue = "NULL ResponseValue, ";
            } else {
                responseValue = GET_RESPOSE_VALUE_WITH_DB_PREFIX_FOR_CREATE
                        .replace("[itemId]", item.mItemId)
                        .replace("[Response_Value]", escapeSqlString(item.getValue().getStrValue()));
            }

            String preResponseValue = "";
            // The earlier answer is looked up only when the tip or the filling condition holds for
            // this item and user.
            if (isPreResponseValueAsTip || isPreResponseFilling) {
                int currAudit = getCurrentAuditMode();
                preResponseValue = getPreResponseValue(item, currAudit);

                // Tip mode leaves the current value as the stored answer. The earlier answer goes
                // into the PreResponseValue column below and, without its prefix, onto the Value.
                if (isPreResponseValueAsTip) {
                    if (item.getValue().isNull()) {
                        responseValue = "NULL ResponseValue, ";
                    } else {
                        responseValue = GET_RESPOSE_VALUE_WITH_DB_PREFIX_FOR_CREATE
                                .replace("[itemId]", item.mItemId)
                                .replace("[Response_Value]", escapeSqlString(item.getValue().getStrValue()));
                    }
                    item.getValue().setPreResponseStrValue(Value.cutoffDbPrefix(preResponseValue));
                }
                // Filling mode has three outcomes. A non-null current value is kept when no
                // earlier answer was found. Otherwise a found earlier answer becomes both the
                // stored answer and the in-memory value. With neither, NULL is stored.
                if (isPreResponseFilling) {
                    if (!item.getValue().isNull() && TextUtils.isEmpty(preResponseValue)) {
                        //use oldResponseValue
                        responseValue = GET_RESPOSE_VALUE_WITH_DB_PREFIX_FOR_CREATE
                                .replace("[itemId]", item.mItemId)
                                .replace("[Response_Value]", escapeSqlString(item.getValue().getStrValue()));
                        // Resets the in-memory string from its DB form with the prefix removed.
                        item.getValue().setStrValue(Value.cutoffDbPrefix(item.getValue().getDbStrValue()));
                    } else if (!TextUtils.isEmpty(preResponseValue)) {
                        //use preResponseValue
                        responseValue = "'" + escapeSqlString(preResponseValue) + "' ResponseValue,";
                        item.getValue().setStrValue(Value.cutoffDbPrefix(preResponseValue));
                    } else {
                        responseValue = "NULL ResponseValue, ";
                    }
                }
            }

            // PreResponseValue is filled only in tip mode. The external code may have been set
            // just before by getPreResponseValue through setExternalCodeForFilling.
            query = sDEL_ITEM_VALUE_QUERY
                    .replace("[responseId]", escapeSqlString(item.mResponseId))
                    .replace("[itemId]", escapeSqlString(item.mItemId))
                    .replace("[responseValue]", responseValue)
                    .replace("[preResponseValue]", isPreResponseValueAsTip ? escapeSqlString(preResponseValue) : "")
                    .replace("[External_Code]", (item.mExternalCode == null ? "" : escapeSqlString(item.mExternalCode)));

            DbBase.execute(query);
        } else {
            // Bind order follows the placeholders: the first item id feeds the ValueType lookup,
            // followed by Response_Id, Item_id, ResponseValue and ExternalCode. A null external
            // code is bound as an empty string.
            DbBase.executeBind(sSET_ITEM_VALUE_QUERY, new Object[]{
                    item.mItemId,
                    item.mResponseId,
                    item.mItemId,
                    item.getValue().getStrValue(),
                    (item.mExternalCode == null ? "" : item.mExternalCode)
            });
        }
        // The scope text goes into IN(...) unchanged, so it must already be a list of quoted
        // section ids, like the one restoreResponses builds. Both working tables are flagged after
        // every save of such an item.
        if (!TextUtils.isEmpty(item.mDependentSectionScopeSQL)) {
            DbBase.execute(sMARK_DELETE_SINGLE_ITEM_RESPONSES_QUERY
                    .replace("[deleted]", "1")
                    .replace("[SECTION_IDS]", item.mDependentSectionScopeSQL));
            DbBase.execute(sMARK_DELETE_TABLE_ITEM_RESPONSES_QUERY
                    .replace("[deleted]", "1")
                    .replace("[SECTION_IDS]", item.mDependentSectionScopeSQL));
        }
    }

    // doubles single quotes so the value can be embedded into an SQL string literal
    private static String escapeSqlString(String value) {
        // Null passes through unchanged, and "it's" becomes "it''s".
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * SalesWorks mode never queries. In other modes the first row's mode is used, and mode 1 rows
     * come before mode 2 rows in the union. With no row the result is NONE.
     */
    private static int getCurrentAuditMode() {
        int mode;
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
            mode = AUDIT_MODE_NONE;
        } else {
            Cursor data = DbBase.open(SQL_GET_CURRENT_AUDIT_MODE);
            mode = AUDIT_MODE_NONE;
            if (data.moveToFirst())
                mode = data.getInt(0);
            data.close();
        }
        return mode;
    }

    /**
     * True only when the EXISTS query returns 0, meaning no tmpResponsesSingleD row has this item
     * id. A null cursor or no row gives false.
     */
    private static boolean isPreResponseNeed(SectionItem item) {
        boolean result = false;

        Cursor cursor = DbBase.open(SQL_GET_ITEM_FROM_SINGLE_TABLE
                .replace("[item_id]", escapeSqlString(item.mItemId)));
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getInt(0) == 0) {
                result = true;
            } else result = false;
        }
        return result;
    }

    /**
     * Tip condition: the user option UsePreviousOutletAnswersAsTip equals 1, and either the
     * subject's ResponseReuseMode is 1 with the item's UseResponseFromPreviousQuestionnaire flag
     * set, or ResponseReuseMode is 2. Any joined row counts.
     */
    private static boolean isPreResponseValueAsTip(SectionItem item) {
        String as_tip = "WHERE (muo.Value=1 AND ds.ResponseReuseMode=1 AND di.UseResponseFromPreviousQuestionnaire=1) OR (muo.Value=1 AND ds.ResponseReuseMode=2)";

        Cursor cursor = DbBase.open(IS_PRERESPONSE_AVAILABLE
                .replace("[item_id]", escapeSqlString(item.mItemId))
                .replace("[where]", as_tip));

        return cursor != null && cursor.getCount() > 0;
    }

    /**
     * Same joins as the tip check, but requires the option value 0.
     */
    private static boolean isPreResponseFilling(SectionItem item) {
        String as_filling = "WHERE (muo.Value=0 AND ds.ResponseReuseMode=1 AND di.UseResponseFromPreviousQuestionnaire=1) OR (muo.Value=0 AND ds.ResponseReuseMode=2)";
        Cursor cursor = DbBase.open(IS_PRERESPONSE_AVAILABLE
                .replace("[item_id]", escapeSqlString(item.mItemId))
                .replace("[where]", as_filling));
        return cursor != null && cursor.getCount() > 0;
    }

    /**
     * Finds this item's answer in the latest earlier questionnaire and rebuilds it for the current
     * list options. Along the way it may set item.mExternalCode. It returns an empty string when
     * nothing usable is found, and -1 for the control type means the item row was missing.
     */
    private static String getPreResponseValue(SectionItem item, int currAudit) {
        int itemControlType = -1;
        String listRuleExpr = "";

        Cursor cursor = DbBase.open(SQL_GET_QUESTION_CONTROL_TYPE
                .replace("[itemId]", escapeSqlString(item.mItemId)));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                itemControlType = cursor.getInt(0);
                listRuleExpr = cursor.getString(1);
            }
            cursor.close();
        }

        HashMap<String, String> listRuleExprMap = new HashMap<>();
        // ListRuleExpr is itself an SQL query. Each row becomes a map entry keyed by its second
        // column, used as the external code, with its first column, a prefixed value, as the
        // value.
        if (!TextUtils.isEmpty(listRuleExpr)) {
            Cursor cursorItem = DbBase.open(listRuleExpr);
            if (cursorItem != null) {
                while (cursorItem.moveToNext()) {
                    listRuleExprMap.put(cursorItem.getString(1), cursorItem.getString(0));
                }
                cursorItem.close();
            }
        }

        String selectSnippet;
        // Picks the query that yields the earlier Response_Id. Outside SalesWorks and merch audit
        // mode it yields a NULL id, which matches no row in the join, so the lookup finds nothing.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
            selectSnippet = SQL_GET_RESPONCE_PREVIOUS_IN_SW;
        } else {
            switch (currAudit) {
                case AUDIT_MODE_MERCH:
                    selectSnippet = SQL_GET_MDB_RESPONCE_PREVIOUS;
                    break;
                case AUDIT_MODE_NONE:
                default:
                    selectSnippet = "SELECT NULL Response_Id";
            }
        }

        String query = GET_RESPOSE_VALUE;
        query = query.replace("[SNIPPET]", selectSnippet);

        String lastResponseValue = "";
        String lastResponseExternalCode = "";
        // Only the first matching row is read.
        Cursor lastResponseValueCursor = DbBase.open(query.replace("[itemId]", escapeSqlString(item.mItemId)));
        if (lastResponseValueCursor != null) {
            if (lastResponseValueCursor.moveToFirst()) {
                lastResponseValue = lastResponseValueCursor.getString(0);
                lastResponseExternalCode = lastResponseValueCursor.getString(1);
            }
            lastResponseValueCursor.close();
        }
        String preResponseValue = "";
        String preResponseExternalCode = "";
        // control type 6: multi select list
        if (itemControlType == 6) {
            ArrayList<String> externalCodesListFromResponse = new ArrayList<>();
            if (!TextUtils.isEmpty(lastResponseValue)) {
                HashMap<Value<?>, String> map = item.getDefaulRuleExpr().getValuesMap();
                preResponseValue = lastResponseValue.substring(0, 2);
                String[] values = lastResponseValue.split(";");
                String[] externalCodes = lastResponseExternalCode.split(";");
                // Collects one external code per value position, aligned by index with the split
                // values.
                for (int i = 0; i < values.length; i++) {
                    if (externalCodes.length > 0) {
                        externalCodesListFromResponse.add(i, externalCodes[i]);
                    }
                }
                for (int i = 0; i < externalCodesListFromResponse.size(); i++) {
                    if (externalCodesListFromResponse.get(i).equals(getExternalCode(listRuleExprMap, externalCodesListFromResponse.get(i)))) {
                        String preValueWithoutPrefix = listRuleExprMap.get(externalCodesListFromResponse.get(i)).substring(2);
                        preResponseValue += preValueWithoutPrefix + ";";
                        preResponseExternalCode += externalCodesListFromResponse.get(i) + ";";
                    }
                }
                // A length of 2 means only the prefix remains and no earlier code is in the
                // current list. All default values are then used if any earlier code equals a
                // default code; otherwise the result is emptied.
                if (preResponseValue.length() == 2) {
                    boolean defaultMatched = false;
                    for (int i = 0; i < externalCodesListFromResponse.size(); i++) {
                        if (externalCodesListFromResponse.get(i).equals(getExternalCodeFromDefault(map, externalCodesListFromResponse.get(i)))) {
                            defaultMatched = true;
                        }
                    }
                    if (defaultMatched) {
                        for (Value<?> o : map.keySet()) {
                            preResponseValue += o.getStrValue() + ";";
                        }
                    } else {
                        preResponseValue = "";
                    }
                }
                // When the item has defaults, their codes joined with ';' in the map's iteration
                // order become the external code, replacing the codes matched from the earlier
                // answer.
                if (!map.isEmpty()) {
                    String defaultExternalCode = "";
                    for (Map.Entry<Value<?>, String> entry : map.entrySet()) {
                        defaultExternalCode += entry.getValue() + ";";
                    }
                    setExternalCodeForFilling(item, defaultExternalCode);
                } else {
                    setExternalCodeForFilling(item, preResponseExternalCode);
                }
            }
        // control type 1: single select list
        } else if (itemControlType == 1) {
            // Single select uses the earlier external code: first a value from the current list,
            // then the DB string of the default whose code matches, and otherwise an empty string.
            // With defaults, the code of the last entry iterated is stored. Without defaults,
            // preResponseExternalCode is stored, and this branch leaves it empty.
            HashMap<Value<?>, String> map = item.getDefaulRuleExpr().getValuesMap();
            if (lastResponseExternalCode != null && !TextUtils.isEmpty(lastResponseExternalCode)) {
                if (lastResponseExternalCode.equals(getExternalCode(listRuleExprMap, lastResponseExternalCode))) {
                    preResponseValue = listRuleExprMap.get(lastResponseExternalCode);
                } else {
                    preResponseValue = "";
                    for (Map.Entry<Value<?>, String> entry : map.entrySet()) {
                        if (lastResponseExternalCode.equals(entry.getValue())) {
                            preResponseValue = entry.getKey().getDbStrValue();
                            break;
                        }
                    }
                }
                if (!map.isEmpty()) {
                    String defaultExternalCode = "";
                    for (Map.Entry<Value<?>, String> entry : map.entrySet()) {
                        defaultExternalCode = entry.getValue();
                    }
                    setExternalCodeForFilling(item, defaultExternalCode);
                } else {
                    setExternalCodeForFilling(item, preResponseExternalCode);
                }
            }
        } else {
            // Other control types reuse the earlier stored value unchanged.
            preResponseValue = lastResponseValue;
        }
        return preResponseValue;
    }

    /**
     * Returns the key itself when it is present and null otherwise, so
     * key.equals(getExternalCode(map, key)) works as a containment test.
     */
    private static String getExternalCode(HashMap<String, String> map, String key) {
        if (!map.containsKey(key)) return null;
        return key;
    }

    /**
     * Returns the given code when some default entry carries it, otherwise null; callers use it as
     * a containment test just like getExternalCode.
     */
    private static String getExternalCodeFromDefault(HashMap<Value<?>, String> map, String externalCodesListFromResponse) {
        String externalCode = null;
        for (Map.Entry<Value<?>, String> entry : map.entrySet()) {
            if (entry.getValue().equals(externalCodesListFromResponse)) {
                externalCode = entry.getValue();
                break;
            }
        }
        return externalCode;
    }

    /**
     * Stores the code on the item, where the next single-item write substitutes it for
     * [External_Code].
     */
    private static String setExternalCodeForFilling(SectionItem item, String preResponseExternalCode) {
        String externalCode = preResponseExternalCode;
        item.mExternalCode = externalCode;
        return externalCode;
    }

    /**
     * Saves one table cell identified by response, item and mRowKey. A null value deletes the row;
     * any other value is inserted or replaced with the ValueType prefix. Dependent section answers
     * are then flagged as deleted, as for single items.
     */
    public static void setTableSubItemResponseValue(SectionItem item) {
        String q;
        if (item.getValue().isNull()) {
            q = sDEL_SUBITEM_VALUE_QUERY
                    .replace("[responseId]", escapeSqlString(item.mResponseId))
                    .replace("[itemId]", escapeSqlString(item.mItemId))
                    .replace("[referenceId]", escapeSqlString(item.mRowKey));
            DbBase.execute(q);
        } else {
            // The item id comes first because it feeds the ValueType lookup inside the prefix
            // CASE; the rest follow the inner SELECT's column order.
            DbBase.executeBind(sSET_SUBITEM_VALUE_QUERY, new Object[]{
                    item.mItemId,    // For update prefix
                    item.mResponseId,
                    item.mItemId,
                    item.mRowKey,
                    item.getValue().getStrValue(),
                    (item.mExternalCode == null ? "" : item.mExternalCode)
            });
        }
        if (!TextUtils.isEmpty(item.mDependentSectionScopeSQL)) {
            DbBase.execute(sMARK_DELETE_SINGLE_ITEM_RESPONSES_QUERY
                    .replace("[deleted]", "1")
                    .replace("[SECTION_IDS]", item.mDependentSectionScopeSQL));
            DbBase.execute(sMARK_DELETE_TABLE_ITEM_RESPONSES_QUERY
                    .replace("[deleted]", "1")
                    .replace("[SECTION_IDS]", item.mDependentSectionScopeSQL));
        }
    }

    /**
     * The first SELECT yields the listed items' existing rows, which are ignored as already
     * present. The default branches appended after it must each start with UNION ALL.
     */
    private static final String sBaseGenResponsesQuery = "INSERT OR IGNORE INTO tmpResponsesTableD (Response_id,Item_id,Reference_id,ResponseValue) " +
            "SELECT Response_id, Item_id, Reference_id, ResponseValue " +
            "FROM tmpResponsesTableD " +
            "WHERE Item_id IN([itemIds])[itemsDefaulValueSubqueries]";

    // queries that switch deleted flag
    private static final String[] sSWITCH_RESPONSE = new String[] {
            "UPDATE tmpResponsesTableD SET Deleted=[deleted] WHERE Item_Id = '[item_id]'",
            "UPDATE tmpResponsesSingleD SET Deleted=[deleted] WHERE Item_Id = '[item_id]'"
    };

    /**
     * Sets Deleted to 0 for an accessible item and to 1 otherwise, on every row of that item in
     * both working tables. Unlike restoreResponses, stored values are left as they are.
     */
    public static void switchResponses(String itemId, boolean isAccessibleItem) {
        String[] queries = new String[sSWITCH_RESPONSE.length];
        for(int i = 0; i < queries.length; i++) {
            // Each template is filled separately, so both statements always carry the same flag
            // and item id.
            queries[i] = sSWITCH_RESPONSE[i]
                    .replace("[deleted]", isAccessibleItem ? "0" : "1")
                    .replace("[item_id]", escapeSqlString(itemId));
        }
        DbBase.executeBlock(queries);
    }

    /**
     * Un-deletes all answers of the given sections in both tables. Rows that were flagged deleted
     * get ResponseValue set to NULL, so clearing the flag does not bring back the old answer.
     */
    public static void restoreResponses(List<Section> sections) {
        String[] sectionsId = new String[sections.size()];
        for(int i = 0; i < sectionsId.length; i++) {
            sectionsId[i] = escapeSqlString(sections.get(i).getId());
        }
        // Builds a quoted list for IN(...); sections A and B give 'A','B'.
        String ids = "'" + StringUtils.join(sectionsId, "','") + "'";
        DbBase.executeBlock(new String[]{
                sMARK_DELETE_SINGLE_ITEM_RESPONSES_QUERY
                        .replace("[deleted]", "0")
                        .replace("[SECTION_IDS]", ids),
                sMARK_DELETE_TABLE_ITEM_RESPONSES_QUERY
                        .replace("[deleted]", "0")
                        .replace("[SECTION_IDS]", ids)
        });
    }

    /**
     * <pre>{@code
     * SELECT ResponseValue, PreResponseValue
     * FROM tmpResponsesSingleD
     * WHERE Item_id='[itemId]'
     * }</pre>
     */
    private static final String sGET_ITEM_VALUE_QUERY;

    /**
     * <pre>{@code
     * SELECT ResponseValue, '' PreResponseValue
     * FROM tmpResponsesTableD
     * WHERE Item_id='[itemId]' AND Reference_id='[referenceId]'
     * }</pre>
     */
    private static final String sGET_SUBITEM_VALUE_QUERY;

    /**
     * Mark Deleted flag for Item
     */
    private static final String sMARK_DELETE_SINGLE_ITEM_RESPONSES_QUERY = "UPDATE tmpResponsesSingleD " +
            "SET ResponseValue = (CASE WHEN Deleted AND [deleted]=0 THEN NULL ELSE ResponseValue END), " +
            "Deleted=[deleted] WHERE Item_Id IN (SELECT Item_Id from tblDocumentItems WHERE Section_Id IN ([SECTION_IDS]))";

    /**
     * Mark Deleted flag for Table Item
     */
    private static final String sMARK_DELETE_TABLE_ITEM_RESPONSES_QUERY = "UPDATE tmpResponsesTableD " +
            "SET ResponseValue = (CASE WHEN Deleted AND [deleted]=0 THEN NULL ELSE ResponseValue END), " +
            "Deleted=[deleted] WHERE Item_Id IN (SELECT Item_Id from tblDocumentItems WHERE Section_Id IN ([SECTION_IDS]))";

    /**
     * SQL snippet that builds the prefixed response value for create <br />
     * Use it instead "nullif('[Response_Value]','')" for create ResponseValue <br />
     * Requare set itemId:             replace("[itemId]", Id) <br />
     * Requare set Response_Value:     replace("[Response_Value]", Value)
     */
    private static final String GET_RESPOSE_VALUE_WITH_DB_PREFIX_FOR_CREATE =
            "CASE (SELECT ValueType FROM tblDocumentItems WHERE Item_id='[itemId]')" +
                    "WHEN 0 THEN 'S_' || nullif('[Response_Value]','') " +
                    "WHEN 1 THEN 'I_' || nullif('[Response_Value]','') " +
                    "WHEN 2 THEN 'D_' || nullif('[Response_Value]','') " +
                    "WHEN 3 THEN 'B_' || nullif('[Response_Value]','') " +
                    "WHEN 6 THEN 'T_' || nullif('[Response_Value]','') " +
                    "WHEN 4 THEN 'T_' || nullif('[Response_Value]','') " +
                    "WHEN 5 THEN 'T_' || nullif('[Response_Value]','') END ResponseValue,";

    /**
     * SQL snippet that builds the prefixed response value for update <br />
     * Use it instead "i.ResponseValue" for update ResponseValue <br />
     * Requare set itemId:  in WHERE condition
     */
    private static final String GET_RESPOSE_VALUE_WITH_DB_PREFIX_FOR_UPDATE =
            "CASE " +
                    "(SELECT ValueType FROM tblDocumentItems WHERE Item_id=?)" +
                    "WHEN 0 THEN 'S_' || nullif(i.ResponseValue,'') " +
                    "WHEN 1 THEN 'I_' || nullif(i.ResponseValue,'') " +
                    "WHEN 2 THEN 'D_' || nullif(i.ResponseValue,'') " +
                    "WHEN 3 THEN 'B_' || nullif(i.ResponseValue,'') " +
                    "WHEN 6 THEN 'T_' || nullif(i.ResponseValue,'') " +
                    "WHEN 4 THEN 'T_' || nullif(i.ResponseValue,'') " +
                    "WHEN 5 THEN 'T_' || nullif(i.ResponseValue,'') END " +
                    "ResponseValue,";

    /**
     * <pre>{@code
     * REPLACE INTO tmpResponsesSingleD
     * (Response_Id,Item_id,ResponseValue,PreResponseValue,Selected,ExternalCode,Deleted)
     * SELECT
     *    i.Response_Id,
     *    i.Item_id,
     *    CASE (SELECT ValueType FROM tblDocumentItems WHERE Item_id=?)
     *        WHEN 0 THEN 'S_' || nullif(i.ResponseValue,'')
     *        WHEN 1 THEN 'I_' || nullif(i.ResponseValue,'')
     *        WHEN 2 THEN 'D_' || nullif(i.ResponseValue,'')
     *        WHEN 3 THEN 'B_' || nullif(i.ResponseValue,'')
     *        WHEN 6 THEN 'T_' || nullif(i.ResponseValue,'')
     *        WHEN 4 THEN 'T_' || nullif(i.ResponseValue,'')
     *        WHEN 5 THEN 'T_' || nullif(i.ResponseValue,'') END
     *    ResponseValue,
     *    p.PreResponseValue,
     *    p.Selected,
     *    i.ExternalCode,
     *    0
     * FROM
     *    (
     *        SELECT
     *            ?           Response_Id,
     *            ?           Item_id,
     *            ?           ResponseValue,
     *            ?           ExternalCode
     *    )
     *    i
     *    LEFT JOIN tmpResponsesSingleD p ON p.Response_Id=i.Response_Id AND p.Item_id=i.Item_id
     * }</pre>
     */
    private static final String sSET_ITEM_VALUE_QUERY = "REPLACE INTO tmpResponsesSingleD (Response_Id,Item_id,ResponseValue,PreResponseValue,Selected,ExternalCode,Deleted) " +
            "SELECT " +
            "i.Response_Id, " +
            "i.Item_id, " +
            GET_RESPOSE_VALUE_WITH_DB_PREFIX_FOR_UPDATE +
            "p.PreResponseValue,p.Selected,i.ExternalCode,0 " +
            " FROM " +
            "( SELECT " +
            "? Response_Id, ? Item_id, ? ResponseValue, ? ExternalCode " +
            ") i " +
            "LEFT JOIN tmpResponsesSingleD p ON p.Response_Id=i.Response_Id AND p.Item_id=i.Item_id ";

    /**
     * <pre>{@code
     * REPLACE INTO tmpResponsesTableD (Response_Id,Item_id,Reference_id,ResponseValue,ExternalCode)
     * SELECT
     *    i.Response_Id,
     *    i.Item_id,
     *    i.ReferenceId,
     *    CASE (SELECT ValueType FROM tblDocumentItems WHERE Item_id=?)
     *        WHEN 0 THEN 'S_' || nullif(i.ResponseValue,'')
     *        WHEN 1 THEN 'I_' || nullif(i.ResponseValue,'')
     *        WHEN 2 THEN 'D_' || nullif(i.ResponseValue,'')
     *        WHEN 3 THEN 'B_' || nullif(i.ResponseValue,'')
     *        WHEN 6 THEN 'T_' || nullif(i.ResponseValue,'')
     *        WHEN 4 THEN 'T_' || nullif(i.ResponseValue,'')
     *        WHEN 5 THEN 'T_' || nullif(i.ResponseValue,'') END
     *    ResponseValue,
     *    i.ExternalCode
     * FROM
     *    (
     *        SELECT
     *            ? Response_Id,
     *            ? Item_id,
     *            ? ReferenceId,
     *            ? ResponseValue,
     *            ? ExternalCode
     *    ) i
     * }</pre>
     */
    private static final String sSET_SUBITEM_VALUE_QUERY = "REPLACE INTO tmpResponsesTableD (Response_Id,Item_id,Reference_id,ResponseValue,ExternalCode) " +
            "SELECT " +
            "i.Response_Id,i.Item_id,i.ReferenceId," +
            GET_RESPOSE_VALUE_WITH_DB_PREFIX_FOR_UPDATE +
            "i.ExternalCode " +
            "FROM ( " +
            "SELECT ? Response_Id," +
            "? Item_id,? ReferenceId,? ResponseValue,? ExternalCode" +
            ") i";

    /**
     * Joins the current user to the subjects of the document in tmpResponsesH by org structure,
     * then to the user option row with code UsePreviousOutletAnswersAsTip and to the item. [where]
     * supplies either the tip or the filling condition.
     */
    private static final String IS_PRERESPONSE_AVAILABLE =
            "SELECT 1 FROM tblMobileModuleUser mu " +
                    "INNER JOIN tblDocumentSubjects ds ON (SELECT Document_Id FROM tmpResponsesH)=ds.Document_Id AND mu.OrgStructureID=ds.ItemId " +
                    "INNER JOIN tblMobileModuleUserOptions muo ON Code='UsePreviousOutletAnswersAsTip' " +
                    "INNER JOIN tblDocumentItems di ON '[item_id]'=di.Item_Id " +
                    "[where]";

    /**
     * получаем текущий режим аудита
     * - 1:MERCH
     * - 2:OUTLET
     * - нет строк: NONE
     */
    private static final String SQL_GET_CURRENT_AUDIT_MODE =
            "SELECT mode FROM " +
                    "(SELECT 1 mode FROM tblEventExecutionSessionH_E eesh " +
                    "INNER JOIN tblEventItems eiDate ON eiDate.EventId = eesh.EventId AND eiDate.ItemTypeId = 3 " +
                    "INNER JOIN tblEventItems eesdMerch ON eesdMerch.EventId=eesh.EventId AND eesdMerch.ItemTypeId=2 " +
                    "UNION ALL " +
                    "SELECT 2 mode FROM tblEventExecutionSessionH_E eesh " +
                    "INNER JOIN tblEventItems eiDate ON eiDate.EventId = eesh.EventId AND eiDate.ItemTypeId = 3 " +
                    ") " +
                    "LIMIT 1;";

    /**
     * NotDelivered when any Status=2 file of the item has ReadyToUse=0. Otherwise NotViewed when
     * any such file has no viewed record for this item. Otherwise Viewed, which also covers items
     * with no content at all.
     */
    private static final String GET_CDB_CONTENT_STATE =
            "SELECT CASE " +
                    "WHEN EXISTS( " +
                    "SELECT 1 " +
                    "FROM tblContentByEntity e, tblContentFiles f " +
                    "WHERE e.EntityTypeId=" + ContentTypes.CdbContent.getValue() + " " +
                    "AND e.EntityId='[item_id]' " +
                    "AND e.Status=2 " +
                    "AND e.ContentID=f.ContentID " +
                    "AND f.Status=2 " +
                    "AND f.ReadyToUse=0)" +
                    "THEN " + CDBContentState.NotDelivered.getValue() + " " +
                    "WHEN EXISTS(SELECT 1 " +
                    "FROM tblContentByEntity e, tblContentFiles f " +
                    "WHERE e.EntityTypeId=" + ContentTypes.CdbContent.getValue() + " " +
                    "AND e.EntityId='[item_id]' " +
                    "AND e.Status=2 " +
                    "AND e.ContentID=f.ContentID " +
                    "AND f.Status=2 " +
                    "AND NOT EXISTS(SELECT 1 FROM vwContentFilesViewed vc WHERE vc.ContentFileID=f.ContentFileID AND vc.Item_id='[item_id]' AND vc.EntityTypeId=e.EntityTypeId)" +
                    ") " +
                    "THEN " + CDBContentState.NotViewed.getValue() + " " +
                    "ELSE " + CDBContentState.Viewed.getValue() + " END State";

    /**
     * Counts the entity's files. count(nullif(TransferDirection,1)) skips directions equal to 1 as
     * well as NULL ones. Zero files gives CanCreate. Three files with directions 1, 2, 2 give
     * Delivered=2 against 3 files, so NotDelivered. The entity id is the upper-cased item id
     * directly followed by the response id.
     */
    private static final String GET_MDB_CONTENT_STATE = "SELECT CASE " +
            "WHEN mdb.ContentFiles = 0 " +
            "THEN " + MDBContentState.CanCreate.getValue() + " " +
            "ELSE " +
            "CASE " +
            "WHEN mdb.Delivered = mdb.ContentFiles " +
            "THEN " + MDBContentState.Delivered.getValue() + " " +
            "ELSE " + MDBContentState.NotDelivered.getValue() +
            " END " +
            "END State " +
            "FROM (" +
            "SELECT count(cf.ContentFileID) ContentFiles, count(nullif(cf.TransferDirection, 1)) Delivered " +
            "FROM tblContent_E c " +
            "INNER JOIN tblContentByEntity_E ce ON c.ContentID = ce.ContentID " +
            "AND ce.EntityTypeId = " + ContentTypes.MdbContent.getValue() + " " +
            "LEFT JOIN tblContentFiles_E cf ON cf.ContentID = c.ContentID " +
            "WHERE cf.Status = 2 " +
            "AND ce.EntityId = '[item_id][response_id]'" +
            ")mdb";

    /**
     * The earlier answer is matched by the current item's ExternalCode and ValueType rather than
     * Item_Id, so an item under another Item_Id in the earlier response still matches. [SNIPPET]
     * must yield a Response_Id column.
     */
    private static final String GET_RESPOSE_VALUE =
            "SELECT rsd.ResponseValue, rsd.ExternalCode " +
                    "FROM " +
                    "([SNIPPET]) lastResponse " +
                    "INNER JOIN tblResponsesSingleD rsd ON lastResponse.Response_Id=rsd.Response_Id " +
                    "INNER JOIN tblDocumentItems di ON rsd.Item_Id=di.Item_Id " +
                    "INNER JOIN (SELECT ExternalCode,ValueType FROM tblDocumentItems WHERE Item_Id = '[itemId]') curr ON di.ExternalCode=curr.ExternalCode AND di.ValueType=curr.ValueType";

    /**
     * Latest non-draft response by qr.Dlm for the outlet in the current session. It must be on the
     * visit card, on the same local date as the event's type 3 item, with the card's org structure
     * equal to the type 2 event item, for a document with the current document's ExternalCode.
     */
    private static final String SQL_GET_MDB_RESPONCE_PREVIOUS =
            "SELECT rh.Response_Id " +
                    "FROM " +
                    "tblEventExecutionSessionH_E eesh " +
                    "INNER JOIN tblEventExecutionSessionD_E eesd ON eesd.SessionId=eesh.SessionId AND eesd.ItemTypeId=0 " +
                    "INNER JOIN tblOutletCardH och ON och.OL_Id=CAST(eesd.ItemId AS INTEGER) " +
                    "INNER JOIN tblEventItems eesdDate ON eesdDate.EventId=eesh.EventId AND eesdDate.ItemTypeId=3 " +
                    "INNER JOIN tblEventItems eesdMerch ON eesdMerch.EventId=eesh.EventId AND eesdMerch.ItemTypeId=2 AND eesdMerch.ItemId=och.OrgStructureID " +
                    "INNER JOIN tblQuestionnaireResponse qr ON qr.Ol_id=och.OL_Id " +
                    "INNER JOIN tblResponsesH rh ON qr.Response_Id=rh.Response_Id AND DATE(eesdDate.ItemId, 'localtime') = DATE(rh.Dlm, 'localtime') " +
                    "INNER JOIN tblDocuments d ON rh.Document_Id=d.Document_Id " +
                    "WHERE " +
                    "och.OLCard_Id=qr.Visit_Id " +
                    "AND d.ExternalCode=(SELECT d.ExternalCode FROM tmpResponsesH trh INNER JOIN tblDocuments d ON trh.Document_Id=d.Document_Id) " +
                    "AND qr.Draft<>1 " +
                    "ORDER BY qr.Dlm DESC " +
                    "LIMIT 1";

    /**
     * Latest non-draft response by qr.Dlm for an outlet whose card has Edit<>0 and a Visit_Id
     * different from that card's OLCard_Id, for a document with the same ExternalCode as the
     * current one.
     */
    private static final String SQL_GET_RESPONCE_PREVIOUS_IN_SW =
            "SELECT rh.Response_Id " +
                    "FROM " +
                    "tblOutletCardH och " +
                    "INNER JOIN tblQuestionnaireResponse qr ON och.OL_Id=qr.Ol_id " +
                    "INNER JOIN tblResponsesH rh ON qr.Response_Id=rh.Response_Id " +
                    "INNER JOIN tblDocuments d ON rh.Document_Id=d.Document_Id " +
                    "WHERE " +
                    "och.Edit<>0 " +
                    "AND och.OLCard_Id<>qr.Visit_Id " +
                    "AND d.ExternalCode=(SELECT d.ExternalCode FROM tmpResponsesH trh INNER JOIN tblDocuments d ON trh.Document_Id=d.Document_Id) AND qr.Draft<>1 " +
                    "ORDER BY qr.Dlm DESC " +
                    "LIMIT 1";

    private static final String SQL_GET_QUESTION_CONTROL_TYPE = "SELECT ControlType,ListRuleExpr FROM tblDocumentItems WHERE Item_Id='[itemId]'";

    /**
     * EXISTS returns 1 or 0; isPreResponseNeed treats 0 as "no row yet".
     */
    private static final String SQL_GET_ITEM_FROM_SINGLE_TABLE = "SELECT EXISTS (SELECT Item_Id FROM tmpResponsesSingleD WHERE Item_Id='[item_id]')";

    /**
     * Inserts or replaces the single-item row. Selected is taken from any existing row of the same
     * response and item. Deleted is not listed, so it gets the column default. [responseValue]
     * must end with a comma.
     */
    private static final String sDEL_ITEM_VALUE_QUERY = "REPLACE INTO tmpResponsesSingleD " +
            "(Response_Id,Item_id,ResponseValue,PreResponseValue,Selected,ExternalCode) " +
            "SELECT " +
            "i.Response_Id, i.Item_id, i.ResponseValue, i.PreResponseValue, p.Selected, i.ExternalCode " +
            "FROM " +
            "( SELECT " +
            "'[responseId]' Response_Id,'[itemId]' Item_id, [responseValue]'[preResponseValue]' PreResponseValue,'[External_Code]' ExternalCode) i " +
            "LEFT JOIN tmpResponsesSingleD p ON p.Response_Id=i.Response_Id AND p.Item_id=i.Item_id ";

    /**
     * Removes exactly one table cell; used when a sub-item's value is null.
     */
    private static final String sDEL_SUBITEM_VALUE_QUERY = "DELETE FROM tmpResponsesTableD WHERE Response_Id='[responseId]' AND Item_id='[itemId]' AND Reference_id='[referenceId]'";

    static {
        // These texts match the query shapes documented above the field declarations.
        sGET_ITEM_VALUE_QUERY = "SELECT ResponseValue, PreResponseValue FROM tmpResponsesSingleD WHERE Item_id='[itemId]'";
        sGET_SUBITEM_VALUE_QUERY = "SELECT ResponseValue, '' PreResponseValue FROM tmpResponsesTableD WHERE Item_id='[itemId]' AND Reference_id='[referenceId]'";
    }

    /**
     * Get current content state for current CDB question
     *
     * @param itemId id of current question string value
     * @return current content state
     */
    public static CDBContentState getCDBContentState(String itemId) {
        // Both [item_id] placeholders in the query receive the same escaped id.
        String query = GET_CDB_CONTENT_STATE
                .replace("[item_id]", escapeSqlString(itemId));
        return CDBContentState.fromInt(realGetContentState(query));
    }

    /**
     * Get current content state for current MDB question
     *
     * @param itemId id of current question string value
     * @return current content state
     */
    public static MDBContentState getMDBContentState(String itemId, String responseId) {
        // Upper-cases the item id before appending the response id, so "abc" with "R1" gives
        // 'ABCR1', compared against ce.EntityId.
        String query = GET_MDB_CONTENT_STATE
                .replace("[item_id]", escapeSqlString(itemId.toUpperCase()))
                .replace("[response_id]", escapeSqlString(responseId));
        return MDBContentState.fromInt(realGetContentState(query));
    }

    /**
     * Executing query that returning one value
     *
     * @param query sql query
     * @return int content state
     */
    private static int realGetContentState(String query) {
        // Returns 0 when the cursor is null or has no row, and that 0 is then passed to fromInt.
        int state = 0;
        Cursor cursor = DbBase.open(query);
        if (cursor != null) {
            if (cursor.moveToFirst())
                state = cursor.getInt(0);

            cursor.close();
        }
        return state;
    }

    /**
     * Executing query that returning one value and internal value prefix in cursor
     *
     * @param query         sql query
     * @param value         destination value
     * @return true if value was completely read or false otherwise
     */
    protected static boolean realGetItemResponseValue(String query, Value<?> value, SectionItem item) {
        // Reads the first row. When the tip condition holds in Supervisor mode, the pre-response
        // is recomputed from earlier questionnaires instead of taken from the PreResponseValue
        // column. The tip check's result is held in isPreResponseFilling.
        boolean result = false;
        Cursor cursor = DbBase.open(query);
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                int colIndex = cursor.getColumnIndex("PreResponseValue");
                boolean isPreResponseFilling = isPreResponseValueAsTip(item);
                String preResponce = "";
                if (isPreResponseFilling && Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor) {
                    int currAudit = getCurrentAuditMode();
                    preResponce = getPreResponseValue(item, currAudit);
                } else if (colIndex != -1) {
                    preResponce = cursor.getString(colIndex);
                }

                // The raw database string, prefix included, and the pre-response are passed
                // together to the Value.
                value.initFromDbString(cursor.getString(0), preResponce);
                result = true;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Executing query that returning one value and internal value prefix in cursor
     *
     * @param query         sql query
     * @param value         destination value
     * @return true if value was completely read or false otherwise
     */
    protected static boolean realGetItemResponseValue(String query, Value<?> value) {
        // Table sub-item reader: takes PreResponseValue only when that column exists, and
        // sGET_SUBITEM_VALUE_QUERY always supplies it as an empty string.
        boolean result = false;
        Cursor cursor = DbBase.open(query);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int colIndex = cursor.getColumnIndex("PreResponseValue");
                String preResponce = "";
                if (colIndex != -1) {
                    preResponce = cursor.getString(colIndex);
                }

                // Returns true only after a row was found and handed to the Value.
                value.initFromDbString(cursor.getString(0), preResponce);
                result = true;
            }
            cursor.close();
        }
        return result;
    }
}
