/*
 * Hosts the file content delivery screen by placing one FileContentDeliveryFragment into the
 * activity's frame layout when the activity is created. It also supplies the title resource and
 * the drawer state that ToolbarActivity asks for.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information;

import android.os.Bundle;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class ContentDeliveryInfoActivity extends ToolbarActivity {
    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // The tag lookup stops a second fragment from being added when the fragment manager
        // already holds one, for example after the activity is recreated from saved state.
        if (getSupportFragmentManager().findFragmentByTag(FileContentDeliveryFragment.TAG) == null) {
            FileContentDeliveryFragment fragment = FileContentDeliveryFragment.getInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment, FileContentDeliveryFragment.TAG)
                    .commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return com.solroren.sw.module.content.R.string.file_content_delivery_title;
    }


    @Override
    protected int getDrawerState(Bundle args) {
        return 1;
    }
}
