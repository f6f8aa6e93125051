/*
 * Hosts the merchandiser questionnaire list fragment in the toolbar activity's frame layout and
 * hides the support action bar.
 */
package com.solroren.sw.general.questionnaire.quest_for_merch;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.toolbar.ToolbarActivity;

public class QuestionnairesForMerchActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        Fragment questionnairesForMerchListFragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // A fragment that the fragment manager restores after recreation is reused; adding one
        // only when none exists keeps a second list from being stacked over it.
        if (questionnairesForMerchListFragment == null) {
            questionnairesForMerchListFragment = new QuestionnairesForMerchFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, questionnairesForMerchListFragment).commit();
        }

        getSupportActionBar().hide();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }
}
