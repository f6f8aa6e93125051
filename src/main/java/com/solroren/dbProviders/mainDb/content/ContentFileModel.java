/*
 * Holds one content file record as public fields and lets it travel between Android components as
 * a Parcelable. writeToParcel and the protected Parcel constructor are two halves of one format:
 * every field is written and read back by position, not by name, so both must list fields in the
 * same order. The framework rebuilds instances through CREATOR, which calls that constructor.
 */
package com.solroren.dbProviders.mainDb.content;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentFileModel implements Parcelable
{
    public String contentFileId;
    public String contentId;
    public int state;
    public String name;
    public String uniqueName;
    public String hash;
    public int status;
    public boolean readyToUse;
    public String contentType;
    public String localPath;
    public boolean isViewed;
    public int syncStatus;
    public String tmpComment;
    /**
     * Not written by writeToParcel, so this is null on any copy rebuilt from a parcel.
     */
    public String photoStatusReason;
    public int type;
    
    /**
     * Starts as empty text only for objects built by a constructor here; the Parcel constructor
     * replaces it with whatever string was written, which may be null.
     */
    public String comment = "";

    public int photoStatus;
    public int photoPuzzleRow;
    public int photoPuzzleColumn;
    public int photoPuzzleStitchStatus;
    public boolean mFromTmp;
    public boolean isMain;

    public ContentFileModel()
    {
    }

    /**
     * The parameter order is contentType, contentId, contentFileId, the reverse of the id order in
     * the eight-argument constructor, so swapped arguments compile silently; every other field
     * keeps its Java default.
     */
    public ContentFileModel(String contentType, String contentId, String contentFileId)
    {
        this.contentFileId = contentFileId;
        this.contentType = contentType;
        this.contentId = contentId;
    }

    /**
     * Setting type and state to 0 matches their defaults; hash, status, comment and the photo
     * fields are left untouched.
     */
    public ContentFileModel(String contentFileId, String contentId, String name, String uniqueName, boolean readyToUse, String contentType, String localPath, boolean isViewed)
    {
        this.contentFileId = contentFileId;
        this.type = 0;
        this.contentId = contentId;
        this.state = 0;
        this.name = name;
        this.uniqueName = uniqueName;
        this.readyToUse = readyToUse;
        this.contentType = contentType;
        this.localPath = localPath;
        this.isViewed = isViewed;
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.contentFileId);
        dest.writeString(this.contentId);
        dest.writeInt(this.state);
        dest.writeString(this.name);
        dest.writeString(this.uniqueName);
        dest.writeString(this.hash);
        dest.writeInt(this.status);
        // Booleans go out as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.readyToUse ? (byte) 1 : (byte) 0);
        dest.writeString(this.contentType);
        dest.writeString(this.localPath);
        dest.writeByte(this.isViewed ? (byte) 1 : (byte) 0);
        dest.writeInt(this.syncStatus);
        dest.writeString(this.tmpComment);
        dest.writeString(this.comment);
        dest.writeInt(this.type);
        dest.writeInt(this.photoStatus);
        dest.writeInt(this.photoPuzzleRow);
        dest.writeInt(this.photoPuzzleColumn);
        dest.writeInt(this.photoPuzzleStitchStatus);
        dest.writeByte((byte)(this.mFromTmp?1:0));
        dest.writeByte( this.isMain ? (byte) 1 : (byte) 0 );
    }

    /**
     * Reads in exactly the write order; any nonzero byte decodes as true, so only a 0 byte gives
     * false.
     */
    protected ContentFileModel(Parcel in)
    {
        this.contentFileId = in.readString();
        this.contentId = in.readString();
        this.state = in.readInt();
        this.name = in.readString();
        this.uniqueName = in.readString();
        this.hash = in.readString();
        this.status = in.readInt();
        this.readyToUse = in.readByte() != 0;
        this.contentType = in.readString();
        this.localPath = in.readString();
        this.isViewed = in.readByte() != 0;
        this.syncStatus = in.readInt();
        this.tmpComment = in.readString();
        this.comment = in.readString();
        this.type = in.readInt();
        this.photoStatus = in.readInt();
        this.photoPuzzleRow = in.readInt();
        this.photoPuzzleColumn = in.readInt();
        this.photoPuzzleStitchStatus = in.readInt();
        this.mFromTmp = in.readByte()!=0;
        this.isMain = in.readByte() != 0;
    }

    /**
     * The platform finds this by its field name CREATOR, so the name and static final modifiers
     * must stay.
     */
    public static final Creator<ContentFileModel> CREATOR = new Creator<ContentFileModel>()
    {
        @Override
        public ContentFileModel createFromParcel(Parcel source)
        {
            return new ContentFileModel(source);
        }

        @Override
        public ContentFileModel[] newArray(int size)
        {
            // The returned array holds only nulls; the framework fills it.
            return new ContentFileModel[size];
        }
    };
}
