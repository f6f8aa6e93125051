package com.solroren.sw.module.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.dbProviders.settings.lastSync.LastSync;
import com.solroren.persistence.db.SQLiteDatabase;
import com.solroren.persistence.db.SQLiteOpenHelper;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.secure.SecureStorageProvider;
import com.solroren.sw.module.login.LoginTestApp;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.utils.IProgressListener;
import com.solroren.swe.sync.utils.Url;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import stubs.syncserver.SyncServer;

/**
 * A first sync against the sync-server stand-in: the sync point and PIN as the sync screen stores
 * them, the first-sync task as its export step creates it, and the sync scheduler's two runs
 * (upload, then download and import) that leave a registered, ready database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginTestApp.class)
public class FirstSyncTest {
    private SyncServer mServer;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");
        mServer = SyncServer.start(0, new File(RuntimeEnvironment.getApplication().getCacheDir(), "sync-server"));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void firstSyncDownloadsAndRegistersTheDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SecureStorage.load(app, "1234");

        LastSync point = new LastSync();
        point.name = "demo";
        point.addr = new Url("http://127.0.0.1:" + mServer.getPort() + "/SyncServer/");
        SettingsDb.getLastSync().replace(point);
        SyncTask.generateTempPassword("demo", "1234", false);

        int flags = SyncSettingsUtils.getFlags(true, MobileModuleMode.SalesWorks, true, true, true, false, false);
        SyncTask task = SyncTask.createFirstSyncTask(app, new ClientDbParams(app, "demo"), flags, new IProgressListener() {
            public boolean isCanceled() { return false; }
            public void onProgress(double percent) { }
        });
        task.saveAndRun(app);

        // the scheduler's worker uploads, then comes back after its restart delay to download and import
        for (int i = 0; i < 240 && !done() && SyncTask.hasError(app, "demo") == null; i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        SyncTask failed = SyncTask.hasError(app, "demo");
        assertNull(failed == null ? null : String.valueOf(failed.getError()), failed);
        assertTrue(done());
        DbDescr db = SettingsDb.getDbList().get("demo");
        assertEquals(0, db.MMMode);
        try (SQLiteDatabase main = new SQLiteOpenHelper(app, new ClientDbParams(app, "demo").getMainDb().getPath(), null,
                new SQLiteOpenHelper.Callback(Integer.MAX_VALUE) {
                    public void onCreate(SQLiteDatabase d) { }
                    public void onUpgrade(SQLiteDatabase d, int o, int n) { }
                }).getWritableDatabase()) {
            assertEquals(1008459753, main.getVersion());
            assertTrue(main.queryForLong("select count(*) from tblMobileModuleUser") > 0);
        }
    }

    /** Imported: the task's rows are gone from the settings database and the database is registered. */
    private static boolean done() {
        DbDescr db = SettingsDb.getDbList().get("demo");
        return db != null && db.readyToUse && SettingsDbProvider.queryForLong("SELECT count(*) FROM sync WHERE db = 'demo'") == 0;
    }
}
