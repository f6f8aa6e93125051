/*
 * Keeps tblOutletTaskViewStatus in step with task assignments and completions, and counts the
 * tasks that should raise a notification. That table stores one status per task template and
 * outlet. The status is the text of Executed followed by Confirmed, with a null read as 0, so
 * Executed 2 and Confirmed 1 give '21' and no completion row gives '00'. Each SQL constant holds
 * bracketed placeholders, which the methods replace with the template id (single quotes doubled)
 * and the outlet id. The finished text is passed to MainDbProvider. updateTaskStatus needs
 * existsTaskInfo to choose between a targeted UPDATE and a REPLACE over every outlet.
 */
package com.solroren.sw.general.outlets_task.tasks_list.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class DbTaskStatusChange {

    /**
     * Inserts '00' rows for every mapped outlet of templates that have no row in the table at all;
     * a template already present for any outlet is skipped, so new outlets added to it are not
     * written here.
     */
    public static void writeNewTasks(){
        MainDbProvider.execSQL(SQL_WRITE_NEW_TASKS_FOR_SUPERVISOR);
    }

    /**
     * REPLACE rewrites the row of every outlet mapped to this template, taking each outlet's
     * current Executed and Confirmed values and writing '00' where the LEFT JOIN finds no
     * completion.
     */
    public static void writeTaskStatus(String taskTemplateId){
        // одинарные кавычки удваиваются, чтобы значение оставалось внутри SQL-литерала
        MainDbProvider.execSQL(SQL_ADD_NEW_TASK_VIEWED.replace("[task_template_id]", taskTemplateId.replace("'", "''")));
    }


    public static void updateTaskStatus(String taskTemplateId, long outletId){
        // An UPDATE changes nothing when the template has no rows yet, so that case, like outletId
        // == -1, falls back to writing all outlets of the template.
        if(!existsTaskInfo(taskTemplateId) || outletId == -1) {
            writeTaskStatus(taskTemplateId);
            return;
        }
        // The outlet id goes into the SQL unquoted because it is a long; the UPDATE writes '00'
        // when the outlet has no completion row.
        final String sql = SQL_UPDATE_TASK_STATUS_IN_OUTLET
                .replace("[task_template_id]", taskTemplateId.replace("'", "''"))
                .replace("[outlet_id]", String.valueOf(outletId));
        MainDbProvider.execSQL(sql);
    }

    /**
     * True when the template has a row for any outlet at all, not only for the outlet being
     * updated.
     */
    private static boolean existsTaskInfo(String taskTemplateId){
        final String sql = SQL_EXISTS_TASK_INFO.replace("[task_template_id]", taskTemplateId.replace("'", "''"));
        return MainDbProvider.hasRows(sql);
    }

    public static int getTasksNotificationCount() {
        // In SalesWorks mode this counts templates that have a mapped outlet with no status row
        // and that the current user may execute: either no user type has Execution != 0, or one of
        // the user's org-structure user types does. In other modes it counts templates with
        // Executed = 2 whose stored status differs from the current one, so a stored '00' against
        // a current '21' is counted.
        final String sql = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks
                ? SQL_NEW_SYNCED_TASKS_COUNT
                : SQL_EXECUTED_SYNCED_TASKS_COUNT;
        return MainDbProvider.queryForInt(sql);
    }

    /**
     * Записывает в БД новые задания со статусом 00.
     */
    private static final String SQL_WRITE_NEW_TASKS_FOR_SUPERVISOR = "REPLACE INTO " +
            "tblOutletTaskViewStatus(TaskTemplateId, Ol_id, ViewStatus) " +
            "SELECT DISTINCT tm.TaskTemplateId, tm.Ol_Id, '00' " +
            "FROM vwOutletTaskMap tm WHERE tm.TaskTemplateId NOT IN (SELECT DISTINCT TaskTemplateId FROM tblOutletTaskViewStatus)";

    /**
     * Добавляет новое задание, которое еще не синхронизировалось и не имеется в БД
     * Если случается новое назначение задания на клиента, в статусе будет установлено 00 (никем еще не выполнено)
     * Если случается новое выполнение задания на клиенте. в статусе будет его обновленный статус.
     */
    private static final String SQL_ADD_NEW_TASK_VIEWED = "REPLACE INTO " +
            "tblOutletTaskViewStatus(TaskTemplateId, Ol_id, ViewStatus) " +
            "SELECT DISTINCT tm.TaskTemplateId, tm.Ol_Id, ''||ifnull(tc.Executed, 0)||ifnull(tc.Confirmed, 0) " +
            "FROM vwOutletTaskMap tm LEFT JOIN vwOutletTaskCompletion tc ON tc.TaskTemplateId = tm.TaskTemplateId AND tc.Ol_Id = tm.Ol_Id " +
            "WHERE tm.TaskTemplateId = '[task_template_id]'";

    /**
     * Проверяет существует ли запись для конкретной задачи
     */
    private static final String SQL_EXISTS_TASK_INFO = "SELECT 1 FROM tblOutletTaskViewStatus " +
            "WHERE TaskTemplateId = '[task_template_id]'";

    /**
     * Обновляет статус задачи для клиента значением Executed и Confirmed; если записи о выполнении нет, ставит 00.
     */
    private static final String SQL_UPDATE_TASK_STATUS_IN_OUTLET = "UPDATE tblOutletTaskViewStatus " +
            "SET ViewStatus = ifnull((SELECT ''||ifnull(Executed, 0)||ifnull(Confirmed, 0)" +
            " FROM vwOutletTaskCompletion " +
            "WHERE TaskTemplateId = '[task_template_id]' AND Ol_id = [outlet_id]), '00') " +
            "WHERE TaskTemplateId = '[task_template_id]' AND Ol_id = [outlet_id]";

    /**
     * Возвращает число заданий без записи о статусе, доступных для выполнения пользователю.
     */
    private static final String SQL_NEW_SYNCED_TASKS_COUNT =
            "SELECT count(DISTINCT tm.TaskTemplateId) " +
            "FROM vwOutletTaskMap tm " +
            "LEFT JOIN tblOutletTaskViewStatus vs " +
                "ON vs.Ol_Id = tm.OL_Id AND tm.TaskTemplateId=vs.TaskTemplateId " +
            "WHERE vs.ViewStatus ISNULL AND " +
            "(NOT EXISTS(SELECT 1 " +
                    "FROM tblOutletTaskTemplateUserTypes " +
                    "WHERE TaskTemplateId=tm.TaskTemplateId AND Execution!=0) " +
            "OR EXISTS(SELECT 1 " +
                    "FROM tblOutletTaskTemplateUserTypes tut, " +
                        "(SELECT DISTINCT UserType_id " +
                        "FROM tblOrganizationalStructureUserTypes " +
                        "WHERE OrgStructureID IN(SELECT OrgStructureID " +
                        "FROM tblMobileModuleUser)) mut " +
                    "WHERE tut.TaskTemplateId=tm.TaskTemplateId AND tut.Execution!=0 " +
                        "AND tut.UserType_id=mut.UserType_id) " +
            ")";

    /**
     * Возвращает число заданий с Executed = 2, статус которых отличается от сохраненного.
     */
    private static final String SQL_EXECUTED_SYNCED_TASKS_COUNT =
            "SELECT count(DISTINCT tm.TaskTemplateId) " +
            "FROM vwOutletTaskMap tm " +
            "INNER JOIN tblOutletTaskViewStatus vs " +
                "ON vs.Ol_Id = tm.OL_Id AND tm.TaskTemplateId=vs.TaskTemplateId " +
            "INNER JOIN vwOutletTaskCompletion tc " +
                    "ON tc.TaskTemplateId=vs.TaskTemplateId " +
                    "AND tc.Executed = 2 " +
                    "AND vs.Ol_Id = tc.OL_Id " +
            "WHERE vs.ViewStatus != ''||ifnull(tc.Executed,0)||ifnull(tc.Confirmed,0)";
}
