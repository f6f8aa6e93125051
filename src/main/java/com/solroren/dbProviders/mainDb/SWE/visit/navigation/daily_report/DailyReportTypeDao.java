/*
 * Abstract entry point for report type queries; get() builds a new DailyReportTypeDao_Impl each
 * time it is called.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report;

import java.util.List;

public abstract class DailyReportTypeDao {

    public static DailyReportTypeDao get() {
        return new DailyReportTypeDao_Impl();
    }

    public abstract List<DailyReportTypeModel> getDailyReportTypeList(String query);
}
