/*
 * Builds log records for events and activities, filters them by the active settings database's log
 * level, and hands them to LogWriter. The level is loaded from SettingsDb and cached in a static
 * field until cleanLogLevel resets it. A record is kept only when the cached string contains the
 * record's level digit and does not contain the off digit. Each record captures the current local
 * time, free storage, free RAM and battery charge at the moment of the call.
 */
package com.solroren.sw.corelib.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.logback.Log;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class Logger {

    /**
     * Levels are single-digit strings because the configured level is a set of digits checked with
     * contains: a configured "124" accepts crash, warning and info records but drops activity
     * records.
     */
    public static final String LOG_LEVEL_NOT_SET = "-1";
    public static final String LOG_LEVEL_OFF = "0";
    public static final String LOG_LEVEL_CRASH = "1";
    public static final String LOG_LEVEL_WARNING = "2";
    public static final String LOG_LEVEL_ACTIVITIES = "3";
    public static final String LOG_LEVEL_INFO = "4";

	public static final String NAME = "name=";
    public static final String ORDER_NO = "orderNo=";
    public static final String VISIT_ID = "olCard_Id=";
    public static final String SESSION_ID = "sessionId";

    /**
     * Cached configured level; it is fetched again while it holds the LOG_LEVEL_NOT_SET constant
     * itself.
     */
    private static String logLevel = LOG_LEVEL_NOT_SET;
    private static final String TAG = Logger.class.getCanonicalName();

    /**
     * Makes the next log call read the level from the settings database again.
     */
    public static void cleanLogLevel() {
        logLevel = LOG_LEVEL_NOT_SET;
    }

    public static void log(Event event, Activity activity) {
        log(event, activity, (String) null);
    }

    /**
     * The throwable becomes its message followed by its stack trace, and the record is written
     * without a synchronous flush.
     */
    public static void log(Event event, Activity activity, Throwable th) {
        log(event, activity, getExceptionDescription(th), false);
    }

    public static void log(Event event, Activity activity, @Nullable String extraData) {
        log(event, activity, extraData, false);
    }

    /**
     * The record's level is taken from the activity.
     */
    public static void log(Event event, Activity activity, @Nullable String extraData, boolean flushSync) {
        log(event, activity, extraData, activity.getLogLevel(), flushSync);
    }

    public static void log(Event event, Activity activity, @Nullable String extraData, String logLevelParam, boolean flushSync) {
        Log.d(TAG, "event=" + event + ",activity=" + activity + ",level=" + logLevelParam + ",extraData=" + extraData);
        // Reference comparison: it is true for the initial value and after cleanLogLevel, both of
        // which assign the constant itself.
        if (LOG_LEVEL_NOT_SET == logLevel) {
            DbDescr dbDescr = SettingsDb.getDbList().getActive();
            logLevel = (dbDescr == null) ? LOG_LEVEL_NOT_SET : dbDescr.logLevel;
        }

        // Nothing is written while no level is known or while the configured digits include "0";
        // for example, "02" turns logging off even though "2" is present.
        if (!LOG_LEVEL_NOT_SET.equals(logLevel) && !logLevel.contains(LOG_LEVEL_OFF)) {
            if (logLevel.contains(logLevelParam)) {
                Context context = CoreApplication.getContext();
                LogObject logObj = new LogObject();
                logObj.event = event.getEventName();
                logObj.activity = activity.getActivityName();
                logObj.logLevel = logLevelParam;
                logObj.time = getTime();
                logObj.freeMemory = DeviceInfoHelper.getAvailableMemorySize();
                logObj.freeRam = DeviceInfoHelper.getAvailableRAMMemorySize(context);
                logObj.batteryCharge = DeviceInfoHelper.getBatteryLevel(context);
                if (extraData != null) logObj.extras = extraData;

                LogWriter.storeLog(logObj, flushSync);
            }
        }
    }

    /**
     * Builds year-month-day hour:minute:second.millis followed by the time zone. Only milliseconds
     * are zero-padded to three digits (7 becomes "007"), and month is shifted by one because
     * Calendar counts months from zero.
     */
    public static String getTime() {
        Calendar calendar = Calendar.getInstance();

        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String minutes = String.valueOf(calendar.get(Calendar.MINUTE));
        String seconds = String.valueOf(calendar.get(Calendar.SECOND));
        String ms = String.format("%03d", calendar.get(Calendar.MILLISECOND));
        // The short name matching the current daylight state is requested. A name such as
        // "GMT+02:00" becomes "+02:00".
        String timeZone = calendar.getTimeZone().getDisplayName(calendar.getTimeZone().inDaylightTime(calendar.getTime()), TimeZone.SHORT).replace("GMT", "");

        return (calendar.get(Calendar.YEAR) + "-" + month + "-" + day + " " +
                hour + ":" + minutes + ":" + seconds + "." + ms + timeZone);
    }

    /**
     * Stores a new GUID under SESSION_ID in the default shared preferences; commit writes it
     * synchronously before returning.
     */
    public static void startNewSession(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Logger.SESSION_ID, Commons.makeNewGuidForDB());
        editor.commit();
    }

    /**
     * With the unloaded level "-1", keepOpen is true; only a cached level containing "0" closes
     * the file without opening a new one.
     */
    public static void startNewFile() {
        boolean keepOpen = !logLevel.contains(Logger.LOG_LEVEL_OFF);
        LogWriter.startNewFile(keepOpen);
    }

    public static String getExceptionDescription(Throwable th) {
        return ExceptionUtils.getMessage(th) + "\r\n"
                + ExceptionUtils.getStackTrace(th);
    }
}
