/*
 * Builds the investment picker list: a single blank row with empty ID and name, followed by every
 * tblInvestments row sorted by name using the locale-aware collation.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.document.db;

import android.database.Cursor;

import com.solroren.sw.core.db.collection.DbBase;

public class DbOrderInvestment {

    /**
     * The constant priority column, 0 for the blank row and 1 for table rows, is sorted first so
     * the blank row stays on top whatever the names are.
     */
    private static final String SQL_INVESTMENT_LIST = "SELECT "
            + "InvestmentId ID, "
            + "Name Name"
            + " FROM ("
            + " SELECT '' InvestmentId, '' Name, 0 priority"
            + " UNION ALL"
            + " SELECT InvestmentId, Name, 1 priority FROM tblInvestments"
            + " )"
            + " ORDER BY priority, Name" + " COLLATE LOCALIZED ASC";

    public static Cursor createInvestmentList() {
        return DbBase.open(SQL_INVESTMENT_LIST);
    }

}
