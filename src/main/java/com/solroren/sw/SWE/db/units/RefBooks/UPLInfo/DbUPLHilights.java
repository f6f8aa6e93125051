/*
 * Declares the column names and content URI for UPL priority highlight settings, which hold a
 * foreground and background colour per UPL and priority. It also defines DbUPLHilightsDs, a
 * read-only data source over tblUPLPriorityHilightSettings. Only match 0, the "uplhilights" path,
 * can be queried, through XSQLiteQueryBuilder with the rule keeper's projection map. Any other
 * match throws IllegalArgumentException. Insert returns null, and update and delete return 0.
 */
package com.solroren.sw.SWE.db.units.RefBooks.UPLInfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.solroren.sw.corelib.compat.core.BOOL;
import com.solroren.sw.SWE.db.DataSourceUnit;
import com.solroren.sw.SWE.db.utils.RuleKeeper;

import ra.db.XSQLiteQueryBuilder;
import ra.dbengine.ISQLDatabase;

public class DbUPLHilights implements BaseColumns {

    public static final String UPL_ID = "UPL_Id";
    public static final String PRIORITY_ID = "Priority_Id";
    public static final String FORECOLOR = "ForeColor";
    public static final String BACKCOLOR = "BackColor";

    private static final String TABLE_NAME = "tblUPLPriorityHilightSettings";
    private static final String UPLHILIGHTS = "uplhilights";

    /**
     * Builds only the scheme and authority; getUriUPLHilights appends the uplhilights path before
     * building.
     */
    protected static Uri.Builder makeUriBuilder() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("content");
        uriBuilder.authority("com.softserveinc.ssbs.swdata");
        return uriBuilder;
    }

    public static Uri getUriUPLHilights() {
        Uri.Builder uriBuilder = makeUriBuilder();
        uriBuilder.appendPath(UPLHILIGHTS);
        return uriBuilder.build();
    }

    public static class DbUPLHilightsDs extends DataSourceUnit {

        public static final String DEFAULT_SORT_ORDER = UPL_ID + " ASC";

        /**
         * UPL_HILIGHTS_CONTENT_SET indexes sTypes, while URI_MATCH_ID_UPL_HILIGHTS indexes sUris.
         * Because getType looks up sTypes by uriMatch, both must stay 0 for the types to match the
         * URIs.
         */
        private static final int UPL_HILIGHTS_CONTENT_SET       = 0;
        private static final int UPL_HILIGHTS_COUNT             = 1;

        private static final int URI_MATCH_ID_UPL_HILIGHTS      = 0;
        private static final int URI_MATCH_COUNT                = 1;

        private static final String[] sUris = new String[URI_MATCH_COUNT];
        static {
            sUris[URI_MATCH_ID_UPL_HILIGHTS] = UPLHILIGHTS;
        }

        private static final String sTypes[] = new String[UPL_HILIGHTS_COUNT];
        static {
            sTypes[UPL_HILIGHTS_CONTENT_SET] = "vnd.android.cursor.dir/com.softserveinc.ssbs.swdata.";
        }

        @Override
        protected void populateRuleKeeper(RuleKeeper ruleKeeper) {
            // _ID is registered with UPL_Id as its last argument, the same source as the UPL_ID
            // entry.
            ruleKeeper.add(_ID, null, null, null, null, UPL_ID);
            ruleKeeper.add(UPL_ID, null, null, null, null, UPL_ID);
            ruleKeeper.add(PRIORITY_ID, null, null, null, null, PRIORITY_ID);
            ruleKeeper.add(FORECOLOR, null, null, null, null, FORECOLOR);
            ruleKeeper.add(BACKCOLOR, null, null, null, null, BACKCOLOR);
        }

        @Override
        protected Uri insert(int uriMatch, Uri uri, ISQLDatabase db, ContentValues whereValues, BOOL allowCustomInsert) {
            return null;
        }

        @Override
        protected Cursor query(int uriMatch, Uri uri, ISQLDatabase db, String[] projection, String selection,
                                String[] selectionArgs, String sortOrder) {

            XSQLiteQueryBuilder queryTarget = new XSQLiteQueryBuilder();
            // The table is set before the switch, so every branch uses it.
            queryTarget.setTables(TABLE_NAME);

            switch (uriMatch) {
                case URI_MATCH_ID_UPL_HILIGHTS:
                    // A null or empty sortOrder becomes "UPL_Id ASC".
                    String orderBy = TextUtils.isEmpty(sortOrder) ?
                            DEFAULT_SORT_ORDER :
                            sortOrder;
                    queryTarget.setProjectionMap(getProjection());
                    // The two nulls mean no GROUP BY and no HAVING.
                    return queryTarget.query(db, projection, selection, selectionArgs, null, null, orderBy);

                default:
                    // An unmatched uriMatch fails loudly here, with the URI in the message.
                    throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: " + uri);
            }
        }


        @Override
        protected int delete(int uriMatch, Uri uri, ISQLDatabase db, String where, String[] whereArgs) {
            // Always reports 0 rows deleted.
            return 0;
        }

        @Override
        protected int update(int uriMatch, Uri uri, ISQLDatabase db, ContentValues values, String where,
                              String[] whereArgs) {
            // Always reports 0 rows updated.
            return 0;
        }

        @Override
        protected String getType(int uriMatch) {
            // Any uriMatch other than 0 throws ArrayIndexOutOfBoundsException.
            return sTypes[uriMatch];
        }

        @Override
        protected String[] getUris() {
            // Returns the array itself rather than a copy.
            return sUris;
        }
    }
}
