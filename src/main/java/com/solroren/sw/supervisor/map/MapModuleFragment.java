/*
 * Hosts a WebView for a configurable web map page, whose URL comes from the MAP_MODULE_WEB_URL
 * preference. A progress bar follows page loads, and the page's geolocation requests are answered
 * without prompting the user. On recreation the saved WebView state is restored instead of loading
 * the URL again. Each start of the fragment logs an open of the web maps module.
 */
package com.solroren.sw.supervisor.map;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;

/**
 * The web maps module: shows the page at the MAP_MODULE_WEB_URL preference in a WebView, with a
 * progress bar while it loads.
 */
public class MapModuleFragment extends SWFragment {

    private static final String BUNDLE_WEB_VIEW = "BUNDLE_WEB_VIEW";
    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.svm_map_module, container, false);
        final ProgressBar progressBar = view.findViewById(R.id.svm_map_progressBar);
        mWebView = view.findViewById(R.id.svm_map_webView);
        // JavaScript, DOM storage and geolocation are all switched on for the map page's scripts.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        // The bar is shown on every page start and hidden on every finish, so navigations inside
        // the page show it again.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to the requesting origin. Passing retain false means the
                // grant is not remembered, so later requests come through here again.
                callback.invoke(origin, true, false);
            }
        });
        // A saved web state takes priority over the preference and restores the page and its
        // history. The preference URL is read only when there is no saved state, as on first
        // creation.
        Bundle webState = savedInstanceState != null ? savedInstanceState.getBundle(BUNDLE_WEB_VIEW) : null;
        if (webState != null) {
            mWebView.restoreState(webState);
        } else {
            mWebView.loadUrl(Preferences.getObj().MAP_MODULE_WEB_URL.get());
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.WebMapsModule, Activity.Open);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mWebView != null) {
            Bundle webState = new Bundle();
            mWebView.saveState(webState);
            outState.putBundle(BUNDLE_WEB_VIEW, webState);
        }
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_main_menu_maps_module;
    }
}
