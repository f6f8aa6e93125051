/*
 * MVP interfaces for the export progress dialog. The View shows progress and the three outcomes;
 * the Model starts the export, exposes observable progress, begin, done, blocked and error
 * streams, and saves and restores its state. The Presenter links the two and handles the OK
 * button. Observers are registered with a LifecycleOwner, which the View provides through
 * getDialogLifecycle.
 */
package com.solroren.sw.module.synchronization.queue_sync.export;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseModel;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BasePresenter;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseView;

public interface QueueSyncExportDialogContract {

    interface View extends BaseView {
        LifecycleOwner getDialogLifecycle();

        void updateProgress(double progress);

        void onDone();

        void onBlocked();

        void onError(Throwable error);

        void closeDialog();
    }

    interface Model extends BaseModel {
        void startExport();

        void onProgressObs(LifecycleOwner lifecycleOwner, Observer<Double> observer);

        /**
         * The begin stream uses Observer<Double>, the same type as the progress stream.
         */
        void onBeginAction(LifecycleOwner lifecycleOwner, Observer<Double> observer);

        void onDoneAction(LifecycleOwner lifecycleOwner, Observer<Boolean> observer);

        void onBlockedAction(LifecycleOwner lifecycleOwner, Observer<Boolean> observer);

        void onErrorAction(LifecycleOwner lifecycleOwner, Observer<Throwable> observer);

        void saveState(Bundle state);

        void restoreState(Bundle inState);

        boolean isExportStarted();
    }

    interface Presenter extends BasePresenter<View, Model> {
        void onOkButtonClick();

        void initData();
    }
}
