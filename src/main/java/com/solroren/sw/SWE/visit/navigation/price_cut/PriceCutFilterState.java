/*
 * Holds the filter, search and sort choices of a price-cut product list and carries them through a
 * Parcel. Product categories, groups and types are read through a nested ProductInfoModel, so
 * replacing that object changes what all three getters return. resetFilters clears the filter
 * fields but keeps the sort order and the price-out flag. The Parcel constructor and writeToParcel
 * must keep the same field order: two flag bytes, three strings, the subcategory, the search
 * string, then the product info.
 */
package com.solroren.sw.SWE.visit.navigation.price_cut;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter.ProductInfoModel;

import java.util.List;

/**
 * Filter and sort state for Price Cut.
 */
public class PriceCutFilterState implements Parcelable {
    private static final long serialVersionUID = 3717929449792467467L;

    private boolean mTypeRequired;

    private String mCustomFilter;

    private String mFavoritesFilter;

    private String mRulesFilterExpression;

    /**
     * Starts as an empty info object, so the product getters can be called before any info is set.
     */
    private ProductInfoModel mFilterProductInfo = new ProductInfoModel();
    private String mSearchString;
    private int mSubCategoryId;

    /**
     * Order in which search results will be displayed
     */
    private String mSortOrder;

    private boolean mPriceOutFilterEnabled;

    public PriceCutFilterState(){}

    private PriceCutFilterState(Parcel in)
    {
        // Both booleans travel as a two-byte array, and any nonzero byte reads back as true. The
        // array length must match what writeToParcel wrote.
        byte[] bytes = new byte[2];
        in.readByteArray(bytes);
        mTypeRequired = bytes[0] != 0;
        mPriceOutFilterEnabled = bytes[1] != 0;

        // Order is fixed: custom filter, favorites filter, sort order.
        String[] strings = new String[3];
        in.readStringArray(strings);
        mCustomFilter = strings[0];
        mFavoritesFilter = strings[1];
        mSortOrder = strings[2];

        mSubCategoryId = in.readInt();
        mSearchString = in.readString();

        // The product info's own class loader is passed so the nested Parcelable can be rebuilt.
        mFilterProductInfo = in.readParcelable(ProductInfoModel.class.getClassLoader());
    }

    public boolean isTypeRequired() {
        return mTypeRequired;
    }

    public void setTypeRequired(boolean required) {
        this.mTypeRequired = required;
    }

    public List<String> getProductCategories()
    {
        return mFilterProductInfo.categories;
    }

    public List<String> getProductGroups()
    {
        return mFilterProductInfo.groups;
    }

    public List<String> getProductTypes()
    {
        return mFilterProductInfo.types;
    }

    public void setFilterProductInfo(ProductInfoModel info){this.mFilterProductInfo = info;}

    public void setSearchString(String mSearchString) {
        this.mSearchString = mSearchString;
    }

    public String getSearchString() {
        return mSearchString;
    }

    public int getSubCategoryId() {
        return mSubCategoryId;
    }

    public void setSubCategoryId(int subCategoryId) {
        this.mSubCategoryId = subCategoryId;
    }

    public String getCustomFilter() {
        return mCustomFilter;
    }

    public void setCustomFilter(String mCustomFilter) {
        this.mCustomFilter = mCustomFilter;
    }

    public String getFavoritesFilter() {
        return mFavoritesFilter;
    }

    public void setFavoritesFilter(String mFavoritesFilter) {
        this.mFavoritesFilter = mFavoritesFilter;
    }

    public String getRulesFilterExpression() {
        return mRulesFilterExpression;
    }

    public void setRulesFilterExpression(String mRulesFilterExpression) {
        this.mRulesFilterExpression = mRulesFilterExpression;
    }

    /**
     * A fresh ProductInfoModel replaces the old one, so lists returned earlier are no longer tied
     * to this state.
     */
    public void resetFilters() {
        mTypeRequired = false;
        mSubCategoryId = 0;
        mFilterProductInfo = new ProductInfoModel();
        mCustomFilter = null;
        mFavoritesFilter = null;
        mRulesFilterExpression = null;
        mSearchString = null;
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(String order) {
        this.mSortOrder = order;
    }

    public boolean isPriceOutFilterEnabled() {
        return mPriceOutFilterEnabled;
    }

    public void setPriceOutFilterEnabled(boolean enablePriceOutFilter) {
        this.mPriceOutFilterEnabled = enablePriceOutFilter;
    }

    public static final Creator<PriceCutFilterState> CREATOR = new Creator<PriceCutFilterState>() {
        public PriceCutFilterState createFromParcel(Parcel in) { return new PriceCutFilterState(in); }
        public PriceCutFilterState[] newArray(int size) { return new PriceCutFilterState[size]; }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Booleans are stored as 1 or 0 bytes, which the Parcel constructor decodes.
        byte[] bytes = new byte[] {
                (byte)(mTypeRequired ? 1 : 0),
                (byte)(mPriceOutFilterEnabled ? 1 : 0)
        };
        parcel.writeByteArray(bytes);

        String[] strings = new String[] {
                mCustomFilter,
                mFavoritesFilter,
                mSortOrder
        };
        parcel.writeStringArray(strings);

        parcel.writeInt(mSubCategoryId);
        parcel.writeString(mSearchString);

        // Written last, to match the read order in the Parcel constructor.
        parcel.writeParcelable(mFilterProductInfo, 0);
    }
}
