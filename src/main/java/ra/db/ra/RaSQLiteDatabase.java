/*
 * Adapts the legacy engine's ISQLDatabase calls to the project's own SQLiteDatabase held in mDb,
 * which every method forwards to. The query overloads end in the nine-argument query, which builds
 * SQL text with Android's SQLiteQueryBuilder and runs it through rawQuery. Insert and replace map
 * to mDb.insert with a conflict mode, and the non-throwing forms turn SQLException into -1.
 * Transaction calls pass straight through, so their order rules are those of mDb.
 */
package ra.db.ra;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteTransactionListener;

import com.solroren.persistence.db.SQLiteDatabase;

import java.util.Locale;

import ra.dbengine.ISQLDatabase;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_NONE;
import static android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

/**
 * The legacy engine's database interface over the project's own database object.
 */
public class RaSQLiteDatabase implements ISQLDatabase {
	private final SQLiteDatabase mDb;

	public RaSQLiteDatabase(SQLiteDatabase db) {
		mDb = db;
	}

	@Override
	public boolean isReadOnly() {
		return mDb.isReadOnly();
	}

	@Override
	public boolean isOpen() {
		return mDb.isOpen();
	}

	@Override
	public boolean validateSQL(String sql) {
		try {
			// Only SQLException becomes false; any other exception from mDb still reaches the
			// caller.
			mDb.validateSql(sql, null);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	@Override
	public boolean needUpgrade(int newVersion) {
		return mDb.needUpgrade(newVersion);
	}

	@Override
	public void cleanNullReferences() {
		// holds no references
	}

	@Override
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
						String having, String orderBy) {
		// distinct is false and the limit null, so the built SQL has no DISTINCT and no LIMIT
		// clause.
		return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
	}

	@Override
	public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
						String groupBy, String having, String orderBy, String limit) {
		// Clauses are put into the SQL as text; selectionArgs are bound only by rawQuery, so each
		// ? in selection stays as it is.
		return rawQuery(SQLiteQueryBuilder.buildQueryString(distinct, table, columns, selection, groupBy, having, orderBy, limit),
				selectionArgs);
	}

	@Override
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
						String having, String orderBy, String limit) {
		return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	@Override
	public long replaceOrThrow(String table, String nullColumnHack, ContentValues initialValues) throws SQLException {
		// A replace is an insert under CONFLICT_REPLACE; nullColumnHack is not passed on.
		return mDb.insert(table, CONFLICT_REPLACE, initialValues);
	}

	@Override
	public long replace(String table, String nullColumnHack, ContentValues initialValues) {
		try {
			// -1 is the same failure value that insert returns.
			return replaceOrThrow(table, nullColumnHack, initialValues);
		} catch (SQLException e) {
			return -1;
		}
	}

	@Override
	public long insert(String table, String nullColumnHack, ContentValues values) {
		try {
			// Under CONFLICT_NONE a constraint violation raises SQLException, reported here as -1.
			return mDb.insert(table, CONFLICT_NONE, values);
		} catch (SQLException e) {
			return -1;
		}
	}

	@Override
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		// The cast hands the array over as the varargs array itself, so each element binds one ?
		// in order.
		return mDb.query(sql, (Object[]) selectionArgs);
	}

	@Override
	public int execSQL(String sql) {
		return mDb.execute(sql);
	}

	@Override
	public void execBatch(String sqlStatements) throws SQLException {
		mDb.execBatch(sqlStatements);
	}

	@Override
	public int execSQL(String sql, Object[] bindArgs) {
		return mDb.execute(sql, bindArgs);
	}

	@Override
	public void setLocale(String locale) {
		// Turns an underscore form such as en_US into the tag en-US that Locale.forLanguageTag
		// reads; a null locale throws NullPointerException.
		mDb.setLocale(Locale.forLanguageTag(locale.replace('_', '-')));
	}

	@Override
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// CONFLICT_NONE, so a constraint violation throws rather than replacing rows.
		return mDb.update(table, CONFLICT_NONE, values, whereClause, whereArgs);
	}

	@Override
	public int delete(String table, String whereClause, String[] whereArgs) {
		return mDb.delete(table, whereClause, whereArgs);
	}

	@Override
	public void close() {
		mDb.close();
	}

	@Override
	public void setVersion(int version) {
		mDb.setVersion(version);
	}

	@Override
	public int getVersion() {
		return mDb.getVersion();
	}

	@Override
	public void beginTransaction() {
		mDb.beginTransaction();
	}

	@Override
	public void beginTransactionWithListener(SQLiteTransactionListener transactionListener) {
		mDb.beginTransactionWithListener(transactionListener);
	}

	@Override
	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	@Override
	public void endTransaction() {
		mDb.endTransaction();
	}

	@Override
	public boolean inTransaction() {
		return mDb.inTransaction();
	}
}
