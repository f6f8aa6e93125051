/*
 * Builds a pick-one org-structure tree for choosing a subordinate. The adapter pulls each level's
 * items from DbEventByOrgStructure through the MLDataProvider callbacks this activity implements,
 * and it starts expanded along the user's own hierarchy path. The first item checked ends the
 * activity with that item's id and name. The hierarchy list loaded in onCreateActivity is also
 * read by isCheckEnabled.
 */
package com.solroren.sw.supervisor.calendar.subordinates;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.multilevel.MLAdapter;
import com.solroren.sw.SWE.multilevel.MLDataProvider;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.supervisor.calendar.db.DbEventByOrgStructure;

import java.util.ArrayList;
import java.util.List;

/**
 * Org-structure tree from which the supervisor picks one subordinate whose calendar is shown next
 * to the own one. Checking an employee returns at once with EXTRAS_SELECTED_ITEMS (org-structure
 * id) and EXTRAS_SELECTED_ITEM_NAME.
 */
public class OrgstructureActivity extends ToolbarActivity implements MLDataProvider {

    public static final String EXTRAS_SELECTED_ITEMS = "EXTRAS_SELECTED_ITEMS";
    public static final String EXTRAS_SELECTED_ITEM_NAME = "EXTRAS_SELECTED_ITEM_NAME";

    private List<String> mOrgStructHierarchy;
    private MLAdapter mAdapter;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // The hierarchy is read before the adapter that receives this provider is created, because
        // isCheckEnabled reads it; its last element is taken to be the user's own node.
        mOrgStructHierarchy = DbEventByOrgStructure.getMyOrgStructureHierarchy();
        mAdapter = new MLAdapter(this, this);
        mAdapter.forceTreeExpand(mOrgStructHierarchy);
        ListView listView = new ListView(this);
        listView.setDividerHeight(0);
        listView.setId(R.id.listview_edit_org_str);
        listView.setAdapter(mAdapter);
        ((android.view.ViewGroup) findViewById(R.id.activity_frame_layout)).addView(listView);
    }

    @Override
    public boolean isCheckEnabled(String itemId) {
        // the user's own node is not a subordinate
        return mOrgStructHierarchy.isEmpty() || !itemId.equals(mOrgStructHierarchy.get(mOrgStructHierarchy.size() - 1));
    }

    @Override
    public void onCheckedChanged(String itemId, boolean checkState) {
        // Unchecking is ignored, and the first check finishes the screen, so at most one
        // subordinate comes back.
        if (!checkState) return;
        // The name is looked up by id among the rows the adapter currently holds. If no row
        // matches, the id is returned with an empty name.
        String name = "";
        for (int i = 0; i < mAdapter.getCount(); i++) {
            MLItemModel item = mAdapter.getItem(i);
            if (item != null && itemId.equals(item.mId)) {
                name = item.mName;
                break;
            }
        }
        Intent data = new Intent();
        data.putExtra(EXTRAS_SELECTED_ITEMS, itemId);
        data.putExtra(EXTRAS_SELECTED_ITEM_NAME, name);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public ArrayList<String> getCheckedItemsIds() {
        // Nothing starts checked, so each visit begins with no subordinate selected.
        return new ArrayList<>();
    }

    @Override
    public ArrayList<MLItemModel> getItemsListByLevel(int level) {
        // Level 1 has its own query, and deeper levels are fetched by level number. Either result
        // is copied into a new ArrayList to match the provider's return type.
        return new ArrayList<>(level == 1 ? DbEventByOrgStructure.getOrganizationStructureByLevelOne()
                : DbEventByOrgStructure.getOrganizationStructure(level));
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.svm_event_links_choise_of_subordinate;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }
}
