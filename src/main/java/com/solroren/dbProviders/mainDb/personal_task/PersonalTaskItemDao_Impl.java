/*
 * Runs a raw SQL string through MainDbProvider and maps result rows onto PersonalTaskItem objects
 * by column name. Both methods first reject a query that still holds a colon-wrapped placeholder.
 * They then open a cursor in try-with-resources, so it is closed on every exit.
 * getPersonalTaskItemList maps every row into a read-only list, while getPersonalTaskItem maps
 * only the first row or returns null. The two column-to-field mappings are written out separately
 * and must be kept in step when a column or field changes.
 */
package com.solroren.dbProviders.mainDb.personal_task;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Package-private, so callers reach it only through PersonalTaskItemDao.get(); it has no fields,
 * so any instance behaves the same.
 */
final class PersonalTaskItemDao_Impl extends PersonalTaskItemDao {

    /**
     * Returns every row of the query as a PersonalTaskItem, in cursor order; a query with no rows
     * yields an empty list rather than null.
     */
    @Override
    public List<PersonalTaskItem> getPersonalTaskItemList(String query) {
        // Rejects leftover placeholders such as ':taskId:' that were never substituted. matches()
        // needs a whole-string match, and the token must start with a letter and be at least two
        // characters long, so ':a:' or a time like '10:30:00' passes through. A null query fails
        // here with a NullPointerException.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        // Try-with-resources closes the cursor once the list is built, and also when mapping
        // throws partway through.
        try (Cursor cursor = MainDbProvider.query(query)) {
            final List<PersonalTaskItem> result = new ArrayList<>();
            // Column positions are looked up by name once, before the loop. The query may return
            // the columns in any order, and each row then reads by index instead of by name.
            String[] columnsList = cursor.getColumnNames();
            int _cursorIndexOfTaskId = MainDbProvider.getColumnIndex(columnsList, "TaskId");
            int _cursorIndexOfPersonalTaskId = MainDbProvider.getColumnIndex(columnsList, "PersonalTaskId");
            int _cursorIndexOfTaskName = MainDbProvider.getColumnIndex(columnsList, "TaskName");
            int _cursorIndexOfIsRequired = MainDbProvider.getColumnIndex(columnsList, "IsRequired");
            int _cursorIndexOfTaskTypeId = MainDbProvider.getColumnIndex(columnsList, "TaskTypeId");
            int _cursorIndexOfTaskTypeName = MainDbProvider.getColumnIndex(columnsList, "TaskTypeName");
            int _cursorIndexOfCreatorName = MainDbProvider.getColumnIndex(columnsList, "CreatorName");
            int _cursorIndexOfDescription = MainDbProvider.getColumnIndex(columnsList, "Description");
            int _cursorIndexOfStartDate = MainDbProvider.getColumnIndex(columnsList, "StartDate");
            int _cursorIndexOfEndDate = MainDbProvider.getColumnIndex(columnsList, "EndDate");
            int _cursorIndexOfExecutorId = MainDbProvider.getColumnIndex(columnsList, "ExecutorId");
            int _cursorIndexOfExecutorName = MainDbProvider.getColumnIndex(columnsList, "ExecutorName");
            int _cursorIndexOfExecutionComment = MainDbProvider.getColumnIndex(columnsList, "ExecutionComment");
            int _cursorIndexOfExecutionStatus = MainDbProvider.getColumnIndex(columnsList, "ExecutionStatus");
            int _cursorIndexOfExecutionDate = MainDbProvider.getColumnIndex(columnsList, "ExecutionDate");
            int _cursorIndexOfConfirmationComment = MainDbProvider.getColumnIndex(columnsList, "ConfirmationComment");
            int _cursorIndexOfConfirmationStatus = MainDbProvider.getColumnIndex(columnsList, "ConfirmationStatus");
            int _cursorIndexOfConfirmationRequired = MainDbProvider.getColumnIndex(columnsList, "ConfirmationRequired");
            int _cursorIndexOfHasContent = MainDbProvider.getColumnIndex(columnsList, "HasContent");
            int _cursorIndexOfInstantNotificationEnabled = MainDbProvider.getColumnIndex(columnsList, "InstantNotificationEnabled");
            int _cursorIndexOfIsRepeated = MainDbProvider.getColumnIndex(columnsList, "IsRepeated");
            int _cursorIndexOfIsSynced = MainDbProvider.getColumnIndex(columnsList, "IsSynced");
            int _cursorIndexOfIsOverdue = MainDbProvider.getColumnIndex(columnsList, "IsOverdue");
            int _cursorIndexOfTaskSource = MainDbProvider.getColumnIndex(columnsList, "TaskSource");
            // The cursor starts before the first row, so moveToNext visits every row once; a fresh
            // item per row keeps the list entries independent.
            while (cursor.moveToNext()) {
                final PersonalTaskItem _item;
                _item = new PersonalTaskItem();
                // Text columns are checked with isNull first, so a SQL NULL becomes a Java null
                // explicitly instead of relying on what getString returns for NULL.
                _item.mTaskId = cursor.isNull(_cursorIndexOfTaskId) ? null : cursor.getString(_cursorIndexOfTaskId);
                _item.mPersonalTaskId = cursor.isNull(_cursorIndexOfPersonalTaskId) ? null : cursor.getString(_cursorIndexOfPersonalTaskId);
                _item.mTaskName = cursor.isNull(_cursorIndexOfTaskName) ? null : cursor.getString(_cursorIndexOfTaskName);
                final long _tmp;
                // Flags are stored as integers: any nonzero value, such as 1 or -1, gives true,
                // and 0 gives false.
                _tmp = cursor.getLong(_cursorIndexOfIsRequired);
                _item.mIsRequired = _tmp != 0;
                // Integer columns and the primitive double columns are read with no NULL check, so
                // what a NULL cell yields depends on the cursor.
                _item.mTaskTypeId = cursor.getInt(_cursorIndexOfTaskTypeId);
                _item.mTaskTypeName = cursor.isNull(_cursorIndexOfTaskTypeName) ? null : cursor.getString(_cursorIndexOfTaskTypeName);
                _item.mCreatorName = cursor.isNull(_cursorIndexOfCreatorName) ? null : cursor.getString(_cursorIndexOfCreatorName);
                _item.mDescription = cursor.isNull(_cursorIndexOfDescription) ? null : cursor.getString(_cursorIndexOfDescription);
                _item.mStartDate = cursor.getDouble(_cursorIndexOfStartDate);
                _item.mEndDate = cursor.getDouble(_cursorIndexOfEndDate);
                _item.mExecutorId = cursor.isNull(_cursorIndexOfExecutorId) ? null : cursor.getString(_cursorIndexOfExecutorId);
                _item.mExecutorName = cursor.isNull(_cursorIndexOfExecutorName) ? null : cursor.getString(_cursorIndexOfExecutorName);
                _item.mExecutionComment = cursor.isNull(_cursorIndexOfExecutionComment) ? null : cursor.getString(_cursorIndexOfExecutionComment);
                _item.mExecutionStatus = cursor.getInt(_cursorIndexOfExecutionStatus);
                // ExecutionDate is the one numeric column with a NULL check, and the boxed Double
                // keeps an unset date as null.
                _item.mExecutionDate = cursor.isNull(_cursorIndexOfExecutionDate) ? null : cursor.getDouble(_cursorIndexOfExecutionDate);
                _item.mConfirmationComment = cursor.isNull(_cursorIndexOfConfirmationComment) ? null : cursor.getString(_cursorIndexOfConfirmationComment);
                _item.mConfirmationStatus = cursor.getInt(_cursorIndexOfConfirmationStatus);
                // Each remaining flag follows the same nonzero-is-true rule as IsRequired.
                final long _tmp_1 = cursor.getLong(_cursorIndexOfConfirmationRequired);
                _item.mConfirmationRequired = _tmp_1 != 0;
                final long _tmp_2 = cursor.getLong(_cursorIndexOfHasContent);
                _item.mHasContent = _tmp_2 != 0;
                final long _tmp_3 = cursor.getLong(_cursorIndexOfInstantNotificationEnabled);
                _item.mInstantNotificationEnabled = _tmp_3 != 0;
                final long _tmp_4 = cursor.getLong(_cursorIndexOfIsRepeated);
                _item.mIsRepeated = _tmp_4 != 0;
                final long _tmp_5 = cursor.getLong(_cursorIndexOfIsSynced);
                _item.mIsSynced = _tmp_5 != 0;
                final long _tmp_6 = cursor.getLong(_cursorIndexOfIsOverdue);
                _item.mIsOverdue = _tmp_6 != 0;
                _item.mTaskSource = cursor.getInt(_cursorIndexOfTaskSource);
                result.add(_item);
            }
            // Callers get a read-only view, and add or remove on it throws
            // UnsupportedOperationException. The list stays usable after the cursor closes because
            // each item already holds its own values.
            return Collections.unmodifiableList(result);
        }
    }

    /**
     * Maps only the first row of the query and ignores any further rows. It returns null when
     * there are none, so callers must check for null.
     */
    @Override
    public PersonalTaskItem getPersonalTaskItem(String query) {
        // Same placeholder guard as the list method; keep the two identical so both entry points
        // accept the same queries.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        // The cursor is closed on both returns and on any exception thrown while reading.
        try (Cursor cursor = MainDbProvider.query(query)) {
            if (cursor.moveToFirst()) {
                // Column lookup happens only after a row is known to exist, so an empty result
                // skips it. The field mapping below mirrors the list method line for line and must
                // change with it.
                String[] columnsList = cursor.getColumnNames();
                int _cursorIndexOfTaskId = MainDbProvider.getColumnIndex(columnsList, "TaskId");
                int _cursorIndexOfPersonalTaskId = MainDbProvider.getColumnIndex(columnsList, "PersonalTaskId");
                int _cursorIndexOfTaskName = MainDbProvider.getColumnIndex(columnsList, "TaskName");
                int _cursorIndexOfIsRequired = MainDbProvider.getColumnIndex(columnsList, "IsRequired");
                int _cursorIndexOfTaskTypeId = MainDbProvider.getColumnIndex(columnsList, "TaskTypeId");
                int _cursorIndexOfTaskTypeName = MainDbProvider.getColumnIndex(columnsList, "TaskTypeName");
                int _cursorIndexOfCreatorName = MainDbProvider.getColumnIndex(columnsList, "CreatorName");
                int _cursorIndexOfDescription = MainDbProvider.getColumnIndex(columnsList, "Description");
                int _cursorIndexOfStartDate = MainDbProvider.getColumnIndex(columnsList, "StartDate");
                int _cursorIndexOfEndDate = MainDbProvider.getColumnIndex(columnsList, "EndDate");
                int _cursorIndexOfExecutorId = MainDbProvider.getColumnIndex(columnsList, "ExecutorId");
                int _cursorIndexOfExecutorName = MainDbProvider.getColumnIndex(columnsList, "ExecutorName");
                int _cursorIndexOfExecutionComment = MainDbProvider.getColumnIndex(columnsList, "ExecutionComment");
                int _cursorIndexOfExecutionStatus = MainDbProvider.getColumnIndex(columnsList, "ExecutionStatus");
                int _cursorIndexOfExecutionDate = MainDbProvider.getColumnIndex(columnsList, "ExecutionDate");
                int _cursorIndexOfConfirmationComment = MainDbProvider.getColumnIndex(columnsList, "ConfirmationComment");
                int _cursorIndexOfConfirmationStatus = MainDbProvider.getColumnIndex(columnsList, "ConfirmationStatus");
                int _cursorIndexOfConfirmationRequired = MainDbProvider.getColumnIndex(columnsList, "ConfirmationRequired");
                int _cursorIndexOfHasContent = MainDbProvider.getColumnIndex(columnsList, "HasContent");
                int _cursorIndexOfInstantNotificationEnabled = MainDbProvider.getColumnIndex(columnsList, "InstantNotificationEnabled");
                int _cursorIndexOfIsRepeated = MainDbProvider.getColumnIndex(columnsList, "IsRepeated");
                int _cursorIndexOfIsSynced = MainDbProvider.getColumnIndex(columnsList, "IsSynced");
                int _cursorIndexOfIsOverdue = MainDbProvider.getColumnIndex(columnsList, "IsOverdue");
                int _cursorIndexOfTaskSource = MainDbProvider.getColumnIndex(columnsList, "TaskSource");
                final PersonalTaskItem _result;
                _result = new PersonalTaskItem();
                _result.mTaskId = cursor.isNull(_cursorIndexOfTaskId) ? null : cursor.getString(_cursorIndexOfTaskId);
                _result.mPersonalTaskId = cursor.isNull(_cursorIndexOfPersonalTaskId) ? null : cursor.getString(_cursorIndexOfPersonalTaskId);
                _result.mTaskName = cursor.isNull(_cursorIndexOfTaskName) ? null : cursor.getString(_cursorIndexOfTaskName);
                final long _tmp;
                _tmp = cursor.getLong(_cursorIndexOfIsRequired);
                _result.mIsRequired = _tmp != 0;
                _result.mTaskTypeId = cursor.getInt(_cursorIndexOfTaskTypeId);
                _result.mTaskTypeName = cursor.isNull(_cursorIndexOfTaskTypeName) ? null : cursor.getString(_cursorIndexOfTaskTypeName);
                _result.mCreatorName = cursor.isNull(_cursorIndexOfCreatorName) ? null : cursor.getString(_cursorIndexOfCreatorName);
                _result.mDescription = cursor.isNull(_cursorIndexOfDescription) ? null : cursor.getString(_cursorIndexOfDescription);
                _result.mStartDate = cursor.getDouble(_cursorIndexOfStartDate);
                _result.mEndDate = cursor.getDouble(_cursorIndexOfEndDate);
                _result.mExecutorId = cursor.isNull(_cursorIndexOfExecutorId) ? null : cursor.getString(_cursorIndexOfExecutorId);
                _result.mExecutorName = cursor.isNull(_cursorIndexOfExecutorName) ? null : cursor.getString(_cursorIndexOfExecutorName);
                _result.mExecutionComment = cursor.isNull(_cursorIndexOfExecutionComment) ? null : cursor.getString(_cursorIndexOfExecutionComment);
                _result.mExecutionStatus = cursor.getInt(_cursorIndexOfExecutionStatus);
                _result.mExecutionDate = cursor.isNull(_cursorIndexOfExecutionDate) ? null : cursor.getDouble(_cursorIndexOfExecutionDate);
                _result.mConfirmationComment = cursor.isNull(_cursorIndexOfConfirmationComment) ? null : cursor.getString(_cursorIndexOfConfirmationComment);
                _result.mConfirmationStatus = cursor.getInt(_cursorIndexOfConfirmationStatus);
                final long _tmp_1 = cursor.getLong(_cursorIndexOfConfirmationRequired);
                _result.mConfirmationRequired = _tmp_1 != 0;
                final long _tmp_2 = cursor.getLong(_cursorIndexOfHasContent);
                _result.mHasContent = _tmp_2 != 0;
                final long _tmp_3 = cursor.getLong(_cursorIndexOfInstantNotificationEnabled);
                _result.mInstantNotificationEnabled = _tmp_3 != 0;
                final long _tmp_4 = cursor.getLong(_cursorIndexOfIsRepeated);
                _result.mIsRepeated = _tmp_4 != 0;
                final long _tmp_5 = cursor.getLong(_cursorIndexOfIsSynced);
                _result.mIsSynced = _tmp_5 != 0;
                final long _tmp_6 = cursor.getLong(_cursorIndexOfIsOverdue);
                _result.mIsOverdue = _tmp_6 != 0;
                _result.mTaskSource = cursor.getInt(_cursorIndexOfTaskSource);
                // Returned from inside the try, so the cursor closes only after every field has
                // been read.
                return _result;
            } else {
                // With no rows the method returns null rather than a default item, so a caller can
                // tell an absent row from one holding zero or false values.
                return null;
            }
        }
    }
}
