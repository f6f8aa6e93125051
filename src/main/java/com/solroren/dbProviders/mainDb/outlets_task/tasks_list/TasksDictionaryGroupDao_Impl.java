/*
 * Maps the rows of a caller-supplied SQL query onto TasksDictionaryGroupModel objects. The query
 * is rejected while it still holds a colon-delimited placeholder, the MainDbProvider cursor is
 * opened in try-with-resources so it closes on any exit, column indices are resolved by name once,
 * and each row becomes a new model appended to a list that is returned as unmodifiable. Nullable
 * columns go into boxed Long or Integer fields, flags become booleans through a nonzero test, and
 * the per-group counts are read as ints.
 */
package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reachable only through TasksDictionaryGroupDao.get(); it has no fields.
 */
final class TasksDictionaryGroupDao_Impl extends TasksDictionaryGroupDao {
  TasksDictionaryGroupDao_Impl() {
  }
  
  /**
   * Returns the groups in cursor order; no rows gives an empty list rather than null.
   */
  public List<TasksDictionaryGroupModel> getTasksDictionaryGroups(String query) {
    // A leftover placeholder such as ':olId:' throws here, before any cursor is opened.
    if(query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    String _sql = query;
    try(Cursor _cursor = MainDbProvider.query(_sql)) {
      final List<TasksDictionaryGroupModel> _result = new ArrayList<TasksDictionaryGroupModel>();
      String[] _columnsNames = _cursor.getColumnNames();
      int _cursorIndexOfTaskTemplateId = MainDbProvider.getColumnIndex(_columnsNames, "TaskTemplateId");
      int _cursorIndexOfOlId = MainDbProvider.getColumnIndex(_columnsNames, "Ol_Id");
      int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnsNames, "Name");
      // mSource is read from a column named Source, while the child reader takes it from
      // TaskSource.
      int _cursorIndexOfSource = MainDbProvider.getColumnIndex(_columnsNames, "Source");
      int _cursorIndexOfChildCount = MainDbProvider.getColumnIndex(_columnsNames, "childCount");
      int _cursorIndexOfExecutionObligation = MainDbProvider.getColumnIndex(_columnsNames, "ExecutionObligation");
      int _cursorIndexOfOwnerOrAddress = MainDbProvider.getColumnIndex(_columnsNames, "OwnerOrAddress");
      int _cursorIndexOfIsOwner = MainDbProvider.getColumnIndex(_columnsNames, "isOwner");
      int _cursorIndexOfIsNew = MainDbProvider.getColumnIndex(_columnsNames, "isNew");
      // Executed and NotExecuted fill mExecutedCount and mNotExecutedCount as int counts, not as
      // the status values the child reader stores under Executed.
      int _cursorIndexOfExecutedCount = MainDbProvider.getColumnIndex(_columnsNames, "Executed");
      int _cursorIndexOfNotExecutedCount = MainDbProvider.getColumnIndex(_columnsNames, "NotExecuted");
      int _cursorIndexOfHasContent = MainDbProvider.getColumnIndex(_columnsNames, "HasContent");
      int _cursorIndexOfTaskType = MainDbProvider.getColumnIndex(_columnsNames, "TaskType");
      int _cursorIndexOfStartDate = MainDbProvider.getColumnIndex(_columnsNames, "StartDate");
      int _cursorIndexOfEndDate = MainDbProvider.getColumnIndex(_columnsNames, "EndDate");
      int _cursorIndexOfLastSold = MainDbProvider.getColumnIndex(_columnsNames, "LastSold");
      TasksDictionaryGroupModel _item;
      while(_cursor.moveToNext()) {
        _item = new TasksDictionaryGroupModel();
        if (_cursor.isNull(_cursorIndexOfTaskTemplateId)) {
          _item.mTaskTemplateId = null;
        } else {
          _item.mTaskTemplateId = _cursor.getString(_cursorIndexOfTaskTemplateId);
        }
        // A NULL Ol_Id leaves the boxed mOlId null rather than 0.
        if (_cursor.isNull(_cursorIndexOfOlId)) {
          _item.mOlId = null;
        } else {
          _item.mOlId = _cursor.getLong(_cursorIndexOfOlId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.mName = null;
        } else {
          _item.mName = _cursor.getString(_cursorIndexOfName);
        }
        _item.mSource = _cursor.getInt(_cursorIndexOfSource);
        // childCount and ExecutionObligation go into boxed Integers, so a NULL stays null and is
        // distinct from a count of 0.
        if (_cursor.isNull(_cursorIndexOfChildCount)) {
          _item.mChildCount = null;
        } else {
          _item.mChildCount = _cursor.getInt(_cursorIndexOfChildCount);
        }
        if (_cursor.isNull(_cursorIndexOfExecutionObligation)) {
          _item.mExecutionObligation = null;
        } else {
          _item.mExecutionObligation = _cursor.getInt(_cursorIndexOfExecutionObligation);
        }
        if (_cursor.isNull(_cursorIndexOfOwnerOrAddress)) {
          _item.mOwnerOrAddress = null;
        } else {
          _item.mOwnerOrAddress = _cursor.getString(_cursorIndexOfOwnerOrAddress);
        }
        // isOwner, isNew and HasContent become true for any nonzero value, for example 1 or 5, and
        // false for 0.
        final long _tmpIsOwner;
        _tmpIsOwner = _cursor.getLong(_cursorIndexOfIsOwner);
        _item.isOwner = _tmpIsOwner != 0;
        final long _tmpIsNew;
        _tmpIsNew = _cursor.getLong(_cursorIndexOfIsNew);
        _item.isNew = _tmpIsNew != 0;
        _item.mExecutedCount = _cursor.getInt(_cursorIndexOfExecutedCount);
        _item.mNotExecutedCount = _cursor.getInt(_cursorIndexOfNotExecutedCount);
        final long _tmpHasContent;
        _tmpHasContent = _cursor.getLong(_cursorIndexOfHasContent);
        _item.mHasContent = _tmpHasContent != 0;
        // TaskType is a nullable String in this model, not an int as in the template reader.
        if (_cursor.isNull(_cursorIndexOfTaskType)) {
          _item.mTaskType = null;
        } else {
          _item.mTaskType = _cursor.getString(_cursorIndexOfTaskType);
        }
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
        // LastSold is read as an int without a null check.
        _item.mLastSold = _cursor.getInt(_cursorIndexOfLastSold);
        _result.add(_item);
      }
      // The wrapper makes add or remove on the returned list throw UnsupportedOperationException.
      return Collections.unmodifiableList(_result);
    }
  }
}
