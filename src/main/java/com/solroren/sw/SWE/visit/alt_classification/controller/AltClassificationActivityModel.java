/*
 * Visit screen model that lists an outlet's alternative classifications above a web view showing
 * the HTML comment of the selected row. Selecting a row writes that comment, prefixed with an XML
 * declaration and a style block, to a file in the app's files directory. The web view then loads
 * the file by URL, and onDestroy deletes it. Dragging the image handle between the panes trades
 * height between them. After the first layout, the list is shrunk to fit its rows and row 0 is
 * shown.
 */
package com.solroren.sw.SWE.visit.alt_classification.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.AbsMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IOnMenuClickListener;
import com.solroren.sw.SWE.actionbarV5.menu.MenuItem;
import com.solroren.sw.SWE.activity_model.activities.NewVisitPhotoActivity;
import com.solroren.sw.SWE.activity_model.activities.OutletTasksActivity;
import com.solroren.sw.SWE.activity_model.activities.VisitFlipperActivity;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.SWE.visit.alt_classification.model.AltClassificationDataProxy;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class AltClassificationActivityModel extends AbsVisitModel {

    /**
     * Stays -1 until initVisitModel takes it from the visit or onCreate reads it from the intent
     * extra.
     */
    private long mOutletId = -1;
    /**
     * Together with the files directory and the file name below, this prefix forms the URL passed
     * to loadUrl.
     */
    private static final String ALT_CLASSIFICATION_DATA_FILE_SOURSE = "file://";
    private static final String ALT_CLASSIFICATION_HTML_DATA_FILE = "/data.html";

    private ListView mListView;
    private WebView mWebView;
    private AltClassificationDataProxy mDataProxy;
    private LinearLayout mWebViewContainer;
    private ImageView mImageView;
    /**
     * Y of the last ACTION_DOWN on the handle; move and up events measure their offset from it,
     * and it is not updated during a drag.
     */
    private float mLastTouchY;
    /**
     * Height of one list row after scaling; it stays 0 unless calculateStartSize finds that the
     * rows fit, in which case the list minimum is 0 until then.
     */
    private float mOneRowHeight = 0;
    /**
     * Minimum number of rows the list keeps when the handle is dragged.
     */
    protected static final int MIN_AMOUNT_OF_ROWS_TO_SHOW = 1;

    private AltClassificationListAdapter mListAdapter;

    // add text styles through these fields, they are common for every html
    private static String ENCODING = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
    /**
     * White background and black text, matching the white background set on the web view.
     */
    private static String LIGHT_CSS_STYLE = "<style type=\"text/css\"> html{ background-color:#ffffff; color:black } </style>";

    @Override
    public void initVisitModel(FragmentActivity hostActivity) {
        super.initVisitModel(hostActivity);
        // Here the outlet id comes from the visit rather than from the intent.
        mOutletId = getOutletId();
    }

    @Override
    public boolean onViewShow(int direction) {
        // Each show runs initViews through onStart, which rebuilds the adapter and registers the
        // first-layout listener again.
        onStart();
        SalesWorksTracker.getInstance().activityStart("Visit:AlternativeClassificationActivityModel");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate runs.
        mOutletId = getHostActivity().getIntent().getExtras().getLong("visitOutletId");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        initViews();
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // delete the generated html file
        File file = new File(getFileLocation());
        // The boolean result is ignored, so a file that was never written causes no error.
        file.delete();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.pa_alternative_classification;
    }

    @Override
    public void onBackPressed() {
        // Finishes the host activity without calling the superclass handler.
        getHostActivity().finish();
    }

    /**
     * Looks up both panes and the handle, binds the list to the outlet's classifications, and
     * registers the click, first-layout and touch listeners; these ids must exist in the host
     * activity's layout.
     */
    private void initViews() {
        mListView = (ListView) getHostActivity().findViewById(R.id.alt_clasification_list_view);
        mWebView = (WebView) getHostActivity().findViewById(R.id.alt_classification_web_view);
        mWebViewContainer = (LinearLayout) getHostActivity().findViewById(R.id.alt_clasification_web_view_container);
        mImageView = (ImageView) getHostActivity().findViewById(R.id.alt_classification_button);

        // Opaque white in ARGB, matching the CSS background.
        mWebView.setBackgroundColor(0xFFFFFFFF);
        mDataProxy = new AltClassificationDataProxy();

        mListAdapter = new AltClassificationListAdapter(mDataProxy.getAltClassificationList(mOutletId),
                getHostActivity());
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
        // Sizing needs measured row heights, which exist only after layout.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        mImageView.setOnTouchListener(mOnTouchListener);
    }

    private void loadHtml(int position, View clickedView) {
        // A null view means no row is laid out, for example an empty list at first layout, so
        // nothing is selected or loaded.
        if (clickedView != null) {
            mListAdapter.setSelectedPosition(position);
            mListAdapter.notifyDataSetChanged();
            // The file is rewritten before loadUrl so the web view reads the current row's HTML.
            createHtmlFile(position);

            mWebView.loadUrl(ALT_CLASSIFICATION_DATA_FILE_SOURSE + getFileLocation());
        }

    }

    private void createHtmlFile(int position) {
        // One string made of the declaration, then the style block, then the row's HTML comment.
        String htmlString = new String(ENCODING + LIGHT_CSS_STYLE + mListAdapter.getModel(position).getHtmlComment());
        // Write errors are printed and not rethrown; loadHtml still calls loadUrl afterward.
        try {
            FileWriter fstream = new FileWriter(getFileLocation());
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(htmlString);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getFileLocation() {
        // Every row uses the same path, so each selection overwrites the previous file.
        return getHostActivity().getFilesDir().getAbsolutePath() + ALT_CLASSIFICATION_HTML_DATA_FILE;
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            loadHtml(position, view);
        }
    };

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        // Latest event Y and its offset from mLastTouchY, overwritten on each event.
        float y;
        float dy;

        public boolean onTouch(View v, MotionEvent ev) {

            // The listener is attached only to the handle; any other view gets true without being
            // handled.
            if (v instanceof ImageView) {
                final int action = ev.getAction();
                switch (action) {
                // Records the start point and highlights the handle; returning true after the
                // break lets this view receive the move and up events that follow.
                case MotionEvent.ACTION_DOWN: {

                    float x = ev.getX();
                    y = ev.getY();
                    mLastTouchY = y;
                    mImageView.setSelected(true);
                    Log.e("Scroll", "action down");
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    resizeLayouts(ev);
                    break;
                }

                // Applies the final offset, clears the highlight, and reports the event as not
                // consumed.
                case MotionEvent.ACTION_UP: {
                    resizeLayouts(ev);
                    mImageView.setSelected(false);
                    Log.e("Scroll", String.valueOf(mListView.getHeight()));
                    return false;
                }

                // Any other action is reported as not consumed.
                default:
                    return false;
                }
            }

            return true;
        }

        // Moves height between the web view container and the list by dy, the finger's offset from
        // the down point; a positive dy grows the list and shrinks the container.
        private void resizeLayouts(MotionEvent ev) {

            float x = ev.getX();
            y = ev.getY();
            dy = y - mLastTouchY;

            // Both panes stay above their minimums, so dy is moved across directly. Example:
            // container 400, list 300, handle 40, row 50 and dy 100 give 300 > 40 and 400 > 50, so
            // the container becomes 300 and the list 400.
            if (mWebViewContainer.getHeight() - dy > mImageView.getHeight() && mListView.getHeight() + dy > mOneRowHeight
                    * MIN_AMOUNT_OF_ROWS_TO_SHOW) {

                ViewGroup.LayoutParams layoutParams = mWebViewContainer.getLayoutParams();
                layoutParams.height = (int) (mWebViewContainer.getHeight() - dy);
                mWebViewContainer.setLayoutParams(layoutParams);

                layoutParams = mListView.getLayoutParams();
                layoutParams.height = (int) (mListView.getHeight() + dy);
                mListView.setLayoutParams(layoutParams);

            } else if (mListView.getHeight() + dy > mOneRowHeight * MIN_AMOUNT_OF_ROWS_TO_SHOW) {

                ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
                layoutParams.height = (mWebViewContainer.getHeight() + mListView.getHeight() - mImageView.getHeight());
                mListView.setLayoutParams(layoutParams);

                layoutParams = mWebViewContainer.getLayoutParams();
                layoutParams.height = mImageView.getHeight();
                mWebViewContainer.setLayoutParams(layoutParams);

            } else {

                // The list would reach its minimum or less, so it is pinned to the minimum rows
                // and the container takes the rest. Example: row 50, list 300, container 400 and
                // dy -260 make the list 50 and the container 650.
                ViewGroup.LayoutParams layoutParams = mWebViewContainer.getLayoutParams();
                layoutParams.height = (int) (mWebViewContainer.getHeight() + mListView.getHeight() - MIN_AMOUNT_OF_ROWS_TO_SHOW
                        * mOneRowHeight);
                mWebViewContainer.setLayoutParams(layoutParams);

                layoutParams = mListView.getLayoutParams();
                layoutParams.height = (int) (MIN_AMOUNT_OF_ROWS_TO_SHOW * mOneRowHeight);
                mListView.setLayoutParams(layoutParams);
            }
        }

    };

    /**
     * Runs after the first layout, when row heights have been measured.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            calculateStartSize();
            // getChildAt(0) is null when no row is laid out, and loadHtml then does nothing.
            loadHtml(0, mListView.getChildAt(0));
            // Removed after one call so that later layouts, including those caused by resizing, do
            // not run it again.
            mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    };

    /**
     * Shrinks the list to the height of all its rows when they fit within the container's current
     * height, gives the freed space to the container, and records the row height used as the drag
     * minimum.
     */
    private void calculateStartSize() {

        View item = mListView.getChildAt(0);

        // Scales the first row's height up by 5 percent.
        final float itemSeparatorHeight = 1.05f;

        // The first child's height stands in for every row. Example: rows of 40 and a count of 5
        // give 200 <= container 500, so the list becomes (int)(40*5*1.05) = 210 and mOneRowHeight
        // becomes 42. If the rows do not fit, the sizes are left as they are.
        if (item != null && item.getHeight() * mListView.getCount() <= mWebViewContainer.getHeight()) {

            ViewGroup.LayoutParams params = mWebViewContainer.getLayoutParams();
            params.height = mWebViewContainer.getHeight() + mListView.getHeight() - (int) (item.getHeight()
                    * mListView.getCount() * itemSeparatorHeight);
            mWebViewContainer.setLayoutParams(params);

            params = mListView.getLayoutParams();
            params.height = (int) (item.getHeight() * mListView.getCount() * itemSeparatorHeight);
            mListView.setLayoutParams(params);

            mOneRowHeight = item.getHeight() * itemSeparatorHeight;

        }
    }

    /**
     * Menu items appear only when the host is a VisitFlipperActivity; otherwise getMenuItems
     * returns null.
     */
    private final IMenuAdapter mMenuAdapter = new AbsMenuAdapter() {
        @Override
        public SparseArray<MenuItem> getMenuItems() {
            SparseArray<MenuItem> menuItems = null;

            if (getHostActivity() instanceof VisitFlipperActivity) {
                // Keys 1 and 14 are the values the click listener below matches against the
                // clicked view's tag.
                menuItems = new SparseArray<MenuItem>();

                // Add photos
                menuItems.put(1,
                        new MenuItem(R.string.label_visit_photo, R.drawable.ic_add_photos));

                // Outlet Tasks
                menuItems.put(14,
                        new MenuItem(R.string.label_outlet_menu_tasks, R.drawable.ic_tasks));
            }

            return menuItems;
        }

        @Override
        public IOnMenuClickListener getMenuItemClickListener() {
            return new IOnMenuClickListener() {
                @Override
                public boolean onMenuItemClick(View clickedView) {
                    // The tag is unboxed to int, so it must be a non-null Integer.
                    int viewId = (Integer) clickedView.getTag();
                    switch (viewId) {

                    // Add photos
                    case 1:
                        Intent intent = new Intent(getHostActivity(), NewVisitPhotoActivity.class);
                        // Passes the visit's outlet card id as the olCardId extra.
                        intent.putExtra("olCardId", mVisit.getOlCardId());
                        getHostActivity().startActivity(intent);
                        break;

                    // outlet tasks
                    case 14:
                        Intent outletTasks = new Intent(getHostActivity(), OutletTasksActivity.class);
                        outletTasks.putExtra("visitOutletId", mVisit.getOutletId());
                        getHostActivity().startActivity(outletTasks);
                        break;
                    }
                    // Every click, including a tag that matches no case, is reported as handled.
                    return true;
                }
            };
        }
    };

    @Override
    public void onInitActionBar() {
        // Supplies only the menu adapter; the rest of the action bar setup comes from
        // AbsActionBarAdapter.
        getActionBar().initActionBar(new AbsActionBarAdapter() {
            @Override
            public IMenuAdapter getMenuAdapter() {
                return mMenuAdapter;
            }
        });
    }

    @Override
    public boolean useBinding() {
        return false;
    }
}
