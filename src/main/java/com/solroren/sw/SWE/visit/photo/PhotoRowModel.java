/*
 * Immutable row data for one visit photo, holding its id, name, start flag, photo type id and
 * name, and comment, all fixed in the constructor and read through getters.
 */
package com.solroren.sw.SWE.visit.photo;

public class PhotoRowModel {

    //TODO: Can this be an Integer instead?
    private final String mPhotoId;
    private final String mPhotoName;
    private final boolean mIsStartPhoto;
    private final int mPhotoTypeId;
    private final String mPhotoTypeName;
    private final String mPhotoComment;

    /**
     * Values are stored exactly as given, with no null or range checks, so empty names or comments
     * pass through unchanged to whoever reads them.
     */
    public PhotoRowModel(String photoId, String photoName, boolean isStartPhoto, int photoTypeId, String photoTypeName, String photoComment) {
        mPhotoId = photoId;
        mPhotoName = photoName;
        mIsStartPhoto = isStartPhoto;
        mPhotoTypeId = photoTypeId;
        mPhotoTypeName = photoTypeName;
        mPhotoComment = photoComment;
    }

    public String getId() {
        return mPhotoId;
    }

    public String getName() {
        return mPhotoName;
    }

    public int getPhotoTypeId() {
        return mPhotoTypeId;
    }

    public String getPhotoTypeName() {
        return mPhotoTypeName;
    }

    public String getComment() {
        return mPhotoComment;
    }

    public boolean isStartPhoto() {
        return mIsStartPhoto;
    }
}
