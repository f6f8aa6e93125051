/*
 * Enumerates the activities a report can be filtered by. Each has an int code, a single-quoted
 * text form, and a plain name. A SparseArray built once in the static block maps each code to its
 * constant, so fromInt is a single lookup. getAllStandart joins the quoted forms of a fixed group
 * of seven activities.
 */
package com.solroren.sw.SWE.enums;

import android.util.SparseArray;

public enum EReportActivity {

    /**
     * The second argument keeps its single quotes, so the text can be placed directly into a
     * quoted list.
     */
    act_All(0, "'act_All'", "All"),
    act_Ordering(1, "'act_Ordering'", "Ordering"),
    act_POS(2, "'act_POS'", "POS"),
    act_Distribution(3, "'act_Distribution'", "Distribution"),
    act_Merchandising(4, "'act_Merchandising'", "Merchandising"),
    act_PriceMonitoring(5, "'act_PriceMonitoring'", "PriceMonitoring"),
    act_Questionnaire(6, "'act_Questionnaire'", "Questionnaire"),
    act_Outlets(7, "'act_Outlets'", "Outlets"),
    act_Visit(8, "'act_Visit'", "Visit"),
    act_OutletTask(9, "'act_OutletTask'", "OutletTask"),
    act_Pricing(10, "'act_Pricing'", "Pricing"),
    act_DocumentsPrinting(11, "'act_DocumentsPrinting'", "DocumentsPrinting"),
    act_LocalPOS(12, "'act_LocalPOS'", "LocalPOS"),
    act_ScanCode(13, "'act_ScanCode'", "ScanCode"),
    act_POSInventarisation(14, "'act_POSInventarisation'", "POSInventarisation"),
    act_Warehouse(15, "'act_Warehouse'", "Warehouse"),
    act_MainBoard(16, "'act_Mainboard'", "MainBoard"),
    act_Presentation(17, "'act_Presentation'", "Presentation"),
    svm_Investment(18, "'svm_Investment'", "SVM_Investment"),
    svm_Distribution(19, "'svm_Distribution'", "SVM_Distribution"),
    svm_Task(20, "'svm_Task'", "SVM_Task"),
    svm_Presentation(21, "'svm_Presentation'", "SVM_Presentation"),
    svm_Questionnaire(22, "'svm_Questionnaire'", "SVM_Questionnaire"),
    act_PreOrder(23, "'act_PreOrder'", "act_PreOrder"),
    act_OutletTask2(24, "'act_OutletTask2'", "act_OutletTask2"),
    act_OrderingDistribution(25, "'act_OrderingDistribution'", "act_OrderingDistribution"),
    act_Debts(26, "'act_Debts'", "act_Debts"),
    act_Territory(27, "'act_Territory'", "act_Territory"),
    svm_Territory(28, "'svm_Territory'", "svm_Territory");

    private final int value;
    private final String actValue;
    private final String envValue;

    /**
     * Filled once when the class is initialized and only read after that; each code occurs once,
     * so no constant replaces another.
     */
    private static final SparseArray<EReportActivity> intToMap = new SparseArray<EReportActivity>();

    static {
        for (EReportActivity item : values()) {
            intToMap.put(item.value, item);
        }
    }

    EReportActivity(int value, String actValue, String envValue) {
        this.value = value;
        this.actValue = actValue;
        this.envValue = envValue;
    }

    /**
     * Codes with no constant fall back to act_All instead of null; for example, fromInt(99)
     * returns act_All, and so does fromInt(0).
     */
    public static EReportActivity fromInt(int value) {
        EReportActivity type = intToMap.get(Integer.valueOf(value));
        if (type == null) {
            type = act_All;
        }
        return type;
    }

    public int getValue() {
        return value;
    }

    public String getActValue() {
        return actValue;
    }

    public String getEnvValue() {
        return envValue;
    }

    /**
     * Reads only fixed constants, so the result is the same whichever constant calls it. The
     * quoted values are joined with no separator, giving "'act_Ordering''act_POS'…" and ending
     * with "'act_Mainboard'".
     */
    public String getAllStandart(){
        return act_Ordering.getActValue() + act_POS.getActValue() + act_Distribution.getActValue() +
                act_Merchandising.getActValue() + act_PriceMonitoring.getActValue() + act_Questionnaire.getActValue() + act_MainBoard.getActValue();
    }
}
