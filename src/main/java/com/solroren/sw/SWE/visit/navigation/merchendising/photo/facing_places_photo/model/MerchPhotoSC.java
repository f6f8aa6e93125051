/*
 * Builds the query for one photo's id and image across tblMSPhotosD, tblMSPhotos_E and hMSPhotos.
 * hMSPhotos rows count only when no Edit=0 card shares the OLCard_Id of the Edit=1 card.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.photo.facing_places_photo.model;

import com.solroren.dbProviders.mainDb.SqlCmd;

public class MerchPhotoSC extends SqlCmd
{
	private static final String sQuery = "SELECT Photo_id, "+
			"Photo "+
			"FROM tblMSPhotosD "+
			"WHERE Photo_id = '[Photo_ID]' "+
			"UNION ALL "+
			"SELECT Photo_id, "+
			"Photo "+
			"FROM tblMSPhotos_E "+
			"WHERE Photo_id = '[Photo_ID]' "+
			"UNION ALL "+
			"SELECT Photo_id, "+
			"Photo "+
			"FROM hMSPhotos  "+
			"WHERE Photo_id = '[Photo_ID]' "+
			"AND NOT EXISTS (SELECT 1 FROM tblOutletCardH WHERE Edit=0 AND OLCard_Id=(SELECT OLCard_Id FROM "+
			"tblOutletCardH WHERE Edit=1)) ";

	private String mPhotoID;

	public MerchPhotoSC(String photo_id)
	{
		mPhotoID = photo_id;
	}

	@Override
	public String getSqlCommand()
	{
		// Single quotes are doubled so the id stays one SQL string literal.
		return sQuery.replace("[Photo_ID]", mPhotoID.replace("'", "''"));
	}
}
