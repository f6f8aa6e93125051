/*
 * Wraps one ongoing progress notification for a content download that the user cannot dismiss. The
 * constructor sets the icons, ticker and click intent once on a builder kept in a field. show adds
 * the title and message, resets the bar to 0 of 100 and posts. update changes only the message and
 * bar and reposts under the same tag and id, so the same entry is redrawn. Call show before
 * update, because only show sets the title, and call cancel to remove the entry, since it is
 * marked ongoing.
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

public class ContentDownloadProgress
{
    private static final String NOTIFICATION_TAG = "com.solroren.sw.SWE.content_download.notification.ContentDownloadProgress";
    /**
     * The id is identity-based, because Class does not override hashCode, so it stays the same for
     * every instance within one process run. ContentUploadProgress uses the same id, and only its
     * different tag keeps the two entries apart.
     */
    private static final int NOTIFICATION_ID = ContentDownloadProgress.class.hashCode();

    private Context mContext;
    /**
     * The builder is kept across calls so that update can change just the text and progress while
     * the icons, ticker and intent stay as set here.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;

    public ContentDownloadProgress()
    {
        mContext = SalesWorksApplication.getContext();
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_UPDATE_CURRENT keeps an existing matching pending intent and only refreshes its
        // extras, so building several instances reuses one intent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext,
                0,
                new Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setSmallIcon(android.R.drawable.stat_sys_download)          // the status icon_download
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher)) // the status icon
                .setOngoing(true)                         // does not allow to delete notification from the quick panel
                .setAutoCancel(false)                       // not closed after a click to it
                .setContentIntent(resultPendingIntent)
                .setTicker(String.format(mContext
                        .getString(R.string.notification_content_ticker),
                        mContext.getString(R.string.notification_content_downloading))); // the text that appears in the status bar
    }

    public void show(int messageID)
    {
        // Resolves the string resource and then takes the same path as show(String).
        show(mContext.getString(messageID));
    }

    public void show(String message)
    {
        // The title is built from the title format with the "download" word. setProgress(100, 0,
        // false) draws a determinate bar starting at zero.
        mBuilder.setContentTitle(String.format(
                mContext.getString(R.string.notification_content_title),
                mContext.getString(R.string.notification_content_download))) //  field for the extended view of the notification field.
                .setContentText(message)
                .setProgress(100, 0, false);
        mNotificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, mBuilder.build());
    }

    public void update(String message, int progress)
    {
        // progress is measured against a maximum of 100, so a value of 45 fills 45 percent of the
        // bar. Reposting under the same tag and id updates the entry in place instead of adding a
        // new one.
        mBuilder.setContentText(message)
                .setProgress(100, progress, false);
        mNotificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, mBuilder.build());
    }

    public void cancel()
    {
        // Removes the entry only because it uses the same tag and id that show and update post
        // with.
        mNotificationManager.cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
    }

}
