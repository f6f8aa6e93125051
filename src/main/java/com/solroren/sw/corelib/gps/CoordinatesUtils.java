/*
 * Provides static helpers for location availability: it posts and cancels an ongoing notification
 * about disabled location, checks which providers are enabled, reads the newest cached fix and
 * writes it into text templates. The notification's two action buttons send broadcasts to the
 * nested Click receiver. Click either opens the system location settings or fires a one-shot
 * refusal callback, then cancels the notification under the same id that the post and cancel
 * helpers use. Provider and location lookups go through CoreApplication's context.
 */
package com.solroren.sw.corelib.gps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;

public class CoordinatesUtils {
    /**
     * These action strings are the only thing Click.onReceive uses to tell the two notification
     * buttons apart.
     */
    private static final String BROADCAST_ACTION_POSITIVE = "Positive";
    private static final String BROADCAST_ACTION_NEGATIVE = "Negative";

    public static void showGPSDisabledNotification(Context context) {
        final Intent brIntentPositive = new Intent(context, Click.class).setAction(BROADCAST_ACTION_POSITIVE);
        // Separate request codes and actions keep the two broadcasts distinct, so posting one
        // PendingIntent does not overwrite the other.
        final PendingIntent actionPositive = PendingIntent.getBroadcast(context, R.id.gps_disable_notification_positive, brIntentPositive, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        final Intent brIntentNegative = new Intent(context, Click.class).setAction(BROADCAST_ACTION_NEGATIVE);
        final PendingIntent actionNegative = PendingIntent.getBroadcast(context, R.id.gps_disable_notification_negative, brIntentNegative, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        final Intent intent = new Intent();
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        final String message = context.getString(R.string.label_location_service_disabled_message);
        // On Android 8 and later the notification is shown only if a channel with this id exists;
        // setOngoing(true) and setAutoCancel(false) mean it stays until the cancel helper or Click
        // removes it.
        Notification notification = new NotificationCompat.Builder(context, "OTHER_NOTIFICATIONS_CHANNEL_ID")
                .setSmallIcon(R.drawable.ic_warning_1)
                .setContentTitle(context.getString(R.string.label_location_service_info_title))
                .setContentText(message)
                .setTicker(message)
                .addAction(R.drawable._btn_remove_normal, context.getText(R.string.label_cancel), actionNegative)
                .addAction(R.drawable._ic_ab_done, context.getText(R.string.label_yes), actionPositive)
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentIntent(contentIntent)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again under the same id replaces the earlier notification instead of stacking
        // another one.
        manager.notify(R.id.gps_disable_notification, notification);
    }

    public static void cancelGPSDisableNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(R.id.gps_disable_notification);
    }

    /**
     * Checks if there is at least one possible location provider enabled.
     * @return true if there is possible location provider found, otherwise it returns false.
     */
    public static boolean isProviderEnabled() {
        LocationManager manager = (LocationManager) CoreApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        // GPS or network counts as enabled, and the passive provider does not; a missing
        // LocationManager gives false.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isGPSProviderEnabled() {
        LocationManager manager = (LocationManager) CoreApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Tries GPS, then network, then passive, and the first non-null fix wins. Any
     * SecurityException or IllegalArgumentException ends the search, and because nothing was
     * assigned before the throw the result is then null; null is also returned when no provider
     * has a fix.
     */
    public static Location getLastKnownLocation() {
        LocationManager manager = (LocationManager) CoreApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location lastKnownLocation = null;
        if (null != manager) {
            try {
                lastKnownLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (null == lastKnownLocation) {
                    lastKnownLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (null == lastKnownLocation)
                        lastKnownLocation = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
            } catch (SecurityException | IllegalArgumentException expected) {
            }
        }
        return lastKnownLocation;
    }

    /**
     * Replaces every occurrence of each placeholder, judging latitude and longitude separately,
     * and a value of exactly 0 counts as missing and is written as "null". For example, with a fix
     * at latitude 51.5 and longitude 0.0, "#GPS_LATITUDE,#GPS_LONGITUDE" becomes "51.5,null"; with
     * no fix both become "null", and a null template is returned unchanged.
     */
    public static String fillLastKnownLocation(String templateBody) {
        final String knownGPS_lat = "#GPS_LATITUDE";
        final String knownGPS_lon = "#GPS_LONGITUDE";

        String curLatStr = "null";
        String curLonStr = "null";

        final Location lastKnownLocation = getLastKnownLocation();
        if (null != lastKnownLocation && 0 != lastKnownLocation.getLatitude())
            curLatStr = Double.toString(lastKnownLocation.getLatitude());
        if (null != lastKnownLocation &&  0 != lastKnownLocation.getLongitude())
            curLonStr = Double.toString(lastKnownLocation.getLongitude());
        return templateBody != null ? templateBody.replace(knownGPS_lat, curLatStr).replace(knownGPS_lon, curLonStr) : templateBody;
    }

    public static class Click extends BroadcastReceiver {
        /**
         * Static and one-shot: it is cleared after the negative button fires it, while the
         * positive button leaves it set.
         */
        public static CoordinatesService.OnGpsOnRefuseCallback sRefuseCallback;

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BROADCAST_ACTION_POSITIVE.equals(action)) {
                final Intent brIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK is required because a BroadcastReceiver context has no
                // activity task to start into.
                brIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(brIntent);
            } else if (BROADCAST_ACTION_NEGATIVE.equals(action)) {
                if (sRefuseCallback != null) {
                    sRefuseCallback.onGpsOnRefuse();
                    sRefuseCallback = null;
                }
            }
            // Runs for any action, including an unknown one, so every button press removes the
            // notification.
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(R.id.gps_disable_notification);
        }
    }
}
