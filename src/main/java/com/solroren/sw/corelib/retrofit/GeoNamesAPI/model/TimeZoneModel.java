package com.solroren.sw.corelib.retrofit.GeoNamesAPI.model;

/**
 * Reply of the time zone service; nothing reads its fields.
 */
public class TimeZoneModel {
}
