/*
 * Keeps the contract decline reasons chosen for outlet contracts in the working table
 * tblPRCancelInfo_E. Reasons are ticked or unticked there and read back with a checked flag.
 * finalSaveContractDeclineParticipationAll copies every working row into tblPRCancelInfo and then
 * empties the working table.
 */
package com.solroren.sw.SWE.db.units.Pricing;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

public class DbContractParticipationDecline {

    private static final String REASON_ID = "Reason_Id";
    private static final String REASON_NAME = "Name";
    private static final String ISCHECKED = "IsChecked";
    /**
     * Null and negative reason ids are mapped to this value, and checkContractDeclineParticipation
     * then skips them.
     */
    private static final Integer NO_REASON = Integer.MAX_VALUE;

    /**
     * For a matched row, (Reason_id & 0)+1 is 1; for an unmatched left-join row, cie.Reason_id is
     * null, so the expression is null and ifnull yields 0. Only reasons with Status 2 are listed,
     * sorted by name.
     */
    private static final String sCANCEL_REASONS_QUERY = "SELECT "
            + "cr." + REASON_ID + ","
            + "cr." + REASON_NAME + ","
            + "ifnull((cie.Reason_id & 0)+1,0) AS " + ISCHECKED
            + " FROM tblPRCancelReasons cr LEFT JOIN tblPRCancelInfo_E cie ON "
            + "cr." + REASON_ID + "=cie." + REASON_ID + " AND cie.OlContractId=?"
            + " WHERE cr.Status=2 ORDER BY cr." + REASON_NAME + " COLLATE LOCALIZED";

    /**
     * Reasons are added in query order. The comment is set only when the contract's row exists;
     * otherwise it stays unset.
     */
    public static DeclineReasonsList getDeclineReasons(long olContractId) {
        DeclineReasonsList declineReasonsList = new DeclineReasonsList(olContractId);
        DeclineReasonPropertiesStructure declineReasonPropertiesStructure;

        try (Cursor cursor = MainDbProvider.query(sCANCEL_REASONS_QUERY, olContractId)) {
            while (cursor.moveToNext()) {
                declineReasonPropertiesStructure = new DeclineReasonPropertiesStructure(
                        olContractId,
                        cursor.getInt(cursor.getColumnIndex(REASON_ID)),
                        cursor.getString(cursor.getColumnIndex(REASON_NAME))
                );
                declineReasonPropertiesStructure.isChecked = cursor.getInt(cursor.getColumnIndex(ISCHECKED)) != 0;
                declineReasonsList.add(declineReasonPropertiesStructure);
            }
        }
        try (Cursor cursor = MainDbProvider.query(DbOutletContract.getOutletContractUri(olContractId))) {
            if (cursor.moveToNext()) {
                declineReasonsList.setComment(cursor.getString(cursor.getColumnIndex("CustomCancelReason")));
            }
        }

        return declineReasonsList;
    }

    /**
     * Binding 0 as the contract id changes only the checked flags, not which rows come back. The
     * result is therefore true whenever any reason has Status 2.
     */
    public static boolean hasDeclineReasons() {
        return MainDbProvider.hasRows(sCANCEL_REASONS_QUERY, 0);
    }

    public static void deleteWorkingSet() {
        MainDbProvider.execSQL("DELETE FROM tblPRCancelInfo_E");
    }

    public static void deleteWorkingContractDeclineParticipation(long olContractId) {
        MainDbProvider.execSQL("DELETE FROM tblPRCancelInfo_E WHERE OlContractId=?", olContractId);
    }

    public static void finalSaveContractDeclineParticipationAll() {
        // The working rows are copied before deleteWorkingSet runs; doing it in the other order
        // would lose the choices.
        MainDbProvider.execSQL("REPLACE INTO tblPRCancelInfo (OlContractId,Reason_Id,Status,Dlm)"
                + " SELECT OlContractId,Reason_Id,Status,Dlm FROM tblPRCancelInfo_E");
        deleteWorkingSet();
    }

    /**
     * Ticking writes a row with Status 2 and the current local Julian date. Unticking deletes that
     * contract and reason pair. For example, reasonId -1 becomes NO_REASON, so neither branch
     * touches the table.
     */
    static void checkContractDeclineParticipation(long olContractId, Integer reasonId,
                                                  boolean isDeclinedChecked) {
        if (reasonId == null || reasonId < 0) {
            reasonId = NO_REASON;
        }

        if (isDeclinedChecked) { //not checked/checked
            if (!(reasonId.equals(NO_REASON))) {
                MainDbProvider.execSQL("REPLACE INTO tblPRCancelInfo_E (OlContractId,Reason_Id,Status,Dlm)"
                        + " SELECT ?,?,2,julianday('now','localtime')", olContractId, reasonId);
            }
        } else { //checked/not checked
            if (!(reasonId.equals(NO_REASON))) {
                MainDbProvider.execSQL("DELETE FROM tblPRCancelInfo_E WHERE OlContractId=? AND Reason_Id=?", olContractId, reasonId);
            }
        }

    }
}
