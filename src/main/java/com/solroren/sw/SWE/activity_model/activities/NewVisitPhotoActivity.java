/*
 * Shows visit photos for one outlet card as tabs. The card id, an edit flag and two per-visit
 * photo limits are read from the launching Intent and passed to NewVisitPhotoPagerAdapter, and the
 * TabLayout mirrors that adapter's pages. Two helpers run the SQL statements returned by
 * DbContentFiles.ContentController to save or cancel pending image content changes.
 */
package com.solroren.sw.SWE.activity_model.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.content.db.DbContentFiles;
import com.solroren.sw.core.db.collection.DbBase;

public class NewVisitPhotoActivity extends AppCompatActivity {

    private long mOlCardId;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private NewVisitPhotoPagerAdapter mPagerAdapter;
    private boolean isEditEnabled;
    public static final String STARTED_FROM_OUTLET_MENU = "StartedFromOlMenu";
    public static final String PHOTOS_OF_THE_VISIT_LIMITS = "PhotoOfTheVisitLimits";
    private Toolbar mActivityToolbar;
    private static final int UNLIMITED_PHOTO_OF_THE_VISIT = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_visit_new_photo);
        // getExtras() must be non-null here; a missing olCardId falls back to -1.
        mOlCardId = getIntent().getExtras().getLong("olCardId", -1);
        // Editing is allowed unless the STARTED_FROM_OUTLET_MENU extra holds a non-empty string; a
        // missing extra also leaves editing on.
        isEditEnabled = TextUtils.isEmpty(getIntent().getExtras().getString(STARTED_FROM_OUTLET_MENU));
        int[] photosOfTheVisitLimits = getIntent().getExtras().getIntArray(PHOTOS_OF_THE_VISIT_LIMITS);
        if (photosOfTheVisitLimits == null) {
            // no limits by default
            photosOfTheVisitLimits = new int[]{UNLIMITED_PHOTO_OF_THE_VISIT, UNLIMITED_PHOTO_OF_THE_VISIT};
        }
        mActivityToolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(mActivityToolbar);
        getSupportActionBar().setTitle(R.string.label_visit_photo);
        mActivityToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        // The toolbar's up arrow behaves like the back key.
        mActivityToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTabLayout = (TabLayout) findViewById(R.id.activity_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.viewPagerMain);
        mPagerAdapter = new NewVisitPhotoPagerAdapter(getSupportFragmentManager(), NewVisitPhotoActivity.this, mOlCardId, isEditEnabled, photosOfTheVisitLimits);
        mViewPager.setAdapter(mPagerAdapter);
        // Called after setAdapter so that the tabs are built from the adapter's pages.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void saveImageContentChanges() {
        // Runs each statement in the order returned, passing null to getSQLtoSave; cancelling
        // below works the same way with getSQLtoCancel.
        for (String sql : new DbContentFiles.ContentController().getSQLtoSave(null)) {
            DbBase.execute(sql);
        }
    }

    private void cancelImagesContentChanges() {
        for (String sql : new DbContentFiles.ContentController().getSQLtoCancel(null)) {
            DbBase.execute(sql);
        }
    }
}
