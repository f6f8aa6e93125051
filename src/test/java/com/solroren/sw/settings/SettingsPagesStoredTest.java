/*
 * Opens settings pages from the module manager's run configs on a fresh database and clicks
 * switches. It reads back the value each switch stores, in the user options table or the
 * preferences table, and then opens the page again expecting the switch to be checked. The sync
 * page's timeout button and the print page's chosen WiFi printer are covered too.
 */
package com.solroren.sw.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.module.login.LoginTestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The outlets, GPS, sync and products settings pages (SalesWorksModule's settings run configs) store a switched
 * setting, and the page opened again shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesStoredTest {

    @Before
    public void setUp() {
        // Each test gets a new main database. Both options start at '0', so a single click is
        // expected to turn each one into '1'.
        MainDbProvider.setActive(LoginTestApp.createMainDb("settingpages"));
        // the user's options as the sync delivers them
        MainDbProvider.execSQL("insert into tblMobileModuleUserOptions(Code, Value) values(?, '0')", "ShowAddClsfOL");
        MainDbProvider.execSQL("insert into tblMobileModuleUserOptions(Code, Value) values(?, '0')", "TrackMovement");
        Preferences.resetFull();
    }

    @Test
    public void outletsPageStoresBothSwitches() throws Exception {
        Activity page = open("outlSettings");
        ((CompoundButton) page.findViewById(R.id.outlets_settings_alt_classification_check_box)).performClick();
        ((CompoundButton) page.findViewById(R.id.outlets_settings_license_control_check_box)).performClick();
        assertEquals("1", option("ShowAddClsfOL"));
        // The license control switch has no user option row, so its value is read from
        // tblPreferences by id.
        assertEquals("1", pref(127));

        // open resets the preference caches and builds a new activity, so the checked state has to
        // come from the stored values.
        page = open("outlSettings");
        assertTrue(((CompoundButton) page.findViewById(R.id.outlets_settings_alt_classification_check_box)).isChecked());
        assertTrue(((CompoundButton) page.findViewById(R.id.outlets_settings_license_control_check_box)).isChecked());
    }

    @Test
    public void gpsSyncAndProductsPagesStoreTheirFirstSwitch() throws Exception {
        // Each page is checked through one switch. The GPS page stores into a user option; the
        // sync and products pages store into preference rows.
        assertStored("gpsSettings", R.id.gps_settings_visit_tacking_check_box, () -> option("TrackMovement"));
        assertStored("syncSettings", R.id.quick_sync_toggle, () -> pref(349));
        assertStored("prodSettings", R.id.products_settings_auto_package_check_box, () -> pref(19));
    }

    @Test
    public void syncPageOpensTheTimeoutPicker() throws Exception {
        androidx.fragment.app.FragmentActivity page = (androidx.fragment.app.FragmentActivity) open("syncSettings");
        page.findViewById(R.id.sync_settings_quick_timeout_button).performClick();
        // Pending main-looper work is run before searching the fragment manager, since the
        // picker's DialogFragment may be added only once that work has run.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof androidx.fragment.app.DialogFragment));
    }

    @Test
    public void printPageKeepsTheChosenWifiPrinter() throws Exception {
        // A WiFi printer is made the active print device before the page opens. Opening the page
        // and running its looper tasks must leave the stored address unchanged.
        com.solroren.dbProviders.SettingsDb.getPrint().updateActive(com.solroren.dbProviders.settings.print.DeviceType.WIFI, "printer-host", com.solroren.dbProviders.settings.print.EPrinters.MPTIII);
        open("printSettings");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("printer-host", com.solroren.dbProviders.SettingsDb.getPrint().getActive().address);
    }

    private static void assertStored(String page, int switchId, java.util.function.Supplier<String> stored) throws Exception {
        ((CompoundButton) open(page).findViewById(switchId)).performClick();
        // The page name is used as the assertion message, so a failure shows which page stored
        // nothing.
        assertEquals(page, "1", stored.get());
        assertTrue(page, ((CompoundButton) open(page).findViewById(switchId)).isChecked());
    }

    /** The page as the settings board opens it, with the preferences read again from the database. */
    private static Activity open(String config) throws Exception {
        Preferences.reset();
        UserPrefs.reset();
        // The config's runner intent is the one the settings board starts. The activity class is
        // read from its component, so each config opens its own page type.
        android.content.Intent intent = ModuleManager.getInstance().getSpecificConfig(config).getRunnerIntent();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static String option(String code) {
        return MainDbProvider.queryForString("select Value from tblMobileModuleUserOptions where Code = ?", code);
    }

    private static String pref(int id) {
        return MainDbProvider.queryForString("select PrefValue from tblPreferences where Pref_id = ?", id);
    }
}
