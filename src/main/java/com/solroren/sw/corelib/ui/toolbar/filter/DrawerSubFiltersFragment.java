/*
 * Shows a single-select list filter: a list with one selected row, plus an optional default row
 * that stands for no selection. The adapter holds the selected position, and POSITION_UNSELECTED
 * marks the default row. mIsChecked mirrors the default row's checkmark. Clicking a list row
 * stores that row's item as the filter value, while clicking the default row resets the filter.
 * Both paths then notify the selection listener, and setFilter must run before the layout is
 * built.
 */
package com.solroren.sw.corelib.ui.toolbar.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListFilter;

public class DrawerSubFiltersFragment extends FilterViewFragment
{
    /**
     * This is the adapter selection value used when the default row, not a list row, is chosen.
     */
    public static final int POSITION_UNSELECTED = -1;

    private ListView mListView;
    private CheckedTextView mCheckView;
    /**
     * Changes only when mCheckView exists. Without the checkmark view it stays false, so every
     * click on the default row repeats the reset.
     */
    private boolean mIsChecked;
    protected ListFilter mFilter;
    private ListAdapter<?> mAdapter;

    @Override
    protected View onCreateFilterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.widget_swdrawer_list_filter_frg, container, false);
        mListView = view.findViewById(R.id.sub_filters_list);
        mAdapter = (ListAdapter<?>) mFilter.getFilterExtraData();
        mListView.setAdapter(mAdapter);
        // Unlike the multi-select fragment, the default row is shown here even when the adapter is
        // empty.
        if (mFilter.hasAllDefaultLabel())
        {
            TextView defaultFilterTextView = view.findViewById(R.id.swdrawer_list_filter_default_textview);
            defaultFilterTextView.setText(mFilter.getFilterDefaultLabel());
            mCheckView = view.findViewById(R.id.swdrawer_list_filter_default_checkmark);
            // The layout may not contain a checkmark view, so every use of it is null-checked.
            if (mCheckView != null)
            {
                mCheckView.setVisibility(mAdapter.getSelection() == POSITION_UNSELECTED ? View.VISIBLE : View.INVISIBLE);
                mCheckView.setChecked(mAdapter.getSelection() == POSITION_UNSELECTED);
                mIsChecked = mAdapter.getSelection() == POSITION_UNSELECTED;
            }
            view.findViewById(R.id.swdrawer_list_filter_default_item).setOnClickListener(v ->
            {
                // Clicking a default row that is already checked does nothing.
                if (!mIsChecked)
                {
                    if (mCheckView != null)
                    {
                        mIsChecked = true;
                        mCheckView.setChecked(true);
                        mCheckView.setVisibility(View.VISIBLE);
                    }
                    mAdapter.setSelection(POSITION_UNSELECTED);
                    mAdapter.notifyDataSetChanged();
                    // resetFilter(false) clears the value and the selected flag only if the
                    // filter's enabled flag is set.
                    mFilter.resetFilter(false);
                    getSelectionListener().onFilterSelected(mFilter);
                }
            });
        }
        else
        {
            view.findViewById(R.id.swdrawer_list_filter_default_item).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mListView.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long l) ->
        {
            // Clears the default row's checkmark before the clicked row becomes the selection.
            if (mCheckView != null)
            {
                if (mIsChecked)
                {
                    mIsChecked = false;
                    mCheckView.setChecked(false);
                    mCheckView.setVisibility(View.INVISIBLE);
                }
            }
            mAdapter.setSelection(position);
            mAdapter.notifyDataSetChanged();

            // The clicked row's item becomes the filter value, so clicking the same row again
            // stores it again and notifies again.
            mFilter.setFilterValue(mAdapter.getItem(position));
            getSelectionListener().onFilterSelected(mFilter);
        });
        mListView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left));
    }

    @Override
    public void setFilter(Filter filter)
    {
        mFilter = (ListFilter) filter;
    }
}
