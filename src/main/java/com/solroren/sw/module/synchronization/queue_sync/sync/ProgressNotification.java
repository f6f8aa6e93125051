/*
 * Shows task progress in a determinate system notification. It posts at most one update per two
 * seconds and sends the same value to an optional listener first. Updates that fall inside the
 * two-second window are dropped, not queued, so a final value can be missed if it arrives too
 * soon.
 */
package com.solroren.sw.module.synchronization.queue_sync.sync;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

public class ProgressNotification
{
    private static final long UPDATE_NOTIFICATION_MIN_TIME = 2000;

    /**
     * Holds the earliest time the next update may be posted, not the time of the last one;
     * starting at 0 lets the first call through.
     */
    private long mPrevTimeUpdate = 0;
    private int mId;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private Context mContext;

    private InteractionListener listener;

    ProgressNotification(int Id, NotificationCompat.Builder builder, Context context, InteractionListener listener)
    {
        mId = Id;
        mBuilder = builder;
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        this.listener = listener;
    }

    /**
     * Example: a call at t=10000 posts and sets the next time to 12000. A call at 11000 is
     * dropped, and one at 12001 posts again.
     */
    void publishProgress(int progress)
    {
        // Throttle updates to at most one per UPDATE_NOTIFICATION_MIN_TIME
        if (System.currentTimeMillis() > mPrevTimeUpdate)
        {
            mPrevTimeUpdate = System.currentTimeMillis() + UPDATE_NOTIFICATION_MIN_TIME;

            if (listener != null) listener.publishProgress(progress);

            // The maximum is 100, so progress is expected as a percentage from 0 to 100.
            mBuilder.setProgress(100, progress, false);

            // Reusing the same id replaces the earlier notification instead of adding a new one.
            mNotificationManager.notify(mId, mBuilder.build());
        }
    }

    interface InteractionListener {
        void publishProgress(int progress);
    }
}
