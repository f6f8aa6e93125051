/*
 * Reads and rewrites the visiting order of outlets on one route. get lists the outlets bound to a
 * route with status 2, sorted by OL_Number, as id and name pairs. set takes such a list, possibly
 * reordered, and writes each entry's list index back as its OL_Number, marking the row for sync,
 * all inside one transaction.
 */
package com.solroren.sw.SWE.pure.outlet.pages.routes.db;

import android.database.Cursor;

import com.solroren.sw.SWE.pure.outlet.pages.routes.model.DragSortDataModel;
import com.solroren.sw.db.DbEngineProvider;

import java.util.ArrayList;
import java.util.List;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;
import ra.dbengine.interfaces.DbEngine;

public class DragSortDataProvider {

    /**
     * Outlet rows come from tblOutlets_E plus tblOutlets, leaving out the id of the first
     * tblOutlets_E row; p yields a count of matching preference rows, and a nonzero count picks
     * the trading name over OLName.
     */
    private final static String sGET_ROUTE_LIST_QUERY =
        "SELECT o.Ol_id,CASE WHEN p.useRealData THEN o.OLTradingName ELSE o.OLName END " +
            "FROM tblOutletRoutes_E ro, " +
                "(SELECT Ol_id, OLName, OLTradingName FROM tblOutlets_E " +
                "UNION ALL " +
                "SELECT Ol_id, OLName, OLTradingName FROM tblOutlets WHERE ol_id!=(SELECT ol_id FROM tblOutlets_E LIMIT 1)) o , " +
                "(SELECT count(*) useRealData FROM tblPreferences WHERE Pref_Id=-15 AND PrefValue='1') p " +
            "WHERE ro.Route_id=[routeId] AND ro.Status=2 AND ro.Ol_id=o.Ol_id " +
            "ORDER BY ro.OL_Number";

    private final static String[] NOTIFICATION_TAGS_TMP = {"tblOutletRoutes_E"};
    private final static String sUPDATE_OUTLET_ROUTES_QUERY =
        "UPDATE tblOutletRoutes_E " +
            "SET OL_Number=[olNumber], SyncStatus=1, Dlm=julianday('now','localtime') " +
            "WHERE Ol_id=[outletId] AND Route_id=[routeId]";

    /**
     * Return list of outlets bound to the given route, in visiting order.
     *
     * @param routeId Route identifier
     * @return List of the DragSortDataModel with outlet identifier and name
     */
    public static List<DragSortDataModel> get(long routeId) {

        // The route id is put into the SQL text; being a long, it can only add digits and a minus
        // sign.
        String q = sGET_ROUTE_LIST_QUERY.replace("[routeId]", Long.toString(routeId));
        Cursor cursor = DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(q)));

        List<DragSortDataModel> result = new ArrayList<>(cursor.getCount());
        // An empty cursor leaves the list empty.
        if(cursor.moveToFirst()) {
            do {
                result.add(new DragSortDataModel(
                        cursor.getLong(0),
                        cursor.getString(1)
                ));
            } while(cursor.moveToNext());
        }

        return result;
    }

    public static void set(long routeId, List<DragSortDataModel> dataList) {
        // An empty list returns before any transaction is opened.
        if(dataList.size() == 0) {
            return;
        }

        DbEngine dbe = DbEngineProvider.getDbEngine();
        String routeIdStr = Long.toString(routeId);

        int olNumber = 0;
        dbe.getProcessor().beginTransaction();
        try {
            for (DragSortDataModel r : dataList) {
                // The post-increment numbers entries by their list position: for a list A, B, C
                // the updates set OL_Number 0, 1 and 2.
                String q = sUPDATE_OUTLET_ROUTES_QUERY
                        .replace("[olNumber]", Integer.toString(olNumber++))
                        .replace("[outletId]", Long.toString(r.getOutletId()))
                        .replace("[routeId]", routeIdStr);
                // The tag names the table being changed, passed along with each update.
                dbe.execute(new SqlCommand(q, NOTIFICATION_TAGS_TMP));
            }
            dbe.getProcessor().setTransactionSuccessful();
        }
        finally {
            // Runs on success and on exception alike; setTransactionSuccessful is reached only
            // after every update has run.
            dbe.getProcessor().endTransaction();
        }
    }
}
