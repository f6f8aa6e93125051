/*
 * Base activity that, on each start, reports its screen name to the tracker and to Firebase and
 * arms an inactivity timer from the screen-lock timeout preference. User interaction reposts the
 * timer and onStop cancels it. If the timer fires, a login-screen event goes to ModuleManager.
 * Subclasses return a string resource id for the screen name, or null to skip the tracker call and
 * use the class's simple name for Firebase.
 */
package com.solroren.sw.corelib.tracking;

import androidx.appcompat.app.AppCompatActivity;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.firebase.FirebaseHelper;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.logback.Log;

import java.util.concurrent.TimeUnit;

public abstract class SWAppCompatActivity extends AppCompatActivity {

    TimeoutTracker tracker;
    /**
     * Name of the module event sent when the inactivity timeout fires.
     */
    String SHOW_LOGIN_SCREEN = "Login.ShowLogInScreen";
    public abstract Integer getActivityNameId();

    @Override
    protected void onStart() {
        super.onStart();
        final Integer activityNameId = getActivityNameId();
        if (activityNameId != null) {
            final String activityName = Utils.getStringInEnglishLocale(activityNameId, this);
            SalesWorksTracker.getInstance().activityStart(activityName);
        }

        logScreenFirebaseAnalytics();
        // The tracker is rebuilt on every start, so a changed timeout preference takes effect the
        // next time the activity starts.
        initTimeoutTracker();
    }

    /*
    Log open screen to Firebase
     */
    private void logScreenFirebaseAnalytics() {
        String activityName = getActivityNameId() == null ? null : Utils.getStringInEnglishLocale(getActivityNameId(), this);
        FirebaseHelper.logEventScreenView(this, activityName == null ? this.getClass().getSimpleName() : activityName, this.getClass().getSimpleName());
    }

    private void initTimeoutTracker() {
        Integer screenLockTimeout = Preferences.getObj().I_SCREEN_LOCK_TIMEOUT.get();
        // The preference is in minutes, so 5 gives 300000 ms, and zero or less turns the timeout
        // off.
        if (screenLockTimeout > 0) {
            tracker = new TimeoutTracker(TimeUnit.MINUTES.toMillis(screenLockTimeout),
                    () -> forceLogOut(tracker));
            tracker.resetTimer();
        } else {
            tracker = null;
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (tracker != null) {
            Log.wtf("LoginTimeout", "onUserInteraction");
            tracker.resetTimer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the pending logout while the activity is stopped; onStart arms a new one.
        if (tracker != null) tracker.removeCallbacks();
    }

    private void forceLogOut(TimeoutTracker tracker) {
        ModuleEvent moduleEvent = new ModuleEvent(SHOW_LOGIN_SCREEN);
        ModuleManager.getInstance().notifyEvent(moduleEvent);
        tracker.removeCallbacks();
    }

}
