/*
 * Builds the summary panels for a route, a sales plan, an outlet visit and a single order. Each
 * public get...Summary method fills the [placeholders] of one SQL template below with
 * String.replace, runs it through a DAO and copies the model's fields into a SummaryData as
 * formatted strings keyed by integer entry numbers. Preferences, above all the
 * I_SUMMARY_DISPLAY_FLAGS bitmask, are read on every call and decide which entries appear. The
 * outlet and order-total paths then broadcast the order, deposit and returnable sums through
 * updateOrderSum. Each SQL template here yields exactly one aggregate row.
 */
package com.solroren.sw.SWE.visit.summary.db;

import android.content.Context;
import android.content.Intent;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.directory.sales_plans.DbSalePlanDetailsListModel;
import com.solroren.dbProviders.mainDb.SWE.directory.sales_plans.SalePlanDetailsDao;
import com.solroren.dbProviders.mainDb.SWE.visit.OrderSummaryModel;
import com.solroren.dbProviders.mainDb.SWE.visit.OrderTotalSummaryModel;
import com.solroren.dbProviders.mainDb.SWE.visit.RouteSummaryModel;
import com.solroren.dbProviders.mainDb.SWE.visit.SummaryDao;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.directory.sales_plans.db.DbSalesPlans;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.logback.Log;

import java.util.Calendar;
import java.util.Locale;

/**
 * Holds only constants and static methods, so nothing is constructed or shared between calls
 * except what the preference objects and DAOs keep themselves.
 */
@SuppressWarnings("nls")
public class DbSummaryInfo {

    /**
     * Bits of the I_SUMMARY_DISPLAY_FLAGS preference, each tested with (flags & bit) != 0 to
     * enable a group of SummaryData entries. A stored value of 0 is treated as SHOW_CURRENCY_SUM
     * alone; e.g. flags 0x9 (0x1|0x8) shows the currency sum and the ordered volume.
     */
    public static final int SHOW_CURRENCY_SUM = 0x1;
    public static final int SHOW_VOLUME_PLAN = 0x2;
    /**
     * Enables the recalculated plan, entry 4, which is added only when its value is positive.
     */
    public static final int SHOW_VOLUME_PLAN_RECALC = 0x4;
    /**
     * Enables ordered volume, entry 5, which is also the only entry these builders highlight.
     */
    public static final int SHOW_ORDERED_VOLUME = 0x8;
    public static final int SHOW_ORDERED_WEIGHT = 0x10;
    /**
     * Enables ordered units, entry 7; with B_INCLUDE_PACKAGING_IN_ORDER the outlet query leaves
     * tare products out of that count.
     */
    public static final int SHOW_ORDERED_UNITS = 0x20;
    /**
     * Enables entry 8, the full and remaining packages of the ordered lines.
     */
    public static final int SHOW_ORDERED_PACKAGES = 0x40;
    /**
     * Enables the stock-coverage entries 13 to 16 of the outlet summary; getOrderTotalSummary
     * tests this bit directly on the preference for entries 13 and 14.
     */
    public static final int SHOW_COVERED_QUANTITY = 0x80;
    /**
     * The four debt bits map to entries 9 (debt sum), 10 (current delay), 11 (limit) and 12 (limit
     * delay) of the outlet summary.
     */
    public static final int SHOW_DEBT = 0x100;
    public static final int SHOW_DEBT_DELAY = 0x200;
    public static final int SHOW_DEBT_LIMIT = 0x400;
    public static final int SHOW_DEBT_LIMIT_DELAY = 0x800;
    /**
     * Enables entry 17, the number of edited order lines, not the number of units.
     */
    public static final int SHOW_ROWS_QUANTITY = 0x1000;
    /**
     * Both promotion bits take effect only when I_DISCOUNT_USAGE_MODE is 2, the order is not a
     * return and B_PRICING_ENABLED is off.
     */
    public static final int SHOW_PROMOTION_LIMIT = 0x2000;
    public static final int SHOW_PROMOTION_DISCOUNT_VALUE = 0x4000;
    /**
     * getRouteSummary and getOutletSummary never act on a zero flag set as "show nothing": they
     * replace it with SHOW_CURRENCY_SUM.
     */
    public static final int SHOW_NONE = 0;

    /**
     * Today's totals over a set of outlets chosen by [routeId]: the first branch keeps outlets
     * linked to that route with Status=2, the second adds, for -2, outlets with no Status=2 link
     * at all, and the third adds every outlet for -1. Per outlet, lines of today's visit-card
     * orders and the merchandiser plan (PlanType=0) are merged with UNION ALL and summed; rs adds
     * the route-wide sums needed for planVolumeRecalc and the order count and money. total() gives
     * 0.0 rather than NULL on no rows, and the outer aggregate always returns one row.
     */
    private static final String ROUTE_SUMMARY_QUERY = "SELECT " +
            /*  0 */    "total(planVolume) planVolume, " +
            /*  1 */    "total(orderedQty) orderedQty, " +
            /*  2 */    "total(orderedVolume) orderedVolume, " +
            /*  3 */    "total(orderedWeight) orderedWeight, " +
            /*  4 */    "total(orderedPackagesFull) orderedPackagesFull, " +
            /*  5 */    "total(orderedPackagesRest) orderedPackagesRest, " +
            /*  6 */    "total(planVolumeRecalc) planVolumeRecalc, " +
            /*  7 */    "CAST(ifnull(CAST(max(sumOrderCount) as int),0) as text) sumOrderCount, " +
            /*  8 */    "ifnull(max(sumOrderSum),0.0) sumOrderSum " +
                        "FROM (" +
                            "SELECT " +
                                "os.ol_id, " +
                                "planVolume, " +
                                "orderedQty, " +
                                "orderedVolume, " +
                                "orderedWeight, " +
                                "orderedPackagesFull, " +
                                "orderedPackagesRest, " +
                                "CASE WHEN orderedVolume<=0.0 THEN planVolume+(sumPlanVolume-sumCorrective)*CASE WHEN sumLastMile=0.0 THEN 0.0 ELSE (CASE WHEN orderedVolume!=0.0 THEN 0.0 ELSE planVolume END)/sumLastMile END ELSE 0.0 END planVolumeRecalc, " +
                                "max(sumOrderCount) sumOrderCount, " +
                                "max(sumOrderSum) sumOrderSum " +
                            "FROM (" +
                                "SELECT ol_id FROM tblOutletRoutes WHERE Route_id=[routeId] AND Status=2 " +
                                "UNION ALL " +
                                "SELECT ol_id FROM tblOutlets WHERE [routeId]=-2 AND NOT EXISTS(SELECT 1 FROM tblOutletRoutes WHERE ol_id=tblOutlets.ol_id AND Status=2) " +
                                "UNION ALL " +
                                "SELECT ol_id FROM tblOutlets WHERE [routeId]=-1" +
                            ") o, (" +
                                "SELECT " +
                                    "ol_id, " +
                                    "total(planVolume) planVolume, " +
                                    "total(orderedQty) orderedQty, " +
                                    "total(orderedVolume) orderedVolume, " +
                                    "total(orderedWeight) orderedWeight, " +
                                    "total(orderedPackagesFull) orderedPackagesFull, " +
                                    "total(orderedPackagesRest) orderedPackagesRest " +
                                "FROM (" +
                                    "SELECT ch.ol_id,0.0 planVolume,od.Product_Qty orderedQty,od.Product_Qty*p.ProductVolume orderedVolume,od.Product_Qty*ifnull(p.LocalUnitWeight,p.UnitWeight) orderedWeight,CASE WHEN p.IsProductWeight THEN CAST((od.Product_Qty/ifnull(p.LocalPackageQTY,p.Package_qty)) AS INT) ELSE CAST (od.Product_Qty AS INT)/CAST(ifnull(p.LocalPackageQTY,p.Package_qty) AS INT) END orderedPackagesFull,CASE WHEN p.IsProductWeight THEN CAST((od.Product_Qty/ifnull(p.LocalPackageQTY,p.Package_qty)-CAST(od.Product_Qty/ifnull(p.LocalPackageQTY,p.Package_qty) AS INT))*1000 AS INT) ELSE CAST(od.Product_Qty AS INT)%CAST(ifnull(p.LocalPackageQTY,p.Package_qty) AS INT) END orderedPackagesRest " +
                                    "FROM tblOutletCardH ch, tblOutletOrderH oh, tblOutletOrderD od, tblProducts p " +
                                    "WHERE [unSyncedOnly] date(ch.OLCardDate)=date('now','localtime') AND ch.OLCard_Id=oh.OLCard_Id AND oh.OrderNo=od.OrderNo AND od.Product_id=p.Product_id " +
                                    "UNION ALL " +
                                    "SELECT cast(Object_id AS int), SalesVolume, 0.0, 0.0, 0.0, 0.0, 0.0 FROM tblDailyPlanForMerchandiser WHERE PlanDate=julianday('now','localtime','start of day') AND PlanType=0 " +
                                ") ons GROUP BY ol_id " +
                            ") os, (" +
                                "SELECT " +
                                    "total(planVolume) sumPlanVolume, " +
                                    "total(orderedVolume) sumOrderedVolume, " +
                                    "total(CASE WHEN orderedVolume>0.0 THEN orderedVolume ELSE planVolume END) sumCorrective, " +
                                    "total(CASE WHEN orderedVolume>0.0 THEN 0.0 ELSE planVolume END) sumLastMile, " +
                                    "total(orderCount) sumOrderCount, " +
                                    "total(orderSum) sumOrderSum " +
                                "FROM (" +
                                    "SELECT x.ol_id, total(planVolume) planVolume, total(orderedVolume) orderedVolume, count(distinct OrderNo) orderCount, total(orderSum) orderSum " +
                                    "FROM (" +
                                        "SELECT ol_id FROM tblOutletRoutes WHERE Route_id=[routeId] AND Status=2 " +
                                        "UNION ALL " +
                                        "SELECT ol_id FROM tblOutlets WHERE [routeId]=-2 AND NOT EXISTS(SELECT 1 FROM tblOutletRoutes WHERE ol_id=tblOutlets.ol_id AND Status=2) " +
                                        "UNION ALL " +
                                        "SELECT ol_id FROM tblOutlets WHERE [routeId]=-1" +
                                    ") o, (" +
                                        "SELECT cast(Object_id AS int) ol_id, SalesVolume planVolume, 0.0 orderedVolume, NULL orderNo, 0.0 orderSum " +
                                        "FROM tblDailyPlanForMerchandiser WHERE PlanDate=julianday('now','localtime','start of day') AND PlanType=0 " +
                                        "UNION ALL " +
                                        "SELECT ch.ol_id, 0.0, sum(od.Product_Qty*p.ProductVolume), oh.OrderNo, oh.OLOrderAmount+oh.VAT_Sum " +
                                        "FROM tblOutletCardH ch, tblOutletOrderH oh, tblOutletOrderD od, tblProducts p " +
                                        "WHERE [unSyncedOnly] date(ch.OLCardDate)=date('now','localtime') AND ch.OLCard_Id=oh.OLCard_Id AND oh.OrderNo=od.OrderNo AND od.Product_id=p.Product_id " +
                                        "GROUP BY oh.OrderNo" +
                                    ") x WHERE o.ol_id=x.ol_id GROUP BY x.ol_id " +
                                ") v " +
                            ") rs " +
                            "WHERE o.ol_id=os.ol_id GROUP BY os.ol_id " +
                        ") xx";

    /**
     * One row for the visited outlet. ov totals four UNION ALL branches lined up by column
     * position: today's saved lines (Edit=0) of [outletId], giving only orderedVolume for the plan
     * recalculation; lines with Edit=1 whose header Edit equals the PrefValue stored under Pref_Id
     * -1000, giving quantities, money, tare and stock coverage; the outlet's daily plan; and its
     * debts. rs repeats the route-wide plan sums over saved lines only, and the last subquery
     * yields the promotion limit. All three are single-row aggregates, so their cross join always
     * yields one row.
     */
    private static final String OUTLET_SUMMARY_QUERY = "SELECT " +
            /*  0 */        "planVolume," +
            /*  1 */        "orderedQty," +
            /*  2 */        "realOrderedVolume," +
            /*  3 */        "orderedWeight," +
            /*  4 */        "orderedPackagesFull," +
            /*  5 */        "orderedPackagesRest," +
            /*  6 */        "CASE WHEN orderedVolume=0.0 THEN planVolume+(sumPlanVolume-sumCorrective)*CASE WHEN sumLastMile=0.0 THEN 0.0 ELSE (CASE WHEN orderedVolume!=0.0 THEN 0.0 ELSE planVolume END)/sumLastMile END ELSE 0.0 END planVolumeRecalc, " +
            /*  7 */        "abs(orderSum)/orderSum * (CAST (CAST (abs(orderSum) * 100 + 0.5 as integer) as float) / 100) sumOrderSum, " +
            /*  8 */        "abs(orderSum)/orderSum * (CAST (CAST (abs(tareDepositSum) * 100 + 0.5 as integer) as float) / 100) tareDepositSum, " +
            /*  9 */        "abs(orderSum)/orderSum * (CAST (CAST (abs(tareReturnableSum) * 100 + 0.5 as integer) as float) / 100) tareReturnableSum, " +
            /* 10 */        "abs(orderSumWithoutVat)/orderSumWithoutVat * (CAST (CAST (abs(tareDepositSumWithoutVat) * 100 + 0.5 as integer) as float) / 100) tareDepositSumWithoutVat, " +
            /* 11 */        "abs(orderSumWithoutVat)/orderSumWithoutVat * (CAST (CAST (abs(orderSumWithoutVat) * 100 + 0.5 as integer) as float) / 100) sumOrderSumWithoutVat, " +
            /* 12 */        "abs(orderSumCoveredWithStocks)/orderSumCoveredWithStocks * (CAST (CAST (abs(orderSumCoveredWithStocks) * 100 + 0.5 as integer) as float) / 100) orderSumCoveredWithStocks, " +
            /* 13 */        "qtyCoveredWithStocks," +
            /* 14 */        "(CAST (CAST (orderSum * 100 + 0.5 as integer) as float) / 100 - CAST (CAST (orderSumCoveredWithStocks * 100 + 0.5 as integer) as float) / 100) orderSumNotCoveredWithStocks, " +
            /* 15 */        "orderedQty-qtyCoveredWithStocks qtyNotCoveredWithStocks," +
            /* 16 */        "Debt," +
            /* 17 */        "CurrentDelay," +
            /* 18 */        "MaximalDebt," +
            /* 19 */        "MaximalDelay, " +
            /* 20 */        "RowsQuantity, " +
            /* 21 */        "abs(OrderSumDisc)/OrderSumDisc * (CAST (CAST (abs(OrderSumDisc) * 100 + 0.5 as integer) as float) / 100) OrderSumDisc, " +
            /* 22 */        "PromotionsCurrentLimit," +
            /* 23 */        "ifnull((SELECT Discount FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit=(SELECT max(Edit) FROM tblOutletOrderH WHERE OrderNo=[orderNo])), 0) OrderDiscount, " +
            /* 24 */        "DiscountContractTermMoney DiscountContractTermMoney, " +
            /* 25 */        "ifnull((SELECT group_concat(LValue||'^'||FullPkg||'.'||PartPkg, '|') FROM (" +
                                "SELECT " +
                                    "gl.LValue, " +
                                    "CAST(total(CAST(abs(d.Product_Qty+d.IsReturnable)/d.BasicUnitQty AS INT)) AS INT) FullPkg, " +
                                    "printf('%02d',CAST(total(CAST(round(abs(d.Product_Qty + d.IsReturnable) / d.BasicUnitQty - CAST(abs(d.Product_Qty + d.IsReturnable) / d.BasicUnitQty AS INT),2) * 100 AS INT)) AS INT)) PartPkg " +
                                "FROM tblConsumerUnits cu, tblGlobalLookup gl LEFT JOIN (" +
                                    "SELECT d.Product_Qty, d.IsReturnable, pu.BasicUnitQty, p.IsProductWeight, pu.ConsumerUnitId " +
                                    "FROM tblOutletOrderD d, tblProductsByAltConsumerUnits pu, tblProducts p " +
                                    "WHERE d.OrderNo=[orderNo] AND d.Edit!=0 AND d.Product_Id=pu.Product_Id AND d.Product_Id=p.Product_Id " +
                                    ") d ON d.ConsumerUnitId=cu.ConsumerUnitId " +
                                "WHERE EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='UseCombinedAlternateOrderUnits' AND Value='1') AND gl.TableName='tblConsumerUnits' AND gl.FieldName='Type' AND gl.LKey=cu.Type " +
                                "GROUP BY gl.LKey " +
                                "ORDER BY gl.LValue)), '<empty>') CombiningUnitsInfo " +
                    "FROM (SELECT " +
                            "total(planVolume) planVolume," +
                            "total(orderedQty) orderedQty," +
                            "total(orderedVolume) orderedVolume," +
                            "total(realOrderedVolume) realOrderedVolume," +
                            "total(orderedWeight) orderedWeight," +
                            "total(orderedPackagesFull) orderedPackagesFull," +
                            "total(orderedPackagesRest) orderedPackagesRest," +
                            "total(orderSum) orderSum," +
                            "total(tareDepositSum) tareDepositSum," +
                            "total(tareReturnableSum) tareReturnableSum," +
                            "total(tareDepositSumWithoutVat) tareDepositSumWithoutVat," +
                            "total(orderSumWithoutVat) orderSumWithoutVat," +
                            "total(orderSumCoveredWithStocks) orderSumCoveredWithStocks, " +
                            "total(qtyCoveredWithStocks) qtyCoveredWithStocks," +
                            "total(Debt) Debt," +
                            "total(CurrentDelay) CurrentDelay," +
                            "total(MaximalDebt) MaximalDebt," +
                            "total(MaximalDelay) MaximalDelay," +
                            "total(RowsQuantity) RowsQuantity, " +
                            "total(OrderSumDisc) OrderSumDisc, " +
                            "total(discountContractTermMoney) DiscountContractTermMoney " +
                        "FROM (" +
                            "SELECT 0.0 planVolume," +
                                    "0.0 orderedQty," +
                                    "od.Product_Qty*p.ProductVolume orderedVolume," +
                                    "0.0 realOrderedVolume," +
                                    "0.0 orderedWeight," +
                                    "0 orderedPackagesFull," +
                                    "0 orderedPackagesRest," +
                                    "0.0 orderSum," +
                                    "0.0 tareDepositSum, " +
                                    "0.0 tareReturnableSum, " +
                                    "0.0 tareDepositSumWithoutVat, " +
                                    "0.0 orderSumWithoutVat," +
                                    "0.0 orderSumCoveredWithStocks," +
                                    "0.0 qtyCoveredWithStocks," +
                                    "0.0 Debt," +
                                    "0 CurrentDelay," +
                                    "0.0 MaximalDebt," +
                                    "0 MaximalDelay, " +
                                    "0 RowsQuantity, " +
                                    "0 OrderSumDisc, " +
                                    "0 discountContractTermMoney " +
                                "FROM tblOutletCardH ch, tblOutletOrderH oh, tblOutletOrderD od, tblProducts p " +
                                "WHERE [unSyncedOnly] ch.Ol_id=[outletId] AND date(ch.OLCardDate)=date('now','localtime') AND ch.Edit=0 AND ch.OLCard_Id=oh.OLCard_Id AND oh.Edit=0 AND oh.OrderNo=od.OrderNo AND od.Product_id=p.Product_id AND od.Edit=0 " +
                            "UNION ALL " +
                            "SELECT 0.0 planVolume," +
                                    "abs([orderedQty]) orderedQty," +
                                    "0.0 orderedVolume," +
                                    "abs(od.Product_Qty)*p.ProductVolume realOrderedVolume," +
                                    "abs(od.Product_Qty)*ifnull(p.LocalUnitWeight,p.UnitWeight) orderedWeight," +
                                    "CASE WHEN p.IsProductWeight " +
                                        "THEN CAST((abs(od.Product_Qty)/ifnull(p.LocalPackageQTY,p.Package_qty)) AS INT) " +
                                        "ELSE CAST (abs(od.Product_Qty) AS INT)/CAST(ifnull(p.LocalPackageQTY,p.Package_qty) AS INT) " +
                                    "END orderedPackagesFull," +
                                    "CASE WHEN p.IsProductWeight " +
                                        "THEN CAST((abs(od.Product_Qty)/ifnull(p.LocalPackageQTY,p.Package_qty)-CAST(abs(od.Product_Qty)/ifnull(p.LocalPackageQTY,p.Package_qty) AS INT))*1000 AS INT) " +
                                        "ELSE CAST(abs(od.Product_Qty) AS INT)%CAST(ifnull(p.LocalPackageQTY,p.Package_qty) AS INT) " +
                                    "END orderedPackagesRest," +
                                    "round(od.Product_Qty*round(od.BasePrice*(1.0+od.VAT/100.0),ifnull(bpf.PricePrecision, f.PricePrecision)) [tare_calculate] , ifnull(bpf.PricePrecision, f.PricePrecision)) orderSum," +
                                    "round(od.Product_Qty* p.IsTare *round(od.BasePrice*(1.0+od.VAT/100.0),ifnull(bpf.PricePrecision, f.PricePrecision)) , ifnull(bpf.PricePrecision, f.PricePrecision)) tareDepositSum, " +
                                    "round(od.IsReturnable* p.IsTare *round(od.BasePrice*(1.0+od.VAT/100.0),ifnull(bpf.PricePrecision, f.PricePrecision)) , ifnull(bpf.PricePrecision, f.PricePrecision)) tareReturnableSum, " +
                                    "round(od.Product_Qty*p.IsTare*round(od.BasePrice,ifnull(bpf.PricePrecision, f.PricePrecision)) [tare_calculate] , ifnull(bpf.PricePrecision, f.PricePrecision)) tareDepositSumWithoutVat," +
                                    "round(od.Product_Qty*round(od.BasePrice,ifnull(bpf.PricePrecision, f.PricePrecision)) [tare_calculate] , ifnull(bpf.PricePrecision, f.PricePrecision)) orderSumWithoutVat," +
                                    "round(ifnull(covered.qtyCoveredWithStocks, 0.0)*round(od.BasePrice*(1.0+od.VAT/100.0),ifnull(bpf.PricePrecision, f.PricePrecision)) [tare_calculate] , ifnull(bpf.PricePrecision, f.PricePrecision)) orderSumCoveredWithStocks," +
                                    "ifnull(covered.qtyCoveredWithStocks, 0.0) qtyCoveredWithStocks," +
                                    "0.0 Debt," +
                                    "0 CurrentDelay," +
                                    "0.0 MaximalDebt," +
                                    "0 MaximalDelay, " +
                                    "1 RowsQuantity, " +
                                    "round( od.Product_Qty* round(round(od.BasePrice*(1.0+od.VAT/100.0),ifnull(bpf.PricePrecision, f.PricePrecision)) *( 1.0 - (od.Discount!=0 OR NOT (se.pricingEnabled AND (p.IsBonuse OR EXISTS(SELECT 1 FROM tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t WHERE l.Ol_id=[outletId] AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=p.HLCode)))) * ( 1-(100-od.Discount) * (100-oh.Discount) / 10000 ) ),ifnull(bpf.PricePrecision, f.PricePrecision)) [tare_calculate] ,ifnull(bpf.PricePrecision, f.PricePrecision)) OrderSumDisc, " +
                                    "ifnull(round(od.Product_Qty * round(od.BasePrice * (1.0 + od.VAT / 100.0) * oodpE.Discount / 100, ifnull(bpf.PricePrecision, f.PricePrecision)), ifnull(bpf.PricePrecision, f.PricePrecision)), 0) discountContractTermMoney " +
                                "FROM tblOutletCardH ch, tblOutletOrderH oh, tblPayForms f, tblOutletOrderD od, tblProducts p," +
                                    "(SELECT count(*) pricingEnabled FROM tblPreferences WHERE pref_id=113 AND prefValue='1') se " +
                                    "LEFT JOIN (" +
                                        "SELECT odCovered.Product_Id," +
                                            "CASE WHEN wCovered.StockAccounting=0 " +
                                                    "THEN min(odCovered.Product_Qty, max(0.0, psCovered.Stock)) " +
                                                    "ELSE CASE WHEN psCovered.Stock<0 " +
                                                                "THEN max(odCovered.Product_Qty+psCovered.Stock,0.0) " +
                                                                "ELSE odCovered.Product_Qty " +
                                                            "END " +
                                                "END qtyCoveredWithStocks " +
                                            "FROM tblOutletOrderH ohCovered, tblOutletOrderD odCovered, tblWarehouses wCovered, tblProductStocks psCovered " +
                                            "WHERE ohCovered.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = - 1000) " +
                                                "AND ohCovered.OrderNo=odCovered.OrderNo " +
                                                "AND odCovered.Edit=1 " +
                                                "AND ohCovered.W_Id=wCovered.W_Id " +
                                                "AND psCovered.Product_Id=odCovered.Product_Id " +
                                                "AND psCovered.W_Id=ohCovered.W_Id" +
                                    ") covered ON covered.Product_Id=od.Product_Id " +
                                    "LEFT JOIN tblOutletOrderH boh ON boh.OrderNo=oh.BaseOrderNo " +
                                    "LEFT JOIN tblPayForms bpf ON boh.Payform_id=bpf.Payform_id " +
                                    "LEFT JOIN tblOutletOrderDPromo_E oodpE ON oodpE.OrderNo=od.OrderNo AND oodpE.Product_Id=od.Product_Id AND oodpE.ContractTerm_ID IS NOT NULL " +
                                "WHERE ch.Edit=1 AND ch.OLCard_Id=oh.OLCard_Id AND oh.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) AND oh.Payform_id=f.Payform_id AND oh.OrderNo=od.OrderNo AND od.Product_id=p.Product_id AND od.Edit=1 " +
                            "UNION ALL " +
                            "SELECT " +
                                    "SalesVolume, " +
                                    "0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, 0, 0, 0 " +
                                "FROM tblDailyPlanForMerchandiser " +
                                "WHERE PlanDate=julianday('now','localtime','start of day') AND PlanType=0 AND Object_id=[outletId] " +
                            "UNION ALL " +
                            "SELECT 0.0, " +
                                    "0.0, " +
                                    "0.0, " +
                                    "0.0, " +
                                    "0.0, " +
                                    "0.0, " +
                                    "0.0, " +
                                    "0.0, " +
                                    "0.0, " +
                                    "0.0, " +
                                    "0.0, " +
                                    "0.0, " +
                                    "0.0, " +
                                    "0.0, " +
                                    "sum(Debt) Debt," +
                                    "ifnull(CurrentDelay, 0) CurrentDelay," +
                                    "ifnull(MaximalDebt, 0.0) MaximalDebt," +
                                    "ifnull(MaximalDelay, 0) MaximalDelay, " +
                                    "0, 0, 0 " +
                                "FROM tblOutletDebts " +
                                "WHERE ( (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=385) AND Pcomp_id=(SELECT ParentComp_Id FROM tblOutlets WHERE OL_Id=[outletId]))" +
                                        " OR OL_Id=[outletId] " +
                            ") n" +
                   ") ov, (" +
                        "SELECT " +
                            "total(planVolume) sumPlanVolume, " +
                            "total(orderedVolume) sumOrderedVolume, " +
                            "total(CASE WHEN orderedVolume>0.0 THEN orderedVolume ELSE planVolume END) sumCorrective, " +
                            "total(CASE WHEN orderedVolume>0.0 THEN 0.0 ELSE planVolume END) sumLastMile " +
                        "FROM (" +
                            "SELECT x.ol_id, total(planVolume) planVolume, total(orderedVolume) orderedVolume " +
                                "FROM (" +
                                    "SELECT ol_id FROM tblOutletRoutes WHERE Route_id=[routeId] AND Status=2 " +
                                    "UNION ALL " +
                                    "SELECT ol_id FROM tblOutlets WHERE [routeId]=-2 AND NOT EXISTS(SELECT 1 FROM tblOutletRoutes WHERE ol_id=tblOutlets.ol_id AND Status=2) " +
                                    "UNION ALL " +
                                    "SELECT ol_id FROM tblOutlets WHERE [routeId]=-1" +
                                ") o, (" +
                                    "SELECT cast(Object_id AS int) ol_id, SalesVolume planVolume, 0.0 orderedVolume " +
                                        "FROM tblDailyPlanForMerchandiser WHERE PlanDate=julianday('now','localtime','start of day') AND PlanType=0 " +
                                    "UNION ALL " +
                                    "SELECT ch.ol_id, 0.0, od.Product_Qty*p.ProductVolume " +
                                    "FROM tblOutletCardH ch, tblOutletOrderH oh, tblOutletOrderD od, tblProducts p " +
                                        "WHERE [unSyncedOnly] date(ch.OLCardDate)=date('now','localtime') AND ch.Edit=0 AND ch.OLCard_Id=oh.OLCard_Id AND oh.Edit=0 AND oh.OrderNo=od.OrderNo AND od.Product_id=p.Product_id AND od.Edit=0" +
                                ") x WHERE o.ol_id=x.ol_id GROUP BY x.ol_id " +
                        ") v " +
                    ") rs, " +
                    "(SELECT CASE WHEN count(PromotionsCurrentLimit) != 0 THEN PromotionsCurrentLimit ELSE 0  END PromotionsCurrentLimit " +
                        "FROM (" +
                            "SELECT DiscountLimit - UsedBySalout - UsedByOrders - UsedByMobile PromotionsCurrentLimit " +
                                "FROM tblPromotionPeriodsData ppd, tblOutletOrderH oh WHERE ppd.Ol_id = [outletId] AND oh.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) AND date(oh.OLOrderDate) BETWEEN date(ppd.DateFrom) AND date(ppd.DateTo) " +
                                "ORDER BY UPL_Id ASC LIMIT 1" +
                        ")" +
                    ")";

    /**
     * Totals of one order's lines whose Edit matches [edit]. h gives the header discount and a
     * price precision taken from the base order's pay form when one is found, else from the
     * order's own. Per line, prices with and without VAT are rounded to that precision, discounted
     * by the combined line and header discount unless [discountLockExpression] yields 0, and
     * multiplied by quantity. The sums are rounded to cents with the +0.5 integer cast and
     * multiplied by sign, which is -1 when Product_qty+IsReturnable is negative. VAT columns are
     * gross minus net.
     */
    private static final String SQL_ORDER_TOTAL_SUMMARY_INFO = "SELECT " +
            // 0
            "(CAST (CAST (sum(round(abs(qty)*priceDiscVAT,precision)) * 100 + 0.5 as integer) as float) / 100 * sign) TotalInclVatInclDiscount, " +
            // 1
            "(CAST (CAST (sum(round(abs(qty)*priceDisc,precision)) * 100 + 0.5 as integer) as float) / 100 * sign) TotalInclDiscount, " +
            // 2
            "(CAST (CAST (sum(round(abs(qty)*priceDiscVAT,precision)) * 100 + 0.5 as integer) as float) / 100 * sign) - (CAST (CAST (sum(round(abs(qty)*priceDisc,precision)) * 100 + 0.5 as integer) as float) / 100 * sign) VatInclDiscount, " +
            // 3
            "(CAST (CAST (sum(round(abs(qty)*priceVAT,precision)) * 100 + 0.5 as integer) as float) / 100 * sign) TotalInclVatNoDiscount, " +
            // 4
            "(CAST (CAST (sum(round(abs(qty)*price,precision)) * 100 + 0.5 as integer) as float) / 100 * sign) TotalNoDiscount, " +
            // 5
            "(CAST (CAST (sum(round(abs(qty)*priceVAT,precision)) * 100 + 0.5 as integer) as float) / 100 * sign) - (CAST (CAST (sum(round(abs(qty)*price,precision)) * 100 + 0.5 as integer) as float) / 100 * sign) VatNoDiscount, " +

            // 6
            "(CAST (CAST (sum(round(abs(tareQty)*priceDiscVAT,precision)) * 100 + 0.5 as integer) as float) / 100 * sign) TareTotalInclVatInclDiscount, " +
            // 7
            "(CAST (CAST (sum(round(abs(tareReturnableQty)*priceDiscVAT,precision)) * 100 + 0.5 as integer) as float) / 100 * sign) TareReturnableInclVatInclDiscount, " +
            // 8
            "(CAST (CAST (sum(round(round(abs(tareQty)*priceDiscVAT,precision)*VatRatio/(1+VatRatio),precision)) * 100 + 0.5 as integer) as float) / 100 * sign) TareVatTotalInclDiscount, " +
            // 9
            "(CAST (CAST (sum(round(round(abs(tareReturnableQty)*priceDiscVAT,precision)*VatRatio/(1+VatRatio),precision)) * 100 + 0.5 as integer) as float) / 100 * sign) TareVatReturnableInclDiscount, " +

            // 10
            "(CAST (CAST (sum(round(abs(qtyCoveredWithStocks)*priceDiscVAT,precision)) * 100 + 0.5 as integer) as float) / 100 * sign) TotalInclVatInclDiscountCoveredWithStocks, " +
            // 11
            "sum(qtyCoveredWithStocks) TotalQtyCoveredWithStocks, " +
            // 12
            "count(*)TotalQtyRows, " +
            // 13
            "PromotionsCurrentLimit, " +
            // 14
            "ifnull((SELECT Discount FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit=(SELECT max(Edit) FROM tblOutletOrderH WHERE OrderNo=[orderNo])), 0) OrderDiscount, " +
            // 15
            "sum(discountContractTermMoney) DiscountContractTermMoney, " +
            // 16
            "ifnull((SELECT group_concat(LValue||'^'||FullPkg||'.'||PartPkg, '|') FROM (" +
                        "SELECT " +
                            "gl.LValue, " +
                            "CAST(total(CAST(abs(d.Product_Qty+d.IsReturnable)/d.BasicUnitQty AS INT)) AS INT) FullPkg, " +
                            "printf('%02d',CAST(total(CAST(round(abs(d.Product_Qty + d.IsReturnable) / d.BasicUnitQty - CAST(abs(d.Product_Qty + d.IsReturnable) / d.BasicUnitQty AS INT),2) * 100 AS INT)) AS INT)) PartPkg " +
                        "FROM tblConsumerUnits cu, tblGlobalLookup gl LEFT JOIN (" +
                                "SELECT d.Product_Qty, d.IsReturnable, pu.BasicUnitQty, p.IsProductWeight, pu.ConsumerUnitId " +
                                "FROM tblOutletOrderD d, tblProductsByAltConsumerUnits pu, tblProducts p " +
                                "WHERE d.OrderNo=[orderNo] AND d.Edit!=0 AND d.Product_Id=pu.Product_Id AND d.Product_Id=p.Product_Id " +
                                    ") d ON d.ConsumerUnitId=cu.ConsumerUnitId " +
                            "WHERE EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='UseCombinedAlternateOrderUnits' AND Value='1') AND gl.TableName='tblConsumerUnits' AND gl.FieldName='Type' AND gl.LKey=cu.Type " +
                            "GROUP BY gl.LKey " +
                            "ORDER BY gl.LValue)), '<empty>') CombiningUnitsInfo " +
                    "FROM (SELECT " +
                                "CASE WHEN d.Product_qty != 0 AND p.IsTare <> 1 THEN d.Product_qty ELSE 0 END qty, " +
                                "1-2*((d.Product_qty+d.IsReturnable)<0) sign, " +
                                "CASE WHEN d.Product_qty = 0 THEN d.IsReturnable*(p.IsTare != 0) ELSE d.Product_qty*(p.IsTare != 0) END tareQty, " +
                                "d.IsReturnable*p.IsTare tareReturnableQty, " +
                                "round(d.BasePrice*(1+p.VAT/100),h.PricePrecision) priceVAT," +
                                "round(round(d.BasePrice*(1+p.VAT/100),h.PricePrecision)*(1.0-[discountLockExpression](1-(100-d.Discount)*(100-h.Discount)/10000)),h.PricePrecision) priceDiscVAT," +
                                "round(d.BasePrice,h.PricePrecision) price," +
                                "round(round(d.BasePrice,h.PricePrecision)*(1.0-[discountLockExpression](1-(100-d.Discount)*(100-h.Discount)/10000)),h.PricePrecision) priceDisc," +
                                "h.PricePrecision precision," +
                                "p.VAT/100 VatRatio, " +
                                "ifnull(covered.qtyCoveredWithStocks, 0.0) qtyCoveredWithStocks, " +
                                "ifnull(round(d.Product_Qty * round(d.BasePrice * (1 + p.VAT / 100), h.PricePrecision) * oodpE.Discount / 100, h.PricePrecision), 0) discountContractTermMoney " +
                        "FROM (" +
                                "SELECT oh.Payform_id, oh.Discount,ifnull(bpf.PricePrecision, pf.PricePrecision) PricePrecision " +
                                "FROM tblOutletOrderH oh, tblPayForms pf " +
                                "LEFT JOIN tblOutletOrderH boh ON boh.OrderNo=oh.BaseOrderNo " +
                                "LEFT JOIN tblPayForms bpf ON boh.Payform_id=bpf.Payform_id " +
                                "WHERE oh.OrderNo=[orderNo] AND oh.Edit [edit] AND pf.Payform_id=oh.Payform_id) h, tblOutletOrderD d, tblProducts p " +
                                    "LEFT JOIN tblOutletOrderDPromo_E oodpE ON oodpE.OrderNo=d.OrderNo AND oodpE.Product_Id=d.Product_Id AND oodpE.ContractTerm_ID IS NOT NULL " +
                                    "LEFT JOIN (" +
                                        "SELECT odCovered.Product_Id," +
                                            "CASE WHEN wCovered.StockAccounting=0 " +
                                            "THEN min(odCovered.Product_Qty, max(0.0, psCovered.Stock)) " +
                                                    "ELSE CASE WHEN psCovered.Stock<0 " +
                                                            "THEN max(odCovered.Product_Qty+psCovered.Stock,0.0) " +
                                                            "ELSE odCovered.Product_Qty END " +
                                            "END qtyCoveredWithStocks " +
                                            "FROM tblOutletOrderH ohCovered, tblOutletOrderD odCovered, tblWarehouses wCovered, tblProductStocks psCovered " +
                                                "WHERE ohCovered.Edit [edit] AND ohCovered.OrderNo = [orderNo] " +
                                                " AND ohCovered.OrderNo=odCovered.OrderNo " +
                                                "AND odCovered.Edit [edit] " +
                                                "AND ohCovered.W_Id=wCovered.W_Id " +
                                                "AND psCovered.Product_Id=odCovered.Product_Id " +
                                                "AND psCovered.W_Id=ohCovered.W_Id" +
                                    ") covered ON covered.Product_Id=d.Product_Id " +
                        "WHERE ([orderNo]=-1 OR d.OrderNo=[orderNo]) AND d.Edit [edit] AND p.Product_id=d.Product_id " +
                        "), (SELECT CASE WHEN count(PromotionsCurrentLimit) != 0 THEN PromotionsCurrentLimit ELSE 0  END PromotionsCurrentLimit " +
                                "FROM (" +
                                    "SELECT DiscountLimit - UsedBySalout - UsedByOrders - UsedByMobile PromotionsCurrentLimit " +
                                        "FROM tblPromotionPeriodsData ppd, tblOutletOrderH oh WHERE ppd.Ol_id = [outletId] AND oh.Edit [edit] AND oh.OrderNo=[orderNo] AND date(oh.OLOrderDate) BETWEEN date(ppd.DateFrom) AND date(ppd.DateTo) " +
                                        "ORDER BY UPL_Id ASC LIMIT 1" +
                                ")" +
                            ")";

    /**
     * Yields 1 or 0 followed by '*', so it scales the discount part of (1.0-[lock](1-…)) in the
     * order-total query. The line keeps its discount when it has its own nonzero line discount or
     * when the product is neither IsBonuse nor covered by a contract template linked to the
     * outlet's classification; otherwise the factor becomes 1.0 and the line is priced without any
     * discount. Its own [outletId] is filled by the replace that follows it in
     * getOrderTotalSummaryModel.
     */
    private static final String SQL_PER_ITEM_DISCOUNT_LOCK_EXPRESSION =  "(d.Discount!=0 OR NOT (p.IsBonuse OR EXISTS(SELECT 1 FROM tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t WHERE l.Ol_id=[outletId] AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=p.HLCode)))*";

    /**
     * Loads today's summary totals of the outlets of the given route.
     *
     * @param routeId
     * @return route summary model
     */
    private static RouteSummaryModel getRouteSummaryModel(long routeId) {
        // With B_ALWAYS_SHOW_ORDER_COUNTER the route id becomes -1, so the query's third branch
        // brings in every outlet instead of the route's own.
        String routeIdStr = Preferences.getObj().B_ALWAYS_SHOW_ORDER_COUNTER.get() ? "-1" : Long.toString(routeId);
        // [unSyncedOnly] sits straight after WHERE, so the inserted condition has to end with AND.
        // When the preference is off a single space goes in, and only the date and join conditions
        // remain, so synced and unsynced cards are counted alike.
        String unSyncedOnlyStr = Preferences.getObj().B_REFRESH_DOCUMENTS_COUNTERS_SYNC.get() ? (SyncStatusFlag.qryIsNotSynced("ch.SyncStatus") + " AND") : " ";
        // String.replace swaps every occurrence; the route id appears six times, three in each of
        // the two outlet-set subqueries.
        String modifiedQry = ROUTE_SUMMARY_QUERY.replace("[routeId]", routeIdStr);
        // [unSyncedOnly] occurs twice, in the per-outlet lines and in the route-wide order count
        // and money, so both follow the same sync filter.
        modifiedQry = modifiedQry.replace("[unSyncedOnly]", unSyncedOnlyStr);

        // getRouteSummary turns a null model into a summary with no entries.
        return SummaryDao.get().getRouteSummaryModel(modifiedQry);
    }

    /**
     * Fills the route panel: entry 60 plan volume, 7 ordered units, 5 ordered volume (highlighted
     * when it falls short of a positive plan), 6 weight, 4 recalculated plan and 1 order money,
     * each gated by its display bit, plus entry 20, the order count, which is always added when a
     * model exists.
     */
    public static SummaryData getRouteSummary(long routeId)
    {
        SummaryData resultData = new SummaryData(2);
        RouteSummaryModel summaryModel = getRouteSummaryModel(routeId);
        if (summaryModel != null) {

            // Read on each call, so a changed preference shows on the next refresh without
            // anything to reset.
            int displayFlag = Preferences.getObj().I_SUMMARY_DISPLAY_FLAGS.get();
            if (displayFlag == 0)
                displayFlag = SHOW_CURRENCY_SUM;

            // Locale.US keeps '.' as the decimal separator whatever the device locale, e.g. 1234.5
            // becomes "1234.500" with the three decimals used here.
            if ((displayFlag & SHOW_VOLUME_PLAN) != 0)
                resultData.putEntry(60, String.format(Locale.US, "%.3f", summaryModel.mPlanVolume));

            if ((displayFlag & SHOW_ORDERED_UNITS) != 0)
                resultData.putEntry(7, String.format(Locale.US, "%.2f", summaryModel.mOrderedQty));

            if ((displayFlag & SHOW_ORDERED_VOLUME) != 0) {
                // Highlighting needs a positive plan larger than the ordered volume: plan 12.5
                // with 10.0 ordered highlights entry 5, while plan 0 never does, even with nothing
                // ordered.
                if ((summaryModel.mPlanVolume > 0) && (summaryModel.mPlanVolume > summaryModel.mOrderedVolume))
                    resultData.setHighlightedPos(5);
                resultData.putEntry(5, String.format(Locale.US, "%.4f", summaryModel.mOrderedVolume));
            }

            if ((displayFlag & SHOW_ORDERED_WEIGHT) != 0)
                resultData.putEntry(6, String.format(Locale.US, "%.2f", summaryModel.mOrderWeight));
            
            // planVolumeRecalc is nonzero only for outlets with no ordered volume: their own plan
            // plus a share, proportional to that plan, of the route plan minus what ordered and
            // unordered outlets cover together. With plans 10, 10 and 20 and 14 ordered at the
            // first outlet, sumCorrective is 44 and sumLastMile 30, so the other two get
            // 10-4*10/30 ≈ 8.67 and 20-4*20/30 ≈ 17.33, together 26, the plan left after the 14.
            if (    ((displayFlag & SHOW_VOLUME_PLAN_RECALC) != 0)
                    &&
                    (summaryModel.mPlanVolumeRecalc > 0)
                )
                resultData.putEntry(4, String.format(Locale.US, "%.3f", summaryModel.mPlanVolumeRecalc));

            // Added without a display bit. The query sums count(distinct OrderNo) per outlet over
            // the route and returns it as text, "0" when there are no orders.
            resultData.putEntry(20, summaryModel.mOrderCount);

            if ((displayFlag & SHOW_CURRENCY_SUM) != 0) {
                // The money is the route-wide total of OLOrderAmount+VAT_Sum over each of today's
                // orders, printed with two decimals.
                resultData.putEntry(1, String.format(Locale.US, "%.2f", summaryModel.mSumOrderSum));
            }
        }

        // Returned even when the model is null, so callers always get a SummaryData, possibly with
        // no entries.
        return resultData;
    }

    /**
     * Puts the volume, weight and money totals of a sales plan's detail list into entries 60, 6
     * and 1. Every filter argument goes straight to DbSalesPlans.createSalePlanDetailList, whose
     * last argument is fixed to true here.
     */
    public static SummaryData getSalePlanSummary(
            String salesPlanId, Calendar[] asDate, int formType, String planType,
            String cmPRTime, Integer cmPRType, String cmCustomerIds, String cmLatitudeLongitude, boolean outlet) {
        SummaryData resultData = new SummaryData(3);

        DbSalesPlans.DbSalePlanDetailListCmd dbCommand = DbSalesPlans.createSalePlanDetailList(
                salesPlanId, asDate, formType, planType, cmPRTime, cmPRType, cmCustomerIds, cmLatitudeLongitude, true);

        // The command's SQL runs through the DAO's summary method; a null model leaves the result
        // without entries.
        DbSalePlanDetailsListModel summaryModel = SalePlanDetailsDao.get().getSalesPlanDetailsSummary(dbCommand.getSqlCommand());
        if (summaryModel != null) {
            resultData.putEntry(60, String.format(Locale.US, "%.3f", summaryModel.volume));
            // Weight has three decimals here, against two in the route and outlet summaries.
            resultData.putEntry(6, String.format(Locale.US, "%.3f", summaryModel.weight));
            resultData.putEntry(1, String.format(Locale.US, "%.2f", summaryModel.money));
        }

        return resultData;
    }

    /**
     * Loads today's summary of the given outlet and order.
     *
     * @param routeId
     * @param outletId
     * @param order
     * @return order summary model
     */
    private static OrderSummaryModel getOrderSummaryModel(long routeId, long outletId, Order order) {
        String outletIdStr = Long.toString(outletId);
        // Same rule as in getRouteSummaryModel; here the route id only feeds rs, the route-wide
        // sums behind planVolumeRecalc.
        String routeIdStr = Preferences.getObj().B_ALWAYS_SHOW_ORDER_COUNTER.get() ? "-1" :Long.toString(routeId);
        String unSyncedOnlyStr = Preferences.getObj().B_REFRESH_DOCUMENTS_COUNTERS_SYNC.get() ? (SyncStatusFlag.qryIsNotSynced("ch.SyncStatus") + " AND") : " ";
        // With both tare preferences on, this text goes into each [tare_calculate] slot, right
        // after the line amount and inside the final round(), adding the returnable tare's list
        // price for the order's pay form, grossed up by the line VAT and multiplied by
        // IsReturnable; no matching price adds 0 through ifnull. The slots are in orderSum, the
        // two without-VAT sums, the covered sum and OrderSumDisc, not in tareDepositSum or
        // tareReturnableSum. With either preference off a blank goes in.
        String tareCalculate = Preferences.getObj().B_USE_TARE_PRICE_IN_SUMMARY_VALUE.get() && Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get() ?
                "+ ifnull(((SELECT tpl.Price FROM tblPriceList tpl WHERE tpl.Product_Id = od.Product_Id AND od.IsReturnable != 0 AND tpl.PayForm_Id=oh.PayForm_Id)) * (1 + od.VAT / 100) * od.IsReturnable , 0)" : " ";
        // With B_INCLUDE_PACKAGING_IN_ORDER the quantity of IsTare products is multiplied by 0,
        // and a NULL IsTare counts as not tare, so packaging no longer adds to ordered units. The
        // query wraps this in abs(), so return lines count as positive.
        String orderedQty = Preferences.getObj().B_INCLUDE_PACKAGING_IN_ORDER.get() ? "od.Product_Qty * (NOT ifnull(p.IsTare, 0))" : "od.Product_Qty";

        // No inserted value contains another placeholder, so these replaces can run in any order.
        // [outletId] filters today's saved lines, the plan, the debts, the promotion periods and
        // the contract-template check on edited lines.
        String modifiedQry = OUTLET_SUMMARY_QUERY.replace("[routeId]", routeIdStr);
        modifiedQry = modifiedQry.replace("[outletId]", outletIdStr);
        // The sync filter applies only to today's saved lines, in ov and in rs; the Edit=1 lines
        // are counted whatever their sync state.
        modifiedQry = modifiedQry.replace("[unSyncedOnly]", unSyncedOnlyStr);
        // [orderNo] only selects the header Discount of the order's highest Edit (column 23) and
        // the lines behind CombiningUnitsInfo (column 25); the money columns come from the Edit=1
        // rows picked through Pref_Id -1000.
        modifiedQry = modifiedQry.replace("[orderNo]", Long.toString(order.getOrderNo()));
        modifiedQry = modifiedQry.replace("[tare_calculate]", tareCalculate);
        modifiedQry = modifiedQry.replace("[orderedQty]", orderedQty);

        return SummaryDao.get().getOrderSummaryModel(modifiedQry);
    }

    /**
     * Sends the three sums as double extras ORDER_SUM, DEPOSIT_SUM and RETURNABLE_SUM under the
     * action UPDATE_ORDER_SUM. setPackage restricts delivery to receivers in this application's
     * own package. Both the outlet and the order-total builders call it once per call when they
     * have a non-null model, whatever the display flags.
     */
    private static void updateOrderSum(double sumOrderSum, double tareOrderSum, double tareReturnableSum) {
        Log.d("DocumentsNavigator", "updateOrderSum " + sumOrderSum + ", depositSum " + tareOrderSum + ", returnableSum " + tareReturnableSum);
        Intent intent = new Intent("UPDATE_ORDER_SUM");
        intent.setPackage(CoreApplication.getContext().getPackageName());
        intent.putExtra("ORDER_SUM", sumOrderSum);
        intent.putExtra("DEPOSIT_SUM", tareOrderSum);
        intent.putExtra("RETURNABLE_SUM", tareReturnableSum);
        CoreApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Builds the visit panel for one outlet and its current order. The outlet query's row is
     * mapped to entries by display bit, the order sum is broadcast, and then the debt, row,
     * promotion and combined-unit entries follow. Preferences are read fresh, and RoundAmount is
     * queried from tblMobileModuleUserOptions on every call.
     */
    public static SummaryData getOutletSummary(long routeId, long outletId, Order order) {
        SummaryData resultData = new SummaryData(0);
        // Promotion entries 18 and 19 need this mode; together with a non-return order and
        // showSumWithoutVat being false it forms the same gate as in getOrderTotalSummary.
        boolean applyPromotionChanges = Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 2;
        final boolean showSumWithoutVat = Preferences.getObj().B_PRICING_ENABLED.get();
        final boolean applyRounding = isRounding();
        OrderSummaryModel summaryModel = getOrderSummaryModel(routeId, outletId, order);

        // With no model there are no entries and no UPDATE_ORDER_SUM broadcast.
        if (summaryModel == null)
            return resultData;

        int displayFlag = Preferences.getObj().I_SUMMARY_DISPLAY_FLAGS.get();
        if (displayFlag == 0)
            displayFlag = SHOW_CURRENCY_SUM;

        if ((displayFlag & SHOW_VOLUME_PLAN) != 0) {
            resultData.putEntry(60, String.format(Locale.US, "%.3f", summaryModel.mPlanVolume));
        }

        if ((displayFlag & SHOW_ORDERED_UNITS) != 0) {
            resultData.putEntry(7, String.format(Locale.US, "%.2f", summaryModel.mOrderedQty));
        }

        if ((displayFlag & SHOW_ORDERED_VOLUME) != 0) {
            // Unlike the route panel, this compares the recalculated plan with mOrderedVolume:
            // recalc 8.67 with 5.0 ordered highlights entry 5, and a recalc of 0 never does.
            if ((summaryModel.mPlanVolumeRecalc > 0) && (summaryModel.mPlanVolumeRecalc > summaryModel.mOrderedVolume))
                resultData.setHighlightedPos(5);
            resultData.putEntry(5, String.format(Locale.US, "%.4f", summaryModel.mOrderedVolume));
        }

        if ((displayFlag & SHOW_ORDERED_WEIGHT) != 0) {
            resultData.putEntry(6, String.format(Locale.US, "%.2f", summaryModel.mOrderedWeight));
        }

        if ((displayFlag & SHOW_ORDERED_PACKAGES) != 0) {
            // Full packages are the integer quantity divided by the package size and the rest is
            // the remainder, e.g. 25 units in packages of 12 give 2 and 1, shown as " 2.1" because
            // an empty prefix still leaves the space from the format. For IsProductWeight products
            // the rest is the fraction times 1000, so 2.5 in packages of 1.0 gives " 2.500".
            String prefix = (summaryModel.mOrderedPackagesFull >= 0) && (summaryModel.mOrderedPackagesRest >= 0) ? "" : "-";
            resultData.putEntry(8, String.format(Locale.US, "%s %d.%d", prefix, summaryModel.mOrderedPackagesFull, summaryModel.mOrderedPackagesRest));
        }

        // Same formula as column 6 of the route query, but an outlet's own recalc is computed only
        // when its orderedVolume is exactly 0.0, and the route sums in rs come from saved (Edit=0)
        // lines only.
        if (    ((displayFlag & SHOW_VOLUME_PLAN_RECALC) != 0)
                &&
                (summaryModel.mPlanVolumeRecalc > 0)
            ) {
            resultData.putEntry(4, String.format(Locale.US, "%.3f", summaryModel.mPlanVolumeRecalc));
        }

        // Starts from the discounted gross of the edited lines; with B_INCLUDE_PACKAGING_IN_ORDER
        // the returnable tare sum is added. This one figure is entry 3 and the ORDER_SUM of the
        // broadcast.
        final double mainOrderSum = Preferences.getObj().B_INCLUDE_PACKAGING_IN_ORDER.get() ? summaryModel.mOrderSumDisc + summaryModel.mTareReturnableSum : summaryModel.mOrderSumDisc;
        if ((displayFlag & SHOW_CURRENCY_SUM) != 0) {
            // Entry 0 is the header Discount of the order's highest Edit, or 0 when the order has
            // no header yet.
            resultData.putEntry(0, String.format(Locale.ENGLISH, "%.2f", summaryModel.mOrderDiscount));
            // With packaging included the tare deposit is taken out of the undiscounted gross, so
            // entry 1 covers goods only; entry 2 does the same on the net side. The query rounds
            // these sums to cents half away from zero as sign(x)*int(abs(x)*100+0.5)/100, e.g.
            // -7.126 becomes -(713/100) = -7.13.
            final double sumInclVATNoDIsc = Preferences.getObj().B_INCLUDE_PACKAGING_IN_ORDER.get() ? summaryModel.mSumOrderSum - summaryModel.mTareDepositSum : summaryModel.mSumOrderSum;
            resultData.putEntry(1, String.format(Locale.US, "%.2f", sumInclVATNoDIsc));
            final double sumWithoutVATNoDisc = Preferences.getObj().B_INCLUDE_PACKAGING_IN_ORDER.get() ? summaryModel.mSumOrderSumWithoutVAT - summaryModel.mTareDepositSumWithoutVat : summaryModel.mSumOrderSumWithoutVAT;
            resultData.putEntry(2, String.format(Locale.US, "%.2f", sumWithoutVATNoDisc));
            // Math.round returns a long, but the conditional expression promotes it to double, so
            // %.2f still applies: 123.45 shows as "123.00" when RoundAmount is 1 and as "123.45"
            // otherwise.
            resultData.putEntry(3, String.format(Locale.US, "%.2f", applyRounding ? Math.round(mainOrderSum) : mainOrderSum));
        }
        // Runs even when the currency bit is off, so listeners get the sums whether or not the
        // panel shows them.
        updateOrderSum(mainOrderSum, summaryModel.mTareDepositSum, summaryModel.mTareReturnableSum);

        if ((displayFlag & SHOW_COVERED_QUANTITY) != 0) {
            // Coverage is per product of the edited order. With StockAccounting 0, covered =
            // min(qty, max(0, stock)); otherwise covered = qty, or max(qty+stock, 0) when stock is
            // negative. So qty 10 with stock 4 covers 4 and 10 in the two cases, and with stock -3
            // it covers 0 and 7. The not-covered entries are the rounded order sum minus the
            // rounded covered sum, and the ordered quantity minus the covered quantity.
            resultData.putEntry(13, String.format(Locale.US, "%.2f", summaryModel.mOrderSumCoveredWithStock));
            resultData.putEntry(14, String.format(Locale.US, "%.2f", summaryModel.mQtyCoveredWithStocks));
            resultData.putEntry(15, String.format(Locale.US, "%.2f", summaryModel.mOrderSumNotCoveredWithStocks));
            resultData.putEntry(16, String.format(Locale.US, "%.2f", summaryModel.mQtyNotCoveredWithStocks));
        }

        // Debt sums the outlet's own rows in tblOutletDebts, plus every row of the outlet's
        // ParentComp_Id when the PrefValue under Pref_Id 385 is nonzero; sum() over no rows gives
        // NULL, which the outer total() turns into 0.0.
        if ((displayFlag & SHOW_DEBT) != 0) {
            resultData.putEntry(9, String.format(Locale.US, "%.2f", summaryModel.mDebtSum));
        }

        if ((displayFlag & SHOW_DEBT_DELAY) != 0) {
            // String.valueOf prints the delay as the model holds it, with no fixed decimal count.
            resultData.putEntry(10, String.valueOf(summaryModel.mDebtDelay));
        }

        if ((displayFlag & SHOW_DEBT_LIMIT) != 0) {
            resultData.putEntry(11, String.format(Locale.US, "%.2f", summaryModel.mDebtLimit));
        }

        if ((displayFlag & SHOW_DEBT_LIMIT_DELAY) != 0) {
            resultData.putEntry(12, String.valueOf(summaryModel.mDebtLimitDelay));
        }

        if ((displayFlag & SHOW_ROWS_QUANTITY) != 0) {
            // Each edited line adds 1 to RowsQuantity in the query, so this counts lines, not
            // units.
            resultData.putEntry(17, String.format(Locale.US, "%d", summaryModel.mRowsQuantity));
        }

        // The limit is DiscountLimit minus the three Used* columns of the outlet's promotion
        // period with the lowest UPL_Id whose date range holds the date of a header matching the
        // Edit preference. The count() wrapper turns "no period" into 0 and keeps the query at one
        // row.
        if ((displayFlag & SHOW_PROMOTION_LIMIT) != 0 && applyPromotionChanges && !order.getIsReturn() && !showSumWithoutVat) {
            resultData.putEntry(18, String.format(Locale.US, "%.2f", summaryModel.mPromotionsCurrentLimit));
        }

        if ((displayFlag & SHOW_PROMOTION_DISCOUNT_VALUE) != 0 && applyPromotionChanges && !order.getIsReturn() && !showSumWithoutVat) {
            // The discount value is the undiscounted gross minus the discounted one. In the query
            // each VAT-inclusive line price is multiplied by 1 - lock*(1 - (100-line
            // discount)*(100-header discount)/10000), where lock is 0 only when the line has no
            // discount of its own, pricingEnabled is nonzero and the product is IsBonuse or under
            // an outlet contract template; such lines keep their full price.
            resultData.putEntry(19, String
                    .format(Locale.US, "%.2f", summaryModel.mSumOrderSum - summaryModel.mOrderSumDisc + 0f));
        }

        // Entry 47 repeats the discount amount of entry 19. Entry 48 sums, per line, quantity
        // times VAT-inclusive price times the Discount percent of its contract-term promotion row,
        // with 0 for lines that have none.
        if(Preferences.getObj().B_USE_INBEV_PROMO.get()) {
            double mSumInclDiscInclVAT = summaryModel.mSumOrderSum - summaryModel.mOrderSumDisc;
            resultData.putEntry(47, String.format(Locale.ENGLISH, "%.2f", mSumInclDiscInclVAT));

            double mPromotionSum = summaryModel.mDiscountContractTermMoney;
            resultData.putEntry(48, String.format(Locale.ENGLISH, "%.2f", mPromotionSum));
        }

        // The query gives '<empty>' when the combined-units option row is absent or no unit type
        // matches. Otherwise it gives groups of "lookup value^full.part" joined by '|' and sorted
        // by lookup value, with part being the summed hundredths printed with at least two digits.
        // Unit types that have no order lines still appear, ending in "^0.00".
        if (UserPrefs.getObj().USE_COMBINED_ALTERNATE_ORDER_UNITS.get() && !summaryModel.mCombiningUnitsInfo.equals("<empty>")) {
            String[] splitGroups = summaryModel.mCombiningUnitsInfo.split("\\|");
            Context context = SalesWorksApplication.getContext();
            byte i = 0;

            // entries 49..58 are reserved for combining units
            for(String uInfo : splitGroups) {
                // The first part fills the label's format argument and the second, such as "2.25",
                // becomes the value; every group gets the same drawable.
                String[] fullPartNum = uInfo.split("\\^");
                resultData.putEntry(49 + i++, R.drawable._ic_sv_combining_alt_units, String.format(context.getString(R.string.label_outlet_summary_ordered), fullPartNum[0]), fullPartNum[1]);
                
                // The check comes after the put: ten groups fit, and an eleventh throws
                // IndexOutOfBoundsException, which this method does not catch.
                if(i > 10)
                    throw new IndexOutOfBoundsException("To many combining units defined!");
            }
        }

        return resultData;
    }

    /**
     * Runs the order-total template for one order and returns the DAO's model of its single row;
     * getOrderTotalSummary treats a null model as no data.
     */
    public static OrderTotalSummaryModel getOrderTotalSummaryModel(Order order, long outletId, boolean orderNotSync) {
        // [edit] follows each Edit column it filters, so orderNotSync true selects rows with Edit
        // 0 and false selects every row with a nonzero Edit.
        String editNum = orderNotSync ? " = 0 " : " <> 0 ";
        // replace() fills every occurrence, and [orderNo] and [edit] appear several times. The
        // lock expression carries its own [outletId], so it must be inserted before [outletId] is
        // replaced; swapping those two calls would leave that placeholder in the SQL.
        String modifiedQry = SQL_ORDER_TOTAL_SUMMARY_INFO
                .replace("[orderNo]", String.valueOf(order.getOrderNo()))
                .replace("[discountLockExpression]", getDiscountLockExpression())
                .replace("[outletId]", Long.toString(outletId))
                .replace("[edit]", editNum);
        return SummaryDao.get().getOrderTotalSummaryModel(modifiedQry);
    }

    /**
     * With B_PRICING_ENABLED the lock expression is returned. Otherwise the empty string turns
     * (1.0-[lock](1-f)) into (1.0-(1-f)), so every line takes the combined line and header
     * discount.
     */
    public static String getDiscountLockExpression() {
        return Preferences.getObj().B_PRICING_ENABLED.get()?SQL_PER_ITEM_DISCOUNT_LOCK_EXPRESSION:"";
    }

    /**
     * Queries on each call; true only when the RoundAmount option's Value reads as exactly 1.
     */
    public static boolean isRounding() {
        return MainDbProvider.queryForLong("SELECT Value FROM tblMobileModuleUserOptions WHERE Code='RoundAmount'") == 1;
    }

    /**
     * Builds the order-total panel: entries 21 (net), 24 (VAT) and 22 (gross), all with discount,
     * 23 (main net sum), 59 (tare net), 25 (rounded gross) and 26 (rows). Optional discount,
     * coverage, promotion and combined-unit entries follow, and the total, deposit and returnable
     * sums are broadcast last.
     */
    public static SummaryData getOrderTotalSummary(Order order, long outletId, boolean orderNotSync) {
        boolean applyPromotionChanges = Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 2;
        // Tests the coverage bit directly, without the zero-means-currency fallback of the route
        // and outlet builders.
        final boolean isCoveredWithStocksVisible = (Preferences.getObj().I_SUMMARY_DISPLAY_FLAGS.get() & SHOW_COVERED_QUANTITY) != 0;
        final boolean showSumWithoutVat = Preferences.getObj().B_PRICING_ENABLED.get();
        // The same pair of preferences that enables [tare_calculate] in the outlet query; here it
        // folds the tare gross and tare VAT into the goods figures.
        final boolean isTareShow = Preferences.getObj().B_USE_TARE_PRICE_IN_SUMMARY_VALUE.get() && Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get();

        SummaryData resultData = new SummaryData(4);
        final boolean applyRounding = isRounding();
        // In the query, qty is Product_qty for non-tare lines with a nonzero quantity, else 0.
        // tareQty is a tare product's Product_qty, or its IsReturnable when Product_qty is 0, and
        // tareReturnableQty is IsReturnable times IsTare. So goods totals leave tare lines out,
        // and those lines only reach the Tare* columns.
        OrderTotalSummaryModel orderSum = getOrderTotalSummaryModel(order, outletId, orderNotSync);
        double mainOrderSum;
        double mainOrderSumTareCurrencySum;

        if (orderSum != null) {
                
            if (isTareShow) {
                // This changes the model, so manualOrderSum, entry 25, totalSum and the broadcast
                // all see the tare included. E.g. goods gross 120 with VAT 20 and tare gross 12
                // with tare VAT 2 (12*0.2/1.2) give a total of 132, mainOrderSum 132-20-2 = 110,
                // tare net 10, entry 21 = 110-10 = 100 and entry 24 = 22.
                orderSum.mTotalInclVatInclDiscount += orderSum.mTareTotalInclVatInclDiscount;
                mainOrderSum = orderSum.mTotalInclVatInclDiscount - orderSum.mVatInclDiscount - orderSum.mTareVatTotalInclDiscount;
                mainOrderSumTareCurrencySum = orderSum.mTareTotalInclVatInclDiscount - orderSum.mTareVatTotalInclDiscount;
                resultData.putEntry(21, String.format(Locale.ENGLISH, "%.2f", (mainOrderSum - mainOrderSumTareCurrencySum)));
                resultData.putEntry(24, String.format(Locale.ENGLISH, "%.2f", (orderSum.mVatInclDiscount + orderSum.mTareVatTotalInclDiscount)));
            } else {
                // Without tare folding, the net goods sum is gross minus VAT, e.g. 120-20 = 100
                // for entries 21 and 23, and the tare net is still worked out for entry 59.
                mainOrderSum = orderSum.mTotalInclVatInclDiscount - orderSum.mVatInclDiscount;
                mainOrderSumTareCurrencySum = orderSum.mTareTotalInclVatInclDiscount - orderSum.mTareVatTotalInclDiscount;
                resultData.putEntry(21, String.format(Locale.ENGLISH, "%.2f", mainOrderSum));
                resultData.putEntry(24, String.format(Locale.ENGLISH, "%.2f", orderSum.mVatInclDiscount));
            }

            // Undiscounted gross minus discounted gross, i.e. the discount amount shown as entry
            // 19 and computed again for entry 47.
            double manualOrderSum = orderSum.mTotalInclVatNoDiscount - orderSum.mTotalInclVatInclDiscount;

            // With packaging included the tare gross is added to the displayed total and to the
            // ORDER_SUM of the broadcast.
            final double totalSum = Preferences.getObj().B_INCLUDE_PACKAGING_IN_ORDER.get() ? orderSum.mTotalInclVatInclDiscount + orderSum.mTareTotalInclVatInclDiscount : orderSum.mTotalInclVatInclDiscount;
            resultData.putEntry(22, String.format(Locale.ENGLISH, "%.2f", totalSum));
            resultData.putEntry(23, String.format(Locale.ENGLISH, "%.2f", mainOrderSum));
            resultData.putEntry(59, String.format(Locale.ENGLISH, "%.2f", mainOrderSumTareCurrencySum));

            // The header discount appears only outside promotion mode, whereas the outlet summary
            // shows it under the currency bit.
            if(applyPromotionChanges == false)
                resultData.putEntry(0, String.format(Locale.ENGLISH, "%.2f", orderSum.mOrderDiscount));
            // Rounded to a whole amount when RoundAmount is 1; the long from Math.round is
            // promoted to double as in getOutletSummary.
            resultData.putEntry(25, String.format(Locale.ENGLISH, "%.2f", applyRounding ? Math.round(orderSum.mTotalInclVatInclDiscount) : orderSum.mTotalInclVatInclDiscount));
            // Return orders skip coverage. The stock rule is the outlet query's, limited to this
            // order's rows with the chosen Edit.
            if(isCoveredWithStocksVisible && !order.getIsReturn()) {
                resultData.putEntry(13, String.format(Locale.ENGLISH, "%.2f", orderSum.mTotalInclVatInclDiscountCoveredWithStocks));
                resultData.putEntry(14, String.format(Locale.ENGLISH, "%.2f", orderSum.mTotalQtyCoveredWithStocks));
            }
            // count(*) counts every matched line, tare and zero-quantity lines included, since
            // they stay in the inner rows with qty 0.
            resultData.putEntry(26, String.format(Locale.ENGLISH, "%d", orderSum.mTotalQtyRows));

            if(applyPromotionChanges && !order.getIsReturn() && !showSumWithoutVat) {
                resultData.putEntry(18, String.format(Locale.ENGLISH, "%.2f", orderSum.mPromotionsCurrentLimit));
                resultData.putEntry(19, String.format(Locale.ENGLISH, "%.2f", manualOrderSum));
                // Entry 3 here is the undiscounted gross, whereas the outlet summary puts the
                // discounted sum there.
                resultData.putEntry(3, String.format(Locale.ENGLISH, "%.2f", orderSum.mTotalInclVatNoDiscount));
            }

            if(Preferences.getObj().B_USE_INBEV_PROMO.get()) {
                double manualDiscount = orderSum.mTotalInclVatNoDiscount - orderSum.mTotalInclVatInclDiscount;
                resultData.putEntry(47, String.format(Locale.ENGLISH, "%.2f", manualDiscount));

                double promotionSum = orderSum.mDiscountContractTermMoney;
                resultData.putEntry(48, String.format(Locale.ENGLISH, "%.2f", promotionSum));
            }

            if (UserPrefs.getObj().USE_COMBINED_ALTERNATE_ORDER_UNITS.get() && !orderSum.mCombiningUnitsInfo.equals("<empty>")) {
                // Parsed as in getOutletSummary, with an int counter and the same ten-group bound.
                String[] splitGroups = orderSum.mCombiningUnitsInfo.split("\\|");
                Context context = SalesWorksApplication.getContext();
                int unitNumber = 0;

                // entries 49..58 are reserved for combining units
                for (String uInfo : splitGroups) {
                    String[] fullPartNum = uInfo.split("\\^");
                    resultData.putEntry(49 + unitNumber++, R.drawable._ic_sv_combining_alt_units, String.format(context.getString(R.string.label_outlet_summary_ordered), fullPartNum[0]), fullPartNum[1]);

                    if (unitNumber > 10)
                        throw new IndexOutOfBoundsException("To many combining units defined!");
                }
            }

            // The deposit is the tare gross minus its returnable part; with tare gross 12 of which
            // 4.80 is returnable, it sends 7.20 and 4.80.
            updateOrderSum(totalSum, orderSum.mTareTotalInclVatInclDiscount - orderSum.mTareReturnableInclVatInclDiscount, orderSum.mTareReturnableInclVatInclDiscount);
        }
        return resultData;
    }
}
