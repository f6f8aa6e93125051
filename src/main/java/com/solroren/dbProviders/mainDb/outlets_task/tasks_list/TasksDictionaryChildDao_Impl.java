/*
 * Turns the rows of a caller-supplied SQL query into TasksDictionaryChildModel objects. It refuses
 * a query that still carries a colon-delimited placeholder, opens the cursor through
 * MainDbProvider inside try-with-resources, resolves every column index by name once, and then
 * copies each row into a new model. String columns are null-checked, flag columns are converted by
 * comparing with zero, and the other numeric columns are read directly.
 */
package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reachable only through TasksDictionaryChildDao.get(); it has no fields.
 */
final class TasksDictionaryChildDao_Impl extends TasksDictionaryChildDao {
  TasksDictionaryChildDao_Impl() {
  }
  
  /**
   * Rows are appended in cursor order, so the query's own ORDER BY decides the list order; no rows
   * gives an empty immutable list.
   */
  public List<TasksDictionaryChildModel> getTasksDictionaryChilds(String query) {
    // Rejects text such as ':olId:' left unsubstituted in the SQL; a single letter between colons,
    // like ':x:', does not match because the pattern needs two or more characters.
    if(query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    String _sql = query;
    try(Cursor _cursor = MainDbProvider.query(_sql)) {
      final List<TasksDictionaryChildModel> _result = new ArrayList<TasksDictionaryChildModel>();
      String[] _columnsNames = _cursor.getColumnNames();
      int _cursorIndexOfTaskTemplateId = MainDbProvider.getColumnIndex(_columnsNames, "TaskTemplateId");
      int _cursorIndexOfOlId = MainDbProvider.getColumnIndex(_columnsNames, "OL_Id");
      int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnsNames, "Name");
      int _cursorIndexOfOwnerOrAddress = MainDbProvider.getColumnIndex(_columnsNames, "OwnerOrAddress");
      int _cursorIndexOfIsExecuted = MainDbProvider.getColumnIndex(_columnsNames, "Executed");
      int _cursorIndexOfExecutionStatus = MainDbProvider.getColumnIndex(_columnsNames, "ExecutionStatus");
      int _cursorIndexOfIsConfirmed = MainDbProvider.getColumnIndex(_columnsNames, "Confirmed");
      int _cursorIndexOfExecutionComment = MainDbProvider.getColumnIndex(_columnsNames, "ExecutionComment");
      int _cursorIndexOfConfirmationComment = MainDbProvider.getColumnIndex(_columnsNames, "ConfirmationComment");
      int _cursorIndexOfHasContent = MainDbProvider.getColumnIndex(_columnsNames, "HasContent");
      int _cursorIndexOfExecutionObligation = MainDbProvider.getColumnIndex(_columnsNames, "ExecutionObligation");
      int _cursorIndexOfIsOwner = MainDbProvider.getColumnIndex(_columnsNames, "isOwner");
      int _cursorIndexOfIsNew = MainDbProvider.getColumnIndex(_columnsNames, "isNew");
      // The TaskSource column fills mSource, and it is read as an int.
      int _cursorIndexOfSource = MainDbProvider.getColumnIndex(_columnsNames, "TaskSource");
      int _cursorIndexOfStartDate = MainDbProvider.getColumnIndex(_columnsNames, "StartDate");
      int _cursorIndexOfEndDate = MainDbProvider.getColumnIndex(_columnsNames, "EndDate");
      int _cursorIndexOfLastSold = MainDbProvider.getColumnIndex(_columnsNames, "LastSold");
      TasksDictionaryChildModel _item;
      // Each iteration creates a new model, so no values carry over from the previous row.
      while(_cursor.moveToNext()) {
        _item = new TasksDictionaryChildModel();
        if (_cursor.isNull(_cursorIndexOfTaskTemplateId)) {
          _item.mTaskTemplateId = null;
        } else {
          _item.mTaskTemplateId = _cursor.getString(_cursorIndexOfTaskTemplateId);
        }
        // The outlet id comes from the OL_Id column and is read into a primitive long with no null
        // check.
        _item.mOlId = _cursor.getLong(_cursorIndexOfOlId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.mName = null;
        } else {
          _item.mName = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfOwnerOrAddress)) {
          _item.mOwnerOrAddress = null;
        } else {
          _item.mOwnerOrAddress = _cursor.getString(_cursorIndexOfOwnerOrAddress);
        }
        // Executed, ExecutionStatus and Confirmed stay as raw ints; only HasContent, isOwner and
        // isNew are turned into booleans, where any nonzero value, such as 1, becomes true.
        _item.isExecuted = _cursor.getInt(_cursorIndexOfIsExecuted);
        _item.executionStatus = _cursor.getInt(_cursorIndexOfExecutionStatus);
        _item.isConfirmed = _cursor.getInt(_cursorIndexOfIsConfirmed);
        if (_cursor.isNull(_cursorIndexOfExecutionComment)) {
          _item.mExecutionComment = null;
        } else {
          _item.mExecutionComment = _cursor.getString(_cursorIndexOfExecutionComment);
        }
        if (_cursor.isNull(_cursorIndexOfConfirmationComment)) {
          _item.mConfirmationComment = null;
        } else {
          _item.mConfirmationComment = _cursor.getString(_cursorIndexOfConfirmationComment);
        }
        final long _tmpHasContent;
        _tmpHasContent = _cursor.getLong(_cursorIndexOfHasContent);
        _item.mHasContent = _tmpHasContent != 0;
        // ExecutionObligation goes into a primitive int here without a null check, unlike the
        // group reader, which boxes it.
        _item.mExecutionObligation = _cursor.getInt(_cursorIndexOfExecutionObligation);
        final long _tmpIsOwner;
        _tmpIsOwner = _cursor.getLong(_cursorIndexOfIsOwner);
        _item.isOwner = _tmpIsOwner != 0;
        final long _tmpIsNew;
        _tmpIsNew = _cursor.getLong(_cursorIndexOfIsNew);
        _item.isNew = _tmpIsNew != 0;
        _item.mSource = _cursor.getInt(_cursorIndexOfSource);
        // StartDate and EndDate are kept as nullable strings and are not parsed.
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _item.mStartDate = null;
        } else {
          _item.mStartDate = _cursor.getString(_cursorIndexOfStartDate);
        }
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _item.mEndDate = null;
        } else {
          _item.mEndDate = _cursor.getString(_cursorIndexOfEndDate);
        }
        // LastSold is read as a plain int with no null check.
        _item.mLastSold = _cursor.getInt(_cursorIndexOfLastSold);
        _result.add(_item);
      }
      // Any attempt to change the returned list throws UnsupportedOperationException.
      return Collections.unmodifiableList(_result);
    }
  }
}
