/*
 * Records and reads one mobile user's working day in SQLite, along with related data: start and
 * end times and coordinates, today's route of outlets, and placeholder "inaccessible" visits for
 * outlets not visited on an earlier day that was never closed. Every statement targets the user ID
 * taken with LIMIT 1 from tblMobileModuleUser, and all times are Julian-day numbers in local time.
 * Each save statement writes one column pair through REPLACE INTO, joined to the row with the same
 * user and Date, so repeated saves add to one row only while they resolve the same Date key.
 * getDay, getOutletReasonList and createEmptyVisits all work on the same unclosed earlier day,
 * which the prevDay expressions pick out.
 */
package com.solroren.sw.plugin.tracking.impl.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.plugin.tracking.impl.OutletReasonModel;

import java.util.List;

public class DbTimeLocation
{
    /**
     * Only whether a row exists matters: hasRows is true when the WorkingDay detail under
     * StartPage/Content/General holds a nonzero value.
     */
    private static final String DISPLAY_WORKING_DAY = "SELECT 1 "
            + "FROM tblMobileModuleUserProfilesScreenDetails d "
            + "WHERE d.Group1Name = 'StartPage' "
                + "AND d.Group2Name = 'Content' "
                + "AND d.Group3Name = 'General' "
                + "AND d.DetailName = 'WorkingDay' "
                + "AND d.Value <> 0 ";

    /**
     * Any row dated today counts, whether keyed at start of day or at a second. It qualifies when
     * now is strictly inside a started interval, or after a start that has no EndTime. A StartTime
     * equal to now does not match.
     */
    private static final String IS_WORK_PERMITTED = "SELECT 1 "
            + "FROM tblMobileModuleUserTimeTrack mu "
            + "WHERE date(mu.Date)=date('now','localtime') "
            + "AND mu.MobileModuleUserID=(SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1) "
            + "AND mu.StartTime IS NOT NULL "
            + "AND ((mu.StartTime<julianday('now','localtime') AND mu.EndTime>julianday('now','localtime')) "
            + "OR (julianday('now','localtime')>mu.StartTime AND mu.EndTime IS NULL))";

    /**
     * The row is keyed by today's greatest Date, or by start of day if today has no row. For
     * example, with rows at start of day and at 14:05:10 today, only the 14:05:10 row is checked
     * for a StartTime.
     */
    private static final String CHECK_EXISTING_START_TIME = "SELECT 1 "
            + "FROM tblMobileModuleUserTimeTrack mu "
            + "WHERE mu.Date=ifnull((SELECT max(Date) FROM tblMobileModuleUserTimeTrack WHERE date(Date)=date('now','localtime')),julianday('now','localtime','start of day')) "
            + "AND mu.MobileModuleUserID=(SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1) "
            + "AND mu.StartTime IS NOT NULL";

    /**
     * Resolves the same row as CHECK_EXISTING_START_TIME but tests EndTime. Against the same data
     * the two checks always look at the same row.
     */
    private static final String CHECK_EXISTING_END_TIME = "SELECT 1 "
            + "FROM tblMobileModuleUserTimeTrack mu "
            + "WHERE mu.Date=ifnull((SELECT max(Date) FROM tblMobileModuleUserTimeTrack WHERE date(Date)=date('now','localtime')),julianday('now','localtime','start of day')) "
            + "AND mu.MobileModuleUserID=(SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1) "
            + "AND mu.EndTime IS NOT NULL";

    /**
     * The LEFT JOIN copies every other column from the row with the same user and Date, so only
     * StartTime changes and EndTime is cleared. Under preference 397 in 3–5 with a row already
     * present today, Date becomes the current second and a new row is written. Otherwise the
     * start-of-day key overwrites today's single row.
     */
    private static final String SAVE_DAY_STARTING_TIME = "REPLACE INTO tblMobileModuleUserTimeTrack (MobileModuleUserID, Date, StartTime, StartLatitude, StartLongitude, EndTime, EndLatitude, EndLongitude, SyncStatus ) "
            + "SELECT ss.MobileModuleUserID, ss.Date, ss.StartTime, mu.StartLatitude, mu.StartLongitude, NULL, mu.EndLatitude, mu.EndLongitude,1 "
            + "FROM "
                + "(SELECT "
                    + "(SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1) MobileModuleUserID, "
                    + "CASE WHEN EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=397 AND PrefValue IN('3','4','5')) AND EXISTS(SELECT 1 FROM tblMobileModuleUserTimeTrack m WHERE date(m.Date)=date('now','localtime')) THEN julianday(datetime('now','localtime')) ELSE julianday('now','localtime','start of day') END Date, "
                    + "julianday('now', 'localtime') StartTime) ss "
            + "LEFT JOIN tblMobileModuleUserTimeTrack mu ON mu.MobileModuleUserID = ss.MobileModuleUserID AND mu.Date = ss.Date";

    /**
     * Under preference 397 in 3–5, the key is the greatest Date in the whole table, not only
     * today's, so an end time can land on an earlier day's open row. If the table is empty it
     * falls back to the current second. The other columns are copied through the LEFT JOIN, and
     * with no matching row they become NULL.
     */
    private static final String SAVE_DAY_ENDING_TIME = "REPLACE INTO tblMobileModuleUserTimeTrack (MobileModuleUserID, Date, StartTime, StartLatitude, StartLongitude, EndTime, EndLatitude, EndLongitude, SyncStatus ) "
            + "SELECT ss.MobileModuleUserID, ss.Date, mu.StartTime, mu.StartLatitude, mu.StartLongitude, ss.EndTime, mu.EndLatitude, mu.EndLongitude, 1 "
            + "FROM (SELECT "
                + "(SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1) MobileModuleUserID, "
                + "CASE WHEN EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=397 AND PrefValue IN('3','4','5')) THEN coalesce((SELECT max(Date) FROM tblMobileModuleUserTimeTrack),julianday(datetime('now','localtime'))) ELSE julianday('now','localtime','start of day') END Date, "
                + "julianday('now', 'localtime') EndTime) ss "
            + "LEFT JOIN tblMobileModuleUserTimeTrack mu ON mu.MobileModuleUserID = ss.MobileModuleUserID AND mu.Date = ss.Date";

    /**
     * Uses the same Date key as SAVE_DAY_ENDING_TIME, so end time and end location end up in one
     * row in either order. The bracketed tokens are replaced in the text before execution.
     */
    private static final String SAVE_DAY_ENDING_LOCATION = "REPLACE INTO tblMobileModuleUserTimeTrack (MobileModuleUserID, Date, StartTime, StartLatitude, StartLongitude, EndTime, EndLatitude, EndLongitude, SyncStatus ) "
            + "SELECT ss.MobileModuleUserID, ss.Date, mu.StartTime, mu.StartLatitude, mu.StartLongitude, mu.EndTime, ss.EndLatitude, ss.EndLongitude, 1 "
            + "FROM (SELECT "
                + "(SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1) MobileModuleUserID, "
                + "CASE WHEN EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=397 AND PrefValue IN('3','4','5')) THEN coalesce((SELECT max(Date) FROM tblMobileModuleUserTimeTrack),julianday(datetime('now','localtime'))) ELSE julianday('now','localtime','start of day') END Date, "
                + "[EndLatitude] EndLatitude, [EndLongitude] EndLongitude) ss "
            + "LEFT JOIN tblMobileModuleUserTimeTrack mu ON mu.MobileModuleUserID = ss.MobileModuleUserID AND mu.Date = ss.Date";

    /**
     * Under preference 397 in 3–5, with a row already present today, the key is today's greatest
     * Date. That is the row SAVE_DAY_STARTING_TIME has just written at the current second. So
     * start time must be saved before start location, or the location goes onto the older row.
     */
    private static final String SAVE_DAY_STARTING_LOCATION = "REPLACE INTO tblMobileModuleUserTimeTrack (MobileModuleUserID, Date, StartTime, StartLatitude, StartLongitude, EndTime, EndLatitude, EndLongitude, SyncStatus ) "
            + "SELECT ss.MobileModuleUserID, ss.Date, mu.StartTime, ss.StartLatitude, ss.StartLongitude, mu.EndTime, mu.EndLatitude, mu.EndLongitude, 1 "
            + "FROM (SELECT "
                + "(SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1) MobileModuleUserID, "
                + "CASE WHEN EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=397 AND PrefValue IN('3','4','5')) AND EXISTS(SELECT 1 FROM tblMobileModuleUserTimeTrack m WHERE date(m.Date)=date('now','localtime')) THEN ifnull((SELECT max(Date) FROM tblMobileModuleUserTimeTrack m WHERE date(m.Date)=date('now','localtime')), julianday(datetime('now','localtime'))) ELSE julianday('now','localtime','start of day') END Date, "
                + "[StartLatitude] StartLatitude, [StartLongitude] StartLongitude) ss "
            + "LEFT JOIN tblMobileModuleUserTimeTrack mu ON mu.MobileModuleUserID = ss.MobileModuleUserID AND mu.Date = ss.Date";

    /**
     * prevDay takes the row with the greatest datetime among those passing
     * Date<date('now','localtime') and keeps it only while its EndTime is NULL. The result is
     * today's newest row, or that unclosed earlier row, with the newest Date first.
     */
    public static final String GET_DAY = "WITH prevDay AS "
            + "(SELECT datetime(Date) prevDateTime FROM tblMobileModuleUserTimeTrack WHERE EndTime IS NULL AND datetime(Date)=(SELECT max(datetime(Date)) FROM tblMobileModuleUserTimeTrack WHERE Date<date('now','localtime')) )"
            + "SELECT "
            + "tt.StartTime, tt.StartLatitude, tt.StartLongitude, tt.EndTime, tt.EndLatitude, tt.EndLongitude, "
            + "NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=397 AND PrefValue IN('3','4','5')) OR NOT EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='Allow\u0421losingWorkingDayAfterCompletingRoute' AND Value='1') OR ifnull((SELECT count(*)=sum(visited) FROM (SELECT dr.Ol_id, max(v.OL_Id IS NOT NULL) visited FROM tblMobileModuleUserDailyRoutes dr LEFT JOIN tblOutletCardH v ON v.OL_Id=dr.OL_Id AND date(v.OLCardDate)=date(dr.Date) AND v.Draft=0 AND ((SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value<>'0')=0 OR (v.VisitSource=0 AND (v.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser) OR (SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value='2')=1)))"
            + "WHERE date(dr.Date)=date(tt.Date) AND dr.Deleted=0 GROUP BY dr.Ol_id)), 1) AllOutletsVisited,"
            + "date(tt.Date)<date('now','localtime') AND tt.StartTime IS NOT NULL AND tt.EndTime IS NULL ShowOutletReasonList "
            + "FROM tblMobileModuleUserTimeTrack tt "
            + "WHERE tt.MobileModuleUserID=(SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1) AND (date(tt.Date)=date('now','localtime') OR datetime(tt.Date)=(SELECT prevDateTime FROM prevDay))"
            + "ORDER BY tt.Date DESC LIMIT 1";

    /**
     * Builds today's route from route days whose Date or NextDate is today. It keeps outlets with
     * Status 2, or with Status other than 9 that share an any-status activity with the user's
     * template. Visited counts non-draft cards from today. When ConsiderOnlyActualVisit is '0' or
     * absent, any such card counts. Otherwise the card needs VisitSource 0 and the user's
     * OrgStructureID, unless the value is '2', which waives the OrgStructureID match.
     */
    private static final String UPDATE_DAILY_ROUTE = "WITH todaysRoute as ("
            + "SELECT DISTINCT "
                + "u.MobileModuleUserID, julianday('now','localtime','start of day') Date, ro.Ol_id,"
                + "v.OL_Id IS NOT NULL Visited "
            + "FROM tblMobileModuleUser u, tblRouteCalculetedDays rcd, tblRoutes r, tblOutletRoutes ro, tblOutlets o "
            + "LEFT JOIN (SELECT DISTINCT OL_Id FROM tblOutletCardH v WHERE date(v.OLCardDate)=date('now','localtime') AND Draft=0 AND ((SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value<>'0')=0 OR (v.VisitSource=0 AND (v.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser) OR (SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value='2')=1)))) v ON v.OL_Id=ro.OL_Id "
            + "WHERE u.OrgStructureID=rcd.OrgStructureID "
                + "AND date('now','localtime','start of day') IN (date(rcd.Date), date(rcd.NextDate)) "
                + "AND u.OrgStructureID=r.OrgStructureID "
                + "AND rcd.Route_Id=r.Route_Id "
                + "AND r.Route_Id=ro.Route_Id AND o.ol_id=ro.ol_id  "
                + "AND ( o.Status=2 OR  (o.Status!=9 AND  EXISTS( "
                    + "SELECT 1 "
                    + "FROM tblActivities a, vwActivityTemplateDetailMM ao, vwActivityTemplateDetailMM am  "
                    + "WHERE a.UseForAnyOutletStatus AND ao.Activity_ID=a.Activity_ID AND ao.AT_ID=o.AT_ID AND am.Activity_ID=a.Activity_ID AND am.AT_ID=u.AT_ID "
                    + ") ) ) "
            + ") "
            + "REPLACE INTO tblMobileModuleUserDailyRoutes (MobileModuleUserID, Date, Ol_id, Visited, Deleted, SyncStatus) "
            + "SELECT s.MobileModuleUserID, s.Date, s.Ol_id, s.Visited, 0 Deleted, 1 SyncStatus FROM todaysRoute s "
            + "LEFT JOIN tblMobileModuleUserDailyRoutes d ON s.MobileModuleUserID=d.MobileModuleUserID AND s.Date=d.Date AND s.Ol_id=d.Ol_id "
            + "AND s.Visited=d.Visited AND d.Deleted=0 "
            + "WHERE d.Ol_id IS NULL "
            + "UNION ALL "
            + "SELECT d.MobileModuleUserID, d.Date, d.Ol_id, d.Visited, 1 Deleted, 1 SyncStatus  FROM tblMobileModuleUserDailyRoutes d "
            + "LEFT JOIN todaysRoute s ON s.MobileModuleUserID=d.MobileModuleUserID AND s.Date=d.Date AND s.Ol_id=d.Ol_id  "
            + "WHERE date(d.Date)=date('now','localtime') AND d.Deleted=0 AND s.Ol_id IS NULL";

    /**
     * Reason 0 is left out of the list. The aliases give the ColumnId and ColumnName column pair
     * that the spinner query reads.
     */
    private static final String GET_REASON_LIST = "SELECT Reason_Id ColumnId, Reason ColumnName "
            + "FROM tblInaccessibilityReasons WHERE Reason_Id!=0 ORDER BY Reason_Id";

    /**
     * Lists the outlets on the unclosed earlier day's live route that have no qualifying visit
     * card dated that day, using the same ConsiderOnlyActualVisit rule as UPDATE_DAILY_ROUTE. With
     * no prevDay row, the result is empty.
     */
    private static final String GET_OUTLET_FOR_REASON_LIST = "WITH prevDay AS (SELECT date(Date) prevDate FROM tblMobileModuleUserTimeTrack WHERE EndTime IS NULL AND datetime(Date)=(SELECT max(datetime(Date)) FROM tblMobileModuleUserTimeTrack WHERE Date<date('now','localtime')) )"
            + "SELECT o.Ol_id Ol_id,"
            + "CASE WHEN p15 THEN o.OLTradingName ELSE o.OLName END Name,"
            + "CASE WHEN p16 THEN o.OLDeliveryAddress ELSE o.OLAddress END Address,"
            + "pd.prevDate VisitDate FROM prevDay pd, tblMobileModuleUserDailyRoutes r, tblOutlets o "
            + "CROSS JOIN (SELECT sum(Pref_id=-15 AND PrefValue='1') p15, sum(Pref_id=-16 AND PrefValue='1') p16 FROM tblPreferences WHERE Pref_id IN(-15,-16)) se "
            + "WHERE pd.prevDate=date(r.Date) AND r.Ol_id=o.Ol_id AND r.Deleted=0 AND NOT EXISTS(SELECT 1 FROM tblOutletCardH v WHERE v.Ol_id=r.Ol_id AND v.Draft=0 AND date(v.OlCardDate)=pd.prevDate AND ((SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value<>'0')=0 OR (v.VisitSource=0 AND (v.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser) OR (SELECT count(*) ConsiderOnlyActualVisit FROM tblMobileModuleUserOptions WHERE Code='ConsiderOnlyActualVisit' AND Value='2')=1))))";

    /**
     * OLCard_Id is the largest of the stored counter and one past the highest ID, within the
     * user's min–max range, in each of six tables. For example, counter 1005 and highest card 1009
     * give 1010. max() skips the NULL from a table with no IDs in range. The parameters bind in
     * order as outlet ID, date text and reason.
     */
    private static final String CREATE_EMPTY_VISIT = "INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id, Merch_Id, OLCardDate, BeginTime, EndTime, EndTimeChange, Inaccessible, Reason_Id, DistributionCaptureMode, Comments, CommentsDestination, Route_Id, VisitTimeSec, FacingCaptureMode, Cust_Id, OLCardType, OrgStructureID, FixedOLCard_Id, Transactions, SyncStatus, QuickOrder, DelegatedOrgStructureID, CompletionReasonTS, VisitTypeID)"
            + "SELECT "
            + "(SELECT max(OLCardCurrentValue) FROM (SELECT OLCardCurrentValue FROM tmpMobileModuleUser "
            + "UNION ALL SELECT max(OlCard_id)+1 FROM tblOutletCardH c WHERE OlCard_id BETWEEN mmu.OLCardMinValue AND mmu.OLCardMaxValue "
            + "UNION ALL SELECT max(POSRepairs_ID)+1 FROM tblPOSRepairs WHERE POSRepairs_ID BETWEEN mmu.OLCardMinValue AND mmu.OLCardMaxValue "
            + "UNION ALL SELECT max(POSRepairs_ID)+1 FROM tblPOSRepairs_E WHERE POSRepairs_ID BETWEEN mmu.OLCardMinValue AND mmu.OLCardMaxValue "
            + "UNION ALL SELECT max(OlContractId)+1 FROM tblPROutletContracts WHERE OlContractId BETWEEN mmu.OLCardMinValue AND mmu.OLCardMaxValue "
            + "UNION ALL SELECT max(OlContractId)+1 FROM tblPROutletContracts_E WHERE OlContractId BETWEEN mmu.OLCardMinValue AND mmu.OLCardMaxValue "
            + "UNION ALL SELECT max(OlCard_id)+1 FROM tblOutletOrderPrintH WHERE OlCard_id BETWEEN mmu.OLCardMinValue AND mmu.OLCardMaxValue "
            + ")) OLCard_Id, "
            + "0 Edit, " // Edit
            + "? OL_Id, " // OL_Id
            + "mmu.Merch_id Merch_Id, "
            + "julianday(?) OLCardDate, " // OLCardDate
            + "julianday('now', 'localtime') BeginTime, " // BeginTime
            + "julianday('now', 'localtime', '+1 seconds') EndTime, " // EndTime
            + "julianday('now', 'localtime', '+1 seconds') EndTimeChange, " // EndTimeChange
            + "1 Inaccessible, " // Inaccessible
            + "? Reason_Id, " // Reason_Id
            + "2 DistributionCaptureMode, " // DistributionCaptureMode
            + "NULL Comments, " // Comments
            + "NULL CommentsDestination, " // CommentsDestination
            + "NULL Route_Id, " // Route_Id
            + "1 VisitTimeSec, " // VisitTimeSec
            + "CAST((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=133) as int) FacingCaptureMode, " // FacingCaptureMode
            + "mmu.Cust_Id, " // Cust_Id
            + "0 OLCardType, " // OLCardType
            + "mmu.OrgStructureID, " // OrgStructureID
            + "NULL FixedOLCard_Id, " // FixedOLCard_Id
            + "0 Transactions, " // Transactions
            + "1 SyncStatus," // SyncStatus
            + "0 QuickOrder," // QuickOrder
            + "NULL DelegatedOrgStructureID," // DelegatedOrgStructureID
            + "NULL CompletionReasonTS," // CompletionReasonTS
            + "NULL VisitTypeID" // VisitTypeID
            + " FROM tblMobileModuleUser mmu LIMIT 1";

    /**
     * Recomputes the same maximum as CREATE_EMPTY_VISIT after the inserts and stores it as the
     * user's OLCardCurrentValue.
     */
    private static final String UPDATE_VISIT_COUNTER = "UPDATE tblMobileModuleUser SET OLCardCurrentValue=(SELECT max(OLCardCurrentValue) FROM (SELECT OLCardCurrentValue FROM tmpMobileModuleUser "
            + "UNION ALL SELECT max(OlCard_id)+1 FROM tblOutletCardH c WHERE OlCard_id BETWEEN tblMobileModuleUser.OLCardMinValue AND tblMobileModuleUser.OLCardMaxValue "
            + "UNION ALL SELECT max(POSRepairs_ID)+1 FROM tblPOSRepairs WHERE POSRepairs_ID BETWEEN tblMobileModuleUser.OLCardMinValue AND tblMobileModuleUser.OLCardMaxValue "
            + "UNION ALL SELECT max(POSRepairs_ID)+1 FROM tblPOSRepairs_E WHERE POSRepairs_ID BETWEEN tblMobileModuleUser.OLCardMinValue AND tblMobileModuleUser.OLCardMaxValue "
            + "UNION ALL SELECT max(OlContractId)+1 FROM tblPROutletContracts WHERE OlContractId BETWEEN tblMobileModuleUser.OLCardMinValue AND tblMobileModuleUser.OLCardMaxValue "
            + "UNION ALL SELECT max(OlContractId)+1 FROM tblPROutletContracts_E WHERE OlContractId BETWEEN tblMobileModuleUser.OLCardMinValue AND tblMobileModuleUser.OLCardMaxValue "
            + "UNION ALL SELECT max(OlCard_id)+1 FROM tblOutletOrderPrintH WHERE OlCard_id BETWEEN tblMobileModuleUser.OLCardMinValue AND tblMobileModuleUser.OLCardMaxValue "
            + "))";

    /**
     * UNION ALL yields one row of 1 per draft visit card or draft questionnaire response.
     */
    private static final String HAS_DRAFT_SQL = "SELECT 1 FROM tblOutletCardH WHERE Draft "
            + "UNION ALL SELECT 1 FROM tblQuestionnaireResponse WHERE Draft";

    /**
     * Call before saveDayStartingLocation when preference 397 is in 3–5, so both writes resolve to
     * the same row.
     */
    public static void saveDayStartingTime()
    {
        MainDbProvider.execSQL(SAVE_DAY_STARTING_TIME);
    }

    public static void saveDayEndingTime()
    {
        MainDbProvider.execSQL(SAVE_DAY_ENDING_TIME);
    }

    public static void saveDayStartingLocation(double latitude, double longitude)
    {
        // String.valueOf places each coordinate as a numeric literal in the SELECT, for example
        // 55.75 becomes the text 55.75.
        MainDbProvider.execSQL(SAVE_DAY_STARTING_LOCATION.replace("[StartLatitude]", String.valueOf(latitude)).replace("[StartLongitude]", String.valueOf(longitude)));
    }
    
    public static void saveDayEndingLocation(double latitude, double longitude)
    {
        MainDbProvider.execSQL(SAVE_DAY_ENDING_LOCATION.replace("[EndLatitude]", String.valueOf(latitude)).replace("[EndLongitude]", String.valueOf(longitude)));
    }

    /**
     * True while now falls within a started interval on today's time track.
     */
    public static boolean isWorkPermitted()
    {
        return MainDbProvider.hasRows(IS_WORK_PERMITTED);
    }

    /**
     * Reads the row that the end-time and start-location saves would resolve to only when their
     * key rules agree.
     */
    public static boolean isStartTimeExisting()
    {
        return MainDbProvider.hasRows(CHECK_EXISTING_START_TIME);
    }

    public static boolean isEndTimeExisting()
    {
        return MainDbProvider.hasRows(CHECK_EXISTING_END_TIME);
    }

    public static boolean displayWorkingDay()
    {
        // Returns false without querying while the database is not open. The other methods here do
        // not make this check.
        if (MainDbProvider.isOpened())
        {
            return MainDbProvider.hasRows(DISPLAY_WORKING_DAY);
        }

        return false;
    }

    public static DayModel getDay()
    {
        // Returns the single newest row picked by GET_DAY, mapped through the DayModel cursor
        // constructor.
        return MainDbProvider.queryFor(DayModel::new, GET_DAY);
    }

    public static void updateDailyRoute()
    {
        // Safe to repeat in a run because unchanged rows are skipped and only differences are
        // written.
        MainDbProvider.execSQL(UPDATE_DAILY_ROUTE);
    }

    public static List<OutletReasonModel> getOutletReasonList()
    {
        // Each model carries the outlet ID, display name, address and the date text later bound
        // into OLCardDate.
        return MainDbProvider.queryForList(OutletReasonModel::new, GET_OUTLET_FOR_REASON_LIST);
    }

    public static List<SpinnerItemModel> getReasons()
    {
        return SpinnerDao.get().getSpinnerItemModels(GET_REASON_LIST);
    }

    /**
     * Inserts run one after another inside one transaction. Each insert's max() sees the card
     * written just before it, so consecutive IDs result, for example 1010 then 1011.
     */
    public static void createEmptyVisits(List<OutletReasonModel> reasonModelList)
    {
        try
        {
            MainDbProvider.beginTransaction();

            for (OutletReasonModel outletReasonModel : reasonModelList)
            {
                // Outlets without a chosen reason are skipped and get no placeholder visit.
                if (outletReasonModel.inaccessibilityReason != null)
                {
                    MainDbProvider.execSQL(CREATE_EMPTY_VISIT, outletReasonModel.outletId, outletReasonModel.visitDate,
                            outletReasonModel.inaccessibilityReason);
                }
            }

            // Runs even for an empty list. It follows the loop so that the stored counter covers
            // every ID just inserted.
            MainDbProvider.execSQL(UPDATE_VISIT_COUNTER);

            // An exception thrown by any statement skips this call before endTransaction runs in
            // finally.
            MainDbProvider.setTransactionSuccessful();
        }
        finally
        {
            MainDbProvider.endTransaction();
        }
    }

    public static boolean hasDraft()
    {
        // Positive when at least one draft exists, since every row of the query is 1.
        return MainDbProvider.queryForInt(HAS_DRAFT_SQL) > 0;
    }

    /**
     * Holds the day row read from GET_DAY. Times are Julian-day numbers, and the two flags arrive
     * as 0 or 1 integers.
     */
    public static class DayModel
    {
        @Column(name = "StartTime")
        public double mStartTime;
        @Column(name = "StartLatitude")
        public double mStartLatitude;
        @Column(name = "StartLongitude")
        public double mStartLongitude;
        @Column(name = "EndTime")
        public double mEndTime;
        @Column(name = "EndLatitude")
        public double mEndLatitude;
        @Column(name = "EndLongitude")
        public double mEndLongitude;
        @Column(name = "AllOutletsVisited")
        public boolean mAllOutletsVisited;
        @Column(name = "ShowOutletReasonList")
        public boolean mShowOutletReasonList;

        public DayModel(Cursor cursor)
        {
            // Android's SQLite cursor returns 0.0 for a NULL value. An unset EndTime or missing
            // coordinates therefore read as 0.0 and cannot be told apart from a stored zero.
            mStartTime = cursor.getDouble(cursor.getColumnIndex("StartTime"));
            mStartLatitude = cursor.getDouble(cursor.getColumnIndex("StartLatitude"));
            mStartLongitude = cursor.getDouble(cursor.getColumnIndex("StartLongitude"));
            mEndTime = cursor.getDouble(cursor.getColumnIndex("EndTime"));
            mEndLatitude = cursor.getDouble(cursor.getColumnIndex("EndLatitude"));
            mEndLongitude = cursor.getDouble(cursor.getColumnIndex("EndLongitude"));
            // Any nonzero integer maps to true. Both values come from SQL boolean expressions, so
            // they are 0 or 1.
            mAllOutletsVisited = cursor.getInt(cursor.getColumnIndex("AllOutletsVisited")) != 0;
            mShowOutletReasonList = cursor.getInt(cursor.getColumnIndex("ShowOutletReasonList")) != 0;
        }
    }

}
