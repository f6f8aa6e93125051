/*
 * Tests whether a coordinate lies inside a shape loaded through `setData`'s array.
 */
package com.solroren.sw.supervisor.territory.mapfilter;

public interface MarkerChecker {
    void setData(double[] filterData);
    boolean contains(double markerLatitude, double markerLongitude);
}
