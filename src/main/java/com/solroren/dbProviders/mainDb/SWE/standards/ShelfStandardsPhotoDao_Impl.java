/*
 * Maps the rows of a shelf standards photo query to ShelfStandardsPhotoModel objects, copying five
 * columns as nullable strings. A check that refuses leftover :Name: tokens runs first.
 * MainDbProvider then runs the query inside try-with-resources, so the cursor is closed on every
 * exit, and the list is returned as unmodifiable.
 */
package com.solroren.dbProviders.mainDb.SWE.standards;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ShelfStandardsPhotoDao_Impl extends ShelfStandardsPhotoDao {
    /**
     * Any text matching colon, letter, one or more word characters and colon makes this throw
     * IllegalArgumentException before the query runs; for example, :Photo: is refused.
     */
    @Override
    public List<ShelfStandardsPhotoModel> sqlShelfStandardsPhotoModels(String query) {
        // placeholders like :Name: must have been substituted before the query runs
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");
        try (Cursor _cursor = MainDbProvider.query(query)) {
            List<ShelfStandardsPhotoModel> _result = new ArrayList<ShelfStandardsPhotoModel>();
            final String[] _colNames = _cursor.getColumnNames();
            // The indexes come from the column names once, before the loop; Ol_ID maps to
            // outletBusinessKey.
            final int _cursorIndexOfOutletBusinessKey = MainDbProvider.getColumnIndex(_colNames, "Ol_ID");
            final int _cursorIndexOfShelfStandardID = MainDbProvider.getColumnIndex(_colNames, "ShelfStandardID");
            final int _cursorIndexOfShelfStandardName = MainDbProvider.getColumnIndex(_colNames, "ShelfStandardName");
            // ContentFileUniqueName and Hash are looked up like the other columns; both are read
            // as text.
            final int _cursorIndexOfContentFileUniqueName = MainDbProvider.getColumnIndex(_colNames, "ContentFileUniqueName");
            final int _cursorIndexOfHash = MainDbProvider.getColumnIndex(_colNames, "Hash");
            while (_cursor.moveToNext()) {
                final ShelfStandardsPhotoModel _entity = new ShelfStandardsPhotoModel();
                final String _tmpOutletBusinessKey;
                // Each of the five columns is checked with isNull, so a NULL cell leaves its field
                // null.
                _tmpOutletBusinessKey = _cursor.isNull(_cursorIndexOfOutletBusinessKey) ? null : _cursor.getString(_cursorIndexOfOutletBusinessKey);
                _entity.outletBusinessKey = _tmpOutletBusinessKey;
                final String _tmpShelfStandardID;
                _tmpShelfStandardID = _cursor.isNull(_cursorIndexOfShelfStandardID) ? null : _cursor.getString(_cursorIndexOfShelfStandardID);
                _entity.shelfStandardID = _tmpShelfStandardID;
                final String _tmpShelfStandardName;
                _tmpShelfStandardName = _cursor.isNull(_cursorIndexOfShelfStandardName) ? null : _cursor.getString(_cursorIndexOfShelfStandardName);
                _entity.shelfStandardName = _tmpShelfStandardName;
                final String _tmpContentFileUniqueName;
                _tmpContentFileUniqueName = _cursor.isNull(_cursorIndexOfContentFileUniqueName) ? null : _cursor.getString(_cursorIndexOfContentFileUniqueName);
                _entity.contentFileUniqueName = _tmpContentFileUniqueName;
                final String _tmpHash;
                // Hash is copied as text, with no check on its format or length.
                _tmpHash = _cursor.isNull(_cursorIndexOfHash) ? null : _cursor.getString(_cursorIndexOfHash);
                _entity.hash = _tmpHash;

                _result.add(_entity);
            }
            // The result is an unmodifiable view; an empty table gives an empty list.
            return Collections.unmodifiableList(_result);
        }
    }
}
