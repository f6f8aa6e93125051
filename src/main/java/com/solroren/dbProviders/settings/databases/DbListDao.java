/*
 * Declares, without bodies, operations on the list of database descriptors: listing, counting,
 * lookup, replacement and deletion, plus per-name updates of user, log level, GSM and security
 * settings. Lookups return DbDescr, except getAllByDisplayName, which returns DbItem rows carrying
 * the id.
 */
package com.solroren.dbProviders.settings.databases;

import java.util.List;

public abstract class DbListDao {
    public abstract List<DbDescr> getAll();

    public abstract DbDescr getActive();

    public abstract List<DbItem> getAllByDisplayName();

    public abstract int getCount();

    public abstract void replace(DbDescr dbInfo);

    @SuppressWarnings("unused")
    public abstract DbDescr get(String name);

    public abstract void setActive(String name);

    /**
     * The five int settings follow the name in the order days, timeout, failure count, secure
     * password, lock mode, which differs from their field order in DbDescr.
     */
    public abstract void updateSecurityOptions(String name, int daysPasswordIsActive, int loginTimeout, int passwordFailureTimes, int securePassword, int lockMode);

    public abstract void updateUserName(String name, String user);

    public abstract void updateLogLevel(String name, String level);

    public abstract void updateUseGSMForContent(String name, boolean value);

    public abstract String getLogLevel();

    public abstract long getDaysPasswordIsActive(String name);

    public abstract int getSecurePassword(String name);

    public abstract int delete();

    public abstract int delete(String name);

    public abstract void ensureActive();

    public abstract String getActiveName();

}
