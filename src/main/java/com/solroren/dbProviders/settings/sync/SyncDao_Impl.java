/*
 * Runs the three sync queries through SettingsDbProvider.query with positional arguments and maps
 * cursor rows onto SyncTaskEntity by column name. The SQL matches the queries declared on SyncDao.
 * The single-entity method reads only the first row, while the list methods walk every row and
 * return read-only lists. Cursors are closed by try-with-resources.
 */
package com.solroren.dbProviders.settings.sync;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
final class SyncDao_Impl extends SyncDao {
  @Override
  public SyncTaskEntity getSyncTaskEntity(final String taskId, final String dbName) {
    final StringBuilder _sql = new StringBuilder();
    // ?1 and ?2 each appear twice, and a numbered SQLite parameter binds the same value at every
    // occurrence, so only two arguments are passed.
    _sql.append("SELECT s.sessNo sessNo, s.Status Status, st.errorTag errorTag, st.error error, st.inPause inPause, 0 showAllTask, null taskId, st.priority priority FROM sync s LEFT JOIN (SELECT errorTag, error, inPause, category, taskId, priority FROM syncTasks WHERE taskId = ?1 AND category = ?2 LIMIT 1) st ON st.taskId = ");
    _sql.append("?1");
    _sql.append(" AND st.category = s.db WHERE s.db = ");
    _sql.append("?2");
    _sql.append(" ORDER BY s.sessNo ");

    // The arguments follow placeholder order: taskId fills ?1 and dbName fills ?2.
    try (Cursor cursor = SettingsDbProvider.query(_sql.toString(), taskId, dbName)) {
      // An empty result, for example when no sync row has db equal to dbName, returns null without
      // any column lookup.
      if (cursor.moveToFirst()) {
        final String[] __columnNames = cursor.getColumnNames();
        // Indexes are resolved once by name from the cursor's column names, so the aliases in the
        // SQL must keep exactly these names.
        final int _cursorIndexOfSessNo = MainDbProvider.getColumnIndex(__columnNames,"sessNo");
        final int _cursorIndexOfErrorTag = MainDbProvider.getColumnIndex(__columnNames,"errorTag");
        final int _cursorIndexOfError = MainDbProvider.getColumnIndex(__columnNames,"error");
        final int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(__columnNames,"Status");
        final int _cursorIndexOfInPause = MainDbProvider.getColumnIndex(__columnNames,"inPause");
        final int _cursorIndexOfShowAllTask = MainDbProvider.getColumnIndex(__columnNames,"showAllTask");
        final int _cursorIndexOfTaskId = MainDbProvider.getColumnIndex(__columnNames,"taskId");
        final int _cursorIndexOfPriority = MainDbProvider.getColumnIndex(__columnNames,"priority");
        final SyncTaskEntity _result;
        _result = new SyncTaskEntity();
        // sessNo, Status and priority are read with getInt and no null check. When the left join
        // finds no task, priority is NULL and is not told apart from a stored number.
        _result.sessNo = cursor.getInt(_cursorIndexOfSessNo);
        if (cursor.isNull(_cursorIndexOfErrorTag)) {
          _result.errorTag = null;
        } else {
          _result.errorTag = cursor.getString(_cursorIndexOfErrorTag);
        }
        if (cursor.isNull(_cursorIndexOfError)) {
          _result.error = null;
        } else {
          _result.error = cursor.getBlob(_cursorIndexOfError);
        }
        _result.Status = cursor.getInt(_cursorIndexOfStatus);
        final long _tmp;
        // inPause is held as an integer: any non-zero value becomes true, and 0 becomes false.
        _tmp = cursor.getLong(_cursorIndexOfInPause);
        _result.inPause = _tmp != 0;
        final long _tmp_1;
        // The SQL selects the constant 0 for showAllTask, so this is false for both single-task
        // methods.
        _tmp_1 = cursor.getLong(_cursorIndexOfShowAllTask);
        _result.showAllTask = _tmp_1 != 0;
        // This query selects the literal null for taskId, so this field ends up null here.
        if (cursor.isNull(_cursorIndexOfTaskId)) {
          _result.taskId = null;
        } else {
          _result.taskId = cursor.getString(_cursorIndexOfTaskId);
        }
        _result.priority = cursor.getInt(_cursorIndexOfPriority);
        return _result;
      } else {
        return null;
      }
    }
  }

  @Override
  public List<SyncTaskEntity> getSyncTaskEntities(final String taskId, final String dbName) {
    // Uses the same SQL and arguments as getSyncTaskEntity, but collects every row instead of the
    // first.
    final StringBuilder _sql = new StringBuilder();
    _sql.append("SELECT s.sessNo sessNo, s.Status Status, st.errorTag errorTag, st.error error, st.inPause inPause, 0 showAllTask, null taskId, st.priority priority FROM sync s LEFT JOIN (SELECT errorTag, error, inPause, category, taskId, priority FROM syncTasks WHERE taskId = ?1 AND category = ?2 LIMIT 1) st ON st.taskId = ");
    _sql.append("?1");
    _sql.append(" AND st.category = s.db WHERE s.db = ");
    _sql.append("?2");
    _sql.append(" ORDER BY s.sessNo ");

    try (Cursor cursor = SettingsDbProvider.query(_sql.toString(), taskId, dbName)) {
      // The list is created before the loop, so an empty cursor yields an empty list rather than
      // null.
      final List<SyncTaskEntity> _result = new ArrayList<SyncTaskEntity>();
      // Column names are available on an empty cursor, so indexes are resolved here before any
      // move.
      final String[] __columnNames = cursor.getColumnNames();
      final int _cursorIndexOfSessNo = MainDbProvider.getColumnIndex(__columnNames,"sessNo");
      final int _cursorIndexOfErrorTag = MainDbProvider.getColumnIndex(__columnNames,"errorTag");
      final int _cursorIndexOfError = MainDbProvider.getColumnIndex(__columnNames,"error");
      final int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(__columnNames,"Status");
      final int _cursorIndexOfInPause = MainDbProvider.getColumnIndex(__columnNames,"inPause");
      final int _cursorIndexOfShowAllTask = MainDbProvider.getColumnIndex(__columnNames,"showAllTask");
      final int _cursorIndexOfTaskId = MainDbProvider.getColumnIndex(__columnNames,"taskId");
      final int _cursorIndexOfPriority = MainDbProvider.getColumnIndex(__columnNames,"priority");
      // moveToNext starts before the first row and visits each row in s.sessNo order. The joined
      // subquery has LIMIT 1, so each sync row produces one entity.
      while (cursor.moveToNext()) {
        final SyncTaskEntity _item;
        _item = new SyncTaskEntity();
        _item.sessNo = cursor.getInt(_cursorIndexOfSessNo);
        if (cursor.isNull(_cursorIndexOfErrorTag)) {
          _item.errorTag = null;
        } else {
          _item.errorTag = cursor.getString(_cursorIndexOfErrorTag);
        }
        if (cursor.isNull(_cursorIndexOfError)) {
          _item.error = null;
        } else {
          _item.error = cursor.getBlob(_cursorIndexOfError);
        }
        _item.Status = cursor.getInt(_cursorIndexOfStatus);
        final long _tmp;
        _tmp = cursor.getLong(_cursorIndexOfInPause);
        _item.inPause = _tmp != 0;
        final long _tmp_1;
        _tmp_1 = cursor.getLong(_cursorIndexOfShowAllTask);
        _item.showAllTask = _tmp_1 != 0;
        if (cursor.isNull(_cursorIndexOfTaskId)) {
          _item.taskId = null;
        } else {
          _item.taskId = cursor.getString(_cursorIndexOfTaskId);
        }
        _item.priority = cursor.getInt(_cursorIndexOfPriority);
        _result.add(_item);
      }
      // The list is read-only, so a caller that needs to change it must copy it first.
      return Collections.unmodifiableList(_result);
    }
  }

  @Override
  public List<SyncTaskEntity> getSyncAllTaskEntities(final String dbName) {
    final StringBuilder _sql = new StringBuilder();
    // Starting from syncTasks means a task is repeated once for each sync row with a matching db.
    // A task with no sync row yields one entity whose sync columns are NULL.
    _sql.append("SELECT s.sessNo sessNo, s.Status Status, st.errorTag errorTag, st.error error, st.inPause inPause, 1 showAllTask, st.taskId taskId, st.priority FROM syncTasks st LEFT JOIN sync s ON s.db = st.category WHERE st.category = ");
    _sql.append("?1");
    _sql.append(" ORDER BY st.priority");

    // Only dbName is passed, and it binds ?1.
    try (Cursor cursor = SettingsDbProvider.query(_sql.toString(), dbName)) {
      final List<SyncTaskEntity> _result = new ArrayList<SyncTaskEntity>();
      final String[] __columnNames = cursor.getColumnNames();
      final int _cursorIndexOfSessNo = MainDbProvider.getColumnIndex(__columnNames,"sessNo");
      final int _cursorIndexOfErrorTag = MainDbProvider.getColumnIndex(__columnNames,"errorTag");
      final int _cursorIndexOfError = MainDbProvider.getColumnIndex(__columnNames,"error");
      final int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(__columnNames,"Status");
      final int _cursorIndexOfInPause = MainDbProvider.getColumnIndex(__columnNames,"inPause");
      final int _cursorIndexOfShowAllTask = MainDbProvider.getColumnIndex(__columnNames,"showAllTask");
      final int _cursorIndexOfTaskId = MainDbProvider.getColumnIndex(__columnNames,"taskId");
      final int _cursorIndexOfPriority = MainDbProvider.getColumnIndex(__columnNames,"priority");
      while (cursor.moveToNext()) {
        final SyncTaskEntity _item;
        _item = new SyncTaskEntity();
        _item.sessNo = cursor.getInt(_cursorIndexOfSessNo);
        if (cursor.isNull(_cursorIndexOfErrorTag)) {
          _item.errorTag = null;
        } else {
          _item.errorTag = cursor.getString(_cursorIndexOfErrorTag);
        }
        if (cursor.isNull(_cursorIndexOfError)) {
          _item.error = null;
        } else {
          _item.error = cursor.getBlob(_cursorIndexOfError);
        }
        _item.Status = cursor.getInt(_cursorIndexOfStatus);
        final long _tmp;
        _tmp = cursor.getLong(_cursorIndexOfInPause);
        _item.inPause = _tmp != 0;
        final long _tmp_1;
        _tmp_1 = cursor.getLong(_cursorIndexOfShowAllTask);
        // Here showAllTask is the constant 1, and taskId carries the real task id from syncTasks.
        _item.showAllTask = _tmp_1 != 0;
        if (cursor.isNull(_cursorIndexOfTaskId)) {
          _item.taskId = null;
        } else {
          _item.taskId = cursor.getString(_cursorIndexOfTaskId);
        }
        // st.priority is selected without an alias, so this lookup relies on the result column
        // being named priority.
        _item.priority = cursor.getInt(_cursorIndexOfPriority);
        _result.add(_item);
      }
      // Rows arrive ordered by st.priority.
      return Collections.unmodifiableList(_result);
    }
  }
}
