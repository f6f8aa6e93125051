/*
 * Keeps the start and end photos of an outlet card in SQLite and builds the list the screen shows.
 * tblOutletCardStartEndImages holds the images. tmpOutletCardStartEndImages tracks one session by
 * Flag: set() adds rows with Flag 1, deletes add or turn rows to Flag -1, and rows with Flag 0 are
 * protected from removal. cancel() undoes the session and then empties the tmp table.
 */
package com.solroren.sw.SWE.visit.photo.db;

import android.database.Cursor;

import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;

import java.io.Serializable;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbVisitPhoto {
    private static final String SQL_GET = "SELECT Image FROM tblOutletCardStartEndImagesD WHERE ImageID = '[PHOTO_ID]' ";
    /**
     * The four steps run in order for one card. First, untyped Flag 0 images get a -1 marker.
     * Next, untyped Flag 1 images leave the main table, and tmp rows whose image is gone are
     * dropped. The last statement removes every remaining untyped image only when [NOT_VISIT]
     * becomes 1, and does nothing when it becomes 0.
     */
    private static final String SQL_DELETE_WITHOUT_TYPE[] = {
            "INSERT INTO tmpOutletCardStartEndImages " +
                "(ImageId, OlCardId, Flag) " +
                "SELECT t.ImageId, t.OLCardId, -1 " +
                "FROM tmpOutletCardStartEndImages t " +
                "LEFT JOIN tblOutletCardStartEndImages i ON i.ImageId = t.ImageID AND i.OLCardID = t.OLCardID " +
                "WHERE i.OLCardID = [OLCARD_ID] AND t.Flag = 0 " +
                "AND i.PhotoTypeId IS NULL ",
            "DELETE FROM tblOutletCardStartEndImages " +
                "WHERE ImageId IN ( " +
                    "SELECT t.ImageID " +
                    "FROM tmpOutletCardStartEndImages t " +
                    "LEFT JOIN tblOutletCardStartEndImages i ON i.ImageId = t.ImageID AND i.OLCardID = t.OLCardID " +
                    "WHERE i.OLCardID = [OLCARD_ID] AND t.Flag = 1 " +
                    "AND i.PhotoTypeId IS NULL " +
                ")",
            "DELETE FROM tmpOutletCardStartEndImages " +
                "WHERE OLCardId = [OLCARD_ID] " +
                "AND ImageID NOT IN (SELECT ImageID FROM tblOutletCardStartEndImages WHERE OLCardId = [OLCARD_ID])",
            "DELETE FROM tblOutletCardStartEndImages WHERE OLCardID = [OLCARD_ID] AND PhotoTypeId IS NULL AND [NOT_VISIT] "};
    /**
     * Reads a single group of photos: [IS_START] picks start (1) or end (0), and each row gets
     * ItemType 0.
     */
    private static final String SQL_MAIN_SELECT = "SELECT 0, d.ImageID, d.ImageName, d.IsStartImage, d.Comment, d.PhotoTypeId, t.PhotoTypeName FROM tblOutletCardStartEndImagesD d LEFT JOIN tblPhotosTypes t ON t.PhotoTypeId = d.PhotoTypeId WHERE d.IsStartImage = [IS_START] AND OLCardID = [OL_CARD_ID] [FROM_VISIT] [TYPE_I]";
    /**
     * Lays out a start header (ItemType 1), then the start photos, then an end header (ItemType
     * 2), then the end photos. EXISTS adds a header only when its group has at least one row under
     * the same card, visit and type conditions.
     */
    private static final String SQL_LIST =
            "SELECT 1 ItemType, null ImageID, null ImageName, 1 IsStartImage, null Comment, null PhotoTypeId, null PhotoTypeName " +
                "WHERE EXISTS (SELECT * FROM tblOutletCardStartEndImagesD WHERE IsStartImage = 1 AND OLCardID = [OL_CARD_ID] [FROM_VISIT] [TYPE_H]) " +
            "UNION ALL [MAIN_SELECT_START] UNION ALL " +
            "SELECT 2, null, null, 0, null, null, null " +
                "WHERE EXISTS (SELECT * FROM tblOutletCardStartEndImagesD WHERE IsStartImage = 0 AND OLCardID = [OL_CARD_ID] [FROM_VISIT] [TYPE_H]) " +
            "UNION ALL [MAIN_SELECT_END] ";
    /**
     * Step 0 removes the image unless it has a Flag 0 row. Step 1 then drops its tmp rows if the
     * image is gone. A Flag 1 row still present becomes -1, and a Flag 0 image gains a -1 marker,
     * which hides it from the visit filter but keeps it stored.
     */
    private static final String SQL_DELETE[] = {
            "DELETE FROM tblOutletCardStartEndImages WHERE ImageID = '[PHOTO_ID]' " +
                    "AND ImageID NOT IN (SELECT ImageID FROM tmpOutletCardStartEndImages WHERE ImageID='[PHOTO_ID]' AND Flag = 0) ",
            "DELETE FROM tmpOutletCardStartEndImages WHERE ImageID = '[PHOTO_ID]' " +
                    "AND ImageID NOT IN (SELECT ImageID FROM tblOutletCardStartEndImages WHERE ImageID='[PHOTO_ID]') ",
            "UPDATE tmpOutletCardStartEndImages SET Flag = -1 WHERE ImageId = '[PHOTO_ID]' AND Flag = 1 ",
            "INSERT INTO tmpOutletCardStartEndImages (ImageId, OLCardId, Flag) SELECT ImageID, OLCardID, -1 FROM tmpOutletCardStartEndImages WHERE ImageId = '[PHOTO_ID]' AND Flag = 0 "
    };
    /**
     * Keeps images recorded in the tmp table with Flag 1 or 0 and drops any that also carry a -1
     * marker.
     */
    private static final String SQL_WHERE_FROM_VISIT =
            " AND ImageID IN (SELECT ImageId FROM tmpOutletCardStartEndImages WHERE Flag IN(1,  0)) " +
                    " AND ImageID NOT IN (SELECT ImageId FROM tmpOutletCardStartEndImages WHERE Flag = -1) ";
    /**
     * Removes this card's images that were added or marked in the session (Flag 1 or -1), except
     * those with a Flag 0 row. The second statement then clears the whole tmp table, including
     * rows for other cards.
     */
    private static final String[] SQL_CANCEL = {
            "DELETE FROM tblOutletCardStartEndImages WHERE OLCardID = [OLCARD_ID] " +
                                "AND ImageID IN (SELECT ImageId FROM tmpOutletCardStartEndImages WHERE Flag IN(-1, 1)) " +
                                "AND ImageID NOT IN (SELECT ImageId FROM tmpOutletCardStartEndImages WHERE Flag = 0) ",
            "DELETE FROM tmpOutletCardStartEndImages"
    };
    /**
     * Yields one row when the card has at least one photo without a type, limited to the session's
     * photos when [FROM_VISIT] is filled.
     */
    private static final String SQL_CHECK_PHOTO_TYPE = "SELECT 1 FROM tblOutletCardStartEndImagesD d " +
            "LEFT JOIN tblPhotosTypes t ON t.PhotoTypeId = d.PhotoTypeId " +
            "WHERE d.OLCardId = [OL_CARD_ID] AND d.PhotoTypeId IS NULL " +
            "AND d.PhotoTypeId IS NULL [FROM_VISIT] " +
            "LIMIT 1 ";

    /**
     * Holds the card id and visit mode so the list SQL can be rebuilt whenever the type filter
     * changes.
     */
    public static class VisitPhotoCmd extends SqlCommand {

        final long mOLcardId;
        final boolean mFromVisit;

        public VisitPhotoCmd(long olCardId, boolean fromVisit){
            mOLcardId = olCardId;
            mFromVisit = fromVisit;
            // Must come after both fields are set, because building the SQL reads them.
            enablePhotoTypeFiler(false);
        }

        public void enablePhotoTypeFiler(boolean enabled){
            // The two main selects are put in first so that their own [OL_CARD_ID], [FROM_VISIT]
            // and [TYPE_I] placeholders are filled by the later replaces. With enabled true, only
            // untyped photos show, and a header shows only for a group that has one.
            mSqlCmd = SQL_LIST
                    .replace("[MAIN_SELECT_START]", SQL_MAIN_SELECT.replace("[IS_START]", "1"))
                    .replace("[MAIN_SELECT_END]", SQL_MAIN_SELECT.replace("[IS_START]", "0"))
                    .replace("[OL_CARD_ID]", String.valueOf(mOLcardId))
                    .replace("[FROM_VISIT]", mFromVisit ? SQL_WHERE_FROM_VISIT : "")
                    .replace("[TYPE_H]", enabled ? " AND PhotoTypeId IS NULL " : "")
                    .replace("[TYPE_I]", enabled ? " AND d.PhotoTypeId IS NULL " : "");
        }
    }

    /**
     * One row of the list cursor; header rows leave every column except ItemType and IsStartImage
     * null.
     */
    public static class VisitPhotoModel implements Serializable {

        /**
         * 1 for the start header, 2 for the end header, 0 for a photo.
         */
        @Column(name = "ItemType")
        public int itemType;
        @Column(name = "ImageID")
        public String imageId;
        @Column(name = "ImageName")
        public String imageName;
        @Column(name = "IsStartImage")
        public boolean isStartImage;
        @Column(name = "Comment")
        public String comment;
        @Column(name = "PhotoTypeId")
        public int photoTypeId;
        @Column(name = "PhotoTypeName")
        public String photoTypeName;

    }

    /**
     * @param olCardId <code>long</code> id of current outlet
     * @param fromVisit <code>boolean</code>
     * @return list of start and end photos, each group preceded by a header row
     */
    public static CursorOrder createPhotoList(long olCardId, boolean fromVisit){
        return new CursorOrder(new VisitPhotoCmd(olCardId, fromVisit));
    }

    /**
     * The cursor must come from createPhotoList, or the cast to VisitPhotoCmd fails; the new SQL
     * takes effect through the requery.
     */
    public static void updateList(CursorOrder photos, boolean photoTypeFilterEnabled) {
        ((VisitPhotoCmd) photos.getCmdProvider()).enablePhotoTypeFiler(photoTypeFilterEnabled);
        DbBase.requery(photos);
    }

    /**
     * @param olCardId <code>long</code> id of outlet
     * @param isStartImage <code>boolean</code> whether the image was taken at the start
     * @param name <code>String</code> name of new image
     * @param image <code>byte[]</code> new image
     * @return <code>String</code> id of added image
     */
    public static String set(long olCardId, boolean isStartImage, String name, byte[] image) {
        // The new GUID serves as the image id in both tables and is returned to the caller.
        String uniqueID = Commons.makeNewGuidForDB();
        DbBase.beginTransaction();
        try {
            // The placeholders sit only in the second literal, which the chained replace calls act
            // on before the concatenation.
            String sql = "INSERT INTO tblOutletCardStartEndImages (ImageId, OLCardId, ImageName, IsStartImage, Image, Edit, SyncStatus) "
                    + "VALUES('[PHOTO_ID]', [OLCARD_ID], ?, [IS_START], ?, 0, 0) "
                    .replace("[PHOTO_ID]", uniqueID)
                    .replace("[OLCARD_ID]", String.valueOf(olCardId))
                    .replace("[IS_START]", isStartImage ? "1" : "0");
            // Binds name and image to the two '?' markers in that order, so the blob is not
            // embedded in SQL text.
            DbBase.executeBind(sql, new Object[]{name, image});

            // Store to tmp table
            sql = "INSERT INTO tmpOutletCardStartEndImages (ImageID, OLCardId, Flag) " +
                    "VALUES ('[PHOTO_ID]', [OLCARD_ID], 1)"
                    .replace("[PHOTO_ID]", uniqueID)
                    .replace("[OLCARD_ID]", String.valueOf(olCardId));
            DbBase.execute(sql);

            DbBase.setTransactionSuccessful();
        } finally {
            // Runs even if an insert throws; the transaction is marked successful only after both
            // inserts.
            DbBase.endTransaction();
        }

        return uniqueID;
    }

    /**
     * @param id <code>String</code> id of image to be retrieved
     * @return image, as <code>byte[]</code>
     */
    public static byte[] get(String id) {
        String sql = SQL_GET.replace("[PHOTO_ID]", id);
        byte[] result = null;
        Cursor c = DbBase.open(sql);
        // Returns null when no image has that id.
        if (c.moveToFirst()){
            result = c.getBlob(0);
        }
        c.close();
        return result;
    }

    /**
     * Delete photo if it wasn't saved from visit
     * @param id <code>String</code> id of image to be deleted
     */
    public static void delete(String id) {
        // Each statement gets the same id; the block runs them in the order given in SQL_DELETE.
        String[] sql = new String[SQL_DELETE.length];
        for (int i = 0, length = SQL_DELETE.length; i < length; i++) {
            sql[i] = SQL_DELETE[i].replace("[PHOTO_ID]", id);
        }
        DbBase.executeBlock(sql);
    }

    /**
     * Delete photos that have no type
     * @param olCardId <code>long</code> id of outlet
     */
    public static void deleteWithoutType(long olCardId, boolean fromVisit) {
        String[] sql = new String[SQL_DELETE_WITHOUT_TYPE.length];
        for (int i = 0, length = SQL_DELETE_WITHOUT_TYPE.length; i < length; i++) {
            // When fromVisit is true, [NOT_VISIT] becomes 0, so the final unconditional delete
            // matches nothing.
            sql[i] = SQL_DELETE_WITHOUT_TYPE[i]
                    .replace("[OLCARD_ID]", String.valueOf(olCardId))
                    .replace("[NOT_VISIT]", fromVisit ? "0" : "1");
        }

        DbBase.executeBlock(sql);
    }

    /**
     * Delete photos if it were taken during visit and not saved
     * @param olCardId <code>long</code> id of outlet
     */
    public static void cancel(long olCardId) {
        // Only the first statement carries a card id; the second stays as written.
        String[] sql = {SQL_CANCEL[0].replace("[OLCARD_ID]", String.valueOf(olCardId)), SQL_CANCEL[1]};
        DbBase.executeBlock(sql);
    }

    /**
     * True when the check query returns a row, meaning at least one photo of the card, within the
     * session if fromVisit, has no type.
     */
    public static boolean isTypeNotSet(long olCardId, boolean fromVisit) {
        boolean result = false;
        String sql = SQL_CHECK_PHOTO_TYPE.replace("[OL_CARD_ID]", String.valueOf(olCardId))
                .replace("[FROM_VISIT]", fromVisit ? SQL_WHERE_FROM_VISIT : "");
        Cursor c = DbBase.open(sql);
        if (c.moveToFirst()){
            result = true;
        }
        c.close();
        return result;
    }

    public static boolean isTypeAvailable() {
        Cursor c = DbBase.open("SELECT 1 FROM tblPhotosTypes");
        // True when tblPhotosTypes holds at least one type.
        boolean result = c.getCount() != 0 ;
        c.close();
        return result;
    }
}
