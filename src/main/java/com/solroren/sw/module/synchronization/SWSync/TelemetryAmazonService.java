/*
 * Runs a foreground service whose timer uploads finished telemetry log files to Amazon S3, once at
 * start and then hourly, and counts completed uploads per day against a cap of ten. Each run asks
 * TelemetryFile for the oldest finished files. It resets the daily counter in the default shared
 * preferences when the stored day is past. It then either starts a batch or, once the cap is
 * reached, deletes the waiting files. Uploads go through one TransferUtility held by the task, and
 * the transfer listener deletes each uploaded file, bumps the counter and drops the transfer
 * record. A new batch starts only when no upload records remain.
 */
package com.solroren.sw.module.synchronization.SWSync;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.LogUtils;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.notification.ServiceNotificationsIds;
import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.module.synchronization.queue_sync.sync.AppUpdater;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class TelemetryAmazonService extends Service
{
    /**
     * One hour in milliseconds (3,600,000), the period between task runs.
     */
    public static final long NOTIFY_INTERVAL = (1000L * 60 * 60); // 60 minutes
    // timer handling
    private Timer mTimer;

    /**
     * The same task instance is scheduled repeatedly on the Timer's background thread, so its
     * transfer utility lasts as long as the timer.
     */
    private static class TimeDisplayTimerTask extends TimerTask
    {
        /**
         * Preference keys: TIME holds the millisecond value of the day the counter was last reset,
         * and COUNT holds the uploads completed since then.
         */
        public static final String TIME = "time";
        public static final String COUNT = "count";
        /**
         * Daily cap on completed uploads; since each batch holds at most three files, reaching it
         * takes at least four batches (3+3+3+1).
         */
        public static final int MAX_FILES = 10;

        public static final String BUCKET_NAME = "telemetry-bucket-example";
        public static final String IDENTITY_POOL_ID = "eu-central-1:IDENTITY_POOL_ID_PLACEHOLDER";
        /**
         * Preference key caching the last organisation id read from the database, for runs where
         * the database is closed.
         */
        public static final String ORG_ID = "orgStructure_id";

        /**
         * Created lazily on the first upload check and kept for the life of this task.
         */
        private TransferUtility transferUtility;

        @Override
        public void run()
        {
            //getting file for upload
            final Context context = CoreApplication.getContext();

            // getFilesToSend holds back the newest log, so a run with only one log file does
            // nothing.
            String[] files = TelemetryFile.getFilesToSend(context);
            if (files.length > 0)
            {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // A missing key gives 0, the epoch, so the first run resets the counter.
                Date date = new Date(preferences.getLong(TIME, 0));

                Date today = AppUpdater.getToday();
                // Example: if TIME holds yesterday, COUNT goes back to 0 and TIME moves to today.
                if (date.before(today))
                {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong(TIME, today.getTime());
                    editor.putInt(COUNT, 0);
                    editor.apply();
                }

                //getting count files for upload today
                int count  = preferences.getInt(COUNT, 0);
                // The reset above is visible here because apply() updates the in-memory
                // preferences at once; at ten or more, waiting files are deleted instead of being
                // kept for the next day.
                if (count < MAX_FILES)
                {
                    checkUpload(context);
                }
                else
                {
                    deleteFiles(context);
                    String message = "Today already sent " + MAX_FILES + " files and deleted " + TelemetryFile.getFilesToSend(context).length + " files";
                    Logger.log(Event.SyncTelemetry, Activity.Info, message);
                }
            }
        }

        /**
         * Deletes only the names getFilesToSend returns, so the newest file and any files beyond
         * the first three stay on disk.
         */
        private static void deleteFiles(Context context)
        {
            String[] files = TelemetryFile.getFilesToSend(context);
            File fileDir = TelemetryFile.getFilesDir(context);
            for (String fileName : files)
            {
                File file = new File(fileDir, fileName);
                file.delete();
            }
        }

        private void checkUpload(Context context)
        {
            // On the first check in this task, every upload record left in the utility's store is
            // deleted so that old transfers cannot block new batches.
            if (transferUtility == null)
            {
                setTransferUtility(context);
                List<TransferObserver> list = transferUtility.getTransfersWithType(TransferType.UPLOAD);
                for (TransferObserver observer : list)
                {
                    transferUtility.deleteTransferRecord(observer.getId());
                }
            }

            // A batch starts only after the listener has cleared every earlier record, so at most
            // one batch is in flight; a transfer that never reaches completed, failed or canceled
            // keeps later runs from uploading.
            if (transferUtility.getTransfersWithType(TransferType.UPLOAD).isEmpty())
            {
                startUpload(context);
            }
        }

        private void startUpload(Context context)
        {
            try
            {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The request is limited by what is left of the daily cap; for example, a count of
                // 8 gives a max of 2, so at most two names come back.
                int count  = preferences.getInt(COUNT, 8);

                String[] files = TelemetryFile.getFilesToSend(context, MAX_FILES - count);
                File fileDir = TelemetryFile.getFilesDir(context);

                String orgId = "";
                if (MainDbProvider.isOpened())
                {
                    // The organisation id, with its braces stripped, becomes the prefix of each
                    // object key.
                    orgId = DbMobileModuleUser.getOrgstructureId().replace("{", "").replace("}", "");
                }

                if (TextUtils.isEmpty(orgId))
                {
                    // With no id from the database, the cached id is used; otherwise a random UUID
                    // is used, and since it is not stored, a later run may get a different one.
                    orgId = preferences.getString(ORG_ID, "").isEmpty() ? UUID.randomUUID().toString() : preferences.getString(ORG_ID, "");
                }
                else
                {
                    // A non-empty id from the database refreshes the cache for runs where the
                    // database is closed.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(ORG_ID, orgId);
                    editor.apply();
                }

                for (String fileName : files)
                {
                    File file = new File(fileDir, fileName);
                    LogUtils.addClosingDataTagIfNeeded(file);

                    // The first file without data ends the loop, leaving it and any later files
                    // for another run.
                    if (!LogUtils.isDbDataPresent(file))
                    {
                        break;
                    }

                    // Files of 550 bytes or less are deleted without being uploaded.
                    if (file.length() > 550)
                    {
                        uploadFIle(file, orgId);
                    }
                    else
                    {
                        String message = "file: " + file.getName() + " deleted. Size smaller than 450 bytes";
                        Logger.log(Event.SyncTelemetry, Activity.Info, message);
                        file.delete();
                    }
                }

            }
            catch (Exception e)
            {
                // Any failure while preparing the batch is logged and ends the run; files not yet
                // handled stay on disk.
                Logger.log(Event.SyncTelemetry, Activity.Crash, e);
            }
        }

        /**
         * Starts one asynchronous upload whose key is the org id and file name joined by a space,
         * and attaches a listener that does the bookkeeping when the state changes.
         */
        private void uploadFIle(final File file, String orgId)
        {
            final TransferObserver transferObserver =
                        transferUtility.upload(
                            BUCKET_NAME,
                            orgId + " " + file.getName(),
                            file
                        );

            transferObserver.setTransferListener(new TransferListener()
                    {
                        @Override
                        public void onStateChanged(final int id, final TransferState state)
                        {
                            String message = "file: " + file.getName() + " state: " + state;
                            Logger.log(Event.SyncTelemetry, Activity.Info, message);

                            // Only a completed upload removes the local file and counts toward the
                            // daily cap; deleting the record afterwards lets checkUpload start the
                            // next batch.
                            if (state.equals(TransferState.COMPLETED))
                            {
                                file.delete();

                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CoreApplication.getContext());
                                int count  = preferences.getInt(COUNT, 0);
                                // Each completed file adds one as it finishes, so a batch of three
                                // raises the count by three.
                                preferences.edit().putInt(COUNT, ++count).apply();

                                transferUtility.deleteTransferRecord(id);
                            }
                            else if (state.equals(TransferState.FAILED) || state.equals(TransferState.CANCELED))
                            {
                                // The file stays for a later run; only the record is removed.
                                transferUtility.deleteTransferRecord(id);
                            }
                        }

                        @Override
                        public void onProgressChanged(final int id, final long current, final long total)
                        {

                        }

                        @Override
                        public void onError(final int id, final Exception ex)
                        {
                            // Errors are only logged here; records are removed in onStateChanged.
                            Logger.log(Event.SyncTelemetry, Activity.Crash, ex);
                        }
                    });
        }

        /**
         * Builds the S3 client with credentials from a Cognito identity pool in the EU central
         * region.
         */
        private void setTransferUtility(Context context)
        {
            // Initialize the Amazon Cognito credentials provider
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                        context,
                        IDENTITY_POOL_ID,
                        Regions.EU_CENTRAL_1
                );

            AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);
            transferUtility = new TransferUtility(s3, context);
        }
    }

    /**
     * Returning null makes the service unbindable, so it works only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        startForeground();
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate again and schedules a new timer.
        return Service.START_STICKY;
    }

    private void startForeground()
    {
        // Runs in the foreground under the synchronisation notification id and re-posts the shared
        // services summary notification.
        startForeground(ServiceNotificationsIds.NOTIFICATION_ID_SYNCHRONIZATION_SERVICE, CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_synchronization_service_is_running)));
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID, CoreApplication.getApplication().getSummaryNotificationInstance());
    }

    @Override
    public void onCreate()
    {
        // Enters the foreground before scheduling; the task then runs at once (delay 0) and every
        // NOTIFY_INTERVAL after that on the timer's thread.
        startForeground();

        //
        // instantiate the timer
        //
        if (mTimer != null)
        {
            mTimer.cancel();
        }
        else
        {
            // recreate new
            mTimer = new Timer();
        }
        //
        // schedule the timer, to wake up every NOTIFY_INTERVAL
        //
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, NOTIFY_INTERVAL);


    }

    @Override
    public void onDestroy()
    {
        if (mTimer != null)
        {
            // Cancelling stops future runs, but a run already executing finishes, and its uploads
            // keep their listeners.
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onTimeout(int startId, int fgsType)
    {
        super.onTimeout(startId, fgsType);
        // Marks the service as ended by the system's foreground time limit before stopping it.
        CoreApplication.setKilledServiceByTimeout();
        stopSelf();
    }

    @Override
    public void onTaskRemoved(Intent intent)
    {
        // Removing the app's task stops the service, which leads to onDestroy and cancels the
        // timer.
        stopSelf();
    }
}
