/*
 * Shows geography subjects from the outlet filter table as a multi-level checklist and saves the
 * user's checks. The subject type id and title come from the activity's intent extras. The
 * fragment serves as the MLDataProvider for its MLAdapter, answering level and checked-id queries
 * with OLDataProxy's geography SQL. Done writes the adapter's checked ids through
 * OLDataProxy.updateSubject under that type id, then finishes the activity with RESULT_OK.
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

public class OLGeographyFragment extends ToolbarFragment implements MLDataProvider {

    private MLAdapter mAdapter;
    private int mSubjectTypeId;
    private String mSubjectTypeName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        // getExtras() returns null when the activity was started without extras, so the caller
        // must always supply them.
        mSubjectTypeId = getActivity().getIntent().getExtras().getInt("BUNDLE_KEY_SUBJECT_TYPE");
        mSubjectTypeName = getActivity().getIntent().getExtras().getString("BUNDLE_KEY_SUBJECT_TYPE_NAME");
        // Created here so it already exists when onCreateView attaches it to the list.
        mAdapter = new MLAdapter(getActivity(), this);
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container,
                             @Nullable Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(mSubjectTypeName);
        ListView listView = new ListView(getActivity());
        listView.setDividerHeight(0);
        listView.setAdapter(mAdapter);
        container.addView(listView);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // This item id is the one onMenuItemClick checks for.
        MenuItem done = menu.add(0, R.id.ol_limit_subject_types_action_bar_done, 0, R.string.svm_done_label);
        done.setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(done, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean consume = true;
        int id = item.getItemId();

        if (id == R.id.ol_limit_subject_types_action_bar_done) {
            // Takes the adapter's current checks, not the database's, so unsaved toggles are saved
            // here.
            OLDataProxy.updateSubject(mSubjectTypeId, mAdapter.getCheckedItemsIds());

            Activity activity = getActivity();
            // The extra tells the caller that the selection may have changed.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_KEY_SUBJECT_SET_CHANGED", true));
            activity.finish();
        } else {
            // Any other item is left to ToolbarFragment's handling.
            consume = super.onMenuItemClick(item);
        }

        return consume;
    }

    @Override
    public void onCheckedChanged(String id, boolean isChecked) {
    }

    @Override
    public ArrayList<String> getCheckedItemsIds() {
        // Returns an empty list when the cursor is null or has no rows. The cursor is closed in
        // either case.
        ArrayList<String> checkedItems = new ArrayList<>();
        Cursor cursor = DbBase.open(OLDataProxy.getSelectedGeographyIdsSQL());
        if (cursor != null && cursor.moveToFirst()) {
            do {
                checkedItems.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return checkedItems;
    }

    @Override
    public ArrayList<MLItemModel> getItemsListByLevel(int level) {
        // Copies into a new ArrayList, whatever list type the DAO returns.
        return new ArrayList<>(MLItemDao.get().getMLItemModelList(OLDataProxy.getGeographyByLevelSQL(level)));
    }

    @Override
    public boolean isCheckEnabled(String id) {
        // Every geography item can be checked.
        return true;
    }
}
