/*
 * Hosts one ReportsFragment in the activity frame with the action bar hidden. It reads from its
 * launch intent whether a single report is forced open. The back key closes an open report view
 * instead of leaving, except in that forced mode.
 */
package com.solroren.sw.SWE.report;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.toolbar.ToolbarActivity;

public class ReportActivity extends ToolbarActivity {
    private ReportsFragment mReportsFragment = null;
    private boolean isOpenForseSingleReport;
    public static final String REPORT_ACTIVITY_VALUE = "ReportActivity.REPORT_ACTIVITY_VALUE";
    public static final String FORCE_OPEN_SINGLE_REPORT = "ReportActivity.FORCE_OPEN_SINGLE_REPORT";
    public static final String REPORT_VALUES = "ReportActivity.REPORT_VALUES";

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;

    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();

        isOpenForseSingleReport = getIntent().getBooleanExtra(FORCE_OPEN_SINGLE_REPORT,false);

        mReportsFragment = (ReportsFragment)getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // A fragment already restored into the frame after recreation is reused, so only a fresh
        // start adds a new one.
        if ( mReportsFragment == null )
        {
            mReportsFragment = new ReportsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, mReportsFragment).commit();
        }
    }

    @Override
    public boolean onBackPress() {
        // Returning false keeps the activity open. With a forced single report, back always exits,
        // even while the web view shows. Otherwise back only closes a visible web view.
        boolean toExit = true;

        if (mReportsFragment!= null) {
            if (mReportsFragment.getIsWebViewShow()) {
                if (!isOpenForseSingleReport) {
                    mReportsFragment.closeWebView();
                    toExit = false;
                }
            }
        }

        return toExit;
    }
}
