/*
 * Holds the state of one toolbar filter (name, tag, type, current and default values, and
 * selection and display flags) and can pass it through a Parcel. FilterBuilder collects the
 * settings, and build() picks the concrete subclass from the type, falling back to a plain Filter
 * for CHECKBOX. setFilterValue marks the filter selected only when the value has non-empty text,
 * while resetFilter clears it unless the filter is disabled. Subclasses override the hooks that
 * return null or do nothing here, such as getFilterExtraData, and setFilterView hands the filter
 * to a view fragment.
 */
package com.solroren.sw.core.toolbar.filter;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.toolbar.filter.custom.CustomEmptyFilter;
import com.solroren.sw.core.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.core.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.core.toolbar.filter.list.ListFilter;
import com.solroren.sw.core.toolbar.filter.list.MultiSelectListFilter;
import com.solroren.sw.core.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.core.toolbar.filter.ml_list.MLAdapter;
import com.solroren.sw.core.toolbar.filter.ml_list.MultiLevelListFilter;
import com.solroren.sw.core.toolbar.filter.treelist.TreeListFilter;

public class Filter implements Parcelable {

    /**
     * Always rebuilds a plain Filter, so a subclass sent through a Parcel comes back as the base
     * type with only the fields read by the private constructor.
     */
    public static final Creator<Filter> CREATOR = new Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel in) {
            return new Filter(in);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };
    protected String mFilterName;
    protected String mFilterTag;
    protected Type mFilterType;
    protected FilterValueModel mFilterValue;
    protected int mFilterId;
    protected boolean mIsSelected;
    protected boolean mShowAllDefaultLabel;
    protected String mDefaultValueLabel = "";
    /**
     * Not written to the Parcel, so it is false after unparcelling.
     */
    private boolean mIsStartOfNewGroup;
    private boolean mIsFromPrevState;
    /**
     * Not parcelled either, so an unparcelled filter starts enabled.
     */
    protected boolean isEnabled = true;

    /**
     * Set by changeDefaultValue and written to the Parcel together with the current value.
     */
    protected FilterValueModel mDefaultValue;

    public enum Type {
        CHECKBOX,
        LIST,
        MULTISELECTLIST,
        TREE_LIST,
        MULTILEVEL,
        CUSTOM_VIEW,
        CUSTOM_VIEW_EMPTY,
        FAVORITES
    }

    public Filter() {
    }

    private Filter(Parcel in) {
        // Read order must match writeToParcel: four strings (name, tag, default label, type name),
        // then the two values, the id, and three flag bytes.
        String[] mLabels = new String[4];
        in.readStringArray(mLabels);
        mFilterName = mLabels[0];
        mFilterTag = mLabels[1];
        mDefaultValueLabel = mLabels[2];
        // valueOf throws IllegalArgumentException if the stored name matches no Type constant.
        mFilterType = Type.valueOf(mLabels[3]);

        // Filter's class loader is used to recreate the parcelled FilterValueModel
        // implementations.
        Object[] valuesArr = in.readArray(Filter.class.getClassLoader());
        mFilterValue = (FilterValueModel) valuesArr[0];
        mDefaultValue = (FilterValueModel) valuesArr[1];

        mFilterId = in.readInt();

        // Each flag byte stands for true when it is 1; any other value reads as false.
        byte[] mBooleans = new byte[3];
        in.readByteArray(mBooleans);
        mIsSelected = mBooleans[0] == 1;
        mShowAllDefaultLabel = mBooleans[1] == 1;
        mIsFromPrevState = mBooleans[2] == 1;
    }

    protected Filter(FilterBuilder filterBuilder) {
        this.mFilterType = filterBuilder.mFilterType;
        this.mFilterId = filterBuilder.mFilterId;
        this.mFilterName = filterBuilder.mFilterName;
        this.mFilterValue = null;
        this.mIsStartOfNewGroup = filterBuilder.mIsStartOfNewGroup;
        this.mIsSelected = false;
        this.mShowAllDefaultLabel = true;
        this.mDefaultValueLabel = filterBuilder.mFilterDefaultLabel;
        // The tag is the builder's tag with the name's hash code appended, e.g. tag "flt" and a
        // name hashing to 123 give "flt123". A null name throws NullPointerException here. The
        // "all" default row starts shown until changeDefaultValue is called.
        this.mFilterTag = filterBuilder.mFilterTag + mFilterName.hashCode();
    }

    public Type getFilterType() {
        return mFilterType;
    }

    public int getFilterId() {
        return mFilterId;
    }

    public String getFilterName() {
        return mFilterName;
    }

    public String getFilterTag() {
        return mFilterTag;
    }

    public FilterValueModel getFilterValue() {
        return mFilterValue;
    }

    public String getTextValue() {
        return null;
    }

    public void setFilterValue(FilterValueModel value) {
        mFilterValue = value;
        // A value with null or empty display text is still stored, but the filter stays
        // unselected.
        mIsSelected = (mFilterValue != null && !TextUtils.isEmpty(mFilterValue.getFilterTextValue()));
    }

    public void setTextValue(String textValue) {
    }

    public Object getFilterExtraData() {
        return null;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    /**
     * Makes the given value both the default and the current value, marks the filter selected and
     * hides the "all" default row that the drawer fragments check through hasAllDefaultLabel.
     */
    public void changeDefaultValue(FilterValueModel mFilterValue) {
        this.mShowAllDefaultLabel = false;
        this.mIsSelected = true;
        this.mDefaultValue = mFilterValue;
        this.mFilterValue = mDefaultValue;
    }

    public boolean hasAllDefaultLabel() {
        return mShowAllDefaultLabel;
    }

    public String getFilterDefaultLabel() {
        return mDefaultValueLabel;
    }

    public void resetFilterExtraData(Object filterExtraData) {
    }

    /**
     * A disabled filter ignores resets and keeps its value and selection.
     */
    public void resetFilter() {
        if (isEnabled) {
            mIsSelected = false;
            mFilterValue = null;
        }
    }

    @Override
    public String toString() {
        return String.format("mFilterType = %s mFilterName = %s isSelected = %s", mFilterType.name(), mFilterName, String.valueOf(mIsSelected));
    }

    public boolean isIsStartOfNewGroup() {
        return mIsStartOfNewGroup;
    }

    public boolean isFromPreviousState() {
        return mIsFromPrevState;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setFromPreviousState(boolean isFromPrevState) {
        mIsFromPrevState = isFromPrevState;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void setIsStartOfNewGroup(boolean mIsStartOfNewGroup) {
        this.mIsStartOfNewGroup = mIsStartOfNewGroup;
    }

    public boolean isDepth() {
        return mFilterType != Type.CHECKBOX;
    }

    /**
     * The fragment receives this filter through its own setFilter, where the drawer fragments cast
     * it to the subtype they expect.
     */
    public void setFilterView(FilterViewFragment filterViewFragment) {
        filterViewFragment.setFilter(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] strings = {mFilterName, mFilterTag, mDefaultValueLabel, mFilterType.name()};
        dest.writeStringArray(strings);

        // writeArray writes each element by its runtime type; null entries are allowed and come
        // back as null.
        Object[] valuesArr = new Object[]{mFilterValue, mDefaultValue};
        dest.writeArray(valuesArr);

        dest.writeInt(mFilterId);

        byte[] mBooleans = new byte[3];
        mBooleans[0] = (byte) (mIsSelected ? 1 : 0);
        mBooleans[1] = (byte) (mShowAllDefaultLabel ? 1 : 0);
        mBooleans[2] = (byte) (mIsFromPrevState ? 1 : 0);

        dest.writeByteArray(mBooleans);
    }

    /**
     * Collects the settings for build(). Type, id and tag are fixed at construction, and the
     * setters return the builder for chaining. The adapter, custom view and SQL fields are not
     * copied by the base Filter constructor and are exposed through getters.
     */
    public static class FilterBuilder {
        private Type mFilterType;
        private int mFilterId;
        private String mFilterName;
        private String mFilterDefaultLabel;
        private String mFilterTag;
        private DbCollectionAdapter mFilterAdapter;
        private CustomViewFilter mCustomViewFilter;
        private boolean mIsMlSqlSupport = false;
        private boolean mIsStartOfNewGroup = false;
        private String mSqlSource;

        public FilterBuilder(Type mFilterType, int mFilterId, String mFilterTag) {
            this.mFilterType = mFilterType;
            this.mFilterId = mFilterId;
            this.mFilterTag = mFilterTag;
        }

        public Filter build() {
            Filter filter;
            // Maps the type to a subclass: FAVORITES and CUSTOM_VIEW share CustomFilter, and
            // CHECKBOX falls to the base Filter.
            switch (mFilterType) {
                case LIST:
                    filter = new ListFilter(this);
                    break;
                case MULTISELECTLIST:
                    filter = new MultiSelectListFilter(this);
                    break;
                case MULTILEVEL:
                    filter = new MultiLevelListFilter(this);
                    break;
                case TREE_LIST:
                    filter = new TreeListFilter(this);
                    break;
                case CUSTOM_VIEW_EMPTY:
                    filter = new CustomEmptyFilter(this);
                    break;
                case FAVORITES:
                case CUSTOM_VIEW:
                    filter = new CustomFilter(this);
                    break;
                default:
                    filter = new Filter(this);
                    break;
            }
            return filter;
        }

        public FilterBuilder setFilterName(String mFilterName) {
            this.mFilterName = mFilterName;
            return this;
        }

        public FilterBuilder setFilterName(@StringRes int mFilterName) {
            // Resolves the resource id to text right away, through the application context.
            this.mFilterName = SalesWorksApplication.getContext().getString(mFilterName);
            return this;
        }

        public FilterBuilder setFilterDefaultLabel(String filterValue) {
            this.mFilterDefaultLabel = filterValue;
            return this;
        }

        public String getFilterDefaultLabel() {
            return mFilterDefaultLabel;
        }

        public FilterBuilder setFilterExtraData(MLAdapter<? extends IMLWValueModel> filterExtraData) {
            // Records whether the multi-level adapter supports SQL expressions, then stores it as
            // the general adapter.
            this.mIsMlSqlSupport = filterExtraData.isSupportSqlExpression();
            this.mFilterAdapter = filterExtraData;
            return this;
        }

        public FilterBuilder setFilterExtraData(DbCollectionAdapter filterExtraData) {
            this.mFilterAdapter = filterExtraData;
            return this;
        }

        public DbCollectionAdapter getFilterAdapter() {
            return mFilterAdapter;
        }

        public CustomViewFilter getCustomViewFilter() {
            return mCustomViewFilter;
        }

        public boolean isIsMlSqlSupport() {
            return mIsMlSqlSupport;
        }

        public FilterBuilder setFilterExtraData(CustomViewFilter filterExtraData) {
            this.mCustomViewFilter = filterExtraData;
            return this;
        }

        public FilterBuilder setIsStartOfNewGroup(boolean mIsStartOfNewGroup) {
            this.mIsStartOfNewGroup = mIsStartOfNewGroup;
            return this;
        }

        public FilterBuilder setSqlSource(String sql) {
            mSqlSource = sql;
            return this;
        }

        public String getSqlSource() {
            return mSqlSource;
        }
    }
}
