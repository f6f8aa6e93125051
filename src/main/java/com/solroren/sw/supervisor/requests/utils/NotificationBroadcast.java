/*
 * Cancels the PendingIntent behind a dismissed repair or relocation notification. The received
 * action picks the request code, and together they match the broadcast PendingIntent that
 * RequestUtils built as the notification's delete intent. Once it is cancelled, RequestUtils'
 * existence check no longer finds it.
 */
package com.solroren.sw.supervisor.requests.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcast extends BroadcastReceiver {
    public static final String REQUEST_CANCEL = "REQUEST_CANCEL";
    public static final int REPAIR_REQUEST_CODE = 42;

    public static final String RELOCATION_CANCEL = "RELOCATION_CANCEL";
    public static final int RELOCATION_REQUEST_CODE = 142;

    @Override
    public void onReceive(Context context, Intent intent) {
        PendingIntent pendingIntent = null;
        // Any action other than the two constants leaves pendingIntent null, so nothing is
        // cancelled.
        switch (intent.getAction()) {
            case REQUEST_CANCEL:
                // Same action, component and request code as in RequestUtils.showNotification, so
                // FLAG_UPDATE_CURRENT returns the existing PendingIntent rather than a new one,
                // and cancel invalidates it.
                pendingIntent = PendingIntent.getBroadcast(context, REPAIR_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;
            case RELOCATION_CANCEL:
                pendingIntent = PendingIntent.getBroadcast(context, RELOCATION_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;
        }
        if (pendingIntent != null) {
            pendingIntent.cancel();
        }
    }
}
