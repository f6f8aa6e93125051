/*
 * Moves the part of an order line that exceeds warehouse stock onto full-replacement analog
 * products. It also reads and records analog quantities for the order being edited, meaning header
 * and detail rows with Edit = 1. getSplitAnalogsQuery loads the overhead lines and analog
 * availability, then spends analog stock through one AnalogsHolder shared by all overhead lines.
 * From that it builds REPLACE statements for order detail rows and analog link rows, which
 * splitAnalogs runs as one block. Each public method except splitAnalogs, getInsertToAnalogDbQuery
 * and the private builder checks the B_USE_ANALOGS preference first and returns 0, an empty list
 * or nothing when it is off.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.analogs.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.AnalogsProductDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.AnalogsProductModel;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.OrderProductModel;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.SWE.visit.navigation.ordering.analogs.db.OverheadProductModel;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.visit.navigation.ordering.analogs.AnalogsHolder;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds SQL text and static helpers only, with no instance state; every database access goes
 * through MainDbProvider.
 */
public class DbAnalogs {

    /**
     * Returns one row per full-replacement analog of any edited order line whose quantity exceeds
     * stock. It keeps only analogs whose stock in the order's warehouse, minus their own quantity
     * in edited order rows, is positive. The product ids each analog can replace and their sort
     * orders come back as comma-joined strings. This result feeds the AnalogsHolder that tracks
     * remaining analog stock.
     */
    public static final String SQL_GET_ANALOGS = "SELECT "
            + "pa.AnalogProduct_Id AnalogProductId, "
            + "group_concat(pa.Product_Id,',') ToProducts, "
            + "group_concat(pa.SortOrder,',') ToProductsSortOrder, "
            + "(ps.Stock - ifnull(od.Product_qty, 0)) RealStock "
            + "FROM tblProductAnalogs pa "
            + "INNER JOIN ( "
            + "SELECT "
            + "od.Product_Id ProductId, "
            + "od.Product_qty ToOrder, "
            + "(od.Product_qty - ps.Stock) OverHead, "
            + "(w.StockNegative or not w.StockAccounting ) UseNegativeStock "
            + "FROM tblOutletOrderD od "
            + "INNER JOIN tblOutletOrderH oh ON oh.OrderNo = od.OrderNo AND oh.Edit = 1 "
            + "INNER JOIN tblWarehouses w ON w.W_id = oh.W_id "
            + "INNER JOIN tblProductStocks ps ON ps.Product_Id = od.Product_Id AND w.W_id = ps.W_id "
            + "WHERE od.Edit = 1 AND OverHead > 0 "
            + ") p ON p.ProductId = pa.Product_Id "
            + "INNER JOIN tblProductStocks ps ON ps.Product_Id = pa.AnalogProduct_Id "
            + "AND ps.W_Id = (SELECT W_Id FROM tblOutletOrderH WHERE Edit = 1) "
            + "LEFT JOIN tblOutletOrderD od ON od.Product_Id = pa.AnalogProduct_Id AND od.Edit <> 0 "
            + "WHERE pa.IsFullReplacement <> 0 AND RealStock > 0 "
            + "GROUP BY pa.AnalogProduct_Id "
            + "ORDER BY SortOrder ";

    /**
     * Returns one row per edited order line with OverHead = ordered quantity minus stock above
     * zero; for example, 10 ordered against 6 in stock gives OverHead 4. AnalogProducts is a
     * comma-joined list of usable full-replacement analog ids, or null when none qualify, because
     * the analog subquery is left-joined. UseNegativeStock is true when the warehouse allows
     * negative stock or does not account stock.
     */
    private static final String SQL_GET_OVERHEAD_PRODUCT = "SELECT "
            + "od.Product_Id ProductId, "
            + "od.Product_qty ToOrder, "
            + "(od.Product_qty - ps.Stock) OverHead, "
            + "(w.StockNegative or not w.StockAccounting ) UseNegativeStock, "
            + "group_concat(pa.AnalogProduct_Id, ',') AnalogProducts, "
            + "ps.Stock Stock, "
            + "od.OrderNo OrderNo "
            + "FROM tblOutletOrderD od "
            + "INNER JOIN tblOutletOrderH oh ON oh.OrderNo = od.OrderNo AND oh.Edit = 1 "
            + "INNER JOIN tblWarehouses w ON w.W_id = oh.W_id "
            + "INNER JOIN tblProductStocks ps ON ps.Product_Id = od.Product_Id AND w.W_id = ps.W_id "
            + "LEFT JOIN ( "
            + "SELECT "
            + "pa.Product_Id, "
            + "pa.AnalogProduct_Id AnalogProduct_Id, "
            + "(ps.Stock - ifnull(od.Product_qty, 0)) RealStock "
            + "FROM tblProductAnalogs pa "
            + "INNER JOIN tblProductStocks ps ON ps.Product_Id = pa.AnalogProduct_Id "
            + "AND ps.W_Id = (SELECT W_Id FROM tblOutletOrderH WHERE Edit = 1) "
            + "LEFT JOIN tblOutletOrderD od ON od.Product_Id = pa.AnalogProduct_Id AND od.Edit <> 0 "
            + "WHERE pa.IsFullReplacement <> 0 AND RealStock > 0 "
            + "ORDER BY pa.SortOrder "
            + ") pa ON pa.Product_Id = od.Product_Id "
            + "WHERE od.Edit = 1 AND OverHead > 0 "
            + "GROUP BY od.Product_Id "
            + "ORDER BY od.Product_Id";

    /**
     * Writes one order detail row for [Product_Id] into the edited order, priced from the price
     * list of the order's pay form. Both Product_qty and Recommend_qty are set to [Product_qty].
     * The discount comes from [discountSubquery] and is joined only when the pay form allows
     * discounts. It is multiplied by zero when pricing is enabled and the product is a bonus or
     * matches a contract template for the outlet's classification, and falls back to 0.0 when no
     * discount row matches.
     */
    private static final String SQL_TEMP_SAVE_PRODUCT = "REPLACE INTO tblOutletOrderD "
            + "(OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, Edit) "
            + "SELECT "
            + "oh.OrderNo OrderNo, "
            + "p.Product_Id Product_Id, "
            + "ps.Price Price, "
            + "ifnull((NOT (x.pricingEnabled AND (p.IsBonuse OR EXISTS(SELECT 1 FROM tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t WHERE l.Ol_id=@i_ol_id AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=p.HLCode))))*d.Discount, 0.0) Discount,"
            + "ps.Price BasePrice, "
            + "0.0 IsReturnable, "
            + "[Product_qty] Product_qty, "
            + "p.VAT VAT, "
            + "[Product_qty] Recommend_qty, "
            + "d.PromotionPeriodId PromotionPeriodId, "
            + "1 Edit "
            + "FROM "
            + "tblProducts p, "
            + "( "
            + "SELECT oh.OrderNo, oh.PayForm_Id, "
            + "EXISTS( "
            + "SELECT 1 "
            + "FROM tblPayForms pf "
            + " WHERE pf.PayForm_id=oh.PayForm_Id "
            + "AND (AllowPredefinedDiscounts OR EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=-21 AND prefValue>0)) "
            + ") allowDiscounts "
            + "FROM "
            + "tblOutletOrderH oh "
            + "WHERE Edit = 1"
            + ") oh, "
            + "(SELECT count(*) pricingEnabled FROM tblPreferences WHERE pref_id=113 AND prefValue='1') x "
            + "INNER JOIN tblPriceList ps ON ps.Product_Id = p.Product_Id AND oh.PayForm_Id = ps.PayForm_Id "
            + "LEFT JOIN ([discountSubquery]) d ON oh.allowDiscounts!=0 AND d.Product_id=p.Product_id "
            + "WHERE "
            + "p.Product_Id = [Product_Id]";

    /**
     * Records how much of an analog was taken for a product, together with the original product's
     * stock. Values are pasted in as text, so each must already be a valid SQL literal.
     */
    private static final String SAVE_PRODUCT_ANALOG_E = "REPLACE INTO tblOutletOrderDAnalog_E " +
            "(OrderNo,Product_Id,AnalogProduct_Id,Product_Qty,Stock) " +
            "VALUES ([order_no], [product_id], [product_analog_id], [product_qty], [stock])";

    /**
     * Lists the analogs of [product_id] for order [order_no] and outlet [outlet_id], filtered by
     * [is_full_replacement] and ordered by analog sort order. Analogs with zero stock are kept
     * only when they are already ordered. Quantities are multiplied by returnSign, which is 1 for
     * a normal order and -1 for a return. Package prices are rounded to cents as text: 12.345
     * becomes 1235 via *100+0.5, then '0001235', which splits into 12 and '35' to give '12.35'.
     * The '000' prefix keeps small values such as 0.05 as '0.05'.
     */
    private static final String GET_PRODUCT_ANALOGS =
            "SELECT p.AnalogProduct_Id,p.ProductName,p.IsProductWeight,ifnull(p.ProductQty * settings.returnSign,0) OrderedQty,ifnull(p.AnalogQtyFromProduct * settings.returnSign,0) AnalogQtyFromProduct,p.BasicUnitQtyCurr,p.ConsumerUnitShortName,p.Stock,p.Price,"
                    + "(SELECT CAST(substr(pPrice,1,length(pPrice)-2) AS int)||'.'||substr(pPrice,-2) FROM (SELECT '000'||CAST(CASE "
                    + "WHEN p.BasicUnitQtyCurr=1 AND settings.VatCalcMode THEN round(p.Price*(1+p.VAT/100), settings.PricePrecision) "
                    + "WHEN p.BasicUnitQtyCurr=1 AND NOT settings.VatCalcMode THEN round(round(p.Price, settings.PricePrecision)*(1+p.VAT/100), settings.PricePrecision) "
                    + "WHEN p.BasicUnitQtyCurr<>1 AND settings.VatCalcMode THEN round(round(p.Price*(1+p.VAT/100), settings.PricePrecision)*p.BasicUnitQtyCurr, settings.PricePrecision)"
                    + " WHEN p.BasicUnitQtyCurr<>1 AND NOT settings.VatCalcMode THEN round(round(round(p.Price, settings.PricePrecision)*p.BasicUnitQtyCurr, settings.PricePrecision)*(1+p.VAT/100), settings.PricePrecision)"
                    + " ELSE 0"
                    + " END * 100+0.5 AS int )"
                    + " pPrice"
                    + " ) ) PricePackages,"
                    + "(SELECT CAST(substr(pPrice,1,length(pPrice)-2) AS int)||'.'||substr(pPrice,-2) FROM "
                    + "(SELECT '000'||CAST(" +
                    " round(round(round(p.Price*(1+p.VAT/100),settings.PricePrecision) *(100-p.Discount)*(100-(NOT p.IsPricingProduct OR p.Discount!=0)*settings.Discount)/10000,settings.PricePrecision) *((p.BasicUnitQtyCurr=1)+((p.BasicUnitQtyCurr<>1)*p.BasicUnitQtyCurr)), settings.PricePrecision)*100+0.5 AS int)" +
                    " pPrice ) )  PriceDiscountPackages, p.ConsumerUnitId"
                    + " FROM (SELECT pa.AnalogProduct_Id, (CASE WHEN (SELECT PrefValue Use FROM tblPreferences WHERE Pref_Id = 350) THEN (CASE WHEN (SELECT sum(PrefValue)=2 useLocalNames FROM tblPreferences WHERE Pref_id IN(52,53)) THEN p.LocalProductName ELSE p.ProductName END) ELSE (CASE WHEN (SELECT sum(PrefValue)=2 useLocalNames FROM tblPreferences WHERE Pref_id IN(52,53)) THEN p.LocalProductShortName ELSE p.ProductShortName END) END) ProductName, p.IsProductWeight IsProductWeight, ifnull(vwoda.Product_Qty + od.IsReturnable, 0.0) ProductQty, ifnull(od.Product_Qty + od.IsReturnable, 0.0) AnalogQtyFromProduct, coalesce(pcuD.BasicUnitQty, pcuH.BasicUnitQty, 1) BasicUnitQtyCurr, coalesce((SELECT LValue ConsumerUnitShortName FROM tblGlobalLookup WHERE TableName='tblOutletOrderH' AND FieldName='ConsumerUnit' AND LKey=0 AND LKey=(SELECT coalesce(od.ConsumerUnitId, pcuH.ConsumerUnitId, 0) ConsumerUnitId)), (SELECT ConsumerUnitShortName FROM tblConsumerUnits cu, tblProductsByAltConsumerUnits pcu WHERE cu.ConsumerUnitId=pcu.ConsumerUnitId AND cu.ConsumerUnitId=(SELECT coalesce(od.ConsumerUnitId, pcuH.ConsumerUnitId, 0) ConsumerUnitId) AND pcu.Product_Id=pa.Product_Id), (SELECT LValue ConsumerUnitShortName FROM tblGlobalLookup WHERE TableName='tblOutletOrderH' AND FieldName='ConsumerUnit' AND LKey=0) ) ConsumerUnitShortName,"
                    + " ps.Stock, pr.Price, coalesce(od.ConsumerUnitId, pcuH.ConsumerUnitId, 0) ConsumerUnitId, p.VAT,coalesce(od.Discount, dsq.Discount, 0.0) Discount,0 IsPricingProduct,pa.SortOrder"
                    + " FROM (SELECT p.Product_Id Product_Id FROM tblProducts p, tblPriceList l, (SELECT Payform_Id FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000)) pf WHERE l.Payform_Id=pf.Payform_Id AND l.Product_id=p.Product_id AND l.Price!=0) tps INNER"
                    + " JOIN tblProductAnalogs pa ON tps.Product_Id=pa.Product_Id INNER JOIN tblProducts p ON pa.AnalogProduct_Id=p.Product_Id LEFT JOIN tblOutletOrderD od ON pa.AnalogProduct_Id=od.Product_Id AND od.Edit=1 INNER"
                    + " JOIN tblOutletOrderH oh ON [order_no]=oh.OrderNo AND oh.Edit = (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) LEFT JOIN vwOutletOrderDAnalog vwoda ON vwoda.OrderNo=[order_no] AND vwoda.Product_Id=[product_id] AND vwoda.AnalogProduct_Id=pa.AnalogProduct_Id LEFT JOIN tblProductStocks ps ON pa.AnalogProduct_Id=ps.Product_Id AND oh.W_Id=ps.W_Id LEFT JOIN tblProductsByAltConsumerUnits pcuD ON pa.AnalogProduct_Id=pcuD.Product_Id AND od.ConsumerUnitId=pcuD.ConsumerUnitId LEFT"
                    + " JOIN tblProductsByAltConsumerUnits pcuH ON pa.AnalogProduct_Id=pcuH.Product_Id AND oh.ConsumerUnit=pcuH.ConsumerUnitId INNER JOIN tblPriceList pr ON pa.AnalogProduct_Id=pr.Product_id  AND oh.PayForm_Id=pr.PayForm_Id LEFT JOIN "
                    + "(SELECT Product_id, Discount, null PromotionPeriodId, 0 AS phantom FROM tblOutletDiscountsByProducts odbp LEFT JOIN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=402) pref WHERE odbp.Ol_Id = [outlet_id] AND (pref.PrefValue = phantom OR pref.PrefValue IS NULL)"
                    + " UNION ALL"
                    + " SELECT Product_Id, Discount, null PromotionPeriodId, 1 AS phantom FROM"
                    + " (SELECT odbp.Product_id,"
                    + "(ifnull((SELECT Discount AS Discount FROM tblOutletDiscountsByProducts WHERE PComp_id = ooh.PComp_id AND Product_Id=odbp.Product_Id AND Ol_Id=odbp.Ol_Id  LIMIT 1),"
                    + " (SELECT Discount AS Discount FROM tblOutletDiscountsByProducts WHERE PComp_id ='{00000000-0000-0000-0000-000000000000}' AND Product_Id=odbp.Product_Id AND Ol_Id=odbp.Ol_Id LIMIT 1))"
                    + " ) AS Discount,NULL,odbp.Ol_Id FROM tblOutletDiscountsByProducts odbp "
                    + " LEFT JOIN tblOutletCardH och ON och.Edit<>0 AND odbp.Ol_Id = och.OL_Id"
                    + " LEFT JOIN tblOutletOrderH ooh ON ooh.Edit <> 0"
                    + " GROUP BY odbp.Product_id )"
                    + " INNER JOIN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=402) pref ON pref.PrefValue=phantom"
                    + " WHERE Ol_Id=[outlet_id]"
                    + " GROUP BY Product_Id"
                    + ") dsq ON pa.AnalogProduct_Id=dsq.Product_id WHERE tps.Product_Id=[product_id] AND pa.IsFullReplacement=[is_full_replacement] AND (ps.Stock <> 0.0 OR (ps.Stock = 0.0 AND ifnull(od.Product_qty, 0.0) <> 0.0)) ) p, (SELECT slName.PrefValue UseLongNames, localNames.useLocalNames useLocalNames, c.returnSign returnSign, c.PricePrecision PricePrecision,"
                    + " c.ConsumerUnit ConsumerUnit, c.VatCalcMode VatCalcMode, c.Discount Discount, c.StockAccounting StockAccounting, c.StockNegative StockNegative, ch.DistributionMode DistributionMode, ch.VisitId VisitId, ch.FacingMode FacingMode FROM (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 350) slName,"
                    + " (SELECT sum(PrefValue)=2 useLocalNames FROM tblPreferences WHERE Pref_id IN(52,53)) localNames,"
                    + " ( SELECT 1-2*(oh.IsReturn!=0) returnSign, pf.PricePrecision PricePrecision, oh.ConsumerUnit ConsumerUnit, oh.VatCalcMode VatCalcMode, oh.Discount Discount,"
                    + " w.StockAccounting StockAccounting, w.StockNegative StockNegative FROM tblOutletOrderH oh INNER JOIN tblPayForms pf ON oh.PayForm_Id=pf.PayForm_Id"
                    + " INNER JOIN tblWarehouses w ON oh.W_Id=w.W_Id WHERE oh.Edit!=0"
                    + " AND oh.OrderNo= [order_no] ) c,"
                    + " ( SELECT DistributionCaptureMode DistributionMode, OlCard_id VisitId, FacingCaptureMode FacingMode "
                    + " FROM tblOutletCardH  WHERE Edit <> 0 ) ch LIMIT 1 ) settings ORDER BY p.SortOrder";

    /**
     * Sums the quantities already taken from this analog within the order, read from
     * vwOutletOrderDAnalog; returns 0 when analogs are disabled.
     */
    public static double getProductAnalogOrderedQty(long orderNo, int productId) {
        boolean useAnalogs = Preferences.getObj().B_USE_ANALOGS.get();
        if (useAnalogs)
            return MainDbProvider.queryForDouble("SELECT sum(Product_qty) FROM vwOutletOrderDAnalog WHERE OrderNo=[orderNo] AND AnalogProduct_Id=[product_id]"
                    .replace("[orderNo]", String.valueOf(orderNo))
                    .replace("[product_id]", String.valueOf(productId)
                    ));
        else
            return 0;
    }

    /**
     * Writes the analog link row immediately, as a single statement outside any block, and only
     * when analogs are enabled.
     */
    public static void saveProductAnalog(long orderNo, int productId, int productAnalogId, String productQty, double stock) {
        boolean useAnalogs = Preferences.getObj().B_USE_ANALOGS.get();
        if (useAnalogs)
            MainDbProvider.execSQL(getInsertToAnalogDbQuery(orderNo, productId, productAnalogId, productQty, stock));
    }

    /**
     * Returns an empty list, never null, when analogs are disabled or the query yields no rows.
     */
    public static ArrayList<OrderProductModel.AnalogModel> getAnalogsList(long orderNo, int productId, long outletId, int isFullReplacement) {
        ArrayList<OrderProductModel.AnalogModel> analogs = new ArrayList<>();

        boolean useAnalogs = Preferences.getObj().B_USE_ANALOGS.get();

        if (!useAnalogs)
            return analogs;

        // String.replace substitutes every occurrence, which matters because [order_no] and
        // [product_id] each appear several times in the query.
        String sqlArray = GET_PRODUCT_ANALOGS;
        sqlArray = sqlArray.replace("[order_no]", String.valueOf(orderNo))
                .replace("[product_id]", String.valueOf(productId))
                .replace("[outlet_id]", String.valueOf(outletId))
                .replace("[is_full_replacement]", String.valueOf(isFullReplacement));

        // The try-with-resources closes the cursor even if a read throws, and the null check stops
        // a null cursor from failing the loop.
        try (Cursor cursor = MainDbProvider.query(sqlArray)) {
            while (cursor != null && cursor.moveToNext()) {
                // Columns are read by position, so this sequence must follow the SELECT list of
                // GET_PRODUCT_ANALOGS exactly. Adding or moving a column there shifts every later
                // read.
                int pos = 0;
                final int analogId = cursor.getInt(pos++);
                final String analogName = cursor.getString(pos++);
                final boolean isWeight = (cursor.getInt(pos++) == 1);
                final double orderedQty = cursor.getDouble(pos++);
                final double analogQty = cursor.getDouble(pos++);
                // The sixth column is BasicUnitQtyCurr, the units-per-package factor, and it is
                // read here as an int.
                final int qtyFromProduct = cursor.getInt(pos++);
                final String consumerUnitShortName = cursor.getString(pos++);
                final double stock = cursor.getDouble(pos++);
                // the per-piece price column is not used
                pos++;
                // The formatted price strings are read as doubles, which relies on SQLite
                // converting numeric text.
                final double pricePackages = cursor.getDouble(pos++);
                final double pricePackagesDiscount = cursor.getDouble(pos++);
                final int defaultConsumerUnitId = cursor.getInt(pos++);
                analogs.add(new OrderProductModel.AnalogModel(analogId, analogName, isWeight, orderedQty, analogQty, qtyFromProduct, consumerUnitShortName, stock, pricePackages, defaultConsumerUnitId, pricePackagesDiscount));
            }
        }
        return analogs;
    }

    /**
     * Runs every generated statement in one execBlock call. When analogs are disabled or nothing
     * exceeds stock, the list is empty and nothing runs.
     */
    public static void splitAnalogs() {

        List<String> queryList = getSplitAnalogsQuery();

        if (queryList != null && queryList.size() > 0)
            MainDbProvider.execBlock(queryList.toArray(new String[queryList.size()]));
    }

    /**
     * Builds the statements without executing them; splitAnalogs runs them. Example: 10 ordered
     * with stock 6, and analogs 7 and 9 with 3 and 5 available. The product row is rewritten to 6,
     * analog 7 gets 3, analog 9 gets 1, and any further analog ids are skipped.
     */
    public static ArrayList<String> getSplitAnalogsQuery() {

        ArrayList<String> queryList = new ArrayList<>();

        boolean useAnalogs = Preferences.getObj().B_USE_ANALOGS.get();

        if (!useAnalogs)
            return queryList;

        // Loaded before any overhead line is processed, because the holder's stock is the only
        // running record of what earlier lines already took from each analog.
        List<AnalogsProductModel> analogsProduct =
                AnalogsProductDao.get().getAnalogsProductList(SQL_GET_ANALOGS);

        List<OverheadProductModel> overheadProducts;
        try (Cursor cursor = MainDbProvider.query(SQL_GET_OVERHEAD_PRODUCT)) {
            overheadProducts = new DbCollection<OverheadProductModel>(OverheadProductModel.class, cursor, true).asList();
        }

        // With no overhead lines, the analog data goes unused and an empty list is returned.
        if (overheadProducts.size() > 0) {
            AnalogsHolder analogsHolder = new AnalogsHolder(analogsProduct);
            // Keeps a running total per analog for the edited order, so an analog covering several
            // products accumulates their shares instead of being overwritten by each one.
            Map<Integer, Double> analogTotals = new HashMap<>();

            for (int idx = 0; idx < overheadProducts.size(); idx++) {
                OverheadProductModel overheadProduct = overheadProducts.get(idx);
                // Starts from what the warehouse can cover, which equals the stock: 10 - 4 = 6.
                double orderQty = overheadProduct.mToOrder - overheadProduct.mOverHead;

                if (!TextUtils.isEmpty(overheadProduct.mAnalogs)) {
                    for (String analogId : overheadProduct.mAnalogs.split(",")) {

                        // Once the overhead is fully covered, the remaining analog ids are left
                        // untouched.
                        if (overheadProduct.mOverHead <= 0.0)
                            break;

                        int analogProductId = Integer.parseInt(analogId);
                        // Takes the smaller of the remaining overhead and the analog's remaining
                        // stock: overhead 4 against stock 3 takes 3, and overhead 1 against stock
                        // 5 takes 1.
                        double analogStock = (overheadProduct.mOverHead >= analogsHolder.getAnalogStock(analogProductId))
                                ? analogsHolder.getAnalogStock(analogProductId) : overheadProduct.mOverHead;

                        overheadProduct.mOverHead -= analogStock;

                        // Reduces the shared remaining stock so that a later overhead line using
                        // the same analog cannot take the same units again.
                        analogsHolder.corectStorck(analogProductId, analogStock);

                        // On first use of an analog, the total is seeded from its existing edited
                        // order quantity, so units already ordered for that analog are kept.
                        Double analogTotal = analogTotals.get(analogProductId);
                        if (analogTotal == null)
                            analogTotal = MainDbProvider.queryForDouble("SELECT ifnull(sum(Product_qty), 0) FROM tblOutletOrderD WHERE OrderNo=? AND Product_Id=? AND Edit=1", overheadProduct.mOrderNo, analogProductId);
                        analogTotal += analogStock;
                        analogTotals.put(analogProductId, analogTotal);
                        // Each statement emitted for an analog carries the whole running total, so
                        // when one analog appears several times the last statement carries the
                        // final amount.
                        queryList.add(getInsertToOrderDQuery(analogProductId, analogTotal));

                        // mStock here is the original product's stock, not the analog's.
                        queryList.add(getInsertToAnalogDbQuery(overheadProduct.mOrderNo, overheadProduct.mProduct_Id, analogProductId, String.valueOf(analogStock), overheadProduct.mStock));
                    }
                }

                // Leftover overhead stays on the original product only if the warehouse permits
                // negative stock. With 1 uncovered unit, 6 becomes 7; otherwise the product stays
                // capped at its stock and the leftover is dropped.
                if (overheadProduct.mOverHead > 0.0 && overheadProduct.mUseNegativeStock)
                    orderQty += overheadProduct.mOverHead;

                // Emitted after this product's analog rows, rewriting the product's quantity to
                // the reduced amount.
                queryList.add(getInsertToOrderDQuery(overheadProduct.mProduct_Id, orderQty));
            }
        }

        return queryList;
    }

    /**
     * productQty is inserted verbatim, so callers must pass a numeric string; the other values go
     * through String.valueOf.
     */
    public static String getInsertToAnalogDbQuery(long orderNo, int productId, int productAnalogId, String productQty, double stock) {
        return SAVE_PRODUCT_ANALOG_E
                .replace("[order_no]", String.valueOf(orderNo))
                .replace("[product_id]", String.valueOf(productId))
                .replace("[product_analog_id]", String.valueOf(productAnalogId))
                .replace("[product_qty]", productQty)
                .replace("[stock]", String.valueOf(stock));
    }

    /**
     * Both [Product_qty] placeholders, for Product_qty and Recommend_qty, get the same value, and
     * the discount subquery is fetched for this specific product id.
     */
    private static String getInsertToOrderDQuery(int productId, double productQty) {
        return SQL_TEMP_SAVE_PRODUCT
                .replace("[Product_qty]", String.valueOf(productQty))
                .replace("[Product_Id]", String.valueOf(productId))
                .replace("[discountSubquery]", ProductCache.getDiscountSubquery(productId));
    }
}
