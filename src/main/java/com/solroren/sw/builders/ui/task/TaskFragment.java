/*
 * Edit screen for a single task: name, comment, start and end dates, period, and which
 * destinations it is assigned to. Destination ids, the main destination, the read-only flag and
 * the visit type come from the activity's intent and are not saved. The task model is kept across
 * recreation through DataRetainer, or loaded from DbTask if nothing was retained. Every widget
 * change calls setupModel, which copies all widget values into the model at once. Assignments are
 * not held in the model but written straight to the database, either by the single agreement
 * checkbox or by TaskAssignmentDialog. canSave, canLeave, saveModel and onBackPressed are the
 * hooks the base fragment uses to decide when the task is saved and when the screen may close.
 */
package com.solroren.sw.builders.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.widget.CheckboxInputWidget;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.builders.base.EVisitType;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.task.DbTask;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.DateOnlyWidget;
import com.solroren.sw.core.widget.InputWidget;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.corelib.db.utils.JulianDay;

import java.util.ArrayList;
import java.util.Calendar;

import ra.dbengine.CursorOrder;
import ra.retainer.DataRetainer;
import ra.retainer.Retain;

/**
 * Edit fragment for a task
 */

public class TaskFragment extends XFragmentWIP implements View.OnClickListener, InputWidget.IOnValueChangeListener,
        DateOnlyWidget.OnDateChangedListener, SpinnerWidget.OnItemSelectListener, View.OnTouchListener, OnDataChangeListener {

    /**
     * Intent extra keys the launching code uses to pass in the destination list, the main
     * destination and the read-only flag.
     */
    public final static String DESTINATION_LIST_KEY = "DESTINATION_LIST_KEY";
    public final static String MAIN_DESTINATION_ID_KEY = "MAIN_DESTINATION_ID_KEY";
    public final static String MAIN_DESTINATION_TYPE_KEY = "MAIN_DESTINATION_TYPE_KEY";
    public final static String READ_ONLY_KEY = "READ_ONLY_KEY";

    /**
     * Only this field is saved into the state bundle and restored from it; the rest are read again
     * from the intent or rebuilt in onCreateView.
     */
    @Retain
    private DbTask.TaskModel mModel;

    private Button mDestinationView;
    private CheckboxInputWidget mAgreement;
    private InputWidget mNameInput;
    private InputWidget mCommentInput;
    private DateOnlyWidget mStartDateTime;
    private DateOnlyWidget mEndDateTime;
    private SpinnerWidget mPeriodSpinner;
    private ArrayList<String> mDestinations;
    private String mMainDestinationID;
    private int mMainDestinationType;
    private CursorOrder mCursorOrder;
    private boolean mReadOnly;
    private EVisitType mVisitType;
    /**
     * Stays true until the user changes something, so onBackPressed never blocks leaving an
     * untouched screen.
     */
    private boolean mFirstInit = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        mDestinations = intent.getStringArrayListExtra(DESTINATION_LIST_KEY);
        mMainDestinationID = intent.getStringExtra(MAIN_DESTINATION_ID_KEY);
        mMainDestinationType = intent.getIntExtra(MAIN_DESTINATION_TYPE_KEY, 0);
        // A missing extra means read-only, so editing must be turned on explicitly.
        mReadOnly = intent.getBooleanExtra(READ_ONLY_KEY, true);
        mVisitType = EVisitType.getEntryByLabel(getVisitTypeName());
        // The retained model is restored first, so the database load below only runs on a first
        // start and never overwrites edits kept across recreation.
        DataRetainer.restore(this, savedInstanceState, null);
        if (mModel == null)
            mModel = DbTask.getTaskModel(getTaskID(), mMainDestinationType, mMainDestinationID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dailyView = inflater.inflate(R.layout.bld_frg_task, container, false);
        mDestinationView = (Button) dailyView.findViewById(R.id.bld_frg_tasks_destination);
        mAgreement = (CheckboxInputWidget) dailyView.findViewById(R.id.bld_frg_task_agreement);
        mNameInput = (InputWidget) dailyView.findViewById(R.id.bld_frg_tasks_name);
        mCommentInput = (InputWidget) dailyView.findViewById(R.id.bld_frg_tasks_comment);
        mStartDateTime = (DateOnlyWidget) dailyView.findViewById(R.id.bld_frg_tasks_start);
        mStartDateTime.setOnTouchListener(this);
        mEndDateTime = (DateOnlyWidget) dailyView.findViewById(R.id.bld_frg_tasks_end);
        mEndDateTime.setOnTouchListener(this);
        mPeriodSpinner = (SpinnerWidget) dailyView.findViewById(R.id.bld_frg_tasks_period);
        mPeriodSpinner.initSpinner(DbBase.open(DbTask.createTaskPeriodTypeList()),
                DbTask.TaskPeriodModel.class);
        // Position 0 is a placeholder; populateView selects the row matching the model's period.
        mPeriodSpinner.setSelectedPosition(0);
        mPeriodSpinner.setOnTouchListener(this);

        initAgreement();
        return dailyView;
    }

    /**
     * Picks one of two ways to assign destinations. With no destinations, or with exactly one
     * under VisitOther, an inline checkbox is bound to the first row of the destination query, and
     * it stays hidden if that query returns no rows. In every other case a button is shown that
     * opens TaskAssignmentDialog.
     */
    private void initAgreement() {
        if (mDestinations.size() == 0 || (mVisitType.getId() == EVisitType.VisitOther.getId() && mDestinations.size() == 1)) {
            mCursorOrder = DbTask.createDestinationList(mModel.mTaskID, mDestinations, mMainDestinationID, mMainDestinationType);
            DbCollection<DbTask.TaskDestinationModel> dest = new DbCollection<>(DbTask.TaskDestinationModel.class, DbBase.open(mCursorOrder));
            if(dest.getCount() > 0){
                DbTask.TaskDestinationModel model = dest.getItem(0);

                mAgreement.setVisibility(View.VISIBLE);
                mAgreement.setTag(model);
                mAgreement.setLabel(model.mDestinationName);
                mAgreement.setChecked(model.mChecked);
                mAgreement.setEnabled(!mReadOnly);
                mAgreement.setOnDataChangeListener(this);
            }

        } else {
            mDestinationView.setVisibility(View.VISIBLE);
            mDestinationView.setText(R.string.bld_agreement_assignment);
            mDestinationView.setOnClickListener(this);
        }
    }

    @Override
    protected void initActionBar() {
        // Init ActionBarController:
        swActionBar.initActionBar(new AbsActionBarAdapter(false) {
        });
        // For a new task (empty id) the caption ends with an empty name; otherwise the name is
        // read from the database using destination type 0 and an empty destination id.
        String taskName = TextUtils.isEmpty(getTaskID()) ? "" : DbTask.getTaskModel(getTaskID(), 0, "").mTaskName;
        swActionBar.setCapture(getString(R.string.bld_agreement) + " - " + taskName);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The model is written to the bundle before super.onSaveInstanceState.
        DataRetainer.retain(this, outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        // Widgets are reloaded from mModel on every resume, so values already copied into the
        // model by setupModel are shown again after recreation.
        populateView();
        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when the screen is editable, the user has changed something and
        // canLeave refuses, for example because the end date is before the start date.
        return !mReadOnly && !mFirstInit && !canLeave();
    }

    @Override
    public void onClick(View view) {
        // Opening the assignment dialog counts as a change, since the dialog writes assignments to
        // the database directly.
        mFirstInit = false;
        TaskAssignmentDialog dialog = new TaskAssignmentDialog(mVisitType, mModel.mTaskID, mDestinations, mMainDestinationID, mMainDestinationType, mReadOnly);
        dialog.show(getFragmentManager(), TaskAssignmentDialog.class.getName());
    }

    @Override
    public void onValueChanged(View widget, String newValue) {
        // Only the name and comment inputs are checked, and setupModel runs only when the value
        // really differs from the model; other widget ids change nothing.
        boolean isChange = false;
        switch (widget.getId()) {
            case R.id.bld_frg_tasks_name:
                isChange = !TextUtils.equals(mModel.mTaskName, mNameInput.getValue());
                break;
            case R.id.bld_frg_tasks_comment:
                isChange = !TextUtils.equals(mModel.mComment, mCommentInput.getValue());
                break;
            default:
                break;
        }
        if (isChange)
            setupModel();
    }

    @Override
    public void onDateChanged(View view, Calendar newData) {
        setupModel();
    }

    @Override
    public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int selectedPosition) {
        setupModel();
    }

    @Override
    public boolean canSave() {
        // Saving needs a name, a start date, a period other than null or -1, and at least one
        // stored assignment checked through DbTask; the end date may be empty.
        return !TextUtils.isEmpty(mModel.mTaskName) &&
                mModel.mStartDate != null &&
                mModel.mPeriod != null &&
                mModel.mPeriod != -1 &&
                (DbTask.checkTaskDependencies(mModel.mTaskID));
    }

    @Override
    public String getCantSaveMessage() {
        // Lists the required items as one comma-joined message in the order assignment, name,
        // start, task period.
        return TextUtils.join(", ", new String[]{getString(R.string.bld_agreement_assignment), getString(R.string.bld_name),
                getString(R.string.bld_start, getString(R.string.bld_period)), getString(R.string.bld_task_period)});
    }

    @Override
    public void saveModel() {
        DbTask.setTaskModel(mModel);
    }

    @Override
    public boolean canLeave() {
        boolean leaveAllow = true;
        // Dates are compared as the Julian day values the model holds. With a start of 2460010 and
        // an end of 2460005, a message is shown, the end widget and model are reset to the start,
        // and leaving is refused; the user has to confirm again.
        if (mModel.mStartDate != null && mModel.mEndDate != null && mModel.mEndDate < mModel.mStartDate) {
            MessageDialog messageDialog = new MessageDialog(getActivity(), Html.fromHtml(getString(R.string.bld_task_end_date_less)), true);
            messageDialog.show();
            mEndDateTime.setDateTime(mStartDateTime.getDateTime());
            mModel.mEndDate = mModel.mStartDate;
            leaveAllow = false;
        } else {
            leaveAllow = super.canLeave();
        }
        return leaveAllow;
    }

    @Override
    public void setupModel() {
        // Every field is re-read from its widget on each call, whichever widget changed, and an
        // unset date widget leaves the model date null.
        mFirstInit = false;
        mModel.mTaskName = mNameInput.getValue();
        mModel.mComment = mCommentInput.getValue();
        mModel.mStartDate = (mStartDateTime.getDateTime() != null) ? JulianDay.dateToJulianDay(mStartDateTime.getDateTime()) : null;
        mModel.mEndDate = (mEndDateTime.getDateTime() != null) ? JulianDay.dateToJulianDay(mEndDateTime.getDateTime()) : null;
        // The period id comes from the spinner's selected row.
        mModel.mPeriod = ((DbTask.TaskPeriodModel) mPeriodSpinner.getAdapter().getItem(mPeriodSpinner.getSelectedPosition())).mPeriodTypeID;
        swActionBar.setCapture(getString(R.string.bld_agreement) + " - " + mModel.mTaskName);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Clearing focus takes it away from a text input before a date or spinner widget is used.
        // Returning false leaves the touch unconsumed, so the widget still handles it.
        View currentFocusedView = getActivity().getCurrentFocus();
        if (currentFocusedView != null) {
            currentFocusedView.clearFocus();
        }
        return false;
    }

    @Override
    public void onDataChange(Object issuer, Object info) {
        mFirstInit = false;
        // Used only in single-checkbox mode: the tag set in initAgreement names the destination,
        // and its new state is written to the database at once instead of being held in the model.
        DbTask.TaskDestinationModel model = (DbTask.TaskDestinationModel) mAgreement.getTag();
        DbTask.setTaskDependencies(mModel.mTaskID, model.mDestinationType, model.mDestinationID, mAgreement.isChecked());
        DbBase.requery(mCursorOrder);
    }

    private void populateView() {
        boolean editable = !mReadOnly;

        mNameInput.setValue(mModel.mTaskName);
        mNameInput.setOnValueChangeListener(this);
        mNameInput.setEnabled(editable);

        mCommentInput.setValue(mModel.mComment);
        mCommentInput.setOnValueChangeListener(this);
        mCommentInput.setEnabled(editable);

        // A null or zero start date leaves the widget at whatever value it already holds.
        if (mModel.mStartDate != null && mModel.mStartDate != 0) {
            Calendar startDate = Calendar.getInstance();
            startDate.setTime(JulianDay.julianDayToDate(mModel.mStartDate));
            mStartDateTime.setDateTime(startDate);
        }

        mStartDateTime.setOnDataChanged(this);
        mStartDateTime.setEnabled(editable);

        if (mModel.mEndDate != null && mModel.mEndDate != 0) {
            Calendar endDate = Calendar.getInstance();
            endDate.setTime(JulianDay.julianDayToDate(mModel.mEndDate));
            mEndDateTime.setDateTime(endDate);
        }

        mEndDateTime.setOnDataChanged(this);
        mEndDateTime.setEnabled(editable);

        // Selects the first period row whose id matches the model; if none matches, the spinner
        // keeps its earlier selection, which is position 0 on first display.
        BaseAdapter adapterStage = mPeriodSpinner.getAdapter();
        for (int i = 0; i < adapterStage.getCount(); ++i) {
            if (((DbTask.TaskPeriodModel) adapterStage.getItem(i)).mPeriodTypeID == mModel.mPeriod) {
                mPeriodSpinner.setSelectedPosition(i);
                break;
            }
        }

        mPeriodSpinner.setOnItemSelectListener(this);
        mPeriodSpinner.setEnabled(editable);
    }
}
