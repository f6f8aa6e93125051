/*
 * Runs DbDispatcher as a service through XService. On Android O and later it moves itself to the
 * foreground with a running-status notification and posts the application's summary notification,
 * then hands the start request to the superclass.
 */
package com.solroren.sw.corelib.db.binders;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.DbDispatcher;

public class DbDispatcherService extends XService<DbDispatcher> {
    public DbDispatcherService() {
        super(DbDispatcher.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a started background service has to enter the foreground promptly
            // or the system stops it. Id 8 is the ongoing service notification, and id 100 is a
            // separate summary entry.
            startForeground(8,
                    CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_db_service_is_running)));
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(100,
                    CoreApplication.getApplication().getSummaryNotificationInstance());
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
