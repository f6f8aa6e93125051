/*
 * Builds and runs SQL for content linked to a product: a category list headed by an "all" row, a
 * grouped list of content files, and a check for whether any file exists. Bracketed placeholders
 * in the SQL templates are filled by plain string replacement, and values are quoted through
 * toSqlLiteral. The file list lives in a CursorOrder whose command can later be rewritten by
 * updateContentFilesList to filter by category, after which the engine is asked to change the
 * cursor. Result rows map onto annotated model classes by column name.
 */
package com.solroren.sw.SWE.content.products;

import android.content.Context;
import android.database.Cursor;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 * Query for content details.
 */
public class DbProductContent
{
    /**
     * The first SELECT adds a synthetic row with a NULL id, the localized "all" label and
     * ReadyToUse 1, so the category list always starts with that choice ahead of the real content
     * rows.
     */
    private static final String GET_CONTENT_BY_PRODUCT = "SELECT NULL ContentID, '[LABEL_ALL]' ContentName, NULL Description, 1 ReadyToUse UNION ALL " +
            "SELECT ContentID, ContentName, Description, ReadyToUse FROM tblContent WHERE ContentID IN (SELECT ContentID FROM tblContentByEntity [WHERE])";

    /**
     * Each linked content produces one header row with ViewType 0 and one row per file with
     * ViewType 1. Ordering by ContentID, then ViewType, then Name places every header directly
     * before its files. IsViewed is true when vwContentFilesViewed has a row for the file and for
     * the outlet in tblOutletCardH with Edit=1. [WHERE] follows "Status<>9", so any text put there
     * must start with AND.
     */
    private static final String GET_CONTENT_FILES_BY_PROD =
            "SELECT ContentID, Name, ContentType, ReadyToUse, ContentFileID, LocalPath, ViewType, IsViewed FROM (" +
                    " SELECT cf.ContentID,cf.ContentFileName Name,cf.ContentType,cf.ReadyToUse,cf.ContentFileID,cf.LocalPath,cf.Status,1 ViewType,EXISTS(SELECT 1 FROM vwContentFilesViewed vf WHERE vf.EntityTypeId=0 AND vf.Ol_id=(SELECT Ol_id FROM tblOutletCardH WHERE Edit=1) AND cf.ContentFileID=vf.ContentFileID) IsViewed FROM tblContentByEntity e, tblContentFiles cf WHERE e.EntityTypeId=0 AND e.EntityId=[PRODUCT_ID] AND e.ContentID=cf.ContentID"
                    + " UNION ALL"
                    + " SELECT c.ContentID, c.ContentName, NULL, NULL, NULL, NULL, c.Status, 0, 0 FROM tblContentByEntity e, tblContent c WHERE e.EntityTypeId=0 AND e.EntityId=[PRODUCT_ID] AND e.ContentID=c.ContentID"
                    + ") WHERE Status<>9 [WHERE] ORDER BY ContentID, ViewType, Name"
            ;
    /**
     * LIMIT 1 returns at most one row, so a count above zero simply means at least one file row is
     * linked to the product.
     */
    private static final String CHECK_FILES_AVAILABILITY =
        "SELECT 1 FROM tblContentByEntity e, tblContentFiles c WHERE e.EntityTypeId=0 AND e.EntityId=[PRODUCT_ID] AND c.ContentID = e.ContentID LIMIT 1";

    public static Cursor getContentByProductD(String prodId, Context context)
    {
        // A null prodId leaves out the filter, so the list covers every content linked to any
        // entity.
        String where = prodId == null
                ? ""
                : " WHERE EntityTypeId = 0 AND EntityId = " + toSqlLiteral(prodId);
        // [WHERE] is filled before [LABEL_ALL], and the label is taken from the bld_all string
        // resource.
        String sql = GET_CONTENT_BY_PRODUCT.replace("[WHERE]", where).replace("[LABEL_ALL]", context.getResources().getString(R.string.bld_all));
        return DbBase.open(sql);
    }


    public static CursorOrder getProductContentFilesListCO(final String prodId)
    {
        // A null categoryId gives the unfiltered list covering all categories of the product.
        return new CursorOrder(new DbProductContentListCmd(prodId, null));
    }

    public static class ProductContentModel
    {
        /**
         * Each field is filled from the result column named in its annotation, and the header rows
         * leave the file-specific columns NULL.
         */
        @Column(name = "ContentID")
        public String groupId;
        @Column(name = "IsViewed")
        public boolean isViewed;
        @Column(name = "ContentType")
        public String fileMimeType;

        @Column(name = "ReadyToUse")
        public boolean isReadyToUse;

        @Column(name = "ContentFileID")
        public String fileId;

        @Column(name = "LocalPath")
        public String localPath;

        @Column(name = "ViewType")
        public int viewType;

        @Column(name = "Name")
        public String name;

        /**
         * These values match the ViewType constants written in GET_CONTENT_FILES_BY_PROD: 0 for
         * header rows and 1 for file rows.
         */
        public static final Integer VIEW_TYPE_GROUP_HEADER = 0;
        public static final Integer VIEW_TYPE_ITEM = 1;
        public static final Integer VIEW_TYPES_COUNT = 2;
    }

    private static class DbProductContentListCmd extends SqlCommand
    {
        public DbProductContentListCmd(final String prodId, final String categoryId)
        {
            // Lists the tables this command reads.
            mNotificationTags = new String[] { "tblContentFiles", "vwContentFilesViewed" };
            update(prodId, categoryId);
        }

        public void update(final String prodId, final String categoryId)
        {
            // quotes in the category id are doubled to keep the SQL literal intact
            final String wh = categoryId != null ? (" AND ContentID = '" + categoryId.replace("'", "''") + "'") : "";
            // The SQL is rebuilt from the template on every call, so filling in a new category
            // replaces the previous filter rather than adding to it.
            mSqlCmd = GET_CONTENT_FILES_BY_PROD.replace("[WHERE]", wh).replace("[PRODUCT_ID]", toSqlLiteral(prodId));
        }
    }


    public static DbCollection<ProductContentModel> getProductContentFilesList(final String prodId)
    {
        // Opens the cursor right away through the engine and wraps it so rows can be read as
        // ProductContentModel objects.
        return new DbCollection<>(ProductContentModel.class, DbEngineProvider.getDbEngine().openCursor(getProductContentFilesListCO(prodId)));
    }

    public static void updateContentFilesList(final CursorOrder co, final String prodId, final String categoryId)
    {
        // This does nothing unless the CursorOrder was built by getProductContentFilesListCO.
        // Otherwise it rewrites that command's SQL and then asks the engine to change the cursor.
        if (co.getCmdProvider() instanceof DbProductContentListCmd)
        {
            ((DbProductContentListCmd) co.getCmdProvider()).update(prodId, categoryId);
            DbEngineProvider.getDbEngine().changeCursorA(co);
        }
    }

    public static class ProductContentCategory implements SpinnerWidget.ISpinnerWidgetItem
    {
        @Column(name = "ContentID")
        public String contentId;

        @Column(name = "ContentName")
        public String contentName;

        /**
         * This field is a String even though the query returns ReadyToUse as a number, such as 1
         * for the "all" row.
         */
        @Column(name = "ReadyToUse")
        public String isReady;

        @Override
        public String getValue()
        {
            // For the synthetic first row this returns the bld_all label.
            return contentName;
        }
    }

    public static boolean checkFiles(final String prodId)
    {
        // The cursor is closed before the method returns, and the count is read first so the
        // result does not depend on the closed cursor.
        final Cursor c = DbBase.open(CHECK_FILES_AVAILABILITY.replace("[PRODUCT_ID]", toSqlLiteral(prodId)));
        final boolean res = c.getCount() > 0;
        c.close();
        return res;
    }

    private static String toSqlLiteral(final String value)
    {
        // Doubles every single quote and wraps the value in quotes, so O'Hara becomes 'O''Hara'. A
        // null value throws NullPointerException, so callers other than getContentByProductD must
        // pass a non-null id.
        return "'" + value.replace("'", "''") + "'";
    }
}
