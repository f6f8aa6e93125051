/*
 * Holds one shelf standard detail row: a detail id, an outlet key, a standard id and name, a
 * product id, and three int placement values. The DAO fills it from the database, Gson maps it
 * through the SerializedName keys, and Parcelable carries it between Android components. The
 * Parcel constructor and writeToParcel share one fixed order of int, three strings, then four
 * ints.
 */
package com.solroren.dbProviders.mainDb.SWE.standards;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ShelfStandardsModel implements Parcelable {
    /**
     * The int fields default to zero and the string fields to null until they are set.
     */
    @SerializedName("ShelfStandardDetailId")
    public int shelfStandardDetailId;

    /**
     * The JSON key is OutletId; the database column the DAO reads is Ol_ID.
     */
    @SerializedName("OutletId")
    public String outletBusinessKey;

    @SerializedName("ShelfStandardId")
    public String shelfStandardID;

    @SerializedName("ShelfStandardName")
    public String shelfStandardName;

    @SerializedName("ProductId")
    public int productId;

    /**
     * ShelfIndex and ShelfPlaceIndex are stored as given; no range is checked here.
     */
    @SerializedName("ShelfIndex")
    public int shelfIndex;

    @SerializedName("ShelfPlaceIndex")
    public int shelfPlaceIndex;

    @SerializedName("FacingLevel")
    public int facingLevel;

    /**
     * Leaves the fields at their defaults so the DAO and Gson can set them afterwards.
     */
    public ShelfStandardsModel() {
    }

    /**
     * Copies all eight values as given; the string arguments may be null.
     */
    public ShelfStandardsModel(int shelfStandardDetailId, String outletBusinessKey,
                               String shelfStandardID, String shelfStandardName, int productId,
                               int shelfIndex, int shelfPlaceIndex, int facingLevel) {
        this.shelfStandardDetailId = shelfStandardDetailId;
        this.outletBusinessKey = outletBusinessKey;
        this.shelfStandardID = shelfStandardID;
        this.shelfStandardName = shelfStandardName;
        this.productId = productId;
        this.shelfIndex = shelfIndex;
        this.shelfPlaceIndex = shelfPlaceIndex;
        this.facingLevel = facingLevel;
    }

    /**
     * Reads in the same order as writeToParcel: the detail id, three strings, then productId,
     * shelfIndex, shelfPlaceIndex and facingLevel.
     */
    public ShelfStandardsModel(Parcel in) {
        shelfStandardDetailId = in.readInt();
        outletBusinessKey = in.readString();
        shelfStandardID = in.readString();
        shelfStandardName = in.readString();
        productId = in.readInt();
        shelfIndex = in.readInt();
        shelfPlaceIndex = in.readInt();
        facingLevel = in.readInt();
    }

    /**
     * Android calls this to rebuild objects and arrays from a Parcel.
     */
    public static final Creator<ShelfStandardsModel> CREATOR = new Creator<ShelfStandardsModel>() {
        @Override
        public ShelfStandardsModel createFromParcel(Parcel in) {
            return new ShelfStandardsModel(in);
        }

        @Override
        public ShelfStandardsModel[] newArray(int size) {
            return new ShelfStandardsModel[size];
        }
    };

    /**
     * Zero, because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Changing the order or the count of writes here needs the same change in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(shelfStandardDetailId);
        dest.writeString(outletBusinessKey);
        dest.writeString(shelfStandardID);
        dest.writeString(shelfStandardName);
        dest.writeInt(productId);
        dest.writeInt(shelfIndex);
        dest.writeInt(shelfPlaceIndex);
        dest.writeInt(facingLevel);
    }
}
