/*
 * Hosts the promo screen of a visit. It shows a promo list and, depending on device and
 * orientation, either a details pane beside the list or a separate details activity started for a
 * result. Two fields drive the routing: the selected promo id and a flag saying details still need
 * opening. Both are saved in the instance bundle and restored in onCreateView. The panes are found
 * through the fragment manager by their tag constants, and toolbar menu, search and sort events
 * are forwarded to the list pane. Visit timing starts on first creation and ends in onDestroy.
 */
package com.solroren.sw.SWE.visit.navigation.promo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.ThreadUtils;
import com.solroren.sw.general.promo.details.PromoDetailsActivity;
import com.solroren.sw.general.promo.details.PromoDetailsFragment;

public class PromoFragment extends BizFragment implements PromoDetailsActivity.OnPromoSelectionListener {

    public static final String FRAGMENT_PROMO_LIST_TAG = "FRAGMENT_PROMO_LIST_TAG";
    public static final String FRAGMENT_PROMO_DETAILS_TAG = "FRAGMENT_PROMO_DETAILS_TAG";

    public static final String BUNDLE_PROMO_TEMPLATE_ID_TAG = "PromoDictionaryActivity.BUNDLE_PROMO_TEMPLATE_ID_TAG";
    public static final String BUNDLE_ROUTING = "PromoDictionaryActivity.BUNDLE_ROUTING";

    /**
     * Identifies the details activity's result in onActivityResult.
     */
    private final int REQUEST_CODE_PROMO_DETAILS = 321;

    private String mPromoActivityId;
    /**
     * True while a selected promo still has to be opened in details. startPromoDetailsActivity
     * clears it, and showDetailsFragment and onPromoSelection set it.
     */
    private boolean mNeedStartPromoDetailsActivity = true;

    private FragmentManager mFragmentManager;
    protected DrawerLayout mDrawerLayout;

    public static PromoFragment getInstance() {
        return new PromoFragment();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_promo_activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_PROMO_TEMPLATE_ID_TAG, mPromoActivityId);
        outState.putBoolean(BUNDLE_ROUTING, mNeedStartPromoDetailsActivity);
        // The list pane writes its own state into this same bundle, so its keys share the bundle
        // with the two above.
        Fragment listFragment = getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_PROMO_LIST_TAG);
        if (listFragment != null) {
            listFragment.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout content, Bundle savedInstanceState) {
        super.onCreateView(inflater, content, savedInstanceState);
        String actName = DbActivityTemplates.getLocalizedActName(getActivityId());
        // Falls back to the fixed label when the template has no localized name, whether null or
        // empty.
        if (TextUtils.isEmpty(actName)) {
            mFragmentToolbar.setTitle(R.string.label_promo_activity);
        } else {
            mFragmentToolbar.setTitle(actName);
        }
        mToolbarUseMode = 1;
        // Inflated without a parent and attached to content only after the panes are set up.
        View view = inflater.inflate(R.layout.outlet_task_container_frg, null);
        if (savedInstanceState != null) {
            mPromoActivityId = savedInstanceState.getString(BUNDLE_PROMO_TEMPLATE_ID_TAG);
            mNeedStartPromoDetailsActivity = savedInstanceState.getBoolean(BUNDLE_ROUTING);
        } else {
            // The start time is recorded only on a fresh creation, so a recreation after rotation
            // does not restart it.
            setCreateActivityDateTime(TimingsActivities.PROMO.getActivityCode());
        }
        // Both fields must be set before the show methods below, which use the fragment manager,
        // and before onResume, which uses the drawer.
        mDrawerLayout = getToolbarActivity().getDrawerLayout();
        mFragmentManager = getToolbarActivity().getSupportFragmentManager();
        // A landscape tablet shows list and details side by side. Elsewhere, a restored selection
        // that was not yet opened is reopened in the details activity; otherwise only the list
        // appears.
        if (isLandscape() && isTablet()) {
            showListFragment();
            showDetailsFragment(true);
        } else if (mPromoActivityId != null && mNeedStartPromoDetailsActivity) {
            showListFragment();
            // open the details screen after a 500 ms delay
            ThreadUtils.sleep(500L, this::startPromoDetailsActivity);
        } else {
            showListFragment();
        }
        content.addView(view);
        setActivityVisited();
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        final Fragment fragList = mFragmentManager.findFragmentByTag(FRAGMENT_PROMO_LIST_TAG);
        final Fragment fragDetails = mFragmentManager.findFragmentByTag(FRAGMENT_PROMO_DETAILS_TAG);
        // Outside landscape, when the list is not added but a details pane exists, as after
        // showDetailsFragment's non-tablet path, the right drawer is closed and locked. In every
        // other case it is unlocked.
        if (!isLandscape() && ((fragList == null || !fragList.isAdded()) && fragDetails != null)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        ToolbarFragment listFragment = (ToolbarFragment) getFragmentManager().findFragmentByTag(FRAGMENT_PROMO_LIST_TAG);
        if (listFragment != null) {
            int itemId = item.getItemId();
            // Only filter, search and sort belong to the list pane. Any other item, or any item
            // while the list pane is missing, goes to the base class.
            if (itemId == R.id.menu_filter || itemId == R.id.menu_search || itemId == R.id.menu_sort) {
                return listFragment.onMenuItemClick(item);
            } else {
                return super.onMenuItemClick(item);
            }
        } else
            return super.onMenuItemClick(item);

    }

    @Override
    public void onSearchChanged(String filter) {
        // The base class handles the change first, then the list pane, if present, applies the
        // same filter text.
        super.onSearchChanged(filter);
        ToolbarFragment listFragment = (ToolbarFragment) getFragmentManager().findFragmentByTag(FRAGMENT_PROMO_LIST_TAG);
        if (listFragment != null)
            listFragment.onSearchChanged(filter);
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        // The base class sees the new sort first, then the list pane, if present, re-sorts with
        // it.
        super.onSortChanged(sort);
        ToolbarFragment listFragment = (ToolbarFragment) getFragmentManager().findFragmentByTag(FRAGMENT_PROMO_LIST_TAG);
        if (listFragment != null)
            listFragment.onSortChanged(sort);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the timing started in onCreateView under the same promo activity code.
        setEndDateTimeForActivity(TimingsActivities.PROMO.getActivityCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The orientation-change result clears the selection and routing so details are not
        // reopened. Any attached details fragment is told the selection is now null. Then the
        // panes are rebuilt: both on a landscape tablet, otherwise the list with a status refresh.
        if (requestCode == REQUEST_CODE_PROMO_DETAILS && resultCode == PromoDetailsActivity.RESULT_CODE_PROMO_DETAILS_ON_CHANGE_SCREEN_ORIENTATION) {
            mPromoActivityId = null;
            mNeedStartPromoDetailsActivity = false;
            Fragment currentDetails = mFragmentManager.findFragmentByTag(FRAGMENT_PROMO_DETAILS_TAG);
            if (currentDetails != null) {
                // The details fragment must implement the selection listener, or this cast throws
                // ClassCastException.
                PromoDetailsActivity.OnPromoSelectionListener listener = (PromoDetailsActivity.OnPromoSelectionListener) currentDetails;
                listener.onPromoSelection(mPromoActivityId);
            }
            if (isLandscape() && isTablet()) {
                showListFragment();
                showDetailsFragment(true);
            } else {
                if (mPromoActivityId == null && !mNeedStartPromoDetailsActivity)
                    showListFragment(true);
                else
                    startPromoDetailsActivity();
            }
        }
    }

    @Override
    public void onPromoSelection(String promoActivityId) {
        // Storing the id and raising the flag first means a recreation before details open will
        // reopen them from onCreateView.
        mPromoActivityId = promoActivityId;
        mNeedStartPromoDetailsActivity = true;

        // A tablet in landscape updates the side pane in place; false keeps an existing details
        // fragment, which is reinitialised if visible. A tablet in portrait locks the drawer
        // closed and opens the activity, and a phone always opens the activity.
        if (isTablet()) {
            if (isLandscape()) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                showDetailsFragment(false);
            } else {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                startPromoDetailsActivity();
            }

        } else {
            startPromoDetailsActivity();
        }
    }

    private void startPromoDetailsActivity() {
        // Cleared before starting, so a later recreation does not open details a second time.
        // mPromoActivityId must hold a decimal number, because Long.valueOf throws
        // NumberFormatException on null or other text.
        mNeedStartPromoDetailsActivity = false;
        startActivityForResult(PromoDetailsActivity.getPromoDetailsActivityIntent(getContext(),
                Long.valueOf(mPromoActivityId),
                getBizModel().getVisit().getOutletId()),
            REQUEST_CODE_PROMO_DETAILS);
    }

    private void showListFragment(boolean call_update_status) {
        // Reuses the list pane found by tag and adds a new one for the visit's outlet only when
        // none exists. The commit is asynchronous, but the calls below act on the instance
        // directly.
        PromoListActivityFragment promoList = (PromoListActivityFragment) mFragmentManager.findFragmentByTag(FRAGMENT_PROMO_LIST_TAG);

        if (promoList == null) {
            promoList = PromoListActivityFragment.getInstance(getBizModel().getVisit().getOutletId());
            mFragmentManager.beginTransaction().add(R.id.outlet_task_list_container,
                    promoList, FRAGMENT_PROMO_LIST_TAG)
                    .commit();
        }
        // Row selection is enabled only in landscape with a promo selected.
        promoList.enableSelected(isLandscape() && mPromoActivityId != null);
        // The status refresh runs only when requested, as after the details activity returns, and
        // only if promo statuses are in use.
        if (call_update_status && PromoStatusHelper.get().usePromoStatus())
            promoList.updateStatus();
    }

    private void showListFragment() {
        showListFragment(false);
    }

    private void showDetailsFragment(boolean isInLandscape) {
        // Setting the flag here means a later recreation away from a landscape tablet routes the
        // selection to the details activity.
        mNeedStartPromoDetailsActivity = true;
        PromoDetailsFragment promoDetails = (PromoDetailsFragment) mFragmentManager.findFragmentByTag(FRAGMENT_PROMO_DETAILS_TAG);
        // Outside a landscape tablet, details take the list's place in the list container. Without
        // a selected promo, nothing changes.
        if (!isLandscape() || !isTablet()) {
            if (mPromoActivityId != null) {
                SavedState savedState = null;
                Fragment currentDetails = mFragmentManager.findFragmentByTag(FRAGMENT_PROMO_DETAILS_TAG);
                if (currentDetails != null) {
                    // The old details state is captured before removal and handed to the new
                    // instance, so its saved view state carries over.
                    savedState = mFragmentManager.saveFragmentInstanceState(currentDetails);
                    mFragmentManager.beginTransaction()
                            .remove(currentDetails)
                            .commit();
                }
                PromoDetailsFragment myPromoDetails = PromoDetailsFragment.getInstance(mPromoActivityId,
                        getBizModel().getVisit().getOutletId());
                if (savedState != null && mPromoActivityId != null) {
                    myPromoDetails.setInitialSavedState(savedState);
                }
                mFragmentManager.beginTransaction()
                        .detach(mFragmentManager.findFragmentByTag(FRAGMENT_PROMO_LIST_TAG))
                        .add(R.id.outlet_task_list_container, myPromoDetails, FRAGMENT_PROMO_DETAILS_TAG)
                        .commit();
                // Runs the queued transactions now, so the detached list and the added details are
                // in place when this method returns.
                mFragmentManager.executePendingTransactions();
            }
        } else {
            // On a landscape tablet, details live in their own container beside the list.
            SavedState savedState = null;
            Fragment currentDetails = mFragmentManager.findFragmentByTag(FRAGMENT_PROMO_DETAILS_TAG);
            if (currentDetails != null) {
                // The old details fragment is saved and removed only when rebuilding
                // (isInLandscape true); after a list selection it is kept.
                if (isInLandscape) {
                    savedState = mFragmentManager.saveFragmentInstanceState(currentDetails);
                    mFragmentManager.beginTransaction()
                            .remove(currentDetails)
                            .commit();
                }
            }
            // A visible details pane just switches to the new id. Otherwise a new instance
            // replaces whatever is in the details container, and it is built even while the id is
            // still null.
            if (promoDetails != null && promoDetails.isVisible()) {
                promoDetails.reInit(mPromoActivityId);
            } else {
                promoDetails = PromoDetailsFragment.getInstance(mPromoActivityId,
                        getBizModel().getVisit().getOutletId());
                if (savedState != null) {
                    promoDetails.setInitialSavedState(savedState);
                }
                mFragmentManager.beginTransaction()
                        .replace(R.id.outlet_task_details_container, promoDetails, FRAGMENT_PROMO_DETAILS_TAG)
                        .commit();
            }
        }
    }
}
