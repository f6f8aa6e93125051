/*
 * Hosts one UplListFragment in the activity frame with the action bar hidden, and chooses the
 * drawer state from the UplModel in the ITEM extra.
 */
package com.solroren.sw.SWE.directory.upl;

import android.os.Bundle;

import com.solroren.dbProviders.mainDb.SWE.directory.upl.UplModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;

public class UplListActivity extends ToolbarActivity {
    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        // Adding only into an empty frame keeps a restored fragment from being duplicated.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, new UplListFragment()).commit();
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        // The ITEM extra must be present, or this cast and dereference throw. Product UPLs return
        // 2 and every other object type returns 1.
        EUplObjectType type = EUplObjectType.fromInt(((UplModel) getIntent().getSerializableExtra(UplListFragment.ITEM)).uplObjectType);
        return type == EUplObjectType.eUplObjectTypeProducts ? 2 : 1;
    }

}
