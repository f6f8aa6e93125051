/*
 * Hosts the main menu screen: on creation it refreshes device info, places MainBoardFragment in
 * the main frame and looks for visits left unfinished. When a visit screen returns with success,
 * it starts a forced synchronization. It also reports each start to the tracker.
 */
package com.solroren.sw.builders.ui.main_board;

import android.content.Intent;
import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.SWE.biz.visit.VisitRecoverer;
import com.solroren.sw.SWE.force_synchronization.ForceSynchronizationHelper;
import com.solroren.sw.core.DeviceInfoHelper;

public class MainBoardActivity extends BaseActionBarFrAct
{
    /**
     * Request code checked in onActivityResult; a result counts only when it arrives under this
     * code together with RESULT_OK.
     */
    public static final int VISIT_REQUEST = 0;

    @Override
    public void onCreateAct(Bundle savedInstanceState)
    {
		DeviceInfoHelper.updateDeviceInfo(this);
		setContentView(R.layout.common_frg_layout);
        // replace removes whatever fragment the frame already holds, so the frame shows a single
        // main board.
        getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, new MainBoardFragment()).commit();
        recoverPossibleFailedVisits();
    }

    /**
     * Recover unfinished visits, if any exist
     */
    public final void recoverPossibleFailedVisits()
    {
        VisitRecoverer.actionIfUnfinishedExisting(this);
    }

    @Override
    public void onInitActionBar()
    {
        getSWActionBar()
                .setCapture(R.string.label_main_menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ((requestCode == VISIT_REQUEST) && (resultCode == RESULT_OK))
        {
            ForceSynchronizationHelper.checkAndStartSyncronization(this);
        }
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        // Each start of the screen, including a return to it, is reported to the tracker.
        SalesWorksTracker.getInstance().activityStart(this);
    }    
}
