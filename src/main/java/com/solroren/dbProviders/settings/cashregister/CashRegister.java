package com.solroren.dbProviders.settings.cashregister;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "cashregister")
public class CashRegister
{
    /**
     * An id of 0 means "not inserted yet". The insert turns it into NULL so SQLite assigns the
     * rowid.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public int Product_Id;
}
