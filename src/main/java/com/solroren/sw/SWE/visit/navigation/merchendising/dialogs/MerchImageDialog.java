/*
 * A full-screen dialog fragment that shows a merchandising standard either as an HTML file in a
 * WebView or as a drawable in a zoomable TouchImageView. newInstance stores the standard object in
 * the arguments. onCreate reads it back, onCreateView builds a white container holding one of the
 * two views, and onStart sizes the window and loads the content. In web mode the back key returns
 * from a page opened by a link to the base file, and otherwise closes the dialog.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.MerchStandartsImgDataProxy;
import com.solroren.sw.module.content.widget.TouchImageView;
import com.solroren.sw.logback.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class MerchImageDialog extends DialogFragment {
    /**
     * The first constant is the argument key for the standard object; the second is the scheme
     * prefix used to build the WebView base URL.
     */
    private final static String MERCH_STANDART_OBJ = "standart_obj";
    private final static String URL_FILE_PREFIX = "file://";

    private LinearLayout mContainer;
    private WebView mWebView;
    private TouchImageView mImageView;

    private MerchStandartsImgDataProxy.MerchStandartObject mStandardObject;

    /**
     * Set when the WebView follows a link, and cleared when the back key returns to the base file.
     */
    private boolean mIsInnerPage;

    public static MerchImageDialog newInstance(MerchStandartsImgDataProxy.MerchStandartObject standardObject) {
        final MerchImageDialog f = new MerchImageDialog();
        Bundle args = new Bundle();
        args.putSerializable(MERCH_STANDART_OBJ, standardObject);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate; requireArguments throws if the fragment
        // was not created through newInstance.
        mStandardObject = (MerchStandartsImgDataProxy.MerchStandartObject) requireArguments().getSerializable(MERCH_STANDART_OBJ);
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style._AlertDialogThemeRounded);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContainer = new LinearLayout(getActivity());
        mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainer.setBackgroundColor(Color.WHITE);

        if (mStandardObject.isMht()) {
            createWebView();
            // Only the back key's release is handled. On a linked page with history, it steps back
            // and consumes the event; otherwise it cancels the dialog. Every other event returns
            // false so it passes on.
            requireDialog().setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mIsInnerPage && mWebView.canGoBack()) {
                        mWebView.goBack();
                        // After goBack, the base file is loaded again, and this load replaces
                        // whatever page the history step shows.
                        loadBaseURL();
                        mIsInnerPage = false;
                        Log.i("on key ok", event.toString());
                        return true;
                    }
                    dialog.cancel();
                }
                Log.i("on key", event.toString());
                return false;
            });
        } else createImageView();

        return mContainer;
    }

    @Override
    public void onStart() {
        requireDialog().setCancelable(true);
        requireDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Content is loaded in onStart, so each time the dialog starts, the web page is read from
        // the file again and the image is set again.
        if (mStandardObject.isMht()) loadBaseURL();
        else mImageView.setImageDrawable(mStandardObject.getImage());
        super.onStart();
    }

    private void loadBaseURL() {
        // The file is read line by line and the lines are rejoined with "\n", so line endings
        // become plain newlines and the text ends with one. If reading fails, the stack trace is
        // printed and the WebView keeps its current content.
        try (BufferedReader br = new BufferedReader(new FileReader(mStandardObject.getMhtUrl()))) {
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();
            while (line != null) {
                sb.append(line);
                sb.append("\n");
                line = br.readLine();
            }
            String decodedFile = sb.toString();
            mWebView.loadDataWithBaseURL(URL_FILE_PREFIX + new File(mStandardObject.getMhtUrl()).getParent() + "/", decodedFile, "text/html", "utf-8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createImageView() {
        mImageView = new TouchImageView(getActivity());
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainer.addView(mImageView);
    }

    private void createWebView() {
        mWebView = new WebView(getActivity());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself; the flag only records
                // that a linked page is now showing.
                mIsInnerPage = true;
                return false;
            }
        });
        // A scale of 0 leaves the initial zoom to the WebView default.
        mWebView.setInitialScale(0);
        mWebView.setHorizontalFadingEdgeEnabled(false);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainer.addView(mWebView);
    }
}
