/*
 * Plain descriptor of one stored database: its name, display and user names, activity flags, and
 * security and logging settings, with "-" as the default for the names.
 */
package com.solroren.dbProviders.settings.databases;

import com.solroren.dbProviders.SettingsDbProvider;

public class DbDescr {
    public String name = "-";
    public String displayName = "-";
    public String userName = "-";
    public boolean active = false;
    public int MMMode = 0;
    public int securePassword = 0;
    public boolean useGSMForContent = false;
    public int lockMode = 1;
    public int daysPasswordIsActive;
    public int loginTimeout;
    public int passwordFailureTimes;
    public String logLevel = "0";
    public boolean readyToUse = false;

    @SuppressWarnings("unused")
    public String getFullPath() {
        // The file path is derived from name alone through SettingsDbProvider.
        return SettingsDbProvider.getDbFullPath(name).getAbsolutePath();
    }
}
