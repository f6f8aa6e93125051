/*
 * Moves image-recognition results from the temporary table tmpIRResponsesD into questionnaire
 * response tables and marks recognition sessions as finished. Each SQL template holds bracketed
 * placeholders that a method fills with String.replace before handing the statement to
 * MainDbProvider. Response ids are quoted with DatabaseUtils.sqlEscapeString, while session id
 * lists and process states are inserted as given. cleanPreviousReadOnlyItems removes earlier
 * answers to read-only items, so a following copy leaves no old rows that the new results do not
 * overwrite. State is shared through the database tables and through preferences holding the
 * current response id and the pages still to refresh.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app.responses_processing;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.photo_report.PhotoReportHelper;
import com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app.AiSrCameraAppHelper;

import java.util.List;

public class DbIrResponsesProcessor {

    /**
     * Only scripts with Status = 2 are read; [condition] is either empty or adds the
     * ScriptForExitCamera filter, and the ordering keeps the parts of one script together in
     * PartId order.
     */
    private static final String SQL_GET_SCRIPT_MODELS_LIST = "SELECT ScriptId, PartId, Script, UseTemp " +
            "FROM tblIrScripts WHERE Status = 2 [condition] ORDER BY ScriptId, PartId";

    /**
     * Removes a response's rows whose item is read-only in tblDocumentItems; each row is matched
     * by the concatenation of Response_Id, Item_Id and StepNumber that the subquery selects, and
     * [ResponsesTable] becomes the target table name.
     */
    private static final String SQL_DELETE_RESPONSES_SINGLE_D = "DELETE FROM [ResponsesTable] WHERE " +
            "Response_Id || Item_Id || StepNumber IN " +
            "( " +
            "SELECT DISTINCT rsd.Response_Id || rsd.Item_Id || rsd.StepNumber " +
            "FROM [ResponsesTable] rsd " +
            "INNER JOIN tblDocumentItems di ON di.Item_Id = rsd.Item_Id AND di.IsReadOnly " +
            "WHERE rsd.Response_Id  = [Response_Id]" +
            ")";

    /**
     * Same removal for table-shaped responses, whose row key also includes Reference_Id.
     */
    private static final String SQL_DELETE_RESPONSES_TABLE_D = "DELETE FROM [ResponsesTable] WHERE " +
            "Response_Id || Item_Id || Reference_Id || StepNumber IN " +
            "( " +
            "SELECT DISTINCT rtd.Response_Id || rtd.Item_Id || rtd.Reference_Id || rtd.StepNumber " +
            "FROM [ResponsesTable] rtd " +
            "INNER JOIN tblDocumentItems di ON di.Item_Id = rtd.Item_Id AND di.IsReadOnly " +
            "WHERE rtd.Response_Id  = [Response_Id]" +
            ")";

    /**
     * REPLACE INTO makes SQLite drop any existing row that clashes on a unique key before
     * inserting, so recognized values overwrite earlier answers; only rows flagged IsSingleD are
     * taken.
     */
    private static final String SQL_RESPONSES_SINGLE_D_RESULTS = "REPLACE INTO [ResponsesTable] " +
            "(Response_ID, Item_ID, StepNumber, ResponseValue, ExternalCode, ResponseValueId) " +
            "SELECT irr.Response_ID, irr.Item_ID, irr.StepNumber, irr.ResponseValue, irr.ExternalCode, irr.ResponseValueId " +
            "FROM tmpIRResponsesD irr WHERE irr.IsSingleD ";

    /**
     * The complement of the single-D copy: rows with IsSingleD false, carrying Reference_Id.
     */
    private static final String SQL_RESPONSES_TABLE_D_RESULTS = "REPLACE INTO [ResponsesTable] " +
            "(Response_ID, Item_ID, Reference_Id, StepNumber, ResponseValue, ExternalCode, ResponseValueId) " +
            "SELECT irr.Response_ID, irr.Item_ID, irr.Reference_Id, irr.StepNumber, irr.ResponseValue, irr.ExternalCode, irr.ResponseValueId " +
            "FROM tmpIRResponsesD irr WHERE NOT irr.IsSingleD ";

    /**
     * SQLite evaluates every SET expression against the row's old values, so all three CASE tests
     * see the original ProcessState rather than [newState]. Example: with condition 31,32 and new
     * state 40, a session at 31 becomes 40 with both flags set to 1, while a session at 20 keeps
     * all three values.
     */
    private static final String SQL_UPDATE_PROCESS_STATE_WITH_CONDITION_FOR_COMPLITED = "UPDATE tblImgRecognitionSessions " +
            "SET ProcessState = " +
            "( " +
            "CASE WHEN ProcessState IN ([stateCondition]) THEN [newState] " +
            "ELSE ProcessState END " +
            "), " +
            "MobileRecognitionCompleted = " +
            "( " +
            "CASE WHEN ProcessState IN ([stateCondition]) THEN 1 " +
            "ELSE MobileRecognitionCompleted END " +
            "), " +
            "SyncStatus = " +
            "( " +
            "CASE WHEN ProcessState IN ([stateCondition]) THEN 1 " +
            "ELSE SyncStatus END " +
            ") " +
            "WHERE SessionId IN ( [sessionIds] )";

    /**
     * Fixed-target variant for the open questionnaire that also marks each copied row Selected =
     * 1.
     */
    private static final String SQL_RESPONSES_SINGLE_D_RESULTS_TMP = "REPLACE INTO tmpResponsesSingleD " +
            "(Response_ID, Item_ID, StepNumber, ResponseValue, ExternalCode, ResponseValueId, Selected) " +
            "SELECT irr.Response_ID, irr.Item_ID, irr.StepNumber, irr.ResponseValue, irr.ExternalCode, irr.ResponseValueId, 1 " +
            "FROM tmpIRResponsesD irr WHERE irr.IsSingleD ";


    /**
     * Statements that empty both temporary recognition tables.
     */
    public static final String[] CLEAN_IR_TMP_DATA = new String[]{"DELETE FROM tmpIRWorkData",
            "DELETE FROM tmpIRResponsesD"};

    /**
     * Yields a comma-separated list of distinct Section_Id values; with no read-only items,
     * group_concat returns NULL.
     */
    private static final String SQL_GET_PAGES_FOR_CURRENT_QUESTIONNAIRE_WITH_READ_ONLY_ITEMS = "SELECT group_concat(DISTINCT Section_Id) FROM tblDocumentItems WHERE IsReadOnly";

    /**
     * Returns the response only when its visit card is open for edit (Edit = 1) and neither
     * temporary response table holds rows for it yet.
     */
    private static final String SQL_HAS_RESPONSES_IN_E = "SELECT qr.Response_Id FROM tmpQuestionnaireResponse qr " +
            "INNER JOIN tblOutletCardH och ON och.OLCard_Id = qr.Visit_Id AND och.Edit = 1 " +
            "LEFT JOIN tmpResponsesSingleD rsd ON rsd.Response_Id = qr.Response_Id " +
            "LEFT JOIN tmpResponsesTableD rtd ON rtd.Response_Id = qr.Response_Id " +
            "WHERE rsd.Response_Id IS NULL AND rtd.Response_Id IS NULL AND qr.Response_Id  = [Response_Id]";

    /**
     * Produces one string of quoted ids such as 'a','b', ready to be placed inside an IN list;
     * UNION ALL can repeat an id found by both branches.
     */
    private static final String GET_SESSIONS_TO_CALCULATE_RESPONSES = "SELECT group_concat('''' || SessionId || '''') FROM " +
            "( " +
            "SELECT SessionId FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tblContentByEntity_E cbe " +
            "ON ics.SessionId = cbe.ContentID [contentStatusCondition] " +
            "INNER JOIN tblContentFiles_E cf " +
            "ON cf.ContentID = cbe.ContentID [contentFilesStatusCondition] " +
            "WHERE Response_Id = [responseId] " +
            "AND ProcessState >= 31 " +
            "UNION ALL " +
            "SELECT SessionId FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tblContentByEntity cbe " +
            "ON ics.SessionId = cbe.ContentID " +
            "AND cbe.EntityTypeId = 31 " +
            "[contentStatusCondition] " +
            "WHERE Response_Id = [responseId] " +
            "AND (ProcessState >= 31 " +
            "OR ProcessState = 9)" +
            ")";

    /**
     * Camera-app variant that filters on session state alone, without content joins; the content
     * placeholders have nothing to replace here.
     */
    private static final String GET_SESSIONS_TO_CALCULATE_RESPONSES_CAMERA_APP = "SELECT group_concat('''' || SessionId || '''') FROM " +
            "tblImgRecognitionSessions ics " +
            "WHERE Response_Id = [responseId] " +
            "AND ProcessState >= 40";

    public static String getSessionsToCalculateResponses(String responseId) {
        String query = AiSrCameraAppHelper.useIrCameraApp() ?
                GET_SESSIONS_TO_CALCULATE_RESPONSES_CAMERA_APP:
                GET_SESSIONS_TO_CALCULATE_RESPONSES;

        // [contentStatusCondition] becomes a single space, so it adds no filter, while the files
        // branch is limited to Status = 2.
        return MainDbProvider.queryForString(query
                .replace("[responseId]", DatabaseUtils.sqlEscapeString(responseId))
                .replace("[contentStatusCondition]", " ")
                .replace("[contentFilesStatusCondition]", "AND cf.Status = 2 "));
    }

    /**
     * Clears read-only answers from the permanent, _E and tmp copies of both the single-D and
     * table-D response tables, submitted together as one block.
     */
    public static void cleanPreviousReadOnlyItems(String responseId) {
        String responseIdLiteral = DatabaseUtils.sqlEscapeString(responseId);
        MainDbProvider.execBlock(new String[]{
                SQL_DELETE_RESPONSES_SINGLE_D
                        .replace("[Response_Id]", responseIdLiteral)
                        .replace("[ResponsesTable]", "tblResponsesSingleD"),
                SQL_DELETE_RESPONSES_SINGLE_D
                        .replace("[Response_Id]", responseIdLiteral)
                        .replace("[ResponsesTable]", "tblResponsesSingleD_E"),
                SQL_DELETE_RESPONSES_SINGLE_D
                        .replace("[Response_Id]", responseIdLiteral)
                        .replace("[ResponsesTable]", "tmpResponsesSingleD"),
                SQL_DELETE_RESPONSES_TABLE_D
                        .replace("[Response_Id]", responseIdLiteral)
                        .replace("[ResponsesTable]", "tblResponsesTableD"),
                SQL_DELETE_RESPONSES_TABLE_D
                        .replace("[Response_Id]", responseIdLiteral)
                        .replace("[ResponsesTable]", "tblResponsesTableD_E"),
                SQL_DELETE_RESPONSES_TABLE_D
                        .replace("[Response_Id]", responseIdLiteral)
                        .replace("[ResponsesTable]", "tmpResponsesTableD")
        });
    }

    /**
     * Writes the recognized results to the permanent tables only; the _E and tmp tables are left
     * untouched.
     */
    public static void copyResponses() {
        MainDbProvider.execBlock(new String[]{
                SQL_RESPONSES_SINGLE_D_RESULTS.replace("[ResponsesTable]", "tblResponsesSingleD"),
                SQL_RESPONSES_TABLE_D_RESULTS.replace("[ResponsesTable]", "tblResponsesTableD")
        });
    }

    public static void copyResponsesToTmp(String currentResponseId, boolean forceCopy) {
        try {
            // The _E tables are filled only without forceCopy and only when the response is being
            // edited with no tmp rows yet.
            if (!forceCopy && MainDbProvider.hasRows(SQL_HAS_RESPONSES_IN_E
                    .replace("[Response_Id]", DatabaseUtils.sqlEscapeString(currentResponseId)))) {
                // copy tmpIRResponsesD to tblResponsesSingleD_E and tblResponsesTableD_E
                MainDbProvider.execSQL(SQL_RESPONSES_SINGLE_D_RESULTS
                        .replace("[ResponsesTable]", "tblResponsesSingleD_E"));
                MainDbProvider.execSQL(SQL_RESPONSES_TABLE_D_RESULTS
                        .replace("[ResponsesTable]", "tblResponsesTableD_E"));
            }

            // The tmp tables are filled when forced or when this response matches
            // S_CURRENT_RESPONSE_ID.
            if (forceCopy || currentQuestionnaireIsOpen(currentResponseId)) {
                // copy tmpIRResponsesD to tmpResponsesSingleD and tmpResponsesTableD
                MainDbProvider.execSQL(SQL_RESPONSES_SINGLE_D_RESULTS_TMP);
                MainDbProvider.execSQL(SQL_RESPONSES_TABLE_D_RESULTS.replace("[ResponsesTable]", "tmpResponsesTableD"));
            }

            Log.d(IrResponsesProcessor.TAG, "SQL_GET_PAGES_FOR_CURRENT_QUESTIONNAIRE_WITH_READ_ONLY_ITEMS " + SQL_GET_PAGES_FOR_CURRENT_QUESTIONNAIRE_WITH_READ_ONLY_ITEMS);

            // The dialog is posted to the main looper because UI work must run on the main thread;
            // it is shown only when the delay preference is positive.
            if (Preferences.getObj().I_DELAY_OF_USER_ACTION.get() > 0) {
                (new Handler(Looper.getMainLooper())).post(() -> PhotoReportHelper.calculationDialog(CoreApplication.getContext(), false));
            }

            // This query is not restricted to the current response; it lists the sections of every
            // read-only item.
            String qPagesToUpdate = MainDbProvider.queryForString(SQL_GET_PAGES_FOR_CURRENT_QUESTIONNAIRE_WITH_READ_ONLY_ITEMS);
            if (!TextUtils.isEmpty(qPagesToUpdate)) {
                Log.d(IrResponsesProcessor.TAG, "qPagesToUpdate " + qPagesToUpdate);
                updateQuestionnaireViews(qPagesToUpdate);
            }

        } catch (Exception e) {
            Log.e(IrResponsesProcessor.TAG, e.getMessage(), e);
            Logger.log(Event.IrAppCopyResponsesToTmp, Activity.Crash, e);
        }
    }

    public static List<ScriptModel> getScriptModelList() {
        return getScriptModelList(false);
    }

    /**
     * With forExitCamera true, only scripts flagged ScriptForExitCamera are returned.
     */
    public static List<ScriptModel> getScriptModelList(boolean forExitCamera) {
        return MainDbProvider.queryForList(ScriptModel::new,
                SQL_GET_SCRIPT_MODELS_LIST.replace("[condition]", forExitCamera
                ? " AND ScriptForExitCamera " : ""));
    }

    /**
     * Compares the stored current response id with the given one by string equality.
     */
    private static boolean currentQuestionnaireIsOpen(String currentResponseId) {
        return Preferences.getObj().S_CURRENT_RESPONSE_ID.get().equals(currentResponseId);
    }

    /**
     * Sends the page list as an explicit in-app broadcast and appends it to the saved pages;
     * repeated pages are not removed, e.g. saved 3,5 plus 3 becomes 3,5,3.
     */
    private static void updateQuestionnaireViews(String qPagesToUpdate) {
        Intent intent = new Intent("UPDATE_IR_RESPONSES");
        intent.setPackage(CoreApplication.getContext().getPackageName());
        intent.putExtra("PAGES_TO_UPDATE", qPagesToUpdate);

        // accumulate updated pages so they can be refreshed later
        String alreadySavedPages = SharedPrefsHlpr.getString("QUEST_PAGES_WITH_UPDATED_RESPONSES", "");
        SharedPrefsHlpr.putString("QUEST_PAGES_WITH_UPDATED_RESPONSES", !TextUtils.isEmpty(alreadySavedPages)
                ? alreadySavedPages + "," + qPagesToUpdate : qPagesToUpdate);

        CoreApplication.getContext().sendBroadcast(intent);
    }

    /**
     * sessionIds is inserted verbatim into IN ( ), so it must already be a quoted, comma-separated
     * list such as the one getSessionsToCalculateResponses returns; condProcessState is likewise a
     * comma-separated state list.
     */
    public static void saveProcessStateWithConditionCompl(String sessionIds, String newProcessState, String condProcessState) {
        Log.d(IrResponsesProcessor.TAG, "for sessions " + sessionIds + " if stateCondition = " + condProcessState + " changed ProcessState to " + newProcessState);

        MainDbProvider.execSQL(SQL_UPDATE_PROCESS_STATE_WITH_CONDITION_FOR_COMPLITED
                .replace("[stateCondition]", condProcessState)
                .replace("[newState]", newProcessState)
                .replace("[sessionIds]", sessionIds));
    }

    /**
     * Sets SyncStatus to 1 on the questionnaire response row with the escaped id.
     */
    public static void updateQuestionnaireResponceSyncStatus(String responseId) {
        MainDbProvider.execSQL("UPDATE tblQuestionnaireResponse SET SyncStatus=1" +
                " WHERE Response_Id = [responseId]".replace("[responseId]", DatabaseUtils.sqlEscapeString(responseId)));

    }
}
