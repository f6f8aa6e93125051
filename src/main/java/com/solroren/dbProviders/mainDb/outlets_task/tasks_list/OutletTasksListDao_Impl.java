/*
 * Runs a finished SQL string through MainDbProvider and maps the cursor's columns, looked up by
 * name, onto OutletTasksListModel rows or a single OutletTaskTemplateModel. Both methods take the
 * same path: reject a query that still holds a colon-delimited placeholder, open the cursor in
 * try-with-resources so it is closed on every exit, resolve each column index once from the
 * cursor's column names, then copy values into models. Text columns and a few numeric ones are
 * guarded with isNull, flag columns become booleans by testing against zero, and the rest are read
 * directly as numbers.
 */
package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Package-private and final, so callers reach it only through OutletTasksListDao.get(); it has no
 * fields, so separate instances behave the same.
 */
final class OutletTasksListDao_Impl extends OutletTasksListDao {
  OutletTasksListDao_Impl() {
  }
  
  /**
   * Returns every row of the query as an immutable list; an empty result gives an empty list,
   * never null.
   */
  public List<OutletTasksListModel> getOutletTasksList(String query) {
    // Guards against a template whose placeholder was not substituted: the pattern needs a colon,
    // a letter, at least one more word character and a closing colon, so a query containing
    // ':olId:' throws while ':a:' (one character only) passes through. A null query fails here
    // with NullPointerException before any database work.
    if(query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    String _sql = query;
    // try-with-resources closes the cursor once the list is built, or if any read throws, so
    // callers never hold the cursor.
    try(Cursor _cursor = MainDbProvider.query(_sql)) {
      final List<OutletTasksListModel> _result = new ArrayList<OutletTasksListModel>();
      // Indices are resolved once by column name before the loop, so the query may return its
      // columns in any order, but the aliases in the caller's SQL have to use these names.
      String[] _columnsNames = _cursor.getColumnNames();
      int _cursorIndexOfTaskTemplateId = MainDbProvider.getColumnIndex(_columnsNames, "TaskTemplateId");
      int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnsNames, "Name");
      int _cursorIndexOfDescription = MainDbProvider.getColumnIndex(_columnsNames, "Description");
      int _cursorIndexOfCreationDate = MainDbProvider.getColumnIndex(_columnsNames, "CreationDate");
      int _cursorIndexOfEndDate = MainDbProvider.getColumnIndex(_columnsNames, "EndDate");
      // Column names and model fields do not always match: DateExpired fills isExpired, Executed
      // fills isExecuted and Confirmed fills isConfirmed.
      int _cursorIndexOfIsExpired = MainDbProvider.getColumnIndex(_columnsNames, "DateExpired");
      int _cursorIndexOfIsExecuted = MainDbProvider.getColumnIndex(_columnsNames, "Executed");
      int _cursorIndexOfExecutionStatus = MainDbProvider.getColumnIndex(_columnsNames, "ExecutionStatus");
      int _cursorIndexOfIsConfirmed = MainDbProvider.getColumnIndex(_columnsNames, "Confirmed");
      int _cursorIndexOfExecutionComment = MainDbProvider.getColumnIndex(_columnsNames, "ExecutionComment");
      int _cursorIndexOfConfirmationComment = MainDbProvider.getColumnIndex(_columnsNames, "ConfirmationComment");
      int _cursorIndexOfHasContent = MainDbProvider.getColumnIndex(_columnsNames, "HasContent");
      int _cursorIndexOfCanBeExecuted = MainDbProvider.getColumnIndex(_columnsNames, "CanBeExecuted");
      int _cursorIndexOfCanBeConfirmed = MainDbProvider.getColumnIndex(_columnsNames, "CanBeConfirmed");
      int _cursorIndexOfSyncStatus = MainDbProvider.getColumnIndex(_columnsNames, "SyncStatus");
      int _cursorIndexOfExecutedSynced = MainDbProvider.getColumnIndex(_columnsNames, "ExecutedSynced");
      int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(_columnsNames, "Status");
      int _cursorIndexOfExecutionObligation = MainDbProvider.getColumnIndex(_columnsNames, "ExecutionObligation");
      int _cursorIndexOfActualAmount = MainDbProvider.getColumnIndex(_columnsNames, "ActualAmount");
      int _cursorIndexOfPlannedAmount = MainDbProvider.getColumnIndex(_columnsNames, "PlannedAmount");
      int _cursorIndexOfIsNew = MainDbProvider.getColumnIndex(_columnsNames, "isNew");
      int _cursorIndexOfStatusChanged = MainDbProvider.getColumnIndex(_columnsNames, "StatusChanged");
      int _cursorIndexOfIncompleteByReason = MainDbProvider.getColumnIndex(_columnsNames, "IncompleteByReason");
      OutletTasksListModel _item;
      // The cursor starts before the first row, so moveToNext visits each row exactly once; a new
      // model per row keeps the list entries independent.
      while(_cursor.moveToNext()) {
        _item = new OutletTasksListModel();
        // For text columns a SQL NULL is stored as Java null explicitly; the same pattern repeats
        // for every String field below.
        if (_cursor.isNull(_cursorIndexOfTaskTemplateId)) {
          _item.mTaskTemplateId = null;
        } else {
          _item.mTaskTemplateId = _cursor.getString(_cursorIndexOfTaskTemplateId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.mName = null;
        } else {
          _item.mName = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.mDescription = null;
        } else {
          _item.mDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        // Dates stay as the stored strings; no parsing happens here, so any format handling falls
        // to whoever reads the model.
        if (_cursor.isNull(_cursorIndexOfCreationDate)) {
          _item.mCreationDate = null;
        } else {
          _item.mCreationDate = _cursor.getString(_cursorIndexOfCreationDate);
        }
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _item.mEndDate = null;
        } else {
          _item.mEndDate = _cursor.getString(_cursorIndexOfEndDate);
        }
        // Flag columns become booleans by comparing with zero: 0 gives false, and any other value,
        // such as 1 or 2, gives true. These reads have no isNull check.
        final long _tmpIsExpired;
        _tmpIsExpired = _cursor.getLong(_cursorIndexOfIsExpired);
        _item.isExpired = _tmpIsExpired != 0;
        // Executed, ExecutionStatus and Confirmed are kept as raw ints, so values other than 0 and
        // 1 reach the model unchanged.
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
        final long _tmpCanBeExecuted;
        _tmpCanBeExecuted = _cursor.getLong(_cursorIndexOfCanBeExecuted);
        _item.mCanBeExecuted = _tmpCanBeExecuted != 0;
        final long _tmpCanBeConfirmed;
        _tmpCanBeConfirmed = _cursor.getLong(_cursorIndexOfCanBeConfirmed);
        _item.mCanBeConfirmed = _tmpCanBeConfirmed != 0;
        // SyncStatus, ExecutedSynced and Status are copied as plain ints without a null check.
        _item.mSyncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
        _item.mExecutedSynced = _cursor.getInt(_cursorIndexOfExecutedSynced);
        _item.mStatus = _cursor.getInt(_cursorIndexOfStatus);
        // ExecutionObligation is the only numeric column in this method with a null check; it goes
        // into a boxed Integer, so NULL stays distinct from 0.
        if (_cursor.isNull(_cursorIndexOfExecutionObligation)) {
          _item.mExecutionObligation = null;
        } else {
          _item.mExecutionObligation = _cursor.getInt(_cursorIndexOfExecutionObligation);
        }
        // Both amounts are read as float, without a null check.
        _item.mActualAmount = _cursor.getFloat(_cursorIndexOfActualAmount);
        _item.mPlannedAmount = _cursor.getFloat(_cursorIndexOfPlannedAmount);
        final long _tmpIsNew;
        _tmpIsNew = _cursor.getLong(_cursorIndexOfIsNew);
        _item.isNew = _tmpIsNew != 0;
        final long _tmpStatusChanged;
        _tmpStatusChanged = _cursor.getLong(_cursorIndexOfStatusChanged);
        _item.mStatusChanged = _tmpStatusChanged != 0;
        final long _tmpIncompleteByReason;
        _tmpIncompleteByReason = _cursor.getLong(_cursorIndexOfIncompleteByReason);
        _item.mIncompleteByReason = _tmpIncompleteByReason != 0;
        _result.add(_item);
      }
      // The wrapper makes add or remove on the returned list throw UnsupportedOperationException.
      return Collections.unmodifiableList(_result);
    }
  }

  /**
   * Maps only the first row of the result to a template model; later rows are ignored, and an
   * empty result returns null, so callers must check for null.
   */
  public OutletTaskTemplateModel getOutletTaskTemplateModel(String query) {
    // Same placeholder guard as the list method: a leftover ':taskId:' throws before the database
    // is touched.
    if(query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    String _sql = query;
    try(Cursor _cursor = MainDbProvider.query(_sql)) {
      // moveToFirst returns false on an empty cursor, which leads to the null branch; column
      // indices are looked up only after a row is known to exist.
      if(_cursor.moveToFirst()) {
        final OutletTaskTemplateModel _result;
        String[] _columnsNames = _cursor.getColumnNames();
        int _cursorIndexOfTaskTemplateId = MainDbProvider.getColumnIndex(_columnsNames, "TaskTemplateId");
        int _cursorIndexOfTitle = MainDbProvider.getColumnIndex(_columnsNames, "Title");
        int _cursorIndexOfDescription = MainDbProvider.getColumnIndex(_columnsNames, "Description");
        int _cursorIndexOfDate = MainDbProvider.getColumnIndex(_columnsNames, "Date");
        int _cursorIndexOfStartDate = MainDbProvider.getColumnIndex(_columnsNames, "StartDate");
        int _cursorIndexOfEndDate = MainDbProvider.getColumnIndex(_columnsNames, "EndDate");
        int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(_columnsNames, "Status");
        int _cursorIndexOfDayIndicator = MainDbProvider.getColumnIndex(_columnsNames, "DayIndicator");
        int _cursorIndexOfPlannedAmount = MainDbProvider.getColumnIndex(_columnsNames, "PlannedAmount");
        int _cursorIndexOfTaskSource = MainDbProvider.getColumnIndex(_columnsNames, "TaskSource");
        int _cursorIndexOfAuthor = MainDbProvider.getColumnIndex(_columnsNames, "Author");
        int _cursorIndexOfOrgStrLvl = MainDbProvider.getColumnIndex(_columnsNames, "OrgStrLvl");
        int _cursorIndexOfTaskType = MainDbProvider.getColumnIndex(_columnsNames, "TaskType");
        int _cursorIndexOfExecutionObligation = MainDbProvider.getColumnIndex(_columnsNames, "ExecutionObligation");
        _result = new OutletTaskTemplateModel();
        if (_cursor.isNull(_cursorIndexOfTaskTemplateId)) {
          _result.mTaskTemplateId = null;
        } else {
          _result.mTaskTemplateId = _cursor.getString(_cursorIndexOfTaskTemplateId);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.mTitle = null;
        } else {
          _result.mTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.mDescription = null;
        } else {
          _result.mDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        // Date, StartDate and EndDate are read as doubles, unlike the list model, which keeps
        // dates as strings; none of the three has a null check.
        _result.mTaskDate = _cursor.getDouble(_cursorIndexOfDate);
        _result.mStartDate = _cursor.getDouble(_cursorIndexOfStartDate);
        _result.mEndDate = _cursor.getDouble(_cursorIndexOfEndDate);
        _result.mStatus = _cursor.getInt(_cursorIndexOfStatus);
        // DayIndicator follows the nonzero rule: 1 becomes true, 0 becomes false.
        final long _tmpDayIndicator;
        _tmpDayIndicator = _cursor.getLong(_cursorIndexOfDayIndicator);
        _result.mDayIndicator = _tmpDayIndicator != 0;
        // PlannedAmount is read as a nullable String here, while the list method reads a column of
        // the same name as a float.
        if (_cursor.isNull(_cursorIndexOfPlannedAmount)) {
          _result.mPlannedAmount = null;
        } else {
          _result.mPlannedAmount = _cursor.getString(_cursorIndexOfPlannedAmount);
        }
        if (_cursor.isNull(_cursorIndexOfTaskSource)) {
          _result.mTaskSource = null;
        } else {
          _result.mTaskSource = _cursor.getString(_cursorIndexOfTaskSource);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _result.mAuthor = null;
        } else {
          _result.mAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        if (_cursor.isNull(_cursorIndexOfOrgStrLvl)) {
          _result.mOrgStrLvl = null;
        } else {
          _result.mOrgStrLvl = _cursor.getString(_cursorIndexOfOrgStrLvl);
        }
        // TaskType and ExecutionObligation are primitive ints in this model with no null check,
        // unlike the boxed ExecutionObligation in the list model.
        _result.mTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _result.mExecutionObligation = _cursor.getInt(_cursorIndexOfExecutionObligation);
        return _result;
      } else {
        return null;
      }
    }
  }
}
