/*
 * Builds and runs the SQL behind the order-entry screen: filter lookup lists, the temporary sort
 * table, the paged product list, and the statements that open, reprice, flag, print and total
 * orders. Most statements are string constants with bracketed placeholders that callers fill with
 * String.replace before passing them to MainDbProvider or a DAO. populateSortOrder fills
 * tmpProductsSortOrder, whose rowid fixes the display order. DbProductListCmdL then reads that
 * table and pages through it by rowid, so the table must be filled before a list command runs.
 * Rows with Edit other than 0 are working copies made from the Edit=0 rows by the start-editing
 * batches, and most other statements here read or rewrite only those rows.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OrderProductDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OrderProductListModel;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.OutletRecommendWorksetOperations;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.db.units.Pricing.DbPricingJoinStatic;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db.DbPricingBonusOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.navigation.ordering.product_filter.ProductTreeListModel;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.AltClassificationFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static members and one nested command class. Every method reads preferences and the
 * database at call time, so results follow the current settings and the current contents of
 * working and temporary tables.
 */
public class DbOrdering {

    private static final boolean DEBUG = false;
    public static final String EMPTY_STRING = "";

    /**
     * Uses the FilterIntId, FilterValue and FilterStringId aliases shared by all three lookup
     * lists. Units with Status 9 and the unit with id 0 are left out.
     */
    private static final String SQL_UNITS =
            "SELECT UNIT_Id FilterIntId, UNIT_Name FilterValue, '' FilterStringId FROM tblUnits WHERE Status <> 9 AND UNIT_Id <> 0 ORDER BY UNIT_Name, UNIT_Id COLLATE LOCALIZED ";
    /**
     * The synthetic row with id -1 gets priority 1, so it sorts ahead of every real subcategory,
     * which all get priority 2. Its label placeholder is replaced with a localized string in
     * getSubcategoryListCursor.
     */
    private static final String SQL_SUBCATEGORY = "SELECT -1 FilterIntId, '[NullSubcategories]' FilterValue, 1 priority, '' FilterStringId UNION ALL SELECT ProdSubCategory_ID FilterIntId, ProdSubCategoryShortName FilterValue, 2 priority, '' FilterStringId FROM tblProductSubCategory ORDER BY priority, ProdSubCategoryShortName COLLATE LOCALIZED ";
    /**
     * The constant priority column keeps the same column and ORDER BY shape as the subcategory
     * list, but here there is no synthetic row.
     */
    private static final String SQL_BRAND =
            "SELECT ProductBrand_ID FilterIntId, ProductBrand_Name FilterValue, 2 priority, '' FilterStringId FROM tblProductBrands ORDER BY priority, ProductBrand_Name COLLATE LOCALIZED ";

    /**
     * LEFT JOIN fragment aliased st, used only by populateSortOrder. It relies on the orderInfo
     * CTE of the main statement. A new order (BaseOrderNo NULL) takes warehouse stock for its
     * W_id. An order built on a base order instead takes, per product, the base line's quantity
     * plus its returnable quantity plus the summed quantities of the orders on that base. Each of
     * those orders is read from its working rows when it has any, since max(Edit!=0) then gives 1,
     * and from its Edit=0 rows otherwise.
     */
    private static final String SQL_POPULATE_SORT_ORDER_STOCKS =
            "LEFT JOIN (SELECT s.Product_Id, s.Stock FROM orderInfo oi, tblProductStocks s " +
                    "WHERE oi.BaseOrderNo IS NULL AND oi.W_id=s.W_id " +
                    "UNION ALL " +
                    "SELECT bo.Product_Id,bo.Product_QTY+bo.IsReturnable+ifnull(ro.Qty,0) Stock " +
                    "FROM orderInfo oi, tblOutletOrderD bo LEFT JOIN (SELECT d.Product_Id,sum(d.Product_QTY+d.IsReturnable) Qty " +
                    "FROM (SELECT OrderNo, max(Edit!=0) Edit FROM tblOutletOrderH WHERE BaseOrderNo=(SELECT BaseOrderNo FROM orderInfo) GROUP BY OrderNo) h, tblOutletOrderD d " +
                    "WHERE h.OrderNo=d.OrderNo AND h.Edit=d.Edit " +
                    "GROUP BY d.Product_Id) ro " +
                    "ON bo.Product_Id=ro.Product_Id " +
                    "WHERE oi.BaseOrderNo=bo.OrderNo) st ON st.Product_Id=p.Product_Id ";

    /**
     * The three statements run in one execBlock: create the table if it is absent, empty it, then
     * insert. orderInfo picks the header whose Edit equals preference -1000. Candidates come from
     * the payform's non-zero price list for a new order, or from the base order's lines otherwise.
     * INSERT OR IGNORE on the Product_Id key keeps the first copy of a product that UNION ALL
     * repeats. Product_Id is declared int, not INTEGER, so rowid stays a separate column and grows
     * in insert order; it becomes the display position. Every [sortOrder] fragment ends in a comma
     * because the statement appends SortOrder as the last key.
     */
    private static final String SQL_POPULATE_SORT_ORDER[] =
            {"CREATE TABLE IF NOT EXISTS tmpProductsSortOrder(Product_Id int NOT NULL primary key, recQty REAL NULL)",
                    "DELETE FROM tmpProductsSortOrder",
                    "WITH orderInfo AS (SELECT Payform_Id, W_id, BaseOrderNo FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000)) " +
                            "INSERT OR IGNORE INTO tmpProductsSortOrder " +
                            "SELECT p.Product_Id Product_Id,[recQty] recQty FROM tblProducts p," +
                            "(SELECT l.Product_id FROM orderInfo oi, tblPriceList l WHERE oi.BaseOrderNo IS NULL AND oi.Payform_Id=l.Payform_Id AND l.Price!=0 " +
                            "UNION ALL" +
                            " SELECT d.Product_id FROM orderInfo oi, tblOutletOrderD d WHERE oi.BaseOrderNo=d.OrderNo) l " +
                            "[uplSortBySortorderQuery]" +
                            "[uplSortByPriorityQuery]" +
                            "[lastSoldSortOrderQuery] " +
                            "[optionalRecommendationForProductQuery] " +
                            "[productStocksQuery] " +
                            "WHERE l.Product_id=p.Product_id [localProductsFilter]" +
                            "ORDER BY [sortOrder] SortOrder"};

    /**
     * The entry is picked by whether baseOrderNo is null. Index 0 joins the header's payform price
     * list. Index 1 takes prices from the Edit=0 lines of the order's base order and fills Price
     * and RealPrice from the same value. Its [orderNo] is resolved later in update's replace
     * chain.
     */
    private static final String[] SQL_ORDER_LIST_PRICE_LIST_QUERIES = {
            "INNER JOIN tblPriceList pr ON pr.Payform_Id=oh.Payform_Id AND pr.Product_id=pso.Product_id",
            "INNER JOIN (SELECT Product_Id, Price, Price RealPrice FROM tblOutletOrderD d WHERE OrderNo=(SELECT max(BaseOrderNo) FROM tblOutletOrderH WHERE OrderNo=[orderNo]) AND d.Edit=0) pr ON pr.Product_Id=pso.Product_Id"
    };

    /**
     * Uses the same index rule as the price list queries and is aliased s, the name the stock
     * filters refer to. Index 1 mirrors the stock fragment of the sort table but is keyed by
     * [baseOrderNo], which update replaces after inserting this fragment.
     */
    private static final String[] SQL_ORDER_LIST_PRODUCT_STOCK_QUERIES = {
            "LEFT JOIN tblProductStocks s ON s.W_id=oh.W_id AND s.Product_Id=pso.Product_Id",
            "LEFT JOIN (SELECT bo.Product_Id,bo.Product_QTY+bo.IsReturnable+ifnull(ro.Qty,0) Stock " +
                    "FROM tblOutletOrderD bo LEFT JOIN (SELECT d.Product_Id,sum(d.Product_QTY+d.IsReturnable) Qty " +
                    "FROM (SELECT OrderNo, max(Edit!=0) Edit FROM tblOutletOrderH WHERE BaseOrderNo=[baseOrderNo] GROUP BY OrderNo) h, tblOutletOrderD d " +
                    "WHERE h.OrderNo=d.OrderNo AND h.Edit=d.Edit " +
                    "GROUP BY d.Product_Id) ro " +
                    "ON bo.Product_Id=ro.Product_Id " +
                    "WHERE bo.OrderNo=[baseOrderNo]) s ON s.Product_Id=pso.Product_Id"
    };

    /**
     * A product counts as a pricing product when it is a bonus product, or when its HLCode matches
     * a contract template in a zone linked to one of the outlet's alt classifications. [outletId]
     * is filled at the end of update's chain; with pricing off the whole expression becomes the
     * literal 0.
     */
    private static final String SQL_PRICING_PRODUCT_EXPRESSION = "p.IsBonuse OR EXISTS(SELECT 1 FROM tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t WHERE l.Ol_id=[outletId] AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=p.HLCode)";
    private static final String SQL_PRICING_SHOW_PRODUCT_CONDITION_DISABLE = " AND p.IsBonuse = 0 ";
    private static final String SQL_PRICING_SUBQUERIES = DbPricingJoinStatic.QUERY.getJoinPricing("p");
    /**
     * Added to the core subquery only when pricing is on. It hides pricing products on return
     * orders, referring to the IsPricingProduct alias of the same SELECT. A row stays only when it
     * has a non-zero ordered quantity or the promo-bonus clause from DbPricingJoinStatic is
     * non-zero.
     */
    private static final String SQL_PRICING_SHOW_PRODUCT_CONDITION_ENABLE = "AND NOT (oh.IsReturn AND IsPricingProduct ) AND (ifnull(o.Product_QTY,0) <> 0 OR ("
            + DbPricingJoinStatic.QUERY.getPricingShowPromoBonusClause("p", "o") + ") <> 0)";

    /**
     * Keeps lines whose promotion period, for the outlet of the working visit, has a usage total
     * above its limit by more than the preference 384 tolerance (0.0 when unset). Example: used 5
     * + 3 + 4 against a limit of 10 leaves 2, which is above 0, so the line stays.
     */
    private static final String SQL_DISCOUNT_OVERUSED_FILTER = " AND o.PromotionPeriodId IN(SELECT PromotionPeriodId FROM tblPromotionPeriodsData WHERE ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit!=0 LIMIT 1) AND (UsedBySalout+UsedByOrders+UsedByMobile-DiscountLimit) > ifnull((SELECT CAST(prefValue AS real) FROM tblPreferences WHERE pref_id=384), 0.0)) ";

    /**
     * Matches products through UPL items by objectType: type 1 lists products directly, and also
     * mix products whose local components are listed; type 3 lists HLCodes; type 4 lists product
     * groups. All four subqueries share the [uplFilterItems] id list, and String.replace fills
     * every occurrence at once.
     */
    private static final String SQL_UPL_FILTER_CONDITION = " AND ( p.Product_Id IN (SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=1 UNION ALL SELECT mixlp.Product_id FROM tblUplProperties up, tblUplPropertiesByItem ui, tblLocalProducts lp, tblLocalProductDetails lpd, tblLocalProducts mixlp WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=1 AND ui.item_id=lp.Product_Id AND lp.LocalProductCode=lpd.ComponentCode AND lp.Cust_Id=lpd.Cust_Id AND mixlp.Cust_id=lpd.Cust_Id AND lpd.LocalProductCode=mixlp.LocalProductCode ) OR p.HLCode IN (SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=3 ) OR p.ProdGroup_Id IN (SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=4 )) ";

    /**
     * Keeps products that have no distribution row in the working visit; d is the
     * tblOutletDistribution join of the core subquery.
     */
    public static final String sDIST_UNMARKED_EXPRESSIONS = " AND d.Product_Id IS NULL ";
    /**
     * Its [distributionNecessaryExpression] is still present when the text is appended as filter
     * text. update fills it because [productFilter] is replaced before that placeholder.
     */
    public static final String sNECESSARY_DIST_UNMARKED_EXPRESSIONS = " AND d.Product_Id IS NULL AND [distributionNecessaryExpression] ";
    /**
     * o is the working order line join, so this keeps products that already have a line in the
     * order.
     */
    private static final String sORDERED_EXPRESSIONS = " AND o.Product_Id NOT NULL ";
    /**
     * s.Stock != 0 also drops rows with no stock row at all, because the comparison with NULL is
     * not true.
     */
    public static final String sORDERED_NON_ZERO_STOCK_FITER = " AND s.Stock != 0 ";

    /**
     * Appended inside the line gross price of the totals query with a leading plus. It adds the
     * price of the product's exchange-bottle tare from the order's payform, grossed up by the
     * product's VAT. Example: tare price 2.00 with VAT 20 adds 2.40; with no tare price, ifnull
     * adds 0.
     */
    private static final String SQL_TARE_CALCULATE = " + ifnull((SELECT tpl.Price FROM tblProducts tp, tblPriceList tpl WHERE tp.Product_Id=p.Tare_Id AND tp.IsExchangeBottle AND tpl.PayForm_Id=h.PayForm_Id AND tpl.Product_Id=tp.Product_Id) * (1 + p.VAT / 100), 0) ";

    /**
     * Joined as customerCard. For each product it builds one string over the outlet's earlier
     * visits, newest first, with entries separated by '|'. Each entry is date and start time
     * followed by comma-separated distribution mode, distribution, order quantity, estimate and
     * last sal-out value, with 0 standing in for missing values. Earlier visits are those of the
     * working visit's outlet that began before it and are not inaccessible, limited to
     * [resent_visits_max_rows]. Each [showRecent...] flag is 1 or 0 and enables or empties one
     * source branch.
     */
    private static final String SQL_CUSTOMER_CARD = "LEFT JOIN (SELECT i.Product_Id Product_Id, i.orderDate orderDate, GROUP_CONCAT(date(i.orderDate)||time(i.beginTime)||','||ifnull(i.distMode, 0)|| ',' ||ifnull(d, 0)|| ',' ||ifnull(o, 0)|| ',' ||ifnull(e, 0)|| ',' ||ifnull(l, 0), '|') ProductVisits  FROM ( SELECT dc.Product_Id Product_Id, visits.visitId visitId, visits.distMode distMode, visits.orderDate orderDate, visits.beginTime beginTime, sum(dc.d) d, sum(dc.o) o, sum(dc.l) l, sum(dc.e) e FROM ( SELECT CAST(v_id AS INT) visitId, CAST(sign AS INT) distrType, distMode distMode, orderDate, beginTime FROM ( SELECT substr('00000000000000000000'||c.olcard_id, -20, 20) v_id, ''||(DistributionCaptureMode IN(0,3)) sign, DistributionCaptureMode distMode, c.OLCardDate orderDate, c.BeginTime beginTime FROM tblOutletCardH c INNER JOIN ( SELECT ol_id outletId, OlCard_id visitId, date(OLCardDate)||time(BeginTime) timeStamp FROM tblOutletCardH WHERE Edit = 1 LIMIT 1 ) x ON date(OLCardDate)||time(BeginTime)<x.timeStamp WHERE Inaccessible = 0 AND Ol_id = x.outletId ORDER BY date(OlCardDate) DESC, time(BeginTime) DESC LIMIT [resent_visits_max_rows] ) ) visits LEFT JOIN ( SELECT Product_Id Product_Id, OlCard_id OlCard_id, IsPresent d, NULL o, NULL l, NULL e FROM tblOutletDistribution WHERE [showRecentDistribution] UNION ALL SELECT Product_Id Product_Id, OlCard_id OlCard_id, NULL d, od.Product_Qty+od.IsReturnable o, NULL l, NULL e FROM tblOutletOrderH oh INNER JOIN tblOutletOrderD od ON oh.OrderNo=od.OrderNo WHERE [showRecentOrdering] UNION ALL SELECT Product_Id Product_Id, OlCard_id OlCard_id, NULL d, NULL o, Product_Qty l, NULL e FROM tblLastSalOut WHERE [showRecentLastSalout] UNION ALL SELECT Product_Id Product_Id, OlCard_id OlCard_id, NULL d, NULL o, NULL l, Estimate_qty e FROM tblOutletEstimateOrder WHERE [showRecentEstimate] ) dc ON dc.OlCard_id = visits.visitId GROUP BY dc.Product_Id, visits.visitId ORDER BY visits.orderDate DESC) i GROUP BY i.Product_Id ORDER BY i.orderDate DESC, visitId DESC ) customerCard ON p.Product_Id = customerCard.Product_Id";

    /**
     * Promo columns of the list. Index 0 sets all three discounts to 256, the value index 1 also
     * substitutes for a missing discount, and sets priceMode to 0. In index 1, priceMode is 1 when
     * the protected working promo row matches PromoID_Type1 and 2 when it matches PromoID_Type2. A
     * row with PromoActivities_ID -1 gives 0. With no such row the sum is NULL, and priceMode
     * falls back to whether PromoID_Type1 exists while preference 620 is not '1'.
     */
    private static final String[] SQL_PROMO_DISCOUNT_SELECTIONS = {
            "256 promoDiscount, 256 saleDiscount, 256 contractTermDiscount, 0 priceMode ",
            "ifnull(ppp.Discount_PromoType1, 256) promoDiscount, ifnull(ppp.Discount_PromoType2, 256) saleDiscount, ifnull(ppp.ContractTerm_Discount, 256) contractTermDiscount, ifnull(1*(oodpE.PromoActivities_ID=ifnull(ppp.PromoID_Type1,-2))+2*(oodpE.PromoActivities_ID=ifnull(ppp.PromoID_Type2,-2)),ppp.PromoID_Type1 NOTNULL AND NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=620 AND PrefValue='1')) priceMode  "
    };

    /**
     * Joins for index 1: the product's row in tmpProductPromoDiscounts, plus the protected working
     * promo row of [orderNo] whose promo matches either type or is -1. Index 0 adds no join.
     */
    private static final String[] SQL_PROMO_DISCOUNT_SUBQUERY = {
            "",
            "LEFT JOIN tmpProductPromoDiscounts ppp ON ppp.Product_Id=p.Product_Id LEFT JOIN tblOutletOrderDPromo_E oodpE ON oodpE.Product_Id=p.Product_Id AND oodpE.OrderNo=[orderNo] AND oodpE.Protected=1 AND oodpE.Edit=1 AND (oodpE.PromoActivities_ID=ppp.PromoID_Type1 OR oodpE.PromoActivities_ID=ppp.PromoID_Type2 OR oodpE.PromoActivities_ID = -1) "
    };

    public static List<ListItemValueModel> getUnitList() {
        return FiltersDao.get().getListItemValueModels(SQL_UNITS).asList(ListItemValueModel::new);
    }

    /**
     * Replaces the label placeholder with a localized string before the query runs; the synthetic
     * row keeps id -1.
     */
    public static List<ListItemValueModel> getSubcategoryListCursor() {
        final Context context = SalesWorksApplication.getContext();
        final String sql = SQL_SUBCATEGORY
                .replace("[NullSubcategories]", context.getString(R.string.label_order_null_subcategories));
        return FiltersDao.get().getListItemValueModels(sql).asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getBrandListCursor() {
        return FiltersDao.get().getListItemValueModels(SQL_BRAND).asList(ListItemValueModel::new);
    }

    /* Constant for search query in ORDERING screen*/
    private static final String[] sSearchFields = new String[]{"p.ProductCode", "p.ProductName", "p.ProductShortName",
            "ifnull(p.LocalProductCode,'')", "ifnull(p.LocalProductName,'')", "ifnull(p.LocalProductShortName,'')",
            "ifnull(p.EANCode,'')", "ifnull(npc.PLU,'')"};

    /**
     * Placeholders for the promo price statements. setPromoPrice must replace [new_selected]
     * before [selected], because the fragment it inserts itself contains [selected].
     */
    private static final String SQL_PARAMETER_ORDER_NO = "[order_no]";
    private static final String SQL_PARAMETER_PRODUCT_ID = "[product_id]";
    private static final String SQL_PARAMETER_NEW_SELECTED = "[new_selected]";
    private static final String SQL_PARAMETER_SELECTED = "[selected]";

    /**
     * Chosen when newSelected is 0: the working promo row gets PromoActivities_ID -1 and a zero
     * discount.
     */
    private static final String SQL_PROMO_ID_EMPTY = "-1 PromoActivities_ID, 0 Discount, ";
    /**
     * With newSelected 2 this becomes ppp.PromoID_Type2 and ppp.Discount_PromoType2 once
     * [selected] is replaced.
     */
    private static final String SQL_PROMO_ID_NOT_EMPTY = "ppp.PromoID_Type" + SQL_PARAMETER_SELECTED + " PromoActivities_ID, ppp.Discount_PromoType" + SQL_PARAMETER_SELECTED + " Discount, ";

    /**
     * The two statements used by setPromoPrice. The first writes the product's working promo row;
     * it keeps an existing row's ActivationOrder and ActionType, or else takes the product's
     * highest ActivationOrder plus 1 and ActionType 0. The second rewrites only the line with
     * Edit=1 and copies the combined discount into both Discount and DiscountWithoutPromo.
     */
    private static final String[] SQL_SET_PROMO_PRICE = { "REPLACE INTO tblOutletOrderDPromo_E(OrderNo, ActivationOrder, Product_Id, ActionType, PromoActivities_ID, Discount, Protected, Edit, MaxBonusProductQty) " +
            "SELECT " + SQL_PARAMETER_ORDER_NO + " OrderNo, " +
            "ifnull(oodpE.ActivationOrder, (SELECT ifnull(max(ActivationOrder), 0) FROM tblOutletOrderDPromo_E WHERE OrderNo=" + SQL_PARAMETER_ORDER_NO + " AND Product_Id=" + SQL_PARAMETER_PRODUCT_ID + " )+1) ActivationOrder, " +
            "ppp.Product_Id Product_Id, " +
            "ifnull(oodpE.ActionType, 0) ActionType, " +
            SQL_PARAMETER_NEW_SELECTED + "1 Protected, " +
            "1 Edit, " +
            "NULL MaxBonusProductQty " +
            "FROM tmpProductPromoDiscounts ppp " +
            "LEFT JOIN tblOutletOrderDPromo_E oodpE ON oodpE.Product_Id=ppp.Product_Id AND oodpE.OrderNo=" + SQL_PARAMETER_ORDER_NO + " AND oodpE.Edit=1 AND oodpE.Protected=1 " +
            "   AND oodpE.PromoActivities_ID IS NOT NULL " +
            " WHERE ppp.Product_Id=" + SQL_PARAMETER_PRODUCT_ID + " ",

            "REPLACE INTO tblOutletOrderD(OrderNo, Product_Id, Edit, Price, " +
                    "Discount, BasePrice, IsReturnable, Product_qty, " +
                    "VAT, Recommend_qty, LocalProductCode, " +
                    "PromotionPeriodId, ConsumerUnitId, PromoActivities_ID, " +
                    "DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo, RealRecommend_qty, ReturnReasonId) " +
                    "SELECT ood.OrderNo, ood.Product_Id, ood.Edit, ood.Price, " +
                    "ifnull(oodpE.Discount, 0), ood.BasePrice, ood.IsReturnable, ood.Product_qty, " +
                    "ood.VAT, ood.Recommend_qty, ood.LocalProductCode, " +
                    "ood.PromotionPeriodId, ood.ConsumerUnitId, ood.PromoActivities_ID, " +
                    "ifnull(oodpE.Discount, 0), ood.BasePriceWithoutPromo, ood.QtyWithoutPromo, ood.RealRecommend_qty," +
                    "ood.ReturnReasonId " +
                    "FROM tblOutletOrderD ood INNER JOIN (" +
                    " SELECT" +
                    " base.OrderNo OrderNo," +
                    " base.Product_Id Product_Id," +
                    " 100 - ifnull((1 - contract.Discount/100.0), 1)*ifnull((1 - promo.Discount/100.0), 1)*100 Discount" +
                    " FROM (" +
                    "SELECT [order_no] OrderNo, [product_id] Product_Id" +
                    ") base" +
                    " LEFT JOIN tblOutletOrderDPromo_E contract" +
                    " ON contract.Protected=1 AND contract.Edit=1 AND contract.ContractTerm_Id IS NOT NULL AND contract.OrderNo=base.OrderNo AND contract.Product_Id=base.Product_Id" +
                    " LEFT JOIN tblOutletOrderDPromo_E promo" +
                    " ON promo.Protected=1 AND promo.Edit=1 AND promo.PromoActivities_ID IS NOT NULL AND promo.OrderNo=base.OrderNo AND promo.Product_Id=base.Product_Id" +
                    " ) oodpE ON oodpE.OrderNo=ood.OrderNo AND oodpE.Product_Id=ood.Product_Id " +
                    "WHERE ood.OrderNo=[order_no] AND ood.Product_Id=[product_id] "+
                    "AND ood.Edit=1 "
    };

    /**
     * The contract-term row gets ActionType 1, Price 0 and the template's ContractTerm_Discount.
     * last_oodpE gives the product's highest ActivationOrder across all its rows in the order, so
     * the new row is numbered after them.
     */
    private static final String SQL_SET_CONTRACT_CONDITIONS =
            "REPLACE INTO tblOutletOrderDPromo_E(OrderNo, ActivationOrder, Product_Id, ActionType, PromoActivities_ID, ContractTerm_Id, Price, Discount, OrderedQty, Protected, Edit, MaxBonusProductQty) " +
            "SELECT [order_no] OrderNo, " +
            "ifnull(last_oodpE.ActivationOrder, 0) + 1 ActivationOrder, " +
            "ppp.Product_Id Product_Id, " +
            "1 ActionType, " +
            "NULL PromoActivities_ID, " +
            "ppp.ContractTerm_Id ContractTerm_Id, " +
            "0 Price, " +
            "ppp.ContractTerm_Discount Discount, " +
            "NULL OrderedQty, " +
            "1 Protected, " +
            "1 Edit, " +
            "NULL MaxBonusProductQty  " +
            "FROM tmpProductPromoDiscounts ppp " +
            "LEFT JOIN ( " +
            "SELECT Product_Id, max(ActivationOrder) ActivationOrder FROM tblOutletOrderDPromo_E WHERE OrderNo=[order_no] GROUP BY OrderNo, Product_Id " +
            ") last_oodpE ON last_oodpE.Product_Id=ppp.Product_Id " +
            "LEFT JOIN tblOutletOrderDPromo_E oodpE ON oodpE.OrderNo=[order_no] AND oodpE.Product_Id=ppp.Product_Id AND oodpE.Protected=1 AND oodpE.Edit=1 " +
            "WHERE ppp.Product_Id=[product_id] AND ppp.ContractTerm_Id IS NOT NULL AND oodpE.ContractTerm_Id IS NULL ";

    /**
     * Matches any Edit value and any Protected flag, so every contract-term row of that product in
     * the order goes.
     */
    private static final String SQL_DELETE_CONTRACT_CONDITIONS = "DELETE FROM tblOutletOrderDPromo_E WHERE OrderNo=[order_no] AND Product_Id=[product_id] AND ContractTerm_ID IS NOT NULL";

    private static final String SQL_HAS_ORDRDERS =
            "SELECT EXISTS (SELECT * FROM tblOutletOrderD WHERE Edit <> 0 AND OrderNo = [OrderNo])";

    /**
     * Keeps only ids on the deepest level present in the table, then group_concat joins the quoted
     * ids of each parent; a NULL parent is grouped under '-'.
     */
    private static final String SQL_GET_ALT_CLASSIFICATIONS =
            "SELECT ifnull(PAClasParent_ID, '-') parent, group_concat(\"'\" || PAClas_ID || \"'\") items FROM tblProductAltClassification WHERE level = (SELECT max(level) FROM tblProductAltClassification) AND PAClas_ID IN [PAClas_ID] GROUP BY parent";

    private static final String SQL_GET_NEXT_DRAFT_ORDER_IN_VISIT = "SELECT ooh.OrderNo FROM tblOutletOrderH ooh WHERE ooh.Edit > 0 AND ooh.DraftOrder LIMIT 1";

    private static final String SQL_SAVE_ORDER_AS_DRAFT = "UPDATE tblOutletOrderH SET DraftOrder = 1 WHERE OrderNo = [orderNo] AND Edit > 0";
    private static final String SQL_SAVE_ORDER_AS_NOT_DRAFT = "UPDATE tblOutletOrderH SET DraftOrder = 0 WHERE OrderNo = [orderNo] AND Edit > 0";

    private static final String SQL_SAVE_ALL_ORDERS_AS_NOT_DRAFT = "UPDATE tblOutletOrderH SET DraftOrder = 0 WHERE Edit > 0";

    /**
     * The inner join with working lines means a header that has no working lines returns no row.
     */
    private static final String SQL_IS_ORDER_DRAFT =
            "SELECT ooh.DraftOrder FROM tblOutletOrderH ooh "
            + "INNER JOIN tblOutletOrderD ood "
            + "ON ooh.OrderNo = ood.OrderNo "
            + "WHERE ooh.OrderNo = [orderNo] AND ooh.Edit > 0 AND ood.Edit > 0;";

    private static final String SQL_GET_CLIENT_CARD_REPORT_ID =
            "SELECT ifnull(max(hr.HReport_Id), -1) FROM tblHReports hr INNER JOIN tblHReportsActivities hra ON hr.HReport_Id = hra.HReport_Id " +
            "INNER JOIN tblActivities a ON hra.Activity_Id = a.Activity_Id WHERE a.Name = 'act_OrderingItem' ";

    /**
     * Filter fragment. It keeps ordered products whose HLCode has more than one distinct price in
     * the current payform's price list, where HLCodes come from working lines: non-mix products
     * directly, mix products through their components. It also keeps working mix lines that have a
     * component whose HLCode has more than one price entry. Example: two ordered products of one
     * HLCode priced 5.00 and 5.50 both stay; at equal prices the first branch drops them.
     */
    public static final String SQL_PRODUCTS_FROM_SAME_ARTICLE_CONDITION =
            " AND o.Product_Id IS NOT NULL AND (p.HLCode IN (SELECT HLCode FROM (" +
                    "SELECT od.Product_Id, HLCode FROM tblOutletOrderD od INNER JOIN tblProducts p ON od.Product_Id = p.Product_Id WHERE od.Edit = 1 AND p.IsMix = 0 " +
                    "UNION ALL " +
                    "SELECT od.Product_Id, HLCode FROM tblOutletOrderD od INNER JOIN tblProductDetails pd ON od.Product_Id = pd.Product_Id INNER JOIN tblProducts p ON pd.Component_Id = p.Product_Id WHERE od.Edit = 1 " +
                    ") od INNER JOIN tblPriceList pl ON pl.Payform_Id=(SELECT Payform_Id FROM tblOutletOrderH WHERE Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) LIMIT 1) AND od.Product_Id=pl.Product_Id GROUP BY HLCode HAVING COUNT(DISTINCT pl.Price) > 1)" +
            "OR p.Product_Id IN (SELECT od.Product_Id FROM tblOutletOrderH oh INNER JOIN tblOutletOrderD od ON oh.OrderNo=od.OrderNo INNER JOIN tblProductDetails pd ON od.Product_Id=pd.Product_Id INNER JOIN tblProducts p ON pd.Component_Id = p.Product_Id WHERE oh.Edit=(SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) AND od.Edit = 1 AND p.HLCode IN (SELECT HLCode FROM (" +
                    "SELECT od.Product_Id, HLCode FROM tblOutletOrderD od INNER JOIN tblProducts p ON od.Product_Id = p.Product_Id WHERE od.Edit = 1 AND p.IsMix = 0 " +
                    "UNION ALL " +
                    "SELECT od.Product_Id, HLCode FROM tblOutletOrderD od INNER JOIN tblProductDetails pd ON od.Product_Id = pd.Product_Id INNER JOIN tblProducts p ON pd.Component_Id = p.Product_Id WHERE od.Edit = 1 " +
                    ") od INNER JOIN tblPriceList pl ON pl.Payform_Id=(SELECT Payform_Id FROM tblOutletOrderH WHERE Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) LIMIT 1) AND od.Product_Id=pl.Product_Id GROUP BY HLCode HAVING COUNT(pl.Price) > 1))" +
            ")";

    /**
     * Keeps ordered products tied to a mix in the working order. That covers the mix and its
     * component when both have positive working quantities, and the mix and the promotion-linked
     * product when a component's tblProductPromotion ComponentId is ordered. UNION removes repeats
     * across the four branches.
     */
    public static final String SQL_PRODUCTS_MIX_PRODUCTS_CONDITION =
            " AND o.Product_Id IS NOT NULL AND p.Product_Id IN (" +
                "SELECT pd.Product_Id FROM tblOutletOrderD odmix " +
                    "INNER JOIN tblProducts p ON p.IsMix<>0 AND odmix.Product_Id=p.Product_Id " +
                    "INNER JOIN tblProductDetails pd ON p.Product_Id=pd.Product_Id " +
                    "INNER JOIN tblOutletOrderD od ON pd.Component_Id=od.Product_Id " +
                "WHERE odmix.Edit=1 AND od.Edit=1 AND odmix.Product_qty>0 AND od.Product_qty>0 " +
                "UNION " +
                "SELECT pd.Component_Id FROM tblOutletOrderD odmix " +
                    "INNER JOIN tblProducts p ON p.IsMix<>0 AND odmix.Product_Id=p.Product_Id " +
                    "INNER JOIN tblProductDetails pd ON p.Product_Id=pd.Product_Id " +
                    "INNER JOIN tblOutletOrderD od ON pd.Component_Id=od.Product_Id " +
                "WHERE odmix.Edit=1 AND od.Edit=1 AND odmix.Product_qty>0 AND od.Product_qty>0 " +
                "UNION " +
                "SELECT pd.Product_Id FROM tblOutletOrderD odmix " +
                    "INNER JOIN tblProducts p ON p.IsMix<>0 AND odmix.Product_Id=p.Product_Id " +
                    "INNER JOIN tblProductDetails pd ON p.Product_Id=pd.Product_Id " +
                    "INNER JOIN tblProductPromotion pp ON pd.Component_Id=pp.Product_Id " +
                    "INNER JOIN tblOutletOrderD od ON pp.ComponentId=od.Product_Id " +
                "WHERE odmix.Edit=1 AND od.Edit=1 AND odmix.Product_qty>0 AND od.Product_qty>0 " +
                "UNION " +
                "SELECT pp.ComponentId FROM tblOutletOrderD odmix " +
                    "INNER JOIN tblProducts p ON p.IsMix<>0 AND odmix.Product_Id=p.Product_Id " +
                    "INNER JOIN tblProductDetails pd ON p.Product_Id=pd.Product_Id " +
                    "INNER JOIN tblProductPromotion pp ON pd.Component_Id=pp.Product_Id " +
                    "INNER JOIN tblOutletOrderD od ON pp.ComponentId=od.Product_Id " +
                "WHERE odmix.Edit=1 AND od.Edit=1 AND odmix.Product_qty>0 AND od.Product_qty>0 " +
            ")";

    /**
     * RecNo continues the order's trace numbering from 0. The two ? markers are bound to product
     * id and message by logPromoEvent.
     */
    private static final String SQL_LOG_ORDER_PROMO_EVENT = "INSERT INTO tblOutletOrderPromoTrace_E (OrderNo, RecNo, Product_Id, Message) SELECT [orderNo], ifnull((SELECT max(RecNo)+1 FROM tblOutletOrderPromoTrace_E WHERE OrderNo=[orderNo]), 0), ?, ?";

    /**
     * Checks the outlet only: true when the outlet has any last-sold row of the listed types,
     * whatever the product.
     */
    public static final String SQL_LAST_SOLD_OUTLET_FILTER = " AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso WHERE lso.OL_Id=[outletId] AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))";

    /**
     * Product-level variant used by update: the product itself must be in the outlet's last-sold
     * rows of those types. [lastSoldTypes] is inserted as a raw id list.
     */
    public static final String SQL_LAST_SOLD_PRODUCT_FILTER = " AND EXISTS(SELECT 1 FROM tblLastSoldProducts lsp WHERE lsp.OL_Id=[outletId] AND lsp.Product_Id=p.Product_Id AND lsp.LastSoldProductType_Id IN([lastSoldTypes]))";

    /**
     * PLU codes of the outlet's network for the working visit (Edit=1). The core subquery matches
     * them on product and visit, and search covers the PLU column only when the PLU preference is
     * on.
     */
    public static final String SQL_SELECT_PLU_CODE_BY_OL_ID =
            "SELECT n.Product_Id, n.PLU, ch.OLCard_Id FROM tblOutlets o LEFT JOIN tblNetworkProductCodes n ON n.Network_id = o.Network_id " +
                    "LEFT JOIN tblOutletCardH ch ON ch.OL_Id = o.OL_Id " +
                    "WHERE ch.Edit = 1";

    /**
     * Selects products priced in any payform of the customer that has status 2, is not pre-order,
     * is not locked by history, and is base, recommended, or assigned to the outlet with status 2.
     */
    private static final String SQL_GET_PRODUCTS_FOR_AVAILABLE_PRICE_LISTS_SQL =
            "SELECT DISTINCT Product_Id FROM tblPriceList pl WHERE pl.PayForm_Id IN ( " +
                    "SELECT pf.PayForm_Id FROM tblPayForms pf " +
                    "WHERE pf.Cust_Id = [Cust_Id] AND pf.status = 2 AND pf.IsPreOrder = 0 AND pf.LockedByHistory = 0 AND ( " +
                    "pf.IsBasePayment " +
                    "OR pf.IsRecommended " +
                    "OR pf.PayForm_Id IN ( " +
                    "SELECT opf.PayForm_Id FROM tblOutletPayForms opf WHERE opf.status = 2 AND opf.Ol_Id = [Ol_Id] " +
                    ")))";

    /**
     * Selects working orders that have a payment row or, when preference 528 equals 1, a printed
     * tax form.
     */
    private static final String SQL_GET_ORDER_TO_SAVE =
            "SELECT o.OrderNo FROM tblOutletOrderH o " +
            "LEFT JOIN tblOrderPayments p ON o.OrderNo = p.OrderNo " +
            "WHERE ((o.IsTaxFormPrinted = 1 AND EXISTS(SELECT 1 from tblPreferences WHERE pref_id = 528 AND PrefValue = 1)) " +
            "OR p.OrderNo NOTNULL) " +
            "AND o.Edit <> 0";

    /**
     * The header copy reads the visit's customer, org structure and outlet through the header's
     * OLCard_Id. The line copy takes working lines when a working header exists, and Edit=0 lines
     * otherwise.
     */
    private static final String[] sSQL_SAVE_PRINTED_DOCUMENT = {
        "INSERT INTO tblOutletOrderPrintH (OrderNo, PrintId, OLCard_Id, PrintDate, Cust_Id, OrgStructureID, OL_Id, SyncStatus) " +
            "SELECT o.OrderNo, '[PrintId]', o.OLCard_Id, julianday('now', 'localtime'),v.Cust_Id, v.OrgStructureID, v.OL_Id, 1 " +
            "FROM tblOutletOrderH o, " +
            "(SELECT max(v.Cust_Id) Cust_Id,max(v.OrgStructureID) OrgStructureID,max(v.OL_Id) OL_Id,max(o.Edit) Edit " +
                "FROM tblOutletOrderH o, tblOutletCardH v WHERE o.OrderNo=[OrderNo] AND o.OLCard_Id=v.OLCard_Id) v " +
            "WHERE o.OrderNo=[OrderNo] AND o.Edit=v.Edit",
        "INSERT INTO tblOutletOrderPrintD(OrderNo, PrintId, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, LocalProductCode, PromotionPeriodId, ConsumerUnitId, PromoActivities_ID) " +
            "SELECT OrderNo, '[PrintId]', Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, LocalProductCode, PromotionPeriodId, ConsumerUnitId, PromoActivities_ID " +
            "FROM tblOutletOrderD " +
            "WHERE OrderNo=[OrderNo] AND Edit=(SELECT max(Edit!=0) FROM tblOutletOrderH WHERE OrderNo=[OrderNo])"
    };
    private static final String SQL_SET_DOCUMENT_FORM_PRINTED = "UPDATE tblOutletOrderH SET IsTaxFormPrinted = 1 WHERE OrderNo = [orderNo]";

    /**
     * Fills tmpProductsSortOrder in list order by building one ORDER BY list from the filter and
     * the preferences, together with the join fragments those keys need. Keys are concatenated in
     * a fixed sequence, and later steps can overwrite earlier ones, so moving a block changes the
     * result. useRecValue decides whether recQty is computed at all; without it every row stores
     * NULL.
     */
    public static void populateSortOrder(OrderListFilters filter, boolean useRecValue) {
        boolean sortByStock = Preferences.getObj().B_SORT_PRODUCT_BY_STOCK.get();
        boolean stockSortOff = filter.getStockOrderSortType().equals(eSortType.eOff);
        String stockSortOrder;
        String sortOrder;
        String productStocksQuery;
        // There is no stock key and no stock join when the stock sort is off and either stock
        // sorting is not a preference or the user chose another sort. Example: stock sort off,
        // preference on, nothing chosen: the else branch runs and sorts by st.Stock DESC.
        if (stockSortOff && (!sortByStock || filter.isSortTypeChosen())) {
            stockSortOrder = "";
            sortOrder = "";
            productStocksQuery = "";
        } else {
            // Uses the chosen stock operator, or DESC when only the preference asks for stock
            // order. The trailing comma lets further keys follow.
            stockSortOrder = " st.Stock "
                    + (!stockSortOff ? filter.getStockOrderSortType().getSqlOperator() : "DESC") + ",";
            productStocksQuery = SQL_POPULATE_SORT_ORDER_STOCKS;
            // In this branch the condition reduces to "stock sort off and UPL priority on". In
            // that case the stock key is held back and appended after the UPL keys further down;
            // otherwise stock leads the list.
            if (stockSortOff && (!sortByStock || filter.isSortTypeChosen()
                    || Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get())) {
                sortOrder = "";
            } else {
                sortOrder = stockSortOrder;
            }
        }

        // A non-null last-sold subquery adds a key where products with no last-sold position get
        // the int maximum 2147483647, which places them after all others.
        String lastSoldSortOrderSubquery = ProductCache.getLastSoldSortOrderSubquery();
        String lastSoldSortOrderQuery;
        if (lastSoldSortOrderSubquery != null) {
            sortOrder += " ifnull(LastSoldSortOrder, 2147483647),";
            lastSoldSortOrderQuery = "LEFT JOIN (" + lastSoldSortOrderSubquery + ")lastSold ON p.Product_Id=lastSold.Product_Id ";
        } else {
            lastSoldSortOrderQuery = "";
        }

        // name and code sorting replace the sort order built so far
        if (!filter.getProductSortType().equals(eSortType.eOff)) {
            // Local names are used only when local coding equals 1 and local names are on; the
            // full-or-short preference then picks the column. The assignment below replaces, not
            // extends, the stock and last-sold keys built so far.
            String nameColumn;
            if (Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() == 1
                    && Preferences.getObj().B_LOCAL_PRODUCT_NAMES.get()) {
                nameColumn = Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get() ? "LocalProductName " : "LocalProductShortName ";
            } else {
                nameColumn = Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get() ? "ProductName " : "ProductShortName ";
            }
            sortOrder = nameColumn + "COLLATE LOCALIZED " + filter.getProductSortType().getSqlOperator() + ",";
        }

        // Code sorting also replaces the list, so it wins over a name sort. Prefixing
        // (length(x)=0) sorts empty codes after non-empty ones in ascending order: '' becomes '1'
        // while 'A12' becomes '0A12'.
        if (!filter.getProductCodeSortType().equals(eSortType.eOff)) {
            sortOrder = (Preferences.getObj().B_SHOW_PRODUCT_CODE.get() && Preferences.getObj().B_LOCAL_PRODUCT_NAMES.get()
                    ? "(length(LocalProductCode)=0)||LocalProductCode " : "(length(ProductCode)=0)||ProductCode ")
                    + filter.getProductCodeSortType().getSqlOperator() + ",";
        }

        // UPL priority key, with 255 for products the subquery does not return. It is appended
        // after any name or code key.
        String uplSortByPrioritySubquery = ProductCache.getUPLSortByPrioritySubquery();
        String uplSortByPriorityQuery;
        if (uplSortByPrioritySubquery != null) {
            sortOrder += " ifnull(usp.uplPriority, 255),";
            uplSortByPriorityQuery = "LEFT JOIN (" + uplSortByPrioritySubquery + ") usp ON p.Product_Id=usp.Product_Id ";
        } else {
            uplSortByPriorityQuery = "";
        }

        String uplSortBySortorderSubquery = ProductCache.getUPLSortBySortorderSubquery();
        String uplSortBySortorderQuery;
        // The UPL sort-order key applies when the cache has that subquery and either the cache
        // reports a UPL sort order or the user chose a UPL sort.
        if (uplSortBySortorderSubquery != null
                && (ProductCache.hasUPLSortBySortOrder() || !filter.getUplSortType().equals(eSortType.eOff))) {
            sortOrder += " ifnull(uso.uplSortOrder, 2147483647),";
            uplSortBySortorderQuery = "LEFT JOIN (" + uplSortBySortorderSubquery + ") uso ON p.Product_Id=uso.Product_Id ";
        } else {
            uplSortBySortorderQuery = "";
        }

        // Appends the stock key at the end when stock sorting is not the preference or UPL
        // priority sorting is on. In the held-back case above, this puts stock after the UPL keys.
        if (!sortByStock || Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get()) {
            sortOrder += stockSortOrder;
        }

        // Stays the SQL literal null unless a recommendation subquery is found, so by default
        // recQty is NULL in the table.
        String recQtyExpression = "null";
        String optionalRecommendationForProductQuery;
        // Recommendation data is joined only when the caller allows it and the list sorts by
        // recommendation or shows only recommended products. A descending recommendation sort goes
        // in front of every other key; an empty subquery leaves recQty NULL.
        if (useRecValue && (filter.getRecommededOrderSortType() == eSortType.eDesc || filter.getShowRecommendedProducts())) {
            optionalRecommendationForProductQuery = OrderRecommendedEngine.getOptionalRecommendationForProduct();
            if (!TextUtils.isEmpty(optionalRecommendationForProductQuery)) {
                if (filter.getRecommededOrderSortType() == eSortType.eDesc) {
                    sortOrder = " recQty DESC, " + sortOrder;
                }
                recQtyExpression = "ifnull(rec.Qty, 0)";
            }
        } else {
            optionalRecommendationForProductQuery = "";
        }

        // Each placeholder of an absent feature becomes an empty string, so the statement stays
        // valid whichever keys are active. The local-products filter keeps only products with a
        // local code when local coding is not 0.
        MainDbProvider.execBlock(new String[]{SQL_POPULATE_SORT_ORDER[0], SQL_POPULATE_SORT_ORDER[1],
                SQL_POPULATE_SORT_ORDER[2]
                        .replace("[recQty]", recQtyExpression)
                        .replace("[pricingCondition]", Preferences.getObj().B_PRICING_ENABLED.get() ? "" : SQL_PRICING_SHOW_PRODUCT_CONDITION_DISABLE)
                        .replace("[sortOrder]", sortOrder)
                        .replace("[uplSortBySortorderQuery]", uplSortBySortorderQuery)
                        .replace("[uplSortByPriorityQuery]", uplSortByPriorityQuery)
                        .replace("[lastSoldSortOrderQuery]", lastSoldSortOrderQuery)
                        .replace("[optionalRecommendationForProductQuery]", optionalRecommendationForProductQuery)
                        .replace("[productStocksQuery]", productStocksQuery)
                        .replace("[localProductsFilter]", Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() != 0
                                ? "AND p.localProductCode IS NOT NULL " : "")});
    }

    /**
     * Turns a tree selection into AND clauses; Long.MAX_VALUE on a level means nothing is chosen
     * there. Example: category 4, group unset, type 9 gives " AND ProdCategory_Id = 4 AND
     * ProductType_Id = 9 ". The trailing space is added even for a null model.
     */
    private static String getProductFilterQuery(ProductTreeListModel model)
    {
        StringBuilder builder = new StringBuilder();

        if(model != null)
        {
            if(model.categoryId != Long.MAX_VALUE)
            {
                builder.append(" AND ProdCategory_Id = ");
                builder.append(model.categoryId);
            }

            if(model.groupId != Long.MAX_VALUE)
            {
                builder.append(" AND ProdGroup_Id = ");
                builder.append(model.groupId);
            }

            if(model.typeId != Long.MAX_VALUE)
            {
                builder.append(" AND ProductType_Id = ");
                builder.append(model.typeId);
            }
        }

        builder.append(" ");

        return builder.toString();
    }

    /**
     * ORs the chosen category, group and type id lists inside one AND (...) group. A null list is
     * skipped, and the first list present opens the parenthesis. Example: categories [1,2] and
     * types [5] give " AND (ProdCategory_Id IN (1,2)  OR  ProductType_Id IN (5) ) ". A null model,
     * or all lists null, gives an empty string.
     */
    private static String getClassifierFilter(ProductFiltersTreeAdapter.ProductInfoModel model)
    {
        StringBuilder builder = new StringBuilder();

        if(model != null)
        {
            if(model.categories != null)
            {
                builder.append(" AND (ProdCategory_Id IN (");
                builder.append(TextUtils.join(",", model.categories));
                builder.append(") ");
            }

            if(model.groups != null)
            {
                builder.append((model.categories != null) ? " OR " : " AND (");
                builder.append(" ProdGroup_Id IN (");
                builder.append(TextUtils.join(",", model.groups));
                builder.append(") ");
            }

            if(model.types != null)
            {
                builder.append((model.categories != null || model.groups != null) ? " OR " : " AND (");
                builder.append(" ProductType_Id IN (");
                builder.append(TextUtils.join(",", model.types));
                builder.append(") ");
            }

            // Closes the parenthesis only when one of the lists opened it.
            if(model.categories != null || model.groups != null || model.types != null)
            {
                builder.append(") ");
            }
        }

        return builder.toString();
    }

    /**
     * Quotes each id by prefixing it with a comma, then removes the first comma. Example: A and B
     * yield ('A','B'). An empty list gives (), which update avoids by handling the empty selection
     * separately.
     */
    public static String getAltClassificationFilterStr(AltClassificationFiltersTreeAdapter.AltClassificationInfoModel model) {
        String items = "(";
        for (String iterator : model.altClassifications) {
            items = items.concat(",'" + iterator + "'");
        }
        items = items.concat(")");
        return items.replaceFirst(",", "");
    }

    /**
     * Splits the selected ids by parent so update can AND the groups. Example: A and B under
     * parent P and C under Q give ('A','B') and ('C'). Selected ids that are not on the deepest
     * level produce no group, and an empty result adds no clause in update.
     */
    public static ArrayList<String> getAltClassificationFilterGrouped(AltClassificationFiltersTreeAdapter.AltClassificationInfoModel model) {
        final ArrayList<String> altClassificationsGrouped = new ArrayList<>();
        String items;

        // ids of the deepest level, grouped by ifnull(PAClasParent_ID, '-')
        final String sql = SQL_GET_ALT_CLASSIFICATIONS
                .replace("[PAClas_ID]", getAltClassificationFilterStr(model));

        // try-with-resources closes the cursor; when no row comes back, moveToFirst is false and
        // the list stays empty.
        try (Cursor cursor = MainDbProvider.query(sql)) {
            if(cursor.moveToFirst()) {
                do {
                    items = "(" + cursor.getString(cursor.getColumnIndexOrThrow("items")) + ")";
                    altClassificationsGrouped.add(items);
                } while(cursor.moveToNext());
            }
        }

        return altClassificationsGrouped;
    }

    /**
     * Same comma-stripping scheme as the alt-classification list, but with unquoted integer ids:
     * selected 3 and 7 give (3,7). update calls it only when at least one brand is selected.
     */
    private static String getBrandFilter(MultiSelectValue models)
    {
        String brand = "(";
        for (ListItemValueModel item : models.getSelected()) {
            brand += "," + item.filterIntId;
        }
        brand += ")";

        return brand.replaceFirst(",", "");
    }

    /**
     * Builds a command with mode -1 and fromId 0 and returns the filter text it exposes. The promo
     * preference is read here, since this entry point does not take it as a parameter.
     */
    public static String makeFavoriteFilterSQL(long outletId, long orderNo, OrderListFilters filter, boolean hasRecommendedFilterStr, boolean useRecValue, Long baseOrderNo)
    {
        boolean useInbevPromo = Preferences.getObj().B_USE_INBEV_PROMO.get();
        return new DbProductListCmdL(outletId, orderNo, filter, hasRecommendedFilterStr, useRecValue, -1, 0, null, baseOrderNo, useInbevPromo).getSqlFilter().toString();
    }

    /**
     * Asks MainDbProvider to validate the full SQL for mode -1 and fromId 0, so filter text from
     * rules, custom and favourites filters is checked in its final place in the statement.
     */
    public static boolean validateProductListQuery(long outletId, long orderNo, OrderListFilters filter, boolean hasRecommendedFilterStr, boolean useRecValue, Long baseOrderNo)
    {
        boolean useInbevPromo = Preferences.getObj().B_USE_INBEV_PROMO.get();
        DbProductListCmdL dbProductListCount = new DbProductListCmdL(outletId, orderNo, filter, hasRecommendedFilterStr, useRecValue, -1, 0, null, baseOrderNo, useInbevPromo);
        return MainDbProvider.validateSql(dbProductListCount.getSqlCommand());
    }


    /**
     * Reads the promo preference and delegates; the overload below lets callers fix that flag
     * themselves.
     */
    public static DbProductListCmdL getOrderProductList(long outletId, long orderNo, OrderListFilters filter, boolean hasRecommendedFilterStr, boolean useRecValue, int mode, int fromId, Integer productId, Long baseOrderNo) {
        return getOrderProductList(outletId, orderNo, filter, hasRecommendedFilterStr, useRecValue, mode, fromId, productId, baseOrderNo, Preferences.getObj().B_USE_INBEV_PROMO.get());
    }

    public static DbProductListCmdL getOrderProductList(long outletId, long orderNo, OrderListFilters filter, boolean hasRecommendedFilterStr, boolean useRecValue, int mode, int fromId, Integer productId, Long baseOrderNo, boolean useInbevPromo) {
        return new DbProductListCmdL(outletId, orderNo, filter, hasRecommendedFilterStr, useRecValue, mode, fromId, productId, baseOrderNo, useInbevPromo);
    }

    /**
     * Its update fills mSqlCmd with the product list SQL and mSqlFilterExpression with the filter
     * part. The constructor runs update once, and update can be called again to rebuild the
     * command for another page, item or filter.
     */
    public static class DbProductListCmdL extends FilterSqlCommand {

        /* Modes for building the product list command */
        private static final int MODE_RECORD_COUNT = -1;
        /**
         * These modes decide how getCoreSubquery windows tmpProductsSortOrder by rowid around
         * fromId.
         */
        private static final int MODE_PREV_SET = 0;
        private static final int MODE_NEXT_SET = 1;
        private static final int MODE_WHOLE_SET = 2;
        private static final int MODE_CURRENT_ITEM = 3;
        private static final int MODE_PARTIAL_REFRESH = 4;

        /**
         * The fourth and fifth arguments reach update as useRecValue and hasRecColumn, in that
         * order.
         */
        public DbProductListCmdL(long outletId, long orderNo, OrderListFilters filter, boolean useRecValue, boolean hasRecColumn, int mode, int fromId, Integer productId, Long baseOrderNo, boolean useInbevPromo) {
            update(outletId, orderNo, filter, useRecValue, hasRecColumn, mode, fromId, productId, baseOrderNo, useInbevPromo);
        }

        /**
         * Fills SQL_ORDER_LIST_CORE_SUBQUERY. That query joins tmpProductsSortOrder rows to
         * product, working line, distribution, consumer unit, stock, PLU and pricing data for the
         * order, leaves out bonus products, and carries pso.rowid as __rowid__ so the next call
         * can resume from a position. A mode not covered by the switch leaves the query empty.
         */
        private String getCoreSubquery(final int mode, final int fromId) {
            String query = "";
            String rowidCondition;
            String rowidSortModifier;
            // Default page is 200 rows; the whole-set mode uses 501 rows on each side of fromId.
            String limit = Integer.toString(MODE_WHOLE_SET == mode ? 501 : 200);

            switch (mode) {
                case MODE_RECORD_COUNT:
                    rowidSortModifier = "DESC";
                    // Record-count mode reads backwards from fromId and excludes fromId itself.
                    rowidCondition = "pso.rowid<" + fromId;
                    query = SQL_ORDER_LIST_CORE_SUBQUERY
                            .replace("[rowidSortModifier]", rowidSortModifier)
                            .replace("[limit]", limit)
                            .replace("[rowidCondition]", rowidCondition);
                    break;
                case MODE_PREV_SET:
                // Both modes fetch up to 100 rows at or before fromId and up to 100 after it. The
                // first half is read in descending rowid so that LIMIT keeps the rows nearest
                // fromId. Example: fromId 250 with no rows filtered gives rowids 151 to 250 and
                // 251 to 350.
                case MODE_PARTIAL_REFRESH: {
                    limit = Integer.toString(100);
                    rowidSortModifier = "DESC";
                    rowidCondition = "pso.rowid<=" + fromId;
                    String without_last_row =
                            SQL_ORDER_LIST_CORE_SUBQUERY
                                    .replace("[rowidSortModifier]", rowidSortModifier)
                                    .replace("[limit]", limit)
                                    .replace("[rowidCondition]", rowidCondition);
                    rowidSortModifier = "ASC";
                    rowidCondition = " pso.rowid>" + fromId;
                    String with_last_row =
                            SQL_ORDER_LIST_CORE_SUBQUERY
                                    .replace("[rowidSortModifier]", rowidSortModifier)
                                    .replace("[limit]", limit)
                                    .replace("[rowidCondition]", rowidCondition);
                    // UNION ALL of the two windows. The enclosing subquery in
                    // SQL_ORDER_PRODUCT_LIST_L orders by __rowid__ again, which puts the
                    // descending first half back in list order.
                    query = "SELECT * FROM (" + without_last_row + ")" + " UNION ALL " + "SELECT * FROM (" + with_last_row + ")";
                    break;
                }
                case MODE_NEXT_SET:
                    rowidSortModifier = "ASC";
                    rowidCondition = "pso.rowid>" + fromId;
                    query = SQL_ORDER_LIST_CORE_SUBQUERY
                            .replace("[rowidSortModifier]", rowidSortModifier)
                            .replace("[limit]", limit)
                            .replace("[rowidCondition]", rowidCondition);
                    break;
                // Same split as the previous-set mode, with 501 rows on each side.
                case MODE_WHOLE_SET: {
                    rowidSortModifier = "DESC";
                    rowidCondition = "pso.rowid<=" + fromId;
                    String without_last_row =
                            SQL_ORDER_LIST_CORE_SUBQUERY
                                    .replace("[rowidSortModifier]", rowidSortModifier)
                                    .replace("[limit]", limit)
                                    .replace("[rowidCondition]", rowidCondition);
                    rowidSortModifier = "ASC";
                    rowidCondition = "pso.rowid>" + fromId;
                    String with_last_row =
                            SQL_ORDER_LIST_CORE_SUBQUERY
                                    .replace("[rowidSortModifier]", rowidSortModifier)
                                    .replace("[limit]", limit)
                                    .replace("[rowidCondition]", rowidCondition);
                    query = "SELECT * FROM (" + without_last_row + ")" + " UNION ALL " + "SELECT * FROM (" + with_last_row + ")";
                    break;
                }
                // Fetches the single row at exactly fromId. update also skips every filter in this
                // mode, so the row is found even when the current filters would hide it.
                case MODE_CURRENT_ITEM:
                    limit = Integer.toString(1);
                    rowidSortModifier = "ASC";
                    rowidCondition = "pso.rowid=" + fromId;
                    query = SQL_ORDER_LIST_CORE_SUBQUERY
                            .replace("[rowidSortModifier]", rowidSortModifier)
                            .replace("[limit]", limit)
                            .replace("[rowidCondition]", rowidCondition);
                    break;
            }

            // With real-time pricing, a working line's stored BasePrice wins over the price list
            // price.
            return query.replace("[Price]",
                    Preferences.getObj().B_USE_REAL_TIME_PRICING.get() ? "ifnull(o.BasePrice, pr.Price)" : "pr.Price");
        }

        /**
         * Rebuilds the command from scratch. First it builds the WHERE additions from the filter,
         * then it picks optional joins and expressions from preferences and cache subqueries, and
         * last it fills SQL_ORDER_PRODUCT_LIST_L in one replace chain. Nothing carries over from
         * an earlier call.
         */
        public void update(long outletId, long orderNo, OrderListFilters filter, boolean useRecValue, boolean hasRecColumn,
                           int mode, int fromId, Integer productId, Long baseOrderNo, boolean useInbevPromo) {
            StringBuilder productListFilterSql = new StringBuilder();

            // Skipped in current-item mode so that a single refreshed row is not filtered away.
            if (mode != MODE_CURRENT_ITEM) {
                productListFilterSql = new StringBuilder(getClassifierFilter(filter.getProductInfo()));
                // Subcategory -1 adds only a space, 0 adds nothing, and any other id restricts
                // ProdSubCategory_ID.
                if (filter.getSubCategory() == -1) {
                    productListFilterSql.append(" ");
                } else if (filter.getSubCategory() != 0) {
                    productListFilterSql.append(" AND ProdSubCategory_ID=").append(filter.getSubCategory());
                }
                if ((filter.getAltClassificationInfo() != null) && (filter.getAltClassificationInfo()
                        .altClassifications != null)) {
                    // A non-null but empty selection keeps every product that has any
                    // alt-classification link. Otherwise the AND preference gives one IN clause
                    // per parent group, and without it a single IN clause covers all ids.
                    if (filter.getAltClassificationInfo()
                            .altClassifications.size() == 0) {
                        productListFilterSql.append(" AND p.Product_Id IN(SELECT pacl.Product_Id FROM tblProductAltClassificationLinks pacl)");
                    } else if (Preferences.getObj()
                            .B_FILTER_PRODUCTS_ALT_CLASSIFICATION_BY_AND.get()) {
                        for (String entry : getAltClassificationFilterGrouped(
                                filter.getAltClassificationInfo())) {
                            productListFilterSql.append(
                                    " AND p.Product_Id IN(SELECT pacl.Product_Id FROM tblProductAltClassificationLinks pacl WHERE pacl.PAClas_ID IN");
                            productListFilterSql.append(entry);
                            productListFilterSql.append(")");
                        }
                    } else {
                        productListFilterSql.append(
                                " AND p.Product_Id IN(SELECT pacl.Product_Id FROM tblProductAltClassificationLinks pacl WHERE pacl.PAClas_ID IN");
                        productListFilterSql.append(getAltClassificationFilterStr(filter.getAltClassificationInfo()));
                        productListFilterSql.append(")");
                    }

                }
                // Applies only when at least one brand is selected, which keeps getBrandFilter
                // from building an empty list.
                if ((filter.getBrand() != null) && (filter.getBrand().getSelectedSize() != 0)) {
                    productListFilterSql.append(" AND ProductBrand_Id IN").append(getBrandFilter(filter.getBrand()));
                }
                // Unit filter applies only for positive unit ids.
                if (filter.getUnit() > 0) {
                    productListFilterSql.append(" AND p.Unit_id=").append(filter.getUnit());
                }
                // getUpl(orderNo) is called twice. Its id list fills every [uplFilterItems] in the
                // UPL condition.
                if (!TextUtils.isEmpty(filter.getUpl(orderNo))) {
                    productListFilterSql.append(SQL_UPL_FILTER_CONDITION
                            .replace("[uplFilterItems]", filter.getUpl(orderNo)));
                }
                if (filter.getNonZeroStock()) {
                   productListFilterSql.append(sORDERED_NON_ZERO_STOCK_FITER);
                }
                // Uses the s alias of whichever stock join [productStocksQuery] becomes.
                if (filter.getNegativeStock()) {
                    productListFilterSql.append(" AND s.Stock<0");
                }
                if (filter.getUnmarkedDistribution()) {
                    productListFilterSql.append(sDIST_UNMARKED_EXPRESSIONS);
                }

                // This text, like the custom and favourites filters below, passes through the
                // later replace chain, so any placeholder it holds, such as the one in
                // sNECESSARY_DIST_UNMARKED_EXPRESSIONS, gets filled.
                final String rulesFilterExpression = filter.getRulesFilterExpression();
                if (!TextUtils.isEmpty(rulesFilterExpression)) {
                               productListFilterSql.append(rulesFilterExpression);
                }

                if (filter.getDiscountOverused()) {
                    productListFilterSql.append(SQL_DISCOUNT_OVERUSED_FILTER);
                }

                if (filter.getOrderedProducts()) {
                    productListFilterSql.append(sORDERED_EXPRESSIONS);
                }

                // The outlet id and the raw type list are filled here, before the text joins the
                // filter.
                if (!TextUtils.isEmpty(filter.getLastSoldFilter())) {
                    productListFilterSql.append(SQL_LAST_SOLD_PRODUCT_FILTER
                            .replace("[outletId]", Long.toString(outletId))
                            .replace("[lastSoldTypes]", filter.getLastSoldFilter()));
                }
                if (!TextUtils.isEmpty(filter.getCustomFilter())) {
                    productListFilterSql.append(" ").append(filter.getCustomFilter());
                }
                if (!TextUtils.isEmpty(filter.getFavoritesFilter())) {
                    productListFilterSql.append(" ").append(filter.getFavoritesFilter());
                }
                // pso.recQty is NULL unless populateSortOrder computed recommendations. NULL!=0 is
                // not true, so without that step this filter keeps no rows.
                if (filter.getShowRecommendedProducts()) {
                    productListFilterSql.append(" AND pso.recQty!=0");
                }

                productListFilterSql.append(getProductFilterQuery(filter.getProductModel()));

            }

            // Recommendation type id for the tblOrderRecommendData join in the outer query.
            String recommendedType = Preferences.getObj().I_ORDER_RECOMMENDED_TYPE.get().toString();
            String optionalRecommendationForProductQuery = "";
            String recommendedQtyExpression = "0";
            // With the recommendation sort or the recommended-only filter, the quantity
            // populateSortOrder already stored is reused through p.recQty. Otherwise the
            // recommendation subquery is joined here, and an empty subquery leaves the quantity at
            // 0.
            if (hasRecColumn) {
                if (filter.getRecommededOrderSortType() == eSortType.eDesc || filter.getShowRecommendedProducts()) {
                    recommendedQtyExpression = "ifnull(p.recQty,0)";
                } else {
                    optionalRecommendationForProductQuery = OrderRecommendedEngine.getOptionalRecommendationForProduct();
                    if (!TextUtils.isEmpty(optionalRecommendationForProductQuery)) {
                        recommendedQtyExpression = "ifnull(rec.Qty, 0)";
                    }
                }
            }

            // The filter field takes this same builder, not a copy, so the search clause appended
            // next is part of it as well.
            mSqlFilterExpression = productListFilterSql;

            // Search is skipped in current-item mode. The PLU column, last in sSearchFields, is
            // searched only when the PLU preference is on.
            if (MODE_CURRENT_ITEM != mode && !TextUtils.isEmpty(filter.getSearchText())) {
                productListFilterSql.append(Utils.genSearchStr(UserPrefs.getObj().B_SHOW_PRODUCT_CODE_PLU.get() ? sSearchFields : Arrays.copyOf(sSearchFields, sSearchFields.length-1), filter.getSearchText()));
            }

            // For a single product, the last-sold subquery's commented-out product condition
            // becomes a live one, narrowing it to that product. A subquery without that marker is
            // left unchanged by the replace.
            String lastSoldSubquery = ProductCache.getLastSoldSubquery();
            if (productId != null && lastSoldSubquery != null)
            {
                lastSoldSubquery =lastSoldSubquery.replace("/*AND lsp.Product_Id=[productId]*/", "AND lsp.Product_Id="+productId);
            }

            // Distribution-necessary flag. It stays 0 unless the caller allows it and the
            // preference is on. It is then 1 for every product, or, with selective distribution
            // active, the flag from the joined dn subquery, with 0 for products it lacks.
            String distributionNecessaryExpression = "0";
            String distributionNecessaryQuery = "";
            if (useRecValue &&
                    Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()) {

                if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
                    distributionNecessaryQuery = "LEFT JOIN ("
                            + OrderRecommendedParamHolder.getSelectiveDistributionQuery()
                            + ") dn ON p.Product_id=dn.Productid ";

                    distributionNecessaryExpression = "ifnull(dn.distributionNecessary!=0,0)";
                } else {
                    distributionNecessaryExpression = "1";
                }
            }

            // Each 1 or 0 becomes the WHERE condition of one customer-card branch, so a disabled
            // source adds no rows. SAVE_VISIT_HISTORY is inserted as text into the LIMIT on
            // earlier visits.
            String showRecentDistribution = Preferences.getObj().B_SHOW_LAST_DISTRIBUTION.get() ? "1" : "0";
            String showRecentOrdering = Preferences.getObj().B_SHOW_LAST_ORDERING.get() ? "1" : "0";
            String showRecentLastSalout = Preferences.getObj().B_SHOW_LAST_SAL_OUT.get() ? "1" : "0";
            String showRecentEstimate = (UserPrefs.getObj().ENABLE_ESTIMATE_ORDER.get()) ? "1" : "0";
            String resentVisitNumbers = UserPrefs.getObj().SAVE_VISIT_HISTORY.get();

            String customerCardQuery = SQL_CUSTOMER_CARD
                    .replace("[showRecentDistribution]", showRecentDistribution)
                    .replace("[showRecentOrdering]", showRecentOrdering)
                    .replace("[showRecentLastSalout]", showRecentLastSalout)
                    .replace("[showRecentEstimate]", showRecentEstimate)
                    .replace("[resent_visits_max_rows]", resentVisitNumbers);

            // The promo flag picks a matching pair of selection and join from the same index, so
            // the columns and the aliases they use stay consistent.
            String promoDiscountSelections = SQL_PROMO_DISCOUNT_SELECTIONS[useInbevPromo ? 1 : 0];
            String promoDiscountSubquery = SQL_PROMO_DISCOUNT_SUBQUERY[useInbevPromo ? 1 : 0];
            String elfaSelections; String elfaSubquery;
            // With custom fields on, two custom fields are joined for a product only when the
            // outlet of the working visit has a UPL whose name starts with the given prefix and
            // whose begin date is the first day of the current month. Otherwise both columns are
            // empty strings, so the column list keeps the same shape.
            if(UserPrefs.getObj().DISPLAY_PRODUCT_CUSTOM_FIELDS.get()) {
                elfaSelections =  "pcft.FValue placementInOutlet, pcf.FValue specialPrice,";
                elfaSubquery =
                        "LEFT JOIN tblProductsCustomField pcft " +
                        "ON pcft.CustomKey = p.Product_Id " +
                        "AND pcft.FName = 'FS1' " +
                        "AND EXISTS (" +
                            "SELECT 1 " +
                            "FROM tblOutletUPLMap oum " +
                            "INNER JOIN tblUplProperties up ON oum.UPL_Id=up.UPL_Id " +
                            "WHERE oum.OL_Id = (SELECT ch.Ol_Id FROM tblOutletCardH ch " +
                                "WHERE ch.Edit=1) " +
                            "AND up.UplName LIKE 'Расстановка в ТТ%' " +
                            "AND date(up.begin_time)=date(julianday('now', 'localtime', 'start of month'))" +
                        ") " +
                        "LEFT JOIN tblProductsCustomField pcf " +
                        "ON pcf.CustomKey = p.Product_Id " +
                        "AND pcf.FName = 'FS2' " +
                        "AND EXISTS (" +
                                "SELECT 1 " +
                                "FROM tblOutletUPLMap oum " +
                                "INNER JOIN tblUplProperties up ON oum.UPL_Id=up.UPL_Id " +
                                "WHERE oum.OL_Id = (SELECT ch.Ol_Id FROM tblOutletCardH ch WHERE ch.Edit=1) " +
                                "AND up.UplName LIKE 'Спец-расценка%' " +
                                "AND date(up.begin_time)=date(julianday('now', 'localtime', 'start of month'))" +
                        ") ";
            }
            else
            {
                elfaSelections = "'' placementInOutlet, '' specialPrice,";
                elfaSubquery = "";
            }

            // When tare prices are folded into order totals with automatic packages, exchange
            // bottles are hidden from the list. The totals query uses the same [tare_calculate]
            // placeholder name under the same preferences, but there it adds the tare price
            // instead.
            String exchBottleExclude;
            if (Preferences.getObj().B_USE_TARE_PRICE_IN_SUMMARY_VALUE.get() && Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get())
                exchBottleExclude = " AND (p.IsExchangeBottle = 0 OR p.IsExchangeBottle ISNULL) ";
            else
                exchBottleExclude = " ";

            // The order of the chain matters. [coreSubquery] goes first because the core text
            // carries many of the later placeholders. [productFilter] precedes
            // [distributionNecessaryExpression] so placeholders inside filter text are filled.
            // [productStocksQuery] precedes [baseOrderNo]. [outletId] and [orderNo] come last
            // because the pricing expression, analog column, promo join and price list fragments
            // contain them.
            mSqlCmd = SQL_ORDER_PRODUCT_LIST_L
                    .replace("[coreSubquery]", getCoreSubquery(mode, fromId))
                    .replace("[tare_calculate]", exchBottleExclude)
                    .replace("[pricingSubqueries]", Preferences.getObj().B_PRICING_ENABLED.get() ? SQL_PRICING_SUBQUERIES : "")
                    .replace("[pricingCondition]",Preferences.getObj().B_PRICING_ENABLED.get() ? SQL_PRICING_SHOW_PRODUCT_CONDITION_ENABLE : "")
                    .replace("[isPricingProductExpression]", Preferences.getObj().B_PRICING_ENABLED.get() ? SQL_PRICING_PRODUCT_EXPRESSION : "0")
                    .replace("[analogColumn]", Preferences.getObj().B_USE_ANALOGS.get() ? SQL_ANALOGS_COLUMN_EXPRESSION : "-1")
                    .replace("[discountSubquery]", ProductCache.getDiscountSubquery(productId))
                    .replace("[lastSoldExpression]", lastSoldSubquery != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                    .replace("[lastSoldQuery]", lastSoldSubquery != null ? lastSoldSubquery : "")
                    .replace("[productFilter]", FilterHelper.setupGps(productListFilterSql.toString()))
                    .replace("[distributionNecessaryExpression]", distributionNecessaryExpression)
                    .replace("[distributionNecessaryQuery]", distributionNecessaryQuery)
                    .replace("[recommendedQty]", recommendedQtyExpression)
                    .replace("[optionalRecommendationForProduct]", optionalRecommendationForProductQuery)
                    .replace("[customerCard]", customerCardQuery)
                    .replace("[OrderRecommendType_Id]", recommendedType)
                    .replace("[productStocksQuery]", SQL_ORDER_LIST_PRODUCT_STOCK_QUERIES[baseOrderNo == null ? 0 : 1])
                    .replace("[baseOrderStocksFilter]", baseOrderNo == null ? "" : "AND (s.Stock-ifnull(o.Product_QTY+o.IsReturnable, 0))>0")
                    .replace("[priceListQuery]", SQL_ORDER_LIST_PRICE_LIST_QUERIES[baseOrderNo != null ? 1 : 0])
                    .replace("[baseOrderNo]", baseOrderNo == null ? "" : baseOrderNo.toString())
                    .replace("[promo_discount_selections]", promoDiscountSelections)
                    .replace("[promo_discount_subquery]", promoDiscountSubquery)
                    .replace("[elfa_selections]", elfaSelections)
                    .replace("[elfa_subquery]", elfaSubquery)
                    .replace("[outletId]", Long.toString(outletId))
                    .replace("[orderNo]", Long.toString(orderNo));
        }

        public String getSqlCmd() {
            return mSqlCmd;
        }

        /**
         * Runs the built SQL through OrderProductDao on every call; no rows are kept between
         * calls.
         */
        public List<OrderProductListModel> getItems() {
            return OrderProductDao.get().getOrderProductList(mSqlCmd);
        }

        /**
         * Meant for current-item mode: returns the first row, or null when the query finds none.
         */
        public OrderProductListModel getOrderProductModel(){
            List<OrderProductListModel> list = getItems();
            return list.size() > 0 ? list.get(0) : null;
        }
    }

    // Analog state column of the product list
    private static final String SQL_ANALOGS_COLUMN_EXPRESSION = "(SELECT CASE WHEN sum(ifnull(vwoda.Product_Qty,0.0)) == 0 THEN 0 WHEN sum(ifnull(vwoda.Product_Qty,0.0)*(pa.IsFullReplacement<>0)) > 0 AND sum(ifnull(vwoda.Product_Qty,0.0)*(pa.IsFullReplacement=0))=0 THEN 1 WHEN sum(ifnull(vwoda.Product_Qty,0.0)*(pa.IsFullReplacement<>0))=0 AND sum(ifnull(vwoda.Product_Qty,0.0)*(pa.IsFullReplacement=0))>0 THEN 2 WHEN sum(ifnull(vwoda.Product_Qty,0.0)*(pa.IsFullReplacement<>0))>0 AND sum(ifnull(vwoda.Product_Qty,0.0)*(pa.IsFullReplacement=0))>0 THEN 3 ELSE -1 END state FROM tblProductAnalogs pa INNER JOIN (SELECT p.Product_Id Product_Id FROM tblProducts p, tblPriceList l, (SELECT Payform_Id FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000)) pf WHERE l.Payform_Id=pf.Payform_Id AND l.Product_id=p.Product_id AND l.Price!=0 ) tps ON pa.AnalogProduct_Id=tps.Product_Id LEFT JOIN tblProductStocks ps ON pa.AnalogProduct_Id=ps.Product_Id LEFT JOIN tblOutletOrderD od ON pa.AnalogProduct_Id=od.Product_Id AND od.Edit<>0 LEFT JOIN vwOutletOrderDAnalog vwoda ON pa.AnalogProduct_Id = vwoda.AnalogProduct_Id AND p.Product_Id=vwoda.Product_Id AND vwoda.OrderNo=[orderNo] WHERE pa.Product_Id = p.Product_Id AND (ps.Stock <> 0.0 OR (ps.Stock = 0.0 AND ifnull(od.Product_qty, 0.0) <> 0.0)) ORDER BY pa.SortOrder )";

    /**
     * Batch run by startEditOrders for one visit. In order, it drops existing working lines; sets
     * SyncStatus=1 on stock rows of stock-accounted warehouses for products in the visit's orders
     * without a printed tax form; copies each Edit=0 header that is neither printed nor paid into
     * a working header; copies its lines with Edit 1; and rebuilds the working promo, trace, bonus
     * selection and delivery tables from their saved counterparts. Later steps find orders through
     * headers with Edit other than 0, so the header copy must run first.
     */
    private static final String SQL_START_ORDER_EDITING_QUERIES[] = {
            "DELETE FROM tblOutletOrderD WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH oh WHERE oh.OLCard_Id = [OLCard_Id]) AND Edit!=0",
            "UPDATE tblProductStocks " +
            "SET SyncStatus=1 " +
            "WHERE W_Id IN ( " +
                "SELECT oh.W_id " +
                " FROM tblOutletOrderH oh, tblWarehouses w " +
                "WHERE oh.OLCard_Id = [OLCard_Id] " +
                " AND oh.W_id=w.W_id AND w.StockAccounting!= 0 AND oh.IsTaxFormPrinted != 1 " +
            ") " +
            " AND Product_id IN( " +
                " SELECT Product_id FROM tblOutletOrderD WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH oh WHERE oh.OLCard_Id = [OLCard_Id] AND oh.IsTaxFormPrinted != 1) " +
            " ) ",
            "INSERT INTO tblOutletOrderH " +
            "(OLCard_Id,OrderNo,OLOrderDate,OrderExecutionDate,PayForm_Id,ResponsiblePerson,Signature,OLOrderAmount,Discount,ConsumerUnit,OLDeliveryAddress,ProxySeries,ProxyNumber,ProxyDate,VatCalcMode,VAT_Sum,TransportCost,W_Id,Operation_Id,Comments,IsReturn,TaxFactureNo,IsLocalProducts,HasUnboundPayments,IsCompleted,PayDate,OrderingTime,Edit,Signature,CustNumber, NextVisitDate, InvestmentId, PayFormType, PComp_Id, PCDistr_id,PromoActivities_ID, IsPromoActivity, BaseOrderNo, DiscountWithoutPromo, AppliedPromoInfo, PromoActivationCount, AgreementId, DraftOrder, DeliveryType ) " +
            "SELECT " +
                "OLCard_Id,oh.OrderNo,OLOrderDate,OrderExecutionDate,PayForm_Id,ResponsiblePerson,Signature,OLOrderAmount,Discount,ConsumerUnit,OLDeliveryAddress,ProxySeries,ProxyNumber,ProxyDate,VatCalcMode,VAT_Sum,TransportCost,W_Id,Operation_Id,Comments,IsReturn,TaxFactureNo,IsLocalProducts,HasUnboundPayments,IsCompleted,PayDate,OrderingTime," +
                "(SELECT count(*) FROM tblOutletOrderH ohI WHERE ohI.Edit = 0 AND ohI.OLCard_Id = oh.OLCard_Id AND oh.OrderNo  >= ohI.OrderNo ), " +
                "(SELECT Signature FROM tblOutletOrderH WHERE OrderNo = oh.OrderNo AND Edit=ifnull((SELECT max(Edit) + 1 FROM tblOutletOrderH WHERE OlCard_id = (SELECT OlCard_id FROM tblOutletOrderH) AND Edit != 0), 1)), " +
                "CustNumber,NextVisitDate, InvestmentId, PayFormType, PComp_Id, PCDistr_id, PromoActivities_ID, IsPromoActivity, BaseOrderNo, DiscountWithoutPromo, AppliedPromoInfo, PromoActivationCount, AgreementId, DraftOrder, DeliveryType " +
            "FROM tblOutletOrderH oh " +
            "LEFT JOIN (" +
                "SELECT op.OrderNo, SUM(p.TotalSum + p.VAT_Sum) PayedAmountSum " +
                "FROM tblOrderPayments op " +
                "INNER JOIN tblPayments p ON p.PaymentID = op.PaymentID " +
                "GROUP BY op.OrderNo " +
            ") payment ON oh.OrderNo = payment.OrderNo " +
            "WHERE oh.Edit=0 AND oh.OLCard_Id=[OLCard_Id] " +
            "AND oh.IsTaxFormPrinted != 1 AND payment.PayedAmountSum IS NULL ",
            "INSERT INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, LocalProductCode,PromotionPeriodId, ConsumerUnitId, Edit, PromoActivities_ID, DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo, ReturnReasonId) " +
            "SELECT d.OrderNo, d.Product_Id, d.Price, d.Discount, d.BasePrice, d.IsReturnable, d.Product_qty, d.VAT, d.Recommend_qty, d.LocalProductCode, d.PromotionPeriodId,d.ConsumerUnitId, 1, d.PromoActivities_ID, d.DiscountWithoutPromo, d.BasePriceWithoutPromo, d.QtyWithoutPromo, d.ReturnReasonId " +
            "FROM tblOutletOrderD d, tblOutletOrderH h " +
            "LEFT JOIN (" +
                "SELECT op.OrderNo, SUM(p.TotalSum + p.VAT_Sum) PayedAmountSum " +
                "FROM tblOrderPayments op " +
                "INNER JOIN tblPayments p ON p.PaymentID = op.PaymentID " +
                "GROUP BY op.OrderNo " +
            ") payment ON h.OrderNo = payment.OrderNo " +
            "WHERE OLCard_Id=[OLCard_Id] AND d.Edit=0 AND d.OrderNo=h.OrderNo AND h.Edit!=0 " +
            "AND h.IsTaxFormPrinted != 1 AND payment.PayedAmountSum IS NULL ",
            "DELETE FROM tblOutletOrderDPromo_E WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id] AND Edit!=0)",
            "INSERT INTO tblOutletOrderDPromo_E (OrderNo, ActivationOrder, Product_Id, ActionType, PromoActivities_ID, ContractTerm_ID, Price, Discount, OrderedQty, Protected, Edit, MaxBonusProductQty) SELECT OrderNo, ActivationOrder, Product_Id, ActionType, PromoActivities_ID, ContractTerm_ID, Price, Discount, OrderedQty, Protected, 1, MaxBonusProductQty FROM tblOutletOrderDPromo WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id] AND Edit!=0) " +
                "UNION ALL SELECT OrderNo, ActivationOrder, -1, ActionType, PromoActivities_ID, ContractTerm_ID, null, Discount, null, Protected, 1 , null FROM tblOutletOrderHPromo WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id] AND Edit!=0)" +
                "UNION ALL SELECT od.OrderNo,ifnull((SELECT max(ActivationOrder) FROM tblOutletOrderDPromo p WHERE od.OrderNo=p.OrderNo AND od.Product_Id=p.Product_Id), 0)+1,od.Product_Id,0,-1,NULL,NULL,0.0,NULL,1,1,NULL FROM tblOutletOrderD od " +
                "LEFT JOIN tblOutletOrderDPromo oodp ON od.OrderNo=oodp.OrderNo AND od.Product_Id=oodp.Product_Id AND oodp.ActionType=0 AND oodp.Protected=1 " +
                "WHERE od.OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id] AND Edit!=0) AND od.Edit=1 AND oodp.OrderNo IS NULL",
            "DELETE FROM tblOutletOrderPromoTrace_E",
            "INSERT INTO tblOutletOrderPromoTrace_E (OrderNo, RecNo, Product_Id, Message) SELECT OrderNo, RecNo, Product_Id, Message FROM tblOutletOrderPromoTrace WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id] AND Edit!=0)",
            "DELETE FROM tblPromoBonusProductSelection_E WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id] AND Edit!=0)",
            "INSERT INTO tblPromoBonusProductSelection_E (OrderNo, PromoActivities_ID, Product_Id, Selected, Quantity, QuantityFromMechanic, ProductName, MaxBonusProductQty)SELECT OrderNo, PromoActivities_ID, Product_Id, Selected, Quantity, QuantityFromMechanic, ProductName, MaxBonusProductQty FROM tblPromoBonusProductSelection WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id] AND Edit!=0)",
            "DELETE FROM tblOutletOrdersNovaPoshta_E WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id] AND Edit!=0)",
            "REPLACE INTO tblOutletOrdersNovaPoshta_E (OrderNo, DeliveryType, RecipientWarehouse, DepartmentName, GeographyId, RecipientCity, CityName, RegionGuid, RegionName, Recipient, RecipientMobileNo) SELECT OrderNo, DeliveryType, RecipientWarehouse, DepartmentName, GeographyId, RecipientCity, CityName, RegionGuid, RegionName, Recipient, RecipientMobileNo FROM tblOutletOrdersNovaPoshta WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id] AND Edit!=0)"
    };

    /**
     * Collects the statements that save the given orders, without running them: totals for those
     * orders, then each order's DbOrders save statements, then the bonus, manufacture-date and
     * recommendation working-set saves. Example: orders 12 and 15 give the condition "AND
     * h.OrderNo in (12, 15)". The caller owns execution.
     */
    public static List<String> saveOrder(List<Long> orders) {
        ArrayList<String> queries = new ArrayList<>();
        queries.add(getCancelVisitUpdateOrdersAmountQuery(StringUtils.join(orders, ", ")));
        for (Long orderNo : orders) {
            queries.addAll(DbOrders.saveQueries(orderNo));
        }
        queries.addAll(DbPricingBonusOrdering.saveWorkingSetQueries());
        queries.addAll(DBProductsOrdered.finalSaveManufactureDatesQueries());
        queries.addAll(OutletRecommendWorksetOperations.getCancelVisitSaveQueries());
        return queries;
    }

    /**
     * Runs the visit batch inside MainDbProvider.runInTransaction, replacing [OLCard_Id] in each
     * statement. A working header's Edit is the count of the visit's Edit=0 headers whose OrderNo
     * is not above its own, so orders 101 and 105 of one visit get Edit 1 and 2.
     */
    public static void startEditOrders(long olCardId) {
        MainDbProvider.runInTransaction(() -> {
        for(String sql : SQL_START_ORDER_EDITING_QUERIES) {
            MainDbProvider.execSQL(sql.replace("[OLCard_Id]", Long.toString(olCardId)));
        }
        });
    }

    /**
     * Runs the single-order batch in one transaction, replacing [orderNo] in each statement.
     */
    public static void startEditDocument(long orderNo)
    {
        MainDbProvider.runInTransaction(() -> {
        for(String sql : SQL_START_DOCUMENT_EDITING_QUERIES) {
            MainDbProvider.execSQL(sql.replace("[orderNo]", Long.toString(orderNo)));
        }
        });
    }

    /**
     * Sets up the recommendation parameters, the product cache and the fake distribution for the
     * order, in that order. ProductCache supplies the subqueries that populateSortOrder and
     * DbProductListCmdL join later.
     */
    public static void initTempDataForOrdering(long orderNo) {
        OrderRecommendedParamHolder.init(orderNo);
        ProductCache.init(orderNo, true);
        OrderRecommendedEngine.makeFakeDistribution();
    }

    /**
     * SELECT EXISTS yields 1 or 0, so the result is true when the order has at least one working
     * line.
     */
    public static boolean hasOrders(long orderNo){
        final String sql = SQL_HAS_ORDRDERS.replace("[OrderNo]", Long.toString(orderNo));
        return MainDbProvider.queryForLong(sql) > 0;
    }

    /**
     * Single-order counterpart of the visit batch. It ignores printing and payment, sets
     * SyncStatus=0 on the stock rows, and derives the working header's Edit from max(Edit)+1 over
     * working headers, defaulting to 1; the lines take that header's Edit. The working promo rows
     * combine saved line rows, header rows stored with Product_Id -1, and a default row
     * (PromoActivities_ID -1, discount 0, next ActivationOrder) for each working line that has no
     * protected ActionType 0 row.
     */
    private static final String[] SQL_START_DOCUMENT_EDITING_QUERIES = {
            "DELETE FROM tblOutletOrderD WHERE OrderNo=[orderNo] AND Edit!=0",
            "UPDATE tblProductStocks " +
            "SET SyncStatus=0 " +
            "WHERE W_Id=(SELECT oh.W_id FROM tblOutletOrderH oh, tblWarehouses w WHERE oh.OrderNo=[orderNo] AND oh.W_id=w.W_id AND w.StockAccounting!=0) " +
            "AND Product_id IN(SELECT Product_id FROM tblOutletOrderD WHERE OrderNo=[orderNo])",
            "INSERT INTO tblOutletOrderH (OLCard_Id,OrderNo,OLOrderDate,OrderExecutionDate,PayForm_Id,ResponsiblePerson,Signature,OLOrderAmount,Discount,ConsumerUnit,OLDeliveryAddress,ProxySeries,ProxyNumber,ProxyDate,VatCalcMode,VAT_Sum,TransportCost,W_Id,Operation_Id,Comments,IsReturn,TaxFactureNo,IsLocalProducts,HasUnboundPayments,IsCompleted,PayDate,OrderingTime,Edit,Signature,CustNumber,PComp_Id,NextVisitDate,InvestmentId,PayFormType, PCDistr_id,PromoActivities_ID, IsPromoActivity, BaseOrderNo, DiscountWithoutPromo, AppliedPromoInfo, PromoActivationCount, AgreementId, DraftOrder, DeliveryType ) " +
            "SELECT OLCard_Id,OrderNo,OLOrderDate,OrderExecutionDate,PayForm_Id,ResponsiblePerson,Signature,OLOrderAmount,Discount,ConsumerUnit,OLDeliveryAddress,ProxySeries,ProxyNumber,ProxyDate,VatCalcMode,VAT_Sum,TransportCost,W_Id,Operation_Id,Comments,IsReturn,TaxFactureNo,IsLocalProducts,HasUnboundPayments,IsCompleted,PayDate,OrderingTime,ifnull((SELECT max(Edit)+1 FROM tblOutletOrderH WHERE OlCard_id=(SELECT OlCard_id FROM tblOutletOrderH) AND Edit!=0),1), (SELECT Signature FROM tblOutletOrderH WHERE OrderNo = [orderNo] AND Edit=ifnull((SELECT max(Edit) + 1 FROM tblOutletOrderH WHERE OlCard_id = (SELECT OlCard_id FROM tblOutletOrderH) AND Edit != 0), 1)), CustNumber,PComp_Id,NextVisitDate,InvestmentId,PayFormType, PCDistr_id, PromoActivities_ID, IsPromoActivity, BaseOrderNo, DiscountWithoutPromo, AppliedPromoInfo, PromoActivationCount, AgreementId, DraftOrder, DeliveryType " +
            "FROM tblOutletOrderH " +
            "WHERE Edit=0 AND OrderNo=[orderNo] ",
            "INSERT INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, LocalProductCode,PromotionPeriodId, ConsumerUnitId, Edit, PromoActivities_ID, DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo, ReturnReasonId) " +
            "SELECT d.OrderNo, d.Product_Id, d.Price, d.Discount, d.BasePrice, d.IsReturnable, d.Product_qty, d.VAT, d.Recommend_qty, d.LocalProductCode,d.PromotionPeriodId, d.ConsumerUnitId, h.Edit, d.PromoActivities_ID, d.DiscountWithoutPromo, d.BasePriceWithoutPromo, d.QtyWithoutPromo, d.ReturnReasonId " +
            "FROM tblOutletOrderD d, tblOutletOrderH h " +
            "WHERE d.OrderNo=[orderNo] AND d.Edit=0 AND d.OrderNo=h.OrderNo AND h.Edit!=0",
            "DELETE FROM tblOutletOrderDPromo_E WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OrderNo=[orderNo])",
            "INSERT INTO tblOutletOrderDPromo_E (OrderNo, ActivationOrder, Product_Id, ActionType, PromoActivities_ID, ContractTerm_ID, Price, Discount, OrderedQty, Protected, Edit, MaxBonusProductQty) SELECT OrderNo, ActivationOrder, Product_Id, ActionType, PromoActivities_ID, ContractTerm_ID, Price, Discount, OrderedQty, Protected, 1, MaxBonusProductQty FROM tblOutletOrderDPromo WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit!=0) " +
                "UNION ALL SELECT OrderNo, ActivationOrder, -1, ActionType, PromoActivities_ID, ContractTerm_ID, null, Discount, null, Protected, 1, null FROM tblOutletOrderHPromo WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit!=0)" +
                "UNION ALL SELECT od.OrderNo,ifnull((SELECT max(ActivationOrder) FROM tblOutletOrderDPromo p WHERE od.OrderNo=p.OrderNo AND od.Product_Id=p.Product_Id), 0)+1,od.Product_Id,0,-1,NULL,NULL,0.0,NULL,1,1,NULL FROM tblOutletOrderD od " +
                "LEFT JOIN tblOutletOrderDPromo oodp ON od.OrderNo=oodp.OrderNo AND od.Product_Id=oodp.Product_Id AND oodp.ActionType=0 AND oodp.Protected=1 " +
                "WHERE od.OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit!=0) AND od.Edit=1 AND oodp.OrderNo IS NULL",
            "DELETE FROM tblOutletOrderPromoTrace_E WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit!=0)",
            "INSERT INTO tblOutletOrderPromoTrace_E (OrderNo, RecNo, Product_Id, Message) SELECT OrderNo, RecNo, Product_Id, Message FROM tblOutletOrderPromoTrace WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit!=0)",
            "DELETE FROM tblPromoBonusProductSelection_E WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OrderNo=[orderNo])",
            "INSERT INTO tblPromoBonusProductSelection_E (OrderNo, PromoActivities_ID, Product_Id, Selected, Quantity, QuantityFromMechanic, ProductName, MaxBonusProductQty)SELECT OrderNo, PromoActivities_ID, Product_Id, Selected, Quantity, QuantityFromMechanic, ProductName, MaxBonusProductQty FROM tblPromoBonusProductSelection WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit!=0)",
            "DELETE FROM tblOutletOrdersNovaPoshta_E WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OrderNo=[orderNo])",
            "REPLACE INTO tblOutletOrdersNovaPoshta_E (OrderNo, DeliveryType, RecipientWarehouse, DepartmentName, GeographyId, RecipientCity, CityName, RegionGuid, RegionName, Recipient, RecipientMobileNo) SELECT OrderNo, DeliveryType, RecipientWarehouse, DepartmentName, GeographyId, RecipientCity, CityName, RegionGuid, RegionName, Recipient, RecipientMobileNo FROM tblOutletOrdersNovaPoshta WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OrderNo=[orderNo])"
    };

    public static List<Long> getOrdersToSave() {
        List<Long> orderNo = new ArrayList<>();
        try (Cursor cursor = MainDbProvider.query(SQL_GET_ORDER_TO_SAVE)) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    orderNo.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        }
        return orderNo;
    }

    /**
     * Runs the same query as getOrdersToSave but only asks whether any row exists.
     */
    public static boolean isExistsPaidOrPrintedOrders() {
        return  MainDbProvider.hasRows(SQL_GET_ORDER_TO_SAVE);
    }

    /**
     * Runs the header and line snapshot statements in one execBlock under the given print id.
     * documentNo and documentUUID are inserted into the SQL text exactly as passed.
     */
    public static void savePrintedDocument(String documentNo, String documentUUID) {
        MainDbProvider.execBlock(new String[]{
                sSQL_SAVE_PRINTED_DOCUMENT[0].replace("[OrderNo]", documentNo).replace("[PrintId]", documentUUID),
                sSQL_SAVE_PRINTED_DOCUMENT[1].replace("[OrderNo]", documentNo).replace("[PrintId]", documentUUID)});
    }

    /**
     * Returns the highest report id linked to the act_OrderingItem activity, or -1 when none is
     * linked.
     */
    public static int getClientCardReportId() {
        final String sql = SQL_GET_CLIENT_CARD_REPORT_ID;
        return MainDbProvider.queryForInt(sql);
    }

    /**
     * There is no Edit condition, so every header row of that OrderNo, saved and working, is
     * flagged.
     */
    public static void setDocumentFormPrinted(long orderNo) {
        MainDbProvider.execSQL(SQL_SET_DOCUMENT_FORM_PRINTED.replace("[orderNo]", String.valueOf(orderNo)));
    }

    public static void logPromoEvent(Event event, String text, long orderNo) {
        logPromoEvent(event, text, orderNo, null);
    }

    /**
     * Does nothing unless the promo-activated preference is on. Trace RecNo per order starts at 0
     * and grows by one. productId and text are bound as arguments, so a null productId is stored
     * as NULL and logged as "null".
     */
    public static void logPromoEvent(Event event, String text, long orderNo, Integer productId) {
        if (Preferences.getObj().B_INBEV_PROMO_ACTIVATED.get()) {
            MainDbProvider.execSQL(SQL_LOG_ORDER_PROMO_EVENT.replace("[orderNo]", String.valueOf(orderNo)), productId, text);
            Logger.log(event, Activity.Info, "OrderNo=" + orderNo + ", Product_Id=" + (productId == null ? "null" : String.valueOf(productId)) + " -- " + text);
        }
    }

    /**
     * Runs two statements in one block, and the order is required. The first writes the product's
     * working promo choice: newSelected 0 clears it to -1 with zero discount, and 1 or 2 picks
     * that promo type. The second reads the working contract and promo rows back and sets the line
     * discount to 100 - (1 - contract/100)*(1 - promo/100)*100. Example: contract 10 and promo 20
     * give 100 - 0.9*0.8*100 = 28; with neither row the discount becomes 0.
     */
    public static void setPromoPrice(long orderNo, int productId, int newSelected) {
        MainDbProvider.execBlock(new String[]{
                        SQL_SET_PROMO_PRICE[0].replace(SQL_PARAMETER_ORDER_NO, String.valueOf(orderNo))
                                .replace(SQL_PARAMETER_PRODUCT_ID, String.valueOf(productId))
                                .replace(SQL_PARAMETER_NEW_SELECTED, newSelected == 0 ? SQL_PROMO_ID_EMPTY : SQL_PROMO_ID_NOT_EMPTY)
                                .replace(SQL_PARAMETER_SELECTED, String.valueOf(newSelected)),
                        SQL_SET_PROMO_PRICE[1].replace(SQL_PARAMETER_ORDER_NO, String.valueOf(orderNo))
                                .replace(SQL_PARAMETER_PRODUCT_ID, String.valueOf(productId))});
        logPromoEvent(Event.PromoEasyPricing, "setPromoPrice(newSelected=" + newSelected + ")", orderNo, productId);
    }

    /**
     * Contract rows are deleted first, which also lets setContractTerms pass its check for an
     * existing contract row. They are added back unless priceMode is 2, the value the list
     * computes when only the second promo type matches the working promo row.
     */
    public static void updateContractTerms(long orderNo, int productId, int priceMode) {
        deleteContractTerms(orderNo, productId);
        if (priceMode != 2) {
            setContractTerms(orderNo, productId);
        }
        logPromoEvent(Event.PromoEasyPricing, "updateContractTerms(priceMode=" + priceMode + ")", orderNo, productId);
    }

    /**
     * Adds a contract-term row only when tmpProductPromoDiscounts has a ContractTerm_Id for the
     * product and the joined protected working row has no contract term, or no such row is joined.
     * ActivationOrder is the product's current maximum plus 1, or 1 for the first row.
     */
    public static void setContractTerms(long orderNo, int productId) {
        MainDbProvider.execSQL(SQL_SET_CONTRACT_CONDITIONS
                .replace("[order_no]", String.valueOf(orderNo)).replace("[product_id]", String.valueOf(productId)));
    }

    public static void deleteContractTerms(long orderNo, int productId) {
        MainDbProvider.execSQL(SQL_DELETE_CONTRACT_CONDITIONS.replace("[order_no]", String.valueOf(orderNo)).replace("[product_id]", String.valueOf(productId)));
    }

    /**
     * Touches only working header rows (Edit>0); the saved row keeps its flag.
     */
    public static void saveOrderAsDraft(long orderNo) {
        MainDbProvider.execSQL(SQL_SAVE_ORDER_AS_DRAFT.replace("[orderNo]", String.valueOf(orderNo)));
    }

    public static void saveOrderAsNotDraft(long orderNo) {
        MainDbProvider.execSQL(SQL_SAVE_ORDER_AS_NOT_DRAFT.replace("[orderNo]", String.valueOf(orderNo)));
    }

    /**
     * Clears the draft flag on every working header, whatever order or visit it belongs to.
     */
    public static void saveAllOrdersAsNotDraft() {
        MainDbProvider.execSQL(SQL_SAVE_ALL_ORDERS_AS_NOT_DRAFT);
    }

    /**
     * True only when DraftOrder is exactly 1.
     */
    public static boolean isOrderDraft(long orderNo) {
        return MainDbProvider.queryForInt(SQL_IS_ORDER_DRAFT.replace("[orderNo]", String.valueOf(orderNo))) == 1;
    }

    /**
     * The SQL returns the number of one working header flagged as draft. It has no ORDER BY, so
     * which one is not fixed when several qualify.
     */
    public static long getNextDraftOrderInVisit(long orderNo) {
        return MainDbProvider.queryForLong(SQL_GET_NEXT_DRAFT_ORDER_IN_VISIT.replace("[orderNo]", String.valueOf(orderNo)));
    }

    /**
     * Applies a greater-than-zero test to the same draft query.
     */
    public static boolean hasDraftOrderInVisit(long orderNo) {
        return MainDbProvider.queryForLong(SQL_GET_NEXT_DRAFT_ORDER_IN_VISIT.replace("[orderNo]", String.valueOf(orderNo))) > 0;
    }

    /**
     * Acts only with the save-button preference: it marks the order as draft and broadcasts
     * CHANGED_ORDER_D, limited by setPackage to this application's package.
     */
    public static void markChangedOrder(long orderNo) {
        if (UserPrefs.getObj().SAVE_ORDER_BUTTON.get()) {
            saveOrderAsDraft(orderNo);
            Intent intent = new Intent("CHANGED_ORDER_D");
            intent.setPackage(CoreApplication.getContext().getPackageName());
            SalesWorksApplication.getContext().sendBroadcast(intent);
        }
    }

    /**
     * Recomputes the totals of every working order. The tare fragment joins the gross price only
     * under the two tare preferences; otherwise the placeholder becomes a space.
     */
    public static String getUpdateOrdersAmountQuery(){
        String tareCalculate;
        if (Preferences.getObj().B_USE_TARE_PRICE_IN_SUMMARY_VALUE.get() && Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get())
            tareCalculate = SQL_TARE_CALCULATE;
        else tareCalculate = " ";
        return SQL_CALCULATE_ORDERS_SUM_VAT
            .replace("[condition]", "").replace("[tare_calculate]", tareCalculate);
    }

    /**
     * Same totals statement, limited to the listed orders. orders is inserted verbatim into the IN
     * list, for example "12, 15".
     */
    public static String getCancelVisitUpdateOrdersAmountQuery(String orders){
        String tareCalculate;
        if (Preferences.getObj().B_USE_TARE_PRICE_IN_SUMMARY_VALUE.get() && Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get())
            tareCalculate = SQL_TARE_CALCULATE;
        else tareCalculate = " ";
        return SQL_CALCULATE_ORDERS_SUM_VAT
                .replace("[condition]", "AND h.OrderNo in (" + orders + ") ").replace("[tare_calculate]", tareCalculate);
    }


    /**
     * Rewrites each working header with recomputed totals. Per line: gross =
     * round(BasePrice*(1+VAT/100) plus tare, precision), then net = round(gross*(100-line
     * discount)*(100-header discount)/10000, precision). Example: BasePrice 10, VAT 20, precision
     * 2, discounts 10 and 5 give 12.00*0.855 = 10.26; qty 3 gives 30.78, VAT 30.78*0.2/1.2 = 5.13,
     * and OLOrderAmount 25.65. A non-zero RoundAmount option rounds line sums to whole units.
     * Return orders negate both totals.
     */
    private static final String SQL_CALCULATE_ORDERS_SUM_VAT = "REPLACE INTO tblOutletOrderH ( OrderNo, Edit, OLCard_Id, OLOrderDate, OrderExecutionDate, PayForm_Id, ResponsiblePerson, OLOrderAmount, Discount, ConsumerUnit, OLDeliveryAddress, ProxySeries, ProxyNumber, ProxyDate, VatCalcMode, VAT_Sum, TransportCost, W_Id, Operation_Id, Comments, IsReturn, TaxFactureNo, IsLocalProducts, HasUnboundPayments, IsCompleted, Signature, PayDate, OrderingTime, PComp_id, FixedOrderNo, CustNumber, NextVisitDate,InvestmentId, PayFormType, Postpay, IsTaxFormPrinted, PCDistr_id, IsPromoActivity, PromoActivities_ID, BaseOrderNo, DiscountWithoutPromo, AppliedPromoInfo, PromoActivationCount, AgreementId, DraftOrder, DeliveryType ) " +
            "SELECT h.OrderNo, h.Edit, h.OLCard_Id, h.OLOrderDate, h.OrderExecutionDate, h.PayForm_Id, h.ResponsiblePerson, (calcData.TotalInclVatInclDiscount - calcData.VatInclDiscount) OLOrderAmount, h.Discount, h.ConsumerUnit, h.OLDeliveryAddress, h.ProxySeries, h.ProxyNumber, h.ProxyDate, h.VatCalcMode, VatInclDiscount VAT_Sum, h.TransportCost, h.W_Id, h.Operation_Id, h.Comments, h.IsReturn, h.TaxFactureNo, h.IsLocalProducts, h.HasUnboundPayments, h.IsCompleted, h.Signature, h.PayDate, h.OrderingTime, h.PComp_id, h.FixedOrderNo, h.CustNumber, h.NextVisitDate, h.InvestmentId, h.PayFormType, h.Postpay, h.IsTaxFormPrinted, h.PCDistr_id, h.IsPromoActivity, h.PromoActivities_ID, h.BaseOrderNo, h.DiscountWithoutPromo, h.AppliedPromoInfo, h.PromoActivationCount, AgreementId, h.DraftOrder, h.DeliveryType " +
            "FROM tblOutletOrderH h " +
            "INNER JOIN ( " +
                "SELECT data.OrderNo, (case when IsReturn then -1 else 1 end) * (CAST (CAST (sum(round(abs(qty) * priceDiscVAT, min(precision, data.round))) * 100 + 0.5 AS integer) AS float) / 100) TotalInclVatInclDiscount, (case when IsReturn then -1 else 1 end) * (CAST (CAST (sum(round(round(abs(qty) * priceDiscVAT, precision) * VatRatio / (1 + VatRatio),precision)) * 100 + 0.5 AS integer) AS float) / 100) VatInclDiscount " +
                "FROM ( " +
                    "SELECT h.OrderNo, d.Product_qty qty, round(round(d.BasePrice * (1 + p.VAT / 100) [tare_calculate] ,pf.PricePrecision) * (1.0 - (1 - (100 - d.Discount) * (100 - h.Discount) / 10000)),pf.PricePrecision) priceDiscVAT, pf.PricePrecision precision, p.VAT / 100 VatRatio, pref.round, ot.IsReturn " +
                    "FROM tblOutletOrderH h " +
                    "INNER JOIN tblPayForms pf ON pf.PayForm_Id = h.PayForm_Id " +
                    "INNER JOIN tblOrderTypes ot ON pf.OrderType=ot.OrderType " +
                    "INNER JOIN tblOutletOrderD d ON d.OrderNo = h.OrderNo " +
                    "INNER JOIN tblProducts p ON p.Product_Id = d.Product_Id " +
                    "CROSS JOIN (SELECT CASE WHEN ifnull(max(CAST(Value AS int)), 0) = 0 THEN 9999 ELSE 0 END round FROM tblMobileModuleUserOptions WHERE Code='RoundAmount') pref " +
                    "WHERE d.Edit <> 0 " + "[condition] " +
                    "GROUP BY d.OrderNo, d.Product_Id " +
                ") data GROUP BY data.OrderNo " +
            ") calcData " + "ON calcData.OrderNo = h.OrderNo";

    // Core product rows; [rowidCondition], [rowidSortModifier] and [limit] depend on the list mode
    private static final String SQL_ORDER_LIST_CORE_SUBQUERY =
            "SELECT p.Product_Id Product_Id,coalesce(p.ProductCode, p.ProductCode2, p.LocalProductCode, 0) ProductCode,p.ProductName,p.EANCode, p.ProductShortName,p.Unit_Id, p.LocalProductShortName,p.LocalProductName," +
            "o.Product_QTY + o.IsReturnable ProductQty,p.IsProductWeight IsProductWeight,[Price] PriceListPrice,p.VAT VAT,o.Discount,[isPricingProductExpression] IsPricingProduct,s.Stock ProductStock," +
            "p.IsBonuse IsBonus,p.HLCode,coalesce(o.ConsumerUnitId, tcu.ConsumerUnitId, pcu.ConsumerUnitId, 0) ConsumerUnitId,pso.recQty recQty," +
            "pso.rowid __rowid__,[lastSoldExpression] LastSold,[distributionNecessaryExpression] DistributionNecessary,npc.PLU CodePLU,p.ProductBrand_ID, o.PromoActivities_ID, p.Package_qty FROM tmpProductsSortOrder pso, tblProducts p, tblOutletOrderH oh " +
            "[priceListQuery] " +
            "LEFT JOIN tblOutletOrderD o ON o.OrderNo=[orderNo] AND o.Product_Id=pso.Product_Id AND o.Edit!=0 " +
            "LEFT JOIN tblOutletDistribution d ON d.OlCard_id=oh.OlCard_id AND d.Product_Id=pso.Product_Id AND d.Edit!=0 " +
            "LEFT JOIN tblProductsByAltConsumerUnits pcu ON pcu.Product_Id=pso.Product_Id AND pcu.ConsumerUnitId=oh.ConsumerUnit " +
            "LEFT JOIN (SELECT pu.Product_Id, max(pu.ConsumerUnitId) ConsumerUnitId FROM tblOutletOrderH h, tblConsumerUnits ou, tblConsumerUnits cu, tblProductsByAltConsumerUnits pu WHERE EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='UseCombinedAlternateOrderUnits' AND Value='1') AND h.OrderNo=[orderNo] AND h.Edit!=0 AND ou.ConsumerUnitId=h.ConsumerUnit AND ou.Type=cu.Type AND cu.ConsumerUnitId=pu.ConsumerUnitId GROUP BY pu.Product_Id) tcu ON tcu.Product_Id=pso.Product_Id " +
            "[productStocksQuery] " +
            "LEFT JOIN ("+SQL_SELECT_PLU_CODE_BY_OL_ID+") npc ON npc.Product_Id = p.Product_Id AND npc.OLCard_Id = oh.OLCard_Id " +
            "[distributionNecessaryQuery] " +
            "[pricingSubqueries] " +
            "[lastSoldQuery] " +
            "WHERE [rowidCondition] AND p.IsBonuse=0 [tare_calculate] AND pso.Product_id=p.Product_id AND oh.OrderNo=[orderNo] AND oh.Edit!=0 [pricingCondition] " +
            "[productFilter] [baseOrderStocksFilter] " +
            "ORDER BY pso.rowid [rowidSortModifier] LIMIT [limit]";

    /**
     * Outer list query. It takes the windowed core rows as p and one settings row from the working
     * header, payform, warehouse, visit and preferences, then left-joins bonuses, distribution,
     * facing, units, content, recommendation data and the optional fragments. Quantities are
     * multiplied by returnSign, which is -1 on return orders. Prices are scaled to
     * priceDisplayDigitsVal digits (option value + 2), prefixed with '000' and split: 12.345 gives
     * 1235, '0001235', 12 and '35', so 12.35; 0.05 gives '0005', so 0.05.
     */
    private static final String SQL_ORDER_PRODUCT_LIST_L =
            "SELECT p.Product_Id Product_Id, p.ProductCode ProductCode, u.UNIT_Name UNIT_Name, p.EANCode EANCode, (CASE WHEN settings.UseLongNames THEN (CASE WHEN settings.useLocalNames THEN p.LocalProductName ELSE p.ProductName END) ELSE (CASE WHEN settings.useLocalNames THEN p.LocalProductShortName ELSE p.ProductShortName END) END) ProductName, ifnull(customerCard.ProductVisits, 'no_data') ProductVisits, ifnull(p.ProductQty * settings.returnSign,0) OrderedQty, p.IsProductWeight IsProductWeight, " +
            "( SELECT CAST(substr(pPrice,1,length(pPrice)-settings.priceDisplayDigitsVal) AS int)||'.'||substr(pPrice,-settings.priceDisplayDigitsVal) FROM ( SELECT '000'||CAST( CASE WHEN p.BasicUnitQtyCurr=1 AND settings.VatCalcMode THEN round(p.PriceListPrice*(1+p.VAT/100), settings.PricePrecision) WHEN p.BasicUnitQtyCurr=1 AND NOT settings.VatCalcMode THEN round(round(p.PriceListPrice, settings.PricePrecision)*(1+p.VAT/100), settings.PricePrecision) WHEN p.BasicUnitQtyCurr<>1 AND settings.VatCalcMode THEN round(round(p.PriceListPrice*(1+p.VAT/100), settings.PricePrecision)*p.BasicUnitQtyCurr, settings.PricePrecision) WHEN p.BasicUnitQtyCurr<>1 AND NOT settings.VatCalcMode THEN round(round(round(p.PriceListPrice, settings.PricePrecision)*p.BasicUnitQtyCurr, settings.PricePrecision)*(1+p.VAT/100), settings.PricePrecision) ELSE 0 END * CAST(substr('10000000000', 1, settings.priceDisplayDigitsVal+1) AS int)+0.5 AS int ) pPrice ) ) PricePackages, " +
            "p.Discount Discount, " +
            "( SELECT CAST(substr(pPrice,1,length(pPrice)-settings.priceDisplayDigitsVal) AS int)||'.'||substr(pPrice,-settings.priceDisplayDigitsVal) FROM ( SELECT '000'||CAST( round(round(round(p.PriceListPrice*(1+p.VAT/100),settings.PricePrecision) *(100-p.Discount)*(100-(NOT p.IsPricingProduct OR p.Discount!=0)*settings.Discount)/10000,settings.PricePrecision) *((p.BasicUnitQtyCurr=1)+((p.BasicUnitQtyCurr<>1)*p.BasicUnitQtyCurr)), settings.PricePrecision)*CAST(substr('10000000000', 1, settings.priceDisplayDigitsVal+1) AS int)+0.5 AS int) pPrice ) )  PriceDiscountPackages, " +
            "ifnull(p.ProductStock,0) ProductStock, p.VAT VAT, p.IsBonus IsBonus, p.PriceListPrice RealPrice, (ifnull(promoStocks.HasNoActiveContractByHLCode, 0) AND p.IsBonus) PricingPromoStockBounded, settings.StockAccounting StockAccounting, settings.StockNegative StockNegative, ifnull(p.ProductQty * settings.returnSign,0) ProductQty, ifnull(ob.BonusOrderedQty,0) BonusOrderedQty, p.HLCode, p.ConsumerUnitId ConsumerUnitId, p.BasicUnitQtyCurr BasicUnitQtyCurr," +
            "coalesce(cu.ConsumerUnitShortName,u.Unit_Name,(SELECT LValue ConsumerUnitShortName FROM tblGlobalLookup WHERE TableName='tblOutletOrderH' AND FieldName='ConsumerUnit' AND LKey=p.ConsumerUnitId)) ConsumerUnitShortName,cbe.Product_Id IS NOT NULL HasContent,p.LastSold LastSold," +
            "ifnull((CASE WHEN settings.DistributionMode = 1 AND p.IsProductWeight THEN CAST(d.IsPresent AS int)||'.'||substr('0000'||CAST(d.IsPresent*1000+0.5 AS int),-3,3) ELSE ''||CAST(d.IsPresent AS int) END), -1) Distribution," +
            "ifnull((CASE WHEN settings.DistributionMode = 1 AND p.IsProductWeight THEN CAST(f.IsPresent AS int)||'.'||substr('0000'||CAST(f.IsPresent*1000+0.5 AS int),-3,3) ELSE ''||CAST(f.IsPresent AS int) END), -1) Facing," +
            "p.DistributionNecessary DistributionNecessary,[recommendedQty] RecommendedQty,ifnull(rd.Value1, 0) O,alpha.Quant_Qty Quant_Qty,p.__rowid__ __rowid__,[analogColumn] analogState,p.CodePLU CodePLU,p.ProductBrand_ID ProductBrand_ID,p.PromoActivities_ID PromoActivities_ID, p.Package_qty ProductPackageQty, [elfa_selections] [promo_discount_selections] " +
            "FROM (SELECT m.Product_Id,m.ProductCode,m.ProductName,m.ProductShortName,m.EANCode, m.LocalProductShortName,m.LocalProductName,m.ProductQty,m.Unit_Id, m.IsProductWeight,m.PriceListPrice,m.VAT,coalesce(m.Discount, dsq.Discount, 0.0) Discount, m.IsPricingProduct,m.ProductStock, m.IsBonus,m.HLCode,m.ConsumerUnitId,ifnull( CASE WHEN m.IsProductWeight THEN pcu.BasicUnitQty ELSE round(pcu.BasicUnitQty) END, 1 ) BasicUnitQtyCurr, m.recQty recQty,m.__rowid__,m.LastSold,m.DistributionNecessary, m.CodePLU CodePLU,m.ProductBrand_ID ProductBrand_ID, m.PromoActivities_ID PromoActivities_ID, m.Package_qty FROM ([coreSubquery]) m LEFT JOIN ([discountSubquery]) dsq ON m.Product_id=dsq.Product_id LEFT JOIN tblProductsByAltConsumerUnits pcu ON pcu.Product_Id=m.Product_Id AND pcu.ConsumerUnitId=m.ConsumerUnitId AND pcu.ConsumerUnitId!=0 ORDER BY m.__rowid__ ) p, " +
            "(SELECT slName.PrefValue UseLongNames, localNames.useLocalNames useLocalNames, c.returnSign returnSign, c.PricePrecision PricePrecision, c.ConsumerUnit ConsumerUnit, c.VatCalcMode VatCalcMode, c.Discount Discount, c.StockAccounting StockAccounting, c.StockNegative StockNegative, ch.DistributionMode DistributionMode, ch.VisitId VisitId, ch.Ol_Id Ol_Id, ch.FacingMode FacingMode, ifnull((SELECT Value FROM tblMobileModuleUserOptions WHERE Code='NumberOfDigitsAfterCommaInPrices'),0)+2 priceDisplayDigitsVal FROM (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 350) slName, (SELECT sum(PrefValue)=2 useLocalNames FROM tblPreferences WHERE Pref_id IN(52,53)) localNames, ( SELECT 1-2*(oh.IsReturn!=0) returnSign, pf.PricePrecision PricePrecision, oh.ConsumerUnit ConsumerUnit, oh.VatCalcMode VatCalcMode, oh.Discount Discount, w.StockAccounting StockAccounting, w.StockNegative StockNegative FROM tblOutletOrderH oh INNER JOIN tblPayForms pf ON oh.PayForm_Id=pf.PayForm_Id INNER JOIN tblWarehouses w ON oh.W_Id=w.W_Id WHERE oh.Edit!=0 AND oh.OrderNo=[orderNo] ) c, ( SELECT Ol_Id, DistributionCaptureMode DistributionMode, OlCard_id VisitId, FacingCaptureMode FacingMode FROM tblOutletCardH  WHERE Edit <> 0 ) ch LIMIT 1 ) settings "
            + DbPricingJoinStatic.QUERY.getJoinPricing("p")
            + "LEFT JOIN (SELECT ob.BonuseId, ifnull(obe.OrderedQty,ob.OrderedQty) BonusOrderedQty, ob.Qty BonusStock FROM tblOutletBonuses ob LEFT JOIN tblOutletBonuses_E obe ON ob.OL_Id=obe.OL_Id AND ob.BonuseId=obe.BonuseId WHERE ob.OL_Id=[outletId]) ob ON p.Product_id=ob.BonuseId " +
            "LEFT JOIN tblOutletDistribution d ON settings.DistributionMode != 2 AND d.OlCard_id=settings.VisitId AND d.Product_Id=p.Product_Id AND d.Edit=1 " +
            "LEFT JOIN tblOutletFacing f ON settings.FacingMode != 2 AND f.OlCard_id=settings.VisitId AND f.Product_Id=p.Product_Id AND f.Edit=1 " +
            "LEFT JOIN tmpProductQuants alpha ON alpha.Product_Id=p.Product_Id " +
            "LEFT JOIN tblUnits u ON p.Unit_Id=u.UNIT_Id " +
            "LEFT JOIN tblConsumerUnits cu ON p.ConsumerUnitId=cu.ConsumerUnitId " +
            "LEFT JOIN (SELECT cast(EntityId AS integer) Product_Id FROM tblContentByEntity WHERE EntityTypeId="
            + ContentTypes.Products.getValue()
            + " GROUP BY Product_Id) cbe ON cbe.Product_Id=p.Product_Id " +
            "LEFT JOIN tblOrderRecommendData rd ON OrderRecommendType_Id=[OrderRecommendType_Id] AND rd.Ol_Id=settings.OL_Id AND rd.Product_Id=p.Product_Id " +
            "[promo_discount_subquery] [optionalRecommendationForProduct] [elfa_subquery] [customerCard]";

    /**
     * Builds the query for products priced in the pricelists available to the customer in the outlet.
     * @param ol_id - id of outlet
     * @param cust_id - customer id
     * @return SQL cmd selecting the ids of these products
     */
    public static String getProductsForAvailablePriceLists(long ol_id, int cust_id) {
        // Fills the outlet and customer ids into the payform query; the result is SQL text for the
        // caller to run or embed.
        String sql = SQL_GET_PRODUCTS_FOR_AVAILABLE_PRICE_LISTS_SQL
                    .replace("[Ol_Id]", String.valueOf(ol_id))
                    .replace("[Cust_Id]", String.valueOf(cust_id));
        // Logs the finished SQL at debug level before returning it.
        Log.d("DbOrdering", sql);
        return sql;
    }
}
