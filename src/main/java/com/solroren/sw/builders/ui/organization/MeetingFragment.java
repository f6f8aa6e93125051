/*
 * Shows two child tabs inside one fragment: a checkable list of the current organization's
 * projects and a list of meeting participants. It keeps the shared action bar attached to
 * whichever child tab is active. The nested project list shares its checked state with the
 * fragment tagged CONTACTS_TAB in the activity's fragment manager. Clicks push the selected
 * project IDs there, and each row binding reads them back to restore its check mark. Both sides
 * use project IDs wrapped in single quotes, so the two formats must match.
 */
package com.solroren.sw.builders.ui.organization;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TabHost;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.builders.base.IVisitPagerPage;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.builders.base.XFragment;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.project.DbProjectListContact;
import com.solroren.sw.builders.ui.contacts.MeetingParticipantsFragment;
import com.solroren.sw.builders.ui.visit.organization.OrganizationContactsFragment;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.ListViewEmpty;

import java.util.ArrayList;

import ra.dbengine.CursorOrder;

public class MeetingFragment extends XFragmentWIP implements TabHost.OnTabChangeListener, IVisitPagerPage {

    private static final String PROJECT_TAB = "PROJECT_TAB";
    private static final String PARTICIPANTS_TAB = "PARTICIPANTS_TABk";

    /**
     * Tag of the tab whose fragment owns the action bar. It also picks the tab shown in
     * onCreateView, so a recreated view reopens the last active tab.
     */
    private String mActiveTab = PROJECT_TAB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentTabHost fragmentTabHost = (FragmentTabHost) inflater.inflate(R.layout.bld_tabs_layout, container, false);
        // The child fragment manager nests the tab fragments in this fragment. FragmentTabHost
        // tags each fragment with its tab tag, and the lookups in onTabChanged rely on that.
        fragmentTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

        fragmentTabHost.addTab(Utils.createTab(inflater, fragmentTabHost, PROJECT_TAB, R.string.bld_projects), ProjectFragment.class, null);
        fragmentTabHost.addTab(Utils.createTab(inflater, fragmentTabHost, PARTICIPANTS_TAB, R.string.bld_meeting_participants), MeetingParticipantsFragment.class, null);

        fragmentTabHost.setCurrentTabByTag(mActiveTab);
        // The listener is registered after the first tab is selected, so the initial selection
        // does not run onTabChanged.
        fragmentTabHost.setOnTabChangedListener(this);
        return fragmentTabHost;
    }

    @Override
    public void onPageShow() {
        // nothing to do :-)
    }

    @Override
    protected void initActionBar() {
        swActionBar.initActionBar(new AbsActionBarAdapter(true) {
        });
    }

    @Override
    public void onTabChanged(final String tabId) {
        // Posted to a Handler so the lookups run after the tab host has finished the switch, when
        // the incoming fragment can be found by its tag.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Reselecting the active tab does nothing. Otherwise the outgoing fragment gets
                // the action bar first and the incoming one last, so the incoming tab configures
                // it. A fragment that cannot be found is skipped.
                if (!mActiveTab.equals(tabId)) {
                    final XFragment currentFragment = (XFragment) getChildFragmentManager().findFragmentByTag(mActiveTab);
                    if (currentFragment != null) {
                        currentFragment.setActionBar(swActionBar);
                    }
                    final XFragment tabFragment = (XFragment) getChildFragmentManager().findFragmentByTag(tabId);
                    if (tabFragment != null) {
                        tabFragment.setActionBar(swActionBar);
                    }
                    mActiveTab = tabId;
                }
            }
        });
    }

    public static class ProjectFragment extends XFragmentWIP implements AdapterView.OnItemClickListener {
        private ListViewEmpty mListView;
        private ProjectAdapter mAdapter;
        private CursorOrder mCursorOrder;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The same order object is kept so that onResume can requery the cursor opened from
            // it.
            mCursorOrder = DbProjectListContact.createProjectList(getOrganizationID());
            mAdapter = new ProjectAdapter(getActivity(), DbBase.open(mCursorOrder));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mListView = new ListViewEmpty(getActivity());
            // With multiple choice the list tracks checked rows itself, and getSelectedProject
            // reads that state.
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
            return mListView;
        }

        @Override
        protected void initActionBar() {
            swActionBar.initActionBar(new AbsActionBarAdapter(true) {
            });
        }

        /**
         * Each click sends the whole current selection, not only the clicked row, to the fragment
         * tagged CONTACTS_TAB.
         */
        @Override
        public void onItemClick(AdapterView<?> av, View view, int i, long l) {
            ((OrganizationContactsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("CONTACTS_TAB"))
                    .setSelectedProjects(getSelectedProject());
        }

        @Override
        public void onResume() {
            // Refreshes the cursor every time the fragment resumes, so the list shows current
            // project data.
            DbBase.requery(mCursorOrder);
            super.onResume();
        }

        /**
         * The checked array can keep false entries for rows that were unchecked, so each value is
         * tested. For example, {0: true, 2: false, 3: true} gives the quoted IDs of rows 0 and 3
         * only. Nothing checked gives an empty list.
         */
        public ArrayList<String> getSelectedProject() {
            final ArrayList<String> result = new ArrayList<>();
            final SparseBooleanArray checkedPositions = mListView.getCheckedItemPositions();
            final int lenght = checkedPositions.size();
            for (int i = 0; i < lenght; i++) {
                int key = checkedPositions.keyAt(i);
                if (checkedPositions.get(key)) {
                    result.add("'" + mAdapter.getItem(key).mProjectID + "'");
                }
            }
            return result;
        }

        private class ProjectAdapter extends DbCollectionAdapter<DbProjectListContact.ProjectModel> {
            private final OrganizationContactsFragment mContactsFragment;

            protected ProjectAdapter(FragmentActivity activity, Cursor cursor) {
                super(activity, cursor);
                // Looked up once, when onCreate builds the adapter, so a fragment must already be
                // registered under CONTACTS_TAB at that point.
                mContactsFragment = (OrganizationContactsFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag("CONTACTS_TAB");
            }

            @Override
            protected View newView(ViewGroup parent, int position) {
                CheckedTextView checkedTextView = (CheckedTextView) LayoutInflater.from(mContext)
                        .inflate(android.R.layout.simple_list_item_multiple_choice, null);
                checkedTextView.setCheckMarkDrawable(R.drawable.checkbox_big_standard_white);
                checkedTextView.setTypeface(null, Typeface.BOLD);
                checkedTextView.setTextAppearance(mContext, android.R.style.TextAppearance_Small);
                checkedTextView.setTextColor(Color.BLACK);
                checkedTextView.setMinimumHeight((int) (mContext.getResources().getDimension(R.dimen.size_50)));
                checkedTextView.setBackgroundResource(R.drawable.list_selector_white);
                return checkedTextView;
            }

            @Override
            protected void bindView(View view, int position) {
                DbProjectListContact.ProjectModel item = mCollection.getItem(position);
                ((CheckedTextView) view).setText(item.mName);
                // Uses the same quoted form as getSelectedProject so that contains() matches.
                // Rebinding a row after scrolling or a requery restores its check mark from the
                // contacts fragment's selection.
                final String current = ("'" + item.mProjectID + "'");
                mListView.setItemChecked(position, mContactsFragment.getSelectedProjects().contains(current));
            }
        }
    }
}
