/*
 * Declares the sale plan type column names and their content URI, together with PlanTypesDS, a
 * read-only data source over tblSalePlanProperties. The single URI path "plantypes" is both linked
 * to the table in the notification helper and used as match 0. Queries on that match run through
 * XSQLiteQueryBuilder with the projection map built from the rule keeper entries. Insert returns
 * null, and update and delete return 0, so no call here changes rows.
 */
package com.solroren.sw.SWE.db.units.RefBooks.SalePlans;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.solroren.sw.corelib.compat.core.BOOL;
import com.solroren.sw.SWE.db.DataSourceUnit;
import com.solroren.sw.SWE.db.UriNotificationHelper;
import com.solroren.sw.SWE.db.utils.RuleKeeper;

import ra.db.XSQLiteQueryBuilder;
import ra.dbengine.ISQLDatabase;

public class DbSalePlanTypes implements BaseColumns {

    public static final String SALEPLAN_ID = "SalePlan_id";
    public static final String SALEPLAN_NAME = "SalePlanShortName";
    public static final String SALEPLAN_DATE_FROM = "SalePlanDateFrom";
    public static final String SALEPLAN_DATE_TO = "SalePlanDateTo";
    public static final String SALEPLAN_TYPE = "SalePlanType";
    public static final String SALEPLAN_PERIOD_TYPE = "SalePlanPeriod";

    public static final String SALEPLAN_BY_MONEY = "SalePlanByMoney";
    public static final String SALEPLAN_BY_PACKAGE = "SalePlanByPackage";
    public static final String SALEPLAN_BY_VOLUME = "SalePlanByVolume";
    public static final String SALEPLAN_BY_WEIGHT = "SalePlanByWeight";

    private static final String PLANTYPES = "plantypes";

    protected static Uri.Builder makeUriBuilder() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("content");
        uriBuilder.authority("com.softserveinc.ssbs.swdata");
        uriBuilder.appendPath(PLANTYPES);
        return uriBuilder;
    }

    public static Uri getUriPlanTypes() {
        return makeUriBuilder().build();
    }

    /**
     * sUris and sTypes are parallel arrays indexed by the same match value, so adding a URI means
     * growing both counts and filling both arrays at the same index.
     */
    public static class PlanTypesDS extends DataSourceUnit {
        private static final String TABLE_NAME = "tblSalePlanProperties";
        public static final String DEFAULT_SORT_ORDER = SALEPLAN_NAME + " ASC";

        private static final int CONTENT_TYPES_COUNT = 1;
        private static final int URI_MATCH_COUNT = 1;
        private static final String[] sUris = new String[URI_MATCH_COUNT];
        /**
         * A uriMatch of 0 stands for sUris[0], the plantypes set; query and getType both depend on
         * this index.
         */
        private static final int URI_MATCH_ID_PLANTYPES_SET = 0;

        static {
            sUris[URI_MATCH_ID_PLANTYPES_SET] = PLANTYPES;
        }

        private static final int PLANTYPES_CONTENT_TYPE_DIR = 0;
        private static final String sTypes[] = new String[CONTENT_TYPES_COUNT];

        static {
            sTypes[PLANTYPES_CONTENT_TYPE_DIR] = "vnd.android.cursor.dir/com.softserveinc.ssbs.swdata.plantypes";
        }

        @Override
        protected void populateRuleKeeper(RuleKeeper ruleKeeper) {
            // _ID is registered with SalePlan_id as its last argument, the same source as the
            // SALEPLAN_ID entry. Every other column is registered with its own name as its source.
            ruleKeeper.add(_ID, null, null, null, null, SALEPLAN_ID);
            ruleKeeper.add(SALEPLAN_ID, null, null, null, null, SALEPLAN_ID);
            ruleKeeper.add(SALEPLAN_NAME, null, null, null, null, SALEPLAN_NAME);
            ruleKeeper.add(SALEPLAN_DATE_FROM, null, null, null, null, SALEPLAN_DATE_FROM);
            ruleKeeper.add(SALEPLAN_DATE_TO, null, null, null, null, SALEPLAN_DATE_TO);
            ruleKeeper.add(SALEPLAN_TYPE, null, null, null, null, SALEPLAN_TYPE);
            ruleKeeper.add(SALEPLAN_PERIOD_TYPE, null, null, null, null, SALEPLAN_PERIOD_TYPE);
            ruleKeeper.add(SALEPLAN_BY_MONEY, null, null, null, null, SALEPLAN_BY_MONEY);
            ruleKeeper.add(SALEPLAN_BY_PACKAGE, null, null, null, null, SALEPLAN_BY_PACKAGE);
            ruleKeeper.add(SALEPLAN_BY_VOLUME, null, null, null, null, SALEPLAN_BY_VOLUME);
            ruleKeeper.add(SALEPLAN_BY_WEIGHT, null, null, null, null, SALEPLAN_BY_WEIGHT);
        }

        @Override
        protected void registerNotificationUris() {
            UriNotificationHelper uriNotificationHelper = getUriNotificationHelper();
            // Links the plantypes path to tblSalePlanProperties in the helper supplied by
            // DataSourceUnit.
            uriNotificationHelper.registerUrl(sUris[URI_MATCH_ID_PLANTYPES_SET], TABLE_NAME);
        }

        @Override
        public Uri insert(int uriMatch, Uri uri, ISQLDatabase db, ContentValues whereValues,
                             BOOL allowCustomInsert) {
            // Always returns null, and no row is written.
            return null;
        }

        @Override
        protected Cursor query(int uriMatch, Uri uri, ISQLDatabase db, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
            XSQLiteQueryBuilder queryTarget = new XSQLiteQueryBuilder();
            Cursor c = null;
            // Only match 0 is handled; any other value skips the switch and returns a null cursor
            // instead of throwing.
            switch (uriMatch) {
                case URI_MATCH_ID_PLANTYPES_SET:
                    queryTarget.setTables(TABLE_NAME);
                    String orderBy;
                    // A null or empty sortOrder falls back to "SalePlanShortName ASC"; otherwise
                    // the caller's order is used as given.
                    if (TextUtils.isEmpty(sortOrder)) {
                        orderBy = DEFAULT_SORT_ORDER;
                    } else {
                        orderBy = sortOrder;
                    }
                    queryTarget.setProjectionMap(getProjection());
                    // The two nulls mean no GROUP BY and no HAVING.
                    c = queryTarget.query(db, projection, selection, selectionArgs, null, null, orderBy);
                    break;
            }
            return c;
        }

        @Override
        public int delete(int uriMatch, Uri uri, ISQLDatabase db, String where, String[] whereArgs) {
            // Always reports 0 rows deleted.
            return 0;
        }

        @Override
        public int update(int uriMatch, Uri uri, ISQLDatabase db, ContentValues values, String where,
                             String[] whereArgs) {
            // Always reports 0 rows updated.
            return 0;
        }

        @Override
        public String getType(int uriMatch) {
            // Indexes sTypes directly, so a uriMatch other than 0 throws
            // ArrayIndexOutOfBoundsException.
            return sTypes[uriMatch];
        }

        @Override
        public String[] getUris() {
            // Returns the array itself, so a write into it by a caller changes the paths this unit
            // reports.
            return sUris;
        }
    }
}
