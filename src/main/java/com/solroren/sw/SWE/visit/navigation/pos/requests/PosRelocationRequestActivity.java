/*
 * Hosts the POS relocation request screens in one frame. It starts with the request list, which
 * pushes install, deinstall or movement screens onto the back stack. The string constants are
 * intent extra keys, and the int constants are the request types the list switches on.
 */
package com.solroren.sw.SWE.visit.navigation.pos.requests;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.core.toolbar.ToolbarActivity;

public class PosRelocationRequestActivity extends ToolbarActivity {
    public static final String REQUEST_TYPE = "PosRelocationRequestActivity.POS_REQUEST_TYPE";
    public static final String OUTLET_ID = "PosRelocationRequestActivity.OUTLET_ID";
    public static final String POS_ID = "PosRelocationRequestActivity.POS_ID";
    public static final String POS_NAME = "PosRelocationRequestActivity.POS_NAME";
    public static final String POS_SERIAL_NUMBER = "PosRelocationRequestActivity.POS_SERIAL_NUMBER";
    public static final String REQUEST_ID = "PosRelocationRequestActivity.REQUEST_ID";
    public static final String EDIT_MODE = "PosRelocationRequestActivity.EDIT_MODEL";

    /**
     * Type codes stored under REQUEST_TYPE; REQUEST_UNKNOWN is used only as the list's field
     * default and matches no screen.
     */
    public static final int REQUEST_INSTALL     = 0;
    public static final int REQUEST_DEINSTALL   = 1;
    public static final int REQUEST_MOVEMENT    = 2;
    public static final int REQUEST_UNKNOWN     = -1;

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // Adds the list only on first creation; after recreation the frame already holds the
        // restored fragment, and adding again would replace it.
        if (fragment == null) {
            fragment = new PosRelocationListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, fragment).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports every start to the app's tracker, including returns from other activities.
        SalesWorksTracker.getInstance().activityStart(this);
    }

    @Override
    protected boolean onBackPress() {
        // On any of the three request screens, Back is handed to that screen's
        // onNavigationBackClick and the method returns false; on the list or any other fragment it
        // returns true.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (fragment instanceof PosRequestMoveFragment) {
            ((PosRequestMoveFragment) fragment).onNavigationBackClick();
            return false;
        } else if (fragment instanceof PosRequestInstallFragment) {
            ((PosRequestInstallFragment) fragment).onNavigationBackClick();
            return false;
        } else if (fragment instanceof PosRequestUninstallFragment) {
            ((PosRequestUninstallFragment) fragment).onNavigationBackClick();
            return false;
        }
        return true;
    }
}
