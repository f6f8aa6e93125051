/*
 * Toolbar filter fragment that lists the entries from DbDistribution.getUplPropertiesList as a
 * checkable list and keeps the user's picks in mSelectedValues. onCreate builds the adapter and
 * the selection, either from a list saved in the arguments bundle or from the entries whose
 * mChecked flag is set. Each click updates the selection, passes a comma-joined id string to
 * setFilterValueFromString and writes the list back into the arguments. When the contract-matrix
 * preference is on, preset entries stay selected: their rows are disabled, clicks on them are
 * ignored and a reset keeps them.
 */
package com.solroren.sw.supervisor.distribution;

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

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.supervisor.distribution.db.DbDistribution;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//toolbar filter
public class UPLMultiselectFilter extends CustomViewFilter implements AdapterView.OnItemClickListener {

    /**
     * Key under which the selected list is stored in the fragment arguments, so the selection
     * survives recreation.
     */
    private static final String BUNDLE_SELECTED_VALUES = "BUNDLE_SELECTED_VALUES";

    /**
     * Static, so this flag is shared by every instance. resetViewFilter sets it when no list
     * exists yet, and initSelected reads it on a later onCreate to skip preselecting.
     */
    private static boolean isFilterReset;
    /**
     * Read once in the constructor, so a later preference change does not affect an existing
     * instance.
     */
    private boolean isContractMatrixForced;

    private Adapter mAdapter;

    /**
     * Current selection in click order, which sets the order of the filter text and the id string.
     * It is null until onCreate runs.
     */
    private ArrayList<CheckBoxListValueModel> mSelectedValues;

    public UPLMultiselectFilter() {
        isContractMatrixForced = Preferences.getObj().B_ENFORCE_CONTRACT_MATRIX_FILTERING.get();
    }

    /**
     * The arguments start with a null list, so the first onCreate preselects from the preset
     * entries.
     */
    public static UPLMultiselectFilter getInstance() {
        UPLMultiselectFilter filter = new UPLMultiselectFilter();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(BUNDLE_SELECTED_VALUES, null);
        filter.setArguments(bundle);
        return filter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new Adapter(getActivity(), DbDistribution.getUplPropertiesList());
        // A list stored by onSaveInstanceState or onItemClick is reused as it is; otherwise the
        // value is null.
        mSelectedValues = getArguments().getParcelableArrayList(BUNDLE_SELECTED_VALUES) != null ?
                getArguments().getParcelableArrayList(BUNDLE_SELECTED_VALUES) : null;
        if (null == mSelectedValues) {
            mSelectedValues = new ArrayList<>();
            // Must run after the adapter is built, because it reads the adapter's items.
            initSelected();
        }
    }

    public static boolean isNeededAll() {
        return DbDistribution.checkUPLTable();
    }

    public static boolean isNeededForCurTT() {
        return DbDistribution.hasUplProperties();
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    /**
     * With enforcement off, the selection is emptied. With it on, only entries with mChecked set
     * are kept, so preset A plus user-picked B leaves [A]. Before onCreate there is no list, so
     * only the static flag is recorded.
     */
    @Override
    public void resetViewFilter() {
        if (mSelectedValues != null) {
            if (!isContractMatrixForced) {
                mSelectedValues.clear();
            } else {
                Iterator<CheckBoxListValueModel> i = mSelectedValues.iterator();
                while (i.hasNext()) {
                    CheckBoxListValueModel cblvm = i.next();
                    if (!cblvm.mChecked) {
                        i.remove();
                    }
                }
            }
        } else {
            isFilterReset = !isContractMatrixForced;
        }
    }

    /**
     * Joins each selected entry's filterValue with newlines in selection order, so "North" then
     * "South" gives "North\nSouth". Returns an empty string when nothing is selected or before
     * onCreate.
     */
    @Override
    public String getFilterTextValue() {
        String result = "";
        if (mSelectedValues != null && mAdapter != null) {
            for (CheckBoxListValueModel cblm : mSelectedValues) {
                result += result.length() == 0 ? "" : "\n";
                result += cblm.filterValue;
            }
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list goes into the arguments rather than outState, because the arguments are what
        // onCreate reads back.
        getArguments().putParcelableArrayList(BUNDLE_SELECTED_VALUES, mSelectedValues);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The holder comes from the tag set in newView. The row's check mark is flipped first, and
        // the selection list then follows it.
        ViewHolder holder = (ViewHolder) view.getTag();
        CheckBoxListValueModel cblvm = mAdapter.getItem(position);
        // Under enforcement, preset entries cannot be unchecked; bindView also shows their rows as
        // disabled.
        if (cblvm.mChecked && isContractMatrixForced) {
            return;
        }
        holder.mSelectedRowCheckmark.setChecked(!holder.mSelectedRowCheckmark.isChecked());
        if (holder.mSelectedRowCheckmark.isChecked()) {
            // contains and indexOf compare by the model's equals, so adding a duplicate is skipped
            // and removing an absent entry does nothing.
            if (!mSelectedValues.contains(cblvm)) {
                mSelectedValues.add(cblvm);
            }
        } else {
            int index = mSelectedValues.indexOf(cblvm);
            if (index >= 0) {
                mSelectedValues.remove(index);
            }
        }

        // With no selection, the filter is reset rather than given an empty value.
        if (mSelectedValues.isEmpty()) {
            resetFilter();
        } else {
            // Ids are comma-joined in selection order, so ids 5 and 12 give "5,12".
            String queryString = "";
            for (CheckBoxListValueModel model : mSelectedValues) {
                queryString += (TextUtils.isEmpty(queryString) ? "" : ",");
                queryString += Integer.toString(model.filterIntId);
            }
            setFilterValueFromString(queryString);
        }
        // Stored on every click, so a recreated fragment restores the latest selection.
        getArguments().putParcelableArrayList(BUNDLE_SELECTED_VALUES, mSelectedValues);
    }

    /**
     * Seeds the selection with entries flagged mChecked in the data, unless a reset was recorded
     * while no list existed.
     */
    private void initSelected() {
        if (!isFilterReset) {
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
     * Row adapter over the entry list; each item's id is its filterIntId.
     */
    private class Adapter extends EntityListAdapter<CheckBoxListValueModel> {

        public Adapter(Context context, List<CheckBoxListValueModel> collection) {
            super(context, collection);
        }

        public List<CheckBoxListValueModel> getItems() {
            return mCollection;
        }

        /**
         * Inflates a platform multiple-choice row and restyles its CheckedTextView with app
         * padding, text size, color and a sans-serif face. It tags the row with its holder so
         * bindView and onItemClick can reach the check mark.
         */
        @Override
        protected View newView(ViewGroup parent, int position) {
            View rootView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            ViewHolder holder = new ViewHolder();

            holder.mSelectedRowCheckmark = (CheckedTextView) rootView.findViewById(android.R.id.text1);
            holder.mSelectedRowCheckmark.setLayoutParams(
                    new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.mSelectedRowCheckmark.setPadding(
                    mContext.getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                    0,
                    0,
                    0);
            holder.mSelectedRowCheckmark.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mContext.getResources().getDimension(R.dimen._text_size_body_1));
            holder.mSelectedRowCheckmark.setTextColor(
                    mContext.getResources().getColor(R.color.c__text_color_950));
            holder.mSelectedRowCheckmark.setTypeface(Typeface.SANS_SERIF);

            rootView.setTag(holder);
            return rootView;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            CheckBoxListValueModel listItem = getItem(position);
            viewHolder.mSelectedRowCheckmark.setText(listItem.filterValue);
            // The check state comes from the selection list, not from the model's mChecked flag,
            // so a recycled row shows the current pick.
            viewHolder.mSelectedRowCheckmark.setChecked(mSelectedValues.contains(listItem));
            // Under enforcement, preset rows are shown disabled.
            if (isContractMatrixForced) {
                view.setEnabled(!listItem.mChecked);
            }
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).filterIntId;
        }
    }
}
