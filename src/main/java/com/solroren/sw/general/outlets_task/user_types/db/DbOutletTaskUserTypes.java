/*
 * Builds and runs the SQL for editing which user types may execute or confirm an outlet task
 * template, staging the edits in tblOutletTaskTemplateUserTypes_EE. startEdit copies the
 * template's current rows from the view into that table, and the toggle methods rewrite single
 * rows there. save then copies the buffer into either the main table or
 * tblOutletTaskTemplateUserTypes_E before clearing it, while cancel just clears it. finalSave
 * copies whatever was gathered in _E into the main table. Parameters are spliced into the SQL text
 * by placeholder replacement rather than bound.
 */
package com.solroren.sw.general.outlets_task.user_types.db;

import com.solroren.sw.core.db.collection.DbBase;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbOutletTaskUserTypes {
    /**
     * Builds a one-row derived table ss from the placeholders and left joins the buffered row for
     * the same template and user type. The new Confirmation value replaces the old one, while
     * Execution is kept, or set to 0 when no row exists. Status becomes 9 when the box is
     * unchecked and the buffered Execution is 0, otherwise 2. [checked] occurs twice, and
     * String.replace substitutes both.
     */
    private static final String TOGGLE_USER_TYPES_AS_CONFIRMATION =
            "REPLACE INTO tblOutletTaskTemplateUserTypes_EE (" +
                    " TaskTemplateId," +
                    " UserType_id," +
                    " Execution," +
                    " Confirmation," +
                    " Status" +
                    " ) " +
                    "SELECT" +
                    " ss.TaskTemplateId," +
                    " ss.UserType_id," +
                    " ifnull(ut.Execution,0)," +
                    " ss.Confirmation," +
                    " (SELECT CASE WHEN [checked]= 0 AND ut.Execution = 0 THEN 9 ELSE 2 END)" +
                    " FROM (SELECT" +
                    " '[taskId]' TaskTemplateId," +
                    " [userTypeId] UserType_id," +
                    " [checked] Confirmation)" +
                    " ss  LEFT JOIN tblOutletTaskTemplateUserTypes_EE ut" +
                    " ON ut.TaskTemplateId = ss.TaskTemplateId AND ut.UserType_id = ss.UserType_id";

    /**
     * Mirrors the confirmation toggle with the roles swapped. For example, toggleAsExecution("T1",
     * 5, false) on a buffered row with Confirmation 0 writes Execution 0, Confirmation 0 and
     * Status 9, while Confirmation 1 gives Status 2.
     */
    private static final String TOGGLE_USER_TYPES_AS_EXECUTION =
            "REPLACE INTO tblOutletTaskTemplateUserTypes_EE (" +
                    " TaskTemplateId," +
                    " UserType_id," +
                    " Execution," +
                    " Confirmation," +
                    " Status" +
                    " ) " +
                    "SELECT" +
                    " ss.TaskTemplateId," +
                    " ss.UserType_id," +
                    " ss.Execution," +
                    " ifnull(ut.Confirmation,0)," +
                    "(SELECT CASE WHEN [checked]= 0 AND ut.Confirmation = 0 THEN 9 ELSE 2 END)" +
                    " FROM (SELECT" +
                    " '[taskId]' TaskTemplateId," +
                    " [userTypeId] UserType_id," +
                    " [checked] Execution" +
                    ") ss  LEFT JOIN tblOutletTaskTemplateUserTypes_EE ut" +
                    " ON ut.TaskTemplateId = ss.TaskTemplateId AND ut.UserType_id = ss.UserType_id";

    /**
     * Lists user types whose Status is not 9. Execution and Confirmation come from the view's row
     * for the template whose Status is not 9, so both are NULL when no such row exists.
     */
    private static final String S_GET_USER_TYPES_LIST =
            "SELECT" +
                    " ut.UserType_id UserType_id," +
                    " ut.UserType_Name UserType_Name," +
                    " vt.Execution Execution," +
                    " vt.Confirmation Confirmation" +
                    " FROM tblUserTypes ut " +
                    " LEFT JOIN vwOutletTaskTemplateUserTypes  vt ON vt.UserType_id= ut.UserType_id" +
                    " AND vt.TaskTemplateId='[taskId]' AND NOT vt.Status=9" +
                    " WHERE NOT ut.Status=9";

    private static final String S_START_EDIT =
            "REPLACE INTO tblOutletTaskTemplateUserTypes_EE " +
                    "(TaskTemplateId, UserType_id, Execution, Confirmation, Status)" +
                    " SELECT TaskTemplateId, UserType_id, Execution, Confirmation, Status " +
                    "FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId = '[templateId]'";

    /**
     * REPLACE removes any row that conflicts on a unique key before inserting, so copying the
     * buffer again overwrites keyed rows rather than duplicating them.
     */
    private static final String S_SAVE_USER_TYPES_TO_MAIN_TABLE = "REPLACE INTO tblOutletTaskTemplateUserTypes " +
            "(TaskTemplateId, UserType_id, Execution, Confirmation, Status)" +
            " SELECT TaskTemplateId, UserType_id, Execution, Confirmation, Status " +
            "FROM tblOutletTaskTemplateUserTypes_EE";

    private static final String S_SAVE_USER_TYPES_TO_TEMP_TABLE = "REPLACE INTO tblOutletTaskTemplateUserTypes_E " +
            "(TaskTemplateId, UserType_id, Execution, Confirmation, Status)" +
            " SELECT TaskTemplateId, UserType_id, Execution, Confirmation, Status " +
            "FROM tblOutletTaskTemplateUserTypes_EE";

    private static final String S_FINAL_CANCEL_USER_TYPES = "DELETE FROM tblOutletTaskTemplateUserTypes_E";

    private static final String S_FINAL_SAVE_USER_TYPES = "REPLACE INTO tblOutletTaskTemplateUserTypes " +
            "(TaskTemplateId, UserType_id, Execution, Confirmation, Status)" +
            " SELECT TaskTemplateId, UserType_id, Execution, Confirmation, Status " +
            "FROM tblOutletTaskTemplateUserTypes_E";

    private static final String S_CANCEL_USER_TYPES = "DELETE FROM tblOutletTaskTemplateUserTypes_EE";

    public static CursorOrder createUserTypesList(String taskId) {
        // quotes are doubled so the id stays inside its SQL string literal
        String command = S_GET_USER_TYPES_LIST.replace("[taskId]", taskId.replace("'", "''"));
        return new CursorOrder(new SqlCommand(command));
    }

    public static void toggleAsExecution(String taskId, int typeId, boolean isChecked) {
        String sql = TOGGLE_USER_TYPES_AS_EXECUTION.
                replace("[taskId]", taskId.replace("'", "''")).
                replace("[userTypeId]", String.valueOf(typeId)).
                replace("[checked]", String.valueOf(isChecked ? 1 : 0));
        DbBase.execute(sql);
    }

    public static void toggleAsConfirmation(String taskId, int typeId, boolean isChecked) {
        String sql = TOGGLE_USER_TYPES_AS_CONFIRMATION.
                replace("[taskId]", taskId.replace("'", "''")).
                replace("[userTypeId]", String.valueOf(typeId)).
                replace("[checked]", String.valueOf(isChecked ? 1 : 0));
        DbBase.execute(sql);
    }

    /**
     * The copy must run before the delete; in the reverse order the buffer would be emptied first
     * and the edits lost. With isNeedTransfer false, the edits wait in _E until finalSave.
     */
    public static void save(boolean isNeedTransfer) {
        String[] sql = new String[] {
                isNeedTransfer
                ? S_SAVE_USER_TYPES_TO_MAIN_TABLE
                : S_SAVE_USER_TYPES_TO_TEMP_TABLE,
                "DELETE FROM tblOutletTaskTemplateUserTypes_EE"
        };
        DbBase.executeBlock(sql);
    }

    public static void cancel() {
        DbBase.execute(S_CANCEL_USER_TYPES);
    }

    public static void finalSave() {
        DbBase.execute(S_FINAL_SAVE_USER_TYPES);
    }

    public static void startEdit(String templateId) {
        DbBase.execute(S_START_EDIT.replace("[templateId]", templateId.replace("'", "''")));
    }
}
