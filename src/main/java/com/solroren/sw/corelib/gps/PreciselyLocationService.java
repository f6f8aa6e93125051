/*
 * Runs a bound service that gathers location fixes and hands qualifying GPS fixes to a
 * RequestsQueueHandler. onCreate starts GpsListenerThread on the executor and blocks until that
 * thread's Handler exists. addLocationRequest then posts provider registration to that Handler, so
 * listener callbacks arrive on its looper. GPS fixes are filtered before processQueue is called,
 * while the network and passive listener only keeps the latest fix. A settings observer stops or
 * restarts tracking when mock locations are toggled.
 */
package com.solroren.sw.corelib.gps;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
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
import android.provider.Settings;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.apache.commons.lang3.time.StopWatch;
import org.apache.log4j.Logger;

/**
 * GPS provider components:
 * Measurements arrives - onLocationChanged
 * if (SatCount<5)
 *   nothing
 * else
 *   if (stopWatch.getTime == 0)
 *   	stopWatchStart
 *   	measCount=0
 *   else
 *   	measCount++
 *   	
 *   if ((stopWatch.getTime > 60000 || measCount > 10) && accuracy < 50) 
 *     process GPS requests
 *   
 *    
 */
public class PreciselyLocationService extends Service implements
		IPLocationService, IPLHandler {

	private static final Logger LOG = Logger
			.getLogger(PreciselyLocationService.class);
	private static BufferedWriter marksOut;

	private static final boolean DEBUG = false;
	private FileWriter marksFile;
	private LocationManager mLocationManager;
	/**
	 * Written on every GPS status event and read by the GPS listener to gate fixes; being static,
	 * it is shared by every instance of the service.
	 */
	public static int mSatCount;
	/**
	 * Bit mask from the most recent request: bit 1 asks for GPS, bit 2 for network, and both bits
	 * together also add the passive provider.
	 */
	private int mReqProviders;

	private IBinder mLocationBinder = new LocationBinder();

	private final ExecutorService mExecutorService = Executors
			.newCachedThreadPool(new BasicThreadFactory.Builder()
					.namingPattern("PreciselyLocationService-%d")
					.daemon(false).priority(Thread.NORM_PRIORITY).build());

	private RequestsQueueHandler mRequestsQueueHandler;
	private GpsListenerThread mGpsListenerThread = new GpsListenerThread();
	private volatile Handler mServiceHandler;

	private AGPSLocationListener mAGPSLocationListener = new AGPSLocationListener();
	private GPSLocationListener mGPSLocationListener = new GPSLocationListener();
	private static final int MIN_ACCURACY = 50;
	private static final int MIN_SAT_COUNT = 5;
	private static final int MIN_PASS_TIME = 60000;
	private static final int MIN_MEASUREMENT_COUNT = 10;
	private static final int ONE_MINUE = 60000;
	private boolean stopLMOnJobDone = true;
	/**
	 * Set by startTrackGps and cleared only by a full stopLocationManager, so stopTrackGps alone
	 * leaves it true and tracking can resume.
	 */
	private boolean hasRequest = false;
	private ContentObserver prefListener = new ContentObserver(null) {

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// The observer watches all secure settings and has no handler, so onChange does not
			// run on the looper thread and the start or stop is posted to mServiceHandler.
			boolean state = isMockEnabled(PreciselyLocationService.this);

			// Turning mock locations on stops updates but leaves hasRequest true, so turning them
			// off again restarts them with the saved mask.
			if (hasRequest) {
				if (state)
					mServiceHandler.post(new Runnable() {

						@Override
						public void run() {
							stopTrackGps();
						}
					});
				else
					mServiceHandler.post(new Runnable() {

						@Override
						public void run() {
							startTrackGps();
						}
					});
			}
		}

	};
	private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
		public GpsStatus gpsStatus = null;

		@Override
		public void onGpsStatusChanged(int event) {
			// Reset on each event and recounted from every listed satellite, whether or not it is
			// used in a fix.
			mSatCount = 0;

			if (gpsStatus == null) {
				gpsStatus = mLocationManager.getGpsStatus(null);
			} else {
				gpsStatus = mLocationManager.getGpsStatus(gpsStatus);
			}

			if (gpsStatus != null) {
				countSatellites(gpsStatus.getSatellites());
			}

		}

		private void countSatellites(Iterable<GpsSatellite> satellites) {
			for (GpsSatellite sat : satellites) {
				mSatCount++;
			}
		}
	};

	@Override
	public void onCreate() {
		mLocationManager = (LocationManager) getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
		getContentResolver().registerContentObserver(
				android.provider.Settings.Secure.CONTENT_URI, true,
				prefListener);
		mRequestsQueueHandler = new RequestsQueueHandler(this);
		mExecutorService.execute(mGpsListenerThread);
		// Waits for GpsListenerThread to create mServiceHandler and call notify; each wait lasts
		// at most 100 ms and is repeated until the handler exists.
		while (mServiceHandler == null) {
			// Waits on the same object that GpsListenerThread notifies; a notify sent before the
			// wait starts is covered by the timeout and the loop re-check.
			synchronized (mLocationManager) {
				try {
					mLocationManager.wait(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		mExecutorService.shutdown();
		// Quitting the looper ends Looper.loop in GpsListenerThread, which then runs its own
		// cleanup; executor shutdown alone would not end that loop.
		if (mGpsListenerThread.looper != null)
			mGpsListenerThread.looper.quit();
		this.getContentResolver().unregisterContentObserver(prefListener);
		mRequestsQueueHandler.complete();
		closeFiles();
		LOG.debug("OnDestroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		openFile();
		return mLocationBinder;
	}

	@Override
	public synchronized void addLocationRequest(final PLRequestObject request) {
		mReqProviders = request.getProviders();
		// Registration runs on the looper thread because requestLocationUpdates without a Looper
		// argument delivers callbacks to the calling thread's looper. The request is queued on the
		// caller's thread and may reach the queue before tracking starts.
		mServiceHandler.post(new Runnable() {

			@Override
			public void run() {
				startTrackGps();
				PreciselyLocationService.this.mLocationManager
						.addGpsStatusListener(gpsStatusListener);
				LOG.debug("Add Location Request add listeners");
			}
		});
		mRequestsQueueHandler.addRequest(request);
		LOG.debug("Add Location Request");
	}

	private void startTrackGps() {
		hasRequest = true;
		if (!isMockEnabled(this)) {

			if ((mReqProviders & 1) == 1) {
				mLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0,
						mGPSLocationListener);
			}

			if ((mReqProviders & 2) == 2) {
				mLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0,
						mAGPSLocationListener);
			}

			// Needs both bits: mask 3 registers GPS, network and passive, while mask 2 registers
			// network only.
			if ((mReqProviders & 3) == 3) {
				mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0,
						mAGPSLocationListener);
			}
		
		}

	}

	private void stopTrackGps() {

		if (hasRequest) {
			// Both listeners are removed whatever the latest mask holds, since an earlier request
			// may have started a provider that the latest one does not ask for. removeUpdates drops
			// the listener from every provider, so one call covers both network and passive.
			mLocationManager.removeUpdates(mGPSLocationListener);
			mLocationManager.removeUpdates(mAGPSLocationListener);
		}
	}

	public synchronized void setStopLMOnJobDone(boolean stop,boolean forceValue){
		// Unforced, the flag can only fall: true AND false is false, and a later unforced true
		// leaves it false.
		if(forceValue)
			stopLMOnJobDone = stop;
		else
			stopLMOnJobDone &= stop;
	}

	public void stopLocationManager() {
		if (stopLMOnJobDone) {
			LOG.debug("Stop Location Manager");
			mLocationManager.removeGpsStatusListener(gpsStatusListener);
			stopTrackGps();
			// Cleared after stopTrackGps, which checks it, and the gating counters reset so the
			// next session waits through warm-up again.
			hasRequest=false;
			mGPSLocationListener.measCount = 0;
			mGPSLocationListener.stopWatch.reset();
		} else {
			mLocationManager.removeGpsStatusListener(gpsStatusListener);
			LOG.debug("Stop Location Manager Disabled");
		}
	}

	@Override
	public boolean hasAGPSCoord() {
		// Becomes true after the network or passive provider reports any fix, and it is never
		// reset.
		return mAGPSLocationListener.mLastCoordinates == null ? false : true;
	}

	@Override
	public void stopAllRequest() {
		setStopLMOnJobDone(true, true);
		stopLocationManager();
		mRequestsQueueHandler.stopRequests();
	}

	@Override
	public void stopRequest(PLRequestObject request) {
		mRequestsQueueHandler.stopRequest(request);
	}

	@Override
	public Location getAGSLocation() {
		return mAGPSLocationListener.mLastCoordinates;
	}

	private void closeFiles() {
	}

	private void openFile() {
	}

	public static boolean isMockEnabled(Context context) {
		return Settings.Secure.getInt(context.getContentResolver(),
				Settings.Secure.ALLOW_MOCK_LOCATION, 0) == 1;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// Internal classes

	private class GPSLocationListener implements LocationListener {

		StopWatch stopWatch = new StopWatch();
		int measCount = 0;

		@Override
		public void onLocationChanged(Location loc) {

			if (mSatCount >= MIN_SAT_COUNT) {
				// A time of 0 means the stopwatch is reset or was never started, so this fix opens
				// a new warm-up; later fixes only raise measCount.
				if (stopWatch.getTime() == 0) {
					stopWatch.start();
					measCount = 0;

				} else
					measCount++;

				// Example: the 11th fix after the warm-up start makes measCount 11 and passes
				// before 60 s if accuracy is under 50 metres. The stopwatch keeps running, so
				// later accurate fixes all pass.
				if ((stopWatch.getTime() > MIN_PASS_TIME || measCount > MIN_MEASUREMENT_COUNT)
						&& loc.getAccuracy() < MIN_ACCURACY) {
					mRequestsQueueHandler.processQueue(mSatCount, loc);
				}

			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			stopWatch.reset();
			measCount = 0;
			String log = "in onProviderDisabled " + provider;
			LOG.warn(log);
		}

		@Override
		public void onProviderEnabled(String provider) {
			String log = "in onProviderEnabled " + provider;
			LOG.debug(log + "\n");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			String statusL = null;
			switch (status) {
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

			default:
				break;
			}
			String log = "on Status changed " + provider + " status" + statusL
					+ " satellites-" + extras.getInt("satellites");
			LOG.debug(log + "\n");

		}

	}

	private class AGPSLocationListener implements LocationListener {
		Location mLastCoordinates;

		@Override
		public void onLocationChanged(Location loc) {
			mLastCoordinates = loc;
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	private class GpsListenerThread implements Runnable {

		Looper looper = null;

		@Override
		public void run() {

			// Looper.prepare throws if the thread already has a looper, so it is called only when
			// none exists.
			if (Looper.myLooper() == null)
				Looper.prepare();

			LOG.debug("After loop prepare");
			looper = Looper.myLooper();
			mServiceHandler = new Handler();
			// Notifies under the monitor that onCreate waits on, releasing it once mServiceHandler
			// is set.
			synchronized (mLocationManager) {
				mLocationManager.notify();
			}
			Looper.loop();
			looper = null;
			// Reached after quit; forcing the flag true makes stopLocationManager remove every
			// registration before the manager reference is dropped.
			stopLMOnJobDone = true;
			stopLocationManager();
			mLocationManager = null;
			LOG.debug("After loop loop");
		}
	}

	public class LocationBinder extends Binder {
		public IPLocationService getService() {
			return PreciselyLocationService.this;
		}

	}

}
