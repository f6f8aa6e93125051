/*
 * Loads investments for a spinner, putting an empty entry first (priority 0) and the rest sorted
 * by name. Each row is mapped to SimpleSpinnerModelStr through its constructor.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.SimpleSpinnerDao;
import com.solroren.sw.SWE.visit.document_pref.adapters.SimpleSpinnerAdapter;

import java.util.List;

public class DbOrderInvestment {

    /**
     * The blank row with empty id gives the spinner a selectable empty choice.
     */
    private static final String SQL_INVESTMENT_LIST =
            "SELECT InvestmentId ID, Name Name FROM ( " +
                    "SELECT '' InvestmentId, '' Name, 0 priority " +
                    "UNION ALL " +
                    "SELECT InvestmentId, Name, 1 priority " +
                    "FROM tblInvestments ) ORDER BY priority, Name COLLATE LOCALIZED ASC";

    public static List<SimpleSpinnerAdapter.SimpleSpinnerModelStr> createInvestmentList() {
        return SimpleSpinnerDao.get().getSimpleSpinnerList(SQL_INVESTMENT_LIST).asList(SimpleSpinnerAdapter.SimpleSpinnerModelStr::new);
    }
}
