/*
 * Shows the comment of one outlet classification, chosen by outlet, group and type ids, as HTML in
 * a WebView, or shows an empty-state layout when the comment is blank. The ids come from
 * getInstance or init and are saved to and restored from the instance state. initData queries the
 * comment, prefixes an XML declaration and a light style, writes the result to a file in the app's
 * files directory and loads that file by file URL. The activity calls init and then initData to
 * show another selection without recreating the fragment.
 */
package com.solroren.sw.SWE.visit.alt_classification.redesign;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.alt_classification.redesign.db.DbAltClassification;
import com.solroren.sw.core.toolbar.ToolbarFragment;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * Class representing a fragment that shows full information about selected alternative classification.
 */
public class AltClassificationDetailsFragment extends ToolbarFragment {

    LinearLayout mLayoutEmpty;
    private WebView mWebView;

    private int mGroupId;
    private int mTypeId;
    private long mOutletId;
    /**
     * Starts empty and keeps the last loaded comment, so when no row matches, the empty-state
     * check uses the previous value or the empty one.
     */
    private String mComment = "";

    private static String ENCODING = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
    private static String LIGHT_CSS_STYLE = "<style type=\"text/css\"> html{ background-color:#ffffff; color:black } </style>";
    private static final String ALT_CLASSIFICATION_DATA_FILE_SOURSE = "file://";
    private static final String ALT_CLASSIFICATION_HTML_DATA_FILE = "/data.html";

    public static AltClassificationDetailsFragment getInstance(long outletId, int groupId, int typeId) {
        AltClassificationDetailsFragment result = new AltClassificationDetailsFragment();
        result.init(outletId, groupId, typeId);
        return result;
    }

    public void init(long outletId, int groupId, int typeId) {
        mOutletId = outletId;
        mGroupId = groupId;
        mTypeId = typeId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment is not built through getInstance, so the ids are read back
        // from the keys written in onSaveInstanceState.
        if (savedInstanceState != null) {
            init(savedInstanceState.getLong("outletId"), savedInstanceState.getInt("groupId"), savedInstanceState.getInt("typeId"));
        }
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("outletId", mOutletId);
        outState.putInt("groupId", mGroupId);
        outState.putInt("typeId", mTypeId);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setVisibility(View.GONE);
        View view = inflater.inflate(R.layout.item_alt_classification_comment, null);
        mLayoutEmpty = (LinearLayout) view.findViewById(R.id.item_alt_classification_comment_empty);
        mWebView = (WebView) view.findViewById(R.id.item_alt_classification_comment);
        // mLayoutEmpty and mWebView must be assigned before initData, which uses both.
        initData();
        container.addView(view);
    }

    public void initData() {
        Cursor cursor = DbAltClassification.getAltClasiificationComment(mOutletId, mGroupId, mTypeId);
        if (cursor.moveToFirst()) {
            mComment = cursor.getString(cursor.getColumnIndex("Comments"));
            // The page is the XML declaration, then a style that sets a white background and black
            // text, then the stored comment markup.
            String mHtmlString = ENCODING + LIGHT_CSS_STYLE + mComment;

            try {
                // Each call overwrites the same data.html file so that the WebView loads the
                // latest comment, and loadUrl is reached only if the write succeeded.
                FileWriter fstream = new FileWriter(getFileLocation());
                BufferedWriter out = new BufferedWriter(fstream);
                out.write(mHtmlString);
                out.close();
                mWebView.loadUrl(ALT_CLASSIFICATION_DATA_FILE_SOURSE + getFileLocation());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        // A blank comment, including one made only of spaces, shows the empty layout; otherwise
        // that layout is hidden.
        mLayoutEmpty.setVisibility(TextUtils.isEmpty(mComment.trim()) ? View.VISIBLE : View.GONE);
    }


    private String getFileLocation() {
        // getActivity must not be null here, so the fragment has to be attached when initData
        // runs.
        return getActivity().getFilesDir().getAbsolutePath() + ALT_CLASSIFICATION_HTML_DATA_FILE;
    }

}
