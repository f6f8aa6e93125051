/*
 * Requests a single GPS fix for the start or end of a visit session and records it in the settings
 * event-coordinate stack. The public request methods all lead into requestLocation. It registers
 * an optional timeout listener in CoordinatesService under the session id plus a 1 (finish) or 0
 * (start) suffix, wraps an OutletCoordinates model in a LocationRequest, and starts a
 * GeofenceHelper whose callbacks drive that request. The request then either stores the fix and
 * broadcasts HANDLE_COORDINATE, or on timeout stops GPS and broadcasts CLEAR_FAKE_COORD. Both
 * paths remove the listener under the same key, so every place that builds the key must use the
 * same format.
 */
package com.solroren.sw.supervisor.services.gps.event;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.settings.eventCoordStack.OutletCoordinates;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.services.gps.visit_cord.GPSDisabledAlert;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.gps.CoordinatesService.OnGpsOnRefuseCallback;
import com.solroren.sw.corelib.gps.CoordinatesService.OnTimeoutEndListener;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.gps.PLRequestObject;
import com.solroren.sw.logback.Log;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.services.gps.event.db.OutletCardGPSDBUnit;

import java.util.Calendar;
import java.util.List;

public class SupervisorCoordinatesLogic {

    private static final String TAG = "SupervisorCoordinatesLogic";

    /**
     * Request lengths arrive in minutes and are multiplied by this to get the millisecond timeout,
     * e.g. 3 minutes gives 180000.
     */
    private static final int MILLISECONDS_IN_MINUTE = 60000;

    /**
     * The 85/-15 pair is the one VisitCoordDML writes for a dismissed session and
     * OutletCardGPSDBUnit checks and deletes; here it is also the default outlet position when the
     * outlets query returns no row.
     */
    public static final int FAKE_LATITUDE = 85;
    public static final int FAKE_LONGITUDE = -15;

    /**
     * Broadcasts the session id with the dismiss action; setPackage limits delivery to the
     * service's own package.
     */
    private void writeDissmisCoordinates(String sessionId) {
        Intent dismisIntent = new Intent();
        dismisIntent.setAction("com.solroren.sw.supervisor.services.gps.event.WRITE_DISMISS_COORD");
        dismisIntent.putExtra("com.solroren.sw.supervisor.services.gps.event.SESSION_ID", sessionId);
        CoordinatesService.apply(thread -> {
            dismisIntent.setPackage(thread.getPackageName());
            thread.sendBroadcast(dismisIntent);
        });
    }



    /**
     * Chooses the path on a background thread. It takes the cancel path when there is no card id,
     * when a start fix other than the 85/-15 pair is already stored, or when end-of-visit
     * coordinates are not enforced. Otherwise it requests finish coordinates again for that card.
     */
    public static void restoreGpsRequest(FragmentActivity context, String outletCardId) {
        CoordinatesService.performOnBackgroundThread(() -> {
            SupervisorCoordinatesLogic supervisorCoordinatesLogic = new SupervisorCoordinatesLogic();
            if (outletCardId == null || OutletCardGPSDBUnit.checkPreviousGPS(outletCardId)
                    || UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() == 0) {
                supervisorCoordinatesLogic.requestOnVisitCancel(context);
            } else {
                supervisorCoordinatesLogic.requestOnVisitSave(context, outletCardId);
            }
        });
    }

    /**
     * Stack timeouts are refreshed before the new start request replaces its entry. outletId
     * becomes the request's mOutletId, which sends a received fix through the distance comparison
     * instead of a plain stack write.
     */
    public void requestOnVisitStart(FragmentActivity context, String outletCardId, long outletId,
                                     OnGpsOnRefuseCallback sRefuseCallback) {
        SettingsDb.getEventCoordStack().updateTimeoutInStack();
        LocationRequest locationRequest = requestLocation(context, outletCardId,
                sRefuseCallback, null, false,
                UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get(), false, outletId);

        SettingsDb.getEventCoordStack().replace(locationRequest.mModel);
    }

    public void requestOnVisitSave(FragmentActivity context, String outletCardId) {
        // Unfinished stacked requests are restored first. The finish request then uses the
        // scanning-length preference in minutes and is built with overwriteNotSyncedCoordinates
        // false.
        restoreUnfinishedRequests();
        requestLocAndAddToStack(context, outletCardId, null, null, false
                , Preferences.getObj().L_LENGTH_SCANNING_GPS.get(), true);
    }

    public void requestOnVisitCancel(FragmentActivity context) {
        // restoreUnfinishedRequests always runs because it comes first in the condition. The alert
        // shows only when at least one stacked request is still pending and the GPS provider is
        // off.
        if (restoreUnfinishedRequests() && !isProviderEnabled()) {
            showGPSDisabledAlert(context);
        }
    }

    public void requestLocAndAddToStack(FragmentActivity context, String outletCardId, OnGpsOnRefuseCallback sRefuseCallback,
                                         OnTimeoutEndListener onTimeoutEndListener, boolean overwriteNotSyncedCoordinates,
                                         long locationReceivingTypesLength, boolean isFinish) {
        // Passing -1 as the outlet id makes a received fix go straight into the stack without the
        // distance check.
        LocationRequest locationRequest = requestLocation(context, outletCardId, sRefuseCallback, onTimeoutEndListener,
                overwriteNotSyncedCoordinates, locationReceivingTypesLength, isFinish, -1);
        SettingsDb.getEventCoordStack().replace(locationRequest.mModel);
    }

    public LocationRequest requestLocation(FragmentActivity context, String outletCardId,
                                                   OnGpsOnRefuseCallback sRefuseCallback, OnTimeoutEndListener onTimeoutEndListener,
                                                   boolean overwriteNotSyncedCoordinates, long locationReceivingTypesLength,
                                                   boolean isFinish, long execSessionHId) {
        // Example: card C12 gives key C121 when finishing and C120 when starting.
        // restoreUnfinishedRequests, onTimeoutExpired and onLocationObtained rebuild the same
        // format.
        String timeoutListenerKey = outletCardId + (isFinish ? "1" : "0");
        CoordinatesService.apply(service -> {
            service.mOnTimeoutEndListeners.put(timeoutListenerKey, onTimeoutEndListener);
        });
        // This is a static field, so the latest request's refuse callback replaces any earlier
        // one, null included.
        CoordinatesUtils.Click.sRefuseCallback = sRefuseCallback;
        final LocationManager locationManager =
                (LocationManager) CoreApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Only start requests warn about a disabled GPS provider; finish requests go on without
        // the alert.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !isFinish) {
            Log.d(TAG, "GPS provider is disabled");
            showGPSDisabledAlert(context);
        }
        LocationRequest locationRequest = new LocationRequest(
                new OutletCoordinates(outletCardId, locationReceivingTypesLength * MILLISECONDS_IN_MINUTE, -1,
                        overwriteNotSyncedCoordinates, isFinish), execSessionHId);
        // Reads back what the service holds under the key, which is the listener stored a few
        // lines above unless another request reused the same key.
        locationRequest.mOnTimeoutEnd = CoordinatesService.run(service -> {
            return service.mOnTimeoutEndListeners.get(timeoutListenerKey);
        }, null);
        // This runs after the constructor, so a zero length sets providers to 0 even when
        // B_IGNORE_AGPS_LOCATION set them to 1.
        if (locationReceivingTypesLength == 0) {
            locationRequest.setProviders(0);
        }

        // Picks the start or end enforcement flag by phase. Only a value of 1 counts, and in that
        // case useMockLocation receives false.
        boolean isNeedFake = ((!isFinish ? UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() :
                UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get()) == 1);

        // Both helper callbacks feed this same LocationRequest, and the helper gets the same
        // millisecond timeout as the model.
        GeofenceHelper geofenceHelper = GeofenceHelper.builder()
                .setLocationCallback((helper, location) -> locationRequest.onLocationObtained(location))
                .setTimeoutExpiredCallback(helper -> locationRequest.onTimeoutExpired())
                .setTimeout(locationReceivingTypesLength * MILLISECONDS_IN_MINUTE)
                .useOneLocation(true)
                .useMockLocation(!isNeedFake)
                .build();

        // The helper is attached before GPS starts, so onTimeoutExpired stops this helper and not
        // the default one.
        locationRequest.setGeofenceHelper(geofenceHelper);

        // The service keeps only the latest helper, replacing the helper of any earlier request.
        CoordinatesService.apply(service -> {
            service.mGeofenceHelper = geofenceHelper;
            geofenceHelper.startGPS(service);
        });
        return locationRequest;
    }

    public static boolean isProviderEnabled() {
        LocationManager locationManager =
                (LocationManager) CoreApplication.getContext().getSystemService(Context.LOCATION_SERVICE);

        // Fall back to the application context when the core context gives no location service
        if (locationManager == null) {
            locationManager = (LocationManager) SalesWorksApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        // Returns false when neither context yields a LocationManager.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void showGPSDisabledAlert(FragmentActivity context) {
        // A null activity only logs a warning and no alert is shown.
        if (context == null) {
            Log.w(TAG, "context can not be NULL");
            return;
        }
        // The dialog is posted to the UI thread because callers such as restoreGpsRequest reach
        // this from a background thread.
        context.runOnUiThread(() -> {
            GPSDisabledAlert alert = new GPSDisabledAlert();
            alert.show(context.getSupportFragmentManager(), null);
        });
    }

    /**
     * Refreshes start times in the stack, then reads the requests it still reports as actual and
     * wraps each one in a LocationRequest that picks up the listener under its session-and-phase
     * key. Returns true when at least one such request exists.
     */
    private boolean restoreUnfinishedRequests() {
        Log.d(TAG, "checkUnfinishedRequests");
        SettingsDb.getEventCoordStack().updateStartTimeInStack();
        List<OutletCoordinates> actualCoordinates =
                SettingsDb.getEventCoordStack().getActualRequests();
        CoordinatesService.apply(service -> {
            for (OutletCoordinates model : actualCoordinates) {
                LocationRequest request = new LocationRequest(model, -1);
                request.mOnTimeoutEnd = service.mOnTimeoutEndListeners.get(
                        model.mSessionId + (model.mIsFinish ? "1" : "0"));
            }
        });
        return !actualCoordinates.isEmpty();
    }

    /**
     * Ties one OutletCoordinates model to a single fix. The GeofenceHelper callbacks call
     * onLocationObtained or onTimeoutExpired, and the result goes to the event-coordinate stack.
     */
    public class LocationRequest extends PLRequestObject {

        final OutletCoordinates mModel;
        final long mOutletId;

        /**
         * This default is non-null, so stopGPS in onTimeoutExpired has a target even when
         * setGeofenceHelper was never called.
         */
        private GeofenceHelper mGeofenceHelper = GeofenceHelper.buildNull();

        public LocationRequest(OutletCoordinates model, long outletId) {
            super(model.mTimeout);
            mOutletId = outletId;
            mModel = model;
            // With AGPS locations ignored the providers become 1; requestLocation may later set
            // them to 0 for a zero-length request.
            if (Preferences.getObj().B_IGNORE_AGPS_LOCATION.get()) {
                setProviders(1);
            }
        }

        public void setGeofenceHelper(GeofenceHelper geofenceHelper) {
            mGeofenceHelper = geofenceHelper;
        }

        /**
         * The listener is held here, so removing its map entry in onTimeoutExpired does not stop
         * it from being called.
         */
        public OnTimeoutEndListener mOnTimeoutEnd;

        @Override
        public void onTimeoutExpired() {
            // GPS stops first. Then the clear broadcast goes out and the listener key is removed,
            // and only after that does the listener run.
            mGeofenceHelper.stopGPS();
            Intent intent = new Intent();
            intent.setAction("com.solroren.sw.supervisor.services.gps.event.CLEAR_FAKE_COORD");
            intent.putExtra("com.solroren.sw.supervisor.services.gps.event.SESSION_ID", mModel.mSessionId);
            CoordinatesService.apply(service -> {
                intent.setPackage(service.getPackageName());
                service.sendBroadcast(intent);
                service.mOnTimeoutEndListeners.remove(mModel.mSessionId +
                        (mModel.mIsFinish ? "1" : "0"));
            });
            if (mOnTimeoutEnd != null) {
                mOnTimeoutEnd.onTimeoutEnd();
            }
        }

        @Override
        public void onLocationObtained(final Location loc) {
            mModel.mLatitude = loc.getLatitude();
            mModel.mLongitude = loc.getLongitude();
            // Stamps the fix with the current time as a Julian day.
            mModel.mATime = JulianDay.dateToJulianDay(Calendar.getInstance());
            mModel.mIsFake = loc.isFromMockProvider();
            // A real outlet id sends the fix through the distance check, which may keep the older
            // stored fix. With -1 the fix is always written to the stack.
            if (mOutletId != -1) {
                overwriteCoordinatesDuringSessionsEdit();
            } else {
                SettingsDb.getEventCoordStack().replace(mModel);
            }
            Intent intent = new Intent();
            intent.setAction("com.solroren.sw.supervisor.services.gps.event.HANDLE_COORDINATE");

            // The key is removed whether or not the fix was stored, and this broadcast carries no
            // session id, unlike the timeout broadcast.
            CoordinatesService.apply(service -> {
                service.mOnTimeoutEndListeners.remove(mModel.mSessionId + (mModel.mIsFinish ? "1" : "0"));
                intent.setPackage(service.getPackageName());
                service.sendBroadcast(intent);
            });
        }

        /**
         * Writes the new fix only if the outlet has known coordinates and the fix is closer to
         * them than the stored one. Example: prevDist 120 and curDist 45 means the new fix
         * replaces the stack entry; at 45 and 45 the stored fix stays.
         */
        private void overwriteCoordinatesDuringSessionsEdit() {
            double curOutletLatitude = FAKE_LATITUDE;
            double curOutletLongitude = FAKE_LONGITUDE;
            try (Cursor cursor = MainDbProvider.query(DbOutlets.getOutletCoordinates(mOutletId))) {
                // With no outlet row the 85/-15 defaults remain, and the check below then writes
                // nothing.
                if (cursor.moveToFirst()) {
                    curOutletLatitude = cursor.getDouble(0);
                    curOutletLongitude = cursor.getDouble(1);
                }
            }
            // If either value still equals its default, the fix is not written at all.
            if (curOutletLatitude != FAKE_LATITUDE && curOutletLongitude != FAKE_LONGITUDE) {
                OutletCoordinates prevCoordinates = OutletCardGPSDBUnit.getRecordByOlCardId(mModel.mSessionId,
                        mModel.mIsFinish);
                // A missing stored record, or one at exactly 0/0, counts as no previous fix, so
                // the new one is written without comparison.
                if (prevCoordinates != null && (prevCoordinates.mLatitude != 0 || prevCoordinates.mLongitude != 0)) {
                    double prevDist = Round.roundPositive(com.solroren.sw.SWE.utils.Location.distanceBetween(
                            curOutletLatitude, curOutletLongitude,
                            prevCoordinates.mLatitude, prevCoordinates.mLongitude), 0);
                    double curDist = Round.roundPositive(com.solroren.sw.SWE.utils.Location.distanceBetween(
                            curOutletLatitude, curOutletLongitude,
                            mModel.mLatitude, mModel.mLongitude), 0);
                    // The comparison is strict, so equal rounded distances keep the stored fix.
                    if (curDist < prevDist) {
                        SettingsDb.getEventCoordStack().replace(mModel);
                    }
                } else {
                    SettingsDb.getEventCoordStack().replace(mModel);
                }
            }
        }
    }
}
