/*
 * Holds one shelf standard photo record: an outlet key, a standard id and name, a content file
 * name and a hash string. The DAO fills it from the database, Gson maps it through the
 * SerializedName keys, and Parcelable passes it between Android components. All five fields are
 * strings, read from a Parcel in the same order they are written.
 */
package com.solroren.dbProviders.mainDb.SWE.standards;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ShelfStandardsPhotoModel implements Parcelable {

    @SerializedName("OutletId")
    public String outletBusinessKey;

    @SerializedName("ShelfStandardId")
    public String shelfStandardID;

    @SerializedName("ShelfStandardName")
    public String shelfStandardName;

    /**
     * Gson binds this field to the JSON key ContentFileUniqueName, the same text as the database
     * column the DAO reads.
     */
    @SerializedName("ContentFileUniqueName")
    public String contentFileUniqueName;

    /**
     * Stored as text as given; this class does no checking.
     */
    @SerializedName("Hash")
    public String hash;

    /**
     * All fields start as null until the DAO or Gson sets them.
     */
    public ShelfStandardsPhotoModel() {
    }

    public ShelfStandardsPhotoModel(String outletBusinessKey, String shelfStandardID,
                                    String shelfStandardName, String contentFileUniqueName,
                                    String hash) {
        this.outletBusinessKey = outletBusinessKey;
        this.shelfStandardID = shelfStandardID;
        this.shelfStandardName = shelfStandardName;
        this.contentFileUniqueName = contentFileUniqueName;
        this.hash = hash;
    }

    /**
     * Reads the five strings in the order writeToParcel writes them; a null that was written comes
     * back as null.
     */
    public ShelfStandardsPhotoModel(Parcel in) {
        outletBusinessKey = in.readString();
        shelfStandardID = in.readString();
        shelfStandardName = in.readString();
        contentFileUniqueName = in.readString();
        hash = in.readString();
    }

    /**
     * Android uses this to recreate objects and arrays from a Parcel.
     */
    public static final Creator<ShelfStandardsPhotoModel> CREATOR = new Creator<ShelfStandardsPhotoModel>() {
        @Override
        public ShelfStandardsPhotoModel createFromParcel(Parcel in) {
            return new ShelfStandardsPhotoModel(in);
        }

        @Override
        public ShelfStandardsPhotoModel[] newArray(int size) {
            return new ShelfStandardsPhotoModel[size];
        }
    };

    /**
     * Zero, since only strings are carried and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the Parcel layout; any change here must also be made in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(outletBusinessKey);
        dest.writeString(shelfStandardID);
        dest.writeString(shelfStandardName);
        dest.writeString(contentFileUniqueName);
        dest.writeString(hash);
    }
}
