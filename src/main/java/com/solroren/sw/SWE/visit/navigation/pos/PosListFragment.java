/*
 * Shows the point-of-sale equipment list for one outlet, either inside a visit or as a standalone
 * edit screen, and lets the user filter, sort, scan QR codes into the list and save or cancel the
 * edits. Toolbar filters, column-header toggles, search and sort all write into one shared
 * PosFilterStateHolder, and updatePosList re-runs the DbPosEquipment command with that holder
 * before the adapter reloads. The adapter reads its rows and SQL filter from that same command
 * object, so the command must exist before the adapter is built. A view model keeps the reload
 * flag, the dialog that was open and the last scanned code across recreation. QR scans come from
 * either ML Kit or a ZXing activity and end in checkScannedQr.
 */
package com.solroren.sw.SWE.visit.navigation.pos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;
import com.omeres.nfc.Nfc;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.pos.PosEquipmentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.bluetooth_le.BluetoothLEScanActivity;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.enums.EPOSFilterValue;
import com.solroren.sw.SWE.visit.navigation.biz.ActivityCheckRuleFilter;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.local_pos.ScannedNFCCodesActivity;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.core.numpad.IRefreshListener;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.EquipmentFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.EquipmentFilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.SqlExpressionValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.StringValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CheckBoxListFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlet_inventorization.IScannedQRChecking;
import com.solroren.sw.general.outlet_inventorization.db.DbInventorization;
import com.solroren.sw.general.pos.PosEquipmentAdapter;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.general.pos.db.DbPosRepairs;
import com.solroren.sw.general.pos.db.DbUPLFiltering;
import com.solroren.sw.general.pos.db.PosFilterStateHolder;
import com.solroren.sw.general.pos.db.PosFinishingContractsInfoProvider;
import com.solroren.sw.general.pos.requests.PosRelocationRequestActivity;
import com.solroren.sw.general.pos.requests.PosRepairRequestActivity;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * List fragment for outlet equipment that acts as its own adapter detail-click listener, numpad
 * refresh listener and QR-check target. Lifecycle order matters: onCreate picks the mode and
 * filter state, onCreateView builds the header columns, and onActivityCreated resolves the outlet,
 * opens the edit session, builds the adapter and restores dialogs.
 */
public class PosListFragment extends BizFragment
        implements
        IRefreshListener,
        PosEquipmentAdapter.OnDetailsClickListener,
        IScannedQRChecking {

    /**
     * Intent extra key for the outlet edit mode. It is read in the standalone path and passed on
     * to the repair request screen.
     */
    public static final String EDIT_MODE = "edit_mode";

    /**
     * Tag given to every toolbar filter this fragment builds.
     */
    private static final String FILTER_TAG = "PosFragment.FILTER_TAG";

    /**
     * Bundle keys for the state saved in onSaveInstanceState and read back in onCreate and
     * onActivityCreated.
     */
    private static final String BUNDLE_LIST_POSITION = "BUNDLE_LIST_POSITION";
    private static final String BUNDLE_POS_ID = "BUNDLE_POS_ID";
    private static final String BUNDLE_IS_TOOLTIP_CONTAINER_OPEN = "BUNDLE_IS_TOOLTIP_CONTAINER_OPEN";
    private static final String BUNDLE_FILTER_STATE_HOLDER_KEY = "filter_state_holder_key";
    private static final String BUNDLE_EQUIPMENT_ADAPTER_POSITION = "BUNDLE_EQUIPMENT_ADAPTER_POSITION";
    private static final String BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST = "BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST";

    /**
     * Ids of the dialogs that can be restored after recreation. The view model keeps the id of the
     * last one shown, and the reminder dialogs also store it in shared preferences for each outlet
     * card.
     */
    public static final int DIALOG_ID_FINISHING_CONTRACTS = 10;
    public static final int DIALOG_ID_REPAIRED_EQUIPMENT = 20;
    public static final int DIALOG_ID_UNCONFIRMED_EQUIPMENT = 30;
    public static final int DIALOG_ID_EXIT_OUTLET_EQUIPMENT = 40;
    public static final int DIALOG_ID_NEED_REQUESTS_CONFIRMATION = 50;
    public static final int DIALOG_ID_POS_WITH_QR_NOT_EXISTS = 60;

    /**
     * Prefix for the shared-preferences key that remembers the last dismissed reminder dialog. The
     * outlet card id is appended, so card 42 gives the key "last_shown_dialog_id42".
     */
    public static final String LAST_SHOWN_DIALOG_ID = "last_shown_dialog_id";

    public static final int UNKNOWN_ID = -1;

    /**
     * Filter ids. They are keys in the filter SparseArray, in the saved filtering state and in the
     * onFilterSelected switch, so each value must stay distinct and stable.
     */
    private static final int FILTER_EQUIPMENT_ID = 0;
    private static final int FILTER_BRAND_ID = 1;
    private static final int FILTER_EQUIPMENT_TYPE_ID = 2;
    private static final int FILTER_UPL_ID = 3;
    private static final int FILTER_REPAIR_ID = 4;
    private static final int FILTER_CUSTOM_ID = 5;
    private static final int FILTER_EXIST_ID = 6;
    private static final int FILTER_SETUP_ID = 7;
    private static final int FILTER_RULES_ID = 8;
    private static final int FILTER_REMOVED_ID = 9;
    private static final int FILTER_ORDERED_ID = 10;
    private static final int FILTER_CONFIRMED_ID = 11;

    /**
     * Sort ids for the options built in getSortList. The default option uses the separate id 1000.
     */
    private static final int SORT_NAME_ASC = 1;
    private static final int SORT_NAME_DESC = 2;
    private static final int SORT_UPL_ORDER_ASC = 3;
    private static final int SORT_AVAILABLE_ASC = 4;
    private static final int SORT_AVAILABLE_DESC = 5;
    private static final int SORT_SETUP_ASC = 6;
    private static final int SORT_SETUP_DESC = 7;
    private static final int SORT_REMOVED_ASC = 8;
    private static final int SORT_REMOVED_DESC = 9;
    private static final int SORT_ORDERED_ASC = 10;
    private static final int SORT_ORDERED_DESC = 11;
    private static final int SORT_CONFIRMED_ASC = 12;
    private static final int SORT_CONFIRMED_DESC = 13;
    private static final String TAG = "PosListFragment";
    /**
     * Passed unchanged as the "is_write_off_state" extra when the repair request screen is opened.
     */
    private final int writeOffTechnicalConditionID = 7;
    /**
     * Outlet being edited. It stays -1 until onActivityCreated resolves it from the visit or from
     * the intent extras.
     */
    private long mOutletId = -1;
    /**
     * Outlet card id. It is -1 outside a visit, and showReminderDialogs checks for that value to
     * skip the reminders.
     */
    private long mOlCardId;
    private long mRouteId;
    /**
     * Query command shared with the adapter. updatePosList re-runs it with the filter state, and
     * the adapter's queryForItems and getSqlFilterExpression read from it.
     */
    private DbPosEquipment.DbPosDataCmd mCmd;
    private ListViewEmpty mListView;
    private boolean isVisit;
    private int mOutletEditMode;
    /**
     * The first flag is true when the POS classification preference equals 2. The second also
     * needs the apply-changes preference and a visit, and it switches on the removed, ordered and
     * confirmed columns, the equipment/materials toolbar switch and the extra sorts and filters.
     */
    private boolean mIsOldPosEnabled, mIsOldPosEnhanced;
    private PosEquipmentAdapter mAdapter;
    private LinearLayout mRootContainer;
    /**
     * First visible row saved across recreation and reapplied in onResume. It stays -1 when
     * nothing was restored.
     */
    private int mLastScrolledPosition = -1;
    private PosSelectionListener mPosSelectionListener;

    private TextView mExistingColumnHeader;
    private ImageView mExistingColumnHeaderIcon;
    private TextView mRemovedColumnHeader;
    /**
     * Set from preferences in updateColumnTitles. getFiltersList and getSortList read the last
     * stored value to decide whether to offer the removed filter and sorts.
     */
    private boolean mHideFieldRemoved;
    private ImageView mRemovedColumnHeaderIcon;

    private TextView mOrderedColumnHeader;
    private ImageView mOrderedColumnHeaderIcon;

    private TextView mConfirmedColumnHeader;
    private ImageView mConfirmedColumnHeaderIcon;

    private TextView mSetupColumnHeader;
    private ImageView mSetupColumnHeaderIcon;

    /**
     * Current filtering, searching and sorting choices. It is parcelled into the saved state, so
     * all filter settings survive recreation.
     */
    private PosFilterStateHolder mFilterStateHolder;

    private PosListViewModel mViewModel;
    private ImageView mImageSort;

    private LinearLayout mUplListContainer;
    private View mUplTooltipContainer;

    private boolean mIsUplTooltipContainerOpen;

    /**
     * Set by initTooltipContainer when the outlet has no UPL entries. The priority-list button is
     * then made invisible.
     */
    private boolean mIsUplTooltipContainerEmpty;
    private TextView posTypeView;
    /**
     * Equipment/materials drop-down. It is built on the first click and reused after that.
     */
    private PopupWindow mPosTypePopup;
    private View mView;
    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the fragment is created. It is null when the ML Kit scan method (preference value 0)
     * is in use.
     */
    private ActivityResultLauncher<Intent> scanQrResultLauncher = initZxingScanner();
    /**
     * POS that the next scanned code should be attached to. It is -1 when scanning from the menu,
     * and checkScannedQr compares it with -1 to choose between attaching the code and just
     * recording it.
     */
    private int mPosId;
    private Activity mParentActivity;
    /**
     * Receives the local "Scan_Qr_Pos_Equipment" broadcast, which carries the row's POS id in
     * "QR_ID" (default -1). It stores that id and starts the scanner, so the result is attached to
     * that POS. It is registered in onAttach and unregistered in onDetach.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPosId = intent.getIntExtra("QR_ID", -1);
            startCaptureActivity();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model outlives configuration changes, which lets dialog and reload state
        // survive rotation even though the fields here are rebuilt.
        mViewModel = new ViewModelProvider(this).get(PosListViewModel.class);
        // Any non-zero visit mode counts as a visit. Outside a visit the outlet comes from the
        // intent extras and the screen has its own save and cancel flow.
        isVisit = getVisitMode() != 0;
        mIsOldPosEnabled = Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() == 2;
        mIsOldPosEnhanced = mIsOldPosEnabled && Preferences.getObj().B_APPLY_POS_CHANGES.get() && isVisit;
        // A fresh start gets an empty filter holder. On recreation the holder, the pending POS id
        // and the tooltip open state come back from the bundle.
        if (savedInstanceState == null) {
            mFilterStateHolder = new PosFilterStateHolder();
        } else {
            mFilterStateHolder = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY);
            mPosId = savedInstanceState.getInt(BUNDLE_POS_ID);
            mIsUplTooltipContainerOpen = savedInstanceState.getBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN);
        }
        setSortInTableHeader();

        Logger.log(Event.PosList, com.solroren.sw.corelib.logging.Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PosList, com.solroren.sw.corelib.logging.Activity.Open);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = activity;
        // The local broadcast lets list rows ask this fragment to scan a code for a particular
        // POS.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mMessageReceiver, new IntentFilter("Scan_Qr_Pos_Equipment"));

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mParentActivity = null;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout frameLayout, Bundle savedInstanceState) {
        // Inflated without a parent and then added to the supplied frame. The header views are
        // looked up from this root before it is attached.
        mView = inflater.inflate(R.layout.frg_pos_equipment_list, null);
        mRootContainer = mView.findViewById(R.id.frg_pos_equipment__list_root_container);

        mUplTooltipContainer = mView.findViewById(R.id.frg_pos_equipment_header_upl_tooltip_container);
        mUplTooltipContainer.setVisibility(mIsUplTooltipContainerOpen ? View.VISIBLE : View.GONE);
        mImageSort = (ImageView) mView.findViewById(R.id.frg_pos_equipment_header_sort);
        // mutate gives this ImageView its own drawable state, so the blue multiply tint does not
        // spread to other users of the same drawable.
        mImageSort.getDrawable().mutate().setColorFilter(
                getContext().getResources().getColor(R.color._color_blue),
                PorterDuff.Mode.MULTIPLY);
        mImageSort.setOnClickListener(view -> sortItems());
        mView.findViewById(R.id.frg_pos_equipment_header_priority_list)
                .setOnClickListener(v -> {
                    // Flips the tooltip visibility and the saved flag together, so the flag always
                    // matches what is on screen when it is written into the bundle.
                    mUplTooltipContainer.setVisibility(mUplTooltipContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    mIsUplTooltipContainerOpen = !mIsUplTooltipContainerOpen;
                    setupAutoHide(getView());
                });
        mUplListContainer = mView.findViewById(R.id.frg_pos_equipment_header_upl_list);
        mListView = (ListViewEmpty) mView.findViewById(R.id.frg_pos_equipment_listview);

        frameLayout.addView(mView);

        // The existing and setup headers are always wired up. The removed, ordered and confirmed
        // headers get views and click handlers only in enhanced visit mode, and their update
        // methods do nothing when their header view is null.
        initExistingColumn();
        initSetupColumn();
        if (mIsOldPosEnhanced && isVisit) {
            initRemovedColumn();
            initOrderedColumn();
            initConfirmedColumn();
        }
        updateExistingColumnTitle();
        updateSetupColumnTitle();
        updateRemovedColumnTitle();
        updateOrderedColumnTitle();
        updateConfirmedColumnTitle();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In a visit the ids come from the active visit and bit value 2 is added to the edit mode.
        // Otherwise they come from the host activity's extras, with the card fixed at -1 and the
        // route defaulting to -1.
        if (isVisit) {
            mOutletId = getBizModel().getVisit().getOutletId();
            mOlCardId = getBizModel().getVisit().getOlCardId();
            mOutletEditMode |= 2;
            mRouteId = getBizModel().getVisit().getRouteId();
        } else {
            Bundle arguments = getActivity().getIntent().getExtras();
            mOlCardId = -1;
            mOutletId = arguments.getLong("KEY_OUTLET_ID");
            mOutletEditMode = arguments.getInt(EDIT_MODE);
            mRouteId = arguments.getLong("KEY_ROUTE_ID", -1);
        }

        // The edit session is opened before the first query, so the list and the later save or
        // cancel work on the same session for this outlet and card.
        DbPosEquipment.initEditSession(mOutletId, Long.toString(mOlCardId));
        mCmd = DbPosEquipment.getPosData(mOutletId, mOlCardId, mFilterStateHolder);

        if (savedInstanceState != null) {
            mLastScrolledPosition = savedInstanceState.getInt(BUNDLE_LIST_POSITION);
        }

        if (mAdapter == null) {
            // Created only once per fragment instance. The anonymous overrides send row loading
            // and the SQL filter to mCmd, so every mCmd.update is seen by the next adapter.update.
            mAdapter = new PosEquipmentAdapter(this, mOutletId, mOlCardId, mFilterStateHolder, mIsOldPosEnhanced, mOutletEditMode, isVisit, mRootContainer, getToolbarActivity(), this, this, mListView, false, savedInstanceState) {
                @Override
                protected List<PosEquipmentModel> queryForItems() {
                    return mCmd.getItems();
                }

                @Override
                public String getSqlFilterExpression() {
                    return mCmd.getFilter();
                }
            };
            // A new adapter loads at once, so the flag is cleared and the first onResume does not
            // reload again.
            mAdapter.setSelection(mLastScrolledPosition);
            mAdapter.update(true, false);
            mViewModel.setUpdatePosListData(false);
        } else {
            mViewModel.setUpdatePosListData(true);
            mAdapter.notifyDataSetChanged();
        }

        mAdapter.setSelection(mLastScrolledPosition);
        mAdapter.updateOnlyScannedQRImages(mViewModel.isUpdateOnlyScannedQR());
        // Cleared here whatever branch ran. The onResume that follows creation therefore skips a
        // reload and only sets the flag, and later resumes reload the list.
        mViewModel.setUpdatePosListData(false);
        mListView.setAdapter(mAdapter);

        // Enhanced mode puts the title and equipment/materials switch in the toolbar. Otherwise
        // the toolbar shows the localized activity name, or the customizable default label when
        // that name is empty.
        if (mIsOldPosEnhanced) {
            mFragmentToolbar.addView(getPosTypeSpinnerCustomView());
        } else {
            String actName = DbActivityTemplates.getLocalizedActName("act_POS");
            if (TextUtils.isEmpty(actName)) {
                mFragmentToolbar.setTitle(FieldsNameCustomizer.getCustomFieldNameById(
                        R.string.label_outlet_menu_equipment, SalesWorksApplication.getContext(),
                        FieldsNameMapping.getResourceIdsMap()));
            } else {
                mFragmentToolbar.setTitle(actName);
            }
        }

        // Runs after the holder is final, so column visibility matches the equipment/materials
        // mode restored from the bundle.
        updateColumnTitles(getView());
        initTooltipContainer();
        mView.findViewById(R.id.frg_pos_equipment_header_priority_list)
                .setVisibility(mIsUplTooltipContainerEmpty ? View.INVISIBLE : View.VISIBLE);
        // After recreation the dialog that was open is shown again by its stored id. On a fresh
        // start the reminder chain begins instead. Recreation with no open dialog shows nothing.
        if (savedInstanceState != null && mViewModel.isDialogShown()) {
            switch (mViewModel.getLastShownDialogId()) {
                case DIALOG_ID_FINISHING_CONTRACTS:
                    showReminderDialogs();
                    break;
                case DIALOG_ID_NEED_REQUESTS_CONFIRMATION:
                    showNeedRequestConfirmationDialog();
                    break;
                case DIALOG_ID_REPAIRED_EQUIPMENT:
                    showRepairedEquipmentDialog();
                    break;
                case DIALOG_ID_UNCONFIRMED_EQUIPMENT:
                    showUnconfirmedPosDialog();
                    break;
                case DIALOG_ID_EXIT_OUTLET_EQUIPMENT:
                    showExitOutletPosDialog();
                    break;
                case DIALOG_ID_POS_WITH_QR_NOT_EXISTS:
                    showPosWithQRNotExistsDialog();
                    break;
            }
        } else if (savedInstanceState == null) {
            showReminderDialogs();
        }

        // The changed-row indexes and the selected row are put back into the adapter only after it
        // is attached to the list view.
        if (savedInstanceState != null) {
            mAdapter.setChangedItemIndexList(savedInstanceState.getIntegerArrayList(BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST));
            mAdapter.setSelectionCurrentId(savedInstanceState.getInt(BUNDLE_EQUIPMENT_ADAPTER_POSITION));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Full-sensor orientation follows the device in every direction, including reverse
        // landscape and portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        // A reload happens only when the flag is set, for example after a scan or after a resume
        // that was not the first one. Otherwise the flag is set, so the next resume reloads.
        if (mViewModel.isUpdatePosListData()) {
            updatePosList();
        } else {
            mViewModel.setUpdatePosListData(true);
        }
        mListView.getListView().setSelection(mLastScrolledPosition);
    }

    @Override
    public View getSortView() {
        return mImageSort;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY, mFilterStateHolder);
        // The first visible position is saved, not the selected row. The selected row goes
        // separately under the adapter-position key.
        outState.putInt(BUNDLE_LIST_POSITION, mListView.getFirstVisiblePosition());
        outState.putInt(BUNDLE_POS_ID, mPosId);
        outState.putBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN, mIsUplTooltipContainerOpen);
        outState.putInt(BUNDLE_EQUIPMENT_ADAPTER_POSITION, mAdapter.getSelectionCurrentId());
        outState.putIntegerArrayList(BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST, mAdapter.getChangedItemIndexList());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateToolbarMenu(menu, menuInflater);

        // Menu rules: in a visit, the QR item shows when the POS classification is not 2 and the
        // NFC item (enabled only when NFC is supported) when it is. Outside a visit, the comment
        // item is replaced by a save action.
        if (isVisit) {
            if (!mIsOldPosEnabled) {
                MenuItemCompat.setShowAsAction(
                        menu.add(0, R.id.equipment_menu_action_bar_qr_codes, 0,
                                R.string.label_local_pos_scanned_codes)
                                .setIcon(R.drawable.ic_qr),
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else if (getActivity() != null && isAdded()) {
                MenuItemCompat.setShowAsAction(
                        menu.add(0, R.id.equipment_menu_action_bar_nfc_tags, 0,
                                R.string.label_scanned_nfc_tags_title)
                                .setIcon(R.drawable.ic_scanned_codes)
                                .setEnabled(Nfc.isSupported(mParentActivity)),
                        MenuItem.SHOW_AS_ACTION_NEVER);
            }
        } else {
            menu.removeItem(R.id.ab_activity_comment);
            MenuItemCompat.setShowAsAction(
                    menu.add(0, R.id.equipment_menu_action_bar_save, 0,
                            R.string.label_pos_save)
                            .setIcon(R.drawable._ic_ab_done),
                    MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        // The install-request item, like the type and repair filters, is only offered when the
        // classification preference is not 2.
        if (Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() != 2) {
            MenuItemCompat.setShowAsAction(
                    menu.add(0, R.id.equipment_menu_action_bar_pos_add_request, 0,
                            R.string.label_pos_request_install)
                            .setIcon(R.drawable.ic_pos_request_install),
                    MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // Bluetooth label scanning needs a visit, classification not 2, the user preference, and
        // an outlet inventory type other than the yearly one. The item is disabled on devices
        // without BLE support.
        if (isVisit
                && !mIsOldPosEnabled
                && (boolean) UserPrefs.getObj().USE_SCAN_BLUETOOTH_LABELS.get()
                && DbInventorization.getInventoryType(mOutletId) != DbInventorization.TYPE_YEAR) {
            MenuItemCompat.setShowAsAction(
                    menu.add(0, R.id.equipment_menu_action_bar_bluetooth, 0,
                            R.string.label_outlet_menu_ble_scan)
                            .setIcon(R.drawable.ic_scanned_nfc)
                            .setEnabled(BluetoothLEUtils.isBLESupport()),
                    MenuItem.SHOW_AS_ACTION_NEVER);
        }

        if (DbReport.hasReportForActivity(EReportActivity.act_POS.getActValue())) {
            MenuItemCompat.setShowAsAction(
                    menu.add(0, R.id.equipment_menu_action_bar_report, 0, R.string.label_reports)
                            .setIcon(R.drawable._ic_ab_html_report),
                    MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        switch (id) {
            case R.id.equipment_menu_action_bar_bluetooth:
                startActivity(new Intent(getActivity(), BluetoothLEScanActivity.class));
                return true;
            case R.id.equipment_menu_action_bar_nfc_tags:
                intent = new Intent(getActivity(), ScannedNFCCodesActivity.class);
                intent.putExtra("activityName", eTransactions.ePOS.getName());
                intent.putExtra("OLCard_Id", mOlCardId);
                intent.putExtra("OL_Id", mOutletId);
                startActivity(intent);
                return true;
            case R.id.equipment_menu_action_bar_pos_add_request:
                intent = new Intent(getActivity(), PosRelocationRequestActivity.class);
                intent.putExtra("PosRelocationRequestActivity.POS_REQUEST_TYPE", 0);
                intent.putExtra("PosRelocationRequestActivity.OUTLET_ID", mOutletId);
                startActivity(intent);
                return true;
            // Saving is refused while any POS is unconfirmed. Otherwise the working set and edit
            // session are committed and the host activity closes.
            case R.id.equipment_menu_action_bar_save:
                if (DbPosEquipment.hasUnconfirmedPos()) {
                    showUnconfirmedPosDialog();
                } else {
                    Logger.log(Event.PosList, com.solroren.sw.corelib.logging.Activity.Save);
                    DbContentFiles.saveWorkingSet(null);
                    DbPosEquipment.saveEditSession(mOutletId, Long.toString(mOlCardId));
                    getActivity().finish();
                }
                return true;
            // A menu scan is not tied to a row, so mPosId is reset to -1 and the result is only
            // recorded as an existing code.
            case R.id.equipment_menu_action_bar_qr_codes:
                mPosId = -1;
                startCaptureActivity();
                return true;

            case R.id.equipment_menu_action_bar_report:
                intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_POS.getValue());
                intent.putExtra("ReportActivity.REPORT_VALUES", TargetActivity.initDataForReportActivity(mOutletId,
                        mRouteId));
                intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.act_POS.getActValue());
                getActivity().startActivity(intent);

                return true;
        }

        return super.onMenuItemClick(item);
    }

    @Override
    public boolean onBackPress() {
        // A press that closes an open numpad calculator stops here and does nothing else.
        if (mAdapter.closeCalc()) return false;

        // Outside a visit, back does not leave directly. The exit dialog asks first and cancels
        // the session when the user confirms.
        if (!isVisit) {
            showExitOutletPosDialog();
            return false;
        }
        if (isCheckRuleFinish()) {
            Logger.log(Event.PosList, com.solroren.sw.corelib.logging.Activity.Back);
        }
        return super.onBackPress();
    }

    /**
     * Builds the toolbar filters only while none are registered yet. Each filter is restored from
     * the last saved filtering state by id and copied into the holder, so the first query already
     * uses them. Later calls return the base list unchanged.
     */
    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> array = super.getFiltersList();

        if (!hasFilters()) {
            SparseArray<JSONObject> prevValues = getLastFilteringState();
            // The favorites filter comes from the base class. Its saved SQL expression is copied
            // into the holder before the filter is put back.
            Filter f = array.get(CustomFilter.FILTER_FAVORITE_ID);
            if (f != null) {
                JSONObject o = prevValues.get(CustomFilter.FILTER_FAVORITE_ID);
                if (o != null) {
                    f.setFilterValue(new SqlExpressionValueModel().parseModel(o));
                    mFilterStateHolder.setFavoritesFilter(((CustomFilter) f).getExpressionValue());
                }
                array.put(CustomFilter.FILTER_FAVORITE_ID, f);
            }
            String name = getString(R.string.label_pos_filter_type);
            EquipmentFilterAdapter adapter = new EquipmentFilterAdapter(getActivity());
            Filter posFilter = new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_EQUIPMENT_ID, FILTER_TAG)
                    .setFilterName(name)
                    .setFilterExtraData(adapter)
                    .build();
            JSONObject equipmentState = prevValues.get(FILTER_EQUIPMENT_ID);
            if (equipmentState != null) {
                posFilter.setFilterValue(new EquipmentFilterValueModel().parseModel(equipmentState));
                EquipmentFilterValueModel equipmentFilterValueModel = (EquipmentFilterValueModel) posFilter.getFilterValue();
                // A missing equipment model maps category, group and type to -1, which is the same
                // no-selection value that onFilterSelected uses.
                mFilterStateHolder.setCategoryId(equipmentFilterValueModel == null ? -1 : equipmentFilterValueModel.mCategory);
                mFilterStateHolder.setGroupId(equipmentFilterValueModel == null ? -1 : equipmentFilterValueModel.mGroup);
                mFilterStateHolder.setTypeId(equipmentFilterValueModel == null ? -1 : equipmentFilterValueModel.mType);
            }
            array.put(FILTER_EQUIPMENT_ID, posFilter);

            name = getString(R.string.label_pos_filter_brands);
            ListAdapter brandsAdapter = new ListAdapter(getActivity(), DbPosEquipment.getPosBrandsCursorOrder());
            Filter brandsFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_BRAND_ID, FILTER_TAG)
                    .setFilterName(name)
                    .setFilterExtraData(brandsAdapter)
                    .build();
            JSONObject brandState = prevValues.get(FILTER_BRAND_ID);
            if (brandState != null) {
                brandsFilter.setFilterValue(new ListItemValueModel().parseModel(brandState));
                mFilterStateHolder.setBrandId(((ListItemValueModel) brandsFilter.getFilterValue()).filterIntId);
            }
            array.put(FILTER_BRAND_ID, brandsFilter);

            if (Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() != 2) {
                name = getString(R.string.label_pos_filter_pos_types);
                ListAdapter typeAdapter = new ListAdapter(getActivity(), DbPosEquipment.getPosTypeCursorOrder());
                Filter typeFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_EQUIPMENT_TYPE_ID, FILTER_TAG)
                        .setFilterExtraData(typeAdapter)
                        .setFilterName(name)
                        .build();
                JSONObject typeState = prevValues.get(FILTER_EQUIPMENT_TYPE_ID);
                if (typeState != null) {
                    typeFilter.setFilterValue(new ListItemValueModel().parseModel(typeState));
                    mFilterStateHolder.setInventoryMode(
                            EPOSFilterValue.getItemById(((ListItemValueModel) typeFilter.getFilterValue()).filterIntId));
                }
                array.put(FILTER_EQUIPMENT_TYPE_ID, typeFilter);
            }

            // The UPL filter is offered only when the outlet has UPL entries for POS. The selected
            // UPL ids go into the holder as a string.
            name = getString(R.string.label_upl_menu_button);
            List<CheckBoxListValueModel> uplFilter = DbUPLFiltering.getUplFilter(mOutletId, 2, eTransactions.ePOS);
            if (uplFilter.size() > 0) {
                Filter uplFilters = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_UPL_ID, FILTER_TAG)
                        .setFilterName(name)
                        .setFilterExtraData(CheckBoxListFilter.newInstance(uplFilter))
                        .build();

                JSONObject uplState = prevValues.get(FILTER_UPL_ID);
                if (uplState != null) {
                    uplFilters.setFilterValue(new StringValueModel().parseModel(uplState));
                    mFilterStateHolder.setSelectedUplIds(((CustomFilter) uplFilters).getStringValue());
                }
                array.put(FILTER_UPL_ID, uplFilters);
            }

            if (Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() != 2) {
                name = getString(R.string.label_pos_filter_in_repair);
                Filter inRepair = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_REPAIR_ID, FILTER_TAG)
                        .setFilterName(name)
                        .build();
                // The repair checkbox has no value of its own. A saved entry for its id means it
                // was checked, and the holder is set either way.
                JSONObject repairState = prevValues.get(FILTER_REPAIR_ID);
                inRepair.setSelected(repairState != null);
                mFilterStateHolder.setHideNonRepairing(repairState != null);
                array.put(FILTER_REPAIR_ID, inRepair);
            }

            if (mIsOldPosEnhanced) {
                name = FieldsNameCustomizer.getCustomFieldNameById(R.string.label_pos_existing_full, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap());
                Filter exist = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_EXIST_ID, FILTER_TAG)
                        .setFilterName(name)
                        .build();
                // && binds tighter than ||. The box is checked when a saved entry exists, or when
                // there is no saved state at all and the show-only-installed preference is on.
                exist.setSelected(prevValues.get(FILTER_EXIST_ID) != null
                        || prevValues.size() == 0 && Preferences.getObj().B_SHOW_ONLY_INSTALLED_POS.get());
                if (exist.isSelected()) {
                    mFilterStateHolder.setHideNonInstalled(true);
                    updateExistingColumnTitle();
                }
                array.put(FILTER_EXIST_ID, exist);
            }

            name = FieldsNameCustomizer.getCustomFieldNameById(R.string.label_pos_setup_full, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap());
            Filter setup = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_SETUP_ID, FILTER_TAG)
                    .setFilterName(name)
                    .build();
            setup.setSelected(prevValues.get(FILTER_SETUP_ID) != null
                    || prevValues.size() == 0 && Preferences.getObj().B_SHOW_ONLY_INSTALLED_POS.get());
            // Kept in a local variable so it can start the reload below when the setup filter is
            // on by default or from a saved state.
            boolean isSetupFilter = setup.isSelected();
            if (setup.isSelected()) {
                mFilterStateHolder.setSetupFilterEnabled(true);
                updateSetupColumnTitle();
            }
            array.put(FILTER_SETUP_ID, setup);
            // Removed, ordered and confirmed filters exist only in enhanced visit mode, and the
            // removed one also respects the hide-removed preference. A checked state sets the
            // matching holder flag and bolds its column header.
            if (mIsOldPosEnhanced && isVisit) {
                if (!mHideFieldRemoved) {
                    name = getLocalizedName(R.string.label_pos_removed);
                    Filter removed = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_REMOVED_ID, FILTER_TAG)
                            .setFilterName(name)
                            .build();
                    removed.setSelected(prevValues.get(FILTER_REMOVED_ID) != null);
                    if (removed.isSelected()) {
                        mFilterStateHolder.setRemovedFilterChecked(true);
                        updateRemovedColumnTitle();
                    }
                    array.put(FILTER_REMOVED_ID, removed);
                }
            }
            if (mIsOldPosEnhanced && isVisit) {
                name = getLocalizedName(R.string.label_pos_ordered);
                Filter ordered = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_ORDERED_ID, FILTER_TAG)
                        .setFilterName(name)
                        .build();
                ordered.setSelected(prevValues.get(FILTER_ORDERED_ID) != null);
                if (ordered.isSelected()) {
                    mFilterStateHolder.setOrderedFilterChecked(true);
                    updateOrderedColumnTitle();
                }
                array.put(FILTER_ORDERED_ID, ordered);

                name = getLocalizedName(R.string.label_pos_confirmed);
                Filter confirmed = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_CONFIRMED_ID, FILTER_TAG)
                        .setFilterName(name)
                        .build();
                confirmed.setSelected(prevValues.get(FILTER_CONFIRMED_ID) != null);
                if (confirmed.isSelected()) {
                    mFilterStateHolder.setConfirmedFilterChecked(true);
                    updateConfirmedColumnTitle();
                }
                array.put(FILTER_CONFIRMED_ID, confirmed);
            }

            //check rules
            if (!mCheckRuleFilterList.isEmpty()) {
                JSONObject checkRuleState = prevValues.get(FILTER_RULES_ID);
                Filter rules = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, FILTER_TAG)
                        .setFilterExtraData(getCheckRuleFilter())
                        .setFilterName(R.string.activity_check_rule_filter_name)
                        .build();
                if (checkRuleState != null) {
                    rules.setFilterValue(new IntegerHashSetValueModel().parseModel(checkRuleState));

                    HashSet<Integer> checkedRules = ((CustomFilter) rules).getIntegerSetValue();
                    // Each checked rule's expression is looked up in mCheckRuleFilterList by rule
                    // id and joined with spaces, starting with a leading space. Two rules with
                    // expressions A and B give " A B ", in the set's iteration order.
                    StringBuilder sb = new StringBuilder(" ");
                    if (checkedRules != null) {
                        for (Integer checkedRule : checkedRules) {
                            sb.append(mCheckRuleFilterList.get(checkedRule).filterExpression).append(" ");
                        }
                    }
                    mFilterStateHolder.setRulesFilterExpression(sb.toString());
                }
                array.put(FILTER_RULES_ID, rules);
            }

            boolean isDefaultSelected = false;
            if (DbCustomFilters.haveCustomFilters("pos")) {
                Filter customFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("pos"))
                        .build();
                JSONObject customState = prevValues.get(FILTER_CUSTOM_ID);
                if (customState != null) {
                    customFilter.setFilterValue(new SqlExpressionValueModel().parseModel(customState));
                    mFilterStateHolder.setCustomFilter(((CustomFilter) customFilter).getExpressionValue());
                }
                // A default custom filter is applied only when there is no saved state at all, so
                // a user's earlier choices always take priority over the default. Its prepared SQL
                // goes into the holder and the filter is marked as not restored.
                if (prevValues.size() == 0) {
                    isDefaultSelected = CustomFilter.hasDefaultFilter("pos", this, getToolbarActivity(),
                            true);
                    if (isDefaultSelected) {
                        ((CustomFilter) customFilter).initDefaultFilter("pos");
                        mFilterStateHolder.setCustomFilter(((CustomFilter) customFilter).getPreparedSql());
                        customFilter.setFromPreviousState(false);
                    }
                }
                array.put(FILTER_CUSTOM_ID, customFilter);
            }

            // Reloads the list and refreshes the filter bar when the restored state changes the
            // query. A single saved entry alone is not enough; a reload also needs a search query,
            // a default custom filter, the setup filter, or the installed-only default.
            if (prevValues.size() > 1
                    || prevValues.size() == 0 && Preferences.getObj().B_SHOW_ONLY_INSTALLED_POS.get()
                    || !TextUtils.isEmpty(getSearchQuery())
                    || isDefaultSelected
                    || isSetupFilter
            ) {
                mFilterStateHolder.setSearchFilter(getLastSearchQuery());
                updatePosList();
                refreshFiltersList();
            }
        }
        return array;
    }

    @Override
    public void onSearchChanged(String query) {
        // The open numpad calculator is closed before the list is replaced.
        mAdapter.closeCalc();
        super.onSearchChanged(query);

        mFilterStateHolder.setSearchFilter(query);
        updatePosList();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        mAdapter.closeCalc();
        super.onFilterSelected(filter);
        // Copies the changed filter into the holder and then reloads once. The checkbox cases
        // other than repair flip the holder flag instead of reading the checkbox, so the holder
        // and the checkbox must start out matching, which getFiltersList and the header click
        // handlers keep true.
        switch (filter.getFilterId()) {

            case FILTER_CUSTOM_ID:
                mFilterStateHolder.setCustomFilter(((CustomFilter) filter).getPreparedSql());

                break;
            case FILTER_RULES_ID:
                HashSet<Integer> checkedRules = ((CustomFilter) filter).getIntegerSetValue();
                StringBuilder sb = new StringBuilder(" ");
                if (checkedRules != null) {
                    for (Integer checkedRule : checkedRules) {
                        sb.append(mCheckRuleFilterList.get(checkedRule).filterExpression).append(" ");
                    }
                }
                mFilterStateHolder.setRulesFilterExpression(sb.toString());

                break;
            case FILTER_BRAND_ID:

                mFilterStateHolder.setBrandId(
                        filter.getFilterValue() == null
                                ? -1
                                : ((ListItemValueModel) filter.getFilterValue()).filterIntId
                );
                break;
            case FILTER_EQUIPMENT_ID:
                EquipmentFilterValueModel equipmentModel =
                        filter.getFilterValue() != null ?
                                (EquipmentFilterValueModel) filter.getFilterValue() : null;
                mFilterStateHolder.setCategoryId(equipmentModel == null ? -1 : equipmentModel.mCategory);
                mFilterStateHolder.setGroupId(equipmentModel == null ? -1 : equipmentModel.mGroup);
                mFilterStateHolder.setTypeId(equipmentModel == null ? -1 : equipmentModel.mType);

                break;
            case FILTER_EQUIPMENT_TYPE_ID:
                mFilterStateHolder.setInventoryMode(
                        filter.getFilterValue() == null
                                ? EPOSFilterValue.eAll
                                : EPOSFilterValue.getItemById(((ListItemValueModel) filter.getFilterValue()).filterIntId)
                );

                break;
            case FILTER_REPAIR_ID:
                mFilterStateHolder.setHideNonRepairing(filter.isSelected());

                break;
            case FILTER_EXIST_ID:
                mFilterStateHolder.setHideNonInstalled(!mFilterStateHolder.isHideNotInstalled());
                updateExistingColumnTitle();

                break;
            case FILTER_SETUP_ID:
                mFilterStateHolder.setSetupFilterEnabled(!mFilterStateHolder.isSetupFilterEnabled());
                updateSetupColumnTitle();

                break;
            case FILTER_REMOVED_ID:
                mFilterStateHolder.setRemovedFilterChecked(!mFilterStateHolder.isRemovedFilterChecked());
                updateRemovedColumnTitle();

                break;
            case FILTER_ORDERED_ID:
                mFilterStateHolder.setOrderedFilterChecked(!mFilterStateHolder.isOrderedFilterChecked());
                updateOrderedColumnTitle();

                break;
            case FILTER_CONFIRMED_ID:
                mFilterStateHolder.setConfirmedFilterChecked(!mFilterStateHolder.isConfirmedFilterChecked());
                updateConfirmedColumnTitle();

                break;
            case CustomFilter.FILTER_FAVORITE_ID:
                mFilterStateHolder.setFavoritesFilter(((CustomFilter) filter).getPreparedSql());
                break;
            case FILTER_UPL_ID:
                mFilterStateHolder.setSelectedUplIds(
                        filter.getFilterValue() != null ? ((CustomFilter) filter).getStringValue() : null
                );
                break;
        }
        updatePosList();
    }

    @Override
    public void onCheckRuleSelected(int ruleId, DbActivityCheckRule.CheckRuleModel rule) {
        // A rule is applied only if its expression passes a trial query. Then every other filter
        // is cleared and the rules filter is set to just this rule. The trailing onFilterSelected
        // call writes its expression into the holder and reloads.
        if (filterValidate(rule.filterExpression)) {
            resetFilters();
            Filter f = getFilter(FILTER_RULES_ID);
            HashSet<Integer> checkedRules = new HashSet<>();
            checkedRules.add(ruleId);
            ((ActivityCheckRuleFilter) f.getFilterExtraData()).resetValue(checkedRules);
            ((CustomFilter) f).setFilterValueFromIntegerSet(checkedRules);
            getFiltersList().put(FILTER_RULES_ID, f);
            refreshFiltersList();
            //this will be search
            onFilterSelected(f);
        } else {
            showFilterError();
        }
    }

    /**
     * Clears every registered filter without letting each one report, then makes a single
     * onFiltersReset call that resets the holder and reloads once.
     */
    private void resetFilters() {
        SparseArray<Filter> filters = getFiltersList();
        for (int i = 0; i < filters.size(); i++) {
            filters.get(filters.keyAt(i)).resetFilter(false);
        }
        onFiltersReset();
    }

    @Override
    public void onFiltersReset() {
        mAdapter.closeCalc();
        super.onFiltersReset();

        // The holder goes back to its defaults, so the header icons and bold titles are redrawn to
        // match.
        mFilterStateHolder.resetDefaultFiltering();
        if (mIsOldPosEnhanced) {
            updateExistingColumnTitle();
            updateRemovedColumnTitle();
            updateOrderedColumnTitle();
            updateConfirmedColumnTitle();
        }
        updateSetupColumnTitle();

        updatePosList();
    }

    @Override
    public boolean filterValidate(String filterExpression) {
        boolean result = true;

        // Swaps the candidate into the holder only long enough to run a trial query, then restores
        // the previous custom filter. A null candidate, or one equal to the current filter,
        // returns true without querying.
        String previousFilter = mFilterStateHolder.getCustomFilter();
        if (filterExpression != null && !TextUtils.equals(filterExpression, previousFilter)) {
            mFilterStateHolder.setCustomFilter(filterExpression);
            result = DbPosEquipment.validatePosDataQuery(mOutletId, mOlCardId, mFilterStateHolder);
            mFilterStateHolder.setCustomFilter(previousFilter);
        }
        return result;
    }

    @Override
    public void onSortChanged(final SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);
        // The default option carries a null sort string, which is stored as is.
        mFilterStateHolder.setSortingString(sortModel.mSortStr);
        updatePosList();
    }

    @Override
    protected int getSelectedSortId() {
        return super.getSelectedSortId();
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        boolean hasUPLSortBySortOrder = DbPosEquipment.hasUPLSortBySortOrder(mOutletId);

        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        // The default option uses id 1000, apart from the numbered sorts above, and has no SQL.
        sortList.add(new SortHelper.SortModel(1000, R.string.svm_sort_default, null));
        sortList.add(new SortHelper.SortModel(
                SORT_NAME_ASC, R.string.svm_sort_asc, " POS_Name COLLATE LOCALIZED ASC"));
        sortList.add(new SortHelper.SortModel(
                SORT_NAME_DESC, R.string.svm_sort_desc, " POS_Name COLLATE LOCALIZED DESC"));
        // Rows with no UPL order get Integer.MAX_VALUE (2147483647) in the ifnull, so they sort
        // after every row that has one. Ties then fall back to the sort orders and the name.
        if (hasUPLSortBySortOrder)
            sortList.add(new SortHelper.SortModel(
                    SORT_UPL_ORDER_ASC, R.string.label_sort_upl_asc, "ifnull(u.uplSortOrder, " + Integer.MAX_VALUE + ") ASC,SortOrder ASC , DefaultSortOrder ASC,POS_Name ASC "
            ));

        // Quantity sorts are offered only in enhanced visit mode. The removed pair is left out
        // when the removed field is hidden.
        if (mIsOldPosEnhanced && isVisit) {
            sortList.add(new SortHelper.SortModel(
                    SORT_AVAILABLE_ASC, getLocalizedName(R.string.label_pos_existing, true), " CurrentQty ASC"));
            sortList.add(new SortHelper.SortModel(
                    SORT_AVAILABLE_DESC, getLocalizedName(R.string.label_pos_existing, false), " CurrentQty DESC"));
            sortList.add(new SortHelper.SortModel(
                    SORT_SETUP_ASC, getLocalizedName(R.string.label_pos_setup, true), " InstalledQty ASC"));
            sortList.add(new SortHelper.SortModel(
                    SORT_SETUP_DESC, getLocalizedName(R.string.label_pos_setup, false), " InstalledQty DESC"));
            if (!mHideFieldRemoved) {
                sortList.add(new SortHelper.SortModel(
                        SORT_REMOVED_ASC, getLocalizedName(R.string.label_pos_removed, true), " RemovedQty ASC"));
                sortList.add(new SortHelper.SortModel(
                        SORT_REMOVED_DESC, getLocalizedName(R.string.label_pos_removed, false), " RemovedQty DESC"));
            }
            sortList.add(new SortHelper.SortModel(
                    SORT_ORDERED_ASC, getLocalizedName(R.string.label_pos_ordered, true), " OrderedQty ASC"));
            sortList.add(new SortHelper.SortModel(
                    SORT_ORDERED_DESC, getLocalizedName(R.string.label_pos_ordered, false), " OrderedQty DESC"));
            sortList.add(new SortHelper.SortModel(
                    SORT_CONFIRMED_ASC, getLocalizedName(R.string.label_pos_confirmed, true), " ConfirmedQty ASC"));
            sortList.add(new SortHelper.SortModel(
                    SORT_CONFIRMED_DESC, getLocalizedName(R.string.label_pos_confirmed, false), " ConfirmedQty DESC"));
        }

        return sortList;
    }

    /**
     * Adds an arrow to the label: ascending gets ↓ and descending gets ↑.
     */
    private String getLocalizedName(int posLabel, boolean isAsc) {
        return getLocalizedName(posLabel) + (isAsc ? "\u2193" : "\u2191");
    }

    private String getLocalizedName(int posLabel) {
        return FieldsNameCustomizer.getCustomFieldNameById(posLabel,
                SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap());
    }

    @Override
    public String getFilterSqlExpression() {
        // Returns the filter clause of the current query through the adapter, which reads it from
        // mCmd.
        return mAdapter.getSqlFilterExpression();
    }

    @Override
    protected String getFormUIID() {
        return "{A109C89B-B658-4119-A64E-D2A1E2DAA5A9}";
    }

    @Override
    public void onRefreshList() {
        // Reloads rows from the existing command without re-running mCmd.update, so the current
        // filters stay as they are.
        mAdapter.update(true, false);
    }

    @Override
    public void onPause() {
        // The calculator is closed before pausing, so an open numpad does not outlive the screen.
        mAdapter.closeCalc();
        super.onPause();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_title;
    }

    public void setPosSelectionListener(PosSelectionListener posSelectionListener) {
        mPosSelectionListener = posSelectionListener;
    }

    /**
     * Order matters: the query is rebuilt from the holder first, then scanned-code markers are
     * refreshed, then the adapter pulls the new rows.
     */
    private void updatePosList() {
        mCmd.update(mOutletId, String.valueOf(mOlCardId), mFilterStateHolder);
        mAdapter.updateExistsScannedCodes();
        mAdapter.update(true, false);
    }

    /**
     * Runs only for a real outlet card and only when the last dismissed reminder stored for that
     * card is not the finishing-contracts one. If there is no contract reminder, the
     * repaired-equipment message may still be shown by itself.
     */
    private void showReminderDialogs() {
        if (mOlCardId != -1
                && SharedPrefsHlpr.getInt(LAST_SHOWN_DIALOG_ID + mOlCardId, 0) != DIALOG_ID_FINISHING_CONTRACTS) {
            String reminder = PosFinishingContractsInfoProvider.getFinishingReminderMessage(mOutletId);
            String repairedMsg = DbPosRepairs.getRepairedMsg(mOutletId);
            if (reminder != null) {
                mViewModel.setDialogShown(true);
                mViewModel.setLastShownDialogId(DIALOG_ID_FINISHING_CONTRACTS);
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded);
                builder.setTitle(R.string.c_msg_attention);
                builder.setMessage(Html.fromHtml(reminder));
                // OK chains to the repaired-equipment dialog when that message existed at the time
                // the reminder was built.
                builder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    mViewModel.setDialogShown(false);
                    dialog.dismiss();
                    if (repairedMsg != null) {
                        showRepairedEquipmentDialog();
                    }
                });
                // Stores the view model's current last-shown id for this card, which is what later
                // blocks the same reminder from repeating.
                builder.setOnDismissListener((dialog) -> {
                    mViewModel.setDialogShown(false);
                    SharedPrefsHlpr.putInt(LAST_SHOWN_DIALOG_ID + mOlCardId, mViewModel.getLastShownDialogId());
                });
                builder.show();
            } else if (repairedMsg != null) {
                showRepairedEquipmentDialog();
            }
        }
    }

    private void showRepairedEquipmentDialog() {
        // Only one id is stored per card, so this check blocks a repeat only while the repaired
        // dialog was the last one dismissed for the card.
        if (SharedPrefsHlpr.getInt(LAST_SHOWN_DIALOG_ID + mOlCardId, 0) != DIALOG_ID_REPAIRED_EQUIPMENT) {
            mViewModel.setDialogShown(true);
            mViewModel.setLastShownDialogId(DIALOG_ID_REPAIRED_EQUIPMENT);
            AlertDialog.Builder builder = createNeedRequestConfirmationDialog(DbPosRepairs.getRepairedMsg(mOutletId));
            builder.setOnDismissListener(dialog -> {
                mViewModel.setDialogShown(false);
                SharedPrefsHlpr.putInt(LAST_SHOWN_DIALOG_ID + mOlCardId, mViewModel.getLastShownDialogId());
            });
            builder.show();
        }
    }

    private void showNeedRequestConfirmationDialog() {
        mViewModel.setDialogShown(true);
        mViewModel.setLastShownDialogId(DIALOG_ID_NEED_REQUESTS_CONFIRMATION);
        AlertDialog.Builder builder = createNeedRequestConfirmationDialog(DbPosRepairs.getNeedConfirmationMsg(mOutletId));
        builder.setOnDismissListener(dialog -> mViewModel.setDialogShown(false));
        builder.show();
    }

    /**
     * Shared by the repaired and need-confirmation dialogs. The positive button opens the repair
     * request screen for the outlet's first inventory POS, with the write-off id and the edit
     * mode.
     */
    private AlertDialog.Builder createNeedRequestConfirmationDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        builder.setTitle(R.string.c_msg_attention);
        builder.setMessage(Html.fromHtml(message));
        builder.setPositiveButton(R.string.label_pos_go_to_requests, (dialog, which) -> {
            int firstId = DbPosRepairs.getFirstInventoryPosId(mOutletId);

            Intent intent = new Intent(getActivity().getApplicationContext(), PosRepairRequestActivity.class);
            intent.putExtra("pos_id", firstId);
            intent.putExtra("outlet_id", mOutletId);
            intent.putExtra("is_write_off_state", writeOffTechnicalConditionID);
            intent.putExtra(EDIT_MODE, mOutletEditMode);

            getActivity().startActivity(intent);
        });
        return builder;
    }

    private void showUnconfirmedPosDialog() {
        mViewModel.setDialogShown(true);
        mViewModel.setLastShownDialogId(DIALOG_ID_UNCONFIRMED_EQUIPMENT);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        alertDialogBuilder.setTitle(R.string.c_msg_attention);
        alertDialogBuilder.setMessage(R.string.msg_pos_cant_save);
        // OK has no handler. The dialog only explains why saving was refused, and the session
        // stays open.
        alertDialogBuilder.setPositiveButton(R.string.label_ok, null);
        alertDialogBuilder.setOnDismissListener(dialog -> mViewModel.setDialogShown(false));
        alertDialogBuilder.show();
    }

    private void showExitOutletPosDialog() {
        mViewModel.setDialogShown(true);
        mViewModel.setLastShownDialogId(DIALOG_ID_EXIT_OUTLET_EQUIPMENT);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        alertDialogBuilder
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_cancel_equipment)
                .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    DbContentFiles.cancelWorkingSet();
                    DbPosEquipment.cancelEditSession();
                    dialog.dismiss();
                    getActivity().finish();
                    Logger.log(Event.PosList, com.solroren.sw.corelib.logging.Activity.Back);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> mViewModel.setDialogShown(false))
                .show();
    }

    private void showPosWithQRNotExistsDialog() {
        mViewModel.setDialogShown(true);
        mViewModel.setLastShownDialogId(DIALOG_ID_POS_WITH_QR_NOT_EXISTS);
        new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(getString(R.string.msg_pos_with_qrcode_not_found,
                        mViewModel.getScannedQR()))
                .setPositiveButton(getString(R.string.button_ok), null)
                .setOnDismissListener(dialog -> mViewModel.setDialogShown(false))
                .show();
    }

    /**
     * Column rules: the name column shows only in enhanced materials mode. Existing shows in
     * enhanced equipment mode, and removed also needs the removed field to be shown. Confirmed
     * shows whenever enhanced mode is on. Setup and ordered show in equipment mode whatever the
     * enhanced flag is.
     */
    private void updateColumnTitles(View rootView) {
        rootView.findViewById(R.id.frg_pos_equipment_name_column)
                .setVisibility(mIsOldPosEnhanced && mFilterStateHolder.getPosTypeFilterOn() ?
                        View.VISIBLE
                        :
                        View.GONE);
        rootView.findViewById(R.id.frg_pos_equipment_existing_column_container)
                .setVisibility(mIsOldPosEnhanced && !mFilterStateHolder.getPosTypeFilterOn() ?
                        View.VISIBLE
                        :
                        View.GONE);
        mHideFieldRemoved = Preferences.getObj().B_POS_HIDE_FIELD_REMOVED.get();
        rootView.findViewById(R.id.frg_pos_equipment_removed_column_container)
                .setVisibility(mIsOldPosEnhanced && !mFilterStateHolder.getPosTypeFilterOn() && !mHideFieldRemoved ?
                        View.VISIBLE
                        :
                        View.GONE);
        rootView.findViewById(R.id.frg_pos_equipment_confirmed_column_container)
                .setVisibility(mIsOldPosEnhanced ?
                        View.VISIBLE
                        :
                        View.GONE);
        rootView.findViewById(R.id.frg_pos_equipment_setup_column_container)
                .setVisibility(mFilterStateHolder.getPosTypeFilterOn() ?
                        View.GONE
                        :
                        View.VISIBLE);
        rootView.findViewById(R.id.frg_pos_equipment_ordered_column_container)
                .setVisibility(mFilterStateHolder.getPosTypeFilterOn() ?
                        View.GONE
                        :
                        View.VISIBLE);

        ((TextView) rootView.findViewById(R.id.frg_pos_equipment_existing_column))
                .setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_pos_existing, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        ((TextView) rootView.findViewById(R.id.frg_pos_equipment_setup_column))
                .setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_pos_setup, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        ((TextView) rootView.findViewById(R.id.frg_pos_equipment_removed_column))
                .setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_pos_removed, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        ((TextView) rootView.findViewById(R.id.frg_pos_equipment_ordered_column))
                .setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_pos_ordered, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        ((TextView) rootView.findViewById(R.id.frg_pos_equipment_confirmed_column))
                .setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_pos_confirmed, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
    }

    private void initExistingColumn() {
        mExistingColumnHeader = (TextView) mView.findViewById(R.id.frg_pos_equipment_existing_column);
        mExistingColumnHeaderIcon = (ImageView) mView.findViewById(R.id.frg_pos_equipment_existing_column_image);

        // Header click toggles installed-only filtering. It flips the holder, updates the header
        // look, syncs the toolbar checkbox with the holder, then reloads and updates the menu
        // filter icon. The other header handlers below follow the same order.
        mView.findViewById(R.id.frg_pos_equipment_existing_column_container).setOnClickListener(v -> {
            mAdapter.closeCalc();
            mFilterStateHolder.setHideNonInstalled(!mFilterStateHolder.isHideNotInstalled());
            updateExistingColumnTitle();
            getFilter(FILTER_EXIST_ID).setSelected(mFilterStateHolder.isHideNotInstalled());
            refreshFiltersList();
            updatePosList();
            updateMenuItemIcon();
        });
    }

    private void updateExistingColumnTitle() {
        // Does nothing until initExistingColumn has found the header views. The filled filter icon
        // and bold text mark an active filter.
        if (mExistingColumnHeader != null) {
            int iconResId = mFilterStateHolder.isHideNotInstalled()
                    ? R.drawable.c__ic_ab_filter_on_blue
                    : R.drawable.c__ic_ab_filter_blue;
            Drawable drawable = getContext().getResources().getDrawable(iconResId);
            mExistingColumnHeaderIcon.setImageDrawable(drawable);
            mExistingColumnHeader.setTypeface(null, mFilterStateHolder.isHideNotInstalled() ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    private void initSetupColumn() {
        mSetupColumnHeader = (TextView) mView.findViewById(R.id.frg_pos_equipment_setup_column);
        mSetupColumnHeaderIcon = (ImageView) mView.findViewById(R.id.frg_pos_equipment_setup_column_image);
        mView.findViewById(R.id.frg_pos_equipment_setup_column_container).setOnClickListener(v -> {
            mAdapter.closeCalc();
            mFilterStateHolder.setSetupFilterEnabled(!mFilterStateHolder.isSetupFilterEnabled());
            getFilter(FILTER_SETUP_ID).setSelected(mFilterStateHolder.isSetupFilterEnabled());
            refreshFiltersList();
            updateSetupColumnTitle();
            updatePosList();
            updateMenuItemIcon();
        });
    }

    private void updateSetupColumnTitle() {
        if (mSetupColumnHeader != null) {
            int iconResId = mFilterStateHolder.isSetupFilterEnabled()
                    ? R.drawable.c__ic_ab_filter_on_blue
                    : R.drawable.c__ic_ab_filter_blue;
            Drawable drawable = getContext().getResources().getDrawable(iconResId);
            mSetupColumnHeaderIcon.setImageDrawable(drawable);
            mSetupColumnHeader.setTypeface(null, mFilterStateHolder.isSetupFilterEnabled() ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    private void initRemovedColumn() {
        mRemovedColumnHeader = (TextView) mView.findViewById(R.id.frg_pos_equipment_removed_column);
        mRemovedColumnHeaderIcon = (ImageView) mView.findViewById(R.id.frg_pos_equipment_removed_column_image);
        // The filter icon for this column only becomes visible in enhanced visit mode, when this
        // init runs.
        mRemovedColumnHeaderIcon.setVisibility(View.VISIBLE);

        mView.findViewById(R.id.frg_pos_equipment_removed_column_container).setOnClickListener(v -> {
            mAdapter.closeCalc();
            mFilterStateHolder.setRemovedFilterChecked(!mFilterStateHolder.isRemovedFilterChecked());
            updateRemovedColumnTitle();
            getFilter(FILTER_REMOVED_ID).setSelected(mFilterStateHolder.isRemovedFilterChecked());
            refreshFiltersList();
            updatePosList();
            updateMenuItemIcon();
        });
    }

    private void updateRemovedColumnTitle() {
        if (mRemovedColumnHeader != null) {
            int iconResId = mFilterStateHolder.isRemovedFilterChecked()
                    ? R.drawable.c__ic_ab_filter_on_blue
                    : R.drawable.c__ic_ab_filter_blue;
            Drawable drawable = getContext().getResources().getDrawable(iconResId);
            mRemovedColumnHeaderIcon.setImageDrawable(drawable);
            mRemovedColumnHeader.setTypeface(null, mFilterStateHolder.isRemovedFilterChecked() ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    private void initOrderedColumn() {
        mOrderedColumnHeader = (TextView) mView.findViewById(R.id.frg_pos_equipment_ordered_column);
        mOrderedColumnHeaderIcon = (ImageView) mView.findViewById(R.id.frg_pos_equipment_ordered_column_image);
        mOrderedColumnHeaderIcon.setVisibility(View.VISIBLE);

        mView.findViewById(R.id.frg_pos_equipment_ordered_column_container).setOnClickListener(v -> {
            mAdapter.closeCalc();
            mFilterStateHolder.setOrderedFilterChecked(!mFilterStateHolder.isOrderedFilterChecked());
            updateOrderedColumnTitle();
            getFilter(FILTER_ORDERED_ID).setSelected(mFilterStateHolder.isOrderedFilterChecked());
            refreshFiltersList();
            updatePosList();
            updateMenuItemIcon();
        });
    }

    private void updateOrderedColumnTitle() {
        if (mOrderedColumnHeader != null) {
            int iconResId = mFilterStateHolder.isOrderedFilterChecked()
                    ? R.drawable.c__ic_ab_filter_on_blue
                    : R.drawable.c__ic_ab_filter_blue;
            Drawable drawable = getContext().getResources().getDrawable(iconResId);
            mOrderedColumnHeaderIcon.setImageDrawable(drawable);
            mOrderedColumnHeader.setTypeface(null, mFilterStateHolder.isOrderedFilterChecked() ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    private void initConfirmedColumn() {
        mConfirmedColumnHeader = (TextView) mView.findViewById(R.id.frg_pos_equipment_confirmed_column);
        mConfirmedColumnHeaderIcon = (ImageView) mView.findViewById(R.id.frg_pos_equipment_confirmed_column_image);
        mConfirmedColumnHeaderIcon.setVisibility(View.VISIBLE);

        mView.findViewById(R.id.frg_pos_equipment_confirmed_column_container).setOnClickListener(v -> {
            mAdapter.closeCalc();
            mFilterStateHolder.setConfirmedFilterChecked(!mFilterStateHolder.isConfirmedFilterChecked());
            updateConfirmedColumnTitle();
            getFilter(FILTER_CONFIRMED_ID).setSelected(mFilterStateHolder.isConfirmedFilterChecked());
            refreshFiltersList();
            updatePosList();
            updateMenuItemIcon();
        });
    }

    private void updateConfirmedColumnTitle() {
        if (mConfirmedColumnHeader != null) {
            int iconResId = mFilterStateHolder.isConfirmedFilterChecked()
                    ? R.drawable.c__ic_ab_filter_on_blue
                    : R.drawable.c__ic_ab_filter_blue;
            Drawable drawable = getContext().getResources().getDrawable(iconResId);
            mConfirmedColumnHeaderIcon.setImageDrawable(drawable);
            mConfirmedColumnHeader.setTypeface(null, mFilterStateHolder.isConfirmedFilterChecked() ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    private void showQRAlreadyExistToast() {
        Toast.makeText(
                getContext(),
                R.string.msg_pos_qr_already_assign_to_pos,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Exact, case-sensitive match against every non-null code the query returns.
     */
    private boolean isQRAlreadyExistIn(String sqlText, String qrCode) {
        return Arrays.asList(getExistingQRCodes(sqlText)).contains(qrCode);
    }

    /**
     * Builds the enhanced-mode toolbar title with a subtitle that opens the equipment/materials
     * picker. The subtitle shows materials while the holder's POS-type filter is on.
     */
    private View getPosTypeSpinnerCustomView() {
        LinearLayout bar = new LinearLayout(getActivity());
        bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getActivity());
        String actName = DbActivityTemplates.getLocalizedActName("act_POS");

        if (TextUtils.isEmpty(actName)) {
            title.setText(R.string.label_pos_title);
        } else {
            title.setText(actName);
        }

        title.setSingleLine();
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextViewCompat.setTextAppearance(title, R.style._TextAppearance_Toolbar_Title);
        title.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        posTypeView = new TextView(getActivity());
        posTypeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextViewCompat.setTextAppearance(posTypeView, R.style.TextAppearance_Widget_AppCompat_Toolbar_Subtitle);
        posTypeView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));

        posTypeView.setText(mFilterStateHolder.getPosTypeFilterOn() ?
                R.string.label_pos_filter_type_materials
                :
                R.string.label_pos_filter_type_equipment);

        posTypeView.setSingleLine(true);
        posTypeView.setEllipsize(TextUtils.TruncateAt.END);
        posTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable._ic_ab_arrow_drop_down, 0);
        posTypeView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        posTypeView.setOnClickListener(v -> {
            if (mPosTypePopup == null) {
                LinearLayout dropDown = new LinearLayout(getActivity());
                dropDown.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                dropDown.setOrientation(LinearLayout.VERTICAL);

                TextView equipment = initPosTypeItem(R.string.label_pos_filter_type_equipment);
                equipment.setOnClickListener(v2 -> {
                    // Choosing the mode already active only closes the popup. Switching flips the
                    // holder flag, relabels the subtitle, updates column visibility and reloads.
                    if (mFilterStateHolder.getPosTypeFilterOn()) {

                        Logger.log(Event.PosListEquipment, com.solroren.sw.corelib.logging.Activity.Click);
                        mFilterStateHolder.setPosTypeFilterOn(!mFilterStateHolder.getPosTypeFilterOn());
                        posTypeView.setText(R.string.label_pos_filter_type_equipment);
                        updateColumnTitles(getView());
                        updatePosList();
                    }
                    mPosTypePopup.dismiss();
                });

                View space = new View(getActivity());
                space.setBackgroundColor(getResources().getColor(R.color._color_black_150));


                TextView materials = initPosTypeItem(R.string.label_pos_filter_type_materials);
                materials.setOnClickListener(v22 -> {
                    if (!mFilterStateHolder.getPosTypeFilterOn()) {
                        Logger.log(Event.PosListMaterials, com.solroren.sw.corelib.logging.Activity.Click);
                        mFilterStateHolder.setPosTypeFilterOn(!mFilterStateHolder.getPosTypeFilterOn());
                        posTypeView.setText(R.string.label_pos_filter_type_materials);
                        updateColumnTitles(getView());
                        updatePosList();
                    }
                    mPosTypePopup.dismiss();
                });

                dropDown.addView(equipment, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The separator is one density-independent pixel high, rounded; a density of 2.75
                // gives 3 pixels.
                dropDown.addView(space, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(getResources().getDisplayMetrics().density)));
                dropDown.addView(materials, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

                mPosTypePopup = new PopupWindow(dropDown, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                //noinspection deprecation
                mPosTypePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.c__dialog_full));
            }
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // The popup is placed at half the anchor's screen x. An anchor at x=200 puts it at
            // 100, level with the top of the anchor.
            mPosTypePopup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, location[0] / 2, location[1]);
        });
        bar.addView(title);
        bar.addView(posTypeView);
        return bar;
    }

    private TextView initPosTypeItem(int textId) {
        TextView posTypeItem = new TextView(getActivity());
        posTypeItem.setText(textId);
        posTypeItem.setBackgroundResource(R.drawable.c__row_selector);

        int padding = getResources().getDimensionPixelSize(R.dimen._base_padding_lr);
        posTypeItem.setPadding(padding, padding, padding, padding);
        return posTypeItem;
    }

    /**
     * Loads every ScanCode value from the given query into an array. The cursor is closed by
     * try-with-resources even if reading fails.
     */
    private String[] getExistingQRCodes(String sqlText) {
        ArrayList<String> existingQRCodes = new ArrayList<>();
        try (Cursor cursor = MainDbProvider.query(sqlText)) {
            while (cursor.moveToNext()) {
                existingQRCodes.add(cursor.getString(cursor.getColumnIndex("ScanCode")));
            }
        }
        return existingQRCodes.toArray(new String[existingQRCodes.size()]);
    }

    /**
     * Adds one row per UPL priority list for this outlet. When a list has more than one priority,
     * the priority name is added in brackets, so a list Main with two priorities and priority P1
     * reads "Main (P1)".
     */
    private void initTooltipContainer() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        List<UplLastSoldDetails.UPLDescription> uplList = UplLastSoldDetails
                .getUplDescriptionList(-1,
                        mOutletId,
                        EUplObjectType.eUplObjectTypePos.getValue(),
                        false);

        for (int i = 0; i < uplList.size(); i++) {
            UplLastSoldDetails.UPLDescription uplItem = uplList.get(i);
            String uplText = uplItem.uplName;
            if (uplItem.uplPriorityCount > 1) {
                uplText += " (" + uplItem.uplPriorityName + ")";
            }
            mUplListContainer.addView(uplLastSoldDetailsTextView(
                    layoutParams,
                    uplText,
                    R.drawable.icon_priority_lists,
                    uplItem.uplHighlightColor));
        }

        // Used by onActivityCreated to hide the priority-list button when there is nothing to
        // show.
        mIsUplTooltipContainerEmpty = uplList.size() == 0;
    }

    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams layoutParams,
                                                String text,
                                                int resId,
                                                int color) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        Drawable leftDrawable = getResources().getDrawable(resId);
        if (leftDrawable != null) {
            // Each row mutates its own copy of the icon, so the multiply tint in this row's
            // highlight color does not change the icon in other rows.
            leftDrawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
        textView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        return textView;
    }

    /**
     * Registers the ZXing result handler only when a scan method other than 0 is chosen. Every
     * result ends the timing first. A cancelled scan comes back with null contents and shows a
     * toast, and a non-OK result code does nothing more.
     */
    private ActivityResultLauncher<Intent> initZxingScanner() {
        ActivityResultLauncher<Intent> result = null;
        if ((int) UserPrefs.getObj().USE_SCAN_METHOD.get() != 0) {
            result = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (scanResult) -> {
                setEndTiming();
                if (scanResult.getResultCode() == Activity.RESULT_OK) {
                    ScanIntentResult contents = ScanIntentResult.parseActivityResult(scanResult.getResultCode(), scanResult.getData());
                    if (contents.getContents() == null) {
                        Toast.makeText(getContext(), getString(R.string.label_request_canceled), Toast.LENGTH_LONG).show();
                    } else {
                        String contentsData = contents.getContents();
                        if (!TextUtils.isEmpty(contentsData)) {
                            checkScannedQr(contentsData);
                            // Marks the list for reload on the next resume, because the scanner
                            // activity took the screen away.
                            mViewModel.setUpdatePosListData(true);
                        }
                    }
                }
            });
        }
        return result;
    }

    private void startCaptureActivity() {
        // When timing is on, a barcode-scanning sub-activity is opened for the active visit's
        // card. setEndTiming closes it on every outcome.
        if (mIsTimingEnabled) {
            TimingsController.createBarcodeScanningActivity(
                    String.valueOf(BizModel.getActive().getVisit().getOlCardId()),
                    TimingsActivities.BARCODE_SCANNING.getActivityCode());
        }

        // Scan method 0 uses the Google Play services ML Kit scanner with auto zoom. Any other
        // value launches the ZXing activity with free orientation.
        if ((int) UserPrefs.getObj().USE_SCAN_METHOD.get() == 0) {
            GmsBarcodeScannerOptions options = new GmsBarcodeScannerOptions.Builder()
                    .enableAutoZoom()
                    .build();
            GmsBarcodeScanner gmsBarcodeScanner = GmsBarcodeScanning.getClient(getActivity(),
                    options);
            gmsBarcodeScanner.startScan()
                    .addOnSuccessListener(barcode -> {
                        setEndTiming();
                        Log.d(TAG, "scanBarCode: " + barcode.getRawValue()
                                + ", DisplayValue: " + barcode.getDisplayValue()
                                + ", Format: " + barcode.getFormat()
                                + ", ValueType: " + barcode.getValueType()
                        );
                        String data = barcode.getRawValue();
                        // An empty raw value falls back to the display value. Only a non-empty
                        // code is checked.
                        if (TextUtils.isEmpty(data)) {
                            data = barcode.getDisplayValue();
                        }

                        if (!TextUtils.isEmpty(data)) {
                            checkScannedQr(data);
                            mViewModel.setUpdatePosListData(true);
                        }
                    })
                    .addOnCanceledListener(this::setEndTiming)
                    .addOnFailureListener(e -> {
                        setEndTiming();
                        // Appends the ML Kit error code when there is one, to help tell failures
                        // apart in the log.
                        Log.e(TAG, "scanBarCode: " + e.getMessage() + (e instanceof MlKitException ? String.valueOf(((MlKitException) e).getErrorCode()) : ""), e);
                    });
        } else {
            if (scanQrResultLauncher != null) {
                scanQrResultLauncher.launch(
                        new ScanContract()
                                .createIntent(getContext(),
                                        new ScanOptions().setOrientationLocked(false)));
            }
        }
    }

    private void setEndTiming() {
        if (mIsTimingEnabled) {
            TimingsController.setEndDateTimeForSubActivity(
                    String.valueOf(BizModel.getActive().getVisit().getOlCardId()),
                    TimingsActivities.BARCODE_SCANNING.getActivityCode());
        }
    }


    @Override
    public void checkScannedQr(String scannedQr) {
        // A pending POS id (above -1) means the scan came from a row broadcast, so the code is
        // attached to that POS. Otherwise the code is only recorded, and a dialog is shown when no
        // POS carries it.
        mViewModel.setUpdateOnlyScannedQR(mPosId > -1);
        mAdapter.updateOnlyScannedQRImages(mViewModel.isUpdateOnlyScannedQR());
        boolean isQriDAdded;
        if (mViewModel.isUpdateOnlyScannedQR()) {
            isQriDAdded = setScanCodeToItem(scannedQr);
        } else {
            isQriDAdded = addScanCode(scannedQr);
            if (DbInventorization.notExistsPOSWithQr(scannedQr)) {
                mViewModel.setScannedQR(scannedQr);
                showPosWithQRNotExistsDialog();
            }
        }
        // A code that was not added gets a toast, unless a dialog is already on screen.
        if (!isQriDAdded && !mViewModel.isDialogShown()) {
            showQRAlreadyExistToast();
        }
    }

    @Override
    public boolean addScanCode(String scanCode) {
        // The code is recorded only if it is unique among ePOS scanned codes. It is then marked as
        // existing on local POS, and the list reloads if the adapter's scanned-code set changed.
        boolean isQRUnique = DbScannedCodes.isQRUnique(scanCode, eTransactions.ePOS.getName(), -1, null);
        if (isQRUnique) {
            DbScannedCodes.addScanCode(scanCode, eTransactions.ePOS.getName(), 0, -1, null);
            DbLocalPos.setItemExistenceCode(scanCode);
            if (mAdapter.updateExistsScannedCodes()) {
                updatePosList();
            }
        }
        return isQRUnique;
    }

    @Override
    public boolean setScanCodeToItem(String scanCode) {
        // Checks both POS tables for the code. If either has it, nothing is written and false is
        // returned.
        boolean isQrNotExist = !(isQRAlreadyExistIn("SELECT ScanCode FROM tblPOS WHERE ScanCode IS NOT NULL", scanCode)
                || isQRAlreadyExistIn("SELECT ScanCode FROM tblPOS_E WHERE ScanCode IS NOT NULL", scanCode));

        if (isQrNotExist) {
            DbLocalPos.setItemScanCode(mPosId, scanCode);
            // Also recorded as a scanned code. The return value of that call is ignored, so the
            // result depends only on the two table checks.
            addScanCode(scanCode);
        }
        return isQrNotExist;
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    @Override
    public void onDetailsClick(int position) {
        // The row is selected before the listener is told. Rows picked here are always reported as
        // not material.
        mAdapter.setSelection(position);
        if (mPosSelectionListener != null) {
            int posId = mAdapter.getItem(position).mPosId;
            mPosSelectionListener.onPosSelected(posId, false);
        }
        Logger.log(Event.PosList, com.solroren.sw.corelib.logging.Activity.Click);
    }

    /**
     * Notified with the POS id of a row whose details were clicked, and whether it is a material.
     */
    public interface PosSelectionListener {
        void onPosSelected(int id, boolean isMaterial);
    }
}
