/*
 * Reacts to a broadcast by checking the active network. When connected, it starts
 * TraxSessionsService with action type 0 and uploads IC data. Only instances built with
 * isMainboard true also download IR results.
 */
package com.solroren.sw.SWE.image_recognition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solroren.sw.SWE.image_recognition.image_recognition.ImageRecognitionHelper;
import com.solroren.sw.SWE.image_recognition.trax.TraxSessionsService;

public class ConnectionReceiver extends BroadcastReceiver {

    /**
     * Stays false when the no-argument constructor is used.
     */
    private boolean mIsMainboard;

    public ConnectionReceiver() {
    }

    public ConnectionReceiver(boolean isMainboard) {
        this.mIsMainboard = isMainboard;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, so it is checked before
        // isConnected.
        if (networkInfo != null && networkInfo.isConnected()){
            Intent serviceIntent = new Intent(context, TraxSessionsService.class);
            serviceIntent.putExtra("intent_action_type", 0);
            context.startService(serviceIntent);
            new ImageRecognitionHelper().uploadICData();
            if (mIsMainboard) {
                new ImageRecognitionHelper().downloadIrResults();
            }
        }
    }
}
