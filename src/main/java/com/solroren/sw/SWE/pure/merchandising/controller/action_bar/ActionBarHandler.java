/*
 * Sets up an action bar with a menu of seven icon buttons and with sort, search and filter
 * adapters. It relays the bar's events to listeners that the caller registers later. The
 * constructor builds everything; the setter methods then supply the callbacks, and the sort,
 * search and clean-filter paths skip the call while their listener is null. calcBtnsState enables
 * the gallery, image and content buttons from the current facing place and standard, and onUIEvent
 * drives the filter indicator.
 */
package com.solroren.sw.SWE.pure.merchandising.controller.action_bar;

import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.ISWActionBar;
import com.solroren.sw.SWE.actionbarV5.menu.AbsMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.AbsSmartFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.AbsSortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.ISortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.SortColumnData;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.actionbarV5.pages.search.AbsSearchAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.search.ISearchAdapter;
import com.solroren.sw.SWE.content.db.DbMSContent;
import com.solroren.sw.SWE.pure.merchandising.controller.enforcement.RequiredStandartParams;
import com.solroren.sw.SWE.pure.merchandising.general.interfaces.OnCleanFilterListener;
import com.solroren.sw.SWE.pure.merchandising.general.interfaces.OnSearchTextListener;
import com.solroren.sw.SWE.pure.merchandising.general.interfaces.OnSortChangeListener;
import com.solroren.sw.SWE.pure.merchandising.general.interfaces.UICallbackListener;
import com.solroren.sw.SWE.pure.merchandising.model.MerchStandartsImgDataProxy;
import com.solroren.sw.SWE.pure.merchandising.model.MerchandisingFilterState;

public class ActionBarHandler implements UICallbackListener {

    /**
     * Used both to create the buttons and to load their drawables from resources.
     */
    private FragmentActivity mContext;

    private final ISWActionBar mActionBar;

    private IMenuAdapter mMenuAdapter;
    private Button mReportsButton;
    private Button mAddPhotoButton;

    private Button mGalleryButton;
    private Button mFpImgButton;
    private Button mStandartsImgButton;

    private Button mTasksButton;
    private Button mContentButton;

    private IFilterAdapter mFilterAdapter;
    private ISortAdapter mSortAdapter;
    private OnSortChangeListener mSortChangeListener;
    private ISearchAdapter mSearchAdapter;
    private OnSearchTextListener mSearchTextListener;
    private OnCleanFilterListener mCleanFilterListener;

    public ActionBarHandler(FragmentActivity context, final ISWActionBar ab) {
        mContext = context;
        mActionBar = ab;
        initActionBar();
    }

    /**
     * The four adapters are built first so that the fields returned by the anonymous adapter are
     * already set when it is handed to the action bar.
     */
    private void initActionBar() {

        initActionBarMenuAdapter();
        initActionBarSortAdapter();
        initActionBarSearchAdapter();
        initFilterAdapter();

        // The getters return the fields at call time, so a replaced adapter field would be seen by
        // the bar on its next call.
        mActionBar.initActionBar(new AbsActionBarAdapter() {

            @Override
            public IMenuAdapter getMenuAdapter() {
                return mMenuAdapter;
            }

            @Override
            public IFilterAdapter getFilterAdapter() {
                return mFilterAdapter;
            }

            @Override
            public ISortAdapter getSortAdapter() {
                return mSortAdapter;
            }

            @Override
            public ISearchAdapter getSearchAdapter() {
                return mSearchAdapter;
            }
        });
    }

    private void updateActionBarFilterIndicator(boolean enabled) {
        if (mActionBar != null)
            mActionBar.setFilterIndicatorState(enabled);
    }

    @Override
    public void onUIEvent(int key, Object value) {
        // Key 1 carries a Boolean saying whether any non-fixed filter is on; other keys, and
        // values that are null or not Boolean, are ignored.
        switch (key) {
            // filter enabled state changed
            case 1:
                if ((value != null) && (value instanceof Boolean)) {
                    boolean isAnyNonFixedFilterOn = (Boolean) value;
                    updateActionBarFilterIndicator(isAnyNonFixedFilterOn);
                }
                break;
        }
    }

    /**
     * The third argument becomes the button's tag, so the ids 0 to 6 identify each button to a
     * shared click handler regardless of its position in the menu.
     */
    private void initActionBarMenuAdapter() {
        mReportsButton = createButton(R.string.label_reports, R.drawable.ic_reports_html, 0, true);
        mAddPhotoButton = createButton(R.string.label_visit_photo, R.drawable.ic_add_photos, 4, true);

        mTasksButton = createButton(R.string.label_outlet_menu_tasks, R.drawable.ic_tasks, 5, true);

        // These three start disabled and stay so until calcBtnsState or enableGalleryBtn turns
        // them on.
        mFpImgButton = createButton(R.string.label_merchandising_menu_photo_title, R.drawable.ic_merch_fp_view, 2, false);
        mStandartsImgButton = createButton(R.string.label_merchandising_menu_mht_title, R.drawable.ic_merch_standart_view, 3, false);

        mGalleryButton = createButton(R.string.label_merchandising_menu_photos_title, R.drawable.ic_merch_photo_gallery, 1, false);
        mContentButton = createButton(R.string.label_content, R.drawable.ic_content, 6, false);

        mMenuAdapter = new AbsMenuAdapter() {
            @Override
            public View[] getMenuViews() {
                // Menu order differs from the tag ids: the views appear with tags 0, 4, 1, 2, 3,
                // 5, 6.
                return new View[]{mReportsButton,
                        mAddPhotoButton,
                        mGalleryButton,
                        mFpImgButton,
                        mStandartsImgButton,
                        mTasksButton,
                        mContentButton};
            }
        };
    }

    private void initActionBarSortAdapter() {

        mSortAdapter = new AbsSortAdapter() {

            // Only one sortable column exists, the product name, under id 0.
            private static final int SORT_COLUMN_NAME_ID = 0;

            @Override
            public SparseArray<SortColumnData> getColumnsList() {
                SparseArray<SortColumnData> data = new SparseArray<SortColumnData>();
                data.put(SORT_COLUMN_NAME_ID, new SortColumnData(R.string.label_full_info_product_name));
                return data;
            }

            @Override
            public void onToggleColumn(int columnId, eSortType type) {
                // Toggles of any other column id, or toggles made before setOnSortChangeListener
                // is called, are dropped.
                if (columnId == SORT_COLUMN_NAME_ID && mSortChangeListener != null) {
                    mSortChangeListener.onSortChanged(columnId, type);
                }
            }
        };
    }

    private void initActionBarSearchAdapter() {
        mSearchAdapter = new AbsSearchAdapter() {
            @Override
            public void onSearchTextChanged(String newSearchText) {
                // Search text typed before setOnSearchTextListener is called is not delivered.
                if (mSearchTextListener != null) {
                    mSearchTextListener.onSearchText(newSearchText);
                }
            }
        };
    }

    private void initFilterAdapter() {

        mFilterAdapter = new AbsSmartFilterAdapter(mActionBar) {

            @Override
            public void cleanFilter() {
                // The indicator is switched off before the listener runs, so a listener that
                // re-applies a filter can turn it back on through onUIEvent.
                updateActionBarFilterIndicator(false);
                if (mCleanFilterListener != null) {
                    mCleanFilterListener.onCleanFilter();
                }

            }
        };
    }

    /**
     * The tag is stored as an autoboxed Integer, so a handler reads it back with getTag() and a
     * cast to Integer.
     */
    private Button createButton(final int labelResId, final int iconId, final int actionMenuId, final boolean isEnabled) {
        Button b = new Button(mContext);
        b.setText(labelResId);
        b.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // Puts the icon at the left edge at its intrinsic size, with no top, right or bottom
        // drawable.
        b.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(iconId), null, null, null);
        b.setBackgroundResource(R.drawable.spiner_widget_white);
        b.setEnabled(isEnabled);
        b.setTextColor(Color.BLACK);
        b.setTag(actionMenuId);
        return b;
    }

    public void enableGalleryBtn(boolean isEnabled) {
        // Overrides the gallery state set by calcBtnsState until the next call to that method.
        mGalleryButton.setEnabled(isEnabled);
    }

    /**
     * With facing place id "12" and standard -1, the gallery turns on, the facing place image
     * button turns on only if its cursor is non-null, and the standard image button stays off.
     * With an empty id all three stay off. The facing place id must be non-null, because length()
     * is called on it.
     */
    public void calcBtnsState(RequiredStandartParams.Enforcement enforcementParams,
                              MerchandisingFilterState filterRef,
                              MerchStandartsImgDataProxy mImgDataProxy) {
        boolean isGallBtnEnabled = false;
        boolean isFpImgBtnEnabled = false;
        boolean isStdImgBtnEnabled = false;
        if (filterRef.getFacingPlace().getId().length() > 0) {
            isGallBtnEnabled = true;
            if (mImgDataProxy.getMerchFpImgC(filterRef.getFacingPlace().getId()) != null)
                isFpImgBtnEnabled = true;
            // A standard of -1 is treated as no standard selected, so no standard image lookup is
            // made.
            if (filterRef.getFacingPlaceStandard() != -1) {
                Cursor stdImg = mImgDataProxy.getMerchStandartsImgC(String.valueOf(filterRef.getFacingPlaceStandard()));
                if (stdImg != null) {
                    isStdImgBtnEnabled = true;
                    // This cursor is used only to test for presence and is closed straight away.
                    stdImg.close();
                }
            }
        }
        mGalleryButton.setEnabled(isGallBtnEnabled);
        mFpImgButton.setEnabled(isFpImgBtnEnabled);
        mStandartsImgButton.setEnabled(isStdImgBtnEnabled);
        // Unlike the three buttons above, the content button is computed even when the facing
        // place id is empty.
        mContentButton.setEnabled(DbMSContent.isContentAvailable(filterRef.getFacingPlace().getId(), filterRef.getFacingPlaceStandard()));
    }


    /**
     * sets onClick listener
     *
     * @param clickListener
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        // The one listener goes to all seven buttons and replaces any listener set earlier, so it
        // must tell buttons apart, for example by their tags.
        mReportsButton.setOnClickListener(clickListener);
        mGalleryButton.setOnClickListener(clickListener);
        mFpImgButton.setOnClickListener(clickListener);
        mStandartsImgButton.setOnClickListener(clickListener);
        mAddPhotoButton.setOnClickListener(clickListener);
        mTasksButton.setOnClickListener(clickListener);
        mContentButton.setOnClickListener(clickListener);
    }

    /**
     * sets callback for change search text
     *
     * @param searchListener OnSearchTextListener
     */
    public void setOnSearchTextListener(OnSearchTextListener searchListener) {
        mSearchTextListener = searchListener;
    }

    /**
     * sets callback for toggle sort column
     *
     * @param sortListener
     */
    public void setOnSortChangeListener(OnSortChangeListener sortListener) {
        mSortChangeListener = sortListener;
    }

    /**
     * sets callback for clean filter
     *
     * @param cleanListener
     */
    public void setOnCleanFilterListener(OnCleanFilterListener cleanListener) {
        mCleanFilterListener = cleanListener;
    }
}
