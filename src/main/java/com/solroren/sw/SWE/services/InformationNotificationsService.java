/*
 * Runs an XService built for the InformationNotifications class as a foreground service.
 * startForeground is called on creation and again on every start command before the base class
 * handles it, so each start re-posts the notification.
 */
package com.solroren.sw.SWE.services;

import android.app.NotificationManager;
import android.content.Intent;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.InformationNotifications;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.XService;

public class InformationNotificationsService extends XService<InformationNotifications> {

    public InformationNotificationsService() {
        super(InformationNotifications.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Uses foreground id 8 with the db-service label, the same as the personal task and reports
     * services, and re-posts the summary notification under id 100.
     */
    private void startForeground() {
        startForeground(8,
                CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_db_service_is_running)));
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(100, CoreApplication.getApplication().getSummaryNotificationInstance());
    }
}
