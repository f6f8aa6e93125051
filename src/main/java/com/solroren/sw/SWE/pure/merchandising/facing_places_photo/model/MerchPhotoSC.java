/*
 * Fetches the id and blob of one photo from tblMSPhotosD, tblMSPhotos_E and hMSPhotos. hMSPhotos
 * rows count only when no Edit=0 card shares the OLCard_Id of the card with Edit=1. UNION ALL can
 * return several rows, and the DataProxy callers read only the first.
 */
package com.solroren.sw.SWE.pure.merchandising.facing_places_photo.model;

import ra.dbengine.SqlCommand;

public class MerchPhotoSC extends SqlCommand {

    private String mPhotoID;
    private static final String sQuery =

            "SELECT "
                    + "Photo_id, Photo "
                    + "FROM "
                    + "tblMSPhotosD "
                    + "WHERE "
                    + "Photo_id = '[Photo_ID]' "
                    + "UNION ALL "
                    + "SELECT "
                    + "Photo_id, Photo "
                    + "FROM "
                    + "tblMSPhotos_E "
                    + "WHERE "
                    + "Photo_id = '[Photo_ID]' "
                    + "UNION ALL "
                    + "SELECT "
                    + "Photo_id, Photo "
                    + "FROM "
                    + "hMSPhotos  "
                    + "WHERE "
                    + "Photo_id = '[Photo_ID]' "
                    + "AND "
                    + "NOT EXISTS "
                    + "(SELECT 1 FROM tblOutletCardH WHERE Edit=0 AND OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1)) ";


    /**
     * The id is fixed for the life of the instance, so each lookup builds a new command.
     */
    public MerchPhotoSC(String photoID) {
        mPhotoID = photoID;
    }

    @Override
    public String getSqlCommand() {
        // quotes are doubled so the id stays inside its SQL literal
        return sQuery.replace("[Photo_ID]", mPhotoID.replace("'", "''"));
    }

}
