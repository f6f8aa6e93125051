/*
 * Runs a caller-built SELECT on the main database and maps each row to an ObjectModel holding its
 * Name and ParentName text. The query is screened for leftover placeholder tokens before it runs.
 * The cursor is closed when the method returns or throws.
 */
package com.solroren.dbProviders.mainDb.outlets_task.edit;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ObjectDao_Impl extends ObjectDao {
  @Override
  public List<ObjectModel> getObjectsList(String query) {
    // A token such as :taskId: matches and throws, but a single letter between colons, like :a:,
    // does not; a null query fails here with NullPointerException.
    if (query.matches(".*:[A-Za-z]\\w+:.*"))
    {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }

    try (Cursor _cursor = MainDbProvider.query(query)) {
      final List<ObjectModel> _result = new ArrayList<>();
      final String[] colNames = _cursor.getColumnNames();
      final int _cursorIndexOfName = MainDbProvider.getColumnIndex(colNames, "Name");
      final int _cursorIndexOfParentName = MainDbProvider.getColumnIndex(colNames, "ParentName");
      while(_cursor.moveToNext()) {
        final ObjectModel _item;
        _item = new ObjectModel();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.mName = null;
        } else {
          _item.mName = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfParentName)) {
          _item.mParentName = null;
        } else {
          _item.mParentName = _cursor.getString(_cursorIndexOfParentName);
        }
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    }
  }
}
