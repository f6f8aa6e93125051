/*
 * Edits a movement request for one point of sale and stores it through DbPosRequestForMovement.
 * onCreate loads the request model, either by request id or by outlet and POS id. onCreateView and
 * onActivityCreated then fill the form from that model and from any saved instance state. The
 * target is either an outlet picked in OutletListActivity or a typed outlet code, and the checkbox
 * chooses between them. Saving copies the form back into the same model object and pops the back
 * stack. Every view method reads mRequestModel, so onCreate must have loaded it before any of them
 * runs.
 */
package com.solroren.sw.SWE.visit.navigation.pos.requests;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.dialogs.DateTimeDialog;
import com.solroren.sw.SWE.directory.outlets.OutletListActivity;
import com.solroren.sw.SWE.enums.EDialogType;
import com.solroren.sw.SWE.pos.db.relocation.DbOutlets;
import com.solroren.sw.SWE.pos.db.relocation.DbPosReasons;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestForMovement;
import com.solroren.sw.SWE.pos.db.relocation.DbPosWarehouses;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.inventorization.DbCollectionSpinnerAdapter;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.db.utils.JulianDay;
import com.solroren.sw.supervisor.widget.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Listens for clicks on the outlet name and the date button, both routed through onClick.
 */
public class PosRequestMoveFragment extends ToolbarFragment implements View.OnClickListener {
    /**
     * Bundle key for the expected date as a Julian day; 0 is written when no date is set.
     */
    private static final String BUNDLE_UNINSTALL_DATE = "uninstall_date";
    private static final String DIALOG_TAG_DATE_PICKER = "date_picker_dialog";
    private static final String BUNDLE_OUTLET_NAME = "outlet_name";
    /**
     * Bundle key for the target outlet id; -1 is written when there is none.
     */
    private static final String BUNDLE_OUTLET_ID_TO = "outlet_id_to";
    private static final int ACTIVITY_OUTLET_REQUEST_CODE = 1;

    private EditText mCommentEditText;
    private TextView mPosNameTextView;
    private Button mExpectedDateButton;
    private DatePickerDialog mDatePickerDialog;
    private EditText mOutletCodeEditText;
    private Spinner mWarehouseSpinner;
    private TextView mOutletNameTextView;
    private CheckBox mUnavailableCheckBox;
    private Spinner mReasonSpinner;

    /**
     * Stays null until a date is loaded from the model, restored, or picked; canSave rejects a
     * request while it is null.
     */
    private Calendar mDateTime;
    private DbPosRequestForMovement.PosRequestForMovementModel mRequestModel;
    /**
     * Id of the outlet the request starts from; it is passed to the outlet picker as OUTLET_ID.
     */
    private long mOutletId = 0;

    private boolean mReadOnly;
    private DateTimeDialog mDateTimeDialog;
    private String mPosName;

    /**
     * Packs the arguments that onCreate reads back under the same keys.
     */
    public static PosRequestMoveFragment newInstance(long outletId, String requestId, int posId, String posName, boolean readOnly) {
        PosRequestMoveFragment posRequestMoveFragment = new PosRequestMoveFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("PosRelocationRequestActivity.OUTLET_ID", outletId);
        bundle.putString("PosRelocationRequestActivity.REQUEST_ID", requestId);
        bundle.putInt("PosRelocationRequestActivity.POS_ID", posId);
        bundle.putString("PosRelocationRequestActivity.POS_NAME", posName);
        // The readOnly flag goes under the EDIT_MODEL key, and onCreate reads that key back into
        // mReadOnly.
        bundle.putBoolean("PosRelocationRequestActivity.EDIT_MODEL", readOnly);

        posRequestMoveFragment.setArguments(bundle);
        return posRequestMoveFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;

        Bundle bundle = getArguments();
        mOutletId = bundle.getLong("PosRelocationRequestActivity.OUTLET_ID");

        String requestId = bundle.getString("PosRelocationRequestActivity.REQUEST_ID");
        mReadOnly = bundle.getBoolean("PosRelocationRequestActivity.EDIT_MODEL");
        int POSId = bundle.getInt("PosRelocationRequestActivity.POS_ID");
        mPosName = bundle.getString("PosRelocationRequestActivity.POS_NAME");

        // An explicit request id takes priority; otherwise the request is looked up by outlet and
        // POS id.
        if (requestId != null) {
            mRequestModel = DbPosRequestForMovement.get(requestId);
        } else {
            mRequestModel = DbPosRequestForMovement.get(mOutletId, POSId);
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // Binds the form views before populateSpinner and updateViewState, because both use them.
        View view = inflater.inflate(R.layout.frg_pos_move_request, null);
        mCommentEditText = (EditText) view.findViewById(R.id.frg_pos_request_movement_comment);
        mExpectedDateButton = (Button) view.findViewById(R.id.frg_pos_request_movement_date);
        mWarehouseSpinner = (Spinner) view.findViewById(R.id.frg_pos_request_movement_warehouse);
        mReasonSpinner = (Spinner) view.findViewById(R.id.frg_pos_request_movement_reason);
        mUnavailableCheckBox = (CheckBox) view.findViewById(R.id.frg_pos_request_movement_unavailable);
        mOutletCodeEditText = (EditText) view.findViewById(R.id.frg_pos_request_movement_expected_ol_code);
        mOutletNameTextView = (TextView) view.findViewById(R.id.frg_pos_request_movement_outlet_name);
        mPosNameTextView = (TextView) view.findViewById(R.id.frg_pos_request_movement_name);

        view.findViewById(R.id.frg_pos_request_movement_outlet_name).setOnClickListener(this);
        mExpectedDateButton.setOnClickListener(this);
        // CompoundButton calls this listener only when the checked state actually changes, so a
        // setChecked call that keeps the current state runs none of it.
        mUnavailableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Unticking drops the typed code from the model, so a picked outlet is not
                // replaced by a stale code.
                if (!isChecked) {
                    mRequestModel.olCodeTo = null;
                }
                updateViewState();
            }
        });

        // Spinners are filled here, but the text fields and date are filled later, in
        // onActivityCreated.
        populateSpinner();
        updateViewState();

        container.addView(view);
        mFragmentToolbar.setTitle(R.string.label_pos_request_for_movement);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        // Fills the form from the model first, so that saved instance state applied below can
        // override it.
        if (mRequestModel.expectedDate != null) {
            mDateTime = Calendar.getInstance();
            mDateTime.setTime(JulianDay.julianDayToDate(mRequestModel.expectedDate));
            updateDate();
        }

        mPosNameTextView.setText(mPosName);

        mCommentEditText.setText(mRequestModel.comment);
        // Both null and -1 mean no target outlet, the same convention onSaveInstanceState uses.
        if (mRequestModel.olIdTo != null && mRequestModel.olIdTo != -1) {
            mOutletNameTextView.setText(DbOutlets.get(mRequestModel.olIdTo).oLName);
            mUnavailableCheckBox.setChecked(false);
        }
        // A stored code ticks the checkbox; the listener then runs updateViewState, which enables
        // the code field and disables the outlet name.
        if (mRequestModel.olCodeTo != null) {
            mOutletCodeEditText.setText(mRequestModel.olCodeTo);
            mUnavailableCheckBox.setChecked(true);
        }

        // Saved state wins over the model for the date and for the outlet name and id, so unsaved
        // edits survive recreation.
        if (state != null) {
            // 0 is the value onSaveInstanceState writes when no date was set.
            if (state.getDouble(BUNDLE_UNINSTALL_DATE) != 0) {
                mDateTime = new GregorianCalendar();
                mDateTime.setTime(JulianDay.julianDayToDate(state.getDouble(BUNDLE_UNINSTALL_DATE)));
                updateDate();
            }
            // The restored outlet is applied only when the code mode is off; a saved -1 becomes
            // null.
            if (!mUnavailableCheckBox.isChecked()) {
                mOutletNameTextView.setText(state.getString(BUNDLE_OUTLET_NAME));
                mRequestModel.olIdTo = state.getLong(BUNDLE_OUTLET_ID_TO, -1) == -1 ? null : state.getLong(BUNDLE_OUTLET_ID_TO, -1);
            }

            // A picker restored by the fragment manager under this tag gets mDateListener attached
            // again, so a date set after recreation reaches this instance.
            Fragment fragByTag = getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
            if (fragByTag != null) {
                ((DatePickerDialog) fragByTag).setOnDateSetListener(mDateListener);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(getActivity());
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        // In read-only mode no save action is added, so the toolbar can't save.
        if (!mReadOnly) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.equipment_menu_action_bar_save, Menu.NONE, R.string.label_pos_save).setIcon(R.drawable._ic_ab_done), MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onNavigationBackClick();
                break;
            case R.id.equipment_menu_action_bar_save:
                saveRequest();
                break;
            default:
                return super.onMenuItemClick(item);
        }
        return true;
    }

    @Override
    protected void onNavigationBackClick() {
        // Editable requests ask before leaving. OK runs saveRequest, which leaves only if canSave
        // passes. Cancel pops the back stack and drops the unsaved edits.
        if (!mReadOnly && mRequestModel.canEdit) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setMessage(Html.fromHtml(getString(R.string.msg_pos_request_save_or_cancel)));
            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    saveRequest();
                }
            });
            dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getToolbarActivity().getSupportFragmentManager().popBackStack();
                }
            });
            dialogBuilder.show();
        } else {
            getToolbarActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Sentinels are 0 for no date and -1 for no outlet; onActivityCreated checks for these
        // values.
        outState.putDouble(BUNDLE_UNINSTALL_DATE, mDateTime != null ? JulianDay.dateToJulianDay(mDateTime) : 0);
        outState.putString(BUNDLE_OUTLET_NAME, mOutletNameTextView.getText().toString());
        outState.putLong(BUNDLE_OUTLET_ID_TO, mRequestModel.olIdTo == null ? -1 : mRequestModel.olIdTo);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_pos_request_movement_outlet_name:
                Intent intent = new Intent(getActivity(), OutletListActivity.class);
                // Starts the outlet picker in relocation mode with route id -1, passing the source
                // outlet.
                intent.putExtra("ROUTE_ID_KEY", -1);
                intent.putExtra("START_FROM_RELOCATION", true);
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
        if(requestCode == ACTIVITY_OUTLET_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // An id of 0 or a missing extra clears the target outlet.
            long outletId = data.getLongExtra("OUTLET_ID", 0);
            if(outletId != 0){
                mRequestModel.olIdTo = outletId;
            } else {
                mRequestModel.olIdTo = null;
            }

            // With an outlet picked while the checkbox is ticked, setChecked(false) changes the
            // state. The listener then clears olCodeTo, so the code branch below is skipped.
            if (mRequestModel.olIdTo != null && mRequestModel.olIdTo != -1) {
                mOutletNameTextView.setText(DbOutlets.get(mRequestModel.olIdTo).oLName);
                mUnavailableCheckBox.setChecked(false);
            }
            if (mRequestModel.olCodeTo != null) {
                mOutletCodeEditText.setText(mRequestModel.olCodeTo);
                mUnavailableCheckBox.setChecked(true);
            }
        }
    }

    /**
     * Copies the form into mRequestModel only after canSave passes; on failure nothing in the
     * model changes.
     */
    private void saveRequest() {
        if (canSave()) {
            // In code mode the typed code replaces any picked outlet id, so only one target is
            // stored.
            if (mUnavailableCheckBox.isChecked()) {
                mRequestModel.olCodeTo = mOutletCodeEditText.getText().toString();
                mRequestModel.olIdTo = null;
            }
            mRequestModel.posWId = ((DbCollectionSpinnerAdapter.SpinnerItemModel) mWarehouseSpinner.getAdapter().getItem(mWarehouseSpinner.getSelectedItemPosition())).mId;
            mRequestModel.expectedDate = JulianDay.dateToJulianDay(mDateTime);
            // Each single quote is doubled, so "it's" is stored as "it''s".
            mRequestModel.comment = mCommentEditText.getText().toString().replace("'", "''");
            mRequestModel.reason = mWarehouseSpinner.getSelectedItemPosition() >= 0 ? Integer.valueOf(((DbCollectionSpinnerAdapter.SpinnerItemModel) mReasonSpinner.getAdapter().getItem(mReasonSpinner.getSelectedItemPosition())).mId) : -1;
            DbPosRequestForMovement.set(mRequestModel);

            getToolbarActivity().getSupportFragmentManager().popBackStack();
        } else {
            showCantSaveDialog();
        }
    }

    private void populateSpinner() {
        // Warehouses are listed for the customer of the request's source outlet, olIdFrom.
        mWarehouseSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbBase.open(DbPosWarehouses.createPosWarehouseList(DbOutlets.get(mRequestModel.olIdFrom).custId))));
        if (mRequestModel.posWId != null) {
            updateSpinnerSelection(mWarehouseSpinner, mRequestModel.posWId);
        }
        mReasonSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbBase.open(DbPosReasons.createPosMovementReasonList()), false));
        // Looks the stored reason up by comparing its string form with each item id, starting at
        // index 0.
        if (mRequestModel.reason != null) {
            DbCollectionSpinnerAdapter adapter = (DbCollectionSpinnerAdapter) mReasonSpinner.getAdapter();
            final int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                if (adapter.getItem(i).mId.equals(mRequestModel.reason.toString())) {
                    mReasonSpinner.setSelection(i);
                    break;
                }
            }
        } else if (mReasonSpinner.getAdapter().getCount() > 0) {
            mReasonSpinner.setSelection(0);
        }
    }

    /**
     * A request that can't be edited, or a read-only screen, disables every input. Otherwise the
     * checkbox makes the outlet name and the code field mutually exclusive.
     */
    private void updateViewState() {
        if (!mRequestModel.canEdit || mReadOnly) {
            mCommentEditText.setEnabled(false);
            mExpectedDateButton.setEnabled(false);
            mWarehouseSpinner.setEnabled(false);
            mOutletNameTextView.setEnabled(false);
            mReasonSpinner.setEnabled(false);
            mOutletCodeEditText.setEnabled(false);
            mUnavailableCheckBox.setEnabled(false);
        } else {
            mOutletNameTextView.setEnabled(!mUnavailableCheckBox.isChecked());
            mOutletCodeEditText.setEnabled(mUnavailableCheckBox.isChecked());
        }
    }

    /**
     * Position 0 of the warehouse spinner doesn't count as a choice. In code mode the code must be
     * non-empty; otherwise a target id or a non-empty outlet name is required. A date must also be
     * set and a reason selected. For example, a ticked box with an empty code fails even if an
     * outlet was picked earlier.
     */
    private boolean canSave() {
        if (mWarehouseSpinner.getSelectedItemPosition() > 0 &&
                (mUnavailableCheckBox.isChecked() ? !TextUtils.isEmpty(mOutletCodeEditText.getText()) :
                        ((mRequestModel.olIdTo != null && mRequestModel.olIdTo != -1) ||
                                !TextUtils.isEmpty(mOutletNameTextView.getText())))
                &&
                mDateTime != null &&
                (mReasonSpinner.getSelectedItemPosition() >= 0)
        ) {
            return true;
        }
        return false;
    }

    /**
     * Lists all four required fields, not only the missing ones. The second entry names the code
     * or the outlet according to the checkbox.
     */
    private void showCantSaveDialog() {
        String message = TextUtils.join(", ", new String[] {
                getString(R.string.label_pos_warehouse),
                mUnavailableCheckBox.isChecked() ? getString(R.string.label_pos_expected_ol_code) : getString(R.string.label_pos_outlet),
                getString(R.string.label_pos_expected_date),
                getString(R.string.label_pos_movement_reason)

        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(String.format("%s\n%s", getString(R.string.label_pos_required_fields), Html.fromHtml(message)));
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    /**
     * A date before the calendar from Utils.getInstanceDateOnly is replaced by that calendar. A
     * later date keeps the current time of day, swaps in the chosen year, month and day, and
     * normalize(true) turns the result into milliseconds.
     */
    private DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            Calendar currentDate = Utils.getInstanceDateOnly();
            Calendar adoptedDate = Calendar.getInstance();
            adoptedDate.set(year, monthOfYear, dayOfMonth);
            if (adoptedDate.before(currentDate)) {
                mDateTime = currentDate;
            } else {
                mDateTime = Calendar.getInstance();
                Time time = new Time();
                time.set(mDateTime.getTimeInMillis());
                time.year = year;
                time.month = monthOfYear;
                time.monthDay = dayOfMonth;
                mDateTime.setTimeInMillis(time.normalize(true));
            }
            updateDate();
        }
    };

    /**
     * Without Honeycomb support the older DateTimeDialog is used, with the same rule for past
     * dates as mDateListener. Otherwise the DatePickerDialog fragment is used.
     */
    private void changeDate() {
        if (!Commons.hasHoneycomb()) {
            if (mDateTimeDialog == null || !mDateTimeDialog.isShowing()) {
                // Creates a new dialog only when none is showing, which keeps repeated taps from
                // stacking dialogs.
                mDateTimeDialog = new DateTimeDialog(getActivity(), EDialogType.Date, mDateTime == null ? Calendar.getInstance() : mDateTime,
                        new DateTimeDialog.IOnDateTimeSetListener() {
                            @Override
                            public void onDateTimeSet(Calendar calendar) {
                                Calendar currentDate = Utils.getInstanceDateOnly();
                                if (calendar.before(currentDate)) {
                                    mDateTime = currentDate;
                                } else {
                                    mDateTime = Calendar.getInstance();
                                    Time time = new Time();
                                    time.set(mDateTime.getTimeInMillis());
                                    time.year = calendar.get(Calendar.YEAR);
                                    time.month = calendar.get(Calendar.MONTH);
                                    time.monthDay = calendar.get(Calendar.DAY_OF_MONTH);
                                    mDateTime.setTimeInMillis(time.normalize(true));
                                }
                                updateDate();
                            }
                        });
                mDateTimeDialog.show();
            }
        } else {
            // The picker is built once and reused, so its starting date comes from whatever
            // mDateTime held at its first creation.
            if (mDatePickerDialog == null) {
                Calendar calendar = mDateTime == null ? Calendar.getInstance() : mDateTime;
                mDatePickerDialog = DatePickerDialog.newInstance(mDateListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
            }
            mDatePickerDialog.setYearRange(1900, 2100);
            // isAdded stops the same dialog fragment from being shown twice under the tag.
            if (mDatePickerDialog != null && !mDatePickerDialog.isAdded()) {
                mDatePickerDialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
            }
        }
    }

    private void updateDate() {
        // Shows the date with an abbreviated weekday and month and the year; the time of day is
        // not shown.
        String dateString = DateUtils.formatDateTime(getActivity(), mDateTime.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        mExpectedDateButton.setText(dateString);
    }

    /**
     * Selects the spinner item whose id equals the given value, skipping the first item.
     */
    private void updateSpinnerSelection(Spinner spinner, String modelValue) {
        // Index 0 is skipped, which matches canSave not counting position 0 as a choice; with no
        // match the selection is left unchanged.
        DbCollectionSpinnerAdapter adapter = (DbCollectionSpinnerAdapter) spinner.getAdapter();
        final int k = adapter.getCount();
        for (int i = 1; i < k; i++) {
            if (adapter.getItem(i).mId.equals(modelValue)) {
                spinner.setSelection(i);
                return;
            }
        }
    }
}
