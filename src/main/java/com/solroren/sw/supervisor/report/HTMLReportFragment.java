package com.solroren.sw.supervisor.report;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.utils.HashMapParcelable;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.general.outlets_task.OutletTaskActivity;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;
import com.solroren.sw.general.report.HtmlReportAssistant;
import com.solroren.sw.general.report.JSIDateTimePicker;
import com.solroren.sw.general.report.JSIDbConnection;
import com.solroren.sw.general.report.JSIDocumentBuilder;
import com.solroren.sw.general.report.ReportAssistant;
import com.solroren.sw.general.report.ReportListAdapter;
import com.solroren.sw.general.report.db.DbReport;
import com.solroren.sw.general.report.db.ReportListModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class HTMLReportFragment extends Fragment
{
    /**
     * Intent extra key read in initReportList to pick which reports the list query returns.
     */
    public static final String HTML_REPORT_ACTIVITY_NAME = "ActivityName";
    /**
     * Intent extra key for a HashMapParcelable whose entries override the default environment
     * values.
     */
    public static final String REPORT_VALUES = "HTMLReportFragment.REPORT_VALUES";
    /**
     * Written by initReportResource with the default locale's language code; ReportId below holds
     * the chosen report.
     */
    public static final String LOCAL_VARIABLE = "Local";
    public static final String REPORT_ID_VARIABLE = "ReportId";
    private final static String TAG = HTMLReportFragment.class.getSimpleName();
    private final static Logger LOG = Logger.getLogger(HTMLReportFragment.class);

    private ListViewEmpty mReportList;
    private TextView mReportName;
    private WebView mWebView;
    /**
     * Stays -1 until a list row is clicked.
     */
    private int mReportId = -1;
    private ContentValues mEnvValues;
    /**
     * Flipped only by setShowViewState, so each call swaps between list and report; also reset to
     * false for each new view.
     */
    private boolean mIsWebViewShow = false;
    private MenuItem mSendToEmailMenuItem;
    private JSIDocumentBuilder mDocumentBuilder;
    /**
     * Set by getHtmlCode to the page URL before the export script runs; its last path segment
     * names the exported file.
     */
    private volatile String mExportUrl;

    private HashMapParcelable mValues = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The options menu enables the send item; retaining the instance keeps mReportId,
        // mEnvValues and mDocumentBuilder across configuration changes.
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Removes items already in the menu before the send item is added.
        menu.clear();
        mSendToEmailMenuItem = menu.add(0, R.id.reporta_menu_action_bar_send_to, 0, R.string.label_db_manager_btn_sendto)
                .setIcon(R.drawable._ic_ab_send_report);
        MenuItemCompat.setShowAsAction(mSendToEmailMenuItem,
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The send item is visible only while a report is shown.
        mSendToEmailMenuItem.setVisible(mIsWebViewShow);
        super.onCreateOptionsMenu(menu, inflater);
    }

   @Override
    public void onResume() {
        super.onResume();
        // Null until the options menu has been created; this brings visibility back in line with
        // the flag after resume.
        if (mSendToEmailMenuItem != null)
            mSendToEmailMenuItem.setVisible(mIsWebViewShow);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case R.id.reporta_menu_action_bar_send_to:
                // Starts an asynchronous export; the markup comes back later through
                // JSIHtml.processHTML.
                getHtmlCode();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.svm_html_reports, container, false);

        // The host must be an AppCompatActivity with a support action bar, or the cast or the
        // calls on the bar fail.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.svm_navigation_html_reports);

        mReportName = (TextView) rootView.findViewById(R.id.svm_html_report_name);
        mWebView = (WebView) rootView.findViewById(R.id.svm_html_report_webView);
        mReportList = (ListViewEmpty) rootView.findViewById(R.id.html_report_list);
        mReportList.setOnItemClickListener(mReportListItemClick);
        // Resets the flag for the freshly inflated views, since a retained instance can still hold
        // true from an earlier view.
        mIsWebViewShow = false;

        // Null when the intent has no such extra; then only the defaults are used.
        mValues = getActivity().getIntent().getParcelableExtra(REPORT_VALUES);
        initReportEnvironmentValue();
        initReportList();
        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(getActivity(), TAG);
    }

    public boolean getIsWebViewShow()
    {
        return mIsWebViewShow;
    }

    public void closeWebView()
    {
        // A blank page replaces the report before the flag is flipped back; because
        // setShowViewState toggles, call this only while a report is shown.
        mWebView.loadData("", "text/html", "utf-8");
        mWebView.clearCache(false);
        setShowViewState();
    }

    private void initReportEnvironmentValue()
    {
        // The new map starts empty, so defaults go in first and entries from mValues overwrite
        // matching keys; an extra RouteId of "5" replaces the default 1.
        mEnvValues = new ContentValues();
        if (mEnvValues.size() == 0)
        {
            initDefaultEnvironmentValue(mEnvValues);
        }
        if (mValues != null)
        {
            for (Map.Entry<String, String> item : mValues.getEntrySet())
            {
                mEnvValues.put(item.getKey(), item.getValue());
            }
        }
    }

    private void initDefaultEnvironmentValue(ContentValues envDefValues)
    {
        envDefValues.put("RouteIdStr", 1);
        envDefValues.put("RouteId", 1);
    }

    private AdapterView.OnItemClickListener mReportListItemClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Rows come from the ReportListAdapter set in showList; a null row is ignored.
            ReportListModel rowModel = ((ReportListAdapter) mReportList.getAdapter()).getItem(position);
            if (rowModel != null)
            {
                // The id must be stored before showReportWebView reads it, and the state flip
                // shows the report area.
                mReportId = rowModel.reportId;
                mReportName.setText(rowModel.reportName);
                setShowViewState();
                showReportWebView();
            }
        }
    };

    private void initReportList()
    {
        // Stays empty without an intent or extras; getString gives null when the key is absent.
        String activityName = "";
        Intent intent = getActivity().getIntent();
        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                activityName = bundle.getString(HTML_REPORT_ACTIVITY_NAME);
            }
        }
        // DbReport builds the list query filtered by activity name.
        Cursor listCursor = DbBase.open(DbReport.getSVMReportListCursor(activityName));
        showList(listCursor);
    }

    private void showList(final Cursor listCursor)
    {
        // A null cursor leaves the list without an adapter.
        if (listCursor != null)
        {
            mReportList.setAdapter(new ReportListAdapter(getActivity(), listCursor));
        }
    }

    private void setShowViewState()
    {
        // Toggles rather than sets: report mode shows the web view and name and hides the list,
        // list mode does the reverse.
        mIsWebViewShow = !mIsWebViewShow;
        mWebView.setVisibility(mIsWebViewShow ? View.VISIBLE : View.GONE);
        mReportName.setVisibility(mIsWebViewShow ? View.VISIBLE : View.GONE);
        mReportList.setVisibility(mIsWebViewShow ? View.GONE : View.VISIBLE);

        if (mSendToEmailMenuItem != null)
        {
            mSendToEmailMenuItem.setVisible(mIsWebViewShow);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "InlinedApi"})
    private void showReportWebView()
    {
        String reportPath = initReportResource(mReportId, mEnvValues);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With false only the in-memory cache is cleared, not files on disk.
        mWebView.clearCache(false);
        mWebView.requestFocus(View.FOCUS_DOWN);
        // The client intercepts task links and logs page events.
        mWebView.setWebViewClient(new ReportWebViewClient());

        mWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // getHtmlCode's script calls window.HTMLOUT; the page reaches the other bridges as
        // ConnectionProxy, DateTimePicker and DocumentBuilder.
        mWebView.addJavascriptInterface(new JSIHtml(), "HTMLOUT");
        mWebView.addJavascriptInterface(new JSIDbConnection(), "ConnectionProxy");
        mWebView.addJavascriptInterface(new JSIDateTimePicker(getActivity(), mWebView), "DateTimePicker");
        // Created once per fragment and reused for every report shown.
        if(mDocumentBuilder == null)
            mDocumentBuilder = new JSIDocumentBuilder(getActivity());
        mWebView.addJavascriptInterface(mDocumentBuilder, "DocumentBuilder");

        // Render the report in software
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mWebView.loadUrl("file://" + reportPath);
    }

    private String initReportResource(int reportId, ContentValues envValues)
    {
        String reportPath = "";
        // Writes into the shared mEnvValues, so each selection overwrites the id and language from
        // the last one.
        envValues.put(REPORT_ID_VARIABLE, reportId);
        envValues.put(LOCAL_VARIABLE, Locale.getDefault().getLanguage());

        ReportAssistant assistant = new HtmlReportAssistant();
        // The location is read only when prepareReport returns true.
        if (assistant.prepareReport(reportId, envValues))
        {
            reportPath = assistant.getReportLocation();
        }
        return reportPath;
    }

    public class ReportWebViewClient extends WebViewClient
    {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            LOG.debug("onPageStarted: " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            LOG.debug("onPageFinished: " + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            LOG.debug("onReceivedError. errorCode: " + errorCode + "; desc: " + description + "; failingurl: " +
                    failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            boolean result = false;
            if (url.startsWith("ssbs://outlets_task"))
            {
                String taskId = url.substring(url.indexOf("?") + 1);
                if (isTaskTableContainsId(taskId))
                    startTaskEditActivity(taskId);
                else
                    showErrorToast();
                // Every task link is consumed, even when only a toast is shown; other URLs return
                // false so the WebView loads them itself.
                result = true;
            }
            return result;
        }

        private void startTaskEditActivity(String outletId)
        {
            boolean isViewMode = false;
            // The left join returns a row for an existing template even when it has no completion
            // row.
            Cursor taskInfo = DbBase.open("SELECT tc.Executed, tc.Confirmed FROM tblOutletTaskTemplates tt LEFT JOIN tblOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId WHERE tt.TaskTemplateId = '[TaskTemplateId]'"
                    .replace("[TaskTemplateId]", outletId));
            // With no row the task opens in edit mode.
            if ((taskInfo != null) && taskInfo.moveToFirst())
            {
                // Executed == 2 or confirmed tasks are opened read-only
                isViewMode = (taskInfo.getInt(0) == 2) || taskInfo.getInt(1) == 1;
                taskInfo.close();
            }

            Intent startTaskIntent = new Intent(getActivity(), OutletTaskActivity.class);
            startTaskIntent.putExtra("TAG_OUTLET_TASK_TEMPLATE_ID", outletId);
            // Mode 3 opens the task read-only, 1 for editing.
            startTaskIntent.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", isViewMode ? 3 : 1);
            startTaskIntent.putExtra("TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE", true);
            // The result comes back to this fragment under the request code TaskDetailsFragment
            // defines.
            startActivityForResult(startTaskIntent, TaskDetailsFragment.getActivityCodeEditTask());
        }

        /**
         * Loads every template id from the table on each call.
         */
        private String[] getTaskId()
        {
            ArrayList<String> taskIdArray = new ArrayList<>();
            SqlCommand sqlCommand = new SqlCommand("SELECT TaskTemplateId FROM tblOutletTaskTemplates");
            Cursor taskIds = DbBase.open(new CursorOrder(sqlCommand));
            // Walks from the first row to after the last; an empty table gives an empty array.
            for (taskIds.moveToFirst(); !taskIds.isAfterLast(); taskIds.moveToNext())
            {
                String taskId = taskIds.getString(taskIds.getColumnIndex("TaskTemplateId"));
                taskIdArray.add(taskId);
            }
            taskIds.close();
            return taskIdArray.toArray(new String[taskIdArray.size()]);
        }

        private boolean isTaskTableContainsId(String id)
        {
            // Exact, case-sensitive match against the full id list, rebuilt for each intercepted
            // link.
            return Arrays.asList(getTaskId()).contains(id);
        }

        private void showErrorToast()
        {
            Toast.makeText(getContext(), R.string.msg_task_not_find_in_db, Toast.LENGTH_SHORT).show();
        }
    }

    // Receives the rendered report body from JavaScript and shares it as an HTML file
    class JSIHtml
    {
        @JavascriptInterface
        public void processHTML(String html)
        {
            StringBuffer goalHtml = new StringBuffer();
            // The meta tag declares UTF-8, which matches Android's default charset used by
            // getBytes when the file is written.
            goalHtml.append("<head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'></head>");
            goalHtml.append(html);
            // Toasts and the chooser need the UI thread, not the bridge's.
            mWebView.post(() -> sendHtmlEmail(copyHtmlToSdcard(goalHtml.toString())));
        }

        private String copyHtmlToSdcard(String html)
        {
            // The file goes to the root of external storage.
            String destFullPathDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            String path = mExportUrl;
            int i = path.lastIndexOf("/");
            // The name is the URL's last segment plus ".html", so ".../reports/sales.htm" becomes
            // "sales.htm.html".
            String destHtml = path.substring(i + 1) + ".html";
            File dstFile = new File(destFullPathDir, destHtml);

            FileOutputStream fos = null;
            String result = null;

            StatFs statFs = new StatFs(destFullPathDir);
            // Free bytes are available blocks times block size; the cast to long comes before the
            // multiply so large volumes do not overflow int.
            long availSize = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();

            if(availSize <= destHtml.length())
            {
                // In this branch result stays null, so no chooser is opened.
                Toast.makeText(SalesWorksApplication.getContext(),
                        R.string.label_toast_unload_sd_error_space,
                        Toast.LENGTH_SHORT).show();

            }
            else
            {
                try
                {
                    // Opening the stream creates or truncates the destination file.
                    fos = new FileOutputStream(dstFile);
                    if (!dstFile.exists())
                    {
                        dstFile.createNewFile();
                    }
                    byte[] contentInBytes = html.getBytes();
                    fos.write(contentInBytes);
                    // The path is set only after the write succeeds; any exception leaves result
                    // null.
                    result = dstFile.getAbsolutePath();

                }
                catch (FileNotFoundException fileNotFoundEx)
                {
                    Toast.makeText(SalesWorksApplication.getContext(),
                            R.string.label_db_manager_msg_copyto_error,
                            Toast.LENGTH_SHORT).show();
                    fileNotFoundEx.printStackTrace();

                }
                catch (IOException ioEx)
                {
                    Toast.makeText(SalesWorksApplication.getContext(),
                            R.string.label_db_manager_msg_copyto_error,
                            Toast.LENGTH_SHORT).show();
                    ioEx.printStackTrace();

                }
                finally
                {
                    // Flushes and closes the stream whether or not the write threw.
                    if (fos != null)
                    {
                        try
                        {
                            fos.flush();
                            fos.close();
                        }
                        catch (IOException ioEx)
                        {
                            Toast.makeText(SalesWorksApplication.getContext(),
                                    R.string.label_db_manager_msg_copyto_error,
                                    Toast.LENGTH_SHORT).show();
                            ioEx.printStackTrace();
                        }
                    }
                }
            }
            // Null means nothing is shared; otherwise the absolute path of the written file.
            return result;
        }
    }

    private void getHtmlCode()
    {
        // Saved before the script runs because copyHtmlToSdcard names the file from it.
        mExportUrl = mWebView.getUrl();
        // A javascript: URL runs in the loaded page and passes the first body element's inner
        // markup to JSIHtml.processHTML; the page's own head is not included.
        mWebView.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementsByTagName('body')[0].innerHTML);");
    }

    private void sendHtmlEmail(final String path)
    {
        // A failed or skipped write passes null, and then nothing is sent.
        if (path != null)
        {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // A generic binary type lets the chooser list any app that accepts a stream.
            emailIntent.setType("application/octet-stream");
            // Another app reads the file only through the provider's URI and its read grant; a
            // file:// URI makes the start throw from Android 7 on.
            Uri uri = FileProviderUtils.getFileProviderUri(getActivity(), path);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // An empty recipient list leaves the address for the user to enter.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
            startActivity(Intent.createChooser(emailIntent, SalesWorksApplication.getContext().getString
                    (R.string.label_db_manager_btn_sendto)));
        }
    }
}
