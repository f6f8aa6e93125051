/*
 * Hosts the form for a single outlet or contragent request, chosen from the request type in the
 * launching intent's extras. The form fragment is added only when the frame is empty, so a
 * recreated activity keeps its restored fragment. Back presses are handed to whichever form is
 * shown.
 */
package com.solroren.sw.SWE.ol_ca_requests;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class RequestActivity extends ToolbarActivity
{
    /**
     * Intent extra keys read in onCreateActivity; any of the id extras may be absent, in which
     * case null or 0L is used.
     */
    public static final String BUNDLE_KEY_REQUEST_ID = "BUNDLE_KEY_REQUEST_ID";
    public static final String BUNDLE_KEY_REQUEST_TYPE = "BUNDLE_KEY_REQUEST_TYPE";
    public static final String BUNDLE_KEY_CA_REQUEST_ID = "BUNDLE_KEY_CA_REQUEST_ID";
    public static final String BUNDLE_KEY_PCOMP_ID = "BUNDLE_KEY_PCOMP_ID";
    public static final String BUNDLE_KEY_OUTLET_ID = "BUNDLE_KEY_OUTLET_ID";
    public static final String BUNDLE_KEY_IS_VIEW_MODE = "BUNDLE_KEY_IS_VIEW_MODE";

    @Override
    protected void onCreateActivity(@Nullable Bundle bundle)
    {
        Bundle extras = getIntent().getExtras();
        // With no extras at all, the type defaults to OutletCreate; if extras exist but lack the
        // type, getInt yields 0.
        int requestType = extras != null ? extras.getInt(BUNDLE_KEY_REQUEST_TYPE) : ERequestType.OutletCreate.getId();
        String requestId = extras != null ? extras.getString(BUNDLE_KEY_REQUEST_ID) : null;
        String caRequestId = extras != null ? extras.getString(BUNDLE_KEY_CA_REQUEST_ID) : null;
        String pcompId = extras != null ? extras.getString(BUNDLE_KEY_PCOMP_ID) : null;
        long outletId = extras != null ? extras.getLong(BUNDLE_KEY_OUTLET_ID, 0L) : 0L;
        boolean isViewMode = extras != null ? extras.getBoolean(BUNDLE_KEY_IS_VIEW_MODE) : false;

        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // Checking for an existing form keeps a recreated activity from adding a second one over
        // the restored fragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (fragment == null)
        {
            // Outlet create and edit open OutletRequestFormFragment; every other type value,
            // including 0 from a missing extra, opens ContragentRequestFormFragment.
            if (requestType == ERequestType.OutletCreate.getId() || requestType == ERequestType.OutletEdit.getId())
            {
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout,
                        OutletRequestFormFragment.newInstance(requestType, requestId, outletId, isViewMode, caRequestId)).commit();
            } else
            {
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout,
                        ContragentRequestFormFragment.newInstance(requestType, pcompId, requestId, isViewMode)).commit();
            }
        }

    }

    @Override
    public Integer getActivityNameId()
    {
        return null;
    }

    @Override
    protected boolean onBackPress()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // Back is routed to the form's own back handling, and false is returned instead of running
        // the base handler. The base handler runs only when neither form is in the frame.
        if (fragment instanceof OutletRequestFormFragment)
        {
            ((OutletRequestFormFragment) fragment).onNavigationBackClick();
            return false;
        }
        if(fragment instanceof ContragentRequestFormFragment)
        {
            ((ContragentRequestFormFragment) fragment).onNavigationBackClick();
            return false;
        }

        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle extras)
    {
        // The drawer is locked closed whatever the extras hold.
        return DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }
}
