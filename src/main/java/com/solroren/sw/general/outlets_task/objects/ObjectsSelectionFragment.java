/*
 * Lets the user tick any number of objects in one group and hands their names back to the calling
 * activity. The group id, name and parent flag arrive through getInstance or init, and
 * onSaveInstanceState writes them with the checked positions so onCreate and onCreateView can
 * restore them after recreation. onCreateView titles the action bar with the group name, lists the
 * group's objects and re-checks any saved rows. The Done action gathers the names of checked rows
 * into a result Intent, sets RESULT_OK and finishes the host activity.
 */
package com.solroren.sw.general.outlets_task.objects;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.general.outlets_task.objects.adapters.ObjectListAdapter;
import com.solroren.sw.general.outlets_task.objects.db.DbObject;

import java.util.ArrayList;

public class ObjectsSelectionFragment extends Fragment {
    public static final String FRG_SYNC_TAG = "ObjectSelectionFragment.FRG_SYNC_TAG";

    public static final String BUNDLE_SELECTED_POSITION = "ObjectSelectionFragment.BUNDLE_SELECTED_POSITION";
    public static final String BUNDLE_GROUP_KEY = "ObjectSelectionFragment.BUNDLE_GROUP_KEY";
    public static final String BUNDLE_GROUP_NAME = "ObjectSelectionFragment.BUNDLE_GROUP_NAME";
    public static final String BUNDLE_HAS_PARENT = "ObjectSelectionFragment.BUNDLE_HAS_PARENT";

    public static final String EXTRAS_SELECTED_OBJECT = "EXTRAS_SELECTED_OBJECT";

    /**
     * Menu item id for Done, matched in onOptionsItemSelected.
     */
    private static final int AB_DONE_KEY = 0;

    private int mGroupKey;
    private String mGroupNameId;
    /**
     * Passed to the list adapter to decide whether each row shows its parent name.
     */
    private boolean mHasParent;
    private ListView mListView;


    /**
     * Values are set as plain fields, not as an arguments Bundle, so after the system recreates
     * the fragment they come back only from the saved state.
     */
    public static ObjectsSelectionFragment getInstance(int groupId, String groupName, boolean hasParent) {
        ObjectsSelectionFragment fragment = new ObjectsSelectionFragment();
        fragment.init(groupId, groupName, hasParent);
        return fragment;
    }

    /**
     * Only assigns fields; the list and title are built from them in onCreateView.
     */
    public void init(int groupId, String groupName, boolean hasParent) {
        mGroupKey = groupId;
        mGroupNameId = groupName;
        mHasParent = hasParent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fields start at defaults, so the saved values are read back here
        // before onCreateView needs them.
        if(savedInstanceState != null) {
            mGroupKey = savedInstanceState.getInt(BUNDLE_GROUP_KEY);
            mGroupNameId = savedInstanceState.getString(BUNDLE_GROUP_NAME);
            mHasParent = savedInstanceState.getBoolean(BUNDLE_HAS_PARENT);
        }

        // Without this the framework does not call onCreateOptionsMenu and the Done action never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(mGroupNameId);

        mListView = new ListView(getActivity());
        mListView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The cursor holds only the objects of mGroupKey.
        mListView.setAdapter(new ObjectListAdapter(
                getActivity(),
                DbBase.open(DbObject.getObjectList(mGroupKey)),
                mHasParent));
        // Multiple choice makes the ListView track checks by position in the SparseBooleanArray
        // that Done and onSaveInstanceState read.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        // Saved entries are list positions, so each one re-checks the row at the same index of the
        // new cursor.
        if(savedInstanceState != null) {
            ArrayList<Integer> positions = savedInstanceState.getIntegerArrayList(BUNDLE_SELECTED_POSITION);
            for(Integer i : positions) {
                mListView.setItemChecked(i,true);
            }
        }

        return mListView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Uses AB_DONE_KEY as its id and is always shown in the action bar.
        MenuItem menuItemAdd = menu.add(Menu.NONE, AB_DONE_KEY, Menu.NONE, R.string.svm_done_label);
        menuItemAdd.setIcon(R.drawable._ic_ab_done);

        MenuItemCompat.setShowAsAction(menuItemAdd, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case AB_DONE_KEY: {
                // Unchecked rows can stay in the array as false, so each value is tested: check
                // row 2, uncheck it, check row 5 gives {2:false, 5:true}, and only row 5's name is
                // returned.
                SparseBooleanArray selectedPositions = mListView.getCheckedItemPositions();
                ArrayList<String> selectedList = new ArrayList<>();
                int count = selectedPositions.size();
                for (int i = 0; i < count; i++) {
                    int key = selectedPositions.keyAt(i);
                    if (selectedPositions.get(key)) {
                        // The key is a list position; only the object's name goes into the result.
                        DbObject.ObjectModel obj = ((ObjectListAdapter)mListView.getAdapter()).getItem(key);
                        selectedList.add(obj.mName);
                    }
                }

                // With nothing checked the extra is an empty list.
                Intent intent = new Intent();
                intent.putStringArrayListExtra(EXTRAS_SELECTED_OBJECT, selectedList);
                // The result is set before finish so the caller receives it.
                getActivity().setResult(getActivity().RESULT_OK, intent);
                getActivity().finish();

                result = true;
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Same filtering as Done, but positions are stored instead of names.
        SparseBooleanArray selectedPositions = mListView.getCheckedItemPositions();
        ArrayList<Integer> selectedItems = new ArrayList<>();
        int count = selectedPositions.size();
        for (int i = 0; i < count; i ++) {
            int key = selectedPositions.keyAt(i);
            if (selectedPositions.get(key)){
                selectedItems.add(key);
            }
        }
        outState.putIntegerArrayList(BUNDLE_SELECTED_POSITION, selectedItems);
        // Group values are stored alongside the checks so onCreate can restore them.
        outState.putInt(BUNDLE_GROUP_KEY, mGroupKey);
        outState.putString(BUNDLE_GROUP_NAME, mGroupNameId);
        outState.putBoolean(BUNDLE_HAS_PARENT, mHasParent);
    }
}
