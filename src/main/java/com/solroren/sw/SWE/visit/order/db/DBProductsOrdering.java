/*
 * Builds the SQLite text for the order-entry screen and runs some of it: gate checks that report
 * which order header blocks leaving the product page, the paged main product list, the per-product
 * calculation model, and a write of product expiration dates. Each query is a template with
 * bracketed placeholders, filled by chained String.replace calls driven by Preferences flags and
 * by subqueries from ProductCache, OrderRecommendedParamHolder, DbPricingJoinStatic and
 * DbUplFiltering. The static create methods wrap a nested SqlCommand subclass in a CursorOrder.
 * The update methods call that command's update to rebuild mSqlCmd and then DbBase.requery, so the
 * same cursor re-runs with new parameters. The list command also seeds BlockReader with its
 * product filter when the reader reports -1 blocks, and reads rows one block at a time through
 * BlockReader's rowid range.
 */
package com.solroren.sw.SWE.visit.order.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.Pricing.DbPricingJoinStatic;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUplFiltering;
import com.solroren.sw.SWE.visit.order.OrderListState;
import com.solroren.sw.SWE.visit.order.db.block_reader.BlockReader;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.experimental.widget.ProductsMultiLevelSpinner;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 * Holds only static SQL templates and static helpers and keeps no instance state. Both nested
 * command classes are private, so callers reach them only through the create and update methods.
 */
@Deprecated
public class DBProductsOrdering {

    /**
     * Default for placeholders that must vanish, such as an absent join or an absent extra UNION
     * branch, so the template still forms valid SQL with nothing in that slot.
     */
    private static final String EMPTY_STRING = "";
    /**
     * Returns one row per detail line of each order header under edit whose warehouse keeps stock
     * accounting, forbids negative stock and holds a negative stock figure for that product.
     * Because s.Stock < 0 sits in WHERE, LEFT JOIN rows with no stock record drop out. Filter is 1
     * for the header whose Edit equals preference -1000, and ORDER BY Filter DESC puts that header
     * first, so column 0 of the first row names the blocking edit value.
     */
    public static final String sExistsNegativeStocksSQL =
            "SELECT " +
                    "oh.Edit Edit, " +
                    "oh.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) Filter " +
                    "FROM tblOutletOrderH oh " +
                    "INNER JOIN tblOutletOrderD od ON od.OrderNo = oh.OrderNo " +
                    "INNER JOIN tblWarehouses w ON w.W_Id = oh.W_Id " +
                    "LEFT JOIN tblProductStocks s ON s.W_Id = oh.W_Id AND od.Product_Id = s.Product_Id " +
                    "WHERE " +
                    " oh.Edit <> 0 AND w.StockAccounting = 1 AND w.StockNegative = 0 AND s.Stock < 0 " +
                    "ORDER BY Filter DESC, Edit ";

    /**
     * Collects edited order lines by product id and HLCode, taking plain products (IsMix = 0)
     * directly and products found through the components listed in tblProductDetails, each with
     * its header's Payform_Id. It joins the price list for that payform and keeps HLCode groups
     * with more than one distinct price. A group priced at 10 and 12 passes; two products both
     * priced at 10 do not. LIMIT 1 after ORDER BY Filter DESC returns a single Edit, with the
     * preferred header first.
     */
    public static final String sExistsProductsFromSameArticleSQL =
            "SELECT m.Edit, " +
                    "m.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) Filter " +
                    "FROM (" +
                        "SELECT od.Product_Id, od.HLCode, Edit " +
                        "FROM (SELECT (od.Product_Id)Product_Id, HLCode, IsMix, h.Payform_Id, h.Edit Edit " +
                        "FROM tblOutletOrderD od " +
                        "INNER JOIN tblProducts p ON od.Product_Id = p.Product_Id " +
                        "INNER JOIN  tblOutletOrderH h ON h.OrderNo = od.OrderNo " +
                        "WHERE od.Edit = 1 AND p.IsMix = 0 " +
                        "UNION ALL " +
                        "SELECT od.Product_Id, HLCode, IsMix, h.Payform_Id, h.Edit Edit " +
                        "FROM tblOutletOrderD od " +
                        "INNER JOIN tblProductDetails pd ON od.Product_Id = pd.Product_Id " +
                        "INNER JOIN tblProducts p ON pd.Component_Id = p.Product_Id " +
                        "INNER JOIN  tblOutletOrderH h ON h.OrderNo = od.OrderNo " +
                        "WHERE od.Edit = 1) od " +
                    "INNER JOIN tblPriceList pl ON " +
                        "od.Payform_Id=pl.Payform_Id AND " +
                        "od.Product_Id=pl.Product_Id " +
                    "GROUP BY od.HLCode, od.Edit " +
                        "HAVING " +
                        "COUNT(DISTINCT pl.Price) > 1) m " +
                        "ORDER BY Filter DESC LIMIT 1";


    /**
     * Produces a row whenever an edited line holds a mix product (IsMix<>0) and another edited
     * line holds one of its components, found directly through tblProductDetails or one step
     * further through tblProductPromotion. UNION ALL keeps duplicates, which has no effect because
     * only the first row after ORDER BY Filter DESC LIMIT 1 is read.
     */
    public static final String sExistsProductsMixProductsSQL =
            ("SELECT h.Edit, " +
                    "h.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000 ) Filter " +
                    "FROM (" +
                        "SELECT h.Edit " +
                        "FROM tblOutletOrderD odmix " +
                        "INNER JOIN tblProducts p ON p.IsMix<>0 AND odmix.Product_Id=p.Product_Id " +
                        "INNER JOIN tblProductDetails pd ON p.Product_Id=pd.Product_Id " +
                        "INNER JOIN tblOutletOrderD od ON pd.Component_Id=od.Product_Id " +
                        "INNER JOIN tblOutletOrderH h ON h.OrderNo = odmix.OrderNo WHERE odmix.Edit=1 AND od.Edit=1 " +
                        "UNION ALL " +
                        "SELECT h.Edit " +
                        "FROM tblOutletOrderD odmix " +
                        "INNER JOIN tblProducts p ON p.IsMix<>0 AND odmix.Product_Id=p.Product_Id " +
                        "INNER JOIN tblProductDetails pd ON p.Product_Id=pd.Product_Id " +
                        "INNER JOIN tblProductPromotion pp ON pd.Component_Id=pp.Product_Id " +
                        "INNER JOIN tblOutletOrderD od ON pp.ComponentId=od.Product_Id " +
                        "INNER JOIN tblOutletOrderH h ON h.OrderNo = odmix.OrderNo " +
                        "WHERE odmix.Edit=1 AND od.Edit=1 " +
                        ") h " +
                    "ORDER BY Filter DESC LIMIT 1");

    /**
     * Single-product model for the calculation screen. The inner p subquery reads each product in
     * [productId] from the price list of the order's payform, with its stock, order line, discount
     * and package size. The one-row c subquery adds header and visit settings, and the cross join
     * gives every product those settings. returnSign is 1-2*(IsReturn!=0), so quantities turn
     * negative on return orders. DistrValue and FacingValue print three decimals for weight
     * products in capture mode 1 (IsPresent 2.5 gives '2.500'), print an integer otherwise, and
     * print '-1' when there is no record or the mode is 2.
     */
    private static final String sCALC_MODEL_QUERY =
            "SELECT " +
                    "p.Product_Id Product_Id," +
                    "p.ProductCode ProductCode, " +
                    "CASE WHEN useLocalNames THEN p.LocalProductShortName ELSE p.ProductShortName END ShortName," +
                    "CASE WHEN useLocalNames THEN p.LocalProductName ELSE p.ProductName END FullName," +
                    "p.IsReturnableReal IsReturnable," +
                    "IsTare," +
                    "StockNegative," +
                    "IsProductWeight," +
                    "StockAccounting," +
                    "distributionNecessary," +
                    "IsBonuse," +
                    "VAT," +
                    "Quant_Qty," +
                    "ifnull(uplMinQty,0) uplMinQty," +
                    "p.Price RealPrice," +
                    "ifnull((p.Product_QTY+p.IsReturnable)*c.returnSign,0) Total_QTY," +
                    "ifnull(p.Product_QTY*c.returnSign,0) Product_QTY," +
                    "ifnull(p.Stock,0) Stock," +
                    "PackageQty," +
                    "(SELECT CAST(substr(pPrice,1,length(pPrice)-2) AS int)||'.'||substr(pPrice,-2) FROM (" +
                    "SELECT '000'||CAST(" +
                    "CASE WHEN NOT ConsumerUnit AND VatCalcMode THEN round(p.Price*(1+p.VAT/100), c.PricePrecision) " +
                    "WHEN NOT ConsumerUnit AND NOT VatCalcMode THEN round(round(p.Price, c.PricePrecision)*(1+p.VAT/100), c.PricePrecision) " +
                    "WHEN ConsumerUnit AND VatCalcMode THEN round(round(p.Price*(1+p.VAT/100), c.PricePrecision)*p.PackageQty, c.PricePrecision) " +
                    "WHEN ConsumerUnit AND NOT VatCalcMode THEN round(round(round(p.Price, c.PricePrecision)*p.PackageQty, c.PricePrecision)*(1+p.VAT/100), c.PricePrecision) ELSE 0 END*100+0.5 AS int) pPrice)) " +
                    "PricePackages," +
                    "p.Discount Discount," +
                    // PriceDiscountPackages
                    "(SELECT CAST(substr(pPrice,1,length(pPrice)-2) AS int)||'.'||substr(pPrice,-2) FROM (" +
                    "SELECT '000'||CAST(round(round(round(p.Price*(1+p.VAT/100),c.PricePrecision)*(100-p.Discount)*(100-(NOT p.IsPricingProduct OR p.Discount!=0)*c.Discount)/10000,c.PricePrecision)*((ConsumerUnit=0)+((ConsumerUnit!=0)*p.PackageQty)), c.PricePrecision)*100+0.5 AS int) pPrice)) " +
                    "PriceDiscountPackages," +
                    "ifnull(CASE WHEN c.d_mode=1 AND isProductWeight THEN CAST(d.IsPresent AS int)||'.'||substr('0000'||CAST(d.IsPresent*1000+0.5 AS int),-3,3) ELSE ''||CAST(d.IsPresent AS int) END,'-1') " +
                    "DistrValue," +
                    "ifnull(CASE WHEN c.f_mode=1 AND isProductWeight THEN CAST(f.IsPresent AS int)||'.'||substr('0000'||CAST(f.IsPresent*1000+0.5 AS int),-3,3) ELSE ''||CAST(f.IsPresent AS int) END,'-1') " +
                    "FacingValue," +
                    "ExpirationDate," +
                    "([showPromoBonusExpression]) AS ShowPromoBonus," +
                    "(ifnull(promoStocks.HasNoActiveContractByHLCode, 0) AND p.IsBonuse) PricingPromoStockBounded," +
                    "ifnull(ob.BonusOrderedQty,0) BonusOrderedQty," +
                    "ifnull(BonusStock,-1) BonusStock," +
                    "ifnull(promoStocks.StockSumByHLCodePromo,0) StockSumByHLCodePromo, " +
                    "ifnull(e.Estimate_qty, 0) EstimateQty " +
                    "FROM (" +
                        "SELECT " +
                        "p.Product_Id, " +
                        "coalesce(p.ProductCode, p.ProductCode2, p.LocalProductCode, 0) ProductCode, " +
                        "p.LocalProductShortName, " +
                        "p.ProductShortName, " +
                        "p.LocalProductName, " +
                        "p.ProductName, " +
                        "p.IsReturnable IsReturnableReal, " +
                        "p.IsTare, " +
                        "p.IsProductWeight, " +
                        "p.IsBonuse, " +
                        "p.VAT, " +
                        "p.Quant_Qty, " +
                        "p.HLCode," +
                        "pr.Price," +
                        "s.Stock," +
                        "o.Product_QTY, o.IsReturnable," +
                        "coalesce(o.Discount, dsq.Discount, 0.0) Discount," +
                        "ifnull(p.LocalPackageQTY, p.Package_qty) PackageQty," +
                        "[isPricingProductExpression] IsPricingProduct," +
                        "[distributionNecessaryExpression] distributionNecessary " +
                        "FROM tblOutletOrderH oh, tblPriceList pr, tblProducts p LEFT JOIN tblOutletOrderD o ON " +
                        "o.OrderNo=[orderNo] AND p.Product_Id=o.Product_Id AND o.Edit=1 " +
                        "LEFT JOIN tblProductStocks s ON s.W_id=oh.W_id AND p.Product_Id=s.Product_Id " +
                        "LEFT JOIN ([discountSubquery]) dsq ON p.Product_id=dsq.Product_id " +
                        "[distributionNecessaryQuery]" +
                        "WHERE oh.OrderNo=[orderNo] AND oh.Edit!=0 AND pr.Payform_Id=oh.Payform_Id AND " +
                        "pr.Product_id IN([productId]) AND " +
                        "p.Product_id=pr.Product_id" +
                    ") p, (" +
                    "SELECT " +
                    "(SELECT sum(PrefValue)=2 FROM tblPreferences WHERE Pref_id IN(52,53)) useLocalNames," +
                    "oh.Payform_Id, " +
                    "w.W_Id, w.StockAccounting, w.StockNegative," +
                    "pf.PricePrecision," +
                    "oh.VatCalcMode," +
                    "oh.ConsumerUnit," +
                    "oh.IsReturn," +
                    "1-2*(oh.IsReturn!=0) returnSign," +
                    "oh.Discount," +
                    "ch.DistributionCaptureMode d_mode," +
                    "ch.FacingCaptureMode f_mode " +
                    "FROM tblOutletOrderH oh, tblWarehouses w, tblPayForms pf, tblOutletCardH ch " +
                    "WHERE oh.OrderNo=[orderNo] AND oh.Edit!=0 " +
                    "AND oh.W_Id=w.W_Id " +
                    "AND oh.PayForm_Id=pf.PayForm_Id " +
                    "AND ch.olCard_id=[visitId] AND ch.Edit=1" +
                    ") c " + DbPricingJoinStatic.QUERY.getJoinPricing("p") +
                    "LEFT JOIN tblOutletDistribution d ON c.d_mode!=2 AND d.OlCard_id=[visitId] AND " +
                    "d.Product_Id=p.Product_Id AND d.Edit=1 " +
                    "LEFT JOIN tblOutletFacing f ON c.f_mode!=2 AND f.OlCard_id=[visitId] AND f.Product_Id=p.Product_Id AND f.Edit=1 " +
                    "LEFT JOIN tblOutletEstimateOrder_E e ON e.OlCard_id=[visitId] AND e.Product_Id=p.Product_Id " +
                    "LEFT JOIN (SELECT ob.BonuseId, ifnull(obe.OrderedQty,ob.OrderedQty) BonusOrderedQty, ob.Qty BonusStock FROM tblOutletBonuses ob " +
                    "LEFT JOIN tblOutletBonuses_E obe ON ob.OL_Id=obe.OL_Id AND ob.BonuseId=obe.BonuseId " +
                    "WHERE ob.OL_Id=[outletId]) ob ON p.Product_id=ob.BonuseId " +
                    "LEFT JOIN ([minQtySubquery]) mq ON mq.Product_id=p.Product_id " +
                    "LEFT JOIN vwProductExpirationDate md ON md.OlCard_Id=[visitId] AND md.Product_Id = p.Product_Id";

    /**
     * The same pricing join that sCALC_MODEL_QUERY always carries. In the main list it enters only
     * through [pricingSubqueries] when B_PRICING_ENABLED is set, so with pricing off the list
     * skips that join.
     */
    private static final String sPRICING_SUBQUERIES =
            DbPricingJoinStatic.QUERY.getJoinPricing("p");
    /**
     * Promo-bonus clause with both of its aliases pointing at the p subquery. The calc model puts
     * it in ShowPromoBonus when pricing is on and puts the constant 1 there when pricing is off.
     */
    private static final String sSHOW_PROMO_BONUS_EXPRESSION =
            DbPricingJoinStatic.QUERY.getPricingShowPromoBonusClause("p", "p");

    /**
     * Used in the list WHERE when pricing is on. Pricing products are hidden on return orders, and
     * a row stays only if its order line has a non-zero quantity or the promo-bonus clause,
     * evaluated against the order line alias o, is non-zero. A product with no order line gets
     * ifnull(...,0) = 0, so it then depends on the clause alone.
     */
    private static final String sPRICING_SHOW_PRODUCT_CONDITION_ENABLE =
                                "AND NOT (oh.IsReturn AND IsPricingProduct ) " +
                                "AND (ifnull(o.Product_QTY,0) <> 0 OR (" +
                                DbPricingJoinStatic.QUERY.getPricingShowPromoBonusClause("p", "o") + ") <> 0)";
    /**
     * With pricing off, bonus products (IsBonuse != 0) are left out of the list.
     */
    private static final String sPRICING_SHOW_PRODUCT_CONDITION_DISABLE = " AND p.IsBonuse = 0 ";

    /**
     * A product counts as a pricing product when it is a bonus product, or when the outlet's
     * alternative classification links reach a contract zone whose template has the same HLCode.
     * [outletId] stays as text here and is filled by the caller's later replace.
     */
    private static final String sIS_PRICING_PRODUCT_EXPRESSION =
            "p.IsBonuse OR EXISTS(SELECT 1 FROM tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t " +
            "WHERE l.Ol_id=[outletId] AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=p.HLCode)";

    /**
     * List filter that keeps only products already on an order line (o.Product_Id IS NOT NULL).
     * Such a product must also either have an HLCode priced at more than one distinct price in the
     * payform of the header picked by preference -1000, or have components from tblProductDetails
     * that fall into such an HLCode. It uses the same HLCode grouping as
     * sExistsProductsFromSameArticleSQL.
     */
    public static final String sPRODUCTS_FROM_SAME_ARTICLE_CONDITION =
                    " AND o.Product_Id IS NOT NULL AND (p.HLCode IN (" +
                        "SELECT HLCode FROM (" +
                            "SELECT od.Product_Id, HLCode " +
                            "FROM tblOutletOrderD od " +
                            "INNER JOIN tblProducts p ON od.Product_Id = p.Product_Id " +
                            "WHERE od.Edit = 1 AND p.IsMix = 0 " +
                            "UNION ALL " +
                            "SELECT od.Product_Id, HLCode " +
                            "FROM tblOutletOrderD od " +
                            "INNER JOIN tblProductDetails pd ON od.Product_Id = pd.Product_Id " +
                            "INNER JOIN tblProducts p ON pd.Component_Id = p.Product_Id " +
                            "WHERE od.Edit = 1 " +
                        ") od INNER JOIN tblPriceList pl ON " +
                            "pl.Payform_Id=(SELECT Payform_Id FROM tblOutletOrderH WHERE Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) LIMIT 1) AND " +
                            "od.Product_Id=pl.Product_Id " +
                        "GROUP BY HLCode HAVING COUNT(DISTINCT pl.Price) > 1" +
                    ")" +
                        "OR p.Product_Id IN (" +
                            "SELECT od.Product_Id " +
                            "FROM tblOutletOrderH oh " +
                            "INNER JOIN tblOutletOrderD od ON oh.OrderNo=od.OrderNo " +
                            "INNER JOIN tblProductDetails pd ON od.Product_Id=pd.Product_Id " +
                            "INNER JOIN tblProducts p ON pd.Component_Id = p.Product_Id " +
                            "WHERE oh.Edit=(SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) AND od.Edit = 1 " +
                            "AND p.HLCode IN (" +
                                "SELECT HLCode FROM (" +
                                    "SELECT " +
                                        "od.Product_Id, HLCode " +
                                    "FROM tblOutletOrderD od " +
                                    "INNER JOIN tblProducts p ON od.Product_Id = p.Product_Id " +
                                    "WHERE od.Edit = 1 AND p.IsMix = 0 " +
                                    "UNION ALL " +
                                    "SELECT od.Product_Id, HLCode FROM tblOutletOrderD od " +
                                    "INNER JOIN tblProductDetails pd ON od.Product_Id = pd.Product_Id " +
                                    "INNER JOIN tblProducts p ON pd.Component_Id = p.Product_Id WHERE " +
                                    "od.Edit = 1 " +
                                ") od INNER JOIN tblPriceList pl ON " +
                                    "pl.Payform_Id=(SELECT Payform_Id FROM tblOutletOrderH WHERE Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) LIMIT 1) AND " +
                                    "od.Product_Id=pl.Product_Id " +
                                "GROUP BY HLCode HAVING COUNT(pl.Price) > 1" +
                        ")))";


    /**
     * List filter for ordered products tied to mix relations. The set joins mix product ids and
     * their component ids from tblProductDetails with the ids reached one step further through
     * tblProductPromotion. UNION, unlike UNION ALL, drops duplicate ids before IN checks them.
     */
    public static final String sPRODUCTS_MIX_PRODUCTS_CONDITION =
                    " AND o.Product_Id IS NOT NULL AND p.Product_Id IN (" +
                        "SELECT pd.Product_Id " +
                        "FROM tblOutletOrderD odmix " +
                        "INNER JOIN tblProducts p ON p.IsMix<>0 AND odmix.Product_Id=p.Product_Id " +
                        "INNER JOIN tblProductDetails pd ON p.Product_Id=pd.Product_Id " +
                        "INNER JOIN tblOutletOrderD od ON pd.Component_Id=od.Product_Id " +
                        "WHERE odmix.Edit=1 AND od.Edit=1 " +
                        "UNION " +
                        "SELECT pd.Component_Id " +
                        "FROM tblOutletOrderD odmix " +
                        "INNER JOIN tblProducts p ON p.IsMix<>0 AND odmix.Product_Id=p.Product_Id " +
                        "INNER JOIN tblProductDetails pd ON p.Product_Id=pd.Product_Id " +
                        "INNER JOIN tblOutletOrderD od ON pd.Component_Id=od.Product_Id " +
                        "UNION " +
                        "SELECT pd.Product_Id " +
                        "FROM tblOutletOrderD odmix " +
                        "INNER JOIN tblProducts p ON p.IsMix<>0 AND odmix.Product_Id=p.Product_Id " +
                        "INNER JOIN tblProductDetails pd ON p.Product_Id=pd.Product_Id " +
                        "INNER JOIN tblProductPromotion pp ON pd.Component_Id=pp.Product_Id " +
                        "INNER JOIN tblOutletOrderD od ON pp.ComponentId=od.Product_Id " +
                        "WHERE odmix.Edit=1 AND od.Edit=1 " +
                        "UNION " +
                        "SELECT pp.ComponentId " +
                        "FROM tblOutletOrderD odmix " +
                        "INNER JOIN tblProducts p ON p.IsMix<>0 AND odmix.Product_Id=p.Product_Id " +
                        "INNER JOIN tblProductDetails pd ON p.Product_Id=pd.Product_Id " +
                        "INNER JOIN tblProductPromotion pp ON pd.Component_Id=pp.Product_Id " +
                        "INNER JOIN tblOutletOrderD od ON pp.ComponentId=od.Product_Id " +
                        "WHERE odmix.Edit=1 AND od.Edit=1 " +
                        ")";

    // LAST_SOLD list merge with main list like "AND EXISTS subquery", instead like "FROM table, subquery"
    private static final String sLAST_SOLD_FILTER = " AND EXISTS(" +
                    "SELECT 1 FROM tblLastSoldProducts lsp WHERE lsp.OL_Id=[outletId] AND " +
                    "lsp.Product_Id=p.Product_Id AND lsp.LastSoldProductType_Id IN([lastSoldTypes])" +
                    ")";

    /**
     * UPL filter. A product passes if its id is linked to a selected UPL through an item of
     * objectType 1, or if it is a local mix product whose local component code matches such an
     * item. It also passes if its HLCode matches an objectType 3 item or its product group matches
     * an objectType 4 item. [uplFilterItems] appears four times, and String.replace swaps every
     * occurrence.
     */
    private static final String sUPL_FILTER_CONDITION =
            " AND ( p.Product_Id IN (" +
                    "SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui " +
                    "WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=1 " +
                    "UNION ALL " +
                    "SELECT mixlp.Product_id FROM tblUplProperties up, tblUplPropertiesByItem ui, tblLocalProducts lp, " +
                    "tblLocalProductDetails lpd, tblLocalProducts mixlp " +
                    "WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=1 " +
                    "AND ui.item_id=lp.Product_Id " +
                    "AND lp.LocalProductCode=lpd.ComponentCode " +
                    "AND lp.Cust_Id=lpd.Cust_Id " +
                    "AND mixlp.Cust_id=lpd.Cust_Id " +
                    "AND lpd.LocalProductCode=mixlp.LocalProductCode " +
                    ") OR p.HLCode IN (" +
                    "SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui " +
                    "WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=3 " +
                    ") OR p.ProdGroup_Id IN (" +
                    "SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui " +
                    "WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=4 " +
                    ")) ";

    /**
     * Main list template. The inner p subquery joins products to the order's price list and to
     * tmpProductsSortOrder, applies the filters, orders by that table's rowid and stops at 200
     * rows. [rowidRangeFilter] from BlockReader picks the slice for one block, so each block is
     * read as its own page. Price columns are text: the value times 100 plus 0.5 is cast to int,
     * padded with '000' and split before the last two digits. For example, 12.3 gives 1230, then
     * '0001230', then '12.30'; 0.05 gives '0.05'. [lastSoldQuery] appears twice, and every copy is
     * replaced.
     */
    private static final String sMAIN_LIST_VIEW_QUERY =
                    "SELECT " +
                            "p.Product_Id Product_id," +
                            "p.ProductCode ProductCode, " +
                            "p.Unit_Name ProductUnit, " +
                            "[lastSoldExpression] LastSold," +
                            "IsProductWeight," +
                            "ifnull((p.Product_QTY+p.IsReturnable)*c.returnSign,0) Total_QTY," +
                            "ifnull(p.Stock,0) Stock," +
                            "PackageQty," +
                            "CASE WHEN useLocalNames THEN p.LocalProductShortName ELSE p.ProductShortName END ShortName," +
                            "CASE WHEN useLocalNames THEN p.LocalProductName ELSE p.ProductName END FullName," +
                            "ifnull(CASE WHEN c.d_mode=1 AND isProductWeight THEN CAST(d.IsPresent AS int)||'.'||substr('0000'||CAST(d.IsPresent*1000+0.5 AS int),-3,3) ELSE ''||CAST(d.IsPresent AS int) END,'-1') DistrValue," +
                            "ifnull(CASE WHEN c.f_mode=1 AND isProductWeight THEN CAST(f.IsPresent AS int)||'.'||substr('0000'||CAST(f.IsPresent*1000+0.5 AS int),-3,3) ELSE ''||CAST(f.IsPresent AS int) END,'-1') FacingValue," +
                            // PricePackages
                            "(SELECT CAST(substr(pPrice,1,length(pPrice)-2) AS int)||'.'||substr(pPrice,-2) FROM (" +
                            "SELECT '000'||CAST(" +
                            "CASE WHEN NOT ConsumerUnit AND VatCalcMode THEN round(p.Price*(1+p.VAT/100), c.PricePrecision) " +
                            "WHEN NOT ConsumerUnit AND NOT VatCalcMode THEN round(round(p.Price, c.PricePrecision)*(1+p.VAT/100), c.PricePrecision) " +
                            "WHEN ConsumerUnit AND VatCalcMode THEN round(round(p.Price*(1+p.VAT/100), c.PricePrecision)*p.PackageQty, c.PricePrecision) " +
                            "WHEN ConsumerUnit AND NOT VatCalcMode THEN round(round(round(p.Price, c.PricePrecision)*p.PackageQty, c.PricePrecision)*(1+p.VAT/100), c.PricePrecision) ELSE 0 END*100+0.5 AS int) pPrice)) " +
                            "PricePackages," +
                            "p.Discount Discount," +
                            // PriceDiscountPackages
                            "(SELECT CAST(substr(pPrice,1,length(pPrice)-2) AS int)||'.'||substr(pPrice,-2) FROM (" +
                            "SELECT '000'||CAST(round(round(round(p.Price*(1+p.VAT/100),c.PricePrecision)*(100-p.Discount)*(100-(NOT p.IsPricingProduct OR p.Discount!=0)*c.Discount)/10000,c.PricePrecision)*((ConsumerUnit=0)+((ConsumerUnit!=0)*p.PackageQty)), c.PricePrecision)*100+0.5 AS int) pPrice)) " +
                            "PriceDiscountPackages," +
                            "[uplSortOrderExpression] UplSortOrderStr," +
                            "EANCode," +
                            "ExpirationDate," +
                            "[recentVisitsDataFields] " +
                        "FROM (" +
                            "SELECT " +
                            "p.Product_Id, " +
                            "coalesce(p.ProductCode, p.ProductCode2, p.LocalProductCode, 0) ProductCode, " +
                            "u.Unit_Name, " +
                            "p.LocalProductName, " +
                            "p.LocalProductShortName, " +
                            "p.ProductName, " +
                            "p.ProductShortName, " +
                            "p.VAT, " +
                            "p.IsTare, " +
                            "p.Quant_Qty, " +
                            "p.IsBonuse, " +
                            "p.IsTare, " +
                            "p.IsProductWeight, " +
                            "p.HLCode, " +
                            "p.EANCode," +
                            "o.Product_QTY, o.IsReturnable," +
                            "s.Stock," +
                            "pr.Price," +
                            "coalesce(o.Discount, dsq.Discount, 0.0) Discount," +
                            "ifnull(p.LocalPackageQTY, p.Package_qty) PackageQty," +
                            "[isPricingProductExpression] IsPricingProduct," +
                            "[distributionNecessaryExpression] distributionNecessary," +
                            "[lastSoldExpression] LastSold " +
                            "FROM tblOutletOrderH oh, tblPriceList pr, tblProducts p, tmpProductsSortOrder pso LEFT JOIN tblOutletOrderD o ON " +
                                "o.OrderNo=[orderNo] AND p.Product_Id=o.Product_Id AND o.Edit=1 " +
                                "LEFT JOIN tblOutletDistribution d ON d.OlCard_id=[visitId] AND d.Product_Id=p.Product_Id AND d.Edit=1 " +
                                "LEFT JOIN tblProductStocks s ON s.W_id=oh.W_id AND p.Product_Id=s.Product_Id " +
                                "LEFT JOIN ([discountSubquery]) dsq ON p.Product_id=dsq.Product_id " +
                                "LEFT JOIN tblUnits u ON p.Unit_Id = u.UNIT_Id " +
                            "[distributionNecessaryQuery] " +
                            "[pricingSubqueries] " +
                            "[lastSoldQuery] " +
                            "WHERE oh.OrderNo=[orderNo] AND oh.Edit!=0 AND pr.Payform_Id=oh.Payform_Id AND " +
                            "p.Product_id=pr.Product_id AND pso.Product_id=pr.Product_id " +
                            "[pricingCondition] " +
                            "[rowidRangeFilter] " +
                            "[productFilter] " +
                            "[customFilters] " +
                            "ORDER BY pso.rowid " +
                            "LIMIT 200) p , (" +
                            // Subquery: order and visit parameters applied to each row
                            "SELECT (SELECT sum(PrefValue)=2 FROM tblPreferences WHERE Pref_id IN(52,53)) useLocalNames," +
                            "oh.Payform_Id, " +
                            "w.W_Id, w.StockAccounting, w.StockNegative," +
                            "pf.PricePrecision," +
                            "oh.VatCalcMode," +
                            "oh.ConsumerUnit," +
                            "oh.IsReturn," +
                            "1-2*(oh.IsReturn!=0) returnSign," +
                            "oh.Discount," +
                            "ch.DistributionCaptureMode d_mode," +
                            "ch.FacingCaptureMode f_mode " +
                            "FROM tblOutletOrderH oh, tblWarehouses w, tblPayForms pf, tblOutletCardH ch " +
                                "WHERE oh.OrderNo=[orderNo] AND oh.Edit!=0 " +
                                "AND oh.W_Id=w.W_Id " +
                                "AND oh.PayForm_Id=pf.PayForm_Id " +
                                "AND ch.olCard_id=[visitId] AND ch.Edit=1" +
                                ") c " +
                                "LEFT JOIN tblOutletDistribution d ON c.d_mode!=2 AND d.OlCard_id=[visitId] AND " +
                                "d.Product_Id=p.Product_Id AND d.Edit=1 " +
                                "LEFT JOIN tblOutletFacing f ON c.f_mode!=2 AND f.OlCard_id=[visitId] AND " +
                                "f.Product_Id=p.Product_Id AND f.Edit=1 " +
                                "[uplSortOrderQuery]" +
                                "[recentVisitsQuery]" +
                                "[lastSoldQuery]" +
                                "LEFT JOIN vwProductExpirationDate md ON md.OlCard_Id=[visitId] AND md.Product_Id=p.Product_Id ";

    /**
     * Finds the first order header that still owes distribution marks. The s subquery lists
     * products on the price lists of non-return headers under edit that have Price>0 and either
     * preference 52 not equal to 1 or a local product code. It keeps those that
     * [distributionNecessaryExpression] marks as necessary. A row survives when its payform
     * matches header o, the visit has no edited distribution record for it, and pricing_maxQty is
     * null (read as 1.0) or positive. An [orderNo] of null makes ifnull([orderNo],OrderNo) match
     * every header.
     */
    private static final String sEXISTS_UNENTERED_NECESSARY_DISTRIBUTION_SQL =
            "SELECT " +
                    "o.Edit, " +
                    "o.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) Filter " +
                    "FROM (" +
                        "SELECT " +
                        "l.PayForm_id," +
                        "l.Product_id," +
                        "[distributionNecessaryExpression] distributionNecessary " +
                        "FROM (" +
                            "SELECT pl.PayForm_id, p.Product_id FROM tblPriceList pl " +
                            "INNER JOIN tblProducts p ON p.Product_id=pl.Product_id " +
                            "WHERE pl.PayForm_id IN(" +
                                "SELECT PayForm_id FROM tblOutletOrderH " +
                                "WHERE OrderNo=ifnull([orderNo],OrderNo) AND Edit!=0 AND " +
                                "IsReturn=0) AND " +
                                "Price>0 AND " +
                                "(EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_Id = 52 AND PrefValue!=1) OR " +
                                "p.localProductCode IS NOT NULL) " +
                                "ORDER BY pl.PayForm_id=(SELECT PayForm_id FROM tblOutletOrderH WHERE OrderNo=ifnull([orderNo],OrderNo) AND Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000)) DESC" +
                            ") l " +
                            "[distributionNecessaryQuery]" +
                        "WHERE distributionNecessary" +
                    ") s, (" +
                    "SELECT PayForm_id, OLCard_Id, Edit FROM tblOutletOrderH " +
                    "WHERE OrderNo=ifnull([orderNo],OrderNo) AND IsReturn=0 AND " +
                    "Edit!=0" +
                    ") o " +
                    "LEFT JOIN (" +
                    "SELECT " +
                    "pp.Product_id," +
                    "CASE WHEN pp.IsBonuse AND pr.HLCode IS NULL THEN 0.0 " +
                    "WHEN pp.IsBonuse AND NOT pr.isPureActive THEN pr.Stock " +
                    "WHEN NOT pp.IsBonuse AND pr.isPureActive THEN 0.0 ELSE null END pricing_maxQty " +
                    "FROM tblProducts pp " +
                    "LEFT JOIN (" +
                    "SELECT " +
                    "HLCode," +
                    "sum(Stock*(Violation<2 AND " +
                    "(State=0 OR (State=1 AND NOT isActual))))*(" +
                    "NOT EXISTS(" +
                    "SELECT 1 FROM tblPROutletContracts_E ce, tblPRContractTemplate t " +
                    "LEFT JOIN tblPROutletContracts co ON co.OlContractId=ce.OlContractId " +
                    "WHERE ce.PrctId=t.PrctId AND " +
                    "ce.Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                    "AND t.HLCode=pt.HLCode " +
                    "AND (ce.Status!=ifnull(co.Status,-1) OR (ce.Violation!=ifnull(co.Violation,-1))))) Stock," +
                    "ifnull(max(isActual AND State=1 AND Violation=0),0) isPureActive " +
                    "FROM (" +
                    "SELECT prctId, HLCode," +
                    "(julianday('now','localtime','start of day') " +
                    "BETWEEN julianday(DateStart,'start of day') AND julianday(DateEnd,'start of day')) isActual " +
                    "FROM tblPRContractTemplate t WHERE ifnull(BonusId,0)=0" +
                    ") pt LEFT JOIN (" +
                    "SELECT prctId, Stock, State, Violation FROM tblPROutletContracts " +
                    "WHERE NOT EXISTS(SELECT 1 FROM tblPROutletContracts_E WHERE OlContractId=tblPROutletContracts.OlContractId) " +
                    "AND Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                    "UNION ALL " +
                    "SELECT prctId, Stock, State, Violation FROM tblPROutletContracts_E " +
                    "WHERE Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND " +
                    "(State=1 OR EXISTS(SELECT 1 FROM tblPROutletContracts WHERE OlContractId=tblPROutletContracts_E.OlContractId))) pc ON pc.PrctId=pt.PrctId " +
                    "GROUP BY HLCode) pr ON pr.HLCode=pp.HLCode WHERE pp.IsBonuse!=0 OR pr.HLCode IS NOT NULL" +
                    ") prc ON s.Product_id=prc.Product_id " +
                    "WHERE s.PayForm_id=o.PayForm_id AND NOT EXISTS(SELECT 1 FROM tblOutletDistribution d " +
                    "WHERE d.OLCard_Id=o.OLCard_Id AND d.Product_id=s.Product_id AND d.Edit=1) AND ifnull(prc.pricing_maxQty,1.0)>0 " +
                    "[WITHOUT_ORDERS] " +
                    "ORDER BY Filter DESC, o.Edit ASC LIMIT 1";

    /**
     * Extra UNION branch that yields the row (1, 1) when the visit whose card header has Edit = 1
     * has no order headers. count(OLCard_Id) returns one row even when nothing matches, so WHERE
     * count = 0 decides whether the branch adds a row. Its Filter of 1 lets it compete with
     * matched rows under ORDER BY Filter DESC. Both callers add it only when every listed product
     * counts as needing distribution.
     */
    private static final String sWithoutOrdersInject = "UNION SELECT 1, 1 FROM( SELECT count(OLCard_Id) count " +
                                                        "FROM tblOutletOrderH " +
                                                        "WHERE OLCard_Id IN (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1) " +
                                                        ") " +
                                                        "WHERE count = 0 ";


    /**
     * Columns passed to Utils.genSearchStr. The ifnull wrappers turn NULL local codes, names and
     * EAN codes into '', so those columns give a value rather than NULL.
     */
    private static final String[] sSearchFields = {"p.ProductCode",
									"p.ProductName",
									"p.ProductShortName",
									"ifnull(p.LocalProductCode,'')",
									"ifnull(p.LocalProductName,'')",
									"ifnull(p.LocalProductShortName,'')",
									"ifnull(p.EANCode,'')"};

    /**
     * Returned by every check method when its preference gate is off or its query returns no row.
     * Real results are header Edit values read from column 0.
     */
    public static int NOT_FOUND = -1;
    /**
     * Returns the Edit value of the order header that blocks leaving the page because necessary
     * distribution is unmarked, or NOT_FOUND. A null orderNo checks every header under edit. With
     * B_DISTRIBUTION_NECESSARY off the expression stays "0", WHERE distributionNecessary drops
     * every product and no UNION branch is added, so the result is NOT_FOUND.
     */
    public static int orderActivityLockedUnenteredNecessaryDistribution(Long orderNo) {
        int result = NOT_FOUND;
        if (Preferences.getObj().B_DENY_MOVE_TO_NEXT_PAGE_UNCHEKED_DISTRIBUTION.get()) {
            // Starts with no join. Only the selective branch adds one, aliased dn and keyed on
            // l.Product_id, which matches the alias used inside this template.
            String distributionNecessaryQuery = EMPTY_STRING;
            String distributionNecessaryExpression = "0";
            String sqlInject = EMPTY_STRING;
            // Necessity comes either from the selective-distribution subquery (dn) or, when that
            // is inactive, is 1 for every listed product. The second case also adds the no-orders
            // UNION row.
            if (Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()) {
                if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
                    // ifnull(...,0) treats products missing from the selective query as not
                    // necessary.
                    distributionNecessaryExpression = "ifnull(dn.distributionNecessary!=0,0)";
                    distributionNecessaryQuery =
                            "LEFT JOIN (" +
                            OrderRecommendedParamHolder.getSelectiveDistributionQuery() +
                            ") dn ON l.Product_id=dn.Productid ";
                } else {
                    distributionNecessaryExpression = "1";
                    sqlInject = sWithoutOrdersInject;
                }
            }
            // A null orderNo becomes the bare SQL literal null, not quoted text, so ifnull falls
            // back to each header's own OrderNo.
            Cursor cursor = DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(
                    sEXISTS_UNENTERED_NECESSARY_DISTRIBUTION_SQL
                            .replace("[orderNo]", orderNo == null ? "null" : Long.toString(orderNo))
                            .replace("[distributionNecessaryQuery]", distributionNecessaryQuery)
                            .replace("[distributionNecessaryExpression]", distributionNecessaryExpression)
                            .replace("[WITHOUT_ORDERS]", sqlInject))));

            // An empty cursor leaves result at NOT_FOUND. Otherwise column 0 is the Edit of the
            // top row, with the preference -1000 header ranked first.
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        }
        return result;
    }

    /**
     * Returns the same unentered-distribution SQL for all headers (orderNo null) without reading
     * either deny or necessity preference. Necessity is therefore always the selective join, or 1
     * plus the no-orders row, and never the "0" variant used by the check method when necessity is
     * off.
     */
    public static String getUnenteredNecessaryDistributionQuery() {
        String distributionNecessaryQuery = EMPTY_STRING;
        String distributionNecessaryExpression;
        String sqlInject = EMPTY_STRING;
        if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
            distributionNecessaryExpression = "ifnull(dn.distributionNecessary!=0,0)";
            distributionNecessaryQuery =
                    "LEFT JOIN (" +
                            OrderRecommendedParamHolder.getSelectiveDistributionQuery() +
                            ") dn ON l.Product_id=dn.Productid ";
        } else {
            distributionNecessaryExpression = "1";
            sqlInject = sWithoutOrdersInject;
        }
        // In the returned SQL, the prc subquery sets pricing_maxQty. It is 0.0 for a bonus product
        // with no contract template, the template stock sum for a bonus product that is not purely
        // active, and 0.0 for a non-bonus product that is purely active; otherwise it is null. The
        // stock sum counts contracts with Violation < 2 and either State 0, or State 1 with today
        // outside the DateStart–DateEnd day range. It becomes 0 once an edited contract's Status
        // or Violation differs from the stored one.
        return sEXISTS_UNENTERED_NECESSARY_DISTRIBUTION_SQL
                            .replace("[orderNo]", "null")
                            .replace("[distributionNecessaryQuery]", distributionNecessaryQuery)
                            .replace("[distributionNecessaryExpression]", distributionNecessaryExpression)
                            .replace("[WITHOUT_ORDERS]", sqlInject);
    }

    /**
     * Returns the first Edit of a header whose edited lines hold one HLCode at several prices. It
     * returns NOT_FOUND when B_DENY_MOVE_TO_NEXT_PAGE_PRODUCTS_FROM_SAME_ARTICLE is off or nothing
     * matches. The query has no placeholders, so it runs as written.
     */
    public static int orderActivityLockedProductsFromSameArticle() {
        int result = NOT_FOUND;
        if (Preferences.getObj().B_DENY_MOVE_TO_NEXT_PAGE_PRODUCTS_FROM_SAME_ARTICLE.get()) {
            Cursor cursor = DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(sExistsProductsFromSameArticleSQL)));
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        }
        return result;
    }

    /**
     * Same pattern for mix products, gated by PRODUCTS_MIX_PRODUCTS rather than by a deny
     * preference. The result is NOT_FOUND when the flag is off or no mix line meets one of its
     * components.
     */
    public static int orderActivityLockedMixProducts() {
        int result = NOT_FOUND;
        if (Preferences.getObj().PRODUCTS_MIX_PRODUCTS.get()) {
            Cursor cursor = DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(sExistsProductsMixProductsSQL)));
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        }
        return result;
    }

    /**
     * The negative-stock check has no preference gate, so it queries on every call. NOT_FOUND
     * means no header under edit has a line with negative stock in a warehouse that forbids it.
     */
    public static int orderActivityLockedNegativeStocks() {
        int result = NOT_FOUND;
        Cursor cursor = DbEngineProvider.getDbEngine().
                openCursor(new CursorOrder(new SqlCommand(sExistsNegativeStocksSQL)));
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }

        return result;
    }

    /**
     * Fill CursorOrder with the main ordering list query to display
     *
     * @param blockNo - order list block number
     * @param filters  - filtration settings object
     */
    public static CursorOrder createProductList(Order order, int blockNo, OrderListState filters) {
        // Visit id, order number and consumer-unit mode come from the order. DbProductListCmd's
        // constructor writes them into the SQL text at once by running update.
        long olCardId = order.getOlCardId();
        long orderNo = order.getOrderNo();
        int consumerUnit = order.getConsumerUnit();
        // blockNo selects the rowid slice through BlockReader. filters carries the search text,
        // classifier, UPL, last-sold and toggle filters.
        return new CursorOrder(new DbProductListCmd(olCardId, orderNo, consumerUnit, blockNo, filters));
    }

    /**
     * Update CursorOrder with the main ordering list query to display
     *
     * @param blockNo - order list block number
     * @param filters  - filtration settings object
     */
    public static void updateProductList(CursorOrder cursorOrder, Order order, int blockNo, OrderListState filters) {
        // Only a cursor built by createProductList is rebuilt. Any other command provider is left
        // as it is and is not re-queried.
        if (cursorOrder.getCmdProvider() instanceof DbProductListCmd) {
            long olCardId = order.getOlCardId();
            long orderNo = order.getOrderNo();
            int consumerUnit = order.getConsumerUnit();
            ((DbProductListCmd) cursorOrder.getCmdProvider()).update(olCardId, orderNo, consumerUnit, blockNo, filters);
            // update only changes the command text and bind argument; requery is what runs the new
            // SQL on this cursor.
            DbBase.requery(cursorOrder);
        }
    }

    /**
     * Fill CursorOrder with the product calculation model query
     */
    public static CursorOrder createProductCalcModel(long outletId, String productId, Order order) {
        // The two-argument OrderListState carries outletId for [outletId] and productId for
        // [productId]. productId goes straight into IN(...), so a comma list of ids loads several
        // products in one cursor.
        long olCardId = order.getOlCardId();
        long orderNo = order.getOrderNo();
        int consumerUnit = order.getConsumerUnit();
        return new CursorOrder(new DbProductItemCmd(olCardId, orderNo, consumerUnit, new OrderListState(outletId, productId)));
    }

    /**
     * Update CursorOrder with the product calculation model query
     */
    public static void updateProductCalcModel(CursorOrder cursorOrder, long outletId, String productId, Order order) {
        if (cursorOrder.getCmdProvider() instanceof DbProductItemCmd) {
            long olCardId = order.getOlCardId();
            long orderNo = order.getOrderNo();
            int consumerUnit = order.getConsumerUnit();
            ((DbProductItemCmd) cursorOrder.getCmdProvider()).update(olCardId, orderNo, consumerUnit, new OrderListState(outletId, productId));
            // Re-runs the cursor with the SQL that update just rebuilt.
            DbBase.requery(cursorOrder);
        }
    }

    /**
     * Writes the expiration date of each id in productId for the visit. The inner select from
     * tblProducts keeps only ids found there, so unknown ids write nothing, and REPLACE overwrites
     * a row that collides on a unique key. A null manufactureDate becomes the text "null" through
     * String.valueOf(Object), so SQL stores NULL.
     */
    public static void saveManufactureDate(long visitId, String productId, Double manufactureDate) {
       DbBase.execute(new SqlCommand(
                ("REPLACE INTO tblProductExpirationDate_E(OlCard_Id, Product_Id, ExpirationDate) " +
                        "SELECT [visitId], productId, [manufactureDate] FROM (SELECT Product_Id productId " +
                        "FROM tblProducts WHERE Product_Id IN([productId]))")
                        .replace("[visitId]", String.valueOf(visitId))
                        .replace("[productId]", productId)
                        .replace("[manufactureDate]", String.valueOf(manufactureDate)), new String[]{"tblProductExpirationDate"}));
    }

    /**
     * Command for the paged main list. update sets its SQL text, and its one bind argument is the
     * visit id.
     */
    private static class DbProductListCmd extends SqlCommand {

        /**
         * The constructor delegates to update, so the first build and later refreshes share one
         * code path.
         */
        public DbProductListCmd(long olCardId, long orderNo, int consumerUnit, int blockNo, OrderListState filters) {
            update(olCardId, orderNo, consumerUnit, blockNo, filters);
        }

        /**
         * Builds the product filter from filters, then fills sMAIN_LIST_VIEW_QUERY. Everything,
         * including ids and the outlet, is written into the text except the visit id bind
         * argument.
         */
        public void update(long olCardId, long orderNo, int consumerUnit, int blockNo, OrderListState filters) {
            // Null or empty search text adds nothing, because TextUtils.isEmpty is true for both.
            // Otherwise Utils.genSearchStr builds the condition over sSearchFields.
            String prodSearch = TextUtils.isEmpty(filters.searchText) ? "" : Utils.genSearchStr(sSearchFields, filters.searchText);
            String subcatFilter = "";

            // A subCategoryId of -1 selects products with no subcategory, and 0 means no
            // subcategory filter. Any other value matches that id; 7 gives " AND
            // ProdSubCategory_ID=7".
            if (filters.subCategoryId == -1)
                subcatFilter = " AND ProdSubCategory_ID IS NULL";
            else if (filters.subCategoryId != 0)
                subcatFilter = " AND ProdSubCategory_ID=" + filters.subCategoryId;

            // A unitId of 0 means all units; any other id restricts to that unit.
            String unitFilter = filters.unitId == 0 ? "" : " AND p.Unit_id=" + filters.unitId;
            String uplFilter = "";
            // A null result from getUplFilterItemString(1) leaves the UPL condition out. Otherwise
            // the returned list goes into all four IN(...) slots.
            String uplFilterItems = DbUplFiltering.getUplFilterItemString(1);
            if (uplFilterItems != null)
                uplFilter = sUPL_FILTER_CONDITION.replace("[uplFilterItems]", uplFilterItems);
            String lastSoldFilter = "";
            // An empty lastSold list adds no condition. Types [1, 3] for outlet 55 give
            // lsp.OL_Id=55 and IN(1,3), since TextUtils.join separates them with commas.
            if (filters.lastSold.size() > 0)
                lastSoldFilter = sLAST_SOLD_FILTER
                        .replace("[outletId]", Long.toString(filters.mOutletId))
                        .replace("[lastSoldTypes]", TextUtils.join(",", filters.lastSold));
            String productsFromSameArticle = "";
            // Adds the same-article restriction, which also limits the list to products with an
            // order line.
            if (filters.productsFromSameArticle)
                productsFromSameArticle = sPRODUCTS_FROM_SAME_ARTICLE_CONDITION;
            String productsMixProducts = "";
            // Adds the mix restriction, which likewise needs an order line for each product shown.
            if (filters.productsMix)
                productsMixProducts = sPRODUCTS_MIX_PRODUCTS_CONDITION;
            // The full product filter is assembled before BlockReader sees it, because
            // BlockReader.init below receives this exact string when it has no blocks yet.
            String productFilter = getClassifierFilter(filters.info)
                    + subcatFilter + unitFilter + uplFilter + lastSoldFilter + productsFromSameArticle + productsMixProducts
                    + prodSearch + getSelection(filters);

            // Initialize the block reader with the product filter if it has no blocks yet
            if (BlockReader.getBlocksCount() == -1)
                BlockReader.init(productFilter);

            // A null from either ProductCache helper drops its join and swaps its expression for a
            // constant, so LastSold becomes 0 and UplSortOrderStr becomes ''.
            String uplSortLimit = ProductCache.getUPLSortBySortorderSubquery();
            String lastSoldQuery = ProductCache.getLastSoldSubquery();
            String distributionNecessaryQuery = EMPTY_STRING;
            String distributionNecessaryExpression = "0";
            // Same three-way choice as in the check methods, but the join keys on p.Product_id,
            // the alias in the list template. With the preference off the value is 0, the
            // selective case uses the dn join, and otherwise it is 1.
            if (Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()) {
                if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
                    distributionNecessaryExpression = "ifnull(dn.distributionNecessary!=0,0)";
                    distributionNecessaryQuery =
                            "LEFT JOIN (" +
                            OrderRecommendedParamHolder.getSelectiveDistributionQuery() +
                            ") dn ON p.Product_id=dn.Productid ";
                } else {
                    distributionNecessaryExpression = "1";
                }
            }
            // The order of replacements matters. Inserted fragments such as
            // sIS_PRICING_PRODUCT_EXPRESSION still contain [outletId], and they are completed only
            // because [outletId], [orderNo] and [visitId] are replaced last. Moving those three
            // earlier would leave placeholders in the final SQL. B_PRICING_ENABLED picks the join,
            // the condition and the pricing-product expression together, and [customFilters] is
            // always emptied.
            mSqlCmd = sMAIN_LIST_VIEW_QUERY
                    .replace("[pricingSubqueries]", Preferences.getObj().B_PRICING_ENABLED.get() ? sPRICING_SUBQUERIES : "")
                    .replace("[pricingCondition]", Preferences.getObj().B_PRICING_ENABLED.get() ? sPRICING_SHOW_PRODUCT_CONDITION_ENABLE : sPRICING_SHOW_PRODUCT_CONDITION_DISABLE)
                    .replace("[isPricingProductExpression]", Preferences.getObj().B_PRICING_ENABLED.get() ? sIS_PRICING_PRODUCT_EXPRESSION : "0")
                    .replace("[productFilter]", productFilter)
                    .replace("[rowidRangeFilter]", BlockReader.getWhereCols(blockNo))
                    .replace("[customFilters]", "")
                    .replace("[recentVisitsDataFields]", ProductCache.getMostRecentVisitsFields(consumerUnit !=0))
                    .replace("[recentVisitsQuery]", ProductCache.getMostRecentVisitsSubquery())
                    .replace("[lastSoldExpression]", lastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                    .replace("[lastSoldQuery]", lastSoldQuery != null ? lastSoldQuery : "")
                    .replace("[uplSortOrderExpression]", uplSortLimit != null ? "cast(ifnull(nullif(uplSortOrder,0),'') as text)" : "''")
                    .replace("[uplSortOrderQuery]", uplSortLimit != null ? "LEFT JOIN (" + uplSortLimit + ") uso ON p.Product_Id=uso.Product_Id " : "")
                    .replace("[distributionNecessaryExpression]", distributionNecessaryExpression)
                    .replace("[distributionNecessaryQuery]", distributionNecessaryQuery)
                    .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                    .replace("[outletId]", Long.toString(filters.mOutletId))
                    .replace("[orderNo]", Long.toString(orderNo))
                    .replace("[visitId]", Long.toString(olCardId));
            // The recent-visits join's only ? takes the current visit.
            mBindArgs = new String[]{Long.toString(olCardId)};
        }

        /**
         * Picks one classifier level in priority order: product type, then group, then category. A
         * null or 0 category id adds nothing. For example, group 12 with no type gives "AND
         * ProdGroup_Id=12".
         */
        private static String getClassifierFilter(ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo prodInfo) {
            String filter = "";
            if (prodInfo.getTypeIdN() != null) {
                filter = " AND ProductType_Id=" + prodInfo.getTypeId();
            } else if (prodInfo.getGroupIdN() != null) {
                filter = "AND ProdGroup_Id=" + prodInfo.getGroupId();
            } else if (prodInfo.getCategoryIdN() != null && prodInfo.getCategoryIdN() != 0) {
                filter = "AND ProdCategory_Id=" + prodInfo.getCategoryId();
            }
            return filter;
        }

        /**
         * Appends one condition per enabled toggle, and the toggles combine: turning on both
         * non-zero stock and negative stock leaves only products whose stock is below zero.
         */
        private static String getSelection(OrderListState filters) {
            String selection = EMPTY_STRING;
            if(filters.nonZeroNumbersFilterEnabled){
                // SQLite reads the postfix NOT NULL as IS NOT NULL, so only products with an
                // edited order line pass.
                selection += " AND o.Product_Id NOT NULL";
            }
            if(filters.nonZeroStockFilterEnabled){
                // A product with no stock row has s.Stock NULL, and NULL != 0 is not true, so it
                // is filtered out too.
                selection += " AND s.Stock!=0";
            }
            if(filters.requiredDist){
                // Uses the distributionNecessary column computed in the same subquery from
                // [distributionNecessaryExpression]. With the preference off it is 0, and this
                // toggle then empties the list.
                selection += " AND distributionNecessary!=0";
            }
            if(filters.requiredDistUnmarked){
                // d is the tblOutletDistribution join inside the p subquery, so IS NULL keeps
                // products with no edited distribution row for the visit.
                selection += " AND d.Product_Id IS NULL";
            }
            if(filters.negativeStocks){
                selection += " AND s.Stock < 0";
            }
            return selection;
        }
    }

    /**
     * Command for the single-product calculation model. Unlike the list command, it has no paging
     * and sets no bind arguments.
     */
    private static class DbProductItemCmd extends SqlCommand {

        public DbProductItemCmd(long olCardId, long orderNo, int consumerUnit, OrderListState filters) {
            // Delegates to update so creation and refresh build the SQL the same way.
            update(olCardId, orderNo, consumerUnit, filters);
        }

        public void update(long olCardId, long orderNo, int consumerUnit, OrderListState filters) {
            String distributionNecessaryQuery = "";
            String distributionNecessaryExpression = "0";
            // Same three-way necessity choice as the list command, with the dn join keyed on
            // p.Product_id inside the calc model's p subquery.
            if (Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()) {
                if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
                    distributionNecessaryExpression = "ifnull(dn.distributionNecessary!=0,0)";
                    distributionNecessaryQuery =
                            "LEFT JOIN (" +
                            OrderRecommendedParamHolder.getSelectiveDistributionQuery() +
                            ") dn ON p.Product_id=dn.Productid ";
                } else {
                    distributionNecessaryExpression = "1";
                }
            }
            // With pricing off, the pricing-product expression is 0 and ShowPromoBonus is 1.
            // [outletId], [orderNo] and [visitId] come last so the inserted pricing-product
            // expression receives its outlet id. For PriceDiscountPackages, a price of 10 with 20%
            // VAT rounds to 12.00, and a product discount of 5 with a header discount of 10 gives
            // 12*95*90/10000 = 10.26. The header discount is skipped only for a pricing product
            // whose own discount is 0.
            mSqlCmd = sCALC_MODEL_QUERY.replace("[isPricingProductExpression]",
                            Preferences.getObj().B_PRICING_ENABLED.get() ? sIS_PRICING_PRODUCT_EXPRESSION : "0")
                    .replace("[showPromoBonusExpression]",
                            Preferences.getObj().B_PRICING_ENABLED.get() ? sSHOW_PROMO_BONUS_EXPRESSION : "1")
                    .replace("[distributionNecessaryExpression]", distributionNecessaryExpression)
                    .replace("[distributionNecessaryQuery]", distributionNecessaryQuery)
                    .replace("[minQtySubquery]", ProductCache.getMinProductQtySubquery())
                    .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                    .replace("[productId]", filters.productId)
                    .replace("[outletId]", Long.toString(filters.mOutletId))
                    .replace("[orderNo]", Long.toString(orderNo))
                    .replace("[visitId]", Long.toString(olCardId));
        }
    }
}
