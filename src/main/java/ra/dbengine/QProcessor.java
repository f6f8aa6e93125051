/*
 * Abstract base for the engine's database access: subclasses implement start and stop, attach a
 * DbProvider (which can fail with a version or open error), control transactions, execute
 * statements or blocks of statements, and fetch cursors. They also expose the concrete
 * ISQLDatabase.
 */
package ra.dbengine;

import android.database.Cursor;
import android.database.sqlite.SQLiteTransactionListener;

import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;
import ra.dbengine.interfaces.DbProvider;

/**
 * Processor is used to interact with the database used.
 *
 */
public abstract class QProcessor
{
	protected abstract void 	stop();

	protected abstract void 	start();

	protected abstract void 	setDbProvider(DbProvider<?> dbProvider) throws DbIncorrectVersionException, DbOpenErrorException;
	
	public abstract void 		beginTransaction();
	public abstract void 		beginTransactionWithListener(SQLiteTransactionListener listener);
	public abstract void 		setTransactionSuccessful();
	public abstract void 		endTransaction();
	public abstract boolean		inTransaction();

	public abstract void exec(String sql, Object[] args);
	public abstract void exec(String sql);
	public abstract void execBlock(String[] sqlBlock);
	
	protected abstract Cursor fetch(String sql);

	/**
	 * With args null, this delegates to the subclass's fetch(sql). Otherwise the query goes
	 * straight to rawQuery on the concrete database, with args bound to its ? placeholders.
	 */
	protected Cursor fetch(String sql, String[] args) {
		return args == null ? fetch(sql) : getISQLiteConcreteDb().rawQuery(sql, args);
	}
	
	public abstract ISQLDatabase getISQLiteConcreteDb();
	
	public abstract void cleanNullReferences();
}
