/*
 * Shows the HTML report screen by hosting an HTMLReportFragment in the main frame. The toolbar
 * home button and the system back button both go to one handler, which first closes the fragment's
 * web view if it is showing and only otherwise finishes the activity. Each start of the activity
 * is also reported to the tracker.
 */
package com.solroren.sw.supervisor.report;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;

public class HTMLReportActivity extends AppCompatActivity {

    public static final String HTML_REPORT_ACTIVITY_NAME = "ActivityName";
    private static final String TAG = HTMLReportActivity.class.getSimpleName();

    private HTMLReportFragment mEditFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.svm_simple_frame_layout);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(R.string.svm_navigation_html_reports);

        // Looks for a fragment the FragmentManager already restored, so a recreated activity
        // reuses it instead of adding a second one.
        mEditFragment = (HTMLReportFragment)getSupportFragmentManager()
                .findFragmentById(R.id.main_frame);
        if (mEditFragment == null) {
            mEditFragment = new HTMLReportFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_frame, mEditFragment)
                    .commit();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                backPressedHandler();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        backPressedHandler();
    }

    private void backPressedHandler(){
        // Back closes an open web view first; only a further back press, with no web view showing,
        // finishes the activity.
        if(mEditFragment != null && mEditFragment.getIsWebViewShow()){
            mEditFragment.closeWebView();
        }else{
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, not only on first creation.
        SalesWorksTracker.getInstance().activityStart(this);
    }

}
