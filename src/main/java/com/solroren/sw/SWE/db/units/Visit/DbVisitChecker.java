/*
 * Serves read-only views of outlet visit data through content URIs. For each match id,
 * VisitCheckerDS chooses a parenthesized subquery to act as the table. One subquery gives the card
 * ids found in any of several outlet tables, narrowed to the card id in the URI. Another gives
 * cards under edit that already have related data, and a third gives cards under edit with a flag
 * for whether the visit falls today. Insert, delete and update always throw. The projection map
 * exposes the card id also as _ID.
 */
package com.solroren.sw.SWE.db.units.Visit;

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

public class DbVisitChecker implements BaseColumns{

    /**
     * These names match the column names that the subqueries below produce.
     */
    public static final String OL_ID = "Ol_Id";
    public static final String OLCARD_ID = "OlCard_Id";
    public static final String ROUTE_ID = "Route_Id";
    public static final String IS_TODAY_VISIT = "IsTodayVisit";


    private static final String TAG = DbVisitChecker.class.getSimpleName();
    
    /**
     * Path segments are used exactly as spelled here, both in the built URIs and in sUris.
     */
    private static final String VISIT = "visit";
    private static final String CHECKER = "checker";
    private static final String UNFINISHED = "unsinished";
    private static final String DETAILS = "details";
    protected static Uri.Builder makeUriBuilder() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(ContentResolver.SCHEME_CONTENT);
        uriBuilder.authority("com.softserveinc.ssbs.swdata");
        uriBuilder.appendPath(CHECKER);
        return uriBuilder;
    }
    
    /**
     * Builds the checker URI with the UNFINISHED segment, which equals
     * sUris[URI_MATCH_ID_UNFINISHED_VISITS_SET], so it is answered by sQueryUnfinished.
     */
    public static Uri getUriUnfinishedVisits() {
        Uri.Builder uriBuilder = makeUriBuilder();
        uriBuilder.appendPath(UNFINISHED);
        return uriBuilder.build();
    }
    
    public static class VisitCheckerDS extends DataSourceUnit {
        /**Sort Order*/
        public static final String DEFAULT_SORT_ORDER = OLCARD_ID +" ASC";;
        
        /**Content type*/        
        private static final int VISITINFO_CONTENT_TYPE_DIR = 0;
        /**
         * The values 1 and 2 are not in declaration order, but they equal the matching URI ids, so
         * getType returns the type for the right set.
         */
        private static final int UNFINISHED_VISITS_CONTENT_TYPE_DIR = 2;
        private static final int UNFINISHED_DETAILS_VISITS_CONTENT_TYPE_DIR = 1;
        private static final int CONTENT_TYPES_COUNT = 3;
        
        /**URI match*/
        private static final int URI_MATCH_ID_VISITINFO_SET = 0;
        private static final int URI_MATCH_ID_UNFINISHED_DETAILS_VISITS_SET = 1;
        private static final int URI_MATCH_ID_UNFINISHED_VISITS_SET = 2;
        private static final int URI_MATCH_COUNT = 3;
        
        /**
         * Unions the card ids from every listed table. tblOutletCardH counts only where
         * Inaccessible<>0 and Edit=0. UNION drops duplicates, and the result column takes its name
         * OlCard_Id from the first SELECT, even though the images table names its column OlCardId.
         */
        private static final String sQuery = "(SELECT OlCard_Id "+
                "FROM tblOutletOrderH "+
                "UNION "+
                "SELECT OlCard_Id "+
                "FROM tblOutletDistribution "+
                "UNION "+
                "SELECT OlCard_Id "+
                "FROM tblOutletFacing "+
                "UNION "+
                "SELECT OlCardId "+
                "FROM tblOutletCardStartEndImagesD " +
                "UNION " +
                "SELECT OlCard_Id "+
                "FROM tblOutletCardGPS "+
                "UNION "+
                "SELECT OlCard_Id "+
                "FROM tblOutletCardH "+
                "WHERE Inaccessible<>0 AND Edit=0 "+
                "UNION "+
                "SELECT OlCard_Id "+
                "FROM tblOutletPOSM_E)";
        
        /**
         * Covers cards with Edit=1, left-joined to each card's latest order date among orders with
         * edit<>0. IsTodayVisit is 1 when the later of the card date and the order date (0 if
         * there is no order) falls on date('NOW'), which SQLite takes in UTC. For example, a card
         * dated yesterday with an order today gives 1.
         */
        private static final String sQueryUnfinished = "(SELECT ch.OlCard_Id,ch.Ol_Id,ch.Route_Id,(date(max(ch.OLCardDate, ifnull(oh.OLOrderDate, 0)))=date('NOW'))IsTodayVisit "+
                "FROM tblOutletCardH ch "+
                "LEFT JOIN ( SELECT OLCard_Id, max(OLOrderDate) OLOrderDate "+
                            "FROM tblOutletOrderH  " +
                            "WHERE edit <> 0 " +
                            "GROUP BY OLCard_Id) oh ON ch.OLCard_id=oh.OLCard_Id " +
                "WHERE ch.Edit=1)";
        
        /**
         * Covers cards with Edit=1 that have at least one related row. Distribution and facing
         * rows must carry the same Edit value as the card. An order counts when its Edit is
         * nonzero, mapped to 1, and images, GPS and POSM rows need only the same card id.
         */
        private static final String sQueryUnfinishedDetails = "(SELECT ch.OlCard_Id,ch.Ol_Id "+
                "FROM tblOutletCardH ch "+
                "WHERE Edit=1 AND EXISTS(SELECT 1 "+
                                        "FROM (SELECT OlCard_Id "+
                                                "FROM tblOutletDistribution od "+
                                                "WHERE ch.OlCard_Id=od.OlCard_Id AND ch.Edit=od.Edit "+
                                                "UNION "+
                                                "SELECT OlCard_Id "+
                                                "FROM tblOutletFacing of "+
                                                "WHERE ch.OlCard_Id=of.OlCard_Id AND ch.Edit=of.Edit "+
                                                "UNION "+
                                                "SELECT OlCard_Id "+
                                                "FROM tblOutletOrderH oh "+
                                                "WHERE ch.OlCard_Id=oh.OlCard_Id AND ch.Edit=(CASE WHEN oh.Edit <> 0 THEN 1 ELSE 0 END) "+
                                                "UNION " +
                                                "SELECT OlCard_Id " +
                                                "FROM tblOutletCardStartEndImagesD img " +
                                                "WHERE ch.OlCard_Id=img.OlCardId " +
                                                "UNION" +
                                                " SELECT OlCard_Id "+
                                                "FROM tblOutletCardGPS gps "+
                                                "WHERE ch.OlCard_Id=gps.OlCard_Id "+
                                                "UNION "+
                                                "SELECT OlCard_Id "+
                                                "FROM tblOutletPOSM_E posE "+
                                                "WHERE ch.OlCard_Id=posE.OlCard_Id"+
                                                ")" +
                                        ")" +
                ")";
        
        /**
         * The "#" in the visit pattern matches a numeric segment, as in checker/visit/42.
         */
        private static final String[] sUris = new String[URI_MATCH_COUNT];
        static {
            sUris[URI_MATCH_ID_VISITINFO_SET] = CHECKER + "/" + VISIT + "/#";
            sUris[URI_MATCH_ID_UNFINISHED_DETAILS_VISITS_SET] = CHECKER + "/" + UNFINISHED + "/" + DETAILS;
            sUris[URI_MATCH_ID_UNFINISHED_VISITS_SET] = CHECKER + "/" + UNFINISHED;
        }

        private static final String[] sTypes = new String[CONTENT_TYPES_COUNT];
        static {
            sTypes[VISITINFO_CONTENT_TYPE_DIR] = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.softserveinc.ssbs.swdata.";
            sTypes[UNFINISHED_DETAILS_VISITS_CONTENT_TYPE_DIR] = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.softserveinc.ssbs.swdata.";
            sTypes[UNFINISHED_VISITS_CONTENT_TYPE_DIR] = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.softserveinc.ssbs.swdata.";
        }

        @Override
        protected Cursor query(int uriMatchId, Uri uri, ISQLDatabase db,
                String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            XSQLiteQueryBuilder qb = new XSQLiteQueryBuilder();
            switch (uriMatchId) {
            case URI_MATCH_ID_VISITINFO_SET:
                // the "#" URI pattern only matches digits
                String olCard_Id = uri.getPathSegments().get(2);
                // The id is placed directly into the WHERE text. For example, checker/visit/42
                // yields OlCard_Id=42, which returns one row or none because the union removes
                // duplicates.
                qb.appendWhere(OLCARD_ID + "=" + olCard_Id);
                qb.setTables(sQuery);
                break;
            case URI_MATCH_ID_UNFINISHED_DETAILS_VISITS_SET:
                qb.setTables(sQueryUnfinishedDetails);
                break;
            case URI_MATCH_ID_UNFINISHED_VISITS_SET:
                qb.setTables(sQueryUnfinished);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: " + uri);
        }

        // A null or empty sortOrder orders rows by OlCard_Id ascending.
        String finalSortOrder = TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder;
        // The same projection map serves all three subqueries.
        qb.setProjectionMap(getProjection());
        Cursor visitCursor = qb.query(db, projection, selection, selectionArgs, null, null, finalSortOrder);
        return visitCursor;
        }

        /**
         * Every write path throws for every URI, so this unit can only be queried.
         */
        @Override
        public Uri insert(int uriMatchId, Uri uri, ISQLDatabase db,
                ContentValues values, BOOL success) {
            throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow inserts: " + uri);
        }

        @Override
        public int delete(int uriMatchId, Uri uri, ISQLDatabase db,
                String selection, String[] selectionArgs) {
            throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow deletions: " + uri);
        }

        @Override
        public int update(int uriMatchId, Uri uri, ISQLDatabase db,
                ContentValues values, String selection, String[] selectionArgs) {
            throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow updates: " + uri);
        }

        @Override
        public String getType(int uriMatchId) {
            // There is no range check, so an id outside 0..2 throws
            // ArrayIndexOutOfBoundsException.
            return sTypes[uriMatchId];
        }

        @Override
        public String[] getUris() {
            return sUris;
        }

        @Override
        protected void populateRuleKeeper(RuleKeeper ruleKeeper) {
            // _ID is mapped onto OlCard_Id, a column every subquery produces, so cursor consumers
            // that need _id receive the card id.
            ruleKeeper.add(_ID, null, null, Rule.NO_ACTION, Rule.NO_ACTION,
                    OLCARD_ID);
            ruleKeeper.add(OLCARD_ID, null, null, Rule.NO_ACTION,
                    Rule.NO_ACTION, OLCARD_ID);
            // Ol_Id exists only in the two unfinished subqueries, and Route_Id and IsTodayVisit
            // exist only in sQueryUnfinished.
            ruleKeeper.add(OL_ID, null, null, Rule.NO_ACTION, Rule.NO_ACTION,
                    OL_ID);
            ruleKeeper.add(ROUTE_ID, null, null, Rule.NO_ACTION,
                    Rule.NO_ACTION, ROUTE_ID);
            ruleKeeper.add(IS_TODAY_VISIT, null, null, Rule.NO_ACTION,
                    Rule.NO_ACTION, IS_TODAY_VISIT);
        }
    }
}
