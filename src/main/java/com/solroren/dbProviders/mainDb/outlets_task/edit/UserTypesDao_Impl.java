/*
 * Lists every user type whose Status is not 9 and, through a LEFT JOIN, attaches the Execution and
 * Confirmation values recorded for the given task template. The SQL is fixed and taskId is passed
 * alongside it for the ?1 parameter, so no placeholder screening is done.
 */
package com.solroren.dbProviders.mainDb.outlets_task.edit;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class UserTypesDao_Impl extends UserTypesDao {
  @Override
  public List<UserTypesModel> getUserTypesList(String taskId) {
    // The vt.Status test sits in the ON clause, so a user type whose only template row has Status
    // 9 still appears with NULL Execution and Confirmation instead of being dropped.
    final String __sql = "SELECT ut.UserType_id UserType_id, ut.UserType_Name UserType_Name, vt.Execution Execution, vt.Confirmation Confirmation FROM tblUserTypes ut  LEFT JOIN vwOutletTaskTemplateUserTypes  vt ON vt.UserType_id= ut.UserType_id AND vt.TaskTemplateId=?1 AND NOT vt.Status=9 WHERE NOT ut.Status=9";
    try (Cursor _cursor = MainDbProvider.query(__sql, taskId)) {
      final List<UserTypesModel> _result = new ArrayList<>();
      final String[] colNames = _cursor.getColumnNames();
      final int _cursorIndexOfUserTypeId = MainDbProvider.getColumnIndex(colNames, "UserType_id");
      final int _cursorIndexOfName = MainDbProvider.getColumnIndex(colNames, "UserType_Name");
      final int _cursorIndexOfIsExecution = MainDbProvider.getColumnIndex(colNames, "Execution");
      final int _cursorIndexOfIsConfirmation = MainDbProvider.getColumnIndex(colNames, "Confirmation");
      while(_cursor.moveToNext()) {
        final UserTypesModel _item;
        _item = new UserTypesModel();
        _item.mUserTypeId = _cursor.getInt(_cursorIndexOfUserTypeId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.mName = null;
        } else {
          _item.mName = _cursor.getString(_cursorIndexOfName);
        }
        // Nonzero Execution or Confirmation values become true, and zero becomes false.
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfIsExecution);
        _item.mIsExecution = _tmp != 0L;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfIsConfirmation);
        _item.mIsConfirmation = _tmp_1 != 0L;
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    }
  }
}
