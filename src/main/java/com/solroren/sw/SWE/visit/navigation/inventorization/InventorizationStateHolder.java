/*
 * Parcelable holder for the inventorization screen's rules-filter string, so it can be saved and
 * restored through a Parcel.
 */
package com.solroren.sw.SWE.visit.navigation.inventorization;

import android.os.Parcel;
import android.os.Parcelable;

public class InventorizationStateHolder implements Parcelable {
    public String mRulesFilter;

    /**
     * Clears the filter back to null, the same state a new holder starts in.
     */
    public void reset() {

        mRulesFilter = null;
    }

    public InventorizationStateHolder() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor must read fields in the same order as they are written here.
        dest.writeString(mRulesFilter);
    }

    protected InventorizationStateHolder(Parcel in) {
        mRulesFilter = in.readString();
    }

    public static final Creator<InventorizationStateHolder> CREATOR = new Creator<InventorizationStateHolder>() {
        @Override
        public InventorizationStateHolder createFromParcel(Parcel source) {
            return new InventorizationStateHolder(source);
        }

        @Override
        public InventorizationStateHolder[] newArray(int size) {
            return new InventorizationStateHolder[size];
        }
    };
}
