/*
 * Runs an XService built for the UPL class as a foreground service, calling startForeground on
 * creation and again on every start command before the base class handles it.
 */
package com.solroren.sw.SWE.services;

import android.app.NotificationManager;
import android.content.Intent;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.XService;
import com.solroren.sw.corelib.upl.UPL;

public class UPLService extends XService<UPL> {

    public UPLService() {
        super(UPL.class);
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
     * Unlike the db services, this one uses id 4 and its own label; the summary notification is
     * still re-posted under id 100.
     */
    private void startForeground() {
        startForeground(4,
                CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_upl_service_is_running)));
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(100, CoreApplication.getApplication().getSummaryNotificationInstance());
    }
}
