/*
 * Holds the state of a filter bar entry whose choices come from a tree adapter. The adapter is
 * stored as the filter's extra data, the chosen nodes live in a TreeListValueModel, and the
 * selected flag follows whether that model holds any items. Resetting resets the adapter, clears
 * the model and collapses the entry. The filter is parcelable: it writes names, values, id and
 * flags in a fixed order that the private Parcel constructor reads back. Its text shows the joined
 * node names, or the default label when there are none.
 */
package com.solroren.sw.core.toolbar.filter.treelist;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.toolbar.filter.Filter;
import com.solroren.sw.core.toolbar.filter.FilterValueModel;
import com.solroren.sw.experimental.adapters.TreeAdapter;

import java.util.List;

/**
 * Warning:
 *  This filter model comes with {@link com.solroren.sw.experimental.adapters.TreeAdapter}
 *  set via {@link #setFilterExtraData(Object)}
 *
 */
public class TreeListFilter extends Filter {
    private boolean mIsExpanded;
    private TreeAdapter<?> mFilterAdapter;

    /**
     * NOTE: Create this class only with FilterBuilder
     *
     * @param builder TreeListFilter.FilterBuilder
     */
    public TreeListFilter(FilterBuilder builder) {
        super(builder);
        // A null or empty builder label falls back to the "all" string resource, so the default
        // label comes from resources when the builder gives none.
        mDefaultValueLabel = TextUtils.isEmpty(builder.getFilterDefaultLabel()) ? SalesWorksApplication.getContext().getString(R.string.c_svm_label_all) : builder.getFilterDefaultLabel();
    }

    @Override
    public boolean isDepth() {
        return false;
    }

    @Override
    public Object getFilterExtraData() {
        return mFilterAdapter;
    }

    /**
     * Method to set extra data of the filter
     *
     * @param data - data that we want set as extra data
     */
    public void setFilterExtraData(Object data) {
        // Any other type fails this cast with ClassCastException; the widget view later reads this
        // adapter back through getFilterExtraData and attaches it to its list.
        mFilterAdapter = (TreeAdapter<?>) data;
    }

    @Override
    public void setFilterValue(FilterValueModel filterValue) {
        mFilterValue = filterValue;
        if (mFilterValue != null) {
            // The value must be a TreeListValueModel. The filter counts as selected only when that
            // model holds a non-empty list, so a null or empty list leaves it unselected.
            List<ITLWValueModel> listValues = ((TreeListValueModel) mFilterValue).getSelectedItems();
            mIsSelected = listValues != null && !listValues.isEmpty();
        } else
            mIsSelected = false;
    }

    /**
     * Resets the filter..
     * Calls mFilterAdapter on reset method
     * Clears the selected items of the filter value
     */
    @Override
    public void resetFilter() {
        if (isEnabled) {
            // When the "all" label is shown, the filter reads as unselected after reset; otherwise
            // it stays marked selected.
            mIsSelected = !mShowAllDefaultLabel;
            TreeAdapter<ITLWValueModel> filterAdapter = (TreeAdapter<ITLWValueModel>) mFilterAdapter;
            // Requires an adapter to have been set whenever the filter is enabled, since it is
            // cast and called without a null check.
            filterAdapter.reset();
        }
        // Runs whether or not the filter is enabled, so the stored selection is always dropped,
        // and getTextValue then falls back to the default label.
        if (mFilterValue != null)
            ((TreeListValueModel) mFilterValue).clearData();
        mIsExpanded = false;
    }

    public void setExpanded(boolean expanded) {
        mIsExpanded = expanded;
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    @Override
    public void resetFilterExtraData(Object filterExtraData) {
        if (filterExtraData != null && filterExtraData instanceof DbCollectionAdapter) {
            // Set new adapter
            mFilterAdapter = (TreeAdapter<?>) filterExtraData;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out as four strings, two values, the id and three flag bytes. The Parcel
        // constructor must read them in exactly this order and count.
        dest.writeStringArray(new String[]{mFilterName, mFilterTag, mDefaultValueLabel, mFilterType.name()});
        dest.writeArray(new Object[]{mFilterValue, mDefaultValue});
        dest.writeInt(mFilterId);
        dest.writeByteArray(new byte[]{(byte) (mIsSelected ? 1 : 0),
                (byte) (mShowAllDefaultLabel ? 1 : 0),
                (byte) (mIsExpanded ? 1 : 0)});
    }

    private TreeListFilter(Parcel in) {
        String[] filterInfo = new String[4];
        in.readStringArray(filterInfo);
        mFilterName = filterInfo[0];
        mFilterTag = filterInfo[1];
        mDefaultValueLabel = filterInfo[2];
        mFilterType = Type.valueOf(filterInfo[3]);
        // The Filter class loader is used to unmarshal the two filter value objects written as an
        // array.
        Object[] objects = in.readArray(Filter.class.getClassLoader());
        mFilterValue = (FilterValueModel) objects[0];
        mDefaultValue = (FilterValueModel) objects[1];
        mFilterId = in.readInt();
        // Three bytes match the selected, show-all-label and expanded flags written in
        // writeToParcel, where 1 means true.
        byte[] attr = new byte[3];
        in.readByteArray(attr);
        mIsSelected = attr[0] == 1;
        mShowAllDefaultLabel = attr[1] == 1;
        mIsExpanded = attr[2] == 1;
    }

    public static final Parcelable.Creator<TreeListFilter> CREATOR = new Parcelable.Creator<TreeListFilter>() {
        @Override
        public TreeListFilter createFromParcel(Parcel in) {
            return new TreeListFilter(in);
        }

        @Override
        public TreeListFilter[] newArray(int size) {
            return new TreeListFilter[size];
        }
    };

    @Override
    public String getTextValue() {
        if (mFilterValue != null) {
            // For example, selected nodes named Milk and Tea give "Milk, Tea". A cleared or empty
            // model has a null name, so the default label is shown.
            return ((TreeListValueModel) mFilterValue).getName() != null
                    ? ((TreeListValueModel) mFilterValue).getName()
                    : mDefaultValueLabel;
        } else
            return mDefaultValueLabel;
    }
}
