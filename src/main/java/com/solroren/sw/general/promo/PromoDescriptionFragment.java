/*
 * Renders a promo's HTML bytes, taken from the hosting activity's Intent, in a WebView. onCreate
 * reads the bytes and sets the action bar title from the name extra. onCreateView inflates the
 * layout and calls showReportWebView. That method has ReportAssistant turn the bytes into a report
 * location, configures the WebView, registers the JavaScript bridge objects and loads the location
 * as a file URL.
 */
package com.solroren.sw.general.promo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.report.JSIDbConnection;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.module.reports.JSIDateTimePicker;
import com.solroren.sw.module.reports.JSIDocumentBuilder;
import com.solroren.sw.module.reports.JSIMaterialDateTimePicker;
import com.solroren.sw.module.reports.JSReportDataProvider;
import com.solroren.sw.module.reports.ReportAssistant;
import com.solroren.sw.module.reports.ReportContentHelper;
import com.solroren.sw.module.reports.ReportWebViewClient;

public class PromoDescriptionFragment extends SWFragment {

    /**
     * Raw promo HTML from EXTRAS_PROMO_DESCRIPTION; null if the extra is absent.
     */
    private byte[] mHtmlData;
    private WebView mWebView;
    private JSIDocumentBuilder mDocumentBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        mHtmlData = intent.getByteArrayExtra(PromoDescriptionActivity.EXTRAS_PROMO_DESCRIPTION);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(intent.getStringExtra(PromoDescriptionActivity.EXTRAS_PROMO_NAME));
        super.onCreate(savedInstanceState);
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_promo_description_frg;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root gets no layout params from a
        // container.
        View view = inflater.inflate(R.layout.information_detail_view, null);
        mWebView = view.findViewById(R.id.information_detail_view_web);
        // Setup and loading happen during view creation, so each recreated view loads the page
        // again.
        showReportWebView();
        return view;
    }

    /**
     * Returns the location ReportAssistant prepared from mHtmlData under the name "Promo", or an
     * empty string when preparation returns false.
     */
    private String initReportResource(ContentValues params) {
        String result;
        ReportAssistant ra = new ReportAssistant(1);
        if (ra.prepareReportFromBlob(mHtmlData, "Promo", params))
            result = ra.getReportLocation();
        else
            result = "";
        return result;
    }

    private void showReportWebView() {
        ContentValues parameters = new ContentValues();
        String url = initReportResource(new ContentValues());
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        // Initial scale 1 with a wide viewport and overview mode starts the page zoomed out to its
        // full width, while pinch zoom stays on with the on-screen zoom buttons hidden.
        mWebView.setInitialScale(1);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // The page is a local file that calls the bridge objects registered below, so it depends
        // on script execution and file access being enabled.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);

        // Passing false clears only the in-memory cache and leaves the disk cache files in place.
        mWebView.clearCache(false);

        mWebView.requestFocus(View.FOCUS_DOWN);

        ReportWebViewClient webViewClient = new ReportWebViewClient((Activity) getContext(), parameters);

        mWebView.setWebViewClient(webViewClient);

        // Alerts are passed straight to the default WebChromeClient handling.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // Each object is exposed to page scripts as a global under the given string, so the page
        // must use exactly these names.
        mWebView.addJavascriptInterface(new JSIDbConnection(), "ConnectionProxy");
        mWebView.addJavascriptInterface(new JSIDateTimePicker(getContext(), mWebView), "DateTimePicker");
        mWebView.addJavascriptInterface(new JSIMaterialDateTimePicker(getContext(), mWebView), "MaterialDateTimePicker");
        mWebView.addJavascriptInterface(new JSReportDataProvider(getContext()), "DataProvider");
        // The callback lets ReportContentHelper load another page URL into this same WebView.
        ReportContentHelper contentHelper = new ReportContentHelper(pageUrl -> {
            mWebView.loadUrl(pageUrl);
        });
        mWebView.addJavascriptInterface(contentHelper, "ReportContentHelper");
        // Created once per fragment instance and reused if the view is rebuilt; the cast requires
        // the host context to be a ToolbarActivity.
        if (mDocumentBuilder == null)
            mDocumentBuilder = new JSIDocumentBuilder((ToolbarActivity) getContext());
        mWebView.addJavascriptInterface(mDocumentBuilder, "DocumentBuilder");
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Remote debugging of web content is enabled only when the app's FLAG_DEBUGGABLE bit is
        // set and Commons.hasKitKat() returns true.
        if (Commons.hasKitKat() && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true);

        mWebView.setVisibility(View.VISIBLE);
        mWebView.loadUrl("file://" + url);
    }
}
