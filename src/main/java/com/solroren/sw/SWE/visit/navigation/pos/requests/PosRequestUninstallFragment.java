/*
 * Edits the deinstall request for one point-of-sale item and writes it back through
 * DbPosRequestForDeinstall. onCreate loads the request model, either by request id or by outlet
 * and POS id. onCreateView fills the warehouse and reason spinners from database collections and
 * applies the model's stored choices. onActivityCreated shows the model's comment and date, then
 * lets a date saved in instance state override them. Saving copies the spinner ids, the date as a
 * Julian day and the comment into the model, stores it and pops the back stack. A read-only flag
 * hides the save action, and that flag or the model's canEdit disables every input.
 */
package com.solroren.sw.SWE.visit.navigation.pos.requests;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.dialogs.DateTimeDialog;
import com.solroren.sw.SWE.enums.EDialogType;
import com.solroren.sw.SWE.pos.db.relocation.DbOutlets;
import com.solroren.sw.SWE.pos.db.relocation.DbPosReasons;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestForDeinstall;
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

public class PosRequestUninstallFragment extends ToolbarFragment {
    /**
     * Key for the chosen date, stored as a Julian day; 0 means no date was chosen, and
     * onActivityCreated checks for that value.
     */
    private static final String BUNDLE_UNINSTALL_DATE = "uninstall_date";
    /**
     * Used both to show the picker fragment and to find it again after recreation, so the listener
     * can be reattached.
     */
    private static final String DIALOG_TAG_DATE_PICKER = "date_picker_dialog";

    private Spinner mWarehouseSpinner;
    private TextView mNameView;
    private String mPosName;
    private Button mExpectedDateButton;
    /**
     * Stays null until the model, saved state or a picker supplies a date; canSave rejects null,
     * and updateDate must only run once it is set.
     */
    private Calendar mDateTime;
    private Spinner mReasonSpinner;
    private EditText mCommentEditText;

    private DbPosRequestForDeinstall.PosRequestForDeinstallModel mRequestModel;
    private boolean mReadOnly;

    private DatePickerDialog mDatePickerDialog;
    private DateTimeDialog mDateTimeDialog;

    /**
     * Any picked day earlier than the value from Utils.getInstanceDateOnly is replaced by that
     * value. A later day keeps the current clock time with the picked year, month and day.
     */
    private DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            final Calendar date = com.solroren.sw.builders.base.Utils.getInstanceDateOnly();
            Calendar tmpDate = Calendar.getInstance();
            tmpDate.set(year, monthOfYear, dayOfMonth);

            if (tmpDate.before(date)) {
                mDateTime = date;
            } else {
                mDateTime = Calendar.getInstance();
                // Time lets only the date fields change; normalize(true) folds out-of-range fields
                // forward and returns the resulting milliseconds.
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
     * The readOnly value is stored under the EDIT_MODEL key, and onCreate reads it back from
     * there. A null requestId makes onCreate look the request up by outlet and POS id instead.
     */
    public static PosRequestUninstallFragment newInstance(long outlet, String requestId, int posId, String posName, boolean readOnly) {
        PosRequestUninstallFragment f = new PosRequestUninstallFragment();
        Bundle args = new Bundle();
        args.putLong("PosRelocationRequestActivity.OUTLET_ID", outlet);
        args.putString("PosRelocationRequestActivity.REQUEST_ID", requestId);
        args.putInt("PosRelocationRequestActivity.POS_ID", posId);
        args.putString("PosRelocationRequestActivity.POS_NAME", posName);
        args.putBoolean("PosRelocationRequestActivity.EDIT_MODEL", readOnly);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;

        final Bundle arguments = getArguments();
        long outlet = arguments.getLong("PosRelocationRequestActivity.OUTLET_ID");
        String requestId = arguments.getString("PosRelocationRequestActivity.REQUEST_ID");
        mReadOnly = arguments.getBoolean("PosRelocationRequestActivity.EDIT_MODEL");

        int posId = arguments.getInt("PosRelocationRequestActivity.POS_ID");
        mPosName = arguments.getString("PosRelocationRequestActivity.POS_NAME");

        // Either lookup must return a model, because later methods dereference mRequestModel
        // without a null check.
        if (requestId != null) {
            mRequestModel = DbPosRequestForDeinstall.get(requestId);
        } else {
            mRequestModel = DbPosRequestForDeinstall.get(outlet, posId);
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent and attached to container only after the spinners and enabled
        // states are set up.
        final View layout = inflater.inflate(R.layout.frg_pos_request_uninstall, null);

        mNameView = (TextView) layout.findViewById(R.id.frg_pos_request_uninstall_name);
        mCommentEditText = (EditText) layout.findViewById(R.id.frg_pos_request_uninstall_comment);
        mExpectedDateButton = (Button) layout.findViewById(R.id.frg_pos_request_uninstall_date);
        mWarehouseSpinner = (Spinner) layout.findViewById(R.id.frg_pos_request_uninstall_warehouse);
        mReasonSpinner = (Spinner) layout.findViewById(R.id.frg_pos_request_uninstall_reason);

        mExpectedDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDate();
            }
        });

        // Depends on mRequestModel from onCreate; its olId must be non-null to find the outlet's
        // customer.
        populateSpinner();
        updateViewState();
        container.addView(layout);

        mFragmentToolbar.setTitle(R.string.label_pos_request_for_deinstall);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mNameView.setText(mPosName);
        mCommentEditText.setText(mRequestModel.comment);

        // The model's stored date is applied first, so a nonzero date in saved state, checked
        // next, takes precedence after recreation.
        if (mRequestModel.expectedDate != null) {
            mDateTime = Calendar.getInstance();
            mDateTime.setTime(JulianDay.julianDayToDate(mRequestModel.expectedDate));
            updateDate();
        }

        if (savedInstanceState != null) {
            final double d = savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE);
            if (d != 0) {
                mDateTime = new GregorianCalendar();
                mDateTime.setTime(JulianDay.julianDayToDate(savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE)));
                updateDate();
            }

            // A picker restored by the FragmentManager gets this instance's listener, so a date
            // picked after rotation still updates mDateTime and the button.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment frag = fm.findFragmentByTag(DIALOG_TAG_DATE_PICKER);

            if (frag != null) {
                ((DatePickerDialog) frag).setOnDateSetListener(mDateListener);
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
        // Without the save item, a read-only screen can only be left through navigation back.
        if (!mReadOnly) {
            MenuItem item = menu.add(Menu.NONE, R.id.equipment_menu_action_bar_save, 0, R.string.label_pos_save).setIcon(R.drawable._ic_ab_done);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
    }

    @Override
    protected void onNavigationBackClick() {
        // Only an editable request asks before leaving. OK calls saveRequest, which shows the
        // required-fields dialog and stays on screen when canSave fails. Cancel leaves without
        // saving.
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
    public boolean onMenuItemClick(MenuItem i) {
        boolean res = true;
        switch (i.getItemId()) {
            case android.R.id.home:
                onNavigationBackClick();
                break;
            case R.id.equipment_menu_action_bar_save:
                saveRequest();
                break;
            default:
                res = super.onMenuItemClick(i);
        }
        return res;
    }

    public void onSaveInstanceState(Bundle outState) {
        // Writes 0 when no date is set, the same sentinel the restore check in onActivityCreated
        // skips.
        outState.putDouble(BUNDLE_UNINSTALL_DATE, mDateTime != null ? JulianDay.dateToJulianDay(mDateTime) : 0d);
        super.onSaveInstanceState(outState);
    }

    private void saveRequest() {
        if (canSave()) {
            // canSave has already ensured both selections are past position 0, the placeholder
            // slot.
            mRequestModel.posWId = ((DbCollectionSpinnerAdapter.SpinnerItemModel) mWarehouseSpinner.getAdapter().getItem(mWarehouseSpinner.getSelectedItemPosition())).mId;
            mRequestModel.expectedDate = JulianDay.dateToJulianDay(mDateTime);
            // The reason's string id is parsed back to an integer, so a non-numeric id would throw
            // NumberFormatException here.
            mRequestModel.reason = Integer.valueOf(((DbCollectionSpinnerAdapter.SpinnerItemModel) mReasonSpinner.getAdapter().getItem(mReasonSpinner.getSelectedItemPosition())).mId);
            // Each single quote is doubled before storing, so O'Neil becomes O''Neil.
            mRequestModel.comment = mCommentEditText.getText().toString().replace("'", "''");
            DbPosRequestForDeinstall.set(mRequestModel);
            getToolbarActivity().getSupportFragmentManager().popBackStack();
        } else {
            showCantSaveDialog();
        }
    }

    private void populateSpinner() {
        mWarehouseSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(),
                DbBase.open(DbPosWarehouses.createPosWarehouseList(DbOutlets.get(mRequestModel.olId.longValue()).custId))));
        if (mRequestModel.posWId != null) {
            updateSpinnerSelection(mWarehouseSpinner, mRequestModel.posWId);
        }

        mReasonSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(),
                DbBase.open(DbPosReasons.createPosDeinstallReasonList())));
        // Starts on the placeholder at position 0; updateSpinnerSelection leaves it there when no
        // stored reason matches.
        mReasonSpinner.setSelection(0);
        if (mRequestModel.reason != null) {
            updateSpinnerSelection(mReasonSpinner, String.valueOf(mRequestModel.reason));
        }
    }

    private void updateViewState() {
        // Disabling happens after the spinners are populated, so a locked request still shows its
        // stored selections.
        if (!mRequestModel.canEdit || mReadOnly) {
            mCommentEditText.setEnabled(false);
            mExpectedDateButton.setEnabled(false);
            mWarehouseSpinner.setEnabled(false);
            mReasonSpinner.setEnabled(false);
        }
    }

    private boolean canSave() {
        // Position 0 in either spinner counts as nothing chosen.
        return mWarehouseSpinner.getSelectedItemPosition() != 0 && mDateTime != null && mReasonSpinner.getSelectedItemPosition() != 0;
    }

    private void showCantSaveDialog() {
        // Lists the three required field labels joined with commas, under a heading line,
        // whichever of them is actually missing.
        String fields = TextUtils.join(", ", new String[] {
                getString(R.string.label_pos_warehouse),
                getString(R.string.label_pos_expected_date),
                getString(R.string.label_pos_deinstall_reason) });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(String.format("%s\n%s",
                getString(R.string.label_pos_required_fields),
                Html.fromHtml(fields)));
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.show();
    }

    private void changeDate() {
        // Older platforms use the DateTimeDialog, and a new one is created only when no dialog is
        // currently showing.
        if (!Commons.hasHoneycomb()) {
            if ((mDateTimeDialog == null) || (!mDateTimeDialog.isShowing())) {

                mDateTimeDialog = new DateTimeDialog(getActivity(),
                        EDialogType.Date, (mDateTime == null) ? Calendar.getInstance() : mDateTime,
                        new DateTimeDialog.IOnDateTimeSetListener() {

                            public void onDateTimeSet(Calendar dateTime) {

                                // Applies the same clamping as mDateListener, reading the picked
                                // fields from the returned Calendar.
                                final Calendar date = Utils.getInstanceDateOnly();
                                if (dateTime.before(date)) {
                                    mDateTime = date;
                                } else {
                                    mDateTime = Calendar.getInstance();
                                    Time time = new Time();
                                    time.set(mDateTime.getTimeInMillis());
                                    time.year = dateTime.get(Calendar.YEAR);
                                    time.month = dateTime.get(Calendar.MONTH);
                                    time.monthDay = dateTime.get(Calendar.DAY_OF_MONTH);
                                    mDateTime.setTimeInMillis(time.normalize(true));
                                }

                                updateDate();
                            }
                        });
                mDateTimeDialog.show();
            }
        } else {

            // The dialog is created once and reused, so its starting date is whatever mDateTime
            // held when it was first opened.
            if (mDatePickerDialog == null) {
                Calendar cal = (mDateTime == null) ? Calendar.getInstance() : mDateTime;
                mDatePickerDialog = DatePickerDialog.newInstance(mDateListener, cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            }

            mDatePickerDialog.setYearRange(1900, 2100);

            // The isAdded check keeps a second tap from adding the same dialog fragment twice.
            if (mDatePickerDialog != null && !mDatePickerDialog.isAdded())
                mDatePickerDialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
        }

    }

    private void updateDate() {
        // Abbreviated weekday and month plus the year; the clock time is not shown even though
        // mDateTime carries one.
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH;
        String formatDateTime = DateUtils.formatDateTime(getActivity(), mDateTime.getTimeInMillis(),
                flags);
        mExpectedDateButton.setText(formatDateTime);
    }

    private void updateSpinnerSelection(Spinner activitySpinner, String ssId) {
        DbCollectionSpinnerAdapter adapter = (DbCollectionSpinnerAdapter) activitySpinner.getAdapter();
        // Scanning starts at 1 to skip the placeholder. Ids are compared as strings, which is why
        // populateSpinner converts the reason with String.valueOf. With no match, the current
        // selection is kept.
        for (int i = 1, n = adapter.getCount(); i < n; i++) {
            if (adapter.getItem(i).mId.equals(ssId)) {
                activitySpinner.setSelection(i);
                return;
            }
        }
    }
}
