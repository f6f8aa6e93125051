/*
 * Holds two SQL checks that select the constant 1 when their condition holds and return no rows
 * otherwise.
 */
package com.solroren.sw.SWE.visit.navigation.pos.db;

public class DbPosRequiredSC {

    /**
     * Yields a row when a POS with an NFC code has SetupQty above 0 in tblOutletPOS_E but no
     * ConfirmedQty, which the left join also gives for a missing tblOutletPOSM_E row, and
     * preferences 345 and 85 are non-zero while 111 equals 2.
     */
    public static final String sSqlCmd =
            "SELECT 1 " +
                    "FROM tblPOS p INNER JOIN tblOutletPOS_E ope ON p.POS_Id=ope.POS_Id " +
                                  "LEFT JOIN tblOutletPOSM_E opme ON ope.POS_Id=opme.POS_Id " +
                    "WHERE p.NFC_Code IS NOT NULL AND " +
                            "ope.SetupQty>0 AND " +
                            "opme.ConfirmedQty IS NULL AND " +
                            "EXISTS (SELECT 1 FROM tblPreferences WHERE (Pref_Id=345 AND PrefValue<>0) AND " +
                            "(SELECT 1 FROM tblPreferences WHERE Pref_Id=111 AND PrefValue=2) AND " +
                            "(SELECT 1 FROM tblPreferences WHERE Pref_Id=85 AND PrefValue<>0))";

    /**
     * Looks at the outlet whose card has Edit=1: a row comes back when one of its POS has a
     * base-table repair with status 4 and breakage links, and no _E request for that POS has
     * another status while having links in tblPOSRepairsBreakagesLinks.
     */
    public static final String sPOS_REPAIRED_LIST_QUERY =
            "SELECT 1 " +
                    "WHERE EXISTS " +
                    "(SELECT p.Pos_id FROM tblPOSRepairs r " +
                    "INNER JOIN tblPOSLocation l ON l.Ol_id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1) " +
                    "INNER JOIN tblPOS p ON r.Pos_id=l.Pos_id " +
                    "WHERE r.Status=4 AND r.Pos_id=p.Pos_id AND " +
                    "EXISTS(SELECT 1 FROM tblPOSRepairsBreakagesLinks WHERE POSRepairs_Id=r.POSRepairs_Id) " +
                    "AND NOT EXISTS " +
                    "(SELECT 1 FROM tblPOSRepairs_E er " +
                    "INNER JOIN tblPOSLocation el ON el.Ol_id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1) " +
                    "INNER JOIN tblPOS ep ON er.Pos_id=el.Pos_id " +
                    "WHERE er.Status!=4 AND er.Pos_id=p.Pos_id AND " +
                    "EXISTS(SELECT 1 FROM tblPOSRepairsBreakagesLinks WHERE POSRepairs_Id=er.POSRepairs_Id) " +
                    "AND r.Pos_id = er.Pos_id))";
    
}
