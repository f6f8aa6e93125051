/*
 * Keeps the database-list request alive across dialog recreation. initDbList starts a
 * SyncDbListReceiver and wraps its callback into a ReceiverResultStruct posted to mObsDbList,
 * which dialogs watch through observeOnDbList.
 */
package com.solroren.sw.module.synchronization.queue_sync.queue_sync_db_list;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solroren.swe.sync.utils.Url;

import java.util.List;

public class SyncDbModelHolder extends AndroidViewModel {

    private MutableLiveData<ReceiverResultStruct> mObsDbList = new MutableLiveData<>();
    private SyncDbListReceiver mReceiver;
    /**
     * Set before the request starts and never reset, so even a failed request is not started again
     * by this ViewModel.
     */
    private boolean mIsStartToInit = false;

    public SyncDbModelHolder(@NonNull Application application) {
        super(application);
    }

    public void initDbList(Url url) {
        mIsStartToInit = true;
        mReceiver = new SyncDbListReceiver(url);
        mReceiver.setOnReceiveData((dbList, exception) -> {
            ReceiverResultStruct result = new ReceiverResultStruct();
            result.dbList = dbList;
            result.ex = exception;

            // setValue is the main-thread form; it is called from the receiver's Handler callback.
            mObsDbList.setValue(result);
            // Clearing the receiver makes any later cancelIniting a no-op.
            mReceiver = null;
        });

        mReceiver.startTask();
    }

    public void observeOnDbList(LifecycleOwner lifecycleOwner, Observer<ReceiverResultStruct> observer) {
        mObsDbList.observe(lifecycleOwner, observer);
    }

    public boolean isStartedToInit() {
        return mIsStartToInit;
    }

    public void cancelIniting() {
        if (mReceiver != null) {
            mReceiver.cancel();
        }
    }

    public static class ReceiverResultStruct {
        public List<String> dbList;
        public Throwable ex;
    }
}
