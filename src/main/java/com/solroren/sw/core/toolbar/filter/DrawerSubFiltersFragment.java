/*
 * Shows a single-choice list filter in a drawer, using the ListAdapter held as the filter's extra
 * data. Tapping a row stores its position as the adapter selection, sets that item as the filter
 * value and notifies the selection listener. The optional default row instead sets the selection
 * to POSITION_UNSELECTED and resets the filter. Its checkmark is shown only while no list row is
 * selected. setFilter must run before onCreateFilterLayout reads mFilter.
 */
package com.solroren.sw.core.toolbar.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.toolbar.filter.list.ListAdapter;
import com.solroren.sw.core.toolbar.filter.list.ListFilter;

public class DrawerSubFiltersFragment extends FilterViewFragment {
    /**
     * Adapter selection value meaning that no list row is chosen, which is the state the default
     * row stands for.
     */
    public static final int POSITION_UNSELECTED = -1;

    private ListView mListView;
    private CheckedTextView mCheckView;
    protected ListFilter mFilter;
    private ListAdapter mAdapter;

    @Override
    protected View onCreateFilterLayout(LayoutInflater inflater,
                                        ViewGroup container,
                                        Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.widget_swdrawer_list_filter_frg, container, false);

        mListView = ret.findViewById(android.R.id.list);
        mAdapter = (ListAdapter) mFilter.getFilterExtraData();
        mListView.setAdapter(mAdapter);
        if (mFilter.hasAllDefaultLabel()) {
            ((TextView) ret.findViewById(R.id.swdrawer_list_filter_default_textview)).setText(mFilter.getFilterDefaultLabel());
            mCheckView = ret.findViewById(R.id.swdrawer_list_filter_default_checkmark);
            // The checkmark is looked up by id and may be absent from the layout, so every use of
            // it is null-checked.
            if (mCheckView != null) {
                mCheckView.setVisibility(mAdapter.getSelection() == POSITION_UNSELECTED ? View.VISIBLE : View.INVISIBLE);
                mCheckView.setChecked(mAdapter.getSelection() == POSITION_UNSELECTED);
            }
            ret.findViewById(R.id.swdrawer_list_filter_default_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the default row does nothing when its checkmark already shows it
                    // as chosen; without a checkmark view, the reset runs on every click.
                    if (mCheckView == null || !mCheckView.isChecked()) {
                        if (mCheckView != null) {
                            mCheckView.setChecked(true);
                            mCheckView.setVisibility(View.VISIBLE);
                        }
                        mAdapter.setSelection(POSITION_UNSELECTED);
                        mAdapter.notifyDataSetChanged();
                        // Clears the filter value and selection, unless the filter is disabled,
                        // before the listener is notified.
                        mFilter.resetFilter();
                        getSelectionListener().onFilterSelected(mFilter);
                    }
                }
            });
        } else {
            ret.findViewById(R.id.swdrawer_list_filter_default_item).setVisibility(View.GONE);
        }
        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a list row unchecks and hides the default row's checkmark, since the two
                // choices exclude each other.
                if (mCheckView != null && mCheckView.isChecked()) {
                    mCheckView.setChecked(false);
                    mCheckView.setVisibility(View.INVISIBLE);
                }
                mAdapter.setSelection(position);
                mAdapter.notifyDataSetChanged();
                // The adapter item is cast to FilterValueModel, so the list's items must implement
                // it.
                mFilter.setFilterValue((FilterValueModel)mAdapter.getItem(position));
                getSelectionListener().onFilterSelected(mFilter);
            }
        });
        mListView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.slide_in_left));
    }

    @Override
    public void setFilter(Filter filter) {
        this.mFilter = (ListFilter) filter;
    }
}
