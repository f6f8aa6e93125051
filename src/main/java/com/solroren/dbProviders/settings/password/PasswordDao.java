package com.solroren.dbProviders.settings.password;

import androidx.room.Dao;

/**
 * The single row of table password.
 */
@Dao
public abstract class PasswordDao {
    public abstract int getTries();

    public abstract void setTries(int tries);

    public abstract String getPassword();

    /** Stores a new password hash, dates the change today and clears a pending change demand. */
    public abstract void setPassword(String hash);

    public abstract String getPasswordsHistorySdb();

    public abstract void updatePasswordsHistoryDdb(String history);

    /** Julian day of the last password change; 0 when never changed. */
    public abstract double getPasswordChangeDate();

    public abstract boolean needChangePassword();

    /** Demands a password change at the next login. */
    public abstract void resetPassword();
}
