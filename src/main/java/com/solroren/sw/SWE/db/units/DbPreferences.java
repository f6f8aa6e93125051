package com.solroren.sw.SWE.db.units;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.solroren.sw.corelib.compat.core.BOOL;
import com.solroren.sw.SWE.db.DataSourceUnit;
import com.solroren.sw.SWE.db.UriNotificationHelper;
import com.solroren.sw.SWE.db.utils.RuleKeeper;
import com.solroren.sw.SWE.db.utils.RuleKeeper.Rule;

import ra.db.XSQLiteQueryBuilder;
import ra.dbengine.ISQLDatabase;

/**
 * Preferences layer contains Preferences Data Set definitions
 */

public class DbPreferences implements BaseColumns
{
    /**
     * URI path segment
     */
    public static final String PREFERENCES = "preferences";

    /**
     * attribute columns expected to be exposed
     */
    public static final String PREF_ID = "Pref_Id";
    public static final String PREFVALUE = "PrefValue";
    public static final String PREFDESCRIPTION = "PrefDescription";

    private static final String TABLE_NAME = "tblPreferences";

    /**
     * Method makes uri builder for preferences
     *
     * @return the uri builder
     */
    protected static Uri.Builder makeUriBuilder()
    {
        final Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(ContentResolver.SCHEME_CONTENT);
        uriBuilder.authority("com.softserveinc.ssbs.swdata");
        uriBuilder.appendPath(PREFERENCES);

        return uriBuilder;
    }

    /**
     * Creates an URI to access {@link DbPreferences.PreferencesDS#PREFERENCES_CONTENT_TYPE_DIR} data set
     *
     * @return the URI
     */
    public static Uri getUriPreferences()
    {
        return makeUriBuilder().build();
    }

    /**
     * Creates an URI to access {@link DbPreferences.PreferencesDS#PREFERENCES_CONTENT_TYPE_ITEM} data set
     *
     * @param id - ID of the preference
     * @return the URI
     */
    public static Uri getUriPreference(long id)
    {
        final Uri.Builder uriBuilder = makeUriBuilder();
        uriBuilder.appendPath(String.valueOf(id));

        return uriBuilder.build();
    }

    /**
     * Only query and single-item update are supported; insert and delete always throw.
     */
    public static class PreferencesDS extends DataSourceUnit
    {
        public static final String DEFAULT_SORT_ORDER = PREF_ID + " ASC";
        /**
         * The content types
         */
        private static final int CONTENT_TYPES_COUNT = 2;
        /**
         * The URI match ids
         */
        private static final int URI_MATCH_COUNT = 2;
        /**
         * Content type indices must equal the URI match ids, because getType indexes sTypes by the
         * match id.
         */
        private static final int PREFERENCES_CONTENT_TYPE_DIR = 0;
        private static final int PREFERENCES_CONTENT_TYPE_ITEM = 1;
        private static final int URI_MATCH_ID_PREFERENCES_ITEM = 1;
        private static final int URI_MATCH_ID_PREFERENCES_SET = 0;
        private static final String[] sTypes;
        /**
         * The URI's
         */
        private static final String[] sUris;

        static
        {
            sUris = new String[URI_MATCH_COUNT];
            // "*" matches any segment; non-numeric ids are rejected by parseLong, in query with an
            // exception and in update with a result of 0.
            sUris[URI_MATCH_ID_PREFERENCES_ITEM] = PREFERENCES + "/" + "*";
            sUris[URI_MATCH_ID_PREFERENCES_SET] = PREFERENCES;

            sTypes = new String[CONTENT_TYPES_COUNT];
            sTypes[PREFERENCES_CONTENT_TYPE_ITEM] = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + "com.softserveinc.ssbs.swdata" + "." + PREFERENCES;
            sTypes[PREFERENCES_CONTENT_TYPE_DIR] = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + "com.softserveinc.ssbs.swdata" + "." + PREFERENCES;
        }

        /**
         * Query method called from the base class
         *
         * @param uriMatchId        - Match Id of URI. See {@link PreferencesDS#sUris}
         * @param uri               - The URI to query. This can potentially have a record ID if this
         *                          is a request for a specific record.
         * @param db                - {@link ra.dbengine.ISQLDatabase} to be queried against
         * @param projection        - The list of columns to put into the cursor
         * @param selection         - A selection criteria to apply when filtering rows
         * @param selectionArgs     - You may include ?s in selection
         *                          which will be replaced by the values from selectionArgs
         * @param sortOrder         - How the rows in the cursor should be sorted
         * @return - the Cursor with the query result
         */

        @Override
        protected Cursor query(int uriMatchId,
                               Uri uri,
                               ISQLDatabase db,
                               String[] projection,
                               String selection,
                               String[] selectionArgs,
                               String sortOrder)
        {
            XSQLiteQueryBuilder qb = new XSQLiteQueryBuilder();

            switch (uriMatchId) {

                // Once parseLong succeeds, this case falls through to the set case's break with
                // the WHERE clause appended. Only a numeric id reaches the SQL text.
                case URI_MATCH_ID_PREFERENCES_ITEM:
                    long itemId;
                    try
                    {
                        itemId = Long.parseLong(uri.getPathSegments().get(1));
                    }
                    catch (NumberFormatException ex)
                    {
                        throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: " + uri);
                    }
                    qb.appendWhere(PREF_ID + "=" + itemId);

                case URI_MATCH_ID_PREFERENCES_SET:
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: " + uri);
            }

            /* If no sort order is specified use the default */
            String orderBy;
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = DEFAULT_SORT_ORDER;
            } else {
                orderBy = sortOrder;
            }

            /* Set projection */
            qb.setProjectionMap(getProjection());

            /* Set the table content */
            qb.setTables(TABLE_NAME);

            return qb.query(db, projection, selection, selectionArgs,
                    null, null, orderBy);

        }

        @Override
        public Uri insert(int uriMatchId, Uri uri, ISQLDatabase db, ContentValues initialValues, BOOL notifyCR)
        {
            switch (uriMatchId) {

                default:
                    throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow inserts: " + uri);
            }
        }

        /**
         * Delete method called from the base class
         *
         * @param uriMatchId    - URI id
         * @param uri           - The full URI to query, including a row ID (if a specific
         *                      record is requested).
         * @param db            - {@link ra.dbengine.ISQLDatabase} to be queried against
         * @param where         - An optional restriction to apply to rows when deleting.
         * @param whereArgs     - You may include ?s in "where" clause,
         *                      which will be replaced by the values from whereArgs.
         * @return - The number of rows affected.
         */

        @Override
        public int delete(int uriMatchId, Uri uri, ISQLDatabase db, String where, String[] whereArgs)
        {
            switch (uriMatchId) {

                default:
                    throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow deletions: " + uri);
            }
        }

        /**
         * Update method called from the base class
         *
         * @param uriMatchId    - URI id
         * @param uri           - The URI to query. This can potentially have a record ID if this
         *                      is an update request for a specific record.
         * @param db            - {@link ra.dbengine.ISQLDatabase} to be queried against
         * @param values        - A Bundle mapping from column names to new column values
         *                      (NULL is a valid value).
         * @param where         - An optional restriction to apply to rows when updating.
         * @param whereArgs     - You may include ?s in "where" clause,
         *                      which will be replaced by the values from whereArgs.
         * @return - The number of rows affected.
         */

        @Override
        public int update(int uriMatchId, Uri uri, ISQLDatabase db, ContentValues values, String where, String[] whereArgs)
        {
            String tableName;

            // Null values are handled like empty ones: with no PrefValue, nothing is written and 0
            // is returned.
            if (values == null)
            {
                values = new ContentValues();
            }

            switch (uriMatchId) {

                case URI_MATCH_ID_PREFERENCES_ITEM:
                    tableName = TABLE_NAME;

                    String prefId = uri.getPathSegments().get(1);
                    String prefValue = values.getAsString(PREFVALUE);

                    int retValue = 0;

                    if(prefValue != null)
                    {
                        // Doubling single quotes keeps the value inside the SQL string literal;
                        // "it's" becomes 'it''s'.
                        prefValue = prefValue.replace("'", "''");
                        try
                        {
                            /* Only a numeric id goes into the command */
                            long id = Long.parseLong(prefId);
                            // The subselect copies the current PrefDescription, so updating a
                            // value keeps it. For a new id it yields NULL. If Pref_Id is unique,
                            // REPLACE drops the old row first. For example, id 12 and value "5"
                            // give "SELECT 12,'5',(SELECT PrefDescription ... WHERE Pref_Id=12)".
                            String sqlCmd = "REPLACE INTO " + tableName + "(" + PREF_ID + ", " + PREFVALUE + ", " + PREFDESCRIPTION + ")" +
                                            " SELECT " + id + ",'" + prefValue + "',(SELECT " + PREFDESCRIPTION + " FROM " + tableName + " WHERE " + PREF_ID + "=" + id + ")";

                            db.execSQL(sqlCmd);
                            // execSQL reports no row count, so a successful write always counts as
                            // one row.
                            retValue = 1;
                        }
                        catch (SQLException | NumberFormatException ex)
                        {
                            // SQL errors and non-numeric ids are reported as 0 rows rather than
                            // thrown.
                            retValue = 0;
                        }
                    }

                    if(retValue > 0)
                    {
                        // Observers are notified only after a write has run.
                        markForChangeNotification(tableName);
                    }

                    return retValue;

                default:
                    throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow updates: " + uri);
            }
        }

        @Override
        public String getType(int uriMatchId)
        {
            return sTypes[uriMatchId];
        }

        @Override
        public String[] getUris()
        {
            return sUris;
        }

        /*
        *   Register this DataSet with Notification Manager
        *   to allow notifications when data underlying this data set
        *   is updated
        */
        @Override
        protected void registerNotificationUris()
        {
            /* Get notification helper */
            UriNotificationHelper uriNotificationHelper = getUriNotificationHelper();

            // Both patterns are registered against tblPreferences, the name update passes to
            // markForChangeNotification, so item and set observers see changes.
            uriNotificationHelper.registerUrl(sUris[URI_MATCH_ID_PREFERENCES_ITEM], TABLE_NAME);
            uriNotificationHelper.registerUrl(sUris[URI_MATCH_ID_PREFERENCES_SET], TABLE_NAME);
        }

        @Override
        protected void populateRuleKeeper(RuleKeeper ruleKeeper)
        {
            // _id resolves to Pref_Id.
            ruleKeeper.add(_ID, null, null, Rule.REMOVE, null, PREF_ID);
            ruleKeeper.add(PREF_ID, null, null, Rule.REMOVE, null, PREF_ID);
            ruleKeeper.add(PREFVALUE, null, "0", Rule.NO_ACTION, null, PREFVALUE);
            ruleKeeper.add(PREFDESCRIPTION, "", null, Rule.REMOVE, null, PREFDESCRIPTION);
        }
    }
}
