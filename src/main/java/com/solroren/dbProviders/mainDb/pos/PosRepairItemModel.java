/*
 * Carries one repair request between Android components as a Parcelable. writeToParcel flattens it
 * into a long, an int, two doubles, a 13-entry string array and a 5-entry byte array, and the
 * private constructor, reached through CREATOR, reads them back in the same order. Nullable dates
 * travel as 0, and flags travel as bytes 1 or 0.
 */
package com.solroren.dbProviders.mainDb.pos;

import android.os.Parcel;
import android.os.Parcelable;

public class PosRepairItemModel implements Parcelable {

    public long mRequestId;
    public int mStatus;
    public String mCreationDate;
    public String mRepairmentDate;
    public String mComment;
    public String mBreakages;
    public String mModelCorrection;
    public String mSerialNumberCorrection;
    public String mReleaseDateCorrection;
    public String mSPComment;
    public boolean canEditComment;
    public boolean canEditStatus;
    public boolean canDelete;
    public boolean isRepeated;
    public boolean canEdit;
    /**
     * Null means no date. Across a parcel round trip, null is sent as 0, and any value within
     * 0.000001 of zero comes back as null.
     */
    public Double approvedDate;
    public Double executedDate;
    public String approvedComment;
    public String executedComment;
    public String confirmedComment;
    public String additionalComment;
    public String authorName;

    public PosRepairItemModel() {}


    private PosRepairItemModel(Parcel parcel) {
        mRequestId = parcel.readLong();
        mStatus = parcel.readInt();

        approvedDate = parcel.readDouble();
        // Example: a null approvedDate was written as 0.0 and reads back as 0.0. Since abs(0.0) <
        // 0.000001, it becomes null again.
        approvedDate = Math.abs(approvedDate) < 0.000001 ? null : approvedDate;

        executedDate = parcel.readDouble();
        executedDate = Math.abs(executedDate) < 0.000001 ? null : executedDate;

        // Parcel.readStringArray requires this length to equal the 13 entries written and throws
        // otherwise. Indexes 0 to 12 follow the order of the array built in writeToParcel.
        String[] arr = new String[13];
        parcel.readStringArray(arr);
        mCreationDate = arr[0];
        mRepairmentDate = arr[1];
        mComment = arr[2];
        mBreakages = arr[3];
        mModelCorrection = arr[4];
        mSerialNumberCorrection = arr[5];
        mReleaseDateCorrection = arr[6];
        mSPComment = arr[7];
        approvedComment = arr[8];
        executedComment = arr[9];
        confirmedComment = arr[10];
        additionalComment = arr[11];
        authorName = arr[12];

        byte[] byteArr = new byte[5];
        parcel.readByteArray(byteArr);
        canEditComment = byteArr[0] == 1;
        canEditStatus = byteArr[1] == 1;
        canDelete = byteArr[2] == 1;
        isRepeated = byteArr[3] == 1;
        canEdit = byteArr[4] == 1;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // This write order must match the constructor's read order exactly. Changing one side
        // alone shifts every later value.
        parcel.writeLong(mRequestId);
        parcel.writeInt(mStatus);

        parcel.writeDouble(approvedDate == null ? 0 : approvedDate);
        parcel.writeDouble(executedDate == null ? 0 : executedDate);

        String[] arr = new String[]{mCreationDate, mRepairmentDate, mComment, mBreakages, mModelCorrection, mSerialNumberCorrection, mReleaseDateCorrection, mSPComment,
                approvedComment, executedComment, confirmedComment, additionalComment, authorName};
        parcel.writeStringArray(arr);

        byte[] byteArr = new byte[]{(byte) (canEditComment ? 1 : 0), (byte) (canEditStatus ? 1 : 0), (byte) (canDelete ? 1 : 0), (byte) (isRepeated ? 1 : 0),
                (byte) (canEdit ? 1 : 0)};
        parcel.writeByteArray(byteArr);
    }

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<PosRepairItemModel> CREATOR = new Creator<PosRepairItemModel>() {
        @Override
        public PosRepairItemModel createFromParcel(Parcel parcel) {
            return new PosRepairItemModel(parcel);
        }

        @Override
        public PosRepairItemModel[] newArray(int size) {
            return new PosRepairItemModel[size];
        }
    };

}
