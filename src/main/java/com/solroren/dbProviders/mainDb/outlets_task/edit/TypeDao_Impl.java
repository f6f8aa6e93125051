/*
 * Runs a caller-built SELECT and maps each row to a TypeModel from its TypeId and TypeName
 * columns. Queries that still hold an unfilled :name: token are refused first.
 */
package com.solroren.dbProviders.mainDb.outlets_task.edit;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class TypeDao_Impl extends TypeDao {
  @Override
  public List<TypeModel> getTypeModelList(String query) {
    if (query.matches(".*:[A-Za-z]\\w+:.*"))
    {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }

    try (Cursor _cursor = MainDbProvider.query(query)) {
      final List<TypeModel> _result = new ArrayList<>();
      final String[] colNames = _cursor.getColumnNames();
      // The result columns are TypeId and TypeName, but they land in fields named mSubjectTypeId
      // and mSubjectTypeName.
      final int _cursorIndexOfSubjectTypeId = MainDbProvider.getColumnIndex(colNames, "TypeId");
      final int _cursorIndexOfSubjectTypeName = MainDbProvider.getColumnIndex(colNames, "TypeName");
      while(_cursor.moveToNext()) {
        final TypeModel _item;
        _item = new TypeModel();
        // TypeId is read as an int with no null check, so only TypeName can come back as null.
        _item.mSubjectTypeId = _cursor.getInt(_cursorIndexOfSubjectTypeId);
        if (_cursor.isNull(_cursorIndexOfSubjectTypeName)) {
          _item.mSubjectTypeName = null;
        } else {
          _item.mSubjectTypeName = _cursor.getString(_cursorIndexOfSubjectTypeName);
        }
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    }
  }
}
