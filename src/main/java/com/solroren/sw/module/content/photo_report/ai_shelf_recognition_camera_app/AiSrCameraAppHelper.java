/*
 * Launches an external shelf-recognition camera app and stores the results it returns.
 * getAiSrCameraIntent builds an explicit intent. Its target package comes from content-fragment
 * flags and a user preference, and its extras come from a user query, preferences and per-section
 * SQL lookups. Results arrive either as an activity result (processResultFromCameraApp) or as a
 * broadcast (processBroadcast), and both paths go through processData. processData parses the
 * short JSON and updates the session row; unless the camera app reports that work is still in
 * progress, it then reads the full result from the returned content URI and writes responses and
 * recognition tables in one transaction. getIrCameraStatusesText later turns the stored session
 * stats back into a status label.
 */
package com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.responses_processing.IrResponsesProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AiSrCameraAppHelper {
    private static final String TAG = "AiSrCameraAppHelper";

    private static final String userIdQuery = "SELECT OrgStructureID, Merch_id FROM tblMobileModuleUser";

    private static final String BROWSER_MARKET_LINK = "https://play.google.com/store/apps/details?id=";
    private static final String MARKET_APP_LINK = "market://details?id=";
    /**
     * The camera flow is used only when the external image recognition preference and the content
     * fragment's shelf recognition flag are both on.
     */
    public static boolean useIrCameraApp() {
        return UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() &&
                ContentFragment.useAiShelfRecognitionApp();
    }
    /**
     * Opens the store listing for the package that getCameraAppPackageName resolves. The market
     * scheme is tried first; if no activity handles it, the same intent is retried with the web
     * link. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context rather than from an activity.
     */
    public static void installApplication() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse(MARKET_APP_LINK + getCameraAppPackageName()));
            CoreApplication.getApplication().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse(BROWSER_MARKET_LINK + getCameraAppPackageName()));
            CoreApplication.getApplication().startActivity(intent);
        }
    }

    private static String getCameraAppPackageName() {
        // The Camera2 flag is checked first, then the ArCore flag, and only if both are off is the
        // fixed default package used; with both flags on, the Camera2 package wins.
        return ContentFragment.useAiSrCamera2App()
                ? getCamera2PackageName()
                : ContentFragment.useArCoreCameraApp()
                    ? getArCoreCameraPackageName()
                    : CAMERA_APP_PACKAGE_NAME;
    }

    private static String getCamera2PackageName() {
        // A non-empty CAMERA_PACKAGE_NAME preference overrides the built-in Camera2 package; an
        // empty or unset preference falls back to CAMERA_2_APP_PACKAGE_NAME.
        return TextUtils.isEmpty(UserPrefs.getObj().CAMERA_PACKAGE_NAME.get())
                ? CAMERA_2_APP_PACKAGE_NAME
                : UserPrefs.getObj().CAMERA_PACKAGE_NAME.get();
    }

    private static String getArCoreCameraPackageName() {
        // Unlike Camera2, ArCore has no built-in default, so an empty preference yields an empty
        // package name.
        return TextUtils.isEmpty(UserPrefs.getObj().CAMERA_PACKAGE_NAME.get())
                ? ""
                : UserPrefs.getObj().CAMERA_PACKAGE_NAME.get();
    }

    public static boolean hasArCoreEmptyPackage() {
        // Lets callers detect the case where ArCore mode is chosen but getCameraAppPackageName
        // would return an empty package, before they build or launch the intent.
        return ContentFragment.useArCoreCameraApp() && TextUtils.isEmpty(UserPrefs.getObj().CAMERA_PACKAGE_NAME.get());
    }

    public static Intent getAiSrCameraIntent(String sessionId, long visitId, long objectId, String objectTitle,
                                             String sessionTitle, String sectionId, boolean allowCameraAppCropPhoto,
                                             Boolean arCoreModePuzzle) {

        // Each row of the user query is mapped through UserModel's cursor constructor, so the
        // query must select the OrgStructureID and Merch_id columns by those exact names.
        AiSrCameraAppHelper.UserModel model = MainDbProvider.queryFor(UserModel::new, userIdQuery);
        new CameraShelfStandardsModel(String.valueOf(objectId));

        Intent intent = new Intent();
        // The activity class is chosen by the ArCore flag alone, while the package follows
        // getCameraAppPackageName's order, so the two choices are made independently.
        intent.setComponent(new ComponentName(getCameraAppPackageName(),
                ContentFragment.useArCoreCameraApp()
                        ? CAMERA_AR_CORE_ACTIVITY_NAME
                        : CAMERA_APP_ACTIVITY_NAME));
        intent.setAction(IR_ACTION_VISIT);
        intent.putExtra(AI_CAMERA_SESSION_ID, sessionId);
        intent.putExtra(AI_CAMERA_USER_ID, model.mUserId);
        intent.putExtra(AI_CAMERA_ORGSTRUCTURE_ID, model.mOrgStructureID);
        // Visit and outlet ids travel as strings, for example visitId 42 becomes "42".
        intent.putExtra(AI_CAMERA_VISIT_ID, String.valueOf(visitId));
        intent.putExtra(AI_CAMERA_OUTLET_ID, String.valueOf(objectId));
        intent.putExtra(AI_CAMERA_SESSION_TITLE, objectTitle);
        intent.putExtra(AI_CAMERA_SESSION_SUBTITLE, sessionTitle);
        intent.putExtra(AI_CAMERA_SESSION_SUBTITLE, sessionTitle);
        intent.putExtra(AI_CAMERA_PIN_CODE, UserPrefs.getObj().PIN_CODE.get());
        intent.putExtra(AI_CAMERA_USER_HASH, UserPrefs.getObj().USER_HASH.get());
        // Each of these three section lookups runs its own query with sectionId substituted into
        // the SQL text.
        intent.putExtra(AI_CAMERA_SHELF_TYPE_ORIENTATION, getShelfViewType(sectionId));
        intent.putExtra(AI_CAMERA_SHELF_STANDARD_ID, getShelfStandardId(sectionId));
        intent.putExtra(AI_CAMERA_ALLOW_CROP_PHOTOS, allowCameraAppCropPhoto);
        intent.putExtra(AI_CAMERA_SECTION_ID, sectionId);
        intent.putExtra(AI_CAMERA_STANDARD_DOCUMENT_ITEM_ID, getStandardDocumentItemId(sectionId));
        Log.d(TAG, "getAiSrCameraIntent: AI_CAMERA_AR_CORE_MODE_PUZZLE = " + arCoreModePuzzle);
        // The puzzle flag is a nullable Boolean: null leaves the extra out entirely instead of
        // sending false.
        if (arCoreModePuzzle != null) {
            intent.putExtra(AiSrCameraAppHelper.AI_CAMERA_AR_CORE_MODE_PUZZLE, arCoreModePuzzle);
        }
        // The stored image recognition integration type is passed to the camera app as its
        // offline/online profile.
        intent.putExtra(AI_CAMERA_OFFLINE_ONLINE_PROFILE, UserPrefs.getObj().IMAGE_RECOGNITION_INTEGRATION_TYPE.get());

        Log.d("Camera2-launch-AI_CAMERA_SESSION_ID", sessionId);
        Log.d("Camera2-launch-AI_CAMERA_USER_ID", model.mUserId);
        Log.d("Camera2-launch-AI_CAMERA_ORGSTRUCTURE_ID", model.mOrgStructureID);
        Log.d("Camera2-launch-AI_CAMERA_VISIT_ID", String.valueOf(visitId));
        Log.d("Camera2-launch-AI_CAMERA_OUTLET_ID", String.valueOf(objectId));
        Log.d("Camera2-launch-AI_CAMERA_SESSION_TITLE", objectTitle);
        Log.d("Camera2-launch-AI_CAMERA_SESSION_SUBTITLE", sessionTitle);
        // These log calls run the section queries again instead of reusing the values already put
        // into the intent.
        Log.d("Camera2-launch-AI_CAMERA_SHELF_TYPE_ORIENTATION", getShelfViewType(sectionId));
        Log.d("Camera2-launch-AI_CAMERA_SHELF_STANDARD_ID", getShelfStandardId(sectionId));

        return intent;
    }

    /**
     * The in-camera flag is cleared for every result code; resultCode is only logged. Null data
     * means there is nothing to store, so nothing beyond the flag changes.
     */
    public static void processResultFromCameraApp(Context context, int resultCode, Intent data) {
        Log.d(TAG, "resultCode " + resultCode);
        Preferences.getObj().B_IS_IN_AI_SR_CAMERA.set(false);

        if (data != null) {
            processData(context, data);
        }
    }

    /**
     * Unlike the activity-result path, this path neither clears the in-camera flag nor checks data
     * for null before processData reads it.
     */
    public static void processBroadcast(Context context, Intent data) {
        Log.d(TAG, "broadcast received");
        processData(context, data);
    }

    public static String getShelfStandardId(String sectionId){
        // Returns the section's ExternalCode from tblDocumentSections as the shelf standard id.
        String sql = GET_SHELF_STANDARD_ID
                .replace( "[sectionId]", sectionId);

        return MainDbProvider.queryForString(sql);
    }

    public static String getStandardDocumentItemId(String sectionId) {
        // Joins the section to its document and returns that document's StandartDocumentItemId.
        String sql = GET_STANDARD_DOCUMENT_ITEM_ID
                .replace("[sectionId]", sectionId);
        return MainDbProvider.queryForString(sql);
    }

    public static String getShelfStandardsFaсing(CameraShelfStandardsModel shelfStandardsModel) {
        // Serialises the model to indented JSON with a freshly built Gson.
        return new GsonBuilder().setPrettyPrinting().create().toJson(shelfStandardsModel);
    }

    private static String getShelfViewType(String sectionId) {
        // A stored ShootingAngle of 1 gives "Horizontal"; any other value, including the 0 that
        // ifnull substitutes for NULL, gives "Vertical".
        return getReportPageShelfViewType(sectionId) == 1 ? "Horizontal" : "Vertical";
    }

    public static int getReportPageShelfViewType(String sectionId){
        String sql = GET_REPORT_PAGE_SHELF_VIEW_TYPE
                .replace("[sectionId]", sectionId);

        return MainDbProvider.queryForInt(sql);
    }

    private static void processData(Context context, Intent data) {
        // A result is handled only when the IR_CAMERA_EXTRA string is non-empty. If the database
        // is not open, the result is logged and not saved.
        String shortResult = data.getStringExtra(IR_CAMERA_EXTRA);
        if (StringUtils.isNotEmpty(shortResult)) {
            Log.d(TAG, "short result" + shortResult);
            if (MainDbProvider.isOpened())
                saveRecognitionResult(shortResult, context, data);
        } else {
            Log.d(TAG, "empty result");
        }
    }

    public static String getIrCameraStatusesText(Context context, String reportPageId, int reportPageTypeID, String reportPageGroupID) {
        // Starts from the no-photo text and changes it only when stored visit stats exist. The
        // status counts as waiting when it is RESULT_INPROGRESS or when processState lies strictly
        // between SESSION_STATE_NEW and SESSION_STATE_CALCULATE_RESPONSES_FOR_CAMERA_APP, and then
        // the photo count is formatted in. A state equal to the calculate state gives the received
        // text. Any other state keeps the no-photo text even though stats exist.
        int processState = DbPhotoReportContentHelper.getProcessStateRorIrSession(reportPageId,
                reportPageTypeID, reportPageGroupID);

        String status = context.getString(R.string.ir_status_no_photo);
        Gson gson = (new GsonBuilder()).create();
        String json = DbPhotoReportContentHelper.getVisitStats(true, reportPageId, reportPageTypeID, reportPageGroupID);
        if (!TextUtils.isEmpty(json)) {
            RecognitionResult statsResult = gson.fromJson(json, RecognitionResult.class);
            if (RESULT_INPROGRESS.equals(statsResult.getStatus()) || (processState > DbPhotoReportContentHelper.SESSION_STATE_NEW && processState < DbPhotoReportContentHelper.SESSION_STATE_CALCULATE_RESPONSES_FOR_CAMERA_APP)) {
                status = String.format(context.getString(R.string.ir_status_waiting_for_ir_results), statsResult.getPhotoCount());
            } else if (processState == DbPhotoReportContentHelper.SESSION_STATE_CALCULATE_RESPONSES_FOR_CAMERA_APP) {
                status = context.getString(R.string.ir_status_received_recognition_r);
            }
        }
        return status;
    }

    /**
     * The [sectionId] placeholder here and in the two section queries below is filled with
     * String.replace before execution.
     */
    private static final String GET_REPORT_PAGE_SHELF_VIEW_TYPE
            = "SELECT ifnull(ShootingAngle, 0) shelfViewType" +
            " FROM tblDocumentSections" +
            " WHERE Section_Id = '[sectionId]' ";

    /**
     * Status strings that appear in the camera app's short result. getProcessState turns every
     * status except RESULT_INPROGRESS, RESULT_OK and a qualifying RESULT_EMPTY into
     * SESSION_STATE_NEW.
     */
    static final String RESULT_INPROGRESS = "RESULT_INPROGRESS";
    static final String RESULT_OK = "RESULT_OK";
    static final String RESULT_EMPTY = "RESULT_EMPTY";
    static final String RESULT_UNCONFIRMED = "RESULT_UNCONFIRMED";
    static final String ERROR = "ERROR";


    private static final String GET_SHELF_STANDARD_ID
        = "SELECT ExternalCode" +
        " FROM tblDocumentSections" +
        " WHERE Section_Id = '[sectionId]' ";

    private static final String GET_STANDARD_DOCUMENT_ITEM_ID
            = "SELECT d.StandartDocumentItemId " +
            "FROM tblDocumentSections ds " +
            "INNER JOIN tblDocuments d ON ds.Document_Id=d.Document_Id " +
            "WHERE ds.Section_Id = '[sectionId]' ";

    /**
     * Unlike the bracket-placeholder templates, these statements take ? bind parameters.
     */
    static final String DELETE_TBL_IMG_RECOGNITION_RESULT_SESSION_ID = "DELETE FROM tblImgRecognitionResults WHERE SessionId = ?";
    static final String UPDATE_TBL_IMG_RECOGNITION_RESULT =
            "INSERT OR REPLACE INTO tblImgRecognitionResults " +
                    "(ResultId, SessionId, ContentFileId, ProductId, Name, Facing, FacingGroup, Price, PriceType, Width, SceneNo, QtyInPack ) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";


    /**
     * Positions are found through a subquery on tblImgRecognitionResults. They must be deleted
     * while the session's result rows still exist; otherwise the subquery matches nothing and the
     * positions remain.
     */
    static final String DELETE_TBL_IMG_RECOGNITION_RESULT_POSITIONS_SESSION_ID = "DELETE FROM tblImgRecognitionResultPositions WHERE ResultId IN (SELECT ResultId FROM tblImgRecognitionResults WHERE SessionId = ?)";
    static final String UPDATE_TBL_IMG_RECOGNITION_RESULT_POSITIONS = "INSERT OR REPLACE INTO tblImgRecognitionResultPositions " +
            "(PositionId, ResultId, X1, Y1, X2, Y2, Type, ShelfIndex, ShelfPlaceIndex, FacingLevel, IsRetracted, Width, Height, IsDuplicate) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";


    static final String UPDATE_TBL_IMG_PRODUCT_AVAILABILITY_RESULT = "INSERT OR REPLACE INTO tblProductAvailabilityResult " +
            "(ProductId, ShelfStandardId, ReasonId, Recognized, RecognizedCorrected, PriceRecognized, PriceCorrected, SFASessionID, Visit_ID, FacingGroupRecognized, FacingGroupCorrected) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Extra keys read by the camera app; renaming any of them breaks the hand-off.
     */
    private static final String AI_CAMERA_SESSION_ID = "AI_CAMERA_SESSION_ID";
    private static final String AI_CAMERA_USER_ID = "AI_CAMERA_USER_ID";
    private static final String AI_CAMERA_ORGSTRUCTURE_ID = "AI_CAMERA_ORGSTRUCTURE_ID";
    private static final String AI_CAMERA_VISIT_ID = "AI_CAMERA_VISIT_ID";
    private static final String AI_CAMERA_OUTLET_ID = "AI_CAMERA_OUTLET_ID";
    private static final String AI_CAMERA_SESSION_TITLE = "AI_CAMERA_SESSION_TITLE";
    private static final String AI_CAMERA_SESSION_SUBTITLE = "AI_CAMERA_SESSION_SUBTITLE";
    private static final String AI_CAMERA_PIN_CODE = "AI_CAMERA_PIN_CODE";
    private static final String AI_CAMERA_USER_HASH = "AI_CAMERA_USER_HASH";
    private static final String AI_CAMERA_SHELF_TYPE_ORIENTATION = "AI_CAMERA_SHELF_TYPE_ORIENTATION";
    private static final String AI_CAMERA_SHELF_TYPE_ID = "AI_CAMERA_SHELF_TYPE_ID";
    private static final String AI_CAMERA_SHELF_STANDARD_ID = "AI_CAMERA_SHELF_STANDARD_ID";
    private static final String AI_CAMERA_ALLOW_CROP_PHOTOS = "AI_CAMERA_ALLOW_CROP_PHOTOS";
    private static final String AI_CAMERA_OFFLINE_ONLINE_PROFILE = "AI_CAMERA_OFFLINE_ONLINE_PROFILE";
    private static final String AI_CAMERA_SECTION_ID = "AI_CAMERA_SECTION_ID";
    private static final String AI_CAMERA_AR_CORE_MODE_PUZZLE = "AI_CAMERA_AR_CORE_MODE_PUZZLE";
    private static final String AI_CAMERA_STANDARD_DOCUMENT_ITEM_ID = "AI_CAMERA_STANDARD_DOCUMENT_ITEM_ID";
    public static final String CAMERA_APP_PACKAGE_NAME = "com.solroren.sw.ircamera";
    public static final String CAMERA_2_APP_PACKAGE_NAME = "com.solroren.sw.ircamera.v2";
    public static final String CAMERA_APP_ACTIVITY_NAME = "com.solroren.sw.ircamera.presentation.activity.IRActivity";
    public static final String CAMERA_AR_CORE_ACTIVITY_NAME = "com.solroren.sw.app_ircamera_arcore.shared.IRActivity";
    /**
     * Every saved short result rewrites VisitStats and ProcessState and sets SyncStatus to 1 for
     * the session.
     */
    private static final String UPDATE_SESSION_PARAMS = "UPDATE tblImgRecognitionSessions SET VisitStats = '[VisitStats]', ProcessState = [ProcessState], SyncStatus = 1 WHERE SessionId = '[SessionId]'";
    /**
     * ScriptId and VisitId sit outside quotes in this template, which is why saveRecognitionResult
     * passes them through toSqlInteger while text values are quote-escaped.
     */
    private static final String UPDATE_CALCULATED_RESPONSES = "INSERT INTO tblResponses (SessionId, ScriptId, ReferenceId, VisitId, ResponseValue) VALUES ('[SessionId]', [ScriptId], '[ReferenceId]', [VisitId], '[ResponseValue]')";
    private static final String DELETE_CALCULATED_RESPONSES = "DELETE FROM tblResponses WHERE SessionId = '[SessionId]'";

    static final public String IR_ACTION_VISIT = "com.solroren.sw.ircamera.IRActivity.Start";
    /**
     * Broadcast action and result extra key for the second way results arrive, which is handled by
     * processBroadcast.
     */
    public static final String IR_CAMERA_BROADCAST_ACTION = "com.solroren.sw.ircamera.BROADCAST_SESSION_COMPLETED";
    public static final String IR_CAMERA_EXTRA = "IRCameraResult";
    public static final int REQUEST_CODE_OPEN_AI_SR_CAMERA_APP = 4;

    public static class UserModel {
        @Column(name = "OrgStructureID")
        public String mOrgStructureID;
        @Column(name = "Merch_id")
        public String mUserId;

        /**
         * Columns are looked up by name in the cursor, so the column order in userIdQuery does not
         * matter.
         */
        public UserModel(Cursor cursor) {
            mOrgStructureID = cursor.getString(cursor.getColumnIndex("OrgStructureID"));
            mUserId = cursor.getString(cursor.getColumnIndex("Merch_id"));
        }
    }

    private static void writeResultToFile(Context context, String content) {
        // Writes the full result JSON to the app-specific external files directory, overwriting
        // the same file each time; an IOException is only printed and does not stop the save.
        File externalStorageDirectory = context.getExternalFilesDir(null);

        File file = new File(externalStorageDirectory, "AiCameraData.txt");
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file))) {
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void saveRecognitionResult(String shortResult, Context context, Intent data) {
        Gson gson = new Gson();
        // Gson can return null here, in which case nothing is written. For a parsed model the
        // session row is updated first; for example, a session id O'Neil becomes O''Neil inside
        // the SQL literal.
        RecognitionResultShortModel resultShortModel = gson.fromJson(shortResult, RecognitionResultShortModel.class);
        if (resultShortModel == null)
            return;

        // The process state is computed from the short status before the session row is updated,
        // so the row records it even when no full result follows.
        int status = getProcessState(resultShortModel);
        // single quotes are doubled so the values stay inside their SQL literals
        String editableQuery = UPDATE_SESSION_PARAMS
                .replace("[SessionId]", resultShortModel.getSessionId().replace("'", "''"))
                .replace("[VisitStats]", shortResult.replace("'", "''"))
                .replace("[ProcessState]", String.valueOf(status));
        MainDbProvider.execSQL(editableQuery);

        Uri uri = data.getData();
        // Without a data URI only the session row changes, and no exit scripts run.
        if (uri == null)
            return;

        // The persistable read grant keeps access to the URI beyond this call.
        context.getContentResolver().takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // When the status is in progress, or when the full result cannot be parsed, exit-camera
        // scripts run for the session instead of the tables being saved. An empty full result
        // returns without running them.
        if (!resultShortModel.getStatus().equals(AiSrCameraAppHelper.RESULT_INPROGRESS)) {
            String result = IrAppHelper.readFromUri(context, uri);
            if (TextUtils.isEmpty(result))
                return;
            RecognitionResult recognitionResult = null;
            try {
                recognitionResult = gson.fromJson(result, RecognitionResult.class);
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
                Logger.log(Event.AiSrCameraAppResults, Activity.Crash, ex);
            }
            if (recognitionResult != null) {
                Log.d(TAG, recognitionResult.toString());
                // The raw text is written to the file only after it has parsed successfully.
                writeResultToFile(context, result);
                saveRecognitionResult(recognitionResult);
            } else {
                IrResponsesProcessor.execExitCameraScripts(resultShortModel.getSessionId());
            }
        } else {
            IrResponsesProcessor.execExitCameraScripts(resultShortModel.getSessionId());
        }
    }

    private static void saveRecognitionResult(RecognitionResult recognitionResult) {
        // Response deletes and inserts, the recognition table updates and queue processing all run
        // inside one MainDbProvider transaction.
        MainDbProvider.runInTransaction(() -> {
            List<CalculatedResponsesModel> calculatedResponses = recognitionResult.getCalculatedResponses();

            // Deletes run in their own loop before any insert; if they were interleaved, a later
            // response with the same session id would wipe rows inserted for an earlier one.
            for (CalculatedResponsesModel response : calculatedResponses) {
                // Stored responses of the session are deleted before the inserts, so a resent
                // result does not add a second copy of the same rows.
                MainDbProvider.execSQL(DELETE_CALCULATED_RESPONSES
                        .replace("[SessionId]", response.getSessionId().replace("'", "''")));
            }

            for (CalculatedResponsesModel response : calculatedResponses) {
                // Text fields are quote-escaped, while ScriptId and VisitId go through
                // toSqlInteger so that only parsed integers reach the SQL.
                MainDbProvider.execSQL(UPDATE_CALCULATED_RESPONSES
                        .replace("[SessionId]", response.getSessionId().replace("'", "''"))
                        .replace("[ScriptId]", toSqlInteger(response.getScriptId()))
                        .replace("[ReferenceId]", response.getReferenceId().replace("'", "''"))
                        .replace("[VisitId]", toSqlInteger(response.getVisitId()))
                        .replace("[ResponseValue]", response.getResponseValue().replace("'", "''"))

                );
            }

            // Existing result and position rows for the session are removed before results,
            // positions and product availability are written again.
            RecognitionResultHelperKt.deleteImgRecognitionResultAndImgRecognitionResultPositions(recognitionResult);
            RecognitionResultHelperKt.updateTblImgRecognitionResult(recognitionResult);
            RecognitionResultHelperKt.updateTblImgRecognitionResultPositions(recognitionResult);
            RecognitionResultHelperKt.updateTblImgProductAvailabilityResult(recognitionResult);

            // After the tables are written, the session's responses are read back from the
            // database and passed to the queue processor.
            IrResponsesProcessor.processIrResultsInQueue(
                    DbPhotoReportContentHelper.getResponseForSession(recognitionResult.getSessionId()));
        });
    }

    // numeric values are written into the SQL as integer literals
    private static String toSqlInteger(String value) {
        // Trims and parses the value as a long, so " 007 " becomes "7". Non-numeric text throws
        // NumberFormatException, which aborts the save at that response.
        return String.valueOf(Long.parseLong(value.trim()));
    }

    // maps the camera app status to the session process state
    private static int getProcessState(RecognitionResultShortModel resultShortModel) {
        // Starts at SESSION_STATE_NEW. RESULT_INPROGRESS maps to state 2 and RESULT_OK to the
        // processed-by-camera state. RESULT_EMPTY changes the state only when at least one photo
        // was deleted; for example, RESULT_EMPTY with zero deleted photos stays NEW.
        int status = DbPhotoReportContentHelper.SESSION_STATE_NEW;
        if (AiSrCameraAppHelper.RESULT_INPROGRESS.equals(resultShortModel.getStatus()))
            status = 2;

        else if (AiSrCameraAppHelper.RESULT_OK.equals(resultShortModel.getStatus()))
            status = DbPhotoReportContentHelper.SESSION_STATE_PROCESSED_BY_CAMERA_APP;

        else if (AiSrCameraAppHelper.RESULT_EMPTY.equals(resultShortModel.getStatus()) && resultShortModel.getDeletedPhotoCount() > 0)
            status = DbPhotoReportContentHelper.SESSION_STATE_ONLY_DELETED_PHOTOES;
        return status;
    }
}
