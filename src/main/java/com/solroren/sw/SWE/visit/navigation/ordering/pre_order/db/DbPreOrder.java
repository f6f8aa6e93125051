/*
 * Builds and runs the SQL behind pre-order editing. It works on the working tables tblPreOrderH_E
 * and tblPreOrderD_E: initPreOrderData copies the stored tblPreOrderH/tblPreOrderD rows into them,
 * save copies them back, and cancel simply empties them. Almost every statement is a static
 * template whose bracketed placeholders are filled with String.replace and then run through
 * MainDbProvider. fillPreOrderedQuantities turns the still-unordered pre-ordered amounts into
 * lines of the current order, adjusting warehouse stocks around that step. The nested command
 * classes build the product-list and remaining-quantity queries, and PreOrderTotals carries the
 * summary figures. Methods that read the working tables need initPreOrderData to have run first.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.pre_order.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.visit.navigation.ordering.pre_order.PreOrder;
import com.solroren.dbProviders.mainDb.visit.navigation.ordering.pre_order.PreOrderDao;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.ordering.analogs.db.DbAnalogs;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.PreOrderFragment;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stateless holder of SQL templates and static operations. Callers substitute every placeholder
 * before a statement is executed.
 */
public class DbPreOrder {
    /**
     * The trailing space lets a caller append ASC or DESC directly. COLLATE LOCALIZED sorts short
     * names by the device locale.
     */
    public static final String PRODUCT_NAME_COLUMN = "p.ProductShortName COLLATE LOCALIZED ";

    /**
     * For each product with a non-zero price in the pay form of the order header selected by the
     * preference value, returns its pre-ordered quantity, its quantity in the edited order (0.0
     * when absent) and its stock. The inner joins drop products that have no pre-order row or no
     * stock row.
     */
    private static final String GET_PRE_ORDER_QTY_AND_STOCKS =
            "SELECT tps.Product_Id,poe.PreQty,ifnull(od.Product_qty,0.0) Product_qty, ps.Stock " +
            "FROM (SELECT p.Product_Id Product_Id FROM tblProducts p, tblPriceList l, " +
                    "(SELECT Payform_Id FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000)) pf " +
                    "WHERE l.Payform_Id=pf.Payform_Id AND l.Product_id=p.Product_id AND l.Price!=0) tps " +
                "INNER JOIN tblPreOrderD_E poe ON tps.Product_Id=poe.Product_Id " +
                "LEFT JOIN tblOutletOrderD od ON tps.Product_Id=od.Product_Id AND od.Edit=1 " +
                "INNER JOIN tblProductStocks ps ON tps.Product_Id=ps.Product_Id";

    /**
     * Starts with AND so it can be appended to a WHERE clause. A product passes if it is listed
     * directly (objectType 1), is a mix local product sharing a local code with a listed
     * component, or if its HLCode (type 3) or group (type 4) is listed. [uplFilterItems] occurs
     * four times and must become a comma-separated id list.
     */
    private static final String SQL_UPL_FILTER_CONDITION =
            " AND ( p.Product_Id IN (SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui " +
                    "WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=1 " +

                    "UNION ALL SELECT mixlp.Product_id FROM tblUplProperties up, tblUplPropertiesByItem ui, " +
                    "tblLocalProducts lp, tblLocalProductDetails lpd, tblLocalProducts mixlp WHERE " +
                    "up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=1 AND " +
                    "ui.item_id=lp.Product_Id AND lp.LocalProductCode=lpd.ComponentCode AND " +
                    "lp.Cust_Id=lpd.Cust_Id AND mixlp.Cust_id=lpd.Cust_Id AND lpd.LocalProductCode=mixlp.LocalProductCode ) " +
                    "OR p.HLCode IN (SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui " +
                    "WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=3 ) " +
                    "OR p.ProdGroup_Id IN (SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui " +
                    "WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=4 )) ";

    /**
     * myOrderD merges the edited order lines with the saved lines of this card's orders that have
     * no edited copy, marking the latter Edit=1. Pre-orders already covered by earlier orders of
     * the visit are therefore subtracted (ao). One line is inserted per pre-ordered product that
     * is priced in the order's pay form and not yet in this order. Quantity v is PreQty minus the
     * quantity in other orders. Example with quants: v=8, quant 3, threshold 50 gives 6, plus a
     * remainder of 2 ≥ 1.5, so 9, then capped at floor(stock/3)*3. With threshold 0, the +0.001
     * term rounds any non-zero remainder up. A positive minimum then lifts the result, but never
     * above maxQty. Setting dontCheckStocks makes maxQty effectively unbounded.
     */
    private static final String SQL_FILL_PREORDERED_QUANTITIES =
            "WITH myOrderD AS " +
                    "(SELECT OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, Edit FROM tblOutletOrderD WHERE Edit!=0 " +
                        "UNION ALL " +
                        "SELECT OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, 1 FROM tblOutletOrderD WHERE OrderNo IN (" +
                            "SELECT OrderNo FROM tblOutletOrderH oh, tblOutletCardH ch WHERE ch.Edit=1 AND ch.OlCard_id=oh.OlCard_id AND oh.Edit=0 AND NOT EXISTS " +
                                "(SELECT 1 FROM tblOutletOrderH ih WHERE oh.OrderNo=ih.OrderNo AND ih.Edit!=0)" +
                        ") AND Edit=0) " +
             "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, Edit) " +
             "SELECT oh.OrderNo," +
                    "pp.Product_id," +
                    "pl.Price," +
                    "ifnull(d.Discount*oh.allowDiscounts, 0.0)," +
                    "pl.Price," +
                    "0," +
                    "(SELECT CASE WHEN uplMinQty>0 AND rQty>0.0 THEN min(max(rQty, uplMinQty), maxQty) ELSE rQty END FROM (SELECT maxQty,CASE WHEN useQuants AND quantQty>0 THEN CAST(CASE WHEN v>0.0 THEN min(CAST(maxQty/quantQty AS int)*quantQty, CAST(v/quantQty AS int)*quantQty + ((v-cast(v/quantQty AS int)*quantQty)>=(quantQty*(quantThreshold/100.0)+0.001*(quantThreshold=0)))*quantQty) ELSE 0 END AS real)ELSE min(v, maxQty) END rQty FROM (SELECT po.PreQty-ifnull(ao.OrderedQty,0) v,max(ifnull(s.Stock, 0.0), dontCheckStocks*999999999.999) maxQty,ifnull(mq.uplMinQty,0) uplMinQty,ifnull(pp.Quant_Qty,0) quantQty ) dummy0) dummy1) rQty," +
                    "pp.VAT," +
                    "null," +
                    "d.PromotionPeriodId*nullif(oh.allowDiscounts,0)," +
                    "1 " +
             "FROM (SELECT oh.OrderNo," +
                          "oh.Edit," +
                          "ifnull((SELECT CAST(prefValue AS int) FROM tblPreferences WHERE pref_id=327),50) quantThreshold," +           // 50%-threshold by default
                          "(ot.IsQuant*(SELECT count(*) FROM tblMobileModuleUserOptions WHERE Code='UseQuants' AND Value!=0)) useQuants," +
                          "(pf.AllowPredefinedDiscounts OR EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=-21 AND prefValue>0)) allowDiscounts," +
                          "(w.StockNegative or not w.StockAccounting or an.UseAnalogs) dontCheckStocks," +
                          "oh.W_id," +
                          "oh.PayForm_id " +
                   "FROM tblOutletOrderH oh, tblPayForms pf, tblOrderTypes ot, tblWarehouses w, " +
                      "(SELECT PrefValue UseAnalogs FROM tblPreferences WHERE Pref_ID = 458 ) an " +
                   "WHERE oh.OrderNo=[orderNo] AND oh.Edit!=0 AND oh.PayForm_id=pf.PayForm_id AND pf.OrderType=ot.OrderType AND oh.W_id=w.W_id) oh," +
                  "tblPreOrderD_E po, tblProducts pp, tblPriceList pl " +

             "LEFT JOIN myOrderD od ON oh.OrderNo=od.OrderNo AND po.Product_Id=od.Product_Id AND od.Edit!=0 " +
             "LEFT JOIN tblProductStocks s ON oh.W_id=s.W_id AND po.Product_Id=s.Product_Id " +

             //ordered additional qties
             "LEFT JOIN (SELECT d.Product_Id," +
                               "SUM(d.Product_qty+d.IsReturnable) OrderedQty " +
                                 "FROM myOrderD d WHERE d.OrderNo!=[orderNo] AND d.Edit!=0 GROUP BY d.Product_Id) ao ON po.Product_Id=ao.Product_Id " +
             "LEFT JOIN ([discountSubquery]) d ON po.Product_id=d.Product_id " +
             "LEFT JOIN ([minQtySubquery]) mq ON po.Product_id=mq.Product_id " +
                    "[distributionNecessaryQuery]" +
             "WHERE po.Product_id=pp.Product_id " +
               "AND od.Product_id IS NULL " +
               "AND oh.PayForm_id=pl.PayForm_id AND po.Product_id=pl.Product_id " +
               "AND pl.Price>0 " +
                   "AND (NOT [distributionNecessaryCondition] OR EXISTS(SELECT 1 FROM tblOutletDistribution di WHERE di.Product_id=po.Product_id AND di.Edit=1)) " +
               "AND (po.PreQty-ifnull(ao.OrderedQty,0))>0 AND rQty>0";

    /**
     * True when the given order has at least one edited line.
     */
    private static final String SQL_IS_SOMETHING_ORDERED =
            "SELECT 1 " +
            "FROM tblOutletOrderD " +
            "WHERE orderNo=[orderNo] " +
              "AND Edit!=0 " +
            "LIMIT 1";

    /**
     * True when the edited, non-return order lacks some pre-ordered product. Nothing qualifies
     * while a preference row with id 113 holds '1'.
     */
    private static final String SQL_HAS_SOMETHING_TO_PREORDER =
            "SELECT 1 " +
            "FROM tblPreOrderD_E p, tblOutletOrderH h " +
                 "LEFT JOIN tblOutletOrderD d " +
                        "ON h.orderNo=d.orderNo AND p.product_id=d.product_id AND d.Edit<>0 " +
            "WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=113 AND PrefValue='1') " +
              "AND h.orderNo=[orderNo] " +
              "AND h.Edit<>0 " +
              "AND h.IsReturn=0 " +
              "AND d.product_id IS NULL " +
            "LIMIT 1";

    /**
     * Checks the same two row sets as myOrderD. Once any edited order line, or any saved line of
     * this card's unedited orders, exists, the pre-order counts as read-only.
     */
    private static final String SQL_PRE_ORDER_IS_READONLY =
            "SELECT 1 " +
            "FROM tblOutletOrderD WHERE Edit!=0 " +
              "UNION ALL " +
            "SELECT 1 " +
            "FROM tblOutletOrderD WHERE OrderNo IN (" +
                "SELECT OrderNo " +
                "FROM tblOutletOrderH oh, tblOutletCardH ch " +
                "WHERE ch.Edit=1 " +
                  "AND ch.OlCard_id=oh.OlCard_id " +
                  "AND oh.Edit=0 " +
                  "AND NOT EXISTS(SELECT 1 FROM tblOutletOrderH ih WHERE oh.OrderNo=ih.OrderNo AND ih.Edit!=0)" +
            ") AND Edit=0 " +
            "LIMIT 1";

    /**
     * Weight products keep three decimals built as text. Example: 2.3456 becomes integer part 2
     * plus the last three digits of int(2345.6+0.5)=2346, so 2.346. Other products are truncated,
     * so 2.9 becomes 2. The value is capped at 9999999999.999. The price comes from the header's
     * pay form; no row is written when the product has no price there.
     */
    private static final String SQL_SET_PRE_ORDERED_ITEM =
            "REPLACE INTO tblPreOrderD_E (PreOrder_Id, Product_Id, PreQty, Price, Status) " +
            "SELECT " +
                "h.PreOrder_Id," +
                "pl.Product_Id," +
                "CASE WHEN p.isProductWeight THEN CAST(CAST(q.preOrderedQty AS int)||'.'||substr('0000'||CAST(q.preOrderedQty*1000+0.5 AS int),-3,3) AS real) ELSE CAST(q.preOrderedQty AS int) END," +
                "pl.Price," +
                "2 Status " +
            "FROM (SELECT min([preOrderedQty],9999999999.999) preOrderedQty) q, tblPriceList pl, tblPreOrderH_E h, tblProducts p " +
            "WHERE pl.PayForm_id=h.PayForm_id AND pl.Product_Id=[productId] AND p.Product_Id=[productId] " +
            "LIMIT 1";

    /**
     * Lists pre-ordered products whose PreQty still exceeds the quantity ordered across myOrderD,
     * with Quantity being that remainder cast to INT. Local names are used only when preferences
     * 52 and 53 both hold '1'. When VatCalcMode=1 the price includes VAT, rounded to the pay-form
     * precision and then to 2 places. Volume is shown with four decimals: 0.5 gives '0' plus the
     * last four digits of '00005000', so 0.5000. [sortOrder] must end with a comma so that
     * p.SortOrder remains the final key.
     */
    private static final String SQL_PRE_ORDER_TOTAL_LIST =
            "WITH myOrderD AS " +
                      "(SELECT OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, Edit FROM tblOutletOrderD WHERE Edit!=0 " +
                         "UNION ALL " +
                         "SELECT OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, 1 FROM tblOutletOrderD WHERE OrderNo IN (" +
                         "SELECT OrderNo FROM tblOutletOrderH oh, tblOutletCardH ch WHERE ch.Edit=1 AND ch.OlCard_id=oh.OlCard_id AND oh.Edit=0 AND NOT EXISTS " +
                         "(SELECT 1 FROM tblOutletOrderH ih WHERE oh.OrderNo=ih.OrderNo AND ih.Edit!=0)" +
                         ") AND Edit=0) " +

                "SELECT " +
                "o.Product_id ID," +
                "CASE WHEN longNames THEN CASE WHEN useLocalNames THEN ifnull(p.LocalProductName, p.ProductName) ELSE p.ProductName END ELSE CASE WHEN useLocalNames THEN ifnull(p.LocalProductShortName, p.ProductShortName) ELSE p.ProductShortName END END OutProductName," +
                "CASE WHEN pf.VatCalcMode = 1 THEN ROUND(ROUND(o.Price * (1 + p.VAT / 100), pf.PricePrecision), 2) ELSE o.Price END Price, " +
                "CAST (o.PreQty-ifnull(d.OrderedQty,0) AS INT) Quantity," +
                "ifnull(u.UNIT_Name,'') Units," +
                "ifnull(p.ProductCode,'') ProductCode," +
                "ifnull(p.EANCode, '-') EANCode, " +
                "CAST(p.ProductVolume AS int)||'.'||substr('00000'||CAST(p.ProductVolume*10000+0.5 AS int),-4,4) ProductVolume, " +
                "ifnull(d.Recommend_qty, 0.0) Recommend_qty FROM " +
                "tblPreOrderD_E o, tblPayForms pf, tblPreOrderH_E h, tblProducts p, (SELECT sum(pref_id in(52,53) and prefValue='1')=2 useLocalNames,max(pref_id=350 AND prefValue='1') longNames FROM tblPreferences WHERE Pref_id IN(52,53,350)) x " +
                "LEFT JOIN tblUnits u ON u.Unit_Id=p.Unit_Id " +
                // ordered additional qties
                "LEFT JOIN (SELECT d.Product_Id," +
                                    "SUM(d.Product_qty+d.IsReturnable) OrderedQty, " +
                                    "sum(d.Recommend_qty) Recommend_qty " +
                                    "FROM myOrderD d WHERE d.Edit!=0 GROUP BY d.Product_Id) d ON o.Product_Id=d.Product_Id " +
                "WHERE o.PreOrder_Id=h.PreOrder_Id AND h.PayForm_Id = pf.PayForm_Id " +
                "AND o.Product_id=p.Product_id AND o.PreQty>ifnull(d.OrderedQty,0) " +
                "[checkRuleFilter] [search] " +
                "ORDER BY [sortOrder] p.SortOrder ASC ";

    private static final String SQL_PRE_ORDER_LIST =
            "SELECT p.Product_Id ID, " +
                "(CASE WHEN longNames THEN CASE WHEN useLocalNames THEN ifnull(p.LocalProductName, p.ProductName) ELSE p.ProductName END ELSE CASE WHEN useLocalNames THEN ifnull(p.LocalProductShortName, p.ProductShortName) ELSE p.ProductShortName END END) OutProductName," +
                        "CASE WHEN pf.VatCalcMode = 1 THEN ROUND(ROUND(pl.Price * (1 + p.VAT / 100), pf.PricePrecision), 2) ELSE pl.Price END Price, " +
                "CASE WHEN p.isProductWeight THEN CAST(ifnull(d.PreQty, 0) AS int)||'.'||substr('0000'||CAST(ifnull(d.PreQty, 0)*1000+0.5 AS int),-3,3) ELSE ''||CAST(ifnull(d.PreQty, 0) AS int) END Quantity," +
                "ifnull(u.UNIT_Name,'') Units," +
                "ifnull(p.ProductCode,'') ProductCode," +
                "ifnull(p.EANCode, '-') EANCode, " +
                "CAST(p.ProductVolume AS int)||'.'||substr('00000'||CAST(p.ProductVolume*10000+0.5 AS int),-4,4) ProductVolume, " +
                "[recommendedQty] Recommend_qty " +
            "FROM " +
                "tblPriceList pl, tblPayForms pf, tblPreOrderH_E h, (SELECT sum(pref_id in(52,53) and prefValue='1')=2 useLocalNames,max(pref_id=350 AND prefValue='1') longNames,max(pref_id=19 AND prefValue='0') noAutoPackMode FROM tblPreferences WHERE Pref_id IN(19,52,53,350)) x " +
                    "INNER JOIN tblProducts p ON p.Product_Id=pl.Product_Id " +
                    "[uplSortOrderQuery] " +
                    "LEFT JOIN tblUnits u ON u.Unit_Id=p.Unit_Id " +
                    "[orderRecommendSubquery]" +
                    "LEFT JOIN tblPreOrderD_E d ON d.PreOrder_Id=h.PreOrder_Id AND d.Product_Id=pl.Product_Id " +
                    "LEFT JOIN (SELECT DISTINCT Product_Id FROM tblOutletOrderD WHERE Edit = 1) ood ON ood.Product_Id = pl.Product_Id " +
            "WHERE /*[singleProductFilter]*/ " +
                "pl.PayForm_Id=h.PayForm_Id AND pl.PayForm_Id = pf.PayForm_Id AND p.IsBonuse=0 AND (p.IsTare=0)+x.noAutoPackMode " +
                "[$$filter$$] " +
                "[search] " +
            "ORDER BY [sortOrder] p.SortOrder ASC";

    /**
     * The first statement creates a working header only for an edited visit card that has none
     * yet. It reuses the stored header's fields where one exists; otherwise it uses the new GUID,
     * the start of today as a julian day, and the lowest-id pre-order pay form that is base or
     * linked to the outlet. With no such pay form nothing is inserted. The second statement copies
     * the stored detail rows for that header's id, skipping rows already copied.
     */
    private static final String[] SQL_INIT_PRE_ORDER_DATA = {
            "INSERT INTO tblPreOrderH_E (PreOrder_Id, OLCard_Id, PayForm_id, Comments, Date, Status, Edit) " +
            "SELECT " +
                "ifnull(h.PreOrder_Id, '[newPreOrderId]')," +
                "ifnull(h.OLCard_Id, v.OLCard_Id)," +
                "ifnull(h.PayForm_id, pf.PayForm_id)," +
                "ifnull(h.Comments, '')," +
                "ifnull(h.Date, julianday('now','localtime','start of day'))," +
                "2 Status," +
                "1 Edit " +
            "FROM tblOutletCardH v, tblPayForms pf " +
                "LEFT JOIN tblPreOrderH h ON h.OLCard_Id=v.OLCard_Id " +
            "WHERE v.Edit!=0 AND NOT EXISTS(SELECT 1 FROM tblPreOrderH_E WHERE OLCard_Id=v.OLCard_Id) " +
                "AND pf.IsPreOrder <> 0 AND (pf.IsBasePayment OR EXISTS(SELECT 1 FROM tblOutletPayForms opf WHERE pf.PayForm_Id=opf.PayForm_Id AND opf.Ol_Id = v.Ol_Id)) " +
            "ORDER BY pf.PayForm_id LIMIT 1",
            "INSERT INTO tblPreOrderD_E (PreOrder_Id, Product_Id, PreQty, Price, Status) " +
            "SELECT PreOrder_Id, Product_Id, PreQty, Price, Status " +
            "FROM tblPreOrderD d " +
            "WHERE PreOrder_Id=(SELECT PreOrder_Id FROM tblPreOrderH_E LIMIT 1) AND NOT EXISTS(SELECT 1 FROM tblPreOrderD_E e WHERE e.PreOrder_Id=d.PreOrder_Id AND e.Product_Id=d.Product_Id)"
    };

    /**
     * Details are deleted before the header.
     */
    protected static final String[] SQL_DROP_PRE_ORDER_DATA = {
            "DELETE FROM tblPreOrderD_E",
            "DELETE FROM tblPreOrderH_E"
    };

    /**
     * The stored rows are deleted and re-inserted under the working header's id, and the header is
     * saved with Edit 0. The two DELETEs read that id from tblPreOrderH_E, so they must run before
     * the last two statements empty the working tables.
     */
    protected static final String[] SQL_SAVE_PRE_ORDER_DATA = {
            "DELETE FROM tblPreOrderD WHERE PreOrder_Id=(SELECT PreOrder_Id FROM tblPreOrderH_E LIMIT 1)",
            "DELETE FROM tblPreOrderH WHERE PreOrder_Id=(SELECT PreOrder_Id FROM tblPreOrderH_E LIMIT 1)",
            "INSERT INTO tblPreOrderH (PreOrder_Id, OLCard_Id, PayForm_id, Comments, Date, Status, Edit) " +
                "SELECT PreOrder_Id, OLCard_Id, PayForm_id, Comments, Date, Status, 0 FROM tblPreOrderH_E",
            "INSERT INTO tblPreOrderD (PreOrder_Id, Product_Id, PreQty, Price, Status) " +
                "SELECT PreOrder_Id, Product_Id, PreQty, Price, Status FROM tblPreOrderD_E",
            SQL_DROP_PRE_ORDER_DATA[0],
            SQL_DROP_PRE_ORDER_DATA[1]
    };

    /**
     * [comment] sits inside quotes, so the value must have its single quotes doubled first.
     */
    private static final String SQL_PRE_ORDER_UPDATE_COMMENT =
            "UPDATE tblPreOrderH_E SET Comments = '[comment]' ";

    private static final String SQL_PRE_ORDER_GET_COMMENT =
            "SELECT Comments FROM tblPreOrderH_E";

    /**
     * orderCount counts the distinct orders in myOrderD. total() returns 0.0 rather than NULL when
     * nothing is left. Each line is rounded before summing: PreQty 10, ordered 4, price 1.255 and
     * precision 2 give 6*1.255=7.53.
     */
    private static final String SQL_PRE_ORDER_TOTALS =
            "WITH myOrderD AS " +
                      "(SELECT OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, Edit FROM tblOutletOrderD WHERE Edit!=0 " +
                         "UNION ALL " +
                         "SELECT OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, 1 FROM tblOutletOrderD WHERE OrderNo IN (" +
                         "SELECT OrderNo FROM tblOutletOrderH oh, tblOutletCardH ch WHERE ch.Edit=1 AND ch.OlCard_id=oh.OlCard_id AND oh.Edit=0 AND NOT EXISTS " +
                         "(SELECT 1 FROM tblOutletOrderH ih WHERE oh.OrderNo=ih.OrderNo AND ih.Edit!=0)" +
                         ") AND Edit=0) " +

                    "SELECT (SELECT COUNT(DISTINCT OrderNo) FROM myOrderD WHERE Edit!=0) orderCount," +
                    "total(o.PreQty-ifnull(d.OrderedQty,0)) unorderedQty," +
                    "total(round((o.PreQty-ifnull(d.OrderedQty,0))*o.Price, pf.PricePrecision)) unorderedSum " +

                    "FROM tblPreOrderD_E o, tblPreOrderH_E h, tblPayForms pf " +

                    "LEFT JOIN (SELECT d.Product_Id," +
                                      "SUM(d.Product_qty+d.IsReturnable) OrderedQty " +
                                "FROM myOrderD d WHERE d.Edit!=0 GROUP BY d.Product_Id) d ON o.Product_Id=d.Product_Id " +

                    "WHERE o.PreQty>ifnull(d.OrderedQty,0) AND o.PreOrder_Id=h.PreOrder_Id AND h.PayForm_Id=pf.PayForm_Id";

    /**
     * True when the edited visit card's customer has a pre-order pay form that is either base or
     * linked to the card's outlet.
     */
    private static final String SQL_IS_PRE_ORDER_AVAILABLE_MULTICUSTOMER =
            "SELECT 1 FROM tblOutletCardH ch, tblPayForms pf " +
            "WHERE ch.Edit!=0 " +
              "AND pf.Cust_id=ch.Cust_id AND pf.IsPreOrder!=0 " +
                  "AND (pf.IsBasePayment OR EXISTS(SELECT 1 FROM tblOutletPayForms opf WHERE pf.PayForm_Id=opf.PayForm_Id AND opf.OL_Id=ch.OL_Id)) " +
            "LIMIT 1";

    private static final String SQL_GET_CURRENT_PRE_ORDER_ID =
            "SELECT PreOrder_Id FROM tblPreOrderH_E";

    /**
     * isSelected is 1 only for the pay form stored in the working header. [outletId] limits
     * non-base pay forms to those linked to that outlet.
     */
    private static final String SQL_GET_PRE_ORDER_PAY_FORM_LIST =
            "SELECT pf.PayForm_Id ID,pf.PayFormName Value, ifnull(poh.PayForm_id, 0) > 0 isSelected " +
            "FROM tblPayForms pf " +
                "LEFT JOIN tblPreOrderH_E poh ON poh.PayForm_id = pf.PayForm_Id " +
            "WHERE pf.IsPreOrder <> 0 AND (pf.IsBasePayment OR EXISTS(SELECT 1 FROM tblOutletPayForms opf WHERE pf.PayForm_Id=opf.PayForm_Id AND opf.OL_Id = [outletId])) " +
            "ORDER BY pf.PayForm_id ";

    /**
     * The statements run in this order: switch the header, drop details the new pay form does not
     * price, then reprice the remaining details from the new price list.
     */
    private static final String[] SQL_PRE_ORDER_UPDATE_PAY_FORM =
            {
                    "UPDATE tblPreOrderH_E SET PayForm_id = [newPayFormId]",
                    "DELETE " +
                    "FROM tblPreOrderD_E " +
                    "WHERE NOT EXISTS(SELECT 1 FROM tblPriceList WHERE PayForm_Id=[newPayFormId] AND Product_id=tblPreOrderD_E.Product_id)",
                    "REPLACE " +
                    "INTO tblPreOrderD_E (PreOrder_Id, Product_Id, PreQty, Price, Status) " +
                    "SELECT d.PreOrder_Id, d.Product_Id, d.PreQty, pl.Price, d.Status " +
                    "FROM tblPreOrderD_E d, tblPriceList pl " +
                    "WHERE pl.PayForm_Id=[newPayFormId] AND d.Product_id=pl.Product_id"
            };


    /**
     * [sign] must be + or -. It adds the order's edited line quantities to, or removes them from,
     * the order warehouse's stock, but only for warehouses with stock accounting. Rows are marked
     * SyncStatus 1, and missing stock rows start from 0.
     */
    private static final String SQL_CHANGE_STOCKS =
            "REPLACE INTO tblProductStocks (W_Id, Product_Id, Stock, Required, IniStock, StartingStock, SyncStatus)" +
            "SELECT h.w_id,d.product_id,ifnull(s.stock, 0) [sign] d.product_qty,ifnull(s.Required, 0),ifnull(s.IniStock, 0), s.StartingStock, 1 " +
            "FROM tblOutletOrderH h, tblWarehouses w, tblOutletOrderD d LEFT JOIN tblProductStocks s ON h.w_id=s.w_id AND d.product_id=s.product_id " +
            "WHERE h.orderNo=[orderNo] AND h.edit<>0 AND d.Edit!=0 AND h.w_id=w.w_id AND w.stockAccounting<>0 AND h.orderNo=d.orderNo";

    /**
     * The id is quoted here, unlike in the insert template.
     */
    private static final String SQL_DELETE_PRE_ORDERED_ITEM =
            "DELETE FROM tblPreOrderD_E WHERE Product_id='[productId]'";

    /**
     * Returns the display names of working detail products that have no price in the given pay
     * form, i.e. the rows SQL_PRE_ORDER_UPDATE_PAY_FORM would delete.
     */
    private static final String SQL_PRE_ORDER_IS_USED_REDUCTION_SET =
            "SELECT CASE WHEN longNames THEN CASE WHEN useLocalNames THEN ifnull(p.LocalProductName, p.ProductName) ELSE p.ProductName END ELSE CASE WHEN useLocalNames THEN ifnull(p.LocalProductShortName, p.ProductShortName) ELSE p.ProductShortName END END ProductName " +
            "FROM tblPreOrderD_E d, tblProducts p, (SELECT sum(pref_id in(52,53) and prefValue='1')=2 useLocalNames,max(pref_id=350 AND prefValue='1') longNames FROM tblPreferences WHERE Pref_id IN(52,53,350)) x " +
            "WHERE NOT EXISTS(SELECT 1 FROM tblPriceList WHERE PayForm_Id=[newPayFormId] AND Product_id=d.Product_id) " +
                "AND d.Product_id=p.Product_id";

    /**
     * Creates or restores the working pre-order and returns its id, or "" when no header could be
     * created, for example when no pre-order pay form applies.
     */
    public static String initPreOrderData() {
        final String newPreOrderId = Commons.makeNewGuidForDB();

        // Each statement gets the GUID substituted, even though only the first contains the
        // placeholder.
        final String[] sql = new String[SQL_INIT_PRE_ORDER_DATA.length];
        for (int i = 0, length = sql.length; i < length; ++i) {
            sql[i] = SQL_INIT_PRE_ORDER_DATA[i].replace("[newPreOrderId]", newPreOrderId);
        }
        MainDbProvider.execBlock(sql);

        String preOrderId = MainDbProvider.queryForString(SQL_GET_CURRENT_PRE_ORDER_ID);
        return preOrderId == null ? "" : preOrderId;
    }

    public static PreOrderListCmd getPreOrderListCmd(long outletId, PreOrderFragment.PreOrderFilters filters, long uplId) {
        return new PreOrderListCmd(outletId, filters, uplId);
    }

    public static PreOrderListTotal getPreOrderListTotal(String sortOrder, String searchFilter, String reductionSetFilter) {
        return new PreOrderListTotal(sortOrder, searchFilter, reductionSetFilter);
    }

    /**
     * Arrays.asList returns a fixed-size view over the static array, so calling set() on the list
     * would change the shared statements.
     */
    public static List<String> cancelPreOrderDataQueries() {
        return Arrays.asList(SQL_DROP_PRE_ORDER_DATA);
    }

    /**
     * Runs both deletes as one block and discards all unsaved pre-order edits.
     */
    public static void cancelPreOrderData() {
        MainDbProvider.execBlock(SQL_DROP_PRE_ORDER_DATA);
    }

    public static List<String> savePreOrderDataQueries() {
        return Arrays.asList(SQL_SAVE_PRE_ORDER_DATA);
    }

    /**
     * A null comment throws NullPointerException before any SQL runs.
     */
    public static void updatePreOrderComment(String comment) {
        MainDbProvider.execSQL(SQL_PRE_ORDER_UPDATE_COMMENT.replace("[comment]", comment.replace("'",  "''")));
    }

    public static String getPreOrderComment() {
        String comment = MainDbProvider.queryForString(SQL_PRE_ORDER_GET_COMMENT);
        return comment == null ? "" : comment;
    }

    /**
     * An aggregate query yields one row even with no data; zeros are used only if the cursor turns
     * out to be empty.
     */
    public static PreOrderTotals getPreOrderTotals() {
        int orderCount;
        double unorderedQty;
        double unorderedSum;

        try(Cursor c = MainDbProvider.query(SQL_PRE_ORDER_TOTALS)) {
            if(c.moveToFirst()) {
                orderCount = c.getInt(0);
                unorderedQty = c.getDouble(1);
                unorderedSum = c.getDouble(2);
            } else {
                orderCount = 0;
                unorderedQty = 0;
                unorderedSum = 0;
            }
        }

        return new PreOrderTotals(orderCount, unorderedQty, unorderedSum);
    }

    /**
     * Runs SQL_IS_PRE_ORDER_AVAILABLE_MULTICUSTOMER; true when it returns at least one row.
     */
    public static boolean isPreOrderAvailableMulticustomer() {
        return MainDbProvider.hasRows(SQL_IS_PRE_ORDER_AVAILABLE_MULTICUSTOMER);
    }

    /**
     * Returns the SQL text rather than a cursor, so the caller runs it.
     */
    public static String getPreOrderPayFormListSql(long outletId) {
        return SQL_GET_PRE_ORDER_PAY_FORM_LIST.replace("[outletId]", Long.toString(outletId));
    }

    /**
     * The transaction makes the header switch, the deletion and the repricing succeed or fail
     * together. Call getPreOrderReductionSet first to learn which products will be removed.
     */
    public static void updatePreOrderPayForm(final long newPayFormId) {
        MainDbProvider.runInTransaction(() -> {
            for (final String preOrderQuery : SQL_PRE_ORDER_UPDATE_PAY_FORM) {
                MainDbProvider.execSQL(preOrderQuery.replace("[newPayFormId]", Long.toString(newPayFormId)));
            }
        });
    }

    /**
     * Returns true as soon as SQL_PRE_ORDER_IS_READONLY finds a single row.
     */
    public static boolean isReadonly() {
        return MainDbProvider.hasRows(SQL_PRE_ORDER_IS_READONLY);
    }

    /**
     * Returns the product names that switching to newPayFormId would remove; the list is empty
     * when none would be removed.
     */
    public static ArrayList<String> getPreOrderReductionSet(long newPayFormId) {
        ArrayList<String> reductionSet = new ArrayList<>();
        try(Cursor cursor = MainDbProvider.query(SQL_PRE_ORDER_IS_USED_REDUCTION_SET.replace("[newPayFormId]", Long.toString(newPayFormId)))) {
            while (cursor.moveToNext()) {
                reductionSet.add(cursor.getString(0));
            }
        }

        return reductionSet;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public static Cursor getPreOrderQtyAndStocks() {
        return MainDbProvider.query(GET_PRE_ORDER_QTY_AND_STOCKS);
    }

    /**
     * A positive quantity upserts the row. A null, zero or negative quantity deletes it.
     * Non-numeric text throws NumberFormatException before any SQL runs. The raw text is passed
     * on, and the template caps and formats it.
     */
    public static void setPreOrderedQty(long productId, String preOrderedQty) {
        MainDbProvider.execSQL(
                preOrderedQty != null && Double.valueOf(preOrderedQty) > 0 ?
                    SQL_SET_PRE_ORDERED_ITEM.replace("[productId]", Long.toString(productId))
                                            .replace("[preOrderedQty]", preOrderedQty) :
                    SQL_DELETE_PRE_ORDERED_ITEM.replace("[productId]", Long.toString(productId)));

        // Tells listeners of tblPreOrderD_E that the pre-order changed.
        Notifier.tblPreOrderD_E.fireEvent();
    }

    /**
     * True when the edited order still lacks some pre-ordered product, per
     * SQL_HAS_SOMETHING_TO_PREORDER.
     */
    public static boolean hasSomethingToPreOrder(long orderNo) {
        return MainDbProvider.hasRows(SQL_HAS_SOMETHING_TO_PREORDER.replace("[orderNo]", Long.toString(orderNo)));
    }

    /**
     * True when the given order already has an edited line.
     */
    public static boolean isSomethingOrdered(long orderNo) {
        return MainDbProvider.hasRows(SQL_IS_SOMETHING_ORDERED.replace("[orderNo]", Long.toString(orderNo)));
    }

    /**
     * Fills the order from the pre-order. The order's current edited quantities are first added
     * back to stock so the stock caps see them as free; once lines are inserted, all edited
     * quantities are subtracted again.
     */
    public static void fillPreOrderedQuantities(long orderNo) {
        boolean distributionNecessary = Preferences.getObj().B_DISTRIBUTION_NECESSARY.get();
        String distributionNecessaryCondition, distributionNecessaryQuery = "";

        // The substituted condition is negated in SQL. "0" drops the distribution requirement. "1"
        // requires an edited tblOutletDistribution row. In selective mode a product passes if the
        // joined subquery marks it not necessary, or if a distribution row exists; a missing mark
        // counts as necessary.
        if (distributionNecessary) {
            if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
                distributionNecessaryQuery = "LEFT JOIN (" + OrderRecommendedParamHolder.getSelectiveDistributionQuery() + ") dc ON po.Product_id=dc.Productid ";
                distributionNecessaryCondition = "ifnull(distributionNecessary!=0,0)";
            } else {
                distributionNecessaryCondition = "1";
            }
        } else {
            distributionNecessaryCondition = "0";
        }

        List<String> sqlBlock = new ArrayList<>();
        sqlBlock.add(SQL_CHANGE_STOCKS.replace("[orderNo]", Long.toString(orderNo)).replace("[sign]", "+"));
        sqlBlock.add(SQL_FILL_PREORDERED_QUANTITIES.replace("[orderNo]", Long.toString(orderNo))
                .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                .replace("[minQtySubquery]", ProductCache.getMinProductQtySubquery())
                .replace("[distributionNecessaryCondition]", distributionNecessaryCondition)
                .replace("[distributionNecessaryQuery]", distributionNecessaryQuery));
        // With analogs enabled, the stock restore and the fill run immediately. The analog split
        // statements are fetched only afterwards, and the block is rebuilt to hold them before the
        // stock subtraction.
        if (Preferences.getObj().B_USE_ANALOGS.get()) {
            MainDbProvider.execBlock(sqlBlock.toArray(new String[0]));
            sqlBlock.clear();
            sqlBlock.addAll(DbAnalogs.getSplitAnalogsQuery());
        }
        sqlBlock.add(SQL_CHANGE_STOCKS.replace("[orderNo]", Long.toString(orderNo)).replace("[sign]", "-"));

        // Auto-pack statements are optional; null means none.
        String[] autoPackSupportQueries = DBProductsOrdered.AutoPackSupport.getAutoPackSupportQueries(orderNo);
        if (autoPackSupportQueries != null) {
            Collections.addAll(sqlBlock, autoPackSupportQueries);
        }

        MainDbProvider.execBlock(sqlBlock.toArray(new String[sqlBlock.size()]));
        // Fired after the block so listeners read the filled order lines.
        Notifier.tblOutletOrderD.fireEvent();
    }

    /**
     * Values read from SQL_PRE_ORDER_TOTALS: the number of orders, plus the quantity and rounded
     * sum still not ordered.
     */
    public static class PreOrderTotals {
        public int orderCount;
        public double unorderedQty;
        public double unorderedSum;

        PreOrderTotals(int orderCount, double unorderedQty, double unorderedSum) {
            this.orderCount = orderCount;
            this.unorderedQty = unorderedQty;
            this.unorderedSum = unorderedSum;
        }
    }

    /**
     * Holds the ready-to-run remaining-quantity list query, rebuilt by each update call.
     */
    public static class PreOrderListTotal {
        private String mSqlCmd;

        private PreOrderListTotal(String sortOrder, String searchFilter, String reductionSetFilter) {
            update(sortOrder, searchFilter, reductionSetFilter);
        }

        /**
         * Returns null only when no command has been built.
         */
        public List<PreOrder> getList() {
            return mSqlCmd == null ? null : PreOrderDao
                    .get()
                    .getPreOrderList(mSqlCmd);
        }

        /**
         * A null or empty sort, search or reduction filter leaves its placeholder empty.
         */
        public void update(String sortOrder, String searchFilter, String reductionSetFilter) {

            String sort = TextUtils.isEmpty(sortOrder) ? "" : sortOrder + ",";
            // ^ is escaped first so the escapes added afterwards are not doubled. Example: 5%_a'b
            // becomes 5^%^_a''b inside LIKE '%…%' ESCAPE '^'.
            String search = TextUtils.isEmpty(searchFilter) ? "" :
                    " AND OutProductName LIKE '%" +
                            searchFilter.replace("^", "^^").replace("_", "^_").replace("%", "^%").replace("'", "''") +
                            "%' ESCAPE '^'";

            mSqlCmd = SQL_PRE_ORDER_TOTAL_LIST.replace("[sortOrder]", sort)
                    .replace("[search]", search)
                    .replace("[checkRuleFilter]", reductionSetFilter == null ? "" : reductionSetFilter);
        }

        /**
         * Delegates to MainDbProvider.validateSql on the current command.
         */
        public boolean validateSql() {
            return MainDbProvider.validateSql(mSqlCmd);
        }
    }

    /**
     * Builds and holds the pre-order product list query. mSqlFilterExpression keeps the combined
     * filter text so getFilter can return it.
     */
    public static class PreOrderListCmd {
        private String mSqlCmd;
        private StringBuilder mSqlFilterExpression;

        private PreOrderListCmd(long outletId, PreOrderFragment.PreOrderFilters filters, long uplId) {
            update(outletId, filters, uplId);
        }

        /**
         * Turns the inert marker into "pl.Product_Id=<id> AND", so the same query returns just
         * that product.
         */
        public PreOrder getItem(int ItemId) {
            return mSqlCmd == null ? null : PreOrderDao
                    .get()
                    .getPreOrder(mSqlCmd.replace("/*[singleProductFilter]*/", "pl.Product_Id=" + ItemId + " AND"));
        }

        public List<PreOrder> getList() {
            return mSqlCmd == null ? null : PreOrderDao
                    .get()
                    .getPreOrderList(mSqlCmd);
        }

        /**
         * Returns the assembled filter before FilterHelper.setupGps is applied; update must have
         * run first.
         */
        public String getFilter() {
            return mSqlFilterExpression.toString();
        }

        public String getSqlCmd() {
            return mSqlCmd;
        }

        /**
         * Joins the non-null id lists with OR inside one parenthesised AND group. Example:
         * categories [1,2] and groups [5] give " AND (ProdCategory_Id IN (1,2)  OR  ProdGroup_Id
         * IN (5) ) ". A null classifier, or one with all lists null, yields "".
         */
        private String getClassifierFilter(ProductFiltersTreeAdapter.ProductInfoModel classifier) {
            StringBuilder classifierFilter = new StringBuilder();
            if (classifier != null) {
                if (classifier.categories != null) {
                    classifierFilter.append(" AND (ProdCategory_Id IN (");
                    classifierFilter.append(TextUtils.join(",", classifier.categories));
                    classifierFilter.append(") ");
                }
                if (classifier.groups != null) {
                    classifierFilter.append(classifier.categories != null ? " OR " : " AND (");
                    classifierFilter.append(" ProdGroup_Id IN (");
                    classifierFilter.append(TextUtils.join(",", classifier.groups));
                    classifierFilter.append(") ");
                }
                if (classifier.types != null) {
                    classifierFilter.append(classifier.categories == null && classifier.groups == null  ? " AND (" : " OR ");
                    classifierFilter.append(" ProductType_Id IN (");
                    classifierFilter.append(TextUtils.join(",", classifier.types));
                    classifierFilter.append(") ");
                }
                if (classifier.categories != null || classifier.groups != null  || classifier.types != null) {
                    classifierFilter.append(") ");
                }
            }
            return classifierFilter.toString();
        }

        /**
         * Rebuilds both mSqlCmd and mSqlFilterExpression from the filters; each call replaces the
         * previous command.
         */
        public void update(long outletId, PreOrderFragment.PreOrderFilters filters, long uplId) {

            String sort = TextUtils.isEmpty(filters.sortOrder) ? "" : filters.sortOrder + ",";

            String search = Utils.genSearchStr(new String[] {
                    "OutProductName"
            }, filters.searchFilter);

            // Quantity is produced as text in SQL_PRE_ORDER_LIST, so multiplying by 1.0 forces a
            // numeric comparison.
            String greaterThanZero = filters.showOnlyOrdered ? " AND (Quantity * 1.0)  > 0 " : "";

            String classifierFilter = getClassifierFilter(filters.classifier);

            // -1 means no sub-category or unit filter.
            String hlCodeFilter = filters.subCategory == -1 ? "" : " AND p.ProdSubCategory_ID= " + filters.subCategory;
            String unitFilter = filters.unitId == -1 ? "" : " AND p.Unit_id=" + filters.unitId;
            String customFilter = filters.customFilter == null ? "" : filters.customFilter;
            String favoritesFilter = filters.favoritesFilter == null ? "" : filters.favoritesFilter;
            // Applies only when the recommended-order hint preference is on and the filter asks
            // for recommended products.
            String onlyRecommendedFilter = Preferences.getObj().B_SHOW_RECOMMENDED_ORDER_HINT.get() && filters.getShowRecommendedProducts() ? " AND rec.Qty <> 0 " : "";

            String uplSortOrderQuery = "";
            String uplFilter = "";

            if (!TextUtils.isEmpty(filters.getUpl(uplId))) {
                uplFilter = SQL_UPL_FILTER_CONDITION.replace("[uplFilterItems]", filters.getUpl(uplId));

                // The UPL sort join is added when ProductCache or the preference enables it, and
                // its [outletId] is filled immediately.
                if (ProductCache.initUPLSortBySortOrder() || Preferences.getObj().B_UPL_SORT_BY_ORDER.get()) {
                    uplSortOrderQuery = "LEFT JOIN (" + ProductCache.getUPLSortBySortorderSubquery() + ") uso ON p.Product_Id=uso.Product_Id ";
                }

                if (!TextUtils.isEmpty(uplSortOrderQuery)) {
                    uplSortOrderQuery = uplSortOrderQuery.replace("[outletId]", Long.toString(outletId));
                    sort = sort + "ifnull(uso.uplSortOrder, 2147483647), " + sort;
                }
            }

            // Parts are appended in a fixed order; each one either starts with AND or is empty, so
            // they chain onto the WHERE clause.
            mSqlFilterExpression = new StringBuilder();
            mSqlFilterExpression.append(greaterThanZero)
                    .append(classifierFilter)
                    .append(hlCodeFilter)
                    .append(unitFilter)
                    .append(" ").append(customFilter)
                    .append(" ").append(favoritesFilter)
                    .append(" ").append(uplFilter)
                    .append(" ").append(onlyRecommendedFilter)
                    .append(filters.rulesFilterExpression != null
                            ? filters.rulesFilterExpression
                            : "");

            // When no recommendation subquery is available, Recommend_qty is the constant 0.
            String orderRecommendSubquery = OrderRecommendedEngine.getOptionalRecommendationForProduct();
            String recommendedQty = TextUtils.isEmpty(orderRecommendSubquery) ? "0" : "CAST(ifnull(rec.Qty, 0) AS int)";

            // Placeholders inside the inserted subqueries are not re-filled by the earlier replace
            // calls in this chain.
            mSqlCmd = SQL_PRE_ORDER_LIST.replace("[outletId]", Long.toString(outletId))
                    .replace("[sortOrder]", sort)
                    .replace("[uplSortOrderQuery]", uplSortOrderQuery)
                    .replace("[orderRecommendSubquery]", orderRecommendSubquery)
                    .replace("[recommendedQty]", recommendedQty)
                    .replace("[search]", search)
                    .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()));
        }

        /**
         * Delegates to MainDbProvider.validateSql on the current command.
         */
        public boolean validateSql() {
            return MainDbProvider.validateSql(mSqlCmd);
        }
    }

}
