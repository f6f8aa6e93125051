/*
 * Builds SQLite text for viewing one warehouse order: a header query with central and VAN
 * warehouse names, request number and comment, and a product-line query with quantities.
 * DbProductsListCmd fills the document id, an optional UPL priority join, classifier, search and
 * sort placeholders, stores the result in mSqlCmd, and getItems runs it through
 * DocumentProductDao. Product names come from a preference subquery that chooses long or short,
 * and local or global, names.
 */
package com.solroren.sw.SWE.van_selling.db;

import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.SWE.van_selling.DocumentProductDao;
import com.solroren.dbProviders.mainDb.SWE.van_selling.DocumentProductModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

public class DbProducts {

    /**
     * A missing request gives an empty RequestNo. The LEFT JOINs keep the order row even when a
     * warehouse or request is missing.
     */
    private static final String GET_HEADER_INFO_UP_DOCUMENT = "SELECT w.W_ShortName CentralWWarehouseName, " +
            "ww.W_ShortName VANWWarehouseName, " +
            "ifnull(wor.RequestNo, ''), " +
            "woh.Comment " +
            "FROM tblWarehouseOrderH woh " +
            "LEFT JOIN tblWarehouses w ON woh.W_Id = w.W_Id " +
            "LEFT JOIN tblWarehouses ww ON woh.W_id_VAN = ww.W_Id " +
            "LEFT JOIN tblWarehouseOrderRequestH wor ON wor.WRequestId = woh.WRequestId " +
            "WHERE woh.WOrderId = '[documentId]'";

    /**
     * Each column is wrapped in ifnull, so a NULL code or name is searched as an empty string.
     */
    public static String[] getSearchProjection() {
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

    /**
     * useLocalNames is true only when preferences 52 and 53 are both '1'; even then, local names
     * are used only when exactly one customer exists. Local products are joined for the first
     * customer only. A product is listed if a coding-mode flag is set or it has a local product
     * row.
     */
    private static final String GET_PRODUCTS_LIST_SQL = "SELECT p.Product_Id _id, " +
            "(CASE " +
            "WHEN longNames THEN (CASE WHEN useLocalNames AND pref.CustomersCount = 1 THEN ifnull(l.LocalProductName, p.ProductName) ELSE p.ProductName END) " +
            "ELSE (CASE WHEN useLocalNames AND pref.CustomersCount = 1 THEN ifnull(l.LocalProductShortName,p.ProductShortName) ELSE p.ProductShortName END) " +
            "END) Name, " +
            "wod.Qty Product_qty " +
            "FROM tblProducts p, " +
            "( SELECT sum(pref_id IN (52, 53) AND prefValue = '1') = 2 useLocalNames, " +
            "max(pref_id =- 52 AND prefValue != '0') mixedCodingMode, " +
            "max(pref_id = 52 AND prefValue = '0') noLocalCodes, " +
            "max( pref_id = 350 AND prefValue = '1') longNames, " +
            "(SELECT count(*) FROM tblCustomers) CustomersCount, " +
            "( SELECT Cust_Id FROM tblCustomers LIMIT 1 ) Cust_Id " +
            "FROM tblPreferences WHERE Pref_id IN (- 52, 52, 53, 350) ) pref " +
            "INNER JOIN tblWarehouseOrderD wod ON p.Product_Id = wod.Product_Id " +
            "LEFT JOIN tblLocalProducts l ON l.Product_id = p.Product_id AND " +
            "pref.Cust_Id = l.Cust_Id " +
            "[UPL_PRIORITY_SORT_JOIN] " +
            "WHERE (pref.mixedCodingMode OR pref.noLocalCodes OR l.Product_id IS NOT NULL) AND " +
            "wod.WOrderId  = '[documentId]' " +
            "[CLASSIFIER] " +
            "[SEARCH] " +
            "GROUP BY _id, Name, l.LocalProductCode ORDER BY [SORT_ORDER] ";

    /**
     * Takes the lowest priority for each product across active UPL properties of the listed types
     * with ObjectType 1 whose date range covers today's local date. Products with no match get
     * NULL.
     */
    private static final String UPL_SORT_ORDER_SUB_SQL = "LEFT JOIN (SELECT cast(i.item_id AS integer) UPL_item_id, min(i.priority) UPL_Priority_SO " +
            "FROM tblUPLProperties u, tblUplPropertiesByItem i " +
            "WHERE u.type IN(0,2,3,7,11) " +
            "AND u.ObjectType=1 " +
            "AND date('now', 'localtime') BETWEEN DATE(u.begin_time) AND date(u.end_time) " +
            "AND i.upl_id=u.upl_id " +
            "GROUP BY i.item_id) sq ON p.Product_id=sq.UPL_item_id ";

    public static DbProductsListCmd createProductsList(String documentId, ProductsFilterStateHolder filter) {
        return new DbProductsListCmd(documentId, filter);
    }

    /**
     * Only returns the SQL text; nothing is executed here.
     */
    public static String createHeaderDocument(String documentId) {
        return GET_HEADER_INFO_UP_DOCUMENT.replace("[documentId]", documentId.replace("'", "''"));
    }

    /**
     * Joins the non-null lists with OR inside one AND group. For example, categories [1,2], groups
     * null and types [7] give " AND (ProdCategory_Id IN (1,2)  OR  ProductType_Id IN (7) ) ". With
     * all three null, the result is empty.
     */
    private static String getClassifierFilter(List<String> categories, List<String> groups, List<String> types) {
        StringBuilder classifierQuery = new StringBuilder();
        if (categories != null) {
            classifierQuery.append(" AND (ProdCategory_Id IN (").append(TextUtils.join(",", categories)).append(") ");
        }
        if (groups != null) {
            classifierQuery.append(categories != null ? " OR " : " AND (")
                    .append(" ProdGroup_Id IN (").append(TextUtils.join(",", groups)).append(") ");
        }
        if (types != null) {
            classifierQuery.append(categories == null && groups == null ? " AND (" : " OR ")
                    .append(" ProductType_Id IN (").append(TextUtils.join(",", types)).append(") ");
        }
        if (categories != null || groups != null || types != null) {
            classifierQuery.append(") ");
        }

        return classifierQuery.toString();
    }

    public static class DbProductsListCmd extends SqlCmd {

        public DbProductsListCmd(String id, ProductsFilterStateHolder state) {
            update(id, state);
        }

        public List<DocumentProductModel> getItems() {
            return DocumentProductDao.get().getDocumentProductList(mSqlCmd);
        }

        /**
         * Both values come from the same preference, so the join that defines sq is present
         * exactly when the sort refers to sq.
         */
        public void update(String id, ProductsFilterStateHolder state) {
            String uplPrioritySortJoin = Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get() ? UPL_SORT_ORDER_SUB_SQL : "";
            String sortByUpl = Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get() ? "ifnull(sq.UPL_Priority_SO,255)," : "";

            String sqlFilter = getClassifierFilter(state.getCategories(), state.getGroups(), state.getTypes());
            String sqlSearch = Utils.genSearchStr(getSearchProjection(), state.getSearch());
            // With no explicit sort and UPL sorting on, this gives
            // "ifnull(sq.UPL_Priority_SO,255),p.SortOrder", so unmatched products sort after all
            // prioritised ones. An explicit sort order replaces this whole default.
            String sqlSortOrder = TextUtils.isEmpty(state.getSortOrder()) ? sortByUpl + "p.SortOrder" : state.getSortOrder();

            // The document id has its quotes doubled like in createHeaderDocument. The other
            // placeholders are inserted as they were built.
            mSqlCmd = GET_PRODUCTS_LIST_SQL.replace("[documentId]", id.replace("'", "''"))
                    .replace("[UPL_PRIORITY_SORT_JOIN]", uplPrioritySortJoin)
                    .replace("[CLASSIFIER]", sqlFilter)
                    .replace("[SEARCH]", sqlSearch)
                    .replace("[SORT_ORDER]", sqlSortOrder);
        }
    }
}
