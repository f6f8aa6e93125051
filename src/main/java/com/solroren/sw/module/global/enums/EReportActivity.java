/*
 * Named report activity codes backed by the tblActivities table, which maps each code to a numeric
 * id. Each constant holds its code in two forms: raw for lookups and single-quoted for building
 * SQL text. The id list is loaded on first use and cached in a static field. It is dropped when
 * the main database announces it is disconnecting, so the next lookup reloads it. fromInt and
 * getValue translate between ids and codes through that cache.
 */
package com.solroren.sw.module.global.enums;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;

import java.util.List;

public class EReportActivity {

    /**
     * Null until the first lookup and again after a disconnect; only getActivities fills it.
     */
    private static List<ActivityModel> sActivities;

    /**
     * The Name column supplies the code that getValue matches against envValue.
     */
    private static final String SQL_GET_ACTIVITIES = "SELECT Activity_Id, Name FROM tblActivities ORDER BY Activity_Id";

    /**
     * One row of tblActivities: its id and the code from its Name column.
     */
    static class ActivityModel {
        public int id;
        public String code;

        public ActivityModel(int id, String code) {
            this.id = id;
            this.code = code;
        }
    }

    /**
     * Activity
     */
    public static final EReportActivity act_All = new EReportActivity("act_All");
    public static final EReportActivity act_Ordering = new EReportActivity("act_Ordering");
    public static final EReportActivity act_OrderingDistribution = new EReportActivity("act_OrderingDistribution");
    public static final EReportActivity act_POS = new EReportActivity("act_POS");
    public static final EReportActivity act_Distribution = new EReportActivity("act_Distribution");
    public static final EReportActivity act_Merchandising = new EReportActivity("act_Merchandising");
    public static final EReportActivity act_PriceMonitoring = new EReportActivity("act_PriceMonitoring");
    public static final EReportActivity act_Questionnaire = new EReportActivity("act_Questionnaire");
    public static final EReportActivity act_Outlets = new EReportActivity("act_Outlets");
    public static final EReportActivity act_Visit = new EReportActivity("act_Visit");
    public static final EReportActivity act_OutletTask = new EReportActivity("act_OutletTask");
    public static final EReportActivity act_Pricing = new EReportActivity("act_Pricing");
    public static final EReportActivity act_LocalPOS = new EReportActivity("act_LocalPOS");
    public static final EReportActivity act_ScanCode = new EReportActivity("act_ScanCode");
    public static final EReportActivity act_POSInventarisation = new EReportActivity("act_POSInventarisation");
    public static final EReportActivity act_Warehouse = new EReportActivity("act_Warehouse");
    /**
     * Its code is "act_Mainboard" with a lower-case b, and lookups compare codes case-sensitively,
     * so the table's Name must use that spelling.
     */
    public static final EReportActivity act_MainBoard = new EReportActivity("act_Mainboard");
    public static final EReportActivity act_Presentation = new EReportActivity("act_Presentation");

    /**
     * Global SVM
     */
    public static final EReportActivity svm_Investment = new EReportActivity("svm_Investment");
    public static final EReportActivity svm_Distribution = new EReportActivity("svm_Distribution");
    public static final EReportActivity svm_Task = new EReportActivity("svm_Task");
    public static final EReportActivity svm_Presentation = new EReportActivity("svm_Presentation");
    public static final EReportActivity svm_Questionnaire = new EReportActivity("svm_Questionnaire");
    public static final EReportActivity act_Debts = new EReportActivity("act_Debts");

    public static final EReportActivity act_Territory = new EReportActivity("act_Territory");
    public static final EReportActivity svm_Territory = new EReportActivity("svm_Territory");
    public static final EReportActivity svm_Calendar = new EReportActivity("svm_Calendar");
    public static final EReportActivity act_Routes = new EReportActivity("act_Routes");
    public static final EReportActivity act_TodayRoutes = new EReportActivity("act_TodayRoutes");
    public static final EReportActivity act_Outlet_Info = new EReportActivity("act_Outlet_Info");

    public static final EReportActivity svm_WarehousePosInventory = new EReportActivity("svm_WarehousePosInventory");
    public static final EReportActivity svm_POSEquipment = new EReportActivity("svm_POSEquipment");
    public static final EReportActivity svm_POSOutletInventory = new EReportActivity("svm_POSOutletInventory");
    public static final EReportActivity svm_POSRepairInWarehouse = new EReportActivity("svm_POSRepairInWarehouse");

    public static final EReportActivity act_ReportAtVisitStart = new EReportActivity("act_ReportAtVisitStart");
    public static final EReportActivity act_ReportAtVisitEnd = new EReportActivity("act_ReportAtVisitEnd");

    public static final EReportActivity act_MainBoard_Start = new EReportActivity("act_MainBoard_Start");
    public static final EReportActivity act_TodayRoutes_Start = new EReportActivity("act_TodayRoutes_Start");
    public static final EReportActivity svm_Calendar_Start = new EReportActivity("svm_Calendar_Start");

    //SVM - Reports
    public static final EReportActivity svm_Reports = new EReportActivity("svm_Reports");

    public static final EReportActivity act_MainBoard_Report = new EReportActivity("act_MainBoard_Report");

    public static final EReportActivity act_AutoStartVisitReport = new EReportActivity("act_AutoStartVisitReport");
    public static final EReportActivity act_DailyReporting = new EReportActivity("act_DailyReporting");

    private final String envValue;
    private final String actValue;

    /**
     * Package-private: code outside this package obtains instances only through the constants and
     * fromInt.
     */
    EReportActivity(String value) {
        this.actValue = "'" + value + "'";
        this.envValue = value;
    }

    /**
     * Inside the anonymous Runnable, this is the callback itself, so it unregisters the same
     * object that getActivities registered. Nulling the cache makes the next getActivities call
     * query the table again.
     */
    private final static Runnable dbDisconnectCallback = new Runnable() {
        @Override
        public void run() {
            Notifier.mainDbDisconnecting.unobserve(this);
            sActivities.clear();
            sActivities = null;
        }
    };

    /**
     * Synchronized so that concurrent first callers run the query and register the disconnect
     * callback once per load.
     */
    private static synchronized List<ActivityModel> getActivities() {
        if (sActivities == null) {
            sActivities = MainDbProvider.queryForList(c ->
                    new ActivityModel(c.getInt(0), c.getString(1)), SQL_GET_ACTIVITIES);

            Notifier.mainDbDisconnecting.observe(dbDisconnectCallback);
        }
        return sActivities;
    }

    /**
     * Returns a new instance holding the matching code rather than one of the constants, so
     * compare results by getEnvValue or getActValue, not by reference. An id with no row yields
     * act_All.
     */
    public static EReportActivity fromInt(int value) {
        List<ActivityModel> acts = getActivities();
        for (ActivityModel act: acts) {
            if (act.id == value) {
                return new EReportActivity(act.code);
            }
        }
        return act_All;
    }

    /**
     * Widens a quoted route name into a two-item SQL list: "'act_Routes'" becomes
     * "'act_Routes','act_Outlets'". The input must already be quoted like actValue; any other name
     * comes back unchanged, and a null name throws.
     */
    public static String fixActivityName(String actName) {
        if (actName.equals(act_Routes.actValue) || actName.equals(act_TodayRoutes.actValue))
            return actName + "," + act_Outlets.actValue;
        else
            return actName;
    }

    /**
     * Linear scan of the cached rows; returns 0 when the table has no row with this code.
     */
    public int getValue() {
        List<ActivityModel> acts = getActivities();
        for (ActivityModel act: acts) {
            if (act.code.equals(this.envValue)) {
                return act.id;
            }
        }
        return 0;
    }

    /**
     * Quoted form, for example 'act_POS' including its single quotes, ready to splice into SQL
     * text.
     */
    public String getActValue() {
        return actValue;
    }

    public String getEnvValue() {
        return envValue;
    }
}
