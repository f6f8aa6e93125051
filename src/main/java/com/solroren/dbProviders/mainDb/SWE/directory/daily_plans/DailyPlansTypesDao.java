/*
 * Abstract reader of daily plan types; get() returns a fresh DailyPlansTypesDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.daily_plans;

import java.util.List;

public abstract class DailyPlansTypesDao {
    public static DailyPlansTypesDao get(){
        return new DailyPlansTypesDao_Impl();
    }

    public abstract List<DailyPlansTypesModel> getDailyPlansTypesList(String query);
}
