/*
 * Shows a multi-select list filter in a drawer, using the MultiSelectListAdapter held as the
 * filter's extra data. Each tap toggles an item in the filter's MultiSelectValue, writes the value
 * back, refreshes the list and notifies the selection listener. An optional check-all row selects
 * every item when none or some are checked, and clears all selections when all are checked.
 * setFilter must be called before the layout is created, since onCreateFilterLayout reads mFilter,
 * and onActivityCreated relies on the mListView set there.
 */
package com.solroren.sw.core.toolbar.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.core.toolbar.filter.list.MultiSelectListAdapter;
import com.solroren.sw.core.toolbar.filter.list.MultiSelectListFilter;
import com.solroren.sw.supervisor.outlets.MultiSelectValue;

public class DrawerMultiSelectFiltersFragment extends FilterViewFragment {

    /**
     * Status codes compared with the adapter's getCheckingStatus() result and mapped to checkbox
     * icons by getCheckedDrawable.
     */
    public static final short UNCHECKED = 0;
    public static final short CHECKED = 1;
    public static final short PARTIALLY_CHECKED = 2;

    private ListView mListView;
    private MultiSelectListAdapter mAdapter;
    protected MultiSelectListFilter mFilter;
    /**
     * Assigned only when the check-all row is shown and null otherwise, which the item click
     * handler checks before touching it.
     */
    private ImageView mCheckAll;

    @Override
    protected View onCreateFilterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_swdrawer_list_filter_frg, container, false);

        mListView = view.findViewById(android.R.id.list);
        mAdapter = (MultiSelectListAdapter) mFilter.getFilterExtraData();
        mListView.setAdapter(mAdapter);
        // The check-all row appears only if the filter shows its default label and the adapter
        // holds at least one model; otherwise the row is hidden.
        if (mFilter.hasAllDefaultLabel() && mAdapter.getAllModels().size() > 0) {
            ((TextView) view.findViewById(R.id.swdrawer_list_filter_default_textview)).setText(mFilter.getFilterDefaultLabel());
            mCheckAll = view.findViewById(R.id.swdrawer_list_filter_default_check_all);
            mCheckAll.setVisibility(View.VISIBLE);
            mCheckAll.setImageDrawable(getActivity().getResources().getDrawable(getCheckedDrawable(mAdapter.getCheckingStatus())));
            view.findViewById(R.id.swdrawer_list_filter_default_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The filter value is null before any selection, so a fresh empty
                    // MultiSelectValue is started instead.
                    MultiSelectValue checkedData = (MultiSelectValue) mFilter.getFilterValue();
                    if (checkedData == null) {
                        checkedData = new MultiSelectValue();
                    }

                    // Example: with 3 models and 1 selected (partially checked), the loop selects
                    // the other 2, and isSelected keeps the already selected one from being added
                    // twice. When all are checked, a tap clears every selection.
                    if (mAdapter.getCheckingStatus() == UNCHECKED || mAdapter.getCheckingStatus() == PARTIALLY_CHECKED) {
                        for (ListItemValueModel item : mAdapter.getAllModels()) {
                            if (!checkedData.isSelected(item)) {
                                checkedData.select(item);
                            }
                        }
                    } else if (mAdapter.getCheckingStatus() == CHECKED) {
                        checkedData.deselectAll();
                    }
                    // The filter is updated first, then the list and the check-all icon are
                    // redrawn from the adapter's checking status, and the listener is told last.
                    mFilter.setFilterValue(checkedData);
                    mAdapter.notifyDataSetChanged();
                    mCheckAll.setImageDrawable(getActivity().getResources().getDrawable(getCheckedDrawable(mAdapter.getCheckingStatus())));
                    getSelectionListener().onFilterSelected(mFilter);
                }
            });
        } else {
            view.findViewById(R.id.swdrawer_list_filter_default_item).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MultiSelectValue checkedData = (MultiSelectValue) mFilter.getFilterValue();
                if (checkedData == null) {
                    checkedData = new MultiSelectValue();
                }
                // Toggles the tapped item in the shared MultiSelectValue: an unchecked position is
                // selected and a checked one is deselected.
                if (!mAdapter.isPositionChecked(position)) {
                    checkedData.select(mAdapter.getItem(position));
                } else {
                    checkedData.deselect(mAdapter.getItem(position));
                }
                mFilter.setFilterValue(checkedData);
                mAdapter.notifyDataSetChanged();
                // The "check all" item is hidden when there is no default label or no models
                if (mCheckAll != null) {
                    mCheckAll.setImageDrawable(getActivity().getResources().getDrawable(getCheckedDrawable(mAdapter.getCheckingStatus())));
                }
                getSelectionListener().onFilterSelected(mFilter);
            }
        });
        // Slides the list in from the left each time the fragment's activity is created.
        mListView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.slide_in_left));
    }

    @Override
    public void setFilter(Filter filter) {
        // The cast throws ClassCastException if a filter that is not a MultiSelectListFilter is
        // passed.
        this.mFilter = (MultiSelectListFilter) filter;
    }
    
    /**
     * Maps a checking status to a checkbox icon; any value other than PARTIALLY_CHECKED or
     * CHECKED, including UNCHECKED, gives the unchecked icon.
     */
    private int getCheckedDrawable(short selected) {
        int selectedDrawable;
        switch (selected) {
            case PARTIALLY_CHECKED:
                selectedDrawable = R.drawable._ic_checkbox_particular_checked;
                break;
            case CHECKED:
                selectedDrawable = R.drawable._ic_checkbox_checked;
                break;
            default:
                selectedDrawable = R.drawable._ic_checkbox_unchecked;
                break;
        }
        return selectedDrawable;
    }
}
