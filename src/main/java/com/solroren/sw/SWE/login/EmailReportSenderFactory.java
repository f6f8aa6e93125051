package com.solroren.sw.SWE.login;

import android.content.Context;

import androidx.annotation.NonNull;

import com.solroren.sw.core.util.EmailReportSender;

import org.acra.config.CoreConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

/**
 * Gives ACRA the e-mail sender that the login registers. The crash address was chosen and stored
 * when the login created its own EmailReportSender, so it is not reset here.
 */
public class EmailReportSenderFactory implements ReportSenderFactory {
    @NonNull
    @Override
    public ReportSender create(@NonNull Context context, @NonNull CoreConfiguration config) {
        return new EmailReportSender(context, false);
    }
}
