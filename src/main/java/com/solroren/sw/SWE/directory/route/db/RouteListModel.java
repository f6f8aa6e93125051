/*
 * Holds one route row, with each public field filled from the column named in its Column
 * annotation; Route_Id is marked as the row id, and the visit date and outlet count arrive as
 * text.
 */
package com.solroren.sw.SWE.directory.route.db;

import com.solroren.sw.corelib.db.collection.Column;

public class RouteListModel {
    @Column(name = "Name")
    public String name;

    @Column(name = "DateOfVisit")
    public String visitDate;

    @Column(name = "OutletsCount")
    public String outletsCount;

    @Column(name="isCurrentDay")
    public boolean isCurrentDay;

    @Column(name = "Route_Id", id = true)
    public long id;

    @Column(name = "IsOrdered")
    public boolean isOrdered;
}
