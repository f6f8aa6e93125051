/*
 * Builds and runs raw SQL for payments against invoices: it records a payment and its product
 * lines, refreshes the invoice's status and unbound-payment flag, and reads invoice figures. Each
 * statement is a string template whose bracketed placeholders are filled with String.replace, and
 * string values pass through escapeLiteral first. setInvoicePayment drives the write path: insert
 * the link row, recompute Status, store the unbound flag, then copy product quantities from
 * tmpPartialPaymentDetails. That temp table has to be filled beforehand with the SQL returned by
 * getFillTableQuery, which this class builds but does not run.
 */
package com.solroren.sw.SWE.payment.db;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.payment.PaymentType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.logback.Log;

public class DbInvoicePayments implements IDbBasePayment {
    private static final String TAG = "DbInvoicePayments";

    /**
     * Join conditions swapped into [INJECT_MATCHING] by getFillTableQuery: this one matches on
     * local product code, and the one below matches on Product_Id.
     */
    private static final String SQL_INJECT_LOCAL_PRODUCT_CODE_MATCHING = " p.LocalProductCode = s.LocalProductCode ";

    private static final String SQL_INJECT_PRODUCT_MATCHING = " p.Product_Id = s.Product_Id ";

    private static final String SQL_INVOICE_PAYMENT =
            "INSERT INTO tblInvoicePayments (PaymentId, Invoice_Id) VALUES ('[PAYMENT_ID]', '[INVOICE_ID]') ";


    /**
     * Copies every temp-table row with a non-zero chosen quantity into the details of one payment.
     * The temp table is not filtered by invoice, so it must hold only the current invoice's lines.
     * [QTY_TO_SAVE] is replaced by a column name, not a value.
     */
    private static final String SQL_INVOICE_PAYMENT_DETAILS =
            "INSERT INTO tblInvoicePaymentsDetails(PaymentId, Product_Id, Product_qty, Price, VAT) " +
            "SELECT '[PAYMENT_ID]' AS PaymentID, " +
            "Product_Id AS Product_Id, " +
            "tmpod.[QTY_TO_SAVE] AS Product_qty, " +
            "tmpod.BasePrice AS Price, " +
            "tmpod.VAT AS VAT " +
            "FROM tmpPartialPaymentDetails tmpod " +
            "WHERE tmpod.[QTY_TO_SAVE] <> 0 ";

    /**
     * Sums TotalSum over all payments linked to the invoice, rounded to two decimals.
     */
    private static final String SQL_PAID_SUM =
            "SELECT ROUND(SUM(p.TotalSum), 2) AS Paid " +
            "FROM tblInvoicePayments ip " +
            "LEFT JOIN tblPayments p ON p.PaymentID = ip.PaymentID " +
            "WHERE ip.Invoice_Id  = '[INVOICE_ID]'";

    private static final String SQL_TOTAL_SUM_WITH_VAT =
            "SELECT (TotalSum + VAT_Sum) AS TotalSumWithVat FROM tblSalOutH " +
            "WHERE Invoice_Id = '[INVOICE_ID]'";

    /**
     * Sets Status to 3 while the rounded total with VAT exceeds the paid sum, and to 4 otherwise.
     * For example, a total of 100.00 with 60.00 paid gives 40.00 > 0, so 3, while 100.00 paid
     * gives 0, so 4. If the paid subquery yields NULL, the difference is NULL and the CASE falls
     * through to 4.
     */
    private static final String SQL_UPDATE_STATUS =
            "UPDATE tblSalOutH SET Status = " +
            "(SELECT " +
            "CASE " +
            "WHEN ((SELECT ROUND(TotalSum + VAT_Sum, 2) FROM tblSalOutH WHERE Invoice_Id = '[id]') " +
            "- " +
            "(SELECT ROUND(sum(p.TotalSum),2) FROM tblInvoicePayments ip " +
            "LEFT JOIN tblPayments p ON p.PaymentID = ip.PaymentID " +
            "WHERE ip.Invoice_Id = '[id]') " +
            ") > 0 " +
            "THEN 3 " +
            "else 4 " +
            "END) " +
            "WHERE Invoice_Id = '[id]' ";

    private static final String SQL_SET_UNBOUND_STATE =
            "UPDATE tblSalOutH " +
            "SET HasUnboundPayments = [UNBOUND] " +
            "WHERE Invoice_Id = '[INVOICE_ID]' ";

    /**
     * For each product line, Ordered is the line quantity minus what payment details already hold
     * for the same product and price. For example, a quantity of 10 with earlier details of 3 and
     * 4 gives 3. Names come from tblLocalProducts for the invoice's customer when the two summed
     * preference values equal 2.
     */
    private static final String SQL_SELECTION =
            "SELECT p.Product_id Product_id, " +
                    "(CASE WHEN globalCodes.useLocalNames THEN lp.LocalProductName ELSE p.ProductName END) ProductName, " +
                    "(CASE WHEN globalCodes.useLocalNames THEN lp.LocalProductShortName ELSE p.ProductShortName END) ProductShortName, " +
                    "s.Price BasePrice,  " +
                    "ROUND(s.Price * (1 + s.VAT / 100), 2) AS Price, " +
                    "s.Product_qty - CASE WHEN SUM(id.Product_qty) IS NULL THEN 0 ELSE SUM(id.Product_qty) END AS Ordered, " +
                    "s.VAT AS VAT, " +
                    "0.0 Discount " +
                    " FROM [TBL_SALOUT] s " +
                    "INNER JOIN tblProducts p ON [INJECT_MATCHING] " +
                    "LEFT JOIN tblInvoicePayments ip ON s.Invoice_id = ip.Invoice_id " +
                    "LEFT JOIN tblInvoicePaymentsDetails id ON ip.PaymentID = id.PaymentID AND id.Product_id = p.Product_id AND id.Price = s.Price " +
                    "LEFT JOIN (SELECT SUM(PrefValue)=2 useLocalNames FROM tblPreferences WHERE Pref_id IN(52,53)) globalCodes " +
                    "LEFT JOIN tblSalOutH sh ON sh.Invoice_Id = s.Invoice_id " +
                    "LEFT JOIN tblLocalProducts lp ON lp.Product_Id = p.Product_Id AND lp.Cust_Id = sh.Cust_Id " +
                    "WHERE s.Invoice_id = '[INVOICE_ID]' " +
                    "GROUP BY p.SortOrder, p.ProductShortName, p.Product_id, s.Price, s.Product_qty, s.VAT " +
                    "ORDER BY p.SortOrder ";

    /**
     * Seeds the temp table only with lines that still have quantity outstanding. Product_qty
     * starts at 0, so a non-FULL payment relies on it being set before setInvoicePayment runs,
     * while FULL uses Ordered.
     */
    private static final String SQL_CREATE_PRODUCT_LIST_SQL =
            "INSERT INTO tmpPartialPaymentDetails " +
                    "(Product_Id, ProductName, BasePrice, Price, Product_qty, Ordered, VAT, Discount ) " +
            "SELECT Product_Id, " +
                    "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN ProductName ELSE ProductShortName END) ProductName, BasePrice, " +
                    "Price, " +
                    "0, Ordered, VAT, Discount " +
            "FROM ( " +
                SQL_SELECTION +
            " ) " +
            "WHERE Ordered <> 0 ";

    private DbInvoicePayments() {
        // empty private constructor to prevent instances creation
    }

    /**
     * Doubles every single quote, so a'b becomes a''b and the value stays inside the quoted
     * literal its placeholder sits in.
     */
    private static String escapeLiteral(@NonNull String value) {
        return value.replace("'", "''");
    }

    public static void setInvoicePayment(@NonNull String paymentID,
                                         @NonNull String invoiceID,
                                         @NonNull PaymentType paymentType) {
        // Read before the insert below, so the check sees the invoice as it stood before this
        // payment.
        final boolean hasOtherPayment = DbPayments.hasUnboundSalOutPayment(invoiceID);

        Log.d(TAG, "Order payment is " + ((hasOtherPayment) ? "unbounded" : "bounded"));

        // insert invoice payment
        final String query =
                SQL_INVOICE_PAYMENT.replace("[PAYMENT_ID]", escapeLiteral(paymentID))
                        .replace("[INVOICE_ID]", escapeLiteral(invoiceID));

        MainDbProvider.execSQL(query);


        // update payment status
        final String statusquery = SQL_UPDATE_STATUS.replace("[id]", escapeLiteral(invoiceID));

        MainDbProvider.execSQL(statusquery);

        // store whether the invoice has unbound payments
        setUnboundState(invoiceID, hasOtherPayment);

        // Product details are written only when no unbound payment existed; otherwise the payment
        // is kept at invoice level alone.
        if (!hasOtherPayment) {
            // set invoice payment product details
            setInvoicePaymentsDetails(paymentID, paymentType);
        }
    }

    private static void setInvoicePaymentsDetails(@NonNull String paymentID,
                                                  @NonNull PaymentType paymentType) {
        // FULL saves each line's outstanding Ordered quantity; any other type saves the
        // Product_qty values placed in the temp table.
        final String qtyField =
                (paymentType == PaymentType.FULL)
                        ? "Ordered"
                        : "Product_qty";

        final String query =
                SQL_INVOICE_PAYMENT_DETAILS
                        .replace("[PAYMENT_ID]", escapeLiteral(paymentID))
                        .replace("[QTY_TO_SAVE]", qtyField);

        MainDbProvider.execSQL(query);
    }

    private static void setUnboundState(@NonNull String invoiceID,
                                        boolean hasOtherPayment) {
        final String query =
                SQL_SET_UNBOUND_STATE
                        .replace("[INVOICE_ID]", escapeLiteral(String.valueOf(invoiceID)))
                        .replace("[UNBOUND]", hasOtherPayment ? "1" : "0");

        MainDbProvider.execSQL(query);
    }

    /**
     * Returns the fill statement without running it. [INVOICE_ID] is resolved first. A preference
     * value of 0 then selects tblSalOutD joined on Product_Id, and any other value selects
     * tblSalOutLocalD joined on LocalProductCode.
     */
    static public String getFillTableQuery(@NonNull String invoiceID) {

        final String query = SQL_CREATE_PRODUCT_LIST_SQL.replace("[INVOICE_ID]", escapeLiteral(invoiceID));

        String finalSQL;

        Log.d(TAG, "Using global codes: " + (Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() == 0));

        if (Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() == 0) {
            finalSQL = query.replace("[TBL_SALOUT]", "tblSalOutD")
                    .replace("[INJECT_MATCHING]", SQL_INJECT_PRODUCT_MATCHING);
        } else {
            finalSQL = query.replace("[TBL_SALOUT]", "tblSalOutLocalD")
                    .replace("[INJECT_MATCHING]", SQL_INJECT_LOCAL_PRODUCT_CODE_MATCHING);
        }

        return finalSQL;
    }


    /**
     * Returns an empty string when no header row matches the id.
     */
    static public String getInvoiceNo(@NonNull String invoiceID) {
        String invoiceNo = "";

        try (final Cursor c = MainDbProvider.query(String.format("SELECT Invoice_No FROM tblSalOutH WHERE Invoice_Id = '%s'", escapeLiteral(invoiceID)))) {
            if (c.moveToFirst()) {
                invoiceNo = c.getString(0);
            } else {
                Log.e(TAG, "Can not extract invoiceNo for invoiceId = '" + invoiceID + "'");
            }
        }

        return invoiceNo;
    }

    /**
     * Yields the header's TotalSum plus VAT_Sum, or 0 when no row matches.
     */
    static public double getTotalSumWithVat(String invoiceID) {
        double totalSum = 0d;

        final String sql = SQL_TOTAL_SUM_WITH_VAT.replace("[INVOICE_ID]", escapeLiteral(invoiceID));

        try (final Cursor c = MainDbProvider.query(sql)) {
            if (c.moveToFirst()) {
                totalSum = c.getDouble(0);
            } else {
                Log.e(TAG, "Can not extract total sum with vat for invoiceId = '" + invoiceID + "'");
            }
        }

        return totalSum;
    }

    /**
     * Returns the rounded sum from SQL_PAID_SUM, or 0 when the cursor has no row.
     */
    static public double getPaidSum(@NonNull String invoiceID) {
        double paidSum = 0d;

        final String sql = SQL_PAID_SUM.replace("[INVOICE_ID]", escapeLiteral(invoiceID));

        try (final Cursor c = MainDbProvider.query(sql)) {
            if (c.moveToFirst()) {
                paidSum = c.getDouble(0);
            } else {
                Log.e(TAG, "Can not extract paid sum with vat for invoiceId = '" + invoiceID + "'");
            }
        }

        return paidSum;
    }

    /**
     * A result of -1 marks that no header row matched the id.
     */
    static public int getVatCalcMode(@NonNull String invoiceID) {
        int vatCalcMode = -1;

        try (final Cursor c = MainDbProvider.query(String.format("SELECT VatCalcMode FROM tblSalOutH WHERE Invoice_Id = '%s'", escapeLiteral(invoiceID)))) {
            if (c.moveToFirst()) {
                vatCalcMode = c.getInt(0);
            } else {
                Log.e(TAG, "Can not extract vatCalcMode for invoiceId = '" + invoiceID + "'");
            }
        }

        return vatCalcMode;
    }

    /**
     * As with getVatCalcMode, -1 means no header row matched.
     */
    static public int getPricePrecision(@NonNull String invoiceID) {
        int pricePrecision = -1;

        try (final Cursor c = MainDbProvider.query(String.format("SELECT PricePrecision FROM tblSalOutH WHERE Invoice_Id = '%s'", escapeLiteral(invoiceID)))) {
            if (c.moveToFirst()) {
                pricePrecision = c.getInt(0);
            } else {
                Log.e(TAG, "Can not extract pricePrecision for invoiceId = '" + invoiceID + "'");
            }
        }

        return pricePrecision;
    }
}
