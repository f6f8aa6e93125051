/*
 * Reports crashes by email: when the crash-mail preference is on, it writes the report's fields to
 * a text file on external storage and opens a mail compose screen with that file attached. The
 * constructor settles the recipient address. It takes the configured preference first and falls
 * back to an address cached in default shared preferences, then re-caches whatever it chose. Each
 * send runs three steps in order: pick the report file, write the report text into it, and start
 * the mail intent. The mail subject is prefixed with a client name read from the local database.
 */
package com.solroren.sw.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.core.db.collection.DbBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.acra.ReportField;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class EmailReportSender implements ReportSender
{
    /**
     * Default shared-preferences key holding the last recipient address the constructor resolved.
     */
    public static final String CRASH_MAIL_KEY = "CRASH_MAIL_KEY";
    private final String SENDER_INTENT_TYPE = "email";
    private final String REPORT_FILE_NAME = "SWCrashReportLog.txt";
    private final String GMAIL_PACKAGE_NAME = "com.google.android.gm";
    private final String GMAIL_APPLICATION_NAME = "com.google.android.gm.ComposeActivityGmail";

    private String mReportEmail;

    /**
     * Static, so every instance shares it; createFile only assigns it while external storage is
     * mounted, otherwise the previous value stays.
     */
    private static File mReportFile;

    public EmailReportSender(Context c, boolean isNew)
    {
        // Passing isNew drops the cached address, so the fallback below yields "" unless the
        // preference has a value; commit is synchronous, so the removal is done before getString
        // runs.
        if (isNew)
            PreferenceManager.getDefaultSharedPreferences(c).edit().remove(CRASH_MAIL_KEY).commit();

        mReportEmail = Preferences.getObj().S_CRASH_MAIL_TO.get();

        // Worked case: configured value "" and cached "x@y" gives "x@y"; configured "a@b" wins
        // regardless of the cache.
        if (mReportEmail == null || mReportEmail.equals(""))
        {
            mReportEmail = PreferenceManager.getDefaultSharedPreferences(c).getString(CRASH_MAIL_KEY, "");
        }

        // Storing the resolved address lets a later instance with an empty configured value reuse
        // it.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString(CRASH_MAIL_KEY, mReportEmail).apply();
    }

    @Override
    public void send(Context context, CrashReportData errorContent) throws ReportSenderException
    {
        // With the flag off the report is dropped: no file is written and no activity is started.
        if (Preferences.getObj().B_SEND_CRASH_LOG_TO_MAIL.get())
        {
            createFile();
            writeReportToFile(errorContent, mReportFile);
            setupIntent(context, mReportFile);
        }
    }

    private void createFile()
    {
        // A fixed name in the external storage root, so each crash replaces the previous report
        // rather than adding a new file.
        File fileToReport = new File(Environment.getExternalStorageDirectory(), REPORT_FILE_NAME);

        if (isExternalStorageWritable())
        {
            deleteFile(fileToReport);
            mReportFile = fileToReport;
        }
    }

    private void deleteFile(File fileToReport)
    {
        if (fileToReport.exists())
        {
            fileToReport.delete();
        }
    }

    private void writeReportToFile(CrashReportData errorContent, File reportFile)
    {
        String reportBody = buildBody(errorContent);
        try
        {
            // FileOutputStream creates or truncates the file, and getBytes uses the platform
            // default charset; any failure is only printed, and send still goes on to build the
            // intent.
            OutputStream outputStream = new FileOutputStream(reportFile);
            outputStream.write(reportBody.getBytes());
            outputStream.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setupIntent(Context context, File reportFile)
    {
        // ACTION_SENDTO with a mailto: URI limits the target to mail handlers;
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // Example: client name "North" gives "[North] SWCrashReportLog.txt"; a null name is
        // concatenated as the text "null".
        String subject = "[" + getClientNameFromDb() + "] " + REPORT_FILE_NAME;
        Uri uri = Uri.fromFile(reportFile);
        final PackageManager pm = context.getPackageManager();
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        emailIntent.setData(Uri.parse("mailto:" + mReportEmail));

        // The branches differ only in targeting: an explicit compose component when that package
        // is installed, otherwise the "email" type.
        if (isPackageInstalled(GMAIL_PACKAGE_NAME, pm))
        {
            emailIntent.setClassName(GMAIL_PACKAGE_NAME, GMAIL_APPLICATION_NAME);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(emailIntent);
        } else
        {
            emailIntent.setType(SENDER_INTENT_TYPE);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(emailIntent);
        }
    }

    /**
     * Writes one "FIELD = value" line per field the report holds (ACRA 5 collects only the
     * configured fields, or its defaults when none are configured).
     */
    private String buildBody(CrashReportData errorContent)
    {
        final StringBuilder builder = new StringBuilder();
        // Iterating the enum fixes line order to ReportField declaration order; absent fields
        // produce no line.
        for (ReportField field : ReportField.values())
        {
            if (!errorContent.containsKey(field)) continue;
            builder.append(field.toString()).append(" = ");
            builder.append(errorContent.getString(field));
            builder.append('\n');
        }
        return builder.toString();
    }

    private boolean isPackageInstalled(String packageName, PackageManager packageManager)
    {
        try
        {
            // Presence is decided solely by whether the lookup throws NameNotFoundException.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    private boolean isExternalStorageWritable()
    {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only or unmounted states return false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private static final String GET_CLIENT_NAME_QUERY = "SELECT ClientName FROM tblUseGoogleAnalytics";

    public static String getClientNameFromDb()
    {
        String clientName = null;

        CursorOrder cursorOrder = new CursorOrder(new SqlCommand(GET_CLIENT_NAME_QUERY));

        Cursor cursor = DbBase.open(cursorOrder);

        cursor.moveToFirst();
        // Only the first row's first column is read; an empty table leaves the result null.
        if (cursor != null && cursor.moveToFirst())
        {
            clientName = cursor.getString(0);
        }
        cursor.close();
        return clientName;
    }
}
