/*
 * Immutable row value that holds a photo id, a name and a long id. The constructor's typeId is
 * stored in mOutletId and returned by getPhotoTypeId.
 */
package com.solroren.sw.SWE.outlet.photo;

public class OutletPhotoRowModel {
    private final String mPhotoId;
    private final String mPhotoName;
    private final long mOutletId;

    public OutletPhotoRowModel(final String photoId, final String typeName, final long typeId) {
        mPhotoId = photoId;
        mPhotoName = typeName;
        mOutletId = typeId;
    }

    public String getId() {
        return mPhotoId;
    }

    public String getName() {
        return mPhotoName;
    }

    public long getPhotoTypeId() {
        return mOutletId;
    }
}
