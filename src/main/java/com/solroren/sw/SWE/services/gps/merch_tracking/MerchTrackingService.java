/*
 * Runs a foreground service that, while location is enabled, repeatedly writes an interval start
 * and then one location fix to the track database. A chain of unique WorkManager tasks drives the
 * timing. Each TrackingWorkerNested run writes a start record, begins a one-shot location request
 * bounded by a timeout, and enqueues the next run after INTERVAL. Tracking state lives in static
 * fields shared by the service, the worker and the request callbacks, so stopTracking from any of
 * them halts the chain. Provider callbacks and the START_TRACK, STOP_TRACK and ON_MBOARD_ENTER
 * broadcasts start or stop the chain. Actions that cannot be applied yet are buffered until
 * location is enabled again.
 */
package com.solroren.sw.SWE.services.gps.merch_tracking;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.services.gps.merch_tracking.db.MerchTrackDbHelper;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.gps.PLRequestObject;
import com.solroren.sw.logback.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Сервис трекинга: пока GPS включен, с интервалом, заданным в настройках, записывает в БД
 * начало интервала и полученные координаты.
 */

public class MerchTrackingService extends Service {
    //Constants
    public static final String TAG_GPS = "GPSTracker";
    /**
     * These actions are handled by the receiver registered in initReceivers.
     */
    public static final String ON_MBOARD_ENTER = "ON_MBOARD_ENTER";
    /**
     * The extra is true after the dialog's positive button and false after cancel. It is absent,
     * and read as false, in other start intents.
     */
    public static final String KEY_EXTRAS_GPS_DIALOG_CLICKED = "KEY_EXTRAS_GPS_DIALOG_CLICKED";
    public static final String START_TRACK = "START_TRACK";
    public static final String STOP_TRACK = "STOP_TRACK";
    /**
     * Minimum gap in milliseconds kept between a location request's timeout and the start of the
     * next interval.
     */
    public static final long MIN_GPS_PAUSE = 30000L;
    private static final String TAG = "MerchTrackingService";
    private static final long MILLISECONDS_IN_SEC = 1000;
    //Time values
    private static Long TIMEOUT;
    /**
     * Both values are in milliseconds and stay null until initTimeConst runs in onCreate.
     */
    private static Long INTERVAL;
    /**
     * Set in onCreate, in the provider callbacks, and when ON_MBOARD_ENTER finds location off.
     */
    public static Boolean isGpsOn = false;
    //Managing objects
    private static boolean mIsStoped = true;
    /**
     * These fields are static so the worker and the location callbacks can reach them. The record
     * is non-null only between an interval's start write and the fix that completes it.
     */
    private static MerchTrackingObject mTrackingObject = null;
    /**
     * Starts as the helper from buildNull, so stopGPS calls have a target before the first worker
     * run replaces it.
     */
    private static GeofenceHelper mGeofenceHelper = GeofenceHelper.buildNull();

    /**
     * Overwritten by every start intent.
     */
    private boolean mIsGpsDialogClicked = false;

    //Work objects

    private final Object synchronizedObject = new Object();

    private final MerchTrackingBroadcastReceiver mBoardReceiver = new MerchTrackingBroadcastReceiver();

    /**
     * Location updates are ignored, so the listener is useful only for provider enable and disable
     * events.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Rechecks the overall state through CoordinatesUtils instead of relying on the single
            // provider named in the callback. If location is on, it replays actions buffered while
            // location was off.
            if (CoordinatesUtils.isProviderEnabled()) {
                Log.d(TAG,TAG_GPS + "   onProviderEnabled");
                synchronized (synchronizedObject) {
                    isGpsOn = true;
                    mBoardReceiver.applyBufferedActions();
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Acts only when the recheck reports location off.
            if (!CoordinatesUtils.isProviderEnabled()) {
                Log.d(TAG,TAG_GPS + "   onProviderDisabled");
                synchronized (synchronizedObject) {
                    isGpsOn = false;
                    stopTracking();
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "On Create");
        // Goes to the foreground first, because a start through startForegroundService must be
        // followed promptly by startForeground.
        startForeground();

        try {
            LocationManager mLocationManager = (LocationManager) SalesWorksApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (mLocationManager != null) {
                // The maximal time and distance values keep real location updates from being asked
                // for at any useful rate.
                mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, Long.MAX_VALUE, (float) Long.MAX_VALUE, mLocationListener);
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, Long.MAX_VALUE, (float) Long.MAX_VALUE, mLocationListener);
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Long.MAX_VALUE, (float) Long.MAX_VALUE, mLocationListener);
            }
            isGpsOn = CoordinatesUtils.isProviderEnabled();
            initTimeConst();
            initReceivers();

        } catch (RuntimeException e) {
            // A RuntimeException here, such as a SecurityException when location permission is
            // missing, stops the service instead of crashing the app.
            stopSelf();
        }
    }

    private void startForeground() {
        // The overload that takes a service type exists only from Android 10, and the location
        // type is declared there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            startForeground(
                    2,
                    CoreApplication
                            .getApplication()
                            .getServiceNotification(getString(R.string.label_notification_coordinates_service_is_running)));
        } else {
            startForeground(
                    2,
                    CoreApplication
                            .getApplication()
                            .getServiceNotification(getString(R.string.label_notification_coordinates_service_is_running)),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .notify(100,
                        CoreApplication
                                .getApplication()
                                .getSummaryNotificationInstance());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "On startCommand");
        // Repeated on every start, since each startForegroundService call, including the dialog's,
        // needs its own startForeground.
        startForeground();
        mIsGpsDialogClicked = intent.getBooleanExtra(KEY_EXTRAS_GPS_DIALOG_CLICKED, false);
        if (MainDbProvider.isOpened()) {
            // Tracking starts only when the main database is open and MerchTrackDbHelper reports
            // that tracking is needed. Otherwise the running state is left as it is.
            if (MerchTrackDbHelper.needToTrack()) {
                mIsStoped = false;
                initWorkerTask();
                Log.i(TAG, "onStartCommand flag=START_FLAG_REDELIVERY \n" + "  mIsStoped = " + mIsStoped);
            }
        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so the flag and the start check run again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task stops the service, and the cleanup then runs in onDestroy.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,TAG_GPS + "onDestroy");
        mGeofenceHelper.stopGPS();
        try {
            // Any step here may throw, for example unregisterReceiver when onCreate failed before
            // initReceivers. The catch lets onDestroy finish anyway.
            stopTracking();
            unregisterReceiver(mBoardReceiver);
            LocationManager mLocationManager = (LocationManager) SalesWorksApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
            mLocationManager.removeUpdates(mLocationListener);
        } catch (Exception e) {
            Log.d(TAG,TAG_GPS + "  Merch Tracking is disabled");
            Log.d(TAG,TAG_GPS + "  Exception in on destroy Not an error !!!");
        }

        Log.i(TAG, "On Destroy END:");
    }
    private void initTimeConst() {
        // The frequency is in seconds and is converted to milliseconds. The timeout preference is
        // overwritten with the interval before it is read back.
        INTERVAL = UserPrefs.getObj().READ_COORDINATE_FREQUENCY.get() * MILLISECONDS_IN_SEC;
        Preferences.getObj().L_MERCH_TRACKING_TIMEOUT.set(INTERVAL);
        TIMEOUT = Preferences.getObj().L_MERCH_TRACKING_TIMEOUT.get();

        // Keeps at least MIN_GPS_PAUSE between the timeout and the next interval. With a 120 s
        // frequency, INTERVAL is 120000, and if TIMEOUT reads back 120000, then 120000 < 150000
        // holds and TIMEOUT becomes 90000. With 20 s, 20000 - 30000 is negative, so TIMEOUT is
        // clamped to 0.
        if (INTERVAL < (TIMEOUT + MIN_GPS_PAUSE) || TIMEOUT.equals(0L))
            TIMEOUT = (INTERVAL - MIN_GPS_PAUSE) >= 0 ? INTERVAL - MIN_GPS_PAUSE : 0;
    }

    private void initReceivers() {
        IntentFilter filterBroadcast = new IntentFilter();
        filterBroadcast.addAction(ON_MBOARD_ENTER);
        filterBroadcast.addAction(START_TRACK);
        filterBroadcast.addAction(STOP_TRACK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the receiver is registered as not exported, so only broadcasts from
            // this app reach it.
            registerReceiver(mBoardReceiver, filterBroadcast, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBoardReceiver, filterBroadcast);
        }
    }

    private void initWorkerTask() {
        Log.d(TAG,TAG_GPS + "    MerchTrackingService >> MerchTrackingBroadcastReceiver >> initWorkerTask");

        // The first run starts at once with a zero timeout. Later runs are scheduled by the worker
        // with INTERVAL and TIMEOUT.
        scheduleTrack(0);
    }

    public static void scheduleTrack(long timeout) {
        // Uses one value both as the start delay and as the location request timeout.
        scheduleTrack(timeout, timeout);
    }

    private static void scheduleTrack(long delay, long timeout) {
        //Формируем через WorkManager отложенную задачу мерчтрекинга (обновление БД)
        OneTimeWorkRequest trackingTask = new OneTimeWorkRequest.Builder(TrackingWorkerNested.class)
                .addTag(TrackingWorkerNested.MERCH_TRACK_TAG)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setInputData(new Data.Builder().putLong("TIMEOUT", timeout).build())
                .build();

        // All requests share one unique name with REPLACE, so a new request replaces whatever is
        // queued under that name instead of starting a parallel chain.
        WorkManager
                .getInstance(CoreApplication.getContext())
                .enqueueUniqueWork(
                        TrackingWorkerNested.MERCH_TRACK_TAG,
                        ExistingWorkPolicy.REPLACE,
                        trackingTask);
    }

    public static void stopTracking() {
        Log.d(TAG,TAG_GPS + "   ----------- stopTracking");
        // mIsStoped is set first so location callbacks that arrive during teardown skip their
        // database writes.
        mIsStoped = true;
        mTrackingObject = null;
        mGeofenceHelper.stopGPS();
        // The tag equals the unique work name used in scheduleTrack, so this cancels the pending
        // chain.
        WorkManager.getInstance(CoreApplication.getContext()).cancelAllWorkByTag(TrackingWorkerNested.MERCH_TRACK_TAG);
    }

    /**
     * Основная рабочая задача для записи временных интервалов в БД
     */
    public static class TrackingWorkerNested extends Worker {
        public static final String MERCH_TRACK_TAG = "MERCH_TRACKING_TASK";

        public TrackingWorkerNested(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @NonNull
        @Override
        public Result doWork() {
            //начало нового трека
            mTrackingObject = null;

            // The previous interval's request is stopped and its unfinished record dropped before
            // a new interval begins.
            if (!mIsStoped) //если трекинг не остановлен
                mGeofenceHelper.stopGPS();  //останавливаем геолокацию

            if (isGpsOn) {  //Пишем информацию о начале интервала в базу
                // The id is the interval start time. The record is written now without a location,
                // and the same object is written again when the request gets a fix or times out.
                mTrackingObject = new MerchTrackingObject(null, null, System.currentTimeMillis());
                Log.d(TAG,"GPSTracker    Write Stime and Intervals");

                MerchTrackDbHelper.addTrackRecord(mTrackingObject);
                // The first run reads 0 here, because initWorkerTask schedules with a zero
                // timeout.
                long timeout = getInputData().getLong("TIMEOUT", 0);
                LocationRequest locationRequest = new LocationRequest(timeout);
                // The new helper replaces the shared one so that later stopGPS calls reach this
                // request. It asks for a single fresh, non-mock fix within the timeout.
                mGeofenceHelper = GeofenceHelper.builder()
                        .setLocationCallback((g, location) -> locationRequest.onLocationObtained(location))
                        .setTimeoutExpiredCallback(g -> locationRequest.onTimeoutExpired())
                        .setTimeout(timeout)
                        .useLastLocation(false)
                        .useOneLocation(true)
                        .useMockLocation(false)
                        .build();
                mGeofenceHelper.startGPS(CoreApplication.getContext());
            }

            // The chain continues even while location is off, and each run rechecks isGpsOn.
            // INTERVAL is null until the service's onCreate has run initTimeConst in this process;
            // in that case the worker retries instead of rescheduling.
            if (INTERVAL != null) {
                scheduleTrack(INTERVAL, TIMEOUT);
            } else
                return Result.retry();
            return Result.success();
        }

        /**
         * WorkManager calls this when the work is cancelled or replaced. The open record is
         * dropped and the location request stopped.
         */
        @Override
        public void onStopped() {
            Log.d(TAG,TAG_GPS + "    onStopped ");
            mTrackingObject = null;
            mGeofenceHelper.stopGPS();
        }

        public static class LocationRequest extends PLRequestObject {
            public LocationRequest(long timeout) {
                super(timeout);
                // The preference is read when each request is built, so a changed setting takes
                // effect at the next interval.
                if (Preferences.getObj().B_IGNORE_AGPS_LOCATION.get())
                    setProviders(1);
            }

            @Override
            public void onLocationObtained(Location location) {
                // Writes only while the interval is open and tracking runs. The record is cleared
                // after the write so it is completed only once.
                if (mTrackingObject != null && !mIsStoped) {
                    mTrackingObject.location = location;
                    mTrackingObject.satQty = getSatQty();
                    MerchTrackDbHelper.addTrackRecord(mTrackingObject);
                    mTrackingObject = null;
                    if (location != null) {
                        Log.d(TAG,TAG_GPS + "   ----------------------------- Accuracy = " + location.getAccuracy());
                    } else {
                        Log.d(TAG,TAG_GPS + "   ------ Location is null");
                    }
                } else {
                    Log.d(TAG,TAG_GPS + "   ------ mTrackingObject != null   " + (mTrackingObject != null));
                    Log.d(TAG,TAG_GPS + "   ------ !mIsStoped   " + (!mIsStoped));
                }
            }

            @Override
            public void onTimeoutExpired() {
                Log.d(TAG,TAG_GPS + "    onTimeoutExpired     --------------------------------------");

                // Stops the request in every case. While tracking runs, the record is written as
                // it stands, which is still without a location when no fix arrived.
                mGeofenceHelper.stopGPS();

                if (!mIsStoped) {
                    Log.i(TAG, "\n Request Timeout\n");
                    MerchTrackDbHelper.addTrackRecord(mTrackingObject);
                    mTrackingObject = null;
                }
            }
        }
    }

    /**
     * Ресивер, принимающий широковещательные интенты с действиями и используемый для
     * запуска/останова задачи трекинга в зависимости от состояния GPS. Действия, которые
     * нельзя выполнить сразу, откладываются до включения GPS.
     */
    private final class MerchTrackingBroadcastReceiver extends BroadcastReceiver {
        /**
         * Actions that could not be applied when they arrived, kept in arrival order until
         * applyBufferedActions replays them.
         */
        private List<String> mActionBuffer = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            String receivedAction = intent.getAction();
            if (receivedAction != null)
                onReceiveAction(receivedAction);
        }

        private void onReceiveAction(String receivedAction) {
            // ON_MBOARD_ENTER is never buffered. When location is off it shows the dialog, unless
            // the last start intent reported the positive button, and records GPS as off.
            if (receivedAction.equals(ON_MBOARD_ENTER)) {
                LocationManager mLocationManager = (LocationManager)
                        SalesWorksApplication
                                .getContext()
                                .getSystemService(Context.LOCATION_SERVICE);
                if (mLocationManager != null)
                    if (!CoordinatesUtils
                            .isProviderEnabled()) {
                        if (!mIsGpsDialogClicked)
                            GpsDisabledActivityDialog.showDialog();
                        isGpsOn = false;
                    }

            } else if (receivedAction.equals(START_TRACK) && isGpsOn && mIsStoped) //если GPS включен и трекинг остановлен, запускаем новое задание на запись времени в БД
            {
                // A new chain starts only when location is on and tracking is stopped. A
                // START_TRACK that arrives while tracking runs falls through to the buffer.
                mIsStoped = false;
                initWorkerTask();
            } //если GPS включен и трекинг работает, останавливаем задачу
            else if (receivedAction.equals(STOP_TRACK) && isGpsOn && !mIsStoped) {
                // A STOP_TRACK that arrives while location is off, or while tracking is already
                // stopped, is buffered as well.
                Log.d(TAG,TAG_GPS + "   ----------- onReceiveAction  STOP_TRACK");
                MerchTrackingService.stopTracking();
            } else
                mActionBuffer.add(receivedAction);
        }

        public void applyBufferedActions() {
            Intent intent = new Intent();
            intent.setAction(START_TRACK);
            intent.setPackage(MerchTrackingService.this.getPackageName());
            // Sends a fresh START_TRACK to this app's receiver.
            MerchTrackingService.this.sendBroadcast(intent);
            List<String> actionBuffer = mActionBuffer;
            // A new list is swapped in before the replay, so actions that still cannot be applied
            // go into the new buffer and not into the list being iterated.
            mActionBuffer = new ArrayList<>();
            for (String action : actionBuffer)
                onReceiveAction(action);
        }
    }
}
