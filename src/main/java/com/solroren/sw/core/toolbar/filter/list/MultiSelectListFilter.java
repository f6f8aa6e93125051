/*
 * Multi-choice list filter whose value is a MultiSelectValue and whose rows live in a
 * MultiSelectListAdapter, which every cast assumes. setFilterValue copies the value's selected
 * models into the adapter, and resetFilter clears the adapter's checks after the base reset.
 * isSelected treats a selection that covers every row as not selected. In that case getTextValue
 * shows the default label, as it does when nothing is checked.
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
import com.solroren.sw.supervisor.outlets.MultiSelectValue;

public class MultiSelectListFilter extends Filter
{

    private DbCollectionAdapter<?> mFilterAdapter;

    public MultiSelectListFilter(Parcel in)
    {
    }

    public MultiSelectListFilter(FilterBuilder builder)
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
    public boolean isSelected()
    {
        // With 4 rows and all 4 checked this gives false; with 2 of them checked it gives the base
        // result.
        return super.isSelected() && (((MultiSelectListAdapter) mFilterAdapter).getAllModels().size() != ((MultiSelectListAdapter) mFilterAdapter).getSelection().size());
    }

    @Override
    public void resetFilter()
    {
        super.resetFilter();
        ((MultiSelectListAdapter) mFilterAdapter).deSelectAll();
    }

    @Override
    public void setFilterValue(FilterValueModel filterValue)
    {
        super.setFilterValue(filterValue);
        // A null value leaves the adapter's checks as they are.
        if (mFilterAdapter != null && this.mFilterValue != null)
        {
            ((MultiSelectListAdapter) mFilterAdapter).setSelection(((MultiSelectValue)mFilterValue).getSelected());
        }
    }

    @Override
    public String getTextValue()
    {
        // The value's own text is shown only while isSelected holds, which includes the row-count
        // check above.
        return isSelected() ? this.mFilterValue.getFilterTextValue() : mDefaultValueLabel;
    }

    public final static Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>()
    {
        @Override
        public MultiSelectListFilter createFromParcel(Parcel parcel)
        {
            return new MultiSelectListFilter(parcel);
        }

        @Override
        public MultiSelectListFilter[] newArray(int i)
        {
            return new MultiSelectListFilter[i];
        }
    };
}
