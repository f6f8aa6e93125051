/*
 * Declares the model side of the quiet-sync dialog: a BaseModel that runs the sync, reports step
 * numbers and task-state changes to observers bound to a lifecycle owner, exposes connection and
 * progress LiveData, stores its state in a Bundle and hands back the last error.
 */
package com.solroren.sw.module.synchronization.quite_sync;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseModel;
import com.solroren.sw.module.synchronization.StateQuietSync;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.swe.sync.utils.Url;

import java.security.cert.Certificate;

public interface QuiteSyncDialogContract {

    interface Model extends BaseModel {
        /**
         * Declared to throw any Exception, so callers must handle a failure generically.
         */
        String[] getServerDbList(Url url) throws Exception;

        void saveSyncDate();

        void setStepObs(LifecycleOwner lifecycleOwner, Observer<Integer> observer);

        void setQuiteSyncState(StateQuietSync state);

        void onTaskStateChangeObs(LifecycleOwner lifecycleOwner, Observer<String> observer);

        DbQueueSync.SyncTaskModel getSyncInfo(String taskUuid);

        void saveState(Bundle outState);

        void restoreState(Bundle inState);

        void doSync();

        MutableLiveData<Boolean> getNetworkConnectionObs();

        MutableLiveData<Integer> getProgressObs();

        void setCertificate(String alias, Certificate certificate);

        Throwable getError();
    }
}
