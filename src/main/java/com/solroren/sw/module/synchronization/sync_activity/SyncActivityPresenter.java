/*
 * Decides what the synchronization screen shows and how it reacts to dialog answers, reading its
 * state from the model and acting through the view. Fragment keys 1 and 2 select the error flow,
 * and the SyncException code then picks a pin request, pin warning or certificate dialog. Any
 * other code resets the error directly. Each answer resets the task error and may close the
 * screen, depending on the fragment key. Services stopped in initData are started again with the
 * same stored value in onActivityExit, unless the screen was opened from the database manager.
 */
package com.solroren.sw.module.synchronization.sync_activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.solroren.swe.sync.exceptions.CertificateException;

public class SyncActivityPresenter implements SyncActivityContract.Presenter {

    private SyncActivityContract.Model mModel;
    private SyncActivityContract.View mView;

    @Override
    public void setView(SyncActivityContract.View view) {
        mView = view;
    }

    @Override
    public void setModel(SyncActivityContract.Model model) {
        mModel = model;
    }

    @Override
    public void initData(Bundle extras) {
        mModel.intiData(extras);

        // From the database manager the stored value is -1 and services are left running.
        // Otherwise the value from settings is stored so that onActivityExit can restart services
        // with it.
        if (mModel.isStartFromDbManager()) {
            mModel.setMmod(-1);
        } else {
            int mmmod = mModel.initMmod();
            mModel.setMmod(mmmod);
            mView.stopServices(mmmod);
        }
    }

    @Override
    public void updateData(Bundle extras) {
        mModel.updateData(extras);
        showErrorDialog();
    }

    @Override
    public void showView() {
        // Keys 1 and 2 go to the error flow, and every other key shows the pager.
        if ( (mModel.getFragmentKey() == SyncActivity.FRAGMENT_TO_SHOW_FROM_SYNC_ERROR
            || (mModel.getFragmentKey() == SyncActivity.FRAGMENT_TO_SHOW_FROM_SYNC_PINCODE_WARNING)) ) {
            showError();
        } else {
            mView.showQueueSyncFragment(mModel.isStartFromDbManager(), mModel.isShowTasksPage());
        }
    }

    @Override
    public void onActivityExit() {
        if ( !mModel.isStartFromDbManager() ) {
            mView.startServices(mModel.getMmmod());
        }
    }

    @Override
    public void certificateDialogAnswer(boolean isPositive) {
        if ( isPositive ) {
            // The cast relies on this answer only following showCertificateDialog, which
            // showErrorDialog calls only for the CertificateError code.
            CertificateException cEx = (CertificateException) mModel.getSyncException();
            mModel.saveCertificate(cEx.serverAddr.getHost(), cEx.certificate);
        }

        // The task error is reset whether or not the certificate was accepted.
        try {
            mModel.resetError();
        } catch (Exception ex) {
            mView.showErrorToast(ex);
        }

        if ( mModel.getFragmentKey() == SyncActivity.FRAGMENT_TO_SHOW_FROM_SYNC_ERROR)
            mView.closeView();
    }

    @Override
    public void pinRequestDialogAnswer(boolean isPositive, String pin) {
        // If password generation fails, the toast is shown and the reset below still runs.
        if ( isPositive ) {
            try {
                mModel.generateNewPassword(pin);
            } catch (Exception ex) {
                mView.showErrorToast(ex);
            }
        }
        try {
            mModel.resetError();
        } catch (Exception ex) {
            ex.printStackTrace();
            mView.showErrorToast(ex);
        }
        // Both error modes close after a pin answer, while a certificate answer closes only in
        // mode 1.
        if ( mModel.getFragmentKey() == SyncActivity.FRAGMENT_TO_SHOW_FROM_SYNC_ERROR ||
            mModel.getFragmentKey() == SyncActivity.FRAGMENT_TO_SHOW_FROM_SYNC_PINCODE_WARNING )
            mView.closeView();
    }

    @Override
    public void pinWarningDialogAnswer(boolean isPositive) {
        // Declining in warning mode closes the screen. Accepting leaves it open for the pin dialog
        // that the activity then shows.
        if (mModel.getFragmentKey() == SyncActivity.FRAGMENT_TO_SHOW_FROM_SYNC_PINCODE_WARNING &&
            !isPositive){
            mView.closeView();
        }
    }

    @Override
    public void restoreState(@Nullable Bundle savedInstanceState) {
        mModel.restoreState(savedInstanceState);
    }

    @Override
    public void saveState(Bundle outState) {
        mModel.saveState(outState);
    }

    private void showError() {
        // Without loaded secure storage no dialog is shown, and the errors are only reported
        // through the view before the screen closes.
        if ( mModel.isUserAuthenticated() ) {
            showErrorDialog();
        } else {
            mView.checkErrorsAndNotify();
            mView.closeView();
        }
    }

    private void showErrorDialog() {
        // The switch assumes a SyncException is present. For example, an AuthenticationRequired
        // code with key 2 shows the warning, and with key 1 it shows the pin request. When
        // updateData calls this method, the authentication check in showError is skipped.
        switch (mModel.getSyncException().code) {
            case AuthenticationRequired:
                if ( mModel.getFragmentKey() != SyncActivity.FRAGMENT_TO_SHOW_FROM_SYNC_PINCODE_WARNING ) {
                    mView.showPinCodeRequestDialog(mModel.getDbName(), mModel.getErrorTaskId());
                } else {
                    mView.showPinCodeWarningDialog();
                }
                break;

            case CertificateError:
                mView.showCertificateDialog(mModel.getDbName(), (CertificateException) mModel.getSyncException(), mModel.getErrorTaskId());
                break;

            // Other codes need no user input, so the error is reset at once and the screen closes
            // in mode 1.
            default:
                try {
                    mModel.resetError();
                } catch (Exception ex) {
                    mView.showErrorToast(ex);
                }
                if ( mModel.getFragmentKey() == SyncActivity.FRAGMENT_TO_SHOW_FROM_SYNC_ERROR )
                    mView.closeView();
                break;
        }
    }

}
