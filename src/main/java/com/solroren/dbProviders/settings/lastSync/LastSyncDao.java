package com.solroren.dbProviders.settings.lastSync;

import androidx.room.Dao;

import java.util.List;

/**
 * Sync-server addresses by database name (table lastSync).
 */
@Dao
public abstract class LastSyncDao {
    /** Saves the entry, stamping dlm with the current time. */
    public abstract void replace(LastSync lastSync);

    /** The entry saved most recently, or null. */
    public abstract LastSync getLast();

    public abstract LastSync get(String name);

    /** The sync point of a database; without a saved address, Addr is null. */
    public abstract LastSyncItem getLast(String name);

    /**
     * Every saved sync point, newest first, after an entry for a new sync point with the given
     * display name and database name (empty when none is given, as the
     * sync screen reads an unnamed database).
     */
    public abstract List<LastSyncItem> getList(String newDisplayName, String newDbName);
}
