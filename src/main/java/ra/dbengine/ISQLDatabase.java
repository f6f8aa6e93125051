/*
 * Declares the SQLite database operations the engine works through: open and read-only state, SQL
 * validation, a version and upgrade check, queries that return a Cursor, insert, replace, update
 * and delete with ContentValues, raw SQL execution, locale setting, and transactions. Parameter
 * names such as nullColumnHack, selection with selectionArgs, and whereClause with whereArgs
 * follow the conventions of android.database.sqlite.SQLiteDatabase. It is an interface only, so
 * what each method returns or throws depends on the implementation.
 */
package ra.dbengine;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteTransactionListener;

public interface ISQLDatabase {

	boolean									isReadOnly();
	boolean									isOpen();
	boolean 								validateSQL(String sql);
	boolean									needUpgrade(int newVersion);
	void										cleanNullReferences(); 
	
	Cursor									query(	String table, String[] columns, String selection, 
															String[] selectionArgs, String groupBy,
															String having, String orderBy);
	Cursor		 							query( 	boolean distinct, String sql, String[] columns,
															String selection, String[] selectionArgs, String groupBy,
															String having, String orderBy, String limit);
	Cursor									query( 	String sql, String[] columns,
															String selection, String[] selectionArgs, String groupBy,
															String having, String orderBy, String limit);

	/**
	 * Of the two replace methods, only replaceOrThrow declares SQLException.
	 */
	long										replaceOrThrow(	String table,
																		String nullColumnHack, ContentValues initialValues) throws SQLException;
	long	 									replace(	String table, String nullColumnHack, ContentValues initialValues);

	long										insert(	String table, String nullColumnHack, ContentValues values) ;

	Cursor			 						rawQuery(String sql, String[] selectionArgs);
	
	int											execSQL(String sql);
	/**
	 * Takes all statements in one string and may throw SQLException.
	 */
	void										execBatch(String sqlStatements) throws SQLException;
	int											execSQL(String sql, Object[] bindArgs);
	void 										setLocale(String locale);
	int											update(	String table, ContentValues values, String whereClause, 
																		String[] whereArgs);
	
	int 											delete(	String table, String whereClause, String[] whereArgs);

	void 										close();

	void 										setVersion(int version);
	int 											getVersion();

	/**
	 * Transactions use the begin, setTransactionSuccessful and endTransaction sequence, with
	 * inTransaction to test whether one is open.
	 */
	void 										beginTransaction();
	
	/**
	 * Begins a transaction with a listener installed.
	 * @param transactionListener 	Notification of transaction begins, commits
	 */
	void 										beginTransactionWithListener(SQLiteTransactionListener transactionListener);
	
	void 										setTransactionSuccessful();
	void 										endTransaction();
	
	boolean 									inTransaction();
}
