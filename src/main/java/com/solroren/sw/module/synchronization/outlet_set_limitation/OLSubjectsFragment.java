/*
 * Shows a checkable list of subjects for one subject type, whose id and title come from the host
 * activity's intent extras, with rows loaded through OLDataProxy.createSubjectsList. Tapping a row
 * flips its entry in the adapter's id-keyed check map, and the toolbar's select-all item switches
 * between select-all and unselect-all depending on whether every visible row is checked. The done
 * item writes the checked ids through OLDataProxy.updateSubject, returns RESULT_OK with a changed
 * flag, and finishes the activity. Search text re-runs the query, and checked ids survive
 * recreation through the saved-instance bundle.
 */
package com.solroren.sw.module.synchronization.outlet_set_limitation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.synchronization.SubjectModel;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OLSubjectsFragment extends ToolbarFragment {

    private int mSubjectTypeId;
    private String mSubjectTypeName;

    private Adapter mAdapter;
    private OLDataProxy.DbSubjectsListCmd dbSubjectsListCmd;

    private static final String BUNDLE_KEY_CHECKED_ITEMS_ID = "BUNDLE_KEY_CHECKED_ITEMS_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        mShowNavigationBack = true;
        mSubjectTypeId = activity.getIntent().getExtras().getInt(OLSubjectsActivity.BUNDLE_KEY_SUBJECT_TYPE);
        mSubjectTypeName = activity.getIntent().getExtras().getString(OLSubjectsActivity.BUNDLE_KEY_SUBJECT_TYPE_NAME);
        dbSubjectsListCmd = OLDataProxy.createSubjectsList(mSubjectTypeId);
        // The saved bundle is passed on so that ids stored by onSaveInstanceState take precedence
        // over the per-item flags from the database.
        mAdapter = new Adapter(activity, dbSubjectsListCmd.getItems(), savedInstanceState);
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(mSubjectTypeName);
        ListView listView = new ListView(getActivity());
        // Rows are addressed by position, not id, because the adapter returns -1 as every item id;
        // the menu item is refreshed so its label follows the new state.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            mAdapter.toggleCheck(position);
            updateMenuItem();
        });
        listView.setAdapter(mAdapter);
        container.addView(listView);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // Title and icon mirror the current state, e.g. with every row checked the item offers
        // unselect-all; updateMenuItem must keep the same mapping.
        MenuItem selectUnselect = menu.add(0, com.solroren.sw.module.synchronization.R.id.ol_limit_subjects_action_select_all, 0, mAdapter.isAllChecked() ? R.string.ab_label_unselect_all : R.string.ab_label_select_all);
        selectUnselect.setIcon(mAdapter.isAllChecked() ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
        MenuItemCompat.setShowAsAction(selectUnselect, MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem selectAll = menu.add(0, com.solroren.sw.module.synchronization.R.id.ol_limit_subjects_action_bar_done, 0, R.string.svm_done_label);
        selectAll.setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(selectAll, MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.removeItem(R.id.menu_filter);
        menu.removeItem(R.id.menu_sort);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter writes the checked ids into outState before super runs, under the key its
        // constructor reads back.
        mAdapter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSearchChanged(String expression) {
        super.onSearchChanged(expression);
        // The command is re-run with the expression and its rows replace the adapter's items;
        // checks live in the adapter's map by id, so rows that reappear keep their state.
        dbSubjectsListCmd.update(expression);
        mAdapter.setItems(dbSubjectsListCmd.getItems());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == com.solroren.sw.module.synchronization.R.id.ol_limit_subjects_action_bar_done) {
            // getCheckedItemIds walks the whole map, so ids hidden by the current search filter
            // are included too.
            OLDataProxy.updateSubject(mSubjectTypeId, mAdapter.getCheckedItemIds());
            Activity activity = getActivity();
            // The flag is false only if nothing was checked in the database at start and nothing
            // is checked now; e.g. checking one row from an empty start gives true.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_KEY_SUBJECT_SET_CHANGED", mAdapter.hasDataForUpdate()));
            activity.finish();
            return true;
        }

        if (item.getItemId() == com.solroren.sw.module.synchronization.R.id.ol_limit_subjects_action_select_all) {
            mAdapter.toggleCheckAll();
            updateMenuItem();
            return true;
        }

        return super.onMenuItemClick(item);
    }

    @Override
    public Integer getFragmentNameId() {
        return com.solroren.sw.module.synchronization.R.string.label_fragment_sync_limitation_outlet_subj;
    }

    /**
     * Called after each row toggle and select-all, since isAllChecked can change with either.
     */
    void updateMenuItem() {
        MenuItem selectUnselect = mFragmentToolbar.getMenu().findItem(com.solroren.sw.module.synchronization.R.id.ol_limit_subjects_action_select_all);
        boolean showUnselect = mAdapter.isAllChecked();
        selectUnselect.setTitle(showUnselect ? R.string.ab_label_unselect_all : R.string.ab_label_select_all);
        selectUnselect.setIcon(showUnselect ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
    }

    /**
     * Keeps each subject's check state in mCheckedMap, keyed by subject id, and binds it to the
     * row's checkbox.
     */
    private static final class Adapter extends EntityListAdapter<SubjectModel> {

        /**
         * Filled once in the constructor with every initial item; later toggles only overwrite its
         * values.
         */
        private final HashMap<String, Boolean> mCheckedMap;
        private final boolean mNothingCheckedOnStart;

        Adapter(Context context, List<SubjectModel> items, Bundle savedInstanceState) {
            super(context, items);
            final int count = getCount();
            mCheckedMap = new HashMap<>(count);
            ArrayList<String> initStateIds = null;
            boolean nothingStored = true;
            if (savedInstanceState != null) {
                // If a list was saved, it replaces the per-item flags entirely: an item counts as
                // checked only when its id is in that list.
                initStateIds = savedInstanceState.getStringArrayList(BUNDLE_KEY_CHECKED_ITEMS_ID);
            }
            for (int i = 0; i < count; i++) {
                SubjectModel item = getItem(i);
                if (item.mIsChecked) {
                    nothingStored = false;
                }
                // Example: an item flagged checked in the database whose id is missing from the
                // restored list starts unchecked.
                mCheckedMap.put(item.mId, initStateIds == null ? item.mIsChecked : initStateIds.contains(item.mId));
            }
            // Taken from the stored per-item flags, not from restored state; hasDataForUpdate
            // compares against this.
            mNothingCheckedOnStart = nothingStored;
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            return LayoutInflater.from(mContext).inflate(com.solroren.sw.module.synchronization.R.layout.frg_ol_limit_subject_list_item, parent, false);
        }

        @Override
        protected void bindView(View view, int position) {
            SubjectModel item = getItem(position);

            ((TextView) view.findViewById(com.solroren.sw.module.synchronization.R.id.frg_ol_limit_subject_list_item_name)).setText(item.mName);
            ((CheckBox) view.findViewById(com.solroren.sw.module.synchronization.R.id.frg_ol_limit_subject_list_item_check)).setChecked(mCheckedMap.get(item.mId));
        }

        @Override
        public long getItemId(int position) {
            // Every row reports -1, so callers must use positions to identify rows.
            return -1;
        }

        void toggleCheck(int position) {
            SubjectModel item = getItem(position);
            // The stored value is flipped and notifyDataSetChanged rebinds the rows so the
            // checkbox shows it.
            mCheckedMap.put(item.mId, !mCheckedMap.get(item.mId));
            notifyDataSetChanged();
        }

        ArrayList<String> getCheckedItemIds() {
            ArrayList<String> ids = new ArrayList<>();
            // HashMap iteration order is unspecified, so the ids come back in no particular order.
            for (String id : mCheckedMap.keySet()) {
                if (mCheckedMap.get(id)) {
                    ids.add(id);
                }
            }
            return ids;
        }

        public void onSaveInstanceState(Bundle outState) {
            outState.putStringArrayList(BUNDLE_KEY_CHECKED_ITEMS_ID, getCheckedItemIds());
        }

        public void toggleCheckAll() {
            // If every visible row is checked, all are cleared; otherwise all are set, e.g. 3 rows
            // with 2 checked become 3 checked. Rows filtered out by search are not touched.
            boolean isSelectAll = !isAllChecked();
            int count = getCount();
            for (int i = 0; i < count; i++) {
                SubjectModel item = getItem(i);
                mCheckedMap.put(item.mId, isSelectAll);
            }
            notifyDataSetChanged();
        }

        /**
         * With zero rows the loop never runs, so an empty list counts as all checked.
         */
        private boolean isAllChecked() {
            int count = getCount();
            for (int i = 0; i < count; i++) {
                if (!mCheckedMap.get(getItem(i).mId)) {
                    return false;
                }
            }
            return true;
        }

        public boolean hasDataForUpdate() {
            return !mNothingCheckedOnStart || !getCheckedItemIds().isEmpty();
        }
    }
}
