/*
 * Holds outlet inventorization screen state in an androidx ViewModel, so it survives recreation of
 * the host: whether a dialog is open, the id of the last dialog shown, the last scanned QR text
 * and an update flag. It only stores and returns these values, and callers decide when to change
 * them.
 */
package com.solroren.sw.supervisor.outlet_inventorization;

import androidx.lifecycle.ViewModel;

public class OutletInventorizationViewModel extends ViewModel {

    private boolean mIsDialogShown;
    private int mLastShownDialogId;
    private String mScannedQR;
    /**
     * Starts true, so the flag reads true until a caller sets it otherwise.
     */
    private boolean updateOnlyScannedQR = true;

    public boolean isDialogShown() {
        return mIsDialogShown;
    }

    public void setDialogShown(boolean dialogShown) {
        mIsDialogShown = dialogShown;
    }

    public int getLastShownDialogId() {
        return mLastShownDialogId;
    }

    public void setLastShownDialogId(int lastShownDialogId) {
        mLastShownDialogId = lastShownDialogId;
    }

    public String getScannedQR() {
        return mScannedQR;
    }

    public void setScannedQR(String scannedQR) {
        mScannedQR = scannedQR;
    }

    public boolean isUpdateOnlyScannedQR() {
        return updateOnlyScannedQR;
    }

    public void setUpdateOnlyScannedQR(boolean updateOnlyScannedQR) {
        this.updateOnlyScannedQR = updateOnlyScannedQR;
    }
}
