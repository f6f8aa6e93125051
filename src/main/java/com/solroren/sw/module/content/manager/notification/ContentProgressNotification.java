/*
 * Base class for one ongoing progress notification used by content transfers. Subclasses supply
 * the title, ticker, small icon and per-item text. The notification manager and the builder are
 * static and created on first use, so every instance, download or upload, edits the same builder
 * and posts under one fixed tag and id. Each new instance resets the small icon, ticker and tap
 * intent for all instances. Call show to post the title with an empty bar, then update with
 * progress, then cancel or hideNotification to remove it.
 */
package com.solroren.sw.module.content.manager.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.solroren.sw.corelib.R;
import com.solroren.sw.module.content.file_content_delivery.delivery_information.ContentDeliveryInfoActivity;

public abstract class ContentProgressNotification {
    private static final String NOTIFICATION_TAG = "com.solroren.sw.module.content.manager.notification.ContentProgressNotification";
    private static final int NOTIFICATION_ID = 1981043;

    /**
     * Minimum gap in milliseconds between two posts from update.
     */
    public static final long UPDATE_NOTIFICATION_MIN_TIME = 2000;

    private Context mContext;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    /**
     * The earliest time in epoch milliseconds at which update may post again. The starting value 0
     * lets the first update through.
     */
    private long mPrevTimeUpdate = 0;
    private static NotificationCompat.Builder sBuilder;
    private static NotificationManager sNotificationManager;

    /**
     * Static, so the notification can be removed without an instance. It cancels the same tag and
     * id that every instance posts under.
     */
    public static void hideNotification(Context context) {
        NotificationManager nptManager = getNptManager(context);
        nptManager.cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
    }

    /**
     * Caches the manager obtained from the first context passed in. Contexts passed later are not
     * used.
     */
    private static NotificationManager getNptManager(Context context) {
        if (sNotificationManager == null) {
            sNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return sNotificationManager;
    }

    private static NotificationCompat.Builder getBuilder(Context context, boolean openDeliveryInfo) {
        // With openDeliveryInfo, a tap opens ContentDeliveryInfoActivity. Otherwise the intent is
        // empty.
        Intent intent = openDeliveryInfo ? new Intent(context, ContentDeliveryInfoActivity.class) : new Intent();
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Ongoing true and auto-cancel false are set only when the builder is created. The content
        // intent is replaced on every call, so the most recent instance's choice applies.
        if (sBuilder == null) {
            sBuilder = new NotificationCompat.Builder(context, "CONTENT_NOTIFICATIONS_CHANNEL_ID");
            sBuilder.setLargeIcon(
                    BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.ic_launcher))
                    .setOngoing(true).setAutoCancel(false);
        }
        sBuilder.setContentIntent(pi);
        return sBuilder;
    }

    public ContentProgressNotification(Context applicationContext, boolean openDeliveryInfo) {
        mContext = applicationContext;
        mNotificationManager = getNptManager(mContext);
        mBuilder = getBuilder(mContext, openDeliveryInfo);

        // These abstract calls run from the constructor, before any subclass fields are
        // initialised. The shown overrides only read resources through mContext, which is already
        // set.
        mBuilder.setSmallIcon(getSmallIcoRes())
                .setTicker(getTicker());
    }

    public void show(int stringResId) {
        show(mContext.getString(stringResId));
    }

    /**
     * Shows the subclass title and resets the bar to 0 of 100 with no throttling.
     */
    public void show(String message) {
        mBuilder.setContentTitle(getNotificationTitle())
                .setContentText(message)
                .setProgress(100, 0, false);
        mNotificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, mBuilder.build());
    }

    public void update(String fileName, int percentage, int current, int count) {
        // Throttle notification updates
        if (System.currentTimeMillis() <= mPrevTimeUpdate) {
            return;
        }
        mPrevTimeUpdate = System.currentTimeMillis() + UPDATE_NOTIFICATION_MIN_TIME;
        // Clears the title so only the item line and the bar show. percentage is drawn out of 100.
        // Example: current 2 and count 5 are formatted as 3 of 5.
        mBuilder.setContentTitle(null)
                .setContentText(getProgressLoadingItemsTitle(fileName, count - current, count))
                .setProgress(100, percentage, false);
        mNotificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, mBuilder.build());
    }

    public void cancel() {
        mNotificationManager.cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
    }

    /**
     * Lets subclasses resolve resource strings through the stored context.
     */
    protected CharSequence getString(int resId) {
        return mContext.getString(resId);
    }

    abstract protected CharSequence getNotificationTitle();

    abstract protected CharSequence getTicker();

    abstract protected int getSmallIcoRes();

    abstract protected CharSequence getProgressLoadingItemsTitle(String fileName, int current, int count);
}
