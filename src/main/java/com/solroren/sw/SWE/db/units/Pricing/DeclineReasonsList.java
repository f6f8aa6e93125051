/*
 * A list of decline reasons for one contract that also carries a free-text comment, which starts
 * empty. save calls save on each element in list order. The list is Parcelable, and the parcel
 * holds the contract id followed by the comment.
 */
package com.solroren.sw.SWE.db.units.Pricing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DeclineReasonsList extends ArrayList<DeclineReasonPropertiesStructure> implements Parcelable {
    private static final long serialVersionUID = -1402258622412522866L;

    private final long mContractId;
    private String mComment = "";

    public DeclineReasonsList(long contractId) {
        mContractId = contractId;
    }


    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        this.mComment = comment;
    }

    public long getContractId() {
        return mContractId;
    }

    public void save() {
        for(DeclineReasonPropertiesStructure reason : this) {
            reason.save();
        }
    }


    /**
     * Reads the contract id and then the comment, the same order in which writeToParcel writes
     * them; changing one side without the other would misread the parcel.
     */
    protected DeclineReasonsList(Parcel in) {
        mContractId = in.readLong();
        mComment = in.readString();
    }

    /**
     * Android's Parcelable mechanism looks up this CREATOR field to rebuild instances through the
     * Parcel constructor.
     */
    public static final Creator<DeclineReasonsList> CREATOR = new Creator<DeclineReasonsList>() {
        @Override
        public DeclineReasonsList createFromParcel(Parcel in) {
            return new DeclineReasonsList(in);
        }

        @Override
        public DeclineReasonsList[] newArray(int size) {
            return new DeclineReasonsList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mContractId);
        dest.writeString(mComment);
    }
}
