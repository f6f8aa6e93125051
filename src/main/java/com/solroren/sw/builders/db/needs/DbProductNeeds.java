/*
 * Manages per-building needs for mix products with two tables: edits go into tblProductNeeds_E and
 * are merged into tblProductNeeds on save, or dropped on cancel. The read queries lay pending
 * edits over the latest saved quantity for each building and product, so lists show unsaved
 * values. saveSet writes edited quantities as edit rows, and hasUnsavedData reports whether any
 * exist. save and cancel both empty the edit table. Query values are filled by replacing bracketed
 * placeholders in SQL templates, with string values quote-escaped by escapeLiteral.
 */
package com.solroren.sw.builders.db.needs;

import android.text.TextUtils;

import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.experimental.widget.ProductsMultiLevelSpinner;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbProductNeeds {
    /**
     * Lists each building of a project that has a concrete stage, with its positive mix-product
     * needs joined into two strings by the same separator: names, and 'qty unit' counts in
     * matching order. The LEFT JOIN keeps buildings with no needs, giving null strings. An edit
     * row wins over saved rows for the same building and product, because saved rows are taken
     * only when NOT EXISTS finds no edit row. datetime(DLM) gives 19 characters, so the max of it
     * joined with the quantity picks the latest saved row, and substr from position 20 recovers
     * the quantity; a timestamp followed by '12' gives 12.
     */
    private static final String PRODUCT_NEEDS_BY_OBJECTS = "SELECT x.BuildingID ObjectID, x.Name ObjectName, " +
            "group_concat(y.PName,'\u2205\u2207') ProductNames, " +
            "group_concat(y.Qty || ' ' || y.Unit,'\u2205\u2207') ProductCounts " +
            "FROM ( " +
            "SELECT b.BuildingID, b.Name FROM vwBuildings b " +
            "INNER JOIN vwConcreteBuildingStages cbs ON b.BuildingID=cbs.BuildingID AND b.BuildingStageID=cbs.BuildingStageID " +
            "INNER JOIN tblBuildingStages bs ON bs.BuildingStageID=cbs.BuildingStageID " +
            "WHERE b.ProjectID='[ProjectID]' )x " +
            "LEFT JOIN ( " +
            "SELECT b.BuildingID, b.Name, p.ProductName PName, n.Qty, u.UNIT_Name Unit FROM vwBuildings b " +
            "INNER JOIN ( " +
            "SELECT BuildingID, Product_Id, Qty FROM tblProductNeeds_E " +
            "UNION ALL " +
            "SELECT BuildingID, Product_Id, cast(substr(someData,20) as int) Qty " +
            "FROM ( " +
            "SELECT BuildingID, Product_Id, max(datetime(DLM)||cast(Qty as text)) someData " +
            "FROM tblProductNeeds " +
            "GROUP BY BuildingID, Product_Id " +
            ") q " +
            "WHERE NOT EXISTS(select 1 from tblProductNeeds_E e where e.BuildingID=q.BuildingID and e.Product_Id=q.Product_Id) " +
            ") n ON n.BuildingID=b.BuildingID AND n.Qty > 0 " +
            "INNER JOIN tblProducts p ON p.Product_Id=n.Product_Id " +
            "INNER JOIN tblUnits u ON u.UNIT_Id=p.Unit_Id " +
            "WHERE b.ProjectID='[ProjectID]' AND p.IsMix=1)y ON x.BuildingID=y.BuildingID " +
            "GROUP BY x.BuildingID ORDER BY x.Name COLLATE LOCALIZED";

    // SQL for product list
    private static final String PRODUCT_NEEDS_SQL = "SELECT p.Product_Id, n.Qty Qty, " +
            "p.ProductName, " +
            "u.UNIT_Name " +
            "FROM tblProducts p " +
            "LEFT OUTER JOIN (" +
            " SELECT BuildingID, Product_Id, Qty FROM tblProductNeeds_E " +
            " UNION ALL " +
            " SELECT BuildingID, Product_Id, cast(substr(someData,20) as int) Qty " +
            " FROM ( " +
            " SELECT BuildingID, Product_Id, max(datetime(DLM)||cast(Qty as text)) someData " +
            " FROM tblProductNeeds " +
            " GROUP BY BuildingID, Product_Id " +
            " ) q " +
            " WHERE NOT EXISTS(select 1 from tblProductNeeds_E e where e.BuildingID=q.BuildingID and e.Product_Id=q.Product_Id) " +
            ") n ON n.BuildingID = '[BuildingID]' AND p.Product_Id = n.Product_Id " +
            "INNER JOIN tblUnits u ON p.Unit_Id = u.UNIT_Id " +
            "WHERE p.status = 2 AND p.isConcurrent = 0 AND p.IsMix=1";

    // SQL for update product
    private static final String UPDATE_NEEDS_ITEM = "REPLACE INTO tblProductNeeds_E" +
            "(BVisitID,BuildingID,Product_Id,Qty,DLM)" +
            "VALUES((SELECT BVisitID FROM tblVisits_E LIMIT 1),'[BuildingID]',[Product_ID],cast([QTY] as int),julianday('now', 'localtime'))";

    /**
     * Copies every pending edit row into the saved table, keeping the edit's visit and timestamp;
     * REPLACE overwrites any saved row it conflicts with. save runs it together with CANCEL_SQL,
     * so the edit table is emptied after the copy.
     */
    private static final String SAVE_SQL = "REPLACE INTO tblProductNeeds" +
            "(BVisitID,BuildingID,Product_Id,Qty,DLM)" +
            " SELECT BVisitID, BuildingID, Product_Id, Qty, DLM " +
            "FROM tblProductNeeds_E";

    // SQL for cancel editing
    private static final String CANCEL_SQL = "DELETE FROM tblProductNeeds_E";

    /**
     * Tag set on the list command and on each item write, tying those commands to the saved-needs
     * table.
     */
    private static final String[] NOTIFICATION_TAGS = {"tblProductNeeds"};

    /**
     * Product list for one building; update rebuilds its SQL text in place, so an existing
     * CursorOrder can be reused with new filters.
     */
    private static class DbProductNeedsListCmd extends SqlCommand {
        public DbProductNeedsListCmd(String buildingId, ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo productFilter, String searchClause, String order) {
            // Tags are set before the first update, because update only changes mSqlCmd.
            mNotificationTags = NOTIFICATION_TAGS;
            update(buildingId, productFilter, searchClause, order);
        }

        /**
         * Starts from the product query, which lists each product with status 2, isConcurrent 0
         * and IsMix 1. It joins the building's current need, taking a pending edit first and
         * otherwise the latest saved value, with Qty null where none exists. Filters are appended
         * with AND after that WHERE clause, so only the non-null category, group and type ids
         * narrow the list.
         */
        public void update(String buildingId, ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo productFilter, String searchClause, String order) {
            StringBuilder command = new StringBuilder(PRODUCT_NEEDS_SQL);
            if (productFilter != null) {
                if (productFilter.getCategoryIdN() != null) {
                    command.append(" AND p.ProdCategory_Id=");
                    command.append(productFilter.getCategoryIdN().toString());
                }
                if (productFilter.getGroupIdN() != null) {
                    command.append(" AND p.ProdGroup_Id=");
                    command.append(productFilter.getGroupIdN().toString());
                }
                if (productFilter.getTypeIdN() != null) {
                    command.append(" AND p.ProductType_Id=");
                    command.append(productFilter.getTypeIdN().toString());
                }
            }
            // The search matches either the short or the full product name as a substring.
            if (!TextUtils.isEmpty(searchClause)) {
                // quotes are doubled so the search text stays inside the SQL literal
                String escapedSearch = searchClause.replace("'", "''");
                command.append(" AND( p.ProductShortName LIKE '%");
                command.append(escapedSearch);
                command.append("%' OR p.ProductName LIKE '%");
                command.append(escapedSearch);
                command.append("%')");
            }
            // With no order there is no ORDER BY; otherwise order follows the collation and
            // supplies the direction, so 'DESC' sorts short names in reverse.
            if (!TextUtils.isEmpty(order)) {
                command.append(" ORDER BY ProductShortName COLLATE LOCALIZED ");
                command.append(order);
            }
            // An empty or null building id becomes an empty literal, so the need join matches only
            // rows with an empty BuildingID, and Qty is otherwise null.
            mSqlCmd = command.toString().replace("[BuildingID]", TextUtils.isEmpty(buildingId) ? "" : escapeLiteral(buildingId));
        }
    }

    public static class ProductsByObjectModel {
        /**
         * The id is the creation time in milliseconds rather than a column of the query.
         */
        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();
        @Column(name = "ObjectID")
        public String mObjectID;
        @Column(name = "ObjectName")
        public String mObjectName;
        /**
         * ProductNames and ProductCounts hold the separator-joined lists from the by-object query,
         * aligned item by item.
         */
        @Column(name = "ProductNames")
        public String mProductNames;
        @Column(name = "ProductCounts")
        public String mProductCounts;
    }

    public static class ProductNeedsModel {
        @Column(id = true, name = "Product_Id")
        public long mId;
        @Column(name = "ProductName")
        public String mProductName;
        @Column(name = "UNIT_Name")
        public String mUnitName;
        @Column(name = "Qty")
        public int mQty;
    }

    /**
     * projectID must be non-null, because escapeLiteral calls replace on it; the value fills both
     * ProjectID placeholders.
     */
    public static CursorOrder createNeedsListByObject(String projectID) {
        return new CursorOrder(new SqlCommand(PRODUCT_NEEDS_BY_OBJECTS.replace("[ProjectID]", escapeLiteral(projectID))));
    }

    /**
     * Doubles single quotes so the value stays inside a quoted SQL literal; a'b becomes a''b.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Passes a null order, so the first list is unsorted until updateBuildingList supplies an
     * order.
     */
    public static CursorOrder createObjectList(String buildingId, ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo productFilter, String searchClause) {
        return new CursorOrder(new DbProductNeedsListCmd(buildingId, productFilter, searchClause, null));
    }

    /**
     * Rewrites the SQL of src in place and returns the same object; a CursorOrder built on any
     * other command is returned unchanged.
     */
    public static CursorOrder updateBuildingList(CursorOrder src, String buildingId, ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo productFilter, String searchClause, String order) {
        if (src.getCmdProvider() instanceof DbProductNeedsListCmd) {
            ((DbProductNeedsListCmd) src.getCmdProvider()).update(buildingId, productFilter, searchClause, order);
        }
        return src;
    }

    /**
     * The copy and the delete run as one block, so the saved rows receive the edits before the
     * edit table is cleared.
     */
    public static void save() {
        DbBase.executeBlock(new SqlCommand(new String[]{SAVE_SQL, CANCEL_SQL}));
    }

    public static void cancel() {
        DbBase.execute(new SqlCommand(CANCEL_SQL));
    }

    /**
     * True when at least one pending edit row exists.
     */
    public static boolean hasUnsavedData() {
        return DbBase.hasRows("SELECT 1 FROM tblProductNeeds_E LIMIT 1");
    }

    /**
     * Writes every entry, product id to quantity, as a pending edit for objectID inside one
     * transaction. The map is then cleared so the same entries are not written again. An empty map
     * starts no transaction.
     */
    public static void saveSet(String objectID, HashMap<Long, Integer> needsSet) {
        if (needsSet.size() > 0) {
            DbEngineProvider.getDbEngine().getProcessor().beginTransaction();
            for (Map.Entry<Long, Integer> s : needsSet.entrySet()) {
                String productId = String.valueOf(s.getKey());
                String qty = String.valueOf(s.getValue());
                saveItem(objectID, productId, qty);
            }
            DbEngineProvider.getDbEngine().getProcessor().setTransactionSuccessful();
            DbEngineProvider.getDbEngine().getProcessor().endTransaction();

            needsSet.clear();
        }
    }

    /**
     * Fills the edit-row template: REPLACE overwrites any edit row it conflicts with, the visit id
     * comes from a row of tblVisits_E chosen by LIMIT 1, and DLM is the current local time as a
     * Julian day number, which datetime in the read queries turns back into text. Only the
     * building id is quote-escaped; product id and quantity go in as written, since saveSet builds
     * them from numbers.
     */
    private static void saveItem(String objectId, String id, String qty) {
        String cmd = UPDATE_NEEDS_ITEM.replace("[BuildingID]", escapeLiteral(objectId))
                .replace("[QTY]", qty)
                .replace("[Product_ID]", id);

        DbBase.execute(new SqlCommand(cmd, NOTIFICATION_TAGS));
    }
}
