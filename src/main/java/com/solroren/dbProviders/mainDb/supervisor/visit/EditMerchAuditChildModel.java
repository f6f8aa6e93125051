/*
 * Parcelable holder of two values that writeToParcel writes and the private Parcel constructor
 * reads back in the same order.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

import android.os.Parcel;
import android.os.Parcelable;

public class EditMerchAuditChildModel implements Parcelable {
    public double mVisitDate;
    public String mVisitDateString;

    /**
     * Reads must follow the write order, double then string; swapping them would misread the
     * parcel.
     */
    private EditMerchAuditChildModel(Parcel in) {
        mVisitDate = in.readDouble();
        mVisitDateString = in.readString();
    }

    public EditMerchAuditChildModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mVisitDate);
        dest.writeString(mVisitDateString);
    }

    /**
     * Used by the Android framework to rebuild instances from a Parcel and to allocate typed
     * arrays.
     */
    public static final Creator<EditMerchAuditChildModel> CREATOR = new Creator<EditMerchAuditChildModel>() {
        @Override
        public EditMerchAuditChildModel createFromParcel(Parcel in) {
            return new EditMerchAuditChildModel(in);
        }

        @Override
        public EditMerchAuditChildModel[] newArray(int size) {
            return new EditMerchAuditChildModel[size];
        }
    };
}
