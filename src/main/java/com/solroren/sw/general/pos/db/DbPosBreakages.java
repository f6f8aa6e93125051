/*
 * Builds SQL text for lists of POS breakages that a screen can show with a Checked flag. One list
 * is for the movement, deinstall and install requests of an outlet, and the other is for the
 * repairs of a POS. Both templates share a rule block that keeps a breakage only when the outlet's
 * request type, group, type, subtype and network satisfy the subject types that restrict it. The
 * static builders fill the square-bracket placeholders by plain string replacement, and the mode
 * constants decide which rows are kept.
 */
package com.solroren.sw.general.pos.db;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Holds no state; every member is static, and each builder returns a new string made from its
 * template.
 */
public class DbPosBreakages {

    /**
     * Modes shared by both builders: FOR_CREATE and FOR_EDIT keep only Status 2 breakages, while
     * FOR_VIEW keeps only breakages already linked to the given request or repair.
     */
    public static final int FOR_CREATE = 0;
    public static final int FOR_EDIT = 1;
    public static final int FOR_VIEW = 2;

    /**
     * For each breakage, every subject type marked in use that has rows in tblPOSBreakageBySubject
     * counts as needed, and counts as matched when a row carries the outlet's value (0 request
     * type, 1 group, 2 type, 3 subtype, 4 network). For example, needed 2 with matched 1 drops the
     * breakage. Breakages without such rules pass, as do all breakages when the outlet is unknown
     * and requestInfo is empty, or when any request table holds this id with RequestStatus other
     * than 1. Links come from the _E table when it holds the request, otherwise from the base
     * table, and they set Checked.
     */
    private static final String sWORK_TYPES_QUERY =
            "WITH requestInfo AS (SELECT o.Network_Id, o.OLSubType_Id, t.OLType_Id, t.OLGroup_Id, [requestType] RequestType " +
            "FROM tblOutlets o, tblOutletSubTypes s, tblOutletTypes t " +
            "WHERE o.OL_Id=[outletId] AND o.OLSubType_Id=s.OLSubType_Id AND s.OLType_Id=t.OLType_Id ) " +
            "SELECT b.POSBreakage_Id FilterIntId,b.POSBreakage_Name FilterValue, (pbl.POSBreakage_Id IS NOT NULL) Checked " +
            "FROM " +
            "(SELECT br.POSBreakage_Id, br.POSBreakage_Name, br.Status FROM tblPOSBreakage br " +
            "LEFT JOIN ( " +
            "SELECT POSBreakage_Id, count(distinct SubjectTypeId) needed, sum(matched) matched FROM ( " +
                "SELECT su.POSBreakage_Id, su.SubjectTypeId, st.SubjectTypeId IS NOT NULL matched FROM tblPOSBreakageSubjectTypes su, requestInfo r " +
                "LEFT JOIN tblPOSBreakageBySubject st ON st.POSBreakage_Id=su.POSBreakage_Id AND st.SubjectTypeId=su.SubjectTypeId AND st.SubjectId=r.RequestType " +
                "WHERE su.Usage AND su.SubjectTypeId=0 " +
                "UNION ALL " +
                "SELECT su.POSBreakage_Id, su.SubjectTypeId, st.SubjectTypeId IS NOT NULL matched FROM tblPOSBreakageSubjectTypes su, requestInfo r " +
                "LEFT JOIN tblPOSBreakageBySubject st ON st.POSBreakage_Id=su.POSBreakage_Id AND st.SubjectTypeId=su.SubjectTypeId AND st.SubjectId=r.OLGroup_Id " +
                "WHERE su.Usage AND su.SubjectTypeId=1 " +
                "UNION ALL " +
                "SELECT su.POSBreakage_Id, su.SubjectTypeId, st.SubjectTypeId IS NOT NULL matched FROM tblPOSBreakageSubjectTypes su, requestInfo r " +
                "LEFT JOIN tblPOSBreakageBySubject st ON st.POSBreakage_Id=su.POSBreakage_Id AND st.SubjectTypeId=su.SubjectTypeId AND st.SubjectId=r.OLType_Id " +
                "WHERE su.Usage AND su.SubjectTypeId=2 " +
                "UNION ALL SELECT su.POSBreakage_Id, su.SubjectTypeId, st.SubjectTypeId IS NOT NULL matched FROM tblPOSBreakageSubjectTypes su, requestInfo r " +
                "LEFT JOIN tblPOSBreakageBySubject st ON st.POSBreakage_Id=su.POSBreakage_Id AND st.SubjectTypeId=su.SubjectTypeId AND st.SubjectId=r.OLSubType_Id " +
                "WHERE su.Usage AND su.SubjectTypeId=3 " +
                "UNION ALL " +
                "SELECT su.POSBreakage_Id, su.SubjectTypeId, st.SubjectTypeId IS NOT NULL matched FROM tblPOSBreakageSubjectTypes su, requestInfo r " +
                "LEFT JOIN tblPOSBreakageBySubject st ON st.POSBreakage_Id=su.POSBreakage_Id AND st.SubjectTypeId=su.SubjectTypeId AND st.SubjectId=r.Network_Id " +
                "WHERE su.Usage AND su.SubjectTypeId=4 " +
            ") su WHERE EXISTS(SELECT 1 FROM tblPOSBreakageBySubject si WHERE si.POSBreakage_Id=su.POSBreakage_Id AND si.SubjectTypeId=su.SubjectTypeId) GROUP BY POSBreakage_Id " +
            ") bs ON br.POSBreakage_Id=bs.POSBreakage_Id " +
            "WHERE bs.POSBreakage_Id IS NULL OR bs.needed<=matched " +
                "OR EXISTS(" +
                    "SELECT 1 FROM tblPOSRequestForMovement WHERE RequestId='[requestId]' AND RequestStatus!=1 " +
                    "UNION ALL SELECT 1 FROM tblPOSRequestForDeinstall WHERE RequestId='[requestId]' AND RequestStatus!=1 " +
                    "UNION ALL SELECT 1 FROM tblPOSRequestForInstall WHERE RequestId='[requestId]' AND RequestStatus!=1 " +
                ")) b " +
            "LEFT JOIN (SELECT r.RequestId, bl.POSBreakage_Id FROM tblPOSRequestForMovement_E r " +
            "LEFT JOIN tblPOSRequestForMovementBreakagesLinks_E bl ON bl.RequestId=r.RequestId " +
            "WHERE r.RequestId='[requestId]' " +
            "UNION ALL " +
            "SELECT r.RequestId, bl.POSBreakage_Id FROM tblPOSRequestForMovement r " +
            "LEFT JOIN tblPOSRequestForMovement_E re ON re.RequestId=r.RequestId " +
            "LEFT JOIN tblPOSRequestForMovementBreakagesLinks bl ON bl.RequestId=r.RequestId " +
            "WHERE r.RequestId='[requestId]' AND re.RequestId IS NULL " +
            "UNION ALL " +
            "SELECT r.RequestId, bl.POSBreakage_Id FROM tblPOSRequestForDeinstall_E r " +
            "LEFT JOIN tblPOSRequestForDeinstallBreakagesLinks_E bl ON bl.RequestId=r.RequestId " +
            "WHERE r.RequestId='[requestId]' " +
            "UNION ALL " +
            "SELECT r.RequestId, bl.POSBreakage_Id FROM tblPOSRequestForDeinstall r " +
            "LEFT JOIN tblPOSRequestForDeinstall_E re ON re.RequestId=r.RequestId " +
            "LEFT JOIN tblPOSRequestForDeinstallBreakagesLinks bl ON bl.RequestId=r.RequestId " +
            "WHERE r.RequestId='[requestId]' AND re.RequestId IS NULL " +
            "UNION ALL " +
            "SELECT r.RequestId, bl.POSBreakage_Id FROM tblPOSRequestForInstall_E r " +
            "LEFT JOIN tblPOSRequestForInstallBreakagesLinks_E bl ON bl.RequestId=r.RequestId " +
            "WHERE r.RequestId='[requestId]' " +
            "UNION ALL " +
            "SELECT r.RequestId, bl.POSBreakage_Id FROM tblPOSRequestForInstall r " +
            "LEFT JOIN tblPOSRequestForInstall_E re ON re.RequestId=r.RequestId " +
            "LEFT JOIN tblPOSRequestForInstallBreakagesLinks bl ON bl.RequestId=r.RequestId " +
            "WHERE r.RequestId='[requestId]' AND re.RequestId IS NULL ) pbl " +
            "ON pbl.POSBreakage_Id=b.POSBreakage_Id " +
            "WHERE [showExpression] " +
            "ORDER BY b.POSBreakage_Name COLLATE LOCALIZED";


    /**
     * Uses the same rule block with request type fixed at 4, but the rules apply only when
     * preference 668 holds '1', and they are skipped when repair [repairId] has a nonzero Status
     * in vwPOSRepairs. Only breakages linked to the POS's type are listed. pbl takes each
     * repair-breakage pair from the _E table when present there, else from the base table, and
     * keeps pairs with link Status 2 on repairs with RepairStatus 2. [showExpression] must begin
     * with AND because it follows the WHERE conditions.
     */
    private static final String sPOS_BREAKAGES_QUERY =
            "WITH requestInfo AS (SELECT o.Network_Id, o.OLSubType_Id, t.OLType_Id, t.OLGroup_Id, 4 RequestType " +
            "FROM tblOutlets o, tblOutletSubTypes s, tblOutletTypes t " +
            "WHERE o.OL_Id=[outletId] AND o.OLSubType_Id=s.OLSubType_Id AND s.OLType_Id=t.OLType_Id ) " +
            "SELECT b.POSBreakage_Id FilterIntId,b.POSBreakage_Name FilterValue, (pbl.POSBreakage_Id IS NOT NULL) Checked " +
            "FROM tblPos p, tblPOSBreakagePOSTypesLinks bl, " +
            "(SELECT br.POSBreakage_Id, br.POSBreakage_Name, br.Status FROM tblPOSBreakage br " +
            "LEFT JOIN ( " +
            "SELECT POSBreakage_Id, count(distinct SubjectTypeId) needed, sum(matched) matched FROM ( " +
                "SELECT su.POSBreakage_Id, su.SubjectTypeId, st.SubjectTypeId IS NOT NULL matched FROM tblPOSBreakageSubjectTypes su, requestInfo r " +
                "LEFT JOIN tblPOSBreakageBySubject st ON st.POSBreakage_Id=su.POSBreakage_Id AND st.SubjectTypeId=su.SubjectTypeId AND st.SubjectId=r.RequestType " +
                "WHERE su.Usage AND su.SubjectTypeId=0 " +
                "UNION ALL " +
                "SELECT su.POSBreakage_Id, su.SubjectTypeId, st.SubjectTypeId IS NOT NULL matched FROM tblPOSBreakageSubjectTypes su, requestInfo r " +
                "LEFT JOIN tblPOSBreakageBySubject st ON st.POSBreakage_Id=su.POSBreakage_Id AND st.SubjectTypeId=su.SubjectTypeId AND st.SubjectId=r.OLGroup_Id " +
                "WHERE su.Usage AND su.SubjectTypeId=1 " +
                "UNION ALL " +
                "SELECT su.POSBreakage_Id, su.SubjectTypeId, st.SubjectTypeId IS NOT NULL matched FROM tblPOSBreakageSubjectTypes su, requestInfo r " +
                "LEFT JOIN tblPOSBreakageBySubject st ON st.POSBreakage_Id=su.POSBreakage_Id AND st.SubjectTypeId=su.SubjectTypeId AND st.SubjectId=r.OLType_Id " +
                "WHERE su.Usage AND su.SubjectTypeId=2 " +
                "UNION ALL SELECT su.POSBreakage_Id, su.SubjectTypeId, st.SubjectTypeId IS NOT NULL matched FROM tblPOSBreakageSubjectTypes su, requestInfo r " +
                "LEFT JOIN tblPOSBreakageBySubject st ON st.POSBreakage_Id=su.POSBreakage_Id AND st.SubjectTypeId=su.SubjectTypeId AND st.SubjectId=r.OLSubType_Id " +
                "WHERE su.Usage AND su.SubjectTypeId=3 " +
                "UNION ALL " +
                "SELECT su.POSBreakage_Id, su.SubjectTypeId, st.SubjectTypeId IS NOT NULL matched FROM tblPOSBreakageSubjectTypes su, requestInfo r " +
                "LEFT JOIN tblPOSBreakageBySubject st ON st.POSBreakage_Id=su.POSBreakage_Id AND st.SubjectTypeId=su.SubjectTypeId AND st.SubjectId=r.Network_Id " +
                "WHERE su.Usage AND su.SubjectTypeId=4 " +
            ") su WHERE EXISTS(SELECT 1 FROM tblPOSBreakageBySubject si WHERE si.POSBreakage_Id=su.POSBreakage_Id AND si.SubjectTypeId=su.SubjectTypeId) GROUP BY POSBreakage_Id " +
            ") bs ON br.POSBreakage_Id=bs.POSBreakage_Id " +
            "WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_Id=668 AND PrefValue='1') " +
                "OR EXISTS(SELECT 1 FROM vwPOSRepairs WHERE POSRepairs_Id=[repairId] AND Status!=0)" +
                "OR bs.POSBreakage_Id IS NULL OR bs.needed<=matched " +
            ") b " +
            "LEFT JOIN ( " +
            "SELECT rp.POS_Id POS_Id, r.POSBreakage_Id POSBreakage_Id, r.POSRepairs_Id POSRepairs_Id FROM ( " +
            " SELECT c.POSRepairs_Id, c.POSBreakage_Id, c.Status " +
            " FROM tblPOSRepairsBreakagesLinks c" +
            "\t LEFT JOIN tblPOSRepairsBreakagesLinks_E e " +
            "ON c.POSRepairs_Id = e.POSRepairs_Id " +
            "AND c.POSBreakage_Id = e.POSBreakage_Id " +
            " WHERE  e.POSRepairs_Id IS NULL AND e.POSBreakage_Id IS NULL " +
            " UNION ALL " +
            " SELECT POSRepairs_Id, POSBreakage_Id, Status " +
            " FROM tblPOSRepairsBreakagesLinks_E " +
            " ) r " +
            " INNER JOIN vwPOSRepairs rp ON r.POSRepairs_Id = rp.POSRepairs_Id AND rp.RepairStatus=2 WHERE r.Status = 2 " +
            " ) pbl ON pbl.POSBreakage_Id = bl.POSBreakage_Id AND pbl.pos_id = p.pos_id " +
            "WHERE p.pos_id = [posId] AND p.POSType_Id=bl.POSType_Id AND bl.POSBreakage_Id=b.POSBreakage_Id " +
            "[showExpression] " +
            "ORDER BY b.POSBreakage_Name COLLATE LOCALIZED";

    /**
     * Builds the FOR_CREATE repair list with repair id -1 and hands it to MainDbProvider.hasRows;
     * that list holds the Status 2 breakages of the POS's type that are not on any status-2 repair
     * of that POS.
     */
    public static boolean hasUnusedBreakages(int posId, long outletId) {
        return MainDbProvider.hasRows(getBreakagesQuery(posId, -1, DbPosBreakages.FOR_CREATE, outletId));
    }

    /**
     * Returns SQL whose rows hold the id, the name and a Checked flag for the request. Any mode
     * other than FOR_VIEW, FOR_EDIT included, keeps Status 2 breakages. requestType and outletId
     * go in as bare numbers, and a null requestId puts the text null between the quotes.
     */
    public static String getWorkTypesQuery(int requestType, String requestId, int mode, long outletId) {
        // The show expression is replaced first because the FOR_VIEW text itself contains
        // [requestId], which the later replace fills in; in any other order that placeholder would
        // stay in the SQL.
        return sWORK_TYPES_QUERY
                .replace("[showExpression]", mode == FOR_VIEW ? "pbl.RequestId='[requestId]'" : "b.Status=2")
                .replace("[requestType]", Integer.toString(requestType))
                // quotes are doubled so the id stays inside its SQL string literal
                .replace("[requestId]", requestId == null? "null" : requestId.replace("'", "''"))
                .replace("[outletId]", String.valueOf(outletId));
    }

    /**
     * Fills the repair template, with the mode choosing the extra filter; an unknown mode takes
     * the FOR_EDIT filter through the default label.
     */
    public static String getBreakagesQuery(int posId, long repairId, int mode, long outletId) {
        String showExpression;
        switch (mode) {
            case FOR_CREATE:
                // Create keeps Status 2 breakages that have no pbl row, meaning they are not
                // already on a status-2 repair of this POS.
                showExpression = "AND b.Status=2 " + "AND pbl.POSBreakage_Id IS NULL";
                break;
            case FOR_EDIT:
            default:
                // Edit keeps Status 2 breakages that are either free or already on this repair;
                // for example, repairId 15 gives AND b.Status=2 AND (pbl.POSRepairs_Id = 15 OR
                // pbl.POSBreakage_Id IS NULL).
                showExpression = "AND b.Status=2 " + "AND (pbl.POSRepairs_Id = " + repairId + " OR pbl.POSBreakage_Id IS NULL)";
                break;
            case FOR_VIEW:
                // View keeps only breakages on this repair, with no breakage Status check, and
                // only when pbl keeps the link, that is, when both the link and the repair have
                // status 2.
                showExpression = "AND pbl.POSRepairs_Id = " + repairId;
                break;
        }
        // showExpression holds no placeholders, so the order of these replacements does not matter
        // here; repairId reaches both the template's vwPOSRepairs check and the mode filter.
        return sPOS_BREAKAGES_QUERY
                .replace("[posId]", String.valueOf(posId))
                .replace("[repairId]", String.valueOf(repairId))
                .replace("[outletId]", String.valueOf(outletId))
                .replace("[showExpression]", showExpression);
    }
}
