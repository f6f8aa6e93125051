package com.solroren.sw.supervisor.calendar.subordinates.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.db.DbEvent;

public class DbSubordinateEvents
{
    /**
     * Template for route events. update() fills the bracketed placeholders. GROUP BY routes.Date
     * yields one event per day. That day's route names are joined into Description and its route
     * ids into RouteId.
     */
    private static final String SQL_EVENTS_FROM_ROUTES = "SELECT " +
            "uuid() EventId, " +                                                        // EventId
            "t.EventTypeId EventTypeId, " +                                             // EventTypeId
            "ifnull(t.EventTypeDefaultName, '') Name, " +                               // Name
            "group_concat(routes.RouteName, ', ') Description, " +                      // Description is sequence of Route names
            "CASE WHEN pref.isNewMode = 1 " +                                           // DateStart
                "THEN julianday(strftime('%Y-%m-%d %H:%M:00', routes.Date)) " +
                "ELSE julianday(strftime('%Y-%m-%d 09:00:00', routes.Date)) END DateStart, " +
            "CASE WHEN pref.isNewMode = 1 " +                                           // DateEnd
                "THEN julianday(strftime('%Y-%m-%d %H:%M:00', routes.Date)) " +
                "ELSE julianday(strftime('%Y-%m-%d 18:00:00', routes.Date)) END DateEnd, " +
            "routes.Date CreationDate, " +                                              // CreationDate
            "routes.Status EventStatus, " +                                             // EventStatus
            "routes.OrgStructureID OrgStructureID, " +                                  // OrgStructureID
            "-10921639 Color, " +                                                       // Color
            "0 SyncStatus, " +                                                          // SyncStatus
            "1 HasNoSessions, " +
            "1 Mode, " +
            "null Recurrence_ID, " +                                                    // Recurrence_ID
            "0 IsScheduled, " +                                                         // IsScheduled
            "null DateOperation, " +                                                    // DateOperation
            "0 EditDateTime, " +                                                        // EditDateTime
            "0 IsReadyToExecute, " +                                                    // IsReadyToExecute
            "0 EditOutlet, " +                                                          // EditOutlet
            "0 EditStaff, " +                                                           // EditStaff
            "sum(routes.VisitedOutlets) visitedOutlets, " +                             // visitedOutlets
            "sum(routes.TotalOutlets) totalOutlets," +                                  // totalOutlets
            "group_concat(routes.Route_Id) RouteId," +                                  // comma-separated RouteId
            "'' LinkedToOrgStructureID, " +
            "0 HasLink, " +
            "0 ConnectedToMe, " +
            "0 WasRemoved, " +
            "0 IsEventOwnerSupervisor " +
            // all Routes with VisitedOutlets and TotalOutlets
            "FROM (SELECT r.Route_Id Route_Id, r.RouteName RouteName, r.OrgStructureID, rcd.Date Date, r.Status, " +
            "[VisitedOutlets] VisitedOutlets, " +
            "[TotalOutlets] TotalOutlets " +
            "FROM tblRoutesSvm r " +
            "INNER JOIN tblRouteCalculetedDays rcd ON rcd.Route_Id = r.Route_Id " +
            "[OutletsSelection] " +
            "WHERE r.Status != 9 AND r.OrgStructureID = '[orgstructure_id]' AND (rcd.Date >= [date_start] AND rcd.Date < [date_end]) " +
            "[GroupRouteId])" +
            "routes " +
            // Event type t
            "LEFT JOIN(SELECT DISTINCT et.EventTypeId, et.EventTypeDefaultName " +
            "FROM tblEventTypes et " +
            "INNER JOIN tblEventCategoryItems ei ON et.EventCategoryId = ei.EventCategoryId AND ei.ItemTypeId = 0 " +
            "WHERE et.EventCategoryId NOT IN " +
                "(SELECT EventCategoryId FROM tblEventCategoryItems " +
                 "WHERE ItemTypeId = 3 OR ItemTypeId = 2 OR ItemTypeId = 1 OR ItemTypeId = 4 OR IsMultiSelect = 0) " +
            "ORDER BY et.EventTypeDefaultName " +
            "LIMIT 1) t," +
            // allow new/custom mode
            "(SELECT cast(PrefValue as int) isNewMode FROM tblPreferences WHERE Pref_Id = 484) pref " +
            "GROUP BY routes.Date";

    /**
     * A null MMMode reads as 2. The id is spliced in as a quoted literal, so it must pass through
     * quoteLiteralContent first.
     */
    private static final String SQL_GET_MMMODE = "SELECT ifnull(MMMode, 2) FROM tblOrganizationalStructure " +
                                                 "WHERE OrgStructureID = '[orgstructure_id]'";

    /**
     * Gets route events
     * @param orgStructureId Id of organizational structure
     * @param dateStart date to start filtering from
     * @param dateEnd date to filter until
     * @param isSimple if true, outlet counts are not calculated and are returned as 0
     * @return command to execute when you need to get a collection of {@link DbSubordinateEvents.DbRouteEventsCmd}
     * @see DbSubordinateEvents.DbRouteEventsCmd
     */
    public static DbRouteEventsCmd getRouteEvents(String orgStructureId,
                                                  Integer dateStart,
                                                  Integer dateEnd,
                                                  boolean isSimple)
    {
        return new DbRouteEventsCmd(orgStructureId, dateStart, dateEnd, isSimple);
    }

    /**
     * Gets route events
     * @param orgStructureId Id of organizational structure
     * @param dateStart date to start filtering from
     * @param dateEnd date to filter until
     * @return command to execute when you need to get a collection of {@link DbSubordinateEvents.DbRouteEventsCmd}
     * @see DbSubordinateEvents.DbRouteEventsCmd
     */
    public static DbRouteEventsCmd getRouteEvents(String orgStructureId,
                                                  Integer dateStart,
                                                  Integer dateEnd)
    {
        return getRouteEvents(orgStructureId, dateStart, dateEnd, false);
    }

    /**
     * An empty id skips the query and returns the Supervisor ordinal. The same value is handed to
     * queryForInt as its default.
     */
    public static int getSubordinateMode(String orgStructureId) {
        int defaultValue = MobileModuleMode.Supervisor.ordinal();
        return TextUtils.isEmpty(orgStructureId) ? defaultValue :
               MainDbProvider.queryForInt(defaultValue,
                                          SQL_GET_MMMODE.replace("[orgstructure_id]", quoteLiteralContent(orgStructureId)));
    }

    /**
     * Doubles every single quote so the value can sit inside a '...' SQL literal, e.g. a'b becomes
     * a''b.
     */
    private static String quoteLiteralContent(String value) {
        return value.replace("'", "''");
    }

    public static class DbRouteEventsCmd extends DbEvent.DbEventCmd
    {
        /**
         * Constructor for DbRouteEventsCmd class
         * @param orgStructureId Id of organizational structure
         * @param dateStart date to start filtering from
         * @param dateEnd date to filter until
         * @param isSimple if true, outlet counts are not calculated and are returned as 0
         */
        DbRouteEventsCmd(String orgStructureId,
                         Integer dateStart,
                         Integer dateEnd,
                         boolean isSimple)
        {
            // The constructor reuses update() so one command instance can be re-pointed at another
            // structure or range.
            update(orgStructureId, dateStart, dateEnd, isSimple);
        }

        /**
         * dateStart and dateEnd are unboxed, so a null for either throws.
         */
        public void update(String orgStructureId,
                           Integer dateStart,
                           Integer dateEnd,
                           boolean isSimple)
        {
            // In simple mode the outlet joins and the per-route-and-day GROUP BY are both dropped and the
            // counts become literal 0. The count() aggregates need the GROUP BY, and the two must
            // change together.
            String outletsSelection = isSimple ? "0"
                    : "count(ch.OL_Id)";
            String totalOutletsStr = isSimple ? "0"
                    : "count(ors.OL_Id)";
            String groupRoutesId = isSimple ? ""
                    : "GROUP BY r.Route_Id, rcd.Date";
            // Both joins are LEFT, so a route without outlets or cards keeps its row and gets a
            // count of 0. A card counts as visited only if it is on the same calendar day and in
            // the same org structure as the route.
            String outletsJoin = isSimple ? ""
                    : "LEFT JOIN tblOutletRoutesSvm ors " +
                        "ON ors.Route_Id = r.Route_Id " +
                        "LEFT JOIN( " +
                                "SELECT " +
                                        " OL_Id, " +
                                        "OlCardDate, " +
                                        "OrgStructureID " +
                                "FROM tblOutletCardH " +
                        ") ch ON ch.OL_Id = ors.OL_Id " +
                            "AND date(ch.OlCardDate)= date(rcd.Date) " +
                            "AND ch.OrgStructureID = r.OrgStructureID ";
            // The bounds are widened by half a day on each side. For example, dateStart 100 and
            // dateEnd 105 give rcd.Date >= 99.5 AND rcd.Date < 105.5. An empty orgStructureId
            // becomes the literal ''.
            mSqlCmd = SQL_EVENTS_FROM_ROUTES
                    .replace("[orgstructure_id]", TextUtils.isEmpty(orgStructureId)
                                                  ? ""
                                                  : quoteLiteralContent(orgStructureId))
                    .replace("[date_start]", Double.toString(dateStart - 0.5))
                    .replace("[date_end]", Double.toString(dateEnd + 0.5))
                    .replace("[VisitedOutlets]", outletsSelection)
                    .replace("[TotalOutlets]", totalOutletsStr)
                    .replace("[GroupRouteId]", groupRoutesId)
                    .replace("[OutletsSelection]", outletsJoin);
        }
    }
}
