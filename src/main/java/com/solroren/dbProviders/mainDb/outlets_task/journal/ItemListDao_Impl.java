/*
 * Runs a caller-built SELECT and maps each row to an ItemModel holding identifiers, name and
 * address, an end date, execution and confirmation state with comments, role flags, status and
 * expiry. Queries with an unfilled :name: token are rejected first. Then nineteen column positions
 * are resolved once, and every row is copied into a read-only list, with the cursor closed on
 * return or exception.
 */
package com.solroren.dbProviders.mainDb.outlets_task.journal;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ItemListDao_Impl extends ItemListDao {
  @Override
  public List<ItemModel> getItemsList(String query) {
    // The regex must match the whole string, so it fires when a colon, a letter, at least one more
    // word character and a colon appear anywhere, as in :taskId:.
    if (query.matches(".*:[A-Za-z]\\w+:.*"))
    {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }

    // try-with-resources closes the cursor even when a column read throws partway through the
    // loop.
    try (Cursor _cursor = MainDbProvider.query(query)) {
      final List<ItemModel> _result = new ArrayList<>();
      final String[] colNames = _cursor.getColumnNames();
      final int _cursorIndexOfTaskTemplateId = MainDbProvider.getColumnIndex(colNames, "TaskTemplateId");
      final int _cursorIndexOfName = MainDbProvider.getColumnIndex(colNames, "Name");
      final int _cursorIndexOfOLId = MainDbProvider.getColumnIndex(colNames, "OL_Id");
      final int _cursorIndexOfOLAddress = MainDbProvider.getColumnIndex(colNames, "OLAddress");
      final int _cursorIndexOfEndDate = MainDbProvider.getColumnIndex(colNames, "EndDate");
      // Executed, Confirmed and DateExpired map to fields with different names: isExecuted,
      // isConfirmed and isExpired.
      final int _cursorIndexOfIsExecuted = MainDbProvider.getColumnIndex(colNames, "Executed");
      final int _cursorIndexOfExecutionStatus = MainDbProvider.getColumnIndex(colNames, "ExecutionStatus");
      final int _cursorIndexOfIsConfirmed = MainDbProvider.getColumnIndex(colNames, "Confirmed");
      final int _cursorIndexOfExecutionComment = MainDbProvider.getColumnIndex(colNames, "ExecutionComment");
      final int _cursorIndexOfConfirmationComment = MainDbProvider.getColumnIndex(colNames, "ConfirmationComment");
      final int _cursorIndexOfHasExecutionContent = MainDbProvider.getColumnIndex(colNames, "HasExecutionContent");
      final int _cursorIndexOfIsExecutor = MainDbProvider.getColumnIndex(colNames, "isExecutor");
      final int _cursorIndexOfIsConfirmator = MainDbProvider.getColumnIndex(colNames, "isConfirmator");
      final int _cursorIndexOfExecutionObligation = MainDbProvider.getColumnIndex(colNames, "ExecutionObligation");
      final int _cursorIndexOfIsOwner = MainDbProvider.getColumnIndex(colNames, "isOwner");
      final int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(colNames, "Status");
      final int _cursorIndexOfIsExpired = MainDbProvider.getColumnIndex(colNames, "DateExpired");
      final int _cursorIndexOfStatusChanged = MainDbProvider.getColumnIndex(colNames, "StatusChanged");
      final int _cursorIndexOfMLastSold = MainDbProvider.getColumnIndex(colNames, "LastSold");
      while(_cursor.moveToNext()) {
        final ItemModel _item;
        _item = new ItemModel();
        // TaskTemplateId, Name, OLAddress and both comment columns are the only ones checked for
        // NULL, so only these fields can end up null.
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
        _item.mOLId = _cursor.getLong(_cursorIndexOfOLId);
        if (_cursor.isNull(_cursorIndexOfOLAddress)) {
          _item.mOLAddress = null;
        } else {
          _item.mOLAddress = _cursor.getString(_cursorIndexOfOLAddress);
        }
        // EndDate is copied as a raw double, with no date conversion.
        _item.mEndDate = _cursor.getDouble(_cursorIndexOfEndDate);
        // isExecuted and isConfirmed stay ints, unlike the boolean flags below, so a stored 2
        // remains 2 rather than collapsing to true.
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
        // HasExecutionContent, isExecutor, isConfirmator, isOwner and DateExpired become booleans:
        // 0 gives false, and any other value, such as 1 or 5, gives true.
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfHasExecutionContent);
        _item.hasExecutionContent = _tmp != 0L;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfIsExecutor);
        _item.isExecutor = _tmp_1 != 0L;
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfIsConfirmator);
        _item.isConfirmator = _tmp_2 != 0L;
        _item.mExecutionObligation = _cursor.getInt(_cursorIndexOfExecutionObligation);
        final long _tmp_3;
        _tmp_3 = _cursor.getLong(_cursorIndexOfIsOwner);
        _item.isOwner = _tmp_3 != 0L;
        // Status and ExecutionStatus are separate columns and land in separate fields, mStatus and
        // executionStatus.
        _item.mStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmp_4;
        _tmp_4 = _cursor.getLong(_cursorIndexOfIsExpired);
        _item.isExpired = _tmp_4 != 0L;
        _item.mStatusChanged = _cursor.getInt(_cursorIndexOfStatusChanged);
        _item.mLastSold = _cursor.getInt(_cursorIndexOfMLastSold);
        _result.add(_item);
      }
      // Callers cannot resize the list, but each ItemModel keeps public mutable fields.
      return Collections.unmodifiableList(_result);
    }
  }
}
