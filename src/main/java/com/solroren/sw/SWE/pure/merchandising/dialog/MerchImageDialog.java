/*
 * A full-screen dialog fragment that shows a merchandising standard either as a zoomable image or,
 * when the object is marked as MHT, as an HTML page in a WebView. newInstance stores the object in
 * the arguments, onCreate reads it back, onCreateView builds a white container with one of the two
 * views, and onStart fills that view. For the web case the file is read into a string and loaded
 * with its own directory as the base URL. Following a link marks an inner page, and Back then
 * returns to the base page instead of closing the dialog.
 */
package com.solroren.sw.SWE.pure.merchandising.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.pure.merchandising.model.MerchStandartsImgDataProxy;
import com.solroren.sw.module.content.widget.TouchImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MerchImageDialog extends DialogFragment {

    private static final String URL_FILE_PREFIX = "file://";
    private static final String MERCH_STANDART_OBJ = "standart_obj";
    private LinearLayout mContainer;
    private TouchImageView mImageView;
    private WebView mWebView;

    private MerchStandartsImgDataProxy.MerchStandartObject mStandardObject;
    /**
     * Set when the WebView follows a link, and cleared when Back reloads the base page.
     */
    private boolean mIsInnerPage;

    /**
     * Passing the object through the arguments Bundle lets the fragment be recreated, so the
     * object must be Serializable.
     */
    public static MerchImageDialog newInstance(MerchStandartsImgDataProxy.MerchStandartObject standardObject) {
        MerchImageDialog fragment = new MerchImageDialog();
        Bundle args = new Bundle();
        args.putSerializable(MERCH_STANDART_OBJ, standardObject);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The public no-argument constructor lets the framework recreate the fragment, and newInstance
     * supplies the arguments.
     */
    public MerchImageDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments must not be null here, so instances have to come from newInstance.
        mStandardObject = (MerchStandartsImgDataProxy.MerchStandartObject) getArguments().getSerializable(MERCH_STANDART_OBJ);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = new LinearLayout(getActivity());
        mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainer.setBackgroundColor(Color.WHITE);
        if (mStandardObject.isMht()) {
            createWebView();
            // Back handling is needed only for the web page, because it alone can navigate to
            // inner pages.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    // Acts only on key release, so one press is handled once. On an inner page
                    // with history it steps back, reloads the base page from the file and clears
                    // the flag; otherwise it cancels the dialog.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mIsInnerPage && mWebView.canGoBack()) {
                            mWebView.goBack();
                            loadBaseURL();
                            mIsInnerPage = false;
                            Log.i("on key ok", event.toString());
                            return true;
                        }
                        arg0.cancel();
                    }
                    Log.i("on key", event.toString());
                    // Returning false after a cancel, or for any other key, leaves the event to
                    // the default handling.
                    return false;
                }
            });
        } else {
            createImageView();
        }
        return mContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content is added to the dialog, so
        // it is called before super.onActivityCreated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        getDialog().setCancelable(true);
        // The window is sized here, after the dialog exists, so that it fills the screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (mStandardObject.isMht()) {
            loadBaseURL();
        } else {
            mImageView.setImageDrawable(mStandardObject.getImage());
        }
        super.onStart();
    }

    private void loadBaseURL() {
        BufferedReader br = null;
        try {
            // Reads the whole file line by line and adds back the newline that readLine strips.
            br = new BufferedReader(new FileReader(mStandardObject.getMhtUrl()));
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();
            while (line != null) {
                sb.append(line);
                sb.append("\n");
                line = br.readLine();
            }
            String data = sb.toString();
            mWebView.loadDataWithBaseURL(URL_FILE_PREFIX + new File(mStandardObject.getMhtUrl()).getParent() + "/", data, "text/html", "utf-8", null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // If opening the file failed, br is still null and close throws, and the catch
                // below absorbs it.
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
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
                mIsInnerPage = true;
                // Returning false lets the WebView load the link itself, so this override only
                // records that an inner page is open.
                return false;
            }
        });
        // A scale of 0 leaves the initial zoom to the WebView's own default.
        mWebView.setInitialScale(0);
        mWebView.setHorizontalFadingEdgeEnabled(false);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainer.addView(mWebView);

    }
}
