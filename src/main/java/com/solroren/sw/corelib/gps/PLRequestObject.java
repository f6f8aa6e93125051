/*
 * Abstract request for a location fix with a deadline. The constructor and setTimeFrame both set
 * timeout to the current time plus the time frame, and setProviders packs provider constants into
 * a bit mask, with PASSIVE as the default. Package-private setLocAndSatQty stores the fix and
 * satellite count, then calls the subclass's onLocationObtained; subclasses also supply
 * onTimeoutExpired.
 */
package com.solroren.sw.corelib.gps;

import android.location.Location;

public abstract class PLRequestObject {
	public static final int GPS = 1;
	public static final int AGPS = 2;
	public static final int PASSIVE = 3;

	private long timeout;
	private long timeFrame;
	private Location location;
	private int satNumber;
	private int mProviders;

	public PLRequestObject(long timeFrame) {
		this.timeFrame = timeFrame;	
		// timeout is an absolute time in epoch milliseconds, not a duration.
		this.timeout = System.currentTimeMillis() + timeFrame;
		mProviders = PASSIVE;
	}
	
	/**
	 * ORs the arguments together: setProviders(GPS, AGPS) gives 3, the same value as PASSIVE, and
	 * calling it with no arguments gives 0.
	 */
	public void setProviders(Integer ...providers) {
		mProviders = 0;
		for (int i = 0; i < providers.length; i++)
			mProviders |= providers[i];
	}

	public int getProviders() {
		return mProviders;
	}

	public int getSatQty() {
		return satNumber;
	}

	public long getTimeout() {
		return timeout;
	}	
	
	public long getTimeFrame() {
		return timeFrame;
	}

	public Location getLocation() {
		return location;
	}

	public abstract void onLocationObtained(Location obtainedLocation);
	
	public abstract void onTimeoutExpired();	
	
	void setLocAndSatQty(Location loc, int satQty) {
		location = loc;
		satNumber = satQty;
		// The fields are stored before the callback, so getLocation and getSatQty inside
		// onLocationObtained already return the new values.
		onLocationObtained(loc);
	}
	
	public void setTimeFrame(long timeFrame) {
		this.timeFrame = timeFrame;
		// Restarts the deadline from the current time instead of extending the earlier timeout.
		this.timeout = System.currentTimeMillis() + timeFrame;
	}
}
