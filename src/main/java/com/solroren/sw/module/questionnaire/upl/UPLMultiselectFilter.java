/*
 * Shows a checkable list of filter values and turns the ticked ones into a comma-separated id
 * string for the filter. getInstance stores all values and an empty selection in the arguments,
 * and onCreate reads both back. onSaveInstanceState writes the current selection into the
 * arguments so the next onCreate restores it. Row clicks update mSelectedValues, and the adapter
 * reads the same list when binding rows, so the checkmarks and the filter value always agree.
 */
package com.solroren.sw.module.questionnaire.upl;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;

import java.util.ArrayList;
import java.util.List;

public class UPLMultiselectFilter extends CustomViewFilter implements AdapterView.OnItemClickListener {
    private static final String BUNDLE_VALUES = "BUNDLE_VALUES";
    private static final String BUNDLE_SELECTED_VALUES = "BUNDLE_SELECTED_VALUES";

    private Adapter mAdapter;
    private boolean isContractMatrixForced;
    /**
     * Static, so one flag is shared by every instance.
     */
    private static boolean isFilterReset;
    /**
     * Selected models in the order they were ticked. It is null until onCreate runs.
     */
    private ArrayList<CheckBoxListValueModel> mSelectedValues;

    public UPLMultiselectFilter() {
        // Read once at construction, so a later preference change does not affect this instance.
        this.isContractMatrixForced = Preferences.getObj().B_ENFORCE_CONTRACT_MATRIX_FILTERING.get();
    }

    public static UPLMultiselectFilter getInstance(List<CheckBoxListValueModel> checkBoxValueModels) {
        UPLMultiselectFilter instance = new UPLMultiselectFilter();
        Bundle args = new Bundle();
        args.putParcelableArrayList(BUNDLE_VALUES, new ArrayList<>(checkBoxValueModels));
        // An empty selection, so a fresh filter starts with nothing ticked.
        args.putParcelableArrayList(BUNDLE_SELECTED_VALUES, new ArrayList<>());
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedValues = getArguments().getParcelableArrayList(BUNDLE_SELECTED_VALUES);
        mAdapter = new Adapter(getActivity(), getArguments().getParcelableArrayList(BUNDLE_VALUES));
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void resetViewFilter() {
        // The null check covers a call made before onCreate.
        if (mSelectedValues != null)
            mSelectedValues.clear();
    }

    @Override
    public String getFilterTextValue() {
        String text = "";
        if (mSelectedValues != null && mAdapter != null) {
            for (CheckBoxListValueModel model : mSelectedValues) {
                // Names one per line, in tick order. The result is empty when nothing is selected.
                text += (text.length() == 0 ? "" : "\n") + model.filterValue;
            }
        }
        return text;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the selection into the arguments so onCreate reads it back after recreation.
        getArguments().putParcelableArrayList(BUNDLE_SELECTED_VALUES, mSelectedValues);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The holder comes from newView's setTag. The new state is the inverse of the row's
        // current checkmark.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        CheckBoxListValueModel model = mAdapter.getItem(position);
        boolean isChecked = !viewHolder.mSelectedRowCheckmark.isChecked();
        viewHolder.mSelectedRowCheckmark.setChecked(isChecked);

        if (isChecked) {
            // contains and indexOf rely on CheckBoxListValueModel equality, so a model is never
            // added twice.
            if (!mSelectedValues.contains(model)) {
                mSelectedValues.add(model);
            }
        } else {
            int index = mSelectedValues.indexOf(model);
            if (index >= 0) {
                mSelectedValues.remove(index);
            }
        }
        // An emptied selection resets the filter instead of setting an empty id string.
        if (mSelectedValues.isEmpty()){
            resetFilter();
        }else {
            String ids = "";
            for (CheckBoxListValueModel selectedModel : mSelectedValues) {
                // Ids follow selection order; for example, ticking ids 4 then 9 gives "4,9".
                ids += (TextUtils.isEmpty(ids) ? "" : ",") + Integer.toString(selectedModel.filterIntId);
            }
            setFilterValueFromString(ids);
        }
    }

    /**
     * Adds each adapter item whose mChecked is set to the selection, but only while the shared
     * isFilterReset flag is false.
     */
    private void initSelected() {
        if (!isFilterReset) {
            isFilterReset = false;
            for (CheckBoxListValueModel model : mAdapter.getItems()) {
                if (model.mChecked) {
                    mSelectedValues.add(model);
                }
            }
        }
    }

    static class ViewHolder {
        public CheckedTextView mSelectedRowCheckmark;
    }

    /**
     * Rows keep their ViewHolder as the view tag. bindView sets each checkmark from
     * mSelectedValues, so a reused row never keeps an old tick.
     */
    private class Adapter extends EntityListAdapter<CheckBoxListValueModel> {
        public Adapter(Context ctx, List<CheckBoxListValueModel> items) {
            super(ctx, items);
        }

        public List<CheckBoxListValueModel> getItems() {
            return mCollection;
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            // Uses the platform multiple-choice row layout, then overrides its size, padding, text
            // size, color and typeface.
            final View rowView = LayoutInflater.from(mContext).
                    inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.mSelectedRowCheckmark = (CheckedTextView) rowView.findViewById(android.R.id.text1);
            holder.mSelectedRowCheckmark.setLayoutParams(
                    new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.mSelectedRowCheckmark.setPadding(mContext.getResources().
                    getDimensionPixelSize(R.dimen._base_padding_lr), 0, 0, 0);
            holder.mSelectedRowCheckmark.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mContext.getResources().getDimension(R.dimen._text_size_body_1));
            holder.mSelectedRowCheckmark.setTextColor(mContext.getResources().
                    getColor(R.color.c__text_color_950));

            holder.mSelectedRowCheckmark.setTypeface(Typeface.SANS_SERIF);
            rowView.setTag(holder);
            return rowView;
        }

        @Override
        protected void bindView(View rowView, int position) {
            ViewHolder holder = (ViewHolder) rowView.getTag();
            CheckBoxListValueModel model = getItem(position);
            holder.mSelectedRowCheckmark.setText(model.filterValue);
            holder.mSelectedRowCheckmark.setChecked(mSelectedValues.contains(model));
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the list ids, so the id passed to onItemClick equals filterIntId.
            return getItem(position).filterIntId;
        }

    }

}
