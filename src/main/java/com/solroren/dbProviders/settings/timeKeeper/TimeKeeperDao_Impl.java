/*
 * Implements the timeKeeper operations on a Room database. The constructor prepares an insertion
 * adapter that binds every TimeKeeperItem field, converting event through Converters, and a shared
 * DELETE statement. add and clear run their writes inside a transaction. getLast and getCount run
 * pooled read queries and release them in finally blocks. Each method first asserts it is not
 * called inside a suspending transaction.
 */
package com.solroren.dbProviders.settings.timeKeeper;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solroren.dbProviders.settings.Converters;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TimeKeeperDao_Impl extends TimeKeeperDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TimeKeeperItem> __insertionAdapterOfTimeKeeperItem;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public TimeKeeperDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With INSERT OR ABORT, a conflict such as an existing id aborts the statement, and the
    // exception propagates out of add.
    this.__insertionAdapterOfTimeKeeperItem = new EntityInsertionAdapter<TimeKeeperItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next rowid, while a
        // non-zero id such as 5 is inserted as given.
        return "INSERT OR ABORT INTO `timeKeeper` (`id`,`bootTime`,`deltaTime`,`systemTime`,`event`,`lastGpsTime`,`timeZone`,`hash`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimeKeeperItem value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.bootTime);
        stmt.bindLong(3, value.deltaTime);
        stmt.bindLong(4, value.systemTime);
        final Long _tmp;
        // The enum is stored as a Long through Converters, and a null result is bound as SQL NULL.
        _tmp = Converters.fromETimeKeeperEvent(value.event);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        stmt.bindLong(6, value.lastGpsTime);
        stmt.bindLong(7, value.timeZone);
        // hash is the only other nullable field; the long fields are bound directly.
        if (value.hash == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.hash);
        }
      }
    };
    // The statement is compiled once and reused across clear calls through acquire and release.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM timeKeeper";
        return _query;
      }
    };
  }

  @Override
  public long add(final TimeKeeperItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, which is the generated key when item.id was 0.
      long _result = __insertionAdapterOfTimeKeeperItem.insertAndReturnId(item);
      // If success is not marked, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in finally after
    // endTransaction, so it returns to the shared statement even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // The result is the number of deleted rows, which is 0 for an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public TimeKeeperItem getLast() {
    // The query has no LIMIT, and only the first row, the one with the highest id, is read.
    final String _sql = "SELECT * FROM timeKeeper ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBootTime = CursorUtil.getColumnIndexOrThrow(_cursor, "bootTime");
      final int _cursorIndexOfDeltaTime = CursorUtil.getColumnIndexOrThrow(_cursor, "deltaTime");
      final int _cursorIndexOfSystemTime = CursorUtil.getColumnIndexOrThrow(_cursor, "systemTime");
      final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
      final int _cursorIndexOfLastGpsTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastGpsTime");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final TimeKeeperItem _result;
      if(_cursor.moveToFirst()) {
        _result = new TimeKeeperItem();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.bootTime = _cursor.getLong(_cursorIndexOfBootTime);
        _result.deltaTime = _cursor.getLong(_cursorIndexOfDeltaTime);
        _result.systemTime = _cursor.getLong(_cursorIndexOfSystemTime);
        final Long _tmp;
        // A NULL event column becomes a null Long before it is converted back to the enum.
        if (_cursor.isNull(_cursorIndexOfEvent)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfEvent);
        }
        _result.event = Converters.toETimeKeeperEvent(_tmp);
        _result.lastGpsTime = _cursor.getLong(_cursorIndexOfLastGpsTime);
        _result.timeZone = _cursor.getLong(_cursorIndexOfTimeZone);
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _result.hash = null;
        } else {
          _result.hash = _cursor.getString(_cursorIndexOfHash);
        }
      } else {
        // An empty table yields null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT count(*) FROM timeKeeper";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) returns one row, and the else branch returns 0 if none comes back.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
