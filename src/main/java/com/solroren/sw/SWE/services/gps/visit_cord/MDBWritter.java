/*
 * Background service that moves finished visit coordinates from the visit stack into the outlet
 * card GPS table, and can also copy them to the movement track table. It receives no binding and
 * is restarted as sticky. On creation it registers a local broadcast receiver, loads the outlet
 * card id range, flushes coordinates already waiting, and prunes old and irrelevant stack
 * requests. After that, broadcasts from VisitCoordinatesService drive it: one flushes ready
 * coordinates again, and the other two add or delete a fake record for one outlet card.
 */
package com.solroren.sw.SWE.services.gps.visit_cord;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.services.gps.merch_tracking.db.MerchTrackDbHelper;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.SWE.services.gps.visit_cord.db.VisStackDBUnit;
import com.solroren.sw.core.db.collection.DbBase;

import java.util.ArrayList;

public class MDBWritter extends Service {
    /**
     * Action names and the OLCARD_ID extra key form the broadcast contract that
     * VisitCoordinatesService sends against.
     */
    public static final String HANDLE_COORDINATE = "HANDLE_COORDINATE";
    public static final String WRITE_DISMISS_COORD = "WRITE_DISMISS_COORD";
    public static final String CLEAR_FAKE_COORD = "CLEAR_FAKE_COORD";
    public static final String OLCARD_ID = "OLCARD_ID";
    /**
     * Bounds passed to getReadyCoordinates; both stay 0 if the range query returns no row.
     */
    private long minOLCardId;
    private long maxOLCardId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("MDBWritter", "onCreate");
        initBCastReceiver();
        // Must run before checkSettingsDB, because the flush filters ready coordinates by this id
        // range.
        initOlCardIdRange();
        checkSettingsDB();
        VisStackDBUnit.cleanUpOldRequests();
        VisStackDBUnit.cleanUpIrrelevantRequests();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so after the process is killed the system recreates the service, onCreate runs
        // again and pending stack coordinates get flushed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initBCastReceiver; without it the receiver would outlive
        // the service.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mdbWriterReceiver);
    }

    private void initBCastReceiver() {
        IntentFilter mdbWriterFilter = new IntentFilter();
        mdbWriterFilter.addAction(HANDLE_COORDINATE);
        mdbWriterFilter.addAction(CLEAR_FAKE_COORD);
        mdbWriterFilter.addAction(WRITE_DISMISS_COORD);
        LocalBroadcastManager.getInstance(this).registerReceiver(mdbWriterReceiver, mdbWriterFilter);
    }

    /**
     * Returns true only when a first row was read; with no row the bounds keep their previous
     * values.
     */
    private boolean initOlCardIdRange() {
        Cursor cursor = DbBase.open("SELECT OLCardMinValue, OLCardMaxValue FROM tblMobileModuleUser");
        boolean result = false;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                minOLCardId = cursor.getLong(0);
                maxOLCardId = cursor.getLong(1);

                cursor.close();
                result = true;
            }
        }
        return result;
    }

    private void checkSettingsDB(){
        // For each ready coordinate: write it to the outlet card table, then delete it from the
        // stack by outlet card id, then copy it to the track table if movement tracking is on.
        ArrayList<OutletCoordinates> ready_coordinates = VisStackDBUnit.getReadyCoordinates(minOLCardId, maxOLCardId);
        Log.i("MDBWritter checkSettingsDB", "begin");
        for (OutletCoordinates oc : ready_coordinates) {
            com.solroren.dbProviders.settings.visCoordStack.OutletCoordinates record = toRecord(oc);
            OutletCardGPSDBUnit.addRecord(record);
            VisStackDBUnit.deleteReadyCoordinate(oc.mOlCardId);
            // The tracking preference is read again for every record, so a change takes effect
            // mid-loop.
            if (Preferences.getObj().getTrackMovement()) {
                MerchTrackDbHelper.addTrackRecord(record);
            }
            Log.i("MDBWritter checkSettingsDB", oc.mLatitude + " id " + oc.mOlCardId);
        }
    }

    /** The stack's request as the record the outlet card and track tables take. */
    private static com.solroren.dbProviders.settings.visCoordStack.OutletCoordinates toRecord(OutletCoordinates oc) {
        // Carries id, timeout, acquisition time and the overwrite flag across, and always passes
        // false as the last argument. The stack holds coordinates as strings, so "50.45" parses to
        // 50.45; a non-numeric string would make Double.valueOf throw NumberFormatException.
        com.solroren.dbProviders.settings.visCoordStack.OutletCoordinates r = new com.solroren.dbProviders.settings.visCoordStack.OutletCoordinates(
                oc.mOlCardId, oc.mTimeout, oc.mATime, oc.getOverwriteNotSyncedCoordinates(), false);
        r.mLatitude = Double.valueOf(oc.mLatitude);
        r.mLongitude = Double.valueOf(oc.mLongitude);
        return r;
    }

    private BroadcastReceiver mdbWriterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(HANDLE_COORDINATE)) {
                Log.i("MDBWritter HANDLE_COORDINATE", "onReceive");
                checkSettingsDB();
            } else if (action.equals(CLEAR_FAKE_COORD)) {
                Log.i("MDBWritter CLEAR_FAKE_COORD", "onReceive");
                Bundle b = intent.getExtras();
                // Bundle.getLong returns 0 when the extra is absent, so a missing id targets card
                // 0.
                long olCardId = b.getLong(OLCARD_ID);
                OutletCardGPSDBUnit.deleteFake(olCardId);
            } else if(action.equals(WRITE_DISMISS_COORD)) {
                Log.i("MDBWritter WRITE_DISMISS_COORD", "onReceive");
                Bundle b = intent.getExtras();
                long olCardId = b.getLong(OLCARD_ID);
                // Adds a fake record for the card. CLEAR_FAKE_COORD, sent when a request times out
                // with no fix, deletes it again.
                OutletCardGPSDBUnit.addFakeRecord(olCardId);
            }
        }
    };
}
