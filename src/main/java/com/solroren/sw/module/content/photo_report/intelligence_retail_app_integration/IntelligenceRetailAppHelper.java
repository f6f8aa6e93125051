/*
 * Bridges the app with an external image-recognition app identified by IR_PACKAGE_NAME. It builds
 * explicit intents that launch that app with stored camera credentials and visit, store and task
 * ids, then reads the JSON result that comes back either as an activity result or as a broadcast.
 * It writes the parsed statistics and a derived process state into tblImgRecognitionSessions. Both
 * result paths read content from a Uri and then go through processIrAppData, which decides the
 * state and whether to update. Broadcasts that arrive while the database is closed or the feature
 * is off are parked in shared preferences and replayed by checkBroadcastsWhileDbClosed.
 */
package com.solroren.sw.module.content.photo_report.intelligence_retail_app_integration;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.content.photo_report.PhotoReportHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IntelligenceRetailAppHelper {

    public static final String UPDATE_IR_SUMMARY_REPORT_DATA = "UPDATE_IR_SUMMARY_REPORT_DATA";
    public static final String IR_ACTION_VISIT = "com.intrtl.app.ACTION_VISIT";
    public static final String IR_SUMMARY_REPORT = "com.intrtl.app.ACTION_SUMMARY_REPORT";
    public static final String IR_BROADCAST_ACTION = "com.intrtl.app.BROADCAST_VISIT_COMPLETED";
    public static final int ACTIVITY_RESULT_START_IR_VISIT = 2;
    public static final int ACTIVITY_RESULT_START_IR_SUMMARYREPORT = 3;
    public static final int ACTIVITY_RESULT_START_IR_REPORT = 1;

    private static final String TAG_IR = "IntelligenceRetailApp";
    private static final String IR_PACKAGE_NAME = "com.intrtl.app";

    private static final String MARKET_APP_LINK = "market://details?id=";
    private static final String BROWSER_MARKET_LINK = "https://play.google.com/store/apps/details?id=";

    private static final String INT_RET_PARAM_LOGIN = "login";
    private static final String INT_RET_PARAM_PASSWORD = "password";
    private static final String INT_RET_PARAM_ID = "id";
    private static final String INT_RET_PARAM_VISIT_ID = "visit_id";
    private static final String INT_RET_PARAM_STORE_ID = "store_id";
    private static final String INT_RET_PARAM_METHOD = "method";
    private static final String INT_RET_PARAM_TASK_ID = "task_id";
    private static final String MESS_APP_IS_NOT_INSTALLED = "Application is not installed";
    /**
     * String.format fills the placeholders: %1$s is the already quoted JSON stats, %2$s the
     * numeric state and %3$s the quoted session id. The values must arrive pre-escaped because the
     * text is inlined into SQL.
     */
    private static final String UPDATE_SESSION_PARAMS = "UPDATE tblImgRecognitionSessions SET "
            + "VisitStats = %1$s, ProcessState = %2$s "
            + "WHERE SessionId = %3$s";
    /**
     * Used when no session id is known. The row is found through the Response_Id of the given
     * Visit_Id, searched in both the permanent and the tmp questionnaire response tables, with
     * %3$s filled in twice.
     */
    private static final String UPDATE_SESSION_PARAMS_FROM_VISIT = "UPDATE tblImgRecognitionSessions SET "
            + "VisitStats = %1$s, ProcessState = %2$s "
            + "WHERE Response_Id = ( "
            + "SELECT qr.Response_Id FROM tblQuestionnaireResponse qr WHERE qr.Visit_Id = %3$s "
            + "UNION "
            + "SELECT qr.Response_Id FROM tmpQuestionnaireResponse qr WHERE qr.Visit_Id = %3$s )";

    /**
     * One static logger instance shared by every method here. Each call passes the action so the
     * logger can pick the event type.
     */
    private static IIntelligenceRetailLogger intRetailLogger = new IntelligenceRetailLoggerFile();

    /**
     * Logs the not-installed status first, then opens the package's store page via the market
     * scheme. If no activity handles that scheme, the ActivityNotFoundException branch falls back
     * to the web store page for the same package.
     */
    public static void installApplication(Context context) {
        intRetailLogger.log(IR_ACTION_VISIT,
                IIntelligenceRetailLogger.Status.APPLICATION_IS_NOT_INSTALLED.toString(),
                IIntelligenceRetailLogger.Status.APPLICATION_IS_NOT_INSTALLED.toString());
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(MARKET_APP_LINK + IR_PACKAGE_NAME)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(BROWSER_MARKET_LINK + IR_PACKAGE_NAME)));
        }
    }

    public static Intent getIRVisitIntent(long storeId, long visitId, String taskId) {
        return getIRCameraIntent(storeId, visitId, taskId, IR_ACTION_VISIT);
    }

    public static Intent getIRSummaryReportIntent(long storeId, long visitId, String taskId) {
        return getIRCameraIntent(storeId, visitId, taskId, IR_SUMMARY_REPORT);
    }

    /**
     * Both public builders funnel here and differ only in the action. setPackage makes the intent
     * explicit, so only that package's components match it, and setFlags(0) clears any flags.
     * Visit and store ids are sent as strings. The org code and task id are stripped of braces and
     * uppercased, so task {ab-12} goes out as AB-12. The logged message masks the password as ***.
     */
    public static Intent getIRCameraIntent(long storeId, long visitId, String taskId, String action) {
        Intent intent = new Intent();
        String login = Preferences.getObj().S_IR_MOBILE_CAMERA_LOGIN.get();
        String password = Preferences.getObj().S_IR_MOBILE_CAMERA_PASSWORD.get();
        // The user's org structure code comes from joining the org structure with the mobile
        // module user, and is sent as the id extra.
        String id = MainDbProvider.queryForString("select os.OrgStructureCode from tblOrganizationalStructure os inner JOIN tblMobileModuleUser mmu ON os.OrgStructureID = mmu.OrgStructureID");
        id = removeExtraSymbols(id);
        intent.setAction(action);
        intent.setPackage(IR_PACKAGE_NAME);
        intent.setFlags(0);

        intent.putExtra(INT_RET_PARAM_LOGIN, login);
        intent.putExtra(INT_RET_PARAM_PASSWORD, password);
        intent.putExtra(INT_RET_PARAM_ID, id);
        intent.putExtra(INT_RET_PARAM_VISIT_ID, String.valueOf(visitId));
        intent.putExtra(INT_RET_PARAM_STORE_ID, String.valueOf(storeId));

        taskId = removeExtraSymbols(taskId);

        intent.putExtra(INT_RET_PARAM_TASK_ID, taskId);
        String message = "Action = " + action + "; "
                + "Login = " + login + "; "
                + "password = ***; "
                + "id = " + id + "; "
                + "visit_id = " + visitId + "; "
                + "store_id = " + storeId + "; "
                + "task_id = " + taskId;

        intRetailLogger.log(action, IIntelligenceRetailLogger.Status.START.toString(), message);
        Log.d(TAG_IR, message);
        return intent;
    }

    /** Убирает из irSessionId фигурные скобки. irSessionId приходит вида {1233-AAA3-12ab}
     * фигурные скобки убирает, буквы заглавными
     */
    private static String removeExtraSymbols(String irSessionId) {
        return irSessionId.replace("{","").replace("}","").toUpperCase();
    }

    /**
     * On RESULT_OK with a data Uri, the content is read and handed to processIrAppData, whose
     * status is returned. RESULT_OK without data returns an empty string and logs nothing. Any
     * other code always logs an ERROR entry, but the returned status is ERROR only when extras
     * exist and empty otherwise.
     */
    public static String processResultFromIRApp(Context context, int resultCode, Intent data, String keySessionId, String action) {
        String status = "";
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                String result = readFromUri(context, data.getData());
                Log.d(TAG_IR, "result from IRApp " + (result == null ? "null" : result));
                String message = "resultCode = RESULT_OK ";
                status = processIrAppData(keySessionId, message, result, action);
            }
        } else {
            String message = "resultCode = " + resultCode;
            String extras = "";
            if (data != null && data.getExtras() != null) {
                // The external app's error text is taken from the error extra and appended to the
                // logged message.
                extras = data.getExtras().getString("error");
                message += " extras - " + extras;
                status = IIntelligenceRetailLogger.Status.ERROR.toString();
            }
            intRetailLogger.log(action, IIntelligenceRetailLogger.Status.ERROR.toString(), message);
        }
        return status;
    }

    /**
     * Parses the JSON and, for the four result statuses, maps the status to a process state. Only
     * a state other than 1 leads to a database update, and the upload follows only when a session
     * id was given, as on the activity-result path. Other statuses are returned without touching
     * the database. Malformed JSON is caught and logged as ERROR, and an empty status is returned.
     */
    private static String processIrAppData(String keySessionId, String message, String result, String action) {
        String status = "";
        try {
            Gson gson = new Gson();
            IRAppResult irAppResult = gson.fromJson(result, IRAppResult.class);
            // Gson yields null for null or empty input, such as a failed read in readFromUri.
            if (irAppResult == null) {
                intRetailLogger.log(action, IIntelligenceRetailLogger.Status.ERROR.toString(), "irAppResult is empty");
                return status;
            }
            Log.d(TAG_IR, irAppResult.toString());
            status = irAppResult.getStatus();
            message += irAppResult;
            if (IIntelligenceRetailLogger.Status.RESULT_OK.toString().equals(status)
                    || IIntelligenceRetailLogger.Status.RESULT_INPROGRESS.toString().equals(status)
                    || IIntelligenceRetailLogger.Status.RESULT_INPROGRESS_OFFLINE.toString().equals(status)
                    || IIntelligenceRetailLogger.Status.RESULT_EMPTY.toString().equals(status)) {
                // valueOf is reached only after the status has matched one of the four names
                // checked above.
                IIntelligenceRetailLogger.Status irStatus =
                        IIntelligenceRetailLogger.Status.valueOf(status);

                int processState;
                switch (irStatus) {
                    case RESULT_OK:
                        processState = 20;
                        break;
                    case RESULT_EMPTY:
                        // For example, RESULT_EMPTY with 3 photos and 0 scenes gives 3 > 0, so the
                        // state is 2 and the row is updated. With 0 and 0 the state is 1 and
                        // nothing is written.
                        if (irAppResult.getPhotosCounter() + irAppResult.getScenesCounter() > 0) {
                            processState = 2;
                        } else {
                            processState = 1;
                        }
                        break;
                    case RESULT_INPROGRESS:
                    case RESULT_INPROGRESS_OFFLINE:
                        processState = 2;
                        break;
                    default:
                        processState = 1;
                        break;
                }
                if (processState != 1) {
                    updateImgSessionsParams(keySessionId, irAppResult, processState);
                    if(keySessionId != null) {
                        PhotoReportHelper.uploadICData();
                    }
                }
            }

            // Results that arrive by broadcast are not logged here. Other actions log the final
            // status together with the appended result.
            if (!action.equals(IR_BROADCAST_ACTION)) {
                intRetailLogger.log(action, status, message);
            }
        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
            intRetailLogger.log(action, IIntelligenceRetailLogger.Status.ERROR.toString(), jse.getMessage());
        }
        return status;
    }

    /**
     * Reads the result Uri from the result extra. If the database is open and the integration
     * enabled, the result is applied at once and UPDATE_IR_SUMMARY_REPORT_DATA is broadcast so
     * listeners can refresh. Otherwise the JSON is parsed, re-serialized and stored under
     * INTELLIGENCE_RETAIL_APP_DATA. Missing extras, an unreadable Uri and bad JSON each end in an
     * ERROR log entry.
     */
    public static void processBroadcast(Context context, Intent intent) {
        Log.d(TAG_IR, "broadcast received");
        Log.d(TAG_IR, "MainDbProvider.isOpened() " + MainDbProvider.isOpened());
        Log.d(TAG_IR, "ContentFragment.useIRIntrtlApp() " + ContentFragment.useIRIntrtlApp());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String result = readFromUri(context, Uri.parse(extras.getString("result")));
            Log.d(TAG_IR, "result from Broadcast " + (result == null ? "null" : result));
            if (result != null) {
                if (MainDbProvider.isOpened() && ContentFragment.useIRIntrtlApp()) {
                    processIrAppData(null, "", result, IR_BROADCAST_ACTION);
                    context.sendBroadcast(new Intent(UPDATE_IR_SUMMARY_REPORT_DATA));
                } else {
                    try {
                        Gson gson = new Gson();
                        IRAppResult irAppResult = gson.fromJson(result, IRAppResult.class);
                        Log.d(TAG_IR, "broadcast, db closed, irAppResult = " + (irAppResult == null ? " is null" : irAppResult.toString()));
                        if(irAppResult != null) {
                            // Re-serializing keeps only the fields IRAppResult maps, so the stored
                            // text is exactly what processIrAppData will later parse.
                            String jsonRes = gson.toJson(irAppResult);
                            SharedPrefsHlpr.putString("INTELLIGENCE_RETAIL_APP_DATA", jsonRes);
                            intRetailLogger.log(IR_BROADCAST_ACTION, irAppResult.getStatus(), jsonRes);
                        } else {
                            intRetailLogger.log(IR_BROADCAST_ACTION, IIntelligenceRetailLogger.Status.ERROR.toString(), "irAppResult is empty");
                        }
                    } catch (JsonSyntaxException jse) {
                        jse.printStackTrace();
                        intRetailLogger.log(IR_BROADCAST_ACTION, IIntelligenceRetailLogger.Status.ERROR.toString(), jse.getMessage());
                    }
                }
            } else {
                intRetailLogger.log(IR_BROADCAST_ACTION, IIntelligenceRetailLogger.Status.ERROR.toString(), "result from uri is null");
            }
        } else {
            intRetailLogger.log(IR_BROADCAST_ACTION, IIntelligenceRetailLogger.Status.ERROR.toString(), "extras are empty");
        }
    }

    /**
     * Replays a result parked by processBroadcast, and does nothing until the database is open and
     * the integration enabled. The key is reset to an empty string after processing so the same
     * result is not applied again. With a null session id, the row is found via the visit and no
     * upload is triggered.
     */
    public static void checkBroadcastsWhileDbClosed() {
        if (MainDbProvider.isOpened() && ContentFragment.useIRIntrtlApp()) {
            String dataJson = SharedPrefsHlpr.getString("INTELLIGENCE_RETAIL_APP_DATA", "");
            if (!TextUtils.isEmpty(dataJson)) {
                processIrAppData(null, "", dataJson, IR_BROADCAST_ACTION);
                SharedPrefsHlpr.putString("INTELLIGENCE_RETAIL_APP_DATA", "");
            }
        }
    }

    /**
     * Builds a four-line summary from the stored visit stats JSON: photo and scene counts, then
     * those with no data detected. With no stats it returns only the photo count line with 0.
     */
    public static String getIrCameraStatusesText(Context context,
                                                 String sectionId,
                                                 int stepNumber,
                                                 String responseId) {
        Gson gson = new GsonBuilder().create();
        String status;
        String visitStat = DbPhotoReportContentHelper.getVisitStats(true, sectionId, stepNumber, responseId);
        if (!TextUtils.isEmpty(visitStat)) {
            IRAppResult irAppResult = gson.fromJson(visitStat, IRAppResult.class);
            status = context.getString(R.string.ir_status_photoes_count) + " - " + irAppResult.getPhotosCounter() + "\n"
                    + context.getString(R.string.ir_status_scene_count) + " - " + irAppResult.getScenesCounter() + "\n"
                    + context.getString(R.string.ir_status_photoes_count_no_data) + " - " + irAppResult.getNotDetectedPhotosCounter() + "\n"
                    + context.getString(R.string.ir_status_scene_count_no_data) + " - " + irAppResult.getNotDetectedScenesCounter();
        } else {
            status = context.getString(R.string.ir_status_photoes_count) + " - 0";
        }
        return status;
    }

    /**
     * Reads the whole content through the content resolver and concatenates lines without
     * separators, so JSON split over several lines still parses as one string. Any exception is
     * logged under the broadcast action, whichever caller asked, and null is returned.
     */
    private static String readFromUri(Context context, Uri uri) {
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             InputStreamReader isr = new InputStreamReader(inputStream);
             BufferedReader reader = new BufferedReader(isr)) {
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            intRetailLogger.log(IR_BROADCAST_ACTION, IIntelligenceRetailLogger.Status.ERROR.toString(), e.getMessage());
        }
        return null;
    }

    /**
     * The result is stored back as Gson JSON and quoted with sqlEscapeString, which wraps it in
     * single quotes and doubles inner ones. With a session id the row is matched directly. Without
     * one, the visit_id carried in the result selects the row through the response tables.
     */
    private static void updateImgSessionsParams(String keySessionId, IRAppResult irAppResult, int processState) {
        Gson gson = new Gson();
        String visitStat = DatabaseUtils.sqlEscapeString(gson.toJson(irAppResult));
        String query;
        if (keySessionId != null) {
            query = String.format(UPDATE_SESSION_PARAMS, visitStat, String.valueOf(processState),
                    DatabaseUtils.sqlEscapeString(keySessionId));
        } else {
            query = String.format(UPDATE_SESSION_PARAMS_FROM_VISIT, visitStat, String.valueOf(processState),
                    DatabaseUtils.sqlEscapeString(irAppResult.getVisit_id()));
        }
        MainDbProvider.execSQL(query);
    }
}
