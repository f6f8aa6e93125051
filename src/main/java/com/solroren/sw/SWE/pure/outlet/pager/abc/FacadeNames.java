/*
 * Name under which the outlet pager facade core is created and removed.
 */
package com.solroren.sw.SWE.pure.outlet.pager.abc;

public class FacadeNames {
    public static final String OUTLET_PAGER = "OutletPagerActivityFacade";
}
