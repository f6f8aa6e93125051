/*
 * Loads the selection map from saved state or the launching intent, builds a tree list whose
 * levels come from DbEventByOrgStructure, and records every checkbox change in that map. Save
 * collects the ids whose state is not removed, looks up their distinct staff types and returns
 * map, types and caption through the result intent. The map is also saved on recreation, so checks
 * survive rotation.
 */
package com.solroren.sw.supervisor.calendar.event.OrgStructure;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.multilevel.MLAdapter;
import com.solroren.sw.SWE.multilevel.MLDataProvider;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.supervisor.calendar.db.DbEventByOrgStructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Org-structure tree in which the employees an event (or visit) is assigned to are checked.
 * Extras: EXTRAS_EVENT_ID and EXTRAS_SELECTED_ITEMS (org-structure id to state, 2 = removed).
 * Done returns EXTRAS_SELECTED_ITEMS, the staff types of the checked employees
 * (EXTRAS_STAFF_TYPE_LIST) and the caption suffix for them (EXTRAS_STAFF_TYPE_TITLE).
 */
public class EventByOrgStructureActivity extends ToolbarActivity implements MLDataProvider {

    public static final String EXTRAS_EVENT_ID = "EXTRAS_EVENT_ID";
    public static final String EXTRAS_SELECTED_ITEMS = "EXTRAS_SELECTED_ITEMS";
    public static final String EXTRAS_STAFF_TYPE_LIST = "EXTRAS_STAFF_TYPE_LIST";
    public static final String EXTRAS_STAFF_TYPE_TITLE = "EXTRAS_STAFF_TYPE_TITLE";
    /**
     * Map values: 1 for checked, 2 for unchecked.
     */
    private static final int STATE_ADD = 1;
    private static final int STATE_DELETE = 2;

    private HashMap<String, Integer> mItems;
    private List<String> mOrgStructHierarchy;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Saved state wins over the intent, so checks changed before recreation are kept.
        Bundle src = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        mItems = src != null ? (HashMap<String, Integer>) src.getSerializable(EXTRAS_SELECTED_ITEMS) : null;
        if (mItems == null) mItems = new HashMap<>();
        // The last element is taken below as the user's own node.
        mOrgStructHierarchy = DbEventByOrgStructure.getMyOrgStructureHierarchy();

        MLAdapter adapter = new MLAdapter(this, this);
        // Opens the tree down the user's own branch.
        adapter.forceTreeExpand(mOrgStructHierarchy);
        ListView listView = new ListView(this);
        listView.setDividerHeight(0);
        listView.setId(R.id.listview_edit_org_str);
        listView.setAdapter(adapter);
        ((android.view.ViewGroup) findViewById(R.id.activity_frame_layout)).addView(listView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.ab_action_bar_save, Menu.NONE, R.string.label_save)
                .setIcon(R.drawable._ic_ab_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ab_action_bar_save) {
            ArrayList<String> types = new ArrayList<>();
            // Each staff type appears once, in the order of getCheckedItemsIds.
            for (String id : getCheckedItemsIds()) {
                String type = DbEventByOrgStructure.getStaffTypeName(id);
                if (type != null && !types.contains(type)) types.add(type);
            }
            Intent data = new Intent();
            data.putExtra(EXTRAS_SELECTED_ITEMS, mItems);
            data.putExtra(EXTRAS_STAFF_TYPE_LIST, types);
            // The caption uses only the first type, e.g. ": " plus its name; no types give an
            // empty caption.
            data.putExtra(EXTRAS_STAFF_TYPE_TITLE, types.isEmpty() ? "" : ": " + types.get(0));
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRAS_SELECTED_ITEMS, mItems);
    }

    @Override
    public boolean isCheckEnabled(String itemId) {
        // the user's own node cannot be assigned
        return mOrgStructHierarchy.isEmpty() || !itemId.equals(mOrgStructHierarchy.get(mOrgStructHierarchy.size() - 1));
    }

    @Override
    public void onCheckedChanged(String itemId, boolean checkState) {
        // Unchecking stores 2 instead of removing the id, so the returned map also tells which
        // assignments were removed.
        mItems.put(itemId, checkState ? STATE_ADD : STATE_DELETE);
    }

    @Override
    public ArrayList<String> getCheckedItemsIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (String key : mItems.keySet()) {
            // Any state other than 2 counts as checked.
            if (mItems.get(key) != STATE_DELETE) ids.add(key);
        }
        return ids;
    }

    @Override
    public ArrayList<MLItemModel> getItemsListByLevel(int level) {
        // Level 1 comes from its own query; deeper levels take the level as argument.
        return new ArrayList<>(level == 1 ? DbEventByOrgStructure.getOrganizationStructureByLevelOne()
                : DbEventByOrgStructure.getOrganizationStructure(level));
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.svm_mars_event_add_org_structure_caption;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }
}
