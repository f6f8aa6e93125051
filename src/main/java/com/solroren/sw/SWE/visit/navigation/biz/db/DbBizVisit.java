/*
 * Manages outlet visit records in tblOutletCardH, where Edit=1 marks the working copy being edited
 * and Edit=0 the saved row. createVisit, restoreVisit and editVisit produce a working copy and
 * return it through getVisit, which throws when no Edit=1 row exists. The public SQL arrays let
 * callers save or cancel that copy. Visit timing lives in three static maps keyed by visit id: the
 * start paths record a begin time, saveVisitFinishTime records the finish, and getVisitTimeSec and
 * getSavedVisitFinishTrueServiceTime read and remove those entries. It also stores per-activity
 * filter, sort and search state, visited markers and activity ordering, mostly by substituting
 * bracketed placeholders with String.replace.
 */
package com.solroren.sw.SWE.visit.navigation.biz.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.binders.Counters;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.visit.navigation.biz.BizNavigator;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.logback.Log;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every member is static, so the only shared state is the three timing maps, which any thread can
 * reach.
 */
public class DbBizVisit {
    private static final String TAG = "DbBizVisit";
    /**
     * Run in order: the DELETE clears the row for this visit and activity, then the REPLACE writes
     * the new one. [filters] and [search] sit inside quotes, but [sort] does not, so it must be
     * numeric.
     */
    private final static String SQL_SAVE_ACTIVITY_STATE[] = new String[]{
            "DELETE FROM tblVisitActivitiesState WHERE OLCard_Id = [ol_card_id] AND ActivityId = '[activity_id]' ",
            "REPLACE INTO tblVisitActivitiesState (OLCard_Id, ActivityId, FiltersState, SortState, SearchState) VALUES ([ol_card_id], '[activity_id]', '[filters]', [sort], '[search]')"
    };
    private static final String SQL_GET_ACTIVITY_FILTERS_STATE = "SELECT FiltersState FROM tblVisitActivitiesState WHERE OLCard_Id = [ol_card_id] AND ActivityId = '[activity_id]'";
    /**
     * ifnull turns a stored NULL sort into -1, the same value getActivitySortState passes to
     * queryForInt.
     */
    private static final String SQL_GET_ACTIVITY_SORT_STATE = "SELECT ifnull(SortState, -1) SortState FROM tblVisitActivitiesState WHERE OLCard_Id = [ol_card_id] AND ActivityId = '[activity_id]'";
    private static final String SQL_GET_ACTIVITY_SEARCH_STATE = "SELECT SearchState FROM tblVisitActivitiesState WHERE OLCard_Id = [ol_card_id] AND ActivityId = '[activity_id]'";
    /**
     * Only the working copy has Edit=1. While editVisit is active, a saved Edit=0 row with the
     * same OLCard_Id can exist alongside it.
     */
    private static final String SQL_GET_UNFINISHED_VISIT_ID = "SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1";
    /**
     * Matches a saved, non-draft, non-quick-order visit from today for the outlet. Its type must
     * be NULL or not one flagged IsMain=0, and SyncStatus must not count as synced under
     * SyncStatusFlag.qryIsSynced.
     */
    private static final String SQL_EXISTS_TODAY_NOT_SYNCED_VISIT =
            "SELECT 1 " +
                    "FROM tblOutletCardH " +
                    "WHERE Edit=0 " +
                    "AND Ol_Id=[Ol_Id] " +
                    "AND date(OLCardDate)=date('now', 'localtime') " +
                    "AND QuickOrder!=1 " +
                    "AND ifnull(VisitTypeID,-1) NOT IN(SELECT vt.VisitTypeID FROM tblMMVisitTypes vt WHERE vt.IsMain=0) " +
                    "AND Draft=0 " +
                    "AND (" + SyncStatusFlag.qryIsSynced("SyncStatus") + ")=0 " +
                    "ORDER BY OLCardDate DESC, BeginTime DESC " +
                    "LIMIT 1";
    private static final String SQL_SET_VISITED_ACTIVITIES = "UPDATE tblOutletCardH SET VisitedActivities = [VisitedActivities] WHERE OLCard_Id = [OLCard_Id]";
    private static final String SQL_GET_VISITED_ACTIVITIES = "SELECT VisitedActivities FROM tblOutletCardH WHERE OLCard_Id = [ol_card_id]";
    /**
     * Removes GPS rows whose visit no longer has a header row in any edit state.
     */
    private static final String SQL_DELETE_EXTRA_GPS = "DELETE FROM tblOutletCardGPS WHERE OLCard_Id NOT IN ( SELECT OLCard_Id FROM tblOutletCardH )";
    private static final String SQL_OUTLET_HAS_TODAYS_DRAFT_VISIT = "SELECT 1 FROM tblOutletCardH WHERE Ol_id=[outletId] AND Draft!=0 AND date(OLCardDate)=date('now','localtime') ";
    /**
     * The second column is a fractional Julian day built from the date of OLCardDate and the time
     * of BeginTime. hasActiveVisit reuses this query and reads only its first column.
     */
    private static final String SQL_GET_EDITING_VISIT = "SELECT s.OLCard_Id, julianday(date(s.OLCardDate), time(s.BeginTime)) FROM tblOutletCardH s WHERE s.Edit = 1";
    /**
     * The CTE pairs each of the outlet owners' org structures with its activity types by matching
     * a comma-wrapped list: ",3,7," matches type 7 through '%,7,%'. DelegatedOrgStructureID is the
     * first owner org structure, other than the user's, that has a type the user's org structure
     * lacks, or NULL. The single tblMobileModuleUser row supplies Merch_Id and OrgStructureID.
     * OLCardDate, BeginTime and EndTime all get the same value, which SQL_SAVE_VISIT later detects
     * through BeginTime==EndTime.
     */
    private static final String SQL_CREATE_VISIT =
            "WITH AllOrgstrActivityTypes AS (SELECT at.ActivityType, oo.OrgStructureID FROM tblOutletOwners oo, tblActivityTypes at WHERE OL_Id = [OL_Id] AND oo.ActivityTypes LIKE '%,' || at.ActivityType || ',%' )" +
            "INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id, Merch_Id, OLCardDate, BeginTime, EndTime, Inaccessible, Reason_Id, DistributionCaptureMode, Comments, CommentsDestination, Route_Id, VisitTimeSec, FacingCaptureMode, Cust_Id, OLCardType, OrgStructureID, FixedOLCard_Id, Transactions, SyncStatus, QuickOrder, DelegatedOrgStructureID, CompletionReasonTS, VisitTypeID) " +
                    "SELECT [OLCard_Id] OLCard_Id, 1 Edit, [OL_Id] OL_Id, mmu.Merch_id Merch_Id, [BeginTime_True] OLCardDate, [BeginTime_True] BeginTime, [BeginTime_True] EndTime, 0 Inaccessible, null Reason_Id, [DistributionCaptureMode] DistributionCaptureMode, NULL Comments, NULL CommentsDestination, [Route_Id] Route_Id, 0 VisitTimeSec, CAST((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=133) as int) FacingCaptureMode, [Cust_Id] Cust_Id, 0 OLCardType, mmu.OrgStructureID OrgStructureID, NULL FixedOLCard_Id, 0 Transactions, 0 SyncStatus,[isQuickOrder] QuickOrder,(SELECT aoat.OrgStructureID FROM AllOrgstrActivityTypes aoat WHERE aoat.OrgStructureID <> mmu.OrgStructureID AND aoat.ActivityType NOT IN (SELECT aat.ActivityType FROM AllOrgstrActivityTypes aat WHERE aat.OrgStructureID = mmu.OrgStructureID) LIMIT 1) DelegatedOrgStructureID, NULL CompletionReasonTS, [visitTypeId] VisitTypeID FROM tblMobileModuleUser mmu LIMIT 1";
    /**
     * The ? parameters bind in this order: card type, customer, distribution mode, inaccessible,
     * reason, comments, destination, id. OrgStructureID is only filled from the user row when it
     * is NULL.
     */
    private static final String SQL_UPDATE_VISIT = "UPDATE tblOutletCardH SET SyncStatus = 1,OLCardType = ?, Cust_Id = ?, DistributionCaptureMode = ?, Inaccessible = ?, Reason_Id = ?, Comments = ?, CommentsDestination = ?, OrgStructureID = ifnull(OrgStructureID, (select OrgStructureID from tblMobileModuleUser limit 1))  WHERE Edit=1 AND OLCard_Id=?";

    /**
     * Draft DESC comes first, so a draft from today outranks a newer non-draft. Unlike the
     * availability query, this one does not filter by visit type.
     */
    private static final String SQL_GET_LAST_TODAY_VISIT_ID = "SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=0 AND Ol_Id=[Ol_Id] AND date(OLCardDate)=date('now', 'localtime') AND QuickOrder!=1 ORDER BY Draft DESC, BeginTime DESC LIMIT 1";
    /**
     * Returns the Inaccessible flag of today's newest saved main-type visit for the outlet.
     */
    private static final String SQL_GET_LAST_TODAY_VISIT_AVAILABILITY = "SELECT Inaccessible FROM tblOutletCardH WHERE Edit=0 AND Ol_Id=[Ol_Id] AND date(OLCardDate)=date('now', 'localtime') AND QuickOrder!=1 AND ifnull(VisitTypeID,-1) NOT IN(SELECT vt.VisitTypeID FROM tblMMVisitTypes vt WHERE vt.IsMain=0) ORDER BY OLCardDate DESC, BeginTime DESC LIMIT 1";

    /**
     * editVisit runs these in order. First it copies the saved header into an Edit=1 row,
     * resetting Transactions and SyncStatus to 0. Then it drops order headers with nonzero Edit.
     * Next it deletes leftover Edit=1 distribution and facing rows before re-copying them from
     * Edit=0, so repeated edits do not duplicate rows. Last it copies the additional-comment rows.
     */
    private static final String SQL_EDIT_VISIT[] = new String[]{
            "INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id, Merch_Id, OLCardDate, BeginTime, EndTime, Inaccessible, Reason_Id, " +
                    "DistributionCaptureMode, Comments, CommentsDestination, Route_Id, VisitTimeSec, FacingCaptureMode, Cust_Id, OLCardType, " +
                    "OrgStructureID, FixedOLCard_Id, Transactions, SyncStatus, QuickOrder, DelegatedOrgStructureID, VisitedActivities, CompletionReasonTS, VisitTypeID) " +
                    "SELECT OLCard_Id, 1, OL_Id, Merch_Id, OLCardDate, BeginTime, EndTime, Inaccessible, Reason_Id, " +
                    "DistributionCaptureMode, Comments, CommentsDestination, Route_Id, VisitTimeSec, FacingCaptureMode, Cust_Id, OLCardType, " +
                    "OrgStructureID, FixedOLCard_Id, 0, 0, QuickOrder, DelegatedOrgStructureID, VisitedActivities, CompletionReasonTS, VisitTypeID FROM tblOutletCardH WHERE Edit=0 AND OLCard_Id=[OLCard_Id]",

            "DELETE FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id] AND Edit <> 0 ",

            "DELETE FROM tblOutletDistribution WHERE OLCard_Id=[OLCard_Id] AND Edit=1",

            "DELETE FROM tblOutletFacing WHERE OLCard_Id=[OLCard_Id] AND Edit=1",

            "INSERT INTO tblOutletDistribution(OLCard_Id, Product_Id, Price, IsSetup, IsPresent, Edit, OutOfStockReason) SELECT OLCard_Id, Product_Id, Price, IsSetup, IsPresent, 1, OutOfStockReason FROM tblOutletDistribution WHERE OLCard_Id=[OLCard_Id] AND Edit=0",

            "INSERT INTO tblOutletFacing(OLCard_Id, Product_Id, Price, IsSetup, IsPresent, Edit) SELECT OLCard_Id, Product_Id, Price, IsSetup, IsPresent, 1 FROM tblOutletFacing WHERE OLCard_Id=[OLCard_Id] AND Edit=0",

            "INSERT INTO tblOutletCardHAdd (OLCard_Id, Activity_Id, Edit, Comment) SELECT OLCard_Id, Activity_Id, 1, Comment FROM tblOutletCardHAdd WHERE OLCard_Id=[OLCard_Id] AND Edit=0 ",

    };

    /**
     * Deletes the working copy and its added rows and flags the saved row with SyncStatus=1. GPS
     * and step rows are deleted only when no saved Edit=0 header exists. Activity state, visited
     * markers and check-rule rows are always cleared. [OL_CARD_ID] must be replaced in every
     * statement.
     */
    public final static String SQL_CANCEL_VISIT[] = new String[]{
            "DELETE FROM tblOutletCardH WHERE OlCard_Id=[OL_CARD_ID] AND Edit!=0",
            "UPDATE tblOutletCardH SET SyncStatus=1 WHERE OlCard_Id=[OL_CARD_ID] AND Edit=0",
            "DELETE FROM tblOutletCardHAdd WHERE OLCard_Id=[OL_CARD_ID] AND Edit!=0",
            "DELETE FROM tblOutletCardGPS WHERE OLCard_Id= [OL_CARD_ID] AND not exists(SELECT 1 FROM tblOutletCardH WHERE OLCard_id= [OL_CARD_ID] AND edit=0)",
            "DELETE FROM tblVisitActivitiesState WHERE OLCard_Id= [OL_CARD_ID]",
            "DELETE FROM tblActivityVisited WHERE OLCard_Id= [OL_CARD_ID]",
            "DELETE FROM tblOutletCardSteps WHERE OLCard_Id= [OL_CARD_ID] AND not exists(SELECT 1 FROM tblOutletCardH WHERE OLCard_id= [OL_CARD_ID] AND edit=0)",
            "DELETE FROM tblReportsVisitCheckRules WHERE OLCard_Id= [OL_CARD_ID] ",
            "DELETE FROM tblOutletCardSteps WHERE OLCard_Id= [OL_CARD_ID] AND Step_Begin_DateTime >= (SELECT Step_Begin_DateTime FROM tblOutletCardSteps WHERE Step_ID =31 ORDER BY Step_Begin_DateTime DESC LIMIT 1);",
    };
    /**
     * ActivityId is substituted inside quotes, while OlCard_Id is substituted bare and must be
     * numeric.
     */
    private static final String SQL_GET_VISITED_ACTIVITY = "SELECT 1 FROM tblActivityVisited WHERE OlCard_Id=[OlCard_Id] AND ActivityId='[ActivityId]'";

    /**
     * The order matters: the copy from the _E staging table must run before the DELETE empties it.
     * OrderNo is kept only when a matching order header exists, otherwise it is stored as NULL.
     */
    public final static String[] SAVE_SCANNED_CODES_QUERIES = new String[]{
            "REPLACE INTO tblOutletCardScanCode(Scan_Id, OLCard_Id, Activity_Id, ScanCodeType, ScanCode, Distance, OrderNo, Document_Id, SyncStatus) " +
                    "SELECT sc.Scan_Id, sc.OLCard_Id, sc.Activity_Id, sc.ScanCodeType, sc.ScanCode, sc.Distance, " +
                    "CASE WHEN sc.OrderNo IS NOT NULL AND EXISTS (SELECT 1 FROM tblOutletOrderH h WHERE h.OrderNo = sc.OrderNo) THEN sc.OrderNo ELSE null END, sc.Document_Id, sc.SyncStatus " +
                    "FROM tblOutletCardScanCode_E sc",

            "DELETE FROM tblOutletCardScanCode_E"
    };

    /**
     * Deletes the old saved rows first, so promoting the Edit=1 row leaves exactly one header per
     * id. EndTime takes [EndTime_TrueService] only while the working row still has
     * BeginTime==EndTime, as createVisit leaves it. Otherwise its own EndTime is kept.
     * [additionalColumns] follows the last assignment directly, so it must be empty or begin with
     * a comma. The cap step turns a 1500 s total into 1200 s when the begin time is 10:00:00 and
     * EndTimeChange is 10:20:00. The custom-field commit touches every Edit=1 row, not only this
     * visit's.
     */
    public final static String[] SQL_SAVE_VISIT = new String[]{
            "DELETE FROM tblOutletCardH WHERE OLCard_Id=[OL_CARD_ID] AND Edit=0",

            "DELETE FROM tblOutletCardHAdd WHERE OLCard_Id=[OL_CARD_ID] AND Edit=0",

            "UPDATE tblOutletCardH SET Edit = 0,SyncStatus = 1,Draft = [Draft], Paused = [Paused], VisitTimeSec = ifnull(VisitTimeSec, 0)+[additionalVisitTime]," +
            "EndTimeChange = [EndTime_TrueService], EndTime = CASE WHEN (SELECT 1 FROM tblOutletCardH WHERE OLCard_Id = [OL_CARD_ID] AND Edit=1 AND BeginTime==EndTime)=1 THEN [EndTime_TrueService] ELSE (SELECT EndTime FROM tblOutletCardH WHERE OLCard_Id = [OL_CARD_ID] AND Edit=1) END, " +
            "OrgStructureID = ifnull(OrgStructureID, (select OrgStructureID from tblMobileModuleUser limit 1)) " +
            "[additionalColumns] WHERE OLCard_Id = [OL_CARD_ID]",

            // limit VisitTimeSec to the span between the visit begin time and EndTimeChange
            "UPDATE tblOutletCardH SET VisitTimeSec = min(VisitTimeSec,strftime('%s',EndTimeChange)-strftime('%s',date(OLCardDate)||' '||time(BeginTime))) " +
                    "WHERE OLCard_Id = [OL_CARD_ID]",

            "UPDATE tblOutletCardGPS SET SyncStatus=1 WHERE OLCard_Id=[OL_CARD_ID] ",

            "UPDATE tblOutletOrderHCustomField SET Edit=0 WHERE Edit=1",

            "UPDATE tblOutletOrderH SET Edit=0 WHERE OLCard_Id=[OL_CARD_ID] AND Edit!=0",

            "UPDATE tblOutletCardHAdd SET Edit=0 WHERE OLCard_Id=[OL_CARD_ID] AND Edit=1",
    };

    /**
     * 86400 is the number of seconds in a day. getVisitTimeSec compares it with a duration in
     * seconds.
     */
    private static final int DAY_IN_MILLISECONDS = 60 * 60 * 24;

    /**
     * BeginTime is read by getDouble and passed to JulianDay.julianDayToDate, so it is treated as
     * a Julian day number.
     */
    private static final String SQL_GET_RESTORE_VISIT_ID = "SELECT OLCard_Id,BeginTime time FROM tblOutletCardH WHERE Edit=1";
    private static final String SQL_GET_VISIT = "SELECT OLCard_Id, Edit, OL_Id, Merch_Id, OLCardDate, BeginTime, EndTime, Inaccessible, Reason_Id, DistributionCaptureMode, Comments, CommentsDestination, Route_Id, VisitTimeSec, FacingCaptureMode, Cust_Id, OLCardType, OrgStructureID, FixedOLCard_Id, Transactions, SyncStatus, QuickOrder, Draft, VisitTypeID " +
             " FROM tblOutletCardH WHERE OLCard_Id=[OLCard_Id] AND Edit=1";
    /**
     * REPLACE overwrites an existing row with the same key instead of failing. Values are bound as
     * parameters.
     */
    private static final String SQL_ADD_ACTIVITY_VISITED = "REPLACE INTO tblActivityVisited(OlCard_Id,ActivityId,ItemId) VALUES(?,?,?)";

    // Keeps visit start date in Java Date milliseconds
    private static final ConcurrentHashMap<Long, Long> sVisitTimeInfo = new ConcurrentHashMap<>(2);

    // Visit completion date in milliseconds.
    // Cleaned after the visit duration is calculated.
    private static final ConcurrentHashMap<Long, Long> sVisitFinishTimeInfo = new ConcurrentHashMap<>(2);

    // True service time needed for calculation of the outlet card end time
    private static final ConcurrentHashMap<Long, String> sVisitFinishTrueService = new ConcurrentHashMap<>(2);

    public static BizVisit createVisit(long routeId, long outletId) {
        // Uses no quick order, the computed default customer and a NULL visit type.
        return createVisit(routeId, outletId, false, null);
    }

    public static BizVisit createVisit(long routeId, long outletId, Integer visitTypeId) {
        // Uses no quick order and the computed default customer.
        return createVisit(routeId, outletId, false, null, visitTypeId);
    }

    public static BizVisit createVisit(long routeId, long outletId, boolean isQuickOrder, String customerId) {
        // Stores NULL as the visit type.
        return createVisit(routeId, outletId, isQuickOrder, customerId, null);
    }

    /**
     * Any existing Edit=1 visit is resumed, whatever routeId or outletId says, and a new row is
     * created only when none is found. A resumed visit's start comes from its stored date and
     * time. If that converts to zero or less, the current time is used.
     */
    public static BizVisit createVisit(long routeId, long outletId, boolean isQuickOrder, String customerId, Integer visitTypeId) {
        long olCardId = -1;
        long beginTime = -1;

        try (Cursor c = MainDbProvider.query(SQL_GET_EDITING_VISIT)) {
            if (c.moveToFirst()) {
                olCardId = c.getLong(0);
                beginTime = JulianDay.julianDayToDate(c.getDouble(1)).getTime();
                if (beginTime <= 0) {
                    GregorianCalendar calendar = new GregorianCalendar();
                    beginTime = calendar.getTimeInMillis();
                }
            }
        }

        if (olCardId <= 0) {
            olCardId = Counters.getNewVisitId();
            int defaultDistrMode;

            int prefValue = Preferences.getObj().I_DISTR_CAPTURE_DEFAULT.get();
            // Values below 4 are used as they are and anything else becomes 2, so 5 gives 2.
            defaultDistrMode = (prefValue < 4) ? Preferences.getObj().I_DISTR_CAPTURE_DEFAULT.get() : 2;

            int recOrderMode = OrderRecommendedEngine.getOrderMode();
            // The recommended-order preference overrides the default only when the order mode is 1
            // and the preference is not -1.
            int distrModeTemp = (recOrderMode == 1 && Preferences.getObj().I_RECOMMENDED_ORDER_DISTR_MODE.get() != -1) ? Preferences.getObj().I_RECOMMENDED_ORDER_DISTR_MODE.get() : defaultDistrMode;

            final String custId = customerId == null ? Integer.toString(getDefCustId(outletId)) : customerId;
            // The service-time string fills OLCardDate, BeginTime and EndTime. The in-memory start
            // set below comes from the device clock instead, so the two can differ.
            MainDbProvider.execSQL(SQL_CREATE_VISIT.replace("[OLCard_Id]", Long.toString(olCardId)).replace("[OL_Id]", Long.toString(outletId)).replace("[DistributionCaptureMode]", Integer.toString(distrModeTemp))
                    .replace("[Route_Id]", Long.toString(routeId)).replace("[Cust_Id]", custId).replace("[BeginTime_True]", TimingsController.getRealTimeDependOnAndroidVersion()).replace("[isQuickOrder]", isQuickOrder ? "1" : "0")
                    .replace("[visitTypeId]", visitTypeId == null ? "NULL" : visitTypeId.toString()));
            beginTime = new GregorianCalendar().getTimeInMillis();
        }

        // Both paths record a start here, so getVisitTimeSec can measure this session.
        sVisitTimeInfo.put(olCardId, beginTime);
        // Throws a RuntimeException if no Edit=1 row exists for the id.
        return getVisit(olCardId);

    }

    /**
     * An in-memory start time that already exists is kept, and the stored BeginTime fills it only
     * when missing. With no Edit=1 row the id stays -1, and getVisit throws.
     */
    public static BizVisit restoreVisit(boolean isNeedRestoreVisit) {
        long olCardId = -1;
        try (Cursor c = MainDbProvider.query(SQL_GET_RESTORE_VISIT_ID)) {
            if (c != null && c.moveToFirst()) {
                olCardId = c.getLong(0);
                if (!(sVisitTimeInfo.containsKey(olCardId))) {
                    long beginTime = JulianDay.julianDayToDate(c.getDouble(1)).getTime();
                    sVisitTimeInfo.put(olCardId, beginTime);
                }
            }
        }
        return getVisit(olCardId);
    }

    /**
     * If customer choice is hidden, the query returns the outlet's own Cust_Id. If the Preferences
     * mode flag is set, it returns customers of the outlet owners' org structures, sorted by
     * localized name. Otherwise the lowest priority wins under LIMIT 1: 0 for the user's customer,
     * 1 for the outlet's customer with a warehouse base, 2 for customers of the outlet's
     * warehouses, 3 for the outlet's Cust_Id. Rows 1 and 2 appear only when a tblPreferences flag
     * equals 1, and that flag also limits row 0 to customers among them.
     */
    private static int getDefCustId(long olId){
        boolean hideCusCh = UserPrefs.getObj().HIDE_CUSTOMER_CHOICE.get();
        boolean marsSE = Preferences.getObj().B_MARS_MODE.get();
        String query =  hideCusCh
                ? "SELECT Cust_Id ID, ' ' Name FROM tblOutlets WHERE OL_Id = [outletId]"
                : (marsSE ? "SELECT DISTINCT c.Cust_id ID, c.Cust_Name Name " +
                "FROM tblOutletOwners oo INNER JOIN tblCustomersByOrgStructure cos ON oo.OrgStructureID = cos.OrgStructureID " +
                "INNER JOIN tblCustomers c ON c.Cust_Id = cos.Cust_id " +
                "WHERE oo.OL_Id = [outletId] ORDER BY Cust_Name COLLATE LOCALIZED" :
                "WITH inbevCust AS (SELECT c.Cust_Id, 1 priority FROM tblCustomers c, tblOutlets o WHERE o.OL_Id=[outletId] AND o.Cust_Id=c.Cust_Id AND c.WarehouseBaseID IS NOT NULL "
                        + "UNION ALL SELECT w.Cust_Id, 2 FROM tblOutletWarehouses ow, tblWarehouses w WHERE ow.OL_Id=[outletId] AND ow.W_id=w.W_id) "
                        + "SELECT Cust_Id, priority FROM inbevCust x "
                        + "WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) "
                        + "UNION ALL SELECT m.cust_id, 0 FROM tblMobileModuleUser m, tblCustomers c "
                        + "WHERE m.cust_id=c.cust_id AND (NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) OR m.cust_id IN(SELECT cust_id FROM inbevCust)) "
                        + "UNION ALL SELECT Cust_Id, 3 FROM tblOutlets WHERE OL_Id=[outletId] ORDER BY priority, Cust_Id LIMIT 1");
        return MainDbProvider.queryForInt(-1, query.replace("[outletId]", Long.toString(olId)));
    }

    private static long getLastTodayVisit(long olId) {
        return MainDbProvider.queryForLong(-1L,
                SQL_GET_LAST_TODAY_VISIT_ID.replace("[Ol_Id]", Long.toString(olId)));
    }

    public static int getLastTodayVisitAvailability(long olId) {
        return MainDbProvider.queryForInt(-1,
                SQL_GET_LAST_TODAY_VISIT_AVAILABILITY.replace("[Ol_Id]", Long.toString(olId)));
    }

    /**
     * If the id matches no saved row, the copy inserts nothing and getVisit throws.
     */
    public static BizVisit editLastVisit(long olId) {
        final long visitId = getLastTodayVisit(olId);
        return editVisit(visitId);
    }

    public static BizVisit editVisit(long olCardId) {
        // The statements run in array order inside one runInTransaction block, and the start time
        // is recorded in the same block.
        MainDbProvider.runInTransaction(() -> {
            for (String sql : SQL_EDIT_VISIT) {
                MainDbProvider.execSQL(sql.replace("[OLCard_Id]", String.valueOf(olCardId)));
            }
            // putting start visit time which should not depend on AndroidVersion
            GregorianCalendar calendar = new GregorianCalendar();
            // Resets the start to now, so getVisitTimeSec measures only this editing session.
            // getVisitDuration adds the saved VisitTimeSec separately.
            sVisitTimeInfo.put(olCardId, calendar.getTimeInMillis());
        });
        return getVisit(olCardId);
    }

    public static void updateVisit(BizVisit visit) {
        long olCardId = visit.getOlCardId();
        int olCardTypeId = visit.getOlCardTypeId();
        // A reason of 0 is stored as NULL.
        Integer reasonId = visit.getReasonId() == 0 ? null : visit.getReasonId();
        int custId = visit.getCustId();
        int distrMode = visit.getDistributionMode();
        int inaccessible = visit.isInaccessible() ? 1 : 0;
        String comments = visit.getComments() == null ? null : visit.getComments().trim();
        // This checks the untrimmed text. Comments of "  " therefore store an empty string with
        // destination 2.
        Integer commentsDestination = !TextUtils.isEmpty(visit.getComments()) ? Integer.valueOf(2) : null;

        MainDbProvider.execSQL(SQL_UPDATE_VISIT, olCardTypeId, custId, distrMode, inaccessible, reasonId,
                comments, commentsDestination, olCardId);
        // The visit type is set in a separate statement, also limited to the Edit=1 row.
        MainDbProvider.execSQL("UPDATE tblOutletCardH SET VisitTypeID = ? WHERE Edit=1 AND OLCard_Id=?", visit.getVisitTypeId(), olCardId);
    }

    public static long getVisitTimeSec(long olCardId) {
        GregorianCalendar calendar = new GregorianCalendar();
        long currentTime = calendar.getTimeInMillis();
        // A missing start or finish falls back to now. If neither is saved, the duration is 0.
        long savedTime = (sVisitTimeInfo.get(olCardId) == null) ? currentTime : sVisitTimeInfo.get(olCardId);
        long savedFinishTime = (sVisitFinishTimeInfo.get(olCardId) == null) ? currentTime : sVisitFinishTimeInfo.get(olCardId);
        // Both entries are removed, so a second call for the same id returns 0.
        sVisitTimeInfo.remove(olCardId);
        sVisitFinishTimeInfo.remove(olCardId);

        // Rounds milliseconds to seconds: a start at 10:00:00.000 and a finish at 10:12:30.600
        // give 750600 ms, which rounds to 751 s.
        long calcVisitTimeSec = Math.round((double) (savedFinishTime - savedTime) / 1000);
        Log.w(TAG, "getVisitTimeSec: olCardId=[" + olCardId + "], currentTimeMillis=[" + currentTime + "], savedTimeMillis=["
                + savedTime + "], savedFinishTimeMillis=[" + savedFinishTime + "]");
        // A duration over a day, or a finish before the start, is logged as failed and reported as
        // 0.
        if ((calcVisitTimeSec > DbBizVisit.DAY_IN_MILLISECONDS) || (savedFinishTime < savedTime)) {
            Logger.log(Event.visitTimeSec, Activity.Failed, "Visit " + olCardId + " duration in seconds : " + calcVisitTimeSec);
            return 0;
        }
        return calcVisitTimeSec;
    }

    public static String getSavedVisitFinishTrueServiceTime(long olCardId) {
        // Returns the string saved by saveVisitFinishTime, or a fresh service time if none was
        // saved, then drops the entry.
        String val = (sVisitFinishTrueService.get(olCardId) == null) ? TimingsController.getRealTimeDependOnAndroidVersion() : String.valueOf(sVisitFinishTrueService.get(olCardId));
        sVisitFinishTrueService.remove(olCardId);
        return val;
    }

    /**
     * Any nonzero result means such a visit exists.
     */
    public static boolean existNotSyncedVisit(long olId) {
        return MainDbProvider.queryForInt(SQL_EXISTS_TODAY_NOT_SYNCED_VISIT.replace("[Ol_Id]", Long.toString(olId))) != 0;
    }

    public static void saveActivityState(long olCardId, String activityId, String filtersState, int sortId, String searchString) {
        MainDbProvider.execSQL(SQL_SAVE_ACTIVITY_STATE[0].replace("[ol_card_id]", String.valueOf(olCardId)).replace("[activity_id]", activityId));
        // Single quotes are doubled, so O'Neil becomes O''Neil. Null or empty filters and search
        // text are stored as ''.
        MainDbProvider.execSQL(SQL_SAVE_ACTIVITY_STATE[1].replace("[ol_card_id]", String.valueOf(olCardId)).replace("[activity_id]", activityId)
                .replace("[filters]", (TextUtils.isEmpty(filtersState) ? "" : filtersState.replace("'", "''"))).replace("[sort]", String.valueOf(sortId))
                .replace("[search]", (!TextUtils.isEmpty(searchString)) ? searchString.replace("'", "''") : ""));
    }

    public static String getActivityFiltersState(long olCardId, String activityId) {
        return MainDbProvider.queryForString(SQL_GET_ACTIVITY_FILTERS_STATE.replace("[ol_card_id]", String.valueOf(olCardId)).replace("[activity_id]", activityId));
    }

    public static String getActivitySearchState(long olCardId, String activityId) {
        return MainDbProvider.queryForString(SQL_GET_ACTIVITY_SEARCH_STATE.replace("[ol_card_id]", String.valueOf(olCardId)).replace("[activity_id]", activityId));
    }

    public static int getActivitySortState(long olCardId, String activityId) {
        return MainDbProvider.queryForInt(-1, SQL_GET_ACTIVITY_SORT_STATE.replace("[ol_card_id]", String.valueOf(olCardId)).replace("[activity_id]", activityId));
    }

    public static long getEditVisitId() {
        return MainDbProvider.queryForLong(SQL_GET_UNFINISHED_VISIT_ID);
    }

    /**
     * ConcurrentHashMap rejects null keys, so finishedOlCardId must not be null. Each stored entry
     * is consumed once by its reader.
     */
    public static void saveVisitFinishTime(Long finishedOlCardId) {
        GregorianCalendar calendar = new GregorianCalendar();
        long currentTime = calendar.getTimeInMillis();
        sVisitFinishTimeInfo.put(finishedOlCardId, currentTime);
        sVisitFinishTrueService.put(finishedOlCardId, TimingsController.getRealTimeDependOnAndroidVersion());
    }

    private static BizVisit getVisit(long olCardId) {
        // BizVisit::loadFromCursor builds the object from the Edit=1 row, and null means no such
        // row was found.
        BizVisit visit = MainDbProvider.queryFor(BizVisit::loadFromCursor, SQL_GET_VISIT.replace("[OLCard_Id]", Long.toString(olCardId)));
        if (visit != null)
            return visit;
        else
            throw new RuntimeException("Visit not found or isn't in edit state. ID: " + Long.toString(olCardId));
    }

    public static boolean hasTodaysDraftVisit(long outletId) {
        return MainDbProvider.queryForInt(SQL_OUTLET_HAS_TODAYS_DRAFT_VISIT
                .replace("[outletId]", Long.toString(outletId))) != 0;
    }

    public static String getVisitedActivities(long olCardId) {
        return MainDbProvider.queryForString(SQL_GET_VISITED_ACTIVITIES.replace("[ol_card_id]", String.valueOf(olCardId)));
    }

    public static void setVisitedActivities(long olCardId, String visitedActivities) {
        MainDbProvider.execSQL(SQL_SET_VISITED_ACTIVITIES
                .replace("[OLCard_Id]", String.valueOf(olCardId))
                .replace("[VisitedActivities]", visitedActivities == null ? "null" : DatabaseUtils.sqlEscapeString(visitedActivities)));
    }

    public static boolean hasActiveVisit() {
        // The database is checked as open before it is queried. The result is the first OLCard_Id
        // in edit, and a nonzero value counts as active.
        return MainDbProvider.isOpened()
                && MainDbProvider.queryForLong(SQL_GET_EDITING_VISIT) != 0L;
    }
    /*
     * We should summarize two periods:
     * 1. Time from saved OutletCardH (previous saved edit)
     * 2. Time from Editing Outlet Card (current till last edit)
     * */
    public static long getVisitDuration(long olCardId) {
        // Edit DESC prefers the working copy when both rows exist. Its VisitTimeSec was copied
        // from the saved row.
        final long visitDuration = MainDbProvider.queryForLong(
                "SELECT VisitTimeSec FROM tblOutletCardH WHERE OLCard_Id=? ORDER BY Edit DESC LIMIT 1", olCardId);
        final long currentTime = Preferences.getObj().L_LAST_VISIT_START_TIME.get();
        // No start time gives no current part, and a start in the future clamps to 0. A start
        // 90,500 ms ago gives 90 s, so a stored 600 adds up to 690.
        long currentVisitDuration = currentTime > 0L ? Math.max((System.currentTimeMillis() - currentTime), 0L) / 1000 : 0L;
        Log.w(TAG, "getVisitDuration: olCardId=[" + olCardId + "], visitDurationIfEdit=[" + visitDuration + "], visitStartTime=["
                + currentTime + "], visitDuration=[" + currentVisitDuration + "]");
        return visitDuration + currentVisitDuration;
    }

    public static void deleteExtraGPS() {
        MainDbProvider.execSQL(SQL_DELETE_EXTRA_GPS);
    }

    /**
     * SortOrder counts only available activities from 1. With A and C available and B not, it
     * builds ",('A', 1),('C', 2)".
     */
    public static String getSqlToSaveOutletCardActivity(final List<BizNavigator.ActivityModel> sections, final long olCardId) {
        StringBuilder subQuerySb = new StringBuilder();
        int sortOrder = 1;
        for (BizNavigator.ActivityModel currentSection : sections) {
            if (currentSection.isActivityAvailable()) {
                subQuerySb.append(",('").append(currentSection.getActivityId()).append("', ").append(sortOrder).append(")");
                sortOrder++;
            }
        }

        return SQL_GET_OUTLET_CARD_ACTIVITIES.replace("[visit_id]", String.valueOf(olCardId))
                .replace("[name_sort_index_sub_query]", subQuerySb.toString());
    }
    /**
     * The leading null row and VALUES (null,null) give the appended list a first element, so it
     * can start with a comma. NULL never equals a name, so those rows never match. Rows are
     * inserted only when the visit has none yet, which fixes the order at the first call.
     */
    private static final String SQL_GET_OUTLET_CARD_ACTIVITIES = "INSERT OR REPLACE INTO tblOutletCardActivities " +
            "(OlCard_id, ActivityName, Activity_ID, SortOrder) " +
            "SELECT [visit_id],a.Name,a.Activity_Id,i.SortOrder " +
            "FROM tblActivities a, " +
            "(SELECT null Name, null SortOrder " +
            "UNION ALL " +
            "VALUES (null,null) " +
            "[name_sort_index_sub_query]" +
            ") i " +
            "WHERE a.Name=i.Name " +
            "AND NOT EXISTS(SELECT 1 FROM tblOutletCardActivities WHERE OlCard_id=[visit_id])";

    public static void setActivityVisitedWithItemId(String olCardId, String activityId, String itemId) {
        // All three values are bound as strings.
        MainDbProvider.execSQL(SQL_ADD_ACTIVITY_VISITED, olCardId, activityId, itemId);
    }

    public static boolean isActivityVisited(String visitId, String activityId) {
        // Both values are substituted, with ActivityId inside quotes. Any matching row counts as
        // visited.
        return MainDbProvider.hasRows(SQL_GET_VISITED_ACTIVITY.replace("[OlCard_Id]", visitId).replace("[ActivityId]", activityId));
    }

}
