/*
 * Reads and writes POS repair requests by filling bracketed placeholders in fixed SQL templates
 * with String.replace and running them through MainDbProvider. Saving writes the request row and
 * its breakage links; in BAT mode it also writes history rows and spare-part links. Deleting
 * clears breakages, the request and history from both the _E and plain tables.
 * DbRepairRequestListCmd builds the list query for one POS, optionally filtered by status, and
 * hands it to PosRepairsDao. Other methods check an outlet's POS for RepairStatus 2 requests, or
 * use Status 4 requests to build HTML messages and find a POS id.
 */
package com.solroren.sw.general.pos.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.pos.PosRepairItemModel;
import com.solroren.dbProviders.mainDb.pos.PosRepairsDao;
import com.solroren.dbProviders.mainDb.pos.requests.PosSparePartModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Counters;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static except the nested command class, and no state is kept between calls.
 */
public class DbPosRepairs
{
    /**
     * Each placeholder occurs once per UNION branch, and String.replace fills every occurrence. A
     * match in either table yields a row, so a single row is enough for a true result.
     */
    private static final String sPOS_HAS_ACTUAL_REQUEST = "SELECT 1 FROM tblPOSRepairs WHERE POS_Id = '[POS_ID]' AND OL_Id = '[OL_ID]' AND RepairStatus = 2 " +
            "UNION ALL " +
            "SELECT 1 FROM tblPOSRepairs_E WHERE POS_Id = '[POS_ID]' AND OL_Id = '[OL_ID]' AND RepairStatus = 2";

    /**
     * The outlet-level methods put this projection or the next one into the repaired-list
     * template, depending on whether they need ids or display text.
     */
    private static final String sPOS_REPAIRED_LIST_POS_ID_PROJECTION = "p.POS_id posId";
    /**
     * The serial number falls back to an empty string, so the message builder never appends the
     * text null for a POS without one.
     */
    private static final String sPOS_REPAIRED_LIST_PROJECTION = "p.POS_Name posName, ifnull(p.Serial_No, '') serialNumber";
    /**
     * Links a POS to the outlet through tblPOSLocation and keeps only requests with Status 4.
     * DISTINCT turns several such requests on one POS into a single row. Rows are ordered by POS
     * name, which also decides which id getFirstInventoryPosId gets.
     */
    private static final String sPOS_REPAIRED_LIST_QUERY = "SELECT DISTINCT [pos_repaired_list_selection] " +
            "FROM tblPOSRepairs_e r, tblPOS p, tblPOSLocation l " +
            "WHERE r.Pos_id=l.Pos_id AND l.Ol_id=[outletId] AND r.Status=4 AND r.Pos_id=p.Pos_id " +
            "ORDER BY POS_Name COLLATE LOCALIZED ";
    /**
     * Dates are formatted as dd.mm.yyyy, with '--.--.----' when the end date or release-date
     * correction is missing. The Can* flags come from SyncStatusFlag expressions. A comment is
     * also editable when the POS has IsInvent=0, and the status is also editable when Status=4.
     * Breakage names are joined one per line. History rows are joined by status pair: 40/41 as
     * approved, 42/43 as executed, 44/45 as confirmed and 0 as author. [posId] appears twice and
     * is filled in both places.
     */
    private static final String sPOS_LIST_REQUESTS_QUERY = "SELECT " +
            "r.POSRepairs_ID RequestId," +
            "strftime('%d.%m.%Y',r.POSRepairsDate) StartDate," +
            "ifnull(strftime('%d.%m.%Y',r.DateRepairEnd),'--.--.----') EndDate," +
            "ifnull(r.Comment,'') Comment," +
            "r.Status Status," +
            "Breakages.Name Breakages, " +
            SyncStatusFlag.qryIsNew("r.SyncStatus") + " OR p.IsInvent=0 CanEditComment," +
            SyncStatusFlag.qryIsNew("r.SyncStatus") + " OR r.Status=4 CanEditStatus," +
            SyncStatusFlag.qryIsNew("r.SyncStatus") + " CanDelete, " +
            SyncStatusFlag.qryIsNotSynced("r.SyncStatus") + " CanEdit, " +
            "ifnull(r.ModelCorrection,'') ModelCorrection," +
            "ifnull(r.SerialNumberCorrection,'') SerialNumberCorrection," +
            "ifnull(strftime('%d.%m.%Y',r.ReleaseDateCorrection),'--.--.----') ReleaseDateCorrection, " +
            "ifnull(r.SPComment,'') SPComment, " +
            "r.IsRepeated IsRepeated, " +
            "ra.Date ApprovedDate,ra.Comment ApprovedComment," +
            "re.Date ExecutedDate,re.Comment ExecutedComment," +
            "rc.Comment ConfirmedComment, " +
            "r.AdditionalComment AdditionalComment, " +
            "ifnull(rs.Name,'-') AuthorName " +
            "FROM vwPOSRepairs r, tblPos p " +

            "LEFT JOIN ( " +
            "SELECT\t " +
            "rb.POSRepairs_Id POSRepairs_Id,  " +
            "group_concat(b.POSBreakage_Name, '\n') Name  " +
            "FROM tblPOSRepairsBreakagesLinks_E rb  " +
            "INNER JOIN tblPOSBreakage b ON rb.POSBreakage_Id = b.POSBreakage_Id  " +
            "GROUP BY rb.POSRepairs_Id  " +
            ") Breakages ON r.POSRepairs_Id = Breakages.POSRepairs_Id  " +

            "LEFT JOIN tblPOSRepairsHistory_E ra ON ra.POSRepairs_Id=r.POSRepairs_Id AND ra.StatusCurrent IN(40,41) " +
            "LEFT JOIN tblPOSRepairsHistory_E re ON re.POSRepairs_Id=r.POSRepairs_Id AND re.StatusCurrent IN(42,43) " +
            "LEFT JOIN tblPOSRepairsHistory_E rc ON rc.POSRepairs_Id=r.POSRepairs_Id AND rc.StatusCurrent IN(44,45) " +
            "LEFT JOIN tblPOSRepairsHistory_E rs ON rs.POSRepairs_Id=r.POSRepairs_Id AND rs.StatusCurrent=0 " +
            "WHERE r.Pos_id=[posId] AND p.Pos_id=[posId] [statusWhereCondition] " +
            "ORDER BY r.Dlm DESC";
    /**
     * The inner SELECT turns the placeholders into one row i. The LEFT JOIN to the stored row r
     * lets REPLACE keep fields the caller does not pass, such as dates, flags and customer data,
     * while the caller's values overwrite the rest. For a new id, r is all null: the creation date
     * becomes today at the start of the day, IsRepeated, IsGuarantee and IsDiagnostic become 0,
     * and SyncStatus becomes 9. DateRepairEnd becomes today only when the new status is 5 and
     * differs from the stored one. For example, stored 4 and new 5 gives today. For a new row,
     * r.Status is null, so the comparison is null and the end date stays null.
     */
    private static final String sPOS_SAVE_REQUEST_QUERY = "REPLACE INTO tblPOSRepairs_E (" +
            "POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, DateRepairEnd, Comment, Status, Dlm, IsRepeated, IsGuarantee, SyncStatus, ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, RepairStatus," +
            "POSW_ID, DateConfirm, IsFalseAlarm, NeedM2Approve, Cust_id, OrgStructureID, POSSC_ID, FBG1, FD4, FB1, IsDiagnostic, SynchronizedStatus, AdditionalComment ) " +
            "SELECT i.POSRepairs_Id," +
            "ifnull(r.POSRepairsDate, julianday('now','localtime','start of day')),[olId]," +
            "i.Pos_id," +
            "CASE WHEN i.Status=5 AND i.Status!=r.Status THEN julianday('now','localtime','start of day') ELSE r.DateRepairEnd END," +
            "i.Comment,i.Status,julianday('now','localtime'),ifnull(r.IsRepeated,0),ifnull(r.IsGuarantee,0)," +
            "ifnull(" + SyncStatusFlag.qrySetNotSynced("r.SyncStatus") + ", 9), i.ModelCorrection, i.SerialNumberCorrection, i.ReleaseDateCorrection, i.RepairStatus," +
            "i.POSW_ID,r.DateConfirm,r.IsFalseAlarm,r.NeedM2Approve,r.Cust_id,r.OrgStructureID,r.POSSC_ID,r.FBG1,r.FD4,r.FB1,ifnull(r.IsDiagnostic,0),r.SynchronizedStatus,i.AdditionalComment " +
            "FROM (" +
            "SELECT [repairId] POSRepairs_Id," +
            "[outletId] OL_Id," +
            "'[warehouseId]' POSW_ID," +
            "[posId] POS_Id," +
            "'[comment]' Comment," +
            "nullif('[additionalComment]','') AdditionalComment," +
            "[status] Status," +
            "'[modelCorrection]' ModelCorrection," +
            "'[serialNumberCorrection]' SerialNumberCorrection," +
            "[releaseDateCorrection] ReleaseDateCorrection," +
            "[RepairStatus] RepairStatus" +
            ") i LEFT JOIN tblPOSRepairs_E r ON r.POSRepairs_Id=i.POSRepairs_Id";
    /**
     * Both the _E and plain tables are cleared for the request id.
     */
    private static final String[] sPOS_DELETE_REQUEST_QUERY = {
            "DELETE FROM tblPOSRepairs_E WHERE POSRepairs_ID=[repairId]",
            "DELETE FROM tblPOSRepairs WHERE POSRepairs_ID=[repairId]"
    };

    /**
     * Inserts one link with Status 2 for each listed id that exists in tblPOSBreakage, so unknown
     * ids are skipped. [breakages] is spliced into IN(...) as given and must be a comma-separated
     * id list.
     */
    private static final String sPOS_SAVE_REQUEST_BREAKAGES_QUERY = "INSERT INTO tblPOSRepairsBreakagesLinks_E " +
            "(POSRepairs_Id, POSBreakage_Id, Status, Dlm) " +
            "SELECT [repairId], POSBreakage_Id, 2, julianday('now','localtime') " +
            "FROM tblPOSBreakage " +
            "WHERE POSBreakage_Id IN([breakages])";
    /**
     * The save path runs only the first statement, clearing the _E links. Deletion runs both.
     */
    private static final String[] sPOS_DELETE_REQUEST_BREAKAGES_QUERY = {
            "DELETE FROM tblPOSRepairsBreakagesLinks_E WHERE POSRepairs_ID=[repairId]",
            "DELETE FROM tblPOSRepairsBreakagesLinks WHERE POSRepairs_ID=[repairId]"
    };

    private static final String[] sPOS_DELETE_REQUEST_HISTORY_QUERY = {
            "DELETE FROM tblPOSRepairsHistory_E WHERE POSRepairs_ID=[repairId]",
            "DELETE FROM tblPOSRepairsHistory WHERE POSRepairs_ID=[repairId]"
    };

    /**
     * The phases CTE maps status 0 to phase 0, 40/41 to phase 1, 42/43 to phase 2 and 44/45 to
     * phase 3. The first statement deletes history in phases after the new status's phase. For
     * example, status 42 removes the 44/45 rows, while a status outside the table deletes nothing.
     * The second statement rewrites the rows it keeps and adds a row for the new status. It adds
     * that row only for a TMR user in phase 0 or 3, or a TECH user who is not TMR in phase 2. The
     * new row reuses the Id of a row already in that phase or takes uuid(), and its StatusPrevious
     * comes from the row one phase earlier.
     */
    private static final String sPOS_SAVE_REQUEST_HISTORY[] = {
            "WITH phases AS " +
                    "(SELECT 0 Phase, 0 Status " +
                    "UNION ALL VALUES (1,40), (1,41), (2,42), (2,43), (3,44), (3,45)) " +
                    "DELETE FROM tblPOSRepairsHistory_E " +
                    "WHERE POSRepairs_Id=[request_id] AND StatusCurrent IN(" +
                    "SELECT Status FROM phases WHERE Phase>(" +
                    "SELECT Phase FROM phases WHERE Status=[requestStatus]))",
            "WITH phases AS " +
                    "(SELECT 0 Phase, 0 Status " +
                    "UNION ALL VALUES (1,40), (1,41), (2,42), (2,43), (3,44), (3,45))," +
                    "history AS (" +
                    "SELECT h.Id, h.POSRepairs_Id, h.Comment, h.Date, h.StatusPrevious, h.StatusCurrent, h.OrgstructureId, h.UserId, h.Name, " +
                    "ph.Phase " +
                    "FROM tblPOSRepairsHistory_E h, phases ph " +
                    "WHERE h.POSRepairs_Id=[request_id] AND h.StatusCurrent=ph.Status " +
                    ") " +
                    "REPLACE INTO tblPOSRepairsHistory_E(Id, POSRepairs_Id, Comment, Date, StatusPrevious, StatusCurrent, OrgstructureId, UserId, Name)" +
                    "SELECT h.Id, h.POSRepairs_Id, h.Comment, h.Date, h.StatusPrevious, h.StatusCurrent, h.OrgstructureId, h.UserId, h.Name " +
                    "FROM history h, phases pc " +
                    "WHERE h.StatusCurrent<=41 OR (pc.Status=[requestStatus] AND h.Phase<pc.Phase) " +
                    "UNION ALL " +
                    "SELECT ifnull(h.Id, i.Id), i.POSRepairs_Id, i.Comment, i.Date, ps.StatusCurrent, i.Status, i.OrgstructureId, null, i.Name " +
                    "FROM (" +
                    "SELECT uuid() Id,[request_id] POSRepairs_Id,[comment] Comment,julianday('now','localtime') Date,Phase,Status," +
                    "(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) OrgStructureID," +
                    "(SELECT o.Name FROM tblMobileModuleUser u, tblOrganizationalStructure o WHERE u.OrgStructureID=o.OrgStructureID LIMIT 1) Name " +
                    "FROM phases, (SELECT " +
                    "max(ut.UserType_ShortName='BAT_TMR') userIsTMR, " +
                    "max(ut.UserType_ShortName='BAT_TECH') userIsTECH " +
                    "FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ot, tblUserTypes ut " +
                    "WHERE u.OrgStructureID=ot.OrgStructureID AND ot.UserType_id=ut.UserType_id" +
                    ") u WHERE Status=[requestStatus] AND (" +
                    "(userIsTMR AND Phase IN(0,3))" +
                    " OR (NOT userIsTMR AND userIsTECH AND Phase=2))" +
                    ") i LEFT JOIN history ps ON ps.Phase=i.Phase-1 LEFT JOIN (SELECT h.Id, h.POSRepairs_Id, h.StatusPrevious, h.StatusCurrent, h.OrgstructureId, h.UserId, h.Name, ph.Phase " +
                    "FROM history h, phases ph " +
                    "WHERE h.StatusCurrent=ph.Status) h ON h.Phase=i.Phase"
    };
    /**
     * When passed to DbRepairRequestListCmd.update, this value drops the status filter from the
     * list query.
     */
    public static final int STATUS_DEFAULT = -1;
    public static final int STATUS_REPAIR_WORKS_HAVE_BEEN_PERFORMED = 4;
    public static final int STATUS_CONFIRMED_FOR_REPAIR_RO = 5;
    /**
     * Passing this as requestId makes saveRepairRequest draw a fresh id from Counters.
     */
    public static final long NEW_REQUEST = -1;
    public static final int STATUS_NOT_CONFIRMED_M1 = 15;
    /**
     * The first statement removes all spare-part links of the request. The second runs once per
     * part, with bound arguments in this order: request id, part id, quantity, price, current,
     * voltage, power. A null quantity becomes 0 and an empty price becomes '0'. Empty current,
     * voltage or power values become NULL, and every row gets Status 2.
     */
    private static final String[] SET_SPARE_PARTS_SQL = {
            "DELETE FROM tblPOSRepairsSparePartsLinks_E WHERE POSRepairs_Id='[request_id]'",
            "REPLACE INTO tblPOSRepairsSparePartsLinks_E(POSRepairs_Id,SparePart_Id,Quantity,Price,Current_,Voltage,Power,Status) SELECT " +
                    "? POSRepairs_Id, ? SparePart_Id, ifnull(cast(? as integer),0) Quantity, ifnull(nullif(?,''),'0') Price, nullif(?,'') Current_, nullif(?,'') Voltage, nullif(?,'') Power, 2 Status"
    };


    /**
     * Returns the unfiltered list command. Callers can narrow it later through update.
     */
    public static DbRepairRequestListCmd getRepairRequestsList(int posId)
	{
		return new DbRepairRequestListCmd(posId);
	}

    /**
     * Checks whether the given POS in the given Outlet has a repair request with RepairStatus 2
     */
    public static boolean hasActualRepairRequest(long outletId, int posId)
    {
        // try-with-resources closes the cursor. moveToFirst is true as soon as either table
        // matched.
        try (Cursor c = MainDbProvider.query(sPOS_HAS_ACTUAL_REQUEST
                .replace("[POS_ID]", String.valueOf(posId))
                .replace("[OL_ID]", String.valueOf(outletId))))
        {
            return c.moveToFirst();
        }
    }

    /**
     * Save repair request to the main DB (tblPOSRepairs_E, tblPOSRepairsBreakagesLinks_E)
     * @param outletId current outlet id
     * @param warehouseId warehouse id that repair request ought to be linked
     * @param posId POS id
     * @param requestId id of the existing repair request (if new request pass -1)
     * @param requestComment comment left by the user
     * @param requestStatus new repair request status
     * @param breakages list of breakages (format: `breakageId1`, `breakageId2`, ..., `breakageIdN`)
     * @param modelCorrection POS model that should overwrite the original one
     * @param serialNumberCorrection POS serial number that should overwrite the original one
     * @param releaseDateCorrection POS release date that should overwrite the original one
     */
    public static void saveRepairRequest(long outletId, String warehouseId, int posId, long requestId,
                                         String requestComment, int requestStatus, String breakages, String modelCorrection, String serialNumberCorrection,
                                         String releaseDateCorrection, int repairStatus, PosRepairItemModel data, ArrayList<PosSparePartModel> parts)
    {
        // When breakages is null or empty, nothing is written: not the request, its history or its
        // spare parts.
        if (!TextUtils.isEmpty(breakages))//breakages could not be empty in passed repair request
        {
            // The fresh id replaces -1 before any statement is built, so the request row, links,
            // history and parts all share it.
            if (requestId == NEW_REQUEST)
                requestId = Counters.getNewVisitId();//calculate new id if user is creating a new REQUEST
			// A release date that is null, empty or 1970-01-01 is stored as NULL. Any other value
			// is converted with julianday(date, 'localtime').
			String qry = sPOS_SAVE_REQUEST_QUERY.replace("[outletId]", String.valueOf(outletId))
            .replace("[posId]", String.valueOf(posId))
            .replace("[repairId]", String.valueOf(requestId))
            .replace("[comment]", Utils.fixField(requestComment))//TODO set trim(requestComment)?
                    .replace("[additionalComment]", data != null && data.additionalComment != null? Utils.fixField(data.additionalComment): "")
            .replace("[status]", String.valueOf(requestStatus))
            .replace("[modelCorrection]", Utils.fixField(modelCorrection))
            .replace("[serialNumberCorrection]", Utils.fixField(serialNumberCorrection))
                    .replace("[releaseDateCorrection]", (TextUtils.isEmpty(releaseDateCorrection) || releaseDateCorrection.equals("1970-01-01")) ? "NULL" : "julianday('" + Utils.fixField(releaseDateCorrection) + "','localtime')")
            .replace("[RepairStatus]", String.valueOf(repairStatus));
            // Without a warehouse, POSW_ID is NULL and OL_Id is the given outlet for a new row or
            // the stored outlet for an existing one. With a warehouse, OL_Id is NULL. The quoted
            // '[warehouseId]' is replaced whole so that NULL is not left inside quotes.
            if (warehouseId == null)
                qry = qry.replace("[olId]", "CASE WHEN r.POSRepairs_Id IS NULL THEN i.Ol_id ELSE r.Ol_id END")
                        .replace("'[warehouseId]'", "NULL");
            else
                qry = qry.replace("[olId]", "NULL")
                        .replace("[warehouseId]", Utils.fixField(warehouseId));
            // cleaning before saving to DB
			MainDbProvider.execSQL(sPOS_DELETE_REQUEST_BREAKAGES_QUERY[0].replace("[repairId]", String.valueOf(requestId)));
            MainDbProvider.execSQL(qry);
            MainDbProvider.execSQL(sPOS_SAVE_REQUEST_BREAKAGES_QUERY
                    .replace("[repairId]", String.valueOf(requestId))
                    .replace("[breakages]", breakages));
            // History and spare parts are written only in BAT mode and only when data is given. In
            // that case parts must be non-null, because it is iterated.
            if (Preferences.getObj().B_BAT_MODE.get() && data != null) {
                String comment = null;
                // The comment depends on the status range: 44 and above takes confirmedComment, 42
                // and 43 take executedComment, and anything lower gives null.
                if (requestStatus >= 44) {
                    comment = data.confirmedComment;
                } else if (requestStatus >= 42) {
                    comment = data.executedComment;
                }
                // The two history statements run in order, so later phases are trimmed before the
                // kept rows are rewritten and the new row is added.
                for (String sql : sPOS_SAVE_REQUEST_HISTORY) {
                    MainDbProvider.execSQL(sql
                            .replace("[request_id]", String.valueOf(requestId))
                            .replace("[requestStatus]", String.valueOf(requestStatus))
                            .replace("[comment]", comment != null ? "trim('" + Utils.fixField(comment) + "')" : "null"));
                }
                // Parts are replaced as a whole set: every link is removed, then one row is
                // written per element. An empty list leaves none.
                MainDbProvider.execSQL(SET_SPARE_PARTS_SQL[0].replace("[request_id]", String.valueOf(requestId)));
                for (PosSparePartModel m: parts) {
                    MainDbProvider.execSQL(SET_SPARE_PARTS_SQL[1],
                            String.valueOf(requestId),
                            m.sparePartId,
                            m.quantity,
                            m.price,
                            m.current,
                            m.voltage,
                            m.power
                    );
                }
            }
        }
    }

    /**
     * Deletes required repair request from all the tables
     * @param requestId id of request to delete
     */
    public static void deleteRepairRequest(long requestId)
    {
		// Removes breakage links, then the request, then history, each from both the _E and plain
		// tables. An unknown id simply matches no rows.
		for (String sql : sPOS_DELETE_REQUEST_BREAKAGES_QUERY)
			MainDbProvider.execSQL(sql.replace("[repairId]", String.valueOf(requestId)));
		for (String sql : sPOS_DELETE_REQUEST_QUERY)
            MainDbProvider.execSQL(sql.replace("[repairId]", String.valueOf(requestId)));
		for (String sql : sPOS_DELETE_REQUEST_HISTORY_QUERY)
			MainDbProvider.execSQL(sql.replace("[repairId]", String.valueOf(requestId)));
    }


    /**
     * A cmd for getting a list of repair requests of a POS.
     */
    public static class DbRepairRequestListCmd extends SqlCmd {
        /**
		 * Constructor
		 * @param posId - POS id
		 */
        public DbRepairRequestListCmd(int posId)
		{
			// -1 equals STATUS_DEFAULT, so the first query has no status filter.
			update(posId, -1);
		}


        /**
         * Runs whatever query the latest update call stored in mSqlCmd.
         */
        public List<PosRepairItemModel> getItems(){
            return PosRepairsDao.get().getPosRepairModels(mSqlCmd);
        }

        /**
         * Looks up the POS through the request itself, so no posId is needed, and narrows the
         * result to that single request. get(0) relies on at least one row coming back.
         */
        public static PosRepairItemModel getItem(String requestId){
            String qry = sPOS_LIST_REQUESTS_QUERY.replace("[posId]", "(SELECT POS_Id FROM vwPOSRepairs WHERE POSRepairs_ID=" + requestId + ")")
                    .replace("[statusWhereCondition]", "AND r.POSRepairs_ID=" + requestId);
            return PosRepairsDao.get().getPosRepairModels(qry).get(0);
        }
        /**
		 * Updates the query.
		 * @param posId - POS id
		 * @param statusId - list request status filter
		 */
        public void update(int posId, int statusId)
		{
			// For example, update(12, 4) yields WHERE r.Pos_id=12 AND p.Pos_id=12 AND r.Status =
			// 4, while update(12, -1) leaves out the status clause.
			mSqlCmd = sPOS_LIST_REQUESTS_QUERY.replace(
                    "[posId]", String.valueOf(posId)).replace(
                            "[statusWhereCondition]", statusId == STATUS_DEFAULT ? "" : " AND r.Status = " + statusId);
		}
	}

    /**
     * Returns null when no POS in the outlet has a Status 4 request. Otherwise it returns the
     * msg_pos_repaired_template text with [posNamesList] replaced by the HTML list.
     */
    public static String getRepairedMsg(long outletId)
    {
		String repairedMsg = null;
        final String qry = sPOS_REPAIRED_LIST_QUERY
                .replace("[pos_repaired_list_selection]", sPOS_REPAIRED_LIST_PROJECTION)
				.replace("[outletId]", String.valueOf(outletId));
		try (Cursor cursor = MainDbProvider.query(qry))
		{
			if(cursor != null)
			{
				if (cursor.moveToFirst())
				{
                    StringBuilder posNamesList = new StringBuilder();

                    do {
                        // Each row adds a line break, the bold POS name, the short serial label
                        // and the serial. For example, name A and serial 123 give <br><b>A</b>
                        // label 123, and one more <br> closes the list after the loop.
                        posNamesList.append("<br>")
                                .append("<b>")
                                .append(cursor.getString(0))
                                .append("</b>").append(" ")
                                .append(SalesWorksApplication.getContext().getString(R.string.label_pos_serial_number_short)).append(" ")
                                .append(cursor.getString(1));
                    } while (cursor.moveToNext());

                    if (cursor.getCount() > 0) {
                        repairedMsg = SalesWorksApplication.getContext()
                                .getString(R.string.msg_pos_repaired_template)
                                .replace("[posNamesList]", posNamesList.append("<br>").toString());
                    }
                }
			}
		}
        return repairedMsg;
    }

    /**
     * Builds the same POS list from the same query as getRepairedMsg and returns null in the same
     * case. Only the message template it fills is different.
     */
    public static String getNeedConfirmationMsg(long outletId)
    {
		String needConfirmationMsg = null;
        final String qry = sPOS_REPAIRED_LIST_QUERY
                .replace("[pos_repaired_list_selection]", sPOS_REPAIRED_LIST_PROJECTION)
				.replace("[outletId]", String.valueOf(outletId));
		try (Cursor cursor = MainDbProvider.query(qry))
		{
			if(cursor != null)
			{
				if (cursor.moveToFirst())
				{
                    StringBuilder posNamesList = new StringBuilder();

                    do {
                        posNamesList.append("<br>")
                                .append("<b>")
                                .append(cursor.getString(0))
                                .append("</b>").append(" ")
                                .append(SalesWorksApplication.getContext().getString(R.string.label_pos_serial_number_short)).append(" ")
                                .append(cursor.getString(1));
                    } while (cursor.moveToNext());

                    if (cursor.getCount() > 0) {
                        needConfirmationMsg = SalesWorksApplication.getContext()
                                .getString(R.string.msg_pos_need_confirmation_template)
                                .replace("[posNamesList]", posNamesList.append("<br>").toString());
                    }
                }
			}
		}
        return needConfirmationMsg;
    }

    /**
     * Get posId of first pos in this outlet with repairRequest with status: STATUS_REPAIR_WORKS_HAVE_BEEN_PERFORMED=4
     */
    public static int getFirstInventoryPosId(long outletId)
    {
        // Uses the id projection of the repaired-list query, so the result is read from the first
        // row in POS-name order.
        final String qry = sPOS_REPAIRED_LIST_QUERY
                .replace("[pos_repaired_list_selection]", sPOS_REPAIRED_LIST_POS_ID_PROJECTION)
                .replace("[outletId]", String.valueOf(outletId));
        return MainDbProvider.queryForInt(qry);
    }
}
