/*
 * Test application that loads a module tree under one root module and gives that root a home
 * runner which opens the bare Home activity. Before the base context is attached, shared statics
 * are reset. The database upgrade is delegated to Client, and WorkManager gets a default
 * configuration through Configuration.Provider. The createMainDb helpers build a database file
 * with the client schema and seed it with one module user.
 */
package com.solroren.sw.module.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;

import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.persistence.db.SQLiteDatabase;
import com.solroren.persistence.db.SQLiteOpenHelper;
import com.solroren.sw.SWE.TestSalesWorksApplication;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.module.AppModule;
import com.solroren.sw.corelib.module.AtomModule;
import com.solroren.sw.corelib.module.ModuleBootstrapper;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;
import com.solroren.sw.module.synchronization.module.SynchronizationModule;
import com.solroren.swe.sync.ie.Client;

import java.io.File;

/**
 * Test application: the application's module setup (LoginModule and SynchronizationModule under a
 * root module) with a root whose launcher opens {@link Home} in place of the main board.
 */
public class LoginTestApp extends CoreApplication implements Configuration.Provider {
    /** Stands for the main board that the launcher runner opens after login. */
    public static class Home extends Activity {
    }

    /**
     * Root module with the id "Root". Its initModule does nothing, so its child modules come only
     * from the bootstrapper set in bootstrapModules.
     */
    static class Root extends AppModule {
        Root() {
            super(false);
        }

        @Override
        protected String getModuleId() {
            return "Root";
        }

        @Override
        protected void initModule() {
        }

        @Override
        protected ModuleRunnerConfig getHomeRunner() {
            // The runner is named "Home". Its intent targets Home through the application context,
            // so the launcher opens Home and not the real board.
            return new ModuleRunnerConfig("Home") {
                @Override
                protected Intent prepareIntent() {
                    return new Intent(CoreApplication.getContext(), Home.class);
                }
            };
        }
    }

    /** Each test starts like a fresh process (see TestSalesWorksApplication). */
    @Override
    protected void attachBaseContext(Context base) {
        // Statics are cleared before super.attachBaseContext, so the base class starts from empty
        // state and not from what an earlier test in the same JVM left behind.
        TestSalesWorksApplication.resetStatics();
        super.attachBaseContext(base);
    }

    @Override
    protected void bootstrapModules(ModuleManager manager) {
        Root root = new Root();
        root.setBootstrap(new ModuleBootstrapper() {
            @Override
            public void bootstrap(AtomModule module, ModuleManager m) {
                // LoginModule is appended first and is handed the root it hangs under;
                // SynchronizationModule is appended after it.
                module.appendModule(new LoginModule(module));
                module.appendModule(new SynchronizationModule(false));
            }
        });
        manager.loadModule(root);
    }

    @Override
    protected boolean doDbUpgrade(ISQLiteDatabase db) {
        // The upgrade always reports success. Any failure in Client.upgradeDb can only surface as
        // an exception.
        Client.upgradeDb(this, db, null);
        return true;
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager reads this default configuration when it initialises on demand.
        return new Configuration.Builder().build();
    }

    /** Creates a main database file with the schema written by the client code ({@code user_version} 1008459753). */
    public static File createMainDb(String name) {
        // Resolves a bare name under the app's database directory, so "demo" becomes
        // .../databases/demo.db.
        return createMainDb(getContext().getDatabasePath(name + ".db"));
    }

    public static File createMainDb(File file) {
        // The parent directory is created so the helper can open the file; mkdirs returns false
        // when the directory already exists, and that result is ignored.
        file.getParentFile().mkdirs();
        // The helper's onCreate and onUpgrade do nothing, so the schema comes only from
        // Client.createDb below.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(getContext(), file.getPath() + "?rowVersions=0", null,
                new SQLiteOpenHelper.Callback(Integer.MAX_VALUE) {
                    public void onCreate(SQLiteDatabase db) { }
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
                });
        // try-with-resources closes the database after seeding, so the file is complete before it
        // is returned.
        try (SQLiteDatabase db = helper.getWritableDatabase()) {
            Client.createDb(getContext(), db);
            // Adds one user row: OrgStructureID "1", MerchName "Tester", with MMMode and ShardId
            // both 0.
            db.execSQL("insert into tblMobileModuleUser(OrgStructureID, MerchName, MMMode, ShardId) values(?, ?, 0, 0)", "1", "Tester");
        }
        return file;
    }
}
