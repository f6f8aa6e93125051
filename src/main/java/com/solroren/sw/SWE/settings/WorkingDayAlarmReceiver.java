/*
 * Posts the end-of-workday warning notification when the alarm set by WorkingDayAlarmHelper fires.
 * It builds a high-priority notification on a fixed channel id and shows it under a fixed
 * notification id.
 */
package com.solroren.sw.SWE.settings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.logback.Log;

public class WorkingDayAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "WorkingDayAlarmReceiver";
    private static final String GROUP_KEY_WORK_DAY = "GROUP_KEY_WORK_DAY";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: ");
        Intent outputIntent = new Intent();
        // From API 31 on, a PendingIntent needs FLAG_IMMUTABLE or FLAG_MUTABLE.
        // FLAG_UPDATE_CURRENT updates an existing matching PendingIntent rather than making a new
        // one.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0, outputIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // On API 26 and later, the notification appears only if this channel id names an existing
        // channel. Auto-cancel removes the notification when it is tapped, and priority 1 equals
        // NotificationCompat.PRIORITY_HIGH, which applies before channels.
        NotificationCompat.Builder builderCompat = new NotificationCompat.Builder(CoreApplication.getContext(),
                "WORK_DAY_NOTIFICATIONS_CHANNEL_ID")
                .setSmallIcon(R.drawable.ic_warning_1)
                .setContentTitle(CoreApplication.getContext().getString(R.string.label_warning))
                .setContentText(CoreApplication.getContext().getString(R.string.label_Workday_notification_message))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setCategory(Notification.CATEGORY_ALARM)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent)
                .setPriority(1)
                .setGroup(GROUP_KEY_WORK_DAY);

        Notification notification =
                builderCompat.build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means a later alarm replaces the shown notification instead of adding
        // another.
        notificationManager.notify(R.id.working_day_notification, notification);
    }
}
