/*
 * Shows a multi-select list filter as a list of checkable rows, plus an optional select-all row
 * with a three-state check icon. setFilter must run before the layout is built, because
 * onCreateFilterLayout reads the adapter from mFilter.getFilterExtraData(). A row click or a
 * select-all click follows the same path: read the filter's MultiSelectValue, or start a new one
 * if it has none, change it, store it back on the filter, refresh the list and the icon, and then
 * notify the selection listener. The icon comes from the adapter's getCheckingStatus() through
 * getCheckedDrawable.
 */
package com.solroren.sw.corelib.ui.toolbar.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.MultiSelectListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.MultiSelectListFilter;

public class DrawerMultiSelectFiltersFragment extends FilterViewFragment
{
    /**
     * These three states are compared with the adapter's getCheckingStatus() result and mapped to
     * drawables in getCheckedDrawable.
     */
    public static final short UNCHECKED = 0;
    public static final short CHECKED = 1;
    public static final short PARTIALLY_CHECKED = 2;

    private ListView mListView;
    protected MultiSelectListFilter mFilter;
    private MultiSelectListAdapter mAdapter;
    /**
     * Stays null when the select-all row is hidden, so the row-click and refresh paths check it
     * before updating the icon.
     */
    private ImageView mCheckAll;

    @Override
    protected View onCreateFilterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.widget_swdrawer_list_filter_frg, container, false);
        mListView = view.findViewById(R.id.sub_filters_list);
        // mFilter is read here, so setFilter must already have been called.
        mAdapter = (MultiSelectListAdapter) mFilter.getFilterExtraData();
        mListView.setAdapter(mAdapter);
        // The select-all row is shown only while the filter keeps its default label and the
        // adapter has at least one model. Filter.changeDefaultValue turns that label off.
        if (mFilter.hasAllDefaultLabel() && mAdapter.getAllModels().size() > 0)
        {
            TextView defaultFilterTextView = view.findViewById(R.id.swdrawer_list_filter_default_textview);
            defaultFilterTextView.setText(mFilter.getFilterDefaultLabel());
            mCheckAll = view.findViewById(R.id.swdrawer_list_filter_default_check_all);
            mCheckAll.setVisibility(View.VISIBLE);
            mCheckAll.setImageDrawable(getActivity().getResources().getDrawable(getCheckedDrawable(mAdapter.getCheckingStatus())));
            view.findViewById(R.id.swdrawer_list_filter_default_item).setOnClickListener(v ->
            {
                // A filter can hold a null value, for example after resetFilter, so a new empty
                // MultiSelectValue is used in that case.
                MultiSelectValue value = (MultiSelectValue) mFilter.getFilterValue();
                if (value == null)
                    value = new MultiSelectValue();
                // An unchecked or partial state selects every model not yet selected, so 2 of 5
                // checked becomes 5 of 5. A fully checked state clears them all.
                if (mAdapter.getCheckingStatus() == UNCHECKED || mAdapter.getCheckingStatus() == PARTIALLY_CHECKED){
                    for (ListItemValueModel model : mAdapter.getAllModels())
                    {
                        if (!value.isSelected(model))
                            value.select(model);
                    }
                }
                else if (mAdapter.getCheckingStatus() == CHECKED){
                    value.deselectAll();
                }
                // The value is stored even when it was just created, so setFilterValue recomputes
                // the filter's selected flag from the value's text.
                mFilter.setFilterValue(value);
                mAdapter.notifyDataSetChanged();
                mCheckAll.setImageDrawable(getActivity().getResources().getDrawable(getCheckedDrawable(mAdapter.getCheckingStatus())));
                // The listener is called last, after the value, the list and the icon have been
                // updated.
                getSelectionListener().onFilterSelected(mFilter);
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
        // Each click flips one row: an unchecked position is selected in the value, and a checked
        // position is deselected.
        mListView.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long l) ->
        {
            MultiSelectValue value = (MultiSelectValue) mFilter.getFilterValue();
            if (value == null)
                value = new MultiSelectValue();
            if (!mAdapter.isPositionChecked(position))
            {
                value.select(mAdapter.getItem(position));
            }
            else
            {
                value.deselect(mAdapter.getItem(position));
            }

            mFilter.setFilterValue(value);
            mAdapter.notifyDataSetChanged();
            // mCheckAll exists only when the select-all row was shown.
            if (mCheckAll != null)
            {
                mCheckAll.setImageDrawable(getActivity().getResources().getDrawable(getCheckedDrawable(mAdapter.getCheckingStatus())));
            }
            getSelectionListener().onFilterSelected(mFilter);
        });
        mListView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left));
    }

    /**
     * Redraws the icon and the list from the adapter's current state without changing the filter
     * value.
     */
    @Override
    public void onFilterRefresh()
    {
        if (mCheckAll != null)
        {
            mCheckAll.setImageDrawable(getActivity().getResources().getDrawable(getCheckedDrawable(mAdapter.getCheckingStatus())));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setFilter(Filter filter)
    {
        // Throws ClassCastException if the filter is not a MultiSelectListFilter.
        mFilter = (MultiSelectListFilter) filter;
    }

    private int getCheckedDrawable(short checkingStatus){
        switch (checkingStatus){
            case UNCHECKED:
                return R.drawable._ic_checkbox_unchecked;
            case CHECKED:
                return R.drawable._ic_checkbox_checked;
            case PARTIALLY_CHECKED:
                return R.drawable._ic_checkbox_particular_checked;
        }
        // Any status outside the three constants falls back to the unchecked drawable.
        return R.drawable._ic_checkbox_unchecked;
    }

    @Override
    public Integer[] getRequiredBtn()
    {
        return new Integer[]{1};
    }
}
