/*
 * Abstract query entry point for investment rows; get() returns a new InvestmentDao_Impl on every
 * call.
 */
package com.solroren.dbProviders.mainDb.supervisor.investment;

import java.util.List;

public abstract class InvestmentDao {
    public static InvestmentDao get() {
        return new InvestmentDao_Impl();
    }

    public abstract List<InvestmentModel> getInvestmentModels(String query);
}
