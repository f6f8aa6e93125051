/*
 * Foreground service that applies sync setup from Intent extras, using the same steps as
 * SetupInfoProvider.call. onCreate puts the service in the foreground. onStartCommand writes the
 * download and upload flags, saves a sync point when no preset address exists, and may arm a quiet
 * sync with the pin. It then stops itself after one request. A system timeout also stops it.
 */
package com.solroren.sw.SWSync;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.lastSync.LastSync;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.synchronization.StateQuietSync;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.swe.sync.transport.enums.Protocols;
import com.solroren.swe.sync.utils.Url;

public class SetupService extends Service {

    private static final Uri uri = Uri.parse("content://com.solroren.swe.installer.deviceData");

    @Override
    public void onCreate() {
        super.onCreate();
        // Promotes the service to the foreground with notification id 7 and the running-service
        // text. The summary notification is then posted under id 100.
        startForeground(7, CoreApplication.getApplication()
                .getServiceNotification(getString(R.string.label_notification_synchronization_service_is_running)));
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(100, CoreApplication.getApplication().getSummaryNotificationInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("SetupService", "   destroyed  ");
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        // The system calls this when the foreground time allowed for the service type runs out;
        // the service reacts by stopping itself.
        super.onTimeout(startId, fgsType);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String host = intent.getStringExtra("host");
        // Absent extras fall back to 0 or false, so a bare Intent clears every download and upload
        // flag.
        final int port = intent.getIntExtra("port", 0);
        final int conType = intent.getIntExtra("conType", 0);
        final boolean invoices = intent.getBooleanExtra("invoices", false);
        final boolean history = intent.getBooleanExtra("history", false);
        final boolean loadImages = intent.getBooleanExtra("loadImages", false);
        final boolean uploadImages = intent.getBooleanExtra("uploadImages", false);
        final String pin = intent.getStringExtra("pin");
        final String cdbName = intent.getStringExtra("cdbName");

        SyncSettingsUtils.setToDownloadHistory(history);
        SyncSettingsUtils.setToDownloadSalouts(invoices);
        SyncSettingsUtils.setToUploadImages(uploadImages);
        SyncSettingsUtils.setToDownloadImages(loadImages);
        // Like the provider, this always resets the ignore-certificate flag to false.
        SyncSettingsUtils.setIgnoreCertificate(false);

        // Logged at assert level (wtf) so the received setup values show up regardless of the log
        // filter.
        Log.wtf("SetupService", "host: " + host + ", port: " + port
                + ", conType: " + conType +", history: " + history
                + ", invoices: " + invoices + ", loadImages: " + loadImages);
        Log.wtf("SetupService", "cdbName: " + cdbName);

        if (Preferences.getObj().getPresetSyncAddr() == null) {
            try {
                // setup clients sync point
                LastSync ls = new LastSync();
                String a = Protocols.splitAddr(host)[0];
                if (conType < 2) {
                    a = "https://" + a + "/SyncServer/";
                }
                ls.addr = new Url(a);
                // A null or empty name is saved as "---" so the sync point always has a name.
                ls.name = TextUtils.isEmpty(cdbName) ? "---" : cdbName;
                SettingsDb.getLastSync().replace(ls);
                Log.d("SetupService", "Save config");
            } catch (Exception e) {
                // Errors are logged and swallowed so the quiet-sync step below still runs.
                Log.d("SetupService", e.toString());
                e.printStackTrace();
            }
        }
        // Arms a quiet sync only while no database is active, the pin is non-null (it may be
        // empty), and cdbName is non-empty.
        if (TextUtils.isEmpty(MainDbProvider.getActiveDbName()) && (pin != null) && !TextUtils.isEmpty(cdbName)) {
            SyncSettingsUtils.setQuiteSyncState(StateQuietSync.Need);
            SyncSettingsUtils.setPinCode(pin);
            Log.d("SetupService", "Set to do quite sync");
        }
        // Each start handles exactly one request. START_NOT_STICKY means the system does not
        // recreate the service if it is killed before finishing.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static void showErrorNotifications(Context context, String text) {
        // Posts a warning notification on channel "SimpleInstall" with text as both content and
        // ticker. FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        final Intent noIntent = new Intent();
        final PendingIntent pendingNoIntent = PendingIntent.getActivity(context, 0, noIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "SimpleInstall")
                .setSmallIcon(R.drawable.ic_warning_1)
                .setContentTitle(context.getString(com.solroren.sw.module.synchronization.R.string.label_sync_service_warning))
                .setContentText(text)
                .setTicker(text)
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentIntent(pendingNoIntent);
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1348 means a later call replaces an earlier warning instead of adding a
        // second one.
        notificationManager.notify(1348, builder.build());
    }

}
