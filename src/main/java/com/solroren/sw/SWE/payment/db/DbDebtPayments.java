/*
 * Records a debt payment by inserting one row that links a payment id to an invoice id in
 * tblInvoicePayments, then hands the SQL to MainDbProvider to run.
 */
package com.solroren.sw.SWE.payment.db;

import androidx.annotation.NonNull;

import com.solroren.dbProviders.MainDbProvider;

public class DbDebtPayments {
    private static final String SQL_INVOICE_PAYMENT =
            "INSERT INTO tblInvoicePayments (PaymentId, Invoice_Id) VALUES ('[PAYMENT_ID]', '[INVOICE_ID]') ";


    private DbDebtPayments() {
        // empty private constructor to prevent instances creation
    }

    public static void setDebtPayment(@NonNull String paymentID, @NonNull String invoiceID) {
        final String query =
                SQL_INVOICE_PAYMENT.replace("[PAYMENT_ID]", escapeLiteral(paymentID))
                        .replace("[INVOICE_ID]", escapeLiteral(invoiceID));

        MainDbProvider.execSQL(query);
    }

    /**
     * Doubles every single quote, so a'b becomes a''b and the value stays inside its quoted SQL
     * literal.
     */
    private static String escapeLiteral(@NonNull String value) {
        return value.replace("'", "''");
    }
}
