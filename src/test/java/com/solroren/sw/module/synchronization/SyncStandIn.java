package com.solroren.sw.module.synchronization;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.dbProviders.settings.lastSync.LastSync;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.utils.Url;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.syncserver.SyncServer;

/** The sync server's stand-in on this machine, and the database "demo" as a first sync against it leaves it. */
public final class SyncStandIn {
    private SyncStandIn() {
    }

    /** Starts the stand-in on a free port of this machine, with its data in the app's cache. */
    public static SyncServer start() throws Exception {
        return SyncServer.start(0, new File(RuntimeEnvironment.getApplication().getCacheDir(), "sync-server"));
    }

    /** The database "demo" in the list of databases, ready and active, in the given mode (0 sales rep, 2 supervisor). */
    public static void listed(int mode) {
        DbDescr d = new DbDescr();
        d.name = "demo";
        d.displayName = "Demo";
        d.MMMode = mode;
        d.readyToUse = true;
        SettingsDb.getDbList().replace(d);
        SettingsDb.getDbList().ensureActive();
    }

    /** The stand-in as the last sync point of "demo", with the session password that the PIN 1234 gives. */
    public static void lastSyncAt(SyncServer server) throws Exception {
        syncPointAt(server);
        SyncTask.generateTempPassword("demo", "1234", false);
    }

    /** The stand-in as the last sync point of "demo", with no session password yet (the sync screen asks for the PIN). */
    public static void syncPointAt(SyncServer server) throws Exception {
        LastSync point = new LastSync();
        point.name = "demo";
        point.addr = new Url("http://127.0.0.1:" + server.getPort() + "/SyncServer/");
        SettingsDb.getLastSync().replace(point);
    }
}
