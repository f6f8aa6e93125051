/*
 * DbProvider yielding Android SQLiteDatabase handles, plus a setter for the Android Context.
 */
package ra.dbengine.interfaces;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public interface SQLiteDbProvider extends DbProvider<SQLiteDatabase> {
	public void setContext(Context androidContext);
}
