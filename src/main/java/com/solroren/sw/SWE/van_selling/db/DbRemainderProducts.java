/*
 * Builds and runs the SQL that lists van warehouse stock per product, and carries the filter state
 * that drives it. A caller fills a RemainProductsFiltersParams, which can also travel through a
 * Parcel, and passes it to createRemainderProductsList. The resulting command's update turns each
 * filter into an SQL fragment and substitutes it into the query template, storing the finished
 * text in the inherited mSqlCmd. getItems then hands that text to RemainderProductDao, so update
 * must run again after the params change. getVanNumber and getSearchProjection are separate
 * helpers that work over the same tables and aliases.
 */
package com.solroren.sw.SWE.van_selling.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.van_selling.RemainderProductDao;
import com.solroren.dbProviders.mainDb.SWE.van_selling.RemainderProductModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.AltClassificationFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbRemainderProducts {

    /**
     * Counts warehouse rows flagged VAN = 1; getVanNumber returns that count.
     */
    private static final String GET_VAN_NUMBER =
            "SELECT count(VAN) FROM tblWarehouses WHERE VAN == 1 ";

    /**
     * The bracketed tokens are placeholders that update() swaps for literal text. The pref
     * subquery aggregates without GROUP BY, so it yields exactly one row and the comma join keeps
     * one row per stock entry. useLocalNames is true only when prefs 52 and 53 both equal '1',
     * because the sum of the two matches must be 2. Name picks the long or short name and, in
     * local mode, falls back to the product's own name when no local name exists.
     */
    private static final String GET_PRODUCTS_LIST_SQL =
            "SELECT "
                    + "p.Product_Id _id, "
                    + "(CASE WHEN longNames THEN "
                    + "(CASE WHEN useLocalNames THEN ifnull(l.LocalProductName, p.ProductName) ELSE p.ProductName END) "
                    + "ELSE (CASE WHEN useLocalNames THEN ifnull(l.LocalProductShortName,p.ProductShortName) ELSE p.ProductShortName END) END) Name, "
                    + "p.IsProductWeight, "
                    + "s.Stock "
                    + "FROM tblProductStocks s, ( "
                    + "SELECT sum(pref_id IN (52, 53) AND prefValue = '1') = 2 useLocalNames, "
                    + "max(pref_id = 52 AND prefValue = '0') noLocalCodes, "
                    + "max( pref_id = 350 AND prefValue = '1') longNames, ( "
                    + "SELECT Cust_Id FROM tblwarehouses WHERE W_Id = '[W_ID_VAN]') Cust_Id "
                    + "FROM tblPreferences "
                    + "WHERE Pref_id IN (52, 53, 350) "
                    + ") pref "
                    + "INNER JOIN tblProducts p ON s.Product_Id = p.Product_Id "
                    + "INNER JOIN tblWarehouses w ON w.W_Id = s.W_Id "
                    + "LEFT JOIN tblLocalProducts l ON l.Product_id = p.Product_id AND pref.Cust_Id = l.Cust_Id "
                    + "WHERE w.VAN == 1 "
                    + "AND (pref.noLocalCodes OR l.Product_id IS NOT NULL) "
                    + "[ZERO STOCK] "
                    + "[VAN_FILTER] "
                    + "[CLASSIFIER] "
                    + "[ALT_CLASSIFICATION] "
                    + "[BRAND] "
                    + "[SEARCH] "
                    + "[SORT_ORDER]";

    /**
     * Filter state for the remainder list; update() reads it and mutates mVANId.
     */
    public static class RemainProductsFiltersParams implements Parcelable {
        public String mWarehouseId;

        /**
         * Inserted verbatim at [SEARCH] when not empty, so it must already be a complete SQL
         * condition, such as one starting with AND.
         */
        public String mSearchQuery;
        /** The typed search text that mSearchQuery was built from. */
        public String mSearchString;

        /**
         * When true, rows with Stock equal to 0 are dropped.
         */
        public boolean mRemoveZeroStock;

        /**
         * Appended to "p.Product" after trimming, so " Name ASC " becomes "ORDER BY p.ProductName
         * ASC".
         */
        public String mSortOrder;

        /**
         * Escaped and used both for the s.W_Id filter and for the Cust_Id lookup; an empty value
         * adds no warehouse filter.
         */
        public String mVANId;
        /**
         * The value that clear() restores into mVANId.
         */
        public String mVANDefaultId;

        // filters
        public boolean isVanFilterEnabled;
        public boolean isBalanceFilterEnabled;
        public boolean isOrderFilterEnabled;

        /**
         * Null adds no clause; a non-null list becomes an IN list, and the lists that are present
         * are joined with OR.
         */
        public List<String> mCategories;
        public List<String> mGroups;
        public List<String> mTypes;

        public AltClassificationFiltersTreeAdapter.AltClassificationInfoModel mAltClassificationInfo;

        /**
         * The filterIntId of each selected item becomes an entry in a ProductBrand_Id IN list.
         */
        public MultiSelectValue mBrandId;

        public RemainProductsFiltersParams() {
            mRemoveZeroStock = false;
            mCategories = null;
            mGroups = null;
            mTypes = null;
            mAltClassificationInfo = null;
            mBrandId = null;
            mVANId = "";
            mVANDefaultId = "";
        }

        /**
         * Sets the default and makes it the current van id too, so a later clear() lands on the
         * same value.
         */
        public void setVANdefaultId(String mVANDefaultId) {
            this.mVANDefaultId = mVANDefaultId;
            mVANId = mVANDefaultId;
        }

        /**
         * Reads in the exact order writeToParcel writes: 5 strings, 3 lists, 2 parcelables, then 4
         * booleans. The array lengths must match what was written.
         */
        protected RemainProductsFiltersParams(Parcel in) {
            String[] strArr = new String[5];
            in.readStringArray(strArr);
            mWarehouseId = strArr[0];
            mSearchQuery = strArr[1];
            mSortOrder = strArr[2];
            mVANId = strArr[3];
            mVANDefaultId = strArr[4];

            mCategories = in.createStringArrayList();
            mGroups = in.createStringArrayList();
            mTypes = in.createStringArrayList();

            mAltClassificationInfo = in.readParcelable(AltClassificationFiltersTreeAdapter.AltClassificationInfoModel.class.getClassLoader());
            mBrandId = in.readParcelable(MultiSelectValue.class.getClassLoader());

            boolean[] boolArr = new boolean[4];
            in.readBooleanArray(boolArr);
            mRemoveZeroStock = boolArr[0];
            isVanFilterEnabled = boolArr[1];
            isBalanceFilterEnabled = boolArr[2];
            isOrderFilterEnabled = boolArr[3];
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The string and boolean positions here define the indexes the Parcel constructor
            // reads back.
            dest.writeStringArray(new String[]{mWarehouseId, mSearchQuery, mSortOrder, mVANId, mVANDefaultId});

            dest.writeStringList(mCategories);
            dest.writeStringList(mGroups);
            dest.writeStringList(mTypes);

            dest.writeParcelable(mAltClassificationInfo, flags);
            dest.writeParcelable(mBrandId, flags);

            dest.writeBooleanArray(new boolean[]{mRemoveZeroStock, isVanFilterEnabled, isBalanceFilterEnabled, isOrderFilterEnabled});
        }

        public static final Creator<RemainProductsFiltersParams> CREATOR = new Creator<RemainProductsFiltersParams>() {
            @Override
            public RemainProductsFiltersParams createFromParcel(Parcel in) {
                return new RemainProductsFiltersParams(in);
            }

            @Override
            public RemainProductsFiltersParams[] newArray(int size) {
                return new RemainProductsFiltersParams[size];
            }
        };

        /**
         * Resets only the classification, brand, warehouse and van selections; search, sort,
         * zero-stock and the enabled flags are kept.
         */
        public void clear() {
            mWarehouseId = null;
            mCategories = null;
            mGroups = null;
            mTypes = null;
            mAltClassificationInfo = null;
            mBrandId = null;
            mVANId = mVANDefaultId;
        }
    }

    public static DbRemainderProductsListCmd createRemainderProductsList(RemainProductsFiltersParams params) {
        return new DbRemainderProductsListCmd(params);
    }

    /**
     * Holds the generated SQL in mSqlCmd, which it inherits from SqlCmd.
     */
    public static class DbRemainderProductsListCmd extends SqlCmd {

        public DbRemainderProductsListCmd(RemainProductsFiltersParams params) {
            update(params);
        }

        /**
         * Runs whatever mSqlCmd held after the last update(); changes to the params are not seen
         * until update() is called again.
         */
        public List<RemainderProductModel> getItems() {
            return RemainderProductDao.get().getRemainderProductList(mSqlCmd);
        }

        public void update(RemainProductsFiltersParams params) {
            // An empty or null sort order leaves the query unordered.
            String sortOrder = TextUtils.isEmpty(params.mSortOrder) ? "" : "ORDER BY p.Product" + params.mSortOrder.trim();
            // Writes the normalized value back into the caller's params object.
            if (params.mVANId == null) {
                params.mVANId = "";
            }
            // quotes are doubled so the id stays a single SQL string literal
            String vanId = params.mVANId.replace("'", "''");

            String zeroStockFilter = params.mRemoveZeroStock ? " AND s.Stock <> 0" : "";
            // Example: id A1 yields " AND s.W_Id = 'A1' "; an empty id adds no filter.
            String vanFilter = TextUtils.isEmpty(params.mVANId) ? "" : " AND s.W_Id = '" + vanId + "' ";
            String classifierFilter = getClassifierFilter(params.mCategories, params.mGroups, params.mTypes);
            String altClassificationFilter = getAltClassificationFilter(params.mAltClassificationInfo);
            String brandFilter = getBrandFilter(params.mBrandId);

            String search = "";
            if (!TextUtils.isEmpty(params.mSearchQuery)) {
                search = params.mSearchQuery;
            }

            // Each token appears once in the template, so each literal replace fills exactly one
            // slot. [W_ID_VAN] receives the escaped id even when it is empty.
            mSqlCmd = GET_PRODUCTS_LIST_SQL.replace("[SORT_ORDER]", sortOrder)
                    .replace("[VAN_FILTER]", vanFilter)
                    .replace("[W_ID_VAN]", vanId)
                    .replace("[CLASSIFIER]", classifierFilter)
                    .replace("[ALT_CLASSIFICATION]", altClassificationFilter)
                    .replace("[BRAND]", brandFilter)
                    .replace("[SEARCH]", search)
                    .replace("[ZERO STOCK]", zeroStockFilter);
        }
    }

    /**
     * Returns an empty string when there is no info or no list, so [ALT_CLASSIFICATION] adds
     * nothing.
     */
    private static String getAltClassificationFilter(AltClassificationFiltersTreeAdapter.AltClassificationInfoModel altClassificationInfo) {
        String filter = "";
        if (altClassificationInfo != null && altClassificationInfo.altClassifications != null) {
            // An empty selection still narrows the list, to products that have at least one
            // alternative classification link.
            if (altClassificationInfo.altClassifications.size() == 0 || altClassificationInfo.altClassifications.size() == 0)
                filter = " AND p.Product_Id IN(SELECT pacl.Product_Id FROM tblProductAltClassificationLinks pacl)";
            else if (Preferences.getObj().B_FILTER_PRODUCTS_ALT_CLASSIFICATION_BY_AND.get()) {
                // With the AND preference, each group string adds its own subquery, so a product
                // must match every group.
                for (String str : DbOrdering.getAltClassificationFilterGrouped(altClassificationInfo)) {
                    filter += " AND p.Product_Id IN(SELECT pacl.Product_Id FROM tblProductAltClassificationLinks pacl WHERE pacl.PAClas_ID IN" + str + ")";
                }
            } else {
                // Otherwise one subquery matches a product linked to any of the selected
                // classifications; the DbOrdering string is appended directly after IN.
                filter = " AND p.Product_Id IN(SELECT pacl.Product_Id FROM tblProductAltClassificationLinks pacl WHERE pacl.PAClas_ID IN" + DbOrdering.getAltClassificationFilterStr(altClassificationInfo) + ")";
            }
        }
        return filter;
    }

    /**
     * Example: categories [1,2] and types [5] give " AND (ProdCategory_Id IN (1,2)  OR
     * ProductType_Id IN (5) ) ".
     */
    private static String getClassifierFilter(List<String> categories, List<String> groups, List<String> types) {
        StringBuilder classifierFilterBuilder = new StringBuilder();

        if (categories != null) {
            classifierFilterBuilder.append(" AND (ProdCategory_Id IN (");
            classifierFilterBuilder.append(TextUtils.join(",", categories));
            classifierFilterBuilder.append(") ");
        }

        if (groups != null) {
            // Opens the parenthesis only when it is the first clause; later clauses join with OR
            // inside it.
            classifierFilterBuilder.append(categories != null ? " OR " : " AND (");
            classifierFilterBuilder.append(" ProdGroup_Id IN (");
            classifierFilterBuilder.append(TextUtils.join(",", groups));
            classifierFilterBuilder.append(") ");
        }

        if (types != null) {
            String operator = categories != null || groups != null ? " OR " : " AND (";
            classifierFilterBuilder.append(operator);
            classifierFilterBuilder.append(" ProductType_Id IN (");
            classifierFilterBuilder.append(TextUtils.join(",", types));
            classifierFilterBuilder.append(") ");
        }

        // Closes the parenthesis opened by whichever list came first.
        if (categories != null || groups != null || types != null)
            classifierFilterBuilder.append(") ");

        return classifierFilterBuilder.toString();
    }

    /**
     * Example: selected ids 3 and 7 build "(,3,7)", and removing the first comma gives " AND
     * p.ProductBrand_Id IN(3,7)".
     */
    private static String getBrandFilter(MultiSelectValue brandId) {
        String filterStr = "";
        // No selection, or a null value, yields an empty string.
        if (brandId != null && brandId.getSelectedSize() != 0) {
            filterStr = " AND p.ProductBrand_Id IN";
            String ids = "(";
            for (ListItemValueModel item : brandId.getSelected()) {
                ids += "," + item.filterIntId;
            }

            ids += ")";
            filterStr += ids.replaceFirst(",", "");
        }

        return filterStr;
    }

    public static int getVanNumber() {
        return MainDbProvider.queryForInt(GET_VAN_NUMBER);
    }

    /* SEARCH REGION BELOW */

    public static String[] getSearchProjection(){
        // Seven search columns over the p and l aliases used in the list query; ifnull maps
        // missing values to '' so matching never meets NULL.
        return new String[]{
                "ifnull(p.ProductCode, '')",
                "ifnull(l.LocalProductCode,'')",
                "ifnull(p.ProductName,'')",
                "ifnull(p.ProductShortName,'')",
                "ifnull(l.LocalProductName, '')",
                "ifnull(l.LocalProductShortName, '')",
                "ifnull(p.EANCode, '')"
        };
    }
}
