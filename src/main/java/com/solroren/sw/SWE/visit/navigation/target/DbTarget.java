/*
 * Runs SQL for the target screen: reading and writing an activity's comment on the outlet card
 * being edited, checking whether ordering is allowed for a card, and loading an outlet's code,
 * name and address. Two queries insert their value as text with doubled quotes, and the others use
 * bound parameters.
 */
package com.solroren.sw.SWE.visit.navigation.target;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;

class DbTarget {
    /**
     * Matches the card marked Edit = 1 and the activity by name with LIKE, so % or _ in the name
     * act as wildcards.
     */
    private static final String SQL_GET_COMMENT =
            "SELECT Comment" +
                    " FROM tbloutletCardHAdd" +
                    " WHERE OLCard_Id = (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1)" +
                    " AND Activity_Id = (SELECT Activity_Id FROM tblActivities WHERE Name like '[ACTIVITY_ID]')" +
                    " AND Edit = 1 ";

    /**
     * Bound parameters in order: activity name, then comment. INSERT OR REPLACE lets SQLite
     * replace an existing row that conflicts with a unique constraint.
     */
    private static final String SQL_SET_COMMENT =
            "INSERT OR REPLACE INTO tbloutletCardHAdd" +
                    " (OlCard_Id, Activity_Id, Edit, Comment)" +
                    " VALUES (" +
                    "(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1)," +
                    " (SELECT Activity_Id FROM tblActivities WHERE Name like ?)," +
                    " 1, ?) ";

    private static final String SQL_CHECK_ORDERING_AVAILABILITY =
            "SELECT count(o.LocalOL_Code) FROM tblOutletCardH h, tblCustomers c, tblLocalOutlets o" +
                    " WHERE h.Cust_id = c.Cust_id" +
                    " AND h.Cust_id = o.Cust_id" +
                    " AND c.LinkedByOrgStructure = 1" +
                    " AND h.Ol_id = o.Ol_id" +
                    " AND h.OLCard_Id = '[olcard_id]' ";

    /**
     * Each sum counts matching preference rows, so any value above zero picks the trading name or
     * delivery address. With no rows, sum yields NULL and the CASE falls back to OLName or
     * OLAddress. 'ID: '||NULL is NULL, so a missing code becomes an empty string, while ' 42'
     * becomes 'ID: 42'.
     */
    private static final String SQL_GET_OUTLET_INFO = "SELECT" +
            " ifnull('ID: '||trim(Ol_Code),'') ID," +
            "trim(CASE WHEN useTradingName THEN OLTradingName ELSE OLName END) Name," +
            "trim(CASE WHEN useDeliveryAddress THEN OLDeliveryAddress ELSE OLAddress END) Address" +
            " FROM (SELECT sum(Pref_id=-15 AND PrefValue=1) useTradingName," +
            " sum(Pref_id=-16 AND PrefValue=1) useDeliveryAddress FROM tblPreferences" +
            " WHERE Pref_Id IN(-15, -16)) se, tblOutlets o" +
            " WHERE Ol_id=?";

    /**
     * Returns false both when no row exists and when the comment is empty, because
     * getActivityComment turns NULL into an empty string.
     */
    public static boolean isCommantAvailable(String activityID) {
        final String comment = getActivityComment(activityID);
        return !TextUtils.isEmpty(comment);
    }

    public static String getActivityComment(String activityID) {
        // single quotes are doubled so the value stays inside the SQL literal
        String sql_ch = SQL_GET_COMMENT.replace("[ACTIVITY_ID]", activityID.replace("'", "''"));
        String res = MainDbProvider.queryForString(sql_ch);
        return res == null ? "" : res;
    }

    /**
     * Returns true without a query when B_MARS_MODE is off or the card ID is null. Otherwise it
     * returns true only if the count is at least one.
     */
    public static boolean isOrderAvailable(String olcard_id) {
        if (!Preferences.getObj().B_MARS_MODE.get())
            return true;
        if (olcard_id == null)
            return true;
        // single quotes are doubled so the value stays inside the SQL literal
        String sql_ch = SQL_CHECK_ORDERING_AVAILABILITY.replace("[olcard_id]", olcard_id.replace("'", "''"));
        return MainDbProvider.queryForInt(sql_ch) > 0;
    }

    public static void setActivityComment(String activityID, String comment) {
        String sql = SQL_SET_COMMENT;
        MainDbProvider.execSQL(sql, activityID, comment);
    }

    public static OutletInfoModel getOutletInfo(long olID) {
        return MainDbProvider.queryFor(OutletInfoModel::new, SQL_GET_OUTLET_INFO, olID);
    }

    /**
     * The constructor reads columns by position, in the query's order: ID, Name, Address.
     */
    static class OutletInfoModel {
        String olCode;
        String olName;
        String olAddress;

        public OutletInfoModel(Cursor cursor) {
            this.olCode = cursor.getString(0);
            this.olName = cursor.getString(1);
            this.olAddress = cursor.getString(2);
        }
    }
}
