/*
 * Lets the user check several objects of one group and returns their names to the hosting
 * activity. The group key, name and parent flag arrive through init, either from getInstance or
 * directly from the groups screen. After recreation, onCreate re-reads them from the saved bundle.
 * onCreateView uses them to set the action bar title and to load the group's objects into a
 * multiple-choice ListView, re-checking any positions that onSaveInstanceState stored. The Done
 * action gathers the names of the checked rows into an intent extra, sets RESULT_OK and finishes
 * the activity. Lifecycle steps and the save are logged.
 */
package com.solroren.sw.general.outlets_task.edit.objects;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.general.outlets_task.edit.objects.adapters.ObjectListAdapter;
import com.solroren.sw.general.outlets_task.edit.objects.db.DbObject;

import java.util.ArrayList;
import java.util.List;

public class ObjectsSelectionFragment extends SWFragment
{
    /**
     * Key passed to DbObject.getObjectList to load this group's objects.
     */
    private int mGroupKey;
    /**
     * Shown as the action bar title.
     */
    private String mGroupNameId;
    /**
     * Passed to the list adapter to decide whether parent names are visible.
     */
    private boolean mHasParent;
    /**
     * Menu item id, used both when adding the Done item and when matching it in
     * onOptionsItemSelected.
     */
    private static final int AB_DONE_KEY = 0;
    /**
     * Kept so the options menu handler and onSaveInstanceState can read the checked positions.
     */
    private ListView mListView;

    /**
     * Android recreates fragments through a public no-argument constructor, and in that case the
     * fields come back only from the saved bundle.
     */
    public ObjectsSelectionFragment()
    {
    }

    public static ObjectsSelectionFragment getInstance(int groupKey, String name, boolean hasParent)
    {
        ObjectsSelectionFragment objectsSelection = new ObjectsSelectionFragment();
        // Values are set directly on fields rather than put in an arguments bundle, so they
        // survive recreation only through onSaveInstanceState.
        objectsSelection.init(groupKey, name, hasParent);
        return objectsSelection;
    }

    public void init(int groupKey, String name, boolean hasParent)
    {
        mGroupKey = groupKey;
        mGroupNameId = name;
        mHasParent = hasParent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On recreation the saved values override whatever init set.
        if (savedInstanceState != null)
        {
            mGroupKey = savedInstanceState.getInt(BUNDLE_GROUP_KEY);
            mGroupNameId = savedInstanceState.getString(BUNDLE_GROUP_NAME);
            mHasParent = savedInstanceState.getBoolean(BUNDLE_HAS_PARENT);
        }
        // Without this, onCreateOptionsMenu is never called and the Done action does not appear.
        setHasOptionsMenu(true);
        Logger.log(Event.TaskCreateEditViewPageRequisiteObjectsGroupsObjectsSelection, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.TaskCreateEditViewPageRequisiteObjectsGroupsObjectsSelection, Activity.Open);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Requires an AppCompatActivity host that has a support action bar.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setTitle(mGroupNameId);

        mListView = new ListView(getActivity());
        mListView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        List<ObjectModel> currentObjectsList = DbObject.getObjectList(mGroupKey);
        ObjectListAdapter adapter = new ObjectListAdapter(getActivity(), currentObjectsList, mHasParent);
        mListView.setAdapter(adapter);
        // With multiple choice, each tap toggles a row and the ListView itself tracks the checked
        // positions.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Positions are restored as saved, so the list must come back in the same order: a saved
        // [0, 3] re-checks rows 0 and 3.
        if (savedInstanceState != null)
        {
            ArrayList<Integer> selectedIndexes =
                    savedInstanceState.getIntegerArrayList(BUNDLE_SELECTED_POSITION);
            for (Integer mIndex : selectedIndexes)
            {
                mListView.setItemChecked(mIndex, true);
            }
        }

        return mListView;
    }

    @Override
    public void onCreateOptionsMenu(Menu pMenu, MenuInflater pInflater) {
        super.onCreateOptionsMenu(pMenu, pInflater);

        // The Done item carries AB_DONE_KEY and is always shown as an action.
        MenuItem menuItem = pMenu.add(Menu.NONE, AB_DONE_KEY, Menu.NONE, R.string.svm_done_label);
        menuItem.setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem)
    {
        switch (pItem.getItemId()) {
            case AB_DONE_KEY:
                Logger.log(Event.TaskCreateEditViewPageRequisiteObjectsGroupsObjectsSelection, Activity.Save);
                // The sparse array can also hold positions that were checked and then unchecked,
                // with the value false. For example, checking rows 2 and 5 and then unchecking 2
                // gives {2: false, 5: true}, and the loop below keeps only row 5.
                SparseBooleanArray checked = mListView.getCheckedItemPositions();
                Intent etraIntent = new Intent();
                ArrayList<String> selectedObjectList = new ArrayList<>();

                for (int i = 0, k = checked.size(); i < k; i++)
                {
                    int position = checked.keyAt(i);
                    if (checked.get(position))
                    {
                        ObjectListAdapter adapter = (ObjectListAdapter)mListView.getAdapter();
                        selectedObjectList.add(adapter.getItem(position).mName);
                    }
                }
                // Object names are returned, not ids, under EXTRAS_SELECTED_OBJECT; an empty list
                // is sent if nothing is checked.
                etraIntent.putStringArrayListExtra(EXTRAS_SELECTED_OBJECT, selectedObjectList);

                // The whole activity is finished, so the result goes to whoever started it rather
                // than back to the groups list.
                getActivity().setResult(android.app.Activity.RESULT_OK, etraIntent);
                getActivity().finish();

                return true;

            default:
                return super.onOptionsItemSelected(pItem);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        //save positions of selected items
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        ArrayList<Integer> selectedIndexes = new ArrayList<>();
        // Same filtering as the Done handler: only positions whose value is true are saved.
        for (int i = 0, k = checked.size(); i < k; i++)
        {
            int position = checked.keyAt(i);
            if (checked.get(position))
            {
                selectedIndexes.add(position);
            }
        }
        outState.putIntegerArrayList(BUNDLE_SELECTED_POSITION, selectedIndexes);
        // The init values are saved too, because they live only in fields and are not kept in
        // fragment arguments.
        outState.putInt(BUNDLE_GROUP_KEY, mGroupKey);
        outState.putString(BUNDLE_GROUP_NAME, mGroupNameId);
        outState.putBoolean(BUNDLE_HAS_PARENT, mHasParent);

        super.onSaveInstanceState(outState);
    }

    public static final String BUNDLE_GROUP_KEY = "ObjectSelectionFragment.BUNDLE_GROUP_KEY";
    public static final String BUNDLE_GROUP_NAME = "ObjectSelectionFragment.BUNDLE_GROUP_NAME";
    public static final String BUNDLE_HAS_PARENT = "ObjectSelectionFragment.BUNDLE_HAS_PARENT";
    public static final String BUNDLE_SELECTED_POSITION = "ObjectSelectionFragment.BUNDLE_SELECTED_POSITION";

    /**
     * Key under which callers read the selected object names from the result intent.
     */
    public static final String EXTRAS_SELECTED_OBJECT = "EXTRAS_SELECTED_OBJECT";
    /**
     * Tag that ObjectsGroupsFragment uses to find and reuse this fragment.
     */
    public static final String FRG_SYNC_TAG = "ObjectSelectionFragment.FRG_SYNC_TAG";

    @Override
    public Integer getFragmentName() {
        return R.string.label_outlet_task_group_objects;
    }
}
