/*
 * Hosts OutletContactsFragment for one outlet on a toolbar screen titled with the contacts
 * caption, taking the outlet id from the EXTRA_OUTLET_ID intent extra.
 */
package com.solroren.sw.general.outlets;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class OutletContactsActivity extends ToolbarActivity {

	public static final String EXTRA_OUTLET_ID = "EXTRA_OUTLET_ID";

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {

		getSupportActionBar().setTitle(R.string.label_outlet_contacts_caption);

        hideInetAvailabilityView();

		// After recreation, the fragment manager restores the existing fragment, so a new one is
		// added only when the frame is empty; this avoids stacking duplicates.
		if(getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
			Bundle b = getIntent().getExtras();
            // getLong returns 0 when the extra is missing.
            long outletId = b.getLong(EXTRA_OUTLET_ID);
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, OutletContactsFragment.getInstance(outletId)).commit();
		} 
	}
	
	@Override
	protected boolean onBackPress() {
		// Logs the back action before the default back handling runs.
		Logger.log(Event.OrderFormOLContacts, Activity.Back);
		return super.onBackPress();
	}

	@Override
	public Integer getActivityNameId() {
		return R.string.label_outlet_contacts_caption;
	}

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }
}
