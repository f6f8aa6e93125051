/*
 * Hosts the supervisor visit screens as swipeable tabs: a ViewPager is filled by
 * VisitFragmentsAdapter, and a TabLayout is bound to it. It logs creation, opening and back
 * presses of the screen.
 */
package com.solroren.sw.supervisor.visit;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.supervisor.visit.adapter.VisitFragmentsAdapter;

public class SupervisorVisitActivity extends ToolbarActivity {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setTitle(R.string.svm_title_visit);
        setActivityLayout(R.layout.act_supervisor_visits);

        VisitFragmentsAdapter adapter = new VisitFragmentsAdapter(getSupportFragmentManager());

        mTabLayout = findViewById(R.id.frg_supervisor_visit_tab_layout);
        mViewPager = findViewById(R.id.frg_supervisor_visit_pager);
        mViewPager.setAdapter(adapter);

        // Posted so it runs after the tab layout has been laid out. Binding to the pager creates
        // one tab view per page, and those views are adjusted afterwards.
        mTabLayout.post(() -> {
            mTabLayout.setupWithViewPager(mViewPager);
            //make adaptive width in scrollable mode
            ViewGroup slidingTabStrip = (ViewGroup) mTabLayout.getChildAt(0);
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                View vg = slidingTabStrip.getChildAt(i);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vg.getLayoutParams();
                params.weight = 1;
                vg.setLayoutParams(params);
            }
        });

        Logger.log(Event.SupervisorVisit, Activity.Create);
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.SupervisorVisit, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.svm_title_visit;
    }

    @Override
    protected void onStart() {
        // The open event is logged before the base class starts.
        Logger.log(Event.SupervisorVisit, Activity.Open);
        super.onStart();
    }
}
