/*
 * Runs SQL against the main database to list the UPL entries mapped to an outlet for a checkbox
 * filter, and to fetch the default UPL ids and their names. The queries are templates, and their
 * bracketed placeholders are filled by plain string replacement before they run. getDefaultUPLIds
 * returns a comma-joined id list in the form that getDefaultLabel expects as its uplIds argument.
 */
package com.solroren.sw.general.pos.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;

import java.util.List;

public class DbUPLFiltering {

    /**
     * These values are substituted for [objectType] in getUplFilter and compared with the
     * ObjectType column.
     */
    public static final int OBJECT_TYPE_PRODUCT_TYPE = 0;
    public static final int OBJECT_TYPE_PRODUCT = 1;
    public static final int OBJECT_TYPE_EQUIPMENT = 2;
    public static final int OBJECT_TYPE_ARTICUL = 3;

    /**
     * getUplFilter appends this after "-1", so the selected-id IN list is "-1,-2" and is never
     * empty.
     */
    static final private String INITIAL_LIST_VALUE = ",-2";

    private static final String EMPTY_STRING = "";

    /**
     * Yields one comma-separated string of upl_id values, or NULL when nothing matches. It keeps
     * UPLs mapped to the outlet that have type 2 and ObjectType 1 or 3 and whose date range covers
     * today. The customer join requires a per-customer row unless no card header row has Edit=1.
     */
    private static final String sGET_CONTRACT_LIST_IDS_SQL =
            "SELECT group_concat(p.upl_id) " +
                    "FROM " +
                    "(" +
                    "SELECT m.upl_id " +
                    "FROM tblOutletUPLMap m " +
                    "LEFT JOIN tblUPLPropertiesByCustomer c ON c.upl_id=m.upl_id AND c.cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                    "WHERE m.Ol_id=[OL_Id] AND " +
                    "(c.upl_id IS NOT NULL OR NOT EXISTS(SELECT cust_id FROM tblOutletCardH WHERE Edit=1))" +
                    ") " +
                    "m " +
                    "INNER JOIN tblUplProperties p ON p.upl_id = m.upl_id " +
                    "WHERE type IN(2) AND ObjectType IN(1, 3) AND " +
                    "date('now', 'localtime') BETWEEN date(Begin_time) AND date(End_time) ";

    /**
     * Checked is true for a selected id or any type 2 row. Enabled is false only for type 2 rows
     * when at least one preference 305 row equals 1, because enforce counts such rows. The UNION
     * ALL repeats rows with objectType 3 or 4 as objectType 1, so they also appear in the type 1
     * list. The warehouse clause drops bound type 1 UPLs that are not mapped to the edited order's
     * warehouse, unless [skipCheckWarehouse] is 1.
     */
    private static final String sUPL_FILTER_LIST_QUERY =
            "SELECT " +
                    "u.upl_id FilterIntId, " +
                    "uplName FilterValue," +
                    "(u.upl_id IN([selectedIds]) OR type=2) Checked," +
                    "(NOT (type=2 AND enforce)) Enabled " +
                    "FROM " +
                    "(" +
                    "SELECT m.upl_id " +
                    "FROM tblOutletUPLMap m " +
                    "LEFT JOIN tblUPLPropertiesByCustomer c ON c.upl_id=m.upl_id AND c.cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                    "WHERE m.Ol_id=[OL_Id] AND " +
                    "(c.upl_id IS NOT NULL OR NOT EXISTS(SELECT cust_id FROM tblOutletCardH WHERE Edit=1))" +
                    ") " +
                    "m," +
                    "(SELECT COUNT(*) enforce FROM tblPreferences WHERE pref_id=305 AND prefValue=1) p," +
                    "(" +
                    "SELECT upl_id, uplName, type, objectType, Begin_time, End_time, WarehouseBinding " +
                    "FROM tblUplProperties " +
                    "WHERE type in(0,2,3,5,7,11) " +
                    "UNION ALL " +
                    "SELECT upl_id, uplName, type, 1, Begin_time, End_time, WarehouseBinding " +
                    "FROM tblUplProperties " +
                    "WHERE type in(0,2,3,5,7,11) AND (objectType=3 OR objectType=4) ) u " +
                    "WHERE " +
                    "m.UPL_id=u.UPL_id AND ObjectType=[objectType] " +
                    "AND ([skipCheckWarehouse] OR ObjectType<>1 OR WarehouseBinding=0 OR EXISTS(SELECT wup.upl_id FROM tblWarehouseUPLMap wup WHERE wup.upl_id=m.upl_id AND wup.W_Id=(SELECT h.W_id FROM tblOutletOrderH h WHERE h.Edit=(SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) LIMIT 1) )) AND julianday('now','localtime','start of day') BETWEEN Begin_time AND End_time";

    /**
     * Example: outletId 15, objectType 1 and eOrdering give OL_Id 15, ObjectType=1 and
     * skipCheckWarehouse 1, so the warehouse binding is ignored. Any other transaction gives 0,
     * and the binding check applies. Because [selectedIds] is always "-1,-2", Checked in practice
     * comes from type 2.
     */
    public static List<CheckBoxListValueModel> getUplFilter(long outletId, int objectType,
                                                            eTransactions transactions){
        final String query = sUPL_FILTER_LIST_QUERY
                .replace("[OL_Id]", String.valueOf(outletId))
                .replace("[objectType]", String.valueOf(objectType))
                .replace("[selectedIds]", "-1" + INITIAL_LIST_VALUE)
                .replace("[skipCheckWarehouse]",
                        eTransactions.eOrdering.equals(transactions) ? "1" : "0");
        return MainDbProvider.queryForList(CheckBoxListValueModel::new, query);
    }

    /**
     * The id list comes from group_concat, which the SQL yields as NULL when no UPL matches.
     */
    public static String getDefaultUPLIds(long outletId) {
        return MainDbProvider.queryForString(sGET_CONTRACT_LIST_IDS_SQL
                .replace("[OL_Id]", String.valueOf(outletId)));
    }

    /**
     * uplIds is pasted into the IN clause as it stands, so it must be a comma-separated id list
     * such as "12,40". The separator reaches SQLite as a backslash followed by n, because SQLite
     * does not unescape string literals.
     */
    public static String getDefaultLabel(String uplIds) {
        String defaultLabel = MainDbProvider.queryForString("SELECT group_concat(UPLName, '\\n') " +
                "from tblUplProperties WHERE UPL_Id IN (" + uplIds + ")");
        // When no row matches, group_concat gives NULL, and this turns it into an empty string.
        return defaultLabel == null ? "" : defaultLabel;
    }
}
