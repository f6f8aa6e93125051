/*
 * Round-trips rows through SettingsDb's DAOs for the database list, last sync, password, event
 * coordinate stack and sync tasks under Robolectric. Each test calls SettingsDb.init first; the
 * database outlives a single test, so tests remove the rows they insert or start from an emptied
 * table.
 */
package com.solroren.dbProviders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.dbProviders.settings.eventCoordStack.OutletCoordinates;
import com.solroren.dbProviders.settings.lastSync.LastSync;
import com.solroren.swe.sync.utils.Url;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** settings.db is created by its own code on the project's database layer and round-trips through its DAOs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsDbRoundTripTest {

    @Test
    public void daosRoundTrip() throws Exception {
        SettingsDb.init(RuntimeEnvironment.getApplication());
        assertEquals(101, SettingsDbProvider.get().getVersion());
        SettingsDb.getDbList().delete(); // settings.db lives as long as the process: start from an empty list

        DbDescr d = new DbDescr();
        d.name = "main";
        d.displayName = "Main";
        SettingsDb.getDbList().replace(d);
        // replace alone sets no active database; ensureActive picks the one entry stored.
        assertNull(SettingsDb.getDbList().getActiveName());
        SettingsDb.getDbList().ensureActive();
        assertEquals("main", SettingsDb.getDbList().getActiveName());
        assertEquals(1, SettingsDb.getDbList().getCount());

        LastSync ls = new LastSync();
        ls.name = "main";
        ls.addr = new Url("https://127.0.0.1:8443/SyncServer/");
        SettingsDb.getLastSync().replace(ls);
        assertEquals(ls.addr.toString(), SettingsDb.getLastSync().getLast().addr.toString());
        // The LastSync row never set a display name, so "Main" can come only from the DbDescr
        // stored above.
        assertEquals("Main", SettingsDb.getLastSync().getLast("main").DbDisplayName);

        SettingsDb.getPassword().setTries(2);
        SettingsDb.getPassword().setPassword("hash");
        assertEquals(2, SettingsDb.getPassword().getTries());
        assertEquals("hash", SettingsDb.getPassword().getPassword());
        // Setting a password clears the need to change it, and resetPassword sets it again.
        assertFalse(SettingsDb.getPassword().needChangePassword());
        SettingsDb.getPassword().resetPassword();
        assertTrue(SettingsDb.getPassword().needChangePassword());
        assertTrue(SettingsDb.getPassword().getPasswordChangeDate() > 2400000);
    }

    @Test
    public void resumedCoordRequestKeepsItsRemainingTime() {
        SettingsDb.init(RuntimeEnvironment.getApplication());
        // Trace: a 300000 ms timeout; start time moved back 100 s, so pausing leaves 200 s, and
        // resuming restarts the clock with that 200000 ms; the bound of 190000 leaves room for the
        // test's own run time.
        SettingsDb.getEventCoordStack().replace(new OutletCoordinates("resumed", 300000, 0, false, false));
        SettingsDbProvider.execSQL("UPDATE eventCoordStack SET Stime = Stime - 100 WHERE SessionId = ?", "resumed"); // asked 100 s ago
        SettingsDb.getEventCoordStack().updateTimeoutInStack(); // paused with 200 s left
        SettingsDb.getEventCoordStack().updateStartTimeInStack(); // resumed
        long left = 0;
        for (OutletCoordinates c : SettingsDb.getEventCoordStack().getActualRequests())
            if (c.mSessionId.equals("resumed")) left = c.mTimeout;
        // Deleted before the assertion so a failure leaves no row behind for other tests.
        SettingsDb.getEventCoordStack().deleteReadyCoordinate("resumed");
        assertTrue("ms left: " + left, left > 190000);
    }

    @Test
    public void syncTaskOfTheDatabaseIsRead() {
        SettingsDb.init(RuntimeEnvironment.getApplication());
        String task = "403D8CA9-506F-48B6-9C43-BD4CD26912A0";
        // The same task id is stored in two categories, so the lookup must select by category:
        // "other" has a NULL errorTag, "tasks" has "timeout".
        SettingsDbProvider.execSQL("INSERT INTO sync(db, status, flags, created) VALUES(?, 0, 0, 0)", "tasks");
        SettingsDbProvider.execSQL("INSERT INTO syncTasks(taskId, category, priority, attempt, errorTag) VALUES(?, ?, 0, 0, NULL)", task, "other");
        SettingsDbProvider.execSQL("INSERT INTO syncTasks(taskId, category, priority, attempt, errorTag) VALUES(?, ?, 3, 0, ?)", task, "tasks", "timeout");
        String errorTag = SettingsDb.getSync().getSyncTaskEntity(task, "tasks").errorTag;
        // Cleanup runs before the assertion for the same reason as in the previous test.
        SettingsDbProvider.execSQL("DELETE FROM syncTasks WHERE category IN (?, ?)", "other", "tasks");
        SettingsDbProvider.execSQL("DELETE FROM sync WHERE db = ?", "tasks");
        assertEquals("timeout", errorTag);
    }
}
