/*
 * Contract for a location service that accepts PLRequestObject requests, cancels one or all of
 * them, and exposes hasAGPSCoord and getAGSLocation.
 */
package com.solroren.sw.corelib.gps;

import android.location.Location;

public interface IPLocationService {

    void addLocationRequest(PLRequestObject reqObject);

    boolean hasAGPSCoord();

    void setStopLMOnJobDone(boolean isStopOnJobDone, boolean isGpsRequestOnly);

    Location getAGSLocation();

    void stopRequest(PLRequestObject reqObject);

    void stopAllRequest();
}
