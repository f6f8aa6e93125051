/*
 * Bound Android service that gathers GPS fixes on its own looper thread and hands suitable ones to
 * a RequestsQueueHandler. onCreate starts that thread and blocks until its Handler exists, because
 * addLocationRequest posts listener registration to it before queueing the request. The GPS status
 * listener recounts satellites into mSatCount on each event, and the location listener uses that
 * count, a stop watch and a fix counter to decide when a fix may go to the queue. The queue
 * handler calls stopLocationManager back, and stopLMOnJobDone decides whether location updates are
 * removed too.
 */
package com.solroren.sw.SWE.services.gps.p_location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.solroren.sw.SWE.SalesWorksApplication;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.apache.commons.lang3.time.StopWatch;
import org.apache.log4j.Logger;

public class PreciselyLocationService extends Service implements IPLocationService, IPLHandler
{

	private static final Logger LOG = Logger.getLogger(PreciselyLocationService.class);
	private static final boolean DEBUG = false;
	/**
	 * Used as MIN_PASS_TIME, 60000 ms, compared with StopWatch.getTime(), which is also in
	 * milliseconds.
	 */
	private static final int ONE_MINUE = 1000 * 60;
	private static final int MIN_PASS_TIME = ONE_MINUE;
	/**
	 * Compared with Location.getAccuracy(), in metres; a fix must be strictly below it.
	 */
	private static final int MIN_ACCURACY = 50;
	private static final int MIN_SAT_COUNT = 5;
	private static final int MIN_MEASUREMENT_COUNT = 10;
	/**
	 * Static, so it is shared by every instance; reset to 0 and recounted on each GPS status
	 * event.
	 */
	public static int mSatCount;

	private IBinder mLocationBinder = new LocationBinder();
	private final ExecutorService mExecutorService = Executors.newCachedThreadPool(
			new BasicThreadFactory.Builder()
					.namingPattern("PreciselyLocationService-%d")
					.daemon(false)
					.priority(Thread.NORM_PRIORITY)
					.build());

	private GpsListenerThread mGpsListenerThread = new GpsListenerThread();
	private LocationManager mLocationManager;
	private RequestsQueueHandler mRequestsQueueHandler;
	private volatile Handler mServiceHandler;
	private GPSLocationListener mGPSLocationListener = new GPSLocationListener();
	/**
	 * Starts true; non-forced calls to setStopLMOnJobDone can only clear it, never set it.
	 */
	private boolean stopLMOnJobDone = true;
	private FileWriter marksFile;
	private static BufferedWriter marksOut;

	@Override
	public void onCreate()
	{
		mLocationManager = (LocationManager) SalesWorksApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
		mRequestsQueueHandler = new RequestsQueueHandler(this);
		mExecutorService.execute(mGpsListenerThread);

		// wait until the listener thread has created its handler
		while (mServiceHandler == null)
		{
			// Same monitor that GpsListenerThread notifies; if the notify comes before this wait
			// begins, the 100 ms timeout still lets the loop recheck the volatile field.
			synchronized (mLocationManager)
			{
				try
				{
					// Each wait lasts at most 100 ms; the loop repeats until mServiceHandler
					// exists, since addLocationRequest posts to it.
					mLocationManager.wait(100);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Quitting the looper lets GpsListenerThread.run return and remove both listeners; shutdown
	 * alone does not stop a thread blocked in Looper.loop.
	 */
	@Override
	public void onDestroy()
	{
		mExecutorService.shutdown();
		if (mGpsListenerThread.looper != null)
			mGpsListenerThread.looper.quit();

		// Called directly to cancel the cleanup timer, empty the queue and stop the handler's
		// executor.
		mRequestsQueueHandler.finalize();
		closeFiles();
		LOG.debug("OnDestroy");
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		openFile();
		return mLocationBinder;
	}

	/**
	 * Registration is posted so it runs on the looper thread, where the location callbacks are
	 * then delivered; the request itself is queued at once on the caller's thread.
	 */
	@Override
	public synchronized void addLocationRequest(final PLRequestObject request)
	{
		mServiceHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mGPSLocationListener);
				mLocationManager.addGpsStatusListener(gpsStatusListener);
				LOG.debug("Add Location Request add listeners");
			}
		});

		mRequestsQueueHandler.addRequest(request);
		LOG.debug("Add Location Request");
	}

	/**
	 * if it is true, location manager will be shut down when location is found,
	 * if forceValue flag is false stopLMOnJobDone will be multiplied by the value sent as argument
	 * <p/>
	 * Example
	 * stopLMOnJobDone              = false
	 * setStopLMOnJobDone(true, false) -> stopLMOnJobDone = false && true = false
	 *
	 * @param stop       value to set or to combine with the current one
	 * @param forceValue if true, current value will be set to passed value,
	 *                   if false, current value will be multiplied by passed value
	 */
	@Override
	public synchronized void setStopLMOnJobDone(boolean stop, boolean forceValue)
	{
		if (forceValue)
		{
			stopLMOnJobDone = stop;
		} else
		{
			// Once false, only a forced call or the end of the looper thread sets it back to true.
			stopLMOnJobDone &= stop;
		}
	}

	/**
	 * In the stopping branch both listeners go and the warm-up counters are cleared, so the next
	 * request starts its wait again; otherwise location updates keep coming but mSatCount is no
	 * longer refreshed.
	 */
	@Override
	public void stopLocationManager()
	{
		if (stopLMOnJobDone)
		{
			LOG.debug("Stop Location Manager");

			mLocationManager.removeGpsStatusListener(gpsStatusListener);
			mLocationManager.removeUpdates(mGPSLocationListener);
			mGPSLocationListener.measCount = 0;
			mGPSLocationListener.stopWatch.reset();
		} else
		{
			mLocationManager.removeGpsStatusListener(gpsStatusListener);
			LOG.debug("Stop Location Manager Disabled");
		}
	}

	private void openFile()
	{
	}

	private void closeFiles()
	{
	}

	/**
	 * Returned from onBind so bound clients reach the service through IPLocationService.
	 */
	public class LocationBinder extends Binder
	{
		public IPLocationService getService()
		{
			return PreciselyLocationService.this;
		}

	}

	/**
	 * Owns the looper that listener callbacks run on; after Looper.loop returns it forces
	 * stopLMOnJobDone to true so stopLocationManager removes both listeners before
	 * mLocationManager is dropped.
	 */
	private class GpsListenerThread implements Runnable
	{
		Looper looper = null;

		@Override
		public void run()
		{
			if (Looper.myLooper() == null)
				Looper.prepare();

			LOG.debug("After loop prepare");
			looper = Looper.myLooper();
			// Created after Looper.prepare, so it posts to this thread's looper; the volatile
			// field lets the waiting onCreate see it.
			mServiceHandler = new Handler();
			synchronized (mLocationManager)
			{
				mLocationManager.notify();
			}
			Looper.loop();
			looper = null;
			stopLMOnJobDone = true;
			stopLocationManager();
			mLocationManager = null;
			LOG.debug("After loop loop");
		}

	}

	private class GPSLocationListener implements LocationListener
	{
		StopWatch stopWatch = new StopWatch();
		int measCount = 0;

		@Override
		public void onLocationChanged(Location location)
		{
			// Example: with 5 or more satellites, fix 1 starts the watch with measCount 0, fixes 2
			// to 12 raise it to 11, and fix 12 (11 > 10) or any fix after 60 s passes the gate.
			if (mSatCount >= MIN_SAT_COUNT)
			{
				if (stopWatch.getTime() == 0)
				{
					stopWatch.start();
					measCount = 0;
				} else
				{
					measCount++;
				}

				if (stopWatch.getTime() > MIN_PASS_TIME || measCount > MIN_MEASUREMENT_COUNT)
					if (location.getAccuracy() < MIN_ACCURACY)
						mRequestsQueueHandler.processQueue(mSatCount, location);
			}
		}

		@Override
		public void onProviderDisabled(String provider)
		{
			// Losing the provider restarts the warm-up, so a new minute or new run of fixes is
			// needed.
			stopWatch.reset();
			measCount = 0;
			String log = "in onProviderDisabled " + provider;

			LOG.warn(log);
		}

		@Override
		public void onProviderEnabled(String provider)
		{
			String log = "in onProviderEnabled " + provider;
			LOG.debug(log + "\n");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			// Stays null for any status other than the three handled.
			String statusL = null;
			switch (status)
			{
				case LocationProvider.OUT_OF_SERVICE:
					stopWatch.reset();
					measCount = 0;
					statusL = " OUT_OF_SERVICE";
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					statusL = " TEMPORARILY_UNAVAILABLE";
					break;
				case LocationProvider.AVAILABLE:
					statusL = " AVAILABLE";
					break;
			}

			String log = "on Status changed " + provider + " status" + statusL + " satellites-" + extras.getInt("satellites");

			LOG.debug(log + "\n");
		}

	}

	/**
	 * Refills the same GpsStatus object on later events instead of fetching a new one each time.
	 */
	private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener()
	{
		public GpsStatus gpsStatus = null;

		@Override
		public void onGpsStatusChanged(int event)
		{
			mSatCount = 0;
			if (gpsStatus == null)
			{
				gpsStatus = mLocationManager.getGpsStatus(null);
			} else
			{
				gpsStatus = mLocationManager.getGpsStatus(gpsStatus);
			}

			if (gpsStatus != null)
			{
				countSatellites(gpsStatus.getSatellites());
			}
		}

		// Counts every satellite the status reports, without checking whether it was used in a
		// fix.
		private void countSatellites(Iterable<GpsSatellite> satellites)
		{
			for (GpsSatellite satellite : satellites)
			{
				mSatCount++;
			}
		}
	};
}
