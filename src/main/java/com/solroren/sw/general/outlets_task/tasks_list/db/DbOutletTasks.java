/*
 * Builds and runs the SQLite queries behind an outlet's task list: a list command, several yes/no
 * checks on the same tables, and the saving or discarding of the task editor's staging tables.
 * Query text is kept in constants with bracketed placeholders, which methods fill by plain string
 * replacement using preferences for history length, show-all and mobile mode. DbOutletTasksListCmd
 * builds the list SQL, and hasTasks, hasReviewDataForActivity and validateOutletTasksListQuery
 * reuse it; hasRequiredTasks fills the same template with its own selection and join. Edits sit in
 * tables ending in _E until saveEditSession copies them into the main tables or cancelEditSession
 * deletes them.
 */
package com.solroren.sw.general.outlets_task.tasks_list.db;

import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.OutletTasksListDao;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.OutletTasksListModel;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.general.outlets_task.edit.DbOutletTaskTemplate;
import com.solroren.sw.general.outlets_task.journal.TasksFilter;
import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.List;

public class DbOutletTasks {

    /**
     * Selects 1 per task template that is active today, is mapped to an outlet whose
     * tblOutletCardH row has Edit <> 0, and is either executable by the user's type or let through
     * by a non-zero preference 399. The template must also have no completion row or Executed = 1.
     * The caller must replace [EXECUTION_OBLIGATION]. The user-type comparison uses '=' against a
     * scalar subquery, so SQLite compares only the first UserType_id that the subquery returns.
     */
    public static final String RULE_CHECK_TASKS = "SELECT 1 FROM " +
            " vwOutletTaskTemplates tt " +
            "INNER JOIN vwOutletTaskMap tm ON tt.TaskTemplateId = tm.TaskTemplateId " +
            "INNER JOIN ( " +
            " SELECT Ol_Id FROM tblOutletCardH WHERE Edit <> 0 " +
            ") visitOutlet ON visitOutlet.OL_Id = tm.Ol_Id " +
            "LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id " +
            "WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate) AND" +
            "(" +
            "(" +
                "NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId = tt.TaskTemplateId AND Execution != 0) " +
                "OR " +
                "EXISTS(" +
                    " SELECT 1 FROM vwOutletTaskTemplateUserTypes tut " +
                    "WHERE tut.TaskTemplateId = tt.TaskTemplateId " +
                    "AND tut.Execution != 0 " +
                    "AND tut.UserType_id = (" +
                        " SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes " +
                        "WHERE OrgStructureID IN(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)))" +
            ") OR ifnull((" +
                    "SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 399), 0)" +
            ") AND " +
            "(tc.TaskTemplateId ISNULL OR tc.Executed = 1) " +
            "AND tt.ExecutionObligation=[EXECUTION_OBLIGATION] " +
            "AND tt.Status =2 " +
            "GROUP BY tt.TaskTemplateId";

    /**
     * The inner query has aggregates and no GROUP BY, so it yields exactly one row over all
     * template-outlet pairs of outlets with Edit <> 0. The req, rec and notRec columns count pairs
     * per ExecutionObligation value (1, 2, 0) whose completion has Executed = 2, and a missing
     * completion counts as 1. The count columns count all pairs per value. With no pairs, every
     * sum is NULL, the outer total check fails and no row is returned. The caller supplies
     * [task_history], [showAllTasks] and [CONDITION].
     */
    public static final String CHECK_STATUS_CHECK_TASKS = "WITH me AS (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)," +
            "myUserTypes AS (SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes" +
            " WHERE OrgStructureID IN(SELECT OrgStructureID FROM me)) SELECT 1 FROM (" +
            "SELECT " +
            "sum(tt.ExecutionObligation=1 AND ifnull(tc.Executed,1) =2)req, " +
            "sum(tt.ExecutionObligation=2 AND ifnull(tc.Executed,1) =2) rec, " +
            "sum(tt.ExecutionObligation=0 AND ifnull(tc.Executed,1) =2) notRec, " +
            "sum(tt.ExecutionObligation=1) countReq," +
            "sum(tt.ExecutionObligation=2) countRec," +
            "sum(tt.ExecutionObligation=0) countNotRec, " +
                "(NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId AND Execution!=0) OR " +
                    "EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut WHERE " +
                        "tut.TaskTemplateId=tt.TaskTemplateId AND tut.Execution!=0 AND tut.UserType_id=mut.UserType_id) " +
                ") CanBeExecuted " +
            "FROM " +
                " vwOutletTaskTemplates tt " +
                "INNER JOIN vwOutletTaskMap tm ON tt.TaskTemplateId = tm.TaskTemplateId " +
                "INNER JOIN ( " +
                    " SELECT Ol_Id FROM tblOutletCardH WHERE Edit <> 0 " +
                ") visitOutlet ON visitOutlet.OL_Id = tm.Ol_Id " +
                "LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id " +
                "WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, 'localtime', '+[task_history] days') " +
                "AND (CanBeExecuted OR [showAllTasks]) " +
                "AND tt.Status <> 99 " +
        ") WHERE (IFNULL(countReq, 0) + IFNULL(countNotRec, 0) + IFNULL(countRec, 0)) > 0 AND [CONDITION]";

    /**
     * Only the template staging table is probed, so pending rows in the other _E tables alone do
     * not make hasUnsavedData true.
     */
    private static final String HAS_UNSAVED_DATA_QUERY = "SELECT 1 FROM tblOutletTaskTemplates_E";

    /**
     * The myType join has no ON clause, so each template row pairs with every user type of the
     * mobile user, or stays once with NULLs when the user has none. A template passes if one of
     * those types has Execution set, if no user-type row with Execution set exists, or if the
     * template has no OrgStructureID. GROUP BY collapses the extra rows to one per template. The
     * caller fills [OUTLET] and [EXECUTION_OBLIGATION].
     */
    private static final String CHECK_TASKS = "SELECT 1 FROM " +
            " vwOutletTaskTemplates tt " +
            "INNER JOIN vwOutletTaskMap tm ON tt.TaskTemplateId = tm.TaskTemplateId " +
            "LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id " +
            "LEFT JOIN (" +
                    "SELECT osut.UserType_id FROM tblMobileModuleUser m " +
                    "INNER JOIN tblOrganizationalStructureUserTypes osut ON osut.OrgStructureID = m.OrgStructureID) myType " +
            "LEFT JOIN vwOutletTaskTemplateUserTypes utHasType ON " +
                    "tt.TaskTemplateId = utHasType.TaskTemplateId  " +
                    "AND utHasType.UserType_id=myType.UserType_id " +
            "LEFT JOIN (SELECT TaskTemplateId FROM vwOutletTaskTemplateUserTypes WHERE Execution!=0 GROUP BY TaskTemplateId) utNoType ON " +
                    "utNoType.TaskTemplateId = tt.TaskTemplateId " +
            "WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate) AND " +
            "(utHasType.Execution != 0 OR utNoType.TaskTemplateId ISNULL OR tt.OrgStructureID IS NULL) AND (tc.TaskTemplateId ISNULL OR tc.Executed = 1) " +
            "AND tt.ExecutionObligation=[EXECUTION_OBLIGATION] " +
            "AND tm.Ol_Id=[OUTLET] " +
            "AND tt.Status =2 GROUP BY tt.TaskTemplateId";

    /**
     * Appended as [selection], so it must start with AND. It keeps obligation-1 tasks that have no
     * visited record for the session and are not completed with Executed = 2.
     */
    private static final String OBLIGATORY_SELECTION = "AND acv.ItemId ISNULL AND tt.ExecutionObligation=1 " +
            "AND (tc.Executed <> 2 OR tc.Executed ISNULL)";

    /**
     * Joins visit records of this session for the task activity, so acv.ItemId stays NULL for
     * tasks not yet opened. The caller must substitute [SessionId] with an escaped value.
     */
    private static final String OBLIGATORY_VIEWED_JOIN = " LEFT JOIN tblActivityVisited acv " +
            "ON acv.OlCard_Id = '[SessionId]' AND acv.ItemId = tt.TaskTemplateId AND acv.ActivityId = '" + ETransportActivity.svm_Task.getName() + "'";

    private static final String GET_TASK_LIST_QUERY = "WITH me AS (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), " +
            "mySubordinated AS (SELECT o.OrgStructureID FROM tblOrganizationalStructure o, me WHERE o.ParentId=me.OrgStructureID " +
                "UNION ALL SELECT o.OrgStructureID FROM tblOrganizationalStructure o, mySubordinated r WHERE o.ParentId=r.OrgStructureID), " +
            "myUserTypes AS (SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes WHERE OrgStructureID IN(SELECT OrgStructureID FROM me)) " +
            "SELECT " +
                "tt.TaskTemplateId TaskTemplateId," +
                "tt.Name Name," +
                "ifnull(tt.Description,'') Description," +
                "strftime('%d.%m.', tt.CreationDate) CreationDate," +
                "strftime('%d.%m.%Y', tt.EndDate) EndDate," +
                "(tt.EndDate < julianday('now', 'localtime', 'start of day')) DateExpired, " +
                "tc.Executed Executed," +
                "tc.ExecutionStatus ExecutionStatus," +
                "tc.Confirmed Confirmed," +
                "tc.ExecutionComment ExecutionComment," +
                "tc.ConfirmationComment ConfirmationComment," +
                " (" +
                "SELECT 1 FROM tblContent c INNER JOIN tblContentByEntity ce ON c.ContentID = ce.ContentID INNER JOIN tblContentFiles cf ON c.ContentID = cf.ContentID " +
                "WHERE ce.Status = 2 AND cf.Status = 2 AND " +
                "((ce.EntityTypeId = " + ContentTypes.OutletTaskContent.getValue() + " AND ce.EntityId = tt.TaskTemplateId) OR " +
                    "(ce.EntityTypeId = " + ContentTypes.OutletTaskCompletionContent.getValue() + " AND ce.EntityId = tc.TaskId)) " +
                    "UNION " +
                "SELECT 1 FROM tblContent_E c INNER JOIN tblContentByEntity_E ce ON c.ContentID = ce.ContentID INNER JOIN tblContentFiles_E cf ON c.ContentID = cf.ContentID " +
                "WHERE ce.Status = 2 AND cf.Status = 2 AND " +
                "((ce.EntityTypeId = " + ContentTypes.OutletTaskContent.getValue() + " AND ce.EntityId = tt.TaskTemplateId) OR " +
                    "(ce.EntityTypeId = " + ContentTypes.OutletTaskCompletionContent.getValue() + " AND ce.EntityId = tc.TaskId))" +
                ") HasContent," +
                "(NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId AND Execution!=0) OR " +
                        "EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut," +
                                                " myUserTypes mut " +
                                "WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Execution!=0 AND tut.UserType_id=mut.UserType_id) " +
                ") CanBeExecuted, " +
                "((NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId AND Confirmation!=0) ) OR " +
                        "(EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut WHERE " +
                            "tut.TaskTemplateId=tt.TaskTemplateId " +
                            "AND tut.Confirmation!=0 " +
                            "AND tut.UserType_id=mut.UserType_id) " +
                        "AND (tt.OrgStructureID NOTNULL OR tc.ExecutorId IN(SELECT OrgStructureID FROM mySubordinated)))" +
                ") CanBeConfirmed, " +
                "tc.SyncStatus SyncStatus," +
                "tt.ExecutionObligation ExecutionObligation," +
                "tc.ExecutedSynced ExecutedSynced," +
                "tc.ActualAmount ActualAmount," +
                "tt.PlannedAmount PlannedAmount," +
                "tt.Status Status," +
                "ifnull(vs.ViewStatus ISNULL, 1) isNew," +
                "ifnull(vs.ViewStatus NOTNULL AND vs.ViewStatus != ''||ifnull(tc.Executed,0)||ifnull(tc.Confirmed,0), 0) StatusChanged, " +
                "tc.IncompleteReason <> 0 IncompleteByReason " +
            "FROM " +
            " vwOutletTaskTemplates tt, me " +
                "INNER JOIN " +
                    "(" +
                        "SELECT m.TaskTemplateId, m.Ol_Id FROM vwOutletTaskMap m " +
                        "LEFT JOIN tblOutletOwners oo ON oo.OrgStructureId=m.OrgStructureId AND oo.Ol_id=m.Ol_id " +
                        "WHERE m.Ol_Id=[ol_id] AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id) GROUP BY m.TaskTemplateId, m.Ol_Id" +
                    ") tm ON tt.TaskTemplateId = tm.TaskTemplateId " +
                "LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id " +
                "LEFT JOIN tblOutletTaskViewStatus vs ON tt.TaskTemplateId = vs.TaskTemplateId AND tm.Ol_Id = vs.Ol_Id " +
                "[ObligatoryViewedJoin] " +
            "WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, 'localtime', '+[task_history] days') " +
                  "AND (CanBeExecuted OR [showAllTasks]) " +
                  "AND tt.Status <> 99 [$$filter$$] [selection] " +
                  "GROUP BY tt.TaskTemplateId " +
                  "ORDER BY [sort_order]";
    /**
     * Uses default sort, no extra selection and no filter.
     */
    public static DbOutletTasksListCmd getOutletTasksList(final long outletId, final boolean showAll) {
        return new DbOutletTasksListCmd(outletId, showAll);
    }
    public static DbOutletTasksListCmd getOutletTasksList(final long outletId, final boolean showAll, final String sort, final String selection, TasksFilter taskFilter)
    {
        return new DbOutletTasksListCmd(outletId, showAll, sort, selection, taskFilter);
    }

    /**
     * Holds the list SQL in the inherited mSqlCmd and the filter text in mSqlFilterExpression;
     * both are rebuilt on every update call.
     */
    public static class DbOutletTasksListCmd extends FilterSqlCommand
    {
        public DbOutletTasksListCmd(final long outletId, final boolean showAll)
        {
            update(outletId, showAll, null, null, null);
        }
        public DbOutletTasksListCmd(final long outletId, final boolean showAll, final String sort, final String selection, TasksFilter taskFilter)
        {
            update(outletId, showAll, sort, selection, taskFilter);
        }
        /**
         * Runs the SQL built by the most recent update call, so update must have run first; both
         * constructors already call it.
         */
        public List<OutletTasksListModel> getItems() {
            return OutletTasksListDao.get().getOutletTasksList(mSqlCmd);
        }
        /**
         * Fills every placeholder of GET_TASK_LIST_QUERY. A null sort or empty selection falls
         * back to defaults, and a null taskFilter means no filter text at all.
         */
        public void update(final long outletId, final boolean showAll, final String sort, final String selection, TasksFilter taskFilter)
        {
            // A fresh builder each time keeps filters from an earlier update from piling up.
            mSqlFilterExpression = taskFilter == null? new StringBuilder() : new StringBuilder(taskFilter.getComplexFilter());
            // The rules filter follows the complex filter, with a space added so later text does
            // not fuse onto it.
            if(taskFilter != null && !TextUtils.isEmpty(taskFilter.getRulesFilter())) {
                mSqlFilterExpression.append(taskFilter.getRulesFilter() + " ");
            }
            // The mobile mode changes both which tasks showAll=false lets through and the default
            // ordering field.
            final boolean isSalesWorks = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
            // With showAll the condition is 1 and every task passes. In SalesWorks mode, tasks
            // owned by the user's own node with SyncStatus != 0 pass even when not executable, and
            // otherwise the condition is 0, so only CanBeExecuted rows remain. The viewed-records
            // join is emptied because only hasRequiredTasks uses it.
            mSqlCmd = GET_TASK_LIST_QUERY.replace("[showAllTasks]",  showAll? "1" : isSalesWorks? " (tt.OrgStructureID = me.OrgStructureID AND tt.SyncStatus !=0 )" : "0")
                    .replace("[ol_id]", String.valueOf(outletId))
                    .replace("[sort_order]", sort == null? (isSalesWorks ? ExecutionObligationModel.getOrderingFieldSw() : ExecutionObligationModel.getOrderingField())+", tt.CreationDate ASC" : sort)
                    .replace("[selection]", TextUtils.isEmpty(selection) ? "" : selection)
                    .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()))
                    .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                    .replace("[ObligatoryViewedJoin]", "");
        }
    }

    /**
     * True when the visit's task step would list a task for the outlet: the same list as the step
     * (TaskFragment), with all tasks of the outlet when B_SHOW_ALL_TASKS_FOR_OUTLET is set.
     */
    public static boolean hasTasks(long outletId) {
        // Only row existence matters, so sort and filter are left at their defaults.
        return MainDbProvider.hasRows(getOutletTasksList(outletId, Preferences.getObj().B_SHOW_ALL_TASKS_FOR_OUTLET.get()).getSqlCommand());
    }

    /**
     * Uses CHECK_TASKS with ExecutionObligation 2. Each matching template yields the value 1, so
     * any match gives a result above 0.
     */
    public static boolean hasRecomendedTasks(long outletId)
    {
        return MainDbProvider.queryForLong(CHECK_TASKS
                .replace("[OUTLET]", Long.toString(outletId))
                .replace("[EXECUTION_OBLIGATION]", String.valueOf(2))) > 0;
    }

    /**
     * Clears every task staging table, which discards all edits made since the last save.
     */
    public static final String [] CANCEL_WORKING_SET = {
            "DELETE FROM tblOutletTaskTemplates_E",
            "DELETE FROM tblOutletTaskTemplateBySubject_E",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes_E",
            "DELETE FROM tblOutletTaskTemplateUserTypes_E",
            "DELETE FROM tblOutletTaskMap_E",
            "DELETE FROM tblOutletTaskCompletion_E"
    };

    public static void cancelEditSession()
    {
        MainDbProvider.execBlock(CANCEL_WORKING_SET);
    }
    /**
     * Each REPLACE copies one staging table into its main table, overwriting rows whose keys
     * clash, and the DELETE after it empties that staging table. Copying must come before
     * deleting, or the edits would be lost. Column lists must match position by position in each
     * pair.
     */
    public static final String[] SAVE_WORKING_SET_QUERIES = {
            "REPLACE INTO tblOutletTaskTemplates " +
                    "(TaskTemplateId, TaskTemplateCode, Name, Description, CreationDate, TaskType_ID, PlannedAmount, UseUserTypeForExecution, UseUserTypeForConfirmation, TaskSource, CurrentDayTask, StartDate, EndDate, OrgStructureID, OrgStructureName, OrgStructureLevel, Status, SyncStatus, ExecutionObligation) " +
                    "SELECT " +
                    "TaskTemplateId, TaskTemplateCode, Name, Description, CreationDate, TaskType_ID, PlannedAmount, UseUserTypeForExecution, UseUserTypeForConfirmation, TaskSource, CurrentDayTask, StartDate, EndDate, OrgStructureID, OrgStructureName, OrgStructureLevel, Status, SyncStatus, ExecutionObligation " +
                    "FROM tblOutletTaskTemplates_E",
            "DELETE FROM tblOutletTaskTemplates_E",
            "REPLACE INTO tblOutletTaskTemplateBySubject " +
                    "(TaskTemplateId, SubjectTypeId, SubjectId, Status)" +
                    " SELECT " +
                    "TaskTemplateId, SubjectTypeId, SubjectId, Status " +
                    "FROM tblOutletTaskTemplateBySubject_E",
            "DELETE FROM tblOutletTaskTemplateBySubject_E",
            "REPLACE INTO tblOutletTaskTemplateSubjectTypes (TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName) " +
                    "SELECT TaskTemplateId, SubjectTypeId, Usage, TableName, FieldName " +
                    "FROM tblOutletTaskTemplateSubjectTypes_E ",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes_E",
            "REPLACE INTO tblOutletTaskTemplateUserTypes (TaskTemplateId, UserType_id, Execution, Confirmation, Status) " +
                    "SELECT TaskTemplateId, UserType_id, Execution, Confirmation, Status " +
                    "FROM tblOutletTaskTemplateUserTypes_E",
            "DELETE FROM tblOutletTaskTemplateUserTypes_E",
            "REPLACE INTO tblOutletTaskMap (TaskTemplateId, Ol_Id, OrgStructureId, Status) " +
                    "SELECT TaskTemplateId, Ol_Id, OrgStructureId, Status FROM tblOutletTaskMap_E",
            "DELETE FROM tblOutletTaskMap_E",
            "REPLACE INTO tblOutletTaskCompletion (TaskId, TaskTemplateId, Ol_id, ExecutionDate, ExecutorId, ExecutorName, ExecutorLevel, Executed, ExecutionComment, ConfirmatorId, ConfirmatorName, ConfirmatorLevel, ConfirmationDate, ConfirmationComment, Confirmed, ActualAmount, SyncStatus, IncompleteReason, ExecutionStatus, Repeated, OlCard_Id) " +
                    "SELECT TaskId, TaskTemplateId, Ol_id, ExecutionDate, ExecutorId, ExecutorName ,ExecutorLevel, Executed, ExecutionComment, ConfirmatorId, ConfirmatorName, ConfirmatorLevel, ConfirmationDate, ConfirmationComment, Confirmed, ActualAmount, SyncStatus, IncompleteReason, ExecutionStatus, Repeated, OlCard_Id " +
                    "FROM tblOutletTaskCompletion_E",
            "DELETE FROM tblOutletTaskCompletion_E",
    };

    public static void saveEditSession()
    {
        // Marked tasks are handled before the staging rows are copied over.
        DbOutletTaskTemplate.deleteMarkedTask();
        MainDbProvider.execBlock(SAVE_WORKING_SET_QUERIES);
    }

    public static boolean hasUnsavedData() {
        return MainDbProvider.hasRows(HAS_UNSAVED_DATA_QUERY);
    }

    public static boolean hasDataForActivity() {
        return true;
    }

    /**
     * The outlet is looked up from the session, and the list is checked with showAll true, so any
     * task in the date window counts regardless of user type.
     */
    public static boolean hasReviewDataForActivity(String sessionId) {
        long outletId = getOutletIdForReviewEvent(sessionId);

        return MainDbProvider.hasRows(getOutletTasksList(outletId, true).getSqlCommand());
    }

    /**
     * The session detail row with ItemTypeId 0 supplies the outlet id; LIMIT 1 keeps only one if
     * several exist.
     */
    private static final String GET_OUTLET_ID_FOR_REVIEW_EVENT =
            "SELECT ItemId FROM tblEventExecutionSessionD WHERE SessionId = '[$$SessionId$$]' AND ItemTypeId = 0 LIMIT 1";

    public static long getOutletIdForReviewEvent(String sessionId)
    {
        // Quotes are doubled so the id stays inside its SQL string literal
        final String sqlQuery = GET_OUTLET_ID_FOR_REVIEW_EVENT.replace("[$$SessionId$$]", sessionId.replace("'", "''"));

        return MainDbProvider.queryForLong(sqlQuery);
    }


    private static final String GET_OUTLET_ID_FOR_EVENT_EXECUTION =
            "SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0 LIMIT 1";

    /**
     * Both branches fill CHECK_STATUS_CHECK_TASKS the same way and differ only in [CONDITION]. A
     * result other than 0 means the condition held for the single aggregated row.
     */
    public static boolean checkStatusTasks(boolean isRequired) {
        final boolean showAllTasksForOutlet = Preferences.getObj().B_SHOW_ALL_TASKS_FOR_OUTLET.get();
        String sqlQuery;
        // Required mode is true only when every obligation group present has no pair with Executed
        // = 2. For example, countReq=3, countRec=2, countNotRec=0, req=0, rec=0 gives true. A mix
        // not listed, such as only notRec pairs, falls to ELSE 0.
        if (isRequired) {
            // The SalesWorks fallback here matches only on the user's node; unlike the list query,
            // it does not test SyncStatus.
            sqlQuery = CHECK_STATUS_CHECK_TASKS
                    .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                    .replace("[showAllTasks]", showAllTasksForOutlet ? "1" :
                            Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks ?
                                    " (tt.OrgStructureID = (SELECT OrgStructureID FROM me LIMIT 1))" : "0")
                    .replace("[CONDITION]", "CASE " +
                                "WHEN countRec = 0 AND countNotRec = 0 AND countReq > 0 THEN req = 0 " +
                                "WHEN countRec > 0 AND countNotRec = 0 AND countReq = 0 THEN rec = 0 " +
                                "WHEN countRec > 0 AND countNotRec = 0 AND countReq > 0 THEN req = 0 AND rec = 0 " +
                                "WHEN countRec = 0 AND countNotRec > 0 AND countReq > 0 THEN req = 0 AND notRec = 0 " +
                                "WHEN countRec > 0 AND countNotRec > 0 AND countReq = 0 THEN notRec = 0 AND rec = 0 " +
                                "WHEN countRec > 0 AND countNotRec > 0 AND countReq > 0 THEN notRec = 0 AND rec = 0 AND req = 0 " +
                                "ELSE 0 " +
                            "END");
        }
        else {
            // Non-required mode is true when some listed group has fewer Executed = 2 pairs than
            // its total. For example, countNotRec=2, countReq=1, notRec=1, req=1 gives 1 <> 2, so
            // true. Only-rec and only-req mixes fall to ELSE 0.
            sqlQuery = CHECK_STATUS_CHECK_TASKS
                    .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                    .replace("[showAllTasks]", showAllTasksForOutlet ? "1" :
                            Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks ?
                                    " (tt.OrgStructureID = (SELECT OrgStructureID FROM me LIMIT 1))" : "0")
                    .replace("[CONDITION]", "CASE " +
                                "WHEN countRec = 0 AND countNotRec > 0 AND countReq = 0 THEN notRec <> countNotRec " +
                                "WHEN countRec > 0 AND countNotRec = 0 AND countReq > 0 THEN req <> countReq OR rec <> countRec " +
                                "WHEN countRec = 0 AND countNotRec > 0 AND countReq > 0 THEN notRec <> countNotRec OR req <> countReq " +
                                "WHEN countRec > 0 AND countNotRec > 0 AND countReq = 0 THEN notRec <> countNotRec OR rec <> countRec " +
                                "WHEN countRec > 0 AND countNotRec > 0 AND countReq > 0 THEN notRec <> countNotRec OR rec <> countRec OR req <> countReq " +
                                "ELSE 0 " +
                            "END");
        }

        return MainDbProvider.queryForLong(sqlQuery) != 0;
    }

    /**
     * Builds the full list SQL with showAll and the given filter so that the database can check
     * that the filter text forms a valid query.
     */
    public static boolean validateOutletTasksListQuery(final long outletId, TasksFilter taskFilter)
    {
        return MainDbProvider.validateSql(new DbOutletTasksListCmd(outletId, true, null, null, taskFilter).getSqlCommand());
    }

    /**
     * Every task is allowed regardless of executability; the selection keeps only obligation-1,
     * unfinished tasks not yet opened in this session, so true means one is still pending.
     * sessionId must not be null because its quotes are escaped.
     */
    public static boolean hasRequiredTasks(final long outletId, String sessionId) {
        // Unlike update, there is no filter and the sort is by creation date only; the viewed join
        // feeds the acv test in OBLIGATORY_SELECTION.
        final String sqlQuery = GET_TASK_LIST_QUERY
                .replace("[showAllTasks]", "1")
                .replace("[ol_id]", String.valueOf(outletId))
                .replace("[sort_order]", " tt.CreationDate ASC")
                .replace("[selection]", OBLIGATORY_SELECTION)
                .replace("[$$filter$$]", "")
                .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                .replace("[ObligatoryViewedJoin]", OBLIGATORY_VIEWED_JOIN.replace("[SessionId]", sessionId.replace("'", "''")));
        return MainDbProvider.hasRows(sqlQuery);
    }
}
