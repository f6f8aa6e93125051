/*
 * Reads and writes a single update-version string in the settings database's version table.
 * getUpdateVersion returns the version column of the first row, or an empty string when the cursor
 * is null or the table has no rows. setUpdateVersion empties the table before inserting, so a
 * reader finds just the newest value.
 */
package com.solroren.sw.SWE.synchronization.db;

import android.database.Cursor;

import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class SettingsVersionProvider {

    public static String getUpdateVersion() {
        String version = "";
        Cursor c = DbEngineProvider.getSettingsEngine().openCursor(new CursorOrder(new SqlCommand("SELECT * FROM version;")));
        if (c != null) {
            if (c.moveToFirst()) {
                version = c.getString(c.getColumnIndex("version"));
            }
            c.close();
        }
        return version;
    }

    public static void setUpdateVersion(String newVersion) {
        // Emptying the table first means the insert that follows leaves one row for
        // getUpdateVersion to read.
        DbEngineProvider.getSettingsEngine().execute(new SqlCommand("DELETE FROM version;"));
        // single quotes are doubled so the value stays inside the SQL string literal
        String sql = String.format(
                "REPLACE INTO version (version) VALUES ('%s');",
                newVersion == null ? null : newVersion.replace("'", "''"));
        DbEngineProvider.getSettingsEngine().execute(new SqlCommand(sql));
    }
}
