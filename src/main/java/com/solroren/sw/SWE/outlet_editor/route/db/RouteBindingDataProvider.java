/*
 * Keeps an outlet's route bindings in a working table (tblOutletRoutes_E, or tblOutletRoutesSvm_E
 * for supervisors) while they are edited, then writes them back to the stored table or discards
 * them. The usual order is init to fill the working table from tblOutletRoutes, then get to list
 * the routes the outlet can join with their current state. Next come set, resetGegraphyBinding or
 * copyChosenRoutesToTempTable to change rows, and finally save or cancel, both of which empty the
 * working table. All state lives in the database, and each SQL template's bracketed placeholders
 * are filled by plain string replacement before it runs. Changes are announced through Notifier,
 * though save and cancel send nothing on the supervisor path.
 */
package com.solroren.sw.SWE.outlet_editor.route.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.outlet_editor.route.model.RouteBindingDataModel;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Handle saving, loading and editing RouteBinding params from the DB
 */
public class RouteBindingDataProvider
{
    /**
     * The class has only static members, and the private constructor stops anyone creating
     * instances.
     */
    private RouteBindingDataProvider()
    {
        /* empty */
    }

    /**
     * These values are written into the Status column; 9 is also the default in the list queries,
     * so a route with no working row reads as inactive.
     */
    private static final String STATUS_ACTIVE = "2";
    private static final String STATUS_INACTIVE = "9";

    /**
     * Lists every route the outlet may be bound to: routes with no geography, plus routes tied to
     * the outlet's own geography or to one of its first five ancestors. Each level counts only
     * while it still has a parent, so the top of the tree is left out. For example, an outlet in a
     * district under a city under a root gets the district's and the city's routes but not the
     * root's. The left join against the working table gives isActive (1 only when Status is 2) and
     * the visiting hour and minute, both 0 when there is no row or no time.
     */
    private static final String sGET_ROUTE_LIST_QUERY =
            "SELECT ifnull(o.Status,9)=2 isActive,r.RouteName,r.Route_id,r.IsOrdered," +
                    "ifnull(cast(strftime('%H', o.visitingTime) as integer),0) visitingTimeH," +
                    "ifnull(cast(strftime('%M', o.visitingTime) as integer),0) visitingTimeM " +
                    "FROM (" +
                    "SELECT rg.Route_Id, rg.RouteName, rg.IsOrdered FROM tblRoutes rg WHERE rg.GeographyId IS NULL" +
                    " UNION ALL" +
                    " SELECT rgh.Route_Id, rgh.RouteName, rgh.IsOrdered FROM (" +
                    " SELECT * FROM " +
                    " (SELECT * FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) AND ParentId IS NOT NULL " +
                    " UNION ALL  " +
                    " SELECT * FROM tblGeography WHERE GeographyId = ( SELECT ParentId FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) ) AND ParentId IS NOT NULL " +
                    " UNION ALL " +
                    " SELECT * FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = ( SELECT ParentId FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) )) AND ParentId IS NOT NULL " +
                    " UNION ALL " +
                    " SELECT * FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = ( SELECT ParentId FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) ))) AND ParentId IS NOT NULL " +
                    " UNION ALL " +
                    " SELECT * FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = ( SELECT ParentId FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) )))) AND ParentId IS NOT NULL " +
                    " UNION ALL " +
                    " SELECT * FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = ( SELECT ParentId FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) ))))) AND ParentId IS NOT NULL" +
                    " ) h INNER JOIN tblRoutes rg ON h.GeographyId=rg.GeographyId ) rgh" +
                    " ) r LEFT JOIN tblOutletRoutes_E o ON o.Ol_id=[outletId] AND r.Route_id=o.Route_id ORDER BY r.RouteName";

    /**
     * Lists routes of tblRoutesSvm whose org unit is a direct child of the unit of the first
     * tblMobileModuleUser row. It returns the same six columns in the same order as the route list
     * query, so get reads both alike.
     */
    private static final String sGET_SUPERVISOR_ROUTE_LIST_QUERY =
            "SELECT  ifnull(o.Status,9)=2 isActive, r.RouteName, r.Route_id, r.IsOrdered, ifnull(cast(strftime('%H', o.visitingTime) as integer),0) visitingTimeH," +
                    "ifnull(cast(strftime('%M', o.visitingTime) as integer),0) visitingTimeM FROM tblRoutesSvm r " +
                    "LEFT JOIN tblOutletRoutesSvm_E o ON o.Ol_id=[outletId] AND r.Route_id=o.Route_id " +
                    "WHERE r.OrgStructureID IN (SELECT OrgStructureID FROM tblOrganizationalStructure WHERE ParentID = (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)) " +
                    "ORDER BY r.RouteName;";

    private static final String sGET_UNFINISHED_OUTLET_CREATION_DATA =
            "SELECT * FROM tblOutlets_E";

    /**
     * Writes one route binding into the working table. OL_Number keeps the outlet's number when it
     * is already active on the route; otherwise it takes one past the highest active number there,
     * or 0 for an empty route. For example, with active numbers 0, 1, 2 a new outlet gets 3, while
     * an outlet already at 1 keeps min(1, 3) = 1. A visiting time of '00:00' becomes NULL through
     * nullif, and get reads that back as 0:00. The WHERE clause writes an inactive row only when a
     * row for this outlet and route already exists, so unchecking a never-bound route adds
     * nothing.
     */
    private static final String sUPDATE_OUTLET_ROUTE_QUERY =
            "REPLACE INTO tblOutletRoutes_E (OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus) " +
                    "SELECT [outletId],[routeId],(SELECT min(OL_Number) FROM (SELECT OL_Number FROM tblOutletRoutes_E WHERE Ol_id=[outletId] AND Route_id=[routeId] AND Status=2 " +
                    "UNION ALL " +
                    "SELECT ifnull(max(OL_Number),-1)+1 FROM tblOutletRoutes_E WHERE Route_id=[routeId] AND Status=2))," +
                    "julianday('now','localtime'),julianday('1900-01-01 '||nullif('[visitingTimeStr]','00:00')||':00'),[isActive],1 " +
                    "WHERE [isActive]=2 OR EXISTS(SELECT 1 FROM tblOutletRoutes_E WHERE Ol_id=[outletId] AND Route_id=[routeId])";

    /**
     * Same logic as the outlet route query, run against the supervisor tables.
     */
    private static final String sUPDATE_SUPERVISORS_ROUTE_QUERY =
            "REPLACE INTO tblOutletRoutesSvm_E (OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus) " +
                    "SELECT [outletId],[routeId],(SELECT min(OL_Number) FROM (SELECT OL_Number FROM tblOutletRoutesSvm_E WHERE Ol_id=[outletId] AND Route_id=[routeId] AND Status=2 " +
                    "UNION ALL " +
                    "SELECT ifnull(max(OL_Number),-1)+1 FROM tblOutletRoutesSvm_E WHERE Route_id=[routeId] AND Status=2))," +
                    "julianday('now','localtime'),julianday('1900-01-01 '||nullif('[visitingTimeStr]','00:00')||':00'),[isActive],1 " +
                    "WHERE [isActive]=2 OR EXISTS(SELECT 1 FROM tblOutletRoutesSvm_E WHERE Ol_id=[outletId] AND Route_id=[routeId])";

    /**
     * Copies every stored row of one route, for all outlets, into the working table; the active
     * flag plays no part in this variant.
     */
    private static final String sUPDATE_CHOSEN_ROUTES_QUERY =
            "REPLACE INTO tblOutletRoutes_E (OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus) " +
                    " SELECT OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus " +
                    " FROM tblOutletRoutes " +
                    " WHERE Route_Id = [route_id]";

    // Supervisor variant: rows are copied only for routes marked active
    private static final String sUPDATE_SUPERVISOR_CHOSEN_ROUTES_QUERY =
            "REPLACE INTO tblOutletRoutesSvm_E (OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus) " +
                    " SELECT OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus " +
                    " FROM tblOutletRoutesSvm " +
                    " WHERE Route_Id = [route_id] AND [isActive] = " + STATUS_ACTIVE;

    /**
     * Finds the outlet's active working rows whose route is not among those the route list query
     * would offer for its geography. Those rows are rewritten with Status 1, SyncStatus 2 and a
     * fresh Dlm. The left join followed by the IS NULL test keeps only rows that matched no
     * reachable route, so bindings that still fit stay untouched.
     */
    private static final String sRESET_CITY_BINDING_QUERY =
            "REPLACE INTO tblOutletRoutes_E(OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus) " +
                    "SELECT ore.OL_Id, ore.Route_Id, ore.OL_Number, julianday('now','localtime'), ore.VisitingTime, 1, 2 FROM tblOutletRoutes_E ore LEFT JOIN " +
                    "( " +
                    "SELECT rg.Route_Id FROM tblRoutes rg WHERE rg.GeographyId IS NULL " +
                    "UNION ALL " +
                    "SELECT rgh.Route_Id FROM " +
                    "( " +
                    "SELECT * FROM  " +
                    "(SELECT * FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) AND ParentId IS NOT NULL  " +
                    "UNION ALL   " +
                    "SELECT * FROM tblGeography WHERE GeographyId = ( SELECT ParentId FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) ) AND ParentId IS NOT NULL  " +
                    "UNION ALL  " +
                    "SELECT * FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = ( SELECT ParentId FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) )) AND ParentId IS NOT NULL  " +
                    "UNION ALL  " +
                    "SELECT * FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = ( SELECT ParentId FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) ))) AND ParentId IS NOT NULL  " +
                    "UNION ALL  " +
                    "SELECT * FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = ( SELECT ParentId FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) )))) AND ParentId IS NOT NULL  " +
                    "UNION ALL  " +
                    "SELECT * FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = (SELECT ParentId FROM tblGeography WHERE GeographyId = ( SELECT ParentId FROM tblGeography WHERE GeographyId =(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) ))))) AND ParentId IS NOT NULL " +
                    ") h INNER JOIN tblRoutes rg ON h.GeographyId=rg.GeographyId " +
                    ") rgh " +
                    ") r ON ore.Route_Id=r.Route_Id WHERE ore.Ol_Id=[outletId] AND ore.Status=2 AND r.Route_Id IS NULL ";

    /**
     * This empties the whole working table, not just one outlet's rows.
     */
    private static final String sDELETE_WS_DATA_QUERY =
            "DELETE FROM tblOutletRoutes_E";

    /**
     * This empties the whole supervisor working table, not just one outlet's rows.
     */
    private static final String sDELETE_SUPERVISORS_DATA_QUERY =
            "DELETE FROM tblOutletRoutesSvm_E";

    /**
     * The queries run in this order. First the working rows are copied into tblOutletRoutes. Then
     * SyncStatus is set to 1 on every stored row that counts as synced and whose route has an
     * unsynced working row, which reaches other outlets on the same route too. Only then is the
     * working table emptied, because the second step still reads it.
     */
    private static final String sSAVE_WS_DATA_QUERIES[] = {
            "REPLACE INTO tblOutletRoutes " +
                    "(OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus) " +
                    "SELECT OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus " +
                    "FROM tblOutletRoutes_E",
            "UPDATE tblOutletRoutes SET SyncStatus=1 " +
                    "WHERE EXISTS(SELECT 1 FROM tblOutletRoutes_E WHERE Route_Id=tblOutletRoutes.Route_Id AND "+ SyncStatusFlag.qryIsNotSynced("SyncStatus") +  ") " +
                    "AND " +
                    SyncStatusFlag.qryIsSynced("SyncStatus"),
            sDELETE_WS_DATA_QUERY};

    /**
     * The same three steps run in the same order for the supervisor tables.
     */
    private static final String sSAVE_SUPERVISORS_DATA_QUERIES[] = {
            "REPLACE INTO tblOutletRoutesSvm " +
                    "(OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus) " +
                    "SELECT OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus " +
                    "FROM tblOutletRoutesSvm_E",
            "UPDATE tblOutletRoutesSvm SET SyncStatus=1 " +
                    "WHERE EXISTS(SELECT 1 FROM tblOutletRoutesSvm_E WHERE Route_Id=tblOutletRoutesSvm.Route_Id AND "+ SyncStatusFlag.qryIsNotSynced("SyncStatus") +  ") " +
                    "AND " +
                    SyncStatusFlag.qryIsSynced("SyncStatus"),
            sDELETE_SUPERVISORS_DATA_QUERY
    };

    /**
     * Empties the working table and then refills it with every stored binding, not only the given
     * outlet's rows.
     */
    private static final String sINIT_WS_DATA_QUERIES[] ={sDELETE_WS_DATA_QUERY,
            "INSERT INTO tblOutletRoutes_E " +
                    "(OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus) " +
                    "SELECT OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus " +
                    "FROM tblOutletRoutes"
    };

    /**
     * Save changes both tables, so listeners of both are told.
     */
    private static final Notifier[] NOTIFICATION_TAGS_ALL = new Notifier[]{
            Notifier.tblOutletRoutes_E,
            Notifier.tblOutletRoutes

    };

    //--------------------------------------------------

    /**
     * Copies the stored routes into the editing table.
     */
    public static void init(long outletId)
    {
        String outletIdStr = Long.toString(outletId);

        // The delete runs before the insert so no stale working rows remain beside the fresh copy,
        // and the event is fired inside the same runInTransaction call.
        MainDbProvider.runInTransaction(() -> {
            for (String initQuery : sINIT_WS_DATA_QUERIES)
            {
                MainDbProvider.execSQL(initQuery.replace("[outletId]", outletIdStr));
            }
            Notifier.tblOutletRoutes_E.fireEvent();
        });
    }

    /**
     * Saves the edited routes and marks changed ones for synchronisation
     * @param isForSupervisor it's for supervisor or not
     */
    public static void save(boolean isForSupervisor)
    {
        if(isForSupervisor)
        {
            // The supervisor path sends no notification.
            MainDbProvider.execBlock(sSAVE_SUPERVISORS_DATA_QUERIES);
        }
        else
        {
            MainDbProvider.execBlock(sSAVE_WS_DATA_QUERIES);

            // Listeners are told after the whole block, when the working table is already empty.
            Notifier.fireEvents(NOTIFICATION_TAGS_ALL);
        }
    }

    /**
     * Drops all working rows without touching the stored tables; only the non-supervisor path
     * notifies listeners.
     */
    public static void cancel(boolean isForSupervisor)
    {
        if(isForSupervisor)
        {
            MainDbProvider.execSQL(sDELETE_SUPERVISORS_DATA_QUERY);
        }
        else
        {
            MainDbProvider.execSQL(sDELETE_WS_DATA_QUERY);
            Notifier.tblOutletRoutes_E.fireEvent();
        }
    }

    /**
     * The query reads the outlet's geography from tblOutlets_E, so that row must already hold the
     * current geography before this is called.
     */
    public static void resetGegraphyBinding(long outletId)
    {
        MainDbProvider.execSQL(sRESET_CITY_BINDING_QUERY.replace("[outletId]", Long.toString(outletId)));
        Notifier.tblOutletRoutes_E.fireEvent();
    }

    /**
     * Writes the state of the given routes for the outlet into the editing table
     * @param outletId outlet id
     * @param routesState routes to store
     * @param isForSupervisor it's for supervisor or not
     */
    public static void set(long outletId, RouteBindingDataModel[] routesState, boolean isForSupervisor)
    {
        // An empty array returns before the transaction opens, so no event is fired.
        if (routesState.length == 0)
            return; //nothing to do here

        String outletIdStr = Long.toString(outletId);

        // All route writes share one transaction and a single event at the end, instead of one
        // event per route.
        MainDbProvider.runInTransaction(() -> {
            for (RouteBindingDataModel route : routesState)
            {
                // The time string is pasted inside quotes, so "08:30" yields '1900-01-01 08:30:00'
                // for julianday; the status goes in as 2 or 9.
                MainDbProvider.execSQL((isForSupervisor? sUPDATE_SUPERVISORS_ROUTE_QUERY : sUPDATE_OUTLET_ROUTE_QUERY)
                        .replace("[outletId]", outletIdStr)
                        .replace("[routeId]", Long.toString(route.getRouteId()))
                        .replace("[visitingTimeStr]", route.getVisitingTimeStr())
                        .replace("[isActive]", route.isActive() ? STATUS_ACTIVE : STATUS_INACTIVE));
            }

            // The event fires on the supervisor path as well.
            Notifier.tblOutletRoutes_E.fireEvent();
        });
    }

    //--------------------------------------------------

    /**
     * Loads the routes available for the outlet with their binding state
     * @param outletId outlet id
     * @param isForSupervisor it's for supervisor or not
     * @return the loaded routes
     */
    public static RouteBindingDataModel[] get(long outletId, boolean isForSupervisor)
    {
        RouteBindingDataModel[] arrRouteInDb;

        // Both queries return the same column order, so one reading loop serves both, and the try
        // block closes the cursor.
        try(Cursor cursor = MainDbProvider.query((isForSupervisor? sGET_SUPERVISOR_ROUTE_LIST_QUERY : sGET_ROUTE_LIST_QUERY).replace("[outletId]", Long.toString(outletId))))
        {
            int count = cursor.getCount();

            // An empty result gives an empty array, because moveToFirst then fails and the loop
            // body never runs.
            arrRouteInDb = new RouteBindingDataModel[count];

            cursor.moveToFirst();
            for(int i = 0; i < count; i++)
            {
                //the date part is fixed; only hours and minutes come from the cursor
                GregorianCalendar visitingTimeGc = new GregorianCalendar(1900, Calendar.FEBRUARY, 1,
                        cursor.getInt(4), cursor.getInt(5), 0);
                // Columns 0 and 3 arrive as 0 or 1 from SQL and become booleans; column 1 is the
                // name and column 2 the route id.
                RouteBindingDataModel routeBindingData =
                        new RouteBindingDataModel(cursor.getInt(0) != 0, cursor.getString(1), cursor.getLong(2), cursor.getInt(3) != 0, visitingTimeGc);
                arrRouteInDb[i] = routeBindingData;

                cursor.moveToNext();
            }
        }
        return arrRouteInDb;
    }

    /**
     * Pulls stored rows of the chosen routes into the working table. It fires no event, and an
     * empty array does nothing.
     */
    public static void copyChosenRoutesToTempTable(RouteBindingDataModel[] arrChosen, boolean isForSupervisor)
    {
        if (arrChosen.length == 0)
            return;

        MainDbProvider.runInTransaction(() -> {
            // In the supervisor query '[isActive] = 2' becomes '2 = 2' for active routes and '9 =
            // 2' otherwise, so inactive routes copy nothing.
            for (RouteBindingDataModel route : arrChosen)
                MainDbProvider.execSQL((isForSupervisor ? sUPDATE_SUPERVISOR_CHOSEN_ROUTES_QUERY : sUPDATE_CHOSEN_ROUTES_QUERY)
                        .replace("[route_id]", Long.toString(route.getRouteId()))
                        .replace("[isActive]", route.isActive() ? STATUS_ACTIVE : STATUS_INACTIVE)
                );
        });
    }

    /**
     * Returns whatever MainDbProvider.queryForLong reads from an unfiltered select of
     * tblOutlets_E.
     */
    public static long getUnfinishedOutletCreationId()
    {
        return MainDbProvider.queryForLong(sGET_UNFINISHED_OUTLET_CREATION_DATA);
    }
}
