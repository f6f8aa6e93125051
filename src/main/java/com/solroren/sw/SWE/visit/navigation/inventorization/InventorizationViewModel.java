package com.solroren.sw.SWE.visit.navigation.inventorization;

import androidx.lifecycle.ViewModel;

/**
 * Keeps the dialog-shown flag, the last dialog id and a scanned QR string in a ViewModel, so they
 * outlive the owner's configuration changes.
 */
public class InventorizationViewModel extends ViewModel {
    /**
     * Package-private and accessed directly, unlike the dialog fields below.
     */
    String mScannedQR;
    private boolean isDialogShown;
    private int mLastShownDialogId;

    public boolean isDialogShown() {
        return isDialogShown;
    }

    public void setDialogShown(boolean dialogShown) {
        isDialogShown = dialogShown;
    }

    public int getLastShownDialogId() {
        return mLastShownDialogId;
    }

    public void setLastShownDialogId(int mLastShownDialogId) {
        this.mLastShownDialogId = mLastShownDialogId;
    }
}
