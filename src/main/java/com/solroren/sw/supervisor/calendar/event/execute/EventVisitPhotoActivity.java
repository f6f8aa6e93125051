/*
 * Shows the photos of one event visit session on a tabbed screen. onCreate reads the session id,
 * review flag, outlet-menu marker and photo limits from the launching intent's extras and passes
 * them to an EventVisitPhotoPagerAdapter. It then binds that adapter to the ViewPager and the
 * TabLayout. Creating, opening and leaving the screen are each logged under the EventVisitPhoto
 * event.
 */
package com.solroren.sw.supervisor.calendar.event.execute;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;

public class EventVisitPhotoActivity extends SWAppCompatActivity {

    /**
     * Extras key for an int array of photo limits, indexed by pager position.
     */
    public final static String PHOTOS_OF_THE_EVENT_VISIT_LIMITS = "PhotoOfTheVisitLimits";
    public final static String STARTED_FROM_OUTLET_MENU = "StartedFromOlMenu";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_visit_new_photo);
        // The intent must carry extras, since every value below is read from this bundle.
        final Bundle arg = getIntent().getExtras();
        String sessionId = arg.getString("EXTRAS_SESSION_ID");
        boolean isReviewMode = arg.getBoolean("EXTRA_KEY_REVIEW_MODE");
        // True when the extra is absent or an empty string, and false when it holds any text; the
        // adapter uses this value as its edit flag.
        boolean startedFromOutletMenu = TextUtils.isEmpty(arg.getString(STARTED_FROM_OUTLET_MENU));
        int[] photosLimits = arg.getIntArray(PHOTOS_OF_THE_EVENT_VISIT_LIMITS);
        // Without limits, the single page gets a limit of 0 (index 0 of {0, 0}).
        if (photosLimits == null)
            photosLimits = new int[]{0, 0};
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.label_visit_photo);
        toolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        // The up arrow goes through onBackPressed so the Back event is logged before the screen
        // closes.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        TabLayout tabLayout = findViewById(R.id.activity_tab_layout);
        ViewPager viewPager = findViewById(R.id.viewPagerMain);
        EventVisitPhotoPagerAdapter pagerAdapter =
                new EventVisitPhotoPagerAdapter(getSupportFragmentManager(), this, sessionId, startedFromOutletMenu, photosLimits, isReviewMode);
        viewPager.setAdapter(pagerAdapter);

        // Give the TabLayout the ViewPager
        tabLayout.setupWithViewPager(viewPager);
        Logger.log(Event.EventVisitPhoto, Activity.Create);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(Event.EventVisitPhoto, Activity.Open);
    }

    @Override
    public void onBackPressed() {
        Logger.log(Event.EventVisitPhoto, Activity.Back);
        super.onBackPressed();
    }

    /**
     * Returns null, so no activity name id is supplied to the tracking base class.
     */
    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
