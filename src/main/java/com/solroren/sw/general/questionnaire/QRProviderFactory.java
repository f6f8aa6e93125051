/*
 * Chooses and builds a QRProvider from the extras of a launching Intent and the app's mobile
 * module mode. Each private provider stores the ids it was given. Its getQRPair calls one
 * DbQResponses.makeWorkingSet overload and returns the resulting QRModel. The visit and
 * outlet-request providers back up the content-file working set before that call. The merchandiser
 * provider may initialise the working set after the call.
 */
package com.solroren.sw.general.questionnaire;

import android.content.Intent;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.content.db.DbContentFiles;
import com.solroren.sw.general.questionnaire.db.DbQResponses;
import com.solroren.sw.general.questionnaire.db.QRProvider;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class QRProviderFactory {
    /**
     * The checks run in a fixed order, and the first one that matches wins. With both the merch
     * and outlet-request flags set in SalesWorks mode, the result is the merchandiser provider.
     * With only the merch flag set in Supervisor mode, the first two checks fail, the outlet check
     * fails, and the result is the supervisor provider.
     */
    public static QRProvider getQRProvider(Intent intent) {
        String questionnaireId = intent.getStringExtra(QuestionnaireList.BUNDLE_KEY_QUESTIONNAIRE_ID);
        boolean mUsePrevResponse = intent.getBooleanExtra(QuestionnaireList.BUNDLE_KEY_USE_PREV_RESPONSE, false);
        boolean isMerchSurvey = intent.getBooleanExtra(QuestionnaireList.BUNDLE_KEY_QUESTIONNAIRE_MERCH, false);
        boolean isOutletRequestSurvey = intent.getBooleanExtra(QuestionnaireList.BUNDLE_KEY_OUTLET_REQUEST_QUESTIONNAIRE, false);
        MobileModuleMode mode = Preferences.getObj().getMMMode();

        QRProvider provider;
        if (isMerchSurvey && mode == MobileModuleMode.SalesWorks) {
            provider = new QRProviderForMerchandiser(questionnaireId, mUsePrevResponse);
        } else if (isMerchSurvey && mode == MobileModuleMode.Builders) {
            provider = new QRProviderForOrganization(questionnaireId);
        } else if (isOutletRequestSurvey) {
            // If the outlet id extra is missing, it defaults to 0.
            long outletId = intent.getLongExtra(QuestionnaireList.BUNDLE_KEY_OUTLET_ID, 0);
            String requestId = intent.getStringExtra(QuestionnaireList.BUNDLE_KEY_OUTLET_REQUEST_ID);
            provider = new QRProviderForOutletRequest(outletId, questionnaireId, requestId);
        } else if (mode == MobileModuleMode.Supervisor) {
            provider = new QRProviderForSupervisor(questionnaireId);
        } else {
            // This extra is read under a literal key. When it is absent, the id defaults to 0, and
            // it is passed to the visit provider as its card id.
            long visitId = intent.getLongExtra("BUNDLE_KEY_VISIT_ID", 0);
            provider = new QRProviderForVisit(visitId, questionnaireId);
        }

        return provider;
    }

    private static class QRProviderForVisit implements QRProvider {
        private final long mOlCardId;
        private final String mQuestionnaireId;

        public QRProviderForVisit(long olCardId, String questionnaireId) {
            mOlCardId = olCardId;
            mQuestionnaireId = questionnaireId;
        }

        @Override
        public QRModel getQRPair() {
            // The backup must run before makeWorkingSet, so the content-file working set is saved
            // before the response working set is built.
            DbContentFiles.backupWorkingSet();
            return DbQResponses.makeWorkingSet(mOlCardId, mQuestionnaireId);
        }
    }

    private static class QRProviderForOrganization implements QRProvider {
        private final String mQuestionnaireId;

        public QRProviderForOrganization(String questionnaireId) {
            mQuestionnaireId = questionnaireId;
        }

        @Override
        public QRModel getQRPair() {
            // This uses the same two-argument overload as the merchandiser provider, always with
            // false, and leaves the content files alone.
            return DbQResponses.makeWorkingSet(mQuestionnaireId, false);
        }
    }

    private static class QRProviderForSupervisor implements QRProvider {
        private String mQuestionnaireId;

        public QRProviderForSupervisor(String questionnaireId) {
            mQuestionnaireId = questionnaireId;
        }

        @Override
        public QRModel getQRPair() {
            return DbQResponses.makeWorkingSet(mQuestionnaireId);
        }
    }

    private static class QRProviderForMerchandiser implements QRProvider {
        private final String mDocumentId;
        private final boolean mUsePrevResponse;

        public QRProviderForMerchandiser(String documentId, boolean usePrevResponse) {
            mDocumentId = documentId;
            mUsePrevResponse = usePrevResponse;
        }

        @Override
        public QRModel getQRPair() {
            QRModel response = DbQResponses.makeWorkingSet(mDocumentId, mUsePrevResponse);
            // The content-file working set is initialised only when a previous response is reused,
            // and only after the response working set exists.
            if (mUsePrevResponse){
                DbContentFiles.initWorkingSet();
            }
            return response;
        }
    }

    private static class QRProviderForOutletRequest implements QRProvider {
        private final long mOutletId;
        private final String mQuestionnaireId;
        private final String mRequestId;

        public QRProviderForOutletRequest(long outletId, String questionnaireId, String requestId) {
            mOutletId = outletId;
            mQuestionnaireId = questionnaireId;
            mRequestId = requestId;
        }

        @Override
        public QRModel getQRPair() {
            // As in the visit provider, the content files are backed up before the response
            // working set is made.
            DbContentFiles.backupWorkingSet();
            return DbQResponses.makeWorkingSet(mOutletId, mQuestionnaireId, mRequestId);
        }
    }
}
