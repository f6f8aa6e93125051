/*
 * Shows a non-dismissable-by-outside-tap alert about unfinished activities, offering "save" or "go
 * to today's form". Each button forwards to an optional DraftDialogListener set through
 * setDraftDialogListener. When no listener is set, either button just closes the dialog.
 */
package com.solroren.sw.plugin.tracking.impl;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.plugin.tracking.R;

public class DraftDialogFragment extends DialogFragment {
    public static String TAG = "DraftDialogFragment";
    private DraftDialogListener mDraftDialogListener;

    public static DraftDialogFragment newInstance() {
        return new DraftDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Uses requireActivity(), so this must run while the fragment is attached to an activity.
        Dialog dialog = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.r_label_unfinished_activities_detected)
                .setPositiveButton(R.string.label_save, (dialog1, which) -> {
                    // The listener is null-checked because it is set separately after
                    // newInstance().
                    if (mDraftDialogListener != null) {
                        mDraftDialogListener.onSaveClick();
                    }
                })
                .setNegativeButton(R.string.r_label_go_to_today_form, (dialog1, which) -> {
                    if (mDraftDialogListener != null) {
                        mDraftDialogListener.onGoToTodayFormClick();
                    }
                })
                .create();
        // Only outside taps are blocked here; setCancelable is not changed.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public interface DraftDialogListener {
        void onGoToTodayFormClick();

        void onSaveClick();
    }

    public void setDraftDialogListener(DraftDialogListener draftDialogListener) {
        mDraftDialogListener = draftDialogListener;
    }
}
