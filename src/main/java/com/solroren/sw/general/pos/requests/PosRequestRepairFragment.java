/*
 * Shows and edits one repair request for a piece of outlet equipment. onCreate loads the model,
 * the breakage checklist and, when the B_BAT_MODE preference is on, the spare parts. onCreateView
 * and onActivityCreated then fill the layout from those fields, and saveRequest writes the result
 * through DbPosRepairs.saveRepairRequest. Two rule sets coexist: a plain flow that uses statuses
 * such as 0, 4 and 5, and the preference-driven mode that uses statuses 40 to 45 together with the
 * role checks canEditAsTECH and canEditAsTMR. The model, the breakage list, the change flags, the
 * chosen release date and the spare parts are kept in fields and round-tripped through the
 * saved-instance bundle, so recreation keeps edits. Saving runs canSave and then isDataChanged: a
 * failed canSave opens a dialog of missing fields, passing both writes and pops the back stack,
 * and passing only canSave just pops.
 */
package com.solroren.sw.general.pos.requests;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.pos.PosRepairItemModel;
import com.solroren.dbProviders.mainDb.pos.requests.PosSparePartModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Counters;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.pos.db.DbPosBreakages;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.general.pos.db.DbPosRepairs;
import com.solroren.sw.general.pos.requests.db.DbPosRequestList;
import com.solroren.sw.general.pos.requests.db.DbPosSpareParts;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

/**
 * Fragment for viewing and editing a POS equipment repair request
 */
public class PosRequestRepairFragment extends ToolbarFragment implements PosBreakagesDialog.IOnApplyNewBreakages {
    /**
     * BUNDLE_POS_ITEM_MODEL is the argument key for the initial model. BUNDLE_REPAIR_REQUEST_MODEL
     * holds the model in the saved state, where it may already carry edits such as the spare parts
     * comment.
     */
    private static final String BUNDLE_POS_ITEM_MODEL = "pos_item_model";
    private static final String BUNDLE_CHECKED_BREAKAGES_LIST = "BUNDLE_CHECKED_BREAKAGES_LIST";
    private static final String BUNDLE_POS_FLAG_BREAKAGE_LIST_CHANGED = "BUNDLE_POS_FLAG_BREAKAGE_LIST_CHANGED";
    private static final String BUNDLE_RELEASE_DATE_CHANGED = "BUNDLE_RELEASE_DATE_CHANGED";
    private static final String BUNDLE_REPAIR_REQUEST_MODEL = "BUNDLE_REPAIR_REQUEST_MODEL";
    private static final String BUNDLE_CANT_SAVE_DIALOG_VIS_KEY = "BUNDLE_CANT_SAVE_DIALOG_VIS_KEY";
    private static final String BUNDLE_UNINSTALL_DATE = "BUNDLE_UNINSTALL_DATE";
    private static final String BUNDLE_SPARE_PART_LIST = "BUNDLE_SPARE_PART_LIST";

    /**
     * mDateFormat matches the day.month.year text stored in the model's date strings and parsed
     * back in onActivityCreated. mDateFormat2 is the year-month-day form handed to the save call.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
    private final SimpleDateFormat mDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Placeholder meaning "no date". It is compared with equals against model fields and shown on
     * the release date button, so an absent date must be stored as exactly this text.
     */
    private static final String EMPTY_DATE = "--.--.----";
    private long mOutletId;
    private int mPosId;
    private String mWarehouseId;

    /**
     * Taken from the arguments. It disables the inputs, hides the save menu item and skips the
     * save-or-cancel question on back.
     */
    private boolean mReadOnly = false;

    private ArrayList<PosSparePartModel> mSpareParts;
    private ArrayList<CheckBoxListValueModel> mBreakagesList;
    /**
     * Both flags feed isDataChanged. They are set only by onApplyNewBreakages and onDateSet, and
     * they survive recreation through the saved state.
     */
    private boolean mIsBreakagesListChanged = false;
    private boolean isReleaseDateChanged = false;

    private EditText mModelCorrectionEditText;
    private EditText mCommentEditText;
    private EditText mSerialNumberCorrectionEditText;

    private EditText mSPCommentEditText;
    private View mSPCommentEditTextHolder;
    private Button mReleaseDateButton;

    private PosRepairItemModel mRepairItemModel;
    /**
     * Copied from the model once in onCreate and used to decide which inputs are editable. The
     * status that actually gets saved is read from the spinner instead.
     */
    private int mStatus = 0;
    private Spinner mStatusSpinner;
    private CheckBox mIsRepeatedCheckbox;
    /**
     * Maps status codes to labels in spinner order. PosRequestStatusUtility converts between
     * position and status through this map, so the spinner adapter must be built from its values
     * in the same order.
     */
    private LinkedHashMap<Integer, String> mStatusMap;

    /**
     * Lets onActivityCreated reopen the "can't save" dialog after recreation. The dialog's dismiss
     * listener clears it.
     */
    private boolean mCantSaveDialogVisible;

    /**
     * The mode flag and the user's two roles are read once, when the fragment object is
     * constructed. Later changes to those settings are not picked up by this instance.
     */
    private final boolean mBatMode = Preferences.getObj().B_BAT_MODE.get();
    private final boolean mIsBatTECH = DbPosEquipment.isBatTECH();
    private final boolean mIsBatTMR = DbPosEquipment.isBatTMR();

    /**
     * The picker is built lazily on the first tap. mDateTime holds the chosen release-date
     * correction, and null means none.
     */
    private MaterialDatePicker<Long> mDatePickerDialog;
    private Calendar mDateTime;

    private View mApprovalDateHolder;
    private View mExecutionDateHolder;
    private View mApprovalCommentHolder;
    private View mExecutionCommentHolder;
    private View mConfirmationCommentHolder;
    private Button mApprovalDate;
    private Button mExecutionDate;
    private EditText mApprovalComment;
    private EditText mExecutionComment;
    private EditText mConfirmationComment;
    private TextView mBreakageTextList;
    private TextView mAuthor;
    private TextView mAuthorCaption;

    private static final String DIALOG_TAG_DATE_PICKER = "date_picker_dialog";

    /**
     * Arguments come from newInstance and are used without a null check, so the fragment has to be
     * created with them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;

        Bundle bundle = getArguments();
        mPosId = bundle.getInt("pos_id");
        mOutletId = bundle.getLong("outlet_id");
        mWarehouseId = bundle.getString("warehouse_id");
        mReadOnly = bundle.getBoolean("read_only");

        // On first creation the model comes from the arguments and may be null for a new request.
        // After recreation the saved copy replaces it, so changes written into the model are kept.
        mRepairItemModel = (savedInstanceState == null)
                ? bundle.getParcelable(BUNDLE_POS_ITEM_MODEL)
                : savedInstanceState.getParcelable(BUNDLE_REPAIR_REQUEST_MODEL);
        // -1 marks a request with no id yet. It is used only to choose the breakage query mode
        // below.
        long requestId = mRepairItemModel == null ? -1 : mRepairItemModel.mRequestId;

        // After recreation the restored list and flags are used instead of a fresh query, so
        // breakage checks already applied are not lost.
        if (savedInstanceState != null) {
            @SuppressWarnings("unchecked")
            ArrayList<CheckBoxListValueModel> localModelsList = (ArrayList<CheckBoxListValueModel>) savedInstanceState.getSerializable(BUNDLE_CHECKED_BREAKAGES_LIST);
            mBreakagesList = localModelsList;
            mIsBreakagesListChanged = savedInstanceState.getBoolean(BUNDLE_POS_FLAG_BREAKAGE_LIST_CHANGED);
            isReleaseDateChanged = savedInstanceState.getBoolean(BUNDLE_RELEASE_DATE_CHANGED);
            if (mBatMode) {
                // The spare parts list is only written to the saved state in this mode, so it is
                // only read back in it.
                mSpareParts = (ArrayList<PosSparePartModel>) savedInstanceState.getSerializable(BUNDLE_SPARE_PART_LIST);
            }
        } else {

            // 0 - new request, 1 - editable request, 2 - read-only request
            int requestMode;
            // Example: a null model gives -1 and mode 0 even when read_only is true. An existing
            // id with read_only true gives mode 2, and without it gives mode 1.
            if (requestId == -1) requestMode = 0;
            else if (mReadOnly) requestMode = 2;
            else requestMode = 1;

            // Each cursor row becomes one checklist entry. The result is held as an ArrayList
            // because the field is later put into the saved state as a Serializable.
            mBreakagesList = (ArrayList<CheckBoxListValueModel>) MainDbProvider.queryForList(cursor ->
                            new CheckBoxListValueModel(cursor)
                    , DbPosBreakages.getBreakagesQuery(mPosId, requestId, requestMode, mOutletId));
            // The new model is created after the query, so the query still sees -1 and mode 0. The
            // model itself gets a fresh id from Counters.
            if (mRepairItemModel == null) {
                mRepairItemModel = getNewRepairModel();
            }

            if (mBatMode) {
                // Spare parts are looked up by the request id as a string; for a new model this is
                // the fresh counter id.
                mSpareParts = DbPosSpareParts.getSparePartForRequestList(String.valueOf(mRepairItemModel.mRequestId));
            }
        }

        // Falls back to 0, the status of a new request, when no model is present.
        mStatus = mRepairItemModel != null ? mRepairItemModel.mStatus : 0;
        mCantSaveDialogVisible = savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_CANT_SAVE_DIALOG_VIS_KEY);

        Logger.log(Event.PosRequestRepair, Activity.Create);
    }

    @Override
    public void setInitialSavedState(Fragment.SavedState state) {
        super.setInitialSavedState(state);
    }

    /**
     * Puts every input into the arguments so the system can recreate the fragment. The name,
     * serial and inventory values are only read back for display in onCreateView.
     */
    public static PosRequestRepairFragment newInstance(PosRepairItemModel model, int posId, long outletId, String warehouseId,
                                                       String name, String serial, String inventory, boolean readOnly) {
        PosRequestRepairFragment frg = new PosRequestRepairFragment();

        Bundle params = new Bundle();
        params.putParcelable(BUNDLE_POS_ITEM_MODEL, model);
        params.putInt("pos_id", posId);
        params.putLong("outlet_id", outletId);
        params.putString("warehouse_id", warehouseId);
        params.putString("equipment_name", name);
        params.putString("serial_number", serial);
        params.putString("inventory_number", inventory);
        params.putBoolean("read_only", readOnly);

        frg.setArguments(params);
        return frg;
    }

    /**
     * The picker returns midnight UTC of the chosen day in milliseconds. Reading year, month and
     * day in UTC and setting them on a local Calendar keeps the picked calendar day in any time
     * zone; read as local time, midnight UTC on the 5th would become the 4th west of UTC. The time
     * of day stays at the current local time, and the date-only formats used later do not show it.
     */
    public void onDateSet(Long date) {
        Calendar calendarFromPckr = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendarFromPckr.setTimeInMillis(date);

        mDateTime = Calendar.getInstance();
        mDateTime.set(calendarFromPckr.get(Calendar.YEAR), calendarFromPckr.get(Calendar.MONTH), calendarFromPckr.get(Calendar.DAY_OF_MONTH));
        // Marks the date as edited, so isDataChanged reports a change even if the same day is
        // picked again.
        isReleaseDateChanged = true;

        updateDate();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PosRequestRepair, Activity.Open);
    }

    /**
     * While this screen is in front, the host's drawers are locked when it is a ToolbarActivity;
     * onPause unlocks them again.
     */
    @Override
    public void onResume() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ToolbarActivity) {
            ((ToolbarActivity) activity).setAllDrawersLocked(true);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ToolbarActivity) {
            ((ToolbarActivity) activity).setAllDrawersLocked(false);
        }
        super.onPause();
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent and added to the container further down.
        View view = inflater.inflate(R.layout.frg_pos_repair_request, null);

        mStatusSpinner = view.findViewById(R.id.frg_pos_repair_request_status_spinner);
        mCommentEditText = view.findViewById(R.id.frg_pos_repair_request_comment);
        mModelCorrectionEditText = view.findViewById(R.id.frg_pos_repair_request_model_corection);
        mSerialNumberCorrectionEditText = view.findViewById(R.id.frg_pos_repair_request_serial_correction);
        mSPCommentEditText = view.findViewById(R.id.frg_pos_repair_request_sp_correction);
        mSPCommentEditTextHolder = view.findViewById(R.id.frg_pos_repair_request_sp_correction_holder);
        mIsRepeatedCheckbox = view.findViewById(R.id.frg_pos_repair_request_repeated_checkbox);
        mReleaseDateButton = view.findViewById(R.id.frg_pos_repair_request_date_correction);
        mReleaseDateButton.setOnClickListener(v -> changeDate());

        view.findViewById(R.id.frg_pos_repair_request_breakages).setOnClickListener(v -> showBreakagesDialog());

        // These views are bound in both modes because onApplyNewBreakages refreshes
        // mBreakageTextList whatever the mode is.
        bindBatControls(view);
        if (mBatMode) {
            TextView btnBreakages = view.findViewById(R.id.frg_pos_repair_request_breakages);
            btnBreakages.setText(R.string.label_pos_breakage_capture_bat);

            view.findViewById(R.id.frg_pos_repair_request_breakage_divider).setVisibility(View.VISIBLE);

            // In this mode the spare parts button appears only from status 40 upward, and only for
            // an existing model.
            if (mRepairItemModel != null && mRepairItemModel.mStatus >= 40) {
                Button btnSpareParts = view.findViewById(R.id.frg_pos_repair_request_spare_parts);
                btnSpareParts.setVisibility(View.VISIBLE);
                btnSpareParts.setOnClickListener(v -> showSpareParts());
            }
            // Relies on the views bound above and on a non-null model, which onCreate provides on
            // first creation. It also builds the status spinner that the plain flow builds in
            // onActivityCreated.
            initBatControls();
        }

        Button btnShowContentDialog = view.findViewById(R.id.frg_pos_repair_request_content);
        btnShowContentDialog.setOnClickListener(v -> addContent());
        // The content button follows the POS_REQUEST_ADD_CONTENT user preference.
        btnShowContentDialog.setVisibility(UserPrefs.getObj().POS_REQUEST_ADD_CONTENT.get() ? View.VISIBLE : View.GONE);

        ((TextInputLayout) view.findViewById(R.id.frg_pos_repair_request_model_corection_holder))
                .setHint(getResources().getString(mBatMode
                        ? R.string.label_pos_repairment_requests_model_correction_bat
                        : R.string.label_pos_repairment_requests_model_correction));


        container.addView(view);

        // Without a model the creation date is today and the repair date is the placeholder. With
        // a model both come from its stored strings.
        String date = mDateFormat.format(Calendar.getInstance().getTime());
        String repairment = EMPTY_DATE;
        Bundle args = requireArguments();
        String name = args.getString("equipment_name");
        String serial = args.getString("serial_number");
        String inventory = args.getString("inventory_number");
        if (mRepairItemModel != null) {
            ((TextView) view.findViewById(R.id.frg_pos_repair_request_number)).setText(String.valueOf(mRepairItemModel.mRequestId));
            date = mRepairItemModel.mCreationDate;
            repairment = mRepairItemModel.mRepairmentDate;
        }

        ((TextView) view.findViewById(R.id.frg_pos_repair_request_date)).setText(date);

        // In this mode the repaired row is hidden while no repair date is known. Otherwise the
        // date or the placeholder is shown.
        if (mBatMode && repairment.equals(EMPTY_DATE)) view.findViewById(R.id.frg_pos_repair_request_repaired_holder).setVisibility(View.GONE);
        else ((TextView) view.findViewById(R.id.frg_pos_repair_request_repaired)).setText(repairment);

        ((TextView) view.findViewById(R.id.frg_pos_repair_request_name)).setText(name);
        ((TextView) view.findViewById(R.id.frg_pos_repair_request_inventory)).setText(inventory);
        ((TextView) view.findViewById(R.id.frg_pos_repair_request_serial)).setText(serial);

        mFragmentToolbar.setTitle(R.string.label_pos_repairment_requests_dialog_caption);

        // The root view takes focus so that it receives the back key. Only ACTION_UP is handled,
        // so one press opens the back flow once.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                onNavigationBackClick();
                return true;
            }
            return false;
        });
    }

    /**
     * Runs after onCreateView, so every view field is bound here, and it fills the inputs from the
     * model and the saved state.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mIsRepeatedCheckbox.setChecked(mRepairItemModel != null && mRepairItemModel.isRepeated);
        // In this mode the repeated box is shown only when the flag is set. In the plain flow it
        // is shown only for status 0. Either way it is disabled, so it is display only.
        if (mBatMode) mIsRepeatedCheckbox.setVisibility(mRepairItemModel != null && mRepairItemModel.isRepeated ? View.VISIBLE : View.GONE);
        else mIsRepeatedCheckbox.setVisibility(mStatus == 0 ? View.VISIBLE : View.GONE);
        mIsRepeatedCheckbox.setEnabled(false);

        // Model and serial corrections can be edited only on a new request (status 0) when not
        // read-only.
        mModelCorrectionEditText.setEnabled(!mReadOnly && mStatus == 0);
        mModelCorrectionEditText.setText((mRepairItemModel != null) ? mRepairItemModel.mModelCorrection : "");

        // Example: an existing request at status 4 whose canEditComment is false still gets an
        // editable comment, unless the screen is read-only.
        boolean commentEditable = !mReadOnly && (mRepairItemModel == null || mRepairItemModel.canEditComment || mStatus == 4);
        mCommentEditText.setEnabled(commentEditable);
        mCommentEditText.setClickable(commentEditable);
        mCommentEditText.setFocusable(commentEditable);
        mCommentEditText.setText((mRepairItemModel != null) ? mRepairItemModel.mComment : "");

        mSerialNumberCorrectionEditText.setEnabled(!mReadOnly && mStatus == 0);
        mSerialNumberCorrectionEditText.setText((mRepairItemModel != null) ? mRepairItemModel.mSerialNumberCorrection : "");

        // The SP comment row is hidden in this mode. Otherwise it is shown but never editable.
        if (mBatMode) {
            mSPCommentEditTextHolder.setVisibility(View.GONE);
        } else {
            mSPCommentEditText.setEnabled(false);
            mSPCommentEditText.setText((mRepairItemModel != null) ? mRepairItemModel.mSPComment : "");
        }

        // Priority: a non-zero Julian day from the saved state, then the model's text, else null.
        // Example: model text equal to EMPTY_DATE leaves null, and text that does not parse as
        // day.month.year gives epoch zero.
        mDateTime = null;
        // 0 means no date, which is how onSaveInstanceState writes a null mDateTime.
        if (savedInstanceState != null && savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE) != 0) {
            mDateTime = new GregorianCalendar();
            mDateTime.setTime(JulianDay.julianDayToDate(savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE)));
        } else if (mRepairItemModel != null) {
            String uninstallDate = mRepairItemModel.mReleaseDateCorrection;
            if (!uninstallDate.equals(EMPTY_DATE)) {
                mDateTime = Calendar.getInstance();
                try {
                    mDateTime.setTime(mDateFormat.parse(uninstallDate));
                } catch (ParseException e) {
                    // On a parse failure the button shows the epoch date instead of the
                    // placeholder.
                    mDateTime.setTimeInMillis(0);
                }
            }
        }
        updateDate();
        // The release date can be changed only on a new request and when not read-only.
        mReleaseDateButton.setEnabled(!mReadOnly && mStatus == 0);

        // In the plain flow only status 4 lets the user pick a new status.
        final boolean isStatusEditable = !mReadOnly && mStatus == 4;

        // In the other mode the spinner and mStatusMap were already set up by initBatControls.
        if (!mBatMode) {
            // The editable spinner gets the simple map and the locked one the full map. Both go
            // through getPositionByStatus, so the current status is selected in whichever map is
            // used.
            if (isStatusEditable)
                mStatusMap = PosRequestStatusUtility.getSimpleStatusMap(requireActivity());
            else
                mStatusMap = PosRequestStatusUtility.getFullStatusMap(requireActivity());

            ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, new ArrayList<>(mStatusMap.values()));
            statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mStatusSpinner.setAdapter(statusAdapter);
            mStatusSpinner.setSelection(PosRequestStatusUtility.getPositionByStatus(mStatus, mStatusMap));
            mStatusSpinner.setEnabled(isStatusEditable);
        }

        // Reopens the can't-save dialog after recreation. Otherwise, a date picker that survived
        // recreation gets this instance's onDateSet attached, since its earlier listener belonged
        // to the old fragment.
        if (mCantSaveDialogVisible)
            showCantSaveDialog();
        else {
            MaterialDatePicker<Long> dpd = (MaterialDatePicker<Long>) getParentFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
            if (dpd != null) {
                dpd.addOnPositiveButtonClickListener(this::onDateSet);
            }
        }
    }

    /**
     * The release date is stored as a Julian day, with 0 standing for no date, which
     * onActivityCreated reads back.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable(BUNDLE_REPAIR_REQUEST_MODEL, mRepairItemModel);
        outState.putBoolean(BUNDLE_CANT_SAVE_DIALOG_VIS_KEY, mCantSaveDialogVisible);
        outState.putSerializable(BUNDLE_CHECKED_BREAKAGES_LIST, mBreakagesList);
        outState.putBoolean(BUNDLE_POS_FLAG_BREAKAGE_LIST_CHANGED, mIsBreakagesListChanged);
        outState.putBoolean(BUNDLE_RELEASE_DATE_CHANGED, isReleaseDateChanged);
        outState.putDouble(BUNDLE_UNINSTALL_DATE, mDateTime != null ? JulianDay.dateToJulianDay(mDateTime) : 0);
        if (mBatMode) {
            outState.putSerializable(BUNDLE_SPARE_PART_LIST, mSpareParts);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Called by PosBreakagesDialog through the target fragment when the user applies. It replaces
     * the whole list and marks it as changed for isDataChanged.
     */
    @Override
    public void onApplyNewBreakages(ArrayList<CheckBoxListValueModel> breakagesList) {
        mBreakagesList = breakagesList;
        mIsBreakagesListChanged = true;
        refreshBreakageTextList();
    }

    /**
     * The save action is added only when the request can be edited.
     */
    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        if (!mReadOnly) {
            MenuItemCompat.setShowAsAction(
                    menu.add(Menu.NONE, R.id.equipment_menu_action_bar_save, Menu.NONE, R.string.label_pos_save)
                            .setIcon(R.drawable._ic_ab_done), 10);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return (R.string.label_pos_repairment_requests_dialog_caption);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onNavigationBackClick();
                return true;
            case R.id.equipment_menu_action_bar_save:
                saveRequest();
                return true;
        }
        return super.onMenuItemClick(item);
    }

    /**
     * Uses the same confirm-or-leave flow as the toolbar back arrow.
     */
    @Override
    public boolean onBackPress() {
        onNavigationBackClick();
        return false;
    }

    /**
     * When editable, the user chooses between saving and leaving. OK runs saveRequest, which may
     * open the can't-save dialog and stay on screen; cancel pops without writing anything.
     */
    @Override
    protected void onNavigationBackClick() {
        if (!mReadOnly) {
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
                Logger.log(Event.PosRequestRepair, Activity.Back);
            });
            builder.show();
        } else {
            getToolbarActivity().getSupportFragmentManager().popBackStack();
            Logger.log(Event.PosRequestRepair, Activity.Back);
        }
    }

    /**
     * Opens the spare parts screen with the current list and comment. It is read-only unless
     * canEditAsTECH passes.
     */
    private void showSpareParts() {
        Intent intent = new Intent(requireActivity(), PosSparePartsActivity.class);

        intent.putExtra("PosSparePartsActivity.POS_REQUEST_TYPE", 2);
        intent.putExtra("PosSparePartsActivity.REQUEST_ID", String.valueOf(mRepairItemModel.mRequestId));
        intent.putExtra("PosSparePartsActivity.SPARE_PART_SPARE_PARTS", mSpareParts);
        intent.putExtra("PosSparePartsActivity.RO_MODE", !canEditAsTECH());
        intent.putExtra("PosSparePartsActivity.SPARE_PART_COMMENT", mRepairItemModel.additionalComment);

        // REQUEST_CODE_DUMMY must match the check in onActivityResult.
        startActivityForResult(intent, PosSparePartsActivity.REQUEST_CODE_DUMMY);
    }

    /**
     * Only RESULT_OK with a non-null list replaces the spare parts, so cancelling keeps both list
     * and comment. The comment is taken together with the list, so a null comment alongside a list
     * replaces the stored one with null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PosSparePartsActivity.REQUEST_CODE_DUMMY) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                if (data != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<PosSparePartModel> spareParts = (ArrayList<PosSparePartModel>) data.getSerializableExtra("PosSparePartsActivity.SPARE_PART_SPARE_PARTS_OUT");
                    String additionalComment = data.getStringExtra("PosSparePartsActivity.SPARE_PART_COMMENT_BACK");

                    if (spareParts != null) {
                        mSpareParts = spareParts;
                        mRepairItemModel.additionalComment = additionalComment;
                    }
                }
            }
        }
    }

    /**
     * Builds one tab entry per content type. The request's own content is always included.
     * Execution content is added when either role check passes or the status is at least 42, and
     * confirmation content when canEditAsTMR passes or the status is at least 44.
     */
    private void addContent() {
        Intent intent = new Intent(getActivity(), ContentActivity.class);

        List<EntityArg> entityArgList = new ArrayList<>();
        // The first argument is 1 only while the screen is editable and the model is at status 0.
        entityArgList.add(new EntityArg(!mReadOnly && mRepairItemModel.mStatus == 0 ? 1 : 0, String.valueOf(mRepairItemModel.mRequestId), new Integer[]{ContentTypes.PosRepairRequest.getValue()}));
        // Example: at status 44 with neither role check passing, both the execution and the
        // confirmation tabs are added, each with 0 as the first argument.
        if (canEditAsTECH() || canEditAsTMR() || mRepairItemModel.mStatus >= 42) {
            entityArgList.add(new EntityArg(canEditAsTECH() ? 1 : 0, String.valueOf(mRepairItemModel.mRequestId), new Integer[]{ContentTypes.PosRepairRequestExecution.getValue()}));
        }
        if (canEditAsTMR() || mRepairItemModel.mStatus >= 44) {
            entityArgList.add(new EntityArg(canEditAsTMR() ? 1 : 0, String.valueOf(mRepairItemModel.mRequestId), new Integer[]{ContentTypes.PosRepairRequestExecConfirm.getValue()}));
        }

        // Converted to an array for the intent extra.
        EntityArg[] entityArgs = new EntityArg[entityArgList.size()];
        entityArgList.toArray(entityArgs);
        intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET", entityArgs);
        intent.putExtra("ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS", true);

        startActivity(intent);
    }

    private void saveRequest() {
        boolean canSave = canSave();
        // A write happens only when canSave passes, the screen is editable and isDataChanged
        // reports a change. A request that passes canSave without changes just closes.
        if (canSave && !mReadOnly && isDataChanged()) {
            Logger.log(Event.PosRequestRepair, Activity.Save);

            long requestId = -1;
            int status = 0;
            if (mRepairItemModel != null) {
                requestId = mRepairItemModel.mRequestId;
                // The status is read from the spinner position mapped through mStatusMap. Without
                // a model, the id stays -1 and the status stays 0.
                status = PosRequestStatusUtility.getStatusByPosition(mStatusSpinner.getSelectedItemPosition(), mStatusMap);

                if (mBatMode) {
                    // In this mode the model itself gets the chosen status and the two comment
                    // texts before it is handed to the save call.
                    mRepairItemModel.mStatus = PosRequestStatusUtility.getStatusByPosition(mStatusSpinner.getSelectedItemPosition(), mStatusMap);
                    mRepairItemModel.executedComment = Utils.fixField(mExecutionComment.getText().toString());
                    mRepairItemModel.confirmedComment = Utils.fixField(mConfirmationComment.getText().toString());
                    // Saving at status 40 deletes this request's execution content, and saving at
                    // 42 deletes its confirmation content.
                    if (mRepairItemModel.mStatus == 40 || mRepairItemModel.mStatus == 42) {
                        DbPosRequestList.deleteIncorrectContent(String.valueOf(mRepairItemModel.mRequestId),
                                (mRepairItemModel.mStatus == 40 ? ContentTypes.PosRepairRequestExecution : ContentTypes.PosRepairRequestExecConfirm).getValue());
                    }
                }
            }

            // Example: the plain flow at status 5 gives 9, this mode at 41, 43 or 44 gives 9, and
            // anything else, such as 42, gives 2.
            int requestType = ((!mBatMode && status == 5) || (mBatMode && Arrays.asList(41, 43, 44).contains(status)))
                    ? 9
                    : 2;

            // Breakages go in as a string built from the checked entries. The release date goes in
            // as year-month-day, or null when none was chosen.
            DbPosRepairs.saveRepairRequest(mOutletId, mWarehouseId, mPosId, requestId,
                    Utils.fixField(mCommentEditText.getText().toString().trim()),
                    status,
                    CheckBoxListValueModel.toStringFromChecked(mBreakagesList),
                    Utils.fixField(mModelCorrectionEditText.getText().toString().trim()),
                    Utils.fixField(mSerialNumberCorrectionEditText.getText().toString().trim()),
                    mDateTime == null ? null : mDateFormat2.format(mDateTime.getTime()),
                    requestType,
                    mRepairItemModel, mSpareParts);

            getToolbarActivity().getSupportFragmentManager().popBackStack();
        } else if (!canSave) {
            showCantSaveDialog();
        } else {
            getToolbarActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void showBreakagesDialog() {
        // Only onApplyNewBreakages sets the changed flag, so closing the dialog without applying
        // keeps any earlier applied change.
        ArrayList<CheckBoxListValueModel> breakagesList = mBreakagesList;
        // && binds tighter than ||, so the dialog is read-only when the screen is read-only, or
        // when a model exists and its canDelete is false.
        boolean isReadOnly = mReadOnly || mRepairItemModel != null && !mRepairItemModel.canDelete;
        PosBreakagesDialog posBreakagesDialog = PosBreakagesDialog.newInstance(breakagesList, isReadOnly);
        // The target fragment lets the dialog call onApplyNewBreakages on this instance.
        posBreakagesDialog.setTargetFragment(this, 0);
        posBreakagesDialog.show(requireActivity().getSupportFragmentManager(), null);
    }

    /**
     * Returns true only when both content preferences are on and the content for the selected
     * status is missing. Status 0 checks the request's own content, 42 or 43 checks execution
     * content when canEditAsTECH passes, and 44 or 45 checks confirmation content when
     * canEditAsTMR passes. Example: status 42 for a user who is not the technician role falls to
     * the last branch, which needs 44 or 45, so the result is false.
     */
    private boolean isObligatoryContentAbsent() {
        int status = PosRequestStatusUtility.getStatusByPosition(mStatusSpinner.getSelectedItemPosition(), mStatusMap);

        return UserPrefs.getObj().POS_REQUEST_ADD_CONTENT.get()
                && UserPrefs.getObj().POS_REQUEST_PHOTO_REQUIRED.get()
                && (status == 0
                ? !DbPosRequestList.hasContent(String.valueOf(mRepairItemModel.mRequestId), ContentTypes.PosRepairRequest.getValue())
                : (canEditAsTECH()
                && (status == 42 || status == 43)
                ? !DbPosRequestList.hasContent(String.valueOf(mRepairItemModel.mRequestId), ContentTypes.PosRepairRequestExecution.getValue())
                : (canEditAsTMR()
                && (status == 44 || status == 45)
                && !DbPosRequestList.hasContent(String.valueOf(mRepairItemModel.mRequestId), ContentTypes.PosRepairRequestExecConfirm.getValue()))));
    }

    /**
     * Repeats the checks behind canSave to name what is missing, then shows the list after the
     * required-fields label, separated by commas.
     */
    private void showCantSaveDialog() {
        List<String> emptyFields = new ArrayList<>();
        // A breakage is named only when the list has entries and none are checked. This applies in
        // the plain flow, and in the other mode only at status 0.
        if ((!mBatMode || mRepairItemModel.mStatus == 0)
                && mBreakagesList.size() != 0 && mBreakagesList.stream().noneMatch(model -> model.mChecked)) {
            emptyFields.add(getString(mBatMode ? R.string.label_pos_breakage_capture_bat : R.string.label_pos_breakage_capture));
        }
        // At status 45 this check reads the confirmation comment stored in the model, while
        // canSave reads the text field.
        if (mBatMode && mRepairItemModel != null
                && PosRequestStatusUtility.getStatusByPosition(mStatusSpinner.getSelectedItemPosition(), mStatusMap) == 45
                && TextUtils.isEmpty(mRepairItemModel.confirmedComment)) {
            emptyFields.add(getString(R.string.label_pos_request_confirmation_comment));
        }
        if (isObligatoryContentAbsent()) {
            emptyFields.add(getString(R.string.label_content));
        }
        String message = getString(R.string.label_pos_required_fields) + " " + TextUtils.join(", ", emptyFields);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded);
        builder.setTitle(R.string.c_msg_attention);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.label_ok, null);
        builder.setOnDismissListener(dialog -> mCantSaveDialogVisible = false);
        builder.show();
        // Set after show so it is true while the dialog is open; the dismiss listener resets it.
        mCantSaveDialogVisible = true;
    }

    /**
     * The picker is built once per instance, preselecting the current release date or today. Later
     * taps reuse it, so the preselected day does not follow later picks.
     */
    private void changeDate() {
        if (mDatePickerDialog == null) {
            Calendar calendar = mDateTime == null ? Calendar.getInstance() : mDateTime;
            mDatePickerDialog = MaterialDatePicker.Builder.datePicker().setTitleText(R.string.select_date)
                    .setSelection(Utils.getTimeForSelection(calendar))
                    .build();
            mDatePickerDialog.addOnPositiveButtonClickListener(this::onDateSet);
        }
        // The isAdded check keeps a second tap from showing the same picker twice.
        if (mDatePickerDialog != null && !mDatePickerDialog.isAdded()) {
            mDatePickerDialog.show(requireActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
        }
    }

    /**
     * Shows the release date with abbreviated weekday and month in the device locale, or the
     * placeholder when none is set.
     */
    private void updateDate() {
        if (mDateTime != null) {
            String dateString = DateUtils.formatDateTime(getActivity(), mDateTime.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
            mReleaseDateButton.setText(dateString);
        } else {
            mReleaseDateButton.setText(EMPTY_DATE);
        }
    }

    /**
     * The checks run in a fixed order. In this mode, status 45 needs a non-empty confirmation
     * comment, and any other non-zero status passes without the breakage check. Next, missing
     * obligatory content blocks saving. Last, at least one breakage must be checked, unless the
     * list is empty. Example: three entries with none checked gives false, while an empty list
     * gives true.
     */
    private boolean canSave() {
        if (mBatMode && mRepairItemModel != null) {
            int status = PosRequestStatusUtility.getStatusByPosition(mStatusSpinner.getSelectedItemPosition(), mStatusMap);
            String confirmComment = Utils.fixField(mConfirmationComment.getText().toString());
            if (status == 45 && TextUtils.isEmpty(confirmComment)) {
                return false;
            }

            if (status != 0) return true;
        }
        if (UserPrefs.getObj().POS_REQUEST_ADD_CONTENT.get()
                && mRepairItemModel != null
                && isObligatoryContentAbsent()) {
            return false;
        }

        for (CheckBoxListValueModel model: mBreakagesList) {
            if (model.mChecked) return true;
        }

        return mBreakagesList.size() == 0;
    }

    /**
     * In this mode a change is always reported, so every permitted save writes. Otherwise a change
     * means applied breakages, no model, or a difference in any of: the trimmed model correction,
     * serial correction or comment, the spinner status, or the release date flag. Example: adding
     * only trailing spaces to the comment counts as no change.
     */
    private boolean isDataChanged() {
        int status = PosRequestStatusUtility.getStatusByPosition(mStatusSpinner.getSelectedItemPosition(), mStatusMap);

        if (mIsBreakagesListChanged || mBatMode
                || (mRepairItemModel == null || !(mRepairItemModel.mModelCorrection.equals(mModelCorrectionEditText.getText().toString().trim()) &&
                mRepairItemModel.mSerialNumberCorrection.equals(mSerialNumberCorrectionEditText.getText().toString().trim()) &&
                mRepairItemModel.mComment.equals(mCommentEditText.getText().toString().trim()) &&
                status == mRepairItemModel.mStatus &&
                !isReleaseDateChanged)))

            return true;

        return false;
    }

    /**
     * Joins the labels of the checked entries with a comma and a line break. With nothing checked
     * the text becomes empty.
     */
    private void refreshBreakageTextList() {
        String breakageTextList = mBreakagesList.stream()
                    .filter(model -> model.mChecked)
                    .map(model -> model.filterValue)
                    .collect(Collectors.joining(",\n"));

        mBreakageTextList.setText(breakageTextList);
    }

    /**
     * Passes for a technician-role user on an editable screen at status 40, or at 42 or 43 when
     * the model's canEdit is true. Example: status 42 with canEdit false fails.
     */
    private boolean canEditAsTECH() {
        return !mReadOnly && mIsBatTECH && (
                mRepairItemModel.mStatus == 40 ||
                        mRepairItemModel.canEdit && (
                                mRepairItemModel.mStatus == 42 ||
                                        mRepairItemModel.mStatus == 43
                        )
        );
    }

    /**
     * Passes at status 42 whatever canEdit is, or at 44 or 45 when canEdit is true. At 42 a user
     * holding both roles passes both checks.
     */
    private boolean canEditAsTMR() {
        return !mReadOnly && mIsBatTMR && (
                mRepairItemModel.mStatus == 42 ||
                        mRepairItemModel.canEdit && (
                                mRepairItemModel.mStatus == 44 ||
                                        mRepairItemModel.mStatus == 45
                        )
        );
    }

    /**
     * Looks up the mode-specific views. The holders start hidden unless initBatControls reveals
     * them.
     */
    private void bindBatControls(View view) {
        mApprovalDateHolder = view.findViewById(R.id.frg_pos_request_approval_date_holder);
        mExecutionDateHolder = view.findViewById(R.id.frg_pos_request_execution_date_holder);
        mApprovalCommentHolder = view.findViewById(R.id.frg_pos_request_approval_comment_holder);
        mExecutionCommentHolder = view.findViewById(R.id.frg_pos_request_execution_comment_holder);
        mConfirmationCommentHolder = view.findViewById(R.id.frg_pos_request_confirmation_comment_holder);

        mApprovalDate = view.findViewById(R.id.frg_pos_request_approval_date);
        mExecutionDate = view.findViewById(R.id.frg_pos_request_execution_date);
        mApprovalComment = view.findViewById(R.id.frg_pos_request_approval_comment);
        mExecutionComment = view.findViewById(R.id.frg_pos_request_execution_comment);
        mConfirmationComment = view.findViewById(R.id.frg_pos_request_confirmation_comment);

        mBreakageTextList = view.findViewById(R.id.frg_pos_repair_request_breakage_list);
        mAuthor = view.findViewById(R.id.frg_pos_request_author);
        mAuthorCaption = view.findViewById(R.id.frg_pos_request_author_caption);
    }

    /**
     * The spinner can only be changed when either role check passes. The map comes from the role
     * flags and the current status, and the current status is then selected in it.
     */
    private void initBatControls() {
        mStatusSpinner.setEnabled(canEditAsTECH() || canEditAsTMR());

        mStatusMap = PosRequestStatusUtility.getBatStatusMap(requireActivity(), canEditAsTECH(), canEditAsTMR(), mRepairItemModel.mStatus, 4);

        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, new ArrayList<>(mStatusMap.values()));
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStatusSpinner.setAdapter(statusAdapter);
        mStatusSpinner.setSelection(PosRequestStatusUtility.getPositionByStatus(mRepairItemModel.mStatus, mStatusMap));

        mBreakageTextList.setVisibility(View.VISIBLE);
        refreshBreakageTextList();

        // The author's name and its caption are shown only to technician-role users.
        if (mIsBatTECH) {
            mAuthor.setVisibility(View.VISIBLE);
            mAuthor.setText(mRepairItemModel.authorName);
            mAuthorCaption.setVisibility(View.VISIBLE);
        }

        // The approval rows appear once an approval date exists and are always shown disabled.
        if (mRepairItemModel.approvedDate != null) {
            mApprovalDateHolder.setVisibility(View.VISIBLE);
            mApprovalCommentHolder.setVisibility(View.VISIBLE);
            mApprovalDate.setEnabled(false);
            mApprovalComment.setEnabled(false);

            mApprovalDate.setText(getFormattedDate(mRepairItemModel.approvedDate));
            mApprovalComment.setText(!TextUtils.isEmpty(mRepairItemModel.approvedComment) ? mRepairItemModel.approvedComment : "");
        }

        // The execution date is shown, disabled, only to users with the TMR role and only once an
        // execution date exists.
        if (mRepairItemModel.executedDate != null && DbPosEquipment.isBatTMR()) {
            mExecutionDateHolder.setVisibility(View.VISIBLE);
            mExecutionDate.setEnabled(false);
            mExecutionDate.setText(getFormattedDate(mRepairItemModel.executedDate));
        }

        // Both comments are filled even while their holders stay hidden, so saveRequest and
        // canSave read the stored text rather than an empty field.
        mExecutionComment.setText(!TextUtils.isEmpty(mRepairItemModel.executedComment) ? mRepairItemModel.executedComment : "");
        mConfirmationComment.setText(!TextUtils.isEmpty(mRepairItemModel.confirmedComment) ? mRepairItemModel.confirmedComment : "");
        // The execution comment is visible to either editing role but editable only through
        // canEditAsTECH. The confirmation comment below is visible and editable only through
        // canEditAsTMR.
        if (canEditAsTECH() || canEditAsTMR()) {
            mExecutionCommentHolder.setVisibility(View.VISIBLE);
            mExecutionComment.setEnabled(canEditAsTECH());
        }

        if (canEditAsTMR()) {
            mConfirmationCommentHolder.setVisibility(View.VISIBLE);
            mConfirmationComment.setEnabled(true);

        }
    }

    /**
     * Converts a Julian day to a local date in the same style as updateDate. Null gives an empty
     * string.
     */
    private String getFormattedDate(Double julianDay) {
        String dateFormatted = "";
        if (julianDay != null) {
            Calendar calendar = Calendar.getInstance();
            Date date = JulianDay.julianDayToDate(julianDay);
            calendar.setTime(date);
            dateFormatted = DateUtils.formatDateTime(getActivity(), calendar.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        }

        return dateFormatted;
    }

    /**
     * Defaults for a new request: status 0, a fresh id from Counters, today as the creation date
     * and every permission flag true. The date fields hold EMPTY_DATE, so the equals checks in
     * onCreateView and onActivityCreated treat them as absent.
     */
    private PosRepairItemModel getNewRepairModel() {
        PosRepairItemModel model = new PosRepairItemModel();
        model.mStatus = 0;
        model.mRequestId = Counters.getNewVisitId();
        model.mCreationDate = mDateFormat.format(Calendar.getInstance().getTime());
        model.mRepairmentDate = EMPTY_DATE;
        model.mComment = "";
        model.canEdit = true;
        model.canEditStatus = true;
        model.canEditComment = true;
        model.canDelete = true;
        model.mModelCorrection = "";
        model.mSerialNumberCorrection = "";
        model.mReleaseDateCorrection = EMPTY_DATE;
        model.mSPComment = "";
        model.isRepeated = false;
        model.authorName = DbMobileModuleUser.getMerchName();
        return model;
    }
}
