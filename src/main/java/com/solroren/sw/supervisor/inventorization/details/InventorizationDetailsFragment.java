/*
 * Shows one warehouse equipment inventorization record (an InventorizationModel passed in the
 * arguments) and lets the user edit its brand, production date, technical condition, comment, QR
 * code and the extra appearance questions. Every listener writes straight into the shared mModel.
 * The result icon opens a popup whose callbacks change the result, open the edit screen, delete
 * the record or start a QR scan. Saving runs areRulesValid, stores the model through
 * DbInventorization.saveTempData and returns it to the host activity. onCreate fills in missing
 * ids, onCreateView builds the views and the questionnaire controller, and onResume calls update,
 * which needs those views to exist already.
 */
package com.solroren.sw.supervisor.inventorization.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.ObjectsCompat;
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
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.compat.dialog.EDialogType;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.general.outlet_inventorization.GeneratePhotoFileSufix;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.supervisor.inventorization.InventorizationSpinnerAdapter;
import com.solroren.sw.supervisor.inventorization.appearance.QuestionnaireController;
import com.solroren.sw.supervisor.inventorization.appearance.QuestionnaireControllerDo;
import com.solroren.sw.supervisor.inventorization.appearance.QuestionnaireControllerXh;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;
import com.solroren.sw.supervisor.inventorization.edit.InventoryEditActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * One mutable model, mModel, is the single source of truth: the brand, condition and comment
 * listeners, the date picker, the scanners and the edit result all write into it, and
 * initResultSpinner and update read it back to refresh the UI.
 */
public class InventorizationDetailsFragment extends SWFragment {
    private static final String TAG = "InventorizationDetailsF";

    /**
     * Keys for onSaveInstanceState. The model itself is saved under "key_model", the same key used
     * for the arguments, the edit screen and the result intent.
     */
    private static final String BUNDLE_T_CONDITION_SELECTED_POSITION = "bundle_t_condition_position";
    private static final String BUNDLE_DELETE_EQUIPMENT_ID = "bundle_delete_equipment_id";
    public static final String BUNDLE_IS_QR_SCANNED = "bundle_is_qr_scanned";
    public static final String BUNDLE_IS_REVIEW_MODE = "bundle_is_review_mode";
    private static final String BUNDLE_BRAND_SELECTED_POSITION = "brand_selected_position";
    private static final String BUNDLE_BRAND_INITIAL_POSITION = "brand_initial_position";
    private static final String BUNDLE_ISSUE_DATE = "issue_date";

    /**
     * Replaced by the restored copy in onCreateView and by the edited copy in onActivityResult.
     * Anything holding the old reference, such as the questionnaire controller, is handed the new
     * one through update(mModel).
     */
    private InventorizationModel mModel;
    private Spinner mTConditionSpinner;

    private TextView qrCode;
    private QuestionnaireController mController;
    private ImageView mResultImageView;
    /**
     * Rebuilt on every save press. areRulesValid returns at its first failed check, so it holds at
     * most one error message.
     */
    private StringBuilder mMessage;
    private PopupWindow mInventorizationResultPopup;
    /**
     * Non-null only while the delete confirmation is open, because the dismiss listener clears it.
     * It is saved so the dialog can be shown again after recreation.
     */
    private String mDeletionId;
    private Spinner mBrandSpinner;
    private Button mDateButton;
    /**
     * Holds the production date shown on the date button. onDateSetListener converts it to a
     * Julian day for yearProduction.
     */
    private Calendar mDateTime;
    private DateTimeDialog mDateTimeDialog;
    private DatePickerDialog mDatePickerDialog;
    /**
     * Used only for the first text of the date button in initViews. updateDate later overwrites it
     * with a locale-dependent format.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    /**
     * Brand spinner position that matched the model when the screen was first built.
     * revertBrandAndYearProduction returns the spinner to it.
     */
    private int mInitialBrandPosition;
    /**
     * Becomes true only when a scanner accepts a code not yet used in the warehouse. It decides
     * whether saveScanCode runs on save.
     */
    private boolean mIsQrScanned = false;
    private boolean mIsReviewMode = false;
    private static final String DIALOG_TAG_DATE_PICKER = "date_picker_dialog";
    /**
     * Combined with the serial number in getPhotoFileSufix to name photo files.
     */
    private String mWarehousExternalCode = "";

    /**
     * Assigned in a field initializer, so registration happens while the fragment is constructed.
     * AndroidX requires activity-result launchers to be registered before the fragment reaches the
     * CREATED state.
     */
    private ActivityResultLauncher<Intent> scanQrResultLauncher = initZxingScanner();

    /**
     * Registers the ZXing-based launcher only when USE_SCAN_METHOD is non-zero. With 0,
     * onQRScanSelected uses the ML Kit scanner instead and this returns null.
     */
    private ActivityResultLauncher<Intent> initZxingScanner() {

        if((int) UserPrefs.getObj().USE_SCAN_METHOD.get() != 0) {
            return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // checking whether the scanner activity has been successfully completed
                        if (result.getResultCode() == android.app.Activity.RESULT_OK) {

                            // Turns the raw activity result into the ZXing result. A null content
                            // means the user backed out of the scanner.
                            ScanIntentResult intentResult = ScanIntentResult.parseActivityResult(result.getResultCode(), result.getData());

                            // nothing was scanned
                            if (intentResult.getContents() == null) {
                                Toast.makeText(getContext(), getString(R.string.label_request_canceled), Toast.LENGTH_LONG).show();
                            } else {
                                // get QR Code result
                                String code = intentResult.getContents();

                                if (!TextUtils.isEmpty(code)) {
                                    // A code already recorded for this warehouse is rejected with
                                    // a toast. Otherwise it is stored in both scanCode and
                                    // posScanCode and shown in the QR field.
                                    if (DbInventorization.isScanCodeFound(code, mModel.posWarehouseId)) {
                                        Toast.makeText(getContext(), R.string.msg_pos_qr_already_scanned, Toast.LENGTH_LONG).show();
                                    } else {
                                        mModel.scanCode = code;
                                        mModel.posScanCode = code;
                                        mIsQrScanned = true;
                                        qrCode.setText(TextUtils.isEmpty(mModel.posScanCode) ? "" : mModel.posScanCode);
                                    }
                                }
                            }
                        }
                    });
        }
        return null;
    }

    /**
     * Returns early on null, which lets onCreateView pass the saved deletion id without checking
     * it first.
     */
    private void showConfirmationDialog(String equipmentId) {
        if (equipmentId == null) {
            return;
        }

        mDeletionId = equipmentId;

        AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style._AlertDialogThemeRounded)
                .setMessage(getString(R.string.msg_pos_inventory_equipment_delete))
                .setPositiveButton(R.string.label_ok, (dialogInterface, dialogButton) -> {
                    Logger.log(Event.InventorizationWarehouseDetailsDelete, Activity.Click);
                    // Deletes by the remembered id and then finishes the host activity without
                    // setting a result, so the caller sees the default canceled result.
                    DbInventorization.deleteEquipment(mDeletionId);
                    dialogInterface.dismiss();
                    Toast.makeText(SalesWorksApplication.getContext(), getString(R.string.msg_pos_inventory_pos_deleted), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                })
                .setNegativeButton(android.R.string.cancel, (dialogInterface, dialogButton) -> dialogInterface.dismiss())
                .create();

        // Both buttons dismiss the dialog, so mDeletionId is cleared after either choice and after
        // back-press dismissal.
        dialog.setOnDismissListener(dialogInterface -> mDeletionId = null);

        dialog.show();
    }

    /**
     * The three argument keys written here are read back in onCreate.
     */
    public static InventorizationDetailsFragment newInstance(InventorizationModel model,
                                                             String warehouseId, boolean isInReviewMode) {
        InventorizationDetailsFragment fragment = new InventorizationDetailsFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_model", model);
        args.putString("key_warehouse_id", warehouseId);
        args.putBoolean("key_review_mode", isInReviewMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModel = getArguments().getParcelable("key_model");
        mIsReviewMode = getArguments().getBoolean("key_review_mode");
        // The warehouse id from the arguments overwrites whatever the model carried. Every later
        // warehouse lookup, including the external code just below, uses it.
        mModel.posWarehouseId = getArguments().getString("key_warehouse_id");
        mWarehousExternalCode = DbInventorization.getWarehouseExternalCode(mModel.posWarehouseId);

		// The inventorization period is looked up only when the model has none; areRulesValid
		// later reads it to check photo rules.
		if (mModel.invPeriodId == null) 
        	mModel.invPeriodId = DbInventorization.getCurrentInvPeriodId(mModel.posWarehouseId);
		
        // A new record gets its GUID here, before any save. The content screen can therefore
        // attach photos to invId, and the photo rule in areRulesValid can find them.
        if (mModel.invId == null)
        	mModel.invId = Commons.makeNewGuidForDB(); 
        
        Logger.log(Event.InventorizationWarehouseDetails, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.InventorizationWarehouseDetails, Activity.Open);
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        // Reads the spinners and mDateTime directly, so it relies on onCreateView and
        // initTimePicker having run.
        outBundle.putInt(BUNDLE_T_CONDITION_SELECTED_POSITION, mTConditionSpinner.getSelectedItemPosition());
        outBundle.putParcelable("key_model", mModel);
        outBundle.putString(BUNDLE_DELETE_EQUIPMENT_ID, mDeletionId);
        outBundle.putBoolean(BUNDLE_IS_QR_SCANNED, mIsQrScanned);
        outBundle.putBoolean(BUNDLE_IS_REVIEW_MODE, mIsReviewMode);
        // The date is stored as a Julian-day double. initTimePicker reads it back when restoring.
        outBundle.putDouble(BUNDLE_ISSUE_DATE, JulianDay.dateToJulianDay(mDateTime));
        outBundle.putInt(BUNDLE_BRAND_SELECTED_POSITION, mBrandSpinner.getSelectedItemPosition());
        outBundle.putInt(BUNDLE_BRAND_INITIAL_POSITION, mInitialBrandPosition);
        super.onSaveInstanceState(outBundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_mk_dialog_equipment_details, null);
        view.setId(R.id.inventorization_details_root);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("awesome title");
        mResultImageView = (ImageView) view.findViewById(R.id.item_inventorization_mk_row_result);
        // In review mode the result icon is disabled and drawn at alpha 170 of 255, so it looks
        // dimmed.
        mResultImageView.setEnabled(!mIsReviewMode);
        mResultImageView.setImageAlpha(mIsReviewMode ? 170 : 255);
        mTConditionSpinner = (Spinner) view.findViewById(R.id.frg_dialog_edit_equipment_mk_tech_condition_spinner);
        // Position 0 of this list is treated as "no condition": getTConditionIdByPosition maps it
        // to -1, and areRulesValid rejects it.
        mTConditionSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbInventorization.DbSpinners.getTConditionList()));
        setHasOptionsMenu(true);

        // On a fresh start the condition is selected from the model and the controller is built
        // and initialised. On restore, the saved model, flags and initial brand position replace
        // the current ones before the controller is built and updated.
        if (savedInstanceState == null) {
            selectTConditionSpinnerDbValue();
            if (mController == null)
                initAdditionalQuestionsController((LinearLayout) view.findViewById(R.id.additional_questions_container_root));
            mController.init();
        } else {
            // The restored model already contains the ids onCreate filled in, because they were
            // set before the state was saved.
            mModel = savedInstanceState.getParcelable("key_model");
            mIsQrScanned = savedInstanceState.getBoolean(BUNDLE_IS_QR_SCANNED, false);
            mIsReviewMode = savedInstanceState.getBoolean(BUNDLE_IS_REVIEW_MODE, false);
            mInitialBrandPosition = savedInstanceState.getInt(BUNDLE_BRAND_INITIAL_POSITION);
            if (mController == null)
                initAdditionalQuestionsController((LinearLayout) view.findViewById(R.id.additional_questions_container_root));
            mController.update(mModel);

            mTConditionSpinner.setSelection(savedInstanceState.getInt(BUNDLE_T_CONDITION_SELECTED_POSITION));
            // Shows the confirmation dialog again if it was open when the state was saved; a null
            // id does nothing.
            showConfirmationDialog(savedInstanceState.getString(BUNDLE_DELETE_EQUIPMENT_ID));
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(TextUtils.isEmpty(mModel.posName) ? "" : mModel.posName);

        // initViews must come first, because initTimePicker calls updateDate, which writes to
        // mDateButton, and initViews assigns that button.
        initViews(view);
        initTimePicker(savedInstanceState);
        mDateButton.setOnClickListener(v -> {
            changeDate();
        });

        if (savedInstanceState == null) {
            // Only a fresh start searches for the model's brand and records mInitialBrandPosition.
            // A restore reuses the saved position instead.
            selectBrandSpinnerDbValue();

        } else {
            mBrandSpinner.setSelection(savedInstanceState.getInt(BUNDLE_BRAND_SELECTED_POSITION));
            if (mController != null)
                mController.update(mModel);

        }

        // The brand listener is attached later on the UI thread through post, not at once, after
        // the selections made above.
        mBrandSpinner.post(
            () -> mBrandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Brand changes affect the result only for the present, unable-to-scan and
                    // edit results. In those states, a brand or production year that differs from
                    // the initial values turns the result into RESULT_EDIT. Picking the initial
                    // brand again does not move it back.
                    if (mModel.result == DbInventorization.RESULT_PRESENT ||
                            mModel.result == DbInventorization.RESULT_UNABLE_TO_SCAN ||
                            mModel.result == DbInventorization.RESULT_EDIT)
                    {
                        // Position 0 maps to -1, so posBrandId is never null here and equals()
                        // below is safe to call. For example, if the initial brand id is 5 and the
                        // user picks id 7, the result becomes RESULT_EDIT and the icon is redrawn.
                        mModel.posBrandId = getBrandIdByPosition(position);
                        if (!mModel.posBrandId.equals(mModel.initPosBrandId) ||
                                !ObjectsCompat.equals(mModel.initYearProduction, mModel.yearProduction))
                        {
                            mModel.result = DbInventorization.RESULT_EDIT;
                        }
                        initResultSpinner();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            })
        );
        return view;
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_inventarization_details;
    }

    /**
     * Fills the read-only fields with an empty string when a value is missing. It also wires the
     * comment and technical-condition inputs, which write into mModel on every change.
     */
    private void initViews(View view) {
        TextView mGroupTextView = (TextView) view.findViewById(R.id.item_inventorization_mk_row_group);
        TextView mTypeTextView = (TextView) view.findViewById(R.id.item_inventorization_mk_row_type);
        mDateButton = (Button) view.findViewById(R.id.item_inventorization_mk_row_date_production);
        mBrandSpinner = (Spinner) view.findViewById(R.id.item_inventorization_mk_row_brand_spinner);
        mBrandSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbInventorization.DbSpinners.getBrandList(), false));
        TextView mSerialNoTextView = (TextView) view.findViewById(R.id.item_inventorization_mk_row_serial_no);
        Log.d("INV","id ="+mModel.invId);
        qrCode = (TextView) view.findViewById(R.id.item_inventorization_mk_row_qr_code);
        TextView nfcCode = (TextView) view.findViewById(R.id.item_inventorization_mk_row_nfc_code);
        EditText mCommentEditText = (EditText) view.findViewById(R.id.frg_dialog_edit_equipment_mk_comment);

        mGroupTextView.setText(TextUtils.isEmpty(mModel.posGroupName) ? "" : mModel.posGroupName);
        mTypeTextView.setText(TextUtils.isEmpty(mModel.posTypeName) ? "" : mModel.posTypeName);
        mSerialNoTextView.setText(TextUtils.isEmpty(mModel.serial) ? "" : mModel.serial);
        nfcCode.setText(TextUtils.isEmpty(mModel.nfcCode) ? "" : mModel.nfcCode);
        // yearProduction is a Julian day. It is shown as dd-MM-yyyy, or "-" when absent, until
        // initTimePicker's updateDate replaces the text.
        mDateButton.setText(mModel.yearProduction != null
                ? mDateFormat.format(JulianDay.julianDayToDate(mModel.yearProduction))
                : "-");
        mCommentEditText.setText(mModel.comment != null ? mModel.comment : "");
        mCommentEditText.setEnabled(!mIsReviewMode);
        mCommentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                mModel.comment = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        mTConditionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 stores -1, the same placeholder id that
                // selectTConditionSpinnerDbValue matches back to position 0.
                mModel.tConditionId = getTConditionIdByPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final View contentViewButton = view.findViewById(R.id.frg_dialog_edit_equipment_mk_content);
        contentViewButton.setOnClickListener(v -> {

            // The content-file working set is backed up before the content screen starts, so that
            // call must stay ahead of startActivity.
            DbContentFiles.backupWorkingSet();

            Intent intent = new Intent(getActivity(), ContentActivity.class);
            // The content screen is bound to this record through invId and the
            // warehouse-inventorization content type. Photos taken there are named with the
            // generated suffix.
            intent.putExtra("ContentActivity.EXTRAS_PHOTO_FILE_TEMPLATE", getPhotoFileSufix());
            intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", mModel.invId);
            intent.putExtra("ContentActivity.EXTRAS_KEY_IS_REVIEW", mIsReviewMode);
            intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", ContentTypes.WarehouseInventorization.getValue());
            startActivity(intent);
        });
    }

    private String getPhotoFileSufix() {
        GeneratePhotoFileSufix generator = new GeneratePhotoFileSufix(mModel.serial, mWarehousExternalCode);
        return generator.getGeneratedSufix();
    }

    /**
     * Selects the technical condition spinner item matching the ID from the model;
     * does nothing if the ID is null.
     */
    private void selectTConditionSpinnerDbValue() {
        if (mModel.tConditionId != null) {
            // Stays at 0 when no item matches the model's id, which leaves the placeholder
            // selected.
            int positionById = 0;
            for (int position = 0; position < mTConditionSpinner.getAdapter().getCount(); position++) {
                if (getTConditionIdByPosition(position).equals(mModel.tConditionId)) {
                    positionById = position;
                    break;
                }
            }
			mTConditionSpinner.setSelection(positionById);
        }
    }

    private Integer getTConditionIdByPosition(int position) {
        // Non-placeholder items must carry a numeric mId. Integer.parseInt throws
        // NumberFormatException otherwise.
        return position == 0 ? -1 : Integer.parseInt(((SpinnerItemModel) mTConditionSpinner.getAdapter().getItem(position)).mId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after the edit screen, so the icon, QR
        // text and enabled states follow the current mModel.
        update();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is the one used in onEditSelected. The edited model replaces the
        // current one, and onResume then refreshes the views.
        if (requestCode == InventoryDetailsActivity.REQUEST_CODE_EDIT) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                mModel = data.getParcelableExtra("key_model");
                if (mController != null)
                    mController.update(mModel);
            }
        }
    }

    /**
     * Does nothing for records without posId. The code is written to the local point only when it
     * is not already found for this warehouse.
     */
    private void saveScanCode() {
        if (mModel.posId == null)
            return;

        if (!DbInventorization.isPosScanCodeFound(mModel.posScanCode, mModel.posWarehouseId))
            DbLocalPos.setItemScanCode(mModel.posId, mModel.posScanCode);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Review mode gets no save action, so onOptionsItemSelected can never reach the save
        // branch there.
        if (!mIsReviewMode) {
            MenuItem save = menu.add(0, R.id.inventorization_menu_action_bar_save, 0, R.string.label_pos_save)
                    .setIcon(R.drawable._ic_ab_done);
            MenuItemCompat.setShowAsAction(save, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            Logger.log(Event.InventorizationWarehouseDetails, Activity.Back);
            getActivity().onBackPressed();
        } else if (itemId == R.id.inventorization_menu_action_bar_save) {
            // A fresh builder on each press keeps messages from earlier attempts out of the error
            // dialog.
            mMessage = new StringBuilder();
            if (areRulesValid()) {
                Logger.log(Event.InventorizationWarehouseDetails, Activity.Save);
                // The scan code is stored first, then the temporary record. The model is returned
                // under "key_model" before the activity finishes.
                if (mIsQrScanned) saveScanCode();
                DbInventorization.saveTempData(mModel);
                getActivity().setResult(android.app.Activity.RESULT_OK, new Intent().putExtra("key_model", mModel));
                getActivity().finish();
            } else {
                showErrorDialog(mMessage);
            }
        }
        // The superclass result is returned even for handled items.
        return super.onOptionsItemSelected(item);
    }

    private void showErrorDialog(StringBuilder message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        builder.setMessage(message.toString());
        builder.setPositiveButton(R.string.label_ok, (dialogInterface, dialogButton) -> dialogInterface.dismiss());
        builder.show();
    }

    /**
     * Check the result is set
     * Check additional questions
     * Check technical condition
     * Availability of photo in the db
     * Return true if all validations are successful, false otherwise
     * Append messages about errors to the mMessage variable
     */
    private boolean areRulesValid() {

        // An absent result skips every check below, including the technical condition and photo
        // rules.
        if (mModel.result == DbInventorization.RESULT_ABSENT)
            return true;

        if (mModel.result == DbInventorization.RESULT_UNCHECKED) {
            mMessage.append(getString(R.string.label_mk_pos_present_error_msg));
            return false;
        }

        if (!mController.isValid()) {
            mMessage.append(getString(R.string.label_mk_pos_appearance_error_msg));
            return false;
        }

        // 0 is the placeholder item, and -1 is the spinner's value when nothing is selected.
        if (mTConditionSpinner.getSelectedItemPosition() == 0 || mTConditionSpinner.getSelectedItemPosition() == -1) {
            mMessage.append(getString(R.string.label_mk_pos_technical_condition_error_msg));
            return false;
        }

        // A photo is required only when the period's photo setting returns 2 and no content file
        // exists yet for invId.
        if (DbInventorization.getPhotoObligatory(mModel.invPeriodId) == 2
                && !DbInventorization.isContentFileExisting(mModel.invId)) {
            mMessage.append(getString(R.string.label_pos_required_fields))
                    .append(" ")
                    .append(getString(R.string.mesg_local_pos_photo_obligatory));
            return false;
        }

        return true;

    }

    /**
     * The questionnaire and condition spinner are enabled only when the result is neither
     * unchecked nor absent. An absent result also resets the condition to the placeholder.
     */
    private void update() {
        Short result = mModel.result;
        boolean isCheckingParameters =
                result != DbInventorization.RESULT_UNCHECKED &&
                result != DbInventorization.RESULT_ABSENT;

        qrCode.setText(TextUtils.isEmpty(mModel.posScanCode) ? "" : mModel.posScanCode);
        mController.setEnabled(isCheckingParameters);
        initResultSpinner();
        mTConditionSpinner.setEnabled(isCheckingParameters);
        if ((result == DbInventorization.RESULT_ABSENT) && (mTConditionSpinner.getAdapter().getCount() > 0)) {
            mTConditionSpinner.setSelection(0);
        }
    }

    /**
     * Puts brand and production year back to their initial values. initTimePicker(null) rebuilds
     * mDateTime from the restored year, or from today when it is null or 0, and the spinner
     * returns to the remembered position.
     */
    private void revertBrandAndYearProduction(InventorizationModel model) {
        model.yearProduction = model.initYearProduction;
        model.posBrandId = model.initPosBrandId;
        initTimePicker(null);
        mBrandSpinner.setSelection(mInitialBrandPosition);
    }

    /*------------------------------------------------------------------------
     * Result popup menu handler
     * ---------------------------------------------------------------------*/
    public void initResultSpinner() {
        mResultImageView.setOnClickListener(onResultImageClickListener);
        mResultImageView.setTag(mModel);
        switch (mModel.result) {
            case -1:
                mResultImageView.setImageResource(R.drawable._ic_inventory_unknown);
                allowEdit(false);
                break;
            case 0:
                mResultImageView.setImageResource(R.drawable._ic_inventory_absent);
                allowEdit(false);
                break;
            case 1:
                mResultImageView.setImageResource(R.drawable._ic_task_done);
                allowEdit(true);
                break;
            case 2:
                mResultImageView.setImageResource(R.drawable._ic_edit_header);
                allowEdit(true);
                break;
            case 3:
                mResultImageView.setImageResource(R.drawable._ic_inventory_new);
                allowEdit(false);
                break;
            case 4:
                mResultImageView.setImageResource(R.drawable._ic_unable_to_scan);
                allowEdit(true);
                break;
            case 5:
                mResultImageView.setImageResource(R.drawable._ic_inventory_new);
                allowEdit(false);
                break;
            default:
                mResultImageView.setImageResource(R.drawable._ic_inventory_unknown);
                allowEdit(false);
        }
    }

    /**
     * The popup and its list are created once, on the first click. Each later click only refreshes
     * the adapter with the tagged model and shows the popup again.
     */
    private View.OnClickListener onResultImageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mInventorizationResultPopup == null) {
                ListView resultList = new ListView(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // The list width is forced to the widest row plus padding on both sides.
                        // For example, a row text of 200px and an image of 48px, with 16px
                        // padding, give an exact width of 200 + 48 + 32 = 280px.
                        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(measureWidthByChilds() + getResources().getDimensionPixelSize
                                (R.dimen._base_padding_lr) * 2, View.MeasureSpec.EXACTLY);
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    }

                    public int measureWidthByChilds() {
                        int width = 0;
                        for (int i = 0; i < getAdapter().getCount(); i++) {
                            // Inflates a new row for each item on every measure pass. Each row
                            // must be a ViewGroup whose first two children are the text and the
                            // image.
                            ViewGroup listItem = (ViewGroup) getAdapter().getView(i, null, this);
                            listItem.getChildAt(0).measure(0, 0);
                            int strWithd = listItem.getChildAt(0).getMeasuredWidth();
                            listItem.getChildAt(1).measure(0, 0);
                            int imgWidth = listItem.getChildAt(1).getMeasuredWidth();

                            if ((strWithd + imgWidth) > width)
                                width = strWithd + imgWidth;
                        }
                        return width;
                    }
                };
                mInventorizationResultPopup = new PopupWindow(resultList, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                mInventorizationResultPopup.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.c__dialog_full));
                // The adapter is built from the model tagged at the first click and receives this
                // fragment's callbacks. The edit and scan buttons are hidden through its setters.
                resultList.setAdapter(new InventorizationSpinnerAdapter(getContext(), mInventorizationResultPopup, (InventorizationModel) v.getTag())
                        .setEditButtonVisible(false)
                        .setScanQRVisible(false)
                        .setCallback(new InventorizationSpinnerAdapter.ResultSpinnerCallback() {

                            @Override
                            public void onResultChanged(InventorizationModel inventorizationModel) {
                                // The callback ignores its argument and works on mModel. Any
                                // result change discards brand and date edits before update
                                // redraws the screen.
                                revertBrandAndYearProduction(mModel);
                                update();
                            }

                            @Override
                            public void onEditSelected(InventorizationModel model) {
                                // The edited model comes back through onActivityResult under the
                                // same request code.
                                startActivityForResult(
                                        new Intent(getActivity(), InventoryEditActivity.class)
                                                .putExtra("key_model", model)
                                                .putExtra("key_warehouse_id", model.posWarehouseId),
                                        InventoryDetailsActivity.REQUEST_CODE_EDIT);
                            }

                            @Override
                            public void onDeleteSelected(InventorizationModel model) {
                                // Deletion is keyed by invId. The id is held in mDeletionId until
                                // the dialog closes.
                                showConfirmationDialog(model.invId);
                            }

                            @Override
                            public void onQRScanSelected(InventorizationModel model) {
                                // Scan method 0 uses the Google Play services ML Kit scanner. Any
                                // other value uses the ZXing launcher registered at construction.
                                if((int) UserPrefs.getObj().USE_SCAN_METHOD.get() == 0) {
                                    GmsBarcodeScannerOptions options = new GmsBarcodeScannerOptions.Builder()
                                            .enableAutoZoom()
                                            .build();

                                    GmsBarcodeScanner scanner = GmsBarcodeScanning.getClient(getActivity(), options);
                                    scanner.startScan()

                                            .addOnSuccessListener(
                                                    barcode -> {
                                                        Log.d(TAG, "scanBarCode: " +
                                                                barcode.getRawValue() +
                                                                ", DisplayValue: " + barcode.getDisplayValue() +
                                                                ", Format: " + barcode.getFormat() +
                                                                ", ValueType: " + barcode.getValueType()
                                                        );

                                                        // The raw value is preferred, with the display value
                                                        // as a fallback. An empty result from both is
                                                        // ignored without a message.
                                                        String resultData = barcode.getRawValue();
                                                        if (TextUtils.isEmpty(resultData))
                                                            resultData = barcode.getDisplayValue();

                                                        if (!TextUtils.isEmpty(resultData)) {
                                                            // Same duplicate check and model update as the ZXing
                                                            // path in initZxingScanner.
                                                            if (DbInventorization.isScanCodeFound(resultData, mModel.posWarehouseId)) {
                                                                Toast.makeText(getContext(), R.string.msg_pos_qr_already_scanned, Toast.LENGTH_LONG).show();
                                                            } else {
                                                                mModel.scanCode = resultData;
                                                                mModel.posScanCode = resultData;
                                                                mIsQrScanned = true;
                                                                qrCode.setText(TextUtils.isEmpty(mModel.posScanCode) ? "" : mModel.posScanCode);
                                                            }
                                                        }

                                                    })
                                            .addOnCanceledListener(
                                                    () -> {
                                                        // Task canceled
                                                    })
                                            .addOnFailureListener(
                                                    e -> {
                                                        // For MlKitException, the numeric error code is
                                                        // appended to the logged message.
                                                        Log.e(TAG, "scanBarCode: " + e.getMessage() + (e instanceof MlKitException ? String.valueOf(((MlKitException) e).getErrorCode()) : ""), e);
                                                    });
                                } else {
                                    // The launcher is null when the preference was 0 at
                                    // construction, and then the tap does nothing.
                                    if(scanQrResultLauncher != null) {
                                        ScanOptions options = new ScanOptions()
                                                .setOrientationLocked(false);

                                        scanQrResultLauncher.launch(new ScanContract()
                                                .createIntent(getContext(), options));
                                    }
                                }
                            }
                        }));
                resultList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ((InventorizationSpinnerAdapter) ((ListView) mInventorizationResultPopup.getContentView()).getAdapter()).update((InventorizationModel) v.getTag());
            int[] location = new int[]{0, 0};
            v.getLocationOnScreen(location);
            // Uses the icon's screen coordinates with top gravity, so the popup's corner lands
            // near the icon's top-left corner.
            mInventorizationResultPopup.showAtLocation(v, Gravity.TOP, location[0], location[1]);
        }
    };

    /**
     * Initialize questions controller.
     *
     * @param container - view group with questions
     */
    private void initAdditionalQuestionsController(LinearLayout container) {

        android.util.Log.d("INV", "warehouseID = " + mModel.posWarehouseId);

        // Any previous controller is cleared before a new one replaces it.
        if (mController != null)
            mController.clear();

        boolean appearanceEval = DbInventorization.getAppearanceEvaluation(mModel.posWarehouseId);
        boolean isOnlyNo = !appearanceEval;

        Integer type = DbInventorization.getAdditionalAppearanceEvaluationOption(mModel.posGroupId);

        // A missing option is treated as 0, which falls to the default branch. Only option 1
        // selects QuestionnaireControllerDo.
        if (type == null) type = 0;
        Integer handlerType = type;

        // The questions go into an inner container found inside the given root, while visibility
        // is set on the root itself.
        LinearLayout containerRoot = (LinearLayout)container.findViewById(R.id.additional_questions_container);

        switch (handlerType) {
            case 1:
                mController = new QuestionnaireControllerDo(containerRoot, mModel);
                break;
            default:
                mController = new QuestionnaireControllerXh(containerRoot, mModel);
        }
        // A null result leaves the questions disabled here, unlike update, which compares the
        // result without a null check.
        mController.setEnabled(
                mModel.result != null &&
                        mModel.result != DbInventorization.RESULT_UNCHECKED &&
                        mModel.result != DbInventorization.RESULT_ABSENT);

        // When appearance evaluation is off for the warehouse, both the container and the
        // controller are hidden.
        if (isOnlyNo) {
            container.setVisibility(View.GONE);
            mController.setVisibility(QuestionnaireController.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            mController.setVisibility(QuestionnaireController.VISIBLE);
        }
    }

    /**
     * Records the match as mInitialBrandPosition. When nothing matches, position 0 is used for
     * both the selection and the initial position.
     */
    private void selectBrandSpinnerDbValue() {
        if (mModel.posBrandId != null) {
            int idRow = 0;
            for (int i = 0; i < mBrandSpinner.getAdapter().getCount(); i++)
                if (getBrandIdByPosition(i).equals(mModel.posBrandId)) {
                    idRow = i;
                    break;
                }
            mBrandSpinner.setSelection(idRow);
            mInitialBrandPosition = idRow;

        }
    }

    private Integer getBrandIdByPosition(int position) {
        // Same placeholder rule as the technical condition spinner: position 0 maps to -1, and
        // other items need a numeric mId.
        return position == 0 ? -1 : Integer.parseInt(((SpinnerItemModel) mBrandSpinner.getAdapter().getItem(position)).mId);
    }
    
    private void changeDate() {
        // Without Honeycomb (as reported by Commons.hasHoneycomb), the older DateTimeDialog is
        // used. Otherwise the date picker fragment is used, created once and reused.
        if (!Commons.hasHoneycomb()) {
            if (mDateTimeDialog == null || !mDateTimeDialog.isShowing()) {
                mDateTimeDialog = new DateTimeDialog(getActivity(), EDialogType.Date, mDateTime, calendar -> {
                    // Keeps the current time of day and replaces only year, month and day.
                    // normalize(true) returns the resulting milliseconds.
                    Time time = new Time();
                    time.set(mDateTime.getTimeInMillis());
                    time.year = calendar.get(Calendar.YEAR);
                    time.month = calendar.get(Calendar.MONTH);
                    time.monthDay = calendar.get(Calendar.DAY_OF_MONTH);
                    mDateTime.setTimeInMillis(time.normalize(true));
                    updateDate();
                });

                mDateTimeDialog.show();
            }
        } else {
            if (mDatePickerDialog == null) {
                mDatePickerDialog = DatePickerDialog.newInstance(
                        mDateTime.get(Calendar.YEAR),
                        mDateTime.get(Calendar.MONTH),
                        mDateTime.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.setOnDateSetListener(onDateSetListener);
            }
            // Limits the picker's years to 1900 through 2100.
            final int MIN_DATE_YEAR = 1900;
            final int MAX_DATE_YEAR = 2100;

            mDatePickerDialog.setYearRange(MIN_DATE_YEAR, MAX_DATE_YEAR);

            // isAdded prevents showing the same dialog fragment twice, for example after repeated
            // taps.
            if (mDatePickerDialog != null && !mDatePickerDialog.isAdded())
                mDatePickerDialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);

        }
    }

    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
            Time time = new Time();
            time.set(mDateTime.getTimeInMillis());
            time.year = year;
            time.month = monthOfYear;
            time.monthDay = dayOfMonth;

            // Any difference in year, month or day marks the record RESULT_EDIT, whatever the
            // current result is. The check runs before the future-date clamp below.
            boolean isDateChanged = false;
            if (mDateTime.get(Calendar.YEAR) != year) isDateChanged = true;
            if (mDateTime.get(Calendar.MONTH) != monthOfYear) isDateChanged = true;
            if (mDateTime.get(Calendar.DAY_OF_MONTH) != dayOfMonth) isDateChanged = true;

            if (isDateChanged)
                mModel.result = DbInventorization.RESULT_EDIT;

            mDateTime.setTimeInMillis(time.normalize(true));
            // A future date is replaced by the current moment. For example, picking tomorrow
            // stores today's date and time, yet still sets RESULT_EDIT.
            if (mDateTime.after(Calendar.getInstance()))
                mDateTime = Calendar.getInstance();

            // The stored production date is the clamped value converted to a Julian day, which
            // matches what is shown on the button.
            mModel.yearProduction = JulianDay.dateToJulianDay(mDateTime);
            initResultSpinner();
            updateDate();
        }
    };

    private void updateDate() {
        // Formats with the device locale, including an abbreviated weekday and month and the year.
        // This replaces the dd-MM-yyyy text set in initViews.
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH;
        String dateString = DateUtils.formatDateTime(getActivity(), mDateTime.getTimeInMillis(), flags);
        mDateButton.setText(dateString);
    }

    private void initTimePicker(Bundle savedInstanceState) {
        // Uses today when there is no production date (null or 0) and no saved state. Otherwise it
        // uses the saved Julian day when restoring, or the model's value on a fresh start.
        if ((mModel.yearProduction == null || mModel.yearProduction == 0) && savedInstanceState == null) {
            mDateTime = new GregorianCalendar();
            mDateTime.setTime(new Date());
        } else {
            mDateTime = new GregorianCalendar();
            mDateTime.setTime(JulianDay.julianDayToDate(savedInstanceState == null
                    ? mModel.yearProduction
                    : savedInstanceState.getDouble(BUNDLE_ISSUE_DATE)));
        }
        updateDate();
        // A date picker that survived recreation is found again by its tag and given this
        // instance's listener, so picks made in it reach the new fragment.
        mDatePickerDialog = (DatePickerDialog) getFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
        if (mDatePickerDialog != null) mDatePickerDialog.setOnDateSetListener(onDateSetListener);
    }

    private void allowEdit(boolean enable) {
        // Review mode disables brand and date editing no matter what the result allows.
        mBrandSpinner.setEnabled(enable && !mIsReviewMode);
        mDateButton.setEnabled(enable && !mIsReviewMode);
    }
}
