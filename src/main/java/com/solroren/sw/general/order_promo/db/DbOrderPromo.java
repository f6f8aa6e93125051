/*
 * Runs the order promotion engine on the local SQLite database. It validates and normalizes the
 * SQL mechanic scripts in tblPromoMechanics, caches which products each promo covers for the
 * current outlet, and applies promos to an order. Applying first rolls the order back to its
 * pre-promo quantities, prices and discounts, then runs each eligible promo's script in activation
 * order. Public actions edit the header's AppliedPromoInfo or PromoActivationCount token lists and
 * then call reapplyPromoInternal in the same transaction. Statements are built by swapping
 * bracketed placeholder tokens for literal values. initEngine prepares what applying reads: only
 * mechanics with ScriptProcessingResult 1 are used, and legacy scripts read tmpPromoProductByItem.
 */
package com.solroren.sw.general.order_promo.db;

import android.database.Cursor;
import android.database.SQLException;

import androidx.collection.ArrayMap;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.promo.PromoStatusHelper;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members. Its state lives in database tables and in Preferences values that act
 * as cache keys, so every order on the device shares it.
 */
public class DbOrderPromo
{
    private static final String TAG = "DbOrderPromo";

    /**
     * Placeholder tokens in the SQL templates below. String.replace swaps every occurrence, so a
     * token used several times in one statement gets one value throughout. Order numbers and ids
     * are pasted in as literal text, not bound as parameters.
     */
    private static final String PH_ORDER_NO = "[order_no]";
    private static final String PH_PROMO_ID = "[promo_id]";
    private static final String PH_OUTLET_ID = "[outlet_id]";
    private static final String PH_MECHANIC_ID = "[mechanic_id]";
    private static final String PH_DATE_CONDITION = "[DATE_CONDITION]";
    private static final String PH_ACTIVATION_ORDER = "[activation_order]";
    private static final String PH_PROMO_MECHANIC_SCRIPT = "[promo_mechanic_script]";
    private static final String PH_JOINED_PROMO_MECHANICS_SCRIPT = "[joined_promo_mechanics_script]";
    private static final String PH_OLD_PROMO_MECHANIC_SCRIPT = "[old_promo_script]";
    private static final String PH_PROMO_ACTIVATION_COUNT = "[promo_activation_count]";
    private static final String PH_ALREADY_APPLIED_PROMOS = "[already_applied_promos]";
    /**
     * Marks where a mechanic script body goes inside SQL_PROMO_MECHANIC_FAKE_CTE. It is replaced
     * before the other tokens, so placeholders written inside the script are filled as well.
     */
    private static final String PH_SCRIPT_BODY = "[$script_body$]";

    /**
     * Date window used when promo status handling is on. Today, by device local time and compared
     * at day level, must lie within DateFrom..DateTo, both ends inclusive. The promo table must be
     * aliased as pa.
     */
    private static final String DATE_CONDITION = "AND date('now','localtime') BETWEEN date(pa.DateFrom) AND date(pa.DateTo) ";
    /**
     * Same window, but it opens early by the number of days stored in preference 517, or 0 days
     * when that row is absent. With 3, for example, a promo starting on day D already matches on
     * day D minus 3. The preference text is concatenated straight into the date() modifier.
     */
    private static final String DATE_CONDITION_PREF517 = "AND date('now','localtime') BETWEEN date(pa.DateFrom, "
            + "'-'||ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=517),'0')||' days') AND date(pa.DateTo) ";

    /**
     * Literal 1 and 0 spliced into query text for the promo type 0/1 tests and the
     * ScriptProcessingResult=1 check.
     */
    private static final String DUMMY_1 = "1";
    private static final String DUMMY_0 = "0";

    // Splits the order's AppliedPromoInfo ("promoId#activationOrder,...") into rows
    private static final String APPLIED_PROMOS
            = "appliedPromos AS ("
            + "SELECT cast(substr(AppliedPromoInfo, 1, instr(AppliedPromoInfo,'#')-1) AS int) PromoActivities_ID,"
            + "cast(substr(AppliedPromoInfo, instr(AppliedPromoInfo,'#')+1, instr(AppliedPromoInfo,',')-instr(AppliedPromoInfo,'#')-1) AS int) ActivationOrder,"
            + "substr(AppliedPromoInfo, instr(AppliedPromoInfo,',')+1) tokens "
            + "FROM tblOutletOrderH WHERE OrderNo=" + PH_ORDER_NO + " AND Edit!=0 "
            + "UNION ALL "
            + "SELECT cast(substr(tokens, 1, instr(tokens,'#')-1) AS int),"
            + "cast(substr(tokens, instr(tokens,'#')+1, instr(tokens,',')-instr(tokens,'#')-1) AS int),"
            + "substr(tokens, instr(tokens,',')+1) FROM appliedPromos WHERE instr(tokens,',')) ";

    // Splits the order's PromoActivationCount ("promoId#count,...") into rows
    private static final String APPLIED_PROMOS_ACTIVATION_COUNT
            = "activationCount AS ("
            + "SELECT cast(substr(PromoActivationCount, 1, instr(PromoActivationCount,'#')-1) AS int) PromoActivities_ID,"
            + "cast(substr(PromoActivationCount, instr(PromoActivationCount,'#')+1, instr(PromoActivationCount,',')-instr(PromoActivationCount,'#')-1) AS int) ActivationCount,"
            + "substr(PromoActivationCount, instr(PromoActivationCount,',')+1) tokens "
            + "FROM tblOutletOrderH WHERE OrderNo=" + PH_ORDER_NO + " AND Edit!=0 "
            + "UNION ALL "
            + "SELECT cast(substr(tokens, 1, instr(tokens,'#')-1) AS int),"
            + "cast(substr(tokens, instr(tokens,'#')+1, instr(tokens,',')-instr(tokens,'#')-1) AS int),"
            + "substr(tokens, instr(tokens,',')+1) FROM activationCount WHERE instr(tokens,',')) ";

    /**
     * Cache table mapping each promo of the current outlet to concrete Product_Id values. It is
     * created as an ordinary table, not a TEMP one. Item_id keeps the promo's original criterion,
     * so legacy scripts can group by it.
     */
    private static final String TEMP_TABLE_PROMO_BY_ITEM = "tmpPromoProductByItem";
    /**
     * Rebuilds the cache: creates the table and two indexes if missing, then empties it. It
     * selects promos mapped to the outlet of the visit card being edited (v.Edit=1), inside the
     * preference 517 window, whose mechanic is processed or, when preference 568 is 1, whose type
     * is 0 or 1. Unless preference 480 exists and differs from '1', the outlet must be in
     * tblOutletOwners for the mapping's org structure. Items expand by ObjectType: 0 product id, 1
     * HLCode, 2 product type, 3 group, 4 brand. Customer-linked type 0 promos use the visit
     * customer's product list.
     */
    private static final String SQL_REFRESH_PRODUCT_BY_ITEM[] = {
            "CREATE TABLE IF NOT EXISTS " + TEMP_TABLE_PROMO_BY_ITEM + " (PromoActivities_ID bigint not null, Item_id text not null, Product_Id int not null, Qty int null, Sale real null)",
            "CREATE INDEX IF NOT EXISTS IX_" + TEMP_TABLE_PROMO_BY_ITEM + "_Product_Id on " + TEMP_TABLE_PROMO_BY_ITEM + "(PromoActivities_ID, Product_Id)",
            "CREATE INDEX IF NOT EXISTS IX_" + TEMP_TABLE_PROMO_BY_ITEM + "_Item_id on " + TEMP_TABLE_PROMO_BY_ITEM + "(PromoActivities_ID, Item_id)",
            "DELETE FROM " + TEMP_TABLE_PROMO_BY_ITEM,
            "WITH promos AS ("
            + "SELECT DISTINCT pa.PromoActivities_ID, pa.ObjectType, pa.UseProductsByCustomerLinks, v.Cust_id "
            + "FROM tblOutletCardH v, tblPromoActivityOutletMap om, tblPromoActivities pa, tblPromoMechanics pm "
            + "LEFT JOIN tblOutletOwners oo ON oo.Ol_id=om.Ol_id AND oo.OrgStructureId=om.OrgStructureId "
            + "WHERE v.Edit=1 AND om.Ol_id=v.Ol_id AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id) AND om.PromoActivities_ID=pa.PromoActivities_ID "
            + DATE_CONDITION_PREF517 + "AND pa.PromoMechanic_ID=pm.PromoMechanic_ID AND "
            + "(pm.ScriptProcessingResult=1 OR ((SELECT prefValue=1 FROM tblPreferences WHERE Pref_Id=568) AND pa.PromoType IN(0,1)))"
            + ")"
            + "INSERT INTO " + TEMP_TABLE_PROMO_BY_ITEM + "(PromoActivities_ID, Product_Id, Qty, Sale, Item_id) "
            + "SELECT i.PromoActivities_ID, cast(i.Item_id AS integer) Product_Id, i.Qty, i.Sale, i.Item_id "
            + "FROM promos a, tblPromoActivitiesByItem i "
            + "WHERE a.ObjectType=0 AND a.UseProductsByCustomerLinks=0 AND i.PromoActivities_ID=a.PromoActivities_ID "
            + "UNION ALL "
            + "SELECT i.PromoActivities_ID, p.Product_Id, i.Qty, i.Sale, i.Item_id "
            + "FROM promos a, tblPromoActivitiesByItem i, tblProducts p "
            + "WHERE a.ObjectType=1 AND a.UseProductsByCustomerLinks=0 AND i.PromoActivities_ID=a.PromoActivities_ID AND i.Item_id=p.HLCode "
            + "UNION ALL "
            + "SELECT i.PromoActivities_ID, p.Product_Id, i.Qty, i.Sale, i.Item_id "
            + "FROM promos a, tblPromoActivitiesByItem i, tblProducts p "
            + "WHERE a.ObjectType=2 AND a.UseProductsByCustomerLinks=0 AND i.PromoActivities_ID=a.PromoActivities_ID AND i.Item_id=cast(p.ProductType_Id AS text) "
            + "UNION ALL "
            + "SELECT i.PromoActivities_ID, p.Product_Id, i.Qty, i.Sale, i.Item_id "
            + "FROM promos a, tblPromoActivitiesByItem i, tblProducts p "
            + "WHERE a.ObjectType=3 AND a.UseProductsByCustomerLinks=0 AND i.PromoActivities_ID=a.PromoActivities_ID AND i.Item_id=cast(p.ProdGroup_Id AS text) "
            + "UNION ALL "
            + "SELECT i.PromoActivities_ID, p.Product_Id, i.Qty, i.Sale, i.Item_id "
            + "FROM promos a, tblPromoActivitiesByItem i, tblProducts p "
            + "WHERE a.ObjectType=4 AND a.UseProductsByCustomerLinks=0 AND i.PromoActivities_ID=a.PromoActivities_ID AND i.Item_id=cast(p.ProductBrand_ID AS text) "
            + "UNION ALL "
            + "SELECT i.PromoActivities_ID, i.Product_Id, i.Qty, i.Sale, i.Product_Id "
            + "FROM promos a, tblPromoActivitiesByProductCustomerLink i "
            + "WHERE a.ObjectType=0 AND a.UseProductsByCustomerLinks AND a.PromoActivities_ID=i.PromoActivities_ID AND a.Cust_id=i.Cust_id",
    };

    /**
     * Per-product cache holding the best type 0 promo, the best type 1 promo, their discounts and
     * one contract-term discount. getPromoListForProduct filters type 0 and 1 promos against it.
     */
    private static final String TEMP_TABLE_PRODUCT_PROMO_DISCOUNTS = "tmpProductPromoDiscounts";
    /**
     * Reads tmpPromoProductByItem, so it must run after that table is refreshed. The best promo
     * per product is min() of a fixed-width key: 10-digit priority (0 or NULL becomes 2147483648
     * and sorts last), then 5 digits of 10000-Sale*100 (a larger Sale sorts first), then a
     * 10-digit promo id. Priority 5, Sale 12.5 and id 42 give 0000000005|08750|0000000042;
     * substr(expr,16) yields 42, and (10000-08750)/100 yields 12.5. A contract term counts only
     * when exactly one term row matches the product, its discount is 0..99.90 and the item is not
     * excluded.
     */
    private static final String SQL_REFRESH_PRODUCT_PROMO_DISCOUNTS[] = {
            "CREATE TABLE IF NOT EXISTS " + TEMP_TABLE_PRODUCT_PROMO_DISCOUNTS + " (Product_Id int not null primary key, PromoID_Type1 bigint null, PromoID_Type2 bigint null, Discount_PromoType1 float null, Discount_PromoType2 float null,ContractTerm_Id bigint null, ContractTerm_Discount float null)",
            "DELETE FROM " + TEMP_TABLE_PRODUCT_PROMO_DISCOUNTS,
            "WITH promo AS ("
            + "SELECT DISTINCT a.PromoActivities_ID,a.PromoType,a.ObjectType,substr(10000000000 + ifnull(nullif(a.PromoPriority, 0), 2147483648), 2) Priority,a.UseProductsByCustomerLinks,v.Cust_id,v.Ol_id "
            + "FROM tblPromoActivities a, tblPromoActivityOutletMap m, tblOutletCardH v, tblOutletOrderH o "
            + "LEFT JOIN tblWarehousePromoMap wm ON wm.PromoActivities_ID=m.PromoActivities_ID AND wm.W_id=o.W_id "
            + "LEFT JOIN tblOutletOwners oo ON oo.Ol_id=m.Ol_id AND oo.OrgStructureId=m.OrgStructureId "
            + "WHERE PromoType IN(0,1) AND date('now','localtime') BETWEEN date(a.DateFrom, '-'||ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=517),'0')||' days') AND date(a.DateTo) "
            + "AND a.PromoActivities_ID=m.PromoActivities_ID AND m.Ol_id=v.Ol_id AND v.Edit=1 AND o.OlCard_id=v.OlCard_id "
            + "AND o.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000) AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id) AND (a.WarehouseBinding=0 OR wm.PromoActivities_ID IS NOT NULL)"
            + "),"
            + "cterms AS ("
            + "SELECT t.Id ContractTerm_Id, t.ObjectType, i.Item_id, CAST(i.Item_id AS int) iItem_id, i.Discount "
            + "FROM tblOutletCardH v, tblContractTerms t, tblContractTermByItem i "
            + "LEFT JOIN tblContractTermByExcludedItem e ON e.ContractTerm_Id=i.ContractTerm_Id AND e.Item_id=i.Item_id "
            + "WHERE v.Edit=1 AND v.Ol_id=t.Ol_id AND date('now','localtime') BETWEEN date(t.DateFrom) AND date(t.DateTo) "
            + "AND t.Id=i.ContractTerm_Id AND e.ContractTerm_Id IS NULL AND i.Discount>=0.0 AND i.Discount<=99.90"
            + ")"
            + "INSERT INTO " + TEMP_TABLE_PRODUCT_PROMO_DISCOUNTS + "(Product_Id, PromoID_Type1, PromoID_Type2, Discount_PromoType1, Discount_PromoType2, ContractTerm_ID, ContractTerm_Discount) "
            + "SELECT p.Product_Id, pt1.PromoActivities_ID, pt2.PromoActivities_ID, pt1.Discount, pt2.Discount, ct.ContractTerm_ID, ct.Discount FROM tblProducts p "
            + "LEFT JOIN (SELECT Product_Id,cast(substr(expr, 16) AS int) PromoActivities_ID,(10000 - substr(expr, 11, 5))/100.0 Discount FROM (SELECT i.Product_Id, min(a.Priority||substr(cast(100000 + (10000 - i.Sale*100) AS int), 2)||substr(10000000000 + i.PromoActivities_ID, 2)) expr FROM promo a, tmpPromoProductByItem i WHERE a.PromoType=0 AND a.PromoActivities_ID=i.PromoActivities_ID GROUP BY Product_Id)) pt1 ON p.Product_Id=pt1.Product_Id "
            + "LEFT JOIN (SELECT Product_Id,cast(substr(expr, 16) AS int) PromoActivities_ID,(10000 - substr(expr, 11, 5))/100.0 Discount FROM (SELECT i.Product_Id, min(a.Priority||substr(cast(100000 + (10000 - i.Sale*100) AS int), 2)||substr(10000000000 + i.PromoActivities_ID, 2)) expr FROM promo a, tmpPromoProductByItem i WHERE a.PromoType=1 AND a.PromoActivities_ID=i.PromoActivities_ID GROUP BY Product_Id)) pt2 ON p.Product_Id=pt2.Product_Id "
            + "LEFT JOIN (SELECT Product_id, min(ContractTerm_Id) ContractTerm_Id, max(Discount) Discount FROM ("
            + "SELECT p.Product_id, i.ContractTerm_Id, i.Discount FROM cterms i, tblProducts p WHERE i.ObjectType=0 AND i.iItem_id=p.Product_id "
            + "UNION ALL SELECT p.Product_id, i.ContractTerm_Id, i.Discount FROM cterms i, tblProducts p WHERE i.ObjectType=1 AND i.Item_id=p.HLCode "
            + "UNION ALL SELECT p.Product_id, i.ContractTerm_Id, i.Discount FROM cterms i, tblProducts p WHERE i.ObjectType=2 AND i.iItem_id=p.ProductType_Id "
            + "UNION ALL SELECT p.Product_id, i.ContractTerm_Id, i.Discount FROM cterms i, tblProducts p WHERE i.ObjectType=3 AND i.iItem_id=p.ProdGroup_Id"
            + ")"
            + "GROUP BY Product_id HAVING count(*)=1) ct ON p.Product_Id=ct.Product_Id "
            + "WHERE coalesce(pt1.PromoActivities_ID, pt2.PromoActivities_ID, ct.ContractTerm_ID) IS NOT NULL",};

    /**
     * Rolls the order back to its pre-promo state. The stock step comes first because it reads the
     * gap Product_qty-QtyWithoutPromo that the detail update then erases. Product_qty 12,
     * QtyWithoutPromo 10 and stock 5 give stock 7, then Product_qty 10. Each *WithoutPromo column
     * takes the live value only while it is NULL, so the first run saves the originals and later
     * runs restore them. SET expressions all read the old row, so assignment order inside SET does
     * not matter. Protected promo rows survive the delete.
     */
    private static final String SQL_BEFORE_PROMO_APPLY[] = {
            "REPLACE INTO tblProductStocks (W_Id, Product_Id, Stock, Required, Inistock, StartingStock, Status, SyncStatus, SyncSessNo)"
            + " SELECT s.W_Id, s.Product_Id, s.Stock + od.Product_qty - od.QtyWithoutPromo, s.Required, s.Inistock, s.StartingStock, s.Status, "
            + SyncStatusFlag.qrySetNotSynced("s.SyncStatus") + ", s.SyncSessNo"
            + " FROM tblOutletOrderH oh, tblWarehouses w, tblOutletOrderD od, tblProductStocks s"
            + " WHERE oh.OrderNo=" + PH_ORDER_NO + " AND oh.Edit!=0 AND oh.W_id=w.W_id AND w.StockAccounting AND s.W_Id=oh.W_id AND od.OrderNo=oh.OrderNo AND od.Product_Id=s.Product_Id AND od.Edit=1 AND od.Product_qty!=ifnull(od.QtyWithoutPromo, od.Product_qty)",
            "UPDATE tblOutletOrderH SET Discount = ifnull(DiscountWithoutPromo,Discount), DiscountWithoutPromo = ifnull(DiscountWithoutPromo,Discount) WHERE OrderNo=" + PH_ORDER_NO + " AND Edit!=0",
            "UPDATE tblOutletOrderD SET "
            + "DiscountWithoutPromo = ifnull(DiscountWithoutPromo, Discount), Discount = ifnull(DiscountWithoutPromo, Discount),"
            + "BasePriceWithoutPromo = ifnull(BasePriceWithoutPromo, BasePrice), BasePrice = ifnull(BasePriceWithoutPromo, BasePrice),"
            + "QtyWithoutPromo = ifnull(QtyWithoutPromo, Product_qty), Product_qty = ifnull(QtyWithoutPromo, Product_qty) "
            + "WHERE OrderNo=" + PH_ORDER_NO + " AND Edit!=0",

            "DELETE FROM tblOutletOrderDPromo_E WHERE OrderNo=" + PH_ORDER_NO + " AND Protected=0",
    };

    /**
     * Per-promo steps, indexed as reapplyPromoInternal uses them. Step 0 runs the mechanic script
     * and stores its checked rows. Step 1 sets the header discount and AppliedPromoInfo. Steps 2
     * to 5 reconcile bonus product choices. Step 6 takes promo quantities out of stock. Step 7
     * merges promo rows into the order lines. Steps 6 and 7 touch only the current activation
     * order, so promos handled earlier in the same pass are not counted twice.
     */
    private static final String SQL_PROMO_APPLY[] = {
            "WITH orderParams AS (SELECT oh.*, v.Ol_id, v.Cust_Id, v.OrgStructureID, w.StockAccounting, w.StockNegative, f.PricePrecision FROM tblOutletOrderH oh, tblOutletCardH v, tblWarehouses w, tblPayForms f WHERE oh.OrderNo=" + PH_ORDER_NO + " AND oh.Edit!=0 AND oh.OlCard_id=v.OlCard_id AND v.Edit=1 AND oh.W_Id=w.W_Id AND oh.PayForm_Id=f.PayForm_Id),"
            + "orderDetails AS (SELECT * FROM tblOutletOrderD WHERE OrderNo=" + PH_ORDER_NO + " AND Edit=1) "
            + "INSERT INTO tblOutletOrderDPromo_E (OrderNo, ActivationOrder, ActionType, PromoActivities_ID, ContractTerm_ID, Protected, Product_Id, Price, Discount, OrderedQty, MaxBonusProductQty) "
            + "SELECT op.OrderNo, " + PH_ACTIVATION_ORDER + ", 0, " + PH_PROMO_ID + ", null, 0, s.Product_Id, s.Price, s.Discount, min(s.OrderedQty, ifnull(st.Stock, 9999999999.999)), s.MaxBonusProductQty "
            + "FROM orderParams op CROSS JOIN (SELECT ifnull(s.Product_Id, -1) Product_Id, s.Price, s.Discount, s.OrderedQty, s.MaxBonusProductQty "
            + "FROM (SELECT Product_Id, max(Price) Price, max(Discount) Discount, max(OrderedQty) OrderedQty, max(MaxBonusProductQty) MaxBonusProductQty FROM (" + PH_PROMO_MECHANIC_SCRIPT + ") GROUP BY Product_Id HAVING count(*)=1) s "
            + "WHERE (ifnull(s.Product_Id, -1) = -1 AND abs(s.Discount) <= 99.99 AND s.Price IS NULL AND s.OrderedQty IS NULL) "
            + "OR (ifnull(s.Product_Id, -1) != -1 AND ((abs(s.Discount) <= 99.99 AND s.Price IS NULL) OR (s.Discount IS NULL AND s.Price BETWEEN 0.01 AND 9999999.99999) OR (ifnull(s.Discount, s.Price) IS NULL AND s.OrderedQty > 0)))) s "
            + "LEFT JOIN tblProducts p ON p.Product_Id=s.Product_Id "
            + "LEFT JOIN tblPriceList pl ON pl.PayForm_Id=op.PayForm_Id AND pl.Product_Id=s.Product_Id LEFT JOIN tblOutletOrderD od ON od.OrderNo=op.OrderNo AND od.Edit=1 AND od.Product_Id=s.Product_Id "
            + "LEFT JOIN tblProductStocks st ON st.W_id=op.W_id AND st.Product_Id=s.Product_Id AND op.StockAccounting AND op.StockNegative=0 AND p.IsBonuse=0 "
            + "WHERE s.Product_Id=-1 OR (coalesce(s.Price, od.BasePrice, pl.Price, 0) >= 0.01 AND (min(ifnull(s.OrderedQty, 0), ifnull(st.Stock*nullif(p.IsBonuse=0, 0), 9999999999.999)) + ifnull(od.Product_qty, 0)) > 0)",
            "WITH " + APPLIED_PROMOS
            + "UPDATE tblOutletOrderH SET "
            + "Discount = ifnull((SELECT min(ifnull(Discount,0)) FROM tblOutletOrderDPromo_E pd LEFT JOIN tblProducts p ON p.Product_Id=pd.Product_Id WHERE pd.OrderNo=" + PH_ORDER_NO + " AND pd.ActivationOrder=" + PH_ACTIVATION_ORDER + " AND pd.Protected=0 AND (pd.Product_Id=-1 OR (pd.Price IS NOT NULL AND p.IsBonuse=0))),Discount),"
            + "AppliedPromoInfo = nullif((SELECT group_concat(PromoActivities_ID||'#'||ActivationOrder)||',' FROM (SELECT PromoActivities_ID, max(ActivationOrder) ActivationOrder FROM (SELECT PromoActivities_ID, ActivationOrder FROM tblOutletOrderDPromo_E WHERE OrderNo=" + PH_ORDER_NO + " AND Protected=0 UNION ALL SELECT a.PromoActivities_ID, a.ActivationOrder FROM tblPromoBonusProductSelection_E b, appliedPromos a WHERE b.OrderNo=" + PH_ORDER_NO + " AND a.PromoActivities_ID=b.PromoActivities_ID)GROUP BY PromoActivities_ID)),'') "
            + "WHERE OrderNo=" + PH_ORDER_NO + " AND Edit!=0",
            "REPLACE INTO tblPromoBonusProductSelection_E(OrderNo, PromoActivities_ID, Product_Id, Selected, Quantity, QuantityFromMechanic, ProductName, MaxBonusProductQty) "
            + "SELECT bp.OrderNo,bp.PromoActivities_ID,bp.Product_Id,CASE WHEN pm.BonusProductMultichoice OR pm.EditBonusQuantity THEN 0 ELSE bp.Selected END,null,ifnull(pd.OrderedQty, 0),bp.ProductName,pd.MaxBonusProductQty "
            + "FROM tblPromoBonusProductSelection_E bp, tblPromoActivities pa, tblPromoMechanics pm, (SELECT 1 Changed FROM tblPromoBonusProductSelection_E b LEFT JOIN tblOutletOrderDPromo_E p ON p.OrderNo=b.OrderNo AND p.PromoActivities_ID=b.PromoActivities_ID AND p.Product_Id=b.Product_Id WHERE b.OrderNo=" + PH_ORDER_NO + " AND b.PromoActivities_ID=" + PH_PROMO_ID + " AND b.QuantityFromMechanic!=ifnull(p.OrderedQty,0) LIMIT 1) c LEFT JOIN tblOutletOrderDPromo_E pd ON pd.OrderNo=bp.OrderNo AND pd.PromoActivities_ID=bp.PromoActivities_ID AND pd.Product_Id=bp.Product_Id "
            + "WHERE c.Changed AND bp.OrderNo=" + PH_ORDER_NO + " AND bp.PromoActivities_ID=" + PH_PROMO_ID + " AND pa.PromoActivities_ID=bp.PromoActivities_ID AND pm.PromoMechanic_ID=pa.PromoMechanic_ID",
            "DELETE FROM tblPromoBonusProductSelection_E WHERE OrderNo=" + PH_ORDER_NO + " AND PromoActivities_ID=" + PH_PROMO_ID + " AND NOT EXISTS(SELECT 1 FROM tblOutletOrderDPromo_E p WHERE p.OrderNo=tblPromoBonusProductSelection_E.OrderNo AND p.PromoActivities_ID=tblPromoBonusProductSelection_E.PromoActivities_ID)",
            "UPDATE tblOutletOrderDPromo_E SET OrderedQty=ifnull((SELECT CASE WHEN bp.Selected=0 THEN 0 ELSE ifnull(bp.Quantity,bp.QuantityFromMechanic) END FROM tblPromoBonusProductSelection_E bp WHERE bp.OrderNo=" + PH_ORDER_NO + " AND bp.PromoActivities_ID=" + PH_PROMO_ID + " AND bp.Product_Id=tblOutletOrderDPromo_E.Product_Id ),OrderedQty) WHERE OrderNo=" + PH_ORDER_NO + " AND PromoActivities_ID=" + PH_PROMO_ID + " AND OrderedQty IS NOT NULL",
            "DELETE FROM tblOutletOrderDPromo_E WHERE OrderNo=" + PH_ORDER_NO + " AND PromoActivities_ID=" + PH_PROMO_ID + " AND OrderedQty IS NOT NULL AND abs(OrderedQty)<0.0001",
            "REPLACE INTO tblProductStocks (W_Id, Product_Id, Stock, Required, Inistock, StartingStock, Status, SyncStatus, SyncSessNo) "
            + "SELECT s.W_Id, s.Product_Id, s.Stock - pd.OrderedQty, s.Required, s.Inistock, s.StartingStock, s.Status, "
            + SyncStatusFlag.qrySetNotSynced("s.SyncStatus") + ", s.SyncSessNo "
            + "FROM tblOutletOrderH oh, tblWarehouses w, tblOutletOrderDPromo_E pd, tblProductStocks s "
            + "WHERE oh.OrderNo=" + PH_ORDER_NO + " AND oh.Edit!=0 AND oh.W_id=w.W_id AND w.StockAccounting AND s.W_Id=oh.W_id AND pd.OrderNo=oh.OrderNo AND pd.ActivationOrder=" + PH_ACTIVATION_ORDER + " AND pd.Product_Id!=-1 AND pd.Product_Id=s.Product_Id AND pd.OrderedQty!=0",
            "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Edit, IsReturnable, VAT, Recommend_qty, LocalProductCode, PromotionPeriodId, ConsumerUnitId,"
            + "PromoActivities_ID, DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo, RealRecommend_qty, Discount, BasePrice, Price, Product_qty) "
            + "SELECT pd.OrderNo,pd.Product_Id,1 Edit,ifnull(d.IsReturnable, 0),p.VAT,d.Recommend_qty,p.LocalProductCode,d.PromotionPeriodId,coalesce(d.ConsumerUnitId, pcuH.ConsumerUnitId, 0),null PromoActivities_ID,"
            + "ifnull(d.DiscountWithoutPromo, 0.0),coalesce(d.BasePriceWithoutPromo, pd.Price, d.BasePrice, pl.Price),ifnull(d.QtyWithoutPromo, 0),d.RealRecommend_qty,"
            + "coalesce(pd.Discount, d.Discount, 0)*(pd.Price IS NULL),coalesce(pd.Price, d.BasePrice, pl.Price),coalesce(pd.Price, d.Price, pl.Price),ifnull(pd.OrderedQty, 0) + ifnull(d.Product_qty, 0) "
            + "FROM tblOutletOrderDPromo_E pd, tblProducts p, tblOutletOrderH h "
            + "LEFT JOIN tblOutletOrderD d ON d.OrderNo=pd.OrderNo AND d.Edit=1 AND d.Product_Id=pd.Product_Id "
            + "LEFT JOIN tblPriceList pl ON pl.PayForm_Id=h.PayForm_Id AND pl.Product_Id=pd.Product_Id "
            + "LEFT JOIN tblProductsByAltConsumerUnits pcuH ON p.Product_Id=pcuH.Product_Id AND h.ConsumerUnit=pcuH.ConsumerUnitId "
            + "WHERE pd.OrderNo=" + PH_ORDER_NO + " AND pd.ActivationOrder=" + PH_ACTIVATION_ORDER + " AND pd.Product_Id=p.Product_Id AND pd.Protected=0 AND h.OrderNo=pd.OrderNo AND h.Edit!=0"
    };

    /**
     * Appends a promoId#order, token to AppliedPromoInfo, seeding a NULL column with ','. The
     * order is one above the highest among the order's promo rows and the parsed list, or 1 when
     * both are empty. With list 3#1, and promo rows up to order 2, promo 8 makes 3#1,8#3,. The
     * appliedPromos CTE peels one id#order, token per recursion step until no comma remains.
     */
    private static final String SQL_MARK_PROMO_FOR_APPLY
            = "WITH " + APPLIED_PROMOS
            + "UPDATE tblOutletOrderH SET "
            + "AppliedPromoInfo = ifnull(AppliedPromoInfo,',')||"
            + "'" + PH_PROMO_ID + "#'||"
            + "ifnull((SELECT max(ActivationOrder)+1 FROM (SELECT ActivationOrder FROM tblOutletOrderDPromo_E WHERE OrderNo=" + PH_ORDER_NO + " UNION ALL SELECT ActivationOrder FROM appliedPromos)),1)||','"
            + " WHERE OrderNo=" + PH_ORDER_NO + " AND Edit!=0";

    /**
     * Rebuilds AppliedPromoInfo from the parsed list without the given promo. group_concat joins
     * the tokens with commas and a trailing comma is added, so 3#1,8#3, without promo 8 becomes
     * 3#1,. When no token is left the column becomes NULL.
     */
    private static final String SQL_MARK_PROMO_FOR_UNAPPLY
            = "WITH " + APPLIED_PROMOS
            + "UPDATE tblOutletOrderH SET "
            + "AppliedPromoInfo = nullif((SELECT group_concat(PromoActivities_ID||'#'||ActivationOrder)||',' FROM appliedPromos WHERE PromoActivities_ID!=" + PH_PROMO_ID + "),'')"
            + " WHERE OrderNo=" + PH_ORDER_NO + " AND Edit!=0";

    /**
     * Seeds one bonus selection row per product linked to the promo, unselected and with no
     * quantity. Local names are used only when preferences 52 and 53 are both '1', falling back to
     * the standard name when the local one is NULL. Long names are used when preference 350 is
     * '1', otherwise short names.
     */
    private static final String SQL_INIT_INTERACTIVE_BONUS_PROMO_DATA
            = "INSERT INTO tblPromoBonusProductSelection_E(OrderNo, PromoActivities_ID, Product_Id, Selected, Quantity, QuantityFromMechanic, ProductName, MaxBonusProductQty) "
            + "SELECT " + PH_ORDER_NO + ", bp.PromoActivities_ID, bp.Product_Id, 0, null, 0, CASE WHEN NOT se.longNames AND se.useLocalNames THEN ifnull(p.LocalProductShortName, p.ProductShortName) WHEN NOT se.longNames AND NOT se.useLocalNames THEN p.ProductShortName WHEN se.longNames AND se.useLocalNames THEN ifnull(p.LocalProductName, p.ProductName) ELSE p.ProductName END,null "
            + "FROM tblPromoActivitiesBonusProductLink bp, tblProducts p, (SELECT sum(pref_id in(52,53) and prefValue='1')=2 useLocalNames,max(pref_id=350 AND prefValue='1') longNames FROM tblPreferences WHERE Pref_id IN(52,53,350)) se "
            + "WHERE bp.PromoActivities_ID=" + PH_PROMO_ID + " AND bp.product_id=p.product_id";

    /**
     * Clears one promo's bonus selection rows for the order; it runs before reseeding and on
     * unapply.
     */
    private static final String SQL_DELETE_INTERACTIVE_BONUS_PROMO_DATA
            = "DELETE FROM tblPromoBonusProductSelection_E WHERE OrderNo=" + PH_ORDER_NO + " AND PromoActivities_ID=" + PH_PROMO_ID;

    /**
     * Parameters bind in this order: selected flag, quantity, order number, promo id, product id.
     * A NULL quantity keeps the stored one.
     */
    private static final String SQL_PRODUCT_SELECTION_CHANGE
            = "UPDATE tblPromoBonusProductSelection_E SET Selected=?, Quantity=ifnull(?, Quantity) WHERE OrderNo=? AND PromoActivities_ID=? AND Product_id=?";

    /**
     * Wraps a four-column first-generation script so it also returns MaxBonusProductQty as NULL,
     * giving every stored script the same five columns.
     */
    private static final String SQL_MIGRATE_PROMO_MECHANIC_FROM_1_TO_2
            = "SELECT Product_Id,  Price,  Discount,  OrderedQty, null MaxBonusProductQty FROM(" + PH_OLD_PROMO_MECHANIC_SCRIPT + ")";

    /**
     * Reads the mechanic's UseMaxBonusProductQty flag; isUseMaxBonusProductQtyON treats only 1 as
     * on.
     */
    private static final String SQL_GET_USE_MAX_BONUS_PRODUCT_QTY
            = "SELECT UseMaxBonusProductQty FROM tblPromoMechanics WHERE PromoMechanic_ID=" + PH_MECHANIC_ID;

    /**
     * Rewrites PromoActivationCount as id#count, tokens. Entries for other promos are kept, and
     * the given promo is appended with its count raised to at least 1. group_concat uses an empty
     * separator because each token already ends with a comma. For example, 3#2, plus promo 8 with
     * count 0 gives 3#2,8#1,.
     */
    private static final String SQL_SET_PROMO_ACTIVATION_COUNT
            = "WITH activationCount AS ("
            + "SELECT cast(substr(PromoActivationCount, 1, instr(PromoActivationCount,'#')-1) AS int) PromoActivities_ID,"
            + "cast(substr(PromoActivationCount, instr(PromoActivationCount,'#')+1, instr(PromoActivationCount,',')-instr(PromoActivationCount,'#')-1) AS int) ActivationCount,"
            + "substr(PromoActivationCount, instr(PromoActivationCount,',')+1) tokens "
            + "FROM tblOutletOrderH WHERE OrderNo=" + PH_ORDER_NO + " AND Edit!=0 "
            + "UNION ALL "
            + "SELECT cast(substr(tokens, 1, instr(tokens,'#')-1) AS int),"
            + "cast(substr(tokens, instr(tokens,'#')+1, instr(tokens,',')-instr(tokens,'#')-1) AS int),"
            + "substr(tokens, instr(tokens,',')+1) FROM activationCount WHERE instr(tokens,',')) "
            + "UPDATE tblOutletOrderH SET PromoActivationCount = nullif((SELECT group_concat(PromoActivities_ID||'#'||ActivationCount||',','') FROM (SELECT PromoActivities_ID, ActivationCount FROM activationCount WHERE PromoActivities_ID!=" + PH_PROMO_ID + " UNION ALL SELECT " + PH_PROMO_ID + ", max(" + PH_PROMO_ACTIVATION_COUNT + ",1))),'')"
            + " WHERE OrderNo=" + PH_ORDER_NO + " AND Edit!=0";

    /**
     * Selects the non-return orders being edited on the visit card being edited, sorted by
     * warehouse. Column 0 is read as the order number.
     */
    private static final String SQL_GET_ORDERS_TO_REAPPLY
            = "SELECT o.OrderNo FROM tblOutletCardH v, tblOutletOrderH o WHERE v.Edit AND v.OlCard_id=o.OlCard_id AND o.Edit AND o.IsReturn=0 ORDER BY o.W_id";

    /**
     * Returns outlet and customer as text plus the warehouse, for the order whose Edit equals the
     * value of preference -1000.
     */
    private static final String SQL_GET_ORDER_KEY_INFO
            = "SELECT cast(v.Ol_id as text),cast(v.Cust_id as text),o.W_Id FROM tblOutletCardH v, tblOutletOrderH o WHERE v.Edit=1 AND v.OlCard_id=o.OlCard_id AND o.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000)";

    /**
     * Gives a comma list of promo ids that have unprotected rows, or '-1' when there are none, so
     * the NOT IN (...) in SQL_GET_NEW_APPLIED_PROMO_NAMES stays valid SQL.
     */
    private static final String SQL_GET_APPLIED_PROMO_IDS
            = "SELECT ifnull(group_concat(cast(PromoActivities_ID AS integer)),'-1') FROM (SELECT DISTINCT PromoActivities_ID FROM tblOutletOrderDPromo_E WHERE OrderNo=" + PH_ORDER_NO + " AND Protected=0)";

    /**
     * Returns the names of promos that now have unprotected rows but were missing from the earlier
     * id list. Each name is prefixed by a newline (char 10) and joined with no separator; the
     * result is NULL when there are none.
     */
    private static final String SQL_GET_NEW_APPLIED_PROMO_NAMES
            = "SELECT group_concat(char(10)||a.Name, '') FROM (SELECT DISTINCT PromoActivities_ID FROM tblOutletOrderDPromo_E WHERE OrderNo=" + PH_ORDER_NO + " AND Protected=0 AND PromoActivities_ID NOT IN (" + PH_ALREADY_APPLIED_PROMOS + ")) l, tblPromoActivities a"
            + " WHERE l.PromoActivities_ID=a.PromoActivities_ID ORDER BY a.Name";

    /**
     * Lists promos whose script yields at least one acceptable row for this order, plus promos
     * that already have rows. isApplied is true when a promo has promo rows or bonus selection
     * rows. All candidate scripts run as one UNION ALL query grouped by promo and product. The
     * same Product_Id, Discount, Price and quantity limits as step 0 of SQL_PROMO_APPLY decide
     * acceptance.
     */
    private static final String SQL_GET_APPLICABLE_PROMO_LIST
            = "WITH orderParams AS"
            + " (SELECT oh.*, v.Ol_id, v.Cust_Id, v.OrgStructureID, w.StockAccounting, w.StockNegative, f.PricePrecision"
            + " FROM tblOutletOrderH oh, tblOutletCardH v, tblWarehouses w, tblPayForms f"
            + " WHERE oh.OrderNo=" + PH_ORDER_NO + " AND oh.Edit!=0 AND oh.OlCard_id=v.OlCard_id AND v.Edit=1 AND oh.W_Id=w.W_Id AND oh.PayForm_Id=f.PayForm_Id),"
            + "orderDetails AS (SELECT * FROM tblOutletOrderD WHERE OrderNo=" + PH_ORDER_NO + " AND Edit=1),"
            + "alreadyApplied AS (SELECT DISTINCT PromoActivities_ID FROM tblOutletOrderDPromo_E WHERE OrderNo=" + PH_ORDER_NO + ")"
            // 1. detect promo is already applied
            // 2. take all promos that satisfy to Purchase Criteria
            // 3. add already applied promos
            + "SELECT ap.PromoActivities_ID PromoActivities_ID,"
            + "pd.PromoActivities_ID IS NOT NULL OR EXISTS(SELECT 1 FROM tblPromoBonusProductSelection_E pi WHERE pi.OrderNo=" + PH_ORDER_NO + " AND pi.PromoActivities_ID=ap.PromoActivities_ID) isApplied "
            + "FROM (SELECT s.PromoActivities_ID FROM orderParams op "
            + "CROSS JOIN (SELECT s.PromoActivities_ID, ifnull(s.Product_Id, -1) Product_Id, s.Price, s.Discount, s.OrderedQty "
            + "FROM (SELECT PromoActivities_ID, Product_Id, max(Price) Price, max(Discount) Discount, max(OrderedQty) OrderedQty FROM (" + PH_JOINED_PROMO_MECHANICS_SCRIPT + ") GROUP BY PromoActivities_ID, Product_Id HAVING count(*)=1) s "
            + "WHERE (ifnull(s.Product_Id, -1) = -1 AND abs(s.Discount) <= 99.99 AND s.Price IS NULL AND s.OrderedQty IS NULL) "
            + "OR (ifnull(s.Product_Id, -1) != -1 AND ((abs(s.Discount) <= 99.99 AND s.Price IS NULL) OR (s.Discount IS NULL AND s.Price BETWEEN 0.01 AND 9999999.99999) OR (ifnull(s.Discount, s.Price) IS NULL AND s.OrderedQty > 0)))) s "
            + "LEFT JOIN tblProducts p ON p.Product_Id=s.Product_Id "
            + "LEFT JOIN tblPriceList pl ON pl.PayForm_Id=op.PayForm_Id AND pl.Product_Id=s.Product_Id "
            + "LEFT JOIN tblOutletOrderD od ON od.OrderNo=op.OrderNo AND od.Edit=1 AND od.Product_Id=s.Product_Id "
            + "LEFT JOIN tblProductStocks st ON st.W_id=op.W_id AND st.Product_Id=s.Product_Id AND op.StockAccounting AND op.StockNegative=0 "
            + "WHERE s.Product_Id=-1 OR (coalesce(s.Price, od.BasePrice, pl.Price, 0) >= 0.01 AND (min(ifnull(s.OrderedQty, 0), ifnull(st.Stock*nullif(p.IsBonuse=0, 0), 9999999999.999)) + ifnull(od.Product_qty, 0)) > 0) "
            + "UNION SELECT PromoActivities_ID FROM alreadyApplied) ap "
            + "LEFT JOIN alreadyApplied pd ON pd.PromoActivities_ID=ap.PromoActivities_ID";

    // Empty stand-ins for the tables and CTEs a mechanic script may reference, so the script can be checked without data
    private static final String SQL_PROMO_MECHANIC_FAKE_CTE
            = "WITH tmpPromoProductByItem AS (SELECT 0 PromoActivities_ID, 0 Item_id, 0 Product_Id, 0 Qty, 0 Sale WHERE 0), "
            + "tmpProductPromoDiscounts AS (SELECT 0 Product_Id, 0 PromoID_Type1, 0 PromoID_Type2, 0 Discount_PromoType1, 0 Discount_PromoType2, 0 ContractTerm_Id, 0 ContractTerm_Discount WHERE 0),"
            + "orderParams AS (SELECT oh.*, v.Ol_id, v.Cust_Id, v.OrgStructureID, w.StockAccounting, w.StockNegative, f.PricePrecision FROM tblOutletOrderH oh, tblOutletCardH v, tblWarehouses w, tblPayForms f WHERE 0 ), orderDetails AS (SELECT * FROM tblOutletOrderD WHERE 0) "
            + "SELECT * FROM (" + PH_SCRIPT_BODY + ")";

    private DbOrderPromo()
    {
    }

    /**
     * Promos are used only for non-return orders, and only when isPromoEnabled's preference checks
     * pass.
     */
    public static boolean isPromoModeEnabled(Order order)
    {
        return !order.getIsReturn() && isPromoEnabled();
    }

    /**
     * Promo modes 1 and 3 count as automatic; reapplyPromo then reports the names of newly applied
     * promos.
     */
    public static boolean isPromoModeAuto()
    {
        return (Preferences.getObj().I_ORDER_PROMO_MODE.get() == 1)
                || (Preferences.getObj().I_ORDER_PROMO_MODE.get() == 3);
    }

    /**
     * Order matters here. Scripts are checked first because the product cache keeps promos whose
     * mechanic has ScriptProcessingResult 1, or type 0/1 promos when preference 568 is 1. The
     * discount cache reads tmpPromoProductByItem, so it must come after the product cache.
     */
    public static void initEngine(long orderNo)
    {
        processPromoScripts();
        refreshPromoProductByItem(orderNo);
        refreshPromoDiscounts(orderNo);
    }

    /**
     * Adds the promo to AppliedPromoInfo, then reapplies. The to-apply list keeps any promo
     * already in that list even in manual mode, which is how a manually chosen promo gets its
     * rows. Both steps share one transaction.
     */
    public static void applyPromo(long orderNo, long promoId)
    {
        MainDbProvider.runInTransaction(() -> {
            markPromoForApply(orderNo, promoId);
            reapplyPromoInternal(orderNo, false);
        });
    }

    /**
     * Stores the user's choice for one bonus product and reapplies. Step 4 then uses 0 for an
     * unselected product, otherwise the chosen quantity or the mechanic's quantity.
     */
    public static void productSelectionChange(long orderNo, long promoId, int productId, boolean selected, Integer quantity)
    {
        MainDbProvider.runInTransaction(() -> {
            MainDbProvider.execSQL(SQL_PRODUCT_SELECTION_CHANGE, selected ? 1 : 0, quantity, orderNo, promoId, productId);
            reapplyPromoInternal(orderNo, false);
        });
    }

    /**
     * Marks the promo, discards its old selection rows and seeds fresh unselected ones, then
     * reapplies. Deleting first keeps the insert from meeting existing rows for the same order and
     * promo.
     */
    public static void applyInteractiveBonusPromo(long orderNo, long promoId)
    {
        MainDbProvider.runInTransaction(() -> {
            markPromoForApply(orderNo, promoId);
            MainDbProvider.execSQL(SQL_DELETE_INTERACTIVE_BONUS_PROMO_DATA
                    .replace(PH_ORDER_NO, String.valueOf(orderNo))
                    .replace(PH_PROMO_ID, String.valueOf(promoId)));
            MainDbProvider.execSQL(SQL_INIT_INTERACTIVE_BONUS_PROMO_DATA
                    .replace(PH_ORDER_NO, String.valueOf(orderNo))
                    .replace(PH_PROMO_ID, String.valueOf(promoId)));
            reapplyPromoInternal(orderNo, false);
        });
    }

    /**
     * Takes the promo out of AppliedPromoInfo and drops its selection rows, then reapplies; the
     * rollback deletes its unprotected rows. When manualPromoMode is set, it is picked again only
     * if its mechanic has AutoApply.
     */
    public static void unapplyPromo(long orderNo, long promoId)
    {
        MainDbProvider.runInTransaction(() -> {
            markPromoForUnapply(orderNo, promoId);
            reapplyPromoInternal(orderNo, false);
        });
    }

    /**
     * Reapplies all promos in a transaction. In automatic mode it returns newline-prefixed names
     * of promos that became applied; otherwise it returns null.
     */
    public static String reapplyPromo(long orderNo)
    {
        return MainDbProvider.runInTransaction(() -> reapplyPromoInternal(orderNo, isPromoModeAuto()));
    }

    /**
     * Reads the order list first, then reapplies every order inside a single transaction.
     */
    public static void reapplyPromoOnVisitSave()
    {
        if (!isPromoEnabled())
            return;

        List<Long> orderNumbers = MainDbProvider.queryForList(cursor -> (cursor.getLong(0)), SQL_GET_ORDERS_TO_REAPPLY);
        MainDbProvider.runInTransaction(() -> {
            for (Long orderNo : orderNumbers)
                reapplyPromoInternal(orderNo, isPromoModeAuto());
        });
    }

    /**
     * Lists promos that cover the product in the outlet cache and are allowed for the order's
     * warehouse. Each row carries the type label from tblGlobalLookup, dates as dd.mm.yyyy and an
     * empty string for a missing comment. COLLATE LOCALIZED sorts names with the Android locale
     * collator. When the boolean preference tested here is set, an extra filter keeps type 0 and 1
     * promos only if tmpProductPromoDiscounts chose them for the product.
     */
    public static List<PromoInfoModel> getPromoListForProduct(long orderNo, int productId)
    {
        final String SQL_GET_PROMO_LIST_BY_PRODUCT =
                "SELECT a.PromoActivities_ID PromoActivities_ID," +
                        "a.Name PromoName," +
                        "ifnull(l.LValue, '') PromoTypeName," +
                        "strftime('%d.%m.%Y', a.DateFrom) DateFrom," +
                        "strftime('%d.%m.%Y', a.DateTo) DateTo," +
                        "ifnull(a.Comment, '') Comment " +
                        "FROM tmpPromoProductByItem i, tblPromoActivities a, tblOutletOrderH oh " +
                        "LEFT JOIN tblWarehousePromoMap wm ON wm.PromoActivities_ID=a.PromoActivities_ID AND wm.W_id=oh.W_id " +
                        "LEFT JOIN tblGlobalLookup l ON l.TableName='promo.tblActivities' AND l.FieldName='PromoType' AND l.Lkey=a.PromoType " +
                        "WHERE i.Product_Id=[productId] " +
                        "AND a.PromoActivities_ID=i.PromoActivities_ID " +
                        "AND oh.OrderNo=[orderNo] " +
                        "AND oh.Edit!=0 " +
                        "AND (a.WarehouseBinding=0 OR wm.PromoActivities_ID IS NOT NULL) " +
                        "[inbev_promo_filter]" +
                        "ORDER BY a.Name COLLATE LOCALIZED";

        return MainDbProvider.queryForList(PromoInfoModel::new, SQL_GET_PROMO_LIST_BY_PRODUCT
                .replace("[inbev_promo_filter]", (Preferences.getObj().B_USE_INBEV_PROMO.get() ?
                                DbOrderPromo.SQL_GET_PROMO_LIST_BY_PRODUCT_INBEV_FILTER : ""))
                .replace("[productId]", Integer.toString(productId))
                .replace("[orderNo]", Long.toString(orderNo)));
    }

    /**
     * Promos need a nonzero promo mode, pricing turned off and a discount usage mode other than -1
     * and 2.
     */
    private static boolean isPromoEnabled()
    {
        return Preferences.getObj().I_ORDER_PROMO_MODE.get() != 0
                && !Preferences.getObj().B_PRICING_ENABLED.get()
                && Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() != -1
                && Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() != 2;
    }

    /**
     * Checks every mechanic whose ScriptProcessingResult is 0. Each script runs against empty
     * CTEs; its column count picks the mechanic type, and every expected column name must be
     * present. Old scripts are stored wrapped in the legacy implementation, first-generation
     * scripts in the migration wrapper, and second-generation scripts unchanged, with result 1.
     * Failures get result 2, with error text when an exception occurred. Every check query runs
     * before any update is written.
     */
    private static void processPromoScripts()
    {
        // With mode 0, isPromoEnabled is false, so the scripts stay unprocessed.
        if (Preferences.getObj().I_ORDER_PROMO_MODE.get() == 0)
            return;

        Map<Integer, String> promoMechanics = new ArrayMap<>();
        int allMechanicsCount;

        // A NULL script comes back as the text EMPTY_SCRIPT, so getString does not return null
        // here.
        try (Cursor c = MainDbProvider.query(SQL_GET_UNPROCESSED_PROMO_MECHANIC_SCRIPTS))
        {
            // The total row count only sizes the list of pending updates.
            allMechanicsCount = c.getCount();
            if (c.moveToFirst())
                do
                {
                    promoMechanics.put(c.getInt(0), (c.getString(1)));
                } while (c.moveToNext());
        }

        List<String> processedPromoMechanics = new ArrayList<>(allMechanicsCount);

        for (Map.Entry<Integer, String> e : promoMechanics.entrySet())
        {
            String mechanicId = e.getKey().toString();
            String script = e.getValue();
            // The script body is inserted first so its own placeholders are filled. Order, outlet
            // and promo become 0 and the activation count 1, only so the text is valid SQL. The
            // empty CTEs take precedence over the real tables of the same name, so the check reads
            // no data.
            String scriptToPrepare =
                    SQL_PROMO_MECHANIC_FAKE_CTE
                            .replace(PH_SCRIPT_BODY, script)
                            .replace(PH_ORDER_NO, "0")
                            .replace(PH_OUTLET_ID, "0")
                            .replace(PH_PROMO_ID, "0")
                            .replace(PH_PROMO_ACTIVATION_COUNT, "1");

            // These defaults describe a failed check and stay in place if the query throws.
            boolean success = false;
            OrderPromoScriptMechanicType mechanicType = OrderPromoScriptMechanicType.UNDEFINED_MECHANIC;
            String errorMessage = null;

            try (Cursor c = MainDbProvider.query(scriptToPrepare))
            {
                // Moving the cursor executes the statement, so run-time errors surface inside this
                // try as well as compile errors.
                c.moveToFirst();

                // Column count alone picks the type: 8 is old, 4 first generation, 5 second
                // generation, and anything else undefined.
                mechanicType = OrderPromoScriptMechanicType.getMechanicTypeByFieldsCount(c.getColumnCount());
                String[] expMechanicScriptFields = mechanicType.mScriptFields;

                success = mechanicType != OrderPromoScriptMechanicType.UNDEFINED_MECHANIC;

                // getColumnIndex returns -1 for a missing name, so a script with the right count
                // but a wrong column name is rejected.
                if (success)
                    for (String fieldName : expMechanicScriptFields)
                        if (c.getColumnIndex(fieldName) == -1)
                        {
                            success = false;
                            break;
                        }
            } catch (SQLException ex)
            {
                errorMessage = ex.getMessage();
            }

            if (success)
            {
                // Only second-generation scripts return MaxBonusProductQty, so other types are
                // rejected when the mechanic's UseMaxBonusProductQty flag is on.
                if (mechanicType != OrderPromoScriptMechanicType.NEW_SCRIPT_MECHANIC_GEN2)
                    if (isUseMaxBonusProductQtyON(mechanicId))
                        success = false;
            }
            // ScriptProcessingResult: 0=> not processed, 1=>processed OK, 2=>error during process
            String sql = "UPDATE tblPromoMechanics SET ScriptProcessingResult=2 WHERE PromoMechanic_ID=" + PH_MECHANIC_ID;
            if (success)
            {
                switch (mechanicType)
                {
                    // The legacy gross line amount is round(BasePrice*(1+VAT/100), PricePrecision)
                    // in cents, rendered as units.cc. BasePrice 10, VAT 20 and precision 2 give
                    // 12.00; times quantity 3 that adds 36 toward Sum. Sets per criterion are
                    // ordered quantity divided by the required Qty, truncated, and the minimum
                    // over criteria counts: 5 of 2 and 3 of 3 give 1.
                    case OLD_SCRIPT_MECHANIC:
                        // The old script becomes the source inside
                        // SQL_LEGACY_PROMO_MECHANIC_IMPLEMENTATION. Single quotes are doubled
                        // because the whole wrapped text is embedded in ScriptMM as an SQL string
                        // literal.
                        sql = "UPDATE tblPromoMechanics SET ScriptProcessingResult=1, ScriptMM='"
                                + SQL_LEGACY_PROMO_MECHANIC_IMPLEMENTATION
                                        .replace(PH_OLD_PROMO_MECHANIC_SCRIPT, script)
                                        .replace("'", "''")
                                + "' WHERE PromoMechanic_ID=" + PH_MECHANIC_ID;
                        break;
                    case NEW_SCRIPT_MECHANIC_GEN1:
                        // First-generation scripts get the same quote doubling, inside the wrapper
                        // that adds MaxBonusProductQty.
                        sql = "UPDATE tblPromoMechanics SET ScriptProcessingResult=1, ScriptMM='"
                                + SQL_MIGRATE_PROMO_MECHANIC_FROM_1_TO_2
                                        .replace(PH_OLD_PROMO_MECHANIC_SCRIPT, script)
                                        .replace("'", "''")
                                + "' WHERE PromoMechanic_ID=" + PH_MECHANIC_ID;
                        break;
                    case NEW_SCRIPT_MECHANIC_GEN2:
                        // script is OK, we do not need to update it
                        sql = "UPDATE tblPromoMechanics SET ScriptProcessingResult=1 WHERE PromoMechanic_ID=" + PH_MECHANIC_ID;
                        break;
                }
            } else if (errorMessage != null)
                sql = ("UPDATE tblPromoMechanics SET ScriptProcessingResult=2, ScriptProcessingErr='"
                        + Utils.fixField(errorMessage)
                        + "' WHERE PromoMechanic_ID=" + PH_MECHANIC_ID);

            // The mechanic id is filled last so it reaches whichever statement was chosen.
            sql = sql.replace(PH_MECHANIC_ID, mechanicId);
            processedPromoMechanics.add(sql);
        }

        // The queued updates run together in one transaction after all the checks.
        MainDbProvider.runInTransaction(() -> {
            MainDbProvider.execBlock(processedPromoMechanics.toArray(new String[0]));
        });
    }

    private static boolean isUseMaxBonusProductQtyON(String mechanicId)
    {
        int value = MainDbProvider.queryForInt(SQL_GET_USE_MAX_BONUS_PRODUCT_QTY
                .replace(PH_MECHANIC_ID, mechanicId));
        return value == 1;
    }

    /**
     * Rebuilds tmpPromoProductByItem only when the last visit's customer and outlet ids differ
     * from the key stored in S_PROMO_PRODUCT_BY_ITEM_PARAMS. The key is the two ids concatenated:
     * customer 12 and outlet 345 give 12345. Whether the rebuild ran or was skipped is logged.
     */
    private static void refreshPromoProductByItem(long orderNo)
    {
        String customerId = Preferences.getObj().I_LAST_VISIT_CUSTOMER.get().toString();
        String outletId = Preferences.getObj().I_LAST_VISIT_OUTLET.get().toString();

        String params = customerId + outletId;
        if (!params.equals(Preferences.getObj().S_PROMO_PRODUCT_BY_ITEM_PARAMS.get()))
        {
            // Joins the caller's transaction when one is open; otherwise it opens its own so the
            // delete and refill commit together.
            if (MainDbProvider.inTransaction())
                MainDbProvider.execBlock(SQL_REFRESH_PRODUCT_BY_ITEM);
            else
                MainDbProvider.runInTransaction(() -> {
                    MainDbProvider.execBlock(SQL_REFRESH_PRODUCT_BY_ITEM);
                });

            // The key is stored only after the refill ran, so if execBlock throws, the next call
            // rebuilds again.
            Preferences.getObj().S_PROMO_PRODUCT_BY_ITEM_PARAMS.set(params);
            DbOrdering.logPromoEvent(Event.PromoOrdering, "refreshPromoProductByItem(custId=" + customerId + ", outletId=" + outletId + ") done", orderNo);
        } else
            DbOrdering.logPromoEvent(Event.PromoOrdering, "refreshPromoProductByItem(custId=" + customerId + ", outletId=" + outletId + ") skipped", orderNo);
    }

    /**
     * Applies the same caching to tmpProductPromoDiscounts, only when the boolean preference
     * tested here is set. The key is the edited order's outlet, customer and warehouse, and each
     * skip is logged with its reason.
     */
    private static void refreshPromoDiscounts(long orderNo)
    {
        if (Preferences.getObj().B_USE_INBEV_PROMO.get())
        {
            String[] orderInfo = getOrderInfo();
            // Needs all three fields; when the edited order has no row, the refresh is skipped.
            if (orderInfo != null && orderInfo.length == 3)
            {
                String params = orderInfo[0] + orderInfo[1] + orderInfo[2];
                if (!params.equals(Preferences.getObj().S_INBEV_PROMO_PARAMS.get()))
                {
                    if (MainDbProvider.inTransaction())
                        MainDbProvider.execBlock(SQL_REFRESH_PRODUCT_PROMO_DISCOUNTS);
                    else
                        MainDbProvider.runInTransaction(() -> {
                            MainDbProvider.execBlock(SQL_REFRESH_PRODUCT_PROMO_DISCOUNTS);
                        });

                    Preferences.getObj().S_INBEV_PROMO_PARAMS.set(params);
                    DbOrdering.logPromoEvent(Event.PromoEasyPricing, "refreshPromoDiscounts(custId=" + orderInfo[1] + ", outletId=" + orderInfo[0] + ", w_id=" + orderInfo[2] + ") done", orderNo);
                } else
                    DbOrdering.logPromoEvent(Event.PromoEasyPricing, "refreshPromoDiscounts(custId=" + orderInfo[1] + ", outletId=" + orderInfo[0] + ", w_id=" + orderInfo[2] + ") skipped", orderNo);
            } else
                DbOrdering.logPromoEvent(Event.PromoEasyPricing, "refreshPromoDiscounts(orderInfo=null) skipped", orderNo);
        } else
            DbOrdering.logPromoEvent(Event.PromoEasyPricing, "refreshPromoDiscounts(pref_568=0) skipped", orderNo);
    }

    //[outletId, customerId, warehouseId]
    private static String[] getOrderInfo()
    {
        return MainDbProvider.queryFor(cursor -> new String[]{
            cursor.getString(0), cursor.getString(1), cursor.getString(2)
        }, SQL_GET_ORDER_KEY_INFO);
    }

    /**
     * Only edits AppliedPromoInfo; the promo's rows appear when reapplyPromoInternal runs.
     */
    private static void markPromoForApply(long orderNo, long promoId)
    {
        MainDbProvider.execSQL(SQL_MARK_PROMO_FOR_APPLY
                .replace(PH_ORDER_NO, String.valueOf(orderNo))
                .replace(PH_PROMO_ID, String.valueOf(promoId)));
    }

    /**
     * Removes the promo from the list and drops its bonus selection rows. Its promo rows go away
     * at the next rollback.
     */
    private static void markPromoForUnapply(long orderNo, long promoId)
    {
        MainDbProvider.execSQL(SQL_MARK_PROMO_FOR_UNAPPLY
                .replace(PH_ORDER_NO, String.valueOf(orderNo))
                .replace(PH_PROMO_ID, String.valueOf(promoId)));
        MainDbProvider.execSQL(SQL_DELETE_INTERACTIVE_BONUS_PROMO_DATA
                .replace(PH_ORDER_NO, String.valueOf(orderNo))
                .replace(PH_PROMO_ID, String.valueOf(promoId)));
    }

    /**
     * Rebuilds every promo effect on one order. The statements run in one execBlock: the rollback,
     * then each listed promo's steps, then removal of empty lines. The promo list and the
     * applied-id snapshot are read before any of them runs, so they see the order as it stood.
     * Each promo sees the lines and promo rows written by earlier promos; legacy scripts use these
     * to skip products already used.
     */
    private static String reapplyPromoInternal(long orderNo, boolean isPromoModeAuto)
    {
        String sOrderNo = String.valueOf(orderNo);
        String newAppliedPromos = null;
        final List<String> sql = new ArrayList<>();

        // In auto mode, this snapshots the promo ids with unprotected rows before the rollback
        // deletes them, so new promos can be told apart afterwards.
        String alreadyAppliedPromos = isPromoModeAuto
                ? MainDbProvider.queryForString(SQL_GET_APPLIED_PROMO_IDS.replace(PH_ORDER_NO, sOrderNo))
                : null;

        for (String s : SQL_BEFORE_PROMO_APPLY)
            sql.add(s.replace(PH_ORDER_NO, sOrderNo));

        short promoCount = 0;
        // The list holds promos mapped to the outlet, allowed for the warehouse, inside the date
        // window and with a processed mechanic. With manualPromoMode, only promos already in
        // AppliedPromoInfo or with AutoApply mechanics are kept; bonus-selection mechanics need
        // manual mode. With agreementPromoMode, the agreement status must be 1. Sorting is by
        // previous activation order in manual mode, then priority (0 or NULL last), then id. When
        // usePromoStatus is on, the plain date window replaces the preference 517 look-ahead.
        for (PromoToApplyModel promoToApply : MainDbProvider.queryForList(PromoToApplyModel::new, SQL_GET_PROMO_TO_APPLY_LIST
                .replace(PH_ORDER_NO, sOrderNo)
                .replace(PH_DATE_CONDITION, PromoStatusHelper.get().usePromoStatus() ? DATE_CONDITION : DATE_CONDITION_PREF517 )))
        {
            // NextActivationOrder is the same on every row: one above the protected rows and the
            // listed orders. Adding the loop counter therefore numbers promos consecutively: base
            // 3 with three promos gives 3, 4 and 5.
            short nextActivationOrder = (short)(promoCount + promoToApply.nextActivationOrder);
            String activationOrder = String.valueOf(nextActivationOrder);
            String[] sqlApply = SQL_PROMO_APPLY;

            // Step 0: the script goes in first so its own [promo_id], [order_no] and
            // [promo_activation_count] tokens are filled. Products with more than one script row
            // are dropped. A NULL or -1 product is an order discount within ±99.99; other rows
            // carry a discount, a price of 0.01 to 9999999.99999, or a positive quantity.
            // Quantities of non-bonus products are capped by stock when the warehouse accounts
            // stock and forbids negative stock: 5 ordered with stock 3 stores 3. A NULL quantity
            // stays NULL because SQLite's multi-argument min returns NULL.
            sql.add(sqlApply[0]
                    .replace(PH_PROMO_MECHANIC_SCRIPT, promoToApply.promoScript)
                    .replace(PH_PROMO_ID, String.valueOf(promoToApply.promoId))
                    .replace(PH_ACTIVATION_ORDER, activationOrder)
                    .replace(PH_PROMO_ACTIVATION_COUNT, String.valueOf(promoToApply.activationCount))
                    .replace(PH_ORDER_NO, sOrderNo));

            // Step 1: the header Discount becomes the smallest discount among this activation's
            // order-level rows and priced non-bonus rows, with a missing discount read as 0. It
            // stays unchanged when there are no such rows. AppliedPromoInfo is rebuilt from promos
            // with rows plus those with selections, each at its highest order.
            sql.add(sqlApply[1]
                    .replace(PH_ACTIVATION_ORDER, activationOrder)
                    .replace(PH_ORDER_NO, sOrderNo));
            // Steps 2 to 5 run only for bonus-selection mechanics. When any mechanic quantity
            // changed, selection rows are rewritten with the new quantity and a cleared Quantity,
            // and Selected is reset for multichoice or editable mechanics. Selections are dropped
            // when the promo produced no rows. OrderedQty takes the user's choice, and rows left
            // under 0.0001 are deleted.
            if (promoToApply.bonusProductSelect)
                for (int i = 2; i <= 5; i++)
                    sql.add(sqlApply[i]
                            .replace(PH_PROMO_ID, String.valueOf(promoToApply.promoId))
                            .replace(PH_ORDER_NO, sOrderNo));

            // Step 6: subtracts this activation's product quantities from stock in
            // stock-accounting warehouses. This mirrors the amount that the rollback added back.
            sql.add(sqlApply[6]
                    .replace(PH_ACTIVATION_ORDER, activationOrder)
                    .replace(PH_ORDER_NO, sOrderNo));
            // Step 7: merges this activation's rows into the order lines, with Product_qty set to
            // the promo quantity plus the existing quantity. A new line gets QtyWithoutPromo 0, so
            // the next rollback empties it. The price is the promo price first, then the line's,
            // then the price list. A promo price zeroes the line discount.
            sql.add(sqlApply[7]
                    .replace(PH_ACTIVATION_ORDER, activationOrder)
                    .replace(PH_ORDER_NO, sOrderNo));
            promoCount++;
        }

        // Removes edited lines where Product_qty plus IsReturnable is 0. An example is a line a
        // promo added that no longer applies: its QtyWithoutPromo of 0 rolled it back to quantity
        // 0.
        sql.add(("DELETE FROM tblOutletOrderD WHERE OrderNo=" + PH_ORDER_NO + " AND Edit=1 AND NOT abs(Product_qty+IsReturnable)>0")
                .replace(PH_ORDER_NO, sOrderNo));

        MainDbProvider.execBlock(sql.toArray(new String[0]));
        if (isPromoModeAuto)
        {
            // Compares against the snapshot taken before the rollback, so only promos without rows
            // before this pass are named.
            newAppliedPromos = MainDbProvider.queryForString(SQL_GET_NEW_APPLIED_PROMO_NAMES
                    .replace(PH_ORDER_NO, sOrderNo)
                    .replace(PH_ALREADY_APPLIED_PROMOS, alreadyAppliedPromos));
        }

        return newAppliedPromos;
    }

    /**
     * Builds one UNION ALL text from every candidate promo's script, then runs
     * SQL_GET_APPLICABLE_PROMO_LIST with it. The joined text is inserted before [order_no] is
     * replaced, so the scripts' own tokens get filled, and the activation count is fixed at 1. The
     * result maps each promo id to whether it is already applied.
     */
    public static Map<Long, Boolean> getApplicablePromos(long orderNo)
    {
        final Map<Long, Boolean> result = new ArrayMap<>();
        final String sOrderNo = String.valueOf(orderNo);
        try (Cursor c = MainDbProvider.query(SQL_GET_APPLICABLE_PROMO_LIST
                .replace(PH_JOINED_PROMO_MECHANICS_SCRIPT,
                        MainDbProvider.queryForString(SQL_MAKE_JOINED_PROMO_MECHANIC_SCRIPT.replace(PH_ORDER_NO, sOrderNo)))
                .replace(PH_ORDER_NO, sOrderNo)
                .replace(PH_PROMO_ACTIVATION_COUNT, "1")))
        {
            if (c.moveToFirst())
                do
                {
                    Long promoId = c.getLong(0);
                    boolean applied = c.getInt(1) != 0;
                    result.put(promoId, applied);
                } while (c.moveToNext());
        }

        return result;
    }

    /**
     * Non-numeric or out-of-range input falls back to 1, and the SQL raises anything below 1 to 1,
     * so the stored count is at least 1. The order is then reapplied in the same transaction.
     */
    public static void setPromoActivationCount(long orderNo, long promoId, String sCounter)
    {
        MainDbProvider.runInTransaction(() -> {
            int counter = 1;
            try
            {
                counter = Integer.parseInt(sCounter);
            } catch (NumberFormatException ex)
            {
                // not actually numeric -> storing hard coded 1
            }

            MainDbProvider.execSQL(SQL_SET_PROMO_ACTIVATION_COUNT
                    .replace(PH_ORDER_NO, String.valueOf(orderNo))
                    .replace(PH_PROMO_ID, String.valueOf(promoId))
                    .replace(PH_PROMO_ACTIVATION_COUNT, String.valueOf(counter))
            );

            reapplyPromoInternal(orderNo, false);
        });
    }

    /**
     * Holds one row of getPromoListForProduct, read by that query's aliases. getColumnIndexOrThrow
     * throws if an alias is missing.
     */
    public static class PromoInfoModel
    {
        public long promoId;
        public String promoName;
        public String promoTypeName;
        public String dateFrom;
        public String dateTo;
        public String comment;

        PromoInfoModel(Cursor c) {
            promoId = c.getLong(c.getColumnIndexOrThrow("PromoActivities_ID"));
            promoName = c.getString(c.getColumnIndexOrThrow("PromoName"));
            promoTypeName = c.getString(c.getColumnIndexOrThrow("PromoTypeName"));
            dateFrom = c.getString(c.getColumnIndexOrThrow("DateFrom"));
            dateTo = c.getString(c.getColumnIndexOrThrow("DateTo"));
            comment = c.getString(c.getColumnIndexOrThrow("Comment"));
        }
    }

    /**
     * Holds one row of SQL_GET_PROMO_TO_APPLY_LIST, which drives one iteration of the apply loop.
     */
    private static class PromoToApplyModel
    {
        long promoId;
        String promoScript;
        short nextActivationOrder;
        boolean bonusProductSelect;
        int activationCount;

        PromoToApplyModel(Cursor c) {
            promoId = c.getLong(c.getColumnIndex("PromoActivities_ID"));
            promoScript = c.getString(c.getColumnIndex("ScriptMM"));
            nextActivationOrder = c.getShort(c.getColumnIndex("NextActivationOrder"));
            bonusProductSelect = c.getInt(c.getColumnIndex("BonusProductSelect")) != 0;
            activationCount = c.getInt(c.getColumnIndex("ActivationCount"));
        }

        @Override
        public String toString()
        {
            return "PromoToApplyModel{" +
                    "promoId=" + promoId +
                    ", nextActivationOrder=" + nextActivationOrder +
                    ", activationCount=" + activationCount +
                    ", bonusProductSelect=" + bonusProductSelect +
                    ", promoScript='" + promoScript + '\'' +
                    '}';
        }
    }

    /**
     * Promos whose type is not 0 or 1 pass, with NULL treated as -1. Type 0 and 1 promos pass only
     * when recorded as the product's PromoID_Type1 or PromoID_Type2. The filter relies on aliases
     * a and i of the by-product query.
     */
    private static final String SQL_GET_PROMO_LIST_BY_PRODUCT_INBEV_FILTER =
        "AND (ifnull(a.PromoType, -1) NOT IN (" + DUMMY_0 + "," + DUMMY_1 + ") OR " +
                "a.PromoActivities_ID IN (SELECT PromoID_Type1 FROM tmpProductPromoDiscounts d WHERE d.Product_Id=i.Product_Id UNION ALL SELECT PromoID_Type2 FROM tmpProductPromoDiscounts d WHERE d.Product_Id=i.Product_Id)) ";

    // Next token values:
    //      PromoActivities_ID - promo identifier for which this select line built
    //      ScriptMM - calculation script against which applicability calculated
    //      NextActivationOrder - next activation order of the promo (counter of applied promos)
    //      BonusProductSelect - if value is 1 => promo has editable product list or promo mechanic supports manual editable product list
    //      ActivationCount - activation counter of promo
    private static final String SQL_GET_PROMO_TO_APPLY_LIST
            = "WITH " + APPLIED_PROMOS
            + ", " + APPLIED_PROMOS_ACTIVATION_COUNT
            + "SELECT pa.PromoActivities_ID PromoActivities_ID,"
            + "cast(pm.ScriptMM AS text) ScriptMM,"
            + "ifnull((SELECT max(ActivationOrder)+1 FROM (SELECT ActivationOrder FROM tblOutletOrderDPromo_E WHERE OrderNo=" + PH_ORDER_NO + " AND Protected UNION ALL SELECT ActivationOrder FROM appliedPromos)),1) NextActivationOrder,"
            + "pm.BonusProductSelect BonusProductSelect,ifnull(ac.ActivationCount,1) ActivationCount "
            + "FROM tblPromoActivities pa, tblPromoMechanics pm "
            + "CROSS JOIN (SELECT sum(pref_id=534 AND prefValue=2) manualPromoMode,sum(pref_id=534 AND prefValue=3) agreementPromoMode,sum(pref_id=568 AND prefValue=1) inbevPromoMode FROM tblPreferences WHERE pref_id IN(534,568)) se "
            + "LEFT JOIN appliedPromos ap ON ap.PromoActivities_ID=pa.PromoActivities_ID "
            + "LEFT JOIN activationCount ac ON ac.PromoActivities_ID=pa.PromoActivities_ID "
            + "WHERE pa.PromoActivities_ID IN (SELECT om.PromoActivities_ID "
            + "FROM tblOutletOrderH oh, tblOutletCardH v, tblPromoActivityOutletMap om, tblPromoActivities a "
            + "LEFT JOIN tblWarehousePromoMap wm ON wm.PromoActivities_ID=om.PromoActivities_ID AND wm.W_id=oh.W_id "
            + "LEFT JOIN tblOutletOwners oo ON oo.Ol_id=om.Ol_id AND oo.OrgStructureId=om.OrgStructureId "
            + "LEFT JOIN (" +
            "   SELECT Ol_id, PromoActivities_ID, AgreementStatus, AgreementDate, OrgStructureID, VisitID FROM tblPromoAgreementStatus_E UNION ALL " +
            "   SELECT ps.Ol_id, ps.PromoActivities_ID, min(ps.AgreementStatus), ps.AgreementDate, ps.OrgStructureID, ps.VisitID " +
            "   FROM tblPromoAgreementStatus ps " +
            "   LEFT JOIN tblPromoAgreementStatus_E pse ON pse.Ol_id = ps.Ol_id AND pse.PromoActivities_ID = ps.PromoActivities_ID " +
            "   WHERE pse.PromoActivities_ID ISNULL " +
            "   GROUP BY ps.Ol_id, ps.PromoActivities_ID" +
            ") pas ON pas.PromoActivities_ID = a.PromoActivities_ID AND pas.Ol_id = v.Ol_id " +
            "WHERE oh.OrderNo=" + PH_ORDER_NO + " AND oh.Edit!=0 AND oh.OlCard_id=v.OlCard_id AND v.Edit=1 AND v.Ol_id=om.Ol_id AND om.PromoActivities_ID=a.PromoActivities_ID "
            + "AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id) "
            + "AND (a.WarehouseBinding=0 OR wm.PromoActivities_ID IS NOT NULL) "
            + "AND (NOT agreementPromoMode OR pas.AgreementStatus = 1) "
            + ") AND (se.inbevPromoMode=0 OR ifnull(pa.PromoType,-1) NOT IN (" + DUMMY_0 + "," + DUMMY_1 + ")) "
            + PH_DATE_CONDITION
            + "AND pa.PromoMechanic_ID=pm.PromoMechanic_ID AND pm.ScriptProcessingResult=" + DUMMY_1 + " "
            + "AND (pm.BonusProductSelect=0 OR se.manualPromoMode) "
            + "AND (ap.ActivationOrder IS NOT NULL OR se.manualPromoMode=" + DUMMY_0 + " OR pm.AutoApply) "
            // in manual mode previously applied promos keep their activation order; then by priority and id
            + "ORDER BY ifnull(ap.ActivationOrder,0)*se.manualPromoMode, "
            + "substr(10000000000 + ifnull(nullif(pa.PromoPriority, 0), 2147483648), 2)||"
            + "substr(10000000000 + pa.PromoActivities_ID, 2)";

    /**
     * Selects mechanics still at result 0.
     */
    private static final String SQL_GET_UNPROCESSED_PROMO_MECHANIC_SCRIPTS =
            "SELECT PromoMechanic_ID, ifnull(cast(ScriptMM AS text), 'EMPTY_SCRIPT') ScriptMM " +
                    "FROM tblPromoMechanics WHERE ScriptProcessingResult=0";

    /**
     * Returns one SQL text that UNION ALLs each candidate promo's script, tagged with its promo id
     * and with [promo_id] replaced by that id. Only Product_Id, Price, Discount and OrderedQty are
     * kept. Candidates pass the to-apply list's outlet, owner, warehouse, bonus-selection, type
     * and preference 517 date filters, but not its agreement and AutoApply checks. With no
     * candidates it returns a query that yields no rows.
     */
    private static final String SQL_MAKE_JOINED_PROMO_MECHANIC_SCRIPT =
            "SELECT ifnull(group_concat('SELECT '||pa.PromoActivities_ID||' PromoActivities_ID, Product_Id, Price, Discount, OrderedQty FROM ('||replace(cast(pm.ScriptMM AS text),'[promo_id]', pa.PromoActivities_ID)||')',' UNION ALL '),'SELECT 0 PromoActivities_ID, 0 Product_Id, 0 Price, 0 Discount, 0 OrderedQty WHERE 0') JoinedPromoMechanicScript " +
                    "FROM tblPromoActivities pa, tblPromoMechanics pm " +
                    "CROSS JOIN (SELECT sum(pref_id=534 AND prefValue=2) manualPromoMode,sum(pref_id=568 AND prefValue=1) inbevPromoMode FROM tblPreferences WHERE pref_id IN(534,568)) se " +
                    "WHERE pa.PromoActivities_ID IN (" +
                    "SELECT om.PromoActivities_ID FROM tblOutletOrderH oh, tblOutletCardH v, tblPromoActivityOutletMap om, tblPromoActivities a, tblPromoMechanics pm " +
                    "LEFT JOIN tblWarehousePromoMap wm ON wm.PromoActivities_ID=om.PromoActivities_ID AND wm.W_id=oh.W_id " +
                    "LEFT JOIN tblOutletOwners oo ON oo.Ol_id=om.Ol_id AND oo.OrgStructureId=om.OrgStructureId " +
                    "WHERE oh.OrderNo=" + PH_ORDER_NO + " AND oh.Edit!=0 AND oh.OlCard_id=v.OlCard_id AND v.Edit=1 AND v.Ol_id=om.Ol_id AND om.PromoActivities_ID=a.PromoActivities_ID " +
                    "AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id) " +
                    "AND (a.WarehouseBinding=0 OR wm.PromoActivities_ID IS NOT NULL) " +
                    "AND a.PromoMechanic_ID=pm.PromoMechanic_ID " +
                    "AND (pm.BonusProductSelect=0 OR se.manualPromoMode)" +
                    ") " +
                    "AND (se.inbevPromoMode=0 OR ifnull(pa.PromoType,-1) NOT IN (" + DUMMY_0 + "," + DUMMY_1 + ")) " +
                    DATE_CONDITION_PREF517 + "AND pa.PromoMechanic_ID=pm.PromoMechanic_ID AND pm.ScriptProcessingResult=1";

    /**
     * Mechanic script generations, told apart by how many columns a script returns; each constant
     * lists the columns it must contain.
     */
    private enum OrderPromoScriptMechanicType
    {
        /**
         * The legacy flag-style result read by SQL_LEGACY_PROMO_MECHANIC_IMPLEMENTATION: product
         * flag, order discount, sum threshold, bonus price and four activity flags.
         */
        OLD_SCRIPT_MECHANIC(new String[]
                {
                        "Product",
                        "OrderDiscount",
                        "Sum",
                        "BonusPrice",
                        "IsOrderDiscountActive",
                        "IsProductDiscountActive",
                        "IsBonusActive",
                        "IsPromoActive",
                }),
        NEW_SCRIPT_MECHANIC_GEN1(new String[]
                {
                        "Product_Id",
                        "Price",
                        "Discount",
                        "OrderedQty",
                }),
        /**
         * The current form, stored unchanged; step 0 of the apply reads all five columns.
         */
        NEW_SCRIPT_MECHANIC_GEN2(new String[]
                {
                        "Product_Id",
                        "Price",
                        "Discount",
                        "OrderedQty",
                        "MaxBonusProductQty",
                }),
        /**
         * An empty list: a script with any other column count fails the check.
         */
        UNDEFINED_MECHANIC(new String[]{});

        private final String[] mScriptFields;

        OrderPromoScriptMechanicType(String[] scriptFields)
        {
            mScriptFields = scriptFields;
        }

        /**
         * Tests the counts 8, 4 and 5 in that order; because they are distinct, at most one
         * matches.
         */
        public static OrderPromoScriptMechanicType getMechanicTypeByFieldsCount(int cnt)
        {
            if (cnt == OLD_SCRIPT_MECHANIC.mScriptFields.length)
                return OLD_SCRIPT_MECHANIC;
            else if (cnt == NEW_SCRIPT_MECHANIC_GEN1.mScriptFields.length)
                return NEW_SCRIPT_MECHANIC_GEN1;
            else if (cnt == NEW_SCRIPT_MECHANIC_GEN2.mScriptFields.length)
                return NEW_SCRIPT_MECHANIC_GEN2;
            else
                return UNDEFINED_MECHANIC;
        }

    }

    /**
     * Runs an old script and turns its first active row into rows of the current form. Its flags
     * pick FormulaNr: 1 order discount when promo products' gross amount reaches Sum; 2 bonus
     * products at BonusPrice (0.01 default) once Sum is reached; 3 bonus products, times complete
     * sets when IsBonusActive is 2; 4 order discount when every criterion has a set; 5 product
     * discount Sale when no criterion lacks a set; 6 order discount on any non-empty order; 7
     * product discount when Sum is reached. Products used by earlier activations are excluded. -1
     * yields nothing.
     */
    private static final String SQL_LEGACY_PROMO_MECHANIC_IMPLEMENTATION
            = "WITH config AS ("
            + " SELECT OrderDiscount, Sum, BonusPrice, IsBonusActive, "
            + "CASE "
            + "WHEN Product=0 AND ifnull(OrderDiscount,0)!=0 AND s.Sum>0 AND IsOrderDiscountActive AND ifnull(IsProductDiscountActive,0)=0 AND ifnull(IsBonusActive,0)=0 THEN 1 "
            + "WHEN Product=0 AND s.Sum>0 AND ifnull(IsOrderDiscountActive,0)=0 AND ifnull(IsProductDiscountActive,0)=0 AND IsBonusActive THEN 2 "
            + "WHEN Product AND s.Sum IS NULL AND ifnull(IsOrderDiscountActive,0)=0 AND ifnull(IsProductDiscountActive,0)=0 AND IsBonusActive THEN 3 "
            + "WHEN Product AND ifnull(OrderDiscount,0)!=0 AND IsOrderDiscountActive AND ifnull(IsProductDiscountActive,0)=0 AND ifnull(IsBonusActive,0)=0 THEN 4 "
            + "WHEN Product AND ifnull(IsOrderDiscountActive,0)=0 AND IsProductDiscountActive AND ifnull(IsBonusActive,0)=0 THEN 5 "
            + "WHEN Product=0 AND ifnull(OrderDiscount,0)!=0 AND s.Sum IS NULL AND IsOrderDiscountActive AND ifnull(IsProductDiscountActive,0)=0 AND ifnull(IsBonusActive,0)=0 THEN 6 "
            + "WHEN Product=0 AND s.Sum>0 AND ifnull(IsOrderDiscountActive,0)=0 AND IsProductDiscountActive AND ifnull(IsBonusActive,0)=0 THEN 7 "
            + "ELSE -1 "
            + "END FormulaNr "
            + "FROM (" + PH_OLD_PROMO_MECHANIC_SCRIPT + ") s WHERE IsPromoActive LIMIT 1"
            + "), "
            + "promoProducts AS (SELECT Product_Id, Qty, Sale, Item_id FROM " + TEMP_TABLE_PROMO_BY_ITEM + " WHERE PromoActivities_ID=" + PH_PROMO_ID + "), "
            + "alreadyUsedProducts AS (SELECT Product_Id FROM tblOutletOrderDPromo_E WHERE OrderNo=" + PH_ORDER_NO + " UNION ALL SELECT DISTINCT Product_Id FROM " + TEMP_TABLE_PROMO_BY_ITEM + " WHERE PromoActivities_ID IN (SELECT DISTINCT PromoActivities_ID FROM tblOutletOrderDPromo_E WHERE OrderNo=" + PH_ORDER_NO + ")) "
            + "SELECT -1 Product_Id, null Price, c.OrderDiscount Discount, null OrderedQty, null MaxBonusProductQty FROM config c WHERE c.FormulaNr=1 "
            + "AND NOT EXISTS(SELECT 1 FROM tblOutletOrderDPromo_E WHERE OrderNo=" + PH_ORDER_NO + " AND Product_Id=-1) AND ( "
            + "SELECT sum(d.Product_qty * (SELECT (p/100)||'.'||substr(p%100+100,-2) FROM (SELECT cast(round(d.BasePrice*(1+d.VAT/100), o.PricePrecision)*100+0.5 AS int) p))) "
            + "FROM orderParams o, promoProducts p, orderDetails d WHERE p.Product_Id=d.Product_Id AND d.Product_Id NOT IN (SELECT Product_Id FROM alreadyUsedProducts) "
            + ") >= c.Sum "
            + "UNION ALL "
            + "SELECT pb.Product_Id, ifnull(c.BonusPrice, 0.01) Price, null Discount, pb.Quantity OrderedQty, null MaxBonusProductQty FROM config c, tblPromoActivities pa, tblPromoActivitiesBonusProductLink pb, tblProducts p "
            + "WHERE c.FormulaNr=2 AND pa.PromoActivities_ID=" + PH_PROMO_ID + " AND pa.BonusProduct AND pb.PromoActivities_ID=pa.PromoActivities_ID AND pb.Product_Id=p.Product_Id AND p.IsBonuse AND ( "
            + "SELECT sum(d.Product_qty * (SELECT (p/100)||'.'||substr(p%100+100,-2) FROM (SELECT cast(round(d.BasePrice*(1+d.VAT/100), o.PricePrecision)*100+0.5 AS int) p))) "
            + "FROM orderParams o, promoProducts p, orderDetails d WHERE p.Product_Id=d.Product_Id AND d.Product_Id NOT IN (SELECT Product_Id FROM alreadyUsedProducts) "
            + ") >= c.Sum AND pb.Product_Id NOT IN (SELECT Product_Id FROM alreadyUsedProducts) "
            + "UNION ALL "
            + "SELECT pb.Product_Id, ifnull(c.BonusPrice, 0.01) Price, null Discount, pb.Quantity*CASE WHEN c.IsBonusActive=2 THEN q.Multiplier ELSE 1 END OrderedQty, null MaxBonusProductQty "
            + "FROM config c, tblPromoActivities pa, tblPromoActivitiesBonusProductLink pb, tblProducts p "
            + "CROSS JOIN ("
            + "SELECT min(Cnt) Multiplier FROM ("
            + "SELECT cast(sum(ifnull(d.Product_qty,0))/min(p.Qty) as integer) Cnt FROM promoProducts p LEFT JOIN (SELECT Product_Id, Product_qty FROM orderDetails WHERE Product_Id NOT IN (SELECT Product_Id FROM alreadyUsedProducts)) d ON p.Product_Id=d.Product_Id WHERE p.Qty>0 GROUP BY p.Item_id)) q "
            + "WHERE c.FormulaNr=3 AND pa.PromoActivities_ID=" + PH_PROMO_ID + " AND pa.BonusProduct AND pb.PromoActivities_ID=pa.PromoActivities_ID AND pb.Product_Id=p.Product_Id AND p.IsBonuse AND q.Multiplier>0 AND pb.Product_Id NOT IN (SELECT Product_Id FROM alreadyUsedProducts) "
            + "UNION ALL "
            + "SELECT -1 Product_Id, null Price, c.OrderDiscount Discount, null OrderedQty, null MaxBonusProductQty FROM config c WHERE c.FormulaNr=4 "
            + "AND NOT EXISTS(SELECT 1 FROM tblOutletOrderDPromo_E WHERE OrderNo=" + PH_ORDER_NO + " AND Product_Id=-1) AND ( "
            + "SELECT min(Cnt) FROM (SELECT cast(sum(ifnull(d.Product_qty,0))/min(p.Qty) as integer) Cnt FROM promoProducts p LEFT JOIN (SELECT Product_Id, Product_qty FROM orderDetails WHERE Product_Id NOT IN (SELECT Product_Id FROM alreadyUsedProducts)) d ON p.Product_Id=d.Product_Id WHERE p.Qty>0 GROUP BY p.Item_id)) > 0 "
            + "UNION ALL "
            + "SELECT d.Product_Id, null Price, pp.Sale Discount, null OrderedQty, null MaxBonusProductQty FROM config c, orderDetails d, promoProducts pp "
            + "WHERE c.FormulaNr=5 AND pp.Product_Id=d.Product_Id AND NOT EXISTS ("
            + "SELECT cast(sum(ifnull(d.Product_qty,0))/min(p.Qty) as integer) Cnt FROM promoProducts p LEFT JOIN (SELECT Product_Id, Product_qty FROM orderDetails WHERE Product_Id NOT IN (SELECT Product_Id FROM alreadyUsedProducts)) d ON p.Product_Id=d.Product_Id WHERE p.Qty>0 GROUP BY p.Item_id HAVING Cnt=0 "
            + ")"
            + "UNION ALL "
            + "SELECT -1 Product_Id, null Price, c.OrderDiscount Discount, null OrderedQty, null MaxBonusProductQty FROM config c WHERE c.FormulaNr=6 "
            + "AND EXISTS(SELECT 1 FROM orderDetails) AND NOT EXISTS(SELECT 1 FROM tblOutletOrderDPromo_E WHERE OrderNo=" + PH_ORDER_NO + " AND Product_Id=-1) "
            + "UNION ALL "
            + "SELECT pp.Product_Id, null Price, pp.Sale Discount, null OrderedQty, null MaxBonusProductQty FROM config c, orderDetails d, promoProducts pp "
            + "WHERE c.FormulaNr=7 AND d.Product_Id NOT IN (SELECT Product_Id FROM alreadyUsedProducts) AND pp.Product_Id=d.Product_Id AND ( "
            + "SELECT sum(d.Product_qty * (SELECT (p/100)||'.'||substr(p%100+100,-2) FROM (SELECT cast(round(d.BasePrice*(1+d.VAT/100), o.PricePrecision)*100+0.5 AS int) p))) "
            + "FROM orderParams o, promoProducts p, orderDetails d WHERE p.Product_Id=d.Product_Id AND d.Product_Id NOT IN (SELECT Product_Id FROM alreadyUsedProducts) "
            + ") >= c.Sum ";
}
