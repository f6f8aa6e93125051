/*
 * Shows the content files of a presentation in a simple frame layout with a titled, Up-enabled
 * action bar, hosting a single ContentFragment that reads its ids from this activity's intent.
 * Both the Up button and the system Back log the same PresentationContent Back event as the
 * activity closes.
 */
package com.solroren.sw.supervisor.presentation;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;

public class ContentActivity extends SWAppCompatActivity {

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.svm_simple_frame_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.svm_content_title);
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        // Looking the fragment up by tag first reuses the one the FragmentManager keeps after
        // recreation, so a second copy is not placed over it.
        ContentFragment fragment = (ContentFragment) getSupportFragmentManager()
                .findFragmentByTag(ContentFragment.FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ContentFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_frame, fragment, ContentFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.svm_content_title;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow turned on by DISPLAY_HOME_AS_UP; it simply finishes
        // this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            Logger.log(Event.PresentationContent, Activity.Back);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The event is logged after super, so it is recorded even though the activity is already
        // finishing.
        Logger.log(Event.PresentationContent, Activity.Back);
    }
}
