package com.solroren.sw.corelib.ui.toolbar.filter.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

/**
 * List Filter is Filter that can show active state and some items
 * to select one of this item
 */
public class ListFilter extends Filter {

    //contain current selection
    private int mSelectedPosition = -1;
    private ListAdapter<?> mFilterAdapter;

    /**
     * Constructor
     * @param filterBuilder builder
     */
    public ListFilter(FilterBuilder filterBuilder) {
        super(filterBuilder);
        mFilterAdapter = (ListAdapter<?>) filterBuilder.getFilterAdapter();
        mDefaultValueLabel = TextUtils.isEmpty(filterBuilder.getFilterDefaultLabel()) ? CoreApplication.getContext().getString(R.string.c_svm_label_all) :
                filterBuilder.getFilterDefaultLabel();
        isEnabled = mFilterAdapter.getCount() > 0;
    }

    /**
     * Set Filter value
     * @param defaultValue value of current filter
     */
    @Override
    public void setFilterValue(FilterValueModel defaultValue) {
        super.setFilterValue(defaultValue);
        if (mFilterAdapter != null) {
            mSelectedPosition = mFilterAdapter.getSelection();
            if (mFilterValue != null && mSelectedPosition == -1) {
                mFilterAdapter.setSelection(mFilterAdapter.getItemPosition((ListItemValueModel) mFilterValue));
            }
        }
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
            mIsSelected = !mShowAllDefaultLabel;
            if (mShowAllDefaultLabel) {
                mSelectedPosition = -1;
                if (mFilterAdapter != null) mFilterAdapter.setSelection(mSelectedPosition);
                mFilterValue = null;

            } else {
                mSelectedPosition = mFilterAdapter.getItemPosition((ListItemValueModel) mDefaultValue);
                mFilterAdapter.setSelection(mSelectedPosition);
                // A default that is not in the list (position -1) stays the value, as changeDefaultValue sets it.
                mFilterValue = mSelectedPosition < 0 ? mDefaultValue : mFilterAdapter.getItem(mSelectedPosition);
            }
        }
    }

    /**
     * Get filter textValue
     * @return default label if is not selected otherwise selected value
     */
    @Override
    public String getTextValue() {
         return (mIsSelected) ? ((ListItemValueModel) mFilterValue).filterValue : mDefaultValueLabel;
    }

    /**
     * Change default value and select it in the list
     *
     * @param value default value
     */
    @Override
    public void changeDefaultValue(FilterValueModel value) {
        super.changeDefaultValue(value);

        mSelectedPosition = mFilterAdapter.getItemPosition((ListItemValueModel) value);
        mFilterAdapter.setSelection(mSelectedPosition);
    }

    /**
     * Restore filter with extra object
     *
     * @param lastState last filter state
     */
    @Override
    public void resetFilterExtraData(Object lastState) {
        if (lastState instanceof ListAdapter) {
            mFilterAdapter = (ListAdapter<?>) lastState;
            mFilterAdapter.setSelection(mSelectedPosition);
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
        out.writeStringArray(new String[]{
                mFilterName,
                mFilterTag,
                mDefaultValueLabel,
                mFilterType.name()
        });
        out.writeArray(new Object[]{
               mFilterValue,
               mDefaultValue
        });
        out.writeIntArray(new int[]{
                mFilterId,
                mSelectedPosition
        });
        out.writeByteArray(new byte[]{
                (byte) (mIsSelected ? 1 : 0),
                (byte) (mShowAllDefaultLabel ? 1 : 0),
                (byte) (isEnabled ? 1 : 0)
        });
    }

    @Override
    public boolean isFilterValid() {
        return mFilterAdapter != null;
    }

    /**
     * Current filter state for parcelable
     * @return zero
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Restore only values
     * @param in parcel
     */
    public ListFilter(Parcel in) {
        String[] data = new String[4];

        in.readStringArray(data);
        mFilterName = data[0];
        mFilterTag = data[1];
        mDefaultValueLabel = data[2];
        mFilterType = Type.valueOf(data[3]);

        Object[] arrObj = in.readArray(Filter.class.getClassLoader());
        mFilterValue = (FilterValueModel) arrObj[0];
        mDefaultValue = (FilterValueModel) arrObj[1];

        int[] arrInt = new int[2];
        in.readIntArray(arrInt);
        mFilterId = arrInt[0];
        mSelectedPosition = arrInt[1];

        byte[] arrBool = new byte[3];
        in.readByteArray(arrBool);
        mIsSelected = arrBool[0] == 1;
        mShowAllDefaultLabel = arrBool[1] == 1;
        isEnabled = arrBool[2] == 1;
    }

    /**
     * Interface required by Parcelable class
     */
    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {

        /**
         * Restore ListFilter from Parcel
         * @param in Parcel to restore
         * @return Restored Filter
         */
        @Override
        public ListFilter createFromParcel(Parcel in) {
            return new ListFilter(in);
        }

        /**
         * Create array of ListFilter
         * @param size size of array
         * @return array of filters
         */
        @Override
        public ListFilter[] newArray(int size) {
            return new ListFilter[size];
        }
    };

}
