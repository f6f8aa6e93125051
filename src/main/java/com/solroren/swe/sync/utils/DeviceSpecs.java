/*
 * Gathers a process-wide snapshot of device identifiers: Android ID, IMEI when phone-state
 * permission is granted, Wi-Fi MAC, hardware string and OS string. The snapshot is built on the
 * first call to get and reused afterwards. Building it can briefly switch Wi-Fi on to read the
 * MAC, blocking the calling thread for up to about ten seconds.
 */
package com.solroren.swe.sync.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.solroren.swe.sync.net.R;

public class DeviceSpecs {
    private static DeviceSpecs instance = null;
    /**
     * Read once at class load, and true only when the system property equals exactly "true".
     */
    public static final boolean INSIDE_EMULATOR = System.getProperty("com.solroren.sw.insideEmulator", "false").equals("true");

    public String androidId;
    public String imei;
    public String wifiMac;
    public String hardware;
    public String os;

    private DeviceSpecs(Context context) {
        androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The placeholder stays when the permission is denied or the lookup throws. Otherwise it
        // is replaced by whatever getDeviceId returns.
        imei = "No permission";
        if (checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        wifiMac = getWifiMac(context);
        hardware = getHardware();
        os = getOs();
    }

    /**
     * Synchronized lazy creation: only the Context passed on the first call is used, and later
     * contexts are ignored.
     */
    public static synchronized DeviceSpecs get(Context context) {
        if (instance == null)
            instance = new DeviceSpecs(context);
        return instance;
    }

    public static String getOs() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getHardware() {
        // Produces the form "manufacturer,brand;model;arch".
        return Build.MANUFACTURER + "," + Build.BRAND + ";" + Build.MODEL + ";" + System.getProperty("os.arch");
    }

    @SuppressWarnings("ResourceType")
    private static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /**
     * If no MAC is reported and Wi-Fi is off, it turns Wi-Fi on, waits up to 10 seconds for the
     * enabled state, and reads again before turning Wi-Fi back off. A null MAC becomes "---",
     * while an empty string is returned unchanged.
     */
    private String getWifiMac(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAddress = wm.getConnectionInfo().getMacAddress();
        if ((macAddress == null || macAddress.length() == 0) && !wm.isWifiEnabled()) {
            wm.setWifiEnabled(true);
            waitForWiFiState(wm, WifiManager.WIFI_STATE_ENABLED, 10);
            macAddress = wm.getConnectionInfo().getMacAddress();
            wm.setWifiEnabled(false);
        }
        if (macAddress == null)
            macAddress = "---";
        return macAddress;
    }

    /**
     * Polls once per second, at most seconds times, then reports whether the state was reached. An
     * interrupt returns false at once.
     */
    private boolean waitForWiFiState(WifiManager wm, int state, int seconds) {
        boolean result = false;
        int timeOuted = 0;
        while (timeOuted < seconds && wm.getWifiState() != state) {
            try {
                Thread.sleep(1000);
                timeOuted++;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (wm.getWifiState() == state)
            result = true;
        return result;
    }

    /**
     * The integer is resolved against the given context's current resource configuration.
     */
    public static int getDeviceResolutionId(Context context) {
        return context.getResources().getInteger(R.integer.resolution_id);
    }
}
