package com.solroren.sw.SWE.rpc_visit_upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.settings.lastSync.LastSync;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.ordering.Visit;
import com.solroren.swe.sync.utils.Url;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubs.syncserver.SyncServer;

/**
 * With saved visits closed to edits, the open visit's queued upload request is sent when the
 * network comes back: the application's connectivity receiver starts VisitUploadService, which
 * selects the newest unsent request of the open visit and sends it over RPC to the database's sync
 * server (the stand-in). This database has had no first sync, so the server session it logs in with
 * is missing: the send fails and the failure is counted on the request, which stays unsent.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitUploadOnConnectivityTest {

    @Test
    public void queuedVisitRequestIsSentWhenNetworkReturns() throws Exception {
        Visit.open("visitupload");
        // the capture modes the visit's start writes on its card
        MainDbProvider.execSQL("update tblOutletCardH set DistributionCaptureMode = 0, FacingCaptureMode = 0 where OLCard_Id = ?", Visit.OLCARD_ID);
        MainDbProvider.execSQL("insert into tblMobileModuleUserOptions(Code, Value, Option_Id) values('DenyAccessToEditSavedVisits', '1', 1)");
        UserPrefs.reset();
        DbVisitUpload.createNewRequest(/*shortMode*/true);
        assertTrue(MainDbProvider.queryForString("select requestBody from visitSync where OlCard_id = ?", Visit.OLCARD_ID)
                .startsWith("<visit><card><OlCard_id>" + Visit.OLCARD_ID + "</OlCard_id>"));

        SyncServer server = SyncServer.start(0, Files.createTempDirectory("syncserver").toFile());
        try {
            // the sync screen saves the address it was given
            LastSync ls = new LastSync();
            ls.name = SettingsDbProvider.getDbName(new File(MainDbProvider.getDb().getPath()));
            ls.addr = new Url("http://127.0.0.1:" + server.getPort() + "/SyncServer/");
            SettingsDb.getLastSync().replace(ls);

            Application app = RuntimeEnvironment.getApplication();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Visit.idle();
            Intent started = shadowOf(app).getNextStartedService();
            assertNotNull("the connectivity receiver starts the upload", started);
            assertEquals(VisitUploadService.class.getName(), started.getComponent().getClassName());

            VisitUploadService service = Robolectric.buildService(VisitUploadService.class, started).create().get();
            service.onHandleIntent(started);
        } finally {
            server.stop();
        }

        assertEquals(1, MainDbProvider.queryForLong("select sendTryCount from visitSync where OlCard_id = ? and status = 0", Visit.OLCARD_ID));
        assertNotNull(MainDbProvider.queryForString("select errorMessage from visitSync where OlCard_id = ?", Visit.OLCARD_ID));
    }
}
