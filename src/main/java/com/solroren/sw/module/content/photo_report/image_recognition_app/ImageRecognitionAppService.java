/*
 * Runs as a foreground service that relays work between the content module and the separate IR
 * app. Content code builds request intents with the static helpers, which give them internal
 * actions. The request receiver renames each action to an IR app action and starts the IR app's
 * service explicitly. The IR app answers with result broadcasts, which the result receiver
 * dispatches by action. A quality result triggers a recognition request, a recognition result
 * triggers deduplication of its session, and a deduplication result is saved before its queued
 * responses are processed. The static fileRootPath, set by initFolder, is the folder where
 * deduplication input files are written and against which returned file URIs are checked.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.notification.ServiceNotificationsIds;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.photo_report.image_recognition_app.data_models.RecognizedImage;
import com.solroren.sw.module.content.photo_report.image_recognition_app.db.DbIrApp;
import com.solroren.sw.module.content.photo_report.image_recognition_app.responses_processing.IrResponsesProcessor;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ImageRecognitionAppService extends Service {
    private static final String TAG = ImageRecognitionAppService.class.getSimpleName();

    /**
     * Extra keys put on intents sent to the IR app and read from the broadcasts it sends back.
     */
    static final String EXTRA_FILE_MODEL = "EXTRA_FILE_MODEL";
    static final String EXTRA_LIST_FILE_MODELS = "EXTRA_LIST_FILE_MODELS";
    static final String EXTRA_SHARPNESS_THRESHOLD = "EXTRA_SHARPNESS_THRESHOLD";
    static final String EXTRA_PERSPECTIVE_ANGLES_THRESHOLD = "EXTRA_PERSPECTIVE_ANGLES_THRESHOLD";
    static final String EXTRA_CONTENT_WEB_SERVICE_URL = "EXTRA_CONTENT_WEB_SERVICE_URL";
    static final String EXTRA_NEED_DOWNLOAD_MODELS = "EXTRA_NEED_DOWNLOAD_MODELS";
    static final String EXTRA_FILE_LOCATION = "EXTRA_FILE_LOCATION";
    static final String EXTRA_FACING_GLUED = "EXTRA_FACING_GLUED";
    static final String EXTRA_SAME_LABEL_GLUED_ONLY = "EXTRA_SAME_LABEL_GLUED_ONLY";
    static final String EXTRA_OVERLAP_KOEF = "EXTRA_OVERLAP_KOEF";
    static final String EXTRA_REMOVE_PARTIALLY_VISIBLE_BOXES = "EXTRA_REMOVE_PARTIALLY_VISIBLE_BOXES";

    /**
     * Overlap margins copied from user preferences into each non-empty deduplication request.
     */
    static final String EXTRA_OVERLAPPING_LEFT = "EXTRA_OVERLAPPING_LEFT";
    static final String EXTRA_OVERLAPPING_RIGHT = "EXTRA_OVERLAPPING_RIGHT";
    static final String EXTRA_OVERLAPPING_TOP = "EXTRA_OVERLAPPING_TOP";
    static final String EXTRA_OVERLAPPING_BOTTOM = "EXTRA_OVERLAPPING_BOTTOM";

    /**
     * Names both the folder under the external files directory and the prefix of each
     * deduplication input file name.
     */
    public final static String MODELS_DIR = "models";

    /**
     * Keys and values of the log-result broadcast; addLog treats a missing RESULT_LOG_TYPE as
     * LOG_ANOTHER.
     */
    static final String RESULT_LOG_TYPE = "RESULT_LOG_TYPE";
    static final String LOG_MODEL_LOAD = "LOG_MODEL_LOAD";
    static final String LOG_ANOTHER = "LOG_ANOTHER";
    static final String LOG_EXTRA_DURATION = "LOG_EXTRA_DURATION";


    /**
     * Actions of intents sent straight to the IR app's service; ACTION_START is used by
     * IrAppChecker.startIrApp.
     */
    static final String ACTION_START = "com.solroren.sw.irmobile.ImageRecognitionService.Start";
    static final String ACTION_CHECK_QUALITY = "com.solroren.sw.irmobile.ImageRecognitionService.CheckQuality";
    static final String ACTION_RECOGNIZE_IMAGE = "com.solroren.sw.irmobile.ImageRecognitionService.RecognizeImage";
    static final String ACTION_DEDUPLICATE_RESULTS = "com.solroren.sw.irmobile.ImageRecognitionService.DeduplicateResults";
    static final String RESULT_ADD_LOG = "com.solroren.sw.irmobile.ImageRecognitionService.AddLog";

    /**
     * Result actions the IR app broadcasts back; together with RESULT_ADD_LOG they make up the
     * result receiver's filter.
     */
    static final String RESULT_CHECK_QUALITY = "com.solroren.sw.irmobile.ImageRecognitionService.ResultCheckQuality";
    static final String RESULT_RECOGNIZE_IMAGE = "com.solroren.sw.irmobile.ImageRecognitionService.ResultRecognizeImage";
    static final String RESULT_DEDUPLICATE_RESULTS = "com.solroren.sw.irmobile.ImageRecognitionService.ResultDeduplicateResults";

    /**
     * Absolute path of the models folder. It is static so the static deduplicate helper can use
     * it, and it is null until initFolder runs.
     */
    private static String fileRootPath;

    public static final String URI = "URI";
    /**
     * Internal request actions that the request receiver listens for and forwards to the IR app.
     */
    private static final String CHECK_QUALITY_BROADCAST = "CHECK_QUALITY_BROADCAST";
    private static final String DEDUPLICATE_RESULTS_BROADCAST = "DEDUPLICATE_RESULTS_BROADCAST";
    private static final String RECOGNIZE_IMAGE_BROADCAST = "RECOGNIZE_IMAGE_BROADCAST";


    /**
     * Goes into the foreground first, then prepares the models folder so fileRootPath is set
     * before any result URI is checked against it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        startForeground();
        initFolder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand begin");
        // Repeated on every start, so each start also reposts the foreground and summary
        // notifications.
        startForeground();
        registerReceivers();
        // Starts the IR app with pending not-recognized images if it is installed; otherwise it
        // opens its store page.
        initData();
        Log.d(TAG, "onStartCommand end ");
        // Sticky, so the system recreates the service after killing it and calls onStartCommand
        // again, which registers the receivers and starts the IR app anew.
        return Service.START_STICKY;
    }

    /**
     * Shows the running-service notification as this service's foreground notification and reposts
     * the services summary notification.
     */
    private void startForeground() {
        CoreApplication app = CoreApplication.getApplication();
        Notification notification = app.getServiceNotification(getString(R.string.label_notification_ai_shelf_r_service_is_running));
        startForeground(ServiceNotificationsIds.NOTIFICATION_ID_IMAGE_RECOGNITION_MOBILE_APP, notification);
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID, app.getSummaryNotificationInstance());
    }

    /**
     * Called on newer platforms when the foreground service time limit is reached. The service
     * records the timeout and stops itself, since the platform expects it to stop soon after this
     * callback.
     */
    @RequiresApi(api = Build.VERSION_CODES.VANILLA_ICE_CREAM)
    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        CoreApplication.setKilledServiceByTimeout();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy ");
        // Both receivers are registered in onStartCommand; unregistering them here ends the
        // relaying together with the service.
        unregisterReceiver(mRequestForIrReceiver);
        unregisterReceiver(mResultFromIrReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * Builds a quality-check request for one image: the model as JSON plus the sharpness and
     * perspective-angle thresholds from user preferences.
     */
    public static Intent getCheckQualityIntent(RecognizedImage model) {
        Logger.log(Event.CheckQuality, Activity.Start, "image = " + model);
        Intent intent = getIrAppIntent(model, CHECK_QUALITY_BROADCAST);

        Integer epsilonSharpnessPref = UserPrefs.getObj().SHARPNESS_THRESHOLD.get();
        // The boxed value goes in as a Serializable extra, so a null preference is stored as null
        // rather than being unboxed.
        intent.putExtra(EXTRA_SHARPNESS_THRESHOLD, (Serializable) epsilonSharpnessPref);

        Integer angleThreshold = UserPrefs.getObj().PERSPECTIVE_ANGLES_THRESHOLD.get();
        intent.putExtra(EXTRA_PERSPECTIVE_ANGLES_THRESHOLD, (Serializable) angleThreshold);
        return intent;
    }

    /**
     * Puts the model as JSON under EXTRA_FILE_MODEL on a new intent with the given action.
     */
    public static Intent getIrAppIntent(RecognizedImage model, String action) {
        Intent intent = new Intent(action);
        String json = new Gson().toJson(model);
        intent.putExtra(EXTRA_FILE_MODEL, json);
        return intent;
    }

    /**
     * Builds a deduplication request. The image groups are written to a file instead of being put
     * inline, and only the file's content URI and the overlap margins go in the intent. An empty
     * outer list gives an intent with just the action.
     */
    public static Intent getIrAppDeduplicateIntent(List<List<RecognizedImage>> listModel) {
        Intent intent = new Intent(DEDUPLICATE_RESULTS_BROADCAST);
        UserPrefs userPrefs = UserPrefs.getObj();

        if (listModel.size() > 0) {
            String listImageModelsJson = new Gson().toJson(listModel);
            Log.d(TAG, "listImageModelsJson " + listImageModelsJson);

            // The helper is static and can run before any instance's onCreate, so the folder is
            // set up here on demand.
            if (fileRootPath == null) {
                initFolder();
            }
            // Example: "models" + a random UUID + ".txt" gives a name like models<uuid>.txt inside
            // the models folder, so separate requests get separate files.
            String fileUuid = MODELS_DIR + UUID.randomUUID().toString() + ".txt";
            final File file = IrAppHelper.writeResultToFile(fileRootPath, fileUuid, listImageModelsJson);
            // A FileProvider URI, not a path, goes in the intent so that sendRequestToIrApp can
            // grant the IR app access to it.
            final Uri fileUri = FileProviderUtils.getFileProviderUri(CoreApplication.getContext(), file);

            intent.putExtra(URI, fileUri.toString());
            intent.putExtra(EXTRA_OVERLAPPING_LEFT, userPrefs.OVERLAPPING_LEFT.get());
            intent.putExtra(EXTRA_OVERLAPPING_RIGHT, userPrefs.OVERLAPPING_RIGHT.get());
            intent.putExtra(EXTRA_OVERLAPPING_TOP, userPrefs.OVERLAPPING_TOP.get());
            intent.putExtra(EXTRA_OVERLAPPING_BOTTOM, userPrefs.OVERLAPPING_BOTTOM.get());
        }
        return intent;
    }

    /**
     * Receives internal requests from the content module and forwards them to the IR app.
     */
    private final BroadcastReceiver mRequestForIrReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendRequestToIrApp(context, intent);
        }
    };

    /**
     * Receives result broadcasts from the IR app; it is registered as exported so another app can
     * deliver them.
     */
    private final BroadcastReceiver mResultFromIrReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            processIrResult(context, intent);
        }
    };

    private void registerReceivers() {
        //request for IR app
        IntentFilter mRequestForIrIntentFilter = new IntentFilter(CHECK_QUALITY_BROADCAST);
        mRequestForIrIntentFilter.addAction(RECOGNIZE_IMAGE_BROADCAST);
        mRequestForIrIntentFilter.addAction(DEDUPLICATE_RESULTS_BROADCAST);
        // From API 33 the exported state is passed explicitly: requests are kept to this app,
        // while results must be receivable from the IR app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mRequestForIrReceiver, mRequestForIrIntentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mRequestForIrReceiver, mRequestForIrIntentFilter);
        }

        //result from IR app
        IntentFilter commandFilter = new IntentFilter(RESULT_CHECK_QUALITY);
        commandFilter.addAction(RESULT_RECOGNIZE_IMAGE);
        commandFilter.addAction(RESULT_DEDUPLICATE_RESULTS);
        commandFilter.addAction(RESULT_ADD_LOG);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mResultFromIrReceiver, commandFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(mResultFromIrReceiver, commandFilter);
        }
    }

    private void initData() {
        IrAppChecker.checkInstalledStart(ImageRecognitionAppService.this, true);
    }

    /**
     * Sets fileRootPath to the models folder under the app's external files directory and creates
     * the folder when it does not exist.
     */
    private static void initFolder() {
        final Context context = CoreApplication.getContext();
        File externalAppResultsDir = context.getExternalFilesDir(null);
        fileRootPath = externalAppResultsDir.getAbsolutePath() + File.separator + MODELS_DIR;
        IrAppHelper.createFolderIfNotExsist(fileRootPath);
    }

    /**
     * Method will send the request from Content Module to start the work in IR application
     *
     * @param intent  Request from Content module
     */
    private void sendRequestToIrApp(Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        String action = intent.getAction();
        // The filter admits only the three request actions, so a recognize request, which has no
        // case, is forwarded with its action unchanged.
        switch (action) {
            case CHECK_QUALITY_BROADCAST:
                // A quality check needs only the action renamed, because the model JSON and
                // thresholds already travel as extras.
                intent.setAction(ACTION_CHECK_QUALITY);
                break;
            case DEDUPLICATE_RESULTS_BROADCAST:
                // The URI from getIrAppDeduplicateIntent becomes the intent data with its MIME
                // type, and the read and write grants let the IR app open the file.
                final String fileModelUriK = intent.getStringExtra(URI);
                final Uri listImageModelsUri = Uri.parse(fileModelUriK);

                ContentResolver contentResolver = ImageRecognitionAppService.this.getContentResolver();
                final String type = contentResolver.getType(listImageModelsUri);
                intent.setDataAndType(listImageModelsUri, type);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(ACTION_DEDUPLICATE_RESULTS);
                break;
        }

        // Explicit component, so the intent reaches only the IR app's service, which is started as
        // a foreground service.
        intent.setComponent(new ComponentName(IrAppChecker.IR_APP_PACKAGE_NAME, IrAppChecker.IR_APP_SERVICE_NAME));
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Method will process the result from IR application
     *
     * @param intent  Result from IR Application
     */
    private void processIrResult(Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        String action = intent.getAction();
        // Each result action maps to exactly one handler.
        switch (action) {
            case RESULT_CHECK_QUALITY:
                processImageQuality(extras);
                break;
            case RESULT_ADD_LOG:
                addLog(extras);
                break;
            case RESULT_RECOGNIZE_IMAGE:
                processRecognitionResult(extras);
                break;
            case RESULT_DEDUPLICATE_RESULTS:
                processDeduplicationResult(extras);
                break;
        }
    }

    private void addLog(Bundle extras) {
        if (extras == null) return;
        // Example: RESULT_LOG_TYPE = LOG_MODEL_LOAD logs IrAppLoadModels; any other or missing
        // type logs IrAppLogAnother, with the duration string as the message.
        final String logType = extras.getString(RESULT_LOG_TYPE, LOG_ANOTHER);
        final String duration = extras.getString(LOG_EXTRA_DURATION, "");
        final Event event = logType.equals(LOG_MODEL_LOAD) ? Event.IrAppLoadModels : Event.IrAppLogAnother;

        Logger.log(event, Activity.Result, duration);
    }

    private void processRecognitionResult(Bundle extras) {
        // A missing or zero duration is not logged; the same rule holds in the other result
        // handlers.
        final long duration = extras.getLong(LOG_EXTRA_DURATION, 0);
        if (duration > 0) {
            Logger.log(Event.IrAppRecognition, Activity.Result, String.valueOf(duration));
        }

        String fileModelJson = extras.getString(EXTRA_FILE_MODEL);
        RecognizedImage recognizedImage = new Gson().fromJson(fileModelJson, RecognizedImage.class);
        Log.d(TAG, "recognizedImage " + recognizedImage);

        Logger.log(Event.ProcessRecognitionResult, Activity.Start, "recognizedImage = " + recognizedImage);

        // The result is saved and advanced only when this check passes for the content file;
        // otherwise it is dropped.
        if (DbIrApp.wasNotAlreadyRecognizedOrDeleted(recognizedImage.getContentFileId())) {
            DbIrApp.saveRecognizedImage(recognizedImage);
            // 3 - recognized, 4 - nothing recognized
            int eventResultState = recognizedImage.getRecognizedProducts().size() > 0 ? 3 : 4;
            IrAppHelper.updateIrStatuses(ImageRecognitionAppService.this, recognizedImage, eventResultState, null);

            String sessionId = recognizedImage.getSessionId();
            // The session id is quoted, e.g. abc becomes 'abc', before it is handed on for
            // deduplication.
            IrAppHelper.sendSessionsForDeduplication("'" + sessionId + "'");
        }
    }

    /**
     * Reads the deduplicated groups from the file URI returned by the IR app, saves them, and
     * resumes queued responses for the response id they map to.
     */
    private void processDeduplicationResult(Bundle extras) {
        final long duration = extras.getLong(LOG_EXTRA_DURATION, 0);
        if (duration > 0) {
            Logger.log(Event.IrAppDeduplication, Activity.Result, String.valueOf(duration));
        }

        final String fileModelUriS = extras.getString(EXTRA_FILE_MODEL);
        if (fileModelUriS != null) {
            final Uri fileModelUri = Uri.parse(fileModelUriS);
            // Only a file of this app's models folder, as the deduplication request handed it out,
            // is read and deleted
            final String fileName = fileModelUri.getLastPathSegment();
            if (fileName == null || !fileModelUri.equals(FileProviderUtils.getFileProviderUri(this, new File(fileRootPath, fileName)))) {
                return;
            }
            final String deduplicatedModelsListJson = IrAppHelper.readFromUri(ImageRecognitionAppService.this, fileModelUri);

            if (deduplicatedModelsListJson != null) {
                // The file holds a JSON array of arrays of images, the same shape as the
                // List<List<RecognizedImage>> sent for deduplication.
                RecognizedImage[][] deduplicatedModels = new Gson().fromJson(deduplicatedModelsListJson, RecognizedImage[][].class);
                Log.d(TAG, "deduplicatedModels " + Arrays.deepToString(deduplicatedModels));

                Logger.log(Event.ProcessDeduplicationResult, Activity.Start,
                        "deduplicatedModels = " + Arrays.deepToString(deduplicatedModels));

                DbIrApp.saveDeduplicationResult(deduplicatedModels);
                String responseId = DbIrApp.getResponseId(deduplicatedModels);
                // A null response id leaves the queue untouched.
                if (responseId != null) {
                    IrResponsesProcessor.processIrResultsInQueue(responseId);
                }
            }

            // The file is deleted even when it could not be read, as long as its URI passed the
            // folder check.
            int deleted = ImageRecognitionAppService.this.getContentResolver().delete(fileModelUri, null, null);
            Log.d(TAG, "deleted " + deleted + ", uri " + fileModelUri);
        }
    }

    /**
     * Handles a quality result: the quality is stored first, and the status update and recognition
     * request follow only for files not deleted.
     */
    private void processImageQuality(Bundle extras) {
        final long duration = extras.getLong(LOG_EXTRA_DURATION, 0);
        if (duration > 0) {
            Logger.log(Event.IrAppCheckQuality, Activity.Result, String.valueOf(duration));
        }

        String recognizedImageString = extras.getString(EXTRA_FILE_MODEL);
        RecognizedImage recognizedModel = new Gson().fromJson(recognizedImageString, RecognizedImage.class);
        String qualityStatus = recognizedModel.getQualityStatus();
        Log.d(TAG, "qualityStatus " + qualityStatus);

        String contentFileId = recognizedModel.getContentFileId();
        Logger.log(Event.ProcessImageQualityResult, Activity.Start, "contentFileId = " + contentFileId);

        // save quality status to database
        DbIrApp.saveImageQuality(contentFileId, qualityStatus);
        // Quality is saved even for a deleted file, but that file gets no status update and no
        // recognition request.
        if (!DbIrApp.wasNotDeleted(contentFileId)) {
            return;
        }

        // update IR local status (2 - quality received)
        final int localStatus = 2;
        IrAppHelper.updateIrStatuses(ImageRecognitionAppService.this, recognizedModel, localStatus, qualityStatus);

        // The JSON is forwarded exactly as received, so the recognition request carries the model
        // together with its quality status.
        sendIrRecognizeRequest(recognizedImageString); // send IR recognition request
    }

    /**
     * Sends the recognition request straight to the IR app's service rather than through the
     * internal broadcast. It adds the gluing, overlap and partial-box settings from user
     * preferences.
     */
    private void sendIrRecognizeRequest(String recognizedImageString) {
        Intent recognizeIntent = new Intent(ACTION_RECOGNIZE_IMAGE);
        recognizeIntent.putExtra(EXTRA_FILE_MODEL, recognizedImageString);

        Boolean facingGluedPref = UserPrefs.getObj().FACING_GLUED.get();
        recognizeIntent.putExtra(EXTRA_FACING_GLUED, (Serializable) facingGluedPref);

        Boolean sameLabelGluedOnlyPref = UserPrefs.getObj().SAME_LABEL_GLUED_ONLY.get();
        recognizeIntent.putExtra(EXTRA_SAME_LABEL_GLUED_ONLY, (Serializable) sameLabelGluedOnlyPref);

        Float overlapKoefPref = UserPrefs.getObj().OVERLAP_KOEF.get();
        recognizeIntent.putExtra(EXTRA_OVERLAP_KOEF, (Serializable) overlapKoefPref);

        Boolean removePartiallyVisibleBoxesPref = UserPrefs.getObj().REMOVE_PARTIALLY_VISIBLE_BOXES.get();
        recognizeIntent.putExtra(EXTRA_REMOVE_PARTIALLY_VISIBLE_BOXES, (Serializable) removePartiallyVisibleBoxesPref);

        recognizeIntent.setComponent(new ComponentName(IrAppChecker.IR_APP_PACKAGE_NAME, IrAppChecker.IR_APP_SERVICE_NAME));
        ContextCompat.startForegroundService(ImageRecognitionAppService.this, recognizeIntent);
    }


}
