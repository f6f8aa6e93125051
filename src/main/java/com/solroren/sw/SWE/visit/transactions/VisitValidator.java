/*
 * Decides which visit screens may be shown and in what order. A static table maps each window id
 * to the model class the navigator instantiates. The instance part scans the navigator's ordered
 * id list from the current window and returns the nearest window in the requested direction whose
 * rule passes. The rules read flags on models the navigator has already cached, mainly the visit
 * preference model, and most of them pass when the model they need has not been created yet. An
 * outlet marked inaccessible in the visit preference model blocks every window.
 */
package com.solroren.sw.SWE.visit.transactions;

import com.solroren.sw.SWE.activity_model.PricingActivityModel;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.outlet.Outlet;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.SWE.pos.inventorization.EquipmentInventarizationActivityModel;
import com.solroren.sw.SWE.pos.local_pos.LocalPosActivityModel;
import com.solroren.sw.SWE.pure.merchandising.model.MerchandasingActivityModel;
import com.solroren.sw.SWE.visit.alt_classification.controller.AltClassificationActivityModel;
import com.solroren.sw.SWE.visit.distribution.DistributionActivityModel;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefActivityModel;
import com.solroren.sw.SWE.visit.equipment.EquipmentActivityModel;
import com.solroren.sw.SWE.visit.order.OrderActivityModel;
import com.solroren.sw.SWE.visit.order_total.OrderTotalActivityModel;
import com.solroren.sw.SWE.visit.order_total.signature.OrderSignatureActivityModel;
import com.solroren.sw.SWE.visit.pre_order.PreOrderActivityModel;
import com.solroren.sw.SWE.visit.pre_order.PreOrderTotalActivityModel;
import com.solroren.sw.SWE.visit.pre_order.db.DbPreOrder;
import com.solroren.sw.SWE.visit.price_cut.PriceCutActivityModel;
import com.solroren.sw.SWE.visit.pricing.PricingBonusOrderingActivityModel;
import com.solroren.sw.SWE.visit.task.OutletTasksActivityModel;
import com.solroren.sw.SWE.visit.visit_pref.VisitPrefActivityModel;

import java.util.LinkedList;
import java.util.List;

public class VisitValidator
{
    /**
     * The navigation lookups return zero to mean "no window"; no real window id uses it, since
     * every id here is 301 or above.
     */
    public static final int VISIT_WINDOW_NONE_ID = 0;
    public static final int VISIT_PREF_WINDOW_ID = 301;
    public static final int DOCUMENT_PREF_WINDOW_ID = 302;
    public static final int ORDER_WINDOW_ID = 303;
    public static final int DISTRIBUTION_WINDOW_ID = 304;
    public static final int ORDER_SUMMARY_WINDOW_ID = 305;
    public static final int EQUIPMENT_WINDOW_ID = 306;
    public static final int MERCANDISING_WINDOW_ID = 307;
    public static final int QUESTIONNAIRE_WINDOW_ID = 308;
    public static final int PRICE_MONITORING_WINDOW_ID = 309;
    public static final int ALTERNATIVE_CLASSIFICATION_WINDOW_ID = 310;
    public static final int TASKS_WINDOW_ID = 311;
    public static final int PRICING_WINDOW_ID = 312;
    public static final int PRICING_BONUS_ORDERING_WINDOW_ID = 313;
    public static final int LOCAL_POS_WINDOW_ID = 314;
    public static final int EQUIPMENT_INVENTARIZATION = 316;
    public static final int ORDER_SIGNATURE_WINDOW_ID = 317;
    public static final int PRE_ORDER_WINDOW_ID = 318;
    public static final int PRE_ORDER_TOTAL_WINDOW_ID = 319;
    public static final int TASKS_2_WINDOW_WINDOW_ID = 320;
    public static final int PRESENTATION_WINDOW_ID = 321;

    /**
     * Returns null for the questionnaire id and for any id without a case, such as 315, which has
     * no constant; the navigator then builds no view for that id. Both task ids share one model
     * class.
     */
    public static Class<? extends AbsVisitModel> getModelTypeById(int windowId)
    {
        Class modelType;
        switch (windowId)
        {
            case VISIT_PREF_WINDOW_ID:
                modelType = VisitPrefActivityModel.class;
                break;
            case DOCUMENT_PREF_WINDOW_ID:
                modelType = DocumentPrefActivityModel.class;
                break;
            case ORDER_WINDOW_ID:
                modelType = OrderActivityModel.class;
                break;
            case DISTRIBUTION_WINDOW_ID:
                modelType = DistributionActivityModel.class;
                break;
            case ORDER_SUMMARY_WINDOW_ID:
                modelType = OrderTotalActivityModel.class;
                break;
            case EQUIPMENT_WINDOW_ID:
                modelType = EquipmentActivityModel.class;
                break;
            case MERCANDISING_WINDOW_ID:
                modelType = MerchandasingActivityModel.class;
                break;
            case QUESTIONNAIRE_WINDOW_ID:
                modelType = null;
                break;
            case PRICE_MONITORING_WINDOW_ID:
                modelType = PriceCutActivityModel.class;
                break;
            case ALTERNATIVE_CLASSIFICATION_WINDOW_ID:
                modelType = AltClassificationActivityModel.class;
                break;
            case TASKS_WINDOW_ID:
            case TASKS_2_WINDOW_WINDOW_ID:
                modelType = OutletTasksActivityModel.class;
                break;
            case PRICING_WINDOW_ID:
                modelType = PricingActivityModel.class;
                break;
            case PRICING_BONUS_ORDERING_WINDOW_ID:
                modelType = PricingBonusOrderingActivityModel.class;
                break;
            case LOCAL_POS_WINDOW_ID:
                modelType = LocalPosActivityModel.class;
                break;
            case EQUIPMENT_INVENTARIZATION:
                modelType = EquipmentInventarizationActivityModel.class;
                break;
            case ORDER_SIGNATURE_WINDOW_ID:
                modelType = OrderSignatureActivityModel.class;
                break;
            case PRE_ORDER_WINDOW_ID:
                modelType = PreOrderActivityModel.class;
                break;
            case PRE_ORDER_TOTAL_WINDOW_ID:
                modelType = PreOrderTotalActivityModel.class;
                break;
            default:
                modelType = null;
        }

        return modelType;
    }

    /**
     * Source of the window list and of the cached models that every rule reads.
     */
    private IVisitNavigator mVisitNavigator;
    /**
     * Used only to load the outlet's transaction list for the pre-order rule.
     */
    private long mOutletId;

    public VisitValidator(long outletId, IVisitNavigator visitNavigator)
    {
        mOutletId = outletId;
        mVisitNavigator = visitNavigator;
    }

    /**
     * When the current id is not in the list, indexOf gives -1 and the scan starts at index 0. The
     * loop stops at the first window that passes isModelValid. Example: list [301, 302, 303, 304],
     * current 301, visit preference model cached with IsAccessible true and CheckedNewDocument
     * false. Here 302 and 303 fail, 304 passes, so 304 is returned.
     */
    public int getNextModelId(int currentViewId)
    {
        int nextModelId = VISIT_WINDOW_NONE_ID;

        LinkedList<Integer> activeModelWindowsId = mVisitNavigator.getActiveModelWindowsId();

        int currentViewIndex = activeModelWindowsId.indexOf(currentViewId);
        int size = activeModelWindowsId.size();
        for (int i = currentViewIndex + 1; i < size && nextModelId == VISIT_WINDOW_NONE_ID; i++)
        {
            int model = activeModelWindowsId.get(i);
            if (isModelValid(activeModelWindowsId.get(i)))
            {
                nextModelId = model;
            }
        }

        return nextModelId;
    }

    /**
     * Mirrors getNextModelId but walks toward index 0. A current id missing from the list starts
     * the scan at -2, so nothing is scanned and VISIT_WINDOW_NONE_ID is returned.
     */
    public int getPrevModelId(int currentViewId)
    {
        int prevModelId = VISIT_WINDOW_NONE_ID;

        LinkedList<Integer> activeModelWindowsId = mVisitNavigator.getActiveModelWindowsId();

        int currentViewIndex = activeModelWindowsId.indexOf(currentViewId);
        for (int i = currentViewIndex - 1; i >= 0 && prevModelId == VISIT_WINDOW_NONE_ID; i--)
        {
            int model = activeModelWindowsId.get(i);
            if (isModelValid(activeModelWindowsId.get(i)))
            {
                prevModelId = model;
            }
        }

        return prevModelId;
    }

    /**
     * Each call runs the full scan, so hasNext followed by moveNext evaluates the rules twice.
     */
    public boolean hasNext(int currentViewId)
    {
        return getNextModelId(currentViewId) != VISIT_WINDOW_NONE_ID;
    }

    public boolean hasPrev(int currentViewId)
    {
        return getPrevModelId(currentViewId) != VISIT_WINDOW_NONE_ID;
    }

    public void clear()
    {

    }

    /**
     * Accessibility counts as true while the visit preference model is absent. Windows without a
     * case, such as the visit preference window itself, depend on accessibility alone.
     */
    private boolean isModelValid(int windowId)
    {
        VisitPrefActivityModel visitActivityModel = (VisitPrefActivityModel) mVisitNavigator.getModelByWindowId(VISIT_PREF_WINDOW_ID);
        boolean outletAccessible = visitActivityModel == null || visitActivityModel.IsAccessible;
        boolean isModelValid = true;
        switch (windowId)
        {
            case DOCUMENT_PREF_WINDOW_ID:
                isModelValid = isModelValidDocumentPref();
                break;
            case ORDER_WINDOW_ID:
                isModelValid = isModelValidOrder();
                break;
            case DISTRIBUTION_WINDOW_ID:
                isModelValid = isModelValidDistribution();
                break;
            case ORDER_SUMMARY_WINDOW_ID:
                isModelValid = isModelValidOrderSummary();
                break;
            case QUESTIONNAIRE_WINDOW_ID:
                isModelValid = isModelValidQuestionnaire();
                break;
            case PRICING_WINDOW_ID:
                isModelValid = isModelValidPricing();
                break;
            case PRICING_BONUS_ORDERING_WINDOW_ID:
                isModelValid = isModelValidBonusOrdering();
                break;
            case ORDER_SIGNATURE_WINDOW_ID:
                isModelValid = isModelValidOrderSignature();
                break;
            case PRE_ORDER_WINDOW_ID:
            case PRE_ORDER_TOTAL_WINDOW_ID:
                // Both pre-order windows read the transaction from the visit preference model, so
                // this case expects that model to be cached already.
                isModelValid = isPreOrderAvailable(visitActivityModel.getTransaction());
        }
        return outletAccessible && isModelValid;
    }

    /**
     * Passes when the visit preference model has CheckedNewDocument set, or when that model is not
     * cached yet.
     */
    private boolean isModelValidDocumentPref()
    {
        boolean isModelValid = true;
        if (mVisitNavigator.containsModelByWindowId(VISIT_PREF_WINDOW_ID))
        {
            isModelValid = ((VisitPrefActivityModel) mVisitNavigator.getModelByWindowId(VISIT_PREF_WINDOW_ID)).CheckedNewDocument;
        }
        return isModelValid;
    }

    /**
     * Once the visit preference model exists, the order window needs both CheckedNewDocument and
     * CanSale.
     */
    private boolean isModelValidOrder()
    {
        boolean isModelValid = true;
        if (mVisitNavigator.containsModelByWindowId(VISIT_PREF_WINDOW_ID))
        {
            if (((VisitPrefActivityModel) mVisitNavigator.getModelByWindowId(VISIT_PREF_WINDOW_ID)).CheckedNewDocument
                    && ((VisitPrefActivityModel) mVisitNavigator.getModelByWindowId(VISIT_PREF_WINDOW_ID)).CanSale)
            {
                isModelValid = true;
            } else
            {
                isModelValid = false;
            }
        }
        return isModelValid;
    }

    /**
     * This is the inverse of the document rule. Once the visit preference model is cached,
     * distribution and the document, order and summary windows never pass together.
     */
    private boolean isModelValidDistribution()
    {
        boolean isModelValid = true;
        if (mVisitNavigator.containsModelByWindowId(VISIT_PREF_WINDOW_ID))
        {
            if (!((VisitPrefActivityModel) mVisitNavigator.getModelByWindowId(VISIT_PREF_WINDOW_ID)).CheckedNewDocument)
            {
                isModelValid = true;
            } else
            {
                isModelValid = false;
            }
        }
        return isModelValid;
    }

    /**
     * Uses the same rule as the document window.
     */
    private boolean isModelValidOrderSummary()
    {
        boolean isModelValid = true;
        if (mVisitNavigator.containsModelByWindowId(VISIT_PREF_WINDOW_ID))
            isModelValid = ((VisitPrefActivityModel) mVisitNavigator.getModelByWindowId(VISIT_PREF_WINDOW_ID)).CheckedNewDocument;
        return isModelValid;
    }

    /**
     * The questionnaire passes only when visit preferences report visible surveys, or before that
     * model exists.
     */
    private boolean isModelValidQuestionnaire()
    {
        boolean isModelValid = true;
        if (mVisitNavigator.containsModelByWindowId(VISIT_PREF_WINDOW_ID))
            isModelValid = ((VisitPrefActivityModel) mVisitNavigator.getModelByWindowId(VISIT_PREF_WINDOW_ID)).HasVisibleSurveys;
        return isModelValid;
    }

    /**
     * Two independent checks are combined. The visit preference contract flag counts only when the
     * price monitoring window is not in the list at all. If the price monitoring model is cached,
     * its own contract flag must also hold. Example: the list contains 309, but that screen has
     * not been shown yet, so neither check runs and pricing passes.
     */
    private boolean isModelValidPricing()
    {
        boolean isModelValid = true;

        if (mVisitNavigator.containsModelByWindowId(VISIT_PREF_WINDOW_ID)
                && !mVisitNavigator.getActiveModelWindowsId().contains(PRICE_MONITORING_WINDOW_ID))
        {
            if (isModelValid)
                if (((VisitPrefActivityModel) mVisitNavigator.getModelByWindowId(VISIT_PREF_WINDOW_ID)).HasVisibleContracts)
                {
                    isModelValid = true;
                } else
                {
                    isModelValid = false;
                }
        }
        if (mVisitNavigator.containsModelByWindowId(PRICE_MONITORING_WINDOW_ID))
        {
            if (isModelValid)
                if (((PriceCutActivityModel) mVisitNavigator.getModelByWindowId(PRICE_MONITORING_WINDOW_ID)).HasVisibleContracts)
                {
                    isModelValid = true;
                } else
                {
                    isModelValid = false;
                }
        }
        return isModelValid;
    }

    /**
     * Starts with the same gate as the order window. Once the document model exists, it also needs
     * bonus products and must not be an order return.
     */
    private boolean isModelValidBonusOrdering()
    {
        boolean isModelValid = true;

        if (mVisitNavigator.containsModelByWindowId(VISIT_PREF_WINDOW_ID))
        {
            if (((VisitPrefActivityModel) mVisitNavigator.getModelByWindowId(VISIT_PREF_WINDOW_ID)).CheckedNewDocument
                    && ((VisitPrefActivityModel) mVisitNavigator.getModelByWindowId(VISIT_PREF_WINDOW_ID)).CanSale)
            {
                isModelValid = true;
            } else
            {
                isModelValid = false;
            }
        }

        if (mVisitNavigator.containsModelByWindowId(DOCUMENT_PREF_WINDOW_ID))
        {
            if (isModelValid)
                if (((DocumentPrefActivityModel) mVisitNavigator.getModelByWindowId(DOCUMENT_PREF_WINDOW_ID)).HasBonusProducts
                        && !((DocumentPrefActivityModel) mVisitNavigator.getModelByWindowId(DOCUMENT_PREF_WINDOW_ID)).IsOrderReturn)
                {
                    isModelValid = true;
                } else
                {
                    isModelValid = false;
                }
        }
        return isModelValid;
    }

    /**
     * Starts false, so without a cached order summary model the signature window never shows. It
     * reads the class-level HasOrderedProducts flag of OrderTotalActivityModel, and it also needs
     * the sign-necessary preference and the order summary rule.
     */
    private boolean isModelValidOrderSignature()
    {
        boolean isModelValid = false;

        if (mVisitNavigator.containsModelByWindowId(ORDER_SUMMARY_WINDOW_ID))
        {
            OrderTotalActivityModel modelByWindowId = (OrderTotalActivityModel) mVisitNavigator.getModelByWindowId(ORDER_SUMMARY_WINDOW_ID);
            isModelValid = OrderTotalActivityModel.HasOrderedProducts;
        }

        return Preferences.getObj().B_SIGN_NECESSARY.get()
                && isModelValidOrderSummary()
                && isModelValid;
    }

    /**
     * Pre-order needs four things: ePreOrder among the outlet's transactions, eVisit as the
     * current transaction, the multi-customer pre-order check in the database, and pricing
     * disabled. The chain short-circuits, so the database check runs only if the first two pass.
     */
    private boolean isPreOrderAvailable(eTransactions currentTransaction)
    {
        List<eTransactions> transactions = Outlet.getOutlet(mOutletId).getRawTransactionList();

        return transactions.contains(eTransactions.ePreOrder)
                && currentTransaction.equals(eTransactions.eVisit)
                && DbPreOrder.isPreOrderAvailableMulticustomer()
                && !Preferences.getObj().B_PRICING_ENABLED.get();
    }
}
