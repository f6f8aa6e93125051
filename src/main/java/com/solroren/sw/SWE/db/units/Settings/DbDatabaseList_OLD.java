/*
 * Exposes the `databases` table as content URIs under one authority with the root path "dblist".
 * Static helpers build the unregister, set-active and password URIs. DbDatabaseListDS, a
 * DataSourceUnit, lists the URI patterns in sUris, and its query, insert, update and delete
 * methods switch on a code whose values are the sUris indexes named by the URI_* constants. Each
 * method accepts only its own codes and throws IllegalArgumentException for the rest. Writes that
 * change rows call markForChangeNotification for the table.
 */
package com.solroren.sw.SWE.db.units.Settings;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.solroren.sw.corelib.compat.core.BOOL;
import com.solroren.sw.SWE.db.DataSourceUnit;
import com.solroren.sw.SWE.db.UriNotificationHelper;
import com.solroren.sw.SWE.db.utils.RuleKeeper;

import java.util.List;

import ra.db.XSQLiteQueryBuilder;
import ra.dbengine.ISQLDatabase;

@Deprecated
public class DbDatabaseList_OLD implements BaseColumns
{
    /**
     * Column names used both in the RuleKeeper rules and as ContentValues keys.
     */
    public static final String FIELD_DBNAME = "name";
    public static final String FIELD_DBDISPLAYNAME = "displayName";
    public static final String FIELD_USERNAME = "userName";
    public static final String FIELD_USERPASSWORD = "userPassword";
    public static final String FIELD_LOCATIONTYPE = "locationType";
    public static final String FIELD_ACTIVE = "active";
    
    /**
     * A password path segment equal to this flag is stored as an empty string by the set-password
     * update.
     */
    public static final String EMPTY_PWD_FLAG = "_EMPTY_";


    private static final String DBLIST = "dblist";
    
    private static final String REGISTER = "register";
    private static final String UNREGISTER = "unregister";
    private static final String SETACTIVE = "set_active";
    private static final String GETACTIVE = "get_active";
    private static final String SECURITY_PWD = "pwd";


    protected static Uri.Builder makeUriBuilder() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("content");
        uriBuilder.authority("com.softserveinc.ssbs.swdata");
        uriBuilder.appendPath(DBLIST);
        return uriBuilder;
    }
    
    public static Uri getUriDatabaseList() {
        return makeUriBuilder().build();
    }

    /**
     * appendEncodedPath adds dbName unencoded. The result, dblist/unregister/<dbName>, matches
     * sUris[2], where delete reads the name as path segment 2.
     */
    public static Uri getUriDelUnregisterDatabase(String dbName) {
        Uri.Builder uriBuilder = makeUriBuilder();
        uriBuilder.appendPath(UNREGISTER);
        uriBuilder.appendEncodedPath(dbName);
        return uriBuilder.build();
    }
    
    /**
     * Builds dblist/set_active/<dbName>, which matches sUris[3]. update reads the name from
     * segment 2.
     */
    public static Uri getUriUpdSetActiveDatabase(String dbName) {
        Uri.Builder uriBuilder = makeUriBuilder();
        uriBuilder.appendPath(SETACTIVE);
        uriBuilder.appendEncodedPath(dbName);
        return uriBuilder.build();
    }

    /**
     * Here the name comes before "pwd": dblist/<dbName>/pwd/<securityPwd>, matching sUris[5].
     * update reads segment 1 as the name and segment 3 as the password.
     */
    public static Uri getUriUpdSetDatabaseSecurityPassword(String dbName, String securityPwd) {
        Uri.Builder uriBuilder = makeUriBuilder();
        uriBuilder.appendEncodedPath(dbName);
        uriBuilder.appendPath(SECURITY_PWD);
        uriBuilder.appendPath(securityPwd);
        return uriBuilder.build();
    }
    
    public static class DbDatabaseListDS extends DataSourceUnit {

        private static final String DB_TABLE_NAME = "databases";

        /** The content:// URIs */
        private static final String[] sUris = new String[6];
        /**
         * Every one of the six slots holds the same MIME type string.
         */
        private static final String[] sTypes = new String[6];
        
        static {

            // Each pattern's position must equal its URI_* code, because the codes index both this
            // array and sTypes.
            sUris[0] = DBLIST;
            sUris[1] = DBLIST + "/" + REGISTER + "/*";
            sUris[2] = DBLIST + "/" + UNREGISTER + "/*";
            sUris[3] = DBLIST + "/" + SETACTIVE + "/*";
            sUris[4] = DBLIST + "/" + GETACTIVE;
            sUris[5] = DBLIST + "/*/" + SECURITY_PWD + "/*";
        
            for (int i = 0; i < sTypes.length; ++i)
                sTypes[i] = "vnd.android.cursor.item/com.softserveinc.ssbs.swdata.";
        }

        /** URI patterns IDs */
        private static final int URI_Q_DB_LIST = 0;
        /**
         * Codes are positions in sUris, so reordering the static block requires renumbering these.
         */
        private static final int URI_INS_DB_REGISTER = 1;
        private static final int URI_DEL_DB_UNREGISTER = 2;
        private static final int URI_UPD_DB_SET_ACTIVE = 3;
        private static final int URI_DB_GET_ACTIVE = 4;
        private static final int URI_UPD_DB_SET_PWD = 5;
        private static final int URI_MATCH_COUNT = 6;
        private static final int URI_TYPES_COUNT = 6;
        
        /** Content item MIME types */
        private static final int DB_LIST_CONTENT_TYPE = URI_Q_DB_LIST;
        /**
         * The type ids reuse the URI codes, because getType indexes sTypes with the code.
         */
        private static final int DB_REGISTER_CONTENT_TYPE = URI_INS_DB_REGISTER;
        private static final int DB_UNREGISTER_CONTENT_TYPE = URI_DEL_DB_UNREGISTER;
        private static final int DB_SETACTIVE_CONTENT_TYPE = URI_UPD_DB_SET_ACTIVE;
        private static final int DB_GETACTIVE_CONTENT_TYPE = URI_DB_GET_ACTIVE;
        private static final int DB_SETPWD_CONTENT_TYPE = URI_UPD_DB_SET_PWD;

        /**
         * Used by query when the caller passes a null or empty sortOrder.
         */
        public static final String DEFAULT_SORT_ORDER = FIELD_DBNAME + " ASC";

        @Override
        protected String[] getUris() {
            return sUris;
        }

        @Override
        protected String getType(int code) {
            // The code is used directly as an array index, so a value outside 0–5 throws
            // ArrayIndexOutOfBoundsException.
            return sTypes[code];
        }

        @Override
        protected void registerNotificationUris() {
            // All six patterns are tied to the same table name.
            UriNotificationHelper helper = getUriNotificationHelper();
            helper.registerUrl(sUris[URI_Q_DB_LIST], DB_TABLE_NAME);
            helper.registerUrl(sUris[URI_INS_DB_REGISTER], DB_TABLE_NAME);
            helper.registerUrl(sUris[URI_DEL_DB_UNREGISTER], DB_TABLE_NAME);
            helper.registerUrl(sUris[URI_UPD_DB_SET_ACTIVE], DB_TABLE_NAME);
            helper.registerUrl(sUris[URI_DB_GET_ACTIVE], DB_TABLE_NAME);
            helper.registerUrl(sUris[URI_UPD_DB_SET_PWD], DB_TABLE_NAME);
        }

        @Override
        protected void populateRuleKeeper(RuleKeeper ruleKeeper) {
            // Each exposed column is registered with itself as its last argument, except _ID,
            // which is registered with FIELD_DBNAME.
            ruleKeeper.add(_ID, null, null, RuleKeeper.Rule.NO_ACTION, RuleKeeper.Rule.NO_ACTION, FIELD_DBNAME);
            ruleKeeper.add(FIELD_DBNAME, null, null, RuleKeeper.Rule.NO_ACTION, RuleKeeper.Rule.NO_ACTION, FIELD_DBNAME);
            ruleKeeper.add(FIELD_DBDISPLAYNAME, null, null, RuleKeeper.Rule.NO_ACTION, RuleKeeper.Rule.NO_ACTION, FIELD_DBDISPLAYNAME);
            ruleKeeper.add(FIELD_USERNAME, null, null, RuleKeeper.Rule.NO_ACTION, RuleKeeper.Rule.NO_ACTION, FIELD_USERNAME);
            ruleKeeper.add(FIELD_USERPASSWORD, null, null, RuleKeeper.Rule.NO_ACTION, RuleKeeper.Rule.NO_ACTION, FIELD_USERPASSWORD);
            ruleKeeper.add(FIELD_LOCATIONTYPE, null, null, RuleKeeper.Rule.NO_ACTION, RuleKeeper.Rule.NO_ACTION, FIELD_LOCATIONTYPE);
            ruleKeeper.add(FIELD_ACTIVE, null, null, RuleKeeper.Rule.NO_ACTION, RuleKeeper.Rule.NO_ACTION, FIELD_ACTIVE);
        }
        
        @Override
        protected Cursor query(int code, Uri uri, ISQLDatabase db,
                String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            
            XSQLiteQueryBuilder qb = new XSQLiteQueryBuilder();

            String table;
            String groupBy = null;
            String having = null;

            // Only the list and get-active codes are accepted here. Any other code, including the
            // write URIs, throws.
            switch (code) {
                case URI_Q_DB_LIST: {
                    break;
                }
                case URI_DB_GET_ACTIVE: {
                    // The caller's selection and arguments are replaced, not combined, so only
                    // active = 1 rows are returned.
                    selection = FIELD_ACTIVE + "=?";
                    selectionArgs = new String[] {"1"};
                    break;
                }
                default:
                    throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: " + uri);
            }

            // Example: a null sortOrder gives "name ASC".
            String orderBy = TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder;

            table = DB_TABLE_NAME;

            qb.setTables(table);
            qb.setProjectionMap(getProjection());
            
            return qb.query(db, projection, selection, selectionArgs,
                    groupBy, having, orderBy);
        
        }
        
        @Override
        protected Uri insert(int code, Uri uri, ISQLDatabase db,
                ContentValues initialValues, BOOL succeeded) {
            Uri resultUri = null;

            // A fresh ContentValues is created when the caller passes none, so the name can always
            // be put into it.
            if(null == initialValues) {
                initialValues = new ContentValues();
            }

            String table;
            switch (code)
            {
                case URI_INS_DB_REGISTER:
                {
                    table = DB_TABLE_NAME;
                    List<String> pathSegments = uri.getPathSegments();
                    // For dblist/register/<name> the segments are [dblist, register, name], so the
                    // name is index 2. It overrides any name the caller supplied.
                    final String dbName = pathSegments.get(2);   //the value of register
                    initialValues.put(FIELD_DBNAME, dbName);

                    String nullColumnHack = FIELD_DBNAME;
                    long rowId = db.insert(table, nullColumnHack, initialValues);
                    // Only a positive row id counts as success. In that case the request URI is
                    // returned and succeeded is set. Otherwise null is returned.
                    if (rowId > 0)
                    {
                        markForChangeNotification(DB_TABLE_NAME);
                        resultUri = uri;
                        succeeded.set(true);
                    }
                    break;
                }

                default:
                    throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow inserts: " + uri);
            }
            return resultUri;  
        }
        
        @Override
        protected int update(int code, Uri uri, ISQLDatabase db,
                ContentValues values, String where, String[] whereArgs) {
            int result = 0;
            
            if (values == null) {
                values = new ContentValues();
            }
                    
            String table;
            switch (code) {
                case URI_UPD_DB_SET_ACTIVE: {
                    performUpdate(values);
                    
                    table = DB_TABLE_NAME;
                    //first, set all db's as non active
                    List<String> pathSegments = uri.getPathSegments();
                    // The caller's values stay in this object, so they are written to every
                    // previously active row as well as to the new one. This first update's count
                    // is not added to result.
                    values.put(FIELD_ACTIVE, 0);
                    db.update(table, values, FIELD_ACTIVE + "=?", new String[] { "1" });

                    //second, set new active db
                    final String dbName = pathSegments.get(2);
                    values.put(FIELD_ACTIVE, 1);
                    // result counts only the rows made active. An unknown name gives 0 and no
                    // notification, even though every row was already cleared.
                    result = db.update(table, values, FIELD_DBNAME + "=?", new String[] { dbName });

                    break;
                }
                case URI_UPD_DB_SET_PWD: {
                    table = DB_TABLE_NAME;
                    List<String> pathSegments = uri.getPathSegments();
                    // For dblist/<name>/pwd/<value> the segments are [dblist, name, pwd, value].
                    final String dbName = pathSegments.get(1);
                    final String dbPwd = pathSegments.get(3);

                    values.clear(); // No other values
                    // Example: a segment of "_EMPTY_" stores "", and any other segment is stored
                    // as given.
                    final String pwd = dbPwd.equals(EMPTY_PWD_FLAG) ? "" : dbPwd;
                    values.put(FIELD_USERPASSWORD, pwd);

                    result = db.update(table, values, FIELD_DBNAME + "=?", new String[] { dbName });

                    break;
                }
                default:
                    throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow updates: " + uri);
            }
            
            // Notifies only when the chosen update touched at least one row.
            if (result > 0) {
                markForChangeNotification(DB_TABLE_NAME);
            }
            return result;
      
        }
        
        
        @Override
        protected int delete(int code, Uri uri, ISQLDatabase db,
                String where, String[] whereArgs) {
            // Held as a long so the delete and update counts can be summed, then cast to int on
            // return.
            long result = 0;  

            String table;
            switch (code)
            {
                case URI_DEL_DB_UNREGISTER:
                {
                    table = DB_TABLE_NAME; 
                    List<String> pathSegments = uri.getPathSegments();
                    final String dbName = pathSegments.get(2);            //the value of unregister
                    where = FIELD_DBNAME + "=?";
                    result = db.delete(table, where, new String[] { dbName });

                    ContentValues values = new ContentValues(1);
                    values.put(FIELD_ACTIVE, "1");

                    // activate the first database by name if none is active any more
                    where = "NOT EXISTS (SELECT 1 FROM " + table + " WHERE " + FIELD_ACTIVE + "=1) AND " + FIELD_DBNAME + "=(SELECT " + FIELD_DBNAME + " FROM " + table + " ORDER BY " + FIELD_DBNAME + " ASC LIMIT 1)";
                    // result sums deleted and activated rows. Deleting the active "b" above gives
                    // 1 + 1 = 2.
                    result += db.update(table, values, where, whereArgs);

                    if (result > 0)
                    {
                        // The table mark is made between holdNotifications and
                        // releaseNotifications, and only when something changed.
                        holdNotifications();
                        markForChangeNotification(DB_TABLE_NAME);
                        releaseNotifications();
                    }
                    break;
                }

                default:
                    throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow deletions: " + uri);
            }
            return (int) result;
           
        }

    }

}
