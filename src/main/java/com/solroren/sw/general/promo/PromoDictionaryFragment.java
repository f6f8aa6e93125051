/*
 * Coordinates a promo list and promo details held as child fragments. On a tablet in landscape,
 * the list and details are shown together. Otherwise the list is shown, and when a promo is
 * selected, PromoDetailsActivity is started for a result after a 500 ms delay. The selected id
 * drives both paths, survives recreation through the saved-state bundle, and is acted on by
 * navigate at each resume and each selection.
 */
package com.solroren.sw.general.promo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.ThreadUtils;
import com.solroren.sw.general.promo.details.PromoDetailsActivity;
import com.solroren.sw.general.promo.details.PromoDetailsFragment;

public class PromoDictionaryFragment extends ToolbarFragment implements PromoDetailsActivity.OnPromoSelectionListener {
    private static final String FRAGMENT_PROMO_LIST_TAG = "FRAGMENT_PROMO_LIST_TAG";
    private static final String FRAGMENT_PROMO_DETAILS_TAG = "FRAGMENT_PROMO_DETAILS_TAG";
    /**
     * Saved-state key for mPromoActivityId; the value is written in onSaveInstanceState and read
     * back in onCreateView, not in onCreate.
     */
    private static final String BUNDLE_PROMO_TEMPLATE_ID_TAG = "PromoDictionaryActivity.BUNDLE_PROMO_TEMPLATE_ID_TAG";
    /**
     * Selected promo id as a string; null means no selection. It must parse as a long when details
     * open as a separate activity.
     */
    private String mPromoActivityId;
    private final int REQUEST_CODE_PROMO_DETAILS = 321;

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_dictionary_promo;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_PROMO_TEMPLATE_ID_TAG, mPromoActivityId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbarUseMode = 2;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout contentContainer, Bundle savedInstanceState) {
        super.onCreateView(inflater, contentContainer, savedInstanceState);
        if (savedInstanceState != null) {
            mPromoActivityId = savedInstanceState.getString(BUNDLE_PROMO_TEMPLATE_ID_TAG);
        }
        // The child fragments are placed into containers by id inside this fragment's view, so
        // this inflated layout has to provide both containers.
        contentContainer.addView(inflater.inflate(R.layout.outlet_task_container_frg, null));
    }

    @Override
    public void onResume() {
        super.onResume();
        configureDrawer();
        navigate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-null result Intent from the details screen clears the selection, so the next
        // onResume shows only the list instead of reopening details; a null Intent keeps the id.
        if (requestCode == REQUEST_CODE_PROMO_DETAILS) {
            if (data != null) {
                mPromoActivityId = null;
            }
        }
    }

    @Override
    public void onPromoSelection(String promoActivityId) {
        // Stores the choice and navigates at once, so the details pane or the details activity
        // follows the new selection.
        mPromoActivityId = promoActivityId;
        navigate();
    }

    private void navigate() {
        // Two-pane case: the list is ensured, then the details fragment is given the current id,
        // which may be null.
        if (isLandscape() && isTablet()) {
            showListFragment();
            showDetailsFragment();
        } else {
            if (mPromoActivityId == null) {
                showListFragment();
            } else {
                showListFragment();
                // Single pane with a selection: the list is ensured, then ThreadUtils.sleep
                // receives 500 ms and startPromoDetailsActivity as the action to run.
                ThreadUtils.sleep(500L, this::startPromoDetailsActivity);
            }
        }
    }

    private void configureDrawer() {
        // Closes the drawer in portrait, and in landscape on a non-tablet when a promo is
        // selected; a landscape tablet leaves it as it is. For example, a portrait tablet makes
        // !isLandscape() true, so the drawer closes.
        if (!isLandscape() || (!isTablet() && mPromoActivityId != null)) {
            getToolbarActivity().getDrawerLayout().closeDrawers();
        }
    }

    private void startPromoDetailsActivity() {
        // Long.valueOf throws NumberFormatException if the id is not a decimal long. The false
        // flag and -1L match the values passed to PromoDetailsFragment.getInstance in two-pane
        // mode.
        startActivityForResult(
                PromoDetailsActivity.getPromoDetailsActivityIntent(
                        getContext(), Long.valueOf(mPromoActivityId), false, -1L),
                REQUEST_CODE_PROMO_DETAILS);
    }

    private void showListFragment() {
        FragmentManager fm = getChildFragmentManager();
        // The tag check adds the list only once, so navigate running on every resume does not
        // replace it.
        if (fm.findFragmentByTag(FRAGMENT_PROMO_LIST_TAG) == null) {
            PromoDictionaryListFragment taskListFragment = PromoDictionaryListFragment.getInstance();
            fm.beginTransaction()
                    .replace(R.id.outlet_task_list_container, taskListFragment, FRAGMENT_PROMO_LIST_TAG)
                    .commit();
        }
    }

    private void showDetailsFragment() {
        FragmentManager fm = getChildFragmentManager();
        PromoDetailsFragment taskDetailsFragment = (PromoDetailsFragment) fm.findFragmentByTag(FRAGMENT_PROMO_DETAILS_TAG);
        // The details fragment is created on first use; reInit then runs on both new and existing
        // instances with the current id.
        if (taskDetailsFragment == null) {
            taskDetailsFragment = PromoDetailsFragment.getInstance(mPromoActivityId, false, -1L);
            fm.beginTransaction()
                    .replace(R.id.outlet_task_details_container, taskDetailsFragment, FRAGMENT_PROMO_DETAILS_TAG)
                    .commit();
        }
        taskDetailsFragment.reInit(mPromoActivityId);
    }

    public static PromoDictionaryFragment getInstance() {
        return new PromoDictionaryFragment();
    }
}
