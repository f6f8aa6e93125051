/*
 * Sends module requests through ModuleManager with no screen open and checks their effects.
 * "Login.Start" must start LoginActivity with FLAG_ACTIVITY_CLEAR_TASK set. "DeleteDbOnly", given
 * the database's path and name with WITH_DATA false, must delete the "demo" file and its registry
 * entry.
 */
package com.solroren.sw.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The login module answers the requests sent through the module tree: restart at the login screen, delete a database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginTestApp.class)
public class LoginModuleTest {

    @Test
    public void loginStartOpensTheLoginScreenInANewTask() {
        ModuleManager.getInstance().sendRequest(new ModuleRequest("Login.Start"));
        // The request itself starts the activity, so the application's shadow records it with no
        // idle in between.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A bit test, because other flags may be set on the intent too.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void deleteDbOnlyRemovesTheDatabase() {
        LoginScreenTest.prepare();
        File file = SettingsDbProvider.getDbFullPath("demo");
        assertTrue(file.exists());
        ModuleRequest request = new ModuleRequest("DeleteDbOnly", true);
        request.put("PATH", file.getAbsolutePath());
        request.put("dbName", "demo");
        request.put("WITH_DATA", false);
        try {
            ModuleManager.getInstance().sendRequest(request);
        } catch (IllegalStateException firebaseNotSetUp) {
            // the Firebase token check comes last, after the database is gone
        }
        // Checked after the try, so the file and its entry must be gone whether or not the request
        // threw.
        assertFalse(file.exists());
        assertNull(SettingsDb.getDbList().get("demo"));
    }
}
