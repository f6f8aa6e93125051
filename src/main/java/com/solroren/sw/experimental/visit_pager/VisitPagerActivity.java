/*
 * Sets the locale, then shows the visit screens in a ViewPager built in code, with an adapter fed
 * by the launching intent's extras.
 */
package com.solroren.sw.experimental.visit_pager;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.solroren.sw.corelib.utils.SWECore;

public class VisitPagerActivity extends FragmentActivity {

    private VisitPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SWECore.setLocale(this);

        ViewPager pager = new ViewPager(this);
        // The pager needs an id because the adapter attaches its fragments to the container by id.
        pager.setId(20140519);

        mAdapter = new VisitPagerAdapter(getSupportFragmentManager(), getIntent().getExtras());
        pager.setAdapter(mAdapter);

        setContentView(pager);
    }
}
