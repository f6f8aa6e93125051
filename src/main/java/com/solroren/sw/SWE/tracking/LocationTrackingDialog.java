/*
 * A dialog that cannot be cancelled and waits up to six minutes for one location fix at the start
 * or end of a working day, showing a countdown meanwhile. onCreateView binds to
 * PreciselyLocationService. Once connected, the timer starts and a StartLocationRequest or
 * EndLocationRequest, chosen by mDialogType, is handed to the service. On a fix, the request saves
 * the day time and coordinates through DbTimeLocation, notifies mListener, broadcasts START_TRACK
 * or STOP_TRACK depending on work permission, and finishes the dialog. On timeout it saves only
 * the time and offers a retry, which opens a fresh dialog.
 */
package com.solroren.sw.SWE.tracking;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.services.gps.p_location.IPLocationService;
import com.solroren.sw.SWE.services.gps.p_location.PLRequestObject;
import com.solroren.sw.SWE.services.gps.p_location.PreciselyLocationService;
import com.solroren.sw.SWE.tracking.db.DbTimeLocation;
import com.solroren.sw.SWE.utils.FormatterUtility;
import com.solroren.sw.general.dialogs.AlertDialogBuilder;

import java.lang.ref.WeakReference;

public class LocationTrackingDialog extends DialogFragment implements View.OnClickListener {


    /**
     * 360000 ms is six minutes, used both as the request's time frame and as the countdown length.
     */
    private static final long TIMEOUT = 360000;
    /**
     * Countdown tick in milliseconds, so the progress bar and remaining-time text update ten times
     * a second.
     */
    private static final int TIMER_STEP = 100;
    /**
     * START_DAY_TYPE and END_DAY_TYPE select which request object onServiceConnected creates.
     */
    public static final int START_DAY_TYPE = 0;
    public static final int END_DAY_TYPE = 1;
    private int mDialogType;
    public ProgressBar mTimeProgressBar;
    private TextView mTimeRemaining;

    private CountDownTimer mTimer;
    /**
     * True from onServiceConnected until finish or a disconnect; finish checks it before touching
     * mService or unbinding.
     */
    private Boolean mBound = false;
    private IPLocationService mService;
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = ((PreciselyLocationService.LocationBinder) service).getService();
            mBound = true;
            // Passes the B_STOP_GPS_ON_INTERVAL preference to the service; finish later overrides
            // it with (true, true).
            mService.setStopLMOnJobDone(Preferences.getObj().B_STOP_GPS_ON_INTERVAL.get(), false);
            // The timer is created only here, so mTimer stays null until the service connects,
            // which is why finish null-checks it.
            initTimer();
            // The request gets the same TIMEOUT as the countdown and holds this dialog only
            // weakly.
            mService.addLocationRequest(mDialogType == START_DAY_TYPE ? new StartLocationRequest(TIMEOUT, LocationTrackingDialog.this)
                    : new EndLocationRequest(TIMEOUT, LocationTrackingDialog.this));
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };
    /**
     * Set only through getInstance; both request types call onRequest after saving to
     * DbTimeLocation so the host can refresh.
     */
    protected OnGetLocationListener mListener;

    /**
     * Type and listener are stored in fields rather than an arguments bundle; the caller must then
     * show the dialog, which starts binding.
     */
    public static LocationTrackingDialog getInstance(int dialogType, OnGetLocationListener listener) {
        LocationTrackingDialog dialog = new LocationTrackingDialog();
        dialog.init(dialogType, listener);
        return dialog;
    }

    private void init(int dialogType, OnGetLocationListener listener) {
        mDialogType = dialogType;
        mListener = listener;
    }

    public interface OnGetLocationListener {
        void onRequest();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set, so this runs
        // first in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.track_location_dialog, container, false);
        mTimeProgressBar = (ProgressBar) view.findViewById(R.id.track_location_time_progress);
        mTimeRemaining = (TextView) view.findViewById(R.id.track_location_time_remaining);
        view.findViewById(R.id.track_location_cancel_button).setOnClickListener(this);

        // Binding here starts the whole flow; BIND_AUTO_CREATE creates the service if it is not
        // running.
        getActivity().bindService(new Intent(getActivity(), PreciselyLocationService.class),
                mConnection, Context.BIND_AUTO_CREATE);

        // The back button and outside taps cannot close it, so only the cancel button, a
        // successful fix or a timeout choice end it, each through finish.
        setCancelable(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width comes from a dimension resource and height wraps content, set once the dialog
        // window exists.
        getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.svm_picker_dimen), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Tears down in order: while still bound, it tells the service to stop and unbinds, then stops
     * the countdown and dismisses.
     */
    public void finish(){
        super.onDestroy();
        if (mBound) {
            mService.setStopLMOnJobDone(true, true);
            getActivity().unbindService(mConnection);
            mBound = false;
        }
        // the timer only exists once the service has connected
        if (mTimer != null) {
            mTimer.cancel();
        }
        dismiss();
    }

    /**
     * Progress is the elapsed share in percent. With l = 270000 ms left, time = 90000 and 90000 /
     * 360000 * 100 gives 25. time is a double so the division does not truncate to 0.
     */
    private void initTimer() {
        mTimer = new CountDownTimer(TIMEOUT, TIMER_STEP) {
            @Override
            public void onTick(long l) {
                double time = TIMEOUT - l;
                mTimeProgressBar.setProgress((int) (time / (TIMEOUT) * 100));
                mTimeRemaining.setText(FormatterUtility.millisToHours(l));
            }

            // Nothing happens when the countdown ends; timeout handling sits in the request
            // objects' onTimeoutExpired.
            @Override
            public void onFinish() {
            }
        };
        mTimer.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.track_location_cancel_button:
                finish();
                break;
        }
    }

    /**
     * Shows a new instance with the same type and listener before finishing this one, so a new
     * binding, timer and request begin.
     */
    private void retry() {
        getInstance(mDialogType, mListener).show(getFragmentManager(), null);
        finish();
    }

    /**
     * Handles the end-of-day request. The weak reference keeps a pending request from holding a
     * closed dialog, and each callback does nothing when the dialog is gone or not visible.
     */
    private static class EndLocationRequest extends PLRequestObject {
        private WeakReference<LocationTrackingDialog> mDialogModel = null;

        public EndLocationRequest(long timeFrame, LocationTrackingDialog model) {
            super(timeFrame);
            mDialogModel = new WeakReference<>(model);
        }

        @Override
        public void onLocationObtained(final Location location) {
            final LocationTrackingDialog trackDialog = mDialogModel.get();
            if (trackDialog != null && trackDialog.isVisible()) {
                // The save and notify work is posted with runOnUiThread so views and the listener
                // run on the main thread, whatever thread the service calls back on.
                trackDialog.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Filling the bar marks completion even though the countdown has not
                        // reached zero.
                        trackDialog.mTimeProgressBar.setProgress(trackDialog.mTimeProgressBar.getMax());
                        DbTimeLocation.saveDayEndingTime();
                        DbTimeLocation.saveDayEndingLocation(location.getLatitude(), location.getLongitude());
                        trackDialog.mListener.onRequest();
                        // STOP_TRACK is broadcast only when, after the end is saved, work is no
                        // longer permitted.
                        if (!DbTimeLocation.isWorkPermitted()) {
                            Intent endIntent = new Intent();
                            endIntent.setAction("STOP_TRACK");
                            trackDialog.getActivity().sendBroadcast(endIntent);
                        }
                    }
                });
                // Called right after queuing the UI work: it unbinds, cancels the timer and
                // dismisses.
                trackDialog.finish();
            }
        }

        @Override
        public void onTimeoutExpired() {
            final LocationTrackingDialog trackDialog = mDialogModel.get();

            if (trackDialog != null && trackDialog.isVisible()) {
                trackDialog.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        trackDialog.mTimeProgressBar.setProgress(trackDialog.mTimeProgressBar.getMax());

                        DbTimeLocation.saveDayEndingTime();
                        trackDialog.mListener.onRequest();
                        if (!DbTimeLocation.isWorkPermitted()) {
                            Intent endIntent = new Intent();
                            endIntent.setAction("STOP_TRACK");
                            trackDialog.getActivity().sendBroadcast(endIntent);
                        }

                        Dialog alertDialog = new AlertDialogBuilder(trackDialog.getActivity())
                                .setTitle(R.string.msg_attention)
                                .setMessage(R.string.label_dialog_olgps_warning_body)
                                .setPositiveButton(R.string.msg_cash_register_check_print_confiration_retry,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Retry opens a fresh tracking dialog and finishes
                                                // this one.
                                                trackDialog.retry();
                                            }
                                        })
                                .setNegativeButton(android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                trackDialog.finish();
                                            }
                                        })
                                .create();
                        // Touching outside closes only this alert; the tracking dialog is not
                        // finished and, being uncancellable, stays on screen.
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();
                    }
                });
            }
        }
    }

    /**
     * Mirrors EndLocationRequest for the start of the day: it saves the starting fields and
     * broadcasts START_TRACK when work is permitted, the opposite condition to the end request.
     */
    private static class StartLocationRequest extends PLRequestObject {
        private WeakReference<LocationTrackingDialog> mDialogModel = null;

        public StartLocationRequest(long timeFrame, LocationTrackingDialog model) {
            super(timeFrame);
            mDialogModel = new WeakReference<>(model);
        }

        @Override
        public void onLocationObtained(final Location location) {
            final LocationTrackingDialog trackDialog = mDialogModel.get();
            if (trackDialog != null && trackDialog.isVisible()) {
                trackDialog.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        trackDialog.mTimeProgressBar.setProgress(trackDialog.mTimeProgressBar.getMax());
                        DbTimeLocation.saveDayStartingTime();
                        DbTimeLocation.saveDayStartingLocation(location.getLatitude(), location.getLongitude());
                        trackDialog.mListener.onRequest();
                        // Tracking is started only if saving the start leaves work permitted.
                        if (DbTimeLocation.isWorkPermitted()) {
                            Intent startIntent = new Intent();
                            startIntent.setAction("START_TRACK");
                            trackDialog.getActivity().sendBroadcast(startIntent);
                        }
                    }
                });
                trackDialog.finish();
            }
        }

        @Override
        public void onTimeoutExpired() {
            final LocationTrackingDialog trackDialog = mDialogModel.get();

            if (trackDialog != null && trackDialog.isVisible()) {
                trackDialog.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        trackDialog.mTimeProgressBar.setProgress(trackDialog.mTimeProgressBar.getMax());

                        // On timeout only the starting time is saved; the coordinates stay unset,
                        // and refreshDayView hides zero coordinates.
                        DbTimeLocation.saveDayStartingTime();
                        trackDialog.mListener.onRequest();
                        if (DbTimeLocation.isWorkPermitted()) {
                            Intent startIntent = new Intent();
                            startIntent.setAction("START_TRACK");
                            trackDialog.getActivity().sendBroadcast(startIntent);
                        }

                        Dialog alertDialog = new AlertDialogBuilder(trackDialog.getActivity())
                                .setTitle(R.string.msg_attention)
                                .setMessage(R.string.label_dialog_olgps_warning_body)
                                .setPositiveButton(R.string.msg_cash_register_check_print_confiration_retry,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Retry replaces this dialog with a new start-day
                                                // dialog.
                                                trackDialog.retry();
                                            }
                                        })
                                .setNegativeButton(android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                trackDialog.finish();
                                            }
                                        })
                                .create();
                        // An outside tap dismisses only this alert and leaves the tracking dialog
                        // open.
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();
                    }
                });
            }
        }
    }
}
