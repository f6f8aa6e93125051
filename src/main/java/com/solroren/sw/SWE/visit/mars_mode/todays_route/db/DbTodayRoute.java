/*
 * Builds and runs the SQLite queries behind today's route list of outlets, and keeps a per-day
 * list of manually added outlets in a preference row. That row stores the day's date, an asterisk
 * and comma-separated outlet ids, and the save, read and supervisor-update queries all rely on
 * this layout and on the date matching today. The today-route subquery merges outlets from routes,
 * from the added list, from today's visits and from substitute-staff routes. It is embedded in
 * both the counting query and the list query. DbOutletsCmd turns a ListStateHolder into the final
 * list SQL by filling placeholders, seeding the added-outlet preference first when needed.
 * TodayOutletDao then reads the rows.
 */
package com.solroren.sw.SWE.visit.mars_mode.todays_route.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.today_routes.TodayOutletDao;
import com.solroren.dbProviders.mainDb.SWE.visit.today_routes.TodayOutletModel;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.directory.route.db.DbRoute;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.ListStateHolder;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.logback.Log;

import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DbTodayRoute {
    /**
     * Column expressions for searching the list. They use the aliases o and pc and the Name,
     * Address and LocalTT columns produced by the list query, so they only resolve against that
     * query's FROM clause.
     */
    private final static String[] SEARCH_PROJECTION = new String[]{
            "Name",
            "ifnull(pc.PComp_Name, '-')",
            "Address",
            "o.OL_Id",
            "o.Ol_Code",
            "LocalTT"
    };

    /**
     * Four UNION ALL branches give one row per source: route outlets due today (isAdded 0, real
     * Ol_Number, isMain 1), ids in the [addedOlIds] list (isAdded 1), outlets visited today, and
     * today's substitute-staff route outlets. Grouping by OL_Id merges them: min(isAdded) lets any
     * non-added source win, and max(Ol_Number) keeps the route number over -1. isMain becomes 2
     * for three rows or for two non-added rows; route plus visited-today gives count 2 and
     * max(isAdded) 0, so isMain is 2. With exactly two rows SubstituteStaff_Id is NULL.
     */
    public final static String s_TODAY_ROUTE_OUTLET_IDS =
            "SELECT OL_Id"
                    + ", min(isAdded) isAdded"
                    + ", max(Ol_Number) Ol_Number"
                    + ", CASE WHEN (count(*) = 2 AND max(isAdded) = 0) OR (count(*) = 3) THEN 2 ELSE max(isMain) END isMain"
                    + ", CASE WHEN count(*) = 2 THEN NULL ELSE SubstituteStaff_Id END SubstituteStaff_Id"
                    + " FROM ("

                    // Outlets from routes
                    + " SELECT ro.OL_Id OL_Id, 0 isAdded, ro.Ol_Number Ol_Number, 1 isMain"
                    + ",NULL SubstituteStaff_Id FROM tblOutletRoutes ro"

                    + " INNER JOIN (SELECT r.Route_Id Route_Id, rcd.isCurrentDay isCurrentDay "
                    + "FROM tblRoutes r INNER JOIN ( "
                    + DbRoute.getDayOfVisitQuery()
                    + ") rcd ON r.Route_Id = rcd.Route_Id "
                    + "WHERE r.Route_Id>-1 AND rcd.isCurrentDay ) r ON r.Route_Id=ro.Route_Id"

                    + " UNION ALL"
                    // Outlets added by the user
                    + " SELECT OL_Id,1 isAdded, -1 Ol_Number,0 isMain"
                    + ",NULL SubstituteStaff_Id FROM tblOutlets WHERE OL_Id IN"
                    + " ('[addedOlIds]')"

                    + " UNION ALL"
                    // Outlets visited today

                    + " SELECT OL_Id,0 isAdded, -1 Ol_Number,0 isMain"
                    + ",NULL SubstituteStaff_Id FROM tblOutlets WHERE OL_Id IN"
                    + " (SELECT Ol_id FROM tblOutletCardH v, tblMobileModuleUser u WHERE ((SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value<>'0')=0 OR (v.VisitSource=0 AND (v.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser) OR (SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value='2')=1)))"
                    + " AND date(OlCardDate)=date('now','localtime'))"

                    // Outlets from substitute staff routes
                    + " UNION ALL"

                    + " SELECT tor.OL_Id, 0 isAdded, tor.Ol_Number Ol_Number, 0 isMain, ss.Staff_id SubstituteStaff_Id FROM tblOutletRoutes tor INNER JOIN"
                    + " ("
                    + " SELECT OL_Id, tsosl.Staff_id FROM tblOutletOwners too INNER JOIN (SELECT OrgStructureID OrgStructureID, Staff_id FROM tblStaffOrganizationalStructureLinks sl"
                    + " WHERE sl.IsMain = 0 AND date('now', 'localtime') BETWEEN date(sl.StartDate) AND ifnull(date(sl.EndDate), date('now', 'localtime')) GROUP BY OrgStructureID, Staff_id ) tsosl ON too.OrgStructureID = tsosl.OrgStructureID"
                    + " ) ss ON ss.OL_Id = tor.OL_Id"
                    + " INNER JOIN tblRouteCalculetedDays rcd ON rcd.Route_Id = tor.Route_Id"
                    + " WHERE rcd.NextDate = julianday(date('now', 'localtime')) OR rcd.Date = julianday(date('now', 'localtime')) AND rcd.Route_Id >- 1 GROUP BY tor.OL_Id"

                    + " ) GROUP BY OL_Id ";

    /**
     * Returns one comma-joined string of ids from the added-outlets preference that have no
     * qualifying visit today; the LEFT JOIN plus v.OL_Id IS NULL drops visited ones.
     * substr(PrefValue,12) skips the 10-character date and the asterisk. Wrapping both sides in
     * commas makes instr match whole ids only: in ',12,345,' the id 34 looks for ',34,' and is not
     * found. A visit qualifies when ConsiderOnlyActualVisit is off, or when its source is 0 and
     * either the org structure matches or the option is 2.
     */
    private final static String s_GET_ADDED_OUTLETS_IDS =
            "SELECT group_concat(o.Ol_id) outletList " +
                    "FROM tblPreferences p, tblOutlets o, tblMobileModuleUser u LEFT JOIN tblOutletCardH v ON o.OL_Id=v.OL_Id " +
                    "AND v.OrgStructureID=u.OrgStructureID AND date(v.OLCardDate)=date('now','localtime') " +
                    "AND ((SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value<>'0')=0 " +
                    "OR (v.VisitSource=0 AND (v.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser) OR (SELECT count(*) " +
                    "ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value='2')=1))) " +
                    "WHERE p.Pref_Id=" + Preferences.getObj().S_ADDED_OUTLETS_IDS.Id +
                    " AND instr(','||substr(p.PrefValue,12)||',',','||o.Ol_id||',') AND v.OL_Id IS NULL";

    /**
     * Main list query, giving one row per outlet from the today-route subquery. Preferences -15,
     * -16 and -33 choose the shown name and address; it also adds the latest visit state and GPS,
     * open tasks, network, type, local codes and distance. In subquery h the max strings sort by
     * date then time. With a 10-character date and an 8-character time, character 19 is the
     * visited-today flag and characters from 20 are the card id, which the GPS and draft joins cut
     * back out. ORDER BY puts route outlets before added ones, main ones first, then the custom
     * sort, route number and name.
     */
    private final static String sOUTLETS_LIST_QUERY = "SELECT o.OL_Id OL_Id" +
            ", CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END Name" +
            ", CASE WHEN useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END Address" +
            ", CASE WHEN showNameAddress THEN COALESCE(o.OLName, '-') ELSE COALESCE(o.OLDeliveryAddress, '-') END PComp_Name" +
            ", v.hasNotSyncedVisits HasNotSyncedVisits, (v.Latitude is not null) HasVisitGpsData" +
            ", (v.FinishLatitude is not null) HasVisitFinishGpsData, v.Latitude VisitLatitude" +
            ", v.Longitude VisitLongitude, v.FinishLatitude VisitFinishLatitude" +
            ", v.FinishLongitude VisitFinishLongitude, (c.Latitude is not null) HasOutletGpsData" +
            ", c.Latitude OutletLatitude, c.Longitude OutletLongitude, loc.LocalTT LocalTT" +
            ", v.hasTodayVisit WasVisitedToday, v.hasQuickOrderOnly HasQuickOrderOnly" +
            ", ss.isAdded isAdded,ss.isMain isMain,ss.SubstituteStaff_Id SubstituteStaff_Id" +
            ",ifnull(n.Network_Name, '-') Network_Name" +
            ", ifnull(nef.ExternalFormatName, '-') ExternalNetworkFormat" +
            ", t.hasNotExecutedTasks hasNotExecutedTasks" +
            ",type.TypeByBU TypeByBU" +
            ", v.Draft Draft" +
            ", EXISTS ( SELECT 1 FROM tblOutletOrderH oh" +
            " INNER JOIN tblOutletCardH ch ON ch.OLCard_Id = oh.OLCard_Id" +
            " INNER JOIN tblMobileModuleUser mu ON ch.Merch_Id = mu.Merch_id" +
            " WHERE ch.OL_Id = o.Ol_Id AND date(ch.OLCardDate) = date('now', 'localtime')) hasOrders" +
            ", distance(#GPS_LATITUDE, #GPS_LONGITUDE, c.Latitude, c.Longitude) CurrentDistance" +

            ",[lastSoldExpression] LastSold" +

            " [reportSelection]" +

            " FROM  tblOutlets o" +
            " INNER JOIN (" + s_TODAY_ROUTE_OUTLET_IDS + " ) ss ON o.OL_Id = ss.OL_Id" +
            " LEFT JOIN ( SELECT part.Ol_Id Ol_Id, group_concat(part.LocalOl_Code || '\u2205\u2207' || (CASE WHEN  part.Name='' THEN '-' ELSE part.Name END),'\u2297\u2295') " +
            "LocalTT FROM tblLocalOutlets part GROUP BY Ol_Id  ) loc ON loc.Ol_Id = o.OL_Id" +

            " LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName, sum( pref_id =- 33 AND prefValue = '1' ) showNameAddress FROM tblPreferences WHERE Pref_Id IN(-15,-16, -33) ) x" +

            " LEFT JOIN (SELECT min(c.PComp_Name) PComp_Name, PComp_Addr, l.ol_id FROM tblParentCompanies c, tblOutletByParentCompanies l" +
            " WHERE EXISTS (select 1 from tblPreferences where pref_id=403 and prefValue=1) and c.PComp_Id=l.PComp_Id GROUP BY l.OL_Id" +
            " UNION ALL SELECT c.PComp_Name, c.PComp_Addr, o.ol_id FROM tblOutlets o, tblParentCompanies c" +
            " WHERE NOT EXISTS(select 1 from tblPreferences where pref_id=403 and prefValue=1) and c.PComp_Id=o.ParentComp_Id ) pc" +
            " on pc.ol_id=o.OL_Id" +

            " LEFT JOIN (SELECT h.Ol_id, h.hasNotSyncedVisits, h.hasTodayVisit, h.hasQuickOrderOnly, g.Latitude, g.Longitude,g.FinishLatitude, g.FinishLongitude,doh.Draft" +
            " FROM (SELECT Ol_id,substr(max(date(OLCardDate)|| cast((" + SyncStatusFlag.qryIsSyncedCommited("ch.SyncStatus") + ")=0 as text)), 11) hasNotSyncedVisits,max(date((NOT QuickOrder)*OLCardDate)||time(BeginTime)||CAST(date(OLCardDate)=date('now','localtime') AS text)||CAST(olCard_id AS text)) expr,max(date(OLCardDate)||time(BeginTime)||CAST(date(OLCardDate)=date('now','localtime') AS text)||CAST(olCard_id AS text)) expr2,max(date(OLCardDate)=date('now','localtime')) hasTodayVisit, sum(QuickOrder)=count(QuickOrder) hasQuickOrderOnly FROM tblOutletCardH ch INNER JOIN tblMobileModuleUser mu ON ch.Merch_Id = mu.Merch_id WHERE Edit=0 AND (NOT (" + SyncStatusFlag.qryIsSynced("ch.SyncStatus") + ") OR date(OlCardDate)=date('now','localtime')) GROUP BY Ol_id) h" +
            " LEFT JOIN tblOutletCardGPS g ON cast(substr(expr,20) as int)=g.OLCard_Id AND cast(substr(expr,19,1) as int)!=0 AND (ifnull(g.Latitude,[fakeLatitude])!=[fakeLatitude] OR ifnull(g.Longitude,[fakeLongitude])!=[fakeLongitude] OR ifnull(g.FinishLatitude,[fakeLatitude])!=[fakeLatitude] OR ifnull(g.FinishLongitude,[fakeLongitude])!=[fakeLongitude])" +
            " LEFT JOIN tblOutletCardH doh ON cast(substr(expr2,20) as int)=doh.OLCard_Id LEFT JOIN tblMobileModuleUser mu ON doh.Merch_Id = mu.Merch_id" +
            " ) v ON o.Ol_Id=v.Ol_Id" +

            " LEFT JOIN (SELECT 1 hasNotExecutedTasks, m.OL_Id OL_Id FROM tblOutletTaskMap m INNER JOIN tblOutletTaskTemplates t" +
            " ON t.TaskTemplateId = m.TaskTemplateId WHERE date('now','localtime') BETWEEN date(t.StartDate) AND date(t.EndDate) AND NOT EXISTS (SELECT 1 FROM tblOutletTaskCompletion c WHERE c.ol_id=m.ol_id AND m.TaskTemplateId = c.TaskTemplateId  AND c.Executed=2) GROUP BY m.OL_Id " +
            ") t ON t.OL_Id = o.OL_Id" +

            " LEFT JOIN ( " +
            "select  sl.Ol_Id, group_concat(s.OLSubTypeName || '/' || a.ActivityTypeName,';') TypeByBU " +
            "from tblOutletSubTypeLinks sl " +
            "inner join tblOutletSubTypes s on sl.OLSubType_Id = s.OLSubType_Id " +
            "inner join tblOutletTypes t on s.OlType_Id = t.OlType_Id " +
            "inner join tblOutletGroupByActivityType g on g.OLGroup_Id = t.OLGroup_Id " +
            "inner join tblActivityTypes a on a.ActivityType=g.ActivityType " +
            "group by sl.Ol_Id " +
            ") type on type.ol_id=o.OL_Id" +

            " LEFT JOIN tblOutletCoordinates c ON o.OL_Id=c.OL_Id" +

            " LEFT JOIN tblNetworks n on n.Network_Id = o.Network_Id" +

            " LEFT JOIN tblNetworkExternalFormats nef on nef.ExternalFormat_ID = o.ExternalFormat_ID " +
            "[pssReportJoin] " +

            "[lastSoldQuery]" +

            " WHERE 1 " +
            "[$$filter$$] ORDER BY [external_sort_order_by_visit_time] " +
            " ss.isAdded, CASE WHEN ss.isMain <> 0 THEN 1 ELSE 0 END DESC, [sortOrder] ss.Ol_Number, Name COLLATE LOCALIZED ";

    /**
     * Writes the added-outlets preference as today's date, an asterisk and the [selectedIds] list.
     * INSERT OR REPLACE creates the row on first use and overwrites an older day's value.
     */
    private final static String s_SAVE_SELECTED_IDS =
            "INSERT OR REPLACE INTO tblPreferences (Pref_Id,PrefValue) VALUES (" + Preferences.getObj().S_ADDED_OUTLETS_IDS.Id + ",date('now','localtime')||'*'||'[selectedIds]')";

    /**
     * Counts route outlets, but skips a non-main outlet when
     * ExcludeOutletsWithOrdersOutOfVisitFromVisitPlan is on and all of today's visits were quick
     * orders or inaccessible. With 2 visits, 1 quick order and 1 inaccessible, 2 > 1 + 1 fails and
     * the outlet is not counted. The string ends after an unaliased LEFT JOIN so
     * getTodaysItemCount can append further joins and its WHERE clause.
     */
    private final static String s_GET_TODAY_ROUT_COUNT = "SELECT COUNT(case when isMain!=0 OR ExcludeOutletsWithOrdersOutOfVisitFromVisitPlan = 0 OR ifnull(TotalVisits,0)=0 OR ifnull(TotalVisits,0)>(ifnull(QuickOrderVisits,0) + ifnull(InaccessibleVisits, 0)) then o.OL_Id else NULL end) OL_Id FROM  tblOutlets o" +
            " INNER JOIN (" + s_TODAY_ROUTE_OUTLET_IDS + " ) ss ON o.OL_Id = ss.OL_Id" +
            " LEFT JOIN (SELECT ch.OL_Id, count(ch.OlCard_Id) TotalVisits, sum(ch.QuickOrder) QuickOrderVisits, sum(ch.Inaccessible) InaccessibleVisits FROM tblOutletCardH ch WHERE ((SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value<>'0')=0 OR (ch.VisitSource=0 AND (ch.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser) OR (SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value='2')=1))) AND date(OLCardDate) = date('now', 'localtime') GROUP BY OL_Id) ch ON o.OL_Id = ch.OL_Id" +
            " LEFT JOIN (SELECT EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='ExcludeOutletsWithOrdersOutOfVisitFromVisitPlan' AND Value=1) ExcludeOutletsWithOrdersOutOfVisitFromVisitPlan) ";

    // Ol_id, hasTodayVisit for outlets with visits counted for today's route
    public final static String s_GET_TODAYS_ROUTE_VISITS = (new StringBuilder())
            .append("SELECT h.Ol_id, h.hasTodayVisit FROM (SELECT Ol_id,max(date(OLCardDate)=date('now','localtime')) hasTodayVisit FROM tblOutletCardH ch INNER JOIN tblMobileModuleUser mu ON ch.Merch_Id = mu.Merch_id ")

            .append("WHERE ((SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value<>'0')=0 OR (ch.VisitSource=0 AND (ch.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser) OR (SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value='2')=1))) AND Edit=0 AND QuickOrder!=1 AND ifnull(VisitTypeID,-1) NOT IN(SELECT vt.VisitTypeID FROM tblMMVisitTypes vt WHERE vt.IsMain=0) AND ((SELECT EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='ExcludeOutletsWithOrdersOutOfVisitFromVisitPlan' AND Value=1) = 1 AND ch.Inaccessible != 1) OR (SELECT EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='ExcludeOutletsWithOrdersOutOfVisitFromVisitPlan' AND Value=0)) = 1 ) ")

            .append("AND (NOT (").append(SyncStatusFlag.qryIsSynced("ch.SyncStatus"))
            .append(") OR date(OlCardDate)=date('now','localtime')) AND ch.Draft != 1 GROUP BY Ol_id) h ")
            .toString();

    // Outlets visited today, to be saved to preferences as selected for visiting
    private final static String s_GET_ADDED_VISITED_OUTLETS =
            "SELECT o.OL_Id FROM ( " + s_GET_TODAYS_ROUTE_VISITS + " ) o WHERE o.hasTodayVisit ";

    /**
     * Outlets of supervisor joint visits dated today where both the visit and the outlet link have
     * Status 2.
     */
    private static String s_GET_ADDED_BY_SUPERVISOR =
            "SELECT OL_id FROM tblJointVisits jv INNER JOIN tblJointVisitOutlets jvo ON jvo.EventId = jv.EventId WHERE jvo.Status = 2 AND jv.Status = 2" +
                    " AND julianday( 'now', 'localtime', 'start of day' ) = julianday(jv.Date)";

    /**
     * Rewrites the added-outlets preference as today's date, an asterisk and the ids listed in
     * [ol_ids] plus today's joint-visit outlets. It is an UPDATE, so it changes an existing row
     * and never inserts one. [ol_ids] is spliced raw inside IN ( ), so it must be a plain
     * comma-separated id list with no trailing comma.
     */
    private static String s_UPDATE_ADDED_BY_SUPERVISOR =
            "WITH jointVisits AS ( SELECT OL_id FROM tblJointVisits jv INNER JOIN tblJointVisitOutlets jvo ON jvo.EventId = jv.EventId WHERE jvo.Status = 2 " +
                    "AND jv.Status = 2 AND julianday( 'now', 'localtime', 'start of day' ) = julianday(jv.Date))" +
                    " UPDATE tblPreferences SET PrefValue = ( SELECT date('now', 'localtime') || '*' || group_concat(o.OL_id) FROM tblOutlets o LEFT JOIN jointVisits" +
                    " jv ON o.OL_id = jv.OL_id WHERE o.OL_Id IN ( [ol_ids] ) OR jv.OL_id IS NOT NULL ) WHERE Pref_id = " + Preferences.getObj().S_ADDED_OUTLETS_IDS.Id;

    /**
     * Reads only the id part of the added-outlets preference. It yields a row only when the stored
     * date prefix equals today, so a row from an older day gives no result.
     */
    private static final String s_ADDED_VISITED_OUTLETS_EXISTING =
            "SELECT substr(PrefValue,12) FROM tblPreferences WHERE Pref_Id= " + Preferences.getObj().S_ADDED_OUTLETS_IDS.Id +
                    " AND PrefValue NOTNULL AND substr(PrefValue,1,10) = date('now','localtime')";

    /**
     * Returns the shared array itself, so a caller that changes its elements changes them for
     * every later caller.
     */
    public static String[] getSearchProjection() {
        return SEARCH_PROJECTION;
    }

    /**
     * Stores the given ids, comma-joined, as today's added outlets. A null or empty set writes an
     * empty list only when getAddedOutlets still finds unvisited added outlets; otherwise nothing
     * is written.
     */
    public static void saveSelectedOutlets(HashSet<Long> selectedOutlets) {
        String selectedIds = selectedOutlets == null || selectedOutlets.isEmpty() ? "" : TextUtils.join(",", selectedOutlets);
        if (selectedOutlets != null && !selectedOutlets.isEmpty() || !getAddedOutlets().isEmpty())
            saveSelectedIdOutlets(selectedIds);
    }

    /**
     * Returns 0 for a null or empty set without querying; otherwise counts the given outlets that
     * lack usable coordinates.
     */
    public static int getOutletWithoutCoordinatesCount(HashSet<Long> selectedOutlets) {
        int count = 0;
        if (selectedOutlets != null && !selectedOutlets.isEmpty()) {
            String sql = s_GET_OUTLET_WITHOUT_COORDINATES_COUNT.replace("[outlets]", TextUtils.join(",", selectedOutlets));
            count = MainDbProvider.queryForInt(sql);
        }
        return count;
    }

    /**
     * nullif turns a 0 coordinate into NULL, and NULL plus anything is NULL. An outlet therefore
     * counts when it has no coordinates row or when either value is missing or zero; latitude 0
     * with longitude 30 counts.
     */
    private static final String s_GET_OUTLET_WITHOUT_COORDINATES_COUNT = "SELECT count(*) cnt FROM tblOutlets o " +
            "LEFT JOIN tblOutletCoordinates c ON c.Ol_id=o.Ol_id WHERE o.Ol_id IN([outlets]) AND nullif(c.Latitude,0)+nullif(c.Longitude,0) IS NULL";

    /**
     * Writes the given string as today's list unchanged; unlike saveSelectedOutlets it runs even
     * when the string is empty.
     */
    public static void saveNewOutletFromSaveVisit(String selectedIdOutlets) {
        saveSelectedIdOutlets(selectedIdOutlets);
    }

    /**
     * Reads preference -42 as a raw string, with no date check.
     */
    public static String getTodayOutletsId() {
        return MainDbProvider.queryForString("SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -42");
    }

    /**
     * Clears preference -42 to an empty string rather than deleting the row.
     */
    public static void cleanOutletsFromOtherDate() {
        String sql = "UPDATE tblPreferences SET PrefValue = '' WHERE Pref_Id = -42 ";
        MainDbProvider.execSQL(sql);
    }

    /**
     * Counts today's route outlets with the same merge as the list, optionally only visited ones.
     * It keeps outlets with Status 2, or with a Status other than 9 when an activity marked
     * UseForAnyOutletStatus is in both the outlet's and the user's activity templates.
     */
    public static int getTodaysItemCount(boolean onlyVisited) {
        // [addedOlIds] sits inside quotes in the route subquery, so ids are joined with "','"; ids
        // 5 and 7 become ('5','7').
        String sql = s_GET_TODAY_ROUT_COUNT.replace("[addedOlIds]", StringUtils.join(getAddedOutlets(), "','"));
        if (onlyVisited) {
            // The INNER JOIN keeps only outlets whose hasTodayVisit is true under the same visit
            // rules the route uses.
            sql += " INNER JOIN ( " + s_GET_TODAYS_ROUTE_VISITS + " ) v ON o.Ol_Id=v.Ol_Id AND hasTodayVisit ";
        }
        // The WHERE clause is appended last because the base string ends inside the FROM part and
        // the optional join must come before it.
        sql += " WHERE o.Status = 2 OR (o.Status<>9" +
                " AND EXISTS (SELECT 1 FROM tblActivities a INNER JOIN vwActivityTemplateDetailMM atdo" +
                " ON a.Activity_ID=atdo.Activity_ID AND atdo.AT_ID=o.AT_Id" +
                " INNER JOIN vwActivityTemplateDetailMM atdm ON a.Activity_ID=atdm.Activity_ID" +
                " AND atdm.AT_ID=(SELECT AT_ID FROM tblMobileModuleUser) WHERE a.UseForAnyOutletStatus<>0 ))";
        return (int) MainDbProvider.queryForLong(sql);
    }

    /**
     * Ids of outlets added for today that have no visit today yet
     */
    public static HashSet<Long> getAddedOutlets() {
        // group_concat with no matching rows still returns one row holding NULL, which the isEmpty
        // check turns into an empty set.
        HashSet<Long> result = new HashSet<>();
        try (Cursor c = MainDbProvider.query(s_GET_ADDED_OUTLETS_IDS)) {
            if (c != null && c.moveToFirst()) {
                String idsString = c.getString(0);
                if (!TextUtils.isEmpty(idsString)) {
                    String[] ids = TextUtils.split(idsString, ",");
                    for (String id : ids) {
                        // Long.parseLong throws NumberFormatException for any piece that is not a
                        // plain number.
                        result.add(Long.parseLong(id));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Collects outlets with a counted visit today plus today's joint-visit outlets and saves them
     * as the added list through saveSelectedOutlets. An empty result writes only when unvisited
     * added outlets still exist.
     */
    private static void updateAddedOutlets() {
        HashSet<Long> ids = new HashSet<>();
        try (Cursor cursor = MainDbProvider.query(s_GET_ADDED_VISITED_OUTLETS +
                "UNION ALL " + s_GET_ADDED_BY_SUPERVISOR)) {
            // UNION ALL can return an id twice; the HashSet keeps one copy.
            if (cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getLong(0));
                }
                while (cursor.moveToNext());
            }
        }
        saveSelectedOutlets(ids);
    }

    /**
     * Rebuilds the added list only when no preference row for today exists, so the first call of a
     * day seeds it from visits and joint visits and later calls leave it as it is. needUpdate is
     * true when today's row is found, and the rebuild runs only when it is false. A null cursor
     * after waiting also leads to a rebuild.
     */
    public static void updateIfNeedAddedOutlets() {
        boolean needUpdate = false;
        Cursor cursor = queryWithRetry(s_ADDED_VISITED_OUTLETS_EXISTING);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getCount() != 0) {
                needUpdate = true;
            }
            cursor.close();
        }
        if (!needUpdate) {
            updateAddedOutlets();
        }
    }

    /**
     * Merges today's stored added list with today's joint-visit outlets and writes the result
     * back. When no row for today exists, or its list has one character or less, nothing is
     * written.
     */
    public static void updateSupervisorAddedOutlets() {
        Cursor cursor = queryWithRetry(s_ADDED_VISITED_OUTLETS_EXISTING);
        String selectedIdsFromVisitPlan = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                selectedIdsFromVisitPlan = cursor.getString(0);
            }
            cursor.close();
        }

        if (selectedIdsFromVisitPlan.length() > 1) {
            // A trailing comma would leave an empty item inside IN ( ), so it is cut: '5,7,'
            // becomes '5,7'.
            if (selectedIdsFromVisitPlan.endsWith(",")) {
                selectedIdsFromVisitPlan = selectedIdsFromVisitPlan.substring(0, selectedIdsFromVisitPlan.length() - 1);
            }
            MainDbProvider.execSQL(s_UPDATE_ADDED_BY_SUPERVISOR.replace("[ol_ids]", selectedIdsFromVisitPlan));
        }
    }

    // Waits up to 5 seconds for the database to be opened
    private static Cursor queryWithRetry(String sql, Object... args) {
        // Each closed check sleeps 200 ms and adds 200 to waitTime. The loop continues while there
        // is no cursor and waitTime is at most 5000, so a database that never opens costs 26
        // sleeps (5200 ms) before null is returned.
        Cursor cursor = null;
        int waitTime = 0;
        do {
            if (MainDbProvider.isOpened()) {
                cursor = MainDbProvider.query(sql, args);
            } else {
                try {
                    Log.d("DatabaseClosedException waitTime: ", String.valueOf(waitTime));
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // The interrupt is only printed, and the waiting loop carries on.
                    e.printStackTrace();
                }
                waitTime += 200;
            }
        } while (cursor == null && waitTime <= 5000);
        return cursor;
    }

    /**
     * Adds to the given set the ids of routes whose calculated date or next date is today for the
     * user's org structure, and returns that same set, so existing entries stay. GROUP BY lists
     * each route once.
     */
    public static HashSet<Long> getAllTodayRoutesIds(HashSet<Long> routesIds) {
        String sql = "SELECT Route_Id FROM ( SELECT  rcd.Route_Id Route_Id" +
                " FROM tblRouteCalculetedDays rcd, (SELECT julianday(date('now','localtime')) CurrentDay) current" +
                " INNER JOIN tblMobileModuleUser u ON u.OrgStructureID = rcd.OrgStructureID [OUTLET_CONDITION] WHERE rcd.Date = current.CurrentDay OR rcd.NextDate = current.CurrentDay GROUP BY rcd.Route_Id)";
        // [OUTLET_CONDITION] is replaced by nothing, so no extra join condition is added.
        sql = sql.replace("[OUTLET_CONDITION]", "");

        try (Cursor c = MainDbProvider.query(sql)) {
            if (c.moveToFirst()) {
                do {
                    routesIds.add(c.getLong(0));
                } while (c.moveToNext());
            }
        }
        return routesIds;
    }

    /**
     * Each call builds a new command whose constructor already runs update, and update can write
     * today's added-outlets row.
     */
    public static DbOutletsCmd getOutlets(ListStateHolder state) {
        return new DbOutletsCmd(state);
    }

    /**
     * Builds the full SQL for the state and asks MainDbProvider to validate it. Building goes
     * through update, so this call can also seed today's added-outlets row.
     */
    public static boolean validateFilterQuery(ListStateHolder state) {
        return MainDbProvider.validateSql((new DbOutletsCmd(state)).getSqlCommand());
    }

    /**
     * Puts the ids into the save statement by plain text replacement and runs it, so the string
     * must be a comma-joined id list.
     */
    private static void saveSelectedIdOutlets(String selectedIdOutlets) {
        String selectedOutlets = s_SAVE_SELECTED_IDS.replace("[selectedIds]", selectedIdOutlets);
        MainDbProvider.execSQL(selectedOutlets);
    }

    /**
     * Holds the list SQL built for one ListStateHolder in the inherited mSqlCmd, and the filter
     * part in mSqlFilterExpression. Call update again after the state changes, then call getItems.
     */
    public static class DbOutletsCmd extends FilterSqlCommand {
        public DbOutletsCmd(ListStateHolder state) {
            update(state);
        }

        /**
         * Runs the last built mSqlCmd, so the rows reflect the state passed to the most recent
         * update.
         */
        public List<TodayOutletModel> getItems() {
            return TodayOutletDao.get().getTodayOutletList(mSqlCmd);
        }

        /**
         * Builds the WHERE fragment from the state, then fills every bracketed token of the list
         * query. The fragment follows WHERE 1, so each piece starts with AND.
         */
        public void update(ListStateHolder state) {
            final boolean marsMode = Preferences.getObj().B_MARS_MODE.get();
            // Build filter conditions from the list state
            StringBuilder sbWhere = new StringBuilder();
            // The territory id is a string and is quoted with sqlEscapeString, so 12 becomes '12'.
            if (!TextUtils.isEmpty(state.mTerritoryId)) {
                sbWhere.append(" AND EXISTS(SELECT 1 FROM tblOutletOwners oo WHERE oo.OL_Id=o.OL_Id AND oo.OrgStructureID=[territoryId])"
                        .replace("[territoryId]", DatabaseUtils.sqlEscapeString(state.mTerritoryId)));
            }

            if (state.mNetworkId != 0) // networkId==0 means "All"
                sbWhere.append(" AND o.Network_Id = ").append(state.mNetworkId);

            if (state.mSegmentId != 0) // segmentId==0 means "All"
                sbWhere.append(" AND EXISTS(SELECT 1 FROM tblOutletSegmentLinks osl, tblOutletSegments os ON os.SegmentId=osl.SegmentId WHERE osl.OL_Id=o.OL_Id AND osl.SegmentId = [segmentId])"
                        .replace("[segmentId]", Integer.toString(state.mSegmentId)));

            // In Mars mode subtypes are matched through tblOutletSubTypeLinks with EXISTS;
            // otherwise the outlet's own OLSubType_Id column is compared.
            if (state.mSubTypeId != 0)
                sbWhere.append((marsMode
                        ? " AND EXISTS ( SELECT 1 FROM tblOutletSubTypeLinks l WHERE o.OL_Id=l.OL_Id AND l.OLSubType_Id=[subTypeId])"
                        : " AND o.OLSubType_Id = [subTypeId]"
                ).replace("[subTypeId]", Integer.toString(state.mSubTypeId)));

            // A chosen subtype already fixes the type, so the type filter applies only when no
            // subtype is selected, and it reaches the type through the subtype.
            if (state.mSubTypeId == 0 && state.mTypeId != 0) // subTypeId==0 means "All"
                sbWhere.append((marsMode
                        ? " AND EXISTS(SELECT 1 FROM tblOutletSubTypeLinks l, tblOutletSubTypes ost ON l.OLSubType_Id=ost.OLSubType_Id WHERE o.OL_Id=l.OL_Id AND ost.OlType_Id=[typeId])"
                        : " AND EXISTS ( SELECT 1 FROM tblOutletSubTypes ost WHERE ost.OLSubType_Id = o.OLSubType_Id AND ost.OlType_Id = [typeId])"
                ).replace("[typeId]", Integer.toString(state.mTypeId)));

            // The custom and favorites filters are appended verbatim after a space, so each must
            // be a complete condition that starts with its own AND.
            if (!TextUtils.isEmpty(state.mCustomFilter))
                sbWhere.append(' ').append(state.mCustomFilter);

            if (!TextUtils.isEmpty(state.mFavoritesFilter))
                sbWhere.append(' ').append(state.mFavoritesFilter);

            // mLastSold is inserted unquoted inside IN(), so it must be a comma-separated list of
            // LastSoldOutletType ids.
            if (!TextUtils.isEmpty(state.mLastSold)) {
                String lastSoldFilter = (" AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso WHERE lso.OL_Id=[outletId] " +
                        "AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))")
                        .replace("[outletId]", "o.OL_Id")
                        .replace("[lastSoldTypes]", state.mLastSold);

                sbWhere.append(' ').append(lastSoldFilter);
            }

            mSqlFilterExpression = sbWhere;

            // No space is added before the search text, so it must begin with its own separator
            // and AND.
            if (!TextUtils.isEmpty(state.mSearchText))
                sbWhere.append(state.mSearchText);

            String sortOrder;
            // A custom sort goes before ss.Ol_Number in ORDER BY, hence the trailing comma. An
            // empty sort keeps the default order and enables the visited-on-top clause.
            if (TextUtils.isEmpty(state.mSortString)) {
                sortOrder = "";
            } else {
                sortOrder = state.mSortString + ", ";
            }

            final String sGetOutletsListQuery = sOUTLETS_LIST_QUERY;
            // Seeds today's added-outlets row if it is missing, so getAddedOutlets on the next
            // line reads the current list.
            DbTodayRoute.updateIfNeedAddedOutlets();
            // The same added ids feed the route subquery inside the list query.
            String addedOlIds = StringUtils.join(getAddedOutlets(), "','");
            final String lastSoldExpression;
            final String lastSoldQuery;
            // With goods selection on, LastSold packs each last-sold color into two bits at shift
            // (ColorID-1)*2. Each pair holds 1 when the focus list has UseColorOfCountry 0, and 2
            // otherwise; ColorID 3 with UseColorOfCountry 0 adds 1<<4 = 16. A focus list limited
            // to user types counts only when one of the user's types matches.
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                lastSoldExpression = "ifnull(ls.ColorIDBits, 0)";
                lastSoldQuery = " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits " +
                        "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id " +
                        "LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, " +
                        "tblFocusListsUserTypes ft WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id " +
                        "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) " +
                        "GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ".replace("[tblOutletsAlias]", "o");
            } else {
                // Without goods selection LastSold is the constant 0 and the join token becomes
                // empty.
                lastSoldExpression = "0";
                // Next, Mars mode adds a PSS report column per outlet. Each entry holds a trend of
                // -1, 0 or 1 from comparing the last and previous fact, then the KPI name, the
                // last fact and the visit date. Outside Mars mode both report tokens are removed.
                // The visited-on-top ordering applies only when no custom sort is set and
                // ShowVisitedPointsAtTheTopOfTodayRouteList is 1.
                lastSoldQuery = null;
            }

            // Build SQL string and fill last known location
            mSqlCmd = CoordinatesUtils.fillLastKnownLocation(
                    sGetOutletsListQuery
                            .replace("[reportSelection]", marsMode ? ", pss_report.PssReport" : "")
                            .replace("[pssReportJoin]",
                                    marsMode ? "LEFT JOIN (SELECT lastVisit.Bigint1 OL_ID, group_concat(ifnull(-1*(lastFact.Fact < prevFact.Fact) + (lastFact.Fact > prevFact.Fact), 0) || '/' " +
                                            "|| pskpis.Name || '/' || lastFact.Fact || '/' || strftime('%d.%m.%Y', lastVisit.Date1) ,';') PssReport " +
                                            "FROM (SELECT DISTINCT Bigint2, Bigint1, OrgStructureID, Report_Id, Date1 FROM tblMobileReportsD WHERE Bigint4 = 0) lastVisit " +
                                            "LEFT JOIN (SELECT DISTINCT Bigint2, Bigint1, OrgStructureID, Report_Id " +
                                            "FROM tblMobileReportsD " +
                                            "WHERE Bigint4 = 1) prevVisit ON lastVisit.OrgStructureID = prevVisit.OrgStructureID AND " +
                                            "lastVisit.Report_Id = prevVisit.Report_Id AND lastVisit.Bigint1 = prevVisit.Bigint1 " +
                                            "LEFT JOIN tblPSKPIExecutionFact lastFact ON lastFact.OlCard_id = lastVisit.Bigint2 " +
                                            "LEFT JOIN tblPSKPIExecutionFact prevFact ON lastFact.KpiId=prevFact.KpiId  AND prevFact.OlCard_id = prevVisit.Bigint2 " +
                                            "LEFT JOIN tblPSKPI pskpis ON pskpis.KpiId = lastFact.KpiId " +
                                            "LEFT JOIN tblPSIndicators indicators on indicators.KpiId = pskpis.KpiId " +
                                            "WHERE lastVisit.Report_Id = 29 AND julianday('now', 'localtime', 'start of day') BETWEEN julianday(indicators.StartDate, 'start of day') " +
                                            "AND julianday(ifnull(indicators.EndDate, 'now'), 'start of day') AND pskpis.ActivityType IN(SELECT ActivityType From tblActivityTypes) " +
                                            "GROUP BY lastVisit.Bigint1) pss_report ON o.OL_Id = pss_report.Ol_Id"
                                    : "")
                            .replace("[$$filter$$]", sbWhere.toString())
                            .replace("[fakeLatitude]", String.valueOf(85))
                            .replace("[fakeLongitude]", String.valueOf(-15))
                            .replace("[external_sort_order_by_visit_time]", TextUtils.isEmpty(sortOrder)
                                    ? "CASE WHEN WasVisitedToday AND EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='ShowVisitedPointsAtTheTopOfTodayRouteList' AND Value=1) THEN WasVisitedToday ELSE NULL END DESC," : "")
                            .replace("[sortOrder]", sortOrder)
                            .replace("[lastSoldExpression]", lastSoldExpression)
                            .replace("[lastSoldQuery]", lastSoldQuery != null ? lastSoldQuery : "")
                            .replace("[addedOlIds]", addedOlIds)
            );
        }
    }
}
