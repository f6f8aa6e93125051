/*
 * Shows a geography tree from OLGeographyTreeAdapter in a RecyclerView and, when the done button
 * is pressed, writes the selection to the filter table and closes the host activity. onCreate
 * takes the subject type id and title from the host activity's intent extras. The done handler
 * turns the adapter's selected models into ids, passes them to OLDataProxy.updateSubject, and sets
 * an OK result whose EXTRA_KEY_SUBJECT_SET_CHANGED flag comes from the adapter's hasDataForUpdate.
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

import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.adapters.OLGeographyTreeAdapter;

import java.util.ArrayList;
import java.util.List;

public class OLGeographyFragment extends ToolbarFragment {

    private OLGeographyTreeAdapter mAdapter;

    private int mSubjectTypeId;
    private String mSubjectTypeName;

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_fragment_sync_limitation_geography;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;

        // getExtras() has to be non-null here or this throws; a missing BUNDLE_KEY_SUBJECT_TYPE
        // gives 0 from getInt.
        mSubjectTypeId = getActivity().getIntent().getExtras().getInt("BUNDLE_KEY_SUBJECT_TYPE");
        mSubjectTypeName = getActivity().getIntent().getExtras().getString("BUNDLE_KEY_SUBJECT_TYPE_NAME");
        // Made in onCreate rather than onCreateView, so a recreated view is given the same adapter
        // and its selection.
        mAdapter = new OLGeographyTreeAdapter(getActivity());
    }

    @Override
    public void onCreateView(final LayoutInflater inflater, final FrameLayout container, final Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(mSubjectTypeName);
        final RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);

        container.addView(recyclerView);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        MenuItem doneMenuItem = menu.add(0, R.id.ol_limit_subject_types_action_bar_done, 0, com.solroren.sw.corelib.R.string.svm_done_label)
                .setIcon(com.solroren.sw.corelib.R.drawable._ic_ab_done);

        MenuItemCompat.setShowAsAction(doneMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.ol_limit_subject_types_action_bar_done) {
            /* Save results in DB */
            List<OLGeographyTreeAdapter.GeographyValueModel> list = mAdapter.getSelectedList();

            // updateSubject replaces the whole checked set for this type, so the list has to hold
            // the full selection, not only the entries the user changed.
            ArrayList<String> idList = new ArrayList<>();
            for (OLGeographyTreeAdapter.GeographyValueModel value : list) {
                idList.add(value.getId());
            }

            OLDataProxy.updateSubject(mSubjectTypeId, idList);

            // The changed flag comes from the adapter's hasDataForUpdate, not from what
            // updateSubject did to the table; the table is written before the activity finishes.
            Activity activity = getActivity();
            activity.setResult(Activity.RESULT_OK,
                    new Intent().putExtra("EXTRA_KEY_SUBJECT_SET_CHANGED", mAdapter.hasDataForUpdate()));
            activity.finish();
            return true;
        }

        return super.onMenuItemClick(menuItem);
    }
}
