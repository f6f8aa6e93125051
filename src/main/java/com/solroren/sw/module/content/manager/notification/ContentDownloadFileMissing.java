/*
 * Posts a dismissible notification saying that downloaded content is unavailable, either for one
 * named file or for a number of files. Each show method builds a new NotificationCompat builder on
 * the content channel and fills a resource string with the file name or the count. Both methods
 * post under the same tag and id, so a later call replaces the notification left by an earlier
 * one.
 */
package com.solroren.sw.module.content.manager.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.manager.ContentFile;

public class ContentDownloadFileMissing {

    private static final String NOTIFICATION_TAG = "com.solroren.sw.SWE" + ".content_download.notification.ContentDownloadFileMissing";
    /**
     * The id is the hash of the ContentDownloadProgress class, the same value
     * ContentDownloadFinish uses. The system identifies a notification by its tag and id together,
     * so the distinct tag keeps this notification separate from the finish one.
     */
    private static final int NOTIFICATION_ID = ContentDownloadProgress.class.hashCode();

    /**
     * Only fileName is read from contentFile. A null contentFile throws while the text is being
     * built, before anything is posted.
     */
    public static void show(ContentFile contentFile) {
        Context context = CoreApplication.getContext();
        Intent intent = new Intent();
        // The pending intent wraps an empty Intent, so tapping names no target component.
        // FLAG_UPDATE_CURRENT refreshes any matching pending intent that has request code 0.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CONTENT_NOTIFICATIONS_CHANNEL_ID");

        // Auto-cancel together with ongoing false means a tap removes the notification and the
        // user can swipe it away.
        builder.setSmallIcon(com.solroren.sw.corelib.R.drawable.ic_salesworks_notification)
                .setColor(context.getResources().getColor(com.solroren.sw.corelib.R.color._color_notification))
                .setLargeIcon(
                BitmapFactory.decodeResource(context.getResources(),
                        android.R.drawable.stat_sys_download))
                .setAutoCancel(true).setOngoing(false).setContentIntent(pi)
                .setContentTitle(context.getString(R.string.app_name));

        // The format string takes the file name as its only argument.
        builder.setContentText(String.format(context.getString(R.string.notification_content_not_available), contentFile.fileName));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, builder.build());
    }


    /**
     * This builds the same notification for a batch of files.
     */
    public static void show(int nFiles) {
        Context context = CoreApplication.getContext();
        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CONTENT_NOTIFICATIONS_CHANNEL_ID");

        builder.setSmallIcon(com.solroren.sw.corelib.R.drawable.ic_salesworks_notification)
                .setColor(context.getResources().getColor(com.solroren.sw.corelib.R.color._color_notification))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        android.R.drawable.stat_sys_download))
                .setAutoCancel(true).setOngoing(false).setContentIntent(pendingIntent)
                .setContentTitle(context.getString(R.string.app_name));

        // nFiles is turned into text before formatting, so the resource's placeholder must accept
        // a string. For example, 7 becomes "7".
        builder.setContentText(String.format(context.getString(R.string.notification_content_files_not_available), String.valueOf(nFiles)));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag and id match the single-file variant, so this replaces whichever missing-file
        // notification is currently shown.
        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, builder.build());

    }

}
