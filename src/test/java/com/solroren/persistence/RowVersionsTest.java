/*
 * Opens one file twice under different settings: with "?rowVersions=0" writes are not stamped,
 * while a default open stamps inserts and updates with curVersion()+1. Export-style counts show
 * the stamps, their retirement when an export row is added to [#rowversions], and overriding the
 * stamp with enableVersion.
 */
package com.solroren.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.solroren.persistence.db.SQLiteDatabase;
import com.solroren.persistence.db.SQLiteOpenHelper;
import com.solroren.persistence.db.SQLiteOpenHelperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Writes are stamped with row versions that an export-style select picks up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RowVersionsTest {
    /**
     * Counts rows stamped with the version still waiting for export.
     */
    private static final String EXPORT = "select count(*) from tblOutlets m where m.version=curVersion()+1";

    @Test
    public void writesAreStampedAndExportedOnce() {
        Context ctx = RuntimeEnvironment.getApplication();
        String path = ctx.getDatabasePath("rv.db").getAbsolutePath();
        // Unstamped here, so the imported row keeps version 0 and is not counted.
        SQLiteOpenHelper create = new SQLiteOpenHelperFactory().create(ctx, path + "?rowVersions=0");
        SQLiteDatabase db = create.getWritableDatabase();
        db.execBatch("create table [#rowversions](type text, smiId text, dlm datetime);"
                + "create table tblOutlets(OL_Id integer primary key, OLName text, SyncStatus int, version int);"
                + "insert into tblOutlets values(1, 'imported', 0, 0)");
        create.close();

        SQLiteOpenHelper main = new SQLiteOpenHelperFactory().create(ctx, path);
        db = main.getWritableDatabase();
        assertEquals(0, db.queryForLong(EXPORT));
        assertEquals(1, db.execute("insert into tblOutlets(OL_Id, OLName, SyncStatus) values(?, ?, 1)", 2, "new"));
        assertEquals(1, db.execute("update tblOutlets set OLName = ? where OL_Id = ?", "edited", 1));
        // Both the insert and the update stamped their row, giving 2.
        assertEquals(2, db.queryForLong(EXPORT));

        // Trace: curVersion goes from 0 to 1, so the stamps of 1 now equal curVersion while EXPORT
        // looks for 2, giving 0.
        db.execSQL("insert into [#rowversions](type, dlm) values('exp', datetime('now'))"); // export done
        assertEquals(1, db.queryForLong("select curVersion()"));
        assertEquals(0, db.queryForLong(EXPORT));

        // Trace: curVersion()+1 is 2, so updates are stamped -2 until enableVersion(1); -2 is not
        // 2, so EXPORT counts 0 and min(version) is -2.
        db.execBatch("select enableVersion(0, -(curVersion()+1))");
        db.execute("update tblOutlets set SyncStatus = 0");
        db.execBatch("select enableVersion(1)");
        assertEquals(0, db.queryForLong(EXPORT));
        assertEquals(-2, db.queryForLong("select min(version) from tblOutlets"));

        db.execute("update tblOutlets set version = 7 where OL_Id = 1"); // an explicit version is kept
        assertEquals(7, db.queryForLong("select version from tblOutlets where OL_Id = 1"));
        try (Cursor c = db.query("select newid() a, uuid() b, 'b' < 'B' COLLATE LOCALIZED c")) {
            assertTrue(c.moveToFirst());
            // newid returns 36 uppercase hex digits and dashes inside braces; the b and c columns
            // are only required to evaluate.
            assertTrue(c.getString(0).matches("\\{[0-9A-F-]{36}}"));
        }
        main.close();

        SQLiteOpenHelper raw = new SQLiteOpenHelperFactory().create(ctx, path + "?rowVersions=0");
        db = raw.getWritableDatabase();
        // A raw connection writes without a stamp, so EXPORT stays 0.
        db.execute("update tblOutlets set OLName = 'quiet'");
        assertEquals(0, db.queryForLong(EXPORT));
        raw.close();
    }
}
