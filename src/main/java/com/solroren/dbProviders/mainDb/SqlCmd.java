package com.solroren.dbProviders.mainDb;

import java.util.Collections;
import java.util.List;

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

    /** The rows the command reads; a command that lists no model reads none. */
    public List<?> getItems() {
        return Collections.emptyList();
    }
}
