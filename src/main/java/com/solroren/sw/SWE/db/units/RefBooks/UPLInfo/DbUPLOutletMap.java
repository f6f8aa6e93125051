package com.solroren.sw.SWE.db.units.RefBooks.UPLInfo;

import com.solroren.dbProviders.MainDbProvider;

import java.util.List;

public class DbUPLOutletMap {


    /**
     * Tail of a query that follows "SELECT UPL_Id FROM". [outletId] and [isPriceCut] are filled in
     * as plain text. Type 1 rows pass only when [isPriceCut] becomes 1. If some visit has Edit=1,
     * a list must also be bound to that visit's customer. With no such visit, every list mapped to
     * the outlet passes.
     */
    private static final String sBaseQueryCommand =
        "tblUplProperties p WHERE date('now', 'localtime') BETWEEN date(p.Begin_time) AND date(p.End_time) AND (Type IN(0, 2, 3, 7, 11) OR ([isPriceCut] AND Type=1)) AND UPL_id IN(" +
            "SELECT m.upl_id " +
                "FROM tblOutletUPLMap m " +
                "LEFT JOIN tblUPLPropertiesByCustomer c ON c.upl_id=m.upl_id AND c.cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                    "WHERE m.Ol_id=[outletId] AND (c.upl_id IS NOT NULL OR NOT EXISTS(SELECT cust_id FROM tblOutletCardH WHERE Edit=1))" +
            ")";

    /**
     * SELECTs UPLS according to outlet, their types and visit date
     *
     * @param ol_id outlet id
     * @return list of upl ids
     */
    public static List<Integer> getUplOutletMap(long ol_id) {
        return getUplOutletMap(ol_id, false);
    }

    /**
     * SELECTs UPLS according to outlet, their types and visit date
     *
     * @param ol_id outlet id
     * @param isPriceCutPicture marker for price cut visit
     * @return list of upl ids
     */
    public static List<Integer> getUplOutletMap(long ol_id, boolean isPriceCutPicture) {
        // The outlet id is a long, so its text is always a plain number.
        String sQUERY = "SELECT UPL_Id FROM " + sBaseQueryCommand
		.replace("[outletId]", String.valueOf(ol_id))
		.replace("[isPriceCut]", isPriceCutPicture ? "1" : "0");
        return MainDbProvider.queryForList(cursor -> cursor.getInt(0), sQUERY);
    }

    /**
     * Gets UPL for SVM by visited outlet and event type
     *
     * @return list of upl ids for SVM
     */
    public static List<Integer> getSvmUplOutletMap() {
        // Outlets and event types come from the current session tables, not from parameters.
        return MainDbProvider.queryForList(cursor -> cursor.getInt(0), sGET_UPL_MAP_FOR_SVM);
    }

    /**
     * A list is kept if it is mapped to a session outlet (ItemTypeId=0) and either no event type
     * maps it, so matched is NULL, or a session event type maps it, so matched is 1. Lists mapped
     * only through other event types reach max(matched)=0 and are dropped.
     */
    private static final String sGET_UPL_MAP_FOR_SVM = "" +
        "SELECT " +
        " up.upl_id " +
        "FROM (" +
        " SELECT " +
        " Upl_id, max(matched) matched " +
        " FROM " +
        " (" +
        " SELECT m.UPL_Id, (m.UPL_Id = up.UPL_Id) matched" +
        " FROM tblOutletUPLMap m " +
        " LEFT JOIN ( " +
        " SELECT em.UPL_Id " +
        " FROM tblEventTypeUPLMap em " +
        " WHERE em.EventTypeId IN( " +
        " SELECT EventTypeid " +
        " FROM tblEventExecutionSessionH_E s, tblEvents e " +
        " WHERE s.Eventid = e.Eventid " +
        " )" +
        " ) up ON m.Upl_id = up.UPL_id" +
        " WHERE m.ol_id IN( " +
        " SELECT CAST (itemId AS int) " +
        " FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0" +
        ")" +
        " UNION " +
        " SELECT m.UPL_Id, 0 matched " +
        " FROM " +
        " tblEventTypeUPLMap m" +
        ")" +
        " GROUP BY UPl_id" +
        " ) oum " +
        " LEFT JOIN tblUPLProperties up ON oum.UPL_Id = up.UPL_Id" +
        " WHERE up.Type IN (0, 2, 3, 7, 11)" +
        " AND up.ObjectType IN (1, 3, 4)" +
        " AND date('now', 'localtime') BETWEEN date(up.Begin_time) AND date(up.End_time)" +
        " AND (oum.matched OR oum.matched IS NULL)" +
        " ORDER BY " +
        "up.UPL_Id, up.UPLName COLLATE LOCALIZED";
}
