/*
 * Holds one sync point to choose from and defines how it displays and compares. toString shows the
 * display name, with the address on a second line when there is one. Two items are equal when
 * their database names and address texts match.
 */
package com.solroren.dbProviders.settings.lastSync;

import com.solroren.swe.sync.utils.Url;

import java.util.Objects;

/**
 * A sync point offered for choice: a database, its display name and its server address.
 */
public class LastSyncItem {
    public String DbName;
    public String DbDisplayName;
    public Url Addr;

    public LastSyncItem(String dbName, String dbDisplayName, Url addr) {
        DbName = dbName;
        DbDisplayName = dbDisplayName;
        Addr = addr;
    }

    @Override
    public String toString() {
        return Addr == null ? DbDisplayName : DbDisplayName + "\n" + Addr;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LastSyncItem && Objects.equals(DbName, ((LastSyncItem) o).DbName)
                && Objects.equals(String.valueOf(Addr), String.valueOf(((LastSyncItem) o).Addr));
    }

    @Override
    public int hashCode() {
        // Hashing by DbName alone fits equals, because equal items share DbName.
        return Objects.hashCode(DbName);
    }
}
