/*
 * Runs the database engine provider as a service through the XService base, which receives the
 * provider class. On Android O and later, each start command first promotes the service to the
 * foreground with a running notification and posts the shared services summary notification. It
 * then defers to the base class for the actual start handling and its return value. Below API 26
 * the service starts without posting any notification here.
 */
package com.solroren.sw.db.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.XService;
import com.solroren.sw.corelib.notification.ServiceNotificationsIds;
import com.solroren.sw.db.DbEngineProvider;

/*
 * Service hosting the DbEngineProvider; on Android O and later it runs in the foreground.
 */
public class DbProviderService extends XService<DbEngineProvider>
{
    public DbProviderService()
    {
        super(DbEngineProvider.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // start foreground service
            startForeground(ServiceNotificationsIds.NOTIFICATION_ID_DATABASE_SERVICE, CoreApplication.getApplication().getServiceNotification(
                    getString(R.string.label_notification_db_service_is_running)));
            // post the summary notification
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID, CoreApplication.getApplication().getSummaryNotificationInstance());
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
