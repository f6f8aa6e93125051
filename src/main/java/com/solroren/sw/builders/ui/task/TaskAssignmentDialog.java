/*
 * An untitled dialog that lists the destinations a task can be assigned to, one checkbox per row.
 * Each tick or untick is written to the database at once through DbTask.setTaskDependencies, then
 * the shared CursorOrder is requeried so the list shows the stored state. onCreate builds that
 * CursorOrder from the task, the destination ids and the main destination, and opens the cursor
 * for the adapter; onCreateView then puts an optional select-all button above the list. Read-only
 * mode disables every checkbox and hides the button. On recreation, all six construction values
 * are restored from the saved state before the cursor is built.
 */
package com.solroren.sw.builders.ui.task;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.builders.base.EVisitType;
import com.solroren.sw.builders.db.task.DbTask;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

import java.util.ArrayList;

import ra.dbengine.CursorOrder;

/**
 * Show assignment dialog for Task
 */

public class TaskAssignmentDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Bundle keys for the six constructor values, saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String STATE_VISIT_TYPE = "visitType";
    private static final String STATE_TASK_ID = "taskId";
    private static final String STATE_DESTINATIONS = "destinations";
    private static final String STATE_MAIN_DESTINATION = "mainDestination";
    private static final String STATE_MAIN_DESTINATION_TYPE = "mainDestinationType";
    private static final String STATE_READ_ONLY = "readOnly";

    private EVisitType mVisitType;
    private String mMainDestination;
    private int mMainDestinationType;
    private String mTaskID;
    private boolean mReadOnly;
    private ArrayList<String> mDestinations;
    private CheckBoxListAdapter mAdapter;
    /**
     * Built once in onCreate; it feeds the adapter's cursor and is requeried after every change,
     * so both the list and the writes depend on it.
     */
    private CursorOrder mCursorOrder;

    public TaskAssignmentDialog(EVisitType visitType, String taskID, ArrayList<String> destinations,
                                String mainDestinationID, int mainDestinationType, boolean readOnly) {
        mVisitType = visitType;
        mTaskID = taskID;
        mDestinations = destinations;
        mMainDestination = mainDestinationID;
        mMainDestinationType = mainDestinationType;
        mReadOnly = readOnly;
    }

    /**
     * The system re-creates a shown dialog through this (a rotation, a restored process). onCreate
     * then takes the task and its destinations back from the saved state.
     */
    public TaskAssignmentDialog() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_VISIT_TYPE, mVisitType);
        outState.putString(STATE_TASK_ID, mTaskID);
        outState.putStringArrayList(STATE_DESTINATIONS, mDestinations);
        outState.putString(STATE_MAIN_DESTINATION, mMainDestination);
        outState.putInt(STATE_MAIN_DESTINATION_TYPE, mMainDestinationType);
        outState.putBoolean(STATE_READ_ONLY, mReadOnly);
    }

    /**
     * Turns each destination row into a checkbox and is also the listener for those checkboxes, so
     * every toggle is written straight to the database.
     */
    private class CheckBoxListAdapter extends DbCollectionAdapter<DbTask.TaskDestinationModel>
            implements CompoundButton.OnCheckedChangeListener {

        protected CheckBoxListAdapter(Context context, Cursor cursor) {
            super(context, cursor, DbTask.TaskDestinationModel.class);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            return null;
        }

        @Override
        protected void bindView(View view, int position) {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckBox checkbox;

            // A recycled checkbox is reused as it is; only a new one is inflated and given the
            // minimum height.
            if (convertView == null) {
                checkbox = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.item_checkbox_list_row, null);
                checkbox.setMinimumHeight((int) getActivity().getResources().getDimension(R.dimen.size_50));
            } else
                checkbox = (CheckBox) convertView;

            // First clear listener (recycled view may already have one)
            checkbox.setOnCheckedChangeListener(null);

            // setChecked below would fire onCheckedChanged if the listener were still attached,
            // writing the recycled row's old destination to the database; clearing the listener
            // first prevents that.
            DbTask.TaskDestinationModel model = getItem(position);
            checkbox.setTag(model);
            checkbox.setText(model.mDestinationName);
            checkbox.setChecked(model.mChecked);
            checkbox.setEnabled(!mReadOnly);

            // Then set listener
            checkbox.setOnCheckedChangeListener(this);

            return checkbox;
        }

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            // The tag set in getView identifies the destination, so the write goes to the row that
            // was toggled even when views are recycled.
            DbTask.TaskDestinationModel model = (DbTask.TaskDestinationModel) buttonView.getTag();
            DbTask.setTaskDependencies(mTaskID, model.mDestinationType, model.mDestinationID, isChecked);
            // Requerying re-reads the list so the new checked state comes from the database, not
            // just from the widget.
            DbBase.requery(mCursorOrder);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        super.onCreate(savedInstanceState);

        // The check on mDestinations being null means the fields are restored only when the dialog
        // was recreated through the no-arg constructor.
        if (mDestinations == null && savedInstanceState != null) {
            mVisitType = (EVisitType) savedInstanceState.getSerializable(STATE_VISIT_TYPE);
            mTaskID = savedInstanceState.getString(STATE_TASK_ID);
            mDestinations = savedInstanceState.getStringArrayList(STATE_DESTINATIONS);
            mMainDestination = savedInstanceState.getString(STATE_MAIN_DESTINATION);
            mMainDestinationType = savedInstanceState.getInt(STATE_MAIN_DESTINATION_TYPE);
            mReadOnly = savedInstanceState.getBoolean(STATE_READ_ONLY);
        }

        // This must come after the restore above, because it reads the restored task id and
        // destinations to build the query.
        mCursorOrder = DbTask.
                createDestinationList(mTaskID, mDestinations, mMainDestination, mMainDestinationType);

        mAdapter = new CheckBoxListAdapter(getActivity(), DbBase.open(mCursorOrder));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout dialogLayout = new LinearLayout(getActivity());
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(getActivity());
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.BLACK);
        title.setPadding(15, 5, 5, 5);
        title.setText(R.string.bld_agreement_assignment);

        dialogLayout.addView(title);

        // The select-all button is shown only when editing is allowed and the visit type is not
        // VisitOther. A main destination type of 0 gives the organizations label; any other value
        // gives the projects label.
        if(!mReadOnly && mVisitType != EVisitType.VisitOther) {
            Button selectAll = (Button)inflater.inflate(R.layout.bld_common_button, container, false);
            selectAll.setOnClickListener(this);
            selectAll.setText((mMainDestinationType == 0) ? R.string.bld_select_all_organizations : R.string.bld_select_all_projects);
            dialogLayout.addView(selectAll);
        }

        final ListView listView = new ListView(getActivity());
        listView.setAdapter(mAdapter);

        dialogLayout.addView(listView);

        return dialogLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.panel_background);
        }
    }

    /**
     * Select-all ticks every row of the type opposite the main one: main type 0 selects type 1
     * rows, and any other main type selects type 0 rows. Rows of the main type are left as they
     * are. All rows are written first and the list is requeried once at the end.
     */
    @Override
    public void onClick(View view) {
        int destType = (mMainDestinationType == 0) ? 1 : 0;
        int count = mAdapter.getCount();
        for(int i=0; i< count; ++i) {
            DbTask.TaskDestinationModel model = mAdapter.getItem(i);
            if(model.mDestinationType == destType)
                DbTask.setTaskDependencies(mTaskID, destType, model.mDestinationID, true);
        }
        DbBase.requery(mCursorOrder);
    }
}
