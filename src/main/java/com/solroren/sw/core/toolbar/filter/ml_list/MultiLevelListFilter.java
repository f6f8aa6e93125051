/*
 * Filter whose value is a node picked in the drill-down list; the MLAdapter from the builder is
 * both its extra data and the source of its selection. setFilterValue and resetFilter keep
 * mSelectedValue in step with the adapter's selection, and resetFilterExtraData pushes that value
 * into a replacement adapter. State is written to a Parcel as a string array, an object array, the
 * id and a two-byte flag array, and the private constructor reads them back in the same order.
 */
package com.solroren.sw.core.toolbar.filter.ml_list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.toolbar.filter.Filter;
import com.solroren.sw.core.toolbar.filter.FilterValueModel;

public class MultiLevelListFilter extends Filter {

    private IMLWValueModel mSelectedValue;
    private DbCollectionAdapter<?> mFilterAdapter;

    public MultiLevelListFilter(FilterBuilder builder) {
        super(builder);
        mFilterAdapter = builder.getFilterAdapter();
        // An empty or missing builder label falls back to the "all" string resource.
        mDefaultValueLabel = TextUtils.isEmpty(builder.getFilterDefaultLabel())
                ? SalesWorksApplication.getContext().getString(R.string.c_svm_label_all)
                : builder.getFilterDefaultLabel();
    }

    @Override
    public DbCollectionAdapter<?> getFilterExtraData() {
        return mFilterAdapter;
    }

    @Override
    public void setFilterValue(FilterValueModel filterValue) {
        super.setFilterValue(filterValue);
        // The stored selection comes from the adapter, not from the argument, so it is whatever
        // the adapter holds at this moment.
        mSelectedValue = ((MLAdapter<? extends IMLWValueModel>) mFilterAdapter).getSelectedItem();
    }

    @Override
    public void resetFilter() {
        // Only an enabled filter resets. With the show-all label the filter becomes unselected and
        // the adapter returns to the root if it had a selection; otherwise the adapter navigates
        // to the default value and the filter takes the adapter's resulting selection, which is
        // the end of the rebuilt path and may differ from mDefaultValue itself.
        if (isEnabled) {
            mIsSelected = !mShowAllDefaultLabel;
            @SuppressWarnings("unchecked")
            MLAdapter<IMLWValueModel> adapter = (MLAdapter<IMLWValueModel>) mFilterAdapter;
            if (mShowAllDefaultLabel) {
                if (adapter.getSelectedItem()  != null) {
                    adapter.onSelectedItem(null);
                }
                mFilterValue = null;
            } else {
                adapter.onSelectedItem((IMLWValueModel) mDefaultValue);
                mFilterValue = adapter.getSelectedItem();
            }
            mSelectedValue = (IMLWValueModel) mFilterValue;
        }
    }

    @Override
    public void resetFilterExtraData(Object filterExtraData) {
        if (filterExtraData != null && filterExtraData instanceof DbCollectionAdapter) {
            mFilterAdapter = (DbCollectionAdapter<?>) filterExtraData;
        }
        ((MLAdapter<IMLWValueModel>) mFilterAdapter).setSelectedItem(mSelectedValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MultiLevelListFilter> CREATOR = new Parcelable.Creator<MultiLevelListFilter>() {
        @Override
        public MultiLevelListFilter createFromParcel(Parcel in) {
            return new MultiLevelListFilter(in);
        }

        @Override
        public MultiLevelListFilter[] newArray(int size) {
            return new MultiLevelListFilter[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reads in the private constructor.
        String[] strings = new String[4];
        strings[0] = mFilterName;
        strings[1] = mFilterTag;
        strings[2] = mDefaultValueLabel;
        strings[3] = mFilterType.name();
        dest.writeStringArray(strings);
        Object[] parcelable = new Object[3];
        parcelable[0] = mFilterValue;
        parcelable[1] = mDefaultValue;
        parcelable[2] = mSelectedValue;
        dest.writeArray(parcelable);
        dest.writeInt(mFilterId);
        // Each boolean is written as one byte, 1 for true and 0 for false.
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (mIsSelected ? 1 : 0);
        bytes[1] = (byte) (mShowAllDefaultLabel ? 1 : 0);
        dest.writeByteArray(bytes);
    }

    private MultiLevelListFilter(Parcel in) {
        String[] strings = new String[4];
        in.readStringArray(strings);
        mFilterName = strings[0];
        mFilterTag = strings[1];
        mDefaultValueLabel = strings[2];
        mFilterType = Type.valueOf(strings[3]);
        // The filter's class loader is passed so the stored value models can be recreated.
        Object[] parcelable = in.readArray(com.solroren.sw.core.toolbar.filter.Filter.class.getClassLoader());
        mFilterValue = (FilterValueModel) parcelable[0];
        mDefaultValue = (FilterValueModel) parcelable[1];
        mSelectedValue = (IMLWValueModel) parcelable[2];
        mFilterId = in.readInt();
        byte[] bytes = new byte[2];
        in.readByteArray(bytes);
        mIsSelected = bytes[0] == 1;
        mShowAllDefaultLabel = bytes[1] == 1;
    }

    @Override
    public String getTextValue() {
        // The selected node's name is shown when the filter is selected, otherwise the default
        // label.
        return mIsSelected ? ((IMLWValueModel) mFilterValue).getName() : mDefaultValueLabel;
    }
}
