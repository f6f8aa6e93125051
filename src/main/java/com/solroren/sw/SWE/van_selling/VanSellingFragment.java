/*
 * Holds the van selling screen's sort selection id and its map of selected filters, keyed by
 * integer, and keeps both across recreation through the saved-instance bundle. onCreate sets the
 * toolbar flags and either restores the map or creates an empty one, so resetFilters and
 * onSaveInstanceState depend on it having run.
 */
package com.solroren.sw.SWE.van_selling;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class VanSellingFragment extends ToolbarFragment {

    private static final String KEY_SORT_STATE = "KEY_SORT_STATE";
    private static final String KEY_FILTER_SELECTED = "KEY_FILTER_SELECTED";

    private int mCurrentSortSelectionId;
    private HashMap<Integer, Filter> mFiltersSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Toolbar flags are set before the toolbar is built; their meaning lies in
        // ToolbarFragment.
        mToolbarUseMode = 1;
        mShowCommonMenuToolbar = true;
        mUseNavigationDrawer = true;

        if (savedInstanceState != null) {
            // getInt gives 0 when the key is absent.
            mCurrentSortSelectionId = savedInstanceState.getInt(KEY_SORT_STATE);
            mFiltersSelected = (HashMap<Integer, Filter>) savedInstanceState.getSerializable(KEY_FILTER_SELECTED);
        } else {
            mFiltersSelected = new HashMap<>();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_SORT_STATE, mCurrentSortSelectionId);
        // The map is stored as a Serializable, so each Filter value must serialize for the restore
        // in onCreate to succeed.
        outState.putSerializable(KEY_FILTER_SELECTED, mFiltersSelected);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_van_selling;
    }

    @Override
    public ArrayList<SortHelper.SortModel> getSortList() {
        return super.getSortList();
    }

    public int getCurrentSortSelectionId() {
        return mCurrentSortSelectionId;
    }

    public void setCurrentSortSelectionId(int currentSortSelectionId) {
        this.mCurrentSortSelectionId = currentSortSelectionId;
    }

    public void resetFilters() {
        // Empties the map in place and leaves the sort selection unchanged.
        mFiltersSelected.clear();
    }
}
