package com.solroren.sw.SWE.pure.outlet.pages.page_base.view;

import android.view.View;
import android.view.ViewGroup;

import com.solroren.sw.SWE.biz.outlet.Outlet;
import com.solroren.sw.SWE.pure.outlet.pager.model.OutletPagerDataProxy;

import java.util.ArrayList;

import org.puremvc.java.multicore.patterns.mediator.Mediator;

/***
 * class OutletPageMediator
 *
 * This class extends the PureMVC Mediator to change the UI.
 * It implements setupView() and getPageName() and declares savePageData()
 * and updatePageData().
 * It contains methods setupListeners(), setupControls,
 * hideControls(), disableViews(), getAllViews(), getDisableControls()
 * and initMembers() to current page of OutletPager.
 */
public abstract class OutletPageMediator extends Mediator {

    protected OutletPagerDataProxy mDataProxy;
    protected Outlet mOutlet;
    protected OutletPageFragment mCurrentOutletPageFragment;

    public OutletPageMediator() { }

    /** Names the mediator and sets its page; done before it is registered. */
    public void init(String name, OutletPageFragment fragment) {
        mediatorName = name;
        setViewComponent(fragment);
    }

    /**
     * initMembers() runs at once and casts getViewComponent() to OutletPageFragment, so the view
     * component must be set before this call.
     */
    public void setDataProxy(OutletPagerDataProxy dataProxy) {
        mDataProxy = dataProxy;
        initMembers();
    }

    /**
     * Views are disabled first, then controls are set up and hidden, and listeners are attached
     * last. A subclass that enables a view in setupControls() therefore overrides disableViews().
     */
    public final void setupView() {
        disableViews();
        setupControls();
        hideControls();
        setupListeners();
    }

    protected void setupControls() {}

    protected void setupListeners() {}
    
    protected void hideControls() {}

    /**
     * Methods allows disable some views on current page of OutletPager
     */
    protected void disableViews() {
        ArrayList<View> viewsToDisable = getDisableControls();
        if (viewsToDisable != null) {
            for (View view : viewsToDisable)
                view.setEnabled(false);
        }
    }

    /**
     * Returns null when nothing is to be disabled. Otherwise it returns every view of the current
     * page, so that fragment's view must already exist.
     */
    protected ArrayList<View> getDisableControls() {
        ArrayList<View> res = null;
        int editMode = mDataProxy.getEditMode();
        // in edit modes 0 and 3 the whole page is read-only
        if (editMode == 0 || editMode == 3) {
            res = new ArrayList<>();
            getAllViews(mCurrentOutletPageFragment.getView(), res);
        }
        return res;
    }

    protected void initMembers() {
        mOutlet = mDataProxy.getOutletInst();
        mCurrentOutletPageFragment = (OutletPageFragment) getViewComponent();
    }

    /**
     * Walks the tree depth first. It adds currentView and all its descendants to viewList and
     * disables each one on the way.
     */
    protected void getAllViews(View currentView, ArrayList<View> viewList) {
        viewList.add(currentView);
        currentView.setEnabled(false);

        if (currentView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) currentView;
            for (int i = 0, size = viewGroup.getChildCount(); i < size; i++) {
                getAllViews(viewGroup.getChildAt(i), viewList);
            }
        }
    }

    /**
     * Method allows get name of current page of OutletPager
     *
     * @return page name
     */
    public String getPageName() {
        // The fragment must be attached to an activity here, because getActivity() is null
        // otherwise.
        OutletPageFragment outletPageFragment = (OutletPageFragment) getViewComponent();
        return outletPageFragment.getActivity().getResources().getString(outletPageFragment.getPageNameId());
    }

    abstract public void savePageData();
    abstract public void updatePageData();
}
