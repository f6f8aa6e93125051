/*
 * Shows a non-cancellable horizontal progress bar as a dialog fragment. The maximum and progress
 * are kept in fields and written to the saved state bundle, so they survive recreation.
 * newInstance sets the maximum, onCreateDialog builds the bar from the fields, and update then
 * moves the bar, so update must come after the dialog is created.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

public class MultiSelectProgressDialog extends DialogFragment {

    private static final String KEY_PROGRESS = "KEY_PROGRESS";
    private static final String KEY_COUNT = "KEY_COUNT";

    private int mProgress;
    private int mCount;

    private ProgressDialog mProgressDialog;


    public static MultiSelectProgressDialog newInstance(int max) {
        MultiSelectProgressDialog dialog = new MultiSelectProgressDialog();
        dialog.setCount(max);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Unlike setMax, this also resets progress to zero. Both only change the fields, which reach
     * the bar the next time onCreateDialog runs.
     */
    public void setCount(int count) {
        mCount = count;
        mProgress = 0;
    }

    public void setMax(int max) {
        mCount = max;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_COUNT, mCount);
        outState.putInt(KEY_PROGRESS, mProgress);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the bundle values override what setCount gave the new instance.
        if (savedInstanceState != null) {
            mCount = savedInstanceState.getInt(KEY_COUNT);
            mProgress = savedInstanceState.getInt(KEY_PROGRESS);
        }

        mProgressDialog = new ProgressDialog(getActivity(), R.style._AlertDialogThemeRounded);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(mCount);
        mProgressDialog.setProgress(mProgress);
        mProgressDialog.setCancelable(false);

        mProgressDialog.setCanceledOnTouchOutside(false);
        
        return mProgressDialog;
    }

    /**
     * Writes straight to the bar and does not touch mProgress.
     */
    public void update(int progress) {
        mProgressDialog.setProgress(progress);
    }
}
