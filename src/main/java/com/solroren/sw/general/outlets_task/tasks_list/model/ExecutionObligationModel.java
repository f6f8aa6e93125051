/*
 * Pairs an execution obligation code with a string resource for display, and supplies SQL ORDER BY
 * fragments over tt.ExecutionObligation. toString resolves the title through the application
 * context, so an instance can serve directly as a list or spinner label.
 */
package com.solroren.sw.general.outlets_task.tasks_list.model;

import com.solroren.sw.SWE.SalesWorksApplication;

public class ExecutionObligationModel {

    public static final int EXECUTION_OBLIGATION_NOT_RECOMMENDED = 0;
    public static final int EXECUTION_OBLIGATION_REQUIRED = 1;
    public static final int EXECUTION_OBLIGATION_RECOMMENDED = 2;

    public final int mValue;
    public final int mTitleStr;

    /**
     * Порядок сортировки: сначала необходимые, потом рекомендуемые, потом остальные.
     */
    public static String getOrderingField() {
        // Maps required (1) to 2, recommended (2) to 1 and any other value to 0, so DESC orders
        // codes 1, 2, 0.
        return "CASE WHEN tt.ExecutionObligation = 2 THEN 1 " +
               "WHEN tt.ExecutionObligation = 1 THEN 2 " +
               "ELSE 0 END DESC";
    }
    /**
     * The same ranking without DESC, so any other value comes first, then recommended, then
     * required.
     */
    public static String getOrderingFieldAsc() {
        return "CASE WHEN tt.ExecutionObligation = 2 THEN 1 " +
               "WHEN tt.ExecutionObligation = 1 THEN 2 " +
               "ELSE 0 END";
    }

    public static String getOrderingFieldSw() {
        // The query must expose an Executed column and the tc alias. A null Executed sorts as 1,
        // ties are broken by tc.IncompleteReason and then by obligation, and the trailing space
        // lets the caller append more SQL.
        return "CASE WHEN Executed ISNULL THEN 1 ELSE Executed END, " +
               "tc.IncompleteReason, " +
                getOrderingField() + " ";
    }

    public ExecutionObligationModel(int value, int titleStr) {
        mValue = value;
        mTitleStr = titleStr;
    }

    @Override
    public String toString() {
        return SalesWorksApplication.getContext().getResources().getString(mTitleStr);
    }
}
