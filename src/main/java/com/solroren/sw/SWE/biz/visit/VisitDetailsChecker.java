/*
 * Builds SQL text from string templates for a visit's outlet records and runs it through
 * MainDbProvider. The static checks report whether an order's visit has edited facing or
 * distribution rows, whether the order has edited lines, and whether a source visit's capture mode
 * matches that of the destination order's visit. The command sources do three jobs: copy unedited
 * distribution or facing rows into the destination order's visit, delete copied rows whose product
 * lacks a nonzero price in the order's pay form, and copy order lines from another order or a
 * template into a destination order. Each source is configured first, through its constructor or
 * an init call, then executed as one block, after which table notifiers fire.
 */
package com.solroren.sw.SWE.biz.visit;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.Pricing.DbPricingJoinStatic;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Each static entry point below builds a command source, takes its SQL text and asks
 * MainDbProvider either whether it returns rows or for an IsModeEquals flag.
 */
public class VisitDetailsChecker {

    /**
     * Picks the outlet tables a copy or mode check works on; CheckCursorSqlCommandSource treats
     * every value other than eDistribution as facing.
     */
    public enum eMode {
        eDistribution, eFacing, eBoth, eElse
    }

    /**
     * Holds one order number and one of two existence queries; setQueryCheckDF or
     * setQueryCheckOrder must run before getSqlCommand, because mQuery starts out null.
     */
    private static class DistributionFacingCommandSource {
        private final long orderNo;
        /**
         * Returns a row when the visit that owns the order has at least one edited (Edit=1) facing
         * or distribution row; UNION ALL with LIMIT 1 stops at the first hit, and the order number
         * fills both subselects.
         */
        private static final String QueryDFCheckTemplate =
                "SELECT 1 FROM (" +
                "SELECT 1 FROM tblOutletFacing WHERE Edit=1 AND OlCard_Id=" +
                "(SELECT OlCard_Id FROM tblOutletOrderH WHERE OrderNo=[order_no]) " +
                "UNION ALL " +
                "SELECT 1 FROM tblOutletDistribution WHERE Edit=1 AND OlCard_Id=" +
                "(SELECT OlCard_Id FROM tblOutletOrderH WHERE OrderNo=[order_no]) ) " +
                "LIMIT 1";
        /**
         * Matches any line of the order whose Edit is not zero, so an order with only unedited
         * lines counts as nothing ordered.
         */
        private static final String QueryOrderCheckTemplate =
                "SELECT 1 FROM tblOutletOrderD WHERE Edit!=0 AND OrderNo=[order_no] LIMIT 1";
        private String mQuery;

        public DistributionFacingCommandSource (long orderNumber) {
            orderNo = orderNumber;
        }

        public void setQueryCheckDF() {
            mQuery = QueryDFCheckTemplate;
        }

        public void setQueryCheckOrder() {
            mQuery = QueryOrderCheckTemplate;
        }

        /**
         * String.replace substitutes every [order_no] marker, so for order 42 both subselects of
         * the facing/distribution check read OrderNo=42.
         */
        public String getSqlCommand() {
            return  mQuery
                    .replace("[order_no]", String.valueOf(orderNo));
        }
    }

    /**
     * Copies a source visit's unedited rows (Edit=0) into the visit that owns the destination
     * order; the constructor builds both statements up front from the chosen mode.
     */
    public static class CopyDistributionOrFacingSqlCommandSource {
        private final long sourceVisId;
        private final long destinationOrdNo;
        /**
         * Copies rows of [TABLENAME] from the source visit into the destination order's visit with
         * Edit=1, keeping price and the setup and presence flags. Only products with a nonzero
         * price in the price list of the destination order's pay form pass, and only while that
         * order header has a nonzero Edit. REPLACE lets a copied row take the place of an existing
         * row that clashes with it on a unique key.
         */
        private static final String sqlCommandMainTemplate =  "REPLACE INTO [TABLENAME](OlCard_Id,Product_Id,Edit,Price,IsSetup,IsPresent)" +
                " SELECT oh.OlCard_Id,tbl.Product_Id,1,tbl.Price,tbl.IsSetup,tbl.IsPresent FROM [TABLENAME] tbl, tblPriceList pl," +
                " tblOutletOrderH oh ON tbl.OlCard_Id=[VISIT_SOURCE] AND tbl.Edit=0 AND oh.OrderNo=[DESTINATION_ORDER_NO] AND oh.Edit <> 0" +
                " AND oh.Payform_Id=pl.Payform_Id AND tbl.Product_Id=pl.Product_Id AND pl.Price<>0";
        /**
         * Carries prices across into the other table: source-visit rows with a nonzero price
         * become rows of [ANOTHER_TABLENAME] for the destination visit with IsSetup 0, Edit 1 and
         * IsPresent 0. Unlike the main template, this one doesn't filter through the pay form's
         * price list.
         */
        private static final String sqlCommandCopyPriceToAnotherTableTemplate = "REPLACE INTO [ANOTHER_TABLENAME]" +
                                                                              " (OlCard_Id,Product_Id,Price,IsSetup,Edit,IsPresent)" +
                                                                              " SELECT oh.OlCard_Id,tbl.Product_Id,tbl.Price,(0)IsSetup," +
                                                                              "(1)Edit,(.0)IsPresent FROM [TABLENAME] tbl, tblOutletOrderH" +
                                                                              " oh ON oh.OrderNo=[DESTINATION_ORDER_NO] AND oh.Edit <> 0" +
                                                                              " WHERE tbl.Price <> .0 AND tbl.OlCard_Id=[VISIT_SOURCE] AND tbl.Edit=0";
        private String sqlCommandReplaceFirst;
        private String sqlCommandReplaceSecond;

        public CopyDistributionOrFacingSqlCommandSource(long sourceVisit, long destinationOrder, eMode mode) {
            sourceVisId = sourceVisit;
            destinationOrdNo = destinationOrder;
            // The mode decides which table is copied in full and which only receives prices.
            if (mode==eMode.eDistribution)
                setReplaceDistributionCommand();
            else if (mode==eMode.eFacing)
                setReplaceFacingCommand();
            else if (mode==eMode.eBoth)
                setReplaceBothCommand();
        }

        /**
         * Distribution rows are copied, and their prices also seed facing rows for the destination
         * visit.
         */
        private void setReplaceDistributionCommand() {
            sqlCommandReplaceFirst = sqlCommandMainTemplate
                                    .replace("[TABLENAME]", "tblOutletDistribution" )
                                    .replace( "[VISIT_SOURCE]", String.valueOf( sourceVisId ) )
                                    .replace("[DESTINATION_ORDER_NO]", String.valueOf( destinationOrdNo ));
            sqlCommandReplaceSecond = sqlCommandCopyPriceToAnotherTableTemplate
                                    .replace("[mode_column_another]", "FacingCaptureMode" )
                                    .replace("[TABLENAME]", "tblOutletDistribution" )
                                    .replace("[ANOTHER_TABLENAME]", "tblOutletFacing" )
                                    .replace( "[VISIT_SOURCE]", String.valueOf( sourceVisId ) )
                                    .replace("[DESTINATION_ORDER_NO]", String.valueOf( destinationOrdNo ));
        }

        /**
         * Mirror of the distribution case: facing rows are copied, and their prices seed
         * distribution rows.
         */
        private void setReplaceFacingCommand() {
            sqlCommandReplaceFirst = sqlCommandMainTemplate
                                .replace("[TABLENAME]", "tblOutletFacing" )
                                .replace( "[VISIT_SOURCE]", String.valueOf( sourceVisId ) )
                                .replace("[DESTINATION_ORDER_NO]", String.valueOf( destinationOrdNo ) );
            sqlCommandReplaceSecond = sqlCommandCopyPriceToAnotherTableTemplate
                                .replace("[mode_column_another]", "DistributionCaptureMode" )
                                .replace("[TABLENAME]", "tblOutletFacing" )
                                .replace("[ANOTHER_TABLENAME]", "tblOutletDistribution" )
                                .replace( "[VISIT_SOURCE]", String.valueOf( sourceVisId ) )
                                .replace("[DESTINATION_ORDER_NO]", String.valueOf( destinationOrdNo ));
        }

        /**
         * Both tables are copied with the main template, so no price-only statement is built; each
         * table keeps its own source prices and flags.
         */
        private void setReplaceBothCommand() {
            sqlCommandReplaceFirst = sqlCommandMainTemplate
                                .replace("[TABLENAME]", "tblOutletDistribution" )
                                .replace( "[VISIT_SOURCE]", String.valueOf( sourceVisId ) )
                                .replace("[DESTINATION_ORDER_NO]", String.valueOf( destinationOrdNo ) );
            sqlCommandReplaceSecond = sqlCommandMainTemplate
                                    .replace("[TABLENAME]", "tblOutletFacing" )
                                    .replace( "[VISIT_SOURCE]", String.valueOf( sourceVisId ) )
                                    .replace("[DESTINATION_ORDER_NO]", String.valueOf( destinationOrdNo ));
        }

        /**
         * Returns the two statements in the order they run.
         */
        String[] getSqlCommandBlock() {
            return new  String[] { sqlCommandReplaceFirst, sqlCommandReplaceSecond };
        }

        /**
         * Runs both statements as one block, then fires both outlet table notifiers and the visit
         * header notifier, so listeners on those tables are told of the change.
         */
        public void execute() {
            MainDbProvider.execBlock( getSqlCommandBlock() );
            Notifier.tblOutletDistribution.fireEvent();
            Notifier.tblOutletFacing.fireEvent();
            Notifier.tblOutletCardH.fireEvent();
        }
    }

    /**
     * Removes edited facing and distribution rows of the destination order's visit whose product
     * has no nonzero price in that order's pay form.
     */
    public static class CleanCopiedOutOfPayformSqlCommandSource {
        private final long destinationOrdNo;
        /**
         * When no header has this order number, the OlCard_Id subselect yields null, so no row
         * matches and nothing is deleted.
         */
        private static final String sqlCommandCleanTemplate = "DELETE FROM [TABLENAME] WHERE Edit=1 AND" +
                " OlCard_Id=(SELECT OlCard_Id FROM tblOutletOrderH WHERE OrderNo=[DESTINATION_ORDER_NO])" +
                " AND Product_Id NOT IN " +
                "(SELECT pl.Product_Id FROM tblOutletOrderH oh," +
                " tblPriceList pl ON oh.OrderNo=[DESTINATION_ORDER_NO] AND oh.Edit <> 0" +
                " AND oh.Payform_Id=pl.Payform_Id AND pl.Price<>0)";
        private String facedCleanSql;
        private String distributedCleanSql;

        public CleanCopiedOutOfPayformSqlCommandSource(long destinationOrder) {
            destinationOrdNo = destinationOrder;
            facedCleanSql = sqlCommandCleanTemplate.replace("[TABLENAME]", "tblOutletFacing" )
                                                   .replace("[DESTINATION_ORDER_NO]", String.valueOf(destinationOrdNo));
            distributedCleanSql =   sqlCommandCleanTemplate.replace("[TABLENAME]", "tblOutletDistribution" )
                                                  .replace("[DESTINATION_ORDER_NO]", String.valueOf(destinationOrdNo));
        }

        String[] getSqlCommandBlock() {
            // Distribution rows are cleaned before facing rows.
            return new String[] { distributedCleanSql, facedCleanSql };
        }

        /**
         * Fires only the two outlet table notifiers, since only those tables are touched.
         */
        public void execute() {
            MainDbProvider.execBlock( getSqlCommandBlock() );
            Notifier.tblOutletDistribution.fireEvent();
            Notifier.tblOutletFacing.fireEvent();
        }
    }

    /**
     * One of the init overloads builds a block of statements that copy order lines into a
     * destination order, and execute then runs that block. initPricingActionProductsStockSQLBlock
     * instead replaces the block with pricing stock updates.
     */
    public static class CopyOrderSC extends SqlCmd
    {
        /**
         * Subselect shaped like tblOutletOrderD rows but built from one template's lines, so the
         * copy query can read a template in place of a real order.
         */
        private static final String sORDER_COPY_FROM_TEMPLATE;
        private static final String sPRICING_STOCK_FILTER_REAL_QUERY;
        private static final String sPRICING_STOCK_FILTER_FAKE_QUERY;
        private static final String[] sORDER_COPY_PRICING_CORRECTOR_QUERIES;
        private static final String sSTOCK_CHANGE_QUERY;
        private static final String sCOPY_ORDER_QUERY;
        private static final String sCOPY_PROMO_QUERY;
        private static final String sDELETE_PROMO_QUERY;
        private static final String sGET_PRICING_ACTION_PRODUCTS_STOCK_CHANGE_LIST_QUERY;
        /**
         * Set by an init overload or by initPricingActionProductsStockSQLBlock; one of them has to
         * run before execute.
         */
        private String[] mSqlCommandBlock;
        /**
         * Read once when the instance is created: with pricing enabled, the pricing contracts
         * table is notified too, and later preference changes don't alter an existing instance's
         * list.
         */
        private Notifier[] mNotificationTags = Preferences.getObj().B_PRICING_ENABLED.get()
                ? new Notifier[]{Notifier.tblOutletOrderD, Notifier.tblProductStocks, Notifier.tblPROutletContracts_E}
                : new Notifier[]{Notifier.tblOutletOrderD, Notifier.tblProductStocks};
        static {
            // Every template line gets Edit 0 and null promo-free columns, which matches the copy
            // query's d.Edit=0 filter.
            sORDER_COPY_FROM_TEMPLATE =
                    "(SELECT [orderFrom] OrderNo, Product_Id, Product_qty, IsReturnable, 0 Edit," +
                            " null DiscountWithoutPromo, null BasePriceWithoutPromo, null QtyWithoutPromo" +
                            " FROM tblOutletOrderDTmpl" +
                            " WHERE Template_Id = '[Template_Id]') "
            ;
            // For each product whose HLCode has contract templates with no bonus id, yields
            // pricing_maxQty. It is the group's summed contract stock when the product is a bonus
            // product and the group has no purely active contract, 0 when it is a non-bonus
            // product and the group has one, otherwise null. Stock counts only contracts with
            // Violation below 2 and State 0, or State 1 outside their date range. It drops to 0
            // when an edited contract of the current visit's outlet differs in status or violation
            // from its stored copy.
            sPRICING_STOCK_FILTER_REAL_QUERY =
                    "SELECT pp.Product_id," +
                            "CASE WHEN pp.IsBonuse AND NOT pr.isPureActive THEN pr.Stock " +
                            "WHEN NOT pp.IsBonuse AND pr.isPureActive THEN 0.0 " +
                            "ELSE null END pricing_maxQty " +
                    "FROM (" +
                        "SELECT HLCode,sum(Stock*(Violation<2 AND (State=0 OR (State=1 AND NOT isActual))))*(NOT EXISTS(SELECT 1 FROM tblPROutletContracts_E ce, tblPRContractTemplate t LEFT JOIN tblPROutletContracts co ON co.OlContractId=ce.OlContractId WHERE ce.PrctId=t.PrctId AND ce.Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND t.HLCode=pt.HLCode AND (ce.Status!=ifnull(co.Status,-1) OR (ce.Violation!=ifnull(co.Violation,-1))))) Stock,ifnull(max(isActual AND State=1 AND Violation=0),0) isPureActive " +
                        "FROM (" +
                            "SELECT prctId, HLCode,(julianday('now','localtime','start of day') BETWEEN julianday(DateStart,'start of day') AND julianday(DateEnd,'start of day')) isActual " +
                            "FROM tblPRContractTemplate t " +
                            "WHERE ifnull(BonusId,0)=0" +
                        ") pt " +
                        "LEFT JOIN (" +
                            "SELECT prctId, Stock, State, Violation " +
                            "FROM tblPROutletContracts " +
                            "WHERE NOT EXISTS(SELECT 1 FROM tblPROutletContracts_E WHERE OlContractId=tblPROutletContracts.OlContractId) AND Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                            "UNION ALL " +
                            "SELECT prctId, Stock, State, Violation " +
                            "FROM tblPROutletContracts_E " +
                            "WHERE Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND (State=1 OR EXISTS(SELECT 1 FROM tblPROutletContracts WHERE OlContractId=tblPROutletContracts_E.OlContractId))" +
                        ") pc ON pc.PrctId=pt.PrctId " +
                        "GROUP BY HLCode) pr, tblProducts pp " +
                    "WHERE pr.HLCode=pp.HLCode";
            // Yields no rows but the same columns, so joins against it leave pricing_maxQty null
            // and the copy query's ifnull falls back to the 999999999.999 limit.
            sPRICING_STOCK_FILTER_FAKE_QUERY = "SELECT null Product_id, null pricing_maxQty WHERE 0";
            // The first corrector caps each pricing product's quantity by what remains of
            // pricing_maxQty after the lines of the same HLCode that have a lower Product_id. For
            // example, maxQty 10 with earlier lines summing 7 caps a line of 5 at 3, and earlier
            // lines summing 12 give 0. The lowest Product_id in a group has no earlier line, so
            // the inner join drops it and it keeps its quantity.
            sORDER_COPY_PRICING_CORRECTOR_QUERIES = new String[]{
                    //Limit quantities of pricing action products by the stock left after other products of the same HLCode
                    "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice," +
                            " IsReturnable, Product_qty, VAT, PromotionPeriodId, Edit)" +
                            " SELECT [orderTo], d.Product_Id, max(d.Price), max(d.Discount), max(d.BasePrice)," +
                            " max(d.IsReturnable), min(d.Product_qty, max(d.pricing_maxQty-sum(s.Product_qty), 0.0))," +
                            "max(d.VAT), max(d.PromotionPeriodId), max(d.Edit)" +
                            " FROM (SELECT o.*, p.HLCode, pr.pricing_maxQty FROM tblOutletOrderD o, tblProducts p," +
                            " ([pricingStockFilterQuery]) pr" +
                            " WHERE o.OrderNo=[orderTo] AND o.Edit!=0 AND o.Product_id=p.Product_id AND o.Product_id=pr.Product_id AND pr.pricing_maxQty>0) d," +
                            " (SELECT o.Product_id, o.Product_qty, p.HLCode FROM tblOutletOrderD o, tblProducts p, " +
                            "([pricingStockFilterQuery]) pr " +
                            "WHERE o.OrderNo=[orderTo] AND o.Edit!=0 AND o.Product_id=p.Product_id AND o.Product_id=pr.Product_id" +
                            " AND pr.pricing_maxQty>0) s" +
                            " WHERE d.HLCode=s.HLCode AND d.Product_id>s.Product_id GROUP BY d.Product_Id",
                    //Remove rows left with neither quantity nor returnables
                    "DELETE FROM tblOutletOrderD WHERE OrderNo=[orderTo] AND Edit!=0 AND NOT (Product_qty+IsReturnable)>0"
            };
            // Lowers warehouse stock by each line of the order and sets SyncStatus 1, but only for
            // warehouses with stock accounting on. It subtracts every line's full quantity from
            // the current stock, so it belongs once in a block, after the quantities are final.
            sSTOCK_CHANGE_QUERY = "REPLACE INTO tblProductStocks (W_Id, Product_Id, Stock, Required, Inistock, StartingStock, SyncStatus)"
                    + " SELECT DISTINCT s.w_id, s.product_id, s.stock-d.product_qty, s.Required, s.Inistock, s.StartingStock, 1"
                    + " FROM tblOutletOrderH h, tblWarehouses w, tblOutletOrderD d, tblProductStocks s"
                    + " WHERE h.orderno=[orderNo] AND h.edit!=0 AND h.w_id=w.w_id AND w.stockAccounting!=0"
                    + " AND h.orderNo=d.orderNo AND h.w_id=s.w_id AND d.product_id=s.product_id";
            // Core copy: reads lines of [orderFrom] with Edit 0 and keeps only products with a
            // positive price in the destination pay form's price list. It writes them into
            // [orderTo] with that price as both Price and BasePrice, and with the header's Edit
            // capped at 1. Discount comes from the discount subquery only when the pay form or a
            // preference row allows it and the product isn't a pricing product. Quantity example:
            // ordered 3, minimum 6, stock 4 and no pricing limit give
            // min(max(3,6),4,999999999.999) = 4. An ordered 0 stays 0, and such a row survives
            // only if it is returnable.
            sCOPY_ORDER_QUERY = "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice," +
                    " IsReturnable, Product_qty, VAT, PromotionPeriodId," +
                    " DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo," +
                    " Edit)" +
                    " SELECT [orderTo], Product_id, Price, Discount, Price, IsReturnable, Qty, VAT, " +
                    "PromotionPeriodId," +
                    " DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo," +
                    " Edit" +
                    " FROM (" +
                    "SELECT od.Product_id," +
                    "pl.Price," +
                    "ifnull(x.allowDiscounts*(pricing.Product_id IS NULL)*od.Discount, 0.0) Discount," +

                    //quantity is the least of the following
                    "min(max(od.Product_qty,ifnull(od.uplMinQty,0)*(od.Product_qty>0))," +  //1) ordered qty raised to the minimal qty; stays 0 if qty==0
                    "max(x.dontCheckStocks*999999999.999,ifnull(s.Stock, 0.0))," +          //2) stock qty; 999999999.999 if stocks are not checked
                    "ifnull(pricing_maxQty, 999999999.999)" +                               //3) pricing_maxQty for pricing actions; 999999999.999 for anything else
                    ") Qty," +

                    "od.IsReturnable," +
                    "od.PromotionPeriodId," +
                    "od.VAT," +
                    "od.DiscountWithoutPromo, od.BasePriceWithoutPromo, od.QtyWithoutPromo," +
                    "x.Edit" +
                    " FROM (" +
                    "SELECT o.PayForm_id,o.OlCard_id,o.W_id," +
                    "min(o.Edit, 1) Edit, " +
                    "(NOT StockAccounting OR StockNegative) dontCheckStocks," +
                    "EXISTS(SELECT 1 FROM tblPayForms pf WHERE pf.PayForm_id=o.PayForm_id AND (pf.AllowPredefinedDiscounts OR EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=-21 AND prefValue>0))) allowDiscounts," +
                    "NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=19 AND prefValue='1') noTareSupport," +
                    "(SELECT Ol_id FROM tblOutletCardH WHERE OlCard_id=o.OlCard_id AND Edit=1) Ol_id" +
                    " FROM tblOutletOrderH o, tblWarehouses w WHERE o.OrderNo=[orderTo] AND o.Edit!=0 AND o.W_id=w.W_id" +
                    ") x, " +
                    "(" +
                        "SELECT d.Product_id,d.Product_qty,d.IsReturnable,d.DiscountWithoutPromo,d.BasePriceWithoutPromo,d.QtyWithoutPromo,p.VAT,psd.Discount,psd.PromotionPeriodId,mq.uplMinQty" +
                        " FROM [tblOutletOrderD] d,tblProducts p,(SELECT count(*)=0 noTareSupport FROM tblPreferences WHERE pref_id=19 AND prefValue='1') t,(SELECT OlCard_id FROM tblOutletOrderH WHERE OrderNo=[orderTo] AND Edit!=0) v" +
                        " LEFT JOIN ([discountSubquery]) psd ON d.Product_id=psd.Product_id" +
                        " LEFT JOIN ([minQtySubquery]) mq ON d.Product_id=mq.Product_id" +
                        " [distributionNecessaryQuery]" +
                        "WHERE d.OrderNo=[orderFrom] AND d.Edit=0 AND (d.Product_qty+d.IsReturnable*t.noTareSupport)>0 AND NOT EXISTS(SELECT 1 FROM tblOutletBonuses WHERE BonuseId=d.product_id) AND d.Product_id=p.Product_id AND (p.IsTare=0 OR t.noTareSupport)" +
                        " AND (NOT [distributionNecessaryCondition] OR EXISTS(SELECT 1 FROM tblOutletDistribution di WHERE di.OLCard_Id=v.OLCard_Id AND di.Product_id=p.Product_id AND di.Edit=1))) od" +
                    " INNER JOIN tblPriceList pl ON pl.PayForm_id=x.PayForm_id AND pl.Product_id=od.Product_id" +
                    " AND pl.Price>0" +
                    " LEFT JOIN tblProductStocks s ON x.W_id=s.W_id AND s.Product_Id=od.Product_Id" +
                    " LEFT JOIN ([pricingStockFilterQuery]) pricing ON pricing.Product_id=od.Product_id" +
                    " ) p" +
                    " WHERE Qty>0 OR IsReturnable > 0 "
            ;
            // Copies promo rows of [orderFrom] into the edited promo table for [orderTo] with Edit
            // 1. Line promos are copied as they are, and header promos get Product_Id -1. Each
            // source line listed in tmpProductPromoDiscounts that lacks a protected ActionType 0
            // promo gets a new protected row. Its ActivationOrder is one past the line's highest,
            // so a highest of 2 gives 3 and no existing promo gives 1.
            sCOPY_PROMO_QUERY =
                    "REPLACE INTO tblOutletOrderDPromo_E" +
                    " (OrderNo, ActivationOrder, Product_Id, ActionType, PromoActivities_ID, ContractTerm_ID, Price, Discount, OrderedQty, Protected, Edit, MaxBonusProductQty)" +
                    " SELECT [orderTo], ActivationOrder, Product_Id, ActionType, PromoActivities_ID, ContractTerm_ID, Price, Discount, OrderedQty, Protected, 1, MaxBonusProductQty" +
                    " FROM tblOutletOrderDPromo" +
                    " WHERE OrderNo = [orderFrom]" +
                    " UNION ALL" +
                    " SELECT [orderTo], ActivationOrder, -1, ActionType, PromoActivities_ID, ContractTerm_ID, null, Discount, null, Protected, 1, null" +
                    " FROM tblOutletOrderHPromo" +
                    " WHERE OrderNo = [orderFrom]" +
                    " UNION ALL" +
                    " SELECT [orderTo],ifnull((SELECT max(ActivationOrder) FROM tblOutletOrderDPromo p WHERE od.OrderNo=p.OrderNo AND od.Product_Id=p.Product_Id), 0)+1,od.Product_Id,0,-1,NULL,NULL,0.0,NULL,1,1,NULL" +
                    " FROM tblOutletOrderD od, tmpProductPromoDiscounts ppd LEFT JOIN tblOutletOrderDPromo oodp ON od.OrderNo=oodp.OrderNo AND od.Product_Id=oodp.Product_Id AND oodp.ActionType=0 AND oodp.Protected=1" +
                    " WHERE od.OrderNo  = [orderFrom] AND od.Product_Id=ppd.Product_Id AND oodp.OrderNo IS NULL";
            // Has no WHERE clause, so it clears the whole edited promo table; it is queued right
            // before the promo copy, so after the block only the copied rows remain there.
            sDELETE_PROMO_QUERY = "DELETE FROM tblOutletOrderDPromo_E ";
            // Lists the edited lines of an order whose product has a positive pricing limit,
            // together with their quantities, as input for the pricing stock updates.
            sGET_PRICING_ACTION_PRODUCTS_STOCK_CHANGE_LIST_QUERY =
                    "SELECT d.Product_id, d.Product_qty" +
                    " FROM tblOutletOrderD d, ([pricingStockFilterQuery]) pr" +
                    " WHERE d.OrderNo=[orderNo] AND d.Edit!=0 AND d.Product_id=pr.Product_id" +
                    " AND pricing_maxQty>0";
        }

        /**
         * Runs whatever block was built last, then fires the notifier list chosen when the
         * instance was created.
         */
        public void execute() {
            MainDbProvider.execBlock(mSqlCommandBlock);
            Notifier.fireEvents(mNotificationTags);
        }

        /**
         * Copies the lines of the template with this id into order orderNoTo. The id is placed
         * inside single quotes with each quote doubled, so an id such as a'b stays one SQL string
         * literal. The block runs the line copy, then the promo reset and copy, then pricing
         * correction, then the stock decrease and finally the auto-pack statements.
         */
        public void init(String templateId, final long orderNoTo) {
            final ArrayList<String> tmpCommands = new ArrayList<>();
            String sALLOWED_PRODUCT_FILTER_DISTRIBUTION_NECESSARY, sALLOWED_PRODUCT_FILTER_SELECTIVE_DISTRIBUTION;
            // With the preference off, the condition is 0, so NOT 0 lets every product through.
            // With it on and no selective distribution, the condition is 1, so each product needs
            // an edited distribution row in the destination visit. With selective distribution,
            // only products the joined query marks distributionNecessary need one.
            if (Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()) {
                if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
                    sALLOWED_PRODUCT_FILTER_SELECTIVE_DISTRIBUTION =
                            "LEFT JOIN (" + OrderRecommendedParamHolder.getSelectiveDistributionQuery() + ") dc ON d.Product_id=dc.Productid ";
                    sALLOWED_PRODUCT_FILTER_DISTRIBUTION_NECESSARY = "ifnull(distributionNecessary!=0,0)";
                } else {
                    sALLOWED_PRODUCT_FILTER_SELECTIVE_DISTRIBUTION =
                            "";
                    sALLOWED_PRODUCT_FILTER_DISTRIBUTION_NECESSARY = "1";
                }
            } else {
                sALLOWED_PRODUCT_FILTER_SELECTIVE_DISTRIBUTION =
                            "";
                sALLOWED_PRODUCT_FILTER_DISTRIBUTION_NECESSARY = "0";
            }

            // template rows are read as a pseudo order numbered -1001
            String copyCmd = sCOPY_ORDER_QUERY
                    .replace("[tblOutletOrderD]", sORDER_COPY_FROM_TEMPLATE
                                                 .replace("[Template_Id]", templateId.replace("'", "''")))
                    .replace("[orderFrom]", "-1001")
                    .replace("[orderTo]", Long.toString( orderNoTo ))
                    .replace("[minQtySubquery]", ProductCache.getMinProductQtySubquery())
                    .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                    .replace("[distributionNecessaryQuery]", sALLOWED_PRODUCT_FILTER_SELECTIVE_DISTRIBUTION)
                    .replace("[distributionNecessaryCondition]", sALLOWED_PRODUCT_FILTER_DISTRIBUTION_NECESSARY);
            // The pricing filter chosen here follows the same preference as the correctors added
            // below, so the copy and the correction use one definition of pricing products.
            if (Preferences.getObj().B_PRICING_ENABLED.get())
                copyCmd = copyCmd.replace("[pricingStockFilterQuery]", sPRICING_STOCK_FILTER_REAL_QUERY);
            else
                copyCmd = copyCmd.replace("[pricingStockFilterQuery]", sPRICING_STOCK_FILTER_FAKE_QUERY);

            // The line copy goes first, because every later statement reads the copied lines of
            // orderNoTo.
            tmpCommands.add( copyCmd );
            // Promo rows are reset and copied only when the promo preference is set.
            if (Preferences.getObj().B_USE_INBEV_PROMO.get()) {
                tmpCommands.add(sDELETE_PROMO_QUERY);
                tmpCommands.add(sCOPY_PROMO_QUERY
                                .replace("[orderTo]",  Long.toString( orderNoTo) )
                                .replace("[orderFrom]", "-1001"));
            }

            // Correctors run after the copy because they cap quantities of lines that already
            // exist in orderNoTo.
            if (Preferences.getObj().B_PRICING_ENABLED.get()) {
                for (String fixPricingQuery : sORDER_COPY_PRICING_CORRECTOR_QUERIES)
                    tmpCommands.add(fixPricingQuery
                           .replace("[orderTo]",  Long.toString( orderNoTo ) )
                           .replace("[pricingStockFilterQuery]", sPRICING_STOCK_FILTER_REAL_QUERY));
            }


            // The stock decrease follows pricing correction, so stocks fall by the corrected
            // quantities.
            tmpCommands.add(
                    sSTOCK_CHANGE_QUERY
                    .replace("[orderNo]", Long.toString( orderNoTo ) ));

            // A null result adds nothing to the block.
            final String[] autoPackSupportQueries = DBProductsOrdered.AutoPackSupport.getAutoPackSupportQueries(orderNoTo);
            if (autoPackSupportQueries != null)
                Collections.addAll(tmpCommands, autoPackSupportQueries);

            // Replaces any block built earlier on this instance.
            mSqlCommandBlock = tmpCommands.toArray(new String[0]);
        }

        /**
         * Same pipeline as the template overload, but it reads the real lines of orderNoFrom; the
         * preference branches here mirror those above and need to change together with them.
         */
        public void init(final long orderNoFrom, final long orderNoTo) {
            final ArrayList<String> tmpCommands = new ArrayList<>();
            String sALLOWED_PRODUCT_FILTER_DISTRIBUTION_NECESSARY, sALLOWED_PRODUCT_FILTER_SELECTIVE_DISTRIBUTION;
            if (Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()) {
                if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
                    sALLOWED_PRODUCT_FILTER_SELECTIVE_DISTRIBUTION =
                            "LEFT JOIN (" + OrderRecommendedParamHolder.getSelectiveDistributionQuery() + ") dc ON d.Product_id=dc.Productid ";
                    sALLOWED_PRODUCT_FILTER_DISTRIBUTION_NECESSARY = "ifnull(distributionNecessary!=0,0)";
                } else {
                    sALLOWED_PRODUCT_FILTER_SELECTIVE_DISTRIBUTION =
                            "";
                    sALLOWED_PRODUCT_FILTER_DISTRIBUTION_NECESSARY = "1";
                }
            } else {
                sALLOWED_PRODUCT_FILTER_SELECTIVE_DISTRIBUTION =
                        "";
                sALLOWED_PRODUCT_FILTER_DISTRIBUTION_NECESSARY = "0";
            }

            // Here [tblOutletOrderD] becomes the plain table, so the source lines are those with
            // OrderNo=orderNoFrom and Edit=0.
            String copyCmd = sCOPY_ORDER_QUERY
                    .replace("[tblOutletOrderD]", "tblOutletOrderD")
                    .replace("[orderFrom]", Long.toString( orderNoFrom ))
                    .replace("[orderTo]", Long.toString( orderNoTo ))
                    .replace("[minQtySubquery]", ProductCache.getMinProductQtySubquery())
                    .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                    .replace("[distributionNecessaryQuery]", sALLOWED_PRODUCT_FILTER_SELECTIVE_DISTRIBUTION)
                    .replace("[distributionNecessaryCondition]", sALLOWED_PRODUCT_FILTER_DISTRIBUTION_NECESSARY);
            if (Preferences.getObj().B_PRICING_ENABLED.get())
                copyCmd = copyCmd.replace("[pricingStockFilterQuery]", sPRICING_STOCK_FILTER_REAL_QUERY);
            else
                copyCmd = copyCmd.replace("[pricingStockFilterQuery]", sPRICING_STOCK_FILTER_FAKE_QUERY);

            tmpCommands.add( copyCmd );

            // Promo rows come from orderNoFrom's promo tables rather than from the template pseudo
            // order.
            if (Preferences.getObj().B_USE_INBEV_PROMO.get()) {
                tmpCommands.add(sDELETE_PROMO_QUERY);
                tmpCommands.add(sCOPY_PROMO_QUERY
                                .replace("[orderTo]",  Long.toString( orderNoTo ))
                                .replace("[orderFrom]", Long.toString( orderNoFrom)));
            }

            // As in the template overload, pricing correction runs only when pricing is enabled
            // and after the copy.
            if (Preferences.getObj().B_PRICING_ENABLED.get()) {
                for (String fixPricingQuery : sORDER_COPY_PRICING_CORRECTOR_QUERIES)
                    tmpCommands.add(fixPricingQuery
                                    .replace("[orderTo]",  Long.toString( orderNoTo ))
                                    .replace("[pricingStockFilterQuery]", sPRICING_STOCK_FILTER_REAL_QUERY));
            }

            // Stock decrease for the destination order, after quantities are final.
            tmpCommands.add( sSTOCK_CHANGE_QUERY
                                .replace("[orderNo]", Long.toString( orderNoTo ) ));

            // Auto-pack statements for the destination order are appended last, when any are
            // returned.
            final String[] autoPackSupportQueries = DBProductsOrdered.AutoPackSupport.getAutoPackSupportQueries(orderNoTo);
            if (autoPackSupportQueries != null)
                Collections.addAll(tmpCommands, autoPackSupportQueries);

            mSqlCommandBlock = tmpCommands.toArray(new String[0]);
        }

        /**
         * Builds, stores and returns one pricing stock update per edited pricing line of the
         * order; with pricing off, it stores and returns an empty block. Either way this
         * overwrites any block built by init, so a later execute runs only these updates.
         */
        public String[] initPricingActionProductsStockSQLBlock(long orderNoTo) {
            if (Preferences.getObj().B_PRICING_ENABLED.get()) {
                final ArrayList<String> updateCommands = new ArrayList<>();
                // try-with-resources closes the cursor even if building an update throws.
                try (final Cursor crs = MainDbProvider.query(sGET_PRICING_ACTION_PRODUCTS_STOCK_CHANGE_LIST_QUERY
                        .replace("[pricingStockFilterQuery]", sPRICING_STOCK_FILTER_REAL_QUERY)
                        .replace("[orderNo]", Long.toString(orderNoTo)))) {
                    while (crs.moveToNext()) {
                        // Column 0 is Product_id read as an int, and column 1 is the line quantity
                        // read as a double.
                        updateCommands.add(DbPricingJoinStatic.UPDATE.getReplaceSql(crs.getInt(0), crs.getDouble(1)));
                    }
                }
                return ( mSqlCommandBlock = updateCommands.toArray(new String[0]) );
            }
            else
                return ( mSqlCommandBlock = new String[0] );
        }
    }

    /**
     * True only when the query returns a row whose IsModeEquals is nonzero.
     */
    public static boolean isDistributionModeEquals(long sourceVisitId, long destinationOrderNumber) {
        final CheckCursorSqlCommandSource source = new CheckCursorSqlCommandSource(sourceVisitId,
                                                            destinationOrderNumber,
                                                            eMode.eDistribution);
        // A null result is treated as not equal.
        Integer isModeEquals = MainDbProvider.queryFor(
                cursor -> cursor.getInt( cursor.getColumnIndex("IsModeEquals")) ,
                source.getSqlCommand());
        return isModeEquals!=null && isModeEquals!=0;
    }

    /**
     * Same as the distribution check, but it compares FacingCaptureMode.
     */
    public static boolean isFacingModeEquals(long sourceVisitId, long destinationOrderNumber) {
        CheckCursorSqlCommandSource source = new CheckCursorSqlCommandSource(sourceVisitId,
                                                            destinationOrderNumber,
                                                            eMode.eFacing);
        Integer isModeEquals = MainDbProvider.queryFor(
                cursor -> cursor.getInt(cursor.getColumnIndex("IsModeEquals")),
                source.getSqlCommand());
        return isModeEquals!=null && isModeEquals!=0;
    }

    /**
     * True when the visit owning this order already has an edited facing or distribution row.
     */
    public static boolean isCheckedDistributionOrFacing(long orderNumber) {
        DistributionFacingCommandSource source = new DistributionFacingCommandSource(orderNumber);
        source.setQueryCheckDF();
        return MainDbProvider.hasRows(source.getSqlCommand());
    }

    /**
     * True when the order has at least one line whose Edit is nonzero.
     */
    public static boolean isSomethingOrdered(long orderNumber)
    {
        DistributionFacingCommandSource source = new DistributionFacingCommandSource(orderNumber);
        source.setQueryCheckOrder();
        return MainDbProvider.hasRows(source.getSqlCommand());
    }

    /**
     * Builds a one-column query that compares a capture mode of a source visit, whose header has
     * Edit 0, with that of the visit owning a destination order, where both the header and the
     * order are edited.
     */
    public static class CheckCursorSqlCommandSource {
        private final long sourceId;
        private final long destinationId;
        private String sqlCmd;

        /**
         * Any mode other than eDistribution selects the facing query.
         */
        public CheckCursorSqlCommandSource (long inSourceId, long inDestinationId, eMode eMode) {
            sourceId = inSourceId;
            destinationId = inDestinationId;
            if (eMode==eMode.eDistribution)
                updateDistributionCmd();
            else
                updateFacingCmd();
        }

        public void updateDistributionCmd() {
            // IFNULL turns a missing destination, or a null mode on either side, into 0, so it
            // reads as not equal; a missing source yields no row at all.
            String s="SELECT IFNULL(destination.mode=source.mode,0) AS IsModeEquals FROM " +
                            "(SELECT source.OlCard_Id, source.DistributionCaptureMode AS mode FROM tblOutletCardH source" +
                                " WHERE  source.OlCard_Id=[SOURCE_VISIT_ID] AND source.Edit=0 ) source" +
                                " LEFT JOIN (SELECT ch.OlCard_Id, ch.DistributionCaptureMode AS mode FROM tblOutletCardH ch, tblOutletOrderH oh" +
                                    " ON ch.OlCard_Id=oh.OlCard_Id WHERE oh.Edit <> 0 AND ch.Edit <> 0 AND oh.OrderNo=[DESTINATION_ORDER_NO]) destination";
            sqlCmd = s;
        }

        public void updateFacingCmd() {
            // Same shape as the distribution query, reading FacingCaptureMode on both sides.
            String s="SELECT IFNULL(destination.mode=source.mode,0) AS IsModeEquals FROM " +
                    "(SELECT source.OlCard_Id, source.FacingCaptureMode AS mode FROM tblOutletCardH source" +
                    " WHERE  source.OlCard_Id=[SOURCE_VISIT_ID] AND source.Edit=0 ) source" +
                    " LEFT JOIN (SELECT ch.OlCard_Id, ch.FacingCaptureMode AS mode FROM tblOutletCardH ch, tblOutletOrderH oh" +
                    " ON ch.OlCard_Id=oh.OlCard_Id WHERE oh.Edit <> 0 AND ch.Edit <> 0 AND oh.OrderNo=[DESTINATION_ORDER_NO]) destination";
            sqlCmd = s;
        }

        /**
         * Substitutes the ids into the stored text itself, so later calls find no markers left and
         * return the same text.
         */
        public String getSqlCommand() {
            sqlCmd = sqlCmd.replace("[SOURCE_VISIT_ID]", String.valueOf(sourceId));
            sqlCmd = sqlCmd.replace("[DESTINATION_ORDER_NO]", String.valueOf(destinationId));
            return sqlCmd;
        }
    }
}
