/*
 * Each call to get() returns a new VisitDao_Impl, which runs caller-supplied SQL and maps its
 * first row into an OrderTotalSummaryModel.
 */
package com.solroren.dbProviders.mainDb.SWE.visit;

public abstract class VisitDao {


    public static VisitDao get() {
        return new VisitDao_Impl();
    }


    public abstract OrderTotalSummaryModel getOrderTotalSummaryModel(String visitSummarySql);


}
