/*
 * Edits one outlet task template through the scratch table tblOutletTaskTemplates_EE and reads the
 * data the editor shows. Callers write single columns into the scratch row with saveField, ask
 * canSave whether the required columns are filled, and then either save or cancel. save copies the
 * scratch rows into tblOutletTaskTemplates_E or into tblOutletTaskTemplates and then empties the
 * scratch table; cancel only empties it. On the read side, getOutletTaskTemplateModel maps one row
 * of the template view into OutletTaskTemplateModel, and two cursors supply the status and
 * task-type choice lists.
 */
package com.solroren.sw.general.outlets_task.requisite.db;

import android.database.Cursor;

import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.general.outlets_task.DbOutletTaskTemplate;

public class DbOutletTaskRequisite {

    /**
     * The INNER JOIN on the TaskSource lookup drops any template whose TaskSource has no lookup
     * entry, so no row comes back for it. The LEFT JOIN on org structure keeps the row even
     * without a match. The ifnull defaults give '' for Description, -1 for TaskType and '-' for
     * Author. PlannedAmount is cast to text because the model holds it as a String.
     */
    private static final String SQL_GET_OUTLET_TASK_TEMPLATE = "SELECT ott.TaskTemplateId TaskTemplateId, " +
            "ott.Name Title, " +
            "ifnull(ott.Description,'') Description, " +
            "ifnull(ott.TaskType_ID,-1) TaskType, " +
            "ott.CreationDate Date, " +
            "ott.Status Status, " +
            "ott.CurrentDayTask DayIndicator, " +
            "CAST (ott.PlannedAmount AS text) PlannedAmount, " +
            "src.Name TaskSource, " +
            "ott.StartDate StartDate, " +
            "ott.EndDate EndDate, " +
            "ifnull(ostr.Author,'-') Author, " +
            "ifnull(ostr.OrgStrLvl,'') OrgStrLvl," +
            "ott.ExecutionObligation AS ExecutionObligation " +
            "FROM vwOutletTaskTemplates ott " +
            "INNER JOIN (SELECT LKey ID, LValue Name FROM tblGlobalLookup WHERE " +
            "TableName like 'tblOutletTaskTemplates' AND FieldName like 'TaskSource' ) src ON src.ID = ott.TaskSource " +

            "LEFT JOIN (SELECT s.OrgStructureID,l.LValue OrgStrLvl,s.Name Author FROM tblGlobalLookup l, tblOrganizationalStructure s " +
            "WHERE l.TableName='tblOrganizationalStructure' AND l.FieldName='Level' AND l.LKey=s.Level) ostr ON ostr.OrgStructureId = ott.OrgStructureID "+

            "WHERE ott.TaskTemplateId = '[TaskTemplateId]' ";


    public static class OutletTaskTemplateModel {
        @Column(name = "TaskTemplateId")
        public String mTaskTemplateId;

        @Column(name = "Title")
        public String mTitle;

        @Column(name = "Description")
        public String mDescription;

        @Column(name = "TaskType")
        public int mTaskType;

        @Column(name = "Date")
        public double mTaskDate;

        @Column(name = "Status")
        public int mStatus;

        @Column(name = "DayIndicator")
        public boolean mDayIndicator;

        @Column(name = "PlannedAmount")
        public String mPlannedAmount;

        @Column(name = "TaskSource")
        public String mTaskSource;

        @Column(name = "StartDate")
        public double mStartDate;

        @Column(name = "EndDate")
        public double mEndDate;

        @Column(name = "Author")
        public String mAuthor;

        @Column(name = "OrgStrLvl")
        public String mOrgStrLvl;

        @Column(name = "ExecutionObligation")
        public int mExecutionObligation;
    }

    /**
     * Deletes every scratch row. Both cancel and the second step of save use it.
     */
    private static final String SQL_CANCEL = "DELETE FROM tblOutletTaskTemplates_EE";

    /**
     * getGlobalLookupQuery fills the bracketed placeholders. Because of LIKE, a % or _ in a name
     * acts as a wildcard. Rows come back as ID and Value, sorted with localized collation.
     */
    private static final String SQL_GET_GLOBAL_LOOKUP_LIST = "SELECT LKey ID, LValue Value FROM tblGlobalLookup WHERE TableName like '[tableName]' AND FieldName like '[fieldName]' "
            + "ORDER BY Value COLLATE LOCALIZED ";

    /**
     * The first row has ID -1, an empty Value and Lvl 0, so it sorts ahead of the real types (Lvl
     * 1, name order) and means "no type". It matches the -1 that ifnull gives TaskType in the
     * template query. Types with Status 9 are left out.
     */
    private static final String SQL_GET_TYPE_TASK_LIST = "SELECT -1 ID, '' Value, 0 Lvl UNION ALL SELECT TaskType_ID ID, TaskType_Name Value, 1 Lvl "
            + "FROM tblTaskTypes WHERE Status <> 9 ORDER BY Lvl, Value COLLATE LOCALIZED ";

    /**
     * Copies every scratch row into the _E table. The two UseUserType flags come from EXISTS over
     * that template's rows in tblOutletTaskTemplateUserTypes_E with Execution or Confirmation
     * true. SyncStatus is set through qrySetNotSynced. REPLACE overwrites any row that conflicts
     * on a unique key.
     */
    private static final String SQL_SAVE_TO_TEMP_TABLE = "REPLACE INTO tblOutletTaskTemplates_E "
            + "(TaskTemplateId,TaskTemplateCode,Name,Description,CreationDate,TaskType_ID,PlannedAmount,UseUserTypeForExecution,UseUserTypeForConfirmation,TaskSource,CurrentDayTask,StartDate,EndDate,OrgStructureID,Status,SyncStatus, ExecutionObligation) "
            + "SELECT TaskTemplateId,TaskTemplateCode,Name,Description,CreationDate,TaskType_ID,PlannedAmount,"
            + "EXISTS(SELECT 1 FROM tblOutletTaskTemplateUserTypes_E WHERE TaskTemplateId=t.TaskTemplateId AND Execution) UseUserTypeForExecution,"
            + "EXISTS(SELECT 1 FROM tblOutletTaskTemplateUserTypes_E WHERE TaskTemplateId=t.TaskTemplateId AND Confirmation) UseUserTypeForConfirmation,"
            + "TaskSource,CurrentDayTask,StartDate,EndDate,OrgStructureID,Status,"
            + SyncStatusFlag.qrySetNotSynced("SyncStatus")
            + ",ExecutionObligation FROM tblOutletTaskTemplates_EE t";

    /**
     * Works like the temp-table copy but targets the main table. It takes the user-type flags from
     * tblOutletTaskTemplateUserTypes rather than the _E table.
     */
    private static final String SQL_SAVE_TO_MAIN_TABLE = "REPLACE INTO tblOutletTaskTemplates "
            + "(TaskTemplateId,TaskTemplateCode,Name,Description,CreationDate,TaskType_ID,PlannedAmount,UseUserTypeForExecution,UseUserTypeForConfirmation,TaskSource,CurrentDayTask,StartDate,EndDate,OrgStructureID,Status,SyncStatus, ExecutionObligation) "
            + "SELECT TaskTemplateId,TaskTemplateCode,Name,Description,CreationDate,TaskType_ID,PlannedAmount,"
            + "EXISTS(SELECT 1 FROM tblOutletTaskTemplateUserTypes WHERE TaskTemplateId=t.TaskTemplateId AND Execution) UseUserTypeForExecution,"
            + "EXISTS(SELECT 1 FROM tblOutletTaskTemplateUserTypes WHERE TaskTemplateId=t.TaskTemplateId AND Confirmation) UseUserTypeForConfirmation,"
            + "TaskSource,CurrentDayTask,StartDate,EndDate,OrgStructureID,Status,"
            + SyncStatusFlag.qrySetNotSynced("SyncStatus")
            + ", ExecutionObligation FROM tblOutletTaskTemplates_EE t";

    /**
     * Only the column name is spliced in as text; the value and the id are bound in that order as
     * parameters.
     */
    private static final String SQL_SAVE_FIELD = "UPDATE tblOutletTaskTemplates_EE SET [field] = ? WHERE TaskTemplateId = ? ;";

    /**
     * Returns a scratch row when Name, TaskSource or Status is null, or when Name is empty or
     * either of the other two is -1. Any returned row means the template is not ready to save.
     */
    private static final String SQL_CAN_SAVE = "SELECT TaskTemplateId FROM tblOutletTaskTemplates_EE " +
                                                "WHERE Name ISNULL OR Name = '' " +
                                                "OR TaskSource ISNULL OR TaskSource = -1 " +
                                                "OR Status ISNULL OR Status = -1 ";

    public static OutletTaskTemplateModel getOutletTaskTemplateModel(String outletTaskTemplateId) {
        // quotes are doubled so the id stays inside the SQL string literal
        Cursor cursor = DbBase.open(SQL_GET_OUTLET_TASK_TEMPLATE.replace("[TaskTemplateId]",
                outletTaskTemplateId.replace("'", "''")));
        DbCollection<OutletTaskTemplateModel> dbController =
                new DbCollection<OutletTaskTemplateModel>(
                        OutletTaskTemplateModel.class, cursor);

        // Null when the query yields nothing, for example for an unknown id or a TaskSource
        // missing from the lookup.
        return dbController.getCount() > 0 ? dbController.getItem(0) : null;
    }

    public static Cursor getStatusListCursor() { // LKey LVal
        // Status choices come from the global lookup for tblOutletTaskTemplates.Status, with
        // columns ID and Value.
        return DbBase.open(getGlobalLookupQuery(
                "tblOutletTaskTemplates", "Status"));
    }

    public static Cursor getTypeTaskListCursor() { // TaskType_ID TaskType_Name
        return DbBase.open(SQL_GET_TYPE_TASK_LIST);
    }

    public static void cancel() {
        DbBase.execute(SQL_CANCEL);
    }

    public static void save(boolean saveToMainTable) {
        // deleteMarkedTask runs only before a save to the main table, ahead of the copy.
        if(saveToMainTable) {
            DbOutletTaskTemplate.deleteMarkedTask();
        }
        // The copy must run before SQL_CANCEL, because clearing the scratch table first would
        // leave nothing to copy.
        DbBase.executeBlock(new String[]{
                saveToMainTable ? SQL_SAVE_TO_MAIN_TABLE : SQL_SAVE_TO_TEMP_TABLE,
                SQL_CANCEL
        });
    }

    // tableName - таблица, по которой лежит список
    // fieldName - поле по которому отображается
    private static String getGlobalLookupQuery(String tableName, String fieldName) {
        String query = SQL_GET_GLOBAL_LOOKUP_LIST
                .replace("[tableName]", tableName)
                .replace("[fieldName]", fieldName);

        return query;
    }

    public static void saveField(String id, String fieldName, String value) {
        // Writes to the scratch table only, so nothing reaches the saved tables until save. For
        // example, saveField("T1", "Name", "Visit") sets Name to 'Visit' on the scratch row with
        // TaskTemplateId 'T1'.
        String query = SQL_SAVE_FIELD
                .replace("[field]", fieldName);

        DbBase.executeBind(query, new Object[]{
                value,
                id
        });
    }

    public static boolean canSave() {
        Cursor cursor = DbBase.open(SQL_CAN_SAVE);
        // moveToFirst is false on an empty cursor. So the result is true only when no scratch row
        // breaks the required-field checks; a row with Status -1 makes it false.
        return !cursor.moveToFirst();
    }
}
