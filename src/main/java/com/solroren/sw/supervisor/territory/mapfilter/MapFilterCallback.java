/*
 * Callback the circle and line filters fire after drawing or resizing a shape.
 */
package com.solroren.sw.supervisor.territory.mapfilter;

public interface MapFilterCallback {
    void onFilterDrawComplete();
}
