/*
 * Runs a caller-built SQL string on the main database and maps each row's TypeKey and TypeName
 * into a DailyPlansTypesModel. It returns the rows as a read-only list and closes the cursor in
 * finally.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.daily_plans;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DailyPlansTypesDao_Impl extends DailyPlansTypesDao {
    DailyPlansTypesDao_Impl() {
    }

    @Override
    public List<DailyPlansTypesModel> getDailyPlansTypesList(String query) {
        // Reject queries that still contain unreplaced :placeholder: markers
        if (!!query.matches(".*:[A-Za-z]\\w+:.*")) {
            // Same placeholder screen as the other readers: ':type:' is rejected, while ':t:'
            // passes because the pattern needs two characters between the colons.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        } else {
            Cursor _cursor = MainDbProvider.query(query);
            try {
                ArrayList _result = new ArrayList();
                String[] colNames = _cursor.getColumnNames();
                int _cursorIndexOfKey = MainDbProvider.getColumnIndex(colNames, "TypeKey");
                int _cursorIndexOfName = MainDbProvider.getColumnIndex(colNames, "TypeName");

                while(_cursor.moveToNext()) {
                    DailyPlansTypesModel _item = new DailyPlansTypesModel();
                    // The key is read without a null check; only the name is tested with isNull.
                    _item.key = _cursor.getInt(_cursorIndexOfKey);
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _item.name = null;
                    } else {
                        _item.name = _cursor.getString(_cursorIndexOfName);
                    }

                    _result.add(_item);
                }

                // No rows gives an empty list, not null.
                List<DailyPlansTypesModel> result = Collections.unmodifiableList(_result);
                return result;
            } finally {
                _cursor.close();
            }
        }
    }
}
