/*
 * Hosts the alternative-classification list and its details for one outlet, using either two panes
 * or a single container. Two panes are used only in landscape, and only when the outlet has
 * classification data. Otherwise the details replace the list in the same container, with the list
 * detached rather than destroyed so that back can attach it again. The selected group and type ids
 * survive recreation through the instance state, and the list fragment reports a choice through
 * onAltClassificationItemSelected, which stores the ids and shows or refreshes the details.
 */
package com.solroren.sw.SWE.visit.alt_classification.redesign;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.alt_classification.redesign.db.DbAltClassification;
import com.solroren.sw.core.toolbar.ToolbarActivity;

public class AltClassificationActivityNew extends ToolbarActivity implements AltClassificationFragment.AltClassificationItemSelectedListener {

    /**
     * Marks no selection, and the pair of ids counts as unselected only when both equal it.
     */
    public static final int UNKNOWN_ID = -1;

    public static final String BUNDLE_GROUP_ID_TAG = "AltClassificationActivity.BUNDLE_GROUP_ID_TAG";
    public static final String BUNDLE_TYPE_ID_TAG = "AltClassificationActivity.BUNDLE_TYPE_ID_TAG";

    public static final String AC_FRG_LIST_TAG = "AltClassificationActivity.AC_FRG_LIST_TAG";
    public static final String AC_FRG_DETAILS_TAG = "AltClassificationActivity.AC_FRG_DETAILS_TAG";

    private int mSelectedGroupId;
    private int mSelectedTypeId;

    private long mOutletId;
    private boolean mIsLandscape;

    private FragmentManager mFrgManager;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {

        mSelectedGroupId = savedInstanceState != null ? savedInstanceState.getInt(BUNDLE_GROUP_ID_TAG) : UNKNOWN_ID;
        mSelectedTypeId = savedInstanceState != null ? savedInstanceState.getInt(BUNDLE_TYPE_ID_TAG) : UNKNOWN_ID;

        // The outlet id arrives as an intent extra, and without it the id falls back to the same
        // -1 marker.
        mOutletId = getIntent().getLongExtra("KEY_OUTLET_ID", UNKNOWN_ID);
        boolean hasListFragmentData = DbAltClassification.hasAltClassificationData(mOutletId);

        FrameLayout view = (FrameLayout) findViewById(R.id.activity_frame_layout);
        view.addView(LayoutInflater.from(this).inflate(R.layout.alternative_classification_frg, null));
        // An outlet without classification data uses the single-container flow even in landscape.
        mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && hasListFragmentData;

        mFrgManager = getSupportFragmentManager();
        getSupportActionBar().hide();

        // In two panes the details are shown with isRestore true, so a details fragment that the
        // system restored is removed before the new one is placed.
        if (mIsLandscape) {
            showListFragment();
            showDetailsFragment(true);
            view.findViewById(R.id.alternative_classification_details_container).setVisibility(View.VISIBLE);
        } else if (!(mSelectedGroupId == UNKNOWN_ID && mSelectedTypeId == UNKNOWN_ID)) {
            showDetailsFragment(true);
        } else {
            showListFragment();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the ids lets onCreateActivity decide after rotation whether to reopen the
        // details.
        outState.putInt(BUNDLE_GROUP_ID_TAG, mSelectedGroupId);
        outState.putInt(BUNDLE_TYPE_ID_TAG, mSelectedTypeId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackPress() {
        boolean needFinish = true;
        Fragment infoFragment = mFrgManager.findFragmentByTag(AC_FRG_DETAILS_TAG);
        // Only in single-container mode, with the details on screen, does back return to the list:
        // the details are removed, the detached list is attached again, and the views in
        // activity_fab_frame are cleared.
        if (!mIsLandscape && (infoFragment != null && infoFragment.isVisible())) {
            AltClassificationFragment fragmentList = (AltClassificationFragment) mFrgManager.findFragmentByTag(AC_FRG_LIST_TAG);
            mFrgManager.beginTransaction().remove(infoFragment).attach(fragmentList).commit();
            FrameLayout fabLayout = (FrameLayout) findViewById(R.id.activity_fab_frame);

            fabLayout.removeAllViews();
            needFinish = false;
        } else {
            // In every other case back closes the activity.
            finish();
        }
        return needFinish;
    }

    private void showListFragment() {
        AltClassificationFragment fragmentList = (AltClassificationFragment) mFrgManager.findFragmentByTag(AC_FRG_LIST_TAG);
        // The lookup by tag finds a fragment the manager kept across recreation, so reusing it
        // avoids adding a second list, and attach brings back a list that the details flow
        // detached.
        if (fragmentList == null) {
            fragmentList = AltClassificationFragment.getInstance(mOutletId);
            mFrgManager.beginTransaction().replace(R.id.alternative_classification_list_container, fragmentList, AC_FRG_LIST_TAG).commit();
        } else {
            mFrgManager.beginTransaction().attach(fragmentList).commit();
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    public void onAltClassificationItemSelected(int groupId, int typeId) {
        mSelectedGroupId = groupId;
        mSelectedTypeId = typeId;
        showDetailsFragment(false);
    }

    private void showDetailsFragment(boolean isRestore) {
        AltClassificationDetailsFragment infoFragment = (AltClassificationDetailsFragment) mFrgManager.findFragmentByTag(AC_FRG_DETAILS_TAG);

        // In two panes, a visible details fragment is re-initialised and reloaded in place;
        // otherwise a new one replaces the contents of the details container.
        if (mIsLandscape) {
            Fragment frg = mFrgManager.findFragmentByTag(AC_FRG_DETAILS_TAG);
            // On restore, a details fragment recreated by the system is removed first, so the one
            // built from the saved ids takes its place.
            if (frg != null && isRestore) {
                mFrgManager.beginTransaction().remove(frg).commit();
            }
            if (infoFragment != null && infoFragment.isVisible()) {
                infoFragment.init(mOutletId, mSelectedGroupId, mSelectedTypeId);
                infoFragment.initData();
            } else {
                infoFragment = AltClassificationDetailsFragment.getInstance(mOutletId, mSelectedGroupId, mSelectedTypeId);
                mFrgManager.beginTransaction().replace(R.id.alternative_classification_details_container,
                        infoFragment, AC_FRG_DETAILS_TAG).commit();
            }
        } else {
            // In single-container mode nothing happens without a selection; with one, any old
            // details fragment is removed and a new one is added over the detached list in the
            // list container.
            if (!(mSelectedGroupId == UNKNOWN_ID && mSelectedTypeId == UNKNOWN_ID)) {
                if (infoFragment != null) {
                    mFrgManager.beginTransaction().remove(infoFragment).commit();
                }
                infoFragment = AltClassificationDetailsFragment.getInstance(mOutletId, mSelectedGroupId, mSelectedTypeId);
                mFrgManager.beginTransaction().detach(mFrgManager.findFragmentByTag(AC_FRG_LIST_TAG)).add(R.id.
                        alternative_classification_list_container, infoFragment, AC_FRG_DETAILS_TAG).commit();
                // Running the pending transactions at once means a following lookup by tag, as in
                // onBackPress, sees the new details fragment immediately.
                mFrgManager.executePendingTransactions();
            }
        }
    }

}
