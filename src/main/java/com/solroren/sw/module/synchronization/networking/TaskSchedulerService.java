/*
 * Hosts TaskScheduler loops inside an Android service. start binds to the service, hands the
 * runner to startRunner once connected, and then unbinds. startRunner counts active runners,
 * starts the service for the first one, and runs each runner on its own thread until run returns
 * false. When the count drops back to zero, the service stops itself. On Android O and later,
 * onStartCommand moves the service to the foreground with the synchronization notification.
 */
package com.solroren.sw.module.synchronization.networking;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.notification.ServiceNotificationsIds;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.module.synchronization.R;

import org.apache.log4j.Logger;

public class TaskSchedulerService extends Service {
    @Override
    public void onCreate() {
    }

    /**
     * Lets a binding client reach the service instance so it can call startRunner.
     */
    class Binder extends android.os.Binder {
        TaskSchedulerService getHost() {
            return TaskSchedulerService.this;
        }
    }

    private static final String TAG = TaskSchedulerService.class.getName();
    private static final Logger LOG = Logger.getLogger(TaskSchedulerService.class);
    private static final int NOTIFICATION_ID = TaskSchedulerService.class.hashCode();
    private static final int ICON = R.drawable.ic_fastsync_active;

    /**
     * Counts runner threads currently active and is changed only while holding the service's
     * monitor.
     */
    int counter;
    private Binder mBinder = new Binder();

    private void startRunner(final TaskScheduler runner, final Bundle params) {
        LOG.debug("enter startRunner");
        // Only the first concurrent runner starts the service, and later runners share the already
        // started service.
        synchronized (this) {
            counter++;
            if (counter == 1) {
                // On O and later a service started this way must call startForeground promptly,
                // which onStartCommand does.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(this, getClass()));
                } else {
                    startService(new Intent(this, getClass()));
                }
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                LOG.debug("start Runner");
                com.solroren.sw.corelib.logging.Logger.log(Event.SyncManager, Activity.Start, TAG);
                try {
                    SettingsDbProvider.init(TaskSchedulerService.this);
                    SecureStorage.load(TaskSchedulerService.this);

                    // Both waits are 10 s: after each run that returns true, the thread sleeps 10
                    // s, then keeps sleeping in 10 s steps while there is no network before
                    // running again.
                    long timeToWait = 10 * 1000;
                    final long TEN_SECONDS = 10 * 1000;
                    while (runner.run(TaskSchedulerService.this, params)) {
                        Thread.sleep(timeToWait);

                        while (!Task.checkNetworkConnection(TaskSchedulerService.this)) {
                            Thread.sleep(TEN_SECONDS);
                        }
                    }
                    com.solroren.sw.corelib.logging.Logger.log(Event.SyncManager, Activity.Stop);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    com.solroren.sw.corelib.logging.Logger.log(Event.SyncManager, Activity.Crash, e);
                    com.solroren.sw.corelib.logging.Logger.log(Event.SyncManager, Activity.Failed);
                } finally {
                    // Uses the same monitor as startRunner, so a runner starting concurrently
                    // raises the counter before the count can reach zero.
                    synchronized (TaskSchedulerService.this) {
                        counter--;
                        if (counter == 0)
                            stopSelf();
                    }
                }
                LOG.debug("finish Runner");
            }
        }).start();
        LOG.debug("leave startRunner");
    }

    static void start(final Context ctx, final TaskScheduler runner, final Bundle params) {
        // The connection unbinds itself right after handing over the runner, and the service then
        // stays alive because startRunner started it.
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                TaskSchedulerService tss = ((Binder) service).getHost();
                tss.startRunner(runner, params);
                ctx.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not already running.
        ctx.bindService(new Intent(ctx, TaskSchedulerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOG.debug("onStartCommand");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(ServiceNotificationsIds.NOTIFICATION_ID_SYNCHRONIZATION_SERVICE, CoreApplication.getApplication().getServiceNotification(getString(com.solroren.sw.corelib.R.string.label_notification_synchronization_service_is_running)));

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID, CoreApplication.getApplication().getSummaryNotificationInstance());
        }
        // Not sticky: the system does not recreate the service after killing its process.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Stops the service when the user removes the app's task.
        stopSelf();
    }

    /**
     * Puts the given service into the foreground with a fixed progress notification under
     * NOTIFICATION_ID, and tapping it starts that same service class again.
     */
    static void showIcon(Service svc) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(svc)
                        .setSmallIcon(ICON)
                        .setContentTitle(svc.getString(R.string.app_name))
                        .setContentText("Network operations are in progress");

        Notification n = mBuilder.build();
        n.contentIntent = PendingIntent.getService(svc, 123, new Intent(svc, svc.getClass()), 0);
        svc.startForeground(NOTIFICATION_ID, n);
    }

}
