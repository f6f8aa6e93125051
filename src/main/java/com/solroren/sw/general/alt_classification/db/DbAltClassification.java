/*
 * Builds SQL text for an outlet's alternative classification links and for the
 * 'act_AltClassification' activity, then runs it through MainDbProvider. The templates carry the
 * placeholders [OUTLET_ID], [GROUP_ID] and [TYPE_ID], which are filled by plain string
 * replacement, so the values are spliced into the SQL rather than bound. The existence checks wrap
 * a template in an outer SELECT of HasData and read the result as a long. The list query feeds
 * both a comment cursor and a reusable command object. Visited items are recorded against the card
 * flagged Edit = 1 and then summarised into a three-state status.
 */
package com.solroren.sw.general.alt_classification.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.general.alt_classification.AltClassificationDao;
import com.solroren.dbProviders.mainDb.general.alt_classification.AltClassificationModel;

import java.util.List;

public class DbAltClassification
{
    public static final String COMMENT_COLUMN = "Comments";

    /**
     * This is the column alias read by the wrapping SELECT in the has-data methods, so it must
     * match the HasData alias inside the templates.
     */
    private static final String HAS_DATA = "HasData";
    /**
     * Counts the outlet's links whose type has ShowMobile set and whose group row exists, because
     * the inner join with groups drops any link whose type points to a missing group.
     */
    private static final String GET_HAS_DATA = "" +
            "SELECT " +
            "    count( * ) > 0 HasData " +
            "   FROM tblOutletAltClassificationLinks l, " +
            "        tblOutletAltTypes t, " +
            "        tblOutletAltGroups g " +
            "  WHERE l.Ol_id=[OUTLET_ID] AND" +
            "        l.OAType_id=t.OAType_id AND" +
            "        t.ShowMobile<>0 AND" +
            "        t.OAGroup_id=g.OAGroup_id";

    /**
     * Returns true only when both one-row subqueries hold. The first needs the activity's template
     * details to span at least two distinct template types: GROUP BY at.Type leaves one row per
     * type, so types A and B give a count of 2. The second needs the outlet to have mobile-visible
     * links, as in GET_HAS_DATA.
     */
    private static final String HAS_ACTIVITY_ALT_CLASSIFICATION_DATA = "" +
            "SELECT actAltClass.HasData AND " +
            "       altClassData.HasData HasData " +
            "  FROM ( " +
            "           SELECT COUNT(1) >= 2 HasData " +
            "             FROM ( " +
            "                      SELECT * " +
            "                        FROM tblActivityTemplateDetail atd " +
            "                             INNER JOIN " +
            "                             tblActivityTemplates at ON at.AT_ID = atd.AT_ID " +
            "                       WHERE Activity_ID = ( " +
            "                                               SELECT Activity_Id " +
            "                                                 FROM tblActivities " +
            "                                                WHERE Name = 'act_AltClassification' " +
            "                                           ) " +
            "                       GROUP BY at.Type " +
            "                  ) " +
            "  ) " +
            "  actAltClass, " +
            "  ( " +
            "           SELECT HasData " +
            "             FROM ( " +
            "                      SELECT count( * ) > 0 HasData " +
            "                        FROM tblOutletAltClassificationLinks l, " +
            "                             tblOutletAltTypes t, " +
            "                             tblOutletAltGroups g " +
            "                       WHERE l.Ol_id = [OUTLET_ID] AND " +
            "                              l.OAType_id = t.OAType_id AND " +
            "                              t.ShowMobile <> 0 AND " +
            "                              t.OAGroup_id = g.OAGroup_id " +
            "                  ) " +
            "  ) " +
            "  altClassData ";

    /**
     * Id joins the group and type ids with an underscore, so group 3 and type 7 give "3_7", the
     * form matched against tblActivityVisited.ItemId. [GROUP_ID] and [TYPE_ID] take either empty
     * text or an "AND ..." filter.
     */
    private static final String GET_LIST_QUERY = "" +
            "SELECT g.OAGroup_name OAGroup_name, t.OAType_name OAType_name, ifnull(l.Comments,'') Comments, " +
            "g.OAGroup_Id OAGroup_Id, t.OAType_Id OAType_Id,(g.OAGroup_Id || '_' || t.OAType_Id) Id " +
            "FROM tblOutletAltClassificationLinks l, tblOutletAltTypes t, tblOutletAltGroups g WHERE " +
            "l.Ol_id=[OUTLET_ID] AND l.OAType_id=t.OAType_id AND t.ShowMobile<>0 AND t.OAGroup_id=g.OAGroup_id " +
            "[GROUP_ID] [TYPE_ID] ORDER BY g.OAGroup_name COLLATE LOCALIZED, t.OAType_name COLLATE LOCALIZED";

    /**
     * The card id comes from the first card with Edit = 1. If no card is being edited, the
     * subquery yields NULL.
     */
    private static final String SQL_REPLACE_DATA_ITEM =
            "REPLACE INTO tblActivityVisited(OlCard_Id, ActivityId, ItemId) " +
            "VALUES((SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1 LIMIT 1), 'act_AltClassification', ?)";

    /**
     * With no GROUP BY, the inner aggregate always returns one row: totalItems, plus totalVisited,
     * the number of links that have a visit row. For example, 4 items with 0 visited gives 0, and
     * 4 items with 2 visited gives 1. The outer WHERE removes the row when there are no items or
     * all are visited.
     */
    private static final String SQL_CHECK_ALT_CLASSIFICATION =
            "SELECT CASE WHEN totalItems > 0 AND totalVisited = 0 THEN 0 " +
            "WHEN totalItems > 0 AND totalVisited <> totalItems THEN 1 ELSE 2 END " +
            "FROM (SELECT COUNT(*) totalItems,SUM(av.ItemId IS NOT NULL) totalVisited,(g.OAGroup_Id || '_' || t.OAType_Id) Id " +
            "FROM tblOutletAltClassificationLinks l, tblOutletAltTypes t, tblOutletAltGroups g " +
            "LEFT JOIN tblActivityVisited av " +
            "ON av.ItemId = Id " +
            "AND av.OlCard_Id = " +
            "(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1 LIMIT 1) " +
            "AND av.ActivityId = 'act_AltClassification' " +
            "WHERE l.Ol_id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit = 1 LIMIT 1) AND l.OAType_id=t.OAType_id " +
            "AND t.ShowMobile<>0 AND t.OAGroup_id=g.OAGroup_id ORDER BY g.OAGroup_name COLLATE LOCALIZED, " +
            "t.OAType_name COLLATE LOCALIZED) WHERE totalItems > 0 AND totalItems <> totalVisited";

    public static boolean hasAltClassificationData(long olId)
    {
        String sqlHasData = GET_HAS_DATA.replace("[OUTLET_ID]", String.valueOf(olId));

        // The boolean alias comes back as 0 or 1, so > 0 means at least one matching link.
        sqlHasData = "SELECT " + HAS_DATA + " FROM (" + sqlHasData + ")";

        return MainDbProvider.queryForLong(sqlHasData) > 0;
    }

    public static boolean hasActivityAltClassificationData(long olId)
    {
        String sqlHasData = HAS_ACTIVITY_ALT_CLASSIFICATION_DATA.replace("[OUTLET_ID]", String.valueOf(olId));
        sqlHasData = "SELECT " + HAS_DATA + " FROM (" + sqlHasData + ")";

        return MainDbProvider.queryForLong(sqlHasData) > 0;
    }

    public static boolean hasReviewDataForActivity(String sessionId)
    {
        // sessionId is spliced in verbatim and must be a valid SQL value. The session's item with
        // ItemTypeId 0 then stands in for the outlet id.
        String olId = "(SELECT ItemId FROM tblEventExecutionSessionD WHERE ItemTypeId = 0 AND SessionId = "
                + sessionId + ")";

        String sqlHasData = HAS_ACTIVITY_ALT_CLASSIFICATION_DATA.replace("[OUTLET_ID]", olId);
        sqlHasData = "SELECT " + HAS_DATA + " FROM (" + sqlHasData + ")";

        return MainDbProvider.queryForLong(sqlHasData) > 0;
    }

    /**
     * The SQL text is built when the command is constructed, but items are only loaded when
     * getItems is called.
     */
    public static DbAltClassificationListCmd getAltClassificationList(long olId)
    {
        return new DbAltClassificationListCmd(olId);
    }

    /**
     * A groupId or typeId of -1 means no filter on that column. Any other value adds a condition,
     * so groupId 5 adds "AND g.OAGroup_Id=5".
     */
    public static Cursor getAltClasiificationComment(long olId, int groupId, int typeId)
    {
        String groupQuery = "";
        String typeQuery = "";

        if (groupId != -1)
        {
            groupQuery = "AND g.OAGroup_Id=" + String.valueOf(groupId);
        }

        if (typeId != -1)
        {
            typeQuery = "AND t.OAType_Id=" + String.valueOf(typeId);
        }

        String query = GET_LIST_QUERY.replace("[OUTLET_ID]", String.valueOf(olId))
                .replace("[GROUP_ID]", groupQuery).replace("[TYPE_ID]", typeQuery);

        return MainDbProvider.query(query);
    }

    /**
     * itemId is bound as the only parameter and should be an Id from the list query, such as
     * "3_7", so that the status query can match it.
     */
    public static void saveDataItem(String itemId)
    {
        MainDbProvider.execSQL(SQL_REPLACE_DATA_ITEM, itemId);
    }

    // 0 - nothing visited, 1 - partly visited, 2 - all visited or nothing to visit
    public static int getActivityStatus()
    {
        // try-with-resources closes the cursor on every path, including the early return.
        try (Cursor cursor = MainDbProvider.query(SQL_CHECK_ALT_CLASSIFICATION))
        {
            if (cursor.moveToFirst())
            {
                return cursor.getInt(0);
            }
        }

        // No row means either there was nothing to visit or everything was visited, and both cases
        // are reported as 2.
        return 2;
    }

    /**
     * The inherited mSqlCmd holds the current SQL. Calling update again points the same object at
     * another outlet.
     */
    public static class DbAltClassificationListCmd extends SqlCmd
    {
        public DbAltClassificationListCmd(long olId)
        {
            update(olId);
        }

        public List<AltClassificationModel> getItems()
        {
            return AltClassificationDao.get().getAltClassificationList(mSqlCmd);
        }

        public void update(long olId)
        {
            // Empty filters remove the placeholders, so the list covers every group and type for
            // the outlet.
            mSqlCmd = GET_LIST_QUERY.replace("[OUTLET_ID]", String.valueOf(olId))
                    .replace("[GROUP_ID]", "").replace("[TYPE_ID]", "");
        }
    }
}
