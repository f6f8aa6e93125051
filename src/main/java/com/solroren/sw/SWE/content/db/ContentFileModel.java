/*
 * Record for one content file, filled from database columns by their @Column names and passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor handle the
 * same fields in the same order, so the CREATOR can rebuild an equal object; the two booleans
 * travel as single bytes. comment is a column but does not go through the parcel, while the
 * non-column tmpComment does.
 */
package com.solroren.sw.SWE.content.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.db.collection.Column;

public class ContentFileModel implements Parcelable {
    @Column(name = "ContentFileID")
    public String contentFileId;

    @Column(name = "ContentID")
    public String contentId;

    @Column(name = "ContentFileName")
    public String name;

    @Column(name = "ContentFileUniqueName")
    public String uniqueName;

    @Column(name = "Hash")
    public String hash;

    @Column(name = "Status")
    public int status;

    @Column(name = "ReadyToUse")
    public boolean readyToUse;

    @Column(name = "ContentType")
    public String contentType;

    @Column(name = "LocalPath")
    public String localPath;

    @Column(name = "isViewed")
    public boolean isViewed;

    @Column(name = "SyncStatus")
    public int syncStatus;

    /**
     * Starts as an empty string, and because the parcel constructor does not set it, an unparceled
     * copy keeps this empty value.
     */
    @Column(name = "Comment")
    public String comment = "";

    /**
     * Not mapped to any column; this is the comment value that goes through the parcel.
     */
    public String tmpComment;

    @Column(name = "type")
    public int type;


    public ContentFileModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing either side alone
     * shifts every later value.
     */
    protected ContentFileModel(Parcel in) {
        contentFileId = in.readString();
        contentId = in.readString();
        name = in.readString();
        uniqueName = in.readString();
        hash = in.readString();
        status = in.readInt();
        readyToUse = in.readByte() != 0;
        contentType = in.readString();
        localPath = in.readString();
        isViewed = in.readByte() != 0;
        syncStatus = in.readInt();
        tmpComment = in.readString();
        type = in.readInt();
    }

    public static final Creator<ContentFileModel> CREATOR = new Creator<ContentFileModel>() {
        @Override
        public ContentFileModel createFromParcel(Parcel in) {
            return new ContentFileModel(in);
        }

        @Override
        public ContentFileModel[] newArray(int size) {
            return new ContentFileModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentFileId);
        dest.writeString(contentId);
        dest.writeString(name);
        dest.writeString(uniqueName);
        dest.writeString(hash);
        dest.writeInt(status);
        dest.writeByte((byte) (readyToUse ? 1 : 0));
        dest.writeString(contentType);
        dest.writeString(localPath);
        dest.writeByte((byte) (isViewed ? 1 : 0));
        dest.writeInt(syncStatus);
        dest.writeString(tmpComment);
        dest.writeInt(type);
    }
}
