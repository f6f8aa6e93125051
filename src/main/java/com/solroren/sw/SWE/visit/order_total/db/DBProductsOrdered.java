/*
 * Builds and runs the SQLite statements behind an order's lines in tblOutletOrderD. These cover
 * the cursors for the ordered-products list and the single-line calculator, the writes that add,
 * change or delete a line, whole-order repricing and clean-up, and manufacture-date edits staged
 * in tblProductExpirationDate_E. Each statement is a constant with [name] placeholders filled by
 * String.replace. The list and item cursors keep their SqlCommand, so calling update and then
 * DbBase.requery re-runs them with new parameters. Line writes first run AutoPackSupport, which
 * uses TareDML to recompute the order's tare lines and tare stock from the quantities of the
 * products packed in them.
 */
package com.solroren.sw.SWE.visit.order_total.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;
import com.solroren.sw.SWE.db.units.Pricing.DbPricingJoinStatic;
import com.solroren.sw.SWE.visit.order.OrderListState;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.db.DbEngineProvider;

import java.util.ArrayList;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;
import ra.dbengine.interfaces.SqlCommandSource;

/**
 * Static helpers only. Working order lines carry Edit=1 and edited headers Edit!=0, and most
 * queries filter on those flags so that only the order being edited is touched.
 */
public class DBProductsOrdered {

    /**
     * Columns matched by the list search; the ifnull wrappers make null local names and EAN codes
     * behave as empty text.
     */
    private static final String[] sSEARCH_EXPRESSION = new String[]{
            "p.ProductCode",
            "p.ProductName",
            "p.ProductShortName",
            "ifnull(p.LocalProductCode,'')",
            "ifnull(p.LocalProductName,'')",
            "ifnull(p.LocalProductShortName,'')",
            "ifnull(p.EANCode,'')",
    };
    private static final String sEMPTY_STRING = "";
    /**
     * With pricing on, this is true for a line when its product is flagged IsBonuse and no
     * contract template for the product's HLCode is reachable through the order outlet's
     * classification links. It is also true when the product row is missing. With pricing off it
     * is the constant 1. It uses the aliases od and oh, so it only fits queries that define them.
     * Both branches end with a space because callers append the next keyword directly. The
     * preference is read once, when the class is loaded.
     */
    private static final String sNOT_PRICING_PRODUCT_EXPRESSION = Preferences.getObj().B_PRICING_ENABLED.get()
            ? "NOT EXISTS(SELECT 1 FROM tblProducts pp " +
            "WHERE pp.Product_id=od.Product_id AND " +
            "(pp.IsBonuse=0 OR EXISTS(SELECT 1 FROM tblOutletCardH c, tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t " +
            "WHERE c.OlCard_id=oh.OlCard_id AND c.Ol_id=l.Ol_id AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=pp.HLCode))) "
            : "1 ";
    /**
     * Reported as canEdit by the calculator item query. It is 1 with pricing off, otherwise the
     * DbPricingJoinStatic clause for aliases p and d, fixed at class load.
     */
    private static final String sSHOW_PROMO_BONUS_EXPRESSION = Preferences.getObj().B_PRICING_ENABLED.get()
            ? DbPricingJoinStatic.QUERY.getPricingShowPromoBonusClause("p", "d") : "1";
    /**
     * Only the working copy (Edit=1) of the line is removed.
     */
    private static final String sDELETE_PRODUCT_ORDERING_SQL =
            // remove local products by product and order
            "DELETE FROM tblOutletOrderD " +
                    "WHERE OrderNo=[orderNo] AND Product_id=[productId] AND Edit=1";
    /**
     * Writes one line by REPLACE. Each value is taken from the bound parameters in order (price,
     * discount, base price, returnable qty, qty, VAT, consumer unit); a null parameter falls back
     * to the stored line (od) and then to a default. Price and BasePrice have no default. The
     * discount can also fall back to the predefined discount (dsq). That join holds only for
     * non-return orders whose payform allows predefined discounts or when discountMode is
     * positive, and, when pricingEnabled, only for non-bonus products without a matching contract
     * template. If the header is not being edited or no card row has Edit=1, subquery i is empty
     * and nothing is written.
     */
    private static final String sUPDATE_PRODUCT_ORDERING_SQL =
            "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, ConsumerUnitId, Recommend_qty, Edit, LocalProductCode, PromotionPeriodId) " +
                    "SELECT " +
                    "   i.OrderNo," +
                    "   i.Product_id," +
                    "   ifnull(?, od.price)," +
                    "   coalesce(?, od.Discount, dsq.Discount, 0.0)," +
                    "   ifnull(?, od.BasePrice)," +
                    "   coalesce(?, od.IsReturnable, 0)," +
                    "   coalesce(?, od.Product_qty, 0.0)," +
                    "   coalesce(?, od.VAT, 0.0)," +
                    "   coalesce(?, od.ConsumerUnitId, 0)," +
                    "   coalesce(ord.Recommend_qty, od.Recommend_qty, 0)," +
                    "   1," +
                    "   i.LocalProductCode," +
                    "   ifnull(od.PromotionPeriodId, dsq.PromotionPeriodId) " +
                    "FROM (" +
                    "   SELECT " +
                    "       oh.OrderNo," +
                    "       oh.IsReturn," +
                    "       ch.Ol_id," +
                    "       p.Product_id," +
                    "       p.IsBonuse," +
                    "       p.HLCode," +
                    "       p.LocalProductCode," +
                    "       pf.AllowPredefinedDiscounts " +
                    "   FROM tblOutletOrderH oh, tblPayForms pf, tblOutletCardH ch, tblProducts p " +
                    "   WHERE oh.OrderNo=[orderNo] AND oh.Edit!=0 AND ch.OlCard_id=oh.OlCard_id AND ch.Edit=1 AND pf.PayForm_id=oh.PayForm_id AND p.Product_id=[productId]) i, " +
                    "   (SELECT max(cast(prefValue AS int)*(pref_id=-21)) discountMode,max(pref_id=113 AND prefValue!=0) pricingEnabled " +
                    "   FROM tblPreferences WHERE pref_id IN(-21,113)) se " +
                    "LEFT JOIN ([discountSubquery]) dsq ON dsq.Product_id=i.Product_id AND NOT i.IsReturn AND (i.AllowPredefinedDiscounts OR se.discountMode>0) AND (NOT se.pricingEnabled OR (NOT i.IsBonuse AND NOT EXISTS(" +
                    "   SELECT 1 FROM tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t WHERE l.Ol_id=i.Ol_id AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=i.HLCode))) " +
                    "LEFT JOIN tblOutletOrderD od ON od.OrderNo=i.OrderNo AND od.Product_id=i.Product_id AND od.Edit=1 " +
                    "LEFT JOIN tblOutletRecommendData_E ord ON ord.OrderNo=i.OrderNo AND ord.Product_id=i.Product_id";
    /**
     * Reprices every working line from the payform's price list, setting both Price and BasePrice
     * to the list price and the discount to the predefined one or 0.0. Lines without a list entry
     * for the payform drop out of the inner join and stay unchanged. The predefined discount needs
     * a non-return order and either a payform that allows it or a positive discountMode, plus
     * sNOT_PRICING_PRODUCT_EXPRESSION. That expression closes the ON clause, so its trailing space
     * separates it from WHERE.
     */
    private static final String sUPDATE_ORDER_PRODUCTS_PRICE_AND_DISCOUNT =
            "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, ConsumerUnitId, Edit) " +
                    "SELECT od.OrderNo, od.Product_Id, pl.Price, ifnull(odp.Discount, 0.0), pl.Price, od.IsReturnable, od.Product_qty, od.VAT, od.Recommend_qty, odp.PromotionPeriodId, od.ConsumerUnitId, od.Edit " +
                    "FROM tblPriceList pl, tblOutletOrderD od, tblOutletOrderH oh, tblPayForms pf,(SELECT cast(prefValue AS int) discountMode FROM tblPreferences WHERE pref_id=-21) se " +
                    "LEFT JOIN ([discountSubquery]) odp ON oh.IsReturn=0 AND (pf.AllowPredefinedDiscounts OR se.discountMode>0) AND odp.Product_Id=od.Product_Id AND " + sNOT_PRICING_PRODUCT_EXPRESSION +
                    "WHERE pf.PayForm_Id=[payformId] AND oh.OrderNo=[orderNo] AND oh.Edit!=0 AND od.OrderNo=[orderNo] AND od.Edit=1 AND pl.Payform_Id=[payformId] AND pl.Product_Id=od.Product_Id";
    /**
     * Sets each working line's BasePrice to the outlet's last sell-out price while keeping Price,
     * Discount and quantities; lines with no last price for that outlet are left unchanged.
     */
    private static final String sRECALCULATE_USING_LAST_SALOUT_PRICE_QUERY =
            "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, ConsumerUnitId, Edit)" +
                    " SELECT d.OrderNo, d.Product_Id, d.Price, d.Discount, p.Price, d.IsReturnable, d.Product_qty, d.VAT, d.Recommend_qty, d.PromotionPeriodId, d.ConsumerUnitId, d.Edit " +
                    "FROM tblOutletOrderD d, tblLastSalOutPrice p " +
                    "WHERE d.OrderNo=[orderNo] AND d.Edit=1 AND p.Ol_id=[outletId] AND d.Product_id=p.Product_id";
    /**
     * Deletes working lines whose product has no non-zero price for the payform;
     * sGET_ORDER_PRODUCTS_REDUCTION_SET_QUERY applies the same test so the names can be shown
     * first.
     */
    private static final String sREMOVE_ORDERED_POSITIONS_WITHOUT_PRICE_QUERY =
            "DELETE FROM tblOutletOrderD " +
                    "WHERE OrderNo=[orderNo] AND Edit=1 AND NOT EXISTS(" +
                    "   SELECT 1 FROM tblPriceList " +
                    "   WHERE Payform_Id=[payformId] AND tblOutletOrderD.Product_id=Product_id AND Price!=0" +
                    ")";
    /**
     * Local names are used only when preferences 52 and 53 are both '1' (the count of matches
     * equals 2), and long names when 350 is '1'. A null local name falls back to the standard
     * name.
     */
    private static final String sGET_ORDER_PRODUCTS_REDUCTION_SET_QUERY =
            "SELECT CASE WHEN NOT longNames AND useLocalNames THEN ifnull(p.LocalProductShortName, p.ProductShortName) WHEN NOT longNames AND NOT useLocalNames THEN p.ProductShortName WHEN longNames AND useLocalNames THEN ifnull(p.LocalProductName, p.ProductName) ELSE p.ProductName END Name " +
                    "FROM tblOutletOrderD d, tblProducts p, (SELECT sum(pref_id in(52,53) and prefValue='1')=2 useLocalNames,max(pref_id=350 AND prefValue='1') longNames FROM tblPreferences WHERE Pref_id IN(52,53,350)) x " +
                    "WHERE d.OrderNo=[orderNo] AND d.Edit=1 AND d.Product_id=p.Product_id AND NOT EXISTS(" +
                    "   SELECT 1 FROM tblPriceList l " +
                    "   WHERE l.Payform_Id=[payformId] AND d.Product_id=l.Product_id AND l.Price!=0" +
                    ")";
    /**
     * Any line with Edit!=0, working or not, makes the order non-empty.
     */
    private static final String sIS_ORDER_EMPTY_QUERY =
            "SELECT 1 FROM tblOutletOrderD " +
                    "WHERE OrderNo=[orderNo] AND Edit!=0 " +
                    "LIMIT 1";
    /**
     * A line counts as ordered only when IsReturnable plus Product_qty is non-zero, so a line kept
     * at zero quantity reads as not ordered.
     */
    private static final String sIS_PRODUCT_ORDERED_QUERY =
            "SELECT 1 FROM tblOutletOrderD " +
                    "WHERE OrderNo=[orderNo] AND Product_id=[productId] AND Edit=1 AND (IsReturnable+Product_qty)!=0";
    /**
     * Price is built as text with two decimals. BasePrice with VAT is rounded to PricePrecision,
     * then multiplied by (100-Discount)*(100-OrderDiscount)/10000, with the order discount used
     * only when the line has its own discount or notPricingProduct is true; consumer-unit orders
     * multiply by package qty. Example: base 100, VAT 20, discount 10, order discount 5, precision
     * 2 gives 120*90*95/10000=102.6. Then 10260.5 casts to 10260, '000' makes '00010260', the head
     * '000102' casts to 102, giving '102.60'. The prefix keeps two decimals for small values: 0.05
     * gives '0005' and so '0.05'.
     */
    private static final String sTOTAL_LIST_VIEW_QUERY =
            "SELECT d.Product_id Product_id," +
                    "CASE WHEN useLocalNames THEN p.LocalProductShortName ELSE p.ProductShortName END ShortName," +
                    "CASE WHEN useLocalNames THEN p.LocalProductName ELSE p.ProductName END FullName," +
                    "(SELECT CAST(substr(pPrice,1,length(pPrice)-2) AS int)||'.'||substr(pPrice,-2) " +
                    "FROM (SELECT '000'||CAST(round(round(round(d.BasePrice*(1+d.VAT/100),d.PricePrecision)*(100-d.Discount)*(100-(d.Discount!=0 OR d.notPricingProduct)*d.OrderDiscount)/10000,d.PricePrecision)*((d.ConsumerUnit=0)+((d.ConsumerUnit!=0)*ifnull(p.LocalPackageQTY,p.Package_qty))), d.pricePrecision)*100+0.5 AS int) pPrice)) Price," +
                    "CASE WHEN d.IsReturn THEN -d.IsReturnable ELSE d.IsReturnable END IsReturnable," +
                    "p.IsProductWeight IsProductWeight,s.Stock Stock," +
                    " CASE WHEN d.IsReturn THEN -d.Product_qty ELSE d.Product_qty END Product_qty," +
                    "d.Discount Discount,round(round(round(round(d.BasePrice*(1+d.VAT/100),d.PricePrecision)*(100-d.Discount)*(100-(d.Discount!=0 OR d.notPricingProduct)*d.OrderDiscount)/10000,d.PricePrecision)*d.Product_QTY,d.PricePrecision),2) sum_,ifnull(p.LocalPackageQTY,p.Package_qty) Package_QTY_Loc,md.ExpirationDate ExpirationDate, p.EANCode EANCode " +
                    "FROM (SELECT sum(PrefValue)=2 useLocalNames FROM tblPreferences WHERE Pref_id IN(52,53)) se, " +
                    "(SELECT od.Product_id,od.Discount,od.VAT,od.Product_qty,od.IsReturnable,od.BasePrice,od.PromotionPeriodId,oh.OlCard_id,oh.IsReturn,oh.ConsumerUnit,oh.W_id,oh.Discount OrderDiscount,pf.PricePrecision," + sNOT_PRICING_PRODUCT_EXPRESSION + "notPricingProduct " +
                    "FROM tblOutletOrderH oh, tblOutletOrderD od, tblPayForms pf " +
                    "WHERE oh.OrderNo=[orderNo] AND oh.Edit[editSign]=0 AND od.OrderNo=[orderNo] AND od.Edit[editSign]=0 AND oh.Payform_Id=pf.Payform_Id) d," +
                    " tblProducts p LEFT JOIN tblProductStocks s ON s.W_Id=d.W_Id AND s.Product_Id=d.Product_id [uplSortByOrderQuery][uplSortByPriorityQuery]" +
                    " LEFT JOIN vwProductExpirationDate md ON md.OlCard_id=d.OlCard_id AND md.Product_Id=d.Product_Id" +
                    " WHERE d.Product_id=p.Product_id [searchExpression][promotionDiscountFilter] ORDER BY [sortOrder]SortOrder";
    /**
     * Loads the working line of one product in an edited order. The price is computed as in the
     * list query. CanEditDiscount needs a payform with IsProductDiscount and notPricingProduct.
     * BonusStock is -1 when the outlet of the Edit=1 card has no bonus row. BonusOrderedQty
     * prefers tblOutletBonuses_E, and uplMinQty is 0 when the min-qty subquery has no row for the
     * product. The pricing join text is fixed at class load.
     */
    private static final String sTOTAL_CALCULATOR_ITEM_QUERY =
            "SELECT d.Product_Id Product_Id," +
                    "CASE WHEN useLocalNames THEN p.LocalProductShortName ELSE p.ProductShortName END ShortName," +
                    "(SELECT CAST(substr(pPrice,1,length(pPrice)-2) AS int)||'.'||substr(pPrice,-2) FROM (SELECT '000'||CAST(round(round(round(d.BasePrice*(1+d.VAT/100),d.PricePrecision)*(100-d.Discount)*(100-(d.Discount!=0 OR d.notPricingProduct)*d.OrderDiscount)/10000,d.PricePrecision)*((d.ConsumerUnit=0)+((d.ConsumerUnit!=0)*ifnull(p.LocalPackageQTY,p.Package_qty))), d.pricePrecision)*100+0.5 AS int) pPrice)) Price," +
                    "CASE WHEN d.IsReturn THEN -d.IsReturnable ELSE d.IsReturnable END IsReturnable,Quant_Qty,ifnull(uplMinQty,0) uplMinQty,p.IsReturnable ISRETURNABLE__BOOL_ATTR,ifnull(p.IsTare,0) IsTare,IsProductWeight,StockAccounting,StockNegative," + DBProductsOrdered.sSHOW_PROMO_BONUS_EXPRESSION + " canEdit,IsBonuse," +
                    "(d.IsProductDiscount AND d.notPricingProduct) CanEditDiscount," +
                    "[distributionNotEnteredExpression] DistributionNotEntered," +
                    "Stock," +
                    "CASE WHEN d.IsReturn THEN -d.Product_qty ELSE d.Product_qty END Product_qty,d.Discount Discount,d.VAT VAT,OrderDiscount,BasePrice,ifnull(p.LocalPackageQTY,p.Package_qty) Package_QTY_Loc,ifnull(ob.BonusOrderedQty,0) BonusOrderedQty,ifnull(BonusStock,-1) BonusStock,ifnull(promoStocks.HasNoActiveContractByHLCode AND p.IsBonuse,0) PricingPromoStockBounded,ifnull(promoStocks.StockSumByHLCodePromo,0) AS StockSumByHLCodePromo,ExpirationDate " +
                    "FROM (SELECT sum(PrefValue)=2 useLocalNames FROM tblPreferences WHERE Pref_id IN(52,53)) se, " +
                    "(SELECT od.Product_id,od.Discount,od.VAT,od.Product_qty,od.IsReturnable,od.BasePrice,oh.OlCard_id,oh.IsReturn,oh.ConsumerUnit,oh.W_id,oh.Discount OrderDiscount,pf.PricePrecision,pf.IsProductDiscount," + sNOT_PRICING_PRODUCT_EXPRESSION + "notPricingProduct " +
                    "FROM tblOutletOrderH oh, tblOutletOrderD od, tblPayForms pf " +
                    "WHERE oh.OrderNo=[orderNo] AND oh.Edit!=0 AND od.OrderNo=[orderNo] AND od.Product_id=[productId] AND od.Edit=1 AND oh.Payform_Id=pf.Payform_Id) d," +
                    " tblProducts p, tblWarehouses w LEFT JOIN tblProductStocks s ON s.W_Id=d.W_Id AND s.Product_Id=d.Product_id" +
                    " LEFT JOIN tblOutletDistribution di ON d.OlCard_Id=di.OlCard_id AND d.Product_id=di.Product_id AND di.Edit=1" +
                    " LEFT JOIN ([minQtySubquery]) mq ON d.Product_id=mq.Product_id [distributionNecessaryQuery]" +
                    "LEFT JOIN (SELECT ob.BonuseId,ifnull(obe.OrderedQty,ob.OrderedQty) BonusOrderedQty,ob.Qty BonusStock FROM tblOutletBonuses ob LEFT JOIN tblOutletBonuses_E obe ON ob.OL_Id=obe.OL_Id AND ob.BonuseId=obe.BonuseId WHERE ob.OL_Id=(SELECT ch.Ol_Id FROM tblOutletCardH ch WHERE ch.Edit=1)) ob ON p.Product_id=ob.BonuseId " +
                    DbPricingJoinStatic.QUERY.getJoinPricing("p") +
                    "LEFT JOIN vwProductExpirationDate md ON md.OlCard_id=d.OlCard_id AND md.Product_Id=d.Product_Id" +
                    " WHERE p.Product_id=[productId] AND d.W_id=w.W_id";

    /**
     * Clears the working lines of every order, not just one, and zeros the totals of every edited
     * header; deleteAllOrdering runs both statements as one block.
     */
    private static final String[] sDELETE_ALL_ORDERING_QUERIES = new String[]{
            "DELETE FROM tblOutletOrderD " +
                    "WHERE Edit=1",
            "UPDATE tblOutletOrderH " +
                    "SET OLOrderAmount=0.0, Discount=0.0, VAT_Sum=0.0, TransportCost=0.0 " +
                    "WHERE Edit!=0"
    };

    /**
     * Used by AutoPackSupport so that the whole-order tare calculation starts with no tare lines.
     */
    private static final String sDELETE_ALL_TARE_QUERY =
            "DELETE FROM tblOutletOrderD " +
                    "WHERE OrderNo=[orderNo] AND Edit=1 AND EXISTS(" +
                    "   SELECT 1 FROM tblProducts " +
                    "   WHERE Product_id=tblOutletOrderD.Product_id AND IsTare" +
                    ")";
    /**
     * Returns a row only when the AllowEditOrderPrice user option is non-zero and preference 113
     * is stored as '0'; priceEditEnabled reports exactly that.
     */
    private static final String sPRICE_EDIT_ENABLED_QUERY =
            "SELECT 1 FROM tblMobileModuleUserOptions " +
                    "WHERE Code='AllowEditOrderPrice' AND Value!=0 AND EXISTS(" +
                    "   SELECT 1 FROM tblPreferences " +
                    "   WHERE pref_id=113 AND prefValue='0'" +
                    ")";

    /**
     * Keeps only lines whose promotion period, for the outlet of the edited card, has
     * UsedBySalout+UsedByOrders+UsedByMobile-DiscountLimit above a preference value, or above 0.0
     * when that preference is absent. Example: usage 60+30+15 with limit 100 gives 5, so the line
     * is kept when the preference value is below 5.
     */
    private static final String sDISCOUNT_OVERUSED_FILTER =
            " AND d.PromotionPeriodId IN(" +
                    "   SELECT PromotionPeriodId FROM tblPromotionPeriodsData" +
                    "   WHERE ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit!=0 LIMIT 1)" +
                    "   AND (UsedBySalout+UsedByOrders+UsedByMobile-DiscountLimit)" +
                    " > ifnull((" +
                    "   SELECT CAST(prefValue AS real)" +
                    "   FROM tblPreferences" +
                    "   WHERE pref_id=384" +
                    "), 0.0)) ";

    /**
     * Its IsReturnable and Product_qty columns come back negated for return orders, and sum_ is
     * the line total rounded to two decimals.
     */
    public static CursorOrder createProductOrderedList(long orderNo, boolean orderEdit, OrderListState listState) {

        return new CursorOrder(new DbProductOrderedListCmd(orderNo, orderEdit, listState));
    }

    /**
     * Keeps the built SQL in mSqlCmd so that the same CursorOrder can be rebuilt through update
     * and re-run through DbBase.requery.
     */
    private static class DbProductOrderedListCmd extends SqlCommand {
        public DbProductOrderedListCmd(long orderNo, boolean orderEdit, OrderListState listState) {
            update(orderNo, orderEdit, listState);
        }

        public void update(long orderNo, boolean orderEdit, OrderListState listState) {
            String prodSearch = "";
            String promotionDiscountFilter = "";
            // Every fragment added to sortOrder ends with a comma because the template appends
            // SortOrder after it, for example "ShortName <op>, ifnull(uplSortOrder,
            // 2147483647),ifnull(uplPriority, 255),SortOrder".
            String sortOrder = "";
            String uplSortByOrderQuery = "";
            String uplSortByPriorityQuery = "";
            // A null listState means no search, no name or UPL sort and no overused-discount
            // filter; only the priority sort can still apply.
            if (listState != null) {
                if (!listState.productSortType.equals(eSortType.eOff))
                    sortOrder += "ShortName " + listState.productSortType.getSqlOperator() + ",";

                if (!TextUtils.isEmpty(listState.searchText))
                    prodSearch = Utils.genSearchStr(sSEARCH_EXPRESSION, listState.searchText);

                if (!listState.uplSortType.equals(eSortType.eOff)) {
                    // Products missing from the UPL sort list get Integer.MAX_VALUE, so in
                    // ascending order they come after every listed product.
                    sortOrder += " ifnull(uplSortOrder, 2147483647),";
                    uplSortByOrderQuery = "LEFT JOIN (" + ProductCache.getUPLSortBySortorderSubquery() + ") uso ON uso.Product_id=d.Product_id ";
                }

                if (listState.discountOverused)
                    promotionDiscountFilter = sDISCOUNT_OVERUSED_FILTER;
            }

            // Applied whenever ProductCache enables it, regardless of listState; products without
            // a priority get 255.
            if (ProductCache.useUPLSortByPriority()) {
                sortOrder += "ifnull(uplPriority, 255),";
                uplSortByPriorityQuery = "LEFT JOIN (" + ProductCache.getUPLSortByPrioritySubquery() + ") usp ON usp.Product_id=d.Product_id ";
            }

            // [editSign] turns "Edit[editSign]=0" into Edit!=0 for an order being edited and
            // Edit=0 otherwise. Placeholders that no option filled become empty strings, which
            // leaves the template valid.
            mSqlCmd = sTOTAL_LIST_VIEW_QUERY
                    .replace("[orderNo]", Long.toString(orderNo))
                    .replace("[editSign]", orderEdit ? "!" : sEMPTY_STRING)
                    .replace("[sortOrder]", sortOrder)
                    .replace("[searchExpression]", prodSearch)
                    .replace("[uplSortByOrderQuery]", uplSortByOrderQuery)
                    .replace("[uplSortByPriorityQuery]", uplSortByPriorityQuery)
                    .replace("[promotionDiscountFilter]", promotionDiscountFilter);
        }
    }

    /**
     * Re-targets an existing cursor instead of creating one; a CursorOrder built elsewhere is left
     * untouched and not requeried.
     */
    public static void updateProductOrderedList(CursorOrder src, long orderNo, boolean orderEdit, OrderListState listState) {
        if (src.getCmdProvider() instanceof DbProductOrderedListCmd) {
            ((DbProductOrderedListCmd) src.getCmdProvider()).update(orderNo, orderEdit, listState);
            DbBase.requery(src);
        }
    }

    public static CursorOrder createProductTotalCalcModel(long orderNo, int productId) {

        return new CursorOrder(new DbProductOrderedItemCmd(orderNo, productId));
    }

    private static class DbProductOrderedItemCmd extends SqlCommand {
        public DbProductOrderedItemCmd(long orderNo, int productId) {
            update(orderNo, productId);
        }

        public void update(long orderNo, int productId) {
            String distributionNecessaryQuery = "";
            // DistributionNotEntered is 0 when distribution is not required. With selective
            // distribution it flags only products that the selective query marks as necessary and
            // that have no distribution row for the visit. Otherwise it flags any product without
            // a distribution row.
            String distributionNotEnteredExpression = "0";
            if (Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()) {
                if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
                    distributionNotEnteredExpression = "(ifnull(dc.distributionNecessary!=0,0) AND di.Product_id IS NULL)";
                    distributionNecessaryQuery = "LEFT JOIN (" + OrderRecommendedParamHolder.getSelectiveDistributionQuery() + ") dc ON d.Product_id=dc.Productid ";
                } else {
                    distributionNotEnteredExpression = "(di.Product_id IS NULL)";
                }
            }
            // [minQtySubquery] from ProductCache feeds the mq join that supplies uplMinQty.
            mSqlCmd = sTOTAL_CALCULATOR_ITEM_QUERY
                    .replace("[orderNo]", Long.toString(orderNo))
                    .replace("[productId]", Integer.toString(productId))
                    .replace("[minQtySubquery]", ProductCache.getMinProductQtySubquery())
                    .replace("[distributionNotEnteredExpression]", distributionNotEnteredExpression)
                    .replace("[distributionNecessaryQuery]", distributionNecessaryQuery);
        }
    }

    /**
     * Same pattern as updateProductOrderedList, for cursors made by createProductTotalCalcModel.
     */
    public static void updateProductTotalCalcModel(CursorOrder src, long orderNo, int productId) {
        if (src.getCmdProvider() instanceof DbProductOrderedItemCmd) {
            ((DbProductOrderedItemCmd) src.getCmdProvider()).update(orderNo, productId);
            DbBase.requery(src);
        }
    }

    /**
     * Stages a date in tblProductExpirationDate_E for the visit card. productId goes inside
     * IN(...), so it may hold several comma-separated ids, and only ids present in tblProducts get
     * rows. A null date becomes the text null, which SQL reads as NULL. Nothing reaches
     * tblProductExpirationDate until the final save.
     */
    public static void saveManufactureDate(long visitId, String productId, Double manufactureDate) {
        SqlCommand sql = new SqlCommand("REPLACE INTO tblProductExpirationDate_E(OlCard_id, Product_Id, ExpirationDate) " +
                " SELECT [visitId], productId, [manufactureDate] FROM (SELECT Product_Id productId FROM tblProducts WHERE Product_Id IN([productId]))"
                .replace("[visitId]", String.valueOf(visitId))
                .replace("[productId]", productId)
                .replace("[manufactureDate]", String.valueOf(manufactureDate)), new String[]{
                "tblProductExpirationDate"
        });
        DbBase.execute(sql);
    }

    /**
     * Marks dates for removal by copying the visit's rows from vwProductExpirationDate into the
     * staging table with Edit 9. The final save copies them into tblProductExpirationDate and then
     * deletes every row there with Edit 9.
     */
    public static void removeManufactureDate(long visitId, String productId) {
        SqlCommand sql = new SqlCommand("REPLACE INTO tblProductExpirationDate_E(OLCard_id, Product_Id, ExpirationDate, Edit) " +
                "SELECT OLCard_id, Product_Id, ExpirationDate, 9\t" +
                "FROM vwProductExpirationDate" +
                "\tWHERE OlCard_id = [visitId] AND Product_Id IN([productId])"
                .replace("[visitId]", String.valueOf(visitId))
                .replace("[productId]", productId), new String[]{
                "tblProductExpirationDate"
        });
        DbBase.execute(sql);
    }

    /**
     * Same steps as finalSaveManufactureDates, returned as statements so a caller can run them in
     * its own block. The copy must come before the Edit 9 delete, and the staging table is cleared
     * last.
     */
    public static ArrayList<String> finalSaveManufactureDatesQueries() {
        ArrayList<String> finalSQLs = new ArrayList<>();

        finalSQLs.add("REPLACE INTO tblProductExpirationDate(OlCard_id, Product_Id, ExpirationDate, Edit) SELECT OlCard_id, Product_Id, ExpirationDate, Edit FROM tblProductExpirationDate_E");
        finalSQLs.add("DELETE FROM tblProductExpirationDate WHERE Edit=9");
        finalSQLs.addAll(clearTempManufactureDatesQueries());

        return finalSQLs;
    }

    /**
     * The copy and the delete run as one block; clearing the staging table follows as a separate
     * statement.
     */
    public static void finalSaveManufactureDates() {
        SqlCommand sql = new SqlCommand(new String[]{
                "REPLACE INTO tblProductExpirationDate(OlCard_id, Product_Id, ExpirationDate, Edit) SELECT OlCard_id, Product_Id, ExpirationDate, Edit FROM tblProductExpirationDate_E",
                "DELETE FROM tblProductExpirationDate WHERE Edit=9"});
        DbBase.executeBlock(sql);
        clearTempManufactureDates();
    }

    public static ArrayList<String> clearTempManufactureDatesQueries() {
        ArrayList<String> queries = new ArrayList<>();
        queries.add("DELETE FROM tblProductExpirationDate_E");
        return queries;
    }

    public static void clearTempManufactureDates() {
        SqlCommand sql = new SqlCommand("DELETE FROM tblProductExpirationDate_E");
        DbBase.execute(sql);
    }

    public static boolean isOrderEmpty(long orderNo) {
        return !DbBase.hasRows(sIS_ORDER_EMPTY_QUERY.replace("[orderNo]", Long.toString(orderNo)));
    }

    /**
     * Returns, in query order, the names of the lines that removeOrderedPositionsWithoutPrice
     * would delete for the same order and payform; an empty list means there are none.
     */
    public static ArrayList<String> getOrderProductsReductionSet(long orderNo, int payformId) {
        ArrayList<String> result = new ArrayList<>();
        CursorOrder co = new CursorOrder(new SqlCommand(sGET_ORDER_PRODUCTS_REDUCTION_SET_QUERY
                .replace("[orderNo]", Long.toString(orderNo))
                .replace("[payformId]", Integer.toString(payformId))));
        Cursor c = DbEngineProvider.getDbEngine().openCursor(co);

        while (c.moveToNext())
            result.add(c.getString(0));

        c.close();
        return result;
    }

    public static void deleteAllOrdering() {
        DbEngineProvider.getDbEngine().executeBlock(new SqlCommand(sDELETE_ALL_ORDERING_QUERIES,
                new String[]{
                        "tblOutletOrderH",
                        "tblOutletOrderD"
                }));
    }

    public static boolean priceEditEnabled() {
        return DbBase.hasRows(sPRICE_EDIT_ENABLED_QUERY);
    }

    public static void recalculateUsingLastSaloutPrice(long orderNo, long outletId) {
        DbEngineProvider.getDbEngine().execute(new SqlCommand(sRECALCULATE_USING_LAST_SALOUT_PRICE_QUERY
                .replace("[orderNo]", Long.toString(orderNo))
                .replace("[outletId]", Long.toString(outletId)),
                new String[]{"tblOutletOrderD"}));
    }

    public static void removeOrderedPositionsWithoutPrice(long orderNo, int payformId) {
        DbEngineProvider.getDbEngine().execute(new SqlCommand(sREMOVE_ORDERED_POSITIONS_WITHOUT_PRICE_QUERY
                .replace("[orderNo]", Long.toString(orderNo))
                .replace("[payformId]", Integer.toString(payformId)),
                new String[]{"tblOutletOrderD"}));
    }

    public static void updatePricesNDiscounts(long orderNo, int payformId) {
        try {
            // Repricing, tare rebuild and discount-usage refresh share one transaction. If any
            // step throws, setTransactionSuccessful is skipped, and endTransaction still runs in
            // finally.
            DbBase.beginTransaction();
            DbBase.execute(new SqlCommand(sUPDATE_ORDER_PRODUCTS_PRICE_AND_DISCOUNT
                    .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                    .replace("[orderNo]", Long.toString(orderNo))
                    .replace("[payformId]", Integer.toString(payformId)),
                    new String[]{"tblOutletOrderD"}));
            // Runs after repricing. It deletes all tare lines and rebuilds them, and since no
            // stored tare line is left, they take the current list price.
            AutoPackSupport.doAutoPackSupport(orderNo);
            // Refreshed after the discounts were rewritten by the repricing statement.
            DbPromotionDiscounts.refreshDiscountUsage();
            DbBase.setTransactionSuccessful();
        } finally {
            DbBase.endTransaction();
        }
    }

    public static boolean isProductOrdered(long orderNo, int productId) {
        boolean result = false;
        CursorOrder co = new CursorOrder(new SqlCommand(sIS_PRODUCT_ORDERED_QUERY
                .replace("[orderNo]", Long.toString(orderNo))
                .replace("[productId]", Integer.toString(productId))));
        Cursor c = DbBase.open(co);
        // A null cursor yields false.
        if (c != null) {
            result = c.getCount() != 0;
            c.close();
        }
        return result;
    }

    public static void createProductOrdering(long orderNo, int productId,
                                             Double price, Double discount,
                                             Double basePrice, Integer isReturnable,
                                             Double productQty, Double VAT, int consumerUnitId,
                                             boolean doAutoPack) {
        // should be executed before the product is created in order
        if (doAutoPack)
            AutoPackSupport.doAutoPackSupport(orderNo, productId, isReturnable + productQty);
        // The tare step above must see the old stored quantity, because its seed subtracts it from
        // the new one; after the write the difference would be gone. isReturnable and productQty
        // are unboxed in that sum, so both must be non-null when doAutoPack is true. Bound values
        // follow the ? order of sUPDATE_PRODUCT_ORDERING_SQL, and consumerUnitId is primitive, so
        // it always replaces the stored unit.
        DbEngineProvider.getDbEngine().execBind(new SqlCommand(sUPDATE_PRODUCT_ORDERING_SQL
                        .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                        .replace("[orderNo]", Long.toString(orderNo))
                        .replace("[productId]", Integer.toString(productId)),
                new String[]{"tblOutletOrderD"}),
                new Object[]{price, discount, basePrice, isReturnable, productQty, VAT, consumerUnitId});
        // Usage is initialised only after the line has been written.
        DbPromotionDiscounts.initProductDiscountUsage(orderNo, productId);
    }

    /**
     * Same write as createProductOrdering, except that discount usage is set from the new quantity
     * before the row changes instead of initialised afterwards.
     */
    public static void updateProductOrdering(long orderNo, int productId,
                                             Double price, Double discount,
                                             Double basePrice, Integer isReturnable,
                                             Double productQty, Double VAT, int consumerUnitId,
                                             boolean doAutoPack) {
        // should be executed before the product is updated in order
        if (doAutoPack)
            AutoPackSupport.doAutoPackSupport(orderNo, productId, productQty + isReturnable);
        DbPromotionDiscounts.setProductDiscountUsage(orderNo, productId, productQty);
        DbEngineProvider.getDbEngine().execBind(new SqlCommand(sUPDATE_PRODUCT_ORDERING_SQL
                        .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                        .replace("[orderNo]", Long.toString(orderNo))
                        .replace("[productId]", Integer.toString(productId)),
                new String[]{"tblOutletOrderD"}),
                new Object[]{price, discount, basePrice, isReturnable, productQty, VAT, consumerUnitId});
    }

    /**
     * Passing 0 as the new quantity makes the tare seed subtract the line's whole stored quantity
     * from its tare packs; the discount usage is then reset to 0.0.
     */
    public static void deleteProductOrdering(long orderNo, int productId, boolean doAutoPack) {
        // should be executed before the product is removed from order
        if (doAutoPack)
            AutoPackSupport.doAutoPackSupport(orderNo, productId, 0);
        DbEngineProvider.getDbEngine().execute(new SqlCommand(sDELETE_PRODUCT_ORDERING_SQL
                .replace("[orderNo]", Long.toString(orderNo))
                .replace("[productId]", Integer.toString(productId)),
                new String[]{"tblOutletOrderD"}));
        DbPromotionDiscounts.setProductDiscountUsage(orderNo, productId, 0.0);
    }

    /**
     * Keeps an order's tare lines in step with the quantities of products that have a Tare_id.
     * Each entry point does nothing when B_AUTO_PACKAGE_SUPPORT is off.
     */
    public static class AutoPackSupport {
        /**
         * The snapshot lives in the same table under the negated order number.
         */
        private static final String sDELETE_TEMP_DATA_QUERY =
                "DELETE FROM tblOutletOrderD " +
                        "WHERE orderNo=-[orderNo] AND Edit=1";
        /**
         * Copies the order's working lines to -OrderNo so the multiselect seed can compare
         * quantities before and after.
         */
        private static final String sPREPARE_TEMP_DATA_QUERY =
                "INSERT INTO tblOutletOrderD" +
                        " (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, Edit, LocalProductCode, PromotionPeriodId)" +
                        " SELECT -OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, Edit, LocalProductCode, PromotionPeriodId" +
                        " FROM tblOutletOrderD" +
                        " WHERE orderNo=[orderNo] AND Edit=1";

        private AutoPackSupport() {

        }

        /**
         * Returns null when auto-packaging is off. The first statement returns the current tare to
         * stock, the second deletes all tare lines, so the whole-order calculation starts from zero.
         */
        public static String[] getAutoPackSupportQueries(long orderNo) {
            String[] result = null;
            if (Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get()) {
                // false with no product selects the seed that recounts every non-tare line from
                // zero.
                SqlCommandSource src = new TareDML().init(orderNo, false);
                String[] tareQueries = src.getSqlCommandBlock();
                // tareQueries always has three entries, so result has four: revert tare stock,
                // delete all tare lines, recompute tare, deduct tare stock. The revert must read
                // the tare lines before the delete removes them.
                result = new String[tareQueries.length + 1];

                result[0] = tareQueries[0];
                result[1] = sDELETE_ALL_TARE_QUERY
                        .replace("[orderNo]", Long.toString(orderNo));
                int i = 2;
                for (int k = 1; k < tareQueries.length; k++)
                    result[i++] = tareQueries[k];
            }
            return result;
        }

        public static void doAutoPackSupport(long orderNo) {
            String[] tareQueries = getAutoPackSupportQueries(orderNo);
            if (tareQueries != null) {
                SqlCommand queries = new SqlCommand(tareQueries);
                DbBase.executeBlock(queries);
            }
        }

        /**
         * Must run before a multiselect edit; it replaces any earlier snapshot with a copy of the
         * current working lines.
         */
        public static void prepareMultiselectAutoPack(long orderNo) {
            if (Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get())
                DbBase.executeBlock(new SqlCommand(
                        new String[]{
                                sDELETE_TEMP_DATA_QUERY
                                        .replace("[orderNo]", Long.toString(orderNo)),
                                sPREPARE_TEMP_DATA_QUERY
                                        .replace("[orderNo]", Long.toString(orderNo))}));
        }

        /**
         * Must follow prepareMultiselectAutoPack. The seed takes the differences between the
         * current lines and the snapshot, and the snapshot is deleted once the block has run.
         */
        public static void performMultiselectAutoPack(long orderNo) {
            if (Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get()) {
                String[] tareQueries = (new TareDML().init(orderNo, true)).getSqlCommandBlock();
                if (tareQueries != null) {
                    DbBase.executeBlock(new SqlCommand(tareQueries));
                    DbBase.execute(sDELETE_TEMP_DATA_QUERY.replace("[orderNo]", Long.toString(orderNo)));
                }
            }
        }

        /**
         * Called by the single-line create, update and delete methods; productQty is the line's
         * new total quantity.
         */
        private static void doAutoPackSupport(long orderNo, int productId, double productQty) {
            if (Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get()) {
                SqlCommandSource src = new TareDML().init(orderNo, productId, productQty);
                String[] tareQueries = src.getSqlCommandBlock();
                if (tareQueries != null) {
                    SqlCommand queries = new SqlCommand(tareQueries);
                    DbBase.executeBlock(queries);
                }
            }
        }
    }

    /**
     * Produces a three-statement block, indexed by the constants below, that adjusts one order's
     * tare lines and tare stock. Callers choose the seed through an init overload and then run
     * getSqlCommandBlock in order.
     */
    private static class TareDML implements SqlCommandSource {
        /**
         * Positions in mCommands. Running the block in index order adds stock back using the old
         * tare quantities, rewrites the tare lines, then deducts stock using the new ones.
         */
        private static final int REVERT_TARE_STOCKS = 0;
        private static final int CALCULATE_TARE = 1;
        private static final int CALCULATE_TARE_STOCKS = 2;
        private static final int SKIP_CLAUSE = -1;
        private static final int TARE_SQL_COMMAND_COUNT = 3;
        /**
         * Fixed at class load. The tare Discount is zeroed on return orders or when this is true;
         * with pricing on, that means a bonus product or one with a contract template for its
         * HLCode.
         */
        private static final String sIS_PRICING_PRODUCT_EXPRESSION = Preferences.getObj().B_PRICING_ENABLED.get()
                ? "p.IsBonuse OR EXISTS(SELECT 1 FROM tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t " +
                "WHERE l.Ol_id=ch.Ol_id AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=p.HLCode)"
                : "0";
        /**
         * Writes each tare id from the aggregator. The new quantity is the stored tare line
         * quantity plus Delta, floored at 0 for ordinary orders and capped at 0 for returns. It
         * goes to IsReturnable when the tare product is returnable, otherwise to Product_qty.
         * Prices keep the stored line's values, else the list price; tares without a positive list
         * price are not written. Example: stored 3 with Delta -1 gives 2, stored 1 with Delta -3
         * gives 0.
         */
        private static final String sTareReplacer =
                "REPLACE INTO tblOutletOrderD(OrderNo,Product_Id,Price,Discount,BasePrice,IsReturnable,Product_qty,VAT,Recommend_qty,PromotionPeriodId,Edit)" +
                        "SELECT  [order_No] OrderNo,x.tId Product_Id,ifnull(dx.Price,pl.Price) Price,ifnull((NOT (oh.IsReturn OR " +
                        sIS_PRICING_PRODUCT_EXPRESSION +
                        "))*odp.Discount,0) Discount" +
                        ",ifnull(dx.BasePrice,pl.Price) BasePrice,ifnull(CASE WHEN ifnull(p.IsReturnable, 0) != 0 THEN CASE WHEN oh.IsReturn THEN MIN(0,ifnull(dx.IsReturnable+dx.Product_qty,0)+x.delta) ELSE MAX(0,ifnull(dx.IsReturnable+dx.Product_qty,0)+x.delta) END ELSE 0 END,0) IsReturnable" +
                        ",ifnull(CASE WHEN ifnull(p.IsReturnable, 0)  = 0 THEN CASE WHEN oh.IsReturn THEN MIN(0,ifnull(dx.IsReturnable+dx.Product_qty,0)+x.delta) ELSE MAX(0,ifnull(dx.IsReturnable+dx.Product_qty,0)+x.delta) END ELSE 0 END,0) Product_qty" +
                        ",p.VAT,null,odp.promotionPeriodId,(1) Edit " +
                        "FROM ([tare_aggregator]) x,tblProducts p,tblPriceList pl,tblOutletOrderH oh,tblOutletCardH ch,tblPayForms pf " +
                        "LEFT JOIN ([discountSubquery]) odp ON (pf.AllowPredefinedDiscounts OR EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=-21 AND prefValue>0)) " +
                        "AND odp.Product_Id = p.Product_Id " +
                        "LEFT JOIN tblOutletOrderD dx ON dx.OrderNo=[order_No] AND x.tid=dx.Product_Id AND dx.Edit!=0 " +
                        "WHERE x.tId = p.Product_Id AND pf.PayForm_Id = oh.PayForm_Id " +
                        "AND ch.OlCard_Id = oh.OlCard_Id AND pl.Payform_Id = oh.PayForm_Id AND p.Product_Id = pl.Product_Id " +
                        "AND pl.Price>0 AND oh.OrderNo = [order_No]";
        /**
         * Number of nested tare levels computed, where a tare that itself has a tare forms the
         * next level; deeper chains are not followed.
         */
        private static final int sTareSupportedLevelsCount = 5;
        /**
         * For each tare one level up, tCnt is the pack count after the change and toCnt the count
         * before it. Ordered is the total over all lines sharing that tare, with the seed's new
         * count swapped in for its old one. Division rounds away from zero: returnSign (1, or -1
         * on returns) is added when a remainder is left. Example, pack 12, Ordered 25, seed 25 to
         * 30: tCnt=30/12+1=3, toCnt=25/12+1=3, so Delta is 0.
         */
        private static final String sTareCalcLevelPattern =
                "SELECT tl2.tare_Id tId, CAST(ifnull(Ordered,0)-SUM(tl1.toCnt)+SUM(tl1.tCnt) AS INT)/CAST(tl2.TarePack_Qty AS INT) + ((CAST(ifnull(Ordered,0)-SUM(tl1.toCnt)+SUM(tl1.tCnt) AS INT) % CAST(tl2.TarePack_Qty AS INT)) != 0)*returnSign tCnt,CAST(ifnull(Ordered,0) AS INT)/CAST(tl2.TarePack_Qty AS INT) + ((CAST(ifnull(Ordered,0) AS INT) % CAST(tl2.TarePack_Qty AS INT)) != 0)*returnSign toCnt " +
                        "FROM (SELECT 1-2*(isReturn!=0) returnSign FROM tblOutletOrderH WHERE OrderNo=[order_No] AND Edit <> 0 LIMIT 1) os," +
                        "tblProducts tl2,([PreviousLevelResultQuery]) tl1 LEFT JOIN (SELECT p.Tare_id, SUM(o.IsReturnable + o.Product_qty) Ordered " +
                        "FROM tblOutletOrderD o, tblProducts p " +
                        "WHERE (-1!=[product_id] OR [multiselect])AND o.orderNo=[order_No] AND o.Edit=1 AND o.Product_id=p.Product_id AND p.Tare_id IS NOT NULL " +
                        "GROUP BY p.Tare_id) ao ON tl2.tare_Id=ao.Tare_id WHERE tl2.Product_Id = tl1.tId AND tl2.tare_Id IS NOT NULL AND EXISTS" +
                        "(SELECT 1 FROM tblPriceList ipl, tblOutletOrderH ioh WHERE ioh.OrderNo=[order_No] AND ioh.Edit <> 0 AND ioh.Payform_Id = ipl.PayForm_Id AND ipl.Product_id=tl2.Product_Id AND ipl.Price>0) " +
                        "GROUP BY tl2.tare_Id";
        /**
         * The first part pairs each current line with its snapshot quantity (0 if new), and the
         * second adds snapshot lines deleted since, with a new quantity of 0. Only non-tare
         * products that have a tare and whose quantity changed are kept.
         */
        private static final String sMultiselectSeed = "SELECT p.Product_Id tId, dx.tCnt, dx.toCnt FROM " +
                "(SELECT dd.Product_Id, dd.Product_qty tCnt, ifnull(ds.Product_qty, 0) toCnt FROM tblOutletOrderD dd " +
                "LEFT JOIN tblOutletOrderD ds ON dd.OrderNo=(-ds.OrderNo) AND dd.Product_Id=ds.Product_Id AND dd.Edit=ds.Edit " +
                "WHERE dd.OrderNo=[order_No] AND dd.Edit=1 " +
                "UNION ALL " +
                "SELECT ds.Product_Id, 0, ds.Product_qty FROM tblOutletOrderD ds " +
                "LEFT JOIN tblOutletOrderD dd ON dd.OrderNo=(-ds.OrderNo) AND dd.Product_Id=ds.Product_Id AND dd.Edit=ds.Edit " +
                "WHERE ds.OrderNo=-[order_No] AND ds.Edit=1 AND dd.Product_id IS NULL) dx, tblProducts p " +
                "WHERE p.Product_Id=dx.Product_Id AND p.IsTare=0 AND p.tare_Id IS NOT NULL AND dx.tCnt!=dx.toCnt";
        /**
         * Counts every non-tare line that has a tare from zero; it is used after all tare lines
         * are deleted, so Delta equals the full pack count.
         */
        private static final String sRecommendedSeed =
                "SELECT p.Product_Id tId, dx.Product_qty tCnt, 0 toCnt " +
                        "FROM tblOutletOrderD dx, tblProducts p " +
                        "WHERE dx.OrderNo = [order_No] AND dx.Edit != 0 AND p.Product_Id = dx.Product_Id AND p.IsTare = 0 AND p.tare_Id IS NOT NULL";
        /**
         * tCnt is the product's new quantity and toCnt its stored returnable plus regular
         * quantity, 0 when the product is not yet ordered.
         */
        private static final String sRegularSeed = "SELECT p.Product_Id tId, [newProductQty] tCnt, ifnull(dx.IsReturnable + dx.Product_qty, 0) toCnt " +
                "FROM tblProducts p LEFT JOIN tblOutletOrderD dx ON p.product_Id = dx.product_Id AND dx.OrderNo = [order_No] AND dx.Edit != 0 " +
                "WHERE p.Product_Id = [product_id] AND p.tare_Id IS NOT NULL";
        /**
         * The full tare statement with five nested levels inside the aggregator. It still holds
         * [seed], [discountSubquery], [multiselect], [order_No], [product_id] and, via the
         * single-product seed, [newProductQty].
         */
        private static final String sSeed;
        /**
         * Sums tCnt minus toCnt per tare id across all levels, giving the Delta by which each tare
         * line changes.
         */
        private static final String sTareCalcAggregator = "SELECT fq.tId, SUM(fq.tCnt-fq.toCnt) Delta FROM " +
                "( [MultilevelTareQuery] ) fq GROUP BY fq.tId";
        /**
         * Adds or subtracts each tare line's Product_qty to or from the stock of the order's
         * warehouse, only where the warehouse has stock accounting; missing stock rows start from
         * 0.
         */
        private static final String sTareStockSeed =
                "REPLACE INTO tblProductStocks (W_Id, Product_Id, Stock, Required, Inistock, SyncStatus)" +
                        "SELECT DISTINCT h.w_id, d.product_id, ifnull(s.stock,0) [operation_sign] d.product_qty, ifnull(s.Required,0), ifnull(s.Inistock,0), 1 " +
                        "FROM tblOutletOrderH h,tblWarehouses w,tblOutletOrderD d,tblProducts p " +
                        "LEFT JOIN tblProductStocks s ON h.w_id = s.w_id AND d.product_id = s.product_id " +
                        "WHERE h.orderno = [order_No] AND h.edit <> 0 AND d.Edit = h.Edit AND h.w_id = w.w_id AND w.stockAccounting != 0 " +
                        "AND h.orderNo = d.orderNo AND d.Product_Id = p.Product_Id AND p.IsTare != 0";

        static {
            // each level nests the previous one; all levels are joined by UNION ALL
            String ilq = sTareCalcLevelPattern.replace("[PreviousLevelResultQuery]", "[seed]");
            // [seed] ends up inside the innermost SELECT of each of the five UNION parts, so the
            // later String.replace fills every copy.
            String mlQ = ilq;
            for (int i = 1; i < sTareSupportedLevelsCount; i++) {
                ilq = sTareCalcLevelPattern.replace("[PreviousLevelResultQuery]", ilq);
                mlQ = mlQ + " UNION ALL " + ilq;
            }
            sSeed = sTareReplacer.replace("[tare_aggregator]", sTareCalcAggregator.replace("[MultilevelTareQuery]", mlQ));
        }

        /**
         * -1 means no single product. recalculate uses it to pick a whole-order seed, and it is
         * also written into [product_id].
         */
        private long mOrderNo = -1;
        private long mProductId = -1;
        private double mProductQTY = 0;
        private boolean mMultiselectMode = false;

        /**
         * Reused across init calls; getSqlCommandBlock returns this same array, so a later init
         * overwrites what an earlier caller received.
         */
        private String[] mCommands = new String[TARE_SQL_COMMAND_COUNT];

        /**
         * Both tables written by the block.
         */
        private final String[] mNotificationTags = new String[]{
                "tblOutletOrderD",
                "tblProductStocks"
        };

        /**
         * Whole-order mode: multiselect picks the snapshot seed, otherwise product -1 picks the
         * recount-from-zero seed.
         */
        public SqlCommandSource init(long orderNo, boolean multiselectMode) {
            mMultiselectMode = multiselectMode;
            mProductId = -1;
            mProductQTY = 0;
            mOrderNo = orderNo;
            recalculate();
            return this;
        }

        /**
         * Single-product mode; productNewQty is the line's new total quantity.
         */
        public SqlCommandSource init(long orderNo, long productId, double productNewQty) {
            mMultiselectMode = false;
            mProductId = productId;
            mOrderNo = orderNo;
            mProductQTY = productNewQty;
            recalculate();
            return this;
        }

        /**
         * Only the block form is used; the single command is empty.
         */
        @Override
        public String getSqlCommand() {
            return "";
        }

        @Override
        public String[] getSqlCommandBlock() {
            return mCommands;
        }

        @Override
        public String[] getNotificationTags() {
            return mNotificationTags;
        }

        private void recalculate() {
            // One stock statement serves both ends of the block, differing only in the sign.
            String tareStockSeed = sTareStockSeed
                    .replace("[order_No]", String.valueOf(mOrderNo));
            mCommands[REVERT_TARE_STOCKS] = tareStockSeed.replace("[operation_sign]", "+");
            mCommands[CALCULATE_TARE_STOCKS] = tareStockSeed.replace("[operation_sign]", "-");

            String CalcCMD;

            // [seed] must be replaced first, because the seed text brings its own [order_No],
            // [product_id] and [newProductQty] for the later replaces to fill.
            if (mMultiselectMode) {
                CalcCMD = sSeed.replace("[seed]", sMultiselectSeed)
                        .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                        .replace("[multiselect]", "1");
            } else if (-1 == mProductId) {
                CalcCMD = sSeed.replace("[seed]", sRecommendedSeed)
                        .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                        .replace("[multiselect]", "0");
            }
            else {
                CalcCMD = sSeed.replace("[seed]", sRegularSeed)
                        .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                        .replace("[multiselect]", "0");
                // Only the single-product seed has [newProductQty]; String.valueOf writes a
                // double, for example 30.0.
                CalcCMD = CalcCMD .replace("[newProductQty]", String.valueOf(mProductQTY));
            }
            // In whole-order modes [product_id] becomes -1, which, with [multiselect] 0, disables
            // the Ordered join in each level.
            mCommands[CALCULATE_TARE] = CalcCMD
                    .replace("[order_No]", String.valueOf(mOrderNo))
                    .replace("[product_id]", String.valueOf(mProductId));
        }
    }
}
