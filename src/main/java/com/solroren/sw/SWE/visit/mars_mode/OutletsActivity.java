/*
 * Hosts the outlet screens in one container, swapping between a list or selector fragment and an
 * outlet info pager fragment, and overlays questionnaire warnings and a GPS coordinate dialog. At
 * creation, the outlet id restored from saved state picks the fragment: with no outlet a list or
 * selector is shown, otherwise the details. Choosing an outlet goes through onOutletSelected,
 * which detaches the list and adds the details; back press reverses that. Fragment tags are the
 * shared lookup keys, so each show method first searches by tag to avoid adding duplicates.
 * Results from the report and location settings screens come back through onActivityResult and set
 * flags that later steps read.
 */
package com.solroren.sw.SWE.visit.mars_mode;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.dialogs.OutletGpsListenerDialog;
import com.solroren.sw.SWE.enums.EQuestionnaireObligatoryType;
import com.solroren.sw.SWE.routes.RouteContainerFragment;
import com.solroren.sw.SWE.visit.mars_mode.visit_list.OutletListFragment;
import com.solroren.sw.corelib.compat.widgets.OnDataChangeListener;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.general.outlets.OLCoordObtainedListener;
import com.solroren.sw.general.outlets.OutletInfoPagerFragment;
import com.solroren.sw.module.questionnaire.QProps;
import com.solroren.sw.module.questionnaire.units.DbQList;

import java.lang.ref.WeakReference;

public class OutletsActivity extends ToolbarActivity implements OutletGpsListenerDialog.OnOpenLocationSettingsListener,
        OnDataChangeListener, OutletInfoPagerFragment.OnFragmentInteractionListener {

    public static final String BUNDLE_OUTLET_ID_TAG = "OutletsActivity.BUNDLE_OUTLET_ID_TAG";
    public static final String BUNDLE_ROUTE_ID_TAG = "OutletsActivity.BUNDLE_ROUTE_ID_TAG";
    public static final String BUNDLE_REPORT_SHOW_TAG = "OutletsActivity.BUNDLE_REPORT_SHOW_TAG";
    public static final String BUNDLE_QUEST_DILAOG_VISIBLE_TAG = "OutletsActivity.BUNDLE_QUEST_DILAOG_VISIBLE_TAG";


    public static final String EXTRAS_SELECTION_MODE = "OutletListFragment.EXTRAS_SELECTION_MODE";


    public static final String FM_FRG_LIST_TAG = "OutletsActivity.FM_FRG_LIST_TAG";
    public static final String FM_FRG_INFO_TAG = "OutletsActivity.FM_FRG_INFO_TAG";
    public static final String FM_FRG_COORDS_TAG = "OutletsActivity.FM_FRG_COORDS_TAG";
    public static final String FM_FRG_DISCARD_TAG = "OutletsActivity.FM_FRG_DISCARD_TAG";
    /**
     * Sentinel for both mOutletId and mRouteId meaning no outlet or route is chosen; it also
     * drives which fragment onCreateActivity shows.
     */
    public static final long UNKNOWN_ID = -1;

    private static final String EXTRAS_FROM_DICTIONARY_KEY = "ROUTES.EXTRAS_FROM_DICTIONARY_KEY";

    /**
     * Request codes that let onActivityResult tell the report screen result apart from the
     * location settings result.
     */
    private static final int REPORT_ACTIVITY_REQUEST_CODE = 100;
    private static final int LOCATION_ACTIVITY_REQUEST_CODE = 101;
    private boolean mIsFromVisit = true;
    private boolean mIsFromDirectory;
    private boolean mIsFromDictionary;
    private long mOutletId = UNKNOWN_ID;
    private long mRouteId = UNKNOWN_ID;
    private FragmentManager mFrgManager;
    private boolean mIsCoordinateDialogVisible;
    private boolean mIsReportShow;
    private boolean mIsQuestDialogVisible;
    private boolean mIsLocationEnabled;
    private String mSubstituteStaffId;

    /**
     * Held weakly so this activity does not keep a nested fragment's listener alive after that
     * fragment is gone.
     */
    private WeakReference<OutletInfoPagerFragment.OnUserInteractionListener> mNestedUserInteractionListener = null;

    public static final String EXTRAS_FIND_BY_PASSED_ROUTE_ID = "OutletsActivity.EXTRAS_FIND_BY_PASSED_ROUTE_ID";
    public static final String EXTRAS_FROM_DIRECTORIES_KEY = "OutletsActivity.EXTRAS_FROM_DIRECTORIES_KEY";
    public static final String EXTRA_FROM_VISIT = "OutletsActivity.EXTRA_FROM_VISIT";

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // Restored state wins over intent extras; flags read from the bundle here must match the
        // keys written in onSaveInstanceState.
        if (savedInstanceState != null) {
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID_TAG);
            mRouteId = savedInstanceState.getLong(BUNDLE_ROUTE_ID_TAG);
            mIsReportShow = savedInstanceState.getBoolean(BUNDLE_REPORT_SHOW_TAG);
            mIsQuestDialogVisible = savedInstanceState.getBoolean(BUNDLE_QUEST_DILAOG_VISIBLE_TAG);
            mIsFromDirectory = savedInstanceState.getBoolean(EXTRAS_FROM_DIRECTORIES_KEY);
            mIsFromDictionary = savedInstanceState.getBoolean(EXTRAS_FROM_DICTIONARY_KEY, false);
        } else {
            // Expects the launching intent to carry extras, since getExtras() is dereferenced
            // directly.
            mIsFromDirectory = getIntent().getExtras().getBoolean(EXTRAS_FROM_DIRECTORIES_KEY, false);
            mIsFromDictionary = getIntent().getExtras().getBoolean(EXTRAS_FROM_DICTIONARY_KEY, false);
        }

        mFrgManager = getSupportFragmentManager();
        // Not part of the saved state; it is read again from the intent on every creation,
        // defaulting to true.
        mIsFromVisit = getIntent().getBooleanExtra(EXTRA_FROM_VISIT, true);

        LayoutInflater inflater = LayoutInflater.from(this);
        ((FrameLayout) findViewById(R.id.activity_frame_layout)).addView(inflater.inflate(R.layout.outlets_container_act, null));

        // With no outlet chosen, the selection-mode extra picks the selector over the plain list;
        // with an outlet restored, the details go on top.
        if (mOutletId == UNKNOWN_ID) {
            if (getIntent().getExtras().getBoolean(EXTRAS_SELECTION_MODE, false))
                showOutletSelectorPagerFragment();
            else
                showOutletsListFragment();
        } else {
            showOutletDetailFragment();
        }

        // On first creation the warning is always evaluated; after recreation it is shown again
        // only if one was open, because an AlertDialog does not survive recreation on its own.
        if (savedInstanceState == null || mIsQuestDialogVisible) {
            showQuestRequiredMsg(true);
        }

        if (mIsCoordinateDialogVisible && mOutletId != UNKNOWN_ID) {
            showOutletCoordinateDialog(mOutletId, null);
        }

        // A coordinate dialog restored by the fragment manager is found by tag, and this activity
        // is registered again as its data-change listener, since a rebuilt fragment carries only
        // its arguments, not object references.
        OutletGpsListenerDialog dlg = ((OutletGpsListenerDialog) mFrgManager.findFragmentByTag(FM_FRG_COORDS_TAG));

        if (dlg != null) {
            dlg.setDataChangeListener(this);
        }

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Showing the dialog is deferred to here instead of onActivityResult, because fragment
        // transactions committed before fragments resume can fail with state loss.
        if (mIsLocationEnabled) {
            showOutletCoordinateDialog(mOutletId, null);
            mIsLocationEnabled = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case REPORT_ACTIVITY_REQUEST_CODE: {
                mIsReportShow = true;
                break;
            }
            case LOCATION_ACTIVITY_REQUEST_CODE: {
                // Only sets the flag when a provider is now on; coming back with location still
                // off shows no dialog.
                if (CoordinatesUtils.isProviderEnabled())
                    mIsLocationEnabled = true;
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onBackPress() {
        // Back press has three outcomes: details open returns to the list, unsaved selector
        // changes ask for confirmation, otherwise the activity closes. Only the last returns true.
        Fragment frgVisit = mFrgManager.findFragmentByTag(FM_FRG_INFO_TAG);
        Fragment frgTree = mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);

        if (frgVisit != null && frgVisit.isVisible()) {
            // Back to list from outlet info
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // Removes the details and reattaches the detached list so its state is kept; state
            // loss is allowed because back press may arrive after state is saved.
            mFrgManager
                    .beginTransaction()
                    .remove(frgVisit)
                    .attach(mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG))
                    .commitAllowingStateLoss();
            // Clearing the id keeps showOutletDetailFragment from treating a stale outlet as
            // selected.
            mOutletId = UNKNOWN_ID;

            Logger.log(Event.OrderFormOLInfo, Activity.Back);
        } else if (frgTree != null && OutletSelectorViewModel.getInstance(frgTree).isSelectionModified()) {
            // The selection state lives in a view model tied to the list fragment, so modified
            // selections are confirmed before leaving.
            DiscardOutletSelectionDialogFragment.newInstance().show(mFrgManager, FM_FRG_DISCARD_TAG);
        } else {
            // Back press from list
            Event event = Preferences.getObj().B_USE_TERRITORY.get() ? Event.TodaysRoute :
                    mIsFromVisit ? Event.MainboardOutletList : Event.DirectoriesOutlets;
            Logger.log(event, Activity.Back);
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong(BUNDLE_OUTLET_ID_TAG, mOutletId);
        outState.putLong(BUNDLE_ROUTE_ID_TAG, mRouteId);
        outState.putBoolean(BUNDLE_REPORT_SHOW_TAG, mIsReportShow);
        outState.putBoolean(BUNDLE_QUEST_DILAOG_VISIBLE_TAG, mIsQuestDialogVisible);
        outState.putBoolean(EXTRAS_FROM_DIRECTORIES_KEY, mIsFromDirectory);
        outState.putBoolean(EXTRAS_FROM_DICTIONARY_KEY, mIsFromDictionary);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // The weak reference may already be cleared, so both a null holder and a null referent are
        // skipped.
        OutletInfoPagerFragment.OnUserInteractionListener listener =
                mNestedUserInteractionListener != null ? mNestedUserInteractionListener.get() : null;

        if (listener != null)
            listener.onUserInteraction();
    }

    /******************************
     * Callbacks
     ******************************/
    public void onOutletSelected(long outletId, long routeId, String substituteStaffId) {
        // The route and substitute staff id are stored with the outlet because
        // showOutletDetailFragment passes them to the pager instance.
        mOutletId = outletId;
        mRouteId = routeId;
        mSubstituteStaffId = substituteStaffId;
        // The drawer stays locked closed while details are shown; onBackPress unlocks it again.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        showOutletDetailFragment();
    }

    /******************************
     * Private methods
     ******************************/
    private void showOutletSelectorPagerFragment() {
        Fragment frgList = mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);
        // Reuses an existing fragment under the list tag by attaching it instead of creating
        // another.
        if (frgList == null) {
            OutletSelectorContainerFragment frgNew = OutletSelectorContainerFragment.getInstance();
            mFrgManager
                    .beginTransaction()
                    .replace(R.id.act_outlets_main_container, frgNew, FM_FRG_LIST_TAG)
                    .commit();
        } else {
            mFrgManager.beginTransaction().attach(frgList).commit();
        }
    }

    private void showOutletsListFragment() {
        Fragment frgList = mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);
        if (frgList == null) {
            // The territory preference decides whether the route container or the outlet list
            // fills the list slot; both share the same tag.
            ToolbarFragment frgNew = Preferences.getObj().B_USE_TERRITORY.get()
                    ? new RouteContainerFragment()
                    : OutletListFragment.getInstance(mIsFromVisit);

            mFrgManager
                    .beginTransaction()
                    .replace(R.id.act_outlets_main_container, frgNew, FM_FRG_LIST_TAG)
                    .commit();
        } else {
            mFrgManager.beginTransaction().attach(frgList).commit();
        }
    }

    private void showOutletDetailFragment() {
        OutletInfoPagerFragment frgInfo = (OutletInfoPagerFragment) mFrgManager.findFragmentByTag(FM_FRG_INFO_TAG);
        // Returns early with no outlet or when details already exist, as after recreation, so the
        // pager is never added twice.
        if (mOutletId == UNKNOWN_ID || frgInfo != null) {
            return;
        }
        // The fourth argument is the negation of the directory flag, so opening from directories
        // passes false.
        frgInfo = OutletInfoPagerFragment.getInstance(mOutletId, mRouteId, false, !mIsFromDirectory, mSubstituteStaffId, mIsFromDictionary);
        // The list is detached rather than removed, keeping its instance for onBackPress to
        // reattach.
        mFrgManager.beginTransaction()
                .detach(mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG))
                .add(R.id.act_outlets_main_container, frgInfo, FM_FRG_INFO_TAG)
                .commit();
    }

    /******************************
     * Public function
     ******************************/
    public boolean showQuestRequiredMsg(boolean isRecomendedNeeded) {
        // The dismiss listener clears the flag that onSaveInstanceState stores, so a closed dialog
        // is not shown again after recreation.
        DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsQuestDialogVisible = false;
            }
        };
        final EQuestionnaireObligatoryType obligatory = getQuestObligatory();
        // Obligatory always shows a warning; recommended shows one only when the caller asks for
        // it and the screen was opened from a visit; anything else reports no dialog.
        switch (obligatory) {
            case qTypeObligatory: {
                new AlertDialog.Builder(this, R.style._AlertDialogThemeRounded)
                        .setTitle(R.string.c_msg_attention)
                        .setMessage(R.string.msg_questionnaires_for_merch_exists_required)
                        .setOnDismissListener(listener)
                        .create()
                        .show();
                mIsQuestDialogVisible = true;
                break;
            }
            case qTypeRecommended: {
                if (!isRecomendedNeeded || !mIsFromVisit) {
                    break;
                }
                new AlertDialog.Builder(this, R.style._AlertDialogThemeRounded)
                        .setTitle(R.string.c_msg_attention)
                        .setMessage(R.string.msg_questionnaires_for_merch_exists_recommended)
                        .setOnDismissListener(listener)
                        .create()
                        .show();
                mIsQuestDialogVisible = true;
                break;
            }
            default:
            case qTypeNormal: {
                mIsQuestDialogVisible = false;
                break;
            }
        }
        // Returned as the answer to isQuestDialogVisible, so callers know a warning is now on
        // screen.
        return mIsQuestDialogVisible;
    }

    /***
     * Shows outlet coordinate dialog.
     *
     * @param outletId outlet id
     * @param listener notified when the dialog is dismissed with obtained coordinates, may be null
     * @return whether the coordinate dialog is marked as visible
     */
    public boolean showOutletCoordinateDialog(long outletId, final OLCoordObtainedListener listener) {
        // Looks up an existing dialog by tag so repeated calls bring it forward instead of
        // stacking new ones.
        Fragment fmDialog = mFrgManager.findFragmentByTag(FM_FRG_COORDS_TAG);
        if (fmDialog == null) {
            final OutletGpsListenerDialog dlg = OutletGpsListenerDialog.newInstance(outletId, false, this, this);
            // startTrack runs on every dismiss, while saving edits and notifying the caller happen
            // only when a listener was given and coordinates were obtained.
            dlg.setOnDismissListener(dialog -> {
                boolean gotCoordinates = dlg.hasObtainedCoordinates();
                if (listener != null && gotCoordinates) {
                    DbOutletCoordinates.saveEditData();
                    listener.onCoordinatesObtained();
                }
                startTrack();
            });
            mFrgManager
                    .beginTransaction()
                    .add(dlg, FM_FRG_COORDS_TAG)
                    .commit();
            mIsCoordinateDialogVisible = true;
        } else {
            mFrgManager
                    .beginTransaction()
                    .show(fmDialog)
                    .commit();
        }
        // When the dialog already existed, the current flag is returned unchanged.
        return mIsCoordinateDialogVisible;
    }

    public boolean hideOutletCoordinateDialog() {
        mIsCoordinateDialogVisible = false;
        mFrgManager
                .beginTransaction()
                .remove(mFrgManager.findFragmentByTag(FM_FRG_COORDS_TAG));
        return !mIsCoordinateDialogVisible;
    }

    /**
     * Strongest obligatory type among questionnaires without actual responses, skipping cycle 6.
     */
    private EQuestionnaireObligatoryType getQuestObligatory() {
        // Starts at normal and only ever raises the level; example: recommended, obligatory,
        // recommended gives normal to recommended to obligatory, and the last recommended does not
        // lower it.
        EQuestionnaireObligatoryType result = EQuestionnaireObligatoryType.qTypeNormal;
        for (QProps props : DbQList.getQPList()) {
            // Questionnaires already answered do not count towards the warning.
            if (props.hasActualResponses())
                continue;

            EQuestionnaireObligatoryType obligatory = EQuestionnaireObligatoryType.fromInt(props.getIsObligatory());

            if (props.getCycle() == 6) {
                continue;
            }

            // Since && binds tighter than ||, obligatory always replaces the result, while
            // recommended replaces only normal.
            if (obligatory == EQuestionnaireObligatoryType.qTypeObligatory
                    || obligatory == EQuestionnaireObligatoryType.qTypeRecommended
                    && result == EQuestionnaireObligatoryType.qTypeNormal)
                result = obligatory;
        }
        return result;
    }

    @Override
    public void onOpenLocationSettingsClick() {
        // The result comes back with LOCATION_ACTIVITY_REQUEST_CODE and is checked in
        // onActivityResult.
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_ACTIVITY_REQUEST_CODE);
    }

    /******************************
     * Private function
     ******************************/
    private void refreshDetails() {
        OutletInfoPagerFragment frgInfo = (OutletInfoPagerFragment) mFrgManager.findFragmentByTag(FM_FRG_INFO_TAG);
        // Refreshes only when the details pager is present and visible; with the list showing
        // nothing happens.
        if (frgInfo != null && frgInfo.isVisible()) {
            frgInfo.refreshFragment(mOutletId);
        }
    }

    @Override
    public void onDataChange(Object idx, Object data) {
        // Called by the coordinate dialog once data changes; edits are saved before the refresh so
        // the details show the new coordinates.
        DbOutletCoordinates.saveEditData();
        refreshDetails();
        startTrack();
    }

    @Override
    public boolean isQuestDialogVisible(boolean isRecomendedNeeded) {
        // Asking whether the dialog is visible also shows it when questionnaires require it.
        return showQuestRequiredMsg(isRecomendedNeeded);
    }

    @Override
    public void callShowOutletCoordinateDialog(long outletId, OLCoordObtainedListener listener) {
        showOutletCoordinateDialog(outletId, listener);
    }

    @Override
    public void setOnUserInteractionListener(OutletInfoPagerFragment.OnUserInteractionListener listener) {
        // Passing null clears the listener rather than wrapping null.
        mNestedUserInteractionListener = listener != null ?
                new WeakReference<>(listener) : null;
    }

    public void lockDrawer(boolean lock) {
        mDrawerLayout.setDrawerLockMode(lock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }
}
