/*
 * Route id, name and ordered flag, filled by RoutesDao_Impl from one row.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.route;

public class RouteShortModel {
    public long id;
    public String name;
    public boolean isOrdered;
}
