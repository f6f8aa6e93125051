/*
 * Keeps a weak reference to the most recently created or resumed activity in a static field that
 * CoreApplication reads.
 */
package com.solroren.sw.corelib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks the activity in front for {@link CoreApplication#currentActivity()}.
 */
class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Starts empty, so get() returns null until an activity is created. Being weak, it never keeps
     * a finished activity from being collected.
     */
    static WeakReference<Activity> activityRef = new WeakReference<>(null);

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the tracked one, so destroying an older
        // activity leaves the current one in place.
        if (activityRef.get() == activity)
            activityRef = new WeakReference<>(null);
    }
}
