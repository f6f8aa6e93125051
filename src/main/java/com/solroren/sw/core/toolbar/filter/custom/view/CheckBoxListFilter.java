/*
 * Shows a list of CheckBoxListValueModel items as a multiple-choice ListView and keeps each item's
 * mChecked flag in step with the list's checked positions. The items come from the fragment
 * arguments. Whichever of the restore, resume, reset or text methods runs first loads them lazily.
 * They are written back into the arguments on save, or when resetCollection replaces them. The
 * filter value is the checked items' filterIntId values joined by commas: onItemClick builds it,
 * onRestoreStateFromValue turns it back into flags, and getFilterTextValue shows the checked
 * items' filterValue texts, one per line.
 */
package com.solroren.sw.core.toolbar.filter.custom.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.core.toolbar.filter.custom.model.StringValueModel;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.util.ArrayList;

public class CheckBoxListFilter extends CustomViewFilter implements
        AdapterView.OnItemClickListener {

    /**
     * Arguments key for the item list, read and written by every method that touches mCollection.
     */
    private static String BUNDLE_KEY_COLLECTION = "bundle_key_collection";

    private ListView mListView;

    /**
     * The adapter wraps this same list object, so its clear and add calls change this field's
     * contents too.
     */
    private ArrayList<CheckBoxListValueModel> mCollection;

    private Adapter mAdapter;

    /**
     * The cast only succeeds if asList returns an ArrayList at runtime; any other List type throws
     * ClassCastException here.
     */
    public static CheckBoxListFilter newInstance(DbCollection<CheckBoxListValueModel> collection) {
        CheckBoxListFilter checkBoxListFilter = new CheckBoxListFilter();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(BUNDLE_KEY_COLLECTION, (ArrayList<CheckBoxListValueModel>) collection.asList());
        checkBoxListFilter.setArguments(bundle);
        return checkBoxListFilter;
    }

    @Override
    protected void onRestoreStateFromValue() {
        if (mCollection == null) {
            mCollection = getArguments().getParcelableArrayList(BUNDLE_KEY_COLLECTION);
        }
        String[] splittedFilters = ((StringValueModel) mFilter.getFilterValue()).getValue().split(",");
        for (CheckBoxListValueModel itemsValueModel : mCollection) {
            for (String splittedFilter : splittedFilters) {
                if (splittedFilter.equals(String.valueOf(itemsValueModel.filterIntId))) {
                    itemsValueModel.mChecked = true;
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater) {
        mListView = new ListView(getActivity());
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(this);
        return mListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCollection == null) {
            mCollection = getArguments().getParcelableArrayList(BUNDLE_KEY_COLLECTION);
        }
        mAdapter = new Adapter(getActivity(), mCollection);
        mListView.setAdapter(mAdapter);
        for (int i = 0; i < mCollection.size(); i++) {
            mListView.setItemChecked(i, mCollection.get(i).mChecked);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the items, including their current mChecked flags, back into the arguments so a
        // recreated fragment starts from them.
        getArguments().putParcelableArrayList(BUNDLE_KEY_COLLECTION, mCollection);
    }

    @Override
    public void resetViewFilter() {
        if (mCollection == null) {
            mCollection = getArguments().getParcelableArrayList(BUNDLE_KEY_COLLECTION);
        }
        // Clears the model flags and the list view's checked positions.
        for (CheckBoxListValueModel collection : mCollection) {
            collection.mChecked = false;
        }
        // The view and adapter do not exist until onCreateView and onResume have run, so this may
        // be called before either.
        if (mListView != null) {
            mListView.clearChoices();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getFilterTextValue() {
        String str = "";
        if (mCollection == null) {
            mCollection = getArguments().getParcelableArrayList(BUNDLE_KEY_COLLECTION);
        }
        for (CheckBoxListValueModel collection : mCollection) {
            if (collection.mChecked) {
                str += str.length() == 0 ? "" : "\n";
                str += collection.filterValue;
            }
        }
        return str;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SparseBooleanArray checkedItemPositions = mListView.getCheckedItemPositions();
        ArrayList<String> list = new ArrayList<>();
        boolean isAnyChecked = false;

        int length = mListView.getAdapter().getCount();
        for (int i = 0; i < length; i++) {
            CheckBoxListValueModel collection = mAdapter.getItem(i);
            collection.mChecked = checkedItemPositions.get(i);
            if (checkedItemPositions.get(i)) {
                isAnyChecked = true;
                list.add(String.valueOf(collection.filterIntId));
            }
        }
        if (!isAnyChecked) {
            resetFilter();
        } else {
            String join = TextUtils.join(",", list);
            setFilterValueFromString(join);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * With an adapter, the wrapped list (mCollection) is emptied and refilled in place; without
     * one, the field simply points at the new list. Either way the new list replaces the one in
     * the arguments.
     */
    public void resetCollection(DbCollection<CheckBoxListValueModel> collection) {
        ArrayList<CheckBoxListValueModel> list = (ArrayList<CheckBoxListValueModel>) collection.asList();
        if (mAdapter != null) {
            mAdapter.resetCollection(list);
        } else {
            mCollection = list;
        }
        getArguments().putParcelableArrayList(BUNDLE_KEY_COLLECTION, list);

    }

    /**
     * Each row shows an item's filterValue text and a checkmark taken from its mChecked flag.
     */
    private static class Adapter extends ArrayAdapter<CheckBoxListValueModel> {

        public Adapter(Context context, ArrayList<CheckBoxListValueModel> mCollection) {
            super(context, R.layout.row_check_box_list_filter, mCollection);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Only new rows are inflated; recycled rows reuse the child views cached in their
            // ViewHolder tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_check_box_list_filter, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.mSelectedRowCheckmark = (CheckedTextView) convertView.findViewById(R.id.row_check_box_filter);
                viewHolder.mSelectedRowTextView = (TextView) convertView.findViewById(R.id.row_check_box_filter_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.mSelectedRowTextView.setText(getItem(position).filterValue);
            viewHolder.mSelectedRowCheckmark.setChecked(getItem(position).mChecked);
            return convertView;
        }

        /**
         * Empties the wrapped list, refills it item by item and redraws.
         */
        public void resetCollection(ArrayList<CheckBoxListValueModel> collection) {
            clear();
            for (CheckBoxListValueModel aCollection : collection) {
                add(aCollection);
            }
            notifyDataSetChanged();
        }

        static class ViewHolder {
            public CheckedTextView mSelectedRowCheckmark;
            public TextView mSelectedRowTextView;
        }
    }
}
