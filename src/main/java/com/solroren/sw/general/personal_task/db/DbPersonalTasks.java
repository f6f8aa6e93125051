/*
 * Builds and runs SQLite statements for personal tasks and their completion records. A filtered
 * list query is assembled from a template by DbPersonalTasksCmd and read through
 * PersonalTaskItemDao. Edits go through working tables: init, create or createCopy put one draft
 * row into tblPersonalTasks_E, saveField changes its columns, canSave checks required fields, save
 * writes it into tblPersonalTasks and cancel empties the working table. Execution and confirmation
 * changes are staged the same way in tblPersonalTaskCompletion_E and are kept by completionSave or
 * dropped by completionCancel. The working tables are shared state between these calls, so the
 * draft must exist before it is edited or saved.
 */
package com.solroren.sw.general.personal_task.db;

import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.personal_task.PersonalTaskItem;
import com.solroren.dbProviders.mainDb.personal_task.PersonalTaskItemDao;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.personal_task.adapter.PersonalTaskListState;
import com.solroren.sw.general.personal_task.adapter.PersonalTasksAdapter;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContentFiles;

import java.util.ArrayList;
import java.util.List;

public class DbPersonalTasks {
    /**
     * Holds the SQL in the inherited mSqlCmd, built by update from a list state; getItems and
     * getItem run that SQL, and calling update again rebuilds both the filter and the command.
     */
    public static class DbPersonalTasksCmd extends FilterSqlCommand {

        public DbPersonalTasksCmd(PersonalTaskListState state, boolean isForSelectOrgStructure) {
            update(state, null, isForSelectOrgStructure);
        }

        /**
         * Uses a new default PersonalTaskListState, so any filters that state enables by default
         * are applied together with the task id.
         */
        public DbPersonalTasksCmd(String personalTaskId) {
            update(new PersonalTaskListState(), personalTaskId, false);
        }

        public List<PersonalTaskItem> getItems() {
            return PersonalTaskItemDao.get().getPersonalTaskItemList(mSqlCmd);
        }

        public PersonalTaskItem getItem() {
            return PersonalTaskItemDao.get().getPersonalTaskItem(mSqlCmd);
        }

        public void update(PersonalTaskListState state, boolean isForSelectOrgStructure) {
            update(state, null, isForSelectOrgStructure);
        }

        /**
         * Each filter is appended only when its field is not -1 or not empty, and each starts with
         * " AND" so it can follow "pt.Status=2". Example: taskTypeId=3 with every other field
         * unset gives " AND pt.TaskType_ID=3". A null ExecutionStatus counts as 0 for taskActual
         * but as 1 for the explicit status filter and the sort. Date bounds are numbers passed to
         * SQLite Date(), which reads them as Julian day numbers. employees is inserted as-is
         * inside IN(...), and customFilter is appended as-is after a space, so each must already
         * be valid SQL text.
         */
        public void update(PersonalTaskListState state, String personalTaskId, boolean isForSelectOrgStructure) {
            mSqlFilterExpression = new StringBuilder();
            mSqlFilterExpression.append(
                    state.taskActual ?
                            " AND ifnull(ExecutionStatus, 0) IN ("
                                    + PersonalTasksAdapter.ExecutionStatus.NotDefined.ordinal() + ", "
                                    + PersonalTasksAdapter.ExecutionStatus.New.ordinal() + ", "
                                    + PersonalTasksAdapter.ExecutionStatus.Performed.ordinal() + ")" : "")
                    .append(state.taskTypeId == -1 ? "" : " AND pt.TaskType_ID=" + state.taskTypeId)
                    .append(state.executionStatusId == -1 ? "" : " AND ifnull(ExecutionStatus, 1)=" + state.executionStatusId)
                    .append(state.confirmationStatusId == -1 ? "" : " AND ifnull(ConfirmationStatus, 0)=" + state.confirmationStatusId)
                    .append(state.creationSourceId == -1 ? "" : " AND pt.TaskSource=" + state.creationSourceId)
                    .append(state.startDateFrom == -1 ? "" : " AND Date(StartDate)>=Date(" + state.startDateFrom + ")")
                    .append(state.startDateTo == -1 ? "" : " AND Date(StartDate)<=Date(" + state.startDateTo + ")")
                    .append(state.endDateFrom == -1 ? "" : " AND Date(EndDate)>=Date(" + state.endDateFrom + ")")
                    .append(state.endDateTo == -1 ? "" : " AND Date(EndDate)<=Date(" + state.endDateTo + ")")
                    .append(TextUtils.isEmpty(state.employees) ? "" : " AND pt.OrgStructureId IN(" + state.employees + ")")
                    .append(TextUtils.isEmpty(state.customFilter) ? "" : " " + state.customFilter)
            ;

            // Fills the placeholders in the list template. The task id is quoted, search text
            // becomes a condition over getSearchProjection, the executor grouping is added only
            // for org-structure selection, and a caller's sortOrder comes before the fixed keys:
            // status, required first, end date, then name.
            mSqlCmd = SQL_PERSONAL_TASK_LIST
                    .replace("[TASK_ID]", TextUtils.isEmpty(personalTaskId) ? "" : "AND pt.PersonalTaskId='" + Utils.fixField(personalTaskId) + "'")
                    .replace("[FILTER]", mSqlFilterExpression.toString())
                    .replace("[SEARCH]", TextUtils.isEmpty(state.searchText) ? "" : Utils.genSearchStr(getSearchProjection(), state.searchText))
                    .replace("[GROUP_BY]", isForSelectOrgStructure ? "GROUP BY pt.OrgStructureID" : "")
                    .replace("[SORT_ORDER]", (!TextUtils.isEmpty(state.sortOrder) ? state.sortOrder + ", " : "") + "ifnull(ExecutionStatus, 1), IsRequired DESC, Date(EndDate), TaskName");
        }
    }

    /**
     * Returns the shared static array itself, so a caller that changes an element changes the
     * searched columns for every later query.
     */
    public static String[] getSearchProjection() {
        return SEARCH_PROJECTION;
    }

    public static DbPersonalTasksCmd getTasks(PersonalTaskListState state) {
        return new DbPersonalTasksCmd(state, false);
    }

    /**
     * Groups by pt.OrgStructureID, giving one row per executor; the other selected columns in each
     * group come from whichever row SQLite picks.
     */
    public static DbPersonalTasksCmd getTaskUsers(PersonalTaskListState state) {
        return new DbPersonalTasksCmd(state, true);
    }

    public static DbPersonalTasksCmd getTask(String TaskId) {
        return new DbPersonalTasksCmd(TaskId);
    }

    /**
     * Stages a new execution status in tblPersonalTaskCompletion_E. A new GUID is made on every
     * call but is used only when the task has no completion row yet. Nothing is staged if the id
     * is not in tblPersonalTasks.
     */
    public static void executionUpdate(String personalTaskId, long executionStatus, String executionComment) {
        MainDbProvider.execSQL(SQL_PERSONAL_TASK_EXECUTION_UPDATE
                .replace("[TaskId]", Commons.makeNewGuidForDB())
                .replace("[PersonalTaskId]", Utils.fixField(personalTaskId))
                .replace("[ExecutionStatus]", String.valueOf(executionStatus))
                .replace("[ExecutionComment]", Utils.fixField(executionComment)));
    }

    /**
     * Stages a confirmation using the completion's current execution fields. If
     * vwPersonalTaskCompletion has no row for the id, the SELECT is empty and nothing is written.
     */
    public static void confirmationUpdate(String personalTaskId, long confirmationStatus, String confirmationComment) {
        MainDbProvider.execSQL(SQL_PERSONAL_TASK_CONFIRMATION_UPDATE
                .replace("[PersonalTaskId]", Utils.fixField(personalTaskId))
                .replace("[ConfirmationStatus]", String.valueOf(confirmationStatus))
                .replace("[ConfirmationComment]", Utils.fixField(confirmationComment)));
    }

    /**
     * Copies every staged completion row into tblPersonalTaskCompletion and then empties the
     * staging table with the cancel statement. The two statements are run as separate execSQL
     * calls.
     */
    public static void completionSave() {
        MainDbProvider.execSQL(SQL_PERSONAL_TASK_COMPLETION_SAVE);
        MainDbProvider.execSQL(SQL_PERSONAL_TASK_COMPLETION_CANCEL);
    }

    public static void completionCancel() {
        MainDbProvider.execSQL(SQL_PERSONAL_TASK_COMPLETION_CANCEL);
    }

    /**
     * True when at least one notification-enabled task still has unsynced data.
     */
    public static boolean hasChangesToSend() {
        return MainDbProvider.hasRows(SQL_HAS_CHANGES_TO_SEND);
    }

    /**
     * Both updates run together through execBlock. Each changes only rows whose MMViewStatus is
     * still 0, so repeated calls leave rows that are already viewed unchanged.
     */
    public static void markAsViewed(String personalTaskId) {
        String[] sql = {
                SQL_MARK_AS_VIEWED[0].replace("[personalTaskId]", Utils.fixField(personalTaskId)),
                SQL_MARK_AS_VIEWED[1].replace("[personalTaskId]", Utils.fixField(personalTaskId))
        };
        MainDbProvider.execBlock(sql);
    }

    /**
     * Soft delete that sets Status to 9. The list query keeps only Status=2, so the task
     * disappears from lists while its row stays in place.
     */
    public static void delete(String personalTaskId) {
        MainDbProvider.execSQL(SQL_PERSONAL_TASK_DELETE.replace("[personalTaskId]", Utils.fixField(personalTaskId)));
    }

    /**
     * A fresh GUID matches no stored task, so SQL_PERSONAL_TASK_INIT inserts the default draft.
     * The GUID is returned even when no draft was written because the current user has no
     * org-structure row.
     */
    public static String create() {
        String newGuid = com.solroren.sw.SWE.utils.Commons.makeNewGuidForDB();
        MainDbProvider.execSQL(SQL_PERSONAL_TASK_INIT.replace("[PersonalTaskId]", newGuid));
        return newGuid;
    }

    /**
     * An empty id is replaced by a new GUID, which produces a default draft. Otherwise the stored
     * task is copied. tblPersonalTasks_E is not cleared first, so drafts left under other ids
     * remain unless cancel ran before.
     */
    public static String init(String personalTaskId) {
        if (TextUtils.isEmpty(personalTaskId)) {
            personalTaskId = com.solroren.sw.SWE.utils.Commons.makeNewGuidForDB();
        }
        MainDbProvider.execSQL(SQL_PERSONAL_TASK_INIT.replace("[PersonalTaskId]", Utils.fixField(personalTaskId)));
        return personalTaskId;
    }

    /**
     * Loads the source task as a draft, then rewrites that draft's id to newGuid, resets its dates
     * and flags and copies its content files to newGuid. The stored source task is not changed.
     * personalTaskId must be non-empty, because init's return value is ignored and the later
     * UPDATE and duplicate use the id that was passed in.
     */
    public static String createCopy(String personalTaskId, boolean isRepeated) {
        String newGuid = com.solroren.sw.SWE.utils.Commons.makeNewGuidForDB();
        init(personalTaskId);
        MainDbProvider.execSQL(SQL_PERSONAL_TASK_UPDATE_REPEAT
                .replace("[PersonalTaskId]", Utils.fixField(personalTaskId))
                .replace("[PersonalTaskRepeatId]", newGuid)
                .replace("[IsRepeated]", isRepeated ? "1" : "0"));
        DbContentFiles.duplicate(false, ContentTypes.PersonalTaskContent.getValue(), personalTaskId, newGuid, null);
        return newGuid;
    }

    /**
     * Joins a transaction that is already open instead of starting a nested one. The content save,
     * the inserts, the content copies and the final cancel therefore commit or roll back together.
     */
    public static void save(final String personalTaskId, ArrayList<String> orgStructIds) {
        if (!MainDbProvider.inTransaction()) {
            MainDbProvider.runInTransaction(() -> saveBody(personalTaskId, orgStructIds));
        } else {
            saveBody(personalTaskId, orgStructIds);
        }
    }

    /**
     * With null orgStructIds, the draft is written back under its own id and keeps its
     * OrgStructureID. With a list, one new task is created per entry, the draft's content is
     * copied to each, and then the draft id's content is deleted. An empty list writes no task,
     * still deletes the content and clears the draft.
     */
    private static void saveBody(String personalTaskId, ArrayList<String> orgStructIds) {
        DbContentFiles.saveWorkingSet(null);
        if (orgStructIds == null) {
            MainDbProvider.execSQL(SQL_PERSONAL_TASK_SAVE
                    .replace("[PersonalTaskId]", Utils.fixField(personalTaskId))
                    .replace("[OrgStructureID]", "OrgStructureID"));
        } else {
            // 1-based counter passed to the content copy, so the first target gets "1", the second
            // "2", and so on.
            int i = 0;
            for (String orgStructure : orgStructIds) {
                i++;
                String newGuid = com.solroren.sw.SWE.utils.Commons.makeNewGuidForDB();
                MainDbProvider.execSQL(SQL_PERSONAL_TASK_SAVE
                        .replace("[PersonalTaskId]", newGuid)
                        .replace("[OrgStructureID]", "'" + Utils.fixField(orgStructure) + "'"));
                DbContentFiles.duplicate(true, ContentTypes.PersonalTaskContent.getValue(), personalTaskId, newGuid, String.valueOf(i));
            }
            DbContentFiles.deleteContent(personalTaskId);
        }
        // Runs after every write so that the draft and the content working set do not remain after
        // a save.
        cancel();
    }

    /**
     * Clears every row in tblPersonalTasks_E, not only one task, after the content working set is
     * cancelled.
     */
    public static void cancel() {
        DbContentFiles.cancelWorkingSet(true);
        MainDbProvider.execSQL(SQL_PERSONAL_TASK_CANCEL);
    }

    /**
     * The value and the id are bound as parameters, but field is pasted into the SQL text, so it
     * must be an exact column name of tblPersonalTasks_E.
     */
    public static void saveField(String personalTaskId, String field, String value) {
        MainDbProvider.execSQL(SQL_SAVE_FIELD.replace("[field]", field), value, personalTaskId);
    }

    /**
     * True when no draft row lacks a task type (null or -1), a name or a description. An empty
     * working table also gives true.
     */
    public static boolean canSave() {
        return !MainDbProvider.hasRows(SQL_CAN_SAVE);
    }

    /**
     * Returns the id of the first draft row, which is the task being edited when init left only
     * one row.
     */
    public static String getCurrentTask() {
        return MainDbProvider.queryForString(SQL_GET_CURRENT_TASK);
    }

    /**
     * Delegates to SQL_IS_TASK_SAVED; see its precedence note.
     */
    public static boolean isTaskSaved(String personalTaskId) {
        return MainDbProvider.hasRows(SQL_IS_TASK_SAVED.replace("[PersonalTaskId]", Utils.fixField(personalTaskId)));
    }

    private static final String[] SEARCH_PROJECTION = {"TaskName"};


    /**
     * CreatorName joins the creator's level label with the name in parentheses. HasContent checks
     * content linked to either the task id or the completion TaskId. IsOverdue compares the end
     * date with today in local time. Placeholders are replaced in update and must stay in this
     * order, with GROUP BY before ORDER BY.
     */
    private static final String SQL_PERSONAL_TASK_LIST = "SELECT TaskId, pt.PersonalTaskId PersonalTaskId, TaskName"
            + ", IsRequired, pt.TaskType_ID TaskTypeId, tt.TaskType_Name TaskTypeName, (ifnull(gl.LValue, '')||' ('||CreatorName||')') CreatorName, Description, StartDate, EndDate"
            + ", pt.OrgStructureID ExecutorId, ifnull(os.Name, '-') ExecutorName, ifnull(ExecutionComment, '') ExecutionComment"
            + ", ifnull(ExecutionStatus, 0) ExecutionStatus, ExecutionDate , ifnull(ConfirmationComment, '') ConfirmationComment, ifnull(ConfirmationStatus, 0) ConfirmationStatus"
            + ", ConfirmationRequired, ((EXISTS (SELECT 1 FROM tblContentByEntity WHERE EntityId=pt.PersonalTaskId)) OR (EXISTS (SELECT 1 FROM tblContentByEntity WHERE EntityId=TaskId))) HasContent, Date(EndDate)<Date(julianday('now','localtime')) IsOverdue"
            + ", InstantNotificationEnabled, IsRepeated, NOT (" + SyncStatusFlag.qryIsNew("pt.SyncStatus") + ") IsSynced, TaskSource"
            + " FROM vwPersonalTasks pt"
            + " LEFT JOIN tblPersonalTaskTypes tt ON pt.TaskType_ID=tt.TaskType_ID"
            + " LEFT JOIN vwPersonalTaskCompletion ptc ON pt.PersonalTaskId=ptc.PersonalTaskId"
            + " LEFT JOIN tblGlobalLookup gl ON pt.CreatorLevel = gl.LKey AND gl.TableName = 'tblOrganizationalStructure' AND gl.FieldName = 'Level'"
            + " LEFT JOIN tblOrganizationalStructure os ON pt.OrgStructureID = os.OrgStructureID"
            + " WHERE pt.Status=2 [TASK_ID] [FILTER] [SEARCH] [GROUP_BY] ORDER BY [SORT_ORDER] ";

    private static final String[] SQL_MARK_AS_VIEWED = {
            "UPDATE tblPersonalTasks SET MMViewStatus=1 WHERE PersonalTaskId='[personalTaskId]' AND MMViewStatus=0",
            "UPDATE tblPersonalTaskCompletion SET MMViewStatus=1 WHERE PersonalTaskId='[personalTaskId]' AND MMViewStatus=0",
    };

    /**
     * Content is matched through two paths: entity type 46 linked to the task id, or entity type
     * 47 linked to the completion TaskId. Both are in one EXISTS through UNION ALL, so any
     * unsynced content row on either path is enough.
     */
    private static final String SQL_HAS_CHANGES_TO_SEND = "SELECT 1"
            + " FROM tblPersonalTasks t"
            + " LEFT JOIN tblPersonalTaskCompletion tc ON tc.PersonalTaskId=t.PersonalTaskId"
            + " WHERE t.InstantNotificationEnabled AND ("
            + SyncStatusFlag.qryIsNotSynced("t.SyncStatus") + " OR " + SyncStatusFlag.qryIsNotSynced("tc.SyncStatus")
            + " OR EXISTS(SELECT 1 FROM tblContentByEntity e, tblContent c WHERE e.EntityTypeId=46 AND e.EntityId=t.PersonalTaskId AND e.ContentID=c.ContentID AND " + SyncStatusFlag.qryIsNotSynced("c.SyncStatus")
            + " UNION ALL SELECT 1 FROM tblContentByEntity e, tblContent c WHERE e.EntityTypeId=47 AND e.EntityId=tc.TaskId AND e.ContentID=c.ContentID AND " + SyncStatusFlag.qryIsNotSynced("c.SyncStatus") + "))";

    /**
     * Keeps the existing completion TaskId and confirmation fields, and sets the executor to the
     * first tblMobileModuleUser row. SyncStatus becomes 9 when there is no completion yet or it
     * was already 9, and 1 otherwise.
     */
    private static final String SQL_PERSONAL_TASK_EXECUTION_UPDATE = "REPLACE INTO tblPersonalTaskCompletion_E"
            + "(TaskId, PersonalTaskId, ExecutionStatus, ExecutionDate, ExecutionComment, ExecutorId, Confirmed, ConfirmationStatus, ConfirmationComment, ConfirmatorId, IsViewed, SyncStatus)"
            + " SELECT ifnull(ptc.TaskId, '[TaskId]'), '[PersonalTaskId]', [ExecutionStatus], julianday('now', 'localtime'), '[ExecutionComment]', (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)"
            + ", ifnull(ptc.Confirmed, 0), ifnull(ptc.ConfirmationStatus, 0), ptc.ConfirmationComment, ptc.ConfirmatorId, ifnull(ptc.IsViewed, 0)"
            + ", CASE WHEN ptc.TaskId IS NULL OR ptc.SyncStatus = 9 THEN 9 ELSE 1 END"
            + " FROM tblPersonalTasks pt LEFT JOIN vwPersonalTaskCompletion ptc ON pt.PersonalTaskId=ptc.PersonalTaskId WHERE pt.PersonalTaskId='[PersonalTaskId]' ";

    /**
     * Confirmed is 1 only when the new status equals 1. The date is the start of today in local
     * time, and SyncStatus is carried over unchanged.
     */
    private static final String SQL_PERSONAL_TASK_CONFIRMATION_UPDATE = "REPLACE INTO tblPersonalTaskCompletion_E"
            + "(TaskId, PersonalTaskId, ExecutionStatus, ExecutionDate, ExecutionComment, ExecutorId, Confirmed, ConfirmationStatus, ConfirmationDate, ConfirmationComment, ConfirmatorId, IsViewed, SyncStatus)"
            + " SELECT TaskId,PersonalTaskId, ExecutionStatus, ExecutionDate, ExecutionComment, ExecutorId, ([ConfirmationStatus]=1) Confirmed, [ConfirmationStatus] ConfirmationStatus"
            + ", julianday('now', 'localtime', 'start of day') ConfirmationDate, '[ConfirmationComment]' ConfirmationComment, (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) ConfirmatorId"
            + ", IsViewed, SyncStatus FROM vwPersonalTaskCompletion WHERE PersonalTaskId='[PersonalTaskId]'";

    /**
     * SyncStatus|1 sets the lowest bit while keeping the others; for example 9 stays 9 and 0
     * becomes 1. MMViewStatus is forced to 1.
     */
    private static final String SQL_PERSONAL_TASK_COMPLETION_SAVE = "REPLACE INTO tblPersonalTaskCompletion"
            + "(TaskId, PersonalTaskId, ExecutionStatus, ExecutionDate, ExecutionComment, ExecutorId, Confirmed, ConfirmationStatus, ConfirmationComment, ConfirmationDate, ConfirmatorId, IsViewed, SyncStatus, MMViewStatus)"
            + " SELECT TaskId, PersonalTaskId, ExecutionStatus, ExecutionDate, ExecutionComment, ExecutorId, Confirmed, ConfirmationStatus, ConfirmationComment, ConfirmationDate, ConfirmatorId, IsViewed, SyncStatus|1, 1 FROM tblPersonalTaskCompletion_E";

    private static final String SQL_PERSONAL_TASK_COMPLETION_CANCEL = "DELETE FROM tblPersonalTaskCompletion_E";

    /**
     * LIMIT 1 applies to the whole UNION ALL, so the stored task is copied when it exists and the
     * default row is used otherwise. The default has type -1, an empty name and description,
     * TaskSource 4 when MMMode is 2 and 2 otherwise, dates from today to one month later, Status 2
     * and SyncStatus 9. It depends on the CTE "me", so nothing is inserted if the user has no
     * org-structure row.
     */
    private static final String SQL_PERSONAL_TASK_INIT = "WITH me AS (SELECT os.OrgStructureID, os.Level, os.Name FROM tblMobileModuleUser mmu, tblOrganizationalStructure os WHERE mmu.OrgStructureID=os.OrgStructureID LIMIT 1)" +
            "REPLACE INTO tblPersonalTasks_E(PersonalTaskId, TaskType_ID, TaskName, Description, TaskSource, CreatorId, CreatorName, CreatorLevel, OrgStructureID, CreationDate, StartDate, EndDate, IsRequired, IsRepeated, InstantNotificationEnabled, ConfirmationRequired, MMViewStatus, Status, SyncStatus)" +
            " SELECT PersonalTaskId, TaskType_ID, TaskName, Description, TaskSource, CreatorId, CreatorName, CreatorLevel, OrgStructureID, CreationDate, StartDate, EndDate, IsRequired, IsRepeated, InstantNotificationEnabled, ConfirmationRequired, MMViewStatus, Status, SyncStatus" +
            " FROM tblPersonalTasks" +
            " WHERE PersonalTaskId='[PersonalTaskId]'" +
            " UNION ALL" +
            " SELECT '[PersonalTaskId]', -1 TaskType_ID, '' TaskName, '' Description, CASE WHEN (SELECT MMMode FROM tblMobileModuleUser)=2 THEN 4 ELSE 2 END TaskSource, me.OrgStructureID CreatorId, me.Name CreatorName, me.Level CreatorLevel, '' OrgStructureID, julianday('now', 'localtime', 'start of day') CreationDate, julianday('now', 'localtime', 'start of day') StartDate, julianday('now', 'localtime', 'start of day', '+1 month') EndDate, 0 IsRequired, 0 IsRepeated, 0 InstantNotificationEnabled, 0 ConfirmationRequired, 0 MMViewStatus, 2 Status, 9 SyncStatus FROM me LIMIT 1 ";

    /**
     * Renames the draft to the copy's id. Because the WHERE uses the source id, it must run after
     * init has loaded that id.
     */
    private static final String SQL_PERSONAL_TASK_UPDATE_REPEAT = "UPDATE tblPersonalTasks_E" +
            " SET IsRepeated=[IsRepeated], PersonalTaskId='[PersonalTaskRepeatId]', CreationDate=julianday('now', 'localtime', 'start of day'), StartDate=julianday('now', 'localtime', 'start of day'), EndDate=julianday('now', 'localtime', 'start of day', '+1 month'), SyncStatus=9" +
            " WHERE PersonalTaskId='[PersonalTaskId]' ";

    private static final String SQL_PERSONAL_TASK_DELETE = "UPDATE tblPersonalTasks" +
            " SET Status=9" +
            " WHERE PersonalTaskId='[personalTaskId]'";

    /**
     * [OrgStructureID] is replaced by either the bare column name, which keeps the draft's value,
     * or a quoted literal for each chosen executor. Every row in tblPersonalTasks_E is copied
     * under the same id.
     */
    private static final String SQL_PERSONAL_TASK_SAVE = "REPLACE INTO tblPersonalTasks(PersonalTaskId, TaskType_ID, TaskName, Description, TaskSource, CreatorId, CreatorName, CreatorLevel, OrgStructureID, CreationDate, StartDate, EndDate, IsRequired, IsRepeated, InstantNotificationEnabled, ConfirmationRequired, MMViewStatus, Status, SyncStatus) SELECT" +
            " '[PersonalTaskId]', TaskType_ID, TaskName, Description, TaskSource, CreatorId, CreatorName, CreatorLevel, [OrgStructureID], CreationDate, StartDate, EndDate, IsRequired, IsRepeated, InstantNotificationEnabled, ConfirmationRequired, 1, Status, SyncStatus|1" +
            " FROM tblPersonalTasks_E";

    private static final String SQL_PERSONAL_TASK_CANCEL = "DELETE FROM tblPersonalTasks_E";
    private static final String SQL_SAVE_FIELD = "UPDATE tblPersonalTasks_E" +
            " SET [field] = ?" +
            " WHERE PersonalTaskId = ? ";
    private static final String SQL_GET_CURRENT_TASK = "SELECT PersonalTaskId FROM tblPersonalTasks_E LIMIT 1";

    /**
     * AND binds tighter than OR. The query therefore matches any draft with a non-empty
     * OrgStructureId, whatever id is given, or a draft with the given id that also exists in
     * tblPersonalTasks.
     */
    private static final String SQL_IS_TASK_SAVED = "SELECT pte.PersonalTaskId FROM tblPersonalTasks_E pte" +
            " WHERE (pte.OrgStructureId NOT NULL AND pte.OrgStructureId!='') OR pte.PersonalTaskId = '[PersonalTaskId]' AND pte.PersonalTaskId IN (SELECT pt.PersonalTaskId FROM tblPersonalTasks pt)";

    /**
     * Lists draft rows that are missing a type, name or description; canSave inverts the result.
     */
    private static final String SQL_CAN_SAVE = "SELECT PersonalTaskId FROM tblPersonalTasks_E WHERE ifnull(TaskType_ID,-1)=-1 OR ifnull(TaskName,'')='' OR ifnull(Description,'')=''";

    /**
     * Private so that the class is used only through its static methods and the nested command.
     */
    private DbPersonalTasks() {
    }
}
