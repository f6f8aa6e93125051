/*
 * Shows the object groups returned by DbObject.createObjectGroupList in a full-screen ListView
 * built in code, and opens the object selection screen for a tapped group. On a tap it looks up
 * ObjectsSelectionFragment by its sync tag. If none exists, it creates one for the group's id,
 * name and parent flag and adds it over android.R.id.content. Otherwise it re-initialises the
 * existing one and shows it. In both cases this fragment is hidden in the same transaction, which
 * goes on the back stack, so Back reverses it and brings the group list forward again. Create,
 * open and click events are logged.
 */
package com.solroren.sw.general.outlets_task.edit.objects;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectsGroupModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.general.outlets_task.edit.objects.adapters.ObjectGroupsAdapter;
import com.solroren.sw.general.outlets_task.edit.objects.db.DbObject;

public class ObjectsGroupsFragment extends SWFragment implements AdapterView.OnItemClickListener
{
    /**
     * Created in onCreateView and read in onItemClick to turn a clicked position back into its
     * group model.
     */
    private ObjectGroupsAdapter mAdapter;
    /**
     * Captured in onCreateView; onItemClick relies on it, which holds because clicks can only come
     * from the view created there.
     */
    private FragmentManager mFragmentManager;

    public static ObjectsGroupsFragment getInstance()
    {
        return new ObjectsGroupsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ListView listView = new ListView(getActivity());
        listView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The group list is loaded synchronously each time the view is created.
        mAdapter = new ObjectGroupsAdapter(getActivity(), DbObject.createObjectGroupList());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // This is the manager that holds this fragment, so hide(this) in onItemClick acts on a
        // fragment it owns.
        mFragmentManager = getFragmentManager();
        return listView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.log(Event.TaskCreateEditViewPageRequisiteObjectsGroups, Activity.Create);
    }

    @Override
    public void onStart()
    {
            super.onStart();
            Logger.log(Event.TaskCreateEditViewPageRequisiteObjectsGroups, Activity.Open);
    }

    /* pass group key (id) and group name for showing in actionBar to objectSelectionFragment*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Logger.log(Event.TaskCreateEditViewPageRequisiteObjectsGroups, Activity.Click);

        ObjectsGroupModel objectsGroupModel = mAdapter.getItem(position);

        // The tag lookup decides between creating a selection fragment and reusing one already
        // held by the manager.
        ObjectsSelectionFragment objectsSelectionFragment = (ObjectsSelectionFragment) mFragmentManager
                .findFragmentByTag(ObjectsSelectionFragment.FRG_SYNC_TAG);

        if (objectsSelectionFragment == null)
        {
            objectsSelectionFragment = ObjectsSelectionFragment.getInstance(objectsGroupModel.mGroupId,
                                                            objectsGroupModel.mGroupName,
                                                            objectsGroupModel.mHasParent);

            // Hiding instead of replacing keeps this fragment's view and adapter alive, so the
            // group list is still in place after Back.
            mFragmentManager.beginTransaction()
                    .hide(ObjectsGroupsFragment.this)
                    .add(android.R.id.content, objectsSelectionFragment, ObjectsSelectionFragment.FRG_SYNC_TAG)
                    .addToBackStack(null)
                    .commit();
        }
        else
        {
            // Only the existing fragment's group key, name and parent flag are updated before it
            // is shown again.
            objectsSelectionFragment.init(   objectsGroupModel.mGroupId,
                            objectsGroupModel.mGroupName,
                    objectsGroupModel.mHasParent);
            mFragmentManager.beginTransaction()
            .hide(ObjectsGroupsFragment.this)
            .show(objectsSelectionFragment)
            .addToBackStack(null)
            .commit();
        }
    }

    @Override
    public Integer getFragmentName() {
        // Same label resource as ObjectsSelectionFragment.getFragmentName.
        return R.string.label_outlet_task_group_objects;
    }

    public static final String FRG_SYNC_TAG = "ObjectsGroupsFragment.FRG_SYNC_TAG";
}
