/*
 * Maps the rows of a product availability target query to ProductAvailabilityTargetModel objects.
 * Three columns are copied as nullable strings, and Product_ID and Qty are copied as ints. A
 * placeholder check runs before MainDbProvider executes the query. The cursor is closed by
 * try-with-resources, and the filled list is returned as unmodifiable.
 */
package com.solroren.dbProviders.mainDb.SWE.standards;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ProductAvailabilityTargetDao_Impl extends ProductAvailabilityTargetDao {
    /**
     * Throws IllegalArgumentException if any text matching colon, letter, word characters, colon
     * remains, for example :Outlet:. The escaped outlet id counts too, so an id containing :ab: is
     * also refused.
     */
    @Override
    public List<ProductAvailabilityTargetModel> sqlProductAvailabilityTargetModels(
            String query) {
        // placeholders like :Name: must have been substituted before the query runs
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");
        try (Cursor _cursor = MainDbProvider.query(query)) {
            List<ProductAvailabilityTargetModel> _result = new ArrayList<ProductAvailabilityTargetModel>();
            final String[] _colNames = _cursor.getColumnNames();
            // The indexes are resolved once from the column names before iterating, and Ol_ID is
            // mapped to outletBusinessKey.
            final int _cursorIndexOfOutletBusinessKey = MainDbProvider.getColumnIndex(_colNames, "Ol_ID");
            final int _cursorIndexOfShelfStandardID = MainDbProvider.getColumnIndex(_colNames, "ShelfStandardID");
            final int _cursorIndexOfShelfStandardName = MainDbProvider.getColumnIndex(_colNames, "ShelfStandardName");
            final int _cursorIndexOfProductId = MainDbProvider.getColumnIndex(_colNames, "Product_ID");
            final int _cursorIndexOfQty = MainDbProvider.getColumnIndex(_colNames, "Qty");
            while (_cursor.moveToNext()) {
                final ProductAvailabilityTargetModel _entity = new ProductAvailabilityTargetModel();
                final String _tmpOutletBusinessKey;
                // The string columns use an isNull check, so a NULL cell stays null in the model.
                _tmpOutletBusinessKey = _cursor.isNull(_cursorIndexOfOutletBusinessKey) ? null : _cursor.getString(_cursorIndexOfOutletBusinessKey);
                _entity.outletBusinessKey = _tmpOutletBusinessKey;
                final String _tmpShelfStandardID;
                _tmpShelfStandardID = _cursor.isNull(_cursorIndexOfShelfStandardID) ? null : _cursor.getString(_cursorIndexOfShelfStandardID);
                _entity.shelfStandardID = _tmpShelfStandardID;
                final String _tmpShelfStandardName;
                _tmpShelfStandardName = _cursor.isNull(_cursorIndexOfShelfStandardName) ? null : _cursor.getString(_cursorIndexOfShelfStandardName);
                _entity.shelfStandardName = _tmpShelfStandardName;
                final int _tmpProductId;
                // The primitive int fields cannot hold null, so Product_ID and Qty are read with
                // getInt and no isNull check.
                _tmpProductId = _cursor.getInt(_cursorIndexOfProductId);
                _entity.productId = _tmpProductId;
                final int _tmpQty;
                _tmpQty = _cursor.getInt(_cursorIndexOfQty);
                _entity.qty = _tmpQty;

                _result.add(_entity);
            }
            // The result is an unmodifiable view; zero rows give an empty list.
            return Collections.unmodifiableList(_result);
        }
    }
}
