/*
 * Reads and writes POS repair requests and their breakage links through SQL strings whose
 * bracketed markers are filled by String.replace before DbBase runs them. The request list for one
 * POS is served by a CursorOrder wrapping DbRepairRequestListCmd, whose SQL
 * updateRepairRequestsList rewrites in place before requerying. Saving writes a header row into
 * tblPOSRepairs_E and then rebuilds its breakage links, while deletion clears links and headers
 * from both the base and _E tables. Other methods test a POS for open requests and build messages
 * or the first POS id from the outlet's requests with status 4.
 */
package com.solroren.sw.SWE.visit.navigation.pos.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Counters;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.core.db.collection.DbBase;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbPosRepairs {
    public static final int STATUS_DEFAULT = -1;
    public static final int STATUS_REPAIR_WORKS_HAVE_BEEN_PERFORMED = 4;
    public static final int STATUS_CONFIRMED_FOR_REPAIR_RO = 5;
    public static final int STATUS_NOT_CONFIRMED_M1 = 15;
    /**
     * Marker id for a request not yet saved; saveRepairRequest swaps it for a new id from
     * Counters.
     */
    public static final long NEW_REQUEST = -1;

    /**
     * Each row carries dates in day.month.year form with '--.--.----' for missing ones, all linked
     * breakage names joined by newlines, and three flags: the comment is editable when the request
     * is new or the POS has IsInvent 0, the status when it is new or has status 4, and deletion
     * only when it is new.
     */
    private static final String sPOS_LIST_REQUESTS_QUERY =
            "SELECT r.POSRepairs_ID RequestId," +
            "strftime('%d.%m.%Y',r.POSRepairsDate) StartDate," +
            "ifnull(strftime('%d.%m.%Y',r.DateRepairEnd),'--.--.----') EndDate," +
            "ifnull(r.Comment,'') Comment," +
            "r.Status Status," +
            "(SELECT ifnull(group_concat(POSBreakage_Name, '\n'),'') " +
            "FROM tblPOSRepairsBreakagesLinks_E rb, tblPOSBreakage b " +
            "WHERE r.POSRepairs_Id=rb.POSRepairs_Id AND rb.POSBreakage_Id=b.POSBreakage_Id) Breakages," +
            SyncStatusFlag.qryIsNew("r.SyncStatus") + " OR p.IsInvent=0 CanEditComment," +
            SyncStatusFlag.qryIsNew("r.SyncStatus") + " OR r.Status=4 CanEditStatus," +
            SyncStatusFlag.qryIsNew("r.SyncStatus") + " CanDelete, " +
            "ifnull(r.ModelCorrection,'') ModelCorrection," +
            "ifnull(r.SerialNumberCorrection,'') SerialNumberCorrection," +
            "ifnull(strftime('%d.%m.%Y',r.ReleaseDateCorrection),'--.--.----') ReleaseDateCorrection, " +
            "ifnull(r.SPComment,'') SPComment, " +
            "r.IsRepeated IsRepeated " +
            "FROM vwPOSRepairs r, tblPos p " +
            "WHERE r.Pos_id=[posId] AND p.Pos_id=[posId] [statusWhereCondition] " +
            "ORDER BY r.POSRepairs_ID";
    /**
     * Each pair covers the _E table and the base table; deleteRepairRequest runs both entries of
     * each.
     */
    private static final String[] sPOS_DELETE_REQUEST_QUERY = {
            "DELETE FROM tblPOSRepairs_E WHERE POSRepairs_ID=[repairId]",
            "DELETE FROM tblPOSRepairs WHERE POSRepairs_ID=[repairId]"
    };
    private static final String[] sPOS_DELETE_REQUEST_BREAKAGES_QUERY = {
            "DELETE FROM tblPOSRepairsBreakagesLinks_E WHERE POSRepairs_ID=[repairId]",
            "DELETE FROM tblPOSRepairsBreakagesLinks WHERE POSRepairs_ID=[repairId]"
    };
    /**
     * A one-row derived table holds the new values and is left-joined to any existing _E row with
     * the same id, so REPLACE keeps the old start date, outlet id and IsRepeated, or uses today,
     * the given outlet and 0 for a new row. DateRepairEnd becomes today only when the new status
     * is 5 and differs from the stored one; for a new row r.Status is NULL, the comparison is not
     * true and the end date stays NULL. SyncStatus comes from qrySetNotSynced on the stored value,
     * or 9 when no row exists.
     */
    private static final String sPOS_SAVE_REQUEST_QUERY =
            "REPLACE INTO tblPOSRepairs_E " +
                    "(POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, DateRepairEnd, Comment, Status, Dlm, IsRepeated, " +
                    "SyncStatus, ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, RepairStatus ) " +
            "SELECT i.POSRepairs_Id," +
                    "ifnull(r.POSRepairsDate, julianday('now','localtime','start of day'))," +
                    "CASE WHEN r.POSRepairs_Id IS NULL THEN i.Ol_id ELSE r.Ol_id END," +
                    "i.Pos_id," +
                    "CASE WHEN i.Status=5 AND i.Status!=r.Status THEN julianday('now','localtime','start of day') ELSE r.DateRepairEnd END," +
                    "i.Comment," +
                    "i.Status," +
                    "julianday('now','localtime')," +
                    "ifnull(r.IsRepeated,0)," +
                    "ifnull(" + SyncStatusFlag.qrySetNotSynced("r.SyncStatus") + ", 9), " +
                    "i.ModelCorrection, " +
                    "i.SerialNumberCorrection, " +
                    "i.ReleaseDateCorrection, " +
                    "i.RepairStatus " +
            "FROM (SELECT [repairId] POSRepairs_Id,[outletId] OL_Id,[posId] POS_Id," +
                    "'[comment]' Comment,[status] Status,'[modelCorrection]' ModelCorrection," +
                    "'[serialNumberCorrection]' SerialNumberCorrection,[releaseDateCorrection] ReleaseDateCorrection," +
                    "[RepairStatus] RepairStatus" +
                ") i " +
            "LEFT JOIN tblPOSRepairs_E r ON r.POSRepairs_Id=i.POSRepairs_Id";
    /**
     * Links every id listed in [breakages] that exists in tblPOSBreakage; the list goes straight
     * into IN(...), so for "3,7" two link rows with Status 2 are inserted.
     */
    private static final String sPOS_SAVE_REQUEST_BREAKAGES_QUERY =
            "INSERT INTO tblPOSRepairsBreakagesLinks_E (POSRepairs_Id, POSBreakage_Id, Status, Dlm) " +
            "SELECT [repairId], POSBreakage_Id, 2, julianday('now','localtime') " +
            "FROM tblPOSBreakage " +
            "WHERE POSBreakage_Id IN([breakages])";
    /**
     * The [pos_repaired_list_selection] marker takes one of the two projections below, so the same
     * filter yields either names with serial numbers or POS ids: distinct POS located at the
     * outlet that have an _E repair with status 4, in localized name order.
     */
    private static final String sPOS_REPAIRED_LIST_QUERY =
            "SELECT DISTINCT [pos_repaired_list_selection] " +
                    "FROM tblPOSRepairs_e r, tblPOS p, tblPOSLocation l " +
                    "WHERE r.Pos_id=l.Pos_id AND l.Ol_id=[outletId] AND r.Status=4 AND r.Pos_id=p.Pos_id " +
                    "ORDER BY POS_Name COLLATE LOCALIZED ";

    private static final String sPOS_REPAIRED_LIST_PROJECTION =
            "p.POS_Name posName, ifnull(p.Serial_No, '') serialNumber";

    private static final String sPOS_REPAIRED_LIST_POS_ID_PROJECTION =
            "p.POS_id posId";

    /**
     * UNION ALL yields one row per match in either table; callers only test whether any row
     * exists.
     */
    private static final String sPOS_HAS_ACTUAL_REQUEST =
            "SELECT 1 FROM tblPOSRepairs WHERE POS_Id = '[POS_ID]' AND OL_Id = '[OL_ID]' AND RepairStatus = 2 " +
                    "UNION ALL SELECT 1 FROM tblPOSRepairs_E WHERE POS_Id = '[POS_ID]' AND OL_Id = '[OL_ID]' AND RepairStatus = 2";

    public static CursorOrder getRepairRequestsList(long outletId, int posId) {
        return new CursorOrder(new DbRepairRequestListCmd(outletId, posId));
    }

    public static void updateRepairRequestsList(CursorOrder curOrder, long outletId, int posId, int filteredStatus) {
        // Only cursor orders created by getRepairRequestsList are rewritten and requeried; any
        // other command provider makes the call do nothing.
        if (curOrder.getCmdProvider() instanceof DbRepairRequestListCmd) {
            ((DbRepairRequestListCmd) curOrder.getCmdProvider()).update(outletId, posId, filteredStatus);
            DbBase.requery(curOrder);
        }
    }

    public static boolean isActualRepairRequest(long outletId, int posId){
        CursorOrder co = new CursorOrder(new SqlCommand(
                sPOS_HAS_ACTUAL_REQUEST
                        .replace("[POS_ID]", String.valueOf(posId))
                        .replace("[OL_ID]",  String.valueOf(outletId))
        ));
        Cursor cursor = DbBase.open(co);

        // True when at least one row in tblPOSRepairs or tblPOSRepairs_E has RepairStatus 2 for
        // this POS and outlet.
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Writes one request and its breakage links. An empty release date or the fixed epoch string
     * becomes SQL NULL; any other value is turned into a julian day in local time.
     */
    public static void saveRepairRequest(long outletId,
                                         int posId,
                                         long requestId,
                                         String comment,
                                         int status,
                                         String breakages,
                                         String modelCorrection,
                                         String serialNumberCorrection,
                                         String releaseDateCorrection,
                                         int RepairStatus) {
        // With empty or null breakages nothing is written, not even the header; comment,
        // modelCorrection and serialNumberCorrection must not be null because replace is called on
        // each.
        if (!TextUtils.isEmpty(breakages)) {
            // The new id is taken before the SQL is built, so the header and its links share the
            // same id.
            if (requestId == NEW_REQUEST) {
                requestId = Counters.getNewVisitId();
            }
            // Text values are placed inside SQL quotes, so single quotes are doubled
            final String sqlCmd = sPOS_SAVE_REQUEST_QUERY
                    .replace("[outletId]", String.valueOf(outletId))
                    .replace("[posId]", String.valueOf(posId))
                    .replace("[repairId]", String.valueOf(requestId))
                    .replace("[comment]", comment.replace("'", "''"))
                    .replace("[status]", String.valueOf(status))
                    .replace("[modelCorrection]", modelCorrection.replace("'", "''"))
                    .replace("[serialNumberCorrection]", serialNumberCorrection.replace("'", "''"))
                    .replace("[releaseDateCorrection]", (!TextUtils.isEmpty(releaseDateCorrection)
                            && !releaseDateCorrection.equals("1970-01-01"))
                                ? "julianday('" + releaseDateCorrection.replace("'", "''") + "','localtime')" : "NULL")
                    .replace("[RepairStatus]", String.valueOf(RepairStatus));

            // Clear old repair request's breakage links
            DbBase.execute(sPOS_DELETE_REQUEST_BREAKAGES_QUERY[0]
                    .replace("[repairId]", String.valueOf(requestId)));
            // The header goes in after the old links are cleared from
            // tblPOSRepairsBreakagesLinks_E and before the new links are inserted; only the _E
            // link table is cleared on save.
            DbBase.execute(sqlCmd);
            DbBase.execute(sPOS_SAVE_REQUEST_BREAKAGES_QUERY
                    .replace("[repairId]", String.valueOf(requestId))
                    .replace("[breakages]", breakages));
        }
    }

    public static void deleteRepairRequest(long requestId) {
        // Links in both tables are removed before the request rows in both tables.
        for (int i = 0; i < sPOS_DELETE_REQUEST_BREAKAGES_QUERY.length; i++) {
            DbBase.execute(sPOS_DELETE_REQUEST_BREAKAGES_QUERY[i].replace("[repairId]", String.valueOf(requestId)));
        }
        for (int i = 0; i < sPOS_DELETE_REQUEST_QUERY.length; i++) {
            DbBase.execute(sPOS_DELETE_REQUEST_QUERY[i].replace("[repairId]", String.valueOf(requestId)));
        }
    }

    /**
     * Returns msg_pos_repaired_template with [posNamesList] replaced by one line per POS, each
     * starting with <br>, the name in bold and the short serial-number label before the serial,
     * plus a closing <br>; returns null when no POS matches.
     */
    public static String getRepairedMsg(long outletId) {
        String msg = null;
        String query = sPOS_REPAIRED_LIST_QUERY
                .replace("[pos_repaired_list_selection]", sPOS_REPAIRED_LIST_PROJECTION)
                .replace("[outletId]", String.valueOf(outletId));
        Cursor cursor = DbBase.open(query);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                StringBuilder posNamesList = new StringBuilder();
                do {
                    posNamesList
                            .append("<br><b>")
                            .append(cursor.getString(0))
                            .append("</b>")
                            .append(" ")
                            .append(SalesWorksApplication.getContext().getString(R.string.label_pos_serial_number_short))
                            .append(" ")
                            .append(cursor.getString(1));
                }
                while (cursor.moveToNext());
                if (cursor.getCount() > 0){
                    String msgTemplate = SalesWorksApplication.getContext().getString(R.string.msg_pos_repaired_template);
                    msg = msgTemplate.replace("[posNamesList]", posNamesList.append("<br>").toString());
                }
            }
            cursor.close();
        }
        return msg;
    }

    /**
     * Uses the same query and line format as getRepairedMsg and differs only in filling
     * msg_pos_need_confirmation_template; null when no POS matches.
     */
    public static String getNeedConfirmationMsg(long outletId) {
        String msg = null;
        String query = sPOS_REPAIRED_LIST_QUERY
                .replace("[pos_repaired_list_selection]", sPOS_REPAIRED_LIST_PROJECTION)
                .replace("[outletId]", String.valueOf(outletId));
        Cursor cursor = DbBase.open(query);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                StringBuilder posNamesList = new StringBuilder();
                do {
                    posNamesList
                            .append("<br><b>")
                            .append(cursor.getString(0))
                            .append("</b>")
                            .append(" ")
                            .append(SalesWorksApplication.getContext().getString(R.string.label_pos_serial_number_short))
                            .append(" ")
                            .append(cursor.getString(1));
                }
                while (cursor.moveToNext());
                if (cursor.getCount() > 0){
                    String msgTemplate = SalesWorksApplication.getContext().getString(R.string.msg_pos_need_confirmation_template);
                    msg = msgTemplate.replace("[posNamesList]", posNamesList.append("<br>").toString());
                }
            }
            cursor.close();
        }
        return msg;
    }

    /**
     * Returns the id of the first POS in localized name order from the same filter, or 0 when none
     * match or the cursor is null.
     */
    public static int getFirstInventoryPosId(long outletId){
        int posId = 0;
        String query = sPOS_REPAIRED_LIST_QUERY
                .replace("[pos_repaired_list_selection]", sPOS_REPAIRED_LIST_POS_ID_PROJECTION)
                .replace("[outletId]", String.valueOf(outletId));
        Cursor cursor = DbBase.open(query);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                posId = cursor.getInt(0);
            }
            cursor.close();
        }
        return posId;
    }

    /**
     * SqlCommand whose SQL text can be rebuilt, so a cursor order keeps the same command object
     * while the status filter changes.
     */
    private static class DbRepairRequestListCmd extends SqlCommand {

        public DbRepairRequestListCmd(long outletId, int posId) {
            update(outletId, posId, STATUS_DEFAULT);
        }

        public void update(long outletId, int posId, int filteredStatus) {
            StringBuilder sb = new StringBuilder();
            // STATUS_DEFAULT (-1) adds no condition; any other value, for example 5, puts " AND
            // r.Status = 5" at the [statusWhereCondition] marker after the POS id tests.
            if (filteredStatus != STATUS_DEFAULT) {
                sb.append(" AND r.Status = ")
                        .append(filteredStatus);
            }
            mSqlCmd = sPOS_LIST_REQUESTS_QUERY
                    .replace("[outletId]", String.valueOf(outletId))
                    .replace("[posId]", String.valueOf(posId))
                    .replace("[statusWhereCondition]", sb.toString());

        }
    }
}
