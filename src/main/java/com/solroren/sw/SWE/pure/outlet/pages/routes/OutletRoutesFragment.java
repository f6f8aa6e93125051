/*
 * An outlet page fragment whose hooks return zero for both the page name and view identifiers and
 * locate no controls; activity creation goes straight to the base class.
 */
package com.solroren.sw.SWE.pure.outlet.pages.routes;

import android.os.Bundle;

import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageFragment;

public class OutletRoutesFragment extends OutletPageFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getPageNameId() {
        return 0;
    }

    @Override
    protected void findControls() {
    }

    @Override
    protected int getViewId() {
        return 0;
    }
}
