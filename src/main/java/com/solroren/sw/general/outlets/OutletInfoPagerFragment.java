/*
 * Shows one outlet's details in a tabbed pager and, in the SalesWorks module mode, a button bar
 * for starting a visit, a quick order or an outlet-inaccessible report. The getInstance overloads
 * store the outlet, routes and flags as arguments. onCreate reads them, or the saved state on
 * recreation, and loads the outlet model and visit types; onCreateView then builds the pager, the
 * buttons and the sync callbacks. Each start path goes through a spam-protected action, then a
 * visit-counter check whose dialog can call back the matching real* method, then work-day and time
 * checks, before VisitPrefs or a launched activity takes over. Launched activities report back in
 * onActivityResult, keyed by request code, which releases VisitPrefs and refreshes the child
 * pages; two integer sets record which dialogs were showing so onResume can show them again.
 */
package com.solroren.sw.general.outlets;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.outlets.OutletInfoModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbVisitTypes;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.db.units.Visit.DbVisits;
import com.solroren.sw.SWE.dialogs.visCoord.VisCoordDialog;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.main_board.db.DbUserProfilesScreenDetails;
import com.solroren.sw.SWE.ol_ca_requests.RequestActivity;
import com.solroren.sw.SWE.outlet_editor.CustomFieldsActivity;
import com.solroren.sw.SWE.outlet_editor.OutletPagerActivity;
import com.solroren.sw.SWE.payment.OrderPaymentFragment;
import com.solroren.sw.SWE.payment.PaymentActivity;
import com.solroren.sw.SWE.requests.ERequestType;
import com.solroren.sw.SWE.requests.TerritoryChooseDialog;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.territory.adapter.OutletsTerritoryAdapter;
import com.solroren.sw.SWE.visit.SavingOutletCodeToFile;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocumentPref;
import com.solroren.sw.SWE.visit.job_logic.JobLogicHelper;
import com.solroren.sw.SWE.visit.journal.DocumentsFragment;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.BizOutlet;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderFinishingHelper;
import com.solroren.sw.SWE.visit.navigation.pos.PosFragment;
import com.solroren.sw.SWE.visit.navigation.promo.PromoStatusHelper;
import com.solroren.sw.SWE.visit.navigation.questionnaire.TableResponsesProductsProcessor;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.visit_pref.OutletAvailabilityActivity;
import com.solroren.sw.SWE.visit.visit_pref.QuickOrderHelper;
import com.solroren.sw.SWE.visit.visit_pref.StartVisitHelper;
import com.solroren.sw.SWE.visit.visit_pref.VisitPrefs;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.DelayedAction;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.general.alt_classification.AltClassificationBizFragment;
import com.solroren.sw.general.alt_classification.db.DbAltClassification;
import com.solroren.sw.general.bluebook.BlueBookHelper;
import com.solroren.sw.general.outlets.db.DbOutletInfo;
import com.solroren.sw.general.outlets.db.DbWaitForSync;
import com.solroren.sw.general.outlets.outlet_attribute_settings.OutletAttributesSettingsActivity;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentUtils;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExportDialog;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueImportDialogCallBackViewModel;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueSyncImportDialog;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.visit.SupervisorVisitPrefActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * Implements StartVisitHelper so a VisitPrefs given this fragment through setStartVisitHelper can
 * call startVisitActivity and cleanVisitPrefs. The fragment is also the click listener for the
 * SalesWorks start buttons.
 */
public class OutletInfoPagerFragment extends ToolbarFragment implements View.OnClickListener, StartVisitHelper {
    private static final String TAG = "OutletInfoPagerFragment";

    /**
     * Argument and saved-state keys. The public ones are also written into the bundle that
     * getOutletInfoFragmentBundle builds for the pager adapter, and BUNDLE_OUTLET_ID is sent to
     * the report activity as well.
     */
    public static final String BUNDLE_OUTLET_ID = "BUNDLE_OUTLET_ID";
    public static final String BUNDLE_EVENT_ID = "BUNDLE_EVENT_ID";
    public static final String BUNDLE_FOR_VISIT = "BUNDLE_FOR_VISIT";
    public static final String BUNDLE_IS_ON_SINGLE_VIEW = "BUNDLE_IS_ON_SINGLE_VIEW";
    public static final String BUNDLE_ROUTE_ID = "BUNDLE_ROUTE_ID";
    public static final String BUNDLE_ROUTE_ID_INFO = "BUNDLE_ROUTE_ID_INFO";
    public static final String BUNDLE_FROM_TERRITORY = "BUNDLE_FROM_TERRITORY";
    public static final String BUNDLE_START_FROM_VISIT = "BUNDLE_START_FROM_VISIT";
    public static final String BUNDLE_SUBSTITUTE_STAFF_ID = "BUNDLE_SUBSTITUTE_STAFF_ID";
    /**
     * Private keys used only for this fragment's saved state. BUNDLE_VISIBLE_DIALOG_KEY is the
     * exception: it is stored in the host activity's intent extras, not in outState.
     */
    private static final String BUNDLE_VIEW_PAGER_STATE = "BUNDLE_VIEW_PAGER_STATE";
    private static final String BUNDLE_VISIBLE_DIALOG_KEY = "BUNDLE_VISIBLE_DIALOG_KEY";
    private static final String BUNDLE_EDIT_OUTLET_MODE = "BUNDLE_EDIT_OUTLET_MODE";
    private static final String BUNDLE_HAS_GPS_MENU_ICON = "BUNDLE_HAS_GPS_MENU_ICON";
    private static final String BUNDLE_FROM_DICTIONARY = "BUNDLE_FROM_DICTIONARY";

    /**
     * Passed to Permissions.checkPermission and matched again in onRequestPermissionsResult, which
     * opens the coordinate dialog once location access is granted.
     */
    private static final int CODE_PERMISSION_LOCATION = 1003;

    private static final String BUNDLE_REQUEST_INFO_MODEL = "OutletInfoPagerFragment.BUNDLE_REQUEST_INFO_MODEL";

    /**
     * Request codes are matched in onActivityResult. The DIALOG_ ids are only stored in the two
     * visible-dialog sets and shown again by onResume.
     */
    public static final int VISIT_REQUEST = 0;
    private static final int DIALOG_START_VISIT = 1;
    private static final int DIALOG_START_REPEAT_GPS = 2;
    private static final int DIALOG_FAIL_GPS = 3;
    public static final int EDIT_REQUEST = 1;
    public static final int ORDER_REQUEST = 2;
    public static final int ATTRIBITE_SETTINGS_REQUEST = 2;
    public static final int SUPERVISOR_VISIT_REQUEST = 3;
    private static final int DIALOG_INVALID_DATE = 5;

    /* visit flow */
    @Nullable
    private VisitPrefs mVisitPrefs;
    /**
     * Visit mode passed to VisitPrefs and, as KEY_VISIT_MODE, to TargetActivity. createVisit sets
     * it to 1 or 2 before performVisit reads it.
     */
    private int mCreateVisit;
    private boolean mReleaseEnabled = false;

    /**
     * Launch parameters. onCreate takes them from the factory arguments on first creation and from
     * the saved state afterwards.
     */
    private long mOutletId;
    private String mEventId;
    private boolean mForVisit;
    private long mRouteId;
    /**
     * Stored separately from mRouteId and handed to the pager pages through
     * getOutletInfoFragmentBundle. Most factory overloads pass the same route for both.
     */
    private long mRouteIdInfo;
    private boolean mIsFromTerritory;
    private boolean mIsStartedFromVisit;
    /**
     * Passed both to the pager adapter and in the child bundle. It becomes an empty string on
     * first creation when the argument is absent.
     */
    private String mSubstituteStaffId;
    /**
     * ViewPager keeps this many pages alive on each side of the current one. With 6, nearby tabs
     * keep their fragments instead of rebuilding them while the user swipes.
     */
    public static final int OFFSCREEN_PAGE_LIMIT = 6;
    /**
     * Route id that the route-less getInstance overloads store for both route ids.
     */
    public static final int EMPTY_ROUTE = -99;
    private boolean mIsSalesWorksModule;
    /**
     * Sticky once true: addStandardMenuItems recomputes it only while it is false. It is saved so
     * the GPS item survives menu rebuilds and recreation.
     */
    private boolean mHasGPSMenuIcon;
    private boolean mIsFromDictionary;
    /**
     * Reloaded on every onResume, after the coordinate dialog exits and by refreshForRequest. Read
     * for outletId, lastVisitId and the GPS and sync flags.
     */
    private OutletInfoModel mOutletInfo;
    private OutletInfoPagerAdapter mPagerAdapter;
    private LinearLayout mStartVisitContainer;
    private AppCompatButton mOrderButton;
    private AppCompatButton mVisitButton;
    private AppCompatButton mVisitMainButton;
    private AppCompatImageButton mVisitDropdownButton;
    private TextView mCantVisitLabel;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private BlueBookHelper mBBHlp;
    private OnFragmentInteractionListener mFragmentInteractionListener;
    /**
     * Bit mask from DbOutlet.getOutletEditMode, or 16 when the fragment was opened from a visit.
     * allowOutletEditing tests bits 2, 4, 8 and 0x10, and bit 0x10 of the stored mode also gates
     * the GPS item.
     */
    private int mEditOutletMode;
    /**
     * Held between requestActivityCall and the territory dialog's callback so that
     * startRequestActivity can read the request type and outlet. It is serialized so it survives
     * recreation while that dialog is open.
     */
    private OutletsTerritoryAdapter.RequestInfoModel mRequestInfoModel;
    /**
     * Created by realStartOrder. On recreation it is rebuilt from saved state, but only when the
     * customer dialog tagged DIALOG_TAG_CUST is still attached.
     */
    private QuickOrderHelper mQuickOrderHelper;
    @NonNull
    private List<DbVisitTypes.VisitTypeModel> mVisitTypes = new ArrayList<>();
    @Nullable
    private Integer mVisitTypeId;


    /**
     * Created in onCreate. startGPSDialog posts to it so the host call runs after the current menu
     * event has finished.
     */
    private Handler mDialogHandler;

    /**
     * Ids of the GPS dialogs that are showing. Each dialog adds its id when shown and removes it
     * on dismiss, and onResume shows again each id still in the set. The set is not saved, so it
     * only lasts as long as this instance.
     */
    private final HashSet<Integer> mVisibleDialogSet = new HashSet<>();
    /**
     * Unlike mVisibleDialogSet, this set is written into the activity intent in
     * onSaveInstanceState and read back in onCreate. It is handed to
     * UtilOutlet.showCantStartVisitDialog, and onResume shows the invalid-date dialog again if the
     * set still holds its id.
     */
    private HashSet<Integer> mVisibleDialogSetNew = new HashSet<>();
    /**
     * Main-looper handler whose only job is to show the GPS failure dialog. mOnFinishCallback
     * sends it an empty message so the dialog is built on the main thread in a later message, not
     * inside the coordinate dialog's callback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            showFailGPSDialog();
        }
    };

    /**
     * Each start action is wrapped in its own SpamProtectedAction with an interval argument in
     * milliseconds: 2000 for order and inaccessible, 5000 for the two visit starts.
     * mStartVisitAction and mStartVisitByClickAction are separate wrappers.
     */
    private final Action0 mStartOrderAction = new SpamProtectedAction<>(2000L, (Action0) this::startOrder).getAction();

    private final Action0 mStartVisitAction = new SpamProtectedAction<>(5000L, (Action0) this::startVisit).getAction();

    private final Action0 mStartVisitByClickAction = new SpamProtectedAction<>(5000L, (Action0) this::startVisitByClick).getAction();

    private final Action0 mCantStartVisitAction = new SpamProtectedAction<>(2000L, (Action0) this::cantStartVisit).getAction();

    private MockLocationDialog mMockLocationDialog;

    /**
     * Outlet view with no route. It delegates with EMPTY_ROUTE and forVisit false, so initDataMM
     * hides the start-visit bar.
     */
    public static OutletInfoPagerFragment getInstance(long outletId) {
        return getInstance(outletId, EMPTY_ROUTE, false, false);
    }

    /**
     * Opens in from-visit mode. startFromVisit and isFromDictionary are true and both routes are
     * EMPTY_ROUTE, so onCreate sets edit mode 16 and initMMViews hides the order and visit
     * buttons.
     */
    public static OutletInfoPagerFragment getInstance(long outletId, boolean isOnSingleView) {
        return getInstance(outletId, EMPTY_ROUTE, EMPTY_ROUTE, false, false, false, null, true, null, true);
    }

    /**
     * Same as the five-argument overload with fromTerritory false.
     */
    public static OutletInfoPagerFragment getInstance(long outletId, long routeId, boolean isOnSingleView, boolean forVisit) {
        return getInstance(outletId, routeId, isOnSingleView, forVisit, false);
    }

    /**
     * Uses routeId for both route ids and carries the substitute staff id. startFromVisit and
     * fromTerritory are false, and isFromDictionary is passed on, which hides the start bar when
     * true.
     */
    public static OutletInfoPagerFragment getInstance(long outletId, long routeId, boolean isOnSingleView, boolean forVisit, String substituteStaffId,boolean isFromDictionary) {
        return getInstance(outletId, routeId, routeId, isOnSingleView, forVisit, false, null, false, substituteStaffId,isFromDictionary);
    }

    public static OutletInfoPagerFragment getInstance(long outletId, long routeId, boolean isOnSingleView, boolean forVisit, boolean fromTerritory) {
        return getInstance(outletId, routeId, isOnSingleView, forVisit, fromTerritory, null);
    }

    /**
     * The eventId is used outside SalesWorks mode to load the outlet model by event as well as
     * outlet.
     */
    public static OutletInfoPagerFragment getInstance(long outletId, long routeId, boolean isOnSingleView, boolean forVisit, boolean fromTerritory, String eventId) {
        return getInstance(outletId, routeId, routeId, isOnSingleView, forVisit, fromTerritory, eventId, false, null,false);
    }

    /**
     * Every overload ends here. The fragment's state comes only from the arguments bundle, so it
     * can be rebuilt by the framework without calling this method again.
     */
    public static OutletInfoPagerFragment getInstance(long outletId, long routeId, long routeIdInfo, boolean isOnSingleView,
                                                      boolean forVisit, boolean fromTerritory, String eventId, boolean startFromVisit, String salesmanId,boolean isFromDictionary) {
        OutletInfoPagerFragment fragment = new OutletInfoPagerFragment();

        Bundle args = generateBundle(outletId, routeId, routeIdInfo, isOnSingleView, forVisit, fromTerritory, eventId, startFromVisit, salesmanId,isFromDictionary);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Keys written here must match those onCreate reads on first creation; a key left out reads
     * back as 0, false or the given default.
     */
    private static Bundle generateBundle(long outletId, long routeId, long routeIdInfo, boolean isOnSingleView, boolean forVisit,
                                         boolean fromTerritory, String eventId, boolean startFromVisit, String salesmanId,boolean isFromDictionary) {
        Bundle args = new Bundle();
        args.putLong(BUNDLE_OUTLET_ID, outletId);
        args.putBoolean(BUNDLE_IS_ON_SINGLE_VIEW, isOnSingleView);
        args.putBoolean(BUNDLE_FOR_VISIT, forVisit);
        args.putLong(BUNDLE_ROUTE_ID, routeId);
        args.putLong(BUNDLE_ROUTE_ID_INFO, routeIdInfo);
        args.putBoolean(BUNDLE_FROM_TERRITORY, fromTerritory);
        args.putString(BUNDLE_EVENT_ID, eventId);
        args.putBoolean(BUNDLE_START_FROM_VISIT, startFromVisit);
        args.putString(BUNDLE_SUBSTITUTE_STAFF_ID, salesmanId);
        args.putBoolean(BUNDLE_FROM_DICTIONARY, isFromDictionary);
        return args;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mFragmentInteractionListener = (OnFragmentInteractionListener) context;
        }
    }

    /**
     * SalesWorks mode loads the model by outlet only; other modes load it by event id and outlet.
     * getModelInfo makes the same choice but returns the model instead of storing it.
     */
    private void updateOutletInfo(long outletId) {
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
            mOutletInfo = DbOutletInfo.getOutletInfoModel(outletId);
        } else {
            mOutletInfo = DbOutletInfo.getOutletInfoModel(mEventId, outletId);
        }
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Outlet_Info.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Toolbar flags are set before super.onCreate, which this method calls last.
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;

        // Dialog ids are read from the host intent because onSaveInstanceState writes them there,
        // not to outState. The read happens on every onCreate, first creation included, so ids
        // left in the intent carry over.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null && extras.containsKey(BUNDLE_VISIBLE_DIALOG_KEY)) {
            mVisibleDialogSetNew = (HashSet<Integer>) extras.getSerializable(BUNDLE_VISIBLE_DIALOG_KEY);
        }

        mIsSalesWorksModule = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
        mReleaseEnabled = true;

        // First creation reads the factory arguments. Recreation reads what onSaveInstanceState
        // wrote, including the edit mode and GPS icon flag that are worked out later in the
        // lifecycle.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            mOutletId = bundle.getLong(BUNDLE_OUTLET_ID);
            mForVisit = bundle.getBoolean(BUNDLE_FOR_VISIT);
            mRouteId = bundle.getLong(BUNDLE_ROUTE_ID);
            mRouteIdInfo = bundle.getLong(BUNDLE_ROUTE_ID_INFO);
            mIsFromTerritory = bundle.getBoolean(BUNDLE_FROM_TERRITORY);
            mEventId = bundle.getString(BUNDLE_EVENT_ID, "");
            mIsStartedFromVisit = bundle.getBoolean(BUNDLE_START_FROM_VISIT);
            // Mode 16 sets only bit 0x10, so allowOutletEditing holds unless B_MARS_MODE is on.
            // Outside a visit the mode comes from the database.
            mEditOutletMode = mIsStartedFromVisit ? 16 : DbOutlet.getOutletEditMode(mOutletId);
            mSubstituteStaffId = bundle.getString(BUNDLE_SUBSTITUTE_STAFF_ID, "");
            mIsFromDictionary = bundle.getBoolean(BUNDLE_FROM_DICTIONARY,false);

        } else {
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID);
            mForVisit = savedInstanceState.getBoolean(BUNDLE_FOR_VISIT);
            mRouteId = savedInstanceState.getLong(BUNDLE_ROUTE_ID);
            mRouteIdInfo = savedInstanceState.getLong(BUNDLE_ROUTE_ID_INFO);
            mIsFromTerritory = savedInstanceState.getBoolean(BUNDLE_FROM_TERRITORY);
            mEventId = savedInstanceState.getString(BUNDLE_EVENT_ID);
            mSubstituteStaffId = savedInstanceState.getString(BUNDLE_SUBSTITUTE_STAFF_ID);
            mIsFromDictionary = savedInstanceState.getBoolean(BUNDLE_FROM_DICTIONARY);
            mEditOutletMode = savedInstanceState.getInt(BUNDLE_EDIT_OUTLET_MODE);
            mHasGPSMenuIcon = savedInstanceState.getBoolean(BUNDLE_HAS_GPS_MENU_ICON);
            mIsStartedFromVisit = savedInstanceState.getBoolean(BUNDLE_START_FROM_VISIT);

            // VisitPrefs is rebuilt only when the saved state carries BUNDLE_IS_VISIT_PREFS_SAVED.
            // It is then reattached so its helper callbacks reach this new instance.
            if (savedInstanceState.getBoolean("BUNDLE_IS_VISIT_PREFS_SAVED", false)) {
                mVisitPrefs = new VisitPrefs(getToolbarActivity(), savedInstanceState);
                mVisitPrefs.setStartVisitHelper(this);
            }

            // A customer dialog still attached after recreation needs a QuickOrderHelper restored
            // from state and wired to that dialog. When no such dialog exists, no helper is made.
            DialogFragment dialog = (DialogFragment) getToolbarActivity()
                    .getSupportFragmentManager().findFragmentByTag("DIALOG_TAG_CUST");

            if (dialog != null) {
                mQuickOrderHelper = new QuickOrderHelper(savedInstanceState);

                if (mQuickOrderHelper.isCustDialogVisible()) {
                    mQuickOrderHelper.setUpDialog(getActivity(), mOutletId, mRouteId, QuickOrderHelper.getCustForQuickOrder(mOutletId), (VisitPrefs.CustomerDialog) dialog);
                }
            }
        }

        // The model and visit types are loaded from the database on every creation, not from saved
        // state, so they reflect current data.
        updateOutletInfo(mOutletId);
        updateVisitTypes(mOutletId);

        mDialogHandler = new Handler();

        // Reconnects a territory dialog left open across recreation. onCreateView does this again.
        checkTerritoryDialogOpen();

        Logger.log(Event.OrderFormOLInfo, Activity.Create);

        super.onCreate(savedInstanceState);
    }

    /**
     * Always clears the chosen type. The list is replaced only when visit types are on; otherwise
     * it keeps its contents, which are empty on a new instance.
     */
    private void updateVisitTypes(long outletId) {
        mVisitTypeId = null;

        if (UserPrefs.getObj().USE_VISIT_TYPES.get()) {
            mVisitTypes = DbVisitTypes.getVisitTypeList(outletId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.OrderFormOLInfo, Activity.Open);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Locks the host drawer once the activity exists, for as long as this screen is shown.
        getToolbarActivity().setDrawerLocked(true);
    }

    @Override
    protected void startCollectInfo(HashMap<String, String> collectInfo) {
        collectInfo.put("OUTLET_ID", String.valueOf(mOutletId));
        collectInfo.put("ROUTE_ID", String.valueOf(mRouteId));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The coordinate dialog can outlive the old fragment instance, so its finish callback is
        // rebound to this instance's mOnFinishCallback.
        VisCoordDialog existDialog = (VisCoordDialog) getFragmentManager().findFragmentByTag("VisCoordDialog");
        if (existDialog != null) {
            existDialog.setOnFinishCallback(mOnFinishCallback);
        }

        // Shows again the GPS dialogs whose ids are still in the set. For the failure dialog,
        // startTrack is called as well.
        for (Integer integer : mVisibleDialogSet) {
            switch (integer) {
                case DIALOG_START_REPEAT_GPS:
                    showRepeatGpsScanDialog();
                    break;
                case DIALOG_FAIL_GPS:
                    showFailGPSDialog();
                    startTrack();
                    break;
            }
        }

        // Only DIALOG_INVALID_DATE is recognized in the persisted set; any other id is ignored.
        for (Integer integer : mVisibleDialogSetNew) {
            switch (integer) {
                case DIALOG_INVALID_DATE:
                    UtilOutlet.showCantStartVisitDialog(getActivity(), mVisibleDialogSetNew, getString(R.string.outlet_info_invalid_date_msg), DIALOG_INVALID_DATE, R.string.c_msg_attention);
                    break;
            }
        }

        // Reloads the model on each resume so the title and later checks see changes made in
        // launched activities. The title is replaced only when the name is non-empty.
        updateOutletInfo(mOutletId);

        if (mOutletInfo != null && mOutletInfo.outletName != null && !mOutletInfo.outletName.isEmpty()) {
            mFragmentToolbar.setTitle(mOutletInfo.outletName);
        }

        // Rebuilds the menu, then runs the job-logic flow. With job-logic integration on, this
        // means every resume can open an import dialog or start a visit.
        getActivity().invalidateOptionsMenu();
        startJobLogicFlow();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored on the activity intent, not in outState; onCreate reads it from there.
        getActivity().getIntent().putExtra(BUNDLE_VISIBLE_DIALOG_KEY, mVisibleDialogSetNew);
        outState.putLong(BUNDLE_OUTLET_ID, mOutletId);
        outState.putString(BUNDLE_EVENT_ID, mEventId);
        outState.putString(BUNDLE_SUBSTITUTE_STAFF_ID, mSubstituteStaffId);
        outState.putBoolean(BUNDLE_FOR_VISIT, mForVisit);
        outState.putLong(BUNDLE_ROUTE_ID, mRouteId);
        outState.putLong(BUNDLE_ROUTE_ID_INFO, mRouteIdInfo);
        outState.putBoolean(BUNDLE_FROM_TERRITORY, mIsFromTerritory);
        // Requires mViewPager to exist. The pager state is restored in onCreateView, after the
        // adapter is set, not in onCreate.
        outState.putParcelable(BUNDLE_VIEW_PAGER_STATE, mViewPager.onSaveInstanceState());
        outState.putInt(BUNDLE_EDIT_OUTLET_MODE, mEditOutletMode);
        outState.putBoolean(BUNDLE_HAS_GPS_MENU_ICON, mHasGPSMenuIcon);
        outState.putBoolean(BUNDLE_FROM_DICTIONARY, mIsFromDictionary);
        if (mBBHlp != null) {
            mBBHlp.onSaveInstanceState(outState);
        }
        outState.putBoolean(BUNDLE_START_FROM_VISIT, mIsStartedFromVisit);
        if (mVisitPrefs != null) {
            mVisitPrefs.saveState(outState);
        }
        // Saved even when null, so onCreateView may restore a null model.
        outState.putSerializable(BUNDLE_REQUEST_INFO_MODEL, mRequestInfoModel);

        if (mQuickOrderHelper != null) {
            mQuickOrderHelper.saveState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateView(@NonNull LayoutInflater frgInflater, @NonNull FrameLayout frgContent, Bundle savedInstanceState) {
        super.onCreateView(frgInflater, frgContent, savedInstanceState);

        // Inflated without a parent and then added to the content frame supplied by the toolbar
        // base class.
        View root = frgInflater.inflate(R.layout.frg_outlet_info_pager, null);
        frgContent.addView(root);

        initViews(root);

        // Only SalesWorks mode gets the start buttons; other modes hide the whole button bar.
        if (mIsSalesWorksModule) {
            initMMViews(root);
            initDataMM();
        } else {
            root.findViewById(R.id.outlet_main_buttons).setVisibility(View.GONE);
        }

        // Restoring here, after initViews has set the adapter, lets the pager return to the page
        // it was on.
        if (savedInstanceState != null) {
            Parcelable state = savedInstanceState.getParcelable(BUNDLE_VIEW_PAGER_STATE);
            if (state != null) {
                mViewPager.onRestoreInstanceState(state);
            }
            mRequestInfoModel = (OutletsTerritoryAdapter.RequestInfoModel) savedInstanceState.getSerializable(BUNDLE_REQUEST_INFO_MODEL);
        }

        // Registers the three callback sets on activity-scoped view models. The import-done
        // observers use this fragment as their lifecycle owner, so each new view gets its own
        // registration.
        checkTerritoryDialogOpen();

        initWaitForSyncCallbacks();
        initVisitCounterCheckCallbacks();
        initJobLogicSyncCallbacks();
    }

    //ToolbarFragment methods
    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // Inside a visit, only the edit-info item can be added. Outside a visit, the items depend
        // on module mode and preferences.
        if (!mIsStartedFromVisit) {
            // Edit, GPS, repeat-GPS and equipment items appear only in SalesWorks mode or when the
            // fragment was opened from the territory screen.
            if (isSalesWorkModule() || mIsFromTerritory) {
                addStandardMenuItems(menu);
            }

            if (allowCustomFields()) {
                MenuItemCompat.setShowAsAction(menu.add(0, R.id.outlet_menu_action_bar_custom_fields, 0, R.string.label_outlet_menu_outlet_cust_fields), MenuItemCompat.SHOW_AS_ACTION_NEVER);
            }

            if (allowAttributesSettings()) {
                addAdditionalSettingItems(menu);
            }

            // B_MARS_MODE adds edit and delete request items. Both go through requestActivityCall
            // and possibly the territory dialog.
            if (Preferences.getObj().B_MARS_MODE.get()) {
                MenuItemCompat.setShowAsAction(menu.add(0, R.id.outlet_menu_action_bar_edit_outlet, 0, R.string.label_outlet_request_menu_edit_outlet), MenuItemCompat.SHOW_AS_ACTION_NEVER);
                MenuItemCompat.setShowAsAction(menu.add(0, R.id.outlet_menu_action_bar_delete_outlet, 0, R.string.label_outlet_request_menu_delete_outlet), MenuItemCompat.SHOW_AS_ACTION_NEVER);
            }

            // This edit item opens RequestActivity directly, without the territory dialog.
            if (DbUserProfilesScreenDetails.isTedisOutletEditRequestEnabled()) {
                MenuItemCompat.setShowAsAction(menu.add(0, R.id.outlet_menu_action_bar_edit_outlet_new, 0, R.string.label_outlet_request_menu_edit_outlet), MenuItemCompat.SHOW_AS_ACTION_NEVER);
            }

            if (allowAdditionalOutletClassification()) {
                MenuItemCompat.setShowAsAction(menu.add(0, R.id.outlet_menu_action_bar_alt_classification, 0, R.string.label_outlet_menu_alt_classification), MenuItemCompat.SHOW_AS_ACTION_NEVER);
            }
            // Report and payment items are always added outside a visit. The payment item gets an
            // icon but no show-as-action setting.
            MenuItemCompat.setShowAsAction(menu.add(0, R.id.outlet_menu_action_bar_report, 0, R.string.label_reports), MenuItemCompat.SHOW_AS_ACTION_NEVER);
            menu.add(0, R.id.frg_documents_payment, 0, R.string.label_cash_payment)
                    .setIcon(R.drawable.ic_document_pay_actionbar);
        }
        if (mIsStartedFromVisit && EditOutletInfoDialogFragment.isEnabled()) {
            MenuItemCompat.setShowAsAction(menu.add(0, R.id.outlet_menu_action_bar_outlet_info_edit, 0, R.string.label_outlet_menu_outlet_edit)
                    .setIcon(R.drawable._ic_ab_edit), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }

        // The base class adds its own items after these, so these come first in the menu.
        super.onCreateToolbarMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.outlet_menu_action_bar_attributes_settings: {
                startAttributesSettingsActivity();
                return true;
            }
            // When checkPermission returns false, the dialog does not open here. It opens later
            // from onRequestPermissionsResult, matched by CODE_PERMISSION_LOCATION.
            case R.id.outlet_menu_action_bar_gps: {
                Permissions permissionToLocation = Permissions.getPermissionToLocation();
                permissionToLocation.setToSnackBarView(R.id.act_outlets_info_view_pager);
                if (Permissions.checkPermission(this, permissionToLocation, CODE_PERMISSION_LOCATION)) {
                    startGPSDialog();
                }
                return true;
            }
            case R.id.outlet_menu_action_bar_outlet_edit: {
                startOutletEditActivity();
                return true;
            }
            case R.id.outlet_menu_action_bar_alt_classification: {
                startClassificationActivity();
                return true;
            }
            case R.id.outlet_menu_action_bar_custom_fields: {
                startCustomFieldsActivity();
                return true;
            }
            case R.id.outlet_menu_action_bar_pos_equipment: {
                startEquipmentActivity();
                return true;
            }
            // With I_REPEAT_REMOVING_COORDINATES_VISIT at 2 and existing visit GPS data, the user
            // first confirms replacing the coordinates. In every other case the coordinate dialog
            // opens straight away.
            case R.id.outlet_menu_action_bar_repeat_gps: {
                if (allowRepeatGpsScanDialog()) {
                    showRepeatGpsScanDialog();
                } else {
                    startGPS();
                }
                return true;
            }
            case R.id.ab_activity_standard_view: {
                mBBHlp.startOutOfVisit(String.valueOf(mOutletId));
                return true;
            }
            case R.id.outlet_menu_action_bar_edit_outlet: {
                requestActivityCall(new OutletsTerritoryAdapter.RequestInfoModel(ERequestType.OutletEdit.getId(), mOutletId));
                return true;
            }
            case R.id.outlet_menu_action_bar_delete_outlet: {
                requestActivityCall(new OutletsTerritoryAdapter.RequestInfoModel(ERequestType.OutletDelete.getId(), mOutletId));
                return true;
            }
            case R.id.outlet_menu_action_bar_edit_outlet_new: {
                Intent intent = new Intent(requireActivity(), RequestActivity.class);
                // Uses the ERequestType from the ol_ca_requests package, not the imported requests
                // one, and passes the outlet id under a string key.
                intent.putExtra("BUNDLE_KEY_REQUEST_TYPE", com.solroren.sw.SWE.ol_ca_requests.ERequestType.OutletEdit.getId());
                intent.putExtra("BUNDLE_KEY_OUTLET_ID",mOutletId);
                requireActivity().startActivity(intent);
                return true;
            }
            case R.id.outlet_menu_action_bar_report:
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Outlet_Info.getValue());
                intent.putExtra(BUNDLE_OUTLET_ID, mOutletId);
                getActivity().startActivity(intent);
                return true;
            case R.id.outlet_menu_action_bar_outlet_info_edit:
                // The result listener is registered, with the activity as lifecycle owner, before
                // the dialog is shown, so the pager refreshes whenever the dialog posts its
                // result.
                getParentFragmentManager().setFragmentResultListener(
                        "EditOutletInfoDialogFragmentResult"
                        ,getActivity(), (requestKey, result) -> {
                            mPagerAdapter.notifyDataSetChanged();
                        });
                EditOutletInfoDialogFragment.newInstance(mOutletId)
                        .show(getActivity().getSupportFragmentManager(),"EditOutletInfoDialogFragment");
                return true;
            case R.id.frg_documents_payment: {
                // Opens the payment screen for this outlet outside any visit and does not wait for
                // a result.
                Intent payIntent = PaymentActivity.createIntent(getToolbarActivity(), OrderPaymentFragment.class);
                payIntent.putExtra("PaymentFragment.OUTLET_ID", mOutletId);
                startActivity(payIntent);
                return true;
            }
            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a grant for this fragment's own request code opens the dialog. Other codes, and
        // denials, just pass on to the base class.
        if (requestCode == CODE_PERMISSION_LOCATION && Permissions.validatePermission(grantResults)) {
            startGPSDialog();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    //ToolbarFragment methods

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_task_requisite_outlet_info_title;
    }

    /**
     * Built from the current fields for the pager adapter. It leaves out the territory and
     * dictionary flags and the edit mode.
     */
    public Bundle getOutletInfoFragmentBundle() {
        Bundle args = new Bundle();
        args.putLong(BUNDLE_OUTLET_ID, mOutletId);
        args.putBoolean(BUNDLE_FOR_VISIT, mForVisit);
        args.putLong(BUNDLE_ROUTE_ID, mRouteId);
        args.putLong(BUNDLE_ROUTE_ID_INFO, mRouteIdInfo);
        args.putString(BUNDLE_EVENT_ID, mEventId);
        args.putBoolean(BUNDLE_START_FROM_VISIT, mIsStartedFromVisit);
        args.putString(BUNDLE_SUBSTITUTE_STAFF_ID, mSubstituteStaffId);
        return args;
    }

    public void refreshFragment(long outletId) {
        // Greys out the GPS item when the stored edit mode lacks bit 0x10, using the same alpha
        // 130 as addStandardMenuItems. This method never enables it again.
        MenuItem gpsItem = mFragmentToolbar.getMenu().findItem(R.id.outlet_menu_action_bar_gps);
        if (gpsItem != null && mHasGPSMenuIcon) {
            boolean isVisitEnabledOutlet = (DbOutlet.getOutletEditMode(mOutletId) & 0x10) != 0;
            if (!isVisitEnabledOutlet) {
                gpsItem.setEnabled(false);
                gpsItem.getIcon().setAlpha(130);
            }
        }

        MenuItem item = mFragmentToolbar.getMenu().findItem(R.id.outlet_menu_action_bar_outlet_edit);
        // The mode is reloaded before allowOutletEditing is read, so the edit item's icon and
        // title follow the database. Opened from the territory screen, the item always shows as
        // view-only.
        mEditOutletMode = DbOutlet.getOutletEditMode(mOutletId);
        if (item != null) {
            item.setIcon(mIsFromTerritory || !allowOutletEditing() ? R.drawable._ic_tt : R.drawable._ic_ab_edit_tt);
            item.setTitle(mIsFromTerritory || !allowOutletEditing() ? R.string.label_outlet_menu_outlet_view : R.string.label_outlet_menu_outlet_edit);
        }
        mPagerAdapter.notifyDataSetChanged();
    }

    private void initViews(@NonNull View root) {
        mTabLayout = root.findViewById(R.id.act_outlets_info_tab_layout);
        mViewPager = root.findViewById(R.id.act_outlets_info_view_pager);
        // The adapter takes its bundle from getOutletInfoFragmentBundle, so the fields that method
        // reads must already be set by onCreate.
        mPagerAdapter = new OutletInfoPagerAdapter(getChildFragmentManager(), getActivity(), mOutletId, mSubstituteStaffId, getOutletInfoFragmentBundle());

        // Two listeners both fire on selection. The one set here refreshes the outlet-info page
        // when that page is chosen; the one added below refreshes the filter list for any page.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // getItem is called only for the instanceof test. The refresh goes to the instance
                // that the adapter holds.
                if (mPagerAdapter.getItem(position) instanceof OutletInfoFragment) {
                    Objects.requireNonNull(mPagerAdapter.getOutletInfoFragment()).refreshPage(mOutletId);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                refreshFiltersList();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Tab setup is posted until after layout, and the selection is posted again so that the
        // tab matching a restored pager position is selected after setupWithViewPager.
        mTabLayout.post(() -> {
            mTabLayout.setupWithViewPager(mViewPager);
            mTabLayout.postDelayed(() -> {
                TabLayout.Tab currentTab = mTabLayout.getTabAt(mViewPager.getCurrentItem());
                currentTab.select();
            }, 0);
        });

        mViewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
    }

    private void addStandardMenuItems(Menu menu) {
        MenuItem item;
        boolean isVisitEnabledOutlet;
        // The item shows as edit when any of bits 2, 4, 8 or 0x10 is set and B_MARS_MODE is off,
        // and as view-only when B_MARS_MODE is off but no bit is set. With B_MARS_MODE on, or from
        // the territory screen, neither is added.
        if (!mIsFromTerritory && allowOutletEditing()) {
            item = menu.add(0, R.id.outlet_menu_action_bar_outlet_edit, 0, R.string.label_outlet_menu_outlet_edit).setIcon(R.drawable._ic_ab_edit_tt);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        } else if (!mIsFromTerritory && allowOutletReviewing()) {
            item = menu.add(0, R.id.outlet_menu_action_bar_outlet_edit, 0, R.string.label_outlet_menu_outlet_view).setIcon(R.drawable._ic_tt);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }
        // Reads the mode from the database, not mEditOutletMode, so the 16 given to a from-visit
        // instance plays no part here.
        isVisitEnabledOutlet = (DbOutlet.getOutletEditMode(mOutletId) & 0x10) > 0;

        if (!mHasGPSMenuIcon) {
            mHasGPSMenuIcon = !mIsFromTerritory && isVisitEnabledOutlet;
        }

        // Example: TIME_ATTEMPT 0 leaves the icon added but disabled at alpha 130 of 255.
        // TIME_ATTEMPT 3 with bit 0x10 set enables it at full alpha 255.
        if (mHasGPSMenuIcon) {
            item = menu.add(0, R.id.outlet_menu_action_bar_gps, 0, R.string.label_outlet_menu_gps).setIcon(R.drawable._ic_ab_gps);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            boolean timeAttemptIsSet = (int) UserPrefs.getObj().TIME_ATTEMPT.get() > 0;
            boolean allowedGPS = timeAttemptIsSet && isVisitEnabledOutlet;
            item.setEnabled(allowedGPS);
            item.getIcon().setAlpha(allowedGPS ? 255 : 130);

            // Under B_MARS_MODE the item is hidden, though its enabled state is still set.
            if (Preferences.getObj().B_MARS_MODE.get()) {
                item.setVisible(false);
            } else {
                item.setVisible(true);
            }
        }
        // The repeat-GPS item is added when USE_GPS is on and the repeat preference is non-zero.
        // It is enabled only when allowRemovingCoordinate holds and ON_VISIT_START_GPS_TIMEOUT is
        // positive.
        if (!mIsFromTerritory && allowRepeatGPS()) {
            item = menu.add(0, R.id.outlet_menu_action_bar_repeat_gps, 0, R.string.label_outlet_menu_repeated_removal_coordinates_visit);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
            boolean allowRepeatedGPS = allowRemovingCoordinate() && (int) UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get() > 0;
            item.setEnabled(allowRepeatedGPS);
        }
        // Equipment is offered in SalesWorks mode, always from the territory screen and otherwise
        // when allowPOSEquipment holds.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
            if (mIsFromTerritory || allowPOSEquipment()) {
                MenuItemCompat.setShowAsAction(menu.add(0, R.id.outlet_menu_action_bar_pos_equipment, 0,
                        R.string.label_outlet_menu_equipment), MenuItemCompat.SHOW_AS_ACTION_NEVER);
            }
        }
    }


    private void addAdditionalSettingItems(Menu menu) {
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.outlet_menu_action_bar_attributes_settings, 0,
                R.string.outlet_attributes_settings_title), MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    private void startOutletEditActivity() {
        // onActivityResult reloads mEditOutletMode for EDIT_REQUEST whatever the result, and
        // refreshes the pages only on RESULT_OK.
        startActivityForResult(OutletPagerActivity.createIntent(getActivity(), mOutletId), EDIT_REQUEST);
    }

    private void initWaitForSyncCallbacks() {
        // Active only with a positive SYNC_AND_VISIT_START_DELAY and job-logic integration off.
        if ((int) UserPrefs.getObj().SYNC_AND_VISIT_START_DELAY.get() > 0
                && !(boolean) UserPrefs.getObj().JOB_LOGIC_INTEGRATION.get()/*import via job logic*/) {
            UtilOutlet.WaitForSyncViewModel wdModel = new ViewModelProvider(requireActivity()).get(UtilOutlet.WaitForSyncViewModel.class);
            // The host callback lets UtilOutlet's wait dialog either start an import, marking that
            // a visit should follow, or start the visit straight away.
            wdModel.setHostCallback(new UtilOutlet.WaitForSyncViewModel.IWaitForSyncDialogCallback() {
                @Override
                public void onImport() {
                    wdModel.setWaitForStatus(UtilOutlet.WaitForSyncViewModel.WaitForStatus.WaitForVisitStart);
                    QueueSyncImportDialog.getInstance(MainDbProvider.getActiveDbName(), false).show(getParentFragmentManager(), "importing.QueueSyncImportDialog");
                }

                @Override
                public void onStartVisit() {
                    startVisit();
                }
            });

            QueueImportDialogCallBackViewModel doneModel = new ViewModelProvider(requireActivity()).get(QueueImportDialogCallBackViewModel.class);
            // The status in the activity-scoped model decides what follows an import.
            // WaitForCheckNexport, set by startVisitByClick, runs checkNexport after 2000 ms.
            // WaitForVisitStart first resets to WaitForNothing, so a later import does not start
            // another visit, then starts the visit after 2200 ms.
            doneModel.onImportDoneAction(this, done -> {
                switch (wdModel.getWaitForStatus()) {
                    case WaitForCheckNexport:
                        new DelayedAction<>(2000L, (Action0) this::checkNexport).getAction().run();
                        break;
                    case WaitForVisitStart:
                        wdModel.setWaitForStatus(UtilOutlet.WaitForSyncViewModel.WaitForStatus.WaitForNothing);
                        new DelayedAction<>(2200L, (Action0) this::startVisit).getAction().run();
                        break;
                    default:
                        break;
                }
            });
        }
    }

    private void initVisitCounterCheckCallbacks() {
        // When startVisit, startOrder or cantStartVisit stop at a failed checkVisitCounter, the
        // choice from the counter dialog arrives here. It continues with the matching real*
        // method, which skips the counter check.
        UtilOutlet.VisitCounterCheckViewModel vcModel = new ViewModelProvider(requireActivity()).get(UtilOutlet.VisitCounterCheckViewModel.class);
        vcModel.setClickListener(mode -> {
            Log.d(TAG, "buttonClickListener() with mode = [" + mode + "] called");
            switch (mode) {
                case Visit:
                    realStartVisit();
                    break;
                case OutletInaccessible:
                    realCantStartVisit();
                    break;
                case QuickOrder:
                    realStartOrder();
                    break;
                default:
                    break;
            }
        });
    }

    private void startJobLogicFlow() {
        // Runs on every resume, but only with job-logic integration on and JobLogicHelper
        // initialised.
        if ((boolean) UserPrefs.getObj().JOB_LOGIC_INTEGRATION.get()
                && JobLogicHelper.getObj().isInited()) {
            String packetName = MainDbProvider.getActiveDbName();
            // Completed import tasks for the active database open the import dialog, and
            // initJobLogicSyncCallbacks then starts the visit when the import finishes. When the
            // count is zero, the visit starts now.
            if (DbQueueSync.getSyncData(getContext(), packetName).mDoneTask > 0) {
                // The flag is set while job logic drives the flow and is reset on resumes where
                // job logic is off.
                if (!SharedPrefsHlpr.getBoolean("SUPRESS_SYNC_IMPORT_NOTIFICATION", false)) {
                    SharedPrefsHlpr.putBoolean("SUPRESS_SYNC_IMPORT_NOTIFICATION", true);
                }
                QueueSyncImportDialog.getInstance(packetName).show(getParentFragmentManager(), "importing.QueueSyncImportDialog");
            } else {
                mStartVisitAction.run();
            }
        } else if (SharedPrefsHlpr.getBoolean("SUPRESS_SYNC_IMPORT_NOTIFICATION", false)) {
            SharedPrefsHlpr.putBoolean("SUPRESS_SYNC_IMPORT_NOTIFICATION", false);
        }
    }

    /**
     * Registered only when job logic integration is on. initWaitForSyncCallbacks registers on the
     * same activity-scoped model only when it is off, so only one import-done handler is active.
     * After an import, services are restarted for the current mode and a visit start is run at
     * once and, when the SalesWorks controls exist, again after 2000 ms, both through
     * mStartVisitAction and its 5000 ms interval.
     */
    private void initJobLogicSyncCallbacks() {
        if ((boolean) UserPrefs.getObj().JOB_LOGIC_INTEGRATION.get()) {
            QueueImportDialogCallBackViewModel doneModel = new ViewModelProvider(requireActivity()).get(QueueImportDialogCallBackViewModel.class);
            doneModel.onImportDoneAction(this, done -> {
                MobileModuleMode mmMode = Preferences.getObj().getMMMode();
                CoreApplication.getApplication().startServices(mmMode.ordinal());
                if (mCantVisitLabel != null) {
                    mCantVisitLabel.postDelayed(mStartVisitAction::run, 2000);
                }
                mStartVisitAction.run();
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DocumentsFragment documentsFragment;
        switch (requestCode) {
            // Also the code used by the inaccessible-outlet flow. VisitPrefs has its BLE service
            // unbound and is dropped, and the visit types are reloaded, which clears mVisitTypeId.
            // The result is then forwarded to the info page.
            case VISIT_REQUEST:
                if (mVisitPrefs != null) {
                    mVisitPrefs.unbindBLEService();
                    cleanVisitPrefs();
                    updateVisitTypes(mOutletId);
                }

                OutletInfoFragment outletInfoFragment = getOutletInfoFragment();
                if (outletInfoFragment != null) {
                    outletInfoFragment.onActivityResult(requestCode, resultCode, data);
                }

                documentsFragment = getDocumentsFragment();
                if (documentsFragment != null && documentsFragment.isVisible()) {
                    documentsFragment.refreshChildFragments();
                }
                break;
            case EDIT_REQUEST:
                // Pages refresh only on RESULT_OK, but the edit mode is reloaded after any result.
                if (resultCode == android.app.Activity.RESULT_OK) {
                    mPagerAdapter.notifyDataSetChanged();
                }
                mEditOutletMode = DbOutlet.getOutletEditMode(mOutletId);
                break;
            case ORDER_REQUEST:
                documentsFragment = getDocumentsFragment();
                if (documentsFragment != null && documentsFragment.isVisible()) {
                    documentsFragment.refreshChildFragments();
                }
                break;
            case SUPERVISOR_VISIT_REQUEST:
                // RESULT_OK from the supervisor flow closes the host with the same result. Any
                // other result reloads the model and the start-bar visibility.
                if (resultCode == android.app.Activity.RESULT_OK) {
                    getActivity().setResult(resultCode);
                    getActivity().finish();
                }
                else {
                    refreshForRequest(mOutletInfo.outletId);
                }
                break;
        }
    }

    public DocumentsFragment getDocumentsFragment() {
        return mPagerAdapter.getDocumentsFragment();
    }

    public OutletInfoFragment getOutletInfoFragment() {
        return mPagerAdapter.getOutletInfoFragment();
    }

    /**
     * A failed coordinate capture sends an empty message to mHandler, which shows the failure
     * dialog. Success does nothing here.
     */
    private final VisCoordDialog.OnFinishCallback mOnFinishCallback = success -> {
        if (!success) {
            mHandler.sendEmptyMessage(0);
        }
    };

    private void startGPSDialog() {
        // Asks the host activity to show its coordinate dialog, with no obtained-coordinates
        // listener.
        mDialogHandler.post(() -> mFragmentInteractionListener.callShowOutletCoordinateDialog(mOutletId, null));
    }

    private void startClassificationActivity() {
        // Opens the alternative-classification screen for this outlet, flagged as not started from
        // a visit.
        Intent intent = BizActivity.getStartIntent(getActivity(), AltClassificationBizFragment.class, "act_AltClassification");
        intent.putExtra("BVisitActivity.FRAGMENT_STARTED_FROM_VISIT", false);
        intent.putExtra("KEY_OUTLET_ID", mOutletId);
        OutletInfoPagerFragment.this.startActivity(intent);
    }

    private void startCustomFieldsActivity() {
        CustomFieldsActivity.start(getActivity(), mOutletId, mEditOutletMode, false);
    }

    private void startEquipmentActivity() {
        // Prepares POS movement content for the outlet before opening the POS screen outside a
        // visit, with the route passed along.
        DbContentFiles.initEditVisitContentPosMovement(mOutletId);
        Intent intent = BizActivity.getStartIntent(getActivity(), PosFragment.class, "act_POS");
        intent.putExtra("BVisitActivity.FRAGMENT_STARTED_FROM_VISIT", false);
        intent.putExtra("KEY_OUTLET_ID", mOutletId);
        intent.putExtra("KEY_ROUTE_ID", mRouteId);
        startActivity(intent);
    }

    private void startAttributesSettingsActivity() {
        // Uses ATTRIBITE_SETTINGS_REQUEST, which onActivityResult matches by its value.
        Intent intent = new Intent(getActivity(), OutletAttributesSettingsActivity.class);
        startActivityForResult(intent, ATTRIBITE_SETTINGS_REQUEST);
    }

    private void startGPS() {
        // Both branches build a new dialog for the outlet's last visit id, removing any attached
        // one first, so each call starts a fresh capture. The dialog is allowed to overwrite
        // unsynced coordinates and to cancel the process.
        VisCoordDialog visCoordDialog = (VisCoordDialog) getFragmentManager().findFragmentByTag("VisCoordDialog");
        if (visCoordDialog == null) {
            visCoordDialog = VisCoordDialog.newInstance(mOutletInfo.lastVisitId, mOutletInfo.outletId, null, false);
            visCoordDialog.setOnFinishCallback(mOnFinishCallback);
            visCoordDialog.setOverwriteNotSyncedCoordinates(true);
            visCoordDialog.setAllowCancelProcess(true);
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(visCoordDialog);
            ft.commit();
            visCoordDialog = VisCoordDialog.newInstance(mOutletInfo.lastVisitId, mOutletInfo.outletId, null, false);
            visCoordDialog.setOnFinishCallback(mOnFinishCallback);
            visCoordDialog.setOverwriteNotSyncedCoordinates(true);
            visCoordDialog.setAllowCancelProcess(true);

        }
        // The exit callback is set on each new instance because a fresh dialog is created every
        // time.
        setExitCallBack(visCoordDialog);
        visCoordDialog.show(getFragmentManager(), "VisCoordDialog");
    }

    private void setExitCallBack(VisCoordDialog visCoordDialog) {
        // On exit, whatever the result, the model is reloaded so hasVisitGpsData and the related
        // flags reflect the new coordinates, and tracking is restarted.
        visCoordDialog.setOnExitCallback(success -> {
            updateOutletInfo(mOutletId);
            startTrack();
        });
    }

    private void showFailGPSDialog() {
        // Dismisses any coordinate dialog first, and OK retries through startGPS. The id is added
        // after show and removed on dismiss, so onResume shows the dialog again only while it is
        // still open. It cannot be cancelled by tapping outside.
        VisCoordDialog visitCoordinateDialog = (VisCoordDialog) getFragmentManager().findFragmentByTag("VisCoordDialog");
        if (visitCoordinateDialog != null) {
            visitCoordinateDialog.dismiss();
        }
        new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_location_service_info_title)
                .setMessage(R.string.c_label_dialog_olgps_warning_body)
                .setPositiveButton(R.string.label_ok, (dialogInterface, i) -> {
                    startGPS();
                    dialogInterface.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialogInterface -> mVisibleDialogSet.remove(DIALOG_FAIL_GPS))
                .setCancelable(false)
                .create().show();
        mVisibleDialogSet.add(DIALOG_FAIL_GPS);
    }

    private void showRepeatGpsScanDialog() {
        // Confirms replacing existing visit coordinates before startGPS runs. It is tracked in
        // mVisibleDialogSet like the failure dialog but, unlike it, can be cancelled.
        new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_dialog_visgps_replace_visit_coordinates)
                .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    startGPS();
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialogInterface -> mVisibleDialogSet.remove(DIALOG_START_REPEAT_GPS))
                .create().show();
        mVisibleDialogSet.add(DIALOG_START_REPEAT_GPS);
    }


    //conditions which allow/disallow features
    private boolean allowAttributesSettings() {
        // Shows the attribute-settings item when OUTLET_SHOW_ATTRIBUTES is on.
        return (boolean) UserPrefs.getObj().OUTLET_SHOW_ATTRIBUTES.get();
    }

    private boolean isSalesWorkModule() {
        return Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
    }

    private boolean allowOutletEditing() {
        // Example: mode 16 passes through bit 0x10, while mode 1 sets none of the tested bits and
        // fails. Any mode fails while B_MARS_MODE is on.
        return ((mEditOutletMode & 2) > 0 ||
                (mEditOutletMode & 4) > 0 ||
                (mEditOutletMode & 8) > 0 ||
                (mEditOutletMode & 0x10) > 0)
                && !Preferences.getObj().B_MARS_MODE.get();
    }

    private boolean allowOutletReviewing() {
        // View-only access depends only on B_MARS_MODE being off, not on the edit bits.
        return !Preferences.getObj().B_MARS_MODE.get();
    }


    private boolean allowRepeatGPS() {
        // The repeat-GPS item needs both USE_GPS and a non-zero
        // I_REPEAT_REMOVING_COORDINATES_VISIT.
        return (((boolean) UserPrefs.getObj().USE_GPS.get()) && (Preferences.getObj().I_REPEAT_REMOVING_COORDINATES_VISIT.get() != 0));
    }

    private boolean allowRepeatGpsScanDialog() {
        // Only value 2 of the preference, with GPS data already on the visit, asks before
        // replacing coordinates.
        return (Preferences.getObj().I_REPEAT_REMOVING_COORDINATES_VISIT.get() == 2) && (mOutletInfo.hasVisitGpsData);
    }

    private boolean allowRemovingCoordinate() {
        // With the preference at 1, removal needs lastTodayVisitNotSynced and no hasVisitGpsData.
        // Any other value needs only lastTodayVisitNotSynced. Example: hasVisitGpsData true gives
        // false at value 1, but true at value 2 when lastTodayVisitNotSynced is set.
        boolean isRemoveEnabled = (mOutletInfo.lastTodayVisitNotSynced);
        return (Preferences.getObj().I_REPEAT_REMOVING_COORDINATES_VISIT.get() == 1) ? !mOutletInfo.hasVisitGpsData && mOutletInfo.lastTodayVisitNotSynced : isRemoveEnabled;
    }

    private boolean allowAdditionalOutletClassification() {
        // Needs both the SHOW_ADDITIONAL_OUTLET_CLASSIFICATION preference and stored
        // classification data for this outlet.
        return (boolean) UserPrefs.getObj().SHOW_ADDITIONAL_OUTLET_CLASSIFICATION.get()
                && DbAltClassification.hasAltClassificationData(mOutletId);
    }

    private boolean allowCustomFields() {
        return DbOutletCustFields.hasCustomFields();
    }

    /**
     * Equipment is hidden only when I_POS_CLASSIFICATION_TYPE is 2 and B_APPLY_POS_CHANGES is on.
     * For example, type 2 with changes off still shows it.
     */
    private boolean allowPOSEquipment() {
        return Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() != 2 ||
                !Preferences.getObj().B_APPLY_POS_CHANGES.get();
    }
    //conditions which allow/disallow features


    //initializing views, starting order/visit
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.outlet_main_start_order: {
                // Quick orders never carry a visit type.
                mVisitTypeId = null;
                PromoStatusHelper helper = PromoStatusHelper.get();

                // A promo-status warning takes the place of the order start, so the order is not
                // started on this tap.
                if ((getContext() != null) && helper.hasPromoStatusWarning(mOutletId)) {
                    helper.showPromoStatusWarning(getContext());
                } else {
                    mStartOrderAction.run();
                }


                break;
            }
            case R.id.outlet_main_start_visit: {
                // The plain button, used when visit types are off, starts with no type.
                mVisitTypeId = null;
                mStartVisitByClickAction.run();
                break;
            }
            case R.id.outlet_main_start_visit_main: {
                // The main button uses the first type only when it is flagged main. A list whose
                // first entry has isMain false starts with no type.
                if (mVisitTypes.isEmpty() || !mVisitTypes.get(0).isMain) {
                    mVisitTypeId = null;
                } else {
                    mVisitTypeId = mVisitTypes.get(0).visitTypeId;
                }

                mStartVisitByClickAction.run();
                break;
            }
            case R.id.outlet_main_start_visit_dropdown: {
                // The dropdown does not start anything itself; only a click inside the popup does.
                showVisitTypesMenu(v);
                break;
            }
            case R.id.outlet_main_cant_start_visit_label: {
                // Opens the inaccessible-outlet flow through its 2000 ms protected action.
                mCantStartVisitAction.run();
                break;
            }
        }
    }

    private void showVisitTypesMenu(View anchorView) {
        View menuView = LayoutInflater.from(requireActivity()).inflate(R.layout.frg_outlet_details_visit_type_menu, null);

        PopupWindow popupMenu = new PopupWindow(menuView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupMenu.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.c_popup_menu_background, null));
        popupMenu.setElevation(ContentUtils.dpToPx(5));

        View menuContent = popupMenu.getContentView();
        RadioGroup radioGroup = menuContent.findViewById(R.id.menu_outlet_details_visit_types);

        Drawable background = getResources().getDrawable(android.R.color.transparent);
        int padding = getResources().getDimensionPixelOffset(R.dimen._text_padding_lr);

        View.OnClickListener onClickListener = v -> {
            popupMenu.dismiss();
            // Each radio button's view id is its visitTypeId, so the clicked view's id is the
            // chosen type. Disabled types cannot be clicked.
            mVisitTypeId = v.getId();
            mStartVisitByClickAction.run();
        };

        for (DbVisitTypes.VisitTypeModel visitTypeModel : mVisitTypes) {
            RadioButton radioButton = new RadioButton(requireActivity());
            radioButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            radioButton.setPadding(0, 0, padding, 0);

            radioButton.setId(visitTypeModel.visitTypeId);
            radioButton.setButtonDrawable(background);
            radioButton.setBackground(background);
            radioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.c__btn_radio, 0, 0, 0);
            radioButton.setText(visitTypeModel.visitTypeName);
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._text_size_body_1));
            // The main type starts out checked.
            radioButton.setChecked(visitTypeModel.isMain);
            radioButton.setEnabled(visitTypeModel.enabled);

            radioButton.setOnClickListener(onClickListener);

            radioGroup.addView(radioButton);
        }

        // Measured without size limits so the popup's size is known before it is placed.
        menuContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int measuredWidth = menuContent.getMeasuredWidth();
        int measuredHeight = menuContent.getMeasuredHeight();

        int anchorViewWidth = anchorView.getWidth();

        int[] location = new int[2] ;
        location[0] = 0;
        location[1] = 0;

        anchorView.getLocationOnScreen(location);

        // Aligns the popup's right edge with the anchor's and places its bottom 2 dp above the
        // anchor's top. Example: an anchor at x=600, 100 wide, and a popup 300 wide give x=400; an
        // anchor top of y=1500 and a popup 400 tall give y=1100 minus 2 dp.
        popupMenu.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] - measuredWidth + anchorViewWidth,
                location[1] - measuredHeight - ContentUtils.dpToPx(2));
    }

    private void startOrder() {
        // Stops here when the counter check needs a decision. The QuickOrder choice later resumes
        // at realStartOrder.
        if (!UtilOutlet.checkVisitCounter(UtilOutlet.VisitCounterCheckViewModel.VisitStartMode.QuickOrder, getParentFragmentManager())) {
            return;
        }
        realStartOrder();
    }

    private void realStartOrder() {
        // Needs an opened work day and a valid time. The invalid-date dialog is tracked in
        // mVisibleDialogSetNew so it is shown again after recreation.
        if (!UtilOutlet.checkWorkDayIsOpened(getParentFragmentManager())) {
            return;
        }

        if (!UtilOutlet.checkTimeForVisit()) {
            UtilOutlet.showCantStartVisitDialog(getActivity(), mVisibleDialogSetNew, getString(R.string.outlet_info_invalid_date_msg), DIALOG_INVALID_DATE, R.string.c_msg_attention);
            return;
        }

        // Each order start replaces any earlier helper, so onSaveInstanceState saves only the
        // latest one.
        mQuickOrderHelper = new QuickOrderHelper();
        mQuickOrderHelper.prepareAndStartQuickOrder(getActivity(), mOutletInfo.outletId, mRouteId);
    }

    private void cantStartVisit() {
        // Stops here when the counter check needs a decision. The OutletInaccessible choice later
        // resumes at realCantStartVisit.
        if (!UtilOutlet.checkVisitCounter(UtilOutlet.VisitCounterCheckViewModel.VisitStartMode.OutletInaccessible, getParentFragmentManager())) {
            return;
        }

        realCantStartVisit();
    }

    private void realCantStartVisit() {
        if (!UtilOutlet.checkWorkDayIsOpened(getParentFragmentManager())) {
            return;
        }

        // Opens the availability screen in visit mode 1 as VISIT_REQUEST, so its return is handled
        // like a visit's in onActivityResult.
        Intent cantVisitIntent = new Intent(getActivity(), OutletAvailabilityActivity.class)
                .putExtra("KEY_ROUTE_ID", mRouteId)
                .putExtra("KEY_OUTLET_ID", mOutletId)
                .putExtra("KEY_VISIT_MODE", 1);
        startActivityForResult(cantVisitIntent, VISIT_REQUEST);
    }

    private void initMMViews(View root) {
        View combinedVisitButtonContainer = root.findViewById(R.id.outlet_main_start_visit_combined_container);
        mStartVisitContainer = root.findViewById(R.id.outlet_main_buttons);
        mOrderButton = root.findViewById(R.id.outlet_main_start_order);
        mVisitButton = root.findViewById(R.id.outlet_main_start_visit);
        mVisitMainButton = root.findViewById(R.id.outlet_main_start_visit_main);
        mVisitDropdownButton = root.findViewById(R.id.outlet_main_start_visit_dropdown);
        mCantVisitLabel = root.findViewById(R.id.outlet_main_cant_start_visit_label);

        // The order button's listener is set further down, and only when ordering is allowed; the
        // other buttons always get one.
        mCantVisitLabel.setOnClickListener(this);
        mVisitButton.setOnClickListener(this);
        mVisitMainButton.setOnClickListener(this);
        mVisitDropdownButton.setOnClickListener(this);

        boolean useOrderOutsideVisit = UserPrefs.getObj().USE_ORDER_OUTSIDE_VISIT.get();
        // Quick order needs USE_ORDER_OUTSIDE_VISIT, local outlet data, B_DISTRIBUTION_NECESSARY
        // off and OrderFinishingHelper allowing orders.
        boolean isOrderAvailable = useOrderOutsideVisit && DbOutletInfo.hasLocalOutlets(mOutletId)
                && !Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()
                && OrderFinishingHelper.canTakeOrders();
        boolean hasOrderingActivity = false;

        // With visit types on, the combined main and dropdown buttons replace the single visit
        // button.
        if (UserPrefs.getObj().USE_VISIT_TYPES.get()) {
            combinedVisitButtonContainer.setVisibility(View.VISIBLE);
            mVisitButton.setVisibility(View.GONE);
        }

        if (mForVisit) {
            // For a visit, the outlet also needs an ordering activity (act_Ordering or
            // act_OrderingDistribution), order data, and either a sale allowed by DbDebts for
            // Integer.MAX_VALUE or a return document type. Failing any of these hides the order
            // button.
            for (BizOutlet.Activity act : BizOutlet.getActivities(mOutletId)) {
                if (act.name.equals("act_Ordering") || act.name.equals("act_OrderingDistribution")) {
                    hasOrderingActivity = true;
                    break;
                }
            }

            if (!isOrderAvailable || !hasOrderingActivity || Preferences.getObj().getMMMode() != MobileModuleMode.SalesWorks
                    || !DbOrders.hasOrderData(mOutletInfo.outletId)
                    || !(DbDebts.canSale(mOutletId, Integer.MAX_VALUE) || DbDocumentPref.hasReturnDocumentType(mOutletId))) {
                mOrderButton.setVisibility(View.GONE);
            } else {
                mOrderButton.setOnClickListener(this);
            }
        }

        // Runs after the checks above, so a from-visit screen hides every start button whatever
        // they decided.
        if (mIsStartedFromVisit) {
            mOrderButton.setVisibility(View.GONE);
            mVisitButton.setVisibility(View.GONE);
            combinedVisitButtonContainer.setVisibility(View.GONE);
        }
    }

    private void initDataMM() {
        // The whole start bar is hidden unless the fragment was opened for a visit, the visit is
        // not locked for this outlet and route, and it was not opened from the dictionary.
        // refreshForRequest runs this again.
        boolean hideStartVisit = !mForVisit
                || DbOutletInfo.isVisitLocked(mOutletInfo.outletId, mRouteId)
                || mIsFromDictionary;
        mStartVisitContainer.setVisibility(hideStartVisit ? View.GONE : View.VISIBLE);
    }

    private void startVisitByClick() {
        // With a positive SYNC_AND_VISIT_START_DELAY and outdated data, the visit waits on sync.
        // Packets not yet imported are imported first, with the status telling the import-done
        // handler to run checkNexport; otherwise checkNexport runs now. Fresh data, or no delay,
        // starts the visit directly.
        if ((int) UserPrefs.getObj().SYNC_AND_VISIT_START_DELAY.get() > 0
                && DbWaitForSync.isDataOutdated()) {
            if (DbWaitForSync.hasNotImportedToClientPacket()) {
                new ViewModelProvider(requireActivity()).get(UtilOutlet.WaitForSyncViewModel.class)
                        .setWaitForStatus(UtilOutlet.WaitForSyncViewModel.WaitForStatus.WaitForCheckNexport);

                QueueSyncImportDialog.getInstance(MainDbProvider.getActiveDbName(), false)
                        .show(getParentFragmentManager(), "importing.QueueSyncImportDialog");
            } else {//no data to import
                checkNexport();
            }
        } else {
            startVisit();
        }
    }

    private void checkNexport() {
        // An export is started only when there is no recent export request. The wait dialog is
        // shown either way, and its host callback set in initWaitForSyncCallbacks leads on to an
        // import or the visit start.
        if (!DbWaitForSync.hasRecentExportedToClientRequest()) {
            MobileModuleMode mmMode = Preferences.getObj().getMMMode();
            String dbName = MainDbProvider.getActiveDbName();
            QueueSyncExportDialog.getInstance(dbName, false, false, SyncSettingsUtils.getSyncFlags(dbName, mmMode))
                    .show(getParentFragmentManager(), "QueueSyncExportDialog");
        }
        UtilOutlet.WaitForSyncDialog.getInstance()
                .show(getParentFragmentManager(), this.getClass().getSimpleName() + ".WaitForSyncDialog");
    }

    private void startVisit() {
        // Stops here when the counter check needs a decision. The Visit choice later resumes at
        // realStartVisit.
        if (!UtilOutlet.checkVisitCounter(UtilOutlet.VisitCounterCheckViewModel.VisitStartMode.Visit, getParentFragmentManager())) {
            return;
        }

        // A paused visit for the outlet asks whether to resume, and Cancel only closes the dialog.
        // Continue runs realStartVisit first and then, when visit timing is on, ends the
        // hold-visit timing using the card id of BizModel.getActive().
        if (DbVisits.hasPausedVisit(mOutletId)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded);

            builder.setTitle(R.string.label_resume_visit_caption);
            builder.setMessage(R.string.label_resume_visit_msg);

            builder.setPositiveButton(R.string.label_continue, (dialog, which) -> {
                realStartVisit();

                if (TimingsController.isVisitTimingEnabled()) {
                    TimingsController.setEndDateTimeForActivity(String.valueOf(BizModel.getActive().getVisit().getOlCardId()), TimingsActivities.HOLD_VISIT.getActivityCode());
                }
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                dialog.dismiss();
            });

            builder.show();
        } else {
            realStartVisit();
        }
    }

    private void realStartVisit() {
        MobileModuleMode mmMode = Preferences.getObj().getMMMode();

        // Checks run in order: the work day must be open. A failed time check starts the visit
        // anyway only with B_VISIT_TOMORROW_DAY, SalesWorks mode and mReleaseEnabled false;
        // otherwise it shows the invalid-date dialog. Supervisor mode opens the supervisor flow,
        // SalesWorks mode creates the visit unless the host reports a visible quest dialog, and
        // any other mode does nothing.
        if (!UtilOutlet.checkWorkDayIsOpened(getParentFragmentManager())) {
            return;
        }

        if (!UtilOutlet.checkTimeForVisit() && Preferences.getObj().B_VISIT_TOMORROW_DAY.get() && !mReleaseEnabled && mIsSalesWorksModule) {
            createVisit();
        } else if (!UtilOutlet.checkTimeForVisit()) {
            UtilOutlet.showCantStartVisitDialog(getActivity(), mVisibleDialogSetNew, getString(R.string.outlet_info_invalid_date_msg), DIALOG_INVALID_DATE, R.string.c_msg_attention);
        } else if (mmMode == MobileModuleMode.Supervisor) {
            createSvmVisit();
        } else if (mmMode == MobileModuleMode.SalesWorks && !mFragmentInteractionListener.isQuestDialogVisible(false)) {
            createVisit();
        }
    }

    private void createVisit() {
        // Deletes temporary responses, content and extra GPS rows, and data for synced visits, all
        // before the new VisitPrefs is built.
        DbQResponses.deleteTmpResponses();
        DbContentFiles.cleanTmpContent();
        DbBizVisit.deleteExtraGPS();
        TableResponsesProductsProcessor.deleteDataForSyncedVisits();
        // 1 - no draft visit for today, 2 - today's draft visit exists
        mCreateVisit = !DbBizVisit.hasTodaysDraftVisit(mOutletInfo.outletId) ? 1 : 2;
        performVisit();
        // With job logic on, prepareVisit runs after performVisit, then the active visit's
        // comments are copied into the model of the new VisitPrefs.
        if ((boolean) UserPrefs.getObj().JOB_LOGIC_INTEGRATION.get()
                && JobLogicHelper.getObj().isInited()) {
            JobLogicHelper.getObj().prepareVisit();
            mVisitPrefs.getBizModel().getVisit().setComments(BizModel.getActive().getVisit().getComments());
        }
    }

    private void performVisit() {
        // VisitPrefs gets the outlet, route, visit mode and chosen type. Through StartVisitHelper
        // it can call startVisitActivity or cleanVisitPrefs on this fragment.
        mVisitPrefs = new VisitPrefs(mOutletInfo.outletId, mRouteId, false, mCreateVisit, mVisitTypeId, this.getToolbarActivity());
        mVisitPrefs.setStartVisitHelper(this);
        mVisitPrefs.checkPrefsAndStart();
        Logger.log(Event.Visit, Activity.Start);
        // After the start is logged, any mock-location dialog is removed and the outlet id is
        // written to a file.
        MockLocationDialog.removeDialog(this);
        SavingOutletCodeToFile.saveToFile(Long.toString(mOutletInfo.outletId));
    }

    private void createSvmVisit() {

        Logger.log(Event.Visit, Activity.Start);
        // The outlet id is sent as the item id with item type 0 and an empty session. The result
        // comes back as SUPERVISOR_VISIT_REQUEST.
        Intent intent = new Intent(getContext(), SupervisorVisitPrefActivity.class);
        intent.putExtra("EXTRAS_EVENT_ID", mEventId);
        intent.putExtra("EXTRAS_SESSION", "");
        intent.putExtra("EXTRAS_ITEM_ID", String.valueOf(mOutletInfo.outletId));
        intent.putExtra("ETRAS_ITEM_TYPE", 0);

        startActivityForResult(intent, SUPERVISOR_VISIT_REQUEST);
    }

    public void refreshForRequest(long outletId) {
        // Same model choice as updateOutletInfo, followed by an update of the start-bar visibility
        // in SalesWorks mode.
        mOutletInfo = getModelInfo(outletId);
        if (mIsSalesWorksModule) {
            initDataMM();
        }
    }

    private OutletInfoModel getModelInfo(long outletId) {
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
            return DbOutletInfo.getOutletInfoModel(outletId);
        } else {
            return DbOutletInfo.getOutletInfoModel(mEventId, outletId);
        }
    }

    public VisitPrefs getVisitPrefs() {
        // Null between visits: it is set by performVisit or restored state, and cleared by
        // cleanVisitPrefs.
        return mVisitPrefs;
    }


    //implemented methods
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a detached host.
        mFragmentInteractionListener = null;
    }

    @Override
    public void startVisitActivity() {
        // Called through StartVisitHelper. mCreateVisit, set by createVisit, is passed as the
        // visit mode, and the return is handled as VISIT_REQUEST.
        Intent visitIntent = new Intent(getActivity(), TargetActivity.class)
                .putExtra("KEY_ROUTE_ID", mRouteId)
                .putExtra("KEY_OUTLET_ID", mOutletInfo.outletId)
                .putExtra("KEY_VISIT_MODE", mCreateVisit);
        startActivityForResult(visitIntent, VISIT_REQUEST);
    }

    @Override
    public void cleanVisitPrefs() {
        // Only drops the reference. After a visit returns, onActivityResult unbinds the BLE
        // service before calling this.
        mVisitPrefs = null;
    }

    private void requestActivityCall(OutletsTerritoryAdapter.RequestInfoModel requestModel) {
        // Stored first because the territory dialog calls startRequestActivity later, possibly
        // after recreation, where checkTerritoryDialogOpen reconnects it. Without the dialog the
        // org-structure id is null.
        mRequestInfoModel = requestModel;
        if (TerritoryChooseDialog.needToShowDialog()) {
            TerritoryChooseDialog.showDialog(getActivity(), this::startRequestActivity, "");
        } else {
            startRequestActivity(null, null);
        }
    }

    private void startRequestActivity(String orgStructureId, String territoryName) {
        // Reads the request type and outlet from mRequestInfoModel, which must be set before this
        // is called; only the org-structure id is taken from the dialog.
        Intent intent = new Intent(getActivity(), RequestCreationActivity.class);
        intent.putExtra("BUNDLE_KEY_REQUEST_TYPE", mRequestInfoModel.getRequestId());
        intent.putExtra("BUNDLE_KEY_OUTLET_ID", mRequestInfoModel.getOutletId());
        intent.putExtra("BUNDLE_KEY_ORG_STRUCTURE_ID", orgStructureId);
        getActivity().startActivity(intent);
    }

    private void checkTerritoryDialogOpen() {
        // Looks the dialog up by tag in the activity's fragment manager and points its consumer at
        // this instance.
        TerritoryChooseDialog fragment = (TerritoryChooseDialog) getActivity()
                .getSupportFragmentManager()
                .findFragmentByTag(TerritoryChooseDialog.DIALOG_TAG_TERRITORY);
        if (fragment != null) {
            fragment.setConsumer(this::startRequestActivity);
        }
    }

    /**
     * Implemented by the host activity, which onAttach takes as the listener. It shows the
     * coordinate dialog, and realStartVisit asks it whether a quest dialog is visible before
     * creating a visit.
     */
    public interface OnFragmentInteractionListener {
        void callShowOutletCoordinateDialog(long outletId, OLCoordObtainedListener listener);

        boolean isQuestDialogVisible(boolean checkIfLoading);

        void setOnUserInteractionListener(OnUserInteractionListener listener);
    }

    /**
     * Callback for user interaction, registered through the host's setOnUserInteractionListener.
     */
    public interface OnUserInteractionListener {
        void onUserInteraction();
    }
    //implemented methods
}
