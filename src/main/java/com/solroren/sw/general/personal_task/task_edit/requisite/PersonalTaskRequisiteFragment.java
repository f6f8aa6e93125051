/*
 * Shows and edits the requisite fields of one personal task: title, description, task type, start
 * and end dates, and flags that only supervisors see. onCreate loads the task through
 * DbPersonalTasks, and onCreateView fills the views from it. Listeners are active only between
 * onResume and onPause, and each user edit is written at once with DbPersonalTasks.saveField.
 * Dates are stored as Julian day numbers and chosen in a MaterialDatePicker. mCurrentDateData
 * records which date field the open picker serves and is kept across recreation.
 */
package com.solroren.sw.general.personal_task.task_edit.requisite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.personal_task.PersonalTaskItem;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.outlet_editor.route.SpinnerAdapter;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.outlets_task.details.StyledSpinner;
import com.solroren.sw.general.personal_task.db.DbPersonalTasks;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class PersonalTaskRequisiteFragment extends SWFragment implements View.OnClickListener {


    /**
     * Bundle keys for the task id, type id and pending date target that onSaveInstanceState writes
     * and onCreate reads back.
     */
    private final static String BUNDLE_KEY_TASK_ID = "BUNDLE_KEY_TASK_ID";
    private final static String BUNDLE_KEY_TASK_TYPE_ID = "BUNDLE_KEY_TASK_TYPE_ID";

    private final static String BUNDLE_KEY_CURRENT_DATE_DATA = "BUNDLE_KEY_CURRENT_DATE_DATA";
    /**
     * The picker is shown under this tag so that onCreate can find it again after the fragment is
     * recreated.
     */
    private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";

    private TextInputLayout mTitle;
    private TextInputLayout mDescription;
    private CheckedTextView mRequired;
    private CheckedTextView mConfirm;
    private CheckedTextView mNotification;
    private CheckedTextView mIsRepeated;
    private View mCheckSeparator;
    LinearLayout mDateContainer;
    private TextInputLayout mDateFromButton;
    private TextInputLayout mDateToButton;
    private StyledSpinner mTypeTaskSpinner;
    private long mTaskTypeId;
    private String mPersonalTaskId;
    /**
     * Set only in initData, and only when the task item exists; onDateSet changes both calendars
     * in place.
     */
    private Calendar mDateFrom;
    private Calendar mDateTo;
    private PersonalTaskItem mPersonalTaskItem = null;
    /**
     * Holds the view id of the date field the picker was opened for, or 0 after any other click.
     */
    private int mCurrentDateData;
    private LinearLayout mExecutorContainer;
    private TextView mExecutor;
    private MaterialDatePicker<Long> mDatePickerDialog;
    /**
     * Read once when the fragment is constructed, so a mode change takes effect only on a new
     * instance.
     */
    private boolean mIsSupervisorMode = (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null state means a fresh start, so the task id is read from the launching intent.
        if (savedInstanceState == null) {
            // On first creation the task id comes from the launching intent, and mTaskTypeId from
            // the stored task below.
            mPersonalTaskId = getActivity().getIntent().getStringExtra("TAG_PERSONAL_TASK_TEMPLATE_ID");
        } else {
            mPersonalTaskId = savedInstanceState.getString(BUNDLE_KEY_TASK_ID);
            mTaskTypeId = savedInstanceState.getLong(BUNDLE_KEY_TASK_TYPE_ID);
            mCurrentDateData = savedInstanceState.getInt(BUNDLE_KEY_CURRENT_DATE_DATA);
            // A picker still showing from before recreation is found by its tag, and onDateSet is
            // attached to it again so a date chosen there reaches this instance.
            mDatePickerDialog = (MaterialDatePicker<Long>) getParentFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
            if (mDatePickerDialog != null) {
                mDatePickerDialog.addOnPositiveButtonClickListener(this::onDateSet);
            }
        }
        // If the item is null, initData fills nothing and the date calendars stay unset.
        mPersonalTaskItem = DbPersonalTasks.getTask(this.mPersonalTaskId).getItem();
        // After recreation, the type id restored from the bundle is kept instead of the stored
        // one.
        if (savedInstanceState == null && mPersonalTaskItem != null)
            mTaskTypeId = mPersonalTaskItem.mTaskTypeId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_personal_task_requisite_frg, container, false);
        mTitle = (TextInputLayout) view.findViewById(R.id.svm_outlet_task_requisite_frg_title);
        mDescription = (TextInputLayout) view.findViewById(R.id.svm_outlet_task_requisite_frg_description);
        mRequired = (CheckedTextView) view.findViewById(R.id.svm_outlet_task_execution_required);
        mConfirm = (CheckedTextView) view.findViewById(R.id.svm_outlet_task_requisite_i_want_confirm);
        mNotification = (CheckedTextView) view.findViewById(R.id.svm_outlet_task_requisite_instant_notification);
        mIsRepeated = (CheckedTextView) view.findViewById(R.id.svm_outlet_task_requisite_is_repeated);
        mCheckSeparator = view.findViewById(R.id.svm_outlet_task_requisite_check_separator);
        mDateContainer = (LinearLayout) view.findViewById(R.id.svm_personal_task_requisite_date_container);
        mDateFromButton = (TextInputLayout) view.findViewById(R.id.svm_outlet_task_requisite_frg_date_from);
        mDateToButton = (TextInputLayout) view.findViewById(R.id.svm_outlet_task_requisite_frg_date_to);
        mTypeTaskSpinner = (StyledSpinner) view.findViewById(R.id.personal_task_requisite_type_input);
        mExecutorContainer = (LinearLayout) view.findViewById(R.id.personal_task_executor_container);
        mExecutor = (TextView) view.findViewById(R.id.personal_task_executor);
        (view.findViewById(R.id.svm_outlet_task_requisite_content_indicator)).setOnClickListener(this);
        // Order matters here: the spinner selects mTaskTypeId, which onCreate has already set, and
        // initData then fills the rest.
        initSpinners(view);
        initData();
        enableViews();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The open event is logged each time this page becomes visible, not only the first time.
        if (isVisibleToUser) {
            Logger.log(Event.TaskCreateEditViewPageRequisite, Activity.Open);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are added only after onCreateView has filled the views, so the setText calls
        // in initData do not trigger saves.
        registerListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_KEY_TASK_ID, mPersonalTaskId);
        outState.putLong(BUNDLE_KEY_TASK_TYPE_ID, mTaskTypeId);
        outState.putInt(BUNDLE_KEY_CURRENT_DATE_DATA, mCurrentDateData);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens the content screen for this task, filtered to personal task content and titled
        // with the photo label.
        if (id == R.id.svm_outlet_task_requisite_content_indicator) {
            EntityArg personalTaskArg = new EntityArg(1, mPersonalTaskId, new Integer[]{ContentTypes.PersonalTaskContent.getValue()});
            EntityArg[] args = {personalTaskArg};
            Intent contentActivity = new Intent(getActivity(), ContentActivity.class);
            contentActivity.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET", args);
            contentActivity.putExtra("ContentActivity.EXTRAS_KEY_TITLE_NAME_RES", R.string.label_task_photo);
            startActivity(contentActivity);
        } else if (id == R.id.svm_outlet_task_requisite_frg_date_from_edit) {
            mCurrentDateData = R.id.svm_outlet_task_requisite_frg_date_from;
            showDatePickerDialog(mDateFrom);
        } else if (id == R.id.svm_outlet_task_requisite_frg_date_to_edit) {
            mCurrentDateData = R.id.svm_outlet_task_requisite_frg_date_to;
            showDatePickerDialog(mDateTo);
        } else {
            // Any other click clears the date target.
            mCurrentDateData = 0;
        }
    }

    /**
     * Sets the start or end date from the picker's UTC-midnight selection, applies the range
     * rules, updates the shown text and saves the field as a Julian day.
     */
    public void onDateSet(Long selection) {
        String field = null;
        Calendar date = null;
        TextInputLayout textInputLayout = null;
        // Year, month and day are read in UTC to match the picker's selection. For example, 5
        // March at 00:00 UTC is 4 March at 19:00 in a UTC-5 zone, so reading it in local time
        // would give 4 March.
        Calendar selectedDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        selectedDate.setTimeInMillis(selection);
        Calendar today = Calendar.getInstance();
        // This is today at 00:00:00 local time, used as the earliest start date allowed.
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        if (mCurrentDateData == R.id.svm_outlet_task_requisite_frg_date_from) {
            field = "StartDate";
            mDateFrom.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
            // A start date in the past is moved up to today. For example, if today is 10 June and
            // 8 June is picked, the start becomes 10 June at 00:00.
            if (today.getTimeInMillis() > mDateFrom.getTimeInMillis()) {
                mDateFrom.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            }
            date = mDateFrom;
            textInputLayout = mDateFromButton;
            // When the task is required, the end date follows the start date and is saved right
            // away, so a required task spans a single day.
            if (mRequired.isChecked()) {
                mDateTo.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                setDate(mDateToButton, date.getTimeInMillis());
                DbPersonalTasks.saveField(mPersonalTaskId, "EndDate", Double.toString(JulianDay.dateToJulianDay(date)));
            }
            // start date may not be later than end date
            if (mDateFrom.getTimeInMillis() > mDateTo.getTimeInMillis()) {
                // For example, with end 15 June and a chosen start of 20 June, the start becomes
                // 15 June. This can also undo the clamp to today when the end date is in the past.
                date = mDateTo;
                mDateFrom.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            }
        } else if (mCurrentDateData == R.id.svm_outlet_task_requisite_frg_date_to) {
            field = "EndDate";
            mDateTo.getTimeInMillis();
            mDateTo.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
            date = mDateTo;
            textInputLayout = mDateToButton;
            // end date may not be earlier than start date
            if (mDateFrom.getTimeInMillis() > mDateTo.getTimeInMillis()) {
                date = mDateFrom;
                mDateTo.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            }
        }
        if (textInputLayout != null && date != null)
            setDate(textInputLayout, date.getTimeInMillis());
        // The chosen date is written as the decimal text of its Julian day.
        DbPersonalTasks.saveField(mPersonalTaskId, field, Double.toString(JulianDay.dateToJulianDay(date)));
    }


    @Override
    public Integer getFragmentName() {
        return R.string.label_outlet_task_requisite;
    }

    public boolean canSave() {
        // The decision comes from DbPersonalTasks alone; nothing on this page is checked.
        return DbPersonalTasks.canSave();
    }

    /**
     * Marks each empty required field with an error. The checks run description, then title, then
     * type, so when several are empty the focus ends on the type field.
     */
    public void setError() {
        String error = getString(R.string.label_outlet_task_requisite_required_field);

        if (TextUtils.isEmpty(mDescription.getEditText().getText().toString())) {
            mDescription.getEditText().setError(error);
            mDescription.getEditText().requestFocus();
        }
        if (TextUtils.isEmpty(mTitle.getEditText().getText().toString())) {
            mTitle.getEditText().setError(error);
            mTitle.getEditText().requestFocus();
        }
        if (TextUtils.isEmpty(mTypeTaskSpinner.getText().toString())) {
            mTypeTaskSpinner.getEditText().setError(error);
            mTypeTaskSpinner.getEditText().requestFocus();
        }

        // All three errors are cleared after 3000 ms, whether or not the fields were filled in.
        new Handler().postDelayed(() -> {
            mTitle.getEditText().setError(null);
            mDescription.getEditText().setError(null);
            mTypeTaskSpinner.getEditText().setError(null);
        }, 3000);
    }

    /**
     * Saves the whole description after every change, as the edit text's plain string.
     */
    private TextWatcher mDescriptionTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            DbPersonalTasks.saveField(mPersonalTaskId, "Description",
                    mDescription.getEditText().getText().toString());
        }
    };

    /**
     * Saves the whole title after every change.
     */
    private TextWatcher mTitleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            DbPersonalTasks.saveField(mPersonalTaskId, "TaskName",
                    mTitle.getEditText().getText().toString());
        }
    };

    private void registerListeners() {
        mTitle.getEditText().addTextChangedListener(mTitleWatcher);
        mDescription.getEditText().addTextChangedListener(mDescriptionTextChangedListener);
        // CheckedTextView does not toggle itself, so each click flips the state here and saves it
        // as "1" or "0".
        mRequired.setOnClickListener(v -> {
            mRequired.setChecked(!mRequired.isChecked());
            DbPersonalTasks.saveField(mPersonalTaskId, "IsRequired",
                    mRequired.isChecked() ? "1" : "0");
        });
        mConfirm.setOnClickListener(v -> {
            mConfirm.setChecked(!mConfirm.isChecked());
            DbPersonalTasks.saveField(mPersonalTaskId, "ConfirmationRequired",
                    mConfirm.isChecked() ? "1" : "0");
        });
        mNotification.setOnClickListener(v -> {
            mNotification.setChecked(!mNotification.isChecked());
            DbPersonalTasks.saveField(mPersonalTaskId, "InstantNotificationEnabled",
                    mNotification.isChecked() ? "1" : "0");
        });
        registerTypeListeners();
    }

    /**
     * Undoes registerListeners, so no saves fire while the fragment is paused.
     */
    private void unregisterListeners() {
        mTitle.getEditText().removeTextChangedListener(mTitleWatcher);
        mDescription.getEditText().removeTextChangedListener(mDescriptionTextChangedListener);
        mRequired.setOnClickListener(null);
        mConfirm.setOnClickListener(null);
        mNotification.setOnClickListener(null);
        mTypeTaskSpinner.setOnItemSelectedListener(null);
        mTypeTaskSpinner.getEditText().setOnClickListener(null);
    }

    private void initSpinners(View view) {
        initTypes(view);
    }

    private void initTypes(View view) {
        // Each row becomes a pair of TaskType_ID (the spinner item id) and TaskType_Name (its
        // text), sorted by name with localized collation. queryList reads only the first two
        // columns.
        SpinnerAdapter adapter = new SpinnerAdapter(
                getActivity(), queryList("SELECT TaskType_ID FilterIntId, TaskType_Name FilterValue,('') FilterStringId FROM tblPersonalTaskTypes ORDER BY TaskType_Name COLLATE LOCALIZED"));
        mTypeTaskSpinner.setAdapter(adapter);
        selectType();
    }

    private void registerTypeListeners() {
        mTypeTaskSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Acts only when the id really changes, so the onItemSelected call that
                // selectType's setSelection can cause does not save again.
                if (mTaskTypeId != parent.getSelectedItemId()) {
                    mTaskTypeId = parent.getSelectedItemId();
                    DbPersonalTasks.saveField(mPersonalTaskId, "TaskType_ID", String.valueOf(mTaskTypeId));
                    selectType();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Searches linearly for the item whose id equals mTaskTypeId, selects it and copies its text
     * into the field. If no item matches, the selection and text stay unchanged.
     */
    private void selectType() {
        for (int i = 0; i < mTypeTaskSpinner.getCount(); i++) {
            if (mTypeTaskSpinner.getAdapter().getItemId(i) == mTaskTypeId) {
                mTypeTaskSpinner.setSelection(i);
                mTypeTaskSpinner.getEditText().setText(mTypeTaskSpinner.getAdapter().getItem(i).toString());
                break;
            }
        }
    }

    private List<Pair<Long, Object>> queryList(String request) {
        // Maps each cursor row to a pair of column 0 as a long and column 1 as a string.
        return MainDbProvider.queryForList(cursor -> new Pair<>(
                cursor.getLong(0),
                cursor.getString(1)), request);
    }

    /**
     * Builds a new picker preselected with the given date, attaches onDateSet, and shows it under
     * the shared tag.
     */
    private void showDatePickerDialog(Calendar date) {
        mDatePickerDialog = (MaterialDatePicker<Long>) getFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
        mDatePickerDialog = MaterialDatePicker.Builder.datePicker().setTitleText(R.string.select_date)
                .setSelection(Utils.getTimeForSelection(date)).build();
        mDatePickerDialog.addOnPositiveButtonClickListener(this::onDateSet);

        mDatePickerDialog.show(getParentFragmentManager(), DIALOG_TAG_DATE_PICKER);
    }

    /**
     * Writes the millisecond time into the field's edit text, formatted by DateUtils.
     */
    private void setDate(TextInputLayout buton, long date) {
        DateUtils.formatDateTime(getActivity(), date, 98326);
        buton.getEditText().setText(
                DateUtils.formatDateTime(getActivity(), date, 98326));
    }

    private void initData() {
        // Without a task item, every view keeps its layout defaults.
        if (mPersonalTaskItem != null) {
            int paddingLR = getResources().getDimensionPixelSize(R.dimen._base_padding_lr);
            int paddingTB = getResources().getDimensionPixelSize(R.dimen._base_padding_tb);
            mTitle.getEditText().setText(mPersonalTaskItem.mTaskName);
            mDescription.getEditText().setText(Html.fromHtml(mPersonalTaskItem.mDescription));
            mDateFrom = doubleToCalendar(mPersonalTaskItem.mStartDate);
            setDate(mDateFromButton, mDateFrom.getTimeInMillis());
            mDateFromButton.getEditText().setOnClickListener(this);
            mDateTo = doubleToCalendar(mPersonalTaskItem.mEndDate);
            setDate(mDateToButton, mDateTo.getTimeInMillis());
            mDateToButton.getEditText().setOnClickListener(this);

            // On tablets or in landscape the two date fields sit side by side, and the start field
            // has no right padding. Otherwise they are stacked and padded evenly.
            if (DeviceInfoHelper.isTablet() || DeviceInfoHelper.isLandscape()) {
                mDateContainer.setOrientation(LinearLayout.HORIZONTAL);
                mDateFromButton.setPadding(paddingLR, paddingTB, 0, paddingTB);
            } else {
                mDateContainer.setOrientation(LinearLayout.VERTICAL);
                mDateFromButton.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
            }

            mRequired.setChecked(mPersonalTaskItem.mIsRequired);
            // The required, confirmation and notification flags and the separator are shown only
            // in supervisor mode.
            mRequired.setVisibility(mIsSupervisorMode ? View.VISIBLE : View.GONE);
            mConfirm.setChecked(mPersonalTaskItem.mConfirmationRequired);
            mConfirm.setVisibility(mIsSupervisorMode ? View.VISIBLE : View.GONE);
            mNotification.setChecked(mPersonalTaskItem.mInstantNotificationEnabled);
            mNotification.setVisibility(mIsSupervisorMode ? View.VISIBLE : View.GONE);
            mIsRepeated.setChecked(mPersonalTaskItem.mIsRepeated);
            // The repeat flag shows only for repeated tasks in supervisor mode, and no click
            // listener is ever set on it.
            mIsRepeated.setVisibility(mIsSupervisorMode && mPersonalTaskItem.mIsRepeated ? View.VISIBLE : View.GONE);
            mCheckSeparator.setVisibility(mIsSupervisorMode ? View.VISIBLE : View.GONE);
            mExecutor.setText(mPersonalTaskItem.mExecutorName);
            // The executor row appears only once the task has been saved.
            mExecutorContainer.setVisibility(DbPersonalTasks.isTaskSaved(mPersonalTaskId) ? View.VISIBLE : View.GONE);
        }
    }

    private Calendar doubleToCalendar(double date) {
        // Converts a stored Julian day into a Gregorian calendar in the default time zone.
        Calendar c = new GregorianCalendar();
        c.setTime(JulianDay.julianDayToDate(date));
        return c;
    }

    private void enableViews() {

    }

}
