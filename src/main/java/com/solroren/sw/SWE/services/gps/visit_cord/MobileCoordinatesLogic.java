/*
 * Starts one-shot GPS fixes for outlet visits and keeps each pending fix in a coordinates stack in
 * the settings database. A request builds an OutletCoordinates model and wraps it in an inner
 * LocationRequest. It then starts a GeofenceHelper on the shared CoordinatesService, and the
 * helper calls the request back on a fix or on timeout. A fix writes position, time and mock flag
 * into the stack, broadcasts to the app package and may seed outlet coordinates, while a timeout
 * stops GPS and broadcasts a clear. Timeout listeners live in a service map keyed by card id plus
 * "1" for finish or "0" for start.
 */
package com.solroren.sw.SWE.services.gps.visit_cord;

import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.settings.visCoordStack.OutletCoordinates;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.SWE.visit.visit_pref.QuickOrderHelper;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.gps.PLRequestObject;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.login.Foreground;

import java.util.Calendar;
import java.util.List;

public class MobileCoordinatesLogic {

    private static final String TAG = "MobileCoordinatesLogic";
    /**
     * Turns minute timeouts into the milliseconds used by OutletCoordinates and GeofenceHelper,
     * e.g. 5 minutes becomes 300000.
     */
    private static final int MILLISECONDS_IN_MINUTE = 60000;
    public static final int FAKE_LATITUDE = 85;
    public static final int FAKE_LONGITUDE = -15;

    public MobileCoordinatesLogic() {
    }

    /**
     * The work runs on CoordinatesService's background thread. The finish-visit request is chosen
     * only when a card id is given, checkPreviousGPS and isQuickOrder are both false, and
     * end-visit enforcement is nonzero. Every other case, null id included, takes the cancel path,
     * which starts no new request and only restarts entries still pending in the stack.
     */
    public static void restoreGpsRequest(final FragmentActivity context, final Long outletCardId) {
        CoordinatesService.performOnBackgroundThread(() -> {
            MobileCoordinatesLogic mobileCoordinatesLogic = new MobileCoordinatesLogic();

            if (outletCardId != null
                    && !OutletCardGPSDBUnit.checkPreviousGPS(outletCardId)
                    && !QuickOrderHelper.isQuickOrder(outletCardId)
                    && UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() != 0) {
                mobileCoordinatesLogic.requestOnVisitSave(context, outletCardId);
            } else {
                mobileCoordinatesLogic.requestOnVisitCancel(context);
            }
        });
    }

    /**
     * Refreshes timeouts in the stack before starting a start-visit request with the start-visit
     * timeout preference. The new model then replaces its stack entry, so it is pending until a
     * fix overwrites it.
     */
    public void requestOnVisitStart(final FragmentActivity context, final long outletCardId) {
        SettingsDb.getVisCoordStack().updateTimeOutInStack();
        final LocationRequest locationRequest = requestLocation(context, outletCardId, null, null, false,
                UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get(), false, false);
        SettingsDb.getVisCoordStack().replace(locationRequest.mModel);
    }

    /**
     * Uses the scanning-length timeout and marks the request as coming from an unavailable outlet,
     * so its fix is never used to seed outlet coordinates.
     */
    public void requestOnOutletUnavailable(final FragmentActivity context, final long outletCardId) {
        requestLocAndAddToStack(context, outletCardId, null, null, false,
                Preferences.getObj().L_LENGTH_SCANNING_GPS.get(), false, true);
    }

    /**
     * Pending stack entries are restarted before the finish request is added. Because isFinish is
     * true, no GPS-disabled alert is raised and enforcement is read from the end-visit preference.
     */
    public void requestOnVisitSave(final FragmentActivity context, final long outletCardId) {
        restoreUnfinishedRequests();
        requestLocAndAddToStack(context, outletCardId, null, null, false,
                Preferences.getObj().L_LENGTH_SCANNING_GPS.get(), true, false);
    }

    /**
     * Warns about a disabled provider only when at least one pending request was restarted, since
     * a restored request cannot get a fix without GPS.
     */
    public void requestOnVisitCancel(final FragmentActivity context) {
        if (restoreUnfinishedRequests()) {
            if (!CoordinatesUtils.isProviderEnabled()) {
                showGPSDisabledAlert(context);
            }
        }
    }

    public void requestLocAndAddToStack(final FragmentActivity context,
                                        final long outletCardId,
                                        CoordinatesService.OnGpsOnRefuseCallback onGpsChangeCallback,
                                        CoordinatesService.OnTimeoutEndListener onTimeoutEndListener,
                                        final boolean isFake,
                                        final long timeout,
                                        final boolean isFinish,
                                        final boolean isFromOutletUnavailable) {
        final LocationRequest locationRequest = requestLocation(context, outletCardId, onGpsChangeCallback, onTimeoutEndListener, isFake,
                timeout, isFinish, isFromOutletUnavailable);
        // The model stored here has no coordinates yet, and onLocationObtained replaces it once a
        // fix arrives.
        SettingsDb.getVisCoordStack().replace(locationRequest.mModel);
    }

    /**
     * @param context                 - context
     * @param olCardId                - outlet card id
     * @param refuseCallback          - refuse callback. <b>can be null</b>
     * @param timeoutEndListener      - time out callback
     * @param isFake                  - fake visit
     * @param timeoutMin              - timeout in minutes
     * @param isFinish                - is finish visit
     * @param isFromOutletUnavailable - requested when the outlet is unavailable
     * @return - location request
     */
    public LocationRequest requestLocation(final FragmentActivity context,
                                           final long olCardId,
                                           CoordinatesService.OnGpsOnRefuseCallback refuseCallback,
                                           CoordinatesService.OnTimeoutEndListener timeoutEndListener,
                                           final boolean isFake,
                                           final long timeoutMin,
                                           final boolean isFinish,
                                           final boolean isFromOutletUnavailable) {
        // Key format shared with the callbacks, e.g. card 42 gives "421" for a finish request and
        // "420" for a start request.
        final String locationKey = olCardId + (isFinish ? "1" : "0");
        CoordinatesService.apply(service -> service.mOnTimeoutEndListeners.put(locationKey, timeoutEndListener));
        // A static slot, so each call overwrites the refuse callback set by any earlier request.
        CoordinatesUtils.Click.sRefuseCallback = refuseCallback;

        // Only start-type requests prompt the user; finish requests run silently even with the
        // provider off.
        if (!CoordinatesUtils.isProviderEnabled() && !isFinish) {
            Log.d(TAG, "GPS provider is disabled");
            showGPSDisabledAlert(context);
        }
        final LocationRequest locationRequest = new LocationRequest(new OutletCoordinates(olCardId, timeoutMin * MILLISECONDS_IN_MINUTE,
                2.440588E06, isFake, isFinish), isFromOutletUnavailable);
        // The listener is read back from the service map so the request uses whatever that map
        // holds for its key.
        locationRequest.mOnTimeoutEnd = CoordinatesService.run(service -> service.mOnTimeoutEndListeners.get(locationKey), null);
        // Runs after the constructor, so a zero timeout overrides the providers value of 1 set
        // when AGPS locations are ignored.
        if (timeoutMin == 0) {
            locationRequest.setProviders(0);
        }
        GeofenceHelper geofenceHelper;

        // Coordinates count as mandatory only when the preference is exactly 1; any other value
        // lets the helper accept mock locations.
        boolean isCoordinatesMandatory;
        if (isFinish) {
            isCoordinatesMandatory = UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() == 1;
        } else {
            isCoordinatesMandatory = UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() == 1;
        }

        geofenceHelper = GeofenceHelper.builder()
                .setLocationCallback((geofenceHelper1, location) -> locationRequest.onLocationObtained(location))
                .setTimeoutExpiredCallback(geofenceHelper1 -> locationRequest.onTimeoutExpired())
                .setTimeout(timeoutMin * MILLISECONDS_IN_MINUTE)
                .useMockLocation(!isCoordinatesMandatory)
                .useOneLocation(true)
                .build();
        locationRequest.setGeofenceHelper(geofenceHelper);
        // The service keeps only the newest helper, while the request holds its own reference for
        // stopGPS.
        CoordinatesService.apply(service -> {
            service.mGeofenceHelper = geofenceHelper;
            geofenceHelper.startGPS(service);
        });
        Logger.log(Event.GPS, Activity.Start);
        return locationRequest;
    }

    /**
     * Inner class that links one stack model to its GeofenceHelper and timeout listener and
     * handles both outcomes of the GPS run.
     */
    public class LocationRequest extends PLRequestObject {
        final OutletCoordinates mModel;
        /**
         * A null-object default lets stopGPS be called safely before setGeofenceHelper has been
         * called.
         */
        private GeofenceHelper mGeofenceHelper = GeofenceHelper.buildNull();
        private long mOlCardId;
        CoordinatesService.OnTimeoutEndListener mOnTimeoutEnd;
        private boolean mIsTimingEnabled;
        private boolean mIsFromOutletUnavailable;

        /**
         * The model's timeout is already in milliseconds and is handed to the superclass. Whether
         * timings are enabled is captured once here rather than checked on each callback.
         */
        public LocationRequest(OutletCoordinates model, boolean isFromOutletUnavailable) {
            super(model.mTimeout);
            mOlCardId = model.mOlCardId;
            mModel = model;
            if (Preferences.getObj().B_IGNORE_AGPS_LOCATION.get()) {
                setProviders(1);
            }
            mIsTimingEnabled = TimingsController.isVisitTimingEnabled();
            mIsFromOutletUnavailable = isFromOutletUnavailable;
        }

        public void setGeofenceHelper(GeofenceHelper geofenceHelper) {
            mGeofenceHelper = geofenceHelper;
        }

        @Override
        public void onTimeoutExpired() {
            // Only the timing update below depends on mIsTimingEnabled; the braced block after it
            // runs on every timeout.
            mGeofenceHelper.stopGPS();
            if (mIsTimingEnabled)
                setEndDateToGPSTimingsActivity(mOlCardId);
            {
                Intent intent = new Intent();
                intent.setAction("com.solroren.sw.visit.CLEAR_FAKE_COORD");
                // OLCARD_ID is sent as a long in this broadcast.
                intent.putExtra("OLCARD_ID", mModel.mOlCardId);
                CoordinatesService.apply(service -> {
                    intent.setPackage(service.getPackageName());
                    service.sendBroadcast(intent);

                    // Removing the map entry does not affect mOnTimeoutEnd, which was captured
                    // earlier and is still invoked below.
                    String locationKey = mModel.mOlCardId + (mModel.mIsFinish ? "1" : "0");
                    service.mOnTimeoutEndListeners.remove(locationKey);
                });
            }
            if (mOnTimeoutEnd != null) {
                mOnTimeoutEnd.onTimeoutEnd();
            }
        }

        @Override
        public void onLocationObtained(Location location) {
            // Closes the GPS timing sub-activity first, then fills the model and replaces its
            // stack entry so the pending request becomes a completed fix.
            if (mIsTimingEnabled)
                setEndDateToGPSTimingsActivity(mOlCardId);
            Logger.log(Event.GPS, Activity.Set);
            mModel.mLatitude = location.getLatitude();
            mModel.mLongitude = location.getLongitude();
            mModel.mATime = JulianDay.dateToJulianDay(Calendar.getInstance());
            // The stored fake flag follows the actual provider of this location and overrides the
            // isFake value the request was created with.
            mModel.mIsFake = location.isFromMockProvider();
            SettingsDb.getVisCoordStack().replace(mModel);

            CoordinatesService.apply(service -> {
                String locationKey = mModel.mOlCardId + "" + (mModel.mIsFinish ? "1" : "0");
                service.mOnTimeoutEndListeners.remove(locationKey);
                Intent intent = new Intent();
                intent.setAction("com.solroren.sw.visit.HANDLE_COORDINATE");
                intent.setPackage(service.getPackageName());
                // OLCARD_ID is sent as a String in this broadcast, unlike in the clear broadcast.
                intent.putExtra("OLCARD_ID", String.valueOf(mOlCardId));
                service.sendBroadcast(intent);
            });
            long outletID = DbOutletCoordinates.getOutletForVisit(mModel.mOlCardId);
            // This check reads the start-visit preference even for finish requests, but the
            // condition below excludes finish requests anyway.
            boolean enforceCoordinates = UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() != 0;
            boolean hasInitialCoordinatesForOutlet = DbOutletCoordinates.hasCoordinates(outletID);
            boolean isMarsMode = Preferences.getObj().B_MARS_MODE.get();

            // Outlet coordinates are seeded only for a start request on a known outlet (id not 0)
            // that has no coordinates yet, with start enforcement on, mars mode off, and a request
            // that did not come from the unavailable path.
            if (enforceCoordinates && !hasInitialCoordinatesForOutlet && !isMarsMode && outletID != 0 && !mModel.mIsFinish && !mIsFromOutletUnavailable) {
                final ContentValues values = new ContentValues(2);
                values.put("Latitude", location.getLatitude());
                values.put("Longitude", location.getLongitude());
                DbOutletCoordinates.insertOutletCoordinatesEdit(outletID, values);
            }
            Notifier.OUTLET_COORD.fireEvent();
        }

        private void setEndDateToGPSTimingsActivity(long olCardId) {
            TimingsController.setEndDateTimeForSubActivity(String.valueOf(olCardId),
                    TimingsActivities.GPS_COORDINATES.getActivityCode());
        }
    }

    /**
     * Without a context nothing can be shown, so only a warning is logged. A paused app gets a
     * system notification instead of a dialog. Otherwise the dialog is posted to the UI thread,
     * because callers such as restoreGpsRequest run on a background thread.
     */
    private void showGPSDisabledAlert(FragmentActivity context) {
        if (context == null) {
            Log.w(TAG, "context can not be NULL");
            return;
        }
        if (Foreground.get(context).isApplicationInPause()) {
            CoordinatesUtils.showGPSDisabledNotification(context);
        } else {
            context.runOnUiThread(() -> new GPSDisabledAlert().show(context.getSupportFragmentManager(), null));
        }
    }

    private void writeDissmisCoordinates(long olCardId) {
        final Intent intent = new Intent();

        intent.setAction("com.solroren.sw.visit.WRITE_DISMISS_COORD");
        intent.putExtra("OLCARD_ID", olCardId);

        CoordinatesService.apply(service -> {
            intent.setPackage(service.getPackageName());
            service.sendBroadcast(intent);
        });

        Log.d(TAG, "writeDissmisCoordinates: " + olCardId);
    }

    /**
     * Restarts every request the stack still reports as current, after updating their start times,
     * and returns true if there was at least one. Restored requests are not written back to the
     * stack, since their entries already exist there.
     */
    public boolean restoreUnfinishedRequests() {
        Log.d(TAG, "checkUnfinishedRequests");

        SettingsDb.getVisCoordStack().updateStartTimeInStack();

        final List<OutletCoordinates> outletCoordinatesList = SettingsDb.getVisCoordStack().readActualRequests();

        for (OutletCoordinates outletCoordinates : outletCoordinatesList) {
            // Restored requests are never flagged as coming from an unavailable outlet, so their
            // fixes may seed outlet coordinates.
            final LocationRequest locationRequest = new LocationRequest(outletCoordinates, false);
            String locationKey = outletCoordinates.mOlCardId + (outletCoordinates.mIsFinish ? "1" : "0");
            locationRequest.mOnTimeoutEnd = CoordinatesService.run(service -> service.mOnTimeoutEndListeners.get(locationKey), null);

            Logger.log(Event.GPS, Activity.Start);
            Log.d(TAG, "restoreUnfinishedRequests foreach - " + outletCoordinates.mOlCardId);

            GeofenceHelper geofenceHelper = GeofenceHelper.builder()
                    .setLocationCallback((geofenceHelper1, location) -> locationRequest.onLocationObtained(location))
                    .setTimeoutExpiredCallback(geofenceHelper1 -> locationRequest.onTimeoutExpired())
                    .setTimeout(outletCoordinates.mTimeout)
                    .useMockLocation(true)
                    .useOneLocation(true)
                    .build();
            locationRequest.setGeofenceHelper(geofenceHelper);
            // Each pass overwrites the service's helper, so after the loop it holds the last
            // restored one.
            CoordinatesService.apply(service -> {
                service.mGeofenceHelper = geofenceHelper;
                geofenceHelper.startGPS(service);
            });
        }

        return !outletCoordinatesList.isEmpty();
    }

}
