/*
 * Loads a point-of-sale image stored as a blob in tblPOSImages and turns it into a Drawable.
 * getPosImage builds the URI equipment/images/pos_image/{posId} and queries it through the
 * application's ContentResolver. It then decodes the POS_Image bytes of the first row with
 * BitmapFactory. The nested PosImagesDS unit serves that item URI and a broader equipment/images/#
 * set URI from the same table, and it filters by POS_ID only for the item form.
 */
package com.solroren.sw.SWE.db.units.POS;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.DataSourceReadOnlyUnit;
import com.solroren.sw.SWE.db.utils.RuleKeeper;

import ra.db.XSQLiteQueryBuilder;
import ra.dbengine.ISQLDatabase;

public class DbPosImages implements BaseColumns
{
    public static final String POS_ID = "POS_ID";
    public static final String POS_Image = "POS_Image";

    private static final String IMAGES = "images";
    private static final String EQUIPMENT = "equipment";
    private static final String POS_IMAGE = "pos_image";

    private final static String TABLE_NAME = "tblPOSImages";

    protected static Uri.Builder makeUriBuilder()
    {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("content");
        uriBuilder.authority("com.softserveinc.ssbs.swdata");
        uriBuilder.appendPath(EQUIPMENT);
        uriBuilder.appendPath(IMAGES);
        return uriBuilder;
    }

    protected static Uri getUriPosImage(int posId)
    {
        Uri.Builder uriBuilder = makeUriBuilder();
        uriBuilder.appendPath(POS_IMAGE);
        uriBuilder.appendPath(Integer.toString(posId));
        return uriBuilder.build();
    }

    /**
     * Returns null when the cursor is null or has no rows; if several rows match, only the first
     * is decoded.
     */
    public static Drawable getPosImage(Resources res, int posId)
    {
        Drawable posImage = null;
        Uri posImageUri = getUriPosImage(posId);
        ContentResolver resolver = SalesWorksApplication.getContext().getContentResolver();

        Cursor cursor = resolver.query(posImageUri, new String[] { POS_Image }, null, null, null);
        if (cursor != null)
         {
            if (cursor.moveToFirst())
            {
                // The column is looked up by name, so POS_Image must stay in the projection passed
                // to the query above.
                byte[] imageBytes = cursor.getBlob(cursor.getColumnIndex(POS_Image));
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                posImage = new BitmapDrawable(res, bitmap);
            }
            cursor.close();
        }
        return posImage;
    }

    public static class PosImagesDS extends DataSourceReadOnlyUnit
    {
        /**
         * Applied when the caller passes a null or empty sort order, so rows come back by
         * ascending rowid.
         */
        public static final String DEFAULT_SORT_ORDER = "rowid ASC";

        private static final int URI_MATCH_POS_IMAGE_ITEM = 0;
        private static final int URI_MATCH_POS_IMAGE_SET = URI_MATCH_POS_IMAGE_ITEM + 1;
        private static final int URI_MATCH_COUNT = URI_MATCH_POS_IMAGE_SET + 1;

        private final static String[] sUris = new String[URI_MATCH_COUNT];
        private static final String[] sTypes;

        /**
         * Content type indexes are numbered like the match ids (item 0, set 1), so getType can
         * index sTypes with the match id directly.
         */
        private final static int POS_IMAGE_CONTENT_TYPE_ITEM = 0;
        private static final int POS_IMAGE_CONTENT_TYPE_DIR = POS_IMAGE_CONTENT_TYPE_ITEM + 1;
        private static final int CONTENT_TYPES_COUNT = POS_IMAGE_CONTENT_TYPE_DIR + 1;

        static
        {
            sUris[URI_MATCH_POS_IMAGE_ITEM] = EQUIPMENT + "/" + IMAGES + "/" + POS_IMAGE + "/#";
            sUris[URI_MATCH_POS_IMAGE_SET] = EQUIPMENT + "/" + IMAGES + "/#";

            sTypes = new String[CONTENT_TYPES_COUNT];
            sTypes[POS_IMAGE_CONTENT_TYPE_ITEM] = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.softserveinc.ssbs.swdata.";
            sTypes[POS_IMAGE_CONTENT_TYPE_DIR] = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.softserveinc.ssbs.swdata.";
        }

        @Override
        protected Cursor query(int uriMatchId, Uri uri, ISQLDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            XSQLiteQueryBuilder qb = new XSQLiteQueryBuilder();


            switch (uriMatchId)
            {
                // There is no break here: the item case adds the POS_ID filter and then falls
                // through into the set case, which sets the table, projection map and sort. The
                // set URI adds no filter from its path, so its query returns every row that the
                // caller's selection allows.
                case URI_MATCH_POS_IMAGE_ITEM:
                {
                    // Segment 3 is the POS id matched by '#', and it is concatenated into the
                    // WHERE clause.
                    qb.appendWhere(DbPosImages.POS_ID + "=" + uri.getPathSegments().get(3));
                }
                case URI_MATCH_POS_IMAGE_SET:
                {
                    // If no sort order is specified use the default
                    String s = TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder;
                    // Run the query
                    qb.setProjectionMap(getProjection());
                    qb.setTables(TABLE_NAME);
                    return qb.query(db,  projection, selection, selectionArgs,
                            null, null, s);
                }
                default:
                    throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: " + uri);
            }
        }

        @Override
        protected void populateRuleKeeper(RuleKeeper ruleKeeper)
        {
            // _ID, POS_ID and POS_Image are each registered with Rule.REMOVE and Rule.NO_ACTION.
            // The image column passes empty strings where the two id columns pass null.
            ruleKeeper.add(_ID, null, null, RuleKeeper.Rule.REMOVE, RuleKeeper.Rule.NO_ACTION, POS_ID);
            ruleKeeper.add(POS_ID, null, null, RuleKeeper.Rule.REMOVE, RuleKeeper.Rule.NO_ACTION, POS_ID);
            ruleKeeper.add(POS_Image, "", "", RuleKeeper.Rule.REMOVE, RuleKeeper.Rule.NO_ACTION, POS_Image);
        }

        @Override
        public String getType(int uriMatchId)
        {
            // Valid ids are 0 and 1; any other id throws ArrayIndexOutOfBoundsException.
            return sTypes[uriMatchId];
        }

        @Override
        public String[] getUris()
        {
            return sUris;
        }
    }
}
