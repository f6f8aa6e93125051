/*
 * Builds the SQL fragments that the ordering screens splice into product queries, fills them with
 * the current outlet, visit, customer, payment form and order date, and keeps them in static
 * fields. init reads those ids for an order and picks the discount mode. It then fills each
 * template whose preference is on, caches the four earlier visit ids, and refreshes local product
 * names and the tmpProductQuants table when the customer or outlet differs from the one stored in
 * Preferences. The getters only return what the latest init (or setVisitInfo for the ids) left
 * behind, so calling them before init yields the defaults: null fragments or the empty discount
 * row. getMostRecentVisitsFields must be paired with getMostRecentVisitsSubquery, because the
 * fields read columns of the rv join that the subquery builds.
 */
package com.solroren.sw.SWE.biz.ordering;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;

public class ProductCache {
    /**
     * Per outlet, packs each last-sold colour into a two-bit slot at bit (ColorID-1)*2, holding 1
     * when the focus list has UseColorOfCountry=0 and 2 otherwise, including when there is no
     * focus list. Example: ColorID 3 with UseColorOfCountry 0 gives 1<<4=16, and ColorID 1 with no
     * focus list gives 2; the sum is 18. Rows of focus lists limited to user types count only when
     * the module user's org structure has one of those types. Nothing in this class replaces
     * [tblOutletsAlias].
     */
    public static final String sLAST_SOLD_OUTLET_SUBQUERY = " LEFT JOIN "
            + "(SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)"
            + "<<((lsot.ColorID-1)*2))) ColorIDBits "
            + "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot "
            + "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id "
            + "LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id "
            + "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id "
            + "AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) "
            + "GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";

    /**
     * Same colour bits as the outlet version, but per product of one outlet and joined on alias p;
     * init fills [outletId]. The product filter stays commented out, and getDiscountSubquery does
     * not touch this string.
     */
    public static final String sLAST_SOLD_PRODUCT_SUBQUERY = " LEFT JOIN (SELECT lsp.Product_Id,"
            + "sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)"
            + "<<((lspt.ColorID-1)*2))) ColorIDBits "
            + "FROM tblLastSoldProducts lsp, tblLastSoldProductTypes lspt "
            + "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lspt.Focus_Id "
            + "LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id "
            + "WHERE lsp.Ol_Id=[outletId] AND lsp.LastSoldProductType_Id=lspt.LastSoldProductType_Id "
            + "/*AND lsp.Product_Id=[productId]*/ "
            + "AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) "
            + "GROUP BY lsp.Product_Id) ls ON ls.Product_id=p.Product_id ";

    /**
     * Returns six text columns for one order: outlet, visit card, payment form, discount mode,
     * order date and customer. COALESCE takes the first non-null candidate, in this order: -2 (the
     * customer's pref_568 is set and preference 565 is '1'), 2 (a promotion period of the outlet
     * covers the order date while neither preference 113 nor 415 is '1'), -1 (neither 113 nor
     * pref_568 is set and AllowEditOrderPrice is non-zero), 1 (a type-4 UPL of the payment form,
     * outlet and customer covers the date), and otherwise 0. The card copy matches the order's
     * Edit (0 stays 0, anything else means 1), and ORDER BY o.Edit DESC keeps the highest-edit
     * header.
     */
    private static final String sGET_INIT_PARAMS_QUERY =
            "SELECT CAST(c.Ol_id AS text), CAST(o.OlCard_id AS text), CAST(o.PayForm_id AS text), " +
                    "CAST(COALESCE(" +
                    "(SELECT -2 FROM tblCustomers cu, tblPreferences se " +
                    "WHERE cu.Cust_id=c.Cust_id AND pref_568='1' AND se.Pref_id=565 AND PrefValue='1' LIMIT 1)," +
                    "(SELECT 2 FROM tblPromotionPeriodsData pd " +
                    "WHERE pd.ol_id=c.ol_id AND date(o.OlOrderDate) BETWEEN date(DateFrom) AND date(DateTo)" +
                    "AND NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=113 AND prefValue='1') " +
                    "AND NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=415 AND prefValue='1') " +
                    "LIMIT 1)," +
                    "(SELECT -1 WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=113 AND prefValue='1' " +
                    "UNION ALL SELECT 1 FROM tblCustomers cu WHERE cu.Cust_id=c.Cust_id AND pref_568='1')" +
                    "AND EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='AllowEditOrderPrice' AND Value!=0))," +
                    "(SELECT 1 FROM tblPayFormUPLMap up, tblUPLProperties u, tblOutletUPLMap uo, tblUPLPropertiesByCustomer upc " +
                    "WHERE up.PayForm_id=o.PayForm_id AND up.Upl_id=u.Upl_id AND u.Type=4 AND date(o.OlOrderDate) BETWEEN date(u.Begin_time) AND date(u.End_time) " +
                    "AND uo.Ol_id=c.Ol_id AND uo.Upl_id=up.Upl_id AND u.UPL_Id=upc.UPL_Id AND upc.Cust_id=c.Cust_id LIMIT 1)," +
                    "0" +
                    ") AS text) uplDiscountsMode," +
                    "date(o.OlOrderDate) orderDate, CAST(c.Cust_id AS text) Cust_id " +
                    "FROM tblOutletOrderH o, tblOutletCardH c WHERE o.orderNo=[orderNo] " +
                    "AND c.Edit=(CASE WHEN o.Edit = 0 THEN 0 ELSE 1 END) " +
                    "AND o.OlCard_id=c.OlCard_id " +
                    "ORDER BY o.Edit DESC LIMIT 1";

    /**
     * Finds the order number of the header whose Edit equals the value of preference -1000.
     */
    private static final String sPRODUCT_STATIC_TABLE_QUERY = "SELECT OrderNo FROM tblOutletOrderH "
            + "WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000)";
    /**
     * Run as one block: it ensures the table exists, empties it, then stores one quantity per
     * product. Each source row gets a leading digit (3 outlet, 2 org structure, 1 customer
     * product, 0 product), and quantMode from preference 310 (default -1) turns sources off from
     * the top down. max() on the text makes the leading digit win, and substr from character 2
     * drops it. Example: outlet quant 6 gives '36' and product quant 12 gives '012'; the max is
     * '36', so Quant_Qty is 6. With mode -1 no rows are inserted.
     */
    private static final String[] sREFRESH_QUANTS_SQL = {
            "CREATE TABLE IF NOT EXISTS tmpProductQuants(Product_Id int not null primary key, Quant_Qty int)",
            "DELETE FROM tmpProductQuants",
            "WITH visit AS (" +
                    "SELECT cust_id,ol_id,ifnull(DelegatedOrgStructureID, OrgStructureID) OrgStructureId," +
                    "ifnull((SELECT cast(PrefValue as int) FROM tblPreferences WHERE Pref_Id=310),-1) quantMode " +
                    "FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                    "INSERT INTO tmpProductQuants(Product_Id, Quant_Qty) " +
                    "SELECT Product_Id, cast(substr(max(expr),2) as int) Quant_Qty FROM " +
                    "(SELECT q.Product_Id, '3'||q.Qty expr FROM tblQuantOutletProduct q, visit v " +
                    "WHERE v.quantMode>=3 AND q.Cust_id=v.Cust_id AND q.Ol_id=v.Ol_id " +
                    "UNION ALL " +
                    "SELECT q.Product_Id, '2'||q.Quant_Qty FROM tblOrgStructureQuant q, visit v " +
                    "WHERE v.quantMode>=2 AND q.OrgStructureId=v.OrgStructureId AND (q.Cust_id=-5 OR q.Cust_id=v.Cust_id) " +
                    "UNION ALL " +
                    "SELECT q.Product_Id, '1'||q.Quant_Qty FROM tblProductQuant q, visit v " +
                    "WHERE v.quantMode>=1 AND q.Cust_id=v.Cust_id " +
                    "UNION ALL " +
                    "SELECT q.Product_Id, '0'||q.Quant_Qty FROM tblProducts q, visit v " +
                    "WHERE v.quantMode>=0) q " +
                    "GROUP BY Product_Id"};
    /**
     * Lowest SortOrder of each product last sold at the outlet; the inner joins drop rows whose
     * type or product is missing.
     */
    private static final String sLAST_SOLD_PRODUCT_SORT_ORDER_SUBQUERY
            = "SELECT ls.Product_Id Product_Id, min(ls.SortOrder) LastSoldSortOrder "
            + "FROM tblLastSoldProducts ls "
            + "INNER JOIN tblLastSoldProductTypes lspt ON ls.LastSoldProductType_Id = lspt.LastSoldProductType_Id "
            + "INNER JOIN tblProducts p ON p.Product_Id = ls.Product_Id AND ls.Ol_Id = [outletId] "
            + "GROUP BY ls.Product_Id ";
    /**
     * For each item of an active UPL that has OrderObligatoryQty and ObjectType 1, it builds a key
     * of three-digit priority, ten-digit UPL id and Qty. min() takes the lowest priority, then the
     * lowest UPL id, and substr from character 14 keeps the Qty. Example: priority 5, UPL 42, Qty
     * 12 gives '005'+'0000000042'+'12', so the result is 12. It checks validity against today's
     * local date, and the UPL must be mapped to both the outlet and the customer.
     */
    private static final String sMIN_PRODUCT_QTY_SUBQUERY =
            "SELECT CAST(i.item_id AS int) Product_id,"
                    + "CAST(substr(min(substr('000'||i.priority,-3,3)||substr('0000000000'||u.upl_id,-10,10)||ifnull(i.Qty,0)),14) as int) uplMinQty "
                    + "FROM tblOutletUPLMap m, tblUPLProperties u, tblUplPropertiesByItem i, tblUPLPropertiesByCustomer upc "
                    + "WHERE m.Ol_id=[outletId] AND m.UPL_id=u.UPL_id AND u.OrderObligatoryQty AND u.type IN(0,2,3,7) AND u.ObjectType=1 "
                    + "AND date('now', 'localtime') BETWEEN date(u.Begin_time) AND date(u.End_time) "
                    + "AND i.upl_id=u.upl_id AND u.UPL_Id=upc.UPL_Id AND upc.Cust_id=[custId] "
                    + "GROUP BY i.item_id";
    /**
     * upl_data resolves each UPL item to products through the column that ObjectType selects, and
     * classes UPL type 11 as 2, type 6 as 1 and the rest as 0. row_number keeps the lowest
     * Priority per product and class. A product-level UPL bound to warehouses counts only if it is
     * mapped to the warehouse of the order whose Edit matches preference -1000. The rank sorts on
     * the text 1000+Priority for class 2, then 1, then 0, using 2000 for a missing class. Example:
     * class-2 priority 5 gives '100520002000', which sorts before '200020001001' (class-0 priority
     * 1 only). While priorities stay between 0 and 999, each piece has four digits, so text order
     * equals numeric order.
     */
    private static final String sUPL_SORT_BY_PRIORITY_SUBQUERY =
            "WITH upl_data AS ("
                    + "SELECT Product_Id, PriorityByType, Priority FROM "
                    + "(SELECT id Product_Id, PriorityByType, Priority,"
                    + "row_number() OVER (PARTITION BY id, PriorityByType ORDER BY Priority) nr "
                    + "FROM (SELECT CASE p.Type WHEN 11 THEN 2 WHEN 6 THEN 1 ELSE 0 END PriorityByType, "
                    + "COALESCE(p0.Product_Id,p1.Product_Id,p3.Product_Id,p4.Product_Id,p5.Product_Id,p6.Product_Id) id, "
                    + "pbi.Priority FROM tblOutletUPLMap m, tblUPLProperties p, tblUPLPropertiesByItem pbi, tblUPLPropertiesByCustomer upc "
                    + "LEFT JOIN tblProducts p0 ON p.ObjectType=0 AND p0.ProductType_Id=pbi.Item_Id "
                    + "LEFT JOIN tblProducts p1 ON p.ObjectType=1 AND p1.Product_Id=pbi.Item_Id "
                    + "LEFT JOIN tblProducts p3 ON p.ObjectType=3 AND p3.HLCode=pbi.Item_Id "
                    + "LEFT JOIN tblProducts p4 ON p.ObjectType=4 AND p4.ProdGroup_Id=pbi.Item_Id "
                    + "LEFT JOIN tblProducts p5 ON p.ObjectType=5 AND p5.ProdCategory_Id=pbi.Item_Id "
                    + "LEFT JOIN tblProducts p6 ON p.ObjectType=6 AND p6.ProductBrAND_ID=pbi.Item_Id "
                    + "WHERE m.OL_id=[outletId] AND m.UPL_id=p.UPL_id AND p.Type IN(0,2,3,6,7,11) "
                    + "AND date('now', 'localtime') BETWEEN date(p.Begin_time) AND date(p.End_time) "
                    + "AND pbi.upl_id=p.upl_id AND p.UPL_Id=upc.UPL_Id AND upc.Cust_id=(SELECT Cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) "
                    + "AND (p.ObjectType<>1 OR p.WarehouseBinding=0 OR EXISTS( "
                    + "SELECT wup.upl_id FROM tblWarehouseUPLMap wup WHERE wup.upl_id=m.upl_id AND wup.W_Id=(SELECT h.W_id FROM tblOutletOrderH h WHERE h.Edit=(SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) LIMIT 1) "
                    + ") ) "
                    + "AND id IS NOT NULL ) ) "
                    + "WHERE nr=1 ) "

                    + "SELECT p.Product_Id, dense_rank() OVER (ORDER BY ifnull(1000+u2.Priority, 2000)||ifnull(1000+u1.Priority, 2000)||ifnull(1000+u0.Priority, 2000)) uplPriority "
                    + "FROM (SELECT DISTINCT Product_Id FROM upl_data) p "
                    + "LEFT JOIN (SELECT Product_Id, Priority FROM upl_data WHERE PriorityByType=2) u2 ON u2.Product_Id=p.Product_Id "
                    + "LEFT JOIN (SELECT Product_Id, Priority FROM upl_data WHERE PriorityByType=1) u1 ON u1.Product_Id=p.Product_Id "
                    + "LEFT JOIN (SELECT Product_Id, Priority FROM upl_data WHERE PriorityByType=0) u0 ON u0.Product_Id=p.Product_Id";
    /**
     * Same product resolution and classes as the priority ranking, but per product and class it
     * keeps the SortOrder of the smallest UPL id. The rank concatenates eleven-digit pieces,
     * 10000000000+SortOrder or 20000000000 when the class is missing, so class 2 decides first.
     */
    private static final String sUPL_SORT_BY_SORTORDER_SUBQUERY =
            "WITH upl_data AS (" +
                    "SELECT Product_Id, PriorityByType, SortOrder FROM " +
                    "(SELECT id Product_Id, PriorityByType, SortOrder," +
                    "row_number() OVER (PARTITION BY id, PriorityByType ORDER BY UPL_id) nr " +
                    "FROM (SELECT CASE p.Type WHEN 11 THEN 2 WHEN 6 THEN 1 ELSE 0 END PriorityByType, " +
                    "COALESCE(p0.Product_Id,p1.Product_Id,p3.Product_Id,p4.Product_Id,p5.Product_Id,p6.Product_Id) id, " +
                    "pbi.UPL_id, pbi.SortOrder FROM tblOutletUPLMap m, tblUPLProperties p, tblUPLPropertiesByItem pbi, tblUPLPropertiesByCustomer upc " +
                    "LEFT JOIN tblProducts p0 ON p.ObjectType=0 AND p0.ProductType_Id=pbi.Item_Id " +
                    "LEFT JOIN tblProducts p1 ON p.ObjectType=1 AND p1.Product_Id=pbi.Item_Id " +
                    "LEFT JOIN tblProducts p3 ON p.ObjectType=3 AND p3.HLCode=pbi.Item_Id " +
                    "LEFT JOIN tblProducts p4 ON p.ObjectType=4 AND p4.ProdGroup_Id=pbi.Item_Id " +
                    "LEFT JOIN tblProducts p5 ON p.ObjectType=5 AND p5.ProdCategory_Id=pbi.Item_Id " +
                    "LEFT JOIN tblProducts p6 ON p.ObjectType=6 AND p6.ProductBrAND_ID=pbi.Item_Id " +
                    "WHERE m.OL_id=[outletId] AND m.UPL_id=p.UPL_id AND p.Type IN(0,2,3,6,7,11) " +
                    "AND date('now', 'localtime') BETWEEN date(p.Begin_time) AND date(p.End_time) " +
                    "AND pbi.upl_id=p.upl_id AND p.UPL_Id=upc.UPL_Id AND upc.Cust_id=(SELECT Cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                    "AND (p.ObjectType<>1 OR p.WarehouseBinding=0 OR EXISTS( " +
                    "SELECT wup.upl_id FROM tblWarehouseUPLMap wup WHERE wup.upl_id=m.upl_id AND wup.W_Id=(SELECT h.W_id FROM tblOutletOrderH h WHERE h.Edit=(SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) LIMIT 1) " +
                    ") ) " +
                    "AND id IS NOT NULL ) ) " +
                    "WHERE nr=1 ) " +
                    "SELECT p.Product_Id, dense_rank() OVER (ORDER BY ifnull(10000000000+u2.SortOrder, 20000000000)||ifnull(10000000000+u1.SortOrder, 20000000000)||ifnull(10000000000+u0.SortOrder, 20000000000)) uplSortOrder " +
                    "FROM (SELECT DISTINCT Product_Id FROM upl_data) p " +
                    "LEFT JOIN (SELECT Product_Id, SortOrder FROM upl_data WHERE PriorityByType=2) u2 ON u2.Product_Id=p.Product_Id " +
                    "LEFT JOIN (SELECT Product_Id, SortOrder FROM upl_data WHERE PriorityByType=1) u1 ON u1.Product_Id=p.Product_Id " +
                    "LEFT JOIN (SELECT Product_Id, SortOrder FROM upl_data WHERE PriorityByType=0) u0 ON u0.Product_Id=p.Product_Id";
    // Indexed by uplDiscountsMode + 2 (the mode ranges from -2 to 2)
    private static final String[] sDISCOUNT_SUBQUERY_TEMPLATES = {
            "SELECT null Product_id, null Discount, null PromotionPeriodId",
            "SELECT null Product_id, null Discount, null PromotionPeriodId",
            "SELECT d.Product_id, cast(substr(max(d.PComp_id||d.Discount),39) as real) Discount, null PromotionPeriodId " +
                    "FROM tblOutletDiscountsByProducts d, " +
                    "(SELECT o.PComp_id FROM tblOutletCardH c, tblOutletOrderH o, tblPayForms pf, " +
                    "(SELECT cast(prefValue AS int) discountMode FROM tblPreferences WHERE pref_id=-21) se " +
                    "WHERE c.Edit=1 AND c.OlCard_id=o.OlCard_id AND o.Edit=ifnull((SELECT cast(PrefValue as int) FROM tblPreferences WHERE Pref_id=-1000),1) " +
                    "AND o.PayForm_Id=pf.PayForm_Id AND (pf.AllowPredefinedDiscounts OR se.discountMode>0)) p " +
                    "WHERE d.Ol_id=[outletId] AND /*Product_id=[productId] AND*/ (d.PComp_id='{00000000-0000-0000-0000-000000000000}' OR d.PComp_id=p.PComp_id) " +
                    "GROUP BY d.Product_Id",
            "SELECT Product_id, CAST(substr(min(substr('000'||priority,-3,3)||substr('0000000000'||upl_id,-10,10)||Discount),14) as real) Discount, null PromotionPeriodId " +
                    "FROM (WITH upl AS (SELECT u.Upl_id, u.ObjectType FROM tblUPLProperties u, tblOutletUPLMap um, tblUPLPropertiesByCustomer upc, tblPayFormUPLMap pm " +
                    "WHERE u.Type=4 AND '[orderDate]' BETWEEN date(u.Begin_time) AND date(u.End_time) " +
                    "AND um.Ol_id=[outletId] AND um.Upl_id=pm.UPL_id AND u.UPL_Id=upc.UPL_Id AND upc.Cust_id=[custId] AND pm.PayForm_id=[payFormId] AND u.Upl_id=pm.Upl_id) " +
                    "SELECT p.Product_Id, i.priority, u.upl_id, i.Discount FROM upl u, tblUplPropertiesByItem i, tblProducts p WHERE /*Product_id=[productId] AND*/ u.ObjectType=0 AND u.upl_id=i.upl_id AND p.ProductType_id=i.item_id " +
                    "UNION ALL " +
                    "SELECT p.Product_Id, i.priority, u.upl_id, i.Discount FROM upl u, tblUplPropertiesByItem i, tblProducts p WHERE /*Product_id=[productId] AND*/ u.ObjectType=1 AND u.upl_id=i.upl_id AND p.Product_Id=i.item_id " +
                    "UNION ALL " +
                    "SELECT p.Product_Id, i.priority, u.upl_id, i.Discount FROM upl u, tblUplPropertiesByItem i, tblProducts p WHERE /*Product_id=[productId] AND*/ u.ObjectType=3 AND u.upl_id=i.upl_id AND p.HLCode=i.item_id " +
                    "UNION ALL " +
                    "SELECT p.Product_Id, i.priority, u.upl_id, i.Discount FROM upl u, tblUplPropertiesByItem i, tblProducts p WHERE /*Product_id=[productId] AND*/ u.ObjectType=5 AND u.upl_id=i.upl_id AND p.ProdCategory_id=i.item_id " +
                    "UNION ALL " +
                    "SELECT p.Product_Id, i.priority, u.upl_id, i.Discount FROM upl u, tblUplPropertiesByItem i, tblProducts p WHERE /*Product_id=[productId] AND*/ u.ObjectType=4 AND u.upl_id=i.upl_id AND p.ProdGroup_id=i.item_id )" +
                    "GROUP BY Product_Id",
            "SELECT u.Product_id, pd.DiscountValue Discount, pd.PromotionPeriodId " +
                    "FROM tblPromotionPeriodsData pd, " +
                    "(SELECT CAST(Item_id as int) Product_id,min(upl_id) Upl_id FROM tblUplPropertiesByItem i WHERE " +
                    "upl_id IN(SELECT upl_id FROM tblPromotionPeriodsData ppd " +
                    "LEFT JOIN (SELECT o.PromotionPeriodId,SUM(round(round(o.BasePrice*o.Discount/100,pf.PricePrecision)*o.Product_qty,2)) UsedInCurrentVisit FROM " +
                    "(SELECT d.PromotionPeriodId,d.BasePrice,d.Discount,d.Product_qty,h.PayForm_id FROM tblOutletOrderH h, tblOutletOrderD d " +
                    "WHERE h.OlCard_id=[visitId] AND h.Edit!=0 AND h.OrderNo=d.OrderNo AND d.Edit=1 AND d.PromotionPeriodId IS NOT NULL " +
                    "UNION ALL " +
                    "SELECT d.PromotionPeriodId,d.BasePrice,d.Discount,d.Product_qty,h.PayForm_id FROM tblOutletOrderH h, tblOutletOrderD d " +
                    "WHERE h.OlCard_id=[visitId] AND h.Edit=0 AND h.OrderNo=d.OrderNo AND d.Edit=0 AND d.PromotionPeriodId IS NOT NULL " +
                    "AND NOT EXISTS(SELECT 1 FROM tblOutletOrderH ih WHERE h.OrderNo=ih.OrderNo AND ih.Edit!=0)" +
                    ") o, tblPayForms pf WHERE o.PayForm_id=pf.PayForm_id GROUP BY o.PromotionPeriodId) oo ON ppd.PromotionPeriodId=oo.PromotionPeriodId " +
                    "WHERE ol_id=[outletId] AND '[orderDate]' BETWEEN date(DateFrom) AND date(DateTo) " +
                    "AND DiscountLimit>(UsedBySalout+UsedByOrders+UsedByMobile-ifnull(UsedInCurrentVisit,0))) " +
                    "GROUP BY Item_id) u " +
                    "WHERE pd.ol_id=[outletId] AND pd.upl_id=u.upl_id AND '[orderDate]' BETWEEN date(pd.DateFrom) AND date(pd.DateTo)"};
    /**
     * Same aggregation as sLAST_SOLD_OUTLET_SUBQUERY without the LEFT JOIN wrapper and alias, so
     * it can be used as a standalone subquery.
     */
    public static final String sLAST_SOLD_OUTLET_SUBQUERY_WO_JOIN = "SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)"
            + "<<((lsot.ColorID-1)*2))) ColorIDBits "
            + "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot "
            + "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id "
            + "LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id "
            + "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id "
            + "AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) "
            + "GROUP BY lso.Ol_Id";
    /**
     * Yields 1 when a type-6 UPL on products or HLCodes is mapped to both the outlet and the
     * customer of the card being edited (Edit=1), and 0 otherwise.
     */
    private static final String sHAS_UPL_SORT_BY_SORTORDER =
            "SELECT EXISTS"
                    + "(SELECT 1 FROM tblUPLProperties up "
                    + "INNER JOIN tblOutletUPLMap oum ON up.UPL_Id=oum.UPL_Id "
                    + "INNER JOIN tblUPLPropertiesByCustomer upc ON up.UPL_Id=upc.UPL_Id "
                    + "WHERE up.Type = 6 AND up.ObjectType IN(1,3) "
                    + "AND oum.OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) "
                    + "AND upc.Cust_id=(SELECT Cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)) ";
    /**
     * The customer's local coding mode, local names flag and pref_568 flag, read as integers in
     * that order.
     */
    private static final String sGET_PREFERENCES_QUERY =
            "SELECT cast(pref_52 as int), cast(pref_53 as int), cast(pref_568 as int) " +
                    "FROM tblCustomers WHERE Cust_id=[custId]";
    /**
     * Copies each product's local code and texts for the customer, falling back per column to the
     * base value. For a product without a tblLocalProducts row, the empty subquery sets all six
     * columns to NULL.
     */
    private static final String sREFRESH_PRODUCTS_QUERY =
            "UPDATE tblProducts SET (LocalProductCode,LocalProductName,LocalProductShortName,LocalUnitWeight,LocalPackageQTY,LocalIsMix) = " +
                    "(SELECT l.LocalProductCode,ifnull(l.LocalProductName,ProductName),ifnull(l.LocalProductShortName,ProductShortName),ifnull(l.LocalUnitWeight,UnitWeight),ifnull(l.LocalPackageQTY,Package_qty),ifnull(l.LocalIsMix,IsMix) " +
                    "FROM tblLocalProducts l " +
                    "WHERE l.Product_id=tblProducts.Product_id AND l.Cust_id=[custId])";
    /**
     * max() over all customers gives one row of defaults even when several customers exist.
     */
    private static final String sGET_DEFAULT_PRODUCT_CODES_PREFERENCES = "SELECT max(pref_52), max(pref_53) FROM tblCustomers";
    private static final String sGET_CUSTOMER_COUNT_QUERY = "SELECT count(*) FROM tblCustomers";
    /**
     * The four latest earlier visits of the visit bound to the single ?, newest first (same filter
     * and order as DbClientCard's dates, so slot n matches date n).
     */
    private static final String sRECENT_VISITS = "FROM tblOutletCardH c, (SELECT Ol_id, date(OLCardDate)||time(BeginTime) timeStamp FROM tblOutletCardH WHERE OlCard_id=? LIMIT 1) cur "
            + "WHERE date(c.OLCardDate)||time(c.BeginTime)<cur.timeStamp AND c.Inaccessible=0 AND c.Ol_id=cur.Ol_id AND "
            + "EXISTS(SELECT 1 FROM tblPreferences p, tblOutletOrderH o WHERE p.Pref_id=142 AND p.PrefValue=1 AND o.OlCard_id=c.OlCard_id AND o.IsReturn=0 "
            + "UNION ALL SELECT 1 FROM tblPreferences p, tblOutletDistribution d WHERE p.Pref_id=143 AND p.PrefValue=1 AND d.OlCard_id=c.OlCard_id AND d.IsPresent>0 "
            + "UNION ALL SELECT 1 FROM tblPreferences p, tblLastSalOut s WHERE p.Pref_id=139 AND p.PrefValue=1 AND s.OlCard_id=c.OlCard_id "
            + "UNION ALL SELECT 1 FROM tblMobileModuleUserOptions o, tblOutletEstimateOrder e WHERE o.Code='EnableEstimateOrder' AND o.Value=1 AND e.OLCard_Id=c.OlCard_id) "
            + "ORDER BY date(c.OlCardDate) DESC, time(c.BeginTime) DESC LIMIT 4";
    /** The ids of sRECENT_VISITS, newest first. */
    private static final String sGET_RECENT_VISITS_QUERY = "SELECT CAST(c.OlCard_id AS text) " + sRECENT_VISITS;
    /**
     * Starts at index 0, the all-null row, so discount joins match nothing until init picks a
     * mode.
     */
    private static String sDiscountSubquery = sDISCOUNT_SUBQUERY_TEMPLATES[0];
    /**
     * These fragments stay null until init, and init sets each back to null when its preference is
     * off; callers must handle null.
     */
    private static String sMinProductQtySubquery = null;
    private static String sUPLSortBySortorderSubquery = null;
    private static String sUPLSortByPrioritySubquery = null;
    private static String sLastSoldSubquery = null;
    /**
     * Filled by init through initUPLSortBySortOrder; it decides between the two useUPLSortBy*
     * methods.
     */
    private static boolean sHasUPLSortBySortOrder = false;
    private static String sLastSoldSortOrderSubquery = null;
    /**
     * Four ids, slot 0 being the newest earlier visit, kept as text because they are spliced
     * straight into SQL; "-1" marks an empty slot.
     */
    private static String[] mRecentVisitIds = {"-1", "-1", "-1", "-1"};
    /**
     * Ids are kept as text for splicing into SQL; init parses mOutletId and mCustId back to
     * numbers, so they must hold integer text.
     */
    private static String mOutletId = "-1";
    private static String mVisitId = "-1";
    private static String mCustId = "-1";

    /**
     * Only static members; no instances.
     */
    private ProductCache() {

    }

    public static long getCurrentOrderNo() {
        return MainDbProvider.queryForLong(-2L, sPRODUCT_STATIC_TABLE_QUERY);
    }

    /**
     * With isInOrder false the order block is skipped, so the ids come from setVisitInfo or an
     * earlier init, and the discount, minimum-quantity and last-sold fragments keep their earlier
     * values.
     */
    public static void init(long orderNo, boolean isInOrder) {

        System.currentTimeMillis();

        final String orderNoText = Long.toString(orderNo);
        LastSoldDrawable.loadColours();

        if (isInOrder) {
            try (Cursor cursor = MainDbProvider.query(sGET_INIT_PARAMS_QUERY
                    .replace("[orderNo]", orderNoText))) {

                // With no matching order it throws before any field is assigned, so the earlier
                // state stays intact.
                if (!cursor.moveToFirst())
                    throw new IllegalArgumentException();

                mOutletId = cursor.getString(0);
                mVisitId = cursor.getString(1);
                String payFormId = cursor.getString(2);
                // The mode column is cast to text in SQL; getInt turns it back into the integer
                // -2..2 used as the template index.
                int discountMode = cursor.getInt(3);
                String orderDate = cursor.getString(4);
                mCustId = cursor.getString(5);
                // Stored so other code can read the mode chosen for this order.
                Preferences.getObj().I_DISCOUNT_USAGE_MODE.set(discountMode);

                // Only [outletId] and [custId] occur in this template; the date check inside uses
                // today.
                sMinProductQtySubquery = sMIN_PRODUCT_QTY_SUBQUERY
                        .replace("[outletId]", mOutletId)
                        .replace("[orderDate]", orderDate)
                        .replace("[custId]", mCustId);

                // Template index is mode+2. Example: mode 1 selects index 3, the UPL template,
                // with its outlet, date, payment form and customer filled in. Modes -2 and -1 map
                // to the null rows, 0 to outlet discounts by product (the highest PComp_id text
                // wins, and substr from character 39 strips the id), and 2 to promotion periods
                // whose remaining limit, including use in this visit, is still positive.
                sDiscountSubquery = sDISCOUNT_SUBQUERY_TEMPLATES[discountMode + 2]
                .replace("[outletId]", mOutletId)
                .replace("[orderDate]", orderDate)
                .replace("[payFormId]", payFormId)
                .replace("[visitId]", mVisitId)
                .replace("[custId]", mCustId);

                // Reset first so that a switched-off preference does not leave the previous
                // outlet's fragment behind.
                sLastSoldSubquery = null;
                if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get().booleanValue()) {
                    sLastSoldSubquery = sLAST_SOLD_PRODUCT_SUBQUERY
                            .replace("[outletId]", mOutletId);
                }
            }
        }

        // The visit's earlier visits, newest first; slots without one stay -1.
        mRecentVisitIds = new String[]{"-1", "-1", "-1", "-1"};
        // The single ? takes mVisitId; the loop stops after four rows or when the cursor runs out.
        try (Cursor cursor = MainDbProvider.query(sGET_RECENT_VISITS_QUERY, mVisitId)) {
            for (int i = 0; i < mRecentVisitIds.length && cursor.moveToNext(); i++)
                mRecentVisitIds[i] = cursor.getString(0);
        }

        // Must run before useUPLSortBySortOrder or useUPLSortByPriority are called, since both
        // read the cached result.
        sHasUPLSortBySortOrder = initUPLSortBySortOrder();

        // Each UPL and last-sold fragment is cleared and rebuilt on every init, whether or not
        // isInOrder is set.
        sUPLSortByPrioritySubquery = null;
        if (Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get().booleanValue()) {
            sUPLSortByPrioritySubquery = sUPL_SORT_BY_PRIORITY_SUBQUERY
                    .replace("[outletId]", mOutletId);
        }

        sUPLSortBySortorderSubquery = null;
        if (Preferences.getObj().B_UPL_SORT_BY_ORDER.get().booleanValue()) {
            sUPLSortBySortorderSubquery = sUPL_SORT_BY_SORTORDER_SUBQUERY
                    .replace("[outletId]", mOutletId);
        }

        sLastSoldSortOrderSubquery = null;
        // The last-sold sort order needs both the order-level preference and the user's
        // focused-products sorting.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get().booleanValue()
                && UserPrefs.getObj().SORTING_ON_FOCUSED_PRODUCTS.get()) {
            sLastSoldSortOrderSubquery = sLAST_SOLD_PRODUCT_SORT_ORDER_SUBQUERY
                    .replace("[outletId]", mOutletId);
        }

        // Throws NumberFormatException if the customer id is not integer text.
        int idCust = Integer.parseInt(mCustId);

        // Local product coding only matters when more than one customer exists.
        boolean haveMoreLocalCodes = MainDbProvider.queryForInt(sGET_CUSTOMER_COUNT_QUERY) > 1;
        // True when the customer differs from the one stored by the last init;
        // resetLocalCodesPreferences forces this by storing -1.
        boolean forcedRefresh = Preferences.getObj().I_LAST_VISIT_CUSTOMER.get() != idCust;

        if (forcedRefresh) {
            try (final Cursor cursor = MainDbProvider.query(sGET_PREFERENCES_QUERY
                    .replace("[custId]", mCustId))) {
                // With no customer row, the previous coding preferences are left as they were.
                if (cursor.moveToFirst()) {
                    int useLocalProductCoding = cursor.getInt(0);
                    boolean useLocalProductNames = cursor.getInt(1) != 0;
                    boolean useInbevPromo = cursor.getInt(2) != 0;
                    Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.set(useLocalProductCoding);
                    Preferences.getObj().B_LOCAL_PRODUCT_NAMES.set(useLocalProductNames);
                    // The promo flag is kept only if the promo feature is also activated.
                    useInbevPromo = useInbevPromo
                            && Preferences.getObj().B_INBEV_PROMO_ACTIVATED.get();
                    Preferences.getObj().B_USE_INBEV_PROMO.set(useInbevPromo);
                }
            }
        }

        // Product texts are rewritten only on a customer change, and only when per-customer coding
        // can apply or mixed coding mode is on.
        if ((haveMoreLocalCodes && Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() != 0)
                || Preferences.getObj().B_MIXED_PRODUCT_CODING_MODE.get()) {
            if (forcedRefresh) {
                MainDbProvider.execSQL(sREFRESH_PRODUCTS_QUERY.replace("[custId]", mCustId));
                // Lets listeners on tblProducts reload after the bulk update.
                Notifier.tblProducts.fireEvent();
            }
        }

        long idOutlet = Long.parseLong(mOutletId);
        // Quantities depend on both outlet and customer, so a change in either rebuilds
        // tmpProductQuants inside one transaction.
        if (Preferences.getObj().I_LAST_VISIT_OUTLET.get() != idOutlet
                || Preferences.getObj().I_LAST_VISIT_CUSTOMER.get() != idCust)
            MainDbProvider.runInTransaction(() -> {
                MainDbProvider.execBlock(sREFRESH_QUANTS_SQL);
            });
        // Saved only after both comparisons, so the next init compares against this visit.
        Preferences.getObj().I_LAST_VISIT_CUSTOMER.set(idCust);
        Preferences.getObj().I_LAST_VISIT_OUTLET.set(idOutlet);

    }

    /**
     * Restores coding preferences from the maxima over all customers and stores -1 as the last
     * customer, so the next init refreshes local texts for any customer id other than -1.
     */
    public static void resetLocalCodesPreferences() {
        try (Cursor cursor = MainDbProvider.query(sGET_DEFAULT_PRODUCT_CODES_PREFERENCES)) {
            if (cursor.moveToFirst()) {
                int useLocalProductCoding = cursor.getInt(0);
                boolean useLocalProductNames = cursor.getInt(1) != 0;
                Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.set(useLocalProductCoding);
                Preferences.getObj().B_LOCAL_PRODUCT_NAMES.set(useLocalProductNames);
                Preferences.getObj().I_LAST_VISIT_CUSTOMER.set(-1);
            }
        }
    }

    /**
     * Only replaces the ids; fragments are rebuilt only by a later init, which uses these ids when
     * isInOrder is false.
     */
    public static void setVisitInfo(String outletId, String visitId, String custId) {
        mOutletId = outletId;
        mVisitId = visitId;
        mCustId = custId;
    }

    /**
     * Reads the estimate from the newest earlier visit (slot 0). A NULL Estimate_qty becomes 0
     * through ifnull, and a null result, as when no row matches, becomes "0".
     */
    public static String getRecentEstimate(int productId) {
        final String orderQty = MainDbProvider.queryForString("SELECT ifnull(Estimate_qty, 0) Estimate_qty FROM tblOutletEstimateOrder WHERE OlCard_id=" + mRecentVisitIds[0] + " AND Product_id=" + productId);
        return orderQty == null ? "0" : orderQty;
    }

    /**
     * Short-circuits, so the database is queried only when the sort-by-order preference is on.
     */
    public static boolean initUPLSortBySortOrder() {
        return Preferences.getObj().B_UPL_SORT_BY_ORDER.get()
                && (MainDbProvider.queryForLong(sHAS_UPL_SORT_BY_SORTORDER) > 0);
    }

    /**
     * Returns the value cached by the last init, not a fresh check.
     */
    public static boolean hasUPLSortBySortOrder() {
        return sHasUPLSortBySortOrder;
    }

    /**
     * The generic SortOrder fragment applies only when its preference is on and no type-6 UPL was
     * found; both use* methods can be true at once.
     */
    public static boolean useUPLSortBySortOrder() {
        return !sHasUPLSortBySortOrder && Preferences.getObj().B_UPL_SORT_BY_ORDER.get();
    }

    public static boolean useUPLSortByPriority() {
        return !sHasUPLSortBySortOrder && Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get();
    }

    /**
     * Turns the commented product filter into a live condition. Example: productId 17 yields
     * "Product_id=17 AND". Only the outlet-discount and UPL templates contain that comment, so
     * other modes return the string unchanged.
     */
    public static String getDiscountSubquery(Integer productId) {
        if (productId != null)
            return sDiscountSubquery.replace("/*Product_id=[productId] AND*/", "Product_id=" + productId + " AND");
        return sDiscountSubquery;
    }

    public static String getMinProductQtySubquery() {
        return sMinProductQtySubquery;
    }

    public static String getUPLSortBySortorderSubquery() {
        return sUPLSortBySortorderSubquery;
    }

    public static String getUPLSortByPrioritySubquery() {
        return sUPLSortByPrioritySubquery;
    }

    public static String getLastSoldSubquery() {
        return sLastSoldSubquery;
    }

    public static String getLastSoldSortOrderSubquery() {
        return sLastSoldSortOrderSubquery;
    }

    /**
     * The visits of sRECENT_VISITS, with each product's distribution (d), ordered (o), sell-out (s)
     * and estimate (e) quantities per slot and the slot's capture mode (m).
     */
    private static final String sMOST_RECENT_VISITS_SUBQUERY = "LEFT JOIN (SELECT x.Product_Id[slotColumns] FROM "
            + "(SELECT c.OlCard_id, c.DistributionCaptureMode m, row_number() OVER (ORDER BY date(c.OlCardDate) DESC, time(c.BeginTime) DESC)-1 n "
            + sRECENT_VISITS + ") v, "
            + "(SELECT OlCard_id, Product_Id, IsPresent d, NULL o, NULL s, NULL e FROM tblOutletDistribution "
            + "UNION ALL SELECT h.OlCard_id, od.Product_Id, NULL, od.Product_qty+od.IsReturnable, NULL, NULL FROM tblOutletOrderH h, tblOutletOrderD od WHERE h.OrderNo=od.OrderNo AND h.IsReturn=0 "
            + "UNION ALL SELECT OlCard_id, Product_Id, NULL, NULL, Product_Qty, NULL FROM tblLastSalOut "
            + "UNION ALL SELECT OLCard_Id, Product_Id, NULL, NULL, NULL, Estimate_qty FROM tblOutletEstimateOrder) x "
            + "WHERE x.OlCard_id=v.OlCard_id GROUP BY x.Product_Id) rv ON rv.Product_Id=p.Product_Id ";
    /**
     * Formats #q as whole part, a dot and three digits of thousandths. Example: 2.5 gives CAST 2,
     * then 2500.5 cast to 2500, whose last three digits give "2.500".
     */
    private static final String sWEIGHT_FORMAT = "CAST(#q AS int)||'.'||substr('0000'||CAST(#q*1000+0.5 AS int),-3,3)";
    /** Whole packs and leftover items as "packs.items" (FormatterUtility.updateFormat), "0" for none. */
    private static final String sPACKS_FORMAT = "CASE WHEN #q IS NULL THEN NULL WHEN CAST(abs(#q)/p.PackageQty AS int)=0 AND CAST(abs(#q)-CAST(abs(#q)/p.PackageQty AS int)*p.PackageQty AS int)=0 THEN '0' "
            + "ELSE (CASE WHEN #q<0 THEN '-' ELSE '' END)||ifnull(nullif(CAST(abs(#q)/p.PackageQty AS int),0),'')||'.'||ifnull(nullif(CAST(abs(#q)-CAST(abs(#q)/p.PackageQty AS int)*p.PackageQty AS int),0),'') END";

    /**
     * Columns d0..d3, o0..o3, s0..s3, e0..e3 (slot 0 is the newest earlier visit) and
     * recentVisitsDataPresent over the rv join of getMostRecentVisitsSubquery. Distribution reads
     * "-"+state in presence/absence modes, the stock otherwise, "" when not captured.
     */
    public static String getMostRecentVisitsFields(boolean consumerUnit) {
        // True when the product has any distribution, order, sell-out or estimate row in the four
        // visits.
        final StringBuilder b = new StringBuilder("rv.Product_Id IS NOT NULL recentVisitsDataPresent");
        for (int i = 0; i < 4; i++) {
            // For each slot, capture mode 2 yields NULL, which becomes ''. Modes 0 and 3 yield '-'
            // followed by the state (a present value of 1 reads "-1"). Weight products use the
            // three-decimal format, and anything else yields the integer.
            b.append(",ifnull(CASE WHEN rv.m#=2 THEN NULL WHEN rv.m# IN(0,3) THEN '-'||CAST(rv.d# AS int) WHEN p.IsProductWeight THEN "
                    .replace("#", Integer.toString(i))).append(sWEIGHT_FORMAT.replace("#q", "rv.d" + i))
                    .append(" ELSE ''||CAST(rv.d").append(i).append(" AS int) END,'') d").append(i);
            for (String f : new String[]{"o", "s", "e"}) {
                // For weight products in consumer units the quantity is divided by PackageQty
                // before formatting. The packs format gets the raw quantity and does its own
                // division. Example: PackageQty 12 and o0=27 give "2.3", 24 gives "2." and 5 gives
                // ".5".
                final String q = consumerUnit ? "rv." + f + i + "/p.PackageQty" : "rv." + f + i;
                b.append(",ifnull(CASE WHEN p.IsProductWeight THEN ").append(sWEIGHT_FORMAT.replace("#q", "(" + q + ")"))
                        .append(" ELSE ").append(consumerUnit ? sPACKS_FORMAT.replace("#q", "rv." + f + i) : "''||CAST(rv." + f + i + " AS int)")
                        .append(" END,'') ").append(f).append(i);
            }
        }
        // The result starts with recentVisitsDataPresent and has no leading comma, so it can
        // follow other select columns after a comma.
        return b.toString();
    }

    /** LEFT JOIN aliased rv; its one ? takes the current visit's OlCard_id. */
    public static String getMostRecentVisitsSubquery() {
        // Builds the per-slot columns: mode and distribution via max, and ordered, sell-out and
        // estimate via sum. Several order lines of a product in one visit add up; for example,
        // lines of 3 and 4 in slot 1 give o1=7. Slot n comes from row_number-1 over the same order
        // as the visit list, so slot 0 is the newest.
        final StringBuilder b = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            b.append((",max(CASE WHEN v.n=# THEN v.m END) m#,max(CASE WHEN v.n=# THEN x.d END) d#,sum(CASE WHEN v.n=# THEN x.o END) o#,"
                    + "sum(CASE WHEN v.n=# THEN x.s END) s#,sum(CASE WHEN v.n=# THEN x.e END) e#").replace("#", Integer.toString(i)));
        }
        // The ? comes only from the one copy of the recent-visit filter, so callers bind exactly
        // one argument.
        return sMOST_RECENT_VISITS_SUBQUERY.replace("[slotColumns]", b.toString());
    }
}
