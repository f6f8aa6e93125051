/*
 * Passes calls between the certificate dialog's view and model and keeps no data of its own.
 * setModel and setView must be called before any other method. init loads the arguments,
 * setViewData pushes the certificate values to the view, and the answer chosen decides whether the
 * certificate is stored before errors are reset.
 */
package com.solroren.sw.module.synchronization.queue_sync.certificate;

import android.os.Bundle;

public class CertificateDialogPresenter implements CertificateDialogContract.Presenter {

    private CertificateDialogContract.Model mModel;
    private CertificateDialogContract.View mView;

    @Override
    public void init(Bundle args) {
        mModel.setArgs(args);
    }

    @Override
    public void setViewData() {
        mView.setCertValues(mModel.getCertValues());
    }

    @Override
    public void positiveAnswer() {
        mModel.saveCert();
        // Not reached if saveCert throws, so task errors stay as they were.
        mModel.resetErrors();
    }

    @Override
    public void negativeAnswer() {
        mModel.resetErrors();
    }

    @Override
    public void setView(CertificateDialogContract.View v) {
        mView = v;
    }

    @Override
    public void setModel(CertificateDialogContract.Model m) {
        mModel = m;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // State lives only in the model, so saving and restoring are passed straight through to
        // it.
        mModel.restoreState(savedInstanceState);
    }

    @Override
    public void saveState(Bundle outState) {
        mModel.saveState(outState);
    }
}
