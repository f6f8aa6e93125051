package com.solroren.sw.module.reports;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.reports.bi_tool.BiToolHelper;
import com.solroren.sw.module.reports.db.DbReport;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ReportWebViewClient extends WebViewClient {
    private static final String TAG = "ReportWebViewClient";
    private final WeakReference<Context> mActivityRef;
    private final WeakReference<ContentValues> mEnvValues;

    public ReportWebViewClient(Context activityCtx, ContentValues envValues) {
        mActivityRef = new WeakReference<>(activityCtx);
        mEnvValues = new WeakReference<>(envValues);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d(TAG, "onPageStarted: " + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d(TAG, "onPageFinished: " + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d(TAG, "onReceivedError. errorCode: " + errorCode + "; desc: " + description + "; failingurl: " + failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // true tells the WebView not to load the URL itself; every branch except the file URL
        // branch sets it.
        boolean isOverrided = false;
        final Context context = mActivityRef.get();

        if (url.startsWith("mailto:") && context != null) {
            MailTo mt = MailTo.parse(url);
            Intent emailIntent = ReportWebViewClient.this.newEmailIntent(
                    mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
            try {
                context.startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, "No activity to send email: " + url);
            }
            // The current page is reloaded after the email is handed off.
            view.reload();
            isOverrided = true;
        } else if (url.startsWith(ReportViewFragment.URL_PREFIX_OUTLET_TASK)) {
            String idTask = url.substring(url.indexOf("?") + 1);
            if (isTaskTableContainsId(idTask))
                startTaskViewEditActivity(idTask);
            else
                showTaskDoesntExistToast();
            isOverrided = true;
        } else if (url.startsWith(ReportViewFragment.URL_PREFIX_REPORT)) {
            int reportId = 0;
            try {
                reportId = Integer.parseInt(url.substring(url.indexOf("?") + 1));
            } catch (NumberFormatException ignored) {
            }

            ReportListModel reportListModel = null;
            if (reportId != 0)
                reportListModel = DbReport.getReportInfo(reportId);

            if (reportListModel != null)
                startNestedReportActivity(reportListModel);
            else
                showReportDoesntExistToast();

            isOverrided = true;
        } else if (isLocalUrl(url)) {
            view.loadUrl(url);
        } else {
            if (context != null) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.d(TAG, "No activity to open url: " + url);
                }
            }
            isOverrided = true;
        }
        return isOverrided;
    }

    private static boolean isLocalUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && scheme.equalsIgnoreCase("file");
    }

    private void startNestedReportActivity(ReportListModel reportListModel) {
        Context activityCtx = mActivityRef.get();
        if (activityCtx != null) {
            if (reportListModel.isWebPage) {
                if (StringUtils.isNotEmpty(reportListModel.url)) {
                    BiToolHelper biToolHelper = new BiToolHelper();
                    biToolHelper.startBiTool(activityCtx, reportListModel.url);
                }
            } else {
                ContentValues envValues = mEnvValues.get();
                if (envValues != null) {
                    // A plain Context gives level 0; an Activity gives its own level plus one, so
                    // a report opened at the default level 1 opens its nested report at level 2.
                    int nestingLevel = 0;
                    if (activityCtx instanceof Activity) {
                        Activity activity = (Activity) activityCtx;
                        nestingLevel = activity.getIntent().getIntExtra(ReportViewActivity.REPORT_NESTING_LEVEL, 1);
                        nestingLevel++;
                    }
                    Intent intent = new Intent(activityCtx, ReportViewActivity.class);
                    intent.putExtra(ReportViewActivity.REPORT_ID, reportListModel.reportId);
                    intent.putExtra(ReportViewActivity.REPORT_NAME, reportListModel.reportName);
                    // The parent's values, including its ReportId and Local entries, travel in the
                    // intent; the child overwrites both when it prepares its own report.
                    intent.putExtra(ReportViewActivity.REPORT_ENVIRONMENT_VALUES, envValues);
                    intent.putExtra(ReportViewActivity.REPORT_NESTING_LEVEL, nestingLevel);
                    activityCtx.startActivity(intent);
                }
            }
        }
    }

    /**
     * MailTo fields that are absent come through as null extras; the cc list is passed as one
     * string.
     */
    private Intent newEmailIntent(String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        // The MIME type for email messages, so the chooser offers apps that handle mail.
        intent.setType("message/rfc822");
        return intent;
    }

    private void startTaskViewEditActivity(String idTask) {
        Intent intent;
        // Nothing starts when no intent is created or the context is not an Activity; the result
        // uses request code 1.
        intent = ModuleManager.getInstance().createCustomIntent("OutletTaskActivity", idTask);
        Context activityCtx = mActivityRef.get();
        if (null != intent && activityCtx != null && activityCtx instanceof Activity)
            ((Activity) activityCtx).startActivityForResult(intent,
                    1);
    }

    /**
     * Reads every TaskTemplateId on each check instead of querying for one id.
     */
    private String[] getTaskId() {
        List<String> taskId = MainDbProvider.queryForList(cursor ->
                cursor.getString(cursor.getColumnIndex("TaskTemplateId")), ReportViewFragment.sGET_TASK_ID);
        return taskId.toArray(new String[taskId.size()]);
    }

    private boolean isTaskTableContainsId(String taskId) {
        final String[] taskIdArray = getTaskId();
        // The match is an exact string comparison, so a link id "042" does not match a stored
        // "42".
        return Arrays.asList(taskIdArray).contains(taskId);
    }

    private void showTaskDoesntExistToast() {
        Context activityCtx = mActivityRef.get();
        if (activityCtx != null)
            Toast.makeText(activityCtx, com.solroren.sw.module.global.R.string.msg_task_not_find_in_db,
                    Toast.LENGTH_SHORT).show();
    }

    private void showReportDoesntExistToast() {
        Context activityCtx = mActivityRef.get();
        if (activityCtx != null)
            Toast.makeText(activityCtx, com.solroren.sw.module.global.R.string.msg_report_doesnt_exists_in_db,
                    Toast.LENGTH_SHORT).show();
    }
}
