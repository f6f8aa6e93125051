/*
 * Sets up a screen that, on first creation, adds a retained holder fragment and places
 * OLSubjectTypesFragment in the activity frame layout, with the action bar hidden. The holder
 * creates one QueueSyncOLDataProxy on demand and keeps it across recreation. Back presses go to
 * the content fragment first.
 */
package com.solroren.sw.module.synchronization.outlet_set_limitation;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class OLSubjectTypesActivity extends ToolbarActivity {
    public static final String DATA_HOLDER_FRAGMENT_TAG = DataHolderFragment.class.getSimpleName();

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // The tag lookup means the fragments are added only once; on recreation the fragment
        // manager restores them, so adding again would create duplicates.
        if (getSupportFragmentManager().findFragmentByTag(DATA_HOLDER_FRAGMENT_TAG) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(new DataHolderFragment(), DATA_HOLDER_FRAGMENT_TAG)
                    .replace(R.id.activity_frame_layout, new OLSubjectTypesFragment())
                    .commit();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
            hideInetAvailabilityView();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected boolean onBackPress() {
        OLSubjectTypesFragment frgmtFilter = (OLSubjectTypesFragment) getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // The default back handling runs only when the fragment returns true; otherwise the press
        // is reported as unhandled.
        if (frgmtFilter != null && frgmtFilter.onBackPress())
            return super.onBackPress();
        return false;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    public static class DataHolderFragment extends Fragment {
        private OLDataProxy mDataProxy;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps mDataProxy alive when the activity is recreated.
            setRetainInstance(true);
        }

        public OLDataProxy getDataProxy(Context context) {
            // Only the context from the first call is used; later calls get the same proxy.
            if (mDataProxy == null) {
                mDataProxy = new QueueSyncOLDataProxy(context);
            }
            return mDataProxy;
        }
    }
}
