/*
 * An Android service that copies finished visit coordinates from the settings-database request
 * stack into outlet card GPS records. It only does so for sessions listed in the event execution
 * session tables. The copy runs once in onCreate and again on every global HANDLE_COORDINATE
 * broadcast. Local CLEAR_FAKE_COORD and WRITE_DISMISS_COORD broadcasts delete or add a fake GPS
 * record for the session named in the SESSION_ID extra. onCreate registers the receiver, runs one
 * copy, and then prunes old and irrelevant requests from the stack. onDestroy removes the receiver
 * from both broadcast systems.
 */
package com.solroren.sw.supervisor.services.gps.event;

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

import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.supervisor.services.gps.event.db.OutletCardGPSDBUnit;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.eventCoordStack.OutletCoordinates;

import java.util.ArrayList;

/**
 * Service that writes obtained visit coordinates from the request stack
 * into the outlet card GPS records.
 */

public class MDBWritter extends Service
{
    /**
     * Item-type-0 session ids come from the _E table, plus ids from the D table that have no
     * item-type-0 row in the _E table.
     */
    private static final String AVAILABLE_SESSION_IDS
            = "SELECT SessionId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0"
            + " UNION ALL"
            + " SELECT SessionId FROM tblEventExecutionSessionD d"
            + " WHERE ItemTypeId = 0 AND NOT EXISTS"
            + " (SELECT 1"
            + " FROM tblEventExecutionSessionD_E de"
            + " WHERE de.SessionId = d.SessionId AND ItemTypeId = 0)";
    /**
     * Arrives as a global broadcast; the other two actions arrive through LocalBroadcastManager,
     * so senders must use the matching mechanism.
     */
    public static final String HANDLE_COORDINATE = "HANDLE_COORDINATE";
    /**
     * Extra key holding the session id for CLEAR_FAKE_COORD and WRITE_DISMISS_COORD.
     */
    public static final String SESSION_ID        = "SESSION_ID";
    public static final String CLEAR_FAKE_COORD  = "CLEAR_FAKE_COORD";
    public static final String WRITE_DISMISS_COORD = "WRITE_DISMISS_COORD";

    @Override
    public void onCreate()
    {
        Log.i("MDBWritter", "onCreate");
        initBCastReceiver();
        // Coordinates already waiting in the stack are written before the old and irrelevant
        // requests are pruned.
        checkSettingsDB();
        SettingsDb.getEventCoordStack().deleteOldRequests();
        SettingsDb.getEventCoordStack().deleteIrrelevantRequests();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY lets the system recreate the service after it is killed, and onCreate then
        // registers the receiver again.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // The same receiver object is registered with both the global and the local broadcast
        // system, so it is removed from both.
        unregisterReceiver(mdbWriterReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mdbWriterReceiver);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Registers broadcast receiver to listen for coordinate events
     */
    private void initBCastReceiver()
    {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(HANDLE_COORDINATE);

        registerReceiver(mdbWriterReceiver, iFilter);

        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction(CLEAR_FAKE_COORD);
        localFilter.addAction(WRITE_DISMISS_COORD);

        LocalBroadcastManager.getInstance(this).registerReceiver(mdbWriterReceiver, localFilter);
    }

    private BroadcastReceiver mdbWriterReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(HANDLE_COORDINATE))
            {
                Log.i("MDBWritter HANDLE_COORDINATE", "onReceive");
                checkSettingsDB();
            }
            else if (action.equals(CLEAR_FAKE_COORD))
            {
                Log.i("MDBWritter CLEAR_FAKE_COORD", "onReceive");
                Bundle b = intent.getExtras();
                String sessionId = b.getString(SESSION_ID);
                OutletCardGPSDBUnit.deleteFake(sessionId);
            }
            else if (action.equals(WRITE_DISMISS_COORD))
            {
                Log.i("MDBWritter WRITE_DISMISS_COORD", "onReceive");
                Bundle b = intent.getExtras();
                String sessionId = b.getString(SESSION_ID);
                OutletCardGPSDBUnit.addFakeRecord(sessionId);
            }
        }
    };


    /**
     * Builds a comma-separated list of quoted session ids. For example, rows A and B first give
     * 'A''B', and the final replace turns that into 'A','B'. A failing query or an empty result
     * leaves the string empty.
     */
    private String initAvailableSessionsId()
    {
        StringBuilder result = new StringBuilder();
        Cursor cursor = null;
        try
        {
            cursor = DbBase.open(AVAILABLE_SESSION_IDS);
        }
        catch (RuntimeException ignored)
        {
            result.append("");
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    result.append("'").append(cursor.getString(0)).append("'");
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result.toString().replace("''", "','");
    }

    /**
     * Moves ready coordinates of available sessions from the stack
     * into the outlet card GPS records
     */
    private void checkSettingsDB()
    {
        // Splitting at commas keeps the quotes on each element, e.g. 'A' and 'B', and these are
        // passed to getReadyCoordinates as the allowed sessions.
        ArrayList<OutletCoordinates> coordinates = new ArrayList<>(SettingsDb.getEventCoordStack().getReadyCoordinates(initAvailableSessionsId().split(",")));
        Log.i("MDBWritter checkSettingsDB", "begin");
        for (OutletCoordinates c : coordinates)
        {
            OutletCardGPSDBUnit.addRecord(c);
            // Each ready entry is removed from the stack after it is written, so a later
            // HANDLE_COORDINATE broadcast does not write it again.
            SettingsDb.getEventCoordStack().deleteReadyCoordinate(c.mSessionId);
        }
    }

}
