/*
 * Abstract base for data source units that records which tables and URIs a write touched and later
 * sends content-change notifications for them. Subclasses mark changes with
 * markForChangeNotification or markUriForChangeNotification during a write. notifyChanges then
 * turns the marked table names into registered URLs through one shared UriNotificationHelper and
 * clears both pending sets. The pending sets, the hold flag and the helper are static, so every
 * unit instance shares them, and the sets are guarded by the class lock. The constructor calls two
 * overridable hooks, registerNotificationUris and populateRuleKeeper, before any subclass field
 * initializers or constructor bodies run.
 */
package com.solroren.sw.module.global;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.solroren.sw.corelib.db.sourceunit.AbsDataSourceUnit;
import com.solroren.sw.module.global.utils.RuleKeeper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public abstract class DataSourceUnit extends AbsDataSourceUnit {

    private static final String TAG = DataSourceUnit.class.getSimpleName();

    /**
     * Upper-cased table names marked since the last notifyChanges; because it is a set, marking
     * the same table twice still yields one lookup.
     */
    private static final Set<String> sAffectedTablesList = new HashSet<String>();
    /**
     * While true, notifyChanges returns at once and the pending sets keep whatever has been marked
     * until a later call finds the flag cleared.
     */
    private static boolean sHoldNotifications = false;
    private static final Set<Uri> sAffectedUrisList = new HashSet<Uri>();

    private static final UriNotificationHelper sUriNotificationHelper = new UriNotificationHelper();

    public static final String CONTENT_TYPE_PART_ITEM = "vnd.android.cursor.item/com.softserveinc.ssbs.swdata.";
    public static final String CONTENT_TYPE_PART_DIR = "vnd.android.cursor.dir/com.softserveinc.ssbs.swdata.";
    
    protected int mUriMatchBaseId; // TO BE SPECIFIED BY INHERITOR!

    /**
     * Initialized before the constructor body runs, so the instance passed to populateRuleKeeper
     * is never null.
     */
    private RuleKeeper mRuleKeeper = new RuleKeeper();

    public static final String SPACE = " ";
    public static final String DOT = ".";
    public static final String EQUAL_SIGN = "=";
    public static final String NOT_EQUAL_SIGN = "<>";
    public static final String S_QUOTE = "'";
    public static final String S_QUOTE_DUP = S_QUOTE + S_QUOTE;
    public static final String PERCENT = "%";
    public static final String COMMA = ",";
    public static final String LEFT_PARENTHESIS = "(";
    public static final String RIGHT_PARENTHESIS = ")";
    public static final String SELECT_ = "SELECT ";
    public static final String _FROM_ = " FROM ";
    public static final String _INNER_JOIN_ = " INNER JOIN ";
    public static final String _LEFT_OUTER_JOIN_ = " LEFT OUTER JOIN ";
    public static final String _ON_ = " ON ";
    public static final String _IN_ = " IN ";
    public static final String _LIKE_ = " LIKE ";
    public static final String _WHERE_ = " WHERE ";
    public static final String _AND_ = " AND ";
    public static final String _BETWEEN_ = " BETWEEN ";
    public static final String _OR_ = " OR ";
    public static final String _ISNULL = " ISNULL";
    public static final String _MIN = " MIN";
    public static final String _MAX = " MAX";
    public static final String _ASC = " ASC";
    public static final String _DESC = " DESC";
    public static final String ZERO = "0";
    public static final String COUNT = "COUNT";
    public static final String LOWER = "LOWER";
    public static final String _JULIANDAY_ = " JULIANDAY ";
    public static final String _AS_ = " AS ";

    public static final String X_EDIT = "x_edit";
    public static final String A_EDIT = "edit";
    public static final String A_SAVE = "save";
    public static final String A_CANCEL = "cancel";
    public static final String EDIT_ACTIVE = "1";

    /**
     * Both hooks run here, so a subclass override sees its own fields still at their default
     * values; registerNotificationUris runs first.
     */
    protected DataSourceUnit() {
        registerNotificationUris();
        populateRuleKeeper(mRuleKeeper);
    }

    protected static UriNotificationHelper getUriNotificationHelper() {
        return sUriNotificationHelper;
    }

    /**
     * May be overridden by inheritors to register notification URIs.
     */
    protected void registerNotificationUris() {
    }

    @Deprecated
    public static UriNotificationHelper getUriNotificationHelperLegacy() {
        return sUriNotificationHelper;
    }

    protected void markUriForChangeNotification(Uri uri) {
        synchronized (DataSourceUnit.class) {
            sAffectedUrisList.add(uri);
        }
    }

    // Collections are not accepted here. Use individual calls instead, like:
    // markForChangeNotification(a_table_name);
    // markForChangeNotification(b_table_name);
    // markForChangeNotification(c_table_name);
    protected void markForChangeNotification(String affectedTable) {
        // Upper-casing here matches the upper-cased keys UriNotificationHelper stores, so "orders"
        // and "ORDERS" mark the same table; a null name throws NullPointerException before the
        // lock is taken.
        String table = affectedTable.toUpperCase();
        synchronized (DataSourceUnit.class) {
            sAffectedTablesList.add(table);
        }
    }

    protected void holdNotifications() {
        // Only sets the shared flag; nothing already marked is dropped or sent.
        sHoldNotifications = true;
    }

    protected void releaseNotifications() {
        // Sends nothing by itself: changes marked while held go out on the next notifyChanges
        // call.
        sHoldNotifications = false;
    }

    @Override
    public void notifyChanges(Context context) {
        synchronized (DataSourceUnit.class) {

            // Returning before the clears keeps the marked tables and URIs pending for a later
            // call.
            if (sHoldNotifications)
                return;

            // Tables are resolved to URLs before the set is cleared; a table with no registered
            // URL produces no notification.
            sUriNotificationHelper.notify(context, sAffectedTablesList);
            sAffectedTablesList.clear();

            sUriNotificationHelper.notifyUris(context, sAffectedUrisList);
            sAffectedUrisList.clear();
        }
    }

    /**
     * Returns the projection map held by the rule keeper.
     */
    protected HashMap<String, String> getProjection() {
        return mRuleKeeper.getProjection();
    }

    /**
     * Called once from the constructor with this unit's own rule keeper; getProjection,
     * performUpdate and performInsert all read what is put there.
     */
    protected abstract void populateRuleKeeper(RuleKeeper ruleKeeper);

    protected void performUpdate(ContentValues values) {
        // Delegates to the rule keeper, so its effect on values depends on the rules added in
        // populateRuleKeeper.
        mRuleKeeper.performUpdate(values);
    }

    protected void performInsert(ContentValues values) {
        mRuleKeeper.performInsert(values);
    }
}
