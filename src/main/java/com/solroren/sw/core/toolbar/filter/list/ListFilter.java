/*
 * Single-choice list filter that keeps its value, that value's position in a ListAdapter, and the
 * adapter's own selection in step. setFilterValue, resetFilter, changeDefaultValue and
 * resetFilterExtraData each push a position into the adapter, and every cast assumes the adapter
 * is a ListAdapter. getTextValue shows the value's text while selected and the default label
 * otherwise. The parcel form writes strings, values, ints and flags in a fixed order that the
 * Parcel constructor reads back in the same order. The adapter is not parcelled; it comes back
 * through resetFilterExtraData, which reapplies the saved position.
 */
package com.solroren.sw.core.toolbar.filter.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.toolbar.filter.Filter;
import com.solroren.sw.core.toolbar.filter.FilterValueModel;

public class ListFilter extends Filter
{

    /**
     * Row source, held only in memory and left out of the parcel.
     */
    private DbCollectionAdapter<?> mFilterAdapter;
    /**
     * Adapter position of the chosen row, -1 for none; it is parcelled so a restored filter can
     * reselect the row once an adapter is set again.
     */
    private int mSelectedPosition = -1;

    /**
     * Reads in exactly the order writeToParcel writes, and the array sizes 4, 2 and 2 must match
     * the writer; the adapter stays null here until resetFilterExtraData.
     */
    public ListFilter(Parcel parcel)
    {
        String[] stringFields = new String[4];
        parcel.readStringArray(stringFields);
        mFilterName = stringFields[0];
        mFilterTag = stringFields[1];
        mDefaultValueLabel = stringFields[2];
        // The type is written with name(), so valueOf gives back the same constant.
        mFilterType = Type.valueOf(stringFields[3]);

        // Passing Filter's class loader lets the value models inside the array be found while
        // unmarshalling.
        Object[] valuesArray = parcel.readArray(Filter.class.getClassLoader());
        mFilterValue = (FilterValueModel) valuesArray[0];
        mDefaultValue = (FilterValueModel) valuesArray[1];

        int[] intFields = new int[2];
        parcel.readIntArray(intFields);
        mFilterId = intFields[0];
        mSelectedPosition = intFields[1];

        byte[] booleanFields = new byte[2];
        parcel.readByteArray(booleanFields);
        mIsSelected = (booleanFields[0] == 1);
        mShowAllDefaultLabel = (booleanFields[1] == 1);
    }

    public ListFilter(FilterBuilder builder)
    {
        super(builder);
        mFilterAdapter = builder.getFilterAdapter();
        // A null or empty builder label falls back to a label string from the app resources.
        mDefaultValueLabel = TextUtils.isEmpty(builder.getFilterDefaultLabel()) ? SalesWorksApplication.getContext().getString(R.string.c_svm_label_all) : builder.getFilterDefaultLabel();
    }

    @Override
    public DbCollectionAdapter<?> getFilterExtraData()
    {
        return mFilterAdapter;
    }

    @Override
    public void setFilterValue(FilterValueModel filterValue)
    {
        super.setFilterValue(filterValue);
        // When the adapter already has a choice, its position is copied and the adapter is left
        // unchanged; only an adapter at -1 gets the new value's row selected.
        if (mFilterAdapter != null)
        {
            mSelectedPosition = ((ListAdapter) mFilterAdapter).getSelection();
            if (mFilterValue != null && mSelectedPosition == -1) // adapter has no selection yet: select the row of the value
            {
                ListAdapter adapter = ((ListAdapter) mFilterAdapter);
                adapter.setSelection(adapter.getItemPosition(((ListItemValueModel) mFilterValue)));
            }
        }
    }

    @Override
    public void resetFilter()
    {
        // A disabled filter keeps its value and selection on reset.
        if (isEnabled)
        {
            // With the default label shown, reset clears the value and the adapter choice, so
            // getTextValue falls back to mDefaultValueLabel.
            if (mShowAllDefaultLabel)
            {
                mIsSelected = false;
                mSelectedPosition = -1;
                ((ListAdapter) mFilterAdapter).setSelection(mSelectedPosition);
                mFilterValue = null;
            }
            else
            {
                // Otherwise the default value's row is selected: a default at index 3 makes the
                // adapter select 3 and the value becomes the adapter's item 3.
                mIsSelected = true;
                ListAdapter adapter = ((ListAdapter) mFilterAdapter);
                mSelectedPosition = adapter.getItemPosition(((ListItemValueModel) mDefaultValue));
                adapter.setSelection(mSelectedPosition);
                // A default that is not in the list (position -1) stays the value, as changeDefaultValue sets it.
                mFilterValue = mSelectedPosition < 0 ? mDefaultValue : adapter.getItem(mSelectedPosition);
            }
        }
    }

    @Override
    public String getTextValue()
    {
        // While mIsSelected is true, mFilterValue must be a non-null ListItemValueModel for this
        // cast and field read.
        return mIsSelected ? ((ListItemValueModel)mFilterValue).filterValue: mDefaultValueLabel;
    }

    @Override
    public void changeDefaultValue(FilterValueModel dynamicDefaultValue)
    {
        super.changeDefaultValue(dynamicDefaultValue);
        // After the base class stores the new default, its row is selected in the adapter; a
        // default missing from the list gives -1 and clears the choice.
        mSelectedPosition = ((ListAdapter)mFilterAdapter).getItemPosition((ListItemValueModel) dynamicDefaultValue);
        ((ListAdapter)mFilterAdapter).setSelection(mSelectedPosition);
    }

    @Override
    public void resetFilterExtraData(Object filterValue)
    {
        // Anything other than a DbCollectionAdapter is ignored; a new adapter receives the saved
        // position, so a filter rebuilt from a parcel shows its row chosen again.
        if (filterValue != null && filterValue instanceof DbCollectionAdapter)
        {
            mFilterAdapter = (DbCollectionAdapter<?>) filterValue;
            ((ListAdapter) mFilterAdapter).setSelection(mSelectedPosition);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // This order fixes the order in which the Parcel constructor reads.
        String[] stringFields = new String[]{mFilterName, mFilterTag, mDefaultValueLabel, mFilterType.name()};
        parcel.writeStringArray(stringFields);

        Object[] valuesArray = new Object[]{mFilterValue, mDefaultValue};
        parcel.writeArray(valuesArray);

        int[] intFields = new int[]{mFilterId, mSelectedPosition};
        parcel.writeIntArray(intFields);

        byte[] booleanFields = new byte[2];
        booleanFields[0] = (byte) (mIsSelected ? 1:0);
        booleanFields[1] = (byte) (mShowAllDefaultLabel ? 1:0);
        parcel.writeByteArray(booleanFields);
    }

    /**
     * Rebuilds a ListFilter through the Parcel constructor.
     */
    public final static Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>()
    {
        @Override
        public ListFilter createFromParcel(Parcel parcel)
        {
            return new ListFilter(parcel);
        }

        @Override
        public ListFilter[] newArray(int i)
        {
            return new ListFilter[i];
        }
    };
}
