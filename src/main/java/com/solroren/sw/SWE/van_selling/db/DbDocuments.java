/*
 * Builds the SQLite text for a document list that merges outlet orders from VAN warehouses
 * (isOwnDocument 1) with warehouse orders (isOwnDocument 0), and the option lists used to filter
 * it. DbDocumentsDataCmd fills the [filter], [search] and [sortQuery] placeholders from a
 * DocumentsFilterStateHolder and keeps the result in mSqlCmd, which getItems hands to DocumentDao.
 * Document-type filter ids carry an 'ot' or 'gl' prefix from GET_DOCUMENT_TYPE_SQL, and update
 * reads the prefix back to pick the union branch.
 */
package com.solroren.sw.SWE.van_selling.db;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.van_selling.DocumentDao;
import com.solroren.dbProviders.mainDb.SWE.van_selling.DocumentListModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

public class DbDocuments {

    /**
     * The same [filter] and [search] text goes into both branches, so it may only use names both
     * share: ActionDate, w.W_Id, OrderTypeId, isOwnDocument, DocumentNumber.
     */
    private static final String DOCUMENTS_LIST_SQL = "SELECT ooh.OrderNo ID, " +
            "ooh.OrderNo DocumentNumber, " +
            "julianday(ooh.OLOrderDate) ActionDate, " +
            "ot.OrderTypeName documentType, " +
            "1 isOwnDocument, " +
            "ot.OrderType OrderTypeId " +
            "FROM tblOutletOrderH ooh " +
            "INNER JOIN tblWarehouses w ON ooh.W_Id = w.W_Id " +
            "INNER JOIN tblPayForms pf ON ooh.PayForm_Id = pf.PayForm_Id " +
            "INNER JOIN tblOrderTypes ot ON pf.OrderType = ot.OrderType " +
            "INNER JOIN tblOutletCardH och ON och.OLCard_Id = ooh.OLCard_Id " +
            "WHERE och.Draft = 0 AND " +
            "w.VAN = 1 " +
            "[filter] " +
            "[search] " +
            "UNION ALL " +
            "SELECT woh.WOrderId, " +
            "woh.OrderNo DocumentNumber, " +
            "julianday(woh.OrderDate) ActionDate, " +
            "gl.LValue, " +
            "0 isOwnDocument, " +
            "woh.OrderType OrderTypeId " +
            "FROM tblWarehouseOrderH woh " +
            "INNER JOIN tblWarehouses w ON woh.W_id_VAN = w.W_Id " +
            "INNER JOIN tblGlobalLookup gl ON gl.LKey = woh.OrderType " +
            "WHERE gl.TableName = 'tblWarehouseOrderH' AND " +
            "gl.FieldName = 'OrderType' " +
            "[filter] " +
            "[search] " +
            "ORDER BY [sortQuery]";

    /**
     * FilterIntId is fixed at -1, so each option is identified by its string W_Id; the row whose
     * id is 'ALL' is excluded.
     */
    private static final String GET_WAREHOUSE_SQL = "SELECT -1 FilterIntId, " +
            "W_Id FilterStringId, " +
            "W_ShortName FilterValue " +
            "FROM tblWarehouses " +
            "WHERE W_id<>'ALL' AND VAN = 1 " +
            "ORDER BY W_ShortName COLLATE LOCALIZED";

    /**
     * Replaces [warehouseRelation], limiting order types to those related to a VAN warehouse; its
     * WHERE is the only one in the first branch.
     */
    private static final String WAREHOUSE_RELATION_SQL = "INNER JOIN tblWarehouseRelations wr ON wr.OrderType = ot.OrderType " +
            "INNER JOIN tblWarehouses w ON wr.W_Id = w.W_Id " +
            "WHERE w.VAN = 1 ";

    /**
     * The 'ot' and 'gl' prefixes keep ids from the two tables apart; update strips exactly these
     * two characters.
     */
    private static final String GET_DOCUMENT_TYPE_SQL = "SELECT DISTINCT -1 FilterIntId, " +
            "('ot' || ot.OrderType) FilterStringId, " +
            "ot.OrderTypeName FilterValue " +
            "FROM tblOrderTypes ot " +
            "[warehouseRelation]" +
            "UNION ALL " +
            "SELECT - 1 FilterIntId, " +
            "('gl' || gl.LKey) FilterStringId, " +
            "gl.LValue FilterValue " +
            "FROM tblGlobalLookup gl " +
            "WHERE gl.TableName = 'tblWarehouseOrderH' AND " +
            "gl.FieldName = 'OrderType' " +
            "ORDER BY FilterValue COLLATE LOCALIZED";

    private static final String VAN_COUNT_QUERY = "SELECT count(*) FROM tblWarehouses w " +
            "WHERE w.VAN = 1 AND w.W_Id <> 'ALL'";

    public static DbDocumentsDataCmd getDocumentsList(DocumentsFilterStateHolder filter) {
        return new DbDocumentsDataCmd(filter);
    }

    public static List<ListItemValueModel> getWarehousesFilter() {
        return FiltersDao.get().getListItemValueModels(GET_WAREHOUSE_SQL).asList(ListItemValueModel::new);
    }

    /**
     * When B_WAREHOUSE_SELECTION_MODE is true, the placeholder becomes empty and every order type
     * is offered; otherwise only those related to VAN warehouses are offered.
     */
    public static List<ListItemValueModel> getDocumentTypeFilter() {
        boolean isVanOnly = Preferences.getObj().B_WAREHOUSE_SELECTION_MODE.get();
        return FiltersDao.get().getListItemValueModels(GET_DOCUMENT_TYPE_SQL.replace("[warehouseRelation]", isVanOnly ? "" : WAREHOUSE_RELATION_SQL)).asList(ListItemValueModel::new);

    }

    /**
     * Counts VAN warehouses, excluding the 'ALL' row, in the same way as GET_WAREHOUSE_SQL.
     */
    public static int getVANWarehousesCount() {
        return MainDbProvider.queryForInt(VAN_COUNT_QUERY);
    }

    /**
     * Holds the built query in the inherited mSqlCmd; the constructor builds it, so getItems can
     * run at once.
     */
    public static class DbDocumentsDataCmd extends FilterSqlCommand {
        public DbDocumentsDataCmd(DocumentsFilterStateHolder filter) {
            update(filter);
        }

        public List<DocumentListModel> getItems() {
            return DocumentDao.get().getDocumentList(mSqlCmd);
        }

        /**
         * Rebuilds mSqlCmd from scratch each call, so it can be called again after the filter
         * changes; the sort order is inserted as given.
         */
        public void update(DocumentsFilterStateHolder filter) {
            String sortQuery = filter.getSortOrder();
            String searchQuery = Utils.genSearchStr(new String[]{"DocumentNumber"}, filter.getSearchFilter());


            StringBuilder filterQuery = new StringBuilder();
            // Both dates are always applied: each row's ActionDate is moved to the start of its
            // local day and compared with the date-only julian values of getDateFrom and
            // getDateTo.
            filterQuery.append(" AND julianday")
                    .append("(ActionDate, 'localtime', 'start of day') BETWEEN ")
                    .append(JulianDay.dateToJulianDayOnly(filter.getDateFrom()))
                    .append(" AND ")
                    .append(JulianDay.dateToJulianDayOnly(filter.getDateTo()))
                    .append(" ");

            if (filter.getWarehouseId() != null) {
                // Doubling single quotes keeps the id inside the SQL string literal.
                filterQuery.append(" AND w.W_Id = '").append(filter.getWarehouseId().replace("'", "''")).append("' ");
            }

            if (filter.getDocumentTypeId() != null) {
                // For example, "ot3" gives "OrderTypeId = 3 AND isOwnDocument = 1", which only
                // outlet-order rows can match because isOwnDocument is a constant 1 or 0 in each
                // branch. The test is contains, not a prefix check.
                if (filter.getDocumentTypeId().contains("ot")) {
                    filterQuery.append(" AND OrderTypeId = ")
                            .append(filter.getDocumentTypeId().substring(2))
                            .append("  AND isOwnDocument = 1 ");
                }
                else {
                    // Any id without "ot", such as "gl5", selects warehouse-order rows with
                    // OrderTypeId 5.
                    filterQuery.append(" AND OrderTypeId = ")
                            .append(filter.getDocumentTypeId().substring(2))
                            .append("  AND isOwnDocument = 0 ");
                }
            }

            mSqlCmd = DOCUMENTS_LIST_SQL.replace("[filter]", filterQuery.toString())
                    .replace("[search]", searchQuery)
                    .replace("[sortQuery]", sortQuery);
        }
    }
}
