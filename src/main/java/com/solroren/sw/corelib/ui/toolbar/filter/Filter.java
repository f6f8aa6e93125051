/*
 * Base model for a toolbar filter: its identity (type, id, names, tags), its current and default
 * value, and its display flags. FilterBuilder collects the settings, and build() chooses a
 * subclass from the Type, falling back to a plain Filter. Parceling writes and reads fields in a
 * fixed order: seven strings, a two-element value array, the id, then three flag bytes. The
 * group-start, enabled, visible, user-filters and enable-empty fields are not written, so after
 * restore they hold their field initializers or Java defaults.
 */
package com.solroren.sw.corelib.ui.toolbar.filter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomEmptyFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.MultiSelectListFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MultiLevelListFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.utils.Utils;

public class Filter implements Parcelable
{
    protected Type mFilterType;
    protected int mFilterId;
    protected String mFilterName;
    /**
     * A null value here means no English name is set, and getFilterNameEn then returns
     * mFilterName.
     */
    protected String mFilterNameEn = null;
    protected String mFilterTag;
    protected String mFilterTagSimple;
    protected FilterValueModel mFilterValue;
    protected FilterValueModel mDefaultValue;
    protected boolean mIsSelected;
    /**
     * Set to true by the builder constructor and cleared only by changeDefaultValue. Both drawer
     * fragments hide their default row when it is false.
     */
    protected boolean mShowAllDefaultLabel;
    protected String mDefaultValueLabel = "";
    private boolean mIsStartOfNewGroup;
    private String mNewGroupName;
    private boolean mIsFromPrevState;
    /**
     * resetFilter checks this raw flag, while isEnabled() also returns true when mEnableEmpty is
     * set.
     */
    protected boolean isEnabled = true;
    private boolean mIsUserFilters = false;
    private boolean isVisible = true;
    protected boolean mEnableEmpty;


    public Filter()
    {
    }




    protected Filter(FilterBuilder filterBuilder)
    {
        mFilterType = filterBuilder.mFilterType;
        mFilterId = filterBuilder.mFilterId;
        mFilterName = filterBuilder.mFilterName;
        mFilterNameEn = filterBuilder.mFilterNameEn;
        // The current value always starts as null, whatever the builder holds.
        mFilterValue = null;
        mIsStartOfNewGroup = filterBuilder.mIsStartOfNewGroup;
        mNewGroupName = filterBuilder.mNewGroupName;
        mIsSelected = filterBuilder.mIsSelected;
        // We want to show ALL label for all list like filters by default
        mShowAllDefaultLabel = true;
        mDefaultValueLabel = filterBuilder.mFilterDefaultLabel;

        // The builder's name must be set before build(), because hashCode is called on it. With
        // tag "city" and a name whose hashCode is 42, the tag becomes "city42", while
        // mFilterTagSimple keeps "city".
        mFilterTag = filterBuilder.mFilterTag + mFilterName.hashCode();
        mFilterTagSimple = filterBuilder.mFilterTag;

        mEnableEmpty = filterBuilder.mEnableEmpty;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Filter> CREATOR = new Creator<Filter>()
    {

        @Override
        public Filter createFromParcel(Parcel source)
        {
            // The object restored from the parcel is always of class Filter itself.
            return new Filter(source);
        }

        @Override
        public Filter[] newArray(int size)
        {
            return new Filter[size];
        }
    };


    public void setIsUserFilters(boolean isUserFilters)
    {
        mIsUserFilters = isUserFilters;
    }

    public boolean isUserFilters()
    {
        return mIsUserFilters;
    }


    public Type getFilterType()
    {
        return mFilterType;
    }


    public int getFilterId()
    {
        return mFilterId;
    }

    /**
     * @return localized name of filter
     */
    public String getFilterName()
    {
        return mFilterName;
    }

    /**
     * @return filter name in English, or the localized name if none is set
     */
    public String getFilterNameEn()
    {
        return mFilterNameEn == null ? mFilterName : mFilterNameEn;
    }


    public String getFilterTag()
    {
        return mFilterTag;
    }


    public String getFilterTagSimple()
    {
        return mFilterTagSimple;
    }


    public FilterValueModel getFilterValue()
    {
        return mFilterValue;
    }


    public String getTextValue(){return null;}

    public void setFilterValue(FilterValueModel value)
    {
        mFilterValue = value;
        // The filter counts as selected only when the value is non-null and its text is non-empty.
        // A value whose getFilterTextValue returns "" leaves the filter unselected.
        mIsSelected = !(value == null || TextUtils.isEmpty(value.getFilterTextValue()));
    }

    /**
     * Set filter text value
     * @param text (filter text value)
     */
    public void setTextValue(String text){}

    /**
     * @return Value that defines filter data
     */
    public Object getFilterExtraData()
    {
        return null;
    }


    /**
     * @param filterExtraData Value that defines filter data
     */
    public void resetFilterExtraData(Object filterExtraData)
    {
    }


    public boolean isSelected()
    {
        return mIsSelected;
    }

    public void setSelected(boolean isSelected)
    {
        mIsSelected = isSelected;
    }


    /**
     * Marks the filter as selected without checking the value's text, unlike setFilterValue. The
     * current value becomes the same object as the default.
     */
    public void changeDefaultValue(FilterValueModel defValue)
    {
        // We don't want to show ALL label only if default value changed to something else
        mShowAllDefaultLabel = false;
        // We also want to make the filter selected
        mIsSelected = true;
        // And update the filter value
        mDefaultValue = defValue;
        mFilterValue = mDefaultValue;
    }


    public boolean hasAllDefaultLabel()
    {
        return mShowAllDefaultLabel;
    }


    public String getFilterDefaultLabel()
    {
        return mDefaultValueLabel;
    }

    public void resetFilter(boolean isRequiredOnly)
    {
        // A disabled filter keeps its value. When isEnabled is false but mEnableEmpty is true,
        // isEnabled() still returns true, yet nothing is reset here.
        if (isEnabled) {
            mIsSelected = false;
            mFilterValue = null;
        }
    }

    public boolean isFilterValid(){return true;}


    @Override
    public String toString()
    {
        // mFilterType must be non-null here, since name() is called on it.
        return String.format("mFilterType = %s mFilterName = %s isSelected = %s", mFilterType.name(), mFilterName, String.valueOf(mIsSelected));
    }

    public boolean isIsStartOfNewGroup()
    {
        return mIsStartOfNewGroup;
    }

    public String getNewGroupName()
    {
        return mNewGroupName;
    }

    public boolean isFromPreviousState()
    {
        return mIsFromPrevState;
    }

    public boolean isEnabled()
    {
        return isEnabled || mEnableEmpty;
    }

    public void setFromPreviousState(boolean isFromPrevState)
    {
        this.mIsFromPrevState = isFromPrevState;
    }


    public void setEnabled(boolean isEnabled)
    {
        this.isEnabled = isEnabled;
    }

    public boolean isVisible()
    {
        return isVisible;
    }

    public void setVisible(boolean visible)
    {
        isVisible = visible;
    }

    public void setIsStartOfNewGroup(boolean isStartOfNewGroup)
    {
        mIsStartOfNewGroup = isStartOfNewGroup;
    }

    public void setNewGroupName(String newGroupName)
    {
        this.mNewGroupName = newGroupName;
    }

    public boolean isDepth()
    {
        // Returns true for every type except CHECKBOX.
        return mFilterType != Type.CHECKBOX;
    }

    public void setFilterView(FilterViewFragment fragment)
    {
        // Passes this filter to the fragment, and each drawer fragment casts it to the filter
        // subclass it expects.
        fragment.setFilter(this);
    }


    public void setEnableEmpty(boolean enableEmpty)
    {
        this.mEnableEmpty = enableEmpty;
    }

    public boolean isEnableEmpty()
    {
        return mEnableEmpty;
    }

    public enum Type
    {
        CHECKBOX,
        LIST,
        MULTISELECTLIST,
        TREE_LIST,
        MULTILEVEL,
        CUSTOM_VIEW,
        CUSTOM_VIEW_EMPTY,
        FAVORITES
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order of these strings is the order the parcel constructor reads them. The Type is
        // stored by name and restored with valueOf.
        dest.writeStringArray(new String[]{mFilterName, mFilterTag, mDefaultValueLabel, mFilterType.name(), mNewGroupName, mFilterTagSimple, mFilterNameEn});
        // Both values can go into the array because FilterValueModel extends Parcelable, and
        // either one may be null.
        dest.writeArray(new Object[]{mFilterValue, mDefaultValue});
        dest.writeInt(mFilterId);
        // Booleans are written as single bytes, 1 for true and 0 for false.
        dest.writeByteArray(new byte[]{(byte) (mIsSelected ? 1 : 0), (byte) (mShowAllDefaultLabel ? 1 : 0), (byte) (mIsFromPrevState ? 1 : 0)});
    }

    private Filter(Parcel source)
    {
        // The array length must match the seven strings that writeToParcel writes.
        String[] strings = new String[7];
        source.readStringArray(strings);
        mFilterName = strings[0];
        mFilterTag = strings[1];
        mDefaultValueLabel = strings[2];
        // valueOf throws IllegalArgumentException if the stored name is not a Type constant.
        mFilterType = Type.valueOf(strings[3]);
        mNewGroupName = strings[4];
        mFilterTagSimple = strings[5];
        mFilterNameEn = strings[6];
        // Filter's class loader is used to create the value model classes read from the parcel.
        Object[] parcelableObjects = source.readArray(Filter.class.getClassLoader());
        mFilterValue = (FilterValueModel) parcelableObjects[0];
        mDefaultValue = (FilterValueModel) parcelableObjects[1];
        mFilterId = source.readInt();
        byte[] byteArray = new byte[3];
        source.readByteArray(byteArray);
        mIsSelected = byteArray[0] == 1;
        mShowAllDefaultLabel = byteArray[1] == 1;
        mIsFromPrevState = byteArray[2] == 1;
    }


    public static class FilterBuilder
    {
        private Type mFilterType;
        private int mFilterId;
        private String mFilterTag;
        private String mFilterName;
        private String mFilterNameEn = null;
        private EntityListAdapter<?> mFilterAdapter;
        private CustomViewFilter mCustomViewFilter;
        private String mFilterDefaultLabel;
        private boolean mIsMlSqlSupport = false;
        private boolean mIsSelected;
        private boolean mIsStartOfNewGroup = false;
        private String mNewGroupName;
        private boolean mEnableEmpty;
        private String mSqlSource;

        /**
         * Type, id and tag are required, and every other setting is optional and chainable.
         */
        public FilterBuilder(Type filterType, int filterId, String filterTag)
        {
            mFilterType = filterType;
            mFilterId = filterId;
            mFilterTag = filterTag;
        }

        public Filter build()
        {
            // CUSTOM_VIEW and FAVORITES both build a CustomFilter, and CHECKBOX falls to the
            // default branch and builds a plain Filter.
            switch (mFilterType)
            {
                case LIST:
                    return new ListFilter(this);
                case MULTISELECTLIST:
                    return new MultiSelectListFilter(this);
                case MULTILEVEL:
                    return new MultiLevelListFilter(this);
                case TREE_LIST:
                    return new TreeListFilter<>(this);
                case CUSTOM_VIEW_EMPTY:
                    return new CustomEmptyFilter(this);
                case CUSTOM_VIEW:
                case FAVORITES:
                    return new CustomFilter(this);
                default:
                    return new Filter(this);
            }
        }


        public FilterBuilder setFilterName(String filterName)
        {
            mFilterName = filterName;
            return this;
        }

        public FilterBuilder setIsSelected(boolean isSelected)
        {
            mIsSelected = isSelected;
            return this;
        }


        public FilterBuilder setFilterName(int resID)
        {
            // The resource is resolved twice, once in the current locale and once in English, so
            // getFilterNameEn has a value to return.
            mFilterName = CoreApplication.getContext().getString(resID);
            mFilterNameEn = Utils.getStringInEnglishLocale(resID, CoreApplication.getContext());
            return this;
        }


        public FilterBuilder setFilterDefaultLabel(String filterDefaultLabel)
        {
            mFilterDefaultLabel = filterDefaultLabel;
            return this;
        }

        public String getFilterDefaultLabel()
        {
            return mFilterDefaultLabel;
        }

        //for multi level filter
        public FilterBuilder setFilterExtraData(MLAdapter<? extends IMLWValueModel> filterExtra)
        {
            // Java picks the overload from the argument's static type. An MLAdapter passed through
            // an EntityListAdapter reference goes to the list overload and leaves mIsMlSqlSupport
            // false.
            mIsMlSqlSupport = filterExtra.isSupportSqlExpression();
            mFilterAdapter = filterExtra;
            return this;
        }

        //for list filter
        public FilterBuilder setFilterExtraData(EntityListAdapter<?> filterExtra)
        {
            mFilterAdapter = filterExtra;
            return this;
        }

        //for list filter
        public EntityListAdapter<?> getFilterAdapter()
        {
            return mFilterAdapter;
        }

        public CustomViewFilter getCustomViewFilter()
        {
            return mCustomViewFilter;
        }

        public boolean isIsMlSqlSupport()
        {
            return mIsMlSqlSupport;
        }

        //for custom filter
        public FilterBuilder setFilterExtraData(CustomViewFilter customViewFilter)
        {
            // The custom view is kept apart from mFilterAdapter, so each setFilterExtraData
            // overload fills only its own field.
            mCustomViewFilter = customViewFilter;
            return this;
        }

        public FilterBuilder setIsStartOfNewGroup(boolean isStartOfNewGroup)
        {
            mIsStartOfNewGroup = isStartOfNewGroup;
            return this;
        }

        public FilterBuilder setNewGroupName(String newGroupName)
        {
            mNewGroupName = newGroupName;
            return this;
        }


        public FilterBuilder setEnableEmpty(boolean enableEmpty)
        {
            mEnableEmpty = enableEmpty;
            return this;
        }


        public FilterBuilder setSqlSource(String sqlSource)
        {
            this.mSqlSource = sqlSource;
            return this;
        }


        public String getSqlSource()
        {
            return mSqlSource;
        }
    }


}
