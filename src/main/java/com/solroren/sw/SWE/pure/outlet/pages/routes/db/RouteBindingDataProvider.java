/*
 * Edits an outlet's route bindings in a working copy, tblOutletRoutes_E, and copies them to
 * tblOutletRoutes only on save. The expected order is init to fill the working table from the main
 * one, then any mix of get, set and resetGegraphyBinding against it, then save or cancel, both of
 * which empty it. get lists every route that applies to the outlet together with its working
 * binding, and set writes the user's choices back row by row.
 */
package com.solroren.sw.SWE.pure.outlet.pages.routes.db;

import android.database.Cursor;

import com.solroren.sw.SWE.pure.outlet.pages.routes.model.RouteBindingDataModel;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.db.DbEngineProvider;

import java.util.Calendar;
import java.util.GregorianCalendar;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;
import ra.dbengine.interfaces.DbEngine;

public class RouteBindingDataProvider
{
    /**
     * Values written to Status. The queries treat 2 as active and read a missing binding as 9, so
     * get reports such a route as inactive.
     */
    private static final String STATUS_ACTIVE = "2";
    private static final String STATUS_INACTIVE = "9";

    // @formatter:off
    // Routes without a geography plus routes bound to the outlet's geography or up to five of its ancestors
    private static final String sGET_ROUTE_LIST_QUERY =
            "SELECT ifnull(o.Status,9)=2 isActive,r.RouteName,r.Route_id,r.IsOrdered,ifnull(cast(strftime('%H', o.visitingTime) as integer),0) visitingTimeH,ifnull(cast(strftime('%M', o.visitingTime) as integer),0) visitingTimeM FROM " +
            "(SELECT rg.Route_Id, rg.RouteName, rg.IsOrdered FROM tblRoutes rg WHERE rg.GeographyId IS NULL " +
            "UNION ALL " +
            "SELECT rgh.Route_Id, rgh.RouteName, rgh.IsOrdered FROM ( " +
            "SELECT * FROM " +
            " (SELECT * FROM tblGeography WHERE GeographyId = " +
            "(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) AND ParentId IS NOT NULL " +
            " UNION ALL  " +
            "  SELECT * FROM tblGeography WHERE GeographyId = " +
            "( SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) ) AND ParentId IS NOT NULL " +
            " UNION ALL " +
            " SELECT * FROM tblGeography WHERE GeographyId = " +
            "(SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "( SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) )) AND ParentId IS NOT NULL " +
            " UNION ALL " +
            " SELECT * FROM tblGeography WHERE GeographyId = " +
            "(SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "( SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) ))) AND ParentId IS NOT NULL " +
            " UNION ALL " +
            " SELECT * FROM tblGeography WHERE GeographyId = " +
            "(SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "( SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) )))) AND ParentId IS NOT NULL " +
            " UNION ALL " +
            " SELECT * FROM tblGeography WHERE GeographyId = " +
            "(SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "( SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) ))))) AND ParentId IS NOT NULL " +
            ") h " +
            "INNER JOIN tblRoutes rg ON h.GeographyId=rg.GeographyId " +
            ") rgh ) r " +
            "LEFT JOIN tblOutletRoutes_E o ON o.Ol_id=[outletId] AND r.Route_id=o.Route_id " +
            "ORDER BY r.RouteName";

    private static final String sDELETE_WS_DATA_QUERY =
            "DELETE FROM tblOutletRoutes_E";

    /**
     * Upserts one binding. OL_Number keeps the outlet's current number if it is already active on
     * the route, otherwise it takes the next one. With active numbers 0 to 4, a new outlet gets 5,
     * an outlet already at 2 gets min(2,5)=2, and an empty route gives ifnull(-1)+1=0. nullif
     * turns '00:00' into NULL, so VisitingTime becomes NULL. The WHERE skips inactive routes that
     * have no row yet, so deactivating a never-bound route writes nothing.
     */
    private static final String sUPDATE_OUTLET_ROUTE_QUERY =
            "REPLACE INTO tblOutletRoutes_E (" +
                "OL_Id, " +
                "Route_Id, " +
                "OL_Number, " +
                "Dlm, " +
                "VisitingTime, " +
                "Status, " +
                "SyncStatus" +
            ") SELECT [outletId]," +
                "[routeId]," +
                "(SELECT min(OL_Number) FROM (SELECT OL_Number FROM tblOutletRoutes_E WHERE Ol_id=[outletId] AND Route_id=[routeId] AND Status=2 " +
                "UNION ALL SELECT ifnull(max(OL_Number),-1)+1 FROM tblOutletRoutes_E WHERE Route_id=[routeId] AND Status=2))," +
                "julianday('now','localtime')," +
                "julianday('1900-01-01 '||nullif('[visitingTimeStr]','00:00')||':00')," +
                "[isActive],1 " +
        "WHERE [isActive]=2 OR EXISTS(SELECT 1 FROM tblOutletRoutes_E WHERE Ol_id=[outletId] AND Route_id=[routeId])";

    /**
     * Picks the outlet's active working bindings whose route is not among the routes reachable
     * from its geography, where the LEFT JOIN finds no match. It rewrites each one with Status 1
     * and SyncStatus 2, keeping its number and visiting time and setting Dlm to now.
     */
    private static final String sRESET_CITY_BINDING_QUERY = "REPLACE INTO tblOutletRoutes_E(" +
        "OL_Id, " +
        "Route_Id, " +
        "OL_Number, " +
        "Dlm, " +
        "VisitingTime, " +
        "Status, " +
        "SyncStatus" +
    ") " +
        "SELECT ore.OL_Id, ore.Route_Id, ore.OL_Number, julianday('now','localtime'), ore.VisitingTime, 1, 2 " +
        "FROM tblOutletRoutes_E ore " +
        "LEFT JOIN (" +
            "SELECT rg.Route_Id FROM tblRoutes rg WHERE rg.GeographyId IS NULL " +
            "UNION ALL " +
            "SELECT rgh.Route_Id FROM ( " +
            "SELECT * FROM " +
            " (SELECT * FROM tblGeography WHERE GeographyId = " +
            "(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) AND ParentId IS NOT NULL " +
            " UNION ALL  " +
            "  SELECT * FROM tblGeography WHERE GeographyId = " +
            "( SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) ) AND ParentId IS NOT NULL " +
            " UNION ALL " +
            " SELECT * FROM tblGeography WHERE GeographyId = " +
            "(SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "( SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) )) AND ParentId IS NOT NULL " +
            " UNION ALL " +
            " SELECT * FROM tblGeography WHERE GeographyId = " +
            "(SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "( SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) ))) AND ParentId IS NOT NULL " +
            " UNION ALL " +
            " SELECT * FROM tblGeography WHERE GeographyId = " +
            "(SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "( SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) )))) AND ParentId IS NOT NULL " +
            " UNION ALL " +
            " SELECT * FROM tblGeography WHERE GeographyId = " +
            "(SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "( SELECT ParentId FROM tblGeography WHERE GeographyId = " +
            "(SELECT GeographyId FROM tblOutlets_E WHERE Ol_Id=[outletId]) ))))) AND ParentId IS NOT NULL " +
            ") h " +
            "INNER JOIN tblRoutes rg ON h.GeographyId=rg.GeographyId " +
            ") rgh ) r " +
        "ON ore.Route_Id=r.Route_Id " +
        "WHERE ore.Ol_Id=[outletId] " +
            "AND ore.Status=2 " +
            "AND r.Route_Id IS NULL " +
        "";

    /**
     * Clears the working table, then copies every row of tblOutletRoutes into it, for all outlets
     * and not just one.
     */
    private static final String[] sINIT_WS_DATA_QUERIES = new String[] {
            "DELETE FROM tblOutletRoutes_E",
            "INSERT INTO tblOutletRoutes_E (OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus) " +
            "SELECT OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus FROM tblOutletRoutes"
    };

    /**
     * The order matters: rows are copied back first, and the SyncStatus update then reads
     * tblOutletRoutes_E, so the table is emptied last. The update matches on Route_Id alone, so a
     * synced row of any outlet is set to SyncStatus 1 when its route has an unsynced working row.
     */
    private static final String[] sSAVE_WS_DATA_QUERIES = new String[] {
            "REPLACE INTO tblOutletRoutes (OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus) SELECT OL_Id, Route_Id, OL_Number, Dlm, VisitingTime, Status, SyncStatus FROM tblOutletRoutes_E",
            "UPDATE tblOutletRoutes SET SyncStatus=1 WHERE EXISTS(SELECT 1 FROM tblOutletRoutes_E WHERE Route_Id=tblOutletRoutes.Route_Id AND "+SyncStatusFlag.qryIsNotSynced("SyncStatus")+") AND "+SyncStatusFlag.qryIsSynced("SyncStatus"),
            "DELETE FROM tblOutletRoutes_E"
    };
    // @formatter:on

    private static final String[] NOTIFICATION_TAGS_TMP = new String[] {
            "tblOutletRoutes_E",
    };

    /**
     * save writes to both tables and passes both names. The other commands touch only the working
     * table and pass NOTIFICATION_TAGS_TMP.
     */
    private static final String[] NOTIFICATION_TAGS_ALL = new String[] {
            "tblOutletRoutes_E",
            "tblOutletRoutes"
    };

    /**
     * Success is marked only after every query ran, and endTransaction in finally closes the
     * transaction whether or not one threw.
     */
    public static void init(long outletId)
    {
        final DbEngine dbe = DbEngineProvider.getDbEngine();
        dbe.getProcessor().beginTransaction();
        try
        {
            for (String q : sINIT_WS_DATA_QUERIES)
                dbe.execute(new SqlCommand(q.replace("[outletId]", Long.toString(outletId)), NOTIFICATION_TAGS_TMP));
            dbe.getProcessor().setTransactionSuccessful();
        }
        finally
        {
            dbe.getProcessor().endTransaction();
        }
    }

    /**
     * Runs the three save queries through executeBlock. With an empty working table the copy-back
     * inserts nothing.
     */
    public static void save()
    {
        DbEngineProvider.getDbEngine().executeBlock(new SqlCommand(sSAVE_WS_DATA_QUERIES, NOTIFICATION_TAGS_ALL));
    }

    /**
     * Drops pending edits by emptying the working table and leaves tblOutletRoutes as it was.
     */
    public static void cancel()
    {
        DbEngineProvider.getDbEngine().execute(new SqlCommand(sDELETE_WS_DATA_QUERY, NOTIFICATION_TAGS_TMP));
    }

    /**
     * Deactivates bindings the outlet can no longer reach through its current geography, in the
     * working table only, so save is still needed to keep the change.
     */
    public static void resetGegraphyBinding(long outletId) {
        DbEngineProvider.getDbEngine().execute(new SqlCommand(sRESET_CITY_BINDING_QUERY.replace("[outletId]", Long.toString(outletId)), NOTIFICATION_TAGS_TMP));
    }

    /**
     * Writes one upsert per model inside a single transaction, which is marked successful only
     * after every row ran.
     */
    public static void set(long outletId, RouteBindingDataModel[] dataList) {
        // An empty array returns before any transaction is opened.
        if(dataList.length==0)
            return;
        final DbEngine dbe = DbEngineProvider.getDbEngine();
        final String outletIdStr = Long.toString(outletId);
        dbe.getProcessor().beginTransaction();
        try {
            for (RouteBindingDataModel r : dataList) {
                // Placeholders are replaced as text. The visiting time goes into a quoted SQL
                // literal and is expected as HH:MM, since ':00' is appended to it and '00:00'
                // means no time.
                final String q = sUPDATE_OUTLET_ROUTE_QUERY
                        .replace("[outletId]", outletIdStr)
                        .replace("[routeId]", Long.toString(r.getRouteId()))
                        .replace("[visitingTimeStr]", r.getVisitingTimeStr())
                        .replace("[isActive]", r.isActive()?STATUS_ACTIVE:STATUS_INACTIVE);
                dbe.execute(new SqlCommand(q, NOTIFICATION_TAGS_TMP));
            }
            dbe.getProcessor().setTransactionSuccessful();
        }  finally {
            dbe.getProcessor().endTransaction();
        }
    }

    /**
     * Returns routes with no geography, plus routes bound to the outlet's geography or its
     * ancestors. A level whose row has no ParentId is skipped, so a top-level geography
     * contributes no routes. Each route is left-joined to the outlet's working binding, so a route
     * that was never bound comes back inactive at 00:00. Results are sorted by RouteName.
     */
    public static RouteBindingDataModel[] get(long outletId) {
        final String q = sGET_ROUTE_LIST_QUERY.replace("[outletId]",
                Long.toString(outletId));
        final Cursor cursor = DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(q)));
        final int routeCount = cursor.getCount();
        RouteBindingDataModel[] result = new RouteBindingDataModel[routeCount];
        // On an empty result, moveToFirst finds no row, the loop runs zero times and the method
        // returns an empty array.
        cursor.moveToFirst();
        for (int i=0; i<routeCount; ++i) {
            // Only hour and minute carry data; the query returns 0 for both when VisitingTime is
            // NULL. The date is fixed, and Calendar month index 1 is February.
            Calendar d = new GregorianCalendar(1900,1,1,cursor.getInt(4),cursor.getInt(5),0);
            // Columns follow the query order isActive, RouteName, Route_id, IsOrdered, so columns
            // 0 and 3 are read as booleans.
            result[i] = new RouteBindingDataModel(cursor.getInt(0)!=0, cursor.getString(1), cursor.getLong(2), cursor.getInt(3)!=0,d);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

}
