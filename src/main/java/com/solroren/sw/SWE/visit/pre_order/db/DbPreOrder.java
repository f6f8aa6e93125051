/*
 * Keeps an editable pre-order in the working tables tblPreOrderH_E and tblPreOrderD_E.
 * initPreOrderData loads the saved pre-order, or builds a new header, into those tables.
 * setPreOrderedQty and updatePreOrderPayForm edit the lines, and SQL_SAVE_PRE_ORDER_DATA copies
 * the result back to tblPreOrderH/tblPreOrderD and clears the working tables.
 * fillPreOrderedQuantities turns the still-unordered pre-ordered quantities into lines of the
 * order being edited, limited by stock, quants and minimum quantities. All SQL is built by
 * replacing bracketed placeholders in constant text, and the notification tags tell cursor
 * listeners which tables changed. The header is read with LIMIT 1 or with no key, so every call
 * assumes one current pre-order.
 */
package com.solroren.sw.SWE.visit.pre_order.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.ordering.analogs.db.DbAnalogs;
import com.solroren.sw.SWE.visit.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.pre_order.PreOrderActivityModel;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.experimental.widget.ProductsMultiLevelSpinner;

import java.util.ArrayList;
import java.util.Collections;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbPreOrder
{
    /**
     * Sort expressions passed in as sortOrder; the trailing space lets a direction such as DESC
     * follow, and the name column sorts with the LOCALIZED collation.
     */
    public static final String PRODUCT_CODE_COLUMN = "p.ProductCode ";
    public static final String PRODUCT_NAME_COLUMN = "p.ProductShortName COLLATE LOCALIZED ";

    /**
     * Feeds the pre-order screen: every product priced in the header's pay form, with the
     * pre-ordered quantity from the left join, or 0 when there is none. Local names are used only
     * when preferences 52 and 53 are both '1', and preference 350 selects long names. A weight
     * product with PreQty 1.5 gives '1' plus '.' plus the last 3 characters of '0000'||1500, which
     * is "1.500". The tare test (p.IsTare=0)+noAutoPackMode is true for non-tare products, and for
     * all products when preference 19 is '0'.
     */
    private static final String SQL_PRE_ORDER_LIST_old =  "SELECT p.Product_Id ID, " +
            "(CASE WHEN longNames THEN CASE WHEN useLocalNames THEN ifnull(p.LocalProductName, p.ProductName) ELSE p.ProductName END ELSE CASE WHEN useLocalNames THEN ifnull(p.LocalProductShortName, p.ProductShortName) ELSE p.ProductShortName END END) OutProductName," +
            "pl.Price Price, " +
            "CASE WHEN p.isProductWeight THEN CAST(ifnull(d.PreQty, 0) AS int)||'.'||substr('0000'||CAST(ifnull(d.PreQty, 0)*1000+0.5 AS int),-3,3) ELSE ''||CAST(ifnull(d.PreQty, 0) AS int) END Quantity," +
            "ifnull(u.UNIT_Name,'') Units, " +
            "ifnull(p.ProductCode,'') ProductCode, ifnull(p.EANCode, '-') EANCode, " +
            "CAST(p.ProductVolume AS int)||'.'||substr('00000'||CAST(p.ProductVolume*10000+0.5 AS int),-4,4) ProductVolume " +
            "FROM" +
            " tblPriceList pl," +
            " tblPreOrderH_E h," +
            " (SELECT sum(pref_id in(52,53) and prefValue='1')=2 useLocalNames,max(pref_id=350 AND prefValue='1') longNames,max(pref_id=19 AND prefValue='0') noAutoPackMode FROM tblPreferences WHERE Pref_id IN(19,52,53,350)) x" +
            " INNER JOIN tblProducts p ON p.Product_Id = pl.Product_Id" +
            " LEFT JOIN tblUnits u ON u.Unit_Id = p.Unit_Id" +
            " LEFT JOIN tblPreOrderD_E d ON d.PreOrder_Id=h.PreOrder_Id AND d.Product_Id = pl.Product_Id" +
            " WHERE pl.PayForm_Id = h.PayForm_Id AND p.IsBonuse = 0 AND (p.IsTare=0)+x.noAutoPackMode [search] [quantity] [classifier] [subCategory] [unitsFilter]" +
            " ORDER BY [sortOrder] p.SortOrder ASC ";

    /**
     * myOrderD holds the lines of orders being edited plus lines of saved orders of the edited
     * card that have no edited copy, marked Edit 1. Example for unorderedQty/unorderedSum: PreQty
     * 10, OrderedQty 4 and price 2.5 give 6 and 15, with the sum rounded to the pay form's
     * PricePrecision. Lines already fully ordered are excluded by the WHERE clause.
     */
    private static final String SQL_PRE_ORDER_TOTALS =  "WITH myOrderD AS (" +
            "SELECT OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, Edit FROM tblOutletOrderD WHERE Edit!=0" +
            " UNION ALL" +
            " SELECT OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, 1 FROM tblOutletOrderD" +
            " WHERE OrderNo IN(SELECT OrderNo FROM tblOutletOrderH oh, tblOutletCardH ch WHERE ch.Edit=1 AND ch.OlCard_id=oh.OlCard_id AND oh.Edit=0 AND NOT EXISTS(SELECT 1 FROM tblOutletOrderH ih WHERE oh.OrderNo=ih.OrderNo AND ih.Edit!=0)) AND Edit=0" +
            ")" +
            " SELECT" +
            " (SELECT COUNT(DISTINCT OrderNo) FROM myOrderD WHERE Edit!=0) orderCount" +
            ",total(o.PreQty-ifnull(d.OrderedQty,0)) unorderedQty" +
            ",total(round((o.PreQty-ifnull(d.OrderedQty,0))*o.Price, pf.PricePrecision)) unorderedSum" +
            " FROM" +
            " tblPreOrderD_E o" +
            ",tblPreOrderH_E h," +
            " tblPayForms pf" +
            " LEFT JOIN" +
            " (" +
            "SELECT d.Product_Id,SUM(d.Product_qty+d.IsReturnable) OrderedQty FROM myOrderD d WHERE d.Edit!=0 GROUP BY d.Product_Id" +
            ") d ON o.Product_Id=d.Product_Id " +
            "WHERE" +
            " o.PreQty>ifnull(d.OrderedQty,0)" +
            " AND o.PreOrder_Id=h.PreOrder_Id AND h.PayForm_Id=pf.PayForm_Id";

    /**
     * Lists only pre-order lines whose PreQty still exceeds the quantity ordered across myOrderD.
     * Quantity is that remainder. Recommend_qty is summed over the same ordered lines, or 0 when
     * there are none.
     */
    private static final String SQL_PRE_ORDER_TOTAL_LIST =  "WITH myOrderD AS (" +
            "SELECT OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, Edit FROM tblOutletOrderD WHERE Edit!=0" +
            " UNION ALL" +
            " SELECT OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, 1 FROM tblOutletOrderD" +
            " WHERE OrderNo IN(SELECT OrderNo FROM tblOutletOrderH oh, tblOutletCardH ch WHERE ch.Edit=1 AND ch.OlCard_id=oh.OlCard_id AND oh.Edit=0 AND NOT EXISTS(SELECT 1 FROM tblOutletOrderH ih WHERE oh.OrderNo=ih.OrderNo AND ih.Edit!=0)) AND Edit=0" +
            ")" +
            " SELECT" +
            " o.Product_id ID" +
            ",CASE WHEN longNames THEN CASE WHEN useLocalNames THEN ifnull(p.LocalProductName, p.ProductName) ELSE p.ProductName END ELSE CASE WHEN useLocalNames THEN ifnull(p.LocalProductShortName, p.ProductShortName) ELSE p.ProductShortName END END OutProductName" +
            ",o.Price Price" +
            ",o.PreQty-ifnull(d.OrderedQty,0) Quantity" +
            ",ifnull(u.UNIT_Name,'') Units, " +
            "ifnull(p.ProductCode,'') ProductCode, ifnull(p.EANCode, '-') EANCode, " +
            "CAST(p.ProductVolume AS int)||'.'||substr('00000'||CAST(p.ProductVolume*10000+0.5 AS int),-4,4) ProductVolume, ifnull(d.Recommend_qty, 0) Recommend_qty " +
            " FROM" +
            " tblPreOrderD_E o" +
            ",tblProducts p," +
            " (SELECT sum(pref_id in(52,53) and prefValue='1')=2 useLocalNames,max(pref_id=350 AND prefValue='1') longNames FROM tblPreferences WHERE Pref_id IN(52,53,350)) x" +
            " LEFT JOIN tblUnits u ON u.Unit_Id=p.Unit_Id" +
            " LEFT JOIN (" +
            "SELECT d.Product_Id,SUM(d.Product_qty+d.IsReturnable) OrderedQty, sum(d.Recommend_qty) Recommend_qty FROM myOrderD d WHERE d.Edit!=0 GROUP BY d.Product_Id" +
            ") d ON o.Product_Id=d.Product_Id " +
            "WHERE" +
            " o.Product_id=p.Product_id AND o.PreQty>ifnull(d.OrderedQty,0)" +
            " [search]" +
            " ORDER BY [sortOrder] p.SortOrder ASC ";

    /**
     * These header queries have no key and rely on the working header table holding the current
     * pre-order only.
     */
    private static final String SQL_PRE_ORDER_GET_COMMENT   = "SELECT Comments FROM tblPreOrderH_E";
    /**
     * The comment is placed inside quotes, so the caller must double any single quotes; the update
     * has no WHERE and changes every header row.
     */
    private static final String SQL_PRE_ORDER_UPDATE_COMMENT= "UPDATE tblPreOrderH_E SET Comments = '[comment]' ";
    private static final String SQL_GET_CURRENT_PRE_ORDER_ID= "SELECT PreOrder_Id FROM tblPreOrderH_E";
    /**
     * Any row in the same two line sets that myOrderD uses makes the pre-order read-only; LIMIT 1
     * keeps the count at 0 or 1.
     */
    private static final String SQL_PRE_ORDER_IS_READONLY =     "SELECT 1" +
            " FROM tblOutletOrderD WHERE Edit!=0" +
            " UNION ALL" +
            " SELECT 1" +
            " FROM tblOutletOrderD" +
            " WHERE OrderNo IN(SELECT OrderNo FROM tblOutletOrderH oh, tblOutletCardH ch WHERE ch.Edit=1 AND ch.OlCard_id=oh.OlCard_id AND oh.Edit=0 AND NOT EXISTS(SELECT 1 FROM tblOutletOrderH ih WHERE oh.OrderNo=ih.OrderNo AND ih.Edit!=0)) AND Edit=0" +
            " LIMIT 1";

    private static final String SQL_PRE_ORDER_UPDATE_PAY_FORM = "UPDATE tblPreOrderH_E SET PayForm_id = [newPayFormId]";

    /**
     * Offers pay forms flagged IsPreOrder that are either base payments or linked to the outlet.
     * isSelected is 1 only for the form joined from the working header.
     */
    private static final String SQL_GET_PRE_ORDER_PAY_FORM_LIST = "SELECT pf.PayForm_Id ID,pf.PayFormName Value, ifnull(poh.PayForm_id, 0) > 0 isSelected " +
            "FROM tblPayForms pf LEFT JOIN tblPreOrderH_E poh ON poh.PayForm_id = pf.PayForm_Id " +
            "WHERE pf.IsPreOrder <> 0 AND (pf.IsBasePayment OR EXISTS(SELECT 1 FROM tblOutletPayForms opf WHERE pf.PayForm_Id=opf.PayForm_Id AND opf.OL_Id = [outletId])) " +
            "ORDER BY pf.PayForm_id ";

    /**
     * Names the pre-order products that have no price in the new pay form, which are exactly the
     * lines the pay form change deletes.
     */
    private static final String SQL_GET_PRE_ORDER_REDUCTION_SET = "SELECT CASE WHEN longNames THEN CASE WHEN useLocalNames THEN ifnull(p.LocalProductName, p.ProductName) ELSE p.ProductName END ELSE CASE WHEN useLocalNames THEN ifnull(p.LocalProductShortName, p.ProductShortName) ELSE p.ProductShortName END END ProductName " +
            "FROM tblPreOrderD_E d, tblProducts p," +
            " (SELECT sum(pref_id in(52,53) and prefValue='1')=2 useLocalNames,max(pref_id=350 AND prefValue='1') longNames FROM tblPreferences WHERE Pref_id IN(52,53,350)) x " +
            "WHERE NOT EXISTS(SELECT 1 FROM tblPriceList WHERE PayForm_Id=[newPayFormId] AND Product_id=d.Product_id) AND d.Product_id=p.Product_id";

    /**
     * Adds order lines for pre-ordered products absent from order [orderNo]. v is PreQty minus
     * quantities in other edited orders, and maxQty is the stock, or 999999999.999 when stock is
     * not checked. With quants (threshold preference 327, default 50), v=8 and quant 5 give 5 plus
     * 5 because the remainder 3 is at least 2.5, so 10. That is capped at the largest multiple of
     * the quant not above maxQty, so maxQty 9 gives 5. A positive rQty is then raised to uplMinQty
     * but kept at most maxQty. Discounts and promotion periods apply only when allowDiscounts is
     * true.
     */
    private static final String SQL_FILL_PREORDERED_QUANTITIES = "WITH myOrderD AS ("
            + "SELECT OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, Edit FROM tblOutletOrderD WHERE Edit!=0"
            + " UNION ALL"
            + " SELECT OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, 1 FROM tblOutletOrderD"
                + " WHERE OrderNo IN("
                    + "SELECT OrderNo FROM tblOutletOrderH oh, tblOutletCardH ch"
                    + " WHERE ch.Edit=1 AND ch.OlCard_id=oh.OlCard_id AND oh.Edit=0 AND NOT EXISTS(SELECT 1 FROM tblOutletOrderH ih WHERE oh.OrderNo=ih.OrderNo AND ih.Edit!=0)) AND Edit=0"
            + ")"
            + " REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, Edit)"
            + " SELECT oh.OrderNo,pp.Product_id,pl.Price,ifnull(d.Discount*oh.allowDiscounts, 0.0),pl.Price,0.0,"
                + "(SELECT CASE WHEN uplMinQty>0 AND rQty>0.0 THEN min(max(rQty, uplMinQty), maxQty) ELSE rQty END FROM ("
                    + "SELECT maxQty,CASE WHEN useQuants AND quantQty>0 THEN CAST(CASE WHEN v>0.0 THEN min(CAST(maxQty/quantQty AS int)*quantQty,CAST(v/quantQty AS int)*quantQty + ((v-cast(v/quantQty AS int)*quantQty)>=(quantQty*(quantThreshold/100.0)+0.001*(quantThreshold=0)))*quantQty) ELSE 0 END AS real)ELSE min(v, maxQty) END rQty FROM ("
                        + "SELECT po.PreQty-ifnull(ao.OrderedQty,0) v,max(ifnull(s.Stock, 0.0), dontCheckStocks*999999999.999) maxQty,ifnull(mq.uplMinQty,0) uplMinQty,ifnull(pp.Quant_Qty,0) quantQty "
                    + ") dummy0"
                + ") dummy1) rQty"
            + ", pp.VAT,null,d.PromotionPeriodId*nullif(oh.allowDiscounts,0),1 FROM ("
                + "SELECT oh.OrderNo,oh.Edit,ifnull((SELECT CAST(prefValue AS int) FROM tblPreferences WHERE pref_id=327),50) quantThreshold,(ot.IsQuant*(SELECT count(*) FROM tblMobileModuleUserOptions WHERE Code='UseQuants' AND Value!=0)) useQuants,(pf.AllowPredefinedDiscounts OR EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=-21 AND prefValue>0)) allowDiscounts,(w.StockNegative or not w.StockAccounting or an.UseAnalogs) dontCheckStocks,oh.W_id,oh.PayForm_id FROM tblOutletOrderH oh, tblPayForms pf, tblOrderTypes ot, tblWarehouses w,"
                    + " (SELECT PrefValue UseAnalogs FROM tblPreferences WHERE Pref_ID = 458 ) an"
                    + " WHERE oh.OrderNo=[orderNo] AND oh.Edit!=0 AND oh.PayForm_id=pf.PayForm_id AND pf.OrderType=ot.OrderType AND oh.W_id=w.W_id"
                + ") oh"
            + ", tblPreOrderD_E po, tblProducts pp, tblPriceList pl"
            + " LEFT JOIN myOrderD od ON oh.OrderNo=od.OrderNo AND po.Product_Id=od.Product_Id AND od.Edit!=0"
            + " LEFT JOIN tblProductStocks s ON oh.W_id=s.W_id AND po.Product_Id=s.Product_Id"
            + " LEFT JOIN ("
                + "SELECT d.Product_Id,SUM(d.Product_qty+d.IsReturnable) OrderedQty FROM myOrderD d WHERE d.OrderNo!=[orderNo] AND d.Edit!=0 GROUP BY d.Product_Id"
            + ") ao ON po.Product_Id=ao.Product_Id"
            + " LEFT JOIN ([discountSubquery]) d ON po.Product_id=d.Product_id"
            + " LEFT JOIN ([minQtySubquery]) mq ON po.Product_id=mq.Product_id"
            + " [distributionNecessaryQuery]"
            + "WHERE po.Product_id=pp.Product_id AND od.Product_id IS NULL"
            + " AND oh.PayForm_id=pl.PayForm_id AND po.Product_id=pl.Product_id AND pl.Price>0"
            + " AND (NOT [distributionNecessaryCondition] OR EXISTS(SELECT 1 FROM tblOutletDistribution di WHERE di.Product_id=po.Product_id AND di.Edit=1))"
            + " AND (po.PreQty-ifnull(ao.OrderedQty,0))>0"
            + " AND rQty>0";

    /**
     * Writes one line at the header pay form's price. The quantity is capped at 9999999999.999,
     * rounded to 3 decimals for weight products ("2.3456" becomes 2.346) and truncated otherwise
     * ("3.7" becomes 3). Nothing is written when the product has no price in that pay form.
     */
    private static final String SQL_SET_PRE_ORDERED_ITEM = "REPLACE INTO tblPreOrderD_E (PreOrder_Id, Product_Id, PreQty, Price, Status)" +
            " SELECT h.PreOrder_Id,pl.Product_Id,CASE WHEN p.isProductWeight THEN CAST(CAST(q.preOrderedQty AS int)||'.'||substr('0000'||CAST(q.preOrderedQty*1000+0.5 AS int),-3,3) AS real) ELSE CAST(q.preOrderedQty AS int) END,pl.Price,2 Status" +
            " FROM (SELECT min([preOrderedQty],9999999999.999) preOrderedQty) q, tblPriceList pl, tblPreOrderH_E h, tblProducts p" +
            " WHERE pl.PayForm_id=h.PayForm_id AND pl.Product_Id=[productId] AND p.Product_Id=[productId]" +
            " LIMIT 1";

    private static final String SQL_DELETE_PRE_ORDERED_ITEM ="DELETE FROM tblPreOrderD_E WHERE Product_id='[productId]'";

    /**
     * [sign] is "+" or "-": it adds or subtracts each edited line's quantity to the order
     * warehouse's stock. Only warehouses with stockAccounting are touched, and missing stock rows
     * start from 0 and are marked SyncStatus 1.
     */
    private static final String SQL_CHANGE_STOCKS = "REPLACE INTO tblProductStocks (W_Id, Product_Id, Stock, Required, IniStock, SyncStatus)" +
            "SELECT h.w_id,d.product_id,ifnull(s.stock, 0) [sign] d.product_qty,ifnull(s.Required, 0),ifnull(s.IniStock, 0), 1 FROM tblOutletOrderH h, tblWarehouses w, tblOutletOrderD d LEFT JOIN tblProductStocks s ON h.w_id=s.w_id AND d.product_id=s.product_id " +
            "WHERE h.orderNo=[orderNo] AND h.edit<>0 AND d.Edit!=0 AND h.w_id=w.w_id AND w.stockAccounting<>0 AND h.orderNo=d.orderNo";

    /**
     * True when any edited outlet card's customer has a pre-order pay form that is a base payment
     * or is linked to that card's outlet.
     */
    private static final String SQL_IS_PRE_ORDER_AVAILABLE_MULTICUSTOMER =
            "SELECT 1 FROM tblOutletCardH ch, tblPayForms pf WHERE ch.Edit!=0 AND pf.Cust_id=ch.Cust_id AND pf.IsPreOrder!=0 AND (pf.IsBasePayment OR EXISTS(SELECT 1 FROM tblOutletPayForms opf WHERE pf.PayForm_Id=opf.PayForm_Id AND opf.OL_Id=ch.OL_Id)) LIMIT 1";

    private static final String SQL_IS_PRE_ORDER_AVAILABLE =
            "SELECT 1 FROM tblPayForms pf WHERE pf.IsPreOrder!=0 AND (pf.IsBasePayment OR EXISTS(SELECT 1 FROM tblOutletPayForms opf WHERE pf.PayForm_Id=opf.PayForm_Id AND opf.OL_Id=[OL_Id])) LIMIT 1";

    private static final String SQL_IS_SOMETHING_ORDERED = "SELECT 1 FROM tblOutletOrderD WHERE orderNo=[orderNo] AND Edit!=0 LIMIT 1";
    /**
     * Matches only editable non-return orders, and only when preference 113 is not '1'. A
     * pre-order product with no edited line in the order leaves d.product_id null and produces a
     * row.
     */
    private static final String SQL_HAS_SOMETHING_TO_PREORDER = "SELECT 1 FROM tblPreOrderD_E p, tblOutletOrderH h LEFT JOIN tblOutletOrderD d ON h.orderNo=d.orderNo AND p.product_id=d.product_id AND d.Edit<>0 WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=113 AND PrefValue='1') AND h.orderNo=[orderNo] AND h.Edit<>0 AND h.IsReturn=0 AND d.product_id IS NULL LIMIT 1";

    /**
     * The order pay form is taken from orders whose Edit equals preference -1000. The inner joins
     * drop products that lack a pre-order line or a stock row, and Product_qty is 0.0 when the
     * product is not in an Edit=1 order line.
     */
    private static final String SQL_GET_PRE_ORDER_QTY_AND_STOCKS =
            "SELECT tps.Product_Id,poe.PreQty,ifnull(od.Product_qty,0.0) Product_qty, ps.Stock " +
            "FROM " +
            "(SELECT p.Product_Id Product_Id FROM tblProducts p, tblPriceList l, (SELECT Payform_Id FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000)) pf " +
            "WHERE l.Payform_Id=pf.Payform_Id AND l.Product_id=p.Product_id AND l.Price!=0) tps " +
            "INNER JOIN tblPreOrderD_E poe ON tps.Product_Id=poe.Product_Id " +
            "LEFT JOIN tblOutletOrderD od ON tps.Product_Id=od.Product_Id AND od.Edit=1 INNER " +
            "JOIN tblProductStocks ps ON tps.Product_Id=ps.Product_Id";

    /**
     * Tag given to SqlCommand so cursors over the detail table are refreshed when lines change.
     */
    protected final static String[] NOTIFY_PREORDER_TEMP_TABLE_D = new String[] {"tblPreOrderD_E"};

    private final static String[] NOTIFY_PREORDER_TEMP_TABLES = new String[] {"tblPreOrderH_E", NOTIFY_PREORDER_TEMP_TABLE_D[0]};
    private final static String[] NOTIFY_PREORDER_TABLE_ORDERD = new String[] {"tblOutletOrderD"};
    
    /**
     * The first statement creates a header for each edited card that lacks one. It reuses the
     * saved header's values, or falls back to the placeholder id, the first eligible pay form by
     * id, an empty comment and today's start-of-day Julian date. The second statement copies the
     * saved lines of the first working header, skipping lines already present, so it must run
     * after the first.
     */
    private final static String[] SQL_INIT_PRE_ORDER_DATA = new String[] {"INSERT INTO tblPreOrderH_E (PreOrder_Id, OLCard_Id, PayForm_id, Comments, Date, Status, Edit)" +
            " SELECT ifnull(h.PreOrder_Id, '[newPreOrderId]'),ifnull(h.OLCard_Id, v.OLCard_Id),ifnull(h.PayForm_id, pf.PayForm_id),ifnull(h.Comments, ''),ifnull(h.Date, julianday('now','localtime','start of day')),2 Status,1 Edit" +
            " FROM tblOutletCardH v, tblPayForms pf LEFT JOIN tblPreOrderH h ON h.OLCard_Id=v.OLCard_Id WHERE v.Edit!=0 AND NOT EXISTS(SELECT 1 FROM tblPreOrderH_E WHERE OLCard_Id=v.OLCard_Id) AND pf.IsPreOrder <> 0 AND (pf.IsBasePayment OR EXISTS(SELECT 1 FROM tblOutletPayForms opf WHERE pf.PayForm_Id=opf.PayForm_Id AND opf.Ol_Id = v.Ol_Id))" +
            "ORDER BY pf.PayForm_id LIMIT 1", 
            "INSERT INTO tblPreOrderD_E (PreOrder_Id, Product_Id, PreQty, Price, Status)" +
            " SELECT PreOrder_Id, Product_Id, PreQty, Price, Status FROM tblPreOrderD d WHERE PreOrder_Id=(SELECT PreOrder_Id FROM tblPreOrderH_E LIMIT 1) AND NOT EXISTS(SELECT 1 FROM tblPreOrderD_E e WHERE e.PreOrder_Id=d.PreOrder_Id AND e.Product_Id=d.Product_Id)"};
    
    /**
     * Order matters: set the new pay form, delete lines with no price in it, then rewrite the
     * surviving lines with the new price.
     */
    private final static String[] SQL_PRE_ORDER_UPDATE_PAY_FORM_ALL = new String[] {
            SQL_PRE_ORDER_UPDATE_PAY_FORM,
            "DELETE FROM tblPreOrderD_E WHERE NOT EXISTS(SELECT 1 FROM tblPriceList WHERE PayForm_Id=[newPayFormId] AND Product_id=tblPreOrderD_E.Product_id)",
            "REPLACE INTO tblPreOrderD_E (PreOrder_Id, Product_Id, PreQty, Price, Status)" +
                    " SELECT d.PreOrder_Id, d.Product_Id, d.PreQty, pl.Price, d.Status FROM tblPreOrderD_E d, tblPriceList pl" +
                    " WHERE pl.PayForm_Id=[newPayFormId] AND d.Product_id=pl.Product_id"};
    
    /**
     * Lines are deleted before the header.
     */
    protected final static String[] SQL_DROP_PRE_ORDER_DATA = new String[] {"DELETE FROM tblPreOrderD_E", "DELETE FROM tblPreOrderH_E"};

    /**
     * The saved rows are deleted and reinserted before the working tables are cleared, because
     * both deletes find their PreOrder_Id through the working header.
     */
    protected final static String[] SQL_SAVE_PRE_ORDER_DATA = new String[] {"DELETE FROM tblPreOrderD WHERE PreOrder_Id=(SELECT PreOrder_Id FROM tblPreOrderH_E LIMIT 1)",
            "DELETE FROM tblPreOrderH WHERE PreOrder_Id=(SELECT PreOrder_Id FROM tblPreOrderH_E LIMIT 1)",
            "INSERT INTO tblPreOrderH (PreOrder_Id, OLCard_Id, PayForm_id, Comments, Date, Status, Edit) SELECT PreOrder_Id, OLCard_Id, PayForm_id, Comments, Date, Status, 0 FROM tblPreOrderH_E",
            "INSERT INTO tblPreOrderD (PreOrder_Id, Product_Id, PreQty, Price, Status) SELECT PreOrder_Id, Product_Id, PreQty, Price, Status FROM tblPreOrderD_E",
            SQL_DROP_PRE_ORDER_DATA[0],
            SQL_DROP_PRE_ORDER_DATA[1]};

    /**
     * Returns the working pre-order id, or "" when no header exists, for example when no eligible
     * pay form matched.
     */
    public static String initPreOrderData()
    {
        String preOrderId = "";
        // A fresh GUID is used only when no saved header supplies PreOrder_Id.
        String newPreOrderId = Commons.makeNewGuidForDB();
        String[] sql = new String[SQL_INIT_PRE_ORDER_DATA.length];
        // Each statement gets the replacement; text without the placeholder is left unchanged.
        for (int i = 0, count = sql.length; i < count; i++)
            sql[i] = SQL_INIT_PRE_ORDER_DATA[i].replace("[newPreOrderId]", newPreOrderId);

        DbBase.executeBlock(new SqlCommand(sql));

        // The id is read back after the inserts, so an existing working pre-order keeps its id and
        // the new GUID is discarded.
        Cursor c = DbBase.open(SQL_GET_CURRENT_PRE_ORDER_ID);
        if (c.moveToFirst())
        {
            preOrderId = c.getString(0);
        }
        c.close();

        return preOrderId;
    }

    @Deprecated
    public static void savePreOrderData()
    {
        DbBase.executeBlock(new SqlCommand(SQL_SAVE_PRE_ORDER_DATA));
    }

    @Deprecated
    public static void cancelPreOrderData()
    {
        DbBase.executeBlock(new SqlCommand(SQL_DROP_PRE_ORDER_DATA));
    }

    /**
     * A null quantity, or a value that is not above zero (including 0, negatives and NaN), removes
     * the line; text that is not a number makes Double.valueOf throw NumberFormatException. The
     * raw string is inserted as the quantity, and the SQL clamps and rounds it.
     */
    public static void setPreOrderedQty(long productId, String preOrderedQty)
    {
        if (preOrderedQty == null || !(Double.valueOf(preOrderedQty) > 0.0))
        {
            DbBase.execute(new SqlCommand(SQL_DELETE_PRE_ORDERED_ITEM.replace("[productId]", Long.toString(productId)),
                    NOTIFY_PREORDER_TEMP_TABLE_D));

        } else
        {
            DbBase.execute(
                    new SqlCommand(SQL_SET_PRE_ORDERED_ITEM
                            .replace("[productId]", Long.toString(productId))
                            .replace("[preOrderedQty]", preOrderedQty),
                            NOTIFY_PREORDER_TEMP_TABLE_D));
        }
    }

    public static boolean isPreOrderAvailable(long outletId)
    {
        boolean result = false;
        // The query is limited to 1 row, so the count is 0 or 1.
        Cursor cursor = DbBase.open(SQL_IS_PRE_ORDER_AVAILABLE.replace("[OL_Id]", Long.toString(outletId)));
        if (cursor != null)
        {
            result = cursor.getCount() > 0;
            cursor.close();
        }
        return result;
    }
    
    public static boolean isPreOrderAvailableMulticustomer()
    {
        boolean result = false;
        Cursor cursor = DbBase.open(SQL_IS_PRE_ORDER_AVAILABLE_MULTICUSTOMER);
        if (cursor != null)
        {
            result = cursor.getCount() > 0;
            cursor.close();
        }
        return result;
    }
    
	/**
	 * Rebuilds order lines from the pre-order and rebalances warehouse stock around the fill.
	 */
	public static void fillPreOrderedQuantities(long orderNo)
    {
        String distributionNecessaryQuery = "";
        String distributionNecessaryCondition = "0";
        // With the preference off, the condition "0" makes NOT 0 true, so every product passes.
        // Otherwise "1" requires an edited tblOutletDistribution row, or with selective
        // distribution only products flagged distributionNecessary need one.
        if (Preferences.getObj().B_DISTRIBUTION_NECESSARY.get())
        {
            if (OrderRecommendedParamHolder.selectiveDistributionActive())
            {
                distributionNecessaryCondition = "ifnull(distributionNecessary!=0,0)";
                distributionNecessaryQuery = "LEFT JOIN (" + OrderRecommendedParamHolder.getSelectiveDistributionQuery() + ") dc ON po.Product_id=dc.Productid ";
            } else
                distributionNecessaryCondition = "1";
        }

        // ordered quantities go back to stock while the order is filled, then are taken off again
        ArrayList<String> qList = new ArrayList<>();
       	qList.add(SQL_CHANGE_STOCKS.replace("[orderNo]", Long.toString(orderNo)).replace("[sign]", "+"));
        qList.add(SQL_FILL_PREORDERED_QUANTITIES
                .replace("[orderNo]", Long.toString(orderNo))
                .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                .replace("[minQtySubquery]", ProductCache.getMinProductQtySubquery())
                .replace("[distributionNecessaryCondition]", distributionNecessaryCondition)
                .replace("[distributionNecessaryQuery]", distributionNecessaryQuery));
       	// With analogs, stock restore and fill run first as their own block. The list then
       	// restarts with the split-analog queries, so they see the new lines before the stock is
       	// taken off again.
       	if (Preferences.getObj().B_USE_ANALOGS.get())
       	{
           	DbBase.executeBlock(qList.toArray(new String[0]));
       		qList.clear();
	       	qList.addAll(DbAnalogs.getSplitAnalogsQuery());
       	}
		qList.add(SQL_CHANGE_STOCKS.replace("[orderNo]", Long.toString(orderNo)).replace("[sign]", "-"));
		// Auto-pack queries are appended only when returned. The whole list runs as one block that
		// notifies tblOutletOrderD listeners.
		String[] tareSupportQueries = DBProductsOrdered.AutoPackSupport.getAutoPackSupportQueries(orderNo);
        if (tareSupportQueries != null)
		{
			Collections.addAll(qList, tareSupportQueries);
		}
        DbBase.executeBlock(new SqlCommand(qList.toArray(new String[qList.size()]), NOTIFY_PREORDER_TABLE_ORDERD));
    }
    
    /**
     * The cursor's columns are ID, Value and isSelected.
     */
    public static Cursor getPreOrderPayFormList(long outletId)
    {
        return DbBase.open(SQL_GET_PRE_ORDER_PAY_FORM_LIST.replace("[outletId]", Long.toString(outletId)));
    }

    @Deprecated
    public static CursorOrder getPreOrderList(long outletId, PreOrderActivityModel.PreOrderFilters filters)
    {
        // PreOrderList keeps its SQL text in the command, so the same CursorOrder can be
        // re-filtered through refreshPreOrderList.
        return new CursorOrder(new PreOrderList(outletId, filters));
    }

    @Deprecated
    public static void refreshPreOrderList(CursorOrder cursorOrder, long outletId, PreOrderActivityModel.PreOrderFilters filters)
    {
        // Any other command provider is left as is.
        if(cursorOrder.getCmdProvider() instanceof PreOrderList)
        {
            PreOrderList list = (PreOrderList) cursorOrder.getCmdProvider();
            list.update(outletId, filters);
        }
    }

    public static CursorOrder getPreOrderListTotal(String sortOrder, String search)
    {
        // The command provider's SQL can be rebuilt later by refreshPreOrderListTotal.
        return new CursorOrder(new PreOrderListTotal(sortOrder, search));
    }

    public static void refreshPreOrderListTotal(CursorOrder cursorOrder, String sortOrder, String search)
    {
        // Does nothing unless the cursor was built by getPreOrderListTotal.
        if(cursorOrder.getCmdProvider() instanceof PreOrderListTotal)
        {
            PreOrderListTotal list = (PreOrderListTotal) cursorOrder.getCmdProvider();
            list.update(sortOrder, search);
        }
    }

    public static String getPreOrderComment()
    {
        // Stays "" when there is no working header.
        String result = "";
        Cursor cursor = DbBase.open(SQL_PRE_ORDER_GET_COMMENT);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
                result = cursor.getString(0);
            cursor.close();
        }
        return result;
    }

    public static void updatePreOrderComment(String comment)
    {
        // Doubling single quotes keeps the comment inside its SQL literal; a null comment throws
        // NullPointerException.
        String commentEscape = comment.replace("'","''");
        String SQLStr = SQL_PRE_ORDER_UPDATE_COMMENT.replace("[comment]", commentEscape);
        DbBase.execute(SQLStr);
    }

    public static void updatePreOrderPayForm(long newPayFormId)
    {
        try
        {
            // All three pay form statements run in one transaction.
            DbBase.beginTransaction();
            
            for (String q : SQL_PRE_ORDER_UPDATE_PAY_FORM_ALL)
                DbBase.execute(q.replace("[newPayFormId]", Long.toString(newPayFormId)));
            
            // Reached only when every statement succeeded; endTransaction in finally closes the
            // transaction either way.
            DbBase.setTransactionSuccessful();
        } finally
        {
            DbBase.endTransaction();
        }
    }

    /**
     * True when order lines already exist for the edited card or its orders.
     */
    public static boolean isReadonly()
    {
        boolean result = false;
        Cursor cursor = DbBase.open(SQL_PRE_ORDER_IS_READONLY);
        if (cursor != null)
        {
            result = cursor.getCount() > 0;
            cursor.close();
        }
        return result;
    }

    /**
     * Lets callers show which product names a pay form change would drop before calling
     * updatePreOrderPayForm.
     */
    public static ArrayList<String> getPreOrderReductionSet(long newPayFormId)
    {
        ArrayList<String> reductionProductList = new ArrayList<>();

        Cursor c = DbBase.open(SQL_GET_PRE_ORDER_REDUCTION_SET.replace("[newPayFormId]", Long.toString(newPayFormId)));
        if (c != null)
        {
            if (c.moveToFirst())
                do
                {
                    reductionProductList.add(c.getString(0));
                } while (c.moveToNext());

            c.close();
        }

        return reductionProductList;
    }

    public static Cursor getPreOrderQtyAndStocks()
    {
        return DbBase.open(SQL_GET_PRE_ORDER_QTY_AND_STOCKS);
    }

    /**
     * Holds the single result row of SQL_PRE_ORDER_TOTALS.
     */
    public static class PreOrderTotals
    {
		public int orderCount;
		public double unorderedQty;
		public double unorderedSum;
		
		PreOrderTotals(int orderCount, double unorderedQty, double unorderedSum)
		{
			this.orderCount = orderCount;
			this.unorderedQty = unorderedQty;
			this.unorderedSum = unorderedSum;
		}
	}
    
    public static PreOrderTotals getPreOrderTotals()
    {
		// The values stay 0 when the cursor is null or has no row.
		int orderCount = 0;
		double unorderedQty = 0, unorderedSum = 0;
		Cursor c = DbBase.open(SQL_PRE_ORDER_TOTALS);
		if (c != null)
		{
			if (c.moveToFirst())
			{
				orderCount = c.getInt(0);
				unorderedQty = c.getDouble(1);
				unorderedSum = c.getDouble(2);
			}
			c.close();
		}
		return new PreOrderTotals(orderCount, unorderedQty, unorderedSum);
    }

    public static boolean isSomethingOrdered(long orderNo)
    {
        boolean result = false;
        // The query is limited to 1 row, so only an empty result gives false.
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(SQL_IS_SOMETHING_ORDERED
                .replace("[orderNo]", Long.toString(orderNo)))));
        if (cursor != null)
        {
            result = cursor.getCount() > 0;
            cursor.close();
        }
        return result;
    }
    
    /**
     * True when the editable order still lacks at least one pre-ordered product.
     */
    public static boolean hasSomethingToPreOrder(long orderNo)
    {
        boolean result = false;
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(SQL_HAS_SOMETHING_TO_PREORDER
                .replace("[orderNo]", Long.toString(orderNo)))));
        if (cursor != null)
        {
            result = cursor.getCount() > 0;
            cursor.close();
        }
        return result;
    }
    
    @Deprecated
    protected static class PreOrderList extends SqlCommand
    {
        /**
         * Only the first set level applies: type, then group, then category, with category 0
         * treated as unset.
         */
        private String getClassifierFilter(ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo prodInfo)
        {
            String filter = "";
            if (prodInfo.getTypeIdN() != null)
                filter = " AND p.ProductType_Id=" + prodInfo.getTypeId();
            else if (prodInfo.getGroupIdN() != null)
                filter = "AND p.ProdGroup_Id=" + prodInfo.getGroupId();
            else if (prodInfo.getCategoryIdN() != null && prodInfo.getCategoryIdN() != 0)
                filter = "AND p.ProdCategory_Id=" + prodInfo.getCategoryId();
            return filter;
        }
        
        public PreOrderList(long outletId, PreOrderActivityModel.PreOrderFilters filters)
        {
            mNotificationTags = NOTIFY_PREORDER_TEMP_TABLE_D;
            update(outletId, filters);
        }

        public void update(long outletId, PreOrderActivityModel.PreOrderFilters filters)
        {
            // The trailing comma is needed because p.SortOrder always follows [sortOrder].
            String sort = TextUtils.isEmpty(filters.mSortOrder) ? "" : filters.mSortOrder + ",";

            String search = "";
            // '^' is the LIKE escape, so it is doubled first and the escapes added later are not
            // escaped again: "50%_a" becomes "50^%^_a".
            if (!TextUtils.isEmpty(filters.mSearchFilter))
                search = " AND OutProductName LIKE '%" +
                filters.mSearchFilter
                        .replace("^", "^^")
                        .replace("_", "^_")
                        .replace("%", "^%")
                        .replace("'", "''")
                        + "%' ESCAPE '^'";

            String quantity = "";
            // Quantity comes out as text, so multiplying by 1.0 turns it into a number for the
            // comparison.
            if (filters.mShowOnlyOrdered)
                quantity = " AND (Quantity * 1.0)  > 0 ";

            String classifier = getClassifierFilter(filters.mClassifier);

            String subCategory = "";
            // A value of 0 means no sub-category filter.
            if (filters.mSubCategory != 0)
                subCategory = " AND p.ProdSubCategory_ID= " + filters.mSubCategory;

            String unitsFilter = "";
            // A value of 0 means no unit filter.
            if(filters.mUnitId != 0)
                unitsFilter = " AND p.Unit_id=" + filters.mUnitId;
            
            // Each placeholder gets an empty string when its filter is unused.
            mSqlCmd = SQL_PRE_ORDER_LIST_old
                    .replace("[outletId]", Long.toString(outletId))
                    .replace("[sortOrder]", sort)
                    .replace("[search]", search)
                    .replace("[quantity]", quantity)
                    .replace("[classifier]", classifier)
                    .replace("[subCategory]", subCategory)
                    .replace("[unitsFilter]", unitsFilter);
        }
    }

    /**
     * Builds the SQL for the unordered pre-order remainder list; the tag refreshes the cursor when
     * pre-order lines change.
     */
    private static class PreOrderListTotal extends SqlCommand
    {
        public PreOrderListTotal(String sortOrder, String search)
        {
            mNotificationTags = NOTIFY_PREORDER_TEMP_TABLE_D;
            update(sortOrder, search);
        }

        public void update(String sortOrder, String searchFilter)
        {
            String sort = TextUtils.isEmpty(sortOrder) ? "" : sortOrder + ",";
            String search = "";
            // Escapes the search text the same way as PreOrderList, using '^' as the LIKE escape.
            if (!TextUtils.isEmpty(searchFilter))
                search = " AND OutProductName LIKE '%" + searchFilter
                        .replace("^", "^^")
                        .replace("_", "^_")
                        .replace("%", "^%")
                        .replace("'", "''")
                        + "%' ESCAPE '^'";

            mSqlCmd = SQL_PRE_ORDER_TOTAL_LIST
                    .replace("[sortOrder]", sort)
                    .replace("[search]", search);
        }
    }
}
