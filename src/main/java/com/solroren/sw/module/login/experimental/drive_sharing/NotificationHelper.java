/*
 * Uses one builder and one notification id so that every upload notice replaces the previous one
 * in place. While an upload runs, the progress bar is updated at most once every two seconds; at
 * the end it is replaced by a finished or error text with the bar removed. The builder keeps its
 * state between calls, so text set by the end or error method stays on it.
 */
package com.solroren.sw.module.login.experimental.drive_sharing;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.solroren.sw.module.login.R;

public class NotificationHelper {

    private final Context mContext;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNManager;
    /**
     * Time of the last posted progress update; it starts at 0, so the first progress call always
     * posts.
     */
    private long mTimestamp;
    private final int id = 1;

    public NotificationHelper(Context context) {
        this.mContext = context;
        this.mNManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        initBuilder(context);
    }

    private void initBuilder(Context context) {
        mBuilder = new NotificationCompat.Builder(context, "OTHER_NOTIFICATIONS_CHANNEL_ID")
                .setSmallIcon(R.drawable._ic_notification_info)
                .setContentTitle(context.getString(R.string.gdrive_notification_upload))
                .setContentText(context.getString(R.string.gdrive_notification_upload_started));
    }

    public void showProgressNotification(int progress, int max) {
        long now = System.currentTimeMillis();
        // Throttle example: after a post at 0 ms, a call at 1000 ms is dropped and a call at 2500
        // ms is posted and becomes the new reference time.
        if (now - mTimestamp < 2000) {
            return;
        } else {
            mBuilder.setProgress(progress, max, false)
                    .setWhen(now);
            mTimestamp = now;
            mNManager.notify(id, mBuilder.build());
        }
    }

    public void showEndNotification() {
        long timestamp = System.currentTimeMillis();
        mBuilder.setContentText(mContext.getString(R.string.gdrive_notification_upload_finished))
                .setWhen(timestamp)
                .setProgress(0, 0, false);
        mNManager.notify(id, mBuilder.build());
    }

    public void showErrorNotification() {
        long timestamp = System.currentTimeMillis();
        mBuilder.setContentText(mContext.getString(R.string.gdrive_notification_upload_error))
                .setWhen(timestamp)
                .setProgress(0, 0, false);
        mNManager.notify(id, mBuilder.build());
    }
}
