/*
 * Hosts an organization's requisites and employees tabs in an activity and moves the shared action
 * bar to whichever tab fragment is active. Before a tab switch is accepted, the outgoing
 * fragment's canLeave is checked, and the switch is reverted if it refuses. Back presses and save
 * clicks always go to the requisites fragment, whichever tab is showing.
 */
package com.solroren.sw.builders.ui.organization;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.widget.TabHost;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.builders.base.XFragment;
import com.solroren.sw.builders.ui.visit.organization.OrganizationEmployeesFragment;
import com.solroren.sw.builders.ui.visit.organization.OrganizationRequisitesFragment;

public class OrganizationActivity extends BaseActionBarFrAct implements TabHost.OnTabChangeListener {
    private static final String REQUISITES_TAB = "REQUISITES_TAB";
    private static final String EMPLOYEE_TAB = "EMPLOYEE_TAB";

    /**
     * Tag of the tab that owns the action bar. It changes only when a switch is accepted and the
     * new tab's fragment is found.
     */
    private String mActiveTab = REQUISITES_TAB;
    private FragmentTabHost mFragmentTabHost;

    @Override
    protected void onCreateAct(Bundle savedInstanceState) {
        setContentView(R.layout.bld_tabs_activity_layout);

        final LayoutInflater inflater = LayoutInflater.from(this);
        mFragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mFragmentTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        mFragmentTabHost.addTab(Utils.createTab(inflater, mFragmentTabHost, REQUISITES_TAB, R.string.bld_requisites),
                OrganizationRequisitesFragment.class, null);
        mFragmentTabHost.addTab(Utils.createTab(inflater, mFragmentTabHost, EMPLOYEE_TAB, R.string.bld_employees),
                OrganizationEmployeesFragment.class, null);

        mFragmentTabHost.setCurrentTabByTag(mActiveTab);
        mFragmentTabHost.setOnTabChangedListener(this);
    }

    @Override
    public void onTabChanged(final String tabId) {
        // Deferred so the check runs after the tab host has completed the switch.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!mActiveTab.equals(tabId)) {
                    final XFragment currentTabFragment = (XFragment) getSupportFragmentManager().findFragmentByTag(mActiveTab);
                    // If the outgoing fragment refuses to leave, the tab host switches back and
                    // the action bar is returned to that fragment. The switch back calls
                    // onTabChanged again with the still-active tag, and the equals check above
                    // ignores it.
                    if (!currentTabFragment.canLeave()) {
                        mFragmentTabHost.setCurrentTabByTag(mActiveTab);
                        currentTabFragment.setActionBar(getSWActionBar());
                    } else {
                        if (assignActionBarToTabFragment(tabId)) {
                            mActiveTab = tabId;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        final XFragment requisitesFragment = ((XFragment) getSupportFragmentManager().findFragmentByTag(REQUISITES_TAB));
        // Only a false result lets the activity run its default back action; a true result leaves
        // the activity as it is.
        final boolean bCanLeave = requisitesFragment.onBackPressed();
        if (!bCanLeave) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveClick() {
        final XFragment requisitesFragment = ((XFragment) getSupportFragmentManager().findFragmentByTag(REQUISITES_TAB));
        // Saving always goes to the requisites fragment, even while the employees tab is shown.
        requisitesFragment.onSaveClick();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the start to the shared tracker after the base class has started.
        SalesWorksTracker.getInstance().activityStart(this);
    }

    /**
     * Returns false when no fragment has the tag yet, and the caller then keeps the old active
     * tab.
     */
    private boolean assignActionBarToTabFragment(String fragmentTag) {
        boolean result = false;
        XFragment tabFragment = (XFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (tabFragment != null) {
            tabFragment.setActionBar(getSWActionBar());
            result = true;
        }
        return result;
    }
}
