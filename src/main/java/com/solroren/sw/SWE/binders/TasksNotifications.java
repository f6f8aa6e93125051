/*
 * Posts a one-off notification with the task count from DbTaskStatusChange, and does nothing when
 * that count is zero or the main database is closed. The text resource depends on the mobile
 * module mode: one mode uses the new-tasks label and every other mode the executed label, each
 * formatted with the count. A fixed id means repeated calls replace the same notification rather
 * than stacking.
 */
package com.solroren.sw.SWE.binders;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbTaskStatusChange;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class TasksNotifications {
    private static final int NOTIFICATION_ID = TasksNotifications.class.hashCode();

    private TasksNotifications() {}

    public static void showNotificationMessage(Context context) {
        // A closed database counts as zero, so no query runs and nothing is posted.
        int newTasksCount = MainDbProvider.isOpened() ? DbTaskStatusChange.getTasksNotificationCount() : 0;
        if (newTasksCount > 0) {
            String text = String.format(context.getResources().getString(Preferences.getObj().getMMMode() ==
                    MobileModuleMode.SalesWorks ? R.string.label_tasks_notification_new : R.string.label_tasks_notification_executed) , newTasksCount);
            // On API 26+ a channel with this id must exist for the notification to be shown.
            Notification notification = new NotificationCompat.Builder(context, "OTHER_NOTIFICATIONS_CHANNEL_ID")
                    .setSmallIcon(R.drawable._ic_task)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(text)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build();

            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        }
    }
}
