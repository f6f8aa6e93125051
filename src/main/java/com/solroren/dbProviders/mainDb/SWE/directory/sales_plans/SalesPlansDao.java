/*
 * Abstract sales plan reader; get() returns a fresh SalesPlansDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.sales_plans;

import java.util.List;

public abstract class SalesPlansDao {
    public static SalesPlansDao get(){
        return new SalesPlansDao_Impl();
    }

    public abstract List<DbSalesPlansListModel> getSalesPlansList(String query);
}
