/*
 * Shows a full-screen list of object groups read from the database and, when a group is tapped,
 * brings up the object selection screen for that group. onCreateView builds the list over a cursor
 * from the group-list query and keeps the FragmentManager that onItemClick later uses. On a tap,
 * the selection fragment is looked up by its tag: if it is missing it is created and added over
 * the activity's content; otherwise it is given the new group values and shown. In both cases this
 * list is hidden and the change goes on the back stack, so Back brings the group list back.
 */
package com.solroren.sw.general.outlets_task.objects;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.general.outlets_task.objects.adapters.ObjectGroupsAdapter;
import com.solroren.sw.general.outlets_task.objects.db.DbObject;

import ra.dbengine.CursorOrder;

public class ObjectsGroupsFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final String FRG_SYNC_TAG = "ObjectsGroupsFragment.FRG_SYNC_TAG";

    private FragmentManager mFragmentManager;

    private ObjectGroupsAdapter mAdapter;

    public static ObjectsGroupsFragment getInstance() {
        return new ObjectsGroupsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The ListView is built in code rather than from a layout, and match_parent on both sides
        // makes it fill the container.
        ListView listview = new ListView(getActivity());
        listview.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        CursorOrder query = DbObject.createObjectGroupList();
        // The cursor opened here feeds the adapter, and onItemClick reads its rows back from the
        // adapter by list position.
        mAdapter = new ObjectGroupsAdapter(getActivity(), DbBase.open(query));
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(this);

        // Kept so onItemClick can run transactions without looking up the manager again.
        mFragmentManager = getFragmentManager();

        return listview;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position i maps to the group model that carries the id, name and parent flag passed
        // on to the selection screen.
        ObjectGroupsAdapter.ObjectsGroupModel item = mAdapter.getItem(i);

        // Reusing an existing instance by tag stops a second selection fragment being stacked on a
        // later tap.
        Fragment selectionFragment = mFragmentManager.findFragmentByTag(ObjectsSelectionFragment.FRG_SYNC_TAG);
        if(selectionFragment == null) {
            selectionFragment = ObjectsSelectionFragment.getInstance(item.mGroupId, item.mGroupName, item.mHasParent);
            // Hiding rather than replacing keeps this list's view alive, and addToBackStack(null)
            // lets Back undo both the add and the hide.
            mFragmentManager.beginTransaction()
                    .hide(this)
                    .add(android.R.id.content, selectionFragment, ObjectsSelectionFragment.FRG_SYNC_TAG)
                    .addToBackStack(null)
                    .commit();
        }
        else{
            ((ObjectsSelectionFragment)selectionFragment).init(item.mGroupId, item.mGroupName, item.mHasParent);
            // The existing fragment gets the tapped group's values through init before it is shown
            // again.
            mFragmentManager.beginTransaction()
                    .hide(this)
                    .show(selectionFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }
}
