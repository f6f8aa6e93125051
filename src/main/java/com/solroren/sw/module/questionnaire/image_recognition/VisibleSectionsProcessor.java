/*
 * Keeps the stored set of visible questionnaire sections for a response in step with the sections
 * currently shown. It builds SectionInfo keys from the sections and compares them with the rows
 * marked visible. Only when they differ does it rewrite the stored rows in one transaction: rows
 * without a recognition session are deleted, the rest are marked invisible, and then the current
 * sections are written as visible. After that, if external image recognition is on and the
 * document has a photo-report section, it either flags the response as changed and posts an upload
 * event, or hands the response to the IR app's result processor.
 */
package com.solroren.sw.module.questionnaire.image_recognition;

import androidx.annotation.NonNull;

import com.solroren.dbProviders.DbLogHelper;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.responses_processing.IrResponsesProcessor;
import com.solroren.sw.module.questionnaire.components.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class VisibleSectionsProcessor {

    private static ScheduledThreadPoolExecutor THREAD_POOL;

    private static ScheduledThreadPoolExecutor getThreadPool() {
        if (THREAD_POOL == null) {
            THREAD_POOL = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
        }
        return THREAD_POOL;
    }

    /**
     * Status codes for tblResponseSectionsInfoState; this class writes only
     * RESPONSE_SECTIONS_CHANGED.
     */
    public static final int RESPONSE_SECTIONS_CHANGED = 1;
    public static final int RESPONSE_SECTIONS_INFO_SENDED = 2;
    public static final int RESPONSE_DOWNLOADED = 3;

    public static void processVisibleSections(@NonNull List<Section> sections,
                                              final String responseId,
                                              String questionnaireId) {
        Log.d(TAG, "processing ");
        final List<SectionInfo> currentSections = new ArrayList<>();
        for (Section section : sections) {
            Log.d(TAG, "name " + section.getName() + ", Id " + section.getId() + ", step number " + section.getStepNumber() + "\n");
            // Each key includes responseId, so it compares equal to the rows read back from the
            // database for the same response.
            currentSections.add(new SectionInfo(responseId, section.getId(), section.getStepNumber()));
        }

        Log.d(TAG, "MainDbProvider.inTransaction() = " + MainDbProvider.inTransaction());
        // Only rows with IsVisible = 1 are read, so sections marked invisible earlier are not part
        // of the comparison.
        List<SectionInfo> sectionsInDb = getSectionsInDb(responseId);
        Log.d(TAG, "sectionsInDb size = " + sectionsInDb.size() + ", sectionsInDb " + sectionsInDb);
        boolean areTheSame = compareCurrentAndSaved(currentSections, sectionsInDb);
        Log.d(TAG, "currentSections size = " + currentSections.size() + ", areTheSame " + areTheSame);

        if (!areTheSame) {
            // The steps run in this order so that rows kept because they have a session are first
            // switched to invisible and then set back to visible by the REPLACE if they are still
            // shown. Kept rows that are no longer shown stay invisible.
            MainDbProvider.runInTransaction(() -> {
                cleanVisibleSectionsHasNoSession(responseId);
                updateVisibleSections(responseId);
                saveVisibleSections(responseId, currentSections);
                DbLogHelper.addLog(TAG, currentSections.toString());
            });

            boolean needSendRpcOrRecalculateLocally = needSendRpcOrRecalculateLocally(questionnaireId);
            Log.d(TAG, "needSendRpcOrRecalculateLocally " + needSendRpcOrRecalculateLocally);
            if (needSendRpcOrRecalculateLocally) {
                // When the IR mobile app is not used, the response is flagged and an upload event
                // is posted; otherwise queued IR results for the response are processed directly.
                if (!IrAppHelper.useIrMobileApp()) {
                    saveResponseInfoState(responseId);
                    uploadVisibleSections();
                } else {
                    IrResponsesProcessor.processIrResultsInQueue(responseId);
                }
            }
        }
    }

    private static List<SectionInfo> getSectionsInDb(String responseId) {
        return MainDbProvider.queryForList(SectionInfo::new, SQL_GET_VISIBLE_SECTIONS.replace("[Response_Id]", responseId));
    }

    /**
     * Each row's three keys are joined into one string, so the IN can test a whole triple. The
     * LEFT JOIN leaves SessionId NULL for visible-section rows of the response that have no
     * recognition session, and those are the rows deleted.
     */
    public static final String SQL_CLEAN_VISIBLE_SECTIONS_HAS_NO_SESSION =
            "DELETE FROM tblQuestionnaireVisibleSections " +
            "WHERE Response_Id || Section_Id || StepNumber IN ( " +
            "SELECT qvs.Response_Id || qvs.Section_Id || qvs.StepNumber " +
            "FROM tblQuestionnaireVisibleSections qvs " +
            "LEFT JOIN tblImgRecognitionSessions irs ON qvs.Response_Id = irs.Response_Id AND qvs.Section_Id = irs.Section_Id AND qvs.StepNumber = irs.StepNumber " +
            "WHERE qvs.Response_Id = '[Response_Id]' AND irs.SessionId IS NULL " +
            ")";

    private static void cleanVisibleSectionsHasNoSession(String responseId) {
        MainDbProvider.execSQL(SQL_CLEAN_VISIBLE_SECTIONS_HAS_NO_SESSION.replace("[Response_Id]", responseId));
    }


    /**
     * Marks every stored row of the response invisible, before the current sections are written
     * back as visible.
     */
    private static void updateVisibleSections(String responseId) {
        MainDbProvider.execSQL(SQL_UPDATE_VISIBLE_SECTIONS.replace("[Response_Id]", responseId));
    }

    private static void saveVisibleSections(String responseId, List<SectionInfo> sectionInfos) {
        for (SectionInfo sectionInfo : sectionInfos) {
            saveVisibleSections(responseId, sectionInfo.getSectionId(), sectionInfo.getStepNumber());
        }
    }

    /**
     * The positional VALUES follow the table's column order. The final 1 is stored as the visible
     * flag, and REPLACE overwrites any existing row with the same key.
     */
    private static void saveVisibleSections(String responseId, String sectionId, int stepNumber) {
        MainDbProvider.execSQL("REPLACE INTO tblQuestionnaireVisibleSections " +
                        "VALUES(?, ?, ?, ?)",
                responseId, sectionId, stepNumber, 1);
    }

    /**
     * Order is ignored, so [A, B] and [B, A] count as the same. Only "current contains all stored"
     * is checked, with equal sizes standing in for the reverse check.
     */
    private static boolean compareCurrentAndSaved(List<SectionInfo> currentSections, List<SectionInfo> sectionsInDb) {
        return currentSections.size() == sectionsInDb.size() && currentSections.containsAll(sectionsInDb);
    }

    /**
     * Both conditions must hold. The database is queried only when the preference is on, because
     * && short-circuits.
     */
    private static boolean needSendRpcOrRecalculateLocally(String questionnaireId) {
        return UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()
                && MainDbProvider.hasRows(SQL_DOCUMENT_HAS_PHOTO_REPORT_PAGE.replace("[questionnaireId]", questionnaireId));
    }

    /**
     * Stores the response id with status RESPONSE_SECTIONS_CHANGED and NULL in the third column,
     * replacing any earlier state for that key.
     */
    private static void saveResponseInfoState(String responseId) {
        MainDbProvider.execSQL(
                "REPLACE INTO tblResponseSectionsInfoState " +
                        "VALUES(?, ?, null)",
                responseId, RESPONSE_SECTIONS_CHANGED);
    }

    /**
     * Posts the event through ModuleManager; the upload itself is done by whatever handles that
     * event name.
     */
    private static void uploadVisibleSections() {
        ModuleEvent moduleEvent = new ModuleEvent("SalesWorks.ImageRecognitionSessionsService.UploadVisibleSections");
        ModuleManager.getInstance().notifyEvent(moduleEvent);
    }

    public static final String TAG = VisibleSectionsProcessor.class.getSimpleName();

    public static final String SQL_GET_VISIBLE_SECTIONS =
            "SELECT Response_Id, Section_Id, StepNumber FROM tblQuestionnaireVisibleSections WHERE Response_Id = '[Response_Id]' AND IsVisible = 1";

    public static final String SQL_UPDATE_VISIBLE_SECTIONS =
            "UPDATE tblQuestionnaireVisibleSections SET IsVisible = 0 WHERE Response_Id = '[Response_Id]' ";

    /**
     * IsPhotoReport is used as a truth value, so any nonzero value selects the section.
     */
    public static final String SQL_DOCUMENT_HAS_PHOTO_REPORT_PAGE =
            "SELECT Section_Id FROM tblDocumentSections WHERE IsPhotoReport AND Document_Id = '[questionnaireId]'";
}
