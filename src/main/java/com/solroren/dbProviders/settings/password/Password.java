package com.solroren.dbProviders.settings.password;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The login password of the device (one row): its hash, the history of hashes, the failed tries,
 * the Julian day of the last change and whether a change is demanded.
 */
@Entity(tableName = "password")
public class Password {
    @PrimaryKey
    public int passwordId;
    public String userPassword;
    public String lastFivePasswordsHistory;
    public Integer passwordEnterTries;
    public double LastPasswordUpdate;
    public boolean changePassword;
}
