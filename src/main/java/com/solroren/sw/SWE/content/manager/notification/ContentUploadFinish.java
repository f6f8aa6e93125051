/*
 * Posts a one-off, dismissible notification that sums up a finished content upload. It shows
 * either the number of uploaded items or a generic error text. Each call builds a new notification
 * with nothing kept between calls. Because every call uses the same tag and id, a later summary
 * replaces an earlier one.
 */
package com.solroren.sw.SWE.content.manager.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

public class ContentUploadFinish
{
    private static final String NOTIFICATION_TAG = "com.solroren.sw.SWE.content_download.notification.ContentUploadFinish";
    /**
     * The id comes from this class, unlike the other three notifications, which take their id from
     * ContentDownloadProgress. The tag alone would still keep it distinct from them.
     */
    private static final int NOTIFICATION_ID = ContentUploadFinish.class.hashCode();


    public static void show(int countSuccess, int countFailed)
    {
        // Only countSuccess picks the text. For example, 1 succeeded and 4 failed still gives the
        // success text with 1, and only 0 successes gives the error text.
        boolean isGood = countSuccess > 0;
        Context context = SalesWorksApplication.getContext();
        // FLAG_CANCEL_CURRENT drops any earlier matching pending intent before making a new one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                0,
                new Intent(),
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder
                .setSmallIcon(R.drawable.ic_salesworks_notification)          // the status icon
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        android.R.drawable.stat_sys_upload))    // the status icon_upload
                .setAutoCancel(true)                       // closed after a click to it
                .setTicker(String.format(
                        context.getString(R.string.notification_content_finish),
                        context.getString(R.string.notification_content_upload))) // the text that appears in the status bar
                .setContentIntent(resultPendingIntent)
                .setContentTitle(context.getString(R.string.app_name)); //  field for the extended view of the notification field.
        // The success format gets the count and the lowercased "uploaded" word, while the error
        // format gets the lowercased "upload" word.
        if (isGood)
        {
            mBuilder.setContentText(
                    String.format(
                            context.getString(R.string.notification_content_success_count),
                            countSuccess,
                            context.getString(R.string.notification_content_uploaded)
                                    .toLowerCase()));
        } else
            mBuilder.setContentText(
                    String.format(context.getString(R.string.notification_content_error),
                            context.getString(R.string.notification_content_upload)
                                    .toLowerCase()));
        NotificationManager mNotifyMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(NOTIFICATION_TAG, NOTIFICATION_ID, mBuilder.build());
    }
}
