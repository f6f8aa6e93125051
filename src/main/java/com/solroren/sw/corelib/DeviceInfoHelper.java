/*
 * Gathers hardware and system facts about the device and passes them to DbMobileModuleUser in two
 * separate calls. updateDeviceInfo first starts GNSS tracking. It then collects the mostly fixed
 * facts in one pass: app version, OS release, maker and model, total RAM and flash in MB, CPU,
 * cameras, tablet flag and screen diagonal. It also saves the battery-optimization exemption to
 * Preferences, and the GNSS callback later writes the set of satellite constellations. The helper
 * that owns the location callbacks is kept in a static field so removeLocationUpdates can stop its
 * request. updateStatisticInfo records changing figures: free external storage, free RAM, battery
 * percent and root status.
 */
package com.solroren.sw.corelib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.corelib.utils.RootUtils;
import com.solroren.sw.corelib.utils.StorageHelper;
import com.solroren.sw.logback.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Pattern;

/*
    DeviceInfoHelper. Основное назначение - получение информации об устройстве.
    После получения информация сохраняется в БД MobileModuleUser
    Можно вызвать 1 раз при запуске, тогда будут обновляться основные данные
    [!] Для GPS данных нужно обязательно сначала запросить разрешение на доступ к GPS данным

*/

public class DeviceInfoHelper {

    private static final String TAG = DeviceInfoHelper.class.getSimpleName();
    /**
     * Each call builds a new helper and overwrites the static one, so removeLocationUpdates only
     * reaches the listener registered by the latest call.
     */
    public static void updateDeviceInfo(Activity activity)
    {
        try {
            mDeviceInfoHelper = new DeviceInfoHelper();
            // Runs first: without location permission this throws SecurityException, the catch
            // below takes it and no device info is saved. The constellation result arrives later,
            // on the main thread.
            mDeviceInfoHelper.getGnssInfo(activity);

            // versionName of this app's own package; the lookup declares NameNotFoundException,
            // the other exception caught below.
            String coreVersion =
                    "SWE version: " +
                            activity
                                    .getPackageManager()
                                    .getPackageInfo(activity.getPackageName(), 0)
                                    .versionName;
            String androidVersion = "Android " + Build.VERSION.RELEASE;
            String deviceInfo = Build.MANUFACTURER + " " + Build.MODEL;
            int ramSize = getRamSize(activity);
            int flashSize = getFlashSize();
            String cpuInfo = getCpuInfo();
            String cameraInfo = getCameraInfo(activity.getApplicationContext());
            boolean isTablet = isTablet();
            String displaySize = getDisplaySize(activity);
            updateBatteryOptimizationInfo(activity);

            // Written in one call; getCpuInfo and getCameraInfo catch their own read errors and
            // return whatever text they built.
            DbMobileModuleUser.setMerchDeviceInfo(coreVersion, androidVersion, deviceInfo, ramSize, flashSize, cpuInfo, cameraInfo, isTablet, displaySize);
        } catch (PackageManager.NameNotFoundException | SecurityException ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Does nothing when updateDeviceInfo has not run yet; any exception from the location manager
     * is swallowed.
     */
    public static void removeLocationUpdates() {
        try {
            if (mDeviceInfoHelper != null) {
                mDeviceInfoHelper.removeUpdates();
            }
        }catch (Exception ignore) {
        }
    }

    private static DeviceInfoHelper mDeviceInfoHelper = null;

    /**
     * Set in getGnssStatus and used by both callbacks and removeUpdates; null until tracking has
     * started.
     */
    private LocationManager mLocationManager;
    private GnssStatus.Callback mGnssStatusListener;
    private LocationListener mLocationListener;


    /**
     * Diagonal in inches from the full display's real pixel size and per-axis dpi. Example: 1080
     * by 2400 pixels at 400 dpi gives 2.7 and 6.0 inches, sqrt(7.29 + 36) = 6.58, returned as
     * "6.58"; Locale.US keeps the decimal separator a dot.
     */
    private static String getDisplaySize(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        float mWidthInches = (displayMetrics.heightPixels /  displayMetrics.ydpi);
        float mHeightInches = (displayMetrics.widthPixels /  displayMetrics.xdpi);

        return String.format(Locale.US, "%.2f", Math.sqrt( mWidthInches * mWidthInches + mHeightInches * mHeightInches));
    }

    private static void updateBatteryOptimizationInfo(Activity activity) {
        boolean isIgnoringBatteryOptimizations = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(activity.getPackageName());
        Preferences.getObj().B_IGNORING_BATTERY_OPTIMIZATION.set(isIgnoringBatteryOptimizations);
    }

    /**
     * Builds one comma-separated entry per camera id, for example "REAR 12 MP FLASH, FRONT 8 MP NO
     * FLASH"; any lens not facing front is reported as REAR. On CameraAccessException the text
     * built so far, possibly empty, is returned.
     */
    private static String getCameraInfo(Context context){
        CameraManager cameraManager =(CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String cameraInfo = "";
        try {
            for (String cameraID : cameraManager.getCameraIdList()) {
                CameraCharacteristics camChar = cameraManager.getCameraCharacteristics(cameraID);

                Rect rect = camChar.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                // Active sensor area divided by one million with integer division: 4000 x 3000
                // gives 12, while 3264 x 2448 = 7,990,272 gives 7, not 8.
                int megaPixels = (rect.height() * rect.width()) / 1000000;

                String isCamFront = (camChar.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT) ? "FRONT" : "REAR";
                String hasFlash = camChar.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) ? " FLASH" : " NO FLASH";
                cameraInfo += ((cameraInfo.length() > 0)? ", " : "") + isCamFront + " " + megaPixels + " MP" + hasFlash;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return cameraInfo;
    }


    private static String getCpuInfo() {
        String model = "UNKNOWN";
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {

            // Each line is split on colons and only the text between the first and second colon is
            // used as the value. The model comes from the Hardware key and the last such line
            // wins. It stays UNKNOWN when the line is absent or the file cannot be read.
            for (String line; (line = br.readLine()) != null; ) {
                String[] arr = line.split(":");
                if (arr.length > 1) {
                    String key = arr[0].trim().replace(" ", "_");
                    if (key.equals("model_name")) {
                        key = "cpu_model";
                    }
                    String value = arr[1].trim();
                    if (key.equals("Hardware")) {
                        model = value;
                    }
                }
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }


        int coreCount = Runtime.getRuntime().availableProcessors();

        try {
            //Get number of cores
            File dir = new File("/sys/devices/system/cpu/");
            // Counts entries named cpu0 to cpu9; the pattern matches one digit only, so cpu10 and
            // higher are not counted.
            File[] files = dir.listFiles(pathname -> Pattern.matches("cpu[0-9]", pathname.getName()));
            if (files != null) {
                coreCount = files.length;
            }
        } catch (Exception ignore) {
        }

        // cpuinfo_max_freq is in kHz, so "2016000" becomes 2016. A core whose file is missing or
        // unreadable copies the previous core's value, and core 0 falls back to 0. Missing files
        // for cores 0 and 2 of {-, 1800, -, 2400} give 0,1800,1800,2400, returned as for example
        // "UNKNOWN 4 Cores, Freq:0,1800,1800,2400".
        int[] freqs = new int[coreCount];
        for (int i = 0; i < coreCount; i++) {
            String cpuFreqPath = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
            String freqMax = null;
            try (BufferedReader br = new BufferedReader(new FileReader(cpuFreqPath))) {
                freqMax = br.readLine();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (freqMax != null) {
                freqs[i] = (Integer.parseInt(freqMax)/1000);
            } else {
                if (i > 0) {
                    freqs[i] = freqs[i - 1];
                } else {
                    freqs[i] = 0;
                }
            }
        }

        StringBuilder freqInfo = new StringBuilder(model + " " + coreCount + " Cores, Freq:");
        for (int i = 0; i < coreCount; i++) {
            if (i > 0) {
                freqInfo.append(',');
            }
            freqInfo.append(freqs[i]);
        }

        return freqInfo.toString();
    }

    /**
     * Total size of the data partition in MB: shifting right by 20 divides by 1,048,576, so
     * 64,000,000,000 bytes gives 61035.
     */
    private static int getFlashSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return (int) (stat.getTotalBytes() >> 20);
    }

    private static int getRamSize(Context context) {
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return (int) (memInfo.totalMem >> 20);
    }



    /**
     * Units differ between fields: free external storage comes from formatSize with no fixed unit,
     * free RAM is in MB and battery is a percent string.
     */
    public static void updateStatisticInfo(Context context) {
        DbMobileModuleUser.setStatisticInfo("Android " + Build.VERSION.RELEASE,
                Build.MANUFACTURER + " " + Build.MODEL,
                getAvailableExternalMemorySize(context),
                getAvailableRAMMemorySize(context),
                getBatteryLevel(context),
                RootUtils.isDeviceRooted());
    }


    /**
     * Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
     * keeping any receiver registered; API 33 and later use the overload with an export flag.
     * Example: level 45 of scale 100 gives "45"; the fraction is truncated, so 999 of 1000 gives
     * "99".
     */
    public static String getBatteryLevel(Context context) {
        Intent batteryIntent;
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            batteryIntent = context.registerReceiver(null, ifilter, Context.RECEIVER_EXPORTED);
        } else {
            batteryIntent = context.registerReceiver(null, ifilter);
        }
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        float batteryPct = (level / (float) scale) * 100;
        return String.valueOf((int)batteryPct);
    }

    public static String getAvailableMemorySize() {
        return getAvailableInternalMemorySize();
    }

    /**
     * Free space under the directory given by StorageHelper, read only when primary external
     * storage is mounted, otherwise "0"; the byte count passes through formatSize, so its unit
     * varies.
     */
    public static String getAvailableExternalMemorySize(Context context) {
        if (externalMemoryAvailable()) {
            File path = StorageHelper.getParentFile(context);
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return formatSize(availableBlocks * blockSize);
        } else {
            return "0";
        }
    }

    public static String getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();

        return formatSize(availableBlocks * blockSize);
    }

    public static String getAvailableRAMMemorySize(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mActivityManager.getMemoryInfo(mi);
        // Free RAM in MB by integer division: 1,610,612,736 bytes gives "1536".
        return Long.toString(mi.availMem / 1048576L);
    }

    private static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Divides by 1024 at most twice and adds no unit, so the result may be bytes, KB or MB: 500
     * stays "500", 2048 gives "2", 1,500,000 gives 1464 then "1", and 5,368,709,120 gives "5120".
     */
    private static String formatSize(long availableSize) {
        long size = availableSize;
        if (size >= 1024) {
            size /= 1024;
            if (size >= 1024) {
                size /= 1024;
            }
        }
        return Long.toString(size);
    }

    /**
     * Diagonal from window metrics, not the real display metrics used by getDisplaySize, compared
     * with 6.4 inches: a 6.58-inch diagonal counts as a tablet, 6.3 does not.
     */
    @SuppressLint("NewApi")
    public static boolean isTablet(WindowManager windowManager) {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        float mWidthInches = (dm.heightPixels / dm.ydpi);
        float mHeightInches = (dm.widthPixels / dm.xdpi);

        return Math.sqrt(mWidthInches * mWidthInches + mHeightInches * mHeightInches) >= 6.4;
    }

    /**
     * Reads the boolean resource config_has_600dp, so the answer follows whichever resource
     * variant the system picks for the current configuration; updateDeviceInfo uses this overload.
     */
    public static boolean isTablet() {
        return CoreApplication.getContext().getResources().getBoolean(R.bool.config_has_600dp);
    }

    public static boolean isLandscape() {
        return CoreApplication.getContext().getResources().getBoolean(R.bool.config_is_landscape);
    }

    //+ GPS
    public void removeUpdates() {
        // Stops only the location request from getGnssStatus; the GNSS status callback removes
        // itself on its first report.
        try {
            if (mDeviceInfoHelper.mLocationManager != null && mLocationListener != null) {
                mDeviceInfoHelper.mLocationManager.removeUpdates(mLocationListener);
            }
        }catch (Exception ignore) {
        }
    }

    private void getGnssInfo(final Context context) {
        getGnssStatus(context);
    }

    /**
     * The caller must already hold fine location permission: the lint check is suppressed here,
     * and without it the registration calls throw SecurityException back to updateDeviceInfo.
     */
    @SuppressLint("MissingPermission")
    private void getGnssStatus(final Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        mGnssStatusListener = new GnssStatus.Callback() {
            @Override
            public void onSatelliteStatusChanged (GnssStatus status) {
                // A set, so duplicate satellites collapse: ten GPS and four GLONASS satellites
                // give {GPS, GLONASS}; constellation types not listed in the switch are skipped.
                HashSet<String> constellations = new HashSet<>();
                for (int i = 0; i < status.getSatelliteCount(); i++) {
                    switch (status.getConstellationType(i)) {
                        case GnssStatus.CONSTELLATION_BEIDOU:
                            constellations.add("BEIDOU");
                            break;
                        case GnssStatus.CONSTELLATION_GALILEO:
                            constellations.add("GALILEO");
                            break;
                        case GnssStatus.CONSTELLATION_GLONASS:
                            constellations.add("GLONASS");
                            break;
                        case GnssStatus.CONSTELLATION_GPS:
                            constellations.add("GPS");
                            break;
                        case GnssStatus.CONSTELLATION_IRNSS:
                            constellations.add("IRNSS");
                            break;
                        case GnssStatus.CONSTELLATION_QZSS:
                            constellations.add("QZSS");
                            break;
                        case GnssStatus.CONSTELLATION_SBAS:
                            constellations.add("SBAS");
                            break;
                        case GnssStatus.CONSTELLATION_UNKNOWN:
                            constellations.add("UNKNOWN");
                            break;
                    }
                }
                // Unregisters after the first report, so constellations are written once per
                // updateDeviceInfo call.
                mLocationManager.unregisterGnssStatusCallback(mGnssStatusListener);

                DbMobileModuleUser.setGpsDeviceInfo(constellations);
            }
        };

        // Ignores the location itself and removes its own request on the first fix, so the GPS
        // request lasts until a fix arrives or removeLocationUpdates runs.
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged (Location location){
                mLocationManager.removeUpdates(mLocationListener);
            }

            @Override
            public void onProviderEnabled (String provider) {}
            @Override
            public void onProviderDisabled (String provider) {}
            @Override
            public void onStatusChanged (String provider,int status, Bundle extras) {}
        };
        mLocationManager.registerGnssStatusCallback(mGnssStatusListener, new Handler(Looper.getMainLooper()));
        // GPS provider, at least 30,000 ms between updates and no minimum distance.
        mLocationManager.requestLocationUpdates("gps", 30 * 1000L, 0, mLocationListener);

    }
    //- GPS

}
