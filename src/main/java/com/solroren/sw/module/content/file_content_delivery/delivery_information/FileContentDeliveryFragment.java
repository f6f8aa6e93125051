/*
 * Shows the delivery screen as tabs over a ViewPager. When its view is created, it sets the
 * activity title, inflates its layout and builds one tab per adapter page, using the adapter's
 * page title. It then links the pager and the tabs both ways, so a swipe selects the matching tab
 * and a tab tap moves the pager. Toolbar flags are set in onCreate, the drawer is locked on every
 * resume, and the toolbar menu is emptied.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.module.content.R;

public class FileContentDeliveryFragment extends ToolbarFragment {
    public static final String TAG = "FileContentDeliveryFragment";

    public static FileContentDeliveryFragment getInstance() {
        return new FileContentDeliveryFragment();
    }

    @Override
    public void onCreate(Bundle dataToRestore) {
        super.onCreate(dataToRestore);
        mToolbarUseMode = 2;
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locking runs on each resume rather than once, so the drawer is locked again whenever
        // this screen returns to the foreground.
        getToolbarActivity().setDrawerLocked(true);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout rootLayout, Bundle savedInstanceState) {
        super.onCreateView(inflater, rootLayout, savedInstanceState);
        getToolbarActivity().setTitle(R.string.file_content_delivery_title);
        View contentView = inflater.inflate(R.layout.frg_file_content_delivery, rootLayout, false);
        initTabs(contentView);
        rootLayout.addView(contentView);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.file_content_delivery_title;
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // Clearing after the superclass call removes any items it added, so this screen shows no
        // toolbar menu.
        menu.clear();
    }

    private void initTabs(View view) {
        TabLayout tabLayout = view.findViewById(R.id.frg_file_content_delivery_tab_layout);
        // The child fragment manager is passed so the page fragments belong to this fragment, and
        // their tags are looked up only among its children.
        FileContentDeliveryAdapter pagerAdapter = new FileContentDeliveryAdapter(
                getContext(), getChildFragmentManager());
        // Tabs are added in adapter order, so tab index i matches pager position i, which both
        // listeners below rely on.
        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
            tabLayout.addTab(tabLayout.newTab().setText(pagerAdapter.getPageTitle(i)));
        }

        ViewPager viewPager = view.findViewById(R.id.frg_file_content_delivery_viewpager);
        // ViewPager raises any limit below 1 to its default of 1, so the neighbouring page is
        // still created.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(pagerAdapter);
        // A swipe in the pager updates the selected tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position maps directly to the pager position because the tabs were added
                // in adapter order.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
