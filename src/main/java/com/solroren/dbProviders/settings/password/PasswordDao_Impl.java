/*
 * Reads and writes the single password row, whose passwordId is always ID, with hand-written SQL
 * on the RoomDatabase. Every write goes through update, which first seeds the row if it is absent,
 * so the setters also work on a fresh database. Reads go through queryLong, queryString or a
 * direct cursor, and they give 0, null or false while the row does not exist yet.
 */
package com.solroren.dbProviders.settings.password;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Collections;
import java.util.List;

public final class PasswordDao_Impl extends PasswordDao {
    /**
     * Key of the one row that every query and update addresses.
     */
    private static final int ID = 1;

    private final RoomDatabase __db;

    public PasswordDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public int getTries() {
        // ifnull turns a stored NULL count into 0; a missing row also gives 0 through queryLong.
        return (int) queryLong("SELECT ifnull(passwordEnterTries, 0) FROM password WHERE passwordId = ?");
    }

    @Override
    public void setTries(int tries) {
        update("UPDATE password SET passwordEnterTries = ? WHERE passwordId = ?", tries, ID);
    }

    @Override
    public String getPassword() {
        return queryString("SELECT userPassword FROM password WHERE passwordId = ?");
    }

    @Override
    public void setPassword(String hash) {
        // julianday('now') stores the change time as a fractional Julian day, which is the unit
        // getPasswordChangeDate returns.
        update("UPDATE password SET userPassword = ?, LastPasswordUpdate = julianday('now'), changePassword = 0 WHERE passwordId = ?", hash, ID);
    }

    @Override
    public String getPasswordsHistorySdb() {
        return queryString("SELECT lastFivePasswordsHistory FROM password WHERE passwordId = ?");
    }

    @Override
    public void updatePasswordsHistoryDdb(String history) {
        update("UPDATE password SET lastFivePasswordsHistory = ? WHERE passwordId = ?", history, ID);
    }

    @Override
    public double getPasswordChangeDate() {
        __db.assertNotSuspendingTransaction();
        try (Cursor c = __db.query("SELECT LastPasswordUpdate FROM password WHERE passwordId = ?", new Object[]{ID})) {
            // With no row yet, this gives 0, the same value the seeding insert in update stores.
            return c.moveToFirst() ? c.getDouble(0) : 0;
        }
    }

    @Override
    public boolean needChangePassword() {
        // Any nonzero stored value counts as a demand, and a missing row reads as 0, meaning
        // false.
        return queryLong("SELECT changePassword FROM password WHERE passwordId = ?") != 0;
    }

    @Override
    public void resetPassword() {
        update("UPDATE password SET changePassword = 1 WHERE passwordId = ?", ID);
    }

    /** Runs the update on the row, creating the row first when it is missing. */
    private void update(String sql, Object... args) {
        __db.assertNotSuspendingTransaction();
        SupportSQLiteDatabase db = __db.getOpenHelper().getWritableDatabase();
        // If the update throws, setTransactionSuccessful is skipped, and the seeding insert is
        // rolled back along with it.
        __db.beginTransaction();
        try {
            // OR IGNORE leaves an existing row untouched; a new row gets LastPasswordUpdate 0 and
            // changePassword 0, and its other columns start as NULL.
            db.execSQL("INSERT OR IGNORE INTO password(passwordId, LastPasswordUpdate, changePassword) VALUES(?, 0, 0)", new Object[]{ID});
            db.execSQL(sql, args);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    private long queryLong(String sql) {
        __db.assertNotSuspendingTransaction();
        try (Cursor c = __db.query(sql, new Object[]{ID})) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    private String queryString(String sql) {
        __db.assertNotSuspendingTransaction();
        try (Cursor c = __db.query(sql, new Object[]{ID})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
