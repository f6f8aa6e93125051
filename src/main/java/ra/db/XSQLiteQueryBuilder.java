package ra.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import ra.dbengine.ISQLDatabase;

/**
 * Android's query builder, run against a database of the legacy engine.
 */
public class XSQLiteQueryBuilder extends SQLiteQueryBuilder {

	public Cursor query(ISQLDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
						String groupBy, String having, String sortOrder) {
		return db.rawQuery(buildQuery(projectionIn, selection, groupBy, having, sortOrder, null), selectionArgs);
	}
}
