/*
 * Copies a visit's context (outlet id, outlet card id, route id, facing mode and distribution
 * mode) into ContentValues under the fixed keys declared here. The two overloads do identical puts
 * for two different visit types.
 */
package com.solroren.sw.general.report;

import android.content.ContentValues;

import com.solroren.sw.SWE.biz.visit.Visit;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;

public class ReportEnvironmentHelper {
    public static final String OL_ID = "OL_id";
    public static final String OLCARD_ID = "OLCard_id";
    public static final String ROUTE_ID = "RouteId";
    public static final String ROUTE_ID_STR = "RouteIdStr";
    public static final String FACING_MODE = "FacingMode";
    public static final String DISTRIBUTION_MODE = "DistributionMode";

    /**
     * ContentValues.put replaces any value already stored under the same key, so calling this
     * after other puts overwrites those six entries.
     */
    public static void fillEnvironment(ContentValues values, BizVisit visit) {
        values.put(OL_ID, visit.getOutletId());
        values.put(OLCARD_ID, visit.getOlCardId());
        values.put(ROUTE_ID, visit.getRouteId());
        // The same route id goes under a second key, so consumers can read it under either name.
        values.put(ROUTE_ID_STR, visit.getRouteId());
        values.put(FACING_MODE, visit.getFacingMode());
        values.put(DISTRIBUTION_MODE, visit.getDistributionMode());
    }

    public static void fillEnvironment(ContentValues values, Visit visit) {
        values.put(OL_ID, visit.getOutletId());
        values.put(OLCARD_ID, visit.getOlCardId());
        values.put(ROUTE_ID, visit.getRouteId());
        values.put(ROUTE_ID_STR, visit.getRouteId());
        values.put(FACING_MODE, visit.getFacingMode());
        values.put(DISTRIBUTION_MODE, visit.getDistributionMode());
    }
}
