/*
 * Lists the facing places linked to one outlet through tblMSFacingLinks that have at least one
 * photo in hMSPhotos, tblMSPhotos_E or tblMSPhotosD. ID and SHORT_NAME name the two result
 * columns.
 */
package com.solroren.sw.SWE.pure.merchandising.facing_places_photo.model;

import ra.dbengine.SqlCommand;

public class MerchFacingSpinnerSC extends SqlCommand {

    public static final String ID = "FP_Id";
    public static final String SHORT_NAME = "FP_ShortName";


    private long mOutletId;

    private static final String sQuery =
            "SELECT FP_Id, FP_ShortName FROM tblFacingPlaces WHERE FP_id IN" +
                    "(SELECT FP_id FROM tblMSFacingLinks WHERE Ol_id=[outlet_id]) " +
                    "AND EXISTS" +
                        "(SELECT 1 FROM hMSPhotos WHERE FP_Id=tblFacingPlaces.FP_Id " +
                            "UNION ALL " +
                            "SELECT 1 FROM tblMSPhotos_E WHERE FP_Id=tblFacingPlaces.FP_Id " +
                            "UNION ALL " +
                            "SELECT 1 FROM tblMSPhotosD WHERE FP_Id=tblFacingPlaces.FP_Id)";

    public void setOutletId(long outletId) {
        mOutletId = outletId;
    }

    @Override
    public String getSqlCommand() {
        // The outlet id is a long, so it goes in as bare digits with no quoting. If setOutletId
        // was never called, it is 0.
        return sQuery.replace("[outlet_id]", String.valueOf(mOutletId));
    }

}
