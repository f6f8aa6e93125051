/*
 * Shows the UPL property rows from the database as a multiple-choice list and turns the user's
 * picks into a filter value. Each row's mChecked flag holds the lasting selection, and the
 * ListView's own choices are rebuilt from those flags whenever the view is created. On every click
 * the checked rows' filterIntId values are joined with commas and passed to
 * setFilterValueFromString; unchecking everything calls resetFilter instead. onCreate must run
 * first, because it builds the adapter that every other method uses.
 */
package com.solroren.sw.SWE.visit.navigation.distribution;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.core.toolbar.filter.custom.view.CustomViewFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Multiselect filter for UPL
 */
public class UPLMultiselectFilter extends CustomViewFilter implements AdapterView.OnItemClickListener {

    private ListView mListView;
    /**
     * The adapter's models carry the selection in mChecked, so the selection outlives any one
     * ListView instance.
     */
    private Adapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built here, before onCreateView, resetViewFilter and getFilterTextValue
        // run, because all three read mAdapter without a null check.
        final Cursor base = DbBase.open(DbDistribution.getUplProperties());
        mAdapter = new Adapter(getActivity(), base);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        mListView = new ListView(getActivity());
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(mAdapter);
        // A new ListView starts with no choices, so checks are restored from the model flags. For
        // example, if item 2 was checked before the view was recreated, row 2 is checked again.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mListView.setItemChecked(i, mAdapter.getItem(i).mChecked);
        }
        mListView.setOnItemClickListener(this);
        return mListView;
    }

    @Override
    public void resetViewFilter() {
        // The view may not have been created yet, so in that case only the model flags are
        // cleared.
        if (mListView != null) {
            mListView.clearChoices();
        }
        for (CheckBoxListValueModel item : mAdapter.getItems()) {
            item.mChecked = false;
        }
    }

    @Override
    public String getFilterTextValue() {
        // Display text is the checked rows' filterValue strings joined by newlines. For example,
        // "A" and "C" checked give "A\nC", and nothing checked gives an empty string.
        String s = "";
        final List<CheckBoxListValueModel> filtersList = mAdapter.getItems();
        for (CheckBoxListValueModel filterValue : filtersList) {
            if (filterValue.mChecked) {
                s += (s.length() == 0 ? "" : "\n") + filterValue.filterValue;
            }
        }
        return s;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In CHOICE_MODE_MULTIPLE the list toggles the clicked row's check state before calling
        // onItemClick, so this array already includes the click.
        final SparseBooleanArray checked = mListView.getCheckedItemPositions();
        final ArrayList<String> list = new ArrayList<>();
        boolean anyChecked = false;
        final int size = mListView.getAdapter().getCount();
        for (int i = 0; i < size; i++) {
            final CheckBoxListValueModel item = mAdapter.getItem(i);
            // Every flag is rewritten, not just the clicked one, so the models match the list
            // exactly. SparseBooleanArray.get returns false for positions that were never set.
            item.mChecked = checked.get(i);
            if (checked.get(i)) {
                anyChecked = true;
                list.add(String.valueOf(item.filterIntId));
            }
        }
        // For example, ids 4 and 9 checked give the value "4,9". When nothing is checked, the
        // filter is reset rather than given an empty string.
        if (!anyChecked) {
            resetFilter();
        } else {
            setFilterValueFromString(TextUtils.join(",", list));
        }
    }

    /**
     * Maps the cursor rows to CheckBoxListValueModel items. Each row uses the platform
     * multiple-choice layout, whose CheckedTextView shows the check state that the ListView sets.
     */
    private static class Adapter extends DbCollectionAdapter<CheckBoxListValueModel> {

        public Adapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        public List<CheckBoxListValueModel> getItems() {
            return mCollection.asList();
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            // Inflating against the parent without attaching resolves the layout params and leaves
            // attachment to the ListView.
            final View view = LayoutInflater.from(mContext).inflate(
                    android.R.layout.simple_list_item_multiple_choice, parent, false);
            final ViewHolder holder = new ViewHolder();
            holder.mSelectedRowCheckmark = (CheckedTextView) view.findViewById(android.R.id.text1);
            // AbsListView.LayoutParams are used because the row is a direct child of a ListView:
            // full width, height wrapping the text.
            holder.mSelectedRowCheckmark.setLayoutParams(new AbsListView.
                    LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.mSelectedRowCheckmark.setPadding(
                    mContext.getResources().getDimensionPixelSize(R.dimen._base_padding_lr), 0, 0, 0);
            holder.mSelectedRowCheckmark.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
                    .getDimension(R.dimen._text_size_body_1));
            holder.mSelectedRowCheckmark.setTextColor(mContext.getResources().getColor(R.color.c__text_color_950));
            holder.mSelectedRowCheckmark.setTypeface(Typeface.SANS_SERIF);
            view.setTag(holder);
            return view;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
            CheckBoxListValueModel model = getItem(position);
            // Only the text is bound here; the check mark comes from the ListView's choices, not
            // from model.mChecked.
            holder.mSelectedRowCheckmark.setText(model.filterValue);
        }

        static class ViewHolder {
            public CheckedTextView mSelectedRowCheckmark;
        }
    }
}
