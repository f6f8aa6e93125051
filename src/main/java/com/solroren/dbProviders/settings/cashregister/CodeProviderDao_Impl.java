/*
 * Room-style implementation of CodeProviderDao over one RoomDatabase: an insertion adapter and a
 * shared DELETE statement are built once in the constructor and reused by later calls. The insert
 * and the clear each run in their own transaction, marked successful only after the statement
 * completes, while the lookup binds one argument and releases its cursor and statement in finally.
 */
package com.solroren.dbProviders.settings.cashregister;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class CodeProviderDao_Impl extends CodeProviderDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CashRegister> __insertionAdapterOfCashRegister;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public CodeProviderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCashRegister = new EntityInsertionAdapter<CashRegister>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is turned into NULL by nullif, so SQLite assigns a fresh rowid; a nonzero id
        // is inserted as given, and a clash aborts the insert.
        return "INSERT OR ABORT INTO `cashregister` (`id`,`Product_Id`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CashRegister value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.Product_Id);
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cashregister";
        return _query;
      }
    };
  }

  @Override
  protected long add(final CashRegister Register) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfCashRegister.insertAndReturnId(Register);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int clear() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so it is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public long get(final int Product_Id) {
    // The outer SELECT around ifnull yields one row whether or not a match exists, so a missing
    // product reads as -1.
    final String _sql = "SELECT ifnull((SELECT id FROM cashregister WHERE Product_Id=?),-1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, Product_Id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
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
