/*
 * Keeps the product lines of outlet orders in tblOutletOrderD in step with prices, discounts,
 * packaging tare and warehouse stock, and answers the checks the ordering screens run on an order.
 * Each operation takes a SQL template, fills its bracketed placeholders with String.replace and
 * runs it through MainDbProvider. A line write first lets AutoPackSupport and TareDML rebuild the
 * tare lines from the old and new quantity. It then writes the line with REPLACE INTO, fires
 * Notifier events and tells DbPromotionDiscounts. Manufacture dates are staged in
 * tblProductExpirationDate_E and reach the main table only through finalSaveManufactureDates or
 * its query list. The only shared state is static SQL, part of which is fixed from preferences
 * when the class loads.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static SQL and static methods. The pricing condition below is read from
 * B_PRICING_ENABLED once, when the class initialises, so a later change of that preference does
 * not change the SQL built here.
 */
public class DBProductsOrdered
{
	/**
	 * Condition that excludes pricing products when pricing is enabled
	 */
    private final static String sNOT_PRICING_PRODUCT_EXPRESSION = Preferences.getObj().B_PRICING_ENABLED.get() ?
            "NOT EXISTS(SELECT 1 FROM tblProducts pp WHERE pp.Product_id=od.Product_id AND (pp.IsBonuse=0 OR " +
                    "EXISTS(SELECT 1 FROM tblOutletCardH c, tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t WHERE " +
                    "c.OlCard_id=oh.OlCard_id AND c.Ol_id=l.Ol_id AND l.OAType_id=z.OAType_id AND " +
                    "z.prctId=t.prctId AND t.HLCode=pp.HLCode))) " : "1 ";

	/**
	 * Recalculates prices and discounts of all ordered products for the given order and payment type
	 */
    private final static String sUPDATE_ORDER_PRODUCTS_PRICE_AND_DISCOUNT =
            "REPLACE INTO tblOutletOrderD (" +
                    "OrderNo, Product_Id, Price, Discount, BasePrice, " +
                    "IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId," +
                    "PromoActivities_ID, DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo, ReturnReasonId, ConsumerUnitId, Edit" +

                    ") SELECT " +
                    "od.OrderNo, od.Product_Id, ifnull(bo.Price, pl.Price), " +
                    "coalesce(bo.Discount!=bo.Discount, odp.Discount, od.Discount*(se.discountMode=-2)), " +
                    "ifnull(bo.BasePrice, pl.Price), od.IsReturnable, od.Product_qty," +
                    "ifnull(bo.VAT, od.VAT), " +
                    "od.Recommend_qty, odp.PromotionPeriodId, od.PromoActivities_ID," +
                    "od.DiscountWithoutPromo, od.BasePriceWithoutPromo, od.QtyWithoutPromo, od.ReturnReasonId, od.ConsumerUnitId, od.Edit " +

            "FROM tblPriceList pl, tblOutletOrderD od, tblOutletOrderH oh, tblPayForms pf," +
            "(SELECT cast(prefValue AS int) discountMode FROM tblPreferences WHERE pref_id=-21) se " +
                    "LEFT JOIN ([discountSubquery]) odp ON " +
			        "oh.IsReturn=0 AND (pf.AllowPredefinedDiscounts OR se.discountMode>0) AND odp.Product_Id=od.Product_Id AND " + sNOT_PRICING_PRODUCT_EXPRESSION +
                    "LEFT JOIN tblOutletOrderD bo ON bo.OrderNo=oh.BaseOrderNo AND bo.Product_id=od.Product_id " +

			/* [orderNo] param               - order number to process                            */
            /* [payformId] param             - payment type                                       */
            "WHERE pf.PayForm_Id=[payformId] AND " +
            "oh.OrderNo=[orderNo] AND oh.Edit!=0 AND " +
            "od.OrderNo=[orderNo] AND od.Edit=1 AND " +
            "pl.Payform_Id=[payformId] AND " +
            "pl.Product_Id=od.Product_Id";

    /**
     * Template for getUnenteredNecessaryDistributionQuery. Subquery s lists products priced above
     * zero in the pay form of any editable non-return order, requiring a local code unless
     * preference 52 differs from 1. Subquery o lists those order headers. A row survives when the
     * order's visit card has no tblOutletDistribution row with Edit=1 for the product, and
     * pricing_maxQty (default 1.0) is positive. pricing_maxQty is 0 for a bonus product without a
     * contract template or a non-bonus product with a pure active contract, and contract stock for
     * a bonus product without one. Filter DESC ranks the order whose Edit equals preference -1000
     * first.
     */
    private final static String sEXISTS_UNENTERED_NECESSARY_DISTRIBUTION_SQL =
            "SELECT o.Edit, o.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) Filter " +
            "FROM (" +
                  "SELECT l.PayForm_id,l.Product_id,[distributionNecessaryExpression] distributionNecessary " +
                  "FROM (SELECT pl.PayForm_id, p.Product_id " +
                        "FROM tblPriceList pl " +
                        "INNER JOIN tblProducts p ON p.Product_id=pl.Product_id [uplContractListFilter] " +
                        "WHERE pl.PayForm_id IN(SELECT PayForm_id FROM tblOutletOrderH WHERE Edit!=0 AND IsReturn=0) AND Price>0 AND (" +
                        "EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_Id = 52 AND PrefValue!=1) OR " + //useLocalNames
                        "p.localProductCode IS NOT NULL) " +
                        "ORDER BY pl.PayForm_id=(SELECT PayForm_id FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000)) DESC) l " +
                  "[distributionNecessaryQuery]" +
                  "WHERE distributionNecessary" +
            ") s, (" +
                  "SELECT PayForm_id, OLCard_Id, Edit FROM tblOutletOrderH WHERE IsReturn=0 AND Edit!=0 " +
             ") o " +
             "LEFT JOIN (" +
                        "SELECT pp.Product_id," +
                               "CASE WHEN pp.IsBonuse AND pr.HLCode IS NULL THEN 0.0 " +
                                    "WHEN pp.IsBonuse AND NOT pr.isPureActive THEN pr.Stock " +
                                    "WHEN NOT pp.IsBonuse AND pr.isPureActive THEN 0.0 " +
                                    "ELSE null END pricing_maxQty " +
                        "FROM tblProducts pp LEFT JOIN (" +
                                                        "SELECT HLCode," +
                                                               "sum(Stock*(Violation<2 AND (State=0 OR (State=1 AND NOT isActual) ))) " +
                                                                   "*(NOT EXISTS(SELECT 1 FROM tblPROutletContracts_E ce, tblPRContractTemplate t " +
                                                                                     "LEFT JOIN tblPROutletContracts co ON co.OlContractId=ce.OlContractId " +
                                                                                         "WHERE ce.PrctId=t.PrctId AND ce.Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                                                                                         "AND t.HLCode=pt.HLCode AND (ce.Status!=ifnull(co.Status,-1) " +
                                                                                         "OR (ce.Violation!=ifnull(co.Violation,-1))))) Stock, " +
                                                               "ifnull(max(isActual AND State=1 AND Violation=0),0) isPureActive " +
                                                        "FROM (SELECT prctId, HLCode,(julianday('now','localtime','start of day') BETWEEN julianday(DateStart,'start of day') AND julianday(DateEnd,'start of day')) isActual " +
                                                        "FROM tblPRContractTemplate t WHERE ifnull(BonusId,0)=0 " +
                                                        ") pt " +
                                                        "LEFT JOIN (" +
                                                                    "SELECT prctId, Stock, State, Violation FROM tblPROutletContracts " +
                                                                    "WHERE NOT EXISTS(SELECT 1 FROM tblPROutletContracts_E WHERE OlContractId=tblPROutletContracts.OlContractId) " +
                                                                    "AND Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                                                                    "UNION ALL " +
                                                                    "SELECT prctId, Stock, State, Violation FROM tblPROutletContracts_E " +
                                                                    "WHERE Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                                                                    "AND (State=1 OR EXISTS(SELECT 1 FROM tblPROutletContracts WHERE OlContractId=tblPROutletContracts_E.OlContractId)) " +
                                                        ") pc ON pc.PrctId=pt.PrctId " +
                                                        "GROUP BY HLCode" +
                        ") pr ON pr.HLCode=pp.HLCode " +
                        "WHERE pp.IsBonuse!=0 OR pr.HLCode IS NOT NULL" +
                    ") prc ON s.Product_id=prc.Product_id " +
             "WHERE s.PayForm_id=o.PayForm_id AND NOT EXISTS(SELECT 1 FROM tblOutletDistribution d " +
                                                             "WHERE d.OLCard_Id=o.OLCard_Id AND d.Product_id=s.Product_id AND d.Edit=1) " +
			 "AND ifnull(prc.pricing_maxQty,1.0)>0 " +
            "[WITHOUT_ORDERS] " +
 "ORDER BY Filter DESC, " +
         "o.Edit ASC " +
 "LIMIT 1";

    /**
     * A line counts as ordered only when its Edit is 1 and IsReturnable plus Product_qty is
     * non-zero, so a line holding 0 and 0 is reported as not ordered.
     */
    private final static String sIS_PRODUCT_ORDERED_QUERY =
            "SELECT 1 FROM tblOutletOrderD WHERE OrderNo=[orderNo] AND Product_id=[productId] AND Edit=1 AND (IsReturnable+Product_qty)!=0";

    /**
     * Removes only the editable copy of the line (Edit=1); rows of the same product with another
     * Edit value stay.
     */
    private static final String sDELETE_PRODUCT_ORDERING_SQL = "DELETE FROM tblOutletOrderD WHERE OrderNo=[orderNo] AND Product_id=[productId] AND Edit=1";

    /**
     * Parameters bind in this order: price, discount, base price, returnable quantity, quantity,
     * VAT, consumer unit, then discount, base price and quantity again for the without-promo
     * columns. In each coalesce a line of the base order (bo) outranks the passed value, which
     * outranks the existing line (od). A base-order line forces the discount to 0. Subquery i
     * yields no row unless the order header is editable and its visit card has Edit=1, and then
     * nothing is written.
     */
    private static final String sUPDATE_PRODUCT_ORDERING_SQL = "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, ConsumerUnitId, Recommend_qty, Edit,LocalProductCode, PromotionPeriodId, PromoActivities_ID, DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo, ReturnReasonId, ConsumerUnitId) "
                                                           + "SELECT " +
                                                                "i.OrderNo,i.Product_id," +
                                                                "coalesce(bo.Price, ?, od.price)," +
                                                                "coalesce(bo.Discount*0, oodpE.Discount, ?, od.Discount, dsq.Discount, 0.0)," +
                                                                "coalesce(bo.Price, ?, od.BasePrice)," +
                                                                "coalesce(?, od.IsReturnable, 0)," +
                                                                "coalesce(?, od.Product_qty, 0.0)," +
                                                                "coalesce(bo.VAT, ?, od.VAT, 0.0)," +
                                                                "coalesce(bo.ConsumerUnitId, ?, od.ConsumerUnitId, 0)," +
                                                                "coalesce(ord.Recommend_qty, od.Recommend_qty, 0)," +
                                                                "1," +
                                                                "i.LocalProductCode," +
                                                                "ifnull(od.PromotionPeriodId, dsq.PromotionPeriodId), " +
                                                                "od.PromoActivities_ID," +
                                                                "coalesce(bo.Discount*0, oodpE.Discount, ?, od.DiscountWithoutPromo)," +
                                                                "coalesce(bo.Price, ?, od.BasePriceWithoutPromo)," +
                                                                "coalesce(?, od.QtyWithoutPromo)," +
                                                                "od.ReturnReasonId, " +
                                                                "od.ConsumerUnitId " +

            "FROM (SELECT oh.OrderNo,oh.IsReturn,ch.Ol_id,p.Product_id,p.IsBonuse,p.HLCode,p.LocalProductCode,pf.AllowPredefinedDiscounts,oh.BaseOrderNo " +
                  "FROM tblOutletOrderH oh, tblPayForms pf, tblOutletCardH ch, tblProducts p " +
                  "WHERE oh.OrderNo=[orderNo] AND oh.Edit!=0 AND ch.OlCard_id=oh.OlCard_id AND ch.Edit=1 AND " +
                  "pf.PayForm_id=oh.PayForm_id AND p.Product_id=[productId]" +
            ") i, (" +
                  "SELECT " +
                         "max(cast(prefValue AS int)*(pref_id=-21)) discountMode," +
                         "max(pref_id=113 AND prefValue!=0) pricingEnabled, " +
                         "max(pref_id=568 AND prefValue!=0) useInbevPromo " +
                  "FROM tblPreferences " +
            "WHERE pref_id IN(-21,113, 568) " +
            ") se " +
            "LEFT JOIN ([discountSubquery]) dsq ON " +
            "dsq.Product_id=i.Product_id AND NOT i.IsReturn AND (i.AllowPredefinedDiscounts OR se.discountMode>0) AND (" +
                    "NOT se.pricingEnabled OR (" +
                            "NOT i.IsBonuse AND NOT EXISTS(" +
                                                           "SELECT 1 FROM tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t " +
                                                           "WHERE " +
                                                           "l.Ol_id=i.Ol_id AND l.OAType_id=z.OAType_id AND " +
                                                           "z.prctId=t.prctId AND t.HLCode=i.HLCode)" +
                    ")" +
            ") " +
            "LEFT JOIN tblOutletOrderD od ON od.OrderNo=i.OrderNo AND od.Product_id=i.Product_id AND od.Edit=1 " +
            "LEFT JOIN tblOutletRecommendData_E ord ON ord.OrderNo=i.OrderNo AND ord.Product_id=i.Product_id " +
            "LEFT JOIN tblOutletOrderD bo ON bo.OrderNo=i.BaseOrderNo AND bo.Product_id=i.Product_id " +
            "LEFT JOIN " +
            "(SELECT base.OrderNo OrderNo, base.Product_Id Product_Id, " +
            "100 - ifnull((1 - contract.Discount/100.0), 1)*ifnull((1 - promo.Discount/100.0), 1)*100 Discount " +
            "FROM (SELECT [orderNo] OrderNo, [productId]  Product_Id) base " +
            "LEFT JOIN tblOutletOrderDPromo_E contract " +
            "ON contract.Protected=1 AND contract.Edit=1 AND contract.ContractTerm_Id IS NOT NULL AND contract.OrderNo=base.OrderNo AND contract.Product_Id=base.Product_Id " +
            "LEFT JOIN tblOutletOrderDPromo_E promo " +
            "ON promo.Protected=1 AND promo.Edit=1 AND promo.PromoActivities_ID IS NOT NULL AND promo.OrderNo=base.OrderNo AND promo.Product_Id=base.Product_Id " +
            ") oodpE " +
            "ON se.useInbevPromo AND oodpE.OrderNo=i.OrderNo AND oodpE.Product_Id=i.Product_Id ";

    /**
     * Looks for an editable order where products of one HLCode, ordered directly (non-mix) or as
     * components of an ordered mix product, have more than one distinct price for the order's pay
     * form. The price is looked up for the ordered product id, so in the mix branch the mix
     * product's price is grouped under its component's HLCode. Returns the order's Edit and a
     * Filter flag; the order whose Edit equals preference -1000 sorts first.
     */
    public static final String sExistsProductsFromSameArticleSQL =
        "SELECT m.Edit, m.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) Filter " +
        "FROM (" +
             "SELECT od.Product_Id, od.HLCode, Edit " +
             "FROM (" +
                   "SELECT (od.Product_Id)Product_Id, HLCode, IsMix, h.Payform_Id, h.Edit Edit " +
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
             "INNER JOIN tblPriceList pl ON od.Payform_Id=pl.Payform_Id AND od.Product_Id=pl.Product_Id " +
             "GROUP BY od.HLCode, od.Edit " +
             "HAVING COUNT(DISTINCT pl.Price) > 1) m " +
        "ORDER BY Filter DESC " +
        "LIMIT 1";

    /**
     * Finds an editable order holding a mix product together with one of its components, matched
     * directly through tblProductDetails or through the component's ComponentId in
     * tblProductPromotion. It ranks results the same way as the query above; no row means no such
     * overlap.
     */
    public static final String sExistsProductsMixProductsSQL =
        "SELECT h.Edit, h.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000 ) Filter " +
        "FROM (" +
              "SELECT h.Edit FROM tblOutletOrderD odmix " +
              "INNER JOIN tblProducts p ON p.IsMix<>0 AND odmix.Product_Id=p.Product_Id " +
              "INNER JOIN tblProductDetails pd ON p.Product_Id=pd.Product_Id " +
              "INNER JOIN tblOutletOrderD od ON pd.Component_Id=od.Product_Id AND od.OrderNo=odmix.OrderNo " +
              "INNER JOIN tblOutletOrderH h ON h.OrderNo = odmix.OrderNo " +
              "WHERE odmix.Edit=1 AND od.Edit=1 " +
              "UNION ALL " +
              "SELECT h.Edit FROM tblOutletOrderD odmix " +
              "INNER JOIN tblProducts p ON p.IsMix<>0 AND odmix.Product_Id=p.Product_Id " +
              "INNER JOIN tblProductDetails pd ON p.Product_Id=pd.Product_Id " +
              "INNER JOIN tblProductPromotion pp ON pd.Component_Id=pp.Product_Id " +
              "INNER JOIN tblOutletOrderD od ON pp.ComponentId=od.Product_Id AND od.OrderNo=odmix.OrderNo " +
              "INNER JOIN tblOutletOrderH h ON h.OrderNo = odmix.OrderNo " +
              "WHERE odmix.Edit=1 AND od.Edit=1 " +
        ") h " +
        "ORDER BY Filter DESC " +
        "LIMIT 1";

    /**
     * Tests Edit!=0, so a line in any non-zero edit state counts, unlike the Edit=1 most queries
     * here use.
     */
    private final static String sIS_ORDER_EMPTY_QUERY =
            "SELECT 1 FROM tblOutletOrderD WHERE OrderNo=[orderNo] AND Edit!=0 LIMIT 1"; // returns 1 if order details is not empty

    /**
     * Returns one display name per editable line with no non-zero price for the pay form. These
     * are exactly the lines sREMOVE_ORDERED_POSITIONS_WITHOUT_PRICE_QUERY deletes for the same
     * order and pay form. Local names are used only when preferences 52 and 53 are both '1',
     * falling back to the standard name when the local one is null. Preference 350 set to '1'
     * selects the long name over the short one.
     */
    private final static String sGET_ORDER_PRODUCTS_REDUCTION_SET_QUERY =
            "SELECT CASE " +
                  "WHEN NOT longNames AND useLocalNames THEN ifnull(p.LocalProductShortName, p.ProductShortName) " +
                  "WHEN NOT longNames AND NOT useLocalNames THEN p.ProductShortName " +
                  "WHEN longNames AND useLocalNames THEN ifnull(p.LocalProductName, p.ProductName) ELSE p.ProductName " +
            "END Name " +
            "FROM tblOutletOrderD d, tblProducts p, (SELECT sum(pref_id in(52,53) and prefValue='1')=2 useLocalNames,max(pref_id=350 AND prefValue='1') longNames FROM tblPreferences WHERE Pref_id IN(52,53,350)) x " +
                    "WHERE d.OrderNo=[orderNo] AND d.Edit=1 AND d.Product_id=p.Product_id AND " +
                     "NOT EXISTS(SELECT 1 FROM tblPriceList l WHERE l.Payform_Id=[payformId] AND d.Product_id=l.Product_id AND l.Price!=0)";

    /**
     * A product with no price-list row at all for the pay form is also deleted, since only a
     * matching row with Price!=0 keeps the line.
     */
    private final static String sREMOVE_ORDERED_POSITIONS_WITHOUT_PRICE_QUERY =
            "DELETE FROM tblOutletOrderD WHERE OrderNo=[orderNo] AND Edit=1 AND NOT EXISTS(SELECT 1 FROM tblPriceList WHERE Payform_Id=[payformId] AND tblOutletOrderD.Product_id=Product_id AND Price!=0)";

    /**
     * Deletes every editable tare line (IsTare set), so a whole-order recalculation can rebuild
     * tare from zero.
     */
    private static final String sDELETE_ALL_TARE_QUERY =
            "DELETE FROM tblOutletOrderD WHERE OrderNo=[orderNo] AND Edit=1 AND EXISTS(SELECT 1 FROM tblProducts WHERE Product_id=tblOutletOrderD.Product_id AND IsTare)";

    /**
     * Evaluates to 0 or 1, which hasEditableOrder compares with 0.
     */
    private final static String sHAS_EDITABLE_ORDER = "SELECT EXISTS (SELECT 1 FROM tblOutletOrderH WHERE Edit <> 0)";

    /**
     * Lists product ids of UPL type 2 mapped to both the outlet and the customer of the open
     * visit. The open visit is the card with Edit=1 whose order has Edit equal to preference
     * -1000. The warehouse map is a LEFT JOIN whose columns are never tested, so it does not
     * narrow the list.
     */
    private static final String SQL_CONTRACT_LIST_FILTER =
            "WITH visit(Ol_id, Cust_Id, W_Id) AS ( " +
                    "SELECT ch.OL_Id, ch.Cust_Id, oh.W_Id FROM tblOutletCardH ch " +
                    "INNER JOIN tblOutletOrderH oh ON oh.OLCard_Id = ch.OLCard_Id " +
                    "WHERE ch.Edit = 1 AND oh.Edit = (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) ) " +
            "SELECT DISTINCT uplI.Item_Id ProductId " +
            "FROM tblUPLProperties upl, visit " +
            "INNER JOIN tblUPLPropertiesByItem uplI ON upl.Upl_Id = uplI.Upl_Id " +
            "INNER JOIN tblOutletUPLMap omap ON upl.Upl_Id = omap.Upl_Id AND visit.Ol_id = omap.Ol_id " +
            "LEFT JOIN tblWarehouseUPLMap wmap ON wmap.UPL_Id = upl.UPL_Id AND visit.W_Id = wmap.W_Id " +
            "INNER JOIN tblUPLPropertiesByCustomer cmap ON cmap.UPL_Id = upl.UPL_Id AND visit.Cust_Id = cmap.Cust_Id " +
            "WHERE upl.Type = 2 ";

    /**
     * Entry points for automatic tare (packaging) lines; each returns without work when
     * B_AUTO_PACKAGE_SUPPORT is off and builds its SQL through TareDML. The multiselect pair needs
     * prepareMultiselectAutoPack before the lines change and performMultiselectAutoPack after,
     * because the second compares the lines against the snapshot the first takes.
     */
    public static class AutoPackSupport
    {
        /**
         * The multiselect snapshot lives in the same table under the negated order number; order
         * 42 is stored as -42.
         */
        private static final String sDELETE_TEMP_DATA_QUERY =
                "DELETE FROM tblOutletOrderD WHERE orderNo=-[orderNo] AND Edit=1";
        /**
         * Copies the editable lines of the order under the negated number. The delete runs first
         * so an old snapshot cannot collide with the new rows.
         */
        private static final String sPREPARE_TEMP_DATA_QUERY = "INSERT INTO tblOutletOrderD (" +
                "OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, Edit, LocalProductCode, PromotionPeriodId, PromoActivities_ID" +
                ") SELECT " +
                "-OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, Edit, LocalProductCode, PromotionPeriodId, PromoActivities_ID " +
                "FROM tblOutletOrderD WHERE orderNo=[orderNo] AND Edit=1";

        /**
         * Only static helpers live here, so the class is never instantiated.
         */
        private AutoPackSupport()
        {

        }

        /**
         * Returns null when auto packaging is off. Otherwise it returns four statements: the
         * TareDML stock revert, delete all tare rows of the order, then the other two TareDML
         * commands.
         */
        public static String[] getAutoPackSupportQueries(long orderNo)
        {
            if (!Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get())
            {
                return null;
            }
            // init with false and no product id selects the whole-order seed, which counts every
            // line's tare from zero.
            TareDML dml = new TareDML();
            String[] sqlBlock = dml.init(orderNo, false).getSqlCommandBlock();
            // One slot more than TareDML returns, for the tare delete.
            String[] fullSqlBlock = new String[sqlBlock.length + 1];

            // Current tare is returned to stock first. Tare rows are then deleted so the
            // whole-order seed, which counts from zero, does not add onto existing tare.
            fullSqlBlock[0] = sqlBlock[0];
            // Sits right after the stock revert, which must still see the old tare lines to return
            // their quantities to stock before they are deleted.
            fullSqlBlock[1] =
                    sDELETE_ALL_TARE_QUERY.replace("[orderNo]", Long.toString(orderNo));
            int curIndex = 2;
            // Appends the tare rewrite and the stock deduction, so three TareDML commands become
            // revert, delete tare, rewrite tare, deduct stock.
            for (int i = 1; i < sqlBlock.length; ++i)
            {
                fullSqlBlock[curIndex] = sqlBlock[i];
                ++curIndex;
            }
            return fullSqlBlock;
        }

        /**
         * Whole-order variant used after repricing. getAutoPackSupportQueries returns null when
         * the feature is off, and then nothing runs.
         */
        public static void doAutoPackSupport(long orderNo)
        {
            String[] sqlBlock = getAutoPackSupportQueries(orderNo);
            if (sqlBlock != null)
            {
                // All four statements go to execBlock together, so the stock revert and the later
                // deduction are issued as one block.
                MainDbProvider.execBlock(sqlBlock);
            }
        }

        /**
         * Prepare Temporary Data for Tare Calculation
         *
         * @param orderNo order ID
         */
        public static void prepareMultiselectAutoPack(long orderNo)
        {
            if (!Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get())
            {
                return;
            }
            // Delete and then insert, so the snapshot holds exactly the lines as they are at this
            // call.
            MainDbProvider.execBlock(new String[] {
                    sDELETE_TEMP_DATA_QUERY.replace("[orderNo]", Long.toString(orderNo)),
                    sPREPARE_TEMP_DATA_QUERY.replace("[orderNo]", Long.toString(orderNo))
            });
        }

        /**
         * Calculate Tares for objects prepared by {@link #prepareMultiselectAutoPack}
         *
         * @param orderNo order ID
         */
        public static void performMultiselectAutoPack(long orderNo)
        {
            if (!Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get())
            {
                return;
            }
            TareDML dml = new TareDML();
            // true selects the seed that compares current lines with the snapshot under the
            // negated order number.
            String[] sqlBlock = dml.init(orderNo, true).getSqlCommandBlock();
            if (sqlBlock != null)
            {
                MainDbProvider.execBlock(sqlBlock);
                // Removes the snapshot once tare has been recalculated, so the next preparation
                // starts empty.
                MainDbProvider.execSQL(sDELETE_TEMP_DATA_QUERY.replace("[orderNo]", Long.toString(orderNo)));
            }
        }

        /**
         * Single-line variant called before the line itself is written. The regular seed reads the
         * line's quantity now in the table as the old value and takes productQTY as the new one;
         * passing 0 models a deletion.
         */
        private static void doAutoPackSupport(long orderNo, int productId, double productQTY)
        {
            if (!Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get())
            {
                return;
            }
            TareDML dml = new TareDML();
            String[] sqlBlock = dml.init(orderNo, productId, productQTY).getSqlCommandBlock();
            if (sqlBlock != null)
            {
                MainDbProvider.execBlock(sqlBlock);
            }
        }

    }

    /**
     * Builds the SQL block that recalculates tare positions and tare stocks of an order
     */
    private static class TareDML
    {
        /**
         * Marks pricing products, which are bonus products or products whose HLCode has a contract
         * template in a zone linked to the outlet. The tare rewrite gives them no discount. With
         * pricing off the expression is 0 and no product counts as pricing; the choice is fixed at
         * class load.
         */
        private static final String sIS_PRICING_PRODUCT_EXPRESSION = Preferences.getObj().B_PRICING_ENABLED.get() ?
                "p.IsBonuse OR " +
                        "EXISTS(SELECT 1 FROM tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t WHERE " +
                        "l.Ol_id=ch.Ol_id AND l.OAType_id=z.OAType_id AND " +
                        "z.prctId=t.prctId AND t.HLCode=p.HLCode)" : "0";
        /**
         * Seed for one product. tCnt is the new quantity substituted for [newProductQty], and
         * toCnt is its combined quantity now in the table (0 without a line). It yields a row only
         * when the product has a tare.
         */
        private static final String sRegularSeed =
                "SELECT p.Product_Id tId, [newProductQty] tCnt, ifnull(dx.IsReturnable + dx.Product_qty, 0) toCnt " +
                "FROM tblProducts p LEFT JOIN tblOutletOrderD dx ON p.product_Id = dx.product_Id AND dx.OrderNo = [order_No] AND dx.Edit != 0 " +
                "WHERE p.Product_Id = [product_id] AND p.tare_Id IS NOT NULL";
        /**
         * Seed for the whole order. Every non-tare line with a tare contributes its Product_qty as
         * tCnt with toCnt 0, so the result is the full tare requirement rather than a change;
         * existing tare lines must be deleted before.
         */
        private static final String sRecommendedSeed =
                "SELECT p.Product_Id tId, dx.Product_qty tCnt, 0 toCnt FROM tblOutletOrderD dx, tblProducts p " +
                "WHERE dx.OrderNo = [order_No] AND dx.Edit != 0 AND p.Product_Id = dx.Product_Id AND " +
                "p.IsTare = 0 AND p.tare_Id IS NOT NULL";
        /**
         * Seed for multiselect. It pairs each editable line with its snapshot under the negated
         * order number (tCnt current, toCnt snapshot or 0 if new) and adds snapshot-only products
         * with tCnt 0. Products whose quantity did not change are dropped.
         */
        private static final String sMultiselectSeed = "SELECT p.Product_Id tId, dx.tCnt, dx.toCnt FROM (" +
                "SELECT dd.Product_Id, dd.Product_qty tCnt, ifnull(ds.Product_qty, 0) toCnt FROM tblOutletOrderD dd " +
                "LEFT JOIN tblOutletOrderD ds ON dd.OrderNo=(-ds.OrderNo) AND dd.Product_Id=ds.Product_Id AND dd.Edit=ds.Edit " +
                "WHERE dd.OrderNo=[order_No] AND dd.Edit=1 UNION ALL " +
                "SELECT ds.Product_Id, 0, ds.Product_qty FROM tblOutletOrderD ds " +
                "LEFT JOIN tblOutletOrderD dd ON dd.OrderNo=(-ds.OrderNo) AND dd.Product_Id=ds.Product_Id AND dd.Edit=ds.Edit " +
                "WHERE ds.OrderNo=-[order_No] AND ds.Edit=1 AND dd.Product_id IS NULL) dx, tblProducts p " +
                "WHERE p.Product_Id=dx.Product_Id AND p.IsTare=0 AND p.tare_Id IS NOT NULL AND dx.tCnt!=dx.toCnt";
        /**
         * Writes one tare line per tare id from the aggregator. The new total is the tare line's
         * current IsReturnable plus Product_qty plus Delta, floored at 0 for normal orders and
         * capped at 0 for returns, e.g. 2 crates and Delta -3 give max(0,-1)=0. The total goes
         * into IsReturnable when the tare is returnable, else into Product_qty. Price and base
         * price keep the existing line's values or come from the pay form price list. Only tares
         * priced above zero are written, and a zero total writes no row.
         */
        private static final String sTareReplacer = "REPLACE INTO tblOutletOrderD(OrderNo,Product_Id,Price,Discount,BasePrice,IsReturnable,Product_qty,VAT,Recommend_qty,PromotionPeriodId,Edit) " +
                "SELECT  [order_No] OrderNo,x.tId Product_Id," +
                "ifnull(dx.Price,pl.Price) Price," +
                "ifnull((NOT (oh.IsReturn OR " + sIS_PRICING_PRODUCT_EXPRESSION + "))*odp.Discount,0) Discount," +
                "ifnull(dx.BasePrice,pl.Price) BasePrice," +
                "CAST(ifnull(CASE WHEN ifnull(p.IsReturnable, 0) != 0 THEN CASE WHEN oh.IsReturn THEN MIN(0,ifnull(dx.IsReturnable+dx.Product_qty,0)+x.delta) ELSE MAX(0,ifnull(dx.IsReturnable+dx.Product_qty,0)+x.delta) END ELSE 0 END,0)AS INT) IsReturnable_," +
                "ifnull(CASE WHEN ifnull(p.IsReturnable, 0)  = 0 THEN CASE WHEN oh.IsReturn THEN MIN(0,ifnull(dx.IsReturnable+dx.Product_qty,0)+x.delta) ELSE MAX(0,ifnull(dx.IsReturnable+dx.Product_qty,0)+x.delta) END ELSE 0 END,0) Product_qty_," +
                "p.VAT,null," +
                "odp.promotionPeriodId," +
                "(1) Edit FROM ([tare_aggregator]) x,tblProducts p,tblPriceList pl,tblOutletOrderH oh,tblOutletCardH ch,tblPayForms pf " +
                "LEFT JOIN ([discountSubquery]) odp ON " +
                "(pf.AllowPredefinedDiscounts OR EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=-21 AND prefValue>0)) AND odp.Product_Id = p.Product_Id LEFT JOIN tblOutletOrderD dx " +
                "ON dx.OrderNo=[order_No] AND x.tid=dx.Product_Id AND dx.Edit!=0 " +
                "WHERE x.tId = p.Product_Id AND pf.PayForm_Id = oh.PayForm_Id AND ch.OlCard_Id = oh.OlCard_Id AND pl.Payform_Id = oh.PayForm_Id AND p.Product_Id = pl.Product_Id AND pl.Price>0 AND oh.OrderNo = [order_No] AND abs(Product_Qty_+IsReturnable_)>0";
        /**
         * Number of nested tare levels followed; bottle to crate to pallet uses two, and chains
         * deeper than five are not followed.
         */
        private static final int sTareSupportedLevelsCount = 5;
        /**
         * One level groups the previous level's rows by each product's tare and turns quantities
         * into tare counts, rounding away from zero. Ordered is the order's current total for that
         * tare. With pack size 12, Ordered 20 and a line going from 8 to 14: tCnt = ceil(26/12) =
         * 3 and toCnt = ceil(20/12) = 2. For returns returnSign is -1, so -26 gives -2 plus -1 =
         * -3. Ordered is read only for a single product or multiselect; otherwise it stays 0.
         */
        private static final String sTareCalcLevelPattern =
                "SELECT tl2.tare_Id tId, " +
                        "CAST(ifnull(Ordered,0)-SUM(tl1.toCnt)+SUM(tl1.tCnt) AS INT)/CAST(tl2.TarePack_Qty AS INT) + ((CAST(ifnull(Ordered,0)-SUM(tl1.toCnt)+SUM(tl1.tCnt) AS INT) % CAST(tl2.TarePack_Qty AS INT)) != 0)*returnSign tCnt," +
                        "CAST(ifnull(Ordered,0) AS INT)/CAST(tl2.TarePack_Qty AS INT) + ((CAST(ifnull(Ordered,0) AS INT) % CAST(tl2.TarePack_Qty AS INT)) != 0)*returnSign toCnt " +
                        "FROM (SELECT 1-2*(isReturn!=0) returnSign FROM tblOutletOrderH WHERE OrderNo=[order_No] AND Edit <> 0 LIMIT 1) os," +
                        "tblProducts tl2,([PreviousLevelResultQuery]) tl1 LEFT JOIN " +
                        "(SELECT p.Tare_id, SUM(o.IsReturnable + o.Product_qty) Ordered FROM tblOutletOrderD o, tblProducts p " +
                        "WHERE (-1!=[product_id] OR [multiselect])AND o.orderNo=[order_No] AND o.Edit=1 AND o.Product_id=p.Product_id AND p.Tare_id IS NOT NULL GROUP BY p.Tare_id) ao " +
                        "ON tl2.tare_Id=ao.Tare_id " +
                        "WHERE tl2.Product_Id = tl1.tId AND tl2.tare_Id IS NOT NULL " +
                        "AND EXISTS(SELECT 1 FROM tblPriceList ipl, tblOutletOrderH ioh WHERE ioh.OrderNo=[order_No] " +
                        "AND ioh.Edit <> 0 AND ioh.Payform_Id = ipl.PayForm_Id AND ipl.Product_id=tl2.Product_Id AND ipl.Price>0) " +
                        "GROUP BY tl2.tare_Id";
        /**
         * Sums tCnt minus toCnt per tare over all levels into Delta; in the example above 3 - 2 =
         * 1 crate is added.
         */
        private static final String sTareCalcAggregator =
                "SELECT fq.tId, SUM(fq.tCnt-fq.toCnt) Delta FROM (" +
                        " [MultilevelTareQuery] ) fq GROUP BY fq.tId";
        private static final String sSeed;
        /**
         * Level 1 wraps the [seed] placeholder, and each further level wraps the previous one as
         * its input. All five are joined with UNION ALL so every level adds its own delta. [seed]
         * stays a placeholder until recalculate fills it for each call.
         */
        static
        {
            String seed = sTareCalcLevelPattern.replace("[PreviousLevelResultQuery]", "[seed]");
            String multilevelSeedQuery = seed;
            for (int levelIndex = 1; levelIndex < sTareSupportedLevelsCount; ++levelIndex)
            {
                seed = sTareCalcLevelPattern.replace("[PreviousLevelResultQuery]", seed);
                multilevelSeedQuery = multilevelSeedQuery + " UNION ALL " + seed;
            }
            multilevelSeedQuery = sTareCalcAggregator.replace("[MultilevelTareQuery]", multilevelSeedQuery);

            sSeed = sTareReplacer.replace("[tare_aggregator]", multilevelSeedQuery);
        }
        /**
         * Set by init; a product id of -1 means the whole order or multiselect.
         */
        private long mOrderNo = -1;
        private long mProductId = -1;
        private double mProductQTY = 0.0;
        private static final int SKIP_CLAUSE = -1;
        /**
         * Positions in mCommands also give the run order: revert stock, rewrite tare lines, deduct
         * stock again.
         */
        private static final int REVERT_TARE_STOCKS = 0;
        private static final int CALCULATE_TARE = 1;
        private static final int CALCULATE_TARE_STOCKS = 2;
        private static final int TARE_SQL_COMMAND_COUNT = 3;
        private boolean mMultiselectMode = false;
        /**
         * Refilled by every init call. getSqlCommandBlock returns this array itself, so a later
         * init on the same instance changes a block already handed out.
         */
        private String[] mCommands = new String[TARE_SQL_COMMAND_COUNT];
        /**
         * Tables the command block writes to.
         */
        private final String[] mNotificationTags = new String[] {"tblOutletOrderD", "tblProductStocks"};
        /**
         * Moves the order's tare quantities in warehouse stock: "+" returns the current tare
         * lines' Product_qty to stock, "-" takes it out again. Only warehouses with
         * stockAccounting set and lines whose Edit matches the header are touched, and SyncStatus
         * is set to 1. Reverting before and deducting after the tare rewrite leaves stock reduced
         * by the new tare quantities only.
         */
        private static final String sTareStockSeed = "REPLACE INTO tblProductStocks (W_Id, Product_Id, Stock, Required, Inistock, StartingStock, SyncStatus)" +
                "SELECT DISTINCT h.w_id, d.product_id, ifnull(s.stock,0) [operation_sign] d.product_qty, ifnull(s.Required,0), ifnull(s.Inistock,0), s.StartingStock, 1 " +
                "FROM tblOutletOrderH h,tblWarehouses w,tblOutletOrderD d,tblProducts p LEFT JOIN tblProductStocks s ON h.w_id = s.w_id AND d.product_id = s.product_id " +
                "WHERE h.orderno = [order_No] AND h.edit <> 0 AND d.Edit = h.Edit AND h.w_id = w.w_id AND w.stockAccounting != 0 AND h.orderNo = d.orderNo AND d.Product_Id = p.Product_Id AND p.IsTare != 0";

        /**
         * Whole-order or multiselect setup. It resets product id and quantity so a reused instance
         * keeps no single-product values, then builds the commands.
         */
        public TareDML init(long orderNo, boolean isMultiselectMode)
        {
            mMultiselectMode = isMultiselectMode;
            mProductId = -1;
            mProductQTY = 0.0;
            mOrderNo = orderNo;
            this.recalculate();
            return this;
        }

        public String getSqlCommand()
        {
            return "";
        }

        /**
         * Single-product setup; productQTY is the line's new combined quantity.
         */
        public TareDML init(long orderNo, long productId, double productQTY)
        {
            mMultiselectMode = false;
            mProductId = productId;
            mOrderNo = orderNo;
            mProductQTY = productQTY;
            this.recalculate();
            return this;
        }

        public String[] getSqlCommandBlock()
        {
            return mCommands;
        }

        public String[] getNotificationTags()
        {
            return mNotificationTags;
        }

        /**
         * Fills all three commands. Placeholders shared by several templates are replaced after
         * the seed is chosen, so [order_No] and [product_id] reach every nested level in one pass.
         */
        private void recalculate()
        {
            String tareStockTemplate = sTareStockSeed.replace("[order_No]", String.valueOf(mOrderNo));
            mCommands[REVERT_TARE_STOCKS] = tareStockTemplate.replace("[operation_sign]", "+");
            mCommands[CALCULATE_TARE_STOCKS] = tareStockTemplate.replace("[operation_sign]", "-");
            String sSeedReplacer = null;
            if (mMultiselectMode)
            {
                sSeedReplacer = sSeed.replace("[seed]", sMultiselectSeed);
                // [multiselect]=1 lets every level read the order's current totals as Ordered.
                sSeedReplacer = sSeedReplacer.replace("[discountSubquery]", ProductCache.getDiscountSubquery(null)).replace("[multiselect]", "1");
            }
            else
            {
                //Pick query according to manipulation with order
                if (-1 == mProductId)
                {
                    //Complete Recommended/Regular single product order batch processing
                    sSeedReplacer = sSeed.replace("[seed]", sRecommendedSeed);
                    // With [multiselect]=0 and product id -1 the Ordered subquery matches nothing,
                    // so counts start from zero.
                    sSeedReplacer = sSeedReplacer.replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                            .replace("[multiselect]", "0");
                }
                else
                {
                    //Single product order updates like add, update and delete.
                    sSeedReplacer = sSeed.replace("[seed]", sRegularSeed);
                    // The quantity is written into the SQL as decimal text, e.g. 14.0.
                    sSeedReplacer = sSeedReplacer.replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                            .replace("[multiselect]", "0")
                            .replace("[newProductQty]", String.valueOf(mProductQTY));
                }
            }
            // -1 is substituted for [product_id] in the whole-order and multiselect cases, where
            // it only feeds the Ordered condition of each level.
            mCommands[CALCULATE_TARE] = sSeedReplacer.replace("[order_No]", String.valueOf(mOrderNo))
                        .replace("[product_id]", String.valueOf(mProductId));
        }
    }

    /**
     * Reprices every editable line of the order for the pay form inside one transaction. The price
     * comes from the base order's line when there is one, else from the pay form price list; lines
     * without a row in that price list are not rewritten. The discount is 0 for a base-order line
     * with a discount. Otherwise it is the discount subquery result for non-return orders, then
     * the old discount only when discountMode is -2, else 0.
     */
    public static void updatePricesNDiscounts(long orderNo, int payformId)
	{
        MainDbProvider.runInTransaction(() -> {
            MainDbProvider.execSQL(
                sUPDATE_ORDER_PRODUCTS_PRICE_AND_DISCOUNT
                    .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                    .replace("[orderNo]", Long.toString(orderNo))
                    .replace("[payformId]", Integer.toString(payformId))
            );
	        // The whole-order tare rebuild that follows deletes and re-creates tare lines, so they
	        // take their prices from the new pay form's price list.
	        Notifier.tblOutletOrderD.fireEvent();
	        //Recalculate Tares prices and discounts
	        AutoPackSupport.doAutoPackSupport(orderNo);

	        // Runs after the tare rebuild, so discount usage is computed from the final lines.
	        DbPromotionDiscounts.refreshDiscountUsage();
        });
	}

    /**
     * True when the order has no line with a non-zero Edit.
     */
    public static boolean isOrderEmpty(long orderNo)
    {
        return !MainDbProvider.hasRows(sIS_ORDER_EMPTY_QUERY
                    .replace("[orderNo]", Long.toString(orderNo)));
    }

    public static ArrayList<String> getOrderProductsReductionSet(long orderNo, int payformId)
    {
        // Each row holds a single column, the name chosen by the query.
        List<String> list = MainDbProvider.queryForList((Cursor cursor) -> cursor.getString(0),
            sGET_ORDER_PRODUCTS_REDUCTION_SET_QUERY
                .replace("[orderNo]", Long.toString(orderNo))
                .replace("[payformId]", Integer.toString(payformId))
        );

        // Copied into an ArrayList to match the declared return type.
        return new ArrayList<String>(list);
    }

    /**
     * Deletes lines with no non-zero price for the pay form and notifies listeners;
     * getOrderProductsReductionSet with the same arguments lists these lines beforehand.
     */
    public static void removeOrderedPositionsWithoutPrice(long orderNo, int payformId)
    {
        MainDbProvider.execSQL(
                sREMOVE_ORDERED_POSITIONS_WITHOUT_PRICE_QUERY
                        .replace("[orderNo]", Long.toString(orderNo))
                        .replace("[payformId]", Integer.toString(payformId))
        );
        Notifier.tblOutletOrderD.fireEvent();
    }

    public static boolean isProductOrdered(long orderNo, int productId) {
        return MainDbProvider.hasRows(sIS_PRODUCT_ORDERED_QUERY
                .replace("[orderNo]", Long.toString(orderNo))
                .replace("[productId]", Integer.toString(productId)));
    }

    /**
     * Adds or replaces one line. Tare is rebuilt first, while the table still holds the old
     * quantity the regular seed reads; the new combined quantity is isReturnable plus productQty.
     * A null price, discount, base price or VAT defers to the existing line and then to a default,
     * per the coalesce order in sUPDATE_PRODUCT_ORDERING_SQL.
     */
    public static void createProductOrdering(long orderNo, int productId, Double price,
                                             Double discount, Double basePrice,
                                             Integer isReturnable, Double productQty,
                                             Double vat, int consumerUnitId, boolean applyAutoRec) {
        //Save tare before update db
        if (applyAutoRec)
        {
            AutoPackSupport.doAutoPackSupport(orderNo, productId, isReturnable + productQty);
        }

        // When preference 568 is set, oodpE combines the protected contract and promotion
        // discounts of tblOutletOrderDPromo_E multiplicatively. For example, 10 and 20 give 100 -
        // 0.9*0.8*100 = 28. A missing one counts as 0, and with neither the result is 0.
        MainDbProvider.execSQL(
                sUPDATE_PRODUCT_ORDERING_SQL
                .replace("[discountSubquery]", ProductCache.getDiscountSubquery(productId))
                .replace("[orderNo]", Long.toString(orderNo))
                .replace("[productId]", Integer.toString(productId)),
            price, discount, basePrice, // bo, oodpE, od, dsq, (dsq)
            isReturnable, productQty, vat, consumerUnitId, // bo, od
            discount, basePrice, productQty);

        // Listeners are told first, then the promotion module, then the log.
        Notifier.tblOutletOrderD.fireEvent();

        // Notify promotion module
        DbPromotionDiscounts.initProductDiscountUsage(orderNo, productId);

        // Null Double values are printed as the word null.
        DbOrdering.logPromoEvent(Event.PromoOrdering,
                "createProductOrdering(" +
                        "productQty=" + productQty + ", " +
                        "basePrice=" + (basePrice != null ? basePrice : "null") + ", " +
                        "price=" + (price != null ? price : "null") + ", " +
                        "discount=" + (discount != null ? discount : "null") + ")",
                orderNo, productId);
    }

    /**
     * Writes a packed line and always rebuilds tare first. The discount is bound as null, so it
     * falls to the protected discount, the existing line or the discount subquery. VAT is bound as
     * 0, which replaces the existing VAT unless a base-order line supplies one.
     */
    public static void packOrdering(long orderNo, int productId, Double price,
                                    Double basePrice, Integer isReturnable, Double productQty, int consumerUnitId) {
        //Note: pack is always performed with autoapply support
        AutoPackSupport.doAutoPackSupport(orderNo, productId, isReturnable + productQty);

        MainDbProvider.execSQL(
                sUPDATE_PRODUCT_ORDERING_SQL
                        .replace("[discountSubquery]", ProductCache.getDiscountSubquery(productId))
                        .replace("[orderNo]", Long.toString(orderNo))
                        .replace("[productId]", Integer.toString(productId)),

                price, (Double) null, basePrice, // bo, od, dsq, (dsq)
                isReturnable, productQty, 0, consumerUnitId, // bo, od
                (Double) null, basePrice, productQty);
    }

    /**
     * Same write as createProductOrdering, but promotion usage is set to the new quantity before
     * the line is written, and initProductDiscountUsage is not called.
     */
    public static void updateProductOrdering(long orderNo, int productId, Double price, Double discount, Double basePrice, Integer isReturnable, Double productQty, Double vat, int consumerUnitId, boolean applyAutoRec)
	{
        //Save tare before update db
        if (applyAutoRec)
        {
            AutoPackSupport.doAutoPackSupport(orderNo, productId, productQty + isReturnable);
        }

        // Notify promotion module
        DbPromotionDiscounts.setProductDiscountUsage(orderNo, productId, productQty);

        MainDbProvider.execSQL(
                sUPDATE_PRODUCT_ORDERING_SQL
                        .replace("[discountSubquery]", ProductCache.getDiscountSubquery(productId))
                        .replace("[orderNo]", Long.toString(orderNo))
                        .replace("[productId]", Integer.toString(productId)),
                price, discount, basePrice, // bo, oodpE, od, dsq, (dsq)
                isReturnable, productQty, vat, consumerUnitId, // bo, od
                discount, basePrice, productQty);

        Notifier.tblOutletOrderD.fireEvent();

        DbOrdering.logPromoEvent(Event.PromoOrdering,
                "updateProductOrdering(" +
                        "productQty=" + productQty + ", " +
                        "basePrice=" + (basePrice != null ? basePrice : "null") + ", " +
                        "price=" + (price != null ? price : "null") + ", " +
                        "discount=" + (discount != null ? discount : "null") + ")",
                        orderNo, productId);
    }

    /**
     * Tare is rebuilt with a new quantity of 0 before the delete, while the line's old quantity
     * can still be read; promotion usage drops to 0 afterwards.
     */
    public static void deleteProductOrdering(long orderNo, int productId, boolean applyAutoRec)
    {
        // Recalculate Tares
        if (applyAutoRec)
        {
            AutoPackSupport.doAutoPackSupport(orderNo, productId, 0);
        }

        MainDbProvider.execSQL(
                sDELETE_PRODUCT_ORDERING_SQL
                        .replace("[orderNo]", Long.toString(orderNo))
                        .replace("[productId]", Integer.toString(productId))
        );
        Notifier.tblOutletOrderD.fireEvent();

        // Notify promotion module
        DbPromotionDiscounts.setProductDiscountUsage(orderNo, productId, 0.0);

        DbOrdering.logPromoEvent(Event.PromoOrdering,
                "deleteProductOrdering()", orderNo, productId);
    }


    /**
     * returns true if there is any order with a non-zero Edit state
     * @return true if edit order exists otherwise false
     */
	public static boolean hasEditableOrder()
	{
		// The EXISTS query yields 0 or 1.
		return MainDbProvider.queryForLong(sHAS_EDITABLE_ORDER) > 0;
	}

    /**
     * product_ids goes into IN(...) as it is, so it must be a comma-separated id list; ids missing
     * from tblProducts are skipped by the inner select. The date is written only to the staging
     * table.
     */
    public static void saveManufactureDate(long ol_card_id, String product_ids, Double manufactureDateValue) {
        //noinspection ConstantConditions
        MainDbProvider.execSQL(sSAVE_MANUF_DATE
                .replace("[visitId]", String.valueOf(ol_card_id))
                .replace("[productId]", product_ids)
                .replace("[manufactureDate]", String.valueOf(manufactureDateValue)));

        Notifier.tblProductExpirationDate.fireEvent();
    }

    /**
     * Marks existing dates for removal. It copies this visit's rows for the products from
     * vwProductExpirationDate into the staging table with Edit 9, and the final save deletes them
     * from the main table.
     */
    public static void removeManufactureDate(long ol_card_id, String product_ids) {
        MainDbProvider.execSQL(sREMOVE_MANUF_DATE
                .replace("[visitId]", String.valueOf(ol_card_id))
                .replace("[productId]", product_ids));

        Notifier.tblProductExpirationDate.fireEvent();
    }

    /**
     * Returns the statements of finalSaveManufactureDates for a caller to run in its own batch.
     * Their order matters: copy staging rows, delete Edit 9 rows, then clear staging.
     */
    public static ArrayList<String> finalSaveManufactureDatesQueries() {
        ArrayList<String> list = new ArrayList<>();
        list.add("REPLACE INTO tblProductExpirationDate(OlCard_id, Product_Id, ExpirationDate, Edit) "
                + "SELECT OlCard_id, Product_Id, ExpirationDate, Edit FROM tblProductExpirationDate_E");
        // Runs after the copy, so rows just marked with Edit 9 are removed from the main table.
        list.add("DELETE FROM tblProductExpirationDate WHERE Edit=9");
        list.addAll(clearTempManufactureDatesQueries());
        return list;
    }

    public static void finalSaveManufactureDates() {
        MainDbProvider.execBlock(new String[] {
                "REPLACE INTO tblProductExpirationDate(OlCard_id, Product_Id, ExpirationDate, Edit) "
                        + "SELECT OlCard_id, Product_Id, ExpirationDate, Edit FROM tblProductExpirationDate_E",
                "DELETE FROM tblProductExpirationDate WHERE Edit=9" });
        // Staging is cleared in a separate statement after the block.
        clearTempManufactureDates();
    }

    /**
     * [manufactureDate] receives the Double as text, and a null Double becomes the text null.
     */
    private final static String sSAVE_MANUF_DATE =
            "REPLACE INTO tblProductExpirationDate_E(OlCard_id, Product_Id, ExpirationDate) " +
                    " SELECT [visitId], productId, [manufactureDate] " +
                    "FROM (SELECT Product_Id productId FROM tblProducts WHERE Product_Id IN([productId]))";

    /**
     * Edit 9 marks a row to be removed at the final save.
     */
    private static final String sREMOVE_MANUF_DATE = "REPLACE INTO tblProductExpirationDate_E(OLCard_id, Product_Id, ExpirationDate, Edit) \n" +
            "SELECT OLCard_id, Product_Id, ExpirationDate, 9\n" +
            "\tFROM vwProductExpirationDate" +
            "\tWHERE OlCard_id = [visitId] AND Product_Id IN([productId])";

    public static ArrayList<String> clearTempManufactureDatesQueries() {
        ArrayList<String> list = new ArrayList<>();
        list.add("DELETE FROM tblProductExpirationDate_E");
        return list;
    }

    public static void clearTempManufactureDates() {
        MainDbProvider.execSQL("DELETE FROM tblProductExpirationDate_E");
    }

    /**
     * Get unentered necessary distribution query
     * SHORT: query checks, if unordered products without distribution set
     * LONG: query checks, if without selective distribution unordered products without distribution set
     * @return string query
     */
	public static String getUnenteredNecessaryDistributionQuery()
	{
        // Selective distribution applies only when an editable order exists and
        // OrderRecommendedParamHolder reports it active.
        final boolean hasEditOrder = hasEditableOrder();
        final boolean selectiveDistribution = hasEditOrder &&
		        OrderRecommendedParamHolder.selectiveDistributionActive();
        String distributionNecessaryQuery = "";
        // Under selective distribution a product is necessary only when its dn row has a non-zero
        // distributionNecessary, and a missing row counts as 0. Otherwise every listed product is
        // necessary.
        String distributionNecessaryExpression = selectiveDistribution ?
                "ifnull(dn.distributionNecessary!=0,0)" : "1";
        // When not selective, adds a row (1, 1) whenever the open visit has no order header, so
        // the check reports missing distribution even without an order.
        String withoutOrders = selectiveDistribution ? "" : "UNION SELECT 1, 1 FROM( " +
                "SELECT count(OLCard_Id) count FROM tblOutletOrderH WHERE OLCard_Id IN " +
                        "(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1) ) WHERE count = 0 ";

        if (selectiveDistribution)
        {
            // The selective query must supply the columns Productid and distributionNecessary.
            distributionNecessaryQuery = "LEFT JOIN (" +
					OrderRecommendedParamHolder.getSelectiveDistributionQuery() +
                    ") dn ON l.Product_id=dn.Productid ";
        }
        String uplContractListFilter = "";
        // The contract filter is added only when enforced and the contract list has rows, so an
        // empty list never hides every product.
        if (Preferences.getObj().B_ENFORCE_CONTRACT_MATRIX_FILTERING.get() && MainDbProvider.hasRows(SQL_CONTRACT_LIST_FILTER))
        {
            uplContractListFilter = "INNER JOIN (" + SQL_CONTRACT_LIST_FILTER +
                    ") contractListFilter ON contractListFilter.ProductId = p.Product_id ";
        }
        // Each placeholder occurs once in the template, so the replacement order does not matter.
        return sEXISTS_UNENTERED_NECESSARY_DISTRIBUTION_SQL
                .replace("[distributionNecessaryQuery]", distributionNecessaryQuery)
                .replace("[distributionNecessaryExpression]", distributionNecessaryExpression)
                .replace("[WITHOUT_ORDERS]", withoutOrders)
                .replace("[uplContractListFilter]", uplContractListFilter);
	}

}
