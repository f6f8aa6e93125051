/*
 * Six GPS tracking modes; each ordinal() value follows this declaration order, so inserting a
 * constant shifts the ones after it.
 */
package com.solroren.sw.pluginApi.prefs;

public enum GpsTrackingMode {
    NoDayTracking,
    RecommendTime,
    RecommendTimeAndLocation,
    RequireTime,
    RequireTimeAndLocation,
    RequireTimeAndLocationOnlyForVisit,
}
