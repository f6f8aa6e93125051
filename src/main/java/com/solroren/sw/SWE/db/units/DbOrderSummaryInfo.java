/*
 * Builds the order summary entries shown for a whole route or for one outlet, reading them from
 * the local SQLite database. Each totals method fills a query template by replacing its bracketed
 * placeholders with ids and an optional unsynced-only condition, opens a cursor through DbBase,
 * reads the one result row by column position, and turns each value into a labelled, formatted
 * entry. A preference bit mask from getOrderSummaryFlags decides which entries get text. Hidden
 * entries are still added as blank entries, so each entry keeps the list index named by its *_POS
 * constant. Labels come from getLocalizedLabels, whose array uses the same indices.
 */
package com.solroren.sw.SWE.db.units;

import android.database.Cursor;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.other_model.TotalInfoData;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.core.db.collection.DbBase;

import java.util.ArrayList;
import java.util.Locale;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 * Has no instance state: every member is static, and each call re-reads preferences and the
 * database.
 */
@Deprecated
public class DbOrderSummaryInfo {
    /**
     * Indices shared by the label array from getLocalizedLabels and the entry lists returned by
     * the totals methods, so entry i of a returned list carries label i; getOutletTotals fills
     * indices 0 to 19 in this order.
     */
    public static final int DISCOUNT_POS = 0;
    public static final int CURRENCY_SUM_POS = 1;
    public static final int CURRENCY_SUM_WITH_DISCOUNT_POS = 2;
    public static final int VOLUME_PLAN_POS = 3;
    public static final int VOLUME_PLAN_RECALC_POS = 4;
    public static final int ORDERED_VOLUME_POS = 5;
    public static final int ORDERED_WEIGHT_POS = 6;
    public static final int ORDERED_UNITS_POS = 7;
    public static final int ORDERED_PACKAGES_POS = 8;
    public static final int OUTELET_DEBT_POS = 9;
    public static final int OUTELET_DEBT_DELAY_POS = 10;
    public static final int OUTELET_DEBT_LIMIT_POS = 11;
    public static final int OUTELET_DEBT_LIMIT_DELAY_POS = 12;
    public static final int ORDERED_QUANTITY_COVERED_SUM_POS = 13;
    public static final int ORDERED_QUANTITY_COVERED_POS = 14;
    public static final int ORDERED_QUANTITY_NOT_COVERED_SUM_POS = 15;
    public static final int ORDERED_QUANTITY_NOT_COVERED_POS = 16;
    public static final int ROWS_QUANTITY_POS = 17;
    public static final int  PROMOTION_LIMIT_POS= 18;
    public static final int PROMOTION_DISCOUNT_VALUE = 19;
    public static final int ORDER_COUNT_POS = 20;

    /**
     * Used only as the initial capacity of the entry lists; getOutletTotals adds 20 entries and
     * the ArrayList grows past it.
     */
    public static final int INDICATORS_QUANTITY = 11;

    /**
     * Bits of the I_SUMMARY_DISPLAY_FLAGS preference, tested with a bitwise AND; SHOW_CURRENCY_SUM
     * controls the group of three currency slots and SHOW_COVERED_QUANTITY the group of four
     * covered-stock slots, while each other flag controls one slot.
     */
    public static final int SHOW_NONE = 0x0;
    public static final int SHOW_CURRENCY_SUM = 0x1;
    public static final int SHOW_VOLUME_PLAN = 0x2;
    public static final int SHOW_VOLUME_PLAN_RECALC = 0x4;
    public static final int SHOW_ORDERED_VOLUME = 0x8;
    public static final int SHOW_ORDERED_WEIGHT = 0x10;
    public static final int SHOW_ORDERED_UNITS = 0x20;
    public static final int SHOW_ORDERED_PACKAGES = 0x40;
    public static final int SHOW_COVERED_QUANTITY = 0x80;
    public static final int SHOW_DEBT = 0x100;
    public static final int SHOW_DEBT_DELAY = 0x200;
    public static final int SHOW_DEBT_LIMIT = 0x400;
    public static final int SHOW_DEBT_LIMIT_DELAY = 0x800;
    public static final int SHOW_ROWS_QUANTITY = 0x1000;
    public static final int SHOW_PROMOTION_LIMIT = 0x2000;
    public static final int SHOW_PROMOTION_DISCOUNT_VALUE = 0x4000;

    /**
     * Template with [outletId], [routeId] and [unsyncedOnly] placeholders. Subquery ov sums four
     * UNION ALL branches: today's saved orders of the outlet (Edit=0, contributing only
     * orderedVolume); the lines of the order being edited (Edit=1, header Edit equal to the value
     * under Pref_Id -1000); today's plan for the outlet; and its debts. Subquery rs holds
     * route-wide plan sums. ov, rs and the promotion subquery are each aggregates without GROUP
     * BY, so the cross join yields exactly one row even with no data. total() gives 0.0 rather
     * than NULL for empty input.
     */
    private static final String sOUTLET_INFORMATION_QUERY =
        "SELECT planVolume,orderedQty,realOrderedVolume,"
                + "orderedWeight,orderedPackagesFull,orderedPackagesRest,"
                + "CASE WHEN orderedVolume=0.0 THEN "
                    + "planVolume+(sumPlanVolume-sumCorrective)*"
                    + "CASE WHEN sumLastMile=0.0 THEN 0.0 "
                        + "ELSE (CASE WHEN orderedVolume!=0.0 THEN 0.0 ELSE planVolume END)/sumLastMile "
                    + "END ELSE 0.0 END planVolumeRecalc, "
            + "(CAST (CAST (orderSum * 100 + 0.5 as integer) as float) / 100) sumOrderSum, "
            + "(CAST (CAST (orderSumCoveredWithStocks * 100 + 0.5 as integer) as float) / 100) orderSumCoveredWithStocks, "
            + "qtyCoveredWithStocks,"
            + "(CAST (CAST ((orderSum-orderSumCoveredWithStocks) * 100 + 0.5 as integer) as float) / 100) "
                + "orderSumNotCoveredWithStocks, "
            + "orderedQty-qtyCoveredWithStocks qtyNotCoveredWithStocks,"
            + "Debt,CurrentDelay,MaximalDebt,MaximalDelay, "
            + "RowsQuantity, "
            + "OrderSumDisc, "
            + "PromotionsCurrentLimit "
        + "FROM "
            + "(SELECT "
                    + "total(planVolume) planVolume,"
                    + "total(orderedQty) orderedQty,"
                    + "total(orderedVolume) orderedVolume,"
                    + "total(realOrderedVolume) realOrderedVolume,"
                    + "total(orderedWeight) orderedWeight,"
                    + "total(orderedPackagesFull) orderedPackagesFull,"
                    + "total(orderedPackagesRest) orderedPackagesRest,"
                    + "total(orderSum) orderSum,"
                    + "total(orderSumCoveredWithStocks) orderSumCoveredWithStocks, "
                    + "total(qtyCoveredWithStocks) qtyCoveredWithStocks,"
                    + "total(Debt) Debt,total(CurrentDelay) CurrentDelay,"
                    + "total(MaximalDebt) MaximalDebt,total(MaximalDelay) MaximalDelay, "
                    + "total(RowsQuantity) RowsQuantity, "
                    + "total(OrderSumDisc) OrderSumDisc "
            + "FROM ("
            + "SELECT "
                    + "0.0 planVolume,"
                    + "0.0 orderedQty,"
                    + "od.Product_Qty*p.ProductVolume orderedVolume,"
                    + "0.0 realOrderedVolume,"
                    + "0.0 orderedWeight,"
                    + "0 orderedPackagesFull,"
                    + "0 orderedPackagesRest,"
                    + "0.0 orderSum,"
                    + "0.0 orderSumCoveredWithStocks,"
                    + "0.0 qtyCoveredWithStocks,"
                    + "0.0 Debt,"
                    + "0 CurrentDelay,0.0 MaximalDebt,0 MaximalDelay, "
                    + "0 RowsQuantity, "
                    + "0 OrderSumDisc "
            + "FROM "
                    + "tblOutletCardH ch, tblOutletOrderH oh, tblOutletOrderD od, tblProducts p "
            + "WHERE "
                    + "[unsyncedOnly] "
                    + "ch.Ol_id=[outletId] AND date(ch.OLCardDate)=date('now','localtime') AND ch.Edit=0 AND "
                    + "ch.OLCard_Id=oh.OLCard_Id AND oh.Edit=0 AND oh.OrderNo=od.OrderNo AND "
                    + "od.Product_id=p.Product_id AND od.Edit=0 "
            + "UNION ALL "
            + "SELECT "
                    + "0.0 planVolume,"
                    + "abs(od.Product_Qty) orderedQty,"
                    + "0.0 orderedVolume,"
                    + "abs(od.Product_Qty)*p.ProductVolume realOrderedVolume,"
                    + "abs(od.Product_Qty)*ifnull(p.LocalUnitWeight,p.UnitWeight) orderedWeight,"
                    + "CASE WHEN p.IsProductWeight THEN "
                            + "CAST((abs(od.Product_Qty)/ifnull(p.LocalPackageQTY,p.Package_qty)) AS INT) "
                    + "ELSE "
                            + "CAST (abs(od.Product_Qty) AS INT)/CAST(ifnull(p.LocalPackageQTY,p.Package_qty) AS INT) END orderedPackagesFull,"
                    + "CASE WHEN p.IsProductWeight THEN "
                            + "CAST((abs(od.Product_Qty)/ifnull(p.LocalPackageQTY,p.Package_qty)-CAST(abs(od.Product_Qty)/ifnull(p.LocalPackageQTY,p.Package_qty) AS INT))*1000 AS INT) "
                    + "ELSE "
                            + "CAST(abs(od.Product_Qty) AS INT)%CAST(ifnull(p.LocalPackageQTY,p.Package_qty) AS INT) END orderedPackagesRest,"
                    + "round(od.Product_Qty*round(od.BasePrice*(1.0+od.VAT/100.0),f.PricePrecision),f.PricePrecision),"
                    + "round(ifnull(covered.qtyCoveredWithStocks, 0.0)*round(od.BasePrice*(1.0+od.VAT/100.0),f.PricePrecision),f.PricePrecision),"
                    + "ifnull(covered.qtyCoveredWithStocks, 0.0) qtyCoveredWithStocks,"
                    + "0.0 Debt,"
                    + "0 CurrentDelay,"
                    + "0.0 MaximalDebt,"
                    + "0 MaximalDelay, "
                    + "1 RowsQuantity, "
                    + "round( "
                        + "round(od.Product_Qty*round(od.BasePrice*(1.0+od.VAT/100.0),f.PricePrecision),f.PricePrecision) "
                        + "*( 1.0 - "
                            + "(od.Discount!=0 "
                            + "OR NOT (se.pricingEnabled AND (p.IsBonuse OR EXISTS"
                                + "(SELECT 1 FROM tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t "
                                    + "WHERE l.Ol_id=[outletId] AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId "
                                    + "AND t.HLCode=p.HLCode)))"
                            + ") "
                        + "* ( 1-(100-od.Discount) * (100-oh.Discount) / 10000 ) "
                    + ") ,f.PricePrecision) OrderSumDisc "
            + "FROM "
                    + "tblOutletCardH ch, tblOutletOrderH oh, tblPayForms f, tblOutletOrderD od, tblProducts p,"
                    + "(SELECT count(*) pricingEnabled FROM tblPreferences WHERE pref_id=113 AND prefValue='1') se "
                    /*Covered*/
                    + "LEFT JOIN "
                    + "(SELECT "
                    + "odCovered.Product_Id,"
                    + "CASE WHEN wCovered.StockAccounting=0 THEN min(odCovered.Product_Qty, max(0.0, psCovered.Stock)) "
                    + "ELSE CASE WHEN psCovered.Stock<0 THEN max(odCovered.Product_Qty+psCovered.Stock,0.0) ELSE odCovered.Product_Qty END "
                    + "END qtyCoveredWithStocks "
                    + "FROM "
                    + "tblOutletOrderH ohCovered, tblOutletOrderD odCovered, tblWarehouses wCovered, tblProductStocks psCovered "
                    + "WHERE "
                    + "ohCovered.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = - 1000) AND "
                    + "ohCovered.OrderNo=odCovered.OrderNo AND odCovered.Edit=1 AND ohCovered.W_Id=wCovered.W_Id AND "
                    + "psCovered.Product_Id=odCovered.Product_Id AND psCovered.W_Id=ohCovered.W_Id ) covered "
                    + "ON covered.Product_Id=od.Product_Id "
            + "WHERE "
                    + "ch.Edit=1 AND ch.OLCard_Id=oh.OLCard_Id AND "
                    + "oh.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) "
                    + "AND oh.Payform_id=f.Payform_id AND "
                    + "oh.OrderNo=od.OrderNo AND od.Product_id=p.Product_id AND od.Edit=1 "
            + "UNION ALL "
            + "SELECT "
                    + "SalesVolume, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, "
                    + "0, 0.0, 0, 0, 0 "
            + "FROM "
                    + "tblDailyPlanForMerchandiser "
            + "WHERE "
                    + "PlanDate=julianday('now','localtime','start of day') AND PlanType=0 AND "
                    + "Object_id=[outletId] "
            + "UNION ALL "
            + "SELECT 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, "
                    + "0.0, 0.0, sum(Debt) Debt,"
                    + "ifnull(CurrentDelay, 0) CurrentDelay,"
                    + "ifnull(MaximalDebt, 0.0) MaximalDebt,"
                    + "ifnull(MaximalDelay, 0) MaximalDelay, "
                    + "0, 0 "
            + "FROM "
                    + "tblOutletDebts "
            + "WHERE "
                    + "( (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=385)"
                    + " AND Pcomp_id=(SELECT ParentComp_Id FROM tblOutlets WHERE OL_Id=[outletId])) OR OL_Id=[outletId] "
            + ") n"
        + ") ov, "
        + "(SELECT "
                + "total(planVolume) sumPlanVolume,"
                + "total(orderedVolume) sumOrderedVolume,"
                + "total(CASE WHEN orderedVolume>0.0 THEN orderedVolume ELSE planVolume END) sumCorrective,"
                + "total(CASE WHEN orderedVolume>0.0 THEN 0.0 ELSE planVolume END) sumLastMile "
        + "FROM "
                + "(SELECT "
                        + "x.ol_id, "
                        + "total(planVolume) planVolume, "
                        + "total(orderedVolume) orderedVolume "
                + "FROM "
                        + "(SELECT ol_id FROM tblOutletRoutes WHERE Route_id=[routeId] AND Status=2 "
                        + "UNION ALL SELECT ol_id FROM tblOutlets WHERE [routeId]=-2 AND NOT EXISTS"
                                + "(SELECT 1 FROM tblOutletRoutes WHERE ol_id=tblOutlets.ol_id AND Status=2) "
                        + "UNION ALL SELECT ol_id FROM tblOutlets WHERE [routeId]=-1) o, "
                        + "(SELECT cast(Object_id AS int) ol_id, SalesVolume planVolume, 0.0 orderedVolume "
                                + "FROM tblDailyPlanForMerchandiser WHERE PlanDate=julianday('now','localtime','start of day') AND PlanType=0 "
                        + "UNION ALL SELECT ch.ol_id, 0.0, od.Product_Qty*p.ProductVolume "
                        + "FROM "
                                + "tblOutletCardH ch, tblOutletOrderH oh, tblOutletOrderD od, tblProducts p "
                        + "WHERE "
                        + "[unsyncedOnly] "
                        + "date(ch.OLCardDate)=date('now','localtime') AND ch.Edit=0 AND ch.OLCard_Id=oh.OLCard_Id AND "
                                + "oh.Edit=0 AND oh.OrderNo=od.OrderNo AND od.Product_id=p.Product_id AND od.Edit=0 "
                        + ") x "
                + "WHERE "
                        + "o.ol_id=x.ol_id "
                + "GROUP BY x.ol_id "
                + ") v "
        + ") rs, "
        + "(SELECT CASE WHEN count(PromotionsCurrentLimit) != 0 THEN PromotionsCurrentLimit ELSE 0  END "
        + "PromotionsCurrentLimit FROM "
        + "(SELECT DiscountLimit - UsedBySalout - UsedByOrders - UsedByMobile PromotionsCurrentLimit "
                + "FROM tblPromotionPeriodsData ppd, tblOutletOrderH oh WHERE ppd.Ol_id = [outletId] AND "
                + "oh.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) AND "
                + "date(oh.OLOrderDate) BETWEEN date(ppd.DateFrom) AND date(ppd.DateTo) ORDER BY UPL_Id ASC LIMIT 1)"
        + ")";

    /**
     * Template with [routeId] and [unsyncedOnly] placeholders. Subquery os totals today's order
     * lines and plan per outlet. Subquery rs totals the route-wide plan, corrective and last-mile
     * volumes, the order count and the order sum. The outer query sums os over the outlets picked
     * by o. Its order branches apply no Edit filters and use signed quantities. The outermost
     * select aggregates without GROUP BY, so it returns one row; with no data its total() columns
     * are 0.0 and the ifnull wrappers give 0.
     */
    private static final String sROUTE_INFORMATION_QUERY =
        "SELECT "
            + "total(planVolume),"
            + "total(orderedQty),"
            + "total(orderedVolume),"
            + "total(orderedWeight),"
            + "total(orderedPackagesFull),"
            + "total(orderedPackagesRest),"
            + "total(planVolumeRecalc),"
            + "CAST(ifnull(CAST(max(sumOrderCount) as int),0) as text),"
            + "ifnull(max(sumOrderSum),0.0) "
        + "FROM (SELECT os.ol_id,planVolume,orderedQty,orderedVolume,orderedWeight,"
                + "orderedPackagesFull,orderedPackagesRest,"
                + "CASE WHEN orderedVolume<=0.0 THEN "
                    + "planVolume+(sumPlanVolume-sumCorrective)*"
                        + "CASE WHEN sumLastMile=0.0 THEN 0.0 ELSE (CASE WHEN orderedVolume!=0.0 THEN 0.0 ELSE planVolume END)/sumLastMile END "
                    + "ELSE 0.0 END planVolumeRecalc,"
                + "max(sumOrderCount) sumOrderCount,max(sumOrderSum) sumOrderSum "
        + "FROM (SELECT ol_id FROM tblOutletRoutes WHERE Route_id=[routeId] AND Status=2 "
            + "UNION ALL SELECT ol_id FROM tblOutlets WHERE [routeId]=-2 AND NOT EXISTS"
                + "(SELECT 1 FROM tblOutletRoutes WHERE ol_id=tblOutlets.ol_id AND Status=2) "
            + "UNION ALL SELECT ol_id FROM tblOutlets WHERE [routeId]=-1) o, "
            + "(SELECT ol_id,total(planVolume) planVolume,"
                + "total(orderedQty) orderedQty,"
                + "total(orderedVolume) orderedVolume,"
                + "total(orderedWeight) orderedWeight,"
                + "total(orderedPackagesFull) orderedPackagesFull,"
                + "total(orderedPackagesRest) orderedPackagesRest "
        + "FROM "
                + "(SELECT "
                        + "ch.ol_id,"
                        + "0.0 planVolume,"
                        + "od.Product_Qty orderedQty,"
                        + "od.Product_Qty*p.ProductVolume orderedVolume,"
                        + "od.Product_Qty*ifnull(p.LocalUnitWeight,p.UnitWeight) orderedWeight,"
                        + "CASE WHEN p.IsProductWeight THEN "
                                + "CAST((od.Product_Qty/ifnull(p.LocalPackageQTY,p.Package_qty)) AS INT) ELSE "
                                + "CAST (od.Product_Qty AS INT)/CAST(ifnull(p.LocalPackageQTY,p.Package_qty) AS INT) END orderedPackagesFull,"
                        + "CASE WHEN p.IsProductWeight THEN "
                                + "CAST((od.Product_Qty/ifnull(p.LocalPackageQTY,p.Package_qty)-CAST(od.Product_Qty/ifnull(p.LocalPackageQTY,p.Package_qty) AS INT))*1000 AS INT) ELSE "
                                + "CAST(od.Product_Qty AS INT)%CAST(ifnull(p.LocalPackageQTY,p.Package_qty) AS INT) END orderedPackagesRest "
                + "FROM "
                        + "tblOutletCardH ch, tblOutletOrderH oh, tblOutletOrderD od, tblProducts p "
                + "WHERE "
                + "[unsyncedOnly] "
                + "date(ch.OLCardDate)=date('now','localtime') AND ch.OLCard_Id=oh.OLCard_Id AND "
                        + "oh.OrderNo=od.OrderNo AND od.Product_id=p.Product_id "
                + "UNION ALL SELECT cast(Object_id AS int), SalesVolume, 0.0, 0.0, 0.0, 0.0, 0.0 "
                        + "FROM tblDailyPlanForMerchandiser "
                        + "WHERE PlanDate=julianday('now','localtime','start of day') AND PlanType=0"
                + ") ons "
            + "GROUP BY ol_id"
             + ") os, "
            + "(SELECT "
                        + "total(planVolume) sumPlanVolume,"
                        + "total(orderedVolume) sumOrderedVolume,"
                        + "total(CASE WHEN orderedVolume>0.0 THEN orderedVolume ELSE planVolume END) sumCorrective,"
                        + "total(CASE WHEN orderedVolume>0.0 THEN 0.0 ELSE planVolume END) sumLastMile,"
                        + "total(orderCount) sumOrderCount,"
                        + "total(orderSum) sumOrderSum "
            + "FROM (SELECT x.ol_id,"
                        + "total(planVolume) planVolume,"
                        + "total(orderedVolume) orderedVolume,"
                        + "count(distinct OrderNo) orderCount,"
                        + "total(orderSum) orderSum "
                + "FROM (SELECT ol_id FROM tblOutletRoutes WHERE Route_id=[routeId] AND Status=2 "
                                + "UNION ALL SELECT ol_id FROM tblOutlets WHERE [routeId]=-2 AND NOT EXISTS"
                                    + "(SELECT 1 FROM tblOutletRoutes WHERE ol_id=tblOutlets.ol_id AND Status=2) "
                                + "UNION ALL SELECT ol_id FROM tblOutlets WHERE [routeId]=-1) o, "
                    + "(SELECT cast(Object_id AS int) ol_id, SalesVolume planVolume, 0.0 orderedVolume, NULL orderNo, 0.0 orderSum "// Plan
                                + "FROM tblDailyPlanForMerchandiser WHERE PlanDate=julianday('now','localtime','start of day') AND PlanType=0 "
                                + "UNION ALL SELECT ch.ol_id, 0.0, sum(od.Product_Qty*p.ProductVolume), oh.OrderNo, oh.OLOrderAmount+oh.VAT_Sum "// Executed
                                + "FROM tblOutletCardH ch, tblOutletOrderH oh, tblOutletOrderD od, tblProducts p WHERE "
                                + "[unsyncedOnly] "
                                + "date(ch.OLCardDate)=date('now','localtime') AND ch.OLCard_Id=oh.OLCard_Id AND "
                                + "oh.OrderNo=od.OrderNo AND od.Product_id=p.Product_id GROUP BY oh.OrderNo"
                            + ") x "
                            + "WHERE o.ol_id=x.ol_id GROUP BY x.ol_id ) v"
                    + ") rs "
                + "WHERE o.ol_id=os.ol_id "
                + "GROUP BY os.ol_id "
            + ") xx";

    /**
     * Blank value for hidden slots, and the [unsyncedOnly] replacement when unsynced filtering is
     * off.
     */
    private final static String sEMPTY_STRING = "";
    /**
     * Order count returned when no row is read; getOutletTotals returns it in every case.
     */
    private final static String sZERO_STRING = "0";
    /**
     * Substituted for [routeId]; in each o subquery the branch with the condition [routeId]=-1
     * then selects every row of tblOutlets, and -2 would select outlets that have no status-2
     * route row.
     */
    private final static String ALL_OUTLETS_FAKE_ROUTE = "-1";
    /**
     * Value of the highlight index when no entry is highlighted.
     */
    private static final int NO_HILIGHTS = -1;

    /**
     * Returns nine entries for the route, the ordered-volume highlight index and today's order
     * count as text. When the cursor is null or has no row, it returns an empty list, NO_HILIGHTS
     * and "0".
     */
    public static TotalInfoData getRouteTotals(long nRouteId) {
        String[] orderInfoValues = getLocalizedLabels();
        ArrayList<TotalInfoData.TotalInfoEntryData> values =
            new ArrayList<TotalInfoData.TotalInfoEntryData>(INDICATORS_QUANTITY);
        int nHiliteIndex = NO_HILIGHTS;
        String sFakeRouteId = null;
        // With this preference on, the route id becomes -1, so the totals and the order count
        // cover every outlet instead of nRouteId.
        if (Preferences.getObj().B_ALWAYS_SHOW_ORDER_COUNTER.get().booleanValue())
            sFakeRouteId = ALL_OUTLETS_FAKE_ROUTE;
        else
            sFakeRouteId = Long.toString(nRouteId);
        // When on, the placeholder becomes a condition on ch.SyncStatus followed by AND, placed at
        // the start of each WHERE that holds [unsyncedOnly], so only unsynced visits are counted.
        // When off, it is removed and each such WHERE starts with its date condition.
        String sFilterUnsynced = Preferences.getObj().B_REFRESH_DOCUMENTS_COUNTERS_SYNC.get()?
            SyncStatusFlag.qryIsNotSynced("ch.SyncStatus") + " AND" : sEMPTY_STRING;
        // String.replace substitutes every occurrence. The route id is either a formatted long or
        // the constant -1, so the text spliced into the SQL is digits with an optional minus sign.
        String sOutletInfoQuery = sROUTE_INFORMATION_QUERY.replace(
            "[routeId]", sFakeRouteId).replace(
                "[unsyncedOnly]", sFilterUnsynced);

        Cursor c = DbBase.open(new CursorOrder(new SqlCommand(sOutletInfoQuery)));
        String orderCount = sZERO_STRING;
        if (c != null && c.moveToFirst()) {
            // Flags are read only once a row exists; a missing row skips all entry building.
            int nSummaryFlags = getOrderSummaryFlags();

            // Column order follows sROUTE_INFORMATION_QUERY
            double plan = c.getDouble(0);
            // Column 6 sums each outlet's recalculated plan. An outlet with orderedVolume <= 0
            // gets planVolume+(sumPlanVolume-sumCorrective)*planVolume/sumLastMile; other outlets
            // get 0. Example: plans A 10, B 20, C 30, with only A ordering 12, give sumPlanVolume
            // 60, sumCorrective 62 and sumLastMile 50. B then gets 20-2*20/50=19.2 and C gets
            // 28.8, so the total is 48, the plan left after A's 12.
            double planRecalc = c.getDouble(6);
            // Column 2 is the route's signed ordered volume: line quantity times ProductVolume,
            // summed over today's orders.
            double complete = c.getDouble(2);
            // rs repeats the same route-wide order count in every outlet row, so the query takes
            // max() instead of summing it per outlet. It is then cast to int and to text, so this
            // string holds an integer, and 0 when there are no orders.
            orderCount = c.getString(7);

            // Three slots are added in both branches, so the currency sum stays at index
            // CURRENCY_SUM_POS (1); slots 0 and 2 are blank entries either way.
            if ((nSummaryFlags & SHOW_CURRENCY_SUM) != 0) {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
                // Column 8 is the route-wide total of OLOrderAmount+VAT_Sum over today's order
                // headers. It comes from the same repeated rs value read through max(), and is 0.0
                // when there are none.
                double sum = c.getDouble(8);
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.CURRENCY_SUM_POS],
                        String.format(Locale.US, "%.2f", sum)));
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            } else {
                // The hidden currency group still takes three blank slots, so every later entry
                // keeps its index.
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            if ((nSummaryFlags & SHOW_VOLUME_PLAN) != 0) {
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.VOLUME_PLAN_POS],
                        String.format(Locale.US, "%.3f", plan)));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            // The recalculated plan is shown only when it is positive; a zero value leaves the
            // slot blank even with the flag set.
            if ((nSummaryFlags & SHOW_VOLUME_PLAN_RECALC) != 0 && planRecalc > 0) {
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.VOLUME_PLAN_RECALC_POS],
                        String.format(Locale.US, "%.3f", planRecalc)));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            if ((nSummaryFlags & SHOW_ORDERED_VOLUME) != 0) {
                // Ordered volume is highlighted while the plan is positive and not yet reached.
                // For example, plan 10 and complete 7.5 set nHiliteIndex to 5, which is the list
                // index of this entry.
                if (plan > 0 && plan > complete)
                    nHiliteIndex = DbOrderSummaryInfo.ORDERED_VOLUME_POS;
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.ORDERED_VOLUME_POS],
                        String.format(Locale.US, "%.4f", complete)));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            if ((nSummaryFlags & SHOW_ORDERED_WEIGHT) != 0) {
                // Column 3 sums quantity times LocalUnitWeight, falling back to UnitWeight when
                // LocalUnitWeight is NULL.
                double weight = c.getDouble(3);
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.ORDERED_WEIGHT_POS],
                        String.format(Locale.US, "%.2f", weight)));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            if ((nSummaryFlags & SHOW_ORDERED_UNITS) != 0) {
                // Column 1 is the signed sum of line quantities.
                double units = c.getDouble(1);
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.ORDERED_UNITS_POS],
                        String.format(Locale.US, "%.2f", units)));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            if ((nSummaryFlags & SHOW_ORDERED_PACKAGES) != 0) {
                // For products not sold by weight, the query takes the integer quotient and
                // remainder of quantity by package size: 25 by 12 gives 2 full and 1 rest. For
                // weight products it takes whole packages and the fraction times 1000: 2.5 by 1.0
                // gives 2 and 500. Both parts are summed over all lines.
                int packFull = c.getInt(4);
                int packRest = c.getInt(5);
                // One minus sign is printed when either part is negative, and both parts are
                // printed as absolute values, so -2 and -1 give "- 2.1". Non-negative parts print
                // with a leading space, as " 2.1".
                String sNegSign = (packFull < 0 || packRest < 0)
                    ? "-" : sEMPTY_STRING;
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.ORDERED_PACKAGES_POS],
                        String.format(Locale.US, "%s %d.%d",
                                sNegSign,
                                Math.abs(packFull),
                                Math.abs(packRest))
                ));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            c.close();
        }
        // The order count stays "0" unless a row was read.
        return new TotalInfoData(values, nHiliteIndex, orderCount);
    }

    /**
     * Returns 20 entries for one outlet, highlighting ordered volume against the recalculated
     * plan. It always passes "0" as the order count, and returns an empty list when the cursor is
     * null or has no row.
     */
    public static TotalInfoData getOutletTotals(long nRouteId, long nOutletId) {
        String[] orderInfoValues = getLocalizedLabels();

        ArrayList<TotalInfoData.TotalInfoEntryData> values =
            new ArrayList<TotalInfoData.TotalInfoEntryData>(INDICATORS_QUANTITY);
        int nHiliteIndex = NO_HILIGHTS;
        // Holds the outlet id as text; it replaces every [outletId] placeholder.
        String sTodayJulianDate = Long.toString(nOutletId);
        String sFakeRouteId = null;
        if (Preferences.getObj().B_ALWAYS_SHOW_ORDER_COUNTER.get().booleanValue())
            sFakeRouteId = ALL_OUTLETS_FAKE_ROUTE;
        else
            sFakeRouteId = Long.toString(nRouteId);
        String sFilterUnsynced = Preferences.getObj().B_REFRESH_DOCUMENTS_COUNTERS_SYNC.get()?
            SyncStatusFlag.qryIsNotSynced("ch.SyncStatus") + " AND" : sEMPTY_STRING;
        // [routeId] occurs only inside rs, whose route-wide sums feed the recalculated plan.
        // [outletId] limits the order, plan, debt and promotion parts to this outlet.
        String sOutletInfoQuery = sOUTLET_INFORMATION_QUERY.replace(
                "[routeId]", sFakeRouteId).replace(
                    "[outletId]", sTodayJulianDate).replace(
                "[unsyncedOnly]", sFilterUnsynced);

        Cursor c = DbBase.open(new CursorOrder(new SqlCommand(sOutletInfoQuery)));
        // The query's cross join of single-row aggregates gives one row whenever it runs.
        if (c != null && c.moveToFirst()) {
            int nSummaryFlags = getOrderSummaryFlags();

            // Column order follows sOUTLET_INFORMATION_QUERY
            double planRecalc = c.getDouble(6);
            // Column 2 is realOrderedVolume: abs(quantity) times ProductVolume over the lines of
            // the order being edited, not over today's saved orders.
            double complete = c.getDouble(2);

            if ((nSummaryFlags & SHOW_CURRENCY_SUM) != 0) {
                // With the currency flag set, slot 0 shows 0.00 under the discount label.
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.DISCOUNT_POS],
                        String.format(Locale.US, "%.2f", (float) 0)));

                // Column 7 sums the edited order's line sums. Each line sum is the quantity times
                // BasePrice with VAT added, rounded to the pay form's PricePrecision. The total is
                // rounded to two places by adding 0.5 to the value times 100 and truncating, so
                // 12.346 gives 12.35. This branch's unaliased columns take their names from the
                // first UNION ALL branch by position.
                double sum = c.getDouble(7);
                //Sum without discount
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.CURRENCY_SUM_POS],
                        String.format(Locale.US, "%.2f", sum)));
                // ROWS_QUANTITY_POS has the value 17, which is the index of the OrderSumDisc
                // column. Each line's OrderSumDisc is its line sum times 1-f*(1-(100-line
                // discount)*(100-header discount)/10000). Here f is 1 when the line has a
                // discount, or when pricing is not enabled (no tblPreferences row with pref_id 113
                // set to '1') or not applicable to the product, and 0 otherwise. With f 0, or with
                // both discounts 0, the line keeps its full sum.
                double sumDisc = c.getDouble(DbOrderSummaryInfo.ROWS_QUANTITY_POS);
                //Sum of order with discount
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.CURRENCY_SUM_WITH_DISCOUNT_POS],
                        String.format(Locale.US, "%.2f", sumDisc)));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            if ((nSummaryFlags & SHOW_VOLUME_PLAN) != 0) {
                double plan = c.getDouble(0);
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.VOLUME_PLAN_POS],
                        String.format(Locale.US, "%.3f", plan)));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            // Shown only when positive, as in the route totals.
            if ((nSummaryFlags & SHOW_VOLUME_PLAN_RECALC) != 0 && planRecalc > 0) {
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.VOLUME_PLAN_RECALC_POS],
                        String.format(Locale.US, "%.3f", planRecalc)));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            if ((nSummaryFlags & SHOW_ORDERED_VOLUME) != 0) {
                // Unlike the route totals, the check compares the recalculated plan, not the raw
                // plan, with the edited order's volume.
                if (planRecalc > 0 && planRecalc > complete)
                    nHiliteIndex = DbOrderSummaryInfo.ORDERED_VOLUME_POS;
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.ORDERED_VOLUME_POS],
                        String.format(Locale.US, "%.4f", complete)));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            if ((nSummaryFlags & SHOW_ORDERED_WEIGHT) != 0) {
                // Column 3 sums abs(quantity) times LocalUnitWeight, or UnitWeight when
                // LocalUnitWeight is NULL, over the edited order's lines.
                double weight = c.getDouble(3);
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.ORDERED_WEIGHT_POS],
                        String.format(Locale.US, "%.2f", weight)));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            if ((nSummaryFlags & SHOW_ORDERED_UNITS) != 0) {
                // Column 1 sums abs(Product_Qty) over the edited order's lines.
                double units = c.getDouble(1);
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.ORDERED_UNITS_POS],
                        String.format(Locale.US, "%.2f", units)));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            if ((nSummaryFlags & SHOW_ORDERED_PACKAGES) != 0) {
                // Both parts come from abs(Product_Qty) of the edited order's lines, with the same
                // full-and-rest split as the route query. They are printed as read, after the
                // optional sign.
                int packFull = c.getInt(4);
                int packRest = c.getInt(5);
                String sNegSign = (packFull < 0 || packRest < 0)
                    ? "-" : sEMPTY_STRING;
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.ORDERED_PACKAGES_POS],
                        String.format(Locale.US, "%s %d.%d",
                                sNegSign,
                                packFull,
                                packRest)));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            // Columns 12 to 15 come from one aggregate row over tblOutletDebts. It covers this
            // outlet's debts and, when the value under Pref_Id 385 is true, rows whose Pcomp_id is
            // the outlet's ParentComp_Id. With no rows, sum(Debt) is NULL and the outer total()
            // turns it into 0.0.
            if ((nSummaryFlags & SHOW_DEBT) != 0) {
                double debt = c.getDouble(12);
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.OUTELET_DEBT_POS],
                        String.format(Locale.US,"%.2f", debt)));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            if ((nSummaryFlags & SHOW_DEBT_DELAY) != 0) {
                // CurrentDelay is a bare column of that aggregate, so SQLite takes it from one of
                // the matching rows, or 0 through ifnull. String.valueOf prints it without fixed
                // places, as 15.0.
                double debtDelay = c.getDouble(13);
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.OUTELET_DEBT_DELAY_POS],
                        String.valueOf(debtDelay)));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            if ((nSummaryFlags & SHOW_DEBT_LIMIT) != 0) {
                // MaximalDebt is likewise a bare column of the debt aggregate, defaulting to 0.0.
                double dbtLimit = c.getDouble(14);
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.OUTELET_DEBT_LIMIT_POS],
                        String.format(Locale.US, "%.2f", dbtLimit)));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            if ((nSummaryFlags & SHOW_DEBT_LIMIT_DELAY) != 0) {
                // MaximalDelay is taken the same way and printed like the current delay, as 30.0.
                double dbtLimitDelay = c.getDouble(15);
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.OUTELET_DEBT_LIMIT_DELAY_POS],
                        String.valueOf(dbtLimitDelay)));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            // Each edited line counts as covered by stock of its order's warehouse. With
            // StockAccounting 0, the covered quantity is min(qty, max(0, stock)). Otherwise it is
            // the full quantity, reduced by a negative stock and floored at 0. For quantity 10:
            // stock 4 with accounting 0 gives 4, and stock -3 otherwise gives 7. Lines without a
            // stock row count 0 through the LEFT JOIN and ifnull.
            if ((nSummaryFlags & SHOW_COVERED_QUANTITY) != 0) {
                double orderCovered = c.getDouble(8);
                double qtyCovered = c.getDouble(9);
                // The not-covered columns are the ordered totals minus the covered totals. The
                // sums are rounded to two places the same way as column 7.
                double orderNotCovered = c.getDouble(10);
                double qtyNotCovered = c.getDouble(11);

                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.ORDERED_QUANTITY_COVERED_SUM_POS],
                        String.format(Locale.US, "%.2f", orderCovered)));
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.ORDERED_QUANTITY_COVERED_POS],
                        String.format(Locale.US, "%.2f", qtyCovered)));
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.ORDERED_QUANTITY_NOT_COVERED_SUM_POS],
                        String.format(Locale.US, "%.2f", orderNotCovered)));
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.ORDERED_QUANTITY_NOT_COVERED_POS],
                        String.format(Locale.US, "%.2f", qtyNotCovered)));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            if ((nSummaryFlags & SHOW_ROWS_QUANTITY) != 0) {
                // Each row of the edited-order branch adds 1 to RowsQuantity, so this counts those
                // rows.
                int rows = c.getInt(16);
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.ROWS_QUANTITY_POS],
                        String.format(Locale.US, "%d",rows)));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            if ((nSummaryFlags & SHOW_PROMOTION_LIMIT) != 0) {
                // Read by column name instead of position. The value is DiscountLimit minus the
                // three used amounts, taken from the first promotion period by UPL_Id whose dates
                // contain the edited order's date. The count() wrapper turns a missing period into
                // 0 and keeps one row, because an empty subquery would empty the whole cross join.
                double promotionLimit = c.getDouble(c.getColumnIndex("PromotionsCurrentLimit"));
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.PROMOTION_LIMIT_POS],
                        String.format(Locale.US, "%.2f", promotionLimit)));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            if ((nSummaryFlags & SHOW_PROMOTION_DISCOUNT_VALUE) != 0) {
                // Sum without discount minus sum with discount: 100.00 and 85.50 give 14.50.
                // Adding 0 turns a -0.0 result into 0.0, so it prints as 0.00 instead of -0.00.
                double discountValue = c.getDouble(7) -
                                      c.getDouble(DbOrderSummaryInfo.ROWS_QUANTITY_POS) + 0;
                values.add(new TotalInfoData.TotalInfoEntryData(orderInfoValues[DbOrderSummaryInfo.PROMOTION_DISCOUNT_VALUE],
                        String.format(Locale.US, "%.2f",  discountValue)));
            } else {
                values.add(new TotalInfoData.TotalInfoEntryData(sEMPTY_STRING, null));
            }
            c.close();
        }
        // Outlet totals carry no order count, so the result always holds "0".
        return new TotalInfoData(values, nHiliteIndex, sZERO_STRING);
    }


    /**
     * Builds the 20 labels in *_POS order and puts the currency name into each money label through
     * String.format. A new entry needs a label at the same index here, a position constant, and a
     * slot in that position in the totals method that shows it.
     */
    private static String[] getLocalizedLabels() {
        String currencyName = DbCountryInfo.getCurrencyName();

        return new String[]{SalesWorksApplication.getContext()
                .getString(R.string.label_order_total_discount),
                String.format(SalesWorksApplication.getContext()
                        .getString(R.string.label_outlet_summary_currency_sum),
                        currencyName),
                String.format(SalesWorksApplication.getContext()
                        .getString(R.string.label_outlet_summary_currency_sum_with_discound),
                        currencyName),
                SalesWorksApplication.getContext()
                        .getString(R.string.label_outlet_summary_volume_plan),
                SalesWorksApplication.getContext()
                        .getString(R.string.label_outlet_summary_volume_plan_recalc),
                SalesWorksApplication.getContext()
                        .getString(R.string.label_outlet_summary_ordered_volume),
                SalesWorksApplication.getContext()
                        .getString(R.string.label_outlet_summary_ordered_weight),
                SalesWorksApplication.getContext()
                        .getString(R.string.label_outlet_summary_ordered_units),
                SalesWorksApplication.getContext()
                        .getString(R.string.label_outlet_summary_ordered_packages),
                String.format(SalesWorksApplication.getContext()
                        .getString(R.string.label_outlet_debt), currencyName),
                SalesWorksApplication.getContext()
                        .getString(R.string.label_outlet_debt_delay),
                String.format(SalesWorksApplication.getContext()
                        .getString(R.string.label_outlet_debt_limit), currencyName),
                SalesWorksApplication.getContext()
                        .getString(R.string.label_outlet_debt_limit_delay),
                String.format(SalesWorksApplication.getContext()
                                .getString(R.string.label_outlet_summary_sum_covered_with_stocks),
                        currencyName),
                SalesWorksApplication.getContext()
                        .getString(R.string.label_outlet_summary_qty_covered_with_stocks),
                String.format(SalesWorksApplication.getContext()
                        .getString(R.string.label_outlet_summary_sum_not_covered_with_stocks),
                        currencyName),
                SalesWorksApplication.getContext()
                        .getString(R.string.label_outlet_summary_qty_not_covered_with_stocks),
                SalesWorksApplication.getContext()
                        .getString(R.string.label_outlet_summary_ordered_rows),
                String.format(SalesWorksApplication.getContext()
                        .getString(R.string.label_outlet_summary_promotions_limit),
                        currencyName),
                String.format(SalesWorksApplication.getContext()
                        .getString(R.string.label_outlet_discount_value),currencyName),
        };


    }

    /**
     * Reads the display bit mask and treats 0 (SHOW_NONE) as SHOW_CURRENCY_SUM, so the currency
     * group is the default. For example, 0x9 shows the currency group and the ordered volume and
     * leaves the other slots blank.
     */
    public static int getOrderSummaryFlags() {
        int nSummaryFlags = Preferences.getObj().I_SUMMARY_DISPLAY_FLAGS.get();
        return nSummaryFlags == SHOW_NONE ? SHOW_CURRENCY_SUM : nSummaryFlags;
    }
}
