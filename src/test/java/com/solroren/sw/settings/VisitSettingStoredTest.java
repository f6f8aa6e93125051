/*
 * Opens the visit settings screen on a main database of its own, clicks the auto-init-stocks check
 * box once and reads the stored value straight back from tblPreferences, with no save step in
 * between.
 */
package com.solroren.sw.settings;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.module.login.LoginTestApp;
import com.solroren.sw.start.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The visits settings page (SalesWorksModule's settings run config) stores a switched setting in the main database. */
@RunWith(RobolectricTestRunner.class)
public class VisitSettingStoredTest {

    @Test
    public void switchedSettingIsStored() throws Exception {
        // The database is made active and the preferences reset before the screen opens, so the
        // check box starts from a known state.
        MainDbProvider.setActive(LoginTestApp.createMainDb("settings"));
        Preferences.resetFull();
        // The screen is reached through the "visitSettings" module config's runner intent, so the
        // test never names the activity class.
        android.app.Activity page = Start.open(ModuleManager.getInstance().getSpecificConfig("visitSettings").getRunnerIntent());
        View autoInitStocks = page.findViewById(R.id.visits_settings_auto_init_stocks_check_box);
        autoInitStocks.performClick(); // on by default
        // The check box starts on, so the single click turns it off and row 56 must now read "0"
        // as text.
        assertEquals("0", MainDbProvider.queryForString("select PrefValue from tblPreferences where Pref_id = ?", 56));
    }
}
