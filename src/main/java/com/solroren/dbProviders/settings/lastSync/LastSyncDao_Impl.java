/*
 * Runs LastSyncDao's queries by hand on the RoomDatabase. Writes go straight to the writable
 * database, and reads copy cursor rows either into LastSync objects through read or into
 * LastSyncItem objects through items. ITEM_SQL left-joins each saved entry to table databases, so
 * every item carries a display name, or the database name when no display name exists.
 */
package com.solroren.dbProviders.settings.lastSync;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.solroren.dbProviders.settings.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class LastSyncDao_Impl extends LastSyncDao {
    /**
     * Columns are read by position in items as name, display name and address; callers append
     * their own WHERE or ORDER BY clause.
     */
    private static final String ITEM_SQL = "SELECT l.name, ifnull(d.displayName, l.name), l.addr FROM lastSync l"
            + " LEFT JOIN databases d ON d.name = l.name";

    private final RoomDatabase __db;

    public LastSyncDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public void replace(LastSync lastSync) {
        // The time is set on the caller's object before the write, so the caller sees the stored
        // dlm, and getLast orders by it.
        lastSync.dlm = new Date();
        __db.assertNotSuspendingTransaction();
        // name is the primary key, so saving a database that already has an entry overwrites its
        // row instead of adding a second one.
        __db.getOpenHelper().getWritableDatabase().execSQL("INSERT OR REPLACE INTO lastSync(name, addr, dlm) VALUES(?, ?, ?)",
                new Object[]{lastSync.name, Converters.fromUrl(lastSync.addr), Converters.fromDate(lastSync.dlm)});
    }

    @Override
    public LastSync getLast() {
        return read("SELECT name, addr, dlm FROM lastSync ORDER BY dlm DESC LIMIT 1");
    }

    @Override
    public LastSync get(String name) {
        return read("SELECT name, addr, dlm FROM lastSync WHERE name = ?", name);
    }

    @Override
    public LastSyncItem getLast(String name) {
        List<LastSyncItem> items = items(ITEM_SQL + " WHERE l.name = ?", name);
        if (!items.isEmpty()) {
            return items.get(0);
        }
        // With no saved entry, the display name still comes from databases when a row exists
        // there, else from the name itself; Addr stays null.
        String displayName = null;
        try (Cursor c = __db.query("SELECT displayName FROM databases WHERE name = ?", new Object[]{name})) {
            if (c.moveToFirst()) {
                displayName = c.getString(0);
            }
        }
        return new LastSyncItem(name, displayName != null ? displayName : name, null);
    }

    @Override
    public List<LastSyncItem> getList(String newDisplayName, String newDbName) {
        List<LastSyncItem> items = new ArrayList<>();
        // The new entry always comes first, before the saved ones; a null newDbName becomes the
        // empty string.
        items.add(new LastSyncItem(newDbName != null ? newDbName : "", newDisplayName, null));
        items.addAll(items(ITEM_SQL + " ORDER BY l.dlm DESC"));
        return items;
    }

    private LastSync read(String sql, Object... args) {
        __db.assertNotSuspendingTransaction();
        try (Cursor c = __db.query(sql, args)) {
            if (!c.moveToFirst()) {
                return null;
            }
            LastSync result = new LastSync();
            result.name = c.getString(0);
            result.addr = Converters.toUrl(c.getString(1));
            // A NULL dlm stays null instead of being read as 0 by getLong.
            result.dlm = Converters.toDate(c.isNull(2) ? null : c.getLong(2));
            return result;
        }
    }

    private List<LastSyncItem> items(String sql, Object... args) {
        __db.assertNotSuspendingTransaction();
        List<LastSyncItem> items = new ArrayList<>();
        try (Cursor c = __db.query(sql, args)) {
            while (c.moveToNext()) {
                items.add(new LastSyncItem(c.getString(0), c.getString(1), Converters.toUrl(c.getString(2))));
            }
        }
        return items;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
