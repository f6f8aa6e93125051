/*
 * Holds a warehouse list's sort string and search query and carries them through a Parcel so the
 * list state can be saved and restored; reset clears both to null.
 */
package com.solroren.sw.supervisor.calendar.event.edit.adapters.helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class WarehouseListStateHelper implements Parcelable {
    public String mSortString;
    public String mSearchQuery;
    public static int CUSTOM_SORT_ADDRESS_ASC = 31;
    public static int CUSTOM_SORT_ADDRESS_DESC = 35;
    public static int CUSTOM_SORT_NAME_ASC = 69;
    public static int CUSTOM_SORT_NAME_DESC = 42;

    public void reset() {
        mSortString = null;
        mSearchQuery = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this same order; changing one order without the other
        // swaps sort and query. Null values pass through the Parcel string calls unchanged.
        dest.writeString(this.mSortString);
        dest.writeString(this.mSearchQuery);
    }
    public WarehouseListStateHelper() {
    }

    protected WarehouseListStateHelper(Parcel in) {
        this.mSortString = in.readString();
        this.mSearchQuery = in.readString();
    }

    public static final Parcelable.Creator<WarehouseListStateHelper> CREATOR = new Parcelable.Creator<WarehouseListStateHelper>() {
        @Override
        public WarehouseListStateHelper createFromParcel(Parcel source) {
            return new WarehouseListStateHelper(source);
        }

        @Override
        public WarehouseListStateHelper[] newArray(int size) {
            return new WarehouseListStateHelper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
