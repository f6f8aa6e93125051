/*
 * Holds the SQL for an outlet card's order documents and static helpers that run it through
 * DbBase. A document is a tblOutletOrderH row with a positive Edit, which numbers the card's
 * documents 1, 2, and so on; DocumentModel maps one list row by column name. Ids enter the SQL by
 * plain text replacement of placeholders such as [OLCard_Id]. The scalar helpers return a fallback
 * value when their query yields no row.
 */
package com.solroren.sw.SWE.visit.documents_choice.db;

import android.database.Cursor;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbDocument {
    /**
     * Matches Edit against the PrefValue stored in tblPreferences under Pref_Id -1000.
     */
    private static final String SQL_GET_CURENT_ORDER_NO = "SELECT OrderNo FROM tblOutletOrderH h " +
            "WHERE h.Edit = (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) ";
    private static final String SQL_GET_FIRST_ORDER_NO = "SELECT OrderNo FROM tblOutletOrderH h WHERE h.Edit <> 0 ORDER BY h.Edit ";


    /**
     * Returns one row per order. The inner joins drop orders with no matching warehouse, pay form
     * or order type, while the LEFT JOINs keep orders without an operation or lines. HaveOrders is
     * 1 when at least one line with a non-zero Edit exists, and GROUP BY merges those lines into a
     * single row.
     */
    private static final String DOCUMENTS_LIST_SQL = "SELECT " +
            "oh.OrderNo OrderNo, " +
            "oh.OLCard_Id OLCardId, " +
            "oh.Edit Edit, " +
            "oh.Comments Comment, " +
            "oh.IsReturn IsReturn, " +
            "w.W_ShortName WarehouseName, " +
            "pf.PayFormName PayFormName, " +
            "ot.OrderTypeName OrderTypeName, " +
            "op.Operation_Name OperationName, " +
            "ifnull(od.OrderNo, 0) <> 0  HaveOrders " +

            "FROM tblOutletOrderH oh " +

            "INNER JOIN tblWarehouses w ON oh.W_Id = w.W_Id" +
            " INNER JOIN tblPayForms pf ON oh.PayForm_Id = pf.Payform_Id" +
            " INNER JOIN tblOrderTypes ot ON pf.OrderType = ot.OrderType" +

            " LEFT JOIN tblOperations op ON oh.Operation_Id = op.Operation_Id" +

            " LEFT JOIN tblOutletOrderD od ON od.OrderNo = oh.OrderNo AND od.Edit <> 0" +
            " WHERE oh.OLCard_Id=[OLCard_Id] AND oh.Edit>0" +
            " GROUP BY oh.OrderNo ";


    private static final String GET_DOCUMENTS_COUNT = "SELECT count(*) DocumentCount FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id] AND Edit>0";
    private static final String GET_MAX_DOCUMENT_EDIT = "SELECT max(Edit) FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id]";


    /**
     * Lowers by one each Edit above the given order's Edit, e.g. with Edits 1, 2 and 3, deleting
     * the order with Edit 2 turns 3 into 2. The subquery requires the given order's Edit to be
     * non-zero.
     */
    private static final String RECALCULATE_DOCUMENTS_NUMBERS_SQL = "UPDATE tblOutletOrderH SET Edit=Edit-1 WHERE Edit>(SELECT Edit FROM tblOutletOrderH WHERE OrderNo=[OrderNo] AND Edit!=0)";

    public static class DocumentModel {
        @Column(id = true, name = "OrderNo")
        public long mOrderNo;
        @Column(name = "OLCardId")
        public long mOLCardId;
        @Column(name = "Edit")
        public int mEdit;
        @Column(name = "Comment")
        public String mComment;
        @Column(name = "IsReturn")
        public boolean mIsReturn;
        @Column(name = "WarehouseName")
        public String mWarehouseName;
        @Column(name = "PayFormName")
        public String mPayFormName;
        @Column(name = "OrderTypeName")
        public String mOrderTypeName;
        @Column(name = "OperationName")
        public String mOperationName;
        @Column(name = "HaveOrders")
        public boolean mHaveOrders;
    }

    public static CursorOrder getDocumentList(long olCardId) {
        return new CursorOrder(new SqlCommand(DOCUMENTS_LIST_SQL.replace("[OLCard_Id]", String.valueOf(olCardId))));
    }

    public static int getNextDocumentEdit(long olCardId) {
        // The current preference value is the fallback when the max query returns no row.
        int docEdit = Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get();

        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(GET_MAX_DOCUMENT_EDIT.replace("[OLCard_Id]", String.valueOf(olCardId)))));

        if (cursor != null && cursor.moveToFirst()) {
            docEdit = cursor.getInt(0) + 1;
        }

        return docEdit;
    }

    public static int getDocumentsCount(long olCardId) {
        // Defaults to 1 when the count query returns no row.
        int documentCount = 1;
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(GET_DOCUMENTS_COUNT.replace("[OLCard_Id]", String.valueOf(olCardId)))));

        if (cursor != null && cursor.moveToFirst()) {
            documentCount = cursor.getInt(0);
        }

        return documentCount;
    }

    public static void recalculateDocumentsNumbers(long orderNo) {
        DbBase.execute(new SqlCommand(RECALCULATE_DOCUMENTS_NUMBERS_SQL.replace("[OrderNo]", String.valueOf(orderNo))));
    }

    private static final String HAS_RETURN_ORDER_SQL = "SELECT sum(IsReturn) FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id]";

    public static boolean hasReturnOrder(long olCardId) {
        // True when the sum of IsReturn over the card's orders is non-zero, meaning at least one
        // order is flagged as a return.
        boolean res = false;
        int hasReturnOrdersInt;
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(HAS_RETURN_ORDER_SQL.replace("[OLCard_Id]",
                String.valueOf(olCardId)))));

        if (cursor != null && cursor.moveToFirst()) {
            hasReturnOrdersInt = cursor.getInt(0);
            res = hasReturnOrdersInt != 0;
        }

        return res;
    }

    public static long getFirstEditDocument() {
        // -2 means no cursor or no row. The query takes the order with the smallest non-zero Edit
        // and is not filtered by card.
        long res = -2;
        Cursor cursor = DbBase.open(SQL_GET_FIRST_ORDER_NO);

        if (cursor != null) {
            if (cursor.moveToFirst())
                res = cursor.getLong(0);
            cursor.close();
        }
        return res;
    }

    public static long getCurrentEditDocument() {
        // -2 means no cursor or no row; the cursor is closed after the first value is read.
        long res = -2;
        Cursor cursor = DbBase.open(SQL_GET_CURENT_ORDER_NO);

        if (cursor != null) {
            if (cursor.moveToFirst())
                res = cursor.getLong(0);
            cursor.close();
        }
        return res;
    }
}
