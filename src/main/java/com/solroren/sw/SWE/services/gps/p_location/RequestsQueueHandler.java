/*
 * Holds pending location requests, answers all of them with one fix, and expires overdue ones
 * through a single scheduled cleanup task. addRequest reschedules the cleanup when the new
 * request's deadline is earlier than the current one or the current one has already passed. The
 * cleanup removes expired requests and calls onTimeoutExpired on each, then schedules itself for
 * the earliest remaining deadline or, if none remain, asks the IPLHandler to stop the location
 * manager. processQueue delivers a fix to every queued request and empties the queue.
 */
package com.solroren.sw.SWE.services.gps.p_location;

import android.location.Location;
import android.util.Log;

import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

/**
 * Handles incoming request queue 
 * Also handles queue timeouts
 * 
 *
 */
public class RequestsQueueHandler
{
	private final BlockingQueue<PLRequestObject> mQueue = new LinkedBlockingQueue<PLRequestObject>();
	private final IPLHandler mIPLHandler;
	private ScheduledFuture<?> scheduledFuture;
	private ScheduledExecutorService scheduledThreadExecutor;
	/**
	 * Long.MAX_VALUE makes the first request always schedule a cleanup.
	 */
	private long scheduleTime = Long.MAX_VALUE;
	
	public RequestsQueueHandler(IPLHandler service)
	{
    	mIPLHandler = service;
    	scheduledThreadExecutor = Executors.newSingleThreadScheduledExecutor(
				new BasicThreadFactory.Builder()
						.namingPattern("RequestsQueueHandler-%d")
						.daemon(false)
						.priority(Thread.NORM_PRIORITY)
						.build());		
	}
	
	/**
	 * adds request object to queue
	 * 
	 * @param requestObject
	 */
	public void addRequest(PLRequestObject requestObject)
	{
		// Example: cleanup due at T+30000; a request due at T+10000 replaces it, while one due at
		// T+60000 leaves it unless T+30000 has already passed. cancel(false) lets a running
		// cleanup finish.
		if(requestObject.getTimeout() < scheduleTime || scheduleTime < System.currentTimeMillis())
		{
			scheduleTime = requestObject.getTimeout();
			if( scheduledFuture != null)
			{
				scheduledFuture.cancel(false);
			}
			
			scheduledFuture = scheduledThreadExecutor.schedule(new QueueClenupTimer(), 
					(scheduleTime - System.currentTimeMillis()),
					TimeUnit.MILLISECONDS);
			Log.i("QueueClenupTimer", "cleenup scheduled " + new Date(scheduleTime).toLocaleString());
		}
		
		try
		{
			mQueue.put(requestObject);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * subroutine to clean up queue from overdue objects
	 *
	 */
	private class QueueClenupTimer implements Runnable
	{
		@Override
		public void run()
		{
			Log.i("QueueClenupTimer", "start queue cleenup");
			long currentTime = System.currentTimeMillis();
			PLRequestObject tmpObj = null;
			
			// The LinkedBlockingQueue iterator tolerates removal during the loop; tmpObj tracks
			// the earliest deadline still pending.
			for (PLRequestObject plRequestObjects : mQueue)
			{
				if(plRequestObjects.getTimeout() < currentTime)
				{
					mQueue.remove(plRequestObjects);
					plRequestObjects.onTimeoutExpired();
				}
				else
				{
					if(tmpObj == null)
					{
						tmpObj = plRequestObjects;
					}
					if(plRequestObjects.getTimeout() < tmpObj.getTimeout())
					{
						tmpObj = plRequestObjects;
					}
				}
			}
			
			if(tmpObj != null)
			{
				scheduleTime = tmpObj.getTimeout();
				scheduledFuture = scheduledThreadExecutor.schedule(new QueueClenupTimer(), 
						(scheduleTime - System.currentTimeMillis()),
						TimeUnit.MILLISECONDS);
				Log.i("QueueClenupTimer", "next cleenup scheduled " + new Date(scheduleTime).toLocaleString());
			}
			else
			{	
				// Nothing left to wait for, so the location manager may stop, subject to the
				// service's stopLMOnJobDone flag.
				mIPLHandler.stopLocationManager();
				Log.i("QueueClenupTimer", "queue empty");
			}
		}
	}
	
	/**
	 * called when new location fix is obtained
	 * responds all queue members with new location info
	 * 
	 * @param satQty
	 * @param loc
	 */
	public void processQueue(int satQty, Location loc)
	{
		// Every request gets the same location and satellite count, and its onLocationObtained
		// runs on the calling thread. The cleanup timer is left scheduled and later finds an empty
		// queue.
		for (PLRequestObject plRequestObjects : mQueue)
		{
			plRequestObjects.setLocAndSatQty(loc, satQty);
		}
		
		mQueue.clear();
		mIPLHandler.stopLocationManager();
	}

	/**
	 * Also called explicitly by the service's onDestroy; cancel(true) interrupts a running
	 * cleanup.
	 */
	@Override
	protected void finalize() 
	{
		Log.i("QueueClenupTimer", "Finalize");
		if(scheduledFuture != null)
			scheduledFuture.cancel(true);
		mQueue.clear();
		scheduledThreadExecutor.shutdownNow();
		try
		{
			super.finalize();
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	


}
