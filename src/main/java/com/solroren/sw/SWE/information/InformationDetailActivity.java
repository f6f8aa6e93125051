/*
 * Hosts InformationDetailFragment for a single information item, using the item name passed in the
 * intent as the toolbar title. Back presses and the toolbar home button both log the same back
 * event before default handling runs.
 */
package com.solroren.sw.SWE.information;

import android.os.Bundle;
import android.view.MenuItem;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class InformationDetailActivity extends ToolbarActivity {

    public static final String EXTRAS_FILE_EXPANSION = "InformationDetailActivity.EXTRAS_FILE_EXPANSION";
    public static final String EXTRAS_INFORMATION_IMAGE_URL = "InformationDetailActivity.INFORMATION_IMAGE_URL";
    public static final String EXTRAS_INFORMATION_NAME = "InformationDetailActivity.EXTRAS_INFORMATION_NAME";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Requires the starting intent to carry extras; without them getExtras() returns null and
        // this line throws.
        String infoName = getIntent().getExtras().getString(EXTRAS_INFORMATION_NAME);

        getSupportActionBar().setTitle(infoName);

        // After recreation the fragment manager restores the previous fragment, so a new one is
        // added only on first creation to avoid duplicates.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, new InformationDetailFragment()).commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.InformationDetail, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button logs the same back event as a hardware back press; the super call
        // still performs the navigation.
        if (item.getItemId() == android.R.id.home) {
            Logger.log(Event.InformationDetail, Activity.Back);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }
}
