/*
 * Holds one equipment row of an inventory, with fields mapped to database columns through the
 * Column annotation, and carries it between components as a Parcelable. writeToParcel flattens the
 * fields into a string array, an int array, a double and a byte array. The private constructor
 * reads them back in that same order and with the same array sizes. Nulls do not survive the
 * parcel: missing ids become -1, a missing year becomes 0.0 and a missing BLE flag becomes false.
 */
package com.solroren.sw.SWE.pos.inventorization;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.db.collection.Column;

public class InventorizationModel implements Parcelable {

    @Column(name = "Inv_ID")
    public String invId;
    @Column(name = "POS_Name")
    public String posName;
    @Column(name = "POSGroup_Id", nil = true)
    public String posGroupId;
    @Column(name = "POSGroup_Name")
    public String posGroupName;
    @Column(name = "POSType_Name")
    public String posTypeName;
    @Column(name = "POSBrand_Name")
    public String posBrandName;
    @Column(name = "Serial_No", nil = true)
    public String serial;
    @Column(name = "POS_Id")
    public Integer posId;
    @Column(name = "POSType_ID", nil = true)
    public Integer posTypeId;
    @Column(name = "POSBrand_ID", nil = true)
    public Integer posBrandId;
    /**
     * Set to 0 by the absent action, 1 by present and 2 by edit in the context dialog; a value of
     * 3 limits that dialog to delete.
     */
    @Column(name = "Result")
    public Short result;
    /**
     * Set by the absent choice to the reason adapter's item id.
     */
    @Column(name = "AbsentReason", nil = true)
    public int mAbsentReason;
    @Column(name = "YearProduction", nil = true)
    public Double yearProduction;
    @Column(name = "IsContentExisting")
    public boolean isContentExisting;
    @Column(name = "isBLERecognized", nil = true)
    public Boolean mIsBLERecognized;
    @Column(name = "isQRAvailable")
    public boolean mIsQRAvailable;
    @Column(name = "isQRRecognized")
    public boolean mIsQRRecognized;

    public InventorizationModel() {
    }

    private InventorizationModel(Parcel in) {
        // Each array length must equal the one written in writeToParcel, since Parcel's array
        // readers reject a length mismatch.
        String[] strings = new String[7];
        in.readStringArray(strings);
        this.invId = strings[0];
        this.posName = strings[1];
        this.posGroupId = strings[2];
        this.posGroupName = strings[3];
        this.posTypeName = strings[4];
        this.posBrandName = strings[5];
        this.serial = strings[6];

        int[] ints = new int[5];
        in.readIntArray(ints);
        this.posId = ints[0];
        // Ids written as -1 for null come back as -1 here, not as null.
        this.posTypeId = ints[1];
        this.posBrandId = ints[2];
        this.result = (short)ints[3];
        this.mAbsentReason = ints[4];

        // A null year was written as 0, so it is restored as 0.0 rather than null.
        this.yearProduction = in.readDouble();

        byte[] booleansByte = new byte[4];
        in.readByteArray(booleansByte);

        this.isContentExisting = booleansByte[0] == 1;
        // A null BLE state was written as 0, so it comes back as false.
        this.mIsBLERecognized = booleansByte[1] == 1;
        this.mIsQRAvailable = booleansByte[2] == 1;
        this.mIsQRRecognized = booleansByte[3] == 1;
    }

    public static final Parcelable.Creator<InventorizationModel> CREATOR = new Parcelable.Creator<InventorizationModel>() {

        @Override
        public InventorizationModel createFromParcel(Parcel in) {
            return new InventorizationModel(in);
        }

        @Override
        public InventorizationModel[] newArray(int size) {
            return new InventorizationModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] string = new String[7];
        string[0] = this.invId;
        string[1] = this.posName;
        string[2] = this.posGroupId;
        string[3] = this.posGroupName;
        string[4] = this.posTypeName;
        string[5] = this.posBrandName;
        string[6] = this.serial;
        dest.writeStringArray(string);


        int[] ints = new int[5];
        ints[0] = this.posId == null ? -1 : this.posId;
        ints[1] = this.posTypeId == null ? -1 : this.posTypeId;
        ints[2] = this.posBrandId == null ? -1 : this.posBrandId;
        // result is unboxed here, so it must be set before the model is parceled.
        ints[3] = this.result;
        ints[4] = this.mAbsentReason;
        dest.writeIntArray(ints);

        dest.writeDouble(this.yearProduction == null ? 0 : this.yearProduction);

        byte[] booleansByte = new byte[4];
        booleansByte[0] = this.isContentExisting ? (byte)1 : (byte)0;
        // Null and false both write 0 for the BLE flag.
        booleansByte[1] = this.mIsBLERecognized != null && this.mIsBLERecognized ? (byte)1 : (byte)0;
        booleansByte[2] = this.mIsQRAvailable ? (byte)1 : (byte)0;
        booleansByte[3] = this.mIsQRRecognized ? (byte)1 : (byte)0;
        dest.writeByteArray(booleansByte);
    }

}
