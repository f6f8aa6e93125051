/*
 * Holds a warehouse attached to an event, built either from its database entity or from an Android
 * Parcel. Only the four fields declared here are written and read by the Parcelable methods, so
 * fields from BaseEditVisitModel do not survive parceling.
 */
package com.solroren.sw.supervisor.calendar.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.supervisor.calendar.EventWarehouseEntity;
import com.solroren.dbProviders.mainDb.supervisor.visit.BaseEditVisitModel;

public class EventWarehouseModel extends BaseEditVisitModel
        implements Parcelable {
    public String mW_Id;
    public String mName;

    public String mAddress;
    public Boolean hasExecution;

    /**
     * Requires a non-null entity; from() is the variant that accepts null.
     */
    public EventWarehouseModel(EventWarehouseEntity entity) {
        this.mW_Id = entity.mW_Id;
        this.mName = entity.mName;
        this.mAddress = entity.mAddress;
        this.hasExecution = entity.hasExecution;
    }

    public static EventWarehouseModel from(EventWarehouseEntity entity) {
        return (null == entity) ? null : new EventWarehouseModel(entity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the reading constructor exactly. writeValue keeps a null
     * hasExecution as null rather than forcing it to true or false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mW_Id);
        dest.writeString(this.mName);
        dest.writeString(this.mAddress);
        dest.writeValue(this.hasExecution);
    }

    public EventWarehouseModel() {
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them. The class loader is passed so
     * that readValue can rebuild the Boolean.
     */
    protected EventWarehouseModel(Parcel in) {
        this.mW_Id = in.readString();
        this.mName = in.readString();
        this.mAddress = in.readString();
        this.hasExecution = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android uses this static creator to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<EventWarehouseModel> CREATOR = new Parcelable.Creator<EventWarehouseModel>() {
        @Override
        public EventWarehouseModel createFromParcel(Parcel source) {
            return new EventWarehouseModel(source);
        }

        @Override
        public EventWarehouseModel[] newArray(int size) {
            return new EventWarehouseModel[size];
        }
    };
}
