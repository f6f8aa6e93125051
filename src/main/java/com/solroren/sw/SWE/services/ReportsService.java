/*
 * Keeps an XService built for the Reports class in the foreground. startForeground runs on
 * creation and again on each start command, ahead of the base class's own handling of the start.
 */
package com.solroren.sw.SWE.services;

import android.app.NotificationManager;
import android.content.Intent;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.XService;
import com.solroren.sw.module.reports.binders.Reports;

public class ReportsService extends XService<Reports> {

    public ReportsService() {
        super(Reports.class);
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
     * Uses foreground id 8 and the db-service label, as the other db services do, and re-posts the
     * summary under id 100.
     */
    private void startForeground() {
        startForeground(8,
                CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_db_service_is_running)));
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(100, CoreApplication.getApplication().getSummaryNotificationInstance());
    }
}
