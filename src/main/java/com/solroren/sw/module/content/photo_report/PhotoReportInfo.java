/*
 * A Parcelable holder for a response id, a section id and a step number, the three values the
 * PhotoReportHelper constructor reads from it. writeToParcel writes them in a fixed order and the
 * Parcel constructor reads them back in that same order, so both must change together.
 */
package com.solroren.sw.module.content.photo_report;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoReportInfo implements Parcelable {

    private String mResponseId;
    private String mSectionId;
    private int mStepNumber;

    public PhotoReportInfo(String responseId, String sectionId, int stepNumber) {
        mResponseId = responseId;
        mSectionId = sectionId;
        mStepNumber = stepNumber;
    }

    protected PhotoReportInfo(Parcel in) {
        mResponseId = in.readString();
        mSectionId = in.readString();
        mStepNumber = in.readInt();
    }

    public String getResponseId() {
        return mResponseId;
    }

    public String getSectionId() {
        return mSectionId;
    }

    public int getStepNumber() {
        return mStepNumber;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mResponseId);
        dest.writeString(mSectionId);
        dest.writeInt(mStepNumber);
    }

    /**
     * Parcelable requires CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<PhotoReportInfo> CREATOR = new Creator<PhotoReportInfo>() {
        @Override
        public PhotoReportInfo createFromParcel(Parcel in) {
            return new PhotoReportInfo(in);
        }

        @Override
        public PhotoReportInfo[] newArray(int size) {
            return new PhotoReportInfo[size];
        }
    };
}
