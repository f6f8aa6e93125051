/*
 * Shows an HTML report in a WebView on the main board and hosts the sync dashboard and the toolbar
 * menu. The report id, environment values and name come from the fragment arguments.
 * initReportResource has ReportAssistant prepare the report file, and showReportWebView configures
 * the WebView, registers the JavaScript bridges and loads that file. SyncInfoHelper drives the
 * dashboard through the SyncInfoView methods overridden here. The sync flow runs through doSync,
 * which opens a dialog, and the activity-scoped ViewModel callbacks in initActivityCallBack then
 * chain export, import and a report reload. isNeedReload makes every start after a stop rebuild
 * the report.
 */
package com.solroren.sw.SWE.main_board;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.ViewModelStoreOwner;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.main_board.db.DbUserProfilesScreenDetails;
import com.solroren.sw.SWE.unloadxml.UnloadXmlActivity;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.compat.report.JSIDbConnection;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.settings.SettingsBoardActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.corelib.utils.StorageHelper;
import com.solroren.sw.module.global.visit.mars_mode.ps_calc_data.PsCalcHelper;
import com.solroren.sw.module.login.activities.AboutActivity;
import com.solroren.sw.module.reports.JSIDateTimePicker;
import com.solroren.sw.module.reports.JSIDocumentBuilder;
import com.solroren.sw.module.reports.JSIMaterialDateTimePicker;
import com.solroren.sw.module.reports.JSReportDataProvider;
import com.solroren.sw.module.reports.JSXlsSupportHelper;
import com.solroren.sw.module.reports.ReportAssistant;
import com.solroren.sw.module.reports.ReportContentHelper;
import com.solroren.sw.module.reports.ReportWebViewClient;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.QueueSyncModeChooserDialog;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExportDialog;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueImportDialogCallBackViewModel;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueSyncImportDialog;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;
import com.solroren.sw.module.synchronization.sync_info.SyncInfoHelper;
import com.solroren.sw.module.synchronization.sync_info.SyncInfoView;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class MainReportViewFragment extends ToolbarFragment implements SyncInfoView {

    public static final String OUTLET_TASK_URL_PREFIX = "ssbs://outlets_task";
    public static final String sGET_TASK_ID = "SELECT TaskTemplateId FROM tblOutletTaskTemplates";

    /**
     * Keys under which initReportResource stores the device language code and the report id in the
     * environment values that go to ReportAssistant and ReportWebViewClient.
     */
    public static final String LOCAL_VARIABLE = "Local";
    public static final String REPORT_ID_VARIABLE = "ReportId";

    private static final int HTML_SEND_IDX = 0;
    private static final int HTML_PRINT_IDX = 1;

    /**
     * Menu item ids added in onCreateToolbarMenu and matched in doOnMenuItemClick, so the five
     * values must stay distinct.
     */
    private static final int ACTION_BAR_ABOUT = 0;
    private static final int ACTION_BAR_SETTINGS = 1;
    private static final int ACTION_BAR_UNLOAD_ORDERS = 2;
    private static final int ACTION_BAR_SYNC = 3;
    private static final int ACTION_BAR_SYNC_SETTINGS = 4;

    private SyncInfoHelper mSyncInfoHelper;

    /**
     * Stays 1 when the fragment has no arguments or the id argument is absent; it is used both to
     * look up the report name and to prepare the report.
     */
    private int mReportId = 1;
    private String mReportName;
    /**
     * initReportResource writes into this object, so it must be non-null by the time the view is
     * created.
     */
    private ContentValues mEnvValues;
    private WebView mWebView;
    /**
     * False until the first onStop; onCreateView already loads the report for the first start, so
     * only later starts reload it.
     */
    private boolean isNeedReload = false;

    private ReportContentHelper.ReportCallback mReportCallback;

    private TextView mInfoText;
    private TextView mInfoPercentage;
    private Button mInfoButton;
    private ProgressBar mInfoProgress;
    private ConstraintLayout frgSyncInfo;

    /**
     * Created once and kept, so every reload registers the same builder instance under
     * "DocumentBuilder".
     */
    private JSIDocumentBuilder mDocumentBuilder;

    public MainReportViewFragment() {
        // Flags read by ToolbarFragment: show back navigation and hide the common toolbar menu.
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes this fragment as the SyncInfoView whose overridden methods draw the dashboard and
        // run export, import and the task list.
        mSyncInfoHelper = new SyncInfoHelper(SalesWorksApplication.getContext(), this);
        if (getArguments() != null) {
            mReportId = getArguments()
                    .getInt("ReportViewActivity.REPORT_ID", 1);
            mEnvValues = getArguments().getParcelable("ReportViewActivity.REPORT_ENVIRONMENT_VALUES");
            mReportName = getArguments().getString("ReportViewActivity.REPORT_NAME");
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, @NonNull FrameLayout parent, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_report_view, parent, false);

        if (TextUtils.isEmpty(mReportName)) {
            // Runs only when no name came in the arguments. Locale.UK keeps the id formatted as
            // plain ASCII digits, and try-with-resources closes the cursor; with no matching row
            // the name stays empty.
            try (Cursor cursor = MainDbProvider.query(String.format(Locale.UK, "SELECT Name FROM tblHReports WHERE HReport_Id = %d", mReportId))) {
                if (cursor != null && cursor.moveToFirst()) {
                    mReportName = cursor.getString(0);
                }
            }
        }

        // The toolbar gets the generic main-menu title, and the in-layout report name label is
        // hidden.
        mFragmentToolbar.setTitle(R.string.label_main_menu_main);
        view.findViewById(R.id.act_report_name).setVisibility(View.GONE);

        mWebView = view.findViewById(R.id.act_report_web_view);
        // mWebView must be assigned before this call. The sync panel is wired after it, before the
        // view is attached to the parent.
        showReportWebView();
        initActivityCallBack();
        initSyncInfoPanel(view);

        parent.addView(view);
        Logger.log(Event.MainboardReport, Activity.Open);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (isNeedReload) {
            showReportWebView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the dashboard on every resume; onPause calls unRegisterReceiver on the same
        // helper.
        showSyncInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        mSyncInfoHelper.unRegisterReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        isNeedReload = true;
    }

    public void showSyncInfo() {
        mSyncInfoHelper.initSyncDashBoard();
    }

    private void initSyncInfoPanel(View view) {
        // These fields are dereferenced by setSyncDashBoard and setSyncDashVisible, so this must
        // run before the helper reports any state.
        frgSyncInfo = (ConstraintLayout) view.findViewById(R.id.frg_sync_info);
        mInfoText = (TextView) view.findViewById(R.id.sync_info_text);
        mInfoPercentage = (TextView) view.findViewById(R.id.sync_info_percent);
        mInfoButton = (Button) view.findViewById(R.id.sync_info_button);
        mInfoProgress = (ProgressBar) view.findViewById(R.id.sync_progress);

        // The helper itself handles dashboard button clicks.
        mInfoButton.setOnClickListener(mSyncInfoHelper);
    }

    private void initActivityCallBack() {
        // The database name and mode are captured once here, so the callbacks below keep using the
        // values from view creation.
        final String dbName = MainDbProvider.getActiveDbName();
        final MobileModuleMode mmMode = Preferences.getObj().getMMMode();

        // The ViewModels are obtained from the host activity, and their observers use this
        // fragment as lifecycle owner.
        QueueSyncExportDialog.QueueExportDialogCallBackViewModel queueExportDialogCallBackViewModel = ViewModelProviders.of(getActivity()).get(QueueSyncExportDialog.QueueExportDialogCallBackViewModel.class);
        queueExportDialogCallBackViewModel.onDoneAction(this, unused -> {
            // Export finished. If the queue has done tasks, the import dialog follows; otherwise
            // the services stopped before export are restarted and the orientation locked in
            // doSync is freed.
            if (DbQueueSync.getSyncData(getContext(), dbName).mDoneTask > 0) {
                QueueSyncImportDialog.getInstance(dbName).show(getFragmentManager(), "importing.QueueSyncImportDialog");
            } else {
                CoreApplication.getApplication().startServices(mmMode.ordinal());
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            }
            showSyncInfo();
        });

        QueueImportDialogCallBackViewModel importDialogCallBackViewModel = ViewModelProviders.of(getActivity()).get(QueueImportDialogCallBackViewModel.class);
        // After an import, refresh the dashboard and rebuild the report so it reflects the
        // imported data.
        importDialogCallBackViewModel.onImportDoneAction(this, unused -> {
            showSyncInfo();
            showReportWebView();
        });

        QueueSyncModeChooserDialog.SyncModeDialogActionCallback syncModeDialogActionCallback = ViewModelProviders.of(getActivity()).get(QueueSyncModeChooserDialog.SyncModeDialogActionCallback.class);
        // Import-only choice from the chooser: stop services, open the import dialog, then dismiss
        // the chooser by the tag doSync used.
        syncModeDialogActionCallback.onImportAction(this, unused -> {
            CoreApplication.getApplication().stopServices(mmMode.ordinal());
            QueueSyncImportDialog.getInstance(dbName).show(getFragmentManager(), "importing.QueueSyncImportDialog");
            QueueSyncModeChooserDialog dialog = (QueueSyncModeChooserDialog) getFragmentManager().findFragmentByTag("QueueSyncModeChooserDialog.tag");
            dialog.dismiss();
        });

        // Sync-and-import choice: export first; the export-done callback above then opens the
        // import dialog when done tasks exist.
        syncModeDialogActionCallback.onSyncAndImportAction(this, unused -> {
            CoreApplication.getApplication().stopServices(mmMode.ordinal());
            QueueSyncExportDialog dialog = QueueSyncExportDialog.getInstance(dbName, false, false, SyncSettingsUtils.getSyncFlags(dbName, mmMode));
            dialog.show(getFragmentManager(), "QueueSyncExportDialog");
            QueueSyncModeChooserDialog syncModeChooserDialog = (QueueSyncModeChooserDialog) getFragmentManager().findFragmentByTag("QueueSyncModeChooserDialog.tag");
            syncModeChooserDialog.dismiss();
        });
    }

    /**
     * Locks orientation for the whole flow. With mDoneTask 3 the mode chooser opens; with 0 the
     * services are stopped and the export dialog opens directly.
     */
    protected void doSync() {
        final String dbName = MainDbProvider.getActiveDbName();
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        if (DbQueueSync.getSyncData(requireActivity(), dbName).mDoneTask > 0) {
            final QueueSyncModeChooserDialog queueSyncModeChooserDialog = QueueSyncModeChooserDialog.getInstance();
            queueSyncModeChooserDialog.show(getFragmentManager(), "QueueSyncModeChooserDialog.tag");
        } else {
            final MobileModuleMode mmMode = Preferences.getObj().getMMMode();
            CoreApplication.getApplication().stopServices(mmMode.ordinal());
            QueueSyncExportDialog dialog = QueueSyncExportDialog.getInstance(dbName, false, false, SyncSettingsUtils.getSyncFlags(dbName, mmMode));
            dialog.show(getFragmentManager(), "QueueSyncExportDialog");
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // Items appear unless the mode is SalesWorks and the disable flag is set. For example,
        // SalesWorks mode with the flag true shows no items, and any other mode shows them
        // whatever the flag.
        if ((Preferences.getObj().getMMMode() != MobileModuleMode.SalesWorks)
                || (!UserPrefs.getObj().DISABLE_SENDING_AND_PRINTING_REPORTS.get())) {
            menu.add(0, ACTION_BAR_SYNC, 0, R.string.label_sync_btn_sync)
                    .setIcon(R.drawable._ic_sync_done_white)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, ACTION_BAR_SYNC_SETTINGS, 0, R.string.label_settings_sync)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(0, ACTION_BAR_SETTINGS, 0, R.string.label_main_menu_settings)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            // Upload orders is offered only in mars mode and when the user profile details list
            // contains the UPLOAD_ORDERS detail name.
            if (Preferences.getObj().B_MARS_MODE.get() && DbUserProfilesScreenDetails.getProfilesDetailsList().contains(EMainBoard.UPLOAD_ORDERS.getDetailName())){
                menu.add(0, ACTION_BAR_UNLOAD_ORDERS, 0, R.string.label_main_menu_upload_orders)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            menu.add(0, ACTION_BAR_ABOUT, 0, R.string.label_about_title)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    /**
     * Wraps doOnMenuItemClick in a SpamProtectedAction built with 2000 ms; onMenuItemClick routes
     * every item through it.
     */
    private final Action1<MenuItem> onMenuItemClickAction = new SpamProtectedAction<>(2000L, (Action1<MenuItem>) this::doOnMenuItemClick).getAction();

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        onMenuItemClickAction.run(item);
        // The base handler still runs, and its result is returned whatever the wrapper did.
        return super.onMenuItemClick(item);
    }

    private void doOnMenuItemClick(MenuItem item) {
        // Ids not listed here do nothing.
        switch (item.getItemId()) {
            case ACTION_BAR_SYNC_SETTINGS:
                // The same request code is also used by doShowSyncTaskList.
                startActivityForResult(SyncActivity.getSyncActivityIntent(getActivity()), MainBoardActivity.REQUEST_SYNC_CODE);
                break;
            case ACTION_BAR_ABOUT:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case ACTION_BAR_SETTINGS:
                startActivity(new Intent(getActivity(), SettingsBoardActivity.class));
                break;
            case ACTION_BAR_UNLOAD_ORDERS:
                startActivity(new Intent(getActivity(), UnloadXmlActivity.class));
                break;
            case ACTION_BAR_SYNC:
                doSync();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is emptied before the base class tears the view down.
        closeWebView();
        super.onDestroyView();
    }

    public void closeWebView() {
        // Loads an empty page and clears the RAM cache only, since false excludes disk files.
        mWebView.loadData("", "text/html", "utf-8");
        mWebView.clearCache(false);
        mReportCallback = null;
    }

    private String initReportResource(int mReportId, ContentValues mEnvValues) {
        mEnvValues.put(REPORT_ID_VARIABLE, mReportId);
        mEnvValues.put(LOCAL_VARIABLE, Locale.getDefault().getLanguage());
        ReportAssistant reportAssistant = new ReportAssistant(1);
        if (!reportAssistant.prepareReport(mReportId, mEnvValues)) {
            return "";
        }
        return reportAssistant.getReportLocation();
    }

    private void showReportWebView() {
        // Called at view creation, on each start after a stop, and after an import; settings and
        // bridges are reapplied every time.
        final String localFileName = initReportResource(mReportId, mEnvValues);
        WebSettings ws = mWebView.getSettings();
        ws.setBuiltInZoomControls(true);
        ws.setJavaScriptEnabled(true);
        mWebView.clearCache(false);
        ws.setAllowFileAccess(true);
        mWebView.requestFocus(View.FOCUS_DOWN);

        ws.setDisplayZoomControls(false);
        mWebView.setInitialScale(1);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        // The user agent becomes just the language code, such as "en", so page scripts reading
        // navigator.userAgent get the language.
        ws.setUserAgentString(Locale.getDefault().getLanguage());
        ReportWebViewClient httpClient = new ReportWebViewClient(getActivity(), mEnvValues);
        mWebView.setWebViewClient(httpClient);
        mWebView.setWebChromeClient(new WebChromeClient());
        // Each name is the global object that report JavaScript calls; getHtmlCode relies on
        // window.HTMLOUT.
        mWebView.addJavascriptInterface(new JSIHtml(), "HTMLOUT");
        mWebView.addJavascriptInterface(new JSIDbConnection(), "ConnectionProxy");
        mWebView.addJavascriptInterface(new JSIDateTimePicker(getActivity(), mWebView), "DateTimePicker");
        mWebView.addJavascriptInterface(new JSIMaterialDateTimePicker(getActivity(), mWebView), "MaterialDateTimePicker");
        mWebView.addJavascriptInterface(new JSReportDataProvider(getContext()), "DataProvider");
        mWebView.addJavascriptInterface(new JSXlsSupportHelper(getActivity()), "XlsApi");
        mWebView.addJavascriptInterface(new BackHelper(), "BackHelper");
        // Lets ReportContentHelper navigate this WebView to a URL it supplies.
        mReportCallback = url -> mWebView.loadUrl(url);
        mWebView.addJavascriptInterface(new ReportContentHelper(mReportCallback), "ReportContentHelper");
        if (mDocumentBuilder == null) {
            mDocumentBuilder = new JSIDocumentBuilder(getActivity());
        }
        mWebView.addJavascriptInterface(mDocumentBuilder, "DocumentBuilder");
        mWebView.addJavascriptInterface(new PsCalcHelper(), "PsCalcHelper");
        // Hardware acceleration
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Remote WebView debugging is on only when the app's FLAG_DEBUGGABLE bit is set.
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // set view
        mWebView.setVisibility(View.VISIBLE);
        // Posting the load queues it behind the current UI work, so it runs after the settings and
        // bridges above are in place.
        mWebView.post(() -> mWebView.loadUrl("file://" + localFileName));
    }

    private void getHtmlCode() {
        // Starts the send flow: the script passes the body's innerHTML and the first style
        // element's outerHTML, or '' when there is none, to JSIHtml.processHTML.
        mWebView.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementsByTagName('body')[0].innerHTML, document.getElementsByTagName('style').length != 0 ? document.getElementsByTagName('style')[0].outerHTML : '');");
    }

    @Override
    public void setSyncDashBoard(String text, int percent, String ButtonText) {
        // An empty button text hides the button. A negative percent hides both the percentage and
        // the bar: -1 hides them, while 40 shows "40%" and a bar at 40.
        mInfoText.setText(text);
        mInfoButton.setVisibility(TextUtils.isEmpty(ButtonText) ? View.GONE : View.VISIBLE);
        mInfoButton.setText(ButtonText);
        mInfoPercentage.setVisibility(percent >=0 ? View.VISIBLE : View.GONE);
        mInfoPercentage.setText(percent + "%");
        mInfoProgress.setVisibility(percent < 0 ? View.GONE : View.VISIBLE);
        mInfoProgress.setProgress(percent);
    }

    @Override
    public void setSyncDashVisible(boolean visible) {
        frgSyncInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void doExport() {
        // Export from the dashboard reuses the toolbar sync flow.
        doSync();
    }

    @Override
    public void doImport() {
        ((MainBoardActivity) requireActivity()).checkNRunImport(false, false);
    }

    @Override
    public void doShowSyncTaskList() {
        // Uses the same request code as the sync settings item, but with the two extra flags false
        // and true.
        startActivityForResult(SyncActivity.getSyncActivityIntent(getActivity(), false, true), MainBoardActivity.REQUEST_SYNC_CODE);
    }

    /**
     * JavascriptInterface methods are called on a WebView background thread, which is why the
     * toasts below are posted to mWebView.
     */
    class JSIHtml {
        @JavascriptInterface
        public void processHTML(String s, String css) {
            // The saved document is a head with a UTF-8 meta tag and the captured style, followed
            // by the body markup. A null path from a failed save skips sharing.
            StringBuffer html = new StringBuffer();
            html
                    .append(("<head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'> " + css + " </head>"))
                    .append(s);
            sendHtmlEmail(copyHtmlToSdcard(html.toString()));
        }

        private String copyHtmlToSdcard(String report) {
            // The file name is the report name with / : * ? " < > | replaced by underscores, cut
            // to 250 characters, plus ".html"; "Sales: Q1/Q2" becomes "Sales_ Q1_Q2.html".
            String location = StorageHelper.getParentFile(getContext()).getAbsolutePath();
            String fileNameWithoutHtmlExt = mReportName.replaceAll("[/:*?\"<>|]", "_");
            if (fileNameWithoutHtmlExt.length() > 250) {
                fileNameWithoutHtmlExt = fileNameWithoutHtmlExt.substring(0, 250);
            }
            String fileName = fileNameWithoutHtmlExt.concat(".html");
            File file = new File(location, fileName);
            StatFs statFs = new StatFs(location);
            // Free bytes are available blocks times block size, compared with the file name's
            // length; at or below it, a toast is shown and null returned.
            long freeSpace = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
            if (freeSpace <= fileName.length()) {
                mWebView.post(() -> Toast.makeText(mWebView.getContext(), R.string.label_toast_unload_sd_error_space, Toast.LENGTH_SHORT).show());
                return null;
            }
            try (FileOutputStream stream = new FileOutputStream(file)) {
                if (!file.exists()) {
                    file.createNewFile();
                }
                // getBytes uses the platform default charset, which on Android is UTF-8 and
                // matches the meta tag.
                stream.write(report.getBytes());
            } catch (FileNotFoundException e) {
                mWebView.post(() -> Toast.makeText(mWebView.getContext(), R.string.label_report_msg_copyto_error, Toast.LENGTH_SHORT).show());
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                mWebView.post(() -> Toast.makeText(mWebView.getContext(), R.string.label_report_msg_copyto_error, Toast.LENGTH_SHORT).show());
                e.printStackTrace();
                return null;
            }
            return file.getAbsolutePath();
        }
    }

    /**
     * Try to send Html(string) as a file
     *
     * @param pathFile must be already saved html(use {@link MainReportViewFragment.JSIHtml#copyHtmlToSdcard(String)} );
     */
    private void sendHtmlEmail(String pathFile) {
        // Shares the file through a content URI from FileProviderUtils with read permission
        // granted, an empty recipient list and the report name as subject.
        if (pathFile != null) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/html");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putExtra(Intent.EXTRA_STREAM, FileProviderUtils.getFileProviderUri(getContext(), pathFile));
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{});
            i.putExtra(Intent.EXTRA_SUBJECT, mReportName);
            startActivity(Intent.createChooser(i, getActivity().getString(R.string.label_db_manager_btn_sendto)));
        }
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        // SyncInfoView needs a lifecycle owner and a ViewModel store owner; this fragment serves
        // as both.
        return this;
    }

    @Override
    public ViewModelStoreOwner getViewModelStoreOwner() {
        return this;
    }

    /**
     * Lets report JavaScript hide or restore the toolbar back arrow; the calls come off the UI
     * thread, so each change is run on it. A null icon hides the arrow.
     */
    class BackHelper {
        @JavascriptInterface
        public void hideBackIcon() {
            getActivity().runOnUiThread(() ->
                    mFragmentToolbar.setNavigationIcon(null)
            );
        }

        @JavascriptInterface
        public void showBackIcon() {
            getActivity().runOnUiThread(() ->
                    mFragmentToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.c__ic_ab_home_as_up))
            );
        }
    }
}
