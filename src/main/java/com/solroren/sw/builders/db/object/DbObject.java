/*
 * Reads and edits one building record through staging tables: edits and photos are written into
 * tblBuildings_E and tblConcreteBuildingStages_E, then save() copies the staged rows into the
 * permanent tables and clears tblBuildings_E, while cancel() clears tblBuildings_E without
 * copying. Photo getters look in the staging table first and then in the committed photo table.
 * City and area queries return GeographyModel rows for spinners, with getCityByArea mapping an
 * area back to its city. Callers are expected to write through setObjectModel, setObjectPhoto or
 * setStagePhoto and finish with save or cancel; hasUnsavedData reports whether tblBuildings_E
 * still holds rows.
 */
package com.solroren.sw.builders.db.object;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.io.Serializable;
import java.util.Calendar;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbObject
{
    // Falls back to an empty default row when the building does not exist yet
    private static final String GET_OBJECT_SQL =  "SELECT BuildingID, ProjectID, Name, Code, Address, BuildingStageID, Information, Area_ID, AmountBuildings " +
                                                  "FROM vwBuildings " +
                                                  "WHERE BuildingID='[BuildingID]' " +
                                                  "UNION ALL " +
                                                  "SELECT '[BuildingID]', NULL, '', '', '', '', '', 1, 1 LIMIT 1 ";

    /**
     * A placeholder row with id -1, an empty name and priority 0 sorts ahead of the active
     * (Status=2) cities, which sort by name. The outer SELECT renames the columns to GeographyID
     * and GeographyName so the rows map onto GeographyModel.
     */
    private static final String CITY_LIST_SQL = "SELECT City_Id GeographyID, City_Name GeographyName FROM ( " +
                                                     "SELECT -1 City_Id, '' City_Name, 0 priority " +
                                                     "UNION ALL " +
                                                     "SELECT City_Id, City_Name, 1 FROM tblCities WHERE Status=2 " +
                                                ") ORDER BY priority, GeographyName COLLATE LOCALIZED ";

    /**
     * Same -1 placeholder approach as the city list, filtered by city. Here the trailing ORDER BY
     * applies to the whole UNION ALL result, placeholder included.
     */
    private static final String AREA_LIST_SQL = "SELECT -1 GeographyID, '' GeographyName " +
                                                     "UNION ALL " +
                                                     "SELECT Area_Id GeographyID, Area_Name GeographyName FROM tblAreas WHERE City_Id=[CityID] AND Status=2 ORDER BY GeographyName COLLATE LOCALIZED ";

    /**
     * Used to find the city that owns a stored Area_ID.
     */
    private static final String GET_CITY_BY_AREA = "SELECT City_Id FROM tblAreas WHERE Area_Id=[AreaID]";

    /**
     * The staged photo in tblBuildings_E is listed before the committed one in tblBuildingPhotos,
     * and LIMIT 1 keeps a single row.
     */
    private static final String GET_OBJECT_PHOTO = "SELECT Photo " +
                                                     "FROM (" +
                                                     "SELECT Photo FROM tblBuildings_E WHERE BuildingID = '[BuildingID]' " +
                                                     "UNION ALL " +
                                                     "SELECT Photo from tblBuildingPhotos WHERE BuildingID ='[BuildingID]') " +
                                                     "LIMIT 1 ";

    /**
     * Copies the building's current row from vwBuildings into staging with the new photo and a
     * fresh DLM. If the view has no such building, the second branch inserts a placeholder row
     * with Status 2, IsActive 1 and SyncStatus 1. Each branch has one ? for the photo, so the same
     * blob must be bound twice.
     */
    private static final String SET_OBJECT_PHOTO = "REPLACE INTO tblBuildings_E (BuildingID, ActiveFrom, BVisitID, ProjectID, Name, Code, ShortName, Address, " +
                                                         "BuildingStageID, Status, Information, DLM, AmountBuildings, Area_ID, GeographyId, Photo, IsActive, SyncStatus) " +
                                                   "SELECT BuildingID, ActiveFrom, BVisitID, ProjectID, Name, Code, ShortName, Address, " +
                                                          "BuildingStageID, Status, Information, julianday('now', 'localtime'), AmountBuildings, Area_ID, GeographyId, ?, IsActive, SyncStatus " +
                                                   "FROM vwBuildings WHERE BuildingID='[BuildingID]' UNION ALL " +
                                                   " SELECT '[BuildingID]', julianday('now', 'localtime'), '', '', '', null, '', null, null, 2, null, julianday('now', 'localtime'), '', '', null, ?, 1, 1" +
                                                   " LIMIT 1 ";

    /**
     * Same staged-first lookup as GET_OBJECT_PHOTO, keyed by both building and stage.
     */
    private static final String GET_STAGE_PHOTO = "SELECT Photo " +
                                                      "FROM (SELECT Photo FROM tblConcreteBuildingStages_E WHERE BuildingID = '[BuildingID]' AND BuildingStageID = '[StageID]' " +
                                                      "UNION ALL " +
                                                      "SELECT Photo from tblConcreteBuildingStagesPhotos WHERE BuildingID ='[BuildingID]'AND BuildingStageID = '[StageID]') " +
                                                      "LIMIT 1 ";

    /**
     * ActiveFrom keeps the view's value only when the visit referenced in tblVisits_E already
     * exists in tblVisits; otherwise it is set to now. Start and Finish are written as empty
     * strings, and SyncStatus is forced to 1.
     */
    private static final String SET_STAGE_PHOTO = "REPLACE INTO tblConcreteBuildingStages_E(BuildingStageID, BuildingID, ActiveFrom, Start, Finish, Status, DLM, Photo, IsActive, SyncStatus) " +
                                                     "SELECT BuildingStageID, BuildingID, " +
                                                     "CASE WHEN EXISTS(SELECT 1 FROM tblVisits WHERE BVisitID=(SELECT BVisitID FROM tblVisits_E LIMIT 1)) THEN julianday(ActiveFrom) " +
                                                       "ELSE julianday('now', 'localtime') " +
                                                     "END, " +
                                                     "'', '', Status, julianday('now', 'localtime'), ?, IsActive, 1 " +
                                                     "FROM vwConcreteBuildingStages WHERE BuildingID='[BuildingID]' AND BuildingStageID = '[StageID]' UNION ALL " +
                                                     "SELECT '[StageID]', '[BuildingID]', julianday('now', 'localtime'), '', '', 2, julianday('now', 'localtime'), ?, 1, 1 LIMIT 1";

    /**
     * Bracketed tokens are replaced as text by setObjectModel. [Code] and [Information] have no
     * quotes here because the caller substitutes either NULL or a quoted literal. For an existing
     * building, Status, IsActive and ProjectID come from the view and SyncStatus goes through
     * SyncStatusFlag. A new building takes the caller's ProjectID with Status 2. In both branches
     * the photo is carried over from staging or tblBuildingPhotos, so a field edit keeps any photo
     * already stored.
     */
    private static final String SET_OBJECT_SQL =  "REPLACE INTO tblBuildings_E " +
                                                   "(BuildingID, ActiveFrom, BVisitID, ProjectID, Name, Code, ShortName, Address, BuildingStageID, Status, Information, AmountBuildings, Area_ID, DLM, IsActive, SyncStatus, Photo) " +
                                                "SELECT BuildingID, " +
                                                "CASE WHEN EXISTS(SELECT 1 FROM tblVisits WHERE BVisitID=(SELECT BVisitID FROM tblVisits_E LIMIT 1)) THEN julianday(ActiveFrom) " +
                                                  "ELSE julianday('now', 'localtime') " +
                                                "END, " +
                                                "(SELECT BVisitID FROM tblVisits_E LIMIT 1), ProjectID, " +
                                                "'[Name]', [Code], 'X', '[Address]', '[BuildingStageID]', Status, [Information], [AmountBuildings], [AreaID], " +
                                                "julianday('now', 'localtime'), IsActive," + SyncStatusFlag.qrySetNotSynced("SyncStatus") + ", " +
                                                 "(SELECT Photo FROM tblBuildings_E be WHERE be.BuildingID = '[BuildingID]' UNION ALL SELECT Photo FROM tblBuildingPhotos bp WHERE bp.BuildingID = '[BuildingID]' LIMIT 1) " +
                                                "FROM vwBuildings WHERE BuildingID='[BuildingID]' " +
                                                "UNION ALL " +
                                                "SELECT '[BuildingID]', julianday('now', 'localtime'), (SELECT BVisitID FROM tblVisits_E LIMIT 1), '[ProjectID]', " +
                                                "'[Name]', [Code], '', '[Address]', '[BuildingStageID]', 2, [Information], [AmountBuildings], [AreaID], " +
                                                "julianday('now', 'localtime'), 1, 1, " +
                                                "(SELECT be.Photo FROM tblBuildings_E be WHERE be.BuildingID = '[BuildingID]' " +
                                                "UNION ALL " +
                                                "SELECT bp.Photo FROM tblBuildingPhotos bp WHERE bp.BuildingID = '[BuildingID]' LIMIT 1) " +
                                                "LIMIT 1 ";

    /**
     * Empties the whole building staging table, not just one building's rows.
     */
    private static final String CANCEL_SQL = "DELETE FROM tblBuildings_E";

    /**
     * Runs as one block in this order. First it deactivates committed buildings that have a staged
     * counterpart. Then it copies staged buildings in with their own IsActive, and finally it
     * copies building and stage photos with SyncStatus 1. Because the UPDATE runs before the copy,
     * it only touches rows that existed before the copy.
     */
    private static final String[] SAVE_SQL = { "UPDATE tblBuildings SET IsActive=0 WHERE EXISTS (SELECT 1 FROM tblBuildings_E WHERE tblBuildings.BuildingID=tblBuildings_E.BuildingID )",
                                                "REPLACE INTO tblBuildings (BuildingID, ActiveFrom, BVisitID, ProjectID, Name, Code, ShortName, Address, BuildingStageID, Status, Information, AmountBuildings, Area_ID, DLM, IsActive, SyncStatus) " +
                                                "SELECT BuildingID, julianday(ActiveFrom), BVisitID, ProjectID, Name, Code, ShortName, Address, BuildingStageID, Status, Information, AmountBuildings, Area_ID, DLM, IsActive, SyncStatus " +
                                                "FROM tblBuildings_E ",
                                                "REPLACE INTO tblBuildingPhotos (BuildingID, Photo, SyncStatus) " +
                                                "SELECT BuildingID, Photo, 1 FROM tblBuildings_E ",
                                                "REPLACE INTO tblConcreteBuildingStagesPhotos (BuildingStageID, BuildingID, Photo, SyncStatus) " +
                                                "SELECT BuildingStageID, BuildingID, Photo, 1 FROM tblConcreteBuildingStages_E" };

    /**
     * Attached to the commands that change building data: setObjectModel and save.
     */
    private static final String[] NOTIFICATION_TAGS = {"tblOrganizations", "tblBuildings", "tblBuildingPhotos"};

    /**
     * Unknown ids still return a model, because the fallback row yields a BuildingID with null
     * ProjectID, empty text fields, Area_ID 1 and AmountBuildings 1.
     */
    public static ObjectModel getObjectModel(String objectID)
    {
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(GET_OBJECT_SQL.replace("[BuildingID]", Utils.fixField(objectID)))));
        // The UNION ALL ... LIMIT 1 query guarantees one row, so index 0 always exists.
        return new DbCollection<ObjectModel>(ObjectModel.class, cursor).getItem(0);
    }

    public static void setObjectModel(ObjectModel model)
    {
        // A null id means a new building; the generated GUID is used only for this write and is
        // not stored back into the model.
        final String objectId = model.mObjectID == null ? Commons.makeNewGuidForDB() : model.mObjectID;

        // Nullable text becomes either the bare word NULL or a quoted value, e.g. mCode "A1"
        // becomes 'A1' and null becomes NULL. The int fields are inserted unquoted.
        String sqlCmd = SET_OBJECT_SQL.replace("[BuildingID]", Utils.fixField(objectId))
                .replace("[ProjectID]", Utils.fixField(model.mProjectID))
                .replace("[Name]", Utils.fixField(model.mName))
                .replace("[Code]", model.mCode == null ? "NULL" : String.format("'%s'", Utils.fixField(model.mCode)))
                .replace("[Address]", Utils.fixField(model.mAddress))
                .replace("[BuildingStageID]", Utils.fixField(model.mBuildingStageID))
                .replace("[Information]", model.mInformation == null ? "NULL" : String.format("'%s'", Utils.fixField(model.mInformation)))
                .replace("[AreaID]", String.valueOf(model.mAreaID))
                .replace("[AmountBuildings]", String.valueOf(model.mAmountBuildings));

        // Writes only to staging; nothing reaches tblBuildings until save().
        DbBase.execute(new SqlCommand(sqlCmd, NOTIFICATION_TAGS));
    }

    public static CursorOrder createCityList()
    {
        return new CursorOrder(new SqlCommand(CITY_LIST_SQL));
    }

    public static CursorOrder createAreaList(String cityID)
    {
        // The trim, parse and format round trip puts only a plain integer into the SQL, e.g. " 12
        // " becomes 12. Input that is not numeric throws NumberFormatException.
        return new CursorOrder(new SqlCommand(AREA_LIST_SQL.replace("[CityID]", String.valueOf(Long.parseLong(cityID.trim())))));
    }

    public static int getCityByArea(int areaId)
    {
        // Stays -1, matching the lists' placeholder id, when the area is not found.
        int cityId = -1;
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(GET_CITY_BY_AREA.replace("[AreaID]", String.valueOf(areaId)))));
        if (cursor.moveToFirst())
            cityId = cursor.getInt(0);

        return cityId;
    }

    public static void save()
    {
        // Commits staged rows as one block and tags the write with NOTIFICATION_TAGS.
        DbBase.executeBlock(new SqlCommand(SAVE_SQL, NOTIFICATION_TAGS));
        // Clearing tblBuildings_E after the copy makes hasUnsavedData return false.
        cancel();
    }

    public static void cancel()
    {
        DbBase.execute(new SqlCommand(CANCEL_SQL));
    }

    public static void setObjectPhoto(byte[] photo, String objectId)
    {
        String sqlCommand = SET_OBJECT_PHOTO.replace("[BuildingID]", Utils.fixField(objectId));
        // The photo is bound once for each ? placeholder, one per UNION branch.
        DbBase.executeBind(sqlCommand, new Object[]{photo, photo});
    }

    public static byte[] getObjectPhoto(String objectId)
    {
        // Remains null when neither the staging table nor the photo table has a row.
        byte[] res = null;
        String sqlCommand = GET_OBJECT_PHOTO.replace("[BuildingID]", Utils.fixField(objectId));
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(sqlCommand)));
        if (cursor.moveToFirst())
            res = cursor.getBlob(0);
        cursor.close();

        return res;
    }

    public static void setStagePhoto(byte[] photo, String objectId, String stageId)
    {
        String sqlCommand = SET_STAGE_PHOTO.replace("[BuildingID]", Utils.fixField(objectId))
                                           .replace("[StageID]", Utils.fixField(stageId));
        // Bound twice for the same reason as in setObjectPhoto.
        DbBase.executeBind(sqlCommand, new Object[]{photo, photo});
    }

    public static byte[] getStagePhoto(String objectId, String stageId)
    {
        // Null when no staged or committed photo exists for this building and stage pair.
        byte[] res = null;
        String sqlCommand = GET_STAGE_PHOTO.replace("[BuildingID]", Utils.fixField(objectId))
                                           .replace("[StageID]", Utils.fixField(stageId));
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(sqlCommand)));
        if (cursor.moveToFirst())
            res = cursor.getBlob(0);
        cursor.close();

        return res;
    }

    public static boolean hasUnsavedData()
    {
        // True while tblBuildings_E holds any row, as left by setObjectModel or setObjectPhoto
        // until save or cancel. setStagePhoto alone does not affect this result.
        return DbBase.hasRows("SELECT 1 FROM tblBuildings_E LIMIT 1");
    }

    public static class ObjectModel implements Serializable
    {
        private static final long serialVersionUID = 7029221136205284037L;

        @Column(id = true, name = "BuildingID")
        public String mObjectID;

        @Column(name = "Code")
        public String mCode;

        @Column(name = "ProjectID")
        public String mProjectID;

        @Column(name = "Name")
        public String mName;

        @Column(name = "Address")
        public String mAddress;

        @Column(name = "BuildingStageID")
        public String mBuildingStageID;

        @Column(name = "Information")
        public String mInformation;

        @Column(name = "AmountBuildings")
        public int mAmountBuildings;

        @Column(name = "Area_ID")
        public int mAreaID;

        public int mCityID;

        /**
         * Compares the persisted text and number fields. TextUtils.equals treats two nulls as
         * equal. mProjectID and mCityID are not compared.
         */
        public boolean equalsObject(ObjectModel model)
        {
            return TextUtils.equals(model.mAddress, mAddress)
                    && TextUtils.equals(model.mObjectID, mObjectID)
                    && TextUtils.equals(model.mBuildingStageID, mBuildingStageID)
                    && TextUtils.equals(model.mCode, mCode)
                    && TextUtils.equals(model.mInformation, mInformation)
                    && TextUtils.equals(model.mName, mName)
                    && model.mAreaID == mAreaID
                    && model.mAmountBuildings == mAmountBuildings;
        }
    }

    public static class GeographyModel implements SpinnerWidget.ISpinnerWidgetItem
    {
        /**
         * Defaults to the current time in milliseconds because the geography queries supply no
         * column for it.
         */
        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();

        /**
         * Holds -1 for the empty placeholder row that heads each list.
         */
        @Column(name = "GeographyID")
        public int mGeographyID;

        @Column(name = "GeographyName")
        public String mGeographyName;

        @Override
        public String getValue()
        {
            // The spinner shows the name, which is an empty string for the placeholder row.
            return mGeographyName;
        }
    }
}
