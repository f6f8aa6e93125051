/*
 * Determines a trusted wall-clock time and stores it together with the elapsedRealtime reading at
 * the moment of saving, so that later callers can add the elapsed time since then. doWork() asks
 * GeofenceHelper for one location fix and then blocks on a monitor. The location callback runs on
 * a new thread: it finds the time zone at the fix, queries an NTP server when a validated network
 * exists, or else extrapolates from the last saved value, and then releases the wait. The timeout
 * callback or onStopped() can release it too. saveTime() sets the flag that chooses success over
 * retry or failure. The static helpers and BootReceiver read and reset the same SharedPreferences
 * file.
 */
package com.solroren.sw.corelib.service;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.logging.SyncLogHelper;
import com.solroren.sw.logback.Log;

import java.net.InetAddress;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import us.dustinj.timezonemap.TimeZoneMap;

public class TrueTimeWorker extends Worker {
    private final static String TAG = TrueTimeWorker.class.getSimpleName();

    /**
     * Set to true only by saveTime(), which runs on the callback thread; the worker thread reads
     * it after the wait to choose its Result.
     */
    private final AtomicBoolean mWorkerResult = new AtomicBoolean();
    private final Object mSynchronizedObject = new Object();
    private boolean mWaitReleased = false;
    /**
     * Starts as the helper returned by buildNull(), so onStopped() and clearResources() have an
     * object to call stopGPS() on even if doWork() never replaced it.
     */
    private GeofenceHelper mGeofenceHelper = GeofenceHelper.buildNull();
    private SharedPreferences mSharedPreferences;
    /**
     * Static and built on first use, so all worker instances in the process share it until it is
     * set back to null.
     */
    private static TimeZoneMap mTimeZoneMap;
    /**
     * Together these keys hold the saved time in milliseconds, the elapsedRealtime value at which
     * it was saved, and the zone id that was used.
     */
    public static String SHARED_PREF_FOR_TRUE_TIME = "shared_pref_true_time";
    public static String SHARED_PREF_KEY_LONG_REAL_TIME = "calculated_real_time";
    public static String SHARED_PREF_KEY_LAST_ELAPSED_REAL_TIME = "last_elapsed_real_time";
    public static String SHARED_PREF_KEY_TIME_ZONE = "time_zone_real_time";
    public static final String CODE_SERVICE_FOR_TRUE_TIME_SINGLE = "TRUE_TIME_SINGLE_WORKER.TAG";
    public static final String CODE_SERVICE_FOR_TRUE_TIME_TIMER_REPEAT = "TRUE_TIME_PERIODIC_WORKER.TAG";

    public static final String UNIQUE_NAME_FOR_TRUE_TIME_SINGLE = "UNIQUE_NAME_FOR_TRUE_TIME_SINGLE";
    public static final String UNIQUE_NAME_FOR_TRUE_TIME_TIMER_REPEAT = "UNIQUE_NAME_FOR_TRUE_TIME_TIMER_REPEAT";

    /**
     * Static, so it counts consecutive unsuccessful runs across instances within a process.
     * Starting from 0, the 1st to 9th failures return retry, and the 10th reaches 10, which is not
     * below the limit, so it returns failure.
     */
    private static int mBadTryCount = 0;
    private static final int MAX_BAD_TRY_COUNT = 10;

    /**
     * 2 * 60 * 1000 = 120000 ms, the time allowed for a location fix before the timeout callback
     * fires.
     */
    private static final int TIMEOUT_FOR_LOCATION_NETWORK_MANAGER = 2 * 60 * 1000;

    public static final String TIME_SERVER = "pool.ntp.org";
    /**
     * Socket timeout in milliseconds for the NTP request.
     */
    public static final int TIME_SERVER_TIMEOUT = 20000;

    public TrueTimeWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static TimeZoneMap getTimeZoneMap() {
        if (mTimeZoneMap == null) {
            mTimeZoneMap = TimeZoneMap.forEverywhere();
        }
        return mTimeZoneMap;
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "doWork start ");

        boolean isGpsProviderEnabled;
        boolean isNetworkProviderEnabled;
        // Providers are checked again because they may have changed since the work was enqueued;
        // if both are off, no fix is requested and the run returns success without saving
        // anything.
        LocationManager mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        isGpsProviderEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkProviderEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Log.d(TAG, "isGpsProviderEnabled " + isGpsProviderEnabled);
        Log.d(TAG, "isNetworkProviderEnabled " + isNetworkProviderEnabled);

        SyncLogHelper.addLog(TAG, "doWork", "start. isGpsProviderEnabled=" + isGpsProviderEnabled +
                ", isNetworkProviderEnabled=" + isNetworkProviderEnabled);

        Result result = Result.success();
        if (isGpsProviderEnabled || isNetworkProviderEnabled) {
            mGeofenceHelper = GeofenceHelper.builder()
                    .setLocationCallback((h, location) -> new Thread(() -> {
                        Log.d(TAG, "in LocationCallback ");
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        long timeFromLocation = location.getTime();
                        Log.d(TAG, "timeFromLocation = " + new Date(timeFromLocation));

                        SyncLogHelper.addLog(TAG, "doWork", "LocationCallback. timeFromLocation="
                                + new Date(timeFromLocation));

                        // Goes on only if there is an earlier save to extrapolate from or a
                        // network for NTP; otherwise it only releases the wait, and the run counts
                        // as unsuccessful.
                        if (timeWasSaved() || isInternetAvailable()) {
                            long timeZoneCorrection = 0;
                            String timeZoneId = null;

                            // If no zone covers the coordinates, the id stays null and the
                            // correction stays 0, so saveTime() keeps the stored zone and the
                            // extrapolation branch below is skipped.
                            if (getTimeZoneMap() != null && getTimeZoneMap().getOverlappingTimeZone(latitude, longitude) != null) {
                                timeZoneId = getTimeZoneMap().getOverlappingTimeZone(latitude, longitude).getZoneId();
                                // For example, with the device zone at offset 0 and the fix inside
                                // a zone at +3600000 ms at that instant, the correction is
                                // 3600000, so the saved value reads as the local time at the fix
                                // when it is shown in the device zone.
                                timeZoneCorrection = calculateTimeZoneCorrection(timeZoneId, timeFromLocation);
                            }

                            if (isInternetAvailable()) {
                                getTimeFromNTP(timeZoneId, timeZoneCorrection);
                            }

                            // Used when NTP saved nothing. Example: a saved time T stored at
                            // elapsed 1000000 and a current elapsed of 4600000 give T + 3600000,
                            // plus any offset change between the stored zone and the new one.
                            if (!mWorkerResult.get() && timeWasSaved() && !TextUtils.isEmpty(getTimeZone()) && !TextUtils.isEmpty(timeZoneId)) {
                                long savedTimeFromLastElapsedTime = getLastRealTime() + (SystemClock.elapsedRealtime() - getLastElapsedTime()) + calculateTimeZoneCorrectionFromLast(timeZoneId);
                                saveTime(savedTimeFromLastElapsedTime, timeZoneId);
                            }
                        }

                        // Releases the waiting worker thread whether or not a time was saved.
                        synchronized (mSynchronizedObject) {
                            mWaitReleased = true;
                            mSynchronizedObject.notify();
                        }

                        SyncLogHelper.addLog(TAG, "doWork", "LocationCallback end");
                    }).start())
                    .setTimeout(TIMEOUT_FOR_LOCATION_NETWORK_MANAGER)
                    .setTimeoutExpiredCallback(h -> {
                        Log.d(TAG, "in TimeoutExpiredCallback ");
                        SyncLogHelper.addLog(TAG, "doWork", "TimeoutExpiredCallback start");

                        mGeofenceHelper.stopGPS();

                        synchronized (mSynchronizedObject) {
                            mWaitReleased = true;
                            mSynchronizedObject.notify();
                        }

                        SyncLogHelper.addLog(TAG, "doWork", "TimeoutExpiredCallback end");
                    })
                    .useOneLocation(true)
                    .build();

            mGeofenceHelper.startGPS(CoreApplication.getContext());

            // Blocks until the location callback, the timeout callback or onStopped() notifies
            try {
                SyncLogHelper.addLog(TAG, "doWork", "before mSynchronizedObject.wait()");
                synchronized (mSynchronizedObject) {
                    // The flag is rechecked in a loop, so a notify that comes before wait() is not
                    // lost and a spurious wakeup does not end the wait.
                    while (!mWaitReleased) {
                        mSynchronizedObject.wait();
                    }
                }
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
                SyncLogHelper.addLog(TAG, "doWork", "wait() exception", e.getMessage());
                clearResources();
                return Result.retry();
            }

            if (mWorkerResult.get()) {
                mBadTryCount = 0;
                result = Result.success();
            } else {
                result = ++mBadTryCount < MAX_BAD_TRY_COUNT
                        ? Result.retry()
                        : Result.failure();
            }

            // The timeout path has already stopped GPS, and this covers the path through the
            // location callback.
            mGeofenceHelper.stopGPS();
            // The map is dropped only after a success, so a retry in the same process reuses it.
            if (mWorkerResult.get()) {
                mTimeZoneMap = null;
            }
        }

        Log.d(TAG, "doWork end, result " + result);
        SyncLogHelper.addLog(TAG, "doWork", "result=" + result);

        return result;
    }

    @Override
    public void onStopped() {
        synchronized (mSynchronizedObject) {
            Log.d(TAG, "onStopped");
            SyncLogHelper.addLog(TAG, "onStopped");
            mWaitReleased = true;
            mSynchronizedObject.notify();
        }

        clearResources();
    }

    private void clearResources() {
        mGeofenceHelper.stopGPS();
        mTimeZoneMap = null;
    }

    /**
     * Uses the receive timestamp from the server's reply and adds the zone correction before
     * saving. Any exception, such as a failed lookup or a timeout, is logged and swallowed, so
     * mWorkerResult stays as it was; the client is closed in every case.
     */
    private void getTimeFromNTP(String timeZoneId, long timeZoneCorrection) {
        SyncLogHelper.addLog(TAG, "getTimeFromNTP", "start");
        NTPUDPClient timeClient = new NTPUDPClient();
        timeClient.setDefaultTimeout(TIME_SERVER_TIMEOUT);
        try {
            InetAddress inetAddress = InetAddress.getByName(TIME_SERVER);
            TimeInfo timeInfo = timeClient.getTime(inetAddress);
            long timeFromServer = timeInfo.getMessage().getReceiveTimeStamp().getTime();

            long correctedTime = timeZoneCorrection + timeFromServer;
            Log.d(TAG, "Time from server " + new Date(timeFromServer));
            Log.d(TAG, "corrected Time " + new Date(correctedTime));

            SyncLogHelper.addLog(TAG, "getTimeFromNTP", "Time from server=" + new Date(timeFromServer)
                    + " corrected Time=" + new Date(correctedTime));

            saveTime(correctedTime, timeZoneId);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());

            SyncLogHelper.addLog(TAG, "getTimeFromNTP", "Exception", e.getMessage());
        } finally {
            timeClient.close();
        }
    }

    /**
     * Returns 0 when the fix zone equals the device zone. Otherwise both ICU offsets, which
     * include daylight saving, are taken at the fix time, and the result is fix-zone offset minus
     * device offset in milliseconds.
     */
    private long calculateTimeZoneCorrection(String timeZoneId, long timeFromLocation) {
        long timeZoneCorrection = 0;

        String deviceTimeZone = java.util.TimeZone.getDefault().getID();

        Log.d(TAG, "timeZoneId = " + timeZoneId);
        Log.d(TAG, "deviceTimeZone = " + deviceTimeZone);

        SyncLogHelper.addLog(TAG, "calculateTimeZoneCorrection", "timeZoneId=" + timeZoneId +
                " deviceTimeZone=" + deviceTimeZone);

        if (!timeZoneId.equals(deviceTimeZone)) {
            int deviceOffsetFromGTM = com.ibm.icu.util.TimeZone.getTimeZone(deviceTimeZone).getOffset(timeFromLocation);
            int realOffsetFromGTM = com.ibm.icu.util.TimeZone.getTimeZone(timeZoneId).getOffset(timeFromLocation);
            timeZoneCorrection = realOffsetFromGTM - deviceOffsetFromGTM;

            Log.d(TAG, "deviceOffset = " + deviceOffsetFromGTM + ", realOffset = " + realOffsetFromGTM);
        }

        return timeZoneCorrection;
    }

    /**
     * Compares against the stored zone. The old offset is taken at the stored time and the new one
     * at the current system time; for example, stored offset 0 and new offset 3600000 give
     * +3600000.
     */
    private long calculateTimeZoneCorrectionFromLast(String timeZoneId) {
        long timeZoneCorrection = 0;

        String oldTimeZone = getTimeZone();

        Log.d(TAG, "timeZoneId = " + timeZoneId);
        Log.d(TAG, "oldTimeZone = " + oldTimeZone);

        SyncLogHelper.addLog(TAG, "calculateTimeZoneCorrectionFromLast", "timeZoneId=" + timeZoneId +
                " oldTimeZone=" + oldTimeZone);

        if (!timeZoneId.equals(oldTimeZone)) {
            int oldOffsetFromGTM = com.ibm.icu.util.TimeZone.getTimeZone(oldTimeZone).getOffset(getLastRealTime());
            int newOffsetFromGTM = com.ibm.icu.util.TimeZone.getTimeZone(timeZoneId).getOffset(System.currentTimeMillis());
            timeZoneCorrection = newOffsetFromGTM - oldOffsetFromGTM;
        }

        return timeZoneCorrection;
    }

    private boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        return network != null && capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * Pairs the given time with the current elapsedRealtime so that later readers can extrapolate
     * from it. The zone is written only when it is non-null, so an earlier zone survives a null.
     * The write is asynchronous through apply(), and the run is marked successful.
     */
    private void saveTime(long timeFromServerOrSaved, String timeZoneId) {
        mSharedPreferences = getApplicationContext().getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (timeZoneId != null) {
            editor.putString(SHARED_PREF_KEY_TIME_ZONE, timeZoneId);
        }

        editor.putLong(SHARED_PREF_KEY_LONG_REAL_TIME, timeFromServerOrSaved);
        editor.putLong(SHARED_PREF_KEY_LAST_ELAPSED_REAL_TIME, SystemClock.elapsedRealtime());
        editor.apply();
        mWorkerResult.set(true);
    }

    private String getTimeZone() {
        mSharedPreferences = getApplicationContext().getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
        return mSharedPreferences.getString(SHARED_PREF_KEY_TIME_ZONE, "");
    }

    /**
     * Returns 0 when nothing is stored, and callers treat 0 as "no saved time".
     */
    private static long getLastRealTime() {
        SharedPreferences sharedPreferences = CoreApplication.getContext()
                .getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);

        return sharedPreferences
                .getLong(SHARED_PREF_KEY_LONG_REAL_TIME, 0);
    }

    private static long getLastElapsedTime() {
        SharedPreferences sharedPreferences = CoreApplication.getContext()
                .getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);

        return sharedPreferences
                .getLong(SHARED_PREF_KEY_LAST_ELAPSED_REAL_TIME, 0);
    }

    /**
     * AlarmManager.INTERVAL_HOUR is 3600000 ms. A negative difference means the stored elapsed
     * value is ahead of the current one. When nothing is stored the difference equals the uptime,
     * so the result is true only once the device has been up for more than an hour.
     */
    public static boolean needToDetermine() {
        long differ = SystemClock.elapsedRealtime() - getLastElapsedTime();
        return (differ > AlarmManager.INTERVAL_HOUR || differ < 0);
    }

    /**
     * Adds the elapsed time since the save to the saved time. It falls back to the device clock
     * when nothing is saved or the saved time is 0, as it is after BootReceiver has run.
     */
    public static Date getRealTimeForTimingsController() {
        if (TrueTimeWorker.timeWasSaved()) {
            long differ = SystemClock.elapsedRealtime() - getLastElapsedTime();
            long res = getLastRealTime();
            Date resDate = new Date();
            if (res != 0) {
                resDate = new Date(res + differ);

                Log.d(TAG, "current date time = " + resDate);

                SyncLogHelper.addLog(TAG, "getRealTimeForTimingsController", "current date time = " + resDate);
            }
            return resDate;
        }

        return new Date();
    }

    /**
     * Requires a non-zero stored elapsed value that is strictly below the current elapsedRealtime.
     */
    private static boolean timeWasSaved() {
        return getLastElapsedTime() != 0 && SystemClock.elapsedRealtime() > getLastElapsedTime();
    }

    /**
     * On boot, clears the zone and the saved time and stamps the current elapsedRealtime, because
     * the elapsed value from before the reboot no longer relates to the restarted counter.
     * needToDetermine() then stays false until an hour after this stamp, and the empty zone
     * disables extrapolation in doWork().
     */
    public static class BootReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: action " + action);

            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);

                // The -99 default only marks "absent" in this log line.
                Log.d(TAG, "onReceive: was LAST_ELAPSED_REAL_TIME " +
                        sharedPreferences.getLong(SHARED_PREF_KEY_LAST_ELAPSED_REAL_TIME, -99));

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(SHARED_PREF_KEY_TIME_ZONE, "");
                editor.putLong(SHARED_PREF_KEY_LONG_REAL_TIME, 0);
                editor.putLong(SHARED_PREF_KEY_LAST_ELAPSED_REAL_TIME, SystemClock.elapsedRealtime());
                editor.apply();
            }
        }
    }
}
