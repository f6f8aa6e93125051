/*
 * Hosts QuestionnairesForMerchFragment in the corelib activity frame. It hides its own support
 * action bar and the internet availability view, and logs a QuestionnairesForMerch Back event
 * before the base back handling.
 */
package com.solroren.sw.module.questionnaire.quest_for_merch;

import android.os.Bundle;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class QuestionnairesForMerchActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Adds the fragment only if none is restored in the frame, which avoids duplicates after
        // recreation.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            final QuestionnairesForMerchFragment fragment = new QuestionnairesForMerchFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment).commit();
        }

        getSupportActionBar().hide();
        hideInetAvailabilityView();
    }

    @Override
    protected void startTrack() {
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.QuestionnairesForMerch, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public Integer getActivityNameId() {
        // Always the leader label. The fragment chooses its own toolbar title by module mode.
        return com.solroren.sw.module.questionnaire.R.string.label_main_menu_questionnaires_for_leader;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }
}
