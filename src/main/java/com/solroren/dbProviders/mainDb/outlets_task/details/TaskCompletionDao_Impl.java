/*
 * Reads task completion state from SQL built by the caller. The text is first checked for leftover
 * :name: placeholders, then run, and only the first row is mapped into a TaskCompletionModel. Text
 * columns keep NULL as null and actualAmount keeps NULL as a null Double, while the int, long and
 * double columns are read without a null test. The method returns null when the query yields no
 * rows, so callers must handle that case before reading fields.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class TaskCompletionDao_Impl extends TaskCompletionDao {

    @Override
    public TaskCompletionModel getTaskCompletionModel(String sql) {
        // A token such as :olId: (a colon, a letter, one or more word characters, a colon) left in
        // the text throws IllegalArgumentException before any query runs.
        if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final String _sql = sql;
        // No arguments are bound, so every value must already be written into the text;
        // try-with-resources closes the cursor on every path, including the null return and any
        // exception thrown while mapping.
        try (Cursor _cursor = MainDbProvider.query(_sql)) {
            // Rows after the first are ignored; a query that can match several tasks yields
            // whichever row SQLite returns first.
            if (_cursor.moveToFirst()) {
                final TaskCompletionModel _result;
                // Column names are fetched only after moveToFirst succeeds, so an empty result
                // does no index lookups.
                String[] _cursorIndexOfColumnNames = _cursor.getColumnNames();
                // Columns are found by name, so the caller's SELECT may list them in any order;
                // the trailing numbers play no part in the lookup.
                final int _cursorIndexOftaskId = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "TaskId");                                               //0
                final int _cursorIndexOfOl_id = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "Ol_id");                                                //1
                final int _cursorIndexOftaskTemplateId = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "TaskTemplateId");                             //2
                final int _cursorIndexOfexecuted = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "Executed");                                      //3
                final int _cursorIndexOfexecutionStatus = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ExecutionStatus");         //4
                final int _cursorIndexOfexecutionStatusSaved = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ExecutionStatusSaved"); //5
                final int _cursorIndexOfexecutedSynced = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ExecutedSynced");              //6
                final int _cursorIndexOfexecutorId = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ExecutorId");                                      //7
                final int _cursorIndexOfexecutor = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "Executor");                                            //8
                final int _cursorIndexOfexecutorOrgStrLevel = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "executorOrgStrLevel");//9
                final int _cursorIndexOfexecutionComment = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ExecutionComment");                 //10
                final int _cursorIndexOfexecutionDate = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ExecutionDate");                             //11
                final int _cursorIndexOfconfirmed = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "Confirmed");                                          //12
                final int _cursorIndexOfconfirmator = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "Confirmator");                                    //13
                final int _cursorIndexOfconfirmatorOrgStrLevel = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "confirmatorOrgStrLevel");//14
                final int _cursorIndexOfconfirmationComment = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ConfirmationComment");         //15
                final int _cursorIndexOfconfirmationDate = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ConfirmationDate");                     //16
                final int _cursorIndexOfactualAmount = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ActualAmount");                             //17
                final int _cursorIndexOfsyncStatus = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "SyncStatus");                                 //18
                // The IncompleteReason column fills the model's incompleteReasonID field.
                final int _cursorIndexOfincompleteReason = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "IncompleteReason");           //19

                _result = new TaskCompletionModel();
                // Text columns are tested with isNull first, so SQL NULL reaches the model as Java
                // null instead of going through getString.
                if (_cursor.isNull(_cursorIndexOftaskId)) {
                    _result.taskId = null;
                } else {
                    _result.taskId = _cursor.getString(_cursorIndexOftaskId);
                }
                final long _tmpOl_id;
                // Ol_id is read as a long with no null test.
                _tmpOl_id = _cursor.getLong(_cursorIndexOfOl_id);
                _result.Ol_id = _tmpOl_id;
                if (_cursor.isNull(_cursorIndexOftaskTemplateId)) {
                    _result.taskTemplateId = null;
                } else {
                    _result.taskTemplateId = _cursor.getString(_cursorIndexOftaskTemplateId);
                }
                // The four status columns, and below them Confirmed, SyncStatus and
                // IncompleteReason, are read into primitive ints without an isNull test, so they
                // have no null state in the model.
                _result.executed = _cursor.getInt(_cursorIndexOfexecuted);
                _result.executionStatus = _cursor.getInt(_cursorIndexOfexecutionStatus);
                _result.executionStatusSaved = _cursor.getInt(_cursorIndexOfexecutionStatusSaved);
                _result.executedSynced = _cursor.getInt(_cursorIndexOfexecutedSynced);
                if (_cursor.isNull(_cursorIndexOfexecutorId)) {
                    _result.executorId = null;
                } else {
                    _result.executorId = _cursor.getString(_cursorIndexOfexecutorId);
                }
                if (_cursor.isNull(_cursorIndexOfexecutor)) {
                    _result.executor = null;
                } else {
                    _result.executor = _cursor.getString(_cursorIndexOfexecutor);
                }
                if (_cursor.isNull(_cursorIndexOfexecutorOrgStrLevel)) {
                    _result.executorOrgStrLevel = null;
                } else {
                    _result.executorOrgStrLevel = _cursor.getString(_cursorIndexOfexecutorOrgStrLevel);
                }
                if (_cursor.isNull(_cursorIndexOfexecutionComment)) {
                    _result.executionComment = null;
                } else {
                    _result.executionComment = _cursor.getString(_cursorIndexOfexecutionComment);
                }
                // The date is copied as a raw double; no conversion to a Java date happens here.
                _result.executionDate = _cursor.getDouble(_cursorIndexOfexecutionDate);
                _result.confirmed = _cursor.getInt(_cursorIndexOfconfirmed);
                if (_cursor.isNull(_cursorIndexOfconfirmator)) {
                    _result.confirmator = null;
                } else {
                    _result.confirmator = _cursor.getString(_cursorIndexOfconfirmator);
                }
                if (_cursor.isNull(_cursorIndexOfconfirmatorOrgStrLevel)) {
                    _result.confirmatorOrgStrLevel = null;
                } else {
                    _result.confirmatorOrgStrLevel = _cursor.getString(_cursorIndexOfconfirmatorOrgStrLevel);
                }
                if (_cursor.isNull(_cursorIndexOfconfirmationComment)) {
                    _result.confirmationComment = null;
                } else {
                    _result.confirmationComment = _cursor.getString(_cursorIndexOfconfirmationComment);
                }
                // confirmationDate, like executionDate, is a primitive double, so it has no null
                // state.
                _result.confirmationDate = _cursor.getDouble(_cursorIndexOfconfirmationDate);
                // actualAmount is a boxed Double so NULL survives; getActualAmount later turns
                // that null into an empty string.
                if (_cursor.isNull(_cursorIndexOfactualAmount)) {
                    _result.actualAmount = null;
                } else {
                    _result.actualAmount = _cursor.getDouble(_cursorIndexOfactualAmount);
                }
                _result.syncStatus = _cursor.getInt(_cursorIndexOfsyncStatus);
                // The value 0 equals NO_INCOMPLETE_REASON in the model.
                _result.incompleteReasonID = _cursor.getInt(_cursorIndexOfincompleteReason);

                return _result;
            } else {
                // No row gives null, not an empty model.
                return null;
            }
        }
    }
}
