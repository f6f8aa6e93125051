/*
 * Shows a meeting screen as two nested tabs in a FragmentTabHost: a checkable list of the current
 * project's organizations and a meeting participants tab. The host uses the child fragment
 * manager, and each tab change is posted to the message queue before the action bar is handed to
 * the hidden and the shown tab fragments. The organization list comes from a cursor built for the
 * project ID and is requeried on resume. Its check marks are kept in step with a fragment tagged
 * CONTACTS_TAB in the activity's own fragment manager: a click pushes the quoted IDs of all
 * checked rows there, and binding a row reads its check state back from there.
 */
package com.solroren.sw.builders.ui.project;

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
import com.solroren.sw.builders.db.organization.DbOrganizationListContact;
import com.solroren.sw.builders.ui.contacts.MeetingParticipantsFragment;
import com.solroren.sw.builders.ui.visit.project.ProjectContactsFragment;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.ListViewEmpty;

import java.util.ArrayList;

import ra.dbengine.CursorOrder;

public class MeetingFragment extends XFragmentWIP implements TabHost.OnTabChangeListener, IVisitPagerPage
{
    /**
     * Tab tags; onTabChanged also passes them to findFragmentByTag to reach each tab's fragment,
     * and mActiveTab holds the current one, starting on the organization tab.
     */
    private final static String ORGANIZATION_TAB = "ORGANIZATION_TAB";
    private final static String PARTICIPANTS_TAB = "PARTICIPANTS_TAB";

    //active tab
    private String mActiveTab = ORGANIZATION_TAB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FragmentTabHost tabHost = (FragmentTabHost) inflater.inflate(R.layout.bld_tabs_layout, container, false);

        // setup must come before addTab, and it places the tab fragments in the child fragment
        // manager, which is why onTabChanged searches getChildFragmentManager rather than the
        // activity's manager.
        tabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

        tabHost.addTab(Utils.createTab(inflater, tabHost, ORGANIZATION_TAB, R.string.bld_organizations),
                OrganizationFragment.class, null);

        tabHost.addTab(Utils.createTab(inflater, tabHost, PARTICIPANTS_TAB, R.string.bld_meeting_participants),
                MeetingParticipantsFragment.class, null);

        // Restores the tab recorded in mActiveTab; the listener is attached only afterwards, so
        // this selection does not reach onTabChanged.
        tabHost.setCurrentTabByTag(mActiveTab);

        tabHost.setOnTabChangedListener(this);

        return tabHost;
    }

    @Override
    protected void initActionBar()
    {
        swActionBar.initActionBar(new AbsActionBarAdapter(true) {});
    }

    public void onTabChanged(String tabId)
    {
        // The work is posted to the current thread's looper so it runs after the tab host has
        // finished handling the change rather than inside it.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // Selecting the active tab again does nothing; otherwise both fragments receive
                // swActionBar, the hidden one first and the shown one last, and a fragment not
                // found by its tag is skipped.
                if (!mActiveTab.equals(tabId))
                {
                    // active tab is going to be deactivate
                    XFragment hidingFragmentTab = (XFragment) getChildFragmentManager().findFragmentByTag(mActiveTab);

                    if (hidingFragmentTab != null)
                    {
                        hidingFragmentTab.setActionBar(swActionBar);
                    }

                    // active tab that will be activate
                    XFragment showingFragmentTab = (XFragment) getChildFragmentManager().findFragmentByTag(tabId);

                    if (showingFragmentTab != null)
                    {
                        showingFragmentTab.setActionBar(swActionBar);
                    }
                    // storage id current active tip
                    mActiveTab = tabId;
                }
            }
        });
    }

    @Override
    public void onPageShow()
    {
    }

    public static class OrganizationFragment extends XFragmentWIP implements AdapterView.OnItemClickListener
    {
        private ListViewEmpty mListView;
        private OrganizationAdapter mAdapter;
        private CursorOrder mCursorOrder;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The cursor order is kept in a field so onResume can requery the same query; the
            // adapter is made here, before any view, so each onCreateView reuses it.
            mCursorOrder = DbOrganizationListContact.createOrganizationsList(getProjectID());
            mAdapter = new OrganizationAdapter(getActivity(), DbBase.open(mCursorOrder));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            mListView = new ListViewEmpty(getActivity());
            // Multiple choice lets several organizations be checked at once and makes
            // getCheckedItemPositions report them.
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);

            return mListView;
        }

        @Override
        protected void initActionBar()
        {
            swActionBar.initActionBar(new AbsActionBarAdapter(true) {});
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Every click, whether it checks or unchecks, sends the whole current selection to the
            // contacts fragment found by tag in the activity's fragment manager.
            ProjectContactsFragment contactsFragment = (ProjectContactsFragment)
                    getActivity().getSupportFragmentManager().findFragmentByTag("CONTACTS_TAB");
            contactsFragment.setSelectedOrganizations(getSelectedOrganization());
        }

        @Override
        public void onResume()
        {
            // Requeries before super.onResume so rows changed while the fragment was hidden show
            // up again.
            DbBase.requery(mCursorOrder);
            super.onResume();
        }

        /**
         * Builds the selection as organization IDs wrapped in single quotes, the same form
         * bindView searches for in the contacts fragment's list.
         */
        public ArrayList<String> getSelectedOrganization()
        {
            ArrayList<String> result = new ArrayList<>();
            SparseBooleanArray checkedItem = mListView.getCheckedItemPositions();
            int count = checkedItem.size();
            for (int i = 0; i < count; ++i)
            {
                int position = checkedItem.keyAt(i);
                // The sparse array can keep a position that was checked and then unchecked as
                // false, so only true entries count: checking rows 0 and 2 and then unchecking 0
                // leaves {0=false, 2=true} and yields only row 2's ID.
                if (checkedItem.get(position))
                    result.add("'" + mAdapter.getItem(position).mOrganizationID + "'");
            }
            return result;
        }

        private class OrganizationAdapter extends DbCollectionAdapter<DbOrganizationListContact.OrganizationModel>
        {
            private final ProjectContactsFragment mContactsFragment;

            protected OrganizationAdapter(FragmentActivity context, Cursor cursor)
            {
                super(context, cursor);

                // Looked up once, when the adapter is built, so every bind reads the selection of
                // whichever fragment held the CONTACTS_TAB tag at that moment.
                mContactsFragment = (ProjectContactsFragment)
                        context.getSupportFragmentManager().findFragmentByTag("CONTACTS_TAB");
            }

            @Override
            protected View newView(ViewGroup parent, int position)
            {
                CheckedTextView checkedTextView = (CheckedTextView) LayoutInflater.from(mContext)
                        .inflate(android.R.layout.simple_list_item_multiple_choice, null);

                checkedTextView.setCheckMarkDrawable(R.drawable.checkbox_big_standard_white);

                checkedTextView.setTypeface(null, Typeface.BOLD);

                // Comes before setTextColor because a text appearance carries its own color, which
                // the black set next then overrides.
                checkedTextView.setTextAppearance(mContext, android.R.style.TextAppearance_Small);

                checkedTextView.setTextColor(Color.BLACK);

                // getDimension returns pixels as a float and the cast truncates it, so 50.75 would
                // become 50.
                int minimumHeight = (int) mContext.getResources().getDimension(R.dimen.size_50);
                checkedTextView.setMinimumHeight(minimumHeight);

                checkedTextView.setBackgroundResource(R.drawable.list_selector_white);

                return checkedTextView;
            }

            @Override
            protected void bindView(View view, int position)
            {
                DbOrganizationListContact.OrganizationModel model = mCollection.getItem(position);

                CheckedTextView checkedTextView = (CheckedTextView) view;
                checkedTextView.setText(model.mName);

                // The check state is set from the contacts fragment on every bind, so a reused row
                // view never keeps another position's mark; the quoted ID matches the format
                // getSelectedOrganization produces.
                mListView.setItemChecked(position, mContactsFragment.getSelectedOrganizations().contains
                        ("'" + model.mOrganizationID + "'"));
            }
        }
    }
}
