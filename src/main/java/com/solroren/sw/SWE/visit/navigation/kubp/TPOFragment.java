/*
 * Runs the same launch-and-broadcast flow, but stores page 1.
 */
package com.solroren.sw.SWE.visit.navigation.kubp;

public class TPOFragment extends POSInventoryFragment {
    private static final int TPO_PAGE = 1;

    @Override
    protected int getPage() {
        return TPO_PAGE;
    }
}
