/*
 * Abstract bridge between a host Activity and code that must prompt the user and report progress.
 * Subclasses implement the pincode, database-choice and update-request prompts, messages, step and
 * progress display, and the three ways of finishing: fatal, error and success. The protected
 * fields give subclasses shared places for the two dialogs, the chosen list index and the update
 * answer.
 */
package com.solroren.sw.core;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.StringRes;
import android.view.View;

public abstract class SynchronizationActivityProxy {

    protected Dialog mEnterPincodeDialog = null;
    protected Dialog mSelectDbDialog = null;
    /**
     * Starts at -1, which is outside any valid index into the databasesNames array.
     */
    protected int mSelectedItem = -1;
    protected boolean mUpdateRequestResult = false;
    protected Activity mHostActivity;


    public abstract String getPincodeDialog();
    public abstract int selectDatabaseDialog(String[] databasesNames);
    public abstract boolean showUpdateRequestDialog();

    public abstract void showMessage(@StringRes int errorStringId, int minLevel);
    public abstract void finishFatal(final String errMessage);
    public abstract void finishError();
    public abstract void finishSucceeded();

    public abstract void setStepsTitle(String name);
    public abstract void setCurrentStep(int currentStep);
    public abstract void setStepCount(int stepCount);

    public abstract void errorOccurred();
    public abstract void showProgressDialog(String message, View.OnClickListener listener);
    public abstract boolean isProgressShowing();
    public abstract void refreshProgressDialog();
    public abstract void dismissProgressDialog();


    /**
     * Only stores the Activity; no dialog is created here, so both dialog fields stay null until a
     * subclass sets them.
     */
    public SynchronizationActivityProxy(Activity hostActivity) {
        mHostActivity = hostActivity;
    }
}
