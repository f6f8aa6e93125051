/*
 * Builds the cursor queries that list an outlet's install, deinstall and movement requests for
 * display. All three SELECTs return the same eleven columns in the same order, filling those that
 * do not apply with null, so PosRequestListModel can take a row from any of them. Each lists only
 * rows with Status 2, the value SET_SQL in DbPosRequestForMovement writes, ordered with the oldest
 * DLM first. The factory methods put the numeric ids into the placeholders and wrap the text in a
 * CursorOrder.
 */
package com.solroren.sw.SWE.pos.db.relocation;

import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.Calendar;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbPosRequestList {

    /**
     * Install requests are filtered by outlet only, not by POS; the LEFT JOINs keep a request
     * whose type or POS is missing, with a null name, while a request without a matching warehouse
     * is dropped.
     */
    private static final String GET_REQUEST_FOR_INSTALL_SQL = "SELECT i.RequestId, null OLName, null OL_CodeTo, t.POSType_Name , w.Name , p.POS_Name , " +
            "strftime('%d.%m.%Y', i.ExpectedDate) ExpectedDate, i.OutOfStock, null Reason, i.Comment, "
            + SyncStatusFlag.qryIsNotSynced("i.SyncStatus") + " CanEdit FROM vwPOSRequestForInstall i " +
            "INNER JOIN tblPOSWarehouses w ON w.POSW_ID = i.POSW_ID " +
            "LEFT JOIN tblPOSTypes t ON t.POSType_Id = i.POSType_ID " +
            "LEFT JOIN tblPOS p ON p.POS_Id = i.POS_Id " +
            "WHERE i.Status = 2 AND i.OL_id = [OL_ID] ORDER BY i.DLM ASC ";

    /**
     * The reason code becomes its text through tblGlobalLookup; because every join here is INNER,
     * a request with no matching warehouse, POS or lookup entry does not appear.
     */
    private static final String GET_REQUEST_FOR_DEINSTALL_SQL = "SELECT d.RequestId, null OLName, null OL_CodeTo, null POSType_Name, w.Name , p.POS_Name , " +
            "strftime('%d.%m.%Y', d.ExpectedDate) ExpectedDate, null OutOfStock, gl.LValue Reason, d.Comment, "
            + SyncStatusFlag.qryIsNotSynced("d.SyncStatus") + " CanEdit FROM vwPOSRequestForDeinstall d " +
            "INNER JOIN tblPOSWarehouses w ON w.POSW_ID = d.POSW_ID " +
            "INNER JOIN tblPOS p ON p.POS_Id = d.POS_ID " +
            "INNER JOIN tblGlobalLookup gl ON gl.TableName='pos.tblRequestForDeinstall' AND gl.FieldName='Reason' AND gl.LKey = d.Reason " +
            "WHERE d.POS_ID = [POS_ID] AND d.Status = 2 AND d.OL_id = [OL_ID] ORDER BY d.DLM ASC ";

    /**
     * Matches on the source outlet OL_IdFrom; the LEFT JOIN on the destination gives a null OLName
     * when OL_IdTo is null or has no outlet row, which leaves OL_CodeTo as the only destination
     * shown.
     */
    private static final String GET_REQUEST_FOR_MOVEMENT_SQL = "SELECT m.RequestId, o.OLName, m.OL_CodeTo, null POSType_Name, w.Name , p.POS_Name , " +
            "strftime('%d.%m.%Y', m.ExpectedDate) ExpectedDate, null OutOfStock, gl.LValue Reason, m.Comment, "
            + SyncStatusFlag.qryIsNotSynced("m.SyncStatus") + " CanEdit FROM vwPOSRequestForMovement m " +
            "INNER JOIN tblPOSWarehouses w ON w.POSW_ID = m.POSW_ID " +
            "INNER JOIN tblPOS p ON p.POS_Id = m.POS_ID " +
            "INNER JOIN tblGlobalLookup gl ON gl.TableName='pos.tblRequestForMovement' AND gl.FieldName='Reason' AND gl.LKey = m.Reason " +
            "LEFT JOIN tblOutlets o ON o.OL_Id = m.OL_IdTo " +
            "WHERE m.POS_ID = [POS_ID] AND m.Status = 2 AND m.OL_IdFrom = [OL_ID] ORDER BY m.DLM ASC ";


    /**
     * The id defaults to the creation time in milliseconds rather than a column value, and
     * ExpectedDate arrives already formatted by strftime as day.month.year text.
     */
    public static class PosRequestListModel {
        @Column(id = true)
        public long id = Calendar.getInstance().getTimeInMillis();
        @Column(name = "RequestId")
        public String requestId;
        @Column(name = "OLName")
        public String outletName;
        @Column(name = "OL_CodeTo")
        public String olCodeTo;
        @Column(name = "POSType_Name")
        public String posTypeName;
        @Column(name = "Name")
        public String warehouseName;
        @Column(name = "POS_Name")
        public String euqipmentName;
        @Column(name = "ExpectedDate")
        public String expectedDate;
        @Column(name = "Reason")
        public String reason;
        @Column(name = "Comment")
        public String comment;
        @Column(name = "CanEdit")
        public boolean canEdit;
    }

    /**
     * Only the outlet id is substituted, since the install query has no POS placeholder.
     */
    public static CursorOrder createRequestForInstallList(long olId) {
        return new CursorOrder(new SqlCommand(GET_REQUEST_FOR_INSTALL_SQL
                .replace("[OL_ID]", String.valueOf(olId))));
    }

    /**
     * Both ids are inserted as decimal numbers, so no quoting is needed around them.
     */
    public static CursorOrder createRequestForDeintallList(int posId, long olId) {
        return new CursorOrder(new SqlCommand(GET_REQUEST_FOR_DEINSTALL_SQL
                .replace("[POS_ID]", String.valueOf(posId))
                .replace("[OL_ID]", String.valueOf(olId))));
    }

    public static CursorOrder createRequestForMovementList(int posId, long olId) {
        return new CursorOrder(new SqlCommand(GET_REQUEST_FOR_MOVEMENT_SQL
                .replace("[POS_ID]", String.valueOf(posId))
                .replace("[OL_ID]", String.valueOf(olId))));
    }
}
