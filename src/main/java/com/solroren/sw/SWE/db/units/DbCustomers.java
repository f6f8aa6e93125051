/*
 * Builds customer lists by taking fixed SQL text, swapping the [OUTLETS] or [outletId]
 * placeholders with plain string replace, and running it through MainDbProvider or FiltersDao. The
 * visit queries all go through getCustQuery, which picks one of two statements from the
 * B_MARS_MODE preference. That means hasSeveralCustomers, getVisitCustomersNew and
 * getVisitCustomers always agree on which customers an outlet has. CustomerModel turns the ID and
 * Name columns of those rows into spinner items.
 */
package com.solroren.sw.SWE.db.units;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.compat.widgets.SpinnerWidget;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbCustomers {

    /**
     * Cust_Count is the total row count of tblCustomers, repeated on every row by the cross join
     * with the count subquery. FilterStringId is always an empty string.
     */
    private static final String sGET_CUSTOMER_LIST_QUERY =
            "SELECT Cust_id FilterIntId, Cust_Name FilterValue, Cust_Count, '' FilterStringId " +
            "FROM tblCustomers, (SELECT count(*) Cust_Count FROM tblCustomers) " +
            "ORDER BY Cust_Name COLLATE LOCALIZED";

    /**
     * [OUTLETS] is pasted verbatim into IN(), so callers pass ready SQL list text such as "3,7".
     * DISTINCT stops a customer with several listed outlets from repeating. Cust_Count counts
     * customer-outlet pairs over all outlets, not just the listed ones.
     */
    private static final String sGET_CUSTOMER_LIST_OUTLET_LIMIT_QUERY =
            "SELECT DISTINCT c.Cust_id FilterIntId, c.Cust_Name FilterValue, cc.Cust_Count, '' FilterStringId " +
            "FROM tblCustomers c, (SELECT count(*) Cust_Count FROM tblCustomers c1, tblOutlets o1 WHERE o1.Cust_Id = c1.Cust_Id) cc " +
            "INNER JOIN tblOutlets o ON o.Cust_Id = c.Cust_Id AND o.OL_Id IN([OUTLETS]) " +
            "ORDER BY c.Cust_Name COLLATE LOCALIZED";

    /**
     * The Name column is a single space so rows fit the ID/Name shape that CustomerModel reads.
     */
    public static final String sGET_CUSTOMER_FOR_OUTLET =
            "SELECT Cust_Id ID, ' ' Name FROM tblOutlets WHERE OL_Id = [outletId]";

    /**
     * Finds customers through the org structures of the outlet's owners, not through
     * tblOutlets.Cust_Id.
     */
    public static final String sGET_CUSTOMER_LIST_4_VISIT_MARS =
            "SELECT DISTINCT c.Cust_id ID, c.Cust_Name Name " +
                    "FROM tblOutletOwners oo " +
                    "INNER JOIN tblCustomersByOrgStructure cos ON oo.OrgStructureID = cos.OrgStructureID " +
                    "INNER JOIN tblCustomers c ON c.Cust_Id = cos.Cust_id " +
                    "WHERE oo.OL_Id = [outletId] " +
                    "ORDER BY Cust_Name COLLATE LOCALIZED";

    /**
     * clist holds the outlet's own customer (only if its WarehouseBaseID is set) plus the
     * customers owning warehouses linked to the outlet. The two EXISTS tests on pref 364 exclude
     * each other, so exactly one UNION branch returns rows. Without the preference, every customer
     * is listed and max() keeps Cust_Count at least 1. With it, clist's customers are listed, or
     * only the outlet's own customer when clist is empty.
     */
    private static final String sGET_CUSTOMER_LIST_4_VISIT_QUERY_NEW =
                        "WITH clist(cust_id) AS (" +
                        "SELECT c.cust_id " +
                        "FROM tblCustomers c, tblOutlets o " +
                        "WHERE o.ol_id=[outletId] AND o.cust_id=c.cust_id AND c.WarehouseBaseID IS NOT NULL " +
                        "UNION " +
                        "SELECT w.cust_id " +
                        "FROM tblOutletWarehouses ow, tblWarehouses w " +
                        "WHERE ow.ol_id=[outletId] AND ow.W_id=w.W_id" +
                        ") " +
                        "SELECT Cust_id ID, Cust_Name Name, max(Cust_Count,1) Cust_Count " +
                        "FROM tblCustomers, (SELECT count(*) Cust_Count FROM tblCustomers) " +
                        "WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) " +
                        "UNION ALL " +
                        "SELECT Cust_id, Cust_Name, Cust_Count " +
                        "FROM tblCustomers, (SELECT count(*) Cust_Count FROM clist) " +
                        "WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) " +
                        "AND ((Cust_Count>0 AND cust_id IN(SELECT cust_id FROM clist)) OR (Cust_Count=0 AND cust_id=(SELECT cust_id FROM tblOutlets WHERE ol_id=[outletId]))) " +
                        "ORDER BY Cust_Name COLLATE LOCALIZED";

    /**
     * Private constructor: only static members are used.
     */
    private DbCustomers() {}

    public static Cursor getCustomer() {
        return MainDbProvider.query(sGET_CUSTOMER_LIST_QUERY);
    }

    public static List<ListItemValueModel> getCustomerList() {
        return FiltersDao.get().getListItemValueModels(DbCustomers.sGET_CUSTOMER_LIST_QUERY)
                .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getCustomerList(String outlets) {
        return FiltersDao.get().getListItemValueModels(sGET_CUSTOMER_LIST_OUTLET_LIMIT_QUERY.replace("[OUTLETS]", outlets))
                .asList(ListItemValueModel::new);
    }

    /**
     * When HIDE_CUSTOMER_CHOICE is set, this returns false before the query runs. Otherwise it
     * needs at least two rows from the visit query.
     */
    public static boolean hasSeveralCustomers(long outletId) {
        return !UserPrefs.getObj().HIDE_CUSTOMER_CHOICE.get() &&
                MainDbProvider.rowCount(getCustQuery(outletId)) > 1;
    }

    public static List<CustomerModel> getVisitCustomersNew(long outletId) {
        return MainDbProvider.queryForList(CustomerModel::new, getCustQuery(outletId));
    }

    /** The visit customers as a cursor (ID, Name, ...) for the cursor-based spinners of the older screens. */
    public static Cursor getVisitCustomers(long outletId) {
        return MainDbProvider.query(getCustQuery(outletId));
    }

    public static int getCurrentOutletCustomerId(long outletId) {
        return MainDbProvider.queryForInt(sGET_CUSTOMER_FOR_OUTLET.replace("[outletId]", Long.toString(outletId)));
    }

    /**
     * The preference is read on every call, so a change takes effect on the next query without
     * caching.
     */
    private static String getCustQuery(long outletId) {
        final boolean isMars = Preferences.getObj().B_MARS_MODE.get();

        return (isMars ? sGET_CUSTOMER_LIST_4_VISIT_MARS : sGET_CUSTOMER_LIST_4_VISIT_QUERY_NEW
                ).replace("[outletId]", Long.toString(outletId));
    }

    /**
     * Implements the spinner item interface of both widget packages, so one model serves both
     * kinds of spinner. The cursor constructor reads columns by the names ID and Name, which both
     * visit queries alias.
     */
    public static class CustomerModel implements SpinnerWidget.ISpinnerWidgetItem,
            com.solroren.sw.core.widget.SpinnerWidget.ISpinnerWidgetItem {

        @Column(name = "ID", id = true)
        public int mCustId;

        @Column(name = "Name")
        public String mCustName;

        public CustomerModel() {}

        public CustomerModel(Cursor cursor) {
            mCustId = cursor.getInt(cursor.getColumnIndex("ID"));
            mCustName = cursor.getString(cursor.getColumnIndex("Name"));
        }

        @Override
        public String getValue() {
            return mCustName;
        }
    }
}
