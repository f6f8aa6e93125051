package com.solroren.sw.SWE.payment;

import android.app.Notification;

import com.solroren.sw.SWE.services.gps.merch_tracking.MerchTrackingService;

/**
 * The three-argument startForeground exists only from API 29 on, so callers must check the SDK
 * level first.
 */
public final class ForegroundServiceHelper {

    // Calls the startForeground overload that takes a foreground service type
    public static void startForeground(MerchTrackingService service, int id, Notification notification, int foregroundServiceType) {
        service.startForeground(id, notification, foregroundServiceType);
    }
}
