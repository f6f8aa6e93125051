/*
 * Exposes a sync-log table through content URIs served by a DataSourceUnit. The outer class builds
 * URIs under the "dbsynclog" path. The nested DbSyncLogDS lists the URI patterns and MIME types,
 * keeping both in arrays whose positions are the match ids that query, insert and delete switch
 * on. Reads return every row, or only the Fatal or Error rows, oldest first unless the caller
 * sorts otherwise. Writes either add one message row or empty the whole table, and update changes
 * nothing.
 */
package com.solroren.sw.SWE.db.units.Settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.solroren.sw.corelib.compat.core.BOOL;
import com.solroren.sw.SWE.db.DataSourceUnit;
import com.solroren.sw.SWE.db.utils.RuleKeeper;
import com.solroren.sw.SWE.db.utils.RuleKeeper.Rule;

import ra.db.XSQLiteQueryBuilder;
import ra.dbengine.ISQLDatabase;

public class DbSyncLog implements BaseColumns{

    /**
     * Public column names that callers project and filter on; FIELD_TIME also sets the default
     * sort.
     */
    public static final String FIELD_MESSAGE = "message";
    public static final String FIELD_LEVEL = "level";
    public static final String FIELD_TIME = "time";

    /**
     * First path segment shared by the URIs built here and by every pattern in sUris.
     */
    private static final String DBSYNCLOG = "dbsynclog";

    private static final String GET_SYNC_LOG = "get_sync_log";
    private static final String WRITE_MESSAGE ="write_message";
    private static final String CLEAN_LOG ="clean_log";
    private static final String FATAL_MSG = "fatal";
    private static final String ERROR_MSG = "error";



    protected static Uri.Builder makeUriBuilder() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(ContentResolver.SCHEME_CONTENT);
        uriBuilder.authority("com.softserveinc.ssbs.swdata");
        uriBuilder.appendPath(DBSYNCLOG);
        return uriBuilder;
    }

    public static Uri getUriCleanLog() {
        Uri.Builder uriBuilder = makeUriBuilder();
        uriBuilder.appendPath(CLEAN_LOG);
        return uriBuilder.build();
    }
    public static class DbSyncLogDS extends DataSourceUnit{

        public static final String DEFAULT_SORT_ORDER = FIELD_TIME +" ASC";
        private static final String DB_TABLE_NAME = "synclog";
        /**
         * Content-type slots carry the same numbers as the URI_ constants below, so getType can
         * index sTypes directly with a match id.
         */
        private static final int DB_SYNC_LOG_CONTENT_TYPE_DIR = 0;
        private static final int DB_WRITE_MESSAGE_CONTENT_TYPE_ITEM = 1;
        private static final int DB_CLEAN_LOG_CONTENT_TYPE_ITEM = 2;
        private static final int DB_FATAL_MSG = 3;
        private static final int DB_ERROR_MSG = 4;

        private static final int CONTENT_TYPE_COUNT = 5;

        /**
         * Each URI_ constant is both a slot in sUris and the match id that the switch statements
         * test; all five slots are filled below.
         */
        private static final int URI_MATCH_COUNT = 5;
        private static final int URI_GET_SYNC_LOG = 0;
        private static final int URI_WRITE_MESSAGE = 1;
        private static final int URI_CLEAN_LOG = 2;
        private static final int URI_FATAL_MSG = 3;
        private static final int URI_ERROR_MSG = 4;



        /**
         * Patterns are relative to the authority. For example, slot URI_FATAL_MSG (3) holds
         * "dbsynclog/fatal".
         */
        private static final String[] sUris = new String[URI_MATCH_COUNT];
        static {
            sUris[URI_GET_SYNC_LOG] = DBSYNCLOG + "/" + GET_SYNC_LOG;
            sUris[URI_WRITE_MESSAGE] = DBSYNCLOG +"/" + WRITE_MESSAGE;
            sUris[URI_CLEAN_LOG] = DBSYNCLOG +"/" +CLEAN_LOG;
            sUris[URI_FATAL_MSG] = DBSYNCLOG + "/" + FATAL_MSG;
            sUris[URI_ERROR_MSG] = DBSYNCLOG + "/" + ERROR_MSG;


        }

        private static final String[] sTypes = new String[CONTENT_TYPE_COUNT];
        static {
            // The three read sets get directory types and the write and clean URIs get item types,
            // all under the same prefix.
            sTypes[DB_SYNC_LOG_CONTENT_TYPE_DIR] = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.softserveinc.ssbs.swdata.";
            sTypes[DB_WRITE_MESSAGE_CONTENT_TYPE_ITEM] = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.softserveinc.ssbs.swdata.";
            sTypes[DB_CLEAN_LOG_CONTENT_TYPE_ITEM] = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.softserveinc.ssbs.swdata.";
            sTypes[DB_FATAL_MSG] = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.softserveinc.ssbs.swdata.";
            sTypes[DB_ERROR_MSG] = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.softserveinc.ssbs.swdata.";
        }

        @Override
        protected String getType(int uriMatchId) {
            // There is no range check, so an id outside 0..4 throws
            // ArrayIndexOutOfBoundsException.
            return sTypes[uriMatchId];
        }

        @Override
        protected String[] getUris() {
            return sUris;
        }

        /**
         * Registers every public column plus _ID, each mapped to a column of the same name with no
         * action rules.
         */
        @Override
        protected void populateRuleKeeper(RuleKeeper ruleKeeper) {
            // The table has no id column of its own, so _ID is the row id.
            ruleKeeper.add(_ID, null, null, Rule.NO_ACTION, Rule.NO_ACTION, "rowid");
            ruleKeeper.add(FIELD_TIME, null, null, Rule.NO_ACTION, Rule.NO_ACTION, FIELD_TIME);
            ruleKeeper.add(FIELD_LEVEL, null, null, Rule.NO_ACTION, Rule.NO_ACTION, FIELD_LEVEL);
            ruleKeeper.add(FIELD_MESSAGE, null, null, Rule.NO_ACTION, Rule.NO_ACTION, FIELD_MESSAGE);
        }

        /**
         * Query is allowed only for the get, fatal and error URIs. All three read the synclog
         * table through the same projection map.
         */
        @Override
        protected Cursor query(int uriMatchId, Uri uri, ISQLDatabase settingsDb,
                               String[] projection, String selection, String[] selectionArgs,
                               String sortOrder) {
            XSQLiteQueryBuilder qb = new XSQLiteQueryBuilder();

            switch (uriMatchId) {
                case URI_GET_SYNC_LOG:
                    break;
                case URI_FATAL_MSG:
                    // Only rows whose level column equals the literal 'Fatal' are returned; this
                    // condition is added to the builder ahead of the caller's selection.
                    qb.appendWhere("level='Fatal'");
                    break;
                case URI_ERROR_MSG:
                    qb.appendWhere("level='Error'");
                    break;
                // The write_message and clean_log URIs land here, so they cannot be queried.
                default:
                    throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: " + uri);
            }
            // A null or empty sortOrder falls back to "time ASC", which returns the oldest entries
            // first.
            String finalSortOrder = TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder;
            qb.setTables(DB_TABLE_NAME);
            qb.setProjectionMap(getProjection());
            Cursor synclogCursor = qb.query(settingsDb, projection, selection, selectionArgs, null, null, finalSortOrder);
            return synclogCursor;

        }

        /**
         * Inserts are accepted only through write_message; the caller's values are written to
         * synclog unchanged.
         */
        @Override
        protected Uri insert(int uriMatchId, Uri uri, ISQLDatabase settingsDb,
                ContentValues values, BOOL success) {
            Uri result = null;
            switch (uriMatchId) {
                case URI_WRITE_MESSAGE:
                    long rezID = settingsDb.insert(DB_TABLE_NAME, null, values);
                    // The success flag is set only for a positive row id. Otherwise the method
                    // returns null and leaves the flag as it was.
                    if (rezID > 0) {
                        // The result is the request URI itself, not a URI for the new row.
                        result = uri;
                        success.set(true);
                    }
                    break;

                default:
                    throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow inserts: " + uri);
            }
            return result;
        }

        /**
         * Only clean_log may delete, and the caller's selection and selectionArgs are ignored.
         */
        @Override
        protected int delete(int uriMatchId, Uri uri, ISQLDatabase settingsDb, String selection,
                String[] selectionArgs) {
            int result = 0;
            switch (uriMatchId) {
                case URI_CLEAN_LOG:
                    // The where clause "1" matches every row, so the whole log is cleared and the
                    // number of deleted rows is returned.
                    result = settingsDb.delete(DB_TABLE_NAME, "1", null);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow deletions: " + uri);
            }
            return result;
        }

        /**
         * Returns 0 for every URI without touching the table, unlike the other write paths, which
         * throw on URIs they do not handle.
         */
        @Override
        protected int update(int uriMatchId, Uri uri, ISQLDatabase settingsDb,
                             ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

    }
}
