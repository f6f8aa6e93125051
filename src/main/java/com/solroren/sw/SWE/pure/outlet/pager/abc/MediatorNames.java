/*
 * Name under which the outlet pager activity mediator is registered.
 */
package com.solroren.sw.SWE.pure.outlet.pager.abc;

public class MediatorNames {
    public static final String OUTLET_PAGER = "OutletPagerActivityMediator";
}
