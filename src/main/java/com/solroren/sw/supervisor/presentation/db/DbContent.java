/*
 * Builds and runs the SQL that lists one presentation's content and records which content files
 * were viewed. getListCO returns a flat list in which each content row is followed by its file
 * rows. Each file row carries an isViewed flag computed for today's local date and the current
 * outlet, and markPresentationContentAsViewed writes the rows that this flag reads. Values go into
 * the SQL by text replacement, with single quotes doubled.
 */
package com.solroren.sw.supervisor.presentation.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.presentation.ContentDao;
import com.solroren.dbProviders.mainDb.supervisor.presentation.ContentModel;

import java.util.List;

public class DbContent {

    /**
     * Selects the content ids linked to the presentation through tblContentByEntity with entity
     * type 7. Its [PRESENTATION_ID] placeholder is filled only after this text is inserted into
     * SQL_CONTENT_LIST.
     */
    private static final String SQL_SESSION =
            "SELECT c.ContentID " +
            "FROM tblContent c " +
            "WHERE c.ContentID IN (SELECT ContentId " +
                                  "FROM tblContentByEntity " +
                                  "WHERE EntityTypeId = 7 " +
                                   "AND EntityId = '[PRESENTATION_ID]') ";

    /**
     * File rows (RowType 1) are combined with content rows (RowType 0), which fill the file
     * columns with nulls and zeros. Sorting by ContentID and then RowType puts each content row
     * right before its files, and the files are ordered by name. A file is viewed only if a viewed
     * row for it has DateTo on today's local date, entity type 7, and the session outlet or -1.
     */
    private static final String SQL_CONTENT_LIST =
            "SELECT ContentID " +
                  ", RowType" +
                  ", Info" +
                  ", ContentFileName" +
                  ", c.ContentFileID ContentFileID" +
                  ", ContentFileUniqueName" +
                  ", LocalPath" +
                  ", ContentType" +
                  ", readyToUse" +
                  ", (CASE WHEN cfv.Item_id NOTNULL THEN 1 ELSE 0 END) isViewed " +
            "FROM (" +
                "(SELECT cf.ContentID" +
                      ", 1 RowType" +
                      ", cf.Comment Info" +
                      ", cf.ContentFileName" +
                      ", cf.ContentFileID" +
                      ", cf.ContentFileUniqueName" +
                      ", cf.LocalPath" +
                      ", cf.ContentType" +
                      ", cf.readyToUse " +
                " FROM tblContentFiles cf " +
                "WHERE cf.ContentID IN ([SQL_SESSION])) c " +
                "LEFT JOIN tblContentFilesViewed cfv ON cfv.ContentFileID = c.ContentFileID AND date(cfv.DateTo) = date('now','localtime') AND cfv.EntityTypeId = 7 AND (cfv.Ol_id = [SQL_OL_ID] OR cfv.Ol_id = -1)" +
            ") " +
            "UNION ALL " +
            "SELECT c.ContentID" +
                  ", 0" +
                  ", c.Description" +
                  ", c.ContentName" +
                  ", null" +
                  ", null" +
                  ", null" +
                  ", null" +
                  ", 0" +
                  ", 0 " +
            "FROM tblContent c " +
            "WHERE c.ContentID IN ([SQL_SESSION]) ORDER BY ContentID, RowType, ContentFileName ";

    /**
     * These match the RowType column: 0 for a content row, 1 for a file row.
     */
    public static final int ROW_TYPE_GROUP = 0;
    public static final int ROW_TYPE_ITEM = 1;

    public static List<ContentModel> getListCO(String presentationId, String sessionId) {
        // Without a session id, the outlet is the ItemTypeId 0 item of the current-visit detail
        // table; with one, it comes from that session's stored detail rows. Quotes in the id are
        // doubled, so O'B becomes O''B.
        String sSQLOlID = TextUtils.isEmpty(sessionId) ?
                "(SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0)" :
                "(SELECT ItemId FROM tblEventExecutionSessionD WHERE ItemTypeId = 0 AND SessionId = '" + sessionId.replace("'", "''") + "')";
        // The session subquery must be inserted before the presentation id is replaced, because
        // the [PRESENTATION_ID] placeholder only exists inside that subquery.
        String sql = DbContent.SQL_CONTENT_LIST
                .replace("[SQL_SESSION]", DbContent.SQL_SESSION)
                .replace("[PRESENTATION_ID]", presentationId.replace("'", "''"))
                .replace("[SQL_OL_ID]", sSQLOlID);
        return ContentDao.get().getContentModels(sql);
    }

    /**
     * Writes one viewed row for each current-visit detail row with ItemTypeId 0, using the session
     * BeginDate as DateTo and the presentation id as Item_Id. getListCO compares DateTo with
     * today, so a mark counts there only when the session began on the current local day. With no
     * current session rows, nothing is written.
     */
    private static final String sMARK_AS_VIEWED_CONTENT_FILE_FOR_PRESENTATION =
            "REPLACE INTO tblContentFilesViewed " +
                    "(EntityTypeId, " +
                    "DateTo, " +
                    "Ol_id, " +
                    "ContentFileID, " +
                    "Item_Id) " +
            "SELECT 7," +
                "e.BeginDate," +
                "es.ItemId," +
                "'[contentFileId]', " +
                "'[presentationId]'" +
            "FROM tblEventExecutionSessionH_E e " +
            "INNER JOIN tblEventExecutionSessionD_E es ON es.SessionId = e.SessionId " +
            "WHERE es.ItemTypeId = 0";

    public static void markPresentationContentAsViewed(String contentFileId, String presentationId) {
        MainDbProvider.execSQL(
                sMARK_AS_VIEWED_CONTENT_FILE_FOR_PRESENTATION
                        .replace("[contentFileId]", contentFileId.replace("'", "''"))
                        .replace("[presentationId]", presentationId.replace("'", "''")));
    }
}
