/*
 * Runs sync tasks stored as rows of the syncTasks table through one uniquely named WorkManager
 * job. TaskWorker.doWork loads a task with Task.load, stamps and saves its attempt number, and
 * executes it. It keeps loading and running tasks until one returns with lower priority than the
 * last unfinished task, then reschedules itself if unpaused rows remain. The static currentTask is
 * shared between the worker and the schedule, cancel and pause calls, which coordinate through the
 * csTask monitor. Waiting callers block on csTask until the worker calls notifyAll after a task
 * step.
 */
package com.solroren.sw.module.synchronization.networking;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.logging.SyncLogHelper;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.synchronization.R;

import java.util.concurrent.TimeUnit;

class TaskScheduler {
    private static final String TAG = TaskScheduler.class.getSimpleName();

    private static final String WORK_NAME = "sync scheduler";
    private static final int ICON_ACTIVE = R.drawable.ic_fastsync_active;
    private static final int ICON_PASSIVE = R.drawable.ic_fastsync_passive;

    /**
     * The highest attempt stored in the table. doWork uses it as the base and writes base+1 to
     * every task it runs, so the next run reads a larger value, for example 2 then 3.
     */
    static final String SQL_GET_ATTEMPT = "SELECT max(attempt) FROM syncTasks";
    /**
     * Yields 1 when some row has no row at or before its rowid with the same taskId and category
     * and a nonzero inPause. Example: rows (A,c,inPause 1) then (A,c,0) yield nothing, because the
     * earlier paused row excludes the later one.
     */
    static final String
            SQL_IS_TASK_EXISTS = "SELECT 1 FROM syncTasks s WHERE NOT EXISTS(SELECT 1 FROM syncTasks t WHERE t.rowid<=s.rowid AND t.taskId=s.taskId AND t.category=s.category AND t.inPause <> 0) LIMIT 1";
    /**
     * Delay before the worker runs again while unpaused rows remain.
     */
    final static int TASK_RESTART_DELAY = 10 * 1000; // ms
    /**
     * Monitor that the cancel, schedule and pause calls take before reading currentTask, and the
     * wait/notify object that waiting callers block on.
     */
    private static final Object csTask = new Object();
    /**
     * Held for the whole of doWork, so two worker runs in this process never overlap.
     */
    private static final Object csRunning = new Object();
    /**
     * The [cond] placeholder is replaced with the WHERE clause text before execution.
     */
    static final String SQL_DEL_TASK = "DELETE FROM syncTasks WHERE [cond]";

    /**
     * The task the worker is executing, or null between runs; cancel and pause act on it only when
     * it matches.
     */
    private static Task currentTask = null;

    public static class TaskWorker extends Worker {
        private Context ctx;

        public TaskWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
            ctx = context;
            // Prepares the settings provider that the SQL helpers used by doWork query.
            SettingsDbProvider.init(context);
            SecureStorage.load(context);
        }

        @NonNull
        @Override
        public Result doWork() {
            synchronized (csRunning) {
                Logger.log(Event.SyncManager, Activity.Start, TAG);

                int attempt;
                boolean finished = false;
                synchronized (csTask) {
                    // The base attempt and the first task are read together under csTask, so
                    // schedule and cancel see currentTask set consistently.
                    attempt = getAttempt();
                    SyncLogHelper.addLog(TAG, "doWork ", "attempt = " + attempt);
                    currentTask = Task.load(ctx, attempt);
                }

                if (currentTask != null) {
                    hidePassiveIcon(ctx);
                    if (Task.checkNetworkConnection(ctx)) {
                        SyncLogHelper.addLog(TAG, "doWork ", "Connected to Network");
                        // Starting at Short.MIN_VALUE lets the first task run. Only an unfinished
                        // task raises the bar: if a task with priority 5 returns false, a next
                        // task with priority 3 ends the loop, while one with 5 or 7 still runs.
                        int prevPriority = Short.MIN_VALUE;
                        try {
                            while ((currentTask != null) && !isStopped() && (currentTask.getPriority() >= prevPriority)) {
                                // The attempt is saved before execution, so it is recorded even if
                                // execute throws.
                                currentTask.attempt = attempt + 1;
                                currentTask.save(ctx);
                                finished = currentTask.execute(ctx);
                                SyncLogHelper.addLog(TAG, "doWork", "finished = " + finished);
                                if (!finished) {
                                    prevPriority = currentTask.getPriority();
                                }
                                synchronized (csTask) {
                                    // A stop request ends the loop by clearing currentTask.
                                    // notifyAll then wakes callers waiting in cancelTask,
                                    // cancelTasks or pause after every step.
                                    if (!isStopped()) {
                                        currentTask = Task.load(ctx, attempt);
                                    } else {
                                        currentTask = null;
                                        SyncLogHelper.addLog(TAG, "doWork", "currentTask is null");
                                    }
                                    csTask.notifyAll();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception ends the loop, but control still reaches the
                            // rescheduling block below.
                            e.printStackTrace();
                            Logger.log(Event.SyncManager, Activity.Failed, e);
                            SyncLogHelper.addLog(TAG, "doWork", null, e.getMessage());
                        }
                    } else {
                        SyncLogHelper.addLog(TAG, "doWork ", "not Connected to Network");
                    }
                    synchronized (csTask) {
                        currentTask = null;
                        // From here, finished means unpaused rows remain, as the log text
                        // notFinished says. If so, the worker enqueues itself again after
                        // TASK_RESTART_DELAY.
                        finished = isTaskExists();
                        SyncLogHelper.addLog(TAG, "doWork", "notFinished = " + finished);
                        if (finished) {
                            schedule(ctx, TASK_RESTART_DELAY);
                            showPassiveIcon(ctx);
                        }
                        csTask.notifyAll();
                    }
                } else {
                    SyncLogHelper.addLog(TAG, "doWork", "currentTask is null");
                }
                // The result is success in every case, so WorkManager never retries this work, and
                // further runs come only from the explicit schedule calls.
                Logger.log(Event.SyncManager, finished ? Activity.Paused : Activity.Stop);
                return Result.success();
            }
        }

        @Override
        public void onStopped() {
            // WorkManager calls this when the work is cancelled or stopped. Pausing the running
            // task lets its execute step return, and the loop then exits on isStopped.
            Logger.log(Event.SyncManager, Activity.Pause);
            SyncLogHelper.addLog(TAG, "onStopped");
            synchronized (csTask) {
                if (currentTask != null) {
                    currentTask.pause(ctx);
                }
            }
        }
    }

    private static void schedule(final Context context, int delay) {
        SyncLogHelper.addLog(TAG, "schedule", "sync task scheduled, delay = " + delay);
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(TaskWorker.class)
                .addTag(WORK_NAME)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .build();
        // Under APPEND_OR_REPLACE, the new request runs after any pending or running work with
        // this name, or replaces that chain if it was cancelled or failed.
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.APPEND_OR_REPLACE, workRequest);
    }

    public static void schedule(Context context) {
        Context appContext = context.getApplicationContext();
        synchronized (csTask) {
            // Loads a candidate task; if none is found, nothing is scheduled.
            Task task = Task.load(appContext, Integer.MAX_VALUE - 1);
            if (task != null) {
                // A higher-priority task pauses the running one before work is enqueued with no
                // delay.
                if ((currentTask != null) && (task.getPriority() > currentTask.getPriority())) {
                    currentTask.pause(appContext);
                }
                schedule(appContext, 0);
            }
        }
    }

    static void removeTask(final Context context, final long rowId) {
        synchronized (csTask) {
            // The running task is cancelled before its row is deleted, so the worker does not keep
            // executing a task whose row is gone.
            if ((currentTask != null) && (currentTask.getRowId() == rowId)) {
                currentTask.cancel(context);
            }
            SettingsDbProvider.execSQL(SQL_DEL_TASK.replace("[cond]", "rowid=" + rowId));
        }
    }

    public static void cancelTask(final Context context, final String taskId, final String category, boolean wait) {
        synchronized (csTask) {
            if ((currentTask != null) && currentTask.getTaskId().equals(taskId) && currentTask.getCategory().equals(category)) {
                currentTask.cancel(context);
                if (wait) {
                    try {
                        // wait releases csTask, so the worker can finish its step and call
                        // notifyAll. It returns on any notifyAll on csTask, and an interrupt is
                        // only logged before the delete runs.
                        csTask.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Deletes every row with this taskId and category, whether or not one of them was
            // running.
            SettingsDbProvider.execSQL(SQL_DEL_TASK.replace("[cond]", "taskId='" + escape(taskId) + "' AND category='" + escape(category) + "'"));
        }
    }

    public static void cancelTasks(final Context context, final String category, boolean wait) {
        synchronized (csTask) {
            if ((currentTask != null) && currentTask.getCategory().equals(category)) {
                currentTask.cancel(context);
                if (wait) {
                    try {
                        csTask.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Removes every row in the category, including rows of tasks that never started.
            SettingsDbProvider.execSQL(SQL_DEL_TASK.replace("[cond]", "category='" + escape(category) + "'"));
        }
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escape(String value) {
        // Example: it's becomes it''s. A null value becomes the text null, placed inside the
        // quotes by the callers.
        return value == null ? "null" : value.replace("'", "''");
    }

    public static void pause(Context context, boolean wait) {
        // Cancelling the unique work makes WorkManager call onStopped on a running worker. Only
        // with wait set does this thread also pause the task and block until the worker calls
        // notifyAll.
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME);
        if (wait) {
            synchronized (csTask) {
                if (currentTask != null) {
                    currentTask.pause(context);
                    try {
                        csTask.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static int getAttempt() {
        // The long maximum is narrowed to int for the attempt counter.
        return (int) SettingsDbProvider.queryForLong(SQL_GET_ATTEMPT);
    }

    private static boolean isTaskExists() {
        Log.d(TAG, "isTaskExists() " + SQL_IS_TASK_EXISTS);
        // Returns true only when the query gives a positive value.
        return SettingsDbProvider.queryForLong(SQL_IS_TASK_EXISTS) > 0;
    }

    static void showPassiveIcon(Context context) {
    }


    static void showActiveIcon(Context context) {
        // The drawable resource id doubles as the notification id, so hideActiveIcon can cancel
        // the same notification.
        Notification notification = getActiveNotification(context);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(ICON_ACTIVE, notification);
    }

    private static Notification getActiveNotification(Context context) {
        // Ongoing with auto-cancel off, so the notification stays when swiped or tapped until
        // hideActiveIcon removes it.
        return new NotificationCompat.Builder(context, "OTHER_NOTIFICATIONS_CHANNEL_ID")
                .setSmallIcon(ICON_ACTIVE)
                .setContentTitle(context.getString(R.string.label_sync_title))
                .setOngoing(true)
                .setAutoCancel(false)
                .build();
    }

    static void hideActiveIcon(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ICON_ACTIVE);
    }

    static void hidePassiveIcon(Context context) {
    }
}
