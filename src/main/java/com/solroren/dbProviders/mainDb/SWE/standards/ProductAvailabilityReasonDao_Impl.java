/*
 * Maps the rows of a product availability reason query to ProductAvailabilityReasonModel objects,
 * one per row, and copies all five columns as nullable strings. The query must first pass a check
 * that refuses leftover :Name: tokens. It then runs through MainDbProvider inside
 * try-with-resources, so the cursor is closed whether mapping finishes or throws. The collected
 * list is returned wrapped as unmodifiable.
 */
package com.solroren.dbProviders.mainDb.SWE.standards;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ProductAvailabilityReasonDao_Impl extends ProductAvailabilityReasonDao {
    /**
     * The whole query is tested, including the escaped outlet id. An id such as ab:cd1:x contains
     * :cd1: and makes the call throw IllegalArgumentException, even though the caller built the
     * query correctly.
     */
    @Override
    public List<ProductAvailabilityReasonModel> sqlProductAvailabilityReasonModels(String query) {
        // placeholders like :Name: must have been substituted before the query runs
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");
        try (Cursor _cursor = MainDbProvider.query(query)) {
            List<ProductAvailabilityReasonModel> _result = new ArrayList<ProductAvailabilityReasonModel>();
            final String[] _colNames = _cursor.getColumnNames();
            // Ol_ID is stored in outletBusinessKey. All five indexes are resolved once by name
            // before the loop rather than once per row.
            final int _cursorIndexOfOutletBusinessKey = MainDbProvider.getColumnIndex(_colNames, "Ol_ID");
            final int _cursorIndexOfShelfStandardID = MainDbProvider.getColumnIndex(_colNames, "ShelfStandardID");
            final int _cursorIndexOfShelfStandardName = MainDbProvider.getColumnIndex(_colNames, "ShelfStandardName");
            final int _cursorIndexOfReasonId = MainDbProvider.getColumnIndex(_colNames, "ReasonId");
            final int _cursorIndexOfReasonName = MainDbProvider.getColumnIndex(_colNames, "ReasonName");
            // moveToNext starts before the first row and returns false once the rows run out, so
            // an empty result never enters the loop.
            while (_cursor.moveToNext()) {
                final ProductAvailabilityReasonModel _entity = new ProductAvailabilityReasonModel();
                final String _tmpOutletBusinessKey;
                // Each column is checked with isNull before getString, so a NULL cell leaves the
                // matching field null. The same pattern repeats for the other four columns.
                _tmpOutletBusinessKey = _cursor.isNull(_cursorIndexOfOutletBusinessKey) ? null : _cursor.getString(_cursorIndexOfOutletBusinessKey);
                _entity.outletBusinessKey = _tmpOutletBusinessKey;
                final String _tmpShelfStandardID;
                _tmpShelfStandardID = _cursor.isNull(_cursorIndexOfShelfStandardID) ? null : _cursor.getString(_cursorIndexOfShelfStandardID);
                _entity.shelfStandardID = _tmpShelfStandardID;
                final String _tmpShelfStandardName;
                _tmpShelfStandardName = _cursor.isNull(_cursorIndexOfShelfStandardName) ? null : _cursor.getString(_cursorIndexOfShelfStandardName);
                _entity.shelfStandardName = _tmpShelfStandardName;
                final String _tmpReasonId;
                _tmpReasonId = _cursor.isNull(_cursorIndexOfReasonId) ? null : _cursor.getString(_cursorIndexOfReasonId);
                _entity.reasonId = _tmpReasonId;
                final String _tmpReasonName;
                _tmpReasonName = _cursor.isNull(_cursorIndexOfReasonName) ? null : _cursor.getString(_cursorIndexOfReasonName);
                _entity.reasonName = _tmpReasonName;

                _result.add(_entity);
            }
            // The caller gets a view that rejects add and remove; an empty result gives an empty
            // list.
            return Collections.unmodifiableList(_result);
        }
    }
}
