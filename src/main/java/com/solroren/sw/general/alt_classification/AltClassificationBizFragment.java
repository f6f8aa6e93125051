/*
 * Shows an outlet's alternative classification as a list fragment and a details fragment, both
 * held in child fragment containers. In landscape with data, both fragments are shown side by
 * side. Otherwise the details fragment replaces the list in the list container and back restores
 * the list. The selected group and type ids are shared between list callbacks, state saving and
 * showDetailsFragment. They survive recreation through the saved Bundle, and on a restore with a
 * known selection the details open directly. onCreateView must run before any selection callback,
 * because it sets mFrgManager and mIsLandscape.
 */
package com.solroren.sw.general.alt_classification;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.general.alt_classification.db.DbAltClassification;

public class AltClassificationBizFragment extends BizFragment implements AltClassificationFragment.AltClassificationItemSelectedListener {

    /**
     * Fragment tags used to find the list and details fragments again after recreation.
     */
    public static final String AC_FRG_LIST_TAG = "AltClassificationActivity.AC_FRG_LIST_TAG";
    public static final String AC_FRG_DETAILS_TAG = "AltClassificationActivity.AC_FRG_DETAILS_TAG";
    public static final String BUNDLE_GROUP_ID_TAG = "AltClassificationActivity.BUNDLE_GROUP_ID_TAG";
    public static final String BUNDLE_TYPE_ID_TAG = "AltClassificationActivity.BUNDLE_TYPE_ID_TAG";
    /**
     * Marks "no selection" for both the group id and the type id.
     */
    public static final int UNKNOWN_ID = -1;
    /**
     * True only in landscape when the outlet has alternative classification data. Landscape
     * without data behaves like portrait.
     */
    private boolean mIsLandscape;

    private FragmentManager mFrgManager;
    private int mSelectedGroupId;
    private int mSelectedTypeId;
    private boolean mIsStartedFromAltClassificationAct = false;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_AltClassification.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start gives -1 for both ids, so onCreateView shows the list.
        mSelectedGroupId = savedInstanceState != null ? savedInstanceState.getInt(BUNDLE_GROUP_ID_TAG) : -1;
        mSelectedTypeId = savedInstanceState != null ? savedInstanceState.getInt(BUNDLE_TYPE_ID_TAG) : -1;
        // The flag becomes true only when extras exist and the visit extra is explicitly false. A
        // missing extra defaults to true and leaves the flag false.
        if (getActivity().getIntent().getExtras() != null) {
            mIsStartedFromAltClassificationAct =
                    !getActivity().getIntent().getBooleanExtra("BVisitActivity.FRAGMENT_STARTED_FROM_VISIT", true);
        }

        // These fields belong to the base class and configure how its toolbar and menu behave.
        mToolbarUseMode = 1;
        mShowCommonMenuToolbar = false;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout placeHolder, Bundle savedInstanceState) {
        super.onCreateView(inflater, placeHolder, savedInstanceState);

        // Uses the localized activity name, or the default title when that name is empty.
        String label = DbActivityTemplates.getLocalizedActName(getActivityId());
        if (TextUtils.isEmpty(label)) {
            mFragmentToolbar.setTitle(R.string.label_alt_classification_title);
        } else {
            mFragmentToolbar.setTitle(label);
        }

        View altClassificationFrgView = LayoutInflater.from(getActivity()).inflate(R.layout.alternative_classification_frg, null);
        placeHolder.addView(altClassificationFrgView);

        boolean hasDataInAltClassification = DbAltClassification.hasAltClassificationData(getOutletId());
        mIsLandscape = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE && hasDataInAltClassification;

        mFrgManager = getChildFragmentManager();
        // Landscape shows both panes and unhides the details container. Portrait with no selection
        // shows only the list. Portrait with a restored selection shows the details directly; for
        // example, saved ids 3 and 5 lead to showDetailsFragment(true).
        if(mIsLandscape) {
            showListFragment();
            showDetailsFragment(true);
            altClassificationFrgView.findViewById(R.id.alternative_classification_details_container)
                    .setVisibility(View.VISIBLE);
        }else if(mSelectedGroupId == UNKNOWN_ID && mSelectedTypeId == UNKNOWN_ID) {
            showListFragment();
        }else {
            showDetailsFragment(true);
        }

        getToolbarActivity().setDrawerLocked(true);

        // Records the visit with the selected group id, which is "-1" when nothing is selected.
        setActivityVisitedWithItemId(String.valueOf(mSelectedGroupId));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(BUNDLE_GROUP_ID_TAG, mSelectedGroupId);
        outState.putInt(BUNDLE_TYPE_ID_TAG, mSelectedTypeId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Show list fragment
     */
    private void showListFragment() {
        // An existing list fragment is re-attached, since portrait details detach it. Otherwise a
        // new one is created for this outlet.
        AltClassificationFragment altClassificationFrg =
                (AltClassificationFragment) mFrgManager.findFragmentByTag(AC_FRG_LIST_TAG);

        if (altClassificationFrg == null) {
            // The list fragment is told whether a visit is attached to the business model.
            boolean hasBizModel = getBizModel() != null && getBizModel().getVisit() != null;
            altClassificationFrg = AltClassificationFragment.getInstance(getOutletId(), hasBizModel);
            mFrgManager.beginTransaction().
                    replace(R.id.alternative_classification_list_container, altClassificationFrg, AC_FRG_LIST_TAG)
                    .commit();
        } else {
            mFrgManager.beginTransaction().attach(altClassificationFrg).commit();
        }
    }

    public Toolbar getFragmentToolbar() {
        return mFragmentToolbar;
    }

    @Override
    public void onAltClassificationItemSelected(int groupId, int typeId) {
        mSelectedGroupId = groupId;
        mSelectedTypeId = typeId;
        showDetailsFragment(false);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_alt_classification_title;
    }

    /**
     * Show details fragment
     *
     * @param isLaunchedFirstTime true when called while the view is being created
     */
    private void showDetailsFragment(boolean isLaunchedFirstTime) {
        // Looked up by tag, so a fragment restored by the framework is reused or removed instead
        // of being duplicated.
        AltClassificationDetailsFragment altClassificationDetailsFrg =
                (AltClassificationDetailsFragment) mFrgManager.findFragmentByTag(AC_FRG_DETAILS_TAG);

        // In landscape, the first launch removes any details fragment found by tag. A visible
        // details fragment is refreshed in place by init followed by initData; otherwise a new
        // instance replaces the contents of the details container.
        if (mIsLandscape) {
            Fragment listFrg = mFrgManager.findFragmentByTag(AC_FRG_DETAILS_TAG);
            if(listFrg != null && isLaunchedFirstTime) {
                mFrgManager.beginTransaction().remove(listFrg).commit();
            }

            if(altClassificationDetailsFrg != null && altClassificationDetailsFrg.isVisible()) {
                altClassificationDetailsFrg.init(getOutletId(), mSelectedGroupId, mSelectedTypeId);
                altClassificationDetailsFrg.initData();
            }else {
                altClassificationDetailsFrg = AltClassificationDetailsFragment.getInstance(getOutletId(),
                        mSelectedGroupId, mSelectedTypeId);
                mFrgManager.beginTransaction().
                        replace(R.id.alternative_classification_details_container,
                                altClassificationDetailsFrg, AC_FRG_DETAILS_TAG).commit();
            }
        } else {
            // Portrait opens details only when both ids are known. It swaps the list out by
            // detaching it, so showListFragment can later re-attach the same instance.
            if (mSelectedGroupId != UNKNOWN_ID && mSelectedTypeId != UNKNOWN_ID) {
                if (altClassificationDetailsFrg != null) {
                    mFrgManager.beginTransaction().remove(altClassificationDetailsFrg).commit();
                }
                altClassificationDetailsFrg = AltClassificationDetailsFragment.getInstance(getOutletId(),
                        mSelectedGroupId, mSelectedTypeId);

                AltClassificationFragment listFrg =
                        (AltClassificationFragment) mFrgManager.findFragmentByTag(AC_FRG_LIST_TAG);
                mFrgManager.beginTransaction()
                        .detach(listFrg)
                        .add(R.id.alternative_classification_list_container,
                                altClassificationDetailsFrg, AC_FRG_DETAILS_TAG)
                        .commit();
                // Applies the transaction at once, so a later findFragmentByTag, as in
                // onBackPress, sees the details fragment.
                mFrgManager.executePendingTransactions();
            }
        }
    }

    /**
     * Returns false after it swaps portrait details back to the list while the drawer is closed.
     * It returns true in every other case, and both paths log a Back event.
     */
    @Override
    public boolean onBackPress() {
        if (!getToolbarActivity().getDrawerLayout().isDrawerOpen(Gravity.LEFT)) {
            Fragment detailsFrgm = mFrgManager.findFragmentByTag(AC_FRG_DETAILS_TAG);

            if(!mIsLandscape && detailsFrgm != null && detailsFrgm.isVisible()) {
                AltClassificationFragment altClassificationFrg =
                        (AltClassificationFragment) mFrgManager.findFragmentByTag(AC_FRG_LIST_TAG);
                // Removes the details fragment and re-attaches the detached list in one
                // transaction, so the list container is never left empty.
                mFrgManager.beginTransaction().remove(detailsFrgm).attach(altClassificationFrg).commit();
                Logger.log(Event.AltClassificationDetails, Activity.Back);

                return false;
            }
        }

        Logger.log(Event.AltClassification, Activity.Back);

        return true;
    }

    @Override
    protected int getFormId() {
        return -1;
    }
}
