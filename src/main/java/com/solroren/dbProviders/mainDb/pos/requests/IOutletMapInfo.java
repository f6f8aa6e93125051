/*
 * Read-only view of an outlet's id, coordinates, and visit and route flags. OutletListModel
 * implements it.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

public interface IOutletMapInfo {

    long getId();
    double getLatitude();
    double getLongitude();
    boolean wasVisitedToday();
    boolean isInTodaysRoute();
    boolean hasCoordinates();

}
