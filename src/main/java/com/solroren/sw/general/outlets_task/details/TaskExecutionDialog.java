/*
 * Shows a dialog for recording a task's execution comment and actual amount, and hands the entered
 * text back to a listener. A getInstance factory packs the starting texts, the planned amount, the
 * permissions and a focus mode into the arguments bundle. onCreateDialog reads that bundle to
 * decide which fields are visible, editable and focused, and which buttons exist. Button clicks
 * and dismissal pass the field texts to the listener set through setListener.
 */
package com.solroren.sw.general.outlets_task.details;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.outlets_task.details.TaskCompletionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TaskExecutionDialog extends DialogFragment {

    private static final String BUNDLE_INITIAL_COMMENT = "BUNDLE_INITIAL_COMMENT";
    private static final String BUNDLE_ACTUAL_AMOUNT = "BUNDLE_ACTUAL_AMOUNT";
    private static final String BUNDLE_PLANNED_AMOUNT = "BUNDLE_PLANNED_AMOUNT";
    private static final String BUNDLE_CAN_EXECUTE = "BUNDLE_CAN_EXECUTE";
    private static final String BUNDLE_CAN_COMMENT_NOT_EXECUTED = "BUNDLE_CAN_COMMENT_NOT_EXECUTED";
    private static final String BUNDLE_FOCUS_MODE = "BUNDLE_FOCUS_MODE";
    /**
     * Focus modes given to getInstance: 0 puts the cursor in the comment, 1 puts it in the actual
     * amount, and 2 opens the dialog view-only with the keyboard hidden, which also turns off the
     * not-executed comment case.
     */
    public static final int DIALOG_FOCUS_MODE_NONE = 2;
    public static final int DIALOG_FOCUS_MODE_EXEC_COMMENT = 0;
    public static final int DIALOG_FOCUS_MODE_EXEC_AMOUNT = 1;
    private static final DecimalFormat DECIMAL_FORMATTER =
            new DecimalFormat("", new DecimalFormatSymbols(Locale.ENGLISH));

    /**
     * saveTaskExecution comes from Save and cancelTaskExecution from Cancel in the editable
     * layout. onDismissTaskExecution runs on every dismissal, including the one that follows a
     * button click.
     */
    public interface DialogTaskExecutionListener {
        void saveTaskExecution(String comment, String actualAmount);
        void cancelTaskExecution();
        void onDismissTaskExecution(String comment, String actualAmount);
    }

    private EditText executionComment;
    private EditText actualAmountEditText;

    /**
     * The listener is not stored in the arguments, so a recreated fragment has none until
     * setListener is called again. Every use of it is null-checked.
     */
    private DialogTaskExecutionListener mListener;
    private int focusMode;

    public static TaskExecutionDialog getInstance(TaskCompletionModel taskCompletion,
                                                  String amount,
                                                  boolean canExecute,
                                                  int inputFocusMode) {
        TaskExecutionDialog dialog = new TaskExecutionDialog();

        Bundle args = new Bundle();
        args.putString(BUNDLE_INITIAL_COMMENT, taskCompletion.executionComment);
        args.putString(BUNDLE_ACTUAL_AMOUNT, taskCompletion.getActualAmount());
        args.putString(BUNDLE_PLANNED_AMOUNT, amount);
        args.putBoolean(BUNDLE_CAN_EXECUTE, canExecute);
        // execution status 1 means the task is marked as not executed
        boolean canCommentNotExecuted = (inputFocusMode != DIALOG_FOCUS_MODE_NONE)
                && taskCompletion.executed == 1;
        // Example: mode 0 with executed 1 gives true, so the comment stays editable even when
        // canExecute is false. Mode 2 gives false whatever the status.
        args.putBoolean(BUNDLE_CAN_COMMENT_NOT_EXECUTED, canCommentNotExecuted);
        args.putInt(BUNDLE_FOCUS_MODE, inputFocusMode);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Takes the same arguments as the other factory, but the starting comment and actual amount
     * come from the caller instead of the model. taskCompletion is read only for its executed
     * status.
     */
    public static TaskExecutionDialog getInstance(TaskCompletionModel taskCompletion,
                                                  String amount,
                                                  boolean canExecute,
                                                  int inputFocusMode,
                                                  String actualAmount,
                                                  String executionComment) {
        TaskExecutionDialog dialog = new TaskExecutionDialog();

        Bundle args = new Bundle();
        args.putString(BUNDLE_INITIAL_COMMENT, executionComment);
        args.putString(BUNDLE_ACTUAL_AMOUNT, actualAmount);
        args.putString(BUNDLE_PLANNED_AMOUNT, amount);
        args.putBoolean(BUNDLE_CAN_EXECUTE, canExecute);
        boolean canCommentNotExecuted = (inputFocusMode != DIALOG_FOCUS_MODE_NONE)
                && taskCompletion.executed == 1;
        args.putBoolean(BUNDLE_CAN_COMMENT_NOT_EXECUTED, canCommentNotExecuted);
        args.putInt(BUNDLE_FOCUS_MODE, inputFocusMode);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getArguments must be non-null here, so the dialog has to be built through a getInstance
        // factory.
        Bundle args = getArguments();
        boolean canExecute = args.getBoolean(BUNDLE_CAN_EXECUTE);
        boolean canCommentNotExecuted = args.getBoolean(BUNDLE_CAN_COMMENT_NOT_EXECUTED);
        focusMode = args.getInt(BUNDLE_FOCUS_MODE);
        String amount = args.getString(BUNDLE_PLANNED_AMOUNT);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.frg_tsk_detail_dialog, null);
        executionComment = view.findViewById(R.id.frg_tsk_comment_edit);
        actualAmountEditText = view.findViewById(R.id.frg_tsk_actual_amount_edit);
        // The comment is editable with execution rights or in the not-executed comment case, while
        // the amount field further down needs canExecute alone.
        executionComment.setEnabled(canExecute || canCommentNotExecuted);

        // The text is set only on first creation, because after recreation the EditText restores
        // what the user typed and setting it here would overwrite that.
        if(savedInstanceState == null)
            executionComment.setText(args.getString(BUNDLE_INITIAL_COMMENT));
        if(focusMode == DIALOG_FOCUS_MODE_EXEC_COMMENT && (canExecute || canCommentNotExecuted)) {
            executionComment.requestFocus();
            // Selecting the whole text lets the first keystroke replace the old value.
            executionComment.setSelection(0, executionComment.getText().length());
        }
        
        // The amount block appears only when a planned amount exists and the dialog is not in the
        // not-executed comment case. For example, planned "5" with executed 1 and mode 0 hides it.
        if(!TextUtils.isEmpty(amount) && !canCommentNotExecuted) {
            view.findViewById(R.id.frg_tsk_amount_container).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.frg_tsk_planned_amount_edit)).setText(amount);
            // The pattern accepts up to ten integer digits and an optional point with at most two
            // decimals, for example 1234.56 or 12., but not 1.234.
            actualAmountEditText.setFilters(
                    new InputFilter[] {
                            new PartialRegexInputFilter("^\\d{1,10}?(\\.\\d{0,2})?$")
                    });
            actualAmountEditText.setEnabled(canExecute);
            if(savedInstanceState == null)
                actualAmountEditText.setText(args.getString(BUNDLE_ACTUAL_AMOUNT));
            if(focusMode == DIALOG_FOCUS_MODE_EXEC_AMOUNT && canExecute) {
                actualAmountEditText.requestFocus();
                actualAmountEditText.setSelection(0, actualAmountEditText.getText().length());
            }
        } else {
            view.findViewById(R.id.frg_tsk_amount_container).setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(),
                R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_outlet_task_executing)
                .setView(view);

        // In the editable layout Save reports both texts, and the amount text is read even when
        // its block is hidden.
        if(canExecute || canCommentNotExecuted) {
            builder.setPositiveButton(R.string.label_sw_actionbar_v5_save, (dialog1, which) -> {
                if(mListener != null)
                    mListener.saveTaskExecution(
                            executionComment.getText().toString(),
                            actualAmountEditText.getText().toString()
                    );
            }).setNegativeButton(R.string.label_cancel, (dialog12, which) -> {
                if(mListener != null)
                    mListener.cancelTaskExecution();
            });
        } else if(focusMode == DIALOG_FOCUS_MODE_NONE) {
            // In view-only mode both fields are locked and Cancel has no handler, so only
            // onDismissTaskExecution reaches the listener. With mode 0 or 1 and neither right, no
            // branch runs and the dialog has no buttons.
            executionComment.setEnabled(false);
            actualAmountEditText.setEnabled(false);
            builder.setNegativeButton(R.string.label_cancel, null);
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(executionComment.getWindowToken(), 0);
        }

        AlertDialog dialog = builder.create();
        // Touches outside the dialog do not close it, so edits are not lost to a tap outside.
        dialog.setCanceledOnTouchOutside(false);

        // The window is checked for null before the keyboard is forced hidden for view-only mode.
        if(focusMode == DIALOG_FOCUS_MODE_NONE && dialog.getWindow() != null)
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // need to save data on return from dialog
        if(mListener != null)
        {
            // The EditText fields are null if onCreateDialog never ran, and in that case null is
            // passed instead of text.
            String executionComment = null;
            if (this.executionComment != null) {
                executionComment = this.executionComment.getText().toString();
            }

            String actualAmount = null;
            if (actualAmountEditText != null) {
                actualAmount = actualAmountEditText.getText().toString();
            }

            mListener.onDismissTaskExecution(executionComment, actualAmount);
        }
    }

    public void setListener(DialogTaskExecutionListener listener) {
        this.mListener = listener;
    }
}
