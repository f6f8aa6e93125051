/*
 * Builds and runs the queries behind an outlet's list of POS install, deinstall, movement and
 * repair requests, and checks whether the outlet open for editing has any such requests. The two
 * list queries are held as templates whose bracketed placeholders are replaced by plain text
 * substitution before the SQL goes to PosRequestsDao. Both templates return the same columns
 * (RequestType, RequestNr, Created, Name, Serial_No, Invent_No, CanEdit, POS_Id), so one DAO
 * method maps either result. The two check methods take no outlet id and instead use the
 * tblOutletCardH row marked Edit=1.
 */
package com.solroren.sw.general.pos.requests.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.pos.requests.BatPosRequestModel;
import com.solroren.dbProviders.mainDb.pos.requests.PosRequestsDao;

import java.util.List;

public class DbBatPosRequests {
    /**
     * Merges the three relocation views with RequestType 0 for install, 1 for deinstall and 2 for
     * movement; movements match the outlet on Ol_IdFrom. substr keeps 36 characters starting at
     * the second character of RequestId. The user subquery returns one row, where each max over a
     * comparison is 1 if any of the user's types matches, so the cross join does not multiply
     * request rows. When a filter flag is substituted as 0, NOT 0 is true and that condition lets
     * every row through.
     */
    private static final String GET_RELOCATION_REQUESTS_INFO_SQL =
        "SELECT r.RequestType RequestType, r.RequestNr RequestNr, r.Created Created, p.POS_Name Name," +
        "ifnull(p.Serial_No, '-') Serial_No, ifnull(p.Invent_No, '-') Invent_No," +
        "(u.userIsTECH AND r.SynchronizedStatus=40) OR (u.userIsTMR AND r.SynchronizedStatus=42) CanEdit," +
        "p.POS_Id POS_Id " +
        "FROM " +
        "(SELECT 0 RequestType, substr(r.RequestId,2,36) RequestNr, strftime('%d-%m-%Y',r.Date) Created, r.POS_Id, " +
        "r.SynchronizedStatus, r.RequestStatus " +
        "FROM vwPOSRequestForInstall r " +
        "WHERE r.Ol_Id=[outletId] " +
        "UNION ALL " +
        "SELECT 1 RequestType, substr(r.RequestId,2,36) RequestNr, strftime('%d-%m-%Y',r.Date) Created, r.POS_Id, " +
        "r.SynchronizedStatus, r.RequestStatus " +
        "FROM vwPOSRequestForDeinstall r " +
        "WHERE r.Ol_Id=[outletId] " +
        "UNION ALL " +
        "SELECT 2 RequestType, substr(r.RequestId,2,36) RequestNr, strftime('%d-%m-%Y',r.Date) Created, r.POS_Id, " +
        "r.SynchronizedStatus, r.RequestStatus " +
        "FROM vwPOSRequestForMovement r " +
        "WHERE r.Ol_IdFrom=[outletId] " +
        ") r, " +
        "tblPOS p, " +
        "(SELECT max(ut.UserType_ShortName='BAT_TMR') userIsTMR, max(ut.UserType_ShortName='BAT_TECH') userIsTECH " +
        "FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ot, tblUserTypes ut " +
        "WHERE u.OrgStructureID=ot.OrgStructureID AND ot.UserType_id=ut.UserType_id " +
        ") u " +
        "WHERE r.POS_Id=p.POS_Id " +
        "AND (NOT [approvedFilterActive] OR (u.userIsTECH AND r.RequestStatus=40)) " +
        "AND (NOT [repairedFilterActive] OR (u.userIsTMR AND r.RequestStatus=42))";

    /**
     * Repair rows get RequestType 3 and use the numeric POSRepairs_ID, cast to text, as RequestNr.
     * The filters here test Status rather than RequestStatus. The approved filter also requires
     * IsGuarantee=0.
     */
    private static final String GET_REPAIR_REQUESTS_INFO_SQL =
            "SELECT 3 RequestType, cast(r.POSRepairs_ID as text) RequestNr, strftime('%d-%m-%Y',r.POSRepairsDate) Created, p.POS_Name Name," +
            "ifnull(p.Serial_No, '-') Serial_No, ifnull(p.Invent_No, '-') Invent_No, " +
            "r.IsGuarantee=0 AND (u.userIsTECH AND r.SynchronizedStatus=40) OR (u.userIsTMR AND r.SynchronizedStatus=42) CanEdit, p.POS_Id POS_Id " +
            "FROM vwPOSRepairs r, " +
                "tblPOS p, " +
                "( SELECT max(ut.UserType_ShortName='BAT_TMR') userIsTMR, max(ut.UserType_ShortName='BAT_TECH') userIsTECH " +
                "FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ot, tblUserTypes ut " +
                "WHERE u.OrgStructureID=ot.OrgStructureID AND ot.UserType_id=ut.UserType_id " +
                ") u " +
            "WHERE r.Ol_Id=[outletId] " +
            "AND r.POS_Id=p.POS_Id " +
            "AND (NOT [approvedFilterActive] OR (r.IsGuarantee=0 AND u.userIsTECH AND r.Status=40)) " +
            "AND (NOT [repairedFilterActive] OR (u.userIsTMR AND r.Status=42))";


    /**
     * If no outlet card row has Edit=1, the subquery yields NULL, the comparison matches nothing
     * and the result is false. LIMIT 1 stops the scan at the first match.
     */
    public static boolean hasRepairRequests() {
        final String hasBatRepairRequests = "SELECT 1 FROM tblPOSRepairs WHERE Ol_id=(SELECT Ol_id FROM tblOutletCardH WHERE Edit=1) LIMIT 1";
        return MainDbProvider.hasRows(hasBatRepairRequests);
    }

    /**
     * In SQLite a LIMIT after a compound SELECT applies to the whole UNION ALL, so at most one row
     * comes back from the three tables together.
     */
    public static boolean hasRelocationRequests() {
        final String hasBatRelocationRequests = "WITH visit AS (SELECT Ol_id FROM tblOutletCardH WHERE Edit=1) " +
                "SELECT 1 FROM tblPOSRequestForInstall r, visit v WHERE r.Ol_id=v.Ol_id " +
                "UNION ALL SELECT 1 FROM tblPOSRequestForDeinstall r, visit v WHERE r.Ol_id=v.Ol_id " +
                " UNION ALL SELECT 1 FROM tblPOSRequestForMovement r, visit v WHERE r.Ol_IdFrom=v.Ol_id LIMIT 1";
        return MainDbProvider.hasRows(hasBatRelocationRequests);
    }

    /**
     * Example: outletId 15, approvedFilterActive true, repairedFilterActive false gives
     * "r.Ol_Id=15", "NOT 1 OR (...)" and "NOT 0 OR (...)", so only the approved condition narrows
     * the rows.
     */
    public static List<BatPosRequestModel> getRelocationRequestList(long outletId, boolean approvedFilterActive, boolean repairedFilterActive) {
        String sql = GET_RELOCATION_REQUESTS_INFO_SQL
                .replace("[outletId]", Long.toString(outletId))
                .replace("[approvedFilterActive]", approvedFilterActive ? "1" : "0")
                .replace("[repairedFilterActive]", repairedFilterActive ? "1" : "0");
        return PosRequestsDao.get().getBatPosRequestList(sql);
    }

    /**
     * Uses the same substitution and the same DAO call as the relocation list; only the template
     * differs.
     */
    public static List<BatPosRequestModel> getRepairRequestList(long outletId, boolean approvedFilterActive, boolean repairedFilterActive) {
        String sql = GET_REPAIR_REQUESTS_INFO_SQL
                .replace("[outletId]", Long.toString(outletId))
                .replace("[approvedFilterActive]", approvedFilterActive ? "1" : "0")
                .replace("[repairedFilterActive]", repairedFilterActive ? "1" : "0");
        return PosRequestsDao.get().getBatPosRequestList(sql);
    }
}
