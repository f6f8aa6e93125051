/*
 * Holds the POS list filter and sort choices as one mutable object that can be written to and
 * rebuilt from an Android Parcel. Nearly all members are plain accessors. The no-arg constructor
 * and resetDefaultFiltering fall back to the *_ALL constants, each -1. writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order, and each nullable string is
 * preceded by an int presence flag.
 */
package com.solroren.sw.general.pos.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.SWE.enums.EPOSFilterValue;
import com.solroren.sw.corelib.db.binders.Preferences;

public class PosFilterStateHolder implements Parcelable {

    /**
     * All four default to -1. The no-arg constructor and resetDefaultFiltering assign them to the
     * matching id fields.
     */
    public static final int CATEGORIES_ALL = -1;
    public static final int BRANDS_ALL = -1;
    public static final int TYPES_ALL = -1;
    public static final int GROUPS_ALL = -1;

    /**
     * The leading and trailing spaces let this sort fragment be joined directly into a larger SQL
     * string.
     */
    public static final String DEFAULT_SORTING = " DefaultSortOrder ASC,POS_Name ASC ";
    /**
     * Chosen by setMKSortingString(true) in place of DEFAULT_SORTING.
     */
    private static final String MK_SORTING = " IsInvent DESC, IsConcurrent, POSType_Name ";

    private boolean mHideNotInstalled;
    private long mCategoryId;
    private long mGroupId;
    private long mTypeId;
    private boolean mHideNonRepairing;
    private int mBrandId;
    private EPOSFilterValue mInventoryMode;
    private boolean mPosTypeFilterOn;
    /**
     * This and the other String fields start as null. Only the Parcel constructor or the setters
     * change them.
     */
    private String mSelections;
    private String mSearchFilter;
    private String mCustomFilter;
    private String mFavoritesFilter;
    private String mRulesFilterExpression;
    /**
     * Neither constructor sets this, so it stays null until setMKSortingString or setSortingString
     * is called. resetDefaultFiltering leaves it alone.
     */
    private String mSortingString;
    private String mUplIds;
    /**
     * Comes from the B_SHOW_ONLY_INSTALLED_POS preference when built by the public constructors,
     * from the parcel when rebuilt, and becomes false on reset.
     */
    private boolean mSetupFilterEnabled;
    private boolean mRemovedFilterChecked;
    private boolean mOrderedFilterChecked;
    private boolean mConfirmedFilterChecked;

    /**
     * Delegates to the full constructor, so the preference read for mSetupFilterEnabled also
     * happens here.
     */
    public PosFilterStateHolder() {
        this(
                false,
                CATEGORIES_ALL,
                GROUPS_ALL,
                TYPES_ALL,
                false,
                BRANDS_ALL,
                EPOSFilterValue.eAll
        );
    }

    /**
     * The parameter order is hideNotInstalled, categoryId, groupId, typeId, hideNonRepairing,
     * brandId, inventoryMode. The three checked flags and mPosTypeFilterOn stay false, and all
     * strings stay null.
     */
    public PosFilterStateHolder(boolean hideNotInstalled, long categoryId, long groupId, long typeId, boolean hideNonRepairing, int brandId, EPOSFilterValue inventoryMode) {
        mHideNotInstalled = hideNotInstalled;
        mHideNonRepairing = hideNonRepairing;
        mCategoryId = categoryId;
        mGroupId = groupId;
        mTypeId = typeId;
        mBrandId = brandId;
        mInventoryMode = inventoryMode;
        // Reads the preference at construction, so each new instance reflects the current setting.
        // Preferences.getObj() must already be usable at this point.
        mSetupFilterEnabled = Preferences.getObj().B_SHOW_ONLY_INSTALLED_POS.get();
    }

    /**
     * Reads values in the exact order writeToParcel writes them and does not consult Preferences.
     * Any field added must go into both methods at the same position, or every later value is read
     * from the wrong place.
     */
    protected PosFilterStateHolder(Parcel in) {
        mHideNotInstalled = in.readByte() != 0;
        mHideNonRepairing = in.readByte() != 0;
        mCategoryId = in.readLong();
        mGroupId = in.readLong();
        mTypeId = in.readLong();
        mBrandId = in.readInt();
        // The mode travels as its id and is mapped back through EPOSFilterValue.getItemById.
        mInventoryMode = EPOSFilterValue.getItemById(in.readInt());
        mPosTypeFilterOn = in.readByte() != 0;
        // Each optional string has an int flag in front of it. For example, a null mSearchFilter
        // was written as 0, so readString is skipped and the field stays null.
        if(in.readInt() > 0)
            mSelections = in.readString();
        if(in.readInt() > 0)
            mSearchFilter = in.readString();
        if(in.readInt() > 0)
            mSortingString = in.readString();
        if(in.readInt() > 0)
            mUplIds = in.readString();
        if(in.readInt() > 0)
            mCustomFilter = in.readString();
        if(in.readInt() > 0)
            mFavoritesFilter = in.readString();
        if(in.readInt() > 0)
            mRulesFilterExpression = in.readString();
        mSetupFilterEnabled = in.readByte() != 0;
        mRemovedFilterChecked = in.readByte() != 0;
        mOrderedFilterChecked = in.readByte() != 0;
        mConfirmedFilterChecked = in.readByte() != 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances through the protected Parcel
     * constructor.
     */
    public static final Creator<PosFilterStateHolder> CREATOR = new Creator<PosFilterStateHolder>() {
        @Override
        public PosFilterStateHolder createFromParcel(Parcel in) {
            return new PosFilterStateHolder(in);
        }

        @Override
        public PosFilterStateHolder[] newArray(int size) {
            return new PosFilterStateHolder[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mHideNotInstalled ? 1 : 0));
        dest.writeByte((byte) (mHideNonRepairing ? 1 : 0));
        dest.writeLong(mCategoryId);
        dest.writeLong(mGroupId);
        dest.writeLong(mTypeId);
        dest.writeInt(mBrandId);
        // mInventoryMode must not be null here, because getId() is called on it.
        dest.writeInt(mInventoryMode.getId());
        dest.writeByte((byte) (mPosTypeFilterOn ? 1 : 0));
        // Writes 1 and then the string, or 0 alone. The reader relies on this pairing to decide
        // whether to call readString.
        if(mSelections != null) {
            dest.writeInt(1);
            dest.writeString(mSelections);
        } else {
            dest.writeInt(0);
        }
        if(mSearchFilter != null) {
            dest.writeInt(1);
            dest.writeString(mSearchFilter);
        } else {
            dest.writeInt(0);
        }
        if(mSortingString != null) {
            dest.writeInt(1);
            dest.writeString(mSortingString);
        } else {
            dest.writeInt(0);
        }
        if(mUplIds != null) {
            dest.writeInt(1);
            dest.writeString(mUplIds);
        } else {
            dest.writeInt(0);
        }
        if(mCustomFilter != null) {
            dest.writeInt(1);
            dest.writeString(mCustomFilter);
        } else {
            dest.writeInt(0);
        }
        if(mFavoritesFilter != null) {
            dest.writeInt(1);
            dest.writeString(mFavoritesFilter);
        } else {
            dest.writeInt(0);
        }
        if(mRulesFilterExpression != null) {
            dest.writeInt(1);
            dest.writeString(mRulesFilterExpression);
        } else {
            dest.writeInt(0);
        }
        dest.writeByte((byte) (mSetupFilterEnabled ? 1 : 0));
        dest.writeByte((byte) (mRemovedFilterChecked ? 1 : 0));
        dest.writeByte((byte) (mOrderedFilterChecked ? 1 : 0));
        dest.writeByte((byte) (mConfirmedFilterChecked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Clears the filters but keeps mSearchFilter, mSelections, mSortingString and
     * mPosTypeFilterOn. Unlike the constructors, it sets mSetupFilterEnabled to false instead of
     * rereading the preference.
     */
    public void resetDefaultFiltering() {
        mCategoryId = CATEGORIES_ALL;
        mGroupId = GROUPS_ALL;
        mTypeId = TYPES_ALL;
        mBrandId = BRANDS_ALL;
        mInventoryMode = EPOSFilterValue.eAll;
        mUplIds = null;
        mHideNonRepairing = false;
        mHideNotInstalled = false;
        mSetupFilterEnabled = false;
        mCustomFilter = null;
        mFavoritesFilter = null;
        mRulesFilterExpression = null;
        mRemovedFilterChecked = false;
        mOrderedFilterChecked = false;
        mConfirmedFilterChecked = false;
    }

    public void setCategoryId(long categoryId) {
        mCategoryId = categoryId;
    }

    public void setGroupId(long groupId) {
        mGroupId = groupId;
    }

    public void setTypeId(long typeId) {
        mTypeId = typeId;
    }

    public void setHideNonRepairing(boolean hideNonRepairing) {
        mHideNonRepairing = hideNonRepairing;
    }

    public void setBrandId(int brandId) {
        mBrandId = brandId;
    }

    public void setInventoryMode(EPOSFilterValue inventoryMode) {
        mInventoryMode = inventoryMode;
    }

    public void setPosTypeFilterOn(boolean posTypeFilterOn) {
        mPosTypeFilterOn = posTypeFilterOn;
    }

    public boolean isHideNotInstalled() {
        return mHideNotInstalled;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public long getTypeId() {
        return mTypeId;
    }

    public boolean isHideNonRepairing() {
        return mHideNonRepairing;
    }

    public int getBrandId() {
        return mBrandId;
    }

    public EPOSFilterValue getInventoryMode() {
        return mInventoryMode;
    }

    public boolean getPosTypeFilterOn() {
        return mPosTypeFilterOn;
    }

    public void setSelectedUplIds(String uplIds) {
        mUplIds = uplIds;
    }

    public String getSelectedUplIds() {
        return mUplIds;
    }

    /**
     * The setter name differs from the getter isHideNotInstalled, but both use the same field.
     */
    public void setHideNonInstalled(boolean hideNotInstalled) {
        mHideNotInstalled = hideNotInstalled;
    }

    public String getSearchFilter() {
        return mSearchFilter;
    }

    public String getCustomFilter() {
        return mCustomFilter;
    }

    public String getFavoritesFilter() {
        return mFavoritesFilter;
    }

    public void setSearchFilter(String searchFilter) {
        mSearchFilter = searchFilter;
    }

    public void setCustomFilter(String customFilter) {
        mCustomFilter = customFilter;
    }

    public void setFavoritesFilter(String favoritesFilter) {
        mFavoritesFilter = favoritesFilter;
    }

    public String getRulesFilterExpression() {
        return mRulesFilterExpression;
    }

    public void setRulesFilterExpression(String rulesFilterExpression) {
        mRulesFilterExpression = rulesFilterExpression;
    }

    public String getSelections() {
        return mSelections;
    }

    public void setSelections(String selections) {
        mSelections = selections;
    }

    /**
     * true selects MK_SORTING and false selects DEFAULT_SORTING. Either way, any string set
     * earlier by setSortingString is overwritten.
     */
    public void setMKSortingString(boolean isMKMode) {
        mSortingString = isMKMode ? MK_SORTING : DEFAULT_SORTING;
    }


    public String getSortingString() {
        return mSortingString;
    }

    /**
     * Stores the value as given, replacing whatever setMKSortingString chose. null is also kept,
     * and the parcel preserves it.
     */
    public void setSortingString(String sortingString) {
        mSortingString = sortingString;
    }

    public void setSetupFilterEnabled(boolean setupFilterEnabled) {
        mSetupFilterEnabled = setupFilterEnabled;
    }

    public boolean isSetupFilterEnabled() {
        return mSetupFilterEnabled;
    }

    public boolean isRemovedFilterChecked() {
        return mRemovedFilterChecked;
    }

    public void setRemovedFilterChecked(boolean removedFilterChecked) {
        mRemovedFilterChecked = removedFilterChecked;
    }

    public boolean isOrderedFilterChecked() {
        return mOrderedFilterChecked;
    }

    public void setOrderedFilterChecked(boolean orderedFilterChecked) {
        mOrderedFilterChecked = orderedFilterChecked;
    }

    public boolean isConfirmedFilterChecked() {
        return mConfirmedFilterChecked;
    }

    public void setConfirmedFilterChecked(boolean confirmedFilterChecked) {
        mConfirmedFilterChecked = confirmedFilterChecked;
    }
}
