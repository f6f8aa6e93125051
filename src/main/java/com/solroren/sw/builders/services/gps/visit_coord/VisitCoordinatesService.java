/*
 * Queues GPS coordinate requests for visits and saves each fix that arrives to the database. The
 * service binds to PreciselyLocationService when created. getInstance starts it and waits on the
 * class monitor until the connection callback sets mBound and calls notifyAll, so callers get an
 * instance whose mService is set. requestLocation and addVisitToQueue wrap a visit id in a
 * RequestHolder, keep it in mRequestsList and pass its request object to the bound location
 * service. That service later calls onLocationObtained or onTimeoutExpired. The scan length is
 * read from preferences in minutes and read again when an ON_MDB_LOGIN broadcast arrives.
 */
package com.solroren.sw.builders.services.gps.visit_coord;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.builders.services.gps.visit_coord.db.BVisitGPSDBUnit;
import com.solroren.sw.corelib.gps.IPLocationService;
import com.solroren.sw.corelib.gps.PLRequestObject;
import com.solroren.sw.corelib.gps.PreciselyLocationService;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class VisitCoordinatesService extends Service
{

	/**
	 * Broadcast action that makes the service reload the scan length from preferences; it is
	 * registered in initBCastReceiver.
	 */
	public static final String ON_MDB_LOGIN = "ON_MDB_LOGIN";

	private static final Logger LOG = Logger.getLogger(VisitCoordinatesService.class);
	/**
	 * Set in onCreate and cleared in onDestroy; getInstance waits until this is non-null and also
	 * bound.
	 */
	private static VisitCoordinatesService instance;

	/**
	 * One holder per queued visit; a holder is removed once its coordinates are saved, or when it
	 * times out with no assisted fix.
	 */
	private final List<RequestHolder> mRequestsList = new LinkedList<RequestHolder>();
	/**
	 * Timeout given to each new request, in milliseconds, and -1 until onCreate reads the
	 * preference; for example, a preference of 5 minutes gives 5 * 60000 = 300000.
	 */
	private long mTimeFrame = -1;

	private currentBCastReceiver mdbLoginReceiver = new currentBCastReceiver();

	public IPLocationService mService;
	/**
	 * Set true by onServiceConnected and false by onServiceDisconnected; getInstance treats an
	 * unbound instance like a missing one.
	 */
	protected boolean mBound;

	private final int MILLISECONDS_IN_MINUTE = 60000;

	/**
	 * Pairs a visit's coordinate model with the request submitted to the location service, so the
	 * callbacks can find and remove their own entry.
	 */
	private class RequestHolder
	{
		final BVisitCoordinates model;
		final PLRequestObject requestObject;

		public RequestHolder(BVisitCoordinates visit)
		{
			model = visit;
			requestObject = new VisitCoord(visit);
		}

		private class VisitCoord extends PLRequestObject
		{
			private BVisitCoordinates mOutlet;

			public VisitCoord(BVisitCoordinates outlet)
			{
				// The visit's timeout, which is the scan length when the visit was queued, becomes
				// the request timeout.
				super(outlet.mTimeout);
				mOutlet = outlet;
				// When the preference to ignore assisted GPS is set, the request's providers are
				// set to 1.
				if (Preferences.getObj().B_IGNORE_AGPS_LOCATION.get())
					setProviders(1);
			}

			@Override
			public void onTimeoutExpired()
			{
				// On timeout, the location service's stored assisted-GPS fix, if it has one, is
				// saved as if it had just been obtained; otherwise the request is dropped and no
				// record is written.
				if (mService!=null && mService.hasAGPSCoord())
				{
					onLocationObtained(mService.getAGSLocation());
				} else {
					mRequestsList.remove(RequestHolder.this);
				}
			}

			@Override
			public void onLocationObtained(Location location)
			{
				// model and mOutlet are the same BVisitCoordinates object, both taken from the
				// constructor argument, so the values set here are the ones addRecord writes.
				model.mLatitude = String.valueOf(location.getLatitude());
				model.mLongitude = String.valueOf(location.getLongitude());
				BVisitGPSDBUnit.addRecord(mOutlet);
				// Removal comes after the write, so the holder stays in the list if addRecord
				// throws.
				mRequestsList.remove(RequestHolder.this);
			}
		}
	}

	@Override
	public void onCreate() {
		LOG.debug("Initialize Location service (onCreate)");
		//load from prefs
		mTimeFrame = (long)(Preferences.getObj().L_LENGTH_SCANNING_GPS.get()) * MILLISECONDS_IN_MINUTE;
		// Published before binding starts; getInstance keeps waiting until the connection callback
		// also sets mBound.
		instance = this;
		mRequestsList.clear();

		initBCastReceiver();

		// The location manager is static, shared with isProviderEnabled and requestLocation.
		mLocationManager = (LocationManager) SalesWorksApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
		// A disabled GPS provider is only logged here; the service still binds.
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			LOG.warn("GPS provider was disabled");
		}

		// Binding is asynchronous, so mService stays null until onServiceConnected; queueing
		// methods rely on it, which is why callers go through getInstance.
		bindService(new Intent(this, PreciselyLocationService.class),
				mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unbindService(mConnection);
		unregisterReceiver(mdbLoginReceiver);
		instance = null;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Static, so each requestLocation call replaces the previous callback; it is cleared after it
	 * fires once.
	 */
	private static OnGpsOnRefuseCallback mRefuseCallback = null;

	/**
	 * Always queues the visit, even when GPS is off; in that case it also shows the alert on the
	 * UI thread, so context must be a FragmentActivity or the cast throws.
	 */
	public void requestLocation(final String olCardId, final Context context, OnGpsOnRefuseCallback callback) {
		mRefuseCallback = callback;
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) SalesWorksApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
		}
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			LOG.debug("GPS provider is disabled");

			final FragmentActivity activ = (FragmentActivity)context;
			activ.runOnUiThread( new Runnable() { public void run()
			{
				showGPSDisabledAlert(context, olCardId);
			}});
		}
		addToQueue(olCardId);
	}

	/**
	 * Unlike requestLocation, this queues only when the GPS provider is enabled and shows no
	 * dialog.
	 */
	public void addVisitToQueue(String visitId) {
		if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			LOG.debug("GPS provider is enabled");
			addToQueue(visitId);
		} else {
			LOG.debug("GPS provider is disabled");
		}
	}

	/**
	 * Returns false until a manager has been obtained in onCreate or requestLocation.
	 */
	public static boolean isProviderEnabled() {
		return mLocationManager != null
				? mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				: false;
	}

	/**
	 * Yes opens the system location settings and Cancel fires the refuse callback; neither button
	 * removes the request already queued by requestLocation.
	 */
	private void showGPSDisabledAlert(final Context context, String olCardId) {
		if (context == null) {
			LOG.warn("context can not be NULL");
		} else {
			final MessageDialog dialog = new MessageDialog(context);
			dialog.setCancelable(false);
			dialog.setTitle(R.string.label_location_service_disabled_title);
			dialog.setMessage(R.string.label_location_service_disabled_message);
			dialog.setOnButton(R.string.label_yes, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			});
			dialog.setCancelButton(R.string.label_cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (mRefuseCallback!=null)
					{
						mRefuseCallback.onGpsOnRefuse();
						// Cleared so a later cancel does not call the same callback again.
						mRefuseCallback = null;
					}
				}
			});
			dialog.show();
		}
	}

	public interface OnGpsOnRefuseCallback
	{
		void onGpsOnRefuse();
	}

	private void initBCastReceiver() {
		IntentFilter ON_MDB = new IntentFilter();
		ON_MDB.addAction(ON_MDB_LOGIN);

		registerReceiver(mdbLoginReceiver, ON_MDB);
	}

	private void addToQueue(String visitId)
	{
		Log.i("VisitCoordinatesService addToQueue", " "+visitId);
		// Each request captures the current mTimeFrame, so a later broadcast changes only requests
		// queued after it.
		RequestHolder requestHolder = new RequestHolder( new BVisitCoordinates(visitId, mTimeFrame));
		mRequestsList.add(requestHolder);

		// The holder is added to the list before submission so a callback fired during submission
		// can find it.
		mService.addLocationRequest(requestHolder.requestObject);
	}

	private class currentBCastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("VisitCoordinatesService mdbLoginReceiver", "onReceive");
			mTimeFrame = (long)(Preferences.getObj().L_LENGTH_SCANNING_GPS.get()) * MILLISECONDS_IN_MINUTE;
		}
	}

	/**
	 * Blocks the caller until the service exists and is bound; onCreate and onServiceConnected are
	 * delivered on the main thread, so calling this there would wait on the very thread that must
	 * wake it.
	 */
	public static VisitCoordinatesService getInstance(Context context) {
		LOG.debug("VisitCoordinatesService getInstance");
		synchronized (VisitCoordinatesService.class) {
			if (instance == null || !instance.mBound) {
				context.startService(new Intent(context, VisitCoordinatesService.class));
				// Conditions are rechecked after each wakeup because notifyAll or an interrupt can
				// return before both hold; an interrupt is printed and waiting resumes.
				while (instance == null || !instance.mBound) {
					LOG.debug("synchronized (IPLocationService.class)");
					try {
						VisitCoordinatesService.class.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						continue;
					}
				}
				return instance;
			} else {
				return instance;
			}
		}
	}

	/**
	 * Starts the runnable on a new thread and returns that thread already running.
	 */
	public static Thread performOnBackgroundThread(final Runnable runnable) {
		final Thread t = new Thread() {
			@Override
			public void run() {
				runnable.run();
			}
		};
		t.start();
		return t;
	}

	private static LocationManager mLocationManager;

	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			PreciselyLocationService.LocationBinder binder = (PreciselyLocationService.LocationBinder) service;
			mService = binder.getService();
			mService.setStopLMOnJobDone(true, false);
			// mBound is set before notifyAll, so woken waiters see the bound state on their
			// recheck.
			mBound = true;
			synchronized (VisitCoordinatesService.class) {
				LOG.info("on PreciselyLocationService bind");
				VisitCoordinatesService.class.notifyAll();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LOG.info("on service unbind");
			// Only the flag is cleared; mService keeps its reference, and getInstance will wait
			// again until a new connection sets mBound.
			mBound = false;
		}
	};

};
