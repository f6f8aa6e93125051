/*
 * Edits one outlet task template whose id comes from the host activity's intent extras: title,
 * HTML description, three dates, status, task type, execution obligation, a same-day checkbox and
 * a planned amount. onCreateView binds the views, fills the spinners from DbOutletTaskRequisite
 * cursors and a fixed three-item list, then loads the stored template into the widgets. Change
 * listeners are attached only in onResume and removed in onPause, so the setText and setChecked
 * calls made while loading do not trigger the watchers. Each user change is passed at once to
 * DbOutletTaskRequisite.saveField under a column name, with dates converted to Julian day numbers.
 * canSave, save and cancel hand off to the same class for the host.
 */
package com.solroren.sw.general.outlets_task.requisite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.content.ContentActivity;
import com.solroren.sw.SWE.content.ContentTypes;
import com.solroren.sw.SWE.content.EntityArg;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.utils.JulianDay;
import com.solroren.sw.general.outlets_task.EOutletsStatus;
import com.solroren.sw.general.outlets_task.objects.ObjectsActivity;
import com.solroren.sw.general.outlets_task.requisite.db.DbOutletTaskRequisite;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.ExecutionObligationAdapter;
import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.widget.datetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

public class RequisiteFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener {

    public static class SimpleSpinnerModel {
        @Column(name = "ID", id = true)
        public int mId;
        @Column(name = "Value")
        public String mValue;
    }

    /**
     * Cursor-backed adapter for the status and task-type spinners; shows each row's mValue both in
     * the closed spinner and in its drop-down list.
     */
    private static class SimpleSpinnerAdapter extends DbCollectionAdapter<SimpleSpinnerModel> {

        public SimpleSpinnerAdapter(Context context, Cursor data) {
            super(context, data);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            // The closed view is always a simple_list_item_1 TextView, which is why bindView can
            // cast the view straight to TextView.
            final TextView view = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
            return view;
        }

        @Override
        protected void bindView(View view, int position) {
            ((TextView) view).setText(mCollection.getItem(position).mValue);

        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new drop-down row is inflated only when no recycled view is offered; otherwise
                // the recycled one is rebound.
                convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(mCollection.getItem(position).mValue);
            // Forces wrap_content height on every drop-down row, recycled ones included, so long
            // labels are not clipped to a fixed row height.
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            convertView.setLayoutParams(params);

            return convertView;
        }

        /**
         * Linear scan for the row whose id equals id. With ids [3, 5, 7], id 5 gives position 1;
         * an id that is not present, such as 9, falls back to position 0, so the first entry is
         * selected.
         */
        public int getItemPositionByID(int id) {
            for(int i = 0; i < mCollection.getCount(); i++) {
                if(mCollection.getItemId(i) == id) {
                    return i;
                }
            }
            return 0;
        }
    }

    /**
     * Shared by the status and task-type spinners: a touch hides the soft keyboard of whichever
     * view has focus. Returning false lets the spinner still handle the touch and open normally.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            View focusedView = getActivity().getCurrentFocus();
            if (focusedView != null) {
                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }

            return false;
        }
    };

    private EditText mTitle;
    private EditText mDescription;
    private EditText mPlanedIndicator;
    private Spinner mStatusSpinner;
    private CheckBox mDayIndicator;
    private TextView mOrgStructureTextView;
    private TextView mSourceTextView;
    private TextView mTaskAuthor;

    /**
     * Template key read from the intent; every saveField call and the content screen are keyed by
     * it.
     */
    private String mOutletTaskTemplateId;
    private Button mDateButton;
    private Button mDateFromButton;
    private Button mDateToButton;

    /**
     * Built by initData from the stored Julian days. The date buttons get their click listener in
     * the same step, so the picker can only open once these calendars exist.
     */
    private Calendar mDate;
    private Calendar mDateFrom;
    private Calendar mDateTo;

    private DatePickerDialog mDatePickerDialog;

    /**
     * View id of the date button that opened the picker, read by onDateSet to decide which date to
     * change; 0 means none.
     */
    private int mCurrentDateData;
    private Spinner mTypeTaskSpinner;
    private Spinner mExecutionObligation;
    private Button mContentButton;

    /**
     * Read from the intent extras, defaulting to 0 when the extra is absent.
     */
    private int mCurrentMode;
    private static final int GET_OBJECT_REQUEST = 1;
    private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";
    /**
     * Spinner id treated as an empty choice; task type and execution obligation both store null
     * for it.
     */
    private static final long EMPTY_ID = -1;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The extras bundle must be present; getString yields null when the template id key is
        // absent.
        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();
        mOutletTaskTemplateId = extras.getString("TAG_OUTLET_TASK_TEMPLATE_ID");
        mCurrentMode = extras.getInt("TAG_OUTLET_TASK_TEMPLATE_MODE", 0);

        View view_root = inflater.inflate(R.layout.svm_outlet_task_requisite_frg, container, false);

        mTitle = (EditText) view_root.findViewById(R.id.svm_outlet_task_requisite_frg_title);
        mDescription = (EditText) view_root.findViewById(R.id.svm_outlet_task_requisite_frg_description);
        mDayIndicator = (CheckBox) view_root.findViewById(R.id.svm_outlet_task_requisite_frg_task_indicator_day);
        mPlanedIndicator = (EditText) view_root.findViewById(R.id.svm_outlet_task_requisite_frg_task_plan_indicator);
        mTaskAuthor = (TextView) view_root.findViewById(R.id.svm_outlet_task_requisite_frg_task_author);

        mDateButton = (Button) view_root.findViewById(R.id.svm_outlet_task_requisite_frg_date);
        mDateFromButton = (Button) view_root.findViewById(R.id.svm_outlet_task_requisite_frg_date_from);
        mDateToButton = (Button) view_root.findViewById(R.id.svm_outlet_task_requisite_frg_date_to);

        mStatusSpinner = (Spinner) view_root.findViewById(R.id.svm_outlet_task_requisite_frg_status);
        mStatusSpinner.setOnTouchListener(onTouchListener);
        mSourceTextView = (TextView) view_root.findViewById(R.id.svm_outlet_task_requisite_frg_source_lvl_task);
        mOrgStructureTextView = (TextView) view_root.findViewById(R.id.svm_outlet_task_requisite_frg_orgstructure_lvl);
        mTypeTaskSpinner = (Spinner) view_root.findViewById(R.id.svm_outlet_task_requisite_frg_task_type);
        mTypeTaskSpinner.setOnTouchListener(onTouchListener);
        mExecutionObligation = (Spinner) view_root.findViewById(R.id.svm_outlet_task_requisite_frg_execution_obligation);

        // The object picker is shown only when the module runs in supervisor mode.
        boolean isSupervisor = Preferences.getObj().getMMMode().equals(MobileModuleMode.Supervisor);

        mContentButton = (Button) view_root.findViewById(R.id.svm_outlet_task_requisite_content_indicator);
        mContentButton.setOnClickListener(this);

        View selectObjectView = view_root.findViewById(R.id.svm_outlet_task_requisite_frg_objects);
        selectObjectView.setOnClickListener(this);
        selectObjectView.setVisibility(isSupervisor ? View.VISIBLE : View.GONE);

        // Adapters must be set before initData, which casts them to look up the positions of
        // stored ids.
        initSpinners();

        // With no task types available, the whole task-type area is hidden rather than showing an
        // empty spinner.
        if (mTypeTaskSpinner.getCount() <= 0)
            view_root.findViewById(R.id.svm_outlet_task_requisite_frg_task_type_area).setVisibility(View.GONE);

        initData();

        return view_root;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled, and the result intent is expected to carry the selected
        // object list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case GET_OBJECT_REQUEST:
                    final ArrayList<String> selectedObjects = data.getStringArrayListExtra("EXTRAS_SELECTED_OBJECT");
                    int cursorPosition;
                    // When the description is focused, insertion replaces the current selection
                    // from its start; for example, a selection of 4 to 9 is replaced by the list.
                    // When it is not focused, insertion happens at the selection end.
                    if(mDescription.isFocused()) {
                        cursorPosition = mDescription.getSelectionStart();
                    } else {
                        cursorPosition = mDescription.getSelectionEnd();
                    }
                    if (selectedObjects.size() != 0) {
                        mDescription.requestFocus();
                        StringBuffer selectedObjectsString = new StringBuffer();
                        for (String selectedObject : selectedObjects) {
                            // Each object goes on its own line, indented by three non-breaking
                            // spaces and in italics; one more line break closes the list.
                            selectedObjectsString.append("<br>&nbsp;&nbsp;&nbsp;<i>" + selectedObject + "</i>");
                        }
                        selectedObjectsString.append("<br>");
                        Spanned result = Html.fromHtml(selectedObjectsString.toString());
                        mDescription.getText().replace(cursorPosition, mDescription.getSelectionEnd(), result);
                        // Puts the caret right after the inserted text.
                        mDescription.setSelection(result.length() + cursorPosition);
                        // Results arrive while the fragment is not resumed, so the description
                        // watcher is detached and this explicit save is needed. Paragraph tags
                        // from Html.toHtml are stripped and the text is wrapped in html tags,
                        // matching the watcher's format.
                        DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, "Description",
                                "<html>" + android.text.Html.toHtml(mDescription.getText()).replace("<p>", "").replace("<p dir=\"ltr\">", "").replace("</p>", "") + "</html>");
                    }
                    break;
            }
        }
    }

    /**********************************************
     * OnClickListener Implementation
     * ************************************/

    @Override
    public void onClick(View v) {
        // Each date button first records its own id in mCurrentDateData, then opens the picker
        // preset to that date.
        switch (v.getId()) {
            case R.id.svm_outlet_task_requisite_frg_objects:
                startActivityForResult(new Intent(getActivity(), ObjectsActivity.class), GET_OBJECT_REQUEST);
                break;
            case R.id.svm_outlet_task_requisite_frg_date:
                mCurrentDateData = R.id.svm_outlet_task_requisite_frg_date;
                showDatePickerDialog(mDate);
                break;
            case R.id.svm_outlet_task_requisite_frg_date_from:
                mCurrentDateData = R.id.svm_outlet_task_requisite_frg_date_from;
                showDatePickerDialog(mDateFrom);
                break;
            case R.id.svm_outlet_task_requisite_frg_date_to:
                mCurrentDateData = R.id.svm_outlet_task_requisite_frg_date_to;
                showDatePickerDialog(mDateTo);
                break;
            case R.id.svm_outlet_task_requisite_content_indicator:
                // Opens the content screen for this template's entity, limited to outlet-task
                // content.
                EntityArg[] args = {new EntityArg(1, mOutletTaskTemplateId, new Integer[]{ContentTypes.OutletTaskContent.getValue()})};

                Intent intent = new Intent(getActivity(), ContentActivity.class);
                intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET", args);
                startActivity(intent);
                break;
            // Any other view clears the pending date target.
            default:
                mCurrentDateData = 0;
                break;
        }
    }

    /**********************************************
     * DatePickerDialog.OnDateSetListener Implementation
     * ************************************/
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        TextView dateField = null;
        Calendar dataValue = null;
        String fieldName = null;
        // Today at 00:00:00, the lower bound for the task date and the start date.
        Calendar currentDay = Calendar.getInstance();
        currentDay.set(currentDay.get(Calendar.YEAR),currentDay.get(Calendar.MONTH),currentDay.get(Calendar.DAY_OF_MONTH), 0,0,0);

        switch (mCurrentDateData) {
            case R.id.svm_outlet_task_requisite_frg_date:
                // A task date before today is raised to today; with today being the 10th, picking
                // the 8th stores the 10th.
                mDate.set(year, monthOfYear, dayOfMonth, 0,0,0);
                if(currentDay.getTimeInMillis() > mDate.getTimeInMillis()) {
                    mDate.set(currentDay.get(Calendar.YEAR),currentDay.get(Calendar.MONTH),currentDay.get(Calendar.DAY_OF_MONTH), 0,0,0);
                }
                dateField = mDateButton;
                dataValue = mDate;
                fieldName = "CreationDate";
                break;
            case R.id.svm_outlet_task_requisite_frg_date_from:
                mDateFrom.set(year, monthOfYear, dayOfMonth, 0,0,0);
                if(currentDay.getTimeInMillis() > mDateFrom.getTimeInMillis()) {
                    mDateFrom.set(currentDay.get(Calendar.YEAR),currentDay.get(Calendar.MONTH),currentDay.get(Calendar.DAY_OF_MONTH), 0,0,0);
                }
                dateField = mDateFromButton;
                dataValue = mDateFrom;
                fieldName = "StartDate";
                // While the same-day box is checked, the end date follows the start date and is
                // shown and stored as EndDate at once.
                if (mDayIndicator.isChecked()){
                    mDateTo.set(dataValue.get(Calendar.YEAR), dataValue.get(Calendar.MONTH), dataValue.get(Calendar.DAY_OF_MONTH), 0,0,0);
                    setDate(mDateToButton, dataValue.getTimeInMillis());
                    DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, "EndDate", Double.toString(JulianDay.dateToJulianDay(dataValue)));
                }
                // A start after the end is pulled back to the end. With the end on the 12th,
                // picking the 15th gives the 12th, and dataValue then points to mDateTo so the
                // same value is shown and saved.
                if (mDateFrom.getTimeInMillis() > mDateTo.getTimeInMillis()) {
                    dataValue = mDateTo;
                    mDateFrom.set(dataValue.get(Calendar.YEAR), dataValue.get(Calendar.MONTH), dataValue.get(Calendar.DAY_OF_MONTH), 0,0,0);
                }
                break;
            case R.id.svm_outlet_task_requisite_frg_date_to:
                // The end date has no today bound but cannot precede the start. With the start on
                // the 12th, picking the 9th sets the end to the 12th.
                mDateTo.set(year, monthOfYear, dayOfMonth, 0,0,0);
                dateField = mDateToButton;
                dataValue = mDateTo;
                fieldName = "EndDate";
                if (mDateFrom.getTimeInMillis() > mDateTo.getTimeInMillis()){
                    dataValue = mDateFrom;
                    mDateTo.set(dataValue.get(Calendar.YEAR), dataValue.get(Calendar.MONTH), dataValue.get(Calendar.DAY_OF_MONTH), 0,0,0);
                }
                break;
        }
        // The shared final step shows the resulting date on its button and stores it as a Julian
        // day under the chosen field name.
        setDate(dateField, dataValue.getTimeInMillis());
        DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, fieldName, Double.toString(JulianDay.dateToJulianDay(dataValue)));
    }

    /**********************************************
     * AdapterView.OnItemSelectedListener Implementation
     * ************************************/

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String fieldName;
        // One listener serves all three spinners; the parent's view id selects the column to
        // write.
        switch (parent.getId()) {
            case R.id.svm_outlet_task_requisite_frg_task_type:
                fieldName = "TaskType_ID";
                // The empty id stores null; any other id stores the row id as a decimal string.
                if (id != EMPTY_ID)
                    DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, fieldName, Long.toString(id));
                else
                    DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, fieldName, null);
                break;
            case R.id.svm_outlet_task_requisite_frg_status:
                fieldName = "Status";
                // The task-date button stays enabled only while the chosen status id equals the
                // Draft value.
                mDateButton.setEnabled(id == EOutletsStatus.Draft.getValue());
                DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, fieldName, Long.toString(id));
                break;
            case R.id.svm_outlet_task_requisite_frg_execution_obligation:
                fieldName = "ExecutionObligation";
                if (id != EMPTY_ID)
                    DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, fieldName, Long.toString(((ExecutionObligationModel)parent.getAdapter().getItem(position)).mValue));
                else
                    DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, fieldName, null);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Hands off to DbOutletTaskRequisite, which decides whether the template may be saved.
     */
    public boolean canSave(){
        return DbOutletTaskRequisite.canSave();
    }

    /**
     * Marks an empty title as required and focuses it. After 3000 ms the errors on title and
     * description are cleared, on the Looper of the thread that called this method.
     */
    public void setError(){
        boolean setRequest = true;
        final String errorText = getString(R.string.label_outlet_task_requisite_required_field);
        String title = mTitle.getText().toString();

        if (TextUtils.isEmpty(title)) {
            mTitle.setError(errorText);
            if (setRequest){
                mTitle.requestFocus();
            }
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mTitle.setError(null);
                mDescription.setError(null);
            }
        }, 3000);
    }

    /**
     * The flag is passed through unchanged; its effect lies in DbOutletTaskRequisite.save.
     */
    public void save(boolean saveToMainTable){
        DbOutletTaskRequisite.save(saveToMainTable);
    }

    /**
     * Hands off to DbOutletTaskRequisite.cancel.
     */
    public void cancel() {
        DbOutletTaskRequisite.cancel();
    }

    /**********************************************
     * Private Methods
     * ************************************/

    private void registerListeners(){
        // Must stay paired with unregisterListeners: every watcher and listener set here is
        // removed there on pause.
        mTitle.addTextChangedListener(mTitleWatcher);
        mDescription.addTextChangedListener(mDescriptionTextChangedListener);
        mStatusSpinner.setOnItemSelectedListener(this);
        mDayIndicator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box locks the end-date button and copies the start day to the end
                // date; unchecking only unlocks it. The three-argument set keeps mDateTo's
                // time-of-day fields. The flag is stored as "1" or "0".
                mDateToButton.setEnabled(!isChecked);
                if (isChecked) {
                    mDateTo.set(mDateFrom.get(Calendar.YEAR), mDateFrom.get(Calendar.MONTH), mDateFrom.get(Calendar.DAY_OF_MONTH));
                    setDate(mDateToButton, mDateTo.getTimeInMillis());
                    DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, "EndDate", Double.toString(JulianDay.dateToJulianDay(mDateTo)));
                }
                DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, "CurrentDayTask", isChecked ? "1" : "0");
            }
        });
        mPlanedIndicator.addTextChangedListener(mPlanetIndicatorWatcher);

        mTypeTaskSpinner.setOnItemSelectedListener(this);
        mExecutionObligation.setOnItemSelectedListener(this);
    }

    private void unregisterListeners(){
        mTitle.removeTextChangedListener(mTitleWatcher);
        mDescription.removeTextChangedListener(mDescriptionTextChangedListener);
        mStatusSpinner.setOnItemSelectedListener(null);
        mDayIndicator.setOnCheckedChangeListener(null);
        mPlanedIndicator.removeTextChangedListener(mPlanetIndicatorWatcher);

        mTypeTaskSpinner.setOnItemSelectedListener(null);
        mExecutionObligation.setOnItemSelectedListener(null);
    }

    private void initSpinners() {
        // Statuses and task types come from database cursors.
        SimpleSpinnerAdapter statusSpinnerAdapter = new SimpleSpinnerAdapter(getActivity(), DbOutletTaskRequisite.getStatusListCursor());
        mStatusSpinner.setAdapter(statusSpinnerAdapter);

        SimpleSpinnerAdapter typeTaskSpinnerAdapter = new SimpleSpinnerAdapter(getActivity(), DbOutletTaskRequisite.getTypeTaskListCursor());
        mTypeTaskSpinner.setAdapter(typeTaskSpinnerAdapter);

        // Execution obligation has a fixed list of three entries in this order, each labelled from
        // a string resource.
        ExecutionObligationAdapter executionObligationAdapter = new ExecutionObligationAdapter(getActivity());
        executionObligationAdapter.add( new ExecutionObligationModel(ExecutionObligationModel.EXECUTION_OBLIGATION_NOT_RECOMMENDED, R.string.label_outlet_task_execution_obligation_not_recomendet));
        executionObligationAdapter.add( new ExecutionObligationModel(ExecutionObligationModel.EXECUTION_OBLIGATION_REQUIRED, R.string.label_outlet_task_execution_obligation_necessarily));
        executionObligationAdapter.add( new ExecutionObligationModel(ExecutionObligationModel.EXECUTION_OBLIGATION_RECOMMENDED, R.string.label_outlet_task_execution_obligation_recomendet));
        mExecutionObligation.setAdapter(executionObligationAdapter);
    }

    private void showDatePickerDialog(Calendar dateCalendar){
        // A single dialog instance is reused; each call re-initializes it with this fragment as
        // listener and the given date before showing it.
        if (mDatePickerDialog == null){
            mDatePickerDialog = new DatePickerDialog();
        }
        mDatePickerDialog.initialize(this,
                dateCalendar.get(Calendar.YEAR),
                dateCalendar.get(Calendar.MONTH),
                dateCalendar.get(Calendar.DAY_OF_MONTH));
        mDatePickerDialog.show(getFragmentManager(), DIALOG_TAG_DATE_PICKER);
    }

    private void setDate(TextView view, long time) {
        // Formats per the device locale with abbreviated weekday and month plus the day and year.
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR |
                DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH;
        DateUtils.formatDateTime(getActivity(), time, flags);
        view.setText(DateUtils.formatDateTime(getActivity(), time, flags));
    }

    private void initData(){
        // When no template model is found, the fields stay empty, the calendars stay null and the
        // date buttons get no click listener.
        DbOutletTaskRequisite.OutletTaskTemplateModel templateModel = DbOutletTaskRequisite.getOutletTaskTemplateModel(mOutletTaskTemplateId);
        if(templateModel != null) {
            mTitle.setText(templateModel.mTitle);
            mDescription.setText(Html.fromHtml(templateModel.mDescription));

            mDate = doubleToCalendar(templateModel.mTaskDate);
            setDate(mDateButton, mDate.getTimeInMillis());
            mDateButton.setOnClickListener(this);

            mDateFrom = doubleToCalendar(templateModel.mStartDate);
            setDate(mDateFromButton, mDateFrom.getTimeInMillis());
            mDateFromButton.setOnClickListener(this);

            mDateTo = doubleToCalendar(templateModel.mEndDate);
            setDate(mDateToButton, mDateTo.getTimeInMillis());
            mDateToButton.setOnClickListener(this);
            // While the same-day flag is set, the end date cannot be picked separately.
            mDateToButton.setEnabled(!templateModel.mDayIndicator);

            // Stored ids are mapped to adapter positions; ids that are not found select the first
            // row.
            mStatusSpinner.setSelection(((SimpleSpinnerAdapter) mStatusSpinner.getAdapter()).getItemPositionByID(templateModel.mStatus));
            mDayIndicator.setChecked(templateModel.mDayIndicator);
            mPlanedIndicator.setText(templateModel.mPlannedAmount);
            mSourceTextView.setText(templateModel.mTaskSource);
            mTypeTaskSpinner.setSelection(((SimpleSpinnerAdapter) mTypeTaskSpinner.getAdapter()).getItemPositionByID(templateModel.mTaskType));
            mExecutionObligation.setSelection(((ExecutionObligationAdapter) mExecutionObligation.getAdapter()).getItemIndex(templateModel.mExecutionObligation));
            mTaskAuthor.setText(templateModel.mAuthor);
            mOrgStructureTextView.setText(templateModel.mOrgStrLvl);
        }
    }

    /**********************************************
     * TextWatchers
     *
     **********************************************/

    private TextWatcher mPlanetIndicatorWatcher = new TextWatcher() {
        // Text before the latest edit, kept so an invalid edit can be rolled back.
        private String outText = null;
        // Accepts 1 to 10 digits, optionally followed by a dot and up to two decimals: "12.5" and
        // "12." match, while ".5" and "12.345" do not.
        final Pattern mPattern = Pattern.compile("^\\d{1,10}?(\\.\\d{0,2})?$");

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            outText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String inText;
            if (!mPattern.matcher(s).matches()) {
                inText = outText;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Invalid non-empty input is replaced by the previous text if that matched, else by an
            // empty string. setText re-enters this watcher, which then saves the restored value.
            // For example, typing 5 after "12.34" gives "12.345", which is reverted to "12.34" and
            // then saved. Empty input stores null.
            String inText = mPlanedIndicator.getText().toString();
            if (!mPattern.matcher(inText).matches() && !TextUtils.isEmpty(inText)) {
                inText = mPattern.matcher(outText).matches() ? outText : "";
                mPlanedIndicator.setText(inText);
            } else
                DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, "PlannedAmount", TextUtils.isEmpty(inText)? null : inText);
        }
    };

    private TextWatcher mDescriptionTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every change stores the whole description in the same stripped HTML form used when
            // objects are inserted.
            DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, "Description",
                    "<html>" + android.text.Html.toHtml(mDescription.getText()).replace("<p>", "").replace("<p dir=\"ltr\">", "").replace("</p>", "")+ "</html>");
        }
    };

    private TextWatcher mTitleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The title is stored under the Name column on every keystroke.
            DbOutletTaskRequisite.saveField(mOutletTaskTemplateId, "Name", mTitle.getText().toString());
        }
    };

    /**********************************************
     * Convertors
     *
     **********************************************/

    private Calendar doubleToCalendar(double date){
        // Turns a stored Julian day number into a GregorianCalendar in the default time zone,
        // through the Date returned by JulianDay.
        Calendar mDate = new GregorianCalendar();
        mDate.setTime(JulianDay.julianDayToDate(date));
        return mDate;
    }
}
