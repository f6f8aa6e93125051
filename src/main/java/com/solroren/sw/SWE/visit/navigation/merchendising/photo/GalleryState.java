/*
 * Holds the photo gallery's facing-place and date choices and its selected image position, kept in
 * the fragment's saved state.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.photo;

import java.io.Serializable;

public class GalleryState implements Serializable {
    public String mDefaultFacingPlaceId;
    public String mSelectedFacingPlaceId;
    public String mFacingDate;

    public int mSelectedImagePosition;

    public void reset() {
        mFacingDate = null;
        mSelectedFacingPlaceId = null;
    }
}
