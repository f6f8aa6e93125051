/*
 * Shows a multilevel checkable list of organisation structure items for one subject type and saves
 * the checked ids when Done is tapped. The subject type id and display name come from the hosting
 * activity's intent extras. The fragment is its own MLDataProvider: the MLAdapter asks it for the
 * items of each level and for the initially checked ids, both loaded with SQL built by
 * OLDataProxy. On Done the adapter's checked ids are passed to OLDataProxy.updateSubject, and the
 * activity finishes with RESULT_OK.
 */
package com.solroren.sw.SWE.synchronization.outlet_set_limitation;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.multilevel.MLAdapter;
import com.solroren.sw.SWE.multilevel.MLDataProvider;
import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemDao;
import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.util.ArrayList;

public class OLOrgStructureFragment extends ToolbarFragment implements MLDataProvider {

    private MLAdapter mAdapter;
    private int mSubjectTypeId;
    private String mSubjectTypeName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;

        // The intent must carry extras, since getExtras() is dereferenced directly; a missing
        // subject type key yields 0 from getInt.
        mSubjectTypeId = getActivity().getIntent().getExtras().getInt("BUNDLE_KEY_SUBJECT_TYPE");
        mSubjectTypeName = getActivity().getIntent().getExtras().getString("BUNDLE_KEY_SUBJECT_TYPE_NAME");

        // The adapter is built here, before onCreateView attaches it to the list, and receives
        // this fragment as its data provider.
        mAdapter = new MLAdapter(getActivity(), this);
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, @Nullable Bundle savedInstanceState) {
        // The name was read from the extras in onCreate, which runs before this method.
        mFragmentToolbar.setTitle(mSubjectTypeName);

        ListView listView = new ListView(getActivity());
        // A zero divider height removes the separator lines between rows.
        listView.setDividerHeight(0);
        listView.setAdapter(mAdapter);
        container.addView(listView);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The item id must match the one checked in onMenuItemClick, or tapping Done falls through
        // to the base handler.
        MenuItem menuItem = menu.add(0, R.id.ol_limit_subject_types_action_bar_done, Menu.NONE, R.string.svm_done_label);
        menuItem.setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;

        if (item.getItemId() == R.id.ol_limit_subject_types_action_bar_done) {
            // The ids are taken from the adapter at tap time, so they reflect the user's current
            // checks rather than the stored selection.
            ArrayList<String> selectedIDs = mAdapter.getCheckedItemsIds();
            OLDataProxy.updateSubject(mSubjectTypeId, selectedIDs);

            Activity activity = getActivity();
            // The flag tells the caller that the subject set was saved, and it must be set before
            // finish() so the caller receives it.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_KEY_SUBJECT_SET_CHANGED", true));
            activity.finish();
        } else {
            result = super.onMenuItemClick(item);
        }

        return result;
    }

    /**
     * Individual toggles are not handled here; the selection is read only when Done is tapped.
     */
    @Override
    public void onCheckedChanged(String id, boolean isChecked) {

    }

    @Override
    public ArrayList<String> getCheckedItemsIds() {
        ArrayList<String> list = new ArrayList<>();
        // Only the first column is read as an id, and a null or empty cursor yields an empty list.
        Cursor cur = DbBase.open(OLDataProxy.getSelectedOrgStructureIdsSQL());
        if (cur != null && cur.moveToFirst())
            do {
                list.add(cur.getString(0));
            } while (cur.moveToNext());
        if (cur != null)
            cur.close();

        return list;
    }

    @Override
    public ArrayList<MLItemModel> getItemsListByLevel(int level) {
        // The DAO result is copied into a new ArrayList to match the return type.
        return new ArrayList<>(MLItemDao.get().getMLItemModelList(OLDataProxy.getOrgStructureByLevelSQL(level)));
    }

    @Override
    public boolean isCheckEnabled(String groupId) {
        // Every group is checkable, whatever its id.
        return true;
    }
}
