/*
 * An edit page for a task that shows the organisational structure tree through MLAdapter and acts
 * as its data provider. Check changes are only recorded in mItems as id to STATE_ADD or
 * STATE_DELETE, with no filter value built from them. The map and the task id are written to the
 * saved instance state, and onCreate restores the map. canSave reports whether any id is still
 * marked as checked.
 */
package com.solroren.sw.general.personal_task.task_edit.users;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.multilevel.MLAdapter;
import com.solroren.sw.SWE.multilevel.MLDataProvider;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.supervisor.calendar.db.DbEventByOrgStructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonalTaskUsersFragment extends SWFragment implements MLDataProvider {

    public static final String EXTRAS_SELECTED_ITEMS = "EXTRAS_SELECTED_ITEMS";
    public static final int STATE_ADD = 1;
    public static final int STATE_DELETE = 2;

    private static final String BUNDLE_KEY_SELECTED_ITEMS = "BUNDLE_KEY_SELECTED_ITEMS";

    private static final String BUNDLE_KEY_TASK_ID = "BUNDLE_KEY_TASK_ID";

    private ArrayList<String> mTypesList;
    private HashMap<String, Integer> mItems = new HashMap<>();

    private MLAdapter mAdapter;
    private String mTaskId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh map when there is no saved state, otherwise the saved one.
        if(savedInstanceState == null) {
            mItems = new HashMap<>();
        } else {
            mItems = (HashMap<String, Integer>) savedInstanceState.getSerializable(BUNDLE_KEY_SELECTED_ITEMS);
        }
        // The adapter is built in onCreate, before onCreateView, which attaches it to the list.
        mAdapter = new MLAdapter(getActivity(), this);
        mOrgStructHierarchy = DbEventByOrgStructure.getMyOrgStructureHierarchy();
        mAdapter.forceTreeExpand(mOrgStructHierarchy);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setDividerHeight(0);
        listView.setAdapter(mAdapter);
        listView.setId(R.id.listview_edit_org_str);
        // Left padding only; the other sides stay zero.
        listView.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_tb), 0, 0, 0);
        return listView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.TaskCreateEditViewPageUserTypes, Activity.Open);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_KEY_TASK_ID, mTaskId);
        outState.putSerializable(BUNDLE_KEY_SELECTED_ITEMS, mItems);
    }

    @Override
    public void onCheckedChanged(String id, boolean checked) {
        // An unchecked id stays in the map as STATE_DELETE, so getCheckedItemsIds must filter it
        // out.
        mItems.put(id, checked ? STATE_ADD : STATE_DELETE);
    }

    @Override
    public ArrayList<String> getCheckedItemsIds() {
        ArrayList<String> checkedIds = new ArrayList<>();
        mTypesList = new ArrayList<>();
        for (String key : mItems.keySet()) {
            DbEventByOrgStructure.getStaffTypeName(key);
            // Any value other than STATE_DELETE counts as checked.
            if (mItems.get(key) != STATE_DELETE)
                checkedIds.add(key);
        }
        return checkedIds;
    }

    @Override
    public ArrayList<MLItemModel> getItemsListByLevel(int level) {
        // Level 1 has its own query and other levels are looked up by number, each copied into a
        // new ArrayList.
        return level == 1 ? new ArrayList<>(DbEventByOrgStructure
                    .getOrganizationStructureByLevelOne()) : new ArrayList<>(DbEventByOrgStructure
                    .getOrganizationStructure(level));
    }

    /**
     * Filled in onCreate; its last element is the only id that cannot be checked.
     */
    private List<String> mOrgStructHierarchy;

    @Override
    public boolean isCheckEnabled(String id) {
        // Requires a non-empty hierarchy, since an empty one would make get(-1) throw.
        return !id.equals(mOrgStructHierarchy.get(mOrgStructHierarchy.size() - 1));
    }

    public boolean canSave() {
        // True when at least one id in the map is not STATE_DELETE; the map is scanned again on
        // every call.
        return getCheckedItemsIds().size() > 0;
    }

    @Override
    public Integer getFragmentName() {
        // The fragment's name is given as a string resource id, not as text.
        return R.string.label_outlet_task_users;
    }
}
