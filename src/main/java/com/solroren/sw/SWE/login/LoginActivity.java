/*
 * Hosts the login screen and the database manager, synchronization and sync settings screens,
 * swapping them inside one fragment container. Launch extras decide whether the screen only
 * unlocks or also resets app state, and `onStart` shuts down services and disconnects the database
 * unless it is only unlocking. The background and logo come from stored images when present,
 * otherwise from bundled drawables chosen by module mode and season. A helper thread can start the
 * content download service once the running copy has stopped, and `onStart` interrupts it. A long
 * press on the background opens a development menu when release mode is off.
 */
package com.solroren.sw.SWE.login;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.activity_model.activities.StartActivity;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.module.login.Foreground;
import com.solroren.sw.SWE.db.units.Settings.DbDatabaseList;
import com.solroren.sw.SWE.services.ContentDownloadService;
import com.solroren.sw.SWE.settings.SyncSettingsFragment;
import com.solroren.sw.SWE.tax_monitor.TAXNumbersMonitor;
import com.solroren.sw.corelib.utils.SWEConfigUtil;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.db.DbImageLoader;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.Calendar;

public class LoginActivity extends AppCompatActivity implements View.OnLongClickListener
{
    public static final String FRAGMENT_LOGIN = "FRAGMENT_LOGIN";
    private static final String FRAGMENT_DB_MANAGER = "FRAGMENT_DB_MANAGER";
    private static final String FRAGMENT_DB = "FRAGMENT_DB";
    public static final String FRAGMENT_SYNC = "FRAGMENT_SYNC";
    private static final String BUNDLE_RELEASE_ENABLED_KEY = "BUNDLE_RELEASE_ENABLED_KEY";
    private static final String BUNDLE_DB_FRAGMENT_KEY = "BUNDLE_DB_FRAGMENT_KEY";
    private static final String EXTRA_RESET_DATA = "EXTRA_RESET_DATA";
    /**
     * Set by `showDbManagerFragment` and saved with the instance state, so after recreation
     * `onCreate` knows not to put the login fragment over a restored database screen.
     */
    private boolean mIsDbFracmentActive = false;
    /**
     * Read from the "release" config value on first creation; `Boolean.valueOf` turns a missing or
     * unparsable value into false, which leaves the development menu available.
     */
    private boolean mReleaseEnabled = false;
    /**
     * Kept so `showLoginFragment` can show the same instance again after the database screens
     * replaced it.
     */
    private LoginFragment mLoginFragment;

    /**
     * Only the download runnable locks this, so threads started by repeated `startDownloadService`
     * calls run their wait loops one after another, not at the same time.
     */
    private Object mSync = new Object();
    private Thread mContentDownloadServiceThread;
    public static final String ONLY_LOCK_KEY = "ONLY_LOCK_KEY";
    /**
     * True when the launch intent carries `ONLY_LOCK_KEY`; it is passed to the login fragment,
     * skips the teardown in `onStart`, and makes Back leave the app.
     */
    private boolean mOnlyLock = false;

    /**
     * Waits for any running copy of the download service to stop, then starts a new one. With 5000
     * ms sleeps and a 30000 ms limit, it checks at most seven times (i = 0, 5000 … 30000). If the
     * service is still running after the seventh check, the loop ends without starting it.
     */
    public class ContentDownloadServiceRunnable implements Runnable
    {
        @Override
        public void run()
        {
            synchronized (mSync)
            {
                boolean isServiceRunning = true;
                int waitingTime = 30000;//ms
                int sleepTime = 5000; //ms

                int i = 0;
                // When the service is found not running, it is started and `isServiceRunning`
                // stays false, so the loop exits after a single start.
                while (i <= waitingTime && isServiceRunning)
                    try
                    {
                        isServiceRunning = isServiceRunning();
                        if (isServiceRunning)
                            // wait till service download not finished
                            Thread.sleep(sleepTime);
                        else
                            // start service for download images
                            LoginActivity.this.startService(new Intent(SalesWorksApplication.getContext(), ContentDownloadService.class));

                        i += sleepTime;
                    }
                    catch (InterruptedException ignored)
                    {
                        // An interrupt from `stopDownloadService` during the sleep ends the wait
                        // without starting the service.
                        break;
                    }
            }
        }

        /**
         * Compares class names of every service the `ActivityManager` reports as running;
         * `Integer.MAX_VALUE` asks for the whole list.
         */
        private boolean isServiceRunning()
        {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            int maxCount = Integer.MAX_VALUE;
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(maxCount))
                if (ContentDownloadService.class.getName().equals(service.service.getClassName()))
                    return true;

            return false;
        }

    }

    /**
     * Uses the stored image of type code 3 when `DbImageLoader` has that file, otherwise the
     * bundled logo drawable.
     */
    public static void setLogo(Context context, ImageView logo)
    {
        if (DbImageLoader.isFileExistsByType(3))
            logo.setImageDrawable(DbImageLoader.getDrawableByType(3, context.getResources()));

        else
            logo.setImageResource(R.drawable._logo_and_text);
    }

    /**
     * Returns this app package's `versionName`, or null when the package lookup throws.
     */
    public static String getDbVersion(Context context)
    {
        String version = null;
        try
        {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Starts from the application context, so `FLAG_ACTIVITY_NEW_TASK` is required; `CLEAR_TOP`
     * removes activities above an existing login instance. Nothing happens if the application
     * context is null.
     */
    public static void startAndCloseAllOther()
    {
        Context context = SalesWorksApplication.getContext();
        if (context != null)
        {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_RESET_DATA, true);
            context.startActivity(intent);
            Foreground.clean();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Extras are read before `Foreground.init`, so a reset request clears foreground tracking
        // before it is set up again.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            mOnlyLock = extras.getBoolean(ONLY_LOCK_KEY);
            if (extras.getBoolean(EXTRA_RESET_DATA, false))
            {
                extras.remove(EXTRA_RESET_DATA);
                Foreground.clean();
            }
        }
        Foreground.init(getApplication());

        setContentView(R.layout.act_login);

        ImageView imgBackground = (ImageView) findViewById(R.id.login_background);
        // May be null when no database is active; mode 0 is then stored.
        final DbDatabaseList.DbItem item = DbDatabaseList.getActive();

        //Save current mod for not initialize database
        SharedPrefsHlpr.putInt("CURRENT_MMOD", item != null ? item.mMMode : 0);

        setBackground(imgBackground);

        imgBackground.setOnLongClickListener(this);
        // On first creation the config is read, a launcher shortcut may be requested, and a fresh
        // login fragment is added. On recreation the saved flags are restored and the existing
        // fragment is looked up by tag.
        if (savedInstanceState == null)
        {
            mReleaseEnabled = Boolean.valueOf(SWEConfigUtil.instance().getConfig("release"));
            makeShortcutApp();
            mLoginFragment = new LoginFragment();
            if (mOnlyLock)
            {
                Bundle b = new Bundle();
                b.putBoolean(ONLY_LOCK_KEY, mOnlyLock);
                mLoginFragment.setArguments(b);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mLoginFragment, FRAGMENT_LOGIN).commit();
        }
        else
        {
            mReleaseEnabled = savedInstanceState.getBoolean(BUNDLE_RELEASE_ENABLED_KEY);
            mIsDbFracmentActive = savedInstanceState.getBoolean(BUNDLE_DB_FRAGMENT_KEY);

            mLoginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_LOGIN);
            if (mLoginFragment == null)
            {
                mLoginFragment = new LoginFragment();
                // The fragment manager restores the database screen itself, so adding login here
                // would cover it; the new instance is kept for a later `showLoginFragment`.
                if (mIsDbFracmentActive)
                {
                    //do nothing if DbFragment is showing
                }
                else
                {
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mLoginFragment, FRAGMENT_LOGIN).commit();
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // After leaving in lock-only mode, execution still continues into the fragment checks
        // below.
        if (mOnlyLock)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                finishAffinity();
            }
            else
            {
                // On API levels below Jelly Bean, where `finishAffinity` does not exist, a new
                // task is started with `CLEAR_TASK` to replace the current one.
                Intent intent = new Intent(this, ClosableActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
        // Back walks the screens by fragment type rather than popping the back stack: database
        // manager goes to login, synchronization goes to the database manager, and sync settings
        // goes to a new synchronization screen. Any other fragment closes the activity.
        Fragment currentFrg = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (currentFrg instanceof DbManagerFragment)
        {
            showDbManagerFragment(false);
        }
        else if (currentFrg instanceof SynchronizationFragment)
        {
            showDbManagerFragment(true);
        }
        else if (currentFrg instanceof SyncSettingsFragment)
        {
            // The flag tells the synchronization screen it was opened from the database manager;
            // this replace is not added to the back stack.
            Fragment frg = new SynchronizationFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("start_from_database_manager", true);
            frg.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.frg_login_translate_in, R.anim.frg_login_translate_out);
            transaction.replace(R.id.fragment_container, frg, FRAGMENT_SYNC);
            transaction.commit();
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_RELEASE_ENABLED_KEY, mReleaseEnabled);
        outState.putBoolean(BUNDLE_DB_FRAGMENT_KEY, mIsDbFracmentActive);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Each return to the login screen stops the tax monitor, the download thread and service,
        // and the app services, then disconnects the database. The development menu reverses this
        // before opening `StartActivity`.
        if (!mOnlyLock)
        {
            SalesWorksTracker.getInstance().activityStart(this);

            TAXNumbersMonitor.hideNotification(SalesWorksApplication.getContext().getApplicationContext());
            TAXNumbersMonitor.stop();

            stopDownloadService();

            SalesWorksApplication.getContext().shutdownServices();
            DbEngineProvider.disconnect();
        }
    }

    /**
     * Passing false shows the login fragment; true reuses a database manager fragment found by
     * tag, or creates one.
     */
    public void showDbManagerFragment(boolean isDbManagerNeedToShow)
    {
        mIsDbFracmentActive = isDbManagerNeedToShow;
        if (isDbManagerNeedToShow)
        {
            Fragment frg = getSupportFragmentManager().findFragmentByTag(FRAGMENT_DB_MANAGER);
            if (frg == null)
            {
                frg = new DbManagerFragment();
            }
            showFragment(frg, FRAGMENT_DB_MANAGER);
        }
        else
        {
            showLoginFragment();
        }
    }

    /*
     * Open dev menu
     */
    @Override
    public boolean onLongClick(View v)
    {
        // Hide this functionality in release mode
        if (!mReleaseEnabled)
        {
            new AlertDialog.Builder(this).setMessage("Open development menu?").setPositiveButton("yes", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                    try
                    {
                        // Connects and unlocks the database, then initializes services; any
                        // exception shows a toast and `StartActivity` is not opened.
                        DbEngineProvider.connectAndUnlock();

                        SalesWorksApplication.getContext().initializeServices();

                        Intent intent = new Intent(LoginActivity.this, StartActivity.class);
                        LoginActivity.this.startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(LoginActivity.this, R.string.label_login_cant_open_database, Toast.LENGTH_SHORT).show();
                    }

                }
            }).show();
        }

        // Returns true even when nothing is shown, so the long press is consumed in release mode
        // too.
        return true;
    }

    public void startDownloadService()
    {
        // Only the latest thread is remembered, so `stopDownloadService` can interrupt only that
        // one.
        mContentDownloadServiceThread = new Thread(new ContentDownloadServiceRunnable());
        mContentDownloadServiceThread.start();
    }


    private void showFragment(Fragment frg, String TAG)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.frg_login_translate_in, R.anim.frg_login_translate_out);
        // Each shown fragment is added to the back stack, but `onBackPressed` chooses the next
        // screen by type.
        transaction.replace(R.id.fragment_container, frg, TAG).addToBackStack(null);
        transaction.commit();
    }

    public void showLoginFragment()
    {
        showFragment(mLoginFragment, FRAGMENT_LOGIN);
    }

    private void stopDownloadService()
    {

        if (mContentDownloadServiceThread != null)
        {
            mContentDownloadServiceThread.interrupt();
        }
        // Runs even when no thread was started, stopping any service already running.
        this.stopService(new Intent(this, ContentDownloadService.class));
    }

    /**
     * Runs only on first creation, when the launch extras contain "shortcut". It broadcasts the
     * launcher's install-shortcut action for a shortcut with that name that reopens this activity.
     * The "duplicate" extra set to false asks the launcher not to add a second shortcut.
     */
    private void makeShortcutApp()
    {
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            if (extras.containsKey("shortcut"))
            {
                String name = extras.getString("shortcut");

                Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
                shortcutIntent.setClassName(getPackageName(), LoginActivity.class.getName());
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                Intent intent = new Intent();
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher));
                intent.putExtra("duplicate", false);

                intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                sendBroadcast(intent);
            }
        }

    }

    public void setBackground(ImageView imgBackground)
    {
        // Portrait uses stored image type code 1 and every other orientation uses type code 2;
        // without the stored file, `setStandardBackground` picks a bundled image.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            if (DbImageLoader.isFileExistsByType(1)) {
                imgBackground.setImageDrawable(DbImageLoader.getDrawableByType(1, getResources()));
            } else {
                setStandardBackground(imgBackground);
            }
        } else {
            if (DbImageLoader.isFileExistsByType(2)) {
                imgBackground.setImageDrawable(DbImageLoader.getDrawableByType(2, getResources()));
            } else {
                setStandardBackground(imgBackground);
            }
        }
    }

    private void setStandardBackground(ImageView imgBackground) {
        // Compares the mode saved in `onCreate` with the ordinal of `MobileModuleMode.Supervisor`;
        // any other mode gets the seasonal image.
        if (SharedPrefsHlpr.getInt("CURRENT_MMOD", 0) == MobileModuleMode.Supervisor.ordinal()) {
            imgBackground.setImageResource(R.drawable._superimage);
        } else {
            int seasonImage = getSeasonBackground();
            imgBackground.setImageResource(seasonImage);
        }
    }

    /**
     * `Calendar.MONTH` is zero-based, so one is added. For example, May gives 4, which becomes 5
     * and selects spring. The cases cover all twelve months, so the last return, also winter, only
     * runs if `MONTH` falls outside 0–11.
     */
    public int getSeasonBackground() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);

        // month numbers from 1 (January) to 12 (December)
        switch (month + 1) {
            case 3:
            case 4:
            case 5:
                return R.drawable._superimage_spring;
            case 6:
            case 7:
            case 8:
                return R.drawable._superimage_summer;
            case 9:
            case 10:
            case 11:
                return R.drawable._superimage_autumn;
            case 12:
            case 1:
            case 2:
                return R.drawable._superimage_winter;
        }
        return R.drawable._superimage_winter;
    }

}
