/*
 * Picks the QRProvider that builds the QRModel working set for a questionnaire screen, from the
 * launching Intent's extras and the MobileModuleMode preference. Each provider's getQRPair then
 * calls DbQResponses, some first sending a ModuleManager request that backs up or initialises the
 * current working set. Missing extras fall back to null ids, false flags and 0 for numeric ids.
 */
package com.solroren.sw.module.questionnaire;

import android.content.Intent;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.questionnaire.db.QRProvider;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class QRProviderFactory {

    /**
     * Branch order settles overlaps: merch wins in SalesWorks, Builders or Supervisor mode; the
     * outlet-request flag is checked before Supervisor mode, so a Supervisor launched with it gets
     * the outlet-request provider. Review mode picks a visit provider with the last visit id only
     * in SalesWorks; review mode in Builders mode, for example, falls through to the last branch.
     */
    public static QRProvider getQRProvider(Intent intent) {

        String questionnaireDocumentId = intent.getStringExtra("BUNDLE_KEY_QUESTIONNAIRE_ID");
        boolean usePrevResponse = intent.getBooleanExtra("USE_PREV_RESPONSE_KEY", false);
        boolean merch = intent.getBooleanExtra("BUNDLE_KEY_QUESTIONNAIRE_MERCH", false);
        boolean rto = intent.getBooleanExtra("BUNDLE_KEY_OUTLET_REQUEST_QUESTIONNAIRE", false);
        boolean reviewMode = intent.getBooleanExtra("BUNDLE_KEY_DISABLE_QUESTIONNAIRE", false);

        MobileModuleMode operatingMode = Preferences.getObj().getMMMode();
        boolean isSW = operatingMode == MobileModuleMode.SalesWorks;
        boolean isBuilders = operatingMode == MobileModuleMode.Builders;
        boolean isSupervisor = operatingMode == MobileModuleMode.Supervisor;

        if (merch && isSW) {
            return new QRProviderForMerchandiser(questionnaireDocumentId, usePrevResponse);
        } else if (merch && isBuilders) {
            return new QRProviderForMerchandiser(questionnaireDocumentId, usePrevResponse);
        } else if (merch && isSupervisor) {
            return new QRProviderForMerchandiser(questionnaireDocumentId, usePrevResponse);
        } else if (rto) {
            long outletId = intent.getLongExtra("BUNDLE_KEY_OUTLET_ID", 0);
            String requestCode = intent.getStringExtra("BUNDLE_KEY_OUTLET_REQUEST_ID");
            return new QRProviderForOutletRequest(outletId, questionnaireDocumentId, requestCode);
        } else if (isSupervisor) {
            return new QRProviderForSupervisor(questionnaireDocumentId, reviewMode);

        } else if (reviewMode && isSW) {
            long olCardId = intent.getLongExtra("BUNDLE_KEY_LAST_VISIT_ID", 0);
            long outletId =  intent.getLongExtra("BUNDLE_KEY_OUTLET_ID", 0);
            return new QRProviderForVisit(olCardId, questionnaireDocumentId, outletId);

        } else {
            // The visit id comes from another module answering this request through ModuleManager;
            // with no response the provider gets card id 0. Outlet id 0 here selects the
            // two-argument working set.
            ModuleRequest request = new ModuleRequest("SalesWorks.QuestionnaireFragment.BUNDLE_KEY_VISIT_ID");
            ModuleManager.getInstance().sendRequest(request);

            long olCardId = request.hasResponse() ? request.getLong("response") : 0;
            return new QRProviderForVisit(olCardId, questionnaireDocumentId, 0);
        }
    }

    /**
     * Container provider for an organization.
     */
    private static class QRProviderForOrganization implements QRProvider {

        private final String mQuestionnaireId;

        public QRProviderForOrganization(String questionnaireId) {
            mQuestionnaireId = questionnaireId;
        }

        /**
         * Passes false in the position where the merchandiser provider passes its usePrevResponse
         * flag.
         */
        public QRModel getQRPair() {
            return DbQResponses.makeWorkingSet(mQuestionnaireId, false);
        }
    }

    /**
     * Container provider for a merchandiser.
     */
    private static class QRProviderForMerchandiser implements QRProvider {

        private final String mDocumentId;
        private final boolean mUsePrevResponse;

        public QRProviderForMerchandiser(String documentId, boolean usePrevResponse) {
            mDocumentId = documentId;
            mUsePrevResponse = usePrevResponse;
        }

        /**
         * Builds the working set first; only when usePrevResponse is set does it then send the
         * ModuleContent.InitWorkingSet request.
         */
        public QRModel getQRPair() {
            QRModel qrSRModel =  DbQResponses.makeWorkingSet(mDocumentId, mUsePrevResponse);
            if (mUsePrevResponse) {
                ModuleRequest request = new ModuleRequest("ModuleContent.InitWorkingSet");
                ModuleManager.getInstance().sendRequest(request);
            }
            return qrSRModel;
        }
    }

    /**
     * Container provider for supervisor.
     */
    private static class QRProviderForSupervisor implements QRProvider {

        private String mQuestionnaireId;
        private boolean mIsReviewMode;

        public QRProviderForSupervisor(String questionnaireId, boolean reviewMode) {
            mQuestionnaireId = questionnaireId;
            mIsReviewMode = reviewMode;
        }

        @Override
        public QRModel getQRPair() {
            // Review mode reads through getQRList instead of making a new working set.
            if (mIsReviewMode)
                return DbQResponses.getQRList(mQuestionnaireId);
            else
                return DbQResponses.makeWorkingSet(mQuestionnaireId);
        }
    }

    /**
     * Container provider for an outlet request.
     */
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
            // The BackupWorkingSet request is sent before the new working set is built, the same
            // order the visit provider uses.
            ModuleRequest request = new ModuleRequest("ModuleContent.BackupWorkingSet");
            ModuleManager.getInstance().sendRequest(request);
            return DbQResponses.makeWorkingSet(mOutletId, mQuestionnaireId, mRequestId);
        }
    }

    /**
     * Container provider for a visit:
     * container 's id - CardId
     */
    private static class QRProviderForVisit implements QRProvider {

        private final long mOlCardId;
        private final String mQuestionnaireId;
        private final long mOutletId;

        public QRProviderForVisit(long olCardId, String questionnaireId, long outletId) {
            mOlCardId = olCardId;
            mQuestionnaireId = questionnaireId;
            mOutletId = outletId;
        }



        @Override
        public QRModel getQRPair() {

            ModuleRequest request = new ModuleRequest("ModuleContent.BackupWorkingSet");
            ModuleManager.getInstance().sendRequest(request);

            // A positive outlet id, which only the review-mode branch can supply, selects the
            // overload that also takes the outlet; zero uses the two-argument one.
            if (mOutletId > 0)
                return DbQResponses.makeWorkingSet(mOlCardId, mQuestionnaireId, mOutletId);
            else
                return DbQResponses.makeWorkingSet(mOlCardId, mQuestionnaireId);
        }
    }
}
