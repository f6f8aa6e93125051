/*
 * Builds SQLite query text for product price lists, payform lists and order types, and reads the
 * highest product prices for an HL code. Query templates carry bracketed placeholders that are
 * filled by `String.replace`. `DbProductPricesListCmd` and `DbPayformCmd` each keep one built SQL
 * string that `update` rebuilds and `getItems` runs through a DAO. `MaxPriceInfo` runs its query
 * once, from its constructor, and keeps the results in fields.
 */
package com.solroren.sw.corelib.general.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.directory.PriceListDao;
import com.solroren.dbProviders.mainDb.SWE.directory.PriceListModel;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbPriceList {

    public static final long L_CATEGORIES_ALL = 0;
    /**
     * `0x7fffffffffffffffL` equals `Long.MAX_VALUE`.
     */
    public static final long L_GROUPS_ALL = 0x7fffffffffffffffL;
    public static final long L_TYPES_ALL = 0x7fffffffffffffffL;

    /**
     * Column aliases produced by `sPRICES_LIST_QUERY`.
     */
    public static final String PRODUCT_ID = "Product_id";
    public static final String NAME = "Name";
    public static final String CUSTOMER = "cust_id";

    // price for the product
    public static final String PRICE = "Price";

    // sorting by UPL/Priority
    private static final String sUPL_SORT_ORDER_SUBQUERY = " LEFT JOIN (SELECT cast(i.item_id AS integer) UPL_item_id," +
            "min(i.priority) UPL_Priority_SO FROM tblUPLProperties u, tblUplPropertiesByItem i " +
            "WHERE u.type IN(0,2,3,7) AND u.ObjectType=1 AND " +
            "date('now', 'localtime') " +
                 "BETWEEN DATE(u.begin_time) AND date(u.end_time) " +
                 "AND i.upl_id=u.upl_id GROUP BY i.item_id) sq ON p.Product_id=sq.UPL_item_id";

    /**
     * Passing this to `createCOPayformsByOrderType` drops the order-type condition.
     */
    public static final int ALL_ORDER_TYPES = -1;
    /**
     * Columns are aliased to `FilterIntId`, `FilterValue` and `FilterStringId` for
     * `ListItemValueModel`. The inner join keeps only order types that have a payform, and
     * `COLLATE LOCALIZED` is Android's locale-aware sort.
     */
    private static final String sGET_ORDER_TYPES_QUERY = "SELECT (ot.OrderType) FilterIntId, (ot.OrderTypeName) " +
            "FilterValue," +
            "('') FilterStringId " +
            "FROM tblOrderTypes ot INNER JOIN tblPayForms p " +
            "ON p.OrderType = ot.OrderType " +
            "GROUP BY FilterIntId " +
            "ORDER BY OrderTypeName COLLATE LOCALIZED ";

    public static final int ALL_PAYFORMS = -1;

    /**
     * Unites base or recommended payforms with other payforms that have a row in
     * `tblOutletPayForms`. `[ORDER_TYPE]` appears in both branches, and `DISTINCT` drops payforms
     * found by both.
     */
    private static final String sPAYFORM_TYPES_QUERY = "SELECT DISTINCT (PayForm_Id) FilterIntId, (PayFormName) FilterValue," +
            "('') FilterStringId " +
            "FROM (" +
            "SELECT pf.PayForm_Id PayForm_Id, pf.PayFormName PayFormName " +
            "FROM tblPayforms pf " +
            "WHERE pf.status=2 AND pf.IsPreOrder=0 AND pf.LockedByHistory=0 " +
            "AND (pf.IsBasePayment!=0 OR pf.IsRecommended!=0) [ORDER_TYPE] UNION ALL SELECT pf.PayForm_Id PayForm_Id, pf.PayFormName PayFormName " +
            "FROM tblPayforms pf " +
            "INNER JOIN tblOutletPayForms opf ON pf.status=2 AND pf.IsPreOrder=0 AND pf.LockedByHistory=0 " +
            "AND pf.IsBasePayment=0 AND pf.PayForm_Id=opf.PayForm_Id " +
            "AND pf.IsRecommended=0 [ORDER_TYPE]" +
            " ) ORDER BY PayFormName COLLATE LOCALIZED ";

    /**
     * Subquery `x` folds preferences into one row of flags that choose long or short and local or
     * global names. `Price` adds VAT, and the join on `l` drops products without a local row
     * unless mixed coding or no local codes is set. The five bracketed placeholders are filled by
     * `update`.
     */
    private static final String sPRICES_LIST_QUERY = "SELECT DISTINCT p.Product_id Product_id," +
            "CASE WHEN longNames THEN CASE WHEN useLocalNames THEN ifnull(l.LocalProductName, p.ProductName) ELSE p.ProductName END ELSE CASE WHEN useLocalNames THEN ifnull(l.LocalProductShortName, p.ProductShortName) ELSE p.ProductShortName END END " +
            "Name," +
            "pl.Price*(1+p.VAT/100) Price,l.cust_id cust_id " +
            "FROM tblPayforms pf, tblPriceList pl, tblProducts p, (SELECT sum(pref_id in(52,53) AND prefValue='1')=2 useLocalNames,max(pref_id=52 " +
            "AND prefValue='0') noLocalCodes, max(pref_id=-52 AND prefValue!='0') mixedCodingMode, max(pref_id=350 AND prefValue='1') longNames FROM " +
            "tblPreferences WHERE Pref_id IN(-52,52,53,350)) x LEFT JOIN tblLocalProducts l ON l.Product_id=p.Product_id AND l.Cust_id=pf.Cust_id" +
            "[uplPrioritySortJoin] " +
            "WHERE [PAYFORM] pf.Payform_id=pl.Payform_id AND pl.Product_id=p.Product_id[classifierFilter][selection] " +
            "AND (mixedCodingMode OR noLocalCodes OR l.Product_id IS NOT NULL) " +
            "ORDER BY [sortOrder]";

    public static class DbProductPricesListCmd {
        private String mSqlCmd;

        /**
         * Instances come only from `getProductPrices`.
         */
        private DbProductPricesListCmd(int payformId, Object ...filters) {
            update(payformId, null, null, filters);
        }

        public String getSqlCmd() {
            return mSqlCmd;
        }

        public List<PriceListModel> getItems() {
            // Runs the query again on every call.
            return PriceListDao.get().getPriceList(mSqlCmd);
        }

        /**
         * Filters are positional: index 0 types, 1 groups, 2 categories. Each must be a
         * `List<String>` or null, and missing or null entries add no condition. An empty
         * `sortOrder` means product sort order, preceded by UPL priority when that preference is
         * on.
         */
        public void update(int payformId, String sortOrder, String selection, Object ...filters) {
            final int filtersCount = filters.length;
            final List<String> types = filtersCount > 0 && filters[0] != null ? (List<String>) filters[0] : null;
            final List<String> groups = filtersCount > 1 && filters[1] != null ? (List<String>) filters[1] : null;
            final List<String> categories = filtersCount > 2 && filters[2] != null ? (List<String>) filters[2] : null;
            final String classifierFilter = getClassifierFilter(categories, groups, types);

            String uplPrioritySortJoin = "";
            String sort = "";
            if (Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get()) {
                uplPrioritySortJoin = sUPL_SORT_ORDER_SUBQUERY;
                sort = "ifnull(sq.UPL_Priority_SO,255),";
            }

            // the UPL priority prefix is applied only to the default sort order
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = sort + "p.SortOrder";
            }

            // Null or empty adds nothing; any other text is joined to the WHERE clause with AND.
            if (selection == null) {
                selection = "";
            } else if (selection.length() > 0) {
                selection = " AND " + selection;
            }

            // For `payformId` 5, `[PAYFORM]` becomes " pf.Payform_id=5 AND "; for `ALL_PAYFORMS`
            // it becomes a blank.
            final String data = sPRICES_LIST_QUERY
                    .replace("[PAYFORM]", payformId == ALL_PAYFORMS ? " " : " pf.Payform_id="
                            + payformId + " AND ")
                    .replace("[classifierFilter]", classifierFilter)
                    .replace("[uplPrioritySortJoin]", uplPrioritySortJoin)
                    .replace("[sortOrder]", sortOrder)
                    .replace("[selection]", selection);

            mSqlCmd = data;

        }
    }

    public static DbProductPricesListCmd getProductPrices(int payformId, Object ...filters) {
        return new DbProductPricesListCmd(payformId, filters);
    }

    /**
     * Joins the given lists with OR inside a single AND group. Categories [1,2] and types [7] give
     * " AND (ProdCategory_Id IN (1,2)  OR  ProductType_Id IN (7) ) ", and all nulls give an empty
     * string.
     */
    private static String getClassifierFilter(List<String> categories, List<String> groups, List<String> types) {
        final StringBuilder sb = new StringBuilder();

        if (categories != null) {
            sb.append(" AND (ProdCategory_Id IN (")
                    .append(TextUtils.join(",", categories))
                    .append(") ");
        }

        if (groups != null) {
            // The group opens with whichever list comes first and later ones join it with OR.
            sb.append(categories != null ? " OR " : " AND (");
            sb.append(" ProdGroup_Id IN (")
                    .append(TextUtils.join(",", groups))
                    .append(") ");
        }

        if (types != null) {
            sb.append(categories == null && groups == null ? " AND (" : " OR ");
            sb.append(" ProductType_Id IN (")
                    .append(TextUtils.join(",", types))
                    .append(") ");
        }

        // Closes the group only when one was opened.
        if (categories != null || groups != null || types != null) {
            sb.append(") ");
        }

        return sb.toString();
    }

    public static class DbPayformCmd {
        private String mSqlCmd;

        private DbPayformCmd(int dbOrderType) {
            update(dbOrderType);
        }

        public void update(int dbOrderType) {
            // The condition lands in both UNION branches; `ALL_ORDER_TYPES` leaves a blank.
            mSqlCmd = sPAYFORM_TYPES_QUERY.replace("[ORDER_TYPE]", dbOrderType == ALL_ORDER_TYPES ?
                    " " : " AND pf.OrderType=" + dbOrderType);
        }

        public List<ListItemValueModel> getItems() {
            return FiltersDao.get().getListItemValueModels(mSqlCmd).asList(ListItemValueModel::new);
        }
    }

    /**
     * `LIMIT 1` stops at the first row, so this only tests whether any product exists.
     */
    public static boolean anyProductExists() {
        String sql = "SELECT 1 FROM tblProducts LIMIT 1";
        return MainDbProvider.hasRows(sql);
    }

    public static DbPayformCmd createCOPayformsByOrderType(int dbOrderType) {
        return new DbPayformCmd(dbOrderType);
    }

    public static List<ListItemValueModel> getOrderTypes() {
        return FiltersDao.get().getListItemValueModels(sGET_ORDER_TYPES_QUERY).asList(ListItemValueModel::new);
    }

    public static final class ProductsFilter {
        public static String[] getFilterProjection() {
            // Builds a new array on each call; the `l.` columns use the alias of
            // `tblLocalProducts` in the price query.
            return new String[]{"l.ProductCode", "l.LocalProductCode", "ProductName", "ProductShortName", "l.LocalProductName", "l.LocalProductShortName", "EANCode"};
        }
    }

    /**
     * Fields keep 0 when the query returns no rows; the constructor loads once and nothing
     * reloads.
     */
    public static final class MaxPriceInfo {
        private double maxPriceBonus = 0;
        private double maxPriceOrdinary = 0;
        private int payformId = 0;
        private boolean isLoaded = false;

        public static final String MAXPRICE = "MaxPrice";
        public static final String ISBONUSE = "IsBonuse";
        private static final String PAYFORM_ID = "Payform_id";

        /**
         * Payform is the one on the outlet order header whose `Edit` matches preference -1000.
         * Grouping by `IsBonuse` yields up to two rows, each holding the top price with VAT
         * rounded to 2 decimals.
         */
        private static final String sGET_MAX_PRICE_QUERY = "SELECT p.HLCode," +
                "ROUND(MAX(pl.Price)*(1.+p.VAT/100.),2) MaxPrice,p.IsBonuse,pl.Payform_Id " +
                "FROM tblPriceList pl, tblProducts p " +
                "WHERE p.HLCode='[hlCode]' AND pl.Payform_Id=(" +
                "SELECT Payform_Id FROM tblOutletOrderH WHERE Edit = " +
                "(SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) " +
                "LIMIT 1) " +
                "AND p.Product_Id=pl.Product_Id GROUP BY IsBonuse, HLCode";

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
         * `hlCode` must not be null, since `load` calls `replace` on it.
         */
        public MaxPriceInfo(String hlCode) {
            load(hlCode);
        }

        private void load(String hlCode) {
            if (!isLoaded) {
                // quotes are doubled so the code stays inside the SQL string literal
                try (Cursor cursor = MainDbProvider.query(sGET_MAX_PRICE_QUERY.replace("[hlCode]", hlCode.replace("'", "''")))) {
                    while (cursor.moveToNext()) {
                        // A nonzero `IsBonuse` fills the bonus price, otherwise the ordinary one.
                        // All rows share the single payform from the subquery, so the last row's
                        // `payformId` holds for both.
                        if (cursor.getInt(cursor.getColumnIndex(ISBONUSE)) != 0) {
                            maxPriceBonus = cursor.getDouble(cursor.getColumnIndex(MAXPRICE));
                        } else {
                            maxPriceOrdinary = cursor.getDouble(cursor.getColumnIndex(MAXPRICE));
                        }
                        payformId = cursor.getInt(cursor.getColumnIndex(PAYFORM_ID));
                    }
                }
                // Marked loaded even when no rows came back.
                isLoaded = true;
            }
        }
    }
}
