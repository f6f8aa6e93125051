/*
 * Posts a one-off, dismissible notification that sums up a finished content download. It shows
 * either a success text with the number of downloaded items or a generic error text. A fresh
 * builder is made on every call, so nothing is kept between calls. Repeated calls reuse the same
 * tag and id, so each new summary replaces the one shown before it.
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

public class ContentDownloadFinish
{
    private static final String NOTIFICATION_TAG = "com.solroren.sw.SWE.content_download.notification.ContentDownloadFinish";
    /**
     * The id is taken from the ContentDownloadProgress class, so it equals the progress
     * notification's id. Android tells notifications apart by the tag and id together, and the
     * tags differ, so this summary does not replace the progress entry. Class does not override
     * hashCode, so the value is identity-based: it is stable within one process run but may differ
     * after a restart.
     */
    private static final int NOTIFICATION_ID = ContentDownloadProgress.class.hashCode();


    public static void show(int countSuccess, int countFailed)
    {
        // Only countSuccess decides which text is shown. For example, 2 succeeded and 5 failed
        // gives the success text with 2, while 0 succeeded and 3 failed gives the error text.
        boolean isGood = countSuccess > 0;
        Context context = SalesWorksApplication.getContext();
        // FLAG_CANCEL_CURRENT cancels any existing pending intent that matches this empty intent
        // with request code 0 before creating a new one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                0,
                new Intent(),
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder
                .setSmallIcon(R.drawable.ic_salesworks_notification)          // the status icon
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        android.R.drawable.stat_sys_download))    // the status icon_download
                .setAutoCancel(true)                       // closed after a click to it
                .setOngoing(false)                         // allows to delete notification from the quick panel
                .setTicker(String.format(
                        context.getString(R.string.notification_content_finish),
                        context.getString(R.string.notification_content_download))) // the text that appears in the status bar
                .setContentIntent(resultPendingIntent)
                .setContentTitle(context.getString(R.string.app_name)); //  field for the extended view of the notification field.
        // The success format receives the count and the lowercased "downloaded" word, while the
        // error format receives only the lowercased "download" word.
        if (isGood)
        {
            mBuilder.setContentText(
                    String.format(
                            context.getString(R.string.notification_content_success_count),
                            countSuccess,
                            context.getString(R.string.notification_content_downloaded)
                                    .toLowerCase()));
        }
        else
            mBuilder.setContentText(
                    String.format(
                            context.getString(R.string.notification_content_error),
                            context.getString(R.string.notification_content_download)
                                    .toLowerCase()));
        NotificationManager mNotifyMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed tag and id make this post replace any earlier download summary that is still
        // showing.
        mNotifyMgr.notify(NOTIFICATION_TAG, NOTIFICATION_ID, mBuilder.build());
    }
}
