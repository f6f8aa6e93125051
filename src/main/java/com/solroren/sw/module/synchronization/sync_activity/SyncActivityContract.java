/*
 * Defines the three roles of the synchronization screen's model, view and presenter. The presenter
 * reads launch data and error details from the model and tells the view which fragment or dialog
 * to show. The view reports dialog answers back to the presenter. The model also exposes the
 * actions that act on a failed sync task: resetting its error, trusting a certificate and
 * generating a password from a pin code.
 */
package com.solroren.sw.module.synchronization.sync_activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseModel;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BasePresenter;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseView;
import com.solroren.swe.sync.exceptions.CertificateException;
import com.solroren.swe.sync.exceptions.SyncException;

import java.security.cert.Certificate;

public interface SyncActivityContract {
    interface Model extends BaseModel {
        void intiData(Bundle extras);
        void updateData(Bundle extras);

        void restoreState(@Nullable Bundle savedInstanceState);
        void saveState(Bundle outState);

        /**
         * setMmod and getMmmod hold the value chosen by the presenter, while initMmod reads a
         * fresh one from settings.
         */
        void setMmod(int mmod);
        int getMmmod();
        int initMmod();

        boolean isStartFromDbManager();
        boolean isShowTasksPage();
        int getFragmentKey();
        boolean isUserAuthenticated();

        String getDbName();
        long getErrorTaskId();
        SyncException getSyncException();

        /**
         * Both throwing methods let their failures reach the presenter, which shows them as a
         * toast.
         */
        void resetError() throws Exception;
        void saveCertificate(String serverAddr, Certificate cert);
        void generateNewPassword(String pin) throws Exception;
    }

    interface Presenter extends BasePresenter<View, Model> {
        void initData(Bundle extras);
        void updateData(Bundle extras);

        void showView();

        void onActivityExit();

        void certificateDialogAnswer(boolean isPositive);

        void pinRequestDialogAnswer(boolean isPositive, String pin);

        void pinWarningDialogAnswer(boolean isPositive);
    }

    interface View extends BaseView {
        void startServices(int MMMod);
        void stopServices(int MMMod);
        void showQueueSyncFragment(boolean startFromDbManager, boolean showTasksPage);
        void closeView();
        void checkErrorsAndNotify();
        void showPinCodeRequestDialog(String dbName, long TaskRowId);
        void showPinCodeWarningDialog();
        void showCertificateDialog(String dbName, CertificateException ex, long taskRowId);
        void showErrorToast(Throwable e);
    }
}
