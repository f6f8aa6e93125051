/*
 * Wraps one ongoing progress notification for a content upload that the user cannot dismiss. The
 * constructor fixes the icons, ticker and click intent on a kept builder. show sets the title and
 * message, resets the bar to zero and posts. update changes the message and bar and reposts to the
 * same entry, and cancel removes it. show must come before update for the title to appear, and
 * cancel is needed to remove the entry because it is ongoing.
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

public class ContentUploadProgress
{
    private static final String NOTIFICATION_TAG = "com.solroren.sw.SWE.content_download.notification.ContentUploadProgress";
    /**
     * The id comes from the ContentDownloadProgress class, so it matches the download progress id.
     * The different tag lets an upload bar and a download bar be shown at the same time without
     * replacing each other.
     */
    private static final int NOTIFICATION_ID = ContentDownloadProgress.class.hashCode();

    private Context mContext;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;

    public ContentUploadProgress()
    {
        mContext = SalesWorksApplication.getContext();
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_UPDATE_CURRENT reuses an existing matching pending intent and only updates its
        // extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext,
                0,
                new Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setSmallIcon(android.R.drawable.stat_sys_upload)          // the status icon_upload
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher)) // the status icon
                .setOngoing(true)                         // does not allow to delete notification from the quick panel
                .setAutoCancel(false)                       // not closed after a click to it
                .setContentIntent(resultPendingIntent)
                .setTicker(String.format(mContext
                        .getString(R.string.notification_content_ticker),
                        mContext.getString(R.string.notification_content_uploading))); // the text that appears in the status bar
    }

    public void show(int messageID)
    {
        show(mContext.getString(messageID));
    }

    public void show(String message)
    {
        // The title uses the "upload" word. The bar is reset to 0 of 100 as a determinate bar, so
        // a second show restarts it.
        mBuilder.setContentTitle(String.format(
                mContext.getString(R.string.notification_content_title),
                mContext.getString(R.string.notification_content_upload))) //  field for the extended view of the notification field.
                .setContentText(message)
                .setProgress(100, 0, false);
        mNotificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, mBuilder.build());
    }

    public void update(String message, int progress)
    {
        // progress is a percentage of the maximum of 100, so a value of 70 fills 70 percent of the
        // bar. Only the text and bar change, and the title set by show is kept.
        mBuilder.setContentText(message)
                .setProgress(100, progress, false);
        mNotificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, mBuilder.build());
    }

    public void cancel()
    {
        // The tag and id must match the ones used when posting for the entry to be removed.
        mNotificationManager.cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
    }

}
