/*
 * Builds SQLite SQL text for pricing contracts by putting values into placeholder strings with
 * String.replace. QUERY gives a LEFT JOIN fragment that adds the aliases pricing and promoStocks
 * to a product query. It also gives a boolean CASE clause that reads those aliases to decide which
 * product rows show, so the clause only works in a query that also carries the join. UPDATE builds
 * REPLACE INTO statements that move bonus stock between contracts: one writes changed stocks into
 * the edit table tblPROutletContracts_E for the outlet whose card has Edit=1, the other adds an
 * order's bonus quantities back into saved tblPROutletContracts rows.
 */
package com.solroren.sw.SWE.db.units.Pricing;

import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.Locale;

public class DbPricingJoinStatic {

    private DbPricingJoinStatic() {
    }

    public static final class QUERY {

        private QUERY() {
        }

        /**
         * pricing keeps State=1 contracts, each edited tblPROutletContracts_E row taking the place
         * of its saved copy, matched to the product's HlCode for the outlet whose card has Edit=1,
         * only while today lies within DateStart..DateEnd by whole days; NoViolation uses bitwise
         * &, so it is 1 only for State=1 and Violation=0. promoStocks sums, per HLCode, that
         * outlet's saved contracts with template BonusId null or 0, Violation<2, and inactive or
         * out of date; StockSumByHLCodePromo prefers each edited stock, the Real column uses saved
         * stock only. HasNoActiveContractByHLCode is 1 when no active in-date saved such contract,
         * nor edited State 0 or 1 one without a saved row, has that HLCode.
         */
        @SuppressWarnings("FieldCanBeLocal")
        private static String LEFT_JOIN_PRICING_CONTRACT_INFO =
                " LEFT JOIN (" +
                        "SELECT ct.HlCode, contracts.Ol_Id, ct.BonusId, ct.DateStart, ct.DateEnd," +
                        "(1)HasActiveContract," +
                        "(contracts.State=1 & contracts.Violation=0)NoViolation " +
                        "FROM tblPRContractTemplate ct," +
                        "(SELECT Ol_Id, PrctId, State, Violation FROM tblPROutletContracts_E ce " +
                        "UNION ALL " +
                        "SELECT Ol_Id, PrctId, State, Violation FROM tblPROutletContracts c " +
                        "WHERE NOT EXISTS(SELECT 1 FROM tblPROutletContracts_E in_ce WHERE in_ce.OlContractId=c.OlContractId)" +
                        ") contracts " +
                        "ON contracts.PrctId=ct.PrctId " +
                        "AND State=1) " +
                        "pricing ON pricing.HlCode=[PRODICTS_ALIAS].HlCode " +
                        "AND pricing.Ol_Id=(SELECT Ol_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                        "AND julianday('now','localtime','start of day') BETWEEN julianday(pricing.DateStart,'start of day') AND julianday(pricing.DateEnd,'start of day') " +
                        "LEFT JOIN (" +
                        "SELECT (SUM(IFNULL(ce.Stock,c.Stock)))StockSumByHLCodePromo, SUM(c.Stock)StockSumByHLCodePromoReal, ct.HLCode," +
                        "(ct.HlCode " +
                        "NOT IN (" +
                        "SELECT ct.HLCode " +
                        "FROM tblPROutletContracts c, tblPRContractTemplate ct " +
                        "ON c.PrctId=ct.PrctId " +
                        "AND IFNULL(ct.BonusId,0)=0 " +
                        "AND c.State=1 " +
                        "AND julianday('now','localtime','start of day') BETWEEN julianday(ct.DateStart,'start of day') AND julianday(ct.DateEnd,'start of day') " +
                        "AND c.OL_ID=(SELECT Ol_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                        "UNION ALL " +
                        "SELECT ct.HLCode FROM tblPROutletContracts_E ce, tblPRContractTemplate ct " +
                        "ON ce.PrctId=ct.PrctId " +
                        "AND IFNULL(ct.BonusId,0)=0 " +
                        "AND ce.State IN (0,1) " +
                        "AND NOT EXISTS(SELECT 1 FROM tblPROutletContracts in_c WHERE in_c.OlContractId=ce.OlContractId) " +
                        ")) HasNoActiveContractByHLCode " +
                        "FROM tblPROutletContracts c, tblPRContractTemplate ct " +
                        "ON c.PrctId=ct.PrctId " +
                        "AND IFNULL(ct.BonusId,0)=0 " +
                        "AND c.Violation<2 " +
                        "AND (c.State=0 OR julianday('now','localtime','start of day') NOT BETWEEN julianday(ct.DateStart,'start of day') AND julianday(ct.DateEnd,'start of day')) " +
                        "AND c.OL_Id=(SELECT Ol_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                        "LEFT JOIN tblPROutletContracts_E ce ON ce.OlContractId=c.OlContractId " +
                        "GROUP BY ct.HLCode) " +
                        "promoStocks ON promoStocks.HLCode=[PRODICTS_ALIAS].HLCode ";

        /**
         * Has no ON clause and yields one row of NULLs per alias, so every product row stays and
         * the same column names resolve. The show clause then falls to its ELSE branch and, since
         * AND binds tighter than OR and IFNULL(NULL,0)>0 is false, reduces to IsBonuse=0 OR
         * (ordered quantity non-zero AND some template names this Product_Id as its BonusId).
         */
        @SuppressWarnings("FieldCanBeLocal")
        private static String LEFT_JOIN_PRICING_CONTRACT_INFO_FAKE =
                " LEFT JOIN (" +
                        "SELECT null HlCode, null Ol_Id, null BonusId, null DateStart, null DateEnd, null HasActiveContract, null NoViolation" +
                        ") pricing " +
                        "LEFT JOIN (SELECT null StockSumByHLCodePromo, null StockSumByHLCodePromoReal, null HasNoActiveContractByHLCode) " +
                        "promoStocks ";


        /**
         * Reads the B_PRICING_ENABLED preference on each call. When on, every [PRODICTS_ALIAS] is
         * replaced by the given alias, so "p" gives pricing.HlCode=p.HlCode; when off, the alias
         * is unused and the all-null join is returned.
         */
        public static String getJoinPricing(String productTableAlias) {
            return Preferences.getObj().B_PRICING_ENABLED.get()
                    ? LEFT_JOIN_PRICING_CONTRACT_INFO.replace("[PRODICTS_ALIAS]", productTableAlias)
                    : LEFT_JOIN_PRICING_CONTRACT_INFO_FAKE;
        }

        /**
         * With an active in-date contract whose BonusId is null or 0, a row shows only if IsBonuse
         * matches NoViolation: bonus products when there is no violation, regular ones otherwise.
         * Without one, a row shows if it is regular, or if the order-detail alias holds a non-zero
         * quantity and some template uses this Product_Id as its BonusId, or if saved promo stock
         * for the HLCode is above 0 and the HLCode has no active contract. By SQL precedence the
         * terms group as A OR (B AND C) OR (D AND E).
         */
        private static final String SHOW_PROMO_BONUS_CLAUSE =
                " CASE WHEN pricing.HasActiveContract NOT NULL AND IFNULL(pricing.BonusId,0)=0 " +
                        "THEN (CASE WHEN pricing.NoViolation THEN [PRODICTS_ALIAS].IsBonuse=1 ELSE [PRODICTS_ALIAS].IsBonuse=0 END) " +
                        "ELSE (" +
                        "[PRODICTS_ALIAS].IsBonuse=0" +
                        " OR (ifnull([ORDER_D_ALIAS].Product_QTY,0)" +
                        " AND EXISTS(SELECT 1 FROM tblPRContractTemplate WHERE BonusId=[PRODICTS_ALIAS].Product_Id))" +
                        "OR (IFNULL(promoStocks.StockSumByHLCodePromoReal,0)>0)" +
                        " AND HasNoActiveContractByHLCode" +
                        ")END ";

        public static String getPricingShowPromoBonusClause(
                @SuppressWarnings("SameParameterValue") String productTableAlias,
                String orderDTableAlias
        ) {
            // The two placeholders differ, so the order of these two replacements does not change
            // the result.
            String sql = SHOW_PROMO_BONUS_CLAUSE.replace("[PRODICTS_ALIAS]", productTableAlias);
            return sql.replace("[ORDER_D_ALIAS]", orderDTableAlias);
        }

    }

    public static final class UPDATE {

        private UPDATE() {
        }

        /**
         * Contracts of the outlet whose card has Edit=1, each edited row in place of its saved
         * copy, with Violation<2 and either State=0 or out of date, limited to the HLCode of
         * [PRODUCT_ID]. In SQLite, LIKE compares ASCII letters case-insensitively, and any % or _
         * in the product's HLCode acts as a wildcard.
         */
        private static final String PRICING_TABLE_EDITED = "(" +
                "SELECT pricing.*,ct.HLCode FROM tblPRContractTemplate ct," +
                "(" +
                "SELECT OlContractId,prctId,OL_Id,OLCard_Id,ActivationDate,CustomCancelReason,ConcPriceCalcValue,PriceOutTarget,PriceOutConc,Discount,Violation,State,Status,Stock FROM tblPROutletContracts_E ce " +
                "UNION ALL " +
                "SELECT OlContractId,prctId,OL_Id,OLCard_Id,ActivationDate,CustomCancelReason,ConcPriceCalcValue,PriceOutTarget,PriceOutConc,Discount,Violation,State,Status,Stock FROM tblPROutletContracts c " +
                "WHERE NOT EXISTS (SELECT 1 FROM tblPROutletContracts_E in_ce WHERE in_ce.OlContractId=c.OlContractId)" +
                " ) pricing ON pricing.PrctId=ct.PrctId AND Violation<2 AND (State=0 OR julianday('now','localtime','start of day') NOT BETWEEN julianday(ct.DateStart,'start of day') AND julianday(ct.DateEnd,'start of day')) " +
                "AND ct.HLCode LIKE (SELECT HLCode FROM tblProducts WHERE Product_Id=[PRODUCT_ID]) " +
                "AND pricing.Ol_Id=(SELECT Ol_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)" +
                ")";

        /**
         * All saved contracts, with their template's HLCode, of the outlet linked to order
         * [ORDER_NO] through its card; it filters on neither state, violation nor dates.
         */
        private static final String PRICING_TABLE_SAVED = "(" +
                "SELECT c.*,ct.HLCode FROM tblPRContractTemplate ct, tblPROutletContracts c " +
                "ON c.PrctId=ct.PrctId " +
                "AND c.OL_Id=(SELECT ch.Ol_Id FROM tblOutletCardH ch, tblOutletOrderH oh ON ch.OlCard_Id=oh.OlCard_Id AND oh.OrderNo=[ORDER_NO])" +
                ")";

        /**
         * Spreads a quantity change VAL over the contracts in [PRICING_TABLE] by ascending
         * OlContractId, StockPrev being the summed stock of all lower ids. VAL>=0 draws stock:
         * with stocks 3 and 5 on ids 1 and 2 and VAL 4, id 1 has 4>3+0 and drops to 0, id 2 has
         * 4>3 and gets 5-(4-3)=4; zero-stock rows are skipped. VAL<0 adds back to one contract
         * only, the lowest id with non-zero stock or else the highest id, so VAL -2 turns that 3
         * into 5. Rows are written with Edit=0 and SyncStatus=1.
         */
        private static final String REPLACE_PRICING_BONUS_STOCKS =
                "REPLACE INTO tblPROutletContracts_E (" +
                        "OlContractId," +
                        "prctId," +
                        "OL_Id," +
                        "OLCard_Id," +
                        "ActivationDate," +
                        "CustomCancelReason," +
                        "ConcPriceCalcValue," +
                        "PriceOutTarget," +
                        "PriceOutConc," +
                        "Discount," +
                        "Violation," +
                        "State," +
                        "Status," +
                        "Dlm," +
                        "Edit," +
                        "SyncStatus," +
                        "Stock" +
                        ") " +
                        "SELECT " +
                        "OlContractId," +
                        "prctId," +
                        "OL_Id," +
                        "OLCard_Id," +
                        "ActivationDate," +
                        "CustomCancelReason," +
                        "ConcPriceCalcValue," +
                        "PriceOutTarget," +
                        "PriceOutConc," +
                        "Discount," +
                        "Violation," +
                        "State," +
                        "Status," +
                        "(julianday('now','localtime'))Dlm," +
                        "(0)Edit," +
                        "(1)SyncStatus," +
                        "(CASE " +
                        "WHEN VAL<0 THEN ( Stock-VAL ) " +
                        "ELSE CASE " +
                        "WHEN VAL>Stock+StockPrev THEN .0 " +
                        "ELSE CASE " +
                        "WHEN VAL>StockPrev THEN Stock-(VAL-StockPrev) " +
                        "ELSE Stock " +
                        "END " +
                        "END " +
                        "END) NewStock " +
                        "FROM ( " +
                        "SELECT " +
                        "OlContractId," +
                        "prctId," +
                        "OL_Id," +
                        "OLCard_Id," +
                        "ActivationDate," +
                        "CustomCancelReason," +
                        "ConcPriceCalcValue," +
                        "PriceOutTarget," +
                        "PriceOutConc," +
                        "Discount," +
                        "Violation," +
                        "State," +
                        "Status," +
                        "pricing.Stock," +
                        "%f AS VAL," +
                        "( SELECT IFNULL(SUM(pricing_internal.Stock),.0) FROM [PRICING_TABLE] pricing_internal WHERE pricing_internal.OlContractId<pricing.OlContractId )StockPrev " +
                        "FROM [PRICING_TABLE] pricing " +
                        ") " +
                        "WHERE (Stock!=0 OR VAL<0) " +
                        "AND OlContractId=( " +
                        "CASE " +
                        "WHEN VAL<0 THEN ( SELECT OlContractId FROM ( SELECT _tbl.OlContractId FROM [PRICING_TABLE] _tbl WHERE _tbl.Stock!=0 ORDER BY _tbl.OlContractId LIMIT 1 ) UNION ALL SELECT OlContractId FROM (SELECT _tbl.OlContractId FROM [PRICING_TABLE] _tbl ORDER BY _tbl.OlContractId DESC LIMIT 1 ) LIMIT 1) " +
                        "ELSE OlContractId " +
                        "END " +
                        ")";

        /**
         * Returns the bonus quantity ordered in [ORDER_NO] to one saved contract per HLCode. That
         * is the lowest-id contract with non-zero stock, or else the highest-id one. MIN(Priority)
         * with GROUP BY makes SQLite take OlContractId from the row holding the minimum. The NOT
         * EXISTS skips an HLCode that has an active in-date contract at the outlet.
         */
        private static final String DELETE_ORDER_PRICING_BONUS_STOCKS_RECALCULATE =
                "REPLACE INTO tblPROutletContracts (" +
                        "OlContractId," +
                        "prctId," +
                        "OL_Id," +
                        "OLCard_Id," +
                        "ActivationDate," +
                        "CustomCancelReason," +
                        "ConcPriceCalcValue," +
                        "PriceOutTarget," +
                        "PriceOutConc," +
                        "Discount," +
                        "Violation," +
                        "State," +
                        "Status," +
                        "Dlm," +
                        "Edit," +
                        "SyncStatus," +
                        "Stock" +
                        ") " +
                        "SELECT " +
                        "oc.OlContractId," +
                        "prctId," +
                        "OL_Id," +
                        "OLCard_Id," +
                        "ActivationDate," +
                        "CustomCancelReason," +
                        "ConcPriceCalcValue," +
                        "PriceOutTarget," +
                        "PriceOutConc," +
                        "Discount," +
                        "Violation," +
                        "State," +
                        "Status," +
                        "(julianday('now','localtime'))Dlm," +
                        "(0)Edit," +
                        "(1)SyncStatus," +
                        "(Stock+BonusOrderedQty) " +
                        "FROM tblPROutletContracts oc, (SELECT p.HLCode,SUM(Product_qty) AS BonusOrderedQty, contracts.OlContractId " +
                        "FROM tblOutletOrderD od, tblProducts p," +
                        "(SELECT OlContractId,HLCode,MIN(Priority) " +
                        "FROM (SELECT OlContractId,HLCode,1 AS Priority " +
                        "FROM (SELECT _tbl.OlContractId,HLCode FROM [PRICING_TABLE] _tbl WHERE _tbl.Stock!=0 AND _tbl.OlContractId= (SELECT MIN(OlContractId) FROM [PRICING_TABLE] minOlContractTbl WHERE minOlContractTbl.Stock!=0 AND minOlContractTbl.HLCode=_tbl.HLCode AND NOT EXISTS (SELECT 1 FROM tblPRContractTemplate ct,tblPROutletContracts c ON c.PrctId=ct.PrctId AND ct.HLCode=_tbl.HLCode AND c.OL_Id=(SELECT ch.Ol_Id FROM tblOutletCardH ch, tblOutletOrderH oh ON ch.OlCard_Id=oh.OlCard_Id AND oh.OrderNo=[ORDER_NO]) AND c.State=1 AND julianday('now','localtime','start of day') BETWEEN julianday(ct.DateStart,'start of day') AND julianday(ct.DateEnd,'start of day')) ) ) firstNonZeroStockContractIdHighPriority " +
                        "UNION ALL " +
                        "SELECT OlContractId, HLCode, 2 AS Priority " +
                        "FROM (SELECT _tbl.OlContractId,HLCode FROM [PRICING_TABLE] _tbl WHERE _tbl.OlContractId= (SELECT MAX(OlContractId) FROM [PRICING_TABLE] maxOlContractTbl WHERE maxOlContractTbl.HLCode=_tbl.HLCode AND NOT EXISTS (SELECT 1 FROM tblPRContractTemplate ct,tblPROutletContracts c ON c.PrctId=ct.PrctId AND ct.HLCode=_tbl.HLCode AND c.OL_Id=(SELECT ch.Ol_Id FROM tblOutletCardH ch, tblOutletOrderH oh ON ch.OlCard_Id=oh.OlCard_Id AND oh.OrderNo=[ORDER_NO]) AND c.State=1 AND julianday('now','localtime','start of day') BETWEEN julianday(ct.DateStart,'start of day') AND julianday(ct.DateEnd,'start of day')) )  ) lastZeroStockContractIdLowPriority " +
                        ") " +
                        "GROUP BY HLCode ) contracts " +
                        "ON p.Product_Id=od.Product_Id AND od.OrderNo=[ORDER_NO] AND p.HLCode=contracts.HLCode " +
                        "AND p.IsBonuse<>0 " +
                        "GROUP BY p.HLCode " +
                        ") contractsWhereNeedToChangeStocks " +
                        "ON oc.OlContractId=contractsWhereNeedToChangeStocks.OlContractId";

        /**
         * [PRODUCT_ID] exists only once PRICING_TABLE_EDITED is put in, so the table must be
         * replaced first. difQtyVal fills %f afterwards; Locale.ENGLISH keeps a decimal point, so
         * 2.5 becomes 2.500000. The assembled text holds no other %, so format sees a single
         * specifier.
         */
        public static String getReplaceSql(int productId, double difQtyVal) {
            return String.format(Locale.ENGLISH, REPLACE_PRICING_BONUS_STOCKS.replace("[PRICING_TABLE]", PRICING_TABLE_EDITED).replace("[PRODUCT_ID]", String.valueOf(productId)), difQtyVal);
        }

        /**
         * [ORDER_NO] also occurs inside PRICING_TABLE_SAVED, so it is replaced after that table is
         * put in, each occurrence getting orderNo as decimal text. Only order lines whose product
         * has IsBonuse<>0 count, and contracts without such lines drop out of the join, so their
         * rows are not rewritten.
         */
        public static String getCancelOrderReplaceBonusStocksSql(long orderNo) {
            return DELETE_ORDER_PRICING_BONUS_STOCKS_RECALCULATE.replace("[PRICING_TABLE]", PRICING_TABLE_SAVED).replace("[ORDER_NO]", String.valueOf(orderNo));
        }

    }
}
