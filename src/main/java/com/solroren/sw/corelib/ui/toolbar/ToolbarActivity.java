/*
 * Base activity that builds a toolbar screen, optionally inside a DrawerLayout with a navigation
 * panel opened from the left and a filter panel opened from the right, and shows two
 * internet-availability indicators next to the toolbar. onCreate asks the subclass for its drawer
 * state, picks the layout, wires the toolbar and drawer toggle, then hands control to the subclass
 * through onCreateActivity. onResume reopens a filter panel restored from saved state, posts a
 * tracking event and registers a broadcast receiver that recolors the indicators; onPause
 * unregisters it. A single ToolbarActEvent records lifecycle steps and is sent to ModuleManager on
 * create and resume. mDrawerLayout is only set when the drawer state is not DRAWER_STATE_OFF, so
 * every drawer helper checks that state first.
 */
package com.solroren.sw.corelib.ui.toolbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.service.InternetCheckService;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.lock_orientation.LockOrientationHelper;

import java.util.HashMap;

/**
 * Every Activity, that requires ActionBar or Navigation/Filter panel, must extends from "this" class (or his descendnats).
 */
public abstract class ToolbarActivity extends SWAppCompatActivity
{
    /**
     * Drawer states returned by getDrawerState. OFF uses the plain toolbar layout and leaves
     * mDrawerLayout and mDrawerToggle null, FILTER keeps only the filter panel, NAVIGATION keeps
     * only the navigation panel, and FILTER_AND_NAVIGATION keeps both.
     */
    protected final static int DRAWER_STATE_OFF = 1;
    protected final static int DRAWER_STATE_FILTER = 2;
    protected final static int DRAWER_STATE_NAVIGATION = 3;
    protected final static int DRAWER_STATE_FILTER_AND_NAVIGATION = 4;

    /**
     * Bundle key for whether the right (filter) drawer was open when state was saved; read back in
     * onCreate and acted on in the next onResume.
     */
    private static final String BUNDLE_IS_FILTER_PANEL_OPEN = "ToolbarActivity.BUNDLE_IS_FILTER_PANEL_OPEN";
    public static final String EVENT_TOOLBAR = ToolbarActEvent.EVENT_NAME;

    /**
     * One event instance reused for the whole activity life; each lifecycle step overwrites its
     * properties before it is sent again.
     */
    protected ToolbarActEvent mActEvent = new ToolbarActEvent();

    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;

    /**
     * Set in onCreate before any drawer call, and checked by the open, close and lock helpers so
     * they never touch the null mDrawerLayout in the OFF state.
     */
    protected int mDrawerState;
    protected Toolbar mActivityToolbar;
    /**
     * True only between restoring an open filter panel and the first onResume, which reopens the
     * panel and clears the flag.
     */
    boolean mIsFilterPanelOpen = false;

    /**
     * Whether visit timing is enabled
     */
    protected boolean mIsTimingEnabled;

    // mTollbarGroup includes mInet and activity toolbar
    protected View mTollbarGroup;

    // mInet* - displays availability of internet
    protected View mInetAllAvailanility;
    protected View mInetServiceContentAvailanility;


    /**
     * Registered in onResume only while the toolbar group is visible and the service exists;
     * unregistered in onPause and when the indicators are hidden.
     */
    private InetAvailibilityBroadcastReceiver mInetAvailibilityBroadcastReceiver = new InetAvailibilityBroadcastReceiver();

    protected final LockOrientationHelper mLockOrientationHelper = new LockOrientationHelper();

    /**
     * Override this method in the child Activity, to be notified after getDrawerState(bundle) method call.
     */
    protected abstract void onCreateActivity(Bundle bundle);

    /**
     * The child Activity has to return his drawer state. This state affects the drawer panels state.
     *
     * @return One of values from {@link #DRAWER_STATE_OFF}, {@link #DRAWER_STATE_FILTER}, {@link #DRAWER_STATE_NAVIGATION}, {@link #DRAWER_STATE_FILTER_AND_NAVIGATION}.
     */
    protected abstract int getDrawerState(Bundle bundle);

    /**
     * Override this method if your Activity has a Navigation panel.
     */
    protected void initNavigationPanel(FrameLayout container)
    {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Steps run in a fixed order: restore the filter flag, read the timing setting, fire the
        // create event, then ask the subclass for its drawer state, which decides the layout.
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            mIsFilterPanelOpen = savedInstanceState.getBoolean(BUNDLE_IS_FILTER_PANEL_OPEN);
        }

        mIsTimingEnabled = TimingsController.isVisitTimingEnabled();

        // Sent before setContentView, so module listeners see the activity before any of its views
        // exist.
        fireEventOnCreate();

        // savedInstanceState is null on first creation, so getDrawerState must accept a null
        // bundle.
        mDrawerState = getDrawerState(savedInstanceState);

        if (mDrawerState == DRAWER_STATE_OFF)
        {
            setContentView(R.layout.c_toolbar_activity);
            initInetToolbarGroup();
            mActivityToolbar = findViewById(R.id.activity_toolbar);
            setSupportActionBar(mActivityToolbar);
            // Runs after setSupportActionBar, so subclasses can already use the support action bar
            // and setActivityLayout here.
            onCreateActivity(savedInstanceState);
        }
        else
        {
            setContentView(R.layout.c_drawer_layout);
            initInetToolbarGroup();

            mDrawerLayout = findViewById(R.id.drawer_layout_root);
            mActivityToolbar = findViewById(R.id.activity_toolbar);
            setSupportActionBar(mActivityToolbar);
            // Runs before the toggle is created, so mDrawerToggle is still null inside the
            // subclass's onCreateActivity.
            onCreateActivity(savedInstanceState);

            /** initialising drawer */
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mActivityToolbar, 0, 0);

            if (mDrawerState == DRAWER_STATE_NAVIGATION)
            {
                initNavigationPanel(findViewById(R.id.drawer_layout_navigation_panel));

                View leftPanel = findViewById(R.id.drawer_layout_filter_panel);
                // The filter panel is removed from the drawer, so only the left navigation drawer
                // stays.
                mDrawerLayout.removeView(leftPanel);
            }
            else if (mDrawerState == ToolbarActivity.DRAWER_STATE_FILTER)
            {
                // remove navigation panel
                View rightPanel = findViewById(R.id.drawer_layout_navigation_panel);
                mDrawerLayout.removeView(rightPanel);
                // With only a filter panel, the hamburger icon is replaced by an up arrow whose
                // click goes through onBackPressed, which first closes any open panel.
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mActivityToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
                mActivityToolbar.setNavigationOnClickListener(v -> onBackPressed());
            }
            else // mDrawerState == DRAWER_STATE_FILTER_AND_NAVIGATION
            {
                // Both panels are kept; only the navigation panel needs filling by the subclass.
                initNavigationPanel(findViewById(R.id.drawer_layout_navigation_panel));
            }
            // The toggle listens to drawer slides so its icon follows the drawer's open state.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }
    }

    private void initInetToolbarGroup()
    {
        mTollbarGroup = findViewById(R.id.activity_toolbar_group);
        mInetAllAvailanility = findViewById(R.id.inet_all);
        mInetServiceContentAvailanility = findViewById(R.id.inet_service_content);

        // A negative preference value hides the whole indicator group; zero or more keeps it and
        // shows it if the service is running.
        if (UserPrefs.getObj().DISPLAY_COMMUNICATION_INDICATORS.get() < 0)
        {
            hideInetAvailabilityView();
        }
        else
        {
            //show availability internet
            InternetCheckService instance = InternetCheckService.getIntance();
            // With no running service the group's visibility is left as inflated and no colors are
            // set.
            if (instance != null)
            {
                showInetAvailabilityView();

                setInetAvailibilityIndicator(instance.isIndicatorInactive(),
                        instance.isSyncServerAvailable(),
                        instance.isServiceContentReachable());
            }
        }
    }

    private void fireEventOnCreate()
    {
        mActEvent.onCreate(this);
        notifyEvent();
    }

    private void notifyEvent()
    {
        ModuleManager.getInstance().notifyEvent(mActEvent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mActEvent.onResume(this);
        notifyEvent();
        startTrack();
        // openFilterPanel does nothing unless the state includes a filter panel; the flag is
        // cleared so later resumes do not reopen it.
        if (mIsFilterPanelOpen)
        {
            openFilterPanel();
            mIsFilterPanelOpen = false;
        }

        // Colors are refreshed on every resume because broadcasts are not received while paused,
        // so the indicators could be stale.
        if (mTollbarGroup.getVisibility() == View.VISIBLE)
        {
            //refresh statuses
            InternetCheckService instance = InternetCheckService.getIntance();

            if (instance != null)
            {
                registerBroadcastReceiver();                //register Inet availibility broadcast receiver
                setInetAvailibilityIndicator(instance.isIndicatorInactive(),
                        instance.isSyncServerAvailable(),
                        instance.isServiceContentReachable());
            }
        }
    }

    /**
     * Lets the subclass fill params through startCollectInfo, then posts the activity change with
     * the subclass's id, filter and mode, which default to null, null and 0.
     */
    protected void startTrack()
    {
        HashMap<String, String> params = new HashMap<>();
        startCollectInfo(params);
        ModuleManager.Gamification.ChangeActivity.post(getCurrentActivityId(),
                getActivityNotifyFilter(),
                getGamificationNotifyMode(),
                params);
    }

    protected void startCollectInfo(HashMap<String, String> params)
    {
    }


    protected String getCurrentActivityId()
    {
        return null;
    }

    protected String getActivityNotifyFilter()
    {
        return null;
    }

    protected int getGamificationNotifyMode()
    {
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home item finishes the activity directly, skipping the panel closing in
        // onBackPressed and the onBackPress hook.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null)
        {
            // Syncs the toggle icon after state restoration so it matches whether a drawer is
            // open.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null)
        {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        boolean isFilterPanelOpen = false;

        // In the OFF state there is no drawer layout, so false is stored.
        if (mDrawerState != DRAWER_STATE_OFF)
        {
            isFilterPanelOpen = mDrawerLayout.isDrawerOpen(Gravity.RIGHT);
        }
        outState.putBoolean(BUNDLE_IS_FILTER_PANEL_OPEN, isFilterPanelOpen);
        super.onSaveInstanceState(outState);
    }


    @Override
    public final void onBackPressed()
    {
        // First back press closes any open panel; only when none is open does the subclass's
        // onBackPress decide whether default back handling runs.
        if (mDrawerState != DRAWER_STATE_OFF &&
                (mDrawerLayout.isDrawerOpen(Gravity.LEFT) ||
                        mDrawerLayout.isDrawerOpen(Gravity.RIGHT)))
        {
            /** if any panel is open - close them*/
            closeNavigationPanel();
            // Both close calls are safe to make together because each checks the drawer state and
            // whether its drawer is open.
            closeFilterPanel();
        }
        else
        {
            if (onBackPress())
            {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        mActEvent.onStart(this);
    }

    /**
     * Opens the navigation panel, if exist.
     */
    protected void openNavigationPanel()
    {
        if ((mDrawerState == DRAWER_STATE_NAVIGATION) || (mDrawerState == DRAWER_STATE_FILTER_AND_NAVIGATION))
        {
            if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT))
                mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Closes the navigation panel, if exist.
     */
    protected void closeNavigationPanel()
    {
        if ((mDrawerState == DRAWER_STATE_NAVIGATION) || (mDrawerState == DRAWER_STATE_FILTER_AND_NAVIGATION))
        {
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
                mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }


    /**
     * Hook for subclasses: return false to consume the back press, true to let the activity go
     * back.
     */
    protected boolean onBackPress()
    {
        /** if none of panels is open - trigger back event*/
        return true;
    }

    /**
     * Bypasses the panel closing in onBackPressed; if onBackPress allows it,
     * onRuleCheckFinished(true) runs before the default back handling.
     */
    protected void onBackPressedSuper()
    {
        if (onBackPress())
        {
            onRuleCheckFinished(true);
            super.onBackPressed();
        }
    }

    protected void onRuleCheckFinished(boolean isCanContinue)
    {

    }

    public void openFilterPanel()
    {
        if ((mDrawerState == DRAWER_STATE_FILTER) || (mDrawerState == DRAWER_STATE_FILTER_AND_NAVIGATION))
        {
            if (!mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
                mDrawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    public void closeFilterPanel()
    {
        if ((mDrawerState == DRAWER_STATE_FILTER) || (mDrawerState == DRAWER_STATE_FILTER_AND_NAVIGATION))
        {
            if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Locking closes only the right (filter) drawer, but unlocking clears the lock on every
     * drawer, including a left lock set by setAllDrawersLocked.
     */
    public void setDrawerLocked(boolean lock)
    {
        if (mDrawerState != DRAWER_STATE_OFF)
        {
            if (lock)
            {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            }
            else
            {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    /**
     * Locks both drawers closed; unlocking resets all drawers at once.
     */
    public void setAllDrawersLocked(boolean lock)
    {
        if (mDrawerState != DRAWER_STATE_OFF)
        {
            if (lock)
            {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
            }
            else
            {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    protected void lockOrientation(boolean doLock)
    {
        mLockOrientationHelper.lockOrientation(this, doLock);
    }


    /**
     * Adds the FAB view to the activity FAB frame
     *
     * @param FAB view
     */

    public final void initFAB(View FAB)
    {
        ((FrameLayout) findViewById(R.id.activity_fab_frame)).addView(FAB);
    }


    /**
     * Returns null when the drawer state is DRAWER_STATE_OFF.
     */
    public DrawerLayout getDrawerLayout()
    {
        return mDrawerLayout;
    }


    /**
     * Sets activities content layout
     *
     * @param layoutId id of layout
     */
    protected final void setActivityLayout(int layoutId)
    {
        // Inflating with a null parent drops the layout_ attributes of the layout's root, so the
        // container applies its own default layout params.
        View view = LayoutInflater.from(this).inflate(layoutId, null);
        ViewGroup container = findViewById(R.id.activity_frame_layout);
        // Each call appends another view; earlier content is not removed.
        container.addView(view);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Unregisters even when registration was skipped; unRegisterBroadcastReceiver tolerates
        // that.
        unRegisterBroadcastReceiver();
    }

    public void registerBroadcastReceiver()
    {
        // From API 33 a runtime receiver must state its export mode; RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering this broadcast.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mInetAvailibilityBroadcastReceiver, new IntentFilter("INET_AVAILABILITY"), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mInetAvailibilityBroadcastReceiver, new IntentFilter("INET_AVAILABILITY"));
    }

    public void unRegisterBroadcastReceiver()
    {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is swallowed so callers need not track registration.
        try
        {
            unregisterReceiver(mInetAvailibilityBroadcastReceiver);
        }
        catch (IllegalArgumentException e)
        {
            // receiver was not registered
        }
    }

    /**
     * Translates "INET_AVAILABILITY" broadcasts into indicator colors using the same three flags
     * the service exposes.
     */
    private final class InetAvailibilityBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("INET_AVAILABILITY".equals(intent.getAction()))
            {
                // Missing extras default to false, so a bare broadcast shows both indicators as
                // not available.
                boolean isInetInactive = intent.getBooleanExtra("INET_INACTIVE", false);
                boolean isInetConnectedToGoogle = intent.getBooleanExtra("INET_CONNECT_TO_GOOGLE", false);
                boolean isConnectToServiceContent = intent.getBooleanExtra("INET_CONNECT_TO_SERVICE_CONTENT", false);

                setInetAvailibilityIndicator(isInetInactive, isInetConnectedToGoogle, isConnectToServiceContent);
            }
        }
    }

    /**
     * @param isInetInactive            - if true - both indicators are shown as inactive
     * @param isConnectedToSyncServer   - if true - connected to sync server, else error
     * @param isConnectedToServiceStore - if true - connected to service content server, else error
     */
    private void setInetAvailibilityIndicator(boolean isInetInactive, boolean isConnectedToSyncServer, boolean isConnectedToServiceStore)
    {
        // The inactive flag overrides both connection flags. For example inactive=false,
        // sync=true, store=false gives the first indicator the available color and the second the
        // not-available color.
        if (isInetInactive)
        {
            setInetIndicatorColor(mInetAllAvailanility, getResources().getColor(R.color._color_net_inactive));
            setInetIndicatorColor(mInetServiceContentAvailanility, getResources().getColor(R.color._color_net_inactive));
        }
        else
        {
            setInetIndicatorColor(mInetAllAvailanility, isConnectedToSyncServer ? getResources().getColor(R.color._color_net_available) : getResources().getColor(R.color._color_net_not_available));
            setInetIndicatorColor(mInetServiceContentAvailanility, isConnectedToServiceStore ? getResources().getColor(R.color._color_net_available) : getResources().getColor(R.color._color_net_not_available));
        }
    }

    /**
     * Builds a fresh drawable for each call; a null view, when the layout lacks the indicator id,
     * is skipped.
     */
    private void setInetIndicatorColor(View view, int color)
    {
        if (view != null)
        {
            // 0 is the value of GradientDrawable.RECTANGLE.
            final int RECTANGLE = 0;
            GradientDrawable d = new GradientDrawable();
            d.setShape(RECTANGLE);
            // Corner radius and stroke width are in pixels, not dp.
            d.setCornerRadius(5);
            d.setStroke(1, Color.WHITE);
            d.setColor(color);
            view.setBackground(d);
        }
    }

    public void hideInetAvailabilityView()
    {
        // Hiding also removes the click listener and the receiver, so a hidden group gets no
        // updates until shown and the activity resumes again.
        mTollbarGroup.setVisibility(View.GONE);
        mTollbarGroup.setOnClickListener(null);
        unRegisterBroadcastReceiver();
    }

    public void showInetAvailabilityView()
    {
        // Does not register the receiver; that happens in onResume while the group is visible.
        mTollbarGroup.setVisibility(View.VISIBLE);
        mTollbarGroup.setOnClickListener(onCheckInetClickedListener);
    }


    /**
     * A tap asks the service to recheck; new states arrive later through the broadcast receiver.
     */
    private View.OnClickListener onCheckInetClickedListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            InternetCheckService instance = InternetCheckService.getIntance();
            if (instance != null)
            {
                instance.refreshInetIndicators();
            }
        }
    };

    /**
     * Module event named EVENT_NAME whose properties hold the lifecycle step under EVENT and the
     * activity's simple class name under EVENT_ACTIVITY_NAME.
     */
    public static class ToolbarActEvent extends ModuleEvent
    {
        public static final String EVENT_NAME = "ToolbarActivity.Event";
        public static final String EVENT = "EVENT";
        public static final String EVENT_ACTIVITY_NAME = "EVENT_ACTIVITY_NAME";

        public ToolbarActEvent()
        {
            super(EVENT_NAME);
        }

        public void onCreate(FragmentActivity activity)
        {
            getProperty().put(EVENT, "onCreate");
            saveData(activity);
        }

        private void saveData(FragmentActivity activity)
        {
            // With a null activity the previous activity name stays in the properties.
            if (activity != null)
            {
                getProperty().put(EVENT_ACTIVITY_NAME, activity.getClass().getSimpleName());
            }
        }

        public void onStart(FragmentActivity activity)
        {
            getProperty().put(EVENT, "onStart");
            saveData(activity);
        }

        public void onResume(ToolbarActivity toolbarActivity)
        {
            getProperty().put(EVENT, "onResume");
            saveData(toolbarActivity);
        }
    }

}
