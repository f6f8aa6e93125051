package com.solroren.dbProviders.mainDb;

/**
 * Base command with no notifications.
 */
public class SqlCmd {
    protected String mSqlCmd;

    public String getSqlCommand() {
        return mSqlCmd;
    }

    /**
     * Empty by default, so passing this to fireEvents runs nothing.
     */
    public Notifier[] getNotificationTags() {
        return new Notifier[0];
    }
}
