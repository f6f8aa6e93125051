/*
 * Builds one row of today's route totals with a single nested SQLite query and turns it into a
 * SummaryData of formatted entries, chosen by preference bits. The query first works per outlet,
 * then across all outlets, and the outer SELECT adds up the per-outlet rows. getSummary fills the
 * [unSyncedOnly] placeholder from a preference, runs the SQL through DbBase, reads the nine
 * columns by index and maps each enabled bit to a fixed entry key.
 */
package com.solroren.sw.SWE.outlet.todays_route.db;

import android.database.Cursor;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.core.db.collection.DbBase;

import java.util.Locale;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 * In the query, package counts for weight products split qty/package into a whole part and
 * thousandths of the fraction (2.5 over 1 gives 2 full, 500 rest). Other products use integer
 * division and modulo (25 over 12 gives 2 full, 1 rest). LocalPackageQTY wins over Package_qty
 * when it is not null.
 */
public class DbTodaySummary {
    /**
     * Column order here must match the index reads in getSummary. Subquery os gives one row per
     * route outlet, and rs is a single row of route-wide sums joined to each of them, so max()
     * just returns that value. planVolumeRecalc spreads the gap between plan and corrective total
     * over outlets with no order, by their plan. With plans A=10, B=20, C=30 and only A ordered
     * 12: sumPlanVolume=60, sumCorrective=62, sumLastMile=50, so B gets 20-2*20/50=19.2, C 28.8
     * and A 0.
     */
    private static final String TODAY_ROUTE_SUMMARY_QUERY =
            "SELECT total(planVolume)," // 0: Planned (volume) for today
            + "total(orderedQty)," // 1: Ordered (qty)
            + "total(orderedVolume)," // 2: Ordered (volume)
            + "total(orderedWeight)," // 3: Ordered (weight)
            + "total(orderedPackagesFull)," // 4: full packages
            + "total(orderedPackagesRest)," // 5: rest of packages
            + "total(planVolumeRecalc)," // 6: recalculated planned volume
            + "CAST(ifnull(CAST(max(sumOrderCount) as int),0) as text)," // 7: Total # of orders
            + "ifnull(max(sumOrderSum),0.0)" // 8: Total sum of orders
            + " FROM (" +
                    "SELECT os.ol_id," // Outlet id
                    + "planVolume," // Planned (volume) for today
                    + "orderedQty," // Ordered (qty)
                    + "orderedVolume," // Ordered (volume)
                    + "orderedWeight," // Ordered (weight)
                    + "orderedPackagesFull," // full packages
                    + "orderedPackagesRest," // rest of packages
                    + "CASE WHEN orderedVolume<=0.0 THEN " +
                        "planVolume+(sumPlanVolume-sumCorrective)*CASE WHEN sumLastMile=0.0 THEN 0.0 ELSE " +
                        "(CASE WHEN orderedVolume!=0.0 THEN 0.0 ELSE planVolume END)/sumLastMile END" +
                    " ELSE 0.0 END planVolumeRecalc,"
                    // Sum of orders for today
                    + "max(sumOrderCount) sumOrderCount,"
                    + "max(sumOrderSum) sumOrderSum"
                    + " FROM (" + DbTodayRoute.s_TODAY_ROUTE_OUTLET_IDS + ") o,"
                        // Planned (volume), ordered (qty & volume & weight & package count) per outlet
                        + " (SELECT ol_id,"
                            + "total(planVolume) planVolume,"
                            + "total(orderedQty) orderedQty,"
                            + "total(orderedVolume) orderedVolume,"
                            + "total(orderedWeight) orderedWeight,"
                            + "total(orderedPackagesFull) orderedPackagesFull,"
                            + "total(orderedPackagesRest) orderedPackagesRest"
                            + " FROM ("
                                + "SELECT ch.ol_id,"
                                    + "0.0 planVolume," // Not used here
                                    + "od.Product_Qty orderedQty,"
                                    + "od.Product_Qty*p.ProductVolume orderedVolume,"
                                    + "od.Product_Qty*ifnull(p.LocalUnitWeight,p.UnitWeight) orderedWeight,"
                                    // Package counts depend on whether the product is sold by weight
                                    + "CASE WHEN p.IsProductWeight THEN"
                                        + " CAST((od.Product_Qty/ifnull(p.LocalPackageQTY,p.Package_qty)) AS INT)"
                                        + " ELSE CAST (od.Product_Qty AS INT)/CAST(ifnull(p.LocalPackageQTY,p.Package_qty) AS INT)"
                                        + " END orderedPackagesFull,"
                                    + "CASE WHEN p.IsProductWeight THEN"
                                         + " CAST((od.Product_Qty/ifnull(p.LocalPackageQTY,p.Package_qty)-CAST(od.Product_Qty/ifnull(p.LocalPackageQTY,p.Package_qty) AS INT))*1000 AS INT)"
                                         + " ELSE CAST(od.Product_Qty AS INT)%CAST(ifnull(p.LocalPackageQTY,p.Package_qty) AS INT)"
                                         + " END orderedPackagesRest"
                                + " FROM tblOutletCardH ch,"
                                    + " tblOutletOrderH oh,"
                                    + " tblOutletOrderD od,"
                                    + " tblProducts p"
                                + " WHERE [unSyncedOnly] date(ch.OLCardDate)=date('now','localtime')"
                                    + " AND ch.OLCard_Id=oh.OLCard_Id"
                                    + " AND oh.OrderNo=od.OrderNo"
                                    + " AND od.Product_id=p.Product_id"
                            + " UNION ALL"
                                + " SELECT cast(Object_id AS int), SalesVolume, 0.0, 0.0, 0.0, 0.0, 0.0"
                                + " FROM tblDailyPlanForMerchandiser"
                                + " WHERE PlanDate=julianday('now','localtime','start of day') AND PlanType=0"
                        + ") ons"
                        + " GROUP BY ol_id"
                    + ") os,"

                    // Sum over all of today outlets: Planned (volume) and Ordered (volume), current (corrective cycle) & most recent orders (last mile)
                    + " (SELECT total(planVolume) sumPlanVolume,"
                        + "total(orderedVolume) sumOrderedVolume,"
                        + "total(CASE WHEN orderedVolume>0.0 THEN orderedVolume ELSE planVolume END) sumCorrective,"
                        + "total(CASE WHEN orderedVolume>0.0 THEN 0.0 ELSE planVolume END) sumLastMile,"
                        + "total(orderCount) sumOrderCount,"
                        + "total(orderSum) sumOrderSum"
                        + " FROM "
                        + "(SELECT x.ol_id,"
                            + "total(planVolume) planVolume,"
                            + "total(orderedVolume) orderedVolume,"
                            + "count(distinct OrderNo) orderCount,"
                            + "total(orderSum) orderSum"
                        + " FROM (" + DbTodayRoute.s_TODAY_ROUTE_OUTLET_IDS + ") o," // todayOutlets table
                        + " (SELECT cast(Object_id AS int) ol_id, SalesVolume planVolume, 0.0 orderedVolume, NULL orderNo, 0.0 orderSum"
                            + " FROM tblDailyPlanForMerchandiser"
                            + " WHERE PlanDate=julianday('now','localtime','start of day') AND PlanType=0"
                            + " UNION ALL"
                            + " SELECT ch.ol_id, 0.0, sum(od.Product_Qty*p.ProductVolume), oh.OrderNo, oh.OLOrderAmount+oh.VAT_Sum"
                            + " FROM tblOutletCardH ch,"
                                + " tblOutletOrderH oh,"
                                + " tblOutletOrderD od,"
                                + " tblProducts p"
                            + " WHERE [unSyncedOnly] date(ch.OLCardDate)=date('now','localtime')"
                                + " AND ch.OLCard_Id=oh.OLCard_Id"
                                + " AND oh.OrderNo=od.OrderNo"
                                + " AND od.Product_id=p.Product_id"
                            + " GROUP BY oh.OrderNo"
                        + ") x WHERE o.ol_id=x.ol_id GROUP BY x.ol_id ) v"
                    + ") rs"
                    + " WHERE o.ol_id=os.ol_id"
                    + " GROUP BY os.ol_id"
            + ") xx";

    /**
     * Returns an empty SummaryData when the cursor is null. Otherwise entries are added only for
     * set display bits, except key 19, the order count, which is always added.
     */
    public static SummaryData getSummary() {
        final SummaryData summaryData = new SummaryData(2);

        // When the preference is on, the order lines are limited to cards matching the not-synced
        // condition, and the trailing AND joins it to the date test. Otherwise a space leaves the
        // WHERE clause as it was. Plan rows are never filtered.
        final String syncedFilter = Preferences.getObj().B_REFRESH_DOCUMENTS_COUNTERS_SYNC.get() ? SyncStatusFlag.qryIsNotSynced("ch.SyncStatus") + " AND" : " ";
        // String.replace substitutes every occurrence, so both order subqueries get the same
        // filter.
        final String sql = TODAY_ROUTE_SUMMARY_QUERY.replace("[unSyncedOnly]", syncedFilter);
        final Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(sql)));

        // SQLite total() gives 0.0 rather than NULL over no rows, and an aggregate without GROUP
        // BY still yields one row. So an empty day still returns one row of zeros here, with
        // ifnull supplying columns 7 and 8.
        if (cursor != null && cursor.moveToFirst()) {
            double fPlannedSum = cursor.getDouble(0);
            double fRealizedSum = cursor.getDouble(1);
            double fOrderedVolume = cursor.getDouble(2);
            double fSummaryWeight = cursor.getDouble(3);
            cursor.getInt(4);
            cursor.getInt(5);
            final double pV = cursor.getDouble(6);
            // Already cast to an integer string in SQL, so the count needs no formatting.
            final String summaryOrdersSurvey = cursor.getString(7);
            final double fSummaryOrdersSum = cursor.getDouble(8);
            cursor.close();

            // No flags set: show the orders sum only
            final int nShowFlags = Preferences.getObj().I_SUMMARY_DISPLAY_FLAGS.get();
            // Example: flags 0x0A show only planned volume (bit 2) and ordered volume (bit 8).
            final int nEffShowFlags = (nShowFlags == 0) ? 1 : nShowFlags;

            // Locale.US keeps a dot as the decimal separator whatever the device locale.
            if ((nEffShowFlags & 2) != 0)
                summaryData.putEntry(3, String.format(Locale.US, "%.3f", fPlannedSum));
            // Column 1 is the ordered quantity, despite the variable name.
            if ((nEffShowFlags & 0x20) != 0)
                summaryData.putEntry(7, String.format(Locale.US, "%.2f", fRealizedSum));
            if ((nEffShowFlags & 8) != 0) {
                // Highlighted when orders fall short of a positive plan, e.g. plan 10.0 with 8.5
                // ordered. With no plan it is never highlighted.
                if (fPlannedSum > 0 && fPlannedSum > fOrderedVolume)
                    summaryData.setHighlightedPos(5);
                summaryData.putEntry(5, String.format(Locale.US, "%.4f", fOrderedVolume));
            }
            if ((nEffShowFlags & 0x10) != 0)
                summaryData.putEntry(6, String.format(Locale.US, "%.2f", fSummaryWeight));
            // Skipped unless positive, for instance when every outlet already has an order, which
            // makes each planVolumeRecalc 0.
            if ((nEffShowFlags & 4) != 0 && pV > 0)
                summaryData.putEntry(4, String.format(Locale.US, "%.3f", pV));
            summaryData.putEntry(19, summaryOrdersSurvey);
            // The sum is oh.OLOrderAmount+oh.VAT_Sum per distinct order.
            if ((nEffShowFlags & 1) != 0)
                summaryData.putEntry(1, String.format(Locale.US, "%.2f", fSummaryOrdersSum));
        }

        return summaryData;
    }

}
