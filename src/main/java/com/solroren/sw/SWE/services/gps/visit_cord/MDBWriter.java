/*
 * Runs a foreground service that moves finished visit coordinates from the settings database's
 * coordinate stack into the main database. onCreate enters the foreground, registers
 * MDBWriterReceiver for three actions and loads the user's outlet-card id range into static
 * fields. It then drains the stack once and cleans it. A RuntimeException in the loading and
 * draining steps stops the service. Later HANDLE_COORDINATE broadcasts rerun checkSettingsDB with
 * the range loaded here.
 */
package com.solroren.sw.SWE.services.gps.visit_cord;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.visCoordStack.OutletCoordinates;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.services.gps.merch_tracking.db.MerchTrackDbHelper;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.logback.Log;

import java.util.List;

public class MDBWriter extends Service {

    public static final String OLCARD_ID = "OLCARD_ID";
    public static final String HANDLE_COORDINATE = "com.solroren.sw.visit.HANDLE_COORDINATE";
    public static final String CLEAR_FAKE_COORD = "com.solroren.sw.visit.CLEAR_FAKE_COORD";
    public static final String WRITE_DISMISS_COORD = "com.solroren.sw.visit.WRITE_DISMISS_COORD";

	private BroadcastReceiver mdbWriterReceiver = new MDBWriterReceiver();
	/**
	 * The static checkSettingsDB reads these. They keep their previous values, 0 at first, until
	 * initOlCardIdRange finds a user row.
	 */
	private static long minOLCardId, maxOLCardId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
	public void onCreate() {
        Log.i("MDBWriter", "onCreate");
        startForeground();
        initBCastReceiver();
		try {
			// This must run before checkSettingsDB, which filters ready coordinates by this range.
			// Its false result, when no user row exists, is ignored.
			initOlCardIdRange();
            checkSettingsDB();
            SettingsDb.getVisCoordStack().cleanUpOldRequests();
            SettingsDb.getVisCoordStack().cleanUpIrrelevantRequests();
		} catch (RuntimeException e) {
			stopSelf();
		}
	}

    private void startForeground() {
        startForeground(2, CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_coordinates_service_is_running)));
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(100, CoreApplication.getApplication().getSummaryNotificationInstance());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This is repeated on every start command so the service stays in the foreground.
        // START_STICKY asks the system to recreate the service after it is killed.
        startForeground();
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }

    @Override
	public void onDestroy() {
		unregisterReceiver(mdbWriterReceiver);
	}

	private void initBCastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(HANDLE_COORDINATE);
		intentFilter.addAction(CLEAR_FAKE_COORD);
		intentFilter.addAction(WRITE_DISMISS_COORD);
        // RECEIVER_NOT_EXPORTED exists only from API 33, so older versions use the plain
        // registration.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mdbWriterReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else
            registerReceiver(mdbWriterReceiver, intentFilter);
    }

	private boolean initOlCardIdRange() {
		// Only the first row of tblMobileModuleUser is read, and try-with-resources closes the
		// cursor.
		try (Cursor cursor = MainDbProvider.query("SELECT OLCardMinValue, OLCardMaxValue FROM tblMobileModuleUser");) {
			if (cursor != null &&
					cursor.moveToFirst()) {
				minOLCardId = cursor.getLong(0);
				maxOLCardId = cursor.getLong(1);
				return true;
			} else
				return false;
		}
	}

    public static void checkSettingsDB() {
        List<OutletCoordinates> outletCoordinates = SettingsDb.getVisCoordStack().readReadyCoordinates(minOLCardId, maxOLCardId);
        Log.i("MDBWriter", "checkSettingsDB begin");
        for (OutletCoordinates outletCoordinate : outletCoordinates) {
            if (outletCoordinate.mLatitude != null && outletCoordinate.mLongitude != null) {
                OutletCardGPSDBUnit.addRecord(outletCoordinate);
            }
            // The stack entry is deleted whether or not a record was written, so entries missing a
            // coordinate are dropped, not retried.
            SettingsDb.getVisCoordStack().deleteReadyCoordinate(outletCoordinate.mOlCardId, outletCoordinate.mIsFinish);
            // Movement tracking checks only latitude. A null longitude is stored as SQL null by
            // MerchTrackDbHelper.
            if (UserPrefs.getObj().TRACK_MOVEMENT.get() && outletCoordinate.mLatitude != null) {
                MerchTrackDbHelper.addTrackRecord(outletCoordinate);
            }
            Log.i("MDBWriter", "checkSettingsDB " + outletCoordinate.mLatitude + " id " + outletCoordinate.mOlCardId);
        }
    }
}
