/*
 * Implements VisCoordStackDao's abstract queries on a RoomDatabase and inherits replace from it
 * unchanged. Each update or delete has its own shared statement created in the constructor,
 * acquired per call, run in its own transaction and released after the transaction ends, returning
 * the affected row count. The two read methods copy cursor columns by position into
 * OutletCoordinates, so each index read must match its SQL column order. The SQL strings carry
 * A_TIME_STOP_FLAG and the 30-day limit as literal values, so a change to those constants in
 * VisCoordStackDao must be copied here.
 */
package com.solroren.dbProviders.settings.visCoordStack;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class VisCoordStackDao_Impl extends VisCoordStackDao {
  private final RoomDatabase __db;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTimeOutInStack;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStartTimeInStack;

  /**
   * Deletes one answered row, keyed by the same pair as the table's primary key.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteReadyCoordinate;

  private final SharedSQLiteStatement __preparedStmtOfCleanUpOldRequests;

  private final SharedSQLiteStatement __preparedStmtOfCleanUpIrrelevantRequests;

  public VisCoordStackDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Pauses pending rows, using the same text as the abstract declaration with the flag written
    // as its value.
    this.__preparedStmtOfUpdateTimeOutInStack = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE visCoordStack SET Timeout = Stime + Timeout - strftime('%s','now'), Atime =2440588 WHERE (Stime + Timeout - strftime('%s','now'))>0 AND ifnull(Lat,'')='' AND ifnull(Lng,'')=''";
        return _query;
      }
    };
    // Matches only rows whose Atime still equals the pause stamp.
    this.__preparedStmtOfUpdateStartTimeInStack = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE visCoordStack SET Stime = strftime('%s','now'), Atime = julianday('now', 'localtime') WHERE Atime=2440588";
        return _query;
      }
    };
    // Two bind slots: the card id, then isFinish.
    this.__preparedStmtOfDeleteReadyCoordinate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM visCoordStack WHERE OLCard_Id = ? AND isFinish = ?";
        return _query;
      }
    };
    this.__preparedStmtOfCleanUpOldRequests = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM visCoordStack WHERE cast(strftime('%s','now') as int) - Stime > 2592000";
        return _query;
      }
    };
    // The casts compare whole seconds, since strftime('%s') returns text.
    this.__preparedStmtOfCleanUpIrrelevantRequests = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM visCoordStack WHERE cast(strftime('%s','now') as int) > cast((Stime + Timeout) as int) AND ifnull(Lat,'') == '' AND ifnull(Lng,'') == ''";
        return _query;
      }
    };
  }

  /**
   * If executeUpdateDelete throws, setTransactionSuccessful is skipped, so endTransaction rolls
   * the update back.
   */
  @Override
  public int updateTimeOutInStack() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTimeOutInStack.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTimeOutInStack.release(_stmt);
    }
  }

  /**
   * Returns how many paused rows were restarted, or 0 when none carries the stamp.
   */
  @Override
  public int updateStartTimeInStack() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStartTimeInStack.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStartTimeInStack.release(_stmt);
    }
  }

  @Override
  public int deleteReadyCoordinate(final long olCardId, final boolean isFinish) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteReadyCoordinate.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, olCardId);
    _argIndex = 2;
    // Booleans are stored as 1 or 0, the same values replace writes for isFinish, so a true flag
    // finds rows written with 1.
    final int _tmp = isFinish ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteReadyCoordinate.release(_stmt);
    }
  }

  /**
   * Returns how many rows older than 30 days were removed.
   */
  @Override
  public int cleanUpOldRequests() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanUpOldRequests.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfCleanUpOldRequests.release(_stmt);
    }
  }

  /**
   * Returns how many expired pending rows were removed.
   */
  @Override
  public int cleanUpIrrelevantRequests() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanUpIrrelevantRequests.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfCleanUpIrrelevantRequests.release(_stmt);
    }
  }

  @Override
  public List<OutletCoordinates> readActualRequests() {
    final String _sql = "SELECT OLCard_Id,(Stime + Timeout - strftime('%s','now'))*1000 AS Timeout, OverwriteNotSyncedCoordinates, 2440588 Atime, Lat, Lng, isFake, isFinish FROM visCoordStack WHERE Stime + Timeout - strftime('%s','now') > 0";
    // There are no arguments, so the pooled query is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Pre-sized to the row count; when no rows match, the result is an empty list, not null.
      final List<OutletCoordinates> _result = new ArrayList<OutletCoordinates>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OutletCoordinates _item;
        _item = new OutletCoordinates();
        // Positions follow this SELECT: 0 id, 1 Timeout in ms, 2 overwrite flag, 3 Atime, 4 Lat, 5
        // Lng, 6 isFake, 7 isFinish.
        _item.mOlCardId = _cursor.getLong(0);
        _item.mTimeout = _cursor.getLong(1);
        final int _tmp;
        _tmp = _cursor.getInt(2);
        _item.mOverwriteNotSyncedCoordinates = _tmp != 0;
        _item.mATime = _cursor.getDouble(3);
        // Lat and Lng keep null as null so callers can tell pending rows from answered ones.
        if (_cursor.isNull(4)) {
          _item.mLatitude = null;
        } else {
          _item.mLatitude = _cursor.getDouble(4);
        }
        if (_cursor.isNull(5)) {
          _item.mLongitude = null;
        } else {
          _item.mLongitude = _cursor.getDouble(5);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(6);
        _item.mIsFake = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(7);
        _item.mIsFinish = _tmp_2 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and pooled query are freed even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OutletCoordinates> readReadyCoordinates(final long minOlCardId,
      final long maxOlCardId) {
    // Returns only rows with both coordinates and a card id within the inclusive range; Timeout is
    // always -1 here.
    final String _sql = "SELECT OLCard_Id, -1 Timeout, Atime, OverwriteNotSyncedCoordinates, Lat, Lng, isFake, isFinish FROM visCoordStack WHERE OLCard_Id >= ? AND OLCard_Id <= ? AND ifnull(Lat,'') != '' AND ifnull(Lng,'') != ''";
    // Two bind slots, min then max card id; a min greater than the max returns an empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, minOlCardId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxOlCardId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<OutletCoordinates> _result = new ArrayList<OutletCoordinates>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OutletCoordinates _item;
        _item = new OutletCoordinates();
        _item.mOlCardId = _cursor.getLong(0);
        _item.mTimeout = _cursor.getLong(1);
        // Here Atime is column 2 and the overwrite flag column 3, the reverse of
        // readActualRequests, following this query's order.
        _item.mATime = _cursor.getDouble(2);
        final int _tmp;
        _tmp = _cursor.getInt(3);
        _item.mOverwriteNotSyncedCoordinates = _tmp != 0;
        if (_cursor.isNull(4)) {
          _item.mLatitude = null;
        } else {
          _item.mLatitude = _cursor.getDouble(4);
        }
        if (_cursor.isNull(5)) {
          _item.mLongitude = null;
        } else {
          _item.mLongitude = _cursor.getDouble(5);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(6);
        _item.mIsFake = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(7);
        _item.mIsFinish = _tmp_2 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list, since this DAO needs no type converters of its own.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
