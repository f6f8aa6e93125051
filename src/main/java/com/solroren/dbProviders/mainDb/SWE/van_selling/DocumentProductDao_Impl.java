/*
 * Executes the given SQL and maps each row to a DocumentProductModel holding product id, name and
 * quantity. SQL that still contains a :name: placeholder is refused before any query runs, and
 * try-with-resources closes the cursor whether mapping succeeds or throws.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DocumentProductDao_Impl extends DocumentProductDao {

    @Override
    public List<DocumentProductModel> getDocumentProductList(String sql) {
        // For example, WHERE doc = :docId: throws, while a time literal like 12:30:00 passes
        // because the text after a colon must start with a letter.
        if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        try (Cursor cursor = MainDbProvider.query(sql)) {
            List<DocumentProductModel> result = new ArrayList<>();
            String[] names = cursor.getColumnNames();
            int nameProductId = MainDbProvider.getColumnIndex(names, "_Id");
            int nameProductName = MainDbProvider.getColumnIndex(names, "Name");
            int typeQuantity = MainDbProvider.getColumnIndex(names, "Product_qty");

            while (cursor.moveToNext()) {
                DocumentProductModel item = new DocumentProductModel();

                item.productId = cursor.getInt(nameProductId);
                // Only the name is checked for NULL so it stays null; id and quantity are
                // primitives.
                item.productName = cursor.isNull(nameProductName) ? null : cursor.getString(nameProductName);
                item.quantity = cursor.getFloat(typeQuantity);

                result.add(item);
            }

            return Collections.unmodifiableList(result);
        }
    }
}
