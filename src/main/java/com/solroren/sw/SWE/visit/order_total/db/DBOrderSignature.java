/*
 * Stores, clears and reads a signature blob on order header rows in tblOutletOrderH. Each SQL
 * template gets the order number, and for reads the Edit value, by plain string replacement.
 * Saving binds the byte array as a parameter and touches only rows with a nonzero Edit, while
 * deleting nulls the signature whatever the Edit. getSignature hands its open cursor to the
 * caller; hasSignature and getUnsignedDocument read the first row and close their cursor
 * themselves.
 */
package com.solroren.sw.SWE.visit.order_total.db;

import android.database.Cursor;

import com.solroren.sw.core.db.collection.DbBase;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DBOrderSignature {
    public static int NOT_FOUND = -1;
    /**
     * The inner join skips headers with no detail rows, so an order without lines never counts as
     * unsigned. A header joins once per detail row, but ascending order puts the lowest Edit first
     * either way.
     */
    public static final String GET_UNSIGNED_DOCUMENT_SQL = "SELECT h.Edit FROM tblOutletOrderH h INNER JOIN tblOutletOrderD d ON h.OrderNo=d.OrderNo " +
                                                "WHERE h.Edit <> 0 AND h.Signature ISNULL ORDER BY h.Edit ASC";
    private static final String SAVE_SIGNATURE_SQL = "UPDATE tblOutletOrderH SET Signature = ? WHERE OrderNo = '[orderNo]' AND Edit <> 0";
    private static final String DELETE_SIGNATURE_SQL = "UPDATE tblOutletOrderH SET Signature = ? WHERE OrderNo = '[orderNo]'";
    private static final String GET_SIGNATURE_SQL = "SELECT Signature FROM tblOutletOrderH WHERE OrderNo = '[orderNo]' AND Edit = [edit]";

    public static void saveSignature(long ssbsOrderID, byte[] signature) {
        DbBase.executeBind(SAVE_SIGNATURE_SQL.replace("[orderNo]", String.valueOf(ssbsOrderID)),
                new Object[] {signature});
    }

    /**
     * The "?" placeholder becomes a literal NULL, so plain execute needs no bound arguments.
     */
    public static void deleteSignature(long ssbsOrderID) {
        DbBase.execute(DELETE_SIGNATURE_SQL.replace("[orderNo]", String.valueOf(ssbsOrderID))
                .replace("?", "NULL"));
    }

    /**
     * The returned cursor belongs to the caller, who must close it; this class's own readers check
     * it for null before use.
     */
    public static Cursor getSignature(long ssbsOrderID, int edit) {
        return DbBase.open(new CursorOrder(new SqlCommand(
                GET_SIGNATURE_SQL.replace("[orderNo]", String.valueOf(ssbsOrderID))
                        .replace("[edit]", String.valueOf(edit)))));
    }

    /**
     * Only the Edit = 0 row is checked. A missing row or a NULL Signature column both leave value
     * null and give false.
     */
    public static boolean hasSignature(long ssbsOrderID) {
        boolean result = false;
        String execString = GET_SIGNATURE_SQL.replace("[orderNo]", String.valueOf(ssbsOrderID))
                .replace("[edit]", String.valueOf(0));

        byte[] value = null;
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(execString)));
        if (cursor != null) {
            if (cursor.moveToFirst())
                value = cursor.getBlob(0);
            cursor.close();
        }
        if (value != null)
            result = true;

        return result;
    }

    /**
     * Gives NOT_FOUND (-1) when the cursor is null or has no rows; otherwise it gives the lowest
     * unsigned nonzero Edit.
     */
    public static int getUnsignedDocument() {
        int unsignedEdit = NOT_FOUND;
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(GET_UNSIGNED_DOCUMENT_SQL)));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                unsignedEdit = cursor.getInt(0);
            }
            cursor.close();
        }
        return unsignedEdit;
    }
}
