/*
 * A foreground service that runs three one-shot timers for an open visit: a reminder notification,
 * a warning dialog five minutes before the duration limit, and a cancel step that opens
 * TargetActivity. startVisitDurationTimer computes the remaining seconds from user preferences and
 * the time already used, then sends ACTION_START. stopVisitDurationTimer sends ACTION_STOP, which
 * clears the notification, cancels the timers and stops the service. The timers live in static
 * fields, and a timer that is still running is not replaced by a later start.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbVisitTypes;
import com.solroren.sw.SWE.visit.navigation.VisitCancelWarningActivityDialog;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.UserPrefs;

public class VisitDurationService extends Service {
    private static final String TAG = VisitDurationService.class.getSimpleName();
    private static final String EXTRA_REMAIN_NOTIFICATION = "EXTRA_REMAIN_NOTIFICATION";
    private static final String EXTRA_REMAIN_WARNING = "EXTRA_REMAIN_WARNING";
    private static final String EXTRA_REMAIN_CANCEL = "EXTRA_REMAIN_CANCEL";
    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_STOP = "ACTION_STOP";

    /**
     * A null field means that timer is not running. Each onFinish and stopTimer set it back to
     * null.
     */
    private static CountDownTimer mTimerNotification;
    private static CountDownTimer mTimerVisitWarning;
    private static CountDownTimer mTimerVisitCancel;

    /**
     * usedTime is in seconds, and the preference values are minutes multiplied by 60. For example,
     * a 30-minute reminder, a 60-minute limit and 600 s used give remainNotification 1200,
     * remainCancel 3000 and remainWarning 2700.
     */
    public static void startVisitDurationTimer(Context context, long usedTime) {
        int notificationTime = UserPrefs.getObj().NOTIFICATION_OF_UNSAVED_VISIT.get();
        int warningTime = 5 * 60;
        // The limit applies only when both the preference flag and visitDurationEnabled are true.
        // Otherwise it is 0, which disables both the warning and the cancel step.
        int durationTime = UserPrefs.getObj().LIMIT_DURATION_ON_VISIT.get() &&
                DbVisitTypes.visitDurationEnabled()
                ? UserPrefs.getObj().MAXIMUM_LENGTH_VISIT.get()
                : 0;

        long remainNotification = notificationTime * 60L - usedTime;
        long remainCancel = durationTime * 60L - usedTime;
        long remainWarning = remainCancel - warningTime;

        // The service is started only if an enabled timer still has non-negative time left.
        if ((notificationTime > 0 && remainNotification >= 0)
                || (durationTime > 0 && remainCancel >= 0)
                || (durationTime > 0 && remainWarning >= 0)) {
            Intent startIntent = new Intent(context, VisitDurationService.class);
            startIntent.setAction(ACTION_START);
            // All three values are sent even when negative, because startVisitCounter* skips any
            // time that is not positive.
            startIntent.putExtra(EXTRA_REMAIN_NOTIFICATION, remainNotification);
            startIntent.putExtra(EXTRA_REMAIN_WARNING, remainWarning);
            startIntent.putExtra(EXTRA_REMAIN_CANCEL, remainCancel);
            // Starting through startForegroundService requires the service to call startForeground
            // soon, and onStartCommand does that first.
            ContextCompat.startForegroundService(context, startIntent);
        }
    }

    public static void stopVisitDurationTimer(Context context) {
        Intent stopIntent = new Intent(context, VisitDurationService.class);
        stopIntent.setAction(ACTION_STOP);
        // The stop request also goes through startForegroundService, so the service still calls
        // startForeground before stopping itself.
        ContextCompat.startForegroundService(context, stopIntent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every command before the action is examined: foreground notification id 5, then
        // the summary notification with id 100.
        startForeground(5
                , CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_reminder_service_is_running)));
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(100, CoreApplication.getApplication().getSummaryNotificationInstance());

        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(ACTION_START)) {
                    // Each value falls back to 60 s if its extra is missing, and is converted to
                    // milliseconds below.
                    final long remainNotification = intent.getLongExtra(EXTRA_REMAIN_NOTIFICATION, 60L);
                    final long remainWarning = intent.getLongExtra(EXTRA_REMAIN_WARNING, 60L);
                    final long remainCancel = intent.getLongExtra(EXTRA_REMAIN_CANCEL, 60L);
                    startVisitCounterNotification(remainNotification * 1000);
                    startVisitCounterWarning(remainWarning * 1000);
                    startVisitCounterCancel(remainCancel * 1000);
                } else {
                    cancelNotification();
                    stopTimer();
                    stopSelf();
                }
            }
        }

        // START_STICKY lets the system restart the service with a null intent. Only the
        // notifications are then shown, and no timer changes.
        return START_STICKY;
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        stopSelf();
    }

    private void startVisitCounterNotification(long time) {
        // Does nothing when the time is zero or negative, or when this timer is already running.
        // For example, a remainNotification of -60 s is skipped.
        if (time > 0 && mTimerNotification == null) {
            // The tick interval equals the whole duration, so onTick does nothing and onFinish
            // fires once after the given time.
            mTimerNotification = new CountDownTimer(time, time) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    showNotification();
                    mTimerNotification = null;
                }
            }.start();
        }
    }

    private void startVisitCounterWarning(long time) {
        if (time > 0 && mTimerVisitWarning == null) {
            mTimerVisitWarning = new CountDownTimer(time, time) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    VisitCancelWarningActivityDialog.showDialog();
                    mTimerVisitWarning = null;
                }
            }.start();
        }
    }

    private void startVisitCounterCancel(long time) {
        if (time > 0 && mTimerVisitCancel == null) {
            mTimerVisitCancel = new CountDownTimer(time, time) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    cancelVisit();
                    mTimerVisitCancel = null;
                }
            }.start();
        }
    }

    private void showNotification() {
        // The intent has no component or action, so it only serves as the notification's content
        // intent.
        Intent pendIntent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, pendIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Marked ongoing and not auto-cancelled, so the notification stays until
        // cancelNotification removes it.
        Notification notification = new NotificationCompat.Builder(CoreApplication.getContext(), "REMINDER_NOTIFICATIONS_CHANNEL_ID")
                .setSmallIcon(R.drawable.ic_warning_1)
                .setContentTitle(CoreApplication.getContext().getString(R.string.reminder_title))
                .setContentText(CoreApplication.getContext().getString(R.string.unfinished_visit_notification))
                .setAutoCancel(false).setOngoing(true).setDefaults(Notification.DEFAULT_ALL)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the resource id as the notification id, the same id that cancelNotification
        // cancels.
        notificationManager.notify(R.id.visit_duration_notification, notification);
    }

    private void cancelVisit() {
        Intent intent = new Intent(CoreApplication.getContext(), TargetActivity.class);
        // NEW_TASK is required to start an activity from a service context. CLEAR_TOP brings an
        // existing TargetActivity forward and removes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.id.visit_duration_notification);
    }


    /**
     * Cancels each running timer and nulls its field, so the next ACTION_START can create fresh
     * ones.
     */
    protected void stopTimer() {
        if (mTimerNotification != null) {
            mTimerNotification.cancel();
            mTimerNotification = null;
        }

        if (mTimerVisitWarning != null) {
            mTimerVisitWarning.cancel();
            mTimerVisitWarning = null;
        }
        if (mTimerVisitCancel != null) {
            mTimerVisitCancel.cancel();
            mTimerVisitCancel = null;
        }
    }
}
