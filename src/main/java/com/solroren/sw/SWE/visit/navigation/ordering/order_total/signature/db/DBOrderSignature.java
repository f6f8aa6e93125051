/*
 * Reads and writes the Signature blob of order headers in tblOutletOrderH. The order number and
 * edit value are put into the SQL by text replacement of bracketed placeholders. The blob itself
 * is passed as a bound argument.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total.signature.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.biz.order.Order;

public class DBOrderSignature {

    /**
     * Returned by getUnsignedDocument when the query yields no positive Edit value.
     */
    public static int NOT_FOUND = -1;
    /**
     * Only header rows with a nonzero Edit take the new signature. The Edit = 0 row of the same
     * order stays unchanged.
     */
    private static final String SAVE_SIGNATURE_SQL =
            "UPDATE tblOutletOrderH " +
            "SET Signature = ? " +
            "WHERE OrderNo = '[orderNo]' " +
                "AND Edit <> 0";
    private static final String DELETE_SIGNATURE_SQL =
            "UPDATE tblOutletOrderH " +
            "SET Signature = ? " +
            "WHERE OrderNo = '[orderNo]'";
    private static final String GET_SIGNATURE_SQL =
            "SELECT " +
                "Signature " +
                "FROM tblOutletOrderH " +
                "WHERE OrderNo = '[orderNo]' " +
                "AND Edit = [edit]";
    /**
     * Finds edited headers that have at least one detail row but no signature. Ascending order
     * makes the lowest such Edit come first.
     */
    public static final String GET_UNSIGNED_DOCUMENT_SQL =
            "SELECT h.Edit "+
                      "FROM tblOutletOrderH h "+
                      "INNER JOIN tblOutletOrderD d ON h.OrderNo=d.OrderNo "+
                  "WHERE h.Edit <> 0 "+
                      "AND h.Signature ISNULL "+
                      "ORDER BY h.Edit ASC";



    public static void saveSignature(long orderNo, byte[] signatureBytes) {
        MainDbProvider.execSQL(SAVE_SIGNATURE_SQL.replace("[orderNo]", String.valueOf(orderNo)), new Object[]{signatureBytes});
    }

    public static void deleteSignature(long orderNo) {
        // Turning the placeholder into a NULL literal lets the statement run without bind
        // arguments. It clears the signature on every row of the order, whatever its Edit.
        String sql = DELETE_SIGNATURE_SQL
                .replace("[orderNo]", String.valueOf(orderNo))
                .replace("?", "NULL");
        MainDbProvider.execSQL(sql);
    }

    public static byte[] getSignature(long orderNo, int edit) {
        String sql = GET_SIGNATURE_SQL
                .replace("[orderNo]", String.valueOf(orderNo))
                .replace("[edit]", String.valueOf(edit));
        return MainDbProvider.queryForBlob(sql);
    }

    /**
     * Checks only the Edit = 0 row, and counts it as signed only when Order.blobNotEmpty accepts
     * the blob.
     */
    public static boolean hasSignature(long orderNo) {
        String sql = GET_SIGNATURE_SQL
                .replace("[orderNo]", String.valueOf(orderNo))
                .replace("[edit]", "0");
        byte[] signatureBytes = MainDbProvider.queryForBlob(sql);
        return Order.blobNotEmpty(signatureBytes);
    }

    public static int getUnsignedDocument(){
        int res = (int) MainDbProvider.queryForLong(GET_UNSIGNED_DOCUMENT_SQL);
        // Zero or negative results become NOT_FOUND, so callers test one sentinel.
        return res <= 0 ? NOT_FOUND : res;
    }
}
