/*
 * Adapts a list of mixed objects for a spinner. Plain String items supply only a value,
 * ISpinnerItem items supply a key, a value and a label, and any other item yields nulls. The base
 * class's getView makes the label view gone for a null label and the value view invisible for a
 * null value.
 */
package com.solroren.sw.SWE.widgets.adapters;

import android.content.Context;

import com.solroren.sw.corelib.ui.widgets.ISpinnerItem;

import java.util.List;

/**
 * An adapter for SpinnerWidget to support ISpinnerItem
 *
 */
public class SpinnerWidgetAdapter extends SpinnerWidgetAdapterAbs {

    protected List<Object> mAdapterSource;

    public SpinnerWidgetAdapter(Context context, int spinnerItemTemplate, List<Object> adapterSource) {
        super(context, spinnerItemTemplate);
        mAdapterSource = adapterSource;
    }

    /**
     * Shares the other adapter's list reference rather than copying it, so changes to the list
     * show in both.
     */
    public SpinnerWidgetAdapter(SpinnerWidgetAdapter spinnerAdapter) {
        super(spinnerAdapter.mContext, spinnerAdapter.mItemLayoutTemplate);
        mAdapterSource = spinnerAdapter.mAdapterSource;
    }

    @Override
    public int getCount() {
        return mAdapterSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mAdapterSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    /**
     * Null for any item that is not an ISpinnerItem, including plain strings.
     */
    public Object getItemKey(int position) {
        Object result = null;

        Object item = mAdapterSource.get(position);
        if (item instanceof  ISpinnerItem) {
            result = ((ISpinnerItem)item).getKey();
        }

        return result;
    }

    @Override
    public String getItemValue(int position) {
        String result = null;

        Object item = mAdapterSource.get(position);
        if (item instanceof  String) {
            result = (String)item;
        } else if (item instanceof ISpinnerItem) {
            result = ((ISpinnerItem)item).getValue();
        }

        return result;
    }

    @Override
    public String getItemLabel(int position) {
        String result = null;

        Object item = mAdapterSource.get(position);
        if (item instanceof  ISpinnerItem) {
            result = ((ISpinnerItem)item).getLabel();
        }

        return result;
    }
}
