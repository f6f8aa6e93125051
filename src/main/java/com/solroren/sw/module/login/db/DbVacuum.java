/*
 * Compacts the database file at the given path with VACUUM, skipped while a transaction is open;
 * SQLite errors are printed and ignored.
 */
package com.solroren.sw.module.login.db;

import android.database.sqlite.SQLiteException;

import com.solroren.dbProviders.MainDbProvider;

public class DbVacuum {
    public static void vacuum(String dbPath){
        try (MainDbProvider.IConnection conn = MainDbProvider.openMainDb(dbPath)) {
            if (!conn.getDb().inTransaction()) {
                conn.getDb().execSQL("VACUUM");
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
}
