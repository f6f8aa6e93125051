/*
 * Shows one object as a two-tab screen, requisites and stages, with each tab a child fragment
 * inside a FragmentTabHost. onCreate builds a static title prefix from the project name, and
 * initActionBar appends the object's name to it when an object ID is present. Back and save
 * presses always go to the requisites child, whichever tab is showing. A tab switch is decided on
 * a posted Runnable: if the current child refuses to leave, the switch is undone; otherwise
 * mCurrentTab moves only once the action bar has been handed to the new child.
 */
package com.solroren.sw.builders.ui.object;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.builders.base.XFragment;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.object.DbObject;
import com.solroren.sw.builders.db.project.DbProject;

public class ObjectFragment extends XFragmentWIP implements TabHost.OnTabChangeListener {
    private static final String REQUISITES_TAB = "REQUISITES_TAB";
    private static final String STAGES_TAB = "STAGES_TAB";

    /**
     * Static, so every instance shares it and each onCreate overwrites it. It ends with the " - "
     * separator so that initActionBar can append the object's name.
     */
    public static String sTitle;

    private FragmentTabHost mFragmentTabHost;
    /**
     * Tag of the last accepted tab. It picks the tab shown in onCreateView and is the tab restored
     * when a switch is refused.
     */
    private String mCurrentTab = REQUISITES_TAB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sTitle = getString(R.string.bld_project)
                + " - "
                + DbProject.getProjectModel(getProjectID()).mName
                + " > "
                + getString(R.string.bld_object)
                + " - ";
    }

    @Override
    protected void initActionBar() {
        swActionBar.initActionBar(new AbsActionBarAdapter(true) {
        });
        // With an empty object ID there is no database lookup, and the caption ends at the
        // prefix's trailing separator.
        String objectName = TextUtils.isEmpty(getObjectID()) ? "" : DbObject.getObjectModel(getObjectID()).mName;
        swActionBar.setCapture(sTitle + objectName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentTabHost = (FragmentTabHost) inflater.inflate(R.layout.bld_tabs_layout, container, false);
        mFragmentTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

        mFragmentTabHost.addTab(Utils.createTab(inflater, mFragmentTabHost, REQUISITES_TAB, R.string.bld_requisites_object),
                RequisitesFragment.class,
                null);

        mFragmentTabHost.addTab(Utils.createTab(inflater, mFragmentTabHost, STAGES_TAB, R.string.bld_objects_stages),
                StagesListFragment.class,
                null);

        // The initial tab is selected before the listener is registered, so this selection does
        // not run onTabChanged.
        mFragmentTabHost.setCurrentTabByTag(mCurrentTab);
        mFragmentTabHost.setOnTabChangedListener(this);

        return mFragmentTabHost;
    }

    @Override
    public boolean onBackPressed() {
        // Forwards to the requisites child even when the stages tab is visible, and returns that
        // child's answer.
        return ((XFragment) getChildFragmentManager().findFragmentByTag(REQUISITES_TAB)).onBackPressed();
    }

    @Override
    public boolean onSaveClick() {
        return ((XFragment) getChildFragmentManager().findFragmentByTag(REQUISITES_TAB)).onSaveClick();
    }

    @Override
    public void onTabChanged(final String pNewTabName) {
        // The decision is posted to the current thread's looper, so it runs after the tab host has
        // finished processing the change.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Restoring the old tab calls onTabChanged again with mCurrentTab as the new name,
                // and this check ignores that call.
                if (!mCurrentTab.equals(pNewTabName)) {
                    XFragment fragment = (XFragment) getChildFragmentManager().findFragmentByTag(mCurrentTab);
                    if (!fragment.canLeave()) {
                        mFragmentTabHost.setCurrentTabByTag(mCurrentTab);
                        fragment.setActionBar(swActionBar);
                    } else {
                        // If the action bar cannot be given to the new child, mCurrentTab keeps
                        // the old tag even though the new tab is shown.
                        if (assignActionBarToChildFragment(pNewTabName))
                            mCurrentTab = pNewTabName;
                    }
                }
            }
        });
    }
}
