/*
 * Shows an edit screen for one equipment inventory record in a warehouse, either existing or new,
 * and returns the edited InventorizationModel to the hosting activity. The fragment keeps the
 * model in mModel. It is built fresh when no model argument is passed, and comes from the saved
 * bundle after recreation. The type, model, brand and condition spinners load their lists from
 * DbInventorization. A type selection refreshes the model list, the serial suggestions and the
 * questionnaire controller in turn. The save action validates the input, copies the spinner ids
 * into the model, stores it with saveTempData and finishes with RESULT_OK. A QR code comes from
 * the ML Kit scanner or an activity-result scanner, depending on the USE_SCAN_METHOD preference.
 */
package com.solroren.sw.supervisor.inventorization.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.compat.dialog.EDialogType;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.general.outlet_inventorization.GeneratePhotoFileSufix;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.supervisor.inventorization.appearance.QuestionnaireController;
import com.solroren.sw.supervisor.inventorization.appearance.QuestionnaireControllerDo;
import com.solroren.sw.supervisor.inventorization.appearance.QuestionnaireControllerXh;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Implements OnDateSetListener so the shared DatePickerDialog can report the chosen production
 * date back through onDateSet.
 */
public class EquipmentEditFragment extends ToolbarFragment implements DatePickerDialog.OnDateSetListener {
    private static final String TAG = EquipmentEditFragment.class.getSimpleName();

    /**
     * Serves two purposes: it is the saved-state key for isNewEquipment, and the result extra that
     * tells the caller whether the returned model is new.
     */
    public static final String BUNDLE_ISNEW_EQUIPMENT = "bundle_isnew_equipment";
    private static final String BUNDLE_IS_SAVE_BUTTON_PRESSED = "is_save_button_pressed";
    private static final String BUNDLE_ERROR_MESSAGE = "error_message";
    /**
     * Stores the id of the selected type item, not its position; initModelsSpinner compares it
     * with the current type to decide whether to keep the saved model position.
     */
    private static final String BUNDLE_SELECTED_GROUP_ID = "selected_group_id";
    /**
     * Despite its name, onSaveInstanceState stores the model spinner position under this key, and
     * initModelsSpinner reads it back for the model spinner.
     */
    private static final String BUNDLE_TYPE_SELECTED_POSITION = "type_selected_position";
    private static final String BUNDLE_BRAND_SELECTED_POSITION = "brand_selected_position";
    private static final String BUNDLE_TCONDITION_SELECTED_POSITION = "tcondition_selected_position";
    private static final String BUNDLE_SERIAL_NUMBER = "serial_number";
    private static final String BUNDLE_ISSUE_DATE = "issue_date";
    public static final String BUNDLE_IS_QR_SCANNED = "bundle_is_qr_scanned";
    public static final String BUNDLE_IS_REVIEW_MODE = "bundle_is_review_mode";
    private static final String DIALOG_TAG_DATE_PICKER = "date_picker_dialog";

    private Spinner mTypeSpinner;
    private Spinner mModelSpinner;
    private Spinner mBrandSpinner;
    private Spinner mTConditionSpinner;
    private Button mDateButton;
    private TextView mQrCodeText;
    /**
     * Created on the first type selection; later type changes re-run it with update() instead of
     * building a new command and adapter.
     */
    private DbInventorization.DbSpinners.ModelsSqlCmd modelsSqlCmd;
    /**
     * True when no model argument was given; existing records get locked type, model and serial
     * fields and a narrower set of checks.
     */
    private boolean isNewEquipment;

    /**
     * Production date being edited; it is written to the model as a Julian day only on save, and
     * onDateSet never lets it go past the current moment.
     */
    private Calendar mDateTime;
    private InventorizationModel mModel;
    private MenuItem mMenuScan;
    private DatePickerDialog mDatePickerDialog;
    private DateTimeDialog mDateTimeDialog;
    /**
     * Last validation message; it is kept in the saved state so an error dialog that was open can
     * be shown again after recreation.
     */
    private StringBuilder mMessage;
    /**
     * Set while a save error dialog is open and cleared by its OK button; onCreateView reopens the
     * dialog when this was saved as true.
     */
    private boolean mSaveButtonErrorFlag;
    private AutoCompleteTextView mSerialNoEditText;
    private ArrayAdapter<String> adapterSerialNoList;
    /**
     * Backing list for the serial autocomplete; initSerialNoAutoFillView clears and refills it,
     * and the click handler only opens the dropdown when it has entries.
     */
    private List<String> mSerialNoList = new ArrayList<>();
    /**
     * Comma-separated list of allowed serial lengths for the selected model; null means
     * checkSerialLength accepts any length.
     */
    private String mAllowedSerialLengths;

    private QuestionnaireController mController;
    private LinearLayout appearanceRootContainer;
    /**
     * Starts at 0, so the questionnaire controller is rebuilt only when a type selection lands on
     * a position other than the previous one.
     */
    private int mLastChosenTypePosition;
    /**
     * Set when a newly scanned code is accepted; on save it decides whether the scan code is
     * written back for an existing record.
     */
    private boolean mIsQRscanned = false;
    private String mWarehousExternalCode = "";
    private boolean mIsReviewMode = false;
    /**
     * Registered during field initialization because registerForActivityResult must run before the
     * fragment reaches the created state; it is null when the ML Kit path is configured.
     */
    private ActivityResultLauncher<Intent> scanQrResultLauncher = initZxingScanner();

    /**
     * A null model makes the screen create a new record; the QR code argument is read only for new
     * records, while the warehouse id is applied in both cases.
     */
    public static EquipmentEditFragment newInstance(InventorizationModel model, String key_model_qr_code, String warehouseId, boolean mIsReviewMode) {
        EquipmentEditFragment frg = new EquipmentEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_model", model);
        args.putString("key_model_qr_code", key_model_qr_code);
        args.putString("key_warehouse_id", warehouseId);
        args.putBoolean("key_review_mode", mIsReviewMode);
        frg.setArguments(args);
        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
        // On first creation the state comes from the arguments; after recreation the saved model
        // already holds every change made so far.
        if (savedInstanceState == null) {
            mModel = getArguments().getParcelable("key_model");
            mIsReviewMode = getArguments().getBoolean("key_review_mode");
            isNewEquipment = mModel == null;
            if (isNewEquipment) {
                initNewEquipmentFields();
            } else {
                // Opening an existing record rebinds it to the given warehouse and current period,
                // and marks its result as present.
                mModel.posWarehouseId = getArguments().getString("key_warehouse_id");
                mModel.invPeriodId = DbInventorization.getCurrentInvPeriodId(mModel.posWarehouseId);
                mModel.result = DbInventorization.RESULT_PRESENT;
            }

            // Content files and the saved record are linked by invId, so every record needs one
            // before the content screen can be opened.
            if (mModel.invId == null) {
                mModel.invId = Commons.makeNewGuidForDB();
            }

            Log.d("INV", "warehouseID init not new = " + mModel.posWarehouseId);
        } else {
            isNewEquipment = savedInstanceState.getBoolean(BUNDLE_ISNEW_EQUIPMENT);
            mModel = savedInstanceState.getParcelable("key_model");
            mIsQRscanned = savedInstanceState.getBoolean(BUNDLE_IS_QR_SCANNED, false);
            mIsReviewMode = savedInstanceState.getBoolean(BUNDLE_IS_REVIEW_MODE, false);
        }
        // Resolved after both branches so it works with a fresh or a restored model; it is used
        // only to build the photo file suffix.
        mWarehousExternalCode = DbInventorization.getWarehouseExternalCode(mModel.posWarehouseId);
        Logger.log(Event.InventorizationWarehouseEdit, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.InventorizationWarehouseEdit, Activity.Open);
    }

    /**
     * Builds a blank model marked RESULT_NEW, with no posId and an absent reason of -1; the
     * scanned code from the arguments becomes both scan codes.
     */
    private void initNewEquipmentFields() {
        mModel = new InventorizationModel();
        mModel.invId = Commons.makeNewGuidForDB();
        mModel.posId = null;
        mModel.mAbsentReason = -1;
        mModel.result = DbInventorization.RESULT_NEW;
        mModel.scanCode = getArguments().getString("key_model_qr_code");
        mModel.posScanCode = getArguments().getString("key_model_qr_code");
        mModel.posWarehouseId = getArguments().getString("key_warehouse_id");
        Log.d("INV", "warehouseID init new = " + mModel.posWarehouseId);
        mModel.invPeriodId = DbInventorization.getCurrentInvPeriodId(mModel.posWarehouseId);
        mModel.orgStructureId = DbInventorization.getCurrentOrgStructureId();
        // When no current period exists for the warehouse, the period id falls back to "-1" so it
        // is never null.
        mModel.invPeriodId = mModel.invPeriodId == null ? "-1" : mModel.invPeriodId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity's action bar and connectivity view are hidden because this fragment
        // draws its own toolbar; records without a name show the "new" label as title.
        getToolbarActivity().getSupportActionBar().hide();
        getToolbarActivity().hideInetAvailabilityView();
        mFragmentToolbar.setTitle(mModel.posName != null ? mModel.posName : getString(R.string.label_pos_inventory_new_pos));
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // The scan action is offered only for new records or for existing ones that still lack a
        // scan code, so an assigned code cannot be replaced here.
        if (TextUtils.isEmpty(mModel.posScanCode) || isNewEquipment) {
            mMenuScan = menu.add(Menu.NONE, R.id.item_inventorization_mk_row_qr_code, Menu.NONE, R.string.label_mk_pos_qr_code_hint)
                    .setIcon(R.drawable.ic_qr);
            MenuItemCompat.setShowAsAction(mMenuScan, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        }
        MenuItem saveItem = menu.add(Menu.NONE, R.id.inventorization_menu_action_bar_save, Menu.NONE, R.string.label_pos_save)
                .setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(saveItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    /**
     * Views are found and locked first, then listeners are attached, and the adapters are set
     * last; the type adapter's first selection callback then drives the model spinner, serial
     * suggestions and questionnaire setup.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout frameLayout, final Bundle savedInstanceState) {
        super.onCreateView(inflater, frameLayout, savedInstanceState);

        View view = inflater.inflate(R.layout.frg_mk_dialog_edit_equipment, null);
        view.setId(R.id.frg_equipment_edit);

        mTypeSpinner = view.findViewById(R.id.frg_dialog_edit_equipment_mk_type_spinner);
        mModelSpinner = view.findViewById(R.id.frg_dialog_edit_equipment_mk_model_spinner);
        mBrandSpinner = view.findViewById(R.id.frg_dialog_edit_equipment_mk_brand_spinner);
        mTConditionSpinner = view.findViewById(R.id.frg_dialog_edit_equipment_mk_tech_condition_spinner);
        mQrCodeText = view.findViewById(R.id.frg_dialog_edit_equipment_mk_qr_code);
        mDateButton = view.findViewById(R.id.frg_dialog_edit_equipment_mk_production_date);
        appearanceRootContainer = view.findViewById(R.id.additional_questions_container_root);
        mSerialNoEditText = view.findViewById(R.id.frg_dialog_edit_equipment_mk_serial_no);
        // Suggestions appear after a single typed character.
        mSerialNoEditText.setThreshold(1);

        // Existing records keep their type, model and serial fixed; only brand, condition, date,
        // comment, photos and questionnaire stay editable.
        updateSpinnersAvailability();

        EditText comment = view.findViewById(R.id.frg_dialog_edit_equipment_mk_comment);
        comment.setText(mModel.comment == null ? "" : mModel.comment);
        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The comment goes straight into the model on every edit, unlike the spinner
                // values, which are copied only when saving.
                mModel.comment = s.toString();
            }
        });

        initViews();
        mDateButton.setOnClickListener(v -> EquipmentEditFragment.this.changeDate());
        mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every type change reloads the model list and serial suggestions; the captured
                // savedInstanceState is reused here, so restore decisions always compare against
                // the bundle the view was created with.
                initModelsSpinner(savedInstanceState);
                initSerialNoAutoFillView();
                if (position != mLastChosenTypePosition) {
                    // The questionnaire depends on the group, so it is rebuilt only when the type
                    // position actually changes, not when the model list refreshes.
                    initAdditionalQuestionsController();
                    mLastChosenTypePosition = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mModelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A model change narrows the serial suggestions and reloads the allowed serial
                // lengths used by checkSerialLength.
                initSerialNoAutoFillView();
                initAllowedSerialLength(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSerialNoEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field opens the suggestion dropdown only when there are suggestions
                // to show.
                boolean hasElementList = mSerialNoList.size() != 0;
                if (hasElementList)
                    mSerialNoEditText.showDropDown();
            }
        });

        View contentFragmentLay = view.findViewById(R.id.frg_dialog_edit_equipment_mk_content);
        contentFragmentLay.setOnClickListener(v -> {
            Logger.log(Event.InventorizationWarehouseEdit, Activity.Click);
            // Backs up the content working set before opening the content screen, so the home
            // action can restore it with restoreWorkingSet when leaving without saving.
            DbContentFiles.backupWorkingSet();
            Intent intent = new Intent(getActivity(), ContentActivity.class);
            // The photo suffix is built from the serial text currently in the field, so it can
            // differ from the serial saved in the model.
            intent.putExtra("ContentActivity.EXTRAS_PHOTO_FILE_TEMPLATE", getPhotoFileSufix());
            intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", mModel.invId);
            intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", ContentTypes.WarehouseInventorization.getValue());
            startActivity(intent);
        });

        // The date must be set up before the spinners, because updateDate needs mDateTime and the
        // date button text.
        initTimePicker(savedInstanceState);
        // Only types available for this record's warehouse are listed.
        mTypeSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbInventorization.DbSpinners.getTypesList(mModel.posWarehouseId)));
        mBrandSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbInventorization.DbSpinners.getBrandList()));
        initTConditionSpinner(savedInstanceState);
        // On first creation the spinners are matched to the model's stored ids; after recreation
        // the brand position is restored directly from the bundle.
        if (savedInstanceState == null) {
            selectTypeSpinnerDbValue();
            selectBrandSpinnerDbValue();
        } else {
            mBrandSpinner.setSelection(savedInstanceState.getInt(BUNDLE_BRAND_SELECTED_POSITION));
            if (mController != null)
                mController.update(mModel);
            // Reopens the save error dialog that was visible when the state was saved, with the
            // same message.
            if (savedInstanceState.getBoolean(BUNDLE_IS_SAVE_BUTTON_PRESSED)) {
                showDialog(savedInstanceState.getString(BUNDLE_ERROR_MESSAGE));
            }
        }

        frameLayout.addView(view);

    }

    /**
     * Combines the live serial text and the warehouse external code into the file name suffix
     * passed to the content screen.
     */
    private String getPhotoFileSufix() {
        return new GeneratePhotoFileSufix(mSerialNoEditText.getText().toString(), mWarehousExternalCode).getGeneratedSufix();
    }

    private void initViews() {
        // Null serial and scan code values show as empty text.
        mSerialNoEditText.setText(mModel.serial == null ? "" : mModel.serial);
        mQrCodeText.setText((mModel.posScanCode != null ? mModel.posScanCode : ""));
    }

    private void updateSpinnersAvailability() {
        // New records keep every field editable.
        if (isNewEquipment)
            return;
        mTypeSpinner.setEnabled(false);
        mModelSpinner.setEnabled(false);
        mSerialNoEditText.setEnabled(false);
    }

    /**
     * Keeps the time of day of mDateTime and replaces only the year, month and day;
     * normalize(true) recomputes the millis ignoring DST. Any date after the current moment is
     * replaced by now, so picking tomorrow results in today's date and time.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        Time time = new Time();
        time.set(mDateTime.getTimeInMillis());
        time.year = year;
        time.month = month;
        time.monthDay = day;
        mDateTime.setTimeInMillis(time.normalize(true));
        Calendar nowTime = Calendar.getInstance();
        if (mDateTime.after(nowTime)) {
            mDateTime = Calendar.getInstance();
        }
        updateDate();
    }

    private ActivityResultLauncher<Intent> initZxingScanner() {
        // A non-zero USE_SCAN_METHOD selects this activity-result scanner; 0 returns null and the
        // menu handler uses the ML Kit client instead.
        if ((UserPrefs.getObj().USE_SCAN_METHOD.get() != 0)) {
            return registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == android.app.Activity.RESULT_OK) {
                            ScanIntentResult scanResult = ScanIntentResult.parseActivityResult(result.getResultCode(), result.getData());
                            // A result with no contents is reported as a cancelled request.
                            if (scanResult.getContents() == null) {
                                Toast.makeText(getContext(), getString(R.string.label_request_canceled), Toast.LENGTH_LONG).show();
                            } else {
                                String scanCode = scanResult.getContents();
                                if (!TextUtils.isEmpty(scanCode)) {
                                    // A code already registered in this warehouse is rejected with
                                    // a toast; otherwise both scan code fields take it and it is
                                    // shown on screen.
                                    boolean isScanQrFound = DbInventorization.isScanCodeFound(scanCode, mModel.posWarehouseId);
                                    if (!isScanQrFound) {
                                        mModel.scanCode = scanCode;
                                        mModel.posScanCode = scanCode;
                                        mIsQRscanned = true;
                                        mQrCodeText.setText(mModel.posScanCode == null ? "" : mModel.posScanCode);
                                    } else {
                                        Toast.makeText(getContext(), R.string.msg_pos_qr_already_scanned, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    });
        }
        return null;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        // Home discards unsaved photo changes by restoring the working set, then finishes with no
        // result.
        if (itemId == android.R.id.home) {
            DbContentFiles.restoreWorkingSet();
            getActivity().finish();
            return true;
        } else if (itemId == R.id.inventorization_menu_action_bar_save) {
            AlertDialog.Builder alertDialogBuilder;
            mMessage = new StringBuilder();
            // The flag is set before validation so that a recreation while an error dialog is open
            // reopens it; each OK button clears it.
            mSaveButtonErrorFlag = true;
            // Checks run in order: required fields first, then serial length, then serial
            // uniqueness; the first failure shows a dialog and the screen stays open.
            if (!checkDataFilling(mMessage)) {
                alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
                alertDialogBuilder.setMessage(mMessage.toString());
                alertDialogBuilder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    dialog.dismiss();
                    mSaveButtonErrorFlag = false;
                });
                alertDialogBuilder.show();
                return true;
            }
            // Spinner selections are copied into the model only after the basic check passes;
            // position 0 maps to an empty type id and to -1 for model and brand.
            mModel.posGroupId = getTypeIdByPosition(mTypeSpinner.getSelectedItemPosition());
            mModel.posTypeId = getModelIdByPosition(mModelSpinner.getSelectedItemPosition());
            mModel.posBrandId = getBrandIdByPosition(mBrandSpinner.getSelectedItemPosition());
            mModel.serial = mSerialNoEditText.getText().toString();
            // The production date is stored as a Julian day number, the same form used for the
            // saved state.
            mModel.yearProduction = JulianDay.dateToJulianDay(mDateTime);

            if (!checkSerialLength()) {
                mMessage.setLength(0);
                alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
                // The message lists the raw allowed-lengths string for the user.
                mMessage.append(getString(R.string.msg_pos_inventory_not_filled_wrong_serial_length)).append(" ").append(mAllowedSerialLengths);
                alertDialogBuilder.setMessage(mMessage.toString());
                alertDialogBuilder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    dialog.dismiss();
                    mSaveButtonErrorFlag = false;
                });
                alertDialogBuilder.show();
                return true;
            }
            // Rejects a serial that the database reports as already used.
            if (DbInventorization.isSerialNumberUsed(mModel.serial)) {
                mMessage.setLength(0);
                alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
                mMessage.append(mModel.serial).append(" ").append(getString(R.string.msg_pos_inventory_serial_number_already_used));
                alertDialogBuilder.setMessage(mMessage.toString());
                alertDialogBuilder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    dialog.dismiss();
                    mSaveButtonErrorFlag = false;
                });
                alertDialogBuilder.show();
                return true;
            }
            Logger.log(Event.InventorizationWarehouseEdit, Activity.Save);
            // For an existing record with a newly scanned code, the code is also written to the
            // local pos entry, unless the warehouse already has that pos scan code.
            if (mIsQRscanned && !isNewEquipment) {
                boolean isPosScanCodeFound = DbInventorization.isPosScanCodeFound(mModel.posScanCode, mModel.posWarehouseId);
                if (!isPosScanCodeFound)
                    DbLocalPos.setItemScanCode(mModel.posId, mModel.posScanCode);
            }
            // The model is stored as temporary data, then returned to the caller along with the
            // new-record flag.
            DbInventorization.saveTempData(mModel);
            getActivity().setResult(android.app.Activity.RESULT_OK, new Intent()
                    .putExtra("key_model", mModel)
                    .putExtra(BUNDLE_ISNEW_EQUIPMENT, isNewEquipment));
            getActivity().finish();
            return true;
        } else if (itemId == R.id.item_inventorization_mk_row_qr_code) {
            // A zero preference uses the ML Kit code scanner with auto zoom; any other value uses
            // the registered launcher.
            if ((UserPrefs.getObj().USE_SCAN_METHOD.get() == 0)) {
                GmsBarcodeScannerOptions options = new GmsBarcodeScannerOptions.Builder()
                        .enableAutoZoom()
                        .build();
                GmsBarcodeScanner scanner = GmsBarcodeScanning.getClient(getActivity(), options);
                scanner.startScan()
                        .addOnSuccessListener(barcode -> {
                            com.solroren.sw.logback.Log.d(TAG, "scanBarCode: " + barcode.getRawValue() + ", DisplayValue: " + barcode.getDisplayValue() + ", Format: " + barcode.getFormat() + ", ValueType: " + barcode.getValueType());
                            // The raw value is preferred; the display value is used only when the
                            // raw value is empty.
                            String scanCode = barcode.getRawValue();
                            if (TextUtils.isEmpty(scanCode)) {
                                scanCode = barcode.getDisplayValue();
                            }
                            if (!TextUtils.isEmpty(scanCode)) {
                                // Same acceptance rule as the activity-result scanner: a code
                                // already known in the warehouse is refused with a toast.
                                boolean isScanQrFound = DbInventorization.isScanCodeFound(scanCode, mModel.posWarehouseId);
                                if (!isScanQrFound) {
                                    mModel.scanCode = scanCode;
                                    mModel.posScanCode = scanCode;
                                    mIsQRscanned = true;
                                    mQrCodeText.setText(mModel.posScanCode == null ? "" : mModel.posScanCode);
                                } else {
                                    Toast.makeText(getContext(), R.string.msg_pos_qr_already_scanned, Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .addOnCanceledListener(() -> {
                        })
                        .addOnFailureListener(e -> {
                            // Scan failures are only logged, with the ML Kit error code appended
                            // when available; cancelling does nothing.
                            com.solroren.sw.logback.Log.e(TAG, "scanBarCode: " + e.getMessage() + (e instanceof MlKitException ? String.valueOf(((MlKitException) e).getErrorCode()) : ""), e);
                        });
            } else {
                // The launcher is null when the preference was 0 at construction, so a preference
                // change made later results in no scan.
                if (scanQrResultLauncher != null) {
                    scanQrResultLauncher.launch(new ScanContract().createIntent(getContext(), new ScanOptions().setOrientationLocked(false)));
                }
            }

            return true;
        } else {
            return super.onMenuItemClick(item);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_inventory_new_pos;
    }

    /**
     * No allowed lengths means any length passes. Spaces are removed before splitting, so "10, 12"
     * becomes 10 and 12. A 12-character serial passes and an 11-character one fails. Entries that
     * are not numbers are logged and skipped, and if none parse, every serial fails.
     */
    private boolean checkSerialLength() {
        if (mAllowedSerialLengths == null)
            return true;
        int lenghtOfSerial = mSerialNoEditText.getText().toString().length();
        String[] lengths = mAllowedSerialLengths.replace(" ", "").split(",");
        boolean isIncludedLenght = false;
        for (String lengthStr : lengths) {
            try {
                int length = Integer.parseInt(lengthStr);
                if (lenghtOfSerial == length)
                    isIncludedLenght = true;
            } catch (NumberFormatException e) {
                com.solroren.sw.logback.Log.w(TAG, "Incorrect serial lengths string");
            }
        }
        return isIncludedLenght;
    }

    /**
     * Position 0 of each spinner is treated as "nothing chosen". Absent records skip the photo,
     * condition and questionnaire checks. photoObligatory 1 requires a photo only for new records,
     * 2 requires one for every record, and any other value requires none.
     */
    private boolean checkDataFilling(StringBuilder mMessage) {
        mMessage.setLength(0);
        if (mTypeSpinner.getSelectedItemPosition() == 0 || mModelSpinner.getSelectedItemPosition() == 0 || mBrandSpinner.getSelectedItemPosition() == 0) {
            mMessage.append(getString(R.string.label_pos_required_fields)).append(" ").append(getString(R.string.label_local_pos_type_name)).append(", ")
                    .append(getString(R.string.label_pos_type)).append(", ")
                    .append(getString(R.string.label_local_pos_brand_name));
            return false;
        } else if (mSerialNoEditText.getText().toString().equals("") || mDateTime.getTimeInMillis() == -1) {
            mMessage.append(getString(R.string.label_pos_required_fields)).append(" ").append(getString(R.string.label_local_pos_serial_no));
            return false;
        } else if (mModel.result.shortValue() != DbInventorization.RESULT_ABSENT) {
            int photoObligatory = DbInventorization.getPhotoObligatory(mModel.invPeriodId);
            if (photoObligatory == 1 && isNewEquipment && !DbInventorization.isContentFileExisting(mModel.invId)) {
                mMessage.append(getString(R.string.label_pos_required_fields)).append(" ").append(getString(R.string.mesg_local_pos_photo_obligatory));
                return false;
            } else if (photoObligatory == 2 && !DbInventorization.isContentFileExisting(mModel.invId)) {
                mMessage.append(getString(R.string.label_pos_required_fields)).append(" ").append(getString(R.string.mesg_local_pos_photo_obligatory));
                return false;
            } else if (mTConditionSpinner.getSelectedItemPosition() == 0 || mTConditionSpinner.getSelectedItemPosition() == -1) {
                mMessage.append(getString(R.string.label_mk_pos_technical_condition_error_msg));
                return false;
            } else if ((mModel.result.shortValue() == DbInventorization.RESULT_PRESENT || mModel.result.shortValue() == DbInventorization.RESULT_UNABLE_TO_SCAN || isNewEquipment) &&
                    mController != null && !mController.isValid()) {
                mMessage.append(getString(R.string.label_mk_pos_appearance_error_msg));
                return false;
            }
        }
        return true;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the model together with the spinner, serial, date and dialog state, so
        // onCreateView can rebuild the screen and reopen any error dialog.
        outState.putBoolean(BUNDLE_ISNEW_EQUIPMENT, isNewEquipment);
        outState.putParcelable("key_model", mModel);
        outState.putString(BUNDLE_ERROR_MESSAGE, mMessage == null ? null : mMessage.toString());
        outState.putBoolean(BUNDLE_IS_SAVE_BUTTON_PRESSED, mSaveButtonErrorFlag);
        // Saves the type as its item id, or "-1" when nothing is selected, so initModelsSpinner
        // can tell whether the restored type differs.
        outState.putString(BUNDLE_SELECTED_GROUP_ID, mTypeSpinner.getSelectedItem() == null ? "-1"
                : ((SpinnerItemModel) mTypeSpinner.getSelectedItem()).mId);
        outState.putInt(BUNDLE_TYPE_SELECTED_POSITION, mModelSpinner.getSelectedItemPosition());
        outState.putInt(BUNDLE_BRAND_SELECTED_POSITION, mBrandSpinner.getSelectedItemPosition());
        outState.putInt(BUNDLE_TCONDITION_SELECTED_POSITION, mTConditionSpinner.getSelectedItemPosition());
        outState.putString(BUNDLE_SERIAL_NUMBER, mSerialNoEditText.getText().toString());
        outState.putDouble(BUNDLE_ISSUE_DATE, JulianDay.dateToJulianDay(mDateTime));
        outState.putBoolean(BUNDLE_IS_QR_SCANNED, mIsQRscanned);
        outState.putBoolean(BUNDLE_IS_REVIEW_MODE, mIsReviewMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Used after recreation to show a saved error message again; it also restores mMessage and the
     * open-dialog flag so a second recreation keeps them.
     */
    private void showDialog(String message) {
        mMessage = new StringBuilder();
        mMessage.append(message);
        AlertDialog.Builder alertBuilder;
        mSaveButtonErrorFlag = true;
        alertBuilder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
            dialog.dismiss();
            mSaveButtonErrorFlag = false;
        });
        alertBuilder.show();
    }


    /**
     * A linear search over the adapter for the stored brand id; when nothing matches, the
     * placeholder at position 0 is selected.
     */
    private void selectBrandSpinnerDbValue() {
        if (mModel.posBrandId == null) {
            return;
        }
        int selectedPosition = 0;
        for (int i = 0; i < mBrandSpinner.getAdapter().getCount(); i++) {
            if (getBrandIdByPosition(i).equals(mModel.posBrandId)) {
                selectedPosition = i;
                break;
            }
        }
        mBrandSpinner.setSelection(selectedPosition);
    }

    /**
     * Brand ids are parsed from the item's string id; position 0 returns -1 and has no backing id.
     */
    private Integer getBrandIdByPosition(int position) {
        return position == 0 ? -1 : Integer.parseInt(((SpinnerItemModel) mBrandSpinner.getAdapter().getItem(position)).mId);
    }

    /**
     * Type ids are compared as strings; the placeholder at position 0 maps to an empty string, so
     * it never equals a stored group id.
     */
    private void selectTypeSpinnerDbValue() {
        if (mModel.posGroupId == null) {
            return;
        }
        int selectedPosition = 0;
        for (int i = 0; i < mTypeSpinner.getAdapter().getCount(); i++) {
            if (getTypeIdByPosition(i).equals(mModel.posGroupId)) {
                selectedPosition = i;
                break;
            }
        }
        mTypeSpinner.setSelection(selectedPosition);
    }

    /**
     * Same lookup as for brand, applied to the technical condition list and the model's
     * tConditionId.
     */
    private void selectTConditionSpinnerDbValue() {
        if (mModel.tConditionId == null) {
            return;
        }
        int selectedPosition = 0;
        for (int i = 0; i < mTConditionSpinner.getAdapter().getCount(); i++) {
            if (getTConditionIdByPosition(i).equals(mModel.tConditionId)) {
                selectedPosition = i;
                break;
            }
        }
        mTConditionSpinner.setSelection(selectedPosition);
    }

    private Integer getTConditionIdByPosition(int position) {
        return position == 0 ? -1 : Integer.parseInt(((SpinnerItemModel) mTConditionSpinner.getAdapter().getItem(position)).mId);
    }

    /**
     * The condition is locked for absent records. Its listener writes the chosen id straight into
     * the model, so the value survives even without the save path copying it.
     */
    private void initTConditionSpinner(Bundle savedInstanceState) {
        mTConditionSpinner.setEnabled(mModel.result.shortValue() != DbInventorization.RESULT_ABSENT);
        mTConditionSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbInventorization.DbSpinners.getTConditionList()));
        if (savedInstanceState == null)
            selectTConditionSpinnerDbValue();
        else
            mTConditionSpinner.setSelection(savedInstanceState.getInt(BUNDLE_TCONDITION_SELECTED_POSITION));

        mTConditionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mModel.tConditionId = getTConditionIdByPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The first call builds the models query and adapter, and selects the stored model or the
     * saved position. Later calls re-query with the current type id.
     */
    private void initModelsSpinner(Bundle savedInstanceState) {
        if (modelsSqlCmd == null) {
            modelsSqlCmd = DbInventorization.DbSpinners.getModelsList(mTypeSpinner.getSelectedItem() != null ? ((SpinnerItemModel) mTypeSpinner.getSelectedItem()).mId : null);
            mModelSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), modelsSqlCmd.getItems()));
            if (savedInstanceState == null)
                selectModelSpinnerDbValue();
            else
                mModelSpinner.setSelection(savedInstanceState.getInt(BUNDLE_TYPE_SELECTED_POSITION));
        } else {
            String selectedTypeId = mTypeSpinner.getSelectedItem() == null ? "-1" : ((SpinnerItemModel) mTypeSpinner.getSelectedItem()).mId;
            // The reload is skipped only when the record has no group and its result is neither
            // NEW nor NEW_NEED_CHECK.
            if ((mModel.result.shortValue() == DbInventorization.RESULT_NEW || mModel.result.shortValue() == DbInventorization.RESULT_NEW_NEED_CHECK) && mModel.posGroupId == null
                    || mModel.posGroupId != null) {
                modelsSqlCmd.update(selectedTypeId);
                ((DbCollectionSpinnerAdapter) mModelSpinner.getAdapter()).setItems(modelsSqlCmd.getItems());
                // Without a saved bundle the reference id is "-1", so any real type change resets
                // the model to the placeholder. With a bundle, returning to the saved type
                // restores the saved model position.
                String selectedGroupId = savedInstanceState == null ? "-1" : savedInstanceState.getString(BUNDLE_SELECTED_GROUP_ID);
                boolean isGroupChanged = selectedGroupId != null && !selectedTypeId.equals(selectedGroupId);
                if (isGroupChanged)
                    mModelSpinner.setSelection(0);
                else if (savedInstanceState != null)
                    mModelSpinner.setSelection(savedInstanceState.getInt(BUNDLE_TYPE_SELECTED_POSITION));
                else if (mModelSpinner.getCount() > 0)
                    mModelSpinner.setSelection(0);
            }
        }
    }

    /**
     * Does nothing until the models adapter exists or when the record has no model id. It also
     * loads the allowed serial lengths for the model it selects.
     */
    private void selectModelSpinnerDbValue() {
        if (mModelSpinner.getAdapter() == null) {
            return;
        }
        if (mModel.posTypeId == null) {
            return;
        }
        int selectedPosition = 0;
        for (int i = 0; i < mModelSpinner.getAdapter().getCount(); i++) {
            if (getModelIdByPosition(i).equals(mModel.posTypeId)) {
                selectedPosition = i;
                break;
            }
        }
        mModelSpinner.setSelection(selectedPosition);
        initAllowedSerialLength(selectedPosition);
    }

    private void initAllowedSerialLength(int position) {
        // The placeholder position looks up lengths for id -1.
        mAllowedSerialLengths = DbInventorization.getAllowedLengthsForSerial(getModelIdByPosition(position));
    }

    private Integer getModelIdByPosition(int position) {
        // Model ids are parsed as integers from the item's string id; position 0 returns -1.
        return position == 0 ? -1 : Integer.parseInt(((SpinnerItemModel) mModelSpinner.getAdapter().getItem(position)).mId);
    }

    private String getTypeIdByPosition(int position) {
        return position == 0 ? "" : ((SpinnerItemModel) mTypeSpinner.getAdapter().getItem(position)).mId;
    }

    private void changeDate() {
        // Older platforms use DateTimeDialog and skip opening it if it is already showing. Its
        // callback keeps the time of day and changes only the date.
        if (!Commons.hasHoneycomb()) {
            if (mDateTimeDialog != null && mDateTimeDialog.isShowing()) {
                return;
            }
            mDateTimeDialog = new DateTimeDialog(getActivity(), EDialogType.Date, mDateTime, aCalendar -> {
                Time newTime = new Time();
                newTime.set(mDateTime.getTimeInMillis());
                newTime.year = aCalendar.get(Calendar.YEAR);
                newTime.month = aCalendar.get(Calendar.MONTH);
                newTime.monthDay = aCalendar.get(Calendar.DAY_OF_MONTH);
                mDateTime.setTimeInMillis(newTime.normalize(true));
                updateDate();
            });
            mDateTimeDialog.show();
        } else {
            // The picker fragment is created once and reused. The isAdded guard stops it from
            // being shown twice when the button is tapped quickly.
            if (mDatePickerDialog == null) {
                mDatePickerDialog = DatePickerDialog.newInstance(
                        mDateTime.get(Calendar.YEAR),
                        mDateTime.get(Calendar.MONTH),
                        mDateTime.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.setOnDateSetListener(this);
            }
            mDatePickerDialog.setYearRange(1900, 2100);
            if (mDatePickerDialog != null && !mDatePickerDialog.isAdded()) {
                mDatePickerDialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
            }
        }
    }

    private void initTimePicker(Bundle savedInstanceState) {
        // A fresh screen with no stored year defaults to the current moment. Otherwise the date
        // comes from the model, or from the saved Julian day after recreation.
        if ((mModel.yearProduction == null || mModel.yearProduction == 0) && savedInstanceState == null) {
            mDateTime = new GregorianCalendar();
            mDateTime.setTime(new Date());
        } else {
            mDateTime = new GregorianCalendar();
            mDateTime.setTime(JulianDay.julianDayToDate(savedInstanceState == null ? mModel.yearProduction : savedInstanceState.getDouble(BUNDLE_ISSUE_DATE)));
        }
        updateDate();
        // A picker fragment that survived recreation is found by tag and gets this fragment as its
        // listener again, so a date picked later still arrives here.
        mDatePickerDialog = (DatePickerDialog) getFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
        if (mDatePickerDialog != null) {
            mDatePickerDialog.setOnDateSetListener(this);
        }
    }

    private void updateDate() {
        // Shows the date with abbreviated weekday and month plus the year; the time of day is not
        // shown.
        String dateText = DateUtils.formatDateTime(getActivity(),
                mDateTime.getTimeInMillis(),
                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
        mDateButton.setText(dateText);
    }

    private void initAdditionalQuestionsController() {
        Log.d("INV", "warehouseID = " + mModel.posWarehouseId);
        // The previous controller is cleared before a new one is built for the newly selected
        // group.
        if (mController != null) {
            mController.clear();
        }

        // With no type item selected, the question area is hidden and no controller is created.
        String groupId = mTypeSpinner.getSelectedItem() != null ? ((SpinnerItemModel) mTypeSpinner.getSelectedItem()).mId : null;
        appearanceRootContainer.setVisibility(groupId == null ? View.GONE : View.VISIBLE);
        if (groupId == null)
            return;

        boolean hasAppearance = !DbInventorization.getAppearanceEvaluation(mModel.posWarehouseId);
        Integer additionalAppearanceEvaluationOption = DbInventorization.getAdditionalAppearanceEvaluationOption(groupId);

        LinearLayout appearanceQuestionContainer = appearanceRootContainer.findViewById(R.id.additional_questions_container);
        // Option 1 from the group's settings chooses QuestionnaireControllerDo; any other value
        // uses QuestionnaireControllerXh.
        if (additionalAppearanceEvaluationOption == 1) {
            mController = new QuestionnaireControllerDo(appearanceQuestionContainer, mModel);
        } else {
            mController = new QuestionnaireControllerXh(appearanceQuestionContainer, mModel);
        }
        // For existing records, answers are editable only when the result is present or unable to
        // scan; new records keep the controller's default state.
        if (!isNewEquipment) {
            mController.setEnabled(mModel.result != null && (
                    mModel.result.shortValue() == DbInventorization.RESULT_PRESENT ||
                            mModel.result.shortValue() == DbInventorization.RESULT_UNABLE_TO_SCAN));
        }
        // When getAppearanceEvaluation returns true for the warehouse, the questions stay hidden
        // and init() is never called.
        if (hasAppearance) {
            appearanceRootContainer.setVisibility(View.GONE);
            mController.setVisibility(QuestionnaireController.GONE);
        } else {
            appearanceRootContainer.setVisibility(View.VISIBLE);
            mController.setVisibility(QuestionnaireController.VISIBLE);
            mController.init();
        }
    }

    private void initSerialNoAutoFillView() {
        // Both serial lists are queried every time, because the check at the end needs them both.
        mSerialNoList.clear();
        String serialNumValue = mSerialNoEditText.getText().toString();
        List<String> serialNumGroupStore = new ArrayList<>();
        List<String> serialNumTypeStore = new ArrayList<>();

        String typeId = mTypeSpinner.getSelectedItem() == null ? "-1" : ((SpinnerItemModel) mTypeSpinner.getSelectedItem()).mId;
        String modelId = mModelSpinner.getSelectedItem() == null ? "-1" : ((SpinnerItemModel) mModelSpinner.getSelectedItem()).mId;
        String posWarehouseId = mModel.posWarehouseId;

        serialNumGroupStore.addAll(DbInventorization.DbSerialNo.getListSerialNoByGroupId(typeId, posWarehouseId));
        serialNumTypeStore.addAll(DbInventorization.DbSerialNo.getListSerialNoByTypeId(modelId, posWarehouseId));

        // A chosen type without a chosen model suggests serials from the whole group; a chosen
        // model suggests only that model's serials; with neither, the list stays empty.
        if (!typeId.equals("-1") && modelId.equals("-1")) {
            mSerialNoList.addAll(serialNumGroupStore);
        } else if (!modelId.equals("-1")) {
            mSerialNoList.addAll(serialNumTypeStore);
        }
        // A typed serial that belongs to the group but not to the newly chosen model is cleared.
        // For example, a serial found only in the group list is emptied once a model is picked.
        if (!serialNumValue.isEmpty() && (!serialNumTypeStore.contains(serialNumValue) && serialNumGroupStore.contains(serialNumValue))) {
            mSerialNoEditText.setText(null);
        }
        // A new adapter is created on each refresh so the dropdown reflects the refilled
        // mSerialNoList.
        adapterSerialNoList = new AutoCompleteAdapter(requireActivity(), android.R.layout.simple_dropdown_item_1line, mSerialNoList);
        mSerialNoEditText.setAdapter(adapterSerialNoList);
    }

}
