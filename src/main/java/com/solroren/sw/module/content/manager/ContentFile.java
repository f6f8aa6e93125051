/*
 * Parcelable record of one content file transfer: identifiers, names, paths, hash, request method
 * and entity type, plus result fields for completion, start time and HTTP response. The row
 * constructor fills the descriptive fields, and the caller sets the rest. writeToParcel and the
 * Parcel constructor must keep the same field order and types, or the fields are read back
 * shifted. It also classifies files whose name part begins with "31".
 */
package com.solroren.sw.module.content.manager;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.content.ContentManagerModel;

public class ContentFile implements Parcelable {
    public static final Creator<ContentFile> CREATOR = new Creator<ContentFile>() {
        @Override
        public ContentFile createFromParcel(Parcel parcel) {
            return new ContentFile(parcel);
        }

        @Override
        public ContentFile[] newArray(int i) {
            return new ContentFile[i];
        }
    };

    public String contentId;
    public String fileId;
    public String fileName;
    public String fileUniqueName;
    public String localPath;
    public String hash;
    public String method;
    public int entityTypeId;
    public String contentType;

    public boolean successfulComplete = false;
    public long startTime;
    public int httpResponse;


    /**
     * contentType stays null, successfulComplete false, and startTime and httpResponse 0 until the
     * caller assigns them.
     */
    public ContentFile(ContentManagerModel row, String method) {
        contentId = row.contentId;
        fileId = row.fileId;
        localPath = row.localPath;
        fileUniqueName = row.fileUniqueName;
        hash = row.hash;
        fileName = row.fileName;
        this.method = method;
        entityTypeId = row.entityTypeId;
    }

    /**
     * Reads in exactly the order writeToParcel writes; the boolean arrives as a byte, 1 meaning
     * true.
     */
    protected ContentFile(Parcel in) {
        contentId = in.readString();
        fileId = in.readString();
        fileName = in.readString();
        fileUniqueName = in.readString();
        localPath = in.readString();
        hash = in.readString();
        method = in.readString();
        entityTypeId = in.readInt();
        contentType = in.readString();
        successfulComplete = in.readByte() == 1;
        startTime = in.readLong();
        httpResponse = in.readInt();
    }

    @Override
    public String toString() {
        return "ContentID=" + contentId + "; fileID=" + fileId + "; ContentFileUniqueName=" + fileUniqueName + "; mLocalPath=" + localPath + "; mHash: " + hash + "; entityTypeId=" + entityTypeId;
    }

    /**
     * Checks the two characters after the last '/'. "day/31abc.jpg" returns true, "day/3" fails
     * the length check, and "31abc.jpg" with no slash returns false even though it starts with 31.
     */
    public boolean isIRFile() {
        if (fileUniqueName == null)
            return false;

        int start = fileUniqueName.lastIndexOf("/");
        if (start == -1)
            return false;

        int end = fileUniqueName.lastIndexOf("/") + 3;
        if (end > fileUniqueName.length())
            return false;

        if ((end - start) < 0)
            return false;

        return fileUniqueName.substring(fileUniqueName.lastIndexOf("/") + 1, fileUniqueName.lastIndexOf("/") + 3).equals("31");
    }

    /**
     * Static variant for a bare name that tests the start of the whole string. At least 3
     * characters are required, so "31" alone is false while "31x" is true.
     */
    public static boolean isIRFile(String file) {
        if (file == null)
            return false;

        if (file.length() < 3)
            return false;

        return file.substring(0, 2).equals("31");
    }

    /**
     * Return relative file path without fileName
     */
    public String getRelativePathFile() {
        // Keeps the trailing slash: "a/b/c.jpg" gives "a/b/". A name without '/' gives "" because
        // lastIndexOf returns -1 and the end becomes 0.
        return fileUniqueName.substring(0, fileUniqueName.lastIndexOf("/") + 1);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(contentId);
        parcel.writeString(fileId);
        parcel.writeString(fileName);
        parcel.writeString(fileUniqueName);
        parcel.writeString(localPath);
        parcel.writeString(hash);
        parcel.writeString(method);
        parcel.writeInt(entityTypeId);
        parcel.writeString(contentType);
        // The boolean is written as a byte, matching the readByte() == 1 check when reading.
        parcel.writeByte((byte) (successfulComplete ? 1 : 0));
        parcel.writeLong(startTime);
        parcel.writeInt(httpResponse);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
