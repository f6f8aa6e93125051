/*
 * Builds SQL INNER JOIN fragments that limit category, group or product-type lists to the entries
 * that have products matching a caller-supplied product query. Each public method picks a join
 * template for one level and hands it to getProductFilterSubquery. That method chooses a filtering
 * subquery by product class and fills in the template's placeholders. An empty product query, or a
 * class with no case, gives an empty string, so the caller's list is left unfiltered.
 */
package com.solroren.sw.corelib.ui.toolbar.filter;

import android.text.TextUtils;

import com.solroren.sw.corelib.db.binders.Preferences;

public class ProductFilterSubqueries {
    /**
     * Product-class codes that select the filtering subquery. OTHER, like any value without a
     * case, yields an empty fragment.
     */
    public static final int ORDER = 0;
    public static final int PREORDER = 1;
    public static final int DISTRIBUTION = 2;
    public static final int PRICE_LIST = 3;
    public static final int WAREHOUSE = 4;
    public static final int MERCHANDISING = 5;
    public static final int OTHER = -1;

    /**
     * The outer query must alias categories as c. The GROUP BY gives one fcond row per category,
     * so the join does not duplicate rows.
     */
    private static final String sCATEGORIES_QUERY =
            "INNER JOIN ( [filteringConditionSubQuery] GROUP BY p.ProdCategory_Id) fcond ON fcond.ProdCategory_Id = c.ProdCategory_Id ";
    /**
     * The [categoryId] placeholder, like [groupId] in the types template, is not replaced here and
     * is left for the caller.
     */
    private static final String sGROUPS_QUERY =
            "INNER JOIN ( [filteringConditionSubQuery] AND p.ProdCategory_Id = [categoryId] GROUP BY p.ProdGroup_Id) fcond ON fcond.ProdGroup_Id = g.ProdGroup_Id ";
    private static final String sTYPES_QUERY =
            "INNER JOIN ( [filteringConditionSubQuery] AND p.ProdGroup_Id = [groupId] GROUP BY p.ProductType_Id) fcond ON fcond.ProductType_Id = t.ProductType_Id ";

    /**
     * Keeps products whose price is non-zero in the price list of the payform of the order header
     * whose Edit matches a preference value. The [localProductsFilter] placeholder receives the
     * optional local-coding condition.
     */
    private static final String orderProductFilterSubquery =
            "SELECT p.ProdCategory_Id, p.ProdGroup_Id, p.ProductType_Id FROM  tblProducts p, tblOutletOrderH oh, (SELECT p.Product_Id Product_Id FROM tblProducts p, tblPriceList l, (SELECT Payform_Id FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000))pf WHERE l.Payform_Id=pf.Payform_Id AND l.Product_id=p.Product_id AND l.Price!=0 [localProductsFilter] )pso INNER JOIN ([product_query]) pq ON pq.Product_Id=p.Product_Id WHERE pso.Product_id = p.Product_id AND oh.Edit != 0 ";

    /**
     * Each product query exposes the product id under its own column: ID here, Product_Id, _id or
     * Object_id in the others. Each subquery ends in a WHERE clause so the templates can append
     * "AND ..." or GROUP BY.
     */
    private static final String preorderProductFilterSubquery =
            "SELECT p.ProdCategory_Id, p.ProdGroup_Id, p.ProductType_Id FROM tblProducts p INNER JOIN ([product_query]) pq ON pq.ID=p.Product_Id WHERE 1 ";

    private static final String distributionProductFilterSubquery =
            "SELECT p.ProdCategory_Id, p.ProdGroup_Id, p.ProductType_Id FROM tblProducts p INNER JOIN ([product_query]) pq ON pq.Product_Id=p.Product_Id WHERE 1 ";

    private static final String priceListProductFilterSubquery =
            "SELECT p.ProdCategory_Id, p.ProdGroup_Id, p.ProductType_Id FROM tblProducts p INNER JOIN ([product_query]) pq ON pq.Product_Id=p.Product_Id WHERE 1 ";

    private static final String warehouseProductFilterSubquery =
            "SELECT p.ProdCategory_Id, p.ProdGroup_Id, p.ProductType_Id FROM tblProducts p INNER JOIN ([product_query]) pq ON pq._id=p.Product_Id WHERE 1 ";

    private static final String merchandisingProductFilterSubquery =
            "SELECT p.ProdCategory_Id, p.ProdGroup_Id, p.ProductType_Id FROM tblProducts p INNER JOIN ([product_query]) pq ON pq.Object_id=p.Product_Id WHERE 1 ";

    /**
     * Example: for PRICE_LIST and "SELECT Product_Id FROM x", the result is the categories join
     * wrapping the price-list subquery, with pq built from that query.
     */
    public static String getProductFilterSubqueryForCategories(int productClass, String query) {
        return getProductFilterSubquery(productClass, sCATEGORIES_QUERY, query);
    }

    public static String getProductFilterSubqueryForGroups(int productClass, String query) {
        return getProductFilterSubquery(productClass, sGROUPS_QUERY, query);
    }

    public static String getProductFilterSubqueryForTypes(int productClass, String query) {
        return getProductFilterSubquery(productClass, sTYPES_QUERY, query);
    }

    private static String getProductFilterSubquery(int productClass, String subQuery, String productQuery) {
        String productSubQuery = "";

        // Substituting an empty query would leave an empty "()" join, so the method returns ""
        // instead. TextUtils.isEmpty also catches null.
        if (TextUtils.isEmpty(productQuery)) {
            productClass = OTHER;
        }

        switch (productClass) {
            // ORDER shares the distribution branch but uses its own subquery.
            case ORDER:
            case DISTRIBUTION:
                String localProductFilter = "";

                // The distribution subquery has no [localProductsFilter] placeholder, so this
                // condition only takes effect for ORDER.
                if (Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() != 0) {//filter by localProductCode field
                    localProductFilter = "AND p.localProductCode IS NOT NULL ";
                }
                // The filtering subquery must be inserted first, because it introduces the
                // [localProductsFilter] and [product_query] placeholders that the next
                // replacements fill.
                productSubQuery = subQuery.replace("[filteringConditionSubQuery]",
                                productClass == ORDER ? orderProductFilterSubquery : distributionProductFilterSubquery)
                        .replace("[localProductsFilter]", localProductFilter)
                        .replace("[product_query]", productQuery);

                break;
            case PREORDER:
                productSubQuery = subQuery.replace("[filteringConditionSubQuery]", preorderProductFilterSubquery)
                        .replace("[product_query]", productQuery);
                break;
            case PRICE_LIST:
                productSubQuery = subQuery.replace("[filteringConditionSubQuery]", priceListProductFilterSubquery)
                        .replace("[product_query]", productQuery);
                break;
            case WAREHOUSE:
                productSubQuery = subQuery.replace("[filteringConditionSubQuery]", warehouseProductFilterSubquery)
                        .replace("[product_query]", productQuery);
                break;
            case MERCHANDISING:
                productSubQuery = subQuery.replace("[filteringConditionSubQuery]", merchandisingProductFilterSubquery)
                        .replace("[product_query]", productQuery);
                break;
        }

        return productSubQuery;
    }
}
