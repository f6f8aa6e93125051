/*
 * Keeps one ongoing status-bar notification in step with the information message count while its
 * host service runs. onCreate stores the service as the context, takes the notification manager,
 * runs a first check and registers a receiver for this class's action, and every broadcast of that
 * action reruns the check. The check posts or updates the notification when the count changes to a
 * nonzero value and cancels it at zero. onDestroy cancels the notification and unregisters the
 * receiver.
 */
package com.solroren.sw.SWE.binders;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.information.InformationListActivity;
import com.solroren.sw.SWE.information.db.DbInformation;
import com.solroren.sw.corelib.db.binders.XBinder;

public class InformationNotifications extends XBinder {
    /**
     * Action to broadcast to trigger a recount; on API 33+ the receiver is registered not
     * exported, so only broadcasts from this app reach it.
     */
    public static final String INF_SERVICE_BCAST_FILTER = InformationNotifications.class.getName();
    /**
     * Fixed for the process, so every notify replaces and every cancel removes the same
     * notification.
     */
    private static final int INFORMATION_NOTIFICATION_ID = InformationNotifications.class.hashCode();
    private NotificationManager mNotificationManager;
    private Context sActivityContext = null;
    /**
     * Count last shown; it starts at 0, so the first positive count always posts.
     */
    private int lastNewMessCount;

    @Override
    public void onCreate(Service service) {
        sActivityContext = service;
        mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        onDataChanged();
        initBCastReceiver();
    }

    @Override
    public void onDestroy() {
        if (mNotificationManager == null && sActivityContext != null)
            mNotificationManager = (NotificationManager) sActivityContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null)
            mNotificationManager.cancel(INFORMATION_NOTIFICATION_ID);

        // Unregistering happens only while a context is stored; clearing it afterwards makes a
        // second onDestroy skip unregistering and makes showNotificationMessage return early.
        if (sActivityContext != null) {
            sActivityContext.unregisterReceiver(broadcastReceiver);
            sActivityContext = null;
        }

    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDataChanged();
        }
    };

    private void initBCastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INF_SERVICE_BCAST_FILTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            sActivityContext.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            sActivityContext.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    private void showNotificationMessage(int count) {
        // Once onDestroy has cleared the context, nothing more is posted.
        if (sActivityContext == null) return;
        Resources resources = sActivityContext.getResources();
        lastNewMessCount = count;
        String fullMess = String.format(resources.getString(R.string.notification_new_information_label), lastNewMessCount);
        Intent i = new Intent(sActivityContext, InformationListActivity.class);
        // FLAG_UPDATE_CURRENT reuses the request-code-0 pending intent with the new Intent, and an
        // explicit mutability flag such as FLAG_IMMUTABLE is required from API 31.
        PendingIntent contentIntent = PendingIntent.getActivity(sActivityContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // On API 26+ a channel with this id must exist for the notification to be shown.
        Notification notification = new NotificationCompat.Builder(sActivityContext, "INFORMATION_NOTIFICATIONS_CHANNEL_ID")
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable._ic_notification_info)
                .setTicker(fullMess)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentTitle(sActivityContext.getResources().getString(R.string.app_name))
                .setContentText(fullMess)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();

        if (mNotificationManager == null && sActivityContext != null)
            mNotificationManager = (NotificationManager) sActivityContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null)
            mNotificationManager.notify(INFORMATION_NOTIFICATION_ID, notification);
    }

    private void onDataChanged() {
        int messCount = DbInformation.getMessageCount();
        if (messCount > 0) {
            // A repeated count is not reposted: 3 then 3 does nothing, while 3 then 5 replaces the
            // text.
            if (messCount != lastNewMessCount)
                showNotificationMessage(messCount);
        } else {
            // Resetting to 0 lets a later return to the same positive count post again.
            lastNewMessCount = 0;
            if (mNotificationManager == null && sActivityContext != null)
                mNotificationManager = (NotificationManager) sActivityContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null)
                mNotificationManager.cancel(INFORMATION_NOTIFICATION_ID);
        }
    }
}
