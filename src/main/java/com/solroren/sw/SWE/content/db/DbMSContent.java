/*
 * Builds and runs SQL for content bound to a facing place and to a merchandising standard.
 * getContentListCO fills the placeholders of one UNION query and wraps it in a CursorOrder whose
 * rows map to ContentItem: a group header row followed by its file rows, for each of the two
 * sources. isContentAvailable runs a single EXISTS query to tell whether either source has any
 * bindings, without building the list.
 */
package com.solroren.sw.SWE.content.db;

import android.content.res.Resources;
import android.database.Cursor;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbMSContent extends DbEmptyContent {

    /**
     * Names of the table and view the list query reads, handed to SqlCommand together with the SQL
     * text.
     */
    public static final String TAG[] = new String[] {
            "tblContentFiles",
            "vwContentFilesViewed"
    };

    /**
     * Values of the ItemType column; the header selects in SQL_LIST write the literal 1, which
     * matches TYPE_GROUP.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_GROUP = 1;

    /**
     * One row of SQL_LIST: either a group header with only ItemType and ContentFileName set, or a
     * file row.
     */
    public static class ContentItem {
        @Column(name = "ItemType")
        public int itemType;

        @Column(name = "ContentFileId")
        public String contentFileId;

        @Column(name = "ContentFileName")
        public String name;

        @Column(name = "ContentType")
        public String contentType;

        @Column(name = "LocalPath")
        public String localPath;

        @Column(name = "ReadyToUse")
        public boolean readyToUse;

        @Column(name = "IsViewed")
        public boolean isViewed;

        @Column(name = "EntityTypeId")
        public int entityTypeId;
    }

    /**
     * Four SELECTs joined by UNION ALL, each tagged with a sort key SO: 0 is the facing-place
     * header, present only if a binding with EntityTypeId 5 or 6 exists; 1 its files; 2 the
     * standard header for EntityTypeId 4; 3 its files. ORDER BY SO, ContentFileName keeps each
     * header above its files. Because of the LEFT JOINs, a binding with no files still yields an
     * item row with null file columns. IsViewed is 1 when the file appears in vwContentFilesViewed
     * for type 4, 5 or 6.
     */
    private static final String SQL_LIST =
            "SELECT 1 ItemType, null ContentFileId, '[LABEL_FS]' ContentFileName, null ContentType, " +
                    "null LocalPath, null ReadyToUse, null IsViewed, 0 EntityTypeId, 0 SO " +
                    "WHERE " +
                    "EXISTS " +
                    "(" +
                    "SELECT 1 FROM tblContentByEntity " +
                    "WHERE EntityTypeId IN (5, 6) AND " +
                    "EntityId = '[FP_ID]'" +
                    ") " +

                    "UNION ALL " +

                    "SELECT " + TYPE_ITEM + "," +
                    "f.ContentFileId," +
                    "f.ContentFileName," +
                    "f.ContentType," +
                    "f.LocalPath," +
                    "f.ReadyToUse," +
                    "EXISTS" +
                    "(" +
                    "SELECT 1 FROM vwContentFilesViewed " +
                    "WHERE EntityTypeId IN (4, 5, 6) AND " +
                    "ContentFileID=f.ContentFileID" +
                    ") IsViewed," +
                    "e.EntityTypeId," +
                    "1 " +
                    "FROM tblContentByEntity e " +
                    "LEFT JOIN tblContent c ON c.ContentID = e.ContentID " +
                    "LEFT JOIN tblContentFiles f ON f.ContentID = c.ContentID " +
                    "WHERE " +
                    "e.EntityTypeId IN (5, 6) AND " +
                    "e.EntityId = '[FP_ID]' " +

                    "UNION ALL " +

                    "SELECT 1, null, '[LABEL_MS]', null, " +
                    "null, null, null, 0, 2 " +
                    "WHERE " +
                    "EXISTS " +
                    "(" +
                    "SELECT 1 FROM tblContentByEntity " +
                    "WHERE EntityTypeId = 4 AND " +
                    "EntityId = [MS_ID]" +
                    ") " +

                    "UNION ALL " +

                    "SELECT " + TYPE_ITEM + "," +
                    "f.ContentFileId," +
                    "f.ContentFileName," +
                    "f.ContentType," +
                    "f.LocalPath," +
                    "f.ReadyToUse," +
                    "EXISTS" +
                    "(" +
                    "SELECT 1 FROM vwContentFilesViewed " +
                    "WHERE EntityTypeId IN (4, 5, 6) AND " +
                    "ContentFileID=f.ContentFileID" +
                    ") IsViewed," +
                    "e.EntityTypeId," +
                    "3 " +
                    "FROM tblContentByEntity e " +
                    "LEFT JOIN tblContent c ON c.ContentID = e.ContentID " +
                    "LEFT JOIN tblContentFiles f ON f.ContentID = c.ContentID " +
                    "WHERE " +
                    "e.EntityTypeId = 4 AND " +
                    "e.EntityId = [MS_ID] " +

                    "ORDER BY SO, ContentFileName";

    /**
     * Yields one row holding 1 if any binding exists for the facing place (types 5, 6) or the
     * standard (type 4), otherwise 0.
     */
    private static final String SQL_CONTENT_AVAILABLE =
            "SELECT " +
                    "EXISTS" +
                    "(" +
                    "SELECT 1 FROM " +
                    "tblContentByEntity " +
                    "WHERE " +
                    "(" +
                    "EntityTypeId in (5, 6)" +
                    " AND " +
                    "EntityId = '[FP_ID]'" +
                    ")" +
                    " OR " +
                    "(" +
                    "EntityTypeId = 4" +
                    " AND " +
                    "EntityId = [MS_ID]" +
                    ")" +
                    ")";

    /**
     * Placeholders are filled by plain text replacement: fp_ID lands inside quotes, while ms_ID
     * must be valid as a bare SQL value. The two header labels come from string resources.
     */
    public static CursorOrder getContentListCO(String fp_ID, String ms_ID, String ol_ID) {
        Resources resources = SalesWorksApplication.getContext().getResources();
        String sqlForList = SQL_LIST.replace("[FP_ID]", fp_ID)
                .replace("[MS_ID]", ms_ID)
                .replace("[OL_ID]", ol_ID)
                .replace("[LABEL_FS]", resources.getString(R.string.label_merchandising_facing_place))
                .replace("[LABEL_MS]", resources.getString(R.string.label_merchandising_standard));

        return new CursorOrder(new SqlCommand(sqlForList, TAG));
    }

    public static boolean isContentAvailable(String fp_ID, long ms_ID) {
        boolean isAvailable = false;
        String sqlCheckAvailable = SQL_CONTENT_AVAILABLE
                .replace("[FP_ID]", fp_ID)
                .replace("[MS_ID]", String.valueOf(ms_ID));

        // A null cursor, or one with no row, leaves the result false.
        Cursor c = DbBase.open(sqlCheckAvailable);
        if (c != null && c.moveToFirst()) {
            // Only the value 1 counts as available, matching the 1 or 0 that an EXISTS expression
            // yields.
            isAvailable = c.getInt(0) == 1;
            c.close();
        }
        return isAvailable;
    }
}
