/*
 * Builds SQLite query text for supervisor visit and audit screens by copying string templates and
 * replacing bracketed placeholders, then hands the finished text to MainDbProvider or the Visit,
 * Territory and Event DAOs. Every template placeholder must be replaced before a query runs, and
 * each builder starts again from the unchanged constant, so repeated calls never reuse old
 * substitutions. The outlet list template is filled in two places: getCursorAllOutletsByIds builds
 * it once for a fixed id list, and DbOutletsCmd rebuilds it on every update for a merchandiser and
 * audit date, keeping the result in the inherited mSqlCmd until getItems runs it.
 */
package com.solroren.sw.supervisor.visit.db;

import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategory;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventType;
import com.solroren.dbProviders.mainDb.supervisor.territory.MerchAuditOutletsModel;
import com.solroren.dbProviders.mainDb.supervisor.territory.TerritoryDao;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditMerchAuditChildModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditMerchAuditGroupModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditVisitOutletSession;
import com.solroren.dbProviders.mainDb.supervisor.visit.VisitDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.List;

public class DbVisitOutlets {

    /**
     * Yields 2 when the event's category has any item of type 2 or 3, otherwise 1 when the second
     * EXISTS test holds, otherwise 3; GROUP BY AuditType collapses the per-item join rows to
     * distinct values.
     */
    private static final String GET_AUDIT_TYPE =
            "SELECT CASE WHEN EXISTS( " +
                    "SELECT 1 FROM tblEventCategoryItems WHERE EventCategoryId = eci.EventCategoryId AND(ItemTypeId = 2 OR ItemTypeId =  3 )) THEN 2 " +
                    "WHEN EXISTS( " +
                    "SELECT 1 FROM tblEventCategoryItems WHERE EventCategoryId = eci.EventCategoryId AND eci.ItemTypeId = 0 AND eci.IsOptional = 0 ) THEN 1 " +
                    "ELSE 3 END AuditType " +
                    "FROM tblEvents e " +
                    "INNER JOIN tblEventTypes et ON et.EventTypeId = e.EventTypeId " +
                    "INNER JOIN tblEventCategories ec ON et.EventCategoryId = ec.EventCategoryId " +
                    "INNER JOIN tblEventCategoryItems eci ON eci.EventCategoryId = ec.EventCategoryId " +
                    "WHERE e.EventId = '[eventId]' " +
                    "GROUP BY AuditType ";

    /**
     * SQLite booleans are 0 or 1, so each SUM counts the event's items of one type; for example 3
     * outlets and no attendees gives 0, outlets plus attendees gives 2, and only warehouses gives
     * 4. With no items every SUM is NULL, no test is true, and the result is 3.
     */
    private static final String GET_EVENT_VIEW_MODE =
            "SELECT CASE WHEN totalOutlets > 0 AND totalAttendes = 0 THEN 0 " +
                    "WHEN totalOutlets > 0 AND totalAttendes > 0 THEN 2 " +
                    "WHEN totalWarehouses > 0 AND totalOutlets = 0 AND totalAttendes = 0 THEN 4 " +
                    "ELSE 3 END " +
                    "FROM (  SELECT SUM(ItemTypeId = 0) totalOutlets, " +
                    "SUM(ItemTypeId = 1) totalAttendes, " +
                    "SUM(ItemTypeId = 2) totalMerch, " +
                    "SUM(ItemTypeId = 3) totalDate, " +
                    "SUM(ItemTypeId = 4) totalWarehouses " +
                    "FROM tblEventItems WHERE EventId = '[eventId]' )";

    /**
     * The x subquery has no ON clause, so it joins as a single row carrying the two preference
     * flags to every outlet. WasVisited is 1 only when an outlet card exists for [audit_date], and
     * GROUP BY o.OL_Id removes duplicates produced by several route or card rows for one outlet.
     */
    private static final String OUTLETS_LIST_SQL =
            "SELECT o.OL_Id OL_Id, " +
                    "o.Ol_Code Ol_Code, " +
                    "CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
                    "CASE WHEN useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress, " +
                    "ifnull(o.OL_Id = visited.OL_Id, 0) WasVisited, " +
                    "route.Route_Id IS NOT NULL IsInRoute, " +
                    "[lastSoldExpression] LastSold " +
                    "FROM tblOutlets o " +
                    "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x " +
                    "LEFT JOIN( " +
                    "SELECT orsvm.OL_Id OL_Id, orsvm.OL_Number OL_Number, r.Route_Id Route_Id,r.OrgStructureID FROM tblOutletRoutesSvm orsvm " +
                    "INNER JOIN tblRoutesSvm r ON r.OrgStructureID = '[merch_id]' AND r.Route_Id = orsvm.Route_Id " +
                    "INNER JOIN tblRouteCalculetedDays rcd ON rcd.Route_Id = r.Route_Id AND date(Date)= date([audit_date]))route " +
                    "ON route.OL_Id = o.OL_Id " +
                    "LEFT JOIN (SELECT ch.Ol_Id OL_Id, ch.OrgStructureID OrgStructureID FROM tblOutletCardH ch WHERE date(ch.OlCardDate)= date([audit_date]))visited " +
                    "ON visited.OL_Id = o.OL_Id " +
                    "[lastSoldQuery] " +
                    "WHERE 1 [selection] [$$filter$$] " +
                    "GROUP BY o.OL_Id [sortOrder]";

    /**
     * [outletId] is inserted unquoted, while [eventId] sits inside quotes. The has*Coord flags
     * treat a NULL or zero coordinate as absent.
     */
    private static final String GET_OUTLET_SESSION =
            "SELECT es.SessionId SessionId, " +
                    "strftime('%Y-%m-%d %H:%M', es.BeginDate) Date," +
                    "oc.Latitude Latitude, " +
                    "oc.Longitude Longitude," +
                    "esgps.Longitude SessionLongitude," +
                    "esgps.Latitude SessionLatitude," +
                    "IFNULL(esgps.Longitude, 0) <> 0 hasVisitCoord," +
                    "IFNULL(oc.Latitude, 0) <> 0 hasOutletCoord " +
                    "FROM tblEventExecutionSessionH es " +
                    "INNER JOIN tblEventExecutionSessionD ed ON ed.ItemTypeId = 0 " +
                    "AND ed.SessionId = es.SessionId AND ed.ItemId = [outletId] " +
                    "AND es.EventId = '[eventId]' " +
                    "LEFT JOIN tblEventSessionGPS esgps " +
                    "ON esgps.SessionId = es.SessionId " +
                    "LEFT JOIN tblOutletCoordinates oc " +
                    "ON oc.Ol_Id=[outletId]";

    /**
     * Coordinates are NULL and both flags are false, so warehouse rows fit the same
     * EditVisitOutletSession shape as outlet sessions. Only sessions with a detail row of type
     * [itemId] for this item are returned.
     */
    private static final String GET_WAREHOUSE_SESSION =
            "SELECT SessionId SessionId, " +
                    "strftime('%Y-%m-%d %H:%M', BeginDate) Date, " +
                    "null Latitude, null Longitude," +
                    "null SessionLongitude," +
                    "null SessionLatitude," +
                    "1 = 0 hasVisitCoord," +
                    "1 = 0 hasOutletCoord " +
                    "FROM tblEventExecutionSessionH es " +
                    "WHERE EXISTS( " +
                    "SELECT 1 FROM tblEventExecutionSessionD ed " +
                    "WHERE ed.ItemTypeId = [itemId] " +
                    "AND ed.SessionId = es.SessionId AND ed.ItemId = [outletId] " +
                    "AND es.EventId = '[eventId]' )";

    /**
     * Picks the first category by localized name that needs non-optional type 0 items, has no
     * items of type 2 or 3, and has at least one event type. A DefaultColor of 0 is reported as
     * -30107.
     */
    public static final String GET_CATEGORIES_AUDIT_TERRITORY_SQL = "SELECT c.EventCategoryId EventCategoryId, " +
            "Name, " +
            "CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, " +
            "IsPrivate, " +
            "c.Status Status " +
            "FROM tblEventCategories c " +
            "INNER JOIN tblEventCategoryItems ci " +
            "ON c.EventCategoryId = ci.EventCategoryId " +
            "WHERE ci.ItemTypeId = 0 " +
            "AND ci.IsOptional = 0 " +
            "AND NOT EXISTS (SELECT 1 FROM tblEventCategoryItems i " +
            "WHERE i.EventCategoryId = c.EventCategoryId " +
            "AND i.ItemTypeId IN (2, 3) ) " +
            "AND EXISTS (SELECT 1 from tblEventTypes " +
            "WHERE EventCategoryId = c.EventCategoryId) " +
            "ORDER BY c.Name COLLATE LOCALIZED ASC " +
            "LIMIT 1";

    /**
     * coalesce falls through in order: when st.LName is NULL the first concatenation is NULL and "
     * (st.Name)" is tried; when no staff row is linked, the [staffName] text is used. Only org
     * units with at least one outlet card are listed.
     */
    private final static String MERCH_LIST_FOR_OUTLETS_SQL =
            "SELECT os.OrgStructureID OrgStructureId, " +
                    "os.Name || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', ' ('||st.Name||')','[staffName]') " +
                    "OrgStructureName, " +
                    "os.Delegated IsDelegated " +
                    "FROM tblOutletCardH oh INNER JOIN tblOrganizationalStructure os " +
                    "ON oh.OrgStructureID = os.OrgStructureID " +
                    "LEFT JOIN tblStaffOrganizationalStructureLinks osl " +
                    "ON osl.OrgStructureID = os.OrgStructureID " +
                    "AND osl.IsMain " +
                    "LEFT JOIN tblStaff st " +
                    "ON st.Staff_id = osl.Staff_id " +
                    "GROUP BY os.OrgStructureId " +
                    "ORDER BY OrgStructureName COLLATE LOCALIZED ";

    /**
     * Lists one row per distinct card date for the merchandiser, newest first, with a dd-mm-yyyy
     * string for display.
     */
    private final static String MERCH_VISIT_DATES_SQL =
            "SELECT oh.OLCardDate VisitDate, strftime('%d-%m-%Y', oh.OLCardDate) VisitDateString " +
                    "FROM tblOutletCardH oh WHERE oh.OrgStructureID = '[merch_id]' " +
                    "GROUP BY VisitDate ORDER BY oh.OLCardDate DESC ";

    /**
     * eventId is pasted between quotes in the template.
     */
    public static int checkAudit(String eventId) {
        String sql = GET_AUDIT_TYPE.replace("[eventId]", eventId);
        return MainDbProvider.queryForInt(1, sql);
    }

    /**
     * Returns the view mode worked out by GET_EVENT_VIEW_MODE for this event's items.
     */
    public static int checkMode(String eventId) {
        String sql = GET_EVENT_VIEW_MODE.replace("[eventId]", eventId);
        return MainDbProvider.queryForInt(sql);
    }

    /**
     * The returned command is already built with no merchandiser and date 0, so getItems can run
     * at once or after update.
     */
    public static DbOutletsCmd getOutlets(String selection) {
        return new DbOutletsCmd(selection);
    }

    public static List<EditMerchAuditGroupModel> getMerchListForOutlets() {
        String mSqlCmdMerchList = MERCH_LIST_FOR_OUTLETS_SQL;
        // The label is inserted inside a SQL string literal, so single quotes are doubled. When
        // B_MARS_MODE is off, the postfix is empty and staff-less org units show their name alone.
        String staffNamePostfix = Preferences.getObj().B_MARS_MODE.get() ? " (" + SalesWorksApplication.getContext()
                .getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" :
                "";
        mSqlCmdMerchList = mSqlCmdMerchList.replace("[staffName]", staffNamePostfix);
        return VisitDao.get().getEditMerchAuditGroupModels(mSqlCmdMerchList);
    }

    /**
     * ids must be a comma-separated list valid inside SQL IN(...), such as the output of
     * getOutletIds.
     */
    public static List<MerchAuditOutletsModel> getCursorAllOutletsByIds(String ids) {
        final String tblOutlets = "o"; // alias of tblOutlets in OUTLETS_LIST_SQL
        String colorIdQuery = null;

        // Each last-sold type adds 1 (UseColorOfCountry is 0) or 2 (otherwise, including NULL),
        // shifted left by (ColorID-1)*2, so each colour has its own two-bit slot. For example,
        // ColorID 3 with value 1 adds 16. Focus lists with UseUserTypes set count only when linked
        // to the current user's types.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            colorIdQuery =
                    " LEFT JOIN (SELECT lso.Ol_Id, "
                            + "sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits "
                            + "FROM tblLastSoldOutlets lso, "
                            + "tblLastSoldOutletTypes lsot "
                            + "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id "
                            + "LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id "
                            + "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) "
                            + "GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";
            colorIdQuery = colorIdQuery.replace("[tblOutletsAlias]", tblOutlets);
        }

        String mSqlCmd = OUTLETS_LIST_SQL;
        //Set selection filter
        String selection = " AND " + tblOutlets + ".OL_Id IN (" + ids + ") ";
        // This variant adds no route or visit filter; only the id list limits the rows.
        mSqlCmd = mSqlCmd.replace("[$$filter$$]", " ");
        mSqlCmd = mSqlCmd.replace("[selection]", selection);
        //Set sort order
        String sortOrder = "ORDER BY IsInRoute DESC, route.OL_Number, Name COLLATE LOCALIZED ";
        mSqlCmd = mSqlCmd.replace("[sortOrder]", sortOrder);
        // Fixed values are used instead of a caller's date and merchandiser, so IsInRoute and
        // WasVisited depend only on rows matching date 0.0 and org unit -1.
        mSqlCmd = mSqlCmd.replace("[audit_date]", "0.0");
        mSqlCmd = mSqlCmd.replace("[merch_id]", "-1");
        // Without the colour join, LastSold is the constant 0; with it, outlets that have no
        // last-sold rows get 0 through ifnull.
        mSqlCmd = mSqlCmd.replace("[lastSoldExpression]", (null != colorIdQuery) ? "ifnull(ls.ColorIDBits, 0)" : "0");
        mSqlCmd = mSqlCmd.replace("[lastSoldQuery]", (null != colorIdQuery) ? colorIdQuery : "");
        return TerritoryDao.get().getMerchAuditOutletsModels(mSqlCmd);
    }

    public static List<EditVisitOutletSession> getCursorAllOutletSesions(String outletID, String eventId) {
        String mSqlCmdOutletSession = GET_OUTLET_SESSION;
        mSqlCmdOutletSession = mSqlCmdOutletSession.replace("[outletId]", outletID);
        mSqlCmdOutletSession = mSqlCmdOutletSession.replace("[eventId]", eventId);
        // Unlike the warehouse query, the outlet session template names item type 0 directly.
        mSqlCmdOutletSession = mSqlCmdOutletSession.replace("[itemId]", String.valueOf(0));

        return (VisitDao.get().getEditVisitOutletSessions(mSqlCmdOutletSession));
    }


    public static List<EditVisitOutletSession> getCursorAllWarehouseSessions(String whID, String eventId) {
        String mSqlCmdWarehouseSession = GET_WAREHOUSE_SESSION;
        // The warehouse id is wrapped in quotes and compared as a text literal, and item type 4
        // selects warehouse detail rows.
        mSqlCmdWarehouseSession = mSqlCmdWarehouseSession.replace("[outletId]", "'" + whID + "'");
        mSqlCmdWarehouseSession = mSqlCmdWarehouseSession.replace("[eventId]", eventId);
        mSqlCmdWarehouseSession = mSqlCmdWarehouseSession.replace("[itemId]", String.valueOf(4));

        return (VisitDao.get().getEditVisitOutletSessions(mSqlCmdWarehouseSession));
    }

    public static List<EditMerchAuditChildModel> getVisitDatesForMerch(String merchId) {
        String visitDateSqlCmd = MERCH_VISIT_DATES_SQL;
        // A null merchId becomes an empty string, giving the literal '' in the WHERE clause.
        visitDateSqlCmd = visitDateSqlCmd.replace("[merch_id]", merchId == null ? "" : merchId);

        return (VisitDao.get().getEditMerchAuditChildModels(visitDateSqlCmd));
    }

    /**
     * Method to get the default merchandising audit EventCategory
     */
    public static EventCategory getDefaultMerchAuditCategoryModel() {
        return EventDao.get().getDefaultCategoryAuditTa();
    }

    /**
     * Method to get the default territory audit EventCategory
     */
    public static EventCategory getDefaultTerritoryAuditCategoryModel() {
        // Passes the item type codes 0, 2 and 3, which are the same codes tested by
        // GET_CATEGORIES_AUDIT_TERRITORY_SQL.
        return EventDao.get().getDefaultCategoryAuditTerritory(0,
                2, 3);
    }

    /**
     * Method to get event type by category id
     */
    public static EventType getEventTypeModel(final String categoryId) {
        return EventDao.get().getEventTypeByCategory(categoryId);
    }

    public static String getOutletIds() {
        String outletIdsSql = OUTLETS_LIST_SQL_ALL;
        // group_concat returns NULL when tblOutlets is empty, and that case is mapped to an empty
        // string.
        String outletsIds = MainDbProvider.queryForString(outletIdsSql);
        return outletsIds != null ? outletsIds : "";
    }

    private static final String OUTLETS_LIST_SQL_ALL =
            "SELECT group_concat(o.Ol_Id, ',') " +
                    " FROM tblOutlets o";

    /**
     * Holds the outlet list query for one merchandiser, date and id restriction in the mSqlCmd
     * field inherited from FilterSqlCommand; update replaces it and getItems runs it.
     */
    public static class DbOutletsCmd extends FilterSqlCommand {

        private DbOutletsCmd(String where) {
            // Merchandiser null becomes -1 and date 0, the same defaults as a fresh update with no
            // merchandiser chosen.
            update(null, 0, where);
        }

        /**
         * Rebuilds mSqlCmd from the OUTLETS_LIST_SQL constant each time, so earlier substitutions
         * never leak into a new call. An empty or null merchId becomes -1.
         */
        public void update(String merchId, double date, String where) {
            String mMerchId = !TextUtils.isEmpty(merchId) ? merchId : String.valueOf(-1);

            final String tblOutlets = "o"; // alias of tblOutlets in OUTLETS_LIST_SQL
            String colorIdQuery = null;
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                colorIdQuery =
                          " LEFT JOIN (SELECT lso.Ol_Id, "
                                + "sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits "
                                + "FROM tblLastSoldOutlets lso, "
                                + "tblLastSoldOutletTypes lsot "
                                + "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id "
                                + "LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id "
                                + "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) "
                                + "GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";
                colorIdQuery = colorIdQuery.replace("[tblOutletsAlias]", tblOutlets);
            }

            mSqlCmd = OUTLETS_LIST_SQL;
            //Set selection filter
            String selection = " AND (IsInRoute OR visited.OrgStructureID = '" + mMerchId + "' " +
                    "OR route.OrgStructureID = '" + mMerchId + "') ";
            mSqlCmd = mSqlCmd.replace("[$$filter$$]", selection);
            //Set where clause
            selection = where != null ? " AND " + tblOutlets + ".OL_Id IN (" + where + ") " : "";
            mSqlCmd = mSqlCmd.replace("[selection]", selection);
            //Set sort order
            String sortOrder = "ORDER BY IsInRoute DESC, route.OL_Number, Name COLLATE LOCALIZED ";
            mSqlCmd = mSqlCmd.replace("[sortOrder]", sortOrder);
            // The double is written with String.valueOf and compared through SQLite date(), so it
            // must be a value that date() accepts.
            mSqlCmd = mSqlCmd.replace("[audit_date]", String.valueOf(date));
            mSqlCmd = mSqlCmd.replace("[merch_id]", TextUtils.isEmpty(merchId)
                    ? "-1" : merchId);
            mSqlCmd = mSqlCmd.replace("[lastSoldExpression]", (null != colorIdQuery) ? "ifnull(ls.ColorIDBits, 0)" : "0");
            mSqlCmd = mSqlCmd.replace("[lastSoldQuery]", (null != colorIdQuery) ? colorIdQuery : "");
        }

        /**
         * Runs whatever mSqlCmd the most recent update built; call update first to change the
         * merchandiser, date or ids.
         */
        public List<MerchAuditOutletsModel> getItems() {
            return TerritoryDao.get().getMerchAuditOutletsModels(mSqlCmd);
        }
    }
}
