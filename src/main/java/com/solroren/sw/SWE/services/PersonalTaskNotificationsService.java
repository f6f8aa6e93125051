/*
 * Runs an XService built for the PersonalTaskNotifications class in the foreground. It enters the
 * foreground when created and again on every start command, before the base class handles the
 * start, so the notification is posted again on each start.
 */
package com.solroren.sw.SWE.services;

import android.app.NotificationManager;
import android.content.Intent;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.XService;
import com.solroren.sw.general.personal_task.notification.PersonalTaskNotifications;

public class PersonalTaskNotificationsService extends XService<PersonalTaskNotifications> {

    public PersonalTaskNotificationsService() {
        super(PersonalTaskNotifications.class);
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
     * Uses id 8 and the db-service label, shared with the information notifications and reports
     * services, and re-posts the summary notification under id 100.
     */
    private void startForeground() {
        startForeground(8,
                CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_db_service_is_running)));
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(100, CoreApplication.getApplication().getSummaryNotificationInstance());
    }
}
