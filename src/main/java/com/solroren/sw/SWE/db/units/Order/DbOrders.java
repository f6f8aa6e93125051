/*
 * Builds and runs the SQL that creates, edits, saves, cancels and deletes outlet orders. It works
 * on header rows in tblOutletOrderH, detail rows in tblOutletOrderD, and their promo, analog,
 * custom-field and delivery side tables. Rows with Edit=0 hold the saved state, while rows with a
 * nonzero Edit are working copies. createOrder inserts a working header and saveOrder updates only
 * working headers. saveQueries copies working detail, promo and delivery data into saved rows and
 * clears the _E staging tables, cancelOrderQueries drops the working rows instead, and deleteOrder
 * removes an order with its side rows. Queries are text templates whose bracketed placeholders are
 * replaced with literals before MainDbProvider runs them, and each method here that runs a write
 * then fires Notifier events.
 */
package com.solroren.sw.SWE.db.units.Order;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;
import com.solroren.sw.corelib.tracking.TimingsController;

import java.util.ArrayList;

/**
 * Only static members are declared, so callers never need an instance; BaseColumns supplies the
 * _ID and _COUNT names.
 */
public class DbOrders implements BaseColumns {
    // 0 - orders (all)
    // 1 - orders (active)
    public final static long ORDERS_ALL = 0;
    /**
     * getItemCursor compares its argument against these two values as literals: 0 lists every
     * order, 1 only working copies, and any other value one order number.
     */
    public final static long ORDERS_ALL_ACTIVE = 1;

    public static final String HAS_DATA = "hasData";

    public static final String INVESTMENT_ID = "InvestmentId";

    // columns
    public final static String HASUNBOUNDPAYMENTS = "HasUnboundPayments";
    public final static String ISRETURN = "IsReturn";
    public final static String OLCARD_ID = "OLCard_Id";
    public static final String ORDEREXECUTIONDATE = "OrderExecutionDate";
    public static final String ORDEREXPECTEDPAYMENTDATE = "PayDate";
    public final static String OLDELIVERYADDRESS = "OLDeliveryAddress";
    public final static String OLORDERDATE = "OLOrderDate";
    public final static String ISCOMPLETED = "IsCompleted";
    public final static String ISLOCALPRODUCTS = "IsLocalProducts";
    public final static String PAYFORM_ID = "PayForm_Id";
    public final static String ORDER = "order";
    public final static String DELIVERY_TYPE = "DeliveryType";
    public final static String BEGIN = "begin";
    public final static String END = "end";
    public final static String ORDERNO = "OrderNo";
    public static final String CUST_NUMBER = "CustNumber";
    public final static String PROXYNUMBER = "ProxyNumber";
    public final static String PROXYDATE = "ProxyDate";
    public final static String RESPONSIBLEPERSON = "ResponsiblePerson";
    public final static String COMMENTS = "Comments";
    public final static String SIGNATURE = "Signature";
    public final static String TAXFACTURENO = "TaxFactureNo";
    public final static String OLORDERAMOUNT = "OLOrderAmount";
    public final static String DISCOUNT = "Discount";
    public final static String VAT_SUM = "VAT_Sum";
    public static final String PROXYSERIES = "ProxySeries";
    public static final String VATCALCMODE = "VatCalcMode";
    public static final String OPERATION_ID = "Operation_Id";
    public static final String PAYFORM_TYPE = "PayFormType";
    /**
     * Matches the PaymentID alias that getItemCursor adds from tblOrderPayments.
     */
    public static final String PAYMENT_ID = "PaymentID";
    public static final String DISCOUNT_WITHOUT_PROMO = "DiscountWithoutPromo";
    public static final String CONSUMERUNIT = "ConsumerUnit";
    public static final String PARENT_COMPANY_DISTRIBUTOR = "PCDistr_id";
    public static final String AGREEMENT_ID = "AgreementId";
    public static final String W_ID = "W_Id";
    public static final String PARENT_COMPANIE = "PComp_id";

    public static final String EDIT = "Edit";

    public static final String NEXT_VISIT_DATE = "NextVisitDate";
    public static final String TRANSPORTCOST = "TransportCost";
    public static final String IS_TAX_FORM_PRINTED = "IsTaxFormPrinted";
    public static final String OUTLET = "outlet";

    /**
     * [olCardId] takes the visit id and [editCondition] an optional extra AND clause or nothing;
     * sorting by OLOrderDate descending with LIMIT 1 yields only the most recently dated order
     * number of the visit.
     */
    private static final String sGET_ORDER_FOR_VISIT_QUERY =
            "SELECT orderNo FROM tblOutletOrderH" +
                    " WHERE OLCard_Id=[olCardId][editCondition]" +
                    " ORDER BY OLOrderDate DESC LIMIT 1";

    /**
     * Gives a row when some warehouse can take orders for the outlet. settings turns preference
     * rows into flags, and pforms keeps non-pre-order pay forms that are recommended, base or
     * linked to the outlet. With customersByWarehouse 0 the first branch matches warehouses
     * through tblWarehouseRelations order types; otherwise the second takes warehouses linked to
     * the outlet or any customer's WarehouseBaseID. Both need the warehouse customer to be that of
     * the visit in edit when one exists, or, with isMars set and no such visit, one listed for the
     * outlet in tblLocalOutlets. Both skip return types at VAN warehouses when vanReturnActive is
     * on.
     */
    private static final String sHAS_DATA_FOR_ORDERING_QUERY =
            //settings,pforms
            "WITH" +
            "  settings AS (" +
            "SELECT" +
            "  EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='AllowVanQuickReturnOrder' AND Value=1) vanReturnActive," +
            "  sum(pref_id=364 AND prefValue=1) customersByWarehouse," +
            "  sum(pref_id=415 AND prefValue=1) isMars" +
            " FROM tblPreferences" +
            " WHERE pref_id IN(364, 415)" +
            "), pforms AS (" +
            "SELECT pf.Cust_id, pf.OrderType" +
            " FROM tblPayForms pf LEFT JOIN tblOutletPayForms op ON op.PayForm_id=pf.PayForm_id AND op.Ol_id=[outletId]" +
            " WHERE pf.IsPreOrder=0 AND (pf.IsRecommended+pf.IsBasePayment OR op.PayForm_id IS NOT NULL)" +
            ")" +

            "SELECT 1" +
            " FROM settings se, tblOrderTypes ot, tblWarehouses w, tblWarehouseRelations wr, pforms pf" +
            " WHERE se.customersByWarehouse=0" +
            "   AND w.W_ID=wr.W_ID" +
            "   AND ot.OrderType=wr.OrderType" +
            "   AND ot.OrderType=pf.OrderType" +
            "   AND w.cust_id=pf.cust_id" +
            "   AND (w.cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) OR (NOT EXISTS (SELECT 1 FROM tblOutletCardH WHERE Edit=1) AND (se.isMars=0 OR w.Cust_Id IN (SELECT Cust_id FROM tblLocalOutlets WHERE Ol_id = [outletId]))))" +
            "   AND NOT (se.vanReturnActive AND ot.IsReturn AND w.VAN)" +

            " UNION ALL SELECT 1" +
            " FROM settings se, tblWarehouses w, pforms pf, tblOrderTypes ot" +
            " WHERE se.customersByWarehouse AND w.cust_id=pf.cust_id AND ot.OrderType=pf.OrderType" +
            "   AND (w.cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) OR (NOT EXISTS (SELECT 1 FROM tblOutletCardH WHERE Edit=1) AND (se.isMars=0 OR w.Cust_Id IN (SELECT Cust_id FROM tblLocalOutlets WHERE Ol_id = [outletId]))))" +
            "   AND w.w_id IN(" +
            "       SELECT w_id FROM tblOutletWarehouses WHERE ol_id=[outletId]" +
            "       UNION ALL" +
            "       SELECT WarehouseBaseID FROM tblCustomers WHERE WarehouseBaseID IS NOT NULL" +
            "	)" +
            "   AND NOT (se.vanReturnActive AND ot.IsReturn AND w.VAN)" +
            " LIMIT 1";

    /**
     * [orderNo] receives an AND clause built by deleteOrder or cancelOrderQueries; WHERE 1=1 keeps
     * the statement valid once the clause is appended, as in queries 2 and 4, while 7, 8 and 11 to
     * 13 use WHERE 1 for the same purpose.
     */
    private static final String sDELETE_ORDER_QUERY_1 =
            "DELETE FROM tblOutletOrderD WHERE 1=1[orderNo]";

    private static final String sDELETE_ORDER_QUERY_2 =
            "DELETE FROM tblOutletOrderH WHERE 1=1[orderNo]";

    /**
     * Clears every staging analog row, with no order filter.
     */
    private static final String sDELETE_ORDER_QUERY_3 =
            "DELETE FROM tblOutletOrderDAnalog_E";

    private static final String sDELETE_ORDER_QUERY_4 =
            "DELETE FROM tblOutletOrderDAnalog WHERE 1=1[orderNo]";

    /**
     * Removes all custom-field rows with Edit = 1, whatever their order number.
     */
    private static final String sDELETE_ORDER_QUERY_5 =
            "DELETE FROM tblOutletOrderHCustomField WHERE Edit = 1";

    /**
     * Keeps staging promo rows only for orders that still have a working header, so it has to run
     * after the header delete to drop the rows of the order just removed; queries 9 and 10 work
     * the same way.
     */
    private static final String sDELETE_ORDER_QUERY_6 =
            "DELETE FROM tblOutletOrderDPromo_E WHERE OrderNo NOT IN(SELECT OrderNo FROM tblOutletOrderH WHERE Edit!=0)";

    private static final String sDELETE_ORDER_QUERY_7 =
            "DELETE FROM tblOutletOrderHPromo WHERE 1[orderNo]";

    private static final String sDELETE_ORDER_QUERY_8 =
            "DELETE FROM tblOutletOrderDPromo WHERE 1[orderNo]";

    private static final String sDELETE_ORDER_QUERY_9 =
            "DELETE FROM tblOutletOrderPromoTrace_E WHERE OrderNo NOT IN(SELECT OrderNo FROM tblOutletOrderH WHERE Edit!=0)";

    private static final String sDELETE_ORDER_QUERY_10 =
            "DELETE FROM tblPromoBonusProductSelection_E WHERE OrderNo NOT IN(SELECT OrderNo FROM tblOutletOrderH WHERE Edit!=0)";

    private static final String sDELETE_ORDER_QUERY_11 =
            "DELETE FROM tblPromoBonusProductSelection WHERE 1[orderNo]";

    /**
     * This staging table holds delivery data that saving copies into tblOutletOrdersNovaPoshta.
     */
    private static final String sDELETE_ORDER_QUERY_12 =
            "DELETE FROM tblOutletOrdersNovaPoshta_E WHERE 1[orderNo]";

    private static final String sDELETE_ORDER_QUERY_13 =
            "DELETE FROM tblOutletOrdersNovaPoshta WHERE 1[orderNo]";


    /**
     * Inserts one working header for visit [visitId] with number [orderNo], taking defaults from
     * two optional sources. bo is the base order for a return: it matches only when [baseOrderNo]
     * names a saved (Edit=0) order whose warehouse relation under the visit's OrgStructureID has a
     * return order type with a pay form open to the outlet, picking the lowest PayForm_Id. When
     * [baseOrderNo] is null, bo.OrderNo=null is never true and bo stays empty. po is the latest
     * order from another visit of the same outlet, org structure and customer, joined only when bo
     * is empty. Without a matching tblOutlets row nothing is inserted.
     */
    private static final String sCREATE_NEW_ORDER_QUERY =
            //input
            "WITH" +
            "  visit AS (SELECT OL_Id, OLCard_Id, OrgStructureID, Cust_Id, [orderNo] OrderNo FROM tblOutletCardH WHERE OLCard_Id=[visitId] LIMIT 1)" +

            //output
            " INSERT INTO tblOutletOrderH (" +
            "  OrderNo, OLCard_Id, PayForm_Id, Edit," +
            "  VatCalcMode, IsCompleted, IsLocalProducts, W_Id," +
            "  ResponsiblePerson, HasUnboundPayments, IsReturn," +
            "  OLOrderAmount, Discount, VAT_Sum," +
            "  OLOrderDate, OrderExecutionDate," +
            "  ConsumerUnit, OLDeliveryAddress, Signature, CustNumber, NextVisitDate," +
            "  InvestmentId," +
            "  PayFormType, Operation_Id, PCDistr_id, PromoActivities_ID, IsPromoActivity," +
            "  BaseOrderNo, PComp_id, AgreementId" +
            " ) SELECT" +

            //individual fields
            "  [orderNo] OrderNo, [visitId] OLCard_Id," +
            "  coalesce(bo.PayForm_Id, po.PayForm_Id, 2147483647) PayForm_Id," +
            "  ifnull((SELECT max(Edit)+1 FROM tblOutletOrderH WHERE OlCard_id=[visitId] AND Edit!=0), 1) Edit," +
            "  2 VatCalcMode, 0 IsCompleted, 0 IsLocalProducts," +
            "  coalesce(bo.W_ID, po.W_ID, '') W_Id," +
            "  coalesce(bo.ResponsiblePerson, o.OLAccountant, o.OLDirector, o.OLMarkManager) ResponsiblePerson," +
            "  0 HasUnboundPayments, ifnull(bo.IsReturn, 0) IsReturn," +
            //mono fields
            "  0 OLOrderAmount, 0 Discount, 0 VAT_Sum," +
            "  [BeginTime_True] OLOrderDate, 0.0 OrderExecutionDate," +
            "  coalesce(bo.ConsumerUnit, po.ConsumerUnit, (SELECT cast(prefValue AS int) FROM tblPreferences WHERE pref_id=419), 0) ConsumerUnit," +
            "  CASE WHEN EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=617 AND prefValue='1') THEN cast(o.Ol_id AS text) ELSE o.OLDeliveryAddress END OLDeliveryAddress," +
            "  (SELECT Signature FROM tblOutletOrderH" +
            "   WHERE OrderNo = [orderNo] AND Edit = ifnull(" +
            "   (SELECT max(Edit) + 1 FROM tblOutletOrderH" +
            "   WHERE OlCard_id = [visitId] AND Edit != 0), 1)) Signature," +
            "   [custNumber] CustNumber," +
            "  0.0 NextVisitDate," +
            "  NULL InvestmentId," +
            //po fields
            "  po.PayFormType," +
            "  ifnull(bo.Operation_Id, po.Operation_Id)," +
            "  ifnull(bo.PCDistr_id, po.PCDistr_id)," +
            "  po.PromoActivities_ID," +
            "  po.IsPromoActivity," +
            "  bo.BaseOrderNo," +
            "  bo.PComp_id," +
            "  ifnull(po.AgreementId, NULL)" +

            " FROM visit i" +

            " INNER JOIN tblOutlets o ON o.Ol_Id=i.Ol_Id" +

            // base or return order
            " LEFT JOIN (" +
            "SELECT v.Ol_id, ot.IsReturn, pf.PayForm_Id, bo.OrderNo BaseOrderNo, bo.W_ID, bo.ResponsiblePerson, bo.ConsumerUnit, bo.PCDistr_id, bo.Operation_Id, bo.PComp_id" +
            " FROM visit v, tblOutletOrderH bo, tblWarehouseRelations wr, tblOrderTypes ot, tblPayForms pf LEFT JOIN tblOutletPayForms op ON op.Ol_Id=v.Ol_Id AND op.PayForm_Id=pf.PayForm_Id" +
            " WHERE bo.OrderNo=[baseOrderNo] AND bo.Edit=0 AND bo.W_ID=wr.W_ID AND wr.OrgStructureID=v.OrgStructureID" +
            " AND wr.OrderType=ot.OrderType AND ot.IsReturn AND ot.OrderType=pf.OrderType" +
            " AND v.Cust_Id=pf.Cust_Id AND pf.IsPreOrder=0 AND (op.Ol_Id IS NOT NULL OR pf.IsBasePayment OR pf.IsRecommended)" +
            " ORDER BY pf.PayForm_Id LIMIT 1" +
            ") bo ON bo.Ol_Id=i.Ol_Id" +

            // order from previous visit
            " LEFT JOIN (" +
            "SELECT oh.W_Id, oh.PayForm_Id, oh.PayFormType, oh.ConsumerUnit," +
            "    oh.Operation_Id, oh.PCDistr_id, vp.OL_Id, oh.PromoActivities_ID, oh.IsPromoActivity, AgreementId" +
            " FROM visit vc, tblOutletCardH vp, tblOutletOrderH oh" +
            " WHERE vc.OL_Id=vp.OL_Id AND vc.OrgStructureID=vp.OrgStructureID AND vc.Cust_Id=vp.Cust_Id AND vc.OLCard_Id!=vp.OLCard_Id" +
            " AND vp.OLCard_Id=oh.OLCard_Id ORDER BY vp.OLCardDate DESC, vp.EndTime DESC, oh.OLOrderDate DESC LIMIT 1)" +
            " po on po.Ol_Id=i.Ol_Id" +

            " AND bo.Ol_Id IS NULL LIMIT 1 ";

    /**
     * [VALUES] is a SET list with ? markers supplied by saveOrder's caller; Edit!=0 limits the
     * update to working copies, so saved Edit=0 headers are never changed here.
     */
    private static final String sSAVE_ORDER =
            "UPDATE tblOutletOrderH SET [VALUES] WHERE OrderNo=[ORDER_NO] AND Edit!=0";

    /**
     * saveQueries runs these in order, with each [orderNo] replaced by a literal: the guard
     * [orderNo]=-1 becomes -1=-1 for every working order, or 57=-1 OR OrderNo=57 for one. They
     * copy working detail rows into Edit=0 rows with final prices, delete orders left without
     * quantities, rebuild saved promo, delivery, trace and bonus rows from the _E staging tables,
     * and drop working detail rows. IsPromoActivity is read from tblOutletOrderDPromo_E before
     * that table is cleared, and zero-quantity lines are deleted before promo detail rows are
     * inserted through a join on the lines left.
     */
    private final static String[] sFINISH_ORDER_EDITING_QUERIES =
            {"REPLACE INTO tblProductStocks(W_Id, Product_Id, Stock, Required, Inistock, StartingStock, Status, SyncStatus)" +
                    " SELECT oh.W_Id, od.Product_Id, ps.Stock, ps.Required, ps.Inistock, ps.StartingStock, ps.Status, 1 FROM" +
                    " tblOutletOrderH oh INNER JOIN tblWarehouses w ON oh.W_Id=w.W_Id" +
                    " INNER JOIN tblOutletOrderD od ON oh.OrderNo=od.OrderNo" +
                    " INNER JOIN tblProductStocks ps ON w.W_Id=ps.W_Id AND od.Product_Id=ps.Product_Id" +
                    " WHERE oh.Edit!=0 AND od.Edit!=0 AND ([orderNo]=-1 OR oh.OrderNo=[orderNo]) AND w.StockAccounting!=0 ",

                    "DELETE FROM tblOutletOrderD WHERE Edit=0 AND OrderNo IN(SELECT OrderNo FROM tblOutletOrderH" +
                    " WHERE [orderNo]=-1 AND Edit!=0)",

                    "DELETE FROM tblOutletOrderH WHERE Edit=0 AND OrderNo IN(SELECT OrderNo FROM tblOutletOrderH" +
                    " WHERE [orderNo]=-1 AND Edit!=0)",

                    "DELETE FROM tblOutletOrderHCustomField WHERE Edit=0 AND CustomKey IN(SELECT" +
                    " CustomKey FROM tblOutletOrderHCustomField WHERE Edit=1)",

                    "REPLACE INTO tblPreferences(Pref_id, PrefValue, PrefDescription)" +
                    " SELECT 419, ifnull(oh.ConsumerUnit, 0), PrefDescription FROM" +
                    " tblOutletOrderH oh LEFT JOIN tblOutletCardH ch ON ch.OLCard_Id = oh.OLCard_Id" +
                    " INNER JOIN tblOutletOrderD od ON oh.OrderNo = od.OrderNo" +
                    " LEFT JOIN tblPreferences ON Pref_id = 419" +
                    " WHERE ch.Edit = 1 AND oh.Edit != 0 AND oh.OrderNo = (SELECT max(OrderNo) FROM" +
                    " tblOutletOrderH oh WHERE OLCard_Id = ch.OLCard_Id AND oh.Edit != 0) ",

                    "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable," +
                    " Product_qty, VAT, Recommend_qty, Edit, LocalProductCode,PromotionPeriodId, ConsumerUnitId," +
                    " PromoActivities_ID, DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo, ReturnReasonId)" +
                    " SELECT d.OrderNo,d.Product_Id, ifnull(bo.Price,round(CASE WHEN h.IsReturn OR" +
                    " (se.pricingEnabled AND (pr.IsBonuse OR EXISTS(SELECT 1 FROM tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t WHERE l.Ol_id=c.Ol_id AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=pr.HLCode)))" +
                    " THEN d.BasePrice ELSE round(d.BasePrice, f.PricePrecision)*(100-d.Discount)*(100-h.Discount)/10000 END, f.PricePrecision))," +
                    "ifnull(bo.Discount*0, d.Discount),ifnull(bo.Price, d.BasePrice),d.IsReturnable,d.Product_qty,d.VAT,d.Recommend_qty,0,pr.LocalProductCode,d.PromotionPeriodId,d.ConsumerUnitId" +
                    ", d.PromoActivities_ID,d.DiscountWithoutPromo,d.BasePriceWithoutPromo,d.QtyWithoutPromo,d.ReturnReasonId" +
                    " FROM" +
                    "  tblOutletOrderH h, tblOutletOrderD d, tblOutletCardH c, tblPayForms f, tblProducts pr," +
                    "  (SELECT count(*) pricingEnabled FROM tblPreferences WHERE pref_id=113 AND prefValue='1') se" +
                    " LEFT JOIN tblOutletOrderD bo ON bo.OrderNo=h.BaseOrderNo AND bo.Product_id=d.Product_id" +
                    " WHERE ([orderNo]=-1 OR h.OrderNo=[orderNo]) AND h.Edit!=0 AND h.OrderNo=d.OrderNo AND d.Edit=1 AND h.OlCard_id=c.OlCard_id AND c.Edit!=0 AND h.PayForm_Id=f.PayForm_Id AND d.Product_id=pr.Product_id",

                    "REPLACE INTO tblOutletOrderDAnalog (OrderNo, Product_Id, AnalogProduct_Id, Product_Qty, Stock)" +
                    " SELECT OrderNo, Product_Id, AnalogProduct_Id, Product_Qty, Stock FROM tblOutletOrderDAnalog_E",

                    "DELETE FROM tblOutletOrderDAnalog_E",
                    //PROMO
                    "DELETE FROM tblOutletOrderDPromo_E WHERE OrderNo NOT IN" +
                    "(SELECT h.OrderNo FROM tblOutletCardH v, tblOutletOrderH h WHERE v.Edit=1 AND v.OLCard_Id=h.OLCard_Id)",

                    "DELETE FROM tblPromoBonusProductSelection_E WHERE OrderNo NOT IN" +
                    "(SELECT h.OrderNo FROM tblOutletCardH v, tblOutletOrderH h WHERE v.Edit=1 AND v.OLCard_Id=h.OLCard_Id)",

                    "UPDATE tblOutletOrderH SET IsPromoActivity =" +
                    " EXISTS(SELECT 1 FROM tblOutletOrderDPromo_E p WHERE p.OrderNo=tblOutletOrderH.OrderNo)" +
                    " WHERE Edit!=0 AND ([orderNo]=-1 OR OrderNo=[orderNo])",

                    "DELETE FROM tblOutletOrderHCustomField WHERE ([orderNo]=-1 OR CustomKey=[orderNo])" +
                    " AND EXISTS(SELECT 1 FROM tblOutletOrderH oh LEFT JOIN (SELECT OrderNo, max(Product_Qty+IsReturnable) Qty" +
                    " FROM tblOutletOrderD WHERE Edit=0 AND OrderNo=tblOutletOrderHCustomField.CustomKey GROUP BY OrderNo) od" +
                    " ON oh.OrderNo=od.OrderNo" +
                    " WHERE oh.OrderNo=tblOutletOrderHCustomField.CustomKey" +
                    " AND ifnull(od.Qty, 0)=0)",

                    "DELETE FROM tblOutletOrderH WHERE ([orderNo]=-1 OR OrderNo=[orderNo])" +
                    " AND OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1)" +
                    " AND EXISTS(SELECT 1 FROM tblOutletOrderH oh LEFT JOIN (SELECT OrderNo, max(abs(Product_Qty+IsReturnable)) Qty" +
                    " FROM tblOutletOrderD WHERE Edit=0 AND OrderNo=tblOutletOrderH.OrderNo GROUP BY OrderNo) od" +
                    " ON oh.OrderNo=od.OrderNo" +
                    " WHERE oh.OrderNo=tblOutletOrderH.OrderNo" +
                    " AND ifnull(od.Qty, 0)=0)",

                    "DELETE FROM tblOutletOrderHPromo WHERE NOT EXISTS" +
                    "(SELECT 1 FROM tblOutletOrderH oh WHERE oh.OrderNo=tblOutletOrderHPromo.OrderNo)" +
                    " OR OrderNo IN(SELECT h.OrderNo FROM tblOutletCardH v, tblOutletOrderH h" +
                    " WHERE v.Edit=1 AND v.OLCard_Id=h.OLCard_Id AND h.Edit!=0" +
                    " AND ([orderNo]=-1 OR h.OrderNo=[orderNo])" +
                    " AND EXISTS(SELECT 1 FROM tblOutletOrderD d WHERE d.OrderNo=h.OrderNo AND d.Edit!=0))",


                    "DELETE FROM tblOutletOrderDPromo WHERE NOT EXISTS" +
                    "(SELECT 1 FROM tblOutletOrderH oh WHERE oh.OrderNo=tblOutletOrderDPromo.OrderNo)" +
                    " OR OrderNo IN(SELECT h.OrderNo FROM tblOutletCardH v, tblOutletOrderH h" +
                    " WHERE v.Edit=1 AND v.OLCard_Id=h.OLCard_Id AND h.Edit!=0" +
                    " AND ([orderNo]=-1 OR h.OrderNo=[orderNo])" +
                    " AND EXISTS(SELECT 1 FROM tblOutletOrderD d WHERE d.OrderNo=h.OrderNo AND d.Edit!=0))",

                    "DELETE FROM tblOutletOrdersNovaPoshta WHERE NOT EXISTS(SELECT 1 FROM tblOutletOrderH oh WHERE oh.OrderNo=tblOutletOrdersNovaPoshta.OrderNo)" +
                            " OR ((OrderNo = [orderNo] OR [orderNo]=-1) AND OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE Edit <> 0 AND DeliveryType <> 3)) ",

                    "DELETE FROM tblOutletOrdersNovaPoshta_E WHERE NOT EXISTS(SELECT 1 FROM tblOutletOrderH oh WHERE oh.OrderNo=tblOutletOrdersNovaPoshta_E.OrderNo)" +
                            " OR OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE Edit<>0 AND DeliveryType<>3) ",

                    "REPLACE INTO tblOutletOrdersNovaPoshta (OrderNo, DeliveryType, RecipientWarehouse, DepartmentName, GeographyId," +
                            " RecipientCity, CityName, RegionGuid, RegionName, Recipient, RecipientMobileNo)" +
                            " SELECT OrderNo, DeliveryType, RecipientWarehouse, DepartmentName, GeographyId, RecipientCity," +
                            " CityName, RegionGuid, RegionName, Recipient, RecipientMobileNo" +
                            " FROM tblOutletOrdersNovaPoshta_E" +
                            " WHERE OrderNo = [orderNo] OR [orderNo]=-1 ",

                    "DELETE FROM tblOutletOrdersNovaPoshta_E WHERE OrderNo = [orderNo] OR [orderNo]=-1 ",

                    "DELETE FROM tblPromoBonusProductSelection WHERE NOT EXISTS" +
                            "(SELECT 1 FROM tblOutletOrderH oh WHERE oh.OrderNo=tblPromoBonusProductSelection.OrderNo)" +
                            " OR OrderNo IN(SELECT h.OrderNo FROM tblOutletCardH v, tblOutletOrderH h" +
                            " WHERE v.Edit=1 AND v.OLCard_Id=h.OLCard_Id AND h.Edit!=0" +
                            " AND ([orderNo]=-1 OR h.OrderNo=[orderNo])" +
                            " AND EXISTS(SELECT 1 FROM tblOutletOrderD d WHERE d.OrderNo=h.OrderNo AND d.Edit!=0))",

                    "DELETE FROM tblOutletOrderD WHERE Edit!=0 AND ([orderNo]=-1 OR OrderNo=[orderNo])",

                    "DELETE FROM tblOutletOrderD WHERE ([orderNo]=-1 OR OrderNo=[orderNo]) AND (Product_Qty+IsReturnable)=0",
                    //head promo

                    "INSERT INTO tblOutletOrderHPromo (OrderNo, ActivationOrder, ActionType, PromoActivities_ID, ContractTerm_ID, Discount, Protected, Edit)" +
                            " SELECT OrderNo, ActivationOrder, ActionType, PromoActivities_ID, ContractTerm_ID, Discount, Protected, 0" +
                            " FROM tblOutletOrderDPromo_E" +
                            " WHERE ([orderNo]=-1 OR OrderNo=[orderNo]) AND Product_Id=-1",

                    "INSERT INTO tblOutletOrderDPromo (OrderNo, ActivationOrder, Product_Id, ActionType, PromoActivities_ID," +
                            " ContractTerm_ID, Price, Discount, OrderedQty, Protected, Edit, MaxBonusProductQty)" +
                            " SELECT oodpE.OrderNo, oodpE.ActivationOrder, oodpE.Product_Id, oodpE.ActionType, oodpE.PromoActivities_ID," +
                            " oodpE.ContractTerm_ID, oodpE.Price, oodpE.Discount, oodpE.OrderedQty, oodpE.Protected, 0, oodpE.MaxBonusProductQty" +
                            " FROM tblOutletOrderDPromo_E oodpE INNER JOIN tblOutletOrderD ood ON ood.OrderNo=oodpE.OrderNo AND ood.Product_Id=oodpE.Product_Id" +
                            " WHERE ([orderNo]=-1 OR oodpE.OrderNo=[orderNo]) AND oodpE.Product_Id!=-1 AND ifnull(oodpE.PromoActivities_ID,oodpE.ContractTerm_ID)!=-1",

                    "DELETE FROM tblOutletOrderDPromo_E WHERE ([orderNo]=-1 OR OrderNo=[orderNo])",

                    "INSERT OR IGNORE INTO tblOutletOrderPromoTrace (OrderNo, RecNo, Product_Id, Message)" +
                            " SELECT OrderNo, RecNo, Product_Id, Message FROM tblOutletOrderPromoTrace_E" +
                            " WHERE ([orderNo]=-1 OR OrderNo=[orderNo])",

                    "DELETE FROM tblOutletOrderPromoTrace_E WHERE ([orderNo]=-1 OR OrderNo=[orderNo])",

                    "INSERT INTO tblPromoBonusProductSelection (OrderNo, PromoActivities_ID, Product_Id, Selected," +
                            " Quantity, QuantityFromMechanic, ProductName, MaxBonusProductQty)" +
                            " SELECT OrderNo, PromoActivities_ID, Product_Id, Selected, Quantity, QuantityFromMechanic, ProductName, MaxBonusProductQty" +
                            " FROM tblPromoBonusProductSelection_E" +
                            " WHERE ([orderNo]=-1 OR OrderNo=[orderNo])",

                    "DELETE FROM tblPromoBonusProductSelection_E WHERE ([orderNo]=-1 OR OrderNo=[orderNo])"};

    /**
     * Notifications fired after an order is created or deleted.
     */
    private static final Notifier[] sNOTIFICATION_TAGS_ORDER = {Notifier.tblOutletOrderH, Notifier.tblOutletOrderD};

    /**
     * Notifications fired after an order is saved.
     */
    private static final Notifier[] sNOTIFICATION_TAGS_ORDER_SAVE = {Notifier.tblOutletOrderH, Notifier.tblOutletCardH};

    /**
     * Returns queries saving order related changes into the database
     *
     * @param orderNo -1 - all edited orders, otherwise only the referenced order
     */
    public static ArrayList<String> saveQueries(long orderNo) {
        // Discount usage queries are placed first, so they run before any working row is copied or
        // removed.
        final ArrayList<String> queries = new ArrayList<>(DbPromotionDiscounts.refreshDiscountUsageQueries()); // recalculate discount usages
        // Each template is copied with every [orderNo] replaced; the two deletes of saved header
        // and detail rows act only for -1, because their WHERE reads [orderNo]=-1 AND Edit!=0,
        // which is false for any single number.
        for (String saveOrderSqlQuery : sFINISH_ORDER_EDITING_QUERIES) {
            // Line prices come from the base order line when one exists. Otherwise, unless the
            // order is a return or pricingEnabled (preference 113 set to '1') applies to a bonus
            // or contract product, the price is round(BasePrice, precision)*(100-line
            // Discount)*(100-header Discount)/10000, rounded again. For example, 10.00 with
            // discounts 10 and 5 and precision 2 gives 10*90*95/10000 = 8.55.
            queries.add(saveOrderSqlQuery.replace("[orderNo]", Long.toString(orderNo)));
        }
        // Only builds the list; the caller runs it, as orderEditFinish does with -1.
        return queries;
    }

    /**
     * Saves every edited order of the visit in edit (saveQueries(-1)).
     */
    public static void orderEditFinish() {
        // Runs the statements in list order in one execBlock call and only then fires the order
        // notifications.
        MainDbProvider.execBlock(saveQueries(-1).toArray(new String[0]));
        Notifier.fireEvents(sNOTIFICATION_TAGS_ORDER);
    }

    /**
     * True when the visit already has an order.
     */
    public static boolean areOrdersForVisit(long visitId) {
        // Passes false, so no Edit filter applies and a saved or working header of any Edit value
        // counts.
        return getOrderNoForVisit(visitId, false) != null;
    }

    /**
     * Removes an order and its side rows outright, saved and working alike; -1 means every order
     * of the visit in edit (tblOutletCardH.Edit=1).
     */
    public static void deleteOrder(long orderNo) {
        // For -1 the clause is a subquery on tblOutletOrderH, so it only finds orders while their
        // headers still exist.
        String orderNoClause = (-1 == orderNo) ? " AND OrderNo IN(SELECT OrderNo FROM tblOutletOrderH" +
                " WHERE OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1))" :
                (" AND OrderNo=" + orderNo);

        // Delivery and detail rows are deleted before the headers because with -1 their clause
        // looks up order numbers in tblOutletOrderH; queries 6, 9 and 10 come after the header
        // delete because they keep staging rows only for orders whose working header is still
        // present.
        final String[] queries = new String[]
                {
                        sDELETE_ORDER_QUERY_12.replace("[orderNo]", orderNoClause),
                        sDELETE_ORDER_QUERY_13.replace("[orderNo]", orderNoClause),
                        sDELETE_ORDER_QUERY_1.replace("[orderNo]", orderNoClause),
                        sDELETE_ORDER_QUERY_2.replace("[orderNo]", orderNoClause),
                        sDELETE_ORDER_QUERY_4.replace("[orderNo]", orderNoClause),
                        sDELETE_ORDER_QUERY_5,
                        sDELETE_ORDER_QUERY_6,
                        sDELETE_ORDER_QUERY_7.replace("[orderNo]", orderNoClause),
                        sDELETE_ORDER_QUERY_8.replace("[orderNo]", orderNoClause),
                        sDELETE_ORDER_QUERY_9,
                        sDELETE_ORDER_QUERY_10,
                        sDELETE_ORDER_QUERY_11.replace("[orderNo]", orderNoClause)
                };
        MainDbProvider.execBlock(queries);
        Notifier.fireEvents(sNOTIFICATION_TAGS_ORDER);
    }

    /**
     * Returns queries cancelling order editing.
     */
    public static ArrayList<String> cancelOrderQueries(long orderNo) {
        // For -1 only edited rows (Edit!=0) of the visit in edit are matched. A specific number
        // matches only the edited rows (Edit!=0) with that OrderNo.
        String orderNoClause = (orderNo == -1) ? " AND Edit!=0 AND OrderNo IN(SELECT OrderNo FROM tblOutletOrderH" +
                " WHERE OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1))" :
                (" AND Edit!=0 AND OrderNo=" + orderNo);
        // The delivery staging table is filtered without Edit, so this clause leaves out the
        // Edit!=0 condition that orderNoClause adds.
        String novaPoshtaOrderNoClause = (orderNo == -1) ? " AND OrderNo IN(SELECT OrderNo FROM tblOutletOrderH" +
                " WHERE OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1))" :
                (" AND OrderNo=" + orderNo);

        ArrayList<String> queries = new ArrayList<>();
        // Only working rows match, so saved Edit=0 detail and header rows are left in place.
        queries.add(sDELETE_ORDER_QUERY_1.replace("[orderNo]", orderNoClause));
        queries.add(sDELETE_ORDER_QUERY_2.replace("[orderNo]", orderNoClause));
        // Staging analog rows are cleared for all orders, not just this one.
        queries.add(sDELETE_ORDER_QUERY_3);
        queries.add(sDELETE_ORDER_QUERY_5);
        // Placed after the header delete, so staging promo, trace and bonus rows of the removed
        // working headers no longer find a match and are deleted.
        queries.add(sDELETE_ORDER_QUERY_6);
        queries.add(sDELETE_ORDER_QUERY_9);
        queries.add(sDELETE_ORDER_QUERY_10);
        // For -1 the delivery staging rows are matched through the visit's remaining headers,
        // which after the delete above are its saved ones.
        queries.add(sDELETE_ORDER_QUERY_12.replace("[orderNo]", novaPoshtaOrderNoClause));
        // Nothing is run here; the caller executes the list.
        return queries;
    }

    public static boolean hasOrderData(long outletId) {
        // Substitutes the outlet id into every [outletId]; hasRows reports whether the query gives
        // any row.
        final String iStartsWith = sHAS_DATA_FOR_ORDERING_QUERY.replace("[outletId]", Long.toString(outletId));
        return MainDbProvider.hasRows(iStartsWith);
    }

    /**
     * orderNo selects the rows: 1 (ORDERS_ALL_ACTIVE) gives only working headers, 0 (ORDERS_ALL)
     * every order, and any other value the headers with that number, newest OLOrderDate first.
     */
    public static Cursor getItemCursor(long orderNo) {
        // The inner query lists working headers plus saved headers that have no working copy, so a
        // working copy takes the place of its saved row. The LEFT JOIN keeps headers without
        // payments, giving them a null PaymentID.
        final String selectStatement = "SELECT * FROM (" +
                "SELECT oh.*, op.PaymentID PaymentID " +
                " FROM tblOutletOrderH oh" +
                " LEFT JOIN tblOrderPayments op ON op.OrderNo = oh.OrderNo" +
                " WHERE oh.Edit!=0" +
                " OR (oh.OrderNo NOT IN(SELECT OrderNo FROM tblOutletOrderH WHERE Edit!=0) AND oh.Edit=0))" +
                (1L == orderNo ? " where Edit!=0" : 0 != orderNo ? " where OrderNo=" + orderNo : "") +
                " ORDER BY OLOrderDate DESC";

        return MainDbProvider.query(selectStatement);
    }

    /**
     * @param visitId     visit the order belongs to
     * @param orderNo     number of the new order
     * @param custNumber  customer number or "NULL"
     * @param baseOrderNo base order for return order
     */
    public static void createOrder(long visitId, long orderNo, String custNumber, Long baseOrderNo) {
        // custNumber must not be null, since equals is called on it. Any value other than the
        // literal NULL is quoted with inner apostrophes doubled, e.g. ab'c becomes 'ab''c', while
        // NULL is inserted bare so the column gets SQL NULL. A null baseOrderNo becomes the SQL
        // literal null.
        String query = sCREATE_NEW_ORDER_QUERY.replace("[visitId]", Long.toString(visitId))
                .replace("[orderNo]", Long.toString(orderNo))
                .replace("[custNumber]", (!custNumber.equals("NULL")) ? "'" + custNumber.replace("'", "''") + "'" : custNumber)
                .replace("[BeginTime_True]", TimingsController.getRealTimeDependOnAndroidVersion())
                .replace("[baseOrderNo]", (baseOrderNo == null) ? "null" : Long.toString(baseOrderNo));
        // Edit becomes one above the highest working Edit of the visit: working headers with Edit
        // 1 and 2 give 3, and none give 1. When neither bo nor po supplies them, PayForm_Id falls
        // back to 2147483647 (Integer.MAX_VALUE) and W_Id to ''. ConsumerUnit falls back to
        // preference 419, which saving fills from the visit's highest-numbered working order with
        // lines, and then to 0.
        MainDbProvider.execSQL(query);
        Notifier.fireEvents(sNOTIFICATION_TAGS_ORDER);
    }

    /**
     * @param orderNo  order number
     * @param values   column=?, column2=?, and etc
     * @param argument object array with arguments
     */
    public static void saveOrder(long orderNo, String values, Object[] argument) {
        // values is inserted as raw SQL text, while argument supplies the bound values for its ?
        // markers in order.
        final String queryForSaveOrder = sSAVE_ORDER.replace("[ORDER_NO]", Long.toString(orderNo))
                .replace("[VALUES]", values);
        MainDbProvider.execSQL(queryForSaveOrder, argument);
        // Notifies header and visit listeners, unlike create and delete, which notify header and
        // detail listeners.
        Notifier.fireEvents(sNOTIFICATION_TAGS_ORDER_SAVE);
    }

    /**
     * @param visitId           visit id
     * @param useEditPreference take only orders whose Edit is not below the value of preference -1000
     * @return latest order no of the visit or null
     */
    public static Long getOrderNoForVisit(long visitId, boolean useEditPreference) {
        // With useEditPreference, only headers whose Edit is at least the PrefValue of preference
        // -1000 count; if that preference row is missing, the comparison is with NULL and no
        // header matches.
        final String sql = sGET_ORDER_FOR_VISIT_QUERY
                .replace("[editCondition]", useEditPreference
                        ? " AND Edit >= (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000) " : "")
                .replace("[olCardId]", String.valueOf(visitId));

        // try-with-resources closes the cursor after the value is read.
        try (Cursor cursor = MainDbProvider.query(sql)) {
            // Returns null when the visit has no matching header.
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        }
    }
}
