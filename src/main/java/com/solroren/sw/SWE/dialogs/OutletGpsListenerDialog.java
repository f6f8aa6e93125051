/*
 * Runs one timed attempt to get a single location fix for an outlet or for a request, inside a
 * dialog with a countdown bar. onCreateDialog either asks the user to turn on location services or
 * builds the countdown view and calls startGPS, which builds a one-shot GeofenceHelper and starts
 * a CountDownTimer. Each fix reaches OutletGpsArg.onLocationObtained, which cancels the timer. In
 * request mode the fix goes to the OnGpsListener; in outlet mode it is written to the database,
 * may open a remoteness dialog, and then the data-change listener is notified. When the timer runs
 * out without a fix, a warning dialog lets the user retry or give up, and timer progress, the fix
 * text and the dialog flags are saved in the Bundle so the attempt resumes after recreation.
 */
package com.solroren.sw.SWE.dialogs;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.dialogs.visCoord.OutletRemotenesDialog;
import com.solroren.sw.SWE.dialogs.visCoord.db.DataProxy;
import com.solroren.sw.SWE.gamification.GamificationVisiter;
import com.solroren.sw.SWE.outlet_editor.OutletPagerActivity;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.compat.widgets.OnDataChangeListener;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.gps.DialogUtil;
import com.solroren.sw.corelib.gps.PLRequestObject;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.utils.FormatterUtility;

/**
 * State is set in fields by the newInstance factories rather than in arguments; only ids, flags,
 * elapsed time and the fix text go into the saved state, while listeners live only in fields.
 */
@SuppressWarnings("ConstantConditions")
public class OutletGpsListenerDialog extends DialogFragment {
    public static final String TAG = "GPSListenerDialog";

    /**
     * Keys for the state written in onSaveInstanceState and read back in onCreateDialog.
     */
    private static final String BUNDLE_KEY_REQUEST_ID = "BUNDLE_KEY_REQUEST_ID";
    private static final String BUNDLE_KEY_WARNING_DIALOG_VISIBLE = "BUNDLE_KEY_WARNING_DIALOG_VISIBLE";
    private static final String BUNDLE_TIME_ELAPSED_TAG = "BUNDLE_TIME_ELAPSED_TAG";
    private static final String BUNDLE_HAS_COORD = "BUNDLE_HAS_COORD";
    private static final String BUNDLE_COORDINATES_STRING = "BUNDLE_COORDINATES_STRING";
    private static final String BUNDLE_KEY_OL_ID = "BUNDLE_KEY_OL_ID";
    private static final String BUNDLE_KEY_ONE_ATTEMPT_FINISHED = "BUNDLE_KEY_ONE_ATTEMPT_FINISHED";
    private static final String BUNDLE_GPS_DISABLED_DIALOG_SHOW = "BUNDLE_GPS_DISABLED_DIALOG_SHOW";
    /**
     * Reads the static TIMEOUT at construction, which holds the value from the latest
     * onCreateDialog of any instance, or 0 before the first; onCreateDialog sets the time frame
     * again before GPS starts.
     */
    public OutletGpsArg mRequest = new OutletGpsArg(TIMEOUT > 0 ? ((long) (TIMEOUT - 1000)) : 0);
    private AlertDialog mWarningDialog;


    /**
     * Outlet whose coordinates are stored in outlet mode; a non-null mRequestId selects request
     * mode instead.
     */
    private long mOL_Id;
    private String mRequestId;

    protected ProgressBar mLinearProgressBar;
    protected TextView mTimeTextView;
    protected CountDownTimer mTimer;

    private Dialog mGPSDialog;
    /**
     * Milliseconds of the current attempt already spent, updated on each tick and saved so a
     * recreated dialog resumes the countdown; finish and onFinish reset it to 0.
     */
    private double mTimeElapsed;
    private static final int MILLIS_IN_ONE_SECOND = 1000;
    private static final int TIMER_STEP = 500;
    /**
     * Static, so it is shared by every instance; onCreateDialog sets it to the same TIME_ATTEMPT
     * in milliseconds as TIMEOUT.
     */
    private static int DISABLE_TIME;
    private Handler mHandler;
    private boolean mHasCoord;
    /**
     * Becomes true once the warning dialog has been shown; in request mode onDismiss forwards to
     * mOnDismissListener only after that.
     */
    private boolean mWasMinAttemptFinished;

    /**
     * Attempt length in milliseconds, TIME_ATTEMPT seconds times 1000, so 30 gives 30000; static
     * like DISABLE_TIME.
     */
    private static double TIMEOUT;

    private DialogInterface.OnDismissListener mOnDismissListener;
    /**
     * Static, so each call of the five-argument newInstance overwrites it for all instances; it is
     * passed on to OutletRemotenesDialog.
     */
    private static boolean mIsEditing;

    private OnOutletCoorDeclinedListener mOnOutletCoorDeclinedListener;
    private OnDataChangeListener mDataChangeListener;
    private OnOpenLocationSettingsListener mOnOpenLocationSettingsListener;

    /**
     * When true, onCreateDialog registers a mock-location callback and startGPS builds the helper
     * with useMockLocation(false).
     */
    private boolean mCheckMockLocation;

    /**
     * True while the retry warning is up; it survives recreation so onResume shows the warning
     * again and onCreateDialog doesn't start GPS.
     */
    boolean mIsWarningDialogVisible = false;
    private String mCoordinatesString;

    /**
     * Keeps onTick from opening more than one location-disabled dialog; each of that dialog's
     * handlers clears it.
     */
    private boolean mIsGPSDisabledDialogShow = false;

    /**
     * Receives the fixes that the GeofenceHelper callback in startGPS forwards, and routes them by
     * mode; its time frame comes from TIMEOUT.
     */
    private class OutletGpsArg extends PLRequestObject {

        private OnGpsListener mGpsListener;

        public OutletGpsArg(long timeFrame) {
            super(timeFrame);
            // With the ignore-AGPS preference on, the provider choice is narrowed through
            // setProviders(1).
            if (Preferences.getObj().B_IGNORE_AGPS_LOCATION.get()) {
                setProviders(1);
            }
        }

        @Override
        public void onTimeoutExpired() {
            mGeofenceHelper.stopGPS();
        }

        /**
         * Builds the labelled latitude and longitude text, routes the fix, updates the UI on the
         * view's thread and cancels the timer so onFinish won't raise the warning.
         */
        @Override
        public void onLocationObtained(Location location) {
            StringBuilder sbCoordinates = new StringBuilder();
            sbCoordinates
                    .append(getString(R.string.c_label_outlet_general_coordinates_latitude))
                    .append(": ")
                    .append(FormatterUtility.initCoordinates((float) location.getLatitude()))
                    .append("\n")
                    .append(getString(R.string.c_label_outlet_general_coordinates_longitude))
                    .append(": ")
                    .append(FormatterUtility.initCoordinates((float) location.getLongitude()));

            // retry checks this flag and skips the warning once a fix exists.
            mHasCoord = true;
            // In request mode the fix goes only to the listener from setOnGpsListener, which must
            // be set before a fix arrives; outlet mode stores it in the database instead.
            if(mRequestId != null) {
                mGpsListener.onGPSReceived(location);
            } else {
                writeCoordinatesToDb(location);
            }

            mCoordinatesString = sbCoordinates.toString();

            // The fix may arrive off the main thread (writeCoordinatesToDb checks for that), so UI
            // changes are posted to the view. The positive button, labelled Cancel until now,
            // becomes an enabled Yes but keeps its handler, which logs and closes the dialog.
            mTimeTextView.post(() -> {
                mTimeTextView.setText(sbCoordinates);
                Button yesButton = ((AlertDialog) mGPSDialog).getButton(DialogInterface.BUTTON_POSITIVE);
                yesButton.setText(getString(R.string.label_yes));
                yesButton.setEnabled(true);
                mLinearProgressBar.setProgress(mLinearProgressBar.getMax());
                ((AlertDialog) mGPSDialog).setTitle(R.string.label_dialog_olgps_finished_title);
            });

            // Cancelling here means onFinish and retry never run for this attempt.
            mTimer.cancel();
        }

        public void setGpsListener(OnGpsListener listener) {
            mGpsListener = listener;
        }

        /**
         * Reads the stored precision first, inserts the new latitude and longitude, then picks the
         * follow-up. If start-visit enforcement is non-zero or end-visit enforcement equals 1, a
         * zero I_OUTLET_REMOTENESS lets the user choose in a dialog, while a non-zero value is
         * stored as the max inaccuracy at once. Otherwise only the listener is notified.
         */
        private void writeCoordinatesToDb(Location location) {
            int outletMaxPrecision = getSavedPrecision();
            ContentValues coordinatesValues = new ContentValues(2);
            coordinatesValues.put("Latitude", location.getLatitude());
            coordinatesValues.put("Longitude", location.getLongitude());
            DbOutletCoordinates.insertOutletCoordinatesEdit(mOL_Id, coordinatesValues);

            if (UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() != 0
                    || UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() == 1) {
                if (Preferences.getObj().I_OUTLET_REMOTENESS.get() == 0) {
                    // Fragment transactions must run on the main thread, so calls made elsewhere
                    // go through mHandler, which is bound to the main looper.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        mHandler.post(() -> showRemotelesDialog(outletMaxPrecision));
                    } else {
                        showRemotelesDialog(outletMaxPrecision);
                    }
                } else {
                    DataProxy.setOutletMaxInaccuracy(Preferences.getObj().I_OUTLET_REMOTENESS.get(), mOL_Id);
                    notifyDataChangeListener();
                }
            } else {
                notifyDataChangeListener();
            }
        }
    }

    /**
     * Starts as GeofenceHelper.buildNull() and is replaced by a new helper on each startGPS;
     * onTimeoutExpired, finish, onFinish, showWarningDialog and onDestroyView stop whichever
     * helper is current.
     */
    private GeofenceHelper mGeofenceHelper = GeofenceHelper.buildNull();
    /**
     * One-shot: it unregisters itself on the first report. On a mock fix it ends the attempt,
     * shows a non-cancelable mock-location alert whose OK closes both the alert and this fragment,
     * and hides this dialog in the meantime.
     */
    private final GeofenceHelper.MockLocationCallback mEndVisitMockLocationUpdate = ((e, isMock) -> {
        CoordinatesService.apply(s -> s.unregisterMockLocationCallback(this.mEndVisitMockLocationUpdate));
        if (isMock) {
            finish();
            MockLocationDialog.generateAlertDialog(getActivity(), false, dialog -> {
                AlertDialog alertDialog = (AlertDialog) dialog;
                alertDialog.setCancelable(false);
                Button ok = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                ok.setOnClickListener(v -> {
                    alertDialog.dismiss();
                    dismiss();
                });
            }).show();
            getDialog().hide();
        }
    });

    /**
     * Outlet mode. isEditing goes into the static mIsEditing, and checkMockLocation turns on the
     * mock-location check in onCreateDialog.
     */
    public static OutletGpsListenerDialog newInstance(long olId, boolean isEditing, boolean checkMockLocation,
                                                      OnDataChangeListener listener, OnOpenLocationSettingsListener onOpenLocationSettings) {
        OutletGpsListenerDialog dialog = new OutletGpsListenerDialog();
        dialog.mOL_Id = olId;
        dialog.mDataChangeListener = listener;
        dialog.mOnOpenLocationSettingsListener = onOpenLocationSettings;
        mIsEditing = isEditing;
        dialog.mCheckMockLocation = checkMockLocation;
        return dialog;
    }

    public static OutletGpsListenerDialog newInstance(long olId, boolean isEditing,
              OnDataChangeListener listener, OnOpenLocationSettingsListener onOpenLocationSettings) {
        return newInstance(olId, isEditing,false, listener, onOpenLocationSettings);
    }

    /**
     * Request mode: a non-null mRequestId sends fixes to the OnGpsListener instead of the
     * database; mCheckMockLocation stays false.
     */
    public static OutletGpsListenerDialog newInstance(String requestId, OnDataChangeListener listener, OnOpenLocationSettingsListener onOpenLocationSettingsListener){
        OutletGpsListenerDialog dialog = new OutletGpsListenerDialog();
        dialog.mRequestId = requestId;
        dialog.mDataChangeListener = listener;
        dialog.mOnOpenLocationSettingsListener = onOpenLocationSettingsListener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Pairs with the unregister calls in onDestroyView and in the callback itself.
        if (mCheckMockLocation) {
            CoordinatesService.apply(s -> s.registerMockLocationCallback(mEndVisitMockLocationUpdate));
        }
        // Only the listed hosts keep this fragment instance across rotation; the others get their
        // orientation changed in onDetach.
        if (isRotatableActivity()) {
            setRetainInstance(true);
        }

        mHandler = new Handler(Looper.getMainLooper());
        // Read on every creation, so a changed TIME_ATTEMPT applies from the next dialog on.
        TIMEOUT = UserPrefs.getObj().TIME_ATTEMPT.get() * MILLIS_IN_ONE_SECOND;
        // Restores the state written by onSaveInstanceState; listeners aren't part of the Bundle.
        if (savedInstanceState != null) {
            mOL_Id = savedInstanceState.getLong(BUNDLE_KEY_OL_ID);
            mHasCoord = savedInstanceState.getBoolean(BUNDLE_HAS_COORD);
            mRequestId = savedInstanceState.getString(BUNDLE_KEY_REQUEST_ID);
            mIsWarningDialogVisible = savedInstanceState.getBoolean(BUNDLE_KEY_WARNING_DIALOG_VISIBLE);
            mTimeElapsed = savedInstanceState.getDouble(BUNDLE_TIME_ELAPSED_TAG);
            mCoordinatesString = savedInstanceState.getString(BUNDLE_COORDINATES_STRING, null);
            mIsGPSDisabledDialogShow = savedInstanceState.getBoolean(BUNDLE_GPS_DISABLED_DIALOG_SHOW, false);
            mWasMinAttemptFinished = savedInstanceState.getBoolean(BUNDLE_KEY_ONE_ATTEMPT_FINISHED);
        }

        // The request window ends one second before the countdown and shrinks by the time already
        // spent: TIMEOUT 30000 and mTimeElapsed 10000 give 19000 ms, and TIMEOUT 0 gives 0.
        mRequest.setTimeFrame(TIMEOUT > 0 ? ((long) (TIMEOUT - 1000 - mTimeElapsed)) : 0);

        // With location services off, no GPS or timer starts; OK hands over to the settings
        // listener, which must be set, and Cancel closes the dialog.
        if (!CoordinatesUtils.isProviderEnabled()) {
            mGPSDialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                    .setCancelable(false)
                    .setTitle(R.string.label_location_service_info_title)
                    .setMessage(R.string.label_location_service_disabled_message)
                    .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                        dialog.dismiss();
                        mOnOpenLocationSettingsListener.onOpenLocationSettingsClick();
                    })
                    .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    })
                    .create();
        } else {
            DISABLE_TIME = UserPrefs.getObj().TIME_ATTEMPT.get() * MILLIS_IN_ONE_SECOND;
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_outlet_gps_listener, null);

            mLinearProgressBar = view.findViewById(R.id.dialog_olgps_time_progress);
            mTimeTextView = view.findViewById(R.id.dialog_olgps_time_remaining);
            // A fix restored from saved state is shown again. AlertDialog buttons exist only once
            // the dialog is shown, so the update is posted to the view, which runs it after
            // attachment, when mGPSDialog below is already assigned.
            if(mCoordinatesString != null) {
                mTimeTextView.post(() -> {
                    mTimeTextView.setText(mCoordinatesString);
                    Button yesButton = ((AlertDialog) mGPSDialog).getButton(DialogInterface.BUTTON_POSITIVE);
                    yesButton.setText(getString(R.string.label_yes));
                    yesButton.setEnabled(true);
                    mLinearProgressBar.setProgress(mLinearProgressBar.getMax());
                });
            }
            // The only button is the positive one, labelled Cancel until a fix arrives; either way
            // it logs the close and finishes.
            mGPSDialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.label_dialog_olgps_title)
                    .setView(view)
                    .setPositiveButton(R.string.label_cancel, (dialog, which) -> {
                        Logger.log(Event.GPS, Activity.Close);
                        finish();
                    })
                    .create();

            // No new attempt starts while a restored warning waits for the user or when a fix
            // already exists.
            if (!mIsWarningDialogVisible && !mHasCoord) {
                startGPS();
            }
        }
        mGPSDialog.setCanceledOnTouchOutside(false);

        return mGPSDialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Locks rotation while the dialog is up; onDismiss releases it.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // Resets the gamification tracker and records coordinate capture as the current activity,
        // together with its location.
        GamificationVisiter gamificationVisiter = GamificationVisiter.getInstance();
        gamificationVisiter.clean();
        gamificationVisiter.setFilterActivity(ETransportActivity.act_GetOutletCoord.getName());
        gamificationVisiter.saveCurrentActivity(ETransportActivity.act_GetOutletCoord.getName());
        gamificationVisiter.setNotificationMode(1);
        gamificationVisiter.saveLocation();

        // onPause dismissed the warning's window but left the flag true, so the warning is rebuilt
        // here; the dismiss keeps a second copy from appearing.
        if (mIsWarningDialogVisible) {
            if (mWarningDialog != null)
                mWarningDialog.dismiss();

            showWarningDialog();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // In request mode the outer dismiss listener hears about it only after an attempt has run
        // out and the warning was shown; in outlet mode it hears about it whenever a listener is
        // set.
        if (mOnDismissListener != null && (TextUtils.isEmpty(mRequestId) || mWasMinAttemptFinished)) {
            mOnDismissListener.onDismiss(dialog);
        }
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (!isRotatableActivity()) {
            //noinspection ConstantConditions
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * These hosts get setRetainInstance(true), so the timer, the GPS helper and the listeners stay
     * on the same object across rotation.
     */
    private boolean isRotatableActivity() {
        return getActivity() instanceof RequestCreationActivity
                || getActivity() instanceof OutletsActivity
                || getActivity() instanceof OutletPagerActivity;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(BUNDLE_KEY_WARNING_DIALOG_VISIBLE, mIsWarningDialogVisible);
        outState.putLong(BUNDLE_KEY_OL_ID, mOL_Id);
        outState.putBoolean(BUNDLE_HAS_COORD, mHasCoord);
        outState.putString(BUNDLE_KEY_REQUEST_ID, mRequestId);
        outState.putDouble(BUNDLE_TIME_ELAPSED_TAG, mTimeElapsed);
        outState.putString(BUNDLE_COORDINATES_STRING, mCoordinatesString);
        outState.putBoolean(BUNDLE_GPS_DISABLED_DIALOG_SHOW, mIsGPSDisabledDialogShow);
        // Saving this keeps the request-mode gate in onDismiss intact after recreation.
        outState.putBoolean(BUNDLE_KEY_ONE_ATTEMPT_FINISHED, mWasMinAttemptFinished);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Only the window goes; mIsWarningDialogVisible keeps its value so onResume can show the
        // warning again.
        if (mWarningDialog != null)
            mWarningDialog.dismiss();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Unregistered here as well, because the callback only removes itself after it fires.
        CoordinatesService.apply(s -> s.unregisterMockLocationCallback(mEndVisitMockLocationUpdate));
        if (getActivity() instanceof OutletsActivity) {
            ((OutletsActivity) getActivity()).hideOutletCoordinateDialog();
        }

        // For a retained fragment the dialog's dismiss message is cleared, so tearing down the
        // view on rotation doesn't dismiss the fragment.
        if (getDialog() != null && getRetainInstance()) {
            Dialog dialog = getDialog();
            dialog.setDismissMessage(null);
        }

        mGeofenceHelper.stopGPS();
        super.onDestroyView();
    }

    public boolean hasObtainedCoordinates() {
        return mHasCoord;
    }

    /**
     * Passes the listener to mRequest; request mode needs it before a fix arrives.
     */
    public void setOnGpsListener(OnGpsListener listener) {
        mRequest.setGpsListener(listener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public void setOnOutletCoorDeclinedListener(OnOutletCoorDeclinedListener listener) {
        mOnOutletCoorDeclinedListener = listener;
    }

    /**
     * Common exit: stops the timer and GPS, closes the dialog and clears elapsed time so the next
     * countdown starts full.
     */
    private void finish() {
        if (mTimer != null)
            mTimer.cancel();
        mGeofenceHelper.stopGPS();
        mGPSDialog.dismiss();
        mTimeElapsed = 0;
    }

    public void setDataChangeListener(OnDataChangeListener listener) {
        mDataChangeListener = listener;
    }

    public interface OnGpsListener {
        void onGPSReceived(Location location);
    }

    public interface OnOpenLocationSettingsListener {
        void onOpenLocationSettingsClick();
    }

    public interface OnOutletCoorDeclinedListener {
        void onGPSObtained();
    }

    /**
     * Creates the countdown once per instance and starts it; if mTimer already exists, as on a
     * retained instance after rotation, the running timer just goes on. The duration is TIMEOUT
     * minus time spent plus one millisecond, so 30001 ms on a fresh start or 20001 after 10000 ms,
     * with a tick every 500 ms.
     */
    protected void initTimer() {
        if (mTimer == null) {
            mTimer = new CountDownTimer((long) (TIMEOUT + 1 - mTimeElapsed), TIMER_STEP) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // If location services are turned off mid-attempt, one dialog offers the
                    // settings or a cancel, and every path out of it finishes the attempt.
                    if (!CoordinatesUtils.isProviderEnabled() && !mIsGPSDisabledDialogShow) {
                        mIsGPSDisabledDialogShow = true;
                        DialogInterface.OnClickListener onOpenSettingsListener = (dialog, which) -> {
                            startActivity(new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            finish();
                            mIsGPSDisabledDialogShow = false;
                        };

                        DialogInterface.OnClickListener onCancelListener = (dialog, which) -> {
                            finish();
                            mIsGPSDisabledDialogShow = false;
                        };

                        DialogInterface.OnDismissListener onDismissListener = dialog -> {
                            finish();
                            mIsGPSDisabledDialogShow = false;
                        };

                        if (getContext() != null)
                            DialogUtil.showGPSDisabledDialog(getContext(), onOpenSettingsListener, onCancelListener, onDismissListener);
                    }
                    // Progress is a percentage of TIMEOUT: 15000 ms left of 30000 gives an elapsed
                    // time of 15000 and a progress of 50.
                    mTimeElapsed = TIMEOUT - millisUntilFinished;
                    mLinearProgressBar.setProgress((int) (mTimeElapsed / TIMEOUT * 100));
                    mTimeTextView.setText(FormatterUtility.millisToHours(millisUntilFinished));
                    Button okButton = ((AlertDialog) mGPSDialog).getButton(DialogInterface.BUTTON_POSITIVE);
                    // The positive button is enabled once the elapsed time passes DISABLE_TIME.
                    if (mTimeElapsed > DISABLE_TIME && !okButton.isEnabled()) {
                        okButton.setEnabled(true);
                    }
                }

                @Override
                public void onFinish() {
                    mGeofenceHelper.stopGPS();
                    mTimeElapsed = 0;
                    retry();
                }
            };
            startTimer();
        }
    }

    /**
     * Also marks the attempt as having no fix yet; CountDownTimer.start restarts from the full
     * duration given when the timer was created.
     */
    public void startTimer() {
        if (mTimer != null) {
            mHasCoord = false;
            mTimer.start();
        }
    }

    /**
     * Records that an attempt ran out, then asks whether to retry; the message depends on the
     * B_MARS_MODE preference. Cancel reports the decline through mOnOutletCoorDeclinedListener and
     * finishes.
     */
    private void showWarningDialog() {
        mWasMinAttemptFinished = true;
        mWarningDialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setCancelable(false)
                .setTitle(R.string.label_location_service_info_title)
                .setMessage(Preferences.getObj().B_MARS_MODE.get() ? R.string.c_label_dialog_olgps_warning_body_mars : R.string.c_label_dialog_olgps_warning_body)
                .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    // OK stops the current timer and GPS; without a fix it asks for a new full
                    // window of TIMEOUT minus one second and starts GPS again, then restarts the
                    // timer.
                    if (mTimer != null)
                        mTimer.cancel();
                    mGeofenceHelper.stopGPS();
                    mIsWarningDialogVisible = false;
                    if (!mHasCoord) {
                        mRequest.setTimeFrame(TIMEOUT > 0 ? ((long) (TIMEOUT - 1000)) : 0);
                        startGPS();
                    }
                    startTimer();
                })
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                    mIsWarningDialogVisible = false;
                    if (mOnOutletCoorDeclinedListener != null) {
                        mOnOutletCoorDeclinedListener.onGPSObtained();
                    }
                    finish();
                })
                .setCancelable(false)
                .create();

        mWarningDialog.show();
        // Set after show so onSaveInstanceState and onResume can restore the warning.
        mIsWarningDialogVisible = true;
    }

    /**
     * Hands the remoteness choice to OutletRemotenesDialog with the precision read before the
     * insert; the listeners are notified only when that dialog is dismissed.
     */
    private void showRemotelesDialog(int outletMaxPrecision) {
        OutletRemotenesDialog oGpsRemotenesDialog = OutletRemotenesDialog
                .newInstance(mOL_Id, outletMaxPrecision, mIsEditing);
        oGpsRemotenesDialog.show(getParentFragmentManager(), "outlet_remotenes_dialog");
        oGpsRemotenesDialog.setOnDismissListener(dialog -> {
            notifyDataChangeListener();
            if(mOnOutletCoorDeclinedListener != null) {
                mOnOutletCoorDeclinedListener.onGPSObtained();
            }
        });
    }

    /**
     * Reads Precision from the first row of the outlet's coordinates query, or returns 0 when
     * there is no row; try-with-resources closes the cursor.
     */
    private int getSavedPrecision() {
        String query = DbOutletCoordinates.getCoordinatesByOlId(mOL_Id);
        try (Cursor c = MainDbProvider.query(query)) {
            if (c.moveToFirst()) {
                return c.getInt(c.getColumnIndex("Precision"));
            }
            return 0;
        }
    }

    /**
     * Posts to the main thread because callers may run elsewhere; both arguments are null.
     */
    private void notifyDataChangeListener() {
        if (mDataChangeListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> mDataChangeListener.onDataChange(null, null));
        }
    }

    /**
     * Posted to the view so filling the bar and showing the warning run on the UI thread; a fix
     * that arrived in the meantime, or a warning already up, suppresses the warning.
     */
    private void retry() {
        mTimeTextView.post(() -> {
            mLinearProgressBar.setProgress(mLinearProgressBar.getMax());
            if (!mHasCoord && !mIsWarningDialogVisible) {
                showWarningDialog();
            }
        });
    }

    /**
     * Each call builds a fresh helper that asks for exactly one location, skips the last known one
     * and allows mock locations only when mCheckMockLocation is false. Its callback forwards to
     * mRequest.onLocationObtained, and initTimer then starts the countdown if none exists.
     */
    private void startGPS() {
        mGeofenceHelper = GeofenceHelper.builder()
                .setLocationCallback(((e, location) -> mRequest.onLocationObtained(location)))
                .useLastLocation(false)
                .useOneLocation(true)
                .useMockLocation(!mCheckMockLocation)
                .build();
        mGeofenceHelper.startGPS(getContext());
        initTimer();
    }
}
