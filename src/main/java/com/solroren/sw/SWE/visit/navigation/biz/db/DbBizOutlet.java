/*
 * Reads outlet data for the visit screens: a display name, an address and the list of activities
 * offered at an outlet. Each method puts the outlet id into a fixed query's placeholder and runs
 * it through MainDbProvider. The name and address methods return an empty string instead of null.
 * Preference rows -15 and -16 choose which name and address columns are used. The user's activity
 * templates, the outlet's status and the visit type of the card being edited decide which
 * activities appear.
 */
package com.solroren.sw.SWE.visit.navigation.biz.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

/**
 * All members are static, and the class holds no state.
 */
public class DbBizOutlet
{
    /**
     * The subquery sums the rows where Pref_Id is -15 and the value is '1', so it is 1 when that
     * preference is set and 0 or NULL otherwise. As an aggregate without GROUP BY it yields
     * exactly one row, so the join never duplicates the outlet. With -15 = '1' the trading name is
     * returned; otherwise OLName is returned.
     */
    private static final String SQL_GET_OUTLET_NAME = "SELECT " +
            "CASE WHEN x.useRealName THEN o.OLTradingName " +
            "     ELSE o.OLName " +
            "END OLName " +
            "FROM tblOutlets o " +
            "LEFT JOIN (SELECT sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x  WHERE OL_Id=[OL_Id]";

    /**
     * Same pattern keyed on preference -16: a value of '1' selects OLDeliveryAddress, while any
     * other value or a missing row selects OlAddress.
     */
    private static final String SQL_GET_OUTLET_ADDRESS = "SELECT " +
            "CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress  " +
            "     ELSE o.OlAddress  " +
            "END OlAddress " +
            "FROM tblOutlets o " +
            "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x  WHERE OL_Id=[OL_Id]";


    /**
     * Query all available activities
     *
     * @param outletId - Outlet Id
     * @return cursor with available activities
     */
    public static Cursor getAvailableActivities(long outletId)
    {
        // Enabled is 1 for ModeOfUse 0 and for act_OutletTask in any mode. For ModeOfUse 1 it is 1
        // only when the outlet has a card dated today with Transactions = 0. For ModeOfUse 2 it is
        // 0. Activities must be in the outlet's template and in the user row's template or a
        // template of the user's non-main staff links valid today; act_Pricing also needs
        // preference 113 nonzero. Outlets with status 9 are excluded, and others need status 2 or
        // UseForAnyOutletStatus. When the outlet has a card being edited, only its visit type's
        // activities remain. Rows are sorted by ActivityOrder, then Activity_ID.
        return MainDbProvider.query(GET_ACTIVITY_TEMPLATES.replace("[OUTLET_ID]", String.valueOf(outletId)));
    }

    /**
     * Get name of specified outlet
     *
     * @param outletId - Outlet Id
     * @return outlet name
     */
    public static String getOutletName(long outletId)
    {
        String query = SQL_GET_OUTLET_NAME.replace("[OL_Id]", Long.toString(outletId));
        String outletName = MainDbProvider.queryForString(query);
        // A null result becomes an empty string, so callers never receive null.
        return outletName != null ? outletName : "";
    }

    /**
     * Get address of specified outlet
     *
     * @param outletId - Outlet Id
     * @return outlet address
     */
    public static String getOutletAddress(long outletId)
    {
        String query = SQL_GET_OUTLET_ADDRESS.replace("[OL_Id]", Long.toString(outletId));
        String outletAddress = MainDbProvider.queryForString(query);
        // Same null-to-empty rule as for the name.
        return outletAddress != null ? outletAddress : "";
    }

    // query with template and activity names
    private static final String GET_ACTIVITY_TEMPLATES =
            "SELECT DISTINCT (a.ActivityName)                                   ActivityName, \n" +
            "                (a.Enabled)                                        Enabled       \n" +
            "FROM \n" +
            "( \n" +
            "    SELECT \n" +
            "        (o.OL_ID)                                  OL_ID, \n" +
            "        (a.Activity_ID)                            Activity_ID,  \n" +
            "        (a.Name)                                   ActivityName, \n" +
            "        (ma.ActivityOrder)                         ActivityOrder, \n" +
            "        (ma.ModeOfUse)                             ModeOfUse, \n" +
            "        ( \n" +
            "            CASE \n" +
            "                WHEN ma.ModeOfUse = 0 THEN 1 \n" +
            "                WHEN a.Name LIKE 'act_OutletTask' THEN 1 \n" +
            "                WHEN ma.ModeOfUse = 1 THEN ifnull((SELECT 1 FROM tblOutletCardH c WHERE c.OL_ID = o.OL_ID AND date(OLCardDate) = date('now', 'localtime') AND Transactions = 0), 0) \n" +
            "                WHEN ma.ModeOfUse = 2 THEN 0 \n" +
            "            END \n" +
            "        )                                          Enabled, \n" +
            "        (o.Status)                                 OlStatus, \n" +
            "        (a.UseForAnyOutletStatus)                  UseForAnyOutletStatus \n" +
            "    FROM tblActivityTemplates at \n" +
            "        INNER JOIN vwActivityTemplateDetailMM atd ON at.AT_ID = atd.AT_ID \n" +
            "        INNER JOIN tblActivities a ON atd.Activity_ID = a.Activity_ID \n" +
            "        INNER JOIN tblOutlets o ON at.AT_ID = o.AT_ID \n" +
            "        INNER JOIN \n" +
            "        ( \n" +
            "            SELECT (a.Activity_ID) Activity_ID,  \n" +
            "                   (a.Name) ActivityName, \n" +
            "                   (atd.ActivityOrder) ActivityOrder, \n" +
            "                    atd.ModeOfUse \n" +
            "            FROM tblActivityTemplates at \n" +
            "                INNER JOIN vwActivityTemplateDetailMM atd ON at.AT_ID = atd.AT_ID \n" +
            "                INNER JOIN tblActivities a ON atd.Activity_ID = a.Activity_ID AND (a.Name NOT LIKE 'act_Pricing' OR 0 <> (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 113)) \n" +
            "                INNER JOIN tblMobileModuleUser ss ON at.AT_ID = ss.AT_ID \n" +
            "            UNION ALL  \n" +
            "            SELECT (a.Activity_ID) Activity_ID, \n" +
            "                    (a.Name) ActivityName, \n" +
            "                    (atd.ActivityOrder) ActivityOrder, \n" +
            "                    atd.ModeOfUse \n" +
            "            FROM tblActivityTemplates at \n" +
            "                INNER JOIN vwActivityTemplateDetailMM atd ON at.AT_ID = atd.AT_ID \n" +
            "                INNER JOIN tblActivities a ON atd.Activity_ID = a.Activity_ID AND (a.Name NOT LIKE 'act_Pricing' OR 0 <> (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 113)) \n" +
            "            WHERE at.AT_ID IN \n" +
            "            ( \n" +
            "                SELECT os.AT_ID \n" +
            "                FROM tblMobileModuleUser u, \n" +
            "                     tblStaffOrganizationalStructureLinks ul, \n" +
            "                     tblStaffOrganizationalStructureLinks dl, \n" +
            "                     tblOrganizationalStructure os \n" +
            "                WHERE u.OrgStructureID=ul.OrgStructureID \n" +
            "                  AND ul.IsMain  \n" +
            "                  AND ul.Staff_id=dl.Staff_id  \n" +
            "                  AND dl.IsMain=0  \n" +
            "                  AND date('now', 'localtime') BETWEEN date(dl.StartDate) AND ifnull(date(dl.EndDate),date('now', 'localtime')) \n" +
            "                  AND dl.OrgStructureID=os.OrgStructureID \n" +
            "            ) \n" +
            "        ) ma ON a.Activity_ID = ma.Activity_ID \n" +
            "    WHERE OlStatus <> 9  \n" +
            "      AND (OlStatus = 2 OR UseForAnyOutletStatus <> 0) \n" +
            ") a\n" +
            "LEFT JOIN \n" +
            "( \n" +
            // get AT_ActivityDetail for all Ol_Id
            "    SELECT v.Ol_id, td.Activity_ID \n" +
            "    FROM tblOutletCardH v, tblMMVisitTypes vt, tblActivityTemplateDetail td\n" +
            "    WHERE v.Edit=1 AND v.VisitTypeID=vt.VisitTypeID AND vt.AT_ID=td.AT_ID \n" +
            ") vt ON vt.Ol_Id=a.Ol_Id \n" +
            "WHERE (a.OL_ID = [OUTLET_ID]) AND (vt.Ol_Id IS NULL OR vt.Activity_ID=a.Activity_ID) \n" +
            "ORDER BY a.ActivityOrder ASC, a.Activity_ID ASC \n";
}
