/*
 * Flat record for one inventorization row, with public fields filled by the DAO, plus Parcelable
 * support so it can be passed through a Parcel. writeToParcel and the private Parcel constructor
 * must stay in step. Both use the same layout, in the same slot order: a 10-string array, a 9-int
 * array, one double, a 4-byte array and a final int. Null boxed fields do not survive the trip:
 * posId, posTypeId, posBrandId and result come back as -1, yearProduction as 0.0 and
 * mIsBLERecognized as false.
 */
package com.solroren.dbProviders.mainDb.outlets.inventorization;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class InventorizationModel implements Parcelable {
    public String invId;
    public Integer posId;
    public String posName;
    public int technicalConditionID;
    public String technicalCondition;
    public String posGroupId;
    public String posGroupName;
    public Integer posTypeId;
    public String posTypeName;
    public Integer posBrandId;
    public String posBrandName;
    public String serial;
    public String scanCode;
    public Integer scanCodeType;
    public String nfcCode;
    public Double yearProduction;
    public Short result;
    public boolean isContentExisting;
    /**
     * Boxed so it can hold three states, null, true or false, matching the nullable column the DAO
     * reads.
     */
    public Boolean mIsBLERecognized;
    public boolean mIsQRAvailable;
    public boolean mIsQRRecognized;
    /**
     * Set to -1 by clearAbsentReason; otherwise holds whatever int the AbsentReason column held.
     */
    public int mAbsentReason;
    public int mIsDiamond;
    public int mIsCategoryXX;
    public int mIsForNeeds;
    public int posCategoryId;

    /**
     * Used by the DAO; every field keeps its Java default until the mapping code fills it.
     */
    public InventorizationModel() {
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them; changing a slot on one side
     * without the other shifts every later value.
     */
    private InventorizationModel(Parcel source) {
        // Sized to the 10 strings writeToParcel puts in its array.
        String[] stringValues = new String[10];
        source.readStringArray(stringValues);
        invId = stringValues[0];
        posName = stringValues[1];
        technicalCondition = stringValues[2];
        posGroupId = stringValues[3];
        posGroupName = stringValues[4];
        posTypeName = stringValues[5];
        posBrandName = stringValues[6];
        serial = stringValues[7];
        scanCode = stringValues[8];
        nfcCode = stringValues[9];

        int[] intValues = new int[9];
        source.readIntArray(intValues);
        // A -1 written for a null posId unboxes here as -1, not null; the same holds for posTypeId
        // and posBrandId below.
        posId = intValues[0];
        technicalConditionID = intValues[1];
        posTypeId = intValues[2];
        posBrandId = intValues[3];
        // The cast keeps the value, so a written -1 comes back as (short) -1.
        result = (short) intValues[4];
        mAbsentReason = intValues[5];
        mIsDiamond = intValues[6];
        mIsCategoryXX = intValues[7];
        mIsForNeeds = intValues[8];

        yearProduction = source.readDouble();

        byte[] booleanValues = new byte[4];
        source.readByteArray(booleanValues);
        isContentExisting = booleanValues[0] == 1;
        // Only a stored 1 gives true; a null mIsBLERecognized was written as 0 and so arrives as
        // false.
        mIsBLERecognized = booleanValues[1] == 1;
        mIsQRAvailable = booleanValues[2] == 1;
        mIsQRRecognized = booleanValues[3] == 1;
        // Read last because it is the final value writeToParcel writes.
        posCategoryId = source.readInt();
    }

    /**
     * Marks the absent reason as unset with -1, a value the parcel carries through unchanged.
     */
    public void clearAbsentReason() {
        mAbsentReason = -1;
    }

    @NonNull
    @Override
    public String toString() {
        return "InventorizationModel{" +
                "invId='" + invId + '\'' +
                ", posId=" + posId +
                ", posName='" + posName + '\'' +
                ", technicalConditionID=" + technicalConditionID +
                ", technicalCondition='" + technicalCondition + '\'' +
                ", posGroupId='" + posGroupId + '\'' +
                ", posGroupName='" + posGroupName + '\'' +
                ", posTypeId=" + posTypeId +
                ", posTypeName='" + posTypeName + '\'' +
                ", posBrandId=" + posBrandId +
                ", posBrandName='" + posBrandName + '\'' +
                ", serial='" + serial + '\'' +
                ", scanCode='" + scanCode + '\'' +
                ", nfcCode='" + nfcCode + '\'' +
                ", yearProduction=" + yearProduction +
                ", result=" + result +
                ", isContentExisting=" + isContentExisting +
                ", mIsBLERecognized=" + mIsBLERecognized +
                ", mIsQRAvailable=" + mIsQRAvailable +
                ", mIsQRRecognized=" + mIsQRRecognized +
                ", mAbsentReason=" + mAbsentReason +
                ", mIsDiamond=" + mIsDiamond +
                ", mIsCategoryXX=" + mIsCategoryXX +
                ", mIsForNeeds=" + mIsForNeeds +
                ", posCategoryId=" + posCategoryId +
                '}';
    }

    /**
     * No special objects such as file descriptors are written, so the flag mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the layout the private constructor reads: strings, ints, a double, booleans as
     * bytes, then posCategoryId.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] stringValues = new String[10];
        stringValues[0] = invId;
        stringValues[1] = posName;
        stringValues[2] = technicalCondition;
        stringValues[3] = posGroupId;
        stringValues[4] = posGroupName;
        stringValues[5] = posTypeName;
        stringValues[6] = posBrandName;
        stringValues[7] = serial;
        stringValues[8] = scanCode;
        stringValues[9] = nfcCode;
        dest.writeStringArray(stringValues);

        int[] intValues = new int[9];
        // Null boxed integers are encoded as -1; for example, a null posId writes -1 and a posId
        // of 7 writes 7.
        intValues[0] = posId == null ? -1 : posId;
        intValues[1] = technicalConditionID;
        intValues[2] = posTypeId == null ? -1 : posTypeId;
        intValues[3] = posBrandId == null ? -1 : posBrandId;
        intValues[4] = result == null ? -1 : result;
        intValues[5] = mAbsentReason;
        intValues[6] = mIsDiamond;
        intValues[7] = mIsCategoryXX;
        intValues[8] = mIsForNeeds;
        dest.writeIntArray(intValues);

        // A null yearProduction is written as 0.
        dest.writeDouble(yearProduction == null ? 0 : yearProduction);

        byte[] booleans = new byte[4];
        booleans[0] = (byte) (isContentExisting ? 1 : 0);
        // Null counts as false here, so the three-state value collapses to two in the parcel.
        booleans[1] = (byte) (mIsBLERecognized != null && mIsBLERecognized ? 1 : 0);
        booleans[2] = (byte) (mIsQRAvailable ? 1 : 0);
        booleans[3] = (byte) (mIsQRRecognized ? 1 : 0);
        dest.writeByteArray(booleans);
        dest.writeInt(posCategoryId);
    }

    /**
     * Android finds this static CREATOR field by name to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<InventorizationModel> CREATOR = new Creator<InventorizationModel>() {
        @Override
        public InventorizationModel createFromParcel(Parcel source) {
            return new InventorizationModel(source);
        }

        @Override
        public InventorizationModel[] newArray(int size) {
            return new InventorizationModel[size];
        }
    };
}
