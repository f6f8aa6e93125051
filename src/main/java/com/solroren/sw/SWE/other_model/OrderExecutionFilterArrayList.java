/*
 * A list of order-execution filter rows whose toString builds a parenthesized id list from the
 * checked rows.
 */
package com.solroren.sw.SWE.other_model;

import java.util.ArrayList;

/**
 * ArrayList<OrderExecutionFiltersRowModel> which support toString() method
 */
@Deprecated
public class OrderExecutionFilterArrayList extends ArrayList<OrderExecutionFiltersRowModel> {
	private static final long serialVersionUID = 7401131801002580668L;

    public OrderExecutionFilterArrayList(int capacity) {
		super(capacity);
	}

	@Override
    public String toString() {
        // The text always starts with NULL, so it is never empty. Checked ids 3 and 7 give
        // "(NULL,3,7)"; no checked rows give "(NULL)".
        String statement = "NULL";
        for (OrderExecutionFiltersRowModel row : this) {
            if (row.isChecked()) {
                statement += "," + Integer.toString(row.getId());
            }
        }

        return "(" + statement + ")";
    }
}
