/*
 * Runs a sticky started service that, on Android O and later, puts itself in the foreground with
 * one notification and posts a second summary notification. When the app's task is removed it asks
 * the application to cancel service notifications and stops itself. onDestroy removes the summary
 * notification by the id it was posted under.
 */
package com.solroren.sw.corelib.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;

public class CancelNotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26 and above the service is promoted to the foreground under notification id 2,
        // and the summary is posted under id 100, the same id that onDestroy cancels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(2, CoreApplication.getApplication().getServiceNotification(getString(R.string.
                    label_notification_coordinates_service_is_running)));
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(100,
                    CoreApplication.getApplication().getSummaryNotificationInstance()
            );
        }
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only used in started mode.
        return null; }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Without an application instance nothing is cancelled and the service is not stopped
        // here.
        if (CoreApplication.getApplication() != null){
            CoreApplication.getApplication().cancelServicesNotifications();
            this.stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(100);
        super.onDestroy();
    }
}
