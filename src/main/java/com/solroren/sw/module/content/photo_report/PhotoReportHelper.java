/*
 * Tracks image-recognition progress for one photo report page, identified by response, section and
 * step, or for one IR session, and turns it into a multi-line status text. The update methods
 * refresh counts and flags from DbPhotoReportContentHelper into fields. getStatusesText only reads
 * those fields, so its text reflects the last refresh. Page state survives recreation through
 * onSaveInstanceState and the Bundle constructor. Sending drops empty content, clears puzzle and
 * stitcher data, deactivates fully deactivated sessions, records process state 2 and then starts
 * the upload. Static helpers broadcast intents limited to the app's own package.
 */
package com.solroren.sw.module.content.photo_report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.image_stitcher.DbImageStitcher;
import com.solroren.sw.module.content.manager.ContentFile;
import com.solroren.sw.module.content.photo_puzzle_content.content.DbPhotoPuzzle;
import com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app.AiSrCameraAppHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;

public class PhotoReportHelper {
    public static final String UPDATE_IR_REASONS_SESSION_NO_RESULT = "UPDATE_IR_REASONS_SESSION_NO_RESULT";
    public static final String CONTENT_FILE_PATH_TO_UPDATE = "CONTENT_FILE_PATH_TO_UPDATE";
    /**
     * The string value differs from the constant's name, so receivers must read this extra through
     * the constant.
     */
    public static final String CONTENT_ID_TO_UPDATE = "CONTENT_FILE_ID_TO_UPDATE";
    public static final String PHOTO_STATE_TO_SET = "PHOTO_STATE_TO_SET";
    public static final String PHOTO_QUALITY_STATUS = "PHOTO_QUALITY_STATUS";
    /**
     * Private Bundle keys used only by onSaveInstanceState and the Bundle constructor; both must
     * use the same set.
     */
    private static final String BUNDLE_RESPONSE_ID = "BUNDLE_RESPONSE_ID";
    private static final String BUNDLE_SECTION_ID = "BUNDLE_SECTION_ID";
    private static final String BUNDLE_STEP_NUMBER = "BUNDLE_STEP_NUMBER";
    private static final String BUNDLE_IS_REVIEW = "BUNDLE_IS_REVIEW";
    private static final String BUNDLE_TOTAL_FILES_COUNT = "BUNDLE_TOTAL_FILES_COUNT";
    private static final String BUNDLE_UPLOADED_FILES_COUNT = "BUNDLE_UPLOADED_FILES_COUNT";
    private static final String BUNDLE_FILES_COUNT_TO_RECOGNIZE = "BUNDLE_FILES_COUNT_TO_RECOGNIZE";
    private static final String BUNDLE_RECOGNIZED_FILES_COUNT = "BUNDLE_RECOGNIZED_FILES_COUNT";
    private static final String BUNDLE_HAS_SESSIONS_WITH_NO_RESULT = "BUNDLE_HAS_SESSIONS_WITH_NO_RESULT";
    private static final String BUNDLE_HAS_NOT_SEND_CHANGES = "BUNDLE_HAS_NOT_SEND_CHANGES";
    public static final String UPDATE_IR_STATUSES = "UPDATE_IR_STATUSES";
    public static final String CALCULATION_DIALOG = "CALCULATION_DIALOG";
    public static final String TO_SHOW_DIALOG = "TO_SHOW_DIALOG";
    public static final String UPDATE_IR_RESPONSES = "UPDATE_IR_RESPONSES";
    public static final String CONTENT_IDS_TO_UPDATE = "CONTENT_IDS_TO_UPDATE";
    public static final String PAGES_TO_UPDATE = "PAGES_TO_UPDATE";

    /**
     * Page identity passed to every page-scoped query. It stays null or 0 when the session-only
     * constructor is used.
     */
    private String mResponseId;
    private String mSectionId;
    private int mStepNumber;
    private final boolean mIsReview;
    /**
     * Cached counts. Each changes only when its matching update method runs or the Bundle
     * constructor restores it.
     */
    private int mTotalFilesCountToUpload;
    private int mUploadedFilesCount;
    private int mFilesCountToRecognize;
    private int mRecognizedFilesCount;
    private boolean mHasSessionsWithNoResult;
    private boolean mHasNotSendChanges;
    /**
     * Set only by updateHasSmToSend. Null or empty means there is nothing to send, and it is not
     * saved to the Bundle.
     */
    private String mIrSessionsToSend;
    /**
     * Passed to every count query. It is set by the session constructor or getOrCreateIrSession
     * and is not saved, so it is null after a restore.
     */
    private String mIrSessionId;
    /**
     * Both switches are read once, when the instance is built. A later preference change does not
     * affect a helper that already exists.
     */
    private final boolean mUseExternalIR = UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get();
    private final boolean mUseAiShelfRecognitionApp = ContentFragment.useAiShelfRecognitionApp();


    /**
     * Keys missing from the Bundle give Bundle defaults: null, 0 or false.
     */
    public PhotoReportHelper(Bundle savedInstanceState) {
        mResponseId = savedInstanceState.getString(BUNDLE_RESPONSE_ID);
        mSectionId = savedInstanceState.getString(BUNDLE_SECTION_ID);
        mStepNumber = savedInstanceState.getInt(BUNDLE_STEP_NUMBER);
        mIsReview = savedInstanceState.getBoolean(BUNDLE_IS_REVIEW);
        mTotalFilesCountToUpload = savedInstanceState.getInt(BUNDLE_TOTAL_FILES_COUNT);
        mUploadedFilesCount = savedInstanceState.getInt(BUNDLE_UPLOADED_FILES_COUNT);
        mFilesCountToRecognize = savedInstanceState.getInt(BUNDLE_FILES_COUNT_TO_RECOGNIZE);
        mRecognizedFilesCount = savedInstanceState.getInt(BUNDLE_RECOGNIZED_FILES_COUNT);
        mHasSessionsWithNoResult = savedInstanceState.getBoolean(BUNDLE_HAS_SESSIONS_WITH_NO_RESULT, false);
        mHasNotSendChanges = savedInstanceState.getBoolean(BUNDLE_HAS_NOT_SEND_CHANGES, false);
    }

    public PhotoReportHelper(String responseId, String sectionId, int stepNumber, boolean isReview) {
        mResponseId = responseId;
        mSectionId = sectionId;
        mStepNumber = stepNumber;
        mIsReview = isReview;
    }


    /**
     * Leaves the page identity null and 0, so page-scoped queries made through this instance get
     * nulls.
     */
    public PhotoReportHelper(String sessionId, boolean isReview) {
        mIrSessionId = sessionId;
        mIsReview = isReview;
    }

    public PhotoReportHelper(PhotoReportInfo photoReportInfo, boolean isReview) {
        this(photoReportInfo.getResponseId(), photoReportInfo.getSectionId(), photoReportInfo.getStepNumber(), isReview);
    }

    public String getResponseId() {
        return mResponseId;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_RESPONSE_ID, mResponseId);
        outState.putString(BUNDLE_SECTION_ID, mSectionId);
        outState.putInt(BUNDLE_STEP_NUMBER, mStepNumber);
        outState.putBoolean(BUNDLE_IS_REVIEW, mIsReview);
        outState.putInt(BUNDLE_TOTAL_FILES_COUNT, mTotalFilesCountToUpload);
        outState.putInt(BUNDLE_UPLOADED_FILES_COUNT, mUploadedFilesCount);
        outState.putInt(BUNDLE_FILES_COUNT_TO_RECOGNIZE, mFilesCountToRecognize);
        outState.putInt(BUNDLE_RECOGNIZED_FILES_COUNT, mRecognizedFilesCount);
        outState.putBoolean(BUNDLE_HAS_SESSIONS_WITH_NO_RESULT, mHasSessionsWithNoResult);
        outState.putBoolean(BUNDLE_HAS_NOT_SEND_CHANGES, mHasNotSendChanges);
    }

    /**
     * The AI shelf app path comes first and leaves the cached counts alone. On the external IR
     * path the unsent-changes flag is refreshed first because the check below reads it. Counts are
     * reloaded only when there are no unsent changes or no session id is known.
     */
    public String updateAllStatuses(Context context) {
        String statusesText = "";
        if (mUseAiShelfRecognitionApp) {
            statusesText = AiSrCameraAppHelper.getIrCameraStatusesText(context, mSectionId, mStepNumber, mResponseId);
        } else if (mUseExternalIR) {
            updateHasNotSendChanges();
            if (!mHasNotSendChanges || mIrSessionId == null) {
                // In review mode the total is fetched only while it is still 0. For example, a
                // restored total of 5 stays 5 even if the database now holds 6.
                if (!mIsReview || mTotalFilesCountToUpload == 0) {
                    updateTotalAddedFiles();
                }
                updateUploadedFiles();
                updateFilesToRecognize();
                updateRecognizedFiles();
                updateHasSessionsWithNoResult();
            }
            statusesText = getStatusesText(context);
        }
        return statusesText;
    }

    public String updateTotalAddedFiles(Context context) {
        String statusesText = "";
        if (mUseExternalIR) {
            updateTotalAddedFiles();
            statusesText = getStatusesText(context);
        }
        return statusesText;
    }

    /**
     * After an upload the total, the uploaded count and the waiting count can change. The
     * recognized count and the flags are left as they were.
     */
    public String updateOnUploadFile(Context context) {
        String statusesText = "";
        if (mUseExternalIR) {
            updateTotalAddedFiles();
            updateUploadedFiles();
            updateFilesToRecognize();
            statusesText = getStatusesText(context);
        }
        return statusesText;
    }

    /**
     * On failure only the sticky no-result flag is refreshed, and the recognized count keeps its
     * last value.
     */
    public String updateOnRecognizeFiles(Context context, boolean isSuccess) {
        String statusesText = "";
        if (mUseAiShelfRecognitionApp) {
            statusesText = AiSrCameraAppHelper.getIrCameraStatusesText(context, mSectionId, mStepNumber, mResponseId);
        } else if (mUseExternalIR) {
            updateFilesToRecognize();
            if (isSuccess) {
                updateRecognizedFiles();
            } else {
                updateHasSessionsWithNoResult();
            }
            statusesText = getStatusesText(context);
        }
        return statusesText;

    }

    /**
     * The "no photo" text is used only when there are no unsent changes, no no-result sessions,
     * and the total, waiting and recognized counts add up to 0. The uploaded count is not part of
     * that check. Example: total 3, uploaded 2, waiting 1, recognized 0 and both flags false give
     * two lines, "sent 2 of 3" and "waiting for 1".
     */
    public String getStatusesText(Context context) {
        String statusesText;
        if (!mHasNotSendChanges && mTotalFilesCountToUpload + mFilesCountToRecognize + mRecognizedFilesCount == 0
                && !mHasSessionsWithNoResult) {
            statusesText = context.getString(R.string.ir_status_no_photo);
        } else {
            statusesText = "";
            // With unsent changes and a known session, all count lines are hidden. With unsent
            // changes and no session, only the upload line can show.
            if (!mHasNotSendChanges || mIrSessionId == null) {
                if (mTotalFilesCountToUpload > 0) {
                    statusesText += String.format(context.getString(R.string.ir_status_photoes_send),
                            mUploadedFilesCount, mTotalFilesCountToUpload);
                }
                if (!mHasNotSendChanges && mFilesCountToRecognize > 0) {
                    // A newline is added only when earlier text exists, so the result never starts
                    // with a blank line.
                    statusesText += (TextUtils.isEmpty(statusesText)? "" : "\n") + String.format(
                            context.getString(R.string.ir_status_waiting_for_ir_results), mFilesCountToRecognize);
                }
                if (!mHasNotSendChanges && mRecognizedFilesCount > 0) {
                    statusesText += (TextUtils.isEmpty(statusesText)? "" : "\n") + String.format(
                            context.getString(R.string.ir_status_received_recognition_result), mRecognizedFilesCount);
                }
            }
            if (mHasNotSendChanges) {
                statusesText += (TextUtils.isEmpty(statusesText)? "" : "\n") +
                        context.getString(R.string.ir_status_there_are_unsent_changes);
            }
            if (mHasSessionsWithNoResult) {
                statusesText += (TextUtils.isEmpty(statusesText)? "" : "\n") +
                        context.getString(R.string.ir_status_with_no_recognition_result);
            }
        }
        return statusesText;
    }

    private void updateTotalAddedFiles() {
        mTotalFilesCountToUpload = DbPhotoReportContentHelper.getTotalFilesCountToUpload(mSectionId, mStepNumber,
                mResponseId, mIrSessionId);
    }

    private void updateUploadedFiles() {
        // When the total is 0 the uploaded count keeps its previous value. That value is not
        // shown, because the upload line needs a total above 0.
        if (mTotalFilesCountToUpload > 0) {
            mUploadedFilesCount = DbPhotoReportContentHelper.getUploadedFiles(mSectionId, mStepNumber,
                    mResponseId, mIrSessionId);
        }
    }

    private void updateFilesToRecognize() {
        mFilesCountToRecognize = DbPhotoReportContentHelper.getFilesToRecognize(mSectionId, mStepNumber,
                mResponseId, mIrSessionId);
    }

    private void updateRecognizedFiles() {
        mRecognizedFilesCount = DbPhotoReportContentHelper.getRecognizedFiles(mSectionId, mStepNumber,
                mResponseId, mIrSessionId);
    }

    private void updateHasSessionsWithNoResult() {
        // Once true, the flag stays true for this instance and is never queried again.
        if (!mHasSessionsWithNoResult) {
            mHasSessionsWithNoResult = DbPhotoReportContentHelper.getHasSessionsWithNoResult(mSectionId, mStepNumber,
                    mResponseId, mIrSessionId);
        }
    }

    private void updateHasNotSendChanges() {
        // In review mode the flag is never queried and keeps its restored value or false.
        if (!mIsReview) {
            mHasNotSendChanges = DbPhotoReportContentHelper.getHasNotSendChanges(mSectionId, mStepNumber,
                    mResponseId, mIrSessionId);
        }
    }

    public boolean isReview() {
        return mIsReview;
    }

    /**
     * Returns a string resource id.
     */
    public int getButtonSendExitText() {
        return (!mIsReview && mUseExternalIR) ? R.string.content_button_send_exit_photo_report :
                R.string.content_to_questionnaire;
    }

    /**
     * Also needs a session to send. That depends on updateHasSmToSend having been called first,
     * otherwise the questionnaire label is returned.
     */
    public int getButtonSendExitTextNew() {
        return (!mIsReview && mUseExternalIR && hasIrSessionToSend()) ? R.string.content_button_send_exit_photo_report :
                R.string.content_to_questionnaire;
    }

    /**
     * Returns false until updateHasSmToSend has filled mIrSessionsToSend.
     */
    public boolean showDialogOnBackPress() {
        return !TextUtils.isEmpty(mIrSessionsToSend);
    }
    public void updateHasSmToSend() {
        // In review mode or with external IR off, the field keeps its earlier value.
        if (!mIsReview && mUseExternalIR) {
            mIrSessionsToSend = DbPhotoReportContentHelper.getIrSessionsToSendForPage(mSectionId, mStepNumber,
                    mResponseId);
        }
    }
    public boolean hasIrSessionToSend() {
        return !TextUtils.isEmpty(mIrSessionsToSend);
    }

    public boolean getButtonSendExitEnableForCurrentSession(String localPath) {
        // Returns true, meaning enabled, in review mode or when external IR is off, without
        // querying the database.
        return !mIsReview && mUseExternalIR ? DbPhotoReportContentHelper.canSendCurrentSession(localPath) : true;
    }

    public boolean toShowConfirmDialog() {
        return !mIsReview && mUseExternalIR &&
                !Preferences.getObj().B_DONT_SHOW_IR_DIALOG_AGAIN.get();
    }

    /**
     * Same as toShowConfirmDialog, plus a pending session to send.
     */
    public boolean toShowConfirmDialogNew() {
        return !mIsReview && mUseExternalIR &&
                !Preferences.getObj().B_DONT_SHOW_IR_DIALOG_AGAIN.get() &&
                hasIrSessionToSend();
    }

    /**
     * Finishes the activity in every branch except when sessions are sent with callback false. In
     * that case the caller is expected to finish it. The finish also happens when no unsent
     * sessions were found and the send was skipped.
     */
    public void onButtonSendClick(Activity activity, boolean callback) {
        if (!mIsReview && mUseExternalIR) {
            if (hasIrSessionToSend()) {
                String notSendSessionsForPage = DbPhotoReportContentHelper.getIrNotSendSessionsForPage(mSectionId,
                        mStepNumber, mResponseId);
                dropEmptyAndSendPhotoReport(notSendSessionsForPage, mIrSessionsToSend);
                if (callback) {
                    activity.finish();
                }
            } else {
                activity.finish();
            }
        } else {
            activity.finish();
        }
    }

    /**
     * Unlike dropEmptyAndSendPhotoReport, this has no null check, cleans no empty sessions and
     * deactivates nothing. Because the deactivation list is null, sendPhotoReportDeact records the
     * literal 'fake'.
     */
    public void sendSingleSessionReport(String notSendSessionsForPage) {
        if (!mIsReview && mUseExternalIR) {
            DbPhotoReportContentHelper.dropEmptyContentMoveToPermanentTable(notSendSessionsForPage);
            DbPhotoPuzzle.clearPhotoPuzzleContentPositions();
            DbImageStitcher.clearImageStitcherData();
            sendPhotoReportDeact(notSendSessionsForPage, null);
        }
    }

    public void savePhotoReportSession(String localPath) {
        if (mUseExternalIR) {
            DbPhotoReportContentHelper.savePhotoReportSession(mSectionId, mStepNumber, mResponseId, localPath);
        }
    }

    public boolean hasContentFileForPage() {
        return DbPhotoReportContentHelper.hasContentFileForPage(mSectionId, mStepNumber, mResponseId);
    }

    /**
     * Tries the cached id, then the section's stored session, and only then creates a new GUID.
     * The new id is saved through savePhotoReportSession, which does nothing when external IR is
     * off; the id is still returned and cached.
     */
    public String getOrCreateIrSession() {
        if (TextUtils.isEmpty(mIrSessionId)) {
            mIrSessionId = getIrSessionForSection();
        }
        if (TextUtils.isEmpty(mIrSessionId)) {
            mIrSessionId = Commons.makeNewGuidForDB();
            savePhotoReportSession(mIrSessionId);
        }
        return mIrSessionId;
    }

    /**
     * Broadcasts only for QuestionnairePhotoReport content and only while external IR is enabled.
     * The preference is read at call time. setPackage keeps the broadcast inside this app.
     */
    public static void updateIrStatuses(ContentFile contentFile, Context context) {
        if (contentFile.entityTypeId == ContentTypes.QuestionnairePhotoReport.getValue() &&
                UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()) {
            Intent intent = new Intent(UPDATE_IR_STATUSES);
            intent.setPackage(context.getPackageName());
            intent.putExtra(CONTENT_FILE_PATH_TO_UPDATE, contentFile.localPath);
            intent.putExtra(CONTENT_ID_TO_UPDATE, contentFile.contentId);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Broadcasts without any type or preference check and also carries the photo state and quality
     * status.
     */
    public static void updateIrStatuses(Context context, String localPath, String contentId, int state, String qualityStatus) {
        Intent intent = new Intent(UPDATE_IR_STATUSES);
        intent.setPackage(context.getPackageName());
        intent.putExtra(CONTENT_FILE_PATH_TO_UPDATE, localPath);
        intent.putExtra(CONTENT_ID_TO_UPDATE, contentId);
        intent.putExtra(PHOTO_STATE_TO_SET, state);
        intent.putExtra(PHOTO_QUALITY_STATUS, qualityStatus);
        context.sendBroadcast(intent);
    }

    /**
     * Expands the document's unsent sessions through the database, then runs the same
     * drop-and-send steps as a page send.
     */
    public static void sendPhotoReport(String notSendSessionsForDocument, String toSend) {
        String notSendSessionsForDocumentSettingsSessions =
                DbPhotoReportContentHelper.getNotSendSessionsForDocument(notSendSessionsForDocument);
        dropEmptyAndSendPhotoReport(notSendSessionsForDocumentSettingsSessions, toSend);
    }

    private static void dropEmptyAndSendPhotoReport(String notSendSessionsForPage, String toSend) {
        // Only null skips the steps; an empty string still runs them all. Empty content is dropped
        // before the sessions are cleaned, so the deactivation query sees the remaining data.
        if (notSendSessionsForPage != null) {
            DbPhotoReportContentHelper.dropEmptyContentMoveToPermanentTable(notSendSessionsForPage);
            DbPhotoReportContentHelper.cleanEmptySessions(notSendSessionsForPage);
            DbPhotoPuzzle.clearPhotoPuzzleContentPositions();
            DbImageStitcher.clearImageStitcherData();
            String toDeactivate = deactivateContentAllFilesDeactivated(notSendSessionsForPage);
            sendPhotoReportDeact(toSend, toDeactivate);
        }
    }

    /**
     * Returns the query result even when it is empty. Content deactivation and the
     * DeactivateScenes event happen only when it is not empty.
     */
    private static String deactivateContentAllFilesDeactivated(String notSendSessionsForDocument) {
        String toDeactivate =
                DbPhotoReportContentHelper.getSessionsAllFilesDeactivated(notSendSessionsForDocument);
        Log.d("PhotoReport", "toDeactivate " + toDeactivate);
        if (!TextUtils.isEmpty(toDeactivate)) {
            DbContent.deactivateContentFromMdb(toDeactivate);
            ModuleEvent event = new ModuleEvent("SalesWorks.ImageRecognitionSessionsService.DeactivateScenes");
            ModuleManager.getInstance().notifyEvent(event);
        }
        return toDeactivate;
    }

    private static void sendPhotoReportDeact(String sessionsForUpload, String toDeactivate) {
        // Records process state 2 for the upload sessions. When there is nothing to deactivate,
        // the quoted literal 'fake' is passed instead of an empty value.
        DbPhotoReportContentHelper.saveProcessState(sessionsForUpload, 2,
                TextUtils.isEmpty(toDeactivate)? "'fake'" : toDeactivate);
        // Either fires the UploadIRData module event or passes the sessions to IrAppHelper for
        // deduplication, never both.
        if (!IrAppHelper.useIrMobileApp()) {
            uploadICData();
        } else {
            IrAppHelper.sendSessionsForDeduplication(sessionsForUpload);
        }
    }

    public void editSession(String notSendSessionsForDocument, String localPath) {
        // Sets process state 1 for the sessions before DbContent handles the edit for the file at
        // localPath.
        DbPhotoReportContentHelper.saveProcessState(notSendSessionsForDocument, 1);
        DbContent.sessionEdit(localPath);
    }

    public static void uploadICData() {
        ModuleEvent event = new ModuleEvent("SalesWorks.ImageRecognitionSessionsService.UploadIRData");
        ModuleManager.getInstance().notifyEvent(event);
    }

    public String getIrSessionForSection() {
        return DbPhotoReportContentHelper.getIrSessionForSection(mSectionId, mStepNumber, mResponseId);
    }

    /**
     * The broadcast carries only the show or hide flag, and setPackage keeps it inside this app.
     */
    public static void calculationDialog(Context context, boolean toShowDialog) {
        Intent intent = new Intent(CALCULATION_DIALOG);
        intent.setPackage(context.getPackageName());
        intent.putExtra(TO_SHOW_DIALOG, toShowDialog);
        context.sendBroadcast(intent);
    }
}
