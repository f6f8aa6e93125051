/*
 * Keeps the product filter selections, which are category, group and type id lists, along with
 * search text and sort order. It writes them to a Parcel and restores them from one in the same
 * field order. resetDefaultFiltering clears only the three lists.
 */
package com.solroren.sw.SWE.van_selling.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProductsFilterStateHolder implements Parcelable {

    /**
     * Null means no selection here; a null list survives the Parcel round trip as null.
     */
    private List<String> mCategories = null;

    private List<String> mGroups = null;

    private List<String> mTypes = null;

    private String mSearch;

    private String mSortOrder;

    public ProductsFilterStateHolder() {
    }

    /**
     * The read order must match writeToParcel: three lists, then search, then sort order.
     */
    protected ProductsFilterStateHolder(Parcel in) {
        mCategories = in.createStringArrayList();
        mGroups = in.createStringArrayList();
        mTypes = in.createStringArrayList();
        mSearch = in.readString();
        mSortOrder = in.readString();
    }

    public static final Creator<ProductsFilterStateHolder> CREATOR = new Creator<ProductsFilterStateHolder>() {
        @Override
        public ProductsFilterStateHolder createFromParcel(Parcel in) {
            return new ProductsFilterStateHolder(in);
        }

        @Override
        public ProductsFilterStateHolder[] newArray(int size) {
            return new ProductsFilterStateHolder[size];
        }
    };

    /**
     * Search and sort order survive a reset.
     */
    public void resetDefaultFiltering() {
        mCategories = null;
        mGroups = null;
        mTypes = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mCategories);
        dest.writeStringList(mGroups);
        dest.writeStringList(mTypes);
        dest.writeString(mSearch);
        dest.writeString(mSortOrder);
    }

    public List<String> getCategories() {
        return mCategories;
    }

    /**
     * The list reference is stored as given, so later changes to it show through this holder.
     */
    public void setCategories(List<String> categories) {
        this.mCategories = categories;
    }

    public List<String> getGroups() {
        return mGroups;
    }

    public void setGroups(List<String> groups) {
        this.mGroups = groups;
    }

    public List<String> getTypes() {
        return mTypes;
    }

    public void setTypes(List<String> types) {
        this.mTypes = types;
    }

    public String getSearch() {
        return mSearch;
    }

    public void setSearch(String search) {
        this.mSearch = search;
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(String sortOrder) {
        mSortOrder = sortOrder;
    }
}
