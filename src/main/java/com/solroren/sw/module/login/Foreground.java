/*
 * Tracks whether the app is in the foreground by watching activity lifecycle callbacks and
 * notifies listeners on each transition. A pause posts a check delayed by CHECK_DELAY; a resume
 * within that window cancels it, so moving between activities is not reported as going to the
 * background. A screen-off broadcast sets a static flag so the next return from the background
 * fires afterScreenLock before onBecameForeground. init builds the singleton, registers the
 * callbacks and receiver, and adds a built-in listener that sends foreground and background
 * broadcasts, restarts services, and locks the app when LockScreenChecker reports the timeout as
 * expired.
 */
package com.solroren.sw.module.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.login.lock_application.LockApplication;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Foreground implements Application.ActivityLifecycleCallbacks
{
    public static final String TAG = Foreground.class.getCanonicalName();

    private static Foreground instance;
    /**
     * Set by ScreenStateReceiver on screen off and cleared in onActivityResumed once
     * afterScreenLock listeners have run; acted on only when the app comes back from the
     * background.
     */
    private static boolean screenWasOff;

    /**
     * Milliseconds between a pause and the background decision.
     */
    public static final long CHECK_DELAY = 500;
    /**
     * Every listener call is wrapped in its own try/catch, so one throwing listener does not stop
     * the others.
     */
    public interface Listener
    {
        void afterScreenLock(Activity activity);
        void onBecameForeground(Activity activity);
        void onBecameBackground(WeakReference<Activity> activity);
    }

    /**
     * When true, the next resume of an activity other than LoginActivity clears it and runs the
     * gamification check.
     */
    private static boolean mWasLock;
    private static ScreenStateReceiver stateReceiver;
    private static LockScreenChecker lockScreenChecker;

    /**
     * foreground starts false so the first resume counts as a transition to the foreground.
     */
    private boolean foreground = false, paused = true;

    private Application application;
    private Handler handler;
    private Runnable check;
    /**
     * A copy-on-write list lets listeners be added or removed while a notification loop is
     * iterating over its snapshot.
     */
    private List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public boolean isApplicationInPause()
    {
        return paused;
    }

    private Foreground(Application application)
    {
        this.application = application;
    }

    /**
     * Only the first call sets anything up; later calls return the existing instance and ignore
     * the argument.
     */
    public static Foreground init(Application application)
    {
        if (instance == null)
        {
            instance = new Foreground(application);

            application.registerActivityLifecycleCallbacks(instance);

            // The receiver acts only on SCREEN_OFF; the other actions in this filter reach it but
            // change nothing.
            IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenStateFilter.addAction(Intent.ACTION_ANSWER);

            lockScreenChecker = LockScreenChecker.getInstance();
            stateReceiver = new ScreenStateReceiver();
            // From TIRAMISU on, the overload taking an export flag is used; older versions use the
            // overload without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                application.registerReceiver(stateReceiver, screenStateFilter, Context.RECEIVER_EXPORTED);
            else
                application.registerReceiver(stateReceiver, screenStateFilter);

            // This listener is added first, so it runs before any listener added later.
            instance.addListener(new Listener() {
                @Override
                public void afterScreenLock(Activity activity)
                {
                    mWasLock = false;
                    ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                    // The class name of the top activity in the top running task decides whether
                    // the gamification check runs; it is skipped on LoginActivity.
                    List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
                    ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
                    String currRunningActivity = runningTaskInfo.topActivity.getClassName();
                    checkGamification(currRunningActivity, activity);
                }

                @Override
                public void onBecameForeground(Activity activity)
                {
                    activity.sendBroadcast(new Intent("com.solroren.sw.swe.FOREGROUND"));

                    // Services are restarted with the mode's ordinal only when a mode is set.
                    if (Preferences.getObj().getMMMode() != null)
                        CoreApplication.restartServices(Preferences.getObj().getMMMode().ordinal());

                    // The elapsed time is measured from the moment onBecameBackground stored. The
                    // start time is reset before locking, so coming back again right away does not
                    // lock a second time.
                    if (lockScreenChecker.isLockScreenTimeOutExpired())
                    {
                        lockScreenChecker.resetStartBackgroundTime();
                        new LockApplication(activity).lock();
                    }
                }

                @Override
                public void onBecameBackground(WeakReference<Activity> activity)
                {
                    Activity activityObj = activity.get();
                    if (activityObj != null)
                    {
                        Intent intent = new Intent("com.solroren.sw.swe.BACKGROUND");
                        // The background intent is limited to this app's package.
                        intent.setPackage(activityObj.getPackageName());
                        activityObj.sendBroadcast(intent);
                    }
                    // The start time is recorded even when the activity has already been
                    // collected.
                    lockScreenChecker.setStartBackgroundTime(System.currentTimeMillis());
                }
            });
        }

        return instance;
    }

    public static Foreground get(Application application)
    {
        if (instance == null)
        {
            init(application);
        }

        return instance;
    }

    /**
     * Unregisters the callbacks and the receiver and clears the listeners, so the next init builds
     * a fresh instance. The LockScreenChecker singleton and its start time remain.
     */
    public static void clean()
    {
        if (instance != null)
        {
            instance.removeReferences();
            instance = null;
        }
    }

    private static void checkGamification(String currentActivity, Activity activity)
    {
        if (!currentActivity.equals(LoginActivity.class.getCanonicalName()) &&
                MainDbProvider.isOpened() &&
                Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks)
            ModuleManager.Gamification.Check.post(activity);
    }

    private static void checkGamification(Activity activity)
    {
        if (MainDbProvider.isOpened() &&
                Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks)
            ModuleManager.Gamification.Check.post(activity);
    }

    /**
     * Falls back to the application context and throws if that is not an Application.
     */
    public static Foreground get(Context ctx)
    {
        if (instance == null)
        {
            Context appCtx = ctx.getApplicationContext();
            if (appCtx instanceof Application)
            {
                init((Application) appCtx);
            }
            else
            {
                throw new IllegalStateException("Foreground is not initialised and cannot obtain the Application object");
            }
        }
        return instance;
    }

    /**
     * Throws until one of the parameterised init or get methods has run.
     */
    public static Foreground get()
    {
        if (instance == null)
        {
            throw new IllegalStateException("Foreground is not initialised - invoke at least once with parameterised init/get");
        }
        return instance;
    }

    public boolean isForeground()
    {
        return foreground;
    }

    public boolean isBackground()
    {
        return !foreground;
    }

    public void addListener(Listener listener)
    {
        listeners.add(listener);
    }

    private void removeReferences()
    {
        listeners.clear();
        application.unregisterActivityLifecycleCallbacks(this);
        application.unregisterReceiver(stateReceiver);
        stateReceiver = null;
    }

    public void removeListener(Listener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        paused = false;
        // Computed before foreground is set, so it tells whether this resume ends a background
        // period.
        boolean wasBackground = !foreground;
        foreground = true;

        // Created lazily on the first lifecycle callback, so it uses that thread's looper.
        if (handler == null)
        {
            handler = new Handler();
        }

        // Cancelling the pending check first is what stops a quick activity switch from being
        // reported. For example, A pauses at 0 ms and B resumes at 200 ms: the 500 ms check is
        // removed and foreground stays true.
        if (check != null)
            handler.removeCallbacks(check);

        if (mWasLock && activity.getClass() != LoginActivity.class)
        {
            mWasLock = false;
            checkGamification(activity);
        }

        // afterScreenLock listeners run before onBecameForeground listeners for the same resume.
        if (wasBackground && screenWasOff)
        {
            Log.d(TAG, "Screen was off, activity resumed");

            screenWasOff = false;
            for (Listener l : listeners)
            {
                try
                {
                    l.afterScreenLock(activity);
                }
                catch (Exception exc)
                {
                    Log.e(TAG, "Listener threw exception!", exc);
                }
            }
        }

        if (wasBackground)
        {
            Log.d(TAG, "went foreground");
            for (Listener l : listeners)
            {
                try
                {
                    l.onBecameForeground(activity);
                }
                catch (Exception exc)
                {
                    Log.e(TAG, "Listener threw exception!", exc);
                }
            }
        }
        else
        {
            Log.d(TAG, "still foreground");
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        paused = true;

        if (handler == null)
        {
            handler = new Handler();
        }

        if (check != null)
            handler.removeCallbacks(check);

        // The check reads foreground and paused when it fires, not when it is posted. Listeners
        // get a weak reference so the paused activity is not held alive.
        handler.postDelayed(check = () ->
        {
            if (foreground && paused)
            {
                foreground = false;
                Log.d(TAG, "went background");
                for (Listener l : listeners)
                {
                    try
                    {
                        l.onBecameBackground(new WeakReference<>(activity));
                    }
                    catch (Exception exc)
                    {
                        Log.e(TAG, "Listener threw exception!", exc);
                    }
                }
            }
            else
            {
                Log.d(TAG, "still foreground");
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        // A newly created activity counts as not paused until its own pause.
        paused = false;
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }

    /**
     * Writes the static screenWasOff flag, so it needs no reference to the Foreground instance.
     */
    public static class ScreenStateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
            {
                screenWasOff = true;
            }
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
            {

            }
        }
    }
}
