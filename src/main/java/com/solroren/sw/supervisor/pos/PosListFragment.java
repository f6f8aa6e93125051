/*
 * Lists the point-of-sale equipment of one outlet inside a visit session, lets the user narrow it
 * with toolbar filters and header toggles, and attaches scanned QR codes to equipment. onCreate
 * restores a PosFilterStateHolder, and onActivityCreated reads outlet and session from the intent,
 * opens an edit session and builds the query command mCmd that the adapter reads its rows from.
 * Every filter, search or header change writes into the state holder and then calls updatePosList,
 * which re-prepares mCmd before refreshing the adapter. Table-change notifications and QR results
 * only set the mUpdatePosListData flag, so the reload happens in the next onResume. Which dialog
 * is open is held in PosListViewModel, so it can be shown again after the activity is recreated.
 */
package com.solroren.sw.supervisor.pos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;
import com.omeres.nfc.Nfc;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.pos.PosEquipmentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.bluetooth_le.BluetoothLEScanActivity;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.enums.EPOSFilterValue;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.SWE.visit.navigation.local_pos.ScannedNFCCodesActivity;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.core.numpad.IRefreshListener;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.EquipmentFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.EquipmentFilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CheckBoxListFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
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
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteFragment;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The overridden callbacks below serve the implemented interfaces: onRefreshList, onDetailsClick,
 * onCalcClose, and the checkScannedQr, addScanCode and setScanCodeToItem trio used by the QR flow.
 */
public class PosListFragment extends EventExecuteFragment implements IRefreshListener,
        PosEquipmentAdapter.OnDetailsClickListener, NumPad.Calculatable, IScannedQRChecking {
    private static final String TAG = "PosListFragment";
    /**
     * Returned unchanged from getFormUIID to identify this form to the base fragment.
     */
    private static final String FORM_UUID = "{A109C89B-B658-4119-A64E-D2A1E2DAA5A9}";

    /**
     * These keys are written in onSaveInstanceState and read back in onCreate, onCreateView and
     * onActivityCreated, so a renamed key must change in both places.
     */
    private static final String BUNDLE_SELECTED_ITEM_POSITION = "pos_selected_item_position";
    private static final String BUNDLE_IS_TOOLTIP_CONTAINER_OPEN = "BUNDLE_IS_TOOLTIP_CONTAINER_OPEN";
    private static final String BUNDLE_FILTER_STATE_HOLDER_KEY = "filter_state_holder_key";
    private static final String BUNDLE_LIST_POSITION = "BUNDLE_LIST_POSITION";

    /**
     * One tag is shared by every Filter built in getFiltersList.
     */
    private static final String FILTER_TAG = "PosFragment.FILTER_TAG";
    //Filter ids
    private static final int FILTER_BRAND_ID = 1;
    /**
     * Filter ids key the SparseArray returned by getFiltersList and select the branch in
     * onFilterSelected. They share that array with the base class's entries, such as the favorites
     * filter, so a clashing id would overwrite one of them.
     */
    private static final int FILTER_EQUIPMENT_TYPE_ID = 2;
    private static final int FILTER_UPL_ID = 3;
    private static final int FILTER_REPAIR_ID = 4;
    private static final int FILTER_CUSTOM_ID = 5;
    private static final int FILTER_EXIST_ID = 6;
    private static final int FILTER_SETUP_ID = 7;
    private static final int FILTER_EQUIPMENT_ID = 0;
    /**
     * Dialog ids are stored in the view model as the last shown dialog, and onActivityCreated
     * switches on them to reopen the same dialog after recreation. The finishing-contracts and
     * repaired-equipment ids are also persisted per session in shared preferences.
     */
    public static final int DIALOG_ID_FINISHING_CONTRACTS = 10;
    public static final int DIALOG_ID_REPAIRED_EQUIPMENT = 20;
    public static final int DIALOG_ID_UNCONFIRMED_EQUIPMENT = 30;
    public static final int DIALOG_ID_EXIT_OUTLET_EQUIPMENT = 40;
    public static final int DIALOG_ID_NEED_REQUESTS_CONFIRMATION = 50;
    public static final int DIALOG_ID_POS_WITH_QR_NOT_EXISTS = 60;

    public static final String OUTLET_ID = "outlet_id";
    /**
     * Used as a prefix: a session id "S1" gives the preference key "last_shown_dialog_id" + "S1",
     * so each session remembers its own dismissed reminder.
     */
    public static final String LAST_SHOWN_DIALOG_ID = "last_shown_dialog_id";
    public static final int UNKNOWN_ID = -1;

    // loaders
    private static final int LOADER_ID_LISTVIEW = 5;
    private static final String BUNDLE_POS_ID = "BUNDLE_POS_ID";
    /**
     * Carries the adapter's flag for whether scanned codes exist, so the rebuilt adapter starts
     * with the same value.
     */
    public static final String BUNDLE_EXISTS_SCANNED_CODES = "PosListFragment.BUNDLE_EXISTS_SCANNED_CODES";

    /**
     * The inflated layout root, which onCreateView also adds to the frame supplied by the base
     * fragment.
     */
    private View mView;
    private LinearLayout mRootContainer;
    private ListViewEmpty mListView;
    private TextView mPosTypeView;
    private PopupWindow mPosTypePopup;
    private PosEquipmentAdapter mAdapter;
    private TextView mExistingColumnHeader;
    private ImageView mExistingColumnHeaderIcon;
    private TextView mSetupColumnHeader;
    private ImageView mSetupColumnHeaderIcon;
    /**
     * Stays -1 until onActivityCreated reads EXTRA_OUTLET_ID, or the current session's outlet when
     * that extra is absent.
     */
    private long mOutletId = -1;
    /**
     * -1 means nothing is selected. The value is re-applied to both the list and the adapter on
     * every load and resume.
     */
    private int mSelectedPosition = -1;
    /**
     * Target equipment for the next QR scan. A value above -1 makes checkScannedQr assign the code
     * to that item, while -1 records it as a free scanned code. The toolbar QR item sets it to -1
     * and the broadcast receiver sets it from QR_ID.
     */
    private int mPosId;
    private LinearLayout mUplListContainer;
    private View mUplTooltipContainer;
    /**
     * Tooltip open state, flipped together with the container's visibility and saved across
     * recreation.
     */
    private boolean mIsUplTooltipContainerOpen;
    /**
     * Set by initTooltipContainer when there are no UPL rows. It hides the header button that
     * opens the tooltip.
     */
    private boolean mIsUplTooltipContainerEmpty;
    private String mSessionId;
    /**
     * Dirty flag: set by table observers and by successful scans, and consumed and cleared in
     * onResume, which then reloads the list.
     */
    boolean mUpdatePosListData = true;
    /**
     * True when the classification type preference equals 2. The enhanced flag below also requires
     * the apply-changes preference and decides the toolbar, columns, filters and menu items.
     */
    private boolean mIsOldPosEnabled;
    private boolean mIsOldPosEnhanced;
    /**
     * Single source of truth for all filtering: search text, toolbar filters, header toggles and
     * the equipment/materials mode. mCmd is rebuilt from it.
     */
    private PosFilterStateHolder mFilterStateHolder;
    private DataBridge mBlueBookHlp;
    /**
     * Passed unchanged as the is_write_off_state extra when opening a repair request.
     */
    final private int writeOffTechnicalConditionID = 7;
    private boolean mIsReviewMode;
    /**
     * Only marks the data stale instead of reloading right away; the reload happens on the next
     * onResume.
     */
    private Runnable onPOSChanged = () -> mUpdatePosListData = true;

    @Override
    protected String getActivityId() {
        // Also used to look up the localized toolbar title, falling back to label_pos_title when
        // none exists.
        return "svm_POSEquipment";
    }

    private PosListViewModel mPosListViewModel;
    private Activity mParentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is retained across configuration changes, so its fields, including the
        // adapter and filter state, survive while onCreate is not run again. The Bundle branch
        // below covers full recreation.
        setRetainInstance(true);
        // Scoped to this fragment; it holds dialog visibility, the last dialog id, the last
        // scanned QR and the scan mode across recreation.
        mPosListViewModel = new ViewModelProvider(this).get(PosListViewModel.class);

        //filterStateHolder
        if (savedInstanceState == null) {
            mFilterStateHolder = new PosFilterStateHolder();
        } else {
            // getParcelable returns null when the key is missing, so a fresh holder is created as
            // a fallback.
            mFilterStateHolder = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY);
            if (mFilterStateHolder == null) {
                mFilterStateHolder = new PosFilterStateHolder();
            }
            mIsUplTooltipContainerOpen = savedInstanceState.getBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN);
            mPosId = savedInstanceState.getInt(BUNDLE_POS_ID);
        }

        //old pos
        mIsOldPosEnabled = Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() == 2;
        mIsOldPosEnhanced = mIsOldPosEnabled && Preferences.getObj().B_APPLY_POS_CHANGES.get();

        // Applied on every creation, including after a restore, before any query is built from the
        // holder.
        mFilterStateHolder.setMKSortingString(true);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        mParentActivity = activity;
        // Registration is paired with the unregister in onDetach. The receiver lets another screen
        // start a scan for a specific equipment id.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("Scan_Qr_Pos_Equipment"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mParentActivity = null;
        // Unregisters the receiver added in onAttach, so no scan broadcast reaches a detached
        // fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.PosListSupervisor, com.solroren.sw.corelib.logging.Activity.Open);
        } else {
            // When the page is hidden, the current search text is copied into the arguments, where
            // getLastSearchQuery reads it back. This requires the fragment to have been given
            // arguments.
            if (mFilterStateHolder != null) {
                // Snapshot current search filter onto fragment args
                getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mFilterStateHolder.getSearchFilter());
            }
        }
    }

    @Override
    protected void onCreateView(@NonNull LayoutInflater inflater, FrameLayout frameLayout, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent and added to frameLayout explicitly below.
        mView = inflater.inflate(com.solroren.sw.SWE.R.layout.svm_frg_pos_equipment_list, null);
        mRootContainer = mView.findViewById(com.solroren.sw.SWE.R.id.frg_pos_equipment__list_root_container);
        mUplTooltipContainer = mView.findViewById(com.solroren.sw.SWE.R.id.frg_pos_equipment_header_upl_tooltip_container);
        // Restores the tooltip's open or closed state saved in onCreate.
        mUplTooltipContainer.setVisibility(mIsUplTooltipContainerOpen ? View.VISIBLE : View.GONE);
        mSelectedPosition = savedInstanceState != null ? savedInstanceState.getInt(BUNDLE_SELECTED_ITEM_POSITION, -1) : -1;
        // The header button flips the tooltip's visibility and the saved flag together, so the two
        // stay in step.
        mView.findViewById(com.solroren.sw.SWE.R.id.frg_pos_equipment_header_priority_list).setOnClickListener((View v) -> {
            mUplTooltipContainer.setVisibility(mUplTooltipContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mIsUplTooltipContainerOpen = !mIsUplTooltipContainerOpen;
            setupAutoHide(getView());
        });
        mUplListContainer = mView.findViewById(com.solroren.sw.SWE.R.id.frg_pos_equipment_header_upl_list);
        mListView = mView.findViewById(com.solroren.sw.SWE.R.id.frg_pos_equipment_listview);
        // Created here so getPosTypeSpinnerCustomView can configure it later and the popup
        // handlers can change its text.
        mPosTypeView = new TextView(getActivity());
        frameLayout.addView(mView);
        // Headers must be looked up before the title updates, because the update methods do
        // nothing while the header views are still null.
        initExistingColumn();
        initSetupColumn();
        updateExistingColumnTitle();
        updateSetupColumnTitle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intent intent = getActivity().getIntent();
        // Review mode disables the QR menu item and is passed on to the adapter, comments and
        // request screens.
        mIsReviewMode = intent.getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);
        mOutletId = intent.getLongExtra("EXTRA_OUTLET_ID", DbSession.getOutletIdForCurrentSession());
        mSessionId = intent.getStringExtra("EXTRAS_SESSION_ID");

        // The DataBridge for BlueBookSvm gets the context and saved state here; the standard-view
        // menu action later uses it to start BlueBook from this visit.
        mBlueBookHlp = ModuleManager.getInstance().getDataBridge("BlueBookSvm");
        mBlueBookHlp.putObject("context", getActivity());
        mBlueBookHlp.put("onCreateActivity", savedInstanceState);

        // Opens the edit session that the save action commits through saveEditSession and the exit
        // dialog discards through cancelEditSession. It must run before the first query.
        DbPosEquipment.initEditSession(mOutletId, mSessionId);

        //db
        mCmd = DbPosEquipment.getPosData(mOutletId, mSessionId, mFilterStateHolder);

        // Both values are null or false on a fresh start and are read before the adapter is built
        // so it can be given the scanned-codes flag.
        Parcelable listViewState = savedInstanceState != null ? savedInstanceState.getParcelable(BUNDLE_LIST_POSITION) : null;
        boolean isExistsScannedCodes = savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_EXISTS_SCANNED_CODES);
        (mAdapter = new PosEquipmentAdapter(this, mOutletId, mSessionId, mFilterStateHolder,
                mIsOldPosEnhanced, 0, true, mRootContainer, getToolbarActivity(), PosListFragment.this, mIsReviewMode, this, mListView, isExistsScannedCodes, savedInstanceState) {
            @Override
            protected List<PosEquipmentModel> queryForItems() {
                return mCmd.getItems();
            }

            @Override
            public String getSqlFilterExpression() {
                return mCmd.getFilter();
            }

            @Override
            public void onLoadFinished(List<PosEquipmentModel> items) {
                super.onLoadFinished(items);
                // After each load the list scrolls to the remembered position, so the selection
                // stays in view after filtering.
                PosListFragment.this.mListView.setSelection(mSelectedPosition);
            }
        }).updateOnlyScannedQRImages(mPosListViewModel.isUpdateOnlyScannedQR());
        // The adapter was just built from the current filter state, so this stops the first
        // onResume from running a redundant reload.
        mUpdatePosListData = false;
        if (listViewState != null) {
            // The scroll state is restored before setAdapter so the list reopens where it was.
            mListView.getListView().onRestoreInstanceState(listViewState);
        }
        mListView.setAdapter(mAdapter);

        // Column visibility depends on the filter mode and the enhanced flag; see
        // updateColumnTitles.
        updateColumnTitles(getView());

        // In enhanced mode the toolbar gets a title with an equipment/materials selector under it;
        // otherwise it shows only the localized activity name.
        if (mIsOldPosEnhanced) {
            mFragmentToolbar.addView(getPosTypeSpinnerCustomView());
        } else {
            String actName = DbActivityTemplates.getLocalizedActName(getActivityId());
            if (TextUtils.isEmpty(actName)) {
                mFragmentToolbar.setTitle(R.string.label_pos_title);
            } else {
                mFragmentToolbar.setTitle(actName);
            }
        }

        initTooltipContainer();
        // The priority-list header button is hidden when initTooltipContainer found no UPL rows.
        mView.findViewById(R.id.frg_pos_equipment_header_priority_list).setVisibility(mIsUplTooltipContainerEmpty ? View.GONE : View.VISIBLE);

        // After recreation the dialog that was open is reopened from the view model's id. On a
        // fresh start only the reminders are offered, and a restore with no open dialog shows
        // nothing.
        if (savedInstanceState != null && mPosListViewModel.isDialogShown()) {
            final int lastShownDialogId = mPosListViewModel.getLastShownDialogId();
            switch (lastShownDialogId) {
                case DIALOG_ID_FINISHING_CONTRACTS:
                    showReminderDialogs();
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
                case DIALOG_ID_NEED_REQUESTS_CONFIRMATION:
                    showNeedRequestConfirmationDialog();
                    break;
                case DIALOG_ID_POS_WITH_QR_NOT_EXISTS:
                    showPosWithQRNotExistsDialog();
                    break;
            }
        } else if (savedInstanceState == null) {
            showReminderDialogs();
        }

        // Changes to either table mark the list stale. The observers are removed in onDestroy,
        // since the retained instance would otherwise keep receiving callbacks.
        Notifier.tblPOS_E.observe(onPOSChanged);
        Notifier.tblOutletCardScanCode_E.observe(onPOSChanged);
    }

    @Override
    public void onDestroy() {
        Notifier.tblPOS_E.unobserve(onPOSChanged);
        Notifier.tblOutletCardScanCode_E.unobserve(onPOSChanged);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY, mFilterStateHolder);
        outState.putParcelable(BUNDLE_LIST_POSITION, mListView.getListView().onSaveInstanceState());
        // The adapter's selection is saved rather than mSelectedPosition; onCreateView reads it
        // back with -1 as the default.
        outState.putInt(BUNDLE_SELECTED_ITEM_POSITION, mAdapter.getSelectedPosition());
        outState.putBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN, mIsUplTooltipContainerOpen);
        outState.putInt(BUNDLE_POS_ID, mPosId);
        outState.putBoolean(BUNDLE_EXISTS_SCANNED_CODES, mAdapter.isExistsScannedCodes());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        MenuItem menuItem;
        // Sorting is removed from the inherited menu for this list.
        menu.removeItem(com.solroren.sw.SWE.R.id.menu_sort);

        // The QR scan item appears only outside old-POS mode and is disabled in review mode.
        if (!mIsOldPosEnabled) {
            menuItem = menu.add(0, R.id.equipment_menu_action_bar_qr_codes, 0, R.string.label_local_pos_scanned_codes)
                    .setIcon(R.drawable.ic_qr);
            menuItem.setEnabled(!mIsReviewMode);
            MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }

        menuItem = menu.add(0, R.id.equipment_menu_action_bar_pos_add_request, 0, R.string.label_pos_request_install)
                .setIcon(R.drawable.ic_pos_request_install);
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);

        // The Bluetooth label scan needs non-old-POS mode, the user preference, and an inventory
        // type other than 2. The item is still added but disabled when the device lacks BLE.
        if (!mIsOldPosEnabled && UserPrefs.getObj().USE_SCAN_BLUETOOTH_LABELS.get()
                && (DbInventorization.getInventoryType(mOutletId) != 2)) {
                menuItem = menu.add(0, R.id.equipment_menu_action_bar_bluetooth, 0, com.solroren.sw.SWE.R.string.label_outlet_menu_ble_scan)
                    .setIcon(com.solroren.sw.SWE.R.drawable.ic_scanned_nfc)
                    .setEnabled(BluetoothLEUtils.isBLESupport());
                MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        }

        // The report item is added only when a report is configured for this activity.
        if (DbReport.hasReportForActivity(EReportActivity.svm_POSEquipment.getActValue())) {
            menuItem = menu.add(0, R.id.equipment_menu_action_bar_report, 0, R.string.label_reports)
                    .setIcon(R.drawable._ic_ab_html_report);
            MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        }
        if (getActivity() != null && isAdded()) {
            if (mIsOldPosEnhanced) {
                // This re-applies never-show-as-action to whichever item was added most recently
                // before the NFC item is added.
                MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);

                menuItem = menu.add(0, R.id.equipment_menu_action_bar_nfc_tags, 0, R.string.label_scanned_nfc_tags_title)
                        .setIcon(R.drawable.ic_scanned_codes)
                        .setEnabled(Nfc.isSupported(mParentActivity));
                MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
            }
        }
        // The base class adds its items here, and the comment item is appended after them.
        super.onCreateToolbarMenu(menu, inflater);

        MenuItemCompat.setShowAsAction(menu.add(0, com.solroren.sw.SWE.R.id.ab_activity_comment, 0, com.solroren.sw.SWE.R.string.label_comment_comment)
                .setIcon(com.solroren.sw.SWE.R.drawable._ic_com_header), MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.equipment_menu_action_bar_pos_add_request:
                intent = new Intent(getActivity(), PosRelocationRequestActivity.class);
                intent.putExtra("PosRelocationRequestActivity.POS_REQUEST_TYPE", 0);
                intent.putExtra("PosRelocationRequestActivity.OUTLET_ID", mOutletId);
                intent.putExtra("PosRelocationRequestActivity.REVIEW_MODE", mIsReviewMode);
                startActivity(intent);
                return true;
            case R.id.equipment_menu_action_bar_save:
                // Saving is refused while unconfirmed equipment exists; otherwise the edit session
                // is committed and the screen closes.
                if (DbPosEquipment.hasUnconfirmedPos()) {
                    showUnconfirmedPosDialog();
                } else {
                    DbPosEquipment.saveEditSession(mOutletId, mSessionId);
                    getActivity().finish();
                }
                return true;
            case com.solroren.sw.SWE.R.id.ab_activity_comment:
                CommentActivity.start(getContext(), mIsReviewMode, mSessionId);
                return true;
            case com.solroren.sw.SWE.R.id.equipment_menu_action_bar_report:
                intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_POSEquipment.getValue());
                intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.svm_POSEquipment.getActValue());
                intent.putExtra("BUNDLE_OUTLET_ID", mOutletId);
                getActivity().startActivity(intent);
                return true;
            case com.solroren.sw.SWE.R.id.equipment_menu_action_bar_qr_codes:
                // Resetting the target means this scan records a free code instead of assigning it
                // to one item.
                mPosId = -1;
                startCaptureActivity();
                return true;
            case com.solroren.sw.SWE.R.id.equipment_menu_action_bar_nfc_tags:
                intent = new Intent(getActivity(), ScannedNFCCodesActivity.class);
                intent.putExtra("activityName", EReportActivity.svm_POSEquipment.getEnvValue());
                intent.putExtra("Session_Id", mSessionId);
                intent.putExtra("OL_Id", mOutletId);
                startActivity(intent);
                return true;
            case com.solroren.sw.SWE.R.id.ab_activity_standard_view:
                // use Data Bridge to start BlueBook
                mBlueBookHlp.put("startFromVisit", DbSession.getCurrentSessionId());
                return true;
            case com.solroren.sw.SWE.R.id.equipment_menu_action_bar_bluetooth:
                intent = new Intent(getActivity(), BluetoothLEScanActivity.class);
                intent.putExtra("BluetoothLEScanActivity.EXTRA_SESSION_ID", mSessionId);
                startActivity(intent);
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        // The filters are built only on the first call; later calls return the base list unchanged
        // because hasFilters is then true.
        SparseArray<Filter> filtersList = super.getFiltersList();
        if (!hasFilters()) {
            // The favorites filter is handled in onFilterSelected via setFavoritesFilter.
            Filter customFilter = filtersList.get(CustomFilter.FILTER_FAVORITE_ID);
            if (customFilter != null) {
                filtersList.put(CustomFilter.FILTER_FAVORITE_ID, customFilter);
            }
            String filterStr;
            // A multilevel filter whose value yields category, group and type ids in
            // onFilterSelected.
            filtersList.put(FILTER_EQUIPMENT_ID, new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_EQUIPMENT_ID, FILTER_TAG)
                    .setFilterName(getString(R.string.label_pos_filter_type))
                    .setFilterExtraData(new EquipmentFilterAdapter(getActivity())).build());

            // Brand choices come from a database cursor; the selected item's filterIntId becomes
            // the brand id.
            filtersList.put(FILTER_BRAND_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_BRAND_ID, FILTER_TAG)
                    .setFilterName(getString(R.string.label_pos_filter_brands))
                    .setFilterExtraData(new ListAdapter(getActivity(), DbPosEquipment.getPosBrandsCursorOrder()))
                    .build());

            // The UPL filter is offered only when the outlet has UPL entries to choose from.
            List<CheckBoxListValueModel> uplFilterList = DbUPLFiltering.getUplFilter(mOutletId, 2, eTransactions.ePOS);
            if (uplFilterList.size() > 0) {
                filtersList.put(FILTER_UPL_ID, new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_UPL_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_upl_menu_button))
                        .setFilterExtraData(CheckBoxListFilter.newInstance(uplFilterList)).build());
            }

            // When the installed-only preference is set, hiding non-installed items is forced on
            // and the checkbox is shown checked. Otherwise a checkbox that reports itself selected
            // flips the holder's value.
            boolean hideNotInstalled = Preferences.getObj().B_SHOW_ONLY_INSTALLED_POS.get();
            if (mIsOldPosEnhanced) {
                filterStr = getString(R.string.label_pos_existing_full);

                Filter existFilter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_EXIST_ID, FILTER_TAG)
                        .setFilterName(filterStr)
                        .build();

                if (hideNotInstalled) {
                    mFilterStateHolder.setHideNonInstalled(true);
                    existFilter.setSelected(mFilterStateHolder.isHideNotInstalled());
                } else {
                    if (existFilter.isSelected()) {
                        mFilterStateHolder.setHideNonInstalled(!mFilterStateHolder.isHideNotInstalled());
                    }
                }

                // The header icon and weight must match the holder after the value may have
                // changed above.
                updateExistingColumnTitle();
                filtersList.put(FILTER_EXIST_ID, existFilter);
            } else {
                // Outside enhanced mode a setup checkbox is built instead; a selected state flips
                // the holder's setup flag and refreshes the header.
                filterStr = getString(R.string.label_pos_setup_full);

                Filter setupFilter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_SETUP_ID, FILTER_TAG)
                        .setFilterName(filterStr)
                        .build();

                if (setupFilter.isSelected()) {
                    mFilterStateHolder.setSetupFilterEnabled(!mFilterStateHolder.isSetupFilterEnabled());
                    updateSetupColumnTitle();
                }

                filtersList.put(FILTER_SETUP_ID, setupFilter);
            }
            // The base class adds the check-rule filter; its value is turned into SQL in the
            // FILTER_RULES_ID case.
            addCheckRuleFilter(filtersList, FILTER_TAG);

            boolean restoreDefaultCustomFilter = false;
            if (DbCustomFilters.haveCustomFilters("pos")) {
                Filter customFilterView = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("pos"))
                        .build();

                // When a default custom filter exists, its prepared SQL goes into the holder right
                // away. The cast requires the builder to return a CustomFilter for CUSTOM_VIEW
                // filters.
                restoreDefaultCustomFilter = CustomFilter.hasDefaultFilter("pos", this, getToolbarActivity(), true);
                if (restoreDefaultCustomFilter) {
                    CustomFilter currentFilter = (CustomFilter) customFilterView;
                    currentFilter.initDefaultFilter("pos");
                    mFilterStateHolder.setCustomFilter(currentFilter.getPreparedSql());
                    customFilterView.setFromPreviousState(false);
                }

                filtersList.put(FILTER_CUSTOM_ID, customFilterView);
            }

            // update to existing list
            if (Preferences.getObj().B_SHOW_ONLY_INSTALLED_POS.get()
                    || !TextUtils.isEmpty(getSearchQuery()) || restoreDefaultCustomFilter) {
                // getLastSearchQuery itself passes the saved text through onSearchChanged, so the
                // holder already holds it before it is set again here.
                mFilterStateHolder.setSearchFilter(getLastSearchQuery());
                updatePosList();
                refreshFiltersList();
            }
        }

        return filtersList;
    }

    @Override
    public void onSearchChanged(String searchTxt) {
        // Typing closes the open number pad before the list changes under it.
        onCalcClose(); // close NumPad on key press
        super.onSearchChanged(searchTxt);

        // Null or unchanged text causes no reload. For example, typing "ab" while the holder
        // already has "ab" does nothing.
        if (searchTxt != null && !searchTxt.equals(mFilterStateHolder.getSearchFilter())) {
            mFilterStateHolder.setSearchFilter(searchTxt);
            updatePosList();
        }
    }

    @Override
    protected String getLastSearchQuery() {
        // Reads the text saved by setUserVisibleHint and routes it through onSearchChanged, which
        // may reload the list. When the stored text is null, the holder's existing search is
        // returned unchanged.
        String query = getArguments().getString("BUNDLE_KEY_SEARCH_STRING");
        onSearchChanged(query);
        return mFilterStateHolder.getSearchFilter();
    }

    @Override
    public void onFilterSelected(Filter selectedFilter) {
        onCalcClose(); // close NumPad on key press
        super.onFilterSelected(selectedFilter);

        int filterId = selectedFilter.getFilterId();
        switch (filterId) {
            case FILTER_EQUIPMENT_ID:
                // A null value, meaning the filter was cleared, resets category, group and type to
                // -1.
                EquipmentFilterValueModel filterResult = selectedFilter.getFilterValue() != null
                        ? (EquipmentFilterValueModel) selectedFilter.getFilterValue()
                        : null;
                mFilterStateHolder.setCategoryId(filterResult == null ? -1 : filterResult.mCategory);
                mFilterStateHolder.setGroupId(filterResult == null ? -1 : filterResult.mGroup);
                mFilterStateHolder.setTypeId(filterResult == null ? -1 : filterResult.mType);
                break;
            case FILTER_BRAND_ID:
                ListItemValueModel posBrandFilterValue = selectedFilter.getFilterValue() != null
                        ? (ListItemValueModel) selectedFilter.getFilterValue()
                        : null;
                mFilterStateHolder.setBrandId(posBrandFilterValue == null ? -1 : posBrandFilterValue.filterIntId);
                break;
            case FILTER_CUSTOM_ID:
                mFilterStateHolder.setCustomFilter(((CustomFilter) selectedFilter).getPreparedSql());
                break;
            case CustomFilter.FILTER_FAVORITE_ID:
                // Favorites share the CustomFilter type but are kept apart from the user's custom
                // filter in the holder.
                mFilterStateHolder.setFavoritesFilter(((CustomFilter) selectedFilter).getPreparedSql());
                break;
            case FILTER_UPL_ID:
                // A null value clears the UPL selection; otherwise the filter's string value is
                // stored as is.
                mFilterStateHolder.setSelectedUplIds(selectedFilter.getFilterValue() != null
                        ? ((CustomFilter) selectedFilter).getStringValue()
                        : null);
                break;
            case FILTER_REPAIR_ID:
                mFilterStateHolder.setHideNonRepairing(selectedFilter.isSelected());
                break;
            case FILTER_EXIST_ID:
                // The existing and setup cases toggle the holder instead of reading the checkbox,
                // so the holder and the checkbox must already agree. The header click handlers
                // keep them in step by toggling both.
                mFilterStateHolder.setHideNonInstalled(!mFilterStateHolder.isHideNotInstalled());
                updateExistingColumnTitle();
                break;
            case FILTER_SETUP_ID:
                mFilterStateHolder.setSetupFilterEnabled(!mFilterStateHolder.isSetupFilterEnabled());
                updateSetupColumnTitle();
                break;
            case FILTER_EQUIPMENT_TYPE_ID:
                ListItemValueModel inventoryMode = selectedFilter.getFilterValue() != null
                        ? ((ListItemValueModel) selectedFilter.getFilterValue())
                        : null;
                mFilterStateHolder.setInventoryMode(inventoryMode == null ? EPOSFilterValue.eAll
                        : EPOSFilterValue.getItemById(inventoryMode.filterIntId));
                break;
            case FILTER_RULES_ID:
                // Expressions of the selected rules are joined with a trailing space each. For
                // example, ids {3, 5} give "e3 e5 ". HashSet iteration order decides their order,
                // and a null selection gives an empty expression.
                final HashSet<Integer> selectedIds = ((CustomFilter) selectedFilter).getIntegerSetValue();
                final StringBuilder sb = new StringBuilder();
                if (selectedIds != null) {
                    for (Integer selectedId : selectedIds) {
                        sb.append(mCheckRuleFilterList.get(selectedId).filterExpression).append(" ");
                    }
                }
                mFilterStateHolder.setRulesFilterExpression(sb.toString());
                break;
        }

        // Every selection reloads the list, including ids this switch does not handle.
        updatePosList();
    }

    @Override
    public void onFiltersReset() {
        onCalcClose(); // close NumPad on key press
        super.onFiltersReset();
        // After the base reset, the holder's defaults are restored and the visible header for the
        // current mode is redrawn before reloading.
        mFilterStateHolder.resetDefaultFiltering();
        if (mIsOldPosEnhanced) {
            updateExistingColumnTitle();
        } else {
            updateSetupColumnTitle();
        }

        updatePosList();
    }

    @Override
    protected void resetFilters() {
        // Same state reset as onFiltersReset, but without reloading the list.
        super.resetFilters();
        mFilterStateHolder.resetDefaultFiltering();
    }

    @Override
    public boolean filterValidate(String sqlFilterExpression) {
        String beforeValidation = mFilterStateHolder.getCustomFilter();
        // The candidate SQL is swapped into the holder only long enough to validate the whole
        // query, then the previous value is restored. Null or unchanged input counts as valid
        // without a database check.
        if (sqlFilterExpression != null && !TextUtils.equals(sqlFilterExpression, beforeValidation)) {
            mFilterStateHolder.setCustomFilter(sqlFilterExpression);
            boolean result = DbPosEquipment.validatePosDataQuery(mOutletId, mSessionId, mFilterStateHolder);
            mFilterStateHolder.setCustomFilter(beforeValidation);
            return result;
        }
        return true;
    }

    @Override
    public String getFilterSqlExpression() {
        // Delegates to the adapter, which returns mCmd's filter text.
        return mAdapter.getSqlFilterExpression();
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    public void onRefreshList() {
        // Unlike updatePosList, this does not re-prepare mCmd, so filter changes made since the
        // last update are not applied.
        mAdapter.update(true, false);
    }

    private DbPosEquipment.DbPosDataCmd mCmd;

    private void updatePosList() {
        // Order matters: mCmd must be re-prepared before the adapter reloads, because the
        // adapter's queryForItems reads from mCmd. The selection is re-applied afterwards.
        mCmd.update(mOutletId, mSessionId, mFilterStateHolder);
        mAdapter.update(true, true);
        onItemSelected(mSelectedPosition);
    }

    private void updateColumnTitles(View view) {
        // In materials mode only the name and, in enhanced mode, confirmed columns show. In
        // equipment mode, enhanced shows existing and confirmed, while non-enhanced shows setup
        // and ordered. The removed column is always hidden.
        view.findViewById(R.id.frg_pos_equipment_name_column).setVisibility(mFilterStateHolder.getPosTypeFilterOn() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.frg_pos_equipment_existing_column_container).setVisibility(!mFilterStateHolder.getPosTypeFilterOn() && mIsOldPosEnhanced ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.frg_pos_equipment_removed_column).setVisibility(View.GONE);
        view.findViewById(R.id.frg_pos_equipment_confirmed_column).setVisibility(mIsOldPosEnhanced ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.frg_pos_equipment_setup_column_container).setVisibility(!mFilterStateHolder.getPosTypeFilterOn() && !mIsOldPosEnhanced ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.frg_pos_equipment_ordered_column).setVisibility(mFilterStateHolder.getPosTypeFilterOn() || mIsOldPosEnhanced ? View.GONE : View.VISIBLE);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_title;
    }

    /**
     * Used only in enhanced mode. It stacks the activity title over a clickable subtitle that
     * switches between equipment and materials.
     */
    private View getPosTypeSpinnerCustomView() {
        LinearLayout customView = new LinearLayout(getActivity());
        customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        customView.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(getActivity());
        String actName = DbActivityTemplates.getLocalizedActName(getActivityId());
        if (TextUtils.isEmpty(actName)) {
            title.setText(R.string.label_pos_title);
        } else {
            title.setText(actName);
        }
        title.setSingleLine();
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextViewCompat.setTextAppearance(title, R.style._TextAppearance_Toolbar_Title);
        title.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));

        mPosTypeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextViewCompat.setTextAppearance(mPosTypeView, R.style.TextAppearance_Widget_AppCompat_Toolbar_Subtitle);
        mPosTypeView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        mPosTypeView.setText(mFilterStateHolder.getPosTypeFilterOn() ? R.string.label_pos_filter_type_materials : R.string.label_pos_filter_type_equipment);
        mPosTypeView.setSingleLine(true);
        mPosTypeView.setEllipsize(TextUtils.TruncateAt.END);
        mPosTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable._ic_ab_arrow_drop_down, 0);
        mPosTypeView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mPosTypeView.setOnClickListener((View v) -> {
            // The popup is built on the first click and reused afterwards.
            if (mPosTypePopup == null) {
                LinearLayout posTypePopupContainer = new LinearLayout(getActivity());
                posTypePopupContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                posTypePopupContainer.setOrientation(LinearLayout.VERTICAL);

                TextView equipment = initPosTypeItem(R.string.label_pos_filter_type_equipment);
                equipment.setOnClickListener((view) -> {
                    // Each item changes mode only when it is not already active; both dismiss the
                    // popup.
                    if (mFilterStateHolder.getPosTypeFilterOn()) {
                        mFilterStateHolder.setPosTypeFilterOn(!mFilterStateHolder.getPosTypeFilterOn());
                        mPosTypeView.setText(R.string.label_pos_filter_type_equipment);
                        updateColumnTitles(getView());
                        updatePosList();
                    }
                    mPosTypePopup.dismiss();
                });

                View separator = new View(getActivity());
                separator.setBackgroundColor(getResources().getColor(R.color._color_black_150));

                TextView materials = initPosTypeItem(R.string.label_pos_filter_type_materials);
                materials.setOnClickListener((view) -> {
                    if (!mFilterStateHolder.getPosTypeFilterOn()) {
                        mFilterStateHolder.setPosTypeFilterOn(!mFilterStateHolder.getPosTypeFilterOn());
                        mPosTypeView.setText(R.string.label_pos_filter_type_materials);
                        updateColumnTitles(getView());
                        updatePosList();
                    }
                    mPosTypePopup.dismiss();
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                posTypePopupContainer.addView(equipment, params);

                // The separator is one density-independent pixel, rounded; density 2.0 gives 2
                // pixels.
                float density = getResources().getDisplayMetrics().density;
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(density));
                posTypePopupContainer.addView(separator, params);

                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                posTypePopupContainer.addView(materials, params);

                mPosTypePopup = new PopupWindow(posTypePopupContainer, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                mPosTypePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.c__dialog_full));
            }

            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // The x coordinate is halved: a subtitle at x = 200 opens the popup at x = 100, level
            // with the subtitle's top.
            mPosTypePopup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, location[0] / 2, location[1]);
        });

        customView.addView(title);
        customView.addView(mPosTypeView);

        return customView;
    }

    /**
     * A popup row with the list-row selector background and equal base padding on all sides.
     */
    private TextView initPosTypeItem(int id) {
        TextView item = new TextView(getActivity());
        item.setText(id);
        item.setBackgroundResource(R.drawable.c__row_selector);
        int padding = getResources().getDimensionPixelSize(R.dimen._base_padding_lr);
        item.setPadding(padding, padding, padding, padding);
        return item;
    }

    private void initSetupColumn() {
        mSetupColumnHeader = mView.findViewById(R.id.frg_pos_equipment_setup_column);
        mSetupColumnHeaderIcon = mView.findViewById(R.id.frg_pos_equipment_setup_column_image);

        // Clicking the setup header toggles the holder and the matching toolbar checkbox together.
        // The container is visible only outside enhanced mode, which is when the setup filter is
        // built.
        mView.findViewById(R.id.frg_pos_equipment_setup_column_container).setOnClickListener((v) -> {
            onCalcClose();
            mFilterStateHolder.setSetupFilterEnabled(!mFilterStateHolder.isSetupFilterEnabled());
            getFilter(FILTER_SETUP_ID).setSelected(mFilterStateHolder.isSetupFilterEnabled());
            refreshFiltersList();
            updateSetupColumnTitle();
            updatePosList();
        });
    }

    private void updateSetupColumnTitle() {
        // The null guard lets getFiltersList call this before onCreateView has found the header.
        if (mSetupColumnHeader != null) {
            mSetupColumnHeaderIcon.setImageResource(mFilterStateHolder.isSetupFilterEnabled()
                    ? R.drawable._ic_filter_on
                    : R.drawable._ic_filter_off);
            mSetupColumnHeader.setTypeface(null, mFilterStateHolder.isSetupFilterEnabled() ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /**
     * If there are equipments with finishing contracts, shows a dialog with the list of them,
     * then the repaired equipment dialog
     */
    private void showReminderDialogs() {
        // Skipped when there is no session, or when the stored id for this session equals
        // DIALOG_ID_FINISHING_CONTRACTS.
        if (mSessionId == null || SharedPrefsHlpr.getInt(LAST_SHOWN_DIALOG_ID + mSessionId, 0) == DIALOG_ID_FINISHING_CONTRACTS) {
            return;
        }

        // Both messages are read up front; a non-null repaired message decides whether the
        // repaired dialog follows.
        String contractsFinishMsg = PosFinishingContractsInfoProvider.getFinishingReminderMessage(mOutletId);
        String repairedMsg = DbPosRepairs.getRepairedMsg(mOutletId);
        if (contractsFinishMsg != null) {
            mPosListViewModel.setDialogShown(true);
            mPosListViewModel.setLastShownDialogId(DIALOG_ID_FINISHING_CONTRACTS);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
            builder.setMessage(Html.fromHtml(contractsFinishMsg));
            // Confirming the contracts dialog chains to the repaired-equipment dialog when there
            // is one.
            builder.setPositiveButton(R.string.label_ok, (DialogInterface dialog, int which) -> {
                mPosListViewModel.setDialogShown(false);
                dialog.dismiss();
                if (repairedMsg != null) {
                    showRepairedEquipmentDialog();
                }
            });

            builder.setOnDismissListener((DialogInterface dialog) -> {
                mPosListViewModel.setDialogShown(false);
                // Storing the id per session keeps the reminder from reappearing in the same
                // session.
                SharedPrefsHlpr.putInt(LAST_SHOWN_DIALOG_ID + mSessionId, mPosListViewModel.getLastShownDialogId());
            });
            builder.show();
        } else {
            if (repairedMsg != null) {
                showRepairedEquipmentDialog();
            }
        }
    }

    private void showRepairedEquipmentDialog() {
        // Not shown again once this session has stored the repaired-equipment id.
        if (SharedPrefsHlpr.getInt(LAST_SHOWN_DIALOG_ID + mSessionId, 0) == DIALOG_ID_REPAIRED_EQUIPMENT) {
            return;
        }

        mPosListViewModel.setDialogShown(true);
        mPosListViewModel.setLastShownDialogId(DIALOG_ID_REPAIRED_EQUIPMENT);
        // Reuses the request-confirmation builder, so this dialog also offers going to requests or
        // cancelling.
        AlertDialog.Builder builder = createNeedRequestConfirmationDialog(DbPosRepairs.getRepairedMsg(mOutletId));
        builder.setOnDismissListener((DialogInterface dialog) -> {
            mPosListViewModel.setDialogShown(false);
            SharedPrefsHlpr.putInt(LAST_SHOWN_DIALOG_ID + mSessionId, mPosListViewModel.getLastShownDialogId());
        });
        builder.show();
    }

    private void showNeedRequestConfirmationDialog() {
        // Unlike the reminders, this dialog is not recorded in shared preferences, so it is never
        // suppressed across sessions.
        mPosListViewModel.setDialogShown(true);
        mPosListViewModel.setLastShownDialogId(DIALOG_ID_NEED_REQUESTS_CONFIRMATION);
        AlertDialog.Builder builder = createNeedRequestConfirmationDialog(DbPosRepairs.getNeedConfirmationMsg(mOutletId));
        builder.setOnDismissListener((DialogInterface dialog) -> {
            mPosListViewModel.setDialogShown(false);
        });
        builder.show();
    }

    @NonNull
    private AlertDialog.Builder createNeedRequestConfirmationDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        builder.setMessage(Html.fromHtml(message));
        builder.setPositiveButton(R.string.label_pos_go_to_requests, (DialogInterface dialog, int which) -> {
            // go to requests activity
            int posId = DbPosRepairs.getFirstInventoryPosId(mOutletId);
            Intent requestPosIntent = new Intent(getActivity().getApplicationContext(), PosRepairRequestActivity.class);
            requestPosIntent.putExtra("pos_id", posId);
            requestPosIntent.putExtra("outlet_id", mOutletId);
            requestPosIntent.putExtra("is_write_off_state", writeOffTechnicalConditionID);
            getActivity().startActivity(requestPosIntent);
        });
        builder.setNegativeButton(R.string.label_pos_cancel_request, (DialogInterface dialog, int which) -> {
            dialog.dismiss();
        });
        return builder;
    }

    /**
     * Shown when saving is refused because unconfirmed equipment remains; dismissing it only
     * clears the view-model flag.
     */
    private void showUnconfirmedPosDialog() {
        mPosListViewModel.setDialogShown(true);
        mPosListViewModel.setLastShownDialogId(DIALOG_ID_UNCONFIRMED_EQUIPMENT);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        builder.setMessage(R.string.msg_pos_cant_save);
        builder.setPositiveButton(R.string.label_ok, null);
        builder.setOnDismissListener((DialogInterface dialog) -> {
            mPosListViewModel.setDialogShown(false);
        });
        builder.show();
    }

    private void showExitOutletPosDialog() {
        mPosListViewModel.setDialogShown(true);
        mPosListViewModel.setLastShownDialogId(DIALOG_ID_EXIT_OUTLET_EQUIPMENT);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        builder.setMessage(R.string.msg_cancel_equipment);
        // Confirming discards the edit session and closes the screen; Cancel leaves everything as
        // it is.
        builder.setPositiveButton(R.string.label_ok, (DialogInterface dialog, int which) -> {
            DbPosEquipment.cancelEditSession();
            dialog.dismiss();
            getActivity().finish();
        });

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setOnDismissListener((DialogInterface dialog) -> {
            mPosListViewModel.setDialogShown(false);
        });
        builder.show();
    }

    private void showPosWithQRNotExistsDialog() {
        mPosListViewModel.setDialogShown(true);
        mPosListViewModel.setLastShownDialogId(DIALOG_ID_POS_WITH_QR_NOT_EXISTS);
        // The scanned code comes from the view model, so the message survives when the dialog is
        // reopened after recreation.
        new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setMessage(getString(R.string.msg_pos_with_qrcode_not_found, mPosListViewModel.getScannedQR()))
                .setPositiveButton(getString(R.string.button_ok), null)
                .setOnDismissListener((DialogInterface dialog) -> {
                    mPosListViewModel.setDialogShown(false);
                }).show();
    }

    private void initExistingColumn() {
        mExistingColumnHeader = mView.findViewById(R.id.frg_pos_equipment_existing_column);
        mExistingColumnHeaderIcon = mView.findViewById(R.id.frg_pos_equipment_existing_column_image);
        // Clicking the existing header toggles hide-not-installed and syncs the toolbar checkbox.
        // The container is visible only in enhanced mode, which is when FILTER_EXIST_ID is built.
        mView.findViewById(R.id.frg_pos_equipment_existing_column_container).setOnClickListener((v) -> {
            onCalcClose();
            mFilterStateHolder.setHideNonInstalled(!mFilterStateHolder.isHideNotInstalled());
            updateExistingColumnTitle();
            getFilter(FILTER_EXIST_ID).setSelected(mFilterStateHolder.isHideNotInstalled());
            refreshFiltersList();
            updatePosList();
        });
    }

    private void updateExistingColumnTitle() {
        // Safe to call before onCreateView: nothing is drawn until the header has been found.
        if (mExistingColumnHeader != null) {
            mExistingColumnHeaderIcon.setImageResource(mFilterStateHolder.isHideNotInstalled()
                    ? R.drawable._ic_filter_on
                    : R.drawable._ic_filter_off);
            mExistingColumnHeader.setTypeface(null, mFilterStateHolder.isHideNotInstalled() ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Selection and scanned-code flags are re-applied on every resume. A stale list is
        // reloaded once, with the flag cleared first.
        mListView.setSelection(mSelectedPosition);
        mAdapter.updateExistsScannedCodes();
        mAdapter.setSelection(mSelectedPosition);
        if (mUpdatePosListData) {
            mUpdatePosListData = false;
            updatePosList();
        }
    }

    @Override
    public void onPause() {
        // Closes the number pad so it does not stay open over a paused screen.
        onCalcClose();
        super.onPause();
    }

    @Override
    public void onDetailsClick(int position) {
        // The row is selected first so showDetailFragment can read its id from the adapter.
        onItemSelected(position);
        showDetailFragment();
    }

    public void onItemSelected(int position) {
        mSelectedPosition = position;
        mAdapter.setSelection(position);
    }

    private void showDetailFragment() {
        // -1 means no equipment is selected, and then nothing opens.
        if (mAdapter.getSelectedPosId() != -1) {
            Logger.log(Event.PosListSupervisor, com.solroren.sw.corelib.logging.Activity.Click);
            Intent intent = new Intent(getActivity(), PosDetailsActivity.class);
            intent.putExtra("OUTLET_ID_KEY", mOutletId);
            intent.putExtra("POS_ID_KEY", mAdapter.getSelectedPosId());
            getActivity().startActivity(intent);
        }
    }

    private void initTooltipContainer() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        // Each UPL becomes one tinted row. The priority name is appended only when the UPL has
        // more than one priority, for example "Name (Priority)".
        List<UplLastSoldDetails.UPLDescription> uplList = UplLastSoldDetails.getUplDescriptionList(-1, mOutletId, EUplObjectType.eUplObjectTypePos.getValue(), false);
        for (int i = 0; i < uplList.size(); i++) {
            UplLastSoldDetails.UPLDescription uplDescription = uplList.get(i);
            mUplListContainer.addView(uplLastSoldDetailsTextView(params,
                    uplDescription.uplName + (uplDescription.uplPriorityCount > 1 ? " (" + uplDescription.uplPriorityName + ")" : ""),
                    R.drawable.icon_priority_lists, uplDescription.uplHighlightColor));
        }

        mIsUplTooltipContainerEmpty = uplList.size() == 0;
    }

    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams params,
                                                String text,
                                                int drawableResource,
                                                int color) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(params);
        textView.setText(text);

        // mutate gives this row its own drawable state, so the MULTIPLY tint is not shared with
        // other uses of the same icon.
        Drawable drawable = getResources().getDrawable(drawableResource);
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        return textView;
    }

    @Override
    public boolean onCalcClose() {
        // Returns the adapter's answer to whether a number pad was closed.
        return mAdapter.closeCalc();
    }

    /**
     * Registered during construction, since activity-result launchers must be registered before
     * the fragment is created. The scan-method preference is therefore read only once here.
     */
    private ActivityResultLauncher<Intent> scanQrResultLauncher = initZxingScanner();

    // initiate a Zxing Scanner
    @Nullable
    private ActivityResultLauncher<Intent> initZxingScanner() {
        // Any scan method other than 0 uses the ZXing scanner. Results other than RESULT_OK are
        // ignored, and null contents show a cancelled toast.
        if (((int) UserPrefs.getObj().USE_SCAN_METHOD.get()) != 0) {
            return registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(), result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            ScanIntentResult scanIntentResult = ScanIntentResult.parseActivityResult(
                                    result.getResultCode(),
                                    result.getData());
                            if (scanIntentResult.getContents() == null) {
                                Toast.makeText(getContext(), getString(R.string.label_request_canceled), Toast.LENGTH_LONG).show();
                            } else {
                                checkScannedQr(scanIntentResult.getContents());
                            }
                        }
                    }
            );
        }

        // With method 0 there is no launcher; startCaptureActivity then uses the Google code
        // scanner instead.
        return null;
    }

    private void startCaptureActivity() {
        // Method 0 uses the Google Play services code scanner. Cancel does nothing, and failures
        // are only logged, with the ML Kit error code when available.
        if (((int) UserPrefs.getObj().USE_SCAN_METHOD.get()) == 0) {
                GmsBarcodeScannerOptions options = new GmsBarcodeScannerOptions.Builder()
                        .enableAutoZoom()
                        .build();

                GmsBarcodeScanning.getClient(getActivity(), options)
                        .startScan()
                        .addOnSuccessListener(
                                barcode -> {
                                    Log.d(TAG, "scanBarCode: " + barcode.getRawValue() + ", DisplayValue: " + barcode.getDisplayValue() + ", Format: " + barcode.getFormat() + ", ValueType: " + barcode.getValueType());
                                    String scaned = barcode.getRawValue();
                                    // The raw value is preferred, with the display value as a
                                    // fallback; a scan with neither is dropped.
                                    if (TextUtils.isEmpty(scaned)) {
                                        scaned = barcode.getDisplayValue();
                                    }
                                    if (!TextUtils.isEmpty(scaned)) {
                                        checkScannedQr(scaned);
                                    }

                                })
                        .addOnCanceledListener(
                                () -> {
                                })
                        .addOnFailureListener(e ->
                                Log.e(TAG, "scanBarCode: " + e.getMessage() + (e instanceof MlKitException ? String.valueOf(((MlKitException) e).getErrorCode()) : ""), e));

        } else {
            // No scan starts if no launcher was registered when the fragment was built.
            if (scanQrResultLauncher != null) {
                ScanOptions opt = new ScanOptions();
                opt.setOrientationLocked(false);
                scanQrResultLauncher.launch(new ScanContract().createIntent(getContext(), opt));
            }
        }
    }
    @Override
    public void checkScannedQr(String scanCode) {
        // The scan mode is fixed by mPosId at the time the result arrives and kept in the view
        // model for the adapter's image refresh.
        mPosListViewModel.setUpdateOnlyScannedQR(mPosId > -1);
        mAdapter.updateOnlyScannedQRImages(mPosListViewModel.isUpdateOnlyScannedQR());
        boolean updated;
        if (mPosListViewModel.isUpdateOnlyScannedQR()) {
            updated = setScanCodeToItem(scanCode);
        } else {
            updated = addScanCode(scanCode);
            // In free mode a code that matches no equipment also shows the not-found dialog,
            // whether or not it was newly recorded.
            if (DbInventorization.notExistsPOSWithQr(scanCode)) {
                mPosListViewModel.setScannedQR(scanCode);
                showPosWithQRNotExistsDialog();
            }
        }

        // A stored code or an open dialog marks the list stale. Otherwise the code is a duplicate:
        // for example, with mPosId 12 and the code already on other equipment, only the toast
        // appears.
        if (updated || mPosListViewModel.isDialogShown()) {
            mUpdatePosListData = true;
        } else {
            showQRAlreadyExistToast();
        }
    }

    private void showQRAlreadyExistToast() {
        Toast.makeText(getContext(), com.solroren.sw.SWE.R.string.msg_pos_qr_already_assign_to_pos, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean addScanCode(String scanCode) {
        // A duplicate code returns false with no writes. A unique one is stored with type 0, no
        // item and no extra data, then marked as existing, and the adapter's scanned-code flags
        // are refreshed.
        if (DbScannedCodes.isQRUnique(scanCode, EReportActivity.svm_POSEquipment.getEnvValue(), -1, null)) {
            DbScannedCodes.addScanCode(scanCode, EReportActivity.svm_POSEquipment.getEnvValue(), 0, -1, null);
            DbLocalPos.setItemExistenceCode(scanCode);
            mAdapter.updateExistsScannedCodes();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean setScanCodeToItem(String scanCode) {
        // UNION covers codes on both the edited and the stored equipment tables and removes
        // duplicates, so a code used in either blocks assignment.
        String scannedQRCodesQuery = "SELECT ScanCode FROM tblPOS_E WHERE ScanCode IS NOT NULL UNION SELECT ScanCode FROM tblPOS WHERE ScanCode IS NOT NULL";
        if (!isQRAlreadyExistIn(scannedQRCodesQuery, scanCode)) {
            // The code is written to the target item and also recorded as a scanned code; the
            // result of addScanCode does not change this method's return value.
            DbLocalPos.setItemScanCode(mPosId, scanCode);
            addScanCode(scanCode);
            return true;
        } else {
            return false;
        }


    }

    private boolean isQRAlreadyExistIn(String query, String scanCode) {
        // Loads every existing code into memory and searches that list linearly.
        return getExistingQRCodes(query)
                .contains(scanCode);
    }

    private List<String> getExistingQRCodes(String query) {
        List<String> qrCodeList = new ArrayList<>();
        // try-with-resources closes the cursor even when reading fails.
        try (Cursor cursor = MainDbProvider.query(query)) {
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("ScanCode");
                qrCodeList.add(cursor.getString(columnIndex));
            }
        }
        return qrCodeList;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the scan action is handled. A missing QR_ID gives -1, which makes the scan
            // record a free code.
            if (intent.getAction().equals("Scan_Qr_Pos_Equipment")) {
                mPosId = intent.getIntExtra("QR_ID", -1);
                startCaptureActivity();
            }
        }
    };
}
