/*
 * A three-row action menu for one task, shown as an untitled dialog: View, Edit and Delete rows
 * all send clicks to the one listener passed in. Each row's view id is one of the ACTION_
 * constants and its tag is the task, so the listener reads the id to tell which action was chosen
 * and the tag to tell which task it applies to. Edit and Delete are enabled only when the task
 * allows editing. When the system recreates the dialog, only the task id and its edit flag are
 * saved and rebuilt.
 */
package com.solroren.sw.builders.ui.task;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.builders.db.task.DbTask;

/**
 * Dialog for handling Task actions
 */

public class TaskActionDialog extends DialogFragment {

    /**
     * These values become the view ids of the rows, so they are what a click listener sees from
     * View.getId().
     */
    public static final int ACTION_EDIT = 1;
    public static final int ACTION_VIEW = 2;
    public static final int ACTION_DELETE = 3;

    /**
     * Bundle keys for the two task fields kept across recreation; a restored task carries only
     * these two fields.
     */
    private static final String STATE_TASK_ID = "taskId";
    private static final String STATE_CAN_EDIT = "canEdit";

    private View.OnClickListener mOnClickListener;
    private DbTask.TaskModel mTask;

    /**
     * The listener is shared by all three rows and is called with the clicked row as its View
     * argument.
     */
    public TaskActionDialog(DbTask.TaskModel task, View.OnClickListener onClickListener) {
        mTask = task;
        mOnClickListener = onClickListener;
    }

    /**
     * The system re-creates a shown dialog through this (a rotation, a restored process). onCreate
     * then takes the task back from the saved state.
     */
    public TaskActionDialog() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TASK_ID, mTask.mTaskID);
        outState.putBoolean(STATE_CAN_EDIT, mTask.mCanEdit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title style is set before super.onCreate, so it is in place before the dialog is
        // built.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        super.onCreate(savedInstanceState);

        // mTask is still null only when the no-arg constructor was used, so this rebuilds a bare
        // task from the saved id and flag.
        if (mTask == null && savedInstanceState != null) {
            mTask = new DbTask.TaskModel();
            mTask.mTaskID = savedInstanceState.getString(STATE_TASK_ID);
            mTask.mCanEdit = savedInstanceState.getBoolean(STATE_CAN_EDIT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout actionLayout = new LinearLayout(getActivity());
        actionLayout.setBackgroundColor(Color.WHITE);
        actionLayout.setOrientation(LinearLayout.VERTICAL);

        TextView viewActionRow = new TextView(getActivity());
        viewActionRow.setId(ACTION_VIEW);
        // The task is put on each row so the shared listener can get it back from the clicked
        // view.
        viewActionRow.setTag(mTask);
        viewActionRow.setGravity(Gravity.CENTER);
        viewActionRow.setTypeface(null, Typeface.BOLD);
        viewActionRow.setBackgroundResource(R.drawable.spiner_widget_white);
        viewActionRow.setTextColor(Color.BLACK);
        viewActionRow.setPadding(5, 5, 5, 5);
        // The dimension resource comes back in pixels as a float; the cast drops any fraction.
        viewActionRow.setMinimumHeight((int) getActivity().getResources().getDimension(R.dimen.size_50));
        viewActionRow.setOnClickListener(mOnClickListener);
        viewActionRow.setText(R.string.label_order_details_context_view);

        TextView editActionRow = new TextView(getActivity());
        editActionRow.setId(ACTION_EDIT);
        editActionRow.setTag(mTask);
        editActionRow.setGravity(Gravity.CENTER);
        editActionRow.setTypeface(null, Typeface.BOLD);
        editActionRow.setBackgroundResource(R.drawable.spiner_widget_white);
        editActionRow.setTextColor(Color.BLACK);
        editActionRow.setPadding(5, 5, 5, 5);
        editActionRow.setMinimumHeight((int) getActivity().getResources().getDimension(R.dimen.size_50));
        editActionRow.setOnClickListener(mOnClickListener);
        // When mCanEdit is false, the row stays visible but greyed out and takes no clicks; View
        // is never disabled.
        editActionRow.setEnabled(mTask.mCanEdit);
        editActionRow.setText(R.string.label_order_details_context_edit);

        TextView deleteActionRow = new TextView(getActivity());
        deleteActionRow.setId(ACTION_DELETE);
        deleteActionRow.setTag(mTask);
        deleteActionRow.setGravity(Gravity.CENTER);
        deleteActionRow.setTypeface(null, Typeface.BOLD);
        deleteActionRow.setBackgroundResource(R.drawable.spiner_widget_white);
        deleteActionRow.setTextColor(Color.BLACK);
        deleteActionRow.setPadding(5, 5, 5, 5);
        deleteActionRow.setMinimumHeight((int) getActivity().getResources().getDimension(R.dimen.size_50));
        deleteActionRow.setOnClickListener(mOnClickListener);
        deleteActionRow.setEnabled(mTask.mCanEdit);
        deleteActionRow.setText(R.string.label_order_details_context_delete);

        // Rows appear as View, Edit, Delete, which is not the order of their id values (2, 1, 3).
        actionLayout.addView(viewActionRow);
        actionLayout.addView(editActionRow);
        actionLayout.addView(deleteActionRow);
        return actionLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // This runs after super.onStart, when the dialog window exists, so it can widen the
            // window to the full screen width while keeping the height fitted to the rows.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.panel_background);
        }
    }
}
