/*
 * Runs a caller-built SQL query and turns every row into a PartialPaymentsModel, returned in
 * cursor order as a read-only list. A query with an unreplaced :name: placeholder is refused
 * before the database is touched. Try-with-resources closes the cursor even if mapping throws.
 */
package com.solroren.dbProviders.mainDb.SWE.payment;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PartialPaymentsDao_Impl extends PartialPaymentsDao {

    @Override
    public List<PartialPaymentsModel> getPartialPaymentsList(String query) {
        // placeholders of the form :name: must be substituted before the query is run
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            // The name must be at least two characters, so ':olId:' is caught; the outer .* let it
            // sit anywhere in a single-line query.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        try (Cursor cursor = MainDbProvider.query(query)) {
            List<PartialPaymentsModel> list = new ArrayList<>();
            final String[] columnNames = cursor.getColumnNames();

            int productIdColumn = MainDbProvider.getColumnIndex(columnNames, "Product_Id");
            int productNameColumn = MainDbProvider.getColumnIndex(columnNames, "ProductName");
            int priceColumn = MainDbProvider.getColumnIndex(columnNames, "Price");
            // Quantity is read from the column named Product_qty, and ordered from the column
            // named Ordered.
            int quantityColumn = MainDbProvider.getColumnIndex(columnNames, "Product_qty");
            int orderedColumn = MainDbProvider.getColumnIndex(columnNames, "Ordered");

            while (cursor.moveToNext()) {
                PartialPaymentsModel model = new PartialPaymentsModel();
                // Numeric columns are read without a null check, unlike the product name.
                model.productId = cursor.getInt(productIdColumn);
                model.productName = cursor.isNull(productNameColumn) ? null : cursor.getString(productNameColumn);
                model.price = cursor.getDouble(priceColumn);
                model.quantity = cursor.getInt(quantityColumn);
                model.ordered = cursor.getInt(orderedColumn);
                list.add(model);
            }
            return Collections.unmodifiableList(list);
        }
    }
}
