/*
 * Hosts the directories board screen: it places a single DirectoriesBoardFragment in the activity
 * frame and supplies the board title and drawer state to the toolbar base class. It logs an Open
 * event each time the screen starts and a Back event on back press.
 */
package com.solroren.sw.SWE.directory;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class DirectoriesBoardActivity extends ToolbarActivity {

    private FragmentManager mFragmentManager;

    @Override
    protected void onCreateActivity(final Bundle savedInstanceState) {
        mFragmentManager = getSupportFragmentManager();

        DirectoriesBoardFragment directoriesBoardFragment = (DirectoriesBoardFragment) mFragmentManager
                .findFragmentById(R.id.activity_frame_layout);

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation and two boards never stack in the frame.
        if (directoriesBoardFragment == null) {
            directoriesBoardFragment = new DirectoriesBoardFragment();

            mFragmentManager.beginTransaction()
                    .replace(R.id.activity_frame_layout, directoriesBoardFragment)
                    .commit();
        }

    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_directory_board_title;
    }

    @Override
    protected int getDrawerState(final Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(Event.Directories, Activity.Open);
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.Directories, Activity.Back);
        return super.onBackPress();
    }
}
