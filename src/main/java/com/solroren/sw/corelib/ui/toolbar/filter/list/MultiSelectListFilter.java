package com.solroren.sw.corelib.ui.toolbar.filter.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

/**
 * A Filter that will provide a multi-select functionality by using a ListAdapter
 */
public class MultiSelectListFilter extends Filter {

    private EntityListAdapter<?> mFilterAdapter;

    /**
     * Constructor
     * @param filterBuilder builder
     */
    public MultiSelectListFilter(FilterBuilder filterBuilder) {
        super(filterBuilder);
        mFilterAdapter = filterBuilder.getFilterAdapter();
        mDefaultValueLabel = TextUtils.isEmpty(filterBuilder.getFilterDefaultLabel()) ? CoreApplication.getContext().getString(R.string.c_svm_label_all) :
                filterBuilder.getFilterDefaultLabel();
    }

    /**
     * Getting filter extra data
     * For small personal object (that can change)
     *
     * @return list adapter
     */
    @Override
    public EntityListAdapter<?> getFilterExtraData() {
        return mFilterAdapter;
    }

    /**
     * Reset selected values
     */
    @Override
    public void resetFilter(boolean notify) {
        if (isEnabled) {
            mIsSelected = false;
            ((MultiSelectListAdapter)mFilterAdapter).deSelectAll();
            if (mFilterValue != null) ((MultiSelectValue)mFilterValue).deselectAll();
        }
    }

    /**
     * Restore filter with extra object
     *
     * @param lastState last filter state
     */
    @Override
    public void resetFilterExtraData(Object lastState) {
        if (lastState instanceof EntityListAdapter) {
            mFilterAdapter = (EntityListAdapter<?>) lastState;
            if (mFilterValue != null) ((MultiSelectListAdapter)mFilterAdapter).setSelection(((MultiSelectValue)mFilterValue).getSelected());
        }
    }

    /**
     * Setting the selection of the multi-select list from the filter value.
     * @param defaultValue value of current filter
     */
    @Override
    public void setFilterValue(FilterValueModel defaultValue) {
        super.setFilterValue(defaultValue);
        if (mFilterAdapter != null && mFilterValue != null) {
            ((MultiSelectListAdapter)mFilterAdapter).setSelection(
                    ((MultiSelectValue)mFilterValue).getSelected()
            );
        }
    }

    /**
     * Getting data to save filter state
     *
     * @param out Parcel
     * @param flags flags
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringArray(new String[] {
                mFilterName,
                mFilterTag,
                mDefaultValueLabel,
                mFilterType.name()
        });
        out.writeArray(new Object[]{
           mFilterValue,
           mDefaultValue
        });
        out.writeInt(mFilterId);
        out.writeByteArray(new byte[]{
                (byte) (mIsSelected ? 1 : 0),
                (byte) (mShowAllDefaultLabel ? 1 : 0)
        });
    }

    /**
     * Get filter textValue state
     * @return default label if nothing is selected or all items are selected
     */
    @Override
    public String getTextValue() {
        return isSelected() && (((MultiSelectListAdapter) mFilterAdapter).getSelection().size() == 1 ||
                ((MultiSelectListAdapter)mFilterAdapter).getAllModels().size() !=
                ((MultiSelectListAdapter)mFilterAdapter).getSelection().size()) ? mFilterValue.getFilterTextValue() : mDefaultValueLabel;
    }


    @Override
    public boolean isFilterValid() {
        return mFilterAdapter != null;
    }

    /**
     * Current filter state for parcelable
     *
     * @return zero
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public MultiSelectListFilter(Parcel in) {

        String[] data = new String[4];
        in.readStringArray(data);
        mFilterName = data[0];
        mFilterTag = data[1];
        mDefaultValueLabel = data[2];
        mFilterType = Type.valueOf(data[3]);

        Object[] arrObj = in.readArray(Filter.class.getClassLoader());
        mFilterValue = (FilterValueModel) arrObj[0];
        mDefaultValue = (FilterValueModel) arrObj[1];

        mFilterId = in.readInt();
        byte[] arrBool = new byte[2];
        in.readByteArray(arrBool);
        mIsSelected = arrBool[0] == 1;
        mShowAllDefaultLabel = arrBool[1] == 1;
    }

    /**
     * Interface required by Parcelable class
     */
    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {

        /**
         * Restore MultiSelectListFilter from Parcel
         * @param in Parcel to restore
         * @return Restored Filter
         */
        @Override
        public MultiSelectListFilter createFromParcel(Parcel in) {
            return new MultiSelectListFilter(in);
        }

        /**
         * Create array of MultiSelectListFilter
         * @param size size of array
         * @return array of filters
         */
        @Override
        public MultiSelectListFilter[] newArray(int size) {
            return new MultiSelectListFilter[size];
        }
    };

}
