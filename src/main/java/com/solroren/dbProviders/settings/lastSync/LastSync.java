package com.solroren.dbProviders.settings.lastSync;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.solroren.swe.sync.utils.Url;

import java.util.Date;

/**
 * The sync-server address last used for a database; dlm is when it was saved.
 */
@Entity(tableName = "lastSync")
public class LastSync {
    @PrimaryKey
    public String name;
    public Url addr;
    public Date dlm;
}
