/*
 * Shows the equipment inventory of one outlet during a supervisor visit or in review mode, as a
 * list the user can add to, edit, delete from and check by scanning QR codes. A scan takes one of
 * two routes. When a target has been chosen first (mPosId or mInventoryId, set by the scan-request
 * broadcast), the code is bound to that item; otherwise it is stored as a standalone scanned code
 * and matched to a POS. The scanner is ML Kit or ZXing, depending on the USE_SCAN_METHOD
 * preference. Table-change notifications set a flag that onResume turns into one reload, and the
 * ViewModel remembers open dialogs so they are shown again after recreation.
 */
package com.solroren.sw.supervisor.outlet_inventorization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.outlets.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.bluetooth_le.BluetoothLEScanActivity;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlet_inventorization.IScannedQRChecking;
import com.solroren.sw.general.outlet_inventorization.InventorizationActionListener;
import com.solroren.sw.general.outlet_inventorization.InventoryEditActivity;
import com.solroren.sw.general.outlet_inventorization.adapter.InventorizationAdapter;
import com.solroren.sw.general.outlet_inventorization.db.DbInventorization;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteFragment;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

import java.util.List;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

public class OutletInventorizationFragment extends EventExecuteFragment implements InventorizationActionListener, IScannedQRChecking {

    private static final String TAG = "OutletInventorizationFr";
    private static final int LOADER_ID_LISTVIEW = 5;
    /**
     * Marks that no POS is chosen; mPosId and mScannedPosId are compared against it before and
     * after each scan.
     */
    public static final int UNKNOWN_ID = 0;

    private static final int CODE_ADD_OR_EDIT_INVENTORY = 1004;

    private static final String BUNDLE_INVENTORY_TYPE = "BUNDLE_INVENTORY_TYPE";
    private static final String BUNDLE_OUTLET_ID = "BUNDLE_OUTLET_ID";
    private static final String BUNDLE_SESSION_ID = "BUNDLE_SESSION_ID";
    private static final String BUNDLE_POS_ID = "BUNDLE_POS_ID";

    private static final String BUNDLE_INVENTORY_ID = "BUNDLE_INVENTORY_ID";
    private static final String BUNDLE_IS_REVIEW_MODE = "BUNDLE_IS_REVIEW_MODE";

    private static final int DIALOG_ID_DELETE = 10;
    private static final int DIALOG_ID_NO_PHOTO = 20;
    public static final int DIALOG_ID_POS_WITH_QR_NOT_EXISTS = 30;

    /**
     * Results of checkInventoryFilling, where 0 means no problem was found.
     */
    public static final short NO_POS_IN_OUTLET = 1;
    public static final short HAS_NO_PHOTO = 2;
    public static final short HAS_NO_FILLED_ITEMS = 3;

    private static final String BUNDLE_DELETION_ID = "deletion_ID";

    /**
     * Set by onPOSChanged when the POS or scan-code tables change, and cleared in onResume, which
     * reloads the list once no matter how many changes arrived.
     */
    private boolean mDataSetWasChanged;
    private DataBridge mBlueBookHlp;
    private ListViewEmpty mListView;
    /**
     * Stays -1 until onActivityCreated reads it per outlet; values 1, 2 and 3 pick the toolbar
     * subtitle, and any other value gives an empty one.
     */
    private short mCurrentInventoryType = -1;
    private InventorizationAdapter mAdapter;
    private AddFloatingActionButton mFABView;
    private OutletInventorizationViewModel mOutletInventorizationViewModel;
    /**
     * Holds the id awaiting delete confirmation, so both the dialog's OK handler and the saved
     * state use it.
     */
    private String mDeletetionId;
    /**
     * Target POS for the next scan; when above 0 the scanned code is bound to that POS, and after
     * a list load a positive value triggers updatePosResult for it before being reset to 0.
     */
    private int mPosId;
    /**
     * Inventory record a scanned code is bound to when mPosId is not positive.
     */
    private String mInventoryId;

    private boolean mIsReviewMode;
    private long mOutletId;
    private String mSessionId;
    /**
     * Receives the restored mPosId so that a scan result arriving after recreation, when mPosId
     * was reset, can still reach the POS chosen before; it is used once and then reset.
     */
    private int mScannedPosId = UNKNOWN_ID;
    private Runnable onPOSChanged = () -> mDataSetWasChanged = true;
    /**
     * Registered in a field initializer, so it runs during construction, before the fragment is
     * created, as registerForActivityResult requires; it is null when the ML Kit scanner is
     * configured.
     */
    private ActivityResultLauncher<Intent> scanQrResultLauncher = initZxingScanner();

    /**
     * Logs an open event each time the fragment becomes visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.OutletInventorization, Activity.Open);
        }
    }

    @Override
    protected String getActivityId() {
        return "svm_POSOutletInventory";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        // Scoped to this fragment, so dialog state and the scanned-only flag survive configuration
        // changes.
        mOutletInventorizationViewModel = new ViewModelProvider(this).get(OutletInventorizationViewModel.class);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState) {
        // Inflated without a parent and attached by hand below.
        View view = inflater.inflate(R.layout.frg_inventorization, null);

        mListView = (ListViewEmpty) view.findViewById(R.id.frg_inventorization_listview);

        mFABView = (AddFloatingActionButton) view.findViewById(R.id.frg_inventorization_add_fab);

        // Opens the edit screen with no model, creating a new item with scan code type 3.
        mFABView.setOnClickListener( v -> {
                Logger.log(Event.OutletInventorization, Activity.Click);
                startEditOrAddInventoryActivity(null, 3);
        });

        parent.addView(view);

        setHasOptionsMenu(true);
        // onActivityCreated later sets the title again, which replaces this one.
        String actTitle = DbActivityTemplates.getLocalizedActName(getActivityId());
        if (TextUtils.isEmpty(actTitle))
            mFragmentToolbar.setTitle(R.string.label_mk_inventorization_title);
        else
            mFragmentToolbar.setTitle(actTitle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing bundle or one without a session id means a fresh start; onSaveInstanceState
        // writes the keys only when a session id exists.
        if (savedInstanceState == null || !savedInstanceState.containsKey(BUNDLE_SESSION_ID)) {
            mOutletId = DbSession.getOutletIdForCurrentSession();
            // 0 means the current session has no outlet, so the id comes from the launching
            // intent.
            if (mOutletId == 0) mOutletId = getActivity().getIntent().getLongExtra("EXTRA_OUTLET_ID", 0);
            mIsReviewMode = getActivity().getIntent().getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);
            // In review mode both the session and the outlet come from the reviewed session and
            // override the values read above.
            if (mIsReviewMode) {
                mSessionId = getActivity().getIntent().getStringExtra("EXTRAS_SESSION_ID");
                mOutletId = DbSession.getOutletIdForSession(mSessionId);
            } else
                mSessionId = DbSession.getCurrentSessionId();

            // Read per outlet; it decides which items the list query returns and which subtitle is
            // shown.
            mCurrentInventoryType = DbInventorization.getInventoryType(mOutletId);
        } else {
            mDeletetionId = savedInstanceState.getString(BUNDLE_DELETION_ID);
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID);
            mIsReviewMode = savedInstanceState.getBoolean(BUNDLE_IS_REVIEW_MODE);
            mSessionId = savedInstanceState.getString(BUNDLE_SESSION_ID);
            mCurrentInventoryType = savedInstanceState.getShort(BUNDLE_INVENTORY_TYPE);
            mPosId = savedInstanceState.getInt(BUNDLE_POS_ID);
            // Copied so that a scan result delivered after recreation still knows the POS that was
            // targeted.
            mScannedPosId = mPosId;
            mInventoryId = savedInstanceState.getString(BUNDLE_INVENTORY_ID);
        }

        // Review mode is read-only, so adding items is hidden.
        mFABView.setVisibility(mIsReviewMode ? View.GONE : View.VISIBLE);

        // The data bridge gets the context and the creation state here; onSaveInstanceState and
        // the standard-view menu item later pass it more keys.
        mBlueBookHlp = ModuleManager.getInstance().getDataBridge("BlueBookSvm");
        mBlueBookHlp.putObject("context", getActivity());
        mBlueBookHlp.put("onCreateActivity", savedInstanceState);

        // Built once; the adapter's queryForItems asks it for the current items on every load.
        DbInventorization.DbInventorizationListCmd list = DbInventorization.createInventorizationList(mOutletId, mCurrentInventoryType, mSessionId, null);

        mAdapter = new InventorizationAdapter(this, mCurrentInventoryType, this, mListView, false, savedInstanceState) {
            @Override
            protected List<InventorizationModel> queryForItems() {
                return list.getItems();
            }

            @Override
            public void onLoadFinished(List<InventorizationModel> result) {
                // A pending positive mPosId, left by a restore or by addScanCode, is processed
                // once the fresh items exist. It is cleared before the refresh, and the refresh
                // moves to that POS row; indexOf gives -1 when the POS is not in the result.
                super.onLoadFinished(result);

                if (mPosId > 0) {
                    int posId = mPosId;
                    updatePosResult(posId);
                    mPosId = 0;
                    mAdapter.refresh(result.indexOf(getItemByPosId(posId)), false, false);
                }
            }
        };
        mAdapter.setOutletId(mOutletId);
        mAdapter.setSessionId(mSessionId);
        mAdapter.setReviewMode(mIsReviewMode);
        // Carries the scanned-only mode from the ViewModel into the new adapter after recreation.
        mAdapter.updateOnlyScannedQRImages(mOutletInventorizationViewModel.isUpdateOnlyScannedQR());

        String subTitle;
        switch (mCurrentInventoryType) {
            case 1:
                subTitle = getString(R.string.label_pos_inventory_type_current);
                break;
            case 2:
                subTitle = getString(R.string.label_pos_inventory_type_year);
                break;
            case 3:
                subTitle = getString(R.string.label_pos_inventory_type_every_visit);
                break;
            default:
                subTitle = "";
        }
        mFragmentToolbar.setTitle(R.string.label_pos_inventorization);
        mFragmentToolbar.setSubtitle(subTitle);
        mFragmentToolbar.setSubtitleTextColor(getResources().getColor(R.color._color_white));

        mListView.setAdapter(mAdapter);

        // The ViewModel says a dialog was open, and a non-null bundle means this is a recreation;
        // the delete dialog gets its id back from the bundle.
        if (mOutletInventorizationViewModel.isDialogShown() && savedInstanceState != null) {
            switch (mOutletInventorizationViewModel.getLastShownDialogId()) {
                case DIALOG_ID_DELETE:
                    showDeleteDialog(savedInstanceState.getString(BUNDLE_DELETION_ID));
                    break;

                case DIALOG_ID_NO_PHOTO:
                    showNoPhotoDialog();
                    break;
                case DIALOG_ID_POS_WITH_QR_NOT_EXISTS:
                    showPosWithQRNotExistsDialog();
                default:
                    break;
            }
        }
        // Applies the stored QR codes to POS results when the screen opens.
        markPosAccordingToQRs();
        // Both tables set the same dirty flag; they are unobserved in onDestroy so the lambda does
        // not outlive the fragment.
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
    public void onResume() {
        super.onResume();
        // Cleared before update so the next change can set it again.
        if (mDataSetWasChanged) {
            mDataSetWasChanged = false;
            update();
        }
    }

    @Override
    protected View getFABView() {
        return mFABView;
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister in onDetach; the receiver lives only while the fragment is
        // attached.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("Scan_Qr_Inventorization"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores the target POS (QR_ID) and inventory record (INVENTORY_ID) before starting
            // the scanner, so checkScannedQr binds the code to that item instead of adding a free
            // code.
            if (intent.getAction().equals("Scan_Qr_Inventorization")) {
                mPosId = intent.getIntExtra("QR_ID", UNKNOWN_ID);
                mInventoryId = intent.getStringExtra("INVENTORY_ID");
                startCaptureActivity();
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any request with RESULT_OK reloads the list, including CODE_ADD_OR_EDIT_INVENTORY from
        // the edit screen.
        if (resultCode == android.app.Activity.RESULT_OK) {
            update();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Without a session id nothing is written, so onActivityCreated takes the fresh-start path
        // again.
        if (!TextUtils.isEmpty(mSessionId)) {
            outState.putString(BUNDLE_DELETION_ID, mDeletetionId);
            outState.putLong(BUNDLE_OUTLET_ID, mOutletId);
            outState.putString(BUNDLE_SESSION_ID, mSessionId);
            outState.putShort(BUNDLE_INVENTORY_TYPE, mCurrentInventoryType);
            outState.putInt(BUNDLE_POS_ID, mPosId);
            outState.putBoolean(BUNDLE_IS_REVIEW_MODE, mIsReviewMode);
            outState.putString(BUNDLE_INVENTORY_ID, mInventoryId);

            mBlueBookHlp.put("onSaveInstanceState", outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The type is queried again rather than read from mCurrentInventoryType. QR scanning is
        // offered for every type except 2 and is disabled in review mode.
        if (DbInventorization.getInventoryType(mOutletId) != 2) {
            MenuItemCompat.setShowAsAction(
                    menu.add(0,
                            R.id.equipment_menu_action_bar_qr_codes,
                            0,
                            R.string.label_local_pos_scanned_codes)
                            .setIcon(R.drawable.ic_qr)
                            .setEnabled(!mIsReviewMode),
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }

        // BLE scanning needs the user preference and a type other than 2; it is enabled only on a
        // device with BLE support and outside review mode.
        if ((boolean) UserPrefs.getObj().USE_SCAN_BLUETOOTH_LABELS.get()
                && (DbInventorization.getInventoryType(mOutletId) != 2)) {
            MenuItemCompat.setShowAsAction(
                    menu.add(0,
                            R.id.inventorization_menu_action_bar_ble,
                            0,
                            R.string.label_outlet_menu_ble_scan)
                            .setIcon(R.drawable._ic_ab_bt_find)
                            .setEnabled(BluetoothLEUtils.isBLESupport() && !mIsReviewMode),
                    MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }

        // Offered only when a report is configured for this activity.
        if (DbReport.hasReportForActivity(EReportActivity.svm_POSOutletInventory.getActValue())) {
            MenuItemCompat.setShowAsAction(
                    menu.add(0,
                            R.id.inventorization_menu_action_bar_report,
                            0,
                            R.string.svm_navigation_html_reports)
                            .setIcon(R.drawable._ic_ab_html_report),
                    MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }
        // Items from the superclass are added before the comment item, so the comment item comes
        // after them.
        super.onCreateToolbarMenu(menu, inflater);
        MenuItemCompat.setShowAsAction(
                menu.add(0,
                        R.id.ab_activity_comment,
                        0,
                        R.string.label_comment_comment)
                        .setIcon(R.drawable._ic_com_header),
                MenuItemCompat.SHOW_AS_ACTION_NEVER);

    }

    @Override
    public boolean onMenuItemClick(final MenuItem pItem) {
    	switch (pItem.getItemId()) {
            case R.id.ab_activity_comment:
                CommentActivity.start(getContext(), mIsReviewMode, mSessionId);

                return true;
            // Passes the session to the data bridge rather than starting an activity here.
            case R.id.ab_activity_standard_view:
                mBlueBookHlp.put("startFromVisit", mSessionId);

                return true;
            case R.id.equipment_menu_action_bar_qr_codes:
                // Clearing both targets makes the next scan go through addScanCode and match the
                // POS by its code.
                mPosId = 0;
                mInventoryId = null;
                startCaptureActivity();
                return true;
            case R.id.inventorization_menu_action_bar_ble: {
                final Intent intent = new Intent(getActivity(), BluetoothLEScanActivity.class);
                intent.putExtra("BluetoothLEScanActivity.EXTRA_SESSION_ID", mSessionId);

                startActivity(intent);               
                return true;
            }
            case R.id.inventorization_menu_action_bar_report: {
                Intent intentReport = new Intent(getActivity(), ReportActivity.class);
                // The report screen receives the activity value, the outlet id and the activity
                // id.
                intentReport.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_POSOutletInventory.getValue());
                intentReport.putExtra(BUNDLE_OUTLET_ID, mOutletId);
                intentReport.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.svm_POSOutletInventory.getActValue());
                getActivity().startActivity(intentReport);
                return true;
            }
        }
        return super.onMenuItemClick(pItem);
    }


    @Override
    public void startEditOrAddInventoryActivity(InventorizationModel model, int codeType) {
        Intent intent = new Intent(getActivity(), InventoryEditActivity.class);
    	intent.putExtra("key_model", model);
    	intent.putExtra("key_session_id", mSessionId);
    	intent.putExtra("key_outlet_id", mOutletId);
    	intent.putExtra("key_inventory_type", mCurrentInventoryType);
    	intent.putExtra("key_scan_code_type", codeType);
    	startActivityForResult(intent, CODE_ADD_OR_EDIT_INVENTORY);
    }

    @Override
    public void update() {
        // Reloads through the adapter, which asks the list command for items again and then calls
        // onLoadFinished.
        mAdapter.update(true, true);
    }

    @Override
    public void showDeleteDialog(String deletionId) {
        mDeletetionId = deletionId;
        // Recorded so onActivityCreated can show the dialog again after recreation.
        mOutletInventorizationViewModel.setDialogShown(true);
        mOutletInventorizationViewModel.setLastShownDialogId(DIALOG_ID_DELETE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        builder.setMessage(R.string.msg_pos_inventory_equipment_delete);
        builder.setPositiveButton(R.string.label_ok,
                (dialog, which) -> {
                    // Uses the field rather than the parameter, so a dialog rebuilt after
                    // recreation deletes the restored id.
                    DbInventorization.deleteNewPos(mDeletetionId);
                    Toast.makeText(getActivity(), getString(R.string.msg_pos_inventory_pos_deleted), Toast.LENGTH_SHORT).show();
                    update();
                });
        builder.setNegativeButton(android.R.string.cancel, null);
        // Clears the flag on OK and on cancel alike, so a closed dialog does not reappear after
        // rotation.
        builder.setOnDismissListener(dialog -> {
            mOutletInventorizationViewModel.setDialogShown(false);
            dialog.dismiss();
        });
        builder.show();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_mk_inventorization_title;
    }

    /**
     * @return 0 or one of NO_POS_IN_OUTLET, HAS_NO_PHOTO, HAS_NO_FILLED_ITEMS
     */
    public short checkInventoryFilling() {
        // Example: no items and no empty-inventory record for this session gives NO_POS_IN_OUTLET;
        // once saveEmptyInventory has stored such a record, the same empty list passes this check.
        if (mAdapter.getCount() == 0
            && DbInventorization.getEmptyInventoryIdForCurrentSession(mSessionId) == null) {
            return NO_POS_IN_OUTLET;
        }
        // When photos are required (value 2), the first item that is not absent and has no content
        // returns HAS_NO_PHOTO before any counting is done.
        boolean noPhoto = DbInventorization.getPhotoObligatory(mOutletId) == 2;
        int countOfEmpty = 0;
        int filled = 0;
        List<InventorizationModel> models = mAdapter.getCollection();
        for (int i = 0; i < models.size(); i++) {
            if (noPhoto
                    && models.get(i).result != DbInventorization.RESULT_ABSENT
                    && !models.get(i).isContentExisting)
                return HAS_NO_PHOTO;

            if (models.get(i).result == DbInventorization.RESULT_UNCHECKED) {
                countOfEmpty++;
            } else {
                filled++;
            }
        }
        // Only a mix fails. Example: 2 unchecked and 1 filled gives HAS_NO_FILLED_ITEMS, while 3
        // unchecked or 3 filled both give 0.
        if (countOfEmpty > 0 && filled > 0) return HAS_NO_FILLED_ITEMS;
        return 0;
    }

    public void saveEmptyInventory() {
        // Reuses the session's existing empty-inventory id when there is one, so a repeated save
        // does not start from a new GUID.
        String inventoryId = DbInventorization.getEmptyInventoryIdForCurrentSession(mSessionId);
        String id = inventoryId == null ? Commons.makeNewGuidForDB() : inventoryId;
        InventorizationModel model = new InventorizationModel();
        model.invId = id;
        // Records that the outlet has no POS, with POS id 0.
        model.result = DbInventorization.RESULT_NO_POS_IN_OUTLET;
        DbInventorization.saveTempData(model, 0, mOutletId, mSessionId);
        Logger.log(Event.Inventorization, Activity.Save);
    }

    public void showNoPhotoDialog() {
        // Marked as shown so onActivityCreated can rebuild it after recreation.
        mOutletInventorizationViewModel.setDialogShown(true);
        mOutletInventorizationViewModel.setLastShownDialogId(DIALOG_ID_NO_PHOTO);
        AlertDialog.Builder noPhotoDialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        noPhotoDialog.setMessage(getString(R.string.label_pos_required_fields) + " " + getString(R.string.mesg_local_pos_photo_obligatory));
        noPhotoDialog.setPositiveButton(R.string.button_ok, null);
        noPhotoDialog.setOnDismissListener(dialog -> {
            mOutletInventorizationViewModel.setDialogShown(false);
            dialog.dismiss();
        });

        noPhotoDialog.show();
    }

    /**
     * The message uses the code stored in the ViewModel, so a dialog rebuilt after recreation
     * shows the same code.
     */
    private void showPosWithQRNotExistsDialog() {
        mOutletInventorizationViewModel.setDialogShown(true);
        mOutletInventorizationViewModel.setLastShownDialogId(DIALOG_ID_POS_WITH_QR_NOT_EXISTS);

        AlertDialog qrNotExistsDialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setMessage(getString(R.string.msg_pos_with_qrcode_not_found, mOutletInventorizationViewModel.getScannedQR()))
                .setPositiveButton(getString(R.string.button_ok), null)
                .setOnDismissListener(dialog -> mOutletInventorizationViewModel.setDialogShown(false))
                .create();
        qrNotExistsDialog.show();
    }

    /**
     * Returns the adapter's result of matching every stored QR code to its POS.
     */
    private boolean markPosAccordingToQRs() {
      return mAdapter.updatePosResult();
    }

    private void markPosAccordingToQRs(int posId){
        mAdapter.updatePosResult(posId);
    }

    /**
     * Creates supervisor inventory records for POS of other outlets that this session's QR codes
     * identified.
     */
    private void checkQRIfPOSInOtherOutlet() {
        DbInventorization.makeSupervisorInventoryRecordForPOSFromOtherOutletViaQR(mSessionId, mOutletId);
    }

    //region == Code for QR
    private ActivityResultLauncher<Intent> initZxingScanner(){
        // A USE_SCAN_METHOD other than 0 selects the ZXing scanner and registers its launcher now;
        // 0 gives null, and startCaptureActivity uses ML Kit instead.
        return  (int) UserPrefs.getObj().USE_SCAN_METHOD.get() != 0
            ? registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == android.app.Activity.RESULT_OK) {
                        ScanIntentResult scanResult = ScanIntentResult.parseActivityResult(result.getResultCode(), result.getData());
                        // Null contents mean the user left the scanner without a code.
                        if (scanResult.getContents() == null) {
                            Toast.makeText(getContext(), getString(R.string.label_request_canceled), Toast.LENGTH_LONG).show();
                        } else {
                            String scannedCode = scanResult.getContents();
                            if (!TextUtils.isEmpty(scannedCode)) {
                                // Without a current target, the POS restored into mScannedPosId is
                                // used once and then forgotten.
                                if (mPosId == UNKNOWN_ID) {
                                    mPosId = mScannedPosId;
                                    mScannedPosId = UNKNOWN_ID;
                                }
                                checkScannedQr(scannedCode);
                                update();
                            }
                        }
                    }
                })
            : null;
    }

    private void startCaptureActivity() {
        // Read again at scan time; the ML Kit client needs no launcher and reports through task
        // listeners.
        if ((int) UserPrefs.getObj().USE_SCAN_METHOD.get() == 0) {
            GmsBarcodeScannerOptions options = new GmsBarcodeScannerOptions.Builder()
                    .enableAutoZoom()
                    .build();

            GmsBarcodeScanner scanner = GmsBarcodeScanning.getClient(getActivity(), options);
            scanner.startScan()
                    .addOnSuccessListener(barcode -> {
                        String rawValue = barcode.getRawValue();
                        Log.d(TAG, "scanBarCode: " + rawValue +
                                ", DisplayValue: " + barcode.getDisplayValue() +
                                ", Format: " + barcode.getFormat() +
                                ", ValueType: " + barcode.getValueType());
                        // Falls back to the display value when the raw value is empty.
                        if (TextUtils.isEmpty(rawValue)) rawValue = barcode.getDisplayValue();
                        if (!TextUtils.isEmpty(rawValue)) {
                            if (mPosId == UNKNOWN_ID) {
                                mPosId = mScannedPosId;
                                mScannedPosId = UNKNOWN_ID;
                            }
                            checkScannedQr(rawValue);
                            update();
                        }
                    })
                    .addOnCanceledListener(() -> {
                        // Task canceled
                    })
                    .addOnFailureListener(
                            e -> Log.e(TAG, "scanBarCode: " + e.getMessage() + (e instanceof MlKitException ? String.valueOf(((MlKitException) e).getErrorCode()) : ""), e));
        } else {
            // The launcher exists only if the preference was not 0 when the fragment was
            // constructed; otherwise no scan starts.
            if (scanQrResultLauncher != null) {
                scanQrResultLauncher.launch(new ScanContract().createIntent(getContext(), new ScanOptions().setOrientationLocked(false)));
            }
        }
    }

    @Override
    public void checkScannedQr(String code){
        // Bound mode applies when a POS or an inventory record is targeted; the flag goes to the
        // ViewModel and to the adapter, which then updates only the scanned item's images.
        mOutletInventorizationViewModel.setUpdateOnlyScannedQR(mPosId > 0 || !TextUtils.isEmpty(mInventoryId));
        mAdapter.updateOnlyScannedQRImages(mOutletInventorizationViewModel.isUpdateOnlyScannedQR());
        boolean isSet = mOutletInventorizationViewModel.isUpdateOnlyScannedQR()
                ? setScanCodeToItem(code)
                : addScanCode(code);
        // In free mode, a code that no inventory record holds yet opens the not-found dialog.
        if(!mOutletInventorizationViewModel.isUpdateOnlyScannedQR() && DbInventorization.isQRUnique(code)){
            mOutletInventorizationViewModel.setScannedQR(code);
            showPosWithQRNotExistsDialog();
        }
        // The already-assigned toast appears only when nothing was stored and no dialog is open;
        // otherwise results are marked again and other-outlet POS are checked.
        if (!isSet && !mOutletInventorizationViewModel.isDialogShown()) {
            Toast.makeText(getContext(), R.string.msg_pos_qr_already_assign_to_pos, Toast.LENGTH_LONG).show();
        } else {
            markPosAccordingToQRs();
            checkQRIfPOSInOtherOutlet();
        }
    }

    @Override
    public boolean addScanCode(String code) {
        // Accepts the code only if it is unique among this activity's scanned codes. It then
        // stores it, marks the matching local POS as existing and takes the POS from mPosId or
        // from a lookup by code. Example: mPosId 0, the code maps to POS 17 and the status update
        // fails, so mPosId becomes 17 and the next load marks and shows POS 17.
        if (DbScannedCodes.isQRUnique(code, EReportActivity.svm_POSOutletInventory.getEnvValue(), -1, null)) {
            DbScannedCodes.addScanCode(code, EReportActivity.svm_POSOutletInventory.getEnvValue(), 0, -1, null);
            DbLocalPos.setItemExistenceCode(code);
            int posId = mPosId > 0 ? mPosId : DbLocalPos.getLocalPosIdByScanCode(code);
            mPosId = posId > 0 && InventorizationAdapter.updateInventoryResultStatus(
                    mAdapter.getItemByPosId(posId), UNKNOWN_ID, mOutletId, mSessionId) ? UNKNOWN_ID
                    : posId;
            mAdapter.updateExistsScannedCodes(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean setScanCodeToItem(String code) {
        // Binds the code to the targeted POS, or else to the targeted inventory record, and then
        // stores it as a scanned code through addScanCode.
        if (DbInventorization.isQRUnique(code)) {
            if(mPosId > 0) {
                DbLocalPos.setItemScanCode(mPosId, code);
            }else if(!TextUtils.isEmpty(mInventoryId)){
                DbInventorization.setScanCode(mInventoryId, code);
            }
            addScanCode(code);
            return true;
        }
        return false;
    }
    //endregion

    @Override
    public boolean canOpenFilter() {
        // This screen offers no filter.
        return false;
    }

}
