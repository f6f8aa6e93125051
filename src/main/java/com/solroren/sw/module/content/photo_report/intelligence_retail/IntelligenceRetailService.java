/*
 * Declares a service whose only override, onBind, returns null, so it cannot be bound. Start
 * requests use the default Service behaviour.
 */
package com.solroren.sw.module.content.photo_report.intelligence_retail;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class IntelligenceRetailService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
