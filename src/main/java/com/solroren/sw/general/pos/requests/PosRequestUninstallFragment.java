/*
 * Shows and edits one POS deinstall request. onCreate loads the request model, either by request
 * id or by outlet and POS id. In BAT mode it also loads the work-type checklist. onCreateView
 * binds the views, fills the warehouse and reason spinners and, in BAT mode, builds the status
 * spinner and role-dependent fields. onActivityCreated copies the model's name, comment and date
 * into the form. Saving copies the form back into the shared mRequestModel, writes it through
 * DbPosRequestForDeinstall.set and pops the back stack, but only after canSave accepts the input.
 * The status spinner changes mRequestModel directly, and canEditAsTECH and canEditAsTMR read that
 * changed status, so field access depends on the status currently picked.
 */
package com.solroren.sw.general.pos.requests;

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
import com.solroren.sw.general.pos.requests.db.DbPosRequestForDeinstall;
import com.solroren.sw.general.pos.requests.db.DbPosRequestList;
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
 * Implements the breakages dialog's callback so that the edited work-type list opened by
 * showWorkTypesDialog comes back through onApplyNewBreakages.
 */
public class PosRequestUninstallFragment extends ToolbarFragment implements PosBreakagesDialog.IOnApplyNewBreakages {
    private static final String DIALOG_TAG_DATE_PICKER = "date_picker_dialog";
    /**
     * Saved-state key for the chosen expected date, stored as a Julian day. The value 0 stands for
     * no date.
     */
    private static final String BUNDLE_UNINSTALL_DATE = "uninstall_date";
    private static final String BUNDLE_CHECKED_WORK_TYPES_LIST = "BUNDLE_CHECKED_WORK_TYPES_LIST";
    private static final String BUNDLE_REQUEST_MODEL = "BUNDLE_REQUEST_MODEL";

    private Button mExpectedDateButton;
    private TextView mNameView;
    private EditText mCommentEditText;
    private Spinner mWarehouseSpinner;
    private Spinner mReasonSpinner;
    /**
     * Maps status code to label in insertion order, and the status spinner's positions follow that
     * order. The map is built only in BAT mode when the status is above 1. Its null check decides
     * whether the status is read from the spinner or from the model.
     */
    private LinkedHashMap<Integer, String> mStatusMap;
    private View llDateContainer;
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
    private TextView mAuthor;
    private TextView mAuthorCaption;

    private DbPosRequestForDeinstall.PosRequestForDeinstallModel mRequestModel;
    /**
     * Filled from the EDIT_MODEL argument. When true, the save menu item is hidden, back pops
     * without asking, and the fields and content tabs open locked.
     */
    private boolean mReadOnly;
    private String mPosName;
    /**
     * Expected date in local time, or null until one is known. canSave requires it unless the
     * return-date row is hidden by the user preference.
     */
    private Calendar mDateTime;
    /**
     * Built lazily on the first date tap and then reused. After recreation it is null again, and
     * any restored picker is found by its tag instead.
     */
    private MaterialDatePicker<Long> mDatePickerDialog;
    /**
     * Both role flags are computed once when the fragment is constructed, so a role change only
     * takes effect on a new fragment.
     */
    private final boolean mBatMode = Preferences.getObj().B_BAT_MODE.get();
    private final boolean mIsBatTECH = DbPosEquipment.isBatTECH();
    private final boolean mIsBatTMR = DbPosEquipment.isBatTMR();
    /**
     * Loaded only in BAT mode and otherwise left null. saveRequest passes it to
     * toStringFromChecked in both modes.
     */
    private ArrayList<CheckBoxListValueModel> mWorkTypes;


    /**
     * Uses the same argument keys that onCreate reads. requestId may be null, in which case
     * onCreate looks the request up by outlet and POS id.
     */
    public static PosRequestUninstallFragment newInstance(long olId, String requestId, int posId, String posName, boolean editMode) {
        PosRequestUninstallFragment fragment = new PosRequestUninstallFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("PosRelocationRequestActivity.OUTLET_ID", olId);
        bundle.putString("PosRelocationRequestActivity.REQUEST_ID", requestId);
        bundle.putInt("PosRelocationRequestActivity.POS_ID", posId);
        bundle.putString("PosRelocationRequestActivity.POS_NAME", posName);
        bundle.putBoolean("PosRelocationRequestActivity.EDIT_MODEL", editMode);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;

        Bundle bundle = requireArguments();
        long olId = bundle.getLong("PosRelocationRequestActivity.OUTLET_ID");
        String requestId = bundle.getString("PosRelocationRequestActivity.REQUEST_ID");
        mReadOnly = bundle.getBoolean("PosRelocationRequestActivity.EDIT_MODEL");
        int posId = bundle.getInt("PosRelocationRequestActivity.POS_ID");
        mPosName = bundle.getString("PosRelocationRequestActivity.POS_NAME");

        // A model restored from saved state takes precedence, so edits held only in the model
        // survive recreation. An example is a status picked in the spinner, since the listener
        // writes it into the model.
        if (savedInstanceState != null) {
            mRequestModel = (DbPosRequestForDeinstall.PosRequestForDeinstallModel) savedInstanceState.getSerializable(BUNDLE_REQUEST_MODEL);
        } else {
            mRequestModel = requestId != null ? DbPosRequestForDeinstall.get(requestId) : DbPosRequestForDeinstall.get(olId, posId);
        }

        if (mBatMode) {
            if (savedInstanceState != null) {
                mWorkTypes = (ArrayList<CheckBoxListValueModel>) savedInstanceState.getSerializable(BUNDLE_CHECKED_WORK_TYPES_LIST);
            } else {
                // 0 - new request, 1 - existing editable request, 2 - existing read-only request
                int queryMode = requestId != null ? mReadOnly ? 2 : 1 : 0;
                // The nested ternary reads as requestId != null ? (mReadOnly ? 2 : 1) : 0. For
                // example, with a null requestId the mode is 0 whatever mReadOnly is, and with
                // requestId set and mReadOnly false the mode is 1.
                mWorkTypes = (ArrayList<CheckBoxListValueModel>) MainDbProvider.queryForList(CheckBoxListValueModel::new, DbPosBreakages.getWorkTypesQuery(2, requestId, queryMode, olId));
            }
        }

        Logger.log(Event.PosRequestUninstall, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent and attached to the container further down.
        View v = inflater.inflate(R.layout.frg_pos_request_uninstall, null);

        llDateContainer = v.findViewById(R.id.llDateContainer);
        mNameView = v.findViewById(R.id.frg_pos_request_uninstall_name);
        mCommentEditText = v.findViewById(R.id.frg_pos_request_uninstall_comment);
        mExpectedDateButton = v.findViewById(R.id.frg_pos_request_uninstall_date);
        mWarehouseSpinner = v.findViewById(R.id.frg_pos_request_uninstall_warehouse);
        mReasonSpinner = v.findViewById(R.id.frg_pos_request_uninstall_reason);
        mExpectedDateButton.setOnClickListener(view -> changeDate());
        Button batWorkTypes = v.findViewById(R.id.frg_pos_request_uninstall_work_types);
        Button addContentIndicator = v.findViewById(R.id.frg_pos_request_uninstall_content_indicator);
        addContentIndicator.setOnClickListener(view -> addContent());
        // The content button is visible only when the POS_REQUEST_ADD_CONTENT preference is set.
        addContentIndicator.setVisibility((boolean) UserPrefs.getObj().POS_REQUEST_ADD_CONTENT.get() ? View.VISIBLE : View.GONE);
        if (UserPrefs.getObj().HIDE_RETURN_DATE_POS_REQUESTS.get()) {
            llDateContainer.setVisibility(View.GONE);
        }

        this.populateSpinner();
        // Locking the fields is posted 100 ms ahead rather than run here. Until it runs, a locked
        // request's fields still accept input.
        mWarehouseSpinner.postDelayed(this::updateViewState, 100);
        container.addView(v);

        // Runs in every mode, not only BAT. canSave reads mConfirmationComment and the status
        // fields unconditionally, so they must be bound even when their holders stay hidden.
        bindBatControls(v);
        if (mBatMode) {
            View posReasonHolder = v.findViewById(R.id.frg_pos_request_uninstall_reason_holder);
            posReasonHolder.setVisibility(View.GONE);
            View divider = v.findViewById(R.id.frg_pos_request_uninstall_work_type_divider);
            divider.setVisibility(View.VISIBLE);
            batWorkTypes.setVisibility(View.VISIBLE);

            batWorkTypes.setOnClickListener(view -> showWorkTypesDialog());
            // Needs mRequestModel, which onCreate loaded, and the views bound just above.
            initBatControls();
        }

        mFragmentToolbar.setTitle(R.string.label_pos_request_for_deinstall);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mNameView.setText(mPosName);
        // The model's date is applied first. A nonzero date from saved state then replaces it, so
        // a date picked before recreation wins.
        mCommentEditText.setText(mRequestModel.comment);
        if (mRequestModel.expectedDate != null) {
            mDateTime = Calendar.getInstance();
            mDateTime.setTime(JulianDay.julianDayToDate(mRequestModel.expectedDate));
            updateDate();
        }

        if (savedInstanceState != null) {
            // The 0 sentinel comes from onSaveInstanceState when mDateTime was null, so in that
            // case the model's date is kept.
            if (savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE) != 0) {
                mDateTime = new GregorianCalendar();
                mDateTime.setTime(JulianDay.julianDayToDate(savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE)));
                updateDate();
            }

            // A picker that the fragment manager restores keeps none of the lambda listeners added
            // before recreation. Without re-attaching onDateSet, the date chosen after a rotation
            // would be lost.
            MaterialDatePicker<Long> dialog = (MaterialDatePicker<Long>) getParentFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
            if (dialog != null) {
                dialog.addOnPositiveButtonClickListener(selection -> {
                    onDateSet(selection);
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PosRequestUninstall, Activity.Open);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_request_uninstall;
    }

    @Override
    public void onResume() {
        FragmentActivity activity = getActivity();
        // Drawers are locked while this form is in front and unlocked again in onPause, so the
        // pair must stay symmetric.
        if (activity instanceof ToolbarActivity)
            ((ToolbarActivity) activity).setAllDrawersLocked(true);
        super.onResume();
    }

    @Override
    public void onPause() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ToolbarActivity)
            ((ToolbarActivity) activity).setAllDrawersLocked(false);
        super.onPause();
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateToolbarMenu(menu, menuInflater);
        // No save action is added for read-only requests. A request with canEdit false can still
        // reach saveRequest from the menu unless mReadOnly is set.
        if (!mReadOnly) {
            MenuItemCompat.setShowAsAction(menu.add(0, R.id.equipment_menu_action_bar_save, 0, R.string.label_pos_save).setIcon(R.drawable._ic_ab_done), 10); // SHOW_AS_ACTION_ALWAYS | SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
        }
    }

    @Override
    public boolean onBackPress() {
        // Hardware back follows the same path as the toolbar arrow: a direct pop, or a
        // save-or-discard prompt.
        onNavigationBackClick();
        return false;
    }

    @Override
    protected void onNavigationBackClick() {
        // Leaves without a prompt when nothing can be edited. Otherwise OK runs saveRequest, which
        // pops only when validation passes and otherwise keeps the form open with the
        // required-fields dialog. Cancel discards the changes by popping.
        if (mReadOnly || !mRequestModel.canEdit) {
            getToolbarActivity().getSupportFragmentManager().popBackStack();
            Logger.log(Event.PosRequestUninstall, Activity.Back);
        } else {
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
            });
            builder.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onNavigationBackClick();
                return true;
            case R.id.equipment_menu_action_bar_save:
                saveRequest();
                return true;
            default:
                return super.onMenuItemClick(menuItem);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores 0 when no date was chosen, and onActivityCreated treats 0 as absent.
        outState.putDouble(BUNDLE_UNINSTALL_DATE, mDateTime != null ? JulianDay.dateToJulianDay(mDateTime) : 0);
        outState.putSerializable(BUNDLE_REQUEST_MODEL, mRequestModel);
        if (mBatMode) {
            outState.putSerializable(BUNDLE_CHECKED_WORK_TYPES_LIST, mWorkTypes);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds one content tab per entity type. The first argument of EntityArg is 1 only for the
     * role and status that may edit that tab. For example, a TMR user with canEdit true on status
     * 44 gets the request tab with 0, the execution tab with 0 because 44 >= 42, and the
     * confirmation tab with 1.
     */
    private void addContent() {
        Intent intent = new Intent(getActivity(), ContentActivity.class);
        List<EntityArg> arrayList = new ArrayList<>();
        // The request tab is always present and gets 1 only when the form is writable and the
        // status is 1.
        arrayList.add(new EntityArg(mReadOnly || mRequestModel.requestStatus != 1 ? 0 : 1, mRequestModel.requestId, new Integer[]{ContentTypes.PosDeinstallRequest.getValue()}));

        // The execution tab appears for a user who can edit as TECH or TMR, or for any status from
        // 42 upward.
        if (canEditAsTECH() || canEditAsTMR() || mRequestModel.requestStatus >= 42) {
            arrayList.add(new EntityArg(canEditAsTECH() ? 1 : 0, mRequestModel.requestId, new Integer[]{ContentTypes.PosDeinstallRequestExecution.getValue()}));
        }

        // The confirmation tab appears for a TMR editor or for any status from 44 upward.
        if (canEditAsTMR() || mRequestModel.requestStatus >= 44) {
            arrayList.add(new EntityArg(canEditAsTMR() ? 1 : 0, mRequestModel.requestId, new Integer[]{ContentTypes.PosDeinstallRequestExecConfirm.getValue()}));
        }

        EntityArg[] entityArgs = new EntityArg[arrayList.size()];
        arrayList.toArray(entityArgs);
        intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET", entityArgs);
        // Tabs are shown even when they have no content yet.
        intent.putExtra("ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS", true);
        startActivity(intent);
    }

    /**
     * Validates first. Then the warehouse, date, BAT status and comments, or the non-BAT reason,
     * go into mRequestModel, which is persisted together with the checked work types before
     * leaving the screen.
     */
    private void saveRequest() {
        if (canSave()) {
            Logger.log(Event.PosRequestUninstall, Activity.Save);
            // The warehouse id is taken from the item at the selected position. canSave has
            // already required a position above 0.
            mRequestModel.posWId = ((SpinnerItemModel) mWarehouseSpinner.getAdapter().getItem(mWarehouseSpinner.getSelectedItemPosition())).mId;
            mRequestModel.expectedDate = JulianDay.dateToJulianDay(mDateTime);
            if (mBatMode) {
                // The same status choice as canSave: the spinner value when the map exists,
                // otherwise the model's own status.
                mRequestModel.requestStatus = mStatusMap != null ? PosRequestStatusUtility.getStatusByPosition(mStatusSpinner.getSelectedItemPosition(), mStatusMap) : mRequestModel.requestStatus;
                mRequestModel.executedComment = Utils.fixField(mExecutionComment.getText().toString());
                mRequestModel.confirmedComment = Utils.fixField(mConfirmationComment.getText().toString());
                // In BAT mode the reason row is hidden, so the reason is stored as 0.
                mRequestModel.reason = 0;

                // Status 40 removes content of the execution type, and status 42 removes content
                // of the confirmation type. This matches the listener, which clears the execution
                // fields at 40 and the confirmation comment at 42.
                if (mRequestModel.requestStatus == 40 || mRequestModel.requestStatus == 42) {
                    ContentTypes contentType = mRequestModel.requestStatus == 40 ?
                            ContentTypes.PosDeinstallRequestExecution : ContentTypes.PosDeinstallRequestExecConfirm;
                    DbPosRequestList.deleteIncorrectContent(mRequestModel.requestId, contentType.getValue());
                }
            } else {
                // The reason id is held as a string in the spinner item and parsed here into an
                // Integer.
                mRequestModel.reason = Integer.valueOf(((SpinnerItemModel) mReasonSpinner.getAdapter().getItem(mReasonSpinner.getSelectedItemPosition())).mId);
            }
            mRequestModel.comment = Utils.fixField(mCommentEditText.getText().toString());
            DbPosRequestForDeinstall.set(mRequestModel, CheckBoxListValueModel.toStringFromChecked(mWorkTypes));
            getToolbarActivity().getSupportFragmentManager().popBackStack();
        } else {
            showCantSaveDialog();
        }
    }

    private void populateSpinner() {
        // The warehouse list is built from the customer id of the request's outlet.
        mWarehouseSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbPosWarehouses.createPosWarehouseList(DbOutlets.getCustId(mRequestModel.olId))));
        if (mRequestModel.posWId != null) {
            updateSpinnerSelection(mWarehouseSpinner, mRequestModel.posWId);
        }

        mReasonSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbPosReasons.createPosDeinstallReasonList()));
        // Position 0 is the default, and canSave treats it as no reason chosen.
        mReasonSpinner.setSelection(0);
        if (mRequestModel.reason != null) {
            updateSpinnerSelection(mReasonSpinner, String.valueOf(mRequestModel.reason));
        }
    }

    /**
     * Locks the four basic fields when the request is not editable, when it is opened read-only,
     * or in BAT mode for any status other than 1. For example, in BAT mode at status 42 with
     * canEdit true the fields still lock.
     */
    private void updateViewState() {
        if (!mRequestModel.canEdit || mReadOnly || mBatMode && mRequestModel.requestStatus != 1) {
            mCommentEditText.setEnabled(false);
            mExpectedDateButton.setEnabled(false);
            mWarehouseSpinner.setEnabled(false);
            mReasonSpinner.setEnabled(false);
        }
    }

    /**
     * All conditions must hold: a warehouse picked, a date set or hidden, a reason picked outside
     * BAT mode, and any required content present. In BAT mode at status 45 a non-empty
     * confirmation comment is also needed. For example, BAT mode at status 45 with an empty
     * comment fails even when everything else is filled.
     */
    private boolean canSave() {
        int status = mStatusMap != null ? PosRequestStatusUtility.getStatusByPosition(mStatusSpinner.getSelectedItemPosition(), mStatusMap) : mRequestModel.requestStatus;
        String confirmComment = Utils.fixField(mConfirmationComment.getText().toString());

        // Position 0 of each spinner counts as nothing selected.
        return mWarehouseSpinner.getSelectedItemPosition() > 0 && (mDateTime != null || UserPrefs.getObj().HIDE_RETURN_DATE_POS_REQUESTS.get())
                && (mBatMode || mReasonSpinner.getSelectedItemPosition() > 0) && !isObligatoryContentAbsent()
                && (!mBatMode || status != 45 || !TextUtils.isEmpty(confirmComment));
    }

    /**
     * Content is mandatory only when both the add-content and photo-required preferences are on.
     * Status 1 is checked first whatever the role. Execution content is checked for a TECH editor
     * at 42 or 43, and confirmation content for a TMR editor at 44 or 45. Every other case returns
     * false.
     */
    private boolean isObligatoryContentAbsent() {
        int status = mStatusMap != null ? PosRequestStatusUtility.getStatusByPosition(mStatusSpinner.getSelectedItemPosition(), mStatusMap) : mRequestModel.requestStatus;
        if (UserPrefs.getObj().POS_REQUEST_ADD_CONTENT.get() && UserPrefs.getObj().POS_REQUEST_PHOTO_REQUIRED.get()) {
            if (status == 1) {
                return !DbPosRequestList.hasContent(mRequestModel.requestId, ContentTypes.PosDeinstallRequest.getValue());
            } else if (canEditAsTECH() && (status == 42 || status == 43)) {
                return !DbPosRequestList.hasContent(mRequestModel.requestId, ContentTypes.PosDeinstallRequestExecution.getValue());
            } else if (canEditAsTMR() && (status == 44 || status == 45)) {
                return !DbPosRequestList.hasContent(mRequestModel.requestId, ContentTypes.PosDeinstallRequestExecConfirm.getValue());
            }
        }
        return false;
    }

    /**
     * Lists the fields that can be mandatory under the current settings, not only the ones that
     * are empty. The warehouse is always listed, the date unless hidden, the reason outside BAT
     * mode, and content only when isObligatoryContentAbsent reports it missing.
     */
    private void showCantSaveDialog() {
        List<String> elements = new ArrayList<>();
        elements.add(getString(R.string.label_pos_warehouse));
        if (!UserPrefs.getObj().HIDE_RETURN_DATE_POS_REQUESTS.get()) {
            elements.add(getString(R.string.label_pos_expected_date));
        }
        if (!mBatMode) {
            elements.add(getString(R.string.label_pos_deinstall_reason));
        }
        if (mBatMode && mRequestModel.requestStatus == 45 && TextUtils.isEmpty(mRequestModel.confirmedComment)) {
            elements.add(getString(R.string.label_pos_request_confirmation_comment));
        }
        if (isObligatoryContentAbsent()) {
            elements.add(getString(R.string.label_content));
        }
        String requiredElements = TextUtils.join(", ", elements);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded);
        builder.setTitle(R.string.c_msg_attention);
        // Html.fromHtml returns a Spanned. Formatting it with %s turns it back into plain text, so
        // any markup is dropped from the message.
        builder.setMessage(String.format("%s\n%s", getString(R.string.label_pos_required_fields), Html.fromHtml(requiredElements)));
        builder.setPositiveButton(R.string.label_ok, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * The picker opens on mDateTime, or on today when none is set.
     */
    private void changeDate() {
        if (mDatePickerDialog == null) {
            Calendar calendar = mDateTime == null ? Calendar.getInstance() : mDateTime;
            mDatePickerDialog =
                    MaterialDatePicker.Builder.datePicker()
                            .setTitleText(R.string.select_date)
                            .setSelection(Utils.getTimeForSelection(calendar))
                            .build();
            mDatePickerDialog.addOnPositiveButtonClickListener(selection -> {
                onDateSet(selection);
            });
        }

        // The isAdded guard keeps a second tap from showing a dialog fragment that is already
        // added, which the fragment manager would reject.
        if (mDatePickerDialog != null && !mDatePickerDialog.isAdded()) {
            mDatePickerDialog.show(requireActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
        }
    }

    /**
     * The picker returns midnight UTC of the chosen day. Reading the year, month and day in UTC
     * keeps the day from shifting. For example, in a UTC-5 zone that instant is 19:00 on the
     * previous local day, yet the UTC fields still give the chosen day.
     */
    public void onDateSet(Long selection) {
        Calendar selectedCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        selectedCalendar.setTimeInMillis(selection);
        Calendar date = Calendar.getInstance();
        // Only year, month and day are replaced, so date keeps the current time of day.
        date.set(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH),
                selectedCalendar.get(Calendar.DAY_OF_MONTH));

        Calendar currentDate = Utils.getInstanceDateOnly();
        // A day earlier than Utils.getInstanceDateOnly is replaced by that value, so the expected
        // date cannot move into the past.
        if (date.before(currentDate)) {
            mDateTime = currentDate;
        } else {
            mDateTime = date;
        }
        updateDate();
    }

    /**
     * Expects mDateTime to be non-null. Every caller sets it just before.
     */
    private void updateDate() {
        String text = DateUtils.formatDateTime(getActivity(), mDateTime.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY
                        | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        mExpectedDateButton.setText(text);
    }

    /**
     * Selects the first item whose string id equals id, starting at 1 so that placeholder position
     * 0 is never matched. If nothing matches, the current selection stays as it is.
     */
    private void updateSpinnerSelection(Spinner spinner, String id) {
        DbCollectionSpinnerAdapter adapter = (DbCollectionSpinnerAdapter) spinner.getAdapter();
        for (int i = 1; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).mId.equals(id)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    private void showWorkTypesDialog() {
        // The dialog is opened read-only under the same condition that locks the request tab in
        // addContent.
        PosBreakagesDialog breakagesDialog = PosBreakagesDialog.newInstance(mWorkTypes, mReadOnly || mRequestModel.requestStatus != 1, true);
        // This fragment is set as the dialog's target and implements its IOnApplyNewBreakages
        // callback.
        breakagesDialog.setTargetFragment(this, 0);
        breakagesDialog.show(requireActivity().getSupportFragmentManager(), null);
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
        mWorkTypeList = view.findViewById(R.id.frg_pos_request_uninstall_work_type_list);
        mAuthor = view.findViewById(R.id.frg_pos_request_author);
        mAuthorCaption = view.findViewById(R.id.frg_pos_request_author_caption);
    }

    /**
     * Sets up the BAT-only controls from the model. The repeated flag is shown checked and locked,
     * the author is shown only to TECH users, and the status spinner appears only after status 1.
     */
    private void initBatControls() {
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

        if (mRequestModel.requestStatus > 1) {
            mStatusSpinnerHolder.setVisibility(View.VISIBLE);
            // Every role can see the status, but only a user who may edit as TECH or TMR can
            // change it.
            mStatusSpinner.setEnabled(canEditAsTECH() || canEditAsTMR());
            mStatusMap = PosRequestStatusUtility.getBatStatusMap(requireActivity(), canEditAsTECH(), canEditAsTMR(), mRequestModel.requestStatus, 2);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, new ArrayList<>(mStatusMap.values()));
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mStatusSpinner.setAdapter(spinnerArrayAdapter);
            // The initial selection is made before the listener is attached. When the spinner
            // later reports that same item, the listener's unchanged-status check ignores it.
            mStatusSpinner.setSelection(PosRequestStatusUtility.getPositionByStatus(mRequestModel.requestStatus, mStatusMap));
            mStatusSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The position is turned into a status code through the map's key order. This
                    // works because the adapter was built from the values of the same
                    // LinkedHashMap.
                    int newPosStatus = (int) mStatusMap.keySet().toArray()[pos];
                    if (mRequestModel.requestStatus != newPosStatus) {
                        // Setting canEdit opens the second clause of canEditAsTECH and
                        // canEditAsTMR. For example, a TMR user moving from 42 to 44 can still
                        // edit as TMR afterwards.
                        mRequestModel.canEdit = true;
                        mRequestModel.requestStatus = newPosStatus;
                        // Status 40 clears and locks the execution date and comment. Status 42
                        // clears and locks the confirmation comment. saveRequest then also deletes
                        // the matching content.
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

        // Approval details are display-only and appear only once an approval date exists.
        if (mRequestModel.approvedDate != null) {
            mApprovalDateHolder.setVisibility(View.VISIBLE);
            mApprovalCommentHolder.setVisibility(View.VISIBLE);
            mApprovalDate.setEnabled(false);
            mApprovalComment.setEnabled(false);
            mApprovalDate.setText(getFormattedDate(mRequestModel.approvedDate));
            mApprovalComment.setText(!TextUtils.isEmpty(mRequestModel.approvedComment) ? mRequestModel.approvedComment : "");
        }

        if (mRequestModel.executedDate != null && DbPosEquipment.isBatTMR()) {
            mExecutionDateHolder.setVisibility(View.VISIBLE);
            mExecutionDate.setEnabled(false);
            mExecutionDate.setText(getFormattedDate(mRequestModel.executedDate));
        }

        // Both comments are filled even when their holders stay hidden, so saveRequest writes back
        // the stored text unchanged.
        mExecutionComment.setText(!TextUtils.isEmpty(mRequestModel.executedComment) ? mRequestModel.executedComment : "");
        mConfirmationComment.setText(!TextUtils.isEmpty(mRequestModel.confirmedComment) ? mRequestModel.confirmedComment : "");
        // The execution comment is visible to either editor role but editable only for TECH, and
        // never at status 40.
        if (canEditAsTECH() || canEditAsTMR()) {
            mExecutionCommentHolder.setVisibility(View.VISIBLE);
            mExecutionComment.setEnabled(mRequestModel.requestStatus != 40 && canEditAsTECH());
        }

        // The confirmation comment is shown only to a TMR editor and is locked at status 42.
        if (canEditAsTMR()) {
            mConfirmationCommentHolder.setVisibility(View.VISIBLE);
            mConfirmationComment.setEnabled(mRequestModel.requestStatus != 42);
        }
    }

    /**
     * A null Julian day gives an empty string. Otherwise the date is formatted in the same style
     * as the expected-date button.
     */
    private String getFormattedDate(Double date) {
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(JulianDay.julianDayToDate(date));
        return DateUtils.formatDateTime(
                getActivity(),
                calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY
                        | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH
        );
    }

    /**
     * Joins the labels of the checked entries, one per line. With nothing checked the list shows
     * an empty string. It needs a non-null mWorkTypes, which holds on the BAT paths that call it.
     */
    private void refreshWorkTypes() {
        String result = mWorkTypes.stream()
                .filter(type -> type.mChecked)
                .map(type -> type.filterValue)
                .collect(Collectors.joining(",\n"));

        mWorkTypeList.setText(result);
    }

    /**
     * True only for a writable form and a TECH user: at status 40 always, and at 42 or 43 only
     * while canEdit is set. For example, status 42 with canEdit false gives false.
     */
    private boolean canEditAsTECH() {
        return !mReadOnly && mIsBatTECH && (mRequestModel.requestStatus == 40 || (mRequestModel.canEdit && (mRequestModel.requestStatus == 42 || mRequestModel.requestStatus == 43)));
    }

    /**
     * The TMR counterpart: at status 42 always, and at 44 or 45 only while canEdit is set.
     */
    private boolean canEditAsTMR() {
        return !mReadOnly && mIsBatTMR && (mRequestModel.requestStatus == 42 || (mRequestModel.canEdit && (mRequestModel.requestStatus == 44 || mRequestModel.requestStatus == 45)));
    }

    @Override
    public void onApplyNewBreakages(ArrayList<CheckBoxListValueModel> breakages) {
        // The new list replaces the old one. It is what onSaveInstanceState keeps and what
        // saveRequest stores.
        mWorkTypes = breakages;
        refreshWorkTypes();
    }

    /**
     * Lets the status listener override only onItemSelected, with an empty onNothingSelected.
     */
    private abstract static class OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public abstract void onItemSelected(AdapterView<?> adapterView, View view, int i, long l);

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }
}
