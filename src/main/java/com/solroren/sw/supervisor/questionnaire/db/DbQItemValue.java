/*
 * Reads and writes questionnaire answers kept in two temporary tables: tmpResponsesSingleD holds
 * one value per response and item, and tmpResponsesTableD holds one value per response, item and
 * reference id for items bound to a BO table. Every query is built by literal string replacement
 * of bracketed placeholders in SQL templates and run through DbBase. Each write also marks as
 * Deleted the answers of items in later sections of the same document. For BO-bound items, default
 * values are first written for unanswered rows, then a query that shows each item's answers as
 * columns is returned. Content-state lookups turn a one-row query into CDB or MDB enum states.
 */
package com.solroren.sw.supervisor.questionnaire.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.content.ContentTypes;
import com.solroren.sw.SWE.questionnaire.Value;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.supervisor.questionnaire.CDBContentState;
import com.solroren.sw.supervisor.questionnaire.MDBContentState;
import com.solroren.sw.supervisor.questionnaire.SectionItem;

import java.util.List;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 * Holds only static members and no mutable state, so every call is independent and the placeholder
 * templates below are never modified.
 */
public class DbQItemValue
{
    /**
     * Field Name Prefix for Item-Column Alias
     */
    public static final String ITEM_FIELD_NAME_PREFIX = "Field";

    /**
     * Table names matched case-insensitively by fixHardcodedItemsInBO; the index of the match
     * picks the filter at the same index in sSPECIAL_BO_TABLE_FILTERS, so both arrays must keep
     * the same length and order.
     */
    private static final String[] sSPECIAL_BO_TABLES =  {
            "tblRoutes",
            "tblProductCategory",
            "tblProductTypes",
            "tblPOSGroups",
            "tblWarehouses",
            "tblWarehouseTypes",
            "tblUnits"
    };

    /**
     * Filters excluding hardcoded rows, by index of the table in sSPECIAL_BO_TABLES
     */
    private static final String[] sSPECIAL_BO_TABLE_FILTERS =  {
            " AND NOT Route_Id IN(-2,-1)",  // 1
            " AND ProdCategory_Id!=0",      // 2
            " AND ProductType_Id!=0",       // 3
            " AND POSGroup_Id!=-1",         // 4
            " AND W_Id!='ALL'",             // 5
            " AND WType_Id!=-1",            // 6
            " AND UNIT_Id!=0"               // 7
    };

    /**
     * Colum 'ResponseValue' must be placed before any other columns, to be processed in original order
     */
    private static final String
            sGET_SUBITEM_VALUE_QUERY = "SELECT ResponseValue FROM tmpResponsesTableD WHERE Response_id='[responseId]' AND Item_id='[itemId]' AND Reference_id='[referenceId]'",
            sDEL_SUBITEM_VALUE_QUERY = "DELETE FROM tmpResponsesTableD WHERE Response_Id='[responseId]' AND Item_id='[itemId]' AND Reference_id='[referenceId]'",
            sSET_SUBITEM_VALUE_QUERY = "REPLACE INTO tmpResponsesTableD (Response_Id,Item_id,Reference_id,ResponseValue) VALUES ('[responseId]','[itemId]','[referenceId]','[responseValue]')",
            sDELETE_TABLE_ITEM_RESPONSES_QUERY = "UPDATE tmpResponsesTableD SET Deleted=1 WHERE EXISTS(SELECT 1 FROM tblDocumentItems si, tblDocumentSections ss, tblDocumentItems di, tblDocumentSections ds WHERE si.Item_Id='[itemId]' AND si.Section_Id=ss.Section_Id AND di.Item_Id=tmpResponsesTableD.Item_Id AND di.Section_Id=ds.Section_Id AND ds.Document_Id=ss.Document_Id AND ds.SortOrder>ss.SortOrder)",
            sGET_ITEM_VALUE_QUERY = "SELECT ResponseValue FROM tmpResponsesSingleD WHERE Response_id='[responseId]' AND Item_id='[itemId]'",
            sSET_ITEM_VALUE_QUERY = "REPLACE INTO tmpResponsesSingleD (Response_Id,Item_id,ResponseValue) VALUES ('[responseId]','[itemId]','[responseValue]')",
            sDEL_ITEM_VALUE_QUERY = "REPLACE INTO tmpResponsesSingleD (Response_Id,Item_id,ResponseValue) VALUES ('[responseId]' , '[itemId]' , NULL)",
            sDELETE_SINGLE_ITEM_RESPONSES_QUERY = "UPDATE tmpResponsesSingleD SET Deleted=1 WHERE EXISTS(SELECT 1 FROM tblDocumentItems si, tblDocumentSections ss, tblDocumentItems di, tblDocumentSections ds WHERE si.Item_Id='[itemId]' AND si.Section_Id=ss.Section_Id AND di.Item_Id=tmpResponsesSingleD.Item_Id AND di.Section_Id=ds.Section_Id AND ds.Document_Id=ss.Document_Id AND ds.SortOrder>ss.SortOrder)",
    // Rewrites existing responses of the items and adds default-value responses for missing BO rows
            sBaseGenResponsesQuery = "REPLACE INTO tmpResponsesTableD (Response_id,Item_id,Reference_id,ResponseValue) "
            + "SELECT Response_id, Item_id, Reference_id, ResponseValue "
            + "FROM tmpResponsesTableD "
            + "WHERE Response_id='[responseId]' AND Item_id IN([itemIds])"
            + "[itemsDefaulValueSubqueries]";

    /**
     * Counts the status-2 content files linked to the entity whose id is the upper-cased item id
     * followed by the response id, and how many of them have a TransferDirection other than 1
     * (nullif turns 1 into NULL, which count skips); for example 3 files with one at direction 1
     * give Delivered=2, which is less than 3, so the result is NotDelivered, while 0 files give
     * CanCreate.
     */
    private static final String GET_MDB_CONTENT_STATE = "SELECT CASE WHEN mdb.ContentFiles = 0 THEN "
            + MDBContentState.CanCreate.getValue()
            + " ELSE "
            + "CASE WHEN mdb.Delivered = mdb.ContentFiles THEN "
            + MDBContentState.Delivered.getValue()
            + " ELSE "
            + MDBContentState.NotDelivered.getValue()
            + " END "
            + "END State "
            + "FROM "
            + "(SELECT count(cf.ContentFileID) ContentFiles, "
            + "count(nullif(cf.TransferDirection, 1)) Delivered "
            + "FROM tblContent_E c "
            + "INNER JOIN tblContentByEntity_E ce "
            + "ON c.ContentID = ce.ContentID "
            + "AND ce.EntityTypeId = " + ContentTypes.MdbContent.getValue()
            + " LEFT JOIN tblContentFiles_E cf "
            + "ON cf.ContentID = c.ContentID "
            + "WHERE cf.Status = 2 "
            + "AND ce.EntityId = '[item_id][response_id]')mdb";

    /**
     * The cases are tested in order: any linked status-2 file with ReadyToUse=0 gives
     * NotDelivered; otherwise any such file with no vwContentFilesViewed row for this item gives
     * NotViewed; otherwise, including when no file is linked at all, the result is Viewed.
     */
    private static final String GET_CDB_CONTENT_STATE = "SELECT CASE WHEN "
            + "EXISTS( "
            + "SELECT 1 "
            + "FROM tblContentByEntity e, tblContentFiles f "
            + "WHERE e.EntityTypeId=" + ContentTypes.CdbContent.getValue() + " "
            + "AND e.EntityId='[item_id]' "
            + "AND e.Status=2 "
            + "AND e.ContentID=f.ContentID "
            + "AND f.Status=2 "
            + "AND f.ReadyToUse=0)"
            + "THEN " + CDBContentState.NotDelivered.getValue() + " "
            + "WHEN EXISTS("
            + "SELECT 1 "
            + "FROM tblContentByEntity e, tblContentFiles f "
            + "WHERE e.EntityTypeId=" + ContentTypes.CdbContent.getValue() + " "
            + "AND e.EntityId='[item_id]' "
            + "AND e.Status=2 "
            + "AND e.ContentID=f.ContentID "
            + "AND f.Status=2 "
            + "AND NOT EXISTS("
            + "SELECT 1 FROM vwContentFilesViewed vc "
            + "WHERE vc.ContentFileID=f.ContentFileID "
            + "AND vc.Item_id='[item_id]' "
            + "AND vc.EntityTypeId=e.EntityTypeId"
            + ")) "
            + "THEN " + CDBContentState.NotViewed.getValue() + " "
            + "ELSE " + CDBContentState.Viewed.getValue() + " "
            + "END State";

    /**
     * @param responseId    string
     * @param itemId        string
     * @param value [out]   value holder object
     */
    public static void getSingleItemResponseValue(String responseId, String itemId, Value<?> value)
    {
        String query = sGET_ITEM_VALUE_QUERY
                .replace("[responseId]", responseId)
                .replace("[itemId]", itemId);
        // If no row matches, the holder is left as the caller passed it.
        realGetItemResponseValue(query, value);
    }

    /**
     * @param responseId    string
     * @param itemId        string
     * @param rowId         string
     * @param value [out]   value holder object
     */
    public static void getSingleItemResponseValue(String responseId, String itemId, String rowId, Value<?> value)
    {
        // A null row id does nothing, so the holder keeps its previous contents.
        if(rowId != null) {
            String query = sGET_SUBITEM_VALUE_QUERY
                    .replace("[responseId]", responseId)
                    .replace("[itemId]", itemId)
                    .replace("[referenceId]", rowId);
            realGetItemResponseValue(query, value);
        }
    }

    /**
     * Generate and execute query for BO-binded item
     *
     * @param responseId
     * @param sectionItems
     * @return CursorOrder or <null>
     */
    public static CursorOrder getTableItemResponseValues(String responseId, List<SectionItem> sectionItems)
    {
        // Get RAW query of type 'SELECT [boKeyPrefix]'||KeyFieldName||' Reference_id,'||DisplayFieldName||' Name FROM '||DBTableName||' WHERE '||Filter
        //      from tbl BO for the BO bound to the first item
        if (sectionItems != null && sectionItems.size() > 0)
        {
            // The BO of the first item is used for every item in the list, and each item becomes a
            // column over that BO's rows.
            SectionItem tmpItem = sectionItems.get(0);
            // Returns SQL text rather than data: column 0 is a SELECT over the BO table that
            // yields Reference_id and Name, filtered by the BO's Filter and still holding the
            // [boKeyPrefix] placeholder; column 1 is the table name.
            String query = "SELECT 'SELECT [boKeyPrefix]'||KeyFieldName||' Reference_id,'||DisplayFieldName||' Name FROM '||DBTableName||' WHERE '||Filter, DBTableName FROM tblDocumentBO WHERE Bo_id = (SELECT bo_id FROM tblDocumentItems i, tblDocumentSections s WHERE i.Item_ID='" + tmpItem.getItemId() + "' AND i.Section_ID=s.Section_ID LIMIT 1)";
            Cursor cursor = DbBase.open(query);
            if (cursor == null || !cursor.moveToFirst())
            {
                // An item with no BO row raises an exception instead of returning null, so callers
                // must handle it.
                throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: ");
            }

            // Drops everything up to the first dot, e.g. "main.tblRoutes" becomes "tblRoutes";
            // with no dot, indexOf gives -1 and the whole name is kept.
            String boDbTableName = cursor.getString(1).substring(cursor.getString(1).indexOf('.') + 1);
            String boSubQuery = cursor.getString(0);
            // The extra filter is appended as an AND clause after the BO's own Filter, before the
            // prefix placeholder is replaced.
            boSubQuery = fixHardcodedItemsInBO(boSubQuery, boDbTableName);
            cursor.close();
            // Get reference type, as references from documents can be NULL or Empty
            // depending on source mobile BO (I_*, S_*)

            String boKeyFieldTypePrefix = "'S_'||";
            // If any row of the BO table stores status as an integer, keys get the I_ prefix;
            // otherwise they get S_. An SQL error shows a toast and keeps the S_ default.
            query = "SELECT CASE WHEN EXISTS(select 1 from "+ boDbTableName +" where lower(typeof(status))='integer') THEN 'I_' ELSE 'S_' END r_type";
            try
            {
                cursor = DbBase.open(query);
                if (cursor != null && cursor.moveToFirst())
                {
                   // The prefix becomes an SQL expression such as 'I_'|| so that it is
                   // concatenated in front of KeyFieldName to form Reference_id.
                   boKeyFieldTypePrefix = "'"+ cursor.getString(0) + "'||";
                }
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            catch (SQLiteException e)
            {
                Toast.makeText(SalesWorksApplication.getContext(), R.string.msg_incorrect_questionnaire_request_data, Toast.LENGTH_SHORT).show();
            }
            boSubQuery = boSubQuery.replace("[boKeyPrefix]", boKeyFieldTypePrefix);

            query = "SELECT b.* [items_values] FROM ([bo_subquery]) b [items_subqueries]";
            String itemsValues = "";
            String itemsSubqueries = "";
            // Starting the IN list with 'dummy' lets each item be appended with a leading comma
            // and keeps the list valid.
            String itemIds = "'dummy'";
            String itemsDefaulValueSubqueries = "";

            // itempos numbers both the join alias rN and the output column FieldN, so callers read
            // item N's answer from column FieldN.
            int itempos = 0;
            for (SectionItem item : sectionItems)
            {
                String dbDefaultValueStr = item.getDbDefaultValueStr();
                // One value column and one LEFT JOIN of the responses table per item
                itemIds += ",'" + item.getItemId() + "'";

                // For example, an item at position 1 with default 5 adds ",
                // ifnull(r1.ResponseValue,'5') Field1", so BO rows without an answer show the
                // default; an empty default shows ''.
                itemsValues += ", " + String.format("ifnull(r%d.ResponseValue,\'%s\') %s%d",
                        itempos, dbDefaultValueStr, ITEM_FIELD_NAME_PREFIX, itempos);
                // The LEFT JOIN keeps every BO row even when this item has no answer for it.
                itemsSubqueries += String.format("LEFT JOIN tmpResponsesTableD r%d ON r%d.Response_id=\'%s\' AND r%d.Item_id=\'%s\' AND b.Reference_id=r%d.Reference_id ",
                        itempos, itempos, responseId, itempos, item.getItemId(), itempos);
                // This code should fill default value to all BO items if default is pointed
                if (dbDefaultValueStr.length() > 0)
                {
                    // Adds, for each BO row with no stored answer for this item, a source row
                    // carrying the default value, so the REPLACE below inserts it.
                    itemsDefaulValueSubqueries +=
                            String.format(" UNION ALL SELECT \'%s\', \'%s\', b.Reference_id, \'%s\' FROM (%s) b WHERE NOT EXISTS(SELECT 1 FROM tmpResponsesTableD WHERE Response_id=\'%s\' AND Item_id=\'%s\' AND Reference_id=b.Reference_id)"
                                    , responseId, item.getItemId(), dbDefaultValueStr, boSubQuery, responseId, item.getItemId());
                }
                itempos++;
            }

            try
            {
                // This code should fill default value to all BO items if default is pointed
                String sqlCmd = sBaseGenResponsesQuery
                        .replace("[itemIds]", itemIds)
                        .replace("[responseId]", responseId)
                        .replace("[itemsDefaulValueSubqueries]", itemsDefaulValueSubqueries);
                // Runs before the cursor query is built: existing answers of these items are
                // rewritten unchanged and defaults are inserted, so the stored table matches what
                // the column defaults display.
                DbBase.execute(sqlCmd);

                query = query.replace("[items_values]", itemsValues);
                query = query.replace("[items_subqueries]", itemsSubqueries);
                query = query.replace("[bo_subquery]", boSubQuery);
                // Only the query text is wrapped here; the substitutions above must all be done
                // first, because any placeholder left in place would stay in the SQL.
                return new CursorOrder(new SqlCommand(query));
            }
            catch (SQLiteException e)
            {
                // An SQL error while writing defaults shows a toast and falls through to return
                // null.
                Toast.makeText(SalesWorksApplication.getContext(), R.string.msg_incorrect_questionnaire_request_data, Toast.LENGTH_SHORT).show();
            }
        }
        // Also reached for a null or empty item list.
        return null;
    }

    /**
     * @param responseId    string
     * @param itemId        string
     * @param value         value holder object
     */
    public static void setSingleItemResponseValue(String responseId, String itemId, Value<?> value)
    {
        String query;
        // A null value is stored as a row with a NULL ResponseValue via REPLACE rather than
        // removed; table sub-items are deleted instead.
        if(value.isNull()) {
            query = sDEL_ITEM_VALUE_QUERY
                    .replace("[responseId]", responseId)
                    .replace("[itemId]", itemId);
        }
        else {
            query = sSET_ITEM_VALUE_QUERY
                    .replace("[responseId]", responseId)
                    .replace("[itemId]", itemId)
                    .replace("[responseValue]", escapeSqlLiteral(value.getDbStrValue()));
        }
        DbBase.execute(query);
        /* Mark as deleted all responses for Items from the Sections that follow the Section of current Item */
        query = sDELETE_SINGLE_ITEM_RESPONSES_QUERY.replace("[itemId]", itemId);
        // Joins the item's section to the sections of other items in the same document with a
        // greater SortOrder and flags those answers; this runs on every write, even if the value
        // did not change.
        DbBase.execute(query);
        query = sDELETE_TABLE_ITEM_RESPONSES_QUERY.replace("[itemId]", itemId);
        // Both tables are flagged because later sections can hold single and BO-bound items.
        DbBase.execute(query);
    }

    /**
     * @param responseId    string
     * @param itemId        string
     * @param referenceId   string
     * @param value         value holder object
     */
    public static void setTableSubitemResponseValue(String responseId, String itemId, String referenceId,  Value<?> value)
    {
        String query;
        // A null value removes the stored row for this reference id entirely.
        if(value.isNull()) {
            query = sDEL_SUBITEM_VALUE_QUERY
                    .replace("[responseId]", responseId)
                    .replace("[itemId]", itemId)
                    .replace("[referenceId]", referenceId);
        }
        else {
            // any other case - insert new or replacing existing
            query = sSET_SUBITEM_VALUE_QUERY
                    .replace("[responseId]", responseId)
                    .replace("[itemId]", itemId)
                    .replace("[referenceId]", referenceId)
                    .replace("[responseValue]", escapeSqlLiteral(value.getDbStrValue()));
        }
        DbBase.execute(query);
        /* Mark as deleted all responses for Items from the Sections that follow the Section of current Item */
        query = sDELETE_SINGLE_ITEM_RESPONSES_QUERY.replace("[itemId]", itemId);
        // Runs the same later-section marking as setSingleItemResponseValue, keyed only by item id
        // and not by response.
        DbBase.execute(query);
        query = sDELETE_TABLE_ITEM_RESPONSES_QUERY.replace("[itemId]", itemId);
        DbBase.execute(query);
    }

    /**
     * @param itemId string
     * @return cdb content state
     */
    public static CDBContentState getCDBContentState(String itemId) {
        String query = GET_CDB_CONTENT_STATE.replace("[item_id]", itemId);
        int res = realGetContentState(query);
        // A state of 0 from an empty or failed query is passed to fromInt like any other value.
        return CDBContentState.fromInt(res);
    }

    /**
     * @param itemId string
     * @param responseId  string
     * @return mdb content state
     */
    public static MDBContentState getMDBContentState(String itemId, String responseId) {
        // The item id is upper-cased before being joined with the response id to form the entity
        // id.
        String query = GET_MDB_CONTENT_STATE.replace("[item_id]", itemId.toUpperCase()).replace("[response_id]", responseId);
        return MDBContentState.fromInt(realGetContentState(query));
    }

    /**
     * Doubles single quotes so the text can be placed inside an SQL string literal
     */
    private static String escapeSqlLiteral(String text) {
        // For example "it's" becomes "it''s"; a null text is returned as null.
        return text == null ? null : text.replace("'", "''");
    }

    private static int realGetContentState(String query) {
        // Stays 0 when no cursor is returned or it has no rows.
        int state = 0;
        Cursor cursor = DbBase.open(query);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                state = cursor.getInt(0);
            }
            cursor.close();
        }
        return state;
    }

    protected static void realGetItemResponseValue(String query, Value<?> value)
    {
        Cursor cursor = DbBase.open(query);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                // Only the first column of the first row is used; any extra rows are ignored.
                value.initFromDbString(cursor.getString(0));
            }
            cursor.close();
        }
    }

    /**
     * Modify table_bo query to filter hardcoded values from DB table
     */
    private static String fixHardcodedItemsInBO(String boSubQuery, String boDbTable) {
        String boSubQueryRes = boSubQuery;
        // Stops at the first table that matches, so at most one filter is appended.
        for (int i = 0; i<sSPECIAL_BO_TABLES.length; i++) {
            if(boDbTable.equalsIgnoreCase(sSPECIAL_BO_TABLES[i])) {
                boSubQueryRes += sSPECIAL_BO_TABLE_FILTERS[i];
                break;
            }
        }
        // Tables not listed are returned unchanged.
        return boSubQueryRes;
    }
}
