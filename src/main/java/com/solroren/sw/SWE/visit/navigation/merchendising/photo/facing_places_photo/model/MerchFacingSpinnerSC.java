/*
 * Builds the query listing the id and short name of the facing places linked to one outlet that
 * have at least one photo in any of the three photo tables.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.photo.facing_places_photo.model;

import ra.dbengine.SqlCommand;

public class MerchFacingSpinnerSC extends SqlCommand {
    public static final String ID = "FP_Id";
    public static final String SHORT_NAME = "FP_ShortName";

    private static final String sQuery = "SELECT " + ID + ", " + SHORT_NAME + " " +
            "FROM tblFacingPlaces " +
            "WHERE FP_id IN(SELECT FP_id FROM tblMSFacingLinks WHERE Ol_id=[outlet_id]) " +
            "AND " +
            "EXISTS" +
            "(" +
            "SELECT 1 FROM hMSPhotos WHERE FP_Id=tblFacingPlaces.FP_Id " +
            "UNION ALL " +
            "SELECT 1 FROM tblMSPhotos_E WHERE FP_Id=tblFacingPlaces.FP_Id " +
            "UNION ALL " +
            "SELECT 1 FROM tblMSPhotosD WHERE FP_Id=tblFacingPlaces.FP_Id" +
            ")";


    private long mOutletId;

    /**
     * Get the query command
     *
     * @return the SQL command
     */
    @Override
    public String getSqlCommand() {
        // The outlet id is inserted unquoted as a number and is 0 if setOutletId was never called;
        // for example setOutletId(42) gives Ol_id=42.
        return sQuery.replace("[outlet_id]", String.valueOf(mOutletId));
    }

    public void setOutletId(long id) {
        mOutletId = id;
    }
}
