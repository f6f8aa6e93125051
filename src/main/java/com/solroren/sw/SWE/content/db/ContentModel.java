/*
 * Record for one content item and the entity it belongs to, filled from database columns by
 * @Column names and carried between components as a Parcelable. The private Parcel constructor and
 * writeToParcel move all nine fields in one shared order, so a field added to one must be added to
 * the other at the same position.
 */
package com.solroren.sw.SWE.content.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.db.collection.Column;

public class ContentModel implements Parcelable {
    @Column(name = "ContentID")
    public String mContentId;

    @Column(name = "ContentName")
    public String mContentName;

    @Column(name = "Description")
    public String mDescription;

    @Column(name = "Status")
    public int mStatus;

    /**
     * Kept as an int rather than a boolean, so it is parceled with writeInt and read back with
     * readInt.
     */
    @Column(name = "ReadyToUse")
    public int mReadyToUse;

    @Column(name = "SyncStatus")
    public int mSyncStatus;

    @Column(name = "EntityId")
    public String mEntityId;

    @Column(name = "EntityTypeId")
    public int mEntityTypeId;

    /**
     * Not a database column, yet it is included in the parcel as the last value.
     */
    public String mTmpName;

    public ContentModel(){ }

    private ContentModel(Parcel parcel) {
        mContentId = parcel.readString();
        mContentName = parcel.readString();
        mDescription = parcel.readString();
        mStatus = parcel.readInt();
        mReadyToUse = parcel.readInt();
        mSyncStatus = parcel.readInt();
        mEntityId = parcel.readString();
        mEntityTypeId = parcel.readInt();
        mTmpName = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mContentId);
        dest.writeString(mContentName);
        dest.writeString(mDescription);
        dest.writeInt(mStatus);
        dest.writeInt(mReadyToUse);
        dest.writeInt(mSyncStatus);
        dest.writeString(mEntityId);
        dest.writeInt(mEntityTypeId);
        dest.writeString(mTmpName);
    }

    public static final Parcelable.Creator<ContentModel> CREATOR = new Parcelable.Creator<ContentModel>() {
        @Override
        public ContentModel createFromParcel(Parcel source) {
            return new ContentModel(source);
        }

        @Override
        public ContentModel[] newArray(int size) {
            return new ContentModel[size];
        }
    };
}
