/*
 * Hosts the subject-type selection fragment in the activity frame and hides the support action bar
 * and the internet-availability view. The fragment sets RESULT_OK with the checked ids when the
 * user confirms. This activity sets RESULT_CANCELED when the user presses back.
 */
package com.solroren.sw.module.synchronization.outlet_set_limitation;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class OLAddSubjectTypesActivity extends ToolbarActivity {
    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // The fragment is added only when the frame is empty, so after recreation the restored
        // fragment keeps its saved checks instead of being replaced by a fresh one.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, new OLAddSubjectTypesFragment()).commit();
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            // The internet-availability view is hidden only when an action bar exists.
            bar.hide();
            hideInetAvailabilityView();
        }
    }

    @Nullable
    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected boolean onBackPress() {
        // Back always reports a cancel, so the caller gets no id list; only the fragment's done
        // action returns a selection.
        setResult(RESULT_CANCELED);
        return true;
    }
}
