/*
 * Builds and runs the query that lists the UPL filter entries attached to one outlet, each with an
 * id, a name, and Checked and Enabled flags. The getUplFilter overloads fill the placeholders of
 * one SQL template by plain text replacement in makeUplFilterListQuery. They then pass the
 * finished text to the abstract getUplFilterList, which get() supplies through UplFilterDao_Impl,
 * and which rejects text that still holds a placeholder.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres;

import android.text.TextUtils;

import java.util.List;

public abstract class UplFilterDao {

    /**
     * Substituted for :selectedIds: when no ids are given, so the IN list never gets empty text; a
     * row is then Checked only through the type=2 branch, unless its upl_id is -1 or -2.
     */
    private static final String INITIAL_LIST_VALUE = "-1, -2";

    public abstract List<UplFilterModel> getUplFilterList(String query);

    /**
     * AND binds tighter than OR, so Checked is listed-id OR (type=2 AND NOT skipCheck): with
     * skipCheck 0 every type 2 row is checked, and with 1 only listed ids are. Enabled is 0 only
     * when enforce is nonzero and skipCheck is 0. With no edited outlet card, the LEFT JOIN and
     * NOT EXISTS keep every mapped UPL; otherwise they keep only those with a row for its
     * customer. UNION ALL repeats each objectType 3 or 4 row as objectType 1, so either filter
     * value finds it. Both BETWEEN bounds are inclusive.
     */
    private static final String sUPL_FILTER_LIST_QUERY =
            "SELECT " +
                    "u.upl_id FilterIntId, " +
                    "uplName FilterValue, " +
                    "(u.upl_id IN(:selectedIds:) " +
                    "OR type=2 " +
                    "AND NOT :skipCheck:) Checked, " +
                    "(NOT enforce OR :skipCheck:) Enabled " +
                    "FROM " +
                    // Select all UPL's attached to outlet, limited to the customer of the edited outlet card if one exists.
                    "(SELECT m.upl_id FROM tblOutletUPLMap m " +
                    "LEFT JOIN tblUPLPropertiesByCustomer c ON " +
                    "c.upl_id=m.upl_id " +
                    "AND c.cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                    "WHERE m.Ol_id=:ol_id: " +
                    "AND (c.upl_id IS NOT NULL " +
                    "OR NOT EXISTS(SELECT cust_id FROM tblOutletCardH WHERE Edit=1))) m," +
                    // Select pref - to enforce selection at least one value in UPL's list.
                    "(SELECT COUNT(*) enforce FROM tblPreferences " +
                    "WHERE pref_id=305 " +
                    "AND prefValue=1) p," +
                    // Select UPL's and convert complex UPL to simple.
                    "(SELECT upl_id, uplName, type, objectType, Begin_time, End_time, WarehouseBinding " +
                    "FROM tblUplProperties WHERE type in(0,2,3,5,7,11) " +
                    "UNION ALL " +
                    "SELECT upl_id, uplName, type, 1, Begin_time, End_time, WarehouseBinding " +
                    "FROM tblUplProperties " +
                    "WHERE type in(0,2,3,5,7,11) AND " +
                    "(objectType=3 OR objectType=4) ) u " +
                    "WHERE " +
                        // Get only attached UPL's
                    "m.UPL_id=u.UPL_id AND " +
                            // filtering by objectType
                    "ObjectType=:objectType: " +
                            // filtering by warehouse binding.
                    "AND " +
                    "(" +
                            // Do not filter
                    ":skipCheckWarehouse: " +
                            // - non Order objects
                    "OR ObjectType<>1 " +
                            // - UPL's without warehouse binding
                    "OR WarehouseBinding=0 " +
                            // - UPL's bound to the warehouse of the edited order
                    "OR EXISTS(" +
                    "SELECT wup.upl_id FROM tblWarehouseUPLMap wup " +
                    "WHERE " +
                    "wup.upl_id=m.upl_id " +
                    "AND wup.W_Id=" +
                    "(SELECT h.W_id FROM tblOutletOrderH h " +
                    "WHERE h.Edit=" +
                    "(SELECT p.PrefValue FROM tblPreferences p " +
                    "WHERE p.Pref_Id = -1000) " +
                    "LIMIT 1) " +
                    ")" +
                    ") " +
                            // filtering by activity on current date.
                    "AND julianday('now','localtime','start of day') BETWEEN Begin_time AND End_time";

    public List<UplFilterModel> getUplFilter(long olId, boolean skipCheck, int objectType, int skipCheckWarehouse) {
        return getUplFilterList(makeUplFilterListQuery(olId, skipCheck, objectType, INITIAL_LIST_VALUE, skipCheckWarehouse));
    }

    /**
     * A null or empty checkedIds falls back to INITIAL_LIST_VALUE; any other text goes into the IN
     * list as given, so it must be a valid comma-separated list.
     */
    public List<UplFilterModel> getUplFilter(long olId, boolean skipCheck, int objectType, String checkedIds, int skipCheckWarehouse) {
        return getUplFilterList(makeUplFilterListQuery(olId, skipCheck, objectType, TextUtils.isEmpty(checkedIds) ? INITIAL_LIST_VALUE : checkedIds, skipCheckWarehouse));
    }

    /**
     * String.replace swaps every occurrence, so both uses of :skipCheck: are filled. :skipCheck:
     * cannot match inside :skipCheckWarehouse:, since a colon must follow the name, so call order
     * does not matter. Any nonzero skipCheckWarehouse turns off the warehouse filter, which
     * otherwise applies only to ObjectType 1 rows.
     */
    private String makeUplFilterListQuery(long olId, boolean skipCheck, int objectType, String checkedIds, int skipCheckWarehouse) {
        return sUPL_FILTER_LIST_QUERY
                .replace(":ol_id:", Long.toString(olId))
                .replace(":skipCheck:"  , skipCheck ? "1" : "0")
                .replace(":objectType:", Integer.toString(objectType))
                .replace(":selectedIds:", checkedIds)
                .replace(":skipCheckWarehouse:", Integer.toString(skipCheckWarehouse));
    }

    public static UplFilterDao get() {
        return new UplFilterDao_Impl();
    }
}
