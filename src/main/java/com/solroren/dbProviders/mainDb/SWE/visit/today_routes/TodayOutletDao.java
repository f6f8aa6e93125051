/*
 * Declares a loader that turns a SQL string into TodayOutletModel rows; get() builds a new
 * TodayOutletDao_Impl on every call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.today_routes;

import java.util.List;

public abstract class TodayOutletDao {
    public abstract List<TodayOutletModel> getTodayOutletList(String query);

    public static TodayOutletDao get() {
        return new TodayOutletDao_Impl();
    }
}
