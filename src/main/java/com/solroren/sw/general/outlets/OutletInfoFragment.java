/*
 * Shows one outlet's card: a header with the last visit, action buttons and either a small map or
 * a coordinate-capture button, followed by an expandable attribute list, and lets the user start
 * or reopen a visit. onCreate reads the arguments or saved state and loads mOutletInfo through
 * getModelInfo. onCreateView builds the views only when that model is non-null. initData then
 * fills them, and it runs again from refreshPage whenever the model is reloaded. In the SalesWorks
 * module visits go through VisitPrefs; otherwise they go to the supervisor visit activity. While
 * no visit is active, queued sync packages are offered for import on resume and again after the
 * user has been idle.
 */
package com.solroren.sw.general.outlets;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.outlets.OutletInfoModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.services.gps.visit_cord.MobileCoordinatesLogic;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.SWE.visit.SavingOutletCodeToFile;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocumentPref;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.BizOutlet;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.navigation.task.TaskSingleView;
import com.solroren.sw.SWE.visit.visit_pref.OutletAvailabilityActivity;
import com.solroren.sw.SWE.visit.visit_pref.StartVisitHelper;
import com.solroren.sw.SWE.visit.visit_pref.VisitPrefs;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimeoutTracker;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.outlets.db.DbOutletInfo;
import com.solroren.sw.general.outlets.pbi.PBIHelper;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.widget.OutletContentActivity;
import com.solroren.sw.module.reports.ReportViewActivity;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueSyncImportDialog;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;
import com.solroren.sw.supervisor.outlets.OutletOwner;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.visit.SupervisorVisitPrefActivity;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

public
class OutletInfoFragment extends BaseOutletInfoFragment implements View.OnClickListener, FloatingActionsMenu.OnFloatingActionsMenuUpdateListener,
        OnMapReadyCallback, StartVisitHelper, OutletInfoPagerFragment.OnUserInteractionListener {

    /**
     * Request codes for startActivityForResult, all dispatched in onActivityResult. EMPTY_ROUTE is
     * stored as both route ids when the fragment is opened without a route.
     */
    public static final  int  VISIT_REQUEST       			   = 0;
    public static final  int  EDIT_REQUEST        			   = 1;
    public static final  int  ATTRIBUTE_SETTINGS_REQUEST  	   = 2;
    public static final  int  SUPERVISOR_VISIT_REQUEST         = 3;
    public static final  int  EMPTY_ROUTE                      = -99;
    /**
     * Set on the host activity before it finishes after a successful visit. The two permission
     * codes are matched in onRequestPermissionsResult to pick the action that follows a grant.
     */
    public static final  int  RESULT_CODE_SAVE_VISIT           = 3001;
    public static final  int  CODE_PERMISSION_LOCATION         = 1002;
    public static final  int  CODE_PERMISSION_COORDINATE_DIALOG= 1003;
    /**
     * Ids of the warning dialogs kept in mVisibleDialogSet, so that onResume can show them again
     * after recreation.
     */
    private static final int  DIALOG_START_VISIT               = 1;
    private static final int  DIALOG_INVALID_DATE              = 5;
    /**
     * Key under which mVisibleDialogSet is written into the host activity's Intent, not into
     * outState; onCreate reads it back from getIntent().
     */
    private static final String BUNDLE_VISIBLE_DIALOG_KEY = "BUNDLE_VISIBLE_DIALOG_KEY";

    /**
     * Keys used only in outState and in the savedInstanceState read back in onCreate.
     */
    private static final String BUNDLE_EDIT_OUTLET_MODE = "BUNDLE_EDIT_OUTLET_MODE";
    private static final String BUNDLE_SCREEN_ORIENTATION  = "BUNDLE_SCREEN_ORIENTATION";

    /**
     * Key for the floating menu state. Like the dialog set, it is stored in the activity Intent
     * and read back in initFabs.
     */
    public static final String BUNDLE_FLOATING_MENU_STATE_KEY = "BUNDLE_FLOATING_MENU_STATE_KEY";

    /**
     * Created in onCreate on the main thread. It posts showCoordinateDialog to a later pass of
     * that thread's message loop.
     */
    private Handler mDialogHandler;

    private OutletInfoExpandableAdapter mAdapter;
    private Button mPaveRouteButton;
    private FrameLayout mReceiveCoordinateContainer;
    private LinearLayout mMainStartVisitContainer;
    private View mLastVisitContainer;
    private TextView mLastVisitTime;
    private ImageView mEditVisitButton;
    private View mContentButtonContainer;
    private FloatingActionButton mContentButton;
    private LinearLayout mButtonContainer;
    private View mK2AppButtonContainer;
    private FloatingActionButton mK2AppButton;
    private View mPowerBIAppButtonContainer;
    private FloatingActionButton mPowerBIAppButton;
    private View mQuickReportButtonContainer;
    private FloatingActionButton mQuickReportButton;
    private TextView mQuickReportButtonCaption;
    private View mTaskButton;
    private FloatingActionsMenu mFab;
    private FrameLayout mMapContainer;
    private SupportMapFragment mMapFragment;
    private View mCancelArea;
    /**
     * Set to true in onCreate. startVisit's first branch needs it to be false.
     */
    private boolean mReleaseEnabled = false;
    private LinearLayout mMapAndReceiveCoordinateContainer;
    private TextView mOutletNameView;
    private OutletInfoPagerFragment.OnFragmentInteractionListener mFragmentInteractionListener;

    /**
     * Ids of the start-visit warnings shown through UtilOutlet.showCantStartVisitDialog. The same
     * set is handed to that helper, and onResume walks it to show each dialog again.
     */
    private HashSet<Integer> mVisibleDialogSet = new HashSet<>();

    /**
     * Passed to the attribute adapter. mRouteId is the one used for the visit-lock check, tasks
     * and visit intents.
     */
    private long mRouteIdInfo;
    /**
     * Time of the last date check; wasDateChanged compares it with today and then replaces it.
     */
    private long mCurrentDate;
    private View mEmptyView;
    private ExpandableListView mAttributeList;

    /**
     * When false, initData hides the start-visit area and refreshLastVisitContainer hides the
     * last-visit row.
     */
    private boolean mForVisit;

    private Button mReceiveCoordinateButton;

    /**
     * mPrevScreenOrientation and mCurScreenOrientation let checkNRunImport skip the import dialog
     * on the first resume after a rotation.
     */
    private boolean mIsOnSingleView;
    private int mCurScreenOrientation;
    private int mPrevScreenOrientation;

    private boolean mIsFromTerritory;

    /**
     * Chosen once in onCreate. It decides which model query runs, whether the floating start area
     * exists, and which visit flow startVisit uses.
     */
    private boolean mIsSalesWorksModule;
    private boolean mIsMarsMode;

    private long mRouteId;

    private OutletInfoModel mOutletInfo;
    private VisitPrefs mVisitPrefs;

    /**
     * Scopes the model query and the supervisor visit outside SalesWorks. It is "" when the
     * argument was absent.
     */
    private String mEventId;

    /**
     * Bit flags: 16 enables coordinate capture and 2 enables image editing. It is fixed to 16 when
     * the fragment is started from a visit.
     */
    private int mOutletEditMode;
    private net.i2p.android.ext.floatingactionbutton.FloatingActionButton mFloatingButton;

    /**
     * Built lazily in initSyncAutoImport and kept across pauses; stopSyncAutoImport only removes
     * its callbacks.
     */
    private TimeoutTracker mIdleSyncTimer = null;

    /**
     * Opens the outlet without a route. EMPTY_ROUTE is used for both route ids and every flag is
     * false.
     */
    public static OutletInfoFragment getInstance(long outletId, String eventId) {
        return getInstance(outletId, EMPTY_ROUTE, EMPTY_ROUTE, false, false, false, eventId);
    }

    public static OutletInfoFragment getInstance(long outletId) {
        return getInstance(outletId, EMPTY_ROUTE, EMPTY_ROUTE, false, false, false, null);
    }

    public static OutletInfoFragment getInstance(long outletId, long routeId, long routeIdInfo, boolean isOnSingleView, boolean forVisit) {
        return getInstance(outletId, routeId, routeIdInfo, isOnSingleView, forVisit, false, null);
    }

    /**
     * The same bundle keys are written by onSaveInstanceState, so both branches of onCreate read
     * identical keys.
     */
    public static OutletInfoFragment getInstance(long outletId, long routeId, long routeIdInfo, boolean isOnSingleView, boolean forVisit, boolean isFromTerritory, String eventId) {
        OutletInfoFragment fragment = new OutletInfoFragment();

        Bundle args = new Bundle();
        args.putLong("BUNDLE_OUTLET_ID", outletId);
        args.putBoolean("BUNDLE_IS_ON_SINGLE_VIEW", isOnSingleView);
        args.putBoolean("BUNDLE_FOR_VISIT", forVisit);
        args.putLong("BUNDLE_ROUTE_ID", routeId);
        args.putLong("BUNDLE_ROUTE_ID_INFO", routeIdInfo);
        args.putBoolean("BUNDLE_FROM_TERRITORY", isFromTerritory);
        args.putString("BUNDLE_EVENT_ID", eventId);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The host becomes the interaction listener only if it implements the interface. Otherwise the
     * field stays null and the null checks in the idle-import and coordinate-dialog code skip
     * their work.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OutletInfoPagerFragment.OnFragmentInteractionListener) {
            mFragmentInteractionListener = (OutletInfoPagerFragment.OnFragmentInteractionListener) context;
        }
    }

    /**
     * Logs an open each time the page becomes the visible one in its pager.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.OrderFormOLInfoInfo, Activity.Open);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowNavigationBack = false;
        mShowCommonMenuToolbar = false;

        // The dialog set is taken from the activity's Intent extras, where onSaveInstanceState put
        // it, rather than from savedInstanceState.
        FragmentActivity activity = requireActivity();
        Bundle extras = activity.getIntent().getExtras();

        if (extras != null && extras.containsKey(BUNDLE_VISIBLE_DIALOG_KEY)) {
            //noinspection unchecked
            mVisibleDialogSet = (HashSet<Integer>) extras.getSerializable(BUNDLE_VISIBLE_DIALOG_KEY);
        }

        // Both mode flags are read before the model is loaded because getModelInfo picks its query
        // from mIsSalesWorksModule.
        mIsSalesWorksModule = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
        // Set mIsMarsMode
        mIsMarsMode = Preferences.getObj().B_MARS_MODE.get();

        mReleaseEnabled = true;

        final long outletId;
        // Arguments are read only on first creation. After recreation the values come from the
        // bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            final Bundle args = getArguments();
            outletId = args.getLong("BUNDLE_OUTLET_ID");
            mIsOnSingleView = args.getBoolean("BUNDLE_IS_ON_SINGLE_VIEW");
            mForVisit = args.getBoolean("BUNDLE_FOR_VISIT");
            mRouteId = args.getLong("BUNDLE_ROUTE_ID");
            mRouteIdInfo = args.getLong("BUNDLE_ROUTE_ID_INFO");
            mIsFromTerritory = args.getBoolean("BUNDLE_FROM_TERRITORY");
            mEventId = args.getString("BUNDLE_EVENT_ID", "");
            // A visit-started card uses edit mode 16, which turns on the coordinate container but
            // not image editing, because bit 2 is off.
            mOutletEditMode = (mIsStartedFromVisit) ? 16 : DbOutlet.getOutletEditMode(mOutletId);
            // On first creation the previous orientation equals the current one, so
            // checkNRunImport may show its dialog on the first resume.
            mPrevScreenOrientation = Utils.getScreenOrientation(requireActivity());
        } else {
            outletId = savedInstanceState.getLong("BUNDLE_OUTLET_ID");
            mIsOnSingleView = savedInstanceState.getBoolean("BUNDLE_IS_ON_SINGLE_VIEW");
            mForVisit = savedInstanceState.getBoolean("BUNDLE_FOR_VISIT");
            mRouteId = savedInstanceState.getLong("BUNDLE_ROUTE_ID");
            mRouteIdInfo = savedInstanceState.getLong("BUNDLE_ROUTE_ID_INFO");
            mIsFromTerritory = savedInstanceState.getBoolean("BUNDLE_FROM_TERRITORY");
            mEventId = savedInstanceState.getString("BUNDLE_EVENT_ID", "");
            mOutletEditMode = savedInstanceState.getInt(BUNDLE_EDIT_OUTLET_MODE);
            // This holds the orientation saved before recreation. If the device was rotated it
            // differs from the new current value, and the first checkNRunImport call only syncs
            // the two.
            mPrevScreenOrientation = savedInstanceState.getInt(BUNDLE_SCREEN_ORIENTATION);

            // VisitPrefs is rebuilt only when one was active at save time. The helper is attached
            // again so its callbacks reach this new fragment instance.
            boolean isVisitPrefsSaved = savedInstanceState.getBoolean("BUNDLE_IS_VISIT_PREFS_SAVED", false);
            if (isVisitPrefsSaved) {
                mVisitPrefs = new VisitPrefs(getToolbarActivity(), savedInstanceState);
                mVisitPrefs.setStartVisitHelper(this);
            }
        }
        // This may return null; onCreateView then builds no views and leaves the adapter unset.
        mOutletInfo = getModelInfo(outletId);

        mCurrentDate = System.currentTimeMillis();

        mShowCommonMenuToolbar = false;

        mDialogHandler = new Handler();
    }

    /**
     * Both coordinate observers are registered here and removed in onDestroy, using the same
     * Runnable fields.
     */
    @Override
    public void onCreateView(LayoutInflater inflater, @NonNull FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Notifier.OUTLET_COORD.observe(mOutletCoordinatesUpdate);
        Notifier.VISIT_COORD.observe(mVisitCoordinatesUpdate);

        View content = inflater.inflate(R.layout.frg_outlet_info, null);
        View header = inflater.inflate(R.layout.frg_outlet_info_header, null);

        if (mOutletInfo != null) {
            initViews(content);
            initHeaderView(header);

            // The header is added before initData sets the adapter, which older platform ListViews
            // require.
            mAttributeList.addHeaderView(header);

            initData();

            // Restores expanded groups only after initData has created the adapter.
            mAdapter.restoreState(savedInstanceState);
        }

        // Recorded for checkNRunImport and saved by onSaveInstanceState as the next previous
        // orientation.
        mCurScreenOrientation = Utils.getScreenOrientation(requireActivity());

        container.addView(content);
    }

    /**
     * The dialog set and the floating menu state go into the activity Intent; everything else goes
     * into outState.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        FragmentActivity activity = requireActivity();
        Intent intent = activity.getIntent();
        intent.putExtra(BUNDLE_VISIBLE_DIALOG_KEY, mVisibleDialogSet);

        outState.putLong("BUNDLE_OUTLET_ID",mOutletInfo.outletId);
        outState.putBoolean("BUNDLE_IS_ON_SINGLE_VIEW", mIsOnSingleView);
        outState.putBoolean("BUNDLE_FOR_VISIT", mForVisit);
        outState.putLong("BUNDLE_ROUTE_ID", mRouteId);
        outState.putLong("BUNDLE_ROUTE_ID_INFO", mRouteIdInfo);
        outState.putBoolean("BUNDLE_FROM_TERRITORY", mIsFromTerritory);
        outState.putString("BUNDLE_EVENT_ID", mEventId);
        outState.putInt(BUNDLE_EDIT_OUTLET_MODE, mOutletEditMode);
        outState.putInt(BUNDLE_SCREEN_ORIENTATION, mCurScreenOrientation);

        // mFab is found only by initFabs, which runs only outside the SalesWorks module, hence
        // this guard.
        if (!mIsSalesWorksModule) {
            intent.putExtra(BUNDLE_FLOATING_MENU_STATE_KEY, mFab.onSaveInstanceState());
        }
        if (mVisitPrefs != null) {
            mVisitPrefs.saveState(outState);
        }
        if (mAdapter != null) {
            mAdapter.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The BLE service is released and VisitPrefs dropped before the page is reloaded,
            // whatever the result code.
            case VISIT_REQUEST:
                if (mVisitPrefs != null) {
                    mVisitPrefs.unbindBLEService();
                    cleanVisitPrefs();
                }

                refreshPage(mOutletInfo.outletId);

                if (resultCode == android.app.Activity.RESULT_OK) {
                    // The GPS request is restored only when GPS is on, the start timeout is above
                    // 0 and end coordinates are enforced.
                    if (UserPrefs.getObj().USE_GPS.get() &&
                            (UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get() > 0) &&
                            (int) UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() != 0) {
                        // It stays null without result extras. With extras but no saved-visit key,
                        // Bundle.getLong yields 0.
                        Long filledVisitId = null;
                        if (data != null && data.getExtras() != null) {
                            filledVisitId = data.getExtras().getLong("EXTRAS_SAVED_VISIT_ID_RESULT");
                        }

                        MobileCoordinatesLogic.restoreGpsRequest(getActivity(), filledVisitId);
                    }
                    // A saved visit closes the host with RESULT_CODE_SAVE_VISIT, so the screen
                    // that opened it can react.
                    if (getActivity() != null) {
                        getActivity().setResult(RESULT_CODE_SAVE_VISIT);
                        getActivity().finish();
                    }
                }
                break;
            case EDIT_REQUEST:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    refreshPage(mOutletInfo.outletId);
                }
                break;
            case ATTRIBUTE_SETTINGS_REQUEST:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    mAdapter.refreshItems();
                }
                break;
            // A successful supervisor visit passes RESULT_OK up and closes the host; any other
            // result just reloads the page.
            case SUPERVISOR_VISIT_REQUEST:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    requireActivity().setResult(resultCode);
                    requireActivity().finish();
                } else {
                    refreshPage(mOutletInfo.outletId);
                }
                break;
        }
    }

    /**
     * fromUIThread is true when called from onResume and false from the idle timer; autoSync is
     * true only from the timer. The dialog tag check stops a second import dialog from stacking.
     */
    private void checkNRunImport(boolean fromUIThread, boolean autoSync) {
        if ((mPrevScreenOrientation == mCurScreenOrientation) &&
                getParentFragmentManager().findFragmentByTag("importing.QueueSyncImportDialog") == null) {
            // From onResume the check runs only when automatic import is off (setting 0 or less);
            // the timer path always continues.
            if (!fromUIThread || UserPrefs.getObj().AUTOMATIC_IMPORT_OF_PACKAGES.get()<=0) {
                String filePath = MainDbProvider.getActiveDbName();
                DbQueueSync.SyncDataModel categoryCount = DbQueueSync.getSyncData(getContext(), filePath);
                // For the timer path, pending work blocks the dialog. For example, new 0 plus
                // to-download 2 plus to-upload 0 gives 2, so nothing is shown.
                if (!autoSync || (categoryCount.mNewTask + categoryCount.mToDownloadTask + categoryCount.mToUploadTask)<=0) {
                    // At least one package must be done. From onResume the count must also reach
                    // the threshold, floored at 1. For example, threshold 5 with 3 done shows
                    // nothing on resume, but the timer path shows it.
                    if (categoryCount.mDoneTask > 0 &&
                            (!fromUIThread|| categoryCount.mDoneTask >= (Math.max(1, Preferences.getObj().I_WAITING_IMPORT_PACKET_THRESHOLD.get())))) {
                        QueueSyncImportDialog.getInstance(filePath,fromUIThread).show(getParentFragmentManager(), "importing.QueueSyncImportDialog");
                    }
                }
            }
        } else {
            // Reached after a rotation or while the dialog is already open. Syncing the values
            // lets the next call proceed.
            mPrevScreenOrientation = mCurScreenOrientation;
        }
    }

    /**
     * Registered here and unregistered in onStop, so sync broadcasts arrive only while the
     * fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter();
        filter.addAction("FAST_SYNC_START");
        filter.addAction("FAST_SYNC_STOP");
        // start receiver
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * A fast sync start hides the edit button. A stop reloads the model and decides again whether
     * the last visit may be edited. Unlike refreshLastVisitContainer, this decision does not look
     * at previous GPS data.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // requireNonNull throws if a broadcast arrives without an action.
            if (Objects.requireNonNull(intent.getAction()).equals("FAST_SYNC_START")) {
                mEditVisitButton.setVisibility(View.GONE);
            }
            if (intent.getAction().equals("FAST_SYNC_STOP")) {
                // update outletInfo
                mOutletInfo = getModelInfo(mOutletId);
                if (UserPrefs.getObj().DENY_VISIT_WITH_END_COORDINATES_EDITING.get() &&
                        OutletCardGPSDBUnit.hasFinishCoordinates(mOutletInfo.lastVisitId)) {
                    mEditVisitButton.setVisibility(View.GONE);
                } else if (!mOutletInfo.hasReturnDocs
                        && !UserPrefs.getObj().DENY_ACCESS_TO_EDIT_SAVED_VISITS.get()) {
                    // Shown only when the outlet has no return documents, editing of saved visits
                    // is allowed, and today's last visit is not yet synced.
                    mEditVisitButton.setVisibility(mOutletInfo.lastTodayVisitNotSynced ? View.VISIBLE : View.GONE);
                } else {
                    mEditVisitButton.setVisibility(View.GONE);
                }
            }
        }
    };

    // Offers importing of downloaded packages after the user has been idle for the configured time
    private void initSyncAutoImport() {
        int timeToIdle = UserPrefs.getObj().AUTOMATIC_IMPORT_OF_PACKAGES.get();
        // Runs only with an idle time above 0 seconds and a host listener. The listener forwards
        // user touches to onUserInteraction, which resets the timer.
        if (timeToIdle>0 && mFragmentInteractionListener!=null) {
            mFragmentInteractionListener.setOnUserInteractionListener(this);
            // After the first idle period fires, the callback checks for an import and rearms
            // itself for 10 seconds. For example, a setting of 120 checks after 120 idle seconds,
            // then every 10 seconds until the user interacts.
            if (mIdleSyncTimer==null) {
                mIdleSyncTimer = new TimeoutTracker(TimeUnit.SECONDS.toMillis(timeToIdle), () -> {
                    checkNRunImport(false, true);
                    mIdleSyncTimer.resetTimer(TimeUnit.SECONDS.toMillis(10));
                });
            }
            mIdleSyncTimer.resetTimer();
        }
    }

    /**
     * Detaches from host interaction events and cancels pending timer callbacks. The timer object
     * itself is reused on the next resume.
     */
    private void stopSyncAutoImport() {
        if (mFragmentInteractionListener!=null) {
            mFragmentInteractionListener.setOnUserInteractionListener(null);
        }
        if (mIdleSyncTimer!=null) {
            mIdleSyncTimer.removeCallbacks();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter and model are refreshed on every resume, since another screen may have
        // changed the outlet meanwhile.
        mAdapter.refreshItems();
        mOutletInfo = getModelInfo(mOutletId);

        refreshLastVisitContainer();

        // A resume on a different day rebuilds the whole page, including the adapter and
        // visibility flags.
        if (wasDateChanged()) {
            refreshPage(mOutletInfo.outletId);
        }

        // Shows again every warning that was open before recreation, using the same ids and
        // messages as startVisit.
        for (int nextDialog : mVisibleDialogSet) {
            switch (nextDialog) {
                case DIALOG_START_VISIT:
                    UtilOutlet.showCantStartVisitDialog(getActivity(), mVisibleDialogSet, getString(R.string.label_kfu_vis_coord_no_outlet_coordinates), DIALOG_START_VISIT, R.string.c_msg_attention);
                    break;
                case DIALOG_INVALID_DATE:
                    UtilOutlet.showCantStartVisitDialog(getActivity(), mVisibleDialogSet, getString(R.string.outlet_info_invalid_date_msg), DIALOG_INVALID_DATE, R.string.c_msg_attention);
                    break;

            }
        }
        // Import is offered only when no visit is active, both now and on idle.
        if (!DbBizVisit.hasActiveVisit()) {
            checkNRunImport(true, false);
            initSyncAutoImport();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Collapsed groups are saved to Preferences so the next adapter built in initData starts
        // from the same state.
        saveGroupState();
        stopSyncAutoImport();
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroy() {
        Notifier.OUTLET_COORD.unobserve(mOutletCoordinatesUpdate);
        Notifier.VISIT_COORD.unobserve(mVisitCoordinatesUpdate);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Both the plain floating button and the menu's start item begin a visit with the time
            // notification.
            case R.id.outlet_act_start_visit:
            case R.id.outlet_act_start_visit_start_item:
                startVisit(true);
                break;
            case R.id.outlet_act_start_visit_cancel_area:
                mFab.collapse();
        break;
            // Reopening the last visit passes false, so createVisit uses mode 2 and createSvmVisit
            // reuses today's session.
            case R.id.frg_outlet_info_last_visit_edit_button: {
                startVisit(false);
                break;
            }
            case R.id.frg_outlet_info_task_button: {

                // Opens the outlet's tasks read-only, scoped to this outlet and mRouteId.
                intent = BizActivity.getStartIntent(getActivity(), TaskSingleView.class, "act_OutletTask");
                intent.putExtra("BVisitActivity.FRAGMENT_STARTED_FROM_VISIT", false);
                intent.putExtra("TaskFragment.EXTRAS_ONLY_READ_MODE_KEY", true);
                intent.putExtra("TaskFragment.EXTRAS_OL_ID_FOR_READ_MODE_KEY", mOutletInfo.outletId);
                intent.putExtra("TaskFragment.EXTRAS_ROUTE_ID_FOR_READ_MODE_KEY", mRouteId);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * The cancel area covers the screen only while the menu is open; a tap on it collapses the
     * menu.
     */
    @Override
    public void onMenuExpanded() {
        mCancelArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMenuCollapsed() {
        mCancelArea.setVisibility(View.GONE);
    }

    /**
     * Group state is saved first because initData builds a new adapter from the stored collapsed
     * groups.
     */
    public void refreshPage(long outletId) {
        saveGroupState();

        mOutletInfo = getModelInfo(outletId);
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A grant for the location code opens the map activity; a grant for the coordinate code
        // shows the coordinate dialog. Anything else is only passed on to super.
        if (requestCode == CODE_PERMISSION_LOCATION) {
            if (Permissions.validatePermission(grantResults)) {
                startGMapsActivity();
            }
        } else if (requestCode == CODE_PERMISSION_COORDINATE_DIALOG) {
            if (Permissions.validatePermission(grantResults)) {
                mDialogHandler.post(this::showCoordinateDialog);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The host shows the dialog and calls updateMapContainer when it finishes; without a listener
     * nothing happens.
     */
    private void showCoordinateDialog() {
        if (mFragmentInteractionListener != null) {
            mFragmentInteractionListener.callShowOutletCoordinateDialog(mOutletInfo.outletId, this::updateMapContainer);
        }
    }

    /**
     * View.post runs the update on the UI thread. It hides the capture button, shows the map area
     * if Play services are present, and reloads the model so onMapReady reads the new latitude and
     * longitude.
     */
    private void updateMapContainer() {
        mMapContainer.post(() -> {
            mAdapter.refreshItems();
            mReceiveCoordinateContainer.setVisibility(View.GONE);
            mMapAndReceiveCoordinateContainer.setVisibility(isGooglePlayServicesAvailable(SalesWorksApplication.getContext())
                    ? View.VISIBLE : View.GONE);
            mMapContainer.setVisibility(View.VISIBLE);
            mOutletInfo = getModelInfo(mOutletId);
            mMapFragment.getMapAsync(this);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        });
    }

    /**
     * The SalesWorks module queries by outlet alone; otherwise the query is also scoped to
     * mEventId.
     */
    private OutletInfoModel getModelInfo(long outletId) {
        if (mIsSalesWorksModule) {
            return DbOutletInfo.getOutletInfoModel(outletId);
        } else {
            return DbOutletInfo.getOutletInfoModel(mEventId, outletId);
        }
    }

    /**
     * True only after onCreateView found a model and initData created the adapter.
     */
    public boolean isInitialized() {
        return mAdapter != null && mEmptyView != null;
    }

    private void saveGroupState() {
        if (mAdapter != null) {
            Preferences.getObj().S_OUTLET_INFO_COLLPSE_GROUP.set(mAdapter.getCollapseGroups());
        }
    }

    private void initData() {
        // The empty view appears when the model's outletId is -1.
        mEmptyView.setVisibility(mOutletInfo != null && mOutletInfo.outletId == -1 ? View.VISIBLE : View.GONE);

        if (mOutletInfo != null) {
            mOutletNameView.setText(mOutletInfo.outletName);
        }

        // A fresh adapter is created on each call, seeded with the collapsed groups saved in
        // Preferences.
        mAdapter = new OutletInfoExpandableAdapter(getContext(), mOutletInfo.outletId,
                                                   mRouteIdInfo, mSubstituteStaffId, Preferences.getObj().S_OUTLET_INFO_COLLPSE_GROUP.get());

        mAttributeList.setAdapter(mAdapter);
        mAttributeList.setDivider(null);

        // The start area is hidden when the card is not for a visit or the visit is locked for
        // this outlet and route.
        final boolean hideStartVisit = !mForVisit || DbOutletInfo.isVisitLocked(mOutletInfo.outletId, mRouteId);
        // mMainStartVisitContainer exists only when initFabs ran, that is, outside the SalesWorks
        // module.
        if (!mIsSalesWorksModule) {
            mMainStartVisitContainer.setVisibility(hideStartVisit ? View.GONE : View.VISIBLE);
        }
        mTaskButton.setVisibility(mIsMarsMode && !mIsStartedFromVisit ? View.VISIBLE : View.GONE);

        refreshLastVisitContainer();

        // weightSum equals the number of visible buttons, from 0 to 4.
        mButtonContainer.setVisibility(isButtonContainerVisible() ? View.VISIBLE : View.GONE);
        mButtonContainer.setWeightSum(getButtonContainerWeightSum());

        mContentButtonContainer.setVisibility(isContentButtonVisible() ? View.VISIBLE : View.GONE);

        mK2AppButtonContainer.setVisibility(isK2AppButtonVisible() ? View.VISIBLE : View.GONE);

        mPowerBIAppButtonContainer.setVisibility(isPowerBIAppButtonVisible() ? View.VISIBLE : View.GONE);

        // The shorter caption is used when the K2 button takes a share of the same row.
        mQuickReportButtonCaption.setText(isK2AppButtonVisible()
                ? R.string.label_customer_overview_short
                : R.string.label_customer_overview);
        mQuickReportButtonContainer.setVisibility(isReportButtonVisible() ? View.VISIBLE : View.GONE);

        // The map and the capture button are mutually exclusive, chosen by whether the outlet has
        // GPS data.
        mMapContainer.setVisibility(mOutletInfo.hasOutletGpsData ? View.VISIBLE : View.GONE );
        mReceiveCoordinateContainer.setVisibility(!mOutletInfo.hasOutletGpsData ? View.VISIBLE : View.GONE);

        // The map is requested only when both it and its parent area are visible; the parent needs
        // Play services.
        if (mMapContainer.getVisibility() == View.VISIBLE && mMapAndReceiveCoordinateContainer.getVisibility() == View.VISIBLE) {
            mMapFragment.getMapAsync(this);
        }
    }

    private void refreshLastVisitContainer() {
        // hasPrevGPS is true when checkPreviousGPS returns false.
        boolean showLastVisit = mForVisit && !mOutletInfo.hasNoVisits && !mIsStartedFromVisit;
        boolean hasPrevGPS = !OutletCardGPSDBUnit.checkPreviousGPS(mOutletInfo.lastVisitId);
        mLastVisitContainer.setVisibility(showLastVisit ? View.VISIBLE : View.GONE);
        if (showLastVisit) {
            mLastVisitTime.setText(String.format(getString(R.string.label_outlet_info_last_visit_date), mOutletInfo.lastVisitDate, mOutletInfo.lastVisitTime));
            // The first branch hides editing when the deny setting is on, finish coordinates exist
            // and hasPrevGPS is false. For example, with checkPreviousGPS false, hasPrevGPS is
            // true and the decision falls through to the return-document and sync checks.
            if (UserPrefs.getObj().DENY_VISIT_WITH_END_COORDINATES_EDITING.get() &&
                    OutletCardGPSDBUnit.hasFinishCoordinates(mOutletInfo.lastVisitId) && !hasPrevGPS) {
                mEditVisitButton.setVisibility(View.GONE);
            } else if (mOutletInfo.hasReturnDocs
                    || UserPrefs.getObj().DENY_ACCESS_TO_EDIT_SAVED_VISITS.get()) {
                mEditVisitButton.setVisibility(View.GONE);
            } else if (hasPrevGPS && mOutletInfo.lastTodayVisitNotSynced) {
                mEditVisitButton.setVisibility(View.VISIBLE);
            } else {
                mEditVisitButton.setVisibility(mOutletInfo.lastTodayVisitNotSynced ? View.VISIBLE : View.GONE);
            }

            mEditVisitButton.setOnClickListener(this);
        }
    }

    /**
     * Kept as fields so the same instances are passed to observe and to unobserve.
     */
    private final Runnable mVisitCoordinatesUpdate = this::refreshLastVisitContainer;
    private final Runnable mOutletCoordinatesUpdate = this::updateMapContainer;

    private void initViews(View content) {

        // This page hides the base toolbar and the connectivity indicator.
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();

        mEmptyView = content.findViewById(R.id.outlet_info_empty_view);

        // SalesWorks module hides the floating start visit area
        if (!mIsSalesWorksModule) {
            initFabs(content);
        }
        else {
            content.findViewById(R.id.frg_outlet_info_floating_button_area).setVisibility(View.GONE);
        }
        mAttributeList = content.findViewById(R.id.frg_outlet_info_outlet_attributes);
    }

    /**
     * Called only outside the SalesWorks module. With mForVisit false no click listener is set
     * here, and initData hides the whole area because hideStartVisit is then true.
     */
    private void initFabs(View content) {
        mMainStartVisitContainer = content.findViewById(R.id.frg_outlet_info_floating_button_area);
        mFab = content.findViewById(R.id.outlet_act_start_visit_floating_menu);
        View mainStartVisitContainer = content.findViewById(R.id.outlet_act_main_start_visit_container);
        mFloatingButton = content.findViewById(R.id.outlet_act_start_visit);
        // Ordering outside a visit needs the user setting, local outlets for this outlet, and the
        // distribution-necessary flag off.
        boolean canOrderOutsideVisit = (boolean) UserPrefs.getObj().USE_ORDER_OUTSIDE_VISIT.get();
        canOrderOutsideVisit = canOrderOutsideVisit && DbOutletInfo.hasLocalOutlets(mOutletId)
                                && !Preferences.getObj().B_DISTRIBUTION_NECESSARY.get();
        boolean isDistributionOutlet = false;
        if (mForVisit) {
            // Outlet counts as a distribution outlet when it has an Ordering activity
            for (BizOutlet.Activity a : BizOutlet.getActivities(mOutletId)) {
                if (a.name.equals(
                        "act_Ordering") ||
                    a.name.equals(
                        "act_OrderingDistribution")) {
                    isDistributionOutlet = true;
                    break;
                }
            }
            // The menu with separate order and start items is used only when every condition
            // holds, including sale permission from DbDebts.canSale with Integer.MAX_VALUE or a
            // return document type. Otherwise the single floating button is used.
            if (canOrderOutsideVisit && DbOrders.hasOrderData(mOutletInfo.outletId)
                                       && mIsSalesWorksModule
                                       && (DbDebts.canSale(mOutletId, Integer.MAX_VALUE) ||
                                           DbDocumentPref.hasReturnDocumentType(mOutletId))
                                       && isDistributionOutlet) {
                mainStartVisitContainer.setVisibility(View.GONE);

                mFab.setOnFloatingActionsMenuUpdateListener(this);

                content.findViewById(R.id.outlet_act_start_visit_order_item).setOnClickListener(this);
                content.findViewById(R.id.outlet_act_start_visit_start_item).setOnClickListener(this);

                final FragmentActivity activity = requireActivity();
                final Intent intent = activity.getIntent();
                final Bundle extras = intent.getExtras();

                // Restores the expanded or collapsed state that onSaveInstanceState wrote into the
                // activity Intent.
                if (extras != null && extras.containsKey(BUNDLE_FLOATING_MENU_STATE_KEY)) {
                    mFab.onRestoreInstanceState(extras.getParcelable(BUNDLE_FLOATING_MENU_STATE_KEY));
                }

                mCancelArea = content.findViewById(R.id.outlet_act_start_visit_cancel_area);
                // The cancel area must match the restored state, since the menu listener fires
                // only on later changes.
                mCancelArea.setVisibility(mFab.isExpanded() ? View.VISIBLE : View.GONE);
                mCancelArea.setOnClickListener(this);
            } else {
                // Hide fab menu but show floating button
                mFab.setVisibility(View.GONE);
                mFloatingButton.setOnClickListener(this);
            }
        }
        if (mIsStartedFromVisit) {
            // Hide both fab and floating button
            mFab.setVisibility(View.GONE);
            mFloatingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every header view and click handler. Visibility is then set by initData and
     * refreshLastVisitContainer.
     */
    private void initHeaderView(View header) {
        mTaskButton = header.findViewById(R.id.frg_outlet_info_task_button);
        mTaskButton.setOnClickListener(this);

        mLastVisitContainer = header.findViewById(R.id.frg_outlet_info_last_visit_time_container);
        mLastVisitTime = header.findViewById(R.id.frg_outlet_info_last_visit_time);
        mEditVisitButton = header.findViewById(R.id.frg_outlet_info_last_visit_edit_button);

        mContentButtonContainer = header.findViewById(R.id.frg_outlet_info_content_button_container);
        mContentButton = header.findViewById(R.id.frg_outlet_info_content_button);
        // Opens outlet content with mOutletEditMode, so content editing follows the same bit
        // flags.
        mContentButton.setOnClickListener(view ->
                requireActivity().startActivity(OutletContentActivity.createIntent(getActivity(), mOutletInfo.outletId,
                        mOutletEditMode)));

        mButtonContainer = header.findViewById(R.id.frg_outlet_info_button_container);

        mK2AppButtonContainer = header.findViewById(R.id.frg_outlet_info_k2_app_button_container);
        mK2AppButton = header.findViewById(R.id.frg_outlet_info_k2_app_button);
        // Builds the link from the stored URL as an encoded path plus the client code and this
        // outlet's ol_Code as query parameters. If URLUtil rejects it, a toast shows the text
        // instead of opening it.
        mK2AppButton.setOnClickListener(view -> {
            Uri.Builder uri = new Uri.Builder();
            uri.encodedPath(Preferences.getObj().S_K2_APP_URL.get());

            uri.appendQueryParameter("pSAPClient", Preferences.getObj().S_K2_APP_CLIENT_CODE.get());
            uri.appendQueryParameter("pSAPID", DbOutletInfo.getGeneralInfo(mOutletInfo.outletId).ol_Code);

            if (URLUtil.isValidUrl(uri.toString())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                startActivity(intent);
            } else {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.msg_sync_malformed_url)
                        + ": " + uri.toString(), Toast.LENGTH_LONG).show();
            }
        });

        mPowerBIAppButtonContainer = header.findViewById(R.id.frg_outlet_info_power_bi_app_button_container);
        mPowerBIAppButton = header.findViewById(R.id.frg_outlet_info_power_bi_app_button);
        mPowerBIAppButton.setOnClickListener(view -> PBIHelper.openPBIReport(getContext(), mOutletInfo.outletId));

        mQuickReportButtonContainer = header.findViewById(R.id.frg_outlet_info_overview_report_button_container);
        mQuickReportButtonCaption = header.findViewById(R.id.frg_outlet_info_overview_report_button_caption);
        mQuickReportButton = header.findViewById(R.id.frg_outlet_info_overview_report_button);
        // The report id is sent both as an extra and inside the environment values. OL_id is added
        // when a model is loaded.
        mQuickReportButton.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), ReportViewActivity.class);
            intent.putExtra("ReportViewActivity.REPORT_ID",
                    (Serializable) UserPrefs.getObj().CUSTOMER_OVERVIEW_REPORT_ID.get());
            ContentValues envValues = new ContentValues();
            envValues.put("reportId", UserPrefs.getObj().CUSTOMER_OVERVIEW_REPORT_ID.get());
            if (mOutletInfo != null) {
                envValues.put("OL_id", mOutletInfo.outletId);
            }
            intent.putExtra("ReportViewActivity.REPORT_ENVIRONMENT_VALUES", envValues);
            startActivity(intent);
        });

        mMapAndReceiveCoordinateContainer = header.findViewById(R.id.frg_map_and_button_receive_coordinate_container);
        // Without Play services the map and capture area stays hidden, and updateMapContainer
        // applies the same test again.
        mMapAndReceiveCoordinateContainer.setVisibility(
                isGooglePlayServicesAvailable(requireActivity().getApplicationContext()) ? View.VISIBLE : View.GONE);
        mMapContainer = header.findViewById(R.id.frg_map_container);
        // The map is a child fragment declared in the header layout, so it is looked up through
        // the child fragment manager.
        mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.frg_outlet_info_map);

        mPaveRouteButton = header.findViewById(R.id.frg_outlet_pave_the_route_button);
        mPaveRouteButton.setOnClickListener(view -> {
            // Hands the outlet's latitude and longitude to the maps app as a directions
            // destination.
            Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?daddr=" + mOutletInfo.latitude + "," + mOutletInfo.longitude);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");

            startActivity(mapIntent);
        });

        mReceiveCoordinateContainer = header.findViewById(R.id.frg_outlet_receive_coordinates_container);
        // This start state follows edit mode bit 16; initData later sets visibility again from
        // hasOutletGpsData.
        mReceiveCoordinateContainer.setVisibility((mOutletEditMode & 16) > 0  ? View.VISIBLE : View.GONE);

        mReceiveCoordinateButton = header.findViewById(R.id.frg_outlet_receive_coordinates_button);
        // Capture is active only with bit 16, outside a visit, in the SalesWorks module.
        if ((mOutletEditMode & 16) > 0 && !mIsStartedFromVisit && mIsSalesWorksModule) {
            mReceiveCoordinateButton.setCompoundDrawables(getContext().getResources().getDrawable(R.drawable._ic_btn_get_coord_normal), null, null, null);
            mReceiveCoordinateButton.setText(getContext().getResources().
                            getString( mIsSalesWorksModule ? R.string.label_receive_gps_coordinates : R.string.label_no_coordinates));
            mReceiveCoordinateButton.setOnClickListener(view -> {
                        Permissions permission = Permissions.getPermissionToLocation();
                        permission.setToSnackBarView(R.id.outlet_info_empty_view);
                        // If permission is already held the dialog is posted at once. Otherwise
                        // onRequestPermissionsResult posts it for
                        // CODE_PERMISSION_COORDINATE_DIALOG after a grant.
                        if (Permissions.checkPermission(this, permission, CODE_PERMISSION_COORDINATE_DIALOG))
                            mDialogHandler.post(this::showCoordinateDialog);
                        }
                    );
        } else {
            // Otherwise the button is a static label with no icon and no click action.
            mReceiveCoordinateButton.setText(R.string.label_no_coordinates);
            mReceiveCoordinateButton.setCompoundDrawables(null, null, null, null);
            mReceiveCoordinateButton.setClickable(false);
        }

        mOutletNameView = header.findViewById(R.id.frg_outlet_info_outlet_name);
    }

    /**
     * Runs after every getMapAsync call, so the map is cleared first. The marker is tinted by the
     * outlet owner, and the map is fixed at zoom 17 with gestures and marker taps disabled.
     */
    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        googleMap.clear();

        LongSparseArray<OutletOwner> owners = DbOutlets.getOutletOwnersList();
        //Add marker
        final LatLng outletPosition = new LatLng(mOutletInfo.latitude, mOutletInfo.longitude);
        MarkerOptions options = new MarkerOptions();
        // The pin is copied as a mutable ARGB_8888 bitmap so it can be drawn over with the owner's
        // colour multiplied in.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable._ic_pin_normal_white)
                .copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // An outletId of -1 uses "-1" for the colour seed; otherwise the owner id from the owners
        // list is used.
        String rootId = mOutletInfo.outletId == -1 ? "-1": owners.get(mOutletInfo.outletId).ownerId;
        paint.setColorFilter(new PorterDuffColorFilter(GoogleMapEventActivity.generateColorFromGuid(rootId), PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        // The anchor sits at horizontal centre, three quarters down the icon.
        options.anchor(0.5f, 0.75f);
        googleMap.addMarker(options.position(outletPosition).flat(true));
        //Setup camera
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(outletPosition, 17f));
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        // Returning true consumes the tap, so the map shows no info window and does not move.
        googleMap.setOnMarkerClickListener(marker -> true);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_task_requisite_outlet_info_title;
    }

    private boolean isGooglePlayServicesAvailable(Context context) {
        // Any status other than SUCCESS, such as Play services missing or outdated, counts as
        // unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
    }

    /**
     * The button row is shown if any one of its four buttons would be shown.
     */
    private boolean isButtonContainerVisible() {
        return isReportButtonVisible()
                || isContentButtonVisible()
                || isK2AppButtonVisible()
                || isPowerBIAppButtonVisible();
    }

    /**
     * The content button appears when images may be edited or stored outlet images already exist.
     */
    private boolean isContentButtonVisible() {
        return isImagesEditingAllowed()
                || DbContent.hasCdbContentRows(String.valueOf(mOutletInfo.outletId),
                ContentTypes.OutletImages.getValue());
    }

    /**
     * The K2 button needs both the URL and the client code to be non-empty.
     */
    private boolean isK2AppButtonVisible() {
        return !Preferences.getObj().S_K2_APP_URL.get().isEmpty()
                && !Preferences.getObj().S_K2_APP_CLIENT_CODE.get().isEmpty();
    }

    private boolean isPowerBIAppButtonVisible() {
        return !Preferences.getObj().S_POWER_BI_APP_URL.get().isEmpty();
    }

    /**
     * A report id of 0 or less disables the overview report button.
     */
    private boolean isReportButtonVisible() {
        return UserPrefs.getObj().CUSTOMER_OVERVIEW_REPORT_ID.get() > 0;
    }

    /**
     * Counts the same four predicates as isButtonContainerVisible. For example, content and report
     * visible gives 2.
     */
    int getButtonContainerWeightSum() {
        int buttonCount = 0;
        if (isContentButtonVisible()) {
            buttonCount++;
        }
        if (isK2AppButtonVisible()) {
            buttonCount++;
        }
        if (isPowerBIAppButtonVisible()) {
            buttonCount++;
        }
        if (isReportButtonVisible()) {
            buttonCount++;
        }
        return buttonCount;
    }

    /**
     * Image editing needs a real outlet (id not -1) and edit mode bit 2.
     */
    private boolean isImagesEditingAllowed() {
        return  mOutletInfo.outletId != -1 &&  (mOutletEditMode & 2) > 0;
    }

    /**
     * Opens the event map filtered to this single outlet id, passed as text.
     */
    private void startGMapsActivity(){
        Intent intent = new Intent(getActivity(), GoogleMapEventActivity.class);
        intent.putExtra("OUTLET_LIST", String.valueOf(mOutletInfo.outletId));
        getActivity().startActivity(intent);
    }

    /**
     * Set to 1 for a new visit with the time notification when no draft exists today, and to 2
     * otherwise. For example, pressing start with today's draft present gives 2. performVisit
     * hands it to VisitPrefs.
     */
    private int mCreateVisit;
    private void createVisit(boolean showTimeNotification) {
        mCreateVisit = showTimeNotification && !DbBizVisit.hasTodaysDraftVisit(mOutletInfo.outletId) ? 1 : 2;
        performVisit();
    }

    private void performVisit() {

        // A non-zero availability for today's last visit routes to the availability screen, whose
        // result also arrives as VISIT_REQUEST.
        if (DbBizVisit.getLastTodayVisitAvailability(mOutletId) != 0) {
            Intent intent = new Intent(getActivity(), OutletAvailabilityActivity.class);
            intent.putExtra("KEY_ROUTE_ID", mRouteId);
            intent.putExtra("KEY_OUTLET_ID", mOutletId);
            intent.putExtra("KEY_VISIT_MODE", 2);
            startActivityForResult(intent, VISIT_REQUEST);
            MockLocationDialog.removeDialog(this);
        } else{
            // VisitPrefs runs its checks and, through the StartVisitHelper callbacks, may call
            // startVisitActivity or cleanVisitPrefs.
            mVisitPrefs = new VisitPrefs(mOutletInfo.outletId, mRouteId, false, mCreateVisit, getToolbarActivity());
            mVisitPrefs.setStartVisitHelper(this);
            mVisitPrefs.checkPrefsAndStart();

            // The timing rows are keyed by the active visit's OL card id, read after
            // checkPrefsAndStart returns. The GPS timing row is created only when a location
            // provider is enabled.
            if (TimingsController.isVisitTimingEnabled()) {
                TimingsController.createActivityWithSameBeginAndEndDateTime(String.valueOf(BizModel.getActive().getVisit().getOlCardId()),
                        TimingsActivities.START_EDIT_VISIT.getActivityCode());
                if (CoordinatesUtils.isProviderEnabled())
                    TimingsController.createActivity(String.valueOf(BizModel.getActive().getVisit().getOlCardId()),
                            TimingsActivities.GPS_COORDINATES.getActivityCode());
            }
            Logger.log(Event.Visit, Activity.Start);
            MockLocationDialog.removeDialog(this);
        SavingOutletCodeToFile.saveToFile(Long.toString(mOutletInfo.outletId));
    }
    }

    /**
     * Checks run in order: open work day, then visit time, then outlet coordinates when start
     * coordinates are enforced with GPS on and a start timeout above 0. The first failing check
     * shows its dialog and stops.
     */
    private void startVisit(boolean showTimeNotification) {

        if (!UtilOutlet.checkWorkDayIsOpened(getParentFragmentManager())) {
            return;
        }

        // The first time-check branch still creates a visit for the next day when that setting is
        // on, mReleaseEnabled is false and the module is SalesWorks.
        if (!UtilOutlet.checkTimeForVisit() && (boolean) Preferences.getObj().B_VISIT_TOMORROW_DAY.get() && !mReleaseEnabled && mIsSalesWorksModule) {
            createVisit(showTimeNotification);
        } else if (!UtilOutlet.checkTimeForVisit()) {
            UtilOutlet.showCantStartVisitDialog(getActivity(), mVisibleDialogSet, getString(R.string.outlet_info_invalid_date_msg), DIALOG_INVALID_DATE, R.string.c_msg_attention);
        } else if ((!DbOutletCoordinates.hasCoordinates(mOutletInfo.outletId) &&
                (boolean) UserPrefs.getObj().USE_GPS.get() &&
                ((int) UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() != 0) &&
                ((int) UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get() > 0))) {
            UtilOutlet.showCantStartVisitDialog(getActivity(), mVisibleDialogSet, getString(R.string.label_kfu_vis_coord_no_outlet_coordinates), DIALOG_START_VISIT, R.string.c_msg_attention);
        } else {
            if (!mIsSalesWorksModule) {
                createSvmVisit(showTimeNotification);
            } else if (!(mIsSalesWorksModule && mFragmentInteractionListener.isQuestDialogVisible(false))) {
                // block visit while the quest dialog is shown
                createVisit(showTimeNotification);
            }
        }
    }

    /**
     * A new visit sends an empty session. Reopening sends today's last session for this event and
     * outlet, with item type 0 in both places.
     */
    private void createSvmVisit(boolean showTimeNotification) {
        Logger.log(Event.Visit, Activity.Start);

        Intent intent = new Intent(getContext(), SupervisorVisitPrefActivity.class);
        intent.putExtra("EXTRAS_EVENT_ID", mEventId);
        String session = showTimeNotification ? "" : DbSvmVisit.getLastTodaySession(mEventId,
                String.valueOf(mOutletInfo.outletId), 0);
        intent.putExtra("EXTRAS_SESSION", session);
        intent.putExtra("EXTRAS_ITEM_ID", String.valueOf(mOutletInfo.outletId));
        intent.putExtra("ETRAS_ITEM_TYPE", 0);

        startActivityForResult(intent, SUPERVISOR_VISIT_REQUEST);
    }

    /**
     * Tests whether the stored time is today, then stores now. For example, stored 23:50 and
     * resumed at 00:10 returns true once, and the next call returns false.
     */
    private boolean wasDateChanged() {
        boolean today = DateUtils.isToday(mCurrentDate);
        mCurrentDate = System.currentTimeMillis();
        return !today;
    }

    public VisitPrefs getVisitPrefs() {
        return mVisitPrefs;
    }

    /**
     * Cleared so nothing calls into a detached host; the null checks elsewhere then skip their
     * work.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentInteractionListener = null;
    }

    /**
     * StartVisitHelper callback. The target activity's result is handled under VISIT_REQUEST, like
     * the availability screen's.
     */
    @Override
    public void startVisitActivity() {
        Intent intent = new Intent(getActivity(), TargetActivity.class);
            intent.putExtra("KEY_ROUTE_ID", mRouteId);
            intent.putExtra("KEY_OUTLET_ID", mOutletInfo.outletId);
            intent.putExtra("KEY_VISIT_MODE", 2);
        startActivityForResult(intent, VISIT_REQUEST);
    }

    /**
     * Called back by VisitPrefs, and also from onActivityResult after the BLE service has been
     * released.
     */
    @Override
    public void cleanVisitPrefs() {
        mVisitPrefs = null;
    }

    /**
     * Each user interaction forwarded by the host restarts the idle countdown, delaying the
     * automatic import check.
     */
    @Override
    public void onUserInteraction() {
        if (mIdleSyncTimer!=null) {
            mIdleSyncTimer.resetTimer();
        }
    }
}
