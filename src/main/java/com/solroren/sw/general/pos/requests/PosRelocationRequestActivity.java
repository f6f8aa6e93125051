/*
 * Hosts the POS relocation screens in one frame. On first creation it puts a
 * PosRelocationListFragment there, and that fragment reads the launch extras named by the keys
 * below and swaps in the request detail fragments. A back press goes to an open move, install or
 * uninstall fragment, which handles its own navigation; otherwise it is logged and left to the
 * base class.
 */
package com.solroren.sw.general.pos.requests;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class PosRelocationRequestActivity extends ToolbarActivity {

    /**
     * Intent extra keys; the list fragment reads the type, outlet, review-mode and three POS keys
     * from this activity's intent.
     */
    public static final String REQUEST_TYPE = "PosRelocationRequestActivity.POS_REQUEST_TYPE";
    public static final String OUTLET_ID = "PosRelocationRequestActivity.OUTLET_ID";
    public static final String REQUEST_ID = "PosRelocationRequestActivity.REQUEST_ID";
    public static final String POS_ID = "PosRelocationRequestActivity.POS_ID";
    public static final String POS_NAME = "PosRelocationRequestActivity.POS_NAME";
    public static final String POS_SERIAL_NUMBER = "PosRelocationRequestActivity.POS_SERIAL_NUMBER";
    public static final String REVIEW_MODE = "PosRelocationRequestActivity.REVIEW_MODE";
    public static final String EDIT_MODE = "PosRelocationRequestActivity.EDIT_MODEL";

    /**
     * Values of the REQUEST_TYPE extra, matched by the list fragment's switches; REQUEST_REPAIR
     * has no list query or request screen there.
     */
    public static final int REQUEST_INSTALL = 0;
    public static final int REQUEST_DEINSTALL = 1;
    public static final int REQUEST_MOVEMENT = 2;
    public static final int REQUEST_REPAIR = 3;
    public static final int REQUEST_UNKNOWN = -1;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        // Adds the list only when the frame is empty, so after recreation the restored fragment,
        // possibly a detail screen, is kept rather than replaced.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            PosRelocationListFragment fragment = new PosRelocationListFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment)
                    .commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        // Returns the install label for every request type; the list fragment sets its own
        // type-specific toolbar title.
        return R.string.label_pos_request_install;
    }

    @Override
    protected boolean onBackPress() {
        // For the three request fragments, their own back handling runs and false is returned; any
        // other fragment, including the list, logs the back event and returns true.
        Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (curFragment instanceof PosRequestMoveFragment) {
            ((PosRequestMoveFragment)curFragment).onNavigationBackClick();
            return false;
        } else if (curFragment instanceof PosRequestInstallFragment) {
            ((PosRequestInstallFragment)curFragment).onNavigationBackClick();
            return false;
        } else if (curFragment instanceof PosRequestUninstallFragment) {
            ((PosRequestUninstallFragment)curFragment).onNavigationBackClick();
            return false;
        } else {
            Logger.log(Event.PosRelocationList, Activity.Back);
            return true;
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

}
