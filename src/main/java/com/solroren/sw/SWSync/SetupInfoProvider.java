/*
 * Handles a single provider call, "setSyncInfo", which carries sync options in a Bundle and stores
 * them through SyncSettingsUtils. If no preset sync address exists, it also saves a sync point
 * (address and name) through SettingsDb. When no database is active and a pin and database name
 * are supplied, it flags a quiet sync as needed and stores the pin. The caller receives a Bundle
 * with SETUP_OK set to true; any other method name, or a null bundle, returns null and changes
 * nothing.
 */
package com.solroren.sw.SWSync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.lastSync.LastSync;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.synchronization.StateQuietSync;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.swe.sync.transport.enums.Protocols;
import com.solroren.swe.sync.utils.Url;

public class SetupInfoProvider extends ContentProvider {

    private final static String TAG = "SetupInfoProvider";

    @Override
    public Bundle call(String method, String arg, Bundle bundle) {
        if (method.equals("setSyncInfo") && bundle != null) {
            final String host = bundle.getString("host");
            // Missing ints read as 0, so a request without conType takes the https branch below.
            final int port = bundle.getInt("port", 0);
            final int conType = bundle.getInt("conType", 0);
            final boolean invoices = bundle.getBoolean("invoices", false);
            final boolean history = bundle.getBoolean("history", false);
            final boolean loadImages = bundle.getBoolean("loadImages", false);
            final boolean uploadImages = bundle.getBoolean("uploadImages", false);
            final String pin = bundle.getString("pin");
            final String cdbName = bundle.getString("cdbName");

            SyncSettingsUtils.setToDownloadHistory(history);
            SyncSettingsUtils.setToDownloadSalouts(invoices);
            SyncSettingsUtils.setToUploadImages(uploadImages);
            SyncSettingsUtils.setToDownloadImages(loadImages);
            // Each request resets the ignore-certificate flag to false, whatever the bundle holds.
            SyncSettingsUtils.setIgnoreCertificate(false);

            // A preset sync address takes priority: when one is set, host and cdbName are not
            // written as a sync point.
            if (Preferences.getObj().getPresetSyncAddr() == null) {
                try {
                    // setup clients sync point
                    LastSync ls = new LastSync();
                    // Only the first element returned by Protocols.splitAddr is kept; port is
                    // never put into the address and is only logged.
                    String a = Protocols.splitAddr(host)[0];
                    if(conType <2) {
                        a = "https://" + a + "/SyncServer/";
                    }
                    ls.addr = new Url(a);
                    // A null or empty database name is stored as "---".
                    ls.name = TextUtils.isEmpty(cdbName) ? "---" : cdbName;
                    SettingsDb.getLastSync().replace(ls);
                    Log.d(TAG, "Sync point setup done: host = [" + a + "], port = [" + port
                            + "], conType = [" + conType + "], invoices = [" + invoices
                            + "],history = [" + history + "], loadImages = ["
                            + loadImages + "], uploadImages = [" + uploadImages + "]");
                } catch (Exception e) {
                    // Any failure here, such as a null host or an address Url rejects, is logged
                    // and swallowed; the quiet-sync step still runs.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
            // getActiveDbName being null or empty means no database is open. pin only has to be
            // non-null, so an empty pin passes, while cdbName must be non-empty.
            if (TextUtils.isEmpty(MainDbProvider.getActiveDbName()) && (pin != null) && !TextUtils.isEmpty(cdbName)) {
                SyncSettingsUtils.setQuiteSyncState(StateQuietSync.Need);
                SyncSettingsUtils.setPinCode(pin);
                Log.d(TAG, "Setup autosync: cdbName = [" + cdbName + "]");
            }
            Bundle result = new Bundle();
            // SETUP_OK is true even if saving the sync point threw above.
            result.putBoolean("SETUP_OK", true);
            return result;
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public boolean onCreate() {
        // Nothing to prepare; all work happens inside call.
        return true;
    }
}
