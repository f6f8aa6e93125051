/*
 * Keeps the equipment list's state so it can be saved and restored as a Parcelable: sort string,
 * search text, rule expression, and the chosen type, brand, model, inventory status and incomplete
 * flag. Filter fields start at their ALL markers. The parcel constructor and writeToParcel must
 * keep the same field order and widths.
 */
package com.solroren.sw.supervisor.inventorization.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class ListStateHolder implements Parcelable {

    public String mSortString;
    public String mSearchQuery;
    public String mRulesFilterExpression;
    public static final int FILTER_TYPE_ID = 0;
    public static final int FILTER_BRAND_ID = 1;
    public static final int FILTER_INVENTORY_STATUS = 2;
    public static final int FILTER_INCOMPLETE_ID = 3;

    public static final int TYPES_ALL = -1;
    public static final int BRANDS_ALL = -1;
    public static final int MODELS_ALL = -1;
    /**
     * Inventory status uses -10, not -1, for no filter, so compare it against this constant only.
     */
    public static final int INVENTORY_STATUSES_ALL = -10;
    public static int CUSTOM_SORT_MODEL_ASC = 48;
    public static int CUSTOM_SORT_TYPE_ASC = 69;
    public static int CUSTOM_SORT_BRAND_ASC = 31;
    public static int CUSTOM_SORT_MODEL_DESC = 23;
    public static int CUSTOM_SORT_SERIAL_ASC = 75;
    public static int CUSTOM_SORT_SERIAL_DESC = 97;
    public static int CUSTOM_SORT_TYPE_DESC = 42;
    public static int CUSTOM_SORT_BRAND_DESC = 35;

    public long mTypeId = TYPES_ALL;
    public int mBrandId = BRANDS_ALL;
    public long mModelId = MODELS_ALL;
    public int mInventoryStatus = INVENTORY_STATUSES_ALL;
    public boolean mIncompleteFilterSelected = false;

    public ListStateHolder() {
    }

    /**
     * Resets only the filter selections to their ALL markers; the sort string, search query and
     * rule expression are kept.
     */
    public void reset() {
        mTypeId = TYPES_ALL;
        mBrandId = BRANDS_ALL;
        mModelId = MODELS_ALL;
        mInventoryStatus = INVENTORY_STATUSES_ALL;
        mIncompleteFilterSelected = false;
    }

    /**
     * Three strings come first, then long, int, long, int for type, brand, model and status, then
     * the flag as a byte.
     */
    protected ListStateHolder(Parcel in) {
        mSortString = in.readString();
        mSearchQuery = in.readString();
        mRulesFilterExpression = in.readString();
        mTypeId = in.readLong();
        mBrandId = in.readInt();
        mModelId = in.readLong();
        mInventoryStatus = in.readInt();
        mIncompleteFilterSelected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSortString);
        dest.writeString(mSearchQuery);
        dest.writeString(mRulesFilterExpression);
        dest.writeLong(mTypeId);
        dest.writeInt(mBrandId);
        dest.writeLong(mModelId);
        dest.writeInt(mInventoryStatus);
        // Written as 1 or 0; the constructor reads any nonzero byte as true.
        dest.writeByte((byte) (mIncompleteFilterSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ListStateHolder> CREATOR = new Creator<ListStateHolder>() {
        @Override
        public ListStateHolder createFromParcel(Parcel in) {
            return new ListStateHolder(in);
        }

        @Override
        public ListStateHolder[] newArray(int size) {
            return new ListStateHolder[size];
        }
    };
}
