/*
 * Used by ACRA to obtain a sender. It returns a new LoggerReportSender on each call, ignoring the
 * context and configuration.
 */
package com.solroren.sw.core.util;

import android.content.Context;

import androidx.annotation.NonNull;

import org.acra.config.CoreConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class LoggerReportSenderFactory implements ReportSenderFactory {
    @NonNull
    @Override
    public ReportSender create(@NonNull Context context, @NonNull CoreConfiguration config) {
        return new LoggerReportSender();
    }
}
