/*
 * Shows one report screen: a toolbar activity that hides its action bar and internet-availability
 * view, locks the drawer closed and hosts a single ReportViewFragment in the frame layout. The
 * four public keys name the intent extras that carry the report id, display name, environment
 * values and nesting level; the fragment reads them from this activity's intent when it builds its
 * view. On back press the fragment's page is blanked before the base handling runs.
 */
package com.solroren.sw.module.reports;

import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class ReportViewActivity extends ToolbarActivity {
    public static final String REPORT_ID = "ReportViewActivity.REPORT_ID";
    public static final String REPORT_NAME = "ReportViewActivity.REPORT_NAME";
    public static final String REPORT_ENVIRONMENT_VALUES = "ReportViewActivity.REPORT_ENVIRONMENT_VALUES";
    public static final String REPORT_NESTING_LEVEL = "ReportViewActivity.REPORT_NESTING_LEVEL";

    private ReportViewFragment mReportViewFragment;

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // After re-creation the fragment manager has already restored the fragment, so it is
        // looked up first and a new one is added only when none exists, which avoids stacking two
        // copies.
        mReportViewFragment = (ReportViewFragment) getSupportFragmentManager().findFragmentById(com.solroren.sw.corelib.R.id.activity_frame_layout);
        if(mReportViewFragment == null){
            mReportViewFragment = new ReportViewFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(com.solroren.sw.corelib.R.id.activity_frame_layout, mReportViewFragment)
                    .commit();
        }
        Logger.log(Event.MainboardReport, Activity.Create);
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

    @Override
    protected boolean onBackPress() {
        // Relies on onCreateActivity having set the fragment field; the page is blanked and the
        // report callback dropped before the base class decides whether to leave.
        mReportViewFragment.closeWebView();
        Logger.log(Event.MainboardReport, Activity.Back);
        return super.onBackPress();
    }
}
