/*
 * Runs the settings screens under a test Application whose module tree is one root with two
 * settings pages. One page's intent targets SettingsSwitchActivity and names
 * SampleSettingsFragment in an extra; the other only carries an action. The first test clicks the
 * sample page on SettingsBoardActivity and checks the intent it starts. The second builds that
 * intent through showSettingsPage, starts SettingsSwitchActivity with it and looks for the
 * fragment's text in the shown views. Each activity is started through start(), which gives it an
 * AppCompat theme first.
 */
package com.solroren.sw.corelib.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.module.AppModule;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;
import com.solroren.sw.corelib.tracking.SalesWorksTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The settings board lists the settings pages that the modules register and opens the chosen one
 * in the settings switch activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SettingsScreensTest.ScreensApplication.class)
public class SettingsScreensTest {

    /** A root module with two settings pages, as the application module registers them. */
    static class SettingsRoot extends AppModule {
        SettingsRoot() {
            super(false);
        }

        @Override
        protected String getModuleId() {
            return "SettingsTestRoot";
        }

        @Override
        protected void initModule() {
            Application app = RuntimeEnvironment.getApplication();
            // The title "Sample page" is how the board test finds this row, since it does not rely
            // on the list order.
            setupConfig("sample", ModuleRunnerConfig.MODE_SETTINGS,
                    new ModuleRunnerConfig("Sample page", 0, settingsIntent(app)));
            setupConfig("other", ModuleRunnerConfig.MODE_SETTINGS,
                    new ModuleRunnerConfig("Other page", 0, new Intent("other.settings")));
        }

        @Override
        protected ModuleRunnerConfig getHomeRunner() {
            return new ModuleRunnerConfig("Home", new Intent("home"));
        }
    }

    private static Intent settingsIntent(Application app) {
        // getCanonicalName equals getName for this top-level class, so the later assertion
        // comparing against getName holds.
        return new Intent(app, SettingsSwitchActivity.class)
                .putExtra(SettingsSwitchActivity.SETTINGS_FRAGMENT_KEY, SampleSettingsFragment.class.getCanonicalName());
    }

    /**
     * The program's Application without its start-up work (logging, databases, services): it
     * bootstraps the modules and holds the context the screens use.
     */
    public static class ScreensApplication extends CoreApplication {
        @Override
        protected void bootstrapModules(ModuleManager manager) {
            // Loads the two-page root into the manager the application hands over.
            manager.loadModule(new SettingsRoot());
        }

        @Override
        protected boolean doDbUpgrade(ISQLiteDatabase db) {
            return false;
        }

        /**
         * Left empty and without super.onCreate(), so CoreApplication's own onCreate work does not
         * run in these tests.
         */
        @Override
        public void onCreate() {
        }
    }

    /** The application starts the screen tracker before any screen opens. */
    @Before
    public void startTracker() {
        // Robolectric builds a fresh application for every test, so the tracker is started again
        // each time.
        SalesWorksTracker.getInstance(RuntimeEnvironment.getApplication()).initialize();
    }

    private static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // The theme has to be set before setup(), which runs onCreate and inflates the layout with
        // it.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        return controller.setup().get();
    }

    @Test
    public void boardListsTheSettingsPagesAndOpensTheChosenOne() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsBoardActivity board = start(SettingsBoardActivity.class, new Intent(app, SettingsBoardActivity.class));

        ListView list = board.findViewById(R.id.settings_board_list);
        // Both settings configs of the root appear as rows.
        assertEquals(2, list.getAdapter().getCount());

        // Clicks pass a spam guard that needs a second since the last accepted one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // Picks the row titled "Sample page" whatever its position: if row 0 is "Other page", the
        // click goes to row 1.
        int sample = ((ModuleRunnerConfig) list.getAdapter().getItem(0)).getTitle().equals("Sample page") ? 0 : 1;
        shadowOf(list).performItemClick(sample);

        // Robolectric records the started intent instead of launching the activity, so the test
        // reads it back.
        Intent started = shadowOf(board).getNextStartedActivity();
        assertEquals(SettingsSwitchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(SampleSettingsFragment.class.getName(),
                started.getStringExtra(SettingsSwitchActivity.SETTINGS_FRAGMENT_KEY));
    }

    @Test
    public void switchActivityShowsTheRequestedSettingsPage() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsBoardActivity board = start(SettingsBoardActivity.class, new Intent(app, SettingsBoardActivity.class));
        // Builds the intent for the given fragment class and starts it from the board.
        SettingsBoardActivity.showSettingsPage(board, SampleSettingsFragment.class);
        Intent intent = shadowOf(board).getNextStartedActivity();
        assertEquals(SettingsSwitchActivity.class.getName(), intent.getComponent().getClassName());

        SettingsSwitchActivity activity = start(SettingsSwitchActivity.class, intent);

        // The switch activity places the requested page in its activity_frame_layout container.
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        assertTrue(page instanceof SampleSettingsFragment);
        View view = page.getView();
        assertNotNull(view);
        // The fragment's onCreateView adds one TextView with TEXT, so finding that text proves the
        // page was created and its view attached.
        assertTrue(containsText(view, SampleSettingsFragment.TEXT));
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the given string;
     * contentEquals compares against any CharSequence, so styled text also matches.
     */
    private static boolean containsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                if (containsText(group.getChildAt(i), text))
                    return true;
        }
        return false;
    }
}
