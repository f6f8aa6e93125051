/*
 * Builds SQL for the task detail screen by swapping bracketed placeholders such as [taskId] with
 * String.replace, then passes the text to a DAO singleton or to MainDbProvider. Reads load a task
 * template, its completion record, its bound outlets, its executor and confirmator user types, and
 * the state of its attached content. Writes record execution, confirmation, comments and
 * incomplete reasons. Each write takes isMainDb, and when it is false the name
 * tblOutletTaskCompletion is rewritten to tblOutletTaskCompletion_E, so edits collect in the _E
 * table. save() then copies every _E row into the main table as not synced and calls cancel(),
 * which empties _E.
 */
package com.solroren.sw.general.outlets_task.details.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.outlets_task.details.BindingOutletDao;
import com.solroren.dbProviders.mainDb.outlets_task.details.BindingOutletModel;
import com.solroren.dbProviders.mainDb.outlets_task.details.BindingUserTypeDao;
import com.solroren.dbProviders.mainDb.outlets_task.details.BindingUserTypeModel;
import com.solroren.dbProviders.mainDb.outlets_task.details.OutletInfoDao;
import com.solroren.dbProviders.mainDb.outlets_task.details.OutletInfoModel;
import com.solroren.dbProviders.mainDb.outlets_task.details.TaskCompletionDao;
import com.solroren.dbProviders.mainDb.outlets_task.details.TaskCompletionModel;
import com.solroren.dbProviders.mainDb.outlets_task.details.TaskTemplateDao;
import com.solroren.dbProviders.mainDb.outlets_task.details.TaskTemplateModel;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.general.outlets_task.edit.ETaskStatus;
import com.solroren.sw.general.outlets_task.edit.requisite.db.DbOutletTaskRequisite;
import com.solroren.sw.module.content.ContentTypes;

import java.util.List;

/**
 * DB methods for screen "Task detail"
 */
public class DbTaskDetail
{
    /**
     * Returns one row for the template in [taskTemplateId], which is quoted, and joins the
     * completion of outlet [outletId]. CTE me takes the first user's OrgStructureID, and
     * mySubordinated gathers every descendant node through ParentId recursion. DateExpired is true
     * when EndDate is before the start of today, unless MMMode is 2 and preference 629 is '1'.
     * hasContent is 1 when a status 2 file is found in the main or the _E content tables, and NULL
     * otherwise. The ability flags are true when no user type limits the template, or when one of
     * the current node's user types is allowed. Rows with Status 99 are excluded.
     */
    private final static String S_GET_TASK_TEMPLATE_INFO =
        "WITH me AS (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), " +
             "mySubordinated AS (SELECT o.OrgStructureID FROM tblOrganizationalStructure o, me WHERE o.ParentId=me.OrgStructureID UNION ALL " +
                                "SELECT o.OrgStructureID FROM tblOrganizationalStructure o, mySubordinated r WHERE o.ParentId=r.OrgStructureID), " +
             "myUserTypes AS (SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes WHERE OrgStructureID IN(SELECT OrgStructureID FROM me)) " +
        "SELECT ot.Name Name, " +
        "ifnull(ot.Description,'') Description, " +
        "ot.CreationDate CreationDate, " +
        "t.TaskType_Name taskType, " +
        "ot.PlannedAmount PlannedAmount, " +
        "ot.CurrentDayTask CurrentDayTask, " +
        "ot.StartDate StartDate, " +
        "ot.EndDate EndDate, " +
        "(NOT(ot.EndDate >= julianday('now', 'localtime', 'start of day') OR (SELECT MMMode FROM tblMobileModuleUser LIMIT 1)=2 AND (SELECT count(*) FROM tblPreferences WHERE pref_id=629 AND prefValue='1')=1)) DateExpired, " +
        "ifnull(ot.OrgStructureName, '-') creatorName, " +
        "srcc.Name StatusName, " +
        "ot.Status Status, " +
        "src.Name creationModule, " +
        "ifnull((SELECT LValue FROM tblGlobalLookup WHERE TableName LIKE '%tblOrganizationalStructure%' AND FieldName LIKE '%Level' AND LKey=ot.OrgStructureLevel), '-') creatorOrgStrLevel," +
        "(SELECT 1 FROM tblContent c INNER JOIN tblContentByEntity ce ON c.ContentID = ce.ContentID INNER JOIN tblContentFiles cf ON c.ContentID = cf.ContentID " +
        "WHERE ce.Status = 2 AND cf.Status = 2 AND ((ce.EntityTypeId = " + ContentTypes.OutletTaskContent.getValue() + " " +
        "AND ce.EntityId = ot.TaskTemplateId) OR (ce.EntityTypeId = " + ContentTypes.OutletTaskCompletionContent.getValue() +
        " AND ce.EntityId = tc.TaskId)) UNION SELECT 1 FROM tblContent_E c INNER JOIN tblContentByEntity_E ce ON c.ContentID = ce.ContentID " +
        "INNER JOIN tblContentFiles_E cf ON c.ContentID = cf.ContentID WHERE ce.Status = 2 AND cf.Status = 2 AND " +
        "((ce.EntityTypeId = " + ContentTypes.OutletTaskContent.getValue() + " " +
        "AND ce.EntityId = ot.TaskTemplateId) OR (ce.EntityTypeId = " + ContentTypes.OutletTaskCompletionContent.getValue() +
        " AND ce.EntityId = tc.TaskId))) hasContent, " +
        "ot.OrgStructureID=me.OrgStructureID AND NOT(ot.Status=2 AND ot.SyncStatus=0) isEditable," +
        "ot.SyncStatus=0 isSynced, " +
        "(NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=ot.TaskTemplateId AND Execution!=0) OR " +
             "EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut WHERE tut.TaskTemplateId=ot.TaskTemplateId AND tut.Execution!=0 AND tut.UserType_id=mut.UserType_id) " +
        ") isExecutionAbility," +
        "((NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=ot.TaskTemplateId AND Confirmation!=0) ) OR " +
             "(EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut WHERE tut.TaskTemplateId=ot.TaskTemplateId AND tut.Confirmation!=0 AND tut.UserType_id=mut.UserType_id) AND " +
                      "(ot.OrgStructureID NOTNULL OR tc.ExecutorId IN(SELECT OrgStructureID FROM mySubordinated) ))" +
        ") isConfirmationAbility," +
        "(SELECT 1 FROM tblOutletTaskTemplates_E WHERE TaskTemplateId=ot.TaskTemplateId) isLocal," +
        "ot.ExecutionObligation AS ExecutionObligation " +
        "FROM vwOutletTaskTemplates ot, me " +
        "LEFT JOIN tblTaskTypes t ON t.TaskType_ID = ot.TaskType_ID " +
        "LEFT JOIN vwOutletTaskCompletion tc ON ot.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = [outletId] " +
        "LEFT JOIN (SELECT s.OrgStructureID,s.Name creatorName,l.LValue creatorOrgStrLevel FROM tblGlobalLookup l, tblOrganizationalStructure s WHERE TableName='tblOrganizationalStructure' AND FieldName='Level' AND l.LKey=s.Level) os ON os.OrgStructureID=ot.OrgStructureID " +
        " LEFT JOIN ( " +
        " SELECT LKey ID, LValue Name FROM tblGlobalLookup  " +
        " WHERE TableName like 'tblOutletTaskTemplates' AND FieldName like 'TaskSource' " +
        " ) src ON src.ID = ot.TaskSource" +
        " LEFT JOIN ( " +
        " SELECT LKey ID, LValue Name FROM tblGlobalLookup  " +
        " WHERE TableName like 'tblOutletTaskTemplates' AND FieldName like 'Status' " +
        " ) srcc ON srcc.ID = ot.Status " +
        "WHERE ot.TaskTemplateId ='[taskTemplateId]' AND ot.Status <> 99";

    /**
     * Subquery x sums preference matches, so useRealName is nonzero only when pref -15 is '1' and
     * useRealAddress only when pref -16 is '1'. These choose the trading name and the delivery
     * address instead of OLName and OlAddress. GROUP BY o.Ol_id gives one row per outlet. [limit]
     * becomes "LIMIT n" or is left empty.
     */
    private final static String S_GET_OUTLET_LIST =
        "SELECT CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
        "CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END Address " +
        "FROM vwOutletTaskTemplates tt " +
        "INNER JOIN vwOutletTaskMap tm ON tt.TaskTemplateId = tm.TaskTemplateId " +
        "INNER JOIN tblOutlets o ON o.OL_Id = tm.Ol_Id " +
        "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName " +
        "FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x  " +
        "WHERE tt.TaskTemplateId='[taskTemplateId]' AND tt.Status <> 99 " +
        "GROUP BY o.Ol_id " +
        "ORDER BY Name COLLATE LOCALIZED [limit]";

    /**
     * The WHERE clause tests vt columns, so a user type appears only when it has a link row with
     * Execution=1 for this template. Rows with Status 9 on either side are skipped.
     */
    private final static String S_GET_EXECUTORS_TYPES_LIST =
        "SELECT ut.UserType_Name UserType_Name " +
        "FROM tblUserTypes ut  " +
        "LEFT JOIN vwOutletTaskTemplateUserTypes  vt ON vt.UserType_id = ut.UserType_id AND vt.Status!=9 " +
        "WHERE ut.Status!=9 AND vt.Execution=1 AND vt.TaskTemplateId='[taskTemplateId]' " +
        "ORDER BY ut.UserType_Name COLLATE LOCALIZED [limit]";

    /**
     * Same as the executors query, except the link row must have Confirmation=1.
     */
    private final static String S_GET_CONFIRMATORS_TYPES_LIST =
        "SELECT ut.UserType_Name UserType_Name " +
        "FROM tblUserTypes ut  " +
        "LEFT JOIN vwOutletTaskTemplateUserTypes  vt ON vt.UserType_id = ut.UserType_id AND vt.Status!=9 " +
        "WHERE ut.Status!=9 AND vt.Confirmation=1 AND vt.TaskTemplateId='[taskTemplateId]' " +
        "ORDER BY ut.UserType_Name COLLATE LOCALIZED [limit]";

    /**
     * REPLACE INTO writes every column. New values come from ss, the current user's name and level
     * come from os, and everything else is carried over from the current row tc in the view, which
     * is NULL when no row exists. When Executed is 1, Confirmed becomes 0 and the scalar
     * subselects with WHERE Executed!=1 return NULL, which clears the confirmator id, comment,
     * date and ActualAmount. OlCard_Id is taken from the card header with Edit=1, and SyncStatus
     * is set to 1. OrgStructureName is the node name followed by the main staff member's names in
     * parentheses, or a fixed suffix when there is no staff and pref 415 is set.
     */
    private final static String S_MARK_TASK_EXECUTED =
        "REPLACE INTO tblOutletTaskCompletion (TaskId,Ol_id,TaskTemplateId,Executed,ExecutorId,ExecutionComment,ExecutionDate,ExecutorName,ExecutorLevel,Confirmed,ConfirmatorId," +
        "ConfirmationComment,ConfirmationDate,ConfirmatorName,ConfirmatorLevel,ActualAmount, ExecutedSynced, IncompleteReason, ExecutionStatus, Repeated, OlCard_Id, SyncStatus ) " +
        "SELECT ss.TaskId, ss.Ol_id, ss.TaskTemplateId, ss.Executed, ss.ExecutorId, tc.ExecutionComment, ss.ExecutionDate, os.OrgStructureName,os.OrgStructureLevel," +
        "(SELECT CASE WHEN ss.Executed == 1 THEN 0 ELSE tc.Confirmed END), " +
        "(SELECT tc.ConfirmatorId WHERE ss.Executed!= 1), " +
        "(SELECT tc.ConfirmationComment WHERE ss.Executed!= 1), " +
        "(SELECT tc.ConfirmationDate WHERE ss.Executed!= 1), " +
        "tc.ConfirmatorName,tc.ConfirmatorLevel,(SELECT tc.ActualAmount WHERE ss.Executed!=1), tc.ExecutedSynced, ifnull(tc.IncompleteReason, 0), ss.ExecutionStatus, ifnull(tc.Repeated, 0), (SELECT OlCard_Id FROM tblOutletCardH WHERE Edit=1) OlCard_Id, 1 " +
        "FROM ( SELECT '[taskId]' TaskId, [ol_id] Ol_id, '[taskTemplateId]' TaskTemplateId, [executed] Executed, [execution_status] ExecutionStatus, " +
        "(SELECT mm.OrgStructureId FROM tblMobileModuleUser mm) ExecutorId, " +
        "julianday('now','localtime') ExecutionDate " +
        ") ss, " +
        "(SELECT (os.Name||case when sf.Staff_id is null then case when exists(select 1 from tblPreferences where pref_id=415 and prefValue=1) then ' (вакансия)' else '' end else" +
        " ' ('||ifnull(sf.LName,'')||ifnull(' '||sf.FName,'')||ifnull(' '||sf.SName,'')||')' end) OrgStructureName, " +
        "os.Level OrgStructureLevel FROM (SELECT OrgStructureId FROM tblMobileModuleUser) me " +
        "INNER JOIN tblOrganizationalStructure os ON os.OrgStructureID = me.OrgStructureId " +
        "LEFT JOIN tblStaffOrganizationalStructureLinks sl ON sl.OrgStructureID = me.OrgStructureID AND sl.IsMain=1 " +
        "LEFT JOIN tblStaff sf ON sl.Staff_id = sf.Staff_id)os " +
        "LEFT JOIN vwOutletTaskCompletion tc ON tc.TaskId = ss.TaskId";

    /**
     * Always writes Executed 2 and ExecutionStatus 3. The executor id, date, name and level keep
     * their existing values, and fall back to the current user and the current time when no
     * completion exists yet. Confirmed comes from [confirmed], and the confirmator fields are
     * filled from the current user and the current time.
     */
    private final static String S_MARK_TASK_CONFIRMED =
        "REPLACE INTO tblOutletTaskCompletion (TaskId,Ol_id,TaskTemplateId,Executed,ExecutorId,ExecutionComment,ExecutionDate,ExecutorName,ExecutorLevel,Confirmed,ConfirmatorId," +
        "ConfirmationComment,ConfirmationDate,ConfirmatorName,ConfirmatorLevel,ActualAmount,ExecutedSynced,IncompleteReason,ExecutionStatus,Repeated,OlCard_Id,SyncStatus ) " +
        "SELECT ss.TaskId, ss.Ol_id, ss.TaskTemplateId, 2, " +
        "ifnull(tc.ExecutorId, ss.ConfirmatorId), tc.ExecutionComment, ifnull(tc.ExecutionDate, ss.ConfirmationDate), " +
        "ifnull(tc.ExecutorName, os.OrgStructureName),ifnull(tc.ExecutorLevel, os.OrgStructureLevel)," +
        "ss.Confirmed, ss.ConfirmatorId, tc.ConfirmationComment, ss.ConfirmationDate, " +
        "os.OrgStructureName,os.OrgStructureLevel," +
        "tc.ActualAmount, tc.ExecutedSynced," +
        "ifnull(tc.IncompleteReason, 0) IncompleteReason," +
        "3, ifnull(tc.Repeated,0),tc.OlCard_Id,1 " +
        "FROM ( SELECT '[taskId]' TaskId, [ol_id] Ol_id, '[taskTemplateId]' TaskTemplateId, [confirmed] Confirmed, " +
        "(SELECT mm.OrgStructureId FROM tblMobileModuleUser mm) ConfirmatorId, " +
        "julianday('now','localtime') ConfirmationDate " +
        ")ss, " +
        "(SELECT (os.Name||case when sf.Staff_id is null then case when exists(select 1 from tblPreferences where pref_id=415 and prefValue=1) then ' (вакансия)' else '' end else" +
        " ' ('||ifnull(sf.LName,'')||ifnull(' '||sf.FName,'')||ifnull(' '||sf.SName,'')||')' end) OrgStructureName, " +
        "os.Level OrgStructureLevel FROM (SELECT OrgStructureId FROM tblMobileModuleUser) me " +
        "INNER JOIN tblOrganizationalStructure os ON os.OrgStructureID = me.OrgStructureId " +
        "LEFT JOIN tblStaffOrganizationalStructureLinks sl ON sl.OrgStructureID = me.OrgStructureID AND sl.IsMain=1 " +
        "LEFT JOIN tblStaff sf ON sl.Staff_id = sf.Staff_id)os " +
        "LEFT JOIN vwOutletTaskCompletion tc ON tc.TaskId = ss.TaskId";

    /**
     * Sets Confirmed back to 0 and nulls every confirmator field, but leaves the execution data as
     * it is. It changes only a row that already exists.
     */
    private final static String S_MARK_UNDEF_CONFIRMED =
        "UPDATE tblOutletTaskCompletion SET Confirmed = 0, ConfirmationDate = NULL, ConfirmatorId = NULL, ConfirmationComment = NULL," +
        "ConfirmatorName = NULL,ConfirmatorLevel = NULL WHERE TaskId ='[taskId]'";

    /**
     * [comment] must already have its quotes doubled. [amount] is a number literal or NULL.
     */
    private final static String S_SAVE_EXEC_COMMENT =
        "UPDATE tblOutletTaskCompletion SET ExecutionComment = '[comment]', ActualAmount=[amount] WHERE TaskId ='[taskId]'";

    /**
     * [comment] must already have its quotes doubled, as saveConfirmComment does.
     */
    private final static String S_SAVE_CONFIRM_COMMENT =
        "UPDATE tblOutletTaskCompletion SET ConfirmationComment = '[comment]' WHERE TaskId ='[taskId]'";

    /**
     * [reasonId] is inserted unquoted as a numeric literal.
     */
    private final static String S_SAVE_NOT_EXEC_REASON =
        "UPDATE tblOutletTaskCompletion SET IncompleteReason = [reasonId] WHERE TaskId ='[taskId]'";

    /**
     * Lookup values for ExecutionStatus with LKey above 0, returned with the column aliases
     * FilterIntId and FilterValue, plus a constant empty FilterStringId.
     */
    public final static String GET_TASK_EXECUTION_STATUS =
        "SELECT LKey FilterIntId, LValue FilterValue, ('') FilterStringId FROM tblGlobalLookup " +
        "WHERE TableName = 'tblOutletTaskCompletion' AND FieldName = 'ExecutionStatus' AND LKey > 0 ORDER BY LKey ";

    /**
     * Has no WHERE clause, so it deletes every pending _E completion row for every task.
     */
    public final static String S_CANCEL_TASK_COMPLETION =
        "DELETE FROM tblOutletTaskCompletion_E ";

    /**
     * Copies every _E row into the main table and replaces conflicting rows. SyncStatus is
     * rewritten through SyncStatusFlag.qrySetNotSynced, so the saved rows are picked up as not
     * synced.
     */
    public final static String S_SAVE_TASK_COMPLETION = "REPLACE INTO tblOutletTaskCompletion (TaskId,Ol_id,TaskTemplateId,Executed,ExecutorId,ExecutionComment," +
        "ExecutionDate,ExecutorName,ExecutorLevel,Confirmed,ConfirmatorId,ConfirmationComment,ConfirmationDate,ConfirmatorName,ConfirmatorLevel,ActualAmount," +
        "SyncStatus, IncompleteReason, ExecutionStatus, Repeated, OlCard_Id ) " +
        "SELECT TaskId,Ol_id,TaskTemplateId,Executed,ExecutorId,ExecutionComment,ExecutionDate,ExecutorName,ExecutorLevel,Confirmed,ConfirmatorId," +
        "ConfirmationComment,ConfirmationDate,ConfirmatorName,ConfirmatorLevel,ActualAmount," +
        SyncStatusFlag.qrySetNotSynced("SyncStatus") + ", IncompleteReason, ExecutionStatus, Repeated, OlCard_Id " +
        "FROM tblOutletTaskCompletion_E";

    /**
     * Seeds _E with the task's current row from the view. When the insert hits a conflict, OR
     * IGNORE keeps the _E row that is already there, so repeated edits do not overwrite pending
     * changes. If the view has no row for [taskId], nothing is copied.
     */
    private final static String S_COPY_FOR_EDIT = "INSERT OR IGNORE INTO tblOutletTaskCompletion_E(TaskId, TaskTemplateId, Ol_id, ExecutionDate, " +
        "ExecutorId, Executed, ExecutionComment, ExecutorName, ExecutorLevel, ConfirmatorId, ConfirmationDate, ConfirmationComment, Confirmed, " +
        "ConfirmatorName, ConfirmatorLevel, ActualAmount, ExecutedSynced, IncompleteReason, ExecutionStatus, Repeated, OlCard_Id, SyncStatus) " +
        "SELECT TaskId, TaskTemplateId, Ol_id, ExecutionDate, ExecutorId, Executed, ExecutionComment, ExecutorName, ExecutorLevel, ConfirmatorId, " +
        "ConfirmationDate, ConfirmationComment, Confirmed, ConfirmatorName, ConfirmatorLevel, ActualAmount, ExecutedSynced, IncompleteReason, " +
        "ExecutionStatus, Repeated, OlCard_Id, SyncStatus FROM vwOutletTaskCompletion tc WHERE tc.TaskId='[taskId]' ";

    /**
     * Returns a row when any file linked to the template has no viewed record for this outlet.
     * String.replace fills both [taskTemplateId] occurrences.
     */
    private final static String S_IS_TASK_CONTENT_VIEWED =
        "SELECT 1 FROM tblContentFiles cf  " +
        "LEFT JOIN tblContentByEntity ce ON cf.ContentID=ce.ContentID " +
        "LEFT JOIN vwContentFilesViewed cfv ON cfv.ContentFileID=cf.ContentFileID AND cfv.Ol_id=[Ol_id] AND cfv.Item_id='[taskTemplateId]' " +
        "WHERE ce.EntityId ='[taskTemplateId]' AND cfv.ContentFileID ISNULL ";

    /**
     * Returns a row when a non-deleted link (Status != 9) has a file with ReadyToUse exactly 0.
     * Files with NULL ReadyToUse do not count.
     */
    private final static String S_IS_TASK_CONTENT_READY = "SELECT 1 FROM tblContentByEntity ce " +
        "LEFT JOIN tblContentFiles cf ON ce.ContentID = cf.ContentID " +
        "WHERE ce.EntityTypeId = [typeId] AND ce.EntityId = '[entityId]' AND ce.Status != 9 AND cf.ReadyToUse NOTNULL AND cf.ReadyToUse = 0";

    /**
     * Returns a row when any linked file in the main or _E tables has a non-null, nonzero
     * TransferDirection.
     */
    private final static String S_IS_TASK_CONTENT_LOADING = "SELECT 1 FROM tblContentByEntity ce " +
        "LEFT JOIN tblContentFiles cf ON ce.ContentID = cf.ContentID " +
        "WHERE ce.EntityTypeId = [typeId] AND ce.EntityId = '[entityId]' AND ce.Status != 9 AND cf.TransferDirection NOTNULL AND cf.TransferDirection != 0 " +
        "UNION ALL SELECT 1 FROM tblContentByEntity_E cee LEFT JOIN tblContentFiles_E cfe ON cee.ContentID = cfe.ContentID " +
        "WHERE cee.EntityTypeId = [typeId] AND cee.EntityId = '[entityId]' AND cee.Status != 9 AND cfe.TransferDirection NOTNULL AND cfe.TransferDirection != 0";

    /**
     * Deletes _E rows that carry no input: Executed is 0 or 1, the row is unconfirmed,
     * ExecutionComment is NULL, and there is no status 2 content bound to the TaskId.
     */
    private final static String S_CLEAR_EMPTY_TASK_COMPLETION = "DELETE FROM tblOutletTaskCompletion_E WHERE Executed IN (1,0) AND Confirmed = 0 AND " +
        "ExecutionComment ISNULL AND NOT EXISTS (SELECT 1 FROM tblContentByEntity_E ce INNER JOIN tblContentFiles_E cf ON ce.ContentID = cf.ContentID AND cf.Status = 2 AND ce.Status = 2 WHERE ce.EntityId=TaskId)";

    /**
     * Same rule as the _E cleanup, applied to the main completion table.
     */
    private final static String S_CLEAR_EMPTY_TASK_COMPLETION_MAIN_TABLE = "DELETE FROM tblOutletTaskCompletion WHERE Executed IN (1,0) AND " +
        "Confirmed = 0 AND ExecutionComment ISNULL AND NOT EXISTS (SELECT 1 FROM tblContentByEntity ce INNER JOIN tblContentFiles cf ON ce.ContentID = cf.ContentID AND cf.Status = 2 AND ce.Status = 2 WHERE ce.EntityId=TaskId)";

    public static TaskTemplateModel getTaskTemplateModel(String taskTemplateId, long outletId) {
        // outletId selects which outlet's completion feeds the isConfirmationAbility and
        // hasContent columns.
        return TaskTemplateDao.get().getTaskTemplateModel(S_GET_TASK_TEMPLATE_INFO
                .replace("[taskTemplateId]", taskTemplateId)
                .replace("[outletId]", Long.toString(outletId)));
    }

    public static TaskCompletionModel getTaskCompletionModel(String taskTemplateId, long outletId) {
        // Every call puts a freshly generated GUID into [taskId]. It appears in the result only
        // when no completion row matches, because TaskId is ifnull(tc.TaskId, ss.TaskId).
        final String guidPlaceholder = "[taskId]";

        // S_GET_TASK_CONFIRMATION_INFO is declared further down. Static fields are set before any
        // static method can run, so the order of declaration does not matter here.
        return TaskCompletionDao.get().getTaskCompletionModel(S_GET_TASK_CONFIRMATION_INFO
                .replace("[taskTemplateId]", taskTemplateId)
                .replace("[outletId]", String.valueOf(outletId))
                .replace(guidPlaceholder, Commons.makeNewGuidForDB()));
    }

    /**
     * Runs both queries on every call. Example: with executed 2 the result is true straight away.
     * With executed 1 on a synced non-draft template it is also true. With executed 1 on a draft
     * that has not expired it is false.
     */
    public static boolean canEitOnlyEndDate(String taskTemplateId, long outletId) {
        final TaskTemplateModel taskTemplateModel = getTaskTemplateModel(taskTemplateId, outletId);
        return (getTaskCompletionModel(taskTemplateId, outletId).executed == 2) ||
                (taskTemplateModel.status != ETaskStatus.Draft.getValue() && taskTemplateModel.isSynced) || taskTemplateModel.isExpired;
    }

    public static List<BindingOutletModel> getOutletList(String taskTemplateId, Integer limit) {
        // A null limit adds no LIMIT. A limit of 5 appends "LIMIT 5" after the ORDER BY.
        return BindingOutletDao.get().getOutletList(S_GET_OUTLET_LIST
                .replace("[taskTemplateId]", taskTemplateId)
                .replace("[limit]", limit == null ? "" : "LIMIT " + limit));
    }

    public static List<BindingUserTypeModel> getExecutorsTypesList(String taskTemplateId, Integer limit) {
        return BindingUserTypeDao.get().getExecutorsTypesList(S_GET_EXECUTORS_TYPES_LIST
                .replace("[taskTemplateId]", taskTemplateId)
                .replace("[limit]", limit == null ? "" : "LIMIT " + limit));
    }

    public static List<BindingUserTypeModel> getConfirmatorsTypesList(String taskTemplateId, Integer limit) {
        return BindingUserTypeDao.get().getConfirmatorsTypesList(S_GET_CONFIRMATORS_TYPES_LIST
                .replace("[taskTemplateId]", taskTemplateId)
                .replace("[limit]", limit == null ? "" : "LIMIT " + limit));
    }

    /**
     * getExecutedOld maps executionStatus to Executed, for example 3 to 2, 0 to 0 and 2 to 1. Both
     * values are written.
     */
    public static void markExecuted(TaskCompletionModel taskCompletionModel, int executionStatus, boolean isMainDb) {
        int executedOld = getExecutedOld(executionStatus);
        String sql = S_MARK_TASK_EXECUTED.replace("[taskId]", taskCompletionModel.taskId)
            .replace("[taskTemplateId]", taskCompletionModel.taskTemplateId)
            .replace("[ol_id]", String.valueOf(taskCompletionModel.Ol_id))
            .replace("[executed]", String.valueOf(executedOld))
            .replace("[execution_status]", String.valueOf(executionStatus));

        // In _E mode the current row is copied into _E first, and the REPLACE then overwrites it
        // with the new values.
        if (!isMainDb) {
            sql = sql.replace("tblOutletTaskCompletion", "tblOutletTaskCompletion_E");
            final String insertSql = S_COPY_FOR_EDIT
                    .replace("[taskId]", taskCompletionModel.taskId);
            MainDbProvider.execSQL(insertSql);
        }
        MainDbProvider.execSQL(sql);
    }

    /**
     * Has no copy step, because REPLACE needs no existing row and builds the whole row from the
     * view and the current user.
     */
    public static void markConfirmed(TaskCompletionModel taskCompletionModel, int confirmed, boolean isMainDb) {
        String sql = S_MARK_TASK_CONFIRMED.replace("[taskId]", taskCompletionModel.taskId)
            .replace("[taskTemplateId]", taskCompletionModel.taskTemplateId)
            .replace("[ol_id]", String.valueOf(taskCompletionModel.Ol_id))
            .replace("[confirmed]", String.valueOf(confirmed));

        if (!isMainDb)
            sql = sql.replace("tblOutletTaskCompletion", "tblOutletTaskCompletion_E");

        MainDbProvider.execSQL(sql);
    }

    /**
     * Plain UPDATE. In _E mode it affects nothing unless a row for the task has already been
     * copied into _E.
     */
    public static void markUndefConfirmed(TaskCompletionModel taskCompletionModel, boolean isMainDb) {
        String sql = S_MARK_UNDEF_CONFIRMED.replace("[taskId]", taskCompletionModel.taskId);

        if (!isMainDb)
            sql = sql.replace("tblOutletTaskCompletion", "tblOutletTaskCompletion_E");

        MainDbProvider.execSQL(sql);
    }

    /**
     * executionComment must be non-null, because replace is called on it. Quotes are doubled, so
     * "it's" becomes 'it''s' in the SQL. A null actualAmount is written as NULL.
     */
    public static void saveExecComment(TaskCompletionModel taskCompletionModel, boolean isMainDb) {
        String sql = S_SAVE_EXEC_COMMENT
            .replace("[taskId]", taskCompletionModel.taskId)
            .replace("[comment]", taskCompletionModel.executionComment.replace("'", "''"))
            .replace("[amount]", taskCompletionModel.actualAmount == null ? "NULL" : String.valueOf(taskCompletionModel.actualAmount));

        // The copy must come before the UPDATE, because UPDATE changes only rows that already
        // exist in _E.
        if (!isMainDb) {
            sql = sql.replace("tblOutletTaskCompletion", "tblOutletTaskCompletion_E");
            final String insertSql = S_COPY_FOR_EDIT
                    .replace("[taskId]", taskCompletionModel.taskId);
            MainDbProvider.execSQL(insertSql);
        }
        MainDbProvider.execSQL(sql);
    }

    /**
     * confirmationComment must be non-null. Its quotes are doubled before it goes into the SQL.
     */
    public static void saveConfirmComment(TaskCompletionModel taskCompletionModel, boolean isMainDb) {
        String sql = S_SAVE_CONFIRM_COMMENT
            .replace("[taskId]", taskCompletionModel.taskId)
            .replace("[comment]", taskCompletionModel.confirmationComment.replace("'", "''"));

        // Copies the row into _E first so that the UPDATE has a row to change.
        if (!isMainDb) {
            sql = sql.replace("tblOutletTaskCompletion", "tblOutletTaskCompletion_E");
            final String insertSql = S_COPY_FOR_EDIT
                    .replace("[taskId]", taskCompletionModel.taskId);
            MainDbProvider.execSQL(insertSql);
        }
        MainDbProvider.execSQL(sql);
    }

    /**
     * In main mode only IncompleteReason is updated.
     */
    public static void saveNotExecutedReason(TaskCompletionModel taskCompletionModel, boolean isMainDb) {
        String sql = S_SAVE_NOT_EXEC_REASON
            .replace("[taskId]", taskCompletionModel.taskId)
            .replace("[reasonId]", String.valueOf(taskCompletionModel.incompleteReasonID));

        // In _E mode, markExecuted runs first with the model's executionStatus. That also copies
        // the row into _E, so the following UPDATE finds it.
        if (!isMainDb) {
            sql = sql.replace("tblOutletTaskCompletion", "tblOutletTaskCompletion_E");
            markExecuted(taskCompletionModel, taskCompletionModel.executionStatus, isMainDb);
        }

        MainDbProvider.execSQL(sql);
    }

    public static void saveNotExecutedTaskAndReason(TaskCompletionModel taskCompletionModel, boolean isMainDb) {
        // A reason of 0 gives status 0 and so Executed 0. Any other reason gives status 1 and so
        // Executed 1. In _E mode, saveNotExecutedReason then calls markExecuted again with
        // taskCompletionModel.executionStatus, and that later REPLACE sets the stored values.
        markExecuted(taskCompletionModel, taskCompletionModel.incompleteReasonID == 0 ? 0 : 1, isMainDb);
        saveNotExecutedReason(taskCompletionModel, isMainDb);
    }

    public static List<SpinnerItemModel> getReasonList() {
        // The extra filter drops LKey 0, so the spinner lists only real reasons.
        return SpinnerDao.get().getSpinnerItemModels(
                DbOutletTaskRequisite.getGlobalLookupQuery("tblOutletTaskCompletion", "IncompleteReason", " AND LKey <> 0 "));

    }
    /**
     * The order matters: the copy must finish before cancel() empties _E, or the pending edits
     * would be lost.
     */
    public static void save() {

        MainDbProvider.execSQL(S_SAVE_TASK_COMPLETION);
        DbTaskDetail.cancel();
    }

    public static boolean isTaskContentsReady(String taskTemplateId, int contentTypeId) {
        // True when no pending file is found, which also covers a template with no linked files.
        return !MainDbProvider.hasRows(S_IS_TASK_CONTENT_READY
                .replace("[entityId]", taskTemplateId)
                .replace("[typeId]", String.valueOf(contentTypeId)));
    }

    public static boolean isTaskContentsLoaded(String taskTemplateId, int taskContentTypeId) {
        // True when no file in either table is still transferring.
        return !MainDbProvider.hasRows(S_IS_TASK_CONTENT_LOADING
                .replace("[entityId]", taskTemplateId)
                .replace("[typeId]", String.valueOf(taskContentTypeId)));
    }

    /**
     * True when every linked file has a viewed record for this outlet, or when there are no files.
     */
    public static boolean isTaskContentsViewed(String taskTemplateId, long outletId) {
        String sql = S_IS_TASK_CONTENT_VIEWED
                .replace("[taskTemplateId]", taskTemplateId)
                .replace("[Ol_id]", String.valueOf(outletId));

        return !MainDbProvider.hasRows(sql);
    }

    /**
     * Discards all pending edits in _E. save() also calls it after copying.
     */
    public static void cancel() {
        MainDbProvider.execSQL(S_CANCEL_TASK_COMPLETION);
    }

    public static void clearEmptyTaskCompletion(boolean isMainDb) {
        // true selects the main table cleanup and false selects the _E one.
        MainDbProvider.execSQL(isMainDb?S_CLEAR_EMPTY_TASK_COMPLETION_MAIN_TABLE:S_CLEAR_EMPTY_TASK_COMPLETION);
    }

    /**
     * ss is a one-row set of defaults: a new TaskId, Executed 0, ExecutionStatus 1 and Confirmed
     * 0. The view is joined on the template and the outlet, and an Ol_id of -1 matches completions
     * of any outlet, with the latest ExecutionDate first. Missing values fall back to the ss
     * defaults, to '-' for names and levels, and to 1 for SyncStatus. ExecutionStatusSaved reads
     * the main table directly. IncompleteReason stays 0 unless it matches a lookup key.
     */
    private final static String S_GET_TASK_CONFIRMATION_INFO =
            "SELECT ifnull(tc.TaskId, ss.TaskId) TaskId, ifnull(tc.Ol_id, ss.Ol_id) Ol_id, ifnull(tc.TaskTemplateId, ss.TaskTemplateId) TaskTemplateId, " +
                    "ifnull(tc.Executed, ss.Executed) Executed, ifnull(tc.ExecutionStatus, ss.ExecutionStatus) ExecutionStatus, " +
                    "ifnull(tcs.ExecutionStatus, ss.ExecutionStatus) ExecutionStatusSaved, ifnull(tc.ExecutorName, '-') Executor, tc.ExecutedSynced, " +
                    "tc.ExecutionComment ExecutionComment, tc.ExecutionDate ExecutionDate, " +
                    "ifnull(tc.Confirmed, ss.Confirmed) Confirmed, ifnull(tc.ConfirmatorName, '-') Confirmator, " +
                    "tc.ConfirmationComment ConfirmationComment, tc.ConfirmationDate ConfirmationDate, " +
                    "tc.ActualAmount ActualAmount, ifnull(tc.SyncStatus, 1) SyncStatus, tc.ExecutorId ExecutorId, " +
                    "ifnull((SELECT LValue FROM tblGlobalLookup WHERE TableName LIKE '%tblOrganizationalStructure%' AND FieldName LIKE '%Level' AND LKey=tc.ExecutorLevel), '-') executorOrgStrLevel, " +
                    "ifnull((SELECT LValue FROM tblGlobalLookup WHERE TableName LIKE '%tblOrganizationalStructure%' AND FieldName LIKE '%Level' AND LKey=tc.ConfirmatorLevel), '-') confirmatorOrgStrLevel, " +
                    "ifnull((SELECT LKey FROM tblGlobalLookup WHERE TableName LIKE '%tblOutletTaskCompletion%' AND FieldName LIKE '%IncompleteReason' AND LKey=tc.IncompleteReason), 0) IncompleteReason " +
                    "FROM " +
                    "( SELECT '[taskId]' TaskId, '[taskTemplateId]' TaskTemplateId, [outletId] Ol_id, 0 Executed, 1 ExecutionStatus, 0 Confirmed " +
                    ") ss " +
                    "LEFT JOIN vwOutletTaskCompletion tc ON tc.TaskTemplateId = ss.TaskTemplateId AND (tc.Ol_id = ss.Ol_id OR ss.Ol_id = -1) " +
                    "LEFT JOIN tblOutletTaskCompletion tcs ON tcs.TaskTemplateId = ss.TaskTemplateId AND tcs.Ol_id = ss.Ol_id " +
                    "ORDER BY tc.ExecutionDate DESC ";

    public static OutletInfoModel getOutletInfo(long olId) {
        return OutletInfoDao.get().getOutletInfo(olId);
    }

    // Maps an execution status to the Executed value: 0 -> 0, 3 -> 2, anything else -> 1
    public static int getExecutedOld(int executionStatus) {
        // S_MARK_TASK_CONFIRMED writes ExecutionStatus 3 together with Executed 2, which agrees
        // with this mapping.
        if (executionStatus == 0) return 0;
        return executionStatus == 3 ? 2 : 1;
    }
}
