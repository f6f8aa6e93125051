/*
 * Manages outlet task templates in the local database. tblOutletTaskTemplates holds saved rows,
 * while tblOutletTaskTemplates_E and tblOutletTaskTemplates_EE hold rows that are being created,
 * edited or marked for removal. createOutletTaskTemplate, startEdit and delete with byMark all
 * write into _EE. The row they write is either fresh defaults or a copy from
 * vwOutletTaskTemplates. save first runs deleteMarkedTask, which clears every row tied to a
 * template whose Status is 99 across the map, user type, subject, completion and content tables,
 * and then copies all of _E into the saved table. delete without byMark removes one template and
 * its dependent rows immediately, and every caller-supplied id has its single quotes doubled
 * before it is put into SQL text.
 */
package com.solroren.sw.general.outlets_task;

import android.database.Cursor;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

import ra.dbengine.SqlCommand;

/**
 * Holds only static SQL and static methods with no instance state, so every call acts directly on
 * the shared database through DbBase.
 */
public class DbOutletTaskTemplate {
    /**
     * Status value that flags a template for removal. SQL_MARK_FOR_DELETE writes it as the literal
     * 99 rather than through this constant, so the two must change together or
     * SQL_MARKED_AS_DELETE_TASK will stop finding marked rows.
     */
    public static final int MARK_FOR_DELETE = 99;

    /**
     * isSavedTask only counts the rows this returns, so the selected column serves just to produce
     * a row. The placeholder is spelled [TaskTemplateID], which differs in case from the other
     * queries, and it must match the replace call exactly.
     */
    private static final String SQL_IS_SAVED_TASK = "SELECT " +
            "TaskTemplateId " +
            "FROM tblOutletTaskTemplates " +
            "WHERE " +
            "TaskTemplateId = '[TaskTemplateID]'";

    /**
     * The same lookup against tblOutletTaskTemplates_E. isFromDictionary turns an empty result
     * into true and a found row into false.
     */
    private static final String SQL_IS_FROM_DICTIONARY = "SELECT " +
            "TaskTemplateId " +
            "FROM tblOutletTaskTemplates_E " +
            "WHERE " +
            "TaskTemplateId = '[TaskTemplateID]'";

    /**
     * Copies one row from vwOutletTaskTemplates into _EE with every column unchanged, Status and
     * SyncStatus included. If the view has no row for the id, the SELECT is empty and nothing is
     * written.
     */
    private static final String SQL_START_EDIT =
            "REPLACE INTO tblOutletTaskTemplates_EE (" +
                    "TaskTemplateId, " +
                    "TaskTemplateCode, " +
                    "Name, " +
                    "Description, " +
                    "CreationDate, " +
                    "TaskType_ID, " +
                    "PlannedAmount, " +
                    "UseUserTypeForExecution, " +
                    "UseUserTypeForConfirmation, " +
                    "TaskSource, " +
                    "CurrentDayTask, " +
                    "StartDate, " +
                    "EndDate, " +
                    "OrgStructureID, " +
                    "ExecutionObligation, " +
                    "Status, " +
                    "SyncStatus) " +
                    "SELECT " +
                    "TaskTemplateId, " +
                    "TaskTemplateCode, " +
                    "Name, " +
                    "Description, " +
                    "CreationDate, " +
                    "TaskType_ID, " +
                    "PlannedAmount, " +
                    "UseUserTypeForExecution, " +
                    "UseUserTypeForConfirmation, " +
                    "TaskSource, " +
                    "CurrentDayTask, " +
                    "StartDate, " +
                    "EndDate, " +
                    "OrgStructureID, " +
                    "ExecutionObligation, " +
                    "Status, " +
                    "SyncStatus " +
                    "FROM vwOutletTaskTemplates " +
                    "WHERE TaskTemplateId = '[templateId]'";

    /**
     * The same copy as SQL_START_EDIT, except that Status is replaced by 99, the MARK_FOR_DELETE
     * value. The written row then shows up in SQL_MARKED_AS_DELETE_TASK until deleteMarkedTask
     * removes it. A template that is absent from the view cannot be marked this way, because the
     * SELECT returns nothing.
     */
    private static final String SQL_MARK_FOR_DELETE =
            "REPLACE INTO tblOutletTaskTemplates_EE (" +
                    "TaskTemplateId," +
                    "TaskTemplateCode, " +
                    "Name, " +
                    "Description, " +
                    "CreationDate, " +
                    "TaskType_ID, " +
                    "PlannedAmount, " +
                    "UseUserTypeForExecution, " +
                    "UseUserTypeForConfirmation, " +
                    "TaskSource, " +
                    "CurrentDayTask, " +
                    "StartDate, " +
                    "EndDate, " +
                    "OrgStructureID," +
                    "ExecutionObligation, " +
                    "Status, " +
                    "SyncStatus) " +

                    "SELECT " +
                    "TaskTemplateId, " +
                    "TaskTemplateCode, " +
                    "Name, " +
                    "Description, " +
                    "CreationDate, " +
                    "TaskType_ID, " +
                    "PlannedAmount, " +
                    "UseUserTypeForExecution, " +
                    "UseUserTypeForConfirmation, " +
                    "TaskSource, " +
                    "CurrentDayTask, " +
                    "StartDate, " +
                    "EndDate, " +
                    "OrgStructureID," +
                    "ExecutionObligation, " +
                    "99, " +
                    "SyncStatus " +
                    "FROM vwOutletTaskTemplates " +
                    "WHERE TaskTemplateId = '[TaskTemplateId]' ";

    /**
     * Has no WHERE, so every row of tblOutletTaskTemplates_E is copied into the saved table
     * whatever its Status. save runs deleteMarkedTask first, so rows marked with 99 have already
     * left _E before this copy runs.
     */
    private static final String SQL_SAVE_OUTLET_TASK_TEMPLATES =
            "REPLACE INTO tblOutletTaskTemplates (" +
                    "TaskTemplateId, " +
                    "TaskTemplateCode, " +
                    "Name, " +
                    "Description, " +
                    "CreationDate, " +
                    "TaskType_ID, " +
                    "PlannedAmount, " +
                    "UseUserTypeForExecution, " +
                    "UseUserTypeForConfirmation, " +
                    "TaskSource, " +
                    "CurrentDayTask, " +
                    "StartDate, " +
                    "EndDate, " +
                    "OrgStructureID, " +
                    "ExecutionObligation, " +
                    "Status, " +
                    "SyncStatus) " +
                    "SELECT " +
                    "TaskTemplateId, " +
                    "TaskTemplateCode, " +
                    "Name, " +
                    "Description, " +
                    "CreationDate, " +
                    "TaskType_ID, " +
                    "PlannedAmount, " +
                    "UseUserTypeForExecution, " +
                    "UseUserTypeForConfirmation, " +
                    "TaskSource, " +
                    "CurrentDayTask, " +
                    "StartDate, " +
                    "EndDate, " +
                    "OrgStructureID, " +
                    "ExecutionObligation, " +
                    "Status, " +
                    "SyncStatus " +
                    "FROM tblOutletTaskTemplates_E ";

    /**
     * Ids of all marked templates in both _E and _EE. UNION ALL keeps duplicates when an id is
     * marked in both tables, which does no harm because each use of this query here is inside an
     * IN list.
     */
    public static final String SQL_MARKED_AS_DELETE_TASK =
            "SELECT TaskTemplateId TaskTemplateId "
                    + "FROM tblOutletTaskTemplates_E "
                    + "WHERE Status = " + MARK_FOR_DELETE + " "
                    + "UNION ALL "
                    + "SELECT TaskTemplateId TaskTemplateId "
                    + "FROM tblOutletTaskTemplates_EE "
                    + "WHERE Status = " + MARK_FOR_DELETE;
    /**
     * TaskIds from both completion tables whose template is marked. The content deletes use these
     * ids to reach content attached to completions, as well as content attached to the template id
     * itself.
     */
    public static final String SQL_MARKED_AS_DELETE_TASK_COMPLETION =
            "SELECT TaskId "
                    + "FROM tblOutletTaskCompletion_E "
                    + "WHERE TaskTemplateId "
                    + "IN (" + SQL_MARKED_AS_DELETE_TASK + ") " +
                    "UNION ALL " +
                    "SELECT TaskId " +
                    "FROM tblOutletTaskCompletion " +
                    "WHERE TaskTemplateId " +
                    "IN (" + SQL_MARKED_AS_DELETE_TASK + ") ";

    /**
     * The order of these statements matters. Each one finds its rows through
     * SQL_MARKED_AS_DELETE_TASK, which reads Status from _E and _EE, so the template tables come
     * last. Content files and content are deleted before tblContentByEntity because their
     * subqueries look up ContentId through it. The completion tables are cleared only after the
     * content statements, which read TaskIds from them. The final statement filters _EE by Status
     * directly, since the marked ids in _E are already gone by then.
     */
    public static final String[] SQL_DELETE_MARKED_TASK = {
            "DELETE "
                    + "FROM tblOutletTaskMap "
                    + "WHERE TaskTemplateId "
                    + "in ("
                    + SQL_MARKED_AS_DELETE_TASK
                    + ")",

            "DELETE "
                    + "FROM tblOutletTaskMap_E "
                    + "WHERE TaskTemplateId "
                    + "in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE " +
                    "FROM tblOutletTaskMap_EE " +
                    "WHERE TaskTemplateId " +
                    "in (" + SQL_MARKED_AS_DELETE_TASK + ")",

            "DELETE " +
                    "FROM tblOutletTaskTemplateUserTypes " +
                    "WHERE TaskTemplateId " +
                    "in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE " +
                    "FROM tblOutletTaskTemplateUserTypes_E " +
                    "WHERE TaskTemplateId " +
                    "in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE " +
                    "FROM tblOutletTaskTemplateUserTypes_EE " +
                    "WHERE TaskTemplateId " +
                    "in (" + SQL_MARKED_AS_DELETE_TASK + ")",

            "DELETE " +
                    "FROM tblOutletTaskTemplateBySubject " +
                    "WHERE TaskTemplateId " +
                    "in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE " +
                    "FROM tblOutletTaskTemplateBySubject_E " +
                    "WHERE TaskTemplateId " +
                    "in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE " +
                    "FROM tblOutletTaskTemplateBySubject_EE " +
                    "WHERE TaskTemplateId " +
                    "in (" + SQL_MARKED_AS_DELETE_TASK + ")",

            "DELETE " +
                    "FROM tblOutletTaskTemplateSubjectTypes " +
                    "WHERE TaskTemplateId " +
                    "in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE " +
                    "FROM tblOutletTaskTemplateSubjectTypes_E " +
                    "WHERE TaskTemplateId " +
                    "in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE " +
                    "FROM tblOutletTaskTemplateSubjectTypes_EE " +
                    "WHERE TaskTemplateId " +
                    "in (" + SQL_MARKED_AS_DELETE_TASK + ")",

            "DELETE " +
                    "FROM tblContentFiles " +
                    "WHERE ContentId " +
                    "IN (SELECT ContentId " +
                    "FROM tblContentByEntity " +
                    "WHERE EntityId " +
                    "IN (" + SQL_MARKED_AS_DELETE_TASK_COMPLETION + ") " +
                    "OR EntityId " +
                    "IN (" + SQL_MARKED_AS_DELETE_TASK + " )) ",
            "DELETE " +
                    "FROM tblContentFiles_E " +
                    "WHERE ContentId " +
                    "IN (SELECT ContentId " +
                    "FROM tblContentByEntity_E " +
                    "WHERE EntityId " +
                    "IN (" + SQL_MARKED_AS_DELETE_TASK_COMPLETION + ") " +
                    "OR EntityId " +
                    "IN (" + SQL_MARKED_AS_DELETE_TASK + " )) ",
            "DELETE " +
                    "FROM tblContent " +
                    "WHERE ContentId " +
                    "IN (SELECT ContentId " +
                    "FROM tblContentByEntity " +
                    "WHERE EntityId " +
                    "IN (" + SQL_MARKED_AS_DELETE_TASK_COMPLETION + ") " +
                    "OR EntityId " +
                    "IN (" + SQL_MARKED_AS_DELETE_TASK + " )) ",
            "DELETE " +
                    "FROM tblContent_E " +
                    "WHERE ContentId " +
                    "IN (SELECT ContentId " +
                    "FROM tblContentByEntity_E " +
                    "WHERE EntityId " +
                    "IN (" + SQL_MARKED_AS_DELETE_TASK_COMPLETION + ") " +
                    "OR EntityId " +
                    "IN (" + SQL_MARKED_AS_DELETE_TASK + " )) ",
            "DELETE " +
                    "FROM tblContentByEntity " +
                    "WHERE EntityId " +
                    "IN (" + SQL_MARKED_AS_DELETE_TASK_COMPLETION + ") " +
                    "OR EntityId " +
                    "IN (" + SQL_MARKED_AS_DELETE_TASK + " ) ",
            "DELETE " +
                    "FROM tblContentByEntity_E " +
                    "WHERE EntityId " +
                    "IN (" + SQL_MARKED_AS_DELETE_TASK_COMPLETION + ") " +
                    "OR EntityId " +
                    "IN (" + SQL_MARKED_AS_DELETE_TASK + " ) ",

            "DELETE " +
                    "FROM tblOutletTaskCompletion " +
                    "WHERE TaskTemplateId " +
                    "in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE " +
                    "FROM tblOutletTaskCompletion_E \t" +
                    "WHERE TaskTemplateId " +
                    "in (" + SQL_MARKED_AS_DELETE_TASK + ")",

            "DELETE " +
                    "FROM tblOutletTaskTemplates " +
                    "WHERE TaskTemplateId " +
                    "in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE " +
                    "FROM tblOutletTaskTemplates_E " +
                    "WHERE TaskTemplateId " +
                    "in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE " +
                    "FROM tblOutletTaskTemplates_EE " +
                    "WHERE Status = " + MARK_FOR_DELETE,
    };

    /**
     * Per-template counterpart of SQL_DELETE_MARKED_TASK: delete fills each [TaskTemplateId]
     * placeholder with an escaped id and runs the statements in array order. Content is reached
     * only where EntityId equals the template id, not through completion TaskIds. Within each
     * content group, files and content are deleted before tblContentByEntity, because both of
     * their subqueries still need those link rows.
     */
    private static final String[] SQL_DELETE_TASK_NOT_SYNCED = {
            "DELETE " +
                    "FROM tblOutletTaskMap " +
                    "WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE " +
                    "FROM tblOutletTaskMap_E " +
                    "WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE " +
                    "FROM tblOutletTaskMap_EE " +
                    "WHERE TaskTemplateId = '[TaskTemplateId]' ",

            "DELETE " +
                    "FROM tblOutletTaskTemplateUserTypes " +
                    "WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE " +
                    "FROM tblOutletTaskTemplateUserTypes_E " +
                    "WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE " +
                    "FROM tblOutletTaskTemplateUserTypes_EE " +
                    "WHERE TaskTemplateId = '[TaskTemplateId]' ",

            "DELETE " +
                    "FROM tblOutletTaskTemplateBySubject " +
                    "WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE " +
                    "FROM tblOutletTaskTemplateBySubject_E " +
                    "WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE " +
                    "FROM tblOutletTaskTemplateBySubject_EE " +
                    "WHERE TaskTemplateId = '[TaskTemplateId]' ",

            "DELETE " +
                    "FROM tblOutletTaskTemplateSubjectTypes " +
                    "WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE " +
                    "FROM tblOutletTaskTemplateSubjectTypes_E " +
                    "WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE " +
                    "FROM tblOutletTaskTemplateSubjectTypes_EE " +
                    "WHERE TaskTemplateId = '[TaskTemplateId]' ",

            "DELETE " +
                    "FROM tblOutletTaskTemplates " +
                    "WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE " +
                    "FROM tblOutletTaskTemplates_E " +
                    "WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE " +
                    "FROM tblOutletTaskTemplates_EE " +
                    "WHERE TaskTemplateId = '[TaskTemplateId]' ",

            "DELETE " +
                    "FROM tblOutletTaskCompletion " +
                    "WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE " +
                    "FROM tblOutletTaskCompletion_E " +
                    "WHERE TaskTemplateId = '[TaskTemplateId]' ",

            "DELETE FROM tblContentFiles " +
                    "WHERE ContentId IN (SELECT ContentId FROM tblContentByEntity WHERE EntityId='[TaskTemplateId]') ",
            "DELETE FROM tblContent " +
                    "WHERE ContentId IN (SELECT ContentId FROM tblContentByEntity WHERE EntityId='[TaskTemplateId]') ",
            "DELETE FROM tblContentByEntity " +
                    "WHERE EntityId='[TaskTemplateId]' ",

            "DELETE FROM tblContentFiles_E " +
                    "WHERE ContentId IN (SELECT ContentId FROM tblContentByEntity_E WHERE EntityId='[TaskTemplateId]') ",
            "DELETE FROM tblContent_E " +
                    "WHERE ContentId IN (SELECT ContentId FROM tblContentByEntity_E WHERE EntityId='[TaskTemplateId]') ",
            "DELETE FROM tblContentByEntity_E " +
                    "WHERE EntityId='[TaskTemplateId]' ",

    };

    /**
     * The LEFT JOIN gives one row with null Executed and Confirmed for a saved template that has
     * no completion, and one row per completion when there are several. It returns no row at all
     * when the id is not in tblOutletTaskTemplates. The caller fills [TaskTemplateId].
     */
    public static final String SQL_TASK_EXECUTED_OR_COMPLETED =
            "SELECT tc.Executed, tc.Confirmed"
                    + " FROM tblOutletTaskTemplates tt"
                    + " LEFT JOIN tblOutletTaskCompletion tc"
                    + " ON tt.TaskTemplateId = tc.TaskTemplateId"
                    + " WHERE tt.TaskTemplateId = '[TaskTemplateId]'";

    /**
     * Inserts one new _EE row with empty code, name and description, TaskType_ID -1 and dates from
     * the local clock, taking OrgStructureID and MMMode from the first tblMobileModuleUser row.
     * When MMMode is 0, TaskSource is 4 and Status is 2; otherwise they are 3 and 1. EndDate is
     * offset by the default day count minus one, so with 7 days the modifier is '+6 days' and the
     * range covers seven days counting today. The preference is read once, when this class is
     * initialized. If there is no module user row, nothing is inserted.
     */
    private static final String SQL_CREATE_TASK_OUTLET_TEMPLATE =
            "REPLACE INTO tblOutletTaskTemplates_EE ("
                    + " TaskTemplateId,"
                    + " TaskTemplateCode,"
                    + " Name,"
                    + " Description,"
                    + " CreationDate,"
                    + " TaskType_ID,"
                    + " UseUserTypeForExecution, "
                    + " UseUserTypeForConfirmation,"
                    + " TaskSource,"
                    + " CurrentDayTask,"
                    + " StartDate,"
                    + " EndDate,"
                    + " OrgStructureID,"
                    + "Status, "
                    + "SyncStatus, "
                    + "ExecutionObligation "
                    + ")"
                    + "SELECT"
                    + " '[newId]' TaskTemplateId,"
                    + " '' TaskTemplateCode,"
                    + " '' Name,"
                    + " '' Description,"
                    + " julianday('now', 'localtime') CreationDate,"
                    + " -1 TaskType_ID,"
                    + " 0 UseUserTypeForExecution,"
                    + " 0 UseUserTypeForConfirmation,"
                    + " (CASE WHEN mu.MMMode = 0 THEN 4 ELSE 3 END) TaskSource,"
                    + " 0 CurrentDayTask,"
                    + " julianday('now', 'localtime') StartDate,"
                    + " julianday('now', 'localtime', '+" + (Preferences.getObj().I_TASK_DEFAULT_DAYS.get() - 1) + " days') EndDate,"
                    + " mu.OrgStructureID OrgStructureID,"
                    + " (CASE WHEN mu.MMMode = 0 THEN 2 ELSE 1 END) Status,"
                    + " 9 SyncStatus,"
                    + " 0 ExecutionObligation "
                    + "FROM tblMobileModuleUser mu "
                    + "LIMIT 1 ";

    public static class OutletTaskTemplate {
        @Column(name = "TaskTemplateId")
        public String mTaskTemplateId;
    }

    /**
     * Table list handed to the SqlCommand in createOutletTaskTemplate and in both branches of
     * delete.
     */
    private final static String[] CHANGED_TABLE = new String[]{"tblOutletTaskTemplates_EE"};

    /**
     * Generates the id before the insert so the caller gets it back. The id is returned even when
     * the SELECT found no module user row and nothing was written.
     */
    public static String createOutletTaskTemplate() {
        String newId = Commons.makeNewGuidForDB();
        DbBase.execute(new SqlCommand(SQL_CREATE_TASK_OUTLET_TEMPLATE.replace("[newId]", newId), CHANGED_TABLE));
        return newId;
    }

    /**
     * Cancel of outlet task template edit mode
     */
    public static void cancel() {
        // Clears every row of tblOutletTaskTemplates_E, whatever its id or Status.
        DbBase.execute("DELETE FROM tblOutletTaskTemplates_E");
    }

    /**
     * Save all changes
     */
    public static void save() {
        // Runs before the copy so that templates marked with 99, and everything linked to them,
        // are removed from _E and from the saved tables first and are not copied back by the next
        // statement.
        deleteMarkedTask();
        DbBase.execute(new SqlCommand(SQL_SAVE_OUTLET_TASK_TEMPLATES));
    }

    /**
     * Copies the current view row for templateId into _EE. A null templateId throws
     * NullPointerException, because the escaping call runs before any SQL is built.
     */
    public static void startEdit(String templateId) {
        // quotes are doubled so the id stays inside its SQL literal
        DbBase.execute(SQL_START_EDIT.replace("[templateId]", templateId.replace("'", "''")));
    }

    public static String hasUnsavedTask() {
        DbCollection<OutletTaskTemplate> taskTemplates = new DbCollection<>(OutletTaskTemplate.class, DbBase.open("SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE"));
        // Returns the id from the first row of _EE, or null when _EE is empty. The query has no
        // ORDER BY, so with several rows the database decides which one comes first.
        return taskTemplates.getCount() > 0 ? taskTemplates.getItem(0).mTaskTemplateId : null;
    }

    /**
     * Проверка на то что задача сохранена в tblOutletTaskTemplates
     *
     * @param taskTemplateId
     * @return true - сохранена
     */
    public static boolean isSavedTask(String taskTemplateId) {
        // Starts false, so a null cursor from DbBase.open reports the task as not saved.
        boolean isSavedTask = false;
        // Doubling quotes keeps the id inside its literal: an id of it's becomes 'it''s'. A null
        // id throws NullPointerException here.
        String sql = SQL_IS_SAVED_TASK.replace("[TaskTemplateID]", taskTemplateId.replace("'", "''"));
        Cursor cursor = DbBase.open(sql);
        if (cursor != null) {
            // Any row at all counts as saved. The cursor is closed right after counting, since
            // only the count is needed.
            isSavedTask = cursor.getCount() > 0;
            cursor.close();
        }

        return isSavedTask;
    }

    /**
     * Проверка на то что задача произошла по dictionary (нет в tblOutletTaskTemplates_E)
     *
     * @param taskTemplateId
     * @return true - по dictionary
     */
    public static boolean isFromDictionary(String taskTemplateId) {
        // Starts false, so a null cursor reports not from the dictionary, which is the opposite of
        // what an empty cursor reports.
        boolean isFromDictionary = false;
        String sql = SQL_IS_FROM_DICTIONARY.replace("[TaskTemplateID]", taskTemplateId.replace("'", "''"));
        Cursor cursor = DbBase.open(sql);
        if (cursor != null) {
            // True only when _E has no row for the id. An id present in _E, including one marked
            // with 99, gives false.
            isFromDictionary = cursor.getCount() <= 0;
            cursor.close();
        }

        return isFromDictionary;
    }

    public static void deleteMarkedTask() {
        // Passes the whole SQL_DELETE_MARKED_TASK array in one call. Each statement rereads the
        // marked ids from _E and _EE, so the array order has to be kept.
        DbBase.executeBlock(SQL_DELETE_MARKED_TASK);
    }

    /**
     * Delete task template
     *
     * @param taskTemplateId
     * @param byMark         if true then mark as deleted,
     *                       if false then delete from DB
     */
    public static void delete(String taskTemplateId, boolean byMark) {
        // Escaped once and reused for every statement, so an id such as it's is written as it''s
        // in each of them.
        String escapedId = taskTemplateId.replace("'", "''");
        if (byMark) {
            // Marking only adds or replaces a row in _EE with Status 99. Dependent rows stay until
            // save calls deleteMarkedTask.
            DbBase.execute(new SqlCommand(SQL_MARK_FOR_DELETE.replace("[TaskTemplateId]", escapedId), CHANGED_TABLE));
        } else {
            // Each statement runs as its own SqlCommand in array order, so the content subqueries
            // still find their tblContentByEntity rows before the statement that deletes those
            // rows.
            for (String query : SQL_DELETE_TASK_NOT_SYNCED) {
                DbBase.execute(new SqlCommand(query.replace("[TaskTemplateId]", escapedId), CHANGED_TABLE));
            }
        }
    }
}
