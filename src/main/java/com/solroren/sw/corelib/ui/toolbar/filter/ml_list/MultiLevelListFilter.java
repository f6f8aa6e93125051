/*
 * Keeps a single item chosen in a multi-level list as the filter value, with the adapter, cast to
 * MLAdapter, holding the live selection. The constructor takes the adapter and default label from
 * the builder. setFilterValue and resetFilter copy the adapter's current selection into
 * mSelectedValue. resetFilterExtraData writes that cached selection back onto a new or existing
 * adapter. Parcel state is four strings, a three-value object array, the id and two flag bytes,
 * read back in the same order.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.ml_list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

/**
 * Filter whose value is a single item selected in a multi-level list
 */
@SuppressWarnings("unchecked")
public class MultiLevelListFilter extends Filter {

    /**
     * Supplied by the builder. Every selection call casts it to MLAdapter, so it must be one.
     */
    private EntityListAdapter<?> mFilterAdapter;
    private IMLWValueModel mSelectedValue;

    public MultiLevelListFilter(FilterBuilder builder) {
        super(builder);
        this.mFilterAdapter = builder.getFilterAdapter();
        mDefaultValueLabel = !TextUtils.isEmpty(builder.getFilterDefaultLabel()) ?
                builder.getFilterDefaultLabel() :
                CoreApplication.getContext().getString(R.string.c_svm_label_all);

        // The filter is enabled only when the adapter has at least one item. resetFilter does
        // nothing while it is disabled.
        isEnabled = mFilterAdapter.getCount() > 0;
    }

    /**
     * Reads exactly what writeToParcel writes, in the same order. The adapter is not parceled, so
     * isFilterValid stays false until an adapter is passed to resetFilterExtraData.
     */
    private MultiLevelListFilter(Parcel in) {
        String[] strings = new String[4];
        in.readStringArray(strings);
        mFilterName = strings[0];
        mFilterTag = strings[1];
        mDefaultValueLabel = strings[2];
        // The type travels as its enum name(), so valueOf gets back the same constant.
        mFilterType = Type.valueOf(strings[3]);

        Object[] values = in.readArray(Filter.class.getClassLoader());
        mFilterValue = (FilterValueModel) values[0];
        mDefaultValue = (FilterValueModel) values[1];
        mSelectedValue = (IMLWValueModel) values[2];

        mFilterId = in.readInt();
        // The array length must match the two flag bytes written by writeToParcel.
        byte[] bytes = new byte[2];
        in.readByteArray(bytes);
        mIsSelected = bytes[0] == 1;
        mShowAllDefaultLabel = bytes[1] == 1;
    }

    @Override
    public void setFilterValue(FilterValueModel filterValue) {
        super.setFilterValue(filterValue);
        // Caches the adapter's selection after the base class stores the value, so
        // resetFilterExtraData can restore it later.
        mSelectedValue = ((MLAdapter) mFilterAdapter).getSelectedItem();
    }

    @Override
    public EntityListAdapter<?> getFilterExtraData() {
        return mFilterAdapter;
    }

    @Override
    public void resetFilter(boolean resetView) {
        if (isEnabled) {
            // With the "all" label shown, a reset means no selection. Otherwise the default value
            // counts as selected.
            mIsSelected = !mShowAllDefaultLabel;

            MLAdapter filterAdapter = (MLAdapter) mFilterAdapter;
            if (mShowAllDefaultLabel) {
                // The adapter is cleared only when it holds a selection. The header is re-selected
                // only when the view itself is being reset.
                if (filterAdapter.getSelectedItem() != null) {
                    filterAdapter.onSelectedItem(null);
                    if (resetView)
                        filterAdapter.selectHeader(true);
                }

                mFilterValue = null;
            } else {
                // mDefaultValue must be an IMLWValueModel. The value becomes whatever the adapter
                // reports as selected after this call.
                filterAdapter.onSelectedItem((IMLWValueModel) mDefaultValue);
                mFilterValue = filterAdapter.getSelectedItem();
            }
            // Keeps the cached selection in step with the value. It is null in the "all" case.
            mSelectedValue = (IMLWValueModel) mFilterValue;
        }
    }

    @Override
    public void resetFilterExtraData(Object filterExtraData) {
        // Any other argument keeps the current adapter, but the cached selection is still
        // reapplied to it.
        if (filterExtraData instanceof EntityListAdapter) {
            mFilterAdapter = (EntityListAdapter<?>) filterExtraData;
        }
        ((MLAdapter) mFilterAdapter).setSelectedItem(mSelectedValue);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{mFilterName, mFilterTag, mDefaultValueLabel, mFilterType.name()});
        dest.writeArray(new Object[]{mFilterValue, mDefaultValue, mSelectedValue});
        dest.writeInt(mFilterId);
        dest.writeByteArray(new byte[]{(byte) (mIsSelected ? 1 : 0), (byte) (mShowAllDefaultLabel ? 1 : 0)});
    }

    @Override
    public String getTextValue() {
        // When selected, the value must be an IMLWValueModel, and its name is shown. Otherwise the
        // default label is shown.
        return mIsSelected ? ((IMLWValueModel) mFilterValue).getName() : mDefaultValueLabel;
    }

    @Override
    public boolean isFilterValid() {
        return mFilterAdapter != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MultiLevelListFilter> CREATOR = new Parcelable.Creator<MultiLevelListFilter>() {

        @Override
        public MultiLevelListFilter createFromParcel(Parcel source) {
            return new MultiLevelListFilter(source);
        }

        @Override
        public MultiLevelListFilter[] newArray(int size) {
            return new MultiLevelListFilter[size];
        }
    };

}
