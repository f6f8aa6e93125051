/*
 * Looks up one outlet subtype row by id through the application's ContentResolver. getSubTypeName
 * builds a content URI ol_sub_type/<id>, and the nested OutletSubTypesDS matches that
 * single-segment pattern, runs a parameterised select on tblOutletSubTypes and declares the
 * columns it exposes.
 */
package com.solroren.sw.SWE.db.units.Outlets;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.DataSourceReadOnlyUnit;
import com.solroren.sw.SWE.db.utils.RuleKeeper;

import ra.dbengine.ISQLDatabase;

public class DbOutletSubTypes implements BaseColumns {
    private static final String OL_SUB_TYPE = "ol_sub_type";

    public static final String OL_SUB_TYPE_NAME_t = "OLSubTypeName";
    public static final String OL_SUB_TYPE_ID_i = "OLSubType_Id";
    public static final String OL_TYPE_i = "OLType_Id";
    public static final String STATUS_ti = "Status";

    /**
     * Returns outlet subtype name by its id
     * @param subTypeId outlet subtype id
     * @return outlet subtype name
     */
    public static String getSubTypeName(int subTypeId) {
        // Returned unchanged when the cursor is null or has no row, so an unknown id gives an
        // empty string, never null.
        String subTypeName = "";
        final ContentResolver cr = SalesWorksApplication.getContext().getContentResolver();
        final Cursor retCur = cr.query(getSubType(subTypeId), null, null, null, null);
        if(retCur != null){
            if(retCur.moveToFirst()){
                // Looks the column up by name, so the column order of SELECT * does not matter.
                subTypeName = retCur.getString(retCur.getColumnIndex(OL_SUB_TYPE_NAME_t));
            }
            retCur.close();
        }
        return subTypeName;
    }

    protected static Uri.Builder makeUriBuilder() {
        final Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("content");
        uriBuilder.authority("com.softserveinc.ssbs.swdata");
        uriBuilder.appendPath(OL_SUB_TYPE);
        return uriBuilder;
    }

    protected static Uri getSubType(int subTypeItemId) {
        final Uri.Builder uriBuilder = makeUriBuilder();
        // The int is formatted as a long only to make text; the id becomes path segment 1, which
        // OutletSubTypesDS.query reads back.
        uriBuilder.appendPath(Long.toString(subTypeItemId));
        return uriBuilder.build();
    }

    /**
     * DataSource for Outlet Sub Types
     */
    public static class OutletSubTypesDS extends DataSourceReadOnlyUnit {

        private final static int URI_MATCH_SUB_TYPE_ITEM = 0;
        private final static int URI_MATCH_COUNT = 1;

        private final static int CONTENT_TYPE_SUB_TYPE_ITEM = 0;
        private final static int CONTENT_TYPES_COUNT = 1;

        private static final String sSubTypeItemQuery = "SELECT * FROM tblOutletSubTypes WHERE OLSubType_Id=?";

        private static final String[] sUris = new String[URI_MATCH_COUNT];

        private static final String[] sTypes = new String[CONTENT_TYPES_COUNT];

        static {
            // '*' accepts any single segment after ol_sub_type; the one content type is an item
            // type because the query returns at most the row for one id.
            sUris[URI_MATCH_SUB_TYPE_ITEM] = OL_SUB_TYPE + "/*";
            sTypes[CONTENT_TYPE_SUB_TYPE_ITEM] = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.softserveinc.ssbs.swdata.";
        }

        @Override
        protected void registerNotificationUris() {

        }

        @Override
        protected Cursor query(int uriMatchId, Uri uri, ISQLDatabase db,
                String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            switch (uriMatchId) {
                case URI_MATCH_SUB_TYPE_ITEM: {
                    // Segment 1 is the id appended by getSubType.
                    final String subTypeId = uri.getPathSegments().get(1);
                    // The id is bound as the ? argument rather than spliced into the SQL text.
                    return db.rawQuery(sSubTypeItemQuery, new String[] { subTypeId });
                }
                default: {
                    throw new IllegalArgumentException(
                            "Unknown URI or Data Set doesn't allow query: " + uri);
                }
            }

        }

        @Override
        public String getType(int uriMatchId) {
            // Indexed by match id, and 0 is the only id defined.
            return sTypes[uriMatchId];
        }

        @Override
        public String[] getUris() {
            return sUris;
        }

        @Override
        protected void populateRuleKeeper(RuleKeeper ruleKeeper) {
            // _ID is added with OLSubType_Id as its last argument, as is the OLSubType_Id entry,
            // so the BaseColumns id name is tied to the subtype id column; each other column is
            // paired with itself.
            ruleKeeper.add(_ID, null, null, null, null, OL_SUB_TYPE_ID_i);
            ruleKeeper.add(OL_SUB_TYPE_ID_i, null, null, null, null, OL_SUB_TYPE_ID_i);
            ruleKeeper.add(OL_SUB_TYPE_NAME_t, null, null, null, null, OL_SUB_TYPE_NAME_t);
            ruleKeeper.add(OL_TYPE_i, null, null, null, null, OL_TYPE_i);
            ruleKeeper.add(STATUS_ti, null, null, null, null, STATUS_ti);
        }

    }

}
