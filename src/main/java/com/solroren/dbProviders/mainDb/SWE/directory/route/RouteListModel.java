/*
 * Adds outlet count and visit date, both kept as text, and a current-day flag to RouteShortModel.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.route;

public class RouteListModel extends RouteShortModel {
    public String outletsCount;
    public boolean isCurrentDay;
    public String visitDate;
}
