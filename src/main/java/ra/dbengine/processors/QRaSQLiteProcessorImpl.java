/*
 * Forwards statements, queries and transaction calls to the one ISQLDatabase that setDbProvider
 * obtains from the provider. stop closes that database and clears the field, so the processor must
 * get a provider again before further calls.
 */
package ra.dbengine.processors;

import android.database.Cursor;
import android.database.sqlite.SQLiteTransactionListener;

import ra.dbengine.ISQLDatabase;
import ra.dbengine.QProcessor;
import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;
import ra.dbengine.interfaces.DbProvider;

/**
 * Runs the legacy engine's statements on the database its provider opens.
 */
public class QRaSQLiteProcessorImpl extends QProcessor {
	private ISQLDatabase mDb;

	@Override
	protected void setDbProvider(DbProvider<?> dbProvider) throws DbIncorrectVersionException, DbOpenErrorException {
		// The provider's get opens and version-checks the database; its exceptions propagate and
		// mDb keeps its earlier value.
		mDb = (ISQLDatabase) dbProvider.get();
	}

	@Override
	protected void start() {
		// the database is open once setDbProvider returns
	}

	@Override
	protected void stop() {
		// The null check lets stop run twice without closing twice.
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	@Override
	public void beginTransaction() {
		mDb.beginTransaction();
	}

	@Override
	public void beginTransactionWithListener(SQLiteTransactionListener listener) {
		mDb.beginTransactionWithListener(listener);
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

	@Override
	public void exec(String sql, Object[] args) {
		mDb.execSQL(sql, args);
	}

	@Override
	public void exec(String sql) {
		mDb.execSQL(sql);
	}

	/** Runs the statements in one transaction. */
	@Override
	public void execBlock(String[] sqlBlock) {
		// If a statement throws, endTransaction runs without setTransactionSuccessful and the
		// earlier statements of the block are rolled back; an empty block commits an empty
		// transaction.
		mDb.beginTransaction();
		try {
			for (String sql : sqlBlock) {
				mDb.execSQL(sql);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	@Override
	protected Cursor fetch(String sql) {
		// Queries reaching this method run without bind arguments.
		return mDb.rawQuery(sql, null);
	}

	@Override
	public ISQLDatabase getISQLiteConcreteDb() {
		return mDb;
	}

	@Override
	public void cleanNullReferences() {
		mDb.cleanNullReferences();
	}
}
