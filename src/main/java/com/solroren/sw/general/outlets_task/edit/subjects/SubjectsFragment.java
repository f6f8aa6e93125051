/*
 * Shows a checkable list of the subjects of one subject type and saves the checked ids through
 * DbSubjects when the toolbar done action is pressed, then finishes the activity. onCreate reads
 * the type id and builds a list command from it. onCreateView sets the title and binds a
 * ListViewEmpty to an Adapter seeded with the command's current items. A search change reruns the
 * command with the query and hands the new items to the adapter. Checked state lives in the
 * adapter's own id-to-flag map: row taps flip entries in it and the done action reads it.
 */
package com.solroren.sw.general.outlets_task.edit.subjects;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.outlets_task.edit.SubjectsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets.IOutletListHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Screen to show subjects list of a particular subject type.
 */
public class SubjectsFragment extends ToolbarFragment implements IOutletListHelper {

    /**
     * Key under which onSaveInstanceState writes the selected-outlets map.
     */
    private final static String KEY_SELECTED_OUTLETS = "KEY_SELECTED_OUTLETS";

    private DbSubjects.DbSubjectsListCmd mSubjectsListCmd;
    /**
     * Stays null unless assigned elsewhere; the title adds a count only when this map is non-null
     * and non-empty.
     */
    private HashMap<Long, String> mSelectedOutlets = null;
    private Adapter mAdapter;
    private String mSearchQuery;
    private int mSubjectTypeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = true;
        mShowNavigationBack = true;
        // The type id comes from the hosting activity's intent extras, not from fragment
        // arguments, so those extras must be present.
        Bundle args = getActivity().getIntent().getExtras();
        mSubjectTypeId = args.getInt("BUNDLE_KEY_SUBJECT_TYPE");
        // Built once per onCreate; refreshList reruns this same command with each new search
        // query.
        mSubjectsListCmd = DbSubjects.createSubjectsList(mSubjectTypeId);
        Logger.log(Event.TaskCreateEditViewPageSubjectsTypesSubjects, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // With a label of "Shops" and three selected entries the title is "Shops (3)"; with a null
        // or empty map it is just "Shops".
        String title = String.format(Locale.getDefault(), "%s%s",
                DbSubjects.getSubjectLabel(mSubjectTypeId),
                ((mSelectedOutlets != null) && (mSelectedOutlets.size() > 0) ? " " + "(" + String.valueOf(mSelectedOutlets.size()) + ")" : ""));
        mFragmentToolbar.setTitle(title);

        final ListViewEmpty list = new ListViewEmpty(getActivity());
        // The listener reads mAdapter only when a row is tapped, so it sees the adapter assigned
        // on the next line.
        list.setOnItemClickListener((parent, view, position, id) -> mAdapter.toggleCheck(position));
        // The adapter is seeded with whatever the command holds before any search has run.
        list.setAdapter(mAdapter = new Adapter(getActivity(), mSubjectsListCmd.getItems()));
        container.addView(list);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.TaskCreateEditViewPageSubjectsTypesSubjects, Activity.Open);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_SELECTED_OUTLETS, mSelectedOutlets);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        //we need to disable several menu items, not available in this screen
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);

        menu.add(0, R.id.outlet_task_subjects_menu_action_bar_done, 0, R.string.svm_done_label)
                .setIcon(R.drawable._ic_ab_done)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.outlet_task_subjects_menu_action_bar_done: {
                Logger.log(Event.TaskCreateEditViewPageSubjectsTypesSubjects, Activity.Save);

                // The ids come from the adapter's checked map, so their order follows HashMap
                // iteration, not the list order.
                ArrayList<String> checkedIds = mAdapter.getCheckedItemsIds();
                // The selection is written before the activity closes; no result is passed back to
                // the caller.
                DbSubjects.updateSubject(mSubjectTypeId, checkedIds);

                //close current screen
                getActivity().finish();
                return true;
            }
        }
        return super.onMenuItemClick(item);
    }

    /**
     * Multi-select is both allowed and always on for this list.
     */
    @Override
    public boolean isAllowedMultiSelect() {
        return true;
    }

    @Override
    public boolean isMultiSelect() {
        return true;
    }

    @Override
    public String getEventId() {
        return null;
    }

    @Override
    public HashMap<Long, String> getSelectedItems() {
        return mSelectedOutlets;
    }

    @Override
    public HashMap<Long, String> getInitialOutletsForEvent() {
        // Returns a new empty map on every call, so there are never initial outlets.
        return new HashMap<>();
    }

    @Override
    public ArrayList<String> getHighlightedItems() {
        return null;
    }

    @Override
    public void updateMenu() {

    }

    @Override
    public void clearSelectedItems() {
        mSelectedOutlets.clear();
    }

    @Override
    public void onSearchChanged(String query) {
        super.onSearchChanged(query);
        mSearchQuery = query;
        refreshList();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_task_subjects;
    }

    /**
     * Needs mAdapter, so it only works once onCreateView has run.
     */
    private void refreshList() {
        mSubjectsListCmd.update(mSearchQuery);
        mAdapter.setItems(mSubjectsListCmd.getItems());
    }

    private static final class Adapter extends EntityListAdapter<SubjectsModel> {

        /**
         * Keyed by subject id; toggles change only this map and leave the SubjectsModel objects
         * unchanged.
         */
        private HashMap<String, Boolean> mCheckedMap = new HashMap<>();

        Adapter(Context context, List<SubjectsModel> items) {
            super(context, items);

            // Each id starts with its model's checked flag; if two items share an id, the later
            // item's flag wins.
            final int size = items.size();
            for (int i = 0; i < size; ++i) {
                SubjectsModel item = getItem(i);
                mCheckedMap.put(item.mId, item.mIsChecked);
            }
        }

        void toggleCheck(int position) {
            String _idOutlet = (getItem(position)).mId;
            // The tapped id must already be in the map, since its Boolean is unboxed before being
            // negated.
            mCheckedMap.put(_idOutlet, !mCheckedMap.get(_idOutlet));
            // Redraws the rows so the checkbox shows the new state.
            notifyDataSetChanged();
        }

        ArrayList<String> getCheckedItemsIds() {
            ArrayList<String> checkedIds = new ArrayList<>();
            for (String id : mCheckedMap.keySet()) {
                if (mCheckedMap.get(id)) {
                    checkedIds.add(id);
                }
            }
            return checkedIds;
        }

        @Override
        protected View newView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(mContext).inflate(R.layout.frg_task_subjects_list_item, parent, false);
        }

        @Override
        protected void bindView(View view, int position) {
            SubjectsModel item = getItem(position);
            ((TextView) view.findViewById(R.id.frg_task_subjects_list_item_name)).setText(item.mName);
            ((CheckBox) view.findViewById(R.id.frg_task_subjects_list_item_check)).setChecked(mCheckedMap.get(item.mId));
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, -1.
            return -1; //no ids
        }
    }
}
