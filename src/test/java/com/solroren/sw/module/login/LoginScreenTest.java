/*
 * Drives LoginActivity with one registered "demo" database. Each test checks what a login path
 * leaves behind: the password hash in SettingsDb, the tries counter and lock timestamp in DBUtils,
 * the opened main database, and the next started activity. prepare and the start overloads are
 * shared with DbManagerTest, and idle is the way these tests let posted work run.
 */
package com.solroren.sw.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.secure.SecureStorageProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/** Login with a registered database: the first password is set under its rules, a wrong one is refused and counted, the right one opens the launcher; the lock screen only unlocks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginTestApp.class)
public class LoginScreenTest {

    static void prepare() {
        // spinners select as on a device (Robolectric's default reports every setSelection at once, even -1)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Registers the secure storage provider under its authority, so SecureStorage calls
        // resolve under Robolectric.
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");
        // Granted by default; loginAsksForPermissionsNotGrantedYet denies them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        LoginTestApp.createMainDb("demo");
        // Described in the registry under the same name as the file just created, so the list
        // entry and getDbFullPath("demo") refer to one database.
        DbDescr d = new DbDescr();
        d.name = "demo";
        d.displayName = "Demo";
        d.userName = "Tester";
        d.readyToUse = true;
        SettingsDb.getDbList().replace(d);
        SettingsDb.getDbList().ensureActive();
    }

    static LoginActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    static LoginActivity start(Intent intent) {
        return start(intent, null);
    }

    /** Starts the screen, or, given the state it saved, restores it as after the process was killed. */
    static LoginActivity start(Intent intent, Bundle savedState) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        // With a bundle, setup passes it to the lifecycle callbacks, which restore any saved
        // fragments and dialogs.
        LoginActivity activity = (savedState == null ? controller.setup() : controller.setup(savedState)).get();
        // Lets posted work and fragment transactions finish, so callers can read views at once.
        idle();
        return activity;
    }

    /** Runs what is posted and moves the clock past the login button's double-click guard. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(LoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Before
    public void setUp() {
        prepare();
    }

    @Test
    public void firstPasswordIsSetThenLoginOpensTheLauncher() {
        LoginActivity a = start();
        // No password is stored yet, so the screen shows the area for setting a new one.
        assertEquals(View.VISIBLE, a.findViewById(R.id.frg_login_change_password_area).getVisibility());

        type(a, R.id.frg_login_new_pass_edtext, "1234");
        type(a, R.id.frg_login_confirm_pass_edtext, "4321");
        a.findViewById(R.id.frg_login_login_btn).performClick();
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());     // entries differ: refused
        // Nothing is stored after a refused entry.
        assertNull(SettingsDb.getPassword().getPassword());

        type(a, R.id.frg_login_new_pass_edtext, "1234");
        type(a, R.id.frg_login_confirm_pass_edtext, "1234");
        a.findViewById(R.id.frg_login_login_btn).performClick();
        idle();
        // The stored value is the SHA-256 form from SecureStorage.getSHA256, not the PIN itself.
        assertEquals(SecureStorage.getSHA256("1234"), SettingsDb.getPassword().getPassword());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginTestApp.Home.class.getName(), next.getComponent().getClassName());
        // A successful login has also opened the main database and made "demo" the active one.
        assertTrue(MainDbProvider.isOpened());
        assertEquals("demo", MainDbProvider.getActiveDbName());
    }

    /** A first start without the permissions the login needs: the login button asks the system for them. */
    @Test
    public void loginAsksForPermissionsNotGrantedYet() {
        // Overrides the grants made in prepare for this test only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        LoginActivity a = start();
        a.findViewById(R.id.frg_login_login_btn).performClick();
        idle();
        // Robolectric records the last permission request; only READ_PHONE_STATE is checked to be
        // among those asked.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertNotNull(asked);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void wrongPasswordIsRefusedAndCounted() {
        SettingsDb.getPassword().setPassword(SecureStorage.getSHA256("1234"));
        // Tries start at 1, so each wrong entry shows as one more and a right entry as a reset.
        SettingsDb.getPassword().setTries(1);
        LoginActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.frg_login_pass_layout).getVisibility());

        type(a, R.id.frg_login_pass_edtext, "9999");
        a.findViewById(R.id.frg_login_login_btn).performClick();
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        // Worked example: 1 before, the wrong entry makes it 2.
        assertEquals(2, DBUtils.getPasswordTries());

        type(a, R.id.frg_login_pass_edtext, "1234");
        a.findViewById(R.id.frg_login_login_btn).performClick();
        idle();
        // The right entry sets the count back to 1 and opens the launcher.
        assertEquals(1, DBUtils.getPasswordTries());
        assertEquals(LoginTestApp.Home.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockThatRanOutWhileAwayGivesAllTriesBack() {
        DbDescr d = new DbDescr();
        d.name = "demo";
        d.displayName = "Demo";
        d.userName = "Tester";
        d.readyToUse = true;
        // Three failures allowed and loginTimeout 5; the lock stamp written below lies ten minutes
        // back, and the test expects it to count as expired.
        d.passwordFailureTimes = 3;
        d.loginTimeout = 5;
        SettingsDb.getDbList().replace(d);
        SettingsDb.getPassword().setPassword(SecureStorage.getSHA256("1234"));
        SettingsDb.getPassword().setTries(3);
        DBUtils.setDBLocked(true);
        DBUtils.writeTimeStampToPrefs(System.currentTimeMillis() - Duration.ofMinutes(10).toMillis());
        LoginActivity a = start();

        type(a, R.id.frg_login_pass_edtext, "9999");
        a.findViewById(R.id.frg_login_login_btn).performClick();
        idle();
        assertEquals(2, DBUtils.getPasswordTries());   // counted as the first failure, not locked again
        // The expired lock's stamp reads -1 after this attempt, i.e. no lock time is stored.
        assertEquals(-1, DBUtils.getTimeStamp());
    }

    @Test
    public void lockScreenOnlyUnlocksTheSession() {
        SettingsDb.getPassword().setPassword(SecureStorage.getSHA256("1234"));
        LoginTestApp.Home home = Robolectric.buildActivity(LoginTestApp.Home.class).setup().get();
        // The lock screen's intent is taken from home's started activities and used to build the
        // login screen.
        LoginActivity.startLogInActivityOnTimeout(home);
        LoginActivity a = start(shadowOf(home).getNextStartedActivity());
        // The database manager link is hidden on the lock screen.
        assertEquals(View.GONE, a.findViewById(R.id.frg_login_db_manager).getVisibility());

        type(a, R.id.frg_login_pass_edtext, "1234");
        a.findViewById(R.id.frg_login_login_btn).performClick();
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());   // no new main board: the locked one is uncovered
        // Unlocking only finishes this screen, which uncovers the activity underneath.
        assertTrue(a.isFinishing());
    }
}
