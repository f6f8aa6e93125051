/*
 * Confirmation dialog for deleting a task, created through getInstance with a template id and an
 * outlet id in its arguments. OK calls saveTaskDelete and Cancel calls cancelTaskDelete. After
 * either of these, or after any other dismissal, onDismissTaskDelete follows. Each callback is
 * skipped while no listener has been set through setListener.
 */
package com.solroren.sw.general.outlets_task.details;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

public class TaskDeleteDialog extends DialogFragment {

    private static final String BUNDLE_TASK_TEMPLATE_ID = "BUNDLE_TASK_TEMPLATE_ID";
    private static final String BUNDLE_OUTLET_ID = "BUNDLE_OUTLET_ID";

    private DialogTaskDeleteListener mListener;

    public static TaskDeleteDialog getInstance(String taskTemplateId, long outletId) {

        final TaskDeleteDialog dialog = new TaskDeleteDialog();
        final Bundle args = new Bundle();
        args.putString(BUNDLE_TASK_TEMPLATE_ID, taskTemplateId);
        args.putLong(BUNDLE_OUTLET_ID, outletId);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final String taskTemplateId = args.getString(BUNDLE_TASK_TEMPLATE_ID);
        final long outletId = args.getLong(BUNDLE_OUTLET_ID);

        return new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.label_outlet_task_delete_message)
                .setPositiveButton(com.solroren.sw.SWE.R.string.label_ok, (dialog, which) -> {
                    if (mListener != null)
                        mListener.saveTaskDelete();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (mListener != null)
                        mListener.cancelTaskDelete();
                })
                .setCancelable(false)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);

        // Runs for every dismissal, so a button tap gives the listener two calls: first the
        // button's callback, then this one.
        if (mListener != null)
            mListener.onDismissTaskDelete();
    }

    public void setListener(DialogTaskDeleteListener aListener) {
        mListener = aListener;
    }

    /**
     * Implemented by the caller; all three calls arrive on the main thread from dialog callbacks.
     */
    public interface DialogTaskDeleteListener {

        void saveTaskDelete();
        void cancelTaskDelete();
        void onDismissTaskDelete();
    }
}
