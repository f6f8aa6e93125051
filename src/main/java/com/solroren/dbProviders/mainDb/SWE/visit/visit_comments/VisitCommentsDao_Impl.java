/*
 * Runs a caller-built SQL string through MainDbProvider and copies each row into a
 * VisitCommentsModel, returning them as a read-only list in cursor order. A leftover placeholder
 * such as ":day:" raises IllegalArgumentException before any query runs. Try-with-resources closes
 * the cursor, including when mapping throws partway through the rows.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.visit_comments;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class VisitCommentsDao_Impl extends VisitCommentsDao {
  @java.lang.Override
  public List<VisitCommentsModel> getVisitCommentsList(String query) {
    // Rejects queries that still contain unreplaced :name: placeholders
    if(query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    try (Cursor _cursor = MainDbProvider.query(query)) {
      final List<VisitCommentsModel> _result = new ArrayList<VisitCommentsModel>();
      final String[] _columnNames = _cursor.getColumnNames();
      final int _cursorIndexOfOlCardId = MainDbProvider.getColumnIndex(_columnNames, "OLCard_Id");
      final int _cursorIndexOfOlCardDate = MainDbProvider.getColumnIndex(_columnNames, "OlCardDate");
      final int _cursorIndexOfComments = MainDbProvider.getColumnIndex(_columnNames, "Comments");
      final int _cursorIndexOfIsSynced = MainDbProvider.getColumnIndex(_columnNames, "IsSynced");
      while(_cursor.moveToNext()) {
        final VisitCommentsModel _item = new VisitCommentsModel();
        final long _tmpOlCard_Id;
        // OLCard_Id has no NULL check and is stored as a primitive long.
        _tmpOlCard_Id = _cursor.getLong(_cursorIndexOfOlCardId);
        _item.olCard_Id = _tmpOlCard_Id;
        final String _tmpOlCardDate;
        // The date and comment text stay strings, with SQL NULL passed through as null.
        if (_cursor.isNull(_cursorIndexOfOlCardDate)) {
          _tmpOlCardDate = null;
        } else {
          _tmpOlCardDate = _cursor.getString(_cursorIndexOfOlCardDate);
        }
        _item.olCardDate = _tmpOlCardDate;
        final String _tmpComments;
        if (_cursor.isNull(_cursorIndexOfComments)) {
          _tmpComments = null;
        } else {
          _tmpComments = _cursor.getString(_cursorIndexOfComments);
        }
        _item.comments = _tmpComments;
        final Boolean _tmpIsSynced;
        final Long _tmp;
        // IsSynced is kept three-state: NULL gives null, 0 gives false, and any other value such
        // as 1 or 5 gives true. Callers must handle a null Boolean before unboxing it.
        if (_cursor.isNull(_cursorIndexOfIsSynced)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfIsSynced);
        }
        _tmpIsSynced = _tmp == null ? null : _tmp != 0L;
        _item.isSynced = _tmpIsSynced;
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    }
  }
}
