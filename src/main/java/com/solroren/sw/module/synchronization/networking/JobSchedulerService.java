/*
 * Runs synchronization passes as an Android JobScheduler job. schedule queues the job to start
 * almost at once, and onStartJob runs one TaskScheduler pass on a worker thread, finishes the job
 * and, while work remains, queues it again through reschedule. onStopJob records the pause and
 * pauses the TaskScheduler, and cancel removes the job and hides the passive icon. All these
 * methods use the same JOB_ID, so scheduling again replaces any pending job.
 */
package com.solroren.sw.module.synchronization.networking;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.secure.SecureStorage;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {
    private static final String TAG = JobSchedulerService.class.getName();
    private static final Object cs = new Object();
    private static final int JOB_ID = 27919731;

    // grace interval: now is 10 sec
    private final long DELAY_INTERVAL = 10 * 1000;

    /**
     * Reset at each start and set by onStopJob, and it is only read for the final log line of a
     * run.
     */
    private boolean paused;

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        Log.d("JobSchedulerService", "onStartJob");
        Logger.log(Event.SyncScheduler, Activity.Start);

        paused = false;
        final Context appCtx = CoreApplication.getContext();
        new Thread(() -> {
            boolean rescheduleTask = false;
            boolean networkDown = false;
            Bundle bundle = null;

            try {
                SettingsDbProvider.init(appCtx);
                SecureStorage.load(appCtx);
                rescheduleTask = TaskScheduler.get(appCtx).isTaskExists();
                // The network is checked only when a task exists. With no task, both flags stay
                // false and the job simply stops.
                if (rescheduleTask)
                    networkDown = !Task.checkNetworkConnection(appCtx);
                PersistableBundle bundleExtra = jobParameters.getExtras();
                long scheduleDelay = DELAY_INTERVAL;

                // When the network is down, the task is not run and rescheduleTask stays true, so
                // the job is requeued after 150 ms instead of 10 s.
                if (!networkDown && rescheduleTask) {
                    if (bundleExtra != null)
                        bundle = new Bundle(bundleExtra);

                    TaskScheduler.hidePassiveIcon(appCtx);
                    // The run's result decides whether another pass is needed, and the passive
                    // icon is shown again only in that case.
                    rescheduleTask = TaskScheduler.get(appCtx).run(appCtx, bundle);
                    if (rescheduleTask)
                        TaskScheduler.showPassiveIcon(appCtx);
                } else {
                    scheduleDelay = 150;
                }

                // The job is finished without asking for a retry, and requeuing happens explicitly
                // through reschedule rather than through backoff.
                jobFinished(jobParameters, false);
                Log.d("JobSchedulerService", "jobFinished: false");

                if (rescheduleTask) {
                    Log.d("JobSchedulerService", "reschedule");
                    reschedule(bundleExtra, scheduleDelay);
                }
                // Logs Stop when nothing is requeued and Paused when another pass was scheduled.
                Logger.log(Event.SyncScheduler,
                        !rescheduleTask
                                ? Activity.Stop
                                : Activity.Paused, "network: " + !networkDown + ", paused: " + paused);

            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.log(Event.SyncScheduler, Activity.Crash, ex);
                Logger.log(Event.SyncScheduler, Activity.Failed);

            }
        }).start();

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d("JobSchedulerService", "onStopJob");

        paused = true;
        Logger.log(Event.SyncScheduler, Activity.Pause);

        TaskScheduler.get(this).pause(false);

        return true;
    }

    /**
     * Unlike schedule, the job waits at least delay ms and must run within DELAY_INTERVAL, so a
     * 150 ms delay runs between 150 ms and 10 s later. Returns true when the scheduler reports
     * success.
     */
    private boolean reschedule(PersistableBundle b, long delay) {
        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);

        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(this, JobSchedulerService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setBackoffCriteria(10000, JobInfo.BACKOFF_POLICY_LINEAR)
                .setPersisted(true)
                .setMinimumLatency(delay)
                .setOverrideDeadline(DELAY_INTERVAL);

        if (b != null)
            builder.setExtras(b);

        final int res = jobScheduler.schedule(builder.build());
        Log.d("JobSchedulerService", "jobScheduler.reschedule = " + res);
        return res > 0;
    }

    /**
     * The 10 ms override deadline makes the job run almost immediately on any network, and
     * persisting it keeps it scheduled across reboots.
     */
    static boolean schedule(Context ctx, PersistableBundle b) {
        // show passive icon
        TaskScheduler.showPassiveIcon(ctx);

        JobScheduler jobScheduler = (JobScheduler) ctx.getSystemService(JOB_SCHEDULER_SERVICE);

        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(ctx, JobSchedulerService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setBackoffCriteria(10000, JobInfo.BACKOFF_POLICY_LINEAR)
                .setPersisted(true)
                .setOverrideDeadline(10); // 10 ms, don't wait: start now

        if (b != null)
            builder.setExtras(b);

        final int res = jobScheduler.schedule(builder.build());
        Log.d("JobSchedulerService", "jobScheduler.schedule = " + res);
        return res > 0;
    }

    static void cancel(Context ctx) {
        // The application context is used to obtain the scheduler, so the call does not depend on
        // the caller's lifecycle.
        JobScheduler jobScheduler = (JobScheduler) ctx.getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(JOB_ID);

        TaskScheduler.hidePassiveIcon(ctx);
    }
}
