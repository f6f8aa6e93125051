/*
 * Reads and changes payment rows in the main database by filling placeholders such as [PAYMENT_ID]
 * in fixed SQL templates and running them through MainDbProvider. It lists an outlet's payments
 * with their linked order or invoice, loads one payment's details, works out how much is still
 * owed on an order or invoice, updates or deletes a payment, and records payments marked for
 * deletion. String ids go through escapeLiteral so they fit inside quoted literals.
 */
package com.solroren.sw.SWE.payment.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.payment.PaymentsDao;
import com.solroren.dbProviders.mainDb.SWE.payment.PaymentsModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

public class DbPaymentsList {
    /**
     * Per payment: OrderNo falls back to -1 when no order is linked; InvoiceNo comes from
     * tblSalOutH, else tblOutletDebtsDetails, else null; HasUnboundPayments comes from the order
     * header, else the invoice header. canBeMarked is 1 only for an unsynced payment (SyncStatus
     * 0) dated today in local time. Newest payments come first.
     */
    private static final String SQL_PAYMENTS_LIST = "SELECT PaymentID, PaymentDate, TotalSum, SyncStatus, " +
            "(ifnull(" +
                    "( SELECT OrderNo FROM tblPayments " +
                    "LEFT JOIN tblOrderPayments ON tblPayments.PaymentID = tblOrderPayments.PaymentID " +
                    "WHERE Pays.PaymentID = tblPayments.PaymentID), -1) ) OrderNo, " +
            "ifnull" +
            " ( " +
                "ifnull" +
                    "(" +
                        "( SELECT Invoice_No FROM tblPayments " +
                        "LEFT JOIN tblInvoicePayments IP ON tblPayments.PaymentID = IP.PaymentID" +
                        " LEFT JOIN tblSalOutH ON tblSalOutH.Invoice_Id = IP.Invoice_Id " +
                        "WHERE tblPayments.PaymentID = Pays.PaymentID ),"
                        + "(" +
                        "  SELECT Invoice_No FROM tblPayments" +
                        " LEFT JOIN tblInvoicePayments IP ON tblPayments.PaymentID = IP.PaymentID" +
                        " LEFT JOIN tblOutletDebtsDetails ON tblOutletDebtsDetails.Invoice_Id = IP.Invoice_Id " +
                        "WHERE tblPayments.PaymentID = Pays.PaymentID )" +
                    ")," +
                " null) InvoiceNo," +

            " ifnull( " +
                "(SELECT oh.HasUnboundPayments FROM tblPayments p " +
                "LEFT JOIN tblOrderPayments op ON op.PaymentID = p.PaymentID " +
                "LEFT JOIN tblOutletOrderH oh ON oh.OrderNo = op.OrderNo WHERE p.PaymentID = Pays.PaymentID), " +
                "(SELECT sh.HasUnboundPayments FROM tblPayments p " +
                "LEFT JOIN tblInvoicePayments ip ON ip.PaymentID = p.PaymentID " +
                "LEFT JOIN tblSalOutH sh ON sh.Invoice_Id = ip.Invoice_Id WHERE p.PaymentID = Pays.PaymentID) ) HasUnboundPayments, " +

            "(date(PaymentDate, 'localtime') = date('now', 'localtime') AND " +
            "SyncStatus = 0) canBeMarked, " +

            "PlannedPayment, " +
            "EncashmentCompleted " +
        "FROM tblPayments as Pays " +
            "WHERE Ol_Id = [OL_ID] " +
            "ORDER BY PaymentDate DESC ";
    /**
     * The id is written quoted, and SyncStatus is always 1 for the inserted row.
     */
    private static final String SQL_INSERT_MARKED_ORDER = "INSERT INTO tblPaymentsDeleted (PaymentId, SyncStatus) " +
            "VALUES ('[paymentId]', 1)";
    /**
     * EXISTS yields 0 or 1, so the result can be compared with 1 directly.
     */
    private static final String SQL_CHECK_WHETHER_ORDER_WAS_MARKED = "SELECT EXISTS (SELECT 1 FROM tblPaymentsDeleted WHERE PaymentID = '[paymentId]')";
    /**
     * Order number defaults to -1 and invoice number and id to empty strings when no link row
     * matches. Column order must match the indexes read in getInfo.
     */
    private static final String SQL_PAYMENT_INFO = "SELECT ifnull(op.OrderNo, -1) orderNo, coalesce(soh.Invoice_No, odd.Invoice_No, '') invoiceNo, " +
            "coalesce(soh.Invoice_Id, odd.Invoice_Id, '') invoiceId, " +
            "p.TotalSum paidSum, p.Reason, p.PaymentDate, p.ActivityType  FROM tblPayments p LEFT JOIN tblOrderPayments op ON op.PaymentID = p.PaymentID " +
            "LEFT JOIN tblInvoicePayments ip ON ip.PaymentID = p.PaymentID " +
            "LEFT JOIN tblSalOutH soh ON soh.Invoice_Id = ip.Invoice_Id LEFT JOIN tblOutletDebtsDetails odd ON odd.Invoice_Id = ip.Invoice_Id " +
            "WHERE p.PaymentID ='[PAYMENT_ID]'";

    /**
     * Remaining amount is order amount plus VAT minus the summed linked payments, e.g. 100 + 20 -
     * 50 = 70.
     */
    private static final String SQL_GET_ORDER_TO_PAY = "SELECT (ooh.OLOrderAmount + ooh.VAT_Sum) - SUM(p.TotalSum) toPaySum FROM tblOrderPayments op " +
            "INNER JOIN tblOutletOrderH ooh ON ooh.OrderNo = op.OrderNo " +
            "LEFT JOIN tblPayments p ON p.PaymentID = op.PaymentID WHERE op.OrderNo = [ORDER_NO]";

    private static final String SQL_GET_INVOICE_TO_PAY = "SELECT (soh.TotalSum + soh.VAT_Sum) - SUM(p.TotalSum) toPaySum FROM tblInvoicePayments ip " +
            "INNER JOIN tblSalOutH soh ON soh.Invoice_Id = ip.Invoice_Id " +
            "LEFT JOIN tblPayments p ON p.PaymentID = ip.PaymentID WHERE ip.Invoice_Id = '[INVOICE_ID]'";

    private static final String SQL_UPDATE = "UPDATE tblPayments SET TotalSum = [SUM], Reason = [REASON], DLM = julianday('now','localtime'), PaymentReceivedDate = julianday('now','localtime','start of day'), ActivityType = [ACTIVITY_TYPE] WHERE PaymentID = '[PAYMENT_ID]'";
    /**
     * The status reset runs first because its subquery reads tblInvoicePayments, which a later
     * statement deletes; the reverse order would find no invoice to reset.
     */
    private static final String[] SQL_DELETE = {
                    "UPDATE tblSalOutH SET Status = 0 WHERE Invoice_Id = ( SELECT p.Invoice_Id FROM " +
                "tblInvoicePayments p WHERE p.PaymentID = '[PAYMENT_ID]') ",

                    "DELETE FROM tblPayments WHERE PaymentID = '[PAYMENT_ID]' ",
                    "DELETE FROM tblOrderPayments WHERE PaymentID = '[PAYMENT_ID]' ",
                    "DELETE FROM tblOrderPaymentsDetails WHERE PaymentID = '[PAYMENT_ID]' ",
                    "DELETE FROM tblInvoicePayments WHERE PaymentID = '[PAYMENT_ID]' ",
                    "DELETE FROM tblInvoicePaymentsDetails WHERE PaymentID = '[PAYMENT_ID]' "
            };
    /**
     * Same -1 the queries return when a payment has no linked order.
     */
    public static final short NO_BASE_NO = -1;


    private DbPaymentsList() {
    }

    /**
     * Doubles each single quote so the value stays inside a '...' literal, e.g. a'b becomes a''b.
     * A null value throws NullPointerException.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Only the first row is read. With a null cursor or no row, the model keeps Java defaults: 0
     * for the numbers and null for the strings.
     */
    public static InfoModel getInfo(String paymentId) {
        InfoModel model = new InfoModel();
        try (Cursor cursor = MainDbProvider.query(SQL_PAYMENT_INFO.replace("[PAYMENT_ID]", escapeLiteral(paymentId)))) {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    model.orderNo = cursor.getLong(0);
                    model.invoiceNo = cursor.getString(1);
                    model.invoiceId = cursor.getString(2);
                    model.paidSum = cursor.getDouble(3);
                    model.reason = cursor.getString(4);
                    model.paymentDate = cursor.getDouble(5);
                    model.activityType = cursor.getString(6);
                }
            }
        }
        return model;
    }

    public static void insertMarkedOrderToDelete(String paymentId){
        MainDbProvider.execSQL(SQL_INSERT_MARKED_ORDER.replace("[paymentId]", escapeLiteral(paymentId)));
    }

    /**
     * Returns true when no tblPaymentsDeleted row exists for the id.
     */
    public static boolean checkWhetherOrderNotMarked(String paymentId){
        return MainDbProvider.queryForInt(SQL_CHECK_WHETHER_ORDER_WAS_MARKED.replace("[paymentId]", escapeLiteral(paymentId))) != 1;
    }

    public static List<PaymentsModel> getPaymentsList(long olId) {
        // olId is inserted unquoted as a number.
        return PaymentsDao.get().getPaymentsList(SQL_PAYMENTS_LIST.replace("[OL_ID]", String.valueOf(olId)));
    }

    public static double maxSumToPay(long orderNo) {
        return MainDbProvider.queryForDouble(SQL_GET_ORDER_TO_PAY.replace("[ORDER_NO]", String.valueOf(orderNo)));
    }
    /**
     * The id is escaped and then placed inside the template's quotes.
     */
    public static double maxSumToPay(String invoiceId) {
        return MainDbProvider.queryForDouble(SQL_GET_INVOICE_TO_PAY.replace("[INVOICE_ID]", escapeLiteral(String.valueOf(invoiceId))));
    }

    /**
     * An empty or null reason is stored as SQL NULL; otherwise it is quoted after Utils.fixField.
     * activityType is quoted and escaped by DatabaseUtils.sqlEscapeString, and only null becomes
     * NULL. The statement also stamps DLM with the current time and PaymentReceivedDate with the
     * start of today.
     */
    public static void update(String paymentId, double sum, String reason, String activityType){
        MainDbProvider.execSQL(SQL_UPDATE
                .replace("[SUM]", String.valueOf(sum))
                .replace("[PAYMENT_ID]", escapeLiteral(paymentId))
                .replace("[REASON]", !TextUtils.isEmpty(reason) ? String.format("'%s'", Utils.fixField(reason)) : "NULL")
                .replace("[ACTIVITY_TYPE]", activityType == null ? "NULL" : DatabaseUtils.sqlEscapeString(activityType)));
    }

    public static void delete(String paymentId) {
        // Each template is filled into a new array, so SQL_DELETE itself stays unchanged and keeps
        // its order.
        String[] execs = new String[SQL_DELETE.length];
        for (int i = 0; i < SQL_DELETE.length; i++) {
            execs[i] = SQL_DELETE[i].replace("[PAYMENT_ID]", escapeLiteral(paymentId));
        }
        MainDbProvider.execBlock(execs);
    }

    /**
     * Holds the values getInfo reads, one field per query column.
     */
    public static class InfoModel {
        public long orderNo;
        public String invoiceNo;
        public String invoiceId;
        public double paidSum;
        public String reason;
        public double paymentDate;
        public String activityType;
    }
}
