/*
 * Fills bracketed placeholders in constant SQL text for list ids (upl_id) tied to an outlet, then
 * runs the result through MainDbProvider. It returns the outlet's currently valid list ids, the
 * entries for a multiselect filter, a newline-joined label for given ids, and a comma-joined
 * string of default contract list ids. A customer id of -1 drops the customer join, so the lists
 * are not narrowed by customer.
 */
package com.solroren.sw.module.questionnaire.upl;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;

import java.util.ArrayList;
import java.util.List;

public class DbUPL {

    /**
     * Values compared with the ObjectType column when passed as uplObjectTypeFilter to
     * getUplFilter.
     */
    public static final int OBJECT_TYPE_PRODUCT_TYPE = 0;
    public static final int OBJECT_TYPE_PRODUCT      = 1;
    public static final int OBJECT_TYPE_EQUIPMENT    = 2;
    public static final int OBJECT_TYPE_ARTICUL      = 3;

    private static final String INITIAL_LIST_VALUE = "," + -2;
    /**
     * Inserted only for a customer id other than -1. The inner join then keeps only lists bound to
     * that customer.
     */
    private static final String CUSTOMER_JOIN      =
            "INNER JOIN tblUPLPropertiesByCustomer c ON c.upl_id=m.upl_id AND c.cust_id=[custId] ";


    /**
     * Lists mapped to the outlet, valid today, and of type 0, 2, 3, 7 or 11.
     */
    private static final String sBaseQueryCommand = "SELECT m.upl_id" +
                    " FROM tblOutletUPLMap m INNER JOIN tblUplProperties p ON p.upl_id = m.upl_id [customerJoin]" +
                    " WHERE m.Ol_id=[outletId]" +
                    " AND date('now', 'localtime') BETWEEN date(p.Begin_time) AND date(p.End_time)" +
                    " AND Type IN(0, 2, 3, 7, 11)";

    public static List<Integer> getUplOutletMap(long outlet_Id, int cust_id) {
        // An outlet id of -1 runs no query and returns an empty list.
        if (outlet_Id == -1) {
            return new ArrayList<>();
        }

        String queryCommand = sBaseQueryCommand.replace("[outletId]", String.valueOf(outlet_Id));
        // When cust_id is -1 the join text is removed first, so the later [custId] replace finds
        // nothing. Otherwise it fills in the join's customer id.
        queryCommand = queryCommand.replace("[customerJoin]", cust_id == -1 ? "" : CUSTOMER_JOIN).replace("[custId]", String.valueOf(cust_id));

        List<Integer> uplIds = MainDbProvider.queryForList(cursor -> cursor.getInt(0), queryCommand);
        return uplIds;
    }

    public static List<CheckBoxListValueModel> getUplFilter(long outlet_Id, int clientId, int uplObjectTypeFilter, boolean skipCheckWarehouse) {
        String queryCommand;
        queryCommand = sUPL_FILTER_LIST_QUERY.replace("[OL_Id]", String.valueOf(outlet_Id));
        queryCommand = queryCommand.replace("[customerJoin]", clientId == -1 ? "" : CUSTOMER_JOIN.replace("[custId]", String.valueOf(clientId)));
        queryCommand = queryCommand.replace("[objectType]", String.valueOf(uplObjectTypeFilter));

        queryCommand = queryCommand.replace("[selectedIds]", "-1" + INITIAL_LIST_VALUE);

        // A value of 1 makes the warehouse clause true for every row. A value of 0 keeps a
        // warehouse-bound ObjectType 1 list only if it is mapped to the warehouse of the order
        // header whose Edit matches preference -1000.
        queryCommand = queryCommand.replace("[skipCheckWarehouse]", skipCheckWarehouse ? "1" : "0");

        List<CheckBoxListValueModel> uplFilterValues = MainDbProvider.queryForList(cursor -> new CheckBoxListValueModel(cursor), queryCommand);
        return uplFilterValues;
    }

    public static String getDefaultLabel(String uplIds) {
        // Names are joined with newlines. uplIds must be comma-separated ids. With no match,
        // group_concat yields NULL, which becomes an empty string.
        String label = MainDbProvider.queryForString("SELECT group_concat(UPLName, '\\n') from tblUplProperties WHERE UPL_Id IN (" + uplIds + ")");
        return label == null ? "" : label;
    }
    //Ids of today's type 2 lists of the outlet for products and articles,
    //to be shown as default options
    private static final String sGET_CONTRACT_LIST_IDS_SQL =
            "SELECT group_concat(p.upl_id) FROM (SELECT m.upl_id" +
                    " FROM tblOutletUPLMap m LEFT JOIN tblUPLPropertiesByCustomer c" +
                    " ON c.upl_id=m.upl_id AND c.cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)" +
                    " WHERE m.Ol_id=[OL_Id] AND (c.upl_id IS NOT NULL OR NOT EXISTS(SELECT cust_id FROM tblOutletCardH WHERE Edit=1))) m" +
                    " INNER JOIN tblUplProperties p ON p.upl_id = m.upl_id" +
                    " WHERE type IN(2) AND ObjectType IN(1, 3)" +
                    " AND date('now', 'localtime') BETWEEN date(Begin_time) AND date(End_time) ";

    /**
     * Returns comma-separated ids, or null when nothing matches. While an outlet card has Edit=1,
     * only lists bound to that card's customer count.
     */
    public static String getDefaultUPLIds(long Outlet_id) {
        String sql = sGET_CONTRACT_LIST_IDS_SQL.replace("[OL_Id]", String.valueOf(Outlet_id));

        String ids = MainDbProvider.queryForString(sql);
        return ids;
    }

    /**
     * Checked is always 0. Enabled is 0 only for type 2 lists while preference 305 has value 1.
     * Lists of ObjectType 3 or 4 appear a second time with ObjectType 1, so filtering on 1 lists
     * them too.
     */
    private static final String sUPL_FILTER_LIST_QUERY =
            "SELECT u.upl_id FilterIntId, uplName FilterValue, 0 Checked," +
                    "(NOT (type=2 AND enforce)) Enabled" +
                    " FROM (SELECT m.upl_id FROM tblOutletUPLMap m [customerJoin] WHERE m.Ol_id=[OL_Id] ) m," +
                    "(SELECT COUNT(*) enforce FROM tblPreferences WHERE pref_id=305 AND prefValue=1) p," +
                    "(SELECT upl_id, uplName, type, objectType, Begin_time, End_time, WarehouseBinding FROM tblUplProperties WHERE type in(0,2,3,5,7,11)" +
                    " UNION ALL SELECT upl_id, uplName, type, 1, Begin_time, End_time, WarehouseBinding FROM tblUplProperties WHERE type in(0,2,3,5,7,11) AND (objectType=3 OR objectType=4) ) u" +
                    " WHERE m.UPL_id=u.UPL_id AND ObjectType=[objectType]" +
                    " AND ([skipCheckWarehouse] OR ObjectType<>1 OR WarehouseBinding=0 OR EXISTS(SELECT wup.upl_id FROM tblWarehouseUPLMap wup WHERE wup.upl_id=m.upl_id AND wup.W_Id=(SELECT h.W_id FROM tblOutletOrderH h WHERE h.Edit=(SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) LIMIT 1) ))" +
                    " AND julianday('now','localtime','start of day')" +
                    " BETWEEN Begin_time AND End_time";
}
