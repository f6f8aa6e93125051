/*
 * Hosts QuestionnairePosPhotoViewerFragment for one POS id and switches between normal and
 * full-screen modes. Each tap in the fragment calls onChangeState through the ChangeStateActionBar
 * interface, which flips mIsFullScreen and then applies the window flags and action-bar
 * visibility. The mode is saved in the bundle and reapplied on recreation.
 */
package com.solroren.sw.module.questionnaire.pos_photo;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solroren.sw.module.questionnaire.R;

public class QuestionnairePosPhotoViewerActivity extends AppCompatActivity implements QuestionnairePosPhotoViewerFragment.ChangeStateActionBar {
    private static final String BUNDLE_IS_FULL_SCREEN = "BUNDLE_IS_FULL_SCREEN";

    /**
     * False means normal mode with the action bar shown. Every change goes through onChangeState,
     * which flips this first.
     */
    private boolean mIsFullScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved value is inverted so that the toggle restores it. For example, saved true
            // becomes false here, onChangeState flips it back to true, and the bars are hidden.
            mIsFullScreen = !savedInstanceState.getBoolean(BUNDLE_IS_FULL_SCREEN, false);
            onChangeState();
        }
        setContentView(R.layout.questionnaire_act_content_layout);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(com.solroren.sw.module.content.R.string.label_content);
        }
        // The fragment is looked up by its tag, so a restored viewer fragment is reused instead of
        // being replaced.
        if (getSupportFragmentManager().findFragmentByTag(QuestionnairePosPhotoViewerFragment.BUNDLE_FRAGMENTS_TAG) == null) {
            // A missing extra gives id 0 here, unlike the -1 default in
            // QuestionnairePosContentFragment.
            QuestionnairePosPhotoViewerFragment fragment = QuestionnairePosPhotoViewerFragment.getInstance(getIntent().getIntExtra(QuestionnairePosContentActivity.QUESTIONNAIRE_POS_IMAGES_ID, 0));
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame_layout, fragment, QuestionnairePosPhotoViewerFragment.BUNDLE_FRAGMENTS_TAG).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_IS_FULL_SCREEN, mIsFullScreen);
    }

    @Override
    public void onChangeState() {
        // Flips the mode before applying it, so the value saved in onSaveInstanceState always
        // matches what is on screen.
        mIsFullScreen = !mIsFullScreen;
        if (mIsFullScreen) {
            hideActionBars();
        } else {
            showActionBars();
        }
    }

    private void showActionBars() {
        // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN. Showing therefore clears one flag
        // and sets the other, and hiding reverses both.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getSupportActionBar().show();
    }

    private void hideActionBars() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getSupportActionBar().hide();
    }
}
