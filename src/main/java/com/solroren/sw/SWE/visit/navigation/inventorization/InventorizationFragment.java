/*
 * Shows the point-of-sale inventory list for the outlet of the active visit and connects it to
 * barcode/QR scanning, a Bluetooth LE scanning service, check-rule filters and the checks made
 * before leaving the screen. onActivityCreated reads the outlet and card ids from the visit, picks
 * the inventory type and builds an adapter whose query runs with the filter state held in mState.
 * Scans start from the toolbar or from a local broadcast that names a target POS or inventory
 * record, run through ML Kit or ZXing, and end in checkScannedQr. That method either binds the
 * code to the pending target or records it as a free scan. mPosId and mInventoryId carry that
 * target between these calls and are saved across recreation, while the view model remembers the
 * last shown dialog so it can be reopened. The Bluetooth service is bound in onResume and released
 * in onPause, and its messages trigger list refreshes.
 */
package com.solroren.sw.SWE.visit.navigation.inventorization;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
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
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;
import com.solroren.dbProviders.mainDb.outlets.inventorization.InventorizationModel;
import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.bluetooth_le.BluetoothLEScanActivity;
import com.solroren.sw.SWE.bluetooth_le.scan_service.BluetoothLEService;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.biz.ActivityCheckRuleFilter;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlet_inventorization.IScannedQRChecking;
import com.solroren.sw.general.outlet_inventorization.InventorizationActionListener;
import com.solroren.sw.general.outlet_inventorization.InventoryEditActivity;
import com.solroren.sw.general.outlet_inventorization.adapter.InventorizationAdapter;
import com.solroren.sw.general.outlet_inventorization.db.DbInventorization;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.ReportViewActivity;
import com.solroren.sw.module.reports.db.DbReport;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

import org.json.JSONObject;

/**
 * Passes itself to the adapter as the action listener, so edits and deletions started from list
 * rows come back to startEditOrAddInventoryActivity and showDeleteDialog here.
 */
public class InventorizationFragment extends BizFragment implements
        InventorizationActionListener, IScannedQRChecking {

    private static final String TAG = "InventorizationFragment";

    public static final String BUNDLE_KEY_LIST_STATE = "InventorizationFragment.BUNDLE_KEY_LIST_STATE";
    /**
     * Besides the saved state, this key is read from the result intent of the edit screen in
     * onActivityResult, so both sides must use the same name.
     */
    public static final String BUNDLE_INVENTORY_ID = "BUNDLE_INVENTORY_ID";
    /**
     * Read from the edit screen's result intent to get a code the user typed in by hand.
     */
    public static final String BUNDLE_ENTERED_QR = "BUNDLE_ENTERED_QR";

    /**
     * Each dialog id is stored in the view model by its show method and matched in
     * onActivityCreated to reopen that dialog after recreation, so the ids must stay distinct.
     */
    public static final int DIALOG_ID_COMPLETE_AUDIT_CONFIRM = 60;
    private static final String FORM_UUID = "{3502C83A-99B3-49CE-9618-3A983D53F0B6}";
    /**
     * Saved in onSaveInstanceState and read back only when the delete dialog is reopened, because
     * onCreate does not restore mDeletionId.
     */
    private static final String DELETION_ID = "deletion_ID";
    private static final String BUNDLE_POS_ID = "BUNDLE_POS_ID";
    /**
     * Holds the adapter's only-scanned-images flag across recreation; on a fresh start the flag
     * comes from the refresh-all preference instead.
     */
    private static final String BUNDLE_UPDATE_ALL_QR_IMAGES = "BUNDLE_UPDATE_ALL_QR_IMAGES";
    private static final int DIALOG_ID_DELETE = 10;
    private static final int DIALOG_ID_NO_POS = 20;
    private static final int DIALOG_ID_NO_POS_FOR_EVERY_VISIT = 30;
    private static final int DIALOG_ID_UNCHECKED = 40;
    public static final int DIALOG_ID_POS_WITH_QR_NOT_EXISTS = 50;
    private static final int CODE_PERMISSION_CAMERA = 1003;
    /**
     * Request code for InventoryEditActivity; onActivityResult handles only this code and hands
     * every other code to the base class.
     */
    private static final int CODE_ADD_OR_EDIT_INVENTORY = 1004;
    /**
     * Key of the check-rule filter both in the filter SparseArray and in the saved
     * last-filtering-state data.
     */
    private static final int FILTER_RULES_ID = 0;
    private static final String FILTER_TAG = "InventorizationFragment.FILTER_TAG";
    private static final int LOADER_ID_LISTVIEW = 5;
    /**
     * Value of mPosId that means no POS target; checkScannedQr and onLoadFinished treat only ids
     * greater than this as real POS ids.
     */
    public static final int UNKNOWN_ID = 0;

    /**
     * Taken from the active visit in onActivityCreated and passed to every database call and to
     * the edit screen.
     */
    private long mOlCardId, mOutletId;
    private ListViewEmpty mListView;
    private InventorizationAdapter mAdapter;
    /**
     * Id of the row awaiting delete confirmation, kept in a field so the positive button and a
     * restored dialog both use it.
     */
    private String mDeletionId;
    /**
     * Kept from onCreateToolbarMenu so updateViews can remove items later; it is null until the
     * menu is built, and updateViews checks for that.
     */
    private Menu mMenu;
    private AddFloatingActionButton mFABView;

    /**
     * Stays -1 until onActivityCreated reads the outlet's type; it then selects the subtitle, the
     * adapter mode and the query.
     */
    private short mCurrentInventoryType = -1;
    /**
     * True only when yearly inventory by outlet is on, this outlet's type is yearly and the
     * complete-inventory preference is on; it turns on the audit flow with period closing, review
     * mode and the audit report.
     */
    private boolean mCompleteInventoryAction = false;
    /**
     * Filter and list state handed to the database query; its mRulesFilter string holds the
     * concatenated check-rule expressions and is parceled across recreation.
     */
    private InventorizationStateHolder mState;
    /**
     * POS that the next scan should be bound to. The broadcast receiver sets it, the toolbar scan
     * clears it, and addScanCode may set it to the POS found for a code; onLoadFinished applies it
     * once after a reload and then resets it.
     */
    private int mPosId;
    /**
     * Inventory record that receives the next scan code when no POS id is pending.
     */
    private String mInventoryId;
    private InventorizationViewModel mViewModel;

    /**
     * Registered during field initialization, so the result callback exists before the fragment is
     * created; it is null when the scan method preference is 0 at construction, and
     * startCaptureActivity checks for that.
     */
    private ActivityResultLauncher<Intent> scanQrResultLauncher = initZxingScanner();
    private static final int SCAN_REQUEST = 0;

    /**
     * Messenger to the bound Bluetooth service; it is null while disconnected and after a failed
     * send, and onPause then skips the unregister message.
     */
    private Messenger mService = null;
    /**
     * Sent as replyTo to the service so its messages reach IncomingHandler; created in onCreate,
     * before onResume binds the service.
     */
    private Messenger mMessenger;

    /**
     * Handles the local "Scan_Qr_Inventorization" broadcast by setting the scan target from its
     * extras and starting the scanner. A missing QR_ID gives UNKNOWN_ID and a missing INVENTORY_ID
     * gives null, and with both missing the scan takes the free-scan path in checkScannedQr.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPosId = intent.getIntExtra("QR_ID", UNKNOWN_ID);
            mInventoryId = intent.getStringExtra("INVENTORY_ID");
            startCaptureActivity();
        }
    };

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_POSInventarisation.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model survives configuration changes and holds the dialog-shown state, the last
        // dialog id and the pending scanned code.
        mViewModel = new ViewModelProvider(this).get(InventorizationViewModel.class);
        // On recreation the list state and scan target come back from the bundle; on a first start
        // the list state begins empty.
        if (savedInstanceState != null) {
            mState = savedInstanceState.getParcelable(BUNDLE_KEY_LIST_STATE);
            mInventoryId = savedInstanceState.getString(BUNDLE_INVENTORY_ID);
            mPosId = savedInstanceState.getInt(BUNDLE_POS_ID);
        } else {
            mState = new InventorizationStateHolder();
        }
        Logger.log(Event.Inventorization, Activity.Create);
        // The handler holds the fragment only through a weak reference, so pending service
        // messages do not keep a destroyed fragment reachable.
        mMessenger = new Messenger(new IncomingHandler(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.Inventorization, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout fragmentContainer, Bundle savedInstanceState) {
        // Inflated without a parent and then added to the container supplied by the base class.
        View view = inflater.inflate(R.layout.frg_inventorization, null);
        mListView = view.findViewById(R.id.frg_inventorization_listview);
        mFABView = view.findViewById(R.id.frg_inventorization_add_fab);
        // The add button clears any pending scanned code, so the edit screen opens for a new item
        // with no code, and passes 3 as the code type.
        mFABView.setOnClickListener(view1 -> {
            mViewModel.mScannedQR = null;
            startEditOrAddInventoryActivity(null, 3);
        });
        fragmentContainer.addView(view);
        setActivityVisited();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ids must be set before the query command and the adapter are built below, because
        // both use them.
        mOutletId = getBizModel().getVisit().getOutletId();
        mOlCardId = getBizModel().getVisit().getOlCardId();
        mCurrentInventoryType = DbInventorization.getInventoryType(mOutletId);

        // Example: with both preferences on but an outlet of the current inventory type, the
        // middle test fails and the audit flow stays off.
        mCompleteInventoryAction = UserPrefs.getObj().YEARLY_INVENTORY_BY_OUTLET.get()
                && (mCurrentInventoryType == DbInventorization.TYPE_YEAR
                && UserPrefs.getObj().COMPLETE_INVENTORY_ACTION.get());

        //region query for db
        DbInventorization.DbInventorizationListCmd inventorizationListCmd = DbInventorization.createInventorizationList(mOutletId, mCurrentInventoryType, null, mState);
        //endregion
        mAdapter = new InventorizationAdapter(this, mCurrentInventoryType, this, mListView, false, savedInstanceState) {
            // Each load runs the command built above, which was created with mState, so filter
            // changes stored in mState apply on the next update.
            @Override
            protected List<InventorizationModel> queryForItems() {
                return inventorizationListCmd.getItems();
            }

            @Override
            public void onLoadFinished(List<InventorizationModel> items) {
                super.onLoadFinished(items);
                // A POS id left pending by addScanCode gets its result recalculated after the
                // reload; update(false, false) refreshes the view and the id is reset so this runs
                // only once.
                if (mPosId > 0) {
                    updatePosResult(mPosId);
                    update(false, false);
                    mPosId = UNKNOWN_ID;
                }
            }
        };
        mAdapter.setOutletId(mOutletId);
        mAdapter.setOlCardId(mOlCardId);
        // A first start refreshes only scanned images unless the refresh-all preference is set;
        // after recreation the saved flag wins.
        mAdapter.updateOnlyScannedQRImages(savedInstanceState == null ? (!Preferences.getObj().B_REFRESH_ALL_INVENTORIZATION.get()) :
                savedInstanceState.getBoolean(BUNDLE_UPDATE_ALL_QR_IMAGES));
        // In the audit flow, once the current period is closed for this visit the list opens
        // read-only.
        if (mCompleteInventoryAction && !DbInventorization.isCurrentPeriodOpenedForCurrentVisit()) {
            mAdapter.setReviewMode(true);
        }

        String title = getString(R.string.label_pos_inventorization);
        String subtitle = "";

        // 1 - current, 2 - yearly, 3 - every visit inventory
        switch (mCurrentInventoryType) {
            case 1:
                subtitle = getString(R.string.label_pos_inventory_type_current);
                break;
            case 2:
                subtitle = getString(R.string.label_pos_inventory_type_year);
                break;
            case 3:
                subtitle = getString(R.string.label_pos_inventory_type_every_visit);
                break;
        }

        // A localized activity template name replaces the default title when one exists.
        String localizedName = DbActivityTemplates.getLocalizedActName(getActivityId());
        if (TextUtils.isEmpty(localizedName)) {
            mFragmentToolbar.setTitle(title);
        } else {
            mFragmentToolbar.setTitle(localizedName);
        }
        mFragmentToolbar.setSubtitle(subtitle);
        mFragmentToolbar.setSubtitleTextColor(getResources().getColor(R.color._color_white));

        mListView.setAdapter(mAdapter);

        // Reopens the dialog that was visible before recreation; the delete dialog also needs the
        // deletion id saved in the bundle.
        if (savedInstanceState != null && mViewModel.isDialogShown()) {
            switch (mViewModel.getLastShownDialogId()) {
                case DIALOG_ID_UNCHECKED:
                    showUncheckedPosDialog();
                    break;
                case DIALOG_ID_NO_POS_FOR_EVERY_VISIT:
                    showNoPosDialogForEveryVisitType();
                    break;
                case DIALOG_ID_NO_POS:
                    showNoPosDialog();
                    break;
                case DIALOG_ID_DELETE:
                    showDeleteDialog(savedInstanceState.getString(DELETION_ID));
                    break;
                case DIALOG_ID_POS_WITH_QR_NOT_EXISTS:
                    showPosWithQRNotExistsDialog();
                    break;
                case DIALOG_ID_COMPLETE_AUDIT_CONFIRM:
                    showCompleteAuditConfirmDialog();
                    break;
                default:
                    break;
            }
        }

        // Once the adapter is attached, POS results are recalculated from scanned codes and
        // inventory records are created for POS added through QR at another outlet.
        mAdapter.updatePosResult();
        checkQRIfPOSInOtherOutlet();
    }

    @Override
    protected View getFABView() {
        return mFABView;
    }


    /**
     * Shared by filter selection, edit results and Bluetooth messages. It does nothing before
     * onActivityCreated has built the adapter; otherwise it marks existing scanned codes, reloads
     * through update() and redraws.
     */
    public void refreshList(){
        Log.d(TAG, "refresh adapter");
        if(mAdapter != null) {
            mAdapter.updateExistsScannedCodes(false);
            update();
            mAdapter.notifyDataSetChanged();
            Log.d(TAG, "after refreshing");
        }
    }

    @Override
    public void onResume() {
        // Binding here is paired with the unbind in onPause; BIND_AUTO_CREATE starts the service
        // if it is not already running.
        Intent bindIntent = new Intent(getActivity(), BluetoothLEService.class);
        Log.d(TAG, "before binding");
        getActivity().bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "after binding");

        super.onResume();
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        // Registered on attach and removed on detach, so scan requests are handled whenever the
        // fragment is attached, even while paused.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("Scan_Qr_Inventorization"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        switch (requestCode) {
            case CODE_ADD_OR_EDIT_INVENTORY:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    // A code is attached after editing only for yearly-type outlets with annual QR
                    // scanning on.
                    if (DbInventorization.getInventoryType(mOutletId) == DbInventorization.TYPE_YEAR && UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get()) {
                        // A code waiting from a scan that matched no POS goes to the inventory id
                        // returned by the edit screen, unless mPosId is positive, which
                        // setScanCodeToItem checks first. The pending code is then cleared.
                        if (mViewModel.mScannedQR != null && !mViewModel.mScannedQR.isEmpty()) {
                            mInventoryId = dataIntent.getStringExtra(BUNDLE_INVENTORY_ID);
                            setScanCodeToItem(mViewModel.mScannedQR);
                            mViewModel.mScannedQR = null;
                        } else if (UserPrefs.getObj().BAR_CODE_MANUALLY.get()) {
                            String manuallyBarCode = dataIntent.getStringExtra(BUNDLE_ENTERED_QR);
                            if (manuallyBarCode != null) {
                                DbScannedCodes.addScanCode(manuallyBarCode, eTransactions.eLocalPOS.getName(), 3, -1L, null);
                            }
                        }
                    }
                    // The list is refreshed after every successful edit, whichever branch ran
                    // above.
                    refreshList();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, dataIntent);
        }
    }

    /**
     * Closes the barcode-scanning timing opened in startCaptureActivity; every scanner outcome
     * calls it.
     */
    private void setEndTiming() {
        if(mIsTimingEnabled){
            TimingsController.setEndDateTimeForSubActivity(String.valueOf(BizModel.getActive().getVisit().getOlCardId()), TimingsActivities.BARCODE_SCANNING.getActivityCode());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "before unbinding");
        // Tells the service to drop this client before unbinding. A failed send clears mService,
        // and the unbind below still runs.
        if (mService != null) {
            try {
                // unregister client message
                Message msg = Message.obtain(null, 2);
                if (msg != null) {
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                }
            } catch (Exception e) {
                Log.w(TAG, "Error unregistered with BluetoothLEService", e);
                // There is nothing special we need to do if the service has crashed.
                mService = null;
            }
        }

        // Matches the bind in onResume, so each resume and pause cycle holds exactly one binding.
        getActivity().unbindService(mConnection);
        Log.d(TAG, "after unbinding");
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.equipment_menu_action_bar_qr_codes:
                // Clearing the target sends the next scan through the free-scan path in
                // checkScannedQr instead of binding it to a POS or inventory record.
                mViewModel.mScannedQR = null;
                mPosId = UNKNOWN_ID;
                mInventoryId = null;
                startCaptureActivity();
                return true;
            case R.id.equipment_menu_action_bar_complete_audit:
                showCompleteAuditConfirmDialog();
                return true;
            case R.id.inventorization_menu_action_bar_ble:
                startActivity(new Intent(getActivity(), BluetoothLEScanActivity.class));
                return true;
            case R.id.inventorization_menu_action_bar_report:
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_POSInventarisation.getValue());
                HashMapParcelable reportActivityData = TargetActivity.initDataForReportActivity(getBizModel().getVisit().getOutletId(), getBizModel().getVisit().getRouteId());
                intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.act_POSInventarisation.getActValue());
                intent.putExtra("ReportActivity.REPORT_VALUES", reportActivityData);
                // While the audit period is still open, the audit report id is passed as a hidden
                // report.
                if (mCompleteInventoryAction && DbInventorization.isCurrentPeriodOpenedForCurrentVisit()) {
                    intent.putExtra("BUNDLE_HIDDEN_REPORT_ID", (Serializable) UserPrefs.getObj().INVENTORY_AUDIT_REPORT_ID.get());
                }
                getActivity().startActivity(intent);
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the scan target, deletion id, list state and image flag; onCreate and
        // onActivityCreated read them back.
        outState.putString(DELETION_ID, mDeletionId);
        outState.putInt(BUNDLE_POS_ID, mPosId);
        outState.putString(BUNDLE_INVENTORY_ID, mInventoryId);
        outState.putParcelable(BUNDLE_KEY_LIST_STATE, mState);
        outState.putBoolean(BUNDLE_UPDATE_ALL_QR_IMAGES, mAdapter.isUpdateOnlyScannedQRImages());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // Kept so updateViews can later remove the audit and QR items once the period is closed.
        mMenu = menu;
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        if (mCompleteInventoryAction) {
            MenuItemCompat.setShowAsAction(
                    menu.add(Menu.NONE, R.id.equipment_menu_action_bar_complete_audit, Menu.NONE, R.string.label_local_pos_complete_audit)
                            .setIcon(R.drawable.ic_save_check_mark),
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Example: the QR item appears for current and every-visit outlets, and for yearly outlets
        // only when annual QR scanning is on.
        if (DbInventorization.getInventoryType(mOutletId) != DbInventorization.TYPE_YEAR
                || UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get()) {
            MenuItemCompat.setShowAsAction(
                    menu.add(Menu.NONE, R.id.equipment_menu_action_bar_qr_codes, Menu.NONE, R.string.label_local_pos_scanned_codes)
                            .setIcon(R.drawable.ic_qr),
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // The Bluetooth item appears only for non-yearly outlets with the preference on, and is
        // disabled on devices without BLE support.
        if (UserPrefs.getObj().USE_SCAN_BLUETOOTH_LABELS.get() && DbInventorization.getInventoryType(mOutletId) != DbInventorization.TYPE_YEAR) {
            MenuItemCompat.setShowAsAction(
                    menu.add(Menu.NONE, R.id.inventorization_menu_action_bar_ble, Menu.NONE, R.string.label_outlet_menu_ble_scan)
                            .setIcon(R.drawable._ic_ab_bt_find).setEnabled(BluetoothLEUtils.isBLESupport()),
                    MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        // In the audit flow the report item needs the audit report to exist; otherwise any report
        // linked to this activity is enough.
        if ((mCompleteInventoryAction && DbReport.getReportInfo(UserPrefs.getObj().INVENTORY_AUDIT_REPORT_ID.get()) != null)
                || (!mCompleteInventoryAction && DbReport.hasReportForActivity(EReportActivity.act_POSInventarisation.getActValue()))) {
            MenuItemCompat.setShowAsAction(
                    menu.add(Menu.NONE, R.id.inventorization_menu_action_bar_report, Menu.NONE, R.string.label_reports)
                            .setIcon(R.drawable._ic_ab_html_report),
                    MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        // With no filters, the filter item is removed and the drawer locked, since there is
        // nothing to choose.
        if (getFiltersList().size() == 0) {
            mFragmentToolbar.getMenu().removeItem(R.id.menu_filter);
            getToolbarActivity().setDrawerLocked(true);
        }
        // Runs after mMenu is set, so a period already closed removes the complete and QR items
        // right away.
        updateViews();
        super.onCreateToolbarMenu(menu, inflater);
    }

    @Override
    public boolean onBackPress() {
        // Leaving is allowed only after the base check passes, the list is not empty, every item
        // has a result and the check rules are finished. An empty list or an unchecked item opens
        // a dialog instead. Example: three items, one with result -1, show the unchecked dialog
        // and the screen stays open.
        if (super.onBackPress()) {
            boolean everyVisitInventoryObligated;
            everyVisitInventoryObligated = mCurrentInventoryType == DbInventorization.TYPE_EVERY_VISIT && UserPrefs.getObj().EACH_VISIT_INVENTORY_OBLIGATED.get();
            if (mAdapter.getCount() == 0 && everyVisitInventoryObligated) {
                showNoPosDialogForEveryVisitType();
                return false;
            } else if (mAdapter.getCount() == 0) {
                showNoPosDialog();
                return false;
            }

            List<InventorizationModel> items = mAdapter.getCollection();
            //check if all pos has results
            boolean isAllChecked = true;
            for (int i = 0; i < items.size(); i++) {
                // An item whose result is -1 counts as not yet checked.
                if (items.get(i).result == -1) {
                    isAllChecked = false;
                    break;
                }
            }

            if (!isAllChecked) {
                showUncheckedPosDialog();
            }
            if (isAllChecked && isCheckRuleFinish()) {
                Logger.log(Event.Inventorization, Activity.Back);
                return true;
            }
            return false;
        }
        return false;
    }

    public short getCurrentInventoryType() {
        return mCurrentInventoryType;
    }

    @Override
    public void startEditOrAddInventoryActivity(InventorizationModel model, int codeType) {
        Logger.log(Event.Inventorization, Activity.Click);
        Intent intent = new Intent(getActivity(), InventoryEditActivity.class);
        intent.putExtra("key_model", model);
        intent.putExtra("key_ol_card_id", mOlCardId);
        intent.putExtra("key_outlet_id", mOutletId);
        intent.putExtra("key_inventory_type", mCurrentInventoryType);
        intent.putExtra("key_scan_code", mViewModel.mScannedQR);
        intent.putExtra("key_scan_code_type", codeType);
        startActivityForResult(intent, CODE_ADD_OR_EDIT_INVENTORY);
    }

    @Override
    public void update() {
        // Reloads the list, then updates audit-mode views so the button, review mode and menu
        // match the period state.
        mAdapter.update(true, true);
        updateViews();
    }

    /**
     * Only the audit flow changes anything here. An open period shows the add button; a closed one
     * switches to review mode, hides the button and removes the complete and QR menu items.
     */
    private void updateViews() {
        if (mCompleteInventoryAction) {
            boolean isCurrentPeriodOpened = DbInventorization.isCurrentPeriodOpenedForCurrentVisit();
            mAdapter.setReviewMode(!isCurrentPeriodOpened);
            mFABView.setVisibility(isCurrentPeriodOpened ? View.VISIBLE : View.GONE);
            if (!isCurrentPeriodOpened && mMenu != null) {
                mMenu.removeItem(R.id.equipment_menu_action_bar_complete_audit);
                mMenu.removeItem(R.id.equipment_menu_action_bar_qr_codes);
            }
        }
    }

    @Override
    public void showDeleteDialog(final String id) {
        // The flag and id are stored before the dialog is built, so recreation can reopen it with
        // the same row.
        mDeletionId = id;
        mViewModel.setDialogShown(true);
        mViewModel.setLastShownDialogId(DIALOG_ID_DELETE);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRoundedRedPositive);
        alertDialogBuilder.setTitle(R.string.c_msg_attention);
        alertDialogBuilder.setMessage(R.string.msg_pos_inventory_equipment_delete);
        alertDialogBuilder.setPositiveButton(R.string.label_delete, (dialog, which) -> {
            // Deletes by the stored field, which holds the same id as the parameter.
            DbInventorization.deleteNewPos(mDeletionId);
            Toast.makeText(getActivity(), getString(R.string.msg_pos_inventory_pos_deleted), Toast.LENGTH_SHORT).show();
            update();
        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        alertDialogBuilder.setOnDismissListener(dialog -> {
            mViewModel.setDialogShown(false);
            dialog.dismiss();
        });
        alertDialogBuilder.show();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_inventorization;
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        // The check-rule filter is built only when the base class has no filters yet, so repeated
        // calls do not rebuild it. A saved selection is reapplied by joining the rule expressions
        // into mState.mRulesFilter; for example, selected ids 1 and 4 give "expr1 expr4 ".
        SparseArray<Filter> filters = super.getFiltersList();
        if (!hasFilters()) {
            //get last filtering state data
            SparseArray<JSONObject> lastFilteringData = getLastFilteringState();

            if (!mCheckRuleFilterList.isEmpty()) {
                JSONObject checkRuleFilterJSONObject = lastFilteringData.get(FILTER_RULES_ID);
                Filter rulesFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, FILTER_TAG)
                        .setFilterExtraData(getCheckRuleFilter())
                        .setFilterName(R.string.activity_check_rule_filter_name).build();
                //set filter integer value or saved filter value on screen open
                if (checkRuleFilterJSONObject != null) {
                    rulesFilter.setFilterValue(new IntegerHashSetValueModel().parseModel(checkRuleFilterJSONObject));
                    HashSet<Integer> rulesFilterValuesId = ((CustomFilter) rulesFilter).getIntegerSetValue();
                    StringBuilder rulesQuery = new StringBuilder();
                    if(rulesFilterValuesId != null) {
                        for (Integer i : rulesFilterValuesId) {
                            // Each selected id is looked up in mCheckRuleFilterList and its
                            // expression appended with a trailing space.
                            rulesQuery.append(mCheckRuleFilterList.get(i).filterExpression).append(" ");
                        }
                    }
                    mState.mRulesFilter = rulesQuery.toString();
                }
                //add filter to list
                filters.put(FILTER_RULES_ID, rulesFilter);
            }
        }
        return filters;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        // Only the check-rule filter rebuilds the query string; any filter change ends in a list
        // refresh.
        if (filter.getFilterId() == FILTER_RULES_ID) {
            //set query for filtering
            HashSet<Integer> rulesFilterValuesId = ((CustomFilter) filter).getIntegerSetValue();
            StringBuilder rulesQuery = new StringBuilder();
            if(rulesFilterValuesId != null) {
                for (Integer i : rulesFilterValuesId) {
                    rulesQuery.append(mCheckRuleFilterList.get(i).filterExpression).append(" ");
                }
            }
            mState.mRulesFilter = rulesQuery.toString();
        }
        refreshList();
    }

    @Override
    public void onCheckRuleSelected(int checkRuleId, DbActivityCheckRule.CheckRuleModel model) {
        // The rule's expression is tried against the database first. If it is valid, every filter
        // is reset, only this rule is selected and applied, and the adapter is reattached; if not,
        // an error is shown and the filters stay as they were.
        if (filterValidate(model.filterExpression)) {
            resetFilters();
            Filter filter = getFilter(FILTER_RULES_ID);
            HashSet<Integer> set = new HashSet<>();
            set.add(checkRuleId);
            ((ActivityCheckRuleFilter) (filter.getFilterExtraData())).resetValue(set);
            ((CustomFilter) filter).setFilterValueFromIntegerSet(set);
            getFiltersList().put(FILTER_RULES_ID, filter);
            refreshFiltersList();
            onFilterSelected(filter);
            mListView.setAdapter(mAdapter);
        } else {
            showFilterError();
        }
    }

    @Override
    public void onFiltersReset() {
        // mState is cleared before the base reset, so the reload below runs without a rule filter.
        mState.reset();
        super.onFiltersReset();
        mAdapter.update(true, true);
    }

    @Override
    public boolean filterValidate(String query) {
        boolean isValid = true;
        String currentQuery = mState.mRulesFilter;
        String cutQuery = null;

        if (query != null && !TextUtils.equals(query, currentQuery)) {
            cutQuery = currentQuery;
            mState.mRulesFilter = query;
            isValid = DbInventorization.validateInventorizationQuery(mOutletId, mCurrentInventoryType, mState);
            mState.mRulesFilter = cutQuery;
        }


        return isValid;
    }

    private void resetFilters() {
        // Each filter is reset without notifying, and one onFiltersReset call then clears the
        // state and reloads.
        SparseArray<Filter> filters = getFiltersList();
        for (int i = 0; i < filters.size(); i++) {
            filters.get(filters.keyAt(i)).resetFilter(false);
        }
        onFiltersReset();
    }

    /**
     * Offers three choices for an empty list. The neutral button records an empty inventory with
     * result 9 and leaves, the negative button closes the dialog and stays, and the positive
     * button leaves without saving. Leaving reports to the rule listener when one is set,
     * otherwise it finishes the activity.
     */
    private void showNoPosDialog() {
        mViewModel.setDialogShown(true);
        mViewModel.setLastShownDialogId(DIALOG_ID_NO_POS);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        alertDialogBuilder.setTitle(R.string.c_msg_attention);
        alertDialogBuilder.setMessage(R.string.msg_pos_inventory_no_pos);
        alertDialogBuilder.setNeutralButton(R.string.label_pos_inventory_no, (dialog, which) -> {
            // Reuses the visit's empty inventory id when one exists, otherwise a new GUID is made
            // before saving.
            String emptyInventoryId = DbInventorization.getEmptyInventoryIdForCurrentVisit(mOlCardId);
            //if empty inventory not exists we should create it and save it in DB
            if (emptyInventoryId == null) {
                emptyInventoryId = Commons.makeNewGuidForDB();
            }
            InventorizationModel emptyModel = new InventorizationModel();
            emptyModel.invId = emptyInventoryId;
            emptyModel.result = (short) 9;
            DbInventorization.saveTempData(emptyModel, mOlCardId, mOutletId, null);
            Logger.log(Event.Inventorization, Activity.Save);
            if (((BizActivity) getActivity()).isRuleListenerInited()) {
                mVisitActivity.onRuleCheckFinished(true);
            } else {
                getActivity().finish();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.label_pos_inventory_now, null);
        alertDialogBuilder.setPositiveButton(R.string.label_pos_inventory_later, (dialog, which) -> {
            Logger.log(Event.Inventorization, Activity.Back);
            if (((BizActivity) getActivity()).isRuleListenerInited()) {
                mVisitActivity.onRuleCheckFinished(true);
            } else {
                getActivity().finish();
            }
        });
        alertDialogBuilder.setOnDismissListener(dialog -> {
            mViewModel.setDialogShown(false);
            dialog.dismiss();
        });
        alertDialogBuilder.show();
    }

    /**
     * Used when inventory is mandatory on every visit. OK keeps the user on the screen, while
     * Cancel saves an empty inventory with result 9 and leaves as in showNoPosDialog.
     */
    private void showNoPosDialogForEveryVisitType() {
        mViewModel.setDialogShown(true);
        mViewModel.setLastShownDialogId(DIALOG_ID_NO_POS_FOR_EVERY_VISIT);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        alertDialogBuilder.setTitle(R.string.c_msg_attention);
        alertDialogBuilder.setMessage(R.string.msg_pos_inventory_no_pos);
        alertDialogBuilder.setPositiveButton(R.string.label_ok, null);
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            String emptyInventoryId = DbInventorization.getEmptyInventoryIdForCurrentVisit(mOlCardId);
            //if empty inventory not exists we should create it and save it in DB
            if (emptyInventoryId == null) {
                emptyInventoryId = Commons.makeNewGuidForDB();
            }
            InventorizationModel emptyModel = new InventorizationModel();
            emptyModel.invId = emptyInventoryId;
            emptyModel.result = (short) 9;
            DbInventorization.saveTempData(emptyModel, mOlCardId, mOutletId, null);
            Logger.log(Event.Inventorization, Activity.Back);
            if (((BizActivity) getActivity()).isRuleListenerInited()) {
                mVisitActivity.onRuleCheckFinished(true);
            } else {
                getActivity().finish();
            }
        });
        alertDialogBuilder.setOnDismissListener(dialog -> {
            mViewModel.setDialogShown(false);
            dialog.dismiss();
        });
        alertDialogBuilder.show();
    }


    /**
     * Now closes the dialog and keeps the user on the screen; Later leaves without recording
     * results for unchecked items.
     */
    private void showUncheckedPosDialog() {
        mViewModel.setDialogShown(true);
        mViewModel.setLastShownDialogId(DIALOG_ID_UNCHECKED);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        alertDialogBuilder.setTitle(R.string.c_msg_attention);
        alertDialogBuilder.setMessage(R.string.msg_pos_inventory_not_checked);
        alertDialogBuilder.setPositiveButton(R.string.label_pos_inventory_now, null);
        alertDialogBuilder.setNegativeButton(R.string.label_pos_inventory_later, (dialog, which) -> {
            Logger.log(Event.Inventorization, Activity.Back);
            if (((BizActivity) getActivity()).isRuleListenerInited()) {
                mVisitActivity.onRuleCheckFinished(true);
            } else {
                getActivity().finish();
            }
        });
        alertDialogBuilder.setOnDismissListener(dialog -> {
            mViewModel.setDialogShown(false);
            dialog.dismiss();
        });
        alertDialogBuilder.show();
    }

    /**
     * The message includes the pending scanned code. OK opens the edit screen with code type 0
     * only for yearly outlets with annual QR scanning, so the new item is created with that code.
     */
    private void showPosWithQRNotExistsDialog() {
        mViewModel.setDialogShown(true);
        mViewModel.setLastShownDialogId(DIALOG_ID_POS_WITH_QR_NOT_EXISTS);
        new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(getString(R.string.msg_pos_with_qrcode_not_found, mViewModel.mScannedQR))
                .setPositiveButton(getString(R.string.button_ok),
                        (dialogInterface, position) -> {
                            if (DbInventorization.getInventoryType(mOutletId) == DbInventorization.TYPE_YEAR
                                    && UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get()) {
                                startEditOrAddInventoryActivity(null, 0);
                            }
                        })
                .setOnDismissListener(dialog -> mViewModel.setDialogShown(false))
                .show();
    }

    /**
     * OK closes the current period and opens the audit report. The dismiss listener runs on every
     * outcome and calls update, so review mode and menu items follow the new period state.
     */
    private void showCompleteAuditConfirmDialog() {
        mViewModel.setDialogShown(true);
        mViewModel.setLastShownDialogId(DIALOG_ID_COMPLETE_AUDIT_CONFIRM);
        new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_outlet_task_confirmation)
                .setMessage(R.string.msg_local_pos_complete_audit_confirm)
                .setPositiveButton(R.string.label_ok,
                        (dialogInterface, position) -> {
                            DbInventorization.closeCurrentPeriod();
                            showAuditReport();
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> {
                    update();
                    mViewModel.setDialogShown(false);
                })
                .show();
    }

    private void showAuditReport() {
        // The report is blocked while the period is still open; otherwise it opens only if the
        // audit report exists, with empty environment values.
        if (DbInventorization.isCurrentPeriodOpenedForCurrentVisit()) {
            Toast.makeText(getContext(), R.string.msg_local_pos_cant_view_report, Toast.LENGTH_LONG).show();
        } else {
            ReportListModel reportListModel = DbReport.getReportInfo(UserPrefs.getObj().INVENTORY_AUDIT_REPORT_ID.get());
            if (reportListModel != null) {
                Intent intent = new Intent(getActivity(), ReportViewActivity.class);
                intent.putExtra("ReportViewActivity.REPORT_ID", reportListModel.reportId);
                if (!TextUtils.isEmpty(reportListModel.reportName)) {
                    intent.putExtra("ReportViewActivity.REPORT_NAME", reportListModel.reportName);
                }
                intent.putExtra("ReportViewActivity.REPORT_ENVIRONMENT_VALUES", new ContentValues());
                getActivity().startActivity(intent);
            }
        }
    }


    private void markPosAccordingToQRs() {
        // Recalculates results for every POS from scanned codes, then reloads the list.
        mAdapter.updatePosResult();
        update();
    }

    private void markPosAccordingToQRs(int posId) {
        mAdapter.updatePosResult(posId);
    }

    private void checkQRIfPOSInOtherOutlet() {
        //add inventory for POS added in other outlet
        DbInventorization.makeInventoryRecordForPOSFromOtherOutletViaQR(mOlCardId, mOutletId);
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    private static class IncomingHandler extends Handler {
        /**
         * Messages that arrive after the fragment is gone find a cleared reference and are
         * ignored.
         */
        private final WeakReference<InventorizationFragment> mFragment;

        public IncomingHandler(InventorizationFragment fragment) {
            this.mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            InventorizationFragment fragment = mFragment.get();
            if (fragment != null) {
                // Only code 5 is acted on; other codes fall through to the base handler.
                switch (msg.what) {
                    // device found message
                    case 5:
                        Log.d(TAG, "onDeviceFound: getting MSG_DEVICE_FOUND inv");
                        fragment.refreshList();
                        break;
                }
            }
            super.handleMessage(msg);
        }

    }

    private ActivityResultLauncher<Intent> initZxingScanner() {
        // A launcher is registered only for non-zero scan methods. The callback ends the timing
        // first; a result other than OK does nothing more, null contents show a canceled toast,
        // and a non-empty code goes to checkScannedQr.
        if (UserPrefs.getObj().USE_SCAN_METHOD.get() != 0) {//ZXING
            return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                setEndTiming();

                if (result.getResultCode() == android.app.Activity.RESULT_OK) {
                    ScanIntentResult intentResult = ScanIntentResult.parseActivityResult(result.getResultCode(), result.getData());
                    if (intentResult.getContents() == null) {
                        Toast.makeText(getContext(), getString(R.string.label_request_canceled), Toast.LENGTH_LONG).show();
                    } else {
                        String scannedQr = intentResult.getContents();
                        if (!TextUtils.isEmpty(scannedQr)) {
                            checkScannedQr(scannedQr);
                        }
                    }
                }
            });
        }
        return null;
    }

    private void startCaptureActivity() {
        Logger.log(Event.QrScannedCodes, Activity.Click);
        // Opens the scanning timing that setEndTiming closes on success, cancel or failure.
        if(mIsTimingEnabled) {
            TimingsController.createBarcodeScanningActivity(String.valueOf(BizModel.getActive().getVisit().getOlCardId()), TimingsActivities.BARCODE_SCANNING.getActivityCode());
        }
        // Method 0 uses the ML Kit scanner; any other value uses the launcher registered at
        // construction.
        if (UserPrefs.getObj().USE_SCAN_METHOD.get() == 0) {//MLKIT
            GmsBarcodeScannerOptions options = new GmsBarcodeScannerOptions.Builder()
                    .enableAutoZoom()
                    .build();
            GmsBarcodeScanning.getClient(getActivity(), options)
                    .startScan()
                    .addOnSuccessListener(
                            barcode -> {
                                setEndTiming();

                                Log.d(TAG, "scanBarCode: " + barcode.getRawValue()
                                        + ", DisplayValue: " + barcode.getDisplayValue()
                                        + ", Format: " + barcode.getFormat()
                                        + ", ValueType: " + barcode.getValueType());
                                // The raw value is preferred and the display value used as a
                                // fallback; when both are empty the scan is ignored.
                                String content = barcode.getRawValue();
                                if (TextUtils.isEmpty(content)) {
                                    content = barcode.getDisplayValue();
                                }
                                if (!TextUtils.isEmpty(content)) {
                                    checkScannedQr(content);
                                }
                            })
                    .addOnCanceledListener(
                            () -> {
                                Log.d(TAG, "scanBarCode: Canceled");
                                setEndTiming();
                            })
                    .addOnFailureListener(
                            e -> {
                                setEndTiming();
                                Log.e(TAG, "scanBarCode: " + e.getMessage() + (e instanceof MlKitException ? String.valueOf(((MlKitException) e).getErrorCode()) : ""), e);
                            });
        } else {
            // The launcher is null if the scan method was 0 when this fragment was constructed,
            // and then no scanner starts.
            if (scanQrResultLauncher != null) {
                ScanOptions options = new ScanOptions();
                options.setOrientationLocked(false);
                ScanContract scanContract = new ScanContract();
                Intent intent = scanContract.createIntent(getContext(), options);
                scanQrResultLauncher.launch(intent);
            }
        }

    }

    @Override
    public void checkScannedQr(String qrScanned) {
        boolean isAdded;
        // With a pending target the code is bound to it. Otherwise it is a free scan: the
        // refresh-all preference is set, the code is recorded, and a code not yet used by any
        // inventory is kept and reported through the not-exists dialog. Example: a toolbar scan
        // leaves mPosId at 0 and mInventoryId null, so it takes the free path.
        if (mPosId > UNKNOWN_ID || !TextUtils.isEmpty(mInventoryId)) {
            isAdded = setScanCodeToItem(qrScanned);
        } else {
            Preferences.getObj().B_REFRESH_ALL_INVENTORIZATION.set(true);
            isAdded = addScanCode(qrScanned);
            //check if the code already scanned for another pos
            if (DbInventorization.isQRUnique(qrScanned)) {
                mViewModel.mScannedQR = qrScanned;
                showPosWithQRNotExistsDialog();
            }
        }
        // The already-assigned toast is skipped when a dialog is showing, so it never covers the
        // not-exists dialog.
        if (!isAdded && !mViewModel.isDialogShown()) {
            Toast.makeText(getContext(), R.string.msg_pos_qr_already_assign_to_pos, Toast.LENGTH_LONG).show();
        } else if (isAdded) {
            // A newly added code updates POS results and creates records for POS that came from
            // other outlets through the same code.
            markPosAccordingToQRs();
            checkQRIfPOSInOtherOutlet();
        }
        // After a free scan the preference is true, so the adapter refreshes every image rather
        // than only scanned ones.
        mAdapter.updateOnlyScannedQRImages(!Preferences.getObj().B_REFRESH_ALL_INVENTORIZATION.get());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean addScanCode(String qrScanned) {
        // A code is accepted if it is not yet among the local-POS scanned codes, or, for yearly
        // outlets with annual QR scanning, if it belongs to a deleted POS. Duplicates return false
        // and change nothing.
        if (DbScannedCodes.isQRUnique(qrScanned, eTransactions.eLocalPOS.getName(), -1L, null)
                || (UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get()
                && DbInventorization.getInventoryType(mOutletId) == DbInventorization.TYPE_YEAR
                && DbInventorization.isPosDeleted(qrScanned))) {
            // The code is stored with type 0, the matching item is marked as existing, and the POS
            // owning the code becomes the pending target.
            DbScannedCodes.addScanCode(qrScanned, eTransactions.eLocalPOS.getName(), 0, -1L, null);
            DbLocalPos.setItemExistenceCode(qrScanned);
            mPosId = DbLocalPos.getLocalPosIdByScanCode(qrScanned);
            // If the POS is in the list and its status update succeeds, the target is cleared;
            // otherwise it stays for onLoadFinished to apply after the next reload.
            if (mPosId > UNKNOWN_ID &&
                    InventorizationAdapter.updateInventoryResultStatus(mAdapter.getItemByPosId(mPosId), mOlCardId, mOutletId, null))
                mPosId = UNKNOWN_ID;
            mAdapter.updateExistsScannedCodes(false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean setScanCodeToItem(String scanCode) {
        // Only a code not yet used by any inventory is bound. A pending POS takes precedence over
        // a pending inventory id, and the code is then also recorded through addScanCode, whose
        // return value is ignored.
        if (DbInventorization.isQRUnique(scanCode)) {
            if (mPosId > UNKNOWN_ID) {
                DbLocalPos.setItemScanCode(mPosId, scanCode);
            } else if (!TextUtils.isEmpty(mInventoryId)) {
                DbInventorization.setScanCode(mInventoryId, scanCode);
            }
            addScanCode(scanCode);
            return true;
        } else {
            return false;
        }
    }


    /****************************** Bluetooth *************************************************/

    // Code to manage Service lifecycle.
    private ServiceConnection mConnection = new ServiceConnection() {

        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {

            Log.d(TAG, "on service connected before anything");
            // Wraps the binder to send messages, then registers mMessenger as the reply target so
            // service messages reach IncomingHandler.
            mService = new Messenger(service);

            // register client message
            Message msg = Message.obtain(null, 5);
            Log.d(TAG, "on service connected before sending");
            if (msg != null) {
                try {
                    Log.d(TAG, "on service connected sending message");
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                    Log.d(TAG, "on service connected exception");
                    // A failed registration is treated as no service, so onPause will not try to
                    // unregister.
                    mService = null;
                }
            }
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            // Cleared so onPause skips the unregister message for a service that is already gone.
            mService = null;
        }
    };

}
