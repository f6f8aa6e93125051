/*
 * Gives static access to the time keeper records in the settings database. Every call first checks
 * that the database path is set; if it is not, the call does nothing or returns -1 or null. add
 * builds one record and seals it with a SHA-1 digest.
 */
package com.solroren.sw.corelib.time_keeper;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.settings.timeKeeper.ETimeKeeperEvent;
import com.solroren.dbProviders.settings.timeKeeper.TimeKeeperItem;

public class DatabaseTimeKeeper
{
    public static boolean isInit() {
        return SettingsDbProvider.getDbPath() != null;
    }

    public static void clean() {
        if (isInit())
            SettingsDb.getTimeKeeper().clear();
    }

    public static int getCount() {
        return isInit() ? SettingsDb.getTimeKeeper().getCount() : -1;
    }

    public static TimeKeeperItem getLast() {
        return isInit() ? SettingsDb.getTimeKeeper().getLast() : null;
    }
   
    public static void add(long bootTime, long deltaTime, long systemTime, ETimeKeeperEvent event, long lastGpsTime, long timeZone)
    {
        if (isInit()) {
            TimeKeeperItem item = new TimeKeeperItem();
            item.bootTime = bootTime;
            item.deltaTime = deltaTime;
            item.systemTime = systemTime;
            item.event = event;
            item.lastGpsTime = lastGpsTime;
            item.timeZone = timeZone;

            // The digest text joins boot time, event name, delta and the system-minus-boot gap.
            // Boot 1000, delta 50 and system 5000 give "1000" + name + "50" + "4000". GPS time and
            // zone are left out of it.
            item.hash = TimeHash.SHA1(String.valueOf(bootTime) + event.getName() + String.valueOf(deltaTime)
                                        + String.valueOf(systemTime - bootTime));
            SettingsDb.getTimeKeeper().add(item);
        }
    } 
}
