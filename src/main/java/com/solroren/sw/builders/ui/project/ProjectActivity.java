/*
 * Shows a project in an activity with two tabs, requisites and objects, held by a FragmentTabHost
 * on the activity's fragment manager and opening on requisites. Each tab change is posted to the
 * message queue and then checked: the current fragment can refuse to be left, in which case the
 * host switches back and that fragment keeps the action bar; otherwise the new fragment gets the
 * action bar and becomes the recorded active tab. Back and save actions always go to the
 * requisites fragment, whichever tab is showing.
 */
package com.solroren.sw.builders.ui.project;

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
import com.solroren.sw.builders.ui.visit.project.ProjectObjectsFragment;
import com.solroren.sw.builders.ui.visit.project.ProjectRequisitesFragment;

public class ProjectActivity extends BaseActionBarFrAct implements TabHost.OnTabChangeListener
{
    private static final String OBJECT_TAB = "OBJECT_TAB";
    private static final String REQUISITES_TAB = "REQUISITES_TAB";
    private FragmentTabHost mFragmentTabHost;

    //active tab
    private String mActiveTab = REQUISITES_TAB;


    @Override
    protected void onCreateAct(Bundle savedInstanceState)
    {
        setContentView(R.layout.bld_tabs_activity_layout);
        LayoutInflater inflater = LayoutInflater.from(this);

        mFragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mFragmentTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        mFragmentTabHost.addTab(Utils.createTab(inflater, mFragmentTabHost, REQUISITES_TAB, R.string.bld_requisites),
                ProjectRequisitesFragment.class, null);
        mFragmentTabHost.addTab(Utils.createTab(inflater, mFragmentTabHost, OBJECT_TAB, R.string.bld_objects),
                ProjectObjectsFragment.class, null);

        mFragmentTabHost.setCurrentTabByTag(mActiveTab);

        mFragmentTabHost.setOnTabChangedListener(this);
    }

    public void onTabChanged(String tabId)
    {
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // mActiveTab changes only when the new tab's fragment was found; if not, it keeps
                // the old tag and the next change is compared against that.
                if (!mActiveTab.equals(tabId))
                {
                    //Check if fragment prevents us from changing tab
                    XFragment currentTabFragment = (XFragment) getSupportFragmentManager().findFragmentByTag(mActiveTab);
                    // When leaving is refused, switching back calls onTabChanged again with the
                    // old tag; that posted run finds the tag equal to mActiveTab and does nothing,
                    // so no loop forms.
                    if (!currentTabFragment.canLeave())
                    {
                        mFragmentTabHost.setCurrentTabByTag(mActiveTab);
                        currentTabFragment.setActionBar(getSWActionBar());
                        return;
                    }

                    // active tab that will be activate
                    if(assignActionBarToTabFragment(tabId))
                    {
                        //storage id current active tip
                        mActiveTab = tabId;
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        XFragment requisitesFragment = (XFragment) getSupportFragmentManager().findFragmentByTag(REQUISITES_TAB);
        // Back is offered first to the requisites fragment, and the activity's default back runs
        // only when that fragment reports the event as not handled.
        boolean precessed = requisitesFragment.onBackPressed();
        if(!precessed)
            super.onBackPressed();
    }

    @Override
    public void onSaveClick()
    {
        XFragment requisitesFragment = (XFragment) getSupportFragmentManager().findFragmentByTag(REQUISITES_TAB);
        requisitesFragment.onSaveClick();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(this);
    }

    /**
     * Returns true only when a fragment is found under the tag and has been given the activity's
     * action bar; the caller records the tab only then.
     */
    private boolean assignActionBarToTabFragment(String fragmentTag)
    {
        boolean result = false;
        XFragment showingFragmentTab = (XFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);

        if (showingFragmentTab != null)
        {
            showingFragmentTab.setActionBar(getSWActionBar());
            result = true;
        }
        return result;
    }
}
