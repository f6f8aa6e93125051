/*
 * Keeps POS list screen state in a ViewModel so it outlives configuration changes. The state is
 * whether a dialog is shown and which one, the last scanned QR text and two update flags. There is
 * no logic beyond plain getters and setters. Both update flags start true, the dialog flag false,
 * the dialog id 0 and the QR text null.
 */
package com.solroren.sw.SWE.visit.navigation.pos;

import androidx.lifecycle.ViewModel;

public class PosListViewModel extends ViewModel {

    private boolean isDialogShown;

    /**
     * Package-private, so code in this package can also read it directly besides the accessor
     * pair.
     */
    boolean mUpdatePosListData = true;
    private int mLastShownDialogId;
    private String mScannedQR;
    private boolean updateOnlyScannedQR = true;

    public boolean isDialogShown() {
        return isDialogShown;
    }

    public void setDialogShown(boolean dialogShown) {
        isDialogShown = dialogShown;
    }

    public boolean isUpdatePosListData() {
        return mUpdatePosListData;
    }

    public void setUpdatePosListData(boolean mUpdatePosListData) {
        this.mUpdatePosListData = mUpdatePosListData;
    }

    public int getLastShownDialogId() {
        return mLastShownDialogId;
    }

    public void setLastShownDialogId(int mLastShownDialogId) {
        this.mLastShownDialogId = mLastShownDialogId;
    }

    public String getScannedQR() {
        return mScannedQR;
    }

    public void setScannedQR(String mScannedQR) {
        this.mScannedQR = mScannedQR;
    }

    public boolean isUpdateOnlyScannedQR() {
        return updateOnlyScannedQR;
    }

    public void setUpdateOnlyScannedQR(boolean updateOnlyScannedQR) {
        this.updateOnlyScannedQR = updateOnlyScannedQR;
    }
}
