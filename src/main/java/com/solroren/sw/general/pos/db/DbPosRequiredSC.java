/*
 * Holds two parameterless SQL queries that each return the single value 1 when a condition holds
 * for the outlet whose tblOutletCardH row has Edit=1, so a caller only has to check whether any
 * row comes back.
 */
package com.solroren.sw.general.pos.db;

public class DbPosRequiredSC {

    /**
     * The NOT EXISTS part looks in tblPOSRepairs_E for a row with the same Pos_id, a Status other
     * than 4 and at least one breakage link. Any such row cancels the match for that POS, even
     * when tblPOSRepairs has a Status 4 record for it.
     */
    public static final String sPOS_REPAIRED_LIST_QUERY =
    /*
        returns 1 if the outlet has a repaired POS with breakages and no unrepaired record in Errand state for that POS
        */
            "SELECT 1 " +
            "WHERE EXISTS (SELECT p.Pos_id FROM tblPOSRepairs r " +
            "INNER JOIN tblPOSLocation l " +
            "ON l.Ol_id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1) " +
            "INNER JOIN tblPOS p " +
            "ON r.Pos_id=l.Pos_id " +
            "WHERE r.Status=4 AND r.Pos_id=p.Pos_id AND " +
            "EXISTS(SELECT 1 FROM tblPOSRepairsBreakagesLinks WHERE POSRepairs_Id=r.POSRepairs_Id)" +
            " AND NOT EXISTS (" +
            "SELECT 1 FROM tblPOSRepairs_E er " +
            "INNER JOIN tblPOSLocation el " +
            "ON el.Ol_id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1) " +
            "INNER JOIN tblPOS ep " +
            "ON er.Pos_id=el.Pos_id " +
              "WHERE er.Status!=4 AND er.Pos_id=p.Pos_id AND " +
            "EXISTS(SELECT 1 FROM tblPOSRepairsBreakagesLinks WHERE POSRepairs_Id=er.POSRepairs_Id" +
            ")" +
            " AND r.Pos_id = er.Pos_id))";

    /**
     * The LEFT JOIN keeps POS rows that have no tblOutletPOSM_E row, so ConfirmedQty IS NULL
     * matches both a missing row and an unconfirmed one. The trailing EXISTS also needs preference
     * 345 nonzero, 111 equal to 2 and 85 nonzero; if any of these fails, nothing is returned,
     * whatever the POS data.
     */
    public static final String sSqlCmd =
        /*
        **  - POS привязанный к клиенту
        **  - С установленным NFC_Code
        **  - Имеющий предписание на установку, установка не подтверждена
        **/
        "SELECT 1 FROM tblPOS p INNER JOIN vwOutletPOS_37 ope ON p.POS_Id=ope.POS_Id AND ope.OL_Id = (SELECT OL_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) LEFT JOIN tblOutletPOSM_E opme ON ope.POS_Id=opme.POS_Id WHERE p.NFC_Code IS NOT NULL AND ope.SetupQty>0 AND opme.ConfirmedQty IS NULL AND EXISTS (SELECT 1 FROM tblPreferences WHERE (Pref_Id=345 AND PrefValue<>0) AND (SELECT 1 FROM tblPreferences WHERE Pref_Id=111 AND PrefValue=2) AND (SELECT 1 FROM tblPreferences WHERE Pref_Id=85 AND PrefValue<>0))";
}
