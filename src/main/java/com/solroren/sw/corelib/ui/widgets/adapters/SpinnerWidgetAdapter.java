/*
 * Serves a spinner from a caller-owned list whose entries may be plain strings or ISpinnerItem
 * objects. The base class's getView asks this class for each position's label and value and binds
 * them to the row template. A string shows only as a value. An ISpinnerItem supplies value, label
 * and key. Any other object yields nulls, which hide both text views.
 */
package com.solroren.sw.corelib.ui.widgets.adapters;

import android.content.Context;

import com.solroren.sw.corelib.ui.widgets.ISpinnerItem;

import java.util.List;

public class SpinnerWidgetAdapter extends SpinnerWidgetAdapterAbs
{
    /**
     * Held by reference rather than copied, so the adapter reads the owner's list as it currently
     * stands.
     */
    protected List<Object> mAdapterSource;

    public SpinnerWidgetAdapter(final Context context, int itemLayoutTemplate, List<Object> adapterSource)
    {
        super(context, itemLayoutTemplate);
        mAdapterSource = adapterSource;
    }

    public SpinnerWidgetAdapter(final SpinnerWidgetAdapter adapter)
    {
        super(adapter.mContext, adapter.mItemLayoutTemplate);
        // Both adapters end up sharing one list, so a change made to it is seen by each.
        mAdapterSource = adapter.mAdapterSource;
    }

    @Override
    public int getCount()
    {
        return mAdapterSource.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mAdapterSource.get(position);
    }

    /**
     * @param position
     * @return Object key or null, if object is not ISpinnerItem
     */
    public Object getItemKey(int position)
    {
        Object o = mAdapterSource.get(position);

        if (o instanceof ISpinnerItem)
            return ((ISpinnerItem) (o)).getKey();

        return null;
    }

    @Override
    public String getItemValue(int position)
    {
        // A plain String item is its own value, and an ISpinnerItem gives getValue; anything else
        // yields null, which makes the value view invisible.
        Object o = mAdapterSource.get(position);

        if (o instanceof String)
            return (String) o;

        if (o instanceof ISpinnerItem)
            return ((ISpinnerItem) o).getValue();

        return null;
    }

    @Override
    public String getItemLabel(int position)
    {
        // Plain strings have no label, so their label view is collapsed by the base class.
        Object o = mAdapterSource.get(position);

        if (o instanceof ISpinnerItem)
            return ((ISpinnerItem) o).getLabel();
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an id follows the row's place in the list, not the
        // item.
        return position;
    }

}
