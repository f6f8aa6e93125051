/*
 * Builds daily-plan SQL by replacing bracketed placeholders in string templates, and runs it
 * through MainDbProvider and the DAOs. The list command classes keep their built SQL in mSqlCmd.
 * The update methods rebuild that SQL in place, and getItems runs whatever it holds at that
 * moment. Edits go first into the working table tblDailyPlanForMerchandiser_E through
 * registerDailyPlan. save then copies those rows into tblDailyPlanForMerchandiser and empties the
 * working table, while cancel only empties it. So edits are registered first and end with either
 * save or cancel.
 */
package com.solroren.sw.SWE.directory.daily_plans.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.directory.daily_plans.DailyPlanDao;
import com.solroren.dbProviders.mainDb.SWE.directory.daily_plans.DailyPlanModel;
import com.solroren.dbProviders.mainDb.SWE.directory.daily_plans.DailyPlansTypesDao;
import com.solroren.dbProviders.mainDb.SWE.directory.daily_plans.DailyPlansTypesModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.Calendar;
import java.util.List;

public class DbDailyPlans {

    /**
     * getTypeNameByKey puts the integer key in place of [key] as bare text, so no quoting is
     * needed.
     */
    private static final String s_GET_TYPE_NAME_BY_KEY = "SELECT LValue FROM tblGlobalLookup gl " +
            "WHERE gl.TableName='tblDailyPlanForMerchandiser' " +
            "AND gl.FieldName='PlanType' " +
            "AND LKey=[key]";
    private static final String s_GET_DAILY_PLANS_TYPES = "SELECT LKey TypeKey, LValue TypeName FROM tblGlobalLookup gl " +
            "WHERE gl.TableName='tblDailyPlanForMerchandiser' " +
            "AND gl.FieldName='PlanType'";
    /**
     * SO pads OL_Number to 5 digits and Ol_id to 20, so text order follows route number and then
     * id. For example, OL_Number 7 and Ol_id 123 give "00007" followed by 17 zeros and "123". The
     * LEFT JOIN keeps outlets that have no plan on the date: PlanDate falls back to the requested
     * date and SalesVolume is null. [searchSelection] comes right after the WHERE terms, so a
     * non-empty condition must start with a connector such as AND.
     */
    private static final String sMAIN_LIST_DATA_QUERY_ROUTES =
            "SELECT o.OL_id Object_Id, " +
                    "o.OLName Name, " +
                    "o.OLTradingName OLTradingName, " +
                    "substr('00000'||ors.OL_Number, -5, 5)||substr('00000000000000000000'||o.Ol_id, -20, 20) SO, " +
                    "dpm.SalesVolume SalesVolume, " +
                    "0 PlanType, " +
                    "ifnull(dpm.PlanDate,[planDate]) PlanDate, " +
                    "dpm.Status Status " +
                    "FROM tblOutlets o " +
                    "INNER JOIN tblOutletRoutes ors " +
                    "ON o.Ol_id = ors.Ol_id " +
                    "LEFT JOIN vwDailyPlanForMerchandiser_39 dpm " +
                    "ON dpm.Object_id = o.Ol_id " +
                    "AND dpm.PlanDate = [planDate] " +
                    "WHERE o.Status = 2 " +
                    "AND ors.route_id = [routeId] " +
                    "[searchSelection] " +
                    "ORDER BY [sortOrder]";

    /**
     * Active outlets with no active route link. Their sort key is the trading name or the name,
     * following the outlet-name preference.
     */
    private static final String sMAIN_LIST_DATA_QUERY_ROUTES_OTHER =
            "SELECT o.OL_id Object_Id, " +
                    "o.OLName Name, " +
                    "o.OLTradingName OLTradingName, " +
                    "[sortColumn] SO, " +
                    "dpm.SalesVolume SalesVolume, " +
                    "0 PlanType, " +
                    "ifnull(dpm.PlanDate,[planDate]) PlanDate, " +
                    "dpm.Status Status " +
                    "FROM tblOutlets o " +
                    "LEFT JOIN vwDailyPlanForMerchandiser_39 dpm " +
                    "ON dpm.Object_id = o.Ol_id " +
                    "AND dpm.PlanDate = [planDate] " +
                    "WHERE o.Status = 2 " +
                    "AND NOT EXISTS (SELECT 1 FROM tblOutletRoutes ors1 WHERE ors1.Ol_id=o.Ol_id AND ors1.Status = 2) " +
                    "[searchSelection] " +
                    "ORDER BY [sortOrder]";
    /**
     * Here [upl_condition] supplies the WHERE clause, and [sortOrder] holds the whole ORDER BY
     * clause or nothing. This query also selects Merch_Id and has PlanType fixed at 1, while the
     * outlet queries have 0.
     */
    private static final String sMAIN_LIST_DATA_QUERY_UPL =
            "SELECT -1 OL_id, " +
                    "'' OLTradingName, " +
                    "pc.HLCode Object_Id, " +
                    "pc.ProductCombineShortName Name, " +
                    "dpm.SalesVolume SalesVolume, " +
                    "dpm.Merch_Id Merch_Id, " +
                    "1 PlanType, " +
                    "ifnull(dpm.PlanDate,[planDate]) PlanDate, " +
                    "dpm.Status Status " +
                    "FROM tblUplPropertiesByItem upi " +
                    "INNER JOIN tblProductCombine pc " +
                    "ON pc.HLCode = upi.Item_id " +
                    "LEFT JOIN vwDailyPlanForMerchandiser_39 dpm " +
                    "ON dpm.Object_id = pc.HLCode " +
                    "AND dpm.PlanDate = [planDate] " +
                    "[upl_condition] " +
                    "[searchSelection] " +
                    "[sortOrder] ";
    /**
     * The search columns offered for these lists are limited to Name.
     */
    private static final String[] SEARCH_PROJECTION = new String[]{
            "Name"
    };
    /**
     * Order matters: the REPLACE copies working rows into the main table before the DELETE clears
     * them. Swapping the two would discard the edits.
     */
    private static final String[] sSAVE_WORKING_SET_QUERIES = {
            "REPLACE INTO tblDailyPlanForMerchandiser (" +
                    "Merch_Id, " +
                    "PlanType, " +
                    "Object_Id, " +
                    "PlanDate, " +
                    "SalesVolume, " +
                    "Status, " +
                    "SyncStatus) " +
                    "SELECT Merch_Id, " +
                    "PlanType, " +
                    "Object_Id, " +
                    "PlanDate, " +
                    "SalesVolume, " +
                    "Status, " +
                    "SyncStatus " +
                    "FROM tblDailyPlanForMerchandiser_E",
            "DELETE FROM tblDailyPlanForMerchandiser_E"
    };
    /**
     * The first statement deletes working rows for any user listed in tblMobileModuleUser with the
     * same plan type, object and date. The second inserts the new row with Status 2 and SyncStatus
     * 1, and stores the date as julianday(date, 'start of day').
     */
    private static String[] sSET_ITEM_DAILY_PLANS_QUERYs = {
            "DELETE FROM tblDailyPlanForMerchandiser_E WHERE " +
                    "Merch_Id IN (SELECT Merch_id FROM tblMobileModuleUser) AND " +
                    "PlanType=[PlanType] AND " +
                    "Object_Id='[Object_Id]' AND " +
                    "PlanDate=[PlanDate]",
            "INSERT INTO tblDailyPlanForMerchandiser_E (" +
                    "Merch_Id, " +
                    "PlanType, " +
                    "Object_Id, " +
                    "PlanDate, " +
                    "SalesVolume, " +
                    "Status, " +
                    "SyncStatus) VALUES (" +
                    "(SELECT Merch_id FROM tblMobileModuleUser), " +
                    "[PlanType], " +
                    "'[Object_Id]', " +
                    "julianday([PlanDate],'start of day'), " +
                    "[SalesVolume], " +
                    "2, " +
                    "1)"
    };
    /**
     * The first branch lists routes with Route_Id above -1 that have a Status 2 link to a Status 2
     * outlet. The second adds route -2 only while some Status 2 outlet has no Status 2 route link.
     * Priority puts -2 after the normal routes, and each group is sorted by name. FilterStringId
     * carries the route id.
     */
    private static final String ROUTE_FILTER_SQL = "SELECT 0 FilterIntId," +
            " RouteName FilterValue," +
            " Route_Id FilterStringId" +
            " FROM ( SELECT r.Route_Id, r.RouteName, 1 Priority" +
            " FROM tblRoutes r" +
            " LEFT JOIN tblOutletRoutes tor ON (r.Route_Id = tor.Route_Id AND tor.Status = 2)" +
            " WHERE r.Route_Id >- 1" +
            " AND (SELECT COUNT(o.OL_Id) FROM tblOutlets o" +
            " WHERE o.OL_Id = tor.OL_Id AND o.Status = 2)<>0" +
            " GROUP BY r.Route_Id" +
            " UNION ALL" +
            " SELECT r.Route_Id, r.RouteName, 2 Priority" +
            " FROM tblRoutes r" +
            " WHERE r.Route_Id =-2" +
            " AND (SELECT COUNT(o.OL_Id) FROM tblOutlets o WHERE o.Status = 2" +
            " AND NOT EXISTS ( SELECT 1 FROM tblOutletRoutes tor WHERE tor.OL_Id = o.OL_Id AND tor.Status = 2))<>0" +
            " ) ORDER BY Priority, RouteName ASC";
    /**
     * DbOutletsPlansCmd compares routeId with this value to switch to the query for outlets
     * without a route; the route filter's -2 row supplies it.
     */
    public static final String OTHER_OUTLET_ROUT_ID = "-2";
    /**
     * Lists UPLs with ObjectType 3, Type 0 and Status 2 whose Begin_time to End_time range covers
     * today's local date. They are sorted with LOCALIZED collation, and FilterIntId carries
     * UPL_id.
     */
    private static final String sUPL_FILTER_SQL = "SELECT UPL_id FilterIntId," +
            " UPLName FilterValue," +
            "''FilterStringId" +
            " FROM tblUPLProperties" +
            " WHERE ObjectType = 3" +
            " AND Type = 0" +
            " AND Status = 2" +
            " AND DATE('now', 'localtime') BETWEEN DATE(Begin_time) AND DATE(End_time)" +
            " ORDER BY UPLName COLLATE LOCALIZED ";
    private static final String sDELETE_WORKING_SET_QUERIES = "DELETE FROM tblDailyPlanForMerchandiser_E";

    public static final int UPL_DEFAULT_ID = -1;
    public static final int OUTLET_PLAN_TYPE = 1;
    public static final int UPL_PLAN_TYPE = 2;
    public static final int PLAN_SUPERVISOR_EDIT_STATUS = 3;

    private DbDailyPlans() {
    }

    public static String[] getSearchProjection() {
        return SEARCH_PROJECTION;
    }

    /**
     * Gives today's date at 00:00:00.000 in the default time zone, with every time field cleared.
     */
    public static Calendar getCurrentCalendarOnlyDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static List<DailyPlansTypesModel> getDailyPlansTypes() {
        return DailyPlansTypesDao.get().getDailyPlansTypesList(s_GET_DAILY_PLANS_TYPES);
    }

    public static String getTypeNameByKey(int key) {
        return MainDbProvider.queryForString(s_GET_TYPE_NAME_BY_KEY
                .replace("[key]", Integer.toString(key)));
    }

    /**
     * This uses the same SQL as getRouteFilter, so it is true exactly when that list would have at
     * least one row.
     */
    public static boolean isExistsRoutForFilter() {
        return MainDbProvider.hasRows(ROUTE_FILTER_SQL);
    }

    /**
     * This shares its SQL with getUPLFilter, so the check and the list agree.
     */
    public static boolean isExistsUPLForFilter() {
        return MainDbProvider.hasRows(sUPL_FILTER_SQL);
    }

    public static List<ListItemValueModel> getRouteFilter() {
        return FiltersDao
                .get()
                .getListItemValueModels(ROUTE_FILTER_SQL)
                .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getUPLFilter() {
        return FiltersDao
                .get()
                .getListItemValueModels(sUPL_FILTER_SQL)
                .asList(ListItemValueModel::new);
    }

    /**
     * This runs the command's current SQL; call the matching update method first to change the
     * route, UPL, date, search or sort.
     */
    public static List<DailyPlanModel> getItems(SqlCmd sqlCmd) {
        return DailyPlanDao.get().getDailyPlansList(sqlCmd.getSqlCommand());
    }

    /**
     * Builds the outlet-list SQL for either one route or the outlets with no route.
     */
    private static class DbOutletsPlansCmd extends SqlCmd {
        public DbOutletsPlansCmd(String routeId, double planDate, String condition, String sort) {
            update(routeId, planDate, condition, sort);
        }

        private void update(String routeId, double planDate, String condition, String sort) {
            String sql;
            // routeId must not be null, because equals is called on it. For "-2", SO becomes the
            // trading name when B_OUTLET_NAME_SHOW is true and the outlet name otherwise. Any
            // other route id is inserted unquoted.
            if (routeId.equals(OTHER_OUTLET_ROUT_ID)) {
                sql = sMAIN_LIST_DATA_QUERY_ROUTES_OTHER
                        .replace("[sortColumn]", Preferences.getObj().B_OUTLET_NAME_SHOW.get() ? "o.OLTradingName" : "o.OLName");
            } else
                sql = sMAIN_LIST_DATA_QUERY_ROUTES.replace("[routeId]", routeId);
            // The placeholders are replaced after the template is chosen, so both templates get
            // the same date, search and sort handling. Double.toString turns 2460000.5 into
            // "2460000.5", and it fills both [planDate] spots. An empty sort falls back to SO.
            mSqlCmd = sql.replace("[planDate]", Double.toString(planDate))
                    .replace("[searchSelection]", TextUtils.isEmpty(condition) ? "" : condition)
                    .replace("[sortOrder]", TextUtils.isEmpty(sort) ? "SO" : sort);
        }
    }

    public static SqlCmd createOutletList(String routeId, double date, String searchSelection, String sortOrder) {
        return new DbOutletsPlansCmd(routeId, date, searchSelection, sortOrder);
    }

    public static void updateOutletList(SqlCmd sqlCmd, String routeId, double planDate, String condition, String sort) {
        // A command of any other type is left as it is, without an error.
        if (sqlCmd instanceof DbOutletsPlansCmd)
            ((DbOutletsPlansCmd) sqlCmd).update(routeId, planDate, condition, sort);
    }

    private static class DbUPLPlansCmd extends SqlCmd {
        public DbUPLPlansCmd(int uplId, double planDate, String condition, String sort) {
            update(uplId, planDate, condition, sort);
        }

        private void update(int uplId, double planDate, String condition, String sort) {
            // For example, uplId 5 with sort "Name" gives "WHERE upi.UPL_id = 5 ... ORDER BY
            // Name". An empty sort leaves no ORDER BY clause at all.
            mSqlCmd = sMAIN_LIST_DATA_QUERY_UPL
                    .replace("[upl_condition]", "WHERE upi.UPL_id = " + uplId)
                    .replace("[planDate]", Double.toString(planDate))
                    .replace("[searchSelection]", TextUtils.isEmpty(condition) ? "" : condition)
                    .replace("[sortOrder]", !TextUtils.isEmpty(sort) ? "ORDER BY " + sort : "");
        }
    }

    public static SqlCmd createCombineList(int uplId, double planDate, String searchSelection, String sortOrder) {
        return new DbUPLPlansCmd(uplId, planDate, searchSelection, sortOrder);
    }

    public static void updateCombineList(SqlCmd sqlCmd, int uplId, double planDate, String condition, String sort) {
        // As with outlets, only a DbUPLPlansCmd is rebuilt; any other command is ignored.
        if (sqlCmd instanceof DbUPLPlansCmd)
            ((DbUPLPlansCmd) sqlCmd).update(uplId, planDate, condition, sort);
    }

    public static void registerDailyPlan(DailyPlanModel dailyPlanModel) {
        // Both statements get the same values and keep their delete-then-insert order. Object_Id
        // goes inside quotes, while the numbers go in as Double or Integer text.
        String[] cmds = new String[sSET_ITEM_DAILY_PLANS_QUERYs.length];
        for (int i = 0; i < cmds.length; i++) {
            // Object_Id sits inside a quoted SQL literal, so single quotes are doubled
            cmds[i] = sSET_ITEM_DAILY_PLANS_QUERYs[i]
                    .replace("[PlanType]", Integer.toString(dailyPlanModel.planType))
                    .replace("[Object_Id]", dailyPlanModel.Object_Id.replace("'", "''"))
                    .replace("[PlanDate]", Double.toString(dailyPlanModel.planDate))
                    .replace("[SalesVolume]", Double.toString(dailyPlanModel.salesVolume));
        }
        // Both statements go to execBlock together, in the order they appear in the array.
        MainDbProvider.execBlock(cmds);
    }

    public static void save() {
        MainDbProvider.execBlock(sSAVE_WORKING_SET_QUERIES);
    }

    /**
     * This drops every working row and leaves tblDailyPlanForMerchandiser as it is.
     */
    public static void cancel() {
        MainDbProvider.execSQL(sDELETE_WORKING_SET_QUERIES);
    }
}
