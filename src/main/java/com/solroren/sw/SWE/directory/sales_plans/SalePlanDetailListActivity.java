/*
 * Hosts the sale plan detail list: on first creation it puts a SalePlanDetailListFragment in the
 * activity frame, then hides the support action bar and the internet availability view.
 */
package com.solroren.sw.SWE.directory.sales_plans;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class SalePlanDetailListActivity extends ToolbarActivity {

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		
		// Skipped when the frame already holds a fragment, such as after recreation, so no second
		// list is stacked on top.
		if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
			SalePlanDetailListFragment fragment = new SalePlanDetailListFragment();
			
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.activity_frame_layout, fragment).commit();
		}

		getSupportActionBar().hide();
		hideInetAvailabilityView();
	}

	@Override
	public Integer getActivityNameId() {
		return null;
	}

	@Override
	protected int getDrawerState(Bundle savedInstanceState) {
		return 2;
	}
}
