package com.solroren.sw.SWE.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solroren.sw.corelib.compat.core.BOOL;
import com.solroren.sw.SWE.db.utils.RuleKeeper;
import com.solroren.sw.db.DbEngineProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import ra.dbengine.ISQLDatabase;

/**
 * Abstract class to define a Data Source Unit.
 * <p>
 * Each Unit typically supports a set of related content URIs and can be modularized
 * in its own separate code file.
 * <p>
 * A Unit for Content Provider should define the exposed content URIs in an inherited
 * class (it will be used during the initialization).
 * <p>
 * Virtual function already implemented in the base class will be called by a Content
 * Provider automatically to indicate necessary actions.
 */
public abstract class DataSourceUnit {

    private static final String TAG = DataSourceUnit.class.getSimpleName();

    public static final String CONTENT_TYPE_PART_ITEM = "vnd.android.cursor.item/" + DbInfo.AUTHORITY + ".";
    public static final String CONTENT_TYPE_PART_DIR = "vnd.android.cursor.dir/" + DbInfo.AUTHORITY + ".";

    public static final String COUNT = "COUNT";
    public static final String S_QUOTE = "'";
    public static final String EDIT_ACTIVE = "1";
    public static final String X_EDIT = "x_edit";
    public static final String A_CANCEL = "cancel";
    public static final String A_EDIT = "edit";
    public static final String A_SAVE = "save";

    @SuppressWarnings("unused")
    public static final String DOT = ".";

    public static final String SELECT_ = "SELECT ";
    public static final String _WHERE_ = " WHERE ";
    public static final String _IN_ = " IN ";
    public static final String _AS_ = " AS ";
    public static final String _FROM_ = " FROM ";
    public static final String _ON_ = " ON ";
    public static final String _AND_ = " AND ";
    public static final String _OR_ = " OR ";
    public static final String _INNER_JOIN_ = " INNER JOIN ";
    public static final String _LEFT_OUTER_JOIN_ = " LEFT OUTER JOIN ";
    public static final String _DESC = " DESC";
    public static final String NOT_EQUAL_SIGN = "<>";
    public static final String EQUAL_SIGN = "=";
    public static final String _ISNULL = " ISNULL";

    public static final String COMMA = ",";
    public static final String _ASC = " ASC";
    public static final String LEFT_PARENTHESIS = "(";
    public static final String RIGHT_PARENTHESIS = ")";
    public static final String LOWER = "LOWER";
    public static final String _LIKE_ = " LIKE ";
    public static final String _MAX = " MAX";
    public static final String _MIN = " MIN";
    @SuppressWarnings("unused")
    public static final String _BETWEEN_ = " BETWEEN ";
    public static final String S_QUOTE_DUP = "''";
    public static final String ZERO = "0";
    public static final String _JULIANDAY_ = " JULIANDAY ";
    public static final String PERCENT = "%";
    public static final String SPACE = " ";

    // uri matching base
    protected int mUriMatchBaseId;

    /**
     * Set by DataSourceUriMatcher during registration to the rough id of this unit's first URI.
     */
    protected void setUriMatchBaseId(final int baseUriMatchId) {
        mUriMatchBaseId = baseUriMatchId;
    }

    /**
     * Converts a provider-wide id into an index into this unit's getUris(). For example, with base
     * 12, rough id 14 gives 2, the third URI.
     */
    protected int getUriMatchId(final int roughUriMatchId) {
        return roughUriMatchId - mUriMatchBaseId;
    }

    /**
     * Helper to register URIs in Uri Notification System
     */
    private final static Set<String> sAffectedTablesList = new HashSet<>();
    /**
     * These fields are static, so every unit shares one hold flag and one set of pending tables
     * and URIs. A hold set by one unit also delays notifications from all other units.
     */
    private static boolean sHoldNotifications = false;
    private final static Set<Uri> sAffectedUrisList = new HashSet<>();
    private final static UriNotificationHelper sUriNotificationHelper = new UriNotificationHelper();

    private RuleKeeper mRuleKeeper = new RuleKeeper();

    /**
     * Both hooks run from the base constructor, before the subclass's own field initializers.
     * Overrides must not depend on subclass instance fields.
     */
    protected DataSourceUnit() {
        registerNotificationUris();
        populateRuleKeeper(mRuleKeeper);
    }

    protected static UriNotificationHelper getUriNotificationHelper() {
        return sUriNotificationHelper;
    }

    /**
     * Can be used by a Unit to register the required Uris in the Uri Notification System during
     * initialization.
     * <p>
     * This function is called once during creation of this Unit object
     */
    protected void registerNotificationUris() {
    }

    @Deprecated
    public static UriNotificationHelper getUriNotificationHelperLegacy() {
        return sUriNotificationHelper;
    }

    /**
     * Can be called by a Unit to mark concrete URI as changed.
     * Subscribers of this Unit's content can be notified about it
     * through the simplified notification system.
     *
     * @param affectedUri - modified content URI
     */
    protected void markUriForChangeNotification(final Uri affectedUri) {
        // Kept in a set, so marking the same URI several times before notifyChanges sends it only
        // once.
        synchronized (DataSourceUnit.class) {
            sAffectedUrisList.add(affectedUri);
        }
    }

    /**
     * Can be called by a Unit to mark concrete changed Table.
     * Subscribers of this Unit's content can be notified about it
     * through the simplified notification system.
     *
     * @param affectedTable to be marked as updated
     */
    protected void markForChangeNotification(final String affectedTable) {
        // Upper-cased so that names differing only in case collapse into one entry. A null table
        // name throws NullPointerException.
        String table = affectedTable.toUpperCase();
        synchronized (DataSourceUnit.class) {
            sAffectedTablesList.add(table);
        }
    }

    /**
     * Can be called by a Unit to request the Engine to hold any
     * Data Set Change notifications after each data modification operation.
     * This means to extend the area of the grouped modifications.
     * <p>
     * To revert (and release) the registered notifications and return to the normal mode,
     * the {@link #releaseNotifications()} should be called
     */
    @SuppressWarnings("unused")
    protected void holdNotifications() {
        // While held, notifyChanges sends nothing and the marks keep accumulating.
        sHoldNotifications = true;
    }

    /**
     * Can be called by a Unit to request the Engine to return to the normal
     * notification mode
     */
    @SuppressWarnings("unused")
    protected void releaseNotifications() {
        // Sends nothing by itself. Pending marks go out on the next notifyChanges call.
        sHoldNotifications = false;
    }

    /**
     * Should be called by a Content Provider to notify URIs marked as modified
     *
     * @param context
     */
    public void notifyChanges(Context context) {
        // Tables are cleared only after both the legacy engine and the helper have received them,
        // so both see the same set. URIs go only to the helper.
        synchronized (DataSourceUnit.class) {
            if (!sHoldNotifications) {
                // mark tables as changed to be able receive 'renewed' DS bindings
                DbEngineProvider.legacyNotifyChanges(sAffectedTablesList);
                // mark and notify tables as changed through the simplified Uri Notification system
                sUriNotificationHelper.notify(context, sAffectedTablesList);
                sAffectedTablesList.clear();

                // notify the simplified Uri Notification system of marked URIs
                sUriNotificationHelper.notifyUris(context, sAffectedUrisList);
                sAffectedUrisList.clear();
            }
        }
    }

    protected abstract String[] getUris();

    /**
     * This function allows a derived class to populate {@link #mRuleKeeper},
     * Rule Keeper is created during Unit's construction.
     *
     * @param ruleKeeper to be populated by the inherited class
     */
    protected abstract void populateRuleKeeper(RuleKeeper ruleKeeper);

    /**
     * Called by Content Provider to query or generate new data Cursor
     * for a concrete Data Set
     *
     * @param uriMatchId     - rough Uri match index, {@see #getUriMatchId(int)} to obtain the rectified value
     * @param uri            - original content URI of a Data Source
     * @param Db             - link to Database
     * @param projection
     * @param selection
     * @param selectionArgs  - array of selection values
     * @param sortOrder
     * @return Data Cursor for the particular Data Source Unit
     */
    protected abstract Cursor query(final int uriMatchId, final Uri uri, final ISQLDatabase Db,
                                    final String[] projection, final String selection,
                                    final String[] selectionArgs, final String sortOrder);

    /**
     * Called by Content Provider to handle URI without data modification purpose
     *
     * @param uriMatchId - rough Uri match index, {@see #getUriMatchId(int)} to obtain the rectified value
     * @return MIME type assigned to the received URI
     */
    protected abstract String getType(final int uriMatchId);

    /**
     * Called by Content Provider to delete a record/records from the concrete Data Set
     * of a Database
     * <p>
     * On successful deletion this functions should register the corresponding Tables
     * {@see #markForChangeNotification(String)}
     *
     * @param uriMatchId - rough Uri match index, {@see #getUriMatchId(int)} to obtain the rectified value
     * @param uri        - original content URI of a Data Source
     * @param Db         - link to Database
     * @param where
     * @param whereArgs  - array of delete values
     * @return number of affected records (deleted)
     */
    protected abstract int delete(final int uriMatchId, final Uri uri, final ISQLDatabase Db,
                                  final String where, final String[] whereArgs);

    /**
     * Called by Content Provider to update a record/records inside the concrete Data Set
     * of a Database
     * <p>
     * On successful update this functions should register the corresponding Tables
     * {@see #markForChangeNotification(String)}
     *
     * @param uriMatchId - rough Uri match index, {@see #getUriMatchId(int)} to obtain the rectified value
     * @param uri        - original content URI of a Data Source
     * @param Db         - link to Database
     * @param values
     * @param where
     * @param whereArgs  - array of update values
     * @return number of affected records (updated)
     */
    protected abstract int update(final int uriMatchId, final Uri uri, final ISQLDatabase Db,
                                  final ContentValues values, final String where,
                                  final String[] whereArgs);

    /**
     * Called by Content Provider to insert a record/records into the concrete Data Set
     * of a Database
     * <p>
     * On successful insertion this functions should register the corresponding Tables
     * {@see #markForChangeNotification(String)}
     *
     * @param uriMatchId - rough Uri match index, {@see #getUriMatchId(int)} to obtain the rectified value
     * @param uri        - original content URI of a Data Source
     * @param Db         - link to Database
     * @param values
     * @param success
     * @return Content URI with new inserted record ID encoded in it
     */
    protected abstract Uri insert(final int uriMatchId, final Uri uri, final ISQLDatabase Db,
                                  final ContentValues values, final BOOL success);

    /**
     * Called by derived class Uri matcher to retrieve the configured Projection Map for a Data Set
     *
     * @return projection map
     */
    protected HashMap<String, String> getProjection() {
        // Returns the map that the subclass filled in populateRuleKeeper.
        return mRuleKeeper.getProjection();
    }

    /**
     * Enforces the rules for Update Data Set, if rules were configured earlier
     *
     * @param values to be validated/modified
     */
    protected void performUpdate(ContentValues values) {
        mRuleKeeper.performUpdate(values);
    }

    /**
     * Enforces the rules for Insert Data Set, if rules were configured earlier
     *
     * @param values to be validated/modified
     */
    protected void performInsert(ContentValues values) {
        mRuleKeeper.performInsert(values);
    }
}
