/*
 * Lets the user create or edit one equipment inventory record for an outlet and returns its id to
 * the calling activity. newInstance packs the model and context ids into arguments, and onCreate
 * builds or restores the InventorizationModel and settles its invId. onCreateView wires the views
 * and sets their visibility from user preferences and the inventory type, and onActivityCreated
 * fills the spinners and the label-dependent serial and date fields. Choosing a group rebuilds the
 * type list, and choosing a type loads the allowed serial lengths. Save validates the form, copies
 * the view values into mModel, stores it through DbInventorization.saveTempData and finishes; the
 * back paths restore the content-file working set instead.
 */
package com.solroren.sw.general.outlet_inventorization;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.outlets.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.outlet_inventorization.db.DbInventorization;
import com.solroren.sw.general.outlets_task.details.StyledSpinner;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class InventoryEditFragment extends ToolbarFragment {
    private static final String TAG = InventoryEditFragment.class.getSimpleName();

    /**
     * KEY_ constants are argument keys that newInstance writes and onCreate reads; the BUNDLE_
     * constants below are saved-state keys that onSaveInstanceState writes and the create
     * callbacks read back.
     */
    private static final String KEY_MODEL = "key_model";
    private static final String KEY_OL_CARD_ID = "key_ol_card_id";
    private static final String KEY_SESSION_ID = "key_session_id";
    private static final String KEY_OL_ID = "key_ol_id";
    private static final String KEY_INVENTORY_TYPE = "key_inventory_type";
    private static final String KEY_NEW_INVENTORY = "KEY_NEW_INVENTORY";
    private static final String KEY_SCAN_CODE = "KEY_SCAN_CODE";
    private static final String KEY_SCAN_CODE_TYPE = "KEY_SCAN_CODE_TYPE";

    private static final String BUNDLE_BAR_CODE = "bar_code";
    private static final String BUNDLE_ERROR_MESSAGE = "error_message";
    private static final String BUNDLE_IS_SAVE_BUTTON_PRESSED = "is_save_button_pressed";
    private static final String BUNDLE_SELECTED_GROUP_ID = "selected_group_id";
    private static final String BUNDLE_GROUP_SELECTED_POSITION = "group_selected_position";
    private static final String BUNDLE_TYPE_SELECTED_POSITION = "type_selected_position";
    private static final String BUNDLE_BRAND_SELECTED_POSITION = "brand_selected_position";
    private static final String BUNDLE_IS_LABEL_CHECKED = "is_label_checked";
    private static final String BUNDLE_SERIAL_NUMBER = "serial_number";
    private static final String BUNDLE_ISSUE_DATE = "issue_date";
    private static final String BUNDLE_SAVE_MODEL = "save_model";

    private static final String DIALOG_TAG_DATE_PICKER = "date_picker_dialog";
    /**
     * posId given to a model that onCreate builds from scratch because no model arrived in the
     * arguments.
     */
    private static final int NEW_INVENTORY = -1;

    private StyledSpinner mGroupSpinner;
    private StyledSpinner mTypeSpinner;
    private StyledSpinner mBrandSpinner;
    private EditText mSerialNoEditText;
    private EditText mDateButton;
    private EditText mBarCode;

    private TextInputLayout mDateGroup;
    private TextInputLayout mSerialNoEditTextGroup;
    /**
     * The record being edited, and the only object handed to saveTempData. It goes into the saved
     * state whole, so field edits made during a failed save outlive a configuration change.
     */
    private InventorizationModel mModel;

    /**
     * Holds the chosen production date while the label box is checked and is null while it is
     * unchecked; labelDependentFieldHandler sets it and onDateSet changes it.
     */
    private Calendar mDateTime;
    private DateTimeDialog mDateTimeDialog;
    private CheckBox mLabelCheckBox;
    private CheckBox mDiamondCheckBox;
    private CheckBox mCategoryCheckBox;
    private CheckBox mNeedTTCheckBox;

    private String mSessionId;
    private MaterialDatePicker<Long> mDatePickerDialog;
    /**
     * Text of the last validation error, kept so onSaveInstanceState can store it and the dialog
     * can be shown again after recreation.
     */
    private StringBuilder mMessage;
    /**
     * Set to true when save starts or showDialog runs, and set back to false when an error dialog
     * is dismissed; onActivityCreated reopens the dialog when the restored value is true.
     */
    private boolean mSaveButtonErrorFlag;
    /**
     * Comma-separated list of allowed serial lengths for the selected type, loaded by
     * initAllowedSerialLength; null turns the length check off.
     */
    private String mAllowedSerialLengths;
    private boolean mIsNewInventory;
    private boolean mIsScanCodeTypeManual;
    private long mOlCardId;
    private long mOlId;
    private short mInventoryType;
    /**
     * True when the mobile-module preference equals MobileModuleMode.SalesWorks. It picks the
     * visit-based or session-based id check in onCreate and turns off the category-based enabling
     * of the characteristic boxes.
     */
    private boolean mIsSaleWoksModule;

    /**
     * The model may be null, in which case onCreate creates a new one that carries qrCode as its
     * scan code. onCreate compares qrCodeType with 3 to set mIsScanCodeTypeManual.
     */
    public static InventoryEditFragment newInstance(InventorizationModel mModel, long olCardId, long olId,
                                                    String sessionId, short inventoryType, boolean isNewInventory, String qrCode, int qrCodeType) {
        InventoryEditFragment frg = new InventoryEditFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_MODEL, mModel);
        args.putLong(KEY_OL_CARD_ID, olCardId);
        args.putLong(KEY_OL_ID, olId);
        args.putString(KEY_SESSION_ID, sessionId);
        args.putShort(KEY_INVENTORY_TYPE, inventoryType);
        args.putBoolean(KEY_NEW_INVENTORY, isNewInventory);
        args.putString(KEY_SCAN_CODE, qrCode);
        args.putInt(KEY_SCAN_CODE_TYPE, qrCodeType);

        frg.setArguments(args);
        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
        // Read once per creation and used later by the invId check and by the characteristic-box
        // logic.
        mIsSaleWoksModule = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
        boolean isInitialCreation = savedInstanceState == null;

        // On first creation the model comes from the arguments; after recreation it comes from the
        // saved state, so edits already copied into mModel are kept.
        mModel = (isInitialCreation)
                ? (InventorizationModel) getArguments().getParcelable(KEY_MODEL)
                : (InventorizationModel) savedInstanceState.getParcelable(BUNDLE_SAVE_MODEL);

        mOlCardId = getArguments().getLong(KEY_OL_CARD_ID);
        mSessionId = getArguments().getString(KEY_SESSION_ID);
        mOlId = getArguments().getLong(KEY_OL_ID);
        mInventoryType = getArguments().getShort(KEY_INVENTORY_TYPE);
        mIsNewInventory = getArguments().getBoolean(KEY_NEW_INVENTORY);
        // Manual mode later decides two things: whether the bar-code field stays editable and
        // whether the result intent carries the entered code.
        mIsScanCodeTypeManual = getArguments().getInt(KEY_SCAN_CODE_TYPE) == 3;
        // No model was supplied, so a new record is built with a fresh id, the NEW_INVENTORY
        // posId, result 3 and the scan code from the arguments.
        if (mModel == null) {
            mModel = new InventorizationModel();
            mModel.invId = Commons.makeNewGuidForDB();
            mModel.posId = NEW_INVENTORY;
            mModel.result = (short) 3;
            mModel.scanCode = getArguments().getString(KEY_SCAN_CODE);
        }
        // the id is kept when restoring state or when it belongs to the current visit/session
        boolean isPreviousInvId = mModel.invId != null;
        if(isPreviousInvId)
        {
            // On recreation the id is always kept. On first creation it is kept only if
            // DbInventorization confirms it for this visit (mOlCardId) or this session
            // (mSessionId). For example, a model opened with an id from an earlier session fails
            // isSameSession and gets a new GUID, so the record saved here is stored under a
            // different id.
            boolean isSameInvItem = !isInitialCreation ||
                            (mIsSaleWoksModule ? DbInventorization.isSameVisit(mModel.invId, mOlCardId)
                                                : DbInventorization.isSameSession(mModel.invId, mSessionId));
            if(!isSameInvItem)
            {
                mModel.invId = Commons.makeNewGuidForDB();
            }
        }
        else
        {
            mModel.invId = Commons.makeNewGuidForDB();
        }
        // A date picker shown before recreation is still in the fragment manager, but its listener
        // is gone, so onDateSet is attached to it again.
        mDatePickerDialog = (MaterialDatePicker<Long>) getFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
        if (mDatePickerDialog != null) {
            mDatePickerDialog.addOnPositiveButtonClickListener(
                    selection -> onDateSet(selection));
        }

        // The content-file working set is backed up here and restored by both back paths, while a
        // successful save leaves it as it is, so photo changes made from this screen are only kept
        // by saving.
        DbContentFiles.backupWorkingSet();
        Logger.log(Event.InventorizationEdit, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.InventorizationEdit, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        // Inflated without a parent and added to the toolbar container at the end of this method,
        // after every listener is attached.
        View view = inflater.inflate(R.layout.frg_dialog_edit_equipment, null);

        mBarCode = view.findViewById(R.id.frg_dialog_edit_equipment_bar_code);
        mGroupSpinner = view.findViewById(R.id.frg_dialog_edit_equipment_type_spinner);
        mTypeSpinner = view.findViewById(R.id.frg_dialog_edit_equipment_model_spinner);
        mBrandSpinner = view.findViewById(R.id.frg_dialog_edit_equipment_brand_spinner);
        mLabelCheckBox = view.findViewById(R.id.frg_dialog_edit_equipment_shield);
        mSerialNoEditTextGroup = view.findViewById(R.id.frg_dialog_edit_equipment_serial_no_group);
        mSerialNoEditText = view.findViewById(R.id.frg_dialog_edit_equipment_serial_no);
        mDateGroup = view.findViewById(R.id.frg_dialog_edit_equipment_production_date_group);
        mDateButton = view.findViewById(R.id.frg_dialog_edit_equipment_production_date);

        mDiamondCheckBox = view.findViewById(R.id.checkbox_diamond);
        mCategoryCheckBox = view.findViewById(R.id.checkbox_category_xo);
        mNeedTTCheckBox = view.findViewById(R.id.checkbox_need_tt);

        // The three characteristic boxes are shown only for inventory type 3 and only when the
        // custom-fields preference is on.
        if (mInventoryType != 3 || !UserPrefs.getObj().SHOW_CUSTOM_FIELDS_RE.get()) {
            mDiamondCheckBox.setVisibility(View.GONE);
            mCategoryCheckBox.setVisibility(View.GONE);
            mNeedTTCheckBox.setVisibility(View.GONE);
        }


        // Under QR scanning with inventory type 2, the spinners and the date field are hidden only
        // while the model has no group id. checkDataFilling reads the group spinner's visibility,
        // so hiding it also skips the required group, type and brand check.
        if (UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get() && mInventoryType == 2) {
            if (UserPrefs.getObj().HIDE_COLUMNS_DURING_INVENTORY.get() && (mModel.posGroupId == null || mModel.posGroupId.isEmpty())) {
                mGroupSpinner.setVisibility(View.GONE);
                mTypeSpinner.setVisibility(View.GONE);
                mBrandSpinner.setVisibility(View.GONE);
                mDateGroup.setVisibility(View.GONE);
            }
            // The bar code is visible only when manual bar-code entry is allowed, and it is
            // read-only unless the scan-code type was manual. In every other case it is gone, so
            // the save path neither reads it nor checks it for uniqueness.
            if (UserPrefs.getObj().BAR_CODE_MANUALLY.get()) {
                if (!mIsScanCodeTypeManual) {
                    mBarCode.setEnabled(false);
                }
            } else {
                mBarCode.setVisibility(View.GONE);
            }

        } else {
            mBarCode.setVisibility(View.GONE);
        }

        if (mInventoryType == 3) {
            setUpCharacteristicsCheckBoxes();
            // Initial enabling uses the model's stored category; the group listener later
            // re-evaluates it from the selected group's category id.
            boolean enabled = !mIsSaleWoksModule && mModel.posCategoryId == 2;
            enableCharacteristics(enabled);

            // The three listeners together keep at most one characteristic box checked: checking
            // any box clears the other two, and unchecking one changes nothing, so all three may
            // be clear.
            mDiamondCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    mCategoryCheckBox.setChecked(false);
                    mNeedTTCheckBox.setChecked(false);
                }
            });
            mCategoryCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    mDiamondCheckBox.setChecked(false);
                    mNeedTTCheckBox.setChecked(false);
                }
            });
            mNeedTTCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    mDiamondCheckBox.setChecked(false);
                    mCategoryCheckBox.setChecked(false);
                }
            });
        }

        // The date field and the content view share one listener that switches on the view id.
        mDateButton.setOnClickListener(onClickListener);
        view.findViewById(R.id.frg_dialog_edit_equipment_content).setOnClickListener(onClickListener);

        mGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each group change rebuilds or refreshes the type list, and the new type
                // selection then updates the allowed serial lengths through the type listener.
                initTypeSpinner(savedInstanceState);
                String groupName = mGroupSpinner.getSelectedItem() == null
                        ? "" : ((SpinnerItemModel) mGroupSpinner.getSelectedItem()).mName;
                mGroupSpinner.getEditText().setText(groupName);
                String groupId = mGroupSpinner.getSelectedItem() == null ? "-1" : ((SpinnerItemModel) mGroupSpinner.getSelectedItem()).mId;
                // Outside mIsSaleWoksModule, the characteristic boxes are usable only when the
                // selected group's category id is 2. Any other category clears the three flags in
                // mModel and re-syncs the boxes, which unchecks them.
                if (!mIsSaleWoksModule) {
                    int category = DbInventorization.getCategoryId(groupId);
                    enableCharacteristics(category == 2);
                    if (category != 2) {
                        mModel.mIsDiamond = 0;
                        mModel.mIsCategoryXX = 0;
                        mModel.mIsForNeeds = 0;
                        setUpCharacteristicsCheckBoxes();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The allowed lengths always follow the selected type, so checkSerialLength tests
                // against the type that is on screen at save time.
                initAllowedSerialLength(position);
                String typeName = mTypeSpinner.getSelectedItem() == null
                        ? "" : ((SpinnerItemModel) mTypeSpinner.getSelectedItem()).mName;
                mTypeSpinner.getEditText().setText(typeName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mBrandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String brandName = mBrandSpinner.getSelectedItem() == null
                        ? "" : ((SpinnerItemModel) mBrandSpinner.getSelectedItem()).mName;
                mBrandSpinner.getEditText().setText(brandName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // User toggles pass a null bundle, so re-enabling loads the model's serial and date rather
        // than saved values.
        mLabelCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            labelDependentFieldHandler(isChecked, null);
        }));
        parent.addView(view);
    }

    /**
     * Copies the model's 0/1 flags into the boxes; a value other than 1 leaves a box unchecked.
     */
    private void setUpCharacteristicsCheckBoxes() {
        mDiamondCheckBox.setChecked(mModel.mIsDiamond == 1);
        mCategoryCheckBox.setChecked(mModel.mIsCategoryXX == 1);
        mNeedTTCheckBox.setChecked(mModel.mIsForNeeds == 1);
    }

    private void enableCharacteristics(boolean enabled) {
        mDiamondCheckBox.setEnabled(enabled);
        mCategoryCheckBox.setEnabled(enabled);
        mNeedTTCheckBox.setEnabled(enabled);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity's own action bar and connectivity view are hidden because this fragment
        // shows its own toolbar.
        getToolbarActivity().getSupportActionBar().hide();
        getToolbarActivity().hideInetAvailabilityView();
        // The title is the record's posName when it has one. Otherwise, under QR scanning with the
        // outlet's stored inventory type 2, it says whether this is a new or an edited record, and
        // in the other cases it always uses the new-record label.
        if (UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get() && DbInventorization.getInventoryType(mOlId) == 2) {
            mFragmentToolbar.setTitle((mModel.posName != null)
                    ? mModel.posName
                    : getString((mIsNewInventory) ? R.string.label_pos_inventory_new_pos : R.string.label_pos_inventory_edit_pos));
        } else {
            mFragmentToolbar.setTitle((mModel.posName != null)
                    ? mModel.posName
                    : getString(R.string.label_pos_inventory_new_pos));
        }
        // The type spinner gets no adapter here; it receives one in initTypeSpinner when the group
        // spinner reports its first selection.
        mGroupSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbInventorization.DbSpinners.createGroupList(mOlId)));
        mBrandSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbInventorization.DbSpinners.createBrandList()));

        boolean isLabelChecked;
        if(savedInstanceState != null) {
            isLabelChecked = savedInstanceState.getBoolean(BUNDLE_IS_LABEL_CHECKED);
        } else {
            // On first creation the label box starts checked when the model has a serial and a
            // nonzero production date, or when QR scanning with hidden columns applies to a type-2
            // outlet.
            isLabelChecked = ((mModel.serial != null) && (mModel.yearProduction != null) && (mModel.yearProduction != 0)) || (UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get() && DbInventorization.getInventoryType(mOlId) == 2 && UserPrefs.getObj().HIDE_COLUMNS_DURING_INVENTORY.get());
        }
        mLabelCheckBox.setChecked(isLabelChecked);
        // Called directly as well, because setChecked fires the listener only when the state
        // changes and the listener passes a null bundle; this call makes restored serial and date
        // values win.
        labelDependentFieldHandler(isLabelChecked, savedInstanceState);

        // On first creation the spinners are positioned by the model's ids; after recreation they
        // go back to the positions the user had.
        if (savedInstanceState == null) {
            selectGroupSpinnerDbValue();
            selectBrandSpinnerDbValue();
        } else {
            mGroupSpinner.setSelection(savedInstanceState.getInt(BUNDLE_GROUP_SELECTED_POSITION));
            mBrandSpinner.setSelection(savedInstanceState.getInt(BUNDLE_BRAND_SELECTED_POSITION));
            // A validation dialog that was open before recreation is shown again with its saved
            // message.
            if (savedInstanceState.getBoolean(BUNDLE_IS_SAVE_BUTTON_PRESSED)) {
                showDialog(savedInstanceState.getString(BUNDLE_ERROR_MESSAGE));
            }
        }
        if (UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get() && mInventoryType == 2) {
            if (UserPrefs.getObj().BAR_CODE_MANUALLY.get()) {
                // The bar-code text comes from the model's scan code on first creation and from
                // the saved text after recreation, matching what onSaveInstanceState writes under
                // the same conditions.
                mBarCode.setText(savedInstanceState == null ? mModel.scanCode : savedInstanceState.getString(BUNDLE_BAR_CODE));
            }
        }
    }


    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateToolbarMenu(menu, menuInflater);
        // The save item is always shown in the toolbar; its id is handled in onMenuItemClick.
        MenuItem saveOption = menu.add(Menu.NONE, R.id.inventorization_menu_action_bar_save,
                Menu.NONE, R.string.label_pos_save);
        saveOption.setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(saveOption,
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Same exit as onNavigationBackClick: restore the content working set, log and
                // finish without a result.
                DbContentFiles.restoreWorkingSet();
                Logger.log(Event.InventorizationEdit, Activity.Back);
                getActivity().finish();
                return true;
            case R.id.inventorization_menu_action_bar_save:
                mMessage = new StringBuilder();
                // Set before validation so that recreating during an error dialog shows it again;
                // each dialog's dismiss listener clears it.
                mSaveButtonErrorFlag = true;

                // Rejects the save on the first missing required field and shows the message that
                // checkDataFilling built in mMessage.
                if (!checkDataFilling(mMessage)) {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                                    .setTitle(R.string.c_msg_attention)
                                    .setMessage(mMessage.toString())
                                    .setPositiveButton(R.string.label_ok, null)
                                    .setOnDismissListener(dialog -> {
                                        dialog.dismiss();
                                        mSaveButtonErrorFlag = false;
                                    });
                    builder.create().show();
                    return true;
                } else if (mBarCode.getVisibility() == View.VISIBLE && (!mBarCode.getText().toString().equals(mModel.scanCode)) && (!DbScannedCodes.isQRUnique(mBarCode.getText().toString(), eTransactions.eLocalPOS.getName(), -1L, null)
                        && !DbInventorization.isPosDeleted(mBarCode.getText().toString()))) {
                    Toast.makeText(getContext(), R.string.msg_pos_qr_already_assign_to_pos, Toast.LENGTH_LONG).show();
                    return true;
                }
                if (mBarCode.getVisibility() == View.VISIBLE) {
                    mModel.scanCode = mBarCode.getText().toString();
                }
                // Position -1 (no selection) stores null; position 0 is the placeholder and stores
                // "" for the group and -1 for type and brand, as the id helpers return.
                mModel.posGroupId = (mGroupSpinner.getSelectedItemPosition() == -1)
                        ? null : getGroupIdByPosition(mGroupSpinner.getSelectedItemPosition());
                mModel.posTypeId = (mTypeSpinner.getSelectedItemPosition() == -1)
                        ? null : Integer.valueOf(getTypeIdByPosition(mTypeSpinner.getSelectedItemPosition()));
                mModel.posBrandId = (mBrandSpinner.getSelectedItemPosition() == -1)
                        ? null : Integer.valueOf(getBrandIdByPosition(mBrandSpinner.getSelectedItemPosition()));

                // With the label box checked the serial and the Julian-day production date come
                // from the form. Unchecked, the serial is stored as "" and the date as null.
                if (mLabelCheckBox.isChecked()) {
                    mModel.serial = mSerialNoEditText.getText().toString();
                    mModel.yearProduction = JulianDay.dateToJulianDay(mDateTime);
                } else {
                    mModel.serial = "";
                    mModel.yearProduction = null;
                }

                // Runs after the model fields above are assigned, so on failure the edited model
                // keeps those values while the user stays on the screen. For example, allowed
                // lengths "8, 10" and a serial of 9 characters fail here.
                if (!checkSerialLength()) {
                    mMessage.setLength(0);
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
                    mMessage
                            .append(getString(R.string.msg_pos_inventory_not_filled_wrong_serial_length))
                            .append(" ").append(mAllowedSerialLengths);
                    builder.setTitle(R.string.c_msg_attention);
                    builder.setMessage(mMessage.toString());
                    builder.setPositiveButton(R.string.label_ok, null);
                    builder.setOnDismissListener(dialog -> {
                        dialog.dismiss();
                        mSaveButtonErrorFlag = false;
                    });
                    builder.show();
                    return true;
                }

                // The characteristic flags are always written from the boxes, including boxes that
                // are hidden, which then hold the states set by setUpCharacteristicsCheckBoxes or
                // by the group listener.
                mModel.mIsDiamond = mDiamondCheckBox.isChecked() ? 1 : 0;
                mModel.mIsCategoryXX = mCategoryCheckBox.isChecked() ? 1 : 0;
                mModel.mIsForNeeds = mNeedTTCheckBox.isChecked() ? 1 : 0;

                // After this point the record is stored and the caller receives its invId; the
                // content working set is left as it is rather than restored.
                DbInventorization.saveTempData(mModel, mOlCardId, mOlId, mSessionId);
                Logger.log(Event.Inventorization, Activity.Save);
                Intent intent = new Intent();
                intent.putExtra("BUNDLE_INVENTORY_ID", mModel.invId);
                // The entered code is returned only when the scan-code type was manual; callers in
                // other modes get the id alone.
                if (mIsScanCodeTypeManual) {
                    intent.putExtra("BUNDLE_ENTERED_QR", mModel.scanCode);
                }
                getActivity().setResult(android.app.Activity.RESULT_OK, intent);
                getActivity().finish();
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    protected void onNavigationBackClick() {
        Logger.log(Event.InventorizationEdit, Activity.Back);
        // Restoring the backup made in onCreate undoes content-file changes made while editing.
        DbContentFiles.restoreWorkingSet();
        getActivity().finish();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The message and the flag together let onActivityCreated decide whether to reopen the
        // error dialog.
        outState.putString(BUNDLE_ERROR_MESSAGE, mMessage == null ? null : mMessage.toString());
        outState.putBoolean(BUNDLE_IS_SAVE_BUTTON_PRESSED, mSaveButtonErrorFlag);
        // The group id is stored so that initTypeSpinner can tell, after recreation, whether the
        // group changed and the saved type position still applies.
        outState.putString(BUNDLE_SELECTED_GROUP_ID, mGroupSpinner.getSelectedItem() == null ? "-1" : ((SpinnerItemModel) mGroupSpinner.getSelectedItem()).mId);
        outState.putInt(BUNDLE_GROUP_SELECTED_POSITION, mGroupSpinner.getSelectedItemPosition());
        outState.putInt(BUNDLE_TYPE_SELECTED_POSITION, mTypeSpinner.getSelectedItemPosition());
        outState.putInt(BUNDLE_BRAND_SELECTED_POSITION, mBrandSpinner.getSelectedItemPosition());
        outState.putBoolean(BUNDLE_IS_LABEL_CHECKED, mLabelCheckBox.isChecked());
        // Serial and date are saved only while the label box is checked, since mDateTime is null
        // otherwise; restore reads them only in that same case.
        if (mLabelCheckBox.isChecked()) {
            outState.putString(BUNDLE_SERIAL_NUMBER, mSerialNoEditText.getText().toString());
            outState.putDouble(BUNDLE_ISSUE_DATE, JulianDay.dateToJulianDay(mDateTime));
        }
        if (UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get() && mInventoryType == 2) {
            if (UserPrefs.getObj().BAR_CODE_MANUALLY.get()) {
                outState.putString(BUNDLE_BAR_CODE, mBarCode.getText().toString());
            }
        }
        // The whole model is saved and becomes mModel again in onCreate, so invId and edited
        // fields survive recreation.
        outState.putParcelable(BUNDLE_SAVE_MODEL, mModel);
        super.onSaveInstanceState(outState);
    }


    /**
     * Receives the picker's selection as UTC milliseconds and copies only its year, month and day
     * into mDateTime, keeping the local time of day. A date after now is replaced by the current
     * moment, so the production date can never lie in the future.
     */
    public void onDateSet(Long selection) {
        // The picker value stands for midnight UTC of the picked day; reading the fields in the
        // UTC zone gives that day even where the local zone would shift it to the day before.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(selection);
        mDateTime.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        Calendar currentDate = Calendar.getInstance();
        if (mDateTime.after(currentDate)) {
            mDateTime = currentDate;
        }
        updateDate();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_inventory_new_edit;
    }

    /**
     * Checked: enables the serial and date inputs and fills them from the saved state or the
     * model. Unchecked: disables them, clears their text and sets mDateTime to null, which
     * onSaveInstanceState and the save path rely on.
     */
    private void labelDependentFieldHandler(boolean isChecked, Bundle savedInstanceState) {
        if (isChecked) {
            mSerialNoEditTextGroup.setEnabled(true);
            mSerialNoEditText.setEnabled(true);
            mDateGroup.setEnabled(true);
            mDateButton.setEnabled(true);

            mSerialNoEditText.setText(savedInstanceState == null ? mModel.serial : savedInstanceState.getString(BUNDLE_SERIAL_NUMBER));
            // After recreation the saved Julian-day date is always used. On first creation a
            // nonzero model date is used, and a null or zero date falls to the defaults below.
            if ((mModel.yearProduction != null && mModel.yearProduction != 0) || savedInstanceState != null) {
                mDateTime = new GregorianCalendar();
                mDateTime.setTime((JulianDay.julianDayToDate(savedInstanceState == null
                        ? mModel.yearProduction
                        : savedInstanceState.getDouble(BUNDLE_ISSUE_DATE))));
            } else {
                mDateTime = new GregorianCalendar();
                // With QR scanning, hidden columns and a type-2 outlet, the default date is a
                // fixed early date instead of today.
                if (UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get() && DbInventorization.getInventoryType(mOlId) == 2 && UserPrefs.getObj().HIDE_COLUMNS_DURING_INVENTORY.get()) {
                    mDateTime.set(1900, 0, 1);
                } else {
                    Date date = new Date();
                    mDateTime.setTime(date);
                }
            }

            updateDate();
        } else {
            mSerialNoEditText.clearFocus();
            mSerialNoEditTextGroup.setEnabled(false);
            mSerialNoEditText.setEnabled(false);
            mSerialNoEditText.setText("");
            mDateTime = null;
            mDateGroup.setEnabled(false);
            mDateButton.setEnabled(false);
            mDateButton.setText("");
        }
    }

    /**
     * Clears message, then applies the checks in order and stops at the first failure, leaving its
     * text in message. Returns true only when every check passes.
     */
    private boolean checkDataFilling(StringBuilder message) {
        message.setLength(0);
        // Position 0 is the placeholder entry, so each of the three spinners must be past it; this
        // is skipped when the group spinner is hidden.
        if (mGroupSpinner.getVisibility() == View.VISIBLE) {
            if (mGroupSpinner.getSelectedItemPosition() <= 0
                    || mTypeSpinner.getSelectedItemPosition() <= 0
                    || mBrandSpinner.getSelectedItemPosition() <= 0) {
                message.append(getString(R.string.label_pos_required_fields)).append(" ")
                        .append(getString(R.string.label_local_pos_type_name)).append(", ")
                        .append(getString(R.string.label_pos_type)).append(", ")
                        .append(getString(R.string.label_local_pos_brand_name));
                return false;
            }
        }

        // When the outlet requires a photo, at least one content file must exist for this record's
        // invId, as attached through the content view.
        if (DbInventorization.isPhotoObligatory(mOlId) && !DbContent.isContentFileExisting(mModel.invId)) {
            message.append(getString(R.string.label_pos_required_fields)).append(" ")
                    .append(getString(R.string.mesg_local_pos_photo_obligatory));
            return false;
        }

        if (UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get() && mInventoryType == 2) {
            if (UserPrefs.getObj().BAR_CODE_MANUALLY.get()) {
                // In manual bar-code mode either a bar code or a serial is enough, and the label
                // box is ignored.
                if (mBarCode.getText().toString().isEmpty() && mSerialNoEditText.getText().toString().isEmpty()) {
                    message.append(getString(R.string.label_pos_required_fields)).append(" ")
                            .append(getString(R.string.label_local_pos_serial_no));
                    return false;
                }
            } else if (mLabelCheckBox.isChecked() && (mSerialNoEditText.getText().toString().equals("") || mDateTime.getTimeInMillis() == -1)) {
                message.append(getString(R.string.label_pos_required_fields)).append(" ")
                        .append(getString(R.string.label_local_pos_serial_no));
                return false;

            }
        } else if (mLabelCheckBox.isChecked() && (mSerialNoEditText.getText().toString().equals("") || mDateTime.getTimeInMillis() == -1)) {
            message.append(getString(R.string.label_pos_required_fields)).append(" ")
                    .append(getString(R.string.label_local_pos_serial_no));
            return false;
        }

        return true;
    }

    /**
     * Passes when the label box is unchecked or the type has no length rule. Otherwise the
     * serial's character count must equal one of the listed lengths.
     */
    private boolean checkSerialLength() {
        if (!mLabelCheckBox.isChecked() || mAllowedSerialLengths == null) {
            return true;
        }

        int actualSerialLength = mSerialNoEditText.getText().toString().length();
        // Spaces are removed before splitting, so "8, 10" becomes {"8","10"}; a serial of 10
        // characters then matches.
        String[] allowedLengths = mAllowedSerialLengths.replace(" ", "").split(",");

        boolean isCheckSuccessful = false;
        // A non-numeric entry is logged and skipped rather than failing the check; if no entry
        // parses, the result is false.
        for (String length : allowedLengths) {
            try {
                if (actualSerialLength == Integer.parseInt(length)) {
                    isCheckSuccessful = true;
                }
            } catch (NumberFormatException ex) {
                Log.w(TAG, "Incorrect serial lengths string");
            }
        }
        return isCheckSuccessful;
    }

    /**
     * Selects the entry whose id equals the model's group id, or position 0 when none matches; a
     * null group id leaves the selection untouched.
     */
    private void selectGroupSpinnerDbValue() {
        if (mModel.posGroupId != null) {
            int position = 0;
            for (int i = 0; i < mGroupSpinner.getAdapter().getCount(); i++) {
                if (getGroupIdByPosition(i).equals(mModel.posGroupId)) {
                    position = i;
                    break;
                }
            }
            mGroupSpinner.setSelection(position);
        }
    }

    /**
     * Position 0 is the placeholder and maps to ""; any other position returns that item's id.
     */
    private String getGroupIdByPosition(int position) {
        return (position == 0)
                ? "" : ((SpinnerItemModel) mGroupSpinner.getAdapter().getItem(position)).mId;
    }

    private void selectTypeSpinnerDbValue() {
        if (mTypeSpinner.getAdapter() != null && mModel.posTypeId != null) {
            int position = 0;
            for (int i = 0; i < mTypeSpinner.getAdapter().getCount(); i++) {
                // Compares the unboxed model id with each entry's parsed id, so every entry's mId
                // past position 0 must parse as an int.
                if (getTypeIdByPosition(i) == mModel.posTypeId) {
                    position = i;
                    break;
                }
            }
            mTypeSpinner.setSelection(position);
            // Called directly as well, so the allowed lengths match the restored type even before
            // the type listener fires.
            initAllowedSerialLength(position);
        }
    }

    /**
     * Both placeholder position 0 and no selection (-1) map to -1; that value is also passed to
     * the allowed-length lookup.
     */
    private int getTypeIdByPosition(int position) {
        return (position == 0 || position == -1)
                ? -1 : Integer.parseInt(((SpinnerItemModel) mTypeSpinner.getAdapter().getItem(position)).mId);
    }

    private void selectBrandSpinnerDbValue() {
        if (mModel.posBrandId != null) {
            int position = 0;
            for (int i = 0; i < mBrandSpinner.getAdapter().getCount(); i++) {
                if (getBrandIdByPosition(i) == mModel.posBrandId) {
                    position = i;
                    break;
                }
            }
            mBrandSpinner.setSelection(position);
        }
    }

    private int getBrandIdByPosition(int position) {
        return (position == 0 || position == -1)
                ? -1: Integer.parseInt(((SpinnerItemModel) mBrandSpinner.getAdapter().getItem(position)).mId);
    }

    /**
     * Stores whatever the lookup returns for the type id, which may be null and turns the length
     * check off.
     */
    private void initAllowedSerialLength(int position) {
        mAllowedSerialLengths = DbInventorization.getAllowedLengthsForSerial(getTypeIdByPosition(position));
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opens the content screen for photos tied to this record's invId, with a
                // file-name template built from the serial, brand and type.
                case R.id.frg_dialog_edit_equipment_content:
                    Intent intent = new Intent(getActivity(), ContentActivity.class);
                    intent.putExtra("ContentActivity.EXTRAS_PHOTO_FILE_TEMPLATE", getPhotoFileSufix());
                    intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", mModel.invId);
                    intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", ContentTypes.Equipment.getValue());
                    startActivity(intent);
                    break;
                case R.id.frg_dialog_edit_equipment_production_date:
                    changeDate();
                    break;
            }
        }
    };

    /**
     * A new record takes the serial, brand and type names from the current form; an existing one
     * uses the values stored in the model, so form edits do not change its photo template.
     */
    private String getPhotoFileSufix() {
        String photoFileSufix;
        if (mIsNewInventory) {
            // Guards against no selection and a null item, and falls back to "" so the template
            // can still be built before a brand or type is chosen.
            String selectedBrand = mBrandSpinner.getSelectedItemPosition() >= 0
                        && mBrandSpinner.getAdapter().getItem(mBrandSpinner.getSelectedItemPosition()) != null
                        ?  ((SpinnerItemModel)mBrandSpinner.getAdapter().getItem(mBrandSpinner.getSelectedItemPosition())).mName : "";
            String selectedEquipment = mTypeSpinner.getSelectedItemPosition() >= 0
                    && mTypeSpinner.getAdapter().getItem(mTypeSpinner.getSelectedItemPosition()) != null
                    ? ((SpinnerItemModel) mTypeSpinner.getAdapter().getItem(mTypeSpinner.getSelectedItemPosition())).mName : "";
            photoFileSufix = new GeneratePhotoFileSufix(mSerialNoEditText.getText() != null
                    ? mSerialNoEditText.getText().toString() : "", selectedBrand, selectedEquipment, mOlId).getGeneratedSufix();
        } else {
            photoFileSufix = new GeneratePhotoFileSufix(mModel.serial, mModel.posBrandName, mModel.posTypeName, mOlId).getGeneratedSufix();
        }
        return photoFileSufix;
    }

    /**
     * Opens the picker with mDateTime as its initial value and wires its confirm button to
     * onDateSet; it is only reachable while the label box keeps the date field enabled and
     * mDateTime is non-null.
     */
    private void changeDate() {
        mDatePickerDialog = MaterialDatePicker.Builder.datePicker()
                .setTitleText(R.string.select_date)
                .setSelection(Utils.getTimeForSelection(mDateTime))
                .build();
        mDatePickerDialog.addOnPositiveButtonClickListener(
                selection -> onDateSet(selection));
        // Avoids adding a second picker when one with this tag is already attached.
        if( mDatePickerDialog!= null && !mDatePickerDialog.isAdded()) {
            mDatePickerDialog.show(
                    getActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
        }
    }

    /**
     * Shows mDateTime with the date, year and weekday, the month and weekday abbreviated, in the
     * device's locale.
     */
    private void updateDate() {
        String formattedDate = DateUtils.formatDateTime(getActivity(), mDateTime.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY);
        mDateButton.setText(formattedDate);
    }

    /**
     * Created on the first group selection and kept for the fragment's lifetime; later group
     * changes reload it through update instead of building a new adapter.
     */
    private DbInventorization.DbSpinners.InventoryTypeCmd inventoryTypeCmd;

    /**
     * The first call builds the type adapter for the selected group and restores its position from
     * the model or the saved state. Later calls refresh the items for the new group and decide
     * whether the type selection resets.
     */
    private void initTypeSpinner(Bundle savedInstanceState) {

        if (inventoryTypeCmd == null) {
            inventoryTypeCmd = DbInventorization.DbSpinners.createTypeList(
                    mGroupSpinner.getSelectedItem() == null ? "-1" :
                            ((SpinnerItemModel) mGroupSpinner.getSelectedItem()).mId);
            mTypeSpinner.setAdapter(new DbCollectionSpinnerAdapter(this.getActivity(),
                    this.inventoryTypeCmd.getItems()));
            if (savedInstanceState == null) {
                selectTypeSpinnerDbValue();
            } else {
                mTypeSpinner.setSelection(savedInstanceState.getInt(BUNDLE_TYPE_SELECTED_POSITION));
            }
        } else {
            String newGroupId = (mGroupSpinner.getSelectedItem() == null) ? "-1" : ((SpinnerItemModel) mGroupSpinner.getSelectedItem()).mId;
            // The type list is refreshed only when the model has a group id or its result is 3;
            // otherwise the old items stay in place.
            if ((mModel.result == 3
                    && mModel.posGroupId == null)
                    || mModel.posGroupId != null) {
                this.inventoryTypeCmd.update(newGroupId);
                ((DbCollectionSpinnerAdapter) mTypeSpinner.getAdapter())
                        .setItems(this.inventoryTypeCmd.getItems());

                // savedInstanceState is the bundle captured in onCreateView, so after recreation
                // every later group change is compared with the saved group id. Example: saved
                // group "5", reselected "5" restores the saved type position; switching to "7"
                // resets to position 0.
                String prevId = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_SELECTED_GROUP_ID) : "-1";
                if (prevId != null && !newGroupId.equals(prevId)) {
                    mTypeSpinner.setSelection(0);
                } else {
                    if (savedInstanceState != null) {
                        mTypeSpinner.setSelection(savedInstanceState.getInt(BUNDLE_TYPE_SELECTED_POSITION));
                    } else if (mTypeSpinner.getCount() > 0) {
                        mTypeSpinner.setSelection(0);
                    } else { // empty list: clear the shown text
                        mTypeSpinner.getEditText().setText("");
                    }
                }
            }
        }
    }

    /**
     * Rebuilds mMessage and sets the flag so a further recreation while this dialog is open shows
     * it once more; dismissing clears the flag.
     */
    private void showDialog(String errMessage) {
        mMessage = new StringBuilder();
        mMessage.append(errMessage);
        mSaveButtonErrorFlag = true;
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        builder.setTitle(R.string.c_msg_attention);
        builder.setMessage(errMessage);
        builder.setPositiveButton(R.string.label_ok, null);
        builder.setOnDismissListener(dialog -> {
            dialog.dismiss();
            mSaveButtonErrorFlag = false;
        });
        builder.show();
    }
}
