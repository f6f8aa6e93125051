/*
 * Both methods share one path: refuse SQL with an unreplaced :name: placeholder, run it, read the
 * UserType_Name column from every row and return the names as a read-only list. The two methods
 * have the same body, so the caller's SQL alone decides whether executor or confirmator types come
 * back.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class BindingUserTypeDao_Impl extends BindingUserTypeDao {

    @Override
    public List<BindingUserTypeModel> getExecutorsTypesList(String sql) {
        // Matches a leftover token such as :olId: (a colon, a letter, at least one more word
        // character, then a colon) and throws before any query runs.
        if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final String _sql = sql;
        try (Cursor _cursor = MainDbProvider.query(_sql)) {
            final List<BindingUserTypeModel> _result = new ArrayList<BindingUserTypeModel>();
            String[] _cursorIndexOfColumnNames = _cursor.getColumnNames();
            // Each row must carry a column named UserType_Name; a NULL value becomes a null name
            // in the model.
            final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "UserType_Name");

            while (_cursor.moveToNext()) {
                final BindingUserTypeModel _item;
                _item = new BindingUserTypeModel();
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.userTypeName = null;
                } else {
                    _item.userTypeName = _cursor.getString(_cursorIndexOfName);
                }
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }

    @Override
    public List<BindingUserTypeModel> getConfirmatorsTypesList(String sql) {
        // Same placeholder check as for executors.
        if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final String _sql = sql;
        try (Cursor _cursor = MainDbProvider.query(_sql)) {
            final List<BindingUserTypeModel> _result = new ArrayList<BindingUserTypeModel>();
            String[] _cursorIndexOfColumnNames = _cursor.getColumnNames();
            final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "UserType_Name");

            while (_cursor.moveToNext()) {
                final BindingUserTypeModel _item;
                _item = new BindingUserTypeModel();
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.userTypeName = null;
                } else {
                    _item.userTypeName = _cursor.getString(_cursorIndexOfName);
                }
                _result.add(_item);
            }
            // An empty result gives an empty list, and duplicate names in the SQL result are kept.
            return Collections.unmodifiableList(_result);
        }
    }
}
