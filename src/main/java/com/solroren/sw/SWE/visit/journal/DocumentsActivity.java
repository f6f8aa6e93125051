/*
 * Shows a DocumentsFragment in the activity frame. The action bar and the internet availability
 * view are hidden, and the drawer is locked open.
 */
package com.solroren.sw.SWE.visit.journal;

import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class DocumentsActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        FragmentManager fragmentManager = getSupportFragmentManager();

        // The fragment is added only when the frame is empty, so a fragment restored after
        // recreation is not added a second time.
        if (fragmentManager.findFragmentById(R.id.activity_frame_layout) == null)
            fragmentManager.beginTransaction().replace(R.id.activity_frame_layout, new DocumentsFragment()).commit();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DrawerLayout.LOCK_MODE_LOCKED_OPEN;
    }
}
