/*
 * Hosts the attendee detail screen. It shows a single frame layout, sets up the action bar with an
 * up arrow and the attendee title, and places an AttendeesFragment in the frame. The up arrow and
 * the system back button both record the same Attendees/Back log event as the screen closes.
 */
package com.solroren.sw.supervisor.attendees;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;

public class AttendeesActivity extends SWAppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.svm_simple_frame_layout);
        
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_HOME_AS_UP);
        bar.setTitle(R.string.svm_attendee_title);
        
        // The frame is filled only when it holds no fragment yet. After a configuration change the
        // fragment manager has already restored the earlier fragment, and replacing it again would
        // create a second instance.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.main_frame);
        if (fragment == null) {
            fragment = new AttendeesFragment();
            fragmentManager.beginTransaction()
                .replace(R.id.main_frame, fragment).commit();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                Logger.log(Event.Attendees, Activity.Back);
                // Up closes this activity directly rather than navigating to a parent screen;
                // returning true keeps the superclass from handling the same press.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public Integer getActivityNameId()
    {
        return R.string.svm_attendee_title;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Logger.log(Event.Attendees, Activity.Back);
    }
}
