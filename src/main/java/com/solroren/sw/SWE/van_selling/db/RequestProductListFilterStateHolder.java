/*
 * Holds the filter choices for a product list (three string lists, a search text, a sort order and
 * five boolean flags) and carries them across Android Parcels. State changes through setters,
 * toggles and resetDefaultFiltering. writeToParcel and the Parcel constructor must write and read
 * the fields in the same order, with the five booleans packed into one array.
 */
package com.solroren.sw.SWE.van_selling.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RequestProductListFilterStateHolder implements Parcelable {
    /**
     * Null means no list is set; resetDefaultFiltering returns all three lists to null.
     */
    private List<String> mCategories = null;
    private List<String> mGroups = null;
    private List<String> mTypes = null;
    private String mSearch;
    private String mSortOrder;
    private boolean isWarehouseFilterEnabled;
    private boolean isQuantityFilterEnabled;
    /**
     * These three flags start false and change only by toggling, so each toggle call flips the
     * current state.
     */
    private boolean isVANNotNullFiltered = false;
    private boolean isQtyNotNullFiltered = false;
    private boolean isDiffNotNullFiltered = false;

    public RequestProductListFilterStateHolder() {
    }

    /**
     * Clears only the category, group and type lists; the search text, sort order and all boolean
     * flags keep their values.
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
        // The write order here is the read order in the Parcel constructor. A null list is written
        // as a null marker and read back as null.
        dest.writeStringList(mCategories);
        dest.writeStringList(mGroups);
        dest.writeStringList(mTypes);
        dest.writeString(mSearch);
        dest.writeString(mSortOrder);
        // The five flags go out as one array in a fixed order: warehouse, quantity, VAN,
        // quantity-not-null, difference-not-null.
        boolean[] myBoolArr = {isWarehouseFilterEnabled, isQuantityFilterEnabled, isVANNotNullFiltered, isQtyNotNullFiltered, isDiffNotNullFiltered};
        dest.writeBooleanArray(myBoolArr);
    }

    protected RequestProductListFilterStateHolder(Parcel in) {
        // Lists come back as new ArrayList instances, not the objects that were written.
        mCategories = in.createStringArrayList();
        mGroups = in.createStringArrayList();
        mTypes = in.createStringArrayList();
        mSearch = in.readString();
        mSortOrder = in.readString();
        boolean[] myBoolArr = in.createBooleanArray();
        // Indices 0 to 4 must match the array built in writeToParcel, so adding a flag means
        // changing both places.
        isWarehouseFilterEnabled = myBoolArr[0];
        isQuantityFilterEnabled = myBoolArr[1];
        isVANNotNullFiltered = myBoolArr[2];
        isQtyNotNullFiltered = myBoolArr[3];
        isDiffNotNullFiltered = myBoolArr[4];
    }

    public List<String> getCategories() {
        return mCategories;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here too.
     */
    public void setCategories(List<String> categories) {
        mCategories = categories;
    }

    public List<String> getGroups() {
        return mGroups;
    }

    public void setGroups(List<String> groups) {
        mGroups = groups;
    }

    public List<String> getTypes() {
        return mTypes;
    }

    public void setTypes(List<String> types) {
        mTypes = types;
    }

    public String getSearch() {
        return mSearch;
    }

    public void setSearch(String search) {
        mSearch = search;
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(String sortOrder) {
        mSortOrder = sortOrder;
    }

    public boolean isWarehouseFilterEnabled() {
        return isWarehouseFilterEnabled;
    }

    public void setWarehouseFilterEnabled(boolean warehouseFilterEnabled) {
        isWarehouseFilterEnabled = warehouseFilterEnabled;
    }

    public boolean isQuantityFilterEnabled() {
        return isQuantityFilterEnabled;
    }

    public void setQuantityFilterEnabled(boolean quantityFilterEnabled) {
        isQuantityFilterEnabled = quantityFilterEnabled;
    }

    public boolean isVANNotNullFiltered() {
        return isVANNotNullFiltered;
    }

    public boolean isQtyNotNullFiltered() {
        return isQtyNotNullFiltered;
    }

    public boolean isDiffNotNullFiltered() {
        return isDiffNotNullFiltered;
    }

    /**
     * Flips the flag on each call, so two calls in a row restore the starting value.
     */
    public void toggleVANNotNullDisable() {
        isVANNotNullFiltered = !isVANNotNullFiltered;
    }

    public void toggleQtyNotNullDisable() {
        isQtyNotNullFiltered = !isQtyNotNullFiltered;
    }

    public void toggleDiffNotNullDisable() {
        isDiffNotNullFiltered = !isDiffNotNullFiltered;
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<RequestProductListFilterStateHolder> CREATOR = new Creator<RequestProductListFilterStateHolder>() {
        @Override
        public RequestProductListFilterStateHolder createFromParcel(Parcel in) {
            return new RequestProductListFilterStateHolder(in);
        }

        @Override
        public RequestProductListFilterStateHolder[] newArray(int size) {
            return new RequestProductListFilterStateHolder[size];
        }
    };
}
