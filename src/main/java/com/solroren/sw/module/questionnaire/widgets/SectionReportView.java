/*
 * Shows a prepared HTML report in a WebView for a questionnaire step. setReportId stores the
 * report and step, init reads the report name from the database and creates fresh environment
 * values, and showReportWebView has ReportAssistant prepare the report with those values. It then
 * registers JavaScript bridges and loads the prepared file. The hosting Context must be both an
 * Activity and a ToolbarActivity, because both casts are made. WebView history is kept across
 * saves in the same Bundle as the parent's state.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.compat.report.JSIDbConnection;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.module.reports.JSIDateTimePicker;
import com.solroren.sw.module.reports.JSIDocumentBuilder;
import com.solroren.sw.module.reports.JSIMaterialDateTimePicker;
import com.solroren.sw.module.reports.JSReportDataProvider;
import com.solroren.sw.module.reports.R;
import com.solroren.sw.module.reports.ReportAssistant;
import com.solroren.sw.module.reports.ReportContentHelper;
import com.solroren.sw.module.reports.ReportWebViewClient;

import java.util.Locale;

public class SectionReportView extends RelativeLayout {

    /**
     * Keys under which the language, report id and step number are put into the environment values
     * handed to the report.
     */
    private static final String LOCAL_VARIABLE = "Local";

    private static final String REPORT_ID_VARIABLE = "ReportId";
    private static final String STEP_NUMBER_VARIABLE = "StepNumber";
    private static final String SQL_GET_REPORT_NAME = "SELECT Name FROM tblHReports WHERE HReport_Id = [report_id]";
    /**
     * Defaults to 1 until setReportId supplies an id.
     */
    private int mReportId = 1;

    private Context mContext;
    private String mReportName;
    private int mStepNumber;

    private ContentValues mEnvValues;
    private WebView mWebView;
    private TextView mNameTextView;
    private JSIDocumentBuilder mDocumentBuilder;

    public SectionReportView(Context context) {
        super(context);
        // Android saves view state only for views that have an id, so the host must assign one for
        // the WebView state below to be restored.
        setSaveEnabled(true);

        LayoutInflater.from(context).inflate(R.layout.act_report_view, this);
        mWebView = (WebView) findViewById(R.id.act_report_web_view);
        mNameTextView = (TextView) findViewById(R.id.act_report_name);

        mContext = context;
    }

    public void setReportId(int reportId, int stepNumber) {
        mReportId = reportId;
        mStepNumber = stepNumber;

        // init must run first: it creates mEnvValues, which showReportWebView fills and hands to
        // the web client.
        init();
        showReportWebView();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle state = new Bundle();

        // The parent's state is nested under a key, and the WebView writes its own entries into
        // the same Bundle.
        state.putParcelable("superState", superState);
        mWebView.saveState(state);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle savedState = (Bundle) state;
            Parcelable superState = savedState.getParcelable("superState");

            mWebView.restoreState(savedState);

            // Unwraps the Bundle so the parent receives only its own state.
            state = superState;
        }

        super.onRestoreInstanceState(state);
    }

    private void init() {
        mEnvValues = new ContentValues();

        // Builds the query by text substitution, e.g. id 7 gives "... WHERE HReport_Id = 7".
        String reportNameSql = SQL_GET_REPORT_NAME.replace("[report_id]", String.valueOf(mReportId));
        mReportName = MainDbProvider.queryForString(reportNameSql);

        mNameTextView.setText(mReportName);

    }

    private String initReportResource(int reportId, ContentValues envValues) {
        envValues.put(REPORT_ID_VARIABLE, reportId);
        envValues.put(LOCAL_VARIABLE, Locale.getDefault().getLanguage());
        envValues.put(STEP_NUMBER_VARIABLE, mStepNumber);
        String resUri = "";
        ReportAssistant reportAssistant = new ReportAssistant(1);
        if (reportAssistant.prepareReport(reportId, envValues))
            resUri = reportAssistant.getReportLocation();
        return resUri;
    }

    private void showReportWebView() {
        String resUri = initReportResource(mReportId, mEnvValues);

        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        // Passing false clears only the in-memory cache and keeps cached disk files.
        mWebView.clearCache(false);
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setWebViewClient(new ReportWebViewClient((Activity) getContext(), mEnvValues));

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        mWebView.addJavascriptInterface(new JSIDbConnection(), "ConnectionProxy");
        mWebView.addJavascriptInterface(new JSIDateTimePicker(mContext, mWebView), "DateTimePicker");
        mWebView.addJavascriptInterface(new JSIMaterialDateTimePicker(mContext, mWebView), "MaterialDateTimePicker");
        mWebView.addJavascriptInterface(new JSReportDataProvider(mContext), "DataProvider");
        // The helper gets a callback that passes each string it produces to loadUrl on this
        // WebView.
        ReportContentHelper reportContentHelper = new ReportContentHelper(js -> mWebView.loadUrl(js));
        mWebView.addJavascriptInterface(reportContentHelper, "ReportContentHelper");
        // Built once and reused, so calling setReportId again keeps the same document builder.
        if (mDocumentBuilder == null) {
            mDocumentBuilder = new JSIDocumentBuilder((ToolbarActivity) getContext());
        }
        mWebView.addJavascriptInterface(mDocumentBuilder, "DocumentBuilder");
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Remote debugging of web contents is turned on only when Commons.hasKitKat() holds and
        // the app is marked debuggable.
        if (Commons.hasKitKat() && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        mWebView.setVisibility(View.VISIBLE);
        // The prepared location is a file path, which is turned into a file URL here.
        mWebView.loadUrl("file://" + resUri);
    }
}
