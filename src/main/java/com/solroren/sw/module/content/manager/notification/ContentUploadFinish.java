/*
 * Posts the summary notification after a content upload run, with upload icons and wording and no
 * broadcast. successCount alone picks the text. A positive count reports how many items were
 * uploaded, and zero or below shows the upload error text.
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

public class ContentUploadFinish {

    private static final String NOTIFICATION_TAG = "com.solroren.sw.SWE" + ".content_download.notification.ContentUploadFinish";
    /**
     * The id is this class's own hash and the tag is its own, so this summary stays separate from
     * the download and progress notifications.
     */
    private static final int NOTIFICATION_ID = ContentUploadFinish.class.hashCode();

    public static void show(int successCount, int errorCount) {
        Context context = CoreApplication.getContext();
        boolean isSuccess = successCount > 0;

        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CONTENT_NOTIFICATIONS_CHANNEL_ID");
        // Auto-cancel removes the notification when it is tapped.
        builder.setSmallIcon(com.solroren.sw.corelib.R.drawable.ic_salesworks_notification)
                .setColor(context.getResources().getColor(com.solroren.sw.corelib.R.color._color_notification))
                .setLargeIcon(
                        BitmapFactory.decodeResource(context.getResources(),
                                android.R.drawable.stat_sys_upload)
                ).setAutoCancel(true).setTicker(String.format(context.getString(R.string.notification_content_finish), context.getString(R.string.notification_content_upload)))
                .setContentIntent(pendingIntent)
                .setContentTitle(context.getString(R.string.app_name));

        if (isSuccess) {
            // Example: successCount 4 fills the pattern with 4 followed by the lowercased
            // "uploaded" word.
            builder.setContentText(
                    String.format(
                            context.getString(R.string.notification_content_success_count)
                            , successCount
                            , context.getString(R.string.notification_content_uploaded).toLowerCase()));
        } else {
            builder.setContentText(
                    String.format(
                            context.getString(R.string.notification_content_error)
                            , context.getString(R.string.notification_content_upload).toLowerCase()));
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A later upload summary replaces the earlier one because the tag and id are the same.
        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, builder.build());
    }

}
