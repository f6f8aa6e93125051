/*
 * Runs a timed GPS scan for the start or finish of a visit session, then shows the captured
 * coordinates, the distance to the outlet and whether that distance is within the allowed limit.
 * The fragment builds an AlertDialog; showing it starts the scan, which requests a location on a
 * background thread and starts a countdown on the caller's thread. When Notifier.VISIT_COORD
 * fires, onChangeListener stops the countdown, marks success and shows the result. If the
 * countdown expires first, coordinatesTimeElapsed shows a warning instead. A mock-location report
 * stops the countdown and shows a separate mock dialog, and flags are carried through the
 * arguments bundle in onPause and through saved instance state so they survive pauses and
 * recreation.
 */
package com.solroren.sw.supervisor.gps.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.logback.Log;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.gps.dialogs.db.DataProxy;
import com.solroren.sw.supervisor.services.gps.event.SupervisorCoordinatesLogic;

public class VisCoordDialog extends DialogFragment implements GeofenceHelper.MockLocationCallback {
    /**
     * The scan-length preference is multiplied by this, so a preference value of 2 gives a TIMEOUT
     * of 120000 ms.
     */
    private static final Long MILLISECONDS_IN_MINUTE = 60 * 1000L;
    protected TextView mTitleTextView;
    protected TextView mTimeTextView;
    protected TextView mLatitudeTextView;
    protected TextView mLongitudeTextView;
    protected TextView mTargetTextView;
    protected TextView mDistanceTextView;
    protected LinearLayout mCoordInfoLayout;
    protected ProgressBar mLinearProgressBar;
    /**
     * Null whenever no countdown exists; initObserve creates one only while this is null, so
     * stopTimer must null it before a rescan can start a fresh countdown.
     */
    protected CountDownTimer mTimer;

    private static final String SESSION_TAG = "sessionId";
    private static final String OUTLET_TAG = "outletId";
    private static final String BUNDEL_WAS_GPS_PROMTED_TAG = "gps_pr_tag";
    private static final String BUNDLE_ALLOW_CANCEL_TAG = "BUNDLE_ALLOW_CANCEL_TAG";
    private static final String BUNDLE_IS_FINISH_TAG = "BUNDLE_IS_FINISH_TAG";
    private static final String BUNDLE_TIME_ELAPSED_TAG = "BUNDLE_TIME_ELAPSED_TAG";
    private static final String BUNDLE_IS_SCAN_FINISHED_TAG = "BUNDLE_IS_FINISHED_TAG";
    private static final String BUNDLE_RETURNED_FROM_OT_APP_TAG = "BUNDLE_RETURNED_FROM_OT_APP_TAG";
    private static final String BUNDLE_MOCK_LOCATION_DIALOG_SHOW_TAG = "BUNDLE_MOCK_LOCATION_DIALOG_SHOW_TAG";
    private static final String BUNDLE_IS_LOCATION_INSIDE_TAG = "BUNDLE_IS_LOCATION_INSIDE_TAG";
    private static final String BUNDLE_IS_TIME_ELLAPSED_TAG = "BUNDLE_IS_TIME_ELLAPSED_TAG";
    private static final long TIMER_STEP = 1000L;
    private static final int METERS_PER_ONE_KILOMETER = 1000;
    /**
     * Registered with Notifier.VISIT_COORD in onCreate and unregistered by the Cancel button and
     * in onDestroy; each notification runs onChangeListener.
     */
    private final Runnable mVisitCoordinatesUpdate = this::onChangeListener;
    /**
     * Main-looper handler, so the dismiss requested from the background scan task runs on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String mSessionId;
    private long mOutletId;
    /**
     * Set true when a scan starts; onPause stores it in the arguments and onStart reads it back to
     * detect a return with the GPS provider switched off.
     */
    private boolean mWasGpsOnPromted = false;
    private boolean mAllowCancel = false;
    /**
     * Value reported through onExit; true once coordinates arrive, false after a timeout.
     */
    private boolean mSuccessful = false;
    private OnExitCallback mCallback;
    private OnFinishCallback mOnFinishCallback;
    private boolean mIsFinish;
    private boolean mIsScanFinished;
    /**
     * Milliseconds of the countdown already used; kept in the arguments so a recreated timer only
     * runs for the remaining time.
     */
    private double mTimeElapsed;
    private SupervisorCoordinatesLogic mSupervisorCoordinatesLogic;
    private AlertDialog mMockLocation;
    private LocationManager mLocationManager;
    /**
     * Defaults to true, so until a result is evaluated the rescan button stays hidden on a
     * finished scan.
     */
    private boolean mIsLocationInside = true;
    private boolean mIsTimeElapsed = true;
    private boolean mIsMockLocationDialogShow;
    /**
     * Scan length in milliseconds, derived in onCreate.
     */
    private long TIMEOUT;
    private Button mNegativeBtn;
    private Button mPositiveBtn;
    private Button mNeutralBtn;
    private boolean mOverwriteNotSyncedCoordinates = false;
    private boolean mAllowRescan;

    /**
     * The cancel flag starts true in the arguments, and onCreate ORs it into mAllowCancel, so an
     * instance from here shows the Cancel button.
     */
    public static VisCoordDialog newInstance(String sessionId, long outletId, OnExitCallback callback, boolean isFinish) {
        VisCoordDialog f = new VisCoordDialog();
        f.setOnExitCallback(callback);
        Bundle args = new Bundle();
        args.putString(SESSION_TAG, sessionId);
        args.putLong(OUTLET_TAG, outletId);
        args.putBoolean(BUNDEL_WAS_GPS_PROMTED_TAG, false);
        args.putBoolean(BUNDLE_ALLOW_CANCEL_TAG, true);
        args.putBoolean(BUNDLE_IS_FINISH_TAG, isFinish);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are rewritten by onPause, so values read here are the ones saved at the
        // last pause, or the newInstance defaults on first creation.
        Bundle args = getArguments();
        mSessionId = args.getString(SESSION_TAG);
        mOutletId = args.getLong(OUTLET_TAG);
        mIsFinish = args.getBoolean(BUNDLE_IS_FINISH_TAG);
        mTimeElapsed = args.getDouble(BUNDLE_TIME_ELAPSED_TAG);
        mIsScanFinished = args.getBoolean(BUNDLE_IS_SCAN_FINISHED_TAG);
        mAllowCancel = mAllowCancel || args.getBoolean(BUNDLE_ALLOW_CANCEL_TAG);
        TIMEOUT = Preferences.getObj().L_LENGTH_SCANNING_GPS.get() * MILLISECONDS_IN_MINUTE;

        // Only the mock-dialog, location-inside and time-elapsed flags come from saved state;
        // everything else is restored from the arguments above.
        if (savedInstanceState != null) {
            mIsMockLocationDialogShow = savedInstanceState.getBoolean(BUNDLE_MOCK_LOCATION_DIALOG_SHOW_TAG);
            mIsLocationInside = savedInstanceState.getBoolean(BUNDLE_IS_LOCATION_INSIDE_TAG);
            mIsTimeElapsed = savedInstanceState.getBoolean(BUNDLE_IS_TIME_ELLAPSED_TAG);
        }
        Notifier.VISIT_COORD.observe(mVisitCoordinatesUpdate);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The mock-location check applies only to the phase being scanned: && binds tighter than
        // ||, so this reads (start phase and start enforced) or (finish phase and end enforced).
        boolean startEnforced = UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() != 0;
        boolean endEnforced = UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() != 0;
        if (!mIsFinish && startEnforced || mIsFinish && endEnforced) {
            CoordinatesService.apply(coordinatesService -> coordinatesService.registerMockLocationCallback(VisCoordDialog.this));
        }

        View frgView = getActivity().getLayoutInflater().inflate(R.layout.frg_dialog_visit_coord, null);
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Built ahead of time and shown later by stopObserve or onResume. Its Exit button reports
        // onExit(!isEnforced), and enforcement counts only when the preference equals 1. A
        // preference value of 2 therefore registers the callback above but leads to onExit(true)
        // here.
        mMockLocation = MockLocationDialog.generateAlertDialog(getActivity(), !mIsFinish, dialog -> {
            final AlertDialog alertDialog = (AlertDialog) dialog;
            alertDialog.setCancelable(false);
            Button btnExit = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btnExit.setOnClickListener(v -> {
                final boolean isStartEnforced = UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() == 1;
                final boolean isEndEnforced = UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() == 1;
                final boolean isEnforced = mIsFinish ? isEndEnforced : isStartEnforced;
                mIsMockLocationDialogShow = false;
                if (mCallback != null) mCallback.onExit(!isEnforced);
                mMockLocation.dismiss();
                VisCoordDialog.this.dismiss();
            });

            Button btnSetting = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            // Clears the flag before leaving for developer settings, so onResume does not reopen
            // the mock dialog when the user comes back.
            btnSetting.setOnClickListener(v -> {
                mIsMockLocationDialogShow = false;
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                getActivity().startActivity(intent);
            });
        });
        mLinearProgressBar = (ProgressBar) frgView.findViewById(R.id.frg_dialog_progress_bar);
        mTimeTextView = (TextView) frgView.findViewById(R.id.frg_dialog_time_remaining);
        mTitleTextView = (TextView) frgView.findViewById(R.id.frg_dialog_title);
        mLatitudeTextView = (TextView) frgView.findViewById(R.id.frg_dialog_latitude);
        mLongitudeTextView = (TextView) frgView.findViewById(R.id.frg_dialog_longitude);
        mTargetTextView = (TextView) frgView.findViewById(R.id.frg_dialog_target);
        mDistanceTextView = (TextView) frgView.findViewById(R.id.frg_dialog_distance);
        mCoordInfoLayout = (LinearLayout) frgView.findViewById(R.id.frg_dialog_coord_info);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);

        // Cancel stops the countdown and the notification observer. GPS is stopped only if the
        // background task has created the scan logic, because that object exists only after
        // startScan's task runs.
        if (mAllowCancel) {
            builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                Notifier.VISIT_COORD.unobserve(mVisitCoordinatesUpdate);
                if (mSupervisorCoordinatesLogic != null) {
                    CoordinatesService.stopGPS();
                }
                if (mCallback != null)
                    mCallback.onExit(mSuccessful);
                Logger.log(Event.GPS, Activity.Close);
                dismiss();
            });
        }

        // The builder's button dismisses the dialog after reporting; coordinatesTimeElapsed may
        // later replace this listener.
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
            if (mCallback != null)
                mCallback.onExit(mSuccessful);
        });
        // A non-zero preference adds the rescan button.
        mAllowRescan = Preferences.getObj().I_REPEAT_REMOVING_COORDINATES_VISIT.get() != 0;

        // A null listener here lets onShow attach its own click listener, so pressing Rescan does
        // not close the dialog.
        if (mAllowRescan) builder.setNeutralButton(R.string.label_dialog_visgps_rescan_coordinates, null);


        AlertDialog alertDialog = builder.create();
        // The dialog's buttons exist only once it is shown, so they are fetched and configured
        // here rather than in the builder.
        alertDialog.setOnShowListener(dialog -> {
            AlertDialog alertDialog1 = (AlertDialog) dialog;
            mNegativeBtn = alertDialog1.getButton(DialogInterface.BUTTON_NEGATIVE);
            mPositiveBtn = alertDialog1.getButton(DialogInterface.BUTTON_POSITIVE);
            mNeutralBtn = alertDialog1.getButton(DialogInterface.BUTTON_NEUTRAL);

            // Rescan keeps mSuccessful equal to whether the previous scan finished, so cancelling
            // after a good reading still reports success; it then resets the flags and scans
            // again.
            if(mNeutralBtn != null) mNeutralBtn.setOnClickListener(view -> {
                mWasGpsOnPromted = false;
                mSuccessful = mIsScanFinished;
                mIsTimeElapsed = true;
                mIsScanFinished = false;
                startScan();
            });

            alertDialog1.setCancelable(false);
            // When the arguments say the scan already finished, as after a pause, the stored
            // result is shown instead of starting another scan.
            if (!mIsScanFinished) {
                startScan();
            } else {
                mPositiveBtn.setVisibility(View.VISIBLE);
                mNegativeBtn.setVisibility(View.GONE);
                if (mNeutralBtn != null) mNeutralBtn.setVisibility(mIsLocationInside ? View.GONE : View.VISIBLE);
                mTitleTextView.setText(R.string.label_dialog_olgps_title);
                showCoordinatesInfo();
            }
            // With the GPS provider off, the countdown is reset and the dialog is hidden but not
            // dismissed, so it can reappear later.
            if (!isGpsEnable()) {
                stopTimer();
                if (getDialog() != null) {
                    getDialog().hide();
                }
            }
        });
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setView(frgView);
        return alertDialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_MOCK_LOCATION_DIALOG_SHOW_TAG, mIsMockLocationDialogShow);
        outState.putBoolean(BUNDLE_IS_LOCATION_INSIDE_TAG, mIsLocationInside);
        outState.putBoolean(BUNDLE_IS_TIME_ELLAPSED_TAG, mIsTimeElapsed);
    }

    @Override
    public void onStart() {
        // True only if a scan had started before the last pause. If the provider is now off, the
        // exit is reported but the dialog stays.
        mWasGpsOnPromted = this.getArguments().getBoolean(BUNDEL_WAS_GPS_PROMTED_TAG);
        if (mWasGpsOnPromted && !CoordinatesUtils.isProviderEnabled())
            if (mCallback != null) mCallback.onExit(mSuccessful);
        super.onStart();
    }

    /**
     * Depends on mLocationManager, which onCreateDialog sets, so it must not be called before the
     * dialog is built.
     */
    private boolean isGpsEnable() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With GPS on, initObserve starts a countdown only if none exists, and a finished scan has
        // its result redrawn. With GPS off, the callback is dropped so no later onExit fires. The
        // dialog is dismissed if it is resuming after a pause and hidden otherwise.
        if (isGpsEnable()) {
            initObserve();
            if (mIsScanFinished) {
                onChangeListener();
            }
        } else {
            mCallback = null;
            if (getArguments().getBoolean(BUNDLE_RETURNED_FROM_OT_APP_TAG) && !isGpsEnable()) {
                dismiss();
            } else {
                getDialog().hide();
            }
        }

        // Reopens the mock dialog if it was visible before recreation or pause.
        if (mIsMockLocationDialogShow) mMockLocation.show();
    }

    @Override
    public void onPause() {
        // Writes state into the arguments bundle so onCreate, onStart and onResume can read it
        // back. The returned flag tells the next onResume that this is not the first resume.
        Bundle args = this.getArguments();
        args.putBoolean(BUNDEL_WAS_GPS_PROMTED_TAG, mWasGpsOnPromted);
        args.putBoolean(BUNDLE_ALLOW_CANCEL_TAG, mAllowCancel);
        args.putBoolean(BUNDLE_IS_SCAN_FINISHED_TAG, mIsScanFinished);
        args.putDouble(BUNDLE_TIME_ELAPSED_TAG, mTimeElapsed);
        args.putBoolean(BUNDLE_RETURNED_FROM_OT_APP_TAG, true);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the countdown, the mock-location registration and the notification observer so
        // no callback reaches a destroyed fragment.
        if (mTimer != null) mTimer.cancel();
        CoordinatesService.apply(coordinatesService -> coordinatesService.unregisterMockLocationCallback(VisCoordDialog.this));
        Notifier.VISIT_COORD.unobserve(mVisitCoordinatesUpdate);
        super.onDestroy();
    }

    /**
     * The button visibility changes apply only after the dialog has been shown, because
     * mPositiveBtn is null before onShow.
     */
    private void startScan() {
        mTitleTextView.setVisibility(View.VISIBLE);
        if (mPositiveBtn != null) {
            mTimeTextView.setVisibility(View.VISIBLE);
            mPositiveBtn.setVisibility(View.GONE);
            mCoordInfoLayout.setVisibility(View.GONE);
            if (mNeutralBtn != null) mNeutralBtn.setVisibility(View.GONE);
        }
        mWasGpsOnPromted = true;
        mTitleTextView.setText(R.string.label_dialog_olgps_title);

        // The task polls every 100 ms until the fragment is attached to an activity, then requests
        // a location. Its completion runnable posts dismiss to the main thread, and the scan
        // length is passed in preference units, not milliseconds.
        CoordinatesService.performOnBackgroundThread(() -> {
            while (getActivity() == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
                Log.i("VisCoordDialog", "startScan: waiting for activity");
            }
            mSupervisorCoordinatesLogic = new SupervisorCoordinatesLogic();
            mSupervisorCoordinatesLogic.requestLocation(getActivity(), mSessionId, () -> mHandler.post(VisCoordDialog.this::dismiss),
                    null,
                    mOverwriteNotSyncedCoordinates, Preferences.getObj().L_LENGTH_SCANNING_GPS.get(), mIsFinish, -1);
        });

        // The countdown starts right away on the caller's thread, without waiting for the
        // background request.
        initObserve();
    }

    /**
     * A countdown is created only when the USE_GPS preference is on and no timer exists; the mock
     * dialog is hidden at the same time.
     */
    private void initObserve() {
        if (UserPrefs.getObj().USE_GPS.get()) {
            if (mMockLocation != null) mMockLocation.hide();
            if (mTimer == null) {
                initTimer();
                mLinearProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void isMockLocationEnabled(GeofenceHelper geofenceHelper, boolean isMock) {
        CoordinatesService.apply(coordinatesService -> coordinatesService.unregisterMockLocationCallback(VisCoordDialog.this));
        if (isMock) stopObserve();
    }

    /**
     * Elapsed time is cleared only when a timer existed. The mock dialog is shown only while
     * attached to an activity.
     */
    private void stopObserve() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTimeElapsed = 0;
        }

        if (getActivity() != null && mMockLocation != null) {
            mIsMockLocationDialogShow = true;
            mMockLocation.show();
        }
    }

    public void setOnExitCallback(OnExitCallback callback) {
        mCallback = callback;
    }

    /**
     * Always resets elapsed time, so the next initTimer runs the full TIMEOUT.
     */
    protected void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimeElapsed = 0;
    }

    /**
     * The length is TIMEOUT + 1 - elapsed, so a resumed timer only runs the rest. For example,
     * TIMEOUT 120000 and elapsed 30000 give 90001 ms, ticking every 1000 ms.
     */
    protected void initTimer() {
        int stepReverse = 1;
        mTimer = new CountDownTimer((long) (TIMEOUT + stepReverse - mTimeElapsed), TIMER_STEP) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed is measured against the full TIMEOUT rather than this timer's own
                // length, so progress continues from the saved point. A tick at 60000 ms left out
                // of 120000 gives 50 percent.
                mTimeElapsed = TIMEOUT - millisUntilFinished;
                mLinearProgressBar.setProgress((int) (mTimeElapsed / TIMEOUT * 100));
                mTimeTextView.setText(FormatterUtility.millisToHours(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                if(mSupervisorCoordinatesLogic != null) {
                    CoordinatesService.stopGPS();
                }
                mIsTimeElapsed = true;
                coordinatesTimeElapsed();
            }
        };
        startTimer();
    }

    /**
     * Turns the dialog into a timeout warning. A battery-optimization or power-save hint is
     * appended when it applies, and the dialog becomes cancelable.
     */
    private void coordinatesTimeElapsed() {
        mSuccessful = false;
        mTitleTextView.setVisibility(View.GONE);
        mLinearProgressBar.setVisibility(View.GONE);
        mCoordInfoLayout.setVisibility(View.GONE);

        PowerManager powerManager = (PowerManager) requireContext().getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isIgnoringBatteryOptimizations(requireContext().getPackageName())) {
            mTimeTextView.setText(String.format("%s%s",
                    requireContext().getString(R.string.label_dialog_visgps_warning_body),
                    requireContext().getString(R.string.label_dialog_visgps_warning_body_is_ignoring_battery_optimizations))
            );
        } else if (powerManager.isPowerSaveMode()) {
            mTimeTextView.setText(String.format("%s%s",
                    requireContext().getString(R.string.label_dialog_visgps_warning_body),
                    requireContext().getString(R.string.label_dialog_visgps_warning_body_power_saving_mode))
            );
        } else {
            mTimeTextView.setText(R.string.label_dialog_visgps_warning_body);
        }
        if (mPositiveBtn != null) mPositiveBtn.setVisibility(View.VISIBLE);
        if (mNeutralBtn != null) mNeutralBtn.setVisibility(mAllowRescan ? View.VISIBLE : View.GONE);
        stopTimer();
        mTimeElapsed = 0;
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        // When the end-enforcement preference equals 2, OK reports success instead. A listener set
        // directly on the button replaces the builder's handler that closes the dialog, so dismiss
        // is called here.
        if (UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() == 2) {
            if (mPositiveBtn != null)
                mPositiveBtn.setOnClickListener(v -> {
                    mSuccessful = true;
                    if (mCallback != null)
                        mCallback.onExit(true);
                    VisCoordDialog.this.dismiss();
                });
        }
        // mSuccessful was cleared at the top, so onFinish receives false here.
        if (mOnFinishCallback != null) {
            mOnFinishCallback.onFinish(mSuccessful);
        }
    }

    /**
     * Marks the scan as running; does nothing if initTimer has not created a timer.
     */
    public void startTimer() {
        if (mTimer != null) {
            mIsTimeElapsed = false;
            mTimer.start();
        }
    }

    /**
     * Runs on each VISIT_COORD notification and from onResume after a finished scan. It ends the
     * countdown, records success and decides whether the rescan button appears; it appears only
     * when the location is outside the limit.
     */
    private void onChangeListener() {
        mIsScanFinished = true;
        stopTimer();
        mSuccessful = true;
        if (mTimer != null)
            mTimer.cancel();
        mTimeElapsed = 0;
        mIsLocationInside = isLocationInside();
        if (mPositiveBtn != null) mPositiveBtn.setVisibility(View.VISIBLE);
        if (mNegativeBtn != null) mNegativeBtn.setVisibility(View.GONE);
        if (mNeutralBtn != null) mNeutralBtn.setVisibility(mIsLocationInside ? View.GONE : View.VISIBLE);
        showCoordinatesInfo();
    }

    /**
     * Outside only when a positive limit exists, the distance exceeds it and the session has a
     * stored latitude. For example, limit 100, distance 250 and latitude present give false; a
     * limit of 0 always gives true.
     */
    private boolean isLocationInside() {
        int maxInaccuracy = getMaxInaccuracy();
        int distance = DataProxy.getDistance(mSessionId, mOutletId, mIsFinish);
        if (maxInaccuracy > 0 && distance > maxInaccuracy) {
            Float[] coorinatesForCurrentSession = DbSession.getCoorinatesForCurrentSession(mIsFinish);
            if (coorinatesForCurrentSession[0] != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * A positive global remoteness preference overrides the outlet's own limit; zero or below
     * falls back to the per-outlet value.
     */
    private int getMaxInaccuracy() {
        int realMaxInaccuracy = Preferences.getObj().I_OUTLET_REMOTENESS.get();
        final int maxInaccuracy = realMaxInaccuracy <= 0
                ? DataProxy.getOutletMaxInaccuracy(mOutletId)
                : realMaxInaccuracy;
        return maxInaccuracy;
    }

    /**
     * Distances under 1000 are shown whole with the meters symbol. 1530 is shown as 1530/1000 with
     * one decimal and the kilometers symbol, using the default locale's separator. A target of 0
     * is displayed as "-".
     */
    private void showCoordinatesInfo() {
        int maxInaccuracy = getMaxInaccuracy();
        int distance = DataProxy.getDistance(mSessionId, mOutletId, mIsFinish);

        Float[] coorinatesForCurrentSession = DbSession.getCoorinatesForCurrentSession(mIsFinish);

        mLatitudeTextView.setText(FormatterUtility.initCoordinates(coorinatesForCurrentSession[0]));
        mLongitudeTextView.setText(FormatterUtility.initCoordinates(coorinatesForCurrentSession[1]));
        mTargetTextView.setText(maxInaccuracy == 0 ? "-" : String.valueOf(maxInaccuracy));
        mDistanceTextView.setText(distance < METERS_PER_ONE_KILOMETER ?
                String.format("%d %s", distance, SalesWorksApplication.getContext().getString(R.string.symbol_meters)) :
                String.format("%.1f %s", ((double) distance / METERS_PER_ONE_KILOMETER), SalesWorksApplication.getContext().getString(R.string.symbol_kilometers)));
        mDistanceTextView.setTextColor(mIsLocationInside ? Color.GREEN : Color.RED);

        mTitleTextView.setText(R.string.label_dialog_olgps_finished_title);
        mCoordInfoLayout.setVisibility(View.VISIBLE);
        mTimeTextView.setVisibility(View.GONE);
        // Fills the progress bar completely once the result is shown.
        mLinearProgressBar.setProgress(mLinearProgressBar.getMax());
    }

    /**
     * Takes effect only if called before onCreateDialog reads mAllowCancel. onCreate ORs this
     * value with the argument flag, so false cannot hide the Cancel button while that flag is
     * true.
     */
    public void setAllowCancelProcess(boolean allowCancel){
        mAllowCancel = allowCancel;
    }

    public void setOnFinishCallback(OnFinishCallback onFinishCallback) {
        mOnFinishCallback = onFinishCallback;
    }

    /**
     * Receives the outcome when the dialog is left through OK, Cancel, the mock dialog's Exit or
     * the GPS checks in onStart.
     */
    public interface OnExitCallback {
        void onExit(boolean success);
    }

    /**
     * Called by coordinatesTimeElapsed when the countdown runs out.
     */
    public interface OnFinishCallback {
        void onFinish(boolean success);
    }
}
