/*
 * Stores and reads merchandising facing-place photos through MainDbProvider. insertImage gives
 * each photo a fresh id and writes it to tblMSPhotos_E. The same insert command also works out
 * VisitPosition, and afterwards the table's change notifier fires. getPhotosListCursor and
 * getPhotoCursor run the list and single-photo queries. Each instance keeps one list query object
 * and one insert object and reconfigures them on every call, so calls on one instance should not
 * interleave.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.photo.facing_places_photo.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.utils.Commons;

public class DataProxy
{
	public static final String FP_ID_COLUMN = "FP_Id";
	public static final String OLCARD_ID_COLUMN = "OLCard_Id";
	public static final String PHOTO_COLUMN = "Photo";
	public static final String PHOTO_ID_COLUMN = "Photo_id";

	private MerchPhotosListSC merchPhotosListSC;
	private SqlCommandInsertPhoto sqlInsert;

	public DataProxy()
	{
		merchPhotosListSC = new MerchPhotosListSC();
		sqlInsert = new SqlCommandInsertPhoto();
	}

	public void insertImage(ContentValues cv)
	{
		// The new id is also put into cv, so the caller's ContentValues carries the generated
		// Photo_id after the call.
		String newPhotoId = Commons.makeNewGuidForDB();
		cv.put(PHOTO_ID_COLUMN, newPhotoId);
		// FP_Id must be set before execute because it is spliced into the SQL text rather than
		// bound; cv must hold FP_Id, since a null value would fail in getSqlCommand.
		sqlInsert.setParam(cv.getAsString(FP_ID_COLUMN));
		// Argument order must match the four ? placeholders in order: Photo_id, OLCard_Id, FP_Id,
		// Photo.
		sqlInsert.execute(cv.get(PHOTO_ID_COLUMN), cv.get(OLCARD_ID_COLUMN),
						  cv.get(FP_ID_COLUMN), cv.get(PHOTO_COLUMN));
	}

	public Cursor getPhotosListCursor(String DLM, String FpId, String olCardId)
	{
		merchPhotosListSC.setQueryParams(DLM, FpId, olCardId);
		return MainDbProvider.query(merchPhotosListSC.getSqlCommand());
	}

	public static Cursor getPhotoCursor(String photoID)
	{
		return MainDbProvider.query(new MerchPhotoSC(photoID).getSqlCommand());
	}

	/**
	 * VisitPosition becomes 1 when the same FP already has a photo for the outlet card under edit
	 * (Edit=1) in any of the three photo tables, otherwise 0; Status is fixed at 2 and DLM is the
	 * local Julian day.
	 */
	private static final class SqlCommandInsertPhoto extends
			SqlCmd
	{
		//@formatter:off
		private static final String insertStatement = "INSERT INTO tblMSPhotos_E " +
																			"(Photo_id, " +
																			"OLCard_Id, " +
																			"FP_Id, " +
																			"VisitPosition, " +
																			"Status, " +
																			"DLM, " +
																			"Photo) " +
																			"VALUES " +
																			"(?, " +
																			"?, " +
																			"?, " +
																			"(SELECT EXISTS (SELECT 1 FROM tblMSPhotos_E WHERE FP_Id='[FP_ID]' AND OlCard_Id=(SELECT OlCard_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
																			"UNION ALL SELECT 1 FROM tblMSPhotos WHERE FP_Id='[FP_ID]' AND OlCard_Id=(SELECT OlCard_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
																			"UNION ALL SELECT 1 FROM hMsPhotos WHERE FP_Id='[FP_ID]' AND HiberId=(SELECT Ol_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)" +
																			 "LIMIT 1 " +
																			")), " +
																			"2, " +
																			"julianday('now','localtime'), " +
																			"?);";
//@formatter:on
		private String mFp_Id;

		public SqlCommandInsertPhoto()
		{
			mFp_Id = "";
		}

		void setParam(String fp_id)
		{
			mFp_Id = fp_id;
		}

		@Override
		public String getSqlCommand()
		{
			return insertStatement.replace("[FP_ID]", mFp_Id.replace("'", "''"));
		}

		public void execute(Object... args)
		{
			MainDbProvider.execSQL(getSqlCommand(), args);
			Notifier.tblMSPhotos_E.fireEvent();
		}
	}
}
