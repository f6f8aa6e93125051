/*
 * Hosts OLAddSubjectTypesFragment, which shows a list of subject types to check and returns the
 * chosen ids. It attaches the fragment once, hides the support action bar, and reports a cancelled
 * result when the user goes back.
 */
package com.solroren.sw.SWE.synchronization.outlet_set_limitation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.toolbar.ToolbarActivity;

/**
 * Activity for subject types choosing
 */
public class OLAddSubjectTypesActivity extends ToolbarActivity {

	@Override
	protected int getDrawerState(Bundle savedInstanceState) {
		return 1;
	}

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only when the frame is empty; this keeps two copies from stacking.
		if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, new OLAddSubjectTypesFragment()).commit();
		}

		ActionBar actionBar = getSupportActionBar();
		// The hosted fragment sets its own toolbar title and menu, so the activity's action bar is
		// not used.
		if (actionBar != null) actionBar.hide();
	}

	@Override
	protected boolean onBackPress() {
		// Going back returns RESULT_CANCELED, so the caller keeps its earlier selection; only the
		// fragment's done action returns RESULT_OK.
		setResult(Activity.RESULT_CANCELED);
		return true;
	}
}
