/*
 * Listens for connectivity broadcasts, reads the active network from ConnectivityManager and
 * passes a connected flag to one subscribed callback. A true result clears the subscription, so
 * the callback gets every false report while offline but only one true report, after which the
 * caller has to subscribe again.
 */
package com.solroren.sw.module.login.experimental.drive_sharing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solroren.sw.corelib.function.java.Consumer;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    private final String TAG = "GOOGLE DRIVE receiver";
    private ConnectivityManager mCManager;
    private Consumer<Boolean> action;

    public ConnectivityChangeReceiver(Context context) {
        mCManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = mCManager.getActiveNetworkInfo();
        // A connecting network counts as connected, and no active network counts as disconnected.
        boolean isConnected = info != null && info.isConnectedOrConnecting();

        if (action != null) {
            action.accept(isConnected);
            // чтобы можно было подписаться по новой
            if (isConnected) { action = null; }
        }
    }

    public void subscribeForConnectionChange(Consumer<Boolean> action) {
        // Replaces any earlier subscriber; only the most recent callback is notified.
        this.action = action;
    }
}
