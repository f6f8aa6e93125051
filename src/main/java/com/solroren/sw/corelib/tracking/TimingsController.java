/*
 * Records how long each step of an outlet card lasts, as rows in tblOutletCardSteps. Each method
 * fills the placeholder tokens of an SQL template with String.replace and runs the result through
 * MainDbProvider. Create methods insert a row with a begin time and a sequence number. The setEnd
 * methods then close the newest open row that matches. An end can only land on a row that some
 * create method inserted earlier, since the updates touch only rows whose end is null. Check
 * methods run SELECT 1 queries and report whether any row matched.
 */
package com.solroren.sw.corelib.tracking;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.service.TrueTimeWorker;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.Date;

/**
 * Common class to manipulate the logic of working with timings
 */

public class TimingsController {

    /*
        Step_no - sequence number of the activity within the same outlet card and step id
        Step_id - id from TimingsActivities which tells which screen was opened
        Step_detail - detail of activities tracked per single item
     */


    private static final String CREATE_ACTIVITY = "INSERT INTO tblOutletCardSteps(OlCard_Id, Step_No, Step_ID, Step_Begin_DateTime) VALUES([OlCard_id]," +
             "(SELECT IFNULL( MAX(Step_No),0 )+1 FROM tblOutletCardSteps WHERE OlCard_Id = [OlCard_id] AND Step_ID = [Step_ID]), [Step_ID], [Step_Begin_DateTime])";

    /**
     * Like CREATE_ACTIVITY, but the sequence number counts only rows with the same Step_Detail, so
     * each item gets its own numbering.
     */
    private static final String CREATE_ACTIVITY_FOR_SINGLE_ITEM = "INSERT INTO tblOutletCardSteps(OlCard_Id, Step_No, Step_ID, Step_Detail, Step_Begin_DateTime) VALUES([OlCard_id]," +
            "(SELECT IFNULL( MAX(Step_No),0 )+1 FROM tblOutletCardSteps WHERE OlCard_Id = [OlCard_id] AND Step_ID = [Step_ID] AND Step_Detail = '[Step_Detail]'), [Step_ID], '[Step_Detail]', [Step_Begin_DateTime])";

    /**
     * The INSERT ... SELECT ... WHERE EXISTS form inserts nothing unless the card already has a
     * row for step 4, 10 or 16 (POS_EQUIPMENT, LOCAL_POS_EQUIPMENT or INVENTORIZATION).
     */
    private static final String CREATE_ACTIVITY_FOR_BARCODE_SCANNING = "INSERT INTO tblOutletCardSteps(OlCard_Id, Step_No, Step_ID, Step_Begin_DateTime) " +
            "SELECT [OlCard_id],(SELECT IFNULL( MAX(Step_No),0 )+1 FROM tblOutletCardSteps WHERE OlCard_Id = [OlCard_id] AND Step_ID = [Step_ID]), [Step_ID], [Step_Begin_DateTime] " +
            "WHERE EXISTS(SELECT OlCard_Id FROM tblOutletCardSteps WHERE OlCard_Id = [OlCard_id] AND Step_ID IN (4 ,10, 16)) ";

    /**
     * Inserts a row that is already closed, with both begin and end filled, so it never matches
     * the open-row queries below.
     */
    private static final String CREATE_ACTIVITY_FOR_DRAFT_SINGLE_QUESTION = "INSERT INTO tblOutletCardSteps(OlCard_Id, Step_No, Step_ID, Step_Detail, Step_Begin_DateTime, Step_End_DateTime) VALUES([OlCard_id]," +
            "(SELECT IFNULL( MAX(Step_No),0 )+1 FROM tblOutletCardSteps WHERE OlCard_Id = [OlCard_id] AND Step_ID = [Step_ID] AND Step_Detail = '[Step_Detail]'), [Step_ID], '[Step_Detail]', [Step_Begin_DateTime], [Step_End_DateTime])";

    private static final String CREATE_SAVE_OR_SAVE_EDIT_VISIT = "INSERT INTO tblOutletCardSteps(OlCard_Id, Step_No, Step_ID, Step_Begin_DateTime, Step_End_DateTime) VALUES([OlCard_id], " +
            "(SELECT IFNULL( MAX(Step_No),0 )+1 FROM tblOutletCardSteps WHERE OlCard_Id = [OlCard_id] AND Step_ID = [Step_ID]), [Step_ID], [Step_Begin_DateTime], [Step_End_DateTime])";

    /**
     * Matches an open row for one exact detail; the variant below matches an open row with any
     * non-null detail.
     */
    private static final String GET_UNFINISHED_SINGLE_QUESTION_ACTIVITY = "SELECT 1 FROM tblOutletCardSteps WHERE OLCard_Id = [OlCard_id] AND Step_ID = [Step_ID] AND Step_Detail = '[Step_Detail]' AND Step_End_DateTime ISNULL";

    private static final String GET_UNFINISHED_ANY_SINGLE_QUESTION_ACTIVITY = "SELECT 1 FROM tblOutletCardSteps WHERE OLCard_Id = [OlCard_id] AND Step_ID = [Step_ID] AND Step_Detail IS NOT NULL AND Step_End_DateTime ISNULL";

    /**
     * Closes only the newest row without detail for this card and step, and only if it is still
     * open. Steps 1, 11, 13 and 31 are excluded, so this update never sets an end on them.
     */
    private static final String INSERT_END_DATE_TIME_FOR_ACTIVITY = "UPDATE tblOutletCardSteps SET Step_End_DateTime = [Step_End_DateTime] " +
            "WHERE Step_End_DateTime isnull AND Step_ID NOT IN (1,11,13,31) AND Step_Detail isnull AND Step_No = (SELECT MAX(Step_No) FROM tblOutletCardSteps WHERE OlCard_Id = [OlCard_id] AND Step_ID = [Step_ID] AND Step_Detail isnull) AND OlCard_Id = [OlCard_id] AND Step_ID = [Step_ID]";

    /**
     * Has no Step_Detail filter, so the newest row of the step is picked among rows with and
     * without detail. If that newest row is already closed, no row is updated.
     */
    private static final String INSERT_END_DATE_TIME_FOR_SPECIAL_SUB_ACTIVITY = "UPDATE tblOutletCardSteps SET Step_End_DateTime = [Step_End_DateTime] WHERE Step_End_DateTime isnull AND Step_ID = [Step_ID] " +
            "AND OlCard_Id = [OlCard_id] AND Step_No = (SELECT MAX(Step_No) FROM tblOutletCardSteps WHERE OlCard_Id = '[OlCard_id]' AND Step_ID = [Step_ID]) ";

    /**
     * Closes the newest row for this exact detail, provided it is still open; older open rows for
     * the same detail stay as they are.
     */
    private static final String INSERT_END_DATE_TIME_ACTIVITY_FOR_SINGLE_ITEM = "UPDATE tblOutletCardSteps SET Step_End_DateTime = [Step_End_DateTime] " +
            "WHERE Step_End_DateTime isnull AND Step_ID = [Step_ID] AND Step_Detail = '[Step_Detail]' AND OlCard_Id = [OlCard_id] AND Step_No = " +
            "(SELECT MAX(Step_No) FROM tblOutletCardSteps WHERE OlCard_Id = [OlCard_id] AND Step_ID = [Step_ID] AND Step_Detail = '[Step_Detail]') ";

    /**
     * Looks for any SAVE_VISIT row (code 30) of the card, whatever its times.
     */
    private static final String CHECK_ON_EXIST_SAVE_VISIT = "SELECT 1 From tblOutletCardSteps WHERE Step_ID = '30' AND OlCard_Id = '[OlCard_id]'";

    /*
        On this case select Max(Step_begin_date_time) because in step 31 Step_End_dateTime hasn't value
     */

    public static final String DELETE_ALL_ROWS_WHEN_NOT_SAVE_EDIT_VISIT = "DELETE FROM tblOutletCardSteps WHERE OLCard_Id= [OL_CARD_ID] " +
            "AND Step_Begin_DateTime >= " +
            "(SELECT Step_Begin_DateTime FROM tblOutletCardSteps WHERE Step_ID =31 ORDER BY Step_Begin_DateTime DESC LIMIT 1);";

    /**
     * An outlet card header with Edit = 1 counts as an unfinished visit.
     */
    private static final String SQL_GET_UNFINISHED_VISIT = "SELECT 1 FROM tblOutletCardH WHERE Edit = 1";

    private static final String SQL_GET_UNFINISHED_VISIT_ID = "SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1";

    /**
     * Shared by every caller for the whole process. It is 0 until setLastActivityId is called and
     * is only read and written through the two accessors at the end.
     */
    private static int sLastActivityId;

    private TimingsController() {
    }

    /**
     * Tells whether visit timings have to be tracked
     *
     * @return true if timing analysis is on, the mode is SalesWorks and a visit is unfinished
     */
    public static boolean isVisitTimingEnabled() {
        // The && chain stops early, so the database query in hasUnfinishedVisit runs only when
        // both preference checks pass.
        return UserPrefs.getObj().TIMING_ANALYSIS.get()
                && MobileModuleMode.SalesWorks.equals(Preferences.getObj().getMMMode()) &&
                hasUnfinishedVisit();
    }

    public static void createActivity(String olCardId, int activityId) {
        // The subquery sets Step_No to MAX(Step_No)+1 for this card and step, and IFNULL makes the
        // first one 1. For example, if card X already has steps 4 with numbers 1 and 2, a new step
        // 4 gets 3.
        String sql = TimingsController.CREATE_ACTIVITY.replace("[OlCard_id]", olCardId).replace("[Step_ID]",
                String.valueOf(activityId)).replace("[Step_Begin_DateTime]", getRealTimeDependOnAndroidVersion());
        MainDbProvider.execSQL(sql);
    }

    /*
        Use this method to create activity with subcategory (for example Step_Detail)
     */

    public static void createSingleActivity(String olCardId, int activityId, String detail) {
        // Each single quote in detail is doubled so the value stays inside its quoted SQL literal;
        // for example, O'Neil becomes O''Neil.
        String sql = TimingsController.CREATE_ACTIVITY_FOR_SINGLE_ITEM.replace("[OlCard_id]", olCardId).replace("[Step_ID]",
                String.valueOf(activityId)).replace("[Step_Detail]", detail.replace("'", "''")).replace("[Step_Begin_DateTime]", getRealTimeDependOnAndroidVersion());
        MainDbProvider.execSQL(sql);
    }

    /**
     * Returns without an error even when the WHERE EXISTS guard blocks the insert, so the caller
     * cannot tell whether a row was written.
     */
    public static void createBarcodeScanningActivity(String olCardId, int activityId) {
        String sql = TimingsController.CREATE_ACTIVITY_FOR_BARCODE_SCANNING.replace("[OlCard_id]", olCardId).replace("[Step_ID]",
                String.valueOf(activityId)).replace("[Step_Begin_DateTime]", getRealTimeDependOnAndroidVersion());
        MainDbProvider.execSQL(sql);
    }

    /**
     * The row is written already closed: getRealTimeDependOnAndroidVersion is called once for the
     * begin time and once for the end time.
     */
    public static void createDraftSingleQuestionActivity(String olCardId, int activityId, String detail) {
        String sql = TimingsController.CREATE_ACTIVITY_FOR_DRAFT_SINGLE_QUESTION.replace("[OlCard_id]", olCardId).replace("[Step_ID]",
                String.valueOf(activityId)).replace("[Step_Detail]", detail.replace("'", "''")).replace("[Step_Begin_DateTime]", getRealTimeDependOnAndroidVersion())
                .replace("[Step_End_DateTime]", getRealTimeDependOnAndroidVersion());
        MainDbProvider.execSQL(sql);
    }

    /*
        Use this method to set Step_End_Date_Time for activities with subcategory (with Step_Detail)
     */
    public static void setEndDateTimeForSingleActivity(String olCardId, int activityId, String detail) {
        // Uses the same quote doubling as createSingleActivity, so the detail matches the stored
        // value.
        String sql = TimingsController.INSERT_END_DATE_TIME_ACTIVITY_FOR_SINGLE_ITEM.replace("[OlCard_id]", olCardId).replace("[Step_ID]",
                String.valueOf(activityId)).replace("[Step_Detail]", detail.replace("'", "''")).replace("[Step_End_DateTime]", getRealTimeDependOnAndroidVersion());
        MainDbProvider.execSQL(sql);
    }

    public static void setEndDateTimeForActivity(String olCardId, int activityId) {
        // Does nothing for steps 1, 11, 13 and 31, and for rows that carry a detail; those are
        // closed through the other setEnd methods.
        String sql = TimingsController.INSERT_END_DATE_TIME_FOR_ACTIVITY.replace("[OlCard_id]", olCardId).replace("[Step_ID]",
                String.valueOf(activityId)).replace("[Step_End_DateTime]", getRealTimeDependOnAndroidVersion());
        MainDbProvider.execSQL(sql);
    }

    /**
     * Acts like "createActivity(OlCard_id, Step_ID)" but sets the same begin and end date time
     */
    public static void createActivityWithSameBeginAndEndDateTime(String olCardId, int activityId) {
        // Uses the CREATE_SAVE_OR_SAVE_EDIT_VISIT template, which writes the begin and end columns
        // in a single insert.
        String sql = TimingsController.CREATE_SAVE_OR_SAVE_EDIT_VISIT.replace("[OlCard_id]", olCardId).replace("[Step_ID]",
                String.valueOf(activityId)).replace("[Step_Begin_DateTime]", getRealTimeDependOnAndroidVersion())
                .replace("[Step_End_DateTime]", getRealTimeDependOnAndroidVersion());
        MainDbProvider.execSQL(sql);
    }


    /*
        It were the same method like setEndDateTimeForSingleActivity (which has 3 parameters), but in
        this case it must be done without Step_Detail
     */
    public static void setEndDateTimeForSubActivity(String olCardId, int activityId) {
        // Use this when the newest row of a step must be closed whether or not it has a detail.
        String sql = TimingsController.INSERT_END_DATE_TIME_FOR_SPECIAL_SUB_ACTIVITY.replace("[OlCard_id]", olCardId).replace("[Step_ID]",
                String.valueOf(activityId)).replace("[Step_End_DateTime]", getRealTimeDependOnAndroidVersion());
        MainDbProvider.execSQL(sql);
    }

    /**
     * Make check on exist SaveVisit row in DB from param - OutletCardID
     *
     * @return true if exist in DB else false
     */
    public static boolean checkOnExistSaveVisit(String olCardId) {
        // True if the card has at least one step 30 row.
        return checkOnExist(olCardId, CHECK_ON_EXIST_SAVE_VISIT);
    }

    public static boolean hasUnfinishedVisit() {
        // True if at least one outlet card header has Edit = 1; it does not check which card.
        return MainDbProvider.hasRows(SQL_GET_UNFINISHED_VISIT);
    }

    public static boolean checkOnUnfinishedQuestionSingleActivity(String olCardId, int activityId, String detail) {
        // True only if an open row exists for this card, step and exact detail.
        return MainDbProvider.hasRows(TimingsController.GET_UNFINISHED_SINGLE_QUESTION_ACTIVITY.replace("[OlCard_id]", olCardId)
                .replace("[Step_ID]", String.valueOf(activityId))
                .replace("[Step_Detail]", detail.replace("'", "''")));
    }

    public static boolean checkOnUnfinishedQuestionSingleActivity(String olCardId, int activityId) {
        // True if any open row with a non-null detail exists for this card and step.
        return MainDbProvider.hasRows(TimingsController.GET_UNFINISHED_ANY_SINGLE_QUESTION_ACTIVITY.replace("[OlCard_id]"
                , olCardId).replace("[Step_ID]", String.valueOf(activityId)));
    }

    private static boolean checkOnExist(String olCardId, String sql) {
        // Only the [OlCard_id] token is replaced, so the template given must not rely on any other
        // token.
        return MainDbProvider.hasRows(sql.replace("[OlCard_id]", olCardId));
    }

    public static String getUnfinishedVisitId() {
        // When the query returns null, a fixed text is returned in place of an id, so callers
        // receive a non-null string.
        String id = MainDbProvider.queryForString(SQL_GET_UNFINISHED_VISIT_ID);
        if (id == null)
            id = "have not active visit";
        return id;
    }

    /**
     * If we have TRUE_TIME_SERVICE in UserPerf then getRealTimeForTimingsController else the device time
     */
    public static String getRealTimeDependOnAndroidVersion() {
        // When the TRUE_TIME_SERVICE preference is on, the time comes from TrueTimeWorker;
        // otherwise it is the device clock. Either way it is converted with
        // JulianDay.dateToJulianDay and turned into a string, which the templates insert unquoted.
        return UserPrefs.getObj().TRUE_TIME_SERVICE.get() ? String.valueOf(JulianDay.dateToJulianDay(TrueTimeWorker.getRealTimeForTimingsController())) : String.valueOf(JulianDay.dateToJulianDay(new Date()));
    }

    /**
     * Returns whatever was last stored with setLastActivityId, or 0 if nothing has been set yet.
     */
    public static int getLastActivityId() {
        return sLastActivityId;
    }

    public static void setLastActivityId(int sLastActivityId) {
        TimingsController.sLastActivityId = sLastActivityId;
    }

}
