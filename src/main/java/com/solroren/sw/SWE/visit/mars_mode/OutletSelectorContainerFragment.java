/*
 * Toolbar fragment that hosts the outlet selector tabs. It inflates a layout holding a TabLayout
 * and a ViewPager, wires the pager to OutletPagerAdapter and adds the result to the toolbar's
 * content container.
 */
package com.solroren.sw.SWE.visit.mars_mode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public class OutletSelectorContainerFragment extends ToolbarFragment {
    public static OutletSelectorContainerFragment getInstance(){
        return new OutletSelectorContainerFragment();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_mars_ol_selector;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent and attached by hand below, once the pager and tabs are set
        // up.
        View root = inflater.inflate(R.layout.frg_ol_selector_container, null);

        showPagerFragments(root);

        container.addView(root);
    }

    private void showPagerFragments(View root) {
        TabLayout tabLayout = root.findViewById(R.id.frg_ol_selector_container_tab_layout);
        ViewPager viewPager = root.findViewById(R.id.frg_ol_selector_container_view_pager);

        // Using the child fragment manager makes this fragment the parent of each page. When a
        // page calls the view models' getInstance, the scope resolves to this container, so both
        // tabs share one instance.
        OutletPagerAdapter adapter = new OutletPagerAdapter(getChildFragmentManager(), requireActivity());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }
}
