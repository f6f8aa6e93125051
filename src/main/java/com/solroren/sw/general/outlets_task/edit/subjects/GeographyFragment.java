/*
 * Shows the geography subjects of an outlet task as a multi-level checklist, with the fragment
 * acting as the MLDataProvider of its own MLAdapter. It supplies the items for each level and the
 * saved selection from DbSubjects. Pressing Done writes the adapter's checked ids back as subject
 * 15 and closes the activity.
 */
package com.solroren.sw.general.outlets_task.edit.subjects;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.multilevel.MLAdapter;
import com.solroren.sw.SWE.multilevel.MLDataProvider;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

import java.util.ArrayList;

public class GeographyFragment extends ToolbarFragment implements MLDataProvider {

    private MLAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        // The adapter is built here, before onCreateView attaches it to the list, and uses this
        // fragment as its data source.
        mAdapter = new MLAdapter(getActivity(), this);
        Logger.log(Event.TaskCreateEditViewPageSubjectsTypesGeography, Activity.Create);

    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout contentLayout, Bundle savedInstanceState) {
        // 15 is the subject id that onMenuItemClick also passes to DbSubjects.updateSubject, so
        // both must keep the same value.
        mFragmentToolbar.setTitle(DbSubjects.getSubjectLabel(15));
        ListView listView = new ListView(getActivity());
        listView.setDivider(null);
        listView.setAdapter(mAdapter);
        contentLayout.addView(listView);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.TaskCreateEditViewPageSubjectsTypesGeography, Activity.Open);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // The base menu's filter item is dropped, and a Done item that is always shown as an icon
        // is added.
        menu.removeItem(R.id.menu_filter);
        MenuItem doneItem = menu.add(0, R.id.outlet_task_subjects_menu_action_bar_done, 0, R.string.svm_done_label);
        doneItem.setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(doneItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only Done is handled here and returns true; any other item goes to the base class.
        if (item.getItemId() == R.id.outlet_task_subjects_menu_action_bar_done) {
            Logger.log(Event.TaskCreateEditViewPageSubjectsTypesGeography, Activity.Save);
            // Saves whatever the adapter reports as checked at this moment, then finishes the
            // hosting activity.
            DbSubjects.updateSubject(15, mAdapter.getCheckedItemsIds());
            getActivity().finish();
        } else {
            return super.onMenuItemClick(item);
        }
        return true;
    }

    @Override
    public void onCheckedChanged(String itemID, boolean isChecked) {

    }

    @Override
    public ArrayList<String> getCheckedItemsIds() {
        // Returns a new list on each call, so changes to it do not reach the list that DbSubjects
        // returned.
        return new ArrayList<String>(DbSubjects.getSelectedGeographyIdsSQL());
    }

    @Override
    public ArrayList<MLItemModel> getItemsListByLevel(int level) {
        return new ArrayList<MLItemModel>(DbSubjects.getGeographyByLevelSQL(level));
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_task_geography;
    }

    @Override
    public boolean isCheckEnabled(String id) {
        // Every geography item can be checked.
        return true;
    }

}
