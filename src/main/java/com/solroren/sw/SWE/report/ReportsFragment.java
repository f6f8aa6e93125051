/*
 * Lists reports from the database, filtered by merchant, outlet id and a set of activity values
 * taken from the launch intent, and shows the chosen one as an HTML file in a WebView. Before each
 * report loads, HtmlReportAssistant prepares the file from shared environment values. The page can
 * call four JavaScript bridges. The send menu item pulls the page body back through the HTMLOUT
 * bridge, writes it to external storage and offers it through a share chooser. Links with the
 * outlet task prefix open the task editor instead of loading. The single flag mIsWebViewShow,
 * flipped by setShowViewState, drives WebView, title and send item visibility, and ReportActivity
 * reads it to decide what back does.
 */
package com.solroren.sw.SWE.report;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Reports;
import com.solroren.sw.SWE.db.units.DbMobileModuleUser;
import com.solroren.sw.SWE.enums.EReportActivity;
import com.solroren.sw.SWE.utils.HashMapParcelable;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets_task.OutletTaskActivity;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;
import com.solroren.sw.general.report.HtmlReportAssistant;
import com.solroren.sw.general.report.JSIDateTimePicker;
import com.solroren.sw.general.report.JSIDbConnection;
import com.solroren.sw.general.report.JSIDocumentBuilder;
import com.solroren.sw.general.report.ReportAssistant;
import com.solroren.sw.general.report.ReportListAdapter;
import com.solroren.sw.general.report.db.ReportListModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class ReportsFragment extends ToolbarFragment
{
    /**
     * Sets the toolbar base flags for navigation back and the common menu before any view exists.
     */
    public ReportsFragment()
    {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;

    }

    /**
     * Key under which the chosen report id goes into the environment values passed to the report
     * assistant.
     */
    public static final String REPORT_ID_VARIABLE = "ReportId";

    /**
     * Selects every task template id; getTaskId runs it to check link targets.
     */
    public static final String sGET_TASK_ID = "SELECT TaskTemplateId FROM tblOutletTaskTemplates";

    /**
     * Links starting with this are intercepted by ReportWebViewClient and opened as tasks; the
     * text after the first '?' is the task id.
     */
    public static final String OUTLET_TASK_URL_PREFIX = "ssbs://outlets_task";

    /**
     * Item id of the send menu entry, matched again in onMenuItemClick.
     */
    private static final int HTML_SEND_IDX = 0;

    private static final Logger LOG = Logger.getLogger(ReportActivity.class);

    /**
     * Key for the device language code, for example "en", put into the environment before each
     * report is prepared.
     */
    public static final String LOCAL_VARIABLE = "Local";


    private ListViewEmpty mReportList;
    private TextView mReportName;

    private WebView mWebView;
    private JSIDocumentBuilder mDocumentBuilder;
    /**
     * Written in getHtmlCode before the page script calls back, and read later when the export
     * runs; its last path segment names the exported file.
     */
    private volatile String mExportUrl;

    /**
     * Report to open next, set from a tapped row or from the single forced row before
     * showReportWebView runs.
     */
    private int mReportId = 1;

    /**
     * True while the report WebView is showing. ReportActivity reads it through getIsWebViewShow.
     */
    private boolean mIsWebViewShow = false;


    private MenuItem mSendToEmailMenuItem;

    /**
     * Activity value from the intent; stays null when the extra is 0 or missing.
     */
    private EReportActivity mReportActivity = null;
    /**
     * Key/value pairs from the intent that override the environment values.
     */
    private HashMapParcelable mValues = null;
    /**
     * Activity set that filters the report list, filled first in initReportEnvironmentValue and
     * then in initReportList.
     */
    private HashSet<EReportActivity> mActivity;
    /**
     * Environment handed to the report assistant. After init it always holds OL_id, which is -1
     * when none was supplied.
     */
    private ContentValues mEnvValues;
    private boolean mForceOpenSingleReport;

    /**
     * A tap takes the report from the adapter row, flips into the report state and loads it; a
     * null row is ignored.
     */
    private AdapterView.OnItemClickListener mReportListItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int rowIdx, long rowId) {
            ReportListModel rowModel = ((ReportListAdapter)mReportList.getAdapter()).getItem(rowIdx);
            if ( rowModel != null )
            {
                mReportId = rowModel.reportId;
                mReportName.setText(rowModel.reportName);

                // Must run before loading, so the WebView and title are made visible and the send
                // item appears.
                setShowViewState();

                showReportWebView();
            }
        }
    };


    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container,
                                Bundle savedInstanceState) {

        mFragmentToolbar.setTitle(R.string.label_reports);

        View rootView = inflater.inflate(R.layout.act_report, container, false);


        // The fragment reads the activity's intent directly, so the same extras drive both it and
        // ReportActivity.
        mForceOpenSingleReport = getActivity().getIntent().getBooleanExtra(ReportActivity.FORCE_OPEN_SINGLE_REPORT, false);
        int actId = getActivity().getIntent().getIntExtra(ReportActivity.REPORT_ACTIVITY_VALUE, 0);
        if (actId != 0) {
            mReportActivity = EReportActivity.fromInt(actId);
        }

        mValues = (HashMapParcelable) getActivity().getIntent().getParcelableExtra(ReportActivity.REPORT_VALUES);
        // Must run before initReportList, which reads mActivity and OL_id from what this builds.
        initReportEnvironmentValue();

        mReportName = (TextView) rootView.findViewById(R.id.act_report_name);
        mReportList = (ListViewEmpty) rootView.findViewById(R.id.act_report_list);

        mReportList.setOnItemClickListener(mReportListItemClick);

        // Starts in the list state, so the first setShowViewState call switches the report view
        // on.
        mIsWebViewShow = false;
        mWebView = (WebView) rootView.findViewById(R.id.act_report_web_view);

        initReportList();

        // The view is inflated without attaching and then added to the base class container here.
        container.addView(rootView);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        mSendToEmailMenuItem = menu.add(0, HTML_SEND_IDX, 0, R.string.label_db_manager_btn_sendto)
                .setIcon(R.drawable._ic_ab_send_report);

        MenuItemCompat.setShowAsAction(mSendToEmailMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The send item is only offered while a report is showing.
        mSendToEmailMenuItem.setVisible(mIsWebViewShow);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case HTML_SEND_IDX:
                // Starts an asynchronous export whose result arrives through JSIHtml.processHTML.
                getHtmlCode();
                break;
            default:
                handled = super.onMenuItemClick(item);
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu may not exist yet on the first resume. Otherwise the item's visibility is
        // restored to match the current state.
        if (mSendToEmailMenuItem != null) {
            mSendToEmailMenuItem.setVisible(mIsWebViewShow);
        }
    }

    public boolean getIsWebViewShow(){
        return  mIsWebViewShow;
    }

    public void closeWebView(){
        // Blanks the page and clears the cache before flipping back to the list.
        mWebView.loadData("", "text/html", "utf-8");
        mWebView.clearCache(false);

        setShowViewState();
    }

    /**
     * Builds mEnvValues in order: Reports fills it for the activity set, defaults apply only if
     * that gave nothing, then intent values override both. Finally OL_id is set to -1 when it is
     * missing or not readable as a long. For example, an intent value OL_id "42" is parsed by
     * getAsLong to 42 and kept.
     */
    private void initReportEnvironmentValue() {
        mEnvValues = new ContentValues();

        mActivity = new HashSet<EReportActivity>();
        if(mReportActivity != null)
        {
            mActivity.add(mReportActivity);
        }

        Reports.getReportEnvironment(mEnvValues, mActivity);
        if (mEnvValues.size() == 0) {
            initDefaultEnvironmentValue(mEnvValues);
        }
        if (mValues != null) {
            Set<Map.Entry<String,String>> v = mValues.getEntrySet();
            for (Map.Entry<String, String> item : v) {
                mEnvValues.put(item.getKey(), item.getValue());
            }
        }
        if (mEnvValues.getAsLong("OL_id") == null) {
            mEnvValues.put("OL_id", -1L);
        }
    }

    /**
     * In forced mode the intent's activity is added to the set, which changes nothing if it is
     * already there. With an empty set the list is opened for act_All. OL_id is already non-null
     * after initReportEnvironmentValue.
     */
    private void initReportList() {
        int merchId = DbMobileModuleUser.getMerchId();

        if (mForceOpenSingleReport) {
            mActivity.add(mReportActivity);
        } else if (mActivity.size() == 0) {
            mActivity.add(EReportActivity.act_All);
        }

        Cursor listCursor = DbBase.open(ReportsHelper.getReportsList(merchId, mEnvValues.getAsLong("OL_id") != null ? mEnvValues.getAsLong("OL_id") : -1, mActivity));
        showList(listCursor);
    }

    /**
     * Exactly one row in forced mode skips the list: the cursor moves onto that row and its report
     * opens directly. Any other count, zero included, goes to the list adapter. A null cursor
     * leaves the list as it was.
     */
    private void showList(Cursor listCursor) {
        if (listCursor != null) {
            if (mForceOpenSingleReport && listCursor.getCount() == 1) {
                listCursor.moveToNext();
                mReportId = listCursor.getInt(listCursor.getColumnIndex("HReport_Id"));
                mReportName.setText(listCursor.getString(listCursor.getColumnIndex("ReportName")));
                setShowViewState();
                showReportWebView();
            } else {
                mReportList.setAdapter(new ReportListAdapter(getActivity(), listCursor));
            }
        }
    }

    /**
     * Used only when Reports supplies no environment values; both route keys get 1.
     */
    private void initDefaultEnvironmentValue(ContentValues envDefValues) {
        envDefValues.put("RouteIdStr", 1);
        envDefValues.put("RouteId", 1);
    }

    /**
     * Writes the report id and language into envValues, which is the shared mEnvValues, then has
     * HtmlReportAssistant prepare the report. Returns the file location, or an empty string when
     * preparation fails.
     */
    private String initReportResource(int reportId, ContentValues envValues) {
        String reportPath = "";

        envValues.put(REPORT_ID_VARIABLE, reportId);
        envValues.put(LOCAL_VARIABLE, Locale.getDefault().getLanguage());

        ReportAssistant r = new HtmlReportAssistant();
        if (r.prepareReport(reportId, envValues)) {
            reportPath = r.getReportLocation();
        }

        return reportPath;
    }


    @SuppressLint({"SetJavaScriptEnabled", "InlinedApi"})
    private void showReportWebView()
    {
        String reportPath = initReportResource(mReportId, mEnvValues);

        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.clearCache(false);

        mWebView.requestFocus(View.FOCUS_DOWN);
        final ReportWebViewClient reportWebViewClient = new ReportWebViewClient();
        mWebView.setWebViewClient(reportWebViewClient);

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        };

        mWebView.setWebChromeClient(webChromeClient);

        // Page scripts reach the export callback, database, date picker and document builder under
        // these names. The document builder is made once and reused across reports; the other
        // bridges are new for each load.
        JSIHtml jsiHtml = new JSIHtml();
        mWebView.addJavascriptInterface(jsiHtml, "HTMLOUT");

        JSIDbConnection jsiDbConnection = new JSIDbConnection();
        mWebView.addJavascriptInterface(jsiDbConnection, "ConnectionProxy");

        JSIDateTimePicker jsiDateTimePicker = new JSIDateTimePicker(getActivity(), mWebView);
        mWebView.addJavascriptInterface(jsiDateTimePicker, "DateTimePicker");

        if (mDocumentBuilder == null) {
            mDocumentBuilder = new JSIDocumentBuilder(getActivity());
        }
        mWebView.addJavascriptInterface(mDocumentBuilder, "DocumentBuilder");

        // From Jelly Bean MR2 on, the WebView is switched to a software layer.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        mWebView.setVisibility(View.VISIBLE);
        mWebView.loadUrl("file://" + reportPath);
    }

    /**
     * Flips between list and report state rather than setting one, so each opening must be matched
     * by exactly one close. WebView, title and send item all follow the new value.
     */
    private void setShowViewState(){
        mIsWebViewShow = mIsWebViewShow == false ? true : false;

        mWebView.setVisibility(mIsWebViewShow ? View.VISIBLE : View.GONE);
        mReportName.setVisibility(mIsWebViewShow ? View.VISIBLE : View.GONE);

        if (mSendToEmailMenuItem != null)
            mSendToEmailMenuItem.setVisible(mIsWebViewShow);
    }

    /**
     * Remembers the current URL for the file name, then has the page hand its body's inner HTML to
     * HTMLOUT.processHTML.
     */
    private void getHtmlCode() {
            mExportUrl = mWebView.getUrl();
            mWebView.loadUrl("javascript:window.HTMLOUT." +
                    "processHTML(document.getElementsByTagName('body')[0].innerHTML);");
    }

    private void sendHtmlEmail(String path) {
        // A null path means the copy failed and a toast was already shown, so no chooser opens.
        if (path != null) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("application/octet-stream");
            // Another app reads the file only through the provider's URI and its read grant; a
            // file:// URI makes the start throw from Android 7 on.
            i.putExtra(Intent.EXTRA_STREAM, FileProviderUtils.getFileProviderUri(getActivity(), path));
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // An empty recipient array leaves the address field unset in the receiving app.
            i.putExtra(Intent.EXTRA_EMAIL, new String[0]);

            startActivity(Intent.createChooser(i, getActivity().getString(R.string.label_db_manager_btn_sendto)));
        }
    }

    class JSIHtml {
        @JavascriptInterface
        public void processHTML(String html) {
            StringBuffer goalHtml = new StringBuffer();
            // Only this head with the UTF-8 meta and the body markup are kept; the page's own
            // head, including its scripts and styles, is not exported.
            goalHtml.append("<head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'></head>");

            goalHtml.append(html);

            // Toasts and the chooser need the UI thread, not the bridge's.
            mWebView.post(() -> sendHtmlEmail(copyHtmlToSdcard(goalHtml.toString())));
        }

        /**
         * Names the file after the last path segment of mExportUrl plus ".html", so
         * ".../reports/r.htm" becomes "r.htm.html" in the external storage root. Returns its
         * absolute path, or null after a toast when space is short or writing fails.
         */
        private String copyHtmlToSdcard(String result) {
            FileOutputStream out = null;
            String path = null;

            // Check available space on sd card first
            String dstDir = Environment.getExternalStorageDirectory().getAbsolutePath();

            String fullPath = mExportUrl;
            int index = fullPath.lastIndexOf("/");

            String dstHtmlFile = fullPath.substring(index + 1)+".html";
            File dstFile = new File(dstDir, dstHtmlFile);

            StatFs sfs = new StatFs(dstDir);
            // Free bytes are available blocks times block size, with a cast to long first so the
            // product is not computed in int.
            long availableSize = (long) sfs.getAvailableBlocks()
                    * sfs.getBlockSize();

            // A free size equal to the content is rejected too. The byte count uses the platform
            // default charset, the same one used for writing.
            if (availableSize <= result.getBytes().length) {
                Toast.makeText(getActivity(), R.string.label_toast_unload_sd_error_space, Toast.LENGTH_SHORT)
                        .show();
                return path;
            }

            try {
                out = new java.io.FileOutputStream(dstFile);
                if (!dstFile.exists())
                    dstFile.createNewFile();
                byte[] contentInBytes = result.getBytes();
                out.write(contentInBytes);
            } catch (FileNotFoundException e) {
                Toast.makeText(getActivity(), R.string.label_db_manager_msg_copyto_error,
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                Toast.makeText(getActivity(), R.string.label_db_manager_msg_copyto_error,
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return null;
            } finally {
                // The stream is flushed and closed even after a failed write. A close failure only
                // shows a toast, and the path is still returned.
                if (out != null)
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        Toast.makeText(getActivity(),
                                R.string.label_db_manager_msg_copyto_error,
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
            }

            return dstFile.getAbsolutePath();
        }
    }

    /**
     * Logs page events and intercepts task links; every other URL loads normally in the WebView.
     */
    public class ReportWebViewClient extends WebViewClient {

        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LOG.debug("onPageStarted: " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LOG.debug("onPageFinished: " + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LOG.debug("onReceivedError. errorCode: " + errorCode + "; desc: " + description + "; failingurl: " + failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            boolean result = false;

            if (url.startsWith(OUTLET_TASK_URL_PREFIX)) {
                String taskId = url.substring(url.indexOf("?") + 1);
                if (isTaskTableContainsId(taskId)) {
                    startTaskViewEditActivity(taskId);
                } else {
                    showErrorToast();
                }
                // Task links never load in the WebView, whether or not the task exists.
                result = true;
            }

            return result;
        }

        /**
         * Opens the task read-only (mode 3) when its completion row has Executed 2 or Confirmed 1,
         * and editable (mode 1) otherwise, including when the query returns no row.
         */
        private void startTaskViewEditActivity(String taskId) {
            boolean isViewMode = false;

            String SQLQuery = ("SELECT tc.Executed, tc.Confirmed FROM tblOutletTaskTemplates tt " +
                    "LEFT JOIN tblOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId WHERE tt.TaskTemplateId = '[TaskTemplateId]'")
                    .replace("[TaskTemplateId]", taskId);

            Cursor cursor = DbBase.open(SQLQuery);
            if(cursor != null && cursor.moveToFirst()) {
                if(cursor.getInt(0) == 2 || cursor.getInt(1) == 1) isViewMode = true;
                cursor.close();
            }

            Intent editIntent = new Intent(getActivity(), OutletTaskActivity.class);
            editIntent.putExtra("TAG_OUTLET_TASK_TEMPLATE_ID", taskId);
            editIntent.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", isViewMode ? 3 : 1);
            editIntent.putExtra("TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE", true);
            startActivityForResult(editIntent, TaskDetailsFragment.getActivityCodeEditTask());
        }

        /**
         * Loads every template id on each call by walking the cursor from first to last row.
         */
        private String[] getTaskId() {
            ArrayList<String> taskIdArray = new ArrayList<>();
            SqlCommand sqlComm = new SqlCommand(sGET_TASK_ID);
            CursorOrder c = new CursorOrder(sqlComm);
            Cursor cursor = DbBase.open(c);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                taskIdArray.add(cursor.getString(cursor.getColumnIndex("TaskTemplateId")));
                cursor.moveToNext();
            }
            cursor.close();
            return taskIdArray.toArray(new String[taskIdArray.size()]);
        }

        private boolean isTaskTableContainsId(String id) {
            // Linear search over ids freshly read from the database for each link tap.
            List<String> tempArray = Arrays.asList(getTaskId());
            return tempArray.contains(id);
        }

        private void showErrorToast() {
            Toast.makeText(getContext(), R.string.msg_task_not_find_in_db, Toast.LENGTH_SHORT).show();
        }
    }
}
