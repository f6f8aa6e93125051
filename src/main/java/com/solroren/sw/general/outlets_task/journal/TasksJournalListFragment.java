/*
 * Shows the tasks journal as an expandable list with floating group headers, with one instance per
 * tasks type given in the arguments. onCreate builds a DbTasksJournal list command in outlets or
 * tasks mode, applies the host's shared sort, search and filter, and gives the resulting groups to
 * the adapter. Expanded group ids and the selected group and child positions are kept in a
 * retained helper fragment keyed by tasks type, so they survive configuration changes. store
 * writes them there after each child click, expand and collapse, and restoreListState re-expands
 * groups by id on resume and after each reload. Selections are reported to the activity through
 * OnTaskSelectionListener.
 */
package com.solroren.sw.general.outlets_task.journal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.solroren.sw.SWE.R;
import com.solroren.dbProviders.mainDb.outlets_task.journal.ItemModel;
import com.solroren.sw.general.outlets_task.journal.adapters.TasksJournalListAdapter;
import com.solroren.sw.general.outlets_task.tasks_list.GroupIndicatorClickListener;
import com.solroren.sw.general.outlets_task.journal.db.DbTasksJournal;

import java.util.HashSet;
import java.util.List;

public class TasksJournalListFragment extends Fragment implements
        ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener,
        ListUpdater, OnRefreshPageListListener, GroupIndicatorClickListener {

    /**
     * Argument key for the tasks type; onCreate compares the value with
     * TasksJournalFragment.LIST_MODE_OUTLETS to choose the query mode.
     */
    public static final String BUNDLE_TASKS_TYPE = "TasksJournalListFragment.BUNDLE_TASKS_TYPE";

    /**
     * The tasks type fills %d, so type 1 gives TasksJournalListFragment#Retain#1 and each type
     * keeps separate retained state.
     */
    private static final String RETAIN_TAG = "TasksJournalListFragment#Retain#%d";

    private FloatingGroupExpandableListView mList;
    private TasksJournalListAdapter mAdapter;
    /**
     * Holds group ids rather than positions, so expansion follows a group when a reload reorders
     * the list; it is a copy taken from the retained fragment.
     */
    private HashSet<Long> mExpandedGroup;
    /**
     * Selected positions, where -1 means no selection, which is also the retained fragment's
     * default.
     */
    private int mGroupPosition;
    private int mChildPosition;
    private String mTag;
    private DbTasksJournal.ListCmd mListCommand;
    private int mTasksType;

    /**
     * Host cast in onAttach; it stays null when the host does not implement ISharedConfigs and is
     * cleared in onDetach, so every use checks for null.
     */
    private ISharedConfigs mSharedPreferences;

    /**
     * Only the tasks type goes into the arguments; all other state comes from the retained
     * fragment and the host.
     */
    public static TasksJournalListFragment getInstance(int tasksType) {
        TasksJournalListFragment fragment = new TasksJournalListFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_TASKS_TYPE, tasksType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mSharedPreferences = (ISharedConfigs) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mSharedPreferences = (ISharedConfigs) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTasksType = getArguments().getInt(BUNDLE_TASKS_TYPE);
        mTasksType = getArguments().getInt(BUNDLE_TASKS_TYPE);
        mTag = String.format(RETAIN_TAG, mTasksType);
        // A newly created retained fragment yields positions -1, -1 and an empty set, so a first
        // start has no selection and no expanded groups.
        RetainFragment f = findOrCreateRetainFragment(getFragmentManager(), mTag);
        int[] position = f.getPosition();
        mGroupPosition = position[0];
        mChildPosition = position[1];
        mExpandedGroup = f.getExpandedGroup();
        // The tasks type is the journal's list mode: grouped by outlets or by tasks.
        mListCommand = mTasksType == TasksJournalFragment.LIST_MODE_OUTLETS
                ? DbTasksJournal.createGroupOutletsModeCO(null, null, null, null)
                : DbTasksJournal.createGroupTasksModeCO(null, null, null, null);
        // Applies the shared state before the rows are read, then records this page with
        // saveFilteredPage. updateList reloads only while isAlreadyFiltered is false for this
        // page.
        if (mSharedPreferences != null) {
            DbTasksJournal.update(mListCommand, mSharedPreferences.getSortString(),
                    mSharedPreferences.getSearchString(), mSharedPreferences.getTaskFilter(), null);
            mSharedPreferences.saveFilteredPage(mTasksType);
        }
        // The adapter starts with the groups the command has already read under the shared filter.
        mAdapter = new TasksJournalListAdapter(getActivity(), this, mListCommand.getGroupItems(), mTasksType);
        // The highlight is applied only when both positions are set.
        if (mGroupPosition != -1 && mChildPosition != -1) {
            mAdapter.setSelectedPosition(mGroupPosition, mChildPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The list is created in code and is the whole view, so no layout file is inflated.
        mList = new FloatingGroupExpandableListView(getActivity());
        return mList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.label_tasks_journal_title);
        // FloatingGroupExpandableListView takes a WrapperExpandableListAdapter, so the journal
        // adapter is wrapped before being set.
        mList.setAdapter(new WrapperExpandableListAdapter(mAdapter));
        mList.setOnGroupCollapseListener(this);
        mList.setOnGroupExpandListener(this);
        mList.setOnChildClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved here, because selection and expansion live in the retained fragment.
        super.onSaveInstanceState(outState);
    }

    /**
     * sincе lifecycle of fragments doesn't involve screen layout changes,
     * we use Retain Fragment to retain group state alive during screen layout changes
     */
    public void store() {
        // Looks the retained fragment up again each time and re-adds it if it is missing.
        RetainFragment f = findOrCreateRetainFragment(getFragmentManager(), mTag);
        f.setExpandedGroup(mExpandedGroup);
        f.setPosition(mGroupPosition, mChildPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Expansion is reapplied on every resume because the list view is rebuilt with collapsed
        // groups.
        restoreListState();
    }

    @Override
    public void onDetach() {
        // Cleared so that updateList and onCreate stop reaching the detached host.
        mSharedPreferences = null;
        super.onDetach();
    }

    @Override
    public void update(String sort, String searchString, TasksFilter filterDialogValues,
            boolean isForceSelect) {
        // Rebuilds the command's query from the given values, then reloads through
        // update(boolean).
        DbTasksJournal.update(mListCommand, sort, searchString, filterDialogValues, null);
        update(isForceSelect);
    }

    @Override
    public void update(boolean isForceSelect) {
        // Re-reads the groups from the command, which holds the query set by the last
        // DbTasksJournal.update.
        mAdapter.setItems(mListCommand.getGroupItems());

        if (isForceSelect) {
            // With 3 groups whose first has 2 children, the positions become 0, 0; with no groups,
            // or an empty first group, the child position is -1.
            mGroupPosition = mAdapter.getGroupCount() > 0 ? 0 : -1;
            mChildPosition = (mAdapter.getGroupCount() > 0 ? mAdapter.getChildrenCount(0) : 0) > 0
                    ? 0 : -1;
            // The highlight is cleared, and the activity receives a null template id with -1 as
            // the outlet id, so nothing stays selected.
            mAdapter.setSelectedPosition(-1, -1);
            if (getActivity() instanceof OnTaskSelectionListener) {
                ((OnTaskSelectionListener) getActivity()).onTaskSelection(null, -1L);
            }
        }
        mAdapter.notifyDataSetChanged();
        // Expansion is restored after the data change because group positions may have moved while
        // the ids stay the same.
        restoreListState();
    }

    @Override
    public boolean verifyFilter(TasksFilter tasksFilter) {
        // Checks the filter's SQL for this journal without changing the list command.
        return DbTasksJournal.validateFilter(tasksFilter, null);
    }

    public DbTasksJournal.ListCmd getListCommand() {
        return mListCommand;
    }

    @Override
    public void onIndicatorClick(int groupPosition) {
        // Toggles the group, which in turn fires onGroupExpand or onGroupCollapse and stores the
        // state.
        if (mList.isGroupExpanded(groupPosition))
            mList.collapseGroup(groupPosition);
        else
            mList.expandGroup(groupPosition);
    }

    @Override
    public boolean onChildClick(ExpandableListView l, View v, int groupPosition,
            int childPosition,
            long id) {
        // Reports the row's template id and outlet id, highlights the row and stores the position;
        // returning true marks the click as handled.
        ItemModel tm = mAdapter.getChild(groupPosition, childPosition);
        if (getActivity() instanceof OnTaskSelectionListener) {
            ((OnTaskSelectionListener) getActivity()).onTaskSelection(tm.mTaskTemplateId, tm.mOLId);
        }
        mAdapter.setSelectedPosition(groupPosition, childPosition);
        mGroupPosition = groupPosition;
        mChildPosition = childPosition;
        store();
        return true;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Removes the group's id, not its position, and stores the set at once so a configuration
        // change keeps it.
        mExpandedGroup.remove(mAdapter.getGroupId(groupPosition));
        store();
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        mExpandedGroup.add(mAdapter.getGroupId(groupPosition));
        store();
    }

    private void restoreListState() {
        // Expands each current group whose id is in the saved set; saved ids no longer in the list
        // are ignored, and no group is ever collapsed here.
        if (mExpandedGroup == null || mExpandedGroup.size() == 0) {
            return;
        }
        int groupCount = mAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            long groupId = mAdapter.getGroupId(i);
            if (mExpandedGroup.contains(groupId)) {
                mList.expandGroup(i);
            }
        }
    }

    @Override
    public void updateList(String searchString, String sortString, TasksFilter tasksFilter) {
        // Reloads only while attached to a host and only if this page has not applied the filter
        // yet; the reload also resets the selection through update(true).
        if (mSharedPreferences != null
                && !mSharedPreferences.isAlreadyFiltered(mTasksType)) {
            DbTasksJournal.update(mListCommand, sortString, searchString, tasksFilter, null);
            update(true);
        }
    }

    /**
     * Implemented by the host activity; a null template id with -1 means the selection was
     * cleared.
     */
    public interface OnTaskSelectionListener {
        void onTaskSelection(String taskTemplateId, long OlId);
    }

    @SuppressWarnings("unused")
    private static long[] toLongArray(List<Long> values) {
        long[] array = new long[values.size()];
        int index = 0;
        for (Long value : values) {
            array[index++] = value;
        }
        return array;
    }

    /**
     * Headless fragment kept across configuration changes by setRetainInstance, holding one tasks
     * type's expanded ids and selected positions.
     */
    public static class RetainFragment extends Fragment {

        private int mChildPosition = -1;
        private HashSet<Long> mExpandedGroup = new HashSet<>();
        private int mGroupPosition = -1;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        public void setExpandedGroup(HashSet<Long> value) {
            // Copies the caller's set, and getExpandedGroup hands out a clone, so the list and the
            // retained fragment never share one set.
            mExpandedGroup.clear();
            mExpandedGroup.addAll(value);
        }

        public HashSet<Long> getExpandedGroup() {

            return (HashSet<Long>) mExpandedGroup.clone();
        }

        public void setPosition(int groupPosition, int childPosition) {
            mGroupPosition = groupPosition;
            mChildPosition = childPosition;
        }

        public int[] getPosition() {
            // Returns a new array on each call, as {group, child}.
            return new int[]{mGroupPosition, mChildPosition};
        }
    }

    private static RetainFragment findOrCreateRetainFragment(FragmentManager fm, String tag) {
        // The add uses commitAllowingStateLoss, which does not throw after the state has been
        // saved; the new fragment is returned at once, although the commit runs later.
        RetainFragment f = (RetainFragment) fm.findFragmentByTag(tag);
        if (f == null) {
            f = new RetainFragment();
            fm.beginTransaction().add(f, tag).commitAllowingStateLoss();
        }
        return f;
    }
}
