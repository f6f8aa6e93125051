/*
 * Shows the geography tree as a multilevel checklist in a ListView driven by MLAdapter. The
 * adapter calls back into this fragment, as its MLDataProvider, for the items of each level and
 * for the ids that start checked. When the done action is pressed, the adapter's checked ids are
 * stored with DbSubjects.updateSubject under subject type 15 and the host activity finishes. The
 * adapter is built in onCreate, before onCreateView attaches it to the list.
 */
package com.solroren.sw.general.outlets_task.subjects;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.multilevel.MLAdapter;
import com.solroren.sw.SWE.multilevel.MLDataProvider;
import com.solroren.sw.SWE.multilevel.MLItemModel;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.util.ArrayList;

public class GeographyFragment extends Fragment implements MLDataProvider {
    private MLAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made once per fragment instance, so a rebuilt view reuses it.
        mAdapter = new MLAdapter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
                             Bundle savedInstanceState) {
        // The list is built in code with no layout file, and dividers are hidden by setting their
        // height to 0.
        ListView view = new ListView(getActivity());
        view.setDividerHeight(0);
        view.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().
                setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // Without this call, onCreateOptionsMenu is not invoked and the done button never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add(Menu.NONE, R.id.outlet_task_subjects_menu_action_bar_done,
                Menu.NONE, R.string.svm_done_label);
        item.setIcon(R.drawable._ic_ab_done);
        // The done button is always shown on the action bar, not in the overflow menu.
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        switch (item.getItemId()) {
            case R.id.outlet_task_subjects_menu_action_bar_done:
                isHandled = true;
                // 15 - geography subject type
                DbSubjects.updateSubject(15, mAdapter.getCheckedItemsIds());
                getActivity().finish();
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    public void onCheckedChanged(String itemId, boolean isChecked) {

    }

    @Override
    public ArrayList<String> getCheckedItemsIds() {
        // Returns the geography ids already stored for the subject, one per row from the first
        // column. The list is empty when the cursor is null or has no rows.
        ArrayList<String> itemsArray = new ArrayList<>();
        Cursor cursor = DbBase.open(DbSubjects.getSelectedGeographyIdsSQL());
        if (cursor != null && cursor.moveToFirst()) {
            do {
                itemsArray.add(cursor.getString(0));
            } while (cursor.moveToNext());
            cursor.close();
        }
        return itemsArray;
    }

    @Override
    public ArrayList<com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel> getItemsListByLevel(int level) {
        // Runs the geography query for the given level and maps its rows into the SWE MLItemModel
        // through DbCollection.
        DbCollection<MLItemModel> dbCollection = new DbCollection<>(
                MLItemModel.class, DbBase.open(DbSubjects.getGeographyByLevelSQL(level)));
        ArrayList<com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel> arrayList = new ArrayList<>(dbCollection.getCount());
        for (int i = 0; i < dbCollection.getCount(); i++) {
            // Each row is copied into the provider's item type, so the list holds its own objects.
            MLItemModel row = dbCollection.getItem(i);
            com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel item = new com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel();
            item.mId = row.mId;
            item.mName = row.mName;
            item.mParentId = row.mParentId;
            item.mLevel = row.mLevel;
            item.mLevelName = row.mLevelName;
            item.mChildCount = row.mChildCount;
            arrayList.add(item);
        }
        return arrayList;
    }

    @Override
    public boolean isCheckEnabled(String itemId) {
        // Every geography item can be checked.
        return true;
    }
}
