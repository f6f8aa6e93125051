/*
 * A keeper that, for one visit id, stores the calculated time with its digest and zone in
 * tblWatchTower and logs how far the device clock is from it. The record is written on
 * saveInitialVisitSneak and after each zone change. The insert ignores an id already present, so
 * the first write for a visit stays.
 */
package com.solroren.sw.corelib.time_keeper;

import com.solroren.dbProviders.settings.timeKeeper.TimeKeeperItem;

import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class TimeSneakVisit extends TimeKeeper
{
	private static final Logger LOG = Logger.getLogger(TimeSneakVisit.class);
	/**
	 * уникальный ключ для работы с "часами" в базе
	 */
	private long mVisitId = Long.MAX_VALUE;
	
	@Override
	public void init(Object[] args) {
		
		if (args != null && args.length > 0) {
			super.init(args);
			if(args[0] instanceof Long) {
				mVisitId = (long) args[0];
			}
			DbTimeSneak.createSneakTable();
		}
	}
	
	@Override
	public void destroy() {
		// Restores the no-visit marker Long.MAX_VALUE; table rows are left in place.
		mVisitId = Long.MAX_VALUE;
	}

	@Override
	public void onActionBootCompleted() {
		super.onActionBootCompleted();
	}

	@Override
	public void onActionShutdown() {
		super.onActionShutdown();
	}

	@Override
	public void onActionBatteryLow() {
		super.onActionBatteryLow();
	}

	@Override
	public void onActionBatterOkay() {
		super.onActionBatterOkay();
	}

	@Override
	public void onActionTimeChanged() {
		super.onActionTimeChanged();
	}

	@Override
	public void onActionTimeZoneChanged() {
		super.onActionTimeZoneChanged();
		saveVisitSneak();
	}
	
	private synchronized void saveVisitSneak()
	{
		long calculatedTime = getCalculatedTime();
		String hash = TimeHash.SHA1(String.valueOf(calculatedTime));
		long dl;
		long hr;
		long min;
		long sec;
		TimeKeeperItem timeKeeperItem = getLast();
		if (timeKeeperItem != null) {
			dl = timeKeeperItem.deltaTime;
		} else {
			dl = 0;
		}
		// Splits the absolute delta into hours, minutes and seconds: -3_725_000 gives 1 h 2 mm 5
		// s. It is logged with "+" because a negative delta means the device clock runs ahead.
		hr = Math.abs(dl) / (3600 * 1000);
		min = (Math.abs(dl) / (60 * 1000)) - (hr * 60);
		sec = (Math.abs(dl) / 1000) - (min * 60) - (hr * 3600);

		String message = "SAVE visit: " + mVisitId + ", cheat time: " + (dl < 0 ? "+" : "-") + hr + " h " + min + " mm " + sec + " s";
		LOG.info(message);
		LOG.info("Sneak: calculated time: " + new Date(calculatedTime).toString());
		DbTimeSneak.addSneak(mVisitId, calculatedTime, hash, TimeZone.getDefault());
	}
	
	public void saveInitialVisitSneak()
	{
		LOG.info("initial save " + mVisitId);
		saveVisitSneak();
	}
	
	public void cancelVisitSneak()
	{
		LOG.info("CANCEL " + mVisitId);
		DbTimeSneak.cancelVisitSneak(mVisitId);
	}
}
