/*
 * Builds one SQL statement that totals the lines of one order, or of every order when the order
 * number is -1. The statement returns a single row of gross, VAT, tare and stock-covered sums plus
 * the outlet's remaining promotion limit. A private SqlCommand subclass fills the template
 * placeholders from the order number, outlet id, saved flag and pricing preference.
 * getOrderTotalInfo wraps that command in a CursorOrder, and the public constants name the result
 * columns for reading it.
 */
package com.solroren.sw.SWE.visit.order_total.db;

import com.solroren.sw.SWE.binders.Preferences;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

@Deprecated
public class DBOrderTotalInfo {
    //expression will be replaced by empty string if PRICING_ENABLED flag is false
    private static final String sPER_ITEM_DISCOUNT_LOCK_EXPRESSION =
            "(d.Discount!=0 OR NOT (p.IsBonuse OR EXISTS(SELECT 1 FROM tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t WHERE l.Ol_id=[outletId] AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=p.HLCode)))*";

    /**
     * Each money total is rounded to two decimals by adding 0.5 to the value times 100 and
     * truncating it to an integer: 12.345 becomes 1234.5 + 0.5 = 1235, then 12.35. VAT is pulled
     * out of a gross amount as gross*VatRatio/(1+VatRatio), so 120 at 20% VAT gives 20. Line and
     * header discounts combine as 1-(100-d)(100-h)/10000, so 10% and 5% give 1-0.855 = 0.145. The
     * lock expression multiplies that fraction by 0 or 1. It keeps the discount only when the line
     * discount is nonzero, or when the product is neither a bonus nor matched by a contract
     * template for the outlet.
     */
    private static final String sOrderTotalInfoSql =
            "SELECT " +
                    "(CAST (CAST (sum(round(qty*priceDiscVAT,precision)) * 100 + 0.5 as integer) as float) / 100) TotalInclVatInclDiscount, " +
                    "(CAST (CAST (sum(round(round(qty*priceDiscVAT,precision)*VatRatio/(1+VatRatio),precision)) * 100 + 0.5 as integer) as float) / 100) VatInclDiscount," +
                    "(CAST (CAST (sum(round(qty*priceVAT,precision)) * 100 + 0.5 as integer) as float) / 100) TotalInclVatNoDiscount, " +
                    "(CAST (CAST (sum(round(round(qty*priceVAT,precision)*VatRatio/(1+VatRatio),precision)) * 100 + 0.5 as integer) as float) / 100) VatNoDiscount," +
                    "(CAST (CAST (sum(round(tareQty*priceDiscVAT,precision)) * 100 + 0.5 as integer) as float) / 100) TareTotalInclVatInclDiscount, " +
                    "(CAST (CAST (sum(round(round(tareQty*priceDiscVAT,precision)*VatRatio/(1+VatRatio),precision)) * 100 + 0.5 as integer) as float) / 100) TareVatInclDiscount, " +
                    "(CAST (CAST (sum(round(qtyCoveredWithStocks*priceDiscVAT,precision)) * 100 + 0.5 as integer) as float) / 100) TotalInclVatInclDiscountCoveredWithStocks, " +
                    "sum(qtyCoveredWithStocks) TotalQtyCoveredWithStocks, " +
                    "count(*)TotalQtyRows, PromotionsCurrentLimit FROM " +

                    "(SELECT " +
                    "d.Product_qty qty," +
                    "(p.IsTare!=0)*d.Product_qty tareQty," +
                    "round(d.BasePrice*(1+p.VAT/100),h.PricePrecision) priceVAT," +
                    "round(round(d.BasePrice*(1+p.VAT/100),h.PricePrecision)*(1.0-[discountLockExpression](1-(100-d.Discount)*(100-h.Discount)/10000)),h.PricePrecision) priceDiscVAT," +
                    "h.PricePrecision precision," +
                    "p.VAT/100 VatRatio, " +                            // add VatRatio to sql query for calculate VatIncl... values
                    "ifnull(covered.qtyCoveredWithStocks, 0.0) qtyCoveredWithStocks " + // qty of product which can covered with stocks
                    " FROM " +
                    "(SELECT oh.OrderNo, oh.Payform_id, oh.Discount, pf.PricePrecision FROM tblOutletOrderH oh, tblPayForms pf WHERE ([orderNo]=-1 OR oh.OrderNo=[orderNo]) AND oh.Edit[editFlagH] AND pf.Payform_id=oh.Payform_id) h, " +
                    "tblOutletOrderD d, tblProducts p " +
                    "LEFT JOIN (SELECT odCovered.Product_Id," +
                    "CASE WHEN wCovered.StockAccounting=0 THEN min(odCovered.Product_Qty, max(0.0, psCovered.Stock)) ELSE CASE WHEN psCovered.Stock<0 THEN max(odCovered.Product_Qty+psCovered.Stock,0.0) ELSE odCovered.Product_Qty END END qtyCoveredWithStocks " +
                    "FROM tblOutletOrderH ohCovered, tblOutletOrderD odCovered, tblWarehouses wCovered, tblProductStocks psCovered " +
                    "WHERE ohCovered.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) AND ohCovered.OrderNo=odCovered.OrderNo AND odCovered.Edit=1 AND ohCovered.W_Id=wCovered.W_Id AND psCovered.Product_Id=odCovered.Product_Id AND psCovered.W_Id=ohCovered.W_Id " +
                    ") covered ON covered.Product_Id=d.Product_Id " +
                    "WHERE ([orderNo]=-1 OR d.OrderNo=[orderNo]) AND h.OrderNo=d.OrderNo AND d.Edit=[editFlagD] AND p.Product_id=d.Product_id " +
                    "), " +
                    // current promotion limit of the outlet
                    "(SELECT CASE WHEN count(PromotionsCurrentLimit) != 0 THEN PromotionsCurrentLimit ELSE 0  END PromotionsCurrentLimit FROM " +
                    "(SELECT DiscountLimit - UsedBySalout - UsedByOrders - UsedByMobile PromotionsCurrentLimit FROM tblPromotionPeriodsData ppd, tblOutletOrderH oh " +
                    "WHERE ppd.Ol_id = [outletId] AND oh.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) AND date(oh.OLOrderDate) BETWEEN date(ppd.DateFrom) AND date(ppd.DateTo) " +
                    "ORDER BY UPL_Id ASC LIMIT 1))";


    // pricing disabled -> per item discount is multiplied by 1 (no impact)
    static private class DBOrderTotalInfoCmd extends SqlCommand {
        public DBOrderTotalInfoCmd(long ssbsOrderID, long olId, boolean isSaved) {
            update(ssbsOrderID, olId, isSaved);
        }

        /**
         * A saved order means a header Edit of 0 with detail Edit 0. Otherwise any nonzero header
         * Edit with detail Edit 1 is used. The pricing preference is read on each call, so calling
         * update again picks up a changed setting.
         */
        public void update(long ssbsOrderID, long olId, boolean isSaved) {
            mSqlCmd = sOrderTotalInfoSql.replace("[orderNo]", String.valueOf(ssbsOrderID)).
                    replace("[editFlagD]", isSaved ? "0" : "1").
                    replace("[editFlagH]", isSaved ? "= 0" : "!= 0").
                    replace("[discountLockExpression]", Preferences.getObj().B_PRICING_ENABLED.get() ? sPER_ITEM_DISCOUNT_LOCK_EXPRESSION : "").
                    replace("[outletId]", Long.toString(olId));
        }
    }

    /**
     * Only the query is built here; nothing is run until the returned CursorOrder is opened.
     */
    public static CursorOrder getOrderTotalInfo(long ssbsOrderID, long olId, boolean isSaved) {
        return new CursorOrder(new DBOrderTotalInfoCmd(ssbsOrderID, olId, isSaved));
    }

    /**
     * These names must match the column aliases in sOrderTotalInfoSql exactly, or lookups by name
     * will fail.
     */
    public static final String TOTAL_INCLVAT_INCLDISCOUNT = "TotalInclVatInclDiscount";
    public static final String VAT_INCLDISCOUNT = "VatInclDiscount";
    public static final String TOTAL_INCLVAT_NODISCOUNT = "TotalInclVatNoDiscount";
    public static final String VAT_NODISCOUNT = "VatNoDiscount";
    public static final String TARE_TOTAL_INCLVAT_INCLDISCOUNT = "TareTotalInclVatInclDiscount";
    public static final String TARE_VAT_INCLDISCOUNT = "TareVatInclDiscount";
    public static final String TOTAL_INCLVAT_INCLDISCOUNT_COVERED_WITH_STOCKS = "TotalInclVatInclDiscountCoveredWithStocks";
    public static final String TOTAL_QTY_COVERED_WITH_STOCKS = "TotalQtyCoveredWithStocks";
    public static final String TOTAL_QTY_ROWS = "TotalQtyRows";
    public static final String TOTAL_PROMOTION_LIMIT = "PromotionsCurrentLimit";
}
