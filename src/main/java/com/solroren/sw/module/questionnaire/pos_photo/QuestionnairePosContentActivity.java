/*
 * Hosts the POS content screen: it sets the content layout, titles the action bar with the content
 * label, and places one QuestionnairePosContentFragment into the frame layout.
 */
package com.solroren.sw.module.questionnaire.pos_photo;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solroren.sw.module.questionnaire.R;

public class QuestionnairePosContentActivity extends AppCompatActivity {
    /**
     * Key for the POS id. The content and viewer screens use it for intent extras, saved state and
     * fragment arguments.
     */
    public static final String QUESTIONNAIRE_POS_IMAGES_ID = "QUESTIONNAIRE_POS_IMAGES_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questionnaire_act_content_layout);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(com.solroren.sw.module.content.R.string.label_content);
        }
        // On recreation the fragment manager restores the previous fragment, so a new one is added
        // only when the frame is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_frame_layout) == null) {
            final QuestionnairePosContentFragment questionnairePosContentFragment = new QuestionnairePosContentFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame_layout, questionnairePosContentFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back. The result is still the one super returns.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
