/*
 * Supplies the sync layer with the device name, model, OS version and current connection type. The
 * name is the user name of the active settings database, or "ANDROID" when none is active. Model
 * and OS come from DeviceSpecs, which is loaded once in the constructor. The connection type comes
 * from NetworkCapabilities on Android Q and later, and from NetworkInfo on older versions.
 */
package com.solroren.sw.module.synchronization.queue_sync.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.swe.sync.ie.interfaces.DeviceInfo;
import com.solroren.swe.sync.utils.DeviceSpecs;

public class MyDeviceInfo implements DeviceInfo {
    private static final String DEFAULT_DEVICE_NAME = "ANDROID";

    /**
     * NO_NETWORK and OTHER share the value 3, so a caller cannot tell them apart. USB keeps the
     * default 0 and getConnectionType never returns it.
     */
    public static int CONNECTIVITY_TYPE_NO_NETWORK = 3;
    public static int CONNECTIVITY_TYPE_WIFI = 1;
    public static int CONNECTIVITY_TYPE_MOBILE = 2;
    public static int CONNECTIVITY_TYPE_OTHER = 3;
    public static int CONNECTIVITY_TYPE_USB;

    private DeviceSpecs mDeviceSpecs;
    Context mContext;

    public MyDeviceInfo(Context context) {
        mDeviceSpecs = DeviceSpecs.get(context);
        mContext = context;
    }

    @Override
    public String deviceName() {
        String s = getDbDeviceName();
        return s == null ? DEFAULT_DEVICE_NAME : s;
    }

    @Override
    public String deviceModel() {
        return mDeviceSpecs.hardware;
    }

    @Override
    public String clientOsVersion() {
        return mDeviceSpecs.os;
    }

    /**
     * Returns null when no settings database is active.
     */
    private String getDbDeviceName() {
        DbDescr dbDescr = SettingsDb.getDbList().getActive();
        return dbDescr == null ? null : dbDescr.userName;
    }

    @Override
    public int getConnectionType() {
        ConnectivityManager connM = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Network network = connM.getActiveNetwork();
            NetworkCapabilities capabilities = connM.getNetworkCapabilities(network);
            if (capabilities == null) return CONNECTIVITY_TYPE_NO_NETWORK;

            // Wi-Fi is checked first, so a network with both Wi-Fi and cellular transports reports
            // WIFI.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                return CONNECTIVITY_TYPE_WIFI;

            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                return CONNECTIVITY_TYPE_MOBILE;

            return CONNECTIVITY_TYPE_OTHER;
        } else {
            // Path for versions before Q, based on the legacy network type of the active network.
            NetworkInfo networkInfo = connM.getActiveNetworkInfo();
            if (networkInfo == null) return CONNECTIVITY_TYPE_NO_NETWORK;
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return CONNECTIVITY_TYPE_WIFI;
            } else {
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    return CONNECTIVITY_TYPE_MOBILE;
                else
                    return CONNECTIVITY_TYPE_OTHER;
            }
        }
    }
}
