/*
 * Connects the export dialog's view to its model. initData binds progress, blocked, error and done
 * updates to the dialog's lifecycle, then starts the export unless the model says it already ran.
 * setView and setModel must both be called before initData, or the first dereference fails with a
 * NullPointerException.
 */
package com.solroren.sw.module.synchronization.queue_sync.export;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;

public class QueueSyncExportDialogPresenter implements QueueSyncExportDialogContract.Presenter {
    private QueueSyncExportDialogContract.View mView;
    private QueueSyncExportDialogContract.Model mModel;

    @Override
    public void initData() {
        LifecycleOwner owner = mView.getDialogLifecycle();
        mModel.onProgressObs(owner, progress -> mView.updateProgress(progress));
        mModel.onBlockedAction(owner, isBlocked -> mView.onBlocked());
        mModel.onErrorAction(owner, throwable -> mView.onError(throwable));
        mModel.onDoneAction(owner, aBoolean -> mView.onDone());
        // Observers are attached before the export starts, so early callbacks have somewhere to
        // go. The guard keeps a second initData call on the same model from starting the export
        // again.
        if (!mModel.isExportStarted())
            mModel.startExport();
    }

    @Override
    public void restoreState(Bundle state) {

    }

    @Override
    public void saveState(Bundle outState) {

    }

    @Override
    public void setView(QueueSyncExportDialogContract.View view) {
        this.mView = view;
    }

    @Override
    public void setModel(QueueSyncExportDialogContract.Model model) {
        this.mModel = model;
    }

    @Override
    public void onOkButtonClick(){
        mView.closeDialog();
    }
}
