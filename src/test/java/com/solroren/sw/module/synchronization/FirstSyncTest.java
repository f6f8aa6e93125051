package com.solroren.sw.module.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.module.login.LoginTestApp;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivityModel;
import com.solroren.sw.presentations.MainBoard;
import com.solroren.sw.start.Start;
import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.utils.SLClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.syncserver.SyncServer;

/**
 * A first sync as a new user runs it: launcher, login screen, the database manager (its password
 * set twice), Add, the sync screen with the stand-in's address, the server's database list, OK,
 * the PIN; the sync scheduler uploads, downloads and registers the database, and the login screen
 * opens the main board with it. A later sync from the sync screen stops with its error on its task.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstSyncTest {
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

    /** Lets background work and what it posts back run until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 240 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the screens' double-tap guards
    }

    static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return (AlertDialog) d;
    }

    @Test
    public void syncWithinTheTimeLimitAsksForTheIncrementalMask() {
        // doFullSync found the last sync recent enough: the rep's incremental mask, not a full sync
        assertEquals(16, SyncSettingsUtils.getFlags(com.solroren.sw.pluginApi.prefs.MobileModuleMode.SalesWorks, false, false, false, false, false));
    }

    @Test
    public void firstSyncFromTheDatabaseManagerOpensTheMainBoard() throws Exception {
        Activity login = Start.open(shadowOf(Start.open(new Intent().setClassName("com.solroren.sw.SWE", Start.launcher())))
                .getNextStartedActivity());
        idle();
        login.findViewById(R.id.frg_login_db_manager).performClick();
        idle();
        AlertDialog password = dialog();
        ((EditText) password.findViewById(R.id.dialog_db_password_new_pass)).setText("1234");
        ((EditText) password.findViewById(R.id.dialog_db_password_comfirm_pass)).setText("1234");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        login.findViewById(R.id.frg_db_manager_new).performClick();
        Activity sync = Start.open(shadowOf(login).getNextStartedActivity());
        idle();

        // the sync screen: the stand-in's address, Sync (the battery optimisation's offer skipped goes on with it)
        ((Spinner) sync.findViewById(R.id.frg_queue_sync_connection_types)).setSelection(0); // HTTPS
        idle();
        ((EditText) sync.findViewById(R.id.frg_queue_sync_host)).setText("http://127.0.0.1:" + mServer.getPort() + "/SyncServer/");
        sync.findViewById(R.id.frg_queue_sync_btn_sync).performClick();
        idle();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        // the server's database list: "demo" picked, OK
        AlertDialog dbList = dialog();
        ListView list = dbList.findViewById(R.id.dialog_queue_sync_db_list_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("demo", list.getAdapter().getItem(0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        dbList.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        AlertDialog pin = dialog();
        ((EditText) pin.findViewById(com.solroren.sw.module.synchronization.R.id.enter_pin_input)).setText("1234");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // the tasks' page lists the queued first sync: a row with its state and icon
        ListView tasks = ((ListViewEmpty) sync.findViewById(R.id.frg_queue_sync_status_tasks_list)).getListView();
        waitFor(() -> tasks.getAdapter().getCount() > 0);
        View row = tasks.getAdapter().getView(0, null, tasks);
        assertTrue(((TextView) row.findViewById(R.id.task_text)).getText().length() > 0);
        assertNotNull(((ImageView) row.findViewById(R.id.task_icon)).getDrawable());
        // the scheduler uploads, comes back after its restart delay, downloads, imports and registers "demo"
        waitFor(() -> SettingsDb.getDbList().get("demo") != null && SettingsDb.getDbList().get("demo").readyToUse
                && "Demo Distributor".equals(SettingsDb.getDbList().get("demo").displayName)); // registered with the downloaded data
        sync.onBackPressed();
        login.onBackPressed(); // from the database manager to the login screen
        idle();
        assertEquals("Demo Distributor", SettingsDb.getDbList().get("demo").displayName);
        assertEquals("Demo Rep", ((TextView) login.findViewById(R.id.frg_login_user_spinner)).getText().toString());

        ((EditText) login.findViewById(R.id.frg_login_pass_edtext)).setText("1234");
        login.findViewById(R.id.frg_login_login_btn).performClick();
        idle();
        Activity board = Start.open(shadowOf(login).getNextStartedActivity());
        assertTrue(board instanceof MainBoardActivity);
        assertEquals("demo", MainDbProvider.getActiveDbName());
    }

    /**
     * "demo" (its user as the stand-in's seed has it), listed and active, and the sync screen as the main
     * board's menu opens it (its main page's "Sync settings"), its Sync tapped.
     */
    private static Activity laterSync() throws Exception {
        MainDbProvider.setActive(LoginTestApp.createMainDb("demo"));
        MainDbProvider.execSQL("update tblMobileModuleUser set MobileModuleUserID = ?, Merch_id = 1, OrgStructureID = ?, MobileModuleUserProfileID = ?, "
                + "StartCustNumber = 1, IsRootDevice = 0, DLM = julianday('now')", "5d0c3a52-1f0e-4c7a-9b61-2a8e4f1c0001",
                "7a1e0c2b-3d4f-4a5b-8c6d-000000000010", "5d0c3a52-1f0e-4c7a-9b61-2a8e4f1c0002");
        SyncStandIn.listed(0);
        MainBoardActivity board = MainBoard.open();
        idle(); // past the menu's spam guard
        menuItem(board.getWindow().getDecorView(), board.getString(R.string.label_settings_sync));
        Activity sync = Start.open(shadowOf(board).getNextStartedActivity());
        idle();
        sync.findViewById(R.id.frg_queue_sync_btn_sync).performClick();
        idle();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // the battery optimisation's offer skipped goes on with it
        idle();
        return sync;
    }

    /** Taps the item with the title in the menu of the toolbar that holds it. */
    private static void menuItem(View view, String title) {
        if (view instanceof Toolbar) {
            Menu menu = ((Toolbar) view).getMenu();
            for (int i = 0; i < menu.size(); i++)
                if (title.equals(String.valueOf(menu.getItem(i).getTitle())) && menu.performIdentifierAction(menu.getItem(i).getItemId(), 0))
                    return;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                menuItem(((ViewGroup) view).getChildAt(i), title);
    }

    /** The tasks page's first row, once it shows an error. */
    private static View erredTask(ListView tasks) throws InterruptedException {
        waitFor(() -> tasks.getAdapter().getCount() > 0
                && ((TextView) tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.task_error)).length() > 0);
        return tasks.getAdapter().getView(0, null, tasks);
    }

    @Test
    public void laterSyncRefusedByTheLicenceStopsWithItsErrorOnTheTask() throws Exception {
        SyncStandIn.lastSyncAt(mServer);
        Activity sync = laterSync();

        // the stand-in has no licence certificate: the task's row shows the refusal, paused (red)
        Context ctx = RuntimeEnvironment.getApplication();
        String refusal = ctx.getString(ErrorCode.LicenseException.descId, SLClient.Result.CertificateBroken.getDescription(ctx));
        ListView tasks = ((ListViewEmpty) sync.findViewById(R.id.frg_queue_sync_status_tasks_list)).getListView();
        View row = erredTask(tasks);
        assertEquals(refusal, ((TextView) row.findViewById(R.id.task_error)).getText().toString());
        assertEquals(R.drawable._ic_files_export_error_red_header, row.findViewById(R.id.task_icon).getTag());
        // its row opens the error
        tasks.performItemClick(row, 0, 0);
        idle();
        assertEquals(refusal, ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());

        // the paused task is not run again (the scheduler comes back every 10 s while a task can run)
        String attempts = SettingsDbProvider.queryForString("select attempt from syncTasks");
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        }
        assertEquals(attempts, SettingsDbProvider.queryForString("select attempt from syncTasks"));
    }

    @Test
    public void laterSyncWithAWrongPinShowsItsErrorOnTheTask() throws Exception {
        SyncStandIn.syncPointAt(mServer); // no session yet: the sync screen asks for the PIN
        Activity sync = laterSync();
        AlertDialog pin = dialog();
        ((EditText) pin.findViewById(com.solroren.sw.module.synchronization.R.id.enter_pin_input)).setText("9999");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        ListView tasks = ((ListViewEmpty) sync.findViewById(R.id.frg_queue_sync_status_tasks_list)).getListView();
        assertEquals(RuntimeEnvironment.getApplication().getString(ErrorCode.AuthenticationRequired.descId),
                ((TextView) erredTask(tasks).findViewById(R.id.task_error)).getText().toString());
    }

    @Test
    public void syncErrorScreenKeepsItsErrorAndTaskWhenRestored() {
        // the sync screen as a task's error notification opens it, its state saved and restored in a new process
        Intent opened = SyncActivity.getSyncActivityIntent(RuntimeEnvironment.getApplication(), new Intent().putExtra(Task.EXTRA_DB_NAME, "demo")
                .putExtra(Task.EXTRAS_TASK, 7L).putExtra(Task.EXTRAS_ERROR, new SyncException(ErrorCode.AuthenticationRequired, "PIN")),
                false, SyncActivity.FRAGMENT_TO_SHOW_FROM_SYNC_ERROR);
        SyncActivityModel before = new SyncActivityModel(RuntimeEnvironment.getApplication());
        before.intiData(opened.getExtras());
        Bundle saved = new Bundle();
        before.saveState(saved);
        SyncActivityModel after = new SyncActivityModel(RuntimeEnvironment.getApplication());
        after.restoreState(saved);
        assertEquals(ErrorCode.AuthenticationRequired, after.getSyncException().code);
        assertEquals(7L, after.getErrorTaskId());
    }
}
