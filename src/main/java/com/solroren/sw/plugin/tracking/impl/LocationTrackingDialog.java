/*
 * Captures one GPS fix for the start or end of a working day inside a countdown window. It shows
 * progress and remaining time while it waits. A GeofenceHelper delivers the location to a
 * StartLocationRequest or EndLocationRequest, chosen by the dialog type. The request saves the
 * day's time and coordinates, notifies the listener and starts or stops host location tracking.
 * The countdown timer drives the progress bar. It prompts for location settings when the provider
 * is off and offers a retry when it runs out. The remaining time and dialog type survive
 * recreation through the saved instance state. finish() stops GPS and the timer and dismisses the
 * dialog.
 */
package com.solroren.sw.plugin.tracking.impl;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.gps.DialogUtil;
import com.solroren.sw.corelib.gps.PLRequestObject;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.plugin.tracking.Package;
import com.solroren.sw.plugin.tracking.R;
import com.solroren.sw.plugin.tracking.impl.db.DbTimeLocation;

import java.lang.ref.WeakReference;

/**
 * Dialog for getting location coordinates. It shows progress and time remaining,
 * notifies user in case of problem with GPS  etc.
 */
public class LocationTrackingDialog extends DialogFragment {

    /**
     * Dialog type values: START_DAY_TYPE picks StartLocationRequest, and any other value picks
     * EndLocationRequest.
     */
    public final static int START_DAY_TYPE = 0;
    public final static int END_DAY_TYPE = 1;
    protected OnGetLocationListener mListener;
    private final static int TIMER_STEP = 100;//millisecond
    private final static long TIMEOUT_MATTONI = 1000 * 60 * 3 + 1;//millisecond
    /**
     * 6 minutes plus 1 ms, which is 360001 ms; getTimeout() returns this as the full countdown
     * length.
     */
    private final static long TIMEOUT = 1000 * 60 * 6 + 1;//millisecond

    public static final String TIME_REMAINING = "TIME_REMAINING";
    public static final String DIALOG_TYPE = "DIALOG_TYPE";

    public ProgressBar mTimeProgressBar;
    private TextView mTimeRemaining;

    private int mDialogType;
    private CountDownTimer mTimer;
    /**
     * Updated on every tick and saved in onSaveInstanceState, so a recreated dialog resumes the
     * countdown rather than restarting it.
     */
    private Long mTimeRemainingMilis;

    /**
     * Starts as a null-object helper, so onDestroy and finish can call stopGPS() even if GPS was
     * never started.
     */
    private GeofenceHelper mGeofenceHelper = GeofenceHelper.buildNull();

    public static LocationTrackingDialog getInstance(int dialogType, OnGetLocationListener listener) {
        LocationTrackingDialog frg = new LocationTrackingDialog();
        frg.init(dialogType, listener);
        return frg;
    }

    private void init(int dialogType, OnGetLocationListener listener) {
        mDialogType = dialogType;
        mListener = listener;
    }

    public void setListener(OnGetLocationListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {


        // A fresh dialog gets the full 360001 ms. A recreated one takes the saved remainder and
        // restores the saved type over the one given to init().
        mTimeRemainingMilis = savedInstanceState == null ? getTimeout() : savedInstanceState.getLong(TIME_REMAINING);
        if (savedInstanceState != null) {
            mDialogType = savedInstanceState.getInt(DIALOG_TYPE);
        }
        // Too little time left to request coordinates: show the failure dialog instead
        if (mTimeRemainingMilis - TIMER_STEP > TIMER_STEP * 1){
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.r_track_location_dialog, null);
            mTimeProgressBar = view.findViewById(R.id.track_location_time_progress);
            mTimeRemaining = view.findViewById(R.id.track_location_time_remaining);

            //setting up listener for PLRequestObject;
            final PLRequestObject rqob = mDialogType == START_DAY_TYPE ?
                    new StartLocationRequest(mTimeRemainingMilis - 1000, this) :
                    new EndLocationRequest(mTimeRemainingMilis - 1000, this);

            mGeofenceHelper = GeofenceHelper.builder()
                    .setLocationCallback((helper, location) -> {
                        rqob.onLocationObtained(location);
                    })
                    .useLastLocation(false)
                    .useOneLocation(true)
                    .useMockLocation(false)
                    .build();
            mGeofenceHelper.startGPS(getContext());

            initTimer();

            // Not cancelable, so the dialog can only close through its buttons or finish().
            setCancelable(false);

            AlertDialog dialog = new AlertDialog.Builder(getContext(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.label_location_service_coordinates_capture)
                    .setPositiveButton(R.string.label_cancel,
                            (dialogInterface, i) -> {
                                Logger.log(Event.GPS, Activity.Close);
                                finish();
                            }
                    )
                    .create();
            dialog.setView(view);
            return dialog;
        }else{
            return showGPScouldNotBeGotten(this);
        }

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops GPS when the fragment is destroyed, in case finish() did not already run.
        mGeofenceHelper.stopGPS();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(TIME_REMAINING, mTimeRemainingMilis);
        outState.putInt(DIALOG_TYPE, mDialogType);
    }

    public void finish() {
        // Stops GPS, cancels the countdown if it was started, then dismisses. Every button and
        // callback in this class ends through here.
        super.onDestroy();
        mGeofenceHelper.stopGPS();
        if (mTimer != null)
            mTimer.cancel();
        dismiss();
    }

    private void initTimer() {
        // Counts down from the current remainder rather than from TIMEOUT, so a recreated dialog
        // continues where it stopped.
        mTimer = new CountDownTimer(mTimeRemainingMilis, TIMER_STEP) {  // time in milliseconds
            private boolean mIsShowing = false;

            @Override
            public void onTick(long millis) {
                mTimeRemainingMilis = millis;

                // Progress is the elapsed share of the full timeout. For example, 270000 ms left
                // gives (360001 - 270000) / 360001, about 0.25, which is 25.
                double seconds = getTimeout() - millis;
                double fraction = seconds / getTimeout();
                mTimeProgressBar.setProgress((int) (fraction * 100.f));

                mTimeRemaining.setText(FormatterUtility.millisToHours(millis));

                // mIsShowing limits the GPS-disabled prompt to once per timer run, though the
                // check runs every 100 ms tick. Each of that prompt's outcomes finishes this
                // dialog.
                if(!mIsShowing && !CoordinatesUtils.isProviderEnabled()){
                    mIsShowing = true;

                    DialogInterface.OnClickListener gpsSettingsListener = (dialogInterface, i) -> {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        finish();
                    };
                    DialogInterface.OnClickListener onCancelListener = (dialogInterface, i) ->finish();
                    DialogInterface.OnDismissListener onDismissListener = dialogInterface -> finish();

                    // getContext() may be null if the fragment has detached while the timer still
                    // ticks.
                    if(getContext() != null){
                        DialogUtil.showGPSDisabledDialog(getContext(), gpsSettingsListener,
                                onCancelListener, onDismissListener);
                    }
                }
            }

            @Override
            public void onFinish() {
                mGeofenceHelper.stopGPS();

                // The remainder is zeroed, so if the dialog is recreated from saved state it goes
                // straight to the failure dialog.
                mTimeRemainingMilis = 0L;
                mIsShowing = false;

                if(getContext() != null){
                    DialogUtil.showReceiveCoordinateFailedDialog(getContext(),
                            (dialogInterface, i) -> retry(),
                            (dialogInterface, i) -> finish(),
                            dialogInterface -> finish());
                }
            }
        };
        mTimer.start();
    }

    private void retry() {
        // Retry shows a new dialog of the same type and listener, which starts a full timeout.
        // This one is then finished.
        getInstance(mDialogType, mListener).show(getFragmentManager(), "FRG_COORDS_TAG");
        finish();
    }

    /**
     * Builds the coordinates-failed dialog, with retry and finish actions bound to the given
     * dialog. It is used both instead of the capture view and after a request timeout.
     */
    static AlertDialog showGPScouldNotBeGotten(final LocationTrackingDialog self){
         return DialogUtil.showReceiveCoordinateFailedDialog(self.getContext(),
                (dialogInterface, i) -> self.retry(),
                (dialogInterface, i) -> self.finish(),
                dialogInterface -> self.finish());
    }

    private static long getTimeout() {
        return TIMEOUT;
    }

    /**
     * isEndDay is false for a start-of-day result and true for an end-of-day result, whether or
     * not coordinates were obtained.
     */
    public interface OnGetLocationListener {
        void onRequest(boolean isEndDay);
    }

    private class StartLocationRequest extends PLRequestObject {

        /**
         * Held weakly, so a pending request does not keep a dismissed dialog alive; each callback
         * checks for null first.
         */
        private WeakReference<LocationTrackingDialog> mDialogModel;
        public StartLocationRequest(long timeoutMiliseconds, LocationTrackingDialog dialogModel) {
            super(timeoutMiliseconds);
            mDialogModel = new WeakReference<>(dialogModel);
        }

        @Override
        public void onLocationObtained(final Location location) {
            final LocationTrackingDialog dialogModel = mDialogModel.get();
            if (dialogModel != null) {
                // Results are applied only while the fragment is still showing as a dialog and
                // attached to an activity.
                if (dialogModel.getShowsDialog()) {
                    final FragmentActivity activity = dialogModel.getActivity();
                    if (activity != null) {
                        // Saving and listener work run on the UI thread, because the location
                        // callback may arrive on another thread.
                        activity.runOnUiThread(() -> {
                            dialogModel.mTimeProgressBar.setProgress(dialogModel.mTimeProgressBar.getMax());

                            DbTimeLocation.saveDayStartingTime();
                            DbTimeLocation.saveDayStartingLocation(location.getLatitude(),
                                    location.getLongitude());
                            dialogModel.mListener.onRequest(false);
                            // On a start-of-day fix, background tracking starts only if the
                            // database says work is now permitted.
                            if (DbTimeLocation.isWorkPermitted())
                                Package.getHost().getLocationTracking().startTrack(dialogModel.getActivity());
                        });
                        // finish() is called right after posting the UI work, so GPS and the timer
                        // stop without waiting for the save.
                        dialogModel.finish();
                    }
                }
            }
        }

        @Override
        public void onTimeoutExpired() {
            // The outer dialog's helper is stopped before checking whether the weak reference is
            // still alive.
            mGeofenceHelper.stopGPS();

            final LocationTrackingDialog dialogModel = mDialogModel.get();
            if (dialogModel != null) {
                if (dialogModel.getShowsDialog()) {
                    final FragmentActivity activity = dialogModel.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            dialogModel.mTimeProgressBar.setProgress(dialogModel.mTimeProgressBar.getMax());

                            // On timeout the start time is still saved, but with no location,
                            // before the failure dialog is shown.
                            DbTimeLocation.saveDayStartingTime();
                            dialogModel.mListener.onRequest(false);
                            if (DbTimeLocation.isWorkPermitted())
                                Package.getHost().getLocationTracking().startTrack(dialogModel.getActivity());

                            showGPScouldNotBeGotten(dialogModel).show();
                        });
                    }
                }
            }
        }
    }

    private class EndLocationRequest extends PLRequestObject {

        private WeakReference<LocationTrackingDialog> mDialogModel;
        public EndLocationRequest(long timeoutMiliseconds, LocationTrackingDialog dialogModel) {
            super(timeoutMiliseconds);
            mDialogModel = new WeakReference<>(dialogModel);
        }

        @Override
        public void onLocationObtained(final Location location) {
            final LocationTrackingDialog dialogModel = mDialogModel.get();
            if (dialogModel != null) {
                if (dialogModel.getShowsDialog()) {

                    final FragmentActivity activity = dialogModel.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            dialogModel.mTimeProgressBar.setProgress(dialogModel.mTimeProgressBar.getMax());

                            DbTimeLocation.saveDayEndingTime();
                            DbTimeLocation.saveDayEndingLocation(location.getLatitude(),
                                    location.getLongitude());
                            dialogModel.mListener.onRequest(true);
                            // Mirror of the start case: at day end, tracking stops once work is no
                            // longer permitted.
                            if (!DbTimeLocation.isWorkPermitted())
                                Package.getHost().getLocationTracking().stopTrack(dialogModel.getActivity());
                        });
                        dialogModel.finish();
                    }
                }
            }
        }

        @Override
        public void onTimeoutExpired() {
            mGeofenceHelper.stopGPS();

            final LocationTrackingDialog dialogModel = mDialogModel.get();
            if (dialogModel != null) {
                if (dialogModel.getShowsDialog()) {
                    final FragmentActivity activity = dialogModel.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            dialogModel.mTimeProgressBar.setProgress(dialogModel.mTimeProgressBar.getMax());

                            // On timeout the end time is still saved without a location, the
                            // listener is told, and the failure dialog follows.
                            DbTimeLocation.saveDayEndingTime();
                            dialogModel.mListener.onRequest(true);
                            if (!DbTimeLocation.isWorkPermitted())
                                Package.getHost().getLocationTracking().stopTrack(dialogModel.getActivity());

                            showGPScouldNotBeGotten(dialogModel).show();
                        });
                    }
                }
            }
        }
    }
}
