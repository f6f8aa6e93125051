/*
 * Decides once per day whether the IR app should be told to download models. It reads the last
 * sync time from preferences and reduces both it and the current time to local midnights. It
 * answers true only when the last sync was today and no request has yet been recorded for today.
 * The recording happens here as a side effect when the IR app is installed, so the first call of
 * the day after a sync returns true and later calls that day return false.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app;

import android.text.TextUtils;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.logback.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class IRUtil {
    private static final String TAG = IrAppChecker.class.getSimpleName();

    public static boolean needIRAppDownloadModels() {
        Calendar todayCalendar = Calendar.getInstance();
        // Today's local midnight in milliseconds; lastSyncDate is reduced the same way, so the two
        // compare equal on the same calendar day.
        long curDate = new GregorianCalendar(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
        // Stays 0 when no sync is stored or its date fails to parse, so it never equals today and
        // the method returns false.
        long lastSyncDate = 0;

        String lastSyncedDate = Preferences.getObj().S_LAST_SYNC_DATE.get();
        if (!TextUtils.isEmpty(lastSyncedDate)) {
            // The stored value is semicolon-separated, and its third field holds the sync time as
            // yyyy-MM-dd HH:mm:ss.
            String[] arr = lastSyncedDate.split(";");
            String dateStr = arr[2];

            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date lastUploadedDateTime;
            try {
                lastUploadedDateTime = format.parse(dateStr);
                Calendar lastSyncCalendar = new GregorianCalendar();
                lastSyncCalendar.setTimeInMillis(lastUploadedDateTime.getTime());
                int lastYear = lastSyncCalendar.get(Calendar.YEAR);
                int lastMonth = lastSyncCalendar.get(Calendar.MONTH);
                int lastDay = lastSyncCalendar.get(Calendar.DAY_OF_MONTH);
                // Drops the time of day; the parsed time has no milliseconds, so the result
                // matches curDate exactly for the same date.
                lastSyncCalendar.set(lastYear, lastMonth, lastDay, 0, 0, 0);
                lastSyncDate = lastSyncCalendar.getTimeInMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        long syncedDaysAgoInSeconds = curDate - lastSyncDate;
        // The difference is in milliseconds, e.g. 172,800,000 / 24 / 60 / 60 / 1000 = 2 days; the
        // value is only logged.
        long syncedDaysAgoInDays = syncedDaysAgoInSeconds / 24 / 60 / 60 / 1000;
        Log.d(TAG, "Synced days ago " + syncedDaysAgoInDays);

        boolean needIrAppDownloadModels = false;
        if (lastSyncDate == curDate) { //we check that models are synced today
            //true until the request has been made today with IR App installed
            if (Preferences.getObj().L_TIME_IR_MOBILE_REQUEST_UPDATE_MODELS.get() != curDate) {
                needIrAppDownloadModels = true;
            }
            // Today's midnight is stored only when the IR app is installed, so without the app the
            // answer stays true on later calls today.
            if (IrAppChecker.checkIrAppInstalled()) {
                Preferences.getObj().L_TIME_IR_MOBILE_REQUEST_UPDATE_MODELS.set(curDate);
            }
        }
        return needIrAppDownloadModels;
    }
}
