/*
 * Drives the synchronization UI for a host Activity: a progress dialog with steps, modal questions
 * and a final result dialog. The question methods (update request, database choice, PIN) post a
 * dialog to the UI thread. They then block the calling thread with sleep loops until the user
 * answers, so they must be called off the UI thread. showProgressDialog creates mDialog and locks
 * the screen orientation. The step setters, errorOccurred and the finish methods all use that
 * mDialog, so it has to be shown first. The finish methods dismiss it and show the outcome, which
 * unlocks the orientation again.
 */
package com.solroren.sw.SWE.synchronization;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.login.SyncActivity;
import com.solroren.sw.core.SynchronizationActivityProxy;

/**
 * Implementation of Synchronization proxy for Fragment & dialogs appearance
 */
public class SyncFragmentProxyImpl extends SynchronizationActivityProxy { // NO_UCD

    private SyncProgressDialog mDialog;
    private AlertDialog mUpdateDialog;

    /**
     * Last PIN confirmed with the positive button. It starts empty and is not reset between calls.
     */
    private String mPin = "";
    /**
     * Set by the database-choice listeners to end the wait in selectDatabaseDialog.
     */
    private boolean mGoForward = false;

    /**
     * Constructor
     *
     * @param hostActivity - hostActivity context
     */
    public SyncFragmentProxyImpl(Activity hostActivity) {
        super(hostActivity);
    }

    @Override
    public void showMessage(int resId, int duration) {
        Toast.makeText(mHostActivity, resId, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean showUpdateRequestDialog() {
        // Cleared so the wait loop below cannot exit on an earlier dialog before the new one has
        // been shown.
        mUpdateDialog = null;
        mHostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(mHostActivity)
                        .setTitle(R.string.label_dialog_sync_update_found_title);
                builder.setMessage(R.string.label_dialog_sync_update_found_msg);

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming also disables the progress dialog's cancel button, which
                        // requires showProgressDialog to have run.
                        mUpdateRequestResult = true;
                        mDialog.setEnableCancelButton(false);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mUpdateRequestResult = false;
                    }
                });
                mUpdateDialog = builder.show();
            }
        });

        try {
            // The first second covers the time the UI thread needs to build the dialog. After that
            // the loop polls every 500 ms until the dialog is no longer showing. An interrupt ends
            // the wait and returns whatever result is stored.
            Thread.sleep(1000);
            // Wait until the user closes the dialog
            while (mUpdateDialog == null || mUpdateDialog.isShowing()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return mUpdateRequestResult;
    }

    @Override
    public void setStepCount(final int count) {
        // Forwarded to the UI thread, since Android views may only be changed there; the same
        // applies to the two setters below.
        mHostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.setStepCount(count);
            }
        });
    }

    @Override
    public void setStepsTitle(final String resId) {
        mHostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.setStepsTitle(resId);
            }
        });
    }

    @Override
    public void setCurrentStep(final int step) {
        mHostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.setCurrentStep(step);
            }
        });
    }

    @Override
    public void errorOccurred() {
        // Only sets a flag in the progress dialog; from then on setCurrentStep draws progress in
        // the secondary bar.
        mDialog.errorOccurred();
    }

    @Override
    public void finishError() {
        mDialog.dismiss();
        // Finished with errors: info icon and the completed-with-errors message.
        showFinishMessage(true, true, null);
    }

    @Override
    public void finishSucceeded() {
        mDialog.dismiss();
        // Finished cleanly: info icon and the success message.
        showFinishMessage(true, false, null);
    }

    @Override
    public void finishFatal(String err) {
        mDialog.dismiss();
        // Not finished: alert icon, with err as the message text.
        showFinishMessage(false, true, err);
    }

    /**
     * Shows the result of synchronization
     */
    private void showFinishMessage(boolean isFinished, boolean withErrors, String err) {
        // The alert icon is used only in the fatal case (not finished, with errors); every other
        // combination shows the info icon.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mHostActivity)
                .setTitle(R.string.label_dialog_sync_title)
                .setIcon(!isFinished && withErrors
                        ? android.R.drawable.ic_dialog_alert
                        : android.R.drawable.ic_dialog_info);
        if (isFinished) {
            builder.setMessage(withErrors
                            ? R.string.label_dialog_sync_completed_with_errors
                            : R.string.label_dialog_success);
        } else {
            builder.setMessage(err);
        }

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dialog closes by itself
            }
        });
        builder.show();
		/*
		 * Unlock screen orientation after finish sync.
		 */
        mHostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void showProgressDialog(String dbName, View.OnClickListener onCancelListener) {
        // Uses the resource orientation. Portrait maps to sensor-portrait and landscape to
        // sensor-landscape, which still allow the reverse of the same orientation. Any other value
        // leaves the requested orientation unchanged.
        int orientation = mHostActivity.getResources().getConfiguration().orientation;
        mHostActivity.getWindowManager().getDefaultDisplay().getRotation();
        // lock screen orientation to the current one before sync starts
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                mHostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                mHostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
        }
        // Each call puts a new dialog in mDialog. It cannot be closed with back; the layout's
        // cancel button calls onCancelListener.
        mDialog = new SyncProgressDialog(mHostActivity);
        mDialog.show(dbName, false, onCancelListener);
    }

    @Override
    public void dismissProgressDialog() {
        mDialog.dismiss();
    }

    @Override
    public void refreshProgressDialog() {
    }

    @Override
    public boolean isProgressShowing() {
        // Null-safe, so it can be called before any progress dialog exists.
        return mDialog != null && mDialog.isShowing();
    }

    @Override
    public int selectDatabaseDialog(final String[] namesList) {
        // Reset so the wait below needs a fresh answer from this dialog.
        mGoForward = false;

        final DialogInterface.OnClickListener onItemClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // On refusal, only the error dialog's OK releases the wait, and mSelectedItem
                // is set to -1 (cancelled).
                if (SyncActivity.allowSyncInThisSync(mHostActivity, namesList[which], 0)) {
                    // which indexes namesList, so the returned value is the position of the chosen
                    // name.
                    mSelectedItem = which;
                    mGoForward = true;
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mHostActivity);
                    builder.setMessage(R.string.label_dialog_wrong_sync);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // user read the error, stop waiting
                            mSelectedItem = -1;
                            mGoForward = true;
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        };

        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Cancel returns -1, the same value as a refused database.
                        mSelectedItem = -1;
                        mGoForward = true;
                        break;
                }
            }
        };

        mHostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(mHostActivity)
                        .setTitle(R.string.label_dialog_db_choice)
                        .setNegativeButton(R.string.label_cancel, onClickListener)
                        .setItems(namesList, onItemClickListener)
                        .setCancelable(false);
                // Not cancelable, so the only ways out are an item or the cancel button, and each
                // one ends the wait.
                mSelectDbDialog = builder.show();
            }
        });

        // blocking asynchronous event (waiting for click button)
        while (true) {
            try {
                // Polls every 500 ms. An interrupt is printed and the loop keeps waiting, so only
                // mGoForward ends it.
                Thread.sleep(500);
                if (mGoForward)
                    break;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return mSelectedItem;
    }

    @Override
    public String getPincodeDialog() {
        // Cleared so the loop does not exit early on the previous PIN dialog, which is already
        // closed.
        mEnterPincodeDialog = null;
        mHostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final TextView input = new EditText(mHostActivity);

                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Only the positive button stores the text; cancel leaves mPin at
                                // its earlier value.
                                mPin = input.getText().toString();
                                break;
                        }
                    }
                };

                final AlertDialog.Builder builder = new AlertDialog.Builder(mHostActivity)
                        .setTitle(R.string.label_dialog_pincode)
                        .setView(input)
                        .setCancelable(false)
                        .setPositiveButton(R.string.label_yes, onClickListener)
                        .setNegativeButton(R.string.label_cancel, onClickListener);
                mEnterPincodeDialog = builder.show();
            }
        });

        // blocking asynchronous event (waiting for close dialog)
        while (true) {
            try {
                Thread.sleep(500);
                // Both buttons dismiss the dialog, so the loop ends once the dialog exists and is
                // no longer showing. Interrupts are printed and the wait continues.
                if (mEnterPincodeDialog != null && !mEnterPincodeDialog.isShowing())
                    break;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return mPin;
    }
}
