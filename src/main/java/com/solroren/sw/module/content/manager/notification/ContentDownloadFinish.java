/*
 * Posts the summary notification when a content download run ends. successCount alone picks the
 * branch. A positive count shows a success text with that count and also sends a
 * CONTENT_DOWNLOAD_FINISHED broadcast. A count of zero or below shows the generic download error
 * text. The notification can be dismissed and does not replace the progress notification, which
 * uses another tag and id.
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

public class ContentDownloadFinish {
    private static final String NOTIFICATION_TAG = "com.solroren.sw.SWE" + ".content_download.notification.ContentDownloadFinish";
    private static final int NOTIFICATION_ID = ContentDownloadProgress.class.hashCode();

    public static void show(int successCount, int errorCount) {
        Context context = CoreApplication.getContext();
        // Example: successCount 3 with errorCount 5 still takes the success branch. successCount 0
        // takes the error branch.
        boolean isSuccess = successCount > 0;

        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CONTENT_NOTIFICATIONS_CHANNEL_ID");
        builder.setSmallIcon(com.solroren.sw.corelib.R.drawable.ic_salesworks_notification)
                .setColor(context.getResources().getColor(com.solroren.sw.corelib.R.color._color_notification))
                .setLargeIcon(
                        BitmapFactory.decodeResource(context.getResources(),
                                android.R.drawable.stat_sys_download)
                )
                .setAutoCancel(true)
                .setOngoing(false)
                .setTicker(String.format(context.getString(R.string.notification_content_finish), context.getString(R.string.notification_content_download)))
                .setContentIntent(pendingIntent)
                .setContentTitle(context.getString(R.string.app_name));

        if (isSuccess) {
            // The format arguments are, in order, the count and the lowercased "downloaded" word.
            // The resource's placeholders must match that order.
            builder.setContentText(
                    String.format(
                            context.getString(R.string.notification_content_success_count)
                            , successCount
                            , context.getString(R.string.notification_content_downloaded).toLowerCase()));

            // The broadcast is sent only on the success branch, so listeners hear nothing when no
            // item succeeded.
            Intent broadIntent = new Intent();
            broadIntent.setAction("com.solroren.sw.SWE.intent.action.CONTENT_DOWNLOAD_FINISHED");
            // setPackage limits delivery to receivers inside this app's own package.
            broadIntent.setPackage(context.getPackageName());
            context.sendBroadcast(broadIntent);

        } else {
            builder.setContentText(
                    String.format(
                            context.getString(R.string.notification_content_error)
                            , context.getString(R.string.notification_content_download).toLowerCase()));

        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A later finish call replaces the earlier summary because the tag and id are the same.
        // The progress notification stays until it is cancelled through
        // ContentProgressNotification.
        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, builder.build());
    }

}
