/*
 * Shows a filter's tree adapter in a vertical RecyclerView inside the filter bar and relays check
 * changes back to the filter. setFilter must be called before show or any check event, because
 * both read the filter and its adapter. Each check change copies the adapter's selected nodes into
 * the filter's TreeListValueModel, sets the filter's selected flag and notifies the listener.
 * Showing the view pushes the stored selection back into the adapter.
 */
package com.solroren.sw.core.toolbar.filter.treelist;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.toolbar.filter.Filter;
import com.solroren.sw.core.toolbar.filter.IFilterListener;
import com.solroren.sw.experimental.adapters.TreeAdapter;

import java.util.List;

/**
 * Description: TLW wrapper to fit filter bar
 */
public class TreeListWidgetView extends FrameLayout implements TreeAdapter.OnItemCheckChangeListener {
    private Filter mFilter;
    private RecyclerView mRecyclerView;
    private TreeAdapter<? extends ITLWValueModel> mAdapter;
    private IFilterListener mFilterListener;

    public TreeListWidgetView(Context context) {
        super(context);
        init();
    }

    public TreeListWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // TODO: Add disable option to TLW and set here
    private void init() {
        // The vertical list is built once, here: the shared layout holds the AndroidX list, not this one.
        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setId(R.id.widget_nested_scroll_list_view);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    public void addFilterListener(IFilterListener filterListener) {
        mFilterListener = filterListener;
    }

    public void setFilter(Filter filter) {
        mFilter = filter;
        // The filter's extra data must be a TreeAdapter over tree nodes, as TreeListFilter stores
        // it. This view registers itself so that checks in the list reach onItemCheckChange.
        mAdapter = (TreeAdapter<? extends ITLWValueModel>) mFilter.getFilterExtraData();
        mAdapter.setItemCheckChange(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemCheckChange() {
        // With no listener attached, check changes are not copied into the filter value at all.
        if (mFilterListener != null) {
            // Updates the filter's existing value object in place, so it must already be a
            // non-null TreeListValueModel.
            TreeListValueModel treeListFilterSet = (TreeListValueModel) mFilter.getFilterValue();
            List<ITLWValueModel> selectedList = (List<ITLWValueModel>) mAdapter.getSelectedList();
            treeListFilterSet.setSelectedItems(selectedList);
            mFilter.setFilterValue(treeListFilterSet);

            // The filter is marked selected only when at least one node is checked; a null or
            // empty list clears the mark.
            if (selectedList != null && !selectedList.isEmpty()) {
                mFilter.setSelected(true);
            } else {
                mFilter.setSelected(false);
            }
            mFilterListener.onFilterSelected(mFilter);
        }
    }


    /**
     * Control visibility of associated layout
     *
     */
    public void show(boolean visible) {
        if (visible) {
            if (mAdapter != null) {
                // restore last selection
                mAdapter.initIfNecessary();
                mAdapter.setSelectedItems(((TreeListValueModel) mFilter.getFilterValue()).getSelectedItems());
            }
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
