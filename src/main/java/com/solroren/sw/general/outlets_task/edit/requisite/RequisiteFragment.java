/*
 * Shows and edits the requisites of one outlet task template: title, description, task date, start
 * and end dates, status, task type, execution obligation, planned amount and the one-day flag.
 * Values are read once from DbOutletTaskRequisite in initData, and each later edit goes straight
 * to DbOutletTaskRequisite.saveField under the template id and a field name. The listeners that do
 * this saving are attached in onResume and removed in onPause, so the values initData puts into
 * the text fields are set before any watcher is attached. For a date, onClick records which field
 * is being edited in mCurrentDateData and opens a MaterialDatePicker, and onDateSet applies the
 * picked day to that field. In supervisor mode a template may be limited to end-date edits, which
 * disables most other controls.
 */
package com.solroren.sw.general.outlets_task.edit.requisite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.OutletTaskTemplateModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.ui.toolbar.UIUtils;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.outlets_task.details.StyledSpinner;
import com.solroren.sw.general.outlets_task.details.db.DbTaskDetail;
import com.solroren.sw.general.outlets_task.edit.ETaskStatus;
import com.solroren.sw.general.outlets_task.edit.objects.ObjectsActivity;
import com.solroren.sw.general.outlets_task.edit.requisite.db.DbOutletTaskRequisite;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.ExecutionObligationAdapter;
import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Requisites page of the task editor; it is the click listener for the three date fields, the
 * objects button and the content indicator.
 */
public class RequisiteFragment extends SWFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Keys under which onSaveInstanceState stores the template id, the end-date-only flag and the
     * date field being picked.
     */
    private static String BUNDLE_KEY_TASK_ID = "BUNDLE_KEY_TASK_ID";
    private final static String BUNDLE_EDIT_ONLY_END_DATE = "BUNDLE_EDIT_ONLY_END_DATE";
    private static String BUNDLE_KEY_CURRENT_DATE_ID = "BUNDLE_CURRENT_DATE_ID";

    /**
     * Template id taken from the activity intent; every saveField call is keyed by it.
     */
    private String mOutletTaskTemplateId;
    /**
     * Set only in supervisor mode, from DbTaskDetail.canEitOnlyEndDate; when true, other controls
     * are disabled and onDateSet does not let the end date move earlier.
     */
    private boolean mEditOnlyEndDate;
    private TextInputLayout mTitle;
    private TextInputLayout mDescription;
    private EditText mDateButton;
    private EditText mDateFromButton;
    private EditText mDateToButton;
    private EditText mPlanedIndicator;
    /**
     * When checked, the end date follows the start date and the end date field is disabled.
     */
    private CheckedTextView mDayIndicator;
    private StyledSpinner mStatusSpinner;
    private StyledSpinner mTypeTaskSpinner;
    private StyledSpinner mExecutionObligation;
    private TextView mSourceTextView;
    private TextView mTaskAuthor;
    private TextView mOrgStructureTextView;
    /**
     * View id of the date field the open picker belongs to; 0 after a click on an unknown view,
     * which matches no case in onDateSet.
     */
    private int mCurrentDateData;

    private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";

    /**
     * Built from the model's Julian days in initData; they are assigned only when a model is
     * found.
     */
    private Calendar mDate;
    private Calendar mDateFrom;
    private Calendar mDateTo;
    /**
     * Set by a touch on a spinner, so the type spinner listener can tell a user pick from a
     * programmatic selection; cleared after the title is autocompleted.
     */
    private boolean mWasTouch;

    private static final int GET_OBJECT_REQUEST = 1;
    /**
     * Read once when the fragment object is created.
     */
    private boolean mIsSupervisorMode = Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;

    private MaterialDatePicker<Long> mDatePickerDialog;

    /**
     * Returns false so the spinner still handles the touch and opens its list after the keyboard
     * is hidden.
     */
    private View.OnTouchListener onTouchListener = (view, motionEvent) -> {
        mWasTouch = true;
        UIUtils.hideKeyboard(getActivity());
        return false;
    };

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public RequisiteFragment() {
    }

    /**
     * On first creation the id comes from the intent; on recreation all three values come from the
     * bundle. A picker that was open survives as a fragment, but its positive-button listener does
     * not, so it is attached again here, and the restored mCurrentDateData tells onDateSet which
     * field it is for.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mOutletTaskTemplateId = getActivity().getIntent().getStringExtra("TAG_OUTLET_TASK_TEMPLATE_ID");
            if (mIsSupervisorMode)
                mEditOnlyEndDate = DbTaskDetail.canEitOnlyEndDate(mOutletTaskTemplateId, -1L);
        } else {
            mOutletTaskTemplateId = savedInstanceState.getString(BUNDLE_KEY_TASK_ID);
            mEditOnlyEndDate = savedInstanceState.getBoolean(BUNDLE_EDIT_ONLY_END_DATE);
            mCurrentDateData = savedInstanceState.getInt(BUNDLE_KEY_CURRENT_DATE_ID);
            mDatePickerDialog = (MaterialDatePicker<Long>) getParentFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
            if (mDatePickerDialog != null) {
                mDatePickerDialog.addOnPositiveButtonClickListener(selection -> onDateSet(selection));
            }
        }
    }

    /**
     * Binds the views and fills the spinner adapters before initData, because initData finds the
     * selected positions through those adapters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.svm_outlet_task_requisite_frg, container, false);
        mTitle = view.findViewById(R.id.svm_outlet_task_requisite_frg_title);
        mDescription = view.findViewById(R.id.svm_outlet_task_requisite_frg_description);
        mDayIndicator = (CheckedTextView) view.findViewById(R.id.svm_outlet_task_requisite_frg_task_indicator_day);
        mPlanedIndicator = view.findViewById(R.id.svm_outlet_task_requisite_frg_task_plan_indicator);
        mTaskAuthor = view.findViewById(R.id.svm_outlet_task_requisite_frg_task_author);
        mDateButton = view.findViewById(R.id.svm_outlet_task_requisite_frg_date);
        mDateFromButton = view.findViewById(R.id.svm_outlet_task_requisite_frg_date_from);
        mDateToButton = view.findViewById(R.id.svm_outlet_task_requisite_frg_date_to);
        mStatusSpinner = view.findViewById(R.id.svm_outlet_task_requisite_frg_status);
        mStatusSpinner.setOnTouchListener(onTouchListener);
        mSourceTextView = view.findViewById(R.id.svm_outlet_task_requisite_frg_source_lvl_task);
        mOrgStructureTextView = view.findViewById(R.id.svm_outlet_task_requisite_frg_orgstructure_lvl);
        // The layout holds two type spinners, one per mode; the one not used here is hidden below.
        mTypeTaskSpinner = Preferences.getObj().getMMMode().equals(MobileModuleMode.Supervisor)
                ? view.findViewById(R.id.svm_outlet_task_requisite_frg_task_type_svm)
                : view.findViewById(R.id.svm_outlet_task_requisite_frg_task_type);
        mTypeTaskSpinner.setOnTouchListener(onTouchListener);
        mExecutionObligation = view.findViewById(R.id.svm_outlet_task_requisite_frg_execution_obligation);

        View contentIndicator = view.findViewById(R.id.svm_outlet_task_requisite_content_indicator);
        // In end-date-only mode the content indicator is disabled and gets no click listener.
        contentIndicator.setEnabled(!mEditOnlyEndDate);
        contentIndicator.setOnClickListener(mEditOnlyEndDate ? null : this);

        View objects = view.findViewById(R.id.svm_outlet_task_requisite_frg_objects);
        objects.setEnabled(!mEditOnlyEndDate);
        objects.setOnClickListener(this);
        // The objects button is shown only in supervisor mode.
        objects.setVisibility(mIsSupervisorMode ? View.VISIBLE : View.GONE);
        initSpinners();

        // Hides the other mode's type spinner, and also hides the active one when its adapter has
        // no rows.
        if (Preferences.getObj().getMMMode().equals(MobileModuleMode.Supervisor)) {
            view.findViewById(R.id.svm_outlet_task_requisite_frg_task_type).setVisibility(View.GONE);
            if (mTypeTaskSpinner.getCount() <= 0) {
                view.findViewById(R.id.svm_outlet_task_requisite_frg_task_type_svm).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.svm_outlet_task_requisite_frg_task_type_svm).setVisibility(View.GONE);
            if (mTypeTaskSpinner.getCount() <= 0) {
                view.findViewById(R.id.svm_outlet_task_requisite_frg_task_type).setVisibility(View.GONE);
            }
        }

        initData();
        return view;
    }

    /**
     * Logs the page-open event each time the page becomes visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
            Logger.log(Event.TaskCreateEditViewPageRequisite, Activity.Open);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners exist only while the fragment is resumed; onPause removes them again.
        registerListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterListeners();
    }

    /**
     * Receives the objects picked in ObjectsActivity and inserts them into the description. The
     * Activity contract delivers results just before onResume, so the description watcher is still
     * detached and the new text is saved explicitly. If the description has focus, the current
     * selection is replaced; otherwise the list is inserted at the selection end and nothing is
     * removed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == android.app.Activity.RESULT_OK) {
            if (requestCode == GET_OBJECT_REQUEST) {
                int index;
                ArrayList<String> result = data.getStringArrayListExtra("EXTRAS_SELECTED_OBJECT");
                if (mDescription.isFocused()) {
                    index = mDescription.getEditText().getSelectionStart();
                } else {
                    index = mDescription.getEditText().getSelectionEnd();
                }
                // An empty selection leaves the description untouched. Each object becomes a line
                // break, three non-breaking spaces and the name in italics, and one break follows
                // the list. For example, A and B give
                // "<br>&nbsp;&nbsp;&nbsp;<i>A</i><br>&nbsp;&nbsp;&nbsp;<i>B</i><br>".
                if (result.size() != 0) {
                    mDescription.requestFocus();
                    StringBuffer sb = new StringBuffer();
                    for (String text : result) {
                        sb.append("<br>&nbsp;&nbsp;&nbsp;<i>" + text + "</i>");
                    }
                    Spanned spanned = Html.fromHtml(sb.append("<br>").toString());
                    mDescription.getEditText().getText().replace(
                            index,
                            mDescription.getEditText().getSelectionEnd(),
                            spanned
                    );
                    // Puts the cursor right after the inserted block.
                    mDescription.getEditText().setSelection(index + spanned.length());
                    // Html.toHtml wraps the text in paragraph tags, which are stripped before the
                    // HTML is saved; unlike the watcher, this path keeps underline tags.
                    DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, "Description", "<html>" +
                            Html.toHtml(mDescription.getEditText().getText())
                                    .replace("<p>", "")
                                    .replace("<p dir=\"ltr\">", "")
                                    .replace("</p>", "")
                            + "</html>");
                }
            }
        }
    }
    
    /**
     * Calendars are not stored; initData rebuilds them from the database when the view is created
     * again.
     */
    @Override    
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_KEY_TASK_ID, mOutletTaskTemplateId);
        outState.putBoolean(BUNDLE_EDIT_ONLY_END_DATE, mEditOnlyEndDate);
        outState.putInt(BUNDLE_KEY_CURRENT_DATE_ID, mCurrentDateData);
    }

    @Override
    public void onClick(View view) {
        // Each date case records its field id before showing the picker, because onDateSet only
        // receives the picked value.
        switch (view.getId()) {
            case R.id.svm_outlet_task_requisite_frg_date: {
                mCurrentDateData = R.id.svm_outlet_task_requisite_frg_date;
                showDatePickerDialog(mDate);
            }
            break;
            case R.id.svm_outlet_task_requisite_frg_date_from: {
                mCurrentDateData = R.id.svm_outlet_task_requisite_frg_date_from;
                showDatePickerDialog(mDateFrom);
            }
            break;
            case R.id.svm_outlet_task_requisite_frg_date_to: {
                mCurrentDateData = R.id.svm_outlet_task_requisite_frg_date_to;
                showDatePickerDialog(mDateTo);
            }
            break;
            case R.id.svm_outlet_task_requisite_frg_objects: {
                Logger.log(Event.TaskCreateEditViewPageRequisite, Activity.Click);
                startActivityForResult(new Intent(getActivity(), ObjectsActivity.class), GET_OBJECT_REQUEST);
            }
            break;
            case R.id.svm_outlet_task_requisite_content_indicator: {
                // The content screen gets one entity argument with the template id and the outlet
                // task content type.
                EntityArg[] cdbEntitySet = {new EntityArg(1,
                        mOutletTaskTemplateId, new Integer[]{ContentTypes.OutletTaskContent.getValue()})};
                Intent intent = new Intent(getActivity(), ContentActivity.class);
                intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET", cdbEntitySet);
                intent.putExtra("ContentActivity.EXTRAS_KEY_TITLE_NAME_RES", R.string.label_task_photo);
                startActivity(intent);
            }
            break;
            default:
                mCurrentDateData = 0;
        }
    }


    /**
     * The picker returns UTC midnight of the picked day, so it is read in a UTC calendar. Reading
     * it in local time would show the previous day in zones west of UTC. For example, UTC midnight
     * of the 10th is the evening of the 9th at UTC-5. The day is then copied into a local calendar
     * with set(year, month, day), which keeps that calendar's time of day. At the end the chosen
     * field's text is updated and the value is saved as a Julian day.
     */
    public void onDateSet(Long pickerSelection) {
        String fieldName = null;
        TextView selectedDateButton = null;
        Calendar selectedDate = null;
        Calendar dateCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        dateCalendar.setTimeInMillis(pickerSelection);

        // today at midnight, dates before it are not allowed
        Calendar currentTime = Calendar.getInstance();
        currentTime.set(currentTime.get(Calendar.YEAR),
                currentTime.get(Calendar.MONTH),
                currentTime.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        switch (mCurrentDateData) {
            // The start date is raised to today if it is earlier. With the one-day flag set, the
            // end date is moved to the same day at midnight and saved at once. A start after the
            // end is pulled back to the end date. For example, picking the 20th with an end on the
            // 15th stores the 15th.
            case R.id.svm_outlet_task_requisite_frg_date_from: {
                mDateFrom.set(dateCalendar.get(Calendar.YEAR),
                        dateCalendar.get(Calendar.MONTH),
                        dateCalendar.get(Calendar.DAY_OF_MONTH));
                if (currentTime.getTimeInMillis() > mDateFrom.getTimeInMillis()) {
                    mDateFrom.set(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH),
                            currentTime.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                }
                selectedDateButton = mDateFromButton;
                selectedDate = mDateFrom;
                fieldName = "StartDate";
                if (mDayIndicator.isChecked()) {
                    mDateTo.set(mDateFrom.get(Calendar.YEAR), mDateFrom.get(Calendar.MONTH), mDateFrom.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    setDate(mDateToButton, mDateFrom.getTimeInMillis());
                    DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, "EndDate", Double.toString(JulianDay.dateToJulianDay(mDateFrom)));
                }
                if (mDateFrom.getTimeInMillis() > mDateTo.getTimeInMillis()) {
                    selectedDate = mDateTo;
                    mDateFrom.set(mDateTo.get(Calendar.YEAR), mDateTo.get(Calendar.MONTH), mDateTo.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                }
            }
            break;
            // edv keeps the end date from before the pick for the end-date-only check.
            case R.id.svm_outlet_task_requisite_frg_date_to: {
                long edv = mDateTo.getTimeInMillis();
                mDateTo.set(dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH),
                        dateCalendar.get(Calendar.DAY_OF_MONTH));
                selectedDateButton = mDateToButton;
                selectedDate = mDateTo;
                fieldName = "EndDate";
                if (mEditOnlyEndDate) {
                    // the end date can only be moved later than both the old end date and now
                    long currentTimeMillis = System.currentTimeMillis();
                    edv = Math.max(edv, currentTimeMillis);
                    // Example: old end the 10th, today the 5th, picked the 8th gives edv = the
                    // 10th, so the end stays the 10th; picking the 12th keeps the 12th.
                    if (edv > mDateTo.getTimeInMillis()) {
                        mDateTo.setTimeInMillis(edv);
                    }
                } else if (mDateFrom.getTimeInMillis() > mDateTo.getTimeInMillis()) {
                    selectedDate = mDateFrom;
                    mDateTo.set(mDateFrom.get(Calendar.YEAR), mDateFrom.get(Calendar.MONTH), mDateFrom.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                }
            }
            break;
            // The task date is raised to today if it is earlier and is saved as the creation date.
            case R.id.svm_outlet_task_requisite_frg_date: {
                mDate.set(dateCalendar.get(Calendar.YEAR),
                        dateCalendar.get(Calendar.MONTH),
                        dateCalendar.get(Calendar.DAY_OF_MONTH));
                if (currentTime.getTimeInMillis() > mDate.getTimeInMillis()) {
                    mDate.set(currentTime.get(Calendar.YEAR),
                            currentTime.get(Calendar.MONTH),
                            currentTime.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                }
                selectedDateButton = mDateButton;
                selectedDate = mDate;
                fieldName = "CreationDate";
            }
            break;
        }

        if (selectedDateButton != null && selectedDate != null) {
            setDate(selectedDateButton, selectedDate.getTimeInMillis());
        }
        DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, fieldName, Double.toString(JulianDay.dateToJulianDay(selectedDate)));
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (adapterView.getId()) {

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_outlet_task_requisite;
    }

    /**
     * Delegates the check to DbOutletTaskRequisite.
     */
    public boolean canSave() {
        return DbOutletTaskRequisite.canSave();
    }

    /**
     * Marks the title field and focuses it only when the title is empty. The posted runnable
     * resets the errors on both input layouts after 3000 ms, on the thread that created the
     * Handler.
     */
    public void setError() {
        String errorMessage = getString(R.string.label_outlet_task_requisite_required_field);
        if (TextUtils.isEmpty(mTitle.getEditText().getText().toString())) {
            mTitle.getEditText().setError(errorMessage);
            mTitle.requestFocus();
        }
        new Handler().postDelayed(() -> {
            mTitle.setError(null);
            mDescription.setError(null);
        }, 3000);
    }

    /**
     * Saving and cancelling are done entirely by DbOutletTaskRequisite; the flag is passed through
     * unchanged.
     */
    public void save(boolean saveToServer) {
        DbOutletTaskRequisite.save(saveToServer);
    }

    public void cancel() {
        DbOutletTaskRequisite.cancel();
    }

    /**
     * Each listener saves its field as soon as it changes.
     */
    private void registerListeners() {
        mTitle.getEditText().addTextChangedListener(mTitleWatcher);
        mDescription.getEditText().addTextChangedListener(mDescriptionTextChangedListener);
        mStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long idRow) {
                mStatusSpinner.setSelection(position);
                // The task date stays editable only while the selected status row id equals the
                // Draft value.
                mDateButton.setEnabled(idRow == ETaskStatus.Draft.getValue());
                DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, "Status",
                        ((SpinnerItemModel) adapterView.getAdapter().getItem(position)).mId);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Toggles the one-day flag. When it is turned on, the end date is set to the start day at
        // 23:59:59 and saved, and the end date field is disabled. The flag itself is saved as "1"
        // or "0".
        mDayIndicator.setOnClickListener(v -> {
            boolean enable = !mDayIndicator.isChecked();
            mDateToButton.setEnabled(!enable);
            mDayIndicator.setChecked(enable);

            if (enable) {
                mDateTo.set(mDateFrom.get(Calendar.YEAR),
                        mDateFrom.get(Calendar.MONTH),
                        mDateFrom.get(Calendar.DAY_OF_MONTH),
                        23, 59, 59);
                setDate(mDateToButton, mDateTo.getTimeInMillis());
                DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, "EndDate", Double.toString(JulianDay.dateToJulianDay(mDateTo)));
            }

            DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, "CurrentDayTask",
                    enable ? "1" : "0");
        });

        mPlanedIndicator.addTextChangedListener(mPlanetIndicatorWatcher);
        mTypeTaskSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long idRow) {
                // Only after a real touch in supervisor mode, and only when the
                // AUTOCOMPLETE_JOB_NAME preference is on, is the title replaced by the type name,
                // or cleared for row id 0. That setText fires mTitleWatcher, which saves the new
                // name.
                if (Preferences.getObj().getMMMode().equals(MobileModuleMode.Supervisor) &&
                        mWasTouch && Preferences.getObj().getMMMode().equals(MobileModuleMode.Supervisor)) {
                    if (UserPrefs.getObj().AUTOCOMPLETE_JOB_NAME.get()) {
                        mTitle.getEditText().setText(idRow == 0 ? ""
                                : ((SpinnerItemModel) adapterView.getAdapter().getItem(position)).mName);
                        mWasTouch = false;
                    }
                }
                mTypeTaskSpinner.setSelection(position);
                // Row id 0 is saved as null for the type.
                DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, "TaskType_ID",
                        idRow == 0 ? null : ((SpinnerItemModel) adapterView.getAdapter().getItem(position)).mId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mExecutionObligation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mExecutionObligation.setSelection(position);
                // Saves the obligation's numeric value rather than its position, since the list
                // differs between modes.
                DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, "ExecutionObligation",
                        Long.toString(((ExecutionObligationModel) parent.getAdapter().getItem(position)).mValue));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Removes exactly what registerListeners added; the watchers are field instances, so removal
     * finds the same objects.
     */
    private void unregisterListeners() {
        mTitle.getEditText().removeTextChangedListener(mTitleWatcher);
        mDescription.getEditText().removeTextChangedListener(mDescriptionTextChangedListener);
        mStatusSpinner.setOnItemSelectedListener(null);
        mDayIndicator.setOnClickListener(null);
        mPlanedIndicator.removeTextChangedListener(mPlanetIndicatorWatcher);
        mTypeTaskSpinner.setOnItemSelectedListener(null);
        mExecutionObligation.setOnItemSelectedListener(null);
    }

    /**
     * The status spinner is read-only in SalesWorks mode, and both the status and type spinners
     * are read-only in end-date-only mode.
     */
    private void initSpinners() {
        DbCollectionSpinnerAdapter adapter =
                new DbCollectionSpinnerAdapter(getActivity(), DbOutletTaskRequisite.getStatusListCursor(), false);
        mStatusSpinner.setAdapter(adapter);
        mStatusSpinner.setEnabled(Preferences.getObj().getMMMode() != MobileModuleMode.SalesWorks
                && !mEditOnlyEndDate);

        adapter = new DbCollectionSpinnerAdapter(getActivity(),
                DbOutletTaskRequisite.getTypeTaskListCursor(), false);
        mTypeTaskSpinner.setAdapter(adapter);
        mTypeTaskSpinner.setEnabled(!mEditOnlyEndDate);

        ExecutionObligationAdapter adapterExecutionObligation = new ExecutionObligationAdapter(getActivity());
        // The list is not recommended, then required (supervisor only), then recommended, so
        // recommended sits at index 1 or 2 depending on mode. initData looks the value up with
        // getItemIndex instead of using a fixed position.
        adapterExecutionObligation.add(new ExecutionObligationModel(ExecutionObligationModel.EXECUTION_OBLIGATION_NOT_RECOMMENDED, R.string.label_outlet_task_execution_obligation_not_recommended));
        if (mIsSupervisorMode) {
            adapterExecutionObligation.add(new ExecutionObligationModel(ExecutionObligationModel.EXECUTION_OBLIGATION_REQUIRED, R.string.label_outlet_task_execution_obligation_necessarily));
        }
        adapterExecutionObligation.add(new ExecutionObligationModel(ExecutionObligationModel.EXECUTION_OBLIGATION_RECOMMENDED, R.string.label_outlet_task_execution_obligation_recommended));
        mExecutionObligation.setAdapter(adapterExecutionObligation);
        mExecutionObligation.setEnabled(!mEditOnlyEndDate);
    }

    /**
     * Preselects the field's current date and shows the picker with a fixed tag, so onCreate can
     * find it after recreation.
     */
    private void showDatePickerDialog(Calendar calendar) {

        mDatePickerDialog = MaterialDatePicker.Builder.datePicker()
                .setTitleText(R.string.select_date)
                .setSelection(Utils.getTimeForSelection(calendar))
                .build();
        mDatePickerDialog.addOnPositiveButtonClickListener(selection -> onDateSet(selection));
        mDatePickerDialog.show(getParentFragmentManager(), DIALOG_TAG_DATE_PICKER);
    }

    /**
     * Formats the timestamp in the device locale as abbreviated weekday, date with abbreviated
     * month, and year.
     */
    private void setDate(final TextView dateButton, final long dateTimestamp) {
        int dateFormat = DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_WEEKDAY
                | DateUtils.FORMAT_ABBREV_MONTH;
        DateUtils.formatDateTime(getActivity(), dateTimestamp, dateFormat);
        dateButton.setText(DateUtils.formatDateTime(getActivity(), dateTimestamp, dateFormat));
    }

    /**
     * Fills every control from the stored template. Date fields get their click listener only
     * here, so without a model they never open a picker. Spinners are positioned by the stored id
     * or value, not by index.
     */
    private void initData() {
        OutletTaskTemplateModel model = DbOutletTaskRequisite.getOutletTaskTemplateModel(mOutletTaskTemplateId);
        if (model != null) {
            mTypeTaskSpinner.setSelection(((DbCollectionSpinnerAdapter) mTypeTaskSpinner.getAdapter()).getItemPositionByID(String.valueOf(model.mTaskType)));
            mTitle.getEditText().setText(model.mTitle);
            // The description is stored as HTML and turned back into styled text for editing.
            mDescription.getEditText().setText(Html.fromHtml(model.mDescription));

            mDate = doubleToCalendar(model.mTaskDate);
            setDate(mDateButton, mDate.getTimeInMillis());
            mDateButton.setOnClickListener(this);

            mDateFrom = doubleToCalendar(model.mStartDate);
            setDate(mDateFromButton, mDateFrom.getTimeInMillis());
            mDateFromButton.setOnClickListener(this);

            mDateTo = doubleToCalendar(model.mEndDate);
            setDate(mDateToButton, mDateTo.getTimeInMillis());
            mDateToButton.setOnClickListener(this);
            mDateToButton.setEnabled(!model.mDayIndicator);

            mStatusSpinner.setSelection(
                    ((DbCollectionSpinnerAdapter) mStatusSpinner.getAdapter()).getItemPositionByID(String.valueOf(model.mStatus)));
            mDayIndicator.setChecked(model.mDayIndicator);
            mPlanedIndicator.setText(model.mPlannedAmount);
            mSourceTextView.setText(model.mTaskSource);
            mExecutionObligation.setSelection(
                    ((ExecutionObligationAdapter) mExecutionObligation.getAdapter()).getItemIndex(model.mExecutionObligation));
            mTaskAuthor.setText(model.mAuthor);
            mOrgStructureTextView.setText(model.mOrgStrLvl);

            // In end-date-only mode the end date field is the only control still enabled, since
            // initSpinners already disabled the spinners.
            if (mEditOnlyEndDate) {
                mTitle.setEnabled(false);
                mTitle.getEditText().setEnabled(false);
                mDescription.setEnabled(false);
                mDateButton.setEnabled(false);
                mDateFromButton.setEnabled(false);
                mDayIndicator.setEnabled(false);
                mPlanedIndicator.setEnabled(false);
            }
        }
    }

    /**
     * Converts a Julian day through JulianDay.julianDayToDate into a calendar in the default time
     * zone.
     */
    private Calendar doubleToCalendar(double julianDay) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(JulianDay.julianDayToDate(julianDay));
        return calendar;
    }

    private TextWatcher mDescriptionTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Converts the whole text to HTML on every change, strips paragraph and underline tags,
        // wraps it in an html element and saves it.
        @Override
        public void afterTextChanged(Editable s) {
            String descriptionText = "<html>" +
                    Html.toHtml(mDescription.getEditText().getText())
                            .replace("<p>", "")
                            .replace("<p dir=\"ltr\">", "")
                            .replace("</p>", "")
                            .replace("<u>", "")
                            .replace("</u>", "")
                    + "</html>";

            DbOutletTaskRequisite.saveField(
                    mOutletTaskTemplateId, "Description", descriptionText);

        }
    };


    /**
     * Keeps the planned amount a number: 1 to 10 digits, optionally a dot and up to two decimals.
     * "12.5" and "12." match, while "12.345" and ".5" do not.
     */
    private TextWatcher mPlanetIndicatorWatcher = new TextWatcher() {

        private String outText = null;
        private Pattern pattern = Pattern.compile("^\\d{1,10}?(\\.\\d{0,2})?$");

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Holds the text from before the edit so an invalid edit can be undone.
            outText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            pattern.matcher(s).matches();
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = mPlanedIndicator.getText().toString();
            // Empty text is allowed and saved as null.
            if (pattern.matcher(text).matches() || TextUtils.isEmpty(text)) {
                DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, "PlannedAmount",
                        TextUtils.isEmpty(text) ? null : text);
            } else {
                // restore the last valid value
                outText = pattern.matcher(outText).matches() ? outText : "";
                mPlanedIndicator.setText(outText);
            }
        }
    };

    /**
     * Saves the title as Name on each change, including the text set by type autocomplete.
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
            DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, "Name",
                    mTitle.getEditText().getText().toString());
        }
    };


}
