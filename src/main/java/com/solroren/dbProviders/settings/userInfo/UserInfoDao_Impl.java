/*
 * Implements UserInfoDao over a RoomDatabase with one insertion adapter and two delete statements,
 * all built once in the constructor and reused by each call. Each write asserts it is not inside a
 * suspending transaction, runs in its own transaction and marks it successful before ending it, so
 * an exception leaves the table unchanged. get fills a pooled query, copies at most the first row
 * into a new UserInfo, and closes the cursor and releases the query in a finally block.
 */
package com.solroren.dbProviders.settings.userInfo;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class UserInfoDao_Impl implements UserInfoDao {
  private final RoomDatabase __db;

  /**
   * Binds a UserInfo into INSERT OR REPLACE, so a row whose dbName already exists is overwritten
   * as a whole.
   */
  private final EntityInsertionAdapter<UserInfo> __insertionAdapterOfUserInfo;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Deletes every row; kept separate from the keyed delete statement above it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete_1;

  public UserInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserInfo = new EntityInsertionAdapter<UserInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `userInfo` (`dbName`,`OrgStructureID`,`Cust_Id`,`Cust_Name`,`ClientName`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfo value) {
        // Bind positions 1 to 5 follow the column list in createQuery, and a null field is bound
        // as SQL NULL.
        if (value.dbName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.dbName);
        }
        if (value.OrgStructureID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.OrgStructureID);
        }
        // Cust_Id is a primitive int, so it is always bound, widened to long.
        stmt.bindLong(3, value.Cust_Id);
        if (value.Cust_Name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Cust_Name);
        }
        if (value.ClientName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.ClientName);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM userInfo WHERE dbName = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM userInfo";
        return _query;
      }
    };
  }

  @Override
  public void replace(final UserInfo userInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserInfo.insert(userInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final String dbName) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is released in the finally after endTransaction, so it returns for
    // reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null dbName binds NULL, and dbName = NULL never matches in SQL, so that call removes
    // nothing and returns 0.
    if (dbName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dbName);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public int delete() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete_1.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete_1.release(_stmt);
    }
  }

  @Override
  public UserInfo get(final String dbName) {
    final String _sql = "SELECT * FROM userInfo WHERE dbName = ?";
    // One bind slot for dbName; the pooled query is released in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (dbName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dbName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter; a missing
      // column throws.
      final int _cursorIndexOfDbName = CursorUtil.getColumnIndexOrThrow(_cursor, "dbName");
      final int _cursorIndexOfOrgStructureID = CursorUtil.getColumnIndexOrThrow(_cursor, "OrgStructureID");
      final int _cursorIndexOfCustId = CursorUtil.getColumnIndexOrThrow(_cursor, "Cust_Id");
      final int _cursorIndexOfCustName = CursorUtil.getColumnIndexOrThrow(_cursor, "Cust_Name");
      final int _cursorIndexOfClientName = CursorUtil.getColumnIndexOrThrow(_cursor, "ClientName");
      final UserInfo _result;
      // dbName is the primary key, so at most one row matches; with none, including for a null
      // argument, get returns null.
      if (_cursor.moveToFirst()) {
        _result = new UserInfo();
        if (_cursor.isNull(_cursorIndexOfDbName)) {
          _result.dbName = null;
        } else {
          _result.dbName = _cursor.getString(_cursorIndexOfDbName);
        }
        if (_cursor.isNull(_cursorIndexOfOrgStructureID)) {
          _result.OrgStructureID = null;
        } else {
          _result.OrgStructureID = _cursor.getString(_cursorIndexOfOrgStructureID);
        }
        _result.Cust_Id = _cursor.getInt(_cursorIndexOfCustId);
        if (_cursor.isNull(_cursorIndexOfCustName)) {
          _result.Cust_Name = null;
        } else {
          _result.Cust_Name = _cursor.getString(_cursorIndexOfCustName);
        }
        if (_cursor.isNull(_cursorIndexOfClientName)) {
          _result.ClientName = null;
        } else {
          _result.ClientName = _cursor.getString(_cursorIndexOfClientName);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list, since every column maps to String or int without a converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
