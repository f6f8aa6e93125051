/*
 * Name under which the outlet pager data proxy is registered.
 */
package com.solroren.sw.SWE.pure.outlet.pager.abc;

public class ProxyNames {

    public static final String OUTLET_PAGER_DATA_PROXY = "OutletPagerDataProxy";
}
