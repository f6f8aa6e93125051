/*
 * Shows the stored comment for one outlet, group and type as HTML in a WebView, or an empty-state
 * layout when there is no comment. The three identifiers are set through getInstance and init,
 * saved in onSaveInstanceState and restored in onCreate, so they survive re-creation. onCreate
 * also decides from orientation and the launching intent whether this fragment gets its own
 * back-navigation toolbar. onCreateView finds the views before calling initData, which needs both
 * of them. initData reads the first matching database row, writes the comment with a header and
 * style to a file in the app's files directory, and loads that file by file URL.
 */
package com.solroren.sw.general.alt_classification;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.general.alt_classification.db.DbAltClassification;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class AltClassificationDetailsFragment extends ToolbarFragment {
    private WebView mWebView;
    LinearLayout mLayoutEmpty;
    private long mOutletId;
    private int mGroupId;
    private int mTypeId;
    /**
     * Starts empty so the empty-state check in initData still works when the query returns no row.
     */
    private String mComment = "";
    /**
     * True in landscape; the toolbar is then hidden and its menu is not cleared.
     */
    private boolean mIsNotShowDetailsToolbar;
    private boolean mIsStartedFromAltClassificationAct;
    private static String LIGHT_CSS_STYLE = "<style type=\"text/css\"> html{ background-color:#ffffff; color:black } </style>";
    private static String ENCODING = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
    private static final String ALT_CLASSIFICATION_DATA_FILE_SOURSE = "file://";
    private static final String ALT_CLASSIFICATION_HTML_DATA_FILE = "/data.html";

    /**
     * Values go into fields rather than fragment arguments, so onSaveInstanceState is what carries
     * them across re-creation.
     */
    public static AltClassificationDetailsFragment getInstance(long outletId, int groupId, int typeId) {
        AltClassificationDetailsFragment fragment = new AltClassificationDetailsFragment();
        fragment.init(outletId, groupId, typeId);
        return fragment;
    }

    public void init(long outletId, int groupId, int typeId) {
        mOutletId = outletId;
        mGroupId = groupId;
        mTypeId = typeId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            init(savedInstanceState.getLong("outletId"), savedInstanceState.getInt("groupId"), savedInstanceState.getInt("typeId"));
        }

        mIsNotShowDetailsToolbar = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Intent intent = getActivity().getIntent();
        if (intent.getExtras() != null) {
            // The extra defaults to true, so this flag becomes true only when the extra is present
            // and explicitly false; with no extras at all it stays false.
            mIsStartedFromAltClassificationAct = !getActivity().getIntent().getBooleanExtra("BVisitActivity.FRAGMENT_STARTED_FROM_VISIT", true);
        }

        // Portrait, opened from a visit: the fragment gets a back-arrow toolbar without drawer or
        // common menu.
        if (!mIsNotShowDetailsToolbar && !mIsStartedFromAltClassificationAct) {
            mShowNavigationBack = true;
            mUseNavigationDrawer = false;
            mShowCommonMenuToolbar = false;
            mToolbarUseMode = 1;
        }
        Logger.log(Event.AltClassificationDetails, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.AltClassificationDetails, Activity.Open);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("outletId", mOutletId);
        outState.putInt("groupId", mGroupId);
        outState.putInt("typeId", mTypeId);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // hide toolbar in landscape orientation
        // hide toolbar when activity was started from alt classification activity
        if (mIsNotShowDetailsToolbar || mIsStartedFromAltClassificationAct) {
            mFragmentToolbar.setVisibility(View.GONE);
            hideInetAvailabilityView();
        }

        final View rootView = inflater.inflate(R.layout.item_alt_classification_comment, null);

        mLayoutEmpty = rootView.findViewById(R.id.item_alt_classification_comment_empty);
        mWebView = rootView.findViewById(R.id.item_alt_classification_comment);

        // Must run after both views are found, because initData writes to the WebView and toggles
        // the empty layout.
        initData();

        container.addView(rootView);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // clear menu in portrait orientation
        if (!mIsNotShowDetailsToolbar) {
            mFragmentToolbar.getMenu().clear();
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_alt_classification_title;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void initData() {

        // The cursor is closed by try-with-resources even if reading or writing fails.
        try (Cursor cursor = DbAltClassification.getAltClasiificationComment(mOutletId, mGroupId, mTypeId)) {

            // Only the first row is used; with no row, mComment stays "" and the empty layout is
            // shown below.
            if (cursor.moveToFirst()) {

                mComment = cursor.getString(cursor.getColumnIndex("Comments"));
                // For a comment "Hello" the file holds the XML declaration, then the
                // white-background style block, then "Hello".
                String data = ENCODING + LIGHT_CSS_STYLE + mComment;

                // The same file path is overwritten on every call, so only the latest comment is
                // on disk.
                try (FileWriter fileWriter = new FileWriter(getFileLocation())) {
                    try (BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                        bufferedWriter.write(data);
                    }

                    mWebView.getSettings().setAllowFileAccess(true);
                    mWebView.loadUrl(ALT_CLASSIFICATION_DATA_FILE_SOURSE + getFileLocation());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Whitespace-only comments also count as empty and show the empty layout.
        mLayoutEmpty.setVisibility(TextUtils.isEmpty(mComment.trim()) ? View.VISIBLE : View.GONE);
    }

    @NonNull
    private String getFileLocation(){
        return getActivity().getFilesDir().getAbsolutePath() + ALT_CLASSIFICATION_HTML_DATA_FILE;
    }

}
