package com.solroren.sw.corelib.retrofit.GeoNamesAPI.model;

/**
 * Reply of the GeoNames timezoneJSON service: the local time ("yyyy-MM-dd HH:mm") and the time
 * zone id at the given coordinates.
 */
public class GeoNameModel {
    private String time;
    private String timezoneId;

    public String getTime() {
        return time;
    }

    public String getTimezoneId() {
        return timezoneId;
    }
}
