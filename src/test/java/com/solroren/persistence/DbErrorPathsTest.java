/*
 * Asserts the exceptions callers catch on failed opens and bad SQL, the null and zero fallbacks of
 * single-value queries, the cursor's type conversions, and that an inner transaction level not
 * marked successful rolls back the whole transaction.
 */
package com.solroren.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.solroren.dbProviders.DatabaseClosedException;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.persistence.db.SQLiteDatabase;
import com.solroren.persistence.db.SQLiteOpenHelper;
import com.solroren.persistence.db.SQLiteOpenHelperFactory;
import com.solroren.sqlite.SQLiteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The failures callers catch, the fallbacks they rely on, and Android's transaction and cursor rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbErrorPathsTest {

    @Test
    public void errorsAndFallbacks() {
        Context ctx = RuntimeEnvironment.getApplication();
        String path = ctx.getDatabasePath("err.db").getAbsolutePath();

        SQLiteOpenHelper keyed = new SQLiteOpenHelper(ctx, path, () -> "secret", null);
        // Opening err.db with a key fails with the library's SQLiteException.
        assertThrows(SQLiteException.class, keyed::getWritableDatabase);
        assertThrows(DatabaseClosedException.class, MainDbProvider::openNewConnection);

        SQLiteOpenHelper helper = new SQLiteOpenHelperFactory().create(ctx, path);
        SQLiteDatabase db = helper.getWritableDatabase();
        // DbFinalRules and others catch android's SQLiteException around bad SQL
        assertThrows(android.database.sqlite.SQLiteException.class, () -> db.queryForLong("SELECT 1 +"));
        // A statement on a missing table fails with the library's SQLiteException, unlike the
        // syntax error above, which surfaces as Android's.
        assertThrows(SQLiteException.class, () -> db.execSQL("insert into nosuch values(1)"));
        // A query with no row gives null for a string and 0 for a long.
        assertNull(db.queryForString("select 'x' where 0"));
        assertEquals(0, db.queryForLong("select 1 where 0"));

        db.execSQL("create table t(a text, b int)");
        db.execute("insert into t values(?, ?)", "12", null);
        try (Cursor c = db.query("select a, b, 5 n from t")) {
            assertTrue(c.moveToFirst());
            // "12" stored in a text column still reads as 12 through getInt; the null b reads as 0
            // through getLong yet isNull reports it; the constant 5 reads as "5".
            assertEquals(12, c.getInt(0));
            assertEquals(0, c.getLong(1));
            assertTrue(c.isNull(1));
            assertEquals("5", c.getString(2));
            assertEquals(Cursor.FIELD_TYPE_STRING, c.getType(0));
        }

        db.beginTransaction();
        db.execSQL("insert into t values('outer', 1)");
        db.beginTransaction();
        db.execSQL("insert into t values('inner', 2)");
        db.endTransaction(); // inner level not marked successful
        db.setTransactionSuccessful();
        db.endTransaction();
        assertFalse(db.inTransaction());
        // Trace: the 1 is the row inserted before the transaction; "outer" and "inner" are both
        // gone because the unmarked inner level rolled back the outer one, even though the outer
        // level was marked successful.
        assertEquals(1, db.queryForLong("select count(*) from t"));
        helper.close();
    }
}
