/*
 * Declares an abstract database facade: subclasses supply cursor opening and requery, SQL
 * validation, statement execution and transaction control. The few concrete overloads wrap raw SQL
 * text in a SqlCommand and delegate to the abstract form.
 */
package com.solroren.sw.pluginApi;

import android.database.Cursor;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;
import ra.dbengine.interfaces.SqlCommandSource;

public abstract class DbBase {
	public abstract void beginTransaction();
	public abstract boolean inTransaction();

	public abstract void requeryA(CursorOrder order);
	public abstract void requery(CursorOrder order);
	public abstract Cursor openA(CursorOrder order);
	public abstract Cursor open(CursorOrder order);
	/**
	 * Wraps the text in a SqlCommand inside a default CursorOrder, then hands it to the abstract
	 * open.
	 */
	public Cursor open(String sqlCommand) {
		return open(new CursorOrder(new SqlCommand(sqlCommand)));
	}

	public abstract Cursor create(CursorOrder order);

	public abstract boolean validateSQL(String statementText);

	public abstract void execute(SqlCommandSource command);
	public void execute(String sqlCommand) {
		execute(new SqlCommand(sqlCommand));
	}

	public abstract void executeBind(String str, Object[] array);

	public abstract void executeBlock(SqlCommandSource sqlCommand);

	public void executeBlock(String[] sqlCommand) {
		executeBlock(new SqlCommand(sqlCommand));
	}
	public abstract void endTransaction();
	public abstract void setTransactionSuccessful();
}
