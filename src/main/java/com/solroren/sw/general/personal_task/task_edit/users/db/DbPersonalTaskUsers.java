/*
 * Keeps the user types assigned to a personal task template in three SQL tables: an editing table
 * _EE, an intermediate table _E and the main table. Each row carries execution and confirmation
 * flags plus a status. startEdit fills _EE from the view for one template, and the two toggle
 * methods rewrite single rows in _EE. save then copies _EE either into the main table or into _E
 * and empties _EE, while cancel only empties it. finalSave later moves what collected in _E into
 * the main table, so startEdit comes before the toggles and save or cancel follows them.
 */
package com.solroren.sw.general.personal_task.task_edit.users.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.outlets_task.edit.UserTypesDao;
import com.solroren.dbProviders.mainDb.outlets_task.edit.UserTypesModel;

import java.util.List;

public class DbPersonalTaskUsers {

    /**
     * The template id is spliced into a quoted literal, so callers must double single quotes
     * first, as startEdit does.
     */
    private static final String S_START_EDIT = "REPLACE INTO tblOutletTaskTemplateUserTypes_EE (TaskTemplateId, UserType_id, Execution, Confirmation, Status) "
            + "SELECT TaskTemplateId, UserType_id, Execution, Confirmation, Status FROM vwOutletTaskTemplateUserTypes "
            + "WHERE TaskTemplateId = '[templateId]'";

    private static final String S_SAVE_USER_TYPES_TO_TEMP_TABLE = "REPLACE INTO tblOutletTaskTemplateUserTypes_E " +
            "(TaskTemplateId, UserType_id, Execution, Confirmation, Status) SELECT " +
            "TaskTemplateId, UserType_id, Execution, Confirmation, Status " +
            "FROM tblOutletTaskTemplateUserTypes_EE";

    private static final String S_SAVE_USER_TYPES_TO_MAIN_TABLE = "REPLACE INTO tblOutletTaskTemplateUserTypes " +
            "(TaskTemplateId, UserType_id, Execution, Confirmation, Status) SELECT " +
            "TaskTemplateId, UserType_id, Execution, Confirmation, Status " +
            "FROM tblOutletTaskTemplateUserTypes_EE";

    private static final String S_FINAL_SAVE_USER_TYPES = "REPLACE INTO tblOutletTaskTemplateUserTypes " +
            "(TaskTemplateId, UserType_id, Execution, Confirmation, Status) SELECT " +
            "TaskTemplateId, UserType_id, Execution, Confirmation, Status " +
            "FROM tblOutletTaskTemplateUserTypes_E";

    private static final String S_CANCEL_USER_TYPES = "DELETE FROM tblOutletTaskTemplateUserTypes_EE";

    private static final String S_FINAL_CANCEL_USER_TYPES = "DELETE FROM tblOutletTaskTemplateUserTypes_E";

    /**
     * Builds a one-row derived table from the arguments and left-joins the current _EE row for the
     * same template and user type, so Confirmation survives the change and is 0 if no row exists.
     * Status becomes 9 only when unchecking while the existing row has Confirmation 0. With no
     * existing row the comparison is NULL and Status is 2. Example: checked=0 with an existing
     * Confirmation of 1 gives Status 2.
     */
    private static final String TOGGLE_USER_TYPES_AS_EXECUTION =
            "REPLACE INTO tblOutletTaskTemplateUserTypes_EE ( TaskTemplateId, UserType_id, Execution, Confirmation, Status ) " +
            "SELECT ss.TaskTemplateId, ss.UserType_id, ss.Execution, ifnull(ut.Confirmation,0)," +
            "(SELECT CASE WHEN [checked]= 0 AND ut.Confirmation = 0 THEN 9 ELSE 2 END) FROM " +
            "(SELECT '[taskId]' TaskTemplateId, [userTypeId] UserType_id, [checked] Execution) ss  " +
            "LEFT JOIN tblOutletTaskTemplateUserTypes_EE ut ON ut.TaskTemplateId = ss.TaskTemplateId AND ut.UserType_id = ss.UserType_id";


    /**
     * Mirror of the execution toggle: Execution is kept from the existing row, and Status is 9
     * only when confirmation is unchecked and that row's Execution is 0.
     */
    private static final String TOGGLE_USER_TYPES_AS_CONFIRMATION = "REPLACE INTO tblOutletTaskTemplateUserTypes_EE ( TaskTemplateId, " +
            "UserType_id, Execution, Confirmation, Status ) SELECT ss.TaskTemplateId, ss.UserType_id, ifnull(ut.Execution,0), " +
            "ss.Confirmation, (SELECT CASE WHEN [checked]= 0 AND ut.Execution = 0 THEN 9 ELSE 2 END) FROM " +
            "(SELECT '[taskId]' TaskTemplateId, [userTypeId] UserType_id, [checked] Confirmation) ss  " +
            "LEFT JOIN tblOutletTaskTemplateUserTypes_EE ut ON ut.TaskTemplateId = ss.TaskTemplateId " +
            "AND ut.UserType_id = ss.UserType_id";

    public static List<UserTypesModel> createUserTypesList(String taskId) {
        UserTypesDao userTypesDao = UserTypesDao.get();
        return userTypesDao.getUserTypesList(taskId);
    }


    /**
     * userTypeId is an int and checked becomes 1 or 0, so only taskId needs escaping before
     * substitution.
     */
    public static void toggleAsExecution(String taskId, int userTypeId, boolean checked){
        // single quotes are doubled so the id stays inside its SQL literal
        MainDbProvider.execSQL(TOGGLE_USER_TYPES_AS_EXECUTION.replace("[taskId]", taskId.replace("'", "''"))
                .replace("[userTypeId]", String.valueOf(userTypeId))
                .replace("[checked]", checked ? "1" : "0"));
    }

    public static void toggleAsConfirmation(String orderId, int userTypeId, boolean checked){
        MainDbProvider.execSQL(TOGGLE_USER_TYPES_AS_CONFIRMATION.replace("[taskId]", orderId.replace("'", "''"))
                .replace("[userTypeId]", String.valueOf(userTypeId))
                .replace("[checked]", checked ? "1" : "0"));
    }

    /**
     * Copying runs first and clearing second; reversed, the copy would read an already empty _EE.
     * The flag picks the main table directly, or _E for a later finalSave.
     */
    public static void save(boolean isNeedSaveToMainDb)
    {
        MainDbProvider.execBlock(new String[] {
                isNeedSaveToMainDb ? S_SAVE_USER_TYPES_TO_MAIN_TABLE : S_SAVE_USER_TYPES_TO_TEMP_TABLE,
                S_CANCEL_USER_TYPES });
    }

    public static void cancel()
    {
        MainDbProvider.execSQL(S_CANCEL_USER_TYPES);
    }

    public static void finalSave()
    {
        MainDbProvider.execSQL(S_FINAL_SAVE_USER_TYPES);
    }

    /**
     * Replaces into _EE the view rows for this template, quote-escaping the id; rows already in
     * _EE for other templates are not removed here.
     */
    public static void startEdit(String orderId)
    {
        MainDbProvider.execSQL(S_START_EDIT.replace("[templateId]", orderId.replace("'", "''")));
    }
}
