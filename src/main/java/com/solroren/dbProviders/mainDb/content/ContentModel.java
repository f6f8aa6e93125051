/*
 * Holds one content record as public fields and carries it between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor use one positional order, so both
 * must change together.
 */
package com.solroren.dbProviders.mainDb.content;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentModel implements Parcelable
{

    public String  mEntityId;
    public int     mEntityTypeId;
    public String  mContentId;
    public String  mContentName;
    public String  mDescription;
    public int     mStatus;
    /**
     * Kept as an int, not a boolean, and written as an int, so values other than 0 and 1 survive
     * parcelling.
     */
    public int     mReadyToUse;
    public int     mSyncStatus;
    public boolean mDeactivated;

    public ContentModel()
    {
    }

    /**
     * Read order follows writeToParcel: content fields first, then entity id and type, the
     * deactivated flag, and mTmpName last.
     */
    private ContentModel(Parcel parcel)
    {
        this.mContentId = parcel.readString();
        this.mContentName = parcel.readString();
        this.mDescription = parcel.readString();
        this.mStatus = parcel.readInt();
        this.mReadyToUse = parcel.readInt();
        this.mSyncStatus = parcel.readInt();
        this.mEntityId = parcel.readString();
        this.mEntityTypeId = parcel.readInt();
        // The flag travels as an int; any nonzero value becomes true.
        this.mDeactivated = parcel.readInt() != 0;
        this.mTmpName = parcel.readString();
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mContentId);
        dest.writeString(mContentName);
        dest.writeString(mDescription);
        dest.writeInt(mStatus);
        dest.writeInt(mReadyToUse);
        dest.writeInt(mSyncStatus);
        dest.writeString(mEntityId);
        dest.writeInt(mEntityTypeId);
        dest.writeInt(mDeactivated ? 1 : 0);
        dest.writeString(mTmpName);
    }

    public static final Parcelable.Creator<ContentModel> CREATOR = new Parcelable.Creator<ContentModel>()
    {
        @Override
        public ContentModel createFromParcel(Parcel source)
        {
            return new ContentModel(source);
        }
        @Override
        public ContentModel[] newArray(int size)
        {
            return new ContentModel[size];
        }
    };

    /**
     * Declared after CREATOR but still parcelled, as the final value in both directions.
     */
    public String mTmpName;

    /** Not written to the parcel */
    public boolean mFromTmp;
}
