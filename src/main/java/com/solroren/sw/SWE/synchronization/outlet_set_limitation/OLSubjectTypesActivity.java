/*
 * Hosts OLSubjectTypesFragment next to a retained DataHolderFragment that owns the data proxy. The
 * proxy is created lazily and chosen once by QueueSyncFragment.useQueueSync(): a
 * QueueSyncOLDataProxy or a SWSyncOLDataProxy. Back presses reach the fragment first, and base
 * handling runs only when the fragment allows it.
 */
package com.solroren.sw.SWE.synchronization.outlet_set_limitation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.toolbar.ToolbarActivity;
import com.solroren.sw.general.queue_sync.QueueSyncFragment;

public class OLSubjectTypesActivity extends ToolbarActivity {
    public static final String DATA_HOLDER_FRAGMENT_TAG = DataHolderFragment.class.getSimpleName();

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // After a recreation the fragment manager restores the tagged holder, so the fragments are
        // added only on first creation; this avoids duplicates and keeps the retained proxy.
        if (getSupportFragmentManager().findFragmentByTag(DATA_HOLDER_FRAGMENT_TAG) == null) {
            DataHolderFragment dataHolderFragment = new DataHolderFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(dataHolderFragment, DATA_HOLDER_FRAGMENT_TAG)
                    .replace(R.id.activity_frame_layout, new OLSubjectTypesFragment())
                    .commit();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();
    }

    @Override
    protected boolean onBackPress() {
        // The cast assumes the frame holds an OLSubjectTypesFragment.
        OLSubjectTypesFragment fragment = (OLSubjectTypesFragment) getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);

        boolean result = false;
        // If the fragment returns false or is absent, the method reports false and the base back
        // handling is skipped.
        if (fragment != null && fragment.onBackPress()) {
            result = super.onBackPress();
        }

        return result;
    }

    public static class DataHolderFragment extends Fragment {
        private OLDataProxy mDataProxy;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance lets the proxy survive configuration changes.
            setRetainInstance(true);
        }

        public OLDataProxy getDataProxy() {
            // The proxy type is chosen on first use and kept for the fragment's lifetime, even if
            // useQueueSync() later changes.
            if (mDataProxy == null) {
                mDataProxy = QueueSyncFragment.useQueueSync()
                        ? new QueueSyncOLDataProxy(getContext())
                        : new SWSyncOLDataProxy();
            }

            return mDataProxy;
        }
    }
}
