/*
 * Shows a two-tab photo screen for one card id inside a toolbar activity that has a navigation
 * drawer. onCreateActivity reads the card id, an edit flag and per-tab photo limits from the
 * intent extras. It passes them to the pager adapter, binds the tabs to the pager, then wires a
 * drawer toggle to the toolbar. The other lifecycle callbacks log create, open and back events and
 * keep the toggle in step with configuration changes.
 */
package com.solroren.sw.SWE.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.OnNavigationDrawerListener;
import com.solroren.sw.SWE.visit.navigation.biz.DrawerUtil;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class NewVisitPhotoActivity extends ToolbarActivity implements OnNavigationDrawerListener {
	/**
	 * Extra key whose presence with any non-empty string value turns editing off (see the
	 * isEditEnabled assignment below).
	 */
	public static final String STARTED_FROM_OUTLET_MENU = "StartedFromOlMenu";
	/**
	 * Extra key for an int array of photo limits, read by the adapter by tab position, so it needs
	 * at least two entries.
	 */
	public static final String PHOTOS_OF_THE_VISIT_LIMITS = "PhotoOfTheVisitLimits";
	private ViewPager mViewPager;
	private TabLayout mTabLayout;
	private NewVisitPhotoPagerAdapter mPagerAdapter;
	private long mOlCardId;
	private boolean isEditEnabled;
	private ActionBarDrawerToggle mDrawerToggle;

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {

		setActivityLayout(R.layout.act_visit_new_photo);

		// The launching intent must carry extras, since getExtras() is dereferenced directly; a
		// missing card id falls back to -1.
		mOlCardId = getIntent().getExtras().getLong("KEY_OLCARD_ID", -1);
		// Editing is on only when the extra is absent or empty; for example a value of "1" gives
		// isEditEnabled == false.
		isEditEnabled = TextUtils.isEmpty(getIntent().getExtras().getString(STARTED_FROM_OUTLET_MENU));
		int[] photosLimits = getIntent().getExtras().getIntArray(PHOTOS_OF_THE_VISIT_LIMITS);

		// The zero default covers both tab positions, so the adapter's per-position lookup stays
		// in bounds when no limits were passed.
		photosLimits = photosLimits == null ? new int[]{0, 0} : photosLimits;

		mTabLayout = findViewById(R.id.activity_tab_layout);
		mViewPager = findViewById(R.id.viewPagerMain);
		mPagerAdapter = new NewVisitPhotoPagerAdapter(getSupportFragmentManager(),
				this, mOlCardId, isEditEnabled, photosLimits);
		mViewPager.setAdapter(mPagerAdapter);
		// setupWithViewPager takes tab titles from the adapter's getPageTitle, so the adapter must
		// be set on the pager first.
		mTabLayout.setupWithViewPager(mViewPager);

		Logger.log(Event.VisitFormPhotos, Activity.Create);

		// The two zeros fill the toggle's open and close content-description string resource
		// parameters.
		mDrawerToggle = new ActionBarDrawerToggle(
				this,
				getDrawerLayout(),
				mActivityToolbar,
				0,
				0);

		mDrawerToggle.setDrawerIndicatorEnabled(true);
		getDrawerLayout().setDrawerListener(mDrawerToggle);
		// syncState makes the toolbar indicator match the drawer's current open or closed state.
		mDrawerToggle.syncState();
	}

	@Override
	protected void onStart() {
		Logger.log(Event.VisitFormPhotos, Activity.Open);
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActivityToolbar.setTitle( R.string.label_visit_photo);
	}

	@Override
	public DrawerLayout getDrawerLayout(){
		return super.getDrawerLayout();
	}

	@Override
	protected void initNavigationPanel(FrameLayout container) {
		super.initNavigationPanel(container);

		DrawerUtil.setDrawer(container, this, mDrawerLayout, false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle exists only once onCreateActivity has run, hence the null check.
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onBackPressedSuper() {
		Logger.log(Event.VisitFormPhotos, Activity.Back);
		super.onBackPressedSuper();
	}

	@Override
	protected int getDrawerState(Bundle savedInstanceState) {
		return 3;
	}

	@Override
	public Integer getActivityNameId() {
		return R.string.label_visit_photo;
	}

	@Override
	public void onCloseNavigationPanel() {
		// Routes the drawer listener's close request to the base class panel close.
		super.closeNavigationPanel();
	}
}
