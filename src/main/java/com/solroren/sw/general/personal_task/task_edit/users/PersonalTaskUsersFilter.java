/*
 * A toolbar filter page that lists the organisational structure as a tree through MLAdapter, with
 * this class supplying each level's items and deciding which nodes may be checked. Check changes
 * are kept in mItems as id to STATE_ADD or STATE_DELETE, and that map is stored in the saved
 * instance state and read back in onCreate. After each change getFilterValue turns the checked ids
 * into a quoted, comma-separated list that becomes the filter value. The same list feeds an SQL IN
 * query that builds the label of selected names. resetViewFilter clears the selection and rebuilds
 * the adapter, and attaches it to the list view if one already exists.
 */
package com.solroren.sw.general.personal_task.task_edit.users;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.multilevel.MLAdapter;
import com.solroren.sw.SWE.multilevel.MLDataProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.supervisor.calendar.db.DbEventByOrgStructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonalTaskUsersFilter extends CustomViewFilter implements MLDataProvider {

    public static final String EXTRAS_SELECTED_ITEMS = "EXTRAS_SELECTED_ITEMS";
    /**
     * Per-id states in mItems; an unchecked id stays in the map as STATE_DELETE instead of being
     * removed.
     */
    public static final int STATE_ADD = 1;
    public static final int STATE_DELETE = 2;

    private static final String BUNDLE_KEY_SELECTED_ITEMS = "BUNDLE_KEY_SELECTED_ITEMS";

    private ArrayList<String> mTypesList;
    private HashMap<String, Integer> mItems = new HashMap<>();

    private MLAdapter mAdapter;
    private List<String> mOrgStructHierarchy;


    @Override
    public View onCreateView(LayoutInflater inflater) {
        ListView listView = new ListView(getActivity());
        listView.setDividerHeight(0);
        listView.setAdapter(mAdapter);
        // The id lets resetViewFilter find this list later and swap in a new adapter.
        listView.setId(R.id.listview_edit_org_str);
        listView.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_tb), 0, 0, 0);
        return listView;
    }

    @Override
    public void resetViewFilter() {
        mItems.clear();
        // Without an activity only the selection is cleared and the old adapter is kept.
        if (getActivity() != null) {
            mAdapter = new MLAdapter(getActivity(), this);
            mOrgStructHierarchy = DbEventByOrgStructure.getMyOrgStructureHierarchy();
            mAdapter.forceTreeExpand(mOrgStructHierarchy);
            View root = getView();
            ListView listView = root != null ? (ListView) root.findViewById(R.id.listview_edit_org_str) : null;
            // If the view does not exist yet, onCreateView attaches the new adapter when it builds
            // the list.
            if (listView != null) listView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            // Restores the map written by onSaveInstanceState.
            mItems = (HashMap<String, Integer>) savedInstanceState.getSerializable(BUNDLE_KEY_SELECTED_ITEMS);
        }
        mAdapter = new MLAdapter(getActivity(), this);
        // The hierarchy list is given to forceTreeExpand, and its last element is the one id
        // isCheckEnabled refuses.
        mOrgStructHierarchy = DbEventByOrgStructure.getMyOrgStructureHierarchy();
        mAdapter.forceTreeExpand(mOrgStructHierarchy);
    }

    @Override
    public String getFilterTextValue() {
        String strFilter = getFilterValue();
        // group_concat joins the Name of every matched row into one comma-separated string; when
        // nothing is checked, the label for all is returned instead.
        String orgStrNames = MainDbProvider.queryForString("SELECT group_concat(Name) FROM tblOrganizationalStructure WHERE OrgStructureID IN(" + strFilter + ")");
        return TextUtils.isEmpty(strFilter) ? CoreApplication.getContext().getString(
                R.string.c_svm_label_all) : orgStrNames;
    }

    public String getFilterValue() {
        // Example: checked ids a and b give 'a','b'; with no checked ids the result is null. The
        // order follows HashMap iteration, so it is not fixed.
        String strFilter = "";
        for (String string : getCheckedItemsIds())
            strFilter += (TextUtils.isEmpty(strFilter) ? "'" : ",'") + string + "'";
        return TextUtils.isEmpty(strFilter) ? null : strFilter;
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
        outState.putSerializable(BUNDLE_KEY_SELECTED_ITEMS, mItems);
    }

    @Override
    public void onCheckedChanged(String id, boolean checked) {
        // The whole filter string is rebuilt from the map on every change, and resetFilter runs
        // once nothing is left checked.
        mItems.put(id, checked ? STATE_ADD : STATE_DELETE);
        String strFilter = getFilterValue();
        setFilterValueFromString(strFilter);
        if(TextUtils.isEmpty(strFilter))
            resetFilter();
    }

    @Override
    public ArrayList<String> getCheckedItemsIds() {
        ArrayList<String> checkedIds = new ArrayList<>();
        mTypesList = new ArrayList<>();
        for (String key : mItems.keySet()) {
            DbEventByOrgStructure.getStaffTypeName(key);
            // Only STATE_DELETE is skipped, so any other stored value counts as checked.
            if (mItems.get(key) != STATE_DELETE)
                checkedIds.add(key);
        }
        return checkedIds;
    }

    @Override
    public ArrayList<MLItemModel> getItemsListByLevel(int level) {
        // Level 1 uses its own query and deeper levels are queried by number; either way a new
        // ArrayList is returned.
        return level == 1 ? new ArrayList<>(DbEventByOrgStructure
                    .getOrganizationStructureByLevelOne()) : new ArrayList<>(DbEventByOrgStructure
                    .getOrganizationStructure(level));
    }

    @Override
    public boolean isCheckEnabled(String id) {
        // Every id except the last element of the hierarchy can be checked; the hierarchy must not
        // be empty, or get(-1) throws.
        return !id.equals(mOrgStructHierarchy.get(mOrgStructHierarchy.size() - 1));
    }
}
