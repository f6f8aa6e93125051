package com.solroren.sw.SWE;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.persistence.db.SQLiteOpenHelper;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.DbDispatcher;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.Callbacks;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.module.login.Foreground;

import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Robolectric creates the manifest's Application through this subclass (its name with "Test" before it).
 * Robolectric keeps static fields from one test to the next in the same sandbox, so the state a test leaves
 * (databases, preferences, modules and their event channels, the screen-lock watcher, WorkManager) is dropped when the program starts
 * and when the test ends, together with the windows of its screens, as the end of a process would. A crash,
 * which would end the process and so every later test, fails the test that caused it.
 */
public class TestSalesWorksApplication extends SalesWorksApplication {
    private Thread.UncaughtExceptionHandler mHostHandler;
    private final List<Activity> mActivities = new ArrayList<>();
    private volatile Throwable mCrash;

    @Override
    public void onCreate() {
        super.onCreate();
        // the program's crash handler ends the process, which would end every test after this one: the test fails instead
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> mCrash = e);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { mActivities.add(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { mActivities.remove(activity); }
        });
    }

    @Override
    public void onTerminate() {
        // the screens' background loads end within their own test
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        try {
            for (int i = 0; i < 100 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++)
                Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // this test's screens are paused (which stops their timers) and their windows, which would go on drawing, removed
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity.isResumed())
                ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
            if (activity.getWindow().peekDecorView() != null && activity.getWindow().peekDecorView().isAttachedToWindow())
                activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
        }
        Foreground.clean();
        if (WorkManagerImpl.getInstance() != null)
            WorkManagerImpl.getInstance().cancelAllWork(); // its workers would run on into the next test's databases
        resetStatics();
        Thread.setDefaultUncaughtExceptionHandler(mHostHandler);
        super.onTerminate();
        if (mCrash != null)
            throw new AssertionError("the program crashed", mCrash);
    }

    @Override
    protected void attachBaseContext(Context base) {
        mHostHandler = Thread.getDefaultUncaughtExceptionHandler();
        resetStatics();
        super.attachBaseContext(base);
    }

    /** Drops the state of the previous test: the main and settings databases, the modules and their event channels, the screen-lock watcher. */
    public static void resetStatics() {
        try {
            try {
                MainDbProvider.closeActiveDb(); // as the program closes it: its listeners drop what they hold of it
            } catch (RuntimeException e) { // left half-open by a thread of the previous test, it can't be reopened before this start: only dropped
                staticField(MainDbProvider.class, "activeCon").set(null, null);
            }
            DbDispatcher.disconnect(); // the old data layer's connection to it, and the preferences read through it
            com.solroren.sw.SWE.binders.Preferences.reset();
            staticField(com.solroren.sw.corelib.upl.UPL.class, "mUPLHilightProvider").set(null, null); // the priority lists' highlights it read
            SQLiteOpenHelper settings = (SQLiteOpenHelper) staticField(SettingsDbProvider.class, "con").get(null);
            if (settings != null)
                settings.close();
            staticField(SettingsDbProvider.class, "con").set(null, null);
            staticField(SettingsDbProvider.class, "db").set(null, null);
            staticField(ModuleManager.class, "sManager").set(null, null);
            staticField(Foreground.class, "instance").set(null, null);
            staticField(WorkManagerImpl.class, "sDefaultInstance").set(null, null);
            staticField(WorkManagerImpl.class, "sDelegatedInstance").set(null, null); // initialize() would take it up again, on its first Application
            Trackers.setInstance(null); // its network and battery trackers listen to the first Application's services
            ((List<?>) staticField(GeofenceHelper.class, "sGeofenceHelpers").get(null)).clear(); // location requests of the previous program
            staticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance").set(null, null); // it keeps the first Application
            staticField(com.solroren.sw.SWE.binders.Reports.class, "reportsCallback").set(null, null); // the report environments of the previous program's screens
            staticField(com.solroren.sw.module.reports.binders.Reports.class, "reportsCallback").set(null, null);
            staticField(com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable.class, "mLastSoldDrawable").set(null, null); // a weak reference to the first Application, which a collection can clear
            // the preferences read their presets through the program's context: before the first start in this
            // sandbox there is none, and nothing of a previous program to drop
            if (CoreApplication.getContext() != null)
                Preferences.resetFull();
            UserPrefs.reset();
            for (Class<?> group : ModuleManager.class.getDeclaredClasses())
                for (Class<?> channel : group.getDeclaredClasses())
                    for (Field f : channel.getDeclaredFields())
                        if (f.getType() == Callbacks.class) {
                            f.setAccessible(true);
                            f.set(null, new Callbacks<>());
                        }
            for (Field f : Notifier.class.getDeclaredFields()) // the tables' change notifiers and the screens they would call
                if (f.getType() == Notifier.class)
                    staticField(Notifier.class, "observers").set(f.get(null), new WeakHashMap<>());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field staticField(Class<?> owner, String name) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
