/*
 * Keeps a scratch copy of one outlet's photos in tmpOutletImages. prepareWorkingSet loads the
 * outlet's stored images from tblOutletImagesD, and setOutletImage and deleteImage change only the
 * scratch rows, which the getters read. saveWorkingSet writes every scratch row to
 * tblOutletImagesS and tblOutletImagesD and then empties the table, while deleteTepmorarilyData
 * drops the edits. All methods share that one table, so whatever rows it already holds are saved
 * along with new edits.
 */
package com.solroren.sw.SWE.outlet.photo.db;

import android.database.Cursor;

import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbOutletImage {

    /**
     * Each new image gets a fresh GUID and Status 2, the only status getImagesList returns;
     * REPLACE overwrites any row whose key conflicts.
     */
    private static final String sSET_OUTLET_IMAGE_QUERY = "REPLACE INTO tmpOutletImages (ImageID, ImageName, OL_Id, Status, OL_Image) " +
            "SELECT ?, ?, ?, 2, ?";

    /**
     * Removes the scratch row outright when tblOutletImagesS has never recorded the image, so an
     * image added and deleted before saving leaves nothing to save.
     */
    private static final String sCLEAN_TMP_DATA_IMAGE_QUERY = "DELETE FROM tmpOutletImages WHERE ImageID = ? AND NOT EXISTS (SELECT 1 FROM tblOutletImagesS WHERE ImageID = ?)";

    /**
     * An image already recorded in tblOutletImagesS is kept as a Status 9 row with no data, so
     * saveWorkingSet carries the removal into tblOutletImagesD; the Status = 2 filter hides it
     * from the list.
     */
    private static final String sDEL_OUTLET_IMAGE_QUERY = "UPDATE tmpOutletImages SET ImageName = NULL, Status = 9, OL_Image = NULL WHERE ImageID = ? AND OL_Id = ?";

    private static final String sGET_OUTLET_IMAGE_QUERY = "SELECT OL_Image FROM tmpOutletImages WHERE OL_Id = '[Ol_Id]' AND ImageID = '[ImageID]' AND OL_Image IS NOT NULL";

    private static final String sGET_OUTLET_IMAGES_LIST = "SELECT OL_Id, ImageID FROM tmpOutletImages WHERE OL_Id = '[Ol_Id]' AND OL_Image IS NOT NULL AND Status = 2 ORDER BY rowid DESC";

    private static final String sPREPARE_OUTLET_IMAGES_WORKING_SET =
                    "REPLACE INTO tmpOutletImages (ImageID, ImageName, OL_Id, Status, OL_Image) " +
                            "SELECT ImageID, ImageName, OL_Id, Status, OL_Image " +
                            "FROM tblOutletImagesD " +
                            "WHERE  OL_Id = ? AND OL_Image IS NOT NULL";

    private static final String[] sSAVE_OUTLET_IMAGES_WORKING_SET_QUERIES = {
            "REPLACE INTO tblOutletImagesS (ImageID, SyncStatus) SELECT ImageID, 1 FROM tmpOutletImages",
            "REPLACE INTO tblOutletImagesD (ImageID, ImageName, OL_Id, Status, DLM, OL_Image) SELECT ImageID, ifnull(ImageName, '-'), OL_Id, Status, julianday('now','localtime'), OL_Image FROM tmpOutletImages",
            "DELETE FROM tmpOutletImages"
    };

    private static final String sDELETE_TMP_DATA = "DELETE FROM tmpOutletImages";

    public static DbCollection<OutletImageModel> getImagesList(String outletId) {
        // The outlet id is spliced into the SQL text rather than bound, so it passes through
        // escapeLiteral first.
        Cursor cursor = DbEngineProvider
                .getDbEngine()
                .openCursor(new CursorOrder(new SqlCommand(sGET_OUTLET_IMAGES_LIST.replace("[Ol_Id]", escapeLiteral(outletId)))));
        return new DbCollection<>(OutletImageModel.class, cursor);
    }

    public static Cursor getImage(String outletId, String imageId) {
        // Both ids go through escapeLiteral before replacing their quoted placeholders; the cursor
        // has a row only when that image still holds data.
        return DbBase.open(new CursorOrder(new SqlCommand(sGET_OUTLET_IMAGE_QUERY.replace("[Ol_Id]", escapeLiteral(outletId)).replace("[ImageID]", escapeLiteral(imageId)))));
    }

    public static void setOutletImage(String outletId, String imageName, byte[] outletImage) {
        DbBase.executeBind(sSET_OUTLET_IMAGE_QUERY,
                new Object[]{Commons.makeNewGuidForDB(), imageName, outletId, outletImage});
    }

    public static void deleteImage(String ImageID, String OL_Id) {
        DbBase.executeBind(sCLEAN_TMP_DATA_IMAGE_QUERY, new Object[]{ImageID, ImageID});
        DbBase.executeBind(sDEL_OUTLET_IMAGE_QUERY, new Object[]{ImageID, OL_Id});
    }

    public static void prepareWorkingSet(String outletId) {
        DbBase.executeBind(sPREPARE_OUTLET_IMAGES_WORKING_SET, new Object[]{outletId});
    }

    /**
     * Doubles each single quote so the value stays inside its quoted SQL literal, for example
     * O'Brien becomes O''Brien; a null value throws NullPointerException.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Runs the three statements in order: it gives every scratch image SyncStatus 1, copies the
     * rows into tblOutletImagesD with ImageName '-' when null and DLM set to the current local
     * Julian day, and then empties the scratch table.
     */
    public static void saveWorkingSet() {
        DbBase.executeBlock(new SqlCommand(sSAVE_OUTLET_IMAGES_WORKING_SET_QUERIES));
    }

    public static void deleteTepmorarilyData() {
        DbBase.execute(sDELETE_TMP_DATA);
    }


    public static class OutletImageModel {
        @Column(name = "Ol_Id")
        public String Ol_Id;
        @Column(name = "ImageId")
        public String imageId;
    }
}
