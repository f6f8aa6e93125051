/*
 * Builds and runs SQL against the main database for the warehouse stock screens: warehouse
 * settings such as delivery delay and holiday counting, warehouse and van lists shaped as filter
 * items, copying initial stock, editing one product's order and stock, and moving a date past
 * holidays. Most methods fill bracketed placeholders in constant SQL templates with
 * String.replace, doubling single quotes in ids first, then pass the text to MainDbProvider or a
 * DAO. Writes to tblProductStocks then fire that table's Notifier event so listeners can reload.
 * The product stock list is built by DbWarehouseListCmd, which turns a WarehouseFiltersParams into
 * the full GET_WAREHOUSE_LIST_SQL text and later runs it through ProductWarehousesDao.
 */
package com.solroren.sw.SWE.directory.warehouse.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SWE.directory.warehouse.ProductWarehouseRowModel;
import com.solroren.dbProviders.mainDb.SWE.directory.warehouse.ProductWarehousesDao;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.AltClassificationFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.supervisor.calendar.db.EventWarehouseModel;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class DbWarehouses {

    /**
     * Joined into the product list only when the UPL priority sort preference is on. For each item
     * linked to a UPL property of type 0, 2, 3 or 7 with ObjectType 1 whose date range covers
     * today's local date, it gives the lowest priority as UPL_Priority_SO, matched to products by
     * id through the alias sq.
     */
    private static final String UPL_SORT_ORDER_SUB_SQL =
            "LEFT JOIN (SELECT cast(i.item_id AS integer) UPL_item_id, min(i.priority) UPL_Priority_SO " +
                    "FROM tblUPLProperties u, tblUplPropertiesByItem i WHERE " +
                    "u.type IN(0,2,3,7) AND u.ObjectType=1 AND date('now', 'localtime') BETWEEN DATE(u.begin_time) AND date(u.end_time) " +
                    "AND i.upl_id=u.upl_id GROUP BY i.item_id) sq ON p.Product_id=sq.UPL_item_id ";

    /**
     * The [warehouseId] placeholder is filled by getDeliveryDelay with the quote-escaped id, and
     * the single DeliveryDelay value is read as a short.
     */
    private final static String sGET_DELIVERY_DELAY_QUERY = "SELECT DeliveryDelay FROM tblWarehouses WHERE w_id='[warehouseId]'";
    public static final String HOLIDAYS = "Holiday";

    private DbWarehouses() {}

    /**
     * Expressions over the same p (tblProducts) and l (tblLocalProducts) aliases used by the list
     * query: product codes, names, short names and EAN, each with null turned into an empty
     * string.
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

    public static short getDeliveryDelay(String warehouseId) {
        return MainDbProvider.queryForShort(sGET_DELIVERY_DELAY_QUERY.replace("[warehouseId]", escapeQuotes(warehouseId)));
    }

    /**
     * Doubles each single quote so the value can sit inside a SQL string literal, e.g. O'Neil
     * becomes O''Neil; a null value throws NullPointerException.
     */
    private static String escapeQuotes(String value) {
        return value.replace("'", "''");
    }

    /**
     * Parsing through BigDecimal lets only numeric text reach the SQL: " 1.50 " becomes "1.50" and
     * "1e3" becomes "1000", while non-numeric or blank text throws NumberFormatException.
     */
    private static String toNumberLiteral(String value) {
        return new BigDecimal(value.trim()).toPlainString();
    }

    /**
     * Each holiday comes back as a Julian day number at the start of the day, in ascending order,
     * which the date-shifting loop relies on.
     */
    private final static String GET_HOLIDAYS = "SELECT julianday(Holiday, 'start of day') Holiday, Status FROM tblHolidays ORDER BY Holiday ASC";

    /**
     * Mutates and returns the given calendar. Its time is cleared to midnight so it can match
     * holiday instants exactly; the loop walks the sorted holidays once and moves one day forward
     * on each match. Because the list is ascending, consecutive holidays chain: a date on Dec 25
     * with holidays Dec 25 and Dec 26 moves to Dec 26 on the first row, then to Dec 27 on the
     * second. Holidays before the date are passed over.
     */
    public static Calendar getExecutionDateWithHolidays(Calendar cal) {
        cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
        cal.set(GregorianCalendar.MINUTE, 0);
        cal.set(GregorianCalendar.SECOND, 0);
        cal.set(GregorianCalendar.MILLISECOND, 0);
        try (Cursor cursor = MainDbProvider.query(GET_HOLIDAYS)) {
            while (cursor.moveToNext()) {
                // The column is looked up by the Holiday alias given in GET_HOLIDAYS.
                double double_date = cursor.getDouble(cursor.getColumnIndex(HOLIDAYS));
                Calendar holiday = doubleToCalendar(double_date);
                if (cal.getTimeInMillis() == holiday.getTimeInMillis()) {
                    cal.add(GregorianCalendar.DAY_OF_MONTH, 1);
                }
            }
        }
        return cal;

    }

    /**
     * Converts a Julian day number to a Calendar in the default time zone through
     * JulianDay.julianDayToDate.
     */
    private static Calendar doubleToCalendar(double date) {
        Calendar result = new GregorianCalendar();
        result.setTime(JulianDay.julianDayToDate(date));
        return result;
    }

    /**
     * Resets the warehouse's current stock to its initial stock, then notifies listeners of
     * tblProductStocks.
     */
    public static void copyInitStocks(String warehouseId) {
        MainDbProvider.execSQL(SQL_COPY_INIT_STOCK.replace("[warehouseId]", escapeQuotes(warehouseId)));
        Notifier.tblProductStocks.fireEvent();
    }

    /**
     * Rewrites every existing row of the warehouse in place: Stock takes the Inistock value, the
     * other columns keep their values, and SyncStatus is passed through qrySetNotSynced so the row
     * is marked for sync.
     */
    private static final String SQL_COPY_INIT_STOCK = "REPLACE INTO tblProductStocks ( "
            + "W_Id, Product_Id, Stock, Required, Inistock, StartingStock, Status, SyncStatus ) "
            + "SELECT ps.W_Id, ps.Product_Id, ps.Inistock, ps.Required, ps.Inistock, ps.StartingStock, ps.Status, "
            + SyncStatusFlag.qrySetNotSynced("ps.SyncStatus")
            + " FROM tblProductStocks ps "
            + "WHERE W_Id = '[warehouseId]' ";

    /**
     * Writes one product's order (Required) and stock for one warehouse. An empty argument means
     * keep the current value when the row exists, or use 0 when a new row is inserted. For
     * example, order "" and stock "5" on an existing row with Required 3 leaves Required 3 and
     * sets Stock 5; with no row it inserts Required 0, Stock 5, Inistock 0, StartingStock 0,
     * Status 2 and SyncStatus 9.
     */
    public static void editOrderStock(String warehouseId, int productId,
                                      String order, String stock) {
        // Both numbers are parsed before any SQL runs, so non-numeric input throws without
        // touching the table; newOrder and newStock feed the insert branch, which has no existing
        // row to read.
        String newOrder = TextUtils.isEmpty(order) ? "0" : toNumberLiteral(order);
        String newStock = TextUtils.isEmpty(stock) ? "0" : toNumberLiteral(stock);

        // For the update branch an empty value becomes an expression over the existing row, so the
        // column keeps its value (or 0 when it is null).
        if (TextUtils.isEmpty(order)) {
            order = "ifnull(ps.Required, 0)";
        } else {
            order = newOrder;
        }

        if (TextUtils.isEmpty(stock)) {
            stock = "ifnull(ps.Stock, 0)";
        } else {
            stock = newStock;
        }

        MainDbProvider.execSQL(SQL_EDIT_ORDER_STOCK.replace("[warehouseId]", escapeQuotes(warehouseId)).replace("[productId]",
                Integer.toString(productId)).replace("[order]", order).replace("[stock]", stock).replace("[newOrder]", newOrder).replace("[newStock]", newStock));
        Notifier.tblProductStocks.fireEvent();
    }

    /**
     * Two SELECTs joined by UNION ALL: the first rebuilds the existing row of this warehouse and
     * product, keeping Inistock, StartingStock and Status and marking it not synced; the second
     * yields a fresh row only when NOT EXISTS finds no such row. REPLACE INTO then writes
     * whichever row was produced.
     */
    private static final String SQL_EDIT_ORDER_STOCK = "REPLACE INTO tblProductStocks ( "
            + "W_Id, Product_Id, Stock, Required, Inistock, StartingStock, Status, SyncStatus ) "
            + "SELECT '[warehouseId]', [productId], [stock], [order], ifnull(ps.Inistock, 0), ps.StartingStock, ifnull(ps.Status,2), "
            + SyncStatusFlag.qrySetNotSynced("ps.SyncStatus")
            + " FROM tblProductStocks ps "
            + "WHERE ps.W_Id = '[warehouseId]' AND ps.Product_Id = [productId] "
            + "UNION ALL "
            + "SELECT '[warehouseId]', [productId], [newStock], [newOrder], 0, 0, 2, 9 "
            + "WHERE NOT EXISTS ( "
            + "SELECT 1 FROM tblProductStocks ps "
            + "WHERE ps.W_Id = '[warehouseId]' AND ps.Product_Id = [productId] "
            + ") ";

    /**
     * Rows come out shaped as filter items: FilterIntId is always -1, FilterStringId is the
     * warehouse id and FilterValue its short name. The 'ALL' row is excluded and [WAREHOUSE_TYPE]
     * is either an extra AND clause or empty.
     */
    private final static String GET_WAREHOUSE_SQL = "SELECT -1 FilterIntId,W_Id FilterStringId, W_ShortName FilterValue FROM tblWarehouses WHERE W_id<>'ALL' [WAREHOUSE_TYPE] ORDER BY W_ShortName COLLATE LOCALIZED";

    /**
     * Lists warehouses whose VAN flag is 0.
     */
    public static List<ListItemValueModel> getWarehousesFilter() {
        String sql = GET_WAREHOUSE_SQL.replace("[WAREHOUSE_TYPE]", " AND VAN = 0 ");
        return FiltersDao.get().getListItemValueModels(sql).asList(ListItemValueModel::new);
    }

    /**
     * Selects by StockOrder = 1 rather than by the VAN flag.
     */
    public static List<ListItemValueModel> getOldVANFilter() {
        String sql = GET_WAREHOUSE_SQL.replace("[WAREHOUSE_TYPE]", " AND StockOrder = 1 ");
        return FiltersDao.get().getListItemValueModels(sql).asList(ListItemValueModel::new);
    }

    /**
     * Lists warehouses whose VAN flag is 1.
     */
    public static List<ListItemValueModel> getVANFilter() {
        String sql = GET_WAREHOUSE_SQL.replace("[WAREHOUSE_TYPE]", " AND VAN = 1 ");
        return FiltersDao.get().getListItemValueModels(sql).asList(ListItemValueModel::new);
    }

    /**
     * No type clause, so every warehouse except 'ALL' is listed.
     */
    public static List<ListItemValueModel> getAllWarehousesFilter() {
        String sql = GET_WAREHOUSE_SQL.replace("[WAREHOUSE_TYPE]", "");
        return FiltersDao.get().getListItemValueModels(sql).asList(ListItemValueModel::new);
    }

    /**
     * Builds one AND group joining the given id lists with OR; a null list is skipped and all
     * three null gives an empty string. For example categories [1,2] and types [7] give " AND
     * (ProdCategory_Id IN (1,2)  OR  ProductType_Id IN (7) ) ". Ids are joined as written, so they
     * must already be numeric literals.
     */
    private static String getClassifierFilter(List<String> categories, List<String> groups, List<String> types) {
        StringBuilder result = new StringBuilder();

        if (categories != null) {
            result.append(" AND (ProdCategory_Id IN (");
            result.append(TextUtils.join(",", categories));
            result.append(") ");
        }

        if (groups != null) {
            result.append((categories != null) ? " OR " : " AND (");
            result.append(" ProdGroup_Id IN (");
            result.append(TextUtils.join(",", groups));
            result.append(") ");
        }

        if (types != null) {
            result.append((categories == null && groups == null) ? " AND (" : " OR ");
            result.append(" ProductType_Id IN (");
            result.append(TextUtils.join(",", types));
            result.append(") ");
        }

        // The closing parenthesis is added only when one of the branches above opened the group.
        if (categories != null || groups != null || types != null) {
            result.append(") ");
        }
        return result.toString();
    }

    /**
     * A null model or null list gives no filter. An empty list keeps only products that have any
     * alternative classification link. Otherwise the preference picks the mode: AND mode adds one
     * IN subquery per group from DbOrdering.getAltClassificationFilterGrouped, so a product must
     * match every group; OR mode adds a single subquery over the full list from
     * getAltClassificationFilterStr.
     */
    private static String getAltClassificationFilter(AltClassificationFiltersTreeAdapter.AltClassificationInfoModel mAltClassificationInfo) {
        String alt_classification_filter = "";
        if (mAltClassificationInfo != null && mAltClassificationInfo.altClassifications != null) {
            if (mAltClassificationInfo.altClassifications.size() == 0 || mAltClassificationInfo.altClassifications.size() == 0) {
                alt_classification_filter = " AND p.Product_Id IN(SELECT pacl.Product_Id FROM tblProductAltClassificationLinks pacl)";
            } else {
                if (Preferences.getObj().B_FILTER_PRODUCTS_ALT_CLASSIFICATION_BY_AND.get()) {
                    for (String except_query : DbOrdering.getAltClassificationFilterGrouped(mAltClassificationInfo)) {
                        alt_classification_filter += " AND p.Product_Id IN(" +
                                "SELECT pacl.Product_Id FROM tblProductAltClassificationLinks pacl " +
                                "WHERE pacl.PAClas_ID IN" + except_query + ")";
                    }
                } else {
                    alt_classification_filter = " AND p.Product_Id IN(" +
                            "SELECT pacl.Product_Id FROM tblProductAltClassificationLinks pacl " +
                            "WHERE pacl.PAClas_ID IN" + DbOrdering.getAltClassificationFilterStr(mAltClassificationInfo) + ")";
                }
            }
        }
        return alt_classification_filter;
    }

    /**
     * Each selected brand id is appended with a leading comma and then the first comma is removed:
     * ids 3 and 5 build "(,3,5)", which becomes " AND p.ProductBrand_Id IN(3,5)". A null value or
     * no selection gives an empty string.
     */
    private static String getBrandFilter(MultiSelectValue mBrandId) {
        String brands = "";
        if (mBrandId != null && mBrandId.getSelectedSize() != 0) {
            brands += "(";
            for (ListItemValueModel brand : mBrandId.getSelected()) {
                brands += "," + brand.filterIntId;
            }
            brands = brands + ")";
            brands = " AND p.ProductBrand_Id IN" + (brands.replaceFirst(",", ""));
        }
        return brands;
    }

    /**
     * Picks the first warehouse other than 'ALL' that meets [condition], in localized short-name
     * order, so the result is stable when several match.
     */
    private static final String SQL_GET_VAN = "SELECT w.W_Id FROM tblWarehouses w WHERE w.W_Id <> 'ALL' AND [condition] ORDER BY W_ShortName COLLATE LOCALIZED LIMIT 1 ";

    /**
     * Default van: the first warehouse, by name, whose VAN flag is 1.
     */
    public static String getDefaultVANId() {
        return MainDbProvider.queryForString(SQL_GET_DEFAULT_VAN);
    }

    /**
     * Static fields initialize in textual order, so this must stay below SQL_GET_VAN or it would
     * call replace on a null string.
     */
    private static final String SQL_GET_DEFAULT_VAN = SQL_GET_VAN.replace("[condition]", " w.VAN = 1 ");

    /**
     * Picks the first warehouse, by name, with StockOrder = 1.
     */
    public static String getOldVANId() {
        return MainDbProvider.queryForString(SQL_GET_OLD_VAN);
    }

    private static final String SQL_GET_OLD_VAN = SQL_GET_VAN.replace("[condition]", " w.StockOrder = 1 ");

    /**
     * True when at least one warehouse other than 'ALL' has StockOrder 0, the kind summed as
     * warehouse stock in the list query.
     */
    public static boolean existsWarehouse() {
        String sSql = "SELECT EXISTS(SELECT 1 FROM tblWarehouses w WHERE w.W_Id <> 'ALL' AND w.StockOrder = 0)";
        return MainDbProvider.queryForInt(sSql) > 0;
    }

    /**
     * Reads one POS warehouse by id; hasExecution is always selected as null here.
     */
    public static EventWarehouseModel getPOSWarehouseByID(String id) {
        return EventWarehouseModel.from(EventDao.get().getEventWarehouseEntity(SQL_POS_WAREHOUSE_BY_ID.replace("[id]", escapeQuotes(id))));
    }

    private static final String SQL_POS_WAREHOUSE_BY_ID = "SELECT w.POSW_ID POSW_ID, w.Name Name, w.Address Address, null hasExecution FROM tblPOSWarehouses w WHERE w.POSW_ID = '[id]' ";


    /**
     * The single id is quoted and escaped into the IN list, so the result holds only rows with
     * exactly that POSW_ID, sorted by name.
     */
    public static List<EventWarehouseModel> getCursorAllWarehouseById(String id) {
        String query = SQL_WAREHOUSES_LIST_BY_IDS
                .replace("[ids]", "'"+escapeQuotes(id)+"'");
        return EventDao.get().getEventWarehouseEntitys(query).asList(EventWarehouseModel::new);
    }

    private static final String SQL_WAREHOUSES_LIST_BY_IDS = "SELECT w.POSW_ID POSW_ID, w.Name Name, w.Address Address, null hasExecution FROM tblPOSWarehouses w WHERE w.POSW_ID IN ( [ids] ) ORDER BY w.Name COLLATE LOCALIZED ";

    /**
     * Locale.US keeps '.' as the decimal separator. Decimal products get three places and others
     * are rounded to a whole number, e.g. 2.5 gives "2.500" or "3".
     */
    public static String getFormattedNewValue(boolean product_has_decimals, double new_value) {
        String format = product_has_decimals ? "%.3f" : "%.0f";
        return String.format(Locale.US, format, new_value);
    }

    /**
     * Null or empty text returns null; otherwise the text is parsed with Double.valueOf, which
     * throws NumberFormatException on non-numeric input.
     */
    public static String getFormattedNewValue(boolean product_has_decimals, String new_value) {
        String format = product_has_decimals ? "%.3f" : "%.0f";
        return TextUtils.isEmpty(new_value) ? null : String.format(Locale.US, format, Double.valueOf(new_value));
    }

    public static DbWarehouseListCmd createWarehouseList(WarehouseFiltersParams params) {
        return new DbWarehouseListCmd(params);
    }

    /**
     * Reads the warehouse's CountHolidaysForDelivery value and treats any positive number as true.
     */
    public static boolean countHolidays(String mWarehouseId) {
        int count = MainDbProvider.queryForInt(SQL_COUNT_HOLIDAYS.replace("[w_id]", escapeQuotes(mWarehouseId)));
        return (count > 0);
    }

    private final static String SQL_COUNT_HOLIDAYS = "SELECT CountHolidaysForDelivery FROM tblWarehouses w WHERE w.W_Id = '[w_id]'";

    /**
     * Holds the built SQL in the inherited mSqlCmd; update rebuilds it from new params and
     * getItems runs the latest text.
     */
    public static class DbWarehouseListCmd extends SqlCmd {

        public DbWarehouseListCmd(WarehouseFiltersParams params) {
            update(params);
        }

        public List<ProductWarehouseRowModel> getItems() {
            return ProductWarehousesDao.get().getProductWarehousesList(mSqlCmd);
        }

        /**
         * The UPL join and its sort column come from the same preference, so the sort never names
         * sq.UPL_Priority_SO without the join that defines it.
         */
        public void update(WarehouseFiltersParams params) {
            String mUplJoinStatement = Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get() ? UPL_SORT_ORDER_SUB_SQL : "";
            String UPL_SORT_ORDER_VAL_SQL = Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get() ? "ifnull(sq.UPL_Priority_SO,255)," : "";

            String classifierFilter = getClassifierFilter(params.mCategories, params.mGroups, params.mTypes);
            String altClassificationFilter = getAltClassificationFilter(params.mAltClassificationInfo);

            String brandFilter = getBrandFilter(params.mBrandId);
            // The search text goes into the SQL verbatim, so it must already be a complete
            // condition fragment, such as one starting with AND, or empty.
            String search = TextUtils.isEmpty(params.mSearch) ? "" : params.mSearch;

            // A caller's sort order is used verbatim; the default puts UPL priority first, with
            // 255 for products that have no UPL entry, then p.SortOrder.
            String sortOder = TextUtils.isEmpty(params.mSortOrder) ? UPL_SORT_ORDER_VAL_SQL + "p.SortOrder" : params.mSortOrder;

            // An empty id leaves that stock subquery unfiltered, so its totals cover every
            // warehouse of its kind.
            String warehouseFilter = TextUtils.isEmpty(params.mWarehouseId) ? "" : " AND w.W_Id = '" + escapeQuotes(params.mWarehouseId) + "' ";
            String vanFilter = TextUtils.isEmpty(params.mVANId) ? "" : " AND w.W_Id = '" + escapeQuotes(params.mVANId) + "' ";
            String initWarehouseFilter = TextUtils.isEmpty(params.mInitWarehouseId) ? "" : " AND w.W_Id = '" + escapeQuotes(params.mInitWarehouseId) + "' ";

            // With no id, the pref subqueries compare against the literal 'fake', so they yield a
            // row only if a warehouse has that id; otherwise the LEFT JOIN leaves their id and
            // flag columns null.
            String initWarehousePref = TextUtils.isEmpty(params.mInitWarehouseId) ? " AND w.W_Id = 'fake' " : " AND w.W_Id = '" + escapeQuotes(params.mInitWarehouseId) + "' ";
            String warehousePref = !TextUtils.isEmpty(params.mWarehouseId) ? " AND w.W_Id = '" + escapeQuotes(params.mWarehouseId) + "' " : " AND w.W_Id = 'fake' ";

            // These refer to the result aliases VanStocks, WarehouseStocks and Required of the
            // outer query.
            String columnFilters = "";
            columnFilters +=  params.isVanFilterEnabled ? " AND VanStocks !=0 ": "";
            columnFilters +=  params.isBalanceFilterEnabled ? " AND WarehouseStocks != 0 " : "";
            columnFilters +=  params.isOrderFilterEnabled ?  "AND Required != 0 " : "";

            // String.replace swaps every occurrence, so [vanFilter] fills both the prefVAN and van
            // subqueries.
            mSqlCmd = GET_WAREHOUSE_LIST_SQL.replace("[UPL_PRIORITY_SORT_JOIN]", mUplJoinStatement).
                    replace("[CLASSIFIER]", classifierFilter).replace("[SEARCH]", search).replace("[SORT_ORDER]", sortOder).
                    replace("[ALT_CLASSIFICATION]", altClassificationFilter).replace("[BRAND]", brandFilter).
                    replace("[warehouseFilter]", warehouseFilter).replace("[vanFilter]", vanFilter).replace("[initWarehouseFilter]", initWarehouseFilter)
                    .replace("[initWarehousePref]", initWarehousePref).replace("[warehousePref]", warehousePref).replace("[COLUMNFILTERS]", columnFilters);

        }
    }

    /**
     * Public, mutable filter state read by DbWarehouseListCmd.update; a null classifier list or
     * brand value means no filter on it.
     */
    public static class WarehouseFiltersParams {
        public boolean isVanFilterEnabled;
        public boolean isBalanceFilterEnabled;
        public boolean isOrderFilterEnabled;
        public List<String> mCategories = null;
        public List<String> mGroups = null;
        public List<String> mTypes = null;
        public String mWarehouseId;
        public String mVANId;
        public String mSearch;
        public String mSortOrder;
        public AltClassificationFiltersTreeAdapter.AltClassificationInfoModel mAltClassificationInfo;
        public MultiSelectValue mBrandId;
        public String mVANDefaultId;
        public String mInitWarehouseId;

        /**
         * Sets the default and current van together so clear() can restore the current van.
         */
        public void setVANdefaultId(String vanId){
            mVANDefaultId = vanId;
            mVANId = vanId;
        }

        /**
         * Resets warehouse, classifier, brand and initial-warehouse selections and returns the van
         * to its default; search text, sort order and the column filter flags are kept.
         */
        public void clear(){
            mWarehouseId = null;
            mCategories = null;
            mGroups = null;
            mTypes = null;
            mAltClassificationInfo = null;
            mBrandId = null;
            mVANId = mVANDefaultId;
            mInitWarehouseId = null;
        }
    }

    /**
     * Returns one row per non-concurrent product. The pref subquery reads preference rows 52, 53
     * and 350 plus the customer count: local names are used only when both 52 and 53 are '1' and
     * exactly one customer exists, and CustId is -1 when there are several customers. prefW,
     * prefVAN and prefInit each give at most one warehouse's id and its edit and negative-balance
     * flags. The w, van and initW subqueries sum stock, order and initial stock per product;
     * total() gives 0.0 on no rows. A product needs a local product row for the customer unless
     * one of the coding flags holds.
     */
    private final static String GET_WAREHOUSE_LIST_SQL =
            "SELECT p.Product_Id _id, " +
                    "(CASE " +
                    "WHEN longNames THEN (CASE WHEN useLocalNames AND pref.CustomersCount = 1 THEN ifnull(l.LocalProductName, p.ProductName) ELSE p.ProductName END) " +
                    "ELSE (CASE WHEN useLocalNames AND pref.CustomersCount = 1 THEN ifnull(l.LocalProductShortName,p.ProductShortName) ELSE p.ProductShortName END) END) Name, " +
                    "p.IsProductWeight IsProductWeight, " +
                    "prefW.WarehouseId WarehouseId, prefW.EditBalance EditWareHouseBalance, ifnull(w.Stocks, 0) WarehouseStocks,prefW.AllowWarehouseNegativeBalance, " +
                    "prefVAN.WarehouseId VANid, ifnull(van.Stocks, 0) VanStocks, ifnull(van.Required, 0) Required, prefVAN.AllowVANNegativeBalance AllowVANNegativeBalance, " +
                    "prefVAN.EditBalance EditVANBalance, " +
                    "prefInit.WarehouseId InitWarehouseId, ifnull(initW.Inistock, 0) IniStock, prefInit.EditBalance CanCopyInitStocks," +
                    " (CASE WHEN pref. CustomersCount > 1 THEN -1 ELSE pref.Cust_Id END) CustId " +
                    "FROM tblProducts p, " +
                    "( " +
                    "SELECT sum(pref_id IN (52, 53) AND prefValue = '1') = 2 useLocalNames, " +
                    "max(pref_id =- 52 AND prefValue != '0') mixedCodingMode, " +
                    "max(pref_id = 52 AND prefValue = '0') noLocalCodes, " +
                    "max( pref_id = 350 AND prefValue = '1') longNames, " +
                    "(SELECT count(*) FROM tblCustomers) CustomersCount, " +
                    "( SELECT Cust_Id FROM tblCustomers LIMIT 1 ) Cust_Id " +
                    "FROM tblPreferences " +
                    "WHERE Pref_id IN (- 52, 52, 53, 350) " +
                    ") pref " +
                    "LEFT JOIN " +
                    "( " +
                    "SELECT w.W_Id WarehouseId, w.Cust_Id Cust_Id, ifnull(w.StockNegative, 0) AllowWarehouseNegativeBalance," +
                    " ifnull(w.StockManagement, 0) EditBalance " +
                    "FROM tblWarehouses w " +
                    "WHERE 1=1 " +
                    "[warehousePref] " +
                    "LIMIT 1" +
                    ") prefW " +
                    "LEFT JOIN " +
                    "( " +
                    "SELECT w.W_Id WarehouseId, ifnull(w.StockManagement, 0) EditBalance, ifnull(w.StockNegative, 0) AllowVANNegativeBalance " +
                    "FROM tblWarehouses w " +
                    "WHERE 1=1 " +
                    "[vanFilter] " +
                    "LIMIT 1" +
                    ") prefVAN " +
                    "LEFT JOIN " +
                    "( " +
                    "SELECT w.W_Id WarehouseId, ifnull(w.StockManagement, 0) EditBalance " +
                    "FROM tblWarehouses w " +
                    "WHERE 1=1 " +
                    "[initWarehousePref] " +
                    "LIMIT 1" +
                    ") prefInit " +
                    "LEFT JOIN " +
                    "( " +
                    "SELECT  w.W_Id WarehouseId, ps.Product_Id Product_Id, total(ps.Stock) Stocks " +
                    "FROM tblWarehouses w " +
                    "LEFT JOIN tblProductStocks ps ON w.W_Id = ps.W_Id " +
                    "WHERE w.stockorder = 0 AND w.W_Id <> 'ALL' " +
                    "[warehouseFilter] " +
                    "GROUP BY ps.Product_Id " +
                    ") w " +
                    "ON w.Product_Id = p.Product_Id " +
                    "LEFT JOIN " +
                    "( " +
                    "SELECT w.W_Id WarehouseId, ps.Product_Id Product_Id, total(ps.Stock) Stocks, total(ps.Required) Required " +
                    "FROM tblWarehouses w " +
                    "LEFT JOIN tblProductStocks ps ON w.W_Id = ps.W_Id " +
                    "WHERE w.stockorder = 1 AND w.W_Id <> 'ALL' " +
                    "[vanFilter] " +
                    "GROUP BY ps.Product_Id " +
                    ") van " +
                    "ON van.Product_Id = p.Product_Id " +
                    "LEFT JOIN " +
                    "( " +
                    "SELECT w.W_Id WarehouseId, ps.Product_Id Product_Id, total(ps.Inistock) Inistock " +
                    " FROM tblWarehouses w " +
                    "LEFT JOIN tblProductStocks ps ON w.W_Id = ps.W_Id " +
                    "WHERE w.W_Id <> 'ALL' " +
                    "[initWarehouseFilter] " +
                    "GROUP BY ps.Product_Id " +
                    ") initW " +
                    "ON initW.Product_Id = p.Product_Id " +
                    "LEFT JOIN tblLocalProducts l " +
                    "ON l.Product_id = p.Product_id " +
                    "AND pref.Cust_Id = l.Cust_Id " +
                    "[UPL_PRIORITY_SORT_JOIN] " +
                    "WHERE (pref.mixedCodingMode OR pref.noLocalCodes OR l.Product_id IS NOT NULL) " +
                    "AND p.IsConcurrent = 0 " +
                    "[CLASSIFIER] " +
                    "[ALT_CLASSIFICATION] " +
                    "[BRAND] " +
                    "[SEARCH] " +
                    "[COLUMNFILTERS]" +
                    "GROUP BY _id, Name, l.LocalProductCode " +
                    "ORDER BY [SORT_ORDER] ";
}
