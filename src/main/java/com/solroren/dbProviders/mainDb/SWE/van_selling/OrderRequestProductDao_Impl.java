/*
 * Maps the rows of a caller-built SQL query to OrderRequestProductModel objects carrying stock
 * levels, quantity, weight flag and consumer unit. The query is checked for leftover :name:
 * placeholders and run through MainDbProvider. All seven column positions are resolved once from
 * the cursor's column names before the row loop, and try-with-resources closes the cursor when the
 * method returns or throws.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class OrderRequestProductDao_Impl extends OrderRequestProductDao {

    @Override
    public List<OrderRequestProductModel> getOrderRequestProductList(String sql) {
        // Throws before querying when a token such as :vanId: survives, which means the caller did
        // not substitute it.
        if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        try (Cursor cursor = MainDbProvider.query(sql)) {
            List<OrderRequestProductModel> result = new ArrayList<>();
            String[] names = cursor.getColumnNames();
            int nameProductId = MainDbProvider.getColumnIndex(names, "Id");
            int nameProductName = MainDbProvider.getColumnIndex(names, "Name");
            int typeWarehouseStocks = MainDbProvider.getColumnIndex(names, "WarehouseStocks");
            int typeVanStocks = MainDbProvider.getColumnIndex(names, "VanStocks");
            int typeQty = MainDbProvider.getColumnIndex(names, "Qty");
            int typeIsWeight = MainDbProvider.getColumnIndex(names, "IsWeight");
            int typeConsumerUnitId = MainDbProvider.getColumnIndex(names, "ConsumerUnitId");

            while (cursor.moveToNext()) {
                OrderRequestProductModel item = new OrderRequestProductModel();

                item.productId = cursor.getInt(nameProductId);
                // Only the name is checked for NULL; the remaining values go into primitive
                // fields.
                item.productName = cursor.isNull(nameProductName) ? null : cursor.getString(nameProductName);
                item.warehouseStocks = cursor.getDouble(typeWarehouseStocks);
                item.vanStocks = cursor.getDouble(typeVanStocks);
                item.qty = cursor.getDouble(typeQty);
                // IsWeight is stored as an integer, and any nonzero value maps to true.
                item.isWeight = cursor.getLong(typeIsWeight) != 0;
                item.consumerUnitId = cursor.getInt(typeConsumerUnitId);

                result.add(item);
            }

            // An empty cursor yields an empty list, and callers cannot add or remove entries.
            return Collections.unmodifiableList(result);
        }
    }
}
