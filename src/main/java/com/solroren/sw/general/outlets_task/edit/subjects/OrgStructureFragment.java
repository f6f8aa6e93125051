/*
 * Shows the organizational structure subjects of an outlet task as a multi-level checklist backed
 * by DbSubjects, with the fragment serving as the MLDataProvider of its own MLAdapter. Structures
 * that DbSubjects reports as added automatically are read once in onCreate and cannot be checked
 * or unchecked. Done saves the adapter's checked ids as subject 17 and finishes the activity.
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

public class OrgStructureFragment extends ToolbarFragment implements MLDataProvider {

    private MLAdapter mAdapter;
    /**
     * Holds the ids from DbSubjects.getAutoOrgstructureSubject, read once each time the fragment
     * is created; isCheckEnabled depends on it being set.
     */
    private ArrayList<String> mAutoAddedOrgstructures;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        // Loaded before the adapter is built, so the list is ready for any isCheckEnabled call the
        // adapter makes.
        mAutoAddedOrgstructures = DbSubjects.getAutoOrgstructureSubject();
        mAdapter = new MLAdapter(getActivity(), this);

        Logger.log(Event.TaskCreateEditViewPageSubjectsTypesOrgStructure, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout contentLayout, Bundle savedInstanceState) {
        super.onCreateView(inflater, contentLayout, savedInstanceState);
        // 17 is the same subject id that onMenuItemClick writes.
        mFragmentToolbar.setTitle(DbSubjects.getSubjectLabel(17));

        ListView listView = new ListView(getActivity());
        listView.setId(R.id.list_view);
        listView.setDivider(null);
        listView.setAdapter(mAdapter);
        contentLayout.addView(listView);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.TaskCreateEditViewPageSubjectsTypesOrgStructure, Activity.Open);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The base method is not called, so Done is the only item this method adds to the menu.
        MenuItem doneItem = menu.add(0, R.id.outlet_task_subjects_menu_action_bar_done, 0, R.string.svm_done_label);
        doneItem.setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(doneItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.outlet_task_subjects_menu_action_bar_done) {
            Logger.log(Event.TaskCreateEditViewPageSubjectsTypesOrgStructure, Activity.Save);
            // Saves the checked ids as subject 17 and closes the activity; other items fall
            // through to the base class.
            DbSubjects.updateSubject(17, mAdapter.getCheckedItemsIds());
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
        return new ArrayList<String>(DbSubjects.getSelectedOrgStructureIdsSQL());
    }

    @Override
    public ArrayList<MLItemModel> getItemsListByLevel(int level) {
        return new ArrayList<MLItemModel>(DbSubjects.getOrgStructureByLevelSQL(level));
    }

    @Override
    public boolean isCheckEnabled(String id) {
        // An id in the auto-added list returns false, so the user cannot toggle it; any other id
        // can be checked.
        return !mAutoAddedOrgstructures.contains(id);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_task_organizational_structure;
    }
}
