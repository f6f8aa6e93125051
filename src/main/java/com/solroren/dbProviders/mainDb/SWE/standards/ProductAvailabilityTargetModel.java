/*
 * Holds one product target for an outlet and shelf standard: three string fields plus an int
 * product id and an int quantity. The DAO fills it from the database, Gson maps it through the
 * SerializedName keys, and Parcelable carries it between Android components. Parcel reading and
 * writing must follow the same order: three strings, then two ints.
 */
package com.solroren.dbProviders.mainDb.SWE.standards;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProductAvailabilityTargetModel implements Parcelable {

    @SerializedName("OutletId")
    public String outletBusinessKey;

    @SerializedName("ShelfStandardId")
    public String shelfStandardID;

    @SerializedName("ShelfStandardName")
    public String shelfStandardName;

    /**
     * Gson reads this from key ProductId, while the DAO reads column Product_ID.
     */
    @SerializedName("ProductId")
    public int productId;

    @SerializedName("Qty")
    public int qty;

    /**
     * Strings start as null and both ints as zero until the DAO or Gson sets them.
     */
    public ProductAvailabilityTargetModel() {
    }

    public ProductAvailabilityTargetModel(String outletBusinessKey, String shelfStandardID,
                                          String shelfStandardName, int productId,
                                          int qty) {
        this.outletBusinessKey = outletBusinessKey;
        this.shelfStandardID = shelfStandardID;
        this.shelfStandardName = shelfStandardName;
        this.productId = productId;
        this.qty = qty;
    }

    /**
     * Reads the three strings and then the two ints, mirroring writeToParcel; a mismatch would
     * shift the data into the wrong fields.
     */
    public ProductAvailabilityTargetModel(Parcel in) {
        outletBusinessKey = in.readString();
        shelfStandardID = in.readString();
        shelfStandardName = in.readString();
        productId = in.readInt();
        qty = in.readInt();
    }

    /**
     * Android uses this to recreate instances and arrays from a Parcel.
     */
    public static final Creator<ProductAvailabilityTargetModel> CREATOR = new Creator<ProductAvailabilityTargetModel>() {
        @Override
        public ProductAvailabilityTargetModel createFromParcel(Parcel in) {
            return new ProductAvailabilityTargetModel(in);
        }

        @Override
        public ProductAvailabilityTargetModel[] newArray(int size) {
            return new ProductAvailabilityTargetModel[size];
        }
    };

    /**
     * Zero, since the object carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order defines the Parcel layout and must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(outletBusinessKey);
        dest.writeString(shelfStandardID);
        dest.writeString(shelfStandardName);
        dest.writeInt(productId);
        dest.writeInt(qty);
    }
}
