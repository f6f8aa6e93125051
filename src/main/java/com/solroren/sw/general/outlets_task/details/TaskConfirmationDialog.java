/*
 * Dialog for entering or viewing a task confirmation comment, created through getInstance with the
 * starting text and a view-only flag. In edit mode Save and Cancel report to the listener. Every
 * dismissal, including the one after those buttons, then reports the current comment through
 * onDismissTaskConfirmation. The listener is set separately after creation, so each callback is
 * skipped while it is null.
 */
package com.solroren.sw.general.outlets_task.details;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

public class TaskConfirmationDialog extends DialogFragment {

    private static final String BUNDLE_INITIAL_COMMENT = "BUNDLE_INITIAL_COMMENT";
    private static final String BUNDLE_VIEW_MODE = "BUNDLE_VIEW_MODE";

    private EditText commentEditText;
    private DialogTaskConfirmationListener mListener;

    public static TaskConfirmationDialog getInstance(String initialComment, boolean viewMode) {

        final TaskConfirmationDialog dialog = new TaskConfirmationDialog();
        final Bundle args = new Bundle();
        args.putString(BUNDLE_INITIAL_COMMENT, initialComment);
        args.putBoolean(BUNDLE_VIEW_MODE, viewMode);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.frg_tsk_detail_dialog, null);
        commentEditText = rootView.findViewById(R.id.frg_tsk_comment_edit);
        // The layout's amount field is hidden so only the comment shows.
        rootView.findViewById(R.id.frg_tsk_amount_container).setVisibility(View.GONE);
        // Sets the starting comment only on first creation, so text restored after recreation is
        // not overwritten.
        if(savedInstanceState == null)
            commentEditText.setText(getArguments().getString(BUNDLE_INITIAL_COMMENT));

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_outlet_task_confirmation)
                .setView(rootView);

        final boolean viewMode = getArguments().getBoolean(BUNDLE_VIEW_MODE);

        // View mode makes the comment read-only, offers only a cancel button with no callback, and
        // keeps the keyboard hidden.
        if (viewMode) {
            commentEditText.setEnabled(false);
            builder.setNegativeButton(R.string.label_cancel, null);
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
        } else {
            commentEditText.requestFocus();
            // Selecting the whole comment means typing replaces it; an initial "ok" is gone after
            // the first key.
            commentEditText.setSelection(0, commentEditText.getText().length());
            // Saving passes the edited text; the dialog then dismisses, so onDismiss follows with
            // the same text.
            builder.setPositiveButton(R.string.label_sw_actionbar_v5_save, (dialog, which) -> {
                if (mListener != null)
                    mListener.saveTaskConfirmation(commentEditText.getText().toString());
            })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        if (mListener != null)
                            mListener.cancelTaskConfirmation();
                    });
        }

        final AlertDialog dialog = builder.create();
        // Taps outside do not close it, so a stray tap cannot discard a comment.
        dialog.setCanceledOnTouchOutside(false);
        if (viewMode && dialog.getWindow() != null)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);

        if (mListener != null)
            mListener.onDismissTaskConfirmation(commentEditText != null ? commentEditText.getText().toString() : null);
    }

    public void setListener(DialogTaskConfirmationListener aListener) {
        mListener = aListener;
    }

    public interface DialogTaskConfirmationListener {

        void saveTaskConfirmation(String comment);
        void cancelTaskConfirmation();
        void onDismissTaskConfirmation(String comment);
    }
}
