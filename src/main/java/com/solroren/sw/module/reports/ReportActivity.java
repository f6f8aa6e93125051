/*
 * Hosts the reports screen full-screen: it hides the action bar and the connection indicator,
 * places a single ReportsFragment in the base layout's frame, and logs create and back events for
 * the reports form. The public string constants serve as keys for bundle and intent extras. When
 * an activity started from here returns a result, this activity closes itself.
 */
package com.solroren.sw.module.reports;

import android.content.Intent;
import android.os.Bundle;

import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class ReportActivity extends ToolbarActivity {

    //bundle keys
    public static final String BUNDLE_ACTIVITY_ID = "BUNDLE_ACTIVITY_ID";

    public static final String BUNDLE_REPORTS_FRAGMENT_TITLE = "BUNDLE_REPORTS_FRAGMENT_TITLE";
    public static final String BUNDLE_HIDDEN_REPORT_ID = "BUNDLE_HIDDEN_REPORT_ID";
    public static final String BUNDLE_MAINBOARD_REPORTS = "BUNDLE_MAINBOARD_REPORTS";
    public static final String BUNDLE_OUTLETS_lIST = "BUNDLE_OUTLETS_lIST";
    public static final String BUNDLE_OUTLET_ID = "BUNDLE_OUTLET_ID";
    public static final String REPORT_VALUES = "ReportActivity.REPORT_VALUES";
    public static final String REPORT_ACTIVITY_VALUE = "ReportActivity.REPORT_ACTIVITY_VALUE";
    public static final String FORCE_OPEN_SINGLE_REPORT = "ReportActivity.FORCE_OPEN_SINGLE_REPORT";

    private ReportsFragment mPagerFragment;

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        // After recreation the fragment manager already holds the fragment, so a new one is added
        // only when none is found, which keeps fragments from stacking up.
        mPagerFragment = (ReportsFragment) getSupportFragmentManager().findFragmentById(com.solroren.sw.corelib.R.id.activity_frame_layout);
        if (mPagerFragment == null) {
            mPagerFragment = new ReportsFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(com.solroren.sw.corelib.R.id.activity_frame_layout, mPagerFragment)
                    .commit();
        }
        Logger.log(Event.MainboardFormReports, com.solroren.sw.corelib.logging.Activity.Create);
    }

    @Override
    protected boolean onBackPress() {
        // Logs the back event before the default back handling runs.
        Logger.log(Event.MainboardFormReports, com.solroren.sw.corelib.logging.Activity.Back);
        return super.onBackPress();
    }

    /**
     * Any returned result, whatever its request or result code, logs a Create event and then
     * finishes this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(Event.MainboardFormReports,com.solroren.sw.corelib.logging.Activity.Create);
        finish();
    }
}
