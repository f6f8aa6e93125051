/*
 * Holds one track record: the interval start time as id, plus a location and satellite count
 * filled in when a fix arrives.
 */
package com.solroren.sw.SWE.services.gps.merch_tracking;

import android.location.Location;

public class MerchTrackingObject {
    public final long id;
    public Location location;
    public Integer satQty;

    public MerchTrackingObject(Location location, Integer satQty, long id) {
        this.location = location;
        this.satQty = satQty;
        this.id = id;
    }
}
