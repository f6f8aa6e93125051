/*
 * Intent extra keys for the outlet id and recovery flag, written by OutletPagerActivity.start.
 */
package com.solroren.sw.SWE.pure.outlet.pager.abc;

public final class BundleExtraName {

    public static final String OL_ID = "outlet_id";
    public static final String RECOVERY = "recovery";
}
