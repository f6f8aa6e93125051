/*
 * Reads and writes visit headers in tblOutletCardH, where Edit=1 marks the working copy of a visit
 * and Edit=0 its saved copy. insertVisit creates a working row and remembers its start time in
 * memory, and updateVisit changes only working rows. updateVisitSaveEdit deletes the old saved
 * rows and flips the working ones to saved, adding the elapsed seconds, while cancelUriVisitEdit
 * drops the working copy. VisitsDS answers the visits content URIs and builds a working copy from
 * a saved visit when an edit starts. The insert, update, save and cancel methods fire
 * Notifier.tblOutletCardH once they are done.
 */
package com.solroren.sw.SWE.db.units.Visit;

import android.content.ContentValues;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.db.DataSourceUnit;
import com.solroren.sw.SWE.db.DbInfo;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.corelib.compat.core.BOOL;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.ConcurrentHashMap;

import ra.dbengine.ISQLDatabase;

public class DbVisits
    implements BaseColumns {

    private static final String TABLE_NAME = "tblOutletCardH";

    public final static String OLCARD_DATE = "OLCardDate";
    public final static String OLCARD_ID = "OLCard_Id";
    public static final String OL_ID = "Ol_Id";

    public static final String BEGINTIME = "BeginTime";
    public static final String ENDTIME = "EndTime";

    public final static String SYNCSTATUS = "SyncStatus";
    public final static String ROUTE_ID = "Route_Id";
    public final static String COMMENTSDESTINATION = "CommentsDestination";
    public final static String COMMENTS = "Comments";
    public final static String CUSTOMER_ID = "Cust_id";
    public final static String REASON_ID = "Reason_Id";
    public final static String VISITTIMESEC = "VisitTimeSec";

    public static final String DISTRIBUTIONCAPTUREMODE = "DistributionCaptureMode";
    public static final String FACINGCAPTUREMODE = "FacingCaptureMode";
    public static final String INACCESSIBLE = "Inaccessible";
    public static final String MERCH_ID = "Merch_Id";

    public static final String VISIT_TYPE_ID = "OLCardType";
    public static final String VISIT_TRANSACTIONS = "Transactions";

    public static final int SYNC_STATUS_SKIP = 255;

    public final static String EDIT = "Edit";

    /**
     * Start time in milliseconds of each visit created by insertVisit in this process, keyed by
     * visit id. updateVisitSaveEdit reads it to add the visit's duration and then removes it. A
     * visit without an entry, such as one whose edit started through VisitsDS, gets zero added
     * seconds.
     */
    private static final ConcurrentHashMap<Long, Long> sVisitTimeInfo = new ConcurrentHashMap<>(2);

    /**
     * Deletes the saved draft headers of the outlet that currently has a working (Edit=1) visit
     * and leaves the working visit itself alone.
     */
    private static final String sDELETE_DRAFT_QUERY = "DELETE FROM " + TABLE_NAME + " WHERE Draft=1 AND Edit=0 AND Ol_Id=(SELECT Ol_Id FROM " + TABLE_NAME + " WHERE Edit=1)";
    public static final String sDELETE_PAUSE_QUERY = "DELETE FROM " + TABLE_NAME + " WHERE Paused=1 AND Edit=0 AND Ol_Id=(SELECT Ol_Id FROM " + TABLE_NAME + " WHERE Edit=1)";
    /**
     * [Ol_Id] is replaced textually; the date test compares local calendar days, so only a visit
     * paused today counts.
     */
    private static final String sHAS_PAUSED_VISIT_QUERY = "SELECT 1 FROM " + TABLE_NAME + " WHERE Ol_Id=[Ol_Id] AND Edit=0 AND Paused=1 AND date(OlCardDate)=date('now','localtime')";

    /**
     * These run in this order, with their placeholders replaced textually. The visit's old saved
     * distribution, facing and header are deleted first, so flipping the working rows to Edit=0
     * leaves one saved copy of each. The header update then needs no Edit test, since only the
     * working row is left. It sets SyncStatus 1, adds the elapsed seconds to VisitTimeSec (NULL
     * counts as 0), sets EndTime and fills a missing OrgStructureID from the module user. The
     * custom-field update is not limited to this visit.
     */
    private static final String sSAVE_VISIT_QUERIES[] = {
            "DELETE FROM tblOutletDistribution WHERE OLCard_Id=[visitId] AND Edit=0",
            "DELETE FROM tblOutletFacing WHERE OLCard_Id=[visitId] AND Edit=0",
            "DELETE FROM " + TABLE_NAME + " WHERE OLCard_Id=[visitId] AND Edit=0",
            "UPDATE " + TABLE_NAME + " SET Edit = 0,OLCardType = [OLCardType], " + "SyncStatus = 1,VisitTimeSec =ifnull(VisitTimeSec, 0)+[additionalVisitTime],EndTime = [endTime]," +
                    "OrgStructureID = ifnull(OrgStructureID, (select OrgStructureID from tblMobileModuleUser limit 1)) " +
                    "WHERE OLCard_Id = [visitId]",
            "UPDATE tblOutletDistribution SET Edit=0 WHERE OLCard_Id=[visitId] AND Edit=1",
            "UPDATE tblOutletFacing SET Edit=0 WHERE OLCard_Id=[visitId] AND Edit=1",
            "UPDATE tblOutletOrderHCustomField SET Edit=0 WHERE Edit=1",
            "UPDATE tblOutletOrderH SET Edit=0 WHERE OLCard_Id=[visitId] AND Edit!=0",
            };
    /**
     * Drops the working copy (any non-zero Edit) and marks the saved copy with SyncStatus 1; a
     * visit that was never saved simply disappears.
     */
    private static final String sCANCEL_VISIT_EDITING_QUERIES[] = {
            "DELETE FROM " + TABLE_NAME + " WHERE OLCard_Id=[visitId] AND Edit!=0",
            "UPDATE " + TABLE_NAME + " SET SyncStatus=1 WHERE OLCard_Id=[visitId] AND Edit=0"
    };
    /**
     * Sentinel ids for getVisit: 0 returns every row and 1 every working row, so visits with id 0
     * or 1 cannot be fetched one at a time through it.
     */
    public static final long VISITS_ALL = 0L;
    public static final long VISITS_ALL_ACTIVE = 1L;

    private static final String VISITS = "visits";
    private static final String OUTLET = "outlet";
    private static final String TRANSACTIONS = "transactions";
    private static final String FILTER = "filter";

    /**
     * Content URIs of the visits data source: visits/#, visits/#/edit|save|cancel and
     * visits/outlet/#. VisitsDS serves visits/# and visits/#/edit on the main authority.
     */
    private static Uri.Builder makeUriBuilder() {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(DbInfo.AUTHORITY).appendPath(VISITS);
    }

    /**
     * Example: visit 42 gives the content URI visits/42 under DbInfo.AUTHORITY, the form
     * VisitsDS.query accepts.
     */
    public static Uri getUriVisit(long visitId) {
        return makeUriBuilder().appendPath(Long.toString(visitId)).build();
    }

    /**
     * Visits of one outlet; a non-null filter travels as the filter query parameter.
     */
    public static Uri getUriVisits(long outletId, Object filter) {
        Uri.Builder builder = makeUriBuilder().appendPath(OUTLET).appendPath(Long.toString(outletId));
        if (filter != null) {
            builder.appendQueryParameter(FILTER, String.valueOf(filter));
        }
        return builder.build();
    }

    /**
     * Example: visit 42 gives visits/42 followed by the edit segment, with the transactions id as
     * the transactions query parameter, which VisitsDS.update parses.
     */
    public static Uri getUriVisitStartEdit(long visitId, eTransactions transactions) {
        return makeUriBuilder().appendPath(Long.toString(visitId)).appendPath(DataSourceUnit.A_EDIT)
                .appendQueryParameter(TRANSACTIONS, Integer.toString(transactions.getId())).build();
    }

    public static Uri getUriVisitSaveEdit(long visitId) {
        return makeUriBuilder().appendPath(Long.toString(visitId)).appendPath(DataSourceUnit.A_SAVE).build();
    }

    public static Uri getUriVisitCancelEdit(long visitId) {
        return makeUriBuilder().appendPath(Long.toString(visitId)).appendPath(DataSourceUnit.A_CANCEL).build();
    }

    /**
     * The visits data source of the main authority, for the URIs the old visit screens use:
     * visits/# (the visit's rows, queried) and visits/#/edit (an update that starts the edit of a
     * saved visit, as updateVisitSaveEdit and cancelUriVisitEdit end it).
     */
    public static class VisitsDS extends DataSourceUnit {
        /**
         * Match ids are positions in sUris, and getType indexes sTypes with the same ids, so the
         * two arrays must keep the same order.
         */
        private static final int URI_MATCH_ID_VISIT = 0;
        private static final int URI_MATCH_ID_VISIT_START_EDIT = 1;
        private static final String[] sUris = {VISITS + "/#", VISITS + "/#/" + A_EDIT};
        private static final String[] sTypes = {CONTENT_TYPE_PART_ITEM + VISITS, CONTENT_TYPE_PART_ITEM + VISITS};

        /**
         * The saved visit's working copy: its Edit=1 row, with the transactions it is edited for,
         * and Edit=1 copies of its distribution and facing, which the save deletes and flips back.
         * Binds the visit id, except in the first statement, which binds the transactions first.
         */
        private static final String[] sSTART_EDIT_QUERIES = {
                "INSERT INTO " + TABLE_NAME + " (OLCard_Id, Edit, OL_Id, Merch_Id, OLCardDate, BeginTime, EndTime, Inaccessible, Reason_Id, " +
                        "DistributionCaptureMode, Comments, CommentsDestination, Route_Id, VisitTimeSec, FacingCaptureMode, Cust_Id, OLCardType, " +
                        "OrgStructureID, FixedOLCard_Id, Transactions, SyncStatus, QuickOrder, DelegatedOrgStructureID, VisitedActivities, CompletionReasonTS, VisitTypeID) " +
                        "SELECT OLCard_Id, 1, OL_Id, Merch_Id, OLCardDate, BeginTime, EndTime, Inaccessible, Reason_Id, " +
                        "DistributionCaptureMode, Comments, CommentsDestination, Route_Id, VisitTimeSec, FacingCaptureMode, Cust_Id, OLCardType, " +
                        "OrgStructureID, FixedOLCard_Id, ?, 0, QuickOrder, DelegatedOrgStructureID, VisitedActivities, CompletionReasonTS, VisitTypeID FROM " + TABLE_NAME + " WHERE Edit=0 AND OLCard_Id=?",
                "DELETE FROM tblOutletDistribution WHERE OLCard_Id=? AND Edit=1",
                "DELETE FROM tblOutletFacing WHERE OLCard_Id=? AND Edit=1",
                "INSERT INTO tblOutletDistribution(OLCard_Id, Product_Id, Price, IsSetup, IsPresent, Edit, OutOfStockReason) SELECT OLCard_Id, Product_Id, Price, IsSetup, IsPresent, 1, OutOfStockReason FROM tblOutletDistribution WHERE OLCard_Id=? AND Edit=0",
                "INSERT INTO tblOutletFacing(OLCard_Id, Product_Id, Price, IsSetup, IsPresent, Edit) SELECT OLCard_Id, Product_Id, Price, IsSetup, IsPresent, 1 FROM tblOutletFacing WHERE OLCard_Id=? AND Edit=0",
        };

        @Override
        protected String[] getUris() {
            return sUris;
        }

        @Override
        protected void populateRuleKeeper(com.solroren.sw.SWE.db.utils.RuleKeeper ruleKeeper) {
        }

        @Override
        protected Cursor query(int uriMatchId, Uri uri, ISQLDatabase db, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
            // Only visits/# can be queried; the edit URI and anything else are rejected.
            if (uriMatchId != URI_MATCH_ID_VISIT)
                throw new IllegalArgumentException(DbInfo.ERROR_QUERY + uri);
            // the visit id first, then the caller's selection and its arguments
            String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
            // Path segment 0 is "visits", so segment 1 holds the visit id.
            args[0] = uri.getPathSegments().get(1);
            if (selectionArgs != null)
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            // Example: visits/42 with selection "Edit=?" and args {"1"} runs OLCard_Id=? AND
            // (Edit=?) with {"42", "1"}; the parentheses keep an OR in the caller's selection
            // inside the id test.
            String where = OLCARD_ID + "=?" + (selection == null ? "" : " AND (" + selection + ")");
            return db.query(TABLE_NAME, projection, where, args, null, null, sortOrder);
        }

        @Override
        protected String getType(int uriMatchId) {
            return sTypes[uriMatchId];
        }

        @Override
        protected int delete(int uriMatchId, Uri uri, ISQLDatabase db, String where, String[] whereArgs) {
            throw new IllegalArgumentException(DbInfo.ERROR_DELETE + uri);
        }

        @Override
        protected int update(int uriMatchId, Uri uri, ISQLDatabase db, ContentValues values, String where, String[] whereArgs) {
            // Only the edit URI can be updated; values, where and whereArgs are ignored.
            if (uriMatchId != URI_MATCH_ID_VISIT_START_EDIT)
                throw new IllegalArgumentException(DbInfo.ERROR_UPDATE + uri);
            long visitId = Long.parseLong(uri.getPathSegments().get(1));
            // A missing transactions parameter makes Integer.parseInt throw before anything is
            // written. The returned count is what execSQL reports for this header copy, not for
            // the detail copies.
            int count = db.execSQL(sSTART_EDIT_QUERIES[0], new Object[]{Integer.parseInt(uri.getQueryParameter(TRANSACTIONS)), visitId});
            // The Edit=1 distribution and facing rows are deleted before they are copied again, so
            // starting an edit twice does not duplicate them.
            for (int i = 1; i < sSTART_EDIT_QUERIES.length; i++)
                db.execSQL(sSTART_EDIT_QUERIES[i], new Object[]{visitId});
            markForChangeNotification(TABLE_NAME);
            return count;
        }

        @Override
        protected Uri insert(int uriMatchId, Uri uri, ISQLDatabase db, ContentValues values, BOOL success) {
            throw new IllegalArgumentException(DbInfo.ERROR_INSERT + uri);
        }
    }

    /**
     * Picks one customer by priority: the lowest priority wins, and a tie goes to the smallest
     * cust_id. Priority 0 is the module user's customer, 1 the outlet's customer when it has a
     * warehouse base, 2 the customers of the outlet's warehouses and 3 the outlet's own cust_id.
     * Priorities 1 and 2 apply only while the tblPreferences row the query names holds 1. Example:
     * with no module-user customer and that preference off, only priority 3 is left, so an outlet
     * with cust_id 15 returns 15.
     */
    public static int getDefaultCustomerForVisit(long pOutletId) {
        String sQUERY = "SELECT cust_id, 0 prio FROM tblMobileModuleUser WHERE cust_id IS NOT NULL UNION ALL " +
                        "SELECT cust_id, prio FROM (" +
                            "SELECT c.cust_id, 1 prio FROM tblCustomers c, tblOutlets o WHERE o.ol_id=[outletId] AND o.cust_id=c.cust_id AND c.WarehouseBaseID IS NOT NULL UNION ALL " +
                            "SELECT w.cust_id, 2 FROM tblOutletWarehouses ow, tblWarehouses w WHERE ow.ol_id=[outletId] AND ow.W_id=w.W_id" +
                ") x WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) UNION ALL " +
                            "SELECT cust_id, 3 FROM tblOutlets WHERE ol_id=[outletId] ORDER BY prio, cust_id LIMIT 1";
        // The outlet id is replaced textually in all three places the query uses it.
        sQUERY = sQUERY.replace("[outletId]", Long.toString(pOutletId));
        return (int)MainDbProvider.queryForLong(sQUERY);
    }

    public static int updateVisit(long visitId, ContentValues data) {
        // Puts SyncStatus 0 into the caller's own ContentValues, so that object changes too, and
        // the edited visit is marked as not synced.
        data.put(SYNCSTATUS, 0);
        // Only the working row is updated; the saved copy of the visit stays as it is until
        // updateVisitSaveEdit.
        int updatedRowsCount = update(TABLE_NAME, data, EDIT + '=' + 1 + " AND " + OLCARD_ID + '=' + visitId);
        Notifier.tblOutletCardH.fireEvent();
        return updatedRowsCount;
    }

    public static void insertVisit(long visitId, ContentValues data) {
        ContentValues insertValue = new ContentValues();
        // Seeds every column (DBRowCol, the table's column an entry stands for: _ID is OLCard_Id)
        // with its second default (aValueB); null defaults store NULL. The BeginTime/EndTime
        // defaults are overwritten just below, and the caller's data is applied last, so it wins
        // over everything.
        populateRuleKeeper(
            (aField, aValue, aValueB, aRuleA, aRuleB, DBRowCol) -> insertValue.put(DBRowCol, aValueB));
        insertValue.put(OLCARD_ID, visitId);
        insertValue.put(EDIT, "1");

        // One Calendar feeds both the Julian day columns and the millisecond start time, so the
        // duration counted at save starts at the same instant as BeginTime.
        Calendar date = new GregorianCalendar();
        double julianDay = JulianDay.dateToJulianDay(date);
        insertValue.put(OLCARD_DATE, julianDay);
        insertValue.put(BEGINTIME, julianDay);
        insertValue.put(ENDTIME, julianDay);
        if (data != null) {
            insertValue.putAll(data);
        }
        // Goes through REPLACE INTO, so a row that clashes with a unique key of the table is
        // replaced instead of failing the insert.
        insert(TABLE_NAME, insertValue);
        sVisitTimeInfo.put(visitId, date.getTimeInMillis());
        Notifier.tblOutletCardH.fireEvent();
    }

    /**
     * Builds UPDATE [table] SET [a]=?,[b]=? WHERE aWhere, binding values in key order. aValues
     * needs at least one entry, and a null aWhere updates every row. Example: {SyncStatus: 0} with
     * "Edit=1 AND OLCard_Id=42" gives UPDATE [tblOutletCardH] SET [SyncStatus]=? WHERE Edit=1 AND
     * OLCard_Id=42.
     */
    private static int update(String aTableName, ContentValues aValues, String aWhere) {

        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE [").append(aTableName).append("] SET ");

        int i = 0;
        // Keys are read once into an array so column names and bound values stay paired by index.
        String[] sFilds = aValues.keySet().toArray(new String[0]);
        Object[] sValues = new Object[sFilds.length];
        for(String s: sFilds) {
            if(i > 0) sql.append(",");
            sql.append("[").append(s).append("]=?");
            sValues[i++] = aValues.get(s);
        }

        if(aWhere != null) sql.append(" WHERE ").append(aWhere);

        return MainDbProvider.execSQL(sql.toString(), sValues);
    }

    /**
     * Builds REPLACE INTO [table]([a],[b])values(?,?), binding each value at the position of its
     * column.
     */
    private static void insert(String aTableName, ContentValues aValues) {

        StringBuilder sql = new StringBuilder();
        StringBuilder sqlVal = new StringBuilder();

        sql.append("REPLACE INTO [").append(aTableName).append("](");

        int i = 0;
        String[] sFilds = aValues.keySet().toArray(new String[0]);
        Object[] sValues = new Object[sFilds.length];
        for(String s: sFilds) {
            if(i > 0) { sql.append(","); sqlVal.append(","); }
            sql.append("[").append(s).append("]");
            sqlVal.append("?");
            sValues[i++] = aValues.get(s);
        }

        sql.append(")values(").append(sqlVal).append(")");

        MainDbProvider.execSQL(sql.toString(), sValues);
    }

    /**
     * Any id other than the two sentinels returns only the saved (Edit=0) row of that visit, never
     * its working copy.
     */
    public static Cursor getVisit(long visitID) {
        String sQUERY = "SELECT * FROM " + TABLE_NAME;

        if (VISITS_ALL_ACTIVE == visitID) {
            sQUERY += " WHERE " + EDIT + "=1";
        } else if (VISITS_ALL == visitID) {
            // all visits, no filter
        } else {
            sQUERY += " WHERE " + EDIT + "=0 AND " + OLCARD_ID + '=' + visitID;
        }

        return MainDbProvider.query(sQUERY, visitID);
    }

    /**
     * Saves the working copy over the saved one. Example: a visit started at 10 000 ms and saved
     * at 71 600 ms lasted 61.6 s, which rounds to 62 added seconds; with no recorded start, 0 is
     * added. OLCardType defaults to 1 when aValues lacks it, and no other value in aValues is
     * written. The result is always Integer.MAX_VALUE, whatever the statements changed.
     */
    public static int updateVisitSaveEdit(long visitID, ContentValues aValues) {
        GregorianCalendar dateCalendar = new GregorianCalendar();
        long endTime = dateCalendar.getTimeInMillis();
        String sAdditionalVisitTime;
        Long startTime;
        if (null == (startTime = sVisitTimeInfo.get(visitID))) {
            startTime = endTime;
        }

        sAdditionalVisitTime = Long.toString(Math.round((endTime - startTime) / 1000d));

        dateCalendar.setTimeInMillis(endTime);
        String sEndTime = Double.toString(JulianDay.dateToJulianDay(dateCalendar));
        String sOLCardType = aValues.getAsString("OLCardType");
        if (sOLCardType == null) {
            sOLCardType = "1";
        }

        for (String sQry : sSAVE_VISIT_QUERIES) {
            // Every placeholder is replaced in each statement; statements without placeholders run
            // unchanged.
            sQry = sQry.replace("[visitId]", String.valueOf(visitID)).replace("[additionalVisitTime]", sAdditionalVisitTime).replace("[endTime]", sEndTime).replace("[OLCardType]", sOLCardType);
            MainDbProvider.execSQL(sQry);
        }

        // The entry is removed after the save, so a later save of the same visit without a new
        // insertVisit adds no time.
        sVisitTimeInfo.remove(visitID);

        Notifier.tblOutletCardH.fireEvent();
        return Integer.MAX_VALUE;
    }

    /**
     * Returns Integer.MAX_VALUE whatever was deleted.
     */
    public static int cancelUriVisitEdit(long visitID) {
        for (String sQry : sCANCEL_VISIT_EDITING_QUERIES) {
            sQry = sQry.replace("[visitId]", String.valueOf(visitID));
            MainDbProvider.execSQL(sQry);
        }
        // An order edited in the visit and saved (DbOrders.orderEditFinish) keeps its header, as the
        // visit's save gives it; a cancelled visit's own orders are dropped before it is cancelled.
        MainDbProvider.execSQL("UPDATE tblOutletOrderH SET Edit=0 WHERE OLCard_Id=? AND Edit!=0", visitID);
        Notifier.tblOutletCardH.fireEvent();
        return Integer.MAX_VALUE;
    }

    /**
     * The inner query joins working rows with unedited saved rows, but the outer Edit=1 test keeps
     * only working rows. The result is therefore the OLCard_Id of a working row of outlet ol_id;
     * if there are several, no ordering picks among them.
     */
    public static long getNewVisitId(long ol_id) {
        String query = "SELECT OlCard_id FROM(SELECT * FROM "
                + TABLE_NAME
                + " WHERE Edit!=0 OR (OlCard_id NOT IN(SELECT OlCard_id FROM "
                + TABLE_NAME
                + " WHERE Edit!=0) AND Edit=0)) s WHERE "
                + OL_ID
                + '=' + ol_id + " AND Edit=1"
        ;
        return MainDbProvider.queryForLong(query);
    }

    /**
     * Callback that populateRuleKeeper calls once per header column, with the field key, two
     * default values, two rules and the column name; insertVisit uses only the second default and
     * the column name.
     */
    private interface RuleKeeper {
        String EMPTY_STR = "";
        String ZERO = "0";
        String TIME_ZERO = "2415018.5";
        String JULIANTIME = "_Jx8\u0445"+"T:";
        String JULIANDAY = "_Jx8\u0445"+"D:";
        String P1 = "1";
        String P9 = "9";
        String M1 = "-1";
        String HYPHEN = "-";
        String M1_DOUBLE = "-1.0";
        String P2 = "2";
        String P7 = "7";

        void add(String aField, String aValue, String aValueB, DbVisits.Rule aRuleA, DbVisits.Rule aRuleB, String DBRowCol);
    }

    /**
     * Rules are only passed to RuleKeeper.add; nothing in this class acts on them.
     */
    enum Rule {
        NO_ACTION,
        REMOVE,
        UPDATE_WITH_DEF,
        SET_TO_DEF,
        ADD_DEF
    }

    /**
     * Works only while the outlet's working visit exists, since the query finds the outlet through
     * that row.
     */
    public static void deleteDraft(){
        MainDbProvider.execSQL(sDELETE_DRAFT_QUERY);
    }

    public static boolean hasPausedVisit(long pOutletId) {
        final String sQry = sHAS_PAUSED_VISIT_QUERY.replace("[Ol_Id]", String.valueOf(pOutletId));
        return MainDbProvider.hasRows(sQry);
    }

    /**
     * _ID and OLCARD_ID both name the OLCard_Id column, so insertVisit seeds that column twice
     * before setting the real id. Entries with a null second default, such as Cust_id, OLCardType
     * and Transactions, seed NULL. For example, a new visit without caller data gets
     * FacingCaptureMode 2, Merch_Id -1 and VisitTimeSec 0.
     */
    private static void populateRuleKeeper(DbVisits.RuleKeeper aRuleKeeper) {
        aRuleKeeper.add(DbVisits._ID, null, null, DbVisits.Rule.REMOVE , DbVisits.Rule.REMOVE,  DbVisits.OLCARD_ID);
        aRuleKeeper.add(DbVisits.OLCARD_ID, null, null, DbVisits.Rule.REMOVE , DbVisits.Rule.REMOVE,  DbVisits.OLCARD_ID);
        aRuleKeeper.add(DbVisits.BEGINTIME, RuleKeeper.ZERO, RuleKeeper.JULIANTIME, DbVisits.Rule.REMOVE , DbVisits.Rule.REMOVE,  DbVisits.BEGINTIME);
        aRuleKeeper.add(DbVisits.OLCARD_DATE, null, null, DbVisits.Rule.REMOVE , DbVisits.Rule.REMOVE,  DbVisits.OLCARD_DATE);
        aRuleKeeper.add(DbVisits.ENDTIME, null, RuleKeeper.JULIANTIME, DbVisits.Rule.REMOVE , DbVisits.Rule.REMOVE,  DbVisits.ENDTIME);
        aRuleKeeper.add(DbVisits.REASON_ID, RuleKeeper.M1, RuleKeeper.M1, DbVisits.Rule.NO_ACTION , null,  DbVisits.REASON_ID);
        aRuleKeeper.add(DbVisits.CUSTOMER_ID, null, null, null , null,  DbVisits.CUSTOMER_ID);
        aRuleKeeper.add(DbVisits.COMMENTS, RuleKeeper.EMPTY_STR, RuleKeeper.EMPTY_STR, DbVisits.Rule.NO_ACTION , null,  DbVisits.COMMENTS);
        aRuleKeeper.add(DbVisits.COMMENTSDESTINATION, RuleKeeper.M1, RuleKeeper.M1, DbVisits.Rule.NO_ACTION , null,  DbVisits.COMMENTSDESTINATION);
        aRuleKeeper.add(DbVisits.VISITTIMESEC, null, RuleKeeper.ZERO, DbVisits.Rule.ADD_DEF , DbVisits.Rule.ADD_DEF,  DbVisits.VISITTIMESEC);
        aRuleKeeper.add(DbVisits.ROUTE_ID, RuleKeeper.M1, RuleKeeper.M1 , DbVisits.Rule.NO_ACTION , null,  DbVisits.ROUTE_ID);
        aRuleKeeper.add(DbVisits.SYNCSTATUS, null, String.valueOf(0), DbVisits.Rule.NO_ACTION , DbVisits.Rule.ADD_DEF,  DbVisits.SYNCSTATUS);
        aRuleKeeper.add(DbVisits.OL_ID, null, RuleKeeper.M1, DbVisits.Rule.NO_ACTION , DbVisits.Rule.ADD_DEF,  DbVisits.OL_ID);
        aRuleKeeper.add(DbVisits.INACCESSIBLE, null, RuleKeeper.ZERO, DbVisits.Rule.NO_ACTION , DbVisits.Rule.ADD_DEF,  DbVisits.INACCESSIBLE);
        aRuleKeeper.add(DbVisits.DISTRIBUTIONCAPTUREMODE, null, RuleKeeper.ZERO, DbVisits.Rule.NO_ACTION , DbVisits.Rule.ADD_DEF,  DbVisits.DISTRIBUTIONCAPTUREMODE);
        aRuleKeeper.add(DbVisits.FACINGCAPTUREMODE, null, RuleKeeper.P2, DbVisits.Rule.NO_ACTION , DbVisits.Rule.ADD_DEF,  DbVisits.FACINGCAPTUREMODE);
        aRuleKeeper.add(DbVisits.MERCH_ID, null, RuleKeeper.M1, DbVisits.Rule.NO_ACTION , DbVisits.Rule.ADD_DEF,  DbVisits.MERCH_ID);
        aRuleKeeper.add(DbVisits.EDIT, null, null, DbVisits.Rule.REMOVE , DbVisits.Rule.REMOVE,  DbVisits.EDIT);
        aRuleKeeper.add(DbVisits.VISIT_TYPE_ID, null, null, null, null, DbVisits.VISIT_TYPE_ID);
        aRuleKeeper.add(DbVisits.VISIT_TRANSACTIONS, null, null, null, null, DbVisits.VISIT_TRANSACTIONS);
    }

}
