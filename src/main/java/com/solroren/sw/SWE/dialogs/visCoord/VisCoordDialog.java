/*
 * Runs a dialog that captures GPS coordinates for the start of an outlet visit or, when isFinish
 * is set, its end, and reports whether they are close enough to the outlet. A scan starts a
 * background location request and a countdown whose length comes from a preference in minutes.
 * Coordinate updates arrive through the fragment-scoped view model's LiveData; once stored
 * coordinates exist, they stop the countdown and the dialog shows latitude, longitude, target
 * radius and distance. If time runs out, GPS is switched off, or a mock location is reported
 * (watched only when the phase's enforce preference is 1), the dialog switches to a timeout view,
 * a GPS-disabled notice or a separate mock-location alert. Progress flags are copied into the
 * arguments in onPause and into the saved state, so a re-created fragment resumes in the same view
 * with the same elapsed time. The caller learns the outcome through OnExitCallback on closing and
 * through OnFinishCallback when a scan ends without fresh coordinates.
 */
package com.solroren.sw.SWE.dialogs.visCoord;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.dbProviders.mainDb.SWE.visit.OutletMenuGpsDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.dialogs.visCoord.db.DataProxy;
import com.solroren.sw.SWE.gamification.GamificationVisiter;
import com.solroren.sw.SWE.services.gps.visit_cord.MobileCoordinatesLogic;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.logback.Log;

public class VisCoordDialog extends DialogFragment implements MockLocationDialog.OnDismissMockLocation {

    /**
     * Keys for values kept in the arguments bundle; onPause writes the scan state back here so
     * that onCreate of a re-created fragment can restore it.
     */
    private static final String OLCART_TAG = "olCardId";
    private static final String BUNDEL_WAS_GPS_PROMTED_TAG = "gps_pr_tag";
    private static final String OUTLET_TAG = "outletId";
    private static final String IS_FINISH_TAG = "isFinish";
    private static final String BUNDLE_ALLOW_CANCEL_TAG = "BUNDLE_ALLOW_CANCEL_TAG";
    private static final String BUNDLE_TIME_ELAPSED_TAG = "BUNDLE_TIME_ELAPSED_TAG";
    private static final String BUNDLE_RETURNED_FROM_OT_APP_TAG = "BUNDLE_RETURNED_FROM_OT_APP_TAG";
    private static final String BUNDLE_IS_FINISHED_TAG = "BUNDLE_IS_FINISHED_TAG";
    /**
     * Keys for the saved-instance-state bundle, written in onSaveInstanceState and read in
     * onCreate.
     */
    private static final String KEY_SUCCESSFUL_OBTAINED_COORDINATES = "KEY_SUCCESSFUL_OBTAINED_COORDINATES";
    private static final String KEY_IS_TIME_ELLAPSED = "KEY_IS_TIME_ELLAPSED";
    private static final String BUNDLE_ALLOW_OBSERVE_MOCK_LOCATION_TAG = "BUNDLE_ALLOW_OBSERVE_MOCK_LOCATION_TAG";
    private static final String KEY_SHOW_MOCK_LOCATION_DIALOG = "KEY_SHOW_MOCK_LOCATION_DIALOG";
    /**
     * Converts the scanning-length preference from minutes to the milliseconds CountDownTimer
     * uses; for example, 2 minutes gives a TIMEOUT of 120000.
     */
    private static final Long MILLISECONDS_IN_MINUTE = 60000L;
    /**
     * Tick interval of the countdown, one second, which sets how often the progress bar and
     * remaining time refresh.
     */
    private static final long TIMER_STEP = 1000L;
    /**
     * Threshold at which the distance label switches from metres to kilometres.
     */
    private static final int METERS_PER_ONE_KILOMETER = 1000;

    /**
     * Main-thread handler that lets the GPS-refusal callback, created on the background thread in
     * startScan, dismiss the dialog on the main thread whatever thread invokes it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VisCoordDialogViewModel viewModel;

    /**
     * Set once the scanning view has been shown and reset by rescan; onPause saves it into the
     * arguments.
     */
    private boolean mWasGpsOnPromted = false;
    private long mOlCardId, mOutletId;
    /**
     * Full scan length in milliseconds, recomputed from the preference on every onCreate.
     */
    private long TIMEOUT;
    private boolean mIsFinish;
    /**
     * True once a coordinate update has been processed; it is restored from the arguments so a
     * re-created dialog shows the results instead of scanning again.
     */
    private boolean mIsScanFinished;
    /**
     * True once the countdown has run out; it is saved in the instance state so the timeout view
     * is shown again after re-creation.
     */
    private boolean mIsTimeElapsed = false;
    private boolean mAllowCancel = false;
    /**
     * Result handed to OnExitCallback. It stays false until coordinatesUpdate judges the distance
     * acceptable, and it is forced to false on timeout or on a mock location.
     */
    private boolean mSuccessful = false;
    /**
     * Milliseconds of the current countdown already spent. It is kept across re-creation so
     * initTimer runs only the remainder, and it is reset to 0 whenever the timer is stopped.
     */
    private double mTimeElapsed;
    /**
     * Passed to the location request in startScan, so it must be set before a scan starts.
     */
    private boolean mOverwriteNotSyncedCoordinates = false;
    /**
     * Whether the rescan button exists; it is read from a preference each time the dialog is
     * built.
     */
    private boolean mAllowRescan;
    /**
     * True while the mock-location alert should be visible; it is saved so that onResume shows the
     * alert again instead of resuming the scan.
     */
    private boolean mShowMockLocationDialog = false;

    protected ProgressBar mLinearProgressBar;
    protected LinearLayout mCoordInfoLayout;
    protected TextView mTimeTextView, mTitleTextView, mLatitudeTextView, mLongitudeTextView, mTargetTextView, mDistanceTextView;
    private VisCoordDialog.OnExitCallback mCallback;
    /**
     * Null when no countdown is running. The coordinate observer acts only while it is non-null,
     * and initObserve creates a new one only when it is null.
     */
    protected CountDownTimer mTimer;
    private OnFinishCallback mOnFinishCallback;
    /**
     * Created on the background thread in startScan; non-null means a location request was made,
     * so the cancel, tick and finish paths stop GPS only in that case.
     */
    private MobileCoordinatesLogic mMobileCoordinatesLogic;
    /**
     * Mock-location alert built in each onCreateDialog; stopObserve shows it and initObserve hides
     * it.
     */
    private AlertDialog mMockLocation;

    /**
     * Receives the final result when the dialog is closed by a button, by cancel, or through the
     * mock-location alert.
     */
    public interface OnExitCallback {
        void onExit(boolean isSuccessful);
    }

    /**
     * Receives the result when a scan ends without fresh coordinates, that is, on timeout or when
     * GPS is switched off during the countdown.
     */
    public interface OnFinishCallback {
        void onFinish(boolean isSuccessful);
    }

    private Button mNegativeBtn, mNeutralBtn, mPositiveBtn;

    /**
     * Callbacks are set on the instance and not in the arguments, so a fragment re-created by the
     * system has none until the caller sets them again.
     */
    public static VisCoordDialog newInstance(long olCardId, long outletId, OnExitCallback callback, boolean isFinish) {
        VisCoordDialog dialog = new VisCoordDialog();
        dialog.setOnExitCallback(callback);

        Bundle args = new Bundle();
        args.putLong(OLCART_TAG, olCardId);
        args.putLong(OUTLET_TAG, outletId);
        args.putBoolean(IS_FINISH_TAG, isFinish);
        args.putBoolean(BUNDEL_WAS_GPS_PROMTED_TAG, false);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Unregisters itself on the first report, so only one mock check is made per registration. A
     * mock fix marks the capture as failed and, through stopObserve, replaces the scan with the
     * mock-location alert.
     */
    private final GeofenceHelper.MockLocationCallback mMockLocationUpdate = (geo, isMock) -> {
        CoordinatesService.apply(cs -> cs.unregisterMockLocationCallback(this.mMockLocationUpdate));

        if (isMock) {
            mSuccessful = false;
            stopObserve();
        }
    };

    /**
     * Restores state before super.onCreate: scan flags and elapsed time come from the arguments
     * written by onPause, and the success, timeout and mock flags come from the saved state.
     * mAllowCancel is ORed so that a value set through setAllowCancelProcess before showing is
     * kept, while a re-created instance takes it from the arguments.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        mOlCardId = args.getLong(OLCART_TAG);
        mOutletId = args.getLong(OUTLET_TAG);
        mIsFinish = args.getBoolean(IS_FINISH_TAG);
        mTimeElapsed = args.getDouble(BUNDLE_TIME_ELAPSED_TAG);
        mIsScanFinished = args.getBoolean(BUNDLE_IS_FINISHED_TAG);
        mAllowCancel = mAllowCancel ||args.getBoolean(BUNDLE_ALLOW_CANCEL_TAG);
        // For example, a preference of 3 minutes gives TIMEOUT = 180000 ms.
        TIMEOUT = Preferences.getObj().L_LENGTH_SCANNING_GPS.get() * MILLISECONDS_IN_MINUTE;

        if (savedInstanceState != null) {
            mSuccessful = savedInstanceState.getBoolean(KEY_SUCCESSFUL_OBTAINED_COORDINATES);
            mIsTimeElapsed = savedInstanceState.getBoolean(KEY_IS_TIME_ELLAPSED);
            mShowMockLocationDialog = savedInstanceState.getBoolean(KEY_SHOW_MOCK_LOCATION_DIALOG);
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the AlertDialog, its buttons, the view-model observer and the mock-location alert;
     * the first view is chosen in the show listener, once the buttons exist.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The mock-location watch is registered only for the phase being captured and only when
        // that phase's enforce preference equals 1; it is removed by its own callback or in
        // onDestroy.
        final boolean registerEnforcedGpsStart = !mIsFinish &&
                UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() == 1;
        final boolean registerEnforcedGpsEnd = mIsFinish &&
                UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() == 1;
        if (registerEnforcedGpsStart || registerEnforcedGpsEnd) {
            CoordinatesService.apply(cs -> cs.registerMockLocationCallback(mMockLocationUpdate));
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.frg_dialog_visit_coord, null);

        // The view model is scoped to this fragment, so its LiveData survives configuration
        // changes and redelivers its last value when the observer is attached again.
        viewModel = new ViewModelProvider(this).get(VisCoordDialogViewModel.class);
        viewModel.getCoordUpdateLiveData().observe(this, coordUpdate -> {
            // An update is acted on only while a countdown runs and only if the DAO already holds
            // non-zero coordinates. The value is then reset to the sentinel so the same update is
            // not handled again on re-observation.
            if (coordUpdate != VisCoordDialogViewModel.NULL_COORD_UPDATE_OBJECT) {
                if (hasCoordinates()) {
                    if (mTimer != null) {
                        coordinatesUpdate();
                        viewModel.getCoordUpdateLiveData().setValue(VisCoordDialogViewModel.NULL_COORD_UPDATE_OBJECT);
                    }
                }
            }
        });

        // In the mock-location alert, the positive button reports failure when the current phase's
        // enforce preference is 1 and success otherwise. It then clears the flag so a restore does
        // not show the alert again, and closes both dialogs.
        mMockLocation = MockLocationDialog.generateAlertDialog(getActivity(), !mIsFinish, dialogInterface -> {
            AlertDialog alertDialog = (AlertDialog) dialogInterface;
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                boolean startCoordinatesEnforced = UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() == 1;
                boolean endCoordinatesEnforced = UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() == 1;
                boolean goBack = mIsFinish ? endCoordinatesEnforced : startCoordinatesEnforced;
                if (mCallback != null) {
                    mCallback.onExit(!goBack);
                }

                mShowMockLocationDialog = false;
                mMockLocation.dismiss();
                dismiss();
            });
        });

        mLinearProgressBar = view.findViewById(R.id.frg_dialog_progress_bar);
        mTimeTextView = view.findViewById(R.id.frg_dialog_time_remaining);
        mTitleTextView = view.findViewById(R.id.frg_dialog_title);
        mLatitudeTextView = view.findViewById(R.id.frg_dialog_latitude);
        mLongitudeTextView = view.findViewById(R.id.frg_dialog_longitude);
        mTargetTextView = view.findViewById(R.id.frg_dialog_target);
        mDistanceTextView = view.findViewById(R.id.frg_dialog_distance);
        mCoordInfoLayout = view.findViewById(R.id.frg_dialog_coord_info);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_location_service_coordinates_capture);

        // Cancel stops the countdown, stops GPS if a request was made, and reports whatever
        // success has been reached so far.
        if (mAllowCancel) {
            builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                if (mMobileCoordinatesLogic != null) {
                    CoordinatesService.stopGPS();
                }
                if (mCallback != null) {
                    mCallback.onExit(mSuccessful);
                }
                Logger.log(Event.GPS, Activity.Close);
                dismiss();
            });
        }

        // OK only reports the result; AlertDialog dismisses itself after a positive-button click.
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
            if (mCallback != null) {
                mCallback.onExit(mSuccessful);
            }
        });

        mAllowRescan = Preferences.getObj().I_REPEAT_REMOVING_COORDINATES_VISIT.get() != 0;

        // The rescan listener is null here and is attached in the show listener through getButton,
        // which keeps AlertDialog from dismissing on that click.
        if (mAllowRescan) {
            builder.setNeutralButton(R.string.label_dialog_visgps_rescan_coordinates, null);
        }

        final AlertDialog alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Button references are available only after show, so they are captured here; until then
        // the view helpers skip their button updates.
        alertDialog.setOnShowListener(IGNORED -> {
            AlertDialog dialog = (AlertDialog) IGNORED;
            mNegativeBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            mPositiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            mNeutralBtn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            dialog.setCancelable(false);
            if (mNeutralBtn != null) {
                // Rescan clears all progress flags before starting a new location request and
                // countdown.
                mNeutralBtn.setOnClickListener(v -> {
                    mWasGpsOnPromted = false;
                    mSuccessful = false;
                    mIsTimeElapsed = false;
                    mIsScanFinished = false;
                    startScan();
                });
            }

            // Picks the view from restored state: the timeout view, the results view, a fresh
            // scan, or the GPS-disabled notice.
            if (mIsTimeElapsed) {
                coordinatesTimeElapsed();
            } else {
                if (mIsScanFinished) {
                    showCoordinatesInfo();
                } else {
                    if (isGpsEnable()) {
                        startScan();
                    } else {
                        notifyGpsDisabled();
                    }
                }
            }

            // Ensures that no countdown survives while the location provider is off, whichever
            // branch ran.
            if (!isGpsEnable()) {
                stopTimer();
            }
        });
        alertDialog.setView(view);

        return alertDialog;

    }

    /**
     * Queried again on every tick, so switching the provider off mid-scan is noticed within one
     * second.
     */
    private boolean isGpsEnable() {
        return CoordinatesUtils.isProviderEnabled();
    }

    /**
     * Locks orientation during the capture and prepares gamification activity tracking. It then
     * restores the view like the show listener, but without a new location request: only the
     * countdown is re-created if it is missing.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Lock screen orientation
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        GamificationVisiter mVisiter = GamificationVisiter.getInstance();
        mVisiter.clean();
        mVisiter.setFilterActivity(ETransportActivity.act_GetVisitCoord.getName());
        mVisiter.saveCurrentActivity(ETransportActivity.act_GetVisitCoord.getName());
        mVisiter.setNotificationMode(1);
        mVisiter.saveLocation();

        if (mIsTimeElapsed) {
            coordinatesTimeElapsed();
        } else if (mIsScanFinished) {
            showCoordinatesInfo();
        } else if (isGpsEnable()) {
            updateViewsOnScan();
            if (!mShowMockLocationDialog) {
                initObserve();
            }
        } else {
            notifyGpsDisabled();
        }

        // After a restore with the mock alert pending, stopObserve cancels any timer and shows the
        // alert again over the hidden main dialog.
        if (mShowMockLocationDialog) {
            stopObserve();
        }
    }

    /**
     * Writes the scan state into the arguments bundle, which the fragment manager keeps across
     * re-creation, so onCreate can restore the flags and elapsed time; it also unlocks orientation
     * again.
     */
    @Override
    public void onPause() {
        Bundle args = getArguments();
        args.putBoolean(BUNDEL_WAS_GPS_PROMTED_TAG, mWasGpsOnPromted);
        args.putBoolean(BUNDLE_ALLOW_CANCEL_TAG, this.mAllowCancel);
        args.putBoolean(BUNDLE_IS_FINISHED_TAG, this.mIsScanFinished);
        args.putDouble(BUNDLE_TIME_ELAPSED_TAG, this.mTimeElapsed);
        args.putBoolean(BUNDLE_RETURNED_FROM_OT_APP_TAG, true);
        //Unlock screen orientation
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);

        super.onPause();
    }

    /**
     * Saves the flags that onCreate reads from the instance state.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(KEY_SUCCESSFUL_OBTAINED_COORDINATES, mSuccessful);
        outState.putBoolean(KEY_IS_TIME_ELLAPSED, mIsTimeElapsed);
        outState.putBoolean(KEY_SHOW_MOCK_LOCATION_DIALOG, mShowMockLocationDialog);

        super.onSaveInstanceState(outState);
    }

    /**
     * Back press or an outside touch, when allowed, still reports the current result to the
     * caller.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        if (mCallback != null) {
            mCallback.onExit(mSuccessful);
        }
    }

    /**
     * Removes the mock watch and stops the countdown so no tick touches the views of a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        CoordinatesService.apply(cs -> cs.unregisterMockLocationCallback(mMockLocationUpdate));

        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Shows the scanning view and issues the location request on a background thread. The
     * countdown starts at once on the calling thread without waiting for the request, and the
     * dialog is made non-cancelable for the scan.
     */
    private void startScan() {
        updateViewsOnScan();

        CoordinatesService.performOnBackgroundThread(() -> {
            // Wait until the fragment is attached to an activity
            while (getActivity() == null) {
                // Polls every 100 ms until the fragment is attached, because the request needs the
                // activity.
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ignore) {
                }
                Log.i("VisCoordDialog", "startScan: waiting for activity");
            }
            // The request receives the preference in minutes, while the countdown uses TIMEOUT in
            // milliseconds; if the user refuses to switch GPS on, the callback dismisses the
            // dialog through the main-thread handler.
            mMobileCoordinatesLogic = new MobileCoordinatesLogic();
            CoordinatesService.OnGpsOnRefuseCallback callback = () -> mHandler.post(this::dismiss);
            long timeoutLength = Preferences.getObj().L_LENGTH_SCANNING_GPS.get();
            mMobileCoordinatesLogic.requestLocation(getActivity(), mOlCardId, callback, null,
                    mOverwriteNotSyncedCoordinates, timeoutLength, mIsFinish, false);
        });
        initObserve();

        if (getDialog() != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Switches to the scanning layout. Button changes are skipped before the first show, while
     * mPositiveBtn is still null, and the flag records that scanning was displayed.
     */
    private void updateViewsOnScan() {
        mTitleTextView.setVisibility(View.VISIBLE);
        if (mPositiveBtn != null) {
            mTimeTextView.setVisibility(View.VISIBLE);
            mPositiveBtn.setVisibility(View.GONE);
            mCoordInfoLayout.setVisibility(View.GONE);
            if (mNeutralBtn != null) {
                mNeutralBtn.setVisibility(View.GONE);
            }
        }
        mWasGpsOnPromted = true;
        mTitleTextView.setText(R.string.label_dialog_olgps_title);
    }

    /**
     * Does nothing unless the USE_GPS preference is true. Otherwise it hides any mock alert and
     * starts a timer if none exists; the null check makes repeated calls from the show listener,
     * onResume and startScan produce a single countdown.
     */
    private void initObserve() {
        if ((boolean) UserPrefs.getObj().USE_GPS.get()) {
            if (mMockLocation != null) {
                // Don't show Observe Mock Location yet
                mShowMockLocationDialog = false;
                mMockLocation.hide();
            }

            // Init timer only in case it was not inited up to now
            if (mTimer == null) {
                initTimer();
                mLinearProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Cancels and clears the countdown and resets its elapsed time, so a later scan starts from
     * zero. While attached, it then hides the main dialog and shows the mock-location alert,
     * recording that for restores.
     */
    private void stopObserve() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTimeElapsed = 0;
        }

        if (getActivity() != null && mMockLocation != null) {
            if (getDialog() != null) {
                getDialog().hide();
            }
            mShowMockLocationDialog = true;
            mMockLocation.show();
        }
    }

    /**
     * Replaces any earlier callback; the callback is not kept across re-creation.
     */
    public void setOnExitCallback(VisCoordDialog.OnExitCallback callback) {
        mCallback = callback;
    }

    /**
     * Resets the elapsed time even when no timer exists, unlike stopObserve.
     */
    protected void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimeElapsed = 0;
    }

    /**
     * Runs only the remainder of TIMEOUT. For example, TIMEOUT 120000 with 30000 already elapsed
     * gives a 90001 ms countdown, and a tick with 60001 ms left sets mTimeElapsed to 59999 and the
     * progress bar to 49.
     */
    protected void initTimer() {
        mTimer = new CountDownTimer((long) (TIMEOUT + 1L - mTimeElapsed), TIMER_STEP) {
            @Override
            public void onTick(final long millisUntilFinished) {
                if (isGpsEnable()) {
                    mTimeElapsed = (double) (TIMEOUT - millisUntilFinished);
                    mLinearProgressBar.setProgress((int) ((mTimeElapsed / TIMEOUT) * 100));
                    mTimeTextView.setText(FormatterUtility.millisToHours(millisUntilFinished));
                } else {
                    if (mMobileCoordinatesLogic != null) {
                        CoordinatesService.stopGPS();
                    }
                    stopTimer();
                    notifyGpsDisabled();
                    if (mOnFinishCallback != null) {
                        mOnFinishCallback.onFinish(isScanSuccessful());
                    }
                }
            }

            @Override
            public void onFinish() {
                if (mMobileCoordinatesLogic != null) {
                    CoordinatesService.stopGPS();
                }

                mIsTimeElapsed = true;
                coordinatesTimeElapsed();
            }
        };
        startTimer();
    }

    /**
     * Shows the location-disabled message in the time text view with only the OK button, keeps the
     * dialog non-cancelable and stops the countdown.
     */
    private void notifyGpsDisabled() {
        mTitleTextView.setVisibility(View.VISIBLE);
        mTimeTextView.setVisibility(View.GONE);
        mLinearProgressBar.setVisibility(View.GONE);
        mTimeTextView.setVisibility(View.VISIBLE);

        mCoordInfoLayout.setVisibility(View.GONE);
        mTitleTextView.setText(R.string.label_location_service_info_title);
        mTimeTextView.setText(R.string.label_location_service_disabled_message);

        if (mPositiveBtn != null) {
            mPositiveBtn.setVisibility(View.VISIBLE);
        }
        if (mNeutralBtn != null) {
            mNeutralBtn.setVisibility(View.GONE);
        }

        if (mNegativeBtn != null) {
            mNegativeBtn.setVisibility(View.GONE);
        }

        if (getDialog() != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
        stopTimer();
    }

    /**
     * Shows the timeout warning, allows closing by back press or outside touch, and offers rescan
     * if the preference permits it.
     */
    private void coordinatesTimeElapsed() {
        mSuccessful = false;
        mTitleTextView.setVisibility(View.GONE);
        mLinearProgressBar.setVisibility(View.GONE);
        mCoordInfoLayout.setVisibility(View.GONE);
        PowerManager powerManager = (PowerManager) requireContext().getSystemService(Context.POWER_SERVICE);
        // The warning gets an extra hint when the app is not exempt from battery optimization, or
        // otherwise when power-saving mode is on; in all other cases the base text is shown alone.
        if (!powerManager.isIgnoringBatteryOptimizations(requireContext().getPackageName())) {
            mTimeTextView.setText(String.format("%s%s",
                    requireContext().getString(R.string.label_dialog_visgps_warning_body),
                    requireContext().getString(R.string.label_dialog_visgps_warning_body_is_ignoring_battery_optimizations)));
        } else if (powerManager.isPowerSaveMode()) {
            mTimeTextView.setText(String.format("%s%s",
                    requireContext().getString(R.string.label_dialog_visgps_warning_body),
                    requireContext().getString(R.string.label_dialog_visgps_warning_body_power_saving_mode)));
        } else {
            mTimeTextView.setText(R.string.label_dialog_visgps_warning_body);
        }
        if (mPositiveBtn != null) {
            mPositiveBtn.setVisibility(View.VISIBLE);
        }
        if (mNeutralBtn != null) {
            mNeutralBtn.setVisibility(mAllowRescan ? View.VISIBLE : View.GONE);
        }

        stopTimer();
        mTimeElapsed = 0;
        if (getDialog() != null) {
            getDialog().setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);
        }

        // OnFinishCallback receives false here because mSuccessful was cleared above.
        if (mOnFinishCallback != null) {
            mOnFinishCallback.onFinish(mSuccessful);
        }

        // For the finish phase, when the end-enforce preference equals 2, success is set after the
        // finish callback. OnFinishCallback therefore sees false, while a later OK or cancel
        // reports true to OnExitCallback. Before the first show, when mPositiveBtn is null, this
        // step is skipped.
        if (mIsFinish) {
            if (UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() == 2 && mPositiveBtn != null) {
                mSuccessful = true;
            }
        }
    }

    /**
     * Handles an accepted coordinate update: it marks the scan finished, stops the countdown and
     * judges the distance. It offers rescan only on failure, stores the visit finish time for the
     * finish phase, and shows the results.
     */
    private void coordinatesUpdate() {
        mIsScanFinished = true;
        stopTimer();
        mTimeElapsed = 0;
        mSuccessful = isScanSuccessful();
        if (mPositiveBtn != null) {
            mPositiveBtn.setVisibility(View.VISIBLE);
        }
        if (mNeutralBtn != null) {
            mNeutralBtn.setVisibility(mSuccessful ? View.GONE : View.VISIBLE);
        }

        if (mIsFinish) {
            DbBizVisit.saveVisitFinishTime(mOlCardId);
        }

        showCoordinatesInfo();
    }

    /**
     * Reads the stored location for this outlet and phase; a zero latitude or longitude is treated
     * as no coordinates.
     */
    private boolean hasCoordinates() {
        OutletMenuGpsDao.LastVisitInfo localInfo = OutletMenuGpsDao.get().getOutletInfo(mOutletId, mIsFinish);
        return (localInfo.mLatitude != 0.0 && localInfo.mLongitude != 0.0);
    }

    /**
     * Succeeds when no limit is set (a maximum of 0 or less), when the distance is within the
     * limit, or when the card has no stored coordinates for the current phase (finish coordinates
     * if isFinish, start coordinates otherwise). For example, a 100 m limit and a 250 m distance
     * in the finish phase, with finish coordinates stored, give false.
     */
    private boolean isScanSuccessful() {
        int maxInaccuracy = getMaxInaccuracy();
        int currentInaccuracy = DataProxy.getDistance(mOlCardId, mOutletId, mIsFinish);
        return maxInaccuracy <= 0
                || currentInaccuracy <= maxInaccuracy
                || ((!OutletCardGPSDBUnit.hasFinishCoordinates(mOlCardId) || !mIsFinish)
                  && (!OutletCardGPSDBUnit.hasStartCoordinates(mOlCardId) || mIsFinish));
    }

    /**
     * A positive global remoteness preference overrides the outlet's own limit; otherwise the
     * outlet value is used as it is, which may be 0.
     */
    private int getMaxInaccuracy() {
        int accuracyPref = Preferences.getObj().I_OUTLET_REMOTENESS.get();
        return accuracyPref > 0 ? accuracyPref : DataProxy.getOutletMaxInaccuracy(mOutletId);
    }

    /**
     * Fills the result panel from stored data rather than from the live update, so it can be shown
     * again after re-creation. It ends with the finished title, a full progress bar and a
     * non-cancelable dialog.
     */
    private void showCoordinatesInfo() {
        if (mPositiveBtn != null) {
            mPositiveBtn.setVisibility(View.VISIBLE);
        }
        if (mNegativeBtn != null) {
            mNegativeBtn.setVisibility(View.GONE);
        }
        if (mNeutralBtn != null) {
            mNeutralBtn.setVisibility(mIsScanFinished && !mSuccessful ? View.VISIBLE : View.GONE);
        }

        mTitleTextView.setText(R.string.label_dialog_olgps_title);
        int maxInaccuracy = getMaxInaccuracy();
        int currentInaccuracy = DataProxy.getDistance(mOlCardId, mOutletId, mIsFinish);

        OutletMenuGpsDao.LastVisitInfo visitInfo = OutletMenuGpsDao.get().getOutletInfo(mOutletId, mIsFinish);

        mLatitudeTextView.setText(FormatterUtility.initCoordinates((float) visitInfo.mLatitude));
        mLongitudeTextView.setText(FormatterUtility.initCoordinates((float) visitInfo.mLongitude));
        // A limit of 0 is shown as a dash.
        mTargetTextView.setText(maxInaccuracy == 0 ? "-" : String.valueOf(maxInaccuracy));

        getContext();
        // For example, 850 gives "850" plus the metres symbol and 1500 gives "1.5" plus the
        // kilometres symbol; the decimal separator follows the default locale.
        mDistanceTextView.setText(currentInaccuracy < METERS_PER_ONE_KILOMETER
                ? String.format("%d %s", currentInaccuracy,
                (SalesWorksApplication.getContext().getString(R.string.symbol_meters)))
                : String.format("%.1f %s", ((double) currentInaccuracy / METERS_PER_ONE_KILOMETER),
                SalesWorksApplication.getContext().getString(R.string.symbol_kilometers)));
        // The colour reflects mSuccessful as set before this call, not the distance just read.
        mDistanceTextView.setTextColor(
                mSuccessful
                        ? Color.GREEN
                        : Color.RED);

        mTitleTextView.setText(R.string.label_dialog_olgps_finished_title);
        mCoordInfoLayout.setVisibility(View.VISIBLE);
        mTimeTextView.setVisibility(View.GONE);
        mLinearProgressBar.setProgress(mLinearProgressBar.getMax());

        if (getDialog() != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    // Starts the countdown while the fragment is attached
    public void startTimer() {
        // Skips when the fragment is detached or no timer was built; clearing mIsTimeElapsed here
        // means a running countdown is never shown as elapsed.
        if (getActivity() != null && mTimer != null) {
            mIsTimeElapsed = false;
            mTimer.start();
        }
    }

    /**
     * Called by the mock-location alert to close this dialog as well.
     */
    @Override
    public void onDismiss() {
        dismiss();
    }

    @Override
    public void onMockDisabled() {
        /* do nothing */
    }

    /**
     * Read when the dialog is built, so it must be set before onCreateDialog for the cancel button
     * to appear; onPause then carries it into the arguments.
     */
    public void setAllowCancelProcess(boolean allowCancel) {
        mAllowCancel = allowCancel;
    }

    /**
     * Not persisted, so a re-created fragment needs it set again.
     */
    public void setOnFinishCallback(OnFinishCallback callback) {
        this.mOnFinishCallback = callback;
    }

    public void setOverwriteNotSyncedCoordinates(boolean overwriteNotSyncedCoordinates) {
        this.mOverwriteNotSyncedCoordinates = overwriteNotSyncedCoordinates;
    }

}
