/*
 * Hosts a screen with a toolbar and a tab strip over a view pager whose pages come from
 * MerchContentPagerAdapter. It reads an outlet card id and a facing place id from the launching
 * intent's extras. It hands both, with editing switched on, to the adapter, which builds the page
 * fragments and the tab titles.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.content;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.solroren.sw.SWE.R;

public class MerchContentActivity extends AppCompatActivity {

    public static final String FP_ID = "FpId";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_visit_new_photo);

        // A missing olCardId extra becomes -1, which the adapter still joins into its composite
        // id, giving "-1/" followed by the facing place id.
        long olCardId = getIntent().getExtras().getLong("olCardId", -1L);
        String fpId = getIntent().getExtras().getString(FP_ID);
        boolean isEditEnabled = true;

        Toolbar actionBarToolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(actionBarToolbar);
        getSupportActionBar().setTitle(R.string.label_facing_place_photo);
        actionBarToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        actionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.activity_tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerMain);
        MerchContentPagerAdapter pagerAdapter = new MerchContentPagerAdapter(getSupportFragmentManager(), this, olCardId, fpId, isEditEnabled);
        viewPager.setAdapter(pagerAdapter);
        // Tab labels come from the adapter's getPageTitle, so the adapter has to be set on the
        // pager before this call.
        tabLayout.setupWithViewPager(viewPager);
    }
}
