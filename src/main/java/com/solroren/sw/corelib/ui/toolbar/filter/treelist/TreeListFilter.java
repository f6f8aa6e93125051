/*
 * Filters by several nodes picked in a tree list, storing them as a TreeListValueModel and showing
 * them through a TreeAdapter. The adapter is not set by the constructor. It arrives through
 * setFilterExtraData or resetFilterExtraData, and the latter carries the old adapter's cached
 * items and work list over. The selected flag follows whether the value holds any nodes. A reset
 * clears the adapter, empties the value in place and collapses the filter. Parcel state is
 * strings, presence-flagged values, the id and three flag bytes.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.treelist;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.TreeAdapter;

import java.util.List;

public class TreeListFilter<T extends ITLWValueModel> extends Filter {

    /**
     * Not parceled. It stays null after a restore until an adapter is passed in, and isFilterValid
     * reports false meanwhile.
     */
    private TreeAdapter<T> mFilterAdapter;
    /**
     * Saved with the parcel and cleared on every reset.
     */
    private boolean mIsExpanded;

    public TreeListFilter(FilterBuilder builder) {
        super(builder);
        this.mDefaultValueLabel = !TextUtils.isEmpty(builder.getFilterDefaultLabel()) ?
                builder.getFilterDefaultLabel() :
                CoreApplication.getContext().getString(R.string.c_svm_label_all);
    }

    private TreeListFilter(Parcel in) {
        String[] strings = new String[4];
        in.readStringArray(strings);
        mFilterName = strings[0];
        mFilterTag = strings[1];
        mDefaultValueLabel = strings[2];
        mFilterType = Type.valueOf(strings[3]);

        // Each value is preceded by a byte telling whether it was written. This matches
        // writeToParcel.
        mFilterValue = in.readByte() == 1 ? in.readParcelable(FilterValueModel.class.getClassLoader()) : null;
        mDefaultValue = in.readByte() == 1 ? in.readParcelable(FilterValueModel.class.getClassLoader()) : null;
        mFilterId = in.readInt();
        mIsSelected = in.readByte() == 1;
        mShowAllDefaultLabel = in.readByte() == 1;
        mIsExpanded = in.readByte() == 1;
    }

    @Override
    public Object getFilterExtraData() {
        return mFilterAdapter;
    }

    /**
     * Needs a non-null TreeAdapter. The filter is enabled only if that adapter has items.
     */
    public void setFilterExtraData(Object filterExtraData) {
        mFilterAdapter = (TreeAdapter<T>) filterExtraData;
        isEnabled = mFilterAdapter.getItemCount() > 0;
    }

    @Override
    public void setFilterValue(FilterValueModel filterValue) {
        mFilterValue = filterValue;
        if (mFilterValue != null) {
            // The value must be a TreeListValueModel. A null or empty node list leaves the filter
            // unselected.
            List<ITLWValueModel> selectedItems = ((TreeListValueModel) mFilterValue).getSelectedItems();
            mIsSelected = selectedItems != null && !selectedItems.isEmpty();
        } else {
            mIsSelected = false;
        }
    }

    @Override
    public void resetFilter(boolean resetView) {
        // When disabled, the adapter is not touched and may be null. The value below is still
        // cleared.
        if (isEnabled) {
            mIsSelected = !mShowAllDefaultLabel;
            mFilterAdapter.reset(resetView);
        }

        // The list is cleared in place rather than replaced, so holders of the same value object
        // see it empty too.
        if (mFilterValue != null) {
            ((TreeListValueModel) mFilterValue).clearData();
        }
        mIsExpanded = false;
    }

    public void setExpanded(boolean isExpanded) {
        this.mIsExpanded = isExpanded;
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    @Override
    public void resetFilterExtraData(Object filterExtraData) {
        if (filterExtraData != null) {
            // Keeps the old adapter so its cached items and work list move to the new one. A null
            // argument leaves the current adapter in place.
            TreeAdapter<T> oldAdapter = mFilterAdapter;
            mFilterAdapter = (TreeAdapter<T>) filterExtraData;

            if (oldAdapter != null) {
                mFilterAdapter.setCachedItems(oldAdapter.getCachedItems());
                mFilterAdapter.setWorkList(oldAdapter.getWorkList());
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{mFilterName, mFilterTag, mDefaultValueLabel, mFilterType.name()});

        // A leading 1 or 0 byte marks whether a value follows. The reading constructor relies on
        // it.
        if (mFilterValue != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(mFilterValue, 0);
        } else {
            dest.writeByte((byte) 0);
        }

        if (mDefaultValue != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(mDefaultValue, 0);
        } else {
            dest.writeByte((byte) 0);
        }

        dest.writeInt(mFilterId);

        dest.writeByte((byte) (mIsSelected ? 1 : 0));
        dest.writeByte((byte) (mShowAllDefaultLabel ? 1 : 0));
        dest.writeByte((byte) (mIsExpanded ? 1 : 0));

    }

    @Override
    public String getTextValue() {
        if (mFilterValue != null) {
            // getName returns null when no nodes are held, so an empty value also falls back to
            // the default label.
            String filterTextValue = ((TreeListValueModel)mFilterValue).getName();
            if (filterTextValue == null)
                filterTextValue = mDefaultValueLabel;
            return filterTextValue;
        }

        return mDefaultValueLabel;
    }

    @Override
    public boolean isFilterValid() {
        return mFilterAdapter != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isDepth() {
        return false;
    }

    public static final Parcelable.Creator<TreeListFilter> CREATOR = new Parcelable.Creator<TreeListFilter>() {

        @Override
        public TreeListFilter createFromParcel(Parcel source) {
            return new TreeListFilter(source);
        }

        @Override
        public TreeListFilter[] newArray(int size) {
            return new TreeListFilter[size];
        }
    };

}
