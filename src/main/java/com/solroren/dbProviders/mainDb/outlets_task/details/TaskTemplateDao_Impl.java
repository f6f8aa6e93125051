/*
 * Reads one task template from SQL the caller builds. After rejecting text that still holds a
 * :name: placeholder, it runs the query, maps only the first row into a TaskTemplateModel and
 * returns null when there is none. Text columns keep NULL as null and PlannedAmount keeps it as a
 * null Double. Flag columns become booleans by a nonzero test, while dates and the status and
 * obligation codes are copied as raw doubles and ints. Several model fields take a different name
 * from their column, so the SQL must use the column names the lookups expect.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class TaskTemplateDao_Impl extends TaskTemplateDao {

    @Override
    public TaskTemplateModel getTaskTemplateModel(String sql) {
        // A colon, a letter, one or more word characters and a colon, as in :olId:, throws
        // IllegalArgumentException before the database is touched.
        if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final String _sql = sql;
        // No arguments are bound, so all values must already sit in the text; try-with-resources
        // closes the cursor on every return and on exceptions.
        try (Cursor _cursor = MainDbProvider.query(_sql)) {
            // Extra rows are ignored; only the first row SQLite returns is mapped.
            if (_cursor.moveToFirst()) {
                final TaskTemplateModel _result;
                String[] _cursorIndexOfColumnNames = _cursor.getColumnNames();
                // Lookups are by name, so the SELECT may order columns freely; the trailing
                // numbers play no part.
                final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "Name");                                           //0
                final int _cursorIndexOfDescription = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "Description");            //1
                final int _cursorIndexOftaskType = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "taskType");                                //2
                final int _cursorIndexOfplannedAmount = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "PlannedAmount");            //3
                // The CurrentDayTask column fills isDayTask, and DateExpired below fills
                // isExpired, so a rename on either side must change both.
                final int _cursorIndexOfisDayTask = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "CurrentDayTask");         //4
                final int _cursorIndexOfstartDate = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "StartDate");                        //5
                final int _cursorIndexOfendDate = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "EndDate");                            //6
                final int _cursorIndexOfisExpired = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "DateExpired");               //7
                final int _cursorIndexOfcreatorName = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "creatorName");                    //8
                final int _cursorIndexOfcreationDate = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "CreationDate");                  //9
                final int _cursorIndexOfcreatorOrgStrLevel = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "creatorOrgStrLevel");//10
                final int _cursorIndexOfcreationModule = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "creationModule");            //11
                final int _cursorIndexOfstatusName = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "StatusName");                                                         //12
                final int _cursorIndexOfstatus = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "Status");                                       //13
                final int _cursorIndexOfhasContent = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "hasContent");                            //14
                final int _cursorIndexOfisEditable = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "isEditable");                           //15
                final int _cursorIndexOfisExecutionAbility = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "isExecutionAbility");//16
                final int _cursorIndexOfisConfirmationAbility = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "isConfirmationAbility");//17
                final int _cursorIndexOfisSynced = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "isSynced");                                 //18
                // ExecutionObligation fills mExecutionObligation and isLocal fills mIsLocal;
                // isLocal has no position note but is found by name like the rest.
                final int _cursorIndexOfmExecutionObligation = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ExecutionObligation"); //19
                final int _cursorIndexOfmIsLocal = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "isLocal");
                _result = new TaskTemplateModel();
                // Each text column is tested with isNull first, so SQL NULL becomes Java null
                // instead of going through getString.
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _result.description = null;
                } else {
                    _result.description = _cursor.getString(_cursorIndexOfDescription);
                }
                if (_cursor.isNull(_cursorIndexOftaskType)) {
                    _result.taskType = null;
                } else {
                    _result.taskType = _cursor.getString(_cursorIndexOftaskType);
                }
                // PlannedAmount is a boxed Double so NULL survives; getPlannedAmount returns ""
                // for it.
                if (_cursor.isNull(_cursorIndexOfplannedAmount)) {
                    _result.plannedAmount = null;
                } else {
                    _result.plannedAmount = _cursor.getDouble(_cursorIndexOfplannedAmount);
                }
                final boolean _tmpIsDayTask;
                // Flags are read as longs and tested against zero: 0 gives false, and 1 or any
                // other nonzero value, such as 2, gives true.
                _tmpIsDayTask = _cursor.getLong(_cursorIndexOfisDayTask) != 0;
                _result.isDayTask = _tmpIsDayTask;
                // Start and end dates are copied as raw doubles with no conversion or null test.
                _result.startDate = _cursor.getDouble(_cursorIndexOfstartDate);
                _result.endDate = _cursor.getDouble(_cursorIndexOfendDate);
                final boolean _tmpIsExpired;
                _tmpIsExpired = _cursor.getLong(_cursorIndexOfisExpired) != 0;
                _result.isExpired = _tmpIsExpired;
                if (_cursor.isNull(_cursorIndexOfcreatorName)) {
                    _result.creatorName = null;
                } else {
                    _result.creatorName = _cursor.getString(_cursorIndexOfcreatorName);
                }
                // creationDate is likewise a raw double.
                _result.creationDate = _cursor.getDouble(_cursorIndexOfcreationDate);
                if (_cursor.isNull(_cursorIndexOfcreatorOrgStrLevel)) {
                    _result.creatorOrgStrLevel = null;
                } else {
                    _result.creatorOrgStrLevel = _cursor.getString(_cursorIndexOfcreatorOrgStrLevel);
                }
                if (_cursor.isNull(_cursorIndexOfcreationModule)) {
                    _result.creationModule = null;
                } else {
                    _result.creationModule = _cursor.getString(_cursorIndexOfcreationModule);
                }
                if (_cursor.isNull(_cursorIndexOfstatusName)) {
                    _result.statusName = null;
                } else {
                    _result.statusName = _cursor.getString(_cursorIndexOfstatusName);
                }
                // Status is a primitive int, so it has no null state; its name comes separately
                // from StatusName.
                _result.status = _cursor.getInt(_cursorIndexOfstatus);
                final boolean _tmpHasContent;
                // The flags from hasContent to isSynced, and isLocal at the end, follow the same
                // nonzero rule.
                _tmpHasContent = _cursor.getLong(_cursorIndexOfhasContent) != 0;
                _result.hasContent = _tmpHasContent;
                final boolean _tmpIsEditable;
                _tmpIsEditable = _cursor.getLong(_cursorIndexOfisEditable) != 0;
                _result.isEditable = _tmpIsEditable;
                final boolean _tmpIsExecutionAbility;
                _tmpIsExecutionAbility = _cursor.getLong(_cursorIndexOfisExecutionAbility) != 0;
                _result.isExecutionAbility = _tmpIsExecutionAbility;
                final boolean _tmpIsConfirmationAbility;
                _tmpIsConfirmationAbility = _cursor.getLong(_cursorIndexOfisConfirmationAbility) != 0;
                _result.isConfirmationAbility = _tmpIsConfirmationAbility;
                final boolean _tmpIsSynced;
                _tmpIsSynced = _cursor.getLong(_cursorIndexOfisSynced) != 0;
                _result.isSynced = _tmpIsSynced;
                // ExecutionObligation is kept as an int, not a boolean, so values other than 0 and
                // 1 survive.
                _result.mExecutionObligation = _cursor.getInt(_cursorIndexOfmExecutionObligation);
                final boolean _tmpLocal;
                _tmpLocal = _cursor.getLong(_cursorIndexOfmIsLocal) != 0;
                _result.mIsLocal = _tmpLocal;
                return _result;
            } else {
                // No row gives null, not an empty model.
                return null;
            }
        }
    }
}
