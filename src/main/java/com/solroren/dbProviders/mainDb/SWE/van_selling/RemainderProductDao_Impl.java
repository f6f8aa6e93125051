/*
 * Turns the rows of the given SQL into RemainderProductModel objects with product id, name, weight
 * flag and stock. A query still holding a :name: placeholder is rejected. Column indices are
 * resolved once from the cursor, and the cursor is closed when the method returns or throws.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class RemainderProductDao_Impl extends RemainderProductDao {

    @Override
    public List<RemainderProductModel> getRemainderProductList(String sql) {
        // For example, :storeId: left in the text throws IllegalArgumentException, while :a: does
        // not because two or more characters are needed between the colons.
        if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        try (Cursor cursor = MainDbProvider.query(sql)) {
            List<RemainderProductModel> result = new ArrayList<>();
            String[] names = cursor.getColumnNames();
            // The query must expose the id column under the name _id.
            int nameMProductId = MainDbProvider.getColumnIndex(names, "_id");
            int nameProductName = MainDbProvider.getColumnIndex(names, "Name");
            int typeIsProductWeight = MainDbProvider.getColumnIndex(names, "IsProductWeight");
            int typeStock = MainDbProvider.getColumnIndex(names, "Stock");

            while (cursor.moveToNext()) {
                RemainderProductModel item = new RemainderProductModel();

                item.mProductId = cursor.getInt(nameMProductId);
                item.productName = cursor.isNull(nameProductName) ? null : cursor.getString(nameProductName);
                // Any nonzero stored value means the product is sold by weight.
                item.isProductWeight = cursor.getLong(typeIsProductWeight) != 0;
                // The Stock column lands in the field named number.
                item.number = cursor.getDouble(typeStock);

                result.add(item);
            }

            return Collections.unmodifiableList(result);
        }
    }
}
