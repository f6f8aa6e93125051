package com.solroren.sw.SWE.visit.transactions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.solroren.sw.SWE.visit.transactions.VisitValidator.*;

/**
 * Visit transactions: the activity name in tblActivities, the id stored in tblOutletCardH.Transactions
 * (0 is the full visit) and the visit windows each one shows, in order.
 */
public enum eTransactions {
    eVisit(0, "act_Visit"),
    eOrdering(1, "act_Ordering", DOCUMENT_PREF_WINDOW_ID, PRICING_BONUS_ORDERING_WINDOW_ID, ORDER_WINDOW_ID, ORDER_SUMMARY_WINDOW_ID, ORDER_SIGNATURE_WINDOW_ID),
    eOrderingView(2, "act_Ordering", DOCUMENT_PREF_WINDOW_ID, PRICING_BONUS_ORDERING_WINDOW_ID, ORDER_WINDOW_ID, ORDER_SUMMARY_WINDOW_ID, ORDER_SIGNATURE_WINDOW_ID),
    eOrderingEdit(3, "act_Ordering", DOCUMENT_PREF_WINDOW_ID, PRICING_BONUS_ORDERING_WINDOW_ID, ORDER_WINDOW_ID, ORDER_SUMMARY_WINDOW_ID, ORDER_SIGNATURE_WINDOW_ID),
    eDistribution(4, "act_Distribution", DISTRIBUTION_WINDOW_ID),
    ePOS(5, "act_POS", EQUIPMENT_WINDOW_ID),
    eQuestionnaire(6, "act_Questionnaire", QUESTIONNAIRE_WINDOW_ID),
    ePriceMonitoring(7, "act_PriceMonitoring", PRICE_MONITORING_WINDOW_ID),
    eAltClassific(8, "act_AltClassification", ALTERNATIVE_CLASSIFICATION_WINDOW_ID),
    eOutletTasks(9, "act_OutletTask", TASKS_WINDOW_ID),
    ePricing(10, "act_Pricing", PRICING_WINDOW_ID),
    eMerchandising(11, "act_Merchandising", MERCANDISING_WINDOW_ID),
    eLocalPOS(12, "act_LocalPOS", LOCAL_POS_WINDOW_ID),
    eInventorization(13, "act_POSInventarisation", EQUIPMENT_INVENTARIZATION),
    ePreOrder(14, "act_PreOrder", PRE_ORDER_WINDOW_ID, PRE_ORDER_TOTAL_WINDOW_ID),
    eOutletTask2(15, "act_OutletTask2", TASKS_2_WINDOW_WINDOW_ID),
    ePresentation(16, "act_Presentation", PRESENTATION_WINDOW_ID),
    eGPS(17, "act_GetVisitCoord");

    private final int mId;
    private final String mName;
    private final List<Integer> mWindows;

    eTransactions(int id, String name, Integer... windows) {
        mId = id;
        mName = name;
        mWindows = Arrays.asList(windows);
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public List<Integer> getTransactionWindowsID() {
        return mWindows;
    }

    /** Window order that replaces this transaction's own; empty keeps the listed order. */
    public List<Integer> getWindowsCustomSort() {
        return new ArrayList<>();
    }

    /** Transactions shown in place of this one; a fresh list, callers remove from it. */
    public List<eTransactions> getAdditionalCustomTransactions() {
        return new ArrayList<>();
    }

    /** Null when no transaction has this id. */
    public static eTransactions fromId(int id) {
        for (eTransactions t : values()) if (t.mId == id) return t;
        return null;
    }

    /** The first transaction with this activity name, or null. */
    public static eTransactions fromName(String name) {
        for (eTransactions t : values()) if (t.mName.equals(name)) return t;
        return null;
    }
}
