/*
 * Abstract sale plan detail reader; get() returns a fresh SalePlanDetailsDao_Impl.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.sales_plans;

import java.util.List;

public abstract class SalePlanDetailsDao {
    public static SalePlanDetailsDao get() {
        return new SalePlanDetailsDao_Impl();
    }

    public abstract List<DbSalePlanDetailsListModel> getSalesPlanDetailsList(String query);

    /**
     * Returns one row's values, or null when the query gives no rows.
     */
    public abstract DbSalePlanDetailsListModel getSalesPlanDetailsSummary(String query);
}
