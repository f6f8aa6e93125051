/*
 * Shows one van-selling document by hosting a single DocumentDetailFragment in the activity frame,
 * with the action bar and internet-availability view hidden. The fragment reads
 * EXTRAS_DOCUMENT_TYPE from this activity's intent, and each back press is logged before the
 * default handling runs.
 */
package com.solroren.sw.SWE.van_selling;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class DocumentDetailActivity extends ToolbarActivity {
    /**
     * Key of the document type string in the starting intent's extras; DocumentDetailFragment
     * reads it through getExtras() and shows it as title and type label, so callers are expected
     * to supply it.
     */
    public static final String EXTRAS_DOCUMENT_TYPE = "EXTRAS_DOCUMENT_TYPE";

    private DocumentDetailFragment mDocumentDetailFragment;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // Reuses the fragment restored after recreation and creates one only when none is
        // attached, so a single instance occupies the frame.
        mDocumentDetailFragment = (DocumentDetailFragment) getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (mDocumentDetailFragment == null) {
            mDocumentDetailFragment = new DocumentDetailFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, mDocumentDetailFragment)
                    .commit();
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.VanSellingDocumentsDetail, Activity.Back);
        return super.onBackPress();
    }
}
