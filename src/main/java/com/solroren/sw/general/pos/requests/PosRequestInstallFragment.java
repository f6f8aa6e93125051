/*
 * Edits a point-of-sale equipment install request for an outlet. It loads the request model from
 * saved state or from DbPosRequestForInstall, by request id or by outlet id. Three chained
 * spinners (warehouse, then type, then equipment) requery their lists when the selection above
 * them changes. When B_BAT_MODE is on, the screen adds a status workflow, work types, spare parts
 * and role-based comment fields. Saving validates the form, copies widget values into the shared
 * model, persists it through DbPosRequestForInstall.set and pops the back stack. Instance state
 * keeps spinner positions, the warehouse id, the date as a Julian day and dialog flags; the
 * restore path compares these with the current selections to decide whether lower spinners keep or
 * reset their choice.
 */
package com.solroren.sw.general.pos.requests;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.pos.requests.PosSparePartModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.merchendising.pos.controller.PosSpinnerWidgetAdapter;
import com.solroren.sw.SWE.widgets.SpinnerEvents;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.pos.db.DbPosBreakages;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.general.pos.requests.db.DbOutlets;
import com.solroren.sw.general.pos.requests.db.DbPos;
import com.solroren.sw.general.pos.requests.db.DbPosRequestForInstall;
import com.solroren.sw.general.pos.requests.db.DbPosRequestList;
import com.solroren.sw.general.pos.requests.db.DbPosSpareParts;
import com.solroren.sw.general.pos.requests.db.DbPosTypes;
import com.solroren.sw.general.pos.requests.db.DbPosWarehouses;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

/**
 * Receives the spinners' "no data" callback through showDialog and the edited work types from
 * PosBreakagesDialog through onApplyNewBreakages.
 */
public class PosRequestInstallFragment extends ToolbarFragment implements SpinnerEvents.OnDialogShowingListener,
        PosBreakagesDialog.IOnApplyNewBreakages {
    private static final String BUNDLE_WAREHOUSE_SELECTED_ID = "warehouse_selected_id";
    private static final String BUNDLE_WAREHOUSE_SELECTED_POSITION = "warehouse_selected_pos";
    private static final String BUNDLE_TYPE_SELECTED_POSITION = "type_selected_position";
    private static final String BUNDLE_EQUIPMENT_SELECTED_POSITION = "equipment_selected_position";
    /**
     * Holds the expected date as a Julian day; 0 is written and read back as "no date chosen".
     */
    private static final String BUNDLE_UNINSTALL_DATE = "uninstall_date";
    private static final String BUNDLE_SHOW_CANT_SAVE_DIALOG = "show_cant_save_dialog";
    /**
     * True when any of the three spinners had its dialog initialized; on restore it reopens the
     * no-data dialog.
     */
    private static final String BUNDLE_IS_DIALOG_OPENED = "BUNDLE_IS_DIALOG_OPENED";
    private static final String BUNDLE_REQUEST_MODEL = "BUNDLE_REQUEST_MODEL";
    private static final String BUNDLE_CHECKED_WORK_TYPES_LIST = "BUNDLE_CHECKED_WORK_TYPES_LIST";
    private static final String BUNDLE_SPARE_PART_LIST = "BUNDLE_SPARE_PART_LIST";
    /**
     * Lets onCreateView find a date picker that the fragment manager recreated, so it can attach
     * onDateSet again.
     */
    private static final String DIALOG_TAG_DATE_PICKER = "date_picker_dialog";
    /**
     * Created on the first call to updateEquipmentSpinnerState and reused afterwards through
     * update(type, warehouse), so the equipment adapter keeps one backing command.
     */
    private DbPos.DbPosListCmd dbPosListCmd;
    private DbPosTypes.PosTypesSqlCommand posTypesSqlCommand;
    /**
     * The warehouse id that the types list was last queried for; updateTypeSpinnerState requeries
     * only when the current warehouse id differs from it.
     */
    private String mTypesWarehouseId;
    private SpinnerEvents mEquipmentSpinner;
    private SpinnerEvents mTypesSpinner;
    private SpinnerEvents mWarehouseSpinner;
    /**
     * The single mutable request. Spinner and status listeners write posWId, requestStatus and
     * canEdit into it before saving, and it is serialized whole into the instance state.
     */
    private DbPosRequestForInstall.PosRequestForInstallModel mRequestModel;
    private EditText mCommentEditText;
    private Button mExpectedDateButton;
    private View mExpectedDateContainer;
    private boolean mReadOnly;
    /**
     * The warehouse position seen last, -1 before any selection; the warehouse listener compares
     * it with the saved position to skip a re-delivered restore selection.
     */
    private int mSelectedWarehouse = -1;
    /**
     * True from the moment the "required fields" dialog is built until its OK button is pressed;
     * it is saved so the dialog reappears after recreation.
     */
    private boolean mShowCantSaveDialog;
    /**
     * The three flags are read once, when the fragment object is constructed, and do not follow
     * later preference changes.
     */
    private final boolean mBatMode = Preferences.getObj().B_BAT_MODE.get();
    private final boolean mIsBatTECH = DbPosEquipment.isBatTECH();
    private final boolean mIsBatTMR = DbPosEquipment.isBatTMR();
    private CheckBox mOutOfStockCheckBox;
    private View mStatusSpinnerHolder;
    private View mApprovalDateHolder;
    private View mExecutionDateHolder;
    private View mApprovalCommentHolder;
    private View mExecutionCommentHolder;
    private View mConfirmationCommentHolder;
    private Spinner mStatusSpinner;
    private Button mApprovalDate;
    private Button mExecutionDate;
    private EditText mApprovalComment;
    private EditText mExecutionComment;
    private EditText mConfirmationComment;
    private CheckBox mRepeatedCheckbox;
    private TextView mWorkTypeList;
    /**
     * Filled only in bat mode, from the database or from saved state, and replaced wholesale by
     * onApplyNewBreakages.
     */
    private ArrayList<CheckBoxListValueModel> mWorkTypes;
    private ArrayList<PosSparePartModel> mSpareParts;
    private TextView mAuthor;
    private TextView mAuthorCaption;

    /**
     * Null until a date comes from the model, from saved state or from the picker; canSave needs
     * it unless the date field is hidden by user preference.
     */
    private Calendar mDateTime;
    private MaterialDatePicker<Long> mDatePickerDialog;
    /**
     * Maps status code to label in insertion order, so a spinner position and a key index line up;
     * it stays null unless initBatControls built the status spinner.
     */
    private LinkedHashMap<Integer, String> mStatusMap;

    /**
     * A null requestId means onCreate loads the request through the outlet id; the readOnly flag
     * is stored under the EDIT_MODEL key and read back from that same key.
     */
    public static PosRequestInstallFragment newInstance(long olId, final String requestId, final boolean readOnly) {
        final PosRequestInstallFragment f = new PosRequestInstallFragment();
        final Bundle args = new Bundle();
        args.putLong("PosRelocationRequestActivity.OUTLET_ID", olId);
        args.putString("PosRelocationRequestActivity.REQUEST_ID", requestId);
        args.putBoolean("PosRelocationRequestActivity.EDIT_MODEL", readOnly);
        f.setArguments(args);
        return f;
    }

    /**
     * The picker's selection is UTC milliseconds, so the date is read through a UTC calendar and
     * its year, month and day are copied into a local calendar. Reading the same instant in a zone
     * west of UTC would give the previous day. The local calendar keeps the current time of day,
     * because set changes only the date fields.
     */
    public void onDateSet(Long selection) {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(selection);
        final Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        final Calendar currentDate = Utils.getInstanceDateOnly();
        // A past day is replaced by Utils.getInstanceDateOnly(); for example, picking yesterday
        // stores that value instead.
        if (selectedCalendar.before(currentDate)) {
            mDateTime = currentDate;
        } else {
            mDateTime = selectedCalendar;
        }

        updateDate();
    }

    /**
     * Loads the model and, in bat mode, the work types and spare parts before any view exists,
     * because onCreateView reads them straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        final Bundle args = requireArguments();
        final long olId = args.getLong("PosRelocationRequestActivity.OUTLET_ID");
        final String requestId = args.getString("PosRelocationRequestActivity.REQUEST_ID");

        mReadOnly = args.getBoolean("PosRelocationRequestActivity.EDIT_MODEL");
        // The serialized model takes priority over the database, so unsaved edits such as a
        // changed status survive recreation.
        if (savedInstanceState != null)
            mRequestModel = (DbPosRequestForInstall.PosRequestForInstallModel) savedInstanceState.getSerializable(BUNDLE_REQUEST_MODEL);
        else
            mRequestModel = requestId != null
                    ? DbPosRequestForInstall.get(requestId)
                    : DbPosRequestForInstall.get(olId);

        // A saved Julian day of 0 means no date, and mDateTime stays null.
        if (savedInstanceState != null) {
            if (savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE) != 0) {
                mDateTime = new GregorianCalendar();
                mDateTime.setTime(JulianDay.julianDayToDate(savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE)));
            }

            mShowCantSaveDialog = savedInstanceState.getBoolean(BUNDLE_SHOW_CANT_SAVE_DIALOG);
            // The two lists are saved only in bat mode, so they are only read back in bat mode.
            if (mBatMode) {
                mWorkTypes = (ArrayList<CheckBoxListValueModel>) savedInstanceState.getSerializable(BUNDLE_CHECKED_WORK_TYPES_LIST);
                mSpareParts = (ArrayList<PosSparePartModel>) savedInstanceState.getSerializable(BUNDLE_SPARE_PART_LIST);
            }
        } else if (mBatMode) {
            // Mode 0 is a new request (no id), 1 is an existing editable request and 2 is an
            // existing read-only one; for example, an id with mReadOnly true gives 2.
            final int mode = (requestId == null)
                    ? 0
                    : (mReadOnly) ? 2 : 1;
            mWorkTypes = (ArrayList<CheckBoxListValueModel>) MainDbProvider.queryForList(CheckBoxListValueModel::new, DbPosBreakages.getWorkTypesQuery(1, requestId, mode, olId));
            // Uses the id from the loaded model, not the argument, so a request found through the
            // outlet id also gets its parts.
            mSpareParts = DbPosSpareParts.getSparePartForRequestList(mRequestModel.requestId);
        }

        Logger.log(Event.PosRequestInstall, Activity.Create);
    }

    /**
     * Binds the views, applies the mode-specific controls, restores the date, wires the spinners
     * and then creates the type and equipment adapters in that order.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout rootView, Bundle savedInstanceState) {
        // Inflated without a parent and attached to rootView only after the spinners are wired.
        final View rootLayout = inflater.inflate(R.layout.frg_pos_request_install, null);
        mCommentEditText = rootLayout.findViewById(R.id.frg_pos_request_install_comment);
        mExpectedDateButton = rootLayout.findViewById(R.id.frg_pos_request_install_date);
        mExpectedDateContainer = rootLayout.findViewById(R.id.ll_pos_request_container);
        mWarehouseSpinner = rootLayout.findViewById(R.id.frg_pos_request_install_warehouse);
        mTypesSpinner = rootLayout.findViewById(R.id.frg_pos_request_install_types);
        mEquipmentSpinner = rootLayout.findViewById(R.id.frg_pos_request_install_equipment);
        mOutOfStockCheckBox = rootLayout.findViewById(R.id.frg_pos_request_install_outofstock);

        // When the date is hidden, canSave and showCantSaveDialog both stop asking for it.
        if (UserPrefs.getObj().HIDE_RETURN_DATE_POS_REQUESTS.get()) {
            mExpectedDateContainer.setVisibility(View.GONE);
        }

        // Shows the validation dialog again after recreation if it was open before.
        if (mShowCantSaveDialog) {
            showCantSaveDialog();
        }

        Button mContentIndicator = rootLayout.findViewById(R.id.frg_pos_request_install_content_indicator);
        mContentIndicator.setOnClickListener(v -> addContent());
        mExpectedDateButton.setOnClickListener(v -> changeDate());

        // Runs in every mode, so the bat-only fields are never null; canSave and saveRequest read
        // the comment fields through them.
        bindBatControls(rootLayout);
        if (mBatMode) {
            // The out-of-stock box stays unchecked in bat mode, so saveRequest always stores
            // outOfStock false and takes the posId from the equipment spinner.
            mOutOfStockCheckBox.setVisibility(View.GONE);

            rootLayout.findViewById(R.id.frg_pos_request_install_work_type_divider).setVisibility(View.VISIBLE);
            ((TextView) rootLayout.findViewById(R.id.frg_pos_request_install_types_label)).setText(R.string.label_pos_type_bat);
            final Button workTypes = rootLayout.findViewById(R.id.frg_pos_request_install_work_types);
            workTypes.setVisibility(View.VISIBLE);
            workTypes.setOnClickListener(v -> showWorkTypesDialog());

            // The spare-parts entry appears only once the status code is 40 or higher.
            if (mRequestModel.requestStatus >= 40) {
                final Button spareParts = rootLayout.findViewById(R.id.frg_pos_request_install_spare_parts);
                spareParts.setVisibility(View.VISIBLE);
                spareParts.setOnClickListener(v -> showSpareParts());
            }

            initBatControls();
        } else {
            // The listener is attached before setChecked, so a stored true value also runs
            // updateViewState and clears the equipment choice.
            mOutOfStockCheckBox.setOnCheckedChangeListener((compoundButton, state) -> updateViewState());
            mOutOfStockCheckBox.setChecked(mRequestModel.outOfStock);
        }

        mCommentEditText.setText(mRequestModel.comment);

        // The model's stored date is shown first; a date found in the saved state just below
        // replaces it.
        if (mRequestModel.expectedDate != null) {
            mDateTime = Calendar.getInstance();
            mDateTime.setTime(JulianDay.julianDayToDate(mRequestModel.expectedDate));
            updateDate();
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE) != 0) {
                mDateTime = new GregorianCalendar();
                mDateTime.setTime(JulianDay.julianDayToDate(savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE)));
                updateDate();
            }

            // re-attach the listener to a date picker restored after recreation
            MaterialDatePicker<Long> picker = (MaterialDatePicker<Long>) getParentFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
            if (picker != null) {
                picker.addOnPositiveButtonClickListener(this::onDateSet);
            }

            // A spinner dialog cannot be restored as-is, so the plain no-data dialog is shown
            // instead.
            if (savedInstanceState.getBoolean(BUNDLE_IS_DIALOG_OPENED))
                showNoDataSimpleDialog();
        }

        // Only the warehouse adapter is created here; the type and equipment adapters are created
        // by the two update calls at the end of this method.
        initSpinners(savedInstanceState);

        // Deferred by 100 ms through the equipment spinner's queue, so it runs after this method
        // has created all adapters and applied their selections.
        mEquipmentSpinner.postDelayed(this::updateViewState, 100);

        rootView.addView(rootLayout);
        mFragmentToolbar.setTitle(R.string.label_pos_request_for_install);

        // Types must be set up before equipment, because the equipment query reads the selected
        // type id.
        updateTypeSpinnerState(savedInstanceState);
        updateEquipmentSpinnerState(savedInstanceState);
    }

    /**
     * Without the save action, a read-only screen can only be left through back navigation.
     */
    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        if (!mReadOnly) {
            MenuItemCompat.setShowAsAction(menu.add(0, R.id.equipment_menu_action_bar_save, 0, R.string.label_pos_save)
                    .setIcon(R.drawable._ic_ab_done), MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.equipment_menu_action_bar_save:
                saveRequest();
                return true;
            case android.R.id.home:
                onNavigationBackClick();
                return true;
        }
        return super.onMenuItemClick(item);
    }

    /**
     * Runs the same confirm-or-leave flow as the toolbar back arrow.
     */
    @Override
    public boolean onBackPress() {
        onNavigationBackClick();
        return false;
    }

    @Override
    protected void onNavigationBackClick() {
        // For an editable request, OK tries to save, which may only show the required-fields
        // dialog; Cancel drops the edits and pops the back stack.
        if (!mReadOnly && mRequestModel.canEdit) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded);
            builder.setTitle(R.string.label_outlet_task_confirmation);
            builder.setMessage(R.string.msg_pos_request_save_or_cancel);
            builder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
                dialog.dismiss();
                saveRequest();
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                dialog.dismiss();
                getToolbarActivity().getSupportFragmentManager().popBackStack();
                hideKeyboard();
            });
            builder.show();
        } else {
            getToolbarActivity().getSupportFragmentManager().popBackStack();
            Logger.log(Event.PosRequestInstall, Activity.Back);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The warehouse id is stored as "" when nothing is selected; the type and equipment
        // updaters treat a saved id that differs from the current one as a warehouse change.
        SpinnerItemModel item = ((SpinnerItemModel) mWarehouseSpinner.getSelectedItem());
        int position = mWarehouseSpinner.getSelectedItemPosition();
        outState.putString(BUNDLE_WAREHOUSE_SELECTED_ID, (item != null) ? item.mId : "");
        outState.putInt(BUNDLE_WAREHOUSE_SELECTED_POSITION, position);
        outState.putInt(BUNDLE_TYPE_SELECTED_POSITION, mTypesSpinner.getSelectedItemPosition());
        outState.putInt(BUNDLE_EQUIPMENT_SELECTED_POSITION, mEquipmentSpinner.getSelectedItemPosition());
        // A null date is saved as 0, which onCreate and onCreateView read back as "no date".
        outState.putDouble(BUNDLE_UNINSTALL_DATE, mDateTime != null ? JulianDay.dateToJulianDay(mDateTime) : 0);
        outState.putBoolean(BUNDLE_SHOW_CANT_SAVE_DIALOG, mShowCantSaveDialog);
        outState.putBoolean(BUNDLE_IS_DIALOG_OPENED, mWarehouseSpinner.isDialogInitialized()
                || mTypesSpinner.isDialogInitialized()
                || mEquipmentSpinner.isDialogInitialized());
        outState.putSerializable(BUNDLE_REQUEST_MODEL, mRequestModel);
        if (mBatMode) {
            outState.putSerializable(BUNDLE_CHECKED_WORK_TYPES_LIST, mWorkTypes);
            outState.putSerializable(BUNDLE_SPARE_PART_LIST, mSpareParts);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Copies widget values into mRequestModel only after canSave passes; otherwise it shows which
     * fields are required.
     */
    private void saveRequest() {
        if (canSave()) {
            Logger.log(Event.PosRequestInstall, Activity.Save);
            mRequestModel.posWId = ((SpinnerItemModel) mWarehouseSpinner.getAdapter()
                    .getItem(mWarehouseSpinner.getSelectedItemPosition())).mId;
            mRequestModel.expectedDate = JulianDay.dateToJulianDay(mDateTime);
            mRequestModel.comment = Utils.fixField(mCommentEditText.getText().toString());
            mRequestModel.outOfStock = mOutOfStockCheckBox.isChecked();
            // Position 0 of the type spinner counts as "no type" and gives -1; any other position
            // has its item id parsed as an int.
            mRequestModel.posTypeId = mTypesSpinner.getSelectedItemPosition() > 0 ?
                    Integer.parseInt(
                            ((SpinnerItemModel) mTypesSpinner.getAdapter().getItem(mTypesSpinner.getSelectedItemPosition())).mId)
                    : -1;

            // An out-of-stock request carries no equipment id; otherwise position 0 of the
            // equipment spinner gives null and any other position gives that item's posId.
            if (mRequestModel.outOfStock) {
                mRequestModel.posId = null;
            } else {
                int currentTypeId = mEquipmentSpinner.getSelectedItemPosition() > 0 ?
                        ((DbPos.PosModel) mEquipmentSpinner.getAdapter().getItem(mEquipmentSpinner.getSelectedItemPosition())).posId
                        : -1;
                mRequestModel.posId = (currentTypeId != -1 ? currentTypeId : null);
            }

            // When the status spinner exists, its position is turned into a status code through
            // mStatusMap; otherwise the model keeps its status.
            if (mBatMode) {
                mRequestModel.requestStatus = (mStatusMap != null)
                        ? PosRequestStatusUtility.getStatusByPosition(mStatusSpinner.getSelectedItemPosition(), mStatusMap)
                        : mRequestModel.requestStatus;
                // Both comment fields are passed through the Utils helper before being stored, as
                // the main comment is.
                mRequestModel.executedComment = Utils.fixField(mExecutionComment.getText().toString());
                mRequestModel.confirmedComment = Utils.fixField(mConfirmationComment.getText().toString());

                // Status 40 selects the Execution content type and 42 selects ExecConfirm; that
                // type is passed to DbPosRequestList.deleteIncorrectContent for this request.
                if (mRequestModel.requestStatus.intValue() == 40 || mRequestModel.requestStatus == 42) {
                    final ContentTypes contentType = (mRequestModel.requestStatus == 40) ?
                            ContentTypes.PosInstallRequestExecution
                            : ContentTypes.PosInstallRequestExecConfirm;
                    DbPosRequestList.deleteIncorrectContent(mRequestModel.requestId, contentType.getValue());
                }
            }
            // Work types are persisted as a string built from the checked entries, together with
            // the current spare-parts list.
            DbPosRequestForInstall.set(mRequestModel, CheckBoxListValueModel.toStringFromChecked(mWorkTypes), mSpareParts);
            getToolbarActivity().getSupportFragmentManager().popBackStack();
            hideKeyboard();
        } else {
            showCantSaveDialog();
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = requireActivity().getCurrentFocus();
        // With nothing focused, a new unattached View supplies the window token so the hide call
        // still has a view to use.
        if (currentFocusedView == null) {
            currentFocusedView = new View(getActivity());
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    private void changeDate() {
        // The picker is built once, preselecting mDateTime or now; later taps reuse it, so its
        // preset day comes from the first build.
        if (mDatePickerDialog == null) {
            Calendar date = mDateTime == null ? Calendar.getInstance() : mDateTime;
            mDatePickerDialog = MaterialDatePicker.Builder.datePicker()
                    .setTitleText(R.string.select_date)
                    .setSelection(Utils.getTimeForSelection(date))
                    .build();
            mDatePickerDialog.addOnPositiveButtonClickListener(this::onDateSet);
        }
        // The isAdded check keeps a second tap from showing the same picker twice.
        if (mDatePickerDialog != null
                && !mDatePickerDialog.isAdded()) {
            mDatePickerDialog.show(requireActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
        }
    }

    private void showSpareParts() {
        final Intent intent = new Intent(requireActivity(), PosSparePartsActivity.class);
        intent.putExtra("PosSparePartsActivity.POS_REQUEST_TYPE", 0);
        intent.putExtra("PosSparePartsActivity.REQUEST_ID", mRequestModel.requestId);
        // The parts screen opens read-only unless the user can edit as the technician role.
        intent.putExtra("PosSparePartsActivity.RO_MODE", !canEditAsTECH());
        intent.putExtra("PosSparePartsActivity.SPARE_PART_COMMENT", mRequestModel.additionalComment);
        intent.putExtra("PosSparePartsActivity.SPARE_PART_SPARE_PARTS", mSpareParts);

        // REQUEST_CODE_DUMMY is the request code matched in onActivityResult.
        startActivityForResult(intent, PosSparePartsActivity.REQUEST_CODE_DUMMY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PosSparePartsActivity.REQUEST_CODE_DUMMY) {
            // Results are taken only on RESULT_OK with a non-null list; the returned comment then
            // replaces additionalComment even when it is null.
            if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                final ArrayList<PosSparePartModel> spareParts = (ArrayList<PosSparePartModel>)
                        data.getSerializableExtra("PosSparePartsActivity.SPARE_PART_SPARE_PARTS_OUT");
                final String comment = data.getStringExtra("PosSparePartsActivity.SPARE_PART_COMMENT_BACK");
                if (spareParts != null) {
                    mSpareParts = spareParts;
                    mRequestModel.additionalComment = comment;
                }
            }
        }
    }

    /**
     * Outside bat mode a single content entity is passed. In bat mode up to three tabs are passed,
     * one each for request, execution and confirmation content, and each is editable only for the
     * role allowed at the current status.
     */
    private void addContent() {
        Intent i = new Intent(getActivity(), ContentActivity.class);
        if (!mBatMode) {
            i.putExtra("ContentActivity.EXTRAS_KEY_READ_ONLY_ID", mReadOnly);
            i.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", mRequestModel.requestId);
            i.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", ContentTypes.PosInstallRequest.getValue());
        } else {
            final List<EntityArg> list = new ArrayList<>();

            // Request content is editable only while the status is 1 and the screen is not
            // read-only.
            list.add(new EntityArg((!mReadOnly && mRequestModel.requestStatus == 1) ? 1 : 0, mRequestModel.requestId,
                    new Integer[]{ContentTypes.PosInstallRequest.getValue()}));
            // For example, at status 44 with no edit rights, the list holds request, execution and
            // confirmation entries, all with flag 0.
            if (canEditAsTECH() || canEditAsTMR() || mRequestModel.requestStatus >= 42) {
                list.add(new EntityArg(canEditAsTECH() ? 1 : 0, mRequestModel.requestId,
                        new Integer[]{ContentTypes.PosInstallRequestExecution.getValue()}));
            }
            // The confirmation tab appears for a user who can edit as the TMR role, or for anyone
            // once the status code reaches 44.
            if (canEditAsTMR() || mRequestModel.requestStatus >= 44) {
                list.add(new EntityArg(canEditAsTMR() ? 1 : 0, mRequestModel.requestId,
                        new Integer[]{ContentTypes.PosInstallRequestExecConfirm.getValue()}));
            }
            final EntityArg[] entityArgs = new EntityArg[list.size()];
            i.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET", list.toArray(entityArgs));
            i.putExtra("ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS", true);
        }
        startActivity(i);
    }

    /**
     * Needs a non-null mDateTime; every caller sets it just before calling.
     */
    private void updateDate() {
        String dateString = DateUtils.formatDateTime(getActivity(),
                mDateTime.getTimeInMillis(),
                DateUtils.FORMAT_ABBREV_MONTH
                        | DateUtils.FORMAT_ABBREV_WEEKDAY
                        | DateUtils.FORMAT_SHOW_WEEKDAY
                        | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_SHOW_DATE
        );

        mExpectedDateButton.setText(dateString);
    }

    /**
     * A null Julian day gives an empty string, so the approval and execution buttons show blank
     * text.
     */
    private String getFormattedDate(Double date) {
        String dateString = "";
        if (date != null) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(JulianDay.julianDayToDate(date));
            dateString = DateUtils.formatDateTime(getActivity(),
                    calendar.getTimeInMillis(),
                    DateUtils.FORMAT_ABBREV_MONTH
                            | DateUtils.FORMAT_ABBREV_WEEKDAY
                            | DateUtils.FORMAT_SHOW_WEEKDAY
                            | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_SHOW_DATE
            );
        }
        return dateString;
    }

    /**
     * Searches the adapter for the item whose id equals the given id and selects the first match.
     * The matched position is also written to mSelectedWarehouse; when no item matches, nothing
     * changes.
     */
    private void updateSpinnerSelection(Spinner spinner, String id) {
        DbCollectionSpinnerAdapter a = ((DbCollectionSpinnerAdapter) spinner.getAdapter());
        for (int pos = 0, n = a.getCount(); pos < n; ++pos) {
            SpinnerItemModel item = a.getItem(pos);
            if (item != null)
                if (item.mId.equals(id)) {
                    spinner.setSelection(pos);
                    mSelectedWarehouse = pos;
                    break;
                }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PosRequestInstall, Activity.Open);
    }

    /**
     * Drawers stay locked while this fragment is in the foreground and are unlocked again in
     * onPause.
     */
    @Override
    public void onResume() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof ToolbarActivity)
            ((ToolbarActivity) activity).setAllDrawersLocked(true);
        super.onResume();
    }

    @Override
    public void onPause() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof ToolbarActivity) {
            ((ToolbarActivity) activity).setAllDrawersLocked(false);
        }
        super.onPause();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_request_install;
    }

    /**
     * Attaches the no-data callback to all three spinners, fills the warehouse list for the
     * outlet's customer and installs the three chained selection listeners.
     */
    private void initSpinners(Bundle savedInstanceState) {
        mWarehouseSpinner.setSpinnerShowDialogListener(this);
        mTypesSpinner.setSpinnerShowDialogListener(this);
        mEquipmentSpinner.setSpinnerShowDialogListener(this);

        final int custId = DbOutlets.getCustId(mRequestModel.olId);
        mWarehouseSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbPosWarehouses.createPosWarehouseList(custId)));
        // A new request with no warehouse keeps the adapter's default position.
        if (mRequestModel.posWId != null)
            updateSpinnerSelection(mWarehouseSpinner, mRequestModel.posWId);

        mWarehouseSpinner.setOnItemSelectedListener(new PosRequestInstallFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // During a recreated session, a callback for the position already recorded and
                // saved is the restore echo; returning early keeps the restored type and equipment
                // choices.
                if (savedInstanceState != null && mWarehouseSpinner != null) {
                    if (position == mSelectedWarehouse) {
                        if (savedInstanceState.getInt(BUNDLE_WAREHOUSE_SELECTED_POSITION) == position) {
                            return;
                        }
                    }
                }

                // Types are refreshed first, because the equipment requery below reads the type
                // selection.
                updateTypeSpinnerState(savedInstanceState);

                // With no warehouse, both lower spinners are disabled and equipment goes back to
                // position 0.
                if (mWarehouseSpinner.getSelectedItem() == null) {
                    mEquipmentSpinner.setEnabled(false);
                    mEquipmentSpinner.setSelection(0);
                    mTypesSpinner.setEnabled(false);
                } else {
                    // A request that cannot be edited, or a read-only screen, keeps both spinners
                    // disabled; equipment is also disabled while out-of-stock is checked.
                    final boolean viewModel = !mRequestModel.canEdit || mReadOnly;
                    mEquipmentSpinner.setEnabled(!viewModel && !mOutOfStockCheckBox.isChecked());
                    mTypesSpinner.setEnabled(!viewModel);

                    final int newType = mTypesSpinner.getSelectedItem() != null ?
                            Integer.parseInt(((SpinnerItemModel) mTypesSpinner.getSelectedItem()).mId) : -1;
                    final String newWarehouse = mWarehouseSpinner.getSelectedItem() != null ?
                            ((SpinnerItemModel) mWarehouseSpinner.getSelectedItem()).mId : "";
                    // Requeries equipment with the current type id, or -1, and warehouse id, or
                    // "", then swaps the adapter's items in place.
                    dbPosListCmd.update(newType, newWarehouse);

                    ((PosSpinnerWidgetAdapter) mEquipmentSpinner.getAdapter()).setItems(dbPosListCmd.getItems());
                    // The equipment choice is reset only when the position really changed in a
                    // restored session; otherwise the restored position stays.
                    if (mSelectedWarehouse != position && savedInstanceState != null) {
                        mEquipmentSpinner.setSelection(0);
                    }
                }

                mSelectedWarehouse = position;
                // The model's warehouse id follows the spinner immediately, which changes the
                // requery test in updateEquipmentSpinnerState.
                mRequestModel.posWId = mWarehouseSpinner.getSelectedItem() != null ?
                        ((SpinnerItemModel) mWarehouseSpinner.getSelectedItem()).mId : "";
            }

        });

        mTypesSpinner.setOnItemSelectedListener(new PosRequestInstallFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateEquipmentSpinnerState(savedInstanceState);
            }
        });

        // Passes the chosen position to the adapter; in bat mode it also fills in a missing type
        // from the chosen equipment.
        mEquipmentSpinner.setOnItemSelectedListener(new PosRequestInstallFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PosSpinnerWidgetAdapter adapter = (PosSpinnerWidgetAdapter) mEquipmentSpinner.getAdapter();
                DbCollectionSpinnerAdapter typeAdapter = (DbCollectionSpinnerAdapter) mTypesSpinner.getAdapter();
                adapter.setSelection(position);

                if (mBatMode) {
                    // For example, if equipment at position 3 has type 7 while the type spinner is
                    // at 0, the spinner moves to the position of id "7". Its listener then
                    // rebuilds the equipment list, and 200 ms later the same posId is selected
                    // again at its new position.
                    if (position > 0 && typeAdapter.getSelectedPosition() < 1) {
                        int posId = adapter.getItem(position).posId;
                        int mSelectedType = typeAdapter.getItemPositionByID(String.valueOf(adapter.getItem(position).typeId));
                        // getItemPositionByID giving 0 or less means the type is absent, so no
                        // selection changes.
                        if (mSelectedType > 0) {
                            mTypesSpinner.setSelection(mSelectedType);
                            mTypesSpinner.postDelayed(() -> {
                                mEquipmentSpinner.setSelection(adapter.getItemPositionByID(posId));
                            }, 200L);
                        }
                    }
                }
            }
        });
    }

    /**
     * On the first call it creates the types command and adapter; on later calls it requeries only
     * when the warehouse id changed.
     */
    private void updateTypeSpinnerState(Bundle savedInstanceState) {
        final String newWarehouse = mWarehouseSpinner.getSelectedItem() != null ?
                ((SpinnerItemModel) mWarehouseSpinner.getSelectedItem()).mId : "";

        if (posTypesSqlCommand == null) {
            // After recreation, the first query uses the saved warehouse id rather than the
            // spinner's current item.
            mTypesWarehouseId = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_WAREHOUSE_SELECTED_ID) : newWarehouse;
            posTypesSqlCommand = DbPosTypes.createPosTypesList(mTypesWarehouseId);
            mTypesSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), posTypesSqlCommand.getItems()));
            // A new screen selects the model's type by id; a restored one reuses the saved
            // position.
            if (savedInstanceState == null) {
                if (mRequestModel.posTypeId != null) {
                    updateSpinnerSelection(mTypesSpinner, String.valueOf(mRequestModel.posTypeId));
                }
            } else {
                mTypesSpinner.setSelection(savedInstanceState.getInt(BUNDLE_TYPE_SELECTED_POSITION));
            }
        } else if (!newWarehouse.equals(mTypesWarehouseId)) {
            posTypesSqlCommand.update(newWarehouse);
            mTypesWarehouseId = newWarehouse;
            ((DbCollectionSpinnerAdapter) mTypesSpinner.getAdapter()).setItems(posTypesSqlCommand.getItems());

            // If the warehouse differs from the saved one, the type goes back to 0; otherwise the
            // saved type position, or 0 without saved state, is kept.
            if (savedInstanceState != null
                    && savedInstanceState.getString(BUNDLE_WAREHOUSE_SELECTED_ID) != null
                    && !newWarehouse.equals(savedInstanceState.getString(BUNDLE_WAREHOUSE_SELECTED_ID))) {
                mTypesSpinner.setSelection(0);
            } else {
                mTypesSpinner.setSelection(savedInstanceState != null ?
                        savedInstanceState.getInt(BUNDLE_TYPE_SELECTED_POSITION) : 0);
            }
        }
    }

    /**
     * On the first call it creates the equipment command and adapter; later calls requery only
     * when the selection no longer matches the model or the current type.
     */
    private void updateEquipmentSpinnerState(Bundle savedInstanceState) {
        final int newType = mTypesSpinner.getSelectedItem() != null ?
                Integer.parseInt(((SpinnerItemModel) mTypesSpinner.getSelectedItem()).mId) : -1;
        final String newWarehouse = mWarehouseSpinner.getSelectedItem() != null ?
                ((SpinnerItemModel) mWarehouseSpinner.getSelectedItem()).mId : "";

        if (dbPosListCmd == null) {
            dbPosListCmd = DbPos.createPOSList(newType, newWarehouse);
            mEquipmentSpinner.setAdapter(new PosSpinnerWidgetAdapter(getActivity(), dbPosListCmd.getItems()));
            // A new screen selects the model's posId by a linear scan; a restored one reuses the
            // saved position.
            if (savedInstanceState == null) {
                if (mRequestModel.posId != null) {
                    PosSpinnerWidgetAdapter adapter = ((PosSpinnerWidgetAdapter) mEquipmentSpinner.getAdapter());
                    for (int pos = 0, n = adapter.getCount(); pos < n; ++pos) {
                        DbPos.PosModel item = adapter.getItem(pos);
                        if (item != null)
                            if (item.posId == mRequestModel.posId) {
                                mEquipmentSpinner.setSelection(pos);
                                break;
                            }
                    }
                }
            } else {
                mEquipmentSpinner.setSelection(savedInstanceState.getInt(BUNDLE_EQUIPMENT_SELECTED_POSITION));
            }
        } else {
            // The list is requeried if any of these holds: nothing selected, the selected item's
            // type differs, the model has neither warehouse nor type, the model's warehouse
            // differs from the current one, or the model's type is null or differs. posTypeId
            // changes only on save, so a changed type keeps this true.
            if (mEquipmentSpinner.getSelectedItem() == null
                    || ((DbPos.PosModel) mEquipmentSpinner.getSelectedItem()).typeId != newType
                    || (TextUtils.isEmpty(mRequestModel.posWId) && (mRequestModel.posTypeId == null || mRequestModel.posTypeId == -1))
                    || (!TextUtils.isEmpty(mRequestModel.posWId) && !mRequestModel.posWId.equals(newWarehouse))
                    || (mRequestModel.posTypeId == null || newType != mRequestModel.posTypeId)) {
                dbPosListCmd.update(newType, newWarehouse);
                ((PosSpinnerWidgetAdapter) mEquipmentSpinner.getAdapter()).setItems(dbPosListCmd.getItems());

                // The type id at the saved type position, used only when that position is above 0
                // and inside the adapter; otherwise -1.
                final int savedType = savedInstanceState != null &&
                        savedInstanceState.getInt(BUNDLE_TYPE_SELECTED_POSITION) != 0
                        && savedInstanceState.getInt(BUNDLE_TYPE_SELECTED_POSITION) != -1
                        && mTypesSpinner.getAdapter().getCount() > savedInstanceState.getInt(BUNDLE_TYPE_SELECTED_POSITION) ?
                        Integer.parseInt(
                                ((SpinnerItemModel) mTypesSpinner.getAdapter().getItem(savedInstanceState.getInt(BUNDLE_TYPE_SELECTED_POSITION))).mId
                        )
                        : -1;
                // Without saved state savedType is -1, so any real type resets equipment to 0; the
                // saved position is kept only for the same warehouse and the same type.
                if ((savedInstanceState != null
                        && savedInstanceState.getString(BUNDLE_WAREHOUSE_SELECTED_ID) != null
                        && !newWarehouse.equals(savedInstanceState.getString(BUNDLE_WAREHOUSE_SELECTED_ID)))
                        || savedType != newType) {
                    mEquipmentSpinner.setSelection(0);
                } else {
                    mEquipmentSpinner.setSelection(savedInstanceState != null ?
                            savedInstanceState.getInt(BUNDLE_EQUIPMENT_SELECTED_POSITION) : 0);
                }
            }
        }
    }

    /**
     * Locks every input when the request cannot be edited, the screen is read-only, or bat mode
     * has a status other than 1. Otherwise only the equipment spinner is toggled by out-of-stock.
     */
    private void updateViewState() {
        if (!mRequestModel.canEdit || mReadOnly || (mBatMode && mRequestModel.requestStatus != 1)) {
            mCommentEditText.setEnabled(false);
            mExpectedDateButton.setEnabled(false);
            mWarehouseSpinner.setEnabled(false);
            mTypesSpinner.setEnabled(false);
            mEquipmentSpinner.setEnabled(false);
            mOutOfStockCheckBox.setEnabled(false);
        } else {
            // Checking out-of-stock clears the equipment choice, so saveRequest stores no posId.
            if (mOutOfStockCheckBox.isChecked()) {
                mEquipmentSpinner.setSelection(0);
            }

            mEquipmentSpinner.setEnabled(!mOutOfStockCheckBox.isChecked());
        }
    }

    /**
     * Combines the required-field checks, the date check, the content check and the bat-mode
     * confirmation-comment rule into one save decision.
     */
    private boolean canSave() {
        // The status is read from the spinner through the map, so a status chosen but not yet
        // saved is what gets validated.
        final int status = (mStatusMap != null)
                ? PosRequestStatusUtility.getStatusByPosition(mStatusSpinner.getSelectedItemPosition(), mStatusMap)
                : mRequestModel.requestStatus;
        final String confirmationComment = Utils.fixField(mConfirmationComment.getText().toString());

        final boolean isWarehouseSelected = mWarehouseSpinner.getSelectedItemPosition() > 0;
        final boolean isTypeSelected = mTypesSpinner.getSelectedItemPosition() > 0;
        final boolean isEquipmentSelected = mEquipmentSpinner.getSelectedItemPosition() > 0;
        final boolean isOutOfStock = mOutOfStockCheckBox.isChecked();
        // && binds tighter than ||, so outside bat mode an equipment choice alone is enough, or
        // out-of-stock together with a type. Out-of-stock with type at 0 and equipment at 0 fails.
        final boolean isAllObligatoryFieldsAreFilled = mBatMode
                ? isTypeSelected && isEquipmentSelected
                : (isOutOfStock && isTypeSelected || isEquipmentSelected);

        return isWarehouseSelected && isAllObligatoryFieldsAreFilled &&
                (mDateTime != null || UserPrefs.getObj().HIDE_RETURN_DATE_POS_REQUESTS.get()) &&
                !isObligatoryContentAbsent() &&
                !(mBatMode && status == 45 && TextUtils.isEmpty(confirmationComment));
    }

    // Checks whether content required for the current status is missing
    private boolean isObligatoryContentAbsent() {
        // Uses the same spinner-or-model status as canSave, so both agree on the status being
        // saved.
        final int status = (mStatusMap != null)
                ? PosRequestStatusUtility.getStatusByPosition(mStatusSpinner.getSelectedItemPosition(), mStatusMap)
                : mRequestModel.requestStatus;

        // With content enabled and photos required, the status picks the content type: 1 needs
        // request content, 42 or 43 needs execution content for the technician role, and 44 or 45
        // needs confirmation content for the TMR role. Other combinations return false.
        if (UserPrefs.getObj().POS_REQUEST_ADD_CONTENT.get()) {
            if (UserPrefs.getObj().POS_REQUEST_PHOTO_REQUIRED.get()) {
                if (status == 1) {
                    return !DbPosRequestList.hasContent(mRequestModel.requestId, ContentTypes.PosInstallRequest.getValue());
                } else if (canEditAsTECH() && (status == 42 || status == 43)) {
                    return !DbPosRequestList.hasContent(mRequestModel.requestId, ContentTypes.PosInstallRequestExecution.getValue());
                } else if (canEditAsTMR() && (status == 44 || status == 45)) {
                    return !DbPosRequestList.hasContent(mRequestModel.requestId, ContentTypes.PosInstallRequestExecConfirm.getValue());
                }
            }
        } else {
            // When content adding is off, the older preference can still require request content
            // at every status.
            if (Preferences.getObj().B_POS_REQUEST_INSTALL_CONTENT_OBLIGATORY.get()) {
                return !DbPosRequestList.hasContent(mRequestModel.requestId, ContentTypes.PosInstallRequest.getValue());
            }
        }
        return false;
    }

    /**
     * Always lists the warehouse and, unless hidden, the date, plus the mode-specific field;
     * content is listed only when it is actually missing.
     */
    private void showCantSaveDialog() {
        mShowCantSaveDialog = true;

        ArrayList<String> listFields = new ArrayList<>(3);

        listFields.add(getString(R.string.label_pos_warehouse));
        if (!UserPrefs.getObj().HIDE_RETURN_DATE_POS_REQUESTS.get())
            listFields.add(getString(R.string.label_pos_expected_date));

        if (mBatMode) {
            listFields.add(getString(R.string.label_pos_model_and_equipment_bat));
            // This check reads the model's stored status and confirmedComment, not the status
            // spinner or the comment field.
            if (mRequestModel.requestStatus == 45 && TextUtils.isEmpty(mRequestModel.confirmedComment)) {
                listFields.add(getString(R.string.label_pos_request_confirmation_comment));
            }
        } else {
            listFields.add(getString(mOutOfStockCheckBox.isChecked() ?
                    R.string.label_pos_type : R.string.label_pos_model_or_equipment));
        }

        if (isObligatoryContentAbsent())
            listFields.add(getString(R.string.label_content));

        String fields = TextUtils.join(", ", listFields);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded);
        builder.setTitle(R.string.c_msg_attention);
        // The joined field names go through Html.fromHtml and are placed under the required-fields
        // heading.
        builder.setMessage(String.format("%s\n%s", getString(R.string.label_pos_required_fields), Html.fromHtml(fields)));
        builder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
            dialog.dismiss();
            mShowCantSaveDialog = false;
        });
        builder.show();
    }

    /**
     * SpinnerEvents calls this when a spinner wants to show its dialog; the plain no-data message
     * is shown instead.
     */
    @Override
    public void showDialog() {
        showNoDataSimpleDialog();
    }

    private void showNoDataSimpleDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(requireContext(), R.style._AlertDialogThemeRounded);
        String title = requireContext().getString(R.string.c_msg_attention);
        String message = requireContext().getString(R.string.label_document_no_data);
        String okTitle = requireContext().getString(R.string.label_ok);
        ad.setTitle(title);
        ad.setMessage(message);
        ad.setPositiveButton(okTitle, (dialog, which) -> dialog.dismiss());
        ad.show();
    }

    /**
     * Lets the anonymous listeners override only onItemSelected; onNothingSelected does nothing.
     */
    private abstract static class OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * The dialog is read-only unless the screen is editable and the status is 1; the target
     * fragment lets it deliver the new list to onApplyNewBreakages.
     */
    private void showWorkTypesDialog() {
        PosBreakagesDialog editDialog = PosBreakagesDialog.newInstance(mWorkTypes,
                (mReadOnly || mRequestModel.requestStatus != 1), true);
        editDialog.setTargetFragment(this, 0);
        editDialog.show(requireActivity().getSupportFragmentManager(), null);

    }

    /**
     * Runs in every mode, so the bat fields are non-null even when their holders stay hidden.
     */
    private void bindBatControls(View rootView) {
        mStatusSpinnerHolder = rootView.findViewById(R.id.frg_pos_request_status_spinner_holder);
        mApprovalDateHolder = rootView.findViewById(R.id.frg_pos_request_approval_date_holder);
        mExecutionDateHolder = rootView.findViewById(R.id.frg_pos_request_execution_date_holder);
        mApprovalCommentHolder = rootView.findViewById(R.id.frg_pos_request_approval_comment_holder);
        mExecutionCommentHolder = rootView.findViewById(R.id.frg_pos_request_execution_comment_holder);
        mConfirmationCommentHolder = rootView.findViewById(R.id.frg_pos_request_confirmation_comment_holder);
        mStatusSpinner = rootView.findViewById(R.id.frg_pos_request_status_spinner);
        mApprovalDate = rootView.findViewById(R.id.frg_pos_request_approval_date);
        mExecutionDate = rootView.findViewById(R.id.frg_pos_request_execution_date);
        mApprovalComment = rootView.findViewById(R.id.frg_pos_request_approval_comment);
        mExecutionComment = rootView.findViewById(R.id.frg_pos_request_execution_comment);
        mConfirmationComment = rootView.findViewById(R.id.frg_pos_request_confirmation_comment);
        mRepeatedCheckbox = rootView.findViewById(R.id.frg_pos_request_repeated_checkbox);
        mWorkTypeList = rootView.findViewById(R.id.frg_pos_request_install_work_type_list);
        mAuthor = rootView.findViewById(R.id.frg_pos_request_author);
        mAuthorCaption = rootView.findViewById(R.id.frg_pos_request_author_caption);
    }

    /**
     * Sets visibility, contents and enabled state of the bat-only controls from the model and the
     * current role.
     */
    private void initBatControls() {
        // A repeated request shows a checked, disabled box; otherwise the box keeps its layout
        // default.
        if (mRequestModel.isRepeated) {
            mRepeatedCheckbox.setVisibility(View.VISIBLE);
            mRepeatedCheckbox.setChecked(true);
            mRepeatedCheckbox.setEnabled(false);
        }
        mWorkTypeList.setVisibility(View.VISIBLE);
        refreshWorkTypes();

        if (mIsBatTECH) {
            mAuthor.setVisibility(View.VISIBLE);
            mAuthor.setText(mRequestModel.authorName);
            mAuthorCaption.setVisibility(View.VISIBLE);
        }

        // The status spinner appears only after status 1; the map is built from both role flags
        // and the current status.
        if (mRequestModel.requestStatus > 1) {
            mStatusSpinnerHolder.setVisibility(View.VISIBLE);
            mStatusSpinner.setEnabled(canEditAsTECH() || canEditAsTMR());
            mStatusMap = PosRequestStatusUtility.getBatStatusMap(requireActivity(), canEditAsTECH(), canEditAsTMR(), mRequestModel.requestStatus, 1);
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(),
                    android.R.layout.simple_spinner_item, new ArrayList<>(mStatusMap.values()));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mStatusSpinner.setAdapter(adapter);
            mStatusSpinner.setSelection(PosRequestStatusUtility.getPositionByStatus(mRequestModel.requestStatus, mStatusMap));
            mStatusSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                    // The position is turned into a code through the map's key order; for example,
                    // keys 40 and 42 with position 1 give 42.
                    final int selectedStatus = (int) mStatusMap.keySet().toArray()[position];
                    if (mRequestModel.requestStatus != selectedStatus) {
                        // Choosing a different status sets canEdit, which widens what
                        // canEditAsTECH and canEditAsTMR allow.
                        mRequestModel.canEdit = true;
                        mRequestModel.requestStatus = selectedStatus;

                        // Status 40 disables the execution comment and clears it along with the
                        // execution date text; status 42 disables and clears the confirmation
                        // comment.
                        mExecutionComment.setEnabled(mRequestModel.requestStatus != 40 && canEditAsTECH());
                        if (mRequestModel.requestStatus == 40) {
                            mExecutionDate.setText(null);
                            mExecutionComment.setText(null);
                        }

                        mConfirmationComment.setEnabled(mRequestModel.requestStatus != 42);
                        if (mRequestModel.requestStatus == 42) {
                            mConfirmationComment.setText(null);
                        }
                    }
                }
            });
        }

        // Approval fields appear, read-only, only when an approval date exists.
        if (mRequestModel.approvedDate != null) {
            mApprovalDateHolder.setVisibility(View.VISIBLE);
            mApprovalCommentHolder.setVisibility(View.VISIBLE);
            mApprovalDate.setEnabled(false);
            mApprovalComment.setEnabled(false);

            mApprovalDate.setText(getFormattedDate(mRequestModel.approvedDate));
            mApprovalComment.setText(!TextUtils.isEmpty(mRequestModel.approvedComment)
                    ? mRequestModel.approvedComment : "");
        }

        if (mRequestModel.executedDate != null) {
            mExecutionDateHolder.setVisibility(View.VISIBLE);
            mExecutionDate.setEnabled(false);

            mExecutionDate.setText(getFormattedDate(mRequestModel.executedDate));
        }

        // The comment texts are always filled, even while their holders stay hidden, because
        // canSave and saveRequest read them.
        mExecutionComment.setText(!TextUtils.isEmpty(mRequestModel.executedComment)
                ? mRequestModel.executedComment : "");
        mConfirmationComment.setText(!TextUtils.isEmpty(mRequestModel.confirmedComment)
                ? mRequestModel.confirmedComment : "");

        // A user who can edit as either role sees the execution comment, but only the technician
        // role can type in it, and not at status 40.
        if (canEditAsTECH() || canEditAsTMR()) {
            mExecutionCommentHolder.setVisibility(View.VISIBLE);
            mExecutionComment.setEnabled(mRequestModel.requestStatus != 40 && canEditAsTECH());
        }

        if (canEditAsTMR()) {
            mConfirmationCommentHolder.setVisibility(View.VISIBLE);
            mConfirmationComment.setEnabled(mRequestModel.requestStatus != 42);
        }
    }

    /**
     * Joins the labels of the checked entries; for example, checked "A" and "C" give "A,\nC", and
     * none checked gives "".
     */
    private void refreshWorkTypes() {
        final String work_text = mWorkTypes.stream()
                .filter(model -> model.mChecked)
                .map(model -> model.filterValue)
                .collect(Collectors.joining(",\n"));
        mWorkTypeList.setText(work_text);
    }

    /**
     * True only for an editable screen in the technician role when the status is 40, or when
     * canEdit is set and the status is 42 or 43.
     */
    private boolean canEditAsTECH() {
        return !mReadOnly && mIsBatTECH && (mRequestModel.requestStatus == 40 || mRequestModel.canEdit && (mRequestModel.requestStatus == 42 || mRequestModel.requestStatus == 43));
    }

    /**
     * Same pattern for the TMR role: status 42 on its own, or 44 or 45 with canEdit; status 42 is
     * the one both roles can share.
     */
    private boolean canEditAsTMR() {
        return !mReadOnly && mIsBatTMR && (mRequestModel.requestStatus == 42 || mRequestModel.canEdit && (mRequestModel.requestStatus == 44 || mRequestModel.requestStatus == 45));
    }

    /**
     * The parameter has the same name as the field, so the qualified name is needed to replace the
     * field before the text is rebuilt.
     */
    @Override
    public void onApplyNewBreakages(ArrayList<CheckBoxListValueModel> mWorkTypes) {
        PosRequestInstallFragment.this.mWorkTypes = mWorkTypes;
        refreshWorkTypes();
    }
}
