package com.solroren.sw.supervisor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;
import com.solroren.sw.module.login.LoginTestApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A main database whose user is a supervisor (org structure "1"), the home runner as login takes it, and a screen started like Start.open. */
public final class Supervisor {
    public static void db(String name) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        java.io.File file = LoginTestApp.createMainDb(name);
        com.solroren.sw.ordering.Visit.active(name); // as the login does: the settings' active database is the one opened
        MainDbProvider.setActive(file);
        MainDbProvider.execSQL("update tblMobileModuleUser set MMMode = ?", 2); // MobileModuleMode.Supervisor
        MainDbProvider.execSQL("insert into tblOrganizationalStructure(OrgStructureID, Name, Level) values(?, ?, ?)", "1", "Supervisor", 1);
        Preferences.resetFull();
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock, which the framework's Time reads
    }

    /** The intent of the first launcher runner, as LoginFragment.startMainBoard takes it. */
    static Intent home() {
        return ModuleManager.getInstance().getSpecificConfigs(ModuleRunnerConfig.MODE_LAUNCHER, false, false).get(0).getRunnerIntent();
    }

    static <T extends Activity> T start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private Supervisor() {
    }
}
