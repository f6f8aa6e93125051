/*
 * Wraps the fused location provider to get filtered location fixes and pass them to callbacks. A
 * Builder collects flags and callbacks, and build() wraps the callbacks so that each fix and each
 * mock-provider status also reaches the listeners held by CoordinatesService. startGPS requests
 * high-accuracy updates and stores each fix in a small sliding cache. A fix is delivered once the
 * cache is full and the newest point lies within 20 m of the cache average, or at once on a
 * whitelisted device. A static registry of running helpers lets stopAll stop them all, and an
 * optional one-shot timer handles fixes that never pass the filter.
 */
package com.solroren.sw.corelib.geofences;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.logback.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GeofenceHelper {
    /**
     * Milliseconds between requested updates; FASTEST_INTERVAL caps how often updates may arrive.
     */
    private static final int UPDATE_INTERVAL = 1000;
    private static final int FASTEST_INTERVAL = 900;
    /**
     * Request code passed when asking for location permission; onRequestPermissionsResult only
     * handles results carrying this code.
     */
    private static final int REQ_PERMISSION = 999;
    /**
     * Maximum distance in metres between the newest fix and the cache average for the fix to count
     * as stable.
     */
    private static final int LOCATION_ACCURACY_STRICT = 20;
    /**
     * Fixes whose reported accuracy radius is 100 m or more are cached but never delivered.
     */
    private static final int LOCATION_ACCURACY_MAX = 100;
    /**
     * Registry of helpers between startGPS and stopGPS; startGPS and stopGPS lock on it when
     * changing it.
     */
    private static final List<GeofenceHelper> sGeofenceHelpers = new ArrayList<>();

    private static final String TAG = GeofenceHelper.class.getSimpleName();
    public static final String TAG_GPS = "GPSTracker";

    private final boolean mUseLastLocation;
    private final boolean mOneLocation;
    private final boolean mUseMockLocation;
    private final boolean mUseNoLocation;
    private final long mTimeout;
    private final LocationCallbackHelper mLocationCallbackHelper;
    private final MockLocationCallback mMockLocationCallback;
    private final TimeoutExpiredCallback mTimeoutExpiredCallback;


    private final LocationCallback mLocationCallback;
    private final FusedLocationProviderClient mFusedLocationClient;
    /**
     * Set from every update result before filtering.
     */
    private Location mLastLocation;
    /**
     * Window length of the fix cache, reset by each startGPS call: 10 on blacklisted devices,
     * otherwise 2.
     */
    private int mCacheSize = 10;

    /**
     * Sliding window of recent fixes, oldest first; sendLocation empties it after a delivery.
     */
    private final LinkedList<Location> mCoordinatesList = new LinkedList<>();
    /**
     * Entries are lowercase "brand-manufacturer-model" keys, compared against the same key built
     * from Build fields.
     */
    private static final List<String> sWhiteListDevices = new ArrayList<>();
    private static final List<String> sBlackListDevices = new ArrayList<>();


    static {
        sWhiteListDevices.add("asus-asus-p01y");

        sBlackListDevices.add("samsung-samsung-sm-t385");
    }

    private CountDownTimer mTimer = null;
    private boolean mIsStoped = false;

    private GeofenceHelper(boolean useLastLocation,
                           boolean oneLocation,
                           boolean useMockLocation,
                           boolean useNoLocation,
                           long timeout,
                           LocationCallbackHelper locationCallbackHelper,
                           MockLocationCallback mockLocationCallback,
                           TimeoutExpiredCallback timeoutExpiredCallback) {
        mLocationCallbackHelper = locationCallbackHelper;
        mMockLocationCallback = mockLocationCallback;
        mTimeoutExpiredCallback = timeoutExpiredCallback;
        mTimeout = timeout;
        mUseLastLocation = useLastLocation;
        mOneLocation = oneLocation;
        mUseMockLocation = useMockLocation;
        mUseNoLocation = useNoLocation;

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(CoreApplication.getContext());
        // Runs on the main looper (see startLocationUpdates) and routes only the newest fix of
        // each batch into the filter.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                mLastLocation = locationResult.getLastLocation();
                filterSendingLocation(mLastLocation);
            }
        };
    }

    /**
     * Iterates over a copy because stopGPS removes each helper from sGeofenceHelpers during the
     * loop.
     */
    public static void stopAll() {
        List<GeofenceHelper> list = new ArrayList<>(sGeofenceHelpers);
        for (GeofenceHelper geofenceHelper : list) {
            if (geofenceHelper != null) {
                geofenceHelper.stopGPS();
            }
        }
    }

    @Override
    public String toString() {
        return "GeofenceHelper{" +
                "mUseLastLocation=" + mUseLastLocation +
                ", mOneLocation=" + mOneLocation +
                ", mUseMockLocation=" + mUseMockLocation +
                ", mUseNoLocation=" + mUseNoLocation +
                ", mTimeout=" + mTimeout +
                ", mCoordinatesList=" + mCoordinatesList +
                ", mIsStoped=" + mIsStoped +
                '}';
    }

    public interface MockLocationCallback {
        void isMockLocationEnabled(GeofenceHelper geofenceHelper, boolean enabled);
    }

    public interface LocationCallbackHelper {
        void onLocationChanged(GeofenceHelper geofenceHelper, Location location);
    }

    public interface TimeoutExpiredCallback {
        void onTimeoutExpired(GeofenceHelper geofenceHelper);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns one shared instance whose start, stop and permission methods do nothing; startGPS on
     * it always reports false.
     */
    public static GeofenceHelper buildNull() {
        return Builder.NULL_OBJECT;
    }

    public static class Builder {
        private boolean mUseLastLocation;
        private boolean mOneLocation;
        private boolean mUseMockLocation;
        private boolean mUseNoLocation;
        private long mTimeout;
        private LocationCallbackHelper mLocationCallbackHelper;
        private MockLocationCallback mMockLocationCallback;
        private TimeoutExpiredCallback mTimeoutExpiredCallback;

        private Builder() {
        }

        public Builder useLastLocation(boolean useLastLocation) {
            mUseLastLocation = useLastLocation;
            return this;
        }

        public Builder useOneLocation(boolean oneLocation) {
            mOneLocation = oneLocation;
            return this;
        }

        public Builder useMockLocation(boolean useMockLocation) {
            mUseMockLocation = useMockLocation;
            return this;
        }

        public Builder useNoLocation(boolean useNoLocation) {
            mUseNoLocation = useNoLocation;
            return this;
        }

        public Builder setTimeout(long timeout) {
            mTimeout = timeout;
            return this;
        }

        public Builder setLocationCallback(LocationCallbackHelper locationCallbackHelper) {
            mLocationCallbackHelper = locationCallbackHelper;
            return this;
        }

        public Builder setMockLocationCallback(MockLocationCallback mockLocationCallback) {
            mMockLocationCallback = mockLocationCallback;
            return this;
        }

        public Builder setTimeoutExpiredCallback(TimeoutExpiredCallback timeoutExpiredCallback) {
            mTimeoutExpiredCallback = timeoutExpiredCallback;
            return this;
        }

        public GeofenceHelper build() {
            // Forces the flag off, so every helper from build() has mUseNoLocation false and
            // delivers fixes; only NULL_OBJECT is built with it true.
            useNoLocation(false);
            // Forward to the caller's callback and to all listeners registered at the coordinates service
            LocationCallbackHelper locationCallbackHelper = (geofenceHelper, location) -> {
                if (mLocationCallbackHelper != null) {
                    mLocationCallbackHelper.onLocationChanged(geofenceHelper, location);
                }

                CoordinatesService.apply(service -> {
                    // Copies the list and catches each listener's exception, so a listener that
                    // throws or unregisters itself does not stop the others from being notified.
                    List<LocationCallbackHelper> list = new ArrayList<>(service.mOnLocationListeners);
                    for (LocationCallbackHelper listener : list) {
                        try {
                            listener.onLocationChanged(geofenceHelper, location);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            };
            MockLocationCallback mockLocationCallback = (geofenceHelper, enabled) -> {
                if (mMockLocationCallback != null) {
                    mMockLocationCallback.isMockLocationEnabled(geofenceHelper, enabled);
                }

                CoordinatesService.apply(service -> {
                    // The service records the mock state before its listeners are told, so
                    // listeners reading it see the new value.
                    service.setMockLocationEnabled(enabled);
                    List<MockLocationCallback> list = new ArrayList<>(service.mOnMockLocationListeners);
                    for (MockLocationCallback listener : list) {
                        try {
                            listener.isMockLocationEnabled(geofenceHelper, enabled);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            };
            return new GeofenceHelper(mUseLastLocation, mOneLocation, mUseMockLocation, mUseNoLocation, mTimeout, locationCallbackHelper, mockLocationCallback, mTimeoutExpiredCallback);
        }

        /**
         * All flags are true and the timeout is 0, so even if the base code ran it would start no
         * timer and deliver nothing.
         */
        private static final GeofenceHelper NULL_OBJECT = new GeofenceHelper(true, true, true, true, 0,
                (geofenceHelper, location) -> {
                }, (geofenceHelper, enabled) -> {
        }, geofenceHelper -> {
        }) {
            @Override
            public boolean startGPS(Context context) {
                return false;
            }

            @Override
            public void stopGPS() {
            }

            @Override
            public boolean onRequestPermissionsResult(Context context, int requestCode, int[] grantResults) {
                return false;
            }
        };
    }


    /**
     * Returns whether the location provider is enabled. When it is disabled, no updates are
     * requested, the helper is not registered and no timer is started.
     */
    public boolean startGPS(Context context) {
        if (isBlackListDevice()){
            mCacheSize = 10;
        } else {
            mCacheSize = 2;
        }

        Log.d(TAG, "startGPS");
        mIsStoped = false;
        final boolean PROVIDER_ENABLED = CoordinatesUtils.isProviderEnabled();
        if (PROVIDER_ENABLED) {
            startLocationUpdates(context);
            // contains() keeps a helper registered only once when startGPS is called again without
            // stopGPS in between.
            synchronized (sGeofenceHelpers) {
                if (!sGeofenceHelpers.contains(this)) {
                    sGeofenceHelpers.add(this);
                }
            }

            // A timeout of 0 or below means no timer.
            if (mTimeout > 0) {
                (new Handler(Looper.getMainLooper()))
                        .post(
                                () -> {
                                    // A repeated startGPS replaces the earlier timer instead of
                                    // leaving two running.
                                    if (mTimer != null) {
                                        mTimer.cancel();
                                    }
                                    // With a countdown of mTimeout + 1 and an interval of
                                    // mTimeout, onFinish runs once, about mTimeout ms after start.
                                    // For example, setTimeout(5000) fires after roughly 5001 ms.
                                    mTimer = new CountDownTimer(mTimeout + 1, mTimeout) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        @Override
                                        public void onFinish() {
                                            // On timeout, fall back to the first cached location that is accurate enough
                                            for (Location location : new ArrayList<>(mCoordinatesList)) {
                                                // A fallback fix skips the 20 m stability test and
                                                // needs only the 100 m accuracy bound. The helper
                                                // keeps running afterwards unless sendLocation stops
                                                // it for a one-location request.
                                                if (!mUseNoLocation && location.getAccuracy() < LOCATION_ACCURACY_MAX) {
                                                    sendLocation(location);
                                                    return;
                                                }
                                            }

                                            // Reached only if no cached fix qualified, including
                                            // when the cache is empty; updates stop before the
                                            // expiry callback runs.
                                            stopGPS();
                                            if (mTimeoutExpiredCallback != null) {
                                                mTimeoutExpiredCallback.onTimeoutExpired(GeofenceHelper.this);
                                            }
                                        }
                                    };
                                    mTimer.start();
                                }
                        );
            }
        }

        return PROVIDER_ENABLED;
    }

    /**
     * Can be called repeatedly or without a prior start; each step only removes or cancels what
     * may be active.
     */
    public void stopGPS() {
        mIsStoped = true;
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        synchronized (sGeofenceHelpers) {
            if (sGeofenceHelpers.contains(this)) {
                sGeofenceHelpers.remove(this);
            }
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public boolean onRequestPermissionsResult(Context context, int requestCode, int[] grantResult) {
        // True means the result belonged to this helper, so the caller can stop passing it to
        // other handlers.
        boolean isHandle = requestCode == REQ_PERMISSION;
        if (isHandle) {
            if (Permissions.validatePermission(grantResult)) {
                startLocationUpdates(context);
            } else {
                permissionsDenied();
            }
        }

        return isHandle;
    }

    private boolean checkPermission(Context context) {
        // Any non-Activity context is treated as already permitted; permission is checked only
        // when an Activity can be used for the request.
        if (context instanceof Activity) {
            return Permissions.checkPermission((Activity) context, Permissions.getPermissionToLocation(), REQ_PERMISSION);
        } else {
            return true;
        }
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates(Context context) {
        // When the check fails, no updates are requested here; a later granted result in
        // onRequestPermissionsResult calls this method again.
        if (checkPermission(context)) {
            // Balanced settings are not used: high accuracy is requested with about one update per
            // second.
            LocationRequest request = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(UPDATE_INTERVAL)
                    .setFastestInterval(FASTEST_INTERVAL);

            mFusedLocationClient.requestLocationUpdates(request,
                    mLocationCallback,
                    Looper.getMainLooper());
        }
    }

    private void permissionsDenied() {
    }

    private void filterSendingLocation(Location location) {
        // The newest fix is added before trimming, so the cache holds at most mCacheSize entries
        // after each step unless it was already larger.
        mCoordinatesList.addLast(location);
        if (mCoordinatesList.size() > mCacheSize) {
            mCoordinatesList.removeFirst();
        }

        if (!mUseNoLocation) {
            // The inaccurate fix stays in the cache and still counts toward the average in later
            // checks.
            if (location.getAccuracy() < LOCATION_ACCURACY_MAX) {
                if (isAccurate()) {
                    sendLocation(location);
                }
            }
        }
    }

    private boolean isAccurate() {
        float distanceToAverage = getDistanceToAverage();
        // The device whitelist bypasses both the fill requirement and the distance test.
        // Elsewhere, with a window of 2, a fix is only considered once two fixes have been cached.
        return (mCoordinatesList.size() >= mCacheSize && distanceToAverage < LOCATION_ACCURACY_STRICT) || isWhiteListDevice();
    }

    /**
     * Averages latitude and longitude as plain numbers, which is adequate for points a few metres
     * apart. Example: cached latitudes 10.0000 and 10.0002 at the same longitude average to
     * 10.0001. The newest fix is then about 11 m away, under 20 m, so it is stable.
     */
    private float getDistanceToAverage() {
        int size = mCoordinatesList.size();
        // The divisor size - currentPosition equals size whenever size is at most mCacheSize; the
        // loop always sums every cached fix.
        int currentPosition = Math.max(size - mCacheSize, 0);
        double averageLatitude = 0;
        double averageLongitude = 0;
        for (Location location : new ArrayList<>(mCoordinatesList)) {
            averageLatitude += location.getLatitude();
            averageLongitude += location.getLongitude();
        }

        averageLatitude /= (size - currentPosition);
        averageLongitude /= (size - currentPosition);

        // The cache is never empty here because filterSendingLocation adds a fix before this runs.
        Location location = mCoordinatesList.get(size - 1);
        return getDistance(
                location.getLatitude(),
                location.getLongitude(),
                averageLatitude, averageLongitude);
    }

    private float getDistance(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        // Uses the platform's ellipsoid distance and keeps only the first output, the distance in
        // metres.
        Location.distanceBetween(lat1, lng1,
                lat2, lng2, results);
        return results[0];
    }


    private void sendLocation(Location location) {
        // A one-location helper stops before the callbacks run, so they cannot be followed by
        // further updates or a timer expiry.
        if (mOneLocation) {
            stopGPS();
        }

        final boolean enabled = location.isFromMockProvider();
        try {

            // Mock status is reported for every fix that reaches this point, even when the fix
            // itself is withheld.
            mMockLocationCallback.isMockLocationEnabled(this, enabled);

            // A mock fix is delivered only when the builder allowed mock locations. Clearing the
            // cache afterwards means the window must refill before the next delivery.
            if (mUseMockLocation || !enabled) {
                mLocationCallbackHelper.onLocationChanged(GeofenceHelper.this, location);
                mCoordinatesList.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean isWhiteListDevice() {
        // Builds the same lowercase key format as the list entries, so matching is
        // case-insensitive on the device side.
        String deviceBrand = Build.BRAND + "-" + Build.MANUFACTURER + "-" + Build.MODEL;
        return sWhiteListDevices.contains(deviceBrand.toLowerCase());
    }

    private boolean isBlackListDevice() {
        String deviceBrand = Build.BRAND + "-" + Build.MANUFACTURER + "-" + Build.MODEL;
        return sBlackListDevices.contains(deviceBrand.toLowerCase());
    }
}
