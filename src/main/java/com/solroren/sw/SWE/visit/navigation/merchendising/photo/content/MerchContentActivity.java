/*
 * Hosts a two-tab pager of start and end content for one facing place of an outlet, with editing
 * turned on for both tabs. onCreate reads the outlet id, the facing place id and the starting tab
 * from the intent extras, then sets up the toolbar. It then builds the adapter, binds the tabs to
 * the pager and selects the starting page. The adapter variant depends on the mobile module mode,
 * and create, start and back events are all logged under the same event.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.photo.content;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class MerchContentActivity extends SWAppCompatActivity {
    /**
     * Intent extra key for the facing place id, which is passed to the adapter as placing_id.
     */
    public static final String FP_ID = "FpId";
    public static final String CONTENT_TYPE = "ContentType";

    /**
     * Values for CONTENT_TYPE are used directly as pager positions, so 0 opens the first (start)
     * page and 1 the second (end) page, in the adapter's EntityArg order.
     */
    public static final int CONTENT_BEFORE = 0;
    public static final int CONTENT_AFTER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_visit_new_photo);
        // A missing outlet id falls back to -1, which then becomes part of the content key, for
        // example "-1/A7".
        long outlet_id = getIntent().getExtras().getLong("KEY_OLCARD_ID", -1);
        String placing_id = getIntent().getExtras().getString(FP_ID);
        int initialScreen = getIntent().getExtras().getInt(CONTENT_TYPE, CONTENT_BEFORE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.label_facing_place_photo);
        toolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());


        TabLayout tabLayout = (TabLayout) findViewById(R.id.activity_tab_layout);
        ViewPager pager = (ViewPager) findViewById(R.id.viewPagerMain);

        // In SalesWorks mode the title resource id is passed on, so each page fragment gets a
        // bundle title. In any other mode the adapter's title id stays 0 and fragments are created
        // without one.
        pager.setAdapter(Preferences.getObj().getMMMode() ==  MobileModuleMode.SalesWorks
                ? new MerchContentPagerAdapter(getSupportFragmentManager(), this, outlet_id, placing_id, true, R.string.label_facing_place_photo)
                : new MerchContentPagerAdapter(getSupportFragmentManager(), this, outlet_id, placing_id, true));
        tabLayout.setupWithViewPager(pager);
        // This must come after setAdapter. Without CONTENT_TYPE the pager opens on CONTENT_BEFORE.
        pager.setCurrentItem(initialScreen);
        Logger.log(Event.FacingPlacePhoto, Activity.Create);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(Event.FacingPlacePhoto, Activity.Open);
    }

    @Override
    public void onBackPressed() {
        Logger.log(Event.FacingPlacePhoto, Activity.Back);
        super.onBackPressed();
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_facing_place_photo;
    }
}
