/*
 * Implements the storage lookup on a Room database. It binds the name into a one-parameter query,
 * reads the first matching row into a Storage object, and returns null when nothing matches. Once
 * the query has run, the cursor is closed and the pooled statement is released in a finally block.
 */
package com.solroren.dbProviders.settings.storage;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class StorageDao_Impl implements StorageDao {
	private final RoomDatabase __db;

	public StorageDao_Impl(RoomDatabase __db) {
		this.__db = __db;
	}

	@Override
	public Storage getStorage(final String name) {
		final String _sql = "SELECT * FROM storage WHERE name=?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		// A null name binds SQL NULL, and name=NULL matches no row, so the method returns null.
		if (name == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, name);
		}
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
			final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
			final Storage _result;
			// Only the first row is read, because name is the primary key and at most one row can
			// match.
			if (_cursor.moveToFirst()) {
				_result = new Storage();
				if (_cursor.isNull(_cursorIndexOfName)) {
					_result.name = null;
				} else {
					_result.name = _cursor.getString(_cursorIndexOfName);
				}
				if (_cursor.isNull(_cursorIndexOfValue)) {
					_result.value = null;
				} else {
					_result.value = _cursor.getBlob(_cursorIndexOfValue);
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
	 * Both columns are plain types read directly from the cursor, so no converters are listed.
	 */
	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}
}
