/*
 * Shows an org structure tree from OLOrgStructureTreeAdapter in a RecyclerView and, when the done
 * button is pressed, saves the selection and closes the host activity. onCreate reads the subject
 * type id and title from the host activity's intent extras and creates the adapter, which
 * onCreateView attaches to a new RecyclerView. The done handler collects the ids of the adapter's
 * selected models, hands them to OLDataProxy.updateSubject, and returns an OK result whose
 * EXTRA_KEY_SUBJECT_SET_CHANGED flag comes from hasDataForUpdate.
 */
package com.solroren.sw.module.synchronization.outlet_set_limitation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.module.synchronization.adapters.OLOrgStructureTreeAdapter;

import java.util.ArrayList;
import java.util.List;

public class OLOrgStructureFragment extends ToolbarFragment {

    private OLOrgStructureTreeAdapter mAdapter;

    private int mSubjectTypeId;
    private String mSubjectTypeName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;

        // getExtras() has to be non-null or this throws; when BUNDLE_KEY_SUBJECT_TYPE is absent,
        // getInt yields 0 and updateSubject would work on type 0.
        mSubjectTypeId = getActivity().getIntent().getExtras().getInt("BUNDLE_KEY_SUBJECT_TYPE");
        mSubjectTypeName = getActivity().getIntent().getExtras().getString("BUNDLE_KEY_SUBJECT_TYPE_NAME");
        // Kept for the fragment's life, so onCreateView can attach the same adapter and selection
        // to each new RecyclerView.
        mAdapter = new OLOrgStructureTreeAdapter(getActivity());
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(mSubjectTypeName);
        final RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);

        container.addView(recyclerView);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // R here is the corelib one, so the menu id must name the module R in full while the label
        // and icon come from corelib; onMenuItemClick checks the same module id.
        MenuItem doneMenuItem = menu.add(0, com.solroren.sw.module.synchronization.R.id.ol_limit_subject_types_action_bar_done, 0, R.string.svm_done_label)
                .setIcon(R.drawable._ic_ab_done);

        MenuItemCompat.setShowAsAction(doneMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == com.solroren.sw.module.synchronization.R.id.ol_limit_subject_types_action_bar_done) {
            /* Save results in DB */
            List<OLOrgStructureTreeAdapter.OrgStructureValueModel> list = mAdapter.getSelectedList();

            // updateSubject unchecks every row of this type before checking these ids, so the list
            // has to be the complete selection.
            ArrayList<String> idList = new ArrayList<>();
            for (OLOrgStructureTreeAdapter.OrgStructureValueModel value : list) {
                idList.add(value.getId());
            }

            OLDataProxy.updateSubject(mSubjectTypeId, idList);

            Activity activity = getActivity();
            // The changed flag reports the adapter's hasDataForUpdate, not what updateSubject
            // altered in the table; the selection is already saved when the activity finishes.
            activity.setResult(Activity.RESULT_OK,
                    new Intent().putExtra("EXTRA_KEY_SUBJECT_SET_CHANGED", mAdapter.hasDataForUpdate()));
            activity.finish();
            return true;
        }

        return super.onMenuItemClick(menuItem);
    }

    @Override
    public Integer getFragmentNameId() {
        return com.solroren.sw.module.synchronization.R.string.label_fragment_sync_limitation_ol_org_structure;
    }
}
