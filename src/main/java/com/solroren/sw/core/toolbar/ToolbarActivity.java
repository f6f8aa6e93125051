/*
 * Builds either a plain toolbar layout or a drawer layout, depending on the drawer state the
 * subclass returns, and routes back presses and home taps through it. onCreate is final: it calls
 * getDrawerState first, then inflates the layout and sets the toolbar as the support action bar,
 * then calls onCreateActivity, and only after that builds the drawer toggle and removes the unused
 * panel. mDrawerState is not changed after onCreate and gates every open and close helper, so a
 * panel removed for this mode is never touched. Fragments call into it to open or close the filter
 * panel and to host a floating action button.
 */
package com.solroren.sw.core.toolbar;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;

public abstract class ToolbarActivity extends AppCompatActivity {

    /**
     * Drawer modes returned by getDrawerState; the open and close helpers treat the left edge as
     * the navigation panel and the right edge as the filter panel.
     */
    protected static final int DRAWER_STATE_OFF = 1;
    protected static final int DRAWER_STATE_FILTER = 2;
    protected static final int DRAWER_STATE_NAVIGATION = 3;
    protected static final int DRAWER_STATE_FILTER_AND_NAVIGATION = 4;

    protected Toolbar mActivityToolbar;

    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * Set once in onCreate; in DRAWER_STATE_OFF mode mDrawerLayout and mDrawerToggle are never
     * assigned and stay null.
     */
    protected int mDrawerState;


    /**
     * Called from onCreate after the toolbar is the support action bar but before the drawer
     * toggle exists, so subclasses can set content and action bar options here but cannot use
     * mDrawerToggle yet.
     */
    protected abstract void onCreateActivity(Bundle savedInstanceState);

    /**
     * Called first in onCreate, before any layout is set; the result picks the layout and which
     * drawer panels are kept.
     */
    protected abstract int getDrawerState(Bundle savedInstanceState);

    /**
     * Hook to fill the left panel; onCreate calls it only in NAVIGATION and FILTER_AND_NAVIGATION
     * modes.
     */
    protected void initNavigationPanel(FrameLayout navigationPanel) {
    }

    /**
     * Lets a subclass block the default back action by returning false; it is asked only when no
     * drawer is open.
     */
    protected boolean onBackPress() {
        return true;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDrawerState = getDrawerState(savedInstanceState);
        if (mDrawerState == DRAWER_STATE_OFF) {
            setContentView(R.layout.c_toolbar_activity);

            mActivityToolbar = (Toolbar) findViewById(R.id.activity_toolbar);
            setSupportActionBar(mActivityToolbar);

            onCreateActivity(savedInstanceState);

        } else {
            setContentView(R.layout.c_drawer_layout);

            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_root);

            //
            // Set up toolbar for activity
            //
            mActivityToolbar = (Toolbar) findViewById(R.id.activity_toolbar);
            setSupportActionBar(mActivityToolbar);

            onCreateActivity(savedInstanceState);

            //
            // Set up drawer panel
            //
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mActivityToolbar, 0, 0);
            // NAVIGATION mode keeps only the left panel; FILTER mode keeps only the right panel
            // and swaps the drawer indicator for an up arrow that acts as back; the remaining
            // mode, FILTER_AND_NAVIGATION, keeps both panels.
            if (mDrawerState == DRAWER_STATE_NAVIGATION) {
                initNavigationPanel((FrameLayout) findViewById(R.id.drawer_layout_navigation_panel));
                mDrawerLayout.removeView(findViewById(R.id.drawer_layout_filter_panel));
            } else if (mDrawerState == DRAWER_STATE_FILTER) {
                mDrawerLayout.removeView(findViewById(R.id.drawer_layout_navigation_panel));

                // With the indicator disabled, the toolbar's own navigation icon and click
                // listener are used instead of toggling a drawer.
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mActivityToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
                mActivityToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            } else {
                initNavigationPanel((FrameLayout) findViewById(R.id.drawer_layout_navigation_panel));
            }
            // The toggle listens to drawer slides so its indicator tracks whether a drawer is
            // open.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // The home/up item closes the activity directly with finish, bypassing onBackPress and the
        // drawer check in onBackPressed.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                result = true;
            }
            break;
            default: {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle is null in DRAWER_STATE_OFF mode, hence the check; syncState aligns the
        // indicator with whether the drawer is open.
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public final void onBackPressed() {
        // An open drawer absorbs the back press: both panels are asked to close, and each close
        // helper skips a panel this mode lacks. Only with no drawer open does onBackPress decide
        // whether the default back runs.
        if (mDrawerState != DRAWER_STATE_OFF && (mDrawerLayout.isDrawerOpen(Gravity.LEFT) || mDrawerLayout.isDrawerOpen(Gravity.RIGHT))) {
            closeNavigationPanel();
            closeFilterPanel();
        } else if (onBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports each start of this activity to the shared tracker instance.
        SalesWorksTracker.getInstance().activityStart(this);
    }

    protected void openNavigationPanel() {
        // Does nothing when this mode has no navigation panel or the panel is already open; the
        // other three helpers follow the same guard.
        if ((mDrawerState == DRAWER_STATE_NAVIGATION || mDrawerState == DRAWER_STATE_FILTER_AND_NAVIGATION) &&
                !mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    protected void closeNavigationPanel() {
        if ((mDrawerState == DRAWER_STATE_NAVIGATION || mDrawerState == DRAWER_STATE_FILTER_AND_NAVIGATION) &&
                mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    public void openFilterPanel() {
        if ((mDrawerState == DRAWER_STATE_FILTER || mDrawerState == DRAWER_STATE_FILTER_AND_NAVIGATION) &&
                !mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    public void closeFilterPanel() {
        if ((mDrawerState == DRAWER_STATE_FILTER || mDrawerState == DRAWER_STATE_FILTER_AND_NAVIGATION) &&
                mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Locking keeps only the right (filter) drawer closed; unlocking uses the overload without a
     * gravity, which applies to every drawer edge.
     */
    public void setDrawerLocked(boolean isLocked) {
        if (isLocked)
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        else
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Adds the view to the activity's FAB frame; ToolbarFragment calls this only when the view has
     * no parent yet.
     */
    public final void initFAB(View fabView) {
        ((FrameLayout) findViewById(R.id.activity_fab_frame)).addView(fabView);
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }
}
