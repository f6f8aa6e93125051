/*
 * Static gateway to the time keeper table in the settings database, where each row stores a boot
 * time, a delta from the system clock, the system time, an event, the last GPS fix time and a time
 * zone offset. Every operation first checks that the settings database path is set; if not, writes
 * do nothing, getCount returns -1 and getLast returns null. Callers use getLast to read the latest
 * delta and add to append new rows.
 */
package com.solroren.sw.SWE.time_keeper;

import com.solroren.sw.corelib.time_keeper.TimeHash;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.settings.timeKeeper.ETimeKeeperEvent;
import com.solroren.dbProviders.settings.timeKeeper.TimeKeeperItem;

public class DatabaseTimeKeeper
{
	public static boolean isInit()
	{
		return SettingsDbProvider.getDbPath() != null;
	}

	public static void clean()
	{
		if (isInit())
			SettingsDb.getTimeKeeper().clear();
	}

	public static int getCount()
	{
		return isInit() ? SettingsDb.getTimeKeeper().getCount() : -1;
	}

	public static TimeKeeperItem getLast()
	{
		return isInit() ? SettingsDb.getTimeKeeper().getLast() : null;
	}

	public static void add(long bootTime, long deltaTime, long systemTime, ETimeKeeperEvent event, long lastGpsTime, long timeZone)
	{
		if (!isInit())
			return;

		TimeKeeperItem timeKeeperItem = new TimeKeeperItem();
		timeKeeperItem.bootTime = bootTime;
		timeKeeperItem.deltaTime = deltaTime;
		timeKeeperItem.systemTime = systemTime;
		timeKeeperItem.event = event;
		timeKeeperItem.lastGpsTime = lastGpsTime;
		timeKeeperItem.timeZone = timeZone;
		// The hash covers the boot time, the event name, the delta and the span from the boot time
		// to the system time, so changing any of these stored values no longer matches the hash.
		timeKeeperItem.hash = TimeHash.SHA1(String.valueOf(bootTime) + event.getName() + String.valueOf(deltaTime) + String.valueOf(systemTime - bootTime));
		SettingsDb.getTimeKeeper().add(timeKeeperItem);
	}
}
