/*
 * Opens the cursors the facing-place photo screens read, and inserts new photo rows. The query
 * methods keep one command object per screen list in fields. Each call re-parameterises that
 * command and stores a fresh CursorOrder. changeFacingDataFilterCursor reuses the stored date
 * CursorOrder, so it does nothing until getFacingDataFilterCursor has run once. getPhotoCursor is
 * static and builds its own command on every call. The column-name constants are shared with the
 * adapter that reads photo blobs.
 */
package com.solroren.sw.SWE.pure.merchandising.facing_places_photo.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DataProxy {

    public static final String PHOTO_ID_COLUMN = "Photo_id";
    public static final String OLCARD_ID_COLUMN = "OLCard_Id";
    public static final String FP_ID_COLUMN = "FP_Id";
    public static final String PHOTO_COLUMN = "Photo";


    private MerchPhotosListSC merchPhotosListSC = new MerchPhotosListSC();
    private CursorOrder merchPhotosCO = null;

    private MerchFacingSpinnerSC facingSpinnerSC = new MerchFacingSpinnerSC();
    private CursorOrder merchFacingCO = null;

    private MerchFacingDateSpinnerSC dateSpinnerContentSC = new MerchFacingDateSpinnerSC();
    private CursorOrder merchFacingDateCO = null;
    private SqlCommandInsertPhoto sqlInsert = new SqlCommandInsertPhoto();


    public void insertImage(ContentValues values) {
        // put replaces any Photo_id the caller supplied, so each insert gets a fresh GUID.
        values.put(PHOTO_ID_COLUMN, Commons.makeNewGuidForDB());
        // FP_Id is spliced into the statement's subqueries as a literal. The bound array then
        // fills the four ? marks in order: photo id, outlet card, facing place, photo blob.
        sqlInsert.setParam(values.getAsString(FP_ID_COLUMN));
        DbEngineProvider.getDbEngine().execBind(sqlInsert,
                new Object[]{values.get(PHOTO_ID_COLUMN), values.get(OLCARD_ID_COLUMN), values.get(FP_ID_COLUMN), values.get(PHOTO_COLUMN)});
    }

    public Cursor getPhotosListCursor(String dlm, String fp_id, String OL_Id) {

        // The single command object is reused, so these parameters replace those of the previous
        // call.
        merchPhotosListSC.setQueryParams(dlm, fp_id, OL_Id);
        merchPhotosCO = new CursorOrder(merchPhotosListSC);
        return DbEngineProvider.getDbEngine().openCursor(merchPhotosCO);
    }

    public static Cursor getPhotoCursor(String photoID) {
        // The caller owns the returned cursor and must close it, as the gallery adapter does.
        return DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new MerchPhotoSC(photoID)));
    }

    public Cursor getFacingFilterCursor(long outletId) {
        facingSpinnerSC.setOutletId(outletId);
        merchFacingCO = new CursorOrder(facingSpinnerSC);

        return DbEngineProvider.getDbEngine().openCursor(merchFacingCO);
    }

    public Cursor getFacingDataFilterCursor(String FP_Id) {
        dateSpinnerContentSC.setPlacing(FP_Id);
        merchFacingDateCO = new CursorOrder(dateSpinnerContentSC);

        return DbEngineProvider.getDbEngine().openCursor(merchFacingDateCO);
    }

    public void changeFacingDataFilterCursor(String FP_Id) {
        if (merchFacingDateCO != null) {
            ((MerchFacingDateSpinnerSC) merchFacingDateCO.getCmdProvider()).setPlacing(FP_Id);
            DbEngineProvider.getDbEngine().changeCursor(merchFacingDateCO);
        }
    }


    /**
     * Builds the insert. VisitPosition is the result of SELECT EXISTS: 1 when the facing place
     * already has a photo for the card under edit (Edit=1) in tblMSPhotos_E, tblMSPhotos or
     * hMsPhotos (matched there by HiberId against Ol_Id), and 0 otherwise. So the first photo gets
     * 0 and later ones get 1. Status is fixed at 2, and DLM is the local time as a Julian day.
     */
    private static final class SqlCommandInsertPhoto extends SqlCommand {
        private String mFp_Id = "";

        public void setParam(String fp_Id) {
            this.mFp_Id = fp_Id;
        }

        private static final String insertStatement = "INSERT INTO "
                + "tblMSPhotos_E (Photo_id, OLCard_Id, FP_Id, VisitPosition, Status, DLM, "
                + "Photo) "
                + "VALUES (?, ?, ?, (SELECT EXISTS (" +
                "SELECT 1 FROM "
                + "tblMSPhotos_E WHERE FP_Id='[FP_ID]' "
                + "AND OlCard_Id=(SELECT OlCard_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) "
                + "UNION ALL "
                + "SELECT 1 FROM tblMSPhotos "
                + "WHERE FP_Id='[FP_ID]' "
                + "AND OlCard_Id=(SELECT OlCard_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) "
                + "UNION ALL "
                + "SELECT 1 FROM hMsPhotos "
                + "WHERE FP_Id='[FP_ID]' "
                + "AND HiberId=(SELECT Ol_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)"
                + "LIMIT 1 ))"
                + ", 2, julianday('now','localtime'), ?);";

        @Override
        public String getSqlCommand() {
            // quotes are doubled so the id stays inside its SQL literal
            return insertStatement.replace("[FP_ID]", mFp_Id.replace("'", "''"));
        }

        @Override
        public String[] getNotificationTags() {
            // Names the one table this insert writes.
            return new String[]{"tblMSPhotos_E"};
        }
    }

}
