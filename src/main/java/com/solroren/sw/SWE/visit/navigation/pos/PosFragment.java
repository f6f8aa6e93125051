/*
 * Shows the POS screen of a visit inside one frame and switches it between a list child and a
 * detail child. Both children live in the activity's support fragment manager, tagged with their
 * class names. On creation the screen is either blocked by a dialog, when the outlet's yearly
 * inventory rules apply, or it shows the list or a detail depending on mPosId restored from saved
 * state. Picking a POS in the list adds a detail over the hidden list, and back press removes it
 * again. The right filter drawer is locked closed while a detail is up and unlocked on the list.
 */
package com.solroren.sw.SWE.visit.navigation.pos;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.general.outlet_inventorization.db.DbInventorization;
import com.solroren.sw.general.pos.PosDetailsFragment;

public class PosFragment extends BizFragment {
    /**
     * Marks that no POS is selected, in which case the list is shown instead of a detail.
     */
    public static final int UNKNOWN_ID = -1;

    /**
     * Saved in onSaveInstanceState and read back in onCreateView to choose between list and detail
     * after re-creation.
     */
    private int mPosId = UNKNOWN_ID;
    /**
     * Set in onCreateView and passed to the inventory checks and to every detail fragment created
     * here.
     */
    private long mOutletId = -1;

    private static final String BUNDLE_POS_ID_TAG = "PosFragment.BUNDLE_POS_ID_TAG";

    /**
     * True only in landscape when the screen size class is large or larger, so xlarge counts too;
     * it is recomputed from the current configuration on every onCreateView.
     */
    protected boolean mIsLandOnTablet;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_POS.getName();
    }

    /**
     * Closing a visible detail returns false here; otherwise the visible list's onBackPress or the
     * base class decides.
     */
    @Override
    public boolean onBackPress() {
        FragmentManager fm = requireActivity().getSupportFragmentManager();

        Fragment detailFragment = fm.findFragmentByTag(PosDetailsFragment.class.getName());
        Fragment listFragment = fm.findFragmentByTag(PosListFragment.class.getName());

        // Runs before either branch, so a hidden list is made visible again whatever happens next.
        if (listFragment != null && !listFragment.isVisible()) {
            fm.beginTransaction()
                    .show(listFragment)
                    .commit();
        }
        if (detailFragment != null && detailFragment.isVisible()) {
            unlockFiltering();
            ((PosListFragment) listFragment).setPosSelectionListener(mSelectionListener);
            fm.beginTransaction()
                    .remove(detailFragment)
                    .attach(listFragment)
                    .commit();
            // Reset so that a saved state now stores UNKNOWN_ID and a re-created fragment opens on
            // the list.
            mPosId = UNKNOWN_ID;

            Logger.log(Event.PosDetails, Activity.Back);
            return false;
        } else {
            if (listFragment != null && listFragment.isVisible()) {
                return ((PosListFragment) listFragment).onBackPress();
            } else {
                return super.onBackPress();
            }
        }
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout rootFrame, Bundle savedInstanceState) {
        // Visit mode 0 takes the outlet id from the launching intent's extras; any other mode
        // takes it from the current visit.
        mOutletId = getVisitMode() == 0 ?
                requireActivity().getIntent().getExtras().getLong("KEY_OUTLET_ID") : getBizModel().getVisit().getOutletId();

        // All five conditions must hold to block the screen; in that case the layout is never
        // inflated and the dialog finishes the activity.
        if (UserPrefs.getObj().YEARLY_INVENTORY_BY_OUTLET.get()
                && DbInventorization.getInventoryType(mOutletId) == DbInventorization.TYPE_YEAR
                && UserPrefs.getObj().COMPLETE_INVENTORY_ACTION.get()
                && UserPrefs.getObj().POS_UNAVAILABLE_DURING_INVENTORY.get()
                && DbInventorization.isCurrentPeriodOpenedForOutlet(mOutletId)) {
            showPOSAvailabilityDialog();
        } else {
            mFragmentToolbar.setVisibility(View.GONE);
            hideInetAvailabilityView();

            Configuration configuration = getResources().getConfiguration();
            // Example: a large tablet in landscape gives true, while the same tablet in portrait
            // gives false.
            mIsLandOnTablet = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) &&
                    ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
            rootFrame.addView(inflater.inflate(R.layout.frg_visit_pos, null));
            // Only on re-creation; on first creation mPosId keeps its initial UNKNOWN_ID.
            if (savedInstanceState != null) {
                mPosId = savedInstanceState.getInt(BUNDLE_POS_ID_TAG);
            }
            if (mPosId == UNKNOWN_ID) {
                showListFragment();
            } else {
                showDetailFragment();
            }
        }
        // Runs in both branches, so in the dialog branch on first creation the item id recorded is
        // "-1".
        setActivityVisitedWithItemId(String.valueOf(mPosId));
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_equipment;
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The drawer belongs to the activity, so the lock is applied again when coming back with a
        // detail open.
        if (mPosId != UNKNOWN_ID) {
            lockFiltering();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(BUNDLE_POS_ID_TAG, mPosId);
    }

    /**
     * Reuses a list found by its tag and only shows it; otherwise it creates one that replaces the
     * frame's contents.
     */
    private void showListFragment() {
        unlockFiltering();
        PosListFragment listFragment;
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        listFragment = (PosListFragment) fragmentManager.findFragmentByTag(PosListFragment.class.getName());
        if (listFragment == null) {
            listFragment = new PosListFragment();
            Bundle args = new Bundle();
            listFragment.setArguments(args);
            fragmentManager.beginTransaction()
                    .replace(R.id.frg_visit_pos_list_view, listFragment, PosListFragment.class.getName())
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .show(listFragment)
                    .commit();
        }
        // Set on the instance right away, even though the transaction commit runs later.
        listFragment.setPosSelectionListener(mSelectionListener);
    }

    /**
     * A tap on the POS that is already current does nothing. When mUpdatePosListData is true, the
     * detail is opened but mPosId falls back to its previous value. Example: mPosId is -1, POS 5
     * is tapped with the flag true; a detail for 5 is added and mPosId returns to -1.
     */
    private final PosListFragment.PosSelectionListener mSelectionListener = (posId, mUpdatePosListData) -> {
        int lastPosId = mPosId;
        if (posId != lastPosId) {
            mPosId = posId;
            showDetailFragment();
            if (mUpdatePosListData) {
                mPosId = lastPosId;
            }
        }
    };

    /**
     * Does nothing while mPosId is UNKNOWN_ID; otherwise locks the drawer and replaces any earlier
     * detail with one for mPosId and mOutletId.
     */
    private void showDetailFragment() {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        PosDetailsFragment prevDetailFragment = (PosDetailsFragment) fm
                .findFragmentByTag(PosDetailsFragment.class.getName());

        if (mPosId != UNKNOWN_ID) {
            lockFiltering();
            if (prevDetailFragment != null) {
                // Removes the old detail in its own transaction so it does not stay under the same
                // tag as the new one.
                fm.beginTransaction().remove(prevDetailFragment).commit();
            }

            PosDetailsFragment posDetailsFragment = PosDetailsFragment.newInstance(mPosId, mOutletId);

            // The list is hidden rather than removed, so onBackPress can show it again in its
            // existing state.
            fm.beginTransaction()
                    .hide(fm.findFragmentByTag(PosListFragment.class.getName()))
                    .add(R.id.frg_visit_pos_list_view, posDetailsFragment, PosDetailsFragment.class.getName())
                    .commit();
        }
    }

    private void unlockFiltering() {
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void lockFiltering() {
        // Closes the right drawer first, because locking it closed alone would leave an already
        // open drawer on screen.
        getToolbarActivity().getDrawerLayout().closeDrawer(Gravity.RIGHT);
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void showPOSAvailabilityDialog() {
        // Both OK and any dismissal finish the activity, so the POS screen cannot be used while
        // the inventory condition holds.
        new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_pos_unavailable_during_inventorization)
                .setPositiveButton(getString(R.string.button_ok), (d, w) -> requireActivity().finish())
                .setOnDismissListener(d -> requireActivity().finish())
                .show();
    }
}
