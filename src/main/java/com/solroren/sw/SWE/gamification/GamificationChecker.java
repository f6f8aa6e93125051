/*
 * Decides at login whether the separately installed companion module (package
 * com.swe.ssbs.swegamification) should be offered for install, offered as an update, started, or
 * left alone, and starts its foreground service when allowed. verifyStartGamification drives the
 * flow. Each branch either calls UnfinishedActionsChecker.checkUnfinishedActions directly or
 * leaves that call to the buttons of the dialog it shows. checkDialogsState later finds those
 * dialogs by their tags in the activity's FragmentManager and attaches fresh listeners, so dialogs
 * that outlive a re-created activity still reach this instance. isDialogVisible reports the result
 * of the last such check.
 */
package com.solroren.sw.SWE.gamification;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.secure.SecureStorage;

import java.util.List;

public class GamificationChecker
{
    private static final String GAMIFICATION_PACKAGE_NAME = "com.swe.ssbs.swegamification";
    private static final String GAMIFICATION_SERVICE_NAME = ".GamificationService";

    private static final String DIALOG_TAG_INSTALL_GAMIFICATION = "DIALOG_TAG_INSTALL_GAMIFICATION";
    private static final String DIALOG_TAG_START_GAMIFICATION = "DIALOG_TAG_START_GAMIFICATION";
    private static final String DIALOG_TAG_INSTALL_LATEST_GAMIFICATION = "DIALOG_TAG_INSTALL_LATEST_GAMIFICATION";

    private static final String COM_SSBS_SW_LOGGED_IN = "com.solroren.sw.loggedIn";

    private static final String NATIVE_MARKET_LINK = "market://details?id=";
    private static final String HTTPS_MARKET_LINK = "https://play.google.com/store/apps/details?id=";

    /**
     * Used by every dialog callback to start the service or open the store, rather than the
     * context passed to verifyStartGamification.
     */
    private Context mContext;
    private UnfinishedActionsChecker mUnfinishedActionsChecker;

    /**
     * Written only by checkDialogsState; stays false until that method has run once.
     */
    private boolean mIsDialogVisible = false;

    public interface UnfinishedActionsChecker
    {
        void checkUnfinishedActions();
    }

    public GamificationChecker(Context context, UnfinishedActionsChecker unfinishedActionsChecker)
    {
        mContext = context;
        mUnfinishedActionsChecker = unfinishedActionsChecker;
    }

    /**
     * The && short-circuits, so the DbGamification flag is never read while SecureStorage is not
     * loaded.
     */
    public static boolean isGamificationEnabled()
    {
        return SecureStorage.isLoaded() && DbGamification.isUseGamification();
    }

    /**
     * Whenever a dialog is shown, context is cast to FragmentActivity, so a plain Context there
     * throws ClassCastException.
     */
    public void verifyStartGamification(Context context)
    {
        if (!DbGamification.isUseGamification())
        {
            mUnfinishedActionsChecker.checkUnfinishedActions();
            return;
        }
        
        if (!isGamificationModuleInstalled(context))
        {
            showInstallGamificationDialog((FragmentActivity)context);
            return;
        }

        // Despite its name, this is true when the installed module is older than the version
        // stored in preferences, i.e. an update exists.
        boolean isLatestVersion = hasNewVersion(context);

        // In both branches below, the login broadcast is sent while the module's service is
        // already running.
        if (isGamificationRunning(context))
        {
            if (isLatestVersion)
            {
                showLatestVersionDialog((FragmentActivity)context);
            }
            else
            {
                mUnfinishedActionsChecker.checkUnfinishedActions();
            }

            sendLoginBroadcast(context);
            return;
        }

        // This preference is set by ticking "do not ask" in the start dialog, which turns later
        // logins into a silent start.
        if (Preferences.getObj().B_AUTO_START_GAMIFICATION.get())
        {
            startGamification(context);
            mUnfinishedActionsChecker.checkUnfinishedActions();
        }
        else
        {
            // Both dialogs can be shown together here. Each one's buttons call
            // checkUnfinishedActions, so answering both runs it twice.
            showStartGamificationDialog((FragmentActivity) context);
            if(isLatestVersion)
            {
                showLatestVersionDialog((FragmentActivity)context);
            }
        }
    }

    /**
     * The intent has only an action, no extras or target package, so any receiver registered for
     * that action gets it.
     */
    private static void sendLoginBroadcast(Context context)
    {
        Intent intent = new Intent();
        intent.setAction(COM_SSBS_SW_LOGGED_IN);
        context.sendBroadcast(intent);
    }

    /**
     * Tags are looked up in a fixed order: start, then install, then latest version. Only the
     * first dialog found gets a new listener. If the database is closed, the feature is off, or
     * the activity is not an AppCompatActivity, no lookup happens and the flag becomes false.
     */
    public void checkDialogsState(Activity activity)
    {
        boolean isDialogVisible = false;
        if (MainDbProvider.isOpened() && isGamificationEnabled()
                && activity instanceof AppCompatActivity)
        {
            FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();

            DialogFragment startFragment = (DialogFragment) fragmentManager
                    .findFragmentByTag(DIALOG_TAG_START_GAMIFICATION);
            if (startFragment != null)
            {
                ((StartGamificationDialog) startFragment).setListener(new StartGamificationDialog.StartGamificationDialogListener()
                {
                    @Override
                    public void onStartDialogPositive(boolean isDoNotAsk)
                    {
                        if (isDoNotAsk)
                        {
                            Preferences.getObj().B_AUTO_START_GAMIFICATION.set(true);
                        }
                        // mContext is used because the activity passed in may be a different,
                        // re-created instance.
                        startGamification(mContext);
                        mUnfinishedActionsChecker.checkUnfinishedActions();
                    }

                    @Override
                    public void onStartDialogNegative()
                    {
                        mUnfinishedActionsChecker.checkUnfinishedActions();
                    }
                });
                isDialogVisible = true;
            }

            if (!isDialogVisible)
            {
                DialogFragment installFragment = (DialogFragment) fragmentManager
                        .findFragmentByTag(DIALOG_TAG_INSTALL_GAMIFICATION);
                if (null != installFragment)
                {
                    ((InstallGamificationDialog) installFragment).setListener(new InstallGamificationDialog.InstallGamificationDialogListener()
                    {
                        @Override
                        public void onInstallDialogPositive()
                        {
                            mUnfinishedActionsChecker.checkUnfinishedActions();
                            openMarketUrl();
                        }

                        @Override
                        public void onInstallDialogNegative()
                        {
                            mUnfinishedActionsChecker.checkUnfinishedActions();
                        }
                    });

                    isDialogVisible = true;
                }
            }

            if (!isDialogVisible)
            {
                DialogFragment latestVersionFragment = (DialogFragment) fragmentManager
                        .findFragmentByTag(DIALOG_TAG_INSTALL_LATEST_GAMIFICATION);
                if (null != latestVersionFragment)
                {
                    ((InstallGamificationDialog) latestVersionFragment).setListener(new InstallGamificationDialog.InstallGamificationDialogListener()
                    {
                        @Override
                        public void onInstallDialogPositive()
                        {
                            mUnfinishedActionsChecker.checkUnfinishedActions();
                            openMarketUrl();
                        }

                        @Override
                        public void onInstallDialogNegative()
                        {
                            mUnfinishedActionsChecker.checkUnfinishedActions();
                        }
                    });

                    isDialogVisible = true;
                }
            }
        }
        mIsDialogVisible = isDialogVisible;
    }

    public boolean isDialogVisible()
    {
        return mIsDialogVisible;
    }

    /**
     * Each running service is matched by its full class name, package plus ".GamificationService".
     * A match sets the flag, and the loop still runs to the end.
     */
    private static boolean isGamificationRunning(Context context)
    {
        boolean isGamificationRunning = false;

        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services)
        {
            if (runningServiceInfo.service.getClassName().equals(GAMIFICATION_PACKAGE_NAME + GAMIFICATION_SERVICE_NAME))
            {
                isGamificationRunning = true;
            }
        }
        return isGamificationRunning;
    }

    /**
     * A stored value of -1 means no target version is known. Example: installed versionCode 5 and
     * stored 7 gives true; stored -1 or 5 gives false. A missing package prints the stack trace
     * and returns false.
     */
    private static boolean hasNewVersion(Context context)
    {
        boolean hasNewVersion = false;
        PackageInfo gamificationPackageInfo;
        PackageManager packageManager  = context.getPackageManager();
        int latestVersion = Preferences.getObj().S_GAMIFICATION_VERSION.get();

        try
        {
            gamificationPackageInfo = packageManager.getPackageInfo(GAMIFICATION_PACKAGE_NAME, 0);

            if (latestVersion != -1 && gamificationPackageInfo.versionCode < latestVersion)
            {
                hasNewVersion = true;
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return hasNewVersion;
    }

    /**
     * Only whether getPackageInfo throws NameNotFoundException matters here; the returned info is
     * discarded.
     */
    private static boolean isGamificationModuleInstalled(Context context)
    {
        boolean isInstalled = true;
        PackageManager packageManager  = context.getPackageManager();
        try
        {
            packageManager.getPackageInfo(GAMIFICATION_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * An explicit component makes the intent reach only that service. ContextCompat uses
     * startForegroundService on API 26 and up and startService below.
     */
    public static void startGamification(Context context)
    {
        Intent gamificationIntent = new Intent();
        gamificationIntent.setComponent(new ComponentName(GAMIFICATION_PACKAGE_NAME, GAMIFICATION_PACKAGE_NAME + GAMIFICATION_SERVICE_NAME));
        ContextCompat.startForegroundService(context, gamificationIntent);
    }

    private void showStartGamificationDialog(final FragmentActivity activity)
    {
        StartGamificationDialog startDialog = StartGamificationDialog.newInstance();
        startDialog.setListener(new StartGamificationDialog.StartGamificationDialogListener()
        {
            @Override
            public void onStartDialogPositive(boolean isDoNotAsk)
            {
                if (isDoNotAsk)
                {
                    Preferences.getObj().B_AUTO_START_GAMIFICATION.set(true);
                }
                startGamification(mContext);
                mUnfinishedActionsChecker.checkUnfinishedActions();
            }

            @Override
            public void onStartDialogNegative()
            {
                mUnfinishedActionsChecker.checkUnfinishedActions();
            }
        });
        // The tag lets checkDialogsState find this dialog again and give it a new listener.
        startDialog.show(activity.getSupportFragmentManager(), DIALOG_TAG_START_GAMIFICATION);
    }
    
    private void showInstallGamificationDialog(final FragmentActivity activity)
    {
        InstallGamificationDialog installDialog = InstallGamificationDialog.newInstance();
        installDialog.setListener(new InstallGamificationDialog.InstallGamificationDialogListener()
        {
            @Override
            public void onInstallDialogPositive()
            {
                mUnfinishedActionsChecker.checkUnfinishedActions();
                openMarketUrl();
            }

            @Override
            public void onInstallDialogNegative()
            {
                mUnfinishedActionsChecker.checkUnfinishedActions();
            }
        });
        installDialog.show(activity.getSupportFragmentManager(), DIALOG_TAG_INSTALL_GAMIFICATION);
    }

    private void showLatestVersionDialog(final FragmentActivity activity)
    {

        // Reuses the install dialog class with a different message. Only the tag tells
        // checkDialogsState which case it is.
        InstallGamificationDialog latestVersionDialog = InstallGamificationDialog.newInstance(
                SalesWorksApplication.getContext().getString(R.string.msg_latest_version_gamification_module));
        latestVersionDialog.setListener(new InstallGamificationDialog.InstallGamificationDialogListener()
        {
            @Override
            public void onInstallDialogPositive()
            {
                mUnfinishedActionsChecker.checkUnfinishedActions();
                openMarketUrl();
            }

            @Override
            public void onInstallDialogNegative()
            {
                mUnfinishedActionsChecker.checkUnfinishedActions();
            }
        });
        latestVersionDialog.show(activity.getSupportFragmentManager(), DIALOG_TAG_INSTALL_LATEST_GAMIFICATION);

    }

    /**
     * The market: scheme opens a store app if one is installed. If no activity handles it, the
     * https store page is tried. A failure of that second start is not caught.
     */
    private void openMarketUrl()
    {
        try
        {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(NATIVE_MARKET_LINK + GAMIFICATION_PACKAGE_NAME)));
        } catch (ActivityNotFoundException ex)
        {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HTTPS_MARKET_LINK + GAMIFICATION_PACKAGE_NAME)));
        }
    }
}
