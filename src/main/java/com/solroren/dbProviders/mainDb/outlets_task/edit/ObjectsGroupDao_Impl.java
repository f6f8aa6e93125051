/*
 * Runs a caller-built SELECT and maps each row to an ObjectsGroupModel with an integer id, a
 * nullable name and a hasParent flag. Queries still carrying an unfilled :name: token are refused
 * before any database work.
 */
package com.solroren.dbProviders.mainDb.outlets_task.edit;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ObjectsGroupDao_Impl extends ObjectsGroupDao {
  @Override
  public List<ObjectsGroupModel> getObjectGroupList(String query) {
    if (query.matches(".*:[A-Za-z]\\w+:.*"))
    {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }

    try (Cursor _cursor = MainDbProvider.query(query)) {
      final List<ObjectsGroupModel> _result = new ArrayList<>();
      final String[] colNames = _cursor.getColumnNames();
      final int _cursorIndexOfGroupId = MainDbProvider.getColumnIndex(colNames, "GroupId");
      final int _cursorIndexOfGroupName = MainDbProvider.getColumnIndex(colNames, "GroupName");
      final int _cursorIndexOfHasParent = MainDbProvider.getColumnIndex(colNames, "hasParent");
      while(_cursor.moveToNext()) {
        final ObjectsGroupModel _item;
        _item = new ObjectsGroupModel();
        // GroupId is read as an int with no null check, unlike GroupName.
        _item.mGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _item.mGroupName = null;
        } else {
          _item.mGroupName = _cursor.getString(_cursorIndexOfGroupName);
        }
        // Any nonzero hasParent value counts as true, so 1 or 2 give true and 0 gives false.
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfHasParent);
        _item.mHasParent = _tmp != 0L;
        _result.add(_item);
      }
      // Callers get a read-only list, and an empty result yields an empty list, not null.
      return Collections.unmodifiableList(_result);
    }
  }
}
