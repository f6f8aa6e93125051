/*
 * Decides whether a visit transaction should be offered for an outlet, mostly by asking a database
 * helper whether matching data exists. The two shorter overloads fill in defaults (card status -1,
 * not a new visit, customer -1) and delegate to the full one. The full one switches on the
 * transaction kind and calls one private check for it. Kinds that have no case, as well as POS and
 * local POS, come out available.
 */
package com.solroren.sw.SWE.visit.transactions;

import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.db.units.Pricing.DbOutletContract;
import com.solroren.sw.SWE.directory.price_lists.DbPriceList;
import com.solroren.sw.SWE.pos.inventorization.DbInventorization;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchResultsData;
import com.solroren.sw.SWE.visit.alt_classification.db.DbOutletAltClassification;
import com.solroren.sw.SWE.visit.navigation.presentation.DbPresentation;
import com.solroren.sw.SWE.visit.pre_order.db.DbPreOrder;
import com.solroren.sw.SWE.visit.price_cut.db.DbPriceCut;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbOutletTasks;
import com.solroren.sw.general.questionnaire.db.DbQuestionnaireList;

public class TransactionAvailabilityChecker {

    public static boolean checkTransaction(final long outletGlobalId,
                                           eTransactions visitFlowType,
                                           eTransactions transaction) {
        return checkTransaction(outletGlobalId, visitFlowType,
                                transaction, -1L, false);
    }

    public static boolean checkTransaction(final long outletGlobalId,
                                           eTransactions visitFlowType,
                                           eTransactions transaction,
                                           long oLCardStatusID,
                                           boolean isNewVisit) {
        return checkTransaction(outletGlobalId, visitFlowType,
                                transaction, oLCardStatusID, isNewVisit, -1);
    }

    /**
     * visitFlowType affects only two checks: outlet tasks need stored tasks only when the flow is
     * eVisit, and the questionnaire check receives whether the flow differs from eQuestionnaire.
     */
    public static boolean checkTransaction(final long outletGlobalId,
                                           eTransactions visitFlowType,
                                           eTransactions transaction,
                                           long oLCardStatusID,
                                           boolean isNewVisit,
                                           int custId) {
        // Starts as true so any transaction without a case below is reported available.
        boolean isAvailability = true;
        switch (transaction) {
            case eOrdering:
                isAvailability = checkOrdering(outletGlobalId);
                break;
            case eDistribution:
                isAvailability = checkDistribution();
                break;
            case ePOS:
                isAvailability = checkPOS(outletGlobalId);
                break;
            case eQuestionnaire:
                // The questionnaire list is queried by outlet, card status id and customer id;
                // through the shorter overloads the last two are -1.
                isAvailability = checkQuestionnaire(outletGlobalId, visitFlowType != eTransactions.eQuestionnaire, oLCardStatusID, custId);
                break;
            case ePriceMonitoring:
                // isNewVisit is passed on as the price-cut check's full-visit flag, unlike outlet
                // tasks, whose flag comes from the flow type.
                isAvailability = checkPriceCut(outletGlobalId, isNewVisit);
                break;
            case eAltClassific:
                isAvailability = checkAlternativeClassification(outletGlobalId);
                break;
            // Both outlet task kinds fall through to one check, which returns true without a
            // lookup outside an eVisit flow.
            case eOutletTasks:
            case eOutletTask2:
                isAvailability = checkOutletTasks(outletGlobalId, visitFlowType == eTransactions.eVisit);
                break;
            case ePricing:
                isAvailability = checkPricing(outletGlobalId);
                break;
            case eMerchandising:
                isAvailability = checkMerchandising();
                break;
            case eLocalPOS:
                isAvailability = checkLocalPos(outletGlobalId);
                break;
            case eInventorization:
                isAvailability = checkInventorization(outletGlobalId);
                break;
            case ePreOrder:
                isAvailability = checkPreOrder(outletGlobalId);
                break;
            case ePresentation:
                isAvailability = checkPresentation(outletGlobalId);
                break;
        }

        return isAvailability;
    }

    /**
     * Always available; the outlet id is not consulted here or in checkPOS.
     */
    private static boolean checkLocalPos(long outletGlobalId) {
        return true;
    }

    private static boolean checkInventorization(long outletId) {
        // A null period id means the outlet has no current inventory period, so inventorization is
        // not offered.
        return DbInventorization.getCurrentInventoryPeriodId(outletId) != null;
    }

    private static boolean checkOrdering(final long outletId) {
        return DbOrders.hasOrderData(outletId);
    }

    private static boolean checkDistribution() {
        // Not tied to the outlet: offered whenever any product exists in the price list data.
        return DbPriceList.anyProductExists();
    }

    private static boolean checkPOS(long outletId) {
        return true;
    }

    private static boolean checkQuestionnaire(long outletId, boolean isFullVisit, long olCardId, int custId) {
        // Runs the visit questionnaire query, wraps the result in a typed collection and offers
        // the transaction when it holds at least one row.
        return new DbCollection<>(
                DbQuestionnaireList.QuestionnaireListModel.class,
                DbBase.open(DbQuestionnaireList.getVisitQuestionnaireList(outletId, olCardId, custId))).
                getCount() > 0;
    }

    private static boolean checkPriceCut(long outletId, boolean isFullVisit) {
        return DbPriceCut.hasPriceCutData(outletId, isFullVisit);
    }

    private static boolean checkAlternativeClassification(long outletId) {
        return DbOutletAltClassification.getIsClassificationAvaliable(outletId);
    }

    private static boolean checkOutletTasks(long outletGlobalId, boolean isFullVisit) {
        // Short-circuits to true when not a full visit, so the task lookup runs only for eVisit
        // flows.
        return !isFullVisit || DbOutletTasks.hasTasks(outletGlobalId);
    }

    private static boolean checkPricing(long outletId) {
        return DbOutletContract.hasContracts(outletId);
    }

    private static boolean checkMerchandising() {
        // Like presentation below, merchandising ignores the outlet and depends only on whether
        // any data exists.
        return MerchResultsData.hasData();
    }

    private static boolean checkPreOrder(long outletGlobalId) {
        return DbPreOrder.isPreOrderAvailable(outletGlobalId);
    }

    private static boolean checkPresentation(long outletGlobalId) {
        return DbPresentation.hasDataForActivity();
    }

}
