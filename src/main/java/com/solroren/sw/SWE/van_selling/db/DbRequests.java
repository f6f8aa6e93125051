/*
 * Builds and runs the SQL behind the van-selling warehouse order request screens. Editing uses
 * staging tables: a request header sits in tblWarehouseOrderRequestH_E and its lines in
 * tblWarehouseOrderRequestD_E. createNewRequest or startEditing fills the header, and the update
 * methods and updateQty change it. saveData then copies both into the main tables in one
 * transaction and empties the staging tables, while cancelUnfinishedRequests only empties them.
 * Read queries prefer a staged row over the saved one through UNION ALL with NOT EXISTS. The two
 * command classes fill bracketed placeholders in template strings from filter state holders and
 * keep the result in mSqlCmd for their DAO.
 */
package com.solroren.sw.SWE.van_selling.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.van_selling.OrderRequestProductDao;
import com.solroren.dbProviders.mainDb.SWE.van_selling.OrderRequestProductModel;
import com.solroren.dbProviders.mainDb.SWE.van_selling.RequestDao;
import com.solroren.dbProviders.mainDb.SWE.van_selling.RequestListModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;

import java.math.BigDecimal;
import java.util.List;

public class DbRequests {

    /**
     * Warehouses with VAN = 0, leaving out the 'ALL' row, aliased to ColumnId/ColumnName.
     * createNewRequest stores the first of these by Priority as the request's W_id.
     */
    public static final String SQL_WAREHOUSE = "SELECT W_Id ColumnId, W_LongName ColumnName " +
            "FROM tblwarehouses WHERE W_id<>'ALL' AND VAN =0 ORDER BY Priority";

    /**
     * Same shape for VAN = 1 warehouses. createNewRequest stores the first of these by Priority as
     * the request's W_id_VAN.
     */
    public static final String SQL_VAN = "SELECT W_Id ColumnId, W_LongName ColumnName " +
            "FROM tblwarehouses WHERE W_id<>'ALL' AND VAN =1 ORDER BY Priority";

    /**
     * The first row has key -1, matching STATUS_EMPTY, and a blank value, so a list built from it
     * offers an empty choice before the lookup statuses.
     */
    public static final String SQL_STATUS = "SELECT -1 LKey, ' ' LValue UNION ALL " +
            "SELECT LKey, Lvalue FROM tblGlobalLookup " +
            "WHERE tablename = 'tblWarehouseOrderRequestH' AND FieldName = 'Status'";

    /**
     * createNewRequest writes this status into a freshly staged header.
     */
    public static final short STATUS_EMPTY = -1;
    /**
     * saveData writes SyncStatus 0 for this status and 1 for every other status.
     */
    public static final short STATUS_DRAFT = 0;

    public static final short STATUS_INACTIVE = 9;

    public static final short STATUS_ACTIVE = 2;

    /**
     * For each item, this takes the lowest priority among UPL properties of types 0, 2, 3 or 7
     * with ObjectType 1 whose date range covers today. The result is exposed as alias sq. It is
     * spliced in only when B_UPL_SORT_BY_PRIORITY is on, the same condition that adds
     * ifnull(sq.UPL_Priority_SO,255) to the sort.
     */
    private static final String UPL_SORT_ORDER_SUB_SQL = "LEFT JOIN (SELECT cast(i.item_id AS integer) UPL_item_id, min(i.priority) UPL_Priority_SO "
            + "FROM tblUPLProperties u, tblUplPropertiesByItem i WHERE u.type IN(0,2,3,7) "
            + "AND u.ObjectType=1 AND date('now', 'localtime') BETWEEN DATE(u.begin_time) AND date(u.end_time) AND i.upl_id=u.upl_id "
            + "GROUP BY i.item_id) sq ON p.Product_id=sq.UPL_item_id ";

    /**
     * The FilterIntId/FilterStringId/FilterValue column names are the row shape that
     * FiltersDao.getListItemValueModels reads. Rows are ordered by the localized collation of the
     * display text.
     */
    private static final String GET_REQUEST_TYPE_SQL = "SELECT gl.LKey FilterIntId, null FilterStringId, gl.LValue FilterValue " +
            "FROM tblGlobalLookup gl " +
            "WHERE gl.TableName = 'tblWarehouseOrderRequestH' AND gl.FieldName = 'RequestType'" +
            "ORDER BY FilterValue COLLATE LOCALIZED";

    private static final String GET_REQUEST_STATUS_SQL = "SELECT gl.LKey FilterIntId, null FilterStringId, gl.LValue FilterValue " +
            "FROM tblGlobalLookup gl " +
            "WHERE gl.TableName = 'tblWarehouseOrderRequestH' AND gl.FieldName = 'Status'" +
            "ORDER BY FilterValue COLLATE LOCALIZED";
    /**
     * DbRequestsCmd.update fills [filter], [search] and [sortQuery]. HasDocument is 1 when a
     * tblWarehouseOrderH row carries this request's id, and 0 otherwise.
     */
    private static final String REQUESTS_LIST_SQL =
            "SELECT r.WRequestId Id, r.RequestNo RequestNumber, r.RequestDate CreatedDate, r.RequestType Type, r.Status, " +
            "CASE WHEN o.WRequestId IS NULL THEN 0 ELSE 1 END HasDocument, " +
            "r.SyncStatus, r.PlannedPerformanceDate " +
            "FROM tblWarehouseOrderRequestH r " +
            "LEFT JOIN tblWarehouseOrderH o ON o.WRequestId = r.WRequestId " +
            "WHERE [filter] [search] ORDER BY [sortQuery]";

    /**
     * Index 0 reads warehouse stock from alias w. Index 1, used for request type 3, instead adds
     * the requested quantity to the van stock: van stock 10 and Qty 4 give WarehouseStocks 14.
     * Index 2 is the join that defines w, so it is included only together with index 0.
     */
    private static final String[] SQL_STOCKS_SUBQUERIES = {
            " ifnull(w.Stock, 0) WarehouseStocks, ",
            " ifnull(v.Stock, 0) + ifnull(r.Qty, 0) WarehouseStocks, ",
            " LEFT JOIN tblProductStocks w ON p.Product_Id = w.Product_Id AND w.W_Id = '[W_ID]' "
    };
    /**
     * FilterIntId is fixed at -1, so a choice is identified only by its W_Id string. DbRequestsCmd
     * compares that string against r.W_id_VAN.
     */
    private static final String GET_WAREHOUSE_SQL = "SELECT -1 FilterIntId, W_Id FilterStringId, W_ShortName FilterValue " +
            "FROM tblWarehouses WHERE W_id<>'ALL' AND VAN = 1 ORDER BY W_ShortName COLLATE LOCALIZED";
    /**
     * The first branch returns the staged header. The second returns the saved header only when no
     * staged one exists, with the numbers of all linked orders joined by ", ". The staged branch
     * supplies a constant in that column. Column positions must stay in step with the indexes
     * getPrefs reads.
     */
    private static final String SQL_GET_PREFS = "SELECT WRequestId, " +
            "RequestType, RequestNo, W_id, W_id_VAN, Comment, Status, \"\", RequestDate, PlannedPerformanceDate FROM tblWarehouseOrderRequestH_E " +
            "WHERE WRequestId = '[WRequestId]' " +
            "UNION ALL " +
            "SELECT r.WRequestId, " +
            "r.RequestType, r.RequestNo, r.W_id, r.W_id_VAN, r.Comment, r.Status, group_concat(o.OrderNo, \", \"), RequestDate, PlannedPerformanceDate " +
            "FROM tblWarehouseOrderRequestH r " +
            "LEFT JOIN tblWarehouseOrderH o ON o.WRequestId = r.WRequestId " +
            "WHERE r.WRequestId = '[WRequestId]' AND NOT EXISTS (SELECT 1 FROM tblWarehouseOrderRequestH_E " +
            "WHERE WRequestId = '[WRequestId]')";
    /**
     * Gives the number of basic units in one consumer unit of a product.
     */
    private static final String SQL_UNIT_QTY = "SELECT BasicUnitQty FROM tblProductsByAltConsumerUnits " +
            "WHERE Product_Id = [PRODUCT_ID] AND ConsumerUnitId = [CONSUMER_UNIT_ID]";
    /**
     * The pref subquery flattens preferences into one row of flags. useLocalNames needs both 52
     * and 53 set to '1' (sum = 2), noLocalCodes means 52 is '0', and longNames means 350 is '1'.
     * Cust_Id from the van warehouse selects the local product rows. Name uses long or short,
     * local or base text accordingly. Quantities come from staged lines, falling back to saved
     * ones. Products without a local row are dropped unless a mode flag is set.
     */
    private static final String SQL_STOCKS_ALL =
        "SELECT p.Product_Id Id, " +
            "(CASE WHEN longNames THEN (CASE WHEN useLocalNames THEN ifnull(l.LocalProductName, p.ProductName) ELSE p.ProductName END) " +
            "ELSE (CASE WHEN useLocalNames THEN ifnull(l.LocalProductShortName,p.ProductShortName) ELSE p.ProductShortName END) END) Name, " +
            "[HAS_WAREHOUSE] ifnull(v.Stock, 0) VanStocks, " +
            "ifnull(r.Qty, 0) Qty, p.IsProductWeight IsWeight, ifnull(r.ConsumerUnitId, 0) ConsumerUnitId " +
            "FROM tblProducts p, " +
            "( " +
            "SELECT " +
            "sum(pref_id IN (52, 53) AND prefValue = '1') = 2 useLocalNames, " +
            "max(pref_id =- 52 AND prefValue != '0') mixedCodingMode, " +
            "max(pref_id = 52 AND prefValue = '0') noLocalCodes, " +
            "max( pref_id = 350 AND prefValue = '1') longNames, " +
            "(SELECT count(*) FROM tblCustomers) CustomersCount, " +
            "( SELECT Cust_Id FROM tblwarehouses WHERE W_Id = '[W_ID_VAN]') Cust_Id " +
            "FROM tblPreferences WHERE Pref_id IN (- 52, 52, 53, 350) ) pref " +
            "LEFT JOIN tblProductStocks v " +
            "ON p.Product_Id = v.Product_Id AND v.W_Id= '[W_ID_VAN]' " +
            "[NEED_WAREHOUSE]" +
            "LEFT JOIN (SELECT Product_Id, Qty, ConsumerUnitId FROM tblWarehouseOrderRequestD_E WHERE WRequestId = '[WrequestId]' " +
            "UNION ALL " +
            "SELECT Product_Id, Qty, ConsumerUnitId FROM tblWarehouseOrderRequestD ord " +
            "WHERE WRequestId = '[WrequestId]' AND NOT EXISTS(SELECT 1 FROM tblWarehouseOrderRequestD_E e WHERE e.Product_Id = ord.Product_Id ) ) r ON p.Product_Id = r.Product_Id " +
            "LEFT JOIN tblLocalProducts l ON l.Product_id = p.Product_id AND pref.Cust_Id = l.Cust_Id " +
            "[UPL_PRIORITY_SORT_JOIN] " +
            "WHERE (pref.mixedCodingMode OR pref.noLocalCodes OR l.Product_id IS NOT NULL) " +
            "AND IsConcurrent = 0 " +
            "[CLASSIFIER] " +
            "[SEARCH] " +
            "[NOT_ZERO] " +
            "GROUP BY Id, Name, l.LocalProductCode ORDER BY [SORT_ORDER] ";

    /**
     * Takes the largest absolute quantity among the request's lines, where a staged line replaces
     * the saved line for the same product. Lines -3 and 0 give 3, and isOrder then returns true.
     * If every line is 0, it returns false.
     */
    private static final String SQL_ORDER_QTY = "SELECT max(qty) FROM (" +
            "SELECT abs(qty) qty FROM tblWarehouseOrderRequestD_E WHERE WRequestId = '[WRequestId]' " +
            "UNION ALL " +
            "SELECT abs(qty) qty FROM tblWarehouseOrderRequestD rd " +
            "WHERE WRequestId = '[WRequestId]' AND NOT EXISTS (SELECT 1 FROM tblWarehouseOrderRequestD_E e WHERE e.WRequestId = rd.WRequestId AND e.Product_Id = rd.Product_Id)" +
            ")";

    /**
     * Holds the header values read by getPrefs, with dates as stored Julian day numbers. When
     * neither table has the request, every field keeps its Java default, requestId included.
     */
    public static class PrefModel {
        public String requestId;
        public short requestType;
        public long requestNo;
        public String warehouseId;
        public String vanId;
        public String comment;
        public short status;
        public String docNumbers;
        public double creationDate;
        public double plannedPerformanceDate;
    }

    public static DbRequestsCmd getRequestsList(RequestsFilterStateHolder filterStateHolder) {
        return new DbRequestsCmd(filterStateHolder);
    }

    /**
     * mSqlCmd, inherited from FilterSqlCommand, holds the last SQL built by update. getItems runs
     * that text, so call update again after the filter state changes.
     */
    public static class DbRequestsCmd extends FilterSqlCommand {

        public DbRequestsCmd(RequestsFilterStateHolder filterStateHolder) {
            update(filterStateHolder);
        }

        public List<RequestListModel> getItems() {
            return RequestDao.get().getRequestList(mSqlCmd);
        }

        /**
         * A null warehouse id and a type or status of -1 each mean the filter is skipped. For
         * example, type 2 with status -1 appends only " AND Type = 2". The sort text is inserted
         * verbatim after ORDER BY, so it must be a non-empty, valid expression list.
         */
        public void update(RequestsFilterStateHolder filterStateHolder) {
            String sortQuery = filterStateHolder.getSortOrder();
            String searchQuery = Utils.genSearchStr(new String[]{"RequestNumber"}, filterStateHolder.getSearchFilter());

            // julianday(..., 'start of day') drops the time of day, so both ends of the range
            // compare whole days and a request created late on the end date still matches.
            String filter = " julianday(CreatedDate, 'start of day') BETWEEN "
                    + JulianDay.dateToJulianDayOnly(filterStateHolder.getDateFrom()) + " AND "
                    + JulianDay.dateToJulianDayOnly(filterStateHolder.getDateTo()) + " ";

            if (filterStateHolder.getWarehouseId() != null) {
                filter = filter + " AND r.W_id_VAN = '" + Utils.fixField(filterStateHolder.getWarehouseId()) + "' ";
            }

            if (filterStateHolder.getDocumentTypeId() != -1) {
                filter = filter + " AND Type = " + filterStateHolder.getDocumentTypeId();
            }

            if (filterStateHolder.getDocumentStatus() != -1) {
                filter = filter + " AND r.Status = " + filterStateHolder.getDocumentStatus();
            }

            String sql = REQUESTS_LIST_SQL.replace("[filter]", filter)
                    .replace("[search]", searchQuery)
                    .replace("[sortQuery]", sortQuery);

            mSqlCmd = sql;
        }
    }

    /**
     * Each of the three filter getters maps the FiltersDao rows of its query to ListItemValueModel
     * one-to-one.
     */
    public static List<ListItemValueModel> getWarehousesFilter() {
        return FiltersDao.get().getListItemValueModels(GET_WAREHOUSE_SQL)
                .asList(entity -> new ListItemValueModel(entity));
    }

    public static List<ListItemValueModel> getRequestTypeFilter() {
        return FiltersDao.get().getListItemValueModels(GET_REQUEST_TYPE_SQL)
                .asList(entity -> new ListItemValueModel(entity));
    }

    public static List<ListItemValueModel> getRequestStatusFilter() {
        return FiltersDao.get().getListItemValueModels(GET_REQUEST_STATUS_SQL)
                .asList(entity -> new ListItemValueModel(entity));
    }


    public static DbOrderRequestCmd getProductsForOrderList(String requestId, String warehouseId,
                                                            String wVanId, short requestTypeId, RequestProductListFilterStateHolder filterStateHolder) {
        return new DbOrderRequestCmd(requestId, warehouseId, wVanId, requestTypeId, filterStateHolder);
    }

    /**
     * Builds the product list for one request, with van stock, warehouse stock and requested
     * quantity per product.
     */
    public static class DbOrderRequestCmd extends FilterSqlCommand {

        public DbOrderRequestCmd(String requestId, String warehouseId, String wVanId,
                                 short requestTypeId, RequestProductListFilterStateHolder filterStateHolder) {
            update(requestId, warehouseId, wVanId, requestTypeId, filterStateHolder);
        }

        public List<OrderRequestProductModel> getItems() {
            return OrderRequestProductDao.get().getOrderRequestProductList(mSqlCmd);
        }

        /**
         * The UPL join and the UPL sort prefix test the same preference, so alias sq exists
         * whenever the sort refers to it. With no explicit sort, products with a UPL priority come
         * first by priority, then the rest (treated as 255), each group by p.SortOrder. An
         * explicit sort replaces all of that.
         */
        public void update(String requestId, String warehouseId, String wVanId,
                           short requestTypeId, RequestProductListFilterStateHolder filterStateHolder) {
            String uplSortOrderSQL = Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get() ? UPL_SORT_ORDER_SUB_SQL : "";

            String uplSortOrder = Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get() ? "ifnull(sq.UPL_Priority_SO,255)," : "";

            String classifierFilter =
                    getClassifierFilter(
                            filterStateHolder.getCategories(),
                            filterStateHolder.getGroups(),
                            filterStateHolder.getTypes());

            String searchFilter =
                    Utils.genSearchStr(getSearchProjection(), filterStateHolder.getSearch());

            String sortOrder = (TextUtils.isEmpty(filterStateHolder.getSortOrder()))
                    ? uplSortOrder.concat("p.SortOrder") : filterStateHolder.getSortOrder();

            // [HAS_WAREHOUSE] and [NEED_WAREHOUSE] must be replaced before [W_ID], because
            // fragment 2 itself contains [W_ID]. For request type 3 the w join is left out and
            // WarehouseStocks becomes van stock plus Qty.
            mSqlCmd = SQL_STOCKS_ALL
                    .replace("[HAS_WAREHOUSE]", (requestTypeId == 3) ? SQL_STOCKS_SUBQUERIES[1] : SQL_STOCKS_SUBQUERIES[0])
                    .replace("[NEED_WAREHOUSE]", (requestTypeId == 3) ? "" : SQL_STOCKS_SUBQUERIES[2])
                    .replace("[WrequestId]", Utils.fixField(requestId))
                    .replace("[W_ID]", Utils.fixField(warehouseId))
                    .replace("[W_ID_VAN]", Utils.fixField(wVanId))
                    .replace("[UPL_PRIORITY_SORT_JOIN]", uplSortOrderSQL)
                    .replace("[CLASSIFIER]", classifierFilter)
                    .replace("[SEARCH]", searchFilter)
                    .replace("[SORT_ORDER]", sortOrder)
                    .replace("[NOT_ZERO]", makeNotZeroStocksQuery(filterStateHolder, requestTypeId));

        }

    }

    /**
     * Each column is wrapped in ifnull so that a product without a local row, code or EAN
     * contributes an empty string instead of NULL to the search.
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
     * A null list means no condition at that level. The non-null lists are ORed together inside
     * one " AND (...)" group, and ids are joined as raw text, so they must be numeric. For
     * example, categories [1,2] and types [5] yield " AND (ProdCategory_Id IN (1,2)  OR
     * ProductType_Id IN (5) ) ".
     */
    private static String getClassifierFilter(List<String> categories, List<String> groups, List<String> types) {
        StringBuilder filter = new StringBuilder();
        if (categories != null) {
            filter.append(" AND (");
            filter.append("ProdCategory_Id IN (");
            filter.append(TextUtils.join(",", categories));
            filter.append(") ");
        }
        if (groups != null) {
            filter.append(categories != null ? " OR " : " AND (");
            filter.append(" ProdGroup_Id IN (");
            filter.append(TextUtils.join(",", groups));
            filter.append(") ");
        }
        if (types != null) {
            filter.append(((categories != null) || (groups != null)) ? " OR " : " AND (");
            filter.append(" ProductType_Id IN (");
            filter.append(TextUtils.join(",", types));
            filter.append(") ");
        }
        // The group is closed only if one of the branches above opened it.
        if ((categories != null) || (groups != null) || (types != null)) {
            filter.append(") ");
        }
        return filter.toString();
    }

    /**
     * Stages a new header with today's Julian date, a planned date one day later, status -1 and
     * SyncStatus 1. The warehouse and van are chosen by Priority; each LIMIT 1 subquery yields
     * NULL when no matching warehouse exists.
     */
    public static void createNewRequest(String requestId, short requestTypeId, long requestNo) {
        String sql = "INSERT INTO tblWarehouseOrderRequestH_E(WRequestId, RequestType, RequestNo, RequestDate, " +
                        "W_id, W_id_VAN, OrgStructureID, PlannedPerformanceDate, Status, SyncStatus) " +
                        "SELECT '%s', %d, %d, julianday('now', 'localtime'), " +
                        "(SELECT W_Id FROM tblwarehouses WHERE W_id<>'ALL' AND VAN =0 ORDER BY Priority LIMIT 1) CentralW_id, " +
                        "(SELECT W_Id FROM tblwarehouses WHERE W_id<>'ALL' AND VAN =1 ORDER BY Priority LIMIT 1) W_Id, " +
                        "(SELECT OrgStructureId FROM tblMobileModuleUser), (julianday('now', 'localtime') + 1), " +
                        " -1, 1 ";
        sql = String.format(sql, Utils.fixField(requestId), requestTypeId, requestNo);
        MainDbProvider.execSQL(sql);
    }

    /**
     * Index 0 tells whether any VAN = 0 warehouse exists and index 1 whether any van exists. Both
     * stay false when the query returns no cursor or no row.
     */
    public static boolean[] hasDataForNewRequest() {
        boolean hasWarehouse = false;
        boolean hasVan = false;
        String sql = "SELECT (SELECT count(*) FROM tblwarehouses WHERE W_id<>'ALL' AND VAN =0) W, " +
                "(SELECT count(*) FROM tblwarehouses WHERE W_id<>'ALL' AND VAN =1) V";
        Cursor cursor = MainDbProvider.query(sql);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    hasWarehouse = cursor.getInt(0) > 0;
                    hasVan = cursor.getInt(1) > 0;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return new boolean[]{hasWarehouse, hasVan};
    }

    /**
     * Reads the id from the staging header, where a request stays until saveData or
     * cancelUnfinishedRequests clears it.
     */
    public static String getUnFinishedRequestId() {
        return MainDbProvider.queryForString("SELECT WRequestId FROM tblWarehouseOrderRequestH_E");
    }

    /**
     * Values are read by column position from SQL_GET_PREFS. requestId is set from the argument,
     * not from column 0.
     */
    public static PrefModel getPrefs(String requestId) {
        PrefModel prefModel = new PrefModel();
        Cursor cursor = MainDbProvider.query(SQL_GET_PREFS.replace("[WRequestId]", Utils.fixField(requestId)));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    prefModel.requestId = requestId;
                    prefModel.requestType = cursor.getShort(1);
                    prefModel.requestNo = cursor.getLong(2);
                    prefModel.warehouseId = cursor.getString(3);
                    prefModel.vanId = cursor.getString(4);
                    prefModel.comment = cursor.getString(5);
                    prefModel.status = cursor.getShort(6);
                    prefModel.docNumbers = cursor.getString(7);
                    prefModel.creationDate = cursor.getDouble(8);
                    prefModel.plannedPerformanceDate = cursor.getDouble(9);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return prefModel;
    }

    /**
     * These update methods have no WHERE clause, so they change every staged header row. Only one
     * request should be staged at a time.
     */
    public static void updateWarehouse(String warehouseId) {
        MainDbProvider.execSQL("UPDATE tblWarehouseOrderRequestH_E SET W_Id = '" + Utils.fixField(warehouseId) + "'");
    }

    public static void updateVan(String wId_VAN) {
        MainDbProvider.execSQL("UPDATE tblWarehouseOrderRequestH_E SET W_Id_VAN = '" + Utils.fixField(wId_VAN) + "'");
    }

    public static void updateStatus(short status) {
        MainDbProvider.execSQL("UPDATE tblWarehouseOrderRequestH_E SET Status = " + status);
    }

    /**
     * The Julian day number is appended as Java's text form of the double.
     */
    public static void updatePlannedDate(double plannedDate) {
        MainDbProvider.execSQL("UPDATE tblWarehouseOrderRequestH_E SET PlannedPerformanceDate = " + plannedDate);
    }

    public static String getWarehouseName(String warehouseId) {
        return MainDbProvider.queryForString("SELECT W_LongName FROM tblWarehouses WHERE W_ID = '" + Utils.fixField(warehouseId) + "'");
    }

    public static double getUnitQty(int productId, int consumerUnitId) {
        String sql = SQL_UNIT_QTY.replace("[PRODUCT_ID]", String.valueOf(productId))
                                 .replace("[CONSUMER_UNIT_ID]", String.valueOf(consumerUnitId));
        return MainDbProvider.queryForDouble(1d, sql);
    }

    /**
     * The request id is taken from the staged header, so a header must be staged first; otherwise
     * the SELECT yields no rows and nothing is written. A quantity of 0 is still stored here and
     * is only removed by saveData.
     */
    public static void updateQty(int productId, String qty, int consUnitId) {
        String sql = "REPLACE INTO tblWarehouseOrderRequestD_E(WRequestId, Product_Id, Qty, ConsumerUnitId) " +
                "SELECT WRequestId, " + productId + ", " + toNumericLiteral(qty) + ", " + consUnitId + " " +
                "FROM tblWarehouseOrderRequestH_E";
        MainDbProvider.execSQL(sql);
    }

    /**
     * Only the header is copied into staging. Line reads fall back to tblWarehouseOrderRequestD
     * for products that have no staged line yet.
     */
    public static void startEditing(String requestId) {
        String sql = "INSERT INTO tblWarehouseOrderRequestH_E(" +
                "WRequestId,RequestType,RequestNo,RequestDate,W_id,W_id_VAN,OrgStructureID,Comment,PlannedPerformanceDate,Status,SyncStatus" +
                ") SELECT " +
                "WRequestId,RequestType,RequestNo,RequestDate,W_id,W_id_VAN,OrgStructureID,Comment,PlannedPerformanceDate,Status,SyncStatus " +
                "FROM tblWarehouseOrderRequestH " +
                "WHERE WRequestId = '" + Utils.fixField(requestId) + "'";
        MainDbProvider.execSQL(sql);
    }

    /**
     * Converting through BigDecimal turns user text into a plain SQL number, so " 1.5E+2 " becomes
     * "150". Non-numeric text throws NumberFormatException.
     */
    private static String toNumericLiteral(String value) {
        return new BigDecimal(value.trim()).toPlainString();
    }

    /**
     * Inside one transaction, the staged header is copied with the given comment and status,
     * SyncStatus is 0 for drafts and 1 otherwise, the lines are copied, and staging is cleared.
     */
    public static void saveData(final short status, final String comment) {
        Logger.log(Event.VanSellingCreateRequest, Activity.Save);
        MainDbProvider.runInTransaction(() -> {
            MainDbProvider.execSQL("REPLACE INTO tblWarehouseOrderRequestH(" +
                    "WRequestId, RequestType, RequestNo, RequestDate, W_id, W_id_VAN, OrgStructureID, Comment, " +
                    "PlannedPerformanceDate, Status, SyncStatus, SyncSessNo" +
                    ") " +
                    "SELECT WRequestId, RequestType, RequestNo, RequestDate, W_id, W_id_VAN, OrgStructureID, " +
                    "'" + Utils.fixField(comment) + "' Comment, PlannedPerformanceDate, " + status + " Status, " +
                    (status == STATUS_DRAFT ? 0 : 1) + " SyncStatus, SyncSessNo " +
                    "FROM tblWarehouseOrderRequestH_E");
            MainDbProvider.execSQL("REPLACE INTO tblWarehouseOrderRequestD(WRequestId, Product_Id, Qty, ConsumerUnitId) " +
                    "SELECT WRequestId, Product_Id, Qty, ConsumerUnitId FROM tblWarehouseOrderRequestD_E");

            MainDbProvider.execSQL("DELETE FROM tblWarehouseOrderRequestH_E");
            MainDbProvider.execSQL("DELETE FROM tblWarehouseOrderRequestD_E");
            // Lines with Qty 0 are deleted from every request in the saved table, not only from
            // the one just saved.
            MainDbProvider.execSQL("DELETE FROM tblWarehouseOrderRequestD WHERE Qty = 0");
        });
    }

    public static boolean isOrder(String requestId) {
        String sql = SQL_ORDER_QTY.replace("[WRequestId]", Utils.fixField(requestId));
        return MainDbProvider.queryForDouble(sql) > 0;
    }

    /**
     * Discards staged edits only. The saved header and lines are left as they were.
     */
    public static void cancelUnfinishedRequests() {
        MainDbProvider.execSQL("DELETE FROM tblWarehouseOrderRequestH_E");
        MainDbProvider.execSQL("DELETE FROM tblWarehouseOrderRequestD_E");
    }

    /**
     * For request type 3, WarehouseStocks holds van stock plus Qty, and the two flags swap roles:
     * the qty flag tests WarehouseStocks and the diff flag tests Qty. For example, type 3 with the
     * van and qty flags set gives " AND VanStocks != 0  AND WarehouseStocks != 0  ".
     */
    private static String makeNotZeroStocksQuery(RequestProductListFilterStateHolder filterStateHolder, short requestTypeId) {

        StringBuilder result = new StringBuilder();
        
        String notZeroQty = " AND Qty != 0 ";

        String notZeroWarehouseStock = " AND WarehouseStocks != 0  ";

        result.append(filterStateHolder.isVANNotNullFiltered() ? " AND VanStocks != 0 " : "");

        if (requestTypeId == 3) {
            result.append(filterStateHolder.isQtyNotNullFiltered() ? notZeroWarehouseStock : "");
            result.append(filterStateHolder.isDiffNotNullFiltered() ? notZeroQty : "");
        } else {
            result.append(filterStateHolder.isQtyNotNullFiltered() ? notZeroQty : "");
            result.append(filterStateHolder.isDiffNotNullFiltered() ? notZeroWarehouseStock : "");
        }

        return result.toString();
    }
}
