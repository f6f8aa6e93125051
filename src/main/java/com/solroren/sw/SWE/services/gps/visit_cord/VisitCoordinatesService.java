/*
 * Gets a GPS fix for an outlet card visit from a bound PreciselyLocationService and records the
 * result in the visit stack database. Results go to MDBWritter through local broadcasts. Callers
 * obtain the service through the static getInstance, which starts it and blocks on the class
 * monitor until the binding callback notifies. restoreGpsRequest therefore calls it from a new
 * thread, because service creation and binding callbacks arrive on the main thread. Every request
 * is wrapped in a RequestHolder, whose LocationRequest callbacks either store the fix and
 * broadcast HANDLE_COORDINATE, or on timeout fall back to an AGPS fix, or else broadcast
 * CLEAR_FAKE_COORD and fire the card's timeout listener.
 */
package com.solroren.sw.SWE.services.gps.visit_cord;

import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.SWE.services.gps.visit_cord.db.VisStackDBUnit;
import com.solroren.sw.SWE.visit.visit_pref.QuickOrderHelper;
import com.solroren.sw.corelib.db.utils.JulianDay;
import com.solroren.sw.corelib.gps.IPLocationService;
import com.solroren.sw.corelib.gps.PLRequestObject;
import com.solroren.sw.corelib.gps.PreciselyLocationService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class VisitCoordinatesService extends Service {

    private static final Logger LOG = Logger.getLogger(VisitCoordinatesService.class);
    public static final String FAKE_LATITUDE = "85";
    public static final String FAKE_LONGITUDE = "-15";
    private static VisitCoordinatesService instance;
    private static OnGpsOnRefuseCallback mRefuseCallback = null;
    /**
     * 60000, used to turn minute timeouts into milliseconds.
     */
    private final int MILLISECONDS_IN_MINUTE = 1000 * 60;
    /**
     * One timeout listener per outlet card id. A new request for the same card replaces the
     * earlier entry, and the entry is removed once a fix is stored or the timeout ends.
     */
    private final HashMap<Long, OnTimeoutEndListener> mOnTimeoutEndListeners = new HashMap<>();
    public IPLocationService mService;
    protected boolean mBound;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            PreciselyLocationService.LocationBinder binder = (PreciselyLocationService.LocationBinder) service;
            mService = binder.getService();
            mService.setStopLMOnJobDone(true, false);
            // mBound is set before notifyAll, so threads woken in getInstance see the loop
            // condition satisfied.
            mBound = true;
            synchronized (VisitCoordinatesService.class) {
                LOG.info("on PreciselyLocationService bind");
                VisitCoordinatesService.class.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            LOG.info("on service unbind");
            // With mBound false, the next getInstance call waits again for a rebind.
            mBound = false;
        }
    };

    public static VisitCoordinatesService getInstance(Context context) {
        LOG.debug("VisitCoordinatesService getInstance");
        synchronized (VisitCoordinatesService.class) {
            // Both checks are needed: instance is set in onCreate, but mService becomes usable
            // only later, when binding completes.
            if (instance == null || !instance.mBound) {
                context.startService(new Intent(context, VisitCoordinatesService.class));
                // The loop re-checks after every wake-up because notifyAll or an interrupt can
                // wake the thread before binding is done; an interrupt is logged and the thread
                // goes back to waiting.
                do {
                    LOG.debug("synchronized (IPLocationService.class)");
                    try {
                        VisitCoordinatesService.class.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (instance == null || !instance.mBound);
            }
            return instance;
        }
    }

    public static void restoreGpsRequest(final FragmentActivity activity, final Long olCardId) {
        performOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                instance = getInstance(activity);
                // With no card, an existing GPS record, or a quick order, only the stored requests
                // are resumed. Otherwise a new stacked save request is made for the card.
                if ((olCardId == null)
                        || OutletCardGPSDBUnit.checkPreviousGPS(olCardId)
                        || QuickOrderHelper.isQuickOrder(olCardId)) {
                    instance.requestOnVisitCancel(activity);
                } else {
                    instance.requestOnVisitSave(activity, olCardId);
                }
            }
        });
    }

    /**
     * Starts a new plain thread on each call and returns it already running.
     */
    public static Thread performOnBackgroundThread(final Runnable runnable) {
        final Thread t = new Thread() {
            @Override
            public void run() {
                runnable.run();
            }
        };
        t.start();
        return t;
    }

    @Override
    public void onCreate() {
        LOG.debug("Initialize Location service (onCreate)");
        instance = this;
        mOnTimeoutEndListeners.clear();
        mLocationManager = (LocationManager) SalesWorksApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Only logs here. The dialog is shown per request in requestLocation.
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LOG.warn("GPS provider was disabled");
        }
        // BIND_AUTO_CREATE creates PreciselyLocationService if it is not running; mConnection then
        // finishes the setup.
        bindService(new Intent(this, PreciselyLocationService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        unbindService(mConnection);
        instance = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Needs mService bound, as getInstance ensures. If GPS is on, all outstanding location
     * requests are stopped first. Stack timeouts are then updated and a request is made with the
     * visit-start timeout; it is not added to the stack.
     */
    public void requestOnVisitStart(FragmentActivity context, long olCardId) {
        if (isProviderEnabled()) {
            mService.stopAllRequest();
        }
        VisStackDBUnit.updateTimeOutInStack();
        requestLocation(context, olCardId, null, null, false,
                Preferences.getObj().getOnVisitStartGPSTimeout());
    }

    /**
     * Resubmits stored requests first, then adds a new stacked request that uses the
     * L_LENGTH_SCANNING_GPS minutes.
     */
    public void requestOnVisitSave(FragmentActivity context, long olCardId) {
        restoreUnfinishedRequests();
        requestLocAndAddToStack(context, olCardId, null, null, false,
                Preferences.getObj().L_LENGTH_SCANNING_GPS.get());
    }

    public void requestOnVisitCancel(FragmentActivity context) {
        // The GPS alert appears only when there were stored requests to resume and GPS is off.
        if (restoreUnfinishedRequests()) {
            if (!isProviderEnabled()) {
                showGPSDisabledAlert(context);
            }
        }
    }

    /**
     * Yes opens the system location settings. Cancel fires the pending refuse callback once and
     * clears it. Being non-cancelable, the dialog cannot be dismissed by back press or an outside
     * tap without a choice.
     */
    public static class GPSDisabledAlert extends DialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialog alert = new AlertDialog
                    .Builder(getActivity(), R.style._AlertDialogTheme)
                    .setTitle(R.string.label_location_service_disabled_title)
                    .setMessage(R.string.label_location_service_disabled_message)
                    .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity()
                                    .startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (mRefuseCallback != null) {
                                mRefuseCallback.onGpsOnRefuse();
                                mRefuseCallback = null;
                            }
                        }
                    })
                    .setCancelable(false)
                    .create();

            return alert;
        }

    }

    public void requestLocAndAddToStack(FragmentActivity context, long olCardId,
                                        OnGpsOnRefuseCallback refuseListener,
                                        OnTimeoutEndListener timeoutListener,
                                        boolean overwriteNotSyncedCoordinates, long timeoutMinutes) {
        RequestHolder holder = requestLocation(context, olCardId, refuseListener, timeoutListener,
                overwriteNotSyncedCoordinates, timeoutMinutes);
        // Stores the request's model, still without coordinates, in the visit stack so that
        // restoreUnfinishedRequests can resubmit it later.
        VisStackDBUnit.addReqToStack(holder.model);
    }

    public RequestHolder requestLocation(FragmentActivity context, long olCardId,
                                         OnGpsOnRefuseCallback refuseListener,
                                         OnTimeoutEndListener timeoutListener,
                                         boolean overwriteNotSyncedCoordinates, long timeoutMinutes) {
        // A null listener is stored too. The refuse callback is a single static slot, so each call
        // replaces the previous request's callback.
        mOnTimeoutEndListeners.put(olCardId, timeoutListener);
        mRefuseCallback = refuseListener;
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) SalesWorksApplication.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
        }
        // The alert is only a prompt; the request below is still submitted with GPS off.
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LOG.debug("GPS provider is disabled");
            showGPSDisabledAlert(context);
        }
        // Example: 5 minutes gives 5 * 60000 = 300000 ms. The long times int product stays long.
        // Acquisition time is -1 until a fix arrives.
        RequestHolder request = new RequestHolder(new OutletCoordinates(olCardId,
                timeoutMinutes * MILLISECONDS_IN_MINUTE, -1, overwriteNotSyncedCoordinates));
        request.mOnTimeoutEnd = mOnTimeoutEndListeners.get(olCardId);
        // Runs after the LocationRequest constructor, so it overrides any provider setting made
        // there for a zero timeout.
        if (timeoutMinutes == 0) {
            request.requestObject.setProviders(0);
        }
        mService.addLocationRequest(request.requestObject);
        return request;
    }

    private static LocationManager mLocationManager;

    /**
     * False until a LocationManager has been obtained in onCreate or requestLocation.
     */
    public static boolean isProviderEnabled() {
        return mLocationManager != null
                && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * A null activity only logs a warning. Otherwise the dialog is posted to the UI thread,
     * because requests can run on the background thread from restoreGpsRequest.
     */
    private void showGPSDisabledAlert(final FragmentActivity activity) {
        if (activity == null) {
            LOG.warn("context can not be NULL");
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new GPSDisabledAlert().show(activity.getSupportFragmentManager(), null);
                }
            });
        }
    }

    private void writeDissmisCoordinates(long olCardId) {
        Intent intent = new Intent();
        intent.setAction(MDBWritter.WRITE_DISMISS_COORD);
        intent.putExtra(MDBWritter.OLCARD_ID, olCardId);
        // MDBWritter receives this and adds a fake GPS record for the card.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        LOG.debug("writeDissmisCoordinates: " + olCardId);
    }

    private boolean restoreUnfinishedRequests() {
        LOG.debug("checkUnfinishedRequests");
        // Stack start times are updated before the valid requests are read back.
        VisStackDBUnit.updateStartTimeInStack();
        ArrayList<OutletCoordinates> olCoordinatesList = VisStackDBUnit.getValidCoordRequests();
        for (OutletCoordinates model : olCoordinatesList) {
            RequestHolder request = new RequestHolder(model);
            // The listener map is cleared in onCreate, so after a restart this lookup can yield
            // null and no timeout callback fires.
            request.mOnTimeoutEnd = mOnTimeoutEndListeners.get(model.mOlCardId);
            mService.addLocationRequest(request.requestObject);
            LOG.debug("restoreUnfinishedRequests foreach - " + model.mOlCardId);
        }
        // True when at least one stored request was resubmitted.
        return !olCoordinatesList.isEmpty();
    }

    /**
     * Pairs a stack model with the location request built from it; the timeout listener is
     * attached after construction.
     */
    private class RequestHolder {
        final OutletCoordinates model;
        final PLRequestObject requestObject;
        OnTimeoutEndListener mOnTimeoutEnd;

        public RequestHolder(OutletCoordinates model) {
            this.model = model;
            this.requestObject = new LocationRequest(model);
        }

        class LocationRequest extends PLRequestObject {

            public LocationRequest(OutletCoordinates model) {
                // The model's timeout is already in milliseconds.
                super(model.mTimeout);
                if (Preferences.getObj().B_IGNORE_AGPS_LOCATION.get())
                    setProviders(1);
            }

            @Override
            public void onTimeoutExpired() {
                // On timeout, an AGPS fix held by the location service counts as an obtained
                // location. Without one, the fake record is cleared, the card's listener is
                // dropped and the captured listener is notified.
                if (mService != null && mService.hasAGPSCoord())
                    onLocationObtained(mService.getAGSLocation());
                else {
                    // delete fake GPS record
                    Intent intent = new Intent();
                    intent.setAction(MDBWritter.CLEAR_FAKE_COORD);
                    intent.putExtra(MDBWritter.OLCARD_ID, model.mOlCardId);
                    LocalBroadcastManager.getInstance(VisitCoordinatesService.this).sendBroadcast(intent);

                    mOnTimeoutEndListeners.remove(model.mOlCardId);

                    if (mOnTimeoutEnd != null) {
                        mOnTimeoutEnd.onTimeoutEnd();
                    }
                }
            }

            @Override
            public void onLocationObtained(Location location) {
                // Stored as strings, which MDBWritter parses back to doubles; the acquisition time
                // is the current Julian day.
                model.mLatitude = String.valueOf(location.getLatitude());
                model.mLongitude = String.valueOf(location.getLongitude());
                model.mATime = JulianDay.dateToJulianDay(Calendar.getInstance());

                // The model is re-stacked with coordinates, then HANDLE_COORDINATE makes
                // MDBWritter move it to the outlet card table. The timeout listener is removed
                // without being called.
                VisStackDBUnit.addReqToStack(model);
                mOnTimeoutEndListeners.remove(model.mOlCardId);

                Intent intent = new Intent();
                intent.setAction(MDBWritter.HANDLE_COORDINATE);
                LocalBroadcastManager.getInstance(VisitCoordinatesService.this).sendBroadcast(intent);
            }
        }
    }

    /**
     * Fired by the GPS dialog's Cancel button for the most recent request that supplied a
     * callback.
     */
    public interface OnGpsOnRefuseCallback {
        void onGpsOnRefuse();
    }

    /**
     * Called when a request times out with no GPS or AGPS fix.
     */
    public interface OnTimeoutEndListener {
        void onTimeoutEnd();
    }
}
