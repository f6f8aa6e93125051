package com.solroren.sw.SWE.visit.visit_pref;

/**
 * Resumes starting a visit after the user answered the location-disabled alert.
 */
public interface GPSInitVisitHelper {
    void initVisit();
}
