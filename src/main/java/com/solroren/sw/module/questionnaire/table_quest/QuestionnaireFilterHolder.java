/*
 * Holds a questionnaire section's filter state: the business-object type and search flag, fixed
 * from the Section, plus product info, category, group and type ids, an id list, the search order
 * and the sort string, all of which can be changed. It is Parcelable so the state can be saved and
 * restored. The parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so the two must change together. resetFilter returns the selections to their all values
 * but keeps the search order and the sort string.
 */
package com.solroren.sw.module.questionnaire.table_quest;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.module.questionnaire.components.Section;

public class QuestionnaireFilterHolder implements Parcelable {

    /**
     * Read order must match writeToParcel: an int, a parcelable, three longs, three strings, then
     * the flag as a byte, where any nonzero value means true.
     */
    protected QuestionnaireFilterHolder(Parcel in) {
        mBOType = in.readInt();
        mFilterProductInfo = in.readParcelable(ProductFiltersTreeAdapter.ProductInfoModel.class.getClassLoader());
        mCategoryId = in.readLong();
        mGroupId = in.readLong();
        mTypeId = in.readLong();
        mUplIds = in.readString();
        mSearchOrder = in.readString();
        mSortString = in.readString();
        mHasSearch = in.readByte() != 0;
    }

    /**
     * Filters start at the all values set by the initializer block, with an empty search order and
     * a null id list and sort string.
     */
    public QuestionnaireFilterHolder(Section section) {
        mBOType = section.getBOType();
        mHasSearch = section.hasSearch();
    }

    /**
     * A value of -1 puts no restriction on that id.
     */
    public static final int CATEGORIES_ALL = -1;
    public static final int GROUPS_ALL = -1;
    public static final int TYPES_ALL = -1;
    private final int mBOType;
    private ProductFiltersTreeAdapter.ProductInfoModel mFilterProductInfo;
    private long mCategoryId;
    private long mGroupId;
    private long mTypeId;
    private String mUplIds;
    private String mSearchOrder = "";
    private String mSortString;
    private final boolean mHasSearch;

    {
        // The instance initializer runs before the body of either constructor, so the parcel
        // constructor then overwrites these defaults.
        mCategoryId = CATEGORIES_ALL;
        mGroupId = GROUPS_ALL;
        mTypeId = TYPES_ALL;
    }

    public int getBOType() {
        return mBOType;
    }

    public boolean hasSearch() {
        return mHasSearch;
    }

    public ProductFiltersTreeAdapter.ProductInfoModel getFilterProductInfo() {
        return mFilterProductInfo;
    }

    public void setFilterProductInfo(ProductFiltersTreeAdapter.ProductInfoModel filterProductInfo) {
        this.mFilterProductInfo = filterProductInfo;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(long categoryId) {
        this.mCategoryId = categoryId;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public void setGroupId(long groupId) {
        this.mGroupId = groupId;
    }

    public long getTypeId() {
        return mTypeId;
    }

    public void setTypeId(long typeId) {
        this.mTypeId = typeId;
    }

    public String getUplIds() {
        return mUplIds;
    }

    public void setUplIds(String mUplIds) {
        this.mUplIds = mUplIds;
    }

    public String getSearchOrder() {
        return mSearchOrder;
    }

    public void setSearchOrder(String mSearchOrder) {
        this.mSearchOrder = mSearchOrder;
    }

    public String getSortString() {
        return mSortString;
    }

    public void setSortString(String mSortString) {
        this.mSortString = mSortString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mBOType);
        dest.writeParcelable(mFilterProductInfo, flags);
        dest.writeLong(mCategoryId);
        dest.writeLong(mGroupId);
        dest.writeLong(mTypeId);
        dest.writeString(mUplIds);
        dest.writeString(mSearchOrder);
        dest.writeString(mSortString);
        // The boolean is stored as one byte, 1 or 0.
        dest.writeByte((byte) (mHasSearch ? 1 : 0));
    }

    public static final Creator<QuestionnaireFilterHolder> CREATOR = new Creator<QuestionnaireFilterHolder>() {
        @Override
        public QuestionnaireFilterHolder createFromParcel(Parcel in) {
            return new QuestionnaireFilterHolder(in);
        }

        @Override
        public QuestionnaireFilterHolder[] newArray(int size) {
            return new QuestionnaireFilterHolder[size];
        }
    };

    /**
     * The search order and sort string are kept, and the final type and search flag are not
     * affected.
     */
    public void resetFilter() {
        mFilterProductInfo = null;
        mCategoryId = CATEGORIES_ALL;
        mGroupId = GROUPS_ALL;
        mTypeId = TYPES_ALL;
        mUplIds = null;
    }
}
