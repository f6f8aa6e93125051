/*
 * Builds SQL text from fixed templates by replacing bracketed placeholders and passing the result
 * through OrderRecommendedParamHolder.doMacroSubstitution, then runs it with MainDbProvider to
 * fill a recommended order, to compute one product's recommended quantity and to answer settings
 * questions. doGlobalRecommendation is the main path. It may first seed distribution rows for the
 * visit, then inserts recommended order lines and, inside one runInTransaction block, caps
 * pricing-action quantities, splits analogs, records history, drops empty lines, lowers stock,
 * runs pack support, updates pricing stock and refreshes discount usage. recommendQty wraps the
 * same main query for a single product inside a formatting query. The class keeps no state of its
 * own; shared state lives in the database tables and in the Preferences and UserPrefs objects.
 */
package com.solroren.sw.SWE.biz.ordering;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;
import com.solroren.sw.SWE.db.units.Pricing.DbPricingJoinStatic;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.analogs.db.DbAnalogs;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.logback.Log;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Runs queries for "Recommended order" feature
 */
public class OrderRecommendedEngine {
    private static final String TAG = OrderRecommendedEngine.class.getSimpleName();

    /**
     * Avg sales formula
     */
    public static final String MARS_AVG_SALES_FORMULA_GUID = "{AC04EF8F-0CDC-497F-9DE1-1E7CB1B5AD58}";
    /**
     * Reads the formula id stored as text in preference 135, casts it to int and returns that
     * type's name; if several rows match, LIMIT 1 keeps the first in localized order.
     */
    private static final String sFORMULA_NAME_QUERY =
            "SELECT OrderRecommendTypeName FROM tblPreferences p, tblOrderRecommendTD r " +
                    "WHERE p.pref_id=135 AND cast(p.prefValue as int)=r.OrderRecommendType_Id " +
                    "ORDER BY OrderRecommendTypeName COLLATE LOCALIZED LIMIT 1";

    /**
     * Appended to the recommend query so that only one product per HLCode is recommended: the one
     * with the highest stock in the order's warehouse, with min(Product_Id) breaking ties, while
     * every product with a NULL HLCode is kept. Example: products 5 and 7 with stock 10 and
     * product 9 with stock 3 under one HLCode give only 5. Its [orderNo] is filled by the later
     * [orderNo] replacement.
     */
    private static final String sCONDITION_FOR_AVG_SALES_FORMULA = " AND pp.Product_id IN (with prStock as (select p.Product_Id, ps.Stock, p.HLCode from tblProducts p, tblProductStocks ps, tblOutletOrderH ch where p.Product_Id=ps.Product_Id AND ch.W_Id=ps.W_Id AND ch.OrderNo=[orderNo] )" +
            "select min(Product_Id) Product_Id from ( select ps.Product_Id, ps.HLCode from ( select HLCode, max(Stock) maxStock from prStock where HLCode NOTNULL " +
            "group by HLCode ) ss inner join prStock ps on ps.HLCode=ss.HLCode and ps.Stock=ss.maxStock ) group by HLCode union all select Product_Id " +
            "from prStock where HLCode ISNULL )";

    private static final String sRECOMMEND_ALL_PRODUCTS_QUERY =
            "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, " +
                    "BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, " +
                    "RealRecommend_qty, PromotionPeriodId, Edit) " +
                    "SELECT [orderNo],r.Product_id,p.Price,ifnull((NOT (x.pricingEnabled AND (pp.IsBonuse " +
                    "OR EXISTS(SELECT 1 FROM tblOutletAltClassificationLinks l, " +
                    "tblPRContractZone z, tblPRContractTemplate t " +
                    "WHERE l.Ol_id=@i_ol_id AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId " +
                    "AND t.HLCode=pp.HLCode))))*d.Discount, 0.0)," +
                    "p.Price,0,r.Qty,r.VAT,r.Qty,r.recFormula,d.PromotionPeriodId,1 " +
                    "FROM ([compiledMainQuery]) r, tblPriceList p, tblProducts pp, " +
                    "(SELECT PayForm_id, OlCard_id, " +
                    "NOT EXISTS(SELECT 1 FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit=0) newOrder," +
                    "EXISTS(SELECT 1 FROM tblOrderRecommendTD WHERE OrderRecommendType_Id=@i_ortid " +
                    "AND DistributionMode=@i_dm AND FacingMode=@i_fm " +
                    "AND MobileDistributionCheckFormula IS NULL) noDistrCheckFormula," +
                    "(SELECT sum(PrefValue)=2 FROM tblPreferences WHERE Pref_id IN(136,-23)) globalRecommend," +
                    "(SELECT count(*)*(@i_dm=1) FROM tblPreferences WHERE Pref_id=120 AND PrefValue=1) globalDistr," +
                    "EXISTS(SELECT 1 FROM tblOutletCardH WHERE OlCard_id=o.OlCard_id AND " +
                    "Edit=1 AND DistributionCaptureMode=@i_dm AND " +
                    "FacingCaptureMode=@i_fm) distrValid," +
                    "EXISTS(SELECT 1 FROM tblPayForms pf WHERE pf.PayForm_id=o.PayForm_id " +
                    "AND (AllowPredefinedDiscounts OR EXISTS(SELECT 1 FROM tblPreferences " +
                    "WHERE pref_id=-21 AND prefValue>0))) allowDiscounts," +
                    "(SELECT count(*) FROM tblPreferences WHERE pref_id=113 AND prefValue='1') pricingEnabled " +
                    "FROM tblOutletOrderH o WHERE OrderNo=[orderNo] AND Edit!=0 ) x " +
                    "LEFT JOIN ([discountSubquery]) d ON allowDiscounts!=0 AND d.Product_id=r.Product_id " +
                    "WHERE x.newOrder AND " +
                    "p.PayForm_id=x.PayForm_id AND r.Product_id=pp.Product_id AND " +
                    "r.Product_id=p.Product_id AND p.Price>0 AND " +
                    "((x.globalRecommend AND " +
                    "(x.noDistrCheckFormula OR (x.distrValid AND " +
                    "(r.noDistrNeeded OR " +
                    "EXISTS(SELECT 1 FROM tblOutletDistribution " +
                    "WHERE OlCard_id=x.OlCard_id AND Product_id=r.Product_id AND Edit=1))))) " +
                    "OR (x.globalDistr AND x.noDistrCheckFormula AND x.distrValid AND " +
                    "EXISTS(SELECT 1 FROM tblOutletDistribution " +
                    "WHERE OlCard_id=x.OlCard_id AND Product_id=r.Product_id AND Edit=1))) [additionalCondition] ";

    /**
     * Lowers stock by each line's quantity for warehouses with stock accounting, treating a
     * missing stock row as 0.0. Example: stock 12 and quantity 5 give 7. Bonus products are
     * skipped, SyncStatus is set to 1, and nothing runs once a saved (Edit=0) header exists.
     */
    private static final String sSTOCK_CHANGE_QUERY =
            "REPLACE INTO tblProductStocks " +
                    "(W_Id, Product_Id, Stock, Required, Inistock, StartingStock, SyncStatus) " +
                    "SELECT DISTINCT h.w_id, d.product_id, " +
                    "ifnull(s.stock,0.0)-d.product_qty, " +
                    "ifnull(s.Required, 0), " +
                    "ifnull(s.Inistock,0.0), " +
                    "s.StartingStock, 1 FROM " +
                    "tblOutletOrderH h, tblWarehouses w, tblOutletOrderD d, " +
                    "(SELECT NOT EXISTS(SELECT 1 FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit=0) newOrder) x " +
                    "LEFT JOIN tblProductStocks s ON h.w_id=s.w_id AND d.product_id=s.product_id " +
                    "WHERE x.newOrder AND h.orderno=[orderNo] AND h.edit <> 0 AND " +
                    "h.w_id=w.w_id AND w.stockAccounting <> 0 AND " +
                    "h.orderNo=d.orderNo AND NOT " +
                    "EXISTS(SELECT 1 FROM tblOutletBonuses WHERE BonuseId=d.product_id)";

    /**
     * Run in this order: every editable line's quantity is first copied into the history table
     * with the current local Julian day, so zero recommendations are recorded too, and only then
     * are the lines without a positive quantity deleted.
     */
    private static final String[] sFILL_RECOMMENDED_QTY_HISTORY_QUERIES = {
            "REPLACE INTO tblOutletRecommendData_E" +
                    "(OlCard_id, OrderNo, Product_id, Recommend_qty, Dlm) " +
                    "SELECT h.OlCard_id, d.OrderNo, d.Product_id, d.Product_qty," +
                    " julianday('now','localtime') FROM tblOutletOrderH h, tblOutletOrderD d " +
                    "WHERE h.OrderNo=[orderNo] AND h.Edit!=0 AND h.OrderNo=d.OrderNo AND d.Edit!=0",
            "DELETE FROM tblOutletOrderD WHERE OrderNo=[orderNo] AND Edit!=0 AND NOT Product_qty>0"};

    /**
     * Yields a row only when the MobileFormula of the type selected by preference 135 contains the
     * average-sales GUID as a substring.
     */
    private static final String sIS_AVG_SALES_FORMULA =
            "SELECT 1 FROM tblOrderRecommendTD td, tblPreferences p WHERE p.Pref_Id=135 " +
                    "AND td.OrderRecommendType_Id = cast(p.prefValue as int) " +
                    "AND td.MobileFormula LIKE '%" + MARS_AVG_SALES_FORMULA_GUID + "%'";
    /**
     * The subquery counts preference 113 rows equal to '1'. When that count is nonzero, any
     * editable line makes the order count as copied; otherwise, lines whose product is listed in
     * tblOutletBonuses are ignored.
     */
    private static final String sHAS_COPIED_ORDERING_QUERY =
            "SELECT 1 FROM tblOutletOrderD d, (SELECT COUNT(*) noPricingEnabled FROM tblPreferences WHERE " +
                    "Pref_id=113 AND PrefValue='1') WHERE d.OrderNo=[orderNo] AND d.Edit!=0 AND " +
                    "(noPricingEnabled OR NOT EXISTS(SELECT 1 FROM tblOutletBonuses " +
                    "WHERE BonuseId=d.product_id))" +
                    "LIMIT 1";

    /**
     * Fetches the type-specific init SQL that picks the products which get automatic distribution
     * rows; the key is recommendation type, distribution mode and facing mode.
     */
    private static final String sGET_ECOBALT_INIT_RECOMMENDATION_FORMULA =
            "SELECT MobileInitSQLCommand FROM tblOrderRecommendTD " +
                    "WHERE OrderRecommendType_Id=@i_ortid AND DistributionMode=@i_dm AND FacingMode=@i_fm";
    /**
     * Writes a present/absent distribution row for the visit for each product from the init
     * formula, taking IsPresent from value1 and skipping rows where value1 is NULL or -1.
     */
    private static final String sSET_DISTRIBUTION_ECOBALT_AUTO_RECOMENDATION = "REPLACE INTO tblOutletDistribution (OLCard_Id, Product_Id, Edit, IsSetup, Price, IsPresent)" +
                    " SELECT " +
                        "@i_olcard_id, " +
                        "yy.product_id, " +
                        "1, " +
                        "0, " +
                        "null, " +
                        "ord.value1 " +
                    "FROM ( [initRecFormula] ) yy, tblorderrecommenddata ord " +
                    "WHERE " +
                        "ord.OL_Id = @i_Ol_Id AND " +
                        "ord.OrderRecommendType_Id = @i_ORTID AND " +
                        "ord.product_id = yy.product_id AND " +
                        "ifnull(ord.value1,-1) <> -1";


    /**
     * Formats the quantity as text. Without packages, a piece product shows the truncated integer,
     * and a weight product shows three decimals: 2.5 gives '2.500'. With packages, a piece product
     * shows whole packages and remaining pieces: 25 with a package of 12 gives '2.1'. A weight
     * product shows packages with three decimals. LocalPackageQty overrides Package_qty when it is
     * not null.
     */
    private static final String sMAKE_FORMATTED_RECOMMENDED_VALUE_QUERY =
            "SELECT CASE " +
                    "WHEN NOT [usePackages] AND p.isProductWeight=0 THEN ''||CAST(q.Qty AS int) " +
                    "WHEN NOT [usePackages] AND p.isProductWeight!=0 THEN CAST(q.Qty AS int)||'.'||substr('0000'||CAST(q.Qty*1000+0.5 AS int),-3,3) " +
                    "WHEN [usePackages] AND p.isProductWeight=0 THEN CAST(q.Qty/ifnull(p.LocalPackageQty, p.Package_qty) AS int)||'.'||CAST(round(q.Qty)%ifnull(p.LocalPackageQty, p.Package_qty) AS int) " +
                    "ELSE CAST(q.Qty/ifnull(p.LocalPackageQty, p.Package_qty) AS int)||'.'||substr('0000'||CAST(q.Qty/ifnull(p.LocalPackageQty, p.Package_qty)*1000+0.5 AS int),-3,3) END Qty " +
                    "FROM ([q]) q, tblProducts p WHERE q.Product_id=p.Product_id";

    /**
     * A LEFT JOIN fragment for a product list aliased p; rec columns stay NULL for products
     * without a recommendation.
     */
    private static final String sGET_OPTIONAL_RECOMMENDED_HINT_QUERY =
            "LEFT JOIN ([q])rec ON p.Product_Id = rec.Product_id ";

    /**
     * For each pricing-action product, sums the quantities of lines with the same HLCode and a
     * smaller Product_id, then sets its quantity to min(own, max(maxQty - sum, 0)). Example: max
     * 10, product 1 with 6 and product 2 with 7 give product 2 a quantity of 4. The smallest id in
     * a group joins no s rows, so its line is left untouched. Rewritten rows get IsReturnable 0
     * and a NULL Recommend_qty.
     */
    private static final String sPRICING_ACTION_PRODUCTS_CORRECTOR_QUERY =
            "REPLACE INTO tblOutletOrderD " +
                    "(OrderNo, Product_Id, Price, Discount, BasePrice, " +
                    "IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, Edit) " +
                    "SELECT [orderNo], d.Product_Id, max(d.Price), " +
                    "max(d.Discount), " +
                    "max(d.BasePrice), 0.0, " +
                    "min(d.Product_qty, max(d.pricing_maxQty-sum(s.Product_qty), 0.0))," +
                    "max(d.VAT),null,d.PromotionPeriodId,1 " +
                    "FROM (SELECT o.*, p.HLCode, pr.pricing_maxQty FROM tblOutletOrderD o, tblProducts p, " +
                    "([pricingStockFilterQuery]) pr " +
                    "WHERE o.OrderNo=[orderNo] AND o.Edit!=0 AND " +
                    "o.Product_id=p.Product_id AND o.Product_id=pr.Product_id AND pr.pricing_maxQty>0) d, " +
                    "(SELECT o.Product_id, o.Product_qty, p.HLCode " +
                    "FROM tblOutletOrderD o, tblProducts p, ([pricingStockFilterQuery]) pr " +
                    "WHERE o.OrderNo=[orderNo] AND o.Edit!=0 AND " +
                    "o.Product_id=p.Product_id AND o.Product_id=pr.Product_id AND pr.pricing_maxQty>0) s " +
                    "WHERE d.HLCode=s.HLCode AND d.Product_id>s.Product_id GROUP BY d.Product_Id";

    /**
     * Lists product id and quantity of the order's pricing-action lines, which feed the pricing
     * stock updates.
     */
    private static final String sGET_PRICING_ACTION_PRODUCTS_STOCK_CHANGE_LIST_QUERY =
            "SELECT d.Product_id, d.Product_qty " +
                    "FROM tblOutletOrderD d, ([pricingStockFilterQuery]) pr " +
                    "WHERE d.OrderNo=[orderNo] AND d.Edit!=0 AND " +
                    "d.Product_id=pr.Product_id AND pricing_maxQty>0";

    /**
     * For the visit in edit, adds not-present rows with price 0.0 for products the selective
     * subquery marks as necessary, but only where the product's HLCode already has a distribution
     * row and the product itself has none. The subquery must expose Productid and
     * distributionNecessary columns.
     */
    private static final String sGENERATE_FAKE_DISTRIBUTION_FOR_HLCODE_QUERY =
            "REPLACE INTO tblOutletDistribution (OLCard_Id, Product_Id, Edit, IsSetup, Price, IsPresent) " +
                    "SELECT c.visitId, p.Product_id, 1, 0, 0.0, 0 FROM tblProducts p, " +
                    "([distributionNecessarySubquery]) s, " +
                    "(SELECT DISTINCT ap.HLCode FROM tblOutletDistribution ad, tblProducts ap, " +
                    "(SELECT OlCard_id visitId FROM tblOutletCardH WHERE Edit=1) ci " +
                    "WHERE ad.OLCard_Id=ci.visitId AND ad.Edit=1 AND ad.Product_id=ap.Product_id " +
                    "AND length(ap.HLCode)>0) a, (SELECT OlCard_id visitId FROM tblOutletCardH WHERE " +
                    "Edit=1) c WHERE p.Product_id=s.Productid AND s.distributionNecessary AND " +
                    "p.HLCode=a.HLCode AND NOT EXISTS(SELECT 1 FROM tblOutletDistribution " +
                    "WHERE OLCard_Id=c.visitId AND Product_id=p.Product_id AND Edit=1)";

    /**
     * Only static members are used, so no instances are made.
     */
    private OrderRecommendedEngine() {
    }

    /**
     * Generates fake distribution to fill product's list for order
     */
    public static void makeFakeDistribution() {
        // When selective distribution is off, no SQL runs and no event fires.
        if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
            MainDbProvider.execSQL(sGENERATE_FAKE_DISTRIBUTION_FOR_HLCODE_QUERY
                    .replace("[distributionNecessarySubquery]", OrderRecommendedParamHolder.getSelectiveDistributionQuery()));
            // Tells observers of the distribution table that rows may have changed so they reload.
            Notifier.tblOutletDistribution.fireEvent();
        }
    }

    /**
     * Fills the current order with recommended lines. The context is cast to BizActivity once the
     * Ecobalt and need-recommend checks pass, so callers pass that activity. An SQLException from
     * the formula SQL is logged and reported in a dialog instead of being thrown.
     */
    public static void doGlobalRecommendation(Context context) {
        try {
            // Used as raw text in every query and later parsed with Long.valueOf, so it must be a
            // numeric string.
            String orderNo = OrderRecommendedParamHolder.getOrderNumber();
            // A null query means no recommendation formula is set up, and the main block below is
            // skipped.
            String query = OrderRecommendedParamHolder.getMainRecommendationQuery();
            // distribution mode 1 is the binary distribution capture mode
            if (OrderRecommendedParamHolder.isEcobaltFormula() &&
                Preferences.getObj().B_NEED_RECOMMEND_ORDER.get() &&
                ((BizActivity) context).getBizModel().getVisit().getDistributionMode() == 1) {
                // The template is lowercased before substitution, which is why its placeholder
                // becomes [initrecformula] in the replace below.
                String initRecFormula = MainDbProvider.queryForString(OrderRecommendedParamHolder.doMacroSubstitution(sGET_ECOBALT_INIT_RECOMMENDATION_FORMULA.toLowerCase()));
                // A null result becomes empty, because String.replace throws on a null
                // replacement.
                initRecFormula = (initRecFormula != null) ? initRecFormula.toLowerCase() : "";

                MainDbProvider.execSQL(OrderRecommendedParamHolder.doMacroSubstitution(sSET_DISTRIBUTION_ECOBALT_AUTO_RECOMENDATION.toLowerCase())
                        .replace("[initrecformula]", initRecFormula));
            }
            // Requires a formula, an order without copied lines, a non-return order, and either
            // the distribution-necessary flag or both recommended-for-all and need-recommend. The
            // DB check in hasCopiedOrdering only runs when the query is not null.
            if (query != null && !hasCopiedOrdering(orderNo) &&
                    !Preferences.getObj().B_IS_ORDER_RETURN.get() && (Preferences.getObj().B_DISTRIBUTION_NECESSARY.get() ||
                    (Preferences.getObj().B_ORDER_RECOMMENDED_FOR_ALL_PRODUCTS.get() && Preferences.getObj().B_NEED_RECOMMEND_ORDER.get()))) {
                // Replacement order matters: [additionalCondition] and [compiledMainQuery] are
                // inserted before [orderNo], so the [orderNo] inside them is filled too, and
                // macros are resolved last on the full text. Manual mode 0 with NULL distribution
                // and facing values computes automatic quantities for all products with no product
                // filter.
                String recommendQuery = OrderRecommendedParamHolder.doMacroSubstitution(sRECOMMEND_ALL_PRODUCTS_QUERY
                        .replace("[additionalCondition]", (Preferences.getObj().B_MARS_MODE.get()
                                        && isAvgSalesFormula()) ? sCONDITION_FOR_AVG_SALES_FORMULA : "")
                        .replace("[compiledMainQuery]", query.replace("[additionalFilter]", "")
                                .replace("[manualMode]", "0")
                                .replace("[distrValue]", "null")
                                .replace("[facingValue]", "null"))
                        .replace("[orderNo]", orderNo)
                        .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null)));
                String stockChangeQuery = sSTOCK_CHANGE_QUERY.replace("[orderNo]", orderNo);
                // Read once outside the lambda so the corrector and the stock update below decide
                // alike.
                final boolean pricingEnabled = Preferences.getObj().B_PRICING_ENABLED.get();
                MainDbProvider.runInTransaction(() ->
                {
                    // Lines must be inserted first, because every later step reads them.
                    MainDbProvider.execSQL(recommendQuery);
                    // The same filter is used by the corrector and the stock-change list, so both
                    // see the same pricing-action products.
                    String pricingStockFilterQuery = OrderRecommendedParamHolder.getPricingStockFilterQuery();
                    if (pricingEnabled) {
                        // Capping runs before the history and stock steps so that they record and
                        // subtract the capped quantities.
                        MainDbProvider.execSQL(sPRICING_ACTION_PRODUCTS_CORRECTOR_QUERY
                                .replace("[pricingStockFilterQuery]", pricingStockFilterQuery)
                                .replace("[orderNo]", orderNo));
                    }
                    if (Preferences.getObj().B_USE_ANALOGS.get()) {
                        DbAnalogs.splitAnalogs();
                    }
                    // The history statements run in array order: record first, then delete empty
                    // lines.
                    for (String q : sFILL_RECOMMENDED_QTY_HISTORY_QUERIES) {
                        q = q.replace("[orderNo]", orderNo);
                        MainDbProvider.execSQL(q);
                    }
                    // Runs after the deletion, so only lines with a positive quantity lower stock.
                    MainDbProvider.execSQL(stockChangeQuery);
                    // A non-numeric orderNo throws NumberFormatException here, which the
                    // SQLException handler does not catch.
                    String[] packSupportQueries = DBProductsOrdered.AutoPackSupport.getAutoPackSupportQueries(Long.valueOf(orderNo));
                    // Null means no pack-support statements apply to this order.
                    if (packSupportQueries != null) {
                        MainDbProvider.execBlock(packSupportQueries);
                    }
                    if (pricingEnabled) {
                        ArrayList<String> productQueries = new ArrayList<>();
                        // try-with-resources closes the cursor even if a replace SQL call fails.
                        try (Cursor c = MainDbProvider.query(sGET_PRICING_ACTION_PRODUCTS_STOCK_CHANGE_LIST_QUERY
                                .replace("[pricingStockFilterQuery]", pricingStockFilterQuery)
                                .replace("[orderNo]", orderNo))) {
                            while (c.moveToNext()) {
                                // Column 0 is the product id and column 1 the ordered quantity,
                                // matching the select list.
                                productQueries.add(DbPricingJoinStatic.UPDATE.getReplaceSql(c.getInt(0), c.getDouble(1)));
                            }
                            // Runs after the loop has read every row; with no rows an empty array
                            // is passed.
                            MainDbProvider.execBlock(productQueries.toArray(new String[productQueries.size()]));
                        }
                    }
                    // Runs last, once the order lines are final.
                    DbPromotionDiscounts.refreshDiscountUsage();
                });
            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
            // Called for any SQLException from the steps above, including a formula that fails at
            // run time.
            showBadFormulaDialog(context);
        }
    }

    /**
     * Returns null without querying unless distribution-necessary or recommended-for-all is set;
     * otherwise computes in automatic mode.
     */
    public static String autoRecommendedQty(int productId, String distrValue, String facingValue,
                                            boolean usePackageNotation, Context context) {
        return (Preferences.getObj().B_DISTRIBUTION_NECESSARY.get() ||
                Preferences.getObj().B_ORDER_RECOMMENDED_FOR_ALL_PRODUCTS.get()) ?
                recommendQty(productId, false, distrValue, facingValue, usePackageNotation, context) : null;
    }

    /**
     * Manual mode skips the preference gate and never applies the Ecobalt value1 substitution.
     */
    public static String manualRecommendedQty(int productId, String distrValue, String facingValue,
                                              boolean usePackageNotation, Context context) {
        return recommendQty(productId, true, distrValue, facingValue, usePackageNotation, context);
    }


    public static String getFormulaName() {
        // An empty string stands in when no formula name is found.
        String result = MainDbProvider.queryForString(sFORMULA_NAME_QUERY);
        return result == null ? "" : result;
    }

    public static boolean getForcedDocumentWizardType() {
        // True when the preference forces the wizard type or the user has turned off recommended
        // requests.
        return Preferences.getObj().B_FORCED_DOCUMENT_WIZARD_TYPE.get()
                || !UserPrefs.getObj().USE_RECOMMENDED_REQUEST.get();
    }

    public static int getOrderMode() {
        // Falls back to mode 0 whenever the user has turned off recommended requests.
        return UserPrefs.getObj().USE_RECOMMENDED_REQUEST.get()
                ? Preferences.getObj().I_ORDER_MODE.get() : 0;
    }

    public static String getOptionalRecommendationForProduct() {
        String q = OrderRecommendedParamHolder.getMainRecommendationQuery();
        // Returns the join fragment in manual mode 1 with no product filter, or "" when hints are
        // off or no formula exists, so callers can append it unconditionally.
        return Preferences.getObj().B_SHOW_RECOMMENDED_ORDER_HINT.get() && !TextUtils.isEmpty(q) ?
                sGET_OPTIONAL_RECOMMENDED_HINT_QUERY
                        .replace("[q]", q.replace("[additionalFilter]", "")
                                .replace("[manualMode]", "1")
                                .replace("[distrValue]", "null")
                                .replace("[facingValue]", "null")) : "";
    }

    public static boolean isAvgSalesFormula() {
        return MainDbProvider.queryForInt(sIS_AVG_SALES_FORMULA) == 1;
    }

    /**
     * Returns the formatted quantity, or null when no formula exists or the query yields nothing.
     */
    private static String recommendQty(int productId, boolean manual, String distrValue, String facingValue,
                                       boolean usePackageNotation, Context context) {
        String result = null, q = OrderRecommendedParamHolder.getMainRecommendationQuery();
        if (!TextUtils.isEmpty(q)) {
            // For Ecobalt formulas in binary distribution mode with an automatic call and a given
            // distrValue, every "value1" text in the query is replaced by that number. Example:
            // distrValue "1" turns value1 into 1.
            if (OrderRecommendedParamHolder.isEcobaltFormula() && context instanceof BizActivity &&
                ((BizActivity) context).getBizModel().getVisit().getDistributionMode() == 1 &&
                distrValue != null && !manual) {
                q = q.replace("value1", toSqlNumber(distrValue));
            }
            // [additionalFilter] becomes "_c_.Product_id=42 AND " for product 42, so the main
            // query must use the alias _c_ and put the placeholder before another condition.
            // [usePackages] is replaced after wrapping because it lives in the formatting
            // template.
            q = sMAKE_FORMATTED_RECOMMENDED_VALUE_QUERY.replace("[q]", q.replace("[additionalFilter]",
                            "_c_.Product_id=" + productId + " AND ")
                            .replace("[manualMode]", manual ? "1" : "0")
                            .replace("[distrValue]", toSqlNumber(distrValue))
                            .replace("[facingValue]", toSqlNumber(facingValue)))
                    .replace("[usePackages]", usePackageNotation ? "1" : "0");
            result = MainDbProvider.queryForString(q);
        }
        return result;
    }

    /**
     * Turns user text into an SQL literal. Null, blank or unparsable input gives "null", and " 1e3
     * " gives "1000".
     */
    private static String toSqlNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            return "null";
        }
        try {
            String number = new BigDecimal(value.trim()).toPlainString();
            // Negatives are wrapped, so "-5" becomes "(-5)"; a leading minus after another minus
            // would otherwise form "--" and comment out the rest of the SQL.
            return number.startsWith("-") ? "(" + number + ")" : number;
        } catch (NumberFormatException e) {
            return "null";
        }
    }

    /**
     * Checks the formula with every placeholder set to 0, mirroring the value1 replacement used
     * for Ecobalt formulas; a missing formula counts as valid.
     */
    public static boolean isRecommendationFormulaValid() {
        String q = OrderRecommendedParamHolder.getMainRecommendationQuery();
        return !TextUtils.isEmpty(q) ? MainDbProvider.validateSql(
                (OrderRecommendedParamHolder.isEcobaltFormula() ?
                        q.replace("value1", "0") : q)
                        .replace("[additionalFilter]", "")
                        .replace("[manualMode]", "0")
                        .replace("[distrValue]", "0")
                        .replace("[facingValue]", "0")
                        .replace("[usePackages]", "0")) : true;
    }

    private static boolean hasCopiedOrdering(String orderNo) {
        // The order number is inserted as text, with no quoting.
        String q = sHAS_COPIED_ORDERING_QUERY.replace("[orderNo]", orderNo);
        return MainDbProvider.hasRows(q);
    }

    private static void showBadFormulaDialog(Context context) {
        // A null context means no dialog is shown.
        if (context != null) {
            // The dialog only has a title and message; no buttons are set.
            new AlertDialog.Builder(context, R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.msg_incorrect_recommended_qty_formula)
                    .create()
                    .show();
        }
    }
}
