/*
 * Starts and tracks GPS location requests for visit sessions through a bound
 * PreciselyLocationService, and hands the results to MDBWritter through broadcasts. getInstance
 * starts the service and blocks until onCreate has stored the instance and the binding callback
 * has set mBound. restoreGpsRequest therefore calls getInstance from a new thread. Each request
 * wraps an OutletCoordinates model in a RequestHolder. On a fix, its LocationRequest stores the
 * coordinates in the settings-database stack and broadcasts HANDLE_COORDINATE. On a timeout with
 * no fix, it asks MDBWritter by local broadcast to delete the fake record and then runs the
 * session's timeout listener. Listeners are kept per session in a map, while the GPS-refuse
 * callback is a single static slot read by the GPS-disabled dialog.
 */
package com.solroren.sw.supervisor.services.gps.event;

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
import com.solroren.sw.corelib.db.utils.JulianDay;
import com.solroren.sw.corelib.gps.IPLocationService;
import com.solroren.sw.corelib.gps.PLRequestObject;
import com.solroren.sw.corelib.gps.PreciselyLocationService;
import com.solroren.sw.supervisor.services.gps.event.db.OutletCardGPSDBUnit;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.eventCoordStack.OutletCoordinates;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class VisitCoordinatesService extends Service
{
    private static final Logger LOG = Logger.getLogger(VisitCoordinatesService.class);
    public static final String FAKE_LATITUDE = "85";
    public static final String FAKE_LONGITUDE = "-15";
    /**
     * Converts the scanning time to milliseconds, e.g. 3 minutes × 60000 = 180000 ms.
     */
    private final int MILLISECONDS_IN_MINUTE = 60000;
    /**
     * Static and re-fetched lazily in requestLocation and isProviderEnabled when null, so the
     * static isProviderEnabled works without an instance.
     */
    private static LocationManager mLocationManager;
    /**
     * Session id to listener; the value may be null. An entry is removed when a fix arrives or
     * when a timeout ends without a fix.
     */
    private final HashMap<String, OnTimeoutEndListener> mOnTimeoutEndListeners = new HashMap<>();
    /**
     * One slot shared by all requests: each requestLocation call overwrites it, and the dialog's
     * cancel button calls it once and then clears it, so only the latest caller is notified.
     */
    private static OnGpsOnRefuseCallback mRefuseCallback = null;
    /**
     * Set in onCreate and cleared in onDestroy; getInstance waits on the class monitor until it is
     * non-null and bound.
     */
    private static VisitCoordinatesService instance;


    public interface OnGpsOnRefuseCallback
    {
        void onGpsOnRefuse();
    }

    public interface OnTimeoutEndListener
    {
        void onTimeoutEnd();
    }

    /**
     * Pairs a stored model with its location request; the timeout listener is assigned by callers
     * after construction.
     */
    private class RequestHolder
    {
        final OutletCoordinates model;
        final PLRequestObject requestObject;
        OnTimeoutEndListener mOnTimeoutEnd;

        public RequestHolder(OutletCoordinates outlet)
        {
            model = outlet;
            requestObject = new LocationRequest(model);
        }

        class LocationRequest extends PLRequestObject
        {
            public LocationRequest(OutletCoordinates model)
            {
                super(model.mTimeout);
                // When the ignore-AGPS preference is on, the request is narrowed with
                // setProviders(1).
                if(Preferences.getObj().B_IGNORE_AGPS_LOCATION.get())
                {
                    setProviders(1);
                }
            }

            @Override
            public void onTimeoutExpired()
            {
                // On timeout, an AGPS coordinate held by the bound service is used as the result
                // and goes through the same path as a real fix.
                if(mService != null && mService.hasAGPSCoord())
                {
                    onLocationObtained(mService.getAGSLocation());
                }
                else
                {
                    // No location obtained: ask MDBWritter to clear the fake record
                    Intent intent = new Intent();
                    intent.setAction(MDBWritter.CLEAR_FAKE_COORD);
                    intent.putExtra(MDBWritter.SESSION_ID, model.mSessionId);
                    LocalBroadcastManager.getInstance(VisitCoordinatesService.this).sendBroadcast(intent);
                    // The listener is removed from the map first but still runs through the
                    // holder's own reference.
                    mOnTimeoutEndListeners.remove(model.mSessionId);
                    if (mOnTimeoutEnd != null) {
                        mOnTimeoutEnd.onTimeoutEnd();
                    }
                }
            }

            @Override
            public void onLocationObtained(Location location)
            {
                model.mLatitude = location.getLatitude();
                model.mLongitude = location.getLongitude();
                // The stored time is the current clock time as a Julian day, not the time carried
                // by the Location.
                model.mATime = JulianDay.dateToJulianDay(Calendar.getInstance());
                // Overwrites this session's stack entry with the coordinates; MDBWritter reads the
                // stack when the broadcast below triggers its checkSettingsDB.
                SettingsDb.getEventCoordStack().replace(model);
                mOnTimeoutEndListeners.remove(model.mSessionId);
                //send BCast for MDBWritter to write the coordinate
                Intent intent = new Intent();
                intent.setAction(MDBWritter.HANDLE_COORDINATE);
                // A global broadcast, because MDBWritter registers HANDLE_COORDINATE with
                // registerReceiver and not with LocalBroadcastManager.
                sendBroadcast(intent);
            }
        }
    }

    /**
     * A non-cancelable dialog that forces a choice: Yes opens the system location settings, and
     * Cancel fires the static refuse callback once and clears it.
     */
    public static class GPSDisabledAlert extends DialogFragment
    {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            return new AlertDialog.Builder(getActivity(), R.style._AlertDialogTheme)
                    .setTitle(R.string.label_location_service_disabled_title)
                    .setMessage(R.string.label_location_service_disabled_message)
                    .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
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
        }
    }
    /**
     * On a new thread: a non-null session with no previous GPS record has its stored requests
     * restored and a new request started; otherwise only stored requests are restored, with an
     * alert if GPS is off.
     */
    public static void restoreGpsRequest(final FragmentActivity activity, final String sessionId)
    {
        performOnBackgroundThread(new Runnable() {
            public void run() {
                instance = VisitCoordinatesService.getInstance(activity);
                if (sessionId != null && !OutletCardGPSDBUnit.checkPreviousGPS(sessionId)) {
                    instance.requestOnVisitSave(activity, sessionId);
                }
                else {
                    instance.requestOnVisitCancel(activity);
                }
            }
        });

    }

    /**
     * Calls startService and loops on wait until onCreate sets instance and onServiceConnected
     * sets mBound and calls notifyAll. The loop re-checks after every wake-up, and an interrupt is
     * only printed before waiting resumes.
     */
    public static VisitCoordinatesService getInstance(Context context)
    {
        LOG.debug("VisitCoordinatesService getInstance");
        synchronized (VisitCoordinatesService.class)
        {
            if (instance != null && instance.mBound) {
                return instance;
            }
            context.startService(new Intent(context, VisitCoordinatesService.class));
            while (instance == null || !instance.mBound) {
                LOG.debug("synchronized (IPLocationService.class)");
                try {
                    VisitCoordinatesService.class.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return instance;
        }
    }

    /**
     * Null until the binding completes; requestLocation and restoreUnfinishedRequests call it
     * without a check, so they rely on getInstance having returned.
     */
    public IPLocationService mService;
    protected boolean mBound;
    private ServiceConnection mConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            PreciselyLocationService.LocationBinder binder = (PreciselyLocationService.LocationBinder) service;
            mService = binder.getService();
            mService.setStopLMOnJobDone(true, false);
            mBound = true;
            // Notifies under the same lock getInstance waits on, waking every waiting caller.
            synchronized (VisitCoordinatesService.class) {
                LOG.info("on PreciselyLocationService bind");
                VisitCoordinatesService.class.notifyAll();
            }
        }

        public void onServiceDisconnected(ComponentName className)
        {
            LOG.info("on service unbind");
            // While this is false, a new getInstance call blocks until the service connects again.
            mBound = false;
        }
    };



    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return Service.START_STICKY;
    }

    @Override
    public void onCreate()
    {
        LOG.debug("Initialize Location service (onCreate)");

        //init references to instances
        instance = this;

        // Listeners from an earlier instance are dropped; holders restored afterwards get null
        // listeners until requestLocation adds new ones.
        mOnTimeoutEndListeners.clear();

        mLocationManager = (LocationManager) SalesWorksApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Only logged here; the user alert is shown per request in requestLocation.
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            LOG.warn("GPS provider was disabled");
        }

        Intent bindIntent = new Intent(this, PreciselyLocationService.class);
        // BIND_AUTO_CREATE creates PreciselyLocationService if needed; the binder arrives later in
        // mConnection.
        bindService(bindIntent, mConnection, BIND_AUTO_CREATE);
    }

    /**
     * Does nothing when there is no instance or the service is not yet bound.
     */
    public static void cancelRequest()
    {
        if (instance != null)
        {
            if (instance.mService != null )
            {
                instance.mService.stopAllRequest();
            }
        }
    }

    /**
     * Starts a new thread on every call and returns it so the caller can join it.
     */
    public static Thread performOnBackgroundThread(final Runnable runnable)
    {
        final Thread t = new Thread(runnable);
        t.start();
        return t;
    }

    /**
     * Attempts to start first location request
     */
    public void requestOnVisitStart(FragmentActivity activity, String sessionId)
    {
        // Pending requests are stopped only when GPS is enabled. Unlike requestOnVisitSave, the
        // new request is not stored in the stack here.
        if (isProviderEnabled())
        {
            mService.stopAllRequest();//clear stack
        }

        SettingsDb.getEventCoordStack().updateTimeoutInStack();
        requestLocation(activity, sessionId, null, null, false, Preferences.getObj().getOnVisitStartGPSTimeout());
    }

    /**
     * Attempts to resume location request
     */
    public void requestOnVisitSave(FragmentActivity activity, String sessionId)
    {
        restoreUnfinishedRequests();
        // Stored requests are resumed before the new one, which is then written to the stack by
        // requestLocAndAddToStack.
        requestLocAndAddToStack(activity, sessionId, null, null, false, Preferences.getObj().L_LENGTH_SCANNING_GPS.get());
    }

    /**
     * Restores unfinished requests and alerts if some were restored while GPS is disabled
     */
    public void requestOnVisitCancel(FragmentActivity activity)
    {
        // Restoring always runs because it is evaluated first; the alert appears only when
        // something was restored and GPS is off.
        if(restoreUnfinishedRequests() && !VisitCoordinatesService.isProviderEnabled())
        {
            showGPSDisabledAlert(activity);
        }
    }


    /**
     * Method executes {@link #requestLocation(FragmentActivity, String, OnGpsOnRefuseCallback, OnTimeoutEndListener, boolean, long)}
     * and add result OutletCoordinates to the settings database's eventCoordStack.
     * @param context
     * @param sessionId
     * @param onTimeoutEnd
     */
    public void requestLocAndAddToStack(FragmentActivity context, String sessionId,
                                        OnGpsOnRefuseCallback mRefuseCallback,
                                        OnTimeoutEndListener onTimeoutEnd, boolean overwriteNotSyncedCoordinates, long timeFrameMinutes)
    {
        // The model is stored after the request has been handed to the location service.
        RequestHolder requestHolder = requestLocation(context, sessionId, mRefuseCallback, onTimeoutEnd, overwriteNotSyncedCoordinates, timeFrameMinutes);
        // add record about current visit to stack
        SettingsDb.getEventCoordStack().replace(requestHolder.model);
    }

    /**
     * Method executes proper location requests and returns its result
     * @param context
     * @param sessionId - store id of the request
     * @param mRefuseCallback - mb null
     * @param onTimeoutEnd - mb null
     * @param overwriteNotSyncedCoordinates - whether not synced coordinates may be overwritten
     * @param timeFrameMinutes - scanning time in minutes
     */
    public RequestHolder requestLocation(FragmentActivity context, String sessionId, OnGpsOnRefuseCallback mRefuseCallback,
                                         OnTimeoutEndListener onTimeoutEnd, boolean overwriteNotSyncedCoordinates, long timeFrameMinutes)
    {
        // Stored even when null, replacing any earlier listener for the same session.
        mOnTimeoutEndListeners.put(sessionId, onTimeoutEnd);
        VisitCoordinatesService.mRefuseCallback = mRefuseCallback;

        if (VisitCoordinatesService.mLocationManager == null)
        {
            VisitCoordinatesService.mLocationManager =
                    (LocationManager) SalesWorksApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        //Alert if Location is disabled
        if (!VisitCoordinatesService.mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            LOG.debug("GPS provider is disabled");
            // The request still goes ahead while GPS is off; the alert is only shown alongside it.
            showGPSDisabledAlert(context);
        }

        //Get visit GPS Timeout
        long mTimeoutTill = timeFrameMinutes * MILLISECONDS_IN_MINUTE;
        OutletCoordinates mCurCoordinates = new OutletCoordinates(sessionId, mTimeoutTill , -1.0, overwriteNotSyncedCoordinates, false);
        RequestHolder requestHolder = new RequestHolder(mCurCoordinates);
        //init timerOff listener with value
        requestHolder.mOnTimeoutEnd = mOnTimeoutEndListeners.get(sessionId);
        //no scanning time: switch the request to provider set 0
        if (timeFrameMinutes == 0)
        {
            // Runs after the LocationRequest constructor, so it overrides the provider set chosen
            // by the ignore-AGPS preference.
            requestHolder.requestObject.setProviders(0);
        }
        mService.addLocationRequest(requestHolder.requestObject);

        return requestHolder;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        // Unbinding and clearing instance makes the next getInstance call start and bind a new
        // service.
        unbindService(mConnection);

        instance = null;
    }


    /**
     * @return true if gps provider was enabled, otherwise - false.
     */
    public static boolean isProviderEnabled()
    {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager)SalesWorksApplication.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
        }

        // Returns false when the system returns no LocationManager.
        return mLocationManager != null && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Show alert that GPS is disabled.<br>
     * If ok, show system menu to enable gps.<br>
     * if cancel, notify the refuse callback
     */
    private void showGPSDisabledAlert(final FragmentActivity context)
    {
        // With a null activity no alert is shown; the caller's request still proceeds.
        if (context == null) {
            LOG.warn("context can not be NULL");
        } else {
            // Posted to the UI thread because callers such as restoreGpsRequest run on a
            // background thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new GPSDisabledAlert().show(context.getSupportFragmentManager(), null);
                }
            });
        }
    }

    /**
     * Asks MDBWritter to write a fake record for the session
     *
     * @param sessionId String
     */
    private void writeDissmisCoordinates(String sessionId)
    {
        Intent intent = new Intent();
        intent.setAction(MDBWritter.WRITE_DISMISS_COORD);
        intent.putExtra(MDBWritter.SESSION_ID, sessionId);
        // Sent locally, because MDBWritter registers WRITE_DISMISS_COORD with
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Re-adds valid stored requests to the location service
     * @return true if any request was restored
     */
    private boolean restoreUnfinishedRequests()
    {
        LOG.debug("checkUnfinishedRequests");

        SettingsDb.getEventCoordStack().updateStartTimeInStack();
        // The stored models are reused as they are, so each restored request keeps its stored
        // mTimeout.
        ArrayList<OutletCoordinates> outlets = new ArrayList<>(SettingsDb.getEventCoordStack().getActualRequests());
        for(OutletCoordinates outlet: outlets) {
            RequestHolder requestHolder = new RequestHolder(outlet);
            //init timerOff listener with value
            requestHolder.mOnTimeoutEnd = mOnTimeoutEndListeners.get(outlet.mSessionId);
            mService.addLocationRequest(requestHolder.requestObject);
        }
        // True when at least one stored request was re-added.
        return !outlets.isEmpty();
    }
}
