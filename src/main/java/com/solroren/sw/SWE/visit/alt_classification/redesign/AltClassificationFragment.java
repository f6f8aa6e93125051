/*
 * Shows an outlet's alternative classification groups and types as a list and reports the chosen
 * row's group and type ids to the hosting activity. onCreate builds the query and the adapter with
 * a starting selection. onCreateView attaches the list. onResume requeries, re-announces the
 * selection in landscape and scrolls to it. onSaveInstanceState keeps the outlet id and selection
 * so a recreated fragment resumes where it was.
 */
package com.solroren.sw.SWE.visit.alt_classification.redesign;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.alt_classification.redesign.db.AltClassificationModel;
import com.solroren.sw.SWE.visit.alt_classification.redesign.db.DbAltClassification;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.ToolbarFragment;
import com.solroren.sw.core.widget.ListViewEmpty;

import ra.dbengine.CursorOrder;

/**
 * Alternative classification redesign implementation
 */
public class AltClassificationFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {

    private final static String BUNDLE_OUTLET_ID = "AltClassificationFragment.BUNDLE_OUTLET_ID";
    private final static String BUNDLE_SELECTED_ITEM_POSITION_KEY = "alt_classification_selected_item_position";


    /**
     * Sentinel for no selected row. Portrait starts with it, so nothing is announced or scrolled
     * to until the user taps a row.
     */
    public static final int DEFAULT_SELECTED_POS = Integer.MIN_VALUE;
    private ListViewEmpty mListView;
    private AltClassificationAdapter mAdapter;

    /**
     * Set by getInstance through init and restored from the saved bundle, because a fragment
     * recreated by the framework does not pass through getInstance.
     */
    private long mOutletId;
    /**
     * In landscape the first row is preselected, and the selected row is announced to the activity
     * on every resume.
     */
    private boolean mIsLandscape;

    //Query for filling the list and applied filters on the fragment's update
    private CursorOrder mCursorOrder;

    /**
     * The hosting activity is cast to this type on resume and on click, so an activity that does
     * not implement it throws ClassCastException.
     */
    interface AltClassificationItemSelectedListener {
        void onAltClassificationItemSelected(int groupId, int typeId);
    }

    /**
     * @param outletId outlet whose alternative classification is shown
     * @return new instance of fragment
     */
    public static AltClassificationFragment getInstance(long outletId) {
        AltClassificationFragment fragment = new AltClassificationFragment();
        fragment.init(outletId);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID);

        }

        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
        mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // The query must exist before initAdapter, which opens its cursor for the adapter.
        mCursorOrder = DbAltClassification.getAltClassificationList(mOutletId);

        int defaultPos = mIsLandscape ? 0 : DEFAULT_SELECTED_POS;

        // A saved position such as 3 is kept. With no saved state or a saved sentinel, landscape
        // starts at row 0 and portrait at DEFAULT_SELECTED_POS.
        initAdapter(savedInstanceState != null
                && savedInstanceState.getInt(BUNDLE_SELECTED_ITEM_POSITION_KEY) != DEFAULT_SELECTED_POS
                ? savedInstanceState.getInt(BUNDLE_SELECTED_ITEM_POSITION_KEY)
                : defaultPos);
    }


    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout frameLayout, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_alt_classification_title);

        mListView = new ListViewEmpty(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        frameLayout.addView(mListView);

    }

    @Override
    public void onResume() {
        // Requery first so the count and rows read below reflect current data.
        DbBase.requery(mCursorOrder);

        int selectedPos = mAdapter.getSelectedItemPos();

        // default selected position value for the initial creation of the fragment
        if(selectedPos != DEFAULT_SELECTED_POS) {
            // if tablet and the adapter contains any data, sets the selected element for detail fragment
            if (mIsLandscape && mAdapter.getCount() > 0) {
                ((AltClassificationItemSelectedListener) getActivity()).onAltClassificationItemSelected(mAdapter.getItem(selectedPos).groupId, mAdapter.getItem(selectedPos).typeId);
            }

            mListView.setSelection(selectedPos);
        }

        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(BUNDLE_OUTLET_ID, mOutletId);
        // Saving the sentinel is harmless, since onCreate then falls back to the orientation
        // default.
        outState.putInt(BUNDLE_SELECTED_ITEM_POSITION_KEY, mAdapter.getSelectedItemPos());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // Tapping the row that is already selected does nothing, so the activity is not notified
        // twice for the same item.
        if (pos != mAdapter.getSelectedPosition()) {
            AltClassificationModel item = mAdapter.getItem(pos);
            ((AltClassificationItemSelectedListener) getActivity()).onAltClassificationItemSelected(item.groupId, item.typeId);
            mAdapter.setSelectedItemPos(pos);
        }
    }

    private void init(long outletId) {
        this.mOutletId = outletId;
    }

    private void initAdapter(int selectedItem) {
        // Opens the cursor for mCursorOrder; onResume later requeries through the same order.
        mAdapter = new AltClassificationAdapter(getActivity(), DbBase.open(mCursorOrder), selectedItem);
    }

}
