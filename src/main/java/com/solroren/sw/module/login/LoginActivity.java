/*
 * Hosts the login flow. onCreate adds LoginFragment and passes on the crash flag from the intent.
 * showDbManagerFragment can stack DbManagerFragment on top, and Back pops it again. The static
 * starters build the intents that choose the mode: a plain or animated start, a lock over a
 * running session, or a reset that closes every other screen. On first creation the lock mode is
 * written to the shared preference "spOnlyLock", and Back reads it to leave the whole task. Logo
 * and background come from images in the database when they exist, otherwise from bundled
 * drawables chosen by mode and month.
 */
package com.solroren.sw.module.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.module.login.db.DbImageLoader;
import com.solroren.sw.module.synchronization.StateQuietSync;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.quite_sync.QuiteSyncDialogFragment;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.Calendar;

/**
 * The login screen: hosts LoginFragment and, after the password dialog, DbManagerFragment.
 * Started on a lock timeout it only unlocks the open session (LoginFragment reads "spOnlyLock").
 */
public class LoginActivity extends AppCompatActivity {
    private static final String FRAGMENT_LOGIN = "FRAGMENT_LOGIN";
    private static final String FRAGMENT_DB_MANAGER = "FRAGMENT_DB_MANAGER";
    private static final String EXTRA_SHOW_DB_MANAGER = "EXTRA_SHOW_DB_MANAGER";
    private static final String EXTRA_ONLY_LOCK = "EXTRA_ONLY_LOCK";
    private static final String EXTRA_RESET_DATA = "EXTRA_RESET_DATA";
    /** Argument key LoginFragment reads to show the crash dialog (the trailing space is its spelling). */
    private static final String ARG_CRASHED = "CRASHED_KEY ";
    private static final String PREF_ONLY_LOCK = "spOnlyLock";
    private static final String STATE_FROM_DB_MANAGER = "STATE_FROM_DB_MANAGER";

    /**
     * Survives recreation through onSaveInstanceState; showDbManagerFragment(true) sets it and
     * nothing here clears it.
     */
    private boolean mFromDbManager;

    /**
     * Both starters share this intent. The crash flag travels under ARG_CRASHED, and onCreate
     * copies it into LoginFragment's arguments under the same key.
     */
    private static Intent getIntent(Context context, int flags, boolean showDbManager, boolean crashed) {
        return new Intent(context, LoginActivity.class).addFlags(flags)
                .putExtra(EXTRA_SHOW_DB_MANAGER, showDbManager).putExtra(ARG_CRASHED, crashed);
    }

    public static void startLoginActivity(Context context, int flags, boolean showDbManager, boolean crashed) {
        context.startActivity(getIntent(context, flags, showDbManager, crashed));
    }

    public static void startLoginActivityWithAnimation(Context context, int flags, boolean showDbManager, boolean crashed) {
        context.startActivity(getIntent(context, flags, showDbManager, crashed),
                ActivityOptionsCompat.makeCustomAnimation(context, android.R.anim.fade_in, android.R.anim.fade_out).toBundle());
    }

    /** Locks the running session: the login screen opens over it and closes after the password. */
    public static void startLogInActivityOnTimeout(Activity activity) {
        // No flags are added, so the login screen stacks on the caller's task and finishing it
        // returns to the session underneath.
        activity.startActivity(new Intent(activity, LoginActivity.class).putExtra(EXTRA_ONLY_LOCK, true));
    }

    /** Brings the login screen to the front of a new task and closes every screen above it. */
    public static void startAndCloseAllOther() {
        Context context = CoreApplication.getContext();
        // When CoreApplication has no context, nothing starts and Foreground is left as it is.
        if (context != null) {
            // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity;
            // CLEAR_TOP removes the screens above an existing LoginActivity.
            context.startActivity(new Intent(context, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_RESET_DATA, true));
            Foreground.clean();
        }
    }

    /** The logo stored in the active database, or the bundled one. */
    public static void setLogo(Context context, ImageView logo) {
        if (DbImageLoader.isFileExistsByType(DbImageLoader.LOGO_TYPE))
            logo.setImageDrawable(DbImageLoader.getDrawableByType(DbImageLoader.LOGO_TYPE, context.getResources()));
        else
            logo.setImageResource(R.drawable._logo_and_text);
    }

    /** The application's versionName, or null when the package lookup fails. */
    public static String getDbVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Removing the extra keeps a later read of the same Intent object from cleaning Foreground
        // again.
        if (intent.getBooleanExtra(EXTRA_RESET_DATA, false)) {
            intent.removeExtra(EXTRA_RESET_DATA);
            Foreground.clean();
        }
        // init follows any clean, so a reset is followed by a new init within this same call.
        Foreground.init(getApplication());

        setContentView(R.layout.act_login);
        setBackground(findViewById(R.id.login_background));

        // Only on first creation: after recreation the fragment manager restores the fragments
        // itself, and adding LoginFragment again would stack a second one.
        if (savedInstanceState == null) {
            // Written on every first creation, so a plain start clears a lock flag left over from
            // an earlier lock start.
            SharedPrefsHlpr.putBoolean(PREF_ONLY_LOCK, intent.getBooleanExtra(EXTRA_ONLY_LOCK, false));
            LoginFragment loginFragment = new LoginFragment();
            Bundle args = new Bundle();
            args.putBoolean(ARG_CRASHED, intent.getBooleanExtra(ARG_CRASHED, false));
            loginFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, loginFragment, FRAGMENT_LOGIN).commitNow();
            if (intent.getBooleanExtra(EXTRA_SHOW_DB_MANAGER, false))
                showDbManagerFragment(true);
            if (SyncSettingsUtils.getQuiteSyncState() == StateQuietSync.Need) // provisioned by the installer (SetupService)
                QuiteSyncDialogFragment.getInstance().show(getSupportFragmentManager(), QuiteSyncDialogFragment.TAG);
        } else {
            mFromDbManager = savedInstanceState.getBoolean(STATE_FROM_DB_MANAGER);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_FROM_DB_MANAGER, mFromDbManager);
    }

    @Override
    public void onBackPressed() {
        // With DbManagerFragment showing, Back pops it to reveal LoginFragment and keeps the
        // activity open.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DbManagerFragment)
            showDbManagerFragment(false);
        else if (SharedPrefsHlpr.getBoolean(PREF_ONLY_LOCK, false))
            finishAffinity(); // leaving the lock screen must not uncover the locked session
        else
            finish();
    }

    /** True once the database manager has been shown here, so LoginFragment does not repeat the crash dialog. */
    public boolean isFromDbManager() {
        return mFromDbManager;
    }

    /**
     * With show true the flag is set even when DbManagerFragment is already showing, and the
     * instanceof check keeps a second copy off the back stack. With show false it pops only when
     * an entry exists, so with nothing stacked it does nothing.
     */
    public void showDbManagerFragment(boolean show) {
        FragmentManager fm = getSupportFragmentManager();
        if (show) {
            mFromDbManager = true;
            if (!(fm.findFragmentById(R.id.fragment_container) instanceof DbManagerFragment))
                fm.beginTransaction().replace(R.id.fragment_container, new DbManagerFragment(), FRAGMENT_DB_MANAGER)
                        .addToBackStack(null).commit();
        } else if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    /** The database's background for the current orientation, or the standard one for the mode and season. */
    public void setBackground(ImageView background) {
        // A portrait configuration picks BG_PORT_TYPE; every other orientation picks BG_LAND_TYPE.
        int type = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? DbImageLoader.BG_PORT_TYPE : DbImageLoader.BG_LAND_TYPE;
        if (DbImageLoader.isFileExistsByType(type))
            background.setImageDrawable(DbImageLoader.getDrawableByType(type, getResources()));
        else if (SharedPrefsHlpr.getInt("CURRENT_MMOD", 0) == MobileModuleMode.Supervisor.ordinal())
            background.setImageResource(R.drawable._superimage);
        else
            background.setImageResource(getSeasonBackground());
    }

    private static int getSeasonBackground() {
        // Calendar.MONTH counts from zero (JANUARY is 0) and uses the default time zone. December,
        // January and February fall to winter; any date in April gives spring.
        switch (Calendar.getInstance().get(Calendar.MONTH)) {
            case Calendar.MARCH: case Calendar.APRIL: case Calendar.MAY:
                return R.drawable._superimage_spring;
            case Calendar.JUNE: case Calendar.JULY: case Calendar.AUGUST:
                return R.drawable._superimage_summer;
            case Calendar.SEPTEMBER: case Calendar.OCTOBER: case Calendar.NOVEMBER:
                return R.drawable._superimage_autumn;
            default:
                return R.drawable._superimage_winter;
        }
    }
}
