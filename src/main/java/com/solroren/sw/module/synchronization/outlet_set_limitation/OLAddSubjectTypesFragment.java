/*
 * Shows a checkable list of subject types and returns the chosen type ids to the calling activity.
 * On first creation, onCreate reads the initially checked ids from the activity's intent; after
 * recreation, it reads them from the saved bundle. It then builds the Adapter over the OLDataProxy
 * list. The Adapter holds one checked flag per subject type id. List clicks toggle a flag, and the
 * clear button resets all flags. The done menu item sends the checked ids back as RESULT_OK under
 * the same extra key that was read. onSaveInstanceState writes the ids to the bundle so that a
 * recreated fragment restores them.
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

import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.mainDb.synchronization.SubjectTypeModel;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.module.synchronization.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OLAddSubjectTypesFragment extends ToolbarFragment {
    /**
     * Key for the checked-id list in the saved bundle, read back in onCreate when the fragment is
     * recreated.
     */
    private static final String BUNDLE_KEY_CHECKED_ITEM_IDS = "BUNDLE_KEY_CHECKED_ITEM_IDS";
    /**
     * Created in onCreate, so it already exists when onCreateView attaches it to the list.
     */
    private Adapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity parentActivity = getActivity();
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;

        ArrayList<Integer> checkedIds;
        if (savedInstanceState == null) {
            checkedIds = getActivity().getIntent().getIntegerArrayListExtra("EXTRA_KEY_CHECKED_ITEM_IDS");
        } else {
            checkedIds = savedInstanceState.getIntegerArrayList(BUNDLE_KEY_CHECKED_ITEM_IDS);
        }

        List<SubjectTypeModel> modelList = OLDataProxy.createSubjectsTypesList(false);
        mAdapter = new Adapter(parentActivity, modelList, checkedIds);
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout toReplace, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_ol_limit_adding_subject_types);

        inflater.inflate(R.layout.frg_ol_limit_add_subject_types, toReplace, true);

        ListView listView = (ListView) toReplace.findViewById(R.id.frg_ol_limit_add_subject_types_list);
        // Toggling is done by list position. The adapter maps the position to a subject type id
        // and redraws.
        listView.setOnItemClickListener((parent, view, position, id) -> mAdapter.toggleCheck(position));

        listView.setAdapter(mAdapter);

        toReplace.findViewById(R.id.frg_ol_limit_add_subject_types_clear_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.clearAllChecks();
            }
        });
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        // The id given here is the one that onMenuItemClick matches to finish with the selection.
        MenuItem checkBtn = menu.add(0, R.id.ol_limit_subjects_action_bar_done, 0, com.solroren.sw.corelib.R.string.svm_done_label);
        checkBtn.setIcon(com.solroren.sw.corelib.R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(checkBtn, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter writes the checked ids into the bundle before the base class saves its own
        // state.
        mAdapter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    private static final class Adapter extends EntityListAdapter<SubjectTypeModel> {
        /**
         * Keyed by mSubjectTypeId and filled for every listed item, so lookups for any listed item
         * find a value. Items that share an id share one flag.
         */
        private final HashMap<Integer, Boolean> mCheckedMap;

        Adapter(Context context, List<SubjectTypeModel> data, List<Integer> checkedIds) {
            super(context, data);
            // Example: with checkedIds [3, 7] and items with ids 3, 5 and 7, the map becomes {3:
            // true, 5: false, 7: true}.
            int count = getCount();
            mCheckedMap = new HashMap<>(count);
            for (int i = 0; i < count; i++) {
                SubjectTypeModel model = getItem(i);
                mCheckedMap.put(model.mSubjectTypeId, checkedIds.contains(model.mSubjectTypeId));
            }
        }

        void clearAllChecks() {
            // Only existing keys are rewritten, so the loop changes values without a structural
            // change to the map while iterating it.
            for (Map.Entry<Integer, Boolean> entry : mCheckedMap.entrySet()) {
                mCheckedMap.put(entry.getKey(), false);
            }
            notifyDataSetChanged();
        }

        void toggleCheck(int position) {
            SubjectTypeModel model = getItem(position);
            // Flips the flag for the clicked item's id; for example, 5: false becomes 5: true. The
            // redraw then updates the checkbox.
            mCheckedMap.put(model.mSubjectTypeId, !mCheckedMap.get(model.mSubjectTypeId));
            notifyDataSetChanged();
        }

        ArrayList<Integer> getCheckedItemIds() {
            ArrayList<Integer> ids = new ArrayList<>();
            // The result follows HashMap iteration order, not the order of the list.
            for (Integer key : mCheckedMap.keySet()) {
                if (mCheckedMap.get(key)) {
                    ids.add(key);
                }
            }

            return ids;
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            return LayoutInflater.from(mContext).inflate(R.layout.frg_ol_limit_add_subject_type_list_item, parent, false);
        }

        @Override
        protected void bindView(View view, int position) {
            SubjectTypeModel model = getItem(position);
            TextView maTitle = ((TextView) view.findViewById(R.id.frg_ol_limit_add_subject_list_item_name));
            maTitle.setText(model.mSubjectTypeName);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.frg_ol_limit_add_subject_list_item_check);
            // The check state comes from the map by id, so a reused row view shows the state of
            // its current item.
            checkBox.setChecked(mCheckedMap.get(model.mSubjectTypeId));
        }

        @Override
        public long getItemId(int position) {
            // Reports the subject type id as the row id instead of the position.
            return getItem(position).mSubjectTypeId;
        }

        public void onSaveInstanceState(Bundle outState) {
            ArrayList<Integer> checkedItemIds = getCheckedItemIds();
            outState.putIntegerArrayList(BUNDLE_KEY_CHECKED_ITEM_IDS, checkedItemIds);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.ol_limit_subjects_action_bar_done) {
            Activity a = getActivity();
            // The result uses the same extra key the fragment read from the intent, so the caller
            // can pass it straight back next time.
            a.setResult(Activity.RESULT_OK, new Intent().putIntegerArrayListExtra("EXTRA_KEY_CHECKED_ITEM_IDS", mAdapter.getCheckedItemIds()));
            a.finish();
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Nullable
    @Override
    public Integer getFragmentNameId() {
        // The same string serves as the toolbar title in onCreateView.
        return R.string.label_ol_limit_adding_subject_types;
    }
}
