/*
 * Builds and runs the SQL for image recognition scenes at an outlet and for the sensor metadata
 * stored with their photos. Each query is a fixed template whose bracketed tokens are filled in
 * with String.replace. Scene queries count a scene's photos from content linked to an entity id of
 * the form olCardId/sceneId. Metadata rows go into tblGenericFacingPlacesContentFile_E.
 * getSaveQueries copies those _E rows to the base tables, while restoreImageRecognitionActivity
 * and getCancelQueries refill the _E tables from the base tables for one card. The save and cancel
 * lists are returned unexecuted, and their statements depend on running in list order.
 */
package com.solroren.sw.SWE.visit.navigation.image_recognition.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.image_recognition.ImageRecognitionDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.image_recognition.ImageRecognitionModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.MetaData;

import java.util.ArrayList;
import java.util.List;

public class DbImageRecognition
{
    /**
     * String.replace substitutes every occurrence of a token, so a template may use the same token
     * more than once. Ids passed as long are inserted with String.valueOf and need no escaping.
     */
    private final static String SQL_PARAMETER_OLCARD_ID = "[olCard_id]";
    private final static String SQL_PARAMETER_OUTLET_ID = "[outlet_id]";
    private final static String SQL_PARAMETER_IMAGE_RECOGNITION_ID = "[image_recognition_id]";
    private final static String SQL_PARAMETER_CONTENT_FILE_ID = "[content_file_id]";

    /**
     * The closing bracket ends each token, so [pitch] never matches inside [pitch_real] and
     * [azimuth] never matches inside [azimuth_real]. This lets the replacement calls run in any
     * order.
     */
    private final static String META_DATA_ACCEL_X = "[accel_x]";
    private final static String META_DATA_ACCEL_Y = "[accel_y]";
    private final static String META_DATA_ACCEL_Z = "[accel_z]";
    private final static String META_DATA_AZIMUTH = "[azimuth]";
    private final static String META_DATA_AZIMUTH_REAL = "[azimuth_real]";
    private final static String META_DATA_CAMERA_MODEL = "[camera_model]";
    private final static String META_DATA_EXIF_ORIENTATION = "[exif_orientation]";
    private final static String META_DATA_ID = "[id]";
    private final static String META_DATA_MAGNETIC_X = "[magnetic_x]";
    private final static String META_DATA_MAGNETIC_Y = "[magnetic_y]";
    private final static String META_DATA_MAGNETIC_Z = "[magnetic_z]";
    private final static String META_DATA_ORIENTATION = "[orientation]";
    private final static String META_DATA_PITCH = "[pitch]";
    private final static String META_DATA_PITCH_REAL = "[pitch_real]";
    private final static String META_DATA_ROLL = "[roll]";
    private final static String META_DATA_ROLL_REAL = "[roll_real]";
    private final static String META_DATA_TIME = "[time]";
    private final static String META_DATA_XYZ_X = "[xyz_x]";
    private final static String META_DATA_XYZ_Y = "[xyz_y]";
    private final static String META_DATA_XYZ_Z = "[xyz_z]";
    private final static String META_DATA_FOCAL_LENGTH = "[focal_length]";

    // Quotes are doubled because this text is embedded in a single-quoted SQL literal
    private final static String IMAGE_RECOGNITION_META_DATA = "{''accel'':{''x'':" + META_DATA_ACCEL_X +
            ",''y'':" +  META_DATA_ACCEL_Y +
            ",''z'':" + META_DATA_ACCEL_Z + "}," +
            "''azimuth'':" + META_DATA_AZIMUTH + "," +
            "''azimuth_real'':" + META_DATA_AZIMUTH_REAL + "," +
            "''camera_model'':''" + META_DATA_CAMERA_MODEL + "''," +
            "''exif_orientation'':" + META_DATA_EXIF_ORIENTATION + "," +
            "''id'':" + META_DATA_ID + "," +
            "''magnetic'':{''x'':" + META_DATA_MAGNETIC_X +
            ",''y'':" +  META_DATA_MAGNETIC_Y +
            ",''z'':" + META_DATA_MAGNETIC_Z + "}," +
            "''orientation'':" + META_DATA_ORIENTATION + "," +
            "''pitch'':" + META_DATA_PITCH + "," +
            "''pitch_real'':" + META_DATA_PITCH_REAL  + "," +
            "''roll'':" + META_DATA_ROLL + "," +
            "''roll_real'':" + META_DATA_ROLL_REAL + "," +
            "''time'':" + META_DATA_TIME + "," +
            "''xyz'':{''x'':" + META_DATA_XYZ_X +
            ",''y'':" +  META_DATA_XYZ_Y +
            ",''z'':" + META_DATA_XYZ_Z + "}," +
            "''focal'':" + META_DATA_FOCAL_LENGTH +
            "}";

    /**
     * Once SQL turns each doubled quote into one quote, the stored MetaInfo reads like
     * {'accel':{'x':0.1,'y':...},...}. Only camera_model's value is quoted there. Each new row
     * gets Glued 0 and Status 2, and the third save query copies only Status 2 rows.
     */
    private final static String ADD_IMAGE_RECOGNITION_META_DATA = "insert into tblGenericFacingPlacesContentFile_E" +
            "(ContentFileID, MetaInfo, Glued, Status) " +
            "values('" + SQL_PARAMETER_CONTENT_FILE_ID + "', '" + IMAGE_RECOGNITION_META_DATA + "', 0, 2) ";

    /**
     * Splits EntityId at its first slash. For example, "42/A7" gives OlCard_id 42 and Fp_id "A7".
     * The LIKE '42/%' filter keeps card 42 but not card 420, because the slash follows the id.
     * Links and files with Status 9 are not counted.
     */
    private final static String WITH_PHOTO_COUNT = "photoCount(OlCard_id, FP_id, Count) as (" +
            "select cast(substr(cbe.EntityId,1,instr(cbe.EntityId,'/')-1) as integer) OlCard_id," +
            "substr(cbe.EntityId, instr(cbe.EntityId,'/')+1) Fp_id," +
            "count(*) Count " +
            "from tblContentByEntity_E cbe " +
            "inner join tblContentFiles_E cf on cbe.ContentID=cf.ContentID and cf.Status!=9 " +
            "where cbe.EntityId like '" + SQL_PARAMETER_OLCARD_ID + "/%' and cbe.EntityTypeId=" + ContentTypes.ImageRecognition.getValue() + " " +
            "and cbe.Status!=9 " +
            "group by cbe.EntityId " +
            ") ";

    /**
     * The left join keeps scenes that have no photos, and ifnull turns their missing count into 0.
     * The outlet limits which scenes appear, and the card only limits which photos are counted.
     */
    private final static String GET_IMAGE_RECOGNITION_SCENE_LIST = "with " + WITH_PHOTO_COUNT +
            "select fp.FP_id ImageRecognitionId, " +
                    "fp.FP_LongName ImageRecognitionName, " +
                    "ifnull(pc.Count, 0) ImageRecognitionPhotoCount " +
            "from tblMSFacingLinks fl " +
            "inner join tblFacingPlaces fp on fl.FP_id=fp.FP_id " +
            "left join photoCount pc on pc.FP_id=fp.FP_id " +
            "where fl.Ol_id='" + SQL_PARAMETER_OUTLET_ID + "' ";

    /**
     * Same query as the list, narrowed to one scene id. It returns no row when that scene is not
     * linked to the outlet.
     */
    private final static String GET_IMAGE_RECOGNITION_SCENE = "with " + WITH_PHOTO_COUNT +
            "select fp.FP_id ImageRecognitionId, " +
                    "fp.FP_LongName ImageRecognitionName, " +
                    "ifnull(pc.Count, 0) ImageRecognitionPhotoCount " +
            "from tblMSFacingLinks fl " +
            "inner join tblFacingPlaces fp on fl.FP_id=fp.FP_id " +
            "left join photoCount pc on fp.FP_id=pc.FP_id " +
            "where fl.Ol_id='" + SQL_PARAMETER_OUTLET_ID + "' " +
            "and fl.FP_id='" + SQL_PARAMETER_IMAGE_RECOGNITION_ID + "' ";

    /**
     * Only used to test whether at least one row exists, so it selects a constant instead of
     * columns.
     */
    private final static String GET_IMAGE_RECOGNITION_ANY_SCENE = "select 1 " +
            "from tblMSFacingLinks fl " +
            "inner join tblFacingPlaces fp on fl.FP_Id=fp.FP_Id " +
            "where fl.Ol_id='" + SQL_PARAMETER_OUTLET_ID + "' ";

    /**
     * The first statement removes only those _E result rows whose four key columns match a row in
     * tblMSCommonResult. The second statement clears every _E metadata row, with no filter by
     * card.
     */
    final static String[] GET_DELETE_QUERIES = {
            "delete from tblMSCommonResult_E " +
                    "where exists (select 1 " +
                                    "from tblMSCommonResult cr " +
                                    "where cr.OLCard_Id=tblMSCommonResult_E.OLCard_Id " +
                                    "and cr.MS_ID=tblMSCommonResult_E.MS_ID " +
                                    "and cr.FP_Id=tblMSCommonResult_E.FP_Id " +
                                    "and cr.Eu_Id=tblMSCommonResult_E.Eu_Id) ",
            "delete from tblGenericFacingPlacesContentFile_E"
    };

    /**
     * The order matters. Step one marks _E metadata Status 9 when its content file in
     * tblContentFiles_E is Status 9. Step two uses that mark to delete the matching base rows.
     * Step three upserts the card's rows for which the metadata, file and entity link all have
     * Status 2.
     */
    final static String[] GET_SAVE_QUERIES = {
            "UPDATE tblGenericFacingPlacesContentFile_E " +
                    "SET Status = 9 " +
                    "WHERE ContentFileID IN (SELECT ContentFileID FROM tblContentFiles_E WHERE Status = 9)",
            "DELETE FROM tblGenericFacingPlacesContentFile " +
                    "WHERE ContentFileID IN (SELECT ContentFileID FROM tblGenericFacingPlacesContentFile_E WHERE Status = 9)",
            "insert or replace into tblGenericFacingPlacesContentFile('ContentFileID', 'MetaInfo', 'Glued', 'Status') " +
                    "select gfpcf.ContentFileID, " +
                            "gfpcf.MetaInfo, " +
                            "gfpcf.Glued, " +
                            "gfpcf.Status " +
                    "from tblGenericFacingPlacesContentFile_E gfpcf " +
                    "inner join tblContentFiles_E cf on cf.ContentFileID=gfpcf.ContentFileID " +
                    "inner join tblContentByEntity_E cbe on cf.ContentID=cbe.ContentID " +
                    "where gfpcf.Status=2 " +
                    "AND cf.Status=2 " +
                    "AND cbe.Status=2 " +
                    "and cbe.EntityId like " + "'" + DbImageRecognition.SQL_PARAMETER_OLCARD_ID + "/%' "
    };

    /**
     * Copies the card's entity links, content, files and metadata from the base tables into the _E
     * tables, in that order. Because of "insert or ignore", a row whose key already exists in _E
     * is kept and not overwritten.
     */
    private final static String[] GET_RESTORE_QUERIES = {
            "insert or ignore into tblContentByEntity_E('ContentID', 'EntityTypeId', 'EntityId', 'Status') " +
                    "select cbe.ContentID, cbe.EntityTypeId, cbe.EntityId, cbe.Status " +
                    "from tblContentByEntity cbe " +
                    "where cbe.EntityId like " + "'" + DbImageRecognition.SQL_PARAMETER_OLCARD_ID + "/%' ",
            "insert or ignore into tblContent_E('ContentID', 'ContentName', 'Description', 'Status', 'ReadyToUse', 'SyncStatus', 'SyncSessNo') " +
                    "select c.ContentID, " +
                            "c.ContentName, c.Description, " +
                            "c.Status, c.ReadyToUse, " +
                            "c.SyncStatus, c.SyncSessNo " +
                    "from tblContent c " +
                    "inner join tblContentByEntity cbe on c.ContentID=cbe.ContentID " +
                    "where cbe.EntityId like " + "'" + DbImageRecognition.SQL_PARAMETER_OLCARD_ID + "/%' ",
            "insert or ignore into tblContentFiles_E('ContentFileID', 'ContentID', 'ContentFileName', 'ContentFileUniqueName', 'Hash', 'Status', 'Comment', 'PhotoTypeId', 'ReadyToUse', 'State', 'TransferDirection', 'ContentType', 'LocalPath') " +
                    "select cf.ContentFileID, " +
                            "cf.ContentID, " +
                            "cf.ContentFileName, " +
                            "cf.ContentFileUniqueName, " +
                            "cf.Hash, cf.Status, " +
                            "cf.Comment, cf.PhotoTypeId, " +
                            "cf.ReadyToUse, cf.State, " +
                            "cf.TransferDirection, " +
                            "cf.ContentType, " +
                            "cf.LocalPath " +
                    "from tblContentFiles cf " +
                    "inner join tblContentByEntity cbe on cf.ContentID=cbe.ContentID " +
                    "where cbe.EntityId like " + "'" + DbImageRecognition.SQL_PARAMETER_OLCARD_ID + "/%' ",
            "insert or ignore into tblGenericFacingPlacesContentFile_E('ContentFileID', 'MetaInfo', 'Glued', 'Status') " +
                    "select gfpcf.ContentFileID, " +
                            "gfpcf.MetaInfo, " +
                            "gfpcf.Glued, " +
                            "gfpcf.Status " +
                    "from tblGenericFacingPlacesContentFile gfpcf " +
                    "inner join tblContentFiles cf on cf.ContentFileID=gfpcf.ContentFileID " +
                    "inner join tblContentByEntity cbe on cf.ContentID=cbe.ContentID " +
                    "where cbe.EntityId like " + "'" + DbImageRecognition.SQL_PARAMETER_OLCARD_ID + "/%' "
    };

    private static class DbImageRecognitionAnySceneCmd extends SqlCmd
    {
        /**
         * Stores the filled query in the inherited mSqlCmd and returns it, so callers can pass the
         * result straight to the provider.
         */
        public String update(long outletId) {
            return mSqlCmd = GET_IMAGE_RECOGNITION_ANY_SCENE.replace(SQL_PARAMETER_OUTLET_ID, String.valueOf(outletId));
        }
    }

    private static class DbImageRecognitionSceneCmd extends SqlCmd
    {
        public String update(long outletId, long olCardId, String imageRecognitionId) {
            // olCardId fills the token inside the photo-count WITH clause. The scene id is the
            // only text parameter, so it is the one whose single quotes are doubled.
            return mSqlCmd = GET_IMAGE_RECOGNITION_SCENE.replace(SQL_PARAMETER_IMAGE_RECOGNITION_ID, String.valueOf(imageRecognitionId).replace("'", "''"))
                    .replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId))
                    .replace(SQL_PARAMETER_OUTLET_ID, String.valueOf(outletId));
        }
    }

    private static class DbAddImageRecognitionMetaDataCmd extends SqlCmd
    {
        /**
         * contentFileId and metaData.getCameraModel() must be non-null, because replace is called
         * on both. Numeric values are written with String.valueOf, so a double such as 1.5 appears
         * as 1.5 in MetaInfo.
         */
        public String update(String contentFileId, MetaData metaData) {
            // Single quotes in text values are doubled so they stay inside the SQL literals
            return mSqlCmd = ADD_IMAGE_RECOGNITION_META_DATA.replace(SQL_PARAMETER_CONTENT_FILE_ID, contentFileId.replace("'", "''"))
                    .replace(META_DATA_ACCEL_X, String.valueOf(metaData.getAccelX()))
                    .replace(META_DATA_ACCEL_Y, String.valueOf(metaData.getAccelY()))
                    .replace(META_DATA_ACCEL_Z, String.valueOf(metaData.getAccelZ()))
                    .replace(META_DATA_AZIMUTH, String.valueOf(metaData.getAzimuth()))
                    .replace(META_DATA_AZIMUTH_REAL, String.valueOf(metaData.getAzimuthReal()))
                    .replace(META_DATA_CAMERA_MODEL, metaData.getCameraModel().replace("'", "''"))
                    .replace(META_DATA_EXIF_ORIENTATION, String.valueOf(metaData.getExifOrientation()))
                    .replace(META_DATA_ID, String.valueOf(metaData.getId()))
                    .replace(META_DATA_MAGNETIC_X, String.valueOf(metaData.getMagneticX()))
                    .replace(META_DATA_MAGNETIC_Y, String.valueOf(metaData.getMagneticY()))
                    .replace(META_DATA_MAGNETIC_Z, String.valueOf(metaData.getMagneticZ()))
                    .replace(META_DATA_ORIENTATION, String.valueOf(metaData.getOrientation()))
                    .replace(META_DATA_PITCH, String.valueOf(metaData.getPitch()))
                    .replace(META_DATA_PITCH_REAL, String.valueOf(metaData.getPitchReal()))
                    .replace(META_DATA_ROLL, String.valueOf(metaData.getRoll()))
                    .replace(META_DATA_ROLL_REAL, String.valueOf(metaData.getRollReal()))
                    .replace(META_DATA_TIME, String.valueOf(metaData.getTime()))
                    .replace(META_DATA_XYZ_X, String.valueOf(metaData.getX()))
                    .replace(META_DATA_XYZ_Y, String.valueOf(metaData.getY()))
                    .replace(META_DATA_XYZ_Z, String.valueOf(metaData.getZ()))
                    .replace(META_DATA_FOCAL_LENGTH, String.valueOf(metaData.getFocalLength()));
        }
    }

    /**
     * Keeps the built query in mSqlCmd. Calling update again points the same object at another
     * outlet or card.
     */
    public static class DbImageRecognitionSceneListCmd extends SqlCmd
    {
        DbImageRecognitionSceneListCmd(long outletId, long olCardId) {
            update(outletId, olCardId);
        }

        /**
         * Runs whatever query the last update built, through ImageRecognitionDao.
         */
        public List<ImageRecognitionModel> getItems() {
            return ImageRecognitionDao.get().getRecognitionSceneList(mSqlCmd);
        }

        public void update(long outletId, long olCardId) {
            mSqlCmd = GET_IMAGE_RECOGNITION_SCENE_LIST.replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId))
                    .replace(SQL_PARAMETER_OUTLET_ID, String.valueOf(outletId));
        }
    }

    /**
     * Returns true when the outlet is linked to at least one scene, whatever its photo count.
     */
    public static boolean anyImageRecognitionSceneExist(long outletId)
    {
        return MainDbProvider.hasRows(new DbImageRecognitionAnySceneCmd().update(outletId));
    }

    public static DbImageRecognitionSceneListCmd createImageRecognitionSceneList(long outletId, long olCardId) {
        return new DbImageRecognition.DbImageRecognitionSceneListCmd(outletId, olCardId);
    }

    public static ImageRecognitionModel getImagerecognitionScene(long outletId, long olCardId, String imageRecognitionId)
    {
        // Takes the first row of the result. The scene must be linked to the outlet, or get(0) has
        // no row to return.
        return ImageRecognitionDao.get().getRecognitionSceneList(new DbImageRecognitionSceneCmd().update(outletId, olCardId, imageRecognitionId)).get(0);
    }

    public static void addImageRecognitionMetaData(String contentFileId, MetaData metaData)
    {
        MainDbProvider.execSQL(new DbAddImageRecognitionMetaDataCmd().update(contentFileId, metaData));
    }

    public static void restoreImageRecognitionActivity(final long olCardId)
    {
        // All four restore statements run in one execBlock call, each with the card id filled in.
        // Links come first so that the later joins on tblContentByEntity have something to match.
        MainDbProvider.execBlock(new String[]{GET_RESTORE_QUERIES[0].replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId)),
                GET_RESTORE_QUERIES[1].replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId)),
                GET_RESTORE_QUERIES[2].replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId)),
                GET_RESTORE_QUERIES[3].replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId))});
    }

    public static List<String> getSaveQueries(final long olCardId)
    {
        // Double-brace initialization creates an anonymous ArrayList subclass that is filled in
        // its instance initializer. The first two save statements have no card token, so they are
        // added unchanged.
        return new ArrayList<String>()
        {
            {
                add(GET_SAVE_QUERIES[0]);
                add(GET_SAVE_QUERIES[1]);
                add(GET_SAVE_QUERIES[2].replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId)));
            }
        };
    }

    public static List<String> getCancelQueries(final long olCardId)
    {
        return new ArrayList<String>()
        {
            {
                // The _E metadata is cleared first. The restore statements that follow then copy
                // the base rows back, so the card's _E data ends up matching the base tables
                // again.
                add(GET_DELETE_QUERIES[0]);
                add(GET_DELETE_QUERIES[1]);
                add(GET_RESTORE_QUERIES[0].replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId)));
                add(GET_RESTORE_QUERIES[1].replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId)));
                add(GET_RESTORE_QUERIES[2].replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId)));
                add(GET_RESTORE_QUERIES[3].replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId)));
            }
        };
    }

    public static long getCurrentOlCardId()
    {
        // Reads the card that has Edit=1 in tblOutletCardH. getCurrentOutletId below reads the
        // same row for its outlet.
        return MainDbProvider.queryForLong("SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1");
    }
    public static long getCurrentOutletId()
    {
        return MainDbProvider.queryForLong("SELECT OL_Id FROM tblOutletCardH WHERE Edit=1");
    }
}
