/*
 * Shows one SignatureFragment in a toolbar screen with the action bar, network indicator and
 * drawer all disabled. On back press it has the fragment save the drawing. It then returns
 * RESULT_OK with the launching intent, so the caller gets back the same extras it sent.
 */
package com.solroren.sw.module.questionnaire.signature;

import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class SignatureActivity extends ToolbarActivity {

    public static final String EXTRAS_KEY_IS_REVIEW = "EXTRAS_KEY_IS_REVIEW";
    public static final String EXTRAS_KEY_MDB_ENTITY_ID = "EXTRAS_KEY_MDB_ENTITY_ID";
    public static final String EXTRAS_KEY_MDB_ENTITY_TYPE_ID = "EXTRAS_KEY_MDB_ENTITY_TYPE_ID";

    private FragmentManager mFragmentManager;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {

        getSupportActionBar().hide();
        hideInetAvailabilityView();

        mFragmentManager = getSupportFragmentManager();
        Fragment activeFragment = mFragmentManager.findFragmentById(R.id.activity_frame_layout);
        // Adds the fragment only when the frame is empty, so a fragment restored after recreation
        // keeps its state instead of being replaced.
        if (activeFragment == null) {
            mFragmentManager.beginTransaction()
                    .replace(R.id.activity_frame_layout, new SignatureFragment())
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        // The cast relies on the frame holding the SignatureFragment added in onCreateActivity.
        SignatureFragment fr = (SignatureFragment) mFragmentManager.findFragmentById(R.id.activity_frame_layout);
        fr.saveSignature();
        setResult(RESULT_OK, getIntent());
        return true;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }
}
