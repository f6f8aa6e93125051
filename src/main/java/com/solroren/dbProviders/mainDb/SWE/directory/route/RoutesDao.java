/*
 * Abstract route reader; get() returns a fresh RoutesDao_Impl, offering a many-row list and a
 * single-row lookup.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.route;

import java.util.List;

public abstract class RoutesDao  {
    public static RoutesDao get() {
        return new RoutesDao_Impl();
    }

    public abstract List<RouteListModel> getRouteListModels(String query);

    public abstract RouteShortModel getRouteShortModel(String query);
}
