/*
 * Builds a multi-choice list filter from the custom filters stored for "route" in the current
 * locale's language. The loaded list is registered with the helper singleton under key 1 and is
 * also the adapter's backing list, so all of them share the same model objects. Each tap copies
 * the ListView's checked positions into the models. It then clears the filter when nothing is
 * checked, and otherwise passes the whole list to setFilterValue. onCreate must run before
 * onCreateView, because the adapter wraps the list that onCreate loads.
 */
package com.solroren.sw.SWE.directory.outlets;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbCustomFilters;
import com.solroren.sw.SWE.db.units.Outlets.DbCustomFiltersHelper;
import com.solroren.sw.SWE.other_model.CheckBoxListModel;
import com.solroren.sw.core.toolbar.filter.custom.CustomViewFilter;

import java.util.ArrayList;
import java.util.List;

public class CustomFilter extends CustomViewFilter implements AdapterView.OnItemClickListener {

    private ListView mListView;
    /**
     * A single list object is shared by the adapter, the helper and this class, so setChecked
     * calls are seen by all three.
     */
    private ArrayList<CheckBoxListModel> mFilterList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String language = getActivity().getResources().getConfiguration().locale
                .getLanguage();

        mFilterList = DbCustomFilters.getCustomFiltersList(getActivity(), "route", language);
        DbCustomFiltersHelper.getInstance().setFiltersList(1, mFilterList);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater) {

        mListView = new ListView(getActivity());
        // Multiple-choice mode makes the ListView track the checked positions that onItemClick
        // reads.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new Adapter(getActivity(), mFilterList));
        mListView.setOnItemClickListener(this);

        return mListView;
    }

    @Override
    public void resetViewFilter() {
        // Only the ListView's checks are cleared. The models keep their checked flags until the
        // next item click copies the states over them.
        if (mListView != null)
            mListView.clearChoices();
    }

    @Override
    public String getFilterTextValue() {
        // Joins checked names with newlines, so checked items "A" and "C" give "A\nC". With
        // nothing checked the result is "".
        String result = "";
        for (CheckBoxListModel customFilter : mFilterList) {
            if(customFilter.isChecked()) {
                result = new StringBuilder(result)
                        .append(result.length() == 0 ? "" : "\n")
                        .append(customFilter.getName()).toString();
            }
        }
        return result;
    }


    private static class Adapter extends ArrayAdapter<CheckBoxListModel> {
        public Adapter(Context context, List<CheckBoxListModel> objects) {
            super(context, android.R.layout.simple_list_item_multiple_choice, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused, and all styling is set again on every call, so each row
            // looks the same whether new or recycled.
            CheckedTextView view = (CheckedTextView) (convertView == null ? LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false) : convertView);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            view.setText(getItem(position).getName());
            view.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen._base_padding_lr), 0, 0, 0);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen._text_size_body_1));
            view.setTextColor(getContext().getResources().getColor(R.color._text_color));
            view.setTypeface(Typeface.SANS_SERIF);
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The sparse array returns false for any position that was never checked.
        SparseBooleanArray positions = mListView.getCheckedItemPositions();
        boolean hasCheckedItems = false;
        // List position j is mapped to model index j, which holds because the adapter wraps
        // mFilterList in the same order.
        for (int j = 0, count = mListView.getAdapter().getCount(); j < count; j++) {
            CheckBoxListModel c = mFilterList.get(j);
            c.setChecked(positions.get(j));
            if(positions.get(j))
                hasCheckedItems = true;
        }

        // When at least one item is checked, the whole list is passed on, unchecked items
        // included. Their flags tell which items apply.
        if(!hasCheckedItems)
            resetFilter();
        else
            setFilterValue(mFilterList);
    }
}
