/*
 * Runs one sync export on a background thread and sends its outcome back through callbacks posted
 * to a Handler. QueueSyncExport is a thin front: its setters store callbacks on the ThreadWorker,
 * except done, which it wraps so that mIsDone turns true before the caller's callback runs.
 * ThreadWorker.run builds one or two SyncTask objects from the first-sync flag, the fast-sync flag
 * and the bits of syncFlags, runs them, and then posts done or blocked, or error if an exception
 * is thrown. Each callback field is read when its posted runnable executes, on the Handler's
 * thread.
 */
package com.solroren.sw.module.synchronization.queue_sync.export;

import android.content.Context;
import android.os.Handler;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.db.DbManagerEvents;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.logging.SyncLogHelper;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.sync.AppUpdater;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.utils.IProgressListener;

public class QueueSyncExport implements IExportQueueSyncData {
    private static final String TAG = "QueueSyncExport";

    /**
     * Both the export body and the Handler that delivers callbacks; one per export object.
     */
    private ThreadWorker mWorkThread;

    /**
     * Set true by the wrapped done callback and set false by startExport.
     */
    private boolean mIsDone;
    private Runnable mOnDone;

    /**
     * Must be called on a thread that has a Looper, because ThreadWorker's implicit Handler
     * constructor binds to the calling thread's Looper; every posted callback then runs on that
     * thread.
     */
    public QueueSyncExport(ClientDbParams dbParams, boolean isFastSync, boolean isFirstSync, int syncFlags) {
        mWorkThread = new ThreadWorker(dbParams, isFastSync, isFirstSync, syncFlags);
        initListeners();
    }

    @Override
    public void startExport() {
        SyncLogHelper.addLog(TAG, "startExport");
        mWorkThread.startThread();
        mIsDone = false;
    }

    @Override
    public boolean isDone() {
        return mIsDone;
    }

    @Override
    public void setOnProgressListener(IProgressListener progressListener) {
        mWorkThread.progressListener = progressListener;
    }

    @Override
    public void setOnBeginExport(Runnable onBeginCallback) {
        mWorkThread.onBeginCallback = onBeginCallback;
    }

    @Override
    public void setOnDone(Runnable onDoneCallback) {
        this.mOnDone = onDoneCallback;
    }

    @Override
    public void setOnBlocked(Runnable onBlockedCallBack) {
        mWorkThread.onBlockedCallback = onBlockedCallBack;
    }

    @Override
    public void setOnError(IOnError onErrorCallBack) {
        mWorkThread.onErrorCallBack = onErrorCallBack;
    }

    /**
     * The wrapper reads mOnDone only when it runs, so setOnDone still takes effect after
     * construction, and isDone is already true when the caller is notified.
     */
    private void initListeners() {
        mWorkThread.onDoneCallback = () -> {
            mIsDone = true;
            if (mOnDone != null)
                mOnDone.run();
        };
    }

    /**
     * Handler part posts callbacks to the constructing thread; Runnable part is the export body,
     * run on its own Thread.
     */
    private static class ThreadWorker extends Handler implements Runnable {
        private Thread thread;

        private final ClientDbParams dbParams;
        private final boolean fastSync;
        private final boolean firstSync;
        private final int syncFlags;

        private IExportQueueSyncData.IOnError onErrorCallBack;
        private Runnable onBeginCallback;
        private Runnable onDoneCallback;
        private Runnable onBlockedCallback;

        /**
         * интерфейс для обновления прогресса
         */
        private IProgressListener progressListener;

        private ThreadWorker(ClientDbParams dbParams, boolean isFastSync, boolean firstSync, int syncFlags) {
            this.dbParams = dbParams;
            this.fastSync = isFastSync;
            this.firstSync = firstSync;
            this.syncFlags = syncFlags;
        }

        @Override
        public void run() {
            Logger.log(Event.SyncExport, Activity.Start);

            // DbManagerEvents are saved before the export and cleared only after a task has run;
            // first sync skips both steps.
            if (!firstSync)
                DbManagerEvents.saveDbManagerEvents();

            try {
                // Posted rather than called, so the begin callback runs on the Handler's thread
                // and may run after the work below has already started.
                post(() -> {
                    if (onBeginCallback != null)
                        onBeginCallback.run();
                });

                // передает изменения прогресса в progressListener
                IProgressListener listener = new IProgressListener() {
                    // Last value forwarded; a repeat is dropped so identical values are not posted
                    // twice, e.g. 0.5, 0.5, 0.6 posts 0.5 and 0.6, and a first value of 0 is not
                    // posted.
                    double prevValue = 0;

                    @Override
                    public boolean isCanceled() {
                        // This listener never asks the task to cancel.
                        return false;
                    }

                    @Override
                    public void onProgress(double value) {
                        if (prevValue != value) {
                            post(() -> {
                                if (progressListener != null)
                                    progressListener.onProgress(value);
                            });
                            prevValue = value;
                        }
                    }
                };
                SyncTask syncTask = null;
                Context ctx = CoreApplication.getContext();

                // First sync uses one dedicated task and does not look at the flag masks.
                if (firstSync) {
                    syncTask = SyncTask.createFirstSyncTask(ctx, dbParams, syncFlags, listener);
                } else {
                    // 0x59519 - флаги выгрузки на сервер, 0x26ae6 - флаги загрузки на клиент
                    if ((syncFlags & 0x59519) != 0) {
                        // Fast sync skips the statistics update; both branches tell the task
                        // whether any download bit is also set.
                        if (fastSync) {
                            syncTask = SyncTask.createFastSyncTask(ctx, dbParams, SyncSettingsUtils.getShardId(),
                                    (syncFlags & 0x26ae6) != 0, listener);
                        } else {
                            DeviceInfoHelper.updateStatisticInfo(ctx);
                            syncTask = SyncTask.createSyncToServerTask(ctx, dbParams, syncFlags, SyncSettingsUtils.getShardId(),
                                    (syncFlags & 0x26ae6) != 0, listener);
                        }
                        // дальше работаем с пустым слушателем
                        listener = new IProgressListener() {
                            @Override
                            public boolean isCanceled() {
                                return false;
                            }

                            @Override
                            public void onProgress(double v) {
                            }
                        };
                    }
                    // With download bits set, any upload task is run here first and then replaced
                    // by the download task, which gets the silent listener if an upload task was
                    // made and the progress listener if only download bits are set.
                    if ((syncFlags & 0x26ae6) != 0) {
                        if (syncTask != null)
                            syncTask.saveAndRun(ctx);
                        syncTask = SyncTask.createSyncToClientTask(ctx, dbParams, syncFlags, SyncSettingsUtils.getShardId(), listener);
                    }
                }

                // A null task, such as when syncFlags has no bit of either mask outside first
                // sync, leads to the blocked callback instead of done.
                if (syncTask != null) {
                    syncTask.saveAndRun(ctx);

                    post(() -> {
                        // вызываем завершение экспорта ТОЛЬКО, в случае если были данные для выгрузки
                        if (onDoneCallback != null)
                            onDoneCallback.run();
                    });
                    Logger.log(Event.SyncExport, Activity.Stop, "fileSize=" + dbParams.getExpDb().length());
                    SyncLogHelper.addLog(TAG, "ThreadWorker.run", "fileSize=" + dbParams.getExpDb().length());

                    if (!firstSync)
                        DbManagerEvents.clearDbManagerEvents();
                } else {
                    post(() -> {
                        if (onBlockedCallback != null) {
                            onBlockedCallback.run();
                        }
                    });
                    SyncLogHelper.addLog(TAG, "ThreadWorker.run", "file is empty");
                    Logger.log(Event.SyncExport, Activity.Stop, "file is empty");
                }

                // Runs on both the done and blocked paths after the outcome has been posted, then
                // broadcasts NotStarted for this database.
                AppUpdater.lookForUpdate(ctx, dbParams.getDbName());
                SyncTask.sendBroadcast(ctx, dbParams.getDbName(), SyncTask.Status.NotStarted);
            } catch (Exception e) {
                e.printStackTrace();
                SyncLogHelper.addLog(TAG, "ThreadWorker.run", null, e.getMessage());
                post(() -> {
                    // завершаем экспорт с ошибкой
                    if (onErrorCallBack != null)
                        onErrorCallBack.onError(e, dbParams);
                });
                Logger.log(Event.SyncExport, Activity.Crash, e);
                Logger.log(Event.SyncExport, Activity.Failed);
            }
        }

        /**
         * Makes a new Thread on each call; the field keeps only the latest one.
         */
        public void startThread() {
            thread = new Thread(this);
            thread.start();
        }

        public boolean isThreadWorking() {
            return thread != null && thread.isAlive();
        }

        /**
         * Прервать работу треда, если он работает в текущий момент.
         */
        public void cancel() {
            if (isThreadWorking()) {
                SyncLogHelper.addLog(TAG, "ThreadWorker.cancel");
                // interrupt only sets the thread's interrupt flag, so the export stops only where
                // the code it calls checks that flag; the field is cleared so isThreadWorking
                // reports false at once.
                thread.interrupt();
                thread = null;
            }
        }
    }
}
