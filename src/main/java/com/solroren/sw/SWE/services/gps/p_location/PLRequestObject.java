package com.solroren.sw.SWE.services.gps.p_location;

import android.location.Location;

/**
 * Request object to be passed between calling activity and location service
 * 
 *
 */
public abstract class PLRequestObject
{
	/**
	 * The deadline is fixed at construction. For example, a timeFrame of 30000 created at t=1000
	 * ms gives a timeout of 31000.
	 */
	final private long timeFrame;
	final private long timeout;
	private Location location;
	private int satNumber;
	
	public PLRequestObject(long timeFrame)
	{
		this.timeFrame = timeFrame;
		this.timeout = System.currentTimeMillis() + this.timeFrame;
	}
	
	public int getSatQty()
	{
		return satNumber;
	}
	
	public long getTimeout()
	{
		return timeout;
	}

	public long getTimeFrame()
	{
		return timeFrame;
	}    
	
	public Location getLocation()
	{
		return location;
	}
	
	/**
	 * assign location service results to local variables and calls callbacks
	 * called by location request queue handler
	 * 
	 * @param location
	 * @param satNumber
	 */
	void setLocAndSatQty(Location location, int satNumber)
	{
		// Both values are stored before the callback, so getters used inside onLocationObtained
		// already return them.
		this.location = location;
		this.satNumber = satNumber;
		onLocationObtained(location);
	}
	

	/**
	 * called when location is obtained
	 * 
	 * @param location obtained location
	 */
	public abstract void onLocationObtained(Location location);
	
	/**
	 * called when location timeout expired
	 * this callback is called from services internal thread, don't make any DB OPERATIONS
	 */
	public abstract void onTimeoutExpired();
}
