package com.solroren.sw.module.synchronization;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.synchronization.outlet_set_limitation.OLDataProxy;
import com.solroren.sw.module.synchronization.outlet_set_limitation.OLSubjectTypesFragment;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;
import com.solroren.sw.start.Start;
import com.solroren.sw.supervisor.Supervisor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.syncserver.SyncServer;

/**
 * The supervisor's outlet-set limitation, opened from the sync screen: the server counts the
 * outlets of the subjects chosen (outlet types and geography, loaded when the types are added),
 * stores the set, and the screen shows the count against the allowed number.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OutletSetLimitationTest {
    private static final String CITY = "6e1f2a3b-4c5d-4e6f-8a9b-000000000042";
    private SyncServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = SyncStandIn.start();
        Supervisor.db("demo");
        SyncStandIn.listed(2);
        SyncStandIn.lastSyncAt(mServer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static int toSync() {
        return Preferences.getObj().I_OUTLET_COUNT_TO_SYNC.get();
    }

    @Test
    public void chosenTypesAndGeographyAreCountedAndStored() throws Exception {
        Activity sync = Start.open(SyncActivity.getSyncActivityIntent(RuntimeEnvironment.getApplication(), null, false, 0)); // as the main board opens it
        sync.findViewById(R.id.frg_queue_sync_btn_limit_outlets).performClick();
        Activity limit = Start.open(shadowOf(sync).getNextStartedActivity());
        FirstSyncTest.waitFor(() -> toSync() == 3); // no set stored yet: every outlet, over the allowed 2
        assertEquals(2, (int) Preferences.getObj().I_MAX_AVAILABLE_OUTLET_COUNT.get());
        OLSubjectTypesFragment screen = (OLSubjectTypesFragment) ((FragmentActivity) limit).getSupportFragmentManager()
                .findFragmentById(com.solroren.sw.corelib.R.id.activity_frame_layout);

        // "add" returns the outlet types and the geography: their subjects come from the server
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent().putIntegerArrayListExtra(
                OLSubjectTypesFragment.EXTRA_KEY_CHECKED_ITEM_IDS, new ArrayList<>(Arrays.asList(1, 15))));
        FirstSyncTest.waitFor(() -> MainDbProvider.queryForLong("SELECT count(*) FROM outletFilterSubjects WHERE subjType = 15") == 3);
        assertEquals(2, MainDbProvider.queryForLong("SELECT count(*) FROM outletFilterSubjects WHERE subjType = 1"));

        // Grocery ticked on the types' screen, Demo City on the geography's: the shops of the city's groceries
        OLDataProxy.updateSubject(1, new ArrayList<>(Arrays.asList("11")));
        OLDataProxy.updateSubject(15, new ArrayList<>(Arrays.asList(CITY)));
        screen.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra(OLSubjectTypesFragment.EXTRA_KEY_SUBJECT_SET_CHANGED, true));
        FirstSyncTest.waitFor(() -> toSync() == 2);
        assertEquals("Selected outlets: 2 of 2",
                ((TextView) limit.findViewById(R.id.frg_ol_limit_subject_types_header)).getText().toString());
        assertEquals(Arrays.asList("101", "102"), mServer.query("SELECT OL_Id FROM srvOutletSets ORDER BY OL_Id"));
    }

    /** The first count failed (the server was down); a subject type opened and left unchanged sends the pending count again. */
    @Test
    public void countThatFailedIsSentAgainWhenASubjectTypeIsLeftUnchanged() throws Exception {
        int port = mServer.getPort();
        mServer.stop();
        Activity sync = Start.open(SyncActivity.getSyncActivityIntent(RuntimeEnvironment.getApplication(), null, false, 0));
        sync.findViewById(R.id.frg_queue_sync_btn_limit_outlets).performClick();
        Activity limit = Start.open(shadowOf(sync).getNextStartedActivity());
        FirstSyncTest.waitFor(() -> limit.findViewById(R.id.frg_ol_limit_subject_types_connection_error).isShown());
        OLSubjectTypesFragment screen = (OLSubjectTypesFragment) ((FragmentActivity) limit).getSupportFragmentManager()
                .findFragmentById(com.solroren.sw.corelib.R.id.activity_frame_layout);

        mServer = SyncServer.start(port, new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "sync-server")); // the server back
        screen.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra(OLSubjectTypesFragment.EXTRA_KEY_SUBJECT_SET_CHANGED, false));
        FirstSyncTest.waitFor(() -> toSync() == 3);
    }
}
