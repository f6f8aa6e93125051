/*
 * Runs as a foreground Android service and keeps one static reference to the running instance, so
 * other code reaches it through getInstance, apply or run instead of binding, since onBind returns
 * null. Creation and each start command post the foreground notification and a summary
 * notification, and creation also logs a warning when the GPS provider is off. It holds a geofence
 * helper and three listener collections that callers fill through the register and unregister
 * methods. onDestroy clears the static reference first, then stops GPS on the helper and calls
 * GeofenceHelper.stopAll.
 */
package com.solroren.sw.corelib.gps;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.function.Function1;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.utils.ThreadUtils;
import com.solroren.sw.logback.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoordinatesService extends Service{
    public static final int FAKE_LATITUDE = 85;
    public static final int FAKE_LONGITUDE = -15;

    private static final String TAG = CoordinatesService.class.getSimpleName();

    /**
     * Tri-state flag: null means nothing has been set, or the timed reset in
     * setMockLocationEnabled has run.
     */
    private Boolean mIsMockLocationEnabled = null;

    /**
     * Starts as GeofenceHelper.buildNull() so that onDestroy and stopGPS have an object to call
     * even when no real helper was ever assigned; outside code replaces it through the public
     * field.
     */
    public GeofenceHelper mGeofenceHelper = GeofenceHelper.buildNull();
    public final Map<String, OnTimeoutEndListener> mOnTimeoutEndListeners = new HashMap<>();
    public final List<GeofenceHelper.MockLocationCallback> mOnMockLocationListeners = new ArrayList<>();
    public final List<GeofenceHelper.LocationCallbackHelper> mOnLocationListeners = new ArrayList<>();

    /**
     * Set in onCreate and cleared in onDestroy; all static accessors read it to decide whether the
     * service is running.
     */
    private static CoordinatesService instance;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG,"Initialize Location service (onCreate)");

        // Called before the instance is published, so the service is in the foreground before
        // other code can reach it.
        startForeground();

        instance = this;

        mOnTimeoutEndListeners.clear();

        LocationManager locM = (LocationManager)CoreApplication.getContext().getSystemService(LOCATION_SERVICE);
        // Only a log warning; a disabled GPS provider does not stop the service from starting.
        if (null !=  locM && !locM.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.w(TAG, "GPS provider was disabled");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Posted again on every start command so the foreground notification is present after each
        // start, including a restart by the system.
        startForeground();
        // START_STICKY asks the system to recreate the service after it kills it.
        return START_STICKY;
    }

    private void startForeground() {
        String msg = getString(R.string.label_notification_coordinates_service_is_running);
        startForeground(2, CoreApplication.getApplication().getServiceNotification(msg));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(100, CoreApplication.getApplication().getSummaryNotificationInstance());
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Stops the service when its task is swiped away, which leads to onDestroy.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Cleared before the helpers are stopped, so calls to apply or run made during shutdown
        // take the logging path instead of reaching this instance.
        instance = null;
        mGeofenceHelper.stopGPS();
        GeofenceHelper.stopAll();
        super.onDestroy();
    }

    /**
     * The running service, or null when it is not running.
     */
    public static CoordinatesService getInstance() {
        return instance;
    }

    /**
     * Runs the action only while the service exists; otherwise it logs an error with the current
     * stack trace and does nothing.
     */
    public static void apply(Action1<CoordinatesService> action) {
        if (instance != null)
            action.run(instance);
        else
            Log.e(TAG, "CoordinatesService == null \n" + Arrays.toString(Thread.currentThread().getStackTrace()));
    }

    public static <R> R run(Function1<CoordinatesService , R> function, R def) {
        if (instance == null)
            Log.e(TAG, "CoordinatesService == null \n" + Arrays.toString(Thread.currentThread().getStackTrace()));

        // Returns def when the service is absent or when def is itself a CoordinatesService, and
        // otherwise returns the function's result; for example run(s -> s.isMockLocationEnabled(),
        // Boolean.FALSE) gives FALSE while the service is stopped.
        return instance == null || (def instanceof CoordinatesService) ? def : function.run(instance);
    }

    public static Thread performOnBackgroundThread(final Runnable runnable) {
        // Starts a plain new thread and returns it already running.
        final Thread t = new Thread(runnable);
        t.start();
        return t;
    }

    public void setMockLocationEnabled(Boolean mockLocationEnabled) {
        mIsMockLocationEnabled = mockLocationEnabled;
        // Passes ThreadUtils.sleep a 3000 ms delay and a reset of the flag to null, so a stored
        // value is not kept indefinitely.
        ThreadUtils.sleep(3000L, () -> mIsMockLocationEnabled = null);
    }

    public Boolean isMockLocationEnabled() {
        return mIsMockLocationEnabled;
    }

    public void registerLocationCallback(GeofenceHelper.LocationCallbackHelper callback) {
        mOnLocationListeners.add(callback);
    }

    public void unregisterLocationCallback(GeofenceHelper.LocationCallbackHelper callback) {
        mOnLocationListeners.remove(callback);
    }

    public void registerMockLocationCallback(GeofenceHelper.MockLocationCallback callback) {
        mOnMockLocationListeners.add(callback);
    }

    public void unregisterMockLocationCallback(GeofenceHelper.MockLocationCallback callback) {
        mOnMockLocationListeners.remove(callback);
    }

    public static void stopGPS() {
        // Goes through apply, so while the service is stopped this only logs an error.
        apply(s -> s.mGeofenceHelper.stopGPS());
    }

    /**
     * Fired by CoordinatesUtils.Click when the user presses the negative button of the
     * location-disabled notification.
     */
    public interface OnGpsOnRefuseCallback{
        void onGpsOnRefuse();
    }

    /**
     * Value type of mOnTimeoutEndListeners, whose map is cleared in onCreate.
     */
    public interface OnTimeoutEndListener {
        void onTimeoutEnd();
    }
}
