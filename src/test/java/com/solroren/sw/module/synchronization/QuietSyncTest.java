package com.solroren.sw.module.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.sw.SWSync.SetupService;
import com.solroren.sw.module.synchronization.quite_sync.QuiteSyncDialogFragment;
import com.solroren.sw.start.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.syncserver.SyncServer;

/**
 * Remote provisioning: the installer starts SetupService with the server, PIN and database name;
 * the login screen then runs the quiet first sync, which registers the database; the next start
 * opens the login screen without it.
 */
@RunWith(RobolectricTestRunner.class)
public class QuietSyncTest {
    private SyncServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = SyncStandIn.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void provisionedQuietSyncRegistersItsDatabase() throws Exception {
        // the installer's part: conType 2 keeps the address as given (the stand-in speaks plain http)
        Robolectric.buildService(SetupService.class, new Intent()
                .putExtra("host", "http://127.0.0.1:" + mServer.getPort() + "/SyncServer/").putExtra("conType", 2)
                .putExtra("pin", "1234").putExtra("cdbName", "demo")).create().startCommand(0, 1);
        assertEquals(StateQuietSync.Need, SyncSettingsUtils.getQuiteSyncState());

        // the login screen runs the quiet sync in its dialog, which closes itself once done
        FragmentActivity login = (FragmentActivity) start();
        FirstSyncTest.waitFor(() -> SettingsDb.getDbList().get("demo") != null && SettingsDb.getDbList().get("demo").readyToUse
                && "Demo Distributor".equals(SettingsDb.getDbList().get("demo").displayName)); // registered with the downloaded data
        assertEquals("Demo Rep", SettingsDb.getDbList().get("demo").userName);
        FirstSyncTest.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(QuiteSyncDialogFragment.TAG) == null);

        // the next start: the login screen, without the dialog
        assertNull(((FragmentActivity) start()).getSupportFragmentManager().findFragmentByTag(QuiteSyncDialogFragment.TAG));
    }

    /** The launcher, and the screen it hands over to. */
    private static Activity start() throws Exception {
        return Start.open(shadowOf(Start.open(new Intent().setClassName("com.solroren.sw.SWE", Start.launcher()))).getNextStartedActivity());
    }
}
