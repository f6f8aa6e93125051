/*
 * Builds SQLite query text for routes by filling bracketed placeholder tokens in template strings
 * with String.replace, then runs the result through RoutesDao, FiltersDao or MainDbProvider. The
 * main list template unions three row sets: real routes with today's visit data, a route row with
 * id -1 counting outlets reachable through ownership or preferences, and a row with id -2 counting
 * outlets not linked to any route with status 2. DbRouteListCmd gathers optional filter pieces
 * into one expression, puts it into every [FILTER] slot, and keeps the finished SQL for getItems
 * and validateSql. Static helpers build a single-route query, today's route id, the day-of-visit
 * subquery and the org-structure filter list.
 */
package com.solroren.sw.SWE.directory.route.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.directory.route.RouteListModel;
import com.solroren.dbProviders.mainDb.SWE.directory.route.RouteShortModel;
import com.solroren.dbProviders.mainDb.SWE.directory.route.RoutesDao;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.routes.ListRoutesFilterHolder;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class DbRoute {

    /**
     * Column names as they come out of the route list query; Name is the alias given to
     * tblRoutes.RouteName.
     */
    public static final String ROUTE_ID = "Route_Id";
    public static final String ROUTE_NAME = "Name";
    public static final String IS_ROUTE_ORDERED = "IsOrdered";

    /**
     * Yields routes of the user's org structure whose calculated Date or NextDate equals today's
     * julian day, grouped so each route appears once. [OUTLET_CONDITION] sits between the joins
     * and WHERE, so whatever replaces it must be a JOIN clause or empty.
     */
    public static final String SQL_TODAYS_ROUTE_ID = "SELECT Route_Id FROM ( "
            + "SELECT  rcd.Route_Id Route_Id FROM tblRouteCalculetedDays rcd, (SELECT julianday(date('now','localtime')) CurrentDay) current "
            + "INNER JOIN tblMobileModuleUser u ON u.OrgStructureID = rcd.OrgStructureID "
            + "[OUTLET_CONDITION] "
            + "WHERE rcd.Date = current.CurrentDay OR rcd.NextDate = current.CurrentDay GROUP BY rcd.Route_Id)";

    /**
     * Wrapped in parentheses so SQL_BASE can use it as the FROM source. [OUTLET_STATUS] and
     * [FILTER] sit inside each OutletsCount subquery and reference the outlet alias o, so filters
     * change only the counts; rows drop out later through the outer OutletsCount<>0 condition.
     * SortOrder 0, 2 and 3 put real routes first, then -2, then -1. [SHOW_ALL_ROUTES] becomes "1"
     * when not showing all routes, which always admits the -1 row; with "0" that row needs
     * preference 324 or 415 to match.
     */
    private static final String SQL_ROUTE_LIST =
            "( WITH orgScope AS (SELECT OrgStructureId FROM tblMobileModuleUser UNION SELECT sl.OrgStructureId FROM tblMobileModuleUser m, tblStaffOrganizationalStructureLinks sm, tblStaffOrganizationalStructureLinks sl WHERE m.OrgStructureId=sm.OrgStructureId AND sm.IsMain AND date('now','localtime') between date(sm.StartDate) AND date(ifnull(sm.EndDate,julianday('now','localtime'))) AND sm.Staff_id=sl.Staff_id AND date('now','localtime') between date(sl.StartDate) AND date(ifnull(sl.EndDate,julianday('now','localtime')))) "
            + "SELECT (r.Route_Id)Route_Id,r.RouteName Name,r.IsOrdered,r.Status, "
            + "( SELECT COUNT(o.Ol_Id) "
            + "FROM tblOutlets o "
            + "INNER JOIN tblOutletRoutes tor ON o.Ol_Id = tor.OL_Id "
            + "WHERE r.Route_Id = tor.Route_Id AND tor.Status = 2 "
            + "[OUTLET_STATUS] "
            + "[FILTER] "
            + ") OutletsCount, "
            + "0 AS SortOrder, 3 AS Priority, rcd.isCurrentDay, rcd.DateOfVisit "
            + "FROM tblRoutes r "
            + "LEFT JOIN ( " + getDayOfVisitQuery() + ") rcd ON r.Route_Id = rcd.Route_Id "
            + "LEFT JOIN (SELECT CAST (replace(strftime('%w', 'now', 'localtime'),'0','7') as integer) Day, (CAST((strftime('%W', 'now', 'localtime') - strftime('%W','now','localtime', 'start of month')) as integer)+1) Week, CAST (strftime('%W', 'now', 'localtime') AS integer) WeekOfYear, CAST (strftime('%W', 'now', 'localtime', '+1 year','start of year', '-1 day') as integer) YearWeekCount, CAST (strftime('%Y', 'now', 'localtime') AS integer) Year, CAST (( SELECT julianday('now', 'start of day')-julianday(rp.ReportPeriodDateFrom, 'start of day') FROM tblReportPeriods rp WHERE julianday('now', 'start of day') BETWEEN julianday(rp.ReportPeriodDateFrom, 'start of day') AND julianday(rp.ReportPeriodDateTo, 'start of day') LIMIT 1 ) AS integer) MarsCurrentDayOfPeriod, 31 MarsDayCycleBegin, (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 415) IsMars ) CurrenData "

            + "WHERE (r.Route_Id>-1)"
            + "GROUP BY r.Route_Id "
            + "UNION ALL "
            + "SELECT r.Route_Id,r.RouteName,r.IsOrdered,r.Status,(SELECT COUNT(o.Ol_Id) "
            + "FROM tblOutlets o "
            + "WHERE (EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=480 AND PrefValue='1') OR NOT EXISTS(SELECT 1 FROM tblStaff) OR o.Ol_ID IN(SELECT ol_id FROM tblOutletOwners WHERE OrgStructureId IN(SELECT OrgStructureId FROM orgScope) UNION ALL SELECT oc.Ol_id FROM tblOutlets oc, tblOutlets op WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=617 AND PrefValue='1') AND oc.OLDistributionCentre=op.Ol_id AND oc.DC_Allow=1 AND op.DC_Allow=2 AND op.OrgStructureId IN(SELECT OrgStructureId FROM orgScope) AND oc.OrgStructureId NOT IN(SELECT OrgStructureId FROM orgScope))) "
            + "[OUTLET_STATUS] "
            + "[FILTER] "
            + ") OutletsCount, 3 AS SortOrder, 1 AS Priority ,0 isCurrentDay, '' DateOfVisit "
            + "FROM tblRoutes r "
            + "WHERE r.Route_Id=-1 "
            + "AND ([SHOW_ALL_ROUTES] OR EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=324 AND PrefValue=1) OR EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_Id = 415 AND PrefValue = 0)) "
            + "UNION ALL SELECT r.Route_Id,r.RouteName,r.IsOrdered,r.Status,(SELECT COUNT(o.Ol_Id) "
            + "FROM tblOutlets o "
            + "WHERE (EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=480 AND PrefValue='1') OR NOT EXISTS(SELECT 1 FROM tblStaff) OR o.Ol_ID IN(SELECT ol_id FROM tblOutletOwners WHERE OrgStructureId IN(SELECT OrgStructureId FROM orgScope) UNION ALL SELECT oc.Ol_id FROM tblOutlets oc, tblOutlets op WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=617 AND PrefValue='1') AND oc.OLDistributionCentre=op.Ol_id AND oc.DC_Allow=1 AND op.DC_Allow=2 AND op.OrgStructureId IN(SELECT OrgStructureId FROM orgScope) AND oc.OrgStructureId NOT IN(SELECT OrgStructureId FROM orgScope)))"
            + "AND NOT EXISTS(SELECT 1 FROM tblOutletRoutes tor WHERE tor.Ol_Id=o.Ol_Id AND tor.Status=2) "
            + "[OUTLET_STATUS] "
            + "[FILTER] "
            + ") OutletsCount,2 AS SortOrder, 2 AS Priority ,0 isCurrentDay, '' DateOfVisit "
            + "FROM tblRoutes r "
            + "WHERE r.Route_Id=-2) ";

    /**
     * Extends the route list with today's order totals: per route it counts order numbers and sums
     * OlOrderAmount plus VAT_Sum from cards and orders with Edit=0 dated today. [ROUTE_ID] is
     * substituted in several places; when it is -1 the orders are grouped under -1 instead of
     * their own routes. When preference 110 is set non-zero, only cards whose sync status counts
     * as not synced are included.
     */
    private static final String SQL_ROUTE_ITEM =
            "(SELECT * FROM " + SQL_ROUTE_LIST
            + " a "
            + "LEFT JOIN (SELECT Ol_Id, CASE WHEN [ROUTE_ID]=-1 THEN -1 ELSE Route_Id END AS Route_Id,COUNT(OrderNo) OrderCount, SUM(SumOrders) SumOrders, ([ROUTE_ID]) RealRoute FROM "
            + "(SELECT DISTINCT ch.Ol_Id,(CASE WHEN [ROUTE_ID]=-1 OR (SELECT 1 FROM tblPreferences WHERE Pref_Id=-302 AND PrefValue=0) IS NULL THEN ch.Route_Id ELSE olr.Route_Id END) Route_Id, OrderNo, (oh.OlOrderAmount+oh.VAT_Sum) SumOrders "
            + "FROM tblOutletOrderH oh, tblOutletCardH ch, tblOutletRoutes olr "
            + "WHERE oh.OlCard_Id=ch.OlCard_Id "
            + "AND ch.Edit=0 "
            + "AND oh.Edit = 0  "
            + "AND ch.Ol_Id=olr.Ol_Id "
            + "AND ((SELECT 1 FROM tblPreferences WHERE Pref_Id=110 AND PrefValue<>0) IS NULL OR " + SyncStatusFlag.qryIsNotSynced("ch.SyncStatus") + ") "
            + "AND DATE(OlCardDate)=DATE(julianday('now','localtime')))"
            + "GROUP BY CASE WHEN (RealRoute=-1 OR (SELECT 1 FROM tblPreferences WHERE Pref_Id=-302 AND PrefValue=0) IS NULL) THEN RealRoute ELSE Route_Id END) "
            + "orderInfo ON (CASE WHEN (RealRoute=-1 OR (SELECT 1 FROM tblPreferences WHERE Pref_Id=-302 AND PrefValue=0) IS NULL) THEN RealRoute ELSE (a.Route_Id=orderInfo.Route_Id) END))";

    /**
     * Ends with "our.OL_Id = " so the caller appends the outlet id as a bare number.
     */
    private static final String SQL_OUTLET_CONDITION = "INNER JOIN tblOutletRoutes our ON our.Route_Id = rcd.Route_Id AND our.OL_Id = ";
    /**
     * [TABLE] receives a parenthesized subquery, [WHERE] a condition and [SORT_ORDER] an ORDER BY
     * list.
     */
    private static final String SQL_BASE = "SELECT * FROM [TABLE] WHERE [WHERE] ORDER BY [SORT_ORDER] ";
    /**
     * Per route, takes the earliest Date and NextDate among status 2 rows that are today or later,
     * or whose Date..NextDate span covers today. isCurrentDay is 1 when either equals today;
     * DateOfVisit is Date when not yet past, otherwise NextDate, formatted as yyyy-mm-dd.
     * [currentDay] is filled by getDayOfVisitQuery.
     */
    private static final String SQL_DAY_OF_VISIT = "SELECT route.Route_Id "
            + ", (CASE WHEN route.NextDate = route.CurrentDay OR route.Date = route.CurrentDay THEN 1 ELSE 0 END) isCurrentDay, "
            + "(CASE WHEN route.Date >= route.CurrentDay THEN strftime('%Y-%m-%d',route.Date) ELSE strftime('%Y-%m-%d',route.NextDate) END) DateOfVisit, "
            + "(CASE WHEN route.Date >= route.CurrentDay THEN route.Date ELSE route.NextDate END) julianDateOfVisit "
            + "FROM ( "
            + "SELECT rcd.Route_Id Route_Id, min(rcd.Date) Date, min(rcd.NextDate) NextDate, min(current.CurrentDay) CurrentDay "
            + "FROM tblRouteCalculetedDays rcd, (SELECT julianday([currentDay]) CurrentDay) current "
            + "INNER JOIN tblMobileModuleUser u ON u.OrgStructureID = rcd.OrgStructureID "
            + "WHERE rcd.Status = 2 AND (rcd.Date >= current.CurrentDay OR (rcd.Date <= current.CurrentDay AND rcd.NextDate >= current.CurrentDay)) "
            + "GROUP BY rcd.Route_Id) route ";
    /**
     * Lists units at the deepest Level, aliasing columns to FilterIntId, FilterValue and
     * FilterStringId; FilterIntId is fixed at 0, so the id travels as FilterStringId.
     */
    private static final String SQL_ORGSTRUCTURE_NAMES = "SELECT 0 FilterIntId, "
            + "Name FilterValue, OrgStructureID FilterStringId "
            + "FROM tblOrganizationalStructure "
            + "WHERE Level = ( SELECT max(Level) FROM tblOrganizationalStructure ) "
            + "ORDER BY Name COLLATE LOCALIZED ";

    /**
     * Starts with AND so it can be appended after other conditions inside an outlet count. Gathers
     * outlet ids from install, deinstall and movement requests and repairs in status 40 or 42,
     * then keeps status 42 for users flagged by the first user-type name and status 40 for users
     * with only the second; a user with neither flag matches no outlet.
     */
    public static final String SQL_OUTLETS_WITH_REQUESTS_FILTER = " AND o.OL_Id IN (SELECT DISTINCT r.Ol_id FROM "
            + "(SELECT Ol_id, RequestStatus Status FROM tblPOSRequestForInstall WHERE RequestStatus IN(40,42) UNION ALL "
            + "SELECT Ol_id, RequestStatus FROM tblPOSRequestForDeinstall WHERE RequestStatus IN(40,42) UNION ALL "
            + "SELECT Ol_IdFrom, RequestStatus FROM tblPOSRequestForMovement WHERE RequestStatus IN(40,42) UNION ALL "
            + "SELECT Ol_id, Status FROM tblPOSRepairs WHERE Status=42 OR (Status=40 AND IsGuarantee=0) ) r, "
            + " (SELECT max(ut.UserType_ShortName='BAT_TMR') userIsTMR, max(ut.UserType_ShortName='BAT_TECH') userIsTECH "
            + "FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ot, tblUserTypes ut "
            + "WHERE u.OrgStructureID=ot.OrgStructureID AND ot.UserType_id=ut.UserType_id ) u "
            + "WHERE (u.userIsTMR AND r.Status=42) OR (NOT u.userIsTMR AND u.userIsTECH AND r.Status=40) ) ";

    private DbRoute() {
    }

    /**
     * Passes no sort, status or custom filter, so only the empty responsible filter " " reaches
     * [FILTER].
     */
    public static DbRouteListCmd createRouteList(boolean show_All_Routes) {
        return new DbRouteListCmd(show_All_Routes, null, null, null);
    }

    /**
     * Copies the holder's fields into the command; filterHolder is dereferenced, so it must not be
     * null.
     */
    public static DbRouteListCmd createRouteList(boolean show_All_Routes, String sort, String statusCondition, ListRoutesFilterHolder filterHolder) {
        return new DbRouteListCmd(show_All_Routes, sort, statusCondition, filterHolder.mCustomFilter, filterHolder.mFavoritesFilter, filterHolder.mLastSoldFilter,
                filterHolder.mResponsibleFilter, filterHolder.mOutletsWithRequestsFilter);
    }

    /**
     * Outlet status and filter are blanked, so counts are unfiltered, and the WHERE tests only the
     * id, so a route is returned even with zero outlets or another status. For routeId 5 the
     * condition becomes " Route_Id = 5 " and [ROUTE_ID] becomes 5.
     */
    public static RouteShortModel getRoute(long routeId, boolean show_All_Routes) {
        return RoutesDao.get().getRouteShortModel(SQL_BASE
                .replace("[TABLE]", SQL_ROUTE_ITEM
                        .replace("[ROUTE_ID]", String.valueOf(routeId))
                        .replace("[SHOW_ALL_ROUTES]", show_All_Routes ? "0" : "1")
                        .replace("[OUTLET_STATUS]", " ")
                        .replace("[FILTER]", " "))
                .replace("[WHERE]", String.format(" Route_Id = %d ", routeId))
                .replace("[SORT_ORDER]", " Name ASC "));
    }

    /**
     * Zero selects the current local date in the overload below.
     */
    public static String getDayOfVisitQuery() {
        return getDayOfVisitQuery(0);
    }

    /**
     * A non-zero value is written with Double.toString into date(...), which SQLite reads as a
     * julian day number, e.g. 2460000.5 gives "date(2460000.5)". Zero is reserved for today and
     * cannot request a real date.
     */
    public static String getDayOfVisitQuery(double mainDate) {
        return SQL_DAY_OF_VISIT.replace("[currentDay]", mainDate == 0 ? "date('now', 'localtime')" : "date(" + Double.toString(mainDate) + ")");
    }

    /**
     * The outlet placeholder is emptied, so any route of the user's org structure scheduled for
     * today qualifies.
     */
    public static long getTodayRouteId() {
        String withoutConditions = SQL_TODAYS_ROUTE_ID.replace("[OUTLET_CONDITION]", "");
        return MainDbProvider.queryForLong(-3, withoutConditions);
    }

    /**
     * Appending the id to the join keeps only routes linked to that outlet, e.g. outletId 42 ends
     * the join with "our.OL_Id = 42".
     */
    public static long getTodayRouteIdForOutlet(long outletId) {
        String withOutletIdCondition = SQL_TODAYS_ROUTE_ID.replace("[OUTLET_CONDITION]", SQL_OUTLET_CONDITION + outletId);
        return MainDbProvider.queryForLong(-3, withOutletIdCondition);
    }

    /**
     * Splices the filter text into the full list SQL as the custom filter and lets MainDbProvider
     * check the resulting statement.
     */
    public static boolean validateFilterQuery(boolean show_All_Routes, String filter) {
        DbRouteListCmd cmd = new DbRouteListCmd(show_All_Routes, null, null, filter);
        return cmd.validateSql();
    }

    /**
     * Each row from SQL_ORGSTRUCTURE_NAMES is mapped into a ListItemValueModel.
     */
    public static List<ListItemValueModel> getOrgStructureNames() {
        FiltersDao dao = FiltersDao.get();
        return dao.getListItemValueModels(SQL_ORGSTRUCTURE_NAMES)
                .asList(entity -> new ListItemValueModel(entity));
    }

    /**
     * Builds a quoted IN list from the selected string ids. With ids A and B the builder holds
     * "(,'A','B'", gets ") " appended, and replaceFirst drops the leading comma, giving " AND
     * o.OrgStructureId IN ('A','B') ". Null or no selection returns " ", which is harmless to
     * append.
     */
    public static String getResponsibleFilter(MultiSelectValue filter) {
        String result = " ";
        if (filter != null && filter.getSelectedSize() != 0) {
            StringBuilder sb = new StringBuilder("(");
            for (ListItemValueModel item : filter.getSelected()) {
                sb.append(",'").append(item.filterStringId).append("'");
            }
            result = " AND o.OrgStructureId IN " + sb.append(") ").toString().replaceFirst(",", "");
        }
        return result;
    }

    /**
     * Holds SQL built by update; calling update again rebuilds both fields from the new arguments.
     */
    @SuppressWarnings("all")
    public static class DbRouteListCmd {

        /**
         * Complete query last built by update, used by getItems, validateSql and getSql.
         */
        private String mSqlCmd;
        /**
         * Combined filter text from the last update, before it is spliced into the query.
         */
        private StringBuilder mSqlFilterExpression;

        private DbRouteListCmd(boolean show_All_Routes, String sort, String statusCondition, String filter, String favoritesFilter, String lastSoldFilter, MultiSelectValue responsibleFilter, boolean outletsWithRequestFilter) {
            update(show_All_Routes, sort, statusCondition, filter, favoritesFilter, lastSoldFilter, responsibleFilter, outletsWithRequestFilter);
        }

        private DbRouteListCmd(boolean show_All_Routes, String sort, String statusCondition, String filter) {
            update(show_All_Routes, sort, statusCondition, filter);
        }

        public List<RouteListModel> getItems() {
            return RoutesDao.get().getRouteListModels(mSqlCmd);
        }

        public boolean validateSql() {
            return MainDbProvider.validateSql(mSqlCmd);
        }

        public String getSql() {
            return mSqlCmd;
        }

        public String getFilter() {
            return mSqlFilterExpression.toString();
        }

        /**
         * Clears favorites, last-sold, responsible and request filters by passing null and false.
         */
        public void update(boolean show_All_Routes, String sort, String statusCondition, String filter) {
            update(show_All_Routes, sort, statusCondition, filter, null, null, null, false);
        }

        /**
         * Pieces are joined in a fixed order: custom filter, favorites, last sold, responsible,
         * requests, status condition. They are concatenated as given, so each piece after the
         * first must carry its own leading AND.
         */
        public void update(boolean show_All_Routes, String sort, String statusCondition, String filter, String favoritesFilter, String lastSoldFilter, MultiSelectValue responsibleFilter, boolean outletsWithRequestFilter) {
            StringBuilder filterData = new StringBuilder();
            // The field is set to the same builder before it is filled, so getFilter sees
            // everything appended below.
            mSqlFilterExpression = filterData;
            if (!TextUtils.isEmpty(filter)) {
                filterData.append(filter);
            }
            if (!TextUtils.isEmpty(favoritesFilter)) {
                filterData.append(" ").append(favoritesFilter);
            }
            if (!TextUtils.isEmpty(lastSoldFilter)) {
                // lastSoldFilter is placed raw into IN(...), so it must be a comma-separated id
                // list, e.g. "1,3" gives "IN(1,3)"; the outlet reference becomes o.OL_Id.
                String lastSold = " AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso "
                        + "WHERE lso.OL_Id=[outletId] "
                        + "AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))";
                lastSold = lastSold.replace("[outletId]", "o.OL_Id");
                lastSold = lastSold.replace("[lastSoldTypes]", lastSoldFilter);
                filterData.append(" ").append(lastSold);
            }
            // Always appended; contributes " " when nothing is selected.
            filterData.append(getResponsibleFilter(responsibleFilter));
            if (outletsWithRequestFilter) {
                filterData.append(SQL_OUTLETS_WITH_REQUESTS_FILTER);
            }
            if (!TextUtils.isEmpty(statusCondition)) {
                filterData.append(statusCondition);
            }

            // With show_All_Routes, outlets are counted with any status except 9 when some non-svm
            // activity has UseForAnyOutletStatus set, otherwise only status 2. The same filter
            // text fills all three [FILTER] slots. The outer WHERE keeps rows with a non-zero
            // count and route Status 2. A custom sort is placed ahead of the defaults, e.g. "Name
            // DESC" gives " Name DESC, SortOrder, Name ".
            mSqlCmd = SQL_BASE
                    .replace("[TABLE]", SQL_ROUTE_LIST
                            .replace("[SHOW_ALL_ROUTES]", show_All_Routes ? "0" : "1")
                            .replace("[OUTLET_STATUS]", show_All_Routes
                                    ? " AND (((SELECT sum(UseForAnyOutletStatus)>0 FROM tblActivities WHERE Name NOT LIKE 'svm%') AND o.Status <>9) OR ((SELECT sum(UseForAnyOutletStatus)==0 FROM tblActivities WHERE Name NOT LIKE 'svm%') AND o.Status == 2)) "
                                    : " ")
                            .replace("[FILTER]", TextUtils.isEmpty(filterData) ? " " : filterData))
                    .replace("[WHERE]", " OutletsCount<>0 AND Status=2 ")
                    .replace("[SORT_ORDER]", TextUtils.isEmpty(sort)
                            ? " SortOrder, Name "
                            : String.format(" %s, SortOrder, Name ", sort));
        }
    }
}
