package com.solroren.dbProviders.settings.databases;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The Room table "dblist" holds every DbDescr field plus the generated id.
 */
@Entity(tableName = "dblist")
public class DbItem extends DbDescr {
    @PrimaryKey(autoGenerate = true)
    public long id;
}
