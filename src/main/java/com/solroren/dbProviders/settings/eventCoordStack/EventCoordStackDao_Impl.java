/*
 * Implements the DAO's abstract queries, running each one through a cached statement inside its
 * own transaction. Every write method follows the same order: check that no suspending transaction
 * is active, acquire the shared statement, bind arguments, begin a transaction, execute, mark
 * success, then end the transaction and release the statement. getActualRequests instead acquires
 * a one-off query, maps each cursor row into an OutletCoordinates by fixed column position, and
 * closes the cursor and query afterwards. The SQL strings repeat the base class annotations with
 * the constants written in.
 */
package com.solroren.dbProviders.settings.eventCoordStack;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EventCoordStackDao_Impl extends EventCoordStackDao {
  // Same database object the base class keeps in __db.
  private final RoomDatabase db;

  // Each SharedSQLiteStatement builds its query through createQuery and reuses the compiled
  // statement across calls through acquire and release.
  private final SharedSQLiteStatement updateTimeoutInStackStatement;

  private final SharedSQLiteStatement updateStartTimeInStackStatement;

  private final SharedSQLiteStatement deleteReadyCoordinateStatement;

  private final SharedSQLiteStatement deleteOldRequestsStatement;

  private final SharedSQLiteStatement deleteIrrelevantRequestsStatement;

  public EventCoordStackDao_Impl(RoomDatabase __db) {
    super(__db);
    this.db = __db;
    this.updateTimeoutInStackStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The -1 here must match A_TIME_STOP_FLAG, because updateStartTimeInStack looks for the
        // same value.
        final String _query = "UPDATE eventCoordStack SET Timeout = Stime + Timeout - strftime('%s','now'), Atime = -1 WHERE (Stime + Timeout - strftime('%s','now'))>0 AND ifnull(Lat,'')='' AND ifnull(Lng,'')=''";
        return _query;
      }
    };
    this.updateStartTimeInStackStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE eventCoordStack SET Stime = strftime('%s','now'), Atime = null WHERE Atime=-1";
        return _query;
      }
    };
    this.deleteReadyCoordinateStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM eventCoordStack WHERE SessionId=?";
        return _query;
      }
    };
    this.deleteOldRequestsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // 2592000 is SEC_IN_30_DAYS written in.
        final String _query = "DELETE FROM eventCoordStack WHERE cast(strftime('%s','now') as int) - Stime > 2592000";
        return _query;
      }
    };
    this.deleteIrrelevantRequestsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM eventCoordStack WHERE cast(strftime('%s','now') as int) > cast((Stime + Timeout) as int) AND ifnull(Lat,'') == '' AND ifnull(Lng,'') == ''";
        return _query;
      }
    };
  }

  @Override
  public int updateTimeoutInStack() {
    // Room check that this blocking call is not made from inside a suspending transaction.
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateTimeoutInStackStatement.acquire();
    db.beginTransaction();
    try {
      // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction
      // rolls the change back.
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      // Release comes in the finally block after endTransaction, so the statement is returned even
      // when execution fails.
      updateTimeoutInStackStatement.release(_stmt);
    }
  }

  @Override
  public int updateStartTimeInStack() {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateStartTimeInStackStatement.acquire();
    db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      updateStartTimeInStackStatement.release(_stmt);
    }
  }

  @Override
  public int deleteReadyCoordinate(final String sessionId) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteReadyCoordinateStatement.acquire();
    // A null session id binds NULL, and SessionId=NULL matches no row, so the call then returns 0.
    int _argIndex = 1;
    if (sessionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sessionId);
    }
    db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      deleteReadyCoordinateStatement.release(_stmt);
    }
  }

  @Override
  public int deleteOldRequests() {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteOldRequestsStatement.acquire();
    db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      deleteOldRequestsStatement.release(_stmt);
    }
  }

  @Override
  public int deleteIrrelevantRequests() {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteIrrelevantRequestsStatement.acquire();
    db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      deleteIrrelevantRequestsStatement.release(_stmt);
    }
  }

  @Override
  public List<OutletCoordinates> getActualRequests() {
    final String _sql = "SELECT SessionId,Atime, OverwriteNotSyncedCoordinates, Lat, Lng, isFake, isFinish, (Stime + Timeout - strftime('%s','now'))*1000 AS Timeout FROM eventCoordStack WHERE Stime + Timeout - strftime('%s','now') > 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory; null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // getCount sizes the list up front, so it does not grow while rows are added.
      final List<OutletCoordinates> _result = new ArrayList<OutletCoordinates>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OutletCoordinates _item;
        _item = new OutletCoordinates();
        // Column positions 0 to 7 follow the order of the SELECT list, not the column names.
        if (_cursor.isNull(0)) {
          _item.mSessionId = null;
        } else {
          _item.mSessionId = _cursor.getString(0);
        }
        _item.mATime = _cursor.getDouble(1);
        final int _tmp;
        _tmp = _cursor.getInt(2);
        _item.mOverwriteNotSyncedCoordinates = _tmp != 0;
        if (_cursor.isNull(3)) {
          _item.mLatitude = null;
        } else {
          _item.mLatitude = _cursor.getDouble(3);
        }
        if (_cursor.isNull(4)) {
          _item.mLongitude = null;
        } else {
          _item.mLongitude = _cursor.getDouble(4);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(5);
        _item.mIsFake = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(6);
        _item.mIsFinish = _tmp_2 != 0;
        // Here Timeout is the computed remaining time in milliseconds, not the stored seconds.
        _item.mTimeout = _cursor.getLong(7);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty list: this DAO uses no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
