/*
 * Shows a tree filter's adapter in a RecyclerView and feeds checkbox changes back into the filter.
 * setFilter must run before the layout is built, because onCreateFilterLayout attaches the adapter
 * that setFilter obtained. On each check change, the adapter's selected list goes into the
 * filter's TreeListValueModel. The filter's selected flag is then set and the listener is
 * notified.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.treelist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterViewFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterListener;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.TreeAdapter;

import java.util.List;

public class TreeListFragment extends FilterViewFragment
        implements TreeAdapter.OnItemCheckChangeListener {

    private Filter mFilter;
    private TreeAdapter<ITLWValueModel> mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected View onCreateFilterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.widget_nested_scroll_list, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.widget_nested_scroll_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // If setFilter has not run yet, this is null and the list shows nothing.
        mRecyclerView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void setFilter(Filter iFilter) {
        if (iFilter != null) {
            mFilter = iFilter;
            mAdapter = (TreeAdapter<ITLWValueModel>) mFilter.getFilterExtraData();
            // Registers this fragment so check changes in the adapter reach onItemCheckChange.
            mAdapter.setItemCheckChange(this);
            mAdapter.initIfNecessary();

            // A prior selection is restored into the adapter only when the filter has one. Its
            // value must then be a TreeListValueModel.
            if (mFilter.isSelected()) {
                TreeListValueModel filterValue = (TreeListValueModel) mFilter.getFilterValue();
                mAdapter.setSelectedItems(filterValue.getSelectedItems());
            }
        }
    }

    @Override
    public void onItemCheckChange() {
        IFilterListener listener = getSelectionListener();
        // Without a listener, the check change is not written into the filter at all.
        if (listener != null) {
            TreeListValueModel selectedValue = (TreeListValueModel) mFilter.getFilterValue();

            List<ITLWValueModel> selectedList = mAdapter.getSelectedList();
            // Updates the existing value object in place and passes it back, so the filter
            // recomputes its state from the new list.
            selectedValue.setSelectedItems(selectedList);
            mFilter.setFilterValue(selectedValue);

            // The selected flag is set by whether any node is checked. A null or empty list gives
            // false.
            if (selectedList == null || selectedList.isEmpty())
                mFilter.setSelected(false);
            else
                mFilter.setSelected(true);

            listener.onFilterSelected(mFilter);
        }
    }

    @Override
    public Integer[] getRequiredBtn() {
        return new Integer[]{1};
    }
}
