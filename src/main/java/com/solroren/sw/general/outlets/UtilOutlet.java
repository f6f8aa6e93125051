/*
 * Gate checks that run before an outlet visit starts, plus the dialogs and view models that tell
 * the user why it cannot start yet. checkTimeForVisit compares the device clock with the midnight
 * of the last sync and of the last visit day. checkWorkDayIsOpened and checkVisitCounter return
 * false and show a dialog when their condition fails. Each dialog fragment reaches its host
 * through a view model scoped to the activity, so the host must set its callback on that same view
 * model for the buttons to report back. WaitForSyncDialog shows a one-second counter kept in
 * WaitForSyncViewModel and closes itself when a sync-finished broadcast arrives.
 */
package com.solroren.sw.general.outlets;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Counters;
import com.solroren.sw.SWE.main_board.db.DbUserProfilesScreenDetails;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.general.outlets.db.DbOutletInfo;
import com.solroren.sw.general.outlets.db.DbWaitForSync;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.sw.pluginApi.prefs.GpsTrackingMode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;

public final class UtilOutlet {

    private static final String TAG = "UtilOutlet";

    /**
     * Returns false when the current time is earlier than the start of the day of the last sync or
     * of the last visit, which happens when the device clock has been set back. A missing or
     * unparsable sync date and a non-positive last visit day each leave their value at 0, which
     * skips that check. For example, if the last visit truncates to midnight T, any current time
     * from T onward passes, including later that same day.
     */
    public static boolean checkTimeForVisit() {
        final long currTimeInMillis = Calendar.getInstance().getTimeInMillis();
        long lastVisitTime = 0;
        long lastSyncTime = 0;

        String strLastSyncTime = Preferences.getObj().S_LAST_SYNC_DATE.get();
        if (!TextUtils.isEmpty(strLastSyncTime)){
            // Only the first ';'-separated part is the timestamp; a string with no ';' is parsed
            // whole.
            String timeSync = strLastSyncTime.split(";")[0];
            //the date format
            SimpleDateFormat mFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // The parse uses the device's default time zone, so the truncation to midnight is
            // local.
            try {
                Calendar calSync = new GregorianCalendar();
                calSync.setTimeInMillis(mFormate.parse(timeSync).getTime());
                //set time "00:00" to clear value
                calSync.set(calSync.get(Calendar.YEAR), calSync.get(Calendar.MONTH), calSync.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                lastSyncTime = calSync.getTimeInMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Values of 0 or less mean there is no recorded visit.
        long visitLastTime = DbOutletInfo.getLastVisitDay();
        if (visitLastTime > 0) {
            //dates can different so set time "00:00" to clear value
            Calendar calFinishCalc = new GregorianCalendar();
            calFinishCalc.setTimeInMillis(visitLastTime);
            calFinishCalc.set(calFinishCalc.get(Calendar.YEAR), calFinishCalc.get(Calendar.MONTH), calFinishCalc.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            lastVisitTime = calFinishCalc.getTimeInMillis();
        }

        //Has an object last visit, then the current time must be more than the time of the final visit
        final boolean isLastVisit = (lastVisitTime > 0) && (currTimeInMillis < lastVisitTime);
        //Sync has ever been, then the current time must be more than the time of the last sync
        final boolean isLastSync = ((lastSyncTime > 0) && (currTimeInMillis < lastSyncTime));
        // Both conditions must be false for a visit to be allowed.
        return !isLastVisit && !isLastSync;
    }

    /**
     * Shows a plain message dialog and keeps message_id in dialogConsumer until that dialog is
     * dismissed, so the set holds the ids of the messages currently on screen.
     */
    public static void showCantStartVisitDialog(Context context, HashSet<Integer> dialogConsumer, String message, int message_id, int title) {
        new AlertDialog.Builder(context, R.style._AlertDialogThemeRounded)
                .setTitle(title)
                .setMessage(message)
                .setOnDismissListener(dialog -> dialogConsumer.remove(message_id))
                .create()
                .show();

        dialogConsumer.add(message_id);
    }

    /**
     * The work-day rule applies only in the RequireTimeAndLocationOnlyForVisit tracking mode. It
     * fails only when the profile defines a work day that has not been opened yet. On failure it
     * shows OpenWorkDayDialog, which has just a cancel button, and returns false; in every other
     * case it returns true with no dialog.
     */
    public static boolean checkWorkDayIsOpened(FragmentManager fragmentManager) {
        boolean isOpened = true;

        boolean needCheckWorkingDay = Preferences.getObj().E_TIME_AND_LOCATION_MODE_TRACKING.get() == GpsTrackingMode.RequireTimeAndLocationOnlyForVisit;

        if (needCheckWorkingDay && DbUserProfilesScreenDetails.hasWorkDay() && !DbUserProfilesScreenDetails.workingDayWasOpened())
            isOpened = false;

        if (!isOpened)
            new UtilOutlet.OpenWorkDayDialog().show(fragmentManager, "TAG.checkWorkDayIsOpened");

        return isOpened;
    }

    /**
     * The remaining visit-counter range decides the outcome. With 101 or more it returns true and
     * shows nothing. With 1 to 100 it returns false and shows a warning whose OK button hands mode
     * to the view model's listener, so the host goes on from there rather than from this return
     * value. With 0 or less it returns false and shows a cancel-only message.
     */
    public static boolean checkVisitCounter(VisitCounterCheckViewModel.VisitStartMode mode, FragmentManager fragmentManager) {
        long range = Counters.getVisitCounterRestRange();
        Log.d(TAG, "checkVisitCounter() called with: mode = [" + mode + "], range = [" + range + "]");

        boolean canStart = true;

        if (range <= 100) {
            VisitCounterCheckDialog.getInstance(mode, range <= 0)
                    .show(fragmentManager, "TAG.checkVisitCounter");
        }

        if (range <= 100)
            canStart = false;

        return canStart;
    }

    /**
     * A blocking dialog for the visit counter. Its settings are kept in the fragment arguments, so
     * a recreated instance rebuilds the same message.
     */
    public static class VisitCounterCheckDialog extends DialogFragment {

        private static final String TAG = "VisitCounterCheckDialog";

        private VisitCounterCheckViewModel.VisitStartMode mMode;
        private boolean mVisitVCounterOverflowed;
        private static final String BUNDLE_MODE = "BUNDLE_MODE";
        private static final String BUNDLE_VIST_COUNTER_OVERFLOWED = "BUNDLE_VIST_COUNTER_OVERFLOWED";
        private VisitCounterCheckViewModel mViewModel;

        /**
         * The mode is stored by its enum name and restored with valueOf. setCancelable(false)
         * stops the back button from closing the dialog.
         */
        public static VisitCounterCheckDialog getInstance(VisitCounterCheckViewModel.VisitStartMode mode, boolean visitCounterOverflowed) {
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_MODE, mode.name());
            bundle.putBoolean(BUNDLE_VIST_COUNTER_OVERFLOWED, visitCounterOverflowed);

            VisitCounterCheckDialog dialog = new VisitCounterCheckDialog();
            dialog.setCancelable(false);
            dialog.setArguments(bundle);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // Scoped to the activity, so it finds the listener the host set and keeps it across
            // recreation of the dialog.
            mViewModel = new ViewModelProvider(requireActivity()).get(VisitCounterCheckViewModel.class);

            mMode = VisitCounterCheckViewModel.VisitStartMode.valueOf(requireArguments().getString(BUNDLE_MODE));
            mVisitVCounterOverflowed = requireArguments().getBoolean(BUNDLE_VIST_COUNTER_OVERFLOWED);

            Log.d(TAG, "onCreateDialog() called with: mode = [" + mMode + "], visitCounterOverflowed = [" + mVisitVCounterOverflowed + "]");

            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention);

            // Overflowed: the only button is cancel, and no callback is made. Otherwise the OK
            // button closes the dialog and then lets the host continue with the stored mode.
            if (mVisitVCounterOverflowed) {
                builder.setMessage(R.string.msg_max_visit_counter_reached)
                        .setNegativeButton(R.string.button_cancel, (dialog, which) -> dismiss());
            } else {
                builder.setMessage(R.string.msg_max_visit_counter_near_to_be_reached)
                        .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                            dismiss();
                            VisitCounterCheckViewModel.IOnButtonClickListener listener = mViewModel.getClickListener();
                            // With no listener set, OK only closes the dialog.
                            if (listener != null)
                                listener.onButtonClick(mMode);
                        });
            }

            AlertDialog dialog = builder.create();
            // Together with setCancelable(false), the only way out is a button.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }

    /**
     * Holds the host's click listener in LiveData so it outlives a recreated dialog.
     * getClickListener reads the current value without observing, and setClickListener uses
     * setValue, which LiveData allows only on the main thread.
     */
    public static class VisitCounterCheckViewModel extends ViewModel {

        private final MutableLiveData<IOnButtonClickListener> mClickListener = new MutableLiveData<>();

        public void setClickListener(IOnButtonClickListener clickListener) {
            mClickListener.setValue(clickListener);
        }

        @Nullable
        public IOnButtonClickListener getClickListener() {
            return mClickListener.getValue();
        }

        public interface IOnButtonClickListener {
            void onButtonClick(VisitStartMode mode);
        }

        /**
         * Passed back through the listener so the host knows which action to resume.
         */
        public enum VisitStartMode {
            Visit,
            OutletInaccessible,
            QuickOrder
        }
    }

    /**
     * An informational dialog with only a cancel button; it reports nothing back to the host.
     */
    public static class OpenWorkDayDialog extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.label_open_working_day)
                    .setNegativeButton(R.string.button_cancel, (dialog, which) -> dismiss())
                    .create();
        }
    }

    /**
     * A non-cancelable wait screen. A progress bar and an elapsed-time label follow the view
     * model's timer. The start-visit button turns on only after the configured timeout has passed,
     * and the dialog closes on its own through onImport when a finished sync is reported.
     */
    public static class WaitForSyncDialog extends DialogFragment {

        private WaitForSyncViewModel mViewModel;
        private TextView mTimeTextView;
        private ProgressBar mProgressBar;
        private long mWaitTimeout;

        public static WaitForSyncDialog getInstance() {
            WaitForSyncDialog dialog = new WaitForSyncDialog();
            dialog.setCancelable(false);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // Null parent because the AlertDialog becomes the owner of this view through setView.
            View view = getLayoutInflater().inflate(R.layout.dialog_outlet_gps_listener, null);
            mProgressBar = view.findViewById(R.id.dialog_olgps_time_progress);
            mTimeTextView = view.findViewById(R.id.dialog_olgps_time_remaining);

            mViewModel = new ViewModelProvider(requireActivity()).get(WaitForSyncViewModel.class);
            // The preference is in minutes; for example, 5 becomes 300,000 ms. The onCreateView
            // and onResume code both use this value.
            mWaitTimeout = UserPrefs.getObj().WAIT_FOR_IMPORT_TIMEOUT.get() * 60L * 1000;

            AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.msg_wait_for_data_update)
                    .setNegativeButton(R.string.button_cancel, (dialog1, which) -> {
                        // Stopping the timer here keeps the activity-scoped view model from
                        // ticking after the dialog is gone.
                        mViewModel.stopTimer();
                        dismiss();
                    })
                    .setPositiveButton(R.string.label_outlet_info_start_visit, (dialog2, which) -> {
                        mViewModel.stopTimer();
                        dismiss();
                        WaitForSyncViewModel.IWaitForSyncDialogCallback callback = mViewModel.mHostCallback.getValue();
                        if (callback != null) {
                            callback.onStartVisit();
                        }
                    })
                    .setView(view)
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Uses mViewModel and mWaitTimeout set in onCreateDialog. When savedInstanceState is
            // present, the timer state already held by the view model is kept.
            if (savedInstanceState == null) {
                // Clears any finish flag left by an earlier sync; a stale true would otherwise
                // reach the new observer and close the dialog at once.
                mViewModel.getSyncFinishTrigger().setValue(false);
                // start the timer only on first creation
                mViewModel.startTimer(mWaitTimeout, 0);
            }
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
            // onResume can run many times, and each run adds new lambdas. Removing the old
            // observers first keeps exactly one observer on each LiveData.
            mViewModel.getSyncFinishTrigger().removeObservers(this);
            mViewModel.getTimeValues().removeObservers(this);
            mViewModel.getSyncFinishTrigger().observe(this, importFinished -> {
                // A finished sync closes the dialog only when
                // DbWaitForSync.hasNotImportedToClientPacket() also returns true; otherwise the
                // wait goes on.
                if (importFinished && DbWaitForSync.hasNotImportedToClientPacket()) {
                    mViewModel.stopTimer();
                    // Closing and calling the host are posted, so they run after the current
                    // observer dispatch has returned.
                    mTimeTextView.post(() -> {
                        dismiss();
                        WaitForSyncViewModel.IWaitForSyncDialogCallback callback = mViewModel.mHostCallback.getValue();
                        if (callback != null) {
                            callback.onImport();
                        }
                    });
                }
            });

            mViewModel.getTimeValues().observe(this, pair -> {
                // pair.first is the remaining time. For example, a timeout of 300,000 with 120,000
                // remaining gives 100 * 180,000 / 300,000 = 60. A zero timeout shows 100 and
                // avoids dividing by zero.
                int progress = mWaitTimeout > 0 ? (int) (100 * (mWaitTimeout - pair.first) / mWaitTimeout) : 100;
                mProgressBar.setProgress(progress);
                mTimeTextView.setText(FormatterUtility.millisToHours(pair.second));

                // enable starting the visit once the wait timeout has elapsed
                AlertDialog dialog = (AlertDialog) getDialog();
                if (dialog != null) {
                    Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    // Enabled once the elapsed time reaches the timeout; with 300,000 ms that
                    // takes 300 one-second ticks. The button is changed only when its state
                    // differs.
                    boolean enabled = pair.second >= mWaitTimeout;
                    if (enabled != button.isEnabled()) {
                        button.setEnabled(enabled);
                    }
                }
            });
        }
    }

    /**
     * Activity-scoped state for WaitForSyncDialog. It registers a broadcast receiver for
     * queue-sync state changes in its constructor and unregisters it in onCleared, so the receiver
     * lives exactly as long as this view model.
     */
    public static class WaitForSyncViewModel extends ViewModel {
        /**
         * Only an upper bound that keeps the CountDownTimer ticking; the real wait is tracked in
         * mTimerValues.
         */
        private final long TIMER_TIMEOUT = 10L * 24 * 60 * 60 * 1000; // 10 days
        private final long TIMER_STEP = 1000;

        private CountDownTimer mTimer;
        private final MutableLiveData<Boolean> mSyncImportFinished = new MutableLiveData<>(false);
        /**
         * first is the remaining time, which stops at 0; second is the elapsed time, which keeps
         * growing.
         */
        private final MutableLiveData<Pair<Long, Long>> mTimerValues = new MutableLiveData<>(new Pair<>(0L, 0L));
        /**
         * WaitForSyncDialog reads this field directly as an enclosing-class member.
         */
        private final MutableLiveData<IWaitForSyncDialogCallback> mHostCallback = new MutableLiveData<>();

        /**
         * Only stored and returned by this class.
         */
        public enum WaitForStatus{
            WaitForNothing,
            WaitForCheckNexport,
            WaitForVisitStart
        };

        private WaitForStatus mWaitForStatus = WaitForStatus.WaitForNothing;
        private final SyncPingReceiver mSyncPingReciver;

        public WaitForSyncViewModel() {
            mSyncPingReciver = new SyncPingReceiver();
            // Android 33 and later need an explicit export flag when a receiver is registered at
            // runtime.
            if (Build.VERSION.SDK_INT >= 33) {
                SalesWorksApplication.getContext().registerReceiver(mSyncPingReciver, mSyncPingReciver.getIntentFilter(), Context.RECEIVER_EXPORTED);
            } else {
                SalesWorksApplication.getContext().registerReceiver(mSyncPingReciver, mSyncPingReciver.getIntentFilter());
            }
        }

        @Override
        protected void onCleared() {
            // Matches the registration done in the constructor. Stopping the timer ends all ticks
            // once the model is cleared.
            SalesWorksApplication.getContext().unregisterReceiver(mSyncPingReciver);
            stopTimer();
            super.onCleared();
        }

        /**
         * Resets the displayed values on every call, but creates a timer only when none is
         * running, so a repeated call restarts the counts without adding a second timer. For
         * example, startTimer(300000, 0) gives (299000, 1000) after the first tick.
         */
        public void startTimer(long startTimeout, long startElapsedTime) {
            // Init first values
            mTimerValues.setValue(new Pair<>(startTimeout, startElapsedTime));

            // Start countdown
            if (mTimer == null) {
                mTimer = new CountDownTimer(TIMER_TIMEOUT, TIMER_STEP) {
                    @Override
                    public void onTick(long l) {
                        // Ignores the timer's own remaining value and steps from the previous pair
                        // by TIMER_STEP.
                        Pair<Long, Long> oldValue = mTimerValues.getValue();
                        long timeout = Math.max(oldValue.first - TIMER_STEP, 0);
                        long timeElapsed = oldValue.second + TIMER_STEP;
                        mTimerValues.setValue(new Pair<>(timeout, timeElapsed));
                    }

                    @Override
                    public void onFinish() {
                        // nothing to do
                    }
                };
                mTimer.start();
            }
        }

        public WaitForStatus getWaitForStatus() {
            return mWaitForStatus;
        }

        public void setWaitForStatus(WaitForStatus waitForStatus) {
            this.mWaitForStatus = waitForStatus;
        }

        public void stopTimer() {
            // Safe to call repeatedly. Setting mTimer to null lets a later startTimer create a new
            // timer.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }

        public MutableLiveData<Boolean> getSyncFinishTrigger() {
            return mSyncImportFinished;
        }

        public MutableLiveData<Pair<Long, Long>> getTimeValues() {
            return mTimerValues;
        }

        public void setHostCallback(IWaitForSyncDialogCallback hostCallback) {
            mHostCallback.setValue(hostCallback);
        }

        private class SyncPingReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing state extra defaults to 0. Only Finished sets the flag, and nothing
                // here resets it to false; the dialog does that.
                if (SyncTask.Status.valueOf(intent.getIntExtra(SyncTask.ACTION_EXTRA_STATE, 0)) == SyncTask.Status.Finished) {
                    mSyncImportFinished.setValue(true);
                }
            }

            public IntentFilter getIntentFilter() {
                final IntentFilter prikazIntentFilter = new IntentFilter();
                prikazIntentFilter.addAction(SyncTask.ACTION_QUEUE_SYNC_CHANGE_STATE);
                return prikazIntentFilter;
            }
        }

        /**
         * Implemented by the host: onImport runs after an automatic close on a finished sync, and
         * onStartVisit runs when the user chooses to start anyway.
         */
        public interface IWaitForSyncDialogCallback {
            void onImport();
            void onStartVisit();
        }
    }
}
