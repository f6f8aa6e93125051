/*
 * Shows the POS equipment held in one warehouse for the repair activity, lets the user sort,
 * filter and search that list, and uses barcode scans either to find an item in it or to attach a
 * scan code to an item. onCreate settles the warehouse id and opens an edit session in
 * DbWarehousePosEquipment before onCreateView builds the adapter from that warehouse's equipment.
 * Sort, filter and search callbacks write into one ListStateHolder that is handed to the adapter,
 * then ask the adapter to update. The USE_SCAN_METHOD preference picks the scanner: 0 uses the ML
 * Kit code scanner, any other value uses ZXing through activity result launchers. The toolbar scan
 * selects the matching row, while a local SCAN_QR_REQUEST broadcast carrying "QR_ID" starts a scan
 * whose code is stored on that item.
 */
package com.solroren.sw.supervisor.warehouse.repairs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.DelayedAction;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteFragment;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;
import com.solroren.sw.supervisor.inventorization.filters.EquipmentFilterAdapter;
import com.solroren.sw.supervisor.inventorization.filters.EquipmentFilterModel;
import com.solroren.sw.supervisor.inventorization.utils.ListStateHolder;
import com.solroren.sw.supervisor.inventorization.widget.NotificationDialogFragment;
import com.solroren.sw.supervisor.warehouse.repairs.db.DbWarehousePosEquipment;

import java.util.ArrayList;
import java.util.HashSet;

public class WarehousePosRepairsFragment extends EventExecuteFragment {
    private static final String TAG = "WarehousePosRepairsFrag";
    /**
     * Passed to every Filter.FilterBuilder and to addCheckRuleFilter so the filters built here are
     * grouped under one tag.
     */
    private static final String FILTER_TAG = "WarehousePosRepairsFragment.FILTER_TAG";
    private static final String BUNDLE_LIST_STATE_HOLDER_KEY = "list_state_holder_key";
    private static final String BUNDLE_CATEGORY_ID = "BUNDLE_CATEGORY_ID";
    private static final String BUNDLE_POS_ID = "BUNDLE_POS_ID";
    public static final String BUNDLE_WAREHOUSE_ID_KEY = "bundle_warehouse_id_key";
    public static final String BUNDLE_SELECTED_LIST_POSITION = "bundle_selected_list_position";
    /**
     * Action of the local broadcast handled by mMessageReceiver; the sender supplies the item id
     * as the int extra "QR_ID".
     */
    public static final String SCAN_QR_REQUEST = "scan_request_warehouse_repair";


    /**
     * Wraps updateList in a DelayedAction; only onSearchChanged runs it, while sort and filter
     * changes call updateList directly.
     */
    private final Action0 mUpdateListAction;
    private WarehousePosAdapter mAdapter;
    private ListViewEmpty mList;
    private ListStateHolder mListState;
    private String mWarehouseId;
    private int mPosCategoryMode;
    private boolean mIsReviewMode;
    private String mSessionId;
    /**
     * Id of the item waiting for a scan code; it is saved with the instance state because a ZXing
     * result only arrives after a round trip through another activity.
     */
    private int mScanQrPosId;
    /**
     * Adapter position of the highlighted row, restored into the adapter by initList after
     * recreation.
     */
    private int mSelectedPosition;

    {
        // Instance initializer, so the action exists before any lifecycle callback can run
        // onSearchChanged.
        mUpdateListAction = new DelayedAction<>((Action0) this::updateList).getAction();
    }

    /**
     * registerForActivityResult has to be called before the fragment is created, which a field
     * initializer satisfies; the launcher is null when USE_SCAN_METHOD is 0, and the preference is
     * read once, when the instance is constructed.
     */
    private ActivityResultLauncher<Intent> scanQrResultLauncher = initZxingScanner();
    /**
     * Second launcher for the toolbar scan; its result finds a row instead of assigning a code.
     */
    private ActivityResultLauncher<Intent> toolbarScanQrResultLauncher = initToolbarZxingScanner();

    @Override
    protected String getActivityId() {
        // Key used in onCreateView to look up the localized title of this activity.
        return "svm_POSRepairInWarehouse";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance skips onCreate on configuration changes, so the saved-state branch
        // below serves a fragment recreated from saved state.
        setRetainInstance(true);
        if (savedInstanceState == null) {
            mListState = new ListStateHolder();
            // The mode flag and session id come from the host activity's intent on each path,
            // which is why onSaveInstanceState does not store them.
            mIsReviewMode = getActivity().getIntent().getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);
            mPosCategoryMode = DbInventorization.getPosCategoryMode();
            // With the EXTRA_KEY_REVIEW_MODE flag set the warehouse is resolved for the session id
            // from the intent; otherwise the current warehouse is used.
            if (mIsReviewMode) {
                mSessionId = getActivity().getIntent().getStringExtra("EXTRAS_SESSION_ID");
                mWarehouseId = DbInventorization.getCurrentWarehouseId(mSessionId);
            } else {
                mWarehouseId = DbInventorization.getCurrentWarehouseId();
            }
        } else {
            mListState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE_HOLDER_KEY);
            mIsReviewMode = getActivity().getIntent().getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);
            if (mIsReviewMode) {
                mSessionId = getActivity().getIntent().getStringExtra("EXTRAS_SESSION_ID");
            }
            // The category mode is restored below rather than read from the database again, so the
            // list keeps the mode it was opened with.
            mWarehouseId = savedInstanceState.getString(BUNDLE_WAREHOUSE_ID_KEY);
            mScanQrPosId = savedInstanceState.getInt(BUNDLE_POS_ID);
            mSelectedPosition = savedInstanceState.getInt(BUNDLE_SELECTED_LIST_POSITION);
            mPosCategoryMode = savedInstanceState.getInt(BUNDLE_CATEGORY_ID);
        }
        // Runs on both paths with the resolved id, and before onCreateView, where initList loads
        // the equipment for that warehouse.
        DbWarehousePosEquipment.initEditSession(mWarehouseId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BUNDLE_LIST_STATE_HOLDER_KEY, mListState);
        outState.putString(BUNDLE_WAREHOUSE_ID_KEY, mWarehouseId);
        outState.putInt(BUNDLE_POS_ID, mScanQrPosId);
        outState.putInt(BUNDLE_SELECTED_LIST_POSITION, mSelectedPosition);
        outState.putInt(BUNDLE_CATEGORY_ID, mPosCategoryMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState) {
        // Inflated without a parent and then attached by hand to the container supplied by the
        // base class.
        View frgView = inflater.inflate(R.layout.frg_warehouse_pos_repairs, null);
        setHasOptionsMenu(true);

        String actName = DbActivityTemplates.getLocalizedActName(getActivityId());
        // TextUtils.isEmpty is true for null as well, so a missing template name falls back to the
        // fixed title.
        if (TextUtils.isEmpty(actName)) {
            mFragmentToolbar.setTitle(R.string.warehouse_repairs_event_title);
        } else {
            mFragmentToolbar.setTitle(actName);
        }


        parent.addView(frgView);
        // Must follow inflation because initList looks up the list view inside frgView.
        initList(frgView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible the open is logged; when it is hidden the current query is
        // parked in the arguments so getLastSearchQuery can replay it, which needs non-null
        // arguments.
        if (isVisibleToUser) {
            Logger.log(Event.WarehousePosRepairs, Activity.Open);
        } else if (mListState != null) {
            getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mListState.mSearchQuery);
        }
    }

    @Override
    protected String getLastSearchQuery() {
        // Replays the parked query through onSearchChanged, which ignores null or unchanged text,
        // then blanks the stored value; for example a parked "abc" with an empty current query
        // sets the query to "abc", schedules an update and returns "abc".
        onSearchChanged(getArguments().getString("BUNDLE_KEY_SEARCH_STRING"));
        getArguments().putString("BUNDLE_KEY_SEARCH_STRING", "");
        return mListState.mSearchQuery;
    }

    private void initList(View frgView) {
        mList = (ListViewEmpty) frgView.findViewById(R.id.frg_pos_equipment_listview);
        // The adapter gets the initial rows for this warehouse and category mode and keeps a
        // reference to mListState for later updates.
        mAdapter = new WarehousePosAdapter(getContext(),
                DbWarehousePosEquipment.getEquipmentList(mWarehouseId, mPosCategoryMode),
                mWarehouseId,
                mIsReviewMode)
                .setListStateHolder(mListState);
        // A tap only records and highlights the position; it does not open the item.
        mList.setOnItemClickListener((adapter, view, position, id) -> setSelectedListItemPosition(position));
        mList.setAdapter(mAdapter);
        // Restores the highlight saved across recreation; 0 on a fresh start.
        mAdapter.setSelection(mSelectedPosition);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {

        MenuItem menuItem = menu.add(0, R.id.equipment_menu_action_bar_qr_codes, 0, R.string.label_mk_pos_qr_code_hint);
        menuItem
                .setIcon(R.drawable.ic_qr);

        // Scanning stays visible but disabled in the EXTRA_KEY_REVIEW_MODE mode, so neither
        // scanner can be started from the toolbar.
        menuItem.setEnabled(!mIsReviewMode);

        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        // The report entry is only added when a report is defined for this activity value.
        if (DbReport.hasReportForActivity(EReportActivity.svm_POSRepairInWarehouse.getActValue())) {
            MenuItem menuHTMLReport = menu.add(0, R.id.inventorization_menu_action_bar_report, 0, R.string.svm_navigation_html_reports);
            menuHTMLReport.setIcon(R.drawable._ic_ab_html_report);
            MenuItemCompat.setShowAsAction(menuHTMLReport, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }
        super.onCreateToolbarMenu(menu, menuInflater);
        // Added after the base class items and kept in the overflow menu.
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.ab_activity_comment, 0, R.string.label_comment_comment), MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    /**
     * Builds the ZXing launcher for the toolbar scan: an OK result with no contents shows a cancel
     * toast, a code present in this warehouse selects its row, and a code not present opens a
     * notification dialog; non-OK result codes are ignored without a message.
     */
    private ActivityResultLauncher<Intent> initToolbarZxingScanner() {
        if (UserPrefs.getObj().USE_SCAN_METHOD.get() != 0) {
            return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == android.app.Activity.RESULT_OK) {
                    {
                        ScanIntentResult scanResult = ScanIntentResult.parseActivityResult(result.getResultCode(),
                                result.getData());
                        if (scanResult.getContents() == null) {
                            Toast.makeText(getContext(), getString(R.string.label_request_canceled), Toast.LENGTH_LONG).show();
                        } else {
                            String scanCode = scanResult.getContents();
                            if (!TextUtils.isEmpty(scanCode)) {
                                // The database check decides between selecting and the dialog; if
                                // the adapter then returns -1 for the code, for example because
                                // the row is hidden by the current filters, nothing is selected
                                // and no message is shown.
                                if (DbWarehousePosEquipment.isScanCodePresent(scanCode, mWarehouseId)) {
                                    int findPosition = mAdapter.findPositionByScanCode(scanCode);
                                    if (findPosition != -1) {
                                        setSelectedListItemPosition(findPosition);
                                        mList.clearFocus();
                                        // Posted so the list scrolls after the pending layout pass
                                        // instead of against the layout it is about to replace.
                                        mList.post(() -> mList.setSelection(findPosition));
                                    }
                                } else {
                                    NotificationDialogFragment fragment = NotificationDialogFragment.newInstance(getContext())
                                            .setMessage(getString(R.string.warehouse_scan_code_not_found_error));
                                    // commitAllowingStateLoss lets the dialog be shown even when
                                    // the result arrives after the instance state has been saved.
                                    getParentFragmentManager().beginTransaction()
                                            .add(fragment, "NotificationDialogFragment").commitAllowingStateLoss();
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
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.ab_activity_comment:
                CommentActivity.start(getContext(), mIsReviewMode, mSessionId);
                break;
            case R.id.ab_activity_standard_view:
                break;
            case R.id.equipment_menu_action_bar_qr_codes:

                // Preference value 0 selects the ML Kit scanner; the scan runs asynchronously and
                // its listeners call back on this fragment.
                if (UserPrefs.getObj().USE_SCAN_METHOD.get() == 0) {
                    GmsBarcodeScannerOptions options =
                            new GmsBarcodeScannerOptions.Builder()
                                    .enableAutoZoom()
                                    .build();
                    GmsBarcodeScanning.getClient(getActivity(), options)
                            .startScan()
                            .addOnSuccessListener(
                                    barcode -> {
                                        // The raw value is preferred; the display value is only
                                        // used when the raw value is null or empty, and an empty
                                        // result from both is ignored.
                                        String rawValue = (barcode.getRawValue());
                                        Log.d(TAG, "scanBarCode: " + barcode.getRawValue() + ", DisplayValue: " + barcode.getDisplayValue() + ", Format: " + barcode.getFormat() + ", ValueType: " + barcode.getValueType());
                                        if (TextUtils.isEmpty(rawValue)) {
                                            rawValue = barcode.getDisplayValue();
                                        }
                                        if (!TextUtils.isEmpty(rawValue)) {
                                            // Same lookup and selection as the ZXing toolbar
                                            // callback, so both scanners behave alike.
                                            if (DbWarehousePosEquipment.isScanCodePresent(rawValue, mWarehouseId)) {
                                                int findPosition = mAdapter.findPositionByScanCode(rawValue);
                                                if (findPosition != -1) {
                                                    setSelectedListItemPosition(findPosition);
                                                    mList.clearFocus();
                                                    mList.post(() -> mList.setSelection(findPosition));
                                                }
                                            } else {
                                                NotificationDialogFragment fragment = NotificationDialogFragment.newInstance(getContext())
                                                        .setMessage(getString(R.string.warehouse_scan_code_not_found_error));
                                                getParentFragmentManager().beginTransaction()
                                                        .add(fragment, "NotificationDialogFragment").commitAllowingStateLoss();
                                            }
                                        }
                                    })
                            .addOnCanceledListener(() -> {
                            })
                            .addOnFailureListener(
                                    (Exception e) -> {
                                        // An error code is appended to the log text only when the
                                        // failure is an MlKitException.
                                        String errorCode = e instanceof MlKitException ? String.valueOf(((MlKitException) e).getErrorCode()) : "";
                                        Log.e(TAG, "scanBarCode: " + e.getMessage() + errorCode, e);
                                    });

                } else {
                    // The launcher is null when the preference was 0 at construction, in which
                    // case tapping the item does nothing.
                    if (toolbarScanQrResultLauncher != null) {
                        toolbarScanQrResultLauncher.launch(new ScanContract().
                                createIntent(getContext(), new ScanOptions().setOrientationLocked(false)));
                    }
                }

                break;
            case R.id.inventorization_menu_action_bar_report:
                Intent intentReport = new Intent(getActivity(), ReportActivity.class);
                intentReport.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_POSRepairInWarehouse.getValue());
                // An outlet id of 0 means the current session has none, so the EXTRA_OUTLET_ID
                // extra of the host intent is used, itself defaulting to 0.
                long outletId = DbSession.getOutletIdForCurrentSession();
                intentReport.putExtra("BUNDLE_OUTLET_ID", outletId == 0 ? getActivity().getIntent().getLongExtra("EXTRA_OUTLET_ID", 0) : outletId);
                intentReport.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.svm_POSRepairInWarehouse.getActValue());

                getActivity().startActivity(intentReport);
                // Returns at once instead of breaking, giving the same true result as the other
                // handled items.
                return true;
            default:
                return super.onMenuItemClick(menuItem);
        }
        return true;
    }

    /**
     * Builds the ZXing launcher used by the broadcast scan: a code already found for this
     * warehouse only produces a toast, otherwise it is written to the item held in mScanQrPosId
     * and the list is reloaded to show it.
     */
    private ActivityResultLauncher<Intent> initZxingScanner() {
        if (UserPrefs.getObj().USE_SCAN_METHOD.get() != 0) {
            return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == android.app.Activity.RESULT_OK) {
                    {
                        ScanIntentResult scanResult = ScanIntentResult.parseActivityResult(result.getResultCode(),
                                result.getData());
                        if (scanResult.getContents() == null) {
                            Toast.makeText(getContext(), getString(R.string.label_request_canceled), Toast.LENGTH_LONG).show();
                        } else {
                            String scanCode = scanResult.getContents();
                            if (!TextUtils.isEmpty(scanCode)) {
                                if (DbInventorization.isScanCodeFound(scanCode, mWarehouseId)) {
                                    Toast.makeText(getContext(), R.string.msg_pos_qr_already_assign_to_pos, Toast.LENGTH_LONG).show();
                                } else {
                                    // mScanQrPosId was set by the broadcast before the scan
                                    // started and was kept across recreation through the saved
                                    // state.
                                    DbLocalPos.setItemScanCode(mScanQrPosId, scanCode);
                                    updateList();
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
    public void onResume() {
        super.onResume();
    }

    // Scans a code and assigns it to the POS item whose id comes with the broadcast
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id is stored in a field because both scanners report back asynchronously; a
            // broadcast without "QR_ID" leaves -1 here.
            mScanQrPosId = intent.getIntExtra("QR_ID", -1);

            // Same scanner choice as the toolbar item, but a successful scan assigns the code
            // instead of searching for it.
            if (UserPrefs.getObj().USE_SCAN_METHOD.get() == 0) {
                GmsBarcodeScannerOptions options =
                        new GmsBarcodeScannerOptions.Builder()
                                .enableAutoZoom()
                                .build();
                GmsBarcodeScanning.getClient(getActivity(), options)
                        .startScan()
                        .addOnSuccessListener(
                                barcode -> {
                                    String rawValue = (barcode.getRawValue());
                                    Log.d(TAG, "scanBarCode: " + barcode.getRawValue() + ", DisplayValue: " + barcode.getDisplayValue() + ", Format: " + barcode.getFormat() + ", ValueType: " + barcode.getValueType());
                                    if (TextUtils.isEmpty(rawValue)) {
                                        rawValue = barcode.getDisplayValue();
                                    }
                                    if (!TextUtils.isEmpty(rawValue)) {
                                        // A code already found for this warehouse is refused with
                                        // a toast so one code is not assigned to two items.
                                        if (DbInventorization.isScanCodeFound(rawValue, mWarehouseId)) {
                                            Toast.makeText(getContext(), R.string.msg_pos_qr_already_assign_to_pos, Toast.LENGTH_LONG).show();
                                        } else {
                                            DbLocalPos.setItemScanCode(mScanQrPosId, rawValue);
                                            // Reloads through the adapter so the newly assigned
                                            // code appears in the list.
                                            updateList();
                                        }
                                    }
                                })
                        .addOnCanceledListener(() -> {
                        })
                        .addOnFailureListener(
                                (Exception e) -> {
                                    String errorCode = e instanceof MlKitException ? String.valueOf(((MlKitException) e).getErrorCode()) : "";
                                    Log.e(TAG, "scanBarCode: " + e.getMessage() + errorCode, e);
                                });

            } else {
                // Null when the preference was 0 at construction, in which case the broadcast
                // starts no scan.
                if (scanQrResultLauncher != null) {
                    scanQrResultLauncher.launch(new ScanContract().
                            createIntent(getContext(), new ScanOptions().setOrientationLocked(false)));
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach and removed on detach, so broadcasts are handled only while the
        // fragment is attached to its activity.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter(SCAN_QR_REQUEST));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void setSelectedListItemPosition(int position) {
        // Keeps the field and the adapter highlight in step; the field is what onSaveInstanceState
        // stores.
        mSelectedPosition = position;
        mAdapter.setSelection(mSelectedPosition);
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> list = new ArrayList<>();
        // Id 1000 is the default order with no SQL; each other entry pairs a ListStateHolder sort
        // id with an ORDER BY fragment that uses localized collation.
        list.add(new SortHelper.SortModel(1000, R.string.svm_sort_default, null));
        list.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_TYPE_ASC, R.string.label_mk_pos_sort_type_asc, "POSGroup_Name COLLATE LOCALIZED ASC "));
        list.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_TYPE_DESC, R.string.label_mk_pos_sort_type_desc, "POSGroup_Name COLLATE LOCALIZED DESC "));
        list.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_BRAND_ASC, R.string.label_mk_pos_sort_brand_asc, "POSBrand_Name COLLATE LOCALIZED ASC "));
        list.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_BRAND_DESC, R.string.label_mk_pos_sort_brand_desc, "POSBrand_Name COLLATE LOCALIZED DESC "));
        list.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_MODEL_ASC, R.string.label_mk_pos_sort_model_asc, "POSType_Name COLLATE LOCALIZED ASC "));
        list.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_MODEL_DESC, R.string.label_mk_pos_sort_model_desc, "POSType_Name COLLATE LOCALIZED DESC "));
        list.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_SERIAL_ASC, R.string.label_mk_pos_sort_serial_asc, "Serial_No COLLATE LOCALIZED ASC "));
        list.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_SERIAL_DESC, R.string.label_mk_pos_sort_serial_desc, "Serial_No COLLATE LOCALIZED DESC "));

        return list;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel listSortModel) {
        super.onSortChanged(listSortModel);
        // The chosen model's SQL string goes into the shared state before the reload; the default
        // entry was built with a null string.
        mListState.mSortString = listSortModel.mSortStr;
        updateList();
    }

    public void updateList() {
        // The adapter only exists once onCreateView has run, so an earlier scan, filter or sort
        // callback changes the state without reloading.
        if (mAdapter != null)
            mAdapter.update(mPosCategoryMode);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        // Starts from the base class filters and adds this screen's ones to that array.
        SparseArray<Filter> filters = super.getFiltersList();

        // These ids are the 0 and 1 cases handled in onFilterSelected.
        final int FILTER_TYPE = 0;
        final int FILTER_BRAND = 1;

        // Filters are only built when hasFilters() is false, so repeated calls do not rebuild the
        // brand list.
        if (!hasFilters()) {
            filters.put(FILTER_BRAND, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_BRAND, FILTER_TAG)
                    .setFilterExtraData(new ListAdapter(
                            getActivity(),
                            DbInventorization.DbFilters.getBrands()))
                    .setFilterName(getString(R.string.label_pos_filter_brands))
                    .build());

            filters.put(FILTER_TYPE, new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_TYPE, FILTER_TAG)
                    .setFilterExtraData(new EquipmentFilterAdapter(
                            getActivity()))
                    .setFilterName(getString(R.string.label_pos_filter_type))
                    .build());

            // Adds the check rule filter whose id FILTER_RULES_ID is handled in onFilterSelected.
            addCheckRuleFilter(filters, FILTER_TAG);
        }
        return filters;
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // Clears the shared state and reloads, while resetFilters below clears the state without
        // reloading.
        mListState.reset();
        updateList();
    }

    @Override
    protected void resetFilters() {
        super.resetFilters();
        // No reload here; the caller decides when the list is refreshed.
        mListState.reset();
    }

    @Override
    public void onFilterSelected(Filter selectedFilter) {
        super.onFilterSelected(selectedFilter);
        switch (selectedFilter.getFilterId()) {
            // check rule filter
            case FILTER_RULES_ID:
                // Concatenates the filter expression of each selected rule with a trailing space;
                // for rules {2, 5} the result is expression 2, a space, expression 5 and a space,
                // in HashSet iteration order, and a null set gives an empty string.
                HashSet<Integer> checkRules = ((CustomFilter) selectedFilter).getIntegerSetValue();
                StringBuilder filterExpr = new StringBuilder();
                if (checkRules != null) {
                    for (int ruleIndex : checkRules) {
                        filterExpr.append(mCheckRuleFilterList.get(ruleIndex).filterExpression);
                        filterExpr.append(" ");
                    }
                }
                mListState.mRulesFilterExpression = filterExpr.toString();
                break;

            case 0:
                // A null value clears both type and model to -1.
                EquipmentFilterModel filterModel = selectedFilter.getFilterValue() == null
                        ? null : ((EquipmentFilterModel) selectedFilter.getFilterValue());
                mListState.mTypeId = filterModel == null ? -1 : filterModel.mTypeId;
                mListState.mModelId = filterModel == null ? -1 : filterModel.mModelId;
                break;

            case 1:
                // A null value clears the brand to -1; otherwise the selected list item's integer
                // id is used.
                mListState.mBrandId = selectedFilter.getFilterValue() == null
                        ? -1 : ((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId;
                break;
        }
        // Every selection reloads, including ids not handled above, whose state is left unchanged.
        updateList();
    }

    @Override
    public void onSearchChanged(String query) {
        super.onSearchChanged(query);
        // Null or unchanged queries are ignored, so replaying the same text does not schedule
        // another update.
        if (query != null && !query.equals(mListState.mSearchQuery)) {
            mListState.mSearchQuery = query;
            mUpdateListAction.run();
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.warehouse_repairs_event_title;
    }
}
