/*
 * Listens for location-provider changes and connectivity changes and, when the true-time
 * preference is on and TrueTimeWorker.needToDetermine() reports that a new reading is due,
 * enqueues a one-off TrueTimeWorker. A location broadcast needs GPS or network location to be
 * enabled, and a connectivity broadcast needs a validated active network. Both paths enqueue under
 * the same unique name with REPLACE, so each qualifying broadcast cancels any pending or running
 * request and starts a fresh one.
 */
package com.solroren.sw.corelib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.SyncLogHelper;

public class TrueTimeBroadcastReceiver extends BroadcastReceiver {
    private final static String TAG = TrueTimeBroadcastReceiver.class.getSimpleName();

    /**
     * Builds one filter for both actions, registers a new instance at runtime, and returns it so
     * the caller can unregister it later; from TIRAMISU on, the overload that takes an export flag
     * is used.
     */
    public static BroadcastReceiver register(Context context) {
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver broadcastReceiver = new TrueTimeBroadcastReceiver();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(broadcastReceiver, filter);
        } else {
            context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_EXPORTED);
        }

        return broadcastReceiver;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Both gates are checked before any work is built; needToDetermine() is true when more
        // than an hour has passed since the last save or when the stored elapsed time lies ahead
        // of the current one.
        if (UserPrefs.getObj().TRUE_TIME_SERVICE.get() && TrueTimeWorker.needToDetermine()) {
            OneTimeWorkRequest.Builder workRequest = new OneTimeWorkRequest.Builder(TrueTimeWorker.class)
                    .addTag(TrueTimeWorker.CODE_SERVICE_FOR_TRUE_TIME_SINGLE);
            // The action picks which precondition is checked, and any other action does nothing.
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                boolean isGpsProviderEnabled;
                boolean isNetworkProviderEnabled;
                LocationManager mLocationManager = (LocationManager) CoreApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
                isGpsProviderEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                isNetworkProviderEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (isGpsProviderEnabled || isNetworkProviderEnabled) {
                    SyncLogHelper.addLog(TAG, "startTrueTimeService", "beginUniqueWork().enqueue()");
                    // REPLACE cancels a request already queued or running under this unique name
                    // before this one is enqueued.
                    WorkManager
                            .getInstance(context)
                            .beginUniqueWork(
                                    TrueTimeWorker.UNIQUE_NAME_FOR_TRUE_TIME_SINGLE,
                                    ExistingWorkPolicy.REPLACE,
                                    workRequest.build()
                            )
                            .enqueue();
                }
            } else if (intent.getAction().matches(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (isInternetAvailable(context)) {
                    SyncLogHelper.addLog(TAG, "startTrueTimeService", "beginUniqueWork().enqueue()");
                    WorkManager
                            .getInstance(context)
                            .beginUniqueWork(
                                    TrueTimeWorker.UNIQUE_NAME_FOR_TRUE_TIME_SINGLE,
                                    ExistingWorkPolicy.REPLACE,
                                    workRequest.build()
                            )
                            .enqueue();
                }
            }
        }
    }

    /**
     * Returns true only when there is an active network and it reports NET_CAPABILITY_VALIDATED; a
     * missing network or missing capabilities gives false.
     */
    private boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        return network != null && capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
}
