/*
 * Runs a caller-built SELECT and maps each row to a GroupModel holding template and outlet
 * identifiers, name and address, an end date, ownership and content flags, and several counters.
 * After the placeholder screen the cursor is opened and all thirteen column positions are resolved
 * once. Each row is then copied field by field into a read-only list, and the cursor is closed on
 * return or exception.
 */
package com.solroren.dbProviders.mainDb.outlets_task.journal;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class GroupListDao_Impl extends GroupListDao {
  @Override
  public List<GroupModel> getGroupsList(String query) {
    // Throws for a query whose text still contains a :name: token, as in WHERE
    // TaskTemplateId=:taskId:, before the database is touched.
    if (query.matches(".*:[A-Za-z]\\w+:.*"))
    {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }

    try (Cursor _cursor = MainDbProvider.query(query)) {
      final List<GroupModel> _result = new ArrayList<>();
      final String[] colNames = _cursor.getColumnNames();
      final int _cursorIndexOfTaskTemplateId = MainDbProvider.getColumnIndex(colNames, "TaskTemplateId");
      final int _cursorIndexOfOLId = MainDbProvider.getColumnIndex(colNames, "OL_Id");
      final int _cursorIndexOfName = MainDbProvider.getColumnIndex(colNames, "Name");
      final int _cursorIndexOfOLAddress = MainDbProvider.getColumnIndex(colNames, "OLAddress");
      final int _cursorIndexOfEndDate = MainDbProvider.getColumnIndex(colNames, "EndDate");
      final int _cursorIndexOfIsOwner = MainDbProvider.getColumnIndex(colNames, "isOwner");
      final int _cursorIndexOfHasContent = MainDbProvider.getColumnIndex(colNames, "hasContent");
      final int _cursorIndexOfChildCount = MainDbProvider.getColumnIndex(colNames, "childCount");
      // Here the Executed and NotExecuted columns hold counts, and they are stored in
      // mExecutedCount and mNotExecutedCount.
      final int _cursorIndexOfExecutedCount = MainDbProvider.getColumnIndex(colNames, "Executed");
      final int _cursorIndexOfNotExecutedCount = MainDbProvider.getColumnIndex(colNames, "NotExecuted");
      final int _cursorIndexOfExecutionObligation = MainDbProvider.getColumnIndex(colNames, "ExecutionObligation");
      final int _cursorIndexOfStatusChanged = MainDbProvider.getColumnIndex(colNames, "StatusChanged");
      final int _cursorIndexOfMLastSold = MainDbProvider.getColumnIndex(colNames, "LastSold");
      while(_cursor.moveToNext()) {
        final GroupModel _item;
        _item = new GroupModel();
        // Only TaskTemplateId, Name and OLAddress get null checks, and the numeric columns are
        // read directly.
        if (_cursor.isNull(_cursorIndexOfTaskTemplateId)) {
          _item.mTaskTemplateId = null;
        } else {
          _item.mTaskTemplateId = _cursor.getString(_cursorIndexOfTaskTemplateId);
        }
        _item.mOLId = _cursor.getLong(_cursorIndexOfOLId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.mName = null;
        } else {
          _item.mName = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfOLAddress)) {
          _item.mOLAddress = null;
        } else {
          _item.mOLAddress = _cursor.getString(_cursorIndexOfOLAddress);
        }
        // EndDate is kept as a raw double, with no conversion to a date type.
        _item.mEndDate = _cursor.getDouble(_cursorIndexOfEndDate);
        // isOwner and hasContent become true for any nonzero value, so 1 and -1 both give true.
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfIsOwner);
        _item.isOwner = _tmp != 0L;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfHasContent);
        _item.hasContent = _tmp_1 != 0L;
        // The remaining counters and flags stay plain ints, exactly as stored, with no range
        // checks.
        _item.mChildCount = _cursor.getInt(_cursorIndexOfChildCount);
        _item.mExecutedCount = _cursor.getInt(_cursorIndexOfExecutedCount);
        _item.mNotExecutedCount = _cursor.getInt(_cursorIndexOfNotExecutedCount);
        _item.mExecutionObligation = _cursor.getInt(_cursorIndexOfExecutionObligation);
        _item.mStatusChanged = _cursor.getInt(_cursorIndexOfStatusChanged);
        _item.mLastSold = _cursor.getInt(_cursorIndexOfMLastSold);
        _result.add(_item);
      }
      // An empty result gives an empty read-only list, and the items inside stay mutable.
      return Collections.unmodifiableList(_result);
    }
  }
}
