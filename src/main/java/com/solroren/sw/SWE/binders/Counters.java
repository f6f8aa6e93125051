/*
 * Hands out new local ids for visits, orders, outlets and van requests from counters kept in
 * tblMobileModuleUser. Each getNew* method first runs an UPDATE that raises one counter column to
 * the largest of two kinds of value. One is the staged value in tmpMobileModuleUser; the other is
 * one past the highest id already used, within the user's min–max range, in related tables. It
 * then reads the stored value back from the first row through getData. Visit ids and order numbers
 * are also pushed past a not-yet-synced maximum kept in shared preferences.
 */
package com.solroren.sw.SWE.binders;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.logback.Log;

public class Counters {

    /**
     * Column positions in the select list of sGET_MERCH_DATA_SQL; they must stay in step with its
     * column order.
     */
    private static final int sFIELD_IDX_MERCH = 0;
    private static final int sFIELD_IDX_VISIT = 1;
    private static final int sFIELD_IDX_ORDER = 2;
    private static final int sFIELD_IDX_OUTLET = 3;
    private static final int sFIELD_IDX_VAN_REQUESTS = 4;

    private static final String sGET_MERCH_DATA_SQL = "SELECT Merch_id, OLCardCurrentValue, " +
            "OrderNoCurrentValue, OutletCurrentValue, " +
            "WOrderRequestCurrentValue FROM tblMobileModuleUser";

    /**
     * SQL max() skips NULLs, so when no outlet id lies in the range the max(Ol_id)+1 branch is
     * NULL and the staged value wins. Example: staged 100 and highest in-range Ol_id 140 give 141.
     * The UPDATE has no WHERE, so it applies to each row using that row's own min and max.
     */
    private static final String sUPDATE_OUTLET_ID_SQL =
            "UPDATE tblMobileModuleUser " +
                    "SET OutletCurrentValue=(SELECT max(OutletCurrentValue) FROM " +
                    "(SELECT OutletCurrentValue " +
                    "FROM tmpMobileModuleUser t " +
                    "UNION ALL " +
                    "SELECT max(Ol_id)+1 " +
                    "FROM tblOutlets o " +
                    "WHERE Ol_id BETWEEN tblMobileModuleUser.OutletMinValue AND tblMobileModuleUser.OutletMaxValue)" +
                    ")";

    /**
     * Besides in-range order headers, the highest print-header order number is also counted, with
     * no range filter on it.
     */
    private static final String sUPDATE_ORDER_ID_SQL =
            "UPDATE tblMobileModuleUser " +
                    "SET OrderNoCurrentValue=(SELECT max(OrderNoCurrentValue) FROM " +
                    "(SELECT OrderNoCurrentValue " +
                    "FROM tmpMobileModuleUser " +
                    "UNION ALL " +
                    "SELECT max(OrderNo)+1 " +
                    "FROM tblOutletOrderH h " +
                    "WHERE OrderNo BETWEEN tblMobileModuleUser.OrderNoMinValue AND tblMobileModuleUser.OrderNoMaxValue " +
                    "UNION ALL " +
                    "SELECT max(ph.OrderNo) + 1 " +
                    "FROM tblOutletOrderPrintH ph " +
                    ")" +
                    ")";

    /**
     * The visit counter takes the maximum over the staged value and the next free id in range
     * across card headers, both repair tables, both contract tables and print headers. The literal
     * [canceledCounter] is a placeholder that getNewVisitId replaces with a number before
     * execution.
     */
    private static final String sUPDATE_VISIT_ID_SQL =
            "UPDATE tblMobileModuleUser " +
                    "SET OLCardCurrentValue=(SELECT max(OLCardCurrentValue) FROM " +
                    "(" +
                    "SELECT OLCardCurrentValue " +
                    "FROM tmpMobileModuleUser " +
                    "UNION ALL " +
                    "SELECT max(OlCard_id)+1 " +
                    "FROM tblOutletCardH c " +
                    "WHERE OlCard_id BETWEEN tblMobileModuleUser.OLCardMinValue AND tblMobileModuleUser.OLCardMaxValue " +
                    "UNION ALL " +
                    "SELECT max(POSRepairs_ID)+1 " +
                    "FROM tblPOSRepairs " +
                    "WHERE POSRepairs_ID BETWEEN tblMobileModuleUser.OLCardMinValue AND tblMobileModuleUser.OLCardMaxValue " +
                    "UNION ALL " +
                    "SELECT max(POSRepairs_ID)+1 " +
                    "FROM tblPOSRepairs_E " +
                    "WHERE POSRepairs_ID BETWEEN tblMobileModuleUser.OLCardMinValue AND tblMobileModuleUser.OLCardMaxValue " +
                    "UNION ALL " +
                    "SELECT max(OlContractId)+1 " +
                    "FROM tblPROutletContracts " +
                    "WHERE OlContractId BETWEEN tblMobileModuleUser.OLCardMinValue AND tblMobileModuleUser.OLCardMaxValue " +
                    "UNION ALL " +
                    "SELECT max(OlContractId)+1 " +
                    "FROM tblPROutletContracts_E " +
                    "WHERE OlContractId BETWEEN tblMobileModuleUser.OLCardMinValue AND tblMobileModuleUser.OLCardMaxValue " +
                    "UNION ALL " +
                    "SELECT max(OlCard_id)+1 " +
                    "FROM tblOutletOrderPrintH " +
                    "WHERE OlCard_id BETWEEN tblMobileModuleUser.OLCardMinValue AND tblMobileModuleUser.OLCardMaxValue " +
                    "UNION ALL " +
                    "SELECT [canceledCounter] " +
                    ")" +
                    ")";

    private static final String sUPDATE_VAN_REQUEST_ID_SQL =
            "UPDATE tblMobileModuleUser " +
                    "SET WOrderRequestCurrentValue=(SELECT max(WOrderRequestCurrentValue) FROM " +
                    "(SELECT WOrderRequestCurrentValue " +
                    "FROM tmpMobileModuleUser t " +
                    "UNION ALL " +
                    "SELECT max(RequestNo)+1 " +
                    "FROM tblWarehouseOrderRequestH o " +
                    "WHERE RequestNo BETWEEN tblMobileModuleUser.WOrderRequestMinValue AND tblMobileModuleUser.WOrderRequestMaxValue)" +
                    ")";

    /**
     * Remaining room in the visit id range: the maximum minus the current counter.
     */
    private static final String sVISIT_COUNTER_LIMIT_CHECK = "SELECT OLCardMaxValue-OLCardCurrentValue FROM tblMobileModuleUser";

    private Counters() {
    }

    public static long getNewVisitId() {
        // The placeholder is swapped textually for the canceled-visit counter from preferences, so
        // that count enters the query as a numeric literal and takes part in the max.
        String s = sUPDATE_VISIT_ID_SQL.replace("[canceledCounter]",
                String.valueOf(Preferences.getObj().L_COUNTER_OF_CANCELED_VISIT.get()));
        Log.d("Counters", s);
        MainDbProvider.execSQL(sUPDATE_VISIT_ID_SQL.replace("[canceledCounter]",
                String.valueOf(Preferences.getObj().L_COUNTER_OF_CANCELED_VISIT.get())));

        long res = getData(sFIELD_IDX_VISIT);
        // The preference holds a string; a non-numeric value makes Long.valueOf throw
        // NumberFormatException. Example: res 500 and last 520 return 521, while last 499 returns
        // 500.
        long last = Long.valueOf(SharedPrefsHlpr.getString("MAX_NOT_SYNC_VISIT_ID", "0"));
        return last >= res ? last + 1 : res;
    }

    public static long getNewOrderNo() {
        MainDbProvider.execSQL(sUPDATE_ORDER_ID_SQL);
        long res = getData(sFIELD_IDX_ORDER);
        long last = Long.valueOf(SharedPrefsHlpr.getString("MAX_NOT_SYNC_ORDER_ID", "0"));
        return last >= res ? last + 1 : res;
    }

    /**
     * Outlet and van request ids are not checked against any preference value, only against the
     * database counter.
     */
    public static long getNewOutletId() {
        MainDbProvider.execSQL(sUPDATE_OUTLET_ID_SQL);
        return getData(sFIELD_IDX_OUTLET);
    }

    public static int getMerchId() {
        // The merch id is read without any UPDATE and narrowed to int.
        return (int) getData(sFIELD_IDX_MERCH);
    }

    private static long getData(int fieldIdx) {
        // Stays 0 when the table has no rows, so every getter returns 0 in that case.
        long result = 0;
        try (Cursor cursor = MainDbProvider.query(sGET_MERCH_DATA_SQL)){
            if (cursor.moveToFirst()) {
                result = cursor.getLong(fieldIdx);
            }
        }
        return result;
    }

    public static long getNewVanRequestId() {
        MainDbProvider.execSQL(sUPDATE_VAN_REQUEST_ID_SQL);
        return getData(sFIELD_IDX_VAN_REQUESTS);
    }

    public static long getVisitCounterRestRange() {
        return MainDbProvider.queryForLong(0L, sVISIT_COUNTER_LIMIT_CHECK);
    }
}
