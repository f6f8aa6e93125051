/*
 * Runs a caller-built SQL query and maps every row into a PaymentsModel, returning them in cursor
 * order as a read-only list. A query still holding a :name: placeholder is refused before it runs.
 * All ten column positions are resolved by name before the loop, and try-with-resources closes the
 * cursor even if a row fails to map.
 */
package com.solroren.dbProviders.mainDb.SWE.payment;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PaymentsDao_Impl extends PaymentsDao {

    @Override
    public List<PaymentsModel> getPaymentsList(String query) {
        // placeholders of the form :name: must be substituted before the query is run
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            // ':olId:' is caught since the name has two or more characters; the outer .* let the
            // placeholder sit anywhere in a single-line query.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        try (Cursor cursor = MainDbProvider.query(query)) {
            List<PaymentsModel> list = new ArrayList<>();
            final String[] columnNames = cursor.getColumnNames();

            int paymentIdColumn = MainDbProvider.getColumnIndex(columnNames, "PaymentID");
            int paymentDateColumn = MainDbProvider.getColumnIndex(columnNames, "PaymentDate");
            int totalSumColumn = MainDbProvider.getColumnIndex(columnNames, "TotalSum");
            int orderNoColumn = MainDbProvider.getColumnIndex(columnNames, "OrderNo");
            int invoiceNoColumn = MainDbProvider.getColumnIndex(columnNames, "InvoiceNo");
            int syncStatusColumn = MainDbProvider.getColumnIndex(columnNames, "SyncStatus");
            int hasUnboundPaymentsColumn = MainDbProvider.getColumnIndex(columnNames, "HasUnboundPayments");
            int canBeMarkedColumn = MainDbProvider.getColumnIndex(columnNames, "canBeMarked");
            int plannedPaymentColumn = MainDbProvider.getColumnIndex(columnNames, "PlannedPayment");
            int encashmentCompletedColumn = MainDbProvider.getColumnIndex(columnNames, "EncashmentCompleted");

            while (cursor.moveToNext()) {
                PaymentsModel model = new PaymentsModel();
                model.paymentId = cursor.isNull(paymentIdColumn) ? null : cursor.getString(paymentIdColumn);
                // PaymentDate is taken as a raw double and stored unchanged; no conversion to a
                // calendar date happens here.
                model.paymentDateJulian = cursor.getDouble(paymentDateColumn);
                model.totalSum = cursor.getDouble(totalSumColumn);
                model.orderNo = cursor.getLong(orderNoColumn);
                model.invoiceNo = cursor.isNull(invoiceNoColumn) ? null : cursor.getString(invoiceNoColumn);
                // SyncStatus is narrowed to short; only paymentId and invoiceNo keep a null, and
                // every other column is read as a number.
                model.syncStatus = cursor.getShort(syncStatusColumn);
                // These four flags are true for any nonzero integer, so 1 and -1 both read as
                // true.
                model.hasUnboundPayments = cursor.getLong(hasUnboundPaymentsColumn) != 0L;
                model.mCanBeMarked = cursor.getLong(canBeMarkedColumn) != 0L;
                model.mPlannedPayment = cursor.getLong(plannedPaymentColumn) != 0L;
                model.mEncashmentCompleted = cursor.getLong(encashmentCompletedColumn) != 0L;
                list.add(model);
            }
            return Collections.unmodifiableList(list);
        }
    }
}
