/*
 * Keeps a device-time correction that survives clock changes by storing, per event, the boot
 * moment and a delta between trusted time and the system clock. The boot moment plus
 * SystemClock.elapsedRealtime, which the user cannot change, gives trusted time. So when the wall
 * clock is changed, the delta is recomputed as trusted time minus system time. getCalculatedTime
 * adds the latest delta to the system clock. TimeKeeperReceiver routes system broadcasts to
 * whichever keeper TimeKeeperConfig holds, and each handler appends one row through
 * DatabaseTimeKeeper.
 */
package com.solroren.sw.SWE.time_keeper;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.core.app.ActivityCompat;

import com.solroren.dbProviders.settings.timeKeeper.ETimeKeeperEvent;
import com.solroren.dbProviders.settings.timeKeeper.TimeKeeperItem;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.logback.Log;

import java.util.TimeZone;

import static com.solroren.dbProviders.settings.timeKeeper.ETimeKeeperEvent.eBatteryLow;
import static com.solroren.dbProviders.settings.timeKeeper.ETimeKeeperEvent.eBatteryOkay;
import static com.solroren.dbProviders.settings.timeKeeper.ETimeKeeperEvent.eBootCompleted;
import static com.solroren.dbProviders.settings.timeKeeper.ETimeKeeperEvent.eError;
import static com.solroren.dbProviders.settings.timeKeeper.ETimeKeeperEvent.eShutdown;
import static com.solroren.dbProviders.settings.timeKeeper.ETimeKeeperEvent.eTimeChanged;

public class TimeKeeper implements BaseTimeKeeper
{
	private static final String TAG = "SWE.Keeper";

	private static final long DEFAULT_GPS_LAST_TIME = -1;

	TimeKeeper() {}

	/**
	 * Without any stored record the raw system clock is returned, which matches a delta of zero.
	 */
	public long getCalculatedTime()
	{
		TimeKeeperItem record = DatabaseTimeKeeper.getLast();
		return  record != null ? getSystemTime() + record.deltaTime : getSystemTime();
	}

	public void setCorrectTime(long correctTime)
	{
		long systemTime = getSystemTime();
		// Example: correctTime 1,000,000, system 900,000 and elapsed 50,000 give boot time 950,000
		// and delta 100,000, so getCalculatedTime later returns system time plus 100,000.
		DatabaseTimeKeeper.add(correctTime - getElapsedTime(), correctTime - systemTime, systemTime, ETimeKeeperEvent.eSetCorrect, getLastGpsTime(), getCurrentTimeZone());
	}

	public TimeKeeperItem getLast()
	{
		return DatabaseTimeKeeper.getLast();
	}

	public void clean()
	{
		DatabaseTimeKeeper.clean();
	}

	//-----------------------------------------------------------------------------------------------------------

	private static long getLastGpsTime()
	{
		LocationManager lm = (LocationManager) CoreApplication.getContext().getSystemService(Context.LOCATION_SERVICE);

        int permFL = ActivityCompat.checkSelfPermission(CoreApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);

        // Returns -1 unless fine or coarse location permission is granted, and also when there is
        // no last known GPS fix.
        if (permFL != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(CoreApplication.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return DEFAULT_GPS_LAST_TIME;

        Location gpsLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return gpsLocation != null ? gpsLocation.getTime() : DEFAULT_GPS_LAST_TIME;
	}

	//-----------------------------------------------------------------------------------------------------------

	private long getElapsedTime()
	{
		return SystemClock.elapsedRealtime();
	}

    private static long getSystemTime()
    {
        return System.currentTimeMillis();
    }

	private static long getCurrentTimeZone()
	{
		// getOffset includes daylight saving at the current instant, in milliseconds.
		return TimeZone.getDefault().getOffset(getSystemTime());
	}

	//-----------------------------------------------------------------------------------------------------------

	public static class TimeKeeperReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				String action = intent.getAction();

				// Only logs the two clock events; dispatch to the keeper happens below. A missing
				// action makes this switch throw, and the outer catch logs it.
				switch (action)
				{
					case Intent.ACTION_TIME_CHANGED:
						Logger.log(Event.TimeInfo, Activity.Info, "time was changed");
						break;
					case Intent.ACTION_TIMEZONE_CHANGED:
						Logger.log(Event.TimeInfo, Activity.Info, "TimeZone was changed");
						break;
				}

				// The installed keeper may be a subclass, so its overrides, such as TimeSneakVisit
				// saving a stamp on a time zone change, take effect here.
				BaseTimeKeeper sneak = TimeKeeperConfig.getInstance().getSneak();

				if (sneak == null)
					return;

				// Without the settings database no event can be recorded, so the broadcast is
				// dropped after logging.
				if (!DatabaseTimeKeeper.isInit())
				{
					Log.e(TAG, "Error initializing keeper database ");
					return;
				}

				try
				{
					// Actions other than these six are ignored.
					if (action.equals(Intent.ACTION_BOOT_COMPLETED))
						sneak.onActionBootCompleted();
					else if (action.equals(Intent.ACTION_SHUTDOWN))
						sneak.onActionShutdown();
					else if (action.equals(Intent.ACTION_BATTERY_LOW))
						sneak.onActionBatteryLow();
					else if (action.equals(Intent.ACTION_BATTERY_OKAY))
						sneak.onActionBatterOkay();
					else if (action.equals(Intent.ACTION_TIME_CHANGED))
						sneak.onActionTimeChanged();
					else if (action.equals(Intent.ACTION_TIMEZONE_CHANGED))
						sneak.onActionTimeZoneChanged();
				}
				catch (Exception ex)
				{
					// A failing handler leaves an eError row with the boot time taken from the wall clock
					// and zero delta.
					DatabaseTimeKeeper.add(getSystemTime() - SystemClock.elapsedRealtime(), 0, getSystemTime(), eError, getLastGpsTime(), getCurrentTimeZone());
				}
			}
			catch (Exception ex)
			{
				Log.e(TAG, "Keeper Broadcast Receiver Error");
			}
		}
	}

	//-----------------------------------------------------------------------------------------------------------

	@Override
	public void onActionBootCompleted()
	{
		TimeKeeperItem timeKeeperRecord = DatabaseTimeKeeper.getLast();
		if (timeKeeperRecord == null)
		{
			// Первый запуск приложения
			DatabaseTimeKeeper.add(getSystemTime() - getElapsedTime(), 0, getSystemTime(), eBootCompleted, getLastGpsTime(), getCurrentTimeZone());
		}
		else
		{
			long curDeltaTime = timeKeeperRecord.deltaTime;
			// Rebuilds the boot moment on the corrected scale: system time plus the carried delta
			// minus elapsed time. This keeps the previous correction across a reboot.
			long correctTime = getSystemTime() + curDeltaTime - getElapsedTime();

			// With a zero delta the boot moment is taken straight from the wall clock.
			if (curDeltaTime == 0)
				DatabaseTimeKeeper.add(getSystemTime() - getElapsedTime(), 0, getSystemTime(), eBootCompleted, getLastGpsTime(), getCurrentTimeZone());
			else
				DatabaseTimeKeeper.add(correctTime, curDeltaTime, getSystemTime(), eBootCompleted, getLastGpsTime(), getCurrentTimeZone());
		}

		Log.i(TAG, "Sneak event: onActionBootCompleted");
	}

	@Override
	public void onActionShutdown()
	{
		TimeKeeperItem timeKeeperRecord = DatabaseTimeKeeper.getLast();
		// Non-clock events copy the last boot time and delta unchanged and only refresh the system
		// time, GPS time and zone.
		if (timeKeeperRecord != null)
			DatabaseTimeKeeper.add(timeKeeperRecord.bootTime, timeKeeperRecord.deltaTime, getSystemTime(), eShutdown, getLastGpsTime(), getCurrentTimeZone());
		else
			DatabaseTimeKeeper.add(getSystemTime() - getElapsedTime(), 0, getSystemTime(), eShutdown, getLastGpsTime(), getCurrentTimeZone());

		Log.i(TAG, "Sneak event: onActionShutdown");
	}

	@Override
	public void onActionBatteryLow()
	{
		TimeKeeperItem timeKeeperRecord = DatabaseTimeKeeper.getLast();
		if (timeKeeperRecord != null)
			DatabaseTimeKeeper.add(timeKeeperRecord.bootTime, timeKeeperRecord.deltaTime, getSystemTime(), eBatteryLow, getLastGpsTime(), getCurrentTimeZone());
		else
			DatabaseTimeKeeper.add(getSystemTime() - getElapsedTime(), 0, getSystemTime(), eBatteryLow, getLastGpsTime(), getCurrentTimeZone());

		Log.i(TAG, "Sneak event: onActionBatteryLow");
	}

	@Override
	public void onActionBatterOkay()
	{
		TimeKeeperItem timeKeeperRecord = DatabaseTimeKeeper.getLast();
		if (timeKeeperRecord != null)
			DatabaseTimeKeeper.add(timeKeeperRecord.bootTime, timeKeeperRecord.deltaTime, getSystemTime(), eBatteryOkay, getLastGpsTime(), getCurrentTimeZone());
		else
			DatabaseTimeKeeper.add(getSystemTime() - getElapsedTime(), 0, getSystemTime(), eBatteryOkay, getLastGpsTime(), getCurrentTimeZone());

		Log.i(TAG, "Sneak event: onActionBatterOkay");
	}

	@Override
	public void onActionTimeChanged()
	{
		TimeKeeperItem timeKeeperRecord = DatabaseTimeKeeper.getLast();
		if (timeKeeperRecord == null)
			DatabaseTimeKeeper.add(getSystemTime() - getElapsedTime(), 0, getSystemTime(), eTimeChanged, getLastGpsTime(), getCurrentTimeZone());
		else
		{
			long bootTime = timeKeeperRecord.bootTime;
			long systemTime = getSystemTime();
			// Trusted time is boot time plus elapsed time. Example: boot 1,000 and elapsed 500
			// give 1,500; if the user sets the clock to 2,100, the delta is -600, and
			// getCalculatedTime returns 2,100 - 600 = 1,500.
			long deltaTime = bootTime + getElapsedTime() - systemTime;

			DatabaseTimeKeeper.add(bootTime, deltaTime, systemTime, eTimeChanged, getLastGpsTime(), getCurrentTimeZone());
		}

		Log.i(TAG, "Sneak event: onActionTimeChanged");
	}

	@Override
	public void onActionTimeZoneChanged()
	{
		// Passing null makes the next TimeZone.getDefault read the device zone again instead of a
		// cached one, so the recomputed offset reflects the new zone.
		TimeZone.setDefault(null);
		onActionTimeChanged();
		Log.i(TAG, "Sneak event: onActionTimeZoneChanged");
	}

	@Override
	public void init(Object[] args)
	{

	}

	@Override
	public void destroy()
	{

	}
}
