/*
 * Shows one outlet's details by hosting an OutletInfoPagerFragment, and serves as that fragment's
 * callback target. The outlet, route, event and staff ids come from intent extras, or from
 * JobLogicHelper when the intent carries data and JobLogic integration is on. The activity shows
 * questionnaire-warning dialogs and an outlet GPS-coordinate dialog. It routes activity results by
 * request code either to the VisitPrefs found inside the fragment tree or to the fragment itself.
 * mOutletId is shared by the coordinate dialog and refreshDetails. mIsLocationEnabled is set in
 * onActivityResult and consumed in onResumeFragments.
 */
package com.solroren.sw.supervisor.visit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.dialogs.OutletGpsListenerDialog;
import com.solroren.sw.SWE.enums.EQuestionnaireObligatoryType;
import com.solroren.sw.SWE.visit.job_logic.JobLogicHelper;
import com.solroren.sw.SWE.visit.visit_pref.VisitPrefs;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.outlets.OLCoordObtainedListener;
import com.solroren.sw.general.outlets.OutletInfoPagerFragment;
import com.solroren.sw.general.personal_task.notification.PersonalTaskNotifications;
import com.solroren.sw.module.questionnaire.QProps;
import com.solroren.sw.module.questionnaire.units.DbQList;

import java.lang.ref.WeakReference;

public class OutletDetailActivity extends ToolbarActivity implements OutletInfoPagerFragment.OnFragmentInteractionListener,
        OutletGpsListenerDialog.OnOpenLocationSettingsListener {
    /**
     * Tag for the pager fragment; refreshDetails, findVisitPrefsObject and onActivityResult look
     * the fragment up by it.
     */
    public static final String FM_FRG_INFO_TAG = "OutletDetailActivity.FM_FRG_INFO_TAG";

    public static final String EXTRAS_EVENT_ID = "EXTRAS_EVENT_ID";
    public static final String EXTRAS_OUTLET = "EXTRAS_OUTLET";
    public static final String EXTRAS_ROUTE_ID = "EXTRAS_ROUTE_ID";
    public static final String EXTRAS_ROUTE_ID_INFO = "EXTRAS_ROUTE_ID_INFO";
    public static final String EXTRAS_SUBSTITUTE_STAFF_ID = "EXTRAS_SUBSTITUTE_STAFF_ID";
    public static final String EXTRAS_FROM_DIRECTORIES_KEY = "EXTRAS_FROM_DIRECTORIES_KEY";

    /**
     * Sentinel for "no outlet"; onCreateActivity reopens the coordinate dialog only when the id
     * differs from it, and initJobLogic assigns it to both route ids.
     */
    public static final long UNKNOWN_ID = -1;

    private String mEventId = null;
    private long mOutletId = UNKNOWN_ID;
    private FragmentManager mFrgManager;
    private boolean mIsCoordinateDialogVisible;
    /**
     * Set when a questionnaire dialog is shown and cleared by its dismiss listener; saved under
     * BUNDLE_QUEST_DILAOG_VISIBLE_TAG so it survives recreation.
     */
    private boolean mIsQuestDialogVisible;
    /**
     * One-shot flag: set when the location settings screen returns with a provider enabled, then
     * consumed by onResumeFragments.
     */
    private boolean mIsLocationEnabled;
    private static final int LOCATION_ACTIVITY_REQUEST_CODE = 101;
    public static final String BUNDLE_QUEST_DILAOG_VISIBLE_TAG = "BUNDLE_QUEST_DILAOG_VISIBLE_TAG";
    /**
     * Start at -99, but once extras exist Bundle.getLong returns 0 for a missing key, so the
     * values become 0 rather than -99.
     */
    private long routeId = -99, routeIdInfo = -99;
    private String substituteStaffId = null;
    private boolean mIsFromDirectory;
    public static final String FM_FRG_COORDS_TAG = "OutletDetailActivity.FM_FRG_COORDS_TAG";

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    /**
     * Held weakly so this activity does not keep the nested listener alive after its owner is
     * gone.
     */
    private WeakReference<OutletInfoPagerFragment.OnUserInteractionListener> mNestedUserInteractionListener = null;

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    private boolean mRunExportOnResume = false;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setActivityLayout(R.layout.activity_outlet_detail);

        // Callers see a cancelled result unless something later overrides it.
        setResult(RESULT_CANCELED);

        mFrgManager = getSupportFragmentManager();

        Intent intent = getIntent();

        if (intent != null) {
            // A launch with a data URI may arrive before the database is opened, so the active
            // database is opened first.
            if (intent.getData() != null && !MainDbProvider.isOpened()) {
                MainDbProvider.openActiveDb();
            }
            if (((intent.getData() != null) && UserPrefs.getObj().JOB_LOGIC_INTEGRATION.get())) {
                // When JobLogic init fails, the activity is already finishing, so it returns
                // before any fragment is added.
                if (!initJobLogic())
                    return;
            } else {
                // A normal launch clears JobLogic state that an earlier data-URI launch may have
                // left.
                if (UserPrefs.getObj().JOB_LOGIC_INTEGRATION.get()) {
                    JobLogicHelper.getObj().clear();
                }
                if (getIntent().getExtras() != null) {
                    mEventId = getIntent().getExtras().getString(EXTRAS_EVENT_ID);
                    // A missing EXTRAS_OUTLET yields 0 here, not UNKNOWN_ID.
                    mOutletId = getIntent().getExtras().getLong(EXTRAS_OUTLET);
                    routeId = intent.getExtras().getLong(EXTRAS_ROUTE_ID);
                    routeIdInfo = intent.getExtras().getLong(EXTRAS_ROUTE_ID_INFO);
                    substituteStaffId = intent.getExtras().getString(EXTRAS_SUBSTITUTE_STAFF_ID);
                    mIsFromDirectory = intent.getExtras().getBoolean(EXTRAS_FROM_DIRECTORIES_KEY, false);
                }
            }
        }

        // After recreation the fragment manager restores the pager fragment itself, so only the
        // dialog flag is read; adding the fragment again would duplicate it.
        if (savedInstanceState != null) {
            mIsQuestDialogVisible = savedInstanceState.getBoolean(BUNDLE_QUEST_DILAOG_VISIBLE_TAG);
        } else {
            OutletInfoPagerFragment fragment = OutletInfoPagerFragment.getInstance(mOutletId, routeId,
                    routeIdInfo, false, !mIsFromDirectory, false, mEventId, false, substituteStaffId,
                    false);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.activity_outlet_detail, fragment, FM_FRG_INFO_TAG)
                    .commit();
        }
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        // Reopens the coordinate dialog only when the flag is set and an outlet id is known.
        if (mIsCoordinateDialogVisible && mOutletId != UNKNOWN_ID) {
            showOutletCoordinateDialog(mOutletId, null);
        }
    }

    @Override
    protected boolean onBackPress() {
        // Logs the back press as an OrderFormOLInfo event before the default handling.
        Logger.log(Event.OrderFormOLInfo, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_QUEST_DILAOG_VISIBLE_TAG, mIsQuestDialogVisible);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Finds VisitPrefs before super.onDestroy, while the fragment is still reachable by tag,
        // so its BLE service gets unbound.
        VisitPrefs visitPrefs = findVisitPrefsObject();
        if (visitPrefs != null) {
            visitPrefs.unbindBLEService();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes personal-task notifications on every resume.
        PersonalTaskNotifications.refreshNotification();
    }

    /**
     * Init JobLogic things (if JobLogic ON).
     * @return true if all done without errors.
     */
    private boolean initJobLogic() {
        boolean result = true;
        if (UserPrefs.getObj().JOB_LOGIC_INTEGRATION.get()) {
            Intent intent = getIntent();
            JobLogicHelper.getObj().init(intent.getData());
            // The outlet id is taken from JobLogicHelper after it has parsed the intent data; a
            // non-null error text below means this id is unusable.
            mOutletId = JobLogicHelper.getObj().getOlId();
            String errorText = JobLogicHelper.getObj().getOLIdErrorText(mOutletId);
            if (errorText != null) {
                Toast.makeText(OutletDetailActivity.this, errorText, Toast.LENGTH_LONG).show();
                finish();
                result = false;
            }
            // These resets run even after an error, so in JobLogic mode any extras are ignored and
            // both route ids become UNKNOWN_ID.
            mEventId = null;
            routeId = UNKNOWN_ID;
            routeIdInfo = UNKNOWN_ID;
            substituteStaffId = null;
            mIsFromDirectory = false;
        }
        return result;
    }

    /**
     * Returns whether a questionnaire dialog is considered visible. An obligatory result always
     * shows a dialog. A recommended result shows one only when needRecommended is true; otherwise
     * the flag keeps its earlier value. A normal result clears the flag.
     */
    public boolean showQuestRequiredMsg(boolean needRecommended) {
        // Clears the visibility flag however the dialog is closed.
        DialogInterface.OnDismissListener dismissListener = dialogInterface -> mIsQuestDialogVisible = false;

        EQuestionnaireObligatoryType obligatoryType = getQuestObligatory();

        switch (obligatoryType) {
            case qTypeObligatory:
                new AlertDialog.Builder(this, R.style._AlertDialogThemeRounded)
                        .setTitle(R.string.c_msg_attention)
                        .setMessage(R.string.msg_questionnaires_for_merch_exists_required)
                        .setOnDismissListener(dismissListener)
                        .create().show();
                mIsQuestDialogVisible = true;
                break;

            case qTypeRecommended:
                if (needRecommended) {
                    new AlertDialog.Builder(this, R.style._AlertDialogThemeRounded)
                            .setTitle(R.string.c_msg_attention)
                            .setMessage(R.string.msg_questionnaires_for_merch_exists_recommended)
                            .setOnDismissListener(dismissListener)
                            .create().show();
                    mIsQuestDialogVisible = true;
                }
                break;

            default:
                mIsQuestDialogVisible = false;
        }

        return mIsQuestDialogVisible;
    }

    /**
     * Scans only questionnaires without actual responses and skips those with cycle 6. Obligatory
     * outranks recommended, which outranks normal. Example: [recommended, obligatory] gives
     * recommended, then obligatory. [obligatory, recommended] stays obligatory, because
     * recommended only replaces normal.
     */
    private EQuestionnaireObligatoryType getQuestObligatory() {
        EQuestionnaireObligatoryType result = EQuestionnaireObligatoryType.qTypeNormal;
        EQuestionnaireObligatoryType obligatoryTypeInEnum;

        for (QProps qProps : DbQList.getQPList()) {
            if (!qProps.hasActualResponses()) {
                obligatoryTypeInEnum = EQuestionnaireObligatoryType.fromInt(qProps.getIsObligatory());
                if (qProps.getCycle() != 6) {
                    if (obligatoryTypeInEnum == EQuestionnaireObligatoryType.qTypeObligatory) {
                        result = obligatoryTypeInEnum;
                    } else if (obligatoryTypeInEnum == EQuestionnaireObligatoryType.qTypeRecommended &&
                            result == EQuestionnaireObligatoryType.qTypeNormal) {
                        result = obligatoryTypeInEnum;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reuses a coordinate dialog already attached under FM_FRG_COORDS_TAG; otherwise builds,
     * attaches and flags a new one. In the reuse case the return value is whatever the flag
     * already holds.
     */
    public boolean showOutletCoordinateDialog(long olId, final OLCoordObtainedListener oLCoordObtainedListener) {
        Fragment fragment = mFrgManager.findFragmentByTag(FM_FRG_COORDS_TAG);
        if (fragment == null) {
            final OutletGpsListenerDialog coordDialog =
                    OutletGpsListenerDialog.newInstance(olId, false, (showTestOrderDialog, isTest) -> {
                        // Callback passed to the dialog: it saves the edited coordinates,
                        // refreshes the visible pager fragment and starts tracking.
                        DbOutletCoordinates.saveEditData();
                        refreshDetails();
                        startTrack();
                    }, this);
            // startTrack runs on every dismiss. The caller's listener is notified, after a save,
            // only when one was given and the dialog obtained coordinates.
            coordDialog.setOnDismissListener(dialog -> {
                if (oLCoordObtainedListener != null && coordDialog.hasObtainedCoordinates()) {
                    DbOutletCoordinates.saveEditData();
                    oLCoordObtainedListener.onCoordinatesObtained();
                }
                startTrack();
            });
            mFrgManager.beginTransaction().add(coordDialog, FM_FRG_COORDS_TAG).commit();
            mIsCoordinateDialogVisible = true;
        } else {
            mFrgManager.beginTransaction().show(fragment).commit();
        }
        return mIsCoordinateDialogVisible;
    }

    @Override
    public void onOpenLocationSettingsClick() {
        // The settings screen returns through onActivityResult with
        // LOCATION_ACTIVITY_REQUEST_CODE.
        startActivityForResult(new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_ACTIVITY_REQUEST_CODE);
    }

    private void refreshDetails() {
        OutletInfoPagerFragment fragment = (OutletInfoPagerFragment) mFrgManager.findFragmentByTag(FM_FRG_INFO_TAG);
        // The refresh is skipped when the pager fragment is missing or not visible.
        if (fragment != null && fragment.isVisible()) {
            fragment.refreshFragment(mOutletId);
        }
    }

    /**
     * Looks for VisitPrefs in order: on the pager fragment, then on its outlet info child, then on
     * its documents child's journal templates. The first non-null one wins; the result is null
     * when none is found.
     */
    private VisitPrefs findVisitPrefsObject() {
        OutletInfoPagerFragment fragment = (OutletInfoPagerFragment) mFrgManager.findFragmentByTag(FM_FRG_INFO_TAG);
        if (fragment != null) {
            if (null != fragment.getVisitPrefs()) {
                return fragment.getVisitPrefs();
            } else if ((fragment.getOutletInfoFragment() != null)
                    && (fragment.getOutletInfoFragment().getVisitPrefs() != null)) {
                return fragment.getOutletInfoFragment().getVisitPrefs();
            } else if ((fragment.getDocumentsFragment() != null)
                    && (fragment.getDocumentsFragment().getJournalTemplatesVisitPrefs() != null)) {
                return fragment.getDocumentsFragment().getJournalTemplatesVisitPrefs();
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 33:
                VisitPrefs visitPrefs = findVisitPrefsObject();
                if (visitPrefs != null) {
                    // BLE scanning starts only on RESULT_OK, but GPS validation and visit init run
                    // whatever the result.
                    if (resultCode == RESULT_OK) {
                        visitPrefs.startBLEScan();
                    }
                    visitPrefs.validateGPSAndInitVisit();
                }
                break;

            case 2:
                OutletInfoPagerFragment fragment = (OutletInfoPagerFragment) mFrgManager.findFragmentByTag(FM_FRG_INFO_TAG);
                if (fragment != null) {
                    // Request code 2 belongs to the pager fragment, so the result is passed on to
                    // it.
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
                break;

            case LOCATION_ACTIVITY_REQUEST_CODE:
                if (CoordinatesUtils.isProviderEnabled()) {
                    // Only records the change; the dialog is reopened from onResumeFragments,
                    // where fragment transactions can be committed after state is restored.
                    mIsLocationEnabled = true;
                }
                break;

            case 99:
                visitPrefs = findVisitPrefsObject();
                if (visitPrefs != null) {
                    // Coordinates and GPS are restarted for the visit's outlet card only if a
                    // provider is now enabled; initVisit runs either way.
                    if (CoordinatesUtils.isProviderEnabled()) {
                        long olId = visitPrefs.getBizModel().getVisit().getOlCardId();
                        visitPrefs.initCoordinates(olId);
                        visitPrefs.runGPS(olId);
                    }
                    visitPrefs.initVisit();
                }
                break;

            default:
                // In JobLogic mode with an initialised helper, any other request code clears the
                // helper and closes this screen.
                if (UserPrefs.getObj().JOB_LOGIC_INTEGRATION.get() && JobLogicHelper.getObj().isInited()) {
                    JobLogicHelper.getObj().clear();
                    finish();
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (mIsLocationEnabled) {
            showOutletCoordinateDialog(mOutletId, null);
            // Reset so the dialog is reopened only once for each return from settings.
            mIsLocationEnabled = false;
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        OutletInfoPagerFragment.OnUserInteractionListener nestedListener =
                mNestedUserInteractionListener != null ? mNestedUserInteractionListener.get() : null;
        if (nestedListener != null) {
            nestedListener.onUserInteraction();
        }
    }

    @Override
    public boolean isQuestDialogVisible(boolean needRecommended) {
        return showQuestRequiredMsg(needRecommended);
    }

    @Override
    public void callShowOutletCoordinateDialog(long olId, OLCoordObtainedListener oLCoordObtainedListener) {
        showOutletCoordinateDialog(olId, oLCoordObtainedListener);
    }

    @Override
    public void setOnUserInteractionListener(OutletInfoPagerFragment.OnUserInteractionListener listener) {
        // Passing null clears any nested listener.
        mNestedUserInteractionListener = (listener != null) ? new WeakReference<>(listener) : null;
    }
}
