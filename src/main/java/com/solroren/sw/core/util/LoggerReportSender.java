/*
 * Sends ACRA crash reports to the app Logger: each report is converted to a string and logged as a
 * Crash event with the final flag set to true.
 */
package com.solroren.sw.core.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;

import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;

public class LoggerReportSender implements ReportSender {
    @Override
    public void send(@NonNull Context context, @NonNull CrashReportData errorContent) {
        // Use logger for report sending
        Logger.log(Event.Crash, Activity.Crash, errorContent.toString(), true);
    }
}
