/*
 * Hosts the visit parameters form, whose fragment is built from the event id, session, item id and
 * item type extras, and asks for confirmation before leaving it. A back press shows an
 * unsaved-data warning, and OK runs CancelEventTask behind a progress dialog. Whether the warning
 * was showing is kept in mIsDialogVisible, saved with the instance state and used in onResume to
 * show it again.
 */
package com.solroren.sw.supervisor.visit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.supervisor.calendar.event.execute.CancelEventTask;

public class SupervisorVisitPrefActivity extends ToolbarActivity implements DialogInterface.OnDismissListener,
        DialogInterface.OnClickListener {

    public static final String EXTRAS_EVENT_ID = "EXTRAS_EVENT_ID";
    public static final String EXTRAS_SESSION = "EXTRAS_SESSION";
    public static final String EXTRAS_ITEM_ID = "EXTRAS_ITEM_ID";
    public static final String EXTRAS_ITEM_TYPE = "ETRAS_ITEM_TYPE";
    private Dialog mAlertDialog;

    /**
     * True while the unsaved-data warning should be on screen; onResume reads it to show the
     * dialog again.
     */
    private boolean mIsDialogVisible;

    public static final String EXTRA_DIALOG_VISIBLE = "EXTRA_DIALOG_VISIBLE";

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        // The result stays RESULT_CANCELED unless other code sets it.
        setResult(RESULT_CANCELED);
        String eventId = getIntent().getExtras().getString(EXTRAS_EVENT_ID);
        String session = getIntent().getExtras().getString(EXTRAS_SESSION);

        // Restores whether the warning was open before recreation; onResume then shows it again.
        if (savedInstanceState != null)
            mIsDialogVisible = savedInstanceState
                    .getBoolean(EXTRA_DIALOG_VISIBLE, false);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // After recreation the fragment manager already holds the fragment, so a new one is
        // created only on the first start, to avoid adding a second copy.
        if (fragment == null) {
            fragment = SupervisorVisitPrefFragment.getInstance(eventId, session, getIntent().getExtras().getString(EXTRAS_ITEM_ID), getIntent().getExtras().getInt(EXTRAS_ITEM_TYPE));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment, "SupervisorVisitPrefFragmentTag")
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        // Back only shows the warning; false is returned to the base class.
        showAlertDialog();
        return false;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsDialogVisible)
            showAlertDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed on pause and the reference cleared, so onResume builds a new one
        // when the flag is still set.
        if (mIsDialogVisible && mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK on the warning shows a progress dialog and starts CancelEventTask, which receives
        // that progress dialog.
        ProgressDialog progressDialog = Utils.getProgressDialog(SupervisorVisitPrefActivity.this);
        progressDialog.show();
        Logger.log(Event.SupervisorVisitFormParams, Activity.Back);
        final CancelEventTask task = new CancelEventTask(SupervisorVisitPrefActivity.this, progressDialog);
        task.execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_DIALOG_VISIBLE, mIsDialogVisible);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mIsDialogVisible = false;
    }

    private void showAlertDialog() {
        mAlertDialog = new AlertDialog.Builder(this, R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.svm_msg_has_unsaved_data)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(R.string.button_ok, SupervisorVisitPrefActivity.this)
                .create();

        // Closing the dialog in any way clears mIsDialogVisible through onDismiss, so it is not
        // shown again on resume.
        mAlertDialog.setOnDismissListener(this);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();

        mIsDialogVisible = true;
    }
}
