/*
 * Abstract daily plan reader; get() returns a fresh DailyPlanDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.daily_plans;

import java.util.List;

public abstract class DailyPlanDao {
    public static DailyPlanDao get() {
        return new DailyPlanDao_Impl();
    }

    public abstract List<DailyPlanModel> getDailyPlansList(String query);
}
