package com.solroren.sw.supervisor.calendar.event.reminder.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.supervisor.calendar.event.reminder.db.ReminderDbHelper;

/**
 * Supervisor mode: notifies the event reminders (tblEventReminders, Minutes before the event's
 * DateStart). A shown reminder becomes not active; the service then waits for the next one.
 * Started again whenever events or reminders change.
 */
public class ReminderService extends Service {
    private static final int SERVICE_NOTIFICATION_ID = 5;
    private static final long MILLIS_PER_DAY = 86400000L;

    /**
     * Active reminders whose time has come, of events that are not deleted. The row's Status is its
     * sync state (the editor writes 9 for a new row, 1 for a changed one); a removed reminder's
     * event is deleted too.
     */
    private static final String SQL_DUE = "SELECT r.EventId, e.Name, strftime('%d.%m.%Y %H:%M', e.DateStart) FROM tblEventReminders r "
            + "INNER JOIN tblEvents e ON e.EventId = r.EventId "
            + "WHERE r.ReminderStatus = ? AND e.EventStatus != 9 "
            + "AND julianday(e.DateStart) - r.Minutes / 1440.0 <= julianday('now', 'localtime')";

    /** Days until the next active reminder, NULL when there is none. */
    private static final String SQL_NEXT = "SELECT min(julianday(e.DateStart) - r.Minutes / 1440.0) - julianday('now', 'localtime') "
            + "FROM tblEventReminders r INNER JOIN tblEvents e ON e.EventId = r.EventId "
            + "WHERE r.ReminderStatus = ? AND e.EventStatus != 9";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCheck = this::check;

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(SERVICE_NOTIFICATION_ID, CoreApplication.getApplication()
                .getServiceNotification(getString(R.string.label_notification_reminder_service_is_running)));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mHandler.removeCallbacks(mCheck);
        check();
        return START_STICKY;
    }

    private void check() {
        if (!MainDbProvider.isOpened())
            return;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        try (Cursor cursor = MainDbProvider.query(SQL_DUE, ReminderDbHelper.ACTIVE_REMINDER_STATUS)) {
            while (cursor.moveToNext()) {
                String eventId = cursor.getString(0);
                manager.notify(eventId.hashCode(), new NotificationCompat.Builder(this, CoreApplication.REMINDER_NOTIFICATIONS_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_salesworks_notification)
                        .setContentTitle(cursor.getString(1))
                        .setContentText(cursor.getString(2))
                        .setAutoCancel(true)
                        .build());
                ReminderDbHelper.removeReminderStatus(eventId);
            }
        }
        try (Cursor cursor = MainDbProvider.query(SQL_NEXT, ReminderDbHelper.ACTIVE_REMINDER_STATUS)) {
            if (cursor.moveToFirst() && !cursor.isNull(0))
                mHandler.postDelayed(mCheck, Math.max(0L, (long) (cursor.getDouble(0) * MILLIS_PER_DAY)));
        }
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mCheck);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
