/*
 * Implements PrinterDao on a RoomDatabase. Two insertion adapters, identical except for their
 * conflict clause, back replace and insert; three shared statements back the bulk update and
 * delete methods; each read method builds a one-off query and maps only the first cursor row.
 * Every write runs in its own transaction that commits only when the statement finished, and every
 * read closes its cursor and releases its query in finally. Enum values cross the database
 * boundary only through static Converters methods, in both directions.
 */
package com.solroren.dbProviders.settings.print;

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
public final class PrinterDao_Impl extends PrinterDao {
  /**
   * Database that every adapter, statement and query in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Backs replace: a row with an existing (type, address) key is overwritten.
   */
  private final EntityInsertionAdapter<Printer> __insertionAdapterOfPrinter;

  /**
   * Backs insert: a row with an existing (type, address) key makes the insert fail.
   */
  private final EntityInsertionAdapter<Printer> __insertionAdapterOfPrinter_1;

  /**
   * Each shared statement is taken with acquire and handed back with release, so every caller
   * releases it in finally, even when execution throws.
   */
  private final SharedSQLiteStatement __preparedStmtOfCleanActive;

  private final SharedSQLiteStatement __preparedStmtOfSetPrinter;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only builds the adapters and statements; no SQL runs here.
   */
  public PrinterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPrinter = new EntityInsertionAdapter<Printer>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the bind indices 1 to 4 used in bind below.
        return "INSERT OR REPLACE INTO `print` (`type`,`address`,`active`,`printer`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Printer value) {
        // The type goes through Converters; a null conversion result binds SQL NULL instead of a
        // number.
        final Long _tmp;
        _tmp = Converters.fromDeviceType(value.type);
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        // The field is declared NonNull, yet a null address is still bound as SQL NULL rather than
        // throwing here.
        if (value.address == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.address);
        }
        final int _tmp_1;
        // Booleans are stored as integers: active true binds 1, false binds 0.
        _tmp_1 = value.active ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final Long _tmp_2;
        _tmp_2 = Converters.fromEPrinters(value.printer);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
      }
    };
    this.__insertionAdapterOfPrinter_1 = new EntityInsertionAdapter<Printer>(__db) {
      @Override
      public String createQuery() {
        // With ABORT a key conflict makes this statement fail and the surrounding transaction is
        // not marked successful.
        return "INSERT OR ABORT INTO `print` (`type`,`address`,`active`,`printer`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Printer value) {
        // Same binding as the replace adapter; both must change together with the column list.
        final Long _tmp;
        _tmp = Converters.fromDeviceType(value.type);
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        if (value.address == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.address);
        }
        final int _tmp_1;
        _tmp_1 = value.active ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final Long _tmp_2;
        _tmp_2 = Converters.fromEPrinters(value.printer);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
      }
    };
    this.__preparedStmtOfCleanActive = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No placeholders, so nothing is bound before execution.
        final String _query = "UPDATE print SET active = 0";
        return _query;
      }
    };
    this.__preparedStmtOfSetPrinter = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One placeholder, bound in setPrinter; with no WHERE clause every row gets the same
        // printer.
        final String _query = "UPDATE print SET printer = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM print";
        return _query;
      }
    };
  }

  @Override
  public void replace(final Printer printer) {
    __db.assertNotSuspendingTransaction();
    // Each write gets its own transaction, so a failing insert leaves the table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPrinter.insert(printer);
      // Marked successful only after the insert returned; if it threw, endTransaction rolls the
      // change back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final Printer printer) {
    __db.assertNotSuspendingTransaction();
    long _result;
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the new row; a conflict throws before any value is returned.
      _result = __insertionAdapterOfPrinter_1.insertAndReturnId(printer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _result;
  }

  @Override
  public int cleanActive() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released after it ends, in
    // finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanActive.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete gives the number of rows changed, e.g. 3 for a table of three rows and
      // 0 for an empty one.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfCleanActive.release(_stmt);
    }
  }

  @Override
  public int setPrinter(final EPrinters printer) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetPrinter.acquire();
    int _argIndex = 1;
    final Long _tmp;
    // A null printer converts to a null Long and binds SQL NULL, clearing the column in every row.
    _tmp = Converters.fromEPrinters(printer);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetPrinter.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Returns how many rows were removed; 0 means the table was already empty.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  protected Printer get() {
    final String _sql = "SELECT * FROM print WHERE active = 1";
    // Zero bind arguments, since the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name, so a missing column throws rather than reading the
      // wrong one.
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfPrinter = CursorUtil.getColumnIndexOrThrow(_cursor, "printer");
      final Printer _result;
      // Only the first active row is mapped; an empty result yields null, which getActive replaces
      // with a default Printer.
      if(_cursor.moveToFirst()) {
        _result = new Printer();
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfType);
        }
        _result.type = Converters.toDeviceType(_tmp);
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          // A stored NULL address comes back as null, despite the field's NonNull default of an
          // empty string.
          _result.address = null;
        } else {
          _result.address = _cursor.getString(_cursorIndexOfAddress);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
        // Any nonzero stored value reads as true, e.g. 1 gives active and 0 gives inactive.
        _result.active = _tmp_1 != 0;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfPrinter)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfPrinter);
        }
        _result.printer = Converters.toEPrinters(_tmp_2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DeviceType getCashRegisterType() {
    // The literal 100 is the value of CASHE_REGISTER that the DAO query concatenates.
    final String _sql = "SELECT type FROM print WHERE type >= 100";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final DeviceType _result;
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        // Index 0 is the single selected column, type.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = Converters.toDeviceType(_tmp);
      } else {
        // Null when no row has a type at or above 100.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Printer getCashRegister() {
    final String _sql = "SELECT * FROM print WHERE type >= 100";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfPrinter = CursorUtil.getColumnIndexOrThrow(_cursor, "printer");
      final Printer _result;
      // Without ORDER BY, SQL leaves open which row comes first when several cash register rows
      // exist.
      if(_cursor.moveToFirst()) {
        _result = new Printer();
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfType);
        }
        _result.type = Converters.toDeviceType(_tmp);
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _result.address = null;
        } else {
          _result.address = _cursor.getString(_cursorIndexOfAddress);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
        _result.active = _tmp_1 != 0;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfPrinter)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfPrinter);
        }
        _result.printer = Converters.toEPrinters(_tmp_2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getAddressByType(final DeviceType type) {
    final String _sql = "SELECT address FROM print WHERE type = ?";
    // One bind argument for the type placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    // A null type binds NULL, and type = NULL matches no row in SQL, so the method then returns
    // null.
    _tmp = Converters.fromDeviceType(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // The first matching address is returned; no match and a stored NULL address both give null,
      // so callers cannot tell them apart.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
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
   * Reports no required converter classes; conversions in this class are static calls on
   * Converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
