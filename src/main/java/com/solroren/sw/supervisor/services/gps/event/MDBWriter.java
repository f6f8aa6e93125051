/*
 * Runs as a foreground service that registers a non-activity receiver for coordinate actions. On
 * creation it moves ready outlet coordinates from the settings DB stack into the main DB and then
 * prunes old and irrelevant stack entries. Only coordinates of sessions with ItemTypeId 0 are
 * picked. A failure during that work stops the service.
 */
package com.solroren.sw.supervisor.services.gps.event;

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
import com.solroren.dbProviders.settings.eventCoordStack.OutletCoordinates;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.services.gps.visit_cord.MDBWriterReceiver;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.logback.Log;
import com.solroren.sw.supervisor.services.gps.event.db.OutletCardGPSDBUnit;

import java.util.List;

public class MDBWriter extends Service {
    /**
     * Session ids with ItemTypeId 0 from tblEventExecutionSessionD_E, plus those in
     * tblEventExecutionSessionD that have no ItemTypeId 0 row in the _E table.
     */
    private static final String AVAILABLE_SESSION_IDS =
            "SELECT SessionId FROM tblEventExecutionSessionD_E " +
                    "WHERE ItemTypeId = 0 " +
                    "UNION ALL " +
                    // second select takes sessions that are absent in tblEventExecutionSessionD_E:
                    "SELECT SessionId FROM tblEventExecutionSessionD d " +
                    "WHERE ItemTypeId = 0 AND NOT EXISTS " +
                    "(SELECT 1 FROM tblEventExecutionSessionD_E de " +
                    "WHERE de.SessionId = d.SessionId AND ItemTypeId = 0)";

    public static final String HANDLE_COORDINATE = "com.solroren.sw.supervisor.services.gps.event.HANDLE_COORDINATE";
    public static final String CLEAR_FAKE_COORD = "com.solroren.sw.supervisor.services.gps.event.CLEAR_FAKE_COORD";
    public static final String WRITE_DISMISS_COORD = "com.solroren.sw.supervisor.services.gps.event.WRITE_DISMISS_COORD";
    public static final String SESSION_ID = "com.solroren.sw.supervisor.services.gps.event.SESSION_ID";

    public void onCreate() {
        Log.i("MDBWriter", "onCreate");
        // Foreground status is taken before any DB work, so the notification is up even if the
        // later steps fail.
        startForeground();

        initBCastReceiver();

        // Any RuntimeException here stops the service; the receiver is already registered, so
        // onDestroy can unregister it.
        try {
            checkSettingsDB();
            SettingsDb.getEventCoordStack().deleteOldRequests();
            SettingsDb.getEventCoordStack().deleteIrrelevantRequests();
        } catch (RuntimeException e) {
            stopSelf();
        }
    }

    private BroadcastReceiver mdbWriterReceiver;

    private void startForeground(){
        // Id 2 is used for the foreground notification and 100 for the separate summary
        // notification.
        startForeground(2,
                CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_coordinates_service_is_running)));
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(100, CoreApplication.getApplication().getSummaryNotificationInstance());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command re-posts both notifications; START_STICKY asks the system to recreate
        // the service if it is killed.
        startForeground();
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }

    public void onDestroy() {
        // Pairs with the registration in initBCastReceiver, which onCreate always runs first.
        unregisterReceiver(mdbWriterReceiver);
    }

    private void initBCastReceiver() {
        mdbWriterReceiver = new MDBWriterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(HANDLE_COORDINATE);
        filter.addAction(CLEAR_FAKE_COORD);
        filter.addAction(WRITE_DISMISS_COORD);

        // From API 33 the receiver is registered as not exported, so only broadcasts from inside
        // the app reach it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mdbWriterReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mdbWriterReceiver, filter);
        }
    }

    private static String initAvailableSessionsId() {
        StringBuilder sessions = new StringBuilder();
        try (Cursor c = MainDbProvider.query(AVAILABLE_SESSION_IDS)) {
            while (c.moveToNext()) {
                sessions.append("'").append(c.getString(0)).append("'");
            }
        }

        // Adjacent quoted ids meet as '' and become ',', e.g. ids A and B give 'A''B' and then
        // 'A','B'; no rows give an empty string.
        return sessions.toString().replace("''", "\',\'");
    }

    /**
     * Stores coordinate ready for write into main DB. And cleaning this DB
     * from that coordinate.
     */
    public static void checkSettingsDB() {
        // After the split each id keeps its quotes, e.g. 'A'; an empty string splits into a single
        // empty element.
        List<OutletCoordinates> outletCoordinatesList = SettingsDb.getEventCoordStack().getReadyCoordinates(initAvailableSessionsId().split(","));
        Log.i("MDBWriter", "checkSettingsDB begin");
        for (OutletCoordinates outletCoordinates : outletCoordinatesList) {
            // A coordinate lacking latitude or longitude is not written, but it is still removed
            // from the stack below.
            if (outletCoordinates.mLatitude != null && outletCoordinates.mLongitude != null) {
                OutletCardGPSDBUnit.addRecord(outletCoordinates);
            }
            // Removal is by session id, so each handled session leaves the stack whether or not
            // its coordinate was written.
            SettingsDb.getEventCoordStack().deleteReadyCoordinate(outletCoordinates.mSessionId);
        }
    }
}
