/*
 * Shows a multi-choice list of checkbox items and turns the checked items into a comma-separated
 * id string that becomes the filter value. The item list lives in the fragment arguments under
 * BUNDLE_KEY_COLLECTION, and each method that may run before onResume loads mCollection from there
 * first. onResume builds the adapter and copies each item's mChecked flag into the ListView, and
 * clicks copy the ListView's checked positions back into the items and update the filter.
 * onRestoreStateFromValue reads the id string back into the flags, and onSaveInstanceState writes
 * the items, with their flags, back into the arguments.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.view;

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

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.StringValueModel;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxListFilter extends CustomViewFilter implements AdapterView.OnItemClickListener {
    private static String BUNDLE_KEY_COLLECTION = "bundle_key_collection";

    private ListView mListView;
    private Adapter mAdapter;
    private ArrayList<CheckBoxListValueModel> mCollection;

    @Override
    public View onCreateView(LayoutInflater layoutInflater) {
        mListView = new ListView(getActivity());
        // Multiple-choice mode makes the ListView track checked positions, which onItemClick
        // reads.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(this);

        return mListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An existing list is kept, so flags set by onRestoreStateFromValue or by earlier clicks
        // survive a resume.
        if (mCollection == null)
            mCollection = getArguments().getParcelableArrayList(BUNDLE_KEY_COLLECTION);

        mAdapter = new Adapter(getActivity(), mCollection);
        mListView.setAdapter(mAdapter);

        // The ListView's checked positions start from the items' flags, and onItemClick relies on
        // the two matching by position.
        for (int i = 0; i < mCollection.size(); i++)
            mListView.setItemChecked(i, mCollection.get(i).mChecked);
    }

    public static CheckBoxListFilter newInstance(List<CheckBoxListValueModel> filterValues) {
        CheckBoxListFilter filter = new CheckBoxListFilter();

        ArrayList<CheckBoxListValueModel> collection = new ArrayList<> (filterValues);
        Bundle args = new Bundle();
        args.putParcelableArrayList(BUNDLE_KEY_COLLECTION, collection);
        filter.setArguments(args);

        return filter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The arguments carry the current list, checked flags included, so a recreated fragment
        // starts from the same selection.
        getArguments().putParcelableArrayList(BUNDLE_KEY_COLLECTION, mCollection);
    }

    @Override
    public void resetViewFilter() {
        if (mCollection == null)
            mCollection = getArguments().getParcelableArrayList(BUNDLE_KEY_COLLECTION);

        // Clears the item flags, the ListView's checked positions and the drawn rows; this method
        // does not touch the filter value itself.
        for (CheckBoxListValueModel model : mCollection) {
            model.mChecked = false;
        }
        if (mListView != null)
            mListView.clearChoices();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public String getFilterTextValue() {
        if (mCollection == null)
            mCollection = getArguments().getParcelableArrayList(BUNDLE_KEY_COLLECTION);

        String filterText = "";
        for (CheckBoxListValueModel aCollection : mCollection) {
            if (aCollection.mChecked)
                filterText += (filterText.length() == 0 ? "" : "\n") + aCollection.filterValue;
        }
        return filterText;
    }

    @Override
    protected void onRestoreStateFromValue() {
        if (mCollection == null)
            mCollection = getArguments().getParcelableArrayList(BUNDLE_KEY_COLLECTION);

        // The filter value is expected to be a StringValueModel holding ids such as "3,7", as
        // onItemClick sets it. Items whose filterIntId appears there are marked checked, and every
        // other item keeps the flag it already had.
        String[] ids = ((StringValueModel) mFilter.getFilterValue()).getValue().split(",");
        for (CheckBoxListValueModel aCollection : mCollection) {
            for (String id : ids) {
                if (id.equals(String.valueOf(aCollection.filterIntId))) {
                    aCollection.mChecked = true;
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SparseBooleanArray isChecked = mListView.getCheckedItemPositions();
        boolean isAllFalse = true;
        List<String> ids = new ArrayList<>();
        // SparseBooleanArray.get returns false for positions never checked, so every item gets a
        // definite flag.
        for (int i = 0; i < mListView.getAdapter().getCount(); i++) {
            CheckBoxListValueModel model = mAdapter.getItem(i);
            model.mChecked = isChecked.get(i);
            if (isChecked.get(i)) {
                isAllFalse = false;
                ids.add(String.valueOf(model.filterIntId));
            }
        }

        // With nothing checked the filter is reset instead of being set to an empty id string;
        // otherwise the ids are joined in list order, e.g. "3,7".
        if (isAllFalse)
            resetFilter();
        else
            setFilterValueFromString(TextUtils.join(",", ids));

        mAdapter.notifyDataSetChanged();
    }

    public void resetCollection(ArrayList<CheckBoxListValueModel> collection) {
        // The adapter was built over mCollection, so clearing and refilling it through
        // ArrayAdapter also replaces mCollection's contents; without an adapter the new list is
        // used directly. The arguments are updated either way, so later lazy loads see the new
        // list.
        if (mAdapter != null)
            mAdapter.resetCollection(collection);
        else
            mCollection = collection;
        getArguments().putParcelableArrayList(BUNDLE_KEY_COLLECTION, collection);
    }

    private static class Adapter extends ArrayAdapter<CheckBoxListValueModel> {

        public Adapter(Context context, ArrayList<CheckBoxListValueModel> users) {
            super(context, R.layout.row_check_box_list_filter, users);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and their views cached in a ViewHolder tag; recycled rows
            // only get new text and a new check state.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_check_box_list_filter,
                        parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.mSelectedRowCheckmark = (CheckedTextView) convertView.findViewById(R.id.row_check_box_filter);
                viewHolder.mSelectedRowTextView = ((TextView) convertView.findViewById(R.id.row_check_box_filter_text));
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.mSelectedRowTextView.setText(getItem(position).filterValue);
            // The check mark comes from the item's flag, which onItemClick keeps in step with the
            // ListView.
            viewHolder.mSelectedRowCheckmark.setChecked(getItem(position).mChecked);
            return convertView;
        }

        public void resetCollection(ArrayList<CheckBoxListValueModel> collection) {
            clear();
            for (CheckBoxListValueModel model : collection)
                add(model);

            notifyDataSetChanged();
        }

        static class ViewHolder {
            public CheckedTextView mSelectedRowCheckmark;
            public TextView mSelectedRowTextView;
        }
    }
}
