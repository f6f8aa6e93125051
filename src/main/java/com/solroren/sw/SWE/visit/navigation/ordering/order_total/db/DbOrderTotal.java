/*
 * Builds and runs the SQLite queries behind an order's total list: one large SELECT per order that
 * returns each line's product names, formatted unit price, signed quantity, rounded line sum,
 * stock, bonus and unit data. DbProductOrderTotalListCmd fills the bracketed placeholders of that
 * query from preferences, ProductCache subqueries and the OrderListFilters, and getItems hands the
 * finished text to ProductTotalDao. Because the constructor calls update, a command can run as
 * soon as it is built, and calling update again rebuilds it for new filters. Separate helpers
 * check whether price editing is allowed and rewrite edited line prices from tblLastSalOutPrice.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order_total.ProductTotalDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order_total.ProductTotalListModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.Pricing.DbPricingJoinStatic;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.OrderListFilters;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.content.ContentTypes;

import java.util.List;

public class DbOrderTotal {
    /**
     * Columns that the search text is matched against; the nullable local and EAN columns are
     * wrapped in ifnull so that NULL values compare as empty strings.
     */
    private static final String SQL_SEARCH_EXPRESSION[] = {"p.ProductCode",
	    "p.ProductName",
	    "p.ProductShortName",
	    "ifnull(p.LocalProductCode,'')",
	    "ifnull(p.LocalProductName,'')",
	    "ifnull(p.LocalProductShortName,'')",
	    "ifnull(p.EANCode,'')"};

    // With pricing enabled, flags bonus products that fall outside every pricing contract zone of the outlet
    private static final String SQL_NOT_PRICING_PRODUCT_EXPRESSION = Preferences.getObj().B_PRICING_ENABLED.get()
            ? "NOT EXISTS(SELECT 1 FROM tblProducts pp WHERE pp.Product_id=od.Product_id AND (pp.IsBonuse=0 OR " +
            "EXISTS(SELECT 1 FROM tblOutletCardH c, tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t " +
            "WHERE c.OlCard_id=oh.OlCard_id AND c.Ol_id=l.Ol_id AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=pp.HLCode))) "
            : "1 ";

    /**
     * Price takes BasePrice plus VAT, rounded to PricePrecision, and removes the line Discount. It
     * also removes the order Discount when the line Discount is nonzero or notPricingProduct is
     * set, then scales by BasicUnitQtyCurr for an alternative unit. The result becomes a
     * fixed-point string: with priceDisplayDigitsVal 2, a price of 12.345 gives 1235 after
     * *100+0.5, then '0001235' after the '000' pad, then 12||'.'||'35' = '12.35'. The pad keeps a
     * price of 0.05 as '0005', which gives '0.05'. Return orders negate quantities and
     * IsReturnable.
     */
    private static final String SQL_TOTAL_LIST_VIEW_QUERY = "" +
	    "SELECT d.Product_id Product_id," +
	    "CASE WHEN useLocalNames THEN p.LocalProductShortName ELSE p.ProductShortName END ShortName," +
	    "CASE WHEN useLocalNames THEN p.LocalProductName ELSE p.ProductName END FullName," +
	    "(SELECT CAST(substr(pPrice,1,length(pPrice)-priceDisplayDigitsVal) AS int)||'.'||substr(pPrice,-priceDisplayDigitsVal) " +
            " FROM (SELECT '000'||CAST(round(round(round(d.BasePrice*(1+d.VAT/100),d.PricePrecision)*(100-d.Discount)*(100-(d.Discount!=0 OR d.notPricingProduct)*d.OrderDiscount)/10000,d.PricePrecision)*((d.ConsumerUnitId=0)+((d.ConsumerUnitId!=0)*BasicUnitQtyCurr)), d.pricePrecision)*CAST(substr('10000000000', 1, priceDisplayDigitsVal+1) AS int)+0.5 AS int) pPrice)) Price," +
	    "CASE WHEN d.IsReturn THEN -d.IsReturnable ELSE d.IsReturnable END IsReturnable," +
            "p.IsProductWeight IsProductWeight," +
	    "ifnull(bs.Stock, s.Stock) Stock, " +
	    "CASE WHEN d.IsReturn THEN -d.Product_qty ELSE d.Product_qty END Product_qty," +
	    "d.Discount Discount," +
            "CAST (CAST (round(round(round(d.BasePrice*(1+d.VAT/100),d.PricePrecision)*(100-d.Discount)*(100-(d.Discount!=0 OR d.notPricingProduct)*d.OrderDiscount)/10000 [tare_calculate],d.PricePrecision)*abs(d.Product_qty+d.IsReturnable),d.PricePrecision)* 100 + 0.5 AS integer) AS float) / 100 * (1-2*((d.Product_qty+d.IsReturnable)<0)) sum_," +
	    "md.ExpirationDate ExpirationDate," +
	    "p.EANCode EANCode," +
            "(EXISTS ( SELECT 1 FROM  tblContentByEntity WHERE (CAST (EntityId AS integer)) = p.Product_Id AND EntityTypeId = " + ContentTypes.Products.getValue() + " )) HasContent, " +
            "p.IsTare IsTare, " +
            "p.VAT VAT, " +
            "p.IsBonuse IsBonuse, " +
            "ifnull(d.PromoActivities_ID, -1) PromoActivities_ID, " +
            "ifnull(promoStocks.HasNoActiveContractByHLCode AND p.IsBonuse,0) PricingPromoStockBounded," +
            "ifnull(ob.BonusOrderedQty,0) BonusOrderedQty," +
            "d.ConsumerUnitId ConsumerUnitId, " +
            "d.BasicUnitQtyCurr BasicUnitQtyCurr, " +
            "coalesce( " +
            "(SELECT LValue ConsumerUnitShortName FROM tblGlobalLookup WHERE TableName='tblOutletOrderH' AND FieldName='ConsumerUnit' AND LKey=0 AND LKey=d.ConsumerUnitId), " +
            "(SELECT ConsumerUnitShortName FROM tblConsumerUnits cu, tblProductsByAltConsumerUnits pcu WHERE cu.ConsumerUnitId=pcu.ConsumerUnitId AND cu.ConsumerUnitId=d.ConsumerUnitId AND pcu.Product_Id=p.Product_Id)," +
            "(SELECT LValue ConsumerUnitShortName FROM tblGlobalLookup WHERE TableName='tblOutletOrderH' AND FieldName='ConsumerUnit' AND LKey=0) " +
            ") ConsumerUnitShortName, " +
            "ifnull(ob.BonusOrderedQty,0) BonusOrderedQty," +
                "[lastSoldExpression] LastSold, " +
            "p.Quant_Qty QuantQty,wh.StockNegative StockNegative,wh.StockAccounting StockAccounting," +
            "[elfa_selections]" +
                "d.ReturnReasonId " +
	    "FROM (SELECT sum(PrefValue)=2 useLocalNames FROM tblPreferences WHERE Pref_id IN(52,53)) ulm, " +
            "(SELECT ifnull((SELECT Value FROM tblMobileModuleUserOptions WHERE Code='NumberOfDigitsAfterCommaInPrices'),0)+2 priceDisplayDigitsVal) pddv, " +
	    "(SELECT od.Product_id,od.Discount,od.VAT,od.Product_qty,od.IsReturnable,od.BasePrice,od.PromotionPeriodId,oh.OlCard_id," +
            "oh.IsReturn,oh.ConsumerUnit,oh.W_id,oh.Payform_Id,oh.Discount OrderDiscount,ifnull(bpf.PricePrecision, pf.PricePrecision) PricePrecision," +
            "ifnull(od.ConsumerUnitId, 0) ConsumerUnitId, coalesce(pcuD.BasicUnitQty, 1) BasicUnitQtyCurr, " +
            "od.PromoActivities_ID PromoActivities_ID, " + SQL_NOT_PRICING_PRODUCT_EXPRESSION + " notPricingProduct," +
            "oh.BaseOrderNo," +
            "od.ReturnReasonId " +
            "FROM tblOutletOrderH oh " +
            "INNER JOIN tblOutletOrderD od ON oh.OrderNo=od.OrderNo " +
            "INNER JOIN tblPayForms pf ON oh.Payform_Id=pf.Payform_Id " +
            "LEFT JOIN tblOutletOrderH bh ON bh.OrderNo=oh.BaseOrderNo " +
            "LEFT JOIN tblPayForms bpf ON bh.Payform_Id=bpf.Payform_Id " +
            "LEFT JOIN tblProductsByAltConsumerUnits pcuD ON od.Product_Id=pcuD.Product_Id AND od.ConsumerUnitId=pcuD.ConsumerUnitId " +
            "WHERE oh.OrderNo=[orderNo] AND oh.Edit[editSign]=0 AND od.Edit[editSign]=0) d, " +
	    "tblProducts p " +
	    "LEFT JOIN tblProductStocks s ON s.W_Id=d.W_Id AND s.Product_Id=d.Product_id " +
	    "LEFT JOIN tblWarehouses wh ON wh.W_Id=s.W_Id " +
	    "LEFT JOIN " +
	    "(SELECT bo.Product_Id,bo.Product_QTY+bo.IsReturnable+ifnull(ro.Qty,0) Stock " +
	    "FROM tblOutletOrderD bo " +
	    "LEFT JOIN (SELECT d.Product_Id,sum(d.Product_QTY+d.IsReturnable) Qty " +
	    "FROM (SELECT OrderNo, max(Edit!=0) Edit FROM tblOutletOrderH WHERE BaseOrderNo=(SELECT max(BaseOrderNo) FROM tblOutletOrderH WHERE OrderNo=[orderNo]) GROUP BY OrderNo) h, " +
	    "tblOutletOrderD d WHERE h.OrderNo=d.OrderNo AND h.Edit=d.Edit GROUP BY d.Product_Id) ro ON bo.Product_Id=ro.Product_Id " +
	    "WHERE bo.OrderNo=(SELECT max(BaseOrderNo) FROM tblOutletOrderH WHERE OrderNo=[orderNo])) bs ON bs.Product_id=d.Product_id " +
	    "LEFT JOIN tblOutletOrderD bo ON bo.OrderNo=d.BaseOrderNo AND bo.Product_id=d.Product_id AND bo.Edit=0 " +
            "[uplSortByOrderQuery] [uplSortByPriorityQuery] " +
        "LEFT JOIN vwProductExpirationDate md ON md.OlCard_id=d.OlCard_id AND md.Product_Id=d.Product_Id " +
        "LEFT JOIN (SELECT ob.BonuseId,ifnull(obe.OrderedQty,ob.OrderedQty) BonusOrderedQty,ob.Qty BonusStock " +
        "FROM tblOutletBonuses ob " +
        "LEFT JOIN tblOutletBonuses_E obe ON ob.OL_Id=obe.OL_Id AND ob.BonuseId=obe.BonuseId " +
        "WHERE ob.OL_Id=(SELECT ch.Ol_Id FROM tblOutletCardH ch WHERE ch.Edit=1)) ob ON p.Product_id=ob.BonuseId " +
        DbPricingJoinStatic.QUERY.getJoinPricing("p") +
            "[elfa_subquery] " +
            " [lastSoldQuery] " +
	    "WHERE d.Product_id=p.Product_id [searchExpression] [promotionDiscountFilter] [autoPackageIsTareFilter]" +
            "ORDER BY [sortOrder]" +
        "SortOrder";

    /**
     * Returns a row only when the given option code has a nonzero Value and neither preference 113
     * nor 568 is set to '1'; priceEditEnabled fills in [Code].
     */
    private static final String SQL_PRICE_EDIT_ENABLED_QUERY = "SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='[Code]' AND Value!=0 AND NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id IN(113,568) AND prefValue='1')";

    /**
     * Appended to the WHERE clause to keep only lines whose promotion period, for the outlet being
     * edited, is used beyond its DiscountLimit by more than the threshold in preference 384 (0.0
     * when absent). For example, use of 12 against a limit of 10 with threshold 0 keeps the line;
     * use of 10 drops it.
     */
    private static final String SQL_DISCOUNT_OVERUSED_FILTER =
            " AND d.PromotionPeriodId IN(" +
                    "SELECT PromotionPeriodId FROM tblPromotionPeriodsData " +
                    "WHERE ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit!=0 LIMIT 1) " +
                    "AND (UsedBySalout+UsedByOrders+UsedByMobile-DiscountLimit) > " +
                    "ifnull((SELECT CAST(prefValue AS real) FROM tblPreferences WHERE pref_id=384), 0.0)) ";

    /**
     * Selects each edited line (Edit=1) of the order that has a tblLastSalOutPrice row for the
     * outlet, copying every column except Price, which comes from that table. Lines with no
     * matching price are not selected and stay unchanged. REPLACE INTO removes any existing row
     * that conflicts on a unique constraint before it inserts.
     */
    private static final String SQL_RECALCULATE_USING_LAST_PRICE_QUERY = "REPLACE INTO tblOutletOrderD " +
        "(OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, Edit, LocalProductCode,PromotionPeriodId, ConsumerUnitId, PromoActivities_ID, DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo, ReturnReasonId) " +
        "SELECT d.OrderNo, d.Product_Id, p.Price, d.Discount, d.BasePrice, d.IsReturnable, d.Product_qty, d.VAT, d.Recommend_qty, d.Edit, d.LocalProductCode,d.PromotionPeriodId, d.ConsumerUnitId, d.PromoActivities_ID, d.DiscountWithoutPromo, d.BasePriceWithoutPromo, d.QtyWithoutPromo, d.ReturnReasonId " +
        "FROM tblOutletOrderD d, tblLastSalOutPrice p " +
        "WHERE d.OrderNo=[orderNo] AND d.Edit=1 AND p.Ol_id=[outletId] AND d.Product_id=p.Product_id";


    /**
     * The boolean reaches the command as isReturn, which decides whether rows with Edit = 0 or
     * Edit != 0 are read.
     */
    public static DbProductOrderTotalListCmd getProductList(long orderNo, boolean b, OrderListFilters orderListFilters) {
	return new DbProductOrderTotalListCmd(orderNo, b, orderListFilters);
    }

    /**
     * Builds exactly the SQL text that the list would run and passes it to
     * MainDbProvider.validateSql, so the filtered query itself is what gets checked.
     */
    public static boolean validateTotalProductListQuery(long orderNo, boolean b, OrderListFilters orderListFilters) {
	DbProductOrderTotalListCmd dbCmd = new DbProductOrderTotalListCmd(orderNo, b, orderListFilters);
	return MainDbProvider.validateSql(dbCmd.getSqlCommand());
    }


    /**
     * Keeps the finished query in the inherited mSqlCmd; getItems runs whatever text the most
     * recent update produced.
     */
    public static class DbProductOrderTotalListCmd extends SqlCmd {

	public DbProductOrderTotalListCmd(long orderNo, boolean isReturn, OrderListFilters filters) {
	    update(orderNo, isReturn, filters);
	}

	@Override
	public List<ProductTotalListModel> getItems() {
            return ProductTotalDao.get().getProductTotalList(mSqlCmd);
	}

	/**
	 * Recomputes mSqlCmd from scratch on each call, reading preferences and ProductCache again, so
	 * the query follows their current values.
	 */
	public void update(long orderNo, boolean isReturn, OrderListFilters filters) {
            boolean addTarePriceInSummValue = Preferences.getObj().B_USE_TARE_PRICE_IN_SUMMARY_VALUE.get();
            String lastSoldSubquery = ProductCache.getLastSoldSubquery();
	    String sortOrder = "";
            boolean addTareFirstInList = Preferences.getObj().B_INCLUDE_PACKAGING_IN_ORDER.get();
            // Starts the ORDER BY with p.IsTare ascending. Every sort fragment ends with a comma
            // because the clause always finishes with the SortOrder column.
            if (addTareFirstInList) {
		sortOrder = "p.IsTare, ";
	    }

	    String uplSortByPrioritySubquery = "";
            String uplSortBySortorderSubquery = "";
            if (ProductCache.useUPLSortByPriority()) {
                // Loads the cache when the subquery is absent; otherwise string concatenation
                // would put the text 'null' inside the JOIN.
                if (ProductCache.getUPLSortByPrioritySubquery() == null) {
                    ProductCache.init(orderNo, true);
                }
		// Products without a UPL priority sort as 255, after any product whose priority is below
		// that.
		sortOrder += "ifnull(usp.uplPriority, 255),";
                uplSortByPrioritySubquery = "LEFT JOIN (" + ProductCache.getUPLSortByPrioritySubquery() + ") usp ON usp.Product_id=d.Product_id ";
	    }

	    String searchExpression = "";
	    String promotionsDiscountFilter = "";
	    if(filters != null) {
		// eOff adds no name sort; any other type sorts ShortName by the operator that the type
		// supplies.
		if (!filters.getProductSortType().equals(eSortType.eOff)) {
                    sortOrder += ("ShortName " + filters.getProductSortType().getSqlOperator() + ",");
                }
                // The UPL sort-order join is added whenever the cache reports one, even if the
                // filter's UPL sort is off. Products without a position sort as Integer.MAX_VALUE,
                // so they come last.
                if (ProductCache.hasUPLSortBySortOrder() || !filters.getUplSortType().equals(eSortType.eOff)) {
                    if (ProductCache.getUPLSortBySortorderSubquery() == null) {
                        ProductCache.init(orderNo, true);
                    }
                    sortOrder += " ifnull(uso.uplSortOrder, 2147483647),";
                    uplSortBySortorderSubquery = "LEFT JOIN (" + ProductCache.getUPLSortBySortorderSubquery() + ") uso ON uso.Product_id=d.Product_id ";
		}

		// Utils.genSearchStr turns the search text into a condition over SQL_SEARCH_EXPRESSION,
		// and any rules expression is appended after it. Both follow 'd.Product_id=p.Product_id'
		// directly, so each must begin with its own connector to form valid SQL.
		if (!TextUtils.isEmpty(filters.getSearchText())) {
		    searchExpression = Utils.genSearchStr(SQL_SEARCH_EXPRESSION, filters.getSearchText());
		}

                String rulesFilterExpression = filters.getRulesFilterExpression();

                if(!TextUtils.isEmpty(rulesFilterExpression)) {
                    searchExpression = searchExpression + rulesFilterExpression;
                }

                // Limits the list to lines in overused promotion periods only when the filter asks
                // for it.
                if (filters.getDiscountOverused()) {
                    promotionsDiscountFilter = SQL_DISCOUNT_OVERUSED_FILTER;
                }
	    }

            // The default keeps the same two column aliases as empty strings, so the result has
            // the same columns either way; its trailing comma separates it from d.ReturnReasonId.
            String selectedFieldRef = "'' placementInOutlet, '' specialPrice,";
            String customFieldsRef = "";

            if(UserPrefs.getObj().DISPLAY_PRODUCT_CUSTOM_FIELDS.get()) {
                // Finds the outlet id of the card attached to this order; its [orderNo] is filled
                // in further down.
                String qSubFs1 =
                        "SELECT " +
                                "   ch.Ol_Id " +
                                "FROM " +
                                "   tblOutletCardH ch " +
                                "WHERE " +
                                "    ch.OLCard_Id = (" +
                                "   SELECT " +
                                "       OLCard_Id " +
                                "FROM " +
                                "   tblOutletOrderH " +
                                "WHERE " +
                                "   OrderNo=[orderNo] )";
                // True when that outlet is mapped to a UPL whose name starts with the first
                // escaped prefix and whose begin_time falls on the first day of the current local
                // month.
                String qFs1 =
                        "SELECT " +
                                "   1 " +
                                "FROM " +
                                "   tblOutletUPLMap oum " +
                                "   INNER JOIN tblUplProperties up ON oum.UPL_Id=up.UPL_Id " +
                                "WHERE " +
                                "   oum.OL_Id = (" + qSubFs1 + ") AND " +
                                "   up.UplName LIKE '\u0420\u0430\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0430 \u0432 \u0422\u0422%' AND " +
                                "   date(up.begin_time)=date(julianday('now', 'localtime', 'start of month')) ";
                // The same check, using the second prefix.
                String qFs2 =
                        "SELECT " +
                                "   1 " +
                                "FROM " +
                                "   tblOutletUPLMap oum " +
                                "   INNER JOIN tblUplProperties up ON oum.UPL_Id=up.UPL_Id " +
                                "WHERE " +
                                "   oum.OL_Id = (" + qSubFs1 + ") AND " +
                                "   up.UplName LIKE '\u0421\u043f\u0435\u0446-\u0440\u0430\u0441\u0446\u0435\u043d\u043a\u0430%%' AND " +
                                "   date(up.begin_time)=date(julianday('now', 'localtime', 'start of month')) ";
                // Each join matches only when its EXISTS check holds; otherwise pcft or pcf is
                // NULL and the selected values are NULL.
                customFieldsRef = "LEFT JOIN tblProductsCustomField pcft ON pcft.CustomKey = p.Product_Id AND pcft.FName = '" +
                        "FS1" + "' AND EXISTS (" + qFs1 + ") " +
                        "LEFT JOIN tblProductsCustomField pcf ON pcf.CustomKey = p.Product_Id AND pcf.FName = '" +
                        "FS2" + "' AND EXISTS (" + qFs2 + ") ";
                // Needed because [elfa_subquery] is inserted after the main [orderNo] replacement
                // has already run, so its own placeholder would otherwise remain in the SQL.
                customFieldsRef = customFieldsRef.replace("[orderNo]", Long.toString(orderNo));
                selectedFieldRef = "pcft.FValue placementInOutlet, pcf.FValue specialPrice,";
            }

            // Defaults to a single space so the ORDER BY keyword, which follows directly in the
            // template, stays separated from the WHERE clause.
            String autoPackageIsTareFilter = " ";
            // Used inside sum_ only. It adds the price of the product's exchange bottle (Tare_Id)
            // for the order's pay form, plus VAT, or 0 when there is none. sum_ then multiplies by
            // abs(Product_qty+IsReturnable), rounds half-up to cents and restores the sign; for
            // example, a unit price of 10.26 with quantity -3 gives -30.78.
            String tare_calculate = " + ifnull((SELECT tpl.Price FROM tblProducts tp, tblPriceList tpl WHERE tp.Product_Id=p.Tare_Id AND tp.IsExchangeBottle AND tpl.PayForm_Id=d.PayForm_Id AND tpl.Product_Id=tp.Product_Id) * (1 + d.VAT / 100), 0) ";
            // With both preferences on, tare prices go into line sums and exchange-bottle products
            // are left out of the list; otherwise tare_calculate becomes a space and no such
            // filter applies.
            if(addTarePriceInSummValue && Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get()) {
                autoPackageIsTareFilter = " AND (p.IsExchangeBottle <> 1 OR p.IsExchangeBottle ISNULL) ";
            } else {
                tare_calculate = " ";
            }

            // The order of replacements matters: placeholders inside text inserted earlier, such
            // as lastSoldSubquery, are also filled by later calls. [editSign] turns
            // 'Edit[editSign]=0' into 'Edit!=0' when isReturn is true and into 'Edit=0' otherwise.
            // ls.ColorIDBits is referenced only when lastSoldSubquery is joined.
            mSqlCmd = SQL_TOTAL_LIST_VIEW_QUERY.replace("[lastSoldExpression]", (lastSoldSubquery != null ? "ifnull(ls.ColorIDBits, 0)" : "0"))
                    .replace("[lastSoldQuery]", (lastSoldSubquery != null ? lastSoldSubquery : ""))
                    .replace("[tare_calculate]", tare_calculate)
                    .replace("[orderNo]", Long.toString(orderNo))
                    .replace("[editSign]", isReturn ? "!" : "")
                    .replace("[sortOrder]", sortOrder)
                    .replace("[searchExpression]", searchExpression)
                    .replace("[uplSortByOrderQuery]", uplSortBySortorderSubquery)
                    .replace("[uplSortByPriorityQuery]", uplSortByPrioritySubquery)
                    .replace("[promotionDiscountFilter]", promotionsDiscountFilter)
                    .replace("[elfa_selections]", selectedFieldRef)
                    .replace("[elfa_subquery]", customFieldsRef)
                    .replace("[autoPackageIsTareFilter]", autoPackageIsTareFilter);
	}
    }

    /**
     * Refund prices and order prices are governed by separate option codes.
     */
    public static boolean priceEditEnabled(boolean isReturn) {
	return MainDbProvider.hasRows(SQL_PRICE_EDIT_ENABLED_QUERY.replace("[Code]", isReturn ? "AllowEditRefundPrice" : "AllowEditOrderPrice"));
    }

    /**
     * Only the order's edited lines change, and outletId selects which last prices apply.
     */
    public static void recalculateUsingLastSaloutPrice(long orderNo, long outletId) {
        MainDbProvider.execSQL(SQL_RECALCULATE_USING_LAST_PRICE_QUERY.replace("[orderNo]", Long.toString(orderNo)).replace("[outletId]", Long.toString(outletId)));
    }
}
