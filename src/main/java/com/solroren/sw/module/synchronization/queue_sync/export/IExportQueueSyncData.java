/*
 * Interface for a background export of queue sync data: the caller registers begin, progress,
 * done, error and blocked callbacks, calls startExport, and may poll isDone.
 */
package com.solroren.sw.module.synchronization.queue_sync.export;

import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.utils.IProgressListener;

public interface IExportQueueSyncData {
    void startExport();

    boolean isDone();

    void setOnProgressListener(IProgressListener progressListener);

    void setOnBeginExport(Runnable onBeginCallback);

    void setOnDone(Runnable onDoneCallback);

    void setOnError(IOnError onErrorCallBack);

    void setOnBlocked(Runnable onBlockedCallBack);

    interface IOnError {
        void onError(Throwable e, ClientDbParams dbParams);
    }
}
