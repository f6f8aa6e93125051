/*
 * Builds and runs SQL text for classifying visit photos: listing photo groups and types, reading
 * the types linked to one file, and writing a photo's type, comment and activity. Each query is a
 * constant template whose bracketed placeholders are filled by String.replace, with text values
 * passed through Utils.fixField and wrapped in single quotes. Type links in
 * tblContentFilesByPhotoType_E are replaced as a whole by updateContentFilesByPhotoTypes, which
 * first deletes a file's rows and then inserts one row per file and type pair. The generate
 * helpers turn ids into the quoted comma list used by the IN clauses.
 */
package com.solroren.sw.module.content.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

public class DBVisitPhotosClassification
{

    private static final String SELECT_TYPE_NAME_BY_ID = "SELECT PhotoTypeName " +
            "FROM tblPhotosTypes " +
            "WHERE Status = 2 " +
            "AND PhotoTypeId = [ID]";

    /**
     * Returns every row of tblPhotosGroups whose Status is 2.
     */
    private static final String sGET_PHOTOS_GROUPS_QUERY =
            "SELECT PhotoGroupId, PhotoGroupName " +
            "FROM tblPhotosGroups " +
            "WHERE Status = 2";

    /**
     * The first SELECT adds a placeholder row with id 0. getTypesCursorSql strips it by character
     * count, so the text before the second SELECT must stay exactly 64 characters long.
     */
    private static final String sGET_PHOTOS_TYPES_QUERY =
            "SELECT 0 PhotoTypeId, '[AllTypesLabel]' PhotoTypeName " +
            "UNION ALL " +
            "SELECT PhotoTypeId, PhotoTypeName " +
            "FROM tblPhotosTypes " +
            "WHERE Status = 2";

    /**
     * nullif turns a type id of 0 and an empty comment into NULL. [activityIdSubquery] is replaced
     * either by the Activity_Id assignment or by nothing.
     */
    private static final String sUPDATE_VISIT_PHOTOS_QUERY =
            "UPDATE tblContentFiles_E " +
                    "SET PhotoTypeId = nullif([PhotoTypeId],0), Comment = nullif('[Comment]','')[activityIdSubquery] " +
                    "WHERE ContentFileID = '[ImageID]'";
    /**
     * [ImageIDs] is inserted as given, so the caller must pass a ready, quoted, comma-separated
     * list.
     */
    private static final String sUPDATE_VISIT_PHOTOS_QUERY_FOR_LIST =
            "UPDATE tblContentFiles_E " +
                    "SET PhotoTypeId = nullif([PhotoTypeId],0), Comment = nullif('[Comment]','')[activityIdSubquery] " +
                    "WHERE ContentFileID IN ([ImageIDs]) ";

    private static final String sDELETE_PHOTO_TYPE_BY_CONTENT_FILE_IDS =
            "DELETE FROM tblContentFilesByPhotoType_E " +
                    "WHERE ContentFileID IN ([contentFileIds])";

    /**
     * The first half of the INSERT. getInsertPhotoTypesQueryNew appends one sSUBQUERY_INSERT_TWO
     * row per file and type pair to it.
     */
    private static final String sSUBQUERY_INSERT_ONE =
            "INSERT INTO tblContentFilesByPhotoType_E(ContentFileID, PhotoTypeId) ";

    private static final String sSUBQUERY_INSERT_TWO =
            "SELECT '[ContentFileID]' as ContentFileID, [PhotoTypeId] as PhotoTypeId";

    /**
     * Starts with a comma so that it can be added directly to the end of the SET list. It looks up
     * the activity id by its Name.
     */
    private static final String sGET_ACTIVITY_ID_SUBQUERY = ", Activity_Id = (SELECT Activity_Id FROM tblActivities WHERE Name = '[activityId]')";

    /**
     * Returns the types linked to one file through tblContentFilesByPhotoType_E, sorted by type
     * id.
     */
    private static final String sGET_CHECKED_PHOTOS_TYPES_QUERY =
            "SELECT pts.PhotoTypeId, pts.PhotoTypeName FROM tblPhotosTypes AS pts " +
                    "INNER JOIN tblContentFilesByPhotoType_E AS cfpt ON pts.PhotoTypeId = cfpt.PhotoTypeId " +
                    "WHERE cfpt.ContentFileID = '[ContentFileID]' ORDER BY pts.PhotoTypeId";

    public static String getGroupsCursorSql()
    {
        return sGET_PHOTOS_GROUPS_QUERY;
    }

    /**
     * The 64-character prefix is "SELECT 0 PhotoTypeId, '[AllTypesLabel]' PhotoTypeName UNION ALL
     * ", so the result begins at "SELECT PhotoTypeId, PhotoTypeName FROM tblPhotosTypes". Any
     * group filter is kept.
     */
    public static String getTypesCursorSql(int group_id)
    {
        // Cuts off the leading "all types" row of the query
        return getPhotoTypesQueryString(group_id).substring(64);
    }

    public static String getCheckedTypesCursorSql(String contentFileID)
    {
        return sGET_CHECKED_PHOTOS_TYPES_QUERY.replace("[ContentFileID]", Utils.fixField(contentFileID));
    }

    /** Update visit photo type in table tblContentFiles_E */
    public static void updateVisitPhotoTable(int photoTypeId, String comment, String contentFileID, String fileName, String activityId)
    {
        // [Comment] is replaced last, so text typed by the user is not searched again for the
        // other placeholders. A null activityId leaves Activity_Id unchanged.
        MainDbProvider.execSQL(sUPDATE_VISIT_PHOTOS_QUERY
                .replace("[PhotoTypeId]", Integer.toString(photoTypeId))
                .replace("[Name]", Utils.fixField(fileName))
                .replace("[ImageID]", Utils.fixField(contentFileID))
                .replace("[activityIdSubquery]", activityId != null ? sGET_ACTIVITY_ID_SUBQUERY.replace("[activityId]", Utils.fixField(activityId)) : "")
                .replace("[Comment]", Utils.fixField(comment)));
    }

    /** Проставляет тип, комментарий и текущее мероприятие сразу для нескольких фотографий */
    public static void updateVisitPhotoTableForList(int photoTypeId, String comment, String contentFileId, String activityId)
    {
        MainDbProvider.execSQL(sUPDATE_VISIT_PHOTOS_QUERY_FOR_LIST
            .replace("[PhotoTypeId]", Integer.toString(photoTypeId))
            .replace("[ImageIDs]", contentFileId)
            .replace("[activityIdSubquery]", activityId !=null ? sGET_ACTIVITY_ID_SUBQUERY.replace("[activityId]", Utils.fixField(activityId)) : "")
            .replace("[Comment]", Utils.fixField(comment)));
    }

    /**
     * For a group_id of 0 or less there is no group filter. For group 3 the text ends with "WHERE
     * Status = 2 AND PhotoGroupId = 3", and that filter binds only to the second SELECT of the
     * UNION.
     */
    private static String getPhotoTypesQueryString(int group_id)
    {
        String str = sGET_PHOTOS_TYPES_QUERY;
        if (group_id > 0) {
            str += " AND PhotoGroupId = " + Integer.toString(group_id);
        }
        return str;
    }

    /**
     * Builds a quoted list such as "'a','b'" from ["a","b"], escaping each item with
     * Utils.fixField. An empty list gives an empty string.
     */
    public static String generateStringFromListForQuery(List<String> strings)
    {
        if (strings.isEmpty()) {
            return "";
        }

        StringBuilder strBuilder = new StringBuilder("'" + Utils.fixField(strings.get(0)) + "'");
        for (int i = 1; i < strings.size(); i++)
        {
            strBuilder.append(",'" + Utils.fixField(strings.get(i)) + "'");
        }
        return strBuilder.toString();
    }

    /**
     * Works the same way as generateStringFromListForQuery, but takes an array.
     */
    public static String generateStringFromArrayForQuery(String[] strings) {
        if (strings.length == 0) return "";
        StringBuilder strBuilder = new StringBuilder("'" + Utils.fixField(strings[0]) + "'");
        for (int i = 1; i < strings.length; i++) {
            strBuilder.append(",'" + Utils.fixField(strings[i]) + "'");
        }
        return strBuilder.toString();
    }

    private static void deletePhotoTypeByContentFileIds(String[] contentFileIds)
    {
        MainDbProvider.execSQL(sDELETE_PHOTO_TYPE_BY_CONTENT_FILE_IDS
                .replace("[contentFileIds]", generateStringFromArrayForQuery(contentFileIds)));
    }

    /**
     * When no types are checked, no INSERT runs, so after the delete the files are left with no
     * type links.
     */
    private static void insertPhotoTypeByContentFileIds(String[] contentFileIds, int[] photoTypeIds)
    {
        if (photoTypeIds.length > 0) {
            MainDbProvider.execSQL(getInsertPhotoTypesQueryNew(contentFileIds, photoTypeIds));
        }
    }

    /**
     * The delete must run first. Without it, old links would remain next to the new ones, and the
     * same pair could be stored twice.
     */
    public static void updateContentFilesByPhotoTypes(String[] contentFileIds, int[] photoTypeIds) {
        deletePhotoTypeByContentFileIds(contentFileIds);
        insertPhotoTypeByContentFileIds(contentFileIds, photoTypeIds);
    }

    /**
     * Builds the cross product of files and types in one statement. For example, 2 files and 3
     * types give 6 SELECT rows joined by UNION ALL, and only the first row (i = 0, j = 0) has no "
     * UNION ALL " in front of it.
     */
    private static String getInsertPhotoTypesQueryNew(String[] contentFileIds, int[] photoTypeIds) {
        String query = sSUBQUERY_INSERT_ONE + " ";

        for (int i = 0; i < contentFileIds.length; i++) {
            for (int j = 0; j < photoTypeIds.length; j++) {
                query += (j == 0 && i == 0 ? "" : " UNION ALL ") +
                        (sSUBQUERY_INSERT_TWO
                            .replace("[ContentFileID]", Utils.fixField(contentFileIds[i]))
                            .replace("[PhotoTypeId]", String.valueOf(photoTypeIds[j]))) ;
            }
        }

        return query;
    }

}
