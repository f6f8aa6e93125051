package com.solroren.sw.SWE.visit.alt_classification.redesign.db;

import android.database.Cursor;

import com.solroren.sw.core.db.collection.DbBase;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 * Alternative classification redesign
 */
public class DbAltClassification {
    /**
     * Bracketed placeholders are replaced as plain text. [GROUP_ID] and [TYPE_ID] must become
     * either "" or a complete "AND ..." clause. Only types with ShowMobile non-zero are listed,
     * ordered by group name and then type name.
     */
    private static final String GET_LIST_QUERY =
            "SELECT g.OAGroup_name OAGroup_name, t.OAType_name OAType_name, ifnull(l.Comments,'') Comments, g.OAGroup_Id OAGroup_Id, t.OAType_Id OAType_Id " +
                    "FROM " +
                    "tblOutletAltClassificationLinks l, " +
                    "tblOutletAltTypes t, " +
                    "tblOutletAltGroups g " +
                    "WHERE " +
                    "l.Ol_id=[OUTLET_ID] " +
                    "AND l.OAType_id=t.OAType_id " +
                    "AND t.ShowMobile<>0 " +
                    "AND t.OAGroup_id=g.OAGroup_id " +
                    "[GROUP_ID] " +
                    "[TYPE_ID] " +
                    "ORDER BY g.OAGroup_name COLLATE LOCALIZED, t.OAType_name COLLATE LOCALIZED";

    private static final String HAS_DATA = "HasData";
    /**
     * Yields 1 when at least one visible row exists, otherwise 0.
     */
    private static final String GET_HAS_DATA =
            "SELECT count(*) > 0 HasData FROM " +
                    "tblOutletAltClassificationLinks l, " +
                    "tblOutletAltTypes t, " +
                    "tblOutletAltGroups g " +
                    "WHERE l.Ol_id=[OUTLET_ID] " +
                    "AND l.OAType_id=t.OAType_id " +
                    "AND t.ShowMobile<>0 " +
                    "AND t.OAGroup_id=g.OAGroup_id";

    public static final String COMMENT_COLUMN = "Comments";

    /**
     * @param ol_Id for which we select alt classification
     * @return true if the outlet has alternative classification data shown on mobile
     */
    public static boolean hasAltClassificationData(long ol_Id) {
        Cursor cursor =
                DbBase.open(new CursorOrder(new SqlCommand("SELECT " + HAS_DATA + " FROM ("
                        + GET_HAS_DATA.replace("[OUTLET_ID]", String.valueOf(ol_Id)) + ")")));
        boolean hasData = false;
        // A cursor with no rows leaves the result false.
        if(cursor.moveToFirst()) {
            hasData = cursor.getInt(cursor.getColumnIndex(HAS_DATA)) > 0;
        }
        cursor.close();
        return hasData;
    }

    /**
     * @param outletId outlet whose alternative classification is queried
     * @return cursorOrder to query the list of alternative classification groups and types
     */
    public static CursorOrder getAltClassificationList(long outletId) {
        return new CursorOrder(new DbAltClassificationListCmd(outletId));
    }


    /**
     * @param outletId outlet whose alternative classification is queried
     * @param groupId group filter, -1 for none
     * @param typeId type filter, -1 for none
     * @return cursor for querying details of the selected alternative classification item
     */
    public static Cursor getAltClasiificationComment(long outletId, int groupId, int typeId) {
        // -1 leaves the filter out. For example, groupId 5 adds "AND g.OAGroup_Id=5".
        String groupIdString = groupId == -1 ? "" : "AND g.OAGroup_Id="+String.valueOf(groupId);
        String typeIdString = typeId == -1 ? "" : "AND t.OAType_Id="+String.valueOf(typeId);


        String cmd = GET_LIST_QUERY
                .replace("[OUTLET_ID]", String.valueOf(outletId))
                .replace("[GROUP_ID]", groupIdString)
                .replace("[TYPE_ID]", typeIdString);

        return DbBase.open(new CursorOrder(new SqlCommand(cmd)));
    }


    /**
     * Sql command for the alternative classification list of an outlet
     */
    private static class DbAltClassificationListCmd extends SqlCommand {

        /**
         * The list command always removes both filters, so it returns every visible type linked to
         * the outlet.
         */
        public DbAltClassificationListCmd(long outletId) {
            update(outletId);
        }

        /**
         * @param outletId outlet whose alternative classification is queried
         */
        public void update(long outletId) {
            String cmd = GET_LIST_QUERY
                    .replace("[OUTLET_ID]", String.valueOf(outletId))
                    .replace("[GROUP_ID]", "")
                    .replace("[TYPE_ID]", "");
            mSqlCmd = cmd;
        }
    }

}
