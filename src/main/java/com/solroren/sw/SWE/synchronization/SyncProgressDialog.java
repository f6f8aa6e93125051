/*
 * Wraps an AlertDialog built from a custom layout that shows the database name, a step title, a
 * progress bar and a percentage. show builds the views and the dialog. The setters and getWindow
 * use views created there, so show must run first, while dismiss and isShowing check for a missing
 * dialog. The bar stays indeterminate until setStepCount gives the total. setCurrentStep then
 * turns step / total into a 0–100 value and a percent text, and after errorOccurred it draws that
 * value in the secondary bar.
 */
package com.solroren.sw.SWE.synchronization;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import java.text.NumberFormat;

/**
 * Helper class for synchronization progress dialog
 */

public class SyncProgressDialog {

    private TextView mDbName;
    private ProgressBar mProgressBar;
    private TextView mProgressPercent;
    private TextView mStepTitle;
    private AlertDialog mDialog;

    private Context mContext;

    private final NumberFormat mProgressPercentFormat = NumberFormat.getPercentInstance();

    private int mStepCount = 0;

    private boolean mErrorOccurred = false;

    public SyncProgressDialog(Context context) {
        mContext = context;
    }

    public void setStepCount(int count) {
        mProgressBar.setIndeterminate(false);
        mStepCount = count;
    }

    public void setStepsTitle(String resId) {
        mStepTitle.setText(resId);
    }

    public void setCurrentStep(int step) {
        // Example: step 3 of 4 gives 0.75, so the bar is set to 75 of its max 100 and the text is
        // formatted as a percent, for instance 75% in an English locale. The cast truncates, so 2
        // of 3 gives 66.
        final double percent = (double) step / mStepCount;
        if (!mErrorOccurred) {
            mProgressBar.setProgress((int) (percent * 100));
            mProgressBar.setSecondaryProgress(0);
        } else {
            // After an error, the main bar is cleared and the same fraction is drawn as secondary
            // progress.
            mProgressBar.setProgress(0);
            mProgressBar.setSecondaryProgress((int) (percent * 100));
        }
        mProgressPercent.setText(mProgressPercentFormat.format(percent));
    }

    public void errorOccurred() {
        mErrorOccurred = true;
    }

    public void setEnableCancelButton(boolean isEnable) {
        mDialog.findViewById(R.id.svm_dlg_sync_progress_cancel).setEnabled(isEnable);
    }

    public void dismiss() {
        if (mDialog != null)
            mDialog.dismiss();
    }

    public void show(String dbName, boolean isCancelable, View.OnClickListener onCancelListener) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.svm_dlg_sync_progress, null);
        view.findViewById(R.id.svm_dlg_sync_progress_cancel).setOnClickListener(onCancelListener);

        mProgressPercent = (TextView) view.findViewById(R.id.svm_dlg_sync_progress_percent);
        mDbName = (TextView) view.findViewById(R.id.svm_dlg_sync_progress_db_name);
        mStepTitle = (TextView) view.findViewById(R.id.svm_dlg_sync_progress_step_title);

        mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setMax(100);
        // The height 8 is in pixels, not dp.
        mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8));
        ((FrameLayout)view.findViewById(R.id.svm_dlg_sync_progress_bar)).addView(mProgressBar);

        mDbName.setText(mContext.getResources().getString(R.string.label_dialog_sync_with) + " " + dbName);
        // An empty or null name hides this line, so the label prefix never appears on its own.
        mDbName.setVisibility(TextUtils.isEmpty(dbName) ? View.GONE : View.VISIBLE);
        // Back presses and outside touches do not close the dialog; only the caller's cancel
        // button listener can respond to the user.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(view).setCancelable(false);

        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Returns Window obtained from created dialog
     */
    public Window getWindow() {
        return mDialog.getWindow();
    }

    public boolean isShowing() {
        return mDialog == null ? false : mDialog.isShowing();
    }
}
