/*
 * Shows a yes/no dialog asking whether to save changes before leaving. The host registers a save
 * listener and a cancel listener, and each button calls its listener, if one is set, and then
 * finishes the host activity. The listeners are plain fields, so a host that finds this dialog
 * again after being recreated must set them again.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

public class ConfirmationDialogFragment extends DialogFragment {

    private OnSaveStatusListener mSaveListener;
    private OnCancelStatusListener mCancelListener;

    public static ConfirmationDialogFragment newInstance() {
        return new ConfirmationDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_request_to_repair_save_changes)
                .setNegativeButton(R.string.label_no, (dialog1, which) -> {
                    if (null != mCancelListener) {
                        mCancelListener.cancelChanges();
                    }
                    getActivity().finish();
                })
                .setPositiveButton(R.string.label_yes, (dialog1, which) -> {
                    if (null != mSaveListener) {
                        mSaveListener.saveChanges();
                    }
                    getActivity().finish();
                });
        dialog = builder.create();
        // Touches outside do not close the dialog, but the back key still cancels it without
        // calling either listener or finishing the activity.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    public void setOnSaveListener(OnSaveStatusListener listener) {
        mSaveListener = listener;
    }

    public void setOnCancelStatusListener(OnCancelStatusListener listener) {
        mCancelListener = listener;
    }

    public interface OnSaveStatusListener {
        void saveChanges();
    }

    public interface OnCancelStatusListener {
        void cancelChanges();
    }
}
