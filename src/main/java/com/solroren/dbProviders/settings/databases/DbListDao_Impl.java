/*
 * Implements DbListDao over the databases table with hand-written SQL on a RoomDatabase. Writes go
 * through exec, which compiles and binds a statement and returns the number of rows changed. Reads
 * go through list, which maps each row onto a DbDescr or DbItem, or through queryLong or
 * queryString for one value. Every helper first asserts that no suspending transaction is in
 * progress.
 */
package com.solroren.dbProviders.settings.databases;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DbListDao_Impl extends DbListDao {
    private final RoomDatabase __db;

    public DbListDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public List<DbDescr> getAll() {
        return list("SELECT * FROM databases", DbDescr::new);
    }

    @Override
    public DbDescr getActive() {
        List<DbDescr> list = list("SELECT * FROM databases WHERE active LIMIT 1", DbDescr::new);
        // Returns null when no row is active.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<DbItem> getAllByDisplayName() {
        // rowid is aliased as id so that list can fill DbItem.id.
        return list("SELECT rowid AS id, * FROM databases ORDER BY displayName", DbItem::new);
    }

    @Override
    public int getCount() {
        return (int) queryLong("SELECT count(*) FROM databases");
    }

    @Override
    public void replace(DbDescr d) {
        // A row that conflicts on a unique or primary key is replaced instead of failing. The
        // thirteen values are bound in column order.
        exec("INSERT OR REPLACE INTO databases(name, displayName, userName, active, MMMode, loginTimeout, securePassword,"
                        + " daysPasswordIsActive, passwordFailureTimes, useGSMForContent, lockMode, logLevel, readyToUse)"
                        + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                d.name, d.displayName, d.userName, d.active, d.MMMode, d.loginTimeout, d.securePassword,
                d.daysPasswordIsActive, d.passwordFailureTimes, d.useGSMForContent, d.lockMode, d.logLevel, d.readyToUse);
    }

    @Override
    public DbDescr get(String name) {
        List<DbDescr> list = list("SELECT * FROM databases WHERE name = ?", DbDescr::new, name);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void setActive(String name) {
        // (name = ?) is 1 for the named row and 0 for all others, so at most one row stays active.
        // An unknown name leaves every row inactive.
        exec("UPDATE databases SET active = (name = ?)", name);
    }

    @Override
    public void updateSecurityOptions(String name, int daysPasswordIsActive, int loginTimeout, int passwordFailureTimes, int securePassword, int lockMode) {
        exec("UPDATE databases SET daysPasswordIsActive = ?, loginTimeout = ?, passwordFailureTimes = ?, securePassword = ?,"
                + " lockMode = ? WHERE name = ?", daysPasswordIsActive, loginTimeout, passwordFailureTimes, securePassword, lockMode, name);
    }

    @Override
    public void updateUserName(String name, String user) {
        exec("UPDATE databases SET userName = ? WHERE name = ?", user, name);
    }

    @Override
    public void updateLogLevel(String name, String level) {
        exec("UPDATE databases SET logLevel = ? WHERE name = ?", level, name);
    }

    @Override
    public void updateUseGSMForContent(String name, boolean value) {
        exec("UPDATE databases SET useGSMForContent = ? WHERE name = ?", value, name);
    }

    @Override
    public String getLogLevel() {
        // Returns null when no row is active.
        return queryString("SELECT logLevel FROM databases WHERE active LIMIT 1");
    }

    @Override
    public long getDaysPasswordIsActive(String name) {
        // Returns 0 when no row has this name, because queryLong falls back to 0.
        return queryLong("SELECT daysPasswordIsActive FROM databases WHERE name = ?", name);
    }

    @Override
    public int getSecurePassword(String name) {
        // Returns 0 when no row has this name, which cannot be told apart from a stored 0.
        return (int) queryLong("SELECT securePassword FROM databases WHERE name = ?", name);
    }

    @Override
    public int delete() {
        // Returns the number of rows deleted.
        return exec("DELETE FROM databases");
    }

    @Override
    public int delete(String name) {
        return exec("DELETE FROM databases WHERE name = ?", name);
    }

    /** Makes the first entry by display name active when no entry is. */
    @Override
    public void ensureActive() {
        // Does nothing when some row is already active or the table is empty. Otherwise it
        // activates the row that sorts first by displayName.
        exec("UPDATE databases SET active = 1 WHERE NOT EXISTS(SELECT 1 FROM databases WHERE active)"
                + " AND name = (SELECT name FROM databases ORDER BY displayName LIMIT 1)");
    }

    @Override
    public String getActiveName() {
        return queryString("SELECT name FROM databases WHERE active LIMIT 1");
    }

    private int exec(String sql, Object... args) {
        __db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = __db.compileStatement(sql);
        SimpleSQLiteQuery.bind(statement, args);
        // Returns the number of rows the statement changed.
        return statement.executeUpdateDelete();
    }

    private <T extends DbDescr> List<T> list(String sql, java.util.function.Supplier<T> factory, Object... args) {
        __db.assertNotSuspendingTransaction();
        List<T> result = new ArrayList<>();
        // The cursor is closed by try-with-resources, even when mapping throws.
        try (Cursor c = __db.query(sql, args)) {
            // getColumnIndex gives -1 when the query has no id column, so rows from plain SELECT *
            // never set id.
            int id = c.getColumnIndex("id");
            while (c.moveToNext()) {
                T d = factory.get();
                // getColumnIndexOrThrow throws IllegalArgumentException if a query leaves out any
                // of these columns.
                d.name = c.getString(c.getColumnIndexOrThrow("name"));
                d.displayName = c.getString(c.getColumnIndexOrThrow("displayName"));
                d.userName = c.getString(c.getColumnIndexOrThrow("userName"));
                // Integer columns map to booleans as nonzero equals true.
                d.active = c.getInt(c.getColumnIndexOrThrow("active")) != 0;
                d.MMMode = c.getInt(c.getColumnIndexOrThrow("MMMode"));
                d.loginTimeout = c.getInt(c.getColumnIndexOrThrow("loginTimeout"));
                d.securePassword = c.getInt(c.getColumnIndexOrThrow("securePassword"));
                d.daysPasswordIsActive = c.getInt(c.getColumnIndexOrThrow("daysPasswordIsActive"));
                d.passwordFailureTimes = c.getInt(c.getColumnIndexOrThrow("passwordFailureTimes"));
                d.useGSMForContent = c.getInt(c.getColumnIndexOrThrow("useGSMForContent")) != 0;
                d.lockMode = c.getInt(c.getColumnIndexOrThrow("lockMode"));
                d.logLevel = c.getString(c.getColumnIndexOrThrow("logLevel"));
                d.readyToUse = c.getInt(c.getColumnIndexOrThrow("readyToUse")) != 0;
                if (id >= 0 && d instanceof DbItem) {
                    ((DbItem) d).id = c.getLong(id);
                }
                result.add(d);
            }
        }
        return result;
    }

    private long queryLong(String sql, Object... args) {
        __db.assertNotSuspendingTransaction();
        try (Cursor c = __db.query(sql, args)) {
            // Returns 0 when the query yields no row.
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    private String queryString(String sql, Object... args) {
        __db.assertNotSuspendingTransaction();
        try (Cursor c = __db.query(sql, args)) {
            // Returns null when the query yields no row.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // No type converters are needed, since every column is read and bound by hand.
        return Collections.emptyList();
    }
}
