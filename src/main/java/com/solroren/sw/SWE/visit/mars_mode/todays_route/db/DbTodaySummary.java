/*
 * Builds today's route summary from one SQL aggregate over today's orders and today's merchandiser
 * plan, limited to the route's outlets. The query returns a single row, and its figures are
 * formatted into a SummaryData. getSummary first fills the text placeholders in the query and runs
 * it through MainDbProvider. It then picks which figures to show using bit flags read from
 * Preferences. The query constant embeds DbTodayRoute's route-outlet subquery twice, when the
 * class is loaded.
 */
package com.solroren.sw.SWE.visit.mars_mode.todays_route.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class DbTodaySummary {

    public static SummaryData getSummary() {
        SummaryData resData = new SummaryData(2);
        // When the sync-counters preference is on, every [unSyncedOnly] marker becomes the
        // not-synced test on ch.SyncStatus followed by AND, so only unsynced visit cards are
        // counted. Otherwise a blank keeps each WHERE clause valid.
        String sqlQuery = TODAY_ROUTE_SUMMARY_QUERY.replace("[unSyncedOnly]", Preferences.getObj().B_REFRESH_DOCUMENTS_COUNTERS_SYNC.get() ? SyncStatusFlag.qryIsNotSynced("ch.SyncStatus") + " AND" : " ");
        // Ids are joined with ',' so that, placed inside quotes in the SQL, they read as a quoted
        // list. For example, ids 12 and 15 give 12','15.
        sqlQuery = sqlQuery.replace("[addedOlIds]", StringUtils.join(DbTodayRoute.getAddedOutlets(), "','"));

        try (Cursor cursor = MainDbProvider.query(sqlQuery)) {
            // With no row, resData is returned without entries.
            if (cursor != null && cursor.moveToFirst()) {
                // Column indexes follow the SELECT order of the outer query.
                double totalPlanVolume = cursor.getDouble(0);
                double totalOrderedQty = cursor.getDouble(1);
                double totalOrderedVolume = cursor.getDouble(2);
                double totalOrderedWeight = cursor.getDouble(3);
                // Full packages are quantity divided by package size. The rest is the remainder,
                // or for weight products the fraction times 1000. For example, 25 pieces in packs
                // of 12 give 2 and 1, and 2.5 kg in 1 kg packs gives 2 and 500.
                int totalOrderedPackagesFull = cursor.getInt(4);
                int totalOrderedPackagesRest = cursor.getInt(5);
                double totalPlanVolumeRecalc = cursor.getDouble(6);
                // Read as text because the query casts the count to text, with 0 when there are no
                // orders.
                String orderCount = cursor.getString(7);
                double orderSum = cursor.getDouble(8);
                int visitsQuantity = cursor.getInt(9);


                int displayFlags = Preferences.getObj().I_SUMMARY_DISPLAY_FLAGS.get();
                // no flags configured: show the order sum only
                if (displayFlags == 0)
                    displayFlags = 1;

                // Bits select figures: 1 order sum, 2 plan volume, 4 recalculated plan, 8 ordered
                // volume, 0x10 weight, 0x20 quantity. For example, flags 0x0A show plan and
                // ordered volume only.
                if ((displayFlags & 2) != 0) {
                    resData.putEntry(60, String.format(Locale.US, "%.3f", totalPlanVolume));
                }

                if ((displayFlags & 0x20) != 0) {
                    resData.putEntry(7, String.format(Locale.US, "%.2f", totalOrderedQty));
                }
                if ((displayFlags & 8) != 0) {
                    // Ordered volume is highlighted when a positive plan is not met. Plan 1.5 with
                    // ordered 1.2 is highlighted, and plan 0 never is.
                    if ((totalPlanVolume > 0) && (totalPlanVolume > totalOrderedVolume)) {
                        resData.setHighlightedPos(5);
                    }
                    resData.putEntry(5, String.format(Locale.US, "%.4f", totalOrderedVolume));
                }

                if ((displayFlags & 0x10) != 0) {
                    resData.putEntry(6, String.format(Locale.US, "%.2f", totalOrderedWeight));
                }

                // The recalculated plan is skipped when it is zero, which happens when every
                // outlet already has orders.
                if (((displayFlags & 4) != 0) && (totalPlanVolumeRecalc > 0)) {
                    resData.putEntry(4, String.format(Locale.US, "%.3f", totalPlanVolumeRecalc));
                }

                // Order count and visit count are added whatever the flags are.
                resData.putEntry(20, orderCount);

                if ((displayFlags & 1) != 0) {
                    resData.putEntry(1, String.format(Locale.US, "%.2f", orderSum));
                }
                resData.putEntry(31, String.valueOf(visitsQuantity));
            }
        }

        return resData;
    }

    /**
     * The inner union gives per-outlet order totals plus today's plan rows with PlanType 0. rs
     * totals the whole route: sumCorrective takes ordered volume where positive and plan
     * elsewhere, and sumLastMile is the plan of outlets without orders. For an outlet without
     * orders, planVolumeRecalc adds its share of the unmet gap. For example, outlet A has plan 2
     * and ordered 1, and outlet B has plan 3 and ordered 0. That gives sumPlan 5, sumCorrective 4,
     * lastMile 3, so B is 3+(5-4)*3/3=4 and A is 0. visitsQuantity counts today's cards with Edit
     * other than 1.
     */
    private static final String TODAY_ROUTE_SUMMARY_QUERY = "SELECT total(planVolume)," +
            "total(orderedQty)" +
            ",total(orderedVolume)" +
            ",total(orderedWeight)" +
            ",total(orderedPackagesFull)" +
            ",total(orderedPackagesRest)" +
            ",total(planVolumeRecalc)" +
            ",CAST(ifnull(CAST(max(sumOrderCount) as int),0) as text)" +
            ",ifnull(max(sumOrderSum),0.0)" +
            ", (SELECT count(*) FROM tblOutletCardH ch " +
            "INNER JOIN tblMobileModuleUser u ON u.OrgStructureID = ch.OrgStructureID " +
            "WHERE date(OLCardDate) = date('now','localtime') AND Edit <> 1) visitsQuantity" +
            " FROM (" +
            "SELECT os.ol_id" +
            ",planVolume" +
            ",orderedQty" +
            ",orderedVolume" +
            ",orderedWeight" +
            ",orderedPackagesFull" +
            ",orderedPackagesRest" +
            ",CASE WHEN orderedVolume<=0.0 THEN planVolume+(sumPlanVolume-sumCorrective)*" +
            "CASE WHEN sumLastMile=0.0 THEN 0.0 ELSE " +
            "(CASE WHEN orderedVolume!=0.0 THEN 0.0 ELSE planVolume END)/sumLastMile END " +
            "ELSE 0.0 END planVolumeRecalc" +
            ",max(sumOrderCount) sumOrderCount" +
            ",max(sumOrderSum) sumOrderSum" +
            " FROM (" +
            DbTodayRoute.s_TODAY_ROUTE_OUTLET_IDS + ") o, " +
            "(SELECT ol_id" +
            ",total(planVolume) planVolume" +
            ",total(orderedQty) orderedQty" +
            ",total(orderedVolume) orderedVolume" +
            ",total(orderedWeight) orderedWeight" +
            ",total(orderedPackagesFull) orderedPackagesFull" +
            ",total(orderedPackagesRest) orderedPackagesRest" +
            " FROM " +
            "(SELECT ch.ol_id" +
            ",0.0 planVolume" +
            ",od.Product_Qty orderedQty" +
            ",od.Product_Qty*p.ProductVolume orderedVolume" +
            ",od.Product_Qty*ifnull(p.LocalUnitWeight,p.UnitWeight) orderedWeight" +
            ",CASE WHEN p.IsProductWeight THEN CAST((od.Product_Qty/ifnull(p.LocalPackageQTY,p.Package_qty)) AS INT) ELSE CAST (od.Product_Qty AS INT)/CAST(ifnull(p.LocalPackageQTY,p.Package_qty) AS INT) END orderedPackagesFull" +
            ",CASE WHEN p.IsProductWeight THEN CAST((od.Product_Qty/ifnull(p.LocalPackageQTY,p.Package_qty)-CAST(od.Product_Qty/ifnull(p.LocalPackageQTY,p.Package_qty) AS INT))*1000 AS INT) ELSE CAST(od.Product_Qty AS INT)%CAST(ifnull(p.LocalPackageQTY,p.Package_qty) AS INT) END orderedPackagesRest" +
            " FROM tblOutletCardH ch, tblOutletOrderH oh, tblOutletOrderD od, tblProducts p " +
            "INNER JOIN tblMobileModuleUser u ON u.OrgStructureID = ch.OrgStructureID" +
            " WHERE [unSyncedOnly] date(ch.OLCardDate)=date('now','localtime') AND ch.OLCard_Id=oh.OLCard_Id AND oh.OrderNo=od.OrderNo AND od.Product_id=p.Product_id" +
            " UNION ALL " +
            "SELECT cast(Object_id AS int), SalesVolume, 0.0, 0.0, 0.0, 0.0, 0.0 FROM tblDailyPlanForMerchandiser" +
            " WHERE PlanDate=julianday('now','localtime','start of day') AND PlanType=0) ons" +
            " GROUP BY ol_id) os," +
            " (SELECT total(planVolume) sumPlanVolume" +
            ",total(orderedVolume) sumOrderedVolume" +
            ",total(CASE WHEN orderedVolume>0.0 THEN orderedVolume ELSE planVolume END) sumCorrective" +
            ",total(CASE WHEN orderedVolume>0.0 THEN 0.0 ELSE planVolume END) sumLastMile" +
            ",total(orderCount) sumOrderCount" +
            ",total(orderSum) sumOrderSum" +
            " FROM (SELECT x.ol_id" +
            ",total(planVolume) planVolume" +
            ",total(orderedVolume) orderedVolume" +
            ",count(distinct OrderNo) orderCount" +
            ",total(orderSum) orderSum" +
            " FROM (" + DbTodayRoute.s_TODAY_ROUTE_OUTLET_IDS + ") o, (SELECT cast(Object_id AS int) ol_id, SalesVolume planVolume, 0.0 orderedVolume, NULL orderNo, 0.0 orderSum FROM tblDailyPlanForMerchandiser " +
            "WHERE PlanDate=julianday('now','localtime','start of day') AND PlanType=0" +
            " UNION ALL SELECT ch.ol_id, 0.0, sum(od.Product_Qty*p.ProductVolume), oh.OrderNo, oh.OLOrderAmount+oh.VAT_Sum FROM tblOutletCardH ch, tblOutletOrderH oh, tblOutletOrderD od, tblProducts p " +
            "INNER JOIN tblMobileModuleUser u ON u.OrgStructureID = ch.OrgStructureID" +
            " WHERE [unSyncedOnly] date(ch.OLCardDate)=date('now','localtime') AND ch.OLCard_Id=oh.OLCard_Id AND oh.OrderNo=od.OrderNo AND od.Product_id=p.Product_id" +
            " GROUP BY oh.OrderNo) x WHERE o.ol_id=x.ol_id GROUP BY x.ol_id ) v) rs" +
            " WHERE o.ol_id=os.ol_id GROUP BY os.ol_id ) xx";
}
