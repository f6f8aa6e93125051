package com.solroren.sw.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.main_board.NavigationMenuAdapter;
import com.solroren.sw.SWE.main_board.NavigationMenuAdapter.NavItem;
import com.solroren.sw.module.login.LoginActivity;
import com.solroren.sw.module.login.LoginTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The program as its host starts it: the manifest's Application and launcher, the login screen, the main board. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn as Start draws it, in a sandbox of its own: the main board leaves running state behind
public class StartChainTest {

    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        return Start.open(intent);
    }

    @Test
    public void launcherHandsOverToTheLoginScreenWithItsDatabaseManager() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SalesWorksApplication);
        Activity login = next(Start.open(new Intent().setClassName("com.solroren.sw.SWE", Start.launcher())));
        assertTrue(login instanceof LoginActivity);
        assertEquals(View.VISIBLE, login.findViewById(R.id.frg_login_db_manager).getVisibility());
    }

    @Test
    public void registeredDatabaseLoginOpensTheMainBoardWithItsTiles() throws Exception {
        // the user's profile, as the server sends it: the start page shows visits and directories
        Activity board = login("insert into tblMobileModuleUserProfilesScreenDetails(Group1Name, Group2Name, Group3Name, DetailName, Value) "
                + "values('StartPage', 'Content', 'General', 'Visits', '1'), ('StartPage', 'Content', 'Directories', 'Prices', '1')");
        assertTrue(board instanceof MainBoardActivity);
        List<String> tiles = new ArrayList<>();
        tiles(board.getWindow().getDecorView(), tiles);
        assertEquals(Arrays.asList(board.getString(R.string.label_main_menu_main), board.getString(R.string.label_main_charts_title_routes),
                board.getString(R.string.label_directory_board_title)), tiles);
    }

    @Test
    public void loginJoinsTheOldDataLayerToTheDatabaseItOpens() throws Exception {
        login("insert into tblPreferences(Pref_Id, PrefValue) values(415, '1'), (636, '77'), (601, 'bi-report')");
        // the old data layer's preferences, read and saved through its provider
        com.solroren.sw.SWE.binders.Preferences prefs = com.solroren.sw.SWE.binders.Preferences.getObj();
        assertTrue(prefs.B_MARS_MODE.get());
        assertEquals(77, (int) prefs.I_WAITING_IMPORT_PACKET_THRESHOLD.get());
        assertEquals("bi-report", prefs.S_URL_BI_TOOL.get());
        prefs.I_WAITING_IMPORT_PACKET_THRESHOLD.set(55);
        assertEquals("55", MainDbProvider.queryForString("select PrefValue from tblPreferences where Pref_Id = 636"));
    }

    /** A registered database with the rows given, logged in to as a user does (a new password typed twice): the screen the login opens. */
    private static Activity login(String rows) throws Exception {
        // the user allows what the login screen asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        MainDbProvider.setActive(LoginTestApp.createMainDb("board"));
        MainDbProvider.execSQL(rows);
        registered();

        Activity login = Start.show(Robolectric.buildActivity(LoginActivity.class).setup().get());
        ((EditText) login.findViewById(R.id.frg_login_new_pass_edtext)).setText("1234");
        ((EditText) login.findViewById(R.id.frg_login_confirm_pass_edtext)).setText("1234");
        login.findViewById(R.id.frg_login_login_btn).performClick();
        return next(Start.show(login));
    }

    /** The active main database, closed and registered in the list of databases as the first sync leaves it. */
    static void registered() {
        DbDescr d = new DbDescr();
        d.name = MainDbProvider.getActiveDbName();
        MainDbProvider.closeActiveDb();
        d.displayName = "Board";
        d.userName = "Tester";
        d.readyToUse = true;
        SettingsDb.getDbList().replace(d);
        SettingsDb.getDbList().ensureActive();
    }

    /** The titles of the main board's menu tiles (its navigation drawer). */
    private static void tiles(View view, List<String> titles) {
        if (view instanceof ListView && ((ListView) view).getAdapter() instanceof NavigationMenuAdapter)
            for (int i = 0; i < ((ListView) view).getAdapter().getCount(); i++)
                titles.add(view.getResources().getString(((NavItem) ((ListView) view).getAdapter().getItem(i)).getLabel()));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tiles(((ViewGroup) view).getChildAt(i), titles);
    }
}
