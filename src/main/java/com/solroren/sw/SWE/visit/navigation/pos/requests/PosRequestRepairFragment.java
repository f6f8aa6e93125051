/*
 * Shows and edits one repair request for a pos item, either a new one (no model in the arguments)
 * or an existing one, and writes it through DbPosRepairs when saved. onCreate reads the arguments
 * and loads the breakage list, onCreateView fills the read-only header, and onActivityCreated sets
 * field values and which controls can be edited from mReadOnly and the request status. Breakage
 * choices come back from PosBreakagesDialogFragment through onApplyNewBreakages, and the release
 * date comes from one of two picker dialogs. Saving, either from the toolbar or from the back
 * prompt, first checks the breakage list and whether anything changed. The breakage list, the
 * change flags, the release date and the can't-save dialog state are saved and restored across
 * recreation.
 */
package com.solroren.sw.SWE.visit.navigation.pos.requests;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.format.Time;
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

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.DateTimeDialog;
import com.solroren.sw.SWE.enums.EDialogType;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.utils.PosBreakageStatusUtility;
import com.solroren.sw.SWE.visit.navigation.pos.db.DbPosBreakages;
import com.solroren.sw.SWE.visit.navigation.pos.db.DbPosRepairs;
import com.solroren.sw.SWE.visit.navigation.pos.db.PosRepairItemModel;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.ToolbarFragment;
import com.solroren.sw.core.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.corelib.db.utils.JulianDay;
import com.solroren.sw.supervisor.widget.datetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;

public class PosRequestRepairFragment extends ToolbarFragment implements View.OnClickListener,
        PosBreakagesDialogFragment.IOnApplyNewBreakages {

    /**
     * Argument key for the parcelable request model; it is null when a new request is being
     * created.
     */
    private static final String BUNDLE_POS_ITEM_MODEL = "pos_item_model";

    private static final String BUNDLE_CHECKED_BREAKAGES_LIST = "BUNDLE_CHECKED_BREAKAGES_LIST";
    private static final String BUNDLE_UNINSTALL_DATE = "BUNDLE_UNINSTALL_DATE";
    private static final String BUNDLE_CANT_SAVE_DIALOG_VIS_KEY = "BUNDLE_CANT_SAVE_DIALOG_VIS_KEY";
    private static final String BUNDLE_POS_FLAG_BREAKAGE_LIST_CHANGED = "BUNDLE_POS_FLAG_BREAKAGE_LIST_CHANGED";
    private static final String BUNDLE_RELEASE_DATE_CHANGED = "BUNDLE_RELEASE_DATE_CHANGED";

    /**
     * Shown wherever no date is set; onActivityCreated also compares the model's release date
     * correction to it to tell whether one is set.
     */
    private static final String EMPTY_DATE = "--.--.----";
    private static final String DIALOG_TAG_DATE_PICKER = "date_picker_dialog";
    /**
     * Used to show the default creation date and to parse the model's release date correction.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Used only for the release date that saveRequest passes to the database.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT_2 = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Set by onApplyNewBreakages, even when the applied list has the same content, and read by
     * isDataChanged.
     */
    private boolean mIsBreakagesListChanged = false;
    /**
     * Set by either date listener once a date is picked; isDataChanged treats this as a change.
     */
    private boolean isReleaseDateChanged = false;
    private int mPosId;
    private long mOutletId;

    private ArrayList<CheckBoxListValueModel> mBreakagesList;
    private PosRepairItemModel mRepairItemModel;
    private EditText mCommentEditText;
    private EditText mModelCorrectionEditText;
    private EditText mSerialNumberCorrectionEditText;
    private EditText mSPCommentEditText;

    private boolean mCantSaveDialogVisible;
    /**
     * Status of the request being edited, 0 for a new one; it decides which fields and which
     * status map are used.
     */
    private int mStatus = 0;
    private boolean mReadOnly;

    private Spinner mStatusSpinner;
    private CheckBox mIsRepeatedCheckbox;
    private Button mReleaseDateButton;
    /**
     * Release date correction; null means none, which is shown as EMPTY_DATE and saved as null.
     */
    private Calendar mDateTime;
    private DatePickerDialog mDatePickerDialog;
    /**
     * Status code to label, in spinner order; spinner positions are turned back into codes through
     * this same map.
     */
    private LinkedHashMap<Integer, String> mStatusMap;
    private DateTimeDialog mDateTimeDialog;

    /**
     * Packs all inputs into the arguments bundle so they survive fragment recreation; onCreate and
     * onCreateView read them back by the same string keys.
     */
    public static PosRequestRepairFragment newInstance(PosRepairItemModel repairItemModel,
                                                       int posId, long outletId,
                                                       String equiupName, String serialNo,
                                                       String inventNo, boolean readOnly) {
        PosRequestRepairFragment fragment = new PosRequestRepairFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_POS_ITEM_MODEL, repairItemModel);
        args.putInt("pos_id", posId);
        args.putLong("outlet_id", outletId);
        args.putString("equipment_name", equiupName);
        args.putString("serial_number", serialNo);
        args.putString("inventory_number", inventNo);
        args.putBoolean("read_only", readOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        Bundle args = getArguments();
        mPosId = args.getInt("pos_id");
        mOutletId = args.getLong("outlet_id");
        mReadOnly = args.getBoolean("read_only");
        mRepairItemModel = args.getParcelable(BUNDLE_POS_ITEM_MODEL);
        // A new request has no id, so -1 is used for the breakage query.
        long mRequestId = mRepairItemModel == null ? -1 : mRepairItemModel.mRequestId;
        // After recreation the edited list comes from the saved state, so breakage choices that
        // were applied but not saved are kept instead of being reloaded from the database.
        if (savedInstanceState != null) {
            mBreakagesList = (ArrayList<CheckBoxListValueModel>) savedInstanceState.getSerializable(BUNDLE_CHECKED_BREAKAGES_LIST);
            mIsBreakagesListChanged = savedInstanceState.getBoolean(BUNDLE_POS_FLAG_BREAKAGE_LIST_CHANGED);
            isReleaseDateChanged = savedInstanceState.getBoolean(BUNDLE_RELEASE_DATE_CHANGED);
        } else {
            // Fresh start: the breakage rows for this pos and request are read from the database,
            // with their checked state as stored.
            mBreakagesList = (ArrayList<CheckBoxListValueModel>) new DbCollection<CheckBoxListValueModel>(CheckBoxListValueModel.class, DbBase.open(DbPosBreakages.getBreakageList(mPosId, mRequestId))).asList();
        }


        mStatus = mRepairItemModel == null ? 0 : mRepairItemModel.mStatus;
        // Restored here and acted on in onActivityCreated, once the views exist.
        mCantSaveDialogVisible = savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_CANT_SAVE_DIALOG_VIS_KEY);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent and then added to the toolbar container by hand.
        View view = inflater.inflate(R.layout.frg_pos_repair_request, null);
        mStatusSpinner = ((Spinner) view.findViewById(R.id.frg_pos_repair_request_status_spinner));
        mCommentEditText = (EditText) view.findViewById(R.id.frg_pos_repair_request_comment);
        mModelCorrectionEditText = (EditText) view.findViewById(R.id.frg_pos_repair_request_model_corection);
        mSerialNumberCorrectionEditText = (EditText) view.findViewById(R.id.frg_pos_repair_request_serial_correction);
        mSPCommentEditText = (EditText) view.findViewById(R.id.frg_pos_repair_request_sp_correction);
        mIsRepeatedCheckbox = (CheckBox) view.findViewById(R.id.frg_pos_repair_request_repeated_checkbox);
        mReleaseDateButton = (Button) view.findViewById(R.id.frg_pos_repair_request_date_correction);
        mReleaseDateButton.setOnClickListener(this);
        view.findViewById(R.id.frg_pos_repair_request_breakages).setOnClickListener(this);
        container.addView(view);
        // A new request shows today in dd.MM.yyyy as its creation date and EMPTY_DATE as its
        // repair date; an existing one shows the model's strings unchanged.
        String date = SIMPLE_DATE_FORMAT.format(Calendar.getInstance().getTime());
        String repairDate = EMPTY_DATE;
        Bundle args = getArguments();
        String name = args.getString("equipment_name");
        String serial = args.getString("serial_number");
        String inv = args.getString("inventory_number");
        if (mRepairItemModel != null) {
            ((TextView) view.findViewById(R.id.frg_pos_repair_request_number)).setText(String.valueOf(mRepairItemModel.mRequestId));
            date = mRepairItemModel.mCreationDate;
            repairDate = mRepairItemModel.mRepairmentDate;
        }
        ((TextView) view.findViewById(R.id.frg_pos_repair_request_date)).setText(date);
        ((TextView) view.findViewById(R.id.frg_pos_repair_request_repaired)).setText(repairDate);
        ((TextView) view.findViewById(R.id.frg_pos_repair_request_name)).setText(name);
        ((TextView) view.findViewById(R.id.frg_pos_repair_request_inventory)).setText(inv);
        ((TextView) view.findViewById(R.id.frg_pos_repair_request_serial)).setText(serial);
        mFragmentToolbar.setTitle(R.string.label_pos_repairment_requests_dialog_caption);
        // The root view has to take focus for its key listener to get the back key.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one press runs the back flow once and not also for
                // ACTION_DOWN.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onNavigationBackClick();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The repeated flag is only shown for status 0 and can never be changed here.
        mIsRepeatedCheckbox.setChecked(mRepairItemModel != null && mRepairItemModel.isRepeated);
        mIsRepeatedCheckbox.setVisibility(mStatus == 0 ? View.VISIBLE : View.GONE);
        mIsRepeatedCheckbox.setEnabled(false);
        // Model and serial corrections can only be edited on a new (status 0) request in an
        // editable fragment.
        mModelCorrectionEditText.setEnabled(!mReadOnly && mStatus == 0);
        mModelCorrectionEditText.setText(mRepairItemModel != null ? mRepairItemModel.mModelCorrection : "");
        // The comment stays editable for a new request, when the model allows it, or at status 4,
        // provided the fragment is not read-only.
        boolean canEditComment = !mReadOnly && (mRepairItemModel == null || mRepairItemModel.canEditComment || mStatus == 4);
        mCommentEditText.setEnabled(canEditComment);
        mCommentEditText.setClickable(canEditComment);
        mCommentEditText.setFocusable(canEditComment);
        mCommentEditText.setText(mRepairItemModel != null ? mRepairItemModel.mComment : "");
        mSerialNumberCorrectionEditText.setEnabled(!mReadOnly && mStatus == 0);
        mSerialNumberCorrectionEditText.setText(mRepairItemModel != null ? mRepairItemModel.mSerialNumberCorrection : "");
        // The SP comment is always display-only.
        mSPCommentEditText.setEnabled(false);
        mSPCommentEditText.setText(mRepairItemModel != null ? mRepairItemModel.mSPComment : "");

        mDateTime = null;
        // A saved Julian day wins over the model; 0.0 is what onSaveInstanceState writes for no
        // date, so that case falls through to the model value.
        if (savedInstanceState != null && savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE) != 0.0) {
            mDateTime = new GregorianCalendar();
            mDateTime.setTime(JulianDay.julianDayToDate(savedInstanceState.getDouble(BUNDLE_UNINSTALL_DATE)));
        } else if (mRepairItemModel != null) {
            String sReleaseDateCorrection = mRepairItemModel.mReleaseDateCorrection;
            if (!sReleaseDateCorrection.equals(EMPTY_DATE)) {
                mDateTime = Calendar.getInstance();
                try {
                    mDateTime.setTime(SIMPLE_DATE_FORMAT.parse(sReleaseDateCorrection));
                } catch (ParseException e) {
                    // A correction that can't be parsed becomes epoch time 0, not null, so a date
                    // is still shown and would be saved.
                    mDateTime.setTimeInMillis(0);
                }
            }
        }
        updateDate();
        mReleaseDateButton.setEnabled(!mReadOnly && mStatus == 0);

        // Only status 4 in an editable fragment lets the user change status, and then the shorter
        // map is offered; otherwise the full map is used so any stored status can be shown.
        boolean statusChangeEnabled = !mReadOnly && mStatus == 4;
        if (statusChangeEnabled) {
            mStatusMap = PosBreakageStatusUtility.getSimpleBreakagesStatusMap(getActivity());
        } else {
            mStatusMap = PosBreakageStatusUtility.getFullBreakagesStatusMap(getActivity());
        }
        final ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                new ArrayList<>(mStatusMap.values()));
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStatusSpinner.setAdapter(statusAdapter);
        // Selects the spinner row that matches mStatus in whichever map was chosen.
        mStatusSpinner.setSelection(PosBreakageStatusUtility.getBreakagePosByStatus(mStatus, mStatusMap));
        mStatusSpinner.setEnabled(statusChangeEnabled);

        // A can't-save dialog that was open before recreation is shown again, since it is a plain
        // AlertDialog the system does not restore.
        if (mCantSaveDialogVisible) {
            showCantSaveDialog();
        } else {
            // A date picker restored by the fragment manager under DIALOG_TAG_DATE_PICKER needs
            // mDateListener again, because this fragment and its listener object are new.
            DatePickerDialog dialog = (DatePickerDialog) getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
            if (dialog != null) {
                dialog.setOnDateSetListener(mDateListener);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_CANT_SAVE_DIALOG_VIS_KEY, mCantSaveDialogVisible);
        outState.putSerializable(BUNDLE_CHECKED_BREAKAGES_LIST, mBreakagesList);
        outState.putBoolean(BUNDLE_POS_FLAG_BREAKAGE_LIST_CHANGED, mIsBreakagesListChanged);
        outState.putBoolean(BUNDLE_RELEASE_DATE_CHANGED, isReleaseDateChanged);
        // The date is stored as a Julian day double, with 0.0 meaning no date, which matches the
        // check in onActivityCreated.
        outState.putDouble(BUNDLE_UNINSTALL_DATE, mDateTime != null ? JulianDay.dateToJulianDay(mDateTime) : 0.0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_pos_repair_request_date_correction:
                changeDate();
                break;
            case R.id.frg_pos_repair_request_breakages:
                showBreakagesDialog();
                break;
        }
    }

    @Override
    public void onApplyNewBreakages(ArrayList<CheckBoxListValueModel> newBreakages) {
        mBreakagesList = newBreakages;
        mIsBreakagesListChanged = true;
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // The save action only exists when editing is allowed.
        if (!mReadOnly) {
            MenuItemCompat.setShowAsAction(menu.add(0, R.id.equipment_menu_action_bar_save, 0, R.string.label_pos_save).
                    setIcon(R.drawable._ic_ab_done), MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The toolbar home button goes through the same save-or-discard prompt as the back
            // key.
            case android.R.id.home:
                onNavigationBackClick();
                break;
            case R.id.equipment_menu_action_bar_save:
                saveRequest();
                break;
            default:
                handled = super.onMenuItemClick(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onNavigationBackClick() {
        // Editable screens ask before leaving: OK goes through saveRequest, which may save, leave,
        // or stop on the can't-save dialog; Cancel leaves without saving.
        if (!mReadOnly) {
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

    /**
     * Three outcomes: save and leave when the list is valid, the screen is editable and something
     * changed; stay and show the can't-save dialog when the list is invalid; otherwise leave
     * without writing.
     */
    private void saveRequest() {
        boolean isListCorrect = isListCorrect();
        if (isListCorrect && !mReadOnly && isDataChanged()) {
            long requestId = -1;
            // A new request is saved with status 0 and id -1; an existing one takes the status
            // selected in the spinner.
            int status = 0;
            if (mRepairItemModel != null) {
                requestId = mRepairItemModel.mRequestId;
                status = PosBreakageStatusUtility.getBreakageStatusByPos(mStatusSpinner.getSelectedItemPosition(),
                        mStatusMap);

            }
            // The sent status passed to the database is 2, or 9 when the selected status is 5.
            int sentStatus = 2;
            if (status == 5) {
                sentStatus = 9;
            }

            // Each text is trimmed and each single quote doubled, so it's becomes it''s; the
            // breakage list goes in as the string built from its checked rows.
            DbPosRepairs.saveRepairRequest(mOutletId, mPosId, requestId,
                    mCommentEditText.getText().toString().trim().replace("'", "''"), status,
                    CheckBoxListValueModel.toStringFromChecked(mBreakagesList),
                    mModelCorrectionEditText.getText().toString().trim().replace("'", "''"),
                    mSerialNumberCorrectionEditText.getText().toString().trim().replace("'", "''"),
                    mDateTime != null ? SIMPLE_DATE_FORMAT_2.format(mDateTime.getTime()) : null,
                    sentStatus);
            getToolbarActivity().getSupportFragmentManager().popBackStack();
        } else if (!isListCorrect) {
            showCantSaveDialog();
        } else {
            getToolbarActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void showBreakagesDialog() {
        // Only onApplyNewBreakages sets the changed flag, so closing the dialog without applying
        // leaves the list and any earlier applied change as they were.
        PosBreakagesDialogFragment dialog = PosBreakagesDialogFragment.newInstance(
                mBreakagesList,
                mReadOnly || mRepairItemModel != null && !mRepairItemModel.canDelete);
        // Setting this fragment as target gives the dialog a way back to it for the
        // IOnApplyNewBreakages callback.
        dialog.setTargetFragment(this, 0);
        dialog.show(getActivity().getSupportFragmentManager(), null);
    }

    private void showCantSaveDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // The message joins the required-fields label and the breakage label with one space.
        dialogBuilder.setMessage(String.format("%s %s",
                getString(R.string.label_pos_required_fields), getString(R.string.label_pos_breakage_capture)));
        dialogBuilder.setPositiveButton(android.R.string.ok, null);
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mCantSaveDialogVisible = false;
            }
        });
        dialogBuilder.show();
        // The flag is set after show and cleared on dismiss, so onSaveInstanceState records
        // whether the dialog is open.
        mCantSaveDialogVisible = true;
    }

    private void changeDate() {
        // Before Honeycomb the DateTimeDialog is used; a new one is built only when none is
        // showing, so repeat taps don't open a second one.
        if (!Commons.hasHoneycomb()) {
            if (mDateTimeDialog == null || !mDateTimeDialog.isShowing()) {
                mDateTimeDialog = new DateTimeDialog(getActivity(), EDialogType.Date, mDateTime == null ? Calendar.getInstance() : mDateTime,
                        new DateTimeDialog.IOnDateTimeSetListener() {
                            @Override
                            public void onDateTimeSet(Calendar calendar) {
                                // The picked year, month and day replace those of the current
                                // moment, so the time of day stays the current clock time.
                                mDateTime = Calendar.getInstance();

                                Time now = new Time();
                                now.set(mDateTime.getTimeInMillis());

                                now.year = calendar.get(Calendar.YEAR);
                                now.month = calendar.get(Calendar.MONTH);
                                now.monthDay = calendar.get(Calendar.DAY_OF_MONTH);
                                mDateTime.setTimeInMillis(now.normalize(true));
                                isReleaseDateChanged = true;
                                updateDate();
                            }
                        });
                mDateTimeDialog.show();
            }
        } else {
            // The picker is created once, so its first date is taken from mDateTime, or today, at
            // the first tap; later taps reuse it.
            if (mDatePickerDialog == null) {
                final Calendar now = mDateTime == null ? Calendar.getInstance() : mDateTime;
                mDatePickerDialog = DatePickerDialog.newInstance(mDateListener, now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            }
            mDatePickerDialog.setYearRange(1900, 2100);
            // isAdded stops a second show while the picker is already attached, which would fail
            // for a fragment already added.
            if (mDatePickerDialog != null && !mDatePickerDialog.isAdded()) {
                mDatePickerDialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
            }
        }
    }

    /**
     * Kept as a field so a restored picker can be given it again in onActivityCreated.
     */
    private DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(
                com.solroren.sw.supervisor.widget.datetimepicker.date.DatePickerDialog datePickerDialog,
                int year, int month, int day) {
            mDateTime = Calendar.getInstance();

            Time now = new Time();
            now.set(mDateTime.getTimeInMillis());

            // Month is zero-based in both Time and Calendar, so picker month 0 is January;
            // normalize(true) ignores the DST flag when it works out the millis.
            now.year = year;
            now.month = month;
            now.monthDay = day;
            mDateTime.setTimeInMillis(now.normalize(true));
            isReleaseDateChanged = true;

            updateDate();
        }
    };

    /**
     * The button shows a short localized date with the abbreviated weekday, month and year, or
     * EMPTY_DATE when no date is set.
     */
    private void updateDate() {
        if (mDateTime != null) {
            int flags = DateUtils.FORMAT_SHOW_DATE |
                    DateUtils.FORMAT_SHOW_YEAR |
                    DateUtils.FORMAT_SHOW_WEEKDAY |
                    DateUtils.FORMAT_ABBREV_WEEKDAY |
                    DateUtils.FORMAT_ABBREV_MONTH;


            final String dateTime = DateUtils.formatDateTime(getActivity(), mDateTime.getTimeInMillis(), flags);
            mReleaseDateButton.setText(dateTime);
        } else {
            mReleaseDateButton.setText(EMPTY_DATE);
        }
    }

    /**
     * True when any row is checked or the list is empty; a list with rows but none checked gives
     * false, for example two unchecked rows.
     */
    private boolean isListCorrect() {
        boolean result = true;
        for (CheckBoxListValueModel rowModel : mBreakagesList) {
            if (rowModel.mChecked) {
                return result;
            }
        }
        if (mBreakagesList.size() != 0) {
            result = false;
        }
        return result;
    }

    private boolean isDataChanged() {
        // The spinner position is turned into a status code through the same map used to fill the
        // spinner.
        int newStatus = PosBreakageStatusUtility.getBreakageStatusByPos(mStatusSpinner.getSelectedItemPosition(),
                mStatusMap);
        // A new request (null model) makes the model-correction clause true, so the status clause
        // that reads mRepairItemModel.mStatus is never reached for it. An existing request counts
        // as changed on any edit, on a new breakage selection or on a picked release date.
        return mIsBreakagesListChanged ||
                (mRepairItemModel == null || !mRepairItemModel.mModelCorrection.equals(mModelCorrectionEditText.getText().toString().trim())) ||
                (mRepairItemModel == null || !mRepairItemModel.mSerialNumberCorrection.equals(mSerialNumberCorrectionEditText.getText().toString().trim())) ||
                (mRepairItemModel == null || !mRepairItemModel.mComment.equals(mCommentEditText.getText().toString().trim())) ||
                ((mRepairItemModel == null || mRepairItemModel.mStatus == 4) && newStatus != mRepairItemModel.mStatus) ||
                isReleaseDateChanged;
    }
}
