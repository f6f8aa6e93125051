/*
 * Keeps POS list screen state in a ViewModel so it survives configuration changes: whether a
 * dialog is open and which one was shown last, the last scanned QR string, and the
 * updateOnlyScannedQR flag. Each value is a plain getter and setter pair with no checks.
 */
package com.solroren.sw.supervisor.pos;

import androidx.lifecycle.ViewModel;

public class PosListViewModel extends ViewModel
{
    private boolean isDialogShown;
    private int mLastShownDialogId;
    private String mScannedQR;
    /**
     * Starts as true until a caller clears it.
     */
    private boolean updateOnlyScannedQR = true;

    public boolean isDialogShown() {
        return isDialogShown;
    }

    public void setDialogShown(boolean value) {
        isDialogShown = value;
    }

    public int getLastShownDialogId() {
        return mLastShownDialogId;
    }

    public void setLastShownDialogId(int dialogId) {
        mLastShownDialogId = dialogId;
    }

    public String getScannedQR() {
        return mScannedQR;
    }

    public void setScannedQR(String qr) {
        mScannedQR = qr;
    }

    public boolean isUpdateOnlyScannedQR() {
        return updateOnlyScannedQR;
    }

    public void setUpdateOnlyScannedQR(boolean updateOnlyScannedQR) {
        this.updateOnlyScannedQR = updateOnlyScannedQR;
    }
}
