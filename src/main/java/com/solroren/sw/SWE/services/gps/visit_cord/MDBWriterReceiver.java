/*
 * Routes coordinate broadcasts to the handler for the current mobile-module mode, and only while
 * the main database is open. In SalesWorks mode the MDBWriter actions drain the coordinate stack,
 * delete a fake visit record or add one, keyed by the long OLCARD_ID extra. Supervisor mode does
 * the same with the supervisor package's classes and a string session id. Other modes ignore every
 * broadcast, and so does a closed database.
 */
package com.solroren.sw.SWE.services.gps.visit_cord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.logback.Log;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class MDBWriterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) && (MainDbProvider.isOpened())) {
            String action = intent.getAction();
            if (action.equals(MDBWriter.HANDLE_COORDINATE)) {
                Log.i("MDBWriter HANDLE_COORD", "onReceive");
                MDBWriter.checkSettingsDB();
            } else if (action.equals(MDBWriter.CLEAR_FAKE_COORD)) {
                Log.i("MDBWriter CLEAR_FAKE_C", "onReceive");
                // Bundle.getLong returns 0 when the OLCARD_ID extra is absent from a present
                // bundle.
                OutletCardGPSDBUnit.deleteFake(intent.getExtras().getLong(MDBWriter.OLCARD_ID));
            } else if (action.equals(MDBWriter.WRITE_DISMISS_COORD)) {
                Log.i("MDBWrit WRITE_DISMISS_C", "onReceive");
                OutletCardGPSDBUnit.addFakeRecord(intent.getExtras().getLong(MDBWriter.OLCARD_ID));
            }
        } else if ((Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor) && (MainDbProvider.isOpened())) {
            String action = intent.getAction();
            if (action.equals("com.solroren.sw.supervisor.services.gps.event.HANDLE_COORDINATE")) {
                Log.i("MDBWriter HANDLE_COORD", "onReceive");
                com.solroren.sw.supervisor.services.gps.event.MDBWriter.checkSettingsDB();
            } else if (action.equals("com.solroren.sw.supervisor.services.gps.event.CLEAR_FAKE_COORD")) {
                Log.i("MDBWriter CLEAR_FAKE_C", "onReceive");
                // Supervisor records are keyed by a string session id instead of an outlet-card
                // id.
                com.solroren.sw.supervisor.services.gps.event.db.OutletCardGPSDBUnit.deleteFake(intent.getExtras().getString("com.solroren.sw.supervisor.services.gps.event.SESSION_ID"));
            } else if (action.equals("com.solroren.sw.supervisor.services.gps.event.WRITE_DISMISS_COORD")) {
                Log.i("MDBWriter WRITE_DISMISS", "onReceive");
                com.solroren.sw.supervisor.services.gps.event.db.OutletCardGPSDBUnit.addFakeRecord(intent.getExtras().getString("com.solroren.sw.supervisor.services.gps.event.SESSION_ID"));
            }
        }
    }

}
