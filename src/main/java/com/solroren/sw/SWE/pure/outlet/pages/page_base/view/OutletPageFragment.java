/*
 * Base page fragment whose subclasses supply a layout id, a caption string id and control lookup.
 * onCreateView obtains the view through getView, which inflates the layout once into mView. It
 * then lets the subclass find its controls and hands the fragment to the pager facade's startup.
 */
package com.solroren.sw.SWE.pure.outlet.pages.page_base.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.sw.SWE.biz.pure.AndroidFacade;
import com.solroren.sw.SWE.pure.outlet.pager.OutletPagerActivityFacade;

public abstract class OutletPageFragment extends Fragment {

    abstract protected int getViewId();

    abstract protected void findControls();

    abstract protected int getPageNameId();

    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getView();
        // Runs before onCreateView returns, so a subclass calling getView here gets the cached
        // mView, the same view returned below.
        findControls();
        OutletPagerActivityFacade outletPagerActivityFacade = (OutletPagerActivityFacade) AndroidFacade.getInstance("OutletPagerActivityFacade", null, null);
        outletPagerActivityFacade.startup(this);
        return view;
    }
    @Override
    public View getView() {
        View view = super.getView();
        // super.getView() is null until onCreateView has returned. mView fills that gap and is
        // inflated at most once per fragment instance.
        if (view == null) {
            if (mView == null) {
                Bundle args = getArguments();
                mView = getLayoutInflater(args).inflate(getViewId(), null);
            }
            view = mView;
        }
        return view;
    }
}
