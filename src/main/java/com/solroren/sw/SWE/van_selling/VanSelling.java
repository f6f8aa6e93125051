/*
 * Builds the van selling screen as swipeable pages in a ViewPager2, with one tab per page in a
 * TabLayout. VanSellingPagerAdapter supplies both the pages and the tab titles, and
 * TabLayoutMediator keeps the tabs and pages in step. The fragment turns on the navigation drawer
 * and logs create and open events.
 */
package com.solroren.sw.SWE.van_selling;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

/**
 * Van Selling main screen
 */
public class VanSelling extends ToolbarFragment {
    private VanSellingPagerAdapter mAdapter;
    private TabLayout mTabLayout;
    private ViewPager2 mViewPager;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before onCreateView builds the toolbar and content.
        mUseNavigationDrawer = true;
        Logger.log(Event.VanSelling, Activity.Create);
    }

    @Override protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_van_selling_warehouse);
        View view = inflater.inflate(R.layout.frg_van, null);
        mViewPager = view.findViewById(R.id.frg_van_view_pager);
        mTabLayout = view.findViewById(R.id.frg_van_tab_layout);
        mAdapter = new VanSellingPagerAdapter(this);
        mViewPager.setAdapter(mAdapter);
        // attach() creates one tab per adapter page and labels each tab with that position's page
        // title.
        new TabLayoutMediator(mTabLayout, mViewPager,
                (tab, position) -> tab.setText(mAdapter.getPageTitle(position))).attach();

        container.addView(view);
    }

    @Override public Integer getFragmentNameId() {
        return R.string.label_van_selling_warehouses;
    }

    @Override public void onStart() {
        super.onStart();
        // Logged on every start, while the create event is logged only once per onCreate.
        Logger.log(Event.VanSelling, Activity.Open);
    }

}
