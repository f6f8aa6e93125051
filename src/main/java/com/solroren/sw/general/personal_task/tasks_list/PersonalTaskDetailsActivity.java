/*
 * Hosts a single PersonalTaskDetailsFragment for one task id, with the toolbar and toolbar group
 * hidden. getIntent stores the id in an extra, and onCreateActivity reads it back and creates the
 * fragment only when the frame is empty. Back presses reach the fragment before the base handling
 * runs.
 */
package com.solroren.sw.general.personal_task.tasks_list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class PersonalTaskDetailsActivity extends ToolbarActivity {

    public static final String EXTRAS_PERSONAL_TASK_ID_TAG = "OutletTaskDetailsActivity.EXTRAS_PERSONAL_TASK_ID_TAG";
    private FragmentManager mFragmentManager;

    /**
     * Pairs with onCreateActivity, which reads the id back under the same key.
     */
    public static Intent getIntent(Context context, String taskId){
        Intent intent = new Intent(context, PersonalTaskDetailsActivity.class);
        intent.putExtra(EXTRAS_PERSONAL_TASK_ID_TAG, taskId);
        return intent;
    }
    @Override
    protected void onCreateActivity(@Nullable Bundle state) {
        mFragmentManager = getSupportFragmentManager();

        mActivityToolbar.setVisibility(View.GONE);
        mTollbarGroup.setVisibility(View.GONE);

        final Bundle extras = getIntent().getExtras();
        PersonalTaskDetailsFragment mPersonalTaskDetailsFragment;
        // With no extras the id is null and is still passed to the fragment.
        String personalTaskId = extras != null ? extras.getString(EXTRAS_PERSONAL_TASK_ID_TAG) : null;

        // After recreation the fragment manager has already restored the fragment into the frame,
        // so a new one is created only on first launch; otherwise a fresh fragment would replace
        // the restored one.
        if ((mPersonalTaskDetailsFragment = (PersonalTaskDetailsFragment) mFragmentManager
                .findFragmentById(R.id.activity_frame_layout)) == null) {

            mPersonalTaskDetailsFragment = PersonalTaskDetailsFragment.getInstance(personalTaskId);

            mFragmentManager
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, mPersonalTaskDetailsFragment)
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (fragment != null && fragment instanceof PersonalTaskDetailsFragment) {
            ((PersonalTaskDetailsFragment) fragment).onNavigationBackClick();
        }
        // The fragment is notified, but the returned value always comes from the base class.
        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(final Bundle state) {
        return 1;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
