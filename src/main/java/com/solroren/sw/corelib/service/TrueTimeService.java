/*
 * Finds a reference wall-clock time and stores it in SharedPreferences together with the
 * SystemClock.elapsedRealtime value at the moment of saving, so later readers can advance it by
 * the elapsed time. The job body runs on a worker thread, while location fixes and a two-minute
 * timeout are delivered on a HandlerThread looper. A network-provider fix, or a fix from another
 * provider when no zone is stored yet, queries a GeoNames lookup through Retrofit for the local
 * time and zone. Any other fix uses the fix's own timestamp, shifted into the stored zone. With no
 * enabled provider, or when the timeout finds no answer, the service tries the lookup with the
 * last saved location and otherwise extrapolates the last stored time or uses the device clock.
 */
package com.solroren.sw.corelib.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.retrofit.GeoNamesAPI.model.GeoNameModel;
import com.solroren.sw.corelib.retrofit.RetrofitProvider;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

import retrofit2.Response;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TrueTimeService extends JobService {
    private static final Logger LOG = Logger.getLogger(TrueTimeService.class);
    /**
     * The instance methods write to this preference file and the static readers at the bottom read
     * from it; the keys below name its entries.
     */
    public static String SHARED_PREF_FOR_TRUE_TIME = "shared_pref_true_time";
    public static String SHARED_PREF_KEY_REAL_TIME = "online_real_time";
    public static String SHARED_PREF_KEY_LAST_LOCATION = "last_location_real_time";
    public static String SHARED_PREF_KEY_TIME_ZONE = "time_zone_real_time";
    public static String SHARED_PREF_KEY_IS_SUCCEED_SERVICE = "true_time_is_succeed";
    public static String SHARED_PREF_KEY_LAST_ELAPSED_REAL_TIME = "last_elapsed_real_time";
    /**
     * Used both to format stored times and to parse them back, so every string written under the
     * real-time key must follow this exact layout.
     */
    public static String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final int CODE_SERVICE_FOR_TRUE_TIME_SINGLE = 6937;
    public static final int CODE_SERVICE_FOR_TRUE_TIME_TIMER_REPEAT = 6936;
    /**
     * This looper runs the timeout, the location callbacks and every lookup those callbacks start;
     * onDestroy quits it.
     */
    private Looper mLooperTimer;

    /**
     * Wait for a usable fix, in milliseconds (two minutes), before the timeout falls back.
     */
    private static final int TIMEOUT_FOR_LOCATION_NETWORK_MANAGER = 120000;
    /**
     * Passed to requestLocationUpdates as the minimum interval between updates, not used as a
     * timeout.
     */
    private static final int TIMEOUT_FOR_LOCATION_GPS_MANAGER = 130000;
    /**
     * Set to true once a network fix has produced a stored time; the timeout and the non-network
     * branch check it so they do not override that result.
     */
    private boolean mIsNetworkCorrectAnswer;
    private boolean mIsGpsCorrectAnswer;
    /**
     * Minimum distance in metres between updates, passed to requestLocationUpdates.
     */
    private static final int MIN_DISTANCE_FOR_UPDATE = 10;
    /**
     * Every preference helper reassigns this field before using it, so it holds no state between
     * calls.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Set once updates have been requested, and nothing in this class clears it, so any later
     * start of the same instance goes straight to jobFinished.
     */
    private boolean isSecondRun;
    private LocationManager mLocationManager;
    /**
     * Null means the success path has already run; the timeout and the listener both check this
     * field so they do not act a second time.
     */
    private LocationListener mLocationListener;
    public TrueTimeService() {
        // Starts a background looper for the service. The timeout handler and the location
        // callbacks run on that looper, not on the worker thread below.
        HandlerThread handlerThread = new HandlerThread("TrueTimeService");
        handlerThread.start();
        mLooperTimer = handlerThread.getLooper();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // When updates are requested, jobFinished is called once a time is stored or the timeout
        // fires. Otherwise it is called at the end of this thread.
        new Thread(() -> {
            LOG.info("TrueTimeService Service Start");
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Provider states are captured once, at start; the network branch of the listener
            // relies on this captured flag rather than re-checking the provider.
            final boolean mIsGpsProviderEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            final boolean mIsNetworkProviderEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Bound to mLooperTimer so the timeout runs serially with the location callbacks,
            // never at the same time as one.
            final Handler handlerForGetLocation = new Handler(mLooperTimer);
            // After two minutes, if the listener is still set and neither flag is true, the
            // timeout falls back to calcTimeWithoutLocaleListener, then stops updates and finishes
            // the job.
            handlerForGetLocation.postDelayed(() -> {
                if (mLocationListener != null) {
                    if (!mIsGpsCorrectAnswer && !mIsNetworkCorrectAnswer)
                        calcTimeWithoutLocaleListener();
                    mLocationManager.removeUpdates(mLocationListener);
                    jobFinished(params, false);
                }
            }, TIMEOUT_FOR_LOCATION_NETWORK_MANAGER);
            mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Network fixes are acted on only if the network provider was enabled at start
                    // and a network is active; the coordinates are saved before the lookup so a
                    // later fallback can reuse them.
                    if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                        if (mIsNetworkProviderEnabled) {
                            if (isInternetAvailable()) {
                                double latitude = location.getLatitude();
                                double longitude = location.getLongitude();
                                saveLocation(latitude, longitude);
                                // A fix that was already queued when the success path cleared the
                                // listener is ignored here.
                                if (mLocationListener != null) {
                                    mIsNetworkCorrectAnswer = getRealTimeFromInternet(latitude, longitude, true);
                                    if (mIsNetworkCorrectAnswer) {
                                        LOG.info("Successfully from Internet");
                                        stopUpdatesAndFinish(handlerForGetLocation, params);
                                    }
                                }
                            }
                        }
                    } else if (!mIsNetworkCorrectAnswer) {
                        saveLocation(location.getLatitude(), location.getLongitude());
                        String deviceTimeZone = TimeZone.getDefault().getID();
                        // The stored zone comes from an earlier lookup; once one exists, the fix
                        // timestamp is used directly and no network call is needed.
                        if ((!getTimeZone().isEmpty()) && mLocationListener != null) {
                            if (!deviceTimeZone.equals(getTimeZone())) {
                                // Both offsets are taken at the same instant, so daylight-saving
                                // time in either zone is accounted for.
                                long currentTime = System.currentTimeMillis();
                                TimeZone timeZoneSystem = TimeZone.getTimeZone(deviceTimeZone);
                                int systemDeviceOffset = timeZoneSystem.getOffset(currentTime);
                                TimeZone timeZoneOnlineTrueTime = TimeZone.getTimeZone(getTimeZone());
                                int OnlineTrueTimeOffset = timeZoneOnlineTrueTime.getOffset(currentTime);
                                // Integer division keeps whole minutes. A device at UTC+2 and a
                                // stored zone at UTC+5:30 give (19800000 - 7200000) / 60000 = 210.
                                int differenceTimeInMinutes = (OnlineTrueTimeOffset - systemDeviceOffset) / (1000 * 60);
                                // location.getTime is in UTC milliseconds, and the Calendar and
                                // the formatter use the device zone, so adding the offset
                                // difference makes the formatted string read as wall time in the
                                // stored zone.
                                Date realDate = new Date(location.getTime());
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(realDate);
                                calendar.add(Calendar.MINUTE, differenceTimeInMinutes);
                                realDate = calendar.getTime();
                                saveTime(getSystemClockTimeInCorrectPattern(realDate), true);
                            } else {
                                // The device zone already matches the stored zone, so the fix time
                                // is formatted without any shift.
                                Date realDate = new Date(location.getTime());
                                saveTime(getSystemClockTimeInCorrectPattern(realDate), true);
                            }
                            mIsGpsCorrectAnswer = true;
                            LOG.info("Successfully from GPS");
                            stopUpdatesAndFinish(handlerForGetLocation, params);
                        } else if (isInternetAvailable() && mLocationListener != null) {
                            mIsGpsCorrectAnswer = getRealTimeFromInternet(location.getLatitude(), location.getLongitude(), true);
                            if (mIsGpsCorrectAnswer) {
                                stopUpdatesAndFinish(handlerForGetLocation, params);
                            }
                        }
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };
            // On the first run with any provider enabled, updates are requested from both
            // providers on mLooperTimer and the thread returns without calling jobFinished; the
            // success path or the timeout ends the job instead.
            if (!isSecondRun && (mIsGpsProviderEnabled || mIsNetworkProviderEnabled)) {
                isSecondRun = true;
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, TIMEOUT_FOR_LOCATION_GPS_MANAGER, MIN_DISTANCE_FOR_UPDATE, mLocationListener, mLooperTimer);
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, TIMEOUT_FOR_LOCATION_GPS_MANAGER, MIN_DISTANCE_FOR_UPDATE, mLocationListener, mLooperTimer);
                LOG.info("At least one provider is available");
                return;
            } else if (!isSecondRun) {
                calcTimeWithoutLocaleListener();
                mLocationManager.removeUpdates(mLocationListener);
                LOG.info("Any provider not available");
            }
            // Reached on the no-provider path and on every later run of the same instance.
            jobFinished(params, false);
        }).start();
        // Returning true tells the system that the work continues on another thread and will end
        // with jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule the job when it is stopped early.
        return true;
    }

    /**
     * Success path: cancels the pending timeout, stops location updates, clears the listener and
     * finishes the job. Called from the listener on mLooperTimer, the looper the timeout also runs
     * on, so the timeout cannot fire between these steps.
     */
    private void stopUpdatesAndFinish(Handler timeoutHandler, JobParameters params) {
        timeoutHandler.removeCallbacksAndMessages(null);
        mLocationManager.removeUpdates(mLocationListener);
        mLocationListener = null;
        jobFinished(params, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        // quitSafely still delivers messages that are already due but drops delayed ones, so a
        // pending timeout never runs after this point.
        mLooperTimer.quitSafely();
    }

    /**
     * Makes a synchronous call on the calling thread and returns true only when the response body
     * carries a non-empty time. ":00" is appended as the seconds field so the value fits
     * DATE_FORMAT_PATTERN. The zone is saved only when it is non-empty; otherwise the previously
     * stored zone is kept. isSuccessful is saved as is: true when called from a live fix, false
     * from the saved-location fallback.
     */
    private boolean getRealTimeFromInternet(double latitude, double longitude, boolean isSuccessful) {
        Response<GeoNameModel> geoNameModelCall = RetrofitProvider.GeoNameAPI.getGeoNameModel(latitude, longitude);
        if (geoNameModelCall != null && geoNameModelCall.isSuccessful() && geoNameModelCall.body() != null) {
            GeoNameModel geoNameModel = geoNameModelCall.body();
            if (geoNameModel != null && geoNameModel.getTime() != null && !geoNameModel.getTime().isEmpty()) {
                saveTime(geoNameModel.getTime().concat(":00"), isSuccessful);
                if (geoNameModel.getTimezoneId() != null && !geoNameModel.getTimezoneId().isEmpty())
                    saveTimeZone(geoNameModel.getTimezoneId());
                return true;
            }
        }
        return false;
    }

    /**
     * The lookup with the saved location is tried only when a network is active and a location has
     * been saved; if either is missing, or the lookup fails, the stored time is extrapolated
     * instead.
     */
    private void calcTimeWithoutLocaleListener() {
        boolean isGetRealTime = false;
        if (isInternetAvailable()) {
            if (!getLastLocation().isEmpty()) {
                // saveLocation joins the two values with File.pathSeparatorChar, so splitting on
                // that separator yields the latitude first and the longitude second.
                String location[] = getLastLocation().split(File.pathSeparator);
                isGetRealTime = getRealTimeFromInternet(Double.valueOf(location[0]), Double.valueOf(location[1]), false);
            }
        }
        if (!isGetRealTime)
            calculateTimeBaseOnPreviousTimeOrSystemClock();
    }

    private boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        // Any non-null active network info counts as available; the connection state itself is not
        // checked.
        return activeNetwork != null;
    }

    private void saveLocation(double latitude, double longitude) {
        mSharedPreferences = getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
        String location = String.valueOf(latitude) + File.pathSeparatorChar + String.valueOf(longitude);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(SHARED_PREF_KEY_LAST_LOCATION, location);
        editor.apply();
    }

    private String getLastLocation() {
        mSharedPreferences = getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
        return mSharedPreferences.getString(SHARED_PREF_KEY_LAST_LOCATION, "");
    }

    /**
     * Pairs the time string with the elapsedRealtime value at the moment of saving; the readers
     * add the seconds elapsed since then. apply writes asynchronously.
     */
    private void saveTime(String realTime, boolean isSuccessful) {
        mSharedPreferences = getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(SHARED_PREF_KEY_REAL_TIME, realTime);
        // elapsedRealtime restarts at boot, so after a reboot the current value can be lower than
        // the stored one, and both readers then fall back to the device clock.
        editor.putLong(SHARED_PREF_KEY_LAST_ELAPSED_REAL_TIME, SystemClock.elapsedRealtime());
        editor.putBoolean(SHARED_PREF_KEY_IS_SUCCEED_SERVICE, isSuccessful);
        editor.apply();
    }

    private void saveTimeZone(String timeZoneId) {
        mSharedPreferences = getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(SHARED_PREF_KEY_TIME_ZONE, timeZoneId);
        editor.apply();
    }

    private String getTimeZone() {
        mSharedPreferences = getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
        return mSharedPreferences.getString(SHARED_PREF_KEY_TIME_ZONE, "");
    }

    private String getLastRealTime() {
        mSharedPreferences = getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
        return mSharedPreferences.getString(SHARED_PREF_KEY_REAL_TIME, "");
    }

    private long getLastElapsedTime() {
        mSharedPreferences = getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
        return mSharedPreferences.getLong(SHARED_PREF_KEY_LAST_ELAPSED_REAL_TIME, 0);
    }

    /**
     * Formats in the device's default zone.
     */
    private String getSystemClockTimeInCorrectPattern(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
        return dateFormat.format(date);
    }


    /**
     * Saves the last stored time advanced by the time elapsed since it was saved, marked
     * unsuccessful. Example: stored 10:00:00 with elapsed 5000000 ms, and the current elapsed time
     * is 5090500 ms; 90500 / 1000 = 90 s, so 10:01:30 is saved. When nothing has been stored (0),
     * or after a reboot, the device clock is saved instead.
     */
    private void calculateTimeBaseOnPreviousTimeOrSystemClock() {
        if (getLastElapsedTime() != 0 && (SystemClock.elapsedRealtime() > getLastElapsedTime())) {
            // Integer division drops the leftover milliseconds, so the result is rounded down to
            // whole seconds.
            int differenceTimeInSeconds = (int) ((SystemClock.elapsedRealtime() - getLastElapsedTime()) / 1000);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
            Date date = null;
            try {
                date = simpleDateFormat.parse(getLastRealTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.SECOND, differenceTimeInSeconds);
            saveTime(getSystemClockTimeInCorrectPattern(calendar.getTime()), false);
        } else {
            saveTime(getSystemClockTimeInCorrectPattern(new Date()), false);
        }
    }

    /**
     * Static readers go through the application context, so callers outside a running service can
     * read the shared values.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static String getLastRealTimeForTimingController() {
        SharedPreferences sharedPreferences = CoreApplication.getContext().getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SHARED_PREF_KEY_REAL_TIME, "");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static long getLastElapsedTimeForTimingController() {
        SharedPreferences sharedPreferences = CoreApplication.getContext().getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(SHARED_PREF_KEY_LAST_ELAPSED_REAL_TIME, 0);
    }

    /**
     * True only when the latest stored time came from a live fix, not from a fallback.
     */
    public static boolean isSuccessfulTrueService() {
        SharedPreferences sharedPreferences = CoreApplication.getContext().getSharedPreferences(SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(SHARED_PREF_KEY_IS_SUCCEED_SERVICE, false);
    }

    /**
     * Applies the same extrapolation as calculateTimeBaseOnPreviousTimeOrSystemClock but saves
     * nothing. It returns the device clock when no time has been stored or the device has rebooted
     * since.
     */
    public static Date getRealTimeForTimingsController() {
        Date date;
        if (getLastElapsedTimeForTimingController() != 0 && (SystemClock.elapsedRealtime() > getLastElapsedTimeForTimingController())) {
            int differenceTimeInSeconds = (int) ((SystemClock.elapsedRealtime() - getLastElapsedTimeForTimingController()) / 1000);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
            Date middleDate = null;
            try {
                middleDate = simpleDateFormat.parse(getLastRealTimeForTimingController());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(middleDate);
            calendar.add(Calendar.SECOND, differenceTimeInSeconds);
            date = calendar.getTime();
        } else {
            date = new Date();
        }
        return date;
    }
}
