package com.solroren.sw.presentations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.plugin.PluginManager;
import com.solroren.sw.module.login.LoginTestApp;
import com.solroren.sw.ordering.Visit;
import com.solroren.sw.plugin.tracking.impl.TimeTrackActivity;
import com.solroren.sw.start.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The working-day screen opens the day in tblMobileModuleUserTimeTrack. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the list's scroll bars fade out as drawn; the host's legacy graphics never end the fade and redraw the shown list without end
public class WorkingDayOpenedTest {

    @Test
    public void startWritesTheDay() throws Exception {
        MainDbProvider.setActive(LoginTestApp.createMainDb("workingday"));
        Activity a = Start.open(new Intent(RuntimeEnvironment.getApplication(), TimeTrackActivity.class));
        a.findViewById(R.id.time_track_start_working_day).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1|0", MainDbProvider.queryForString("select count(*) || '|' || count(EndTime) from tblMobileModuleUserTimeTrack where StartTime is not null"));
    }

    /** The day ended earlier today is started again: the confirmed new start clears the old end. */
    @Test
    public void startAgainAfterTheEndClearsTheEnd() throws Exception {
        MainDbProvider.setActive(LoginTestApp.createMainDb("workingdayagain"));
        MainDbProvider.execSQL("update tblMobileModuleUser set MobileModuleUserID = ?", "U1");
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(397, '1')"); // time tracking recommended
        MainBoard.entries("WorkingDay");
        PluginManager.update(RuntimeEnvironment.getApplication()); // as the start of the services does
        MainDbProvider.execSQL("insert into tblMobileModuleUserTimeTrack(MobileModuleUserID, Date, StartTime, EndTime) values('U1', julianday('now', 'localtime', 'start of day'), julianday('now', 'localtime', '-2 hours'), julianday('now', 'localtime', '-1 hours'))");
        Activity a = Start.open(new Intent(RuntimeEnvironment.getApplication(), TimeTrackActivity.class));
        a.findViewById(R.id.time_track_start_working_day).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1|0", MainDbProvider.queryForString("select count(*) || '|' || count(EndTime) from tblMobileModuleUserTimeTrack where StartTime > julianday('now', 'localtime', '-1 hours')"));
    }

    /** Yesterday's day was never ended: the screen lists yesterday's unvisited route outlets, each with the reasons to pick from. */
    @Test
    public void unendedDayListsTheUnvisitedOutletsWithReasons() throws Exception {
        MainDbProvider.setActive(LoginTestApp.createMainDb("workingdayreasons"));
        MainDbProvider.execSQL("update tblMobileModuleUser set MobileModuleUserID = ?", "U1");
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(397, '3')"); // time tracking required
        MainDbProvider.execSQL("insert into tblMobileModuleUserOptions(Code, Value) values(?, '1')", "Allow\u0421losingWorkingDayAfterCompletingRoute");
        MainDbProvider.execSQL("insert into tblInaccessibilityReasons(Reason_Id, Reason, Status) values(1, ?, 2), (2, ?, 2)", "Shop closed", "No time");
        MainDbProvider.execSQL("insert into tblMobileModuleUserTimeTrack(MobileModuleUserID, Date, StartTime) values('U1', julianday('now', 'localtime', 'start of day', '-1 day'), julianday('now', 'localtime', 'start of day', '-1 day', '+8 hours'))");
        for (Object[] outlet : new Object[][]{{7, "Corner shop", "1 Main st"}, {8, "Kiosk", "2 Station sq"}}) {
            MainDbProvider.execSQL("insert into tblOutlets(OL_Id, OLName, OLAddress, Status) values(?, ?, ?, 2)", outlet);
            MainDbProvider.execSQL("insert into tblMobileModuleUserDailyRoutes(MobileModuleUserID, Date, Ol_id, Visited, Deleted) values('U1', julianday('now', 'localtime', 'start of day', '-1 day'), ?, 0, 0)", outlet[0]);
        }
        Activity a = org.robolectric.Robolectric.buildActivity(TimeTrackActivity.class, new Intent(RuntimeEnvironment.getApplication(), TimeTrackActivity.class)).setup().get();
        MainBoard.idle();
        android.widget.ListView list = a.findViewById(R.id.time_track_list_view);
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            android.view.View row = list.getChildAt(i);
            assertEquals(i == 0 ? "Corner shop" : "Kiosk", ((android.widget.TextView) row.findViewById(R.id.item_outlet_list_name)).getText().toString());
            assertEquals(3, ((android.widget.Spinner) row.findViewById(R.id.item_outlet_list_reason)).getCount()); // no reason, and the two reasons
        }
        assertTrue(a.findViewById(R.id.time_track_route_incompleted_label).isShown()); // the day can't end until each outlet has a reason
        assertFalse(a.findViewById(R.id.time_track_end_working_day).isEnabled());
    }

    /** With the day's sync on, starting the day syncs: the screen keeps its orientation until the sync's dialog closes. */
    @Test
    public void startSyncKeepsTheOrientationUntilTheSyncEnds() throws Exception {
        Visit.active("workingdaysync");
        MainDbProvider.setActive(LoginTestApp.createMainDb("workingdaysync"));
        MainDbProvider.execSQL("update tblMobileModuleUser set MobileModuleUserID = ?, Merch_id = 1, MobileModuleUserProfileID = ?, StartCustNumber = 1, IsRootDevice = 0, DLM = julianday('now')", "U1", "P1");
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(397, '3'), (606, '1')"); // time tracking required, sync at the day's start and end
        MainBoard.entries("WorkingDay");
        PluginManager.update(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Activity a = Start.open(new Intent(RuntimeEnvironment.getApplication(), TimeTrackActivity.class));
        a.findViewById(R.id.time_track_start_working_day).performClick();
        FragmentManager fragments = ((FragmentActivity) a).getSupportFragmentManager();
        // one task at a time until the dialog is on: a fast export could close it within one idle
        for (int i = 0; i < 500 && fragments.findFragmentByTag("QueueSyncExportDialog") == null; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle())
                Thread.sleep(10);
            else
                shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(fragments.findFragmentByTag("QueueSyncExportDialog") != null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, a.getRequestedOrientation());
        Visit.idleUntil(() -> fragments.findFragmentByTag("QueueSyncExportDialog") == null); // the export runs in the background
        assertTrue(fragments.findFragmentByTag("QueueSyncExportDialog") == null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, a.getRequestedOrientation());
    }

    /** The working-day plug-in, named by the path of the archive of the package that holds it, is loaded from that package. */
    @Test
    public void pluginNamedByItsArchiveIsLoaded() throws Exception {
        MainDbProvider.setActive(LoginTestApp.createMainDb("workingdayarchive"));
        PluginManager.update(RuntimeEnvironment.getApplication()); // the host, as the start of the services makes it; no working day on the board yet, so no plug-in
        MainBoard.entries("WorkingDay");
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.pm.Signature[] own = {new android.content.pm.Signature("0a0b0c")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = own;
        com.solroren.sw.pluginApi.tools.PluginContextTest.install(app, "com.solroren.sw.plugin.tracking", own);
        android.content.pm.PackageInfo archive = new android.content.pm.PackageInfo();
        archive.packageName = "com.solroren.sw.plugin.tracking";
        String path = new java.io.File(app.getFilesDir(), "tracking.apk").getAbsolutePath();
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(path, archive);

        com.solroren.sw.pluginApi.IPluginPkg plugin = new com.solroren.sw.pluginApi.tools.PluginLoader(app)
                .loadPlugin(path, "com.solroren.sw.plugin.tracking.Package", PluginManager.get());
        assertEquals("com.solroren.sw.plugin.tracking.Package", plugin == null ? null : plugin.getUid());
        assertTrue(com.solroren.sw.plugin.tracking.Package.getPluginContext(app) instanceof com.solroren.sw.pluginApi.tools.PluginContext); // made from the package
        plugin.unload();
    }
}
