/*
 * Shows the equipment inventory of one warehouse for the current session and lets the user add,
 * edit, delete, open details for and scan codes onto items, with filtering, sorting, debounced
 * search, a summary header and Bluetooth LE label scanning. A single ListStateHolder carries the
 * filter, sort and search state; the handlers write into it and then call updateList, which
 * re-runs the DbPosListCmd query before telling the adapter to redraw. The warehouse id must be
 * resolved before the list, the BLE helper and the summary are built, because each of them queries
 * by it. Every child activity is started with the INVENTORY_DETAILS request code, so one branch of
 * onActivityResult handles all of their results. Scan input comes either from the ML Kit code
 * scanner or from a ZXing activity, chosen by the USE_SCAN_METHOD preference.
 */
package com.solroren.sw.supervisor.inventorization;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;
import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.java.Consumer;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.search.ISearchStopperListener;
import com.solroren.sw.corelib.ui.toolbar.search.SearchStopperThread;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteFragment;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.inventorization.bluetooth.BluetoothLEScanActivity;
import com.solroren.sw.supervisor.inventorization.bluetooth.BluetoothScannerHelper;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;
import com.solroren.sw.supervisor.inventorization.db.DbSummaryInventorization;
import com.solroren.sw.supervisor.inventorization.details.InventoryDetailsActivity;
import com.solroren.sw.supervisor.inventorization.edit.InventoryEditActivity;
import com.solroren.sw.supervisor.inventorization.filters.EquipmentFilterAdapter;
import com.solroren.sw.supervisor.inventorization.filters.EquipmentFilterModel;
import com.solroren.sw.supervisor.inventorization.utils.ListStateHolder;
import com.solroren.sw.supervisor.inventorization.widget.InventoryPosEquipmentStatusDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

/**
 * Implements ISearchStopperListener so the debounce thread can call performSearch, and
 * IOnResizeListener so the summary header can report size changes through onResize.
 */
public class InventorizationFragment extends EventExecuteFragment implements ISearchStopperListener, SummaryFragment.IOnResizeListener {
    public static final String KEY_WAREHOUSE_ID = "key_warehouse_id";
    public static final int POS_CATEGORIES_ALL = 100;

    private static final String TAG = "InventorizationFragment";
    private static final String FILTER_TAG = "InventorizationFragment.FILTER_TAG";
    /**
     * Stands in for a missing posId, both when re-reading a row and when a scan targets an item
     * with no point of sale; with this value the scan code is not written to DbLocalPos.
     */
    private static final int UNKNOWN_ID = -1;
    private static final int LOADER_ID_LISTVIEW = 5;
    /**
     * One request code is shared by the details, edit and add activities, so their results are not
     * told apart by code.
     */
    private static final int INVENTORY_DETAILS = 101;

    public static final String BUNDLE_KEY_DELETION_ID = "bundle_key_deletion_id";
    public static final String BUNDLE_KEY_LIST_STATE = "BUNDLE_KEY_LIST_STATE";
    private static final String BUNDLE_POS_ID = "BUNDLE_POS_ID";
    private static final String BUNDLE_INVENTORY_ID = "BUNDLE_INVENTORY_ID";
    private static final String BUNDLE_SELECTED_POSITION = "SELECTED_POSITION";
    private static final String BUNDLE_CATEGORY_MODE = "BUNDLE_CATEGORY_MODE";
    private static final String EQUIPMENT_WITH_NO_STATUS_DIALOG_TAG = "EquipmentWithNoStatusAvailableDialog.TAG";

    /**
     * Stays null until initWarehouseIdAndCategoryMode or a restore sets it; initEquipmentList does
     * nothing while it is null, which leaves the adapter and dbPosListCmd null as well.
     */
    private String mWarehouseId = null;
    private ListViewEmpty mListView;
    private InventorizationAdapter mAdapter;
    private String mInventoryId;
    /**
     * Shared filter, sort and search state. It is handed to both the DB command and the adapter
     * and is parcelled across recreation.
     */
    private ListStateHolder mListState;
    /**
     * Debounce thread for search input; performSearch clears it so the next query change creates a
     * new one.
     */
    private SearchStopperThread mThread;
    /**
     * Id of the equipment waiting for delete confirmation. It is saved in the bundle so the dialog
     * can be shown again after recreation, and the dialog's dismiss listener clears it.
     */
    private String mDeletionId;
    private String mSessionId;
    private DataBridge mBlueBookHlp;
    private Integer eventPosition = null;
    private BluetoothScannerHelper mBLEHelper;

    /**
     * mPosId and mInventoryId identify the item a row-level scan is for. They are set before the
     * scanner opens and saved in the bundle, because the ZXing result can arrive after the
     * fragment was recreated.
     */
    private int mPosId;
    private int mPosCategoryMode;
    private boolean mIsReviewMode;
    /**
     * Query command behind the adapter; updateList re-runs it with the current list state.
     */
    private DbInventorization.DbPosListCmd dbPosListCmd;

    /**
     * Handed to the adapter so it can rebuild the summary header through initSummary.
     */
    IRefreshSummaryListener mRefreshSummaryListener = this::initSummary;
    private Consumer<String> qrPosScannedAction;
    /**
     * Row to mark as selected when the list is built; -1 means no selection.
     */
    int selectedPosition = -1;
    /**
     * Both launchers are registered while the fragment is being constructed, as
     * registerForActivityResult requires. Each is null when USE_SCAN_METHOD was 0 at that point,
     * and the ML Kit scanner is used instead.
     */
    private ActivityResultLauncher<Intent> scanQrResultLauncher = initZxingScanner();
    private ActivityResultLauncher<Intent> toolbarScanQrResultLauncher = initToolbarZxingScanner();

    @Override
    protected String getActivityId() {
        // This id is used to look up the localized toolbar title in onCreateView.
        return "svm_WarehousePosInventory";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes. The bundle branch below restores state
        // when the fragment is rebuilt from saved state.
        setRetainInstance(true);

        if (savedInstanceState == null) {
            mListState = new ListStateHolder();
        } else {
            mListState = savedInstanceState.getParcelable(BUNDLE_KEY_LIST_STATE);
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_inventorization, null);
        setHasOptionsMenu(true);
        parent.addView(view);
        mListView = view.findViewById(R.id.frg_inventorization_listview);

        // When no localized activity name exists, the fixed inventorization title is used instead.
        String title = DbActivityTemplates.getLocalizedActName(getActivityId());
        if (TextUtils.isEmpty(title)) {
            mFragmentToolbar.setTitle(R.string.label_mk_inventorization_title);
        } else {
            mFragmentToolbar.setTitle(title);
        }

        // Review mode hides the add button, disables QR scanning and makes warehouse and list
        // queries use the session given in the intent.
        mIsReviewMode = getActivity().getIntent().getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);
        initFab(view);

        mSessionId = getActivity().getIntent().getStringExtra("EXTRAS_SESSION_ID");
        if (savedInstanceState == null) {
            initWarehouseIdAndCategoryMode();
            initSummary();
        } else {
            mInventoryId = savedInstanceState.getString(BUNDLE_INVENTORY_ID);
            mPosCategoryMode = savedInstanceState.getInt(BUNDLE_CATEGORY_MODE);
            mPosId = savedInstanceState.getInt(BUNDLE_POS_ID);
            mWarehouseId = savedInstanceState.getString(KEY_WAREHOUSE_ID);
            // On restore the BLE helper is rebuilt from the saved bundle through its onCreate
            // rather than through initBLE as on first creation.
            mBLEHelper = new BluetoothScannerHelper(this, mWarehouseId);
            selectedPosition = savedInstanceState.getInt(BUNDLE_SELECTED_POSITION);
            mBLEHelper.onCreate(savedInstanceState);
            initEquipmentList();
            initSummary();
            // Does nothing when no deletion was pending, so the confirmation dialog returns only
            // if it was open when the state was saved.
            showConfirmationDialog(savedInstanceState.getString(BUNDLE_KEY_DELETION_ID));

            // A summary dialog that the child FragmentManager restored gets fresh summary data and
            // this fragment as its listener again.
            SummaryDialogFragment summaryDialogFragment = (SummaryDialogFragment) getChildFragmentManager().
                    findFragmentByTag("SummaryDialogFragment");
            if (summaryDialogFragment != null) {
                summaryDialogFragment.setSummaryData(DbSummaryInventorization.
                        getSummary(mWarehouseId, mSessionId, mIsReviewMode, mPosCategoryMode));
                summaryDialogFragment.setListener(this);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBlueBookHlp = ModuleManager.getInstance().getDataBridge("BlueBookSvm");
        mBlueBookHlp.putObject("context", getActivity());
        mBlueBookHlp.put("onCreateActivity", savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.InventorizationWarehouse, Activity.Open);
        } else if(mListState != null) {
            Bundle b = getArguments();
            b.putString("BUNDLE_KEY_SEARCH_STRING", mListState.mSearchQuery);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_mk_inventorization_title;
    }

    /**
     * Warehouse id first: the BLE helper and the equipment list both take it, so the order of
     * these calls must not change.
     */
    private void initWarehouseIdAndCategoryMode() {
        mWarehouseId = mIsReviewMode ?
                DbInventorization.getCurrentWarehouseId(mSessionId) :
                DbInventorization.getCurrentWarehouseId();
        mPosCategoryMode = DbInventorization.getPosCategoryMode();
        mBLEHelper = new BluetoothScannerHelper(this, mWarehouseId);
        mBLEHelper.initBLE();
        initEquipmentList();
    }

    /**
     * The button is hidden in review mode. A click opens the edit activity with a null model,
     * which means a new item is created.
     */
    private void initFab(View view) {
        AddFloatingActionButton lastCallFab = view.findViewById(R.id.frg_inventorization_add_fab);
        lastCallFab.setVisibility(mIsReviewMode ? View.GONE : View.VISIBLE);
        lastCallFab.setOnClickListener(view1 -> {
            Logger.log(Event.InventorizationWarehouse, Activity.Click);
            startEditOrAddInventoryActivity(null);
        });
    }

    /**
     * Contract initialization
     */
    private ActivityResultLauncher<Intent> initZxingScanner() {
        if ((int) UserPrefs.getObj().USE_SCAN_METHOD.get() != 0) {
            return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == android.app.Activity.RESULT_OK) {
                            ScanIntentResult scanResult = ScanIntentResult.parseActivityResult(result.getResultCode(), result.getData());
                            if (scanResult.getContents() == null) {
                                Toast.makeText(getContext(), getString(R.string.label_request_canceled), Toast.LENGTH_LONG).show();
                            } else {
                                String scanCode = scanResult.getContents();
                                if (!TextUtils.isEmpty(scanCode)) {
                                    if (!DbInventorization.isScanCodeFound(scanCode, mWarehouseId)) {
                                        if (mPosId != UNKNOWN_ID)
                                            DbLocalPos.setItemScanCode(mPosId, scanCode);
                                        DbInventorization.updateInventoryItem(mInventoryId, scanCode);
                                    } else {
                                        Toast.makeText(getContext(), R.string.msg_pos_qr_already_scanned, Toast.LENGTH_LONG).show();
                                    }
                                    updateList(true, false);
                                }
                            }
                        }
                    });
        } else {
            return null;
        }
    }

    /**
     * Инициализация списка оборудования
     */
    private void initEquipmentList() {
        if (mWarehouseId == null) {
            Log.e("ERROR", "Warehouse inventorization, mWarehouseId = null");
            return;
        }
        dbPosListCmd = DbInventorization.getEquipmentList(mWarehouseId, mSessionId,
               mIsReviewMode, mPosCategoryMode, mListState);
        mAdapter = new InventorizationAdapter(this, mWarehouseId, mListView, mIsReviewMode, mRefreshSummaryListener) {
            @Override
            protected List<InventorizationModel> queryForItems() {
                return dbPosListCmd.getItems();
            }

            @Override
            protected InventorizationModel queryForItem(int position) {
                InventorizationModel model = getItem(position);
                return dbPosListCmd.getItem(model != null && model.posId != null ? model.posId : UNKNOWN_ID);
            }
        };
        mAdapter.setListStateHolder(mListState);

        mAdapter.setStartDetailsAction(this::startDetails);
        mAdapter.setEditAction(this::startEditOrAddInventoryActivity);
        mAdapter.setDeleteAction(this::showConfirmationDialog);
        // The target ids are stored before the scan starts because the scan callbacks read them
        // from the fields and not from this model.
        mAdapter.setScanQRAction(model -> {
            mPosId = model.posId != null ? model.posId : UNKNOWN_ID;
            mInventoryId = model.invId;
            // A USE_SCAN_METHOD of 0 selects the ML Kit code scanner; any other value selects the
            // ZXing activity through the launcher.
            if ((int) UserPrefs.getObj().USE_SCAN_METHOD.get() == 0) {
                GmsBarcodeScannerOptions options =
                        new GmsBarcodeScannerOptions.Builder()
                                .enableAutoZoom()
                                .build();
                GmsBarcodeScanner scanner = GmsBarcodeScanning.getClient(getActivity(), options);

                scanner
                        .startScan()
                        .addOnSuccessListener(
                                barcode -> {
                                    String scanCode = barcode.getRawValue();
                                    Log.d("InventorizationFragment", "scanBarCode: " + barcode.getRawValue() +
                                            ", DisplayValue: " + barcode.getDisplayValue() +
                                            ", Format: " + barcode.getFormat() +
                                            ", ValueType: " + barcode.getValueType());
                                    // If the raw value is empty, the display value is used. If
                                    // both are empty, nothing is stored and the list is not
                                    // refreshed.
                                    if (TextUtils.isEmpty(scanCode)) {
                                        scanCode = barcode.getDisplayValue();
                                    }
                                    if (!TextUtils.isEmpty(scanCode)) {
                                        if (!DbInventorization.isScanCodeFound(scanCode, mWarehouseId)) {
                                            if (mPosId != UNKNOWN_ID)
                                                DbLocalPos.setItemScanCode(mPosId, scanCode);
                                            DbInventorization.updateInventoryItem(mInventoryId, scanCode);
                                        } else {
                                            Toast.makeText(getContext(), R.string.msg_pos_qr_already_scanned, Toast.LENGTH_LONG).show();
                                        }
                                        updateList(true, false);
                                    }
                                })
                        .addOnCanceledListener(() -> {
                            // Task canceled
                            updateList(true, false);
                        })
                        .addOnFailureListener(
                                e -> Log.e(TAG, "scanBarCode: " + e.getMessage() + (e instanceof MlKitException ? String.valueOf(((MlKitException) e).getErrorCode()) : ""), e));
            } else if (scanQrResultLauncher != null) {
                scanQrResultLauncher.launch(new ScanContract()
                        .createIntent(getContext(), new ScanOptions().setOrientationLocked(false)));
            }
        });
        mListView.setAdapter(mAdapter);
        // Opens details for the tapped row and marks it as selected, so the highlight is there
        // when the user comes back.
        mAdapter.setOnItemClickListener((view, model, position) -> {
            startDetails(model);
            mAdapter.onSelectedPositionChanged(position);
        });
        mAdapter.onSelectedPositionChanged(selectedPosition);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add(0, R.id.order_menu_action_bar_edit_summary, 0, R.string.label_sw_actionbar_v5_total);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
        item = menu.add(0, R.id.equipment_menu_action_bar_qr_codes, 0, R.string.label_mk_pos_qr_code_hint);
        item.setIcon(R.drawable.ic_qr);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);

        item.setEnabled(!mIsReviewMode);

        if (UserPrefs.getObj().USE_SCAN_BLUETOOTH_LABELS.get()) {
            item = menu.add(0, R.id.inventorization_menu_action_bar_ble, 0, R.string.label_outlet_menu_ble_scan);
            item.setIcon(R.drawable._ic_ab_bt_find)
                    .setEnabled(BluetoothLEUtils.isBLESupport());
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (DbReport.hasReportForActivity(EReportActivity.svm_WarehousePosInventory.getActValue())) {
            item = menu.add(0, R.id.inventorization_menu_action_bar_report, 0, R.string.svm_navigation_inventory);
            item.setIcon(R.drawable._ic_ab_html_report);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        super.onCreateToolbarMenu(menu, inflater);
        item = menu.add(0, R.id.ab_activity_comment, 0, R.string.label_comment_comment);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
    }

    /**
     * Handles a ZXing result for a toolbar scan, which is not tied to a row. A code unknown in
     * this warehouse opens the edit activity to create new equipment with that code. A known code
     * loads the matching equipment and opens its details with the code attached, or shows a toast
     * when no equipment matches.
     */
    private ActivityResultLauncher<Intent> initToolbarZxingScanner() {
        if ((int) UserPrefs.getObj().USE_SCAN_METHOD.get() != 0) {
            return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == android.app.Activity.RESULT_OK) {
                            ScanIntentResult scanResult = ScanIntentResult.parseActivityResult(result.getResultCode(), result.getData());
                            if (scanResult.getContents() == null) {
                                Toast.makeText(getContext(), getString(R.string.label_request_canceled), Toast.LENGTH_LONG).show();
                            } else {
                                String scanCode = scanResult.getContents();
                                if (!TextUtils.isEmpty(scanCode)) {
                                    if (!DbInventorization.isScanCodeFound(scanCode, mWarehouseId)) {
                                        startActivityForResult(new Intent(getActivity(), InventoryEditActivity.class).
                                                putExtra("key_model_qr_code", scanCode).
                                                putExtra(KEY_WAREHOUSE_ID, mWarehouseId), INVENTORY_DETAILS);
                                    } else {
                                        InventorizationModel inventory = DbInventorization.getEquipmentByScanCode(mWarehouseId, mSessionId, scanCode);
                                        if (inventory != null) {
                                            // Example: equipment whose result is RESULT_NEW or
                                            // RESULT_NEW_NEED_CHECK keeps that value, while any
                                            // other result becomes RESULT_PRESENT. Only the model
                                            // passed to the details screen changes; nothing is
                                            // written here.
                                            if ((inventory.result != DbInventorization.RESULT_NEW) && (inventory.result != DbInventorization.RESULT_NEW_NEED_CHECK))
                                                inventory.result = DbInventorization.RESULT_PRESENT;

                                            inventory.scanCode = scanCode;
                                            startDetails(inventory);
                                        } else {
                                            Toast.makeText(getContext(), R.string.msg_pos_qr_not_inventory,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        }
                    });
        } else {
            return null;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_activity_comment:
                CommentActivity.start(getContext(), mIsReviewMode, mSessionId);
                return true;
            case R.id.order_menu_action_bar_edit_summary:
                SummaryDialogFragment.getInstance(DbSummaryInventorization
                                .getSummary(mWarehouseId, mSessionId, mIsReviewMode, mPosCategoryMode),
                        true, this).
                        show(getChildFragmentManager(), "SummaryDialogFragment");
                return true;
            case R.id.ab_activity_standard_view:
                // The standard view is handed to the BlueBook bridge with the current session id;
                // this fragment does nothing else for it.
                mBlueBookHlp.put("startFromVisit", DbSession.getCurrentSessionId());
                return true;
            case R.id.inventorization_menu_action_bar_report:
                Intent intentRep = new Intent(getActivity(), ReportActivity.class);
                intentRep.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_WarehousePosInventory.getValue());
                // If the session has no outlet (id 0), the EXTRA_OUTLET_ID from the intent is
                // used, and it defaults to 0 as well.
                long outletId = DbSession.getOutletIdForCurrentSession();
                intentRep.putExtra("BUNDLE_OUTLET_ID", outletId == 0
                        ? getActivity().getIntent().getLongExtra("EXTRA_OUTLET_ID", 0) : outletId);
                intentRep.putExtra("BUNDLE_REPORTS_FRAGMENT_TITLE", R.string.svm_navigation_inventory);
                intentRep.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.svm_WarehousePosInventory.getActValue());
                getActivity().startActivity(intentRep);
                return true;
            case R.id.equipment_menu_action_bar_qr_codes:
                // Clears the row selection because a toolbar scan is not about a particular row.
                mAdapter.onSelectedPositionChanged(-1);
                // Same scan branching as the row scan, but the result either creates new equipment
                // or opens details for existing equipment, and it never writes a code to an item
                // directly.
                if ((int) UserPrefs.getObj().USE_SCAN_METHOD.get() == 0) {
                    GmsBarcodeScannerOptions options =
                            new GmsBarcodeScannerOptions.Builder()
                                    .enableAutoZoom()
                                    .build();
                    GmsBarcodeScanner scanner = GmsBarcodeScanning.getClient(getActivity(), options);

                    scanner
                            .startScan()
                            .addOnSuccessListener(
                                    barcode -> {
                                        String scanCode = barcode.getRawValue();
                                        Log.d("InventorizationFragment", "scanBarCode: " + barcode.getRawValue() +
                                                ", DisplayValue: " + barcode.getDisplayValue() +
                                                ", Format: " + barcode.getFormat() +
                                                ", ValueType: " + barcode.getValueType());
                                        if (TextUtils.isEmpty(scanCode)) {
                                            scanCode = barcode.getDisplayValue();
                                        }
                                        if (!TextUtils.isEmpty(scanCode)) {
                                            if (!DbInventorization.isScanCodeFound(scanCode, mWarehouseId)) {
                                                startActivityForResult(new Intent(getActivity(), InventoryEditActivity.class).
                                                        putExtra("key_model_qr_code", scanCode).
                                                        putExtra(KEY_WAREHOUSE_ID, mWarehouseId), INVENTORY_DETAILS);
                                            } else {
                                                InventorizationModel inventory = DbInventorization.getEquipmentByScanCode(mWarehouseId, mSessionId, scanCode);
                                                if (inventory != null) {
                                                    if ((inventory.result != DbInventorization.RESULT_NEW) && (inventory.result != DbInventorization.RESULT_NEW_NEED_CHECK))
                                                        inventory.result = DbInventorization.RESULT_PRESENT;

                                                    inventory.scanCode = scanCode;
                                                    startDetails(inventory);
                                                } else
                                                    Toast.makeText(getContext(), R.string.msg_pos_qr_not_inventory,
                                                            Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    })
                            .addOnCanceledListener(() -> {
                                // A canceled toolbar scan refreshes without marking equipment as
                                // changed, unlike a canceled row scan.
                                updateList(false, false);
                            })
                            .addOnFailureListener(
                                    e -> Log.e(TAG, "scanBarCode: " + e.getMessage() + (e instanceof MlKitException ? String.valueOf(((MlKitException) e).getErrorCode()) : ""), e));
                } else if (toolbarScanQrResultLauncher != null) {
                    toolbarScanQrResultLauncher.launch(new ScanContract()
                            .createIntent(getContext(), new ScanOptions().setOrientationLocked(false)));
                }
                return true;
            case R.id.inventorization_menu_action_bar_ble:
                // The helper's binding and BLE service are stopped before the BLE scan activity
                // opens, and that activity gets the warehouse id.
                stopBTService();
                startActivity(new Intent(getActivity(), BluetoothLEScanActivity.class)
                        .putExtra("warehouseId", mWarehouseId));
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mBLEHelper.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INVENTORY_DETAILS) {
            if (resultCode == android.app.Activity.RESULT_OK && data != null && data.hasExtra("key_model")) {
                mAdapter.updateModel(data.getParcelableExtra("key_model"));
            }

            updateList(data == null || data.getBooleanExtra("bundle_isnew_equipment", false), false);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Details open with the model, the warehouse and the review flag, and their result returns
     * through onActivityResult.
     */
    private void startDetails(InventorizationModel model) {
        startActivityForResult(new Intent(getActivity(), InventoryDetailsActivity.class).
                        putExtra("key_model", model).
                        putExtra(KEY_WAREHOUSE_ID, mWarehouseId).
                        putExtra("key_review_mode", mIsReviewMode),
                INVENTORY_DETAILS);
    }

    /**
     * A null model opens the activity in add mode, as the FAB and an unknown scanned code both do.
     */
    public void startEditOrAddInventoryActivity(InventorizationModel model) {
        startActivityForResult(new Intent(getActivity(), InventoryEditActivity.class).
                        putExtra("key_model", model).
                        putExtra(KEY_WAREHOUSE_ID, mWarehouseId),
                INVENTORY_DETAILS);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_WAREHOUSE_ID, mWarehouseId);
        outState.putInt(BUNDLE_SELECTED_POSITION, mAdapter != null ? mAdapter.getSelectedPosition() : -1);
        outState.putParcelable(BUNDLE_KEY_LIST_STATE, mListState);
        outState.putString(BUNDLE_KEY_DELETION_ID, mDeletionId);
        outState.putInt(BUNDLE_POS_ID, mPosId);
        outState.putString(BUNDLE_INVENTORY_ID, mInventoryId);
        outState.putInt(BUNDLE_CATEGORY_MODE, mPosCategoryMode);
        if (mBLEHelper != null) {
            mBLEHelper.onSaveInstanceState(outState);
            mBlueBookHlp.put("onSaveInstanceState", outState);
        }
        super.onSaveInstanceState(outState);
    }

    //sorting----------------------------------------------------------------------------
    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        sortList.add(new SortHelper.SortModel(1000,
                R.string.svm_sort_default, null));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_TYPE_ASC,
                R.string.label_mk_pos_sort_type_asc, "POSGroup_Name COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_TYPE_DESC,
                R.string.label_mk_pos_sort_type_desc, "POSGroup_Name COLLATE LOCALIZED DESC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_BRAND_ASC,
                R.string.label_mk_pos_sort_brand_asc, "POSBrand_Name COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_BRAND_DESC,
                R.string.label_mk_pos_sort_brand_desc, "POSBrand_Name COLLATE LOCALIZED DESC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_MODEL_ASC,
                R.string.label_mk_pos_sort_model_asc, "POSType_Name COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_MODEL_DESC,
                R.string.label_mk_pos_sort_model_desc, "POSType_Name COLLATE LOCALIZED DESC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_SERIAL_ASC,
                R.string.label_mk_pos_sort_serial_asc, "Serial_No COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_SERIAL_DESC,
                R.string.label_mk_pos_sort_serial_desc, "Serial_No COLLATE LOCALIZED DESC "));
        return sortList;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        super.onSortChanged(sort);
        mListState.mSortString = sort.mSortStr;
        updateList(true, true);
    }

    /**
     * Does nothing until initEquipmentList has built both the adapter and the command, for example
     * while the warehouse id is still null. Otherwise it re-runs the query with the list state and
     * passes the two flags to the adapter.
     */
    public void updateList(boolean equipmentChanged, boolean sortChanged) {
        if (mAdapter == null) {
            return;
        }
        if(dbPosListCmd == null) {
            return;
        }
        dbPosListCmd.update(mWarehouseId, mListState);
        mAdapter.update(equipmentChanged, sortChanged);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> mFilters = super.getFiltersList();

        if (!hasFilters()) {
            mFilters.put(1, new Filter.FilterBuilder(Filter.Type.LIST, 1, FILTER_TAG).
                    setFilterExtraData(new ListAdapter(getActivity(),
                            DbInventorization.DbFilters.getBrands())).setFilterName(getString(R.string.label_pos_filter_brands)).build());
            mFilters.put(0,
                    new Filter.FilterBuilder(Filter.Type.MULTILEVEL, 0, FILTER_TAG).
                            setFilterExtraData(new EquipmentFilterAdapter(getActivity())).
                            setFilterName(getString(R.string.label_pos_filter_type)).build());
            mFilters.put(2, new Filter.FilterBuilder(Filter.Type.LIST, 2, FILTER_TAG).
                    setFilterExtraData(new ListAdapter(getActivity(),
                            DbInventorization.DbFilters.getInventoryStatuses())).setFilterName(getString(R.string.label_pos_inventory_status)).build());
            mFilters.put(3, new Filter.FilterBuilder(Filter.Type.CHECKBOX, 3, FILTER_TAG).
                    setFilterName(getString(R.string.label_mk_pos_filter_unfilled)).build());
            addCheckRuleFilter(mFilters, FILTER_TAG);
        }
        return mFilters;
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();

        mListState.reset();
        updateList(true, true);
    }

    @Override
    protected void resetFilters() {
        super.resetFilters();
        mListState.reset();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case 1:
                ListItemValueModel brand = (ListItemValueModel) filter.getFilterValue();
                mListState.mBrandId = brand == null ? -1 : brand.filterIntId;
                break;
            case 0:
                EquipmentFilterModel model = filter.getFilterValue() == null ? null :
                        (EquipmentFilterModel) filter.getFilterValue();
                mListState.mTypeId = model == null ? -1 : model.mTypeId;
                mListState.mModelId = model == null ? -1 : model.mModelId;
                break;
            case 2:
                ListItemValueModel status = (ListItemValueModel) filter.getFilterValue();
                mListState.mInventoryStatus = status == null ? -10 : status.filterIntId;
                break;
            case 3:
                mListState.mIncompleteFilterSelected = filter.isSelected();
                break;

            // Joins the expressions of the selected check rules, each followed by a space. For
            // example, indexes {0, 2} give "expr0 expr2 ", and no selection gives an empty string.
            // Sets iterate in no fixed order.
            case FILTER_RULES_ID:
                CustomFilter customFilter = (CustomFilter) filter;
                HashSet<Integer> selectedIndexes = customFilter.getIntegerSetValue();

                StringBuilder bldr = new StringBuilder();
                if (selectedIndexes != null) {
                    for (Integer selectedIndex : selectedIndexes) {
                        bldr.append(mCheckRuleFilterList.get(selectedIndex.intValue()).filterExpression).append(" ");
                    }
                }
                mListState.mRulesFilterExpression = bldr.toString();
                break;
        }
        updateList(true, true);
    }

    @Override
    public void onSearchChanged(String newQuery) {
        super.onSearchChanged(newQuery);
        if ((newQuery != null) && (!newQuery.equals(mListState.mSearchQuery))) {
            mListState.mSearchQuery = newQuery;
            if (mThread == null) {
                mThread = new SearchStopperThread(this, 1000L);
            }
            mThread.start();
        }
    }

    @Override
    public void performSearch() {
        mListView.post(() -> {
            updateList(true, true);
            mThread = null;
        });
    }

    @Override
    protected String getLastSearchQuery() {
        onSearchChanged(getArguments().getString("BUNDLE_KEY_SEARCH_STRING"));
        getArguments().putString("BUNDLE_KEY_SEARCH_STRING", "");
        return mListState.mSearchQuery;
    }

    /**
     * A null id does nothing. OK deletes the remembered equipment and re-queries the whole list.
     * Any dismissal, whether OK, cancel or back, clears mDeletionId, so a saved state holds an id
     * only while the dialog is open.
     */
    private void showConfirmationDialog(final String inventoryId) {
        if (inventoryId == null) {
            return;
        }
        mDeletionId = inventoryId;
        AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style._AlertDialogThemeRounded).
                setMessage(getString(R.string.msg_pos_inventory_equipment_delete)).
                setPositiveButton(R.string.label_ok, (dlg, i) -> {
                    DbInventorization.deleteEquipment(mDeletionId);
                    dlg.dismiss();
                    Toast.makeText(SalesWorksApplication.getContext(), getString(R.string.msg_pos_inventory_pos_deleted), Toast.LENGTH_SHORT).show();
                    // update the entire list
                    updateList(true, true);
                }).
                setNegativeButton(android.R.string.cancel, (dlg, i) -> dlg.dismiss()).
                create();
        dialog.setOnDismissListener((dlg) -> mDeletionId = null);
        dialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mBLEHelper == null)
            return;
        mBLEHelper.unbind();
    }

    @Override
    protected void onNavigationBackClick() {
        super.onNavigationBackClick();
    }

    /**
     * Selects the "unfilled" filter in both the list state and the toolbar filter, then refreshes
     * the filter UI and the list. Filter 3 must already exist.
     */
    public void forceIncompleteFilter() {
        mListState.mIncompleteFilterSelected = true;
        getFilter(3).setSelected(true);
        refreshFiltersList();
        updateList(true, true);
    }

    /**
     * The dialog cannot be canceled, and closing it always turns on the unfilled filter.
     */
    public void showIncompleteAlertDialog() {
        new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.label_mk_pos_alert_unfilled)
                .setCancelable(false)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setPositiveButton(R.string.button_ok, null)
                .setOnDismissListener(dialogInterface -> {
                    forceIncompleteFilter();
                })
                .create()
                .show();
    }

    /**
     * Returns true when some POS categories in this warehouse have no status and the dialog was
     * shown, and false otherwise. The cast requires the database call to return an ArrayList.
     */
    public boolean showEquipmentWithNoStatusAvailableDialog() {
        List<DbInventorization.PosCategoriesWithNoStatusModel> list = DbInventorization.getPosCategoriesWithNoStatus(mWarehouseId);
        if (list != null && !list.isEmpty()) {
            InventoryPosEquipmentStatusDialog
                    .getInstance((ArrayList<DbInventorization.PosCategoriesWithNoStatusModel>) list, mWarehouseId)
                    .show(getChildFragmentManager(), EQUIPMENT_WITH_NO_STATUS_DIALOG_TAG);
            return true;
        }
        return false;
    }

    public void setEventPosition(int position) {
        eventPosition = position;
    }

    @Deprecated
    public void notifyInventorizationSelected() {
        if (mWarehouseId == null) {
            initWarehouseIdAndCategoryMode();
        }
    }

    /**
     * Unbinds and stops the BLE service; does nothing if the helper was never created.
     */
    public void stopBTService() {
        if (mBLEHelper == null)
            return;
        mBLEHelper.unbind();
        mBLEHelper.stopBLEService();
    }

    public String getWarehouseId() {
        return mWarehouseId;
    }

    //---------------------SUMMARY PART-----------------------------
    private void initSummary() {
        FragmentManager fragmentManager = getChildFragmentManager();
        SummaryFragment summaryFragment = (SummaryFragment) fragmentManager.
                findFragmentById(R.id.frg_inventorization_total_header_summary);
        SummaryData summaryData = DbSummaryInventorization.
                getSummary(mWarehouseId, mSessionId, mIsReviewMode, mPosCategoryMode);

        if (summaryFragment == null) {
            summaryFragment = SummaryFragment.getInstance(this, summaryData);
            fragmentManager.beginTransaction().replace(R.id.frg_inventorization_total_header_summary,
                    summaryFragment, "SummaryFragment").commit();
        } else {
            summaryFragment.reSetSummary(summaryData);
            summaryFragment.reInitListener(this);
            summaryFragment.refreshViewAndData();
        }
    }

    /**
     * Replaces the header data with the result of adding qrNumbers to the summary. Nothing happens
     * when the header fragment is not attached.
     */
    public void reSetSummary(int qrNumbers) {
        SummaryFragment summaryFragment = (SummaryFragment) getChildFragmentManager().
                findFragmentById(R.id.frg_inventorization_total_header_summary);

        if (summaryFragment != null) {
            SummaryData summaryData = DbSummaryInventorization.addDataToSummary(qrNumbers);
            summaryFragment.reSetSummary(summaryData);
        }
    }

    @Override
    public void onResize() {
        setupAutoHide(getView());
    }
}
