/*
 * Shows one checkbox per filter row in the caller's list and records each click by toggling that
 * row in place. Saving happens in cancel: if any row was toggled, the list is written through
 * DbUplFiltering for this object type and then passed to the listener before the dialog closes.
 * Because the dialog is cancelable, the back key takes the same path.
 */
package com.solroren.sw.SWE.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUplFiltering;
import com.solroren.sw.SWE.other_model.UplFiltersRowModel;

import java.util.ArrayList;

public class UplFilterDialog extends BaseDialog
{
    /**
     * Set on the first toggle and never cleared, so toggling a row twice still counts as a change.
     */
    private boolean mIsFilterChanged = false;
    private final IOnApplyFilter mOnApplyFilterListener;
    /**
     * The caller's own list, changed in place; the listener receives this same instance.
     */
    private final ArrayList<UplFiltersRowModel> mFilterList;
    private int mUplObjectType;
    
    public UplFilterDialog(Context context, ArrayList<UplFiltersRowModel> filterList,int uplObjectType, IOnApplyFilter onApplyFilterListener)
    {
        super(context);
        mOnApplyFilterListener = onApplyFilterListener;
        mFilterList = filterList;
        mUplObjectType = uplObjectType;
        setContentView(R.layout.dialog_upl_filter);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        setCancelable(true);
        ListView list = (ListView) findViewById(R.id.dialog_upl_filter_list);
        list.setAdapter(new InteractiveArrayAdapter(context));
    }

    @Override
    public void cancel()
    {
        // Persisting comes before notifying the listener so the stored filter already matches when
        // the listener runs.
        if (mIsFilterChanged) {
            DbUplFiltering.setUplFilter(mUplObjectType, mFilterList);
            mOnApplyFilterListener.onApplyFilter(true, mFilterList);
        }
        super.cancel();
    }

    private class InteractiveArrayAdapter extends ArrayAdapter<UplFiltersRowModel>
            implements CompoundButton.OnCheckedChangeListener
    {
        public InteractiveArrayAdapter(Context context)
        {
            // The caller's list backs the adapter directly, so no copy is kept.
            super(context, R.layout.item_upl_filter_row, mFilterList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            CheckBox checkBox;

            if (convertView == null)
                checkBox = (CheckBox) LayoutInflater.from(getContext()).inflate(R.layout.item_upl_filter_row, null);
            else {
                checkBox = (CheckBox)convertView;
                // A recycled checkbox still carries this listener, so without clearing it the
                // setChecked in initCheckbox would toggle a row the user never touched.
                checkBox.setOnCheckedChangeListener(null);
            }

            initCheckbox(position, checkBox);
            return checkBox;
        }

        @Override
        public int getCount()
        {
            return mFilterList.size();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            mIsFilterChanged = true;
            // The tag holds the position bound in initCheckbox; toggle flips the model instead of
            // copying isChecked, which relies on the model and the checkbox staying in step.
            int position = (Integer) buttonView.getTag();
            mFilterList.get(position).toggle();
        }

        private void initCheckbox(int position, CheckBox checkBox)
        {
            UplFiltersRowModel filterRow = mFilterList.get(position);

            checkBox.setText(filterRow.getFilterName());
            // Disabled rows are still listed, but the user cannot change them.
            checkBox.setEnabled(filterRow.isEnabled());
            checkBox.setChecked(filterRow.isChecked());
            checkBox.setTag(position);
            // The listener is attached only after setChecked, so binding a row does not count as a
            // change.
            checkBox.setOnCheckedChangeListener(this);
        }
    }

    public interface IOnApplyFilter
    {
        /**
         * From this class the flag is always true, because the callback is made only when a change
         * happened.
         */
        void onApplyFilter(boolean isFilterChanged, ArrayList<UplFiltersRowModel> filterList);
    }
}
