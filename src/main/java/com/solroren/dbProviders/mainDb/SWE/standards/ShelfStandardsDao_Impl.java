/*
 * Turns the rows of a shelf standard detail query into ShelfStandardsModel objects, one per row.
 * It copies three nullable string columns and five int columns. A check that refuses leftover
 * :Name: tokens runs before MainDbProvider executes the query. The cursor is closed through
 * try-with-resources, and the list is handed back as unmodifiable.
 */
package com.solroren.dbProviders.mainDb.SWE.standards;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ShelfStandardsDao_Impl extends ShelfStandardsDao {
    /**
     * The regex needs a colon, a letter, at least one more word character and a colon, so :Outlet:
     * throws and :X: does not. The quoted outlet id is part of the tested text.
     */
    @Override
    public List<ShelfStandardsModel> sqlShelfStandardsModels(String query) {
        // placeholders like :Name: must have been substituted before the query runs
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");
        try (Cursor _cursor = MainDbProvider.query(query)) {
            List<ShelfStandardsModel> _result = new ArrayList<ShelfStandardsModel>();
            final String[] _colNames = _cursor.getColumnNames();
            // With SELECT *, each index is found by name once before the loop. Column order in the
            // table does not affect the mapping.
            final int _cursorIndexOfShelfStandardDetailId = MainDbProvider.getColumnIndex(_colNames, "ShelfStandardDetailId");
            final int _cursorIndexOfOutletBusinessKey = MainDbProvider.getColumnIndex(_colNames, "Ol_ID");
            final int _cursorIndexOfShelfStandardID = MainDbProvider.getColumnIndex(_colNames, "ShelfStandardID");
            final int _cursorIndexOfShelfStandardName = MainDbProvider.getColumnIndex(_colNames, "ShelfStandardName");
            final int _cursorIndexOfProductId = MainDbProvider.getColumnIndex(_colNames, "Product_ID");
            final int _cursorIndexOfShelfIndex = MainDbProvider.getColumnIndex(_colNames, "ShelfIndex");
            final int _cursorIndexOfShelfPlaceIndex = MainDbProvider.getColumnIndex(_colNames, "ShelfPlaceIndex");
            final int _cursorIndexOfFacingLevel = MainDbProvider.getColumnIndex(_colNames, "FacingLevel");
            // One model is created per row; when the cursor is empty the loop body never runs.
            while (_cursor.moveToNext()) {
                final ShelfStandardsModel _entity = new ShelfStandardsModel();
                final int _tmpShelfStandardDetailId;
                // The id is read as an int without an isNull check, because the field is a
                // primitive.
                _tmpShelfStandardDetailId = _cursor.getInt(_cursorIndexOfShelfStandardDetailId);
                _entity.shelfStandardDetailId = _tmpShelfStandardDetailId;
                final String _tmpOutletBusinessKey;
                // Ol_ID becomes outletBusinessKey, and a NULL cell leaves it null, as for the
                // other two string columns.
                _tmpOutletBusinessKey = _cursor.isNull(_cursorIndexOfOutletBusinessKey) ? null : _cursor.getString(_cursorIndexOfOutletBusinessKey);
                _entity.outletBusinessKey = _tmpOutletBusinessKey;
                final String _tmpShelfStandardID;
                _tmpShelfStandardID = _cursor.isNull(_cursorIndexOfShelfStandardID) ? null : _cursor.getString(_cursorIndexOfShelfStandardID);
                _entity.shelfStandardID = _tmpShelfStandardID;
                final String _tmpShelfStandardName;
                _tmpShelfStandardName = _cursor.isNull(_cursorIndexOfShelfStandardName) ? null : _cursor.getString(_cursorIndexOfShelfStandardName);
                _entity.shelfStandardName = _tmpShelfStandardName;
                final int _tmpProductId;
                // Product_ID, ShelfIndex, ShelfPlaceIndex and FacingLevel all use getInt with no
                // isNull check, matching their primitive int fields.
                _tmpProductId = _cursor.getInt(_cursorIndexOfProductId);
                _entity.productId = _tmpProductId;
                final int _tmpShelfIndex;
                _tmpShelfIndex = _cursor.getInt(_cursorIndexOfShelfIndex);
                _entity.shelfIndex = _tmpShelfIndex;
                final int _tmpShelfPlaceIndex;
                _tmpShelfPlaceIndex = _cursor.getInt(_cursorIndexOfShelfPlaceIndex);
                _entity.shelfPlaceIndex = _tmpShelfPlaceIndex;
                final int _tmpFacingLevel;
                _tmpFacingLevel = _cursor.getInt(_cursorIndexOfFacingLevel);
                _entity.facingLevel = _tmpFacingLevel;

                _result.add(_entity);
            }
            // The caller receives a list view that rejects changes.
            return Collections.unmodifiableList(_result);
        }
    }
}
