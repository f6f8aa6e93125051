package com.solroren.sw.SWE.information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows one information item of InformationDetailActivity in a WebView. For MHT and HTML the
 * extra INFORMATION_IMAGE_URL is a file:// URL of the exported or unzipped page; for URL it is the
 * page text itself, whose refresh redirect the WebView follows.
 */
public class InformationDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle extras = requireActivity().getIntent().getExtras();
        String data = extras.getString(InformationDetailActivity.EXTRAS_INFORMATION_IMAGE_URL);
        int fileExpansion = extras.getInt(InformationDetailActivity.EXTRAS_FILE_EXPANSION, InformationListFragment.MHT);

        WebView webView = new WebView(requireContext());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAllowFileAccess(true);
        if (fileExpansion == InformationListFragment.URL)
            webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        else
            webView.loadUrl(data);
        return webView;
    }
}
