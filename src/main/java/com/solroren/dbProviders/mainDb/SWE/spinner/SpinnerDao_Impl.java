/*
 * Runs a SQL string supplied by the caller and turns each row into a SpinnerItemModel that holds
 * the ColumnId and ColumnName values as text. Before running, the query is rejected if it still
 * holds a :Name:-style token. The cursor is closed by try-with-resources on every exit, and the
 * rows come back as a read-only list.
 */
package com.solroren.dbProviders.mainDb.SWE.spinner;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SpinnerDao_Impl extends SpinnerDao {
    /**
     * The check matches a colon, a letter, one or more word characters and another colon anywhere
     * in the text. For example, WHERE x = :Id: throws IllegalArgumentException before any database
     * call, while :A: passes, because \w+ needs at least one character after the letter.
     */
    @Override
    public List<SpinnerItemModel> getSpinnerItemModels(String query) {
        // placeholders like :Name: must have been substituted before the query runs
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");
        try (Cursor _cursor = MainDbProvider.query(query)) {
            List<SpinnerItemModel> _result = new ArrayList<SpinnerItemModel>();
            final String[] _colNames = _cursor.getColumnNames();
            // Both indexes are found once from the column names before the loop, so the query is
            // expected to return columns named ColumnId and ColumnName.
            final int _cursorIndexOfId = MainDbProvider.getColumnIndex(_colNames, "ColumnId");
            final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_colNames, "ColumnName");
            while (_cursor.moveToNext()) {
                final SpinnerItemModel _entity = new SpinnerItemModel();
                final String _tmpId;
                // isNull is checked first, so a NULL cell leaves the field null.
                _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
                _entity.mId = _tmpId;
                final String _tmpName;
                _tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
                _entity.mName = _tmpName;

                _result.add(_entity);
            }
            // Zero rows give an empty list. In every case callers cannot add or remove entries.
            return Collections.unmodifiableList(_result);
        }
    }
}
