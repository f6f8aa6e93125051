/*
 * Builds a cursor-backed list of POS items at one warehouse, optionally narrowed to one POS type.
 * The command object stays inside the CursorOrder, so the same order can later be pointed at
 * another type or warehouse. PosModel maps the query's column aliases to fields.
 */
package com.solroren.sw.SWE.pos.db.relocation;

import com.solroren.sw.corelib.db.collection.Column;

import java.util.Calendar;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 * Inventoried POS at a warehouse that can be installed, for the equipment spinner of an install
 * request (same query as general.pos.requests.db.DbPos, read through a cursor).
 */
public class DbPos {

    /**
     * Selects only items that have a non-empty serial number, are inventoried, are in technical
     * condition 1 or 2 and are located at the bound warehouse. The reservation date comes back as
     * dd.mm.yyyy, or as an empty string when it is null. [FILTERS] is literal placeholder text
     * that update replaces.
     */
    private static final String POS_LIST_SQL =
            "SELECT p.POS_Id ColumnId, p.POS_Name ColumnName, " +
            "p.Serial_No Serial_No, p.Invent_No Invent_No, ifnull(strftime('%d.%m.%Y',p.ReservationDate),'') ReservationDate, " +
            "p.Project Project, p.Comment Comment, ps.POSType_Name POSType_Name, ps.POSType_id POSType_id, bi.POSBrand_Name BrandName" +
            " FROM tblPOSLocation l" +
            " INNER JOIN tblPOSTypes ps ON ps.POSType_id = p.POSType_Id" +
            " INNER JOIN tblPOS p ON p.POS_Id = l.POS_ID" +
            " LEFT JOIN tblPOSBrands bi on bi.POSBrand_Id = p.POSBrand_ID" +
            " WHERE p.Serial_No <> '' AND l.POSW_ID = ? AND p.TechnicalCondition IN (1,2)" +
            " AND p.IsInvent = 1" +
            " [FILTERS]" +
            " ORDER BY Serial_No ";

    public static class PosModel {
        /**
         * The id column takes the clock time at object creation, not a value from the query.
         */
        @Column(id = true)
        public long id = Calendar.getInstance().getTimeInMillis();
        @Column(name = "ColumnId")
        public int posId;
        @Column(name = "ColumnName")
        public String posName;
        @Column(name = "Serial_No")
        public String serialNo;
        @Column(name = "ReservationDate")
        public String reservationDate;
        @Column(name = "Project")
        public String project;
        @Column(name = "Comment")
        public String comment;
    }

    /** posTypeId -1: all types. */
    public static CursorOrder createPOSList(int posTypeId, String posWhId) {
        return new CursorOrder(new PosListCmd(posTypeId, posWhId));
    }

    /** Refilters the list made by createPOSList; reopening the cursor order reads the new filter. */
    public static void updatePOSList(CursorOrder order, int posTypeId, String posWhId) {
        ((PosListCmd) order.getCmdProvider()).update(posTypeId, posWhId);
    }

    private static class PosListCmd extends SqlCommand {
        PosListCmd(int posTypeId, String posWhId) {
            update(posTypeId, posWhId);
        }

        void update(int posTypeId, String posWhId) {
            // With posTypeId 7, the placeholder becomes the type condition and the bind arguments
            // are {whId, "7"}, matching the warehouse ? first and the type ? second. With -1, the
            // placeholder is removed and only the warehouse is bound.
            mSqlCmd = POS_LIST_SQL.replace("[FILTERS]", posTypeId != -1 ? " AND ps.POSType_Id = ? " : "");
            // A null warehouse id is bound as an empty string.
            String whId = posWhId == null ? "" : posWhId;
            mBindArgs = posTypeId != -1 ? new String[]{whId, String.valueOf(posTypeId)} : new String[]{whId};
        }
    }
}
