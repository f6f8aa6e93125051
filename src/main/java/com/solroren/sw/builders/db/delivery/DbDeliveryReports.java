/*
 * Builds SQLite text for monthly delivery reports by substituting bracketed placeholders in
 * constant templates, then hands the text to DbBase in a CursorOrder to open, requery or execute.
 * The delivery, object and buyer lists use SqlCommand subclasses whose update method rewrites
 * mSqlCmd, so a caller that keeps the CursorOrder can change filters and requery it in place. The
 * filter queries add an "all" row with ID "-1", and the list and total queries treat that ID, or
 * an empty one, as no filter. Writing happens in two steps: addDelivery seeds a zero-quantity row
 * per IsMix product for one period, customer, object and buyer, and addDeliveryQty then sets Qty
 * on one of those rows.
 */
package com.solroren.sw.builders.db.delivery;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbDeliveryReports {
    /**
     * The pattern keeps only year and month, so every day of a month formats to the same
     * DeliveryPeriod key used by all templates here.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM");
    /**
     * The first half returns detail rows with priority 0, and the second returns one subtotal row
     * per customer with priority 1 and empty IDs and names. Sorting by CustomerName and then
     * priority puts each subtotal after its customer's detail rows. Both halves carry the same
     * placeholders, and String.replace fills every occurrence, so the subtotal sums only the rows
     * that pass the same filters.
     */
    private static final String DELIVERY_LIST_SQL = "SELECT CustomerID, CustomerName, ObjectID, ObjectName, ProjectName, BuyerID, BuyerName, " +
            "ProductID, ProductName, Qty " +
            "FROM ( " +
            "SELECT d.CustomerOrganizationID CustomerID, o1.Name CustomerName, d.BuildingID ObjectID, b.Name ObjectName, p.Name ProjectName, " +
            " d.BuyerOrganizationID BuyerID, o2.Name BuyerName, d.ProductID ProductID, pr.ProductName ProductName, d.Qty Qty, 0 priority " +
            "FROM tblDeliveryReports d " +
            "INNER JOIN vwOrganizations o1 ON o1.OrganizationID=d.CustomerOrganizationID " +
            "INNER JOIN vwBuildings b ON b.BuildingID=d.BuildingID " +
            "INNER JOIN vwProjects p ON p.ProjectID=b.ProjectID " +
            "INNER JOIN vwOrganizations o2 ON o2.OrganizationID=d.BuyerOrganizationID " +
            "INNER JOIN tblProducts pr ON pr.Product_Id=d.ProductID " +
            "WHERE d.DeliveryPeriod='[DeliveryPeriod]' [CustomerID] [ObjectID] [BuyerID] [ProductID] [ZeroQty] " +
            "UNION ALL " +
            "SELECT '' CustomerID, o.Name CustomerName, '' ObjectID, '' ObjectName, '' ProjectName, '' BuyerID, '' BuyerName, " +
            "'' ProductID, '' ProductName, sum(d.Qty) Qty, 1 priority " +
            "FROM tblDeliveryReports d INNER JOIN vwOrganizations o ON o.OrganizationID=d.CustomerOrganizationID " +
            "WHERE d.DeliveryPeriod='[DeliveryPeriod]' [CustomerID] [ObjectID] [BuyerID] [ProductID] [ZeroQty] " +
            "GROUP BY d.CustomerOrganizationID " +
            ") " +
            "ORDER BY CustomerName, priority, ObjectName, ProjectName, BuyerName, ProductName COLLATE LOCALIZED";

    /**
     * SQLite's sum over no matching rows is NULL, which reaches getGeneralResult as a null string.
     */
    private static final String DELIVERY_LIST_GENERAL_RESULT_SQL =
            "SELECT sum(d.Qty) GeneralResult FROM tblDeliveryReports d " +
                    "WHERE d.DeliveryPeriod='[DeliveryPeriod]' [CustomerID] [ObjectID] [BuyerID] [ProductID] [ZeroQty] ";

    /**
     * Customers are organizations whose role has IsCust=1. The literal "[ALL]" row gets priority
     * 0, so it sorts before every real name.
     */
    private static final String CUSTOMERS_FILTER_SQL = "SELECT ID, Name FROM " +
            "(SELECT o.OrganizationID ID, o.Name Name, 1 priority " +
            "FROM vwOrganizations o INNER JOIN tblOrganizationRoles r ON o.OrganizationRoleID=r.OrganizationRoleID " +
            "WHERE r.IsCust=1 AND o.IsOther=0 AND o.Status=2 AND r.Status=2 " +
            "UNION ALL " +
            "SELECT '-1' ID, '[ALL]' Name, 0 priority ) " +
            "ORDER BY priority, Name COLLATE LOCALIZED";

    /**
     * Same shape as the customer filter, but keeps the roles with IsCust<>1.
     */
    private static final String BUYERS_FILTER_SQL = "SELECT ID, Name FROM " +
            "(SELECT o.OrganizationID ID, o.Name Name, 1 priority " +
            "FROM vwOrganizations o INNER JOIN tblOrganizationRoles r ON o.OrganizationRoleID=r.OrganizationRoleID " +
            "WHERE r.IsCust<>1 AND o.IsOther=0 AND o.Status=2 AND r.Status=2 " +
            "UNION ALL " +
            "SELECT '-1' ID, '[ALL]' Name, 0 priority ) " +
            "ORDER BY priority, Name COLLATE LOCALIZED";

    /**
     * Categories are IsMix products, so an ID picked here matches ProductID in tblDeliveryReports.
     */
    private static final String CATEGORIES_FILTER_SQL = "SELECT ID, Name FROM " +
            "(SELECT Product_Id ID, ProductName Name, 1 priority " +
            "FROM tblProducts " +
            "WHERE IsMix=1 " +
            "UNION ALL " +
            "SELECT '-1' ID, '[ALL]' Name, 0 priority ) " +
            "ORDER BY priority, Name COLLATE LOCALIZED";

    /**
     * GROUP BY keeps one row per organization where the join yields more than one.
     */
    private static final String CUSTOMERS_SQL = "SELECT o.OrganizationID ID, o.Name Name " +
            "FROM vwOrganizations o INNER JOIN tblOrganizationRoles r ON o.OrganizationRoleID=r.OrganizationRoleID " +
            "WHERE r.IsCust=1 AND o.Status=2 AND r.Status=2 " +
            "GROUP BY o.OrganizationID " +
            "ORDER BY o.Name COLLATE LOCALIZED";

    /**
     * Inserts one row per IsMix product with Qty 0, Status 2 and SyncStatus 1. REPLACE acts like
     * INSERT unless a uniqueness constraint conflicts, and then SQLite deletes the old row first,
     * so reseeding an existing key sets its Qty back to 0.
     */
    private static final String ADD_DELIVERY_SQL = "REPLACE INTO tblDeliveryReports(CustomerOrganizationID, " +
            "BuildingID, BuyerOrganizationID, ProductID, Qty, DeliveryPeriod, DLM, Status, SyncStatus) " +
            "SELECT '[CustomerID]', '[ObjectID]', '[BuyerID]', Product_Id, 0, '[DeliveryPeriod]', julianday('now', 'localtime'),  2, 1 " +
            "FROM tblProducts WHERE IsMix=1";

    /**
     * Qty arrives as quoted text and CAST turns it into a number: '12.5' becomes 12.5, and text
     * that does not parse becomes 0. The WHERE clause covers the full key, so only a row seeded by
     * addDelivery can change.
     */
    private static final String ADD_DELIVERY_QTY_SQL = "UPDATE tblDeliveryReports SET Qty = CAST('[Qty]' AS NUMERIC), DLM=julianday('now', 'localtime'), SyncStatus=1 " +
            "WHERE DeliveryPeriod='[DeliveryPeriod]' AND CustomerOrganizationID='[CustomerID]' " +
            "AND BuildingID='[ObjectID]' AND BuyerOrganizationID='[BuyerID]' AND ProductID='[ProductID]'";

    /**
     * Lists every active building, whatever customer it belongs to.
     */
    private static final String OBJECTS_FILTER_SQL = "SELECT ID, Name FROM " +
            "(SELECT BuildingID ID, Name Name, 1 priority FROM vwBuildings WHERE Status=2 " +
            "UNION ALL " +
            "SELECT '-1' ID, '[ALL]' Name, 0 priority ) " +
            "ORDER BY priority, Name COLLATE LOCALIZED";

    /**
     * Buildings are linked to the customer through vwBuildingByOrganization. An empty customer
     * leaves '' in the comparison rather than dropping the condition.
     */
    private static final String OBJECTS_SQL = "SELECT b.BuildingID ID, b.Name Name, p.Name ProjectName " +
            "FROM vwBuildings b " +
            "INNER JOIN vwBuildingByOrganization bo ON bo.buildingId = b.BuildingID " +
            "INNER JOIN vwProjects p ON p.ProjectID = b.ProjectID " +
            "WHERE bo.OrganizationID='[CustomerID]' AND bo.Status=2 AND b.Status=2 AND p.Status=2 " +
            "GROUP BY b.BuildingID " +
            "ORDER BY p.Name, b.Name COLLATE LOCALIZED";

    /**
     * Holds one ID/Name row of a filter or picker query. getValue supplies the name the spinner
     * shows.
     */
    public static class SimpleModel implements SpinnerWidget.ISpinnerWidgetItem {
        @Column(name = "ID")
        public String mId;
        @Column(name = "Name")
        public String mName;

        @Override
        public String getValue() {
            return mName;
        }
    }

    /**
     * Holds one row of DELIVERY_LIST_SQL. In a subtotal row only mCustomerName and mQty carry
     * values, and the IDs are empty strings.
     */
    public static class DeliveryModel {
        @Column(name = "CustomerID")
        public String mCustomerID;
        @Column(name = "CustomerName")
        public String mCustomerName;
        @Column(name = "ObjectID")
        public String mObjectID;
        @Column(name = "ObjectName")
        public String mObjectName;
        @Column(name = "ProjectName")
        public String mProjectName;
        @Column(name = "BuyerID")
        public String mBuyerID;
        @Column(name = "BuyerName")
        public String mBuyerName;
        @Column(name = "ProductID")
        public String mProductID;
        @Column(name = "ProductName")
        public String mProductName;
        @Column(name = "Qty")
        public String mQty;
    }

    /**
     * Holds one row of OBJECTS_SQL.
     */
    public static class ObjectModel {
        @Column(name = "ID")
        public String mId;
        @Column(name = "Name")
        public String mObjectName;
        @Column(name = "ProjectName")
        public String mProjectName;
    }

    /**
     * The list starts with no filters and with zero-quantity rows included.
     */
    public static CursorOrder createDeliveryList(Calendar deliveryDate) {
        return new CursorOrder(new DbDeliveryListCmd(deliveryDate));
    }

    private static class DbDeliveryListCmd extends SqlCommand {
        public DbDeliveryListCmd(Calendar deliveryDate) {
            update(deliveryDate, null, null, null, null, false);
        }

        // An empty filter or "-1" (the "all" item) adds no condition; zeroQty excludes rows with Qty<=0
        public void update(Calendar deliveryDate, String customer, String object, String buyer, String product, boolean zeroQty) {
            // Each filter becomes a whole "AND ..." clause or nothing, and escapeLiteral doubles
            // quotes, so the ID O'Hara is written as 'O''Hara'.
            mSqlCmd = DELIVERY_LIST_SQL
                    .replace("[CustomerID]", TextUtils.isEmpty(customer) || customer.equals("-1") ? "" : "AND d.CustomerOrganizationID='" + escapeLiteral(customer) + "'")
                    .replace("[ObjectID]", TextUtils.isEmpty(object) || object.equals("-1") ? "" : "AND d.BuildingID='" + escapeLiteral(object) + "'")
                    .replace("[BuyerID]", TextUtils.isEmpty(buyer) || buyer.equals("-1") ? "" : "AND d.BuyerOrganizationID='" + escapeLiteral(buyer) + "'")
                    .replace("[ProductID]", TextUtils.isEmpty(product) || product.equals("-1") ? "" : "AND d.ProductID='" + escapeLiteral(product) + "'")
                    .replace("[ZeroQty]", zeroQty ? " AND d.Qty>0 " : "")
                    .replace("[DeliveryPeriod]", DATE_FORMAT.format(deliveryDate.getTime()));
        }
    }

    /**
     * Only an order built by createDeliveryList holds a DbDeliveryListCmd. Any other order is left
     * untouched and is not requeried.
     */
    public static void updateDeliveryList(CursorOrder order, Calendar deliveryDate, String customer, String object,
                                          String buyer, String product, boolean zeroQty) {
        if (order.getCmdProvider() instanceof DbDeliveryListCmd) {
            ((DbDeliveryListCmd) order.getCmdProvider()).update(deliveryDate, customer, object, buyer, product, zeroQty);
            DbBase.requery(order);
        }
    }

    /**
     * Doubles single quotes for use inside '...' literals. A null stays null, and passing that to
     * String.replace throws NullPointerException, which is what addDelivery and addDeliveryQty do
     * with a null ID.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * If there are no IsMix products the SELECT returns nothing and no rows are added;
     * hasCategories checks for that case.
     */
    public static void addDelivery(Calendar deliveryDate, String customerID, String objectID, String buyerID) {
        String sql = ADD_DELIVERY_SQL.replace("[CustomerID]", escapeLiteral(customerID))
                .replace("[ObjectID]", escapeLiteral(objectID))
                .replace("[BuyerID]", escapeLiteral(buyerID))
                .replace("[DeliveryPeriod]", DATE_FORMAT.format(deliveryDate.getTime()));
        DbBase.execute(new SqlCommand(sql));
    }

    public static void addDeliveryQty(Calendar deliveryDate, String customerID, String objectID, String buyerID,
                                      String productID, String qty) {
        // An empty or null qty is written as "0", so the UPDATE sets the quantity to zero rather
        // than failing.
        String sql = ADD_DELIVERY_QTY_SQL.replace("[CustomerID]", escapeLiteral(customerID))
                .replace("[ObjectID]", escapeLiteral(objectID))
                .replace("[BuyerID]", escapeLiteral(buyerID))
                .replace("[DeliveryPeriod]", DATE_FORMAT.format(deliveryDate.getTime()))
                .replace("[ProductID]", escapeLiteral(productID))
                .replace("[Qty]", TextUtils.isEmpty(qty) ? "0" : escapeLiteral(qty));
        // If addDelivery has not seeded the matching row, the UPDATE changes nothing and gives no
        // error.
        DbBase.execute(new SqlCommand(sql));
    }

    public static CursorOrder createCustomersFilter() {
        // "[ALL]" becomes the localized bld_all text, paired with ID "-1".
        return new CursorOrder(new SqlCommand(CUSTOMERS_FILTER_SQL.replace("[ALL]",
                SalesWorksApplication.getContext().getString(R.string.bld_all))));
    }

    public static CursorOrder createObjectsFilter() {
        return new CursorOrder(new SqlCommand(OBJECTS_FILTER_SQL.replace("[ALL]",
                SalesWorksApplication.getContext().getString(R.string.bld_all))));
    }

    public static CursorOrder createBuyersFilter() {
        return new CursorOrder(new SqlCommand(BUYERS_FILTER_SQL.replace("[ALL]",
                SalesWorksApplication.getContext().getString(R.string.bld_all))));
    }

    public static CursorOrder createCategoriesFilter() {
        return new CursorOrder(new SqlCommand(CATEGORIES_FILTER_SQL.replace("[ALL]",
                SalesWorksApplication.getContext().getString(R.string.bld_all))));
    }

    /**
     * CUSTOMERS_SQL has no period placeholder, so the same customers are listed for every month.
     */
    public static CursorOrder createCustomerList(Calendar deliveryDate) {
        String sql = CUSTOMERS_SQL.replace("[DeliveryPeriod]", DATE_FORMAT.format(deliveryDate.getTime()));
        return new CursorOrder(new SqlCommand(sql));
    }

    /**
     * Returns true when at least one IsMix product exists, and false when the cursor is null or
     * empty.
     */
    public static boolean hasCategories() {
        String sql = "SELECT 1 FROM tblProducts WHERE IsMix=1 LIMIT 1";
        Cursor cu = DbBase.open(new CursorOrder(new SqlCommand(sql)));
        return cu != null && cu.getCount() > 0;
    }

    /**
     * The object list is rebuilt for another customer through updateObjectList.
     */
    public static CursorOrder createObjectList(String customerID) {
        return new CursorOrder(new DbObjectListCmd(customerID));
    }

    private static class DbObjectListCmd extends SqlCommand {
        public DbObjectListCmd(String customer) {
            update(customer);
        }

        public void update(String customer) {
            mSqlCmd = OBJECTS_SQL
                    .replace("[CustomerID]", TextUtils.isEmpty(customer) ? "" : escapeLiteral(customer));
        }
    }

    /**
     * Ignores orders that do not hold a DbObjectListCmd.
     */
    public static void updateObjectList(CursorOrder order, String customerID) {
        if (order.getCmdProvider() instanceof DbObjectListCmd) {
            ((DbObjectListCmd) order.getCmdProvider()).update(customerID);
            DbBase.requery(order);
        }
    }

    /**
     * After addDelivery, updateBuyerList reruns BUYERS_SQL, so a buyer just seeded for this object
     * drops out of the list.
     */
    public static CursorOrder createBuyerList(String objectID, String customerID, Calendar deliveryDate) {
        return new CursorOrder(new DbBuyerListCmd(objectID, customerID, deliveryDate));
    }

    private static class DbBuyerListCmd extends SqlCommand {
        public DbBuyerListCmd(String objectID, String customerID, Calendar deliveryDate) {
            update(objectID, customerID, deliveryDate);
        }

        /**
         * BUYERS_SQL holds [ObjectID] twice, and replace fills both copies. Empty IDs become ''
         * literals rather than dropping the conditions.
         */
        public void update(String objectID, String customerID, Calendar deliveryDate) {
            mSqlCmd = BUYERS_SQL
                    .replace("[ObjectID]", TextUtils.isEmpty(objectID) ? "" : escapeLiteral(objectID))
                    .replace("[CustomerID]", TextUtils.isEmpty(customerID) ? "" : escapeLiteral(customerID))
                    .replace("[DeliveryPeriod]", DATE_FORMAT.format(deliveryDate.getTime()));
        }
    }

    /**
     * Offers non-customer organizations linked to the building. NOT EXISTS drops buyers that
     * already have a delivery row for this period, building and customer.
     */
    private static final String BUYERS_SQL = "SELECT o.OrganizationID ID, o.Name Name " +
            "FROM vwOrganizations o INNER JOIN tblOrganizationRoles r ON o.OrganizationRoleID=r.OrganizationRoleID " +
            "INNER JOIN vwBuildingByOrganization bo ON o.OrganizationID=bo.OrganizationID " +
            "INNER JOIN vwBuildings b ON b.BuildingID=bo.buildingId " +
            "WHERE r.IsCust<>1 AND b.BuildingID='[ObjectID]' AND o.Status=2 AND r.Status=2 AND bo.Status=2 AND b.Status=2 " +
            "AND NOT EXISTS (SELECT 1 FROM tblDeliveryReports d WHERE d.DeliveryPeriod = '[DeliveryPeriod]' " +
            "AND o.OrganizationID=d.BuyerOrganizationID AND '[ObjectID]'= d.BuildingID " +
            "AND d.CustomerOrganizationID = '[CustomerID]' ) " +
            "GROUP BY o.OrganizationID " +
            "ORDER BY o.Name COLLATE LOCALIZED";

    /**
     * Ignores orders that do not hold a DbBuyerListCmd.
     */
    public static void updateBuyerList(CursorOrder order, String objectID, String customerID, Calendar deliveryDate) {
        if (order.getCmdProvider() instanceof DbBuyerListCmd) {
            ((DbBuyerListCmd) order.getCmdProvider()).update(objectID, customerID, deliveryDate);
            DbBase.requery(order);
        }
    }

    /**
     * Applies the same filter rules as DbDeliveryListCmd.update, so the total matches the detail
     * rows shown.
     */
    public static String getGeneralResult(Calendar deliveryDate, String customerID, String objectID, String buyerID,
                                          String productID, boolean zeroQty) {
        String generalResult = null;
        Cursor cu = DbBase.open(new CursorOrder(new SqlCommand(DELIVERY_LIST_GENERAL_RESULT_SQL
                .replace("[CustomerID]", TextUtils.isEmpty(customerID) || customerID.equals("-1") ? "" : "AND d.CustomerOrganizationID='" + escapeLiteral(customerID) + "'")
                .replace("[ObjectID]", TextUtils.isEmpty(objectID) || objectID.equals("-1") ? "" : "AND d.BuildingID='" + escapeLiteral(objectID) + "'")
                .replace("[BuyerID]", TextUtils.isEmpty(buyerID) || buyerID.equals("-1") ? "" : "AND d.BuyerOrganizationID='" + escapeLiteral(buyerID) + "'")
                .replace("[ProductID]", TextUtils.isEmpty(productID) || productID.equals("-1") ? "" : "AND d.ProductID='" + escapeLiteral(productID) + "'")
                .replace("[ZeroQty]", zeroQty ? " AND d.Qty>0 " : "")
                .replace("[DeliveryPeriod]", DATE_FORMAT.format(deliveryDate.getTime())))));
        // With no matching rows the single row holds NULL, and getString then returns null.
        if (cu != null && cu.moveToFirst()) {
            generalResult = cu.getString(0);
        }
        return generalResult;
    }
}
