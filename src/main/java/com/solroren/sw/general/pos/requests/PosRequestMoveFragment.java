/*
 * Edits or shows one request to move a piece of equipment away from its source outlet. The request
 * records a destination outlet (picked from a list or typed as a code), a warehouse, an expected
 * date and a comment, plus either a reason or, when the mBatMode preference is on, work types,
 * spare parts, a status spinner and per-stage comments. onCreate loads mRequestModel from saved
 * state or the database, onCreateView binds the views, and onActivityCreated fills them from the
 * model and restores any saved outlet and date. Results come back through onDateSet,
 * onActivityResult and onApplyNewBreakages, which all write into the shared model or fields.
 * saveRequest checks canSave, copies the view values into the model, stores it with
 * DbPosRequestForMovement.set and pops the back stack.
 */
package com.solroren.sw.general.pos.requests;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.pos.requests.PosSparePartModel;
import com.solroren.sw.SWE.R;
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
import com.solroren.sw.general.pos.requests.db.DbPosReasons;
import com.solroren.sw.general.pos.requests.db.DbPosRequestForMovement;
import com.solroren.sw.general.pos.requests.db.DbPosRequestList;
import com.solroren.sw.general.pos.requests.db.DbPosSpareParts;
import com.solroren.sw.general.pos.requests.db.DbPosWarehouses;
import com.solroren.sw.general.pos.requests.outlets.OutletListActivity;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.TimeZone;
import java.util.stream.Collectors;

import static com.solroren.dbProviders.mainDb.converters.JulianDay.dateToJulianDay;
import static com.solroren.dbProviders.mainDb.converters.JulianDay.julianDayToDate;
import static com.solroren.sw.corelib.utils.Utils.fixField;

/**
 * Clicks on the outlet name, outlet arrow, content button and date button all come to onClick.
 * Because showWorkTypesDialog sets this fragment as the dialog's target, edited work types come
 * back through onApplyNewBreakages.
 */
public class PosRequestMoveFragment extends ToolbarFragment implements View.OnClickListener, PosBreakagesDialog.IOnApplyNewBreakages {
    /**
     * Passed to OutletListActivity, and checked again in onActivityResult to tell the outlet
     * result apart from the spare parts result.
     */
    private static final int ACTIVITY_OUTLET_REQUEST_CODE = 1;
    /**
     * Used both to show the picker and to find it again after recreation, so onActivityCreated can
     * reattach the positive-button listener.
     */
    private static final String DIALOG_TAG_DATE_PICKER = "date_picker_dialog";
    private static final String BUNDLE_OUTLET_ID_TO = "outlet_id_to";
    private static final String BUNDLE_OUTLET_NAME = "outlet_name";
    private static final String BUNDLE_REQUEST_MODEL = "BUNDLE_REQUEST_MODEL";
    /**
     * Holds the expected date as a Julian day double; 0 means no date was chosen.
     */
    private static final String BUNDLE_UNINSTALL_DATE = "uninstall_date";
    private static final String BUNDLE_CHECKED_WORK_TYPES_LIST = "BUNDLE_CHECKED_WORK_TYPES_LIST";
    private static final String BUNDLE_SPARE_PART_LIST = "BUNDLE_SPARE_PART_LIST";

    /**
     * Null until a date is loaded from the model or picked. canSave requires it unless the
     * hide-date preference is set, and saveRequest stores it as a Julian day.
     */
    private Calendar mDateTime;

    private EditText mCommentEditText;
    private Button mExpectedDateButton;
    private Button mExecutionDate;
    private Button mApprovalDate;
    private TextView mWorkTypeList;
    private TextView mPosNameTextView;
    private EditText mOutletCodeEditText;
    private EditText mExecutionComment, mApprovalComment, mConfirmationComment;
    private ImageView mOutletNameArrow;
    private Spinner mReasonSpinner;
    private Spinner mWarehouseSpinner;
    private Spinner mStatusSpinner;
    private TextView mOutletNameTextView;
    private TextView mAuthor;
    private TextView mAuthorCaption;
    private CheckBox mUnavailableCheckBox;
    private CheckBox mRepeatedCheckbox;
    private View mStatusSpinnerHolder;
    private View mExecutionDateHolder;
    private View mApprovalDateHolder;
    private View mApprovalCommentHolder;
    private View mExecutionCommentHolder;
    private View mConfirmationCommentHolder;
    private View llDateContainer;

    /**
     * Shared by every method and changed in place by listeners and results; it is serialized whole
     * into the saved state.
     */
    private DbPosRequestForMovement.PosRequestForMovementModel mRequestModel;

    /**
     * Maps status code to label; insertion order matters because spinner positions index its
     * values. Null unless initBatControls built it for a status above 1, and canSave,
     * isObligatoryContentAbsent and saveRequest fall back to the model's status when it is null.
     */
    private LinkedHashMap<Integer, String> mStatusMap;
    /**
     * Loaded or restored only when mBatMode is on, replaced by the spare parts screen's result and
     * saved along with the request.
     */
    private ArrayList<PosSparePartModel> mSpareParts;

    private String mPosName;
    /**
     * Source outlet id from the arguments; it is also sent to OutletListActivity as OUTLET_ID.
     */
    private long mOutletId = 0;
    /**
     * Read from the EDIT_MODEL argument key, which newInstance fills with its isReadOnly
     * parameter, so true means no editing.
     */
    private boolean mReadOnly;

    /**
     * Read once when the fragment is constructed; it decides which controls exist and which
     * validation rules canSave applies.
     */
    private final boolean mBatMode = Preferences.getObj().B_BAT_MODE.get();
    private final boolean mIsBatTECH = DbPosEquipment.isBatTECH();
    /**
     * These role flags gate canEditAsTECH and canEditAsTMR together with the request status.
     */
    private final boolean mIsBatTMR = DbPosEquipment.isBatTMR();

    /**
     * Checklist of work types. Its checked entries are shown by refreshWorkTypes and turned into
     * one string by CheckBoxListValueModel.toStringFromChecked on save.
     */
    private ArrayList<CheckBoxListValueModel> mWorkTypes;


    /**
     * Built lazily by changeDate and reused for later taps.
     */
    private MaterialDatePicker<Long> mDatePickerDialog;

    /**
     * The key strings written here must match those read in onCreate; isReadOnly is stored under
     * the EDIT_MODEL key.
     */
    public static com.solroren.sw.general.pos.requests.PosRequestMoveFragment newInstance(long outletId, String requestId, int posId, String posName, boolean isReadOnly) {
        com.solroren.sw.general.pos.requests.PosRequestMoveFragment fragment = new com.solroren.sw.general.pos.requests.PosRequestMoveFragment();
        Bundle arg = new Bundle();
        arg.putLong("PosRelocationRequestActivity.OUTLET_ID", outletId);
        arg.putString("PosRelocationRequestActivity.REQUEST_ID", requestId);
        arg.putInt("PosRelocationRequestActivity.POS_ID", posId);
        arg.putString("PosRelocationRequestActivity.POS_NAME", posName);
        arg.putBoolean("PosRelocationRequestActivity.EDIT_MODEL", isReadOnly);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * The picker returns the chosen day as UTC millis. Reading year, month and day in UTC and
     * copying them into a local calendar keeps the chosen calendar day even where the local zone
     * lies behind UTC and would show the previous evening.
     */
    public void onDateSet(Long selectedDate) {
        Calendar calendarForDateOnly = Calendar.getInstance();
        Calendar selectedDateFromPicker = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        selectedDateFromPicker.setTimeInMillis(selectedDate);

        // Only year, month and day are replaced; calendarForDateOnly keeps the time-of-day fields
        // that getInstance gave it.
        calendarForDateOnly.set(selectedDateFromPicker.get(Calendar.YEAR),
                selectedDateFromPicker.get(Calendar.MONTH),
                selectedDateFromPicker.get(Calendar.DAY_OF_MONTH));

        Calendar currentDateTime = com.solroren.sw.corelib.utils.Utils.getInstanceDateOnly();

        // a date in the past is replaced with today
        Calendar finalDate;
        if (calendarForDateOnly.before(currentDateTime)) {
            finalDate = currentDateTime;
        } else {
            finalDate = calendarForDateOnly;
        }
        // Becomes the value saved later by saveRequest and onSaveInstanceState; updateDate shows
        // it on the date button.
        mDateTime = finalDate;
        updateDate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        Bundle bundle = requireArguments();
        mOutletId = bundle.getLong("PosRelocationRequestActivity.OUTLET_ID");
        String requestId = bundle.getString("PosRelocationRequestActivity.REQUEST_ID");
        mReadOnly = bundle.getBoolean("PosRelocationRequestActivity.EDIT_MODEL");
        int posId = bundle.getInt("PosRelocationRequestActivity.POS_ID");
        mPosName = bundle.getString("PosRelocationRequestActivity.POS_NAME");

        // A saved model wins over the database copy, so edits made before recreation are not lost.
        if (savedInstanceState != null) {
            mRequestModel = (DbPosRequestForMovement.PosRequestForMovementModel) savedInstanceState.getSerializable(BUNDLE_REQUEST_MODEL);
        } else {
            // With no request id the model is looked up by source outlet and pos id instead of by
            // request.
            mRequestModel = requestId != null ? DbPosRequestForMovement.get(requestId) : DbPosRequestForMovement.get(mOutletId, posId);
        }

        if (mBatMode) {
            if (savedInstanceState != null) {
                mWorkTypes = (ArrayList<CheckBoxListValueModel>) savedInstanceState.getSerializable(BUNDLE_CHECKED_WORK_TYPES_LIST);
                mSpareParts = (ArrayList<PosSparePartModel>) savedInstanceState.getSerializable(BUNDLE_SPARE_PART_LIST);
            } else {
                // Example: a new request (null id) gives 0, an existing read-only one gives 2 and
                // an existing editable one gives 1.
                int readWriteMode = requestId == null ? 0 : mReadOnly ? 2 : 1;
                String query = DbPosBreakages.getWorkTypesQuery(
                        3, requestId, readWriteMode, mOutletId);
                mWorkTypes = (ArrayList<CheckBoxListValueModel>) MainDbProvider.queryForList(CheckBoxListValueModel::new, query);
                // Keyed by the model's requestId, because the argument requestId is null for a new
                // request.
                mSpareParts = DbPosSpareParts.getSparePartForRequestList(mRequestModel.requestId);
            }
        }
        Logger.log(Event.PosRequestMove, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout root, Bundle savedInstanceState) {
        super.onCreateView(inflater, root, savedInstanceState);
        // Inflated without a parent and added to root only at the end of this method.
        View view = inflater.inflate(R.layout.frg_pos_move_request, null);
        llDateContainer = view.findViewById(R.id.llDateContainer);
        mCommentEditText = view.findViewById(R.id.frg_pos_request_movement_comment);
        Button mContentIndicatorButton = view.findViewById(R.id.frg_pos_request_movement_content_indicator);
        mExpectedDateButton = view.findViewById(R.id.frg_pos_request_movement_date);
        mWarehouseSpinner = view.findViewById(R.id.frg_pos_request_movement_warehouse);
        mReasonSpinner = view.findViewById(R.id.frg_pos_request_movement_reason);
        View mReasonSpinnerHolder = view.findViewById(R.id.frg_pos_request_movement_reason_holder);
        mUnavailableCheckBox = view.findViewById(R.id.frg_pos_request_movement_unavailable);
        mOutletCodeEditText = view.findViewById(R.id.frg_pos_request_movement_expected_ol_code);
        mOutletNameArrow = view.findViewById(R.id.frg_pos_request_movement_outlet_arrow);
        mOutletNameTextView = view.findViewById(R.id.frg_pos_request_movement_outlet_name);
        mPosNameTextView = view.findViewById(R.id.frg_pos_request_movement_name);
        mOutletNameTextView.setOnClickListener(this);
        mOutletNameArrow.setOnClickListener(this);
        mContentIndicatorButton.setOnClickListener(this);
        mExpectedDateButton.setOnClickListener(this);

        boolean isHideDate = UserPrefs.getObj().HIDE_RETURN_DATE_POS_REQUESTS.get();

        // Hiding the date also drops the date rule in canSave and the date entry in
        // showCantSaveDialog.
        if (isHideDate) {
            llDateContainer.setVisibility(View.GONE);
        }

        // Unchecking clears the typed code so it is not saved by mistake; checking leaves olIdTo
        // alone until saveRequest sets it to null.
        mUnavailableCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
            if (!b) {
                this.mRequestModel.olCodeTo = "";
            }
            updateViewState();
        });
        // Runs in every mode because canSave reads mConfirmationComment even when mBatMode is off.
        bindBatControls(view);
        if (mBatMode) {
            mReasonSpinnerHolder.setVisibility(View.GONE);
            view.findViewById(R.id.frg_pos_request_movement_work_type_divider).setVisibility(View.VISIBLE);
            Button workTypesBtn = view.findViewById(R.id.frg_pos_request_movement_work_types);
            workTypesBtn.setVisibility(View.VISIBLE);
            workTypesBtn.setOnClickListener(v -> showWorkTypesDialog());
            // Decided once when the view is created, so a status picked later in the spinner does
            // not reveal the button.
            if (mRequestModel.requestStatus >= 40) {
                Button sparePartsBtn = view.findViewById(R.id.frg_pos_request_movement_spare_parts);
                sparePartsBtn.setVisibility(View.VISIBLE);
                sparePartsBtn.setOnClickListener(v -> showSpareParts());
            }
            initBatControls();
        }
        populateSpinner();
        // Posted with a delay so it runs after onActivityCreated has set the checkbox and outlet
        // fields from the model.
        mWarehouseSpinner.postDelayed(this::updateViewState, 100);
        root.addView(view);
        mFragmentToolbar.setTitle(R.string.label_pos_request_for_movement);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The model stores the expected date as a Julian day, converted here to a local Calendar.
        if (mRequestModel.expectedDate != null) {
            mDateTime = Calendar.getInstance();
            mDateTime.setTime(julianDayToDate(mRequestModel.expectedDate));
            updateDate();
        }
        mPosNameTextView.setText(mPosName);
        this.mCommentEditText.setText(mRequestModel.comment);
        // Both null and -1 mean no destination outlet.
        if (this.mRequestModel.olIdTo != null && this.mRequestModel.olIdTo != -1) {
            mOutletNameTextView.setText(DbOutlets.getOlName(mRequestModel.olIdTo));
            mUnavailableCheckBox.setChecked(false);
        }
        // Runs after the outlet block, so when the model has both an outlet id and a code, the
        // checkbox ends checked and the code mode wins.
        if (!TextUtils.isEmpty(this.mRequestModel.olCodeTo)) {
            mOutletCodeEditText.setText(this.mRequestModel.olCodeTo);
            mUnavailableCheckBox.setChecked(true);
        }
        // A saved date overrides the model's date; the value 0 written by onSaveInstanceState for
        // no date leaves the model's date in place.
        if (savedInstanceState != null) {
            if (savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE) != 0) {
                mDateTime = new GregorianCalendar();
                mDateTime.setTime(julianDayToDate(savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE)));
                updateDate();
            }
            // Restores the outlet picked before recreation; the -1 written for null maps back to
            // null.
            if (!mUnavailableCheckBox.isChecked()) {
                mOutletNameTextView.setText(savedInstanceState.getString(BUNDLE_OUTLET_NAME));
                mRequestModel.olIdTo = savedInstanceState.getLong(BUNDLE_OUTLET_ID_TO, -1) == -1 ? null
                        : savedInstanceState.getLong(BUNDLE_OUTLET_ID_TO, -1);
            }
            // The picker that the fragment manager restores is a new object without the listener
            // added in changeDate; adding one here sends its selection to this fragment.
            MaterialDatePicker<Long> pickerFragment = (MaterialDatePicker<Long>) getParentFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);

            if (pickerFragment != null) {
                pickerFragment.addOnPositiveButtonClickListener(selection -> onDateSet(selection));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PosRequestMove, Activity.Open);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_request_movement;
    }

    @Override
    public void onResume() {
        // Drawers stay locked while this screen is visible and are unlocked again in onPause.
        final FragmentActivity activity = getActivity();
        if (activity instanceof ToolbarActivity) {
            ((ToolbarActivity) activity)
                    .setAllDrawersLocked(true);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof ToolbarActivity) {
            ((ToolbarActivity) activity)
                    .setAllDrawersLocked(false);
        }
        super.onPause();
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        // The save action is offered only when the fragment is not read-only.
        if (!mReadOnly) {
            MenuItemCompat.setShowAsAction(
                    menu.add(Menu.NONE, R.id.equipment_menu_action_bar_save, Menu.NONE, R.string.label_pos_save)
                            .setIcon(R.drawable._ic_ab_done),
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // On success saveRequest pops the back stack; otherwise it shows the required-fields
        // dialog, and the keyboard is hidden either way.
        switch (item.getItemId()) {
            case R.id.equipment_menu_action_bar_save:
                saveRequest();
                hideKeyboard();
                return true;
            case android.R.id.home:
                onNavigationBackClick();
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public boolean onBackPress() {
        onNavigationBackClick();
        return false;
    }

    @Override
    protected void onNavigationBackClick() {
        // For an editable request the user chooses: OK runs saveRequest, which may show the
        // missing-fields dialog instead of leaving, and Cancel discards the edits and pops the
        // back stack.
        if (!mReadOnly && mRequestModel.canEdit) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
            builder.setTitle(R.string.label_outlet_task_confirmation);
            builder.setMessage(R.string.msg_pos_request_save_or_cancel);
            builder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
                dialog.dismiss();
                saveRequest();
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                dialog.dismiss();
                getToolbarActivity().getSupportFragmentManager().popBackStack();
                Logger.log(Event.PosRequestMove, Activity.Back);
            });
            builder.show();
        } else {
            getToolbarActivity().getSupportFragmentManager().popBackStack();
        }
        hideKeyboard();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // 0 marks no date, matching the check in onActivityCreated.
        outState.putDouble(BUNDLE_UNINSTALL_DATE, mDateTime != null ? dateToJulianDay(mDateTime) : 0);
        // The outlet name is kept separately because the model holds only the outlet id.
        outState.putString(BUNDLE_OUTLET_NAME, mOutletNameTextView.getText().toString());
        // -1 stands for a null olIdTo, since a Bundle cannot hold a null long.
        outState.putLong(BUNDLE_OUTLET_ID_TO, mRequestModel.olIdTo == null ? -1 : mRequestModel.olIdTo);
        // Saving the whole model lets onCreate skip reloading it from the database.
        outState.putSerializable(BUNDLE_REQUEST_MODEL, mRequestModel);
        if (mBatMode) {
            outState.putSerializable(BUNDLE_CHECKED_WORK_TYPES_LIST, mWorkTypes);
            outState.putSerializable(BUNDLE_SPARE_PART_LIST, mSpareParts);
        }
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The outlet name and its arrow open the same outlet list.
        switch (v.getId()) {
            case R.id.frg_pos_request_movement_content_indicator:
                addContent();
                break;
            case R.id.frg_pos_request_movement_outlet_name:
            case R.id.frg_pos_request_movement_outlet_arrow:
                //route id = -1 show all available outlet
                Intent intent = new Intent(getActivity(), OutletListActivity.class);
                intent.putExtra("ROUTE_ID_KEY", -1);
                intent.putExtra("OUTLET_ID", mOutletId);
                startActivityForResult(intent, ACTIVITY_OUTLET_REQUEST_CODE);
                break;
            case R.id.frg_pos_request_movement_date:
                changeDate();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned outlet id of 0 means no outlet and becomes null; the two blocks below repeat
        // the display logic from onActivityCreated.
        if (requestCode == ACTIVITY_OUTLET_REQUEST_CODE && resultCode == AppCompatActivity.RESULT_OK) {
            long outletId = data.getLongExtra("OUTLET_ID", 0);
            if (outletId != 0) {
                this.mRequestModel.olIdTo = outletId;
            } else {
                this.mRequestModel.olIdTo = null;
            }
            if (this.mRequestModel.olIdTo != null && this.mRequestModel.olIdTo != -1) {
                mOutletNameTextView.setText(DbOutlets.getOlName(mRequestModel.olIdTo));
                mUnavailableCheckBox.setChecked(false);
            }
            if (!TextUtils.isEmpty(this.mRequestModel.olCodeTo)) {
                mOutletCodeEditText.setText(this.mRequestModel.olCodeTo);
                mUnavailableCheckBox.setChecked(true);
            }
        }

        // The request code is the one showSpareParts uses. A null list keeps both the previous
        // parts and the previous comment.
        if (requestCode == PosSparePartsActivity.REQUEST_CODE_DUMMY && resultCode == AppCompatActivity.RESULT_OK && data != null) {
            ArrayList<PosSparePartModel> posSpareParts = (ArrayList<PosSparePartModel>) data.getSerializableExtra("PosSparePartsActivity.SPARE_PART_SPARE_PARTS_OUT");
            String sparePartCommentBack = data.getStringExtra("PosSparePartsActivity.SPARE_PART_COMMENT_BACK");
            if (posSpareParts != null) {
                mSpareParts = posSpareParts;
                mRequestModel.additionalComment = sparePartCommentBack;
            }
        }
    }

    /**
     * Both edit fields are used because either one may hold the keyboard focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mOutletCodeEditText.getWindowToken(), 0);
    }

    private void saveRequest() {
        if (canSave()) {
            Logger.log(Event.PosRequestMove, Activity.Save);
            // In code mode the typed code is stored and the outlet id is cleared, so only one
            // destination form is saved.
            if (mUnavailableCheckBox.isChecked()) {
                this.mRequestModel.olCodeTo = mOutletCodeEditText.getText().toString();
                this.mRequestModel.olIdTo = null;
            }
            // Uses the id of the selected warehouse item; canSave has already required a position
            // above 0.
            this.mRequestModel.posWId = ((SpinnerItemModel)
                    mWarehouseSpinner.getAdapter().getItem(mWarehouseSpinner.getSelectedItemPosition())).mId;
            this.mRequestModel.expectedDate = dateToJulianDay(mDateTime);
            this.mRequestModel.comment = fixField(mCommentEditText.getText().toString());

            if (mBatMode) {
                // The status comes from the spinner when the status map exists and otherwise stays
                // as it was.
                this.mRequestModel.requestStatus = (mStatusMap != null)
                        ? PosRequestStatusUtility.getStatusByPosition(
                        mStatusSpinner.getSelectedItemPosition(), mStatusMap)
                        : mRequestModel.requestStatus;
                this.mRequestModel.executedComment = fixField(mExecutionComment.getText().toString());
                this.mRequestModel.confirmedComment = fixField(mConfirmationComment.getText().toString());
                // The reason spinner is hidden in this mode, so the reason is stored as 0.
                this.mRequestModel.reason = 0;
                // On status 40 the content of the execution type is deleted, and on 42 the content
                // of the confirmation type.
                if (this.mRequestModel.requestStatus == 40 ||
                        this.mRequestModel.requestStatus == 42) {
                    ContentTypes ct = (this.mRequestModel.requestStatus == 40)
                            ? ContentTypes.PosMovementRequestExecution : ContentTypes.PosMovementRequestExecConfirm;
                    DbPosRequestList.deleteIncorrectContent(this.mRequestModel.requestId, ct.getValue());
                }
            } else {
                // The reason adapter keeps ids as strings, so the selected item's id is parsed
                // back to an int.
                this.mRequestModel.reason = mWarehouseSpinner.getSelectedItemPosition() >= 0
                        ? Integer.parseInt(((SpinnerItemModel)
                        mReasonSpinner.getAdapter().getItem(mReasonSpinner.getSelectedItemPosition())).mId)
                        : -1;
            }
            // The work types are saved as a string of the checked entries, together with the spare
            // parts list, and the screen closes only after this write.
            DbPosRequestForMovement.set(this.mRequestModel, CheckBoxListValueModel.toStringFromChecked(mWorkTypes),
                    mSpareParts);
            getToolbarActivity().getSupportFragmentManager().popBackStack();
        } else {
            showCantSaveDialog();
        }
    }

    private void populateSpinner() {
        // Warehouses are listed for the customer of the source outlet.
        mWarehouseSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(),
                DbPosWarehouses.createPosWarehouseList(DbOutlets.getCustId(mRequestModel.olIdFrom))));
        if (mRequestModel.posWId != null) {
            updateSpinnerSelection(mWarehouseSpinner, mRequestModel.posWId);
        }

        mReasonSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(),
                DbPosReasons.createPosMovementReasonList(), false));
        // The stored reason is matched against item ids as strings; if nothing matches, the
        // spinner keeps its default selection.
        if (mRequestModel.reason != null) {
            DbCollectionSpinnerAdapter adapter = ((DbCollectionSpinnerAdapter) mReasonSpinner.getAdapter());
            for (int i = 0, count = adapter.getCount(); i < count; ++i) {
                if (adapter.getItem(i).mId.equals(mRequestModel.reason.toString())) {
                    mReasonSpinner.setSelection(i);
                    break;
                }
            }
        } else if (mReasonSpinner.getAdapter().getCount() > 0) {
            mReasonSpinner.setSelection(0);
        }
    }

    private void updateViewState() {
        // In mBatMode editing also needs status 1. The editable branch only switches between
        // outlet and code input; it never re-enables views that an earlier call disabled.
        boolean isEditable = mRequestModel.canEdit && !mReadOnly &&
                (!mBatMode || mRequestModel.requestStatus == 1);
        if (isEditable) {
            mOutletNameTextView.setEnabled(!mUnavailableCheckBox.isChecked());
            mOutletCodeEditText.setEnabled(mUnavailableCheckBox.isChecked());
        } else {
            mCommentEditText.setEnabled(false);
            mExpectedDateButton.setEnabled(false);
            mWarehouseSpinner.setEnabled(false);
            mOutletNameTextView.setEnabled(false);
            mOutletNameArrow.setEnabled(false);
            mReasonSpinner.setEnabled(false);
            mOutletCodeEditText.setEnabled(false);
            mUnavailableCheckBox.setEnabled(false);
        }
    }

    private boolean canSave() {
        // Example: in mBatMode with status 45 and an empty confirmation comment, the last
        // condition makes the result false.
        int status = (mStatusMap != null)
                ? PosRequestStatusUtility.getStatusByPosition(mStatusSpinner.getSelectedItemPosition(), mStatusMap)
                : mRequestModel.requestStatus;
        String confirmationComment = fixField(mConfirmationComment.getText().toString());

        // Position 0 never counts as a chosen warehouse, the same index that
        // updateSpinnerSelection skips. The outlet rule accepts a valid outlet id or any shown
        // outlet name.
        return mWarehouseSpinner.getSelectedItemPosition() > 0
                && (mUnavailableCheckBox.isChecked() ? !TextUtils.isEmpty(mOutletCodeEditText.getText()) :
                (mRequestModel.olIdTo != null && mRequestModel.olIdTo != -1) ||
                        !TextUtils.isEmpty(mOutletNameTextView.getText()))
                && (mDateTime != null || UserPrefs.getObj().HIDE_RETURN_DATE_POS_REQUESTS.get())
                && (mBatMode || mReasonSpinner.getSelectedItemPosition() >= 0)
                && !isObligatoryContentAbsent()
                && !(mBatMode && status == 45 &&
                TextUtils.isEmpty(confirmationComment));
    }

    private boolean isObligatoryContentAbsent() {
        int status = (mStatusMap != null)
                ? PosRequestStatusUtility.getStatusByPosition(mStatusSpinner.getSelectedItemPosition(), mStatusMap)
                : mRequestModel.requestStatus;

        if (UserPrefs.getObj().POS_REQUEST_ADD_CONTENT.get()) {
            // Example: at status 1 the main content is required. At 42 or 43 execution content is
            // required only if canEditAsTECH holds, and at 44 or 45 confirmation content only if
            // canEditAsTMR holds. Any other status requires nothing.
            return UserPrefs.getObj().POS_REQUEST_PHOTO_REQUIRED.get() &&
                    (status == 1 ? !DbPosRequestList.hasContent(
                            mRequestModel.requestId, ContentTypes.PosMovementRequest.getValue()) :
                            (canEditAsTECH() && (status == 42 ||
                                    status == 43)) ?
                                    !DbPosRequestList.hasContent(mRequestModel.requestId,
                                            ContentTypes.PosMovementRequestExecution.getValue())
                                    : (canEditAsTMR() && (status == 44 ||
                                    status == 45)) &&
                                    !DbPosRequestList.hasContent(mRequestModel.requestId,
                                            ContentTypes.PosMovementRequestExecConfirm.getValue()));
        } else {
            // Without the add-content setting, a general preference decides whether the main
            // content is required.
            return Preferences.getObj().B_POS_REQUEST_INSTALL_CONTENT_OBLIGATORY.get() &&
                    !DbPosRequestList.hasContent(mRequestModel.requestId, ContentTypes.PosMovementRequest.getValue());
        }
    }

    private void showCantSaveDialog() {
        // Lists the required fields, not only the missing ones; the warehouse and the outlet or
        // code label are always included.
        ArrayList<String> conditions = new ArrayList<>();
        conditions.add(getString(R.string.label_pos_warehouse));
        conditions.add(getString(mUnavailableCheckBox.isChecked()
                ? R.string.label_pos_expected_ol_code : R.string.label_pos_outlet));
        if (!UserPrefs.getObj().HIDE_RETURN_DATE_POS_REQUESTS.get()) {
            conditions.add(getString(R.string.label_pos_expected_date));
        }
        // In mBatMode the confirmation comment is listed when the model's status is 45 and its
        // stored confirmedComment is empty.
        if (!mBatMode) {
            conditions.add(getString(R.string.label_pos_movement_reason));
        } else if (mRequestModel.requestStatus == 45 &&
                TextUtils.isEmpty(mRequestModel.confirmedComment)) {
            conditions.add(getString(R.string.label_pos_request_confirmation_comment));
        }
        if (isObligatoryContentAbsent()) {
            conditions.add(getString(R.string.label_content));
        }
        String obligatoryMessage = TextUtils.join(", ", conditions);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded);
        builder.setTitle(R.string.c_msg_attention);
        // The joined labels go through Html.fromHtml and are then inserted as text by %s.
        builder.setMessage(String.format("%s\n%s", getString(R.string.label_pos_required_fields),
                Html.fromHtml(obligatoryMessage)));
        builder.setPositiveButton(R.string.label_ok, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void showSpareParts() {
        Intent intent = new Intent(requireActivity(), PosSparePartsActivity.class);
        intent.putExtra("PosSparePartsActivity.POS_REQUEST_TYPE", 2);
        intent.putExtra("PosSparePartsActivity.REQUEST_ID", mRequestModel.requestId);
        intent.putExtra("PosSparePartsActivity.SPARE_PART_SPARE_PARTS", mSpareParts);
        // The spare parts screen opens read-only unless canEditAsTECH holds; its result comes back
        // in onActivityResult.
        intent.putExtra("PosSparePartsActivity.RO_MODE", !canEditAsTECH());
        intent.putExtra("PosSparePartsActivity.SPARE_PART_COMMENT", mRequestModel.additionalComment);
        startActivityForResult(intent, PosSparePartsActivity.REQUEST_CODE_DUMMY);
    }

    private void addContent() {
        Intent intent = new Intent(getActivity(), ContentActivity.class);
        // Outside mBatMode a single content entity opens, read-only when the fragment is
        // read-only.
        if (!mBatMode) {
            intent.putExtra("ContentActivity.EXTRAS_KEY_READ_ONLY_ID", mReadOnly);
            intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", mRequestModel.requestId);
            intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", ContentTypes.PosMovementRequest.getValue());
        } else {
            ArrayList<EntityArg> contentTypes = new ArrayList<>();
            // The first EntityArg value is 1 when that tab's edit condition holds and 0 otherwise;
            // the main tab gets 1 only for an editable request at status 1.
            boolean statusRestrict = !mReadOnly && mRequestModel.requestStatus == 1;
            contentTypes.add(new EntityArg(statusRestrict ? 1 : 0, mRequestModel.requestId, new Integer[]
                    {ContentTypes.PosMovementRequest.getValue()}));
            // Example: a read-only viewer of a status 43 request gets the main tab and the
            // execution tab, but no confirmation tab, which needs 44 or above.
            if (canEditAsTECH() || canEditAsTMR() || mRequestModel.requestStatus >= 42) {
                contentTypes.add(new EntityArg(canEditAsTECH() ? 1 : 0, mRequestModel.requestId, new Integer[]
                        {ContentTypes.PosMovementRequestExecution.getValue()}));
            }
            if (canEditAsTMR() || mRequestModel.requestStatus >= 44) {
                contentTypes.add(new EntityArg(canEditAsTMR() ? 1 : 0, mRequestModel.requestId, new Integer[]
                        {ContentTypes.PosMovementRequestExecConfirm.getValue()}));
            }
            EntityArg[] typeArrays = new EntityArg[contentTypes.size()];
            contentTypes.toArray(typeArrays);
            intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET", typeArrays);
            intent.putExtra("ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS", true);
        }
        startActivity(intent);
    }

    private void changeDate() {
        // Built only once; its first selection is mDateTime, or now when no date is set.
        if (mDatePickerDialog == null) {
            Calendar currentDate = mDateTime;
            if (currentDate == null) {
                currentDate = Calendar.getInstance();
            }
            mDatePickerDialog = MaterialDatePicker.Builder
                    .datePicker()
                    .setTitleText(R.string.select_date)
                    .setSelection(Utils.getTimeForSelection(currentDate))
                    .build();

            mDatePickerDialog.addOnPositiveButtonClickListener(selection -> onDateSet(selection));

        }

        // The isAdded check keeps a second quick tap from showing the same picker twice.
        if (mDatePickerDialog != null && !mDatePickerDialog.isAdded()) {
            mDatePickerDialog.show(requireActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
        }
    }

    private void updateDate() {
        // Needs a non-null mDateTime; every caller sets it first.
        String date = DateUtils.formatDateTime(getActivity(), mDateTime.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        mExpectedDateButton.setText(date);
    }

    private void updateSpinnerSelection(Spinner spinner, String id) {
        DbCollectionSpinnerAdapter adapter = ((DbCollectionSpinnerAdapter) spinner.getAdapter());
        // Starts at 1, so index 0 is never chosen by id; if no id matches, the selection is left
        // as it is.
        for (int i = 1, count = adapter.getCount(); i < count; ++i) {
            if (adapter.getItem(i).mId.equals(id)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    private void showWorkTypesDialog() {
        // The dialog is read-only when the fragment is read-only or the status is not 1.
        PosBreakagesDialog workTypesDialog = PosBreakagesDialog.newInstance(mWorkTypes, mReadOnly
                || mRequestModel.requestStatus != 1, true);
        // The target fragment is how the dialog reaches onApplyNewBreakages.
        workTypesDialog.setTargetFragment(this, 0);
        workTypesDialog.show(requireActivity().getSupportFragmentManager(), null);
    }

    private void bindBatControls(View view) {
        mStatusSpinnerHolder = view.findViewById(R.id.frg_pos_request_status_spinner_holder);
        mApprovalDateHolder = view.findViewById(R.id.frg_pos_request_approval_date_holder);
        mExecutionDateHolder = view.findViewById(R.id.frg_pos_request_execution_date_holder);
        mApprovalCommentHolder = view.findViewById(R.id.frg_pos_request_approval_comment_holder);
        mExecutionCommentHolder = view.findViewById(R.id.frg_pos_request_execution_comment_holder);
        mConfirmationCommentHolder = view.findViewById(R.id.frg_pos_request_confirmation_comment_holder);
        mStatusSpinner = view.findViewById(R.id.frg_pos_request_status_spinner);
        mApprovalDate = view.findViewById(R.id.frg_pos_request_approval_date);
        mExecutionDate = view.findViewById(R.id.frg_pos_request_execution_date);
        mApprovalComment = view.findViewById(R.id.frg_pos_request_approval_comment);
        mExecutionComment = view.findViewById(R.id.frg_pos_request_execution_comment);
        mConfirmationComment = view.findViewById(R.id.frg_pos_request_confirmation_comment);
        mRepeatedCheckbox = view.findViewById(R.id.frg_pos_request_repeated_checkbox);
        mWorkTypeList = view.findViewById(R.id.frg_pos_request_movement_work_type_list);
        mAuthor = view.findViewById(R.id.frg_pos_request_author);
        mAuthorCaption = view.findViewById(R.id.frg_pos_request_author_caption);
    }

    private void initBatControls() {

        // A repeated request shows a checked box that cannot be changed.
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
        // The status spinner appears only above status 1 and can be changed only by a TECH or TMR
        // editor.
        if (mRequestModel.requestStatus > 1) {
            mStatusSpinnerHolder.setVisibility(View.VISIBLE);
            mStatusSpinner.setEnabled(canEditAsTECH() || canEditAsTMR());
            mStatusMap = PosRequestStatusUtility.getBatStatusMap(requireActivity(),
                    canEditAsTECH(), canEditAsTMR(), mRequestModel.requestStatus,
                    3);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(requireActivity(),
                    android.R.layout.simple_spinner_item, new ArrayList<>(mStatusMap.values()));
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mStatusSpinner.setAdapter(spinnerArrayAdapter);
            // The selection is set before the listener is attached; the inequality check below
            // turns any callback for this same position into a no-op.
            mStatusSpinner.setSelection(PosRequestStatusUtility
                    .getPositionByStatus(mRequestModel.requestStatus, mStatusMap));
            mStatusSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The position indexes keySet in the same order as values, because both come
                    // from one LinkedHashMap.
                    int actualStatus = (int) mStatusMap.keySet().toArray()[pos];
                    if (mRequestModel.requestStatus != actualStatus) {
                        // Setting canEdit widens canEditAsTECH and canEditAsTMR. Example: a TMR
                        // user at 42 who picks 44 stays an editor through canEdit.
                        mRequestModel.canEdit = true;
                        mRequestModel.requestStatus = actualStatus;
                        mExecutionComment.setEnabled(mRequestModel.requestStatus != 40
                                && canEditAsTECH());
                        // Picking 40 clears the execution date and comment; picking 42 clears the
                        // confirmation comment.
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
        // The approval date and comment are shown only when an approval date exists, and they can
        // never be edited here.
        if (mRequestModel.approvedDate != null) {
            mApprovalDateHolder.setVisibility(View.VISIBLE);
            mApprovalCommentHolder.setVisibility(View.VISIBLE);
            mApprovalDate.setEnabled(false);
            mApprovalComment.setEnabled(false);
            mApprovalDate.setText(getFormattedDate(mRequestModel.approvedDate));
            mApprovalComment.setText(!TextUtils.isEmpty(mRequestModel.approvedComment) ?
                    mRequestModel.approvedComment : "");
        }
        if (mRequestModel.executedDate != null && DbPosEquipment.isBatTMR()) {
            mExecutionDateHolder.setVisibility(View.VISIBLE);
            mExecutionDate.setEnabled(false);
            mExecutionDate.setText(getFormattedDate(mRequestModel.executedDate));
        }
        mExecutionComment.setText(!TextUtils.isEmpty(mRequestModel.executedComment) ? mRequestModel.executedComment : "");
        mConfirmationComment.setText(!TextUtils.isEmpty(mRequestModel.confirmedComment) ? mRequestModel.confirmedComment : "");
        // The execution comment is shown to either editor role but can be edited only by a TECH
        // editor when the status is not 40; the confirmation comment is shown only to TMR editors.
        if (canEditAsTECH() || canEditAsTMR()) {
            mExecutionCommentHolder.setVisibility(View.VISIBLE);
            mExecutionComment.setEnabled(mRequestModel.requestStatus != 40
                    && canEditAsTECH());
        }
        if (canEditAsTMR()) {
            mConfirmationCommentHolder.setVisibility(View.VISIBLE);
            mConfirmationComment.setEnabled(mRequestModel.requestStatus != 42);
        }
    }

    private String getFormattedDate(Double s) {
        // A null date gives an empty string.
        String date = "";
        if (s != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(julianDayToDate(s));
            date = DateUtils.formatDateTime(getActivity(), cal.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        }
        return date;
    }

    private void refreshWorkTypes() {
        // Checked entries are joined with a comma and a line break; with none checked the text is
        // empty. It is called only on mBatMode paths, where mWorkTypes was loaded.
        String workTypeListText = mWorkTypes.stream()
                .filter(workType -> workType.mChecked)
                .map(workType -> workType.filterValue)
                .collect(Collectors.joining(",\n"));
        mWorkTypeList.setText(workTypeListText);
    }

    private boolean canEditAsTECH() {
        // Example: status 40 allows editing without canEdit, while 42 or 43 also need canEdit.
        return !mReadOnly && mIsBatTECH &&
                (mRequestModel.requestStatus == 40 ||
                mRequestModel.canEdit && (mRequestModel.requestStatus == 42
                || mRequestModel.requestStatus == 43));
    }

    private boolean canEditAsTMR() {
        // Example: status 42 allows editing without canEdit, while 44 or 45 also need canEdit.
        return !mReadOnly && mIsBatTMR &&
                (mRequestModel.requestStatus == 42 ||
                mRequestModel.canEdit && (mRequestModel.requestStatus == 44
                || mRequestModel.requestStatus == 45));
    }

    /**
     * Supplies an empty onNothingSelected, so the status spinner's listener only has to handle a
     * selection.
     */
    private abstract static class OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public abstract void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    @Override
    public void onApplyNewBreakages(ArrayList<CheckBoxListValueModel> newBreakages) {
        // The edited list replaces the current one and is written only at the next saveRequest.
        mWorkTypes = newBreakages;
        refreshWorkTypes();
    }
}
