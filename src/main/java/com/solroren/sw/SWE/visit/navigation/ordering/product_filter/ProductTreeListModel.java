/*
 * Holds one node of the product classification tree, with its category, group and type ids,
 * display name, level and child level, copied field by field from a database entity. It is
 * Parcelable so lists of nodes can be written into a Bundle and read back. Two nodes are equal
 * when their id strings are equal, whatever their other fields hold.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.product_filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.ProductTreeListEntity;

public class ProductTreeListModel implements Parcelable {

    public String id;
    public long categoryId;
    public long groupId;
    public long typeId;
    public String name;
    public int level;
    /**
     * Package-private, unlike the other fields, so only classes in this package read it.
     */
    int childLevel;

    public ProductTreeListModel() {}

    public ProductTreeListModel(ProductTreeListEntity entity) {
        this.id = entity.id;
        this.categoryId = entity.categoryId;
        this.groupId = entity.groupId;
        this.typeId = entity.typeId;
        this.name = entity.name;
        this.level = entity.level;
        this.childLevel = entity.childLevel;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ProductTreeListModel)) {
            return false;
        } else {
            // Compares only the id strings, so two nodes with the same id but different names or
            // levels count as equal.
            return ((ProductTreeListModel) o).id.equals(this.id);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in the Parcel constructor has to match this write order exactly, because
        // Parcel fields carry no names.
        dest.writeString(this.id);
        dest.writeLong(this.categoryId);
        dest.writeLong(this.groupId);
        dest.writeLong(this.typeId);
        dest.writeString(this.name);
        dest.writeInt(this.level);
        dest.writeInt(this.childLevel);
    }

    public ProductTreeListModel(Parcel in) {
        this.id = in.readString();
        this.categoryId = in.readLong();
        this.groupId = in.readLong();
        this.typeId = in.readLong();
        this.name = in.readString();
        this.level = in.readInt();
        this.childLevel = in.readInt();
    }

    /**
     * Used by Bundle.getParcelable and similar calls to rebuild nodes through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ProductTreeListModel> CREATOR = new Parcelable.Creator<ProductTreeListModel>() {
        public ProductTreeListModel createFromParcel(Parcel source) {return new ProductTreeListModel(source); }

        public ProductTreeListModel[] newArray(int size) {return new ProductTreeListModel[size]; }
    };

}
