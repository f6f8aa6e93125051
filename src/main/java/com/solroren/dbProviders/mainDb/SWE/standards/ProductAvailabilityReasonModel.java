/*
 * Holds one availability reason for an outlet and shelf standard. The DAO fills its public fields
 * from the database, Gson maps them to JSON through the SerializedName keys, and Parcelable lets
 * Android components pass it along. The Parcel constructor and writeToParcel must handle the five
 * strings in the same order.
 */
package com.solroren.dbProviders.mainDb.SWE.standards;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProductAvailabilityReasonModel implements Parcelable {

    /**
     * Gson uses the key OutletId while the DAO reads column Ol_ID; the two bindings are separate.
     */
    @SerializedName("OutletId")
    public String outletBusinessKey;

    @SerializedName("ShelfStandardId")
    public String shelfStandardID;

    @SerializedName("ShelfStandardName")
    public String shelfStandardName;

    @SerializedName("ReasonId")
    public String reasonId;

    @SerializedName("ReasonName")
    public String reasonName;

    /**
     * Leaves every field null; the DAO and Gson set the fields after construction.
     */
    public ProductAvailabilityReasonModel() {
    }

    /**
     * Sets all five fields directly, with no checks; any argument may be null.
     */
    public ProductAvailabilityReasonModel(String outletBusinessKey, String shelfStandardID,
                                          String shelfStandardName, String reasonId,
                                          String reasonName) {
        this.outletBusinessKey = outletBusinessKey;
        this.shelfStandardID = shelfStandardID;
        this.shelfStandardName = shelfStandardName;
        this.reasonId = reasonId;
        this.reasonName = reasonName;
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; a null written by
     * writeString comes back as null.
     */
    public ProductAvailabilityReasonModel(Parcel in) {
        outletBusinessKey = in.readString();
        shelfStandardID = in.readString();
        shelfStandardName = in.readString();
        reasonId = in.readString();
        reasonName = in.readString();
    }

    /**
     * Android calls this to rebuild instances and typed arrays when reading a Parcel.
     */
    public static final Creator<ProductAvailabilityReasonModel> CREATOR = new Creator<ProductAvailabilityReasonModel>() {
        @Override
        public ProductAvailabilityReasonModel createFromParcel(Parcel in) {
            return new ProductAvailabilityReasonModel(in);
        }

        @Override
        public ProductAvailabilityReasonModel[] newArray(int size) {
            return new ProductAvailabilityReasonModel[size];
        }
    };

    /**
     * Zero, because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format. Adding or reordering a field needs the same change in the
     * Parcel constructor, or the values shift into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(outletBusinessKey);
        dest.writeString(shelfStandardID);
        dest.writeString(shelfStandardName);
        dest.writeString(reasonId);
        dest.writeString(reasonName);
    }
}
