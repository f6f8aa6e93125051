package com.solroren.sw.supervisor.calendar;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * The supervisor's calendar screen (main-board Calendar tile, supervisor start): hosts
 * {@link CalendarFragment} under the tag its day and month views look it up by.
 */
public class SupervisorActivity extends ToolbarActivity {

    @Override
    protected int getDrawerState(Bundle savedState) {
        return DRAWER_STATE_OFF;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_frame_layout, new CalendarFragment(), "FRG_CALENDAR_TAG")
                    .commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    /** An event cannot be created on a day that has already passed. */
    public void showCantCreateDialog() {
        new AlertDialog.Builder(this, R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.svm_msg_event_start_cant_be_in_past)
                .setPositiveButton(R.string.label_ok, null)
                .show();
    }
}
