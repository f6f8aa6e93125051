/*
 * Renders a prepared report in a WebView and lets the user print it or share it as HTML or PDF.
 * onCreateView reads the report id, nesting level, environment values and name from the host
 * activity's intent, falls back to tblHReports for the name, then showReportWebView has
 * ReportAssistant prepare the report file and loads it by file URL. The page calls back into Java
 * through named JavaScript bridges; for HTML sharing, getHtmlCode makes the page hand its body and
 * first style block to HTMLOUT, which writes a file and passes it to sendReportEmail. PDF export
 * renders the same WebView through PdfPrint into the same folder, and both exports name the file
 * after the report.
 */
package com.solroren.sw.module.reports;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.print.PdfPrint;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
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
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.compat.report.JSIDbConnection;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.StorageHelper;
import com.solroren.sw.module.global.visit.mars_mode.ps_calc_data.PsCalcHelper;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ReportViewFragment extends ToolbarFragment {
    private int mReportId = 1;
    /**
     * Comes from the intent and must be present, since initReportResource writes ReportId and
     * Local into it directly; the same object is handed to ReportWebViewClient, so nested reports
     * receive these values too.
     */
    private ContentValues mEnvValues;
    private String mReportName;
    private WebView mWebView;

    private MenuItem mSendToEmailMenuItem;
    private MenuItem mSendToPrinterMenuItem;
    private MenuItem mPDFSendToMenuItem;

    /**
     * Passed to ReportAssistant; ReportWebViewClient reads this level from the activity intent and
     * adds one for each nested report it opens.
     */
    private int mNestingLevel;

    private JSIDocumentBuilder mDocumentBuilder;
    private ReportContentHelper.ReportCallback mReportCallback;

    /**
     * These ids are used both when the items are added and in the onMenuItemClick switch, so they
     * must stay distinct.
     */
    private static final int HTML_SEND_IDX = 0;
    private static final int HTML_PRINT_IDX = 1;
    private static final int HTML_PDF_SHARE_IDX = 2;

    public static final String LOCAL_VARIABLE = "Local";

    public static final String URL_MATTONI = "mattoni";
    public static final String REPORT_ID_VARIABLE = "ReportId";

    /**
     * Used by ReportWebViewClient to check that a task link points at an existing task template.
     */
    public static final String sGET_TASK_ID = "SELECT TaskTemplateId FROM tblOutletTaskTemplates";
    /**
     * ReportWebViewClient matches links on these prefixes and takes the text after the first '?'
     * as the task or report id.
     */
    public static final String URL_PREFIX_OUTLET_TASK = "ssbs://outlets_task";
    public static final String URL_PREFIX_REPORT = "ssbs://report";

    public ReportViewFragment() {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.act_report_view, container, false);

        // Defaults when an extra is missing: id and nesting level become 1, environment values and
        // name become null.
        mReportId = getActivity().getIntent().getIntExtra(ReportViewActivity.REPORT_ID, 1);
        mNestingLevel = getActivity().getIntent().getIntExtra(ReportViewActivity.REPORT_NESTING_LEVEL, 1);
        mEnvValues = getActivity().getIntent().getParcelableExtra(ReportViewActivity.REPORT_ENVIRONMENT_VALUES);
        mReportName = getActivity().getIntent().getStringExtra(ReportViewActivity.REPORT_NAME);

        if (TextUtils.isEmpty(mReportName)) {
            // Locale.UK makes %d print plain ASCII digits whatever the device locale, so the SQL
            // text stays valid; if no row matches, the name stays empty and the toolbar title is
            // blank.
            try (Cursor cursor = MainDbProvider.query(String.format(Locale.UK,"SELECT Name FROM tblHReports WHERE HReport_Id = %d", mReportId))) {
                if (cursor != null && cursor.moveToFirst()) {
                    mReportName = cursor.getString(0);
                }
            }
        }

        mFragmentToolbar.setTitle(mReportName);
        // The name is shown as the toolbar title instead, so the in-layout label is hidden.
        v.findViewById(R.id.act_report_name).setVisibility(View.GONE);

        mWebView = v.findViewById(R.id.act_report_web_view);
        showReportWebView();

        // The layout was inflated with attachToRoot false, so it has to be added to the container
        // here.
        container.addView(v);
        Logger.log(Event.MainboardReport, Activity.Open);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // In SalesWorks mode with the user preference set, no items are added and the three menu
        // item fields stay null; every other case gets the PDF, print and send items in that
        // order.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks &&
                UserPrefs.getObj().DISABLE_SENDING_AND_PRINTING_REPORTS.get())
            return;

        mPDFSendToMenuItem = menu.add(0, HTML_PDF_SHARE_IDX, 0, com.solroren.sw.module.synchronization.R.string.label_db_manager_btn_pdf_sendto)
                .setIcon(com.solroren.sw.corelib.R.drawable._ic_ab_pdf_send);
        MenuItemCompat.setShowAsAction(mPDFSendToMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);

        mSendToPrinterMenuItem = menu.add(0, HTML_PRINT_IDX, 0, com.solroren.sw.module.synchronization.R.string.label_db_manager_btn_print)
                .setIcon(com.solroren.sw.corelib.R.drawable._ic_documents_print_white);
        MenuItemCompat.setShowAsAction(mSendToPrinterMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);

        mSendToEmailMenuItem = menu.add(0, HTML_SEND_IDX, 0, com.solroren.sw.module.synchronization.R.string.label_db_manager_btn_sendto)
                .setIcon(com.solroren.sw.module.global.R.drawable._ic_ab_send_report);
        MenuItemCompat.setShowAsAction(mSendToEmailMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case HTML_SEND_IDX:
                // Sending is asynchronous: this only asks the page to call HTMLOUT.processHTML,
                // which later writes the file and opens the share chooser.
                getHtmlCode();
                Logger.log(Event.MainboardReport, Activity.Send);
                return true;
            case HTML_PRINT_IDX:
                printWebView(mWebView);
                return true;
            case HTML_PDF_SHARE_IDX:
                PDFSend(mWebView);
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    public void closeWebView() {
        // Empty data blanks the page; clearCache(false) clears only the in-memory cache, leaving
        // disk files in place.
        mWebView.loadData("", "text/html", "utf-8");
        mWebView.clearCache(false);
        mReportCallback = null;
    }

    private String initReportResource(int id, ContentValues envValues, int nestingLevel) {
        envValues.put(REPORT_ID_VARIABLE, id);
        envValues.put(LOCAL_VARIABLE, Locale.getDefault().getLanguage());

        ReportAssistant assistant = new ReportAssistant(nestingLevel);
        if (assistant.prepareReport(id, envValues))
            return assistant.getReportLocation();

        // report could not be displayed -> fallback
        return "";
    }

    @SuppressLint("JavascriptInterface")
    private void showReportWebView() {
        String strReportLocation = initReportResource(mReportId, mEnvValues, mNestingLevel);
        WebSettings webViewSettings = mWebView.getSettings();

        // Built-in zoom keeps pinch zooming available while setDisplayZoomControls(false) hides
        // the on-screen buttons.
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setJavaScriptEnabled(true);
        mWebView.clearCache(false);
        webViewSettings.setAllowFileAccess(true);
        mWebView.requestFocus(View.FOCUS_DOWN);

        webViewSettings.setDisplayZoomControls(false);

        // fit page to screen width
        mWebView.setInitialScale(1);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setLoadWithOverviewMode(true);
        // The user agent is replaced by the language code, so page scripts reading
        // navigator.userAgent get that code.
        webViewSettings.setUserAgentString(Locale.getDefault().getLanguage());

        ReportWebViewClient webViewClient = new ReportWebViewClient(getActivity(), mEnvValues);
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(new WebChromeClient());

        // Each name becomes a global object in the page, for example window.HTMLOUT; only methods
        // annotated with @JavascriptInterface can be called, and those calls arrive on a
        // background thread rather than the UI thread.
        mWebView.addJavascriptInterface(new JSIHtml(), "HTMLOUT");
        mWebView.addJavascriptInterface(new JSIDbConnection(), "ConnectionProxy");
        mWebView.addJavascriptInterface(new JSIDateTimePicker(getActivity(), mWebView), "DateTimePicker");
        mWebView.addJavascriptInterface(new JSIMaterialDateTimePicker(getActivity(), mWebView), "MaterialDateTimePicker");
        mWebView.addJavascriptInterface(new JSReportDataProvider(getContext()), "DataProvider");
        mWebView.addJavascriptInterface(new JSXlsSupportHelper((getActivity())), "XlsApi");
        mWebView.addJavascriptInterface(new BackHelper(), "BackHelper");

        // Lets ReportContentHelper load any URL it passes into this same WebView.
        mReportCallback = url -> mWebView.loadUrl(url);

        mWebView.addJavascriptInterface(new ReportContentHelper(mReportCallback), "ReportContentHelper");

        // Kept in a field so one builder is reused for this fragment instance if the page is set
        // up again.
        if(mDocumentBuilder == null)
            mDocumentBuilder = new JSIDocumentBuilder(getActivity());
        mWebView.addJavascriptInterface(mDocumentBuilder, "DocumentBuilder");
        mWebView.addJavascriptInterface(new PsCalcHelper(), "PsCalcHelper");


        mWebView.addJavascriptInterface(new OpenerInBrowser(), "OpenHelper");
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webViewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // This static setting applies to every WebView in the process; remote debugging is on only
        // when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.post(() -> mWebView.loadUrl("file://" + strReportLocation));
    }

    private void getHtmlCode() {
        // The script sends the first body's innerHTML and the first style element's outerHTML, or
        // '' when the page has no style element, to HTMLOUT.processHTML.
        mWebView.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementsByTagName('body')[0].innerHTML, document.getElementsByTagName('style').length != 0 ? document.getElementsByTagName('style')[0].outerHTML : '');");
    }

    /**
     * A null name, as returned when the HTML file could not be written, means no intent is sent.
     * The file goes out as a FileProvider URI with read permission granted, with an empty
     * recipient list and the report name as subject.
     */
    private void sendReportEmail(String reportName, String mimetype) {
        if (reportName != null) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType(mimetype);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, FileProviderUtils.getFileProviderUri(getContext(), reportName));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
            intent.putExtra(Intent.EXTRA_SUBJECT, mReportName);
            startActivity(Intent.createChooser(intent, getActivity().getString(com.solroren.sw.module.synchronization.R.string.label_db_manager_btn_sendto)));
        }
    }

    /**
     * Prints the page as currently rendered, with default attributes and the report name as the
     * job name.
     */
    private void printWebView(WebView webView) {
        PrintManager printManager = (PrintManager) getContext().
                getSystemService(Context.PRINT_SERVICE);

        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

        printManager.print(mReportName, printAdapter, new PrintAttributes.Builder().build());
    }

    private void PDFSend(WebView webView) {
        String filepath = StorageHelper.getParentFile(getContext()).getAbsolutePath();

        // Characters not allowed in file names become '_' and the name is cut to 250 characters;
        // for example "Sales 1/2: Q3" becomes "Sales 1_2_ Q3.pdf".
        String fileName = mReportName.replaceAll("[/:*?\"<>|]", "_");
        int maxLenghFileName = 250;
        if (fileName.length() > maxLenghFileName) {
            fileName = fileName.substring(0, maxLenghFileName);
        }

        filepath += "/" + fileName.concat(".pdf");
        File file = new File(filepath);
        // Any earlier export with the same name is removed before PdfPrint writes the new file.
        if (file.exists())
            file.delete();
        // A4 at 600 dpi with no margins.
        PrintAttributes printAttrs = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        PdfPrint pdfPrint = new PdfPrint(printAttrs);

        try {
            pdfPrint.print(printAdapter, filepath, new PdfPrint.CallbackPrint() {
                @Override
                public void success(String path) {
                    // The callback may arrive after the user has left, so sharing is skipped when
                    // the fragment is detached, the activity is finishing, or the fragment manager
                    // is destroyed or has saved its state.
                    if (getActivity() != null) {
                        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                        if (supportFragmentManager != null
                                && !getActivity().isFinishing()
                                && !supportFragmentManager.isDestroyed()
                                && !supportFragmentManager.isStateSaved())
                            sendReportEmail(path, "application/pdf");
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        } catch (IllegalStateException e) {
            // An IllegalStateException from starting the print job is only logged, and nothing is
            // shared.
            e.printStackTrace();
        }
    }

    /**
     * Bridge exposed to the page as HTMLOUT. Its calls run on the WebView bridge thread, which is
     * why user messages are posted to mWebView.
     */
    class JSIHtml {
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void processHTML(String html, String stylePart) {
            StringBuffer sb = new StringBuffer();
            // Wraps the page body in a head holding a UTF-8 meta tag and the captured style, so
            // the saved file keeps its styling and encoding.
            sb.append("<head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'> ")
                    .append(stylePart)
                    .append(" </head>")
                    .append(html);

            // A null path from a failed write makes sendReportEmail do nothing.
            String htmlFileName = copyHtmlToSdcard(sb.toString());
            sendReportEmail(htmlFileName, "text/html");
        }

        private String copyHtmlToSdcard(String content) {
            final File parentFile = StorageHelper.getParentFile(getContext());
            final String filePath = parentFile.getAbsolutePath();
            // Uses the same name cleaning and 250-character limit as PDFSend, with an .html
            // extension.
            String fileName = mReportName.replaceAll("[/:*?\"<>|]", "_");
            final int maxLenghFileName = 250;
            if (fileName.length() > maxLenghFileName) {
                fileName = fileName.substring(0, maxLenghFileName);
            }
            fileName = fileName.concat(".html");
            File file = new File(filePath, fileName);

            StatFs stat = new StatFs(filePath);
            // Free bytes are block size times available blocks, for example 4096 × 10 = 40960;
            // when the check fails, a toast is posted and null returned.
            long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            if (bytesAvailable <= fileName.length()) {
                mWebView.post(() -> Toast.makeText(mWebView.getContext(), com.solroren.sw.module.global.R.string.label_toast_unload_sd_error_space, Toast.LENGTH_SHORT).show());
                return null;
            }

            try (FileOutputStream fos = new FileOutputStream(file)) {
                if (!file.exists())
                    file.createNewFile();

                // getBytes uses the platform default charset, which on Android is UTF-8, matching
                // the meta tag written above.
                byte[] data = content.getBytes();
                fos.write(data);

            } catch (IOException e) {
                mWebView.post(() -> Toast.makeText(mWebView.getContext(), R.string.label_report_msg_copyto_error, Toast.LENGTH_SHORT).show());
                e.printStackTrace();
                return null;
            }
            return file.getAbsolutePath();
        }
    }

    /**
     * Exposed to the page as BackHelper; toolbar changes are moved to the UI thread because bridge
     * calls arrive on another thread.
     */
    class BackHelper{
        @JavascriptInterface
        public void hideBackIcon(){
            getActivity().runOnUiThread(() -> {
                mFragmentToolbar.setNavigationIcon(null);
            });
        }

        @JavascriptInterface
        public void showBackIcon() {
            getActivity().runOnUiThread(() -> {
                mFragmentToolbar.setNavigationIcon(getResources().getDrawable(com.solroren.sw.corelib.R.drawable.c__ic_ab_home_as_up));
            });
        }
    }

    /**
     * Exposed as OpenHelper; an empty URL or a detached fragment is ignored, and anything else is
     * handed to the system through ACTION_VIEW.
     */
    class OpenerInBrowser{
        @JavascriptInterface
        public void openInBrowser(String url){
            if(getActivity()!=null && !TextUtils.isEmpty(url)){
                Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
            }
        }
    }
}
