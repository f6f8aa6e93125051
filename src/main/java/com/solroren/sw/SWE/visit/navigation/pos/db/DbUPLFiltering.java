/*
 * Builds the SQL that lists the UPL filter values for one outlet and returns it as a CursorOrder
 * over a SqlCommand. Both getUplFilter overloads fill the same query template by plain text
 * replacement. They differ only in where the selected ids and the warehouse-check switch come
 * from. The query yields one row per UPL with an id, a name, a Checked flag and an Enabled flag.
 * Rows are limited to UPLs mapped to the outlet, of the requested object type and valid today.
 */
package com.solroren.sw.SWE.visit.navigation.pos.db;

import android.text.TextUtils;

import com.solroren.sw.SWE.visit.transactions.eTransactions;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbUPLFiltering {
    /**
     * Values for the objectType argument, compared with the objectType column of tblUplProperties;
     * the UNION ALL lists rows of object type 3 or 4 a second time under 1, so they also appear
     * for OBJECT_TYPE_PRODUCT.
     */
    public static final int OBJECT_TYPE_PRODUCT_TYPE = 0;
    public static final int OBJECT_TYPE_PRODUCT = 1;
    public static final int OBJECT_TYPE_EQUIPMENT = 2;
    public static final int OBJECT_TYPE_ARTICUL = 3;

    private static final String EMPTY_STRING = "";
    /**
     * Appended to "-1" to give the default selected-id list "-1,-2", used when no selection is
     * supplied.
     */
    private static final String INITIAL_LIST_VALUE = ",-2";

    //	[OL_Id], [objectType], [selectedIds] and [skipCheckWarehouse] should be replaced.
    private static final String sUPL_FILTER_LIST_QUERY = "" +
//			Get all UPLs for the outlet; while an outlet card is being edited, only those linked to its customer.
        "SELECT u.upl_id FilterIntId, uplName FilterValue," +
//			If UPL exists in the selected values (IDs) list it should be checked.
//			UPLs of type 2 are also checked if -2 is in the selected values list.
            "(u.upl_id IN([selectedIds]) OR (type=2 AND -2 IN([selectedIds]))) Checked," +
//			UPLs of type 2 are disabled when preference 305 is on (enforce=1).
            "(NOT (type=2 AND enforce)) Enabled " +
    "FROM " +
        "(SELECT m.upl_id FROM tblOutletUPLMap m " +
        "LEFT JOIN tblUPLPropertiesByCustomer c ON c.upl_id=m.upl_id AND c.cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
        "WHERE m.Ol_id=" + "[OL_Id] " +
        "AND " +
            "(" +
                "c.upl_id IS NOT NULL OR NOT EXISTS(SELECT cust_id FROM tblOutletCardH WHERE Edit=1)" +
            ")" +
        ") m" +
        ",(SELECT COUNT(*) enforce FROM tblPreferences WHERE pref_id=305 AND prefValue=1) p" +
        ",(" +
            "SELECT upl_id, uplName, type, objectType, Begin_time, End_time, WarehouseBinding FROM tblUplProperties" +
                " WHERE type in(0,2,3,5,7)" +
            " UNION ALL SELECT upl_id, uplName, type, 1, Begin_time, End_time, WarehouseBinding FROM tblUplProperties" +
                " WHERE type in(0,2,3,5,7) AND (objectType=3 OR objectType=4)" +
            ") u " +
    "WHERE " +
            "m.UPL_id=u.UPL_id " +
    "AND " +
            "ObjectType=" + "[objectType]" + " " +
    "AND " +
            "([skipCheckWarehouse]" +
            " OR " +
            "ObjectType<>1" +
            " OR " +
            "WarehouseBinding=0" +
            " OR " +
            "EXISTS(SELECT wup.upl_id FROM tblWarehouseUPLMap wup WHERE wup.upl_id=m.upl_id AND wup.W_Id=" +
                "(SELECT h.W_id FROM tblOutletOrderH h WHERE h.Edit=(SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) LIMIT 1)" +
            " )" +
          ") " +
    "AND julianday('now','localtime','start of day') BETWEEN Begin_time AND End_time";

	/**
	 * Fills the template for a transaction flow: the selection is always the default list, and the
	 * warehouse check is switched off only for eOrdering. String.replace substitutes every
	 * occurrence, so the [selectedIds] placeholder, which appears twice in the Checked expression,
	 * is filled in both places.
	 */
	public static CursorOrder getUplFilter(long ol_id, int objectType, eTransactions trans) {
		// "" + -1 + ",-2" evaluates to the string "-1,-2".
		String selectedIds = EMPTY_STRING + -1 + INITIAL_LIST_VALUE;
		// With the switch set to "1", the warehouse clause "(1 OR ...)" is true for every row, so
		// warehouse-bound UPLs stay listed. With "0", object type 1 rows with WarehouseBinding set
		// must be mapped to the warehouse of the order header picked by the value of preference
		// -1000.
		String sql = sUPL_FILTER_LIST_QUERY
				.replace("[OL_Id]", String.valueOf(ol_id))
				.replace("[objectType]", String.valueOf(objectType))
				.replace("[selectedIds]", selectedIds)
				.replace("[skipCheckWarehouse]",
						eTransactions.eOrdering.equals(trans) ? "1" : "0");
		// Rows are also kept only while the julianday of the local start of today lies between
		// Begin_time and End_time, bounds included, so those columns are compared as Julian day
		// numbers.
		return new CursorOrder(new SqlCommand(sql));
	}
    /**
     * Variant where the caller supplies the selection and the warehouse switch; selectedIds is
     * spliced verbatim into both IN lists, so it is expected as comma-separated numeric ids such
     * as "12,15".
     */
    public static CursorOrder getUplFilter(long ol_id, int objectType, String selectedIds, boolean skipCheckWarehouse) {
        // Null or "" falls back to "-1,-2", the same list the other overload always uses.
        if (TextUtils.isEmpty(selectedIds))
            selectedIds = EMPTY_STRING + -1 + INITIAL_LIST_VALUE;
        String sql = sUPL_FILTER_LIST_QUERY
                .replace("[OL_Id]", String.valueOf(ol_id))
                .replace("[objectType]", String.valueOf(objectType))
                .replace("[selectedIds]", selectedIds)
                .replace("[skipCheckWarehouse]", skipCheckWarehouse ? "1" : "0");
        return new CursorOrder(new SqlCommand(sql));
    }
}
