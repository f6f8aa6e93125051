/*
 * Sums one outlet's sales totals over a date window into an InvoiceModel of text values; the
 * outlet id is bound to ?1 rather than spliced into the SQL.
 */
package com.solroren.dbProviders.mainDb.SWE.payment;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class InvoiceDao_Impl extends InvoiceDao {

    @Override
    public InvoiceModel getInvoiceModel(long olId) {
        // On the 1st of a month the window is the whole previous month, otherwise the 1st through
        // yesterday, so on the 10th it is the 1st to the 9th; TotalSum rows 100 and -30 give
        // shipped 100, returned -30, selling 70.
        final String query =
        "SELECT " +
        "sum(case when TotalSum > 0 then TotalSum else 0 end) as shipped, " +
        "sum(case when TotalSum < 0 then TotalSum else 0 end) as returned, " +
        "sum(TotalSum) as selling " +
        "FROM tblSalOutH WHERE Ol_Id = ?1 " +
        "AND CASE WHEN date('now','start of day') = date('now','start of month') " +
        "THEN (SELECT date(Date)) BETWEEN date('now','start of month','-1 month') AND date('now','start of month', '-1 day') " +
        "ELSE (SELECT date(Date)) BETWEEN date('now','start of month') AND date('now','-1 day') END";

        InvoiceModel model = null;
        try (Cursor cursor = MainDbProvider.query(query, olId)) {
            if (cursor.moveToFirst()) {
                final String[] columnNames = cursor.getColumnNames();

                int invoiceShippedColumn = MainDbProvider.getColumnIndex(columnNames, "shipped");
                int invoiceReturnedColumn = MainDbProvider.getColumnIndex(columnNames, "returned");
                int invoiceSellingColumn = MainDbProvider.getColumnIndex(columnNames, "selling");

                model = new InvoiceModel();
                // With no matching rows the aggregate still yields one row, so the model comes
                // back with null fields.
                model.shipped = cursor.isNull(invoiceShippedColumn) ? null : cursor.getString(invoiceShippedColumn);
                model.returned = cursor.isNull(invoiceReturnedColumn) ? null : cursor.getString(invoiceReturnedColumn);
                model.selling = cursor.isNull(invoiceSellingColumn) ? null : cursor.getString(invoiceSellingColumn);

                return model;
            }
        }

        return model;
    }
}
