/*
 * Holds the SQL for editing which user types execute or confirm an outlet task template, working
 * through staging tables. startEdit copies the template's rows from vwOutletTaskTemplateUserTypes
 * into tblOutletTaskTemplateUserTypes_EE, and the toggles rewrite single rows there. save then
 * copies all _EE rows either into the main table or into tblOutletTaskTemplateUserTypes_E before
 * clearing _EE. cancel clears _EE without copying, and finalSave copies the _E rows into the main
 * table. Queries are built by replacing bracketed placeholders in the strings.
 */
package com.solroren.sw.general.outlets_task.edit.user_types.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.outlets_task.edit.UserTypesDao;
import com.solroren.dbProviders.mainDb.outlets_task.edit.UserTypesModel;

import java.util.List;

/**
 * Provides access to the db for Outlet Task user types.
 */
public class DbOutletTaskUserTypes
{
    /**
     * Writes the new Execution flag while keeping any stored Confirmation, which it reads through
     * the left join on the same template and user type. Status is 9 when the change leaves both
     * flags 0, and 2 otherwise. For example, unchecking execution for type 5 whose row has
     * Confirmation 0 stores Execution 0, Confirmation 0 and Status 9; if Confirmation were 1, it
     * stores Status 2.
     */
    private static final String TOGGLE_USER_TYPES_AS_EXECUTION = "" +
            "REPLACE INTO tblOutletTaskTemplateUserTypes_EE " +
            "( TaskTemplateId, UserType_id, Execution, Confirmation, Status ) " +
            "SELECT ss.TaskTemplateId, ss.UserType_id, ss.Execution, ifnull(ut.Confirmation,0),(SELECT CASE WHEN [checked]= 0 AND ut.Confirmation = 0 THEN 9 ELSE 2 END) " +
            "FROM (SELECT '[taskId]' TaskTemplateId, [userTypeId] UserType_id, [checked] Execution) ss  " +
            "LEFT JOIN tblOutletTaskTemplateUserTypes_EE ut ON ut.TaskTemplateId = ss.TaskTemplateId AND ut.UserType_id = ss.UserType_id";

    /**
     * Mirrors the execution toggle: it keeps the stored Execution flag and computes Status from
     * the new Confirmation value and that flag.
     */
    private static final String TOGGLE_USER_TYPES_AS_CONFIRMATION = "" +
            "REPLACE INTO tblOutletTaskTemplateUserTypes_EE " +
            "( TaskTemplateId, UserType_id, Execution, Confirmation, Status ) " +
            "SELECT ss.TaskTemplateId, ss.UserType_id, ifnull(ut.Execution,0), ss.Confirmation, (SELECT CASE WHEN [checked]= 0 AND ut.Execution = 0 THEN 9 ELSE 2 END) " +
            "FROM (SELECT '[taskId]' TaskTemplateId, [userTypeId] UserType_id, [checked] Confirmation) ss  " +
            "LEFT JOIN tblOutletTaskTemplateUserTypes_EE ut ON ut.TaskTemplateId = ss.TaskTemplateId AND ut.UserType_id = ss.UserType_id";

    private static final String S_START_EDIT = "" +
            "REPLACE INTO tblOutletTaskTemplateUserTypes_EE " +
            "(TaskTemplateId, UserType_id, Execution, Confirmation, Status) " +
            "SELECT TaskTemplateId, UserType_id, Execution, Confirmation, Status " +
            "FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId = '[templateId]'";

    private static final String S_SAVE_USER_TYPES_TO_MAIN_TABLE = "" +
            "REPLACE INTO tblOutletTaskTemplateUserTypes " +
            "(TaskTemplateId, UserType_id, Execution, Confirmation, Status) " +
            "SELECT TaskTemplateId, UserType_id, Execution, Confirmation, Status " +
            "FROM tblOutletTaskTemplateUserTypes_EE";

    private static final String S_SAVE_USER_TYPES_TO_TEMP_TABLE = "" +
            "REPLACE INTO tblOutletTaskTemplateUserTypes_E " +
            "(TaskTemplateId, UserType_id, Execution, Confirmation, Status) " +
            "SELECT TaskTemplateId, UserType_id, Execution, Confirmation, Status " +
            "FROM tblOutletTaskTemplateUserTypes_EE";

    private static final String S_FINAL_SAVE_USER_TYPES = "" +
            "REPLACE INTO tblOutletTaskTemplateUserTypes " +
            "(TaskTemplateId, UserType_id, Execution, Confirmation, Status) " +
            "SELECT TaskTemplateId, UserType_id, Execution, Confirmation, Status " +
            "FROM tblOutletTaskTemplateUserTypes_E";

    private static final String S_CANCEL_USER_TYPES = "" +
            "DELETE FROM tblOutletTaskTemplateUserTypes_EE";

    private static final String S_FINAL_CANCEL_USER_TYPES = "" +
            "DELETE FROM tblOutletTaskTemplateUserTypes_E";

    public static List<UserTypesModel> createUserTypesList(String taskId)
    {
        return UserTypesDao.get().getUserTypesList(taskId);
    }

    public static void toggleAsExecution(String taskId, int userTypeId, boolean checked)
    {
        // Single quotes in taskId are doubled because it is placed inside a quoted SQL literal.
        // userTypeId and checked go in as plain numbers, with checked written as 1 or 0.
        String query = TOGGLE_USER_TYPES_AS_EXECUTION
                .replace("[taskId]", taskId.replace("'", "''"))
                .replace("[userTypeId]", String.valueOf(userTypeId))
                .replace("[checked]", String.valueOf(checked ? 1 : 0));
        MainDbProvider.execSQL(query);
    }

    public static void toggleAsConfirmation(String taskId, int userTypeId, boolean checked)
    {
        String query = TOGGLE_USER_TYPES_AS_CONFIRMATION
                .replace("[taskId]", taskId.replace("'", "''"))
                .replace("[userTypeId]", String.valueOf(userTypeId))
                .replace("[checked]", String.valueOf(checked ? 1 : 0));
        MainDbProvider.execSQL(query);
    }

    public static void save(boolean newTemplate)
    {
        // The copy comes before the clear in the block, so the _EE rows are read before they are
        // deleted. newTemplate picks the main table as the target; otherwise the _E table is used.
        MainDbProvider.execBlock(new String[]{newTemplate ? S_SAVE_USER_TYPES_TO_MAIN_TABLE : S_SAVE_USER_TYPES_TO_TEMP_TABLE, S_CANCEL_USER_TYPES});
    }

    public static void cancel()
    {
        MainDbProvider.execSQL(S_CANCEL_USER_TYPES);
    }

    public static void finalSave()
    {
        MainDbProvider.execSQL(S_FINAL_SAVE_USER_TYPES);
    }

    public static void startEdit(String templateId)
    {
        // Loads the template's existing rows into _EE so that the toggles start from saved values.
        // Quotes in templateId are doubled, as taskId is in the toggles.
        MainDbProvider.execSQL(S_START_EDIT.replace("[templateId]", templateId.replace("'", "''")));
    }
}
