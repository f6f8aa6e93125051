/*
 * Hosts the outlet detail screen. It has a toolbar titled with the outlet name from the launching
 * intent, a tab strip bound to a ViewPager of outlet pages, and a drawer that opens from the right
 * edge. The drawer starts locked closed. Filter pages unlock it through setDrawerLocked while they
 * are the visible page and lock it again when they are hidden. Both the toolbar's navigation arrow
 * and the home menu item leave the screen.
 */
package com.solroren.sw.SWE.outlet.general;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solroren.sw.SWE.R;

public class OutletGeneralInfoActivity extends AppCompatActivity {

    /**
     * Intent extra keys; of these, only the outlet name is read here.
     */
    public static final String EXTRAS_ROUTE_ID = "OutletGeneralInfoActivity.EXTRAS_ROUTE_ID";
    public static final String EXTRAS_OUTLET_ID = "OutletGeneralInfoActivity.EXTRAS_OUTLET_ID";
    public static final String EXTRAS_OUTLET_NAME = "OutletGeneralInfoActivity.EXTRAS_OUTLET_NAME";

    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_outlet_detail);
        Toolbar activityToolbar = (Toolbar) findViewById(R.id.act_outlet_general_toolbar);
        setSupportActionBar(activityToolbar);
        // getSupportActionBar is non-null once setSupportActionBar has run; a missing name extra
        // leaves the title null.
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRAS_OUTLET_NAME));
        activityToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        activityToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // This is assigned before the adapter is set, because page fragments call setDrawerLocked
        // from setMenuVisibility and that reads this field.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.act_outlet_detail_drawer_layout);
        setDrawerLocked(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.act_outlet_general_viewpager);
        OutletFragmentPagerAdapter pagerAdapter = new OutletFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.act_outlet_general_tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.outlet_general_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The listed outlet item ids return true. Home finishes the activity, and any other id
        // goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_outlet_info:
                break;
            case R.id.menu_outlet_cust_fields:
                break;
            case R.id.menu_outlet_gps:
                break;
            case R.id.menu_outlet_alt_classification:
                break;
            case R.id.menu_outlet_equipment:
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void setDrawerLocked(boolean locked) {
        // Locks closed only when asked to lock and the right drawer is not open. Asking to lock
        // while the drawer is open yields LOCK_MODE_UNLOCKED, so an open panel is not forced shut.
        mDrawerLayout.setDrawerLockMode(locked && !mDrawerLayout.isDrawerOpen(Gravity.RIGHT) ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    protected void openFilterPanel() {

        // The drawer opens only when not already open, so repeated calls do nothing extra.
        if (!mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
            mDrawerLayout.openDrawer(Gravity.RIGHT);
    }
}
