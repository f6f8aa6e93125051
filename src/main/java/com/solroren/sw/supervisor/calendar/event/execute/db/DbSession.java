/*
 * Keeps the supervisor's event execution session as a working copy in tblEventExecutionSessionH_E
 * and tblEventExecutionSessionD_E (plus tblOutletCardScanCode_E), then commits or discards it. A
 * session starts either with createNewSession, which first clears every module's working set and
 * writes a fresh header and item rows, or with startEditSession, which copies a saved session into
 * the working tables; both prepare dependent modules in the same transaction. saveAll and
 * onDoneAvailabilityOutlet push the working copy into the permanent tables through save(), then
 * call cancelAll so the working data is dropped. The other methods read the working or saved
 * session by filling bracketed placeholders in SQL templates with String.replace.
 */
package com.solroren.sw.supervisor.calendar.event.execute.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.InaccessibleReasonModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.Session;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.SessionDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.general.outlets_task.details.db.DbTaskDetail;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbOutletTasks;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.global.visit.mars_mode.ps_calc_data.DbPsCalculation;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;
import com.solroren.sw.supervisor.calendar.db.DbAudit;
import com.solroren.sw.supervisor.distribution.db.DbDistribution;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;
import com.solroren.sw.supervisor.investment.db.DbInvestment;
import com.solroren.sw.supervisor.services.gps.event.db.OutletCardGPSDBUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DbSession {

    /**
     * Builds one display line for the outlet's latest matching card: org-structure name, then the
     * main staff member's full name or short name in parentheses (falling back to the [stuffName]
     * text), then ' - ' and the formatted card date. The card's date must equal the event's type 3
     * item and its org structure the event's type 2 item, both with Status 2. The latest BeginTime
     * wins. The [condition] and [whereCondition] slots let callers add joins and filters.
     */
    private static final String GET_AUDIT_MERCH_INFO =
            "SELECT " +
                "ifnull(os.Name, '') || " +
                    "coalesce( " +
                        "' (' || s.LName || ifnull(' ' || s.FName, '') || ifnull(' ' || s.SName, '') || ')', " +
                        "' (' || s.Name || ')', " +
                        "'[stuffName]' ) || " +
                    "' - ' || strftime( '[dateFormat]', julianday( date(och.OLCardDate) || time(och.BeginTime))) " +
                "FROM tblOutletCardH och [condition] " +
                "INNER JOIN ( " +
                "SELECT ei.ItemId date " +
                "FROM tblEventItems ei " +
                "WHERE ei.EventId = '[eventId]' " +
                "AND ei.ItemTypeId = 3 " +
                "AND ei.Status = 2 LIMIT 1 " +
                ") ON och.OLCardDate = date " +
                "LEFT JOIN tblOrganizationalStructure os " +
                "ON os.OrgStructureID = och.OrgStructureID " +
                "LEFT JOIN tblStaffOrganizationalStructureLinks sosl " +
                "ON sosl.OrgStructureID = och.OrgStructureID " +
                "AND sosl.IsMain = 1 " +
                "LEFT JOIN tblStaff s " +
                "ON s.Staff_id = sosl.Staff_id " +
                "WHERE och.OrgStructureID = ( " +
                    "SELECT ei.ItemId " +
                    "FROM tblEventItems ei " +
                    "WHERE ei.EventId = '[eventId]' " +
                    "AND ei.ItemTypeId = 2 " +
                    "AND ei.Status = 2 LIMIT 1 ) " +
                "AND och.OL_Id = [outletId] [whereCondition] " +
                "ORDER BY och.BeginTime DESC LIMIT 1";

    /**
     * Reason 0 is selected first, then the other reasons with Status 2. The sort sits in a
     * subquery so it applies only to the non-zero reasons.
     */
    private static final String GET_INACCESSIBILITY_REASONS = "SELECT Reason_Id, Reason " +
            "FROM tblInaccessibilityReasons " +
            "WHERE Status = 2 " +
            "AND Reason_Id=0 " +
            "UNION ALL " +
            "SELECT Reason_Id, Reason FROM( " +
            "SELECT Reason_Id, Reason " +
            "FROM tblInaccessibilityReasons " +
            "WHERE Status = 2 " +
            "AND Reason_Id<>0 " +
            "ORDER BY Reason " +
            ")";

    /**
     * The join to tblEvents means a working header whose event is not in tblEvents yields no name.
     */
    private static final String GET_RESTORE_EXECUTION_EVENT_NAME = "SELECT Name " +
            "FROM tblEventExecutionSessionH_E ees " +
            "INNER JOIN tblEvents e ON ees.EventId=e.EventId";

    /**
     * Same join as the name query, so the id and the name come from the same working header.
     */
    private static final String GET_RESTORE_EXECUTION_EVENT_ID = "SELECT ees.EventId " +
            "FROM tblEventExecutionSessionH_E ees " +
            "INNER JOIN tblEvents e ON ees.EventId=e.EventId";

    /**
     * Empties the working header and item tables. The scan-code working table is emptied by
     * SAVE_SCANNED_CODES_QUERIES instead.
     */
    private static final String[] CANCEL_SQL = {
            "DELETE FROM tblEventExecutionSessionH_E",
            "DELETE FROM tblEventExecutionSessionD_E",
    };

    /**
     * Only saved headers are checked, so a session still in the working tables does not count.
     */
    private static final String IS_EVENT_EXECUTED = "SELECT 1 " +
            "FROM tblEventExecutionSessionH " +
            "WHERE EventId='[EventId]' LIMIT 1";

    /**
     * Counts the items of the event's most recent saved session by BeginDate. When the event has
     * no saved session, the subquery gives NULL and the count is 0.
     */
    private static final String IS_EVENT_EXECUTED_EMPTY = "SELECT count(1) " +
            "FROM tblEventExecutionSessionD esd " +
            "WHERE esd.SessionId = " +
            "(SELECT ees.SessionId " +
            "FROM tblEventExecutionSessionH ees " +
            "WHERE ees.EventId='[EventId]' " +
            "ORDER BY ees.BeginDate DESC LIMIT 1)";

    /**
     * Uses LEFT JOINs and puts the ItemTypeId filter in the ON clause. A header with no items, or
     * an item of another type, still yields a row, with a NULL OL_Id.
     */
    private static final String GET_LAST_SESSION_OUTLETS = "SELECT o.OL_Id OL_Id " +
            "FROM tblEventExecutionSessionH h " +
            "LEFT JOIN tblEventExecutionSessionD d " +
            "ON d.SessionId=h.SessionId " +
            "LEFT JOIN tblOutlets o " +
            "ON o.OL_Id=d.ItemId " +
            "AND d.ItemTypeId = [ItemTypeOutlet] " +
            "WHERE h.EventId='[EventId]' " +
            " AND h.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) " +
            "AND h.Status=2";

    /**
     * Copies one saved session's header, items and scan codes into the working tables. The
     * statements are run in this order with the same [SessionId] value.
     */
    private static final String[] START_SESSION_EDIT_SQL = new String[] {
            "REPLACE INTO tblEventExecutionSessionH_E" +
                    "(SessionId, EventId, OrgStructureID, BeginDate, Duration, Comment, Status, Inaccessible, ReasonId, SyncStatus, DelegatedOrgStructureID, POSCategoryMode)" +
                    " SELECT SessionId, EventId, OrgStructureID, BeginDate, Duration, Comment, Status, Inaccessible, ReasonId, SyncStatus, DelegatedOrgStructureID, POSCategoryMode " +
                    "FROM tblEventExecutionSessionH " +
                    "WHERE SessionId='[SessionId]'",
            "REPLACE INTO tblEventExecutionSessionD_E(SessionId, ItemTypeId, ItemId) " +
                    "SELECT SessionId, ItemTypeId, ItemId " +
                    "FROM tblEventExecutionSessionD " +
                    "WHERE SessionId='[SessionId]'",
            "REPLACE INTO tblOutletCardScanCode_E " +
                    "(Scan_Id, OLCard_Id, SessionId, Activity_Id, ScanCodeType, ScanCode, Distance, OrderNo, Document_Id) " +
                    "SELECT Scan_Id, OLCard_Id, SessionId, Activity_Id, ScanCodeType, ScanCode, Distance, OrderNo, Document_Id " +
                    "FROM tblOutletCardScanCode " +
                    "WHERE SessionId='[SessionId]'"
    };

    /**
     * Returns 1 when the working header's SessionId is already saved, which means an existing
     * session is being edited. A new session returns 0.
     */
    private static final String IS_SESSION_EXISTING = "SELECT count(1) " +
            "FROM tblEventExecutionSessionH " +
            "WHERE SessionId= " +
            "(SELECT SessionId " +
            "FROM tblEventExecutionSessionH_E LIMIT 1) ";

    /**
     * Used when editing a saved session. It adds this edit's [duration] seconds to the stored
     * total (stored 600, edit 120 → 720) and copies comment, inaccessibility, reason and
     * POSCategoryMode from the working header. SyncStatus is set to 1.
     */
    private static final String UPDATE_H_SQL = "UPDATE tblEventExecutionSessionH " +
            "SET Duration = Duration +[duration]," +
                "Comment = (SELECT Comment FROM tblEventExecutionSessionH_E LIMIT 1), " +  // updating Comment
                "SyncStatus = 1," +
                "Inaccessible = (SELECT Inaccessible FROM tblEventExecutionSessionH_E LIMIT 1)," +
                "ReasonId = " +
                    "(SELECT ReasonId " +
                    "FROM tblEventExecutionSessionH_E LIMIT 1), " +
                "POSCategoryMode = (SELECT POSCategoryMode FROM tblEventExecutionSessionH_E LIMIT 1) " +
            "WHERE SessionId = (SELECT SessionId FROM tblEventExecutionSessionH_E LIMIT 1)";

    /**
     * Used for a new session only. It inserts the working header with the measured duration as its
     * Duration and SyncStatus 1.
     */
    private static final String SAVE_H_SQL = "INSERT INTO tblEventExecutionSessionH" +
            "(SessionId, EventId, OrgStructureID, BeginDate, Duration, Comment, Status, Inaccessible, ReasonId, SyncStatus, DelegatedOrgStructureID, POSCategoryMode)" +
            " SELECT SessionId, EventId, OrgStructureID, BeginDate, ([duration]), Comment, " +  // saving Comment
            "Status, Inaccessible, ReasonId, (1), DelegatedOrgStructureID, POSCategoryMode " +
            "FROM tblEventExecutionSessionH_E";

    private static final String SAVE_D_SQL = "REPLACE INTO tblEventExecutionSessionD(SessionId, ItemTypeId, ItemId) " +
            "SELECT SessionId, ItemTypeId, ItemId " +
            "FROM tblEventExecutionSessionD_E";

    /**
     * Copies the working scan codes into the permanent table, then empties the working table.
     * save() runs these only when the scan-code preference is non-zero.
     */
    private final static String[] SAVE_SCANNED_CODES_QUERIES = new String[]{
                "REPLACE INTO tblOutletCardScanCode (Scan_Id, OLCard_Id, SessionId, Activity_Id, ScanCodeType, " +
                    "ScanCode, Distance, OrderNo, Document_Id, SyncStatus) " +
                "SELECT Scan_Id, OLCard_Id, SessionId, Activity_Id, ScanCodeType, ScanCode, Distance, " +
                    "OrderNo, Document_Id, SyncStatus " +
                "FROM tblOutletCardScanCode_E ",
                "DELETE FROM tblOutletCardScanCode_E"
    };

    /**
     * Same display line as GET_AUDIT_MERCH_INFO, but it takes any card of the outlet. The newest
     * card is chosen by the combined date and time as a Julian day.
     */
    private static final String GET_LAST_VISIT_INFO =
            "SELECT " +
                    "ifnull(os.Name, '') || " +
                    "coalesce( " +
                    "' (' || s.LName || ifnull(' ' || s.FName, '') || ifnull(' ' || s.SName, '') || ')', " +
                    "' (' || s.Name || ')', " +
                    "'[stuffName]' ) || " +
                    "' - ' || strftime( '[dateFormat]', julianday( date(och.OLCardDate) || time(och.BeginTime))) " +
                    "FROM tblOutletCardH och [condition] " +
                    "LEFT JOIN tblOrganizationalStructure os " +
                    "ON os.OrgStructureID = och.OrgStructureID " +
                    "LEFT JOIN tblStaffOrganizationalStructureLinks sosl " +
                    "ON sosl.OrgStructureID = och.OrgStructureID " +
                    "AND sosl.IsMain = 1 " +
                    "LEFT JOIN tblStaff s " +
                    "ON s.Staff_id = sosl.Staff_id " +
                    "WHERE och.OL_Id = [outletId] [whereCondition] " +
                    "ORDER BY julianday(date(och.OLCardDate) || time(och.BeginTime)) DESC LIMIT 1";

    /**
     * Returns the working BeginDate only while no saved header has the given SessionId. When a
     * saved session is being edited, the query returns no row.
     */
    private static final String GET_VISIT_BEGIN_DATE_IF_NOT_EDIT =  "SELECT BeginDate " +
            "FROM tblEventExecutionSessionH_E " +
            "WHERE NOT EXISTS ( " +
            "SELECT * " +
            "FROM tblEventExecutionSessionH " +
            "WHERE SessionId = '[SessionId]' " +
            ")";
    
    private static final String GET_CURRENT_SESSION_COMMENT =
            "SELECT Comment " +
            "FROM tblEventExecutionSessionH_E " +
            "LIMIT 1";

    private static final String GET_COMMENT_BY_SESSION =
            "SELECT Comment " +
                    "FROM tblEventExecutionSessionH " +
                    "WHERE SessionId = '[$$sSessionId$$]'";

    private static final String GET_CURRENT_SESSION_BEGIN_DATE =
            "SELECT BeginDate " +
            "FROM tblEventExecutionSessionH_E " +
            "LIMIT 1";

    /**
     * Gives 1 when the working comment differs from the saved one. If there is no saved header
     * (new session) or the saved comment is NULL, any non-empty working comment counts; for
     * example, saved NULL and working 'x' gives 1. A NULL working comment never gives 1.
     */
    private static final String HAS_UNSAVED_COMMENT_SQL =
            "SELECT CASE WHEN h.Comment IS NULL THEN " +
                "he.Comment <> '' ELSE he.Comment <> h.Comment END " +
            "FROM tblEventExecutionSessionH_E he " +
                "LEFT JOIN tblEventExecutionSessionH h " +
                "ON he.SessionId = h.SessionId";

    /**
     * Counts the distinct outlets linked to the task template in vwOutletTaskMap.
     */
    private static final String IS_ONLY_ONE_OUTLET =
            "SELECT count(DISTINCT Ol_id) " +
            "FROM vwOutletTaskMap " +
            "WHERE TaskTemplateId='[task_template_id]'";

    /**
     * The bracketed column names are replaced with either the start or the Finish columns. Rows
     * with a NULL latitude are skipped.
     */
    private static final String GET_EVENT_SESSION_GPS_SQL =
            "SELECT g.[Latitude], g.[Longitude]" +
            " FROM tblEventExecutionSessionH_E s, tblEventSessionGPS g" +
            " WHERE s.SessionId=g.SessionId AND g.[Latitude] IS NOT NULL";

    /**
     * Returns -1 when the working header has no reason.
     */
    private static final String GET_CURRENT_SESSION_INACCESSIBILITY_REASON =
            "SELECT ifnull(ReasonId, -1) " +
            "FROM tblEventExecutionSessionH_E " +
            "WHERE SessionId = '[SessionId]'";

    /**
     * There is no WHERE clause, so every working header row is marked inaccessible.
     */
    private static final String SAVE_INACCESSIBLE_REASON =
            "UPDATE tblEventExecutionSessionH_E " +
            "SET Inaccessible = 1, ReasonId = [ReasonId]";

    private static final String SAVE_CURRENT_SESSION_COMMENT =
            "UPDATE tblEventExecutionSessionH_E SET Comment = '[Comment]' ";

    /**
     * Starts a fresh working session and returns its new GUID. The event's org structure and date
     * are read before the transaction. All inserts and DbDistribution.prepare(true) then commit or
     * fail together.
     */
    public static String createNewSession(final String eventId, final ArrayList<Long> arrOutlets,
                                          final ArrayList<String> arrTaskTemplates,
                                          final ArrayList<String> arrReports,
                                          final int isInaccessible, final int inaccessibilityReasonId) {
        // Drops any earlier working session and every module's working set, so the new rows do not
        // mix with old ones.
        cancelAll();
        // Sorts the caller's lists in place. The header then gets the lowest outlet id, and item
        // rows are written in ascending order.
        Collections.sort(arrOutlets);
        Collections.sort(arrTaskTemplates);
        final String outletsOrgStructId = DbAudit.getAuditMerch(eventId);
        final Double eventDate = DbAudit.getAuditDate(eventId);
        final String sessionId = Commons.makeNewGuidForDB();
        MainDbProvider.runInTransaction(() -> {
            // With no outlets, the header gets -1 as its outlet.
            final long outletId = arrOutlets.size() > 0 ? arrOutlets.get(0) : -1;
            // The comment starts empty. The reason id is passed only when isInaccessible is 1;
            // otherwise it is null.
            SessionDao.get().startNewSessionHEdit(sessionId, eventId, "", isInaccessible == 1,
                    isInaccessible == 1 ? inaccessibilityReasonId : null, outletId);

            // Item types used here: 0 for outlets (stored as text), 1 for task templates, 4 for
            // reports, 2 for the org structure and 3 for the event date.
            for (Long outletsId : arrOutlets) {
                SessionDao.get().startNewSessionDEdit(sessionId, 0, Long.toString(outletsId));
            }
            for (String taskTemplateId : arrTaskTemplates) {
                SessionDao.get().startNewSessionDEdit(sessionId, 1, taskTemplateId);
            }
            for (String reportId : arrReports) {
                SessionDao.get().startNewSessionDEdit(sessionId, 4, reportId);
            }

            // Org structure and date are stored only when both are known. A missing one skips both
            // items.
            if (eventDate != null && outletsOrgStructId != null) {
                SessionDao.get().startNewSessionDEdit(sessionId, 2, outletsOrgStructId);
                SessionDao.get().startNewSessionDEdit(sessionId, 3, String.valueOf(eventDate));
            }
            DbDistribution.prepare(true);
        });
        return sessionId;
    }

    /**
     * Loads a saved session into the working tables for editing. The single quotes in its id are
     * doubled. Dependent modules are prepared in the same transaction, with DbDistribution in its
     * non-new mode.
     */
    public static void startEditSession(final String sessionId) {
        MainDbProvider.runInTransaction(() -> {
            for (String sql : START_SESSION_EDIT_SQL) {
                MainDbProvider.execBatch(sql.replace("[SessionId]", escapeLiteral(sessionId)));
            }
            DbDistribution.prepare(false);
            DbContentFiles.initWorkingSet();
            DbInventorization.startEdit();
        });
    }

    /**
     * The reason id is written into the SQL as a plain number, so no quoting is needed.
     */
    public static void saveInaccessibleReason(int reasonId) {
        MainDbProvider.execSQL(SAVE_INACCESSIBLE_REASON.replace("[ReasonId]", String.valueOf(reasonId)));
    }

    /**
     * Closes an outlet visit as inaccessible. Questionnaire headers are rebuilt and saved first.
     * The reason is stored on the working header before save() copies it to
     * tblEventExecutionSessionH. cancelAll runs last, so no working data remains.
     */
    public static void onDoneAvailabilityOutlet(InaccessibleReasonModel model, String eventId, long outletId) {
        DbQResponses.deleteWorkingSet();
        DbQuestionnaireList.addHeadersForQuestionnaire(eventId, outletId);
        DbQResponses.saveWorkingSet();
        saveInaccessibleReason(model.mId);
        save();
        cancelAll();
    }

    /**
     * Commits the working session and every module's working set, then discards what is left.
     * Questionnaire headers are added only for a new session, not when a saved one is being
     * edited.
     */
    public static void saveAll(String eventId, long outletId) {
        if (!isEditingSession()) {
            DbQuestionnaireList.addHeadersForQuestionnaire(eventId, outletId);
        }
        // Reads the outlet and session id from the working tables. It must run before save(),
        // whose cancel() empties those tables.
        DbPosEquipment.saveEditSession(getOutletIdForCurrentSession(), getCurrentSessionId());
        DbInventorization.save();
        com.solroren.sw.general.outlet_inventorization.db.DbInventorization.saveSupervisorMode();
        save();
        DbInvestment.save();
        DbDistribution.save();
        DbQResponses.saveWorkingSet();
        DbTaskDetail.save();
        DbOutletTasks.saveEditSession();
        DbContentFiles.saveWorkingSet(null);
        cancelAll();
    }

    /**
     * Discards the working session in every module. The session id is read before cancel() clears
     * the working header, so its GPS rows can still be found and deleted.
     */
    public static void cancelAll() {
        DbPsCalculation.cancelCalcResultsSV();
        final String sessionId = getCurrentSessionId();
        if (sessionId != null) {
            OutletCardGPSDBUnit.delete(sessionId);
        }
        DbPosEquipment.cancelEditSession();
        DbInventorization.cancel();
        com.solroren.sw.general.outlet_inventorization.db.DbInventorization.cancelSupervisorMode();
        cancel();
        DbInvestment.cancel();
        DbDistribution.cancel();
        DbQResponses.deleteWorkingSet();
        DbContentFiles.cancelWorkingSet();
        DbTaskDetail.cancel();
        DbOutletTasks.cancelEditSession();
    }

    /**
     * Evaluation stops at the first module reporting changes. The comment check is done first.
     */
    public static boolean hasUnsavedData() {
        return hasUnsavedComment() || DbInvestment.hasUnsavedData() || DbDistribution.hasUnsavedData()
                || DbOutletTasks.hasUnsavedData() || DbQResponses.hasUnsavedData()
                || com.solroren.sw.general.outlet_inventorization.db.DbInventorization.hasUnsavedData()
                || DbPosEquipment.hasUnsavedData() || DbInventorization.hasUnsavedData();
    }

    /**
     * HAS_UNSAVED_COMMENT_SQL yields 1 only for a changed comment. Any other value, including one
     * from a missing or NULL row, means no change.
     */
    private static boolean hasUnsavedComment() {
        return MainDbProvider.queryForLong(HAS_UNSAVED_COMMENT_SQL) == 1;
    }

    /**
     * The duration is taken from the working BeginDate before anything is copied; for example, a
     * session begun 90 seconds ago gives "90". The header is updated or inserted as
     * isSessionExisting decides, then the items are copied. cancel() then empties the working
     * header and item tables.
     */
    private static void save() {
        String duration = String.valueOf(getDurationForCurrentSession());
        MainDbProvider.execSQL((isSessionExisting() ? UPDATE_H_SQL : SAVE_H_SQL).replace("[duration]", duration));
        MainDbProvider.execSQL(SAVE_D_SQL);
        if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() != 0) {
            MainDbProvider.execBlock(SAVE_SCANNED_CODES_QUERIES);
        }
        cancel();
    }

    /**
     * Each statement is run on its own, header table first.
     */
    public static void cancel() {
        for (String sql : CANCEL_SQL) {
            MainDbProvider.execBatch(sql);
        }
    }

    /**
     * For mergeType 4 the CountDaysSession column is used; any other value uses
     * NumberDaysEditingSessions. The column name is passed to the DAO with the fixed values 0 and
     * 4.
     */
    public static List<Session> getOutletsSessionList(String masterId, int mergeType) {
        String field;
        if (mergeType == 4) {
            field = "CountDaysSession";
        } else {
            field = "NumberDaysEditingSessions";
        }
        return SessionDao.get().getOutletsSessionList(field, masterId, 0, 4);
    }

    /**
     * True when a working header has a matching saved header, that is, when a saved session is
     * being edited rather than created.
     */
    public static boolean isEditingSession() {
        return MainDbProvider.queryForLong("SELECT count(1)" + " FROM tblEventExecutionSessionH_E he INNER JOIN tblEventExecutionSessionH h on h.SessionId = he.SessionId") > 0;
    }

    /**
     * True only when exactly one distinct outlet uses the task template. Zero outlets gives false.
     */
    public static boolean isTaskOnlyForCurrentOutlet(String taskId) {
        final String sql = IS_ONLY_ONE_OUTLET.replace("[task_template_id]", escapeLiteral(taskId));
        return MainDbProvider.queryForLong(sql) == 1;
    }

    /**
     * Reads the comment of the first working header row.
     */
    public static String getCurrentSessionComment() {
        return MainDbProvider.queryForString(GET_CURRENT_SESSION_COMMENT);
    }

    /**
     * Reads the comment stored for a saved session, not the working one.
     */
    public static String getCommentBySession(String sessionId) {
        return MainDbProvider.queryForString(GET_COMMENT_BY_SESSION.replace("[$$sSessionId$$]", escapeLiteral(sessionId)));
    }

    /**
     * The statement has no WHERE clause, so the comment is written to every working header row.
     */
    public static void saveCurrentSessionComment(String comment) {
        // quotes are doubled so the comment stays a valid SQL literal
        MainDbProvider.execBatch(SAVE_CURRENT_SESSION_COMMENT.replace("[Comment]", comment.replace("'", "''")));
    }

    /**
     * Doubles each single quote so the value stays one SQL string literal; for example, it's
     * becomes it''s. A null value throws NullPointerException.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Only saved sessions count; a working session that has never been saved gives false.
     */
    public static boolean isEventExecuted(String eventId) {
        return MainDbProvider.hasRows(IS_EVENT_EXECUTED.replace("[EventId]", escapeLiteral(eventId)));
    }

    /**
     * Also true when the event has no saved session at all, because the count query then gives 0.
     */
    public static boolean isEventExecutedEmpty(String eventId) {
        return MainDbProvider.queryForLong(IS_EVENT_EXECUTED_EMPTY.replace("[EventId]", escapeLiteral(eventId))) == 0;
    }

    /**
     * Decides between UPDATE_H_SQL and SAVE_H_SQL in save().
     */
    private static boolean isSessionExisting() {
        return MainDbProvider.queryForLong(IS_SESSION_EXISTING) != 0;
    }

    /**
     * Converts the working BeginDate from a Julian day to a Date and subtracts it from the current
     * time. The milliseconds are divided by 1000 and truncated; for example, 125900 ms gives 125
     * seconds.
     */
    private static long getDurationForCurrentSession() {
        double beginDate = MainDbProvider.queryForDouble(GET_CURRENT_SESSION_BEGIN_DATE);
        long duration = System.currentTimeMillis() - JulianDay.julianDayToDate(beginDate).getTime();
        return duration / 1000;
    }

    /**
     * The name of the event whose working session is waiting to be resumed.
     */
    public static String getRestoreExecutionEventName() {
        return MainDbProvider.queryForString(GET_RESTORE_EXECUTION_EVENT_NAME);
    }

    /**
     * The id of that same event, from the same join.
     */
    public static String getRestoreExecutionEventId() {
        return MainDbProvider.queryForString(GET_RESTORE_EXECUTION_EVENT_ID);
    }

    /**
     * Returns the outlet ids of the event's saved Status 2 sessions for the current mobile user,
     * as strings. Rows from the LEFT JOINs can add null entries. The cursor is closed by
     * try-with-resources.
     */
    public static ArrayList<String> getLastSessionOutlets(String masterId) {
        ArrayList<String> outlets = new ArrayList<>();
        try (Cursor c = MainDbProvider.query(
                GET_LAST_SESSION_OUTLETS
                        .replace("[EventId]", escapeLiteral(masterId))
                        .replace("[ItemTypeOutlet]", String.valueOf(0)))) {
            while (c.moveToNext()) {
                outlets.add(c.getString(0));
            }
        }
        return outlets;
    }

    /**
     * The DAO runs the reasons query, which puts reason 0 first.
     */
    public static List<InaccessibleReasonModel> getInaccessibilityReasons() {
        return EventDao.get().getInaccessibleReasonModels(GET_INACCESSIBILITY_REASONS);
    }

    /**
     * Returns an empty string instead of null when there is no working header, so callers can pass
     * it straight to escapeLiteral and replace.
     */
    public static String getCurrentSessionId() {
        String sessionId = MainDbProvider.queryForString("SELECT SessionId FROM tblEventExecutionSessionH_E");
        if (sessionId == null) sessionId = "";
        return sessionId;
    }

    /**
     * Reads the outlet item (type 0) from the working items. With several outlets, the value comes
     * from whichever row the query returns first.
     */
    public static long getOutletIdForCurrentSession() {
        return MainDbProvider.queryForLong("SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0");
    }

    /**
     * Same lookup as the previous method, but on the saved items of the given session.
     */
    public static long getOutletIdForSession(String sessionId) {
        return MainDbProvider.queryForLong("SELECT ItemId FROM tblEventExecutionSessionD WHERE ItemTypeId = 0 AND SessionId = '" + escapeLiteral(sessionId) + "'");
    }

    /**
     * Describes the outlet's latest visit with date and time, with no extra join or filter. In
     * B_MARS_MODE the fallback for a missing staff name is the localized label in parentheses,
     * with its quotes doubled; otherwise the fallback is empty. Returns "" when the outlet has no
     * card.
     */
    public static String getLastVisitInfo(long outletId) {
        final String info = MainDbProvider.queryForString(
                GET_LAST_VISIT_INFO
                        .replace("[dateFormat]", "%d/%m/%Y %H:%M")
                        .replace("[condition]", "")
                        .replace("[outletId]", String.valueOf(outletId))
                        .replace("[whereCondition]", " ")
                        .replace("[stuffName]", Preferences.getObj().B_MARS_MODE.get() ?
                                " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : ""));
        return info != null ? info : "";
    }

    /**
     * Shows the date only, and only counts cards that have facing or distribution rows, through
     * the two extra LEFT JOINs and the NOTNULL filter.
     */
    public static String getLastDistributionInfo(long outletId) {
        final String info = MainDbProvider.queryForString(
                GET_LAST_VISIT_INFO
                        .replace("[dateFormat]", "%d/%m/%Y")
                        .replace("[condition]", "LEFT JOIN tblOutletFacing f ON f.OLCard_Id = och.OLCard_Id " +
                                "LEFT JOIN tblOutletDistribution d ON d.OLCard_Id = och.OLCard_Id  ")
                        .replace("[outletId]", String.valueOf(outletId))
                        .replace("[whereCondition]", "AND(f.OLCard_Id NOTNULL OR d.OLCard_Id NOTNULL) ")
                        .replace("[stuffName]", Preferences.getObj().B_MARS_MODE.get() ?
                                " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : ""));
        return info != null ? info : "";
    }

    /**
     * Same fill-in as getLastVisitInfo, but on the event-bound query, so only the card matching
     * the event's date and org-structure items is used.
     */
    public static String getAuditMerchInfo(final String eventId, long outletId) {
        final String info = MainDbProvider.queryForString(
                GET_AUDIT_MERCH_INFO
                        .replace("[dateFormat]", "%d/%m/%Y %H:%M")
                        .replace("[condition]", "")
                        .replace("[eventId]", escapeLiteral(eventId))
                        .replace("[outletId]", String.valueOf(outletId))
                        .replace("[whereCondition]", " ")
                        .replace("[stuffName]", Preferences.getObj().B_MARS_MODE.get() ?
                                " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : ""));
        return info != null ? info : "";
    }

    /**
     * Event-bound query combined with the distribution filter, so the card must also have facing
     * or distribution rows. The date is shown without the time.
     */
    public static String getAuditMerchDistributionInfo(String eventId, long outletId) {
        final String info = MainDbProvider.queryForString(
                GET_AUDIT_MERCH_INFO
                        .replace("[dateFormat]", "%d/%m/%Y")
                        .replace("[condition]", "LEFT JOIN tblOutletFacing f ON f.OLCard_Id = och.OLCard_Id " +
                                "LEFT JOIN tblOutletDistribution d ON d.OLCard_Id = och.OLCard_Id  ")
                        .replace("[eventId]", escapeLiteral(eventId))
                        .replace("[outletId]", String.valueOf(outletId))
                        .replace("[whereCondition]", "AND(f.OLCard_Id NOTNULL OR d.OLCard_Id NOTNULL) ")
                        .replace("[stuffName]", Preferences.getObj().B_MARS_MODE.get() ?
                                " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : ""));
        return info != null ? info : "";
    }

    /**
     * Returns a two-element array that stays {null, null} when the working session has no GPS row.
     * With isEndSession true, FinishLatitude and FinishLongitude are read instead of Latitude and
     * Longitude.
     */
    public static Float[] getCoorinatesForCurrentSession(boolean isEndSession) {
        Float[] coordinates = new Float[2];
        try (Cursor cursor = MainDbProvider.query(GET_EVENT_SESSION_GPS_SQL
                .replace("[Latitude]", (isEndSession ? "Finish" : "") + "Latitude")
                .replace("[Longitude]", (isEndSession ? "Finish" : "") + "Longitude"))) {
            if (cursor != null && cursor.moveToFirst()) {
                coordinates[0] = cursor.getFloat(0);
                coordinates[1] = cursor.getFloat(1);
            }
        }
        return coordinates;
    }

    /**
     * The current session id is "" when there is no working header. The query then finds no row,
     * and the int result is whatever queryForLong gives for that case.
     */
    public static int getInaccessibilityReasonIdForCurrentSession() {
        String sql = GET_CURRENT_SESSION_INACCESSIBILITY_REASON
                .replace("[SessionId]", escapeLiteral(getCurrentSessionId()));
        return (int) MainDbProvider.queryForLong(sql);
    }

    /**
     * Clears the reason on the current working header but leaves Inaccessible as it is.
     */
    public static void setAccessibleReasonIdToNull() {
        String sql = "UPDATE tblEventExecutionSessionH_E SET ReasonId = NULL WHERE SessionId = '[SessionId]'"
                .replace("[SessionId]", escapeLiteral(getCurrentSessionId()));
        MainDbProvider.execSQL(sql);
    }

    /**
     * Gives the working BeginDate only for a session that is not yet saved, because of the NOT
     * EXISTS check.
     */
    public static double getSessionBeginDateIfNotEdit(String sessionId) {
        final String sql = GET_VISIT_BEGIN_DATE_IF_NOT_EDIT.replace("[SessionId]", escapeLiteral(sessionId));
        return MainDbProvider.queryForDouble(sql);
    }

    /**
     * The constant below is a compile-time constant string, so declaring it after this method does
     * not matter.
     */
    public static double getSessionBeginDate() {
        return MainDbProvider.queryForDouble(GET_SESSION_BEGIN_DATE);
    }

    private static final String GET_SESSION_BEGIN_DATE = "SELECT BeginDate " +
            "FROM tblEventExecutionSessionH_E ";
}
