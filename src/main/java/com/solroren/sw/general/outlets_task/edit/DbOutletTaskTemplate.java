/*
 * Manages editing of outlet task templates across three tiers of tables: the base tables, an _E
 * tier and an _EE tier. A template is opened by copying its row from vwOutletTaskTemplates into
 * tblOutletTaskTemplates_EE, or a blank row is created there. A delete either stages the row in
 * tblOutletTaskTemplates_E with status 99 or removes it at once from the related tables listed
 * here. save() purges marked templates and then copies tblOutletTaskTemplates_E into the base
 * table, while cancel() empties tblOutletTaskTemplates_E.
 */
package com.solroren.sw.general.outlets_task.edit;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.db.DbContentFiles;

public class DbOutletTaskTemplate
{
    private static final String TAG = DbOutletTaskTemplate.class.getSimpleName();

    /**
     * Статус шаблона задачи, помеченного на удаление
     */
    public static final int MARK_FOR_DELETE = 99;

    /**
     * Has no WHERE or ORDER BY, so when tblOutletTaskTemplates_EE holds several rows SQL does not
     * fix which id comes back.
     */
    private static final String SQL_GET_UNSAVED_TASK_ID =
            "SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE";

    /**
     * Keeps every column from vwOutletTaskTemplates except Status, which is forced to
     * MARK_FOR_DELETE; the staged row waits in tblOutletTaskTemplates_E until save() purges it or
     * cancel() empties the table.
     */
    private static final String SQL_MARK_FOR_DELETE =
            "REPLACE INTO tblOutletTaskTemplates_E "
                    + "(TaskTemplateId, TaskTemplateCode, Name, Description, CreationDate, TaskType_ID, PlannedAmount, UseUserTypeForExecution,UseUserTypeForConfirmation, TaskSource, CurrentDayTask, StartDate, EndDate, OrgStructureID, OrgStructureName, OrgStructureLevel, ExecutionObligation, Status, SyncStatus) "
                    + "SELECT TaskTemplateId, TaskTemplateCode, Name, Description, CreationDate, TaskType_ID, PlannedAmount, UseUserTypeForExecution, UseUserTypeForConfirmation, TaskSource, CurrentDayTask, StartDate, EndDate, OrgStructureID,OrgStructureName,OrgStructureLevel,ExecutionObligation, "
                    + MARK_FOR_DELETE + ", SyncStatus "
                    + "FROM vwOutletTaskTemplates "
                    + "WHERE TaskTemplateId = '[TaskTemplateId]' ";

    /**
     * Gives the ids with status MARK_FOR_DELETE in either tblOutletTaskTemplates_E or
     * tblOutletTaskTemplates_EE; duplicates from UNION ALL do no harm because it is only used
     * inside IN lists.
     */
    public static final String SQL_MARKED_AS_DELETE_TASK = "SELECT TaskTemplateId TaskTemplateId FROM tblOutletTaskTemplates_E WHERE Status = " + MARK_FOR_DELETE +
            " UNION ALL SELECT TaskTemplateId TaskTemplateId FROM tblOutletTaskTemplates_EE WHERE Status = " + MARK_FOR_DELETE;

    /**
     * Gives the TaskIds of completion rows, base and _E, that belong to marked templates, so
     * content attached to those completions can be found through tblContentByEntity.
     */
    public static final String SQL_MARKED_AS_DELETE_TASK_COMPLETION = "SELECT TaskId FROM tblOutletTaskCompletion_E WHERE TaskTemplateId IN "
            + "(" + SQL_MARKED_AS_DELETE_TASK + ") UNION ALL SELECT TaskId FROM tblOutletTaskCompletion WHERE TaskTemplateId IN (" + SQL_MARKED_AS_DELETE_TASK + ") ";

    /**
     * Order matters because most statements find their rows through subqueries on tables deleted
     * later. Content files and content go before the tblContentByEntity links they are found
     * through. Content goes before the completion tables that SQL_MARKED_AS_DELETE_TASK_COMPLETION
     * reads. The base template table goes before tblOutletTaskTemplates_E, whose rows supply the
     * marked ids. The last statement filters on Status directly.
     */
    public static final String[] SQL_DELETE_MARKED_TASK = {
            "DELETE FROM tblOutletTaskMap WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskMap_E WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskMap_EE WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplateUserTypes WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplateUserTypes_E WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplateUserTypes_EE WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplateBySubject WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplateBySubject_E WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplateBySubject_EE WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes_E WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes_EE WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",

            "DELETE FROM tblContentFiles WHERE ContentId IN (SELECT ContentId FROM tblContentByEntity WHERE EntityId IN (" + SQL_MARKED_AS_DELETE_TASK_COMPLETION + ") OR EntityId IN (" + SQL_MARKED_AS_DELETE_TASK + " )) ",
            "DELETE FROM tblContentFiles_E WHERE ContentId IN (SELECT ContentId FROM tblContentByEntity_E WHERE EntityId IN (" + SQL_MARKED_AS_DELETE_TASK_COMPLETION + ") OR EntityId IN (" + SQL_MARKED_AS_DELETE_TASK + " )) ",
            "DELETE FROM tblContent WHERE ContentId IN (SELECT ContentId FROM tblContentByEntity WHERE EntityId IN (" + SQL_MARKED_AS_DELETE_TASK_COMPLETION + ") OR EntityId IN (" + SQL_MARKED_AS_DELETE_TASK + " )) ",
            "DELETE FROM tblContent_E WHERE ContentId IN (SELECT ContentId FROM tblContentByEntity_E WHERE EntityId IN (" + SQL_MARKED_AS_DELETE_TASK_COMPLETION + ") OR EntityId IN (" + SQL_MARKED_AS_DELETE_TASK + " )) ",
            "DELETE FROM tblContentByEntity WHERE EntityId IN (" + SQL_MARKED_AS_DELETE_TASK_COMPLETION + ") OR EntityId IN (" + SQL_MARKED_AS_DELETE_TASK + " ) ",
            "DELETE FROM tblContentByEntity_E WHERE EntityId IN (" + SQL_MARKED_AS_DELETE_TASK_COMPLETION + ") OR EntityId IN (" + SQL_MARKED_AS_DELETE_TASK + " ) ",

            "DELETE FROM tblOutletTaskCompletion WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskCompletion_E \tWHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplates WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplates_E WHERE TaskTemplateId in (" + SQL_MARKED_AS_DELETE_TASK + ")",
            "DELETE FROM tblOutletTaskTemplates_EE WHERE Status = " + MARK_FOR_DELETE
    };

    /**
     * Copies every row of tblOutletTaskTemplates_E into the base table, so marked rows must be
     * removed first or they would be written there with status 99.
     */
    private static final String SQL_SAVE_OUTLET_TASK_TEMPLATES =
            "REPLACE INTO tblOutletTaskTemplates (TaskTemplateId, TaskTemplateCode, Name, Description, CreationDate, TaskType_ID, PlannedAmount, UseUserTypeForExecution, UseUserTypeForConfirmation, TaskSource, CurrentDayTask, StartDate, EndDate, OrgStructureID, OrgStructureName, OrgStructureLevel, ExecutionObligation, Status, SyncStatus) "
                    + "SELECT TaskTemplateId, TaskTemplateCode, Name, Description, CreationDate, TaskType_ID, PlannedAmount, UseUserTypeForExecution, UseUserTypeForConfirmation, TaskSource, CurrentDayTask, StartDate, EndDate, OrgStructureID, OrgStructureName, OrgStructureLevel, ExecutionObligation, Status, SyncStatus "
                    + "FROM tblOutletTaskTemplates_E ";

    private static final String SQL_START_EDIT =
            "REPLACE INTO tblOutletTaskTemplates_EE (TaskTemplateId, TaskTemplateCode, Name, Description, CreationDate, TaskType_ID, PlannedAmount, UseUserTypeForExecution, UseUserTypeForConfirmation, TaskSource, CurrentDayTask, StartDate, EndDate, OrgStructureID, OrgStructureName, OrgStructureLevel, ExecutionObligation, Status, SyncStatus) "
                    + "SELECT TaskTemplateId, TaskTemplateCode, Name, Description, CreationDate, TaskType_ID, PlannedAmount, UseUserTypeForExecution, UseUserTypeForConfirmation, TaskSource, CurrentDayTask, StartDate, EndDate, OrgStructureID, OrgStructureName, OrgStructureLevel, ExecutionObligation, Status, SyncStatus "
                    + "FROM vwOutletTaskTemplates "
                    + "WHERE TaskTemplateId = '[templateId]'";

    /**
     * Empties the whole of tblOutletTaskTemplates_E, so deletion marks staged there are dropped as
     * well.
     */
    private static final String SQL_CLEAN_OUTLET_TASK_TEMPLATES = "DELETE FROM tblOutletTaskTemplates_E";

    private static final String SQL_IS_FROM_DICTIONARY = "SELECT TaskTemplateId FROM tblOutletTaskTemplates_E WHERE TaskTemplateId = '[TaskTemplateID]'";

    private static final String SQL_IS_SAVED_TASK = "SELECT TaskTemplateId FROM tblOutletTaskTemplates WHERE TaskTemplateId = '[TaskTemplateID]'";

    /**
     * Inserts nothing when the first tblMobileModuleUser row has no matching org structure.
     * EndDate adds I_TASK_DEFAULT_DAYS minus one: a preference of 7 gives '+6 days', spanning
     * seven days including today, read once at class initialisation. OrgStructureName for 'Sales',
     * LName 'Ivanov', FName 'Petr', SName NULL becomes 'Sales (Ivanov Petr)', since ' '||NULL is
     * NULL and ifnull turns it into ''. Without a main staff link, ' (вакансия)' is appended only
     * when preference 415 equals 1.
     */
    private static final String SQL_CREATE_TASK_OUTLET_TEMPLATE =
            "REPLACE INTO tblOutletTaskTemplates_EE ( TaskTemplateId, TaskTemplateCode, Name, Description, CreationDate, TaskType_ID, UseUserTypeForExecution,UseUserTypeForConfirmation, TaskSource, CurrentDayTask, StartDate, EndDate, OrgStructureID, OrgStructureName, OrgStructureLevel, Status, SyncStatus, ExecutionObligation )"
                    + "SELECT '[newId]' TaskTemplateId, '' TaskTemplateCode, '' Name, '' Description, julianday('now', 'localtime') CreationDate, NULL TaskType_ID, 0 UseUserTypeForExecution, 0 UseUserTypeForConfirmation, (CASE WHEN mu.MMMode = 0 THEN 4 ELSE 3 END) TaskSource, 0 CurrentDayTask, julianday('now', 'localtime') StartDate, julianday('now', 'localtime', '+" + Integer.toString(Preferences.getObj().I_TASK_DEFAULT_DAYS.get()-1) + " days') EndDate, mu.OrgStructureID OrgStructureID,"
                    + "(os.Name||case when sf.Staff_id is null then case when exists(select 1 from tblPreferences where pref_id=415 and prefValue=1) then ' (вакансия)' else '' end else ' ('||ifnull(sf.LName,'')||ifnull(' '||sf.FName,'')||ifnull(' '||sf.SName,'')||')' end) OrgStructureName, os.Level OrgStructureLevel, " + ETaskStatus.Active.getValue() + " Status, 9 SyncStatus, 0 ExecutionObligation FROM tblMobileModuleUser mu"
                    + " INNER JOIN tblOrganizationalStructure os ON os.OrgStructureID = mu.OrgStructureID"
                    + " LEFT JOIN tblStaffOrganizationalStructureLinks sl ON sl.OrgStructureID = mu.OrgStructureID AND sl.IsMain=1"
                    + " LEFT JOIN tblStaff sf ON sl.Staff_id = sf.Staff_id"
                    + " LIMIT 1 ";

    /**
     * The LEFT JOIN yields one row per completion, or one row with NULL Executed and Confirmed for
     * a saved template that has none; an id absent from tblOutletTaskTemplates yields no rows.
     */
    public static final String SQL_TASK_EXECUTED_OR_COMPLETED =
            "SELECT tc.Executed, tc.Confirmed "
                    + "FROM tblOutletTaskTemplates tt LEFT JOIN tblOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId "
                    + "WHERE tt.TaskTemplateId = '[TaskTemplateId]'";

    /**
     * Every element, including the three from DbContentFiles, gets [TaskTemplateId] substituted
     * before it runs. Files and content are deleted before tblContentByEntity, whose rows they are
     * found through. Content is matched only by the template id, not by completion TaskIds.
     */
    private static final String[] SQL_DELETE_TASK_NOT_SYNCED = {
            "DELETE FROM tblOutletTaskMap WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskMap_E WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskMap_EE WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplateUserTypes WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplateUserTypes_E WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplateUserTypes_EE WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplateBySubject WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplateBySubject_E WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplateBySubject_EE WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes_E WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplateSubjectTypes_EE WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplates WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplates_E WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskTemplates_EE WHERE TaskTemplateId = '[TaskTemplateId]' ",

            "DELETE FROM tblOutletTaskCompletion WHERE TaskTemplateId = '[TaskTemplateId]' ",
            "DELETE FROM tblOutletTaskCompletion_E WHERE TaskTemplateId = '[TaskTemplateId]' ",

            DbContentFiles.sDELETE_QUASTIONNAIRE_CONTENT_REQUESTS[0],
            DbContentFiles.sDELETE_QUASTIONNAIRE_CONTENT_REQUESTS[1],
            DbContentFiles.sDELETE_QUASTIONNAIRE_CONTENT_REQUESTS[2],
            "DELETE FROM tblContentFiles WHERE ContentId IN (SELECT ContentId FROM tblContentByEntity WHERE EntityId='[TaskTemplateId]') ",
            "DELETE FROM tblContent WHERE ContentId IN (SELECT ContentId FROM tblContentByEntity WHERE EntityId='[TaskTemplateId]') ",
            "DELETE FROM tblContentByEntity WHERE EntityId='[TaskTemplateId]' ",

            "DELETE FROM tblContentFiles_E WHERE ContentId IN (SELECT ContentId FROM tblContentByEntity_E WHERE EntityId='[TaskTemplateId]') ",
            "DELETE FROM tblContent_E WHERE ContentId IN (SELECT ContentId FROM tblContentByEntity_E WHERE EntityId='[TaskTemplateId]') ",
            "DELETE FROM tblContentByEntity_E WHERE EntityId='[TaskTemplateId]' "
    };

    /**
     * Returns the new id even when the insert added no row because its join found nothing.
     */
    public static String createOutletTaskTemplate()
    {
        String newId = Commons.makeNewGuidForDB();

        MainDbProvider.execSQL(SQL_CREATE_TASK_OUTLET_TEMPLATE
                .replace("[newId]", newId));

        fireNotifier();

        return newId;
    }

    /**
     * Called after creation and deletion only; startEdit, save and cancel fire no event.
     */
    private static void fireNotifier()
    {
        Notifier.tblOutletTaskTemplates_EE.fireEvent();
    }

    /**
     * Leaves tblOutletTaskTemplates_EE untouched.
     */
    public static void cancel()
    {
        MainDbProvider.execSQL(SQL_CLEAN_OUTLET_TASK_TEMPLATES);
    }

    public static void save()
    {
        // Must run before the copy so templates with status 99 leave tblOutletTaskTemplates_E
        // instead of reaching the base table.
        deleteMarkedTask();

        MainDbProvider.execSQL(SQL_SAVE_OUTLET_TASK_TEMPLATES);
    }

    /**
     * A template that vwOutletTaskTemplates does not return leaves tblOutletTaskTemplates_EE
     * unchanged.
     */
    public static void startEdit(String templateId)
    {
        MainDbProvider.execSQL(SQL_START_EDIT
                .replace("[templateId]", templateId));
    }

    public static String getUnsavedTaskId()
    {
        return MainDbProvider.queryForString(SQL_GET_UNSAVED_TASK_ID);
    }

    /**
     * True only when the id has a row in the base tblOutletTaskTemplates table, whatever its
     * status.
     */
    public static boolean isSavedTask(String taskTemplateId)
    {
        return MainDbProvider.hasRows(SQL_IS_SAVED_TASK.replace("[TaskTemplateID]", taskTemplateId));
    }

    /**
     * Negates the lookup: a template staged in tblOutletTaskTemplates_E, marked for deletion or
     * not, gives false.
     */
    public static boolean isFromDictionary(String taskTemplateId)
    {
        return !MainDbProvider.hasRows(SQL_IS_FROM_DICTIONARY.replace("[TaskTemplateID]", taskTemplateId));
    }

    public static void deleteMarkedTask()
    {
        MainDbProvider.execBlock(SQL_DELETE_MARKED_TASK);
    }

    /**
     * With markForDelete the removal is deferred until the next save(), and is dropped if cancel()
     * empties tblOutletTaskTemplates_E first; otherwise SQL_DELETE_TASK_NOT_SYNCED runs
     * immediately for this id.
     */
    public static void delete(String taskTemplateId, boolean markForDelete)
    {
        Log.d(TAG, "delete: taskTemplateId = " + taskTemplateId + ", fullDelete = " + !markForDelete);

        if(markForDelete)
        {
            MainDbProvider.execSQL(SQL_MARK_FOR_DELETE
                    .replace("[TaskTemplateId]", taskTemplateId));

            fireNotifier();
        }
        else
        {
            for(String sql : SQL_DELETE_TASK_NOT_SYNCED)
            {
                MainDbProvider.execSQL(sql.replace("[TaskTemplateId]", taskTemplateId));

                // Fires after each statement rather than once at the end, so one full delete
                // notifies listeners 26 times.
                fireNotifier();
            }
        }

    }
}
