/*
 * Reads and rewrites the visiting order of outlets on one route. get fills a query template with
 * the route id and one of two route tables, then maps each row to an outlet id and display name,
 * sorted by OL_Number. set writes a new order back by giving each item its list position as
 * OL_Number, all inside one transaction. The isSvm flag picks tblOutletRoutesSvm_E or
 * tblOutletRoutes_E in both methods, so a read and a later write reach the same table only when
 * both get the same flag.
 */
package com.solroren.sw.SWE.outlet_editor.route.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.outlet_editor.route.model.DragSortDataModel;

import java.util.ArrayList;
import java.util.List;

public class DragSortDataProvider {
    /**
     * Outlets come from tblOutlets_E plus tblOutlets, minus the tblOutlets row whose ol_id matches
     * one tblOutlets_E row. p is a count that is nonzero when the preference row with Pref_Id -15
     * and value '1' exists, which picks OLTradingName over OLName. Only route rows with Status 2
     * are listed.
     */
    private static final String sGET_ROUTE_LIST_QUERY =
        "SELECT o.Ol_id," +
        "CASE WHEN p.useRealData THEN o.OLTradingName ELSE o.OLName END Name" +
        " FROM" +
            " [table] ro," +
            " (SELECT Ol_id, OLName, OLTradingName FROM tblOutlets_E" +
            " UNION ALL" +
            " SELECT Ol_id, OLName, OLTradingName FROM tblOutlets" +
            " WHERE ol_id!=(SELECT ol_id FROM tblOutlets_E LIMIT 1)) o" +
            " , (SELECT count(*) useRealData FROM tblPreferences WHERE Pref_Id=-15 AND PrefValue='1') p" +
        " WHERE ro.Route_id=[routeId] AND ro.Status=2 AND ro.Ol_id=o.Ol_id" +
        " ORDER BY ro.OL_Number";

    /**
     * Each update also sets SyncStatus to 1 and stamps Dlm with the current local Julian day.
     */
    private static final String sUPDATE_OUTLET_ROUTES_QUERY =
        "UPDATE [table] SET OL_Number=[olNumber], SyncStatus=1, Dlm=julianday('now','localtime')" +
        " WHERE Ol_id=[outletId] AND Route_id=[routeId]";

    private DragSortDataProvider() {
    }

    public static List<DragSortDataModel> get(long routeId, boolean isSvm) {
        // Placeholders are replaced as plain text, and try-with-resources closes the cursor even
        // when mapping throws.
        try (Cursor c = MainDbProvider.query(
                       sGET_ROUTE_LIST_QUERY.replace("[routeId]", Long.toString(routeId))
                                            .replace("[table]", isSvm ? "tblOutletRoutesSvm_E"
                                                                                  : "tblOutletRoutes_E"))) {
            // The list is presized to the row count so adding rows never grows it.
            List<DragSortDataModel> dataModelList = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                dataModelList.add(new DragSortDataModel(c.getLong(0), c.getString(1)));
            }
            return dataModelList;
        }
    }

    public static void set(long routeId, List<DragSortDataModel> orderedItems, boolean isSvm) {
        final int size = orderedItems.size();
        // An empty list returns early, with no transaction and no change events.
        if (size == 0)
            return;
        final String routeIdStr = Long.toString(routeId);

        MainDbProvider.runInTransaction(() -> {
            // Positions start at 0, so items [X, Y, Z] get OL_Number 0, 1 and 2.
            int i = 0;
            for (DragSortDataModel item : orderedItems) {
                MainDbProvider.execSQL(sUPDATE_OUTLET_ROUTES_QUERY
                                            .replace("[olNumber]", Integer.toString(i++))
                                            .replace("[outletId]", Long.toString(item.getOutletId()))
                                            .replace("[routeId]", routeIdStr)
                                            .replace("[table]", isSvm ? "tblOutletRoutesSvm_E"
                                                                                  : "tblOutletRoutes_E"));
                // The tblOutletRoutes_E notifier fires once per updated row, also when isSvm
                // selects the Svm table.
                Notifier.tblOutletRoutes_E.fireEvent();
            }
        });
    }

}
