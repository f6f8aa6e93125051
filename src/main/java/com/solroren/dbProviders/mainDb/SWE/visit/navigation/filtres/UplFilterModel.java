/*
 * Holds one UPL filter entry (id, name, checked and enabled flags) and lets Android pass it
 * between components as a Parcel.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres;

import android.os.Parcel;
import android.os.Parcelable;

public class UplFilterModel implements Parcelable {

    public int mFilterId;
    public boolean mChecked, mEnable;
    public String mFilterName;

    public UplFilterModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: int, string, then the two flag
     * bytes; changing only one side scrambles the data.
     */
    public UplFilterModel(Parcel in) {
        mFilterId = in.readInt();
        mFilterName = in.readString();
        mChecked = in.readByte() == 1;
        mEnable = in.readByte() == 1;
    }

    public static final Creator<UplFilterModel> CREATOR = new Creator<UplFilterModel>() {
        @Override
        public UplFilterModel createFromParcel(Parcel in) {
            return new UplFilterModel(in);
        }

        @Override
        public UplFilterModel[] newArray(int size) {
            return new UplFilterModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each flag is written as one byte, 1 for true and 0 for false, which the constructor reads
     * back by comparing with 1.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mFilterId);
        parcel.writeString(mFilterName);
        parcel.writeByte((byte) (mChecked ? 1 : 0));
        parcel.writeByte((byte) (mEnable ? 1 : 0));
    }
}
