/*
 * Runs a caller-built SELECT and maps each row to a SubjectsModel with a text id, a name and a
 * checked flag. The placeholder screen, the per-row mapping and the read-only result follow the
 * same steps as the other list DAOs in this package.
 */
package com.solroren.dbProviders.mainDb.outlets_task.edit;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SubjectsDao_Impl extends SubjectsDao {
  @Override
  public List<SubjectsModel> getSubjectsModelList(String query) {
    if (query.matches(".*:[A-Za-z]\\w+:.*"))
    {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }

    try (Cursor _cursor = MainDbProvider.query(query)) {
      final List<SubjectsModel> _result = new ArrayList<>();
      final String[] colNames = _cursor.getColumnNames();
      // Column positions are looked up by name once, before the loop, so the order of columns in
      // the SELECT does not change the mapping.
      final int _cursorIndexOfId = MainDbProvider.getColumnIndex(colNames, "Id");
      final int _cursorIndexOfName = MainDbProvider.getColumnIndex(colNames, "Name");
      final int _cursorIndexOfIsChecked = MainDbProvider.getColumnIndex(colNames, "IsChecked");
      while(_cursor.moveToNext()) {
        final SubjectsModel _item;
        _item = new SubjectsModel();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.mId = null;
        } else {
          _item.mId = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.mName = null;
        } else {
          _item.mName = _cursor.getString(_cursorIndexOfName);
        }
        // An IsChecked of 0 becomes false and any other integer becomes true.
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfIsChecked);
        _item.mIsChecked = _tmp != 0L;
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    }
  }
}
