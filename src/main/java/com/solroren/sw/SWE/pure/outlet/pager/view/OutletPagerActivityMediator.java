/*
 * Connects the outlet pager screen to PureMVC notifications. The constructor takes the activity,
 * which must be an OutletPagerActivity, and caches its ViewPager, current adapter and page
 * indicator. Once initOnPageChangeListener has been called, each page the user selects goes out as
 * "page_selected" with the position as its body. Incoming notifications change the pager, the
 * indicator, the caption or the activity itself. createAdapter swaps in a new adapter built from a
 * fragment creator.
 */
package com.solroren.sw.SWE.pure.outlet.pager.view;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.pure.outlet.pager.OutletPagerActivity;
import com.solroren.sw.SWE.pure.outlet.pager.view.components.OutletPagerAdapter;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.component_creators.OutletPageFragmentCreator;
import com.solroren.sw.SWE.widget.PageIndicator;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class OutletPagerActivityMediator extends Mediator {

    private ViewPager mOutletViewPager;
    private PageIndicator mPageIndicator;
    private OutletPagerAdapter mOutletPagerAdapter;
    private OutletPagerActivity mOutletPagerActivity;

    /**
     * Only onPageSelected does any work; the scroll callbacks are required by the interface.
     */
    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //do nothing
        }

        @Override
        public void onPageSelected(int position) {
            // The int position is boxed to an Integer body for listeners.
            sendNotification("page_selected", position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            //do nothing
        }
    };

    public OutletPagerActivityMediator(String mediatorName, Activity activity) {
        super(mediatorName, activity);
        mOutletPagerActivity = (OutletPagerActivity)activity;
        mOutletViewPager = mOutletPagerActivity.getOutletViewPager();
        // ViewPager.getAdapter() returns null if no adapter has been set yet, so this field may
        // stay null until createAdapter runs.
        mOutletPagerAdapter = (OutletPagerAdapter)mOutletViewPager.getAdapter();
        mPageIndicator = mOutletPagerActivity.getPageIndicator();
    }

    public void initOnPageChangeListener() {
        // Until this is called, page changes produce no "page_selected" notifications.
        mOutletViewPager.setOnPageChangeListener(mOnPageChangeListener);
    }

    public void setSaveEnabled(final boolean press) {
        mOutletPagerActivity.setSaveEnabled(press);
    }

    public void createAdapter(OutletPageFragmentCreator outletPageFragmentAdapter) {
        // The adapter uses the activity's support fragment manager, so pages are fragments owned
        // by that activity.
        mOutletPagerAdapter = new OutletPagerAdapter(mOutletPagerActivity.getSupportFragmentManager(), outletPageFragmentAdapter);
        mOutletViewPager.setAdapter(mOutletPagerAdapter);
    }

    private void selectPage(int pos) {
        mOutletViewPager.setCurrentItem(pos);
    }

    private void showMessage(String message) {
        // A null body shows no dialog.
        if (message != null)
            new MessageDialog(mOutletPagerActivity, 10000, message).show();
    }

    private void updatePageIndicator(PageIndicator.pagerStates state) {
        mPageIndicator.setPagerIndicatorState(state);
    }

    private void setPageName(String pageName) {
        mOutletPagerActivity.setCapture(pageName);
    }

    private void closeActivity() {
        mOutletPagerActivity.finish();
    }

    @Override
    public void handleNotification(INotification notification) {
        // Each name expects a specific body type. A message or page name must be a String, a page
        // must be an Integer and a state a PageIndicator.pagerStates. A body of another type
        // throws ClassCastException, and a null Integer throws NullPointerException when unboxed.
        if (notification.getName() == "show_invalid_page_message") {
            showMessage((String) notification.getBody());
        } else if (notification.getName() == "select_page") {
            selectPage((Integer) notification.getBody());
        } else if (notification.getName() == "update_page_indicator") {
            updatePageIndicator((PageIndicator.pagerStates)notification.getBody());
        } else if (notification.getName() == "close_activity") {
            closeActivity();
        } else if (notification.getName() == "set_page_name") {
            setPageName((String)notification.getBody());
        }
    }

    @Override
    public String[] listNotificationInterests() {
        // These names must match the branches in handleNotification; a handled name left out here
        // is never delivered to this mediator.
        return new String[] {"show_invalid_page_message",
                "select_page",
                "update_page_indicator",
                "close_activity",
                "set_page_name"};
    }
}
