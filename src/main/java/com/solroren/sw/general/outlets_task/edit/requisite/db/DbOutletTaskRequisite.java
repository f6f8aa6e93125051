/*
 * Builds and runs the SQL behind the task template edit screen: spinner lookup lists, loading one
 * template, and the staging table tblOutletTaskTemplates_EE that holds a template while it is
 * edited. saveField writes single columns into the staging table, and canSave checks its required
 * columns. save copies the staging rows into tblOutletTaskTemplates or tblOutletTaskTemplates_E
 * and then empties the table, while cancel only empties it. The class keeps no state of its own;
 * everything lives in the database.
 */
package com.solroren.sw.general.outlets_task.edit.requisite.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.OutletTaskTemplateModel;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.OutletTasksListDao;
import com.solroren.sw.general.outlets_task.edit.DbOutletTaskTemplate;

import java.util.List;

public class DbOutletTaskRequisite {

    /**
     * A blank row with id -1 and Lvl 0 comes first because ordering is by Lvl before name; the
     * task types (Lvl 1, Status other than 9) follow, sorted with the localized collation. ORDER
     * BY can use ColumnName because a UNION takes its column names from the first SELECT.
     */
    private static final String SQL_GET_TYPE_TASK_LIST =
            "SELECT -1 ColumnId, '' ColumnName, 0 Lvl " +
                    "UNION ALL " +
                    "SELECT TaskType_ID ID, TaskType_Name Value, 1 Lvl FROM tblTaskTypes " +
                    "WHERE Status <> 9 " +
                    "ORDER BY Lvl, ColumnName COLLATE LOCALIZED ";

    /**
     * The INNER JOIN on the TaskSource lookup means a template without a matching lookup row
     * returns nothing. A missing Description, TaskType, Author or level falls back to '', -1, '-'
     * and '-'.
     */
    private static final String SQL_GET_OUTLET_TASK_TEMPLATE =
            "SELECT ott.TaskTemplateId TaskTemplateId, ott.Name Title, ifnull(ott.Description,'') Description, ifnull(ott.TaskType_ID,-1) " +
                    "TaskType, ott.CreationDate Date, ott.Status Status, ott.CurrentDayTask DayIndicator, CAST (ott.PlannedAmount AS text) " +
                    "PlannedAmount, src.Name TaskSource, ott.StartDate StartDate, ott.EndDate EndDate, ifnull(ott.OrgStructureName, '-') Author, " +
                    "ifnull((SELECT LValue FROM tblGlobalLookup WHERE TableName LIKE '%tblOrganizationalStructure%' AND FieldName LIKE '%Level%' AND LKey=ott.OrgStructureLevel), '-') OrgStrLvl," +
                    "ott.ExecutionObligation AS ExecutionObligation " +
                    "FROM vwOutletTaskTemplates ott " +
                    "INNER JOIN (SELECT LKey ID, LValue Name FROM tblGlobalLookup WHERE TableName like 'tblOutletTaskTemplates' AND FieldName like 'TaskSource' ) src " +
                    "ON src.ID = ott.TaskSource " +
                    "LEFT JOIN (SELECT s.OrgStructureID,l.LValue OrgStrLvl,s.Name Author FROM tblGlobalLookup l, tblOrganizationalStructure s WHERE l.TableName='tblOrganizationalStructure' AND l.FieldName='Level' AND l.LKey=s.Level) ostr ON ostr.OrgStructureId = ott.OrgStructureID " +
                    "WHERE ott.TaskTemplateId = '[TaskTemplateId]' ";

    /**
     * [andWhere] sits directly before ORDER BY and has no space of its own.
     */
    private static final String SQL_GET_GLOBAL_LOOKUP_LIST =
            "SELECT LKey ColumnId, LValue ColumnName " +
                    "FROM tblGlobalLookup " +
                    "WHERE TableName like '[tableName]' " +
                    "AND FieldName like '[fieldName]' " +
                    "[andWhere]" +
                    "ORDER BY ColumnName COLLATE LOCALIZED ";

    /**
     * Only the column name is spliced into the text; the value and the template id are bound to
     * the two ? parameters, in that order.
     */
    private static final String SQL_SAVE_FIELD = "UPDATE tblOutletTaskTemplates_EE " +
            "SET [field] = ? " +
            "WHERE TaskTemplateId = ? ;";

    /**
     * Matches any staging row whose Name is null or empty, or whose TaskSource or Status is null
     * or -1.
     */
    private static final String SQL_CAN_SAVE = "SELECT TaskTemplateId " +
            "FROM tblOutletTaskTemplates_EE " +
            "WHERE Name ISNULL " +
            "OR Name = '' " +
            "OR TaskSource ISNULL " +
            "OR TaskSource = -1 " +
            "OR Status ISNULL " +
            "OR Status = -1 ";

    /**
     * There is no WHERE clause, so every staging row is removed.
     */
    private static final String SQL_CANCEL = "DELETE FROM tblOutletTaskTemplates_EE";

    /**
     * REPLACE overwrites a row that collides on a unique key instead of failing. Each UseUserType
     * flag is true when tblOutletTaskTemplateUserTypes_E has a row for the template flagged for
     * execution or confirmation. SyncStatus is set by the expression that
     * SyncStatusFlag.qrySetNotSynced builds.
     */
    private static final String SQL_SAVE_TO_TEMP_TABLE = "REPLACE INTO tblOutletTaskTemplates_E " +
            "(TaskTemplateId," +
            "TaskTemplateCode," +
            "Name," +
            "Description," +
            "CreationDate," +
            "TaskType_ID," +
            "PlannedAmount," +
            "UseUserTypeForExecution," +
            "UseUserTypeForConfirmation," +
            "TaskSource," +
            "CurrentDayTask," +
            "StartDate," +
            "EndDate," +
            "OrgStructureID," +
            "OrgStructureName," +
            "OrgStructureLevel," +
            "Status," +
            "SyncStatus, " +
            "ExecutionObligation) " +
            "SELECT " +
            "TaskTemplateId," +
            "TaskTemplateCode," +
            "Name," +
            "Description," +
            "CreationDate," +
            "TaskType_ID," +
            "PlannedAmount," +
            "EXISTS(SELECT 1 FROM tblOutletTaskTemplateUserTypes_E WHERE TaskTemplateId=t.TaskTemplateId AND Execution) UseUserTypeForExecution," +
            "EXISTS(SELECT 1 FROM tblOutletTaskTemplateUserTypes_E WHERE TaskTemplateId=t.TaskTemplateId AND Confirmation) UseUserTypeForConfirmation," +
            "TaskSource," +
            "CurrentDayTask," +
            "StartDate," +
            "EndDate," +
            "OrgStructureID," +
            "OrgStructureName," +
            "OrgStructureLevel," +
            "Status," +
            SyncStatusFlag.qrySetNotSynced("SyncStatus") + "," +
            "ExecutionObligation FROM tblOutletTaskTemplates_EE t";

    /**
     * This is the same copy as SQL_SAVE_TO_TEMP_TABLE, but it writes to tblOutletTaskTemplates and
     * reads the flags from tblOutletTaskTemplateUserTypes.
     */
    private static final String SQL_SAVE_TO_MAIN_TABLE = "REPLACE INTO tblOutletTaskTemplates " +
            "(TaskTemplateId," +
            "TaskTemplateCode," +
            "Name," +
            "Description," +
            "CreationDate," +
            "TaskType_ID," +
            "PlannedAmount," +
            "UseUserTypeForExecution," +
            "UseUserTypeForConfirmation," +
            "TaskSource," +
            "CurrentDayTask," +
            "StartDate," +
            "EndDate," +
            "OrgStructureID," +
            "OrgStructureName," +
            "OrgStructureLevel," +
            "Status," +
            "SyncStatus, " +
            "ExecutionObligation) " +
            "SELECT " +
            "TaskTemplateId," +
            "TaskTemplateCode," +
            "Name," +
            "Description," +
            "CreationDate," +
            "TaskType_ID," +
            "PlannedAmount," +
            "EXISTS(SELECT 1 FROM tblOutletTaskTemplateUserTypes WHERE TaskTemplateId=t.TaskTemplateId AND Execution) UseUserTypeForExecution," +
            "EXISTS(SELECT 1 FROM tblOutletTaskTemplateUserTypes WHERE TaskTemplateId=t.TaskTemplateId AND Confirmation) UseUserTypeForConfirmation," +
            "TaskSource," +
            "CurrentDayTask," +
            "StartDate," +
            "EndDate," +
            "OrgStructureID," +
            "OrgStructureName," +
            "OrgStructureLevel," +
            "Status," +
            SyncStatusFlag.qrySetNotSynced("SyncStatus") + ", " +
            "ExecutionObligation FROM tblOutletTaskTemplates_EE t";

    /**
     * The arguments are inserted as they are, without quoting, so a single quote in them breaks
     * the query; LIKE lets tableName and fieldName carry % wildcards. andWhere must be empty or
     * begin with AND and end with a space: "AND LKey <> 0 " gives "...like 'Status' AND LKey <> 0
     * ORDER BY ...".
     */
    public static String getGlobalLookupQuery(String tableName, String fieldName, String andWhere) {
        return SQL_GET_GLOBAL_LOOKUP_LIST
                .replace("[tableName]", tableName)
                .replace("[fieldName]", fieldName)
                .replace("[andWhere]", andWhere);
    }

    /**
     * The empty andWhere adds no condition, so every Status entry for tblOutletTaskTemplates is
     * listed.
     */
    public static List<SpinnerItemModel> getStatusListCursor() {
        return SpinnerDao.get().getSpinnerItemModels(getGlobalLookupQuery("tblOutletTaskTemplates", "Status", ""));
    }

    public static List<SpinnerItemModel> getTypeTaskListCursor() {
        return SpinnerDao.get().getSpinnerItemModels(SQL_GET_TYPE_TASK_LIST);
    }

    /**
     * taskId must not be null, because replace is called on it; an id such as a'b becomes a''b.
     */
    public static OutletTaskTemplateModel getOutletTaskTemplateModel(String taskId) {
        // quotes are doubled so the id stays inside the SQL string literal
        String query = SQL_GET_OUTLET_TASK_TEMPLATE.replace("[TaskTemplateId]", taskId.replace("'", "''"));
        return OutletTasksListDao.get().getOutletTaskTemplateModel(query);
    }

    public static void cancel() {
        MainDbProvider.execSQL(SQL_CANCEL);
    }

    /**
     * For a new template, deleteMarkedTask runs first, and the staging rows then go to the main
     * table; otherwise they go to the _E table. The copy runs before SQL_CANCEL because it reads
     * the staging table that SQL_CANCEL empties.
     */
    public static void save(boolean isNew) {
        if (isNew) {
            DbOutletTaskTemplate.deleteMarkedTask();
        }
        MainDbProvider.execBlock(new String[]{isNew ? SQL_SAVE_TO_MAIN_TABLE : SQL_SAVE_TO_TEMP_TABLE, SQL_CANCEL});
    }

    /**
     * fieldName becomes part of the SQL, so it must be a real column of tblOutletTaskTemplates_EE;
     * value is bound as a String parameter.
     */
    public static void saveField(String taskTemplateId, String fieldName, String value) {
        MainDbProvider.execSQL(SQL_SAVE_FIELD.replace("[field]", fieldName), value, taskTemplateId);
    }

    /**
     * Returns true when no staging row is missing a name, task source or status, which includes an
     * empty table; save does not check this itself.
     */
    public static boolean canSave() {
        return !MainDbProvider.hasRows(SQL_CAN_SAVE);
    }
}
