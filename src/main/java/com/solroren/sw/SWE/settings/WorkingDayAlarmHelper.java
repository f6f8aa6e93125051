/*
 * Schedules, and cancels, a one-shot reminder shortly before the configured end of the working
 * day. changeAlarm drops any pending alarm, then sets a new one only when the reminder setting is
 * on and today's time-track row for the module user has no end time yet. The alarm time is the
 * stored end time in minutes after midnight, minus the chosen pre-closure offset. When the alarm
 * fires, WorkingDayAlarmReceiver posts the notification. cancelAlarm and createAlarm build the
 * same PendingIntent, so a cancel matches the alarm set earlier.
 */
package com.solroren.sw.SWE.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;

import java.util.Calendar;

public class WorkingDayAlarmHelper {

    private static final String TAG = "WorkingDayAlarmHelper";
    /**
     * Shared-preference keys. The time values are stored as minutes after midnight, for example
     * 1080 for 18:00.
     */
    public static final String KEY_TIME_FROM = "KEY_TIME_FROM";
    public static final String KEY_TIME_TO = "KEY_TIME_TO";
    public static final String KEY_USE_WORKDAY_END_NOTIFICATION = "KEY_USE_WORKDAY_END_NOTIFICATION";
    public static final String KEY_PRE_CLOSURE_NOTIFICATION = "KEY_PRE_CLOSURE_NOTIFICATION";

    /**
     * Fixed request code for the PendingIntent, derived from TAG so that it is the same on every
     * call.
     */
    public static final int ALARM_NOTIFICATION_ID = TAG.hashCode();

    /**
     * Matches a row for the first user in tblMobileModuleUser whose Date is today's latest Date,
     * or the start of today when there is none, and whose EndTime is set.
     */
    private static final String CHECK_EXISTING_END_TIME = "SELECT 1 FROM tblMobileModuleUserTimeTrack mu WHERE mu.Date=" +
            "ifnull((SELECT max(Date) FROM tblMobileModuleUserTimeTrack WHERE date(Date)=date('now','localtime'))," +
            "julianday('now','localtime','start of day')) AND mu.MobileModuleUserID=" +
            "(SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1) AND mu.EndTime IS NOT NULL";
    public static final int DEFAULT_START_HOUR = 8;
    public static final int DEFAULT_MINUTES = 0;
    public static final int DEFAULT_END_HOUR = 18;


    public static void changeAlarm(Context context) {
        // A null context does nothing. Cancelling first means a call after a settings change
        // leaves no alarm for the old time.
        if (context != null) {
            cancelAlarm(context);
            if (checkConditions()) {
                createAlarm(context);
            }
        }
    }

    public static void cancelAlarm(Context context) {
        if (context != null) {
            Intent notifyIntent = new Intent(context, WorkingDayAlarmReceiver.class);
            PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(context, ALARM_NOTIFICATION_ID, notifyIntent,
                    PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(notifyPendingIntent);
        }
    }

    private static boolean checkConditions() {
        // The setting is off by default. An end time already recorded today means no reminder is
        // set.
        return SharedPrefsHlpr.getBoolean(KEY_USE_WORKDAY_END_NOTIFICATION, false)
                && !MainDbProvider.hasRows(CHECK_EXISTING_END_TIME);
    }

    private static void createAlarm(Context context) {
        long timerInterval = setAlarmTime();
        Intent notifyIntent = new Intent(context, WorkingDayAlarmReceiver.class);
        PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(context, ALARM_NOTIFICATION_ID, notifyIntent,
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC fires at wall-clock time without waking the device, and a time already past fires
        // right away.
        alarmManager.set(AlarmManager.RTC, timerInterval, notifyPendingIntent);
    }

    private static long setAlarmTime() {
        // Falls back to 1080 minutes (18:00) when no end time is stored.
        int workdayEndTime = SharedPrefsHlpr.getInt(KEY_TIME_TO, getDefaultTimeTo());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, getHours(workdayEndTime));
        calendar.set(Calendar.MINUTE, getMinutes(workdayEndTime));
        // Seconds are zeroed, but milliseconds keep their current value. For example, end time
        // 1080 with pre-closure option 2 gives 18:00 minus 15 minutes, which is 17:45 today.
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.MINUTE, -getPreClosure());
        return calendar.getTimeInMillis();
    }

    /**
     * Maps the stored option to minutes before the end time: 1 gives 5, 2 gives 15, 3 gives 30,
     * and any other value gives 0.
     */
    private static int getPreClosure() {
        int result = 0;
        int preClosure = SharedPrefsHlpr.getInt(KEY_PRE_CLOSURE_NOTIFICATION, 0);
        switch (preClosure) {
            case 1:
                result = 5;
                break;
            case 2:
                result = 15;
                break;
            case 3:
                result = 30;
                break;
        }
        return result;
    }

    /**
     * Splits minutes after midnight, so 485 gives 8 here and 5 from getMinutes.
     */
    public static int getHours(int minutes) {
        return minutes / 60;
    }

    public static int getMinutes(int minutes) {
        return minutes % 60;
    }

    /**
     * 480 and 1080 are DEFAULT_START_HOUR and DEFAULT_END_HOUR times 60.
     */
    public static int getDefaultTimeFrom() {
        return 480;
    }

    public static int getDefaultTimeTo() {
        return 1080;
    }
}
