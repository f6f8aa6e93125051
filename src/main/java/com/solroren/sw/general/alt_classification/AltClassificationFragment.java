/*
 * Lists the alt-classification items of one outlet and reports the chosen group and type to the
 * parent fragment through AltClassificationItemSelectedListener. onCreate builds the list command
 * and an adapter with an initial selection; onResume reloads the items and, in landscape, reports
 * the current selection so the parent can show its details at once. A click on a different row
 * notifies the parent and, during a visit, saves the item through the database helper. Outlet id,
 * visit flag and selected position are kept in the saved-state bundle. In visit mode the activity
 * must be a ToolbarActivity and the parent an AltClassificationBizFragment, because the drawer
 * toggle casts to both.
 */
package com.solroren.sw.general.alt_classification;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;

import com.solroren.dbProviders.mainDb.general.alt_classification.AltClassificationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.alt_classification.db.DbAltClassification;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteFragment;

public class AltClassificationFragment extends EventExecuteFragment implements AdapterView.OnItemClickListener {

    private long mOutletId;
    private AltClassificationAdapter mAdapter;
    private ListViewEmpty mListView;
    private DbAltClassification.DbAltClassificationListCmd mListCmd;
    private AltClassificationItemSelectedListener mListener;
    private ActionBarDrawerToggle mDrawerToggle;
    private static final String BUNDLE_OUTLET_ID = "AltClassificationFragment.BUNDLE_OUTLET_ID";
    private static final String BUNDLE_IS_IN_VISIT = "AltClassificationFragment.isInVisit";
    private static final String BUNDLE_SELECTED_ITEM_POSITION_KEY = "alt_classification_selected_item_position";
    /**
     * Sentinel for "no selection"; a real list position is never negative.
     */
    public static final int DEFAULT_SELECTED_POS = Integer.MIN_VALUE;
    private boolean mIsInVisit;
    private boolean mIsLandscape;

    public static AltClassificationFragment getInstance(long outletId, boolean isInVisit) {
        AltClassificationFragment fragment = new AltClassificationFragment();
        fragment.init(outletId, isInVisit);
        return fragment;
    }

    @Override
    protected String getActivityId() {
        return "svm_AltClassification";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener is the parent fragment, not the activity; a failed cast is rethrown
            // with a message naming the context.
            mListener = (AltClassificationItemSelectedListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement AltClassificationItemSelectedListener");
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID);
            mIsInVisit = savedInstanceState.getBoolean(BUNDLE_IS_IN_VISIT);
        }

        mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // The command is created once; its items are read here for the adapter and again on every
        // resume.
        mListCmd = DbAltClassification.getAltClassificationList(mOutletId);

        // Landscape preselects the first row so the details pane has content; portrait starts with
        // nothing selected.
        int defaultSelectedPosition = mIsLandscape ? 0 : DEFAULT_SELECTED_POS;
        int selectedItemPositionFromBundle = savedInstanceState != null
                ? savedInstanceState.getInt(BUNDLE_SELECTED_ITEM_POSITION_KEY)
                : defaultSelectedPosition;

        // A saved sentinel falls back to the default: rotating from portrait (saved
        // Integer.MIN_VALUE) to landscape gives default 0, so row 0 is selected.
        initAdapter(selectedItemPositionFromBundle != DEFAULT_SELECTED_POS
                ? selectedItemPositionFromBundle
                : defaultSelectedPosition);

        Logger.log(Event.AltClassification, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.AltClassification, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // The fragment's own toolbar is hidden; in a visit the drawer toggle uses the parent's
        // toolbar instead.
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();

        if (mIsInVisit)
            setDrawerToggle();

        mListView = new ListViewEmpty(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        container.addView(mListView);
    }

    @Override
    public void onResume() {
        // Items are refreshed before the selection is read, so the selected position refers to the
        // current list.
        mAdapter.setItems(mListCmd.getItems());
        int selectedItemPosition = mAdapter.getSelectedItemPos();
        if (selectedItemPosition != DEFAULT_SELECTED_POS) {
            // Only landscape notifies the parent on resume, and only for a non-empty list;
            // portrait just scrolls to the selected row.
            if (mIsLandscape && mAdapter.getCount() > 0)
                mListener.onAltClassificationItemSelected(
                        mAdapter.getItem(selectedItemPosition).groupId,
                        mAdapter.getItem(selectedItemPosition).typeId);
            mListView.setSelection(selectedItemPosition);
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(BUNDLE_OUTLET_ID, mOutletId);
        // Stores the adapter's current selection, which may be the sentinel when nothing was
        // chosen.
        outState.putInt(BUNDLE_SELECTED_ITEM_POSITION_KEY, mAdapter.getSelectedItemPos());
        outState.putBoolean(BUNDLE_IS_IN_VISIT, mIsInVisit);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(Event.AltClassification, Activity.Click);
        // Clicking the row the adapter already reports as selected does nothing, so the parent is
        // not notified twice for the same item.
        if (position != mAdapter.getSelectedPosition()) {
            AltClassificationModel model = mAdapter.getItem(position);

            // The chosen item's Id is saved only while in a visit.
            if (mIsInVisit)
                DbAltClassification.saveDataItem(model.Id);

            mListener.onAltClassificationItemSelected(model.groupId, model.typeId);
            // The adapter's selection is updated after the parent is notified.
            mAdapter.setSelectedItemPos(position);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_alt_classification_title;
    }

    private void init(long outletId, boolean isInVisit) {
        mOutletId = outletId;
        mIsInVisit = isInVisit;
    }

    private void initAdapter(int selectedItemPos) {
        mAdapter = new AltClassificationAdapter(getActivity(), mListCmd.getItems(), selectedItemPos);
    }

    private void setDrawerToggle() {
        // Opening and closing description resources are passed as 0.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), ((ToolbarActivity) getActivity()).getDrawerLayout(),
                ((AltClassificationBizFragment) getParentFragment()).getFragmentToolbar(), 0, 0);

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        ((ToolbarActivity) getActivity()).getDrawerLayout().setDrawerListener(mDrawerToggle);
        // Aligns the indicator with whether the drawer is currently open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle exists only when setDrawerToggle ran, that is in visit mode.
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Implemented by the parent fragment; receives the group and type of the chosen item.
     */
    interface AltClassificationItemSelectedListener {
        void onAltClassificationItemSelected(int groupId, int typeId);
    }
}
