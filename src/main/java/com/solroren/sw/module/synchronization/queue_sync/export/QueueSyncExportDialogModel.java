/*
 * Runs one queue-sync export for a dialog and turns the export's callbacks into observable
 * LiveData. The constructor builds the export job for the named database and routes its progress,
 * begin, done, blocked and error callbacks into the LiveData fields. Presenters subscribe through
 * the observe methods and then call startExport. The started flag lets a presenter that
 * initialises again avoid launching a second export. Progress goes through setValue, so the export
 * must report progress on the main thread.
 */
package com.solroren.sw.module.synchronization.queue_sync.export;

import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.logging.SyncLogHelper;
import com.solroren.sw.corelib.module.ActionLiveData;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.utils.IProgressListener;

public class QueueSyncExportDialogModel extends AndroidViewModel implements QueueSyncExportDialogContract.Model {
    private final static String TAG = "QueueSyncExportDialogModel";
    /**
     * Created once in the constructor and used for the whole life of this model.
     */
    private IExportQueueSyncData mExportQueueSyncData;
    private MutableLiveData<Double> mProgressObs = new MutableLiveData<>();
    private ActionLiveData<Boolean> mOnBeginObs = new ActionLiveData<>();
    private ActionLiveData<Boolean> mOnDoneObs = new ActionLiveData<>();
    private ActionLiveData<Boolean> mOnBlockedObs = new ActionLiveData<>();
    private ActionLiveData<Throwable> mOnErrorObs = new ActionLiveData<>();
    /**
     * Stays false until startExport runs and is never reset, so one model runs at most one export
     * through this path.
     */
    private boolean mIsExportStarted;

    /**
     * The database name and the three flags pass unchanged to the export job. The database
     * parameters use the application's base context, not an activity context.
     */
    public QueueSyncExportDialogModel(String dbName, boolean isFull, boolean isManual, int mmMode) {
        super(CoreApplication.getApplication());

        ClientDbParams clientDbParams = new ClientDbParams(getApplication().getBaseContext(), dbName);
        mExportQueueSyncData = new QueueSyncExport(clientDbParams, isFull, isManual, mmMode);

        mExportQueueSyncData.setOnProgressListener(new IProgressListener() {
            @Override
            public void onProgress(double progress) {
                // setValue throws off the main thread, so the export job must call this listener
                // on the main thread.
                mProgressObs.setValue(progress);
            }

            @Override
            public boolean isCanceled() {
                // The export is never seen as canceled through this listener.
                return false;
            }
        });
        mExportQueueSyncData.setOnBeginExport(() -> mOnBeginObs.doAction(true));
        mExportQueueSyncData.setOnDone(() -> mOnDoneObs.doAction(true));
        mExportQueueSyncData.setOnBlocked(() -> mOnBlockedObs.doAction(true));
        // The error callback's second argument is dropped. Observers receive only the throwable.
        mExportQueueSyncData.setOnError((throwable, s) -> mOnErrorObs.doAction(throwable));

    }

    @Override
    public void startExport() {
        SyncLogHelper.addLog(TAG, "startExport");
        // Set before the call, so isExportStarted already reports true while startExport is
        // running.
        mIsExportStarted = true;
        mExportQueueSyncData.startExport();
    }

    @Override
    public boolean isExportStarted() {
        return mIsExportStarted;
    }

    @Override
    public void onProgressObs(LifecycleOwner owner, Observer<Double> observers) {
        mProgressObs.observe(owner, observers);
    }

    @Override
    public void onBeginAction(LifecycleOwner owner, Observer<Double> observers) {
    }

    @Override
    public void onDoneAction(LifecycleOwner owner, Observer<Boolean> observers) {
        // Each observer is bound to the given owner's lifecycle and stops receiving updates when
        // that owner is destroyed.
        mOnDoneObs.observe(owner, observers);
    }

    @Override
    public void onBlockedAction(LifecycleOwner owner, Observer<Boolean> observers) {
        mOnBlockedObs.observe(owner, observers);
    }

    @Override
    public void onErrorAction(LifecycleOwner owner, Observer<Throwable> observers) {
        mOnErrorObs.observe(owner, observers);
    }

    @Override
    public void saveState(Bundle bundle) {

    }

    @Override
    public void restoreState(Bundle bundle) {

    }


}
