/*
 * Runs a caller-built SQL query and maps each row into a PrintModel with product id, name, price,
 * quantity, discount and VAT, returned in cursor order as a read-only list. Queries with an
 * unreplaced :name: placeholder are refused first, and try-with-resources closes the cursor even
 * on failure.
 */
package com.solroren.dbProviders.mainDb.SWE.payment;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PrintDao_Impl extends PrintDao {

    @Override
    public List<PrintModel> getProdToPrint(String query) {
        // placeholders of the form :name: must be substituted before the query is run
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            // A name of two or more characters such as ':olId:' triggers this, anywhere in a
            // single-line query.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        try (Cursor cursor = MainDbProvider.query(query)) {
            List<PrintModel> list = new ArrayList<>();
            final String[] columnNames = cursor.getColumnNames();

            int productIdColumn = MainDbProvider.getColumnIndex(columnNames, "Product_Id");
            int nameColumn = MainDbProvider.getColumnIndex(columnNames, "name");
            int priceColumn = MainDbProvider.getColumnIndex(columnNames, "price");
            int qtyColumn = MainDbProvider.getColumnIndex(columnNames, "qty");
            int totalDiscAmountColumn = MainDbProvider.getColumnIndex(columnNames, "totalDiscAmount");
            int vatColumn = MainDbProvider.getColumnIndex(columnNames, "VAT");

            while (cursor.moveToNext()) {
                PrintModel model = new PrintModel();
                model.productId = cursor.getInt(productIdColumn);
                model.prodName = cursor.isNull(nameColumn) ? null : cursor.getString(nameColumn);
                model.prodPrice = cursor.getDouble(priceColumn);
                // Quantity is read as a double, so fractional amounts such as 1.5 pass through
                // unrounded.
                model.prodQty = cursor.getDouble(qtyColumn);
                model.totalDiscAmount = cursor.getDouble(totalDiscAmountColumn);
                model.vat = cursor.getDouble(vatColumn);
                list.add(model);
            }
            return Collections.unmodifiableList(list);
        }
    }
}
