/*
 * Builds and runs the SQL behind a price list: product prices per payform, the order types and
 * payforms offered as filters, and a per-code maximum price. Each list query is a SqlCommand
 * subclass wrapped in a CursorOrder. Callers create it once through getProductPrices or
 * createCOPayformsByOrderType, then pass the same CursorOrder to the matching update method. That
 * method rewrites the SQL text from its template and requeries. MaxPriceInfo runs its own query
 * once, when it is constructed.
 */
package com.solroren.sw.SWE.directory.price_lists;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.db.DbEngineProvider;

import java.util.List;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbPriceList {

    public static final String CUSTOMER ="cust_id";
    public static final String PRODUCT_ID = "Product_id";
    public static final String PRICE = "Price";
    public static final String NAME = "Name";

    public static final long L_CATEGORIES_ALL = 0;
    public static final long L_GROUPS_ALL = Long.MAX_VALUE;
    public static final long L_TYPES_ALL = Long.MAX_VALUE;

    /**
     * When passed as payformId, the [PAYFORM] placeholder becomes a single space, so prices from
     * every payform are listed.
     */
    public static final int ALL_ORDER_TYPES = -1;

    public static final class ProductsFilter {

        /**
         * The l. prefix matches the alias that sPRICES_LIST_QUERY gives tblLocalProducts, so these
         * names only resolve against that join.
         */
        public static String[] getFilterProjection() {
            return new String[]{
                    "ProductCode",
                    "l.LocalProductCode",
                    "ProductName",
                    "ProductShortName",
                    "l.LocalProductName",
                    "l.LocalProductShortName",
                    "EANCode"
            };
        }
    }


    /**
     * Each field maps to a column alias produced by sPRICES_LIST_QUERY, with the product id marked
     * as the row key.
     */
    public static class Model {
        @Column(id = true, name = PRODUCT_ID)
        public int mId;

        @Column(name = NAME)
        public String mName;

        @Column(name = PRICE)
        public float mPrice;

        @Column(name = CUSTOMER)
        public String mCustomer;
    }


    /**
     * Subquery x turns preference rows into one-row flags that every product row sees.
     * useLocalNames is true only when both 52 and 53 are '1', because the sum then equals 2. Price
     * adds VAT to the list price. The last WHERE term drops products with no local row unless
     * mixedCodingMode or noLocalCodes is set. The bracketed placeholders are filled by
     * DbProductPricesListCmd.update.
     */
    private static final String sPRICES_LIST_QUERY =
            "SELECT DISTINCT p.Product_id Product_id," +
            "CASE WHEN longNames THEN CASE WHEN useLocalNames THEN ifnull(l.LocalProductName, p.ProductName) ELSE p.ProductName END ELSE CASE WHEN useLocalNames THEN ifnull(l.LocalProductShortName, p.ProductShortName) ELSE p.ProductShortName END END Name," +
            "pl.Price*(1+p.VAT/100) Price," +
            "l.cust_id cust_id " +
            "FROM tblPayforms pf, tblPriceList pl, tblProducts p, (SELECT sum(pref_id in(52,53) AND prefValue='1')=2 useLocalNames," +
                                                                           "max(pref_id=52 AND prefValue='0') noLocalCodes, " +
                                                                           "max(pref_id=-52 AND prefValue!='0') mixedCodingMode, " +
                                                                           "max(pref_id=350 AND prefValue='1') longNames " +
                                                                           "FROM tblPreferences " +
                                                                           "WHERE Pref_id IN(-52,52,53,350)) x " +
                    "LEFT JOIN tblLocalProducts l ON l.Product_id=p.Product_id AND l.Cust_id=pf.Cust_id" +
                    "[uplPrioritySortJoin] " +
            "WHERE [PAYFORM]" +
            " pf.Payform_id=pl.Payform_id " +
            "AND pl.Product_id=p.Product_id" +
            "[classifierFilter]" +
            "[selection]" +
            " AND (mixedCodingMode OR noLocalCodes OR l.Product_id IS NOT NULL) " +
            "ORDER BY [sortOrder]";
    /**
     * Takes the lowest priority per item across UPL rows of the listed types, with ObjectType 1,
     * whose date range contains today's local date. It is a LEFT JOIN, so products with no such
     * row keep a null priority.
     */
    private static final String sUPL_SORT_ORDER_SUBQUERY =
            " LEFT JOIN (SELECT cast(i.item_id AS integer) UPL_item_id,min(i.priority) UPL_Priority_SO " +
                    "FROM tblUPLProperties u, tblUplPropertiesByItem i " +
                    "WHERE u.type IN(0,2,3,7) AND u.ObjectType=1 AND date('now', 'localtime') " +
                    "BETWEEN DATE(u.begin_time) AND date(u.end_time) AND i.upl_id=u.upl_id " +
                    "GROUP BY i.item_id) sq ON p.Product_id=sq.UPL_item_id";

    /**
     * Only order types that at least one payform uses are returned. GROUP BY collapses the
     * duplicates the join produces. The empty FilterStringId keeps the same three-column shape as
     * sPAYFORM_TYPES_QUERY.
     */
    private static final String sGET_ORDER_TYPES_QUERY =
            "SELECT (ot.OrderType) FilterIntId, (ot.OrderTypeName) FilterValue,('') FilterStringId " +
            "FROM tblOrderTypes ot INNER JOIN tblPayForms p " +
                    "ON p.OrderType = ot.OrderType " +
            "GROUP BY FilterIntId " +
            "ORDER BY OrderTypeName COLLATE LOCALIZED ";

    /**
     * The first branch keeps active non-preorder payforms that are base or recommended. The second
     * admits the rest only if tblOutletPayForms links them. DISTINCT merges repeats caused by
     * several outlet links. [ORDER_TYPE] appears in both branches, so one replace filters both.
     */
    private static final String sPAYFORM_TYPES_QUERY = "SELECT DISTINCT (PayForm_Id) FilterIntId, (PayFormName) FilterValue,('') FilterStringId FROM (" +
        "SELECT pf.PayForm_Id PayForm_Id, pf.PayFormName PayFormName " +
            "FROM tblPayforms pf " +
            "WHERE pf.status=2 AND pf.IsPreOrder=0 AND (pf.IsBasePayment!=0 OR pf.IsRecommended!=0) [ORDER_TYPE] " +
                "UNION ALL " +
            "SELECT pf.PayForm_Id PayForm_Id, pf.PayFormName PayFormName " +
                "FROM tblPayforms pf INNER JOIN tblOutletPayForms opf ON pf.status=2 AND pf.IsPreOrder=0 AND pf.IsBasePayment=0 AND pf.PayForm_Id=opf.PayForm_Id AND pf.IsRecommended=0 [ORDER_TYPE] ) " +
                "ORDER BY PayFormName COLLATE LOCALIZED ";

    public static CursorOrder getOrderTypes() {
        return new CursorOrder(new SqlCommand(sGET_ORDER_TYPES_QUERY));
    }

    /**
     * LIMIT 1 means the count can only be 0 or 1.
     */
    public static boolean anyProductExists() {
        String sCount = "SELECT 1 FROM tblProducts LIMIT 1";
        return (DbBase.open(new CursorOrder(new SqlCommand(sCount))).getCount() != 0);
    }

    /**
     * params is positional: product types, then groups, then categories. Each is a List of ids,
     * and null or missing entries mean no filter.
     */
    public static CursorOrder getProductPrices(final int payformId, Object...params) {
        return new CursorOrder(new DbProductPricesListCmd(payformId, params));
    }

    /**
     * If src was not built by getProductPrices, nothing is changed or requeried.
     */
    public static void updatePrices(final CursorOrder src, final int payformId, final String sortOrder, final String selection, Object...params) {
        if (src.getCmdProvider() instanceof DbProductPricesListCmd) {
            ((DbProductPricesListCmd) src.getCmdProvider()).update(payformId, sortOrder, selection, params);
            DbBase.requery(src);
        }
    }

    public static CursorOrder createCOPayformsByOrderType(final int orderId) {
        return new CursorOrder(new DbPayformCmd(orderId));
    }

    /**
     * Like updatePrices, this acts only on a CursorOrder created by createCOPayformsByOrderType.
     */
    public static void updateCOPayformsByOrderType(final CursorOrder src, final int orderId) {
        if (src.getCmdProvider() instanceof DbPayformCmd) {
            ((DbPayformCmd) src.getCmdProvider()).update(orderId);
            DbBase.requery(src);
        }
    }

    /**
     * Joins the non-null lists with OR inside one parenthesis, returning an empty string when all
     * are null. For example, categories [1,2] and types [5] give " AND (ProdCategory_Id IN (1,2)
     * OR  ProductType_Id IN (5) ) ".
     */
    private static String getClassifierFilter(List<String> prodCategories, List<String> prodGroups, List<String> prodTypes) {
        StringBuilder clause = new StringBuilder();
        // we are showing items having selected parameters text in AND ()
        if (prodCategories != null) {
            clause.append(" AND (ProdCategory_Id IN (").append(TextUtils.join(",", prodCategories)).append(") ");
        }
        if (prodGroups != null) {
            // Whichever list is the first non-null one opens the parenthesis; the later ones
            // continue it with OR.
            clause.append( prodCategories!= null ? " OR " : " AND (")
                .append(" ProdGroup_Id IN (").append(TextUtils.join(",", prodGroups)).append(") ");
        }
        if (prodTypes != null) {
            clause.append( (prodCategories == null && prodGroups == null) ? " AND (" : " OR ")
                .append(" ProductType_Id IN (").append(TextUtils.join(",", prodTypes)).append(") ");
        }

        // The single closing parenthesis matches the one opened by the first non-null list.
        if ( (prodCategories!= null) || (prodGroups!= null) || (prodTypes!= null) )
            clause.append(") ");

        return clause.toString();
    }

    private static class DbProductPricesListCmd extends SqlCommand {
        public DbProductPricesListCmd(final int payformId, Object...params) {
            update(payformId, null, null, params);
        }

        /**
         * The SQL is rebuilt from the template on each call, so repeated updates do not pile up
         * conditions. A null sortOrder or selection falls back to the defaults below.
         */
        public void update(final int payformId, String sortOrder, String selection, Object...params) {
            int paramCount = params.length;
            List<String> prodTypes = null;
            List<String> prodGroups = null;
            List<String> prodCategories = null;
            // An unchecked cast: a non-List value here fails with ClassCastException.
            if ((paramCount > 0) && (params[0] != null))
                prodTypes = (List<String>) params[0];
            if ((paramCount > 1) && (params[1] != null))
                prodGroups = (List<String>) params[1];
            if ((paramCount > 2) && (params[2] != null))
                prodCategories = (List<String>) params[2];

            String classifierFilter = getClassifierFilter(prodCategories, prodGroups, prodTypes);
            String uplSortJoin = "";
            String uplPrioritySortOrder = "";

            // The preference is read on every update, so toggling it takes effect at the next
            // updatePrices call.
            if (Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get()) {
                uplSortJoin = sUPL_SORT_ORDER_SUBQUERY;
                uplPrioritySortOrder = "ifnull(sq.UPL_Priority_SO,255),";
            }
            // A caller-supplied sort order replaces the UPL priority prefix entirely. With the
            // preference on, the default is "ifnull(sq.UPL_Priority_SO,255),p.SortOrder", so
            // products without a priority sort after those with one.
            if(TextUtils.isEmpty(sortOrder)) {
                sortOrder = uplPrioritySortOrder + "p.SortOrder";
            }

            // An empty selection stays empty, while a non-empty one is appended as an extra AND
            // condition.
            if (selection == null) {
                selection = "";
            } else if (selection.length() > 0) {
                selection = " AND " + selection;
            }
            // Each placeholder occurs once in the template. For payform 7, [PAYFORM] becomes "
            // pf.Payform_id=7 AND ", which joins onto the fixed payform join condition that
            // follows.
            mSqlCmd = sPRICES_LIST_QUERY.replace("[PAYFORM]", (payformId == ALL_ORDER_TYPES) ? " " : " pf.Payform_id=" + payformId + " AND ")
                    .replace("[classifierFilter]", classifierFilter)
                    .replace("[uplPrioritySortJoin]", uplSortJoin)
                    .replace("[sortOrder]", sortOrder)
                    .replace("[selection]", selection);
        }
    }

    /**
     * Same value as the -1 that DbPayformCmd.update treats as no order-type restriction.
     */
    public final static int ALL_PAYFORMS = -1;

    private static class DbPayformCmd extends SqlCommand {
        public DbPayformCmd(final int orderId) {
            update (orderId);
        }

        /**
         * With orderId -1 both [ORDER_TYPE] placeholders become a space. With 3, both branches
         * gain " AND pf.OrderType=3".
         */
        public void update(final int orderId) {
            mSqlCmd = sPAYFORM_TYPES_QUERY
                    .replace("[ORDER_TYPE]", (orderId == -1) ? " " : " AND pf.OrderType=" + orderId);
        }
    }

    /**
     * Values stay at 0 when the query returns no rows, so callers cannot tell "no price" apart
     * from a zero price.
     */
    public static final class MaxPriceInfo {
        public static final String ISBONUSE = "IsBonuse";
        public static final String MAXPRICE = "MaxPrice";
        private static final String PAYFORM_ID = "Payform_id";

        private double maxPriceBonus = 0;
        private double maxPriceOrdinary = 0;
        private int payformId = 0;
        private boolean isLoaded = false;

        public MaxPriceInfo(String HlCode) {
            load(HlCode);
        }

        public double getMaxPriceBonus() {
            return maxPriceBonus;
        }

        public double getMaxPriceOrdinary() {
            return maxPriceOrdinary;
        }

        public int getPayformId() {
            return payformId;
        }

        /**
         * The query groups by IsBonuse for one code, so each bonus state yields its own row. Every
         * row shares the payform picked by the subquery.
         */
        private void load(String hlCode) {

            if (isLoaded)
                return;

            boolean isBonus;
            // the code is placed inside a quoted SQL literal, so quotes are doubled
            Cursor c = DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(
                    sGET_MAX_PRICE_QUERY.replace("[hlCode]", hlCode.replace("'", "''")))));

            while (c.moveToNext()) {
                // Any non-zero IsBonuse counts as bonus; if several rows share a state, the last
                // one read wins.
                isBonus = !((c.getInt(c.getColumnIndex(ISBONUSE)) == 0) ? true : false);
                if (isBonus)
                    maxPriceBonus = c.getDouble(c.getColumnIndex(MAXPRICE));
                else
                    maxPriceOrdinary = c.getDouble(c.getColumnIndex(MAXPRICE));

                payformId = c.getInt(c.getColumnIndex(PAYFORM_ID));
            }
            // The cursor is closed before marking the load done. An exception while reading leaves
            // isLoaded false and the cursor open.
            c.close();
            isLoaded = true;
        }
    }

    /**
     * The decimal literals force floating-point division in SQLite, so VAT 20 gives a factor of
     * 1.2 rather than 1. A maximum of 10 then becomes 12.00. The payform comes from the first
     * order header whose Edit matches preference -1000.
     */
    private final static String sGET_MAX_PRICE_QUERY =
            "SELECT p.HLCode,ROUND(MAX(pl.Price)*(1.+p.VAT/100.),2) MaxPrice,p.IsBonuse,pl.Payform_Id " +
                    "FROM tblPriceList pl, tblProducts p " +
                    "WHERE p.HLCode='[hlCode]' AND pl.Payform_Id=" +
                    "(SELECT Payform_Id FROM tblOutletOrderH WHERE Edit = " +
                    "(SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) LIMIT 1) " +
                    "AND p.Product_Id=pl.Product_Id GROUP BY IsBonuse, HLCode";
}
