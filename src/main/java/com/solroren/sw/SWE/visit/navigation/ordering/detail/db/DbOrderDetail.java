/*
 * Loads one product's order-detail row and writes a user's change to its quantity, return
 * quantity, discount or price back into an order. getProduct builds one SQL text from templates: a
 * one-row config CTE, a column list and a join list. It fills bracketed placeholders by string
 * replacement and maps the first result row into OrderProductModel. Each saveOrder* entry point
 * ends in one saveOrder, which converts package input to items and reduces a typed price to a
 * per-item net price. It then validates through canSave and, in one transaction, creates, updates
 * or deletes the order line and adjusts warehouse, promo and bonus stock. getLatestVisitsList
 * separately fills a history query of earlier visits for one product.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.detail.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.detail.CustomerCardDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.detail.CustomerCardModel;
import com.solroren.sw.corelib.db.collection.ModelReader;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.Pricing.DbOutletContract;
import com.solroren.sw.SWE.db.units.Pricing.DbPricingJoinStatic;
import com.solroren.sw.SWE.visit.navigation.biz.ViewModelFactory;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db.DbPricingBonusOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrderBase;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbProductStocks;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.RealTimePricingViewModel;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentTypes;

import java.util.HashMap;
import java.util.List;

/**
 * Every method is static and the class keeps no mutable fields; state lives in the database, in
 * Order objects loaded per call, and in the Preferences and UserPrefs singletons.
 */
public class DbOrderDetail
{
    private static final boolean DEBUG = false;

    /**
     * Collapses the four preference rows into a single row of flags. useLocalNames is true only
     * when both rows 52 and 53 hold '1', because the sum of the two true conditions must equal 2;
     * with 52='1' and 53='0' the sum is 1 and the flag is false. orderRecommendType takes the
     * value of row 135 alone, since every other row's value is multiplied by a false (0)
     * condition.
     */
    private static final String SQL_BASE_PRODUCT_INFO_PREPARE = "" +
            "SELECT " +
            "sum(pref_id in(52,53) AND prefValue='1')=2 useLocalNames, " +
            "max(pref_id=350 AND prefValue='1') useLongNames, " +
            "max(prefValue*(pref_id=135)) orderRecommendType " +
            "FROM tblPreferences " +
            "WHERE Pref_id IN (52, 53, 135, 350) ";
    /**
     * Joins used in bonus ordering mode. The inner joins drop a product that lacks a category,
     * group, type or brand row, so getProduct then gets no row for it; the order joins use a LEFT
     * JOIN for brands instead.
     */
    private static final String SQL_BASE_PRODUCT_INFO_JOIN = "" +
            "INNER JOIN tblProductCategory pc ON p.ProdCategory_Id = pc.ProdCategory_Id " +
            "LEFT JOIN tblOutletOrderD d ON d.Product_Id = p.Product_Id " +
            "INNER JOIN tblProductGroups pg ON p.ProdGroup_Id = pg.ProdGroup_Id " +
            "INNER JOIN tblProductTypes pt ON p.ProductType_Id = pt.ProductType_Id " +
            "INNER JOIN tblProductBrands pb ON p.ProductBrand_Id = pb.ProductBrand_Id ";
    /**
     * Distribution naming with full names: ProductName gets the long name and OppositeProductName
     * the short one. When local names are enabled, coalesce falls back to the regular name if the
     * local one is null. The trailing comma lets the fragment sit directly before the next column
     * in SQL_BASE_PRODUCT_INFO_SELECTION.
     */
    private static final String SQL_GET_FULL_PRODUCT_NAME_FOR_DISTRIBUTION =
            "(CASE WHEN c.useLocalNames THEN coalesce(p.LocalProductName, p.ProductName) ELSE p.ProductName END ) ProductName, " +
                    "(CASE WHEN c.useLocalNames THEN coalesce(p.LocalProductShortName, p.ProductShortName) ELSE p.ProductShortName END ) OppositeProductName, ";
    /**
     * Same pair as the full-name fragment with the two roles swapped: the short name becomes
     * ProductName and the long name becomes OppositeProductName.
     */
    private static final String SQL_GET_SHORT_PRODUCT_NAME_FOR_DISTRIBUTION =
            "(CASE WHEN c.useLocalNames THEN coalesce(p.LocalProductShortName, p.ProductShortName) ELSE p.ProductShortName END ) ProductName, " +
                    "(CASE WHEN c.useLocalNames THEN coalesce(p.LocalProductName, p.ProductName) ELSE p.ProductName END ) OppositeProductName, ";
    /**
     * Non-distribution naming picks one name from both flags: long plus local gives the local long
     * name, then long, then local short, else short. OppositeProductName is a single space, so the
     * column exists but shows nothing.
     */
    private static final String SQL_GET_PRODUCT_NAME_FOR_NON_DISTRIBUTION =
            "(CASE WHEN c.useLongNames AND c.useLocalNames THEN coalesce(p.LocalProductName, p.ProductName) " +
                    "WHEN c.useLongNames THEN p.ProductName " +
                    "WHEN c.useLocalNames THEN coalesce(p.LocalProductShortName, p.ProductShortName) " +
                    "ELSE p.ProductShortName END ) ProductName, ' ' OppositeProductName, ";
    /**
     * Column list for bonus mode. It uses the same aliases as SQL_ORDER_PRODUCT_INFO_SELECTION, so
     * ModelReader fills the same OrderProductModel, and order-specific columns are fixed 0, -1 or
     * '-' values. Numbers are formatted as text: UnitWeight 1.25 gives CAST 1 → '1', and 1250.5
     * cast to int is 1250 → '00001250' whose last three characters are '250' → '1.250'. MixContent
     * joins each component name, ' &nbsp;' and its quantity with '<br/>', from both regular and
     * local mix tables, and is '' for a product that is not a mix.
     */
    private static final String SQL_BASE_PRODUCT_INFO_SELECTION = "" +
            "p.Product_Id ProductId, " +
            "[nameExpression] " +
            "0 OrderedQty, " +
            "0 ProductQty, " +
            "p.IsProductWeight IsProductWeight, " +
            "0.0 Discount, " +
            "0 PricePackages, " +
            "0 ProductStock, " +
            "coalesce(p.ProductCode, p.ProductCode2, '-') ProductCode, " +
            "coalesce(p.LocalProductCode, '-') LocalProductCode, " +
            "ifnull(p.EANCode, '-') Barcode, " +
            "CASE WHEN c.useLongNames THEN pc.ProdCategoryName ELSE pc.ProdCategoryShortName END CategoryName, " +
            "0 ConsumerUnitId, " +
            "0 BasicUnitQtyCurr, " +
            "EXISTS(SELECT 1 FROM tblContentByEntity WHERE EntityTypeId=" + ContentTypes.Products.getValue() + " AND EntityId=p.Product_Id) HasContent, " +
            "CASE WHEN c.useLongNames THEN pg.ProdGroupName ELSE pg.ProdGroupShortName END GroupName, " +
            "CASE WHEN c.useLongNames THEN pt.ProdTypeName ELSE pt.ProductTypeShortName END TypeName, " +
            "pb.ProductBrand_Name BrandName, " +
            "(CASE " +
            "WHEN IFNULL(p.LocalUnitWeight, 0)!=0 THEN CAST(p.LocalUnitWeight AS int)||'.'||substr('0000'||CAST(p.LocalUnitWeight*1000+0.5 AS int),-3,3) " +
            "WHEN IFNULL(p.UnitWeight, 0)!=0 THEN CAST(p.UnitWeight AS int)||'.'||substr('0000'||CAST(p.UnitWeight*1000+0.5 AS int),-3,3) " +
            "ELSE '0.000' " +
            "END) UnitWeight, " +
            "CAST(p.ProductVolume AS int)||'.'||substr('00000'||CAST(p.ProductVolume*10000+0.5 AS int),-4,4) ProductVolume, " +
            "CAST(p.P_Price AS int)||'.'||substr('000'||CAST(p.P_Price*100+0.5 AS int),-2,2) RecommendedProductPrice, " +
            "''  Quant, " +
            // MixContent (use long names if possible)
            "ifnull((" +
            "SELECT group_concat(CASE WHEN c.useLongNames OR m.ProductShortName IS NULL THEN m.ProductName ELSE m.ProductShortName END || ' &nbsp;' || m.Component_qty, '<br/>') " +
            "FROM (" +
            "SELECT p.Product_Id, dp.Product_Id, dp.ProductName, dp.ProductShortName, d.Component_qty " +
            "FROM tblProducts p, tblProductDetails d, tblProducts dp " +
            "WHERE p.Product_Id=[Product_Id] AND p.IsMix AND d.Product_Id=p.Product_Id AND dp.Product_Id=d.Component_Id " +
            "UNION ALL " +
            "SELECT p.Product_Id, dp.Product_Id, dp.LocalProductName, dp.LocalProductShortName, d.ComponentQTY " +
            "FROM config c, tblLocalProducts p, tblLocalProductDetails d, tblLocalProducts dp " +
            "WHERE p.Product_Id=[Product_Id]  AND p.LocalIsMix AND d.Cust_Id=p.Cust_Id AND d.LocalProductCode=p.LocalProductCode AND dp.Cust_Id=d.Cust_Id AND dp.LocalProductCode=d.ComponentCode " +
            "ORDER BY 1 COLLATE LOCALIZED" +
            ") m" +
            "),'') MixContent, " +
            "0 Returnable, " +
            "0 IsReturn, " +
            "p.WholesalePrice WholesalePrice, " +
            "0 QuantQty, " +
            "p.Package_Qty ProductPackageQty, " +
            "0 IsTare, " +
            "0 VAT, " +
            "0 PriceListPrice, " +
            "0 OutletId, " +
            "0 StockAccounting, " +
            "0 StockNegative, " +
            "0 IsProductReturnable, " +
            "0 BonusOrderedQty, " +
            "-1 BonusStock, " +
            "0 PricingPromoStockBounded, " +
            "0 AS StockSumByHLCodePromo, " +
            "0 IsBonuse, " +
            "-1 PromoActivities_ID, " +
            "-1 Distribution, " +
            "-1 Facing, " +
            "0 ExpirationDate, " +
            "0 UplMinQty, " +
            "0 EstimateQty, " +
            "'-' HLCode, " +
            "0 hasFullAnalogs, " +
            "0 hasPartialAnalogs, " +
            "0 O, " +
            "0 S, " +
            "0 L, " +
            "'-' LastUpdateDate, " +
            "'' CodePLU," +
            "'' DiscountWithoutPromo ";
    /**
     * Column list for order mode. OrderedQty multiplies the stored line by c.returnSign, so return
     * lines, which saveOrder stores negated, read back positive. Discount prefers the line's own
     * discount, then the discount subquery, then 0. PricePackages applies VAT and alternate units
     * with rounding chosen by VatCalcMode, then formats as text. Example: price 10, VAT 20,
     * precision 2, unit quantity 1, VatCalcMode set gives round(12.0,2)=12, then 1200.5 cast to
     * 1200 → '0001200'. The text before the last two digits is '00012', cast to 12, and the result
     * is '12.00'. Without VatCalcMode the net price is rounded before VAT.
     */
    private static final String SQL_ORDER_PRODUCT_INFO_SELECTION = "" +
            "p.Product_Id ProductId, " +
            "(CASE " +
            "WHEN c.useLongNames AND c.useLocalNames THEN p.LocalProductName " +
            "WHEN c.useLongNames THEN p.ProductName " +
            "WHEN c.useLocalNames THEN p.LocalProductShortName " +
            "ELSE p.ProductShortName END" +
            ") ProductName, ' ' OppositeProductName, " +
            "ifnull((d.Product_QTY + d.IsReturnable)* c.returnSign, 0) OrderedQty, " +
            "ifnull(d.Product_QTY * c.returnSign, 0) ProductQty, " +
            "p.IsProductWeight IsProductWeight, " +
            "coalesce(d.Discount, dsq.Discount, 0.0) Discount, " +
            "( " +
            "SELECT CAST(substr(pPrice,1,length(pPrice)-2) AS int)||'.'||substr(pPrice,-2) " +
            "FROM ( " +
            "SELECT '000'||CAST( " +
            "CASE " +
            "WHEN coalesce(pcuD.BasicUnitQty, pcuH.BasicUnitQty, 1)=1 AND c.VatCalcMode " +
            "THEN round([Price]*(1+p.VAT/100), c.PricePrecision) " +
            "WHEN coalesce(pcuD.BasicUnitQty, pcuH.BasicUnitQty, 1)=1 AND NOT c.VatCalcMode " +
            " THEN round(round([Price], c.PricePrecision)*(1+p.VAT/100), c.PricePrecision) " +
            "WHEN coalesce(pcuD.BasicUnitQty, pcuH.BasicUnitQty, 1)<>1 AND c.VatCalcMode  " +
            "THEN round(round([Price]*(1+p.VAT/100), c.PricePrecision)* " +
            "ifnull(p.LocalPackageQTY, coalesce(pcuD.BasicUnitQty, pcuH.BasicUnitQty, 1)), c.PricePrecision) " +
            "WHEN coalesce(pcuD.BasicUnitQty, pcuH.BasicUnitQty, 1)<>1 AND NOT c.VatCalcMode " +
            "THEN round(round(round([Price], c.PricePrecision)* " +
            "coalesce(pcuD.BasicUnitQty, pcuH.BasicUnitQty, 1), c.PricePrecision)*(1+p.VAT/100), c.PricePrecision) " +
            "ELSE 0 " +
            "END * 100+0.5 AS int) pPrice" +
            ")" +
            ") PricePackages," +
            "ifnull(s.Stock, 0) ProductStock, " +
            "coalesce(p.ProductCode, p.ProductCode2, '-') ProductCode," +
            "coalesce(p.LocalProductCode, '-') LocalProductCode," +
            "ifnull(p.EANCode, '-') Barcode," +
            "CASE WHEN c.useLongNames THEN pc.ProdCategoryName ELSE pc.ProdCategoryShortName END CategoryName," +
            "coalesce(d.ConsumerUnitId, pcuH.ConsumerUnitId, 0) ConsumerUnitId," +
            "coalesce(pcuD.BasicUnitQty, pcuH.BasicUnitQty, 1) BasicUnitQtyCurr," +
            "EXISTS(SELECT 1 FROM tblContentByEntity WHERE EntityTypeId=" + ContentTypes.Products.getValue() + " AND EntityId=p.Product_Id) HasContent," +
            "CASE WHEN c.useLongNames THEN pg.ProdGroupName ELSE pg.ProdGroupShortName END GroupName," +
            "CASE WHEN c.useLongNames THEN pt.ProdTypeName ELSE pt.ProductTypeShortName END TypeName," +
            "pb.ProductBrand_Name BrandName," +
            "(CASE " +
            "WHEN IFNULL(p.LocalUnitWeight, 0)!=0 THEN CAST(p.LocalUnitWeight AS int)||'.'||substr('0000'||CAST(p.LocalUnitWeight*1000+0.5 AS int),-3,3) " +
            "WHEN IFNULL(p.UnitWeight, 0)!=0 THEN CAST(p.UnitWeight AS int)||'.'||substr('0000'||CAST(p.UnitWeight*1000+0.5 AS int),-3,3) " +
            "ELSE '0.000' " +
            "END) UnitWeight, " +
            "CAST(p.ProductVolume AS int)||'.'||substr('00000'||CAST(p.ProductVolume*10000+0.5 AS int),-4,4) ProductVolume," +
            "CAST(p.P_Price AS int)||'.'||substr('000'||CAST(p.P_Price*100+0.5 AS int),-2,2) RecommendedProductPrice, " +
            "CASE WHEN c.UseQuants THEN ifnull(alpha.Quant_Qty,0) ELSE '' END Quant," +
            // MixContent (use long names if possible)
            "ifnull((" +
            "SELECT group_concat(CASE WHEN c.useLongNames OR m.ProductShortName IS NULL THEN m.ProductName ELSE m.ProductShortName END || ' &nbsp;' || m.Component_qty, '<br/>') " +
            "FROM (" +
            "SELECT p.Product_Id, dp.Product_Id, dp.ProductName, dp.ProductShortName, d.Component_qty " +
            "FROM tblProducts p, tblProductDetails d, tblProducts dp " +
            "WHERE p.Product_Id=[Product_Id] AND p.IsMix AND d.Product_Id=p.Product_Id AND dp.Product_Id=d.Component_Id " +
            "UNION ALL " +
            "SELECT p.Product_Id, dp.Product_Id, dp.LocalProductName, dp.LocalProductShortName, d.ComponentQTY " +
            "FROM config c, tblLocalProducts p, tblLocalProductDetails d, tblLocalProducts dp " +
            "WHERE p.Product_Id=[Product_Id] AND p.Cust_Id=c.Cust_Id AND p.LocalIsMix AND d.Cust_Id=p.Cust_Id AND d.LocalProductCode=p.LocalProductCode AND dp.Cust_Id=d.Cust_Id AND dp.LocalProductCode=d.ComponentCode " +
            "ORDER BY 1 COLLATE LOCALIZED" +
            ") m" +
            "),'') MixContent," +
            "(CASE WHEN c.IsReturn THEN -d.IsReturnable ELSE d.IsReturnable END)  Returnable, " +
            "c.IsReturn IsReturn, " +
            "p.WholesalePrice WholesalePrice, " +
            "ifnull(alpha.Quant_Qty, 0) QuantQty, " +
            "p.Package_Qty ProductPackageQty, " +
            "p.IsTare IsTare, " +
            "p.VAT VAT, " +
            "pr.Price PriceListPrice, " +
            "c.OL_Id OutletId, " +
            "c.StockAccounting StockAccounting, " +
            "c.StockNegative StockNegative, " +
            "p.IsReturnable IsProductReturnable, " +
            "ifnull(ob.BonusOrderedQty,0) BonusOrderedQty, " +
            "ifnull(BonusStock,-1) BonusStock," +
            "ifnull(promoStocks.HasNoActiveContractByHLCode AND p.IsBonuse,0) PricingPromoStockBounded," +
            "ifnull(promoStocks.StockSumByHLCodePromo,0) AS StockSumByHLCodePromo," +
            "p.IsBonuse IsBonuse, " +
            "ifnull(pd.PromoActivities_ID, -1) PromoActivities_ID, " +
            "ifnull((CASE WHEN c.DistributionMode = 1 AND p.IsProductWeight THEN CAST(od.IsPresent AS int)||'.'||substr('0000'||CAST(od.IsPresent*1000+0.5 AS int),-3,3) ELSE ''||CAST(od.IsPresent AS int) END), -1) Distribution, " +
            "ifnull((CASE WHEN c.FacingCaptureMode = 1 AND p.IsProductWeight THEN CAST(f.IsPresent AS int)||'.'||substr('0000'||CAST(f.IsPresent*1000+0.5 AS int),-3,3) ELSE ''||CAST(f.IsPresent AS int) END), -1) Facing, " +
            "md.ExpirationDate ExpirationDate, " +
            "ifnull(mq.uplMinQty,0) UplMinQty, " +
            "ifnull(e.Estimate_qty, 0) EstimateQty, " +
            "ifnull(p.HLCode, '-') HLCode, " +
            "ifnull((SELECT 1 FROM tblProductAnalogs pa WHERE pa.Product_Id=p.Product_Id AND IsFullReplacement=1 LIMIT 1),0) hasFullAnalogs, " +
            "ifnull((SELECT 1 FROM tblProductAnalogs pa WHERE pa.Product_Id=p.Product_Id AND IsFullReplacement=0 LIMIT 1),0) hasPartialAnalogs, " +
            "ifnull(ord.Value1, 0) O, " +
            "ifnull(ord.Value2, 0) S, " +
            "ifnull(ord.Value3, 0) L, " +
            "ifnull(strftime('%d.%m.%Y', ord.Dlm), '-') LastUpdateDate, " +
            "npc.PLU CodePLU," +
            "d.DiscountWithoutPromo ";
    /**
     * Join list for order mode. Its placeholders are [orderNo], [edit], [Product_Id], [visitId],
     * [discountSubquery] and [minQtySubquery]. pr takes the pay form's price-list price, or for an
     * order with a BaseOrderNo the base order's Edit=0 line price. s gives warehouse stock, or for
     * a based order the base line quantity plus the summed quantities of the orders sharing that
     * BaseOrderNo. Facing and distribution join only when their capture mode is not 2. Edited
     * estimate rows (_E table) hide base rows for the same visit and product, and pd takes the
     * lowest promo id per product. The pricing join text is fixed once at class initialisation
     * because this is a static final constant.
     */
    private static final String SQL_ORDER_PRODUCT_INFO_JOIN = "" +
            "INNER JOIN tblProductCategory pc ON p.ProdCategory_Id = pc.ProdCategory_Id " +
            "INNER JOIN tblProductGroups pg ON p.ProdGroup_Id = pg.ProdGroup_Id " +
            "INNER JOIN tblProductTypes pt ON p.ProductType_Id = pt.ProductType_Id " +
            "LEFT JOIN tblProductBrands pb ON p.ProductBrand_Id = pb.ProductBrand_Id " +
            "LEFT JOIN (" +
            "SELECT pl.Product_id, pl.Price FROM tblOutletOrderH oh, tblPriceList pl " +
            "WHERE oh.OrderNo=[orderNo] AND oh.Edit [edit] AND oh.BaseOrderNo IS NULL AND pl.PayForm_Id=oh.PayForm_Id AND pl.Product_Id=[Product_Id] " +
            "UNION ALL SELECT bd.Product_id, bd.Price " +
            "FROM tblOutletOrderH oh, tblOutletOrderD bd " +
            "WHERE oh.OrderNo=[orderNo] AND oh.Edit [edit] AND oh.BaseOrderNo=bd.OrderNo AND bd.Product_Id=[Product_Id] AND bd.Edit=0 " +
            ") pr " +
            "LEFT JOIN tblOutletOrderD d ON d.Product_Id = p.Product_Id AND d.OrderNo = c.OrderNo AND d.Edit [edit] " +
            "LEFT JOIN ([discountSubquery]) dsq ON p.Product_id=dsq.Product_id AND c.IsReturn=0 " +
            "LEFT JOIN (" +
            "SELECT s.Product_id, s.Stock FROM tblOutletOrderH oh, tblProductStocks s " +
            "WHERE oh.OrderNo=[orderNo] AND oh.Edit [edit] AND oh.BaseOrderNo IS NULL AND s.W_id=oh.W_id AND s.Product_Id=[Product_Id] " +
            "UNION ALL SELECT bd.Product_id," +
            "bd.Product_QTY + bd.IsReturnable + ifnull(Qty, 0) Stock " +
            "FROM tblOutletOrderH oh, tblOutletOrderD bd " +
            "LEFT JOIN (" +
            "SELECT h.BaseOrderNo," +
            "sum(d.Product_QTY+d.IsReturnable) Qty " +
            "FROM (" +
            "SELECT rn.OrderNo, max(rn.Edit!=0) Edit, max(rn.BaseOrderNo) BaseOrderNo " +
            "FROM tblOutletOrderH bn, tblOutletOrderH rn " +
            "WHERE bn.OrderNo=[orderNo] AND rn.BaseOrderNo=bn.BaseOrderNo " +
            "GROUP BY rn.OrderNo" +
            ") h, tblOutletOrderD d " +
            "WHERE h.OrderNo=d.OrderNo AND h.Edit=d.Edit AND d.Product_Id=[Product_Id] " +
            "GROUP BY d.Product_Id" +
            ") ro ON ro.BaseOrderNo=oh.BaseOrderNo " +
            "WHERE oh.OrderNo=[orderNo] AND oh.Edit [edit] AND oh.BaseOrderNo=bd.OrderNo AND bd.Product_Id=[Product_Id] AND bd.Edit=0" +
            ") s ON p.Product_Id=s.Product_Id " +
            "LEFT JOIN tblProductsByAltConsumerUnits pcuD ON d.Product_Id=pcuD.Product_Id AND d.ConsumerUnitId=pcuD.ConsumerUnitId " +
            "LEFT JOIN tblProductsByAltConsumerUnits pcuH ON p.Product_Id=pcuH.Product_Id AND c.ConsumerUnit=pcuH.ConsumerUnitId " +
            "LEFT JOIN tblOutletFacing f ON c.FacingCaptureMode != 2 AND f.OlCard_id=c.OlCard_id AND f.Product_Id=p.Product_Id AND f.Edit [edit] " +
            "LEFT JOIN tblOutletDistribution od ON c.DistributionMode != 2 AND od.OlCard_id=c.OlCard_id AND od.Product_Id=p.Product_Id AND od.Edit=1 " +
            "LEFT JOIN vwProductExpirationDate md ON md.OlCard_Id=[visitId] AND md.Product_Id = p.Product_Id " +
            "LEFT JOIN ([minQtySubquery]) mq ON mq.Product_id=p.Product_id " +
            "LEFT JOIN (" +
            "SELECT ob.BonuseId, " +
            "ifnull(obe.OrderedQty,ob.OrderedQty) BonusOrderedQty, " +
            "ob.Qty BonusStock, " +
            "ob.OL_Id " +
            " FROM tblOutletBonuses ob " +
            "LEFT JOIN tblOutletBonuses_E obe ON ob.OL_Id=obe.OL_Id AND ob.BonuseId=obe.BonuseId " +
            ") ob ON ob.OL_Id = c.OL_Id AND p.Product_id = ob.BonuseId " +
                DbPricingJoinStatic.QUERY.getJoinPricing("p") +
            "LEFT JOIN (" +
            "SELECT ee.OLCard_Id OLCard_Id, ee.Product_Id Product_Id, ee.Estimate_qty Estimate_qty, ee.Edit Edit FROM tblOutletEstimateOrder_E ee " +
            "UNION ALL SELECT re.OLCard_Id OLCard_Id, re.Product_Id Product_Id, re.Estimate_qty Estimate_qty, re.Edit Edit FROM tblOutletEstimateOrder re " +
            "WHERE NOT EXISTS (" +
            "SELECT 1 FROM tblOutletEstimateOrder_E eeIn WHERE re.OLCard_Id = eeIn.OLCard_Id AND re.Product_Id = eeIn.Product_Id" +
            ")" +
            ") e ON e.OlCard_id=[visitId] AND e.Product_Id=p.Product_Id " +
            "LEFT JOIN tmpProductQuants alpha ON alpha.Product_Id=p.Product_Id " +
            "LEFT JOIN tblOrderRecommendData ord ON ord.OrderRecommendType_Id=c.orderRecommendType and ord.OL_Id=c.OL_Id AND ord.Product_Id=p.Product_Id " +
            "LEFT JOIN (" +
                "SELECT n.Product_Id, n.PLU, ch.OLCard_Id FROM tblOutlets o " +
                "LEFT JOIN tblNetworkProductCodes n ON n.Network_id = o.Network_id " +
                "LEFT JOIN tblOutletCardH ch ON ch.OL_Id = o.OL_Id " +
                "WHERE ch.Edit = 1" +
            ") npc ON npc.Product_Id = p.Product_Id AND npc.OLCard_Id = c.OLCard_Id " +
            "LEFT JOIN (" +
            "SELECT Product_Id, min(PromoActivities_ID) PromoActivities_ID FROM tblOutletOrderDPromo_E " +
            "WHERE OrderNo=[orderNo] " +
            "GROUP BY Product_Id" +
            ") pd ON pd.Product_Id = p.Product_Id ";
    /**
     * Query skeleton: the one-row config CTE is cross-joined with the product, so every column can
     * read settings through alias c. The join slot uses braces while the other slots use brackets.
     * getProduct replaces these outer slots before [Product_Id], so the [Product_Id] markers
     * inside the inserted fragments are filled by the same later call.
     */
    private static final String SQL_GET_ORDER_PRODUCT_INFO = "" +
            "WITH config AS ( [PREPARE_STATEMENT] )" +
            "SELECT [SELECTION_STATEMENT] " +
            "FROM tblProducts p, config c " +
            "{JOIN_STATEMENT} " +
            "WHERE p.Product_Id=[Product_Id]";
    /**
     * Order-mode config row: the visit header matching [visitId] plus its order header, pay form
     * and warehouse through a LEFT JOIN. If no order row matches, the ifnull defaults apply, e.g.
     * OrderNo 0 and PayForm_Id -1. returnSign is 1 - 2*(IsReturn!=0): 1 for a normal order, -1 for
     * a return, and 0 when there is no order. UseQuants is true when a non-zero 'UseQuants' module
     * option exists, and the preference flags come from the same aggregation as
     * SQL_BASE_PRODUCT_INFO_PREPARE.
     */
    private static final String SQL_ORDER_PRODUCT_INFO_PREPARE = "" +
            "SELECT ch.DistributionCaptureMode DistributionMode,ch.FacingCaptureMode,ch.Ol_Id,ch.OlCard_Id,ch.Cust_Id," +
            "ifnull(1-2*(o.IsReturn!=0),0) returnSign," +
            "ifnull(o.PricePrecision,0) PricePrecision," +
            "ifnull(o.PayForm_Id,-1) PayForm_Id," +
            "ifnull(o.ConsumerUnit,0) ConsumerUnit," +
            "ifnull(o.VatCalcMode,0) VatCalcMode," +
            "ifnull(o.Discount,0) Discount," +
            "ifnull(o.W_id,'') W_id," +
            "ifnull(o.OrderNo,0) OrderNo," +
            "ifnull(o.IsReturn,0) IsReturn," +
            "ifnull(o.StockAccounting,0) StockAccounting," +
            "ifnull(o.StockNegative,0) StockNegative," +
            "EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='UseQuants' AND Value!=0) UseQuants," +
            "se.useLocalNames,se.useLongNames,se.orderRecommendType " +
            "FROM tblOutletCardH ch, (" +
            "SELECT sum(pref_id in(52,53) AND prefValue='1')=2 useLocalNames," +
            "max(pref_id=350 AND prefValue='1') useLongNames," +
            "max(prefValue*(pref_id=135)) orderRecommendType " +
            "FROM tblPreferences WHERE Pref_id IN(52,53,135,350) " +
            ") se " +
            "LEFT JOIN (" +
            "SELECT oh.OlCard_Id, oh.IsReturn, pf.PricePrecision, oh.PayForm_Id, oh.ConsumerUnit, oh.VatCalcMode," +
            "oh.Discount, oh.W_id, oh.OrderNo, oh.IsReturn, w.StockAccounting, w.StockNegative " +
            "FROM tblOutletOrderH oh, tblPayForms pf, tblWarehouses w " +
            "WHERE oh.OrderNo=[orderNo] AND oh.Edit [edit] AND oh.PayForm_Id=pf.PayForm_Id AND oh.W_Id=w.W_Id" +
            ") o ON o.OlCard_Id=ch.OlCard_Id " +
            "WHERE ch.OLCard_Id=[visitId] AND Edit [edit]";

    /**
     * Sums the product's ordered quantity plus returnable count over other visits to the same
     * outlet, excluding [OLCard_Id], whose SyncStatus is 0 or whose order is a return. Only visits
     * fewer than [period] days before today count: with period 30, a visit 10 days old counts and
     * one exactly 30 days old does not. Return lines are stored negated, so they lower the total.
     */
    private static final String SQL_ORDERED_QUANTITY =
            "SELECT ifnull(sum(ood.Product_qty + ood.IsReturnable), 0) FROM tblOutletCardH och " +
                    "INNER JOIN tblOutletOrderH ooh ON ooh.OLCard_Id = och.OLCard_Id " +
                    "INNER JOIN tblOutletOrderD ood ON ood.OrderNo = ooh.OrderNo " +
                    "WHERE (och.SyncStatus = 0 OR ooh.IsReturn) AND och.OLCard_Id != [OLCard_Id] " +
                    "AND ood.Product_Id = [Product_id] AND och.OL_Id = ( SELECT OL_Id FROM tblOutletCardH WHERE OLCard_Id = [OLCard_Id] ) " +
                    "AND julianday( 'now', 'localtime', 'start of day' ) - julianday(date(och.OLCardDate)) < [period]";

    /**
     * Takes one activity type linked to the product. Rows with a non-null Period sort first, then
     * rows where Mine is non-zero, because the false value 0 of "Mine = 0" sorts before true. A
     * null Period gives 0, which checkCanReturn treats as no limit.
     */
    private static final String SQL_GET_PERIOD_FOR_PRODUCT =
            "SELECT ifnull(at.Period, 0) FROM tblProductsActTypesLinks patl " +
                    "INNER JOIN tblActivityTypes at ON patl.ActivityType = at.ActivityType " +
                    "WHERE patl.Product_id = [Product_id] ORDER BY at.Period IS NOT NULL DESC, at.Mine = 0 LIMIT 1";

    /**
     * History of earlier visits to the outlet of the first Edit=1 visit header. It keeps visits
     * dated before that visit's date-plus-time stamp, skips inaccessible ones, takes the newest
     * first and stops at [resent_visits_max_rows]. For each visit it reads distribution presence,
     * the summed non-return order quantity, last sell-out and estimate. Each source sits behind a
     * 0/1 flag in its ON clause, so a disabled source matches nothing and reads as 0. Weight
     * products show three decimals (2.5 → '2.500'), and NotEmpty is true when any of the four
     * values is non-zero.
     */
    private static final String sMOST_RESENT_VISITS_WITH_PRODUCT_ORDERED =
            "SELECT rv.OrderNo DocumentNo, rv.visitId VisitId, rv.Product_Id Product_Id, strftime('%d.%m.%Y', rv.orderDate) RecentOrderDate, ifnull(d, 0) Distribution, ifnull(o, 0) Ordered, ifnull(l, 0) LastSold, " +
            "ifnull(e, 0) Estimate, distrMode DistributionMode, (ifnull(d, 0) != 0 OR ifnull(o, 0) != 0 OR ifnull(l, 0) != 0 OR ifnull(e, 0) != 0) NotEmpty " +
            "FROM (" +
            "SELECT i.OrderNo, i.visitId, i.Product_id, " +
            "i.orderDate orderDate, " +
            "d, " +
            "(CASE WHEN isProductWeight THEN CAST(o AS int)||'.'||substr('0000'||CAST(o*1000+0.5 AS int),-3,3) ELSE CAST(o AS int) END) o, " +
            "CASE WHEN isProductWeight THEN CAST(l AS int)||'.'||substr('0000'||CAST(l*1000+0.5 AS int),-3,3) ELSE CAST(l AS int) END l, " +
            "e, " +
            "i.distMode distrMode " +
            "FROM (" +
            "SELECT oh.OrderNo, visits.visitId visitId, visits.distrType distrType, visits.distMode distMode, " +
            "visits.orderDate orderDate, visits.Product_id Product_id, " +
            "distr.IsPresent d, " +
            "sum(od.Product_Qty+od.IsReturnable) o, " +
            "lso.Product_Qty l, " +
            "oeo.Estimate_qty e " +
            "FROM (" +
            "SELECT CAST(v_id AS INT) visitId, CAST(sign AS INT) distrType, distMode distMode, orderDate, " +
            "[product_id] Product_Id " +
            "FROM (SELECT substr('00000000000000000000' || olcard_id ,- 20, 20)v_id , " +
            "'' || (DistributionCaptureMode IN(0,3)) sign , " +
            "DistributionCaptureMode distMode , " +
            "c.OLCardDate orderDate " +
            "FROM tblOutletCardH c INNER JOIN (SELECT ol_id outletId, " +
            "OlCard_id visitId, " +
            "date(OLCardDate)|| time(BeginTime)timeStamp " +
            "FROM tblOutletCardH " +
            "WHERE Edit = 1 " +
            "LIMIT 1) x ON date(OLCardDate)|| time(BeginTime)< x.timeStamp " +
            "WHERE Inaccessible = 0 AND Ol_id = x.outletId " +
            "ORDER BY date(OlCardDate)DESC, time(BeginTime)DESC " +
            "LIMIT [resent_visits_max_rows] " +
            ")" +
            ")visits " +
            "LEFT JOIN tblOutletDistribution distr ON [showRecentDistribution] AND visits.visitId = distr.OlCard_id AND distr.Product_Id=visits.Product_id " +
            "LEFT JOIN tblOutletOrderH oh ON visits.visitId = oh.OlCard_id AND NOT oh.IsReturn " +
            "LEFT JOIN tblOutletOrderD od ON [showRecentOrdering] AND oh.OrderNo=od.OrderNo AND od.Product_Id=visits.Product_Id  " +
            "LEFT JOIN tblLastSalOut lso  ON [showRecentLastSalOut] AND lso.OlCard_id = visits.visitId AND lso.Product_Id=visits.Product_id " +
            "LEFT JOIN tblOutletEstimateOrder oeo ON [showRecentEstimate] AND oeo.OlCard_id = visits.visitId AND oeo.Product_Id=visits.Product_id " +
            "GROUP BY visitId) i " +
            "INNER JOIN (SELECT Product_id, isProductWeight FROM tblProducts) p ON i.Product_id=p.Product_id )rv " +
            "ORDER BY rv.orderDate DESC, visitId DESC ";
    /**
     * Sets the promo id on the Edit=1 line of the product in the order whose Edit equals the value
     * of preference row -1000. If that subquery returns several orders, SQLite's scalar subquery
     * uses the first row.
     */
    public static final String SQL_SET_PROMO_ID =
            "UPDATE tblOutletOrderD SET PromoActivities_ID=[PromoActivities_ID] WHERE Product_Id=[Product_Id] " +
                    "AND Edit=1 AND OrderNo=(SELECT OrderNo FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000))";
    /**
     * Read counterpart of SQL_SET_PROMO_ID, with the same Edit=1 line and the same order selection
     * through preference row -1000.
     */
    public static final String SQL_GET_PROMO_ID =
            "SELECT PromoActivities_ID FROM tblOutletOrderD WHERE Product_Id=[Product_Id] " +
                    "AND Edit=1 AND OrderNo=(SELECT OrderNo FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000))";
    /**
     * Smallest FValue among the 'FI1' custom fields of the current order's pay form, with the
     * order found the same way as in SQL_SET_PROMO_ID. It gives -1 when there is none, which
     * checkDiscount treats as no limit.
     */
    private static final String SQL_GET_MAX_ALLOWED_DISCOUNT =
            "SELECT ifnull(min(FValue), -1) MaxAllowedDiscount " +
                    "FROM tblPayFormsCustomField WHERE FName = 'FI1' " +
                    "AND CustomKey = (SELECT Payform_Id FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000))";
    /**
     * checkPrice rejects any price at or below this value. It is compared with the per-item price
     * after saveOrder has removed VAT.
     */
    private static final double MIN_PRODUCT_PRICE = 0.0083;

    /**
     * Reads rows with a non-zero Edit and uses the non-distribution naming choice.
     */
    public static OrderProductModel getProduct(int productId, long orderNo, long visitId)
    {
        return getProduct(productId, orderNo, visitId, false, false);
    }

    /**
     * withRtp is passed in the isFromDistribution slot, which picks a distribution naming
     * fragment; rows are read with a non-zero Edit.
     */
    public static OrderProductModel getProductFromDistributionSupervisor(int productId, long orderNo, long visitId, boolean withRtp)
    {
        return getProduct(productId, orderNo, visitId, false, withRtp);
    }

    /**
     * A visitId of -1 switches to bonus mode, where the query reads only product tables and
     * preferences, so orderNo and isEditZero have no effect. isFromDistribution changes names only
     * in bonus mode, because the order-mode column list has its own fixed naming.
     */
    public static OrderProductModel getProduct(int productId, long orderNo, long visitId, boolean isEditZero, boolean isFromDistribution)
    {
        String productIdStr = Integer.toString(productId);
        // Bonus mode is the only case that uses the BASE templates; every other visitId goes down
        // the order path.
        boolean bIsBonuseOrderingMode = visitId == -1;

        // "=0 " selects rows whose Edit is zero, and "!=0 " selects any non-zero Edit. The
        // trailing space keeps the next SQL keyword apart once this is spliced after "Edit".
        String sEditValue = isEditZero ? "=0 " : "!=0 ";

        // ProductCache may return null. The filler gives a one-row subquery with a null
        // Product_Id, so the LEFT JOIN mq matches nothing and UplMinQty becomes 0 through ifnull.
        String sMinQtySubquery = ProductCache.getMinProductQtySubquery();
        String sFillerSubquery = "SELECT null Product_Id, null uplMinQty ";

        if (sMinQtySubquery == null)
        {
            sMinQtySubquery = sFillerSubquery;
        }

        // The chosen fragment is used only in bonus mode, where it replaces [nameExpression].
        String prodNameSelection;
        if (!isFromDistribution)
            prodNameSelection = SQL_GET_PRODUCT_NAME_FOR_NON_DISTRIBUTION;
        else if (UserPrefs.getObj().SHOW_FULL_NAME_ACTIVITY_DISTRIBUTION.get())
            prodNameSelection = SQL_GET_FULL_PRODUCT_NAME_FOR_DISTRIBUTION;
        else
            prodNameSelection = SQL_GET_SHORT_PRODUCT_NAME_FOR_DISTRIBUTION;

        String sSelectionStatement = bIsBonuseOrderingMode
                ? SQL_BASE_PRODUCT_INFO_SELECTION.replace("[nameExpression]", prodNameSelection)
                : SQL_ORDER_PRODUCT_INFO_SELECTION;
        String sJoinStatement = bIsBonuseOrderingMode ? SQL_BASE_PRODUCT_INFO_JOIN : SQL_ORDER_PRODUCT_INFO_JOIN;
        // String.replace replaces every occurrence. The fragments go in before [Product_Id] is
        // replaced, so the markers inside the CTE, the MixContent subqueries and the join
        // subqueries are all filled.
        String sQuery = SQL_GET_ORDER_PRODUCT_INFO
                .replace("[PREPARE_STATEMENT]", !bIsBonuseOrderingMode ? SQL_ORDER_PRODUCT_INFO_PREPARE : SQL_BASE_PRODUCT_INFO_PREPARE)
                .replace("[SELECTION_STATEMENT]", sSelectionStatement)
                .replace("{JOIN_STATEMENT}", sJoinStatement)
                .replace("[Product_Id]", productIdStr);
        // Only the order templates hold these placeholders. [edit] is replaced last, so [edit]
        // markers inside the inserted join text are also filled.
        if (!bIsBonuseOrderingMode)
            sQuery = sQuery.replace("[discountSubquery]",
                    ProductCache.getDiscountSubquery(productId))
                    .replace("[minQtySubquery]", sMinQtySubquery)
                    .replace("[visitId]", Long.toString(visitId))
                    .replace("[orderNo]", Long.toString(orderNo))
                    .replace("[edit]", sEditValue);
        // With real-time pricing the line's BasePrice wins over the price-list price. Only the
        // order-mode PricePackages contains [Price], so in bonus mode this replacement changes
        // nothing.
        sQuery = sQuery.replace("[Price]",
                Preferences.getObj().B_USE_REAL_TIME_PRICING.get()
                    ? "ifnull(d.BasePrice, pr.Price)"
                    : "pr.Price");

        // try-with-resources closes the cursor after ModelReader maps row 0 into the model.
        try (Cursor cursor = MainDbProvider.query(sQuery)) {
            return (OrderProductModel) new ModelReader(OrderProductModel.class, false).read(cursor, 0);
        }
    }

    /**
     * The Preferences and UserPrefs flags become literal 1 or 0 inside the ON clauses. The row
     * limit is inserted as text taken from the SAVE_VISIT_HISTORY user preference, and the
     * finished SQL is run by CustomerCardDao.getPromoList.
     */
    public static List<CustomerCardModel> getLatestVisitsList(int iProductID)
    {
        String sQuery = sMOST_RESENT_VISITS_WITH_PRODUCT_ORDERED.replace("[product_id]", String.valueOf(iProductID))
                .replace("[showRecentDistribution]", (Preferences.getObj().B_SHOW_LAST_DISTRIBUTION.get() ? "1" : "0"))
                .replace("[showRecentOrdering]", (Preferences.getObj().B_SHOW_LAST_ORDERING.get() ? "1" : "0"))
                .replace("[showRecentLastSalOut]", (Preferences.getObj().B_SHOW_LAST_SAL_OUT.get() ? "1" : "0"))
                .replace("[showRecentEstimate]", (UserPrefs.getObj().ENABLE_ESTIMATE_ORDER.get() ? "1" : "0"))
                .replace("[resent_visits_max_rows]", (CharSequence) UserPrefs.getObj().SAVE_VISIT_HISTORY.get());

        return CustomerCardDao.get().getPromoList(sQuery);
    }

    /**
     * Only the discount is passed, so saveOrder keeps the product's stored ordered quantity,
     * return quantity, unit and unit quantity.
     */
    public static boolean saveOrderDiscount(Context context, OrderProductModel product,
                                            long orderNo, String newDiscount)
    {
        return saveOrder(context, product, orderNo, null, null, newDiscount, null, product.mBasicUnitQtyCurr, product.mConsumerUnitId);
    }

    /**
     * Only the return quantity is passed. This sets bIsQtyChanged in saveOrder, which makes the
     * tare split use the returnable count.
     */
    public static boolean saveOrderReturnQty(Context context, OrderProductModel product,
                                             long orderNo, String newReturnQty, double dBasicUnitQtyCurr, int iConsumerUnitId)
    {
        return saveOrder(context, product, orderNo, null, newReturnQty, null, null, dBasicUnitQtyCurr, iConsumerUnitId);
    }

    /**
     * Reloads the product's current edited row before saving. On success, if the context is a
     * ViewModelStoreOwner, the RealTimePricingViewModel tied to it is told about the new quantity.
     */
    public static boolean saveOrderQty(Context context, int productId,
                                       long orderNo, long visitId, String newOrderedQty, double dBasicUnitQtyCurr, int iConsumerUnitId)
    {
        boolean bResult = saveOrder(context, getProduct(productId, orderNo, visitId),
                orderNo, newOrderedQty, null, null, null, dBasicUnitQtyCurr, iConsumerUnitId);

        if (bResult && context instanceof ViewModelStoreOwner)
            (new ViewModelProvider((ViewModelStoreOwner) context, new ViewModelFactory()))
                    .<RealTimePricingViewModel>get(RealTimePricingViewModel.class)
                    .onOrderProduct(orderNo, newOrderedQty);
        return bResult;
    }

    /**
     * Batch variant with no context. A product below its minimum quantity is recorded in
     * aWrongProducts with the minimum in packages instead of showing a toast. The stock check in
     * canSave still shows its toast through the application context.
     */
    public static boolean saveOrderQty(int productId, long orderNo, long visitId,
                                       String newOrderedQty, double dBasicUnitQtyCurr, int iConsumerUnitId, HashMap<OrderProductModel, String> aWrongProducts)
    {
        return saveOrder(null, getProduct(productId, orderNo, visitId),
                orderNo, newOrderedQty, null, null, null, dBasicUnitQtyCurr, iConsumerUnitId, aWrongProducts);
    }

    /**
     * Reloads the product's current edited row by id, then saves only the new price.
     */
    public static boolean saveOrderPrice(Context context, int productId,
                                         long orderNo, long visitId, String newPrice, double dBasicUnitQtyCurr, int iConsumerUnitId)
    {
        return saveOrder(context, getProduct(productId, orderNo, visitId),
                orderNo, null, null, null, newPrice, dBasicUnitQtyCurr, iConsumerUnitId);
    }

    /**
     * The int unit quantity is widened to double for saveOrder.
     */
    public static boolean saveOrderPrice(Context context, OrderProductModel product,
                                         long orderNo, String newPrice, int dBasicUnitQtyCurr, int iConsumerUnitId)
    {
        return saveOrder(context, product, orderNo, null, null, null, newPrice, dBasicUnitQtyCurr, iConsumerUnitId);
    }

    /**
     * Same as the full overload with no map for rejected products, so a minimum-quantity failure
     * shows a toast only when a context is given.
     */
    private static boolean saveOrder(Context context, OrderProductModel product,
                                     long orderNo, String newOrderedQty, String newReturnQty, String newDiscount, String newPrice, double dBasicUnitQtyCurr, int iConsumerUnitId)
    {
        return saveOrder(context, product,
                orderNo, newOrderedQty, newReturnQty, newDiscount, newPrice, dBasicUnitQtyCurr, iConsumerUnitId, null);
    }

    private static boolean saveOrder(Context context, OrderProductModel product,
                                     long orderNo, String newQtyPackages, String newReturnQtyPackages, String newDiscount,
                                     String newPriceStr, double dBasicUnitQtyCurr, int iConsumerUnitId, HashMap<OrderProductModel, String> aWrongProducts)
    {
        Double newPrice = null;
        boolean bIsQtyChanged = false;
        // Empty quantity text keeps the stored item quantity; otherwise the package input is
        // converted to items using the current unit's basic quantity.
        double orderedQuantity = TextUtils.isEmpty(newQtyPackages) ? product.mOrderedQty : FormatterUtility.fromPackagesToItems(newQtyPackages, dBasicUnitQtyCurr, product.mProductIsWeight);
        double returnQuantity = product.mReturnable;

        if (!TextUtils.isEmpty(newReturnQtyPackages))
        {
            // Set only when a return quantity is typed; below, it decides whether a returnable
            // tare product is split into product and tare.
            bIsQtyChanged = true;
            returnQuantity = FormatterUtility.fromPackagesToItems(newReturnQtyPackages, dBasicUnitQtyCurr, product.mProductIsWeight);
        }
        Order order = Order.getOrder(orderNo);
        // The typed price is first rounded to two decimals: 12.345 gives 1234.5, Math.round gives
        // 1235, and the price is 12.35.
        if (!TextUtils.isEmpty(newPriceStr))
        {
            newPrice = Double.parseDouble(newPriceStr);
            newPrice = Math.round(newPrice * 100.) / 100.;
        }
        if (newPrice != null)
        {
            // A package price is turned into a per-item price at the pay form's precision: 12.00
            // with 6 items and precision 2 gives round(1200/6)=200, then 2.00.
            if (dBasicUnitQtyCurr != 1)
            {
                double dPricePrecision = Math.pow(10, order.getPayform().getPricePrecision());
                newPrice = Math.round(newPrice * dPricePrecision / dBasicUnitQtyCurr) / dPricePrecision;
            }
            // VAT is removed so the net price is stored: 2.40 with VAT 20 gives 2.40/1.2 = 2.0.
            // Rounding to nine decimals drops floating-point noise from the division.
            double productVat = product.mProductVat / 100.0;
            Double vat = 1 + productVat;
            newPrice = newPrice / vat;
            newPrice = Math.round(newPrice * 1e9) / 1e9;
        }
        String newDiscountStr = (newDiscount == null) ? "" : newDiscount;
        // With quants enabled, the quantity is recalculated against the product's quant size using
        // the I_QUANT_THRESHOLD preference.
        if (order.useQuants())
        {
            orderedQuantity = FormatterUtility.recalculateToQuant(
                    orderedQuantity, product.mQuantQty, Preferences.getObj().I_QUANT_THRESHOLD.get());
        }
        double tmpOrderedQty = FormatterUtility.truncateToMaxPossible(String.valueOf(orderedQuantity), product.mProductIsWeight, 1, true);
        double tmpReturnable = FormatterUtility.truncateToMaxPossible(String.valueOf(returnQuantity), product.mProductIsWeight, 1, true);
        // An empty discount means no new discount (null); Double.parseDouble throws
        // NumberFormatException on text that is not a number.
        Double discount = TextUtils.isEmpty(newDiscountStr) ? null : Double.parseDouble(newDiscountStr);
        // Validation sees the unsigned quantities, because return orders are negated only after
        // the checks pass.
        if (canSave(context, order, product, tmpOrderedQty, discount, newPrice, order.getIsReturn(), aWrongProducts))
        {
            try
            {
                // All line, stock and bonus writes share one transaction. If an exception skips
                // setTransactionSuccessful, endTransaction in the finally block does not commit
                // them.
                MainDbProvider.beginTransaction();
                // Return lines are stored negative, which the order-mode query reverses through
                // returnSign.
                if (order.getIsReturn())
                {
                    tmpOrderedQty = -tmpOrderedQty;
                    tmpReturnable = -tmpReturnable;
                }
                // Writes happen only when quantity, unit, returnable count or discount text
                // differs from the loaded product. If none differs, only markChangedOrder runs.
                if ((tmpOrderedQty != product.mOrderedQty)
                        || (iConsumerUnitId != product.mConsumerUnitId)
                        || (product.mReturnable != tmpReturnable)
                        || (!newDiscountStr.equals(product.mDiscount)))
                {
                    // For a returnable tare product with no return quantity typed, the whole
                    // quantity goes to tare. Otherwise tare holds the returnable count and product
                    // quantity the rest: ordered 10 with returnable 4 gives quantity 6 and tare 4.
                    int ProductTare = 0;
                    double ProductQty = 0;
                    // Math.abs lets negated return quantities take the same create-or-update path
                    // as normal ones.
                    if (Math.abs(tmpOrderedQty) > 0)
                    {
                        if (product.mIsTare)
                        {
                            if (product.mIsProductReturnable && !bIsQtyChanged)
                            {
                                ProductTare = (int) tmpOrderedQty;
                                ProductQty = 0;
                            } else
                            {
                                ProductQty = tmpOrderedQty - tmpReturnable;
                                ProductTare = (int) tmpReturnable;
                            }
                        } else
                        {
                            ProductQty = tmpOrderedQty;
                        }
                        // An existing line is updated with newPrice, which is null when no price
                        // was typed. A new line takes the price-list price for both price
                        // arguments.
                        if (DBProductsOrdered.isProductOrdered(orderNo, product.mProductId))
                        {
                            DBProductsOrdered.updateProductOrdering(orderNo, product.mProductId,
                                    newPrice, discount, newPrice, ProductTare, ProductQty,
                                    (double) product.mProductVat, iConsumerUnitId, true);
                        } else
                        {
                            DBProductsOrdered.createProductOrdering(orderNo, product.mProductId,
                                    product.mPriceListPrice, discount, product.mPriceListPrice,
                                    ProductTare, ProductQty, (double) product.mProductVat, iConsumerUnitId, true);
                        }
                        updateWarehouseStock(product, product.mOrderedQty, tmpOrderedQty, orderNo);
                    } else if (tmpOrderedQty == 0)
                    {
                        updateWarehouseStock(product, product.mOrderedQty, tmpOrderedQty, orderNo);
                        DBProductsOrdered.deleteProductOrdering(orderNo, product.mProductId, true);
                        DbOrderBase.deleteEmptyOrdrerD();
                    }
                    // For a promo-bound bonus product, pricing bonus stock changes by the
                    // difference from the stored quantity: stored 3, new 5 gives +2.
                    if (product.mIsBonus && product.mPromoStockBounded)
                        DbOutletContract.pricingBonusStockChange(product.mProductId, tmpOrderedQty - product.mProductQty);
                    // For return orders, the outlet's bonus ordered quantity is recalculated with
                    // getBonusOrdered.
                    if (order.getIsReturn())
                    {
                        DbPricingBonusOrdering.updateBonusOrderedItem(product.mOutletId, product.mProductId, getBonusOrdered(product, tmpOrderedQty));
                    }
                }

                MainDbProvider.setTransactionSuccessful();
                // Called before endTransaction, inside the same transaction scope as the line
                // changes.
                DbOrdering.markChangedOrder(orderNo);
            } finally
            {
                MainDbProvider.endTransaction();
            }
        } else
        {
            // A failed check returns before any write, so the database is untouched.
            return false;
        }

        return true;
    }

    /**
     * Passes the old and new item quantities to DbProductStocks.updateIfNeeded.
     */
    private static void updateWarehouseStock(OrderProductModel orderProduct, double oldOrderedQty, double newOrderedQty, long orderNo)
    {
        DbProductStocks.updateIfNeeded(orderNo, orderProduct.mProductId, oldOrderedQty, newOrderedQty);
    }

    /**
     * When the quantity changes and stock is accounted, the balance is stock plus the old quantity
     * minus the new one: stock 10, old 3, new 5 gives 8. For returns the stored quantity is
     * negated first. A returnable tare product counts its new quantity as 0. Otherwise the stock
     * is returned unchanged, and a null product gives 0.
     */
    private static double getProductBalance(OrderProductModel product, double newOrderedQty,
                                            boolean isReturn)
    {
        double productBalance = 0.0d;
        if (product != null)
            if (product.mOrderedQty != newOrderedQty && product.mStockAccounting)
            {
                if (product.mIsProductReturnable && product.mIsTare)
                    newOrderedQty = 0.0d;
                Double oldProductQty = product.mProductQty;
                if (isReturn)
                    oldProductQty = -oldProductQty;
                productBalance = (product.mProductStockValue + oldProductQty) - newOrderedQty;
            } else
                productBalance = product.mProductStockValue;
        return productBalance;
    }

    /**
     * When the quantity changes, the bonus ordered total moves by the difference: bonus 2, old 3,
     * new 5 gives 4. A returnable tare product counts its new quantity as 0, so the total drops by
     * the old quantity. An unchanged quantity keeps the stored bonus total, and a null product
     * gives 0.
     */
    private static Double getBonusOrdered(OrderProductModel product, double newOrderedQty)
    {
        Double bonusOrdered = 0.0d;
        if (product != null)
            if (product.mOrderedQty != newOrderedQty)
            {
                if (!product.mIsProductReturnable || !product.mIsTare)
                    bonusOrdered = newOrderedQty;

                bonusOrdered = product.mBonusOrderedQty + bonusOrdered - product.mOrderedQty;
            } else
                bonusOrdered = product.mBonusOrderedQty;
        return bonusOrdered;
    }

    /**
     * Checks run in a fixed order and each runs only while all earlier ones passed: minimum
     * quantity (skipped for returns), price, stock and promo bound, discount, then the return
     * limit.
     */
    private static boolean canSave(Context context, Order order, OrderProductModel product, double newOrderedQty,
                                   Double newDiscount, Double newPrice, boolean isReturn, HashMap<OrderProductModel, String> aWrongProducts)
    {
        boolean bResult;
        // The balance is computed once here and reused by checkMinimalOrderedQty, which may lower
        // the minimum to what stock allows.
        double balance = getProductBalance(product, newOrderedQty, isReturn);

        bResult = isReturn || checkMinimalOrderedQty(context, product, newOrderedQty, balance, aWrongProducts);

        if (bResult && newPrice != null)
            bResult = checkPrice(context, newPrice);

        if (bResult && !(checkStockNegative(newOrderedQty, product, isReturn) && checkPromoBound(product, newOrderedQty)))
        {
            // Toast needs a Looper on the calling thread, so a background thread without one gets
            // one prepared before the message is shown.
            if (!Utils.isMainThread() && Looper.myLooper() == null)
            {
                Looper.myLooper();
                Looper.prepare();
            }

            // The stock message always uses the application context, even when the caller passed
            // none.
            Toast.makeText(SalesWorksApplication.getContext(), R.string.msg_stock_negative, Toast.LENGTH_LONG).show();
            bResult = false;
        }

        // The discount limit is checked only when the order's pay form has discounts and a new
        // discount was given.
        if (bResult && order.getPayform().hasDiscounts() && newDiscount != null)
            bResult = checkDiscount(context, newDiscount);

        // Return limits apply only to return orders, and only when the
        // B_RESTRICTIONS_ON_THE_RETURN_OF_SOLD_PRODUCTS preference is on.
        if (bResult && isReturn && Preferences.getObj().B_RESTRICTIONS_ON_THE_RETURN_OF_SOLD_PRODUCTS.get())
            bResult = checkCanReturn(context, order, product, newOrderedQty);

        return bResult;
    }

    /**
     * Rejects a return larger than what this outlet ordered in other visits within the product's
     * period. With period 14 and 5 ordered, a return of 6 fails and the toast shows 5 as
     * available. A period of 0 or less skips the check.
     */
    private static boolean checkCanReturn(Context context, Order order, OrderProductModel product, double newOrderedQty)
    {
        int periodForProduct = MainDbProvider.queryForInt(SQL_GET_PERIOD_FOR_PRODUCT.replace("[Product_id]", String.valueOf(product.mProductId)));
        Log.d("DbOrderDetail", "periodForProduct = " + periodForProduct);

        if (periodForProduct > 0)
        {
            int orderedQuantityOfProduct =
                    MainDbProvider.queryForInt(
                            SQL_ORDERED_QUANTITY
                                    .replace("[Product_id]", String.valueOf(product.mProductId))
                                    .replace("[OLCard_Id]", String.valueOf(order.getOlCardId()))
                                    .replace("[period]", String.valueOf(periodForProduct)));
            Log.d("DbOrderDetail", "orderedQuantityOfProduct = " + orderedQuantityOfProduct);

            if (newOrderedQty > orderedQuantityOfProduct)
            {
                // With no caller context, the application context is used, with a Looper prepared
                // first on a background thread that lacks one.
                if (context == null)
                {
                    if (!Utils.isMainThread() && Looper.myLooper() == null)
                    {
                        Looper.myLooper();
                        Looper.prepare();
                    }
                    context = SalesWorksApplication.getContext();
                }

                Toast.makeText(context, context.getString(R.string.msg_available_for_return, orderedQuantityOfProduct), Toast.LENGTH_LONG).show();

                return false;
            }
        }
        return true;
    }

    /**
     * A limit applies only when the preference is on, a discount is given and the stored maximum
     * is not negative. With a maximum of 10, a discount of 12 is rejected. The maximum is queried
     * even when the preference is off, and the toast appears only with a context.
     */
    private static boolean checkDiscount(Context context, Double discount)
    {
        int iDiscountMax = MainDbProvider.queryForInt(SQL_GET_MAX_ALLOWED_DISCOUNT);

        if (Preferences.getObj().B_DISCOUNT_APPLYING_LIMITATION.get()
                && discount != null && iDiscountMax >= 0 && discount > iDiscountMax)
        {
            if (context != null)
                Toast.makeText(context, String.format(context.getString(R.string.msg_incorrect_prod_discout), iDiscountMax), Toast.LENGTH_LONG).show();
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Returns always pass. Otherwise stock passes when it is not accounted, negative stock is
     * allowed or the balance is not below zero. Bonus stock must also pass: -1, the SQL default
     * when the product has no outlet bonus row, means no limit, and any other value needs a bonus
     * balance not below zero.
     */
    private static boolean checkStockNegative(double newOrderedQty, OrderProductModel product, boolean isReturn)
    {
        return isReturn || (!product.mStockAccounting || product.mStockNegative ||
                !(getProductBalance(product, newOrderedQty, isReturn) < 0)) && (product.mBonusStock == -1 || !(getBonusBalance(product, newOrderedQty) < 0));
    }

    /**
     * Remaining bonus stock after the change: stock 5 with a new bonus total of 4 leaves 1.
     */
    private static Double getBonusBalance(OrderProductModel product, double newOrderedQty)
    {
        return product.mBonusStock - getBonusOrdered(product, newOrderedQty);
    }

    /**
     * A promo-bound product may grow over its stored quantity by at most its promo stock: stored
     * 2, new 7, promo 4 gives 5 > 4, so it fails.
     */
    private static boolean checkPromoBound(OrderProductModel product, double newOrderedQty)
    {
        return !product.mPromoStockBounded || product == null || !(newOrderedQty - product.mProductQty > product.mPromoStockQty);
    }

    /**
     * Rejects prices at or below MIN_PRODUCT_PRICE, with a toast only when a context is given.
     */
    private static boolean checkPrice(Context context, Double newPrice)
    {
        double dPrice = newPrice;

        if (dPrice <= MIN_PRODUCT_PRICE)
        {
            if (context != null)
                Toast.makeText(context, R.string.msg_incorrect_prod_price, Toast.LENGTH_LONG).show();
            return false;
        } else
            return true;
    }

    /**
     * A minimum applies only to a positive quantity below it. With stock accounted and negative
     * stock not allowed, a shortfall larger than the balance lowers the minimum to quantity plus
     * balance. Example: minimum 10, quantity 4, balance 3 gives 6 > 3, so the minimum becomes 7
     * and the save is rejected with 7 shown in packages. With balance 0 the minimum becomes 4,
     * which is not above 4, so the save passes.
     */
    private static boolean checkMinimalOrderedQty(Context context, OrderProductModel product, double dNewOrderedQty, double dBalance, HashMap<OrderProductModel, String> aWrongProducts)
    {
        double dUplMinQty = product.mUplMinQty;

        if (dUplMinQty > 0 && dNewOrderedQty > 0 && dUplMinQty > dNewOrderedQty)
            if (product.mStockAccounting && !product.mStockNegative && dUplMinQty - dNewOrderedQty > dBalance)
                dUplMinQty = dNewOrderedQty + dBalance;

        if (!(dNewOrderedQty > 0 && dUplMinQty > dNewOrderedQty))
            dUplMinQty = 0;

        if (dUplMinQty > 0)
        {
            String sMinUnits = FormatterUtility.fromItemsToPackages(dUplMinQty, product.mBasicUnitQtyCurr);

            // A toast is shown when a context exists; otherwise the product and its minimum go
            // into aWrongProducts if a map was given. The method returns false either way.
            if (context != null)
                Toast.makeText(context, String.format(context.getString(R.string.msg_incorrect_prod_qty), sMinUnits), Toast.LENGTH_LONG).show();
            else if (aWrongProducts != null)
                aWrongProducts.put(product, sMinUnits);
            return false;
        } else
            return true;
    }
}
