/*
 * A checkable list of UplFilterModel rows whose checked rows are kept on the filter as a
 * comma-separated id string and shown as newline-separated names. getInstance copies the models
 * into the arguments, and onCreate reads them back and wraps that list in an adapter, so toggling
 * a row in onItemClick changes the same model objects the adapter draws. onRestoreStateFromValue
 * turns a stored id string back into checked flags, while getValue and getFilterTextValue build
 * the string and the names from those flags. resetUplValue swaps in a new model list and pushes
 * both values again.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.filtres;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres.UplFilterModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * UPL ItemsFilter
 */
public class UplFilter extends CustomViewFilter implements AdapterView.OnItemClickListener
{
    /**
     * Key for the model list in the arguments bundle, written at creation and again in
     * onSaveInstanceState.
     */
    private static final String BUNDLE_DATA_COLLECTION = "BUNDLE_DATA_COLLECTION";
    protected Adapter mAdapter;
    private ListView mListView;
    /**
     * After onCreate this is the list the adapter is backed by, so in-place changes such as clear,
     * addAll or mChecked toggles show up in the rows.
     */
    private ArrayList<UplFilterModel> mSelectedValues;

    public static UplFilter getInstance(List<UplFilterModel> uplFilterModelList)
    {
        UplFilter uplFilter = new UplFilter();
        Bundle bundle = new Bundle();
        // The caller's list is copied, so the clear and addAll in resetUplValue act on this
        // filter's own list and not the caller's.
        uplFilter.mSelectedValues = new ArrayList<>();
        uplFilter.mSelectedValues.addAll(uplFilterModelList);
        bundle.putParcelableArrayList(BUNDLE_DATA_COLLECTION, uplFilter.mSelectedValues);
        uplFilter.setArguments(bundle);
        return uplFilter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read from the arguments rather than savedInstanceState; onSaveInstanceState puts the
        // current list back into the arguments for a recreated fragment.
        mSelectedValues = getArguments().getParcelableArrayList(BUNDLE_DATA_COLLECTION);
        mAdapter = new Adapter(getActivity(), mSelectedValues);
    }

    @Override
    protected void onRestoreStateFromValue()
    {
        String value = mFilter.getStringValue();
        if (value != null)
        {
            // For value "3,7" each id marks the first row with that mFilterId as checked, and ids
            // without a row are skipped. Rows are only set, never cleared, and a non-numeric piece
            // makes parseInt throw NumberFormatException.
            final String[] numList = TextUtils.split(value, ",");
            int adapterCount = mAdapter.getCount();
            for (int i = 0; i < numList.length; i++)
            {
                final int filterId = Integer.parseInt(numList[i]);
                for (int j = 0; j < adapterCount; j++)
                {
                    UplFilterModel test = mAdapter.getItem(j);
                    if (filterId == test.mFilterId)
                    {
                        test.mChecked = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater)
    {
        // Built in code without a layout; row clicks go to onItemClick.
        mListView = new ListView(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        return mListView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        getArguments().putParcelableArrayList(BUNDLE_DATA_COLLECTION, mSelectedValues);
    }

    @Override
    public void resetViewFilter()
    {
        // Only enabled rows are unchecked, so disabled rows keep their state, matching
        // onItemClick, which ignores them.
        if (mSelectedValues != null)
            for (UplFilterModel uplFilterEntity : mSelectedValues)
                if (uplFilterEntity.mEnable)
                    uplFilterEntity.mChecked = false;
    }

    @Override
    public String getFilterTextValue()
    {
        // Checked names in list order, e.g. "A" then "B" gives "A\nB"; with none checked this
        // returns "", unlike getValue, which returns null.
        String textFilter = "";
        for (UplFilterModel uplFilterEntity : mSelectedValues)
            if (uplFilterEntity.mChecked)
                textFilter = String.format("%s%s%s", textFilter, (TextUtils.isEmpty(textFilter) ? "" : "\n"), uplFilterEntity.mFilterName);
        return textFilter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The holder was set as the row's tag in newView.
        final ViewHolder holder = (ViewHolder) view.getTag();
        UplFilterModel uplFilterEntity = mAdapter.getItem(position);
        if (uplFilterEntity.mEnable)
        {
            // The new state is the inverse of the checkbox on screen, then written to both model
            // and checkbox so they agree.
            uplFilterEntity.mChecked = !holder.mCheckBox.isChecked();
            holder.mCheckBox.setChecked(uplFilterEntity.mChecked);

            // Pushes the updated id string after every toggle; it is null once nothing is checked.
            setFilterValueFromString(getValue());
        }
    }

    public void resetUplValue(List<UplFilterModel> uplFilterModelList)
    {
        // Replaced in place so the adapter, holding this same list, shows the new rows after
        // notifyDataSetChanged.
        mSelectedValues.clear();

        mSelectedValues.addAll(uplFilterModelList);

        // The adapter is null before onCreate, and mFilter may also be null, so each step is
        // skipped until it exists.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();

        if (mFilter != null)
        {
            setFilterValueFromString(getValue());
            mFilter.setTextValue(getFilterTextValue());
        }
    }

    public String getValue()
    {
        // Checked ids 3 then 7 give "3", then "3,7", the format onRestoreStateFromValue splits;
        // none checked gives null.
        String value = "";
        for (UplFilterModel uplFilterEntity : mSelectedValues)
            if (uplFilterEntity.mChecked)
                value = String.format("%s%s", value, (TextUtils.isEmpty(value) ? Integer.toString(uplFilterEntity.mFilterId) : ","
                        + Integer.toString(uplFilterEntity.mFilterId)));
        return (TextUtils.isEmpty(value) ? null : value);
    }

    private static class ViewHolder
    {
        private TextView mTextView;
        private CheckedTextView mCheckBox;
    }

    private class Adapter extends ArrayAdapter<UplFilterModel>
    {
        public Adapter(Context context, ArrayList<UplFilterModel> keys)
        {
            super(context, R.layout.row_upl_filter, keys);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated only when none is recycled, but bindView always runs because a
            // recycled row still shows another position's data.
            if (convertView == null)
                convertView = newView(parent, position);
            bindView(convertView, position);
            return convertView;
        }

        protected View newView(ViewGroup parent, int position)
        {
            final ViewHolder holder = new ViewHolder();
            final View convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_upl_filter, null);
            holder.mTextView = convertView.findViewById(R.id.row_upl_filter_text);
            holder.mCheckBox = convertView.findViewById(R.id.row_upl_filter_check_box);
            convertView.setTag(holder);

            return convertView;
        }

        public void bindView(View view, int position)
        {
            final ViewHolder holder = (ViewHolder) view.getTag();
            UplFilterModel uplFilterEntity = getItem(position);
            holder.mTextView.setText(uplFilterEntity.mFilterName);
            holder.mCheckBox.setChecked(uplFilterEntity.mChecked);

            // Disabled models show disabled text, checkbox and row.
            holder.mTextView.setEnabled(uplFilterEntity.mEnable);
            holder.mCheckBox.setEnabled(uplFilterEntity.mEnable);
            view.setEnabled(uplFilterEntity.mEnable);

        }
    }
}
