/*
 * Keeps an editing copy of local POS operation rows for the outlet card currently flagged Edit=1
 * in tblOutletCardH. init copies that card's rows from tblLocalPOSOperations into
 * tblLocalPOSOperations_E. The setter methods upsert single rows in the copy, save writes the copy
 * back with Edit=0 and empties it, and cancel only empties it. hasLocalPos and canMoveNext are
 * read-only checks over the same tables. Every query is built by replacing bracketed placeholders
 * in fixed SQL text; init and the setters pass the edit-table tag, while save and cancel pass
 * none.
 */
package com.solroren.sw.SWE.pos.local_pos.db;

import android.database.Cursor;

import com.solroren.sw.core.db.collection.DbBase;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 * Contains methods'implementations of Operations with Local POSes WorkSet
 * <p>
 * Use init(), save(), cancel() methods to perform underlying queries
 *
 */
public class LocalPosWorksetOperations {
    /**
     * Tag list passed with commands that change only the edit table.
     */
    private static final String[] NOTIFICATION_TAGS_TMP = new String[]{"tblLocalPOSOperations_E"};
    private static final String[] NOTIFICATION_TAGS_ALL = new String[]{"tblLocalPOSOperations_E", "tblLocalPOSOperations"};
    /**
     * Yields one row when the outlet has at least one tblLocalPOS row; [outletId] is replaced by
     * the decimal text of the id.
     */
    private static final String sHAS_DATA_QUERY = "SELECT 1 FROM tblLocalPOS WHERE Ol_id=[outletId] LIMIT 1";

    /**
     * True only when the cursor has a first row; a null cursor gives false, and the cursor is
     * closed before returning.
     */
    public static boolean hasLocalPos(long outletId) {
        boolean res = false;
        Cursor cr = DbBase.open(new CursorOrder(new SqlCommand(sHAS_DATA_QUERY.replace("[outletId]", Long.toString(outletId)))));
        if (cr != null) {
            res = cr.moveToFirst();
            cr.close();
        }
        return res;
    }

    /**
     * The edit table is emptied first so rows from an earlier session do not mix with the fresh
     * copy; copied rows are marked Edit=1.
     */
    private static final String sINIT_WS_QUERIES[] = new String[]{
            "DELETE FROM tblLocalPOSOperations_E",
            "INSERT INTO tblLocalPOSOperations_E " +
                    "(OlCard_id, LocalPOS_ID, EquipmentExists, EquipmentCondition, Comments, Edit) " +
                    "SELECT o.OlCard_id, o.LocalPOS_ID, o.EquipmentExists, o.EquipmentCondition, o.Comments, 1 " +
                    "FROM tblOutletCardH c, tblLocalPOSOperations o " +
                    "WHERE c.Edit=1 " +
                    "AND c.OlCard_id=o.OlCard_id"
    };
    /**
     * The first delete reads its card id from the edit table, so the final clear must run last;
     * with an empty edit table the subquery gives NULL, OlCard_id=NULL matches nothing, and
     * nothing is deleted or inserted.
     */
    private static final String sSAVE_WS_QUERIES[] = new String[]{
            "DELETE FROM tblLocalPOSOperations WHERE OlCard_id=(SELECT OlCard_id FROM tblLocalPOSOperations_E LIMIT 1)",
            "INSERT INTO tblLocalPOSOperations " +
                    "(OlCard_id, LocalPOS_ID, EquipmentExists, EquipmentCondition, Comments, Edit) " +
                    "SELECT OlCard_id, LocalPOS_ID, EquipmentExists, EquipmentCondition, Comments, 0 " +
                    "FROM tblLocalPOSOperations_E",
            "DELETE FROM tblLocalPOSOperations_E",
    };
    private static final String sCANCEL_WS_QUERY = "DELETE FROM tblLocalPOSOperations_E";

    /**
     * Each value placeholder takes a SQL literal or null, and ifnull falls back to the stored edit
     * row, so null means keep. Condition is forced to null when existence is 0. Example:
     * setItemState("7", 2) gives case when null=0, which is not true, so condition becomes
     * ifnull(2, old) = 2 and existence stays as stored.
     */
    private static final String sSET_ITEM_QUERY = "REPLACE INTO tblLocalPOSOperations_E (OlCard_id, LocalPOS_ID, EquipmentExists, EquipmentCondition, Comments, Edit) " +
            "SELECT c.OlCard_id,'[localPosId]',ifnull([equipmentExists], o.EquipmentExists),case when [equipmentExists]=0 then null else ifnull([equipmentState], o.EquipmentCondition) end,ifnull([comments], o.Comments),1 " +
            "FROM tblOutletCardH c " +
            "LEFT JOIN tblLocalPOSOperations_E o ON o.OlCard_id=c.OlCard_id AND o.LocalPOS_ID='[localPosId]' " +
            "WHERE c.Edit=1";
    /**
     * Matches tblLocalPOS rows of the edited card's outlet by scan code and writes them with
     * EquipmentExists=1, keeping condition and comments from any existing edit row, or null
     * without one; an unmatched code writes nothing.
     */
    private static final String sSET_ITEM_QUERY_EXISTS_SCAN_CODE = "REPLACE INTO tblLocalPOSOperations_E (OlCard_id, LocalPOS_ID, EquipmentExists, EquipmentCondition, Comments, Edit) " +
            "SELECT c.OlCard_id,lp.LocalPOS_Id,1 EquipmentExists" +
            ",o.EquipmentCondition,o.Comments,1 " +
            "FROM tblOutletCardH c, tblLocalPOS lp " +
            "LEFT JOIN tblLocalPOSOperations_E o ON o.OlCard_id=c.OlCard_id AND o.LocalPOS_ID=lp.LocalPOS_Id " +
            "WHERE c.Edit=1 " +
            "AND lp.ScanCode='[SCAN_CODE]' " +
            "AND lp.OL_Id=c.OL_Id ";

    /**
     * True when preference 345 is 0, or when every local POS of the edited card's outlet has an
     * edit row with nonzero EquipmentExists; a POS with no edit row counts as 0 through ifnull.
     */
    private static final String sCAN_MOVE_NEXT = "SELECT " +
            "(SELECT CAST(PrefValue AS INT) FROM tblPreferences WHERE Pref_Id=345)=0 " +
            "OR NOT EXISTS (SELECT 1 FROM " +
            "(SELECT OlCard_id, Ol_id FROM tblOutletCardH WHERE Edit=1) c, " +
            "tblLocalPOS p ON p.OL_Id=c.OL_Id " +
            "LEFT JOIN tblLocalPOSOperations_E o ON c.OlCard_id=o.OlCard_id AND o.LocalPOS_ID=p.LocalPOS_ID " +
            "WHERE ifnull(o.EquipmentExists,0)=0) CanMoveNext ";


    /**
     * initializes temp workset
     */
    public static void init() {
        DbBase.executeBlock(new SqlCommand(sINIT_WS_QUERIES, NOTIFICATION_TAGS_TMP));
    }

    /**
     * saves temp workset
     */
    public static void save() {
        DbBase.executeBlock(new SqlCommand(sSAVE_WS_QUERIES));
    }

    /**
     * cancels temp workset
     */
    public static void cancel() {
        // Unlike init and the setters, this command carries no notification tags.
        DbBase.execute(new SqlCommand(sCANCEL_WS_QUERY));
    }

    /**
     * Inserts data to workset for <code>localPosId</code> with existence value to workset
     *
     * @param localPosId    value for filter
     * @param itemExistence data to be set
     */
    public static void setItemExistence(String localPosId, boolean itemExistence) {
        // Passing false stores existence 0, and the case expression then clears the condition;
        // comments pass as null, so the stored comment is kept.
        String query =
                sSET_ITEM_QUERY.replace("[localPosId]", localPosId)
                        .replace("[equipmentExists]", itemExistence ? "1" : "0")
                        .replace("[equipmentState]", "null")
                        .replace("[comments]", "null");
        DbBase.execute(new SqlCommand(query, NOTIFICATION_TAGS_TMP));
    }

    /**
     * Marks the local POS with the given scan code as existing in the workset
     *
     * @param scanCode value for filter
     */
    public static void setItemExistence(String scanCode) {
        // Single quotes are doubled so the code stays inside the SQL string literal, e.g. A'B
        // becomes A''B.
        String query =
                sSET_ITEM_QUERY_EXISTS_SCAN_CODE.replace("[SCAN_CODE]", scanCode.replace("'", "''"));
        DbBase.execute(new SqlCommand(query, NOTIFICATION_TAGS_TMP));
    }

    /**
     * Inserts data to workset for <code>localPosId</code> with condition value to workset
     *
     * @param localPosId    value for filter
     * @param itemCondition data to be set
     */
    public static void setItemState(String localPosId, int itemCondition) {
        // Existence is passed as null, so the stored value is kept and the condition is set even
        // when the stored existence is 0.
        String query =
                sSET_ITEM_QUERY.replace("[localPosId]", localPosId)
                        .replace("[equipmentExists]", "null")
                        .replace("[equipmentState]", Integer.toString(itemCondition))
                        .replace("[comments]", "null");

        DbBase.execute(new SqlCommand(query, NOTIFICATION_TAGS_TMP));
    }

    /**
     * Inserts data to workset for <code>localPosId</code> with Comments value to workset
     *
     * @param localPosId  value for filter
     * @param itemComment data to be set
     */
    public static void setItemComment(String localPosId, String itemComment) {
        // A null comment keeps the stored one through ifnull, so this call cannot clear a comment;
        // quotes inside the text are doubled.
        String query =
                sSET_ITEM_QUERY.replace("[localPosId]", localPosId)
                        .replace("[equipmentExists]", "null")
                        .replace("[equipmentState]", "null")
                        .replace("[comments]", itemComment == null ? "null" : "'" + itemComment.replace("'", "''") + "'");

        DbBase.execute(new SqlCommand(query, NOTIFICATION_TAGS_TMP));
    }

    /**
     * checks if next step is possible
     *
     * @return <code>true</code> if next step can be displayed, <code>false</code> otherwise
     */
    public static boolean canMoveNext() {
        // False when the cursor is null or has no row; otherwise true when the first column is
        // nonzero.
        boolean res = false;
        Cursor cr = DbBase.open(new CursorOrder(new SqlCommand(sCAN_MOVE_NEXT)));
        if (cr != null) {
            if (cr.moveToFirst())
                res = (cr.getInt(0) != 0);
            cr.close();
        }
        return res;
    }

}
